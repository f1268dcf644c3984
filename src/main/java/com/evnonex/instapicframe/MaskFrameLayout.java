/*
 * Provides a FrameLayout that clips its children to the shape of a drawable. The drawable is
 * rendered, optionally tinted with a single colour, into a bitmap the size of the view, and
 * dispatchDraw paints that bitmap over the children with a Porter-Duff xfermode. The bitmap is
 * rebuilt when the size changes, when a new mask or border pattern is set, or on regenerateMask.
 * It cannot be built before the view has been measured. A software layer is used so the xfermode
 * composites against the children's pixels.
 */
package com.evnonex.instapicframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Draws its children, then composites a mask bitmap over them using the current xfermode (DST_IN
 * unless setMode replaces it), so the children show only where the mask is opaque.
 */
public class MaskFrameLayout extends FrameLayout {

	private Drawable maskDrawable = null;
	private Bitmap maskBitmap = null;
	private Paint maskPaint = null;
	private PorterDuffXfermode xfermode = null;
	private int maskColor = 0;
	/**
	 * A free-form label stored and returned for callers; it does not affect drawing.
	 */
	String maskName="xyz";

	public MaskFrameLayout(Context context) {
		super(context);
		maskPaint = createPaint();
	}

	public MaskFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint = createPaint();
	}

	public MaskFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maskPaint = createPaint();
	}

	/**
	 * Returns null when there is no mask or the view has no measured size yet, so callers setting
	 * a mask before layout get no bitmap until onSizeChanged rebuilds it. A non-zero maskColor
	 * tints with SRC_IN, which keeps the mask's alpha but replaces its colour.
	 */
	private Bitmap createMaskBitmap(Drawable mask) {
		Bitmap bitmap = null;

		if (mask != null && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
			// create blank bitmap
			bitmap = Bitmap.createBitmap(getMeasuredWidth(),
					getMeasuredHeight(), Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			mask.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());

			if (maskColor != 0)
				mask.setColorFilter(maskColor, Mode.SRC_IN);
			else
				mask.clearColorFilter();

			mask.draw(canvas);
			// The filter is cleared after drawing so the drawable is not left tinted for other
			// users of it.
			mask.clearColorFilter();
		}

		return bitmap;
	}

	private void refreshMask(int w, int h) {
		if (w > 0 && h > 0 && maskDrawable != null)
			replaceMaskBitmap(createMaskBitmap(maskDrawable));
	}

	/**
	 * A null bitmap is ignored here, so a failed rebuild keeps the previous mask, unlike
	 * regenerateMask and the setters, which store null.
	 */
	private void replaceMaskBitmap(Bitmap newBitmap) {
		if (newBitmap != null) {
			System.gc();
			maskBitmap = newBitmap;
		}
	}

	/**
	 * Also resets the xfermode field to DST_IN, so setMode only has an effect when called after
	 * construction.
	 */
	private Paint createPaint() {
		xfermode = new PorterDuffXfermode(Mode.DST_IN);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Software layer so the xfermode is applied when drawing the mask
		if (Build.VERSION.SDK_INT >= 11)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		paint.setXfermode(xfermode);
		return paint;
	}

	/**
	 * Needed after setmColor or setMode, since those setters neither rebuild the bitmap nor
	 * redraw.
	 */
	public void regenerateMask() {
		System.gc();
		maskBitmap = createMaskBitmap(maskDrawable);
		invalidate();
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		System.gc();

		// The xfermode is applied just for this draw and removed afterwards, so a mode set through
		// setMode is picked up on the next draw.
		if (maskBitmap != null && maskPaint != null) {
			maskPaint.setXfermode(xfermode);
			canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
			maskPaint.setXfermode(null);
		}
	}

	public Bitmap getMaskBitmap() {
		return maskBitmap;
	}
	
	public String getMaskName()
	{
		return maskName;
	}
	
	public int getmColor() {
		return maskColor;
	}

	public Drawable getmDrawableMask() {
		return maskDrawable;
	}

	public void invalidateDrawable(Drawable drawable) {
		super.invalidateDrawable(drawable);
		invalidate();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshMask(w, h);
	}
	
	public void setMaskName(String name)
	{
		maskName = name;
	}

	/**
	 * Takes effect on the next draw; no invalidate is issued here.
	 */
	public void setMode(PorterDuffXfermode mode) {
		xfermode = mode;
	}

	/**
	 * Unlike setmDrawableMask, this resets the tint to none and redraws at once.
	 */
	public void setPatternForBorder(Drawable patternDrawable) {
		maskDrawable = patternDrawable;
		System.gc();
		maskColor = 0;
		maskBitmap = createMaskBitmap(patternDrawable);
		invalidate();
	}

	public void setmColor(int color) {
		maskColor = color;
	}

	/**
	 * Keeps the current tint and does not invalidate, so the new mask shows only on the next
	 * redraw.
	 */
	public void setmDrawableMask(Drawable drawableMask) {
		maskDrawable = drawableMask;
		System.gc();

		maskBitmap = createMaskBitmap(maskDrawable);
	}
}
