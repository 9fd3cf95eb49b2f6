package com.prisarel.callmanandroid2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Stand-in for the outside badge view library the app carried in its own package: a small text badge
 * laid over one tab of a TabWidget. Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right.
 */
public class BadgeView extends TextView
{
	private final View _oTarget;
	private int _iPosition = 2;

	public BadgeView(Context context, TabWidget target, int tabIndex)
	{
		super(context);
		_oTarget = target.getChildTabViewAt(tabIndex);
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int position)
	{
		_iPosition = position;
	}

	public void setBadgeBackgroundColor(int color)
	{
		setBackground(new ColorDrawable(color));
	}

	public void show()
	{
		if (getParent() == null && _oTarget instanceof ViewGroup)
		{
			int v = _iPosition <= 2 ? Gravity.TOP : Gravity.BOTTOM;
			int h = _iPosition % 2 == 1 ? Gravity.LEFT : Gravity.RIGHT;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, v | h);
			((ViewGroup) _oTarget).addView(this, lp);
		}
		setVisibility(View.VISIBLE);
	}
}
