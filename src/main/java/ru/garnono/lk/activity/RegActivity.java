/*
 * Hosts the account-registration steps in one fragment container and switches between them on
 * EventBus events. onCreate registers with the bus, reports the screen name to the tracker and
 * shows the first step with no back-stack entry; onDestroy unregisters. IdName events carry a step
 * code and a label. Code 1 saves the label as the phone and opens phone registration. Codes 2 and
 * 4 open the confirm or restore step with that saved phone, so they rely on a code-1 event having
 * come first.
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
import ru.garnono.lk.auth.PhoneRegistrationFragment;
import ru.garnono.lk.auth.RegConfirmFragment;
import ru.garnono.lk.auth.RegRestoreFragment;
import ru.garnono.lk.auth.RegisterAccountFragment;
import ru.garnono.lk.dto.IdName;
import ru.garnono.lk.model.App;

/**
 *  Класс  для работы с вспомогательными окнами "создания" аккаунта
 */

public class RegActivity extends AppCompatActivity {

    /**
     * Puts the given fragment into container_frag. With addToBackStack true the step goes on the
     * back stack under "registration", so back returns to the previous step. Null throws, as it is
     * unboxed.
     */
    public void showFragment(Fragment fragment, Boolean addToBackStack){
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, fragment);
        if (addToBackStack){
            transaction.addToBackStack("registration");
        }else {
            // clear the back stack
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // commit() is applied asynchronously, and it throws if it is called after the activity has
        // saved its state.
        transaction.commit();
    }
    private FragmentTransaction transaction;
    /**
     * Label from the last code-1 event; it stays null until one arrives and is then handed as
     * login to the confirm and restore steps.
     */
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        EventBus.getDefault().register(this);

        App.getTracker().setScreenName("Регистрация");

        RegisterAccountFragment registration = new RegisterAccountFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, registration);
        // The first step has no addToBackStack, so back from it leaves the activity.
        transaction.commit();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivers on the UI thread, which fragment transactions need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdName holder){
        // Codes other than 1, 2 and 4 match no case and are ignored.
        switch (holder.code){
            case 1:
                PhoneRegistrationFragment phoneRegistrationFragment = new PhoneRegistrationFragment();
                // The same label serves as the fragment's contractNumber and as the phone kept for
                // later steps.
                phoneRegistrationFragment.contractNumber = holder.label;
                phone = holder.label;
                showFragment(phoneRegistrationFragment, true);
                break;
            case 2:
                RegConfirmFragment regConfirmFragment = new RegConfirmFragment();
                regConfirmFragment.login = phone;
                showFragment(regConfirmFragment, true);
                break;
            case 4:
                RegRestoreFragment regRestoreFragment = new RegRestoreFragment();
                regRestoreFragment.login = phone;
                showFragment(regRestoreFragment, true);
                break;
        }
    }
}
