/*
 * Lists the account's top-ups for the current calendar month. onCreate builds a Retrofit client,
 * shows the progress bar and asks for the payments of this year and month. The callback keeps only
 * entries whose amount has no minus sign, then shows them through PaymentsAdapter or, if none
 * remain, shows the empty-text view. Network errors and unsuccessful responses both end the
 * loading state with a toast.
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
import android.widget.Toast;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.PaymentsAdapter;
import ru.garnono.lk.dto.Payment;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;

public class StatPaymentsActivity extends AppCompatActivity {
  PaymentsAdapter adapter;
  RecyclerView recyclerView;
  RecyclerView.LayoutManager layoutManager;
  UserProfile account;
  /**
   * payments is replaced by the response body. filteredPayments is only ever appended to, and
   * loadPayments runs once, from onCreate.
   */
  ArrayList<Payment> payments = new ArrayList<>();
  ArrayList<Payment> filteredPayments = new ArrayList<>();
  Date today;
  Toolbar toolbar;
  ProgressBar progressBar;
  TextView emptyText;
  OkHttpClient httpClient;
  RestAPI api;
  App app;
  SharedPreferences prefs;

  /**
   * year and month arrive as decimal strings, with month counted from 1.
   */
  private void loadPayments(String account, String group, String year, String month) {
    api.getHistoryPayment(
      "payments_month",
      year,
      month,
      prefs.getString("auth_token", ""),
      ApiUrls.deviceId,
      ApiUrls.userAgent,
      account,
      group
    ).enqueue(new Callback<ArrayList<Payment>>() {
      @Override
      public void onResponse(Call<ArrayList<Payment>> call, Response<ArrayList<Payment>> response) {
        // The bar is hidden before the success check, so every answer ends the loading state.
        hideProgress();

        if (response.isSuccessful()) {
          payments = response.body();
          hideProgress();

          // For amounts "500.00" and "-200.00", only the first is shown. The check is on the text,
          // so a minus anywhere in it excludes the entry.
          for (final Payment payment : payments) {
            // пропускаем записи, сумма которых содержит знак минус
            if (!payment.getAmount().contains("-")) {
              filteredPayments.add(payment);
            }
          }

          // With no entries left, the list stays hidden as onCreate set it, and only the empty
          // text appears.
          if (filteredPayments.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setPayments(filteredPayments);
            recyclerView.setAdapter(adapter);
          } else {
            emptyText.setVisibility(View.VISIBLE);
          }
        } else {
          // The progress bar was already hidden at the top of onResponse, so only the toast is
          // left to show.
          Toast.makeText(StatPaymentsActivity.this, "Произошла ошибка. Попробуйте еще раз", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure(Call<ArrayList<Payment>> call, Throwable t) {
        hideProgress();
        Toast.makeText(StatPaymentsActivity.this, "Возникла сетевая ошибка. Проверьте интернет соединение", Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void hideProgress() {
    if (progressBar.getVisibility() == View.VISIBLE) {
      progressBar.setVisibility(View.GONE);
    }
  }

  private void showProgress() {
    // showProgress acts only when the bar is GONE, so a bar that is INVISIBLE is left as it is.
    if (progressBar.getVisibility() == View.GONE) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  private void setupToolbar() {
    toolbar.setTitle("Пополнения");
    toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stat_payments);
    account = (UserProfile) getIntent().getSerializableExtra("accountDetails");
    app = (App) getApplicationContext();
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    today = new Date();
    httpClient = new OkHttpClient();

    // The API is built per activity, with Gson converting the payment list.
    api = new Retrofit.Builder()
      .baseUrl(ApiUrls.apiBaseUrl)
      .client(httpClient)
      .addConverterFactory(GsonConverterFactory.create())
      .build().create(RestAPI.class);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    // emptyText is only ever made visible here, when the month has no displayable top-ups.
    emptyText = (TextView) findViewById(R.id.tEmptyText);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    setupToolbar();
    adapter = new PaymentsAdapter(this);

    // The list stays hidden until a non-empty filtered result arrives.
    recyclerView.setVisibility(View.GONE);
    showProgress();

    Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);
    // Calendar.MONTH counts from 0, so one is added: in March it is 2 and month becomes 3.
    int month = cal.get(Calendar.MONTH) + 1;

    loadPayments(this.account.getAccount(), this.account.getGroup(), String.valueOf(year), String.valueOf(month));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow acts as Back and closes the screen.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
