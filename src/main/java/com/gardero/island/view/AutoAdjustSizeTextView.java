/*
 * TextView that lowers its text size in 1 sp steps, from 16 sp down to 8 sp, until the text fits
 * the width inside its padding. setTextToFit makes a copy of the view's paint, which is used only
 * for measuring; until then fitText returns without changes. Fitting runs on measure with the text
 * passed to setTextToFit, on every text change and on width changes.
 */
package com.gardero.island.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 根据 宽度 自适应大小并检测宽度
 */

public class AutoAdjustSizeTextView extends TextView {

    /**
     * Both bounds are in sp; fitText converts them with applyDimension before measuring.
     */
    private float minTextSize = 8;
    private float maxTextSize = 16;
    private String pendingText;
    private Paint paint;

    public AutoAdjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
   private void fitText(String text, int viewWidth) {
        // A view that is not yet laid out, or a missing measuring paint, leaves the size
        // unchanged.
        if (viewWidth <= 0 || paint == null) {
            return;
        }
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        float trySize = maxTextSize;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, trySize, getResources().getDisplayMetrics()));

        // Example: text measuring 300 px at 16 sp in 200 px of available width; each pass lowers
        // the size by 1 sp and measures again, stopping at the first size that fits or at 8 sp.
        while ((trySize > minTextSize) && (paint.measureText(text) > availableWidth)) {
            trySize -= 1;
            // At the minimum it stops even if the text is still too wide, without measuring that
            // last size.
            if (trySize <= minTextSize) {
                trySize = minTextSize;
                break;
            }
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, trySize, getResources().getDisplayMetrics()));
        }
        // setTextSize(float) takes sp, so the size is applied in the same unit it was measured in.
        setTextSize(trySize);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                // Every width mode takes the spec size, so the view always fills the width offered
                // by its parent.
                width = widthSpecSize;
                break;
            case MeasureSpec.EXACTLY:
                width = widthSpecSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                width = widthSpecSize;
                break;
            default:
                width = widthSpecSize;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // The height is what super.onMeasure computed; pendingText and the measuring paint
                // both come from setTextToFit, so before that call fitText returns early.
                height = getMeasuredHeight();
                fitText(pendingText, width);
                break;
            case MeasureSpec.EXACTLY:
                height = getMeasuredHeight();
                fitText(pendingText, width);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = getMeasuredHeight();
                fitText(pendingText, width);
                break;
            default:
                height = getMeasuredHeight();
                fitText(pendingText, width);
        }
        Log.d("AutoAdjustSizeTextView", "onMeasure: "+width+"-heightSpecSize-"+heightSpecSize);
        setMeasuredDimension(width, height);
    }

    public void setTextToFit(String text) {
        pendingText = text;
        if (paint == null) {
            paint = new Paint();
            paint.set(this.getPaint());
        }
        // Sets a raw pixel size on the copy; fitText replaces it with the sp-converted size before
        // measuring.
        paint.setTextSize(maxTextSize);
    }
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // getWidth is 0 before layout, so changes made then are ignored until onSizeChanged
        // refits.
        fitText(text.toString(), getWidth());
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes trigger a refit; height-only changes leave the size alone.
        if (w != oldw) {
            fitText(getText().toString(), w);
        }
    }
}
