/*
 * Shows a spending and top-up summary for the account in the accountDetails extra. onCreate builds
 * a Retrofit client, fills chargesByPeriod with one section of two named entries, and starts a
 * chain of two requests. loadTotalCharges stores totalCharges and, only on success, calls
 * loadGuessFees. loadGuessFees stores guessFees and hands the sections, the account and all three
 * amounts to StatAdapter. balance comes from the profile, not from the network. The progress bar
 * and the hidden list cover the whole chain.
 */
package ru.garnono.lk.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import okhttp3.OkHttpClient;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.StatAdapter;
import ru.garnono.lk.dto.NamedValue;
import ru.garnono.lk.dto.SummResponse;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;

public class StatActivity extends AppCompatActivity {
  StatAdapter adapter;
  RecyclerView recyclerView;
  RecyclerView.LayoutManager layoutManager;
  UserProfile account;
  Toolbar toolbar;
  ProgressBar progressBar;
  OkHttpClient httpClient;
  SharedPreferences prefs;
  RestAPI api;
  App app;
  /**
   * LinkedHashMap keeps insertion order, so sections reach the adapter in the order they were
   * added.
   */
  Map<String, ArrayList<NamedValue>> chargesByPeriod = new LinkedHashMap<>();
  String totalCharges;
  String guessFees;
  String balance;

  /**
   * First step of the chain. account and group are final so the callback can pass them on to
   * loadGuessFees.
   */
  private void loadTotalCharges(final String account, final String group) {
    api.getTotalCharges(
      "total_charges",
      "1",
      prefs.getString("auth_token", ""),
      ApiUrls.deviceId,
      ApiUrls.userAgent,
      account, group).enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (response.isSuccessful()) {
          HashMap<String, String> hashMap = new HashMap<>();
          JSONObject jsonObject = null;

          try {
            // The Gson body is turned back into text and reparsed with org.json so its keys can be
            // iterated.
            jsonObject = new JSONObject(response.body().toString());
          } catch (JSONException e) {
            e.printStackTrace();
          }

          Iterator<?> keys = jsonObject.keys();

          while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = null;
            try {
              value = jsonObject.getString(key);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            hashMap.put(key, value);
          }

          // Only one value is kept. For a body such as {"total":"120.50"}, totalCharges becomes
          // "120.50"; with several keys, the last one HashMap iterates wins.
          for (Object key : hashMap.keySet()) {
            totalCharges = hashMap.get(key);
          }

          // An empty object {} leaves the loop without a value, so the amount shows as "0".
          if (totalCharges == null) {
            totalCharges = "0";
          }

          // The second request starts only after the first succeeded, so totalCharges is set
          // before the adapter receives it.
          loadGuessFees(account, group);
        } else {
          hideProgress();
          Toast.makeText(StatActivity.this, "Произошла ошибка. Попробуйте еще раз", Toast.LENGTH_SHORT).show();
        }

      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        Log.d("x", "");
        hideProgress();
        Toast.makeText(StatActivity.this, "Возникла сетевая ошибка. Проверьте интернет соединение", Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void loadGuessFees(final String account, final String group) {
    api.getGuessFees(
      "guess_fees",
      prefs.getString("auth_token", ""),
      ApiUrls.deviceId,
      ApiUrls.userAgent,
      account, group).enqueue(new Callback<SummResponse>() {

        @Override
        public void onResponse(Call<SummResponse> call, Response<SummResponse> response) {
          // Any answer, successful or not, ends the loading state. A non-successful answer leaves
          // the list hidden and shows no message.
          hideProgress();

          if (response.isSuccessful()) {
            SummResponse summResponse = response.body();
            guessFees = summResponse.getSumm();
            hideProgress();
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is attached only now, after receiving the sections and the three
            // amounts, so it is first laid out with complete data.
            adapter.setSections(chargesByPeriod, StatActivity.this.account);
            adapter.setAmounts(totalCharges, guessFees, balance);
            recyclerView.setAdapter(adapter);
          }
        }

        @Override
        public void onFailure(Call<SummResponse> call, Throwable t) {
          hideProgress();
        }
      });
  }

  private void setupToolbar() {
    toolbar.setTitle("Расходы, пополнения");
    toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
  }

  private void hideProgress() {
    // The visibility check turns repeated calls into no-ops, as when onResponse hides the bar
    // twice.
    if (progressBar.getVisibility() == View.VISIBLE) {
      progressBar.setVisibility(View.GONE);
    }
  }

  private void showProgress() {
    if (progressBar.getVisibility() == View.GONE) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stat);
    account = (UserProfile) getIntent().getSerializableExtra("accountDetails");
    // balance is taken from getCash and handed to the adapter together with the amounts.
    balance = account.getCash();
    app = (App) getApplicationContext();
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    httpClient = new OkHttpClient();
    // A new OkHttp client and Retrofit service are built for this screen, with Gson converting the
    // response bodies.
    api = new Retrofit.Builder()
      .baseUrl(ApiUrls.apiBaseUrl)
      .client(httpClient)
      .addConverterFactory(GsonConverterFactory.create())
      .build().create(RestAPI.class);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    setupToolbar();

    // The two entries carry 0 and 1 as their values, under a single section keyed by an empty
    // string.
    ArrayList<NamedValue> chargesTypes = new ArrayList<>();
    chargesTypes.add(new NamedValue("Пополнение счёта", 0));
    chargesTypes.add(new NamedValue("Списания", 1));

    chargesByPeriod.put("", chargesTypes);
    
    // The adapter gets the same map here, and again together with the amounts in loadGuessFees.
    adapter = new StatAdapter(this, chargesByPeriod, account);

    // The list stays hidden until loadGuessFees succeeds, and the progress bar visible until a
    // request fails or loadGuessFees answers.
    recyclerView.setVisibility(View.GONE);
    showProgress();
    loadTotalCharges(account.getAccount(), account.getGroup());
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
