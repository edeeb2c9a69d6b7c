/*
 * A dialog of three check boxes. Checking or unchecking any box reports that box's fixed id to the
 * listener and closes the dialog. The id given through setFavId, read when the dialog is first
 * created, decides which box starts checked.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.R;

public class FavMenuDialog extends Dialog implements View.OnClickListener{

    /**
     * Must be set before the dialog is first shown, because bindCheckBoxes reads it only once,
     * from onCreate.
     */
    private long favId;
    CheckBox wishBox;
    CheckBox newsBox;
    CheckBox askBox;
    /**
     * Must be set before the user taps a box, since the change handler calls it directly.
     */
    private OnFavSelectedListener listener;

    public FavMenuDialog(Activity activity) {
        this(activity, R.style.dialog_fullscreen);
    }

    public FavMenuDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    public void setListener(OnFavSelectedListener listener){
        this.listener = listener;
    }

    public void setFavId(long favoriteId){
        this.favId = favoriteId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fav_menu);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bindCheckBoxes();
    }

    private void bindCheckBoxes(){
        askBox = (CheckBox)findViewById(R.id.btn_ask);
        newsBox = (CheckBox)findViewById(R.id.btn_news);
        wishBox = (CheckBox)findViewById(R.id.btn_wish);
        //选中默认
        if(favId == 1005300114L){
            askBox.toggle();
        }else if(favId == 1005300110L){
            newsBox.toggle();
        }else if(favId == 1005300112L){
            wishBox.toggle();
        }
        // Listeners are attached only after the initial toggle, so pre-checking a box does not
        // report a selection or close the dialog.
        CheckedChangeListener listener = new CheckedChangeListener();
        askBox.setOnCheckedChangeListener(listener);
        newsBox.setOnCheckedChangeListener(listener);
        wishBox.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ask://问答

                break;
        }
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Fires for both checking and unchecking, so unchecking the pre-checked box also
            // reports that box's id.
            LogUtil.i("checkedId:" + buttonView.getId());
            switch (buttonView.getId()){
                case R.id.btn_ask://问答
                    LogUtil.i("问答");
                    listener.onFavSelected(1005300114L);
                    break;
                case R.id.btn_wish://心愿
                    LogUtil.i("心愿" + wishBox.isChecked());
                    listener.onFavSelected(1005300112L);
                    break;
                case R.id.btn_news://资讯
                    LogUtil.i("资讯" + newsBox.isChecked());
                    listener.onFavSelected(1005300110L);
                    break;
            }
            // Any change closes the dialog, including a view id that matches none of the cases.
            dismiss();
        }
    }

    public interface OnFavSelectedListener{
        void onFavSelected(long favoriteId);
    }
}
