/*
 * Holds a name, icon and link as read-only text; with no setter or value constructor, new
 * ItemSocial() returns null from every getter.
 */
package com.app.radioshemroon.models;

public class ItemSocial {

    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
