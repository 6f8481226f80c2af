/*
 * View that draws a highlight box: first a stroked outline of the given rectangle, then a
 * semi-transparent fill inset by 2 pixels.
 */
package com.getui.gs.ias.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.getui.gs.ias.util.DensityUtils;

@SuppressLint("ViewConstructor")
public class RectOverlayView extends View {
    RectF rect;
    Paint paint;
    public RectOverlayView(Context context, RectF rect, int color) {
        super(context);
        this.rect = rect;

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
        this.paint.setColor(color);
        // The stroke width is 2 dp converted to pixels, while the fill inset in onDraw is a fixed
        // 2 canvas pixels.
        this.paint.setStrokeWidth(DensityUtils.dpToPx(2.0F));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
        paint.setAlpha(0xb0);
        paint.setStyle(Paint.Style.FILL);
        // Example: a rect of (10, 10, 110, 60) gets its fill at (12, 12, 108, 58); the 0xb0 alpha
        // set just above is 176 of 255.
        canvas.drawRect(
                rect.left + 2,
                rect.top + 2,
                rect.right - 2,
                rect.bottom - 2, paint);
    }
}
