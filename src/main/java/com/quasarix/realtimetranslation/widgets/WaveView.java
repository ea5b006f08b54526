package com.quasarix.realtimetranslation.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A scrolling waveform of the most recent samples, newest on the right. */
public class WaveView extends View {

    private static final int POINTS = 300;
    private final short[] samples = new short[POINTS];
    private int next;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#1E6FD9"));
        paint.setStrokeWidth(2);
    }

    public void addData(short sample) {
        samples[next % POINTS] = sample;
        next++;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float mid = getHeight() / 2f;
        float step = getWidth() / (float) POINTS;
        int count = Math.min(next, POINTS);
        for (int i = 0; i < count; i++) {
            short s = samples[(next - count + i) % POINTS];
            float x = getWidth() - (count - i) * step;
            float h = Math.max(1, Math.abs(s) * mid / Short.MAX_VALUE);
            canvas.drawLine(x, mid - h, x, mid + h, paint);
        }
    }
}
