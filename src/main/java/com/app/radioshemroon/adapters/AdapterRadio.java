/*
 * Binds a List of ItemRadio to lsv_item_radio rows in a RecyclerView. Each bind fills the texts,
 * loads the image through Picasso and attaches fresh click handlers that pass the radio and its
 * position to whichever listeners are set. Subclasses such as AdapterCategoryDetail set the
 * listeners in their constructors; items, context and activity are protected for them.
 */
package com.app.radioshemroon.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.Config;
import com.app.radioshemroon.R;
import com.app.radioshemroon.models.ItemRadio;
import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A row per radio: name, category and image; a tap and the overflow button go to their listeners.
 */
public class AdapterRadio extends RecyclerView.Adapter<AdapterRadio.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int position);
    }

    protected final Context context;
    protected final List<ItemRadio> items;
    protected final Activity activity;
    /**
     * Either listener may stay null; a tap then does nothing.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemOverflowClickListener;

    public AdapterRadio(Context context, List<ItemRadio> items, Activity activity) {
        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    /**
     * A listener set after rows are bound applies to them too, because the handlers read this
     * field at tap time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemOverflowClickListener(OnItemClickListener listener) {
        this.mOnItemOverflowClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        MaterialRippleLayout ripple;
        ImageView img_radio;
        TextView txt_radio_name;
        TextView txt_category_name;
        ImageButton img_overflow;

        public ViewHolder(View v) {
            super(v);
            ripple = v.findViewById(R.id.ripple);
            img_radio = v.findViewById(R.id.img_radio);
            txt_radio_name = v.findViewById(R.id.txt_radio_name);
            txt_category_name = v.findViewById(R.id.txt_category_name);
            img_overflow = v.findViewById(R.id.img_overflow);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must contain ripple, img_radio, txt_radio_name, txt_category_name and
        // img_overflow, or the ViewHolder fields stay null.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ItemRadio radio = items.get(position);
        holder.txt_radio_name.setText(radio.getRadio_name());
        holder.txt_category_name.setText(radio.getCategory_name());
        // The address is the base, then /upload/, then the image name, e.g.
        // ADMIN_PANEL_URL/upload/a.png; the thumbnail shows until the load finishes.
        Picasso.get()
                .load(Config.ADMIN_PANEL_URL + "/upload/" + radio.getRadio_image())
                .placeholder(R.drawable.ic_thumbnail)
                .into(holder.img_radio);

        // Handlers are set again on every bind, so a recycled row never keeps the previous radio.
        holder.ripple.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, radio, position);
            }
        });
        holder.img_overflow.setOnClickListener(v -> {
            if (mOnItemOverflowClickListener != null) {
                mOnItemOverflowClickListener.onItemClick(v, radio, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
