/*
 * Lets the user write a wish over a coloured or photo background, then publishes a picture of that
 * composition. Publishing runs in a chain: onCommit checks the text and calls getViewCache, which
 * snapshots the background layout after a delay and uploads the bytes through uploadPresenter. An
 * UploadFileEvent of type 1000 then builds a PulishRequest carrying the uploaded image's URL and
 * passes it to the base UserListPresenter, whose PulishInfoEvent closes the screen on success. A
 * chosen photo goes through cropping, sized to the background's measured dimensions, and comes
 * back through onActivityResult as the new background.
 */
package psy.brian.com.psychologist.ui.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.isat.lib.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.common.Constants;
import psy.brian.com.psychologist.util.FileUtils;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.PrefsHelper;
import psy.brian.com.psychologist.model.event.PulishInfoEvent;
import psy.brian.com.psychologist.model.event.RefushHomeEvent;
import psy.brian.com.psychologist.model.event.UploadFileEvent;
import psy.brian.com.psychologist.model.request.PulishRequest;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UploadPresenter;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;
import psy.brian.com.psychologist.ui.widget.MyEdittext;

public class WishPublishFragment extends BaseFragment {

    /**
     * 心愿背景布局
     */
    @ViewInject(R.id.ll_wish_bg)
    FrameLayout wishBgLayout;
    /**
     * 背景图片
     */
    @ViewInject(R.id.img_bg)
    ImageView bgImage;

    /**
     * 心愿编辑框
     */
    @ViewInject(R.id.et_wish)
    MyEdittext wishEdit;

    /**
     * 键盘
     */
    @ViewInject(R.id.img_keyboard)
    ImageView keyboardIcon;

    /**
     * 相册
     */
    @ViewInject(R.id.img_photo)
    ImageView photoIcon;

    /**
     * 左对齐
     */
    @ViewInject(R.id.tv_algin_left)
    ImageView alignLeftIcon;

    /**
     * 居中对齐
     */
    @ViewInject(R.id.tv_algin_center)
    ImageView alignCenterIcon;

    /**
     * 红色
     */
    @ViewInject(R.id.img_color_red)
    ImageView redColorIcon;

    /**
     * 蓝色
     */
    @ViewInject(R.id.img_color_blue)
    ImageView blueColorIcon;

    /**
     * 绿色
     */
    @ViewInject(R.id.img_color_green)
    ImageView greenColorIcon;

    /**
     * Any message sent here is treated as a failed snapshot: it closes the progress dialog and
     * shows the failure toast. The delayed snapshot runnable in getViewCache is also posted on
     * this handler.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            ToastUtil.show(getContext(), "图片生成失败！");
        }
    };

    /**
     * Created in initView and kept apart from the base presenter, so upload events can be matched
     * to it by identity.
     */
    UploadPresenter uploadPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This applies to the whole host activity window, so the keyboard resizes the layout
        // instead of covering the edit area.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pulish_wish;
    }

    @Override
    public String getTitleText() {
        return "心愿发布";
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_pulish;
    }

    @Override
    public void onCommit() {
        super.onCommit();
        // Whitespace-only input counts as empty. For example, "   " trims to "", so the toast is
        // shown and nothing is uploaded.
        if (TextUtils.isEmpty(wishEdit.getText().toString().trim())) {
            ToastUtil.show(getContext(), "请输入心愿文字");
        } else {
            hideKeyboard();
            showLoading();
            // Focus is turned off here and restored by the runnable in getViewCache once the
            // bitmap has been read.
            wishEdit.setFocusable(false);
            getViewCache(wishBgLayout);
        }
    }

    @Subscribe
    public void onEvent(UploadFileEvent event) {
        // The reference check ignores upload events coming from any other UploadPresenter
        // instance.
        if (event.presenter != null && event.presenter == uploadPresenter) {
            switch (event.eventType) {
                case 1000:
                    // The stored prefix and the upload key are joined with no separator added. For
                    // example, prefix "p/" and key "k" give "p/k".
                    String url = PrefsHelper.getString(getContext(), "qiniuUrl") + event.key;
                    LogUtil.i("url:" + url);
                    PulishRequest pulishRequest = new PulishRequest();
                    pulishRequest.title = wishEdit.getText().toString().trim();
                    pulishRequest.busiType = 1012002L;
                    // The request always carries exactly one resource, the snapshot URL.
                    pulishRequest.resIds = new ArrayList<>();
                    pulishRequest.resIds.add(url);
                    ((UserListPresenter) presenter).publishInfo(pulishRequest);
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }

    /**
     * Enables and builds the view's drawing cache, then reads it 500 ms later on the handler. A
     * non-null bitmap is converted to bytes and uploaded. A null one sends message 1, which shows
     * the failure toast. On success the progress dialog stays open until the publish event
     * arrives.
     */
    private void getViewCache(final View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        handler.postDelayed(new Runnable() {
            public void run() {
                Bitmap b = view.getDrawingCache();
                if (null != b) {
                    byte[] datas = ImageUtils.bitmapToBytes(b);
                    uploadPresenter.uploadBytes(datas);
                } else {
                    // The message value itself is never inspected; any message triggers the
                    // failure path.
                    handler.sendEmptyMessage(1);
                }
                // The snapshot is taken: the text can be edited again if publishing fails.
                wishEdit.setFocusableInTouchMode(true);
            }
        }, 500);
    }

    @Subscribe
    public void onEvent(PulishInfoEvent event) {
        // The dialog is dismissed for every event type from this presenter, including types other
        // than 1000 and 1001.
        if (event.presenter != null && event.presenter == presenter) {
            dismissProgressDialog();
            switch (event.eventType) {
                case 1000:
                    ToastUtil.show(getContext(), "发布成功!");
                    // The refresh event is posted before leaving the screen, so subscribers learn
                    // of the new entry.
                    EventBus.getDefault().post(new RefushHomeEvent());
                    goBack();
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }


    @Override
    public void initView() {
        super.initView();
        setStatusBarDarkFont(true);
        uploadPresenter = new UploadPresenter();
        // Each colour button calls setBackgroundColor on bgImage. This also replaces a photo
        // background set by showImage.
        greenColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.global_color_green));
            }
        });
        blueColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.global_color_blue));
            }
        });
        redColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.global_color_red));
            }
        });
        alignLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two alignment handlers swap icons so that only the active alignment shows
                // its selected image.
                wishEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                alignLeftIcon.setImageResource(R.drawable.ic_left_align);
                alignCenterIcon.setImageResource(R.drawable.ic_center_align_defaule);
            }
        });
        alignCenterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wishEdit.setGravity(Gravity.CENTER);
                alignLeftIcon.setImageResource(R.drawable.ic_left_align_default);
                alignCenterIcon.setImageResource(R.drawable.ic_center_align);
            }
        });

        keyboardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current keyboard state, so the same button both shows
                // and hides the keyboard.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 显示或者隐藏虚拟键盘
            }
        });
        photoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker(false);
            }
        });
        // Layout has not run yet when initView executes, so the size is read after a delay. Until
        // then imageWidth and imageHeight keep their default value of 0.
        bgImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageWidth = bgImage.getMeasuredWidth();
                imageHeight = bgImage.getMeasuredHeight();
            }
        }, 500);
    }

    /**
     * 选择图片
     *
     * @param isCamera 是否打开相机
     */
    public void openImagePicker(boolean isCamera) {
        // Both branches ask for a single image with the same request code, so onActivityResult
        // handles them the same way.
        PictureSelector selector = PictureSelector.create(this);
        if (isCamera) {
            selector.openCamera(PictureMimeType.ofImage()).selectionMode(PictureConfig.SINGLE).setOutputCameraPath(Constants.CAMERA_DIR)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            selector.openGallery(PictureMimeType.ofImage()).isCamera(false)
                    .selectionMode(PictureConfig.SINGLE).setOutputCameraPath(Constants.CAMERA_DIR)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    /**
     * Set from bgImage's measured size in initView and used as the crop size in onActivityResult.
     */
    int imageWidth;
    int imageHeight;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        LogUtil.i("onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        if (intentData != null) {
            intentData.getStringExtra("content");
        }
        // Results other than RESULT_OK are ignored, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:// 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intentData);
                    // Only the first selected item is used. A null or empty list leaves the
                    // background unchanged.
                    if (selectList != null && selectList.size() > 0) {
                        String filePath = selectList.get(0).getPath();
                        // The crop is requested at the background view's measured width and
                        // height, passing the file as a content Uri from FileUtils.
                        ImageUtils.cropImage(this, FileUtils.getUriForFile(getContext(), new File(filePath)), imageWidth, imageHeight);
                    }
                    break;
                // For request code 909 the image is read from the fixed file temp.jpg under
                // IMAGE_DIR, and only when result data is present.
                case 909:
                    if (intentData != null) {
                        showImage(Constants.IMAGE_DIR + "temp.jpg");
                    }
                    break;
            }

        }
    }

    private void showImage(String imagePath) {
        LogUtil.i("displayImage imagePath:" + imagePath);
        // createFromPath returns null if the file cannot be decoded, and setBackground(null) then
        // removes the current background.
        Drawable drawable = Drawable.createFromPath(imagePath);
        this.bgImage.setBackground(drawable);
    }
}
