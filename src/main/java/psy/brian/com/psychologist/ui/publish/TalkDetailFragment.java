/*
 * Shows a contribution's title, text and pictures, taken from the parcelable "seat" argument, in a
 * display-only three-column grid. Each ResInfo image URL is wrapped in a LocalMedia, so the shared
 * PhotoGridAdapter and PictureSelector's preview can show it. The add button and delete controls
 * are hidden, and tapping a picture opens the full-screen preview at that index. selectedMedia is
 * the list that both the adapter and the preview read.
 */
package psy.brian.com.psychologist.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.common.Constants;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.entity.social.SeatTalkInfo;
import psy.brian.com.psychologist.ui.adapter.PhotoGridAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;

public class TalkDetailFragment extends BaseFragment {
    /**
     * The grid's items, also passed to PictureSelector as the current selection and as the preview
     * source; it must stay the same list the adapter holds.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    PhotoGridAdapter imageAdapter;
    // type 0 opens the picker, type 1 removes the picture at position
    private PhotoGridAdapter.OnAddPicClickListener picListener = new PhotoGridAdapter.OnAddPicClickListener() {
        @Override
        public void onAddPicClick(int type,int position) {
            if(type==0){
                PictureSelector.create(getActivity())
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .imageSpanCount(4)
                        .isCamera(true)
                        .setOutputCameraPath(Constants.CAMERA_DIR)
                        .selectionMedia(selectedMedia)
                        .previewEggs(true)
                        .forResult(188);
            }else if(type==1){
                // Removes from the list the adapter shares and then notifies only the removed
                // slot, so the grid animates just that item.
                selectedMedia.remove(position);
               imageAdapter.notifyItemRemoved(position);
            }
        }
    };
    @ViewInject(R.id.rv_photos)
    RecyclerView photoList;
    @ViewInject(R.id.tv_content)
    TextView contentView;
    @ViewInject(R.id.tv_title)
    TextView talkTitleView;

    SeatTalkInfo talkInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "seat" argument is required: initView reads talkInfo's fields without a null check.
        talkInfo=getArguments().getParcelable("seat");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pulish_talk_detail;
    }

    @Override
    public String getTitleText() {
        return "投稿详情";
    }

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }
    @Override
    public void initView() {
        super.initView();
        setStatusBarDarkFont(true);
        talkTitleView.setText(talkInfo.title);
        contentView.setText(talkInfo.desc);
        // A null resList leaves the grid empty; each image is added in list order, so grid
        // positions match resList indices.
        if(talkInfo.resList!=null){
            for(ResInfo info:talkInfo.resList){
                LocalMedia media=new LocalMedia();
                media.setPath(info.imgUrl);
                selectedMedia.add(media);
            }
        }
        imageAdapter=new PhotoGridAdapter(getContext(),picListener);
        // Sets the limit to the number of existing pictures, sized to what is being shown.
        imageAdapter.setMaxSelectable(selectedMedia.size());
        imageAdapter.setAddIconRes(0);
        imageAdapter.setShowAddButton(false);
        // Together with the two previous calls this makes the grid display-only: no add icon, no
        // add tile and no delete marks.
        imageAdapter.setShowDelete(false);
        imageAdapter.setItemClickListener(new PhotoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Preview reads selectedMedia, the list also given to the adapter, so the tapped
                // position opens the same picture.
                PictureSelector.create(getActivity()).externalPicturePreview(position, selectedMedia);
            }
        });
        imageAdapter.setMediaList(selectedMedia);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        photoList.setLayoutManager(gridLayoutManager);
        photoList.setAdapter(imageAdapter);
        photoList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 188 matches the forResult call in picListener; other codes and cancelled
        // results are ignored.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 188:
                    // Replaces the list with the picker's result and hands the new list to the
                    // adapter, so the grid and the preview stay on the same object.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    imageAdapter.setMediaList(selectedMedia);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }

        }
    }
}
