/*
 * Hosts the device and tariff screens of the account. DeviceTabsFragment is the root, and
 * ApiRequest events from the default EventBus, keyed by their text field, choose the next
 * fragment. That fragment is pushed through showFragment, or, for the "editExtras" key, shown as a
 * sheet. The "isOpenTariff" extra, fixed in onCreate, decides whether internet and iptv items open
 * tariff screens or device detail screens. IntHolder events only record a tariff id. The
 * subscription lasts from onCreate to onDestroy.
 */
package ru.garnono.lk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;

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

public class DeviceActivity extends AppCompatActivity {

    /**
     * Stays false until the first IntHolder event, which also stores that event's value in
     * tariffId.
     */
    Boolean tariffUpdated = false;
    Integer tariffId;
    Boolean openTariff;
    DeviceTabsFragment servicesFragment;
    UserProfile accountDetails;
    Map<String, ArrayList<ServiceDetails>> sections = new LinkedHashMap<>();
    RelativeLayout container;
    private FragmentTransaction transaction;

    /**
     * Every screen opened here is pushed onto "deviceStack", so back walks step by step to
     * DeviceTabsFragment, whose commit is not stacked, and then closes the activity.
     */
    public void showFragment(Fragment fragment) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, fragment);
        transaction.addToBackStack("deviceStack");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // Process-wide AppCompat switch that allows vector drawables to be used from resources; it
        // is set before any fragment inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        EventBus.getDefault().register(this);
        accountDetails = (UserProfile) getIntent().getSerializableExtra("accountDetails");

        App.getTracker().setScreenName("Мой Тариф");
        App.getTracker().send(new HitBuilders.EventBuilder("Open", "Мой тариф").build());

        // Read as a Serializable Boolean, so an absent extra gives null. Both null and false leave
        // openTariff false. Example: launched without the extra, an "iptv" item opens
        // IptvDetailsFragment.
        Boolean isOpen = (Boolean) getIntent().getSerializableExtra("isOpenTariff");
        if (isOpen != null && isOpen) {
            openTariff = true;
        } else {
            openTariff = false;
        }
        container = (RelativeLayout) findViewById(R.id.container_frag);

        servicesFragment = new DeviceTabsFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, servicesFragment);
        transaction.commit();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ApiRequest req) {
        // Each test below compares against a different literal, so at most one screen opens per
        // event, and an unknown key opens none.
        String type = req.text;
        // Two internet types and vps share one branch. Only the device details screen receives
        // req.index.
        if (type.equals("inet MAC") || type.equals("inet PPPoE") || type.equals("vps")) {
            if (openTariff) {
                showFragment(TariffFragment.newInstance(req.item, accountDetails));
            } else {
                showFragment(DeviceDetailsFragment.newInstance(req.item, accountDetails, req.index));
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
        // The three "new..." keys pass a tariff and svcId instead of an item.
        if (type.equals("newTariffDetails")) {
            showFragment(MyTariffFragment.newInstance(req.tariff, accountDetails, req.svcId));
        }
        if (type.equals("newIPTVDetails")) {
            showFragment(TariffChangeFragment.newInstance(req.tariff, accountDetails, req.svcId));
        }
        if (type.equals("newIPTVExtraDetails")) {
            showFragment(ExtraPackageFragment.newInstance(req.tariff, accountDetails, req.svcId));
        }
        if (type.equals("IPTVList")) {
            showFragment(TariffChangeBlade.newInstance(req.item, accountDetails));
        }
        if (type.equals("IPTVListExtra")) {
            showFragment(ExtraTariffsBlade.newInstance(req.item, accountDetails));
        }

        // The sheet is shown by tag through the fragment manager, not through showFragment, so it
        // sits over the current screen and is not added to deviceStack.
        if (type.equals("editExtras")) {
            EditExtrasIptvSheet sheet = EditExtrasIptvSheet.newInstance();
            sheet.clearServices();
            sheet.setServices(req.items, accountDetails);
            sheet.show(getSupportFragmentManager(), "Доп пакеты");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntHolder holder) {
        // Only stores the value; no screen changes here.
        tariffId = holder.value;
        tariffUpdated = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // After handling back, the item still goes to super for the returned result.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
