package ru.garnono.lk.device;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.r;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.DevicesAdapter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.App;

/**
 * Three tabs over the account's services. The toolbar title and each tab's mode follow the
 * "isOpenTariff" intent extra.
 */
public class DeviceTabsFragment extends i {
    TabLayout tabLayout;
    private ViewPager viewPager;
    DevicesAdapter listAdapter;
    App app;
    Toolbar toolbar;
    String title;
    Boolean tariffMode;
    Map<String, ArrayList<ServiceDetails>> groupedServices = new LinkedHashMap<>();
    UserProfile accountDetails;

    /**
     * One Bundle is shared as arguments by all three fragments, so they all see the same
     * "isTariffMode".
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(o());

        ServicesFragment servicesFragment = new ServicesFragment();
        DeviceFragment deviceFragment = new DeviceFragment();
        IptvFragment iptvFragment = new IptvFragment();

        Bundle args = new Bundle();
        // This reads the field, so the mode must be decided before it runs. Unboxing a null field
        // here would throw.
        args.putBoolean("isTariffMode", tariffMode);

        servicesFragment.g(args);
        deviceFragment.g(args);
        iptvFragment.g(args);

        adapter.addFragment(servicesFragment, "Все точки");
        adapter.addFragment(deviceFragment, "Интернет");
        adapter.addFragment(iptvFragment, "IPTV");
        viewPager.setAdapter(adapter);
    }

    private void setupToolbar(String title) {
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(m().getColor(R.color.colorAccent));
        ((android.support.v7.app.c_2)l()).a(toolbar);
        ((android.support.v7.app.c_2)l()).g().b(true);
        ((android.support.v7.app.c_2)l()).g().a(R.drawable.ic_arrow_svg);
        ((android.support.v7.app.c_2)l()).g().a(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.device_viewpager_fragment, container, false);
        android.support.v7.app.e.a(true);
        // This local variable shadows the field. A missing extra counts as false.
        Boolean tariffMode = (Boolean) l().getIntent().getSerializableExtra("isOpenTariff");
        accountDetails = (UserProfile) l().getIntent().getSerializableExtra("accountDetails");
        viewPager = (ViewPager)fragmentView.findViewById(R.id.viewpager);
        toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        tabLayout = (TabLayout) fragmentView.findViewById(R.id.tablayout);

        // This sets the field that setupViewPager reads, so it must stay ahead of that call.
        if (tariffMode != null && tariffMode) {
            title = "Тарифы";
            this.tariffMode = true;
        } else {
            title = "Мои точки";
            this.tariffMode = false;
        }

        setupToolbar(title);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        // Built over groupedServices, which is still the empty map from the field initialiser.
        listAdapter = new DevicesAdapter(l(), groupedServices, accountDetails);
        listAdapter.e();

        viewPager.a(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void b(int position) {
                listAdapter.e();
            }

            @Override
            public void a(int state) {

            }
        });

        // The adapter's c returns null, so the labels are set here. Indices 0–2 must follow the
        // addFragment order.
        tabLayout.a(0).a("Все точки");
        tabLayout.a(1).a("Интернет");
        tabLayout.a(2).a("IPTV");
        return fragmentView;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        d(true);
        app = (App)l().getApplicationContext();
    }


    /**
     * Pages are served in the order addFragment was called, and b reports how many there are.
     */
    class TabPagerAdapter extends r {
        private final List<i> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(n fm) {
            super(fm);
        }

        @Override
        public i a(int position) {
            return fragments.get(position);
        }

        public void addFragment(i fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int b() {
            return fragments.size();
        }

        @Override
        public CharSequence c(int position) {
            return null;
        }
    }
}
