/*
 * Shows the available tariffs of one service grouped by category. onCreateView builds the views, a
 * Retrofit RestAPI client and a TariffTreeAdapter, then loadTariffTree requests the list in tree
 * form. The callback walks the reply in three levels. Each top-level value goes to buildGroup,
 * which reads its named inner objects, and parseTariffs turns the values of an inner object into
 * Tariff objects. buildGroup stores one sorted list per call in the groups map, whose insertion
 * order is the order passed to the adapter; an empty map leads to a fixed message instead.
 */
package ru.garnono.lk.tariff;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.TariffTreeAdapter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.Tariff;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;

public class TariffTreeBlade extends Fragment {

    RecyclerView recyclerView;
    Toolbar toolbar;
    TextView errorText;
    ProgressBar progressBar;

    ServiceDetails service;
    UserProfile accountDetails;

    TariffTreeAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    OkHttpClient httpClient;
    SharedPreferences preferences;
    App app;
    RestAPI api;
    /**
     * The anonymous TypeToken subclass keeps Tariff as a runtime Type for Gson's fromJson.
     */
    Type tariffType = new TypeToken<Tariff>() {
    }.getType();
    /**
     * Overwritten on every parsed tariff, so it only holds the latest one.
     */
    Tariff currentTariff;

    /**
     * Insertion-ordered map from group name to tariffs; putting an existing name again replaces
     * its list but keeps its first position.
     */
    LinkedHashMap<String, ArrayList<Tariff>> groups = new LinkedHashMap<>();
    /**
     * Points at the list most recently stored by buildGroup; each call creates a new list, so
     * lists already in the map are not changed by later calls.
     */
    ArrayList<Tariff> currentTariffs = new ArrayList<>();

    /**
     * Appends the value under every key of the JSON text to list and returns that same list
     * object, which buildGroup relies on when it clears and reuses it.
     */
    private ArrayList<Tariff> parseTariffs(String tariffs, ArrayList<Tariff> list) {
        JSONObject jsonObjectST = null;

        try {
            jsonObjectST = new JSONObject(tariffs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A tariff object like {"1": {...}, "2": {...}} adds two entries; the keys themselves are
        // not kept.
        Iterator<String> keysST = jsonObjectST.keys();

        while (keysST.hasNext()) {
            String keySt = keysST.next();
            try {
                // getString yields a nested object as JSON text for Gson; a value that throws
                // JSONException is logged and skipped.
                String currentTariffStr = jsonObjectST.getString(keySt);
                currentTariff = new Gson().fromJson(currentTariffStr, tariffType);
                list.add(currentTariff);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The two arguments are stored under the keys that onCreate reads back.
     */
    public static TariffTreeBlade newInstance(ServiceDetails svc, UserProfile userProfile) {

        TariffTreeBlade fragment = new TariffTreeBlade();
        Bundle args = new Bundle();

        args.putSerializable("service", svc);
        args.putSerializable("accountDetails", userProfile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sorts in place with String.compareTo, so uppercase Latin names come before lowercase ones:
     * "b", "A" becomes "A", "b"; each name must be non-null.
     */
    private void sortTariffs(ArrayList<Tariff> list) {
        Collections.sort(list, new Comparator<Tariff>() {
            public int compare(Tariff o1, Tariff o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    private void loadTariffTree(ServiceDetails service, String account, String group) {

        // "tree" asks for the grouped form of the same action that the tariff-change screen calls
        // with an empty string.
        Call<JsonObject> call = api.getAvailableTariffList("tariff_list_tomorrow",
                service.getBilling(),
                "tree",
                service.getSvcId(),
                preferences.getString("auth_token", ""),
                ApiUrls.deviceId,
                ApiUrls.userAgent,
                account, group
        );

        // Retrofit runs the call in the background and delivers the callbacks on the Android main
        // thread, which lets them update views.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The spinner is hidden before the status check, so an HTTP error also ends it.
                hideProgress();

                if (response.isSuccessful()) {
                    recyclerView.setVisibility(View.VISIBLE);

                    JSONObject jsonObjectLvl1 = null;

                    try {
                        // The Gson body is turned into text and parsed again with org.json so its
                        // keys can be iterated.
                        jsonObjectLvl1 = new JSONObject(response.body().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Iterator<String> keysLvl1 = jsonObjectLvl1.keys();

                    while (keysLvl1.hasNext()) {
                        String keyLvl1 = keysLvl1.next();
                        try {
                            // Each top-level value is passed on as JSON text; one buildGroup call
                            // adds at most one map entry.
                            String groupStr = jsonObjectLvl1.getString(keyLvl1);
                            buildGroup(groupStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Any group, even one with an empty list, makes the map non-empty and gets the
                    // adapter attached.
                    if (groups.size() > 0) {
                        adapter.setTariffs(groups);
                        recyclerView.setAdapter(adapter);

                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Переход с текущего тарифа недоступен");
                    }


                } else {
                    // A status outside 200 to 299 shows the same message as a transport failure.
                    showError("Произошла сетевая ошибка");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                showError("Произошла сетевая ошибка");
            }
        });
    }

    private void setupToolbar() {
        toolbar.setTitle("Сменить тариф");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    // Keys of the given object are group names; the tariffs under the last key are stored as that group.
    private String buildGroup(String groupStr) {
        // Stays null if groupStr cannot be parsed, because the exception is only logged.
        JSONObject jsonObjectLvl2 = null;

        ArrayList<Tariff> tariffGroup = new ArrayList<>();

        try {
            jsonObjectLvl2 = new JSONObject(groupStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays empty when the inner object has no keys, and then an empty list is stored under
        // that empty name.
        String groupName = "";
        Iterator<String> keysLvl2 = jsonObjectLvl2.keys();

        while (keysLvl2.hasNext()) {
            String keyLvl2 = keysLvl2.next();
            // parseTariffs returns the very list it receives, so clearing here drops the previous
            // key's tariffs; with {"AФЛ": {t1}, "B": {t2, t3}} the list holds [t1] after the first
            // pass and [t2, t3] after the second.
            tariffGroup.clear();
            try {
                String tariffs = jsonObjectLvl2.getString(keyLvl2);
                // Every occurrence of the substring ФЛ is removed from the key, so "NameФЛ" is
                // stored as "Name".
                groupName = keyLvl2.replace("ФЛ", "");
                tariffGroup = parseTariffs(tariffs, tariffGroup);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The list from the last key is the one sorted and stored; the field then refers to the
        // list now held in the map.
        currentTariffs = tariffGroup;
        sortTariffs(currentTariffs);
        // A name already in the map gets its list replaced at its original position.
        groups.put(groupName, currentTariffs);
        return groupName;
    }

    /**
     * The state check makes repeated calls harmless; GONE also frees the bar's layout space.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only a GONE bar becomes visible; an INVISIBLE one stays hidden.
     */
    private void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter shadows the field, hence this.errorText for the view.
     */
    private void showError(String errorText) {
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setText(errorText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // recycler_blade supplies the toolbar, error text, list and progress bar used by setup and
        // by the callback.
        View rootView = inflater.inflate(R.layout.recycler_blade, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        errorText = (TextView) rootView.findViewById(R.id.errorText);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // app is set in onCreate only when arguments exist, so this needs a fragment made through
        // newInstance.
        httpClient = app.createHttpClient();
        httpClient.followRedirects();

        // Each view creation builds a new Retrofit client on the app's HTTP client with Gson
        // conversion.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(RestAPI.class);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setupToolbar();
        showProgress();

        // The list stays hidden until a successful reply makes it visible.
        recyclerView.setVisibility(View.GONE);
        // This adapter receives the whole name-to-list map through setTariffs rather than a flat
        // list.
        adapter = new TariffTreeAdapter(getActivity(), accountDetails, service.getSvcId());

        // The request is sent on every view creation, so a view rebuilt from the back stack loads
        // again and adds its groups to the same map.
        loadTariffTree(
                service,
                accountDetails.getAccount(),
                accountDetails.getGroup()
        );

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, service, accountDetails and app remain null.
        if (getArguments() != null) {
            service = (ServiceDetails) getArguments().getSerializable("service");
            accountDetails = (UserProfile) getArguments().getSerializable("accountDetails");
            setHasOptionsMenu(true);
            app = ((App) getActivity().getApplicationContext());
        }
    }
}
