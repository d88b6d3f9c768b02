/*
 * Draws a horizontal progress bar as two rounded rectangles: a grey track across the whole view
 * and a blue fill whose width is the view width times progress. setProgress stores the value and
 * invalidates the view so onDraw repaints it.
 */
package com.dorbenia.mybusiness.wiget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {

    /**
     * The fraction of the width to fill; 0.5 on a 200px-wide view fills 100px. Values are not
     * clamped.
     */
    private float progress;

    private Paint paint;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
    }

    @Override
    protected void onAttachedToWindow() {
        setIsAttchWindow(false);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setIsAttchWindow(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();

        int height = getHeight();

        paint.setColor(0xFFCCCCCC);

        // Corner radii are 20 on x and 15 on y, shared by the track and the fill.
        canvas.drawRoundRect(new RectF(0, 0, width, height), 20, 15, paint);

        paint.setColor(0xFF019FE9);

        canvas.drawRoundRect(new RectF(0, 0, width * progress, height), 20, 15, paint);

    }

    public void setIsAttchWindow(boolean isAttchWindow) {
    }

    public void setProgress(float progress) {

        this.progress = progress;

        // invalidate schedules onDraw, which reads the new value.
        invalidate();

    }
}
