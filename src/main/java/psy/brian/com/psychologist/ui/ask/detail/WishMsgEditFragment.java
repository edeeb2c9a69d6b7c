/*
 * Composes a message for a wish: text with a live remaining-character count from 400, plus up to
 * nine images from the gallery or camera. Submitting uploads each selected image through the
 * presenter. Each UploadFileEvent turns the returned key into a full URL in uploadedUrls, and when
 * that count reaches the adapter's item count, the text and URLs are posted with addWishMsg.
 * AddWishMsgEvent then closes the screen. uploadedUrls is emptied whenever the selection changes,
 * so a resubmit after every upload succeeded skips straight to posting.
 */
package psy.brian.com.psychologist.ui.ask.detail;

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
import psy.brian.com.psychologist.util.PrefsHelper;
import psy.brian.com.psychologist.model.event.AddWishMsgEvent;
import psy.brian.com.psychologist.model.event.UploadFileEvent;
import psy.brian.com.psychologist.ui.adapter.PhotoGridAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;

public class WishMsgEditFragment extends BaseFragment {
    long wishId;
    @ViewInject(R.id.et_content)
    EditText etContent;
    @ViewInject(R.id.tv_word_count)
    TextView tvWordCount;
    @ViewInject(R.id.img_photo)
    ImageView imgPhoto;
    PhotoGridAdapter photoAdapter;
    @ViewInject(R.id.rv_photos)
    RecyclerView rvPhotos;

    /**
     * Replaced by each picker result, not edited in place, except when one image is removed. It is
     * passed back to the picker so earlier choices stay checked, and the thumbnail preview reads
     * it.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle and an id of 0 both close the screen with a toast, as in
        // WishDetailFragment.
        if (getArguments() == null || getArguments().getLong("busiId") == 0) {
            ToastUtil.show(getContext(), "心愿id不存在");
            goBack();
        } else {
            wishId = getArguments().getLong("busiId");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wish_msg;
    }

    @Override
    public String getTitleText() {
        return "心愿详情";
    }

    @Override
    public WishCommentPresenter createPresenter() {
        return new WishCommentPresenter();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts down from 400; for example, 25 characters show "375字".
                int num = 400 - charSequence.toString().length();
                tvWordCount.setText(num + "字");
                LogUtil.i(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image button reuses the grid's listener with type 0, so both paths open the
                // same picker.
                onAddPicClickListener.onAddPicClick(0, 0);
            }
        });
        photoAdapter = new PhotoGridAdapter(getContext(), onAddPicClickListener);
        photoAdapter.setMaxSelectable(9);
        photoAdapter.setAddIconRes(0);
        // The grid shows no add cell of its own; imgPhoto is where picking starts.
        photoAdapter.setShowAddButton(false);
        photoAdapter.setItemClickListener(new PhotoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int itempostion, View view) {
                // A tapped thumbnail opens a preview of the whole selection, starting at that
                // position.
                PictureSelector.create(WishMsgEditFragment.this.getActivity()).externalPicturePreview(itempostion, selectedMedia);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        rvPhotos.setLayoutManager(layoutManager);
        rvPhotos.setAdapter(photoAdapter);
        rvPhotos.setNestedScrollingEnabled(false);
        super.initView();
    }

    /**
     * Filled only by successful UploadFileEvents. It is emptied on each new upload round and
     * whenever the selection changes, so its size counts uploads of the current selection.
     */
    List<String> uploadedUrls = new ArrayList<>();

    @Subscribe
    public void onEvent(final UploadFileEvent event) {
        LogUtil.i("UploadFileEvent presenter:" + presenter + " event.presenter：" + event.presenter);
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // The full URL is the base stored in preferences under "qiniuUrl" with the
                // returned key appended.
                String url = PrefsHelper.getString(getContext(), "qiniuUrl") + event.key;
                uploadedUrls.add(url);
                LogUtil.i("url:" + url + " 上传成功的图片" + uploadedUrls.size() + " 总共图片数：" + photoAdapter.getItemCount());
                // For example, with three images the third successful upload makes the sizes equal
                // at 3 and posts the message, using the text as it is in the field at that moment.
                if (uploadedUrls.size() == photoAdapter.getItemCount()) {
                    ((WishCommentPresenter) presenter).addWishMsg(wishId, etContent.getText().toString().trim(), uploadedUrls);
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(final AddWishMsgEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }

        // Dismissed before the switch, so the dialog opened in onCommit closes on either branch.
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "心愿留言成功！");
                goBack();
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_pulish;
    }

    @Override
    public void onCommit() {
        super.onCommit();

        String contentStr = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(contentStr)) {
            ToastUtil.show(getContext(), "文字描述不能为空！");
        } else {
            showProgressDialog(true, "附件上传中，请稍候...");
            LogUtil.i(" 上传成功的图片" + uploadedUrls.size() + " 总共图片数：" + photoAdapter.getItemCount());
            // With no images both sides are 0, so the text is posted at once with an empty URL
            // list.
            if (uploadedUrls.size() == photoAdapter.getItemCount()) {
                ((WishCommentPresenter) presenter).addWishMsg(wishId, contentStr, uploadedUrls);
            } else {
                // One uploadFile per image; i is used only for the log line. URLs of an earlier,
                // partly failed round are dropped.
                uploadedUrls.clear();
                int i = 0;
                for (LocalMedia media : photoAdapter.getMediaList()) {
                    LogUtil.i("正在上传第" + i + "张");
                    ((WishCommentPresenter) presenter).uploadFile(media.getPath());
                    i++;
                }
            }
        }
    }

    private PhotoGridAdapter.OnAddPicClickListener onAddPicClickListener = new PhotoGridAdapter.OnAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            // Type 0 opens the picker with the current selection pre-checked, and its result
            // returns under request code 188. Type 1 removes the image at the given position.
            if (type == 0) {
                PictureSelector.create(WishMsgEditFragment.this.getActivity()).
                        openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .imageSpanCount(4)
                        .isCamera(true)
                        .setOutputCameraPath(Constants.CAMERA_DIR)
                        .selectionMedia(selectedMedia)
                        .previewEggs(true)
                        .forResult(188);
            } else if (type == 1) {
                selectedMedia.remove(position);
                // Clearing the URLs forces the next submit to upload the remaining images again
                // rather than mixing in URLs from the removed one.
                uploadedUrls.clear();
                photoAdapter.notifyItemRemoved(position);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection and any uploaded URLs untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // The adapter receives this new list, so the grid, the preview and the next
                    // picker launch all work from the same selection.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    uploadedUrls.clear();
                    photoAdapter.setMediaList(selectedMedia);
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
