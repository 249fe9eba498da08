// Stand-in for ArcSeekBar (not served here): a plain view that keeps a progress and draws it as
// an arc over a grey track; it takes no touch input.
package com.marcinmoskala.arcseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgress() {
        return progress;
    }

    /** Stored unclamped; values above 100 draw a full arc. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        bounds.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                getWidth() - getPaddingRight() - stroke, 2 * getHeight() - getPaddingBottom() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 180f, 180f, false, paint);
        paint.setColor(Color.rgb(76, 175, 80));
        canvas.drawArc(bounds, 180f, 180f * Math.max(0, Math.min(progress, 100)) / 100f, false, paint);
    }
}
