/*
 * Lets the user rate a talker, passed in the arguments, on three aspects (timeliness, usefulness
 * and warmth) with one star bar each, after showing the talker's photo, name, formatted score and
 * talk count. Each bar's listener keeps its whole-star score in a field and shows the matching
 * label. The button submits all three through UserListPresenter only when every score is non-zero.
 * The ScoreTalkerEvent reply closes the screen and posts a ChatFinishEvent when its type is 1000.
 */
package psy.brian.com.psychologist.ui.ask.detail;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.model.entity.user.BaseUser;
import psy.brian.com.psychologist.model.event.ChatFinishEvent;
import psy.brian.com.psychologist.model.event.ScoreTalkerEvent;
import psy.brian.com.psychologist.model.request.ScoreTalkerRequest;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;
import psy.brian.com.psychologist.ui.widget.CircleImageView;
import com.isat.lib.util.ToastUtil;

public class TalkerScoreFragment extends BaseFragment {

    @ViewInject(R.id.btn_comment)
    Button commentButton;
    @ViewInject(R.id.rbar_is_usefuly)
    RatingBar usefulBar;
    @ViewInject(R.id.rbar_is_timely)
    RatingBar timelyBar;
    @ViewInject(R.id.rbar_is_warm)
    RatingBar warmBar;
    @ViewInject(R.id.tv_timely_level)
    TextView timelyLevelText;
    @ViewInject(R.id.tv_warm_level)
    TextView warmLevelText;
    @ViewInject(R.id.tv_usefuly_level)
    TextView usefulLevelText;

    @ViewInject(R.id.img_user)
    CircleImageView userImage;
    @ViewInject(R.id.tv_name)
    TextView nameText;
    @ViewInject(R.id.tv_score)
    TextView scoreText;
    @ViewInject(R.id.tv_talknum)
    TextView talkNumText;

    BaseUser talker;

    /**
     * Maps a star count to its label at index count minus one; for example, 3 stars reads
     * evalLabels[2], the eval_3 string.
     */
    int[] evalLabels = new int[]{R.string.eval_1, R.string.eval_2, R.string.eval_3, R.string.eval_4, R.string.eval_5};

    /**
     * Zero means the aspect has not been rated yet. Submission is refused while any of the three
     * is zero.
     */
    int timelyScore = 0;
    int usefulScore = 0;
    int warmScore = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_talker_score;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads talker's fields with no null check, so the "userInfo" argument is
        // required.
        talker = getArguments().getParcelable("userInfo");
    }

    @Override
    public String getTitleText() {
        return "赞赏";
    }

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }

    @Override
    public void initView() {
        super.initView();
        setStatusBarDarkFont(true);
        if (!TextUtils.isEmpty(talker.photoUrl)) {
            ImageLoader.getInstance().display(ISATApplication.getContext(), userImage, Uri.parse(talker.photoUrl), true, true, R.drawable.ic_default_face, R.drawable.ic_default_face);
        } else {
            userImage.setImageResource(R.drawable.ic_default_face);
        }
        nameText.setText(talker.nickName);
        // The score is shown with one decimal and a 分 suffix; for example, 4.86 becomes "4.9分".
        scoreText.setText(formatScore(talker.talkScore)+"分");
        talkNumText.setText(getString(R.string.find_talk_num, talker.talkNum));

        ((LayerDrawable) timelyBar.getProgressDrawable()).getDrawable(2).setColorFilter(
                ContextCompat.getColor(getContext(), R.color.global_color_red), PorterDuff.Mode.SRC_ATOP);
        ((LayerDrawable) usefulBar.getProgressDrawable()).getDrawable(2).setColorFilter(
                ContextCompat.getColor(getContext(), R.color.global_color_red), PorterDuff.Mode.SRC_ATOP);
        ((LayerDrawable) warmBar.getProgressDrawable()).getDrawable(2).setColorFilter(
                ContextCompat.getColor(getContext(), R.color.global_color_red), PorterDuff.Mode.SRC_ATOP);
        // Layer 2 of a RatingBar's progress LayerDrawable is the filled-star layer, so the filters
        // above colour only the chosen stars red. Each listener truncates the rating to an int, so
        // a 2.5 rating counts as 2 and shows eval_2, while a rating below 1 becomes 0 and clears
        // the label.
        timelyBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                timelyScore = (int) v;
                if (timelyScore > 0) {
                    timelyLevelText.setText(evalLabels[timelyScore - 1]);
                } else {
                    timelyLevelText.setText("");
                }
            }
        });
        usefulBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                usefulScore = (int) v;
                if (usefulScore > 0) {
                    usefulLevelText.setText(evalLabels[usefulScore - 1]);
                } else {
                    usefulLevelText.setText("");
                }
            }
        });
        warmBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                warmScore = (int) v;
                if (warmScore > 0) {
                    warmLevelText.setText(evalLabels[warmScore - 1]);
                } else {
                    warmLevelText.setText("");
                }
            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three scores must be set. The request then carries them with the talker's
                // userId, and showLoading runs before the asynchronous call whose result arrives
                // as a ScoreTalkerEvent.
                if(warmScore!=0&&timelyScore!=0&&usefulScore!=0){
                    showLoading();
                    ScoreTalkerRequest request=new ScoreTalkerRequest();
                    request.timelyScore=timelyScore;
                    request.usefulScore=usefulScore;
                    request.warmScore=warmScore;
                    request.userId=talker.userId;
                    ((UserListPresenter) presenter).scoreTalker(request);
                }else{
                    ToastUtil.show(getContext(),"请对当前谈心者进行赞赏！");
                }
            }
        });
    }

    /**
     * DecimalFormat with "0.0" keeps exactly one fraction digit and at least one integer digit, so
     * 0 prints as "0.0" and 4 prints as "4.0".
     */
    public static String formatScore(double score) {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(score);
    }


    @Subscribe
    public void onEvent(ScoreTalkerEvent event) {
        // Every ScoreTalkerEvent is handled, with no check of which presenter posted it. Type 1000
        // shows a success toast, closes the screen and then posts ChatFinishEvent for other
        // subscribers. Type 1001 shows the error.
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "赞赏成功！");
                goBack();
                EventBus.getDefault().post(new ChatFinishEvent());
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

}
