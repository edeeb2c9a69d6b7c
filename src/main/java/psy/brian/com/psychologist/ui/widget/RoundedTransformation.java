/*
 * A Glide transformation that copies a source image into a bitmap of the same size with rounded
 * corners. CornerType chooses all four corners, one side, or a single corner. transform takes a
 * bitmap from Glide's pool, sets up a paint whose shader samples the source, and calls
 * drawCorners, which picks one draw helper. Each helper fills the bitmap with rectangles that
 * leave out the corner squares, then fills those squares with quarter-circle wedges, so only the
 * rounded shape gets source pixels. getId encodes every setting, so Glide keeps results for
 * different settings apart.
 */
package psy.brian.com.psychologist.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class RoundedTransformation implements Transformation<Bitmap> {

    /**
     * Taken from the Glide singleton in the constructor. It supplies the output bitmap and takes
     * it back when the returned resource is released.
     */
    private BitmapPool bitmapPool;
    private int radius;
    /**
     * Side of the square that bounds each corner wedge. E.g. radius 10 gives a 20×20 box whose
     * quarter circle reaches exactly 10 px into the corner.
     */
    private int diameter;
    private CornerType cornerType = CornerType.ALL;

    public RoundedTransformation(final Context context, final int radius, CornerType cornerType) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.cornerType = cornerType;
        this.radius = radius;
        this.diameter = this.radius * 2;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int width, int height) {
        final Bitmap source = resource.get();

        // The output has the source's size; the requested width and height are not used.
        int bitmapWidth = source.getWidth();
        int bitmapHeight = source.getHeight();
        // A pooled bitmap is reused when one of this size and config exists; otherwise a new one
        // is allocated.
        Bitmap bitmap = bitmapPool.get(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With a BitmapShader, every shape drawn with this paint shows the source pixels at the
        // same coordinates, so the shapes act as a mask. Anti-aliasing smooths the arc edges.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

        drawCorners(canvas, paint, bitmapWidth, bitmapHeight);

        // Wrapping the bitmap with the pool lets Glide put it back into the pool once the resource
        // is released.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    private void drawCorners(Canvas canvas, Paint paint, float bitmapWidth, float bitmapHeight) {
        // ALL, and any value not listed, draw a single rounded rectangle over the whole bitmap.
        switch (cornerType) {
            case LEFT_TOP:
                drawLeftTop(canvas, paint, bitmapWidth, bitmapHeight);
                break;

            case LEFT_BOTTOM:
                drawLeftBottom(canvas, paint, bitmapWidth, bitmapHeight);
                break;

            case RIGHT_TOP:
                drawRightTop(canvas, paint, bitmapWidth, bitmapHeight);
                break;

            case RIGHT_BOTTOM:
                drawRightBottom(canvas, paint, bitmapWidth, bitmapHeight);
                break;

            case LEFT:
                drawLeft(canvas, paint, bitmapWidth, bitmapHeight);
                break;

            case RIGHT:
                drawRight(canvas, paint, bitmapWidth, bitmapHeight);
                break;

            case BOTTOM:
                drawBottom(canvas, paint, bitmapWidth, bitmapHeight);
                break;

            case TOP:
                drawTop(canvas, paint, bitmapWidth, bitmapHeight);
                break;

            case ALL:
            default:
                canvas.drawRoundRect(new RectF(0, 0, bitmapWidth, bitmapHeight), radius, radius, paint);
                break;
        }
    }

    /**
     * Canvas arc angles start at the 3 o'clock position and run clockwise, so start 180 with sweep
     * 90 is the upper-left quarter. With radius 10, the two rectangles cover everything except the
     * square from (0,0) to (10,10). The wedge centred at (10,10) fills the rounded part of that
     * square, leaving its outer corner unpainted.
     */
    private void drawLeftTop(Canvas canvas, Paint paint, float bitmapWidth, float bitmapHeight) {
        canvas.drawRect(new RectF(radius, 0, bitmapWidth, bitmapHeight), paint);
        canvas.drawRect(new RectF(0, radius, radius, bitmapHeight), paint);
        canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
    }

    /**
     * Start 90 with sweep 90 is the lower-left quarter; the rectangles skip only the bottom-left
     * radius square.
     */
    private void drawLeftBottom(Canvas canvas, Paint paint, float bitmapWidth, float bitmapHeight) {
        canvas.drawRect(new RectF(0, 0, bitmapWidth, bitmapHeight - radius), paint);
        canvas.drawRect(new RectF(radius, bitmapHeight - radius, bitmapWidth, bitmapHeight), paint);
        canvas.drawArc(new RectF(0, bitmapHeight - diameter, diameter, bitmapHeight), 90, 90, true, paint);
    }

    /**
     * Start 270 with sweep 90 is the upper-right quarter; the rectangles skip only the top-right
     * radius square.
     */
    private void drawRightTop(Canvas canvas, Paint paint, float bitmapWidth, float bitmapHeight) {
        canvas.drawRect(new RectF(0, 0, bitmapWidth - radius, bitmapHeight), paint);
        canvas.drawRect(new RectF(bitmapWidth - radius, radius, bitmapWidth, bitmapHeight), paint);
        canvas.drawArc(new RectF(bitmapWidth - diameter, 0, bitmapWidth, diameter), 270, 90, true, paint);
    }

    /**
     * Start 0 with sweep 90 is the lower-right quarter; the rectangles skip only the bottom-right
     * radius square.
     */
    private void drawRightBottom(Canvas canvas, Paint paint, float bitmapWidth, float bitmapHeight) {
        canvas.drawRect(new RectF(0, 0, bitmapWidth, bitmapHeight - radius), paint);
        canvas.drawRect(new RectF(0, bitmapHeight - radius, bitmapWidth - radius, bitmapHeight), paint);
        canvas.drawArc(new RectF(bitmapWidth - diameter, bitmapHeight - diameter, bitmapWidth, bitmapHeight), 0, 90, true, paint);
    }

    /**
     * Rounds both left corners: the narrow left strip stops radius short of the top and the
     * bottom, and the two wedges fill those squares.
     */
    private void drawLeft(Canvas canvas, Paint paint, float bitmapWidth, float bitmapHeight) {
        canvas.drawRect(new RectF(radius, 0, bitmapWidth, bitmapHeight), paint);
        canvas.drawRect(new RectF(0, radius, radius, bitmapHeight - radius), paint);
        canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
        canvas.drawArc(new RectF(0, bitmapHeight - diameter, diameter, bitmapHeight), 90, 90, true, paint);
    }

    /**
     * Mirror of drawLeft on the right edge, using the upper-right and lower-right wedges.
     */
    private void drawRight(Canvas canvas, Paint paint, float bitmapWidth, float bitmapHeight) {
        canvas.drawRect(new RectF(0, 0, bitmapWidth - radius, bitmapHeight), paint);
        canvas.drawRect(new RectF(bitmapWidth - radius, radius, bitmapWidth, bitmapHeight - radius), paint);
        canvas.drawArc(new RectF(bitmapWidth - diameter, 0, bitmapWidth, diameter), 270, 90, true, paint);
        canvas.drawArc(new RectF(bitmapWidth - diameter, bitmapHeight - diameter, bitmapWidth, bitmapHeight), 0, 90, true, paint);
    }

    /**
     * The top strip between the two corner squares runs from radius to width minus radius.
     */
    private void drawTop(Canvas canvas, Paint paint, float bitmapWidth, float bitmapHeight) {
        canvas.drawRect(new RectF(0, radius, bitmapWidth, bitmapHeight), paint);
        canvas.drawRect(new RectF(radius, 0, bitmapWidth - radius, radius), paint);
        canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
        canvas.drawArc(new RectF(bitmapWidth - diameter, 0, bitmapWidth, diameter), 270, 90, true, paint);
    }

    /**
     * Same pattern as drawTop for the bottom edge, with the lower-left and lower-right wedges.
     */
    private void drawBottom(Canvas canvas, Paint paint, float bitmapWidth, float bitmapHeight) {
        canvas.drawRect(new RectF(0, 0, bitmapWidth, bitmapHeight - radius), paint);
        canvas.drawRect(new RectF(radius, bitmapHeight - radius, bitmapWidth - radius, bitmapHeight), paint);
        canvas.drawArc(new RectF(0, bitmapHeight - diameter, diameter, bitmapHeight), 90, 90, true, paint);
        canvas.drawArc(new RectF(bitmapWidth - diameter, bitmapHeight - diameter, bitmapWidth, bitmapHeight), 0, 90, true, paint);
    }

    @Override
    public String getId() {
        // Glide keys its caches on this id, so every field that changes the output is part of it.
        return "RoundedTransformation(radius=" + radius + ", diameter=" + diameter + ", cornerType=" + cornerType + ")";
    }

    /**
     * Selects which corners are rounded; an edge name rounds both corners on that side.
     */
    public enum CornerType {
        ALL,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        LEFT,
        RIGHT,
        BOTTOM,
        TOP
    }
}
