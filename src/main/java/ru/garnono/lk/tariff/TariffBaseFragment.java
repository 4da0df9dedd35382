/*
 * Base for the tariff screens: it reads the service, tariff, account and service id from the
 * arguments in onCreate. onCreateView then sets up the toolbar, preferences and the Retrofit api
 * before asking the subclass for its adapter, so adapters may use api and token(). The static
 * helpers build describe rows, send orders that report through a toast, and finish after a change.
 * They are also used from the IPTV extras sheet. finish posts BoolHolder(true) before closing the
 * activity, so the main screen reloads the account.
 */
package ru.garnono.lk.tariff;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.PeriodTextFormatter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.Tariff;
import ru.garnono.lk.dto.TariffItem;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.model.RestAPI;

/**
 * A tariff screen of DeviceActivity: a toolbar over the list its adapter shows, and the orders it
 * sends.
 */
public abstract class TariffBaseFragment extends Fragment {
    /**
     * Set up in onCreateView as the activity's action bar.
     */
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Null for screens created without a service, as withArgs allows.
     */
    ServiceDetails service;
    Tariff tariff;
    /**
     * Id of the service the order applies to; null when the screen is created without one.
     */
    String svcId;
    UserProfile accountDetails;
    SharedPreferences preferences;
    /**
     * Created in onCreateView before createAdapter runs; it is null until then.
     */
    RestAPI api;

    /** Reads "done" from a reply. */
    interface Done<T> {
        Integer of(T reply);
    }

    /**
     * Any of the values may be null. They are stored in the arguments Bundle so they survive
     * fragment recreation, and onCreate reads them back.
     */
    static <T extends TariffBaseFragment> T withArgs(T fragment, ServiceDetails service, Tariff tariff, UserProfile accountDetails, String svcId) {
        Bundle args = new Bundle();
        args.putSerializable("service", service);
        args.putSerializable("tariff", tariff);
        args.putSerializable("accountDetails", accountDetails);
        args.putString("svcId", svcId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called once per view creation, after preferences and api are set.
     */
    abstract RecyclerView.Adapter createAdapter();

    /**
     * Arguments are read in onCreate, so the fields are filled before onCreateView and
     * createAdapter use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = (ServiceDetails) getArguments().getSerializable("service");
        tariff = (Tariff) getArguments().getSerializable("tariff");
        accountDetails = (UserProfile) getArguments().getSerializable("accountDetails");
        svcId = getArguments().getString("svcId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycler_blade, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Назад");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        // Must precede createAdapter, since adapter callbacks call token(), which reads these
        // preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        api = createApi();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(createAdapter());
        return rootView;
    }

    /**
     * Returns an empty string when no token is stored.
     */
    String token() {
        return preferences.getString("auth_token", "");
    }

    static RestAPI createApi() {
        return new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(App.createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RestAPI.class);
    }

    /** The tariff's speed and channels, and its price when the screen's header has none. */
    static Map<String, ArrayList<TariffItem>> describe(Tariff tariff, Context context, boolean withPrice) {
        // Rows are added in a fixed order (price, speed, channels), and any null field is skipped.
        // For example, a tariff with only an external speed, with withPrice false, gives one
        // section holding one row.
        ArrayList<TariffItem> rows = new ArrayList<>();
        if (withPrice) {
            rows.add(new TariffItem("Абонентская плата", tariff.getPrice() + " " + context.getString(R.string.rub)
                    + " " + new PeriodTextFormatter().formatBillingPeriod(tariff), null));
        }
        if (tariff.getExtSpeed() != null) rows.add(new TariffItem("Внешняя скорость", tariff.getExtSpeed(), null));
        if (tariff.getChannelCount() != null) rows.add(new TariffItem("Количество каналов", String.valueOf(tariff.getChannelCount()), null));
        Map<String, ArrayList<TariffItem>> sections = new LinkedHashMap<>();
        // With no rows, the map is empty and no section title is shown.
        if (!rows.isEmpty()) sections.put("Параметры тарифа", rows);
        return sections;
    }

    /** Sends an order: done == 1 shows doneText and runs then; any other reply shows the failure. */
    static <T> void order(final Context context, Call<T> call, final Done<T> done, final String doneText, final Runnable then) {
        // The reply is handled on the callback thread Retrofit delivers to. Toasts use the context
        // captured when the call was enqueued.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Comparing through Integer.valueOf(1).equals avoids unboxing, so a null done
                // counts as failure instead of throwing.
                boolean ok = response.isSuccessful() && response.body() != null
                        && Integer.valueOf(1).equals(done.of(response.body()));
                Toast.makeText(context, ok ? doneText : "Не удалось выполнить операцию", Toast.LENGTH_SHORT).show();
                // then runs only after success and after the toast has been shown.
                if (ok) then.run();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A network failure shows its own message and never runs then.
                Toast.makeText(context, "Произошла сетевая ошибка", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** After a change of the account: the main screen reloads it, and this screen closes. */
    static void finish(Activity activity) {
        // Posted before finishing, so a subscriber on the main screen reloads the account while
        // this activity closes.
        EventBus.getDefault().post(new BoolHolder(true));
        activity.finish();
    }
}
