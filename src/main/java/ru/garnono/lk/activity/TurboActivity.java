/*
 * Takes the profile from the "accountDetails" extra, keeps its internet connections and shows them
 * in a TurboAdapter, where a tap asks for confirmation and then activates the option on that
 * connection. Data flows showConnections, then bindConnections, which starts the price request
 * once; a tap runs confirm, activate and activated, and a successful activation refetches the full
 * profile and feeds it back into showConnections. Subclasses change the title through name(), the
 * adapter through createAdapter() and the request through activate(), and each override takes
 * effect wherever this class calls the method.
 */
package ru.garnono.lk.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.TurboAdapter;
import ru.garnono.lk.dto.DoneErrorAnswer;
import ru.garnono.lk.dto.PriceInfo;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.model.RestAPI;

/**
 * «Турбо Драйв» on the internet connections. The buttons turn active once the price has arrived;
 * a connection with the turbo on is suspended=true in the profile. TurboDayActivity reuses this.
 */
public class TurboActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView errorText;
    RecyclerView recyclerView;
    UserProfile accountDetails;
    /**
     * Reused across reloads: showConnections clears it before refilling, so a refreshed profile
     * replaces the rows instead of appending to them.
     */
    ArrayList<ServiceDetails> connections = new ArrayList<>();
    RestAPI api;
    String token;
    /**
     * Null until getTurboPrice answers with a price; it decides whether the buttons are active and
     * whether bindConnections asks for the price again.
     */
    String price;
    /**
     * Set only inside createAdapter here, so a subclass that returns its own adapter leaves it
     * null.
     */
    TurboAdapter adapter;

    /**
     * Used for the toolbar title and inside the confirmation message.
     */
    String name() {
        return "«Турбо Драйв»";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_blade);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(name());
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        errorText = (TextView) findViewById(R.id.errorText);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Read once and sent with every request below.
        token = PreferenceManager.getDefaultSharedPreferences(this).getString("auth_token", "");
        api = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(App.createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RestAPI.class);
        // The adapter must exist before showConnections, which binds into it.
        recyclerView.setAdapter(createAdapter());
        // The extra must hold a UserProfile whose services map is non-null, since showConnections
        // iterates it directly.
        showConnections((UserProfile) getIntent().getSerializableExtra("accountDetails"));
    }

    RecyclerView.Adapter createAdapter() {
        return adapter = new TurboAdapter(this) {
            @Override
            public void onActivateClick(ServiceDetails connection, Integer position) {
                confirm(connection);
            }

            @Override
            public void onActivationRequired() {
                showMessage("Стоимость услуги пока неизвестна. Повторите попытку позже");
                loadPrice();
            }
        };
    }

    void showConnections(UserProfile profile) {
        accountDetails = profile;
        connections.clear();
        for (ServiceDetails service : profile.getServices().values()) {
            // Only services whose web info is exactly "inet MAC" or "inet PPPoE" count as
            // connections, kept in the map's iteration order.
            if ("inet MAC".equals(service.getWebInfo()) || "inet PPPoE".equals(service.getWebInfo())) {
                connections.add(service);
            }
        }
        if (connections.isEmpty()) {
            errorText.setText("Нет подключений к интернету");
            errorText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            bindConnections();
        }
    }

    void bindConnections() {
        // The third argument makes the buttons active only once a price is known.
        adapter.setConnections(connections, accountDetails, price != null);
        if (price == null) loadPrice();
    }

    void loadPrice() {
        // The price is requested for the first connection's service id only and shown for every
        // row. A failed or price-less answer leaves price null, so a later onActivationRequired
        // asks again.
        api.getTurboPrice("get_turbo_price", connections.get(0).getSvcId(), token, ApiUrls.deviceId, ApiUrls.userAgent,
                accountDetails.getAccount(), accountDetails.getGroup()).enqueue(new Callback<PriceInfo>() {
            @Override
            public void onResponse(Call<PriceInfo> call, Response<PriceInfo> response) {
                if (response.isSuccessful() && response.body().getPrice() != null) {
                    price = response.body().getPrice();
                    bindConnections();
                }
            }

            @Override
            public void onFailure(Call<PriceInfo> call, Throwable t) {
            }
        });
    }

    void confirm(final ServiceDetails connection) {
        // The cost part is appended only when price is known: a price of 99 adds the cost label,
        // 99 and the currency string.
        new AlertDialog.Builder(this)
                .setMessage("Активировать " + name() + " на подключении «" + connection.getTariff().getTariffName() + "»?"
                        + (price == null ? "" : " Стоимость: " + price + " " + getString(R.string.rub)))
                .setPositiveButton("Активировать", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activate(connection);
                    }
                })
                .setNegativeButton("Отмена", null)
                .show();
    }

    void activate(ServiceDetails connection) {
        api.addTurboToSVC("add_turbo", connection.getSvcId(), token, ApiUrls.deviceId, ApiUrls.userAgent,
                accountDetails.getAccount(), accountDetails.getGroup()).enqueue(new Callback<DoneErrorAnswer>() {
            @Override
            public void onResponse(Call<DoneErrorAnswer> call, Response<DoneErrorAnswer> response) {
                // An unsuccessful HTTP status and a network failure both reach activated as null,
                // so they share one error message.
                activated(response.isSuccessful() ? response.body().getDone() : null);
            }

            @Override
            public void onFailure(Call<DoneErrorAnswer> call, Throwable t) {
                activated(null);
            }
        });
    }

    /** On done == 1 the main menu and this list reload the profile, which shows the new state. */
    void activated(Integer done) {
        // Only done equal to 1 counts as success; null, 0 or any other value shows the error
        // dialog.
        if (done == null || done != 1) {
            showMessage("Не удалось активировать услугу. Повторите попытку позже");
            return;
        }
        // Posted before this screen's own reload, and neither waits for the other.
        EventBus.getDefault().post(new BoolHolder(true));
        api.getAbonentInfo("get_abonent_all", token, ApiUrls.deviceId, ApiUrls.userAgent,
                accountDetails.getAccount(), accountDetails.getGroup()).enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                // A profile without services is ignored, which keeps showConnections from
                // iterating null; the list then stays as it was.
                if (response.isSuccessful() && response.body().getServices() != null) showConnections(response.body());
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
            }
        });
    }

    void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
