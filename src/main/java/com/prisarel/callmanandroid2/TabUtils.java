/*
 * Builds a tab icon tinted white when selected or pressed and black otherwise. The drawable is
 * wrapped and mutated before tinting, so the tint does not change other drawables loaded from the
 * same resource. A null from getDrawable is returned as is.
 */
package com.prisarel.callmanandroid2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Convenience class for getting Tab Icons
 */
public class TabUtils {
    public static Drawable getTabDrawable(Context context, int resId) {
        // The first matching state wins, so a pressed but unselected tab matches the pressed row;
        // every other unselected state falls through to black.
        ColorStateList iconColorStates = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_selected}
                },
                new int[]{
                        Color.WHITE,
                        Color.WHITE,
                        Color.BLACK
                }
        );
        Drawable icon = ContextCompat.getDrawable(context, resId);
        if (icon != null) {
            icon = DrawableCompat.wrap(icon).mutate();
            DrawableCompat.setTintList(icon, iconColorStates);
        }

        return icon;
    }
}
