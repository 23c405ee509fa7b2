/*
 * Draws a ring sized to the smaller side: a light grey full circle, a blue arc from twelve o'clock
 * covering percent of 360 degrees, and the whole-number percent as text at the centre.
 * setTargetPercent stores the value and redraws at once, with no animation.
 */
package com.example.yzker.lazy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled to its percent, with the number in the middle.
 */
public class PercentageRing extends View {
    private float percent;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PercentageRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTargetPercent(float targetPercent) {
        percent = targetPercent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the side, and the oval is inset by half of it so the stroke
        // isn't clipped; e.g. side 200 gives stroke 20 and an oval from 10 to 190.
        float stroke = size / 10;
        ringPaint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawArc(oval, -90, 360 * percent / 100, false, ringPaint);
        textPaint.setTextSize(size / 4);
        canvas.drawText((int) percent + "%", size / 2, size / 2 + textPaint.getTextSize() / 3, textPaint);
    }
}
