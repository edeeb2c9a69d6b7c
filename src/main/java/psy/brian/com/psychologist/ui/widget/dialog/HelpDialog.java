/*
 * A dialog with a left and a right button. Its content is built in the constructor, so the button
 * setters work before the dialog is shown. The right button closes the dialog until setRightButton
 * replaces its listener.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import psy.brian.com.psychologist.R;

public class HelpDialog extends Dialog{

    Button leftButton;
    Button rightButton;
    public HelpDialog(Context context) {
        this(context, R.style.dialog_fullscreen);
    }
    public HelpDialog(Context context, int theme) {
        super(context,theme);
        setContentView(R.layout.dialog_help_other);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        leftButton = (Button)findViewById(R.id.dialog_btn_blue);
        rightButton = (Button)findViewById(R.id.dialog_btn_orange);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity)context;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The dialog is sized to its content in both directions, over a transparent window
        // background.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setLeftButton(@StringRes int bTxt, View.OnClickListener listener){
        leftButton.setText(bTxt);
        leftButton.setOnClickListener(listener);
    }

    /**
     * The new listener replaces the one that dismissed the dialog, so it has to close the dialog
     * itself when that is wanted.
     */
    public void setRightButton(@StringRes int bTxt, View.OnClickListener listener){
        rightButton.setText(bTxt);
        rightButton.setOnClickListener(listener);
    }
}
