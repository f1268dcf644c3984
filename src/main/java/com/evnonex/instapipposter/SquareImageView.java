/*
 * An ImageView whose measured height is always set equal to its measured width, whatever height
 * constraint it gets.
 */
package com.evnonex.instapipposter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(final Context context) {
        super(context);
    }
    public SquareImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // super runs first to work out the width; the height is then replaced, so a view measured
        // at 300 px wide ends up 300x300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
