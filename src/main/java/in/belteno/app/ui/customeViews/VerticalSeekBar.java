/*
 * Turns a standard seek bar on its side. It swaps width and height during measuring and size
 * changes, rotates the canvas before drawing, and converts the touch Y position into progress so
 * that the top of the bar is the maximum.
 */
package in.belteno.app.ui.customeViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 *  Seek bar that is drawn and operated vertically
 */

public class VerticalSeekBar extends AppCompatSeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by the height puts the horizontal drawing back
        // inside the view bounds, with progress growing upward.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as if width and height were swapped, then swaps the result back, so the parent
        // sees a tall view.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass receives swapped sizes, so track and thumb are laid out for the rotated
        // drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false so the touch can go to other views.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Example: with max 100 and height 400, a touch at y 100 gives 100 - 25 = 75. The
                // top gives max and the bottom gives 0, and setProgress clamps values from touches
                // outside the bounds. The following onSizeChanged call recomputes the thumb
                // position in rotated coordinates.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // Other actions such as cancel are consumed without changing progress.
        return true;
    }



    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
