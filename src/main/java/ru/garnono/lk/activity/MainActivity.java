/*
 * Main screen that shows one of three tab fragments in a single container under a toolbar.
 * showMainTabs creates fresh instances of all three and shows the first. Selecting a tab then
 * swaps the container to the fragment for that position and sets the matching title. A FlagPair
 * posted on the bus can switch to an error fragment with the tabs hidden, or rebuild the tabs; the
 * activity listens for it from onCreate until onDestroy.
 */
package ru.garnono.lk.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.FlagPair;
import ru.garnono.lk.fragment.ErrorFragment;
import ru.garnono.lk.fragment.MainMenuFragment;
import ru.garnono.lk.fragment.SettingsFragment;
import ru.garnono.lk.fragment.SupportFragment;
import ru.garnono.lk.model.App;

public class MainActivity extends AppCompatActivity {

    TabLayout tabLayout;
    Toolbar toolbar;
    SharedPreferences prefs;
    MainMenuFragment mainFragment;
    SettingsFragment settingsFragment;
    SupportFragment supportFragment;
    /**
     * Shared by every method that swaps fragments; each swap begins a new transaction and commits
     * it, so the field only holds the latest one.
     */
    FragmentTransaction transaction;

    private void showErrorFragment() {
        ErrorFragment fragment = new ErrorFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
        // Hiding the tab bar keeps the user from switching away from the error view.
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Creates new fragments on every call, so state held by earlier instances is dropped and the
     * tab listener swaps among the new ones.
     */
    private void showMainTabs() {
        mainFragment = new MainMenuFragment();
        settingsFragment = new SettingsFragment();
        supportFragment = new SupportFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, mainFragment);
        transaction.commit();
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("ЛК Provider.example");
        setSupportActionBar(toolbar);

        EventBus.getDefault().register(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        App.getTracker().setScreenName("Главный экран");
        App.getTracker().send(
                new HitBuilders.EventBuilder("Open", "MainActivity")
                        .build());
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Relies on showMainTabs having created the three fragments; it runs at the end of
                // onCreate, before any tab selection by the user.
                transaction = getSupportFragmentManager().beginTransaction();
                // Position 0 is the main menu, 1 support and 2 settings; any other position
                // commits an empty transaction.
                switch (tab.getPosition()) {
                    case 0:
                        transaction.replace(R.id.container, mainFragment);
                        toolbar.setTitle("ЛК Provider.example");
                        toolbar.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        transaction.replace(R.id.container, supportFragment);
                        toolbar.setTitle("Поддержка");
                        toolbar.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        transaction.replace(R.id.container, settingsFragment);
                        toolbar.setTitle("Настройки");
                        toolbar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                transaction.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Called after the listener is added, and it places the main menu directly rather than
        // through a tab selection.
        showMainTabs();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagPair flags) {
        // Both flags are checked on their own; if both are set, the error fragment is committed
        // first and then replaced by the main tabs.
        if (flags.firstFlag) showErrorFragment();
        if (flags.secondFlag) showMainTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
