/*
 * Button that keeps its label readable by switching the text color whenever its background is set
 * by resource or by color: dark #304945 text on white, white text on anything else.
 */
package com.prisarel.callmanandroid2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 배경색(또는 배경 리소스)에 따라 텍스트 색상을 자동으로 전환하는 버튼.
 * setBackgroundResource, setBackgroundColor 호출 시 텍스트 색상을 배경에 맞춰 바꾼다.
 */
public class JobMainYesButton extends AppCompatButton {

    public JobMainYesButton(Context context) {
        super(context);
    }

    public JobMainYesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JobMainYesButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The text color is chosen from the resource id alone, not from the color the drawable
        // actually has.
        updateTextColor(resid);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // A drawable set this way leaves the text color as it was.
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only an exact match with opaque white gets the dark text; a near-white such as #FEFEFE
        // still gets white text.
        super.setBackgroundColor(color);
        // 하얀 배경이면 진한 글씨, 아니면 흰 글씨
        if (color == Color.WHITE) {
            setTextColor(Color.parseColor("#304945"));
        } else {
            setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Only buttonxml_white maps to dark text; buttonxml_darkgray and every other resource give
     * white.
     */
    private void updateTextColor(int resid) {
        if (resid == R.drawable.buttonxml_white) {
            setTextColor(Color.parseColor("#304945"));
        } else if (resid == R.drawable.buttonxml_darkgray) {
            setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            setTextColor(Color.parseColor("#FFFFFF"));
        }
    }
}
