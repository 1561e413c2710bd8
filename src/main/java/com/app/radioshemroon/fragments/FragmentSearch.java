/*
 * Searches radio stations by keyword and lists the results. onCreateView applies the language
 * chosen on the splash screen, wires the search box, the clear button and both retry buttons, and
 * raises the keyboard. A search, started from the keyboard's search action or a retry button,
 * checks connectivity and then, after a short delay, runs RadioTask. RadioTask fetches JSON on a
 * worker thread, refills the shared itemRadios list and rebuilds the adapter. Tapping a result
 * copies the list into Constant.item_radio and asks MainActivity to play that position, while the
 * overflow menu shares a station or toggles it in the favorites database.
 */
package com.app.radioshemroon.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.R;
import com.app.radioshemroon.activities.ActivitySplash;
import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.adapters.AdapterRadio;
import com.app.radioshemroon.models.ItemRadio;
import com.app.radioshemroon.services.parser.JSONParser;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.DatabaseHandler;
import com.app.radioshemroon.utils.SharedPref;
import com.app.radioshemroon.utils.ThemePref;
import com.app.radioshemroon.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSearch extends Fragment {

    private Toolbar toolbar;
    ProgressBar progressBar;
    View lyt_empty, lyt_failed;
    Button btn_failed_retry, btn_empty_retry;
    RecyclerView recyclerView;
    /**
     * The one list every adapter built here wraps; RadioTask clears it in onPreExecute and again
     * before parsing, then appends the parsed stations.
     */
    ArrayList<ItemRadio> itemRadios;
    AdapterRadio adapterRadio;
    SharedPref sharedPref;
    ThemePref themePref;
    private MainActivity mainActivity;
    private EditText et_search;
    private ImageButton bt_clear;
    Tools tools;
    /**
     * Holds the favorite menu item's title as set when the popup opened; the click handler
     * compares it with the two option strings to choose between adding and removing.
     */
    private CharSequence charSequence = null;
    /**
     * Created again each time an overflow menu opens, just before the favorite lookup.
     */
    private DatabaseHandler databaseHandler;

    public FragmentSearch() {
    }

    /**
     * ctx must be an Activity; a failed cast or any other exception is caught and printed. The
     * window is first set to keep the keyboard hidden, and the method returns early without a
     * focused view or window token, because hideSoftInputFromWindow needs that token.
     */
    public static void hideKeyboard(Context ctx) {
        try {
            ((Activity) ctx).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (((Activity) ctx).getCurrentFocus() == null || ((Activity) ctx).getCurrentFocus().getWindowToken() == null)
                return;
            InputMethodManager inputManager = (InputMethodManager)
                    ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(((Activity) ctx).getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike hideKeyboard there is no cast and no exception handling, so any Context offering the
     * input method service works.
     */
    public static void showKeyboard(Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    /**
     * Updates the shared Resources configuration in place, so the locale applies to later resource
     * lookups and inflation as well as to this fragment. "fa" selects Persian with right-to-left
     * layout; "en" and any other code select English with left-to-right layout. getActivity() must
     * be non-null here.
     */
    private void setLanguage(String code) {
        switch (code) {
            case "en":
                // English
                Locale locale0 = new Locale("en");
                Resources res0 = getResources();
                DisplayMetrics dm0 = res0.getDisplayMetrics();
                Configuration conf0 = res0.getConfiguration();
                conf0.locale = locale0;
                res0.updateConfiguration(conf0, dm0);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                break;
            case "fa":
                // Persian
                Locale locale1 = new Locale("fa");
                Resources res1 = getResources();
                DisplayMetrics dm1 = res1.getDisplayMetrics();
                Configuration conf1 = res1.getConfiguration();
                conf1.locale = locale1;
                res1.updateConfiguration(conf1, dm1);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                break;
            default:
                // English
                Locale locale2 = new Locale("en");
                Resources res2 = getResources();
                DisplayMetrics dm2 = res2.getDisplayMetrics();
                Configuration conf2 = res2.getConfiguration();
                conf2.locale = locale2;
                res2.updateConfiguration(conf2, dm2);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity or this cast throws; setupToolbar and onActivityCreated
        // rely on this reference.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set Language
        try {
            // Mapping: a null language gives English, the Persian label gives "fa", any other
            // value gives English, and any exception also falls back to English.
            if (ActivitySplash.currentLanguage == null) {
                setLanguage("en");
            } else {
                switch (ActivitySplash.currentLanguage) {
                    case "فارسی":
                        setLanguage("fa");
                        break;
                    default:
                        setLanguage("en");
                        break;
                }
            }

        } catch (Exception e) {
            setLanguage("en");
        }

        // Inflated only after the locale is set, so the layout's strings resolve in the chosen
        // language.
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        themePref = new ThemePref(getActivity());

        toolbar = view.findViewById(R.id.toolbar);
        // Needs mainActivity, which onAttach sets before this method runs.
        setupToolbar();

        et_search = view.findViewById(R.id.et_search);
        // Focus is requested here and showKeyboard runs at the end, so the user can type straight
        // away.
        et_search.requestFocus();
        et_search.setFocusable(true);

        bt_clear = view.findViewById(R.id.bt_clear);
        // Stays hidden until the text watcher sees non-blank text.
        bt_clear.setVisibility(View.GONE);
        et_search.addTextChangedListener(textWatcher);

        // Setting empty text fires the watcher, which hides this button again.
        bt_clear.setOnClickListener((View v) -> et_search.setText(""));

        // Only the keyboard's search action is consumed; other actions return false so their
        // default handling still applies.
        et_search.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(getActivity());
                searchAction();
                return true;
            }
            return false;
        });

        if (getActivity() != null) {
            sharedPref = new SharedPref(getActivity());
        }
        tools = new Tools(getActivity());
        itemRadios = new ArrayList<>();
        progressBar = view.findViewById(R.id.progressBar);
        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);
        recyclerView = view.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Both retry buttons rerun the search with whatever text the box holds now.
        btn_empty_retry.setOnClickListener((View v) -> searchAction());

        btn_failed_retry.setOnClickListener((View v) -> searchAction());

        themeColor();
        showKeyboard(getActivity());

        return view;
    }

    /**
     * The keyword is trimmed, so "  jazz " is sent as "jazz", URL-encoded and appended to the
     * search URL ahead of the key parameter. Blank input only shows a toast; without a network the
     * failure layout is shown and the list is left as it is. The Handler runs the task 250 ms
     * later on the calling thread, here the main thread; each call starts its own task, and
     * overlapping tasks share itemRadios.
     */
    private void searchAction() {
        if (tools.isNetworkAvailable()) {
            String keyword = et_search.getText().toString().trim();
            if (!keyword.equals("")) {
                new Handler().postDelayed(() -> new RadioTask().execute(Constant.URL_RADIO_SEARCH + Uri.encode(keyword) + "&api_key=YOUR_API_KEY"), 250);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_search_input), Toast.LENGTH_SHORT).show();
            }
        } else {
            lyt_failed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh adapter over itemRadios on every call, then lets setEmpty choose between the
     * list and the empty layout.
     */
    public void setAdapterToRecyclerView() {
        adapterRadio = new AdapterRadio(getActivity(), itemRadios, getActivity());
        recyclerView.setAdapter(adapterRadio);
        setEmpty();

        adapterRadio.setOnItemClickListener((View view, ItemRadio radio, int position) -> {
            // The whole current list is copied before clickPlay, so the position passed to the
            // player indexes the same stations the user saw.
            Constant.item_radio.clear();
            Constant.item_radio.addAll(itemRadios);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).clickPlay(position, true);
            }
        });
    }

    /**
     * Must run after setAdapterToRecyclerView, because the listener is attached to whichever
     * adapter exists at that moment and each search replaces it.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((View v, ItemRadio radio, int pos) -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener((MenuItem mi) -> {
                switch (mi.getItemId()) {
                    case R.id.menu_context_share:
                        // Html.fromHtml strips markup from the station name and the share text, so
                        // the shared message is plain text.
                        final String title = Html.fromHtml(radio.getRadio_name()).toString();
                        final String shareContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        final String appLink = "https://play.google.com/store/apps/details?id=" + "com.app.radioshemroon";
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + shareContent + "\n\n" + appLink);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;
                    case R.id.menu_context_favorite:
                        // Acts on the title chosen when the menu opened: the "set" title adds the
                        // station with its five fields, the "unset" title removes it by id, and
                        // any other title does nothing.
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(
                                    radio.getRadio_id(),
                                    radio.getRadio_name(),
                                    radio.getRadio_image(),
                                    radio.getRadio_url(),
                                    radio.getCategory_name()
                            ));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(
                                    radio.getRadio_id()
                            ));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            });
            popupMenu.show();
            // The favorite title is set after show(), from a database lookup by the station's id.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> data = databaseHandler.getFavRow(radio.getRadio_id());
            // No matching row means the station is not a favorite, so the item offers adding; a
            // row whose id equals the station's id makes it offer removal.
            if (data.size() == 0) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else {
                if (data.get(0).getRadio_id().equals(radio.getRadio_id())) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }
        });
    }

    /**
     * The progress bar is always hidden; the list shows if it has at least one station, otherwise
     * the empty layout shows.
     */
    public void setEmpty() {
        progressBar.setVisibility(View.GONE);
        if (itemRadios.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_empty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            lyt_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // toolbar was assigned in onCreateView, which runs before this callback, so the drawer is
        // attached to the inflated toolbar.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.menu_search));
        mainActivity.setSupportActionBar(toolbar);
    }

    /**
     * Initialised when the fragment is constructed, so it exists before onCreateView registers it.
     * Only onTextChanged acts: whitespace-only text such as "   " trims to length 0 and hides the
     * clear button.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() == 0) {
                bt_clear.setVisibility(View.GONE);
            } else {
                bt_clear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Theme 0 gives light colours and theme 1 dark ones; any other value leaves the layout's own
     * colours.
     */
    public void themeColor() {
        if (themePref.getCurrentTheme() == 0) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            et_search.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
            et_search.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
            bt_clear.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey));
        } else if (themePref.getCurrentTheme() == 1) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorToolbarDark));
            et_search.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            et_search.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            bt_clear.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    /**
     * Runs onPreExecute and onPostExecute on the main thread and doInBackground on a worker
     * thread, so views are touched only in the first and last.
     */
    private class RadioTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Clearing the list and hiding the empty and failure layouts leaves only the progress
            // bar visible while the request runs.
            itemRadios.clear();
            lyt_empty.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; params[0] is the complete search URL built in
            // searchAction.
            return JSONParser.okHttpGET(params[0], getContext());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null activity means the fragment is no longer attached, so the result is dropped
            // and no views are touched.
            if (getActivity() != null) {
                if (result != null && result.length() != 0) {
                    // A search started before this one may have filled the list meanwhile.
                    itemRadios.clear();
                    try {
                        JSONObject mainJson = new JSONObject(result);
                        // Expects a top-level object holding an array under this key, with each
                        // element carrying all five string fields; a missing field makes getString
                        // throw, the failure layout appears, and stations parsed before the bad
                        // element remain in the list.
                        JSONArray jsonarray = mainJson.getJSONArray("YourRadioApp");
                        JSONObject jsonobject = null;
                        for (int i = 0; i < jsonarray.length(); i++) {
                            jsonobject = jsonarray.getJSONObject(i);
                            String radio_id = jsonobject.getString("radio_id");
                            String radio_name = jsonobject.getString("radio_name");
                            String radio_image = jsonobject.getString("radio_image");
                            String radio_url = jsonobject.getString("radio_url");
                            String cat_name = jsonobject.getString("category_name");
                            ItemRadio itemRadio = new ItemRadio(
                                    radio_id, radio_name, radio_image, radio_url, cat_name
                            );
                            itemRadios.add(itemRadio);
                        }
                        // setEmpty, called inside setAdapterToRecyclerView, then sets this
                        // layout's visibility again from the list size.
                        lyt_empty.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        lyt_failed.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                    // The adapter is rebuilt even after a parse error, so any stations parsed
                    // before it are still shown.
                    setAdapterToRecyclerView();
                    // Reattaches the overflow menu listener, since the adapter built on the
                    // previous line has none.
                    addFavorite();
                } else {
                    // A null or empty response means the request failed: the failure layout replaces
                    // the progress bar shown in onPreExecute.
                    progressBar.setVisibility(View.GONE);
                    lyt_failed.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
