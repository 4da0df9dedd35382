/*
 * Declares the Retrofit service interface for the account backend. Each method maps to one HTTP
 * call, and Retrofit generates an implementation whose Call objects the caller executes or
 * enqueues. Most account operations go to the same all.pl path and choose the action with the mode
 * parameter. Authenticated calls also carry auth_token, device_id, user_agent, account and grp.
 * Registration, password recovery, callback orders and payment creation use other relative paths,
 * resolved against the base URL the Retrofit instance was built with. Retrofit leaves out any
 * query or field argument passed as null.
 */
package ru.garnono.lk.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.garnono.lk.dto.DoneResponse;
import ru.garnono.lk.dto.SummResponse;
import ru.garnono.lk.dto.Payment;
import ru.garnono.lk.dto.ResponseStatus;
import ru.garnono.lk.dto.PaymentResponse;
import ru.garnono.lk.dto.SmsRegResponse;
import ru.garnono.lk.dto.SentStatus;
import ru.garnono.lk.dto.SendResult;
import ru.garnono.lk.dto.TrustStatus;
import ru.garnono.lk.dto.OperationResult;
import ru.garnono.lk.dto.PriceInfo;
import ru.garnono.lk.dto.OperationState;
import ru.garnono.lk.dto.EventSummary;
import ru.garnono.lk.dto.DoneErrorReply;
import ru.garnono.lk.dto.DoneFlag;
import ru.garnono.lk.dto.DoneErrorAnswer;
import ru.garnono.lk.dto.AuthResult;
import ru.garnono.lk.dto.PackageListResponse;
import ru.garnono.lk.dto.LoginResult;
import ru.garnono.lk.dto.DonePayload;
import ru.garnono.lk.dto.DoneMarker;
import ru.garnono.lk.dto.DoneStatus;
import ru.garnono.lk.dto.DoneAck;
import ru.garnono.lk.dto.DoneErrorResult;
import ru.garnono.lk.dto.Product;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.dto.AccountGroup;
import ru.garnono.lk.dto.SessionInfo;

public interface RestAPI {
    /**
     * Posts phone and name as a form body to place_order. Unlike the all.pl calls, it sends no
     * token or account fields, and the reply is parsed as LoginResult.
     */
    @FormUrlEncoded
    @POST("place_order")
    @Headers("Accept-Encoding: application/json")
    Call<LoginResult> createCallback(@Field("phone") String phone, @Field("name") String name);

    /**
     * Form-posts the order's id and timestamp with secret and hash, alongside phone and name.
     * Retrofit converts the Integer fields with toString, so 42 is sent as id=42.
     */
    @FormUrlEncoded
    @POST("cancel_order")
    @Headers("Accept-Encoding: application/json")
    Call<LoginResult> cancelCallback(@Field("phone") String phone, @Field("name") String name, @Field("id") Integer id, @Field("timestamp") Integer timestamp, @Field("secret") String secret, @Field("hash") String hash);



    /**
     * Logs in. Identity values go in the query string while the password travels in the form body,
     * which also meets the FormUrlEncoded rule that at least one Field exists. No mode, account or
     * grp is sent.
     */
    @FormUrlEncoded
    @POST("all.pl?")
    Call<AuthResult> getAuth(
            @Query("auth_token") String auth_token
            , @Query("device_id") String device_id
            ,  @Query("user_agent") String user_agent
            ,  @Query("firebase_token") String firebase_token
            ,  @Query("phone") String phone
            ,  @Field("password") String password);

    /**
     * Adds parent_svc_id and speedup_tariff_id to the common all.pl parameters. The reply is
     * mapped to DoneErrorResult.
     */
    @GET("all.pl?")
    Call<DoneErrorResult> activeHoliday(
            @Query("mode") String mode
            , @Query("auth_token") String auth_token
            , @Query("device_id") String device_id
            ,  @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
            , @Query("parent_svc_id") String parent_svc_id
            , @Query("speedup_tariff_id") String speedup_tariff_id
    );

    /**
     * Takes the same inputs as activeHoliday minus speedup_tariff_id, and its reply is mapped to
     * DoneFlag instead.
     */
    @GET("all.pl?")
    Call<DoneFlag> activeTrafficFilter(
            @Query("mode") String mode
            , @Query("auth_token") String auth_token
            , @Query("device_id") String device_id
            ,  @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
            , @Query("parent_svc_id") String parent_svc_id
    );


    /**
     * Query parameters appear in the URL in declaration order, so tariff_id comes before
     * auth_token here. The reply is parsed as PackageListResponse.
     */
    @GET("all.pl?")
    Call<PackageListResponse> addDrWebSVC(
            @Query("mode") String mode
            , @Query("tariff_id") String tariff_id
            , @Query("auth_token") String auth_token
            , @Query("device_id") String device_id
            ,  @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );


    /**
     * Needs both parent_svc_id and tariff_id. It returns a DonePayload, the same type changeTariff
     * returns.
     */
    @GET("all.pl?")
    Call<DonePayload> addExtraIptvTariff(
            @Query("mode") String mode
            , @Query("parent_svc_id") String parent_svc_id
            , @Query("tariff_id") String tariff_id
            , @Query("auth_token") String auth_token
            , @Query("device_id") String device_id
            ,  @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );


    /**
     * Takes only parent_svc_id beyond the common fields. getTurboPrice takes the same inputs but
     * returns a PriceInfo.
     */
    @GET("all.pl?")
    Call<DoneErrorAnswer> addTurboToSVC(
            @Query("mode") String mode
            , @Query("parent_svc_id") String parent_svc_id
            , @Query("auth_token") String auth_token
            , @Query("device_id") String device_id
            ,  @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );


    /**
     * Old and new passwords go in the form body while mode and identity fields go in the query
     * string, so this single POST uses both. The result maps to ResponseStatus.
     */
    @FormUrlEncoded
    @POST("all.pl?")
    Call<ResponseStatus> changeAccPass(
                        @Query("mode") String mode,
            @Field("old_password") String old_password,
            @Field("new_password") String new_password,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * date_from, tariff_id and svc_id are passed as raw strings. Retrofit applies no formatting,
     * so a date reaches the server exactly as the caller wrote it.
     */
    @GET("all.pl?")
    Call<DonePayload> changeTariff(
                        @Query("mode") String mode,
            @Query("date_from") String date_from,
            @Query("tariff_id") String tariff_id,
            @Query("svc_id") String svc_id,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * svc_id_list is a single string, so several IDs must be joined into it by the caller before
     * the call.
     */
    @GET("all.pl?")
    Call<DoneStatus> closeExtrasSVC(
                        @Query("mode") String mode,
            @Query("billing") String billing,
            @Query("svc_id_list") String svc_id_list,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Targets a single svc_id, where closeExtrasSVC takes a list string. now and billing pass
     * through unchanged.
     */
    @GET("all.pl?")
    Call<DoneStatus> closeSVC(
                        @Query("mode") String mode,
            @Query("now") String now,
            @Query("billing") String billing,
            @Query("svc_id") String svc_id,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Expects a top-level JSON array, which Gson fills into an ArrayList of Product. A JSON object
     * body fails to parse into this type.
     */
    @GET("all.pl?")
    Call<ArrayList<Product>> getAVPrice(
                        @Query("mode") String mode,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * All arguments go into the query string because this is a GET. The reply maps to
     * DoneErrorReply.
     */
    @GET("all.pl?")
    Call<DoneErrorReply> confirmSMSRequest(
                        @Query("mode") String mode,
            @Query("password") String password,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Takes no target beyond mode and the common fields. The reply maps to DoneAck.
     */
    @GET("all.pl?")
    Call<DoneAck> dropAllSessions(
                        @Query("mode") String mode,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Sends username as the only value beyond the common fields. Because this is a GET, the value
     * appears in the URL query.
     */
    @GET("all.pl?")
    Call<DoneMarker> editProfile(
            @Query("mode") String mode,
            @Query("username") String username,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Reads the reply into UserProfile using only mode and the common fields.
     */
    @GET("all.pl?")
    Call<UserProfile> getAbonentInfo(
                        @Query("mode") String mode,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Returns a raw Gson JsonObject instead of a typed DTO, so the caller walks the tree itself.
     * billing, list_format and svc_id pass through unchanged.
     */
    @GET("all.pl?")
    Call<JsonObject> getAvailableTariffList(
                        @Query("mode") String mode,
            @Query("billing") String billing,
            @Query("list_format") String list_format,
            @Query("svc_id") String svc_id,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * days is an Integer that Retrofit converts with toString, so 7 becomes days=7, and null
     * leaves the parameter out.
     */
    @GET("all.pl?")
    Call<OperationResult> getCredit(
                        @Query("mode") String mode,
            @Query("days") Integer days,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * The reply maps to SummResponse. No inputs are sent beyond mode and the common fields.
     */
    @GET("all.pl?")
    Call<SummResponse> getGuessFees(
                        @Query("mode") String mode,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * year and month are strings sent as given, so "2" and "02" produce different query values.
     * The reply is a JSON array of Payment.
     */
    @GET("all.pl?")
    Call<ArrayList<Payment>> getHistoryPayment(
                        @Query("mode") String mode,
            @Query("year") String year,
            @Query("month") String month,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Returns a raw JsonObject for the given parent_svc_id, which the caller must parse itself.
     */
    @GET("all.pl?")
    Call<JsonObject> getIPTVExtraList(
                        @Query("mode") String mode,
            @Query("parent_svc_id") String parent_svc_id,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Expects a top-level JSON array of AccountGroup. The call still sends account and grp like
     * the other authenticated calls.
     */
    @GET("all.pl?")
    Call<ArrayList<AccountGroup>> getMyAccounts(
                        @Query("mode") String mode,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Expects an array of SessionInfo. Unlike getHistoryPayment, it takes no year or month.
     */
    @GET("all.pl?")
    Call<ArrayList<SessionInfo>> getSessionsHistory(
                        @Query("mode") String mode,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * months is a string passed through unchanged. The reply is an untyped JsonObject.
     */
    @GET("all.pl?")
    Call<JsonObject> getTotalCharges(
                        @Query("mode") String mode,
            @Query("months") String months,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Sends only mode and the common fields. The reply maps to TrustStatus.
     */
    @GET("all.pl?")
    Call<TrustStatus> getTrustInfo(
                        @Query("mode") String mode,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Takes the same inputs as addTurboToSVC but returns PriceInfo.
     */
    @GET("all.pl?")
    Call<PriceInfo> getTurboPrice(
                        @Query("mode") String mode,
            @Query("parent_svc_id") String parent_svc_id,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Has the same year and month shape as getHistoryPayment but yields an array of EventSummary.
     */
    @GET("all.pl?")
    Call<ArrayList<EventSummary>> getWriteOffs(
                        @Query("mode") String mode,
            @Query("year") String year,
            @Query("month") String month,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Call<Void> makes Retrofit discard any response body, so only the HTTP status reaches the
     * caller.
     */
    @GET("all.pl?")
    Call<Void> logout(
                        @Query("mode") String mode,
            @Query("auth_token") String auth_token,
            @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * code and password travel in the form body and the rest goes in the query string.
     * OperationResult is the same reply type used by getCredit and sendMoney.
     */
    @FormUrlEncoded
    @POST("all.pl?")
    Call<OperationResult> payByCardCode(@Query("mode") String mode,
                                        @Field("code") String code,
                                        @Field("password") String password,
                                        @Query("auth_token") String auth_token,
                                        @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * This reg.pl call carries no auth_token, device_id or user_agent. The password goes in the
     * form body, and the return type is written fully qualified because it is not imported.
     */
    @FormUrlEncoded
    @POST("reg.pl?")
    Call<ru.garnono.lk.dto.DoneErrorStatus> regLkAccess(@Query("mode") String mode,
                                                    @Field("password") String password
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Makes an unauthenticated GET on reg.pl. phone and reset are sent as plain strings.
     */
    @GET("reg.pl?")
    Call<SmsRegResponse> requestSMSForReg(@Query("mode") String mode,
                                          @Query("phone") String phone,
                                          @Query("reset") String reset
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Uses open.pl, the same path as restoreUserPass, and sends only mode, phone, account and grp.
     */
    @GET("open.pl?")
    Call<SentStatus> requestSMSForRestore(
            @Query("mode") String mode,
            @Query("phone") String phone
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Makes an authenticated all.pl call that sends phone along with the common fields. The reply
     * maps to SendResult.
     */
    @GET("all.pl?")
    Call<SendResult> requestSmsInform(@Query("mode") String mode,
                                      @Query("phone") String phone,
                                      @Query("auth_token") String auth_token,
                                      @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Posts to open.pl with the password in the body and phone in the query. No token or device
     * fields are sent.
     */
    @FormUrlEncoded
    @POST("open.pl?")
    Call<DoneResponse> restoreUserPass(@Query("mode") String mode,
                                       @Field("password") String password,
                                       @Query("phone") String phone
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * target, summ and no_repeat are all strings, so the amount goes out exactly as the caller
     * formatted it; for example, "100.50" stays "100.50".
     */
    @GET("all.pl?")
    Call<OperationResult> sendMoney(@Query("mode") String mode,
                                    @Query("target") String target,
                                    @Query("summ") String summ,
                                    @Query("no_repeat") String no_repeat,
                                    @Query("auth_token") String auth_token,
                                    @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Repeats changeTariff's tariff_id and svc_id and adds billing and undo. The reply maps to
     * OperationState.
     */
    @GET("all.pl?")
    Call<OperationState> undoChangeTariff(@Query("mode") String mode,
                                          @Query("billing") String billing,
                                          @Query("undo") String undo,
                                          @Query("tariff_id") String tariff_id,
                                          @Query("svc_id") String svc_id,
                                          @Query("auth_token") String auth_token,
                                          @Query("device_id") String device_id
            , @Query("user_agent") String user_agent
            , @Query("account") String account
            , @Query("grp") String grp
    );

    /**
     * Form-posts sign, order_id and amount to api/create with no account fields. Nothing here
     * derives sign, so the caller must supply it ready-made.
     */
    @FormUrlEncoded
    @POST("api/create")
    @Headers("Accept-Encoding: application/json")
    Call<PaymentResponse> createPay(
            @Field("sign") String sign,
            @Field("order_id") String order_id,
            @Field("amount") String amount
    );

}
