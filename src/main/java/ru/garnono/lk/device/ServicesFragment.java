/*
 * Lists the account's MAC, PPPoE and VPS services, plus IPTV services billed as "bis", grouped
 * under labels. When none match, it shows an empty-state panel whose button opens a URL taken from
 * resources. onCreateView reads the profile from the activity intent and prepares the
 * RecyclerView. onResume rebuilds the groups through loadServices every time the fragment resumes,
 * and onPause clears the adapter. The groups are stored in a LinkedHashMap keyed by
 * getServiceLabel, so they keep the order in which their labels were first met while iterating the
 * services map.
 */
package ru.garnono.lk.device;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.DevicesAdapter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.App;

public class ServicesFragment extends Fragment {
    RecyclerView recyclerView;
    DevicesAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    Button goButton;
    App app;
    Boolean tariffMode;
    RelativeLayout emptyView;
    Map<String, ServiceDetails> services = new HashMap<>();
    UserProfile accountDetails;
    ArrayList<ServiceDetails> filteredServices = new ArrayList<>();
    Map<String, ArrayList<ServiceDetails>> groupedServices = new LinkedHashMap<>();
    final String macType = "inet MAC";
    final String pppoeType = "inet PPPoE";
    final String iptvType = "iptv";
    final String vpsType = "vps";
    final String iptvExtraType = "iptv_extra";

    // Group title: fixed label for PPPoE and VPS, otherwise the service address
    private String getServiceLabel(String svcKey, ServiceDetails service) {
        String retVal = "";
        // All PPPoE services share one group and all VPS services share another. MAC and IPTV
        // services fall to the default case, so a MAC and an IPTV service with the same address
        // text end up in one group.
        switch(svcKey) {
            case pppoeType:
                retVal = "PPPoE - логин";
                break;
            case vpsType:
                retVal = "Виртуальный частный сервер";
                break;
            default:
                retVal = service.getAddrAsText();
                break;
        }
        return retVal;
    }

    private void loadServices() {
        services = accountDetails.getServices();

        // Called on every start, so the groups are rebuilt from scratch
        groupedServices.clear();
        for (ServiceDetails service : services.values()) {

            // Services with a null web info are skipped. IPTV counts only when its billing is
            // "bis", and every other type, iptv_extra included, is left out.
            if (service.getWebInfo() != null && (
                    service.getWebInfo().equals(macType) ||
                            service.getWebInfo().equals(pppoeType) ||
                            service.getWebInfo().equals(vpsType) ||
                    (service.getWebInfo().equals(iptvType) && service.getBilling().equals("bis")))
                    ) {

                // filteredServices holds just the current service, so the inner loop runs exactly
                // once per matching service.
                filteredServices.clear();
                filteredServices.add(service);

                ArrayList<ServiceDetails> group = new ArrayList<>();

                for(ServiceDetails f_service : filteredServices) {
                    // The group is looked up by label and created on first use. For example, two
                    // MAC services at address A give a single group A holding both.
                    group = groupedServices.get(getServiceLabel(f_service.getWebInfo(), f_service));
                    if(group == null) {
                        String label = getServiceLabel(f_service.getWebInfo(), f_service);
                        group = new ArrayList<>();
                        groupedServices.put(label, group);
                    }
                    group.add(f_service);
                }
            }
        }
        // A new adapter is built on every resume, over the rebuilt map.
        adapter = new DevicesAdapter(getActivity(), groupedServices, accountDetails) {};
        // With no matching service, the list is hidden and the empty-state panel with the button
        // is shown instead.
        if(groupedServices.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);
            adapter.setData(groupedServices);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.device_fragment, container, false);
        accountDetails = (UserProfile) getActivity().getIntent().getSerializableExtra("accountDetails");
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        goButton = (Button) fragmentView.findViewById(R.id.goButton);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerview);
        emptyView = (RelativeLayout) fragmentView.findViewById(R.id.adv_view);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // getArguments must be non-null here; DeviceTabsFragment sets the arguments before adding
        // this page.
        tariffMode = getArguments().getBoolean("isTariffMode");

        goButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the URL string from resources with ACTION_VIEW, which lets the system pick
                // an app to handle it.
                intent.setData(Uri.parse(getActivity().getResources().getString(R.string.go_garnono)));
                getActivity().startActivity(intent);
            }
        });

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                                    DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        app = (App)getActivity().getApplicationContext();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Grouping runs here rather than in onCreateView, so the list is rebuilt each time the
        // page becomes visible again.
        loadServices();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before any resume has assigned an adapter.
        if (adapter != null) adapter.clear();
    }
}
