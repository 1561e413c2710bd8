/*
 * Builds every server request address from one base and holds the shared play list and position.
 * setAdminPanelUrl writes the base back to Config and rebuilds all eight URLs, so code reading
 * Config.ADMIN_PANEL_URL and code reading these fields always agree.
 */
package com.app.radioshemroon.utils;

import com.app.radioshemroon.Config;
import com.app.radioshemroon.models.ItemRadio;

import java.util.ArrayList;

public class Constant {

    public static String URL_RECENT_RADIO;
    public static String URL_CATEGORY_RADIO;
    public static String URL_RADIO_BY_CATEGORY;
    public static String URL_RADIO_SEARCH;
    public static String URL_PRIVACY_POLICY;
    public static String URL_SOCIAL;
    public static String URL_SETTINGS;
    public static String URL_MORE_APPS;

    // The play list and the position in it that the player and the now-playing bar use.
    public static ArrayList<ItemRadio> item_radio = new ArrayList<>();
    public static int position = 0;

    static {
        // Runs once when the class is first loaded, so the URLs are never null even before the
        // stored address is applied.
        setAdminPanelUrl(Config.ADMIN_PANEL_URL);
    }

    public static void setAdminPanelUrl(String adminPanelUrl) {
        Config.ADMIN_PANEL_URL = adminPanelUrl;
        // For a base X this gives X/api.php?, and for example URL_SETTINGS becomes
        // X/api.php?get_settings.
        String api = adminPanelUrl + "/api.php?";
        URL_RECENT_RADIO = api + "get_recent_radio";
        URL_CATEGORY_RADIO = api + "get_category";
        // This and URL_RADIO_SEARCH end in "=", so callers append the category id or the search
        // keyword.
        URL_RADIO_BY_CATEGORY = api + "get_category_detail&id=";
        URL_RADIO_SEARCH = api + "get_search&keyword=";
        URL_PRIVACY_POLICY = api + "get_privacy_policy";
        URL_SOCIAL = api + "get_social";
        URL_SETTINGS = api + "get_settings";
        URL_MORE_APPS = api + "get_more_apps";
    }
}
