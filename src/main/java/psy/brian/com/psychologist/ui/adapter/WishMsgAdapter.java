/*
 * Binds the comments on a wish to rows showing date, text, author and any attached photos.
 * Comments of one business type are claim requests: their text depends on status, and while
 * pending they can show accept and reject buttons. Those buttons send a BusiTypeRequest through
 * the WishCommentPresenter. Attached photo paths become LocalMedia in a nested three-column
 * PhotoGridAdapter with no add or delete controls, where a tap opens the PictureSelector preview.
 * The constructor context must be an Activity, since that preview click casts it.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.WishComment;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;

public class WishMsgAdapter extends BaseQuickAdapter<WishComment, BaseViewHolder> {

    private Context context;
    /**
     * Read on each bind. When it is false, pending claim requests show no accept or reject
     * buttons.
     */
    private boolean showClaims;

    private WishCommentPresenter claimCallback;

    public void setShowClaims(boolean show){
        showClaims = show;
    }

    public WishMsgAdapter(int layoutResId, Context ctx, WishCommentPresenter callback) {
        super(layoutResId);
        this.context = ctx;
        this.claimCallback = callback;
    }

    @Override
    protected void convert(BaseViewHolder holder, final WishComment item){
        holder.setText(R.id.tv_date, item.getPubTime());
        // Both claim buttons are hidden first so a recycled row never keeps them. Only the
        // pending-request branch below shows them again.
        holder.setVisible(R.id.img_claims_no,false);
        holder.setVisible(R.id.img_claims_yes,false);
        // For this busiType the text depends on status: 2 shows the success text, 3 the rejected
        // text, and any other value the pending-request text. Every other business type shows the
        // comment's own content.
        if(item.busiType==1005100104L) {
            if(item.status==2)
                holder.setText(R.id.tv_content, "请求认领成功");
            else if(item.status==3)
                holder.setText(R.id.tv_content, "请求认领被拒绝");
            else {
                holder.setText(R.id.tv_content, "请求认领心愿");
                if(showClaims) {
                    holder.setVisible(R.id.img_claims_no, true);
                    holder.setVisible(R.id.img_claims_yes, true);
                }
            }
        }
        else
            holder.setText(R.id.tv_content, item.content);

        holder.setOnClickListener(R.id.img_claims_yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accept and reject build the same request and differ only in busiType:
                // 1005100105L here and 1005100106L for reject. The presenter given to the
                // constructor receives it. These listeners are bound even when the buttons are
                // hidden.
                BusiTypeRequest request = new BusiTypeRequest();
                request.busiId = item.busiId;
                request.busiType = 1005100105L;
                claimCallback.loadWishOption(request);
            }
        });

        holder.setOnClickListener(R.id.img_claims_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusiTypeRequest request = new BusiTypeRequest();
                request.busiId = item.busiId;
                request.busiType = 1005100106L;
                claimCallback.loadWishOption(request);
            }
        });

        ImageView imgUser = holder.getView(R.id.img_user);
        // With author info present, the row shows the author's name and avatar, and tapping the
        // avatar opens that author's profile.
        if(item.baseUserInfo != null) {
            holder.setText(R.id.tv_user_name, item.baseUserInfo.nickName);
            ImageUtils.loadAvatar(imgUser, item.baseUserInfo);
            imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHelper.startUserProfile(context, item.baseUserInfo.userId);
                }
            });
        }
        else{
            // Name, avatar and click are reset so a recycled row shows nothing of a previous
            // author.
            holder.setText(R.id.tv_user_name, "");
            imgUser.setImageResource(R.color.gray);
            imgUser.setOnClickListener(null);
        }
        List<String> resList = null;
        if(item.resList != null && item.resList.size() > 0)
            resList = item.resList;
        if(resList!=null && resList.size()>0){
            final RecyclerView rvPhotos = holder.getView(R.id.rv_photos);
            rvPhotos.setVisibility(View.VISIBLE);
            // The add/delete callback does nothing, since both controls are switched off below.
            final PhotoGridAdapter photoAdapter = new PhotoGridAdapter(context, new PhotoGridAdapter.OnAddPicClickListener() {
                @Override
                public void onAddPicClick(int type, int position) {
                }
            });
            List<LocalMedia> selectMedia = new ArrayList<>();
            for(String path : resList){
                // Empty paths are skipped, e.g. ["a", "", "b"] yields two media.
                if(!TextUtils.isEmpty(path)) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(path);
                    selectMedia.add(media);
                }
            }
            photoAdapter.setMediaList(selectMedia);
            // Setting the maximum to the photo count, together with showAddButton off, makes
            // getItemCount equal the number of photos.
            photoAdapter.setMaxSelectable(selectMedia.size());
            photoAdapter.setShowAddButton(false);
            photoAdapter.setShowDelete(false);
            // This is set before setAdapter, so PhotoGridAdapter attaches it when it creates its
            // holders.
            photoAdapter.setItemClickListener(new PhotoGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View asView) {
                    // The preview opens at the tapped index over the adapter's own list, which is
                    // the selectMedia list built above.
                    PictureSelector.create((Activity) context)
                            .externalPicturePreview(position, photoAdapter.getMediaList());
                }
            });

            // A new adapter and layout manager are made on every bind of this row.
            rvPhotos.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
            rvPhotos.setAdapter(photoAdapter);
            // Nested scrolling is off so the grid moves with the outer list rather than scrolling
            // on its own.
            rvPhotos.setNestedScrollingEnabled(false);
        }
        else{
            RecyclerView rvPhotos = holder.getView(R.id.rv_photos);
            // The grid is hidden when there are no photos, so a recycled row does not show an
            // earlier grid.
            rvPhotos.setVisibility(View.GONE);
        }
    }
}
