/*
 * Lays out tab views in a horizontal row and paints a divider after each tab except the last, plus
 * a colored bar at the bottom under the selected tab. The pager reports its position and scroll
 * fraction through onViewPagerPageChanged, and onDraw slides the bar between the selected tab and
 * the next one by that fraction. Colors come from a TabColorizer when one is set, otherwise from
 * the color arrays. Setting either array drops the colorizer.
 */
package com.prisarel.callmanandroid2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside SlidingTabLayout: draws a divider between tabs and an indicator under the
 * selected tab, which follows the pager as it scrolls.
 */
class SlidingTabStrip extends LinearLayout
{
	/**
	 * Bar color used when no colorizer and no non-empty indicator array is set.
	 */
	private int _iIndicatorColor = 0xFF33B5E5;
	/**
	 * Thickness is in dips and is multiplied by the screen density in onDraw.
	 */
	private int _iIndicatorThicknessDips = 3;
	private final Paint _oPaint = new Paint();
	private SlidingTabLayout.TabColorizer _oColorizer;
	private int[] _aIndicatorColors;
	/**
	 * One divider color by default, which the modulo in _DividerColor applies to every position.
	 */
	private int[] _aDividerColors = {0x20000000};
	private int _iSelectedPosition;
	private float _fSelectionOffset;

	SlidingTabStrip(Context context)
	{
		super(context);
		// A LinearLayout skips onDraw unless this is cleared, so without it neither the bar nor
		// the dividers would appear.
		setWillNotDraw(false);
		setOrientation(HORIZONTAL);
	}

	void setConfigDEFAULT_SELECTED_INDICATOR_COLOR(int color)
	{
		_iIndicatorColor = color;
	}

	void setConfigSELECTED_INDICATOR_THICKNESS_DIPS(int dips)
	{
		_iIndicatorThicknessDips = dips;
	}

	void setCustomTabColorizer(SlidingTabLayout.TabColorizer colorizer)
	{
		_oColorizer = colorizer;
		invalidate();
	}

	void setSelectedIndicatorColors(int... colors)
	{
		_oColorizer = null;
		_aIndicatorColors = colors;
		invalidate();
	}

	void setDividerColors(int... colors)
	{
		_oColorizer = null;
		_aDividerColors = colors;
		invalidate();
	}

	void onViewPagerPageChanged(int position, float positionOffset)
	{
		_iSelectedPosition = position;
		_fSelectionOffset = positionOffset;
		invalidate();
	}

	private int _IndicatorColor(int position)
	{
		if (_oColorizer != null) return _oColorizer.getIndicatorColor(position);
		// Colors repeat by position; with two colors, position 3 takes index 3 % 2 = 1.
		return _aIndicatorColors == null || _aIndicatorColors.length == 0 ? _iIndicatorColor : _aIndicatorColors[position % _aIndicatorColors.length];
	}

	private int _DividerColor(int position)
	{
		return _oColorizer != null ? _oColorizer.getDividerColor(position) : _aDividerColors[position % _aDividerColors.length];
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int height = getHeight();
		int count = getChildCount();
		float density = getResources().getDisplayMetrics().density;
		// Skips the bar when there are no tabs or the reported position is past the last tab.
		if (count > 0 && _iSelectedPosition < count)
		{
			View selected = getChildAt(_iSelectedPosition);
			float left = selected.getLeft(), right = selected.getRight();
			if (_fSelectionOffset > 0f && _iSelectedPosition < count - 1)
			{
				View next = getChildAt(_iSelectedPosition + 1);
				// The bar's edges move linearly toward the next tab; with left 0, right 100, next
				// tab at 100 to 250 and offset 0.5, left becomes 50 and right 175.
				left += _fSelectionOffset * (next.getLeft() - left);
				right += _fSelectionOffset * (next.getRight() - right);
			}
			_oPaint.setColor(_IndicatorColor(_iSelectedPosition));
			// The bar is drawn up from the bottom edge; 3 dips at density 2.0 makes it 6 pixels
			// tall.
			canvas.drawRect(left, height - _iIndicatorThicknessDips * density, right, height, _oPaint);
		}
		// Draws count - 1 dividers at the right edge of each tab but the last, covering the middle
		// half of the strip's height.
		for (int i = 0; i < count - 1; i++)
		{
			View child = getChildAt(i);
			_oPaint.setColor(_DividerColor(i));
			canvas.drawLine(child.getRight(), height / 4f, child.getRight(), height * 3 / 4f, _oPaint);
		}
	}
}
