/*
 * Binds a list of ItemSocial entries to RecyclerView rows, each showing a name and an icon that
 * Picasso loads from the admin panel's upload/social folder. Taps on a row's ripple layout go to
 * an optional OnItemClickListener. After a tap, taps on any row are ignored for two seconds.
 */
package com.app.radioshemroon.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.Config;
import com.app.radioshemroon.R;
import com.app.radioshemroon.models.ItemSocial;
import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterSocial extends RecyclerView.Adapter<AdapterSocial.MyViewHolder> {

    private Context context;
    private List<ItemSocial> socialList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Shared by every row, not kept per holder: while true, taps on any row are dropped, and a
     * Handler sets it back to false 2000 ms after the tap that set it.
     */
    private boolean clicked;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemSocial obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterSocial(Context context, List<ItemSocial> socialList) {
        this.context = context;
        this.socialList = socialList;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private MaterialRippleLayout rippleLayout;
        private TextView txt_name;
        private ImageView img_icon;

        public MyViewHolder(View view) {
            super(view);
            rippleLayout = view.findViewById(R.id.ripple);
            txt_name = view.findViewById(R.id.txt_name);
            img_icon = view.findViewById(R.id.img_icon);
        }

    }

    @Override
    public AdapterSocial.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_social, parent, false);

        return new AdapterSocial.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdapterSocial.MyViewHolder holder, final int position) {
        // Both o and position are captured by the click lambda below, so the listener gets the
        // item and index from the bind that installed it.
        final ItemSocial o = socialList.get(position);
        holder.txt_name.setText(o.getName());
        // The URL is Config.ADMIN_PANEL_URL + "/upload/social/" + the item's icon name, and
        // ic_thumbnail is shown while the image loads.
        Picasso.get()
                .load(Config.ADMIN_PANEL_URL + "/upload/social/" + o.getIcon())
                .placeholder(R.drawable.ic_thumbnail).into(holder.img_icon);

        holder.rippleLayout.setOnClickListener(v -> {
            if (clicked) {
                return;
            }
            clicked = true;
            // The no-argument Handler uses the calling thread's Looper, which is the main thread
            // because click listeners run there.
            new Handler().postDelayed(() -> clicked = false, 2000L);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, o, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Any exception from size(), such as one thrown for a null list, makes the adapter report
        // zero rows.
        try {
            return socialList.size();
        } catch (Exception e) {
            return 0;
        }
    }
}
