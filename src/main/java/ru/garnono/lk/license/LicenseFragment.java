package ru.garnono.lk.license;

import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.LicenseAdapter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.App;

/**
 * Lists the account's services whose web info is "antivirus". When there are none, it shows a
 * message instead.
 */
public class LicenseFragment extends i {
    RecyclerView recyclerView;
    LicenseAdapter adapter;
    RecyclerView.h layoutManager;
    TextView emptyText;
    App app;
    Toolbar toolbar;
    Map<String, ServiceDetails> services = new HashMap<>();
    UserProfile accountDetails;
    ArrayList<ServiceDetails> licenses = new ArrayList<>();

    public static LicenseFragment newInstance(UserProfile accountDetails) {
        LicenseFragment fragmentFirst = new LicenseFragment();
        Bundle args = new Bundle();
        // The key matches the intent extra that b reads back, "accountDetails".
        args.putSerializable("accountDetails", accountDetails);
        fragmentFirst.g(args);
        return fragmentFirst;
    }

    private void setupToolbar() {
        toolbar.setTitle("Лицензии");
        toolbar.setTitleTextColor(m().getColor(R.color.colorAccent));
        ((android.support.v7.app.c_2) l()).a(toolbar);
        ((android.support.v7.app.c_2) l()).g().b(true);
        ((android.support.v7.app.c_2) l()).g().a(R.drawable.ic_arrow_svg);
        ((android.support.v7.app.c_2) l()).g().a(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.recycler_blade, container, false);
        toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        emptyText = (TextView) fragmentView.findViewById(R.id.errorText);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(l().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        setupToolbar();

        adapter = new LicenseAdapter(l());

        services = accountDetails.getServices();

        // The view may be recreated, so the list is rebuilt from scratch
        licenses.clear();
        for(ServiceDetails service : services.values()) {

            // The null check comes first, so services without web info are skipped rather than
            // compared.
            if (service.getWebInfo() != null && service.getWebInfo().equals("antivirus"))
                licenses.add(service);
        }

        // With no match the adapter is never attached, and the list is hidden in favour of the
        // message.
        if(licenses.size() > 0){
            adapter.setLicenses(licenses, accountDetails);
            recyclerView.setAdapter(adapter);
        } else {
            emptyText.setText("В данный момент у Вас нет активных лицензий");
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        return fragmentView;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        d(true);

        // a dereferences accountDetails, so it must be set before that. It is only read when i()
        // is non-null.
        if (i() != null) {
            accountDetails = (UserProfile)l().getIntent().getSerializableExtra("accountDetails");
        }

        app = (App)l().getApplicationContext();
    }
}
