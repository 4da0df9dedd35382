package ru.garnono.lk.activity;

import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.a.t;
import android.support.v7.app.c_2;
import android.support.v7.app.e;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.google.android.gms.b.f;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.device.DeviceDetailsFragment;
import ru.garnono.lk.device.DeviceTabsFragment;
import ru.garnono.lk.device.IptvDetailsFragment;
import ru.garnono.lk.tariff.EditExtrasIptvSheet;
import ru.garnono.lk.tariff.ExtraPackageFragment;
import ru.garnono.lk.tariff.ExtraTariffsBlade;
import ru.garnono.lk.tariff.MyTariffFragment;
import ru.garnono.lk.tariff.TariffChangeBlade;
import ru.garnono.lk.tariff.TariffChangeFragment;
import ru.garnono.lk.tariff.TariffDetailsFragment;
import ru.garnono.lk.tariff.TariffFragment;
import ru.garnono.lk.tariff.TariffTreeBlade;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.IntHolder;
import ru.garnono.lk.request.ApiRequest;

public class DeviceActivity extends c_2 {

    Boolean tariffUpdated = false;
    Integer tariffId;
    Boolean openTariff;
    DeviceTabsFragment servicesFragment;
    UserProfile accountDetails;
    Map<String, ArrayList<ServiceDetails>> sections = new LinkedHashMap<>();
    RelativeLayout container;
    private t transaction;

    /**
     * Every screen opened here goes under "deviceStack" with no clearing branch, unlike the other
     * activities.
     */
    public void showFragment(i fragment) {
        transaction = f().a();
        transaction.b(R.id.container_frag, fragment);
        transaction.a("deviceStack");
        transaction.c();
    }

    /**
     * Only delegates to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        e.a(true);
        EventBus.getDefault().register(this);
        accountDetails = (UserProfile) getIntent().getSerializableExtra("accountDetails");

        App.getTracker().a("Мой Тариф");
        App.getTracker().a(new f.a_2("Open", "Мой тариф").a());

        // A missing extra reads as null and counts as false. openTariff then sends service events
        // to device detail screens instead of tariff screens.
        Boolean isOpen = (Boolean) getIntent().getSerializableExtra("isOpenTariff");
        if (isOpen != null && isOpen) {
            openTariff = true;
        } else {
            openTariff = false;
        }
        container = (RelativeLayout) findViewById(R.id.container_frag);

        servicesFragment = new DeviceTabsFragment();
        transaction = f().a();
        transaction.b(R.id.container_frag, servicesFragment);
        transaction.c();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatch is by exact, case-sensitive text. type must not be null, because equals is called
     * on it. The tests are separate ifs, but the strings differ, so at most one branch runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ApiRequest req) {
        String type = req.text;
        // Two internet types and vps share one branch. Only the device details screen receives
        // req.count.
        if (type.equals("inet MAC") || type.equals("inet PPPoE") || type.equals("vps")) {
            if (openTariff) {
                showFragment(TariffFragment.newInstance(req.item, accountDetails));
            } else {
                showFragment(DeviceDetailsFragment.newInstance(req.item, accountDetails, req.count));
            }
        }
        if (type.equals("iptv")) {
            if (openTariff) {
                showFragment(TariffDetailsFragment.newInstance(req.item, accountDetails));
            } else {
                showFragment(IptvDetailsFragment.newInstance(req.item, accountDetails));
            }
        }

        if (type.equals("tariffList")) {
            showFragment(TariffTreeBlade.newInstance(req.item, accountDetails));
        }
        if (type.equals("newTariffDetails")) {
            showFragment(MyTariffFragment.newInstance(req.category, accountDetails, req.label));
        }
        if (type.equals("newIPTVDetails")) {
            showFragment(TariffChangeFragment.newInstance(req.category, accountDetails, req.label));
        }
        if (type.equals("newIPTVExtraDetails")) {
            showFragment(ExtraPackageFragment.newInstance(req.category, accountDetails, req.label));
        }
        if (type.equals("IPTVList")) {
            showFragment(TariffChangeBlade.newInstance(req.item, accountDetails));
        }
        if (type.equals("IPTVListExtra")) {
            showFragment(ExtraTariffsBlade.newInstance(req.item, accountDetails));
        }

        // The sheet is not opened through showFragment, so it is never placed under "deviceStack".
        if (type.equals("editExtras")) {
            EditExtrasIptvSheet sheet = EditExtrasIptvSheet.newInstance();
            // Cleared first so the sheet holds only this event's items.
            sheet.clearServices();
            sheet.setServices(req.items, accountDetails);
            sheet.a(f(), "Доп пакеты");
        }
    }

    /**
     * Each event overwrites the previous id and sets the flag. Nothing shown here resets the flag
     * to false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntHolder holder) {
        tariffId = holder.value;
        tariffUpdated = true;
    }

    /**
     * Unlike the other activities, home falls through to the superclass after calling
     * onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
