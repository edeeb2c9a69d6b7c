/*
 * A progress dialog with a spinning image and a message line, using its own layout. setMessage
 * only stores the message; it is copied into the layout each time the dialog starts, and the spin
 * animation restarts on each start.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import psy.brian.com.psychologist.R;

public class LoadingDialog extends ProgressDialog {

    private ImageView imageView;
    private TextView textView;
    private CharSequence message;
    private Animation rotateAnimation;

    public LoadingDialog(Context context) {
        this(context, R.style.dialog_progress);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        imageView = (ImageView) findViewById(R.id.dialog_progress_img);
        textView = (TextView) findViewById(R.id.dialog_progress_text);
        // Default text, used when no setMessage came before the dialog was first shown.
        if (message == null) {
            message = getContext().getText(R.string.wait);
        }

        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_progress_small);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation at a constant speed, with no easing at each
        // turn.
        rotateAnimation.setInterpolator(lin);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both steps run on every start, so a message set while the dialog is visible appears only
        // when the dialog is next started.
        imageView.startAnimation(rotateAnimation);
        textView.setText(message);
    }

    /**
     * Only stores the text, because the views do not exist until onCreate has run.
     */
    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
    }

}
