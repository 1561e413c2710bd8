/*
 * Hosts three pages, FragmentRadio, FragmentCategory and FragmentFavorite, in a pager linked to a
 * TabLayout under the app's toolbar. The stored language string picks both layout and pager type.
 * The Persian choice inflates the RTL layout and uses RtlViewPager, and anything else uses the
 * standard layout and ViewPager. One MyAdapter class supplies pages and titles to either pager.
 * The host must be a MainActivity, which takes the toolbar as action bar and anchor for the
 * navigation drawer.
 */
package com.app.radioshemroon.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.radioshemroon.R;
import com.app.radioshemroon.activities.ActivitySplash;
import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.utils.AppBarLayoutBehavior;
import com.app.radioshemroon.utils.ThemePref;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

public class FragmentTabLayout extends Fragment {

    /**
     * Only one of viewPager and viewPagerRTL is assigned, depending on the language; the other
     * stays null.
     */
    public TabLayout tabLayout;
    public RtlViewPager viewPagerRTL;
    public ViewPager viewPager;
    /**
     * Drives both the adapter's page count and the offscreen limit, so it must match the cases
     * handled in getItem and getPageTitle.
     */
    public int tab_count = 3;
    private AppBarLayout appBarLayout;
    private MainActivity mainActivity;
    private Toolbar toolbar;
    /**
     * Kept as a field because initViewPager and initViewPagerRTL look up their pager in it after
     * onCreateView has inflated it.
     */
    View view;
    ThemePref themePref;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the host activity is not a MainActivity, which setupToolbar and
        // onActivityCreated need.
        mainActivity = (MainActivity) context;
    }

    // Applies the locale and matching layout direction; anything but "fa" falls back to English
    private void setLanguage(String lang){
        Locale locale;
        switch (lang){
            case "en" : {
                locale = new Locale(lang);
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration,displayMetrics);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
                break;
            case "fa" : {
                locale = new Locale(lang);
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration,displayMetrics);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            }
            break;
            default: {
                locale = new Locale("en");
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration,displayMetrics);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String currentLanguage;
        try {
            if(ActivitySplash.currentLanguage != null){
                currentLanguage = ActivitySplash.currentLanguage;
                if(currentLanguage.equals("فارسی")){
                    setLanguage("fa");
                    view = inflater.inflate(R.layout.fragment_tab_layout_rtl, container, false);
                }else {
                    setLanguage("en");
                    view = inflater.inflate(R.layout.fragment_tab_layout, container, false);
                }
            }else {
                setLanguage("en");
                view = inflater.inflate(R.layout.fragment_tab_layout, container, false);
            }
        } catch (Exception e) {
            setLanguage("en");
            view = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        }

        appBarLayout = view.findViewById(R.id.tab_appbar_layout);
        // The cast requires the app bar's parent to be a CoordinatorLayout; AppBarLayoutBehavior
        // is attached as its behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());
        themePref = new ThemePref(getActivity());

        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();

        tabLayout = view.findViewById(R.id.tabs);
        try {
            if(ActivitySplash.currentLanguage != null){
                if(ActivitySplash.currentLanguage .equals("فارسی")){
                    initViewPagerRTL();
                }else {
                    initViewPager();
                }
            }else {
                initViewPager();
            }
        }catch (Exception e){
            initViewPager();
        }

        themeColor();
        return view;
    }

    private void initViewPager() {
        viewPager = view.findViewById(R.id.viewpager);
        // A limit of 3 on each side with only 3 pages keeps every tab's fragment alive while
        // switching.
        viewPager.setOffscreenPageLimit(tab_count);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // setupWithViewPager builds one tab per page from getPageTitle and keeps tab selection and
        // swiping in sync.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initViewPagerRTL() {
        viewPagerRTL = view.findViewById(R.id.viewpager_rtl);
        // RtlViewPager takes the same adapter; it is used only with the RTL layout.
        viewPagerRTL.setOffscreenPageLimit(tab_count);
        viewPagerRTL.setAdapter(new MyAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPagerRTL);
    }

    private int[] tabIcons = {
            R.drawable.ic_tab_recent,
            R.drawable.ic_tab_category,
            R.drawable.ic_tab_favorite
    };

    /**
     * Pages belong to getChildFragmentManager, tying them to this fragment's lifecycle;
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page while the others stay at
     * STARTED.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentRadio();
                case 1:
                    return new FragmentCategory();
                case 2:
                    return new FragmentFavorite();
            }
            return null;
        }

        @Override
        public int getCount() {
            return tab_count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.tab_recent);
                case 1:
                    return getResources().getString(R.string.tab_category);
                case 2:
                    return getResources().getString(R.string.tab_favorite);
            }
            return null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so toolbar is assigned before the drawer toggle is attached to
        // it.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        // Makes this toolbar the activity's action bar, replacing whichever toolbar was set
        // before, with the app name as title.
        toolbar.setTitle(getString(R.string.app_name));
        mainActivity.setSupportActionBar(toolbar);
    }

    private void themeColor() {
        // Theme 0 changes only the backgrounds and title color, leaving tab text and indicator
        // colors as the layout defines them. Theme 1 uses the dark colors and theme 2 the primary
        // color with white text and indicator. Any other value leaves the layout's colors.
        if (themePref.getCurrentTheme() == 0) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
            tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
        } else if (themePref.getCurrentTheme() == 1) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorToolbarDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorToolbarDark));
            tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.tabUnSelectedTextColor), ContextCompat.getColor(getActivity(), R.color.colorDarkPrimary));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorDarkPrimary));
        } else if (themePref.getCurrentTheme() == 2) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.tabUnSelectedTextPrimaryColor), ContextCompat.getColor(getActivity(), R.color.white));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }
}
