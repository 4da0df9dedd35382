/*
 * Static helpers here take the fragment as an argument; they build the Retrofit api, style the
 * toolbar, show errors and turn a LoginResult reply into an EventBus post. onCreateView sets up
 * the toolbar and makes a fresh api for ApiUrls.reverseCallUrl. It then prefills name and phone
 * from the default SharedPreferences and sends both texts when the button is tapped. Every reply
 * ends in an error dialog or a ResultHolder post.
 */
package ru.garnono.lk.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.LoginResult;
import ru.garnono.lk.dto.ResultHolder;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

/**
 * Callback order form: name and phone go to place_order; the result is posted as ResultHolder(result, 1).
 */
public class CallbackOrderFragment extends Fragment {

    /**
     * Built in each onCreateView against reverseCallUrl, not the main apiBaseUrl.
     */
    RestAPI api;
    EditText nameInput, phoneInput;
    Button orderButton;

    /**
     * Each call creates a new OkHttpClient and Retrofit instance; Retrofit's builder throws unless
     * the base URL ends with a slash.
     */
    static RestAPI callbackApi() {
        return new Retrofit.Builder()
                .baseUrl(ApiUrls.reverseCallUrl)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RestAPI.class);
    }

    /**
     * The fragment must be attached to an AppCompatActivity and the layout must contain
     * R.id.toolbar, otherwise the cast or the lookup fails. setSupportActionBar has to run before
     * getSupportActionBar, so that the later calls find this toolbar.
     */
    static void setupToolbar(Fragment fragment, View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(fragment.getResources().getColor(R.color.colorAccent));
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
    }

    /**
     * With a null listener on OK, the tap only dismisses the dialog.
     */
    static void showError(Fragment fragment, String msg) {
        new AlertDialog.Builder(fragment.getActivity()).setTitle("Ошибка").setMessage(msg)
                .setPositiveButton("OK", null).show();
    }

    /** Posts ResultHolder(reply, code) when the reply's result is true, else shows failText. */
    static Callback<LoginResult> replyHandler(final Fragment fragment, final int code, final String failText) {
        return new Callback<LoginResult>() {
            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                showError(fragment, "Возникла сетевая ошибка. Проверьте интернет соединение");
            }

            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // A non-2xx status is reported before the body is read. For a 2xx reply,
                // Boolean.TRUE.equals treats a null result like false and shows failText.
                if (!response.isSuccessful()) {
                    showError(fragment, "Произошла ошибка. Попробуйте еще раз");
                } else if (Boolean.TRUE.equals(response.body().getResult())) {
                    // code tells the listener which request produced this reply; this fragment
                    // passes 1.
                    EventBus.getDefault().post(new ResultHolder(response.body(), code));
                } else {
                    showError(fragment, failText);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_callback_order, container, false);
        setupToolbar(this, view);
        api = callbackApi();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        nameInput = (EditText) view.findViewById(R.id.eName);
        phoneInput = (EditText) view.findViewById(R.id.ePhone);
        orderButton = (Button) view.findViewById(R.id.orderButton);
        orderButton.setTypeface(FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity()));

        // Prefills from the keys client_short and userPhone, and falls back to empty text when a
        // key was never stored.
        nameInput.setText(prefs.getString("client_short", ""));
        phoneInput.setText(prefs.getString("userPhone", ""));
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone goes first and the name second, in the order createCallback takes
                // them. Both are read at tap time, so edits made after the prefill are what gets
                // sent.
                api.createCallback(phoneInput.getText().toString(), nameInput.getText().toString())
                        .enqueue(replyHandler(CallbackOrderFragment.this, 1,
                                "Не удалось заказать звонок. Проверьте номер телефона"));
            }
        });
        return view;
    }
}
