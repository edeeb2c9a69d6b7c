/*
 * Builds a contribution form: title, a body capped at 400 characters with a live counter, and up
 * to nine pictures in a four-column grid. On commit it checks the fields, then publishes at once
 * if every picture already has an uploaded URL, or first uploads every picture through a second
 * presenter. Each successful UploadFileEvent adds a URL, and the upload that makes the URL count
 * equal the picture count triggers the publish. The PulishInfoEvent then closes the progress
 * dialog and leaves. uploadedUrls is cleared whenever the pictures change, so a commit after any
 * change uploads everything again.
 */
package psy.brian.com.psychologist.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.isat.lib.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.common.Constants;
import psy.brian.com.psychologist.model.event.PulishInfoEvent;
import psy.brian.com.psychologist.model.event.UploadFileEvent;
import psy.brian.com.psychologist.model.request.PulishRequest;
import psy.brian.com.psychologist.ui.adapter.PhotoGridAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.util.PrefsHelper;

public class TalkPublishFragment extends BaseFragment {
    PhotoGridAdapter imageAdapter;
    @ViewInject(R.id.rv_photos)
    RecyclerView photoList;
    @ViewInject(R.id.et_content)
    EditText contentEdit;
    @ViewInject(R.id.et_title)
    EditText titleEdit;
    @ViewInject(R.id.tv_word_count)
    TextView wordCountView;
    @ViewInject(R.id.img_add)
    ImageView addImageButton;
    /**
     * Kept separate from the publish presenter so that upload events and publish events can be
     * told apart by presenter identity.
     */
    UserPresenter uploadPresenter;
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    /**
     * Holds the full URLs of finished uploads for the current picture set, in the order their
     * events arrived.
     */
    List<String> uploadedUrls=new ArrayList<>();
    int remainingCount = 400;
    int maxLength = 400;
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
                selectedMedia.remove(position);
                // Any removal makes the collected URLs stale, so the next commit uploads every
                // remaining picture again.
                uploadedUrls.clear();
                imageAdapter.notifyItemRemoved(position);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pulish_talk;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_pulish;
    }

    @Override
    public void onCommit() {
        super.onCommit();
        String title = titleEdit.getText().toString().trim();
        String desc = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(getContext(), "标题不能为空！");
        } else if (TextUtils.isEmpty(desc)) {
            ToastUtil.showToast(getContext(), "详细描述不能为空！");
        }else if(remainingCount<0){
            ToastUtil.showToast(getContext(), "字数不能超过"+maxLength+"字");
        } else {
            hideKeyboard();
            // This dialog stays open through both uploading and publishing; the PulishInfoEvent
            // handler dismisses it.
            showProgressDialog(true,"附件上传中，请稍候...");
            LogUtil.i( " 上传成功的图片"+uploadedUrls.size()+" 总共图片数："+imageAdapter.getItemCount());
            // publish right away when every picture is already uploaded, else upload them first
            if(uploadedUrls.size()==imageAdapter.getItemCount()){
                // With no pictures both counts are 0, so the publish goes out straight away with
                // an empty resIds list.
                PulishRequest request=new PulishRequest();
                request.title=title;
                request.content=desc;
                request.busiType= 1012004L;
                request.resIds=uploadedUrls;
                ((UserListPresenter) presenter).publishInfo(request);
            }else{
                // Every picture in the adapter is passed to uploadPresenter. Each success comes
                // back as an UploadFileEvent; URLs of an earlier, partly failed round are dropped.
                uploadedUrls.clear();
                // Starts one upload per picture path; results can arrive in any order, and that
                // order becomes the order of resIds.
                for(LocalMedia media:imageAdapter.getMediaList()){
                    uploadPresenter.uploadFile(media.getPath());
                }
            }
        }
    }
    @Subscribe
    public void onEvent(UploadFileEvent event) {
        // Only uploads started by this fragment's uploadPresenter are counted.
        if (event.presenter != null && event.presenter == uploadPresenter) {
            switch (event.eventType) {
                case 1000:
                    // The full URL is the prefix stored under "qiniuUrl" in preferences followed
                    // by the event's key.
                    String url=PrefsHelper.getString(getContext(),"qiniuUrl")+event.key;
                    uploadedUrls.add(url);
                    LogUtil.i("url:"+url+ " 上传成功的图片"+uploadedUrls.size()+" 总共图片数："+imageAdapter.getItemCount());
                    // Example: with 3 pictures, the third success brings the count to 3 and
                    // publishes. If any upload reports 1001, the count never reaches 3; the error
                    // is shown, and the next commit clears the list and uploads all 3 again.
                    if(uploadedUrls.size()==imageAdapter.getItemCount()){
                        PulishRequest request=new PulishRequest();
                        // Reads the fields again when the last upload finishes, so edits made
                        // while uploading are what gets sent.
                        request.title=titleEdit.getText().toString().trim();
                        request.content=contentEdit.getText().toString().trim();
                        request.busiType= 1012004L;
                        request.resIds=uploadedUrls;
                        ((UserListPresenter) presenter).publishInfo(request);
                    }
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }
    @Subscribe
    public void onEvent(PulishInfoEvent event) {
        if (event.presenter != null && event.presenter == presenter) {
            // Ends the progress dialog opened in onCommit, whichever event type arrived.
            dismissProgressDialog();
            switch (event.eventType) {
                case 1000:
                    ToastUtil.showToast(getContext(), "发布成功!");
                    goBack();
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }

    @Override
    public String getTitleText() {
        return "我要投稿";
    }

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }

    @Override
    public void initView() {
        super.initView();
        setStatusBarDarkFont(true);
        // Created in initView so it exists before any commit can call uploadFile on it.
        uploadPresenter=new UserPresenter();
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The separate add button opens the picker through the same listener as type 0;
                // the position argument is not used there.
                picListener.onAddPicClick(0,0);
            }
        });
        imageAdapter=new PhotoGridAdapter(getContext(),picListener);
        // Matches the picker's maxSelectNum of 9; the grid's own add tile is hidden in favour of
        // the separate button.
        imageAdapter.setMaxSelectable(9);
        imageAdapter.setAddIconRes(0);
        imageAdapter.setShowAddButton(false);
        imageAdapter.setItemClickListener(new PhotoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureSelector.create(getActivity()).externalPicturePreview(position, selectedMedia);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        photoList.setLayoutManager(gridLayoutManager);
        photoList.setAdapter(imageAdapter);
        photoList.setNestedScrollingEnabled(false);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts String.length() of the untrimmed body; going over the limit shows a
                // negative count, and onCommit checks for that.
                remainingCount=maxLength-s.toString().length();
                wordCountView.setText(remainingCount+"字");
                LogUtil.i(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 188:
                    // Request code 188 matches forResult in picListener. A new selection makes old
                    // upload URLs stale, so they are cleared before the adapter gets the new list.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    uploadedUrls.clear();
                    imageAdapter.setMediaList(selectedMedia);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }

        }
    }
}
