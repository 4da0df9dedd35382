/*
 * Top-up screen with two payment fragments in a swipeable pager and a tab strip bound to it. The
 * pager adapter holds the pages in the order they were added. The tab layout builds one tab per
 * page, and the tabs are then labelled by index after binding. The account details from the
 * launching intent are read into a field.
 */
package ru.garnono.lk.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.payment.AccountPaymentFragment;
import ru.garnono.lk.payment.CardPaymentFragment;

public class NewWalletActivity extends AppCompatActivity {

    String title;
    private ViewPager viewPager;
    TabLayout tabLayout;
    UserProfile accountDetails;
    Toolbar toolbar;

    /**
     * Keeps fragments and titles in two parallel lists filled by addFragment, so position n maps
     * to the n-th fragment added.
     */
    class WalletPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public WalletPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so the lookup stays in range.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns no title, so the tabs built by setupWithViewPager start without labels;
            // onCreate labels them afterwards.
            return null;
        }
    }

    /**
     * Page 0 is the account fragment and page 1 the card fragment, in the order they are added.
     */
    private void setupPager(ViewPager pager) {
        WalletPagerAdapter adapter = new WalletPagerAdapter(getSupportFragmentManager());
        AccountPaymentFragment accountPayment = new AccountPaymentFragment();
        CardPaymentFragment cardPayment = new CardPaymentFragment();
        adapter.addFragment(accountPayment, "Банковской картой");
        adapter.addFragment(cardPayment, "Картой оплаты");
        pager.setAdapter(adapter);
    }

    /**
     * Must follow the toolbar lookup; setSupportActionBar makes getSupportActionBar return this
     * toolbar's bar before the up arrow is set up.
     */
    private void setToolbarTitle(String title) {
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_type);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        accountDetails = (UserProfile) getIntent().getSerializableExtra("accountDetails");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        title = "Пополнить счёт";
        setToolbarTitle(title);
        setupPager(viewPager);
        // Binding creates one tab per adapter page, so it has to come after setupPager or there
        // would be no tabs to label.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Labels are set here because the adapter supplies none; tabs 0 and 1 exist because
        // exactly two pages were added.
        tabLayout.getTabAt(0).setText("Банковской картой");
        tabLayout.getTabAt(1).setText("Картой оплаты");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow acts like the back key, and the item is reported as handled.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
