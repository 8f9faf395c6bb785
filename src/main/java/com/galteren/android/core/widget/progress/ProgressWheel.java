package com.galteren.android.core.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top: progress runs 0..360 (degrees of the ring). The rim
 * is the unfilled ring, the bar the filled part. Setters may be called from any thread; the view
 * redraws with postInvalidate.
 */
public class ProgressWheel extends View {
    public static final int FULL = 360;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Volatile because setters may run on any thread while onDraw reads on the UI thread.
     */
    private volatile int progress;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp stroke, so 8 px at density 2.
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setColor(0xFF5588EE);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(0x33000000);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        postInvalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        postInvalidate();
    }

    /** @param progress 0..360 */
    public void setProgress(int progress) {
        // Clamped to the ring: -5 gives 0 and 400 gives 360.
        this.progress = Math.max(0, Math.min(FULL, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Back to an empty ring. */
    public void resetCount() {
        progress = 0;
        postInvalidate();
    }

    /** One degree more, up to a full ring. */
    public void incrementProgress() {
        if (progress < FULL) {
            // Stops at FULL, so 360 stays 360.
            progress++;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the ring is not clipped at the view's edges.
        float half = barPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // -90 starts at 12 o'clock; the sweep is progress in degrees, so 90 fills to 3 o'clock.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
