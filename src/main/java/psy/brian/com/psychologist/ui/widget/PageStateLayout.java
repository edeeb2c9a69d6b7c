/*
 * Switches a page between its XML content and three covers built in code. Each public show method
 * records the state and passes through show, which adds each cover on first use and makes exactly
 * one of them visible, or none for content. The covers are opaque and clickable, so the content
 * underneath neither shows through nor gets taps. needsReload lets callers tell a failed page from
 * one that has loaded.
 */
package psy.brian.com.psychologist.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import psy.brian.com.psychologist.R;

/**
 * Page wrapper (id mLayout) over its own XML children (the content): shows the content, or
 * covers it with a loading spinner, an empty text or an error text it creates itself (opaque,
 * catching touches). Starts with the content shown. Clicking the error text calls the error
 * click listener (retry).
 */
public class PageStateLayout extends FrameLayout {
    /**
     * Only one state holds at a time; the state starts as CONTENT even though no cover has been
     * added yet.
     */
    private static final int CONTENT = 0, LOADING = 1, EMPTY = 2, ERROR = 3;

    private final View loadingView;
    private final TextView emptyView;
    private final TextView errorView;
    private int state = CONTENT;
    private OnClickListener errorClickListener;

    public PageStateLayout(Context context) {
        this(context, null);
    }

    public PageStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout loading = new FrameLayout(context);
        loading.addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The spinner sits centred in a full-size FrameLayout, so the cover fills the whole page
        // while the bar keeps its natural size.
        cover(loading);
        loadingView = loading;
        emptyView = createText(context);
        emptyView.setText(R.string.no_data);
        errorView = createText(context);
        // The listener is read at click time, so setErrorClickListener works whether it is called
        // before or after the error is shown; with no listener set, a click does nothing.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorClickListener != null) {
                    errorClickListener.onClick(v);
                }
            }
        });
    }

    private static TextView createText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        // 16 dp in whole pixels: density 2.0 gives 32 px and 1.5 gives 24 px.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        cover(text);
        return text;
    }

    private static void cover(View view) {
        view.setBackgroundResource(R.color.common_bg);
        // Being clickable makes each cover consume touches, so taps never reach the content below
        // it.
        view.setClickable(true);
    }

    public void setErrorClickListener(OnClickListener listener) {
        errorClickListener = listener;
    }

    public void showContent() {
        show(CONTENT);
    }

    public void showLoading() {
        show(LOADING);
    }

    public void showEmpty() {
        show(EMPTY);
    }

    public void showError(String message) {
        errorView.setText(message);
        show(ERROR);
    }

    public boolean isContentShown() {
        return state == CONTENT;
    }

    /** True while an error is shown: the page has to be loaded again. */
    public boolean needsReload() {
        return state == ERROR;
    }

    private void show(int newState) {
        state = newState;
        // The state views are added on first use, after (so above) the XML children, which stay
        // as they are underneath.
        showOver(loadingView, newState == LOADING);
        showOver(emptyView, newState == EMPTY);
        showOver(errorView, newState == ERROR);
    }

    private void showOver(View view, boolean visible) {
        if (view.getParent() == null) {
            // MATCH_PARENT makes each cover fill the whole layout.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            // Keeps the shown one on top of children added since.
            bringChildToFront(view);
        }
        // GONE rather than INVISIBLE, so hidden covers take no part in layout or in touch
        // handling.
        view.setVisibility(visible ? VISIBLE : GONE);
    }
}
