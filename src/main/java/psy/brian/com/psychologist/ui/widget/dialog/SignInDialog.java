/*
 * Shows a small dialog after points are earned, with a close button and a link to the score detail
 * screen. The constructor sets everything up at once through bindViews. scoreId picks which score
 * rule is looked up for the message and which background image is shown. The score comes from
 * UserListPresenter.findScoreRule when a rule is found.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.ScoreRule;
import psy.brian.com.psychologist.ui.account.ScoreDetailFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;
import psy.brian.com.psychologist.util.IntentHelper;

public class SignInDialog extends Dialog {

    TextView successText;
    TextView scoreDetailView;
    ImageView closeButton;
    ImageView bgImage;
    
    /**
     * Chooses both the score text and the background image; it is read only in bindViews.
     */
    private long scoreId;
    
    public SignInDialog(@NonNull Context context, long scoreId) {
        super(context);
        this.scoreId = scoreId;
        bindViews();
    }

    /**
     * Runs from the constructor, so the layout, text and listeners are all in place before the
     * dialog is shown.
     */
    private void bindViews() {
        setContentView(R.layout.dialog_sign_in);

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        successText = (TextView) findViewById(R.id.tv_signin_success);
        scoreDetailView = (TextView) findViewById(R.id.tv_go_score_detail);
        closeButton = (ImageView) findViewById(R.id.dialog_btn_cancel);
        bgImage = (ImageView) findViewById(R.id.img_bg);
        
        // Look up the score of the rule by its id, falling back to 20 points
        if(scoreId == 100701009L) {
            ScoreRule scoreRule = new UserListPresenter().findScoreRule(100701009L);
            if(scoreRule != null)
                successText.setText(ISATApplication.getInstance().getString(R.string.add_score,scoreRule.score));
            else
                successText.setText(ISATApplication.getInstance().getString(R.string.add_score, 20));
            bgImage.setImageResource(R.drawable.ic_scan_success);
        } else if(scoreId == 100701012L) {
            ScoreRule scoreRule = new UserListPresenter().findScoreRule(100701012L);
            if(scoreRule != null)
                successText.setText(ISATApplication.getInstance().getString(R.string.add_score,scoreRule.score));
            else
                successText.setText(ISATApplication.getInstance().getString(R.string.add_score, 20));
            bgImage.setImageResource(R.drawable.ic_every_day_login);
        } else if(scoreId == 100701013L) {
            ScoreRule scoreRule = new UserListPresenter().findScoreRule(100701013L);
            if(scoreRule != null)
                successText.setText(ISATApplication.getInstance().getString(R.string.add_score,scoreRule.score));
            else
                successText.setText(ISATApplication.getInstance().getString(R.string.add_score, 20));
            bgImage.setImageResource(R.drawable.ic_every_day_login);
        } else if(scoreId == 100701014L) {
            ScoreRule scoreRule = new UserListPresenter().findScoreRule(100701014L);
            if(scoreRule != null)
                successText.setText(ISATApplication.getInstance().getString(R.string.add_score,scoreRule.score));
            else
                successText.setText(ISATApplication.getInstance().getString(R.string.add_score, 20));
            bgImage.setImageResource(R.drawable.ic_every_day_login);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        scoreDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The score detail screen receives the current user's info under the key
                // "userInfo". The dialog then closes so it does not stay on top of the new screen.
                bundle.putParcelable("userInfo",ISATApplication.getUserInfo());
                IntentHelper.startCommonActivityWithBundle(getContext(), ScoreDetailFragment.class.getName(),bundle);
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }
}
