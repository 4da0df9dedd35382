/*
 * Shared frame for the registration and recovery steps. onCreateView inflates one layout, builds
 * the Retrofit api, applies the fonts, wires the button to submit and only then calls setup, so
 * subclasses can use api and every view field in both setup and submit. In each subclass, setup
 * makes the needed EditTexts visible. Each submit checks its fields with filled, enqueues a
 * request and hands the reply to a Reply subclass. Reply sends HTTP errors and network failures to
 * showDialog, so onReply only sees a successful response. Steps either post an EventBus event to
 * move on or close the activity through showDialog's finish flag.
 */
package ru.garnono.lk.auth;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

/**
 * One step of registration or password recovery: a title, a text, the fields the step shows and
 * one button.
 */
public abstract class AuthStepFragment extends Fragment {

    /**
     * Built anew in every onCreateView against ApiUrls.apiBaseUrl, and null until that first runs.
     */
    RestAPI api;
    TextView titleView;
    TextView textView;
    EditText accountEdit;
    EditText phoneEdit;
    EditText codeEdit;
    Button button;
    /**
     * Holds only the dialog shown most recently, because each showDialog call replaces the
     * reference.
     */
    AlertDialog dialog;

    /** Sets the texts and shows the fields the step reads. */
    abstract void setup();

    /**
     * Runs from the button's click listener; each subclass checks its fields with filled and
     * returns early when one is empty.
     */
    abstract void submit();

    /**
     * Only sets VISIBLE; nothing in this class hides a field again.
     */
    void show(EditText... fields) {
        for (EditText field : fields) {
            field.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the raw, untrimmed text, so a field holding only spaces counts as filled.
     */
    static String text(EditText field) {
        return field.getText().toString();
    }

    /**
     * Stops at the first empty field, shows a single dialog and returns false; called with no
     * fields, it returns true.
     */
    boolean filled(EditText... fields) {
        for (EditText field : fields) {
            if (text(field).equals("")) {
                showDialog("Заполнены не все поля", false);
                return false;
            }
        }
        return true;
    }

    /**
     * With finish true, tapping OK closes the whole activity, which ends the flow after a final
     * success; with false, the dialog is only dismissed.
     */
    void showDialog(String message, final boolean finish) {
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        if (finish) {
                            getActivity().finish();
                        }
                    }
                });
        dialog.show();
    }

    /** The last step's reply: done == 1 ends the screen, a wrong SMS password asks again. */
    void confirmed(Integer done, String error, String success, String failure) {
        // done is a boxed Integer, so the null check must come first or a reply without done would
        // fail on unboxing.
        if (done != null && done == 1) {
            showDialog(success, true);
        } else if ("wrong password".equals(error)) {
            showDialog("Неверный пароль из SMS", false);
        } else {
            showDialog(failure, false);
        }
    }

    /**
     * Declared as an inner class so onReply and the error paths can reach the fragment's
     * showDialog; subclasses supply only onReply.
     */
    abstract class Reply<T> implements Callback<T> {

        abstract void onReply(T answer);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // isSuccessful means a 2xx status; any other status shows a generic retry message
            // without reading the body.
            if (response.isSuccessful()) {
                onReply(response.body());
            } else {
                showDialog("Произошла ошибка. Попробуйте еще раз", false);
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Reached on a lost connection, a timeout or a body the Gson converter cannot parse;
            // all three get the same message.
            showDialog("Возникла сетевая ошибка. Проверьте интернет соединение", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_auth_step, container, false);

        // Each view creation gets its own client and Retrofit instance, and no step shares them
        // with another.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(RestAPI.class);

        Typeface regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity());
        titleView = (TextView) v.findViewById(R.id.tTitle);
        textView = (TextView) v.findViewById(R.id.tText);
        accountEdit = (EditText) v.findViewById(R.id.eAccount);
        phoneEdit = (EditText) v.findViewById(R.id.ePhone);
        codeEdit = (EditText) v.findViewById(R.id.eCode);
        button = (Button) v.findViewById(R.id.button);

        titleView.setTypeface(FontCache.loadTypeface("font/Panton-Bold.ttf", getActivity()));
        // EditText and Button both extend TextView, so this one loop sets the regular font on all
        // five views.
        for (TextView view : new TextView[]{textView, accountEdit, phoneEdit, codeEdit, button}) {
            view.setTypeface(regularFont);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        // setup runs last because subclasses write to titleView, textView and the field references
        // assigned above.
        setup();
        return v;
    }
}
