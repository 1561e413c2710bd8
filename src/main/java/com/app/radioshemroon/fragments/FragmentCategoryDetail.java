/*
 * Shows the radios of one category, picked by the "category_id" and "category_name" arguments,
 * with shimmer, empty and no-network states. onCreateView applies the saved language, builds the
 * views and calls fetchData. fetchData finds the category's index in the category cache, then
 * fills the list from the per-category radio cache or calls sendRequest when that cache is empty
 * or stale. sendRequest downloads the radios, writes them back to the cache and shows them.
 * Swipe-to-refresh and both retry buttons go through refreshData, and each row's overflow menu
 * shares the radio or toggles it in the favorites database.
 */
package com.app.radioshemroon.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.JsonArrayRequest;
import com.app.radioshemroon.R;
import com.app.radioshemroon.activities.ActivitySplash;
import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.activities.MyApplication;
import com.app.radioshemroon.adapters.AdapterCategoryDetail;
import com.app.radioshemroon.models.ItemCategory;
import com.app.radioshemroon.models.ItemRadio;
import com.app.radioshemroon.utils.AppBarLayoutBehavior;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.DatabaseHandler;
import com.app.radioshemroon.utils.FragmentCategoryDetailPref;
import com.app.radioshemroon.utils.FragmentCategoryPref;
import com.app.radioshemroon.utils.ThemePref;
import com.app.radioshemroon.utils.Tools;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentCategoryDetail extends Fragment {

    /**
     * Set in onAttach by casting the context. setupToolbar and onActivityCreated use it, so the
     * host activity must be a MainActivity.
     */
    private MainActivity mainActivity;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    SearchView searchView;

    private DatabaseHandler databaseHandler;

    /**
     * Read from the arguments in onCreateView. fetchData calls cid.equals, so a missing
     * "category_id" would fail there.
     */
    String cid, category_name;
    Tools tools;
    ThemePref themePref;
    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content;
    SwipeRefreshLayout swipeRefreshLayout = null;
    View lyt_empty, lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    RecyclerView recyclerView;
    private List<ItemRadio> radioList;
    private AdapterCategoryDetail mAdapter;
    /**
     * Holds the favorite item's title from the last popup that was opened. The menu click handler
     * compares it with the set and unset strings to choose between adding and removing.
     */
    private CharSequence charSequence = null;

    FragmentCategoryPref fragmentCategoryPref;
    FragmentCategoryDetailPref fragmentCategoryDetailPref;


    /**
     * The cast throws ClassCastException when the fragment is attached to any other activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    /**
     * Sets the locale on the shared Resources configuration and sets the window's layout
     * direction. "fa" gives right-to-left, while "en" and every other code give English and
     * left-to-right. The change reaches the whole activity, not just this fragment, and it runs
     * before inflation so the inflated layout gets the chosen strings.
     */
    private void setLanguage(String code)
    {
        switch (code)
        {
            case "en":
                Locale localeen = new Locale("en");
                Resources resourcesen = getResources();
                DisplayMetrics displayMetricsen = resourcesen.getDisplayMetrics();
                Configuration configurationen = resourcesen.getConfiguration();
                configurationen.locale = localeen;
                resourcesen.updateConfiguration(configurationen, displayMetricsen);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                break;
            case "fa":
                Locale localefa = new Locale("fa");
                Resources resourcesfa = getResources();
                DisplayMetrics displayMetricsfa = resourcesfa.getDisplayMetrics();
                Configuration configurationfa = resourcesfa.getConfiguration();
                configurationfa.locale = localefa;
                resourcesfa.updateConfiguration(configurationfa, displayMetricsfa);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                break;
            default:
                Locale locale = new Locale("en");
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration, displayMetrics);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Persian is used only when the language saved on the splash screen equals this fixed
            // name. A null value, any other value or an exception falls back to English.
            if (ActivitySplash.currentLanguage != null && ActivitySplash.currentLanguage.equals("\u0641\u0627\u0631\u0633\u06cc")) {
                setLanguage("fa");

            } else {

                setLanguage("en");
            }
        }catch (Exception e)
        {
            setLanguage("en");

        }
        View view = inflater.inflate(R.layout.fragment_category_detail, container, false);

        appBarLayout = view.findViewById(R.id.tab_appbar_layout);
        // The cast requires the app bar to sit inside a CoordinatorLayout, or it throws
        // ClassCastException.
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        p.setBehavior(new AppBarLayoutBehavior());

        themePref = new ThemePref(getActivity());

        // Without arguments, cid and category_name stay null, and the toolbar then has no title.
        if (getArguments() != null) {
            cid = getArguments().getString("category_id");
            category_name = getArguments().getString("category_name");
        }

        toolbar = view.findViewById(R.id.toolbar);
        // Must run after category_name is read so the toolbar gets the category title.
        setupToolbar();

        tools = new Tools(getActivity());
        setHasOptionsMenu(true);

        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The shimmer shows from the start and stays until fetchData or sendRequest calls
        // showRefresh(false).
        showRefresh(true);

        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);

        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);

        recyclerView = view.findViewById(R.id.recyclerView);
        radioList = new ArrayList<>();
        mAdapter = new AdapterCategoryDetail(getActivity(), radioList, getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        // The first load runs straight away. Later loads come only from the retry buttons or
        // swipe, both through refreshData.
        fetchData();
        onRetry();
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());

        themeColor();

        return view;
    }



    private void onRetry() {
        btn_empty_retry.setOnClickListener(view -> refreshData());
        btn_failed_retry.setOnClickListener(view -> refreshData());
    }

    /**
     * Empties the list and shows the shimmer, then waits one second before trying again. With a
     * network, fetchData may still serve the cache. Without one, the shimmer stops and the
     * no-network layout appears.
     */
    private void refreshData() {
        radioList.clear();
        mAdapter.notifyDataSetChanged();
        showRefresh(true);
        new Handler().postDelayed(() -> {
            if (tools.isNetworkAvailable()) {
                fetchData();
            } else {
                showRefresh(false);
                lyt_failed.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }


    /**
     * Chooses between the cache and the network. The category's index in the cached category list
     * is the key for its radios, so a cid not found in that list reads and writes the radios of
     * index 0.
     */
    private void fetchData() {

        int categoryPosition = 0;

        // Built with index 0 and size 1 only to read the stored length of the category list.
        fragmentCategoryPref = new FragmentCategoryPref(getContext(), 0, 1);
        int listSize = fragmentCategoryPref.getCount(0);

        // find the stored index of this category; falls back to 0 when absent
        for (int i = 0; i < listSize; i++) {

            // A new pref object is built for each index. getList(i) then reads item i of the
            // stored category list.
            fragmentCategoryPref = new FragmentCategoryPref(getContext(), i, listSize);
            ItemCategory item = fragmentCategoryPref.getList(i);

            if (cid.equals(item.getCid())) {
                categoryPosition = i;
                break;
            }
        }

        // Reads only the first cached radio and the stored radio count for this category position,
        // to decide whether a cache exists.
        fragmentCategoryDetailPref = new FragmentCategoryDetailPref(MyApplication.context, 0, 1, categoryPosition);
        ItemRadio item = fragmentCategoryDetailPref.getList(0, categoryPosition);

        int count = fragmentCategoryDetailPref.getCount(0, categoryPosition);


        // The cache counts as missing when the first radio has no category name, holds the literal
        // text "null", or the stored count is 0.
        if (item.getCategory_name() == null || item.getCategory_name().equals("null") || count == 0) {
            sendRequest(categoryPosition);
        } else {
            // The cache is used only when the splash screen's current_time equals time_update. Any
            // difference downloads the list again. Example: with count 3, cached items 0, 1 and 2
            // are read in order.
            if (ActivitySplash.current_time.equals(ActivitySplash.time_update)) {
                List<ItemRadio> items = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    fragmentCategoryDetailPref = new FragmentCategoryDetailPref(MyApplication.context, i, count, categoryPosition);
                    items.add(fragmentCategoryDetailPref.getList(i, categoryPosition));
                }

                if (items.size() == 0) {
                    lyt_empty.setVisibility(View.VISIBLE);
                } else {
                    radioList.clear();
                    radioList.addAll(items);
                    mAdapter.notifyDataSetChanged();
                    addFavorite();
                    lyt_empty.setVisibility(View.GONE);
                }
                // Both paths that show a list also hide the no-network layout and stop the
                // shimmer.
                lyt_failed.setVisibility(View.GONE);
                showRefresh(false);
            } else {
                sendRequest(categoryPosition);
            }
        }
    }


    /**
     * Requests this category's radios by appending cid to the base URL. Each parsed item is
     * written into the cache at its index under categoryPosition before the list is shown, so the next
     * fetchData can be served from the cache.
     */
    private void sendRequest(int categoryPosition) {
        JsonArrayRequest request = new JsonArrayRequest(Constant.URL_RADIO_BY_CATEGORY + cid,
                response -> {

                    // A null response shows the no-network layout and returns, leaving the shimmer
                    // running.
                    if (response == null) {
                        lyt_failed.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Gson parses the same array, so items.size() equals count. For example, a
                    // response of 5 radios writes cache indexes 0 to 4.
                    int count = response.length();
                    Gson gson = new Gson();
                    List<ItemRadio> items = gson.fromJson(response.toString(), new TypeToken<List<ItemRadio>>() {
                    }.getType());

                    for (int i = 0; i < count; i++) {
                        fragmentCategoryDetailPref = new FragmentCategoryDetailPref(getActivity(), i, count, categoryPosition);

                        // Each saveAds call writes item i under this category position, which
                        // fetchData later reads back with getList(i, categoryPosition).
                        fragmentCategoryDetailPref.saveAds(items.get(i), i, count,
                                categoryPosition, true, "");
                    }

                    // With an empty array nothing is cached and the empty layout is shown.
                    if (items.size() == 0) {
                        lyt_empty.setVisibility(View.VISIBLE);
                    } else {
                        radioList.clear();
                        radioList.addAll(items);
                        mAdapter.notifyDataSetChanged();
                        addFavorite();
                        lyt_empty.setVisibility(View.GONE);
                    }

                    lyt_failed.setVisibility(View.GONE);
                    showRefresh(false);
                }, error -> {
            lyt_failed.setVisibility(View.VISIBLE);
            showRefresh(false);
        });

        MyApplication.getInstance().addToRequestQueue(request);
    }


    /**
     * Installs the adapter's overflow handler and is called again after each fill of the list.
     * Each tap builds a popup and shows it, then looks the radio up in the favorites table. It
     * titles the favorite entry "set" or "unset" and stores that title in charSequence, and the
     * click handler reads it later to add or remove the row.
     */
    public void addFavorite() {
        mAdapter.setOnItemOverflowClickListener((v, obj, i) -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {

                    case R.id.menu_context_share:
                        // Html.fromHtml turns HTML markup in the name into plain text before
                        // sharing.
                        String title = Html.fromHtml(obj.getRadio_name()).toString();
                        String shareContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The shared text is the radio name, a blank line, the share_content
                        // string, a blank line and a fixed link, sent as plain text.
                        intent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + shareContent + "\n\n" + "https://play.google.com/store/apps/details?id=com.app.radioshemroon");
                        intent.setType("text/plain");
                        startActivity(intent);
                        return true;


                    case R.id.menu_context_favorite:

                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(
                                    obj.getRadio_id(),
                                    obj.getRadio_name(),
                                    obj.getRadio_image(),
                                    obj.getRadio_url(),
                                    obj.getCategory_name()
                            ));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                        }

                        return true;

                    default:
                        break;
                }
                return false;
            });

            popupMenu.show();

            // The handler is created when a popup opens. A menu click can only follow that, so
            // databaseHandler is set by the time the favorite case uses it.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> data = databaseHandler.getFavRow(obj.getRadio_id());

            if (data.size() == 0) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else if (data.get(0).getRadio_id().equals(obj.getRadio_id())) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Theme 0 gets the light search icon. Any other theme value gets the dark one.
        if (themePref.getCurrentTheme() == 0) {
            inflater.inflate(R.menu.menu_search_light, menu);
        } else {
            inflater.inflate(R.menu.menu_search_dark, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search is handed to MainActivity.searchAction. It returns true even when the host is not
        // a MainActivity, while other items return false.
        if (item.getItemId() == R.id.search) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).searchAction();
            }
            return true;
        }
        return false;
    }

    /**
     * By now setupToolbar has made this toolbar the support action bar, so the navigation drawer
     * attaches to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.setupNavigationDrawer(toolbar);
    }


    private void setupToolbar() {

        toolbar.setTitle(category_name);
        mainActivity.setSupportActionBar(toolbar);

    }


    /**
     * true shows the shimmer and hides the content, and false does the reverse. The swipe spinner
     * follows the same flag.
     */
    private void showRefresh(boolean isShow) {
        if (isShow) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            lyt_content.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    /**
     * Stops the shimmer's animation before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    /**
     * Theme 0 applies the light colors and theme 1 the dark ones. Any other value keeps the colors
     * from the layout.
     */
    private void themeColor() {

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
