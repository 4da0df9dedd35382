package ru.garnono.lk.tariff;

import android.support.v7.widget.RecyclerView;

import ru.garnono.lk.adapter.IptvTariffChangeAdapter;
import ru.garnono.lk.dto.Tariff;
import ru.garnono.lk.dto.UserProfile;

/**
 * A new IPTV tariff, from the IPTV tariff list; its change card orders the change as for internet.
 */
public class TariffChangeFragment extends MyTariffFragment {

    public static TariffChangeFragment newInstance(Tariff tariff, UserProfile accountDetails, String svcId) {
        return withArgs(new TariffChangeFragment(), null, tariff, accountDetails, svcId);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        IptvTariffChangeAdapter adapter = new IptvTariffChangeAdapter(getActivity(), tariff) {
            @Override
            public void onChangeCardClick() {
                orderChange();
            }
        };
        adapter.setData(describe(tariff, getActivity(), false), accountDetails);
        return adapter;
    }
}
