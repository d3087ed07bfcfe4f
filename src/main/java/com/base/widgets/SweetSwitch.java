/*
 * Draws its own rounded track and white knob: green with the knob at the right when checked, grey
 * with the knob at the left when not. The default size is 50 by 28 dp, and all drawing stays
 * inside the padding.
 */
package com.base.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain on/off switch. A click goes to the click listener only; the shown state changes through
 * setChecked, so it always follows the state the owner sets.
 */
public class SweetSwitch extends View {

    private static final int COLOR_ON = Color.rgb(76, 217, 100);
    private static final int COLOR_OFF = Color.rgb(204, 204, 204);

    private boolean checked;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SweetSwitch(Context context) {
        this(context, null);
    }

    public SweetSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that taps reach the click listener and the view gets pressed states;
        // nothing here flips checked on a click.
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        // Redraws only when the value actually changes, so repeated calls with the same state cost
        // nothing.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 50 x 28 dp default unless the parent's measure spec limits or
        // fixes the size; at density 2 that default is 100 x 56 px.
        setMeasuredDimension(resolveSize((int) (50 * density + 0.5f), widthMeasureSpec),
                resolveSize((int) (28 * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // When the padding takes up the whole view there is no area left, so nothing is drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        // A corner radius of half the height makes both ends of the track full semicircles.
        float radius = height / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The knob is the end circle shrunk by a tenth of the height: at 56 px high, the radius is
        // 28, the inset 5.6 and the knob radius 22.4, leaving a 5.6 px ring of track colour.
        float inset = height / 10;
        float cx = checked ? rect.right - radius : rect.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), radius - inset, paint);
    }

}
