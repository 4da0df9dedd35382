/*
 * Collects an account number and an amount, derives an order id from them, asks the payment server
 * to create an order, and on success opens PaymentActivity with the order details. onCreateView
 * binds and styles the views, prefills the account from the host intent's UserProfile and the
 * amount with 200, and builds the Retrofit client. The pay button then runs submitPayment, which
 * stores the inputs in fields, hashes them with md5Hex and calls createPayment. The asynchronous
 * callback either opens the payment screen, reading the stored fields, or shows an error dialog.
 */
package ru.garnono.lk.payment;

import android.content.DialogInterface;
import android.content.Intent;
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.activity.PaymentActivity;
import ru.garnono.lk.dto.PaymentResponse;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class AccountPaymentFragment extends Fragment{
    EditText accountNumberInput;
    /**
     * Set by submitPayment before each request and read back by openPaymentActivity when the reply
     * arrives, so the next screen gets the values that were sent.
     */
    String accountNumber;
    String sum;
    App app;
    SharedPreferences preferences;
    RestAPI api;
    OkHttpClient client;
    Button payButton;
    UserProfile accountDetails;
    TextView rubLabel;
    private Typeface regularTypeface = null;
    private Typeface boldTypeface = null;
    private Typeface lightTypeface = null;
    EditText sumInput;
    /**
     * Holds the most recently shown dialog; each showError call replaces it.
     */
    AlertDialog dialog;

    /**
     * Sends the request asynchronously with the order id first, then the account and the sum. Only
     * a 2xx response whose body reports success opens the payment screen. A body reporting failure
     * and an HTTP error status show the same message, and a transport failure shows a
     * network-error message.
     */
    private void createPayment(String account, String sum, String order){
        api.createPay(order, account, sum).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                // The callback can arrive after the fragment has been detached, when there is no
                // host activity for a dialog or an intent, so the reply is dropped.
                if (!isAdded()) return;
                if(response.isSuccessful()){
                    PaymentResponse paymentResponse = response.body();
                    if(paymentResponse.isSuccess()){
                        openPaymentActivity(paymentResponse);
                    } else {
                        showError("Возникла ошибка при создании платежа");
                    }
                } else {
                    showError("Возникла ошибка при создании платежа");
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                if (!isAdded()) return;
                showError("Возникла сетевая ошибка. Проверьте интернет соединение");
            }
        });
    }

    /**
     * Account and sum come from the fields captured in submitPayment, not from the response; only
     * the order id and the order URL are taken from the server's reply.
     */
    private void openPaymentActivity(PaymentResponse response){
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra("account", accountNumber);
        intent.putExtra("pay_summ", sum);
        intent.putExtra("order_id", response.getOrderId());
        intent.putExtra("order_url", response.getOrderUrl());
        startActivity(intent);
    }

    /**
     * Reads both inputs into the shared fields and shows an error dialog if either is empty;
     * otherwise it derives the order id and starts the request. Text is sent as typed, with no
     * trimming or numeric check, so a sum such as " 200" goes out with its space.
     */
    private void submitPayment(){
        accountNumber = accountNumberInput.getText().toString();
        sum = sumInput.getText().toString();

        if(accountNumber.isEmpty() || sum.isEmpty() ){
            showError("Не все поля заполнены");
        } else {
            if (accountNumber.equals("") || sum.equals("")) {
                showError("Не все поля заполнены");
            } else {
                // request signature: MD5 of account, sum and a shared salt
                String signString = accountNumber + sum + "PAYMENT_SIGN_SALT";
                // The same account and sum always give the same order id, so repeated taps with
                // unchanged inputs send identical ids.
                String orderId = md5Hex(signString);
                createPayment(accountNumber, sum, orderId);
            }
        }
    }

    /**
     * Builds a new dialog on each call, with a single OK button that only dismisses it.
     * getActivity supplies the dialog's context, so callers must make sure the fragment is
     * attached.
     */
    private void showError(String errorText){
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Ошибка");
        dialog.setMessage(errorText);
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
                inflater.inflate(R.layout.activity_wallet, container, false);



        // The host activity's intent must carry a UserProfile under this key, because its account
        // prefills the input below and a missing extra fails there.
        accountDetails = (UserProfile) getActivity().getIntent().getSerializableExtra("accountDetails");

        // Lets vector drawables that are referenced from resources load through the support
        // library on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // FontCache supplies the three faces: bold goes on the title, light on the captions, and
        // regular on the inputs, the button and the currency label.
        this.lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", getActivity());
        this.regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity());
        this.boldTypeface = FontCache.loadTypeface("font/Panton-Bold.ttf", getActivity());

        accountNumberInput = view.findViewById(R.id.eAcc_numb);
        sumInput = view.findViewById(R.id.eSumm);
        payButton = view.findViewById(R.id.button);
        rubLabel = view.findViewById(R.id.tRub);

        TextView title = view.findViewById(R.id.tTitle);
        TextView acc = view.findViewById(R.id.tAcc);
        TextView summ = view.findViewById(R.id.tSumm);

        title.setTypeface(boldTypeface);
        acc.setTypeface(lightTypeface);
        summ.setTypeface(lightTypeface);
        accountNumberInput.setTypeface(regularTypeface);
        sumInput.setTypeface(regularTypeface);
        payButton.setTypeface(regularTypeface);
        rubLabel.setTypeface(regularTypeface);

        String rubText = getResources().getString(R.string.rub);
        rubLabel.setText(rubText);

        // The cursor is moved to the end of this prefilled text by the setSelection call further
        // down.
        accountNumberInput.setText(accountDetails.getAccount());
        sumInput.setText("200");

        app = ((App) getActivity().getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        client = new OkHttpClient();
        client.followRedirects();

        // Payment orders go to ApiUrls.payUrl, a different base from the one the card fragment
        // uses, and Gson maps the JSON reply onto PaymentResponse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.payUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(RestAPI.class);
        accountNumberInput.setSelection(accountNumberInput.getText().length());
        // Keeps the soft keyboard hidden when the window gains focus, so it appears only after the
        // user taps a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });

        return view;
    }

    /**
     * Returns the MD5 digest of the message as 32 lowercase hex characters, using the platform
     * default charset for the bytes. Each byte is masked with 0xFF so that a negative byte is not
     * sign-extended: byte -16 becomes 240 and gives "f0" rather than "fffffff0". A single-digit
     * value is left-padded, so 10 becomes "0a". If MD5 is unavailable, the stack trace is printed
     * and an empty string is returned, which the caller then sends as the order id.
     */
    public final String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());

            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte aDigest : digest) {
                String h = Integer.toHexString(0xFF & aDigest);

                while (h.length() < 2) {
                    h = "0" + h;
                }

                hexString.append(h);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Opts into options-menu callbacks and caches the application object; onCreateView assigns the
     * same object again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.app = ((App) getActivity().getApplicationContext());
    }
}
