/*
 * Backs a grid with one square ImageView per drawable id in the array, reusing the views the grid
 * hands back. getItem and getItemId both return the id at the position, so a click handler can
 * read the drawable from either one.
 */
package com.evnonex.instapicframe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid adapter over the sticker drawables of one group, in the order StickerFragment gives them:
 * the fragment maps a tapped position back to the same array.
 */
public class StickerAdapter extends BaseAdapter {

    private final int[] stickerIds;
    private final Context context;

    public StickerAdapter(int[] stickerIds, Context context) {
        this.stickerIds = stickerIds;
        this.context = context;
    }

    @Override
    public int getCount() {
        return stickerIds.length;
    }

    @Override
    public Object getItem(int position) {
        return stickerIds[position];
    }

    @Override
    public long getItemId(int position) {
        // The drawable id doubles as the item id, so the same drawable listed twice gives two
        // items with equal ids.
        return stickerIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is always a view this method made, so the cast holds. Only a new view gets
        // the size and scale type; a reused one keeps them and only gets a new image.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // 72 dp in pixels; at density 2.0 that is 144 px.
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageResource(stickerIds[position]);
        return imageView;
    }
}
