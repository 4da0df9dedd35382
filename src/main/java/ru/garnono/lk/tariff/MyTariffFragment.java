/*
 * Shows a new internet tariff as a change card. The card sends tariff_change with the tariff's
 * start date, its id and the service id. When done == 1, the acceptance toast appears and the host
 * activity finishes after posting the account reload.
 */
package ru.garnono.lk.tariff;

import android.support.v7.widget.RecyclerView;

import ru.garnono.lk.adapter.TariffChangeAdapter;
import ru.garnono.lk.dto.DonePayload;
import ru.garnono.lk.dto.Tariff;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;

/**
 * A new internet tariff, from the tariff tree; its change card orders the change from the tariff's
 * date.
 */
public class MyTariffFragment extends TariffBaseFragment {

    public static MyTariffFragment newInstance(Tariff tariff, UserProfile accountDetails, String svcId) {
        // service stays null, since this screen needs only the tariff, the account and the service
        // id.
        return withArgs(new MyTariffFragment(), null, tariff, accountDetails, svcId);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        TariffChangeAdapter adapter = new TariffChangeAdapter(getActivity(), tariff) {
            @Override
            public void onChangeCardClick() {
                orderChange();
            }
        };
        // Includes the price row (withPrice true), since this adapter's header has no price.
        adapter.setData(describe(tariff, getActivity(), true), accountDetails);
        return adapter;
    }

    /**
     * Kept separate so TariffChangeFragment reuses the same change request with a different
     * adapter. tariff.getDateFrom() sets the date the change takes effect.
     */
    void orderChange() {
        order(getActivity(), api.changeTariff("tariff_change", tariff.getDateFrom(), tariff.getId(), svcId,
                token(), ApiUrls.deviceId, ApiUrls.userAgent, accountDetails.getAccount(), accountDetails.getGroup()),
                DonePayload::getDone, "Заявка на смену тарифа принята", () -> finish(getActivity()));
    }
}
