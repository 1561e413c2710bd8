/*
 * Stores each category in its own preference file, named category_setting plus its position, and
 * reads it back as an ItemCategory. Only the slot at the constructor's index is opened, so
 * saveAds, getCount and getList must use that same index. The total list length is saved with
 * every entry, which lets a reader learn the count from any slot.
 */
package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.radioshemroon.activities.MyApplication;
import com.app.radioshemroon.models.ItemCategory;

public class FragmentCategoryPref {
    private SharedPreferences[] sharedPreferences;
    private SharedPreferences.Editor[] editor;
    private Context context;

    public FragmentCategoryPref(Context context, int index, int count) {
        this.context = context;

        // The arrays are sized by count but only one cell is filled, so index must be below count.
        sharedPreferences = new SharedPreferences[count];
        editor = new SharedPreferences.Editor[count];
        try {
            sharedPreferences[index] = context.getSharedPreferences
                    ("category_setting" + index, Context.MODE_PRIVATE);
        } catch (Exception e) {
            sharedPreferences[index] = MyApplication.context.getSharedPreferences
                    ("category_setting"+ index, Context.MODE_PRIVATE);
        }

        editor[index] = sharedPreferences[index].edit();
    }

    public void saveAds(ItemCategory item, int index, int count) {

        editor[index].putString("cid", item.getCid());
        editor[index].putString("category_name", item.getCategory_name());
        editor[index].putString("category_image", item.getCategory_image());
        editor[index].putString("radio_count", item.getRadio_count());
        // Saving 4 categories writes len 4 into each of the 4 files, and getCount returns 0 before
        // any save.
        editor[index].putInt("len", count);
        editor[index].apply();
    }

    public int getCount(int index) {
        return sharedPreferences[index].getInt("len", 0);
    }

    public ItemCategory getList(int index) {
        ItemCategory item;
        item = new ItemCategory
                (sharedPreferences[index].getString("cid", "null")
                        , sharedPreferences[index].getString("category_name", "null")
                        , sharedPreferences[index].getString("category_image", "null")
                        , sharedPreferences[index].getString("radio_count", "null"));
        return item;
    }
}
