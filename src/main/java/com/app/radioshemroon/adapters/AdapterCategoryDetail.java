/*
 * Makes a tap on a category's radio copy the whole list into Constant.item_radio as the play list,
 * then start the tapped position as a new radio.
 */
package com.app.radioshemroon.adapters;

import android.app.Activity;
import android.content.Context;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.models.ItemRadio;
import com.app.radioshemroon.utils.Constant;

import java.util.List;

/**
 * A category's radios. A tap plays the tapped radio with this list as the play list.
 */
public class AdapterCategoryDetail extends AdapterRadio {

    public AdapterCategoryDetail(Context context, List<ItemRadio> items, Activity activity) {
        super(context, items, activity);
        setOnItemClickListener((view, radio, position) -> {
            // The list is copied, not shared, so the play list is not tied to this adapter's own
            // list; the activity must be a MainActivity or the cast throws.
            Constant.item_radio.clear();
            Constant.item_radio.addAll(items);
            ((MainActivity) activity).clickPlay(position, true);
        });
    }
}
