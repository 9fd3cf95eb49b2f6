package com.prisarel.callmanandroid2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class JobLineColor {

    private JobLineColor() {
        // 유틸리티 클래스 — 인스턴스화 방지
    }

    /**
     * 뷰의 배경 drawable에 색상을 적용한다.
     * <p>GradientDrawable일 경우, mutate() 후 setColor()로 변경한다.</p>
     *
     * @param targetView 색상을 적용할 뷰
     * @param color      적용할 색상값 (Color.RED 등)
     */
    public static void tint(View targetView, int color) {
        Drawable background = targetView.getBackground();
        if (background instanceof GradientDrawable) {
            // mutate() gives this view its own drawable state; without it, setColor would also
            // recolor every view sharing the same background resource.
            GradientDrawable gd = (GradientDrawable) background.mutate();
            gd.setColor(color);
        } else {
            // 그 외 drawable인 경우 배경색으로 폴백
            targetView.setBackgroundColor(color);
        }
    }
}
