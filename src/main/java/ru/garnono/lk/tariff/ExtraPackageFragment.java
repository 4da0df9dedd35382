/*
 * Shows an IPTV extra package as a card. Tapping the card sends iptv_add_extra with the IPTV
 * service id and the package's tariff id. When done == 1, a confirmation toast appears and the
 * host activity finishes after posting the account reload.
 */
package ru.garnono.lk.tariff;

import android.support.v7.widget.RecyclerView;

import ru.garnono.lk.adapter.NewTariffAdapter;
import ru.garnono.lk.dto.DonePayload;
import ru.garnono.lk.dto.Tariff;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;

/**
 * An IPTV extra package; its card adds the package to the IPTV service svcId.
 */
public class ExtraPackageFragment extends TariffBaseFragment {

    public static ExtraPackageFragment newInstance(Tariff tariff, UserProfile accountDetails, String svcId) {
        // No ServiceDetails is stored. svcId names the IPTV service that the package is added to.
        return withArgs(new ExtraPackageFragment(), null, tariff, accountDetails, svcId);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        NewTariffAdapter adapter = new NewTariffAdapter(getActivity(), tariff) {
            @Override
            public void onChangeCardClick() {
                // api and token() are ready here because TariffBaseFragment sets them up in
                // onCreateView before it calls createAdapter.
                order(getActivity(), api.addExtraIptvTariff("iptv_add_extra", svcId, tariff.getId(),
                        token(), ApiUrls.deviceId, ApiUrls.userAgent, accountDetails.getAccount(), accountDetails.getGroup()),
                        DonePayload::getDone, "Пакет подключен", () -> finish(getActivity()));
            }
        };
        // The price row is left out (withPrice false), because the card's header shows the price.
        adapter.setData(describe(tariff, getActivity(), false), accountDetails);
        return adapter;
    }
}
