/*
 * Lists the radios saved in the favorites database and shows the no-favorite layout when there are
 * none. onResume reloads the rows and builds a new adapter each time, so changes made elsewhere
 * show on return. Tapping a row hands the whole favorites list to the player as its queue and
 * starts playback. Each row's overflow menu shares the radio or toggles it as a favorite. Removing
 * a favorite detaches and reattaches the fragment to rebuild its view from the database, then
 * updateFav notifies MainActivity.
 */
package com.app.radioshemroon.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.R;
import com.app.radioshemroon.activities.ActivitySplash;
import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.adapters.AdapterRadio;
import com.app.radioshemroon.models.ItemRadio;
import com.app.radioshemroon.services.RadioPlayerService;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.DatabaseHandler;
import com.app.radioshemroon.utils.ThemePref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentFavorite extends Fragment {

    View root_view;
    RecyclerView recyclerView;
    LinearLayout linearLayout;
    DatabaseHandler databaseHandler;

    /**
     * Replaced by a new list from getAllData in onCreateView and in each onResume. It is cast to
     * ArrayList for the adapter, so getAllData must return an ArrayList.
     */
    private List<ItemRadio> data = new ArrayList<>();
    AdapterRadio mAdapterFavorite;
    /**
     * Holds the favorite item's title from the last popup that was opened, which decides add or
     * remove on click.
     */
    private CharSequence charSequence = null;
    ThemePref themePref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Persian only when the saved language equals this fixed name. A null value, any other
            // value or an exception falls back to English.
            if (ActivitySplash.currentLanguage != null && ActivitySplash.currentLanguage.equals("\u0641\u0627\u0631\u0633\u06cc")) {
                setLanguage("fa");

            } else {

                setLanguage("en");
            }
        }catch (Exception e)
        {
            setLanguage("en");

        }

        root_view = inflater.inflate(R.layout.fragment_favorite, container, false);
        setHasOptionsMenu(true);

        linearLayout = root_view.findViewById(R.id.lyt_no_favorite);
        recyclerView = root_view.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        themePref = new ThemePref(getActivity());

        databaseHandler = new DatabaseHandler(getActivity());
        data = databaseHandler.getAllData();

        mAdapterFavorite = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data, getActivity());
        recyclerView.setAdapter(mAdapterFavorite);

        // When the list is empty the no-favorite layout is shown. It is made INVISIBLE rather than
        // GONE, so it keeps its space.
        if (data.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.INVISIBLE);
        }

        return root_view;
    }

    @Override
    public void onResume() {
        // Reloads from the database and replaces the adapter on each resume. The click and
        // overflow listeners must be set again here because they belong to the new adapter.
        data = databaseHandler.getAllData();
        mAdapterFavorite = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data, getActivity());
        recyclerView.setAdapter(mAdapterFavorite);

        mAdapterFavorite.setOnItemClickListener((view, obj, position) -> {

            // The shared queue becomes this favorites list, and Constant.position marks the tapped
            // row so the player starts there.
            Constant.item_radio.clear();
            Constant.item_radio.addAll(data);

            Constant.position = position;

            Intent intent = new Intent(getActivity(), RadioPlayerService.class);
            // The player instance gets the chosen radio before the service receives ACTION_PLAY.
            RadioPlayerService.createInstance().initialize(getActivity(), Constant.item_radio.get(position));
            intent.setAction(RadioPlayerService.ACTION_PLAY);
            getActivity().startService(intent);

        });

        addFavorite();

        if (data.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.INVISIBLE);
        }

        super.onResume();
    }

    /**
     * Sets the locale and layout direction: "fa" gives right-to-left, and every other code gives
     * English and left-to-right. It changes the activity's shared resources.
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


    /**
     * Works like the category screen's menu, with extra steps. After adding a radio, updateFav
     * tells MainActivity. After removing one, the fragment is rebuilt so the row disappears, and
     * then MainActivity is told.
     */
    public void addFavorite() {
        mAdapterFavorite.setOnItemOverflowClickListener((v, obj, i) -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {

                    case R.id.menu_context_share:
                        String title = Html.fromHtml(obj.getRadio_name()).toString();
                        String shareContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The shared text is the radio name, share_content and a fixed link,
                        // separated by blank lines.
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
                            updateFav();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            refreshFragment();
                            updateFav();
                        }
                        return true;

                    default:
                        break;
                }
                return false;
            });

            popupMenu.show();
            // Created when a popup opens, so databaseHandler is set before any menu click uses it.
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

            // Opens search over the parent fragment: it hides the parent, adds FragmentSearch to
            // fragment_container and puts the step on the back stack, so Back returns here. This
            // needs a parent fragment.
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();

            FragmentSearch fragmentSearch = new FragmentSearch();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.hide(getParentFragment());
            fragmentTransaction.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
            fragmentTransaction.addToBackStack(getString(R.string.menu_search));
            fragmentTransaction.commit();
            return true;
        }
        return false;
    }

    /**
     * commitNow runs each transaction at once, so the detach finishes before the attach rebuilds
     * the view from the database.
     */
    public void refreshFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        // Two transactions: detach and attach in one are collapsed and leave the view as it is.
        fragmentManager.beginTransaction().detach(this).commitNow();
        fragmentManager.beginTransaction().attach(this).commitNow();
    }


    /**
     * Passes the first radio of the shared player queue to MainActivity.changeFav. It does nothing
     * once the fragment is detached from its activity.
     */
    private void updateFav() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(0));
        }
    }

}
