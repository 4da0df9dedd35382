/*
 * Shows the IPTV service passed in, together with a "Дополнительные пакеты" (extra packages)
 * section. That section lists the name and price of each account service whose webInfo is
 * "iptv_extra". Both the section and the extras list go to TariffAdapter, which drives the cards
 * for changing the tariff, adding packages and switching packages off.
 */
package ru.garnono.lk.tariff;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.TariffAdapter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.TariffItem;
import ru.garnono.lk.dto.UserProfile;

/**
 * My IPTV tariff with the account's extra packages; its cards open the IPTV tariffs, the extra
 * packages and the sheet that switches packages off.
 */
public class TariffDetailsFragment extends TariffBaseFragment {

    public static TariffDetailsFragment newInstance(ServiceDetails service, UserProfile accountDetails) {
        // Only the service and the account are stored; tariff and svcId stay null.
        return withArgs(new TariffDetailsFragment(), service, null, accountDetails, null);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        ArrayList<ServiceDetails> extras = new ArrayList<>();
        ArrayList<TariffItem> rows = new ArrayList<>();
        // Each "iptv_extra" service becomes one priced row and one entry in extras, so rows and
        // extras keep the same order.
        for (ServiceDetails extra : accountDetails.getServices().values()) {
            if ("iptv_extra".equals(extra.getWebInfo())) {
                extras.add(extra);
                rows.add(new TariffItem(extra.getTariff().getTariffName(), extra.getTariff().getPrice() + " " + getString(R.string.rub), null));
            }
        }
        Map<String, ArrayList<TariffItem>> sections = new LinkedHashMap<>();
        // The section is added only when at least one extra exists; otherwise the adapter gets an
        // empty map.
        if (!rows.isEmpty()) sections.put("Дополнительные пакеты", rows);
        TariffAdapter adapter = new TariffAdapter(getActivity(), service, extras);
        adapter.updateData(sections, accountDetails);
        return adapter;
    }
}
