/*
 * Collects finger strokes into a single Path drawn over a white background; touch events extend
 * the path and set the signed flag, and the pad is exported by drawing the whole view into a
 * bitmap and compressing it to PNG.
 */
package com.fendatro.android.smartretail.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A pad the user signs on with a finger: the strokes are drawn as paths, and the signature is
 * given as a PNG of the pad.
 */
public class CaptureSignatureView extends View {
    private static final int MIN_HEIGHT_DP = 200;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private boolean signed;

    public CaptureSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Sizes scale with density: at xxhdpi (3.0) the stroke is 12 px wide and the minimum
        // height 600 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight((int) (MIN_HEIGHT_DP * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new subpath, so a new stroke is not joined to the end of the
                // previous one.
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Move events batch the points sampled since the last event; adding them keeps
                // fast strokes curved instead of cut into straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                // Also set on ACTION_UP, so a plain tap counts as signed.
                signed = true;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Whether at least one stroke was drawn.
     */
    public boolean isSigned() {
        return signed;
    }

    public Bitmap getBitmap() {
        // createBitmap rejects a zero size, which getWidth and getHeight give before layout, hence
        // the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The signature as PNG bytes.
     */
    public byte[] getBytes() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
