/*
 * Holds one radio's database id, server id, name, image, stream address, category and duration.
 * RadioTask fills instances with Gson, which matches JSON keys to these field names, so renaming a
 * field stops that key from being read.
 */
package com.app.radioshemroon.models;

public class ItemRadio {

    /**
     * Has no constructor argument; it stays 0 unless setId is called.
     */
    private int id;
    private String radio_id;
    private String radio_name;
    private String radio_image;
    private String radio_url;
    private String category_name;
    /**
     * Has a getter only, so it is null unless Gson fills it from a "duration" key.
     */
    private String duration;

    /**
     * The no-argument constructor lets Gson create instances without calling the others.
     */
    public ItemRadio() {
    }

    public ItemRadio(String radio_id) {
        this.radio_id = radio_id;
    }

    public ItemRadio(String radio_id, String radio_name, String radio_image, String radio_url, String category_name) {
        this.radio_id = radio_id;
        this.radio_name = radio_name;
        this.radio_image = radio_image;
        this.radio_url = radio_url;
        this.category_name = category_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public void setRadio_image(String radio_image) {
        this.radio_image = radio_image;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public void setRadio_url(String radio_url) {
        this.radio_url = radio_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getDuration() {
        return duration;
    }
}
