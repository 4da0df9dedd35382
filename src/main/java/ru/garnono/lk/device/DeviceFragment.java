/*
 * Lists the customer's internet and VPS services in a RecyclerView, grouped by display name, or
 * shows adv_view with a link button when none match. onCreate caches the App object, and
 * onCreateView reads the UserProfile from the host activity's intent and wires the list and
 * button. Each onResume calls loadServices, which filters the profile's services by web-info type,
 * fills the groups map and hands it to a new DevicesAdapter. onPause clears that adapter, and the
 * groups, currentList and services fields persist for the life of the fragment instance.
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

public class DeviceFragment extends Fragment {

    App app;
    UserProfile accountDetails;
    DevicesAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    Button goButton;
    RelativeLayout advView;
    /**
     * These type strings are compile-time constants, which is what lets getServiceName use them as
     * switch case labels.
     */
    final String macServiceType = "inet MAC";
    final String pppoeServiceType = "inet PPPoE";
    final String iptvServiceType = "iptv";
    final String vpsServiceType = "vps";

    Map<String, ServiceDetails> services = new HashMap<>();
    ArrayList<ServiceDetails> currentList = new ArrayList<>();
    /**
     * Insertion-ordered, so headings follow the order in which loadServices first meets each group
     * key; each value holds every service sharing that key.
     */
    Map<String, ArrayList<ServiceDetails>> groups = new LinkedHashMap<>();

    // Inflates the layout and sets up the service list
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.device_fragment, container, false);
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The host activity's intent must carry a UserProfile under "accountDetails"; without it
        // this stays null and loadServices throws on its first line.
        accountDetails = (UserProfile) getActivity().getIntent().getSerializableExtra("accountDetails");

        goButton = (Button) rootView.findViewById(R.id.goButton);
        advView = (RelativeLayout) rootView.findViewById(R.id.adv_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the address held in the go_garnono string resource with ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.go_garnono)));
                getActivity().startActivity(browserIntent);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        app = (App) getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The groups are built from accountDetails each time loadServices is called.
        loadServices();
    }

    // Groups internet and VPS services by display name and shows them
    private void loadServices() {
        services = accountDetails.getServices();
        for (ServiceDetails serviceDetails : services.values()) {
            if (serviceDetails.getWebInfo() != null) {
                if (serviceDetails.getWebInfo().equals(macServiceType) ||
                        serviceDetails.getWebInfo().equals(pppoeServiceType) ||
                        serviceDetails.getWebInfo().equals(vpsServiceType)) {
                    // Cleared before each add, so currentList only ever holds the current service
                    // and the inner loop runs once per matching service.
                    currentList.clear();
                    currentList.add(serviceDetails);
                } else {
                    continue;
                }
                ArrayList<ServiceDetails> services = new ArrayList<>();

                for (ServiceDetails serviceDetail : currentList) {
                    serviceDetail.getAddrAsText();
                    // Example: two PPPoE services both map to the same fixed label and share one
                    // list, while two MAC services at different addresses get separate keys and
                    // lists.
                    services = groups.get(getServiceName(serviceDetail.getWebInfo(), serviceDetail));
                    if (services == null) {
                        services = new ArrayList<>();
                        groups.put(getServiceName(serviceDetail.getWebInfo(), serviceDetail), services);
                    }
                    services.add(serviceDetail);
                }
            }
        }

        // The adapter is built even with no groups but is only attached when the map is non-empty;
        // otherwise the list is hidden and adv_view is shown instead.
        adapter = new DevicesAdapter(getActivity(), groups, accountDetails);
        if (groups.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            advView.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);
            adapter.setData(groups);
        } else {
            recyclerView.setVisibility(View.GONE);
            advView.setVisibility(View.VISIBLE);
        }

    }

    private String getServiceName(String webInfo, ServiceDetails details) {
        // webInfo is never null here because loadServices skips null values. "inet MAC" has no
        // case, so MAC services fall to the default and are keyed by their address text.
        switch (webInfo) {
            case pppoeServiceType:
                return "PPPoE - логин";

            case vpsServiceType:
                return "Виртуальный частный сервер";
            default:
                return details.getAddrAsText();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.clear();
        }
    }
}
