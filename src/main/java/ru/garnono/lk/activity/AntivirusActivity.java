/*
 * Hosts the antivirus screens in one container and moves between them on NavigationEvent messages
 * from the default EventBus. onCreate reads the serialized UserProfile from the "accountDetails"
 * extra, subscribes, and shows AntivirusFragment as the root screen. Later events build a license,
 * order or order-result fragment and hand it to showFragment. The profile is read once and passed
 * into each fragment that needs it, and the subscription lasts from onCreate to onDestroy.
 */
package ru.garnono.lk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.NavigationEvent;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.license.AntivirusFragment;
import ru.garnono.lk.license.LicenseFragment;
import ru.garnono.lk.license.OrderFragment;
import ru.garnono.lk.license.OrderResultFragment;
import ru.garnono.lk.model.App;

public class AntivirusActivity extends AppCompatActivity {

    UserProfile accountDetails;
    RelativeLayout container;
    private FragmentTransaction transaction;

    /**
     * addToBackStack only picks the branch below. License and order screens pass true; orderResult
     * passes false so the stack is cleared before the result shows.
     */
    public void showFragment(Fragment fragment, Boolean addToBackStack) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, fragment);
        if (addToBackStack) {
            transaction.addToBackStack("avStack");
        } else {
            // clear the whole back stack
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus);
        EventBus.getDefault().register(this);
        accountDetails = (UserProfile) getIntent().getSerializableExtra("accountDetails");
        container = (RelativeLayout) findViewById(R.id.container_frag);
        App.getTracker().setScreenName("Антивирус");
        AntivirusFragment fragment = AntivirusFragment.newInstance(accountDetails);
        // The root fragment is committed without addToBackStack, so back from it finishes the
        // activity instead of leaving an empty container.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, fragment);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavigationEvent event) {
        // The switch matches the event's type string; a type with no case leaves the current
        // screen unchanged.
        switch (event.type) {
            case "license":
                showFragment(LicenseFragment.newInstance(accountDetails), true);
                break;
            case "classicDetails":
                showFragment(OrderFragment.newInstance(accountDetails, event.serviceId, event.price, event.name), true);
                break;
            // Classic and premium take the same path; only the serviceId, price and name carried
            // in the event tell the two orders apart.
            case "premiumDetails":
                showFragment(OrderFragment.newInstance(accountDetails, event.serviceId, event.price, event.name), true);
                break;
            case "orderResult":
                // Because the stack is emptied here, pressing back on the result screen leaves the
                // activity rather than reopening the order form.
                showFragment(OrderResultFragment.newInstance(event.result), false);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key, popping one antivirus screen
            // before it closes the activity.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
