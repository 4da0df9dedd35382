package ru.garnono.lk.adapter;

import android.content.Context;

import ru.garnono.lk.dto.UserProfile;

/**
 * The tariff tree of TariffTreeBlade: group titles, each followed by its tariffs (TariffListAdapter's
 * list); a tap opens the tariff for the service svcId.
 */
public class TariffTreeAdapter extends TariffListAdapter {
    public TariffTreeAdapter(Context context, UserProfile account, String svcId) {
        super(context, account, svcId);
    }
}
