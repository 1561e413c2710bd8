/*
 * Shows radio categories in a three-column grid, with swipe-to-refresh, retry buttons, search and
 * interstitial ads. fetchData reads the category list from FragmentCategoryPref when a cached
 * first entry exists and ActivitySplash.time_update equals current_time. Otherwise it requests the
 * list with Volley, parses it with Gson and writes each entry back to the cache. showRefresh
 * switches between the shimmer and the content, and the empty and failure layouts are set around
 * it. A tap on a category opens FragmentCategoryDetail through the parent fragment's manager, and
 * each tap also advances the counter that decides when an interstitial is shown.
 */
package com.app.radioshemroon.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.JsonArrayRequest;
import com.app.radioshemroon.R;
import com.app.radioshemroon.activities.ActivitySplash;
import com.app.radioshemroon.activities.MyApplication;
import com.app.radioshemroon.adapters.AdapterCategory;
import com.app.radioshemroon.models.ItemCategory;
import com.app.radioshemroon.utils.AdsPref;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.FragmentCategoryDetailPref;
import com.app.radioshemroon.utils.FragmentCategoryPref;
import com.app.radioshemroon.utils.ItemOffsetDecoration;
import com.app.radioshemroon.utils.ThemePref;
import com.app.radioshemroon.utils.Tools;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FragmentCategory extends Fragment {

    private RecyclerView recyclerView;
    private AdapterCategory mAdapter;
    private List<ItemCategory> categoryList;
    Button btn_empty_retry, btn_failed_retry;
    View lyt_failed, lyt_empty;
    Tools tools;
    RelativeLayout lyt_parent, lyt_content;
    ShimmerFrameLayout lyt_shimmer;
    SwipeRefreshLayout swipeRefreshLayout = null;
    ThemePref themePref;

    private AdsPref adsPref;
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    private InterstitialAd adMobInterstitialAd;
    private StartAppAd startAppAd;
    /**
     * Counts category taps since the last interstitial and is compared with AdsPref's interval.
     * With an interval of 3, tap one raises it to 2, tap two raises it to 3, and tap three shows
     * the ad and resets it to 1.
     */
    int counter = 1;
    FragmentCategoryPref fragmentCategoryPref;
    FragmentCategoryDetailPref fragmentCategoryDetailPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale is set before inflation so the layout is built with that language's
        // resources. If reading the saved language throws, English is used.
        try {
            if (ActivitySplash.currentLanguage != null && ActivitySplash.currentLanguage.equals("فارسی")) {
                setLanguage("fa");
            } else {
                setLanguage("en");
            }
        } catch (Exception e) {
            setLanguage("en");
        }

        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        lyt_parent = rootView.findViewById(R.id.lyt_parent);
        setHasOptionsMenu(true);

        tools = new Tools(getActivity());

        lyt_shimmer = rootView.findViewById(R.id.shimmer_view_container);
        lyt_content = rootView.findViewById(R.id.lyt_content);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        themePref = new ThemePref(getActivity());
        adsPref = new AdsPref(getActivity());
        // Ads are preloaded here so an interstitial can already be loaded when the first category
        // is tapped.
        loadAdNetwork();

        lyt_empty = rootView.findViewById(R.id.lyt_empty);
        lyt_failed = rootView.findViewById(R.id.lyt_no_network);
        btn_empty_retry = rootView.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = rootView.findViewById(R.id.btn_failed_retry);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        categoryList = new ArrayList<>();
        mAdapter = new AdapterCategory(getActivity(), categoryList);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);

        // The offset decoration is added only while the fragment is attached, because it needs the
        // activity as context.
        if (getActivity() != null) {
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
            recyclerView.addItemDecoration(itemDecoration);
        }

        recyclerView.setAdapter(mAdapter);
        fetchData();
        // Both retry buttons go through refreshData, so they get the same clear, shimmer and
        // delayed fetch as a swipe.
        onRetry();

        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        return rootView;
    }

    private void onRetry() {
        btn_empty_retry.setOnClickListener(view -> refreshData());
        btn_failed_retry.setOnClickListener(view -> refreshData());
    }

    /**
     * Writes the locale into the shared Resources configuration and sets the window's layout
     * direction. "fa" gives right-to-left, and any other code falls through to English and
     * left-to-right.
     */
    private void setLanguage(String code) {
        switch (code) {
            case "fa":
                Locale localeFa = new Locale("fa");
                Resources resourcesFa = getResources();
                DisplayMetrics displayMetricsFa = resourcesFa.getDisplayMetrics();
                Configuration configurationFa = resourcesFa.getConfiguration();
                configurationFa.locale = localeFa;
                resourcesFa.updateConfiguration(configurationFa, displayMetricsFa);
                // requireNonNull throws if the fragment is no longer attached to an activity.
                Objects.requireNonNull(getActivity()).getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                break;
            case "en":
            default:
                Locale localeEn = new Locale("en");
                Resources resourcesEn = getResources();
                DisplayMetrics displayMetricsEn = resourcesEn.getDisplayMetrics();
                Configuration configurationEn = resourcesEn.getConfiguration();
                configurationEn.locale = localeEn;
                resourcesEn.updateConfiguration(configurationEn, displayMetricsEn);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                break;
        }
    }

    /**
     * The list is emptied at once and the adapter notified; the network check and fetch run
     * 1000 ms later. With no network the failure layout replaces the content.
     */
    private void refreshData() {
        categoryList.clear();
        mAdapter.notifyDataSetChanged();
        showRefresh(true);
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (tools.isNetworkAvailable()) {
                fetchData();
            } else {
                // showRefresh(false) makes the content visible, so the content must be hidden
                // after it, or the failure layout would share the screen with an empty grid.
                showRefresh(false);
                lyt_failed.setVisibility(View.VISIBLE);
                lyt_content.setVisibility(View.GONE);
            }
        }, 1000);
    }

    private void fetchData() {

        // Built with index 0 and count 1 only to read the first cached entry, which serves as the
        // check for whether a cache exists.
        fragmentCategoryPref = new FragmentCategoryPref(MyApplication.context, 0, 1);
        ItemCategory cat = fragmentCategoryPref.getList(0);

        // Saved number of categories; the cached branch reads indexes 0 to count - 1.
        int count = fragmentCategoryPref.getCount(0);

        // The cache is treated as missing when the first cid is null or the literal string "null",
        // or when the saved count is 0. In those cases the else branch fetches from the network.
        if (cat.getCid() != null && !cat.getCid().equals("null") && count != 0) {

            // When the two ActivitySplash values match, the list is rebuilt from the cache. When
            // they differ, the categories are fetched again and the cache, along with each
            // category's detail cache, is rewritten.
            if (ActivitySplash.time_update.equals(ActivitySplash.current_time)) {
                List<ItemCategory> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // A new preference object is made for each index i with the total count, and
                    // then entry i is read from it.
                    fragmentCategoryPref = new FragmentCategoryPref(MyApplication.context, i, count);
                    Log.i("DBG", "items = " + fragmentCategoryPref.getList(i).getCid() + " " + fragmentCategoryPref.getList(i).getCategory_image()  + " " + fragmentCategoryPref.getList(i).getCategory_name() + " " + fragmentCategoryPref.getList(i).getRadio_count());
                    list.add(fragmentCategoryPref.getList(i));
                }
                if (list.size() == 0) {
                    lyt_empty.setVisibility(View.VISIBLE);
                } else {
                    categoryList.clear();
                    categoryList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    lyt_empty.setVisibility(View.GONE);
                    // The item listener is installed only once the list has entries, so taps
                    // before data arrives do nothing.
                    onClick();
                }
                lyt_failed.setVisibility(View.GONE);
                showRefresh(false);
            } else {
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Constant.URL_CATEGORY_RADIO + "&api_key=YOUR_API_KEY",
                        response -> {
                            if (response == null) {
                                lyt_failed.setVisibility(View.VISIBLE);
                                return;
                            }
                            // len comes from the raw JSON array and is saved as the cache count.
                            // items is parsed from the same array, so index i refers to the same
                            // element in both.
                            int len = response.length();
                            List<ItemCategory> items = new Gson().fromJson(response.toString(), new TypeToken<List<ItemCategory>>() {
                            }.getType());

                            for (int i = 0; i < len; i++) {
                                fragmentCategoryPref = new FragmentCategoryPref(getActivity(), i, len);
                                fragmentCategoryDetailPref = new FragmentCategoryDetailPref(getContext(), 0, 1, i);
                                // The category must be saved before the next line, because
                                // getList(i) reads back its cid to key the detail cache.
                                fragmentCategoryPref.saveAds(items.get(i),i, len);

                                // Resets category i's detail cache, using no item, zero values and
                                // false, so stale station data is not shown for a category whose
                                // list was refetched.
                                fragmentCategoryDetailPref.saveAds(null, 0, 0, i, false, fragmentCategoryPref.getList(i).getCid());

                                Log.i("DBG", "items.get(" + i + ") =  " + items.get(i).getCid() + " " + items.get(i).getCategory_name() + " " + items.get(i).getCategory_image() + " " + items.get(i).getRadio_count());
                            }


                            if (items.size() == 0) {
                                lyt_empty.setVisibility(View.VISIBLE);
                            } else {
                                categoryList.clear();
                                categoryList.addAll(items);
                                mAdapter.notifyDataSetChanged();
                                lyt_empty.setVisibility(View.GONE);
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
        } else {
            // Used when no cache exists. The request is the same as in the refresh branch, but
            // detail caches are not touched.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Constant.URL_CATEGORY_RADIO + "&api_key=YOUR_API_KEY",
                    response -> {
                        if (response == null) {
                            lyt_failed.setVisibility(View.VISIBLE);
                            return;
                        }
                        int len = response.length();
                        List<ItemCategory> items = new Gson().fromJson(response.toString(), new TypeToken<List<ItemCategory>>() {
                        }.getType());

                        for (int i = 0; i < len; i++) {
                            fragmentCategoryPref = new FragmentCategoryPref(getActivity(), i, len);
                            fragmentCategoryPref.saveAds(items.get(i),i, len);

                            Log.i("DBG", "items.get(" + i + ") =  " + items.get(i).getCid() + " " + items.get(i).getCategory_name() + " " + items.get(i).getCategory_image() + " " + items.get(i).getRadio_count());
                        }

                        if (items.size() == 0) {
                            lyt_empty.setVisibility(View.VISIBLE);
                        } else {
                            categoryList.clear();
                            categoryList.addAll(items);
                            mAdapter.notifyDataSetChanged();
                            lyt_empty.setVisibility(View.GONE);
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
    }

    /**
     * The adapter listener posts navigation 250 ms after the tap and calls
     * showInterstitialAdNetwork at once, so an interstitial, if due, is shown before the
     * transaction commits.
     */
    public void onClick() {
        mAdapter.setOnItemClickListener((view, obj, position) -> {
            new Handler().postDelayed(() -> {
                FragmentManager fm = null;
                if (getParentFragment() != null) {
                    fm = getParentFragment().getFragmentManager();
                }
                FragmentCategoryDetail detail = new FragmentCategoryDetail();
                Bundle bundle = new Bundle();
                // FragmentCategoryDetail reads the category by these two argument keys.
                bundle.putString("category_id", obj.getCid());
                bundle.putString("category_name", obj.getCategory_name());
                detail.setArguments(bundle);
                // The parent fragment is hidden, not replaced, and the detail is added to
                // fragment_container on the back stack under the category name, so Back shows the
                // parent again.
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getParentFragment());
                fragmentTransaction.add(R.id.fragment_container, detail, obj.getCategory_name());
                fragmentTransaction.addToBackStack(obj.getCategory_name());
                fragmentTransaction.commit();
            }, 250);
            showInterstitialAdNetwork();
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Theme 0 uses the light search menu, and any other value uses the dark one.
        if (themePref.getCurrentTheme() == 0) {
            inflater.inflate(R.menu.menu_search_light, menu);
        } else {
            inflater.inflate(R.menu.menu_search_dark, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            FragmentManager fm = null;
            // Search opens like a category: the parent is hidden, FragmentSearch is added, and the
            // transaction is pushed on the back stack under the search title.
            fm = getParentFragment().getFragmentManager();
            FragmentSearch fragmentSearch = new FragmentSearch();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.hide(getParentFragment());
            fragmentTransaction.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
            fragmentTransaction.addToBackStack(getString(R.string.menu_search));
            fragmentTransaction.commit();
            return true;
        }
        // Returning false leaves other menu items to other handlers.
        return false;
    }

    private void loadAdNetwork() {
        // Only the network named by AdsPref's ad type is set up, and only when ad status is "on".
        // For AdMob and StartApp, an id of "0" skips setup.
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobInterstitialId().equals("0")) {
                adMobInterstitialAd = new InterstitialAd(getActivity());
                adMobInterstitialAd.setAdUnitId(adsPref.getAdMobInterstitialId());
                adMobInterstitialAd.loadAd(Tools.getAdRequest(getActivity()));

                adMobInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        // Loads the next AdMob interstitial as soon as one closes, so a later tap
                        // can show it.
                        adMobInterstitialAd.loadAd(Tools.getAdRequest(getActivity()));
                    }
                });
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            fanInterstitialAd = new com.facebook.ads.InterstitialAd(getActivity(), adsPref.getFanInterstitialUnitId());
            com.facebook.ads.InterstitialAdListener fanInterstitialAdListener = new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    // Reloads the Facebook interstitial after dismissal, like the AdMob listener
                    // above.
                    fanInterstitialAd.loadAd();
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }
            };

            // The listener is attached through the load config, so the first load and its
            // callbacks share one setup.
            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fanInterstitialAd.buildLoadAdConfig().withAdListener(fanInterstitialAdListener).build();
            fanInterstitialAd.loadAd(loadAdConfig);
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
            if (!adsPref.getStartappAppID().equals("0")) {
                // StartApp needs no preload here. showInterstitialAdNetwork calls showAd on this
                // instance when the counter is due.
                startAppAd = new StartAppAd(getActivity());
            }
        }
    }

    private void showInterstitialAdNetwork() {
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobInterstitialId().equals("0")) {
                // For AdMob and Facebook, the counter advances only while an ad is loaded, so taps
                // made during loading do not count toward the interval.
                if (adMobInterstitialAd != null && adMobInterstitialAd.isLoaded()) {
                    if (counter == adsPref.getInterstitialAdInterval()) {
                        adMobInterstitialAd.show();
                        counter = 1;
                    } else {
                        counter++;
                    }
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            if (!adsPref.getFanInterstitialUnitId().equals("0")) {
                if (fanInterstitialAd != null && fanInterstitialAd.isAdLoaded()) {
                    if (counter == adsPref.getInterstitialAdInterval()) {
                        fanInterstitialAd.show();
                        counter = 1;
                    } else {
                        counter++;
                    }
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
            if (!adsPref.getStartappAppID().equals("0")) {
                // For StartApp, no loaded check is made, so every tap advances the counter.
                if (counter == adsPref.getInterstitialAdInterval()) {
                    startAppAd.showAd();
                    counter = 1;
                } else {
                    counter++;
                }
            }
        }
    }

    /**
     * true hides content, failure and empty layouts and runs the shimmer. false shows the content
     * and stops the shimmer but leaves the failure and empty layouts as they are, so callers set
     * those themselves.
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
        // Stops the spinner and shimmer so neither keeps running after the fragment is destroyed.
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }
}
