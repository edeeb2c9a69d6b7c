/*
 * Binds a comment thread in which rows written by the user given to setCurrentUserId use the
 * advisory layout and all other rows use a plain questioner layout. Own rows get profile
 * navigation, a long-press delete dialog, a like button and a read-only photo grid. Delete and
 * like requests go to the WishCommentPresenter passed in, tagged by the busiType fixed at
 * construction. Until setCurrentUserId is called the id is 0, so only rows whose author id is 0
 * get the advisory layout.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.isat.lib.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.Comment;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.FadeTextPopup;
import psy.brian.com.psychologist.ui.widget.KnockTextView;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;

public class AdvisoryCommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

    private Context context;
    long lastId = 0;
    /**
     * When true, rows in the questioner layout show the default face instead of loading the
     * author's avatar; own rows are not affected.
     */
    private boolean hideAvatar = false;

    private WishCommentPresenter listener;

    Animation applaudAnimation;

    /**
     * Created once in the constructor with red "+1" text and reused for every row's like tap.
     */
    FadeTextPopup praisePopup;

    /**
     * Sent with every like request, and mapped to a separate code when a comment is deleted.
     */
    private long busiType;

    /**
     * Compared with each comment's author id to choose between the two row layouts.
     */
    private long currentUserId;

    public void setHideAvatar(boolean b) {
        hideAvatar = b;
    }

    public void setCurrentUserId(long userId) {
        currentUserId = userId;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Comment comment) {

        // A matching author id shows the advisory container and hides the questioner one, and the
        // else branch does the reverse, so a recycled row never shows both.
        if (comment.baseUserInfo.userId == currentUserId) {
            holder.setVisible(R.id.rl_advisory, true);
            holder.setVisible(R.id.rl_user, false);

            holder.setText(R.id.tv_content, comment.comment);
            holder.setText(R.id.tv_date, comment.getPubTime());
            holder.setText(R.id.tv_user_name, comment.baseUserInfo.nickName);

            ImageView imgAdvisor = holder.getView(R.id.img_advisor);
            ImageUtils.loadAvatar(imgAdvisor, comment.baseUserInfo);

            holder.setOnClickListener(R.id.img_advisor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.startUserProfile(context, comment.baseUserInfo.userId);
                }
            });
            // The dialog appears only when the author also matches ISATApplication's current user,
            // a check separate from currentUserId; returning false reports the long press as not
            // consumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (comment.baseUserInfo != null && comment.baseUserInfo.userId == ISATApplication.getCurrentUserId()) {
                        AlertDialog dialog = new AlertDialog.Builder(context).create();
                        dialog.setMessage("您确定要删除该条评论吗？");
                        dialog.setTitle(ISATApplication.getContext().getString(R.string.hint));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Each of the three known busiType values maps to its own code for
                                // deleteComment; with any other busiType the dialog just closes
                                // and no request is sent.
                                if (1005200101L == busiType) {
                                    listener.deleteComment(comment.id, 1013005L);
                                } else if (1005200102L == busiType) {
                                    listener.deleteComment(comment.id, 1013004L);
                                } else if (1005200108L == busiType) {
                                    listener.deleteComment(comment.id, 1013006L);
                                }
                            }
                        });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    return false;
                }
            });
            final KnockTextView goodView = holder.getView(R.id.tv_good);
            // The like control is looked up as optional, so a layout without tv_good skips like
            // handling entirely.
            if (goodView != null) {
                goodView.setText(String.valueOf(comment.likeNum));
                goodView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toast and "+1" popup appear only when the comment is not yet liked
                        // (isLike 0), but likeBusi is sent on every tap with the comment id and
                        // busiType.
                        if (comment.isLike == 0) {
                            ToastUtil.show(context, "谢谢支持");
                            praisePopup.show(goodView);
                        }
                        listener.likeBusi(new BusiTypeRequest(comment.id, busiType));
                    }
                });
            }

            final RecyclerView photoList = holder.getView(R.id.rv_photos);
            // A null or empty resList hides the grid; otherwise a new PhotoGridAdapter is built on
            // every bind.
            if (comment.resList == null || comment.resList.size() <= 0) {
                photoList.setVisibility(View.GONE);
            } else {
                photoList.setVisibility(View.VISIBLE);
                final PhotoGridAdapter photoAdapter = new PhotoGridAdapter(context, new PhotoGridAdapter.OnAddPicClickListener() {
                    @Override
                    public void onAddPicClick(int type, int position) {
                    }
                });
                List<LocalMedia> medias = new ArrayList<>();
                // Empty URLs are skipped, so a resList of three entries with one empty yields two
                // tiles and a selectable maximum of 2.
                for (String url : comment.resList) { //覆盖原有图片资源
                    if (!TextUtils.isEmpty(url)) {
                        LocalMedia media = new LocalMedia();
                        media.setPath(url);
                        medias.add(media);
                    }
                }
                photoAdapter.setMediaList(medias);
                // Capping selection at the item count and hiding the add and delete buttons turns
                // the picker grid into a display-only gallery, which is why the add-picture
                // callback above is empty.
                photoAdapter.setMaxSelectable(medias.size());
                photoAdapter.setShowAddButton(false);
                photoAdapter.setShowDelete(false);
                photoAdapter.setItemClickListener(new PhotoGridAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        // The context is cast to Activity, so previews open at the tapped position
                        // only when the adapter was built with an Activity context.
                        PictureSelector.create((Activity) context)
                                .externalPicturePreview(position, photoAdapter.getMediaList());
                    }
                });
                // Three columns, vertical; nested scrolling is turned off so the grid moves with
                // the outer list instead of scrolling on its own.
                photoList.setLayoutManager(new GridLayoutManager(context, 3, OrientationHelper.VERTICAL, false));
                photoList.setAdapter(photoAdapter);
                photoList.setNestedScrollingEnabled(false);
            }

        } else {
            holder.setVisible(R.id.rl_advisory, false);
            holder.setVisible(R.id.rl_user, true);
            // The long-press listener is cleared because a recycled view may still hold the delete
            // handler from an own-comment row.
            holder.itemView.setOnLongClickListener(null);

            holder.setText(R.id.tv_user_content, comment.comment);
            // The name slot always shows the fixed questioner label, never the author's nickname.
            holder.setText(R.id.tv_user_name2, "提问者");
            holder.setText(R.id.tv_date2, comment.getPubTime());

            ImageView imgUser = holder.getView(R.id.img_user);
            if (hideAvatar) {
                imgUser.setImageResource(R.drawable.ic_default_face);
            } else {
                ImageUtils.loadAvatar(imgUser, comment.baseUserInfo);
            }
        }
    }

    /**
     * Loads the applaud animation and builds the shared praise popup once here, so individual
     * binds reuse them instead of creating new ones.
     */
    public AdvisoryCommentAdapter(int layoutRes, Context context, WishCommentPresenter listener, long busiType) {
        super(layoutRes);
        this.context = context;
        this.listener = listener;
        this.busiType = busiType;
        applaudAnimation = AnimationUtils.loadAnimation(context, R.anim.applaud_animation);

        praisePopup = new FadeTextPopup(context);
        praisePopup.setText("+1");
        praisePopup.setTextColor(ContextCompat.getColor(context, R.color.global_color_red));
    }
}
