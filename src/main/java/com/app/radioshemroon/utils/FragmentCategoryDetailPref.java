package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.radioshemroon.activities.MyApplication;
import com.app.radioshemroon.models.ItemRadio;

public class FragmentCategoryDetailPref {
    private SharedPreferences[][] sharedPreferences;
    private SharedPreferences.Editor[][] editor;
    private Context context;
    private FragmentCategoryPref fragmentCategoryPref;

    public FragmentCategoryDetailPref(Context context, int lenght, int len, int len1) {
        this.context = context;
        fragmentCategoryPref = new FragmentCategoryPref(context, 0, 1);

        sharedPreferences = new SharedPreferences[fragmentCategoryPref.getLem(0)][len];
        editor = new SharedPreferences.Editor[fragmentCategoryPref.getLem(0)][len];
        try {
            sharedPreferences[len1][lenght] = context.getSharedPreferences
                    ("category_detail_setting" + len1 + lenght, Context.MODE_PRIVATE);
        } catch (Exception e) {
            sharedPreferences[len1][lenght] = MyApplication.context.getSharedPreferences
                    ("category_detail_setting" + len1 + lenght, Context.MODE_PRIVATE);
        }
        editor[len1][lenght] = sharedPreferences[len1][lenght].edit();
    }

    public void saveAds(ItemRadio genralAds, int lenght, int len, int len1, boolean header, String val) {

        if (!header) {
            editor[len1][lenght].putString("category_id", val);
        } else {
            editor[len1][lenght].putInt("id", genralAds.getId());
            editor[len1][lenght].putString("radio_id", genralAds.getRadio_id());
            editor[len1][lenght].putString("radio_name", genralAds.getRadio_name());
            editor[len1][lenght].putString("radio_image", genralAds.getRadio_image());
            editor[len1][lenght].putString("radio_url", genralAds.getRadio_url());
            editor[len1][lenght].putString("category_name", genralAds.getCategory_name());
            editor[len1][lenght].putString("duration", genralAds.getDuration());
            editor[len1][lenght].putInt("len", len);
        }
        editor[len1][lenght].apply();
    }

    public int getLem(int lenght, int len1) {
        return sharedPreferences[len1][lenght].getInt("len", 0);
    }

    public ItemRadio getList(int lenght, int len1) {
        ItemRadio genralAds;
        genralAds = new ItemRadio
                (sharedPreferences[len1][lenght].getString("radio_id", "null")
                        , sharedPreferences[len1][lenght].getString("radio_name", "null")
                        , sharedPreferences[len1][lenght].getString("radio_image", "null")
                        , sharedPreferences[len1][lenght].getString("radio_url", "null")
                        , sharedPreferences[len1][lenght].getString("category_name", "null"));
        return genralAds;
    }

}
