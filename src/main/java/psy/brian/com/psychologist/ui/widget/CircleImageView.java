/*
 * Clips the image to a circle centred in the padded area: onSizeChanged rebuilds the circle path
 * whenever the view's size changes, and onDraw clips the canvas to that path before the normal
 * ImageView drawing.
 */
package psy.brian.com.psychologist.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture center-cropped and clipped to the largest circle that
 * fits the view. Works with any drawable (Glide's fading ones too).
 */
public class CircleImageView extends ImageView {
    private final Path circle = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Center-crop unless the layout chose a scale type.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int left = getPaddingLeft(), top = getPaddingTop();
        float cw = w - left - getPaddingRight();
        float ch = h - top - getPaddingBottom();
        circle.reset();
        // The radius is half the shorter padded side: a 100x60 view with 10 px padding on every
        // side has an 80x40 area, so the circle has radius 20 around (50, 30).
        circle.addCircle(left + cw / 2f, top + ch / 2f, Math.min(cw, ch) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restoreToCount keep the clip from carrying over to whatever the canvas draws
        // after this view.
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
