/*
 * Shows two stacked, swipeable grids of six pages each, one of frames and one of shapes, and opens
 * FramesActivity with the number of the tapped frame. onCreate sizes both containers to half the
 * screen height left below the hint text and inflates the grids through setupPages. Every touch
 * reaches a GestureDetector whose FlingListener picks the pane from where the fling started. It
 * flips that pane's ViewFlipper with slide animations, then moves the active/inactive backgrounds
 * across that pane's six page indicators. Two interstitial ads are loaded: one is shown on back
 * press, the other after a frame is tapped.
 */
package com.evnonex.instapicframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {

	private AdRequest adRequest;
	private InterstitialAd backInterstitial, frameInterstitial;
	private ViewFlipper frameFlipper, shapeFlipper;
	/**
	 * Swipe thresholds in raw pixels: a fling counts only if it moves more than 80 px sideways,
	 * drifts no more than 250 px vertically and is faster than 200 px/s horizontally.
	 */
	private final int minSwipeDistance = 80;
	private final int maxVerticalOffset = 250;
	private final int minSwipeVelocity = 200;
	private GestureDetector gestureDetector = null;
	private LinearLayout shapeContainer;
	private LinearLayout frameContainer;
	/**
	 * Displayed child index of the flipper before a swipe, passed to the highlight methods so they
	 * know which indicator to clear.
	 */
	private int previousPage, currentPage;
	private final int animationDuration = 500;
	private int contentHeight, contentWidth;
	private final String frameNumberExtra = "frame_number";
	private int selectedFrame = -1;
	private View framePage1, framePage2, framePage3, framePage4, framePage5,
			framePage6, shapePage1, shapePage2, shapePage3, shapePage4,
			shapePage5, shapePage6;
	/**
	 * Screen positions of both flippers, read on the first fling only (while the shape flipper's y
	 * is still 0) and reused after that, so later layout moves are not picked up.
	 */
	private int[] frameFlipperLocation = new int[2], shapeFlipperLocation = new int[2];
	/**
	 * Which pane the last fling hit: 1 for the frame grid, 2 for the shape grid.
	 */
	private int activePane = 1;

	/**
	 * Turns horizontal flings into page flips on whichever pane the fling began in, and always
	 * returns false.
	 */
	class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				// Flings that drift more than 250 px vertically are ignored, so vertical scrolling
				// does not flip pages.
				if (Math.abs(e1.getY() - e2.getY()) > maxVerticalOffset)
					return false;

				int[] shapeFlippeLocation = new int[2];
				if (shapeFlipperLocation[1] == 0) {
					frameFlipper.getLocationOnScreen(frameFlipperLocation);
					shapeFlipper.getLocationOnScreen(shapeFlipperLocation);
				}
				shapeFlipper.getLocationOnScreen(shapeFlippeLocation);
				// The panes' bottoms are relative to their parent, so its screen top is added.
				int[] paneParentLocation = new int[2];
				((View) frameContainer.getParent()).getLocationOnScreen(paneParentLocation);

				ViewFlipper flipper = null;
				// The pane is chosen by the start point's raw screen y, which must lie between the
				// flipper's top and its container's bottom, both in screen coordinates.
				if ((e1.getRawY() >= frameFlipperLocation[1])
						&& e1.getRawY() <= paneParentLocation[1] + frameContainer.getBottom()) {
					flipper = frameFlipper;
					activePane = 1;

				}
				// Checked after the frame pane, so if the ranges overlap the shape pane wins.
				if ((e1.getRawY() >= shapeFlipperLocation[1])
						&& e1.getRawY() <= paneParentLocation[1] + shapeContainer.getBottom()) {
					flipper = shapeFlipper;
					activePane = 2;
				}
				if (flipper == null) {
					return false;
				}

				// right to left swipe for next page
				if ((e1.getX() - e2.getX()) > minSwipeDistance
						&& Math.abs(velocityX) > minSwipeVelocity) {

					// Read before showNext so the highlight moves from this index to the following
					// one.
					currentPage = flipper.getDisplayedChild();
					flipper.setInAnimation(slideInFromRight());
					flipper.setOutAnimation(slideOutToLeft());
					flipper.showNext();
					highlightNextPage(currentPage, activePane);
					return false;
				} else if ((e2.getX() - e1.getX()) > minSwipeDistance
						&& Math.abs(velocityX) > minSwipeVelocity) {

					// Left-to-right swipe: the index is read before showPrevious, and the previous
					// page slides in from the left.
					previousPage = flipper.getDisplayedChild();
					flipper.setInAnimation(slideInFromLeft());
					flipper.setOutAnimation(slideOutToRight());
					flipper.showPrevious();
					highlightPreviousPage(previousPage, activePane);

				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	/**
	 * Replaces whatever each container holds with a freshly inflated grid and keeps the flipper
	 * and six page-indicator views of each. The highlight methods and FlingListener depend on
	 * these fields, so this must run before the first touch.
	 */
	private void setupPages() {

		frameContainer.removeAllViews();
		View gridview = getLayoutInflater().inflate(R.layout.gridview1, null);
		frameContainer.addView(gridview);

		frameFlipper = gridview.findViewById(R.id.flipper);

		framePage1 = gridview.findViewById(R.id.framepage_1);
		framePage2 = gridview.findViewById(R.id.framepage_2);
		framePage3 = gridview.findViewById(R.id.framepage_3);
		framePage4 = gridview.findViewById(R.id.framepage_4);
		framePage5 = gridview.findViewById(R.id.framepage_5);
		framePage6 = gridview.findViewById(R.id.framepage_6);

		shapeContainer.removeAllViews();
		View shapeView = getLayoutInflater().inflate(R.layout.gridview2, null);
		shapeContainer.addView(shapeView);

		shapeFlipper = shapeView.findViewById(R.id.flipper2);

		shapePage1 = shapeView.findViewById(R.id.shapepage_1);
		shapePage2 = shapeView.findViewById(R.id.shapepage_2);
		shapePage3 = shapeView.findViewById(R.id.shapepage_3);
		shapePage4 = shapeView.findViewById(R.id.shapepage_4);
		shapePage5 = shapeView.findViewById(R.id.shapepage_5);
		shapePage6 = shapeView.findViewById(R.id.shapepage_6);

	}

	/**
	 * Each of the four slide helpers builds a new 500 ms accelerating horizontal translation
	 * measured in parent widths: 1.0 starts one full width off to the right, -1.0 one full width
	 * off to the left.
	 */
	private Animation slideInFromRight() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(animationDuration);
		animation.setInterpolator(new AccelerateInterpolator());

		return animation;
	}

	private Animation slideOutToLeft() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		animation.setDuration(animationDuration);
		animation.setInterpolator(new AccelerateInterpolator());

		return animation;
	}

	private Animation slideInFromLeft() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(animationDuration);
		animation.setInterpolator(new AccelerateInterpolator());

		return animation;
	}

	private Animation slideOutToRight() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		animation.setDuration(animationDuration);
		animation.setInterpolator(new AccelerateInterpolator());

		return animation;
	}

	/**
	 * Moves the active background from indicator currentPage to the next one, wrapping from the
	 * sixth to the first to match the flipper's wrap-around. For example, currentPage 5 on pane 2
	 * activates shapePage1 and clears shapePage6. Indices outside 0..5 or panes other than 1 and 2
	 * change nothing.
	 */
	public void highlightNextPage(int currentPage, int activePane) {
		if (currentPage == 0 && activePane == 1) {
			framePage2.setBackgroundResource(R.drawable.active);
			framePage1.setBackgroundResource(R.drawable.inactive);

		} else if (currentPage == 1 && activePane == 1) {
			framePage3.setBackgroundResource(R.drawable.active);
			framePage2.setBackgroundResource(R.drawable.inactive);

		} else if (currentPage == 2 && activePane == 1) {
			framePage4.setBackgroundResource(R.drawable.active);
			framePage3.setBackgroundResource(R.drawable.inactive);

		} else if (currentPage == 3 && activePane == 1) {
			framePage4.setBackgroundResource(R.drawable.inactive);
			framePage5.setBackgroundResource(R.drawable.active);
		} else if (currentPage == 4 && activePane == 1) {
			framePage5.setBackgroundResource(R.drawable.inactive);
			framePage6.setBackgroundResource(R.drawable.active);
		} else if (currentPage == 5 && activePane == 1) {
			framePage6.setBackgroundResource(R.drawable.inactive);
			framePage1.setBackgroundResource(R.drawable.active);
		}

		if (currentPage == 0 && activePane == 2) {
			shapePage2.setBackgroundResource(R.drawable.active);
			shapePage1.setBackgroundResource(R.drawable.inactive);

		} else if (currentPage == 1 && activePane == 2) {
			shapePage3.setBackgroundResource(R.drawable.active);
			shapePage2.setBackgroundResource(R.drawable.inactive);

		} else if (currentPage == 2 && activePane == 2) {
			shapePage4.setBackgroundResource(R.drawable.active);
			shapePage3.setBackgroundResource(R.drawable.inactive);

		} else if (currentPage == 3 && activePane == 2) {
			shapePage5.setBackgroundResource(R.drawable.active);
			shapePage4.setBackgroundResource(R.drawable.inactive);
		} else if (currentPage == 4 && activePane == 2) {
			shapePage6.setBackgroundResource(R.drawable.active);
			shapePage5.setBackgroundResource(R.drawable.inactive);
		} else if (currentPage == 5 && activePane == 2) {
			shapePage1.setBackgroundResource(R.drawable.active);
			shapePage6.setBackgroundResource(R.drawable.inactive);
		}
	}

	/**
	 * Mirror of highlightNextPage for backward swipes: indicator previousPage is cleared and the
	 * one before it is activated, with index 0 wrapping to the sixth page.
	 */
	public void highlightPreviousPage(int previousPage, int activePane) {
		if (previousPage == 0 && activePane == 1) {
			framePage6.setBackgroundResource(R.drawable.active);
			framePage1.setBackgroundResource(R.drawable.inactive);

		} else if (previousPage == 1 && activePane == 1) {
			framePage1.setBackgroundResource(R.drawable.active);
			framePage2.setBackgroundResource(R.drawable.inactive);

		} else if (previousPage == 2 && activePane == 1) {
			framePage2.setBackgroundResource(R.drawable.active);
			framePage3.setBackgroundResource(R.drawable.inactive);

		} else if (previousPage == 3 && activePane == 1) {
			framePage3.setBackgroundResource(R.drawable.active);
			framePage4.setBackgroundResource(R.drawable.inactive);
		} else if (previousPage == 4 && activePane == 1) {
			framePage4.setBackgroundResource(R.drawable.active);
			framePage5.setBackgroundResource(R.drawable.inactive);
		} else if (previousPage == 5 && activePane == 1) {
			framePage5.setBackgroundResource(R.drawable.active);
			framePage6.setBackgroundResource(R.drawable.inactive);
		}

		if (previousPage == 0 && activePane == 2) {
			shapePage6.setBackgroundResource(R.drawable.active);
			shapePage1.setBackgroundResource(R.drawable.inactive);

		} else if (previousPage == 1 && activePane == 2) {
			shapePage1.setBackgroundResource(R.drawable.active);
			shapePage2.setBackgroundResource(R.drawable.inactive);

		} else if (previousPage == 2 && activePane == 2) {
			shapePage2.setBackgroundResource(R.drawable.active);
			shapePage3.setBackgroundResource(R.drawable.inactive);

		} else if (previousPage == 3 && activePane == 2) {
			shapePage3.setBackgroundResource(R.drawable.active);
			shapePage4.setBackgroundResource(R.drawable.inactive);
		} else if (previousPage == 4 && activePane == 2) {
			shapePage4.setBackgroundResource(R.drawable.active);
			shapePage5.setBackgroundResource(R.drawable.inactive);
		} else if (previousPage == 5 && activePane == 2) {
			shapePage5.setBackgroundResource(R.drawable.active);
			shapePage6.setBackgroundResource(R.drawable.inactive);
		}
	}

	/**
	 * Reads the clicked view's tag as an integer frame number, so every view wired to this handler
	 * needs a numeric tag. That number is sent as the "frame_number" extra to FramesActivity. Any
	 * exception, such as a missing or non-numeric tag, ends the click without starting anything.
	 */
	public void clickFrame(View view) {
		try {
			selectedFrame = Integer.parseInt(view.getTag().toString());

			Intent intent = new Intent(this,
					FramesActivity.class);

			intent.putExtra(frameNumberExtra, selectedFrame);

			startActivity(intent);

			// Shown only if the ad has finished loading; onStart requests a new one each time the
			// activity becomes visible.
			if (frameInterstitial.isLoaded()) {
				frameInterstitial.show();
			}
		} catch (Exception error) {
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {

		// The ad is shown only if already loaded. The activity is then closed by
		// super.onBackPressed in either case.
		if (backInterstitial.isLoaded()) {
			backInterstitial.show();
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.instapic_main);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		contentHeight = metrics.heightPixels;
		contentWidth = metrics.widthPixels;

		TextView tapGridText = findViewById(R.id.txt_tapGrid);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/roboto_light.ttf");
		tapGridText.setTypeface(typeface);
		// Measured here, as the view has no height before the first layout.
		tapGridText.measure(0, 0);
		contentHeight = contentHeight - tapGridText.getMeasuredHeight();

		frameContainer = findViewById(R.id.inflate_layout);
		RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frameContainer
				.getLayoutParams();
		// Each pane gets half of the height left after the hint text, minus 15 px. For example, a
		// 1920 px screen with a 60 px hint gives (1920 - 60) / 2 - 15 = 915 px.
		frameParams.height = contentHeight / 2 - 15;
		frameParams.width = contentWidth;

		shapeContainer = findViewById(R.id.inflate_layoutShape);
		RelativeLayout.LayoutParams shapeParams = (RelativeLayout.LayoutParams) shapeContainer
				.getLayoutParams();
		shapeParams.height = contentHeight / 2 - 15;
		shapeParams.width = contentWidth;

		gestureDetector = new GestureDetector(new FlingListener());

		setupPages();

		backInterstitial = new InterstitialAd(this);
		backInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adRequest = new AdRequest.Builder().build();
		// The back-press ad is requested only once, here, so after it is shown no new one is
		// loaded while this activity lives.
		backInterstitial.loadAd(adRequest);

		frameInterstitial = new InterstitialAd(this);
		// Only the unit id is set here; its ad is loaded in onStart, which runs after onCreate.
		frameInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onStart() {
		super.onStart();
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		frameInterstitial.loadAd(interstitialRequest);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
