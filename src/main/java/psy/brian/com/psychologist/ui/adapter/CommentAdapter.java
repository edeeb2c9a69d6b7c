/*
 * Binds each Comment into a list row and routes the row's actions to the WishCommentPresenter
 * given at construction. convert fills in the text and avatar, then attaches listeners: tapping
 * the avatar opens the author's profile, a long press by the author offers deletion, the report
 * button sends feedback, and the like count sends a like. Attached photo URLs become a read-only
 * three-column grid that opens a PictureSelector preview. The busiType fixed in the constructor
 * selects the codes sent with delete and like requests, and every row shares the one "+1" popup
 * built in the constructor.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.isat.lib.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.Comment;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.FadeTextPopup;
import psy.brian.com.psychologist.ui.widget.KnockTextView;

public class CommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
    /**
     * Used for dialogs, toasts, navigation and the nested photo grid; the photo preview casts it
     * to Activity, so it must be an Activity for photo taps to work.
     */
    private Context context;
    private WishCommentPresenter busiHandler;
    /**
     * Passed unchanged in like requests and mapped to a second code for deletes; a value matching
     * neither delete branch makes the delete confirmation only dismiss the dialog.
     */
    private long busiType;
    Animation likeAnimation;
    FadeTextPopup likeHintPopup;

    public CommentAdapter(@LayoutRes int layoutResId, Context context, WishCommentPresenter busiHandler, long busiType) {
        super(layoutResId);
        this.context = context;
        this.busiHandler = busiHandler;
        this.busiType = busiType;
        likeAnimation = AnimationUtils.loadAnimation(context, R.anim.applaud_animation);
        // A single popup shared by all rows, shown from whichever like view was tapped.
        likeHintPopup = new FadeTextPopup(context);
        likeHintPopup.setText("+1");
        likeHintPopup.setTextColor(ContextCompat.getColor(context, R.color.global_color_red));
    }

    @Override
    protected void convert(BaseViewHolder holder, final Comment comment) {
        holder.setText(R.id.tv_content, comment.comment);
        holder.setText(R.id.tv_date, comment.getPubTime());
        // The name is set only when author info exists; the avatar is loaded either way with
        // whatever user info the comment has.
        if (comment.baseUserInfo != null) {
            holder.setText(R.id.tv_user_name, comment.baseUserInfo.nickName);
        }
        ImageView imageView = holder.getView(R.id.img_user);
        ImageUtils.loadAvatar(imageView, comment.baseUserInfo);
        holder.setOnClickListener(R.id.img_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.baseUserInfo != null) {
                    IntentHelper.startUserProfile(context, comment.baseUserInfo.userId);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Deletion is offered only when the comment's author id equals the signed-in
                // user's id; for anyone else, and for comments without author info, the long press
                // shows nothing.
                if (comment.baseUserInfo != null && comment.baseUserInfo.userId == ISATApplication.getCurrentUserId()) {
                    final AlertDialog log_tag = new AlertDialog.Builder(context).create();
                    log_tag.setMessage("您确定要删除该条评论吗？");
                    log_tag.setTitle(ISATApplication.getInstance().getString(R.string.hint));
                    log_tag.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Example: busiType 1005200101L deletes with code 1013005L, and
                            // 1005200102L deletes with 1013004L.
                            if (1005200101L == busiType) {
                                busiHandler.deleteComment(comment.id, 1013005L);
                            } else if (1005200102L == busiType) {
                                busiHandler.deleteComment(comment.id, 1013004L);
                            }
                        }
                    });

                    log_tag.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    log_tag.show();
                }
                return false;
            }
        });

        TextView tvReport = holder.getView(R.id.tv_report);
        if (tvReport != null) {
            tvReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reporting one's own comment stops here with a toast, before any dialog is
                    // built.
                    if (comment.baseUserInfo != null && ISATApplication.getCurrentUserId() == comment.baseUserInfo.userId) {
                        ToastUtil.showToast(context, "不能举报自己的评论！");
                        return;
                    }
                    final AlertDialog log_tag = new AlertDialog.Builder(context).create();
                    log_tag.setMessage("您确定要举报该条评论吗？");
                    log_tag.setTitle(ISATApplication.getInstance().getString(R.string.hint));
                    log_tag.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Without author info the reported user id falls back to 0.
                            busiHandler.sendFeedback(comment.id, comment.baseUserInfo == null ? 0 : comment.baseUserInfo.userId);
                        }
                    });

                    log_tag.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    log_tag.show();
                }
            });
        }

        final KnockTextView tvGood = holder.getView(R.id.tv_good);
        if (tvGood != null) {
            // Shows the count held in the comment; the tap handler below doesn't change this text.
            tvGood.setText(String.valueOf(comment.likeNum));
            tvGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thank-you toast and the "+1" popup appear only for a comment not yet
                    // liked (isLike 0), but the like request below is sent on every tap, with the
                    // comment id and this adapter's busiType.
                    if (comment.isLike == 0) {
                        ToastUtil.showToast(context, "谢谢支持");
                        likeHintPopup.show(tvGood);
                    }
                    busiHandler.likeBusi(new BusiTypeRequest(comment.id, busiType));
                }
            });
        }

        final RecyclerView rvPhotos = holder.getView(R.id.rv_photos);
        if (comment.resList != null && comment.resList.size() > 0) {
            rvPhotos.setVisibility(View.VISIBLE);
            // A fresh grid adapter is built on each bind; its add-picture callback is empty
            // because the add button is hidden below.
            final PhotoGridAdapter photoAdapter = new PhotoGridAdapter(context, new PhotoGridAdapter.OnAddPicClickListener() {
                @Override
                public void onAddPicClick(int type, int maxSelectNum) {
                }
            });

            List<LocalMedia> mediaList = new ArrayList<>();
            // Null or empty URLs are skipped, so the grid may hold fewer cells than resList has
            // entries; if every entry is empty the grid is shown with no cells.
            for (String url : comment.resList) {
                if (!TextUtils.isEmpty(url)) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(url);
                    mediaList.add(media);
                }
            }
            photoAdapter.setMediaList(mediaList);
            // With the selectable count capped at the number of loaded photos and both the add and
            // delete controls hidden, the grid is display-only.
            photoAdapter.setMaxSelectable(mediaList.size());
            photoAdapter.setShowAddButton(false);
            photoAdapter.setShowDelete(false);
            photoAdapter.setItemClickListener(new PhotoGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // The preview opens at the tapped index over the same media list the grid
                    // shows.
                    PictureSelector.create((Activity) context).externalPicturePreview(position, photoAdapter.getMediaList());
                }
            });
            rvPhotos.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
            rvPhotos.setAdapter(photoAdapter);
            // Nested scrolling is off so the grid moves with the outer list instead of scrolling
            // on its own.
            rvPhotos.setNestedScrollingEnabled(false);
        } else {
            // Hidden here because a recycled row may still carry a grid from an earlier comment.
            rvPhotos.setVisibility(View.GONE);
        }
    }
}
