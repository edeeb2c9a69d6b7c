/*
 * Shows a short piece of text in a transparent popup just above an anchor view. The text slides
 * upward and fades out, and the popup dismisses itself when that animation ends. The constructor
 * builds and measures the layout once. setText and setTextColor restyle the same TextView, and
 * setText also resizes the popup to fit the new text. show places the popup, then starts the
 * shared AnimationSet on the TextView; the set's end listener closes the popup, so each call to
 * show gives one rise-and-fade.
 */
package psy.brian.com.psychologist.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FadeTextPopup extends PopupWindow {

    /**
     * Starts empty, so the measurement in init is of an empty TextView; setText accepts only
     * non-empty values.
     */
    private String text = "";
    private int textColor = 0xff000000;
    /**
     * Text size in dip, applied once in init; nothing here changes it afterwards.
     */
    private int textSize = 16;

    /**
     * The translation runs from startY to -endY pixels, so with these values the text rises 60 px.
     * extraHeight matches this, so the text stays inside the popup while it moves.
     */
    private int startY = 0;
    private int endY = 60;
    private float alphaFrom = 1.0f;
    private float alphaTo = 0.0f;
    /**
     * Length of the combined rise and fade, in milliseconds.
     */
    private int duration = 800;
    private int extraHeight = 60;
    private boolean needsReset = false;
    private AnimationSet animationSet;
    private Context context = null;
    private TextView textView = null;

    public FadeTextPopup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        RelativeLayout rl = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The text is centred horizontally and pinned to the bottom, so the extra height above it
        // is the room it rises into.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView = new TextView(context);

        // 去掉字体上下的额外内边距
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setTextColor(textColor);
        textView.setText(text);
        textView.setLayoutParams(params);
        rl.addView(textView);
        setContentView(rl);

        // UNSPECIFIED specs let the TextView report its natural size. That size becomes the popup
        // width, and plus extraHeight, its height.
        int textW = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int textH = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        textView.measure(textW, textH);
        setWidth(textView.getMeasuredWidth());
        setHeight(extraHeight + textView.getMeasuredHeight());
        setBackgroundDrawable(new ColorDrawable(0));
        // The popup is neither focusable nor touchable, so it never takes input and touches reach
        // the window beneath it.
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        animationSet = createAnimation();
    }

    public void setText(String text) {
        if (TextUtils.isEmpty(text))
            throw new IllegalArgumentException("text cannot be null.");

        this.text = text;
        textView.setText(text);
        textView.setBackgroundDrawable(new ColorDrawable(0));
        // The width comes from the paint's single-line text width, and the height is then measured
        // no wider than that, so any wrapping still counts. E.g. text 120 px wide and 20 px tall
        // gives width 120 and height 60 + 20 = 80.
        int w = (int) textView.getPaint().measureText(text);
        setWidth(w);
        setHeight(extraHeight + measureHeight(textView, w));
    }

    private static int measureHeight(TextView textView, int maxWidth) {
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        return textView.getMeasuredHeight();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        textView.setTextColor(color);
    }

    public void show(View anchor) {
        // A call while the popup is still showing is ignored, so the running animation is not
        // restarted.
        if (isShowing())
            return;

        // Example: an anchor of 100×40 and a popup of 50×80 give x = 50 − 25 = 25 and y = −40 − 80
        // = −120. showAsDropDown puts the popup below the anchor, so this offset centres it and
        // lifts its bottom edge to the anchor's top.
        int x = anchor.getWidth() / 2 - getWidth() / 2;
        int y = -anchor.getHeight() - getHeight();

        showAsDropDown(anchor, x, y);
        if (animationSet == null || needsReset) {
            animationSet = createAnimation();
            needsReset = false;
        }
        textView.startAnimation(animationSet);
    }

    private AnimationSet createAnimation() {
        animationSet = new AnimationSet(true);
        // The values are absolute pixel deltas: y goes from 0 to −60, which is upward, while alpha
        // goes from opaque to transparent.
        TranslateAnimation ta = new TranslateAnimation(0, 0, startY, -endY);
        AlphaAnimation aa = new AlphaAnimation(alphaFrom, alphaTo);
        animationSet.addAnimation(ta);
        animationSet.addAnimation(aa);
        animationSet.setDuration(duration);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal is posted to the current thread's looper instead of being run inside
                // the callback. The isShowing check skips it when the popup is already closed.
                if (isShowing())
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animationSet;
    }

}
