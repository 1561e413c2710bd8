/*
 * Shows radio categories in a RecyclerView, each row with its name, station count and an image
 * loaded from the admin panel, and narrows the rows by a case-insensitive name search. The list
 * given to the constructor is never changed. The filter builds a second list, and binding and
 * counting read from that one; publishing it redraws every row. Taps go to the listener set
 * through setOnItemClickListener, behind a shared two-second guard against repeated taps.
 */
package com.app.radioshemroon.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.Config;
import com.app.radioshemroon.R;
import com.app.radioshemroon.models.ItemCategory;
import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.MyViewHolder> implements Filterable {

    /**
     * Receives the tapped view, the category bound to that row, and the position the row had when
     * it was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ItemCategory obj, int position);
    }

    private List<ItemCategory> categoryList;
    /**
     * Starts as the same list object as categoryList, so both fields point to one list until a
     * filter result is published.
     */
    private List<ItemCategory> categoryListFiltered;
    private Context context;
    private OnItemClickListener mOnItemClickListener;

    public AdapterCategory(Context ctx, List<ItemCategory> categoryList) {
        this.context = ctx;
        this.categoryList = categoryList;
        this.categoryListFiltered = categoryList;
    }

    /**
     * One flag for the whole adapter, not one per row: a tap on any row blocks taps on every row
     * until the delayed reset runs.
     */
    private boolean clicked = false;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_category;
        private TextView txt_category_name;
        private TextView txt_radio_count;
        private MaterialRippleLayout rippleLayout;

        public MyViewHolder(View v) {
            super(v);
            rippleLayout = v.findViewById(R.id.ripple);
            txt_category_name = v.findViewById(R.id.txt_category_name);
            txt_radio_count = v.findViewById(R.id.txt_radio_count);
            img_category = v.findViewById(R.id.img_category);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_category, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ItemCategory p = categoryListFiltered.get(position);

        holder.txt_category_name.setText(p.getCategory_name());
        // The count is followed by a space and the station string resource; a count of 12 becomes
        // "12 " plus that text.
        holder.txt_radio_count.setText(p.getRadio_count()+" "+context.getResources().getString(R.string.station));
        holder.txt_radio_count.setVisibility(View.VISIBLE);

        // An image named "rock.png" is loaded from ADMIN_PANEL_URL + "/upload/category/rock.png",
        // with ic_thumbnail shown while it loads.
        Picasso.get()
                .load(Config.ADMIN_PANEL_URL + "/upload/category/" + p.getCategory_image())
                .placeholder(R.drawable.ic_thumbnail)
                .into(holder.img_category);

        holder.rippleLayout.setOnClickListener(v -> {
            // ignore repeated taps for two seconds
            if (clicked) {
                return;
            }
            clicked = true;
            // The click runs on the main thread, so this Handler posts the reset to the main
            // looper 2000 ms later.
            new Handler().postDelayed(() -> clicked = false, 2000);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, p, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // If the filtered list is null, size() throws and the count is reported as 0.
        try {
            return categoryListFiltered.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query hands back the full list object itself, not a copy, which brings
                // back every row.
                String charString = charSequence.toString();
                List<ItemCategory> filteredList;
                if (charString.isEmpty()) {
                    filteredList = categoryList;
                } else {
                    filteredList = new ArrayList<>();
                    for (ItemCategory row : categoryList) {
                        // case-insensitive name match
                        if (row.getCategory_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after filtering finishes, then replaces the list the rows
                // read from and redraws all of them.
                categoryListFiltered = (ArrayList<ItemCategory>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
