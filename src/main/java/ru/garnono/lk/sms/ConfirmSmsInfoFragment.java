/*
 * Lets the user type the code received by SMS and sends it to the server to finish adding the SMS
 * notification service. onCreate runs first and keeps the App; onCreateView reads the account
 * profile, builds the Retrofit RestAPI client and preferences, styles the views and wires the
 * button. Each tap reads the field and calls sendConfirmation, whose asynchronous callback either
 * posts BoolHolder(true) and then StatusCode(3) on the default EventBus, or shows an error dialog
 * through showError with text chosen by errorMessage.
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
import ru.garnono.lk.dto.DoneErrorReply;
import ru.garnono.lk.dto.StatusCode;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class ConfirmSmsInfoFragment extends Fragment {

    UserProfile accountDetails;
    OkHttpClient httpClient;
    RestAPI api;
    SharedPreferences prefs;
    Button confirmButton;
    EditText codeInput;
    String code;
    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface regularFont;
    TextView titleView;
    TextView descriptionView;
    TextView coastView, coastView2;
    TextView patternTitleView;
    AlertDialog dialog;
    App app;

    private void sendConfirmation(String code) {
        // The request carries the action "add_sms_inform", the code as typed, the stored auth
        // token (an empty string when none is saved), the device id and user agent from ApiUrls,
        // and the account and group of the profile. accountDetails is read in onCreateView, so it
        // is set before any tap can reach this line.
        Call<DoneErrorReply> call = api.confirmSMSRequest("add_sms_inform",
                code,
                prefs.getString("auth_token",""),
                ApiUrls.deviceId,
                ApiUrls.userAgent,
                accountDetails.getAccount(),
                accountDetails.getGroup());

        call.enqueue(new Callback<DoneErrorReply>() {
            @Override
            public void onFailure(Call<DoneErrorReply> call, Throwable t) {
                showError("Возникла сетевая ошибка. Проверьте интернет соединение");
            }
            @Override
            public void onResponse(Call<DoneErrorReply> call, Response<DoneErrorReply> response) {
                // isSuccessful covers HTTP 2xx only. Any other status skips the body and shows the
                // generic "try again" message.
                if (response.isSuccessful()) {
                    DoneErrorReply reply = response.body();
                    // done is checked for null before the comparison so it never unboxes null.
                    // Only the value 1 counts as success; null, 0 or any other number goes to the
                    // error branch.
                    if (reply.getDone() != null && reply.getDone() == 1) {
                        EventBus.getDefault().post(new BoolHolder(true));
                        EventBus.getDefault().post(new StatusCode(3));
                    } else {
                        // A reply without an error string gets the generic message.
                        showError(errorMessage(reply.getError()));
                    }
                } else {
                    showError("Произошла ошибка. Попробуйте еще раз");
                }
            }
        });
    }

    /**
     * Maps the server's error strings to user-facing messages by exact, case-sensitive match. Any
     * unknown or missing string gets the generic "try later" message.
     */
    private String errorMessage(String s) {
        // Switching on a null String throws, so null is swapped for an empty string, which lands
        // in default. For example, "unrequested" yields the "request not found" text, while "Wrong
        // password" with a capital letter falls to the generic text.
        switch (s == null ? "" : s) {
            case "wrong password":
                s = "Указан неверный пароль";
                break;
            case "unrequested":
                s = "Запрос на добавления услуги не обнаружен";
                break;
            default:
                s = "Произошла ошибка. Повторите попытку позже";
        }
        return s;
    }

    /**
     * Builds a new dialog on every call and overwrites the field, so an earlier dialog is not
     * dismissed here. Nothing is shown once the screen is gone.
     */
    private void showError(String msg) {
        if (!isAdded()) return;
        // getActivity() is non-null here because isAdded() was checked just above.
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


    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
                  Bundle savedInstanceState) {

        View v = inflate.inflate(R.layout.fragment_sms_info_confirm, container, false);

        // The hosting activity must carry a UserProfile under "accountDetails"; sendConfirmation
        // reads its account and group.
        accountDetails = (UserProfile) getActivity().getIntent().getSerializableExtra("accountDetails");
        httpClient = new OkHttpClient();
        httpClient.followRedirects();
        // A new client and RestAPI proxy are built each time the view is created, using the base
        // URL from ApiUrls and Gson for reply bodies.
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

        titleView = (TextView)v.findViewById(R.id.tTitle);
        descriptionView = (TextView)v.findViewById(R.id.tDescrp);
        coastView = (TextView)v.findViewById(R.id.tCoast);
        coastView2 = (TextView)v.findViewById(R.id.tCoast2);
        patternTitleView = (TextView)v.findViewById(R.id.patternTitle);
        confirmButton = (Button)v.findViewById(R.id.sms_confirm_button);
        codeInput = (EditText)v.findViewById(R.id.editText);

        titleView.setTypeface(boldFont);
        descriptionView.setTypeface(regularFont);
        coastView.setTypeface(regularFont);
        coastView2.setTypeface(regularFont);
        patternTitleView.setTypeface(regularFont);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is taken from the field at tap time with no trimming or length check,
                // so an empty string is sent as it is and the server decides.
                code = codeInput.getText().toString();

                sendConfirmation(code);
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast requires the application object to be an App; any other class throws
        // ClassCastException.
        app = (App) getActivity().getApplicationContext();
    }
}
