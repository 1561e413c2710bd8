/*
 * Shows a list of social links fetched as a JSON array from Constant.URL_SOCIAL, parsed with Gson
 * into ItemSocial objects and shown in a RecyclerView through AdapterSocial. onCreateView sets the
 * locale, wires the views and the ad network, then loads once through fetchData. Swipe-to-refresh
 * and both retry buttons go through refreshData instead. It clears the shared socialList, shows
 * the shimmer and fetches again after a delay if the network is up. Tapping an item opens its URL
 * and counts toward an interstitial from whichever network AdsPref names, and the host activity
 * must be a MainActivity.
 */
package com.app.radioshemroon.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.JsonArrayRequest;
import com.app.radioshemroon.R;
import com.app.radioshemroon.activities.ActivitySplash;
import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.activities.MyApplication;
import com.app.radioshemroon.adapters.AdapterSocial;
import com.app.radioshemroon.models.ItemSocial;
import com.app.radioshemroon.utils.AdsPref;
import com.app.radioshemroon.utils.AppBarLayoutBehavior;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.ThemePref;
import com.app.radioshemroon.utils.Tools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.sdk.adsbase.StartAppAd;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentSocial extends Fragment {

    /**
     * Set in onAttach by casting the context, so attaching to any other activity type throws a
     * ClassCastException; setupToolbar and onActivityCreated both depend on it.
     */
    private MainActivity mainActivity;
    /**
     * The same list instance is handed to AdapterSocial, so it is cleared and refilled in place
     * rather than replaced, and the adapter only sees changes after notifyDataSetChanged.
     */
    private List<ItemSocial> socialList;
    Tools tools;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    /**
     * loadAdNetwork creates at most one of these three interstitial fields, matching AdsPref's ad
     * type; the others stay null.
     */
    private InterstitialAd adMobInterstitialAd;
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    private StartAppAd startAppAd;
    private AdsPref adsPref;

    // Counts item clicks; an interstitial is shown every getInterstitialAdInterval() clicks
    int counter = 1 ;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    private AdapterSocial mAdapter;
    SwipeRefreshLayout swipeRefreshLayout = null;
    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content;
    View lyt_empty, lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    RecyclerView recyclerView;
    RelativeLayout lyt_parent;

    ThemePref themePref ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        String currentLanguage;
        try {
            if(ActivitySplash.currentLanguage != null){
                currentLanguage = ActivitySplash.currentLanguage;
                if(currentLanguage.equals("فارسی")){
                    setLanguage("fa");
                }else {
                    setLanguage("en");
                }
            }else {
                setLanguage("en");
            }
        } catch (Exception e) {
            setLanguage("en");
        }
        view = inflater.inflate(R.layout.fragment_social, container, false);

        lyt_parent = view.findViewById(R.id.lyt_parent);
        themePref = new ThemePref(getActivity());

        appBarLayout = view.findViewById(R.id.tab_appbar_layout);
        // The cast requires the app bar's parent to be a CoordinatorLayout; AppBarLayoutBehavior
        // is then attached as its behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());

        // Without this the fragment's onCreateOptionsMenu is not called and R.menu.menu is never
        // inflated.
        setHasOptionsMenu(true);
        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();

        tools = new Tools(getActivity());

        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // adsPref must exist before loadAdNetwork runs and before any item click, since both ad
        // methods read it on every call.
        adsPref = new AdsPref(getActivity());
        loadAdNetwork();

        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);

        recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter starts empty; fetchData fills socialList later and notifies the adapter.
        socialList = new ArrayList<>();
        mAdapter = new AdapterSocial(getActivity(), socialList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        // The first load calls fetchData directly, with no network check and no shimmer; only
        // refreshData shows the loading state first.
        fetchData();
        onRetry();

        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());

        themeColor();

        return view;
    }

    private void onRetry() {
        // Both retry buttons take the same path as swipe-to-refresh.
        btn_empty_retry.setOnClickListener(view -> refreshData());
        btn_failed_retry.setOnClickListener(view -> refreshData());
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

    /**
     * Empties the list at once so stale rows disappear, shows the shimmer, then after 1500 ms
     * either fetches or, when offline, ends loading and shows the failure layout.
     */
    private void refreshData() {
        socialList.clear();
        mAdapter.notifyDataSetChanged();
        showRefresh(true);
        // Handler() binds to the calling thread's looper, here the main thread, so the delayed
        // callback can touch views.
        new Handler().postDelayed(() -> {
            if (tools.isNetworkAvailable()) {
                fetchData();
            } else {
                showRefresh(false);
                lyt_failed.setVisibility(View.VISIBLE);
            }
        }, 1500);
    }

    private void fetchData() {
        // Volley delivers both callbacks on the main thread; the request runs through the app-wide
        // queue from MyApplication.
        @SuppressLint("NotifyDataSetChanged") JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Constant.URL_SOCIAL,
                response -> {
                    if (response == null) {
                        lyt_failed.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The anonymous TypeToken subclass keeps the generic List<ItemSocial> type, so
                    // Gson builds ItemSocial elements instead of plain maps.
                    Type type = new TypeToken<List<ItemSocial>>() {
                    }.getType();
                    List<ItemSocial> items = new Gson().fromJson(response.toString(), type);
                    // An empty array only shows the empty layout and keeps the current list; a
                    // non-empty one replaces socialList's contents and hides the empty layout, and
                    // both cases then hide the failure layout and end loading.
                    if (items.size() == 0) {
                        lyt_empty.setVisibility(View.VISIBLE);
                    } else {
                        socialList.clear();
                        socialList.addAll(items);
                        mAdapter.notifyDataSetChanged();
                        lyt_empty.setVisibility(View.GONE);
                        // The item click listener is installed only after data has arrived; each
                        // later successful fetch sets it again with the same behavior.
                        onClick();
                    }
                    lyt_failed.setVisibility(View.GONE);
                    showRefresh(false);
                }, error -> {
            lyt_failed.setVisibility(View.VISIBLE);
            showRefresh(false);
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    public void onClick() {
        // Each tap opens obj.getUrl() with ACTION_VIEW in whatever app handles it, then counts
        // toward the next interstitial.
        mAdapter.setOnItemClickListener((view, obj, position) -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getUrl()));
            startActivity(browserIntent);
            showInterstitialAdNetwork();
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        // Adds R.menu.menu to the toolbar, which setupToolbar made the action bar.
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * When ads are "on", creates and preloads the interstitial for the network AdsPref names; an
     * id of "0" skips setup for admob and startapp.
     */
    private void loadAdNetwork(){
        if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")){
            if(!adsPref.getAdMobInterstitialId().equals("0")){
                adMobInterstitialAd = new InterstitialAd(getActivity());
                adMobInterstitialAd.setAdUnitId(adsPref.getAdMobInterstitialId());
                adMobInterstitialAd.loadAd(Tools.getAdRequest(getActivity()));
                adMobInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Reloading on close keeps an ad ready for the next interval, since an
                        // AdMob interstitial is shown only once.
                        adMobInterstitialAd.loadAd(Tools.getAdRequest(getActivity()));
                    }
                });
            }
        }else if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            // Unlike the other two networks, no "0" id check is made here before creating the ad.
            fanInterstitialAd = new com.facebook.ads.InterstitialAd(getActivity(),adsPref.getFanInterstitialUnitId());
            com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Same reload-on-dismiss pattern as AdMob, so isAdLoaded can be true again at
                    // the next interval.
                    fanInterstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            // The listener is attached through the load config built from this ad rather than set
            // on the ad itself.
            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fanInterstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();
            fanInterstitialAd.loadAd(loadAdConfig);
        }else if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")){
            if(!adsPref.getStartappAppID().equals("0")){
                startAppAd = new StartAppAd(getActivity());
            }
        }
    }

    /**
     * counter starts at 1 and is compared to the interval before it grows. With an interval of 3,
     * the first two counted clicks raise it to 2 and 3, and the third shows the ad and resets it
     * to 1. For admob and fan, clicks while no ad is loaded are not counted at all.
     */
    private void showInterstitialAdNetwork(){
        if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")){
            if(!adsPref.getAdMobInterstitialId().equals("0")){
                if(adMobInterstitialAd != null && adMobInterstitialAd.isLoaded()){
                    if(counter == adsPref.getInterstitialAdInterval()){
                        adMobInterstitialAd.show();
                        counter = 1;
                    }else {
                        counter++;
                    }
                }
            }
        }else if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            if(!adsPref.getFanInterstitialUnitId().equals("0")){
                if(fanInterstitialAd != null && fanInterstitialAd.isAdLoaded()){
                    if(counter == adsPref.getInterstitialAdInterval()){
                        fanInterstitialAd.show();
                        counter = 1;
                    }else {
                        counter++;
                    }
                }
            }
        }else if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")){
            if(!adsPref.getStartappAppID().equals("0")){
                if(counter == adsPref.getInterstitialAdInterval()){
                    startAppAd.showAd();
                    counter = 1;
                }else {
                    counter++;
                }
            }
        }
    }

    /**
     * true hides content, failure and empty layouts and runs the shimmer; false shows content and
     * stops the shimmer but leaves the empty and failure layouts as the caller set them.
     */
    private void showRefresh(boolean show) {
        if (show) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.GONE);
            lyt_empty.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            lyt_content.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the refresh spinner and shimmer animation before the fragment is torn down.
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so toolbar is already assigned when the drawer toggle is
        // attached to it.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    /**
     * Makes this fragment's toolbar the activity's action bar, replacing whichever toolbar was set
     * before.
     */
    private void setupToolbar() {
        toolbar.setTitle(R.string.toolbar_title_social);
        mainActivity.setSupportActionBar(toolbar);
    }

    private void themeColor() {
        // Theme 0 uses the light colors and 1 the dark ones; any other value leaves the colors
        // from the layout XML.
        if (themePref.getCurrentTheme() == 0) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
        } else if (themePref.getCurrentTheme() == 1) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorToolbarDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

}
