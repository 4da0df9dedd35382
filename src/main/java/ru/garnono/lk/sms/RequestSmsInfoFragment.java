/*
 * Asks the server to start adding the SMS notification service for a phone number, which the user
 * can edit before sending. onCreateView builds the Retrofit RestAPI client and preferences, loads
 * the account profile, prefills the phone field and wires the button. Each tap copies the field
 * into phone and calls requestSms. A reply with sent equal to 1 posts StatusCode(2, number) on the
 * default EventBus; every other outcome goes to showError, with the text chosen by errorMessage
 * for server-reported errors.
 */
package ru.garnono.lk.sms;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.SendResult;
import ru.garnono.lk.dto.StatusCode;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class RequestSmsInfoFragment extends Fragment {

    UserProfile accountDetails;
    OkHttpClient httpClient;
    RestAPI api;
    SharedPreferences prefs;
    Button requestButton;
    EditText phoneInput;
    String phone;
    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface regularFont;
    TextView titleView;
    TextView descriptionView;
    TextView coastView, coastView2;
    TextView patternTitleView;
    AlertDialog dialog;
    App app;

    /**
     * Sends the current value of the phone field. StatusCode(2, ...) carries the number this
     * request sent, even if the field changed and the button was tapped again.
     */
    private void requestSms() {
        // The anonymous callback can only use an effectively final local, so the field is copied
        // here before the call is built.
        final String sentPhone = phone;
        // Besides the phone, the request carries the action "request_sms_inform", the stored auth
        // token (empty if none), the device id and user agent from ApiUrls, and the account and
        // group of the profile loaded in onCreateView.
        Call<SendResult> call = api.requestSmsInform("request_sms_inform",
                sentPhone,
                prefs.getString("auth_token",""),
                ApiUrls.deviceId,
                ApiUrls.userAgent,
                accountDetails.getAccount(),
                accountDetails.getGroup());

        call.enqueue(new Callback<SendResult>() {
            @Override
            public void onFailure(Call<SendResult> call, Throwable t) {
                showError("Возникла сетевая ошибка. Проверьте интернет соединение");
            }
            @Override
            public void onResponse(Call<SendResult> call, Response<SendResult> response) {
                // Any non-2xx status gives the generic "try again" message without reading the
                // body.
                if (response.isSuccessful()) {
                    SendResult result = response.body();
                    // sent is null-checked first so the comparison never unboxes null; only 1
                    // counts as success.
                    if (result.getSent() != null && result.getSent() == 1) {
                        EventBus.getDefault().post(new StatusCode(2,sentPhone));
                    } else {
                        // A reply without an error string gets the generic message.
                        showError(errorMessage(result.getError()));
                    }
                } else {
                    showError("Произошла ошибка. Попробуйте еще раз");
                }
            }
        });
    }

    // Nothing is shown once the screen is gone.
    private void showError(String msg) {
        if (!isAdded()) return;
        // getActivity() is non-null after the isAdded() check. A fresh dialog replaces the field
        // on every call.
        dialog=new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Ошибка");
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Exact-match mapping of server error strings to messages, with a generic fallback (also for
     * a missing string). The five-minute interval exists only in the message text; nothing here
     * enforces it.
     */
    private String errorMessage(String s) {
        // A null is mapped to an empty string because switching on null throws. Examples: "too
        // early" gives the five-minute text, "too many" gives the limit text, and "TOO MANY" falls
        // to the generic text.
        switch (s == null ? "" : s) {
            case "no phone specified":
                s = "Неверно указан номер телефона";
                break;
            case "too early":
                s = "Повторный запрос доступен с интервалом в 5 минут";
                break;
            case "too many":
                s = "Превышен интервал запроса";
                break;
            default:
                s = "Произошла ошибка. Повторите попытку позже";
        }
        return s;
    }



    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
                  Bundle savedInstanceState) {

        // This screen uses its own request layout; the other SMS screens in this package use their
        // own layouts.
        View v = inflate.inflate(R.layout.fragment_sms_info_acivity, container, false);

        httpClient = new OkHttpClient();
        httpClient.followRedirects();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(RestAPI.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", getActivity());
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity());
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", getActivity());

        // The hosting activity must supply a UserProfile under "accountDetails", or requestSms
        // fails when it reads the account.
        accountDetails = (UserProfile) getActivity().getIntent().getSerializableExtra("accountDetails");


        titleView = (TextView)v.findViewById(R.id.tTitle);
        descriptionView = (TextView)v.findViewById(R.id.tDescrp);
        coastView = (TextView)v.findViewById(R.id.tCoast);
        coastView2 = (TextView)v.findViewById(R.id.tCoast2);
        patternTitleView = (TextView)v.findViewById(R.id.patternTitle);
        requestButton = (Button)v.findViewById(R.id.sms_confirm_button);
        phoneInput = (EditText)v.findViewById(R.id.editText);

        // Prefill with the phone stored for the user
        phone = prefs.getString("userPhone","");
        // With no stored phone the field starts empty, and a tap then sends an empty number, which
        // the server can answer with "no phone specified".
        phoneInput.setText(phone);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read again on every tap, so any edit replaces the prefilled number
                // before the request is built.
                phone = phoneInput.getText().toString();

                requestSms();
            }
        });

        titleView.setTypeface(boldFont);
        descriptionView.setTypeface(regularFont);
        coastView.setTypeface(regularFont);
        // Unlike the confirm screen, the input field here also gets the regular font.
        phoneInput.setTypeface(regularFont);
        coastView2.setTypeface(regularFont);
        patternTitleView.setTypeface(regularFont);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Requires the application object to be an App, or the cast throws.
        app = (App) getActivity().getApplicationContext();
    }


}
