/*
 * Shows the SMS-notification screens for the account passed in the accountDetails extra, swapping
 * fragments in one container. onCreate reads the profile and picks the first fragment from the
 * profile's services and its request counter. It also registers for EventBus events. Each
 * StatusCode event handled on the main thread then moves the flow: codes 1 and 2 push the request
 * and confirm screens onto the back stack, and code 3 clears the back stack and shows the active
 * screen. The activity must stay registered from onCreate until onDestroy for these events to
 * reach it.
 */
package ru.garnono.lk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.StatusCode;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.sms.ActiveSmsInfoFragment;
import ru.garnono.lk.sms.ConfirmSmsInfoFragment;
import ru.garnono.lk.sms.RequestSmsInfoFragment;
import ru.garnono.lk.sms.WelcomeSmsInfoFragment;

public class SmsInfoActivity extends AppCompatActivity {
  private FragmentTransaction transaction;
  UserProfile accountDetails;
  Map<String, ServiceDetails> services = new HashMap<>();
  Boolean hasSmsInfo = false;
  Boolean hasSmsInfoRequest = false;
  String smsInfo;
  String smsPhone;

  /**
   * Sets hasSmsInfo and smsInfo from the profile's services. If several services carry webInfo
   * "SMSinfo", the one the map yields last supplies smsInfo. It must run after accountDetails is
   * read in onCreate.
   */
  private void loadSmsInfo() {
    services = accountDetails.getServices();

    for (ServiceDetails service : services.values()) {
      // The null check keeps services without webInfo from reaching equals on null.
      if (service.getWebInfo() != null && service.getWebInfo().equals("SMSinfo")) {
        hasSmsInfo = true;
        smsInfo = service.getContent();
      }
    }
  }

  /**
   * With addToBackStack true the transaction gets the tag "sms". With false the other call runs
   * instead, before commit() is called.
   */
  public void showFragment(Fragment fragment, Boolean addToBackStack) {
    transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.container_frag, fragment);

    if (addToBackStack) {
      transaction.addToBackStack("sms");
    } else {
      // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry. Back from the
      // new fragment then leaves the activity instead of returning to earlier request or confirm
      // screens.
      getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    transaction.commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so events are handled only while the activity
    // exists.
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_sms_info_acivity);
    accountDetails = (UserProfile) getIntent().getSerializableExtra("accountDetails");

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    // A null value leaves hasSmsInfoRequest false. Only a value above zero, such as "3", sets it.
    if (accountDetails.getSmsInformReq() != null) {
      // Integer.valueOf throws NumberFormatException if the value is not a decimal integer.
      if (Integer.valueOf(accountDetails.getSmsInformReq()) > 0) {
        hasSmsInfoRequest = true;
      }
    }

    loadSmsInfo();

    // An existing SMSinfo service takes precedence over a pending request. The welcome screen
    // shows only when neither holds. These first fragments go through neither branch of
    // showFragment, so none gets the "sms" tag.
    if (hasSmsInfo) {
      ActiveSmsInfoFragment activeSmsInfoFragment = new ActiveSmsInfoFragment();
      // The service content goes in as the phone number, and sent is set to true, which the code-3
      // path does not do.
      activeSmsInfoFragment.phoneNumber = smsInfo;
      activeSmsInfoFragment.sent = true;
      transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.container_frag, activeSmsInfoFragment);
      transaction.commit();
    } else {
      if (hasSmsInfoRequest) {
        ConfirmSmsInfoFragment confirmSmsInfoFragment = new ConfirmSmsInfoFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, confirmSmsInfoFragment);
        transaction.commit();
      } else {
        WelcomeSmsInfoFragment welcomeSmsInfoFragment = new WelcomeSmsInfoFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_frag, welcomeSmsInfoFragment);
        transaction.commit();
      }
    }

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(StatusCode statusCode) {
    // A null message keeps the previous smsPhone. A code 2 event carrying a number, followed by a
    // code 3 event with none, still shows that number.
    if (statusCode.message != null) {
      smsPhone = statusCode.message;
    }

    // Codes other than 1, 2 and 3 change nothing but smsPhone.
    switch (statusCode.code) {
      case 1: {
        RequestSmsInfoFragment requestSmsInfoFragment = new RequestSmsInfoFragment();
        showFragment(requestSmsInfoFragment, true);
      }
      break;
      case 2: {
        ConfirmSmsInfoFragment confirmSmsInfoFragment = new ConfirmSmsInfoFragment();
        showFragment(confirmSmsInfoFragment, true);
      }
      break;
      case 3: {
        ActiveSmsInfoFragment activeSmsInfoFragment = new ActiveSmsInfoFragment();
        activeSmsInfoFragment.phoneNumber = smsPhone;
        showFragment(activeSmsInfoFragment, false);
      }
      break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow behaves like Back, so it first undoes fragments pushed with the
      // "sms" tag before closing the activity.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

}
