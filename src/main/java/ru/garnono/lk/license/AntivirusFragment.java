/*
 * Shows a protection-features screen with tariffs. onCreate takes the user profile from the
 * hosting activity's intent. onCreateView then sets up the toolbar, builds a Retrofit client,
 * fills two hard-coded sections and starts an asynchronous tariff request. Each callback path ends
 * in populateSections, which gives the sections and profile to the adapter and attaches it to the
 * list, so the list appears only once the call has finished: on success, on failure or on an error
 * status. On success the fetched products are also passed to the adapter.
 */
package ru.garnono.lk.license;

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
import android.widget.TextView;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.AvMenuAdapter;
import ru.garnono.lk.dto.MenuItem3;
import ru.garnono.lk.dto.Product;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;

public class AntivirusFragment extends Fragment {
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    AvMenuAdapter adapter;
    SharedPreferences preferences;
    Toolbar toolbar;
    UserProfile accountDetails;
    OkHttpClient httpClient;
    RestAPI api;
    App app;
    TextView errorText;
    /**
     * Section title to items, in insertion order, so the protection components show before the
     * supported systems.
     */
    Map<String, ArrayList<MenuItem3>> sections = new LinkedHashMap<>();

    public AntivirusFragment() {
    }


    public static AntivirusFragment newInstance(UserProfile accountDetails) {
        AntivirusFragment fragment = new AntivirusFragment();
        Bundle bundle = new Bundle();
        // The key "accountDetails" matches the intent extra name read in onCreate().
        bundle.putSerializable("accountDetails", accountDetails);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadTariffs() {
        // The request carries the auth token from the default preferences (an empty string when
        // absent), the device id, the user agent and the profile's account and group;
        // accountDetails must be non-null here or getAccount throws.
        Call<ArrayList<Product>> getAVPrice = api.getAVPrice("get_drweb_tariff_list",
                preferences.getString("auth_token", ""),
                ApiUrls.deviceId,
                ApiUrls.userAgent,
                accountDetails.getAccount(),
                accountDetails.getGroup());
        // On Android, Retrofit runs the call off the main thread and delivers both callbacks on
        // the main thread, so the adapter and RecyclerView can be touched directly.
        getAVPrice.enqueue(new Callback<ArrayList<Product>>() {
            @Override
            public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                // A network failure still shows the static sections, only without products.
                populateSections();
            }

            @Override
            public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                if (response.isSuccessful()) {
                    ArrayList<Product> products = new ArrayList<>();
                    products = response.body();

                    // The sections are attached first, and then the products from the parsed body
                    // are handed to the same adapter.
                    populateSections();
                    adapter.setProducts(products);

                } else {
                    populateSections();
                }
            }
        });
    }

    /**
     * Runs once per tariff request, from whichever callback fires; calling setAdapter again
     * rebinds the whole list.
     */
    private void populateSections() {
        adapter.setSections(sections, accountDetails);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycler_blade, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        errorText = (TextView) rootView.findViewById(R.id.errorText);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        setupToolbar();

        // The preferences must exist before loadTariffs, which reads the auth token from them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        httpClient = new OkHttpClient();

        httpClient.followRedirects();
        // Binds RestAPI to the base URL, with Gson decoding the JSON replies into the DTO types;
        // api must be built before loadTariffs runs.
        api = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RestAPI.class);

        adapter = new AvMenuAdapter(getActivity());


        ArrayList<MenuItem3> protectionMenuItems = new ArrayList<>();

        // Each item is a title with two flags whose meaning lives in MenuItem3 and the adapter;
        // here the first flag is always true and the second varies.
        protectionMenuItems.add(new MenuItem3("Антивирус", true, true));
        protectionMenuItems.add(new MenuItem3("Веб-антивирус", true, true));
        protectionMenuItems.add(new MenuItem3("Превентивная защита", true, true));
        protectionMenuItems.add(new MenuItem3("Защита от потери данных", true, false));
        protectionMenuItems.add(new MenuItem3("Антиспам", true, false));
        protectionMenuItems.add(new MenuItem3("Родительский контроль", true, false));
        protectionMenuItems.add(new MenuItem3("Брандмауэр", true, true));
        protectionMenuItems.add(new MenuItem3("Блокировка съемных устройств", true, false));
        protectionMenuItems.add(new MenuItem3("Облако Dr.Web", true, false));


        ArrayList<MenuItem3> installationMenuItems = new ArrayList<>();

        installationMenuItems.add(new MenuItem3("Windows 10/8.1/8/7/Vista/XP", true, true));
        installationMenuItems.add(new MenuItem3("OS X 10.7 и выше", true, true));
        installationMenuItems.add(new MenuItem3("Linux ядро 2.6.37 и выше; glibc от 2.13 и выше", true, true));
        installationMenuItems.add(new MenuItem3("Android 4.0+", true, false));

        sections.put("Компоненты защиты", protectionMenuItems);
        sections.put("Поддерживаемые ОС", installationMenuItems);

        // Called last, so the sections, adapter and api are all set before any callback can fire.
        loadTariffs();
        return rootView;
    }

    private void setupToolbar() {
        toolbar.setTitle("Антивирус");
        // The cast requires the host to be an AppCompatActivity, and getSupportActionBar returns
        // the toolbar only after setSupportActionBar, so these calls must stay in this order.
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        ((AppCompatActivity) this.getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Reads the profile from the hosting activity's intent extra; if the extra is absent it
        // stays null, and loadTariffs needs it non-null.
        accountDetails = (UserProfile) getActivity().getIntent().getSerializableExtra("accountDetails");
        app = (App) getActivity().getApplicationContext();
    }
}
