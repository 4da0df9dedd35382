package ru.garnono.lk.activity;

import android.support.v7.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.garnono.lk.adapter.TurboDayAdapter;
import ru.garnono.lk.dto.DoneErrorResult;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.model.ApiUrls;

/**
 * «Турбо День» on the internet connections: activeHoliday, the same order as the tariff's holiday
 * option; a connection with it on is frozen=true in the profile. Once every connection has it, the
 * list shows that instead of the connections.
 */
public class TurboDayActivity extends TurboActivity {

    TurboDayAdapter dayAdapter;

    @Override
    String name() {
        return "«Турбо День»";
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return dayAdapter = new TurboDayAdapter(this) {
            @Override
            public void onActivateClick(ServiceDetails connection, Integer position) {
                confirm(connection);
            }
        };
    }

    @Override
    void bindConnections() {
        boolean allActive = true;
        for (ServiceDetails connection : connections) allActive &= connection.getFrozen();
        dayAdapter.setConnections(connections, accountDetails, allActive);
    }

    @Override
    void activate(ServiceDetails connection) {
        api.activeHoliday("holiday_activate", token, ApiUrls.deviceId, ApiUrls.userAgent, accountDetails.getAccount(),
                accountDetails.getGroup(), connection.getSvcId(), connection.getTariff().getId()).enqueue(new Callback<DoneErrorResult>() {
            @Override
            public void onResponse(Call<DoneErrorResult> call, Response<DoneErrorResult> response) {
                activated(response.isSuccessful() ? response.body().getDone() : null);
            }

            @Override
            public void onFailure(Call<DoneErrorResult> call, Throwable t) {
                activated(null);
            }
        });
    }
}
