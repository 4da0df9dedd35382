/*
 * Routes the app on launch and then closes itself. With a non-empty stored auth_token it opens
 * LocalAuthActivity, otherwise LoginActivity. The notFirstRun preference picks the mode extra:
 * "isCheckCode" when true, "isCreateFirst" when absent or false.
 */
package ru.garnono.lk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import ru.garnono.lk.R;

public class SplashActivity extends AppCompatActivity {
  SharedPreferences prefs;
  Intent intent;
  Boolean notFirstRun = false;

  private Boolean hasAuthToken() {
    // A token stored as an empty string counts as absent, so the user is sent to login.
    return prefs.contains("auth_token") && (!prefs.getString("auth_token", "").equals(""));
  }

  private Boolean readNotFirstRun() {
    notFirstRun = prefs.getBoolean("notFirstRun", false);
    return notFirstRun;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);
    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

    if (hasAuthToken()) {
      // запуск только, если есть токен, иначе - LoginActivity
      intent = new Intent(this, LocalAuthActivity.class);

      if (readNotFirstRun()) {
        intent.putExtra("mode", "isCheckCode");
      } else {
        intent.putExtra("mode", "isCreateFirst");
      }

      // CLEAR_TASK together with NEW_TASK starts the target in a fresh task, so Back cannot return
      // to the splash screen.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
    else {
      intent = new Intent(this, LoginActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }

    finish();
  }
}
