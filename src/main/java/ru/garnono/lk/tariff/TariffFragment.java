/*
 * Shows the account's internet tariff in a RecyclerView and lets the user turn on the holiday
 * option and switch the traffic filter. createAdapter builds an anonymous MyTariffAdapter subclass
 * whose click callbacks send requests through api and order. It fills the adapter with the
 * sections from describe plus one extra section. The holiday and kids fields are shared state:
 * they are seeded from the service on the first build and then kept here across rebuilds. A
 * successful holiday activation sets holiday and rebuilds the adapter, while a filter change only
 * updates kids.
 */
package ru.garnono.lk.tariff;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import ru.garnono.lk.adapter.MyTariffAdapter;
import ru.garnono.lk.dto.DoneErrorResult;
import ru.garnono.lk.dto.DoneFlag;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.TariffItem;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;

/**
 * My internet tariff: its change card opens the tariff tree; the holiday option and the parental
 * ("kids") filter are switched on here.
 */
public class TariffFragment extends TariffBaseFragment {
    /**
     * Null until the first createAdapter call; after that it holds the state the screen shows,
     * which is no longer re-read from service.
     */
    Boolean holiday;
    /**
     * Seeded together with holiday and then updated only by a successful filter request.
     */
    Boolean kids;

    public static TariffFragment newInstance(ServiceDetails service, UserProfile accountDetails) {
        return withArgs(new TariffFragment(), service, null, accountDetails, null);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        // Only holiday is tested, because both fields are assigned together. Later rebuilds skip
        // this branch, so a rebuild after activation keeps holiday true instead of reading the
        // service flag again.
        if (holiday == null) {
            holiday = service.getFrozen();
            kids = service.getTrafficFilter();
        }
        MyTariffAdapter adapter = new MyTariffAdapter(getActivity(), service, holiday, kids) {
            @Override
            public void onActivateClick() {
                // The request carries the account, group, service id and current tariff id. order
                // receives the getDone accessor, the message to show and a callback to run after
                // it.
                order(getActivity(), api.activeHoliday("holiday_activate", token(), ApiUrls.deviceId, ApiUrls.userAgent,
                        accountDetails.getAccount(), accountDetails.getGroup(), service.getSvcId(), service.getTariff().getId()),
                        DoneErrorResult::getDone, "Каникулы активированы", () -> {
                            // The flag must be set before the rebuild, because the new adapter is
                            // constructed with the current holiday value.
                            holiday = true;
                            // Rebuilds the adapter instead of updating the old one. It passes
                            // through createAdapter again, this time without re-seeding.
                            recyclerView.setAdapter(createAdapter());
                        });
            }

            @Override
            public void onSwitchChanged(final Boolean isChecked) {
                // The action name follows the new switch state, and so does the message. Only the
                // kids field changes afterwards; the adapter is not rebuilt here.
                order(getActivity(), api.activeTrafficFilter(isChecked ? "traffic_filter_on" : "traffic_filter_off", token(),
                        ApiUrls.deviceId, ApiUrls.userAgent, accountDetails.getAccount(), accountDetails.getGroup(), service.getSvcId()),
                        DoneFlag::getDone, isChecked ? "Детский фильтр включен" : "Детский фильтр выключен", () -> kids = isChecked);
            }
        };
        // The extra section is added after describe, so it appears in the map alongside the
        // tariff's own sections. A section already present under the same title would be replaced
        // by put.
        Map<String, ArrayList<TariffItem>> sections = describe(service.getTariff(), getActivity(), false);
        // The third argument of each item, "holiday" or "kids", is the key that ties the row to
        // the holiday and kids state passed to the adapter.
        sections.put("Дополнительные опции", new ArrayList<>(Arrays.asList(
                new TariffItem("Каникулы", null, "holiday"), new TariffItem("Детский фильтр", null, "kids"))));
        adapter.setData(sections, accountDetails, service.getTariff().getTariffName());
        return adapter;
    }
}
