/*
 * A dialog with a message, a prefix line, a blue button set by the caller and an orange button
 * that closes it. Its content is built in the constructor, so the setters work before show.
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
 * 两个按钮的Dialog.
 */
public class TwoButtonDialog extends Dialog {

    private TextView prefixView;
    private TextView textView;
    Button blueButton;
    Button orangeButton;
    public TwoButtonDialog(Context context) {
        this(context, R.style.dialog_fullscreen);
    }
    public TwoButtonDialog(Context context, int theme) {
        super(context,theme);
        setContentView(R.layout.dialog_window_2_buttons);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background, so only the layout's own shape is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        blueButton = (Button)findViewById(R.id.dialog_btn_blue);
        orangeButton = (Button)findViewById(R.id.dialog_btn_orange);
        prefixView = (TextView)findViewById(R.id.dialog_text_prefix);
        textView = (TextView)findViewById(R.id.dialog_text);
        // The orange button closes the dialog by default, and no setter here replaces this
        // listener.
        orangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The blue button has no default listener, so the one given here must dismiss the dialog when
     * that is wanted.
     */
    public void setBlueButton(@StringRes int blueText,View.OnClickListener listener){
        blueButton.setText(blueText);
        blueButton.setOnClickListener(listener);
    }

    /**
     * Takes a string resource id; the CharSequence overload below takes the text directly.
     */
    public void setText(@StringRes int text){
        textView.setText(text);
    }

    public void setText(CharSequence text){
        textView.setText(text);
    }

    public void setPrefixText(@StringRes int text){
        prefixView.setText(text);
    }

    /**
     * GONE also frees the space the button took in the layout.
     */
    public void hideOrangeButton(){
        orangeButton.setVisibility(View.GONE);
    }
}
