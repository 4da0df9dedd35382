/*
 * Tops up the account from the host intent's UserProfile using a card code and a password that the
 * user enters. onCreateView binds and styles the views and builds a Retrofit client on
 * ApiUrls.apiBaseUrl. The pay button checks that both fields are filled and calls sendCardPayment
 * with the profile's account and group. The asynchronous reply becomes either a success dialog or
 * an error dialog. On OK, the success dialog broadcasts a BoolHolder(true) event and closes the
 * host activity. The error dialog's text depends on the server's error string.
 */
package ru.garnono.lk.payment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.OperationResult;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class CardPaymentFragment extends Fragment {
    /**
     * Hold the card code and the password respectively, although they are bound to the views with
     * ids eAcc_numb and eSumm.
     */
    EditText cardCodeInput;
    EditText cardPasswordInput;
    AlertDialog dialog;
    RestAPI api;
    OkHttpClient client;
    App app;
    SharedPreferences preferences;
    Button payButton;
    UserProfile accountDetails;
    private Typeface regularTypeface = null;
    private Typeface boldTypeface = null;
    private Typeface lightTypeface = null;
    TextView rubLabel;

    /**
     * Posts the card code and the password together with the stored auth token, the device id, the
     * user agent, and the account and group to credit. If the auth_token preference is missing, an
     * empty string is sent in its place and the call still goes out.
     */
    private void sendCardPayment(String account, String group, String code, String password){


        api.payByCardCode("card_code", code, password, preferences.getString("auth_token", ""), ApiUrls.deviceId, ApiUrls.userAgent, account, group).enqueue(new Callback<OperationResult>() {
            @Override
            public void onResponse(Call<OperationResult> call, Response<OperationResult> response) {
                // A reply that arrives after the fragment has been detached has no host for a
                // dialog, so it is dropped.
                if (!isAdded()) return;
                if(response.isSuccessful()){
                    OperationResult operationResult = response.body();
                    // getDone is a nullable Integer. The null check comes first so that the
                    // comparison with 1 never unboxes null. Only exactly 1 counts as success; 0 or
                    // 2 fall through to the error handling.
                    if(operationResult.getDone() != null && operationResult.getDone() == 1){
                        showSuccess("Счёт успешно пополнен");
                    } else {
                        // Error strings are matched exactly, case included. The known ones map to
                        // specific messages: wrong contract type, missing card number, missing
                        // password, wrong card number or password, and unknown card type. Any
                        // other string gets the general support message. A reply with neither a
                        // done value of 1 nor an error string gets a retry prompt.
                        if(operationResult.getError() != null){
                            switch (operationResult.getError()) {
                                case "wrong abonent type":
                                    showError("Оплата не может произойти по данному договору");
                                    break;
                                case "no code specified":
                                    showError("Не указан номер карты");
                                    break;
                                case "no password specified":
                                    showError("Не указан пароль");
                                    break;
                                case "wrong code or password":
                                    showError("Указан неверный номер карты или пароль");
                                    break;
                                case "unknown card type":
                                    showError("Неизвестный тип карты. Пожалуйста, обратитесь в техническую поддержку 00-00-00");
                                    break;
                                default:
                                    showError("Во время оплаты произошла ошибка. Пожалуйста, обратитесь в техническую поддержку 00-00-00");
                                    break;
                            }
                        } else {
                            showError("Произошла ошибка. Попробуйте еще раз");
                        }
                    }
                } else {
                    // An HTTP error status shows the same retry prompt as a reply body that has no
                    // error string.
                    showError("Произошла ошибка. Попробуйте еще раз");
                }
            }

            @Override
            public void onFailure(Call<OperationResult> call, Throwable t) {
                if (!isAdded()) return;
                showError("Возникла сетевая ошибка. Проверьте интернет соединение");
            }
        });
    }

    /**
     * On OK the dialog is dismissed, a BoolHolder(true) is posted on the default EventBus for any
     * subscribers, and then the host activity is finished, so the event is sent before the screen
     * closes.
     */
    private void showSuccess(String text){
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Успешно");
        dialog.setMessage(text);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                org.greenrobot.eventbus.EventBus.getDefault().post(new BoolHolder(true));
                getActivity().finish();
            }
        });
        dialog.show();

    }

    /**
     * Builds a new dialog per call; OK only dismisses it, so the entered code and password stay in
     * place for another try.
     */
    private void showError(String text){
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Ошибка");
        dialog.setMessage(text);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        View view =
                inflater.inflate(R.layout.activity_garnono_card, container, false);

        // Must be present in the host intent. Its account and group are read only when the pay
        // button is pressed, so a missing extra fails at that point rather than here.
        accountDetails = (UserProfile) getActivity().getIntent().getSerializableExtra("accountDetails");

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        this.lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", getActivity());
        this.regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity());
        this.boldTypeface = FontCache.loadTypeface("font/Panton-Bold.ttf", getActivity());

        cardCodeInput = view.findViewById(R.id.eAcc_numb);
        cardPasswordInput = view.findViewById(R.id.eSumm);
        payButton = view.findViewById(R.id.button);
        rubLabel = view.findViewById(R.id.tRub);

        TextView title = view.findViewById(R.id.tTitle);
        TextView acc = view.findViewById(R.id.tAcc);
        TextView summ = view.findViewById(R.id.tSumm);

        title.setTypeface(boldTypeface);
        acc.setTypeface(lightTypeface);
        summ.setTypeface(lightTypeface);
        cardCodeInput.setTypeface(regularTypeface);
        cardPasswordInput.setTypeface(regularTypeface);
        payButton.setTypeface(regularTypeface);

        // preferences supplies the auth token that sendCardPayment reads on each request.
        app = ((App) getActivity().getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        client = new OkHttpClient();
        client.followRedirects();

        // Card payments go to ApiUrls.apiBaseUrl, and Gson maps the reply onto OperationResult.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(RestAPI.class);
        // Keeps the soft keyboard hidden when the window gains focus, so it appears only after the
        // user taps a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty strings are rejected; whitespace-only input passes this check and is
                // sent as typed.
                if(cardCodeInput.getText().toString().equals("") || cardPasswordInput.getText().toString().equals("")){
                    showError("Заполнены не все поля");
                } else {
                    sendCardPayment(accountDetails.getAccount(), accountDetails.getGroup(), cardCodeInput.getText().toString(), cardPasswordInput.getText().toString());
                }
            }
        });

        return view;
    }

    /**
     * Opts into options-menu callbacks and caches the application object, which onCreateView
     * assigns again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.app = ((App) getActivity().getApplicationContext());
    }
}
