/*
 * Builds the settings tab: two titled sections of items handed to SettingsAdapter, a profile
 * header, and logout. While the view exists it listens on EventBus for AuthParams, to refresh the
 * header's username. Logout first sends a logout request with the stored token, account and group.
 * Whatever the result, it then deletes the Firebase instance id, clears the stored session keys
 * and restarts LoginActivity in a new task.
 */
package ru.garnono.lk.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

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
import ru.garnono.lk.adapter.SettingsAdapter;
import ru.garnono.lk.dto.SettingsItem;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.AuthParams;
import ru.garnono.lk.model.RestAPI;

/**
 * Settings tab: the profile header, the settings screens and logout.
 */
public class SettingsFragment extends Fragment {
    RecyclerView recyclerView;
    SettingsAdapter adapter;
    SharedPreferences prefs;
    /**
     * Insertion order decides the section order on screen. Because this is a field kept across
     * view recreation, the puts in onCreateView replace entries under the same keys instead of
     * adding duplicates.
     */
    LinkedHashMap<String, ArrayList<SettingsItem>> sections = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<SettingsItem> accountItems = new ArrayList<>();
        // Item ids run from 0 to 4 across both sections, so each id identifies one item.
        accountItems.add(new SettingsItem(0, "Profile", "Имя пользователя", "ic_profile"));
        accountItems.add(new SettingsItem(1, "Password", "Пароль от личного кабинета", "ic_lock"));
        accountItems.add(new SettingsItem(2, "Sessions", "История активности", "ic_sessions"));
        ArrayList<SettingsItem> appItems = new ArrayList<>();
        appItems.add(new SettingsItem(3, "LocalCode", "Сменить код доступа", "ic_code"));
        appItems.add(new SettingsItem(4, "Push", "Уведомления", "ic_push_icon"));
        sections.put("Учётная запись", accountItems);
        sections.put("Приложение", appItems);

        // Logout is triggered from the adapter through onLogout, which calls logout() here.
        adapter = new SettingsAdapter(getActivity(), sections, getActivity()) {
            @Override
            public void onLogout() {
                logout();
            }
        };
        adapter.setSections(sections);
        recyclerView.setAdapter(adapter);
        // Registered here and unregistered in onDestroyView, so each view registers once. EventBus
        // rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A new username from ProfileActivity shows in the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthParams params) {
        // A null username is ignored, so the header keeps its previous value.
        if (params.username != null) adapter.setClientShort(params.username);
    }

    /**
     * Ends the session on the server, then signs out locally whatever the reply.
     */
    private void logout() {
        // The logout request uses the same base URL and HTTP client as the app's other requests.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUrls.apiBaseUrl).client(App.createHttpClient())
                .addConverterFactory(GsonConverterFactory.create()).build();
        // Token, account and group are read from the default preferences with empty-string
        // defaults.
        retrofit.create(RestAPI.class).logout("logout", prefs.getString("auth_token", ""), ApiUrls.deviceId,
                ApiUrls.userAgent, prefs.getString("account", ""), prefs.getString("grp", "")).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                localLogout();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                localLogout();
            }
        });
    }

    /**
     * Removing the Firebase instance id is a blocking call, so it runs on its own thread. An
     * IOException there is only printed, and the local sign-out goes ahead without waiting for it.
     */
    private void localLogout() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // These keys hold the session, the push token and the stored credentials. apply() writes
        // them asynchronously, so the login screen starts without waiting for the write.
        prefs.edit().remove("auth_token").remove("account").remove("grp").remove("firebase_token")
                .remove("device_id").remove("userPass").remove("notFirstRun").remove("userPhone").apply();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the current activities, so Back from the login
        // screen does not return to the signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
