/*
 * Holds one category's id, name, image name and radio count, all as text, fixed at construction.
 */
package com.app.radioshemroon.models;

public class ItemCategory {

    private String cid;
    private String category_name;
    private String category_image;
    /**
     * Kept as text, so a caller needing a number must parse it.
     */
    private String radio_count;

    public ItemCategory(String cid, String category_name, String category_image, String radio_count) {
        this.cid = cid;
        this.category_name = category_name;
        this.category_image = category_image;
        this.radio_count = radio_count;
    }

    public String getCid() {
        return cid;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public String getRadio_count() {
        return radio_count;
    }
}
