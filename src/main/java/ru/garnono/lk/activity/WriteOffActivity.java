/*
 * Requests one month of write-offs for the account in the intent extra and shows them as a list.
 * onCreate builds the views and the API client, hides the list, shows the progress bar, then calls
 * loadWriteOffs with the current year and month. The callback hides the progress bar in every case
 * and shows either the filled list or the empty text.
 */
package ru.garnono.lk.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.WriteOffAdapter;
import ru.garnono.lk.dto.EventSummary;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.RestAPI;

/**
 * Lists this month's write-offs of the account in the "accountDetails" extra.
 */
public class WriteOffActivity extends AppCompatActivity {
    WriteOffAdapter adapter;
    RecyclerView recyclerView;
    UserProfile account;
    Toolbar toolbar;
    ProgressBar progressBar;
    TextView emptyText;
    RestAPI api;
    SharedPreferences prefs;

    private void loadWriteOffs(String year, String month) {
        // The token is read from default preferences at request time and sent with the account and
        // group of the extra's profile.
        api.getWriteOffs("writeoffs_month", year, month, prefs.getString("auth_token", ""),
                ApiUrls.deviceId, ApiUrls.userAgent, account.getAccount(), account.getGroup())
                .enqueue(new Callback<ArrayList<EventSummary>>() {
            @Override
            public void onResponse(Call<ArrayList<EventSummary>> call, Response<ArrayList<EventSummary>> response) {
                progressBar.setVisibility(View.GONE);
                // A non-success status only hides the progress bar, so neither the list nor the
                // empty text appears.
                if (response.isSuccessful()) {
                    if (response.body().size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        // The adapter gets its rows before it is attached, so the first layout
                        // already sees them.
                        adapter.setPayments(response.body());
                        recyclerView.setAdapter(adapter);
                    } else {
                        // An empty body shows the empty text and leaves the list hidden.
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<EventSummary>> call, Throwable t) {
                // On a network failure the progress bar is the only view changed.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_payments);
        account = (UserProfile) getIntent().getSerializableExtra("accountDetails");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        api = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RestAPI.class);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        emptyText = (TextView) findViewById(R.id.tEmptyText);
        emptyText.setText("Списаний в этом месяце нет");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        toolbar.setTitle("Списания");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        adapter = new WriteOffAdapter(this);

        // The list starts hidden and the progress bar visible; the response callback reverses
        // this.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1: the first month of the year gives 0 and
        // the request sends "1". Both values are sent as decimal strings.
        loadWriteOffs(String.valueOf(cal.get(Calendar.YEAR)), String.valueOf(cal.get(Calendar.MONTH) + 1));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
