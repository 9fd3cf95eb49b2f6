/*
 * Shows one tab per ViewPager page inside a horizontal scroll view, drawing the indicator with a
 * SlidingTabStrip child. setViewPager rebuilds the tabs from the adapter's page titles and
 * installs InternalViewPagerListener, which moves the indicator and the scroll position as pages
 * move, restyles tabs as selected or normal, and forwards every event to the listener given to
 * setOnPageChangeListener. The setConfig methods only store values, so tab text colors and sizes
 * take effect when tabs are built or a page is selected. TAB_VIEW_TEXT_SIZE_SP,
 * TAB_VIEW_TEXT_COLOR and _bWidthEqualFlag are static, so setting them changes every instance
 * populated afterwards.
 */
package com.prisarel.callmanandroid2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {
	private static final int TITLE_OFFSET_DIPS = 24;
	private int TAB_VIEW_PADDING_DIPS = 12;
	private static int TAB_VIEW_TEXT_SIZE_SP = 15;
	private static int TAB_VIEW_TEXT_COLOR = 0xFFFFFFFF;
	private static boolean _bWidthEqualFlag = true;
	private int _iTabTextColorSelected = 0xFF2C3941;
	private int _iTabTextColorNormal = 0xFFBFBFBF;
	private float _fTabTextSizeSelected = 15.0F;
	private float _fTabTextSizeNormal = 15.0F;
	private int _iTabStripSELECTED_INDICATOR_THICKNESS_DIPS = -1;
	private int _iTabStripDEFAULT_SELECTED_INDICATOR_COLOR = -1;
	public void setConfigTabTextColorSelected(int iColor) { _iTabTextColorSelected = iColor; }
	public void setConfigTabTextColorNormal(int iColor) { _iTabTextColorNormal = iColor; }
	public void setConfigTabTextSizeSelected(float fTextSizePixel) { _fTabTextSizeSelected = fTextSizePixel; }
	public void setConfigTabTextSizeNormal(float fTextSizePixel) { _fTabTextSizeNormal = fTextSizePixel; }
	public void setConfigTAB_VIEW_PADDING_DIPS(int iPadding) { TAB_VIEW_PADDING_DIPS = iPadding; }
	public void setConfigTabWidthEqualFlag(boolean bEqual) { _bWidthEqualFlag = bEqual; }
	/**
	 * Passing -1 only stores the value and leaves the strip's own thickness as it is.
	 */
	public void setConfigSELECTED_INDICATOR_THICKNESS_DIPS(int iVal) {
		_iTabStripSELECTED_INDICATOR_THICKNESS_DIPS = iVal;
		if (iVal != -1) { mTabStrip.setConfigSELECTED_INDICATOR_THICKNESS_DIPS(iVal); mTabStrip.invalidate(); }
	}
	public void setConfigDEFAULT_SELECTED_INDICATOR_COLOR(int iVal) {
		_iTabStripDEFAULT_SELECTED_INDICATOR_COLOR = iVal;
		if (iVal != -1) { mTabStrip.setConfigDEFAULT_SELECTED_INDICATOR_COLOR(iVal); mTabStrip.invalidate(); }
	}


	public interface TabColorizer {

		int getIndicatorColor(int position);

		int getDividerColor(int position);

	}
	public void setTextSize(int textSize){
		TAB_VIEW_TEXT_SIZE_SP = textSize;
    }
    public void setTextColor(int textColor){
		TAB_VIEW_TEXT_COLOR = textColor;
    }

	private int mTitleOffset;

	private int mTabViewLayoutId;
	private int mTabViewTextViewId;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

	private final SlidingTabStrip mTabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);

		// Converts 24 dp to pixels, e.g. 48 px at density 2.0.
		mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

		mTabStrip = new SlidingTabStrip(context);
		if(_iTabStripDEFAULT_SELECTED_INDICATOR_COLOR!=-1){
			mTabStrip.setConfigDEFAULT_SELECTED_INDICATOR_COLOR(_iTabStripDEFAULT_SELECTED_INDICATOR_COLOR);
		}
		if(_iTabStripSELECTED_INDICATOR_THICKNESS_DIPS!=-1){
			mTabStrip.setConfigSELECTED_INDICATOR_THICKNESS_DIPS(_iTabStripSELECTED_INDICATOR_THICKNESS_DIPS);
		}
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.setCustomTabColorizer(tabColorizer);
	}

	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.setSelectedIndicatorColors(colors);
	}

	public void setDividerColors(int... colors) {
		mTabStrip.setDividerColors(colors);
	}

	/**
	 * The pager's listener slot is taken by InternalViewPagerListener, so other code should listen
	 * through here to keep receiving page events.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setViewPager(ViewPager viewPager) {
		// Clearing first means a repeated call does not duplicate tabs; passing null leaves no
		// tabs.
		mTabStrip.removeAllViews();

		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	/**
	 * The SP size set here is replaced by setTabTextSelected during populateTabStrip, which
	 * applies the selected or normal size in DIP units.
	 */
	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
		textView.setTypeface(Typeface.DEFAULT_BOLD);

		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		textView.setBackgroundResource(outValue.resourceId);

		textView.setAllCaps(true);

		int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);

		return textView;
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		final OnClickListener tabClickListener = new TabClickListener();

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;

			// A custom layout is inflated with attachToRoot false, and its title view is looked up
			// by mTabViewTextViewId; without one, the default TextView serves as both tab and
			// title.
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
						false);
				tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			}

			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}

			if (tabTitleView == null && TextView.class.isInstance(tabView)) {
				tabTitleView = (TextView) tabView;
			}

			tabTitleView.setText(adapter.getPageTitle(i));
			tabView.setOnClickListener(tabClickListener);

			boolean bSelected = false;
			if(i==mViewPager.getCurrentItem()){
				bSelected = true;
			}
			setTabTextSelected(tabTitleView, bSelected);

			// Width 0 with weight 1 gives every tab an equal share of the strip's width instead of
			// sizing each tab to its title.
			if(_bWidthEqualFlag){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0F);
				tabView.setLayoutParams(params);
			}

			mTabStrip.addView(tabView);
		}
	}

	private void setTabTextSelected(TextView tabTitleView, boolean bSelected){
		if(bSelected) {
			tabTitleView.setTextColor(_iTabTextColorSelected);
			tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_fTabTextSizeSelected);
		}
		else {
			tabTitleView.setTextColor(_iTabTextColorNormal);
			tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_fTabTextSizeNormal);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = mTabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			// Example: tab 2 whose left edge is 400 px, at offset 0 and density 2.0, scrolls to
			// 400 − 48 = 352, leaving part of the previous tab visible; only the first tab at rest
			// scrolls to its exact left edge.
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			if (tabIndex > 0 || positionOffset > 0) {
				targetScrollX -= mTitleOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = mTabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			mTabStrip.onViewPagerPageChanged(position, positionOffset);

			View selectedTitle = mTabStrip.getChildAt(position);
			// Example: halfway to the next page (0.5) on a 200 px tab adds 100 px, so the scroll
			// follows the swipe.
			int extraOffset = (selectedTitle != null)
					? (int) (positionOffset * selectedTitle.getWidth())
					: 0;
			scrollToTab(position, extraOffset);

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While a drag or settle is under way, onPageScrolled already moves the indicator;
			// only an idle change such as setCurrentItem needs it placed here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			// Restyles every tab, not only the old and new ones, so exactly one tab has the
			// selected style.
			for(int i=0;i<mTabStrip.getChildCount();i++) {
				// Uses the custom title TextView when present, otherwise the tab's root view.
				View tabView = mTabStrip.getChildAt(i);
				TextView tabTitleView = (mTabViewLayoutId != 0) ? (TextView) tabView.findViewById(mTabViewTextViewId) : null;
				if (tabTitleView == null) {
					tabTitleView = (TextView) tabView;
				}
				boolean bSelected = false;
				if(position==i){
					bSelected = true;
				}
				setTabTextSelected(tabTitleView, bSelected);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}

	}

	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Finds the clicked tab's index by identity among the strip's children; setCurrentItem
			// then drives the indicator and restyling through InternalViewPagerListener.
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				if (v == mTabStrip.getChildAt(i)) {
					mViewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}

}
