/*
 * Keeps text on one line and, whenever that line ends in an ellipsis after measuring, shrinks the
 * text size by one pixel and measures again until it fits or the size reaches 1 px; the three
 * constructors all set one line with an end ellipsis.
 */
package com.prisarel.callmanandroid2;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class SingleLineTextView extends TextView {
    /**
     * Counts nested re-measures so the shrinking stops after at most 71 of them; each onMeasure
     * resets it to 0 on exit.
     */
    private int _iPreventRecursionCount = 0;

    public SingleLineTextView(final Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.setMaxLines(1);
        this.setEllipsize(TextUtils.TruncateAt.END);
    }
    public SingleLineTextView(final Context context, AttributeSet attrs){
        super(context, attrs);
        this.setMaxLines(1);
        this.setEllipsize(TextUtils.TruncateAt.END);
    }
    public SingleLineTextView(final Context context){
        super(context);
        this.setMaxLines(1);
        this.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override public boolean canScrollHorizontally(int direction) {
        return false;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        final Layout layout = getLayout();
        if(layout!=null){
            int iLineCount = layout.getLineCount();
            if(iLineCount>0){
                // Turns the line count into the index of the last line, which is the one checked
                // for an ellipsis.
                iLineCount--;
                // Shrink the text by one pixel and re-measure while it is still ellipsized
                if(layout.getEllipsisCount(iLineCount)>0 && SingleLineTextView.this.getTextSize()>1){
                    float flSize = SingleLineTextView.this.getTextSize();
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, flSize - 1);

                    // Past the limit the smaller size is still set but not re-measured here, so it
                    // takes effect on the next layout pass.
                    if(_iPreventRecursionCount<=70){
                        _iPreventRecursionCount++;
                        measure(widthMeasureSpec,heightMeasureSpec);
                    }
                }
            }
        }
        _iPreventRecursionCount=0;
    }

}
