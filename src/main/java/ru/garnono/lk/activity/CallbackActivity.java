/*
 * Runs the callback-request flow. CallbackOrderFragment shows on start, and a ResultHolder
 * arriving on the default EventBus swaps the screen. Code 0 shows a fresh order form and code 1
 * shows a result screen carrying the holder's result; the subscription lasts from onCreate to
 * onDestroy.
 */
package ru.garnono.lk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.ResultHolder;
import ru.garnono.lk.fragment.CallbackOrderFragment;
import ru.garnono.lk.fragment.CallbackResultFragment;

public class CallbackActivity extends AppCompatActivity {

    private FragmentTransaction transaction;

    /**
     * With addToBackStack false it empties the "callback" stack before the replacement, so back
     * then finishes the activity; true pushes the screen so back restores the previous one.
     */
    public void showFragment(Fragment fragment, Boolean addToBackStack) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, fragment);
        if (addToBackStack) {
            transaction.addToBackStack("callback");
        } else {
            // clear the whole back stack
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);
        EventBus.getDefault().register(this);
        CallbackOrderFragment fragment = new CallbackOrderFragment();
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
    public void onEventMainThread(ResultHolder holder) {
        // Codes other than 0 and 1 match no case and change nothing.
        switch (holder.code) {
            case 0:
                showFragment(new CallbackOrderFragment(), false);
                break;
            case 1:
                CallbackResultFragment resultFragment = new CallbackResultFragment();
                // The result is set on the field before the fragment is committed, so it is in
                // place when the fragment builds its view.
                resultFragment.result = holder.result;
                showFragment(resultFragment, false);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
