/*
 * Lists the tariffs a service can be switched to. newInstance stores the service and profile as
 * arguments, onCreate restores them together with the App, and onCreateView wires the views, a
 * Retrofit RestAPI client and an IptvTariffAdapter before calling loadAvailableTariffs. The
 * asynchronous callback parses each top-level value of the JSON reply into a Tariff and sorts the
 * collected list by name. It then gives that list to the adapter, or shows a fixed message when
 * the result is empty or the call failed. onResume empties the shared tariffs list.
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.IptvTariffAdapter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.Tariff;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;

public class TariffChangeBlade extends Fragment {

    RecyclerView recyclerView;
    Toolbar toolbar;
    TextView errorText;
    ProgressBar progressBar;

    ServiceDetails service;
    UserProfile accountDetails;

    IptvTariffAdapter adapter;

    RecyclerView.LayoutManager layoutManager;
    OkHttpClient httpClient;
    SharedPreferences preferences;
    App app;
    RestAPI api;
    /**
     * The anonymous TypeToken subclass keeps Tariff as a runtime Type, which Gson needs to build
     * each tariff from its JSON text.
     */
    Type tariffType = new TypeToken<Tariff>() {
    }.getType();
    /**
     * Only the last tariff parsed survives here; the loop overwrites it on every pass.
     */
    Tariff currentTariff;

    /**
     * Filled by the response callback, sorted in place, then handed to adapter.setTariffs;
     * onResume empties it.
     */
    ArrayList<Tariff> tariffs = new ArrayList<>();

    /**
     * Both values are put under the keys that onCreate reads, so a renamed key on one side leaves
     * the field null on the other.
     */
    public static TariffChangeBlade newInstance(ServiceDetails svc, UserProfile userProfile) {

        TariffChangeBlade fragment = new TariffChangeBlade();
        Bundle args = new Bundle();
        args.putSerializable("service", svc);
        args.putSerializable("accountDetails", userProfile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sorts in place with String.compareTo, which compares UTF-16 code units: names "b", "A", "C"
     * come out as "A", "C", "b", because uppercase Latin letters sort before lowercase ones.
     */
    private void sortTariffs(ArrayList<Tariff> list) {
        Collections.sort(list, new Comparator<Tariff>() {
              public int compare(Tariff o1, Tariff o2) {
                // Every tariff needs a non-null name here, since getName() on o1 is dereferenced
                // directly.
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    private void loadAvailableTariffs(ServiceDetails service, String account, String group) {

        // Passes the service's billing value and an empty string in the slot where TariffTreeBlade
        // sends "tree"; the token falls back to an empty string when none is saved.
        Call<JsonObject> call = api.getAvailableTariffList("tariff_list_tomorrow",
                service.getBilling(),
                "",
                service.getSvcId(),
                preferences.getString("auth_token", ""),
                ApiUrls.deviceId,
                ApiUrls.userAgent,
                account, group
        );

        // Retrofit runs the call in the background and posts the result to the main thread on
        // Android, so the callback updates views without switching threads.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The spinner is hidden on both the success and HTTP-error paths before anything
                // else happens.
                hideProgress();
                if (response.isSuccessful()) {

                    // The list becomes visible as soon as the status is successful, even if it
                    // later turns out empty.
                    recyclerView.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = null;

                    try {
                        // The Gson body is printed to text and re-read with org.json to iterate
                        // over its keys.
                        jsonObject = new JSONObject(response.body().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the values matter; a reply {"a": {...}, "b": {...}} gives two tariffs,
                    // whatever the keys are.
                    Iterator<String> keys = jsonObject.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            // A nested object comes back from getString as JSON text; a value that
                            // throws JSONException is logged and skipped.
                            String currentTariffStr = jsonObject.getString(key);
                            currentTariff = new Gson().fromJson(currentTariffStr, tariffType);
                            tariffs.add(currentTariff);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Sorting runs before the size check and does nothing on an empty list.
                    sortTariffs(tariffs);

                    // Without any tariff the adapter is never attached and the fixed message
                    // appears in errorText.
                    if (tariffs.size() > 0) {
                        adapter.setTariffs(tariffs);
                        recyclerView.setAdapter(adapter);
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Переход с текущего тарифа недоступен");
                    }
                } else {
                    // A status outside 200 to 299 gets the same message as a transport failure.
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

    /**
     * The visibility check makes repeated calls harmless; GONE frees the bar's space in the
     * layout.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the field, so the view is reached through this.errorText.
     */
    private void showError(String errorText) {
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setText(errorText);
    }

    /**
     * Only a bar that is GONE is made visible; one left INVISIBLE stays hidden.
     */
    private void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // recycler_blade provides the four views that the setup steps and the callback rely on.
        View rootView = inflater.inflate(R.layout.recycler_blade, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        errorText = (TextView) rootView.findViewById(R.id.errorText);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // app comes from onCreate and is only set when arguments exist, so the fragment must be
        // created through newInstance.
        httpClient = app.createHttpClient();
        httpClient.followRedirects();

        // Each view creation builds its own Retrofit client on the app's HTTP client with Gson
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

        // The flag is false here, while the extra-tariffs screen passes true to the same adapter.
        adapter = new IptvTariffAdapter(getActivity(), accountDetails, service.getSvcId(), false);

        // The request is sent on every view creation, including a view rebuilt from the back
        // stack.
        loadAvailableTariffs(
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

    @Override
    public void onResume() {
        super.onResume();
        // tariffs is set at declaration and never reassigned, so the check always passes and each
        // resume empties it.
        if (tariffs != null) tariffs.clear();
    }
}
