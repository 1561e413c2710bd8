/*
 * Caches one radio entry of one category in its own preference file, so a category's station list
 * can be saved and rebuilt slot by slot. Each instance opens only the file for the category and
 * position given to its constructor. saveAds and the getters must use those same indices, because
 * every other array cell stays null. The number of rows comes from the category total that
 * FragmentCategoryPref keeps in slot 0.
 */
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

    public FragmentCategoryDetailPref(Context context, int index, int count, int categoryIndex) {
        this.context = context;
        fragmentCategoryPref = new FragmentCategoryPref(context, 0, 1);

        // categoryIndex must be below that stored category total and index below count. If no
        // categories are saved, the first dimension is 0 and the constructor throws.
        sharedPreferences = new SharedPreferences[fragmentCategoryPref.getCount(0)][count];
        editor = new SharedPreferences.Editor[fragmentCategoryPref.getCount(0)][count];
        try {
            // The file name joins the two indices directly, so category 2 with position 5 uses
            // category_detail_setting25.
            sharedPreferences[categoryIndex][index] = context.getSharedPreferences
                    ("category_detail_setting" + categoryIndex + index, Context.MODE_PRIVATE);
        } catch (Exception e) {
            // Falls back to the application-wide context when the given context fails.
            sharedPreferences[categoryIndex][index] = MyApplication.context.getSharedPreferences
                    ("category_detail_setting" + categoryIndex + index, Context.MODE_PRIVATE);
        }
        editor[categoryIndex][index] = sharedPreferences[categoryIndex][index].edit();
    }

    public void saveAds(ItemRadio item, int index, int count, int categoryIndex, boolean header, String categoryId) {

        // When header is false only the category id is written; otherwise the station fields and
        // the list length are written.
        if (!header) {
            editor[categoryIndex][index].putString("category_id", categoryId);
        } else {
            editor[categoryIndex][index].putInt("id", item.getId());
            editor[categoryIndex][index].putString("radio_id", item.getRadio_id());
            editor[categoryIndex][index].putString("radio_name", item.getRadio_name());
            editor[categoryIndex][index].putString("radio_image", item.getRadio_image());
            editor[categoryIndex][index].putString("radio_url", item.getRadio_url());
            editor[categoryIndex][index].putString("category_name", item.getCategory_name());
            editor[categoryIndex][index].putString("duration", item.getDuration());
            editor[categoryIndex][index].putInt("len", count);
        }
        editor[categoryIndex][index].apply();
    }

    public int getCount(int index, int categoryIndex) {
        return sharedPreferences[categoryIndex][index].getInt("len", 0);
    }

    /**
     * Fields that were never saved read back as the string "null", and id, duration and
     * category_id are not restored.
     */
    public ItemRadio getList(int index, int categoryIndex) {
        ItemRadio item;
        item = new ItemRadio
                (sharedPreferences[categoryIndex][index].getString("radio_id", "null")
                        , sharedPreferences[categoryIndex][index].getString("radio_name", "null")
                        , sharedPreferences[categoryIndex][index].getString("radio_image", "null")
                        , sharedPreferences[categoryIndex][index].getString("radio_url", "null")
                        , sharedPreferences[categoryIndex][index].getString("category_name", "null"));
        return item;
    }

}
