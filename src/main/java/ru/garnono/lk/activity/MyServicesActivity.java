/*
 * Shows the user's services: first a list fragment, then a details fragment for each service
 * announced on the bus. Each details fragment is pushed on the back stack, so back returns to the
 * list. The account details from the starting intent are handed to each details fragment.
 */
package ru.garnono.lk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.ServiceWrapper;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.fragment.ServiceDetailsFragment;
import ru.garnono.lk.fragment.ServiceListFragment;

public class MyServicesActivity extends AppCompatActivity {

    private FragmentTransaction transaction;
    UserProfile accountDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);
        EventBus.getDefault().register(this);
        // Read once from the launching intent; if the extra is absent this is null and is passed
        // on as null.
        accountDetails = (UserProfile) getIntent().getSerializableExtra("accountDetails");
        ServiceListFragment serviceList = new ServiceListFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, serviceList);
        transaction.commit();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServiceWrapper wrapper) {
        // Events without a service are ignored.
        if (wrapper.service != null) {
            showFragment(ServiceDetailsFragment.newInstance(wrapper.service, accountDetails));
        }
    }

    public void showFragment(Fragment fragment) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, fragment);
        // The back-stack entry lets back pop the details and show the list again.
        transaction.addToBackStack("myServices");
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


}
