/*
 * Lists the account's services other than the connections named in CONNECTIONS, each as a tappable
 * row that posts a ServiceWrapper. The list is requested with get_abonent_all each time the view
 * is created, so a service disconnected on the details screen is gone when the user comes back.
 * The progress bar shows until the reply arrives. Then either the filtered list or a message
 * replaces it, in the same text view used for errors.
 */
package ru.garnono.lk.fragment;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.MyServiceAdapter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.ServiceWrapper;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;

/**
 * The account's services other than the internet connections, read afresh each time the list is
 * shown (so a disconnected service is gone). A tap posts ServiceWrapper.
 */
public class ServiceListFragment extends Fragment {

    /**
     * Values of ServiceDetails.getWebInfo() treated as connections and left out of the list; the
     * match is exact and case-sensitive.
     */
    static final List<String> CONNECTIONS = Arrays.asList("inet MAC", "inet PPPoE", "vps");

    TextView errorText;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    MyServiceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_blade, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("Мои услуги");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);

        errorText = (TextView) view.findViewById(R.id.errorText);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is created now but attached to the RecyclerView only once data has arrived
        // in showServices.
        adapter = new MyServiceAdapter(activity) {
            @Override
            public void onServiceClick(ServiceDetails service) {
                EventBus.getDefault().post(new ServiceWrapper(service));
            }
        };
        // Stays visible until showServices or showError hides it.
        progressBar.setVisibility(View.VISIBLE);

        // The account comes from the host activity's intent extra "accountDetails", not from this
        // fragment's arguments.
        UserProfile accountDetails = (UserProfile) activity.getIntent().getSerializableExtra("accountDetails");
        RestAPI api = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(App.createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RestAPI.class);
        // The auth token defaults to an empty string when none is stored.
        api.getAbonentInfo("get_abonent_all", PreferenceManager.getDefaultSharedPreferences(activity).getString("auth_token", ""),
                ApiUrls.deviceId, ApiUrls.userAgent, accountDetails.getAccount(), accountDetails.getGroup()).enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                // A successful reply without a services map is treated like a failed load.
                if (response.isSuccessful() && response.body().getServices() != null) {
                    showServices(response.body());
                } else {
                    showError("Не удалось загрузить список услуг");
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                showError("Произошла сетевая ошибка");
            }
        });
        return view;
    }

    /**
     * Copies, in the map's iteration order, each service whose webInfo is not in CONNECTIONS. For
     * example, services "inet PPPoE" and one other yield a single row.
     */
    void showServices(UserProfile profile) {
        ArrayList<ServiceDetails> services = new ArrayList<>();
        for (ServiceDetails service : profile.getServices().values()) {
            if (!CONNECTIONS.contains(service.getWebInfo())) services.add(service);
        }
        // When only connections remain, the "no extra services connected" message is shown through
        // the error view, which also hides the list.
        if (services.isEmpty()) {
            showError("Дополнительных услуг не подключено");
            return;
        }
        progressBar.setVisibility(View.GONE);
        adapter.setServices(services, profile);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides both the progress bar and the list, so only the message is visible.
     */
    void showError(String message) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
