/*
 * Hosts three tabbed lists of services in a ViewPager under a toolbar. onCreateView reads the
 * isOpenTariff intent extra to choose the toolbar title and the tariff-mode flag. setupViewPager
 * then hands that flag to all three child fragments under "isTariffMode". TabPagerAdapter serves
 * the pages in the order they were added. The tabs are labelled after setupWithViewPager because
 * the adapter supplies no titles. A DevicesAdapter over this fragment's grouped-services map is
 * also created, and it is cleared whenever another page is selected.
 */
package ru.garnono.lk.device;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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

public class DeviceTabsFragment extends Fragment {
    TabLayout tabLayout;
    private ViewPager viewPager;
    DevicesAdapter listAdapter;
    App app;
    Toolbar toolbar;
    String title;
    Boolean tariffMode;
    Map<String, ArrayList<ServiceDetails>> groupedServices = new LinkedHashMap<>();
    UserProfile accountDetails;

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the pages' fragments to this fragment rather than to the
        // activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        ServicesFragment servicesFragment = new ServicesFragment();
        DeviceFragment deviceFragment = new DeviceFragment();
        IptvFragment iptvFragment = new IptvFragment();

        // One Bundle instance is shared by all three fragments. It must be attached before the
        // fragments are added, because Fragment.setArguments is allowed only before that point.
        Bundle args = new Bundle();
        // Reads the tariffMode field, so onCreateView must set the field before calling
        // setupViewPager.
        args.putBoolean("isTariffMode", tariffMode);

        servicesFragment.setArguments(args);
        deviceFragment.setArguments(args);
        iptvFragment.setArguments(args);

        adapter.addFragment(servicesFragment, "Все точки");
        adapter.addFragment(deviceFragment, "Интернет");
        adapter.addFragment(iptvFragment, "IPTV");
        viewPager.setAdapter(adapter);
    }

    private void setupToolbar(String title) {
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.device_viewpager_fragment, container, false);
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // This local shadows the field. A missing extra arrives as null and is treated as false,
        // and only the field assigned below reaches setupViewPager.
        Boolean tariffMode = (Boolean) getActivity().getIntent().getSerializableExtra("isOpenTariff");
        accountDetails = (UserProfile) getActivity().getIntent().getSerializableExtra("accountDetails");
        viewPager = (ViewPager)fragmentView.findViewById(R.id.viewpager);
        toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        tabLayout = (TabLayout) fragmentView.findViewById(R.id.tablayout);

        if (tariffMode != null && tariffMode) {
            title = "Тарифы";
            this.tariffMode = true;
        } else {
            title = "Мои точки";
            this.tariffMode = false;
        }

        setupToolbar(title);
        setupViewPager(viewPager);
        // Creates one tab per adapter page. Because getPageTitle returns null, the tabs start
        // without text until the setText calls below.
        tabLayout.setupWithViewPager(viewPager);

        // groupedServices starts empty here, and any page selection clears the adapter again.
        listAdapter = new DevicesAdapter(getActivity(), groupedServices, accountDetails);
        listAdapter.clear();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                listAdapter.clear();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter's getPageTitle returns null, so the labels are set here. Indices 0–2 must
        // follow the addFragment order.
        tabLayout.getTabAt(0).setText("Все точки");
        tabLayout.getTabAt(1).setText("Интернет");
        tabLayout.getTabAt(2).setText("IPTV");
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast requires the application class to be App.
        app = (App)getActivity().getApplicationContext();
    }


    /**
     * Pages are served in the order addFragment was called, and getCount reports how many there are.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position, and
            // it gets back the instance stored by addFragment.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
