/*
 * Compound view that shows a number under either a text title or an image title, with text,
 * colours and image taken from the KnockTextView XML attributes. Attributes are read into fields,
 * the layout is inflated into this view, and the fields are then pushed onto the children.
 * setTvTitle and setImgTitle each show one title view and hide the other, so only the most recent
 * call's title is visible.
 */
package psy.brian.com.psychologist.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import psy.brian.com.psychologist.R;

public class KnockTextView extends LinearLayout {

    private TextView tvTitle, tvNum;
    private ImageView imgTitle;
    String title, num;

    int imgResId, numColor;
    int titleColor;

    public KnockTextView(Context context) {
        super(context);
        // Attributes are not read on this path, so title, num and imgResId stay null or zero and
        // the layout's own content remains.
        initView();
    }

    public KnockTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        initView();
    }

    // Indices into R.styleable.KnockTextView
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KnockTextView);
        title = array.getString(1);
        num = array.getString(5);
        // 0 is the fallback when no image attribute is given, and initView treats anything not
        // above 0 as no image.
        imgResId = array.getResourceId(0, 0);

        numColor = array.getColor(4, ContextCompat.getColor(context, R.color.global_color_red));
        titleColor = array.getColor(2, ContextCompat.getColor(context, R.color.global_color_red));
        array.recycle();
    }


    public KnockTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initView();
    }

    Animation applaudAnimation;//掌声

    private void initView() {
        // With this as root, the inflated children are attached to this view, and v is this view
        // itself.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_knock_textview, this);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        imgTitle = (ImageView) v.findViewById(R.id.img_title);
        tvNum = (TextView) v.findViewById(R.id.tv_num);
        applaudAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.applaud_animation);

        if (!TextUtils.isEmpty(title)) {
            setTvTitle(title);
            tvTitle.setTextColor(titleColor);
        }

        if (!TextUtils.isEmpty(num)) {
            tvNum.setText(num);
            tvNum.setTextColor(numColor);
        }

        // This runs after the title text is applied, so when both a title and an image are set the
        // image wins: setImgTitle hides the title view that setTvTitle had just shown.
        if (imgResId > 0) {
            setImgTitle(imgResId);
        }
    }

    public void setTvTitle(String s) {
        imgTitle.setVisibility(GONE);
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(s);
    }

    public TextView getTv_title() {
        return tvTitle;
    }

    public TextView getTv_num() {
        return tvNum;
    }

    public void setImgTitle(int resId) {
        imgTitle.setVisibility(VISIBLE);
        tvTitle.setVisibility(GONE);
        imgTitle.setImageResource(resId);
    }

    public void setText(String s) {
        tvNum.setText(s);
    }

    /**
     * The int is a string resource id for TextView.setText(int), not a number to display.
     */
    public void setText(int s) {
        tvNum.setText(s);
    }

    public CharSequence getText() {
        return tvNum.getText();
    }

    /**
     * color must be a colour resource id; it is resolved through ContextCompat before use.
     */
    public void setTextColor(int color) {
        tvNum.setTextColor(ContextCompat.getColor(getContext(), color));
    }

}
