/*
 * Builds the profile edit screen: it fills a form from the cached user, lets the user keep up to
 * three tags, change the avatar and save. The avatar path runs in this order: the face row opens a
 * bottom menu, camera or gallery returns under request 188, the picked file is cropped, and the
 * 909 result bitmap is uploaded through the presenter. An UploadFileEvent then turns the upload
 * key into a URL and sends a photo-only update, flagged by avatarUpdate. Saving the form goes
 * through onCommit. Both event handlers ignore events whose presenter is not this fragment's own.
 */
package psy.brian.com.psychologist.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isat.lib.util.ToastUtil;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.common.Constants;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.UpdateUserEvent;
import psy.brian.com.psychologist.model.event.UploadFileEvent;
import psy.brian.com.psychologist.model.request.UpdateUserInfoRequest;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.BottomMenuDialog;
import psy.brian.com.psychologist.util.FileUtils;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.PrefsHelper;

public class UserEditFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.ll_user_face)
    LinearLayout userFaceLayout;

    /** Set while the photo-only update after an avatar upload is in flight. */
    boolean avatarUpdate;

    @ViewInject(R.id.img_user)
    ImageView userImage;

    @ViewInject(R.id.et_nickname)
    EditText nicknameEdit;

    @ViewInject(R.id.et_resume)
    EditText resumeEdit;

    @ViewInject(R.id.et_high_school)
    EditText highSchoolEdit;

    @ViewInject(R.id.et_junior_high_school)
    EditText juniorHighSchoolEdit;

    @ViewInject(R.id.et_primary)
    EditText primarySchoolEdit;

    @ViewInject(R.id.et_job)
    EditText jobEdit;

    @ViewInject(R.id.flowLayout_tag)
    TagFlowLayout tagFlowLayout;

    /**
     * Tags shown in the flow layout; after fillUserInfo its last entry is always the add-tag
     * placeholder, so real tags occupy indices 0 to size-2.
     */
    List<String> tags;

    /**
     * Real tags only, kept index-aligned with tags by inserting at 0 and removing at the same
     * position in both lists; onCommit joins this list, never tags.
     */
    List<String> selectedTags;

    TagAdapter tagAdapter;

    /**
     * Cached user read in initData; also the source of the photo URL for the full-size preview in
     * onClick.
     */
    UserInfo userInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_edit;
    }

    @Override
    public String getTitleText() {
        return "个人信息编辑";
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        super.initView();
        userFaceLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Reads the application-wide cached user; when it is null, fillUserInfo does nothing and
        // tags and selectedTags stay null.
        userInfo = ISATApplication.getUserInfo();
        fillUserInfo(userInfo);
    }

    /**
     * Copies each non-empty field of info into its view and sets up the tag adapter and click
     * handling; empty fields leave the view's existing text untouched.
     */
    private void fillUserInfo(UserInfo info) {
        if (info != null) {
            if (!TextUtils.isEmpty(info.nameNick)) {
                nicknameEdit.setText(info.nameNick);
                // Puts the cursor at the end of the prefilled nickname.
                nicknameEdit.setSelection(info.nameNick.length());
            }
            if (!TextUtils.isEmpty(info.desc)) {
                String desc;
                // Caps the prefilled introduction at its first 50 characters, so a 60-character
                // desc shows only characters 0 to 49.
                if (info.desc.length() > 50) {
                    desc = info.desc.substring(0, 50);
                } else {
                    desc = info.desc;
                }
                resumeEdit.setText(desc);
                resumeEdit.setSelection(desc.length());
            }
            // Loads the remote photo with gray as both placeholder and error image; with no URL
            // the view is simply filled gray.
            if (!TextUtils.isEmpty(info.getPhotoUrl())) {
                ImageLoader.getInstance().display(ISATApplication.getInstance(), userImage, Uri.parse(info.getPhotoUrl()), true, true, R.color.gray, R.color.gray);
            } else {
                userImage.setImageResource(R.color.gray);
            }

            if (!TextUtils.isEmpty(info.tags)) {
                // Splits the stored comma-joined tags, e.g. "a,b" gives ["a","b"], and copies them
                // into both lists.
                String[] ss = info.tags.split(",");
                tags = new ArrayList<>();
                selectedTags = new ArrayList<>();
                for (String tag : ss) {
                    tags.add(tag);
                    selectedTags.add(tag);
                }
            } else {
                tags = new ArrayList<>();
                selectedTags = new ArrayList<>();
            }

            // 最后一项用作“添加标签”按钮
            tags.add("请添加标签");

            // Each tag, the placeholder included, is inflated from layout_tag_text; the adapter
            // holds the tags list itself, so changes to it show after notifyDataChanged.
            tagAdapter = new TagAdapter<String>(tags) {

                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_tag_text,
                            parent, false);
                    tv.setText(s);
                    return tv;
                }
            };
            tagFlowLayout.setAdapter(tagAdapter);

            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // The last position is the placeholder, so a tap there adds a tag and a tap
                    // anywhere else offers to delete that tag.
                    if (position == tagAdapter.getCount() - 1) {
                        // A count of 4 means three real tags plus the placeholder, e.g.
                        // ["a","b","c","请添加标签"], which is the cap.
                        if (tagAdapter.getCount() >=4){
                            ToastUtil.show(getContext(), "最多只能输入三个标签！");
                        }else {
                            final EditText input = new EditText(getContext());
                            // Limits a new tag to 10 characters.
                            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("请输入标签").setView(input).setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            hideKeyboard();
                                            dialogInterface.dismiss();
                                        }
                                    });
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Input is trimmed, so whitespace-only input is rejected as
                                    // empty.
                                    String tag = input.getText().toString().trim();
                                    if (TextUtils.isEmpty(tag)) {
                                        ToastUtil.show(getContext(), "标签内容不能为空！");
                                    } else {
                                        // Inserting at index 0 in both lists keeps the placeholder
                                        // last and keeps the two lists index-aligned.
                                        tags.add(0, tag);
                                        selectedTags.add(0, tag);
                                        tagAdapter.notifyDataChanged();
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                }
                            });
                            builder.show();
                            // Waits 300 ms after showing the dialog before focusing the field and
                            // toggling the soft keyboard, so the keyboard opens for the dialog's
                            // input.
                            input.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    input.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }, 300);
                        }
                    } else {
                        new AlertDialog.Builder(getContext()).setMessage("要删除当前标签吗?").setPositiveButton(
                                "删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Because position is never the placeholder here and the
                                        // lists are aligned, the same index removes the same tag
                                        // from both.
                                        tags.remove(position);
                                        selectedTags.remove(position);
                                        tagAdapter.notifyDataChanged();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                hideKeyboard();
                                dialogInterface.dismiss();
                            }
                        }).show();

                    }
                    // Returning false leaves the flow layout's own tag-click handling in place.
                    return false;
                }
            });

            if (!TextUtils.isEmpty(info.highSch)) {
                highSchoolEdit.setText(info.highSch);
            }

            if (!TextUtils.isEmpty(info.juniorSch)) {
                juniorHighSchoolEdit.setText(info.juniorSch);
            }

            if (!TextUtils.isEmpty(info.primarySch)) {
                primarySchoolEdit.setText(info.primarySch);
            }

            if (!TextUtils.isEmpty(info.job)) {
                jobEdit.setText(info.job);
            }
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.commit_save;
    }

    /**
     * Runs from the save menu item; nickname and introduction are required, while schools, job and
     * tags are only sent when non-empty.
     */
    @Override
    public void onCommit() {
        super.onCommit();
        String nickname = nicknameEdit.getText().toString().trim();
        String resume = resumeEdit.getText().toString().trim();
        String primarySchool = primarySchoolEdit.getText().toString().trim();
        String juniorHigh = juniorHighSchoolEdit.getText().toString().trim();
        String highSchool = highSchoolEdit.getText().toString().trim();
        String job = jobEdit.getText().toString().trim();

        if (TextUtils.isEmpty(nickname.trim())) {
            ToastUtil.show(getContext(), "昵称不能为空！");
            return;
        }
        if (TextUtils.isEmpty(resume.trim())) {
            ToastUtil.show(getContext(), "个人介绍不能为空！");
            return;
        }

        hideKeyboard();
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.nameNick = nickname;
        request.desc = resume;
        request.userId = ISATApplication.getCurrentUserId();
        // Optional fields left blank stay unset on the request.
        if (!TextUtils.isEmpty(primarySchool)) {
            request.primarySch = primarySchool;
        }
        if (!TextUtils.isEmpty(highSchool)) {
            request.highSch = highSchool;
        }
        if (!TextUtils.isEmpty(juniorHigh)) {
            request.juniorSch = juniorHigh;
        }
        if (!TextUtils.isEmpty(job)) {
            request.job = job;
        }
        // Joins the tags with commas and then drops the trailing one: ["a","b"] becomes "a,b," and
        // then "a,b".
        if (selectedTags != null && selectedTags.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String s : selectedTags
                    ) {
                builder.append(s);
                builder.append(",");
            }
            String s = builder.toString();
            System.out.println(s);
            request.tags = s.substring(0, s.length() - 1);
        }
        ((UserPresenter) presenter).updateUser(request);
    }

    /**
     * Opens the camera when isCamera is true, otherwise the gallery without its camera entry;
     * either way only images are offered and the result returns under request code 188.
     */
    public void openPictureSelector(final boolean isCamera) {
        PictureSelector selector = PictureSelector.create(this);
        PictureSelectionModel model;
        if (isCamera) {
            model = selector.openCamera(PictureMimeType.ofImage());
        } else {
            model = selector.openGallery(PictureMimeType.ofImage()).isCamera(false);
        }
        model.selectionMode(1)
                .setOutputCameraPath(Constants.CAMERA_DIR)
                .forResult(188);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_menu1:
                openPictureSelector(true);
                break;
            case R.id.tv_menu2:
                openPictureSelector(false);
                break;
            case R.id.tv_menu3:

                // Previews the current photo URL full-screen as a one-item list starting at index
                // 0; nothing happens when no user is cached.
                if (userInfo != null) {
                    String photoUrl = userInfo.getPhotoUrl();
                    List<LocalMedia> list = new ArrayList<>();
                    LocalMedia media = new LocalMedia();
                    media.setPath(photoUrl);
                    list.add(media);
                    PictureSelector.create(this).externalPicturePreview(0, list);
                }

                break;
            case R.id.ll_user_face:
                // The bottom menu receives this fragment as its listener, so its items arrive back
                // in this onClick as tv_menu1 to tv_menu3.
                new BottomMenuDialog(getContext(), this).showAtBottom();
                break;
        }
    }

    /**
     * Handles two results in turn: 188 from the picture selector, then 909 carrying the cropped
     * image; any result other than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);

        if (data != null) {
            data.getStringExtra("content");
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    // Only the first selected item is used; its file path becomes a Uri through
                    // FileUtils and is cropped to 300 by 300.
                    if (list != null && list.size() > 0) {
                        String path = list.get(0).getPath();
                        ImageUtils.cropImage(UserEditFragment.this, FileUtils.getUriForFile(getContext(), new File(path)), 300, 300);
                    }
                    break;
                case 909:
                    // 裁剪结果回调，上传头像
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The cropped image arrives as a Bitmap parcelable under the "data"
                            // extra; if it is missing, nothing is uploaded.
                            Bitmap bitmap = extras.getParcelable("data");
                            if (bitmap != null) {
                                // Without an upload manager the upload is skipped, the progress
                                // dialog is never shown, and the presenter's loadQiniuToken is
                                // called instead.
                                if (ISATApplication.getInstance().getUploadManager() == null) {
                                    ToastUtil.show(getContext(), "文件上传失败！请稍后再试");
                                    ((UserPresenter) presenter).loadQiniuToken();
                                    break;
                                }
                                // The loading dialog shown here stays up until
                                // dismissProgressDialog runs in the UpdateUserEvent handler.
                                showLoading();
                                ((UserPresenter) presenter).uploadBytes(ImageUtils.bitmapToBytes(bitmap));
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(UploadFileEvent event) {
        // Only events from this fragment's own presenter are handled.
        if (event.presenter != null && event.presenter == presenter) {
            switch (event.eventType) {
                case 1000:
                    // The avatar URL is the "qiniuUrl" preference followed by the upload key, e.g.
                    // prefix "P/" and key "k" give "P/k".
                    String avatarUrl = PrefsHelper.getString(getContext(), "qiniuUrl") + event.key;
                    UpdateUserInfoRequest request = new UpdateUserInfoRequest();
                    request.userId = ISATApplication.getCurrentUserId();
                    request.photoUrl = avatarUrl;
                    // Marks the next UpdateUserEvent as the photo-only update, so its success does
                    // not close the screen.
                    avatarUpdate = true;
                    ((UserPresenter) presenter).updateUser(request);
                    // Shows the new avatar at once, without waiting for the profile update to
                    // finish.
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        ImageLoader.getInstance().display(ISATApplication.getInstance(), userImage, Uri.parse(avatarUrl), true, true, R.color.gray, R.color.gray);
                    } else {
                        userImage.setImageResource(R.color.gray);
                    }
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(UpdateUserEvent event) {
        // Dismisses the progress dialog for both success and failure.
        if (event.presenter != null && event.presenter == presenter) {
            dismissProgressDialog();
            switch (event.eventType) {
                case 1000:
                    // Success closes the screen, except after a photo-only update, which keeps unsaved edits.
                    ToastUtil.show(getContext(), "修改成功!");
                    if (!avatarUpdate) {
                        goBack();
                    }
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
            // Cleared after every result from this presenter, so the next update is treated as a
            // full save unless the flag is set again.
            avatarUpdate = false;
        }
    }
}
