/*
 * Compound view that inflates a title TextView and a number TextView into itself and styles them
 * from the KnockTextView XML attributes. Attribute values are read into fields first. The layout
 * is then inflated and those fields are pushed onto the two children. After construction, callers
 * change the number through setText and setTextColor, or reach either child through the getters.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import psy.brian.com.psychologist.R;

public class BigKnockTextView extends LinearLayout {

    private TextView tvTitle, tvNum;
    String title, num;
    int numColor;
    int titleColor;

    public BigKnockTextView(Context context) {
        // No attributes are read on this path, so title and num stay null and both children keep
        // whatever the layout defines.
        super(context);
        initView();
    }

    public BigKnockTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Must run before initView, because initView reads title, num and the two colours to
        // decide what to apply.
        loadAttributes(context, attrs);
        initView();
    }

    // Indices into R.styleable.KnockTextView
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KnockTextView);
        title = array.getString(1);
        num = array.getString(5);
        // Both colours fall back to the global red resource when the attribute is absent.
        numColor = array.getColor(4, ContextCompat.getColor(context, R.color.global_color_red));
        titleColor = array.getColor(2, ContextCompat.getColor(context, R.color.global_color_red));
        array.recycle();
    }


    public BigKnockTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initView();
    }

    Animation applaudAnimation;//掌声

    private void initView() {
        // With this as root, the layout is attached to this view, so v is this view itself and the
        // lookups search the inflated children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_knock_textview2, this);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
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


    }

    public void setTvTitle(String s) {
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(s);
    }

    public TextView getTv_title() {
        return tvTitle;
    }

    public TextView getTv_num() {
        return tvNum;
    }

    public void setText(String s) {
        tvNum.setText(s);
    }

    /**
     * The int goes to TextView.setText(int), so it is taken as a string resource id and not as a
     * number to show.
     */
    public void setText(int s) {
        tvNum.setText(s);
    }

    public CharSequence getText() {
        return tvNum.getText();
    }

    /**
     * color is a colour resource id, resolved through ContextCompat, not an ARGB value.
     */
    public void setTextColor(int color) {
        tvNum.setTextColor(ContextCompat.getColor(getContext(), color));
    }

}
