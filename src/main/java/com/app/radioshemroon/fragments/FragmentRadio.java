/*
 * Shows a refreshable list of radio stations loaded from a remote feed, with a shimmer placeholder
 * while loading and separate empty and no-network layouts. onCreateView applies the language
 * chosen on the splash screen, prepares the configured interstitial ad, builds the list and starts
 * the first load, while swipe-to-refresh and the retry buttons call refreshData, which loads again
 * through loadRadios. When a load ends the adapter is rebuilt over the same
 * arrayList_radio_latest, and its click and overflow listeners are attached to that new adapter.
 * Clicking a station copies the list into the shared Constant.item_radio, starts
 * RadioPlayerService and may show an interstitial. The overflow popup adds or removes a favorite
 * in the local database, or shares the station.
 */
package com.app.radioshemroon.fragments;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.radioshemroon.R;
import com.app.radioshemroon.activities.ActivitySplash;
import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.activities.MyApplication;
import com.app.radioshemroon.adapters.AdapterRadio;
import com.app.radioshemroon.models.ItemRadio;
import com.app.radioshemroon.services.RadioPlayerService;
import com.app.radioshemroon.utils.AdsPref;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.DatabaseHandler;
import com.app.radioshemroon.utils.RadioTask;
import com.app.radioshemroon.utils.ThemePref;
import com.app.radioshemroon.utils.Tools;
import com.facebook.ads.Ad;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentRadio extends Fragment {
    RecyclerView recyclerView;
    RadioTask radioTask;
    /**
     * Backs every adapter this fragment creates; refreshData and the task's onStart clear it, and
     * onEnd refills it.
     */
    ArrayList<ItemRadio> arrayList_radio_latest;
    RelativeLayout lyt_parent, lyt_content;
    View lyt_empty;
    View lyt_failed;
    ShimmerFrameLayout lyt_shimmer;
    Button btn_empty_retry, btn_failed_retry;
    Tools tools;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static and replaced after each successful load, so listeners set before a reload stay on the
     * old adapter; loadRadios sets them again on the new one.
     */
    public static AdapterRadio adapterRadio;
    ThemePref themePref;
    private DatabaseHandler databaseHandler;
    /**
     * Title the favorite menu item got when the popup opened; the click handler compares it with
     * the two option strings to choose between add and remove.
     */
    private CharSequence charSequence = null;
    private StartAppAd startAppAd;
    private InterstitialAd adMobInterstitialAd;
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    private AdsPref adsPref;
    /**
     * Counts station clicks toward the interstitial interval: it starts at 1, an ad shows when it
     * equals the interval, then it resets. With interval 3, clicks one and two raise it to 2 and
     * 3, and click three shows the ad and resets it to 1.
     */
    int counter = 1;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before the layout is inflated so the inflated views use the updated locale. Only
        // the exact string "فارسی" selects Persian; null, any other value or an exception falls
        // back to English.
        try {
            if (ActivitySplash.currentLanguage != null) {
                if (ActivitySplash.currentLanguage.equals("فارسی")) {
                    setLanguage("fa");
                } else {
                    setLanguage("en");
                }
            } else {
                setLanguage("en");
            }
        } catch (Exception e) {
            setLanguage("en");
        }

        final View view = inflater.inflate(R.layout.fragment_radio, container, false);

        lyt_parent               = view.findViewById(R.id.lyt_parent);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        themePref                = new ThemePref(getActivity());
        tools                    = new Tools(getActivity());

        // A failure while reading ad preferences or creating the ad is printed and ignored, so the
        // list still builds.
        try {
            adsPref = new AdsPref(MyApplication.context);
            loadAdNetwork();
        } catch (Exception e){
            e.printStackTrace();
        }

        arrayList_radio_latest   = new ArrayList<>();
        lyt_shimmer              = view.findViewById(R.id.shimmer_view_container);

        lyt_content              = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout       = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        lyt_empty                = view.findViewById(R.id.lyt_empty);
        lyt_failed               = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry          = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry         = view.findViewById(R.id.btn_failed_retry);

        recyclerView             = view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // An adapter over the still empty list is attached at once; onEnd later swaps in a new
        // adapter.
        adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest, getActivity());
        recyclerView.setAdapter(adapterRadio);

        // With no network nothing is requested: the failed layout is shown and the shimmer is
        // hidden so the retry button can be reached.
        if (tools.isNetworkAvailable()) {
            loadRadios();
        } else {
            lyt_failed.setVisibility(View.VISIBLE);
            showRefresh(false);
        }

        onRetry();

        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
        return view;
    }

    /**
     * Prepares at most one interstitial, chosen by the stored ad type, and only when ads are "on";
     * an id of "0" turns off the "admob" and "startapp" branches. Each listener loads a fresh ad
     * when the previous one closes, so a later show finds one ready.
     */
    private void loadAdNetwork() {
        if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if(!adsPref.getAdMobInterstitialId().equals("0")) {
                adMobInterstitialAd = new InterstitialAd(getActivity());
                adMobInterstitialAd.setAdUnitId(adsPref.getAdMobInterstitialId());
                adMobInterstitialAd.loadAd(Tools.getAdRequest(getActivity()));
                adMobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        adMobInterstitialAd.loadAd(Tools.getAdRequest(getActivity()));
                    }
                });
            }
        }else if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")){
            // For the "fan" type the listener is attached through the load config built below, not
            // through the constructor.
            fanInterstitialAd = new com.facebook.ads.InterstitialAd(getActivity(), adsPref.getFanInterstitialUnitId());
            com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) { }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    fanInterstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) { }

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

            final com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = fanInterstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();
            fanInterstitialAd.loadAd(interstitialLoadAdConfig);
        }else if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")){
            if(!adsPref.getStartappAppID().equals("0")) {
                // Only the object is created here; showInterstitialAdNetwork calls showAd on it
                // later.
                startAppAd = new StartAppAd(getActivity());
            }
        }
    }

    /**
     * Called after each station click. In the "admob" and "fan" branches counter advances only
     * while an ad is loaded, so clicks made while no ad is loaded don't count toward the interval.
     */
    private void showInterstitialAdNetwork(){
        if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if(!adsPref.getAdMobInterstitialId().equals("0")) {
                if(adMobInterstitialAd!=null && adMobInterstitialAd.isLoaded()) {
                    if(counter == adsPref.getInterstitialAdInterval()) {
                        adMobInterstitialAd.show();
                        counter = 1;
                    }else{
                        counter++;
                    }
                }
            }
        } else if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")){
            if(!adsPref.getFanInterstitialUnitId().equals("0")) {
                if(fanInterstitialAd!=null && fanInterstitialAd.isAdLoaded()) {
                    if(counter == adsPref.getInterstitialAdInterval()) {
                        fanInterstitialAd.show();
                        counter = 1;
                    }else{
                        counter++;
                    }
                }
            }
        }else if(adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")){
            // This branch does not check whether an ad is loaded, so counter advances on every
            // click and showAd is called whenever it reaches the interval.
            if(!adsPref.getStartappAppID().equals("0")) {
                if(counter == adsPref.getInterstitialAdInterval()) {
                    startAppAd.showAd();
                    counter = 1;
                }else{
                    counter++;
                }
            }
        }
    }

    /**
     * Rewrites the locale of the shared Resources configuration and sets the activity window's
     * layout direction: "fa" gives right-to-left, anything else English and left-to-right. It
     * needs the fragment attached, because getResources and getActivity are used.
     */
    private void setLanguage(String lan) {
        switch (lan) {
            case "fa": {
                Locale locale = new Locale("fa");
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                config.locale = locale;
                resources.updateConfiguration(config, dm);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                break;
            }
            case "en":
            default: {
                Locale locale = new Locale("en");
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                config.locale = locale;
                resources.updateConfiguration(config, dm);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                break;
            }
        }
    }

    /**
     * Both the empty and the failed layouts retry the same way.
     */
    private void onRetry(){
        btn_empty_retry.setOnClickListener(view -> refreshData());

        btn_failed_retry.setOnClickListener(view -> refreshData());
    }

    /**
     * Clears the list and shows the shimmer at once, then checks the network after a one-second
     * delay on the thread that created the Handler.
     */
    private void refreshData() {
        showRefresh(true);
        arrayList_radio_latest.clear();
        adapterRadio.notifyDataSetChanged();
        new Handler().postDelayed(() -> {

            if (tools.isNetworkAvailable()) {
                loadRadios();
                adapterRadio.notifyDataSetChanged();
                // loadRadios only starts the task, so at this moment the list still holds whatever
                // it had when the task started.
                adapterRadio.notifyItemRangeInserted(0, arrayList_radio_latest.size());
            } else {
                lyt_failed.setVisibility(View.VISIBLE);
                showRefresh(false);
            }
        }, 1000);
    }

    /**
     * Starts a RadioTask for the recent-radio URL. Both callbacks return early when the fragment
     * has no activity, so a result that arrives after detaching touches no views.
     */
    private void loadRadios(){
        radioTask = new RadioTask(new RadioTask.RadioListListener() {
            @Override
            public void onStart() {
                if (getActivity() == null) {
                    return;
                }
                arrayList_radio_latest.clear();
                showRefresh(true);
            }

            @Override
            public void onEnd(String success, ArrayList<ItemRadio> arrayList_radio) {
                if (getActivity() == null) {
                    return;
                }
                // Items are added before the size check, so an empty result leaves the list empty
                // and shows the empty layout below.
                arrayList_radio_latest.addAll(arrayList_radio);
                showRefresh(false);

                if (arrayList_radio.size()>0) {
                    adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest, getActivity());
                    recyclerView.setAdapter(adapterRadio);

                    // Seeds the player's shared list only when it is still empty, so a reload does
                    // not replace a list set by an earlier station click; the first station is
                    // then passed to MainActivity.changeText.
                    if (Constant.item_radio.size() == 0) {
                        Constant.item_radio.addAll(arrayList_radio_latest);
                        ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                    }


                    // A click replaces the shared player list with this load's results and stores
                    // the position, then initializes the player with that station before starting
                    // the service with ACTION_PLAY.
                    adapterRadio.setOnItemClickListener((view, item_radio, pos) -> {
                        Constant.item_radio.clear();
                        Constant.item_radio.addAll(arrayList_radio);
                        Constant.position = pos;
                        Intent intent = new Intent(getActivity(), RadioPlayerService.class);
                        RadioPlayerService.createInstance().initialize(getActivity(), Constant.item_radio.get(pos));
                        intent.setAction(RadioPlayerService.ACTION_PLAY);
                        getActivity().startService(intent);
                        // Exceptions from the ad call are only printed, so playback has already
                        // started and is not affected.
                        try{
                            showInterstitialAdNetwork();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    });

                    // The overflow listener must be attached again because the adapter was
                    // replaced above.
                    addFavorite();

                    lyt_empty.setVisibility(View.GONE);
                } else {
                    lyt_empty.setVisibility(View.VISIBLE);
                }
            }
        }, getActivity());
        // The request URL is the recent-radio endpoint with an api_key parameter appended.
        radioTask.execute(Constant.URL_RECENT_RADIO + "&api_key=YOUR_API_KEY");

        // Hidden straight away, because a load has just started.
        lyt_failed.setVisibility(View.GONE);
    }

    /**
     * Attaches the overflow handler. Each tap builds a popup, shows it, and then sets the favorite
     * item's title from a database lookup of that station id; the chosen title is kept in
     * charSequence for the click handler.
     */
    public void addFavorite(){
        adapterRadio.setOnItemOverflowClickListener((v, obj, pos) -> {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_popup, popup.getMenu());

            popup.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {

                    case R.id.menu_context_favorite:

                        // Adds a copy of the station built from its id, name, image, URL and
                        // category; removing needs only the id.
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                            updateFav();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            updateFav();
                        }
                        return true;

                    case R.id.menu_context_share:

                        // The shared text is the station name with HTML removed, a blank line, the
                        // share_content string with HTML removed, and the store link.
                        String title = Html.fromHtml(obj.getRadio_name()).toString();
                        String shareBody = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        String para2 = "\n\nhttps://play.google.com/store/apps/details?id=com.app.radioshemroon";
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + shareBody + para2);
                        shareIntent.setType("text/plain");
                        startActivity(shareIntent);

                        return true;
                }

                return false;
            });
            // Showing the popup menu
            popup.show();
            // A new handler is created on every popup and stored in the field, where the click
            // handler uses it later.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> list = databaseHandler.getFavRow(obj.getRadio_id());
            // No row means the station is not a favorite, so the item offers to add it. A first
            // row with the same id offers removal.
            if(list.size()==0) {
                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
            else if (list.get(0).getRadio_id().equals(obj.getRadio_id())) {
                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps menu items from other fragments out of this one's menu.
        menu.clear();

        // Theme 0 uses the light search menu; any other theme value uses the dark one.
        if (themePref.getCurrentTheme() == 0) {
            inflater.inflate(R.menu.menu_search_light, menu);
        } else{
            inflater.inflate(R.menu.menu_search_dark, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Search is added into fragment_container on top of the parent fragment, which is hidden,
        // and the transaction goes on the back stack tagged with the search title, so Back shows
        // the parent again.
        if (item.getItemId() == R.id.search) {
            FragmentManager fm = null;
            if (getParentFragment() != null) {
                fm = getParentFragment().getFragmentManager();
            }
            FragmentSearch fragmentSearch = new FragmentSearch();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(getParentFragment());
            transaction.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
            transaction.addToBackStack(getString(R.string.menu_search));
            transaction.commit();
            return true;
        }

        if (item.getItemId() == R.id.search) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).openTimeDialog();
            }
        }
        return false;
    }

    /**
     * true hides the content, failed and empty layouts and starts the shimmer. false shows the
     * content and stops the shimmer but leaves the empty and failed layouts as they are, so
     * callers set those themselves.
     */
    private void showRefresh(boolean value) {
        if (value) {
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
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops the shimmer before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    /**
     * Passes the first station of the shared player list to MainActivity.changeFav, so that list
     * must not be empty when a favorite changes.
     */
    private void updateFav() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(0));
        }
    }
}
