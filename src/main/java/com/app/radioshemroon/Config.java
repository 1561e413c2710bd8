/*
 * Holds the server base address; Constant.setAdminPanelUrl overwrites it and builds every request
 * address from it.
 */
package com.app.radioshemroon;

public class Config {

    // Set from utils.AdminPanel's setting when the application starts.
    public static String ADMIN_PANEL_URL = "https://radio.example";
}
