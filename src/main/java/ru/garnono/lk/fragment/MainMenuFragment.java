/*
 * Builds a sectioned menu of fixed entries and fills it with the subscriber profile loaded through
 * a Retrofit API. onCreateView takes account and group from the first stored account, builds three
 * menu sections, shows a spinner and requests the profile. A successful profile without auth code
 * 0 leads to loadAccounts, whose response or failure always chains into loadCreditInfo, and to
 * bindMenu, which saves names to preferences and feeds the adapter. Auth code 0 leads to logout.
 * Pull-to-refresh and a BoolHolder event repeat the profile request.
 */
package ru.garnono.lk.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import okhttp3.OkHttpClient;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.activity.LoginActivity;
import ru.garnono.lk.adapter.MenuAdapter;
import ru.garnono.lk.dto.AccountGroup;
import ru.garnono.lk.dto.FlagPair;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.TariffCodeInfo;
import ru.garnono.lk.dto.TrustStatus;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.util.JsonUtil;

public class MainMenuFragment extends android.support.v4.app.Fragment {
    public MainMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Created in onCreateView; every request passes an action name, the stored auth token, device
     * id, user agent, account and group.
     */
    RestAPI api;

    //RecyclerView's Items
    RecyclerView recyclerView;

    MenuAdapter adapter;
    SharedPreferences prefs;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;

    /**
     * LinkedHashMap keeps insertion order, so sections show as "Счёт", "Тарифы, услуги", "Прочее".
     * The same map object goes to both the adapter constructor and updateData.
     */
    java.util.Map<String, ArrayList<TariffCodeInfo>> menuSections = new LinkedHashMap<>();

    // The LayoutManager for the RecyclerView
    RecyclerView.LayoutManager layoutManager;

    /**
     * Stays null until the first successful profile response, so the adapter is first built
     * without a profile.
     */
    UserProfile abonentInfo;
    TrustStatus creditInfo;

    /**
     * Both come from the first entry of the stored account list and are sent with every request.
     * loadAccounts replacing the list does not change them.
     */
    String account;
    String group;

    ArrayList<AccountGroup> accounts = new ArrayList<AccountGroup>();

    /**
     * Counts services whose webInfo matches in bindMenu and always equals serviceNames.size()
     * afterwards.
     */
    Integer serviceCount = 0;
    /**
     * Only assigned when at least one service matches, so a profile with none keeps the earlier
     * name.
     */
    String firstServiceName;
    Map<String, ServiceDetails> services = new HashMap<>();
    List<String> serviceNames = new ArrayList<String>();

    App app;

    OkHttpClient httpClient;

    /**
     * Задаём данные для показа в RecyclerView
     */
    private void bindMenu() {

        // Resets the count and the name list so a refresh rebuilds them instead of appending to
        // the previous profile's names.
        if (services != null) {
            services.clear();
            serviceCount = 0;
            serviceNames.clear();
        }
        services = abonentInfo.getServices();
        //Если услуга = интернет, показываем её
        for (ServiceDetails s : services.values()) {

            // Only exact webInfo values "inet MAC", "inet PPPoE" or "vps" count, and a null
            // webInfo is skipped. Example: services with "inet PPPoE", null and "vps" give two
            // names and serviceCount 2, ordered by the map's iteration order.
            if (s.getWebInfo() != null && (s.getWebInfo().equals("inet MAC") || s.getWebInfo().equals("inet PPPoE") || s.getWebInfo().equals("vps"))) {

                // Index serviceCount is always the list's end, so this is an append.
                serviceNames.add(serviceCount, s.getTariff().getTariffName());
                serviceCount++;
            }
        }

        if (serviceCount > 0) {
            firstServiceName = serviceNames.get(0);
        }

        SharedPreferences.Editor editor = prefs.edit();

        recyclerView.setVisibility(View.VISIBLE);

        // Falls back to the client name when no username is set. The result is both stored and
        // passed to the adapter.
        String shortname;
        if (abonentInfo.getUsername() == null)
            shortname = abonentInfo.getClient();
        else
            shortname = abonentInfo.getUsername();
        editor.putString("client_short", shortname);
        editor.putString("full_name", abonentInfo.getClient());
        editor.putString("account", account);
        editor.putString("grp", group);

        // Removing the key when there is no avatar keeps another account's picture from lingering.
        if (abonentInfo.getAvatarUrl() != null)
            editor.putString("avatarURL", abonentInfo.getAvatarUrl());
        else
            editor.remove("avatarURL");

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

        // Setting the adapter again after updateData makes the RecyclerView rebind every row with
        // the new profile.
        adapter.updateData(menuSections, abonentInfo, shortname, firstServiceName, serviceCount);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Paired with unregister in onDestroy. Without registering, BoolHolder events would not
        // reach onEventMainThread.
        EventBus.getDefault().register(this);
        // Inflate the layout for this fragment
        View layoutView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        // Assumes the application object is an App, which supplies the HTTP client.
        app = (App) getActivity().getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        httpClient = app.createHttpClient();
        httpClient.followRedirects();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(RestAPI.class);

        // TypeToken keeps the generic ArrayList<AccountGroup> type that Gson needs to build typed
        // list elements.
        Type listType = new TypeToken<ArrayList<AccountGroup>>(){}.getType();
        Gson gson = new Gson();
        // Reads the JSON list that loadAccounts writes. At least one entry is required because
        // get(0) follows.
        accounts = gson.fromJson(prefs.getString("available_accounts", ""), listType);

        account = accounts.get(0).getAccount();
        group = accounts.get(0).getGroup();

        //Получаем RecyclerView
        recyclerView = (RecyclerView) layoutView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) layoutView.findViewById(R.id.progressBar);

        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The profile is still null here. bindMenu later passes the loaded profile through
        // updateData.
        adapter = new MenuAdapter(getActivity(), menuSections, abonentInfo);

        // create items for menu
        ArrayList<TariffCodeInfo> itemSection1 = new ArrayList<>();
        // Each item gets a numeric id, a key, a display title and an icon name. Ids run 0 to 13
        // without 12, and TurboDay (13) sits before Turbo (8), so list order, not id, sets
        // position.
        itemSection1.add(new TariffCodeInfo(0, "Wallet", "Пополнить баланс", "ic_wallet"));
        itemSection1.add(new TariffCodeInfo(1, "Trust", "«Отсрочка платежа»", "ic_trust"));
        itemSection1.add(new TariffCodeInfo(2, "Share", "Услуга «Поделись»", "ic_share"));
        itemSection1.add(new TariffCodeInfo(3, "Stats", "Расходы, пополнение и статистика", "ic_stat"));

        // create items for menu
        ArrayList<TariffCodeInfo> itemSection2 = new ArrayList<>();
        itemSection2.add(new TariffCodeInfo(4, "Tarifs", "Тариф", "ic_tariffs"));
        itemSection2.add(new TariffCodeInfo(5, "MyServices", "Мои услуги", "ic_options"));
        itemSection2.add(new TariffCodeInfo(6, "MyDevices", "Мои точки подключения", "ic_spots"));
        itemSection2.add(new TariffCodeInfo(7, "SMS", "SMS-информирование", "ic_sms_inform"));
        itemSection2.add(new TariffCodeInfo(13, "TurboDay", "«Турбо День»", "turbo_day"));
        itemSection2.add(new TariffCodeInfo(8, "Turbo", "«Турбо Драйв»", "ic_turbo"));
        itemSection2.add(new TariffCodeInfo(9, "Antivirus", "Антивирус", "ic_antivirus"));
        itemSection2.add(new TariffCodeInfo(10, "CCTV", "Видеонаблюдение", "ic_cctv"));

        // create items for menu
        ArrayList<TariffCodeInfo> itemSection3 = new ArrayList<>();
        itemSection3.add(new TariffCodeInfo(11, "Apps", "Приложения «Примерсеть»", "apps_test"));

        // add items in section
        menuSections.put("Счёт", itemSection1);
        menuSections.put("Тарифы, услуги", itemSection2);
        menuSections.put("Прочее", itemSection3);

        // The list stays hidden with the spinner shown until bindMenu makes it visible again after
        // the profile loads.
        recyclerView.setVisibility(View.GONE);
        showProgress();

        //получаем информацию по абоненту
        loadAbonentInfo();

        swipeRefresh = (SwipeRefreshLayout)layoutView.findViewById(R.id.pullToRefresh);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefresh.setDistanceToTriggerSync(20);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The indicator is turned off in both refreshAbonentInfo callbacks, so it
                        // never stays spinning.
                        swipeRefresh.setRefreshing(true);
                        refreshAbonentInfo();
                    }
                }
        );

        return layoutView;
    }

    /**
     * Получение списка доступных аккаунтов и сохранение его в настройках
     */
    public void loadAccounts() {

        // Uses the current account and group. onResponse and onFailure both call loadCreditInfo
        // first, so credit data loads whether or not the account list arrives.
        Call<ArrayList<AccountGroup>> call = api.getMyAccounts("get_my_accounts",
                prefs.getString("auth_token", ""),
                ApiUrls.deviceId,
                ApiUrls.userAgent, account, group);

        call.enqueue(new Callback<ArrayList<AccountGroup>>() {

            @Override
            public void onResponse(Call<ArrayList<AccountGroup>> call, Response<ArrayList<AccountGroup>> response) {

                loadCreditInfo();

                if (response.isSuccessful()) {
                    // request successful (status code 200, 201)
                    SharedPreferences.Editor editor = prefs.edit();
                    // Replaces the in-memory list and saves it for the next onCreateView. The
                    // active account and group are left as they are.
                    accounts = response.body();
                    editor.putString("available_accounts", JsonUtil.toJson(accounts));
                    editor.apply();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<AccountGroup>> call, Throwable t) {
                // something went completely south (like no internet connection)
                loadCreditInfo();
            }
        });
    }

    /**
     * Получение информации по обещанному платежу
     */
    public void loadCreditInfo() {

        // On success the trust data goes straight into the adapter. Any error or failure is
        // ignored and the adapter keeps its earlier trust data.
        Call<TrustStatus> call = api.getTrustInfo("credit_info", prefs.getString("auth_token", ""), ApiUrls.deviceId, ApiUrls.userAgent, account, group);

        call.enqueue(new Callback<TrustStatus>() {

            @Override
            public void onResponse(Call<TrustStatus> call, Response<TrustStatus> response) {
                if (response.isSuccessful()) {
                    // request successful (status code 200, 201)

                    creditInfo = response.body();
                    adapter.setTrust(creditInfo);
                }
            }

            @Override
            public void onFailure(Call<TrustStatus> call, Throwable t) {
                // something went completely south (like no internet connection)
            }
        });
    }

    /**
     * Hide progressbar animation if it's showed
     */
    private void hideProgress(){
        // Acts only when the spinner is VISIBLE. INVISIBLE is left unchanged.
        if(progressBar.getVisibility()==View.VISIBLE){
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Show progressbar animation until data is loaded
     */
    private void showProgress() {
        // Acts only from GONE. An INVISIBLE spinner is not shown.
        if(progressBar.getVisibility()== View.GONE){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initial and event-driven profile load. The spinner is hidden on any HTTP response but not in
     * onFailure.
     */
    public void loadAbonentInfo() {

        Call<UserProfile> call = api.getAbonentInfo("get_abonent_all", prefs.getString("auth_token", ""), ApiUrls.deviceId, ApiUrls.userAgent, account, group);

        call.enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                hideProgress();

                if (response.isSuccessful()) {
                    // request successful (status code 200, 201)

                    abonentInfo = response.body();

                    // getAuth is checked for null before comparing with 0, because comparing the
                    // boxed value with 0 unboxes it and a null would throw.
                    if (abonentInfo.getAuth() != null && abonentInfo.getAuth() == 0) {

                        //Если API вернул код 0, выходим из аккаунта
                        logout();

                    } else {

                        // loadAccounts is asynchronous, so bindMenu runs at once with the new
                        // profile and credit info reaches the adapter later through setTrust.
                        loadAccounts();
                        bindMenu();
                    }

                } else {
                    //Если произошла какая ошибка при чтении данных по абоненту, уведомляем об этом юзера
                    EventBus.getDefault().post(new FlagPair(true, false));
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                // something went completely south (like no internet connection)
                //Если произошла какая ошибка при чтении данных по абоненту, уведомляем об этом юзера
                EventBus.getDefault().post(new FlagPair(true, false));
            }
        });
    }

    /**
     * Обновление данных по абоненту после свайпа вниз
     */
    public void refreshAbonentInfo() {

        // Same request as loadAbonentInfo, but it stops the swipe indicator instead of the spinner
        // and reports errors with a Toast rather than an EventBus event.
        Call<UserProfile> call = api.getAbonentInfo("get_abonent_all", prefs.getString("auth_token", ""), ApiUrls.deviceId, ApiUrls.userAgent, account, group);

        call.enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                swipeRefresh.setRefreshing(false);

                if (response.isSuccessful()) {
                    // request successful (status code 200, 201)

                    abonentInfo = null;
                    abonentInfo = response.body();

                    // Auth code 0 shows the error Toast and then logs out, as the initial load
                    // does.
                    if (abonentInfo.getAuth() != null && abonentInfo.getAuth() == 0) {

                        Toast t = Toast.makeText(getActivity(), "Произошла ошибка при обновлении данных", Toast.LENGTH_SHORT);
                        t.show();
                        logout();

                    } else {

                        loadAccounts();
                        bindMenu();
                    }
                } else {
                    Toast t = Toast.makeText(getActivity(), "Произошла ошибка при обновлении данных", Toast.LENGTH_SHORT);
                    t.show();
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                // something went completely south (like no internet connection)
                Log.d("", "");
                swipeRefresh.setRefreshing(false);
                Toast.makeText(getActivity(), "Произошла ошибка при обновлении данных", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so views can be changed here. Only
     * enabled true triggers a reload, and the spinner is not shown again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BoolHolder messageEvent) {
        if (messageEvent.enabled){
            recyclerView.setVisibility(View.GONE);
            loadAbonentInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on a new thread because deleteInstanceId is a blocking network call that must not run
     * on the main thread.
     */
    private void logout() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    // An IOException is only printed, and logout continues to clear preferences
                    // and open the login screen.
                    e.printStackTrace();
                }

                // Removes credentials and identifiers. available_accounts, client_short, full_name
                // and avatarURL are not removed.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("auth_token");
                editor.remove("account");
                editor.remove("grp");
                editor.remove("firebase_token");
                editor.remove("device_id");
                editor.remove("userPass");
                editor.remove("notFirstRun");
                editor.remove("userPhone");
                editor.apply();

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // clear back stack
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }).start();
    }
}
