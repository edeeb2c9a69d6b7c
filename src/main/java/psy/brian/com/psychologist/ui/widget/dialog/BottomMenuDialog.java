/*
 * A full-width dialog with three menu entries and a cancel entry, shown at the bottom edge. A tap
 * on a menu entry is passed to the caller's listener, and any tap closes the dialog.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import psy.brian.com.psychologist.R;

public class BottomMenuDialog extends Dialog implements View.OnClickListener {

    View.OnClickListener listener;

    public BottomMenuDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog_fullscreen);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog is full width and as tall as its
        // content.
        getWindow().setLayout(-1, -2);
        bindClickListeners();
    }

    private void bindClickListeners(){
        ((TextView)findViewById(R.id.tv_menu1)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_menu2)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_menu3)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_cancel)).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The caller gets the clicked view and tells the entries apart by its id; cancel never
        // reaches the caller.
        switch(v.getId()){
            case R.id.tv_cancel:
                break;
            default:
                listener.onClick(v);
                break;
        }
        // Runs after the listener for every entry, cancel included.
        dismiss();
    }

    public void showAtBottom() {
        Window mWindow = this.getWindow();
        // Gravity and the window animation are set before show, so the first display already uses
        // them.
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.animBottom);
        this.show();
    }
}
