/*
 * Lists the customer's IPTV services billed through "bis" in a RecyclerView, or shows adv_view
 * when none match. It reuses the device_fragment layout with a TV heading, icon and link.
 * onCreateView reads the UserProfile from the host activity's intent and prepares the list. Each
 * onResume calls loadServices, which groups matching services by address text into the
 * insertion-ordered groups map and passes it to a new DevicesAdapter. onPause clears that adapter,
 * and the groups, currentList and services fields persist for the life of the fragment instance.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.DevicesAdapter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.App;

public class IptvFragment extends Fragment {
    App app;
    UserProfile accountDetails;
    DevicesAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    Button goButton;
    TextView tvLabel;
    ImageView iconView;
    RelativeLayout advView;
    final String iptvServiceType = "iptv";
    final String iptvExtraServiceType = "iptv_extra";

    Map<String, ServiceDetails> services = new HashMap<>();
    ArrayList<ServiceDetails> currentList = new ArrayList<>();
    Map<String, ArrayList<ServiceDetails>> groups = new LinkedHashMap<>();

    // Inflates the shared device layout and adapts it for TV services
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.device_fragment, container, false);

        // Requires a UserProfile under "accountDetails" in the host activity's intent; without it
        // loadServices throws on its first line.
        accountDetails = (UserProfile) getActivity().getIntent().getSerializableExtra("accountDetails");
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        goButton = (Button) rootView.findViewById(R.id.goButton);
        iconView = (ImageView) rootView.findViewById(R.id.mIcon);
        advView = (RelativeLayout) rootView.findViewById(R.id.adv_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The shared layout's tInet heading and mIcon image are overwritten here, turning the
        // internet layout into the TV one.
        tvLabel = (TextView) rootView.findViewById(R.id.tInet);
        tvLabel.setText("Телевидение");
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_iptv));
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the address held in the tv_garnono string resource with ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.tv_garnono)));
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
        loadServices();
    }

    // Groups the "bis" IPTV services by display name and shows them
    private void loadServices() {
        services = accountDetails.getServices();
        for (ServiceDetails serviceDetails : services.values()) {
            if (serviceDetails.getWebInfo()!=null) {
                // Both tests must pass: web-info exactly "iptv" and billing "bis". Billing is only
                // read once the type matches, but it must then be non-null or equals throws.
                if ((serviceDetails.getWebInfo().equals(iptvServiceType)) && serviceDetails.getBilling().equals("bis")) {
                    // Clearing first keeps only the current service in currentList, so the inner
                    // loop runs once per match.
                    currentList.clear();
                    currentList.add(serviceDetails);
                } else {
                    continue;
                }
                ArrayList<ServiceDetails> services = new ArrayList<>();

                for (ServiceDetails serviceDetail : currentList) {
                    // An "iptv" service has no case in getServiceName and is keyed by its address
                    // text. For example, two services at the same address share one heading and
                    // list, while different addresses get their own.
                    services = groups.get(getServiceName(serviceDetail.getWebInfo(), serviceDetail));
                    if (services == null) {
                        services = new ArrayList<>();
                        groups.put(getServiceName(serviceDetail.getWebInfo(), serviceDetail), services);
                    }
                    services.add(serviceDetail);
                }
            }
        }

        adapter = new DevicesAdapter(getActivity(), groups, accountDetails);
        // Only a non-empty map is attached; with no match the list is hidden and adv_view takes
        // its place.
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
        switch (webInfo) {

            case iptvExtraServiceType:
                return "Доп. пакет IPTV";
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
