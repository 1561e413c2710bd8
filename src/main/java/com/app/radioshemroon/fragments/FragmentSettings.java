/*
 * Builds the settings screen shown inside MainActivity. It applies the interface language before
 * inflating the layout, then wires rows for theme, language, privacy policy, rating, more apps and
 * two runtime permissions. Theme and language choices are saved through ThemePref and the "pres"
 * preference file. They take effect by starting ActivitySplash and closing every activity in the
 * task. The permission switches follow request results and are re-read on each resume. The privacy
 * text comes either from RadioContentPref or from a Volley request, depending on two
 * ActivitySplash time values.
 */
package com.app.radioshemroon.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.radioshemroon.R;
import com.app.radioshemroon.activities.ActivitySplash;
import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.activities.MyApplication;
import com.app.radioshemroon.utils.AppBarLayoutBehavior;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.RadioContentPref;
import com.app.radioshemroon.utils.ThemePref;
import com.app.radioshemroon.utils.Tools;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Locale;

import org.json.JSONException;

public class FragmentSettings extends Fragment {

    /**
     * Set in onAttach and used later by setupToolbar and onActivityCreated, so both rely on
     * onAttach having run first.
     */
    private MainActivity mainActivity;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Both switches are assigned in setPermission and setPermissionStorage during onCreateView.
     * onResume and the permission callback dereference them afterwards.
     */
    private SwitchCompat swh_phone_state , swh_storage;
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult compares against them
     * to tell which switch a result belongs to.
     */
    private static final int PHONE_CALL_REQUEST = 1;
    private static final int STORAGE_REQUEST =2;
    /**
     * Holds the theme label picked in the theme dialog. The single-choice callback overwrites it,
     * and the OK handler reads it, so it carries state between the two lambdas.
     */
    private String single_choice_selected;
    /**
     * Same role as single_choice_selected, but for the language dialog; it starts as
     * ActivitySplash.currentLanguage so OK without a new pick keeps the current language.
     */
    private String single_choice_selected_language ;
    /**
     * Name of the private SharedPreferences file where the chosen language code is written under
     * the key "lang".
     */
    private final String str_language ="pres";
    ThemePref themePref;
    Tools tools;
    private SharedPreferences pref_language;
    SharedPreferences.Editor editor_language;

    RadioContentPref radioContentPref;

    public FragmentSettings() {  }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale must be set before inflate below, otherwise the layout's strings and
        // direction would come from the previous configuration. A null language or any exception
        // falls back to "en".
        try {
            if (ActivitySplash.language != null) {
                // Only the exact code "fa" selects Persian. Any other non-null value, for example
                // "de", is treated as English.
                if (ActivitySplash.language.equals("fa")) {
                    setLanguage("fa");
                } else {
                    setLanguage("en");
                }
            } else {
                setLanguage("en");
            }
        }catch (Exception e){
            setLanguage("en");
        }

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Opened here so the language dialog's OK handler can write the "lang" key through
        // editor_language.
        pref_language = getActivity().getSharedPreferences(str_language , Context.MODE_PRIVATE);
        editor_language = pref_language.edit();

        themePref = new ThemePref(getActivity());
        appBarLayout = view.findViewById(R.id.tab_appbar_layout);
        // This cast assumes the app bar's parent in fragment_settings is a CoordinatorLayout,
        // since only then are its params of this type.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());
        setHasOptionsMenu(false);
        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();
        tools = new Tools(getActivity());
        radioContentPref = new RadioContentPref(getContext());
        // themeColor and changeTheme both read themePref, so it has to be constructed above them.
        // The same holds for radioContentPref before getPrivacyPolicy.
        themeColor();
        changeTheme(view);
        getPrivacyPolicy(view);
        rateApps(view);
        moreApps(view);
        changeLanguage(view);
        setPermission(view);
        setPermissionStorage(view);
        return view;
    }

    /**
     * Each branch sets the Locale on the fragment's Resources configuration and pushes it with
     * updateConfiguration, which changes how later string and layout lookups resolve. It also
     * flips the window's layout direction: right-to-left for "fa", left-to-right otherwise. The
     * default branch behaves exactly like "en".
     */
    private void setLanguage(String language) {

        switch (language) {

            case "en":
                Locale locale_en = new Locale("en");
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale_en;
                resources.updateConfiguration(configuration, displayMetrics);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                break;
            case "fa":
                Locale locale_fa = new Locale("fa");
                Resources resources_fa = getResources();
                DisplayMetrics displayMetrics_fa = resources_fa.getDisplayMetrics();
                Configuration configuration_fa = resources_fa.getConfiguration();
                configuration_fa.locale = locale_fa;
                resources_fa.updateConfiguration(configuration_fa, displayMetrics_fa);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                break;
            default:
                Locale locale = new Locale("en");
                Resources resources1 = getResources();
                DisplayMetrics displayMetrics1 = resources1.getDisplayMetrics();
                Configuration configuration1 = resources1.getConfiguration();
                configuration1.locale = locale;
                resources1.updateConfiguration(configuration1, displayMetrics1);
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                break;
        }
    }

    private void changeLanguage(View view) {

        // The label is only set when currentLanguage equals one of the two literal names. Any
        // other value leaves the text from the layout unchanged.
        TextView txt_current_lang = view.findViewById(R.id.txt_current_setting);

        if (ActivitySplash.currentLanguage.equals("فارسی")) {
            txt_current_lang.setText("فارسی");
        } else if (ActivitySplash.currentLanguage.equals("English")) {
            txt_current_lang.setText("English");
        }
        View btn_language = view.findViewById(R.id.btn_switch_setting);
        btn_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is preselected at ActivitySplash.index, so that index must be a valid
                // position in dialog_set_language, or -1 for no preselection.
                final String[] language_data = getResources().getStringArray(R.array.dialog_set_language);
                single_choice_selected_language = ActivitySplash.currentLanguage;
                int item = ActivitySplash.index;

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_title_language)
                        .setSingleChoiceItems(language_data, item, (dialog, which) -> single_choice_selected_language = language_data[which])
                        .setPositiveButton(R.string.option_ok, (dialog, which) -> {
                            // The choice is matched against the literal labels, so the entries in
                            // dialog_set_language must equal these strings exactly. If neither
                            // matches, nothing is saved and only the transition override below
                            // runs.
                            if(single_choice_selected_language.equals("English")){
                                Locale locale = new Locale("en");
                                Resources resources = getResources();
                                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                                Configuration configuration = resources.getConfiguration();
                                configuration.locale = locale;
                                resources.updateConfiguration(configuration, displayMetrics);
                                // apply writes the preference asynchronously but updates the
                                // in-memory map at once, so the restarted ActivitySplash can read
                                // "lang" through the same preference file.
                                editor_language.putString("lang", "en");
                                editor_language.apply();
                                Intent intent = new Intent(getActivity(), ActivitySplash.class);
                                startActivity(intent);
                                // Starting ActivitySplash and then finishing every activity in the
                                // task restarts the app, so all screens are rebuilt in the new
                                // locale and direction.
                                getActivity().finishAffinity();
                            }else if(single_choice_selected_language.equals("فارسی")){
                                Locale locale = new Locale("fa");
                                Resources resources = getResources();
                                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                                Configuration configuration = resources.getConfiguration();
                                configuration.locale = locale;
                                resources.updateConfiguration(configuration, displayMetrics);
                                editor_language.putString("lang", "fa");
                                editor_language.apply();
                                Intent intent = new Intent(getActivity(), ActivitySplash.class);
                                startActivity(intent);
                                getActivity().finishAffinity();
                            }
                            // Passing 0 for both animations suppresses the window transition of
                            // the restart started above.
                            getActivity().overridePendingTransition(0, 0);
                        }).setNegativeButton(R.string.cancel, null).show();
            }});
    }

    @Override
    public void onResume() {
        // Both switches are rebuilt from the real grant state on every resume. This also brings
        // them back in line after a visit to system settings or after getIntoSettings is
        // cancelled. swh_phone_state and swh_storage are created in onCreateView, which always runs before this.
        super.onResume();

        boolean result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED;
        swh_phone_state.setChecked(result1);
        

        boolean result2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;

        swh_storage.setChecked(result2);
    }

    /**
     * The click listener runs after the switch has toggled, so isChecked gives the new position
     * the user asked for.
     */
    private void setPermission(View view) {

        swh_phone_state = view.findViewById(R.id.btn_switch_change_permission);

        swh_phone_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (swh_phone_state.isChecked()) {

                    // Turning the switch on only requests READ_PHONE_STATE when it is not yet
                    // granted. The switch position is then set from the result in
                    // onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) !=
                            PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_CALL_REQUEST);

                    } else {
                        swh_phone_state.setChecked(true);

                    }

                } else {
                    // An app cannot revoke its own runtime permission, so turning the switch off
                    // sends the user toward the system settings flow instead.
                    getIntoSettings();
                }
            }
        });
    }

    /**
     * Mirrors setPermission for WRITE_EXTERNAL_STORAGE, using STORAGE_REQUEST as its request code
     * and the same settings flow on switch-off.
     */
    private void setPermissionStorage(View view) {

        swh_storage = view.findViewById(R.id.btn_switch_change_permission_storage);

        swh_storage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (swh_storage.isChecked()) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);

                    } else {
                        swh_storage.setChecked(true);
                    }
                } else {
                    getIntoSettings();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PHONE_CALL_REQUEST) {

            // grantResults can be empty when the request is interrupted, so the length check keeps
            // that case on the denied path and leaves the switch off.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                swh_phone_state.setChecked(true);
                // After a grant, displayDialog shows a non-cancelable notice whose OK closes the
                // whole task.
                displayDialog();

            } else {
                swh_phone_state.setChecked(false);

            }
        }
       // Checked independently of the phone branch; each request carries exactly one permission,
       // so grantResults[0] always refers to it.
       if (requestCode == STORAGE_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                swh_storage.setChecked(true);
                displayDialog();
            } else {
                swh_storage.setChecked(false);
            }
        }
    }

    /**
     * setCancelable(false) keeps the dialog from being dismissed by back or an outside tap, so OK,
     * which calls finishAffinity, is the only way out.
     */
    public void displayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.reset_dialog_title));
        builder.setMessage(getResources().getString(R.string.reset_dialog_message));

        builder.setPositiveButton(R.string.option_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finishAffinity();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * First step of a two-dialog chain. OK moves to displayDialogs, which opens system settings,
     * while cancel leaves the permission unchanged.
     */
    public void getIntoSettings() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.getIntoPermissionSettings_title);
        builder.setMessage(R.string.getIntoPermissionSettings_description);

        builder.setCancelable(false);

        builder.setPositiveButton(R.string.option_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                displayDialogs();

            }
        }).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                onResume();

            }
        });

        AlertDialog alertDialog = builder.create() ;
        alertDialog.show();
    }

    /**
     * Uses the same title and message resources as displayDialog, but its OK first opens this
     * app's details page in system settings and then finishes all activities of the task.
     */
    public void displayDialogs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.reset_dialog_title));
        builder.setMessage(getResources().getString(R.string.reset_dialog_message));

        builder.setPositiveButton(R.string.option_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with the app's package name is what
                // ACTION_APPLICATION_DETAILS_SETTINGS expects to identify which app's details page
                // to open.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                getActivity().finishAffinity();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void changeTheme(View view) {
        TextView txt_current_theme = view.findViewById(R.id.txt_current_theme);
        // Theme indexes map to labels as 0 to light, 1 to dark and 2 to primary. Any other value
        // leaves the label from the layout.
        if (themePref.getCurrentTheme() == 0) {
            txt_current_theme.setText(getResources().getString(R.string.theme_light));
        } else if (themePref.getCurrentTheme() == 1) {
            txt_current_theme.setText(getResources().getString(R.string.theme_dark));
        } else if (themePref.getCurrentTheme() == 2) {
            txt_current_theme.setText(getResources().getString(R.string.theme_primary));
        }

        View btn_theme = view.findViewById(R.id.btn_switch_theme);
        btn_theme.setOnClickListener(v -> {
            final String[] theme_data = getResources().getStringArray(R.array.dialog_set_theme);
            // getCurrentTheme is used directly as an index into dialog_set_theme, so the array
            // must have an entry at every stored theme value, or this throws.
            single_choice_selected = theme_data[themePref.getCurrentTheme()];
            int item = themePref.getCurrentTheme();

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_theme)
                    .setSingleChoiceItems(theme_data, item, (dialog, which) -> single_choice_selected = theme_data[which])
                    .setPositiveButton(R.string.option_ok, (dialog, which) -> {
                        // The selected label is compared with the three theme strings, so the
                        // array entries must equal those resource strings for a choice to be
                        // saved. If none matches, the app still restarts with the old theme.
                        if (single_choice_selected.equals(getResources().getString(R.string.theme_light))) {
                            themePref.updateTheme(0);
                        } else if (single_choice_selected.equals(getResources().getString(R.string.theme_dark))) {
                            themePref.updateTheme(1);
                        } else if (single_choice_selected.equals(getResources().getString(R.string.theme_primary))) {
                            themePref.updateTheme(2);
                        }
                        // Restarts through ActivitySplash and closes the task so every screen is
                        // recreated with the updated theme.
                        startActivity(new Intent(getActivity(), ActivitySplash.class));
                        getActivity().finishAffinity();

                    }).setNegativeButton(R.string.cancel, null).show();
        });
    }

    public void getPrivacyPolicy(View view) {
        // When ActivitySplash.current_time equals time_update, the text is taken from
        // radioContentPref.get_json without a network call. Otherwise it is fetched from
        // Constant.URL_PRIVACY_POLICY.
        if(ActivitySplash.current_time.equals(ActivitySplash.time_update)){
            try{
                String privacyPolicy = radioContentPref.get_json();
               // The listener captures privacyPolicy, so the text shown is the one read when the
               // view was created, not when the button is tapped.
               view.findViewById(R.id.btn_privacy_policy).setOnClickListener(v -> {
                    // A null check is needed because a click can arrive after the fragment has
                    // been detached from its activity.
                    if (getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.title_about_privacy));
                        builder.setMessage(Html.fromHtml(privacyPolicy));
                        builder.setPositiveButton(getString(R.string.about_ok), null);
                        builder.show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // On this path the button gets its listener only inside the response callback. Until
            // the response arrives, and if the request fails, which only writes a log line,
            // tapping it does nothing.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Constant.URL_PRIVACY_POLICY, null,
                    response -> {
                        try {
                            // Throws JSONException when the response has no "privacy_policy"
                            // string; the catch below then leaves the button without a listener.
                            String privacyPolicy = response.getString("privacy_policy");
                            radioContentPref.saveAds(privacyPolicy);
                            view.findViewById(R.id.btn_privacy_policy).setOnClickListener(v -> {
                                if (getActivity() != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getString(R.string.title_about_privacy));
                                    builder.setMessage(Html.fromHtml(privacyPolicy));
                                    builder.setPositiveButton(getString(R.string.about_ok), null);
                                    builder.show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error -> Log.d("ERROR", "" + error.getMessage()));

            // The request is queued on the application-wide Volley queue; the response lambda runs
            // on the main thread, so touching the view there is allowed.
            MyApplication.getInstance().addToRequestQueue(request);
        }

    }

    public void rateApps(View view) {
        view.findViewById(R.id.btn_rate).setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.app.radioshemroon")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.packageName))));
            }
        });
    }

    public void moreApps(View view) {
        view.findViewById(R.id.btn_more).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps)))));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run by now, so toolbar is set and can be passed to the
        // activity's navigation drawer setup.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.toolbar_title_settings);
        // Makes this fragment's toolbar the activity's support action bar; mainActivity must
        // already be set by onAttach.
        mainActivity.setSupportActionBar(toolbar);
    }
    private void themeColor() {
        // Only themes 0 and 1 recolor the app bar and toolbar. Theme 2, or any other value, keeps
        // the colors from the layout.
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
