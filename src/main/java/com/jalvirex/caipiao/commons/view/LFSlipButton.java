/*
 * Draws a pill-shaped on/off switch whose round thumb follows the finger and snaps to one end when
 * the gesture ends. Sizes start as density-independent units and are multiplied by the screen
 * density once in init, so all later drawing, measuring and touch math work in pixels. onDraw
 * paints the track, then the two end labels, then the thumb, so the thumb covers the label it sits
 * on. onTouchEvent moves thumbX while dragging, and on release setChecked picks the side from
 * where the finger lifted.
 */
package com.jalvirex.caipiao.commons.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * LFSlipButton
 * 
 * 可滑动的开关按钮.
 * 
 */
public class LFSlipButton extends View {
    private boolean checked = false;
    private float width = 80;
    private float height = 28;
    /**
     * Only holds until init, which recomputes radius from the density-scaled height.
     */
    private float radius = height / 2;
    private float padding = 2;

    private float textSize = 20;
    /**
     * Baseline y for both labels, scaled by density together with the other sizes.
     */
    private float textBaseline = 23;
    private int offColor = 0;
    private int onColor = 0;

    private OnStateChangeListener listener;
    /**
     * The listener is called only while this flag is true.
     */
    private boolean notifyListener = false;

    float density;
    private float touchX;
    /**
     * Thumb centre in track coordinates; padding is added only when drawing.
     */
    private float thumbX;

    public LFSlipButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        // The context must be an Activity, because the density comes from its window manager; any
        // other context makes this cast throw ClassCastException.
        density = getDensity((Activity) context);
        width *= density;
        height *= density;
        // For example, density 2 gives width 160, height 56, radius 28 and padding 4 pixels.
        radius = height / 2;
        textSize *= density;
        padding *= density;
        textBaseline *= density;

        this.setChecked(false);

        offColor = Color.parseColor("#ff888888");
        onColor = Color.parseColor("#ffffffff");
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
        if (checked)
        {
            // Checked parks the thumb at the right end and unchecked at the left, the same limits
            // onTouchEvent clamps to.
            thumbX = width - radius;
        }
        else
        {
            thumbX = radius;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawLabels(canvas);
        drawThumb(canvas);
    }

    private void drawLabels(Canvas canvas)
    {
        String onLabel = "关开";
        char[] buffer = onLabel.toCharArray();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        // Only the first character's width is measured, and that width sets how far from the right
        // edge the second character starts.
        float onWidth = paint.measureText(buffer, 0, 1);

        // The first character of the buffer goes at the left end and the second at the right, each
        // drawn with a count of one.
        canvas.drawText(buffer, 0, 1, 8 * density, textBaseline, paint);
        canvas.drawText(buffer, 1, 1, width - onWidth - 3 * density, textBaseline, paint);
    }

    private void drawTrack(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        paint.setAlpha(255);
        // The outline is drawn first, then a translucent gradient fill over the same rounded rect.
        // The rect is offset by padding on every side, matching the extra 2 * padding that
        // onMeasure reserves.
        canvas.drawRoundRect(new RectF(padding, padding, width + padding, height + padding), height / 2, height / 2,
                paint);

        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(offColor);
        paint.setAlpha(150);
        // The gradient runs vertically from y = 0 to y = width and repeats beyond that.
        paint.setShader(new LinearGradient(0, 0, 0, width, new int[] { offColor, Color.WHITE, Color.GRAY }, null,
                Shader.TileMode.REPEAT));

        canvas.drawRoundRect(new RectF(padding, padding, width + padding, height + padding), height / 2, height / 2,
                paint);
    }

    private void drawThumb(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShadowLayer(2, 1, 1, Color.BLUE);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setAlpha(255);
        // The thumb is centred vertically at radius + padding, so its diameter equals the track
        // height.
        canvas.drawCircle(thumbX + padding, radius + padding, radius, paint);

        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(onColor);
        paint.setAlpha(50);

        paint.setShader(new LinearGradient(0, 0, width + padding, 0, new int[] { Color.WHITE, Color.GRAY,
                Color.LTGRAY }, null, Shader.TileMode.REPEAT));

        canvas.drawCircle(thumbX + padding, radius + padding, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's measure specs are ignored and the fixed track size plus padding on each
        // side is reported; at density 1 that is 84 x 32.
        setMeasuredDimension((int) (width + padding * 2), (int) (height + padding * 2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        touchX = event.getX();
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Down and move drag the thumb to the finger, clamped to [radius, width - radius]; at
            // density 1 that range is 14 to 66.
            thumbX = touchX;
            if (thumbX < radius)
            {
                thumbX = radius;
            }
            else if (thumbX > width - radius)
            {
                thumbX = width - radius;
            }
            invalidate();
            break;
        // Up, cancel and any other action snap by the last x: touchX >= width / 2 checks, for
        // example 40 or more at density 1. touchX is compared without subtracting padding.
        default:
            boolean oldState = this.checked;
            if (touchX >= width / 2)
            {
                setChecked(true);
            }
            else
            {
                setChecked(false);
            }
            // The listener hears only real state changes, and only when notifyListener is set.
            if (notifyListener && oldState != this.checked)
            {
                listener.onStateChanged(this.checked);
            }
            break;
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;

    }

    private float getDensity(Activity context)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.density;
    }

    /**
     * interface used for notify listener
     * 
     */
    public interface OnStateChangeListener
    {
        void onStateChanged(boolean checked);
    }
}
