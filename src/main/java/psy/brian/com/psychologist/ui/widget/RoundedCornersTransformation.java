package psy.brian.com.psychologist.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆矩形变换.
 * 跳至方法
 * - {@link #transform(BitmapPool, android.graphics.Bitmap, int, int)}.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    
    /** 圆角半径, 单位: 像素. */
    private float radius = 0f;
    
    /**
     * 构造器
     * 
     * @param context 上下文
     */
    public RoundedCornersTransformation(Context context) {
        // Default corner radius is 4 dp.
        this(context, 4);
    }

    /**
     * 构造器
     * 
     * @param context 上下文
     * @param cornerRadius 圆角半径, 单位: dp
     */
    public RoundedCornersTransformation(Context context, int cornerRadius) {
        super(context);
        // Converts dp to pixels with the system display density, not the given context's. For
        // example, 4 dp at density 2.0 gives an 8 px radius.
        radius = cornerRadius * Resources.getSystem().getDisplayMetrics().density;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result always has the source's own size.
        return roundCorners(pool, toTransform);
    }
    
    /**
     * 将源图像剪切为圆角矩形
     * 
     * @param pool 一个{@link BitmapPool}类型的对象, 用以获取一个可再用的 {@link Bitmap}实例
     * @param source 源图像, 可为 null
     * @return 圆角矩形图像, 源图像为 null 时返回 null
     */
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        
        final int width = source.getWidth();
        final int height = source.getHeight();
        // The pool may have no matching bitmap, so fall back to allocating one of the same size.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        
        Canvas canvas = new Canvas(result); // 创建画布
        Paint paint = new Paint(); // 生成画笔
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // 用带图像着色器的画笔绘制圆角矩形, 只有画到的区域显示图像, 产生圆角效果
        canvas.drawRoundRect(rectF, radius, radius, paint);
        
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        // The id carries the pixel radius rounded to an int, so results with different radii get
        // separate cache ids. For example, 8.0 px gives the class name followed by "8".
        return getClass().getName() + Math.round(radius);
    }
}
