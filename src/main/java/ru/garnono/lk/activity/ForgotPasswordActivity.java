/*
 * Runs password recovery. ResetPasswordFragment shows first. A ResetEvent of type 1 from the
 * default EventBus opens ForgotConfirmFragment with the event's account number and phone. The
 * subscription lasts from onCreate to onDestroy.
 */
package ru.garnono.lk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.ResetEvent;
import ru.garnono.lk.auth.ForgotConfirmFragment;
import ru.garnono.lk.auth.ResetPasswordFragment;

public class ForgotPasswordActivity extends AppCompatActivity {

    private FragmentTransaction transaction;

    /**
     * The only call here passes true, so the confirm screen is pushed onto "forgot" and back
     * returns to the reset form.
     */
    public void showFragment(Fragment fragment, Boolean addToBackStack) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, fragment);
        if (addToBackStack) {
            transaction.addToBackStack("forgot");
        } else {
            // clear the whole back stack
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        EventBus.getDefault().register(this);
        ResetPasswordFragment fragment = new ResetPasswordFragment();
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
    public void onEventMainThread(ResetEvent event) {
        // Any event type other than 1 is ignored.
        switch (event.type) {
            case 1:
                ForgotConfirmFragment confirmFragment = new ForgotConfirmFragment();
                // The values are set on the fragment's fields before commit, so they are in place
                // when it creates its view.
                confirmFragment.accountNumber = event.accountNumber;
                confirmFragment.phone = event.phone;
                showFragment(confirmFragment, true);
                break;
        }
    }
}
