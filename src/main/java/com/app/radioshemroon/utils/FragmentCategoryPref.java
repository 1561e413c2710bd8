package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.radioshemroon.activities.MyApplication;
import com.app.radioshemroon.models.ItemCategory;

public class FragmentCategoryPref {
    private SharedPreferences[] sharedPreferences;
    private SharedPreferences.Editor[] editor;
    private Context context;

    public FragmentCategoryPref(Context context, int lenght, int len) {
        this.context = context;

        sharedPreferences = new SharedPreferences[len];
        editor = new SharedPreferences.Editor[len];
        try {
            sharedPreferences[lenght] = context.getSharedPreferences
                    ("category_setting" + lenght, Context.MODE_PRIVATE);
        } catch (Exception e) {
            sharedPreferences[lenght] = MyApplication.context.getSharedPreferences
                    ("category_setting"+ lenght, Context.MODE_PRIVATE);
        }

        editor[lenght] = sharedPreferences[lenght].edit();
    }

    public void saveAds(ItemCategory genralAds, int lenght, int len) {

        editor[lenght].putString("cid", genralAds.getCid());
        editor[lenght].putString("category_name", genralAds.getCategory_name());
        editor[lenght].putString("category_image", genralAds.getCategory_image());
        editor[lenght].putString("radio_count", genralAds.getRadio_count());
        editor[lenght].putInt("len", len);
        editor[lenght].apply();
    }

    public int getLem(int len) {
        return sharedPreferences[len].getInt("len", 0);
    }

    public ItemCategory getList(int lenght) {
        ItemCategory genralAds;
        genralAds = new ItemCategory
                (sharedPreferences[lenght].getString("cid", "null")
                        , sharedPreferences[lenght].getString("category_name", "null")
                        , sharedPreferences[lenght].getString("category_image", "null")
                        , sharedPreferences[lenght].getString("radio_count", "null"));
        return genralAds;
    }
}
