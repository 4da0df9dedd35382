/*
 * Shows the signed-in account's active sessions in a list and lets the user end every session
 * except the current one. onCreate wires the views and builds a Retrofit client, then loadSessions
 * fetches the list while a progress bar is shown. The adapter's button leads through
 * onDropRequested and a confirmation dialog to dropOtherSessions. Both requests send the same
 * stored token, account and group values plus the device id and user agent. Their results appear
 * either as text in errorView or as alert dialogs, which share the alertDialog field.
 */
package ru.garnono.lk.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.SessionHistoryAdapter;
import ru.garnono.lk.dto.DoneAck;
import ru.garnono.lk.dto.SessionInfo;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class HistorySessionsActivity extends AppCompatActivity {
    Toolbar toolbar;
    App app;
    ArrayList<SessionInfo> sessions = new ArrayList<>();
    /**
     * Keeps insertion order so adapter sections appear in the order they were added; loadSessions
     * only ever puts one key, so a later load would replace that section rather than add a second
     * one.
     */
    LinkedHashMap<String, ArrayList<SessionInfo>> groupedSessions = new LinkedHashMap<>();
    RecyclerView recyclerView;
    SessionHistoryAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    SharedPreferences prefs;
    OkHttpClient httpClient;
    RestAPI api;
    private Typeface typeface;
    /**
     * Holds whichever dialog was created last; each dialog method overwrites it with a new
     * instance.
     */
    AlertDialog alertDialog;
    TextView errorView;
    ProgressBar progressBar;

    /**
     * Used only for a successful drop. The OK button closes the screen so the user returns to the
     * previous one.
     */
    private void showMessageAndExit(String msg) {
        this.alertDialog = new AlertDialog.Builder(this).create();
        this.alertDialog.setTitle("");
        this.alertDialog.setMessage(msg);
        // Pressing OK also finishes the activity after dismissing the dialog.
        this.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HistorySessionsActivity.this.finish();
            }
        });
        this.alertDialog.show();
    }

    /**
     * Unlike showMessageAndExit, OK only dismisses the dialog and the screen stays open so the
     * user can retry.
     */
    private void showMessage(String msg, String title) {
        this.alertDialog = new AlertDialog.Builder(this).create();
        this.alertDialog.setTitle(title);
        this.alertDialog.setMessage(msg);
        this.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.alertDialog.show();
    }

    private void loadSessions() {
        // Missing preferences are sent as empty strings rather than skipping the request.
        api.getSessionsHistory("get_active_sessions", prefs.getString("auth_token", ""), ApiUrls.deviceId,
                ApiUrls.userAgent, prefs.getString("account", ""), prefs.getString("grp", ""))
                .enqueue(new Callback<ArrayList<SessionInfo>>() {
            @Override
            public void onFailure(Call<ArrayList<SessionInfo>> call, Throwable t) {
                // The progress bar is hidden on failure too, otherwise it would keep spinning next
                // to the error text.
                errorView.setText("Произошла сетевая ошибка");
                errorView.setVisibility(View.VISIBLE);
                hideProgress();
            }

            @Override
            public void onResponse(Call<ArrayList<SessionInfo>> call, Response<ArrayList<SessionInfo>> response) {
                // Progress is hidden before the status is checked, so it disappears for every HTTP
                // outcome.
                hideProgress();
                if (response.isSuccessful()) {
                    sessions = response.body();
                    if (sessions.size() > 0) {
                        // The whole list goes under a single section header; the adapter is
                        // attached only now, so an empty or failed load never shows an empty list.
                        groupedSessions.put("Тип доступа", sessions);
                        adapter.setSections(groupedSessions);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // An empty list hides the RecyclerView and shows a text instead, for
                        // example zero sessions yields only the message.
                        recyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText("Нет активных сессий");
                    }
                } else {
                    // A non-2xx status leaves the list hidden, as set in onCreate, and reuses the
                    // network error text.
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText("Произошла сетевая ошибка");
                }
            }
        });
    }

    private void dropOtherSessions() {
        api.dropAllSessions("drop_other_sessions", prefs.getString("auth_token", ""), ApiUrls.deviceId,
                ApiUrls.userAgent, prefs.getString("account", ""), prefs.getString("grp", ""))
                .enqueue(new Callback<DoneAck>() {
                    @Override
                    public void onFailure(Call<DoneAck> call, Throwable t) {
                        // Skips dialogs if the screen is already closing, since a dialog cannot be
                        // shown over a finishing activity.
                        if (isFinishing()) return;
                        showMessage("Произошла сетевая ошибка", "Ошибка");
                    }

                    @Override
                    public void onResponse(Call<DoneAck> call, Response<DoneAck> response) {
                        if (isFinishing()) return;
                        if (response.isSuccessful()) {
                            DoneAck doneAck = response.body();
                            // Success requires done to be exactly 1. A null done or any other
                            // value, for example 0, goes to the failure message.
                            if ((doneAck.getDone() != null) && (doneAck.getDone() == 1)) {
                                showMessageAndExit("Выполнено");
                            } else {
                                showMessage("Не удалось завершить сеансы", "Ошибка");
                            }
                        } else {
                            showMessage("Не удалось завершить сеансы", "Ошибка");
                        }
                    }
                });
    }


    /**
     * Must run after toolbar is looked up in onCreate, because setSupportActionBar needs the view.
     * The up indicator triggers the android.R.id.home branch in onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar.setTitle("История активности");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void confirmDropOthers() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("Завершить все сеансы, кроме текущего?");
        // On "Да" the dialog is dismissed before the request is sent.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the asynchronous request, and the result then
                // opens a fresh dialog.
                dialog.dismiss();
                dropOtherSessions();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Нет", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        alertDialog.show();
    }

    private void hideProgress() {
        // Changes visibility only from the opposite state. showProgress acts only when the bar is
        // GONE, so a bar set to INVISIBLE would stay that way.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point for the adapter's button, which reaches it through the anonymous subclass in
     * onCreate.
     */
    public void onDropRequested() {
        confirmDropOthers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_sessions);

        app = (App) getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        typeface = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        // errorView is looked up early because the typeface is applied to it below.
        errorView = findViewById(R.id.errorText);

        httpClient = new OkHttpClient();
        httpClient.followRedirects();
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // api must exist before loadSessions runs at the end of this method.
        api = retrofit.create(RestAPI.class);

        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        errorView.setTypeface(typeface);
        recyclerView.setLayoutManager(layoutManager);

        setupToolbar();
        // The adapter is created before loadSessions because the response callback uses it.
        // Overriding onButtonClick routes the list's button to the confirmation dialog.
        adapter = new SessionHistoryAdapter(this) {
            @Override
            public void onButtonClick() {
                HistorySessionsActivity.this.onDropRequested();
            }
        };

        // The list starts hidden and becomes visible only after a non-empty response.
        recyclerView.setVisibility(View.GONE);
        showProgress();
        loadSessions();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the system back button. Other items fall
                // through to the default handling, whose result is returned.
                onBackPressed();
                break;
            default:
                r = super.onOptionsItemSelected(item);
                break;
        }
        return r;
    }

}
