package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MoreAppsPref {


    private Context context;
    /**
     * Only the slot for the index given to the constructor is filled, so every method must be
     * called with that same index, which must be 0 to 99.
     */
    private SharedPreferences[] sharedPreferences = new SharedPreferences[100];
    private SharedPreferences.Editor[] editor = new SharedPreferences.Editor[100];
    public MoreAppsPref(Context context,int ii)
    {
        this.context = context;
        // Each index has its own file, e.g. index 3 uses "more_apps_setting3".
        sharedPreferences[ii] = context.getSharedPreferences("more_apps_setting"+ii, Context.MODE_PRIVATE);
        editor[ii] = sharedPreferences[ii].edit();
    }

    /**
     * Overwrites the stored entry for this index. The items count is written with every entry.
     */
    public void saveAds(String name,String desc,String logo,String url,int ii, int items)
    {
        editor[ii].putString("name",name);
        editor[ii].putString("desc",desc);
        editor[ii].putString("logo",logo);
        editor[ii].putString("url",url);
        editor[ii].putInt("items",items);
        editor[ii].apply();
    }

    public String get_name(int ii)
    {
        return sharedPreferences[ii].getString("name","");
    }

    public String get_desc(int ii)
    {
        return sharedPreferences[ii].getString("desc","");
    }

    public String get_logo(int ii)
    {
        return sharedPreferences[ii].getString("logo","");
    }

    public String get_url(int ii)
    {
        return sharedPreferences[ii].getString("url","");
    }

    public int get_items(int ii)
    {
        // Returns 0 when nothing has been saved for this index.
        return sharedPreferences[ii].getInt("items",0);
    }

}
