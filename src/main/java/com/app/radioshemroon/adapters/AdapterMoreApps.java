/*
 * Lists "more apps" entries. This class is the row holder, and the nested adapter fills each row
 * with a name, description and logo read from MoreAppsPref for that position. The row count comes
 * from the static items field of RadioItemsMoreAppsActivity, not from a list held here. A tap goes
 * from the holder's onClick to the ItemClickListener the adapter installs at bind time, which
 * opens the entry's URL from MyApplication.activity.
 */
package com.app.radioshemroon.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.Interface.ItemClickListener;
import com.app.radioshemroon.R;
import com.app.radioshemroon.activities.MyApplication;
import com.app.radioshemroon.activities.RadioItemsMoreAppsActivity;
import com.app.radioshemroon.utils.MoreAppsPref;
import com.squareup.picasso.Picasso;

public class AdapterMoreApps extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView image;
    TextView title, des;
    private ItemClickListener itemClickListener;
    private Context context;

    public AdapterMoreApps(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.icon_radio_s);
        title = itemView.findViewById(R.id.txt_title);
        des = itemView.findViewById(R.id.txt_description);
        // The whole row is the click target, and the tap is forwarded to whichever listener was
        // set last.
        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Always reports a short click, with the adapter position read at tap time.
        itemClickListener.onClick(v, getAdapterPosition(), false);
    }

    public static class FeedAdapter extends RecyclerView.Adapter<AdapterMoreApps> {

        private final LayoutInflater inflater;
        private MoreAppsPref moreAppsPref;
        private final Context mContext;

        public FeedAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public AdapterMoreApps onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_radio_items_more_apps, parent, false);
            return new AdapterMoreApps(view);
        }

        @Override
        public void onBindViewHolder(AdapterMoreApps holder, final int position) {

            try {
                // A failure while reading name, description or logo is only printed, so the row
                // keeps whatever it showed before.
                moreAppsPref = new MoreAppsPref(mContext, position);
                holder.title.setText(moreAppsPref.get_name(position));
                holder.des.setText(moreAppsPref.get_desc(position));
                Picasso.get().load(moreAppsPref.get_logo(position)).into(holder.image);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each bind replaces the listener, which uses the position passed in at tap time.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onClick(View view, int mPosition, boolean isLongClick) {
                    moreAppsPref = new MoreAppsPref(mContext, mPosition);
                    // An ACTION_VIEW intent lets the system choose an app to handle the stored
                    // URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsPref.get_url(mPosition)));
                    MyApplication.activity.startActivity(intent);
                }
            });

        }

        // return total item count
        @Override
        public int getItemCount() {
            try {
                return RadioItemsMoreAppsActivity.items;
            } catch (Exception e) {
                return 0;
            }
        }

    }
}
