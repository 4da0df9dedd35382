/*
 * Shows the account's antivirus services as licenses in a RecyclerView, or a message when there
 * are none. onCreate takes the profile from the host activity's intent. onCreateView then sets up
 * the toolbar, keeps only services whose web info is "antivirus", and hands them to LicenseAdapter
 * together with the profile.
 */
package ru.garnono.lk.license;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class LicenseFragment extends Fragment {
    RecyclerView recyclerView;
    LicenseAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    TextView emptyText;
    App app;
    Toolbar toolbar;
    Map<String, ServiceDetails> services = new HashMap<>();
    UserProfile accountDetails;
    ArrayList<ServiceDetails> licenses = new ArrayList<>();

    public static LicenseFragment newInstance(UserProfile accountDetails) {
        LicenseFragment fragmentFirst = new LicenseFragment();
        Bundle args = new Bundle();
        // The key matches the intent extra that onCreate reads back, "accountDetails".
        args.putSerializable("accountDetails", accountDetails);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    /**
     * Installs the toolbar as the action bar with a custom up arrow. The casts require the host
     * activity to be an AppCompatActivity.
     */
    private void setupToolbar() {
        toolbar.setTitle("Лицензии");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.recycler_blade, container, false);
        toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        emptyText = (TextView) fragmentView.findViewById(R.id.errorText);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        setupToolbar();

        adapter = new LicenseAdapter(getActivity());

        // Dereferences accountDetails, so onCreate must have found arguments and the activity
        // intent must carry the profile.
        services = accountDetails.getServices();

        // The view may be recreated, so the list is rebuilt from scratch
        licenses.clear();
        for(ServiceDetails service : services.values()) {

            // Services with a null web info are skipped, and matches keep the iteration order of
            // the map that getServices returns.
            if (service.getWebInfo() != null && service.getWebInfo().equals("antivirus"))
                licenses.add(service);
        }

        if(licenses.size() > 0){
            // The licenses and the profile are handed over before the adapter is attached, so the
            // first layout already has its data.
            adapter.setLicenses(licenses, accountDetails);
            recyclerView.setAdapter(adapter);
        } else {
            // With no licenses, the list is hidden and only the message text is shown.
            emptyText.setText("В данный момент у Вас нет активных лицензий");
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // onCreateView dereferences accountDetails, so it must be set before that. It is only read
        // when getArguments() is non-null.
        if (getArguments() != null) {
            accountDetails = (UserProfile)getActivity().getIntent().getSerializableExtra("accountDetails");
        }

        // The cast requires the application class to be App.
        app = (App)getActivity().getApplicationContext();
    }
}
