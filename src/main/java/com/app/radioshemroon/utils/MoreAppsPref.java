/*
 * Stores one promoted app's name, description, logo, link and item count in its own preferences
 * file, named "more_apps_setting" plus an index, so each index has a separate file.
 */
package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MoreAppsPref {


    private Context context;
    /**
     * Each instance fills only the slot at the index given to its constructor, so every other
     * method must be passed that same index, between 0 and 99, or it reaches a slot that was never
     * set.
     */
    private SharedPreferences[] sharedPreferences = new SharedPreferences[100];
    private SharedPreferences.Editor[] editor = new SharedPreferences.Editor[100];
    public MoreAppsPref(Context context,int index)
    {
        this.context = context;
        sharedPreferences[index] = context.getSharedPreferences("more_apps_setting"+index, Context.MODE_PRIVATE);
        editor[index] = sharedPreferences[index].edit();
    }

    /**
     * All five values go to the index's file in one apply, so they are written together.
     */
    public void saveAds(String name,String desc,String logo,String url,int index, int items)
    {
        editor[index].putString("name",name);
        editor[index].putString("desc",desc);
        editor[index].putString("logo",logo);
        editor[index].putString("url",url);
        editor[index].putInt("items",items);
        editor[index].apply();
    }

    public String get_name(int index)
    {
        return sharedPreferences[index].getString("name","");
    }

    public String get_desc(int index)
    {
        return sharedPreferences[index].getString("desc","");
    }

    public String get_logo(int index)
    {
        return sharedPreferences[index].getString("logo","");
    }

    public String get_url(int index)
    {
        return sharedPreferences[index].getString("url","");
    }

    public int get_items(int index)
    {
        return sharedPreferences[index].getInt("items",0);
    }

}
