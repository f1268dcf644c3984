/*
 * Feeds a RecyclerView from a list of ImageInfo, one item per entry, inflated from
 * crosspromo_item. Binding sets the label text and has Picasso fetch the icon from its URL,
 * falling back to the error drawable. The list is kept by reference, not copied, so changes to it
 * show only after the adapter is notified.
 */
package com.evnonex.instapipposter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The home screen's grid of promoted apps: each shows its icon and its name.
 */
public class CrossPromoAdapter extends RecyclerView.Adapter<CrossPromoAdapter.AppHolder> {

    private final Context context;
    private final ArrayList<ImageInfo> apps;

    public CrossPromoAdapter(Context context, ArrayList<ImageInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach false applies the parent's layout params while the
        // RecyclerView attaches the view itself.
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.crosspromo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        ImageInfo app = apps.get(position);
        holder.label.setText(app.getLabel());
        // Picasso loads in the background; rebinding a holder to a new position replaces the
        // earlier request for the same ImageView, so a recycled item does not show the old icon.
        Picasso.with(context).load(app.getIconUrl()).error(R.drawable.error).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * The holder looks up both views once, so each bind avoids searching the item's views.
     */
    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.appIcon);
            label = itemView.findViewById(R.id.appLabel);
        }
    }
}
