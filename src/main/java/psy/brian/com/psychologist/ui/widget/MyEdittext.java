/*
 * EditText that draws its text with an outline. A second TextView built from the same attributes
 * paints the same text with a thick black stroke, and this view draws its normal text on top. The
 * mirror is kept in step on text changes and at each measure, and it receives the same gravity,
 * layout params, measure specs and bounds as this view.
 */
package psy.brian.com.psychologist.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class MyEdittext extends EditText implements TextWatcher {
	private TextView mirrorView = null;

	public MyEdittext(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		mirrorView = new TextView(context, attrs, defStyle, defStyleRes);
		initMirror();
	}

	public MyEdittext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mirrorView = new TextView(context, attrs, defStyle);
		initMirror();
	}

	public MyEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		mirrorView = new TextView(context, attrs);
		initMirror();
	}

	private void initMirror() {
		TextPaint pt = mirrorView.getPaint();
		// A stroke style with width 5 makes the mirror paint only glyph outlines, which show
		// around the fill that super.onDraw draws later.
		pt.setStrokeWidth(5);
		pt.setStyle(Paint.Style.STROKE);
		mirrorView.setTextColor(Color.BLACK);
		mirrorView.setGravity(getGravity());
		// The hint is copied only here, so a later setHint on this view is not mirrored.
		mirrorView.setHint(getHint());
		mirrorView.setHintTextColor(Color.BLACK);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		mirrorView.setLayoutParams(params);
	}

	@Override
	public void setGravity(int gravity) {
		// TextView's constructor calls setGravity before mirrorView is assigned, hence the null
		// check.
		if (mirrorView != null) {
			mirrorView.setGravity(gravity);
		}
		super.setGravity(gravity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence mirrorText = mirrorView.getText();

		if (mirrorText == null || !mirrorText.equals(getText())) {
			mirrorView.setText(getText());
			postInvalidate();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mirrorView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mirrorView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The mirror's outline is drawn first so that super's normal text lands on top of it.
		mirrorView.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This also overrides TextView.onTextChanged, which runs during the super constructor
		// while mirrorView is still null.
		if (mirrorView != null) {
			mirrorView.setText(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
