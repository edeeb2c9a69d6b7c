/*
 * An untitled dialog with a message and one button. The layout is loaded in the constructor, so
 * setText and setButton can be called before the dialog is shown.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import psy.brian.com.psychologist.R;

/**
 * 一个按钮的无标题栏的Dialog.
 */
public class OneButtonDialog extends Dialog {

    private TextView prefixView;
    private TextView suffixView;
    private TextView textView;
    Button orangeButton;
    public OneButtonDialog(Context context) {
        this(context, R.style.dialog_fullscreen);
    }
    public OneButtonDialog(Context context, int theme) {
        super(context,theme);
        setContentView(R.layout.dialog_window_1_buttons_without_title);
        // Sized to its content, with a transparent window background so only the layout's own
        // shape shows.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        orangeButton = (Button)findViewById(R.id.dialog_btn_orange);
        prefixView = (TextView)findViewById(R.id.dialog_text_prefix);
        textView = (TextView)findViewById(R.id.dialog_text);
        suffixView = (TextView)findViewById(R.id.dialog_text_suffix);
    }

    /**
     * The button has no default action. The given listener is its only one, so it must dismiss the
     * dialog itself when that is wanted.
     */
    public void setButton(@StringRes int blueText, View.OnClickListener listener){
        orangeButton.setText(blueText);
        orangeButton.setOnClickListener(listener);
    }

    /**
     * Sets the central message line.
     */
    public void setText(CharSequence text){
        textView.setText(text);
    }

}
