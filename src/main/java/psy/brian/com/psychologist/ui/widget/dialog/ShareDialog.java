/*
 * Shows a bottom sheet of share targets for one piece of content: a title, a description, an image
 * URL and a text or link. Tapping a social platform hands the platform to ShareHelper. ShareHelper
 * calls back into getShareParam to build the payload for that platform and reports the outcome
 * through onShareError. The SMS and copy buttons are handled locally, with no ShareHelper
 * involved. Every tap closes the dialog first.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.socialize.share.core.SocializeMedia;
import com.bilibili.socialize.share.core.shareparam.BaseShareParam;
import com.bilibili.socialize.share.core.shareparam.ShareImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamText;
import com.bilibili.socialize.share.core.shareparam.ShareParamWebPage;
import com.isat.lib.util.ToastUtil;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.HtmlUtils;
import psy.brian.com.psychologist.util.ShareHelper;

public class ShareDialog extends Dialog implements View.OnClickListener, ShareHelper.ShareCallback {
    
    private ShareHelper shareManager;
    private Activity activity;
    private String title;
    private String text;
    private String imageUrl;

    /**
     * Stores the content for later share requests. desc has its HTML stripped and is cut to its
     * first 500 characters, so a 620-character stripped text keeps characters 0 to 499. A null
     * desc stays null. The ShareHelper is created here with this dialog as its callback, so its
     * requests come back to this instance.
     */
    public ShareDialog(Activity context, String title, String desc,String imageUrl,String text) {
        this(context, R.style.dialog_fullscreen);
        activity = context;
        this.title = title;
        this.imageUrl = imageUrl;
        this.text = text;

        description = desc;

        if(description != null) {
            description = HtmlUtils.stripHtml(desc);
            if(description.length() >= 500)
                description = description.substring(0,500);
        }
        
        shareManager = ShareHelper.create(context, this);
    }

    private String description;

    /**
     * Only applies the theme. The five-argument constructor calls this first and then fills the
     * content fields and shareManager.
     */
    public ShareDialog(Activity context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        // The window spans the full width of the screen, and its height wraps the button grid.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bindClickListeners();
    }

    private void bindClickListeners() {
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_share_circle)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_wechat_friend)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_sina)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_qzone)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_q_friend)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_copy)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_message)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before any action runs, whichever button was tapped. That is why
        // tv_cancel needs no case of its own.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_share_q_friend:
                shareTo(SocializeMedia.QQ);
                dismiss();
                break;
            case R.id.tv_share_qzone:
                shareTo(SocializeMedia.QZONE);
                break;
            case R.id.tv_share_wechat_friend:
                shareTo(SocializeMedia.WEIXIN);
                break;
            case R.id.tv_share_circle:
                shareTo(SocializeMedia.WEIXIN_MONMENT);
                break;
            case R.id.tv_share_sina:
                shareTo(SocializeMedia.SINA);
                break;
            case R.id.tv_share_message:
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                // With title "T" and text "U" the message body becomes "T#U#". The smsto: URI
                // names no number, so the user picks the recipient.
                intent.putExtra("sms_body", title + "#" + text + "#");
                activity.startActivity(intent);
                break;
            case R.id.tv_share_copy:
                ((ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
                ToastUtil.show(getContext(),R.string.copy_success,Toast.LENGTH_LONG);
                break;
        }
    }
    
    /**
     * ShareHelper builds the request by calling back into getShareParam with this platform.
     */
    public void shareTo(SocializeMedia platform) {
        shareManager.share(platform);
    }
    
    public void showAtBottom() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);  // 添加动画
        this.show();
    }

    @Override
    public BaseShareParam getShareParam(ShareHelper shareManager, SocializeMedia platform) {
        // The image goes on this ShareParamWebPage instance: imageUrl when set, otherwise the launcher icon.
        BaseShareParam config = new ShareParamWebPage(title, description, text);
        ShareParamWebPage webPage = (ShareParamWebPage) config;
        if(!TextUtils.isEmpty(imageUrl))
            webPage.setThumb(new ShareImage(imageUrl));
        else
            webPage.setThumb(new ShareImage(R.mipmap.ic_launcher));
        // For SINA a new ShareParamText built from title and description is returned, so the image set above is
        // not part of it. With title "T" and text "U", its text is "T U (分享自#<app name>#)".
        if(platform == SocializeMedia.SINA) {
            config = new ShareParamText(title, description);

            config.setContent(title + " " + text+" (分享自#"+ISATApplication.getInstance().getString(R.string.app_name)+"#)");
        } else if(platform == SocializeMedia.GENERIC || platform == SocializeMedia.COPY) {
            // For these two targets the content is the stripped description, a space, then text.
            // Every other platform except SINA gets the web page as built above.
            config.setContent(description + " " + text);
        }
        return config;
    }

    @Override
    public void onShareSuccess(ShareHelper shareManager) {
        
    }
    
    @Override
    public void onShareError(ShareHelper shareManager, int code) {
        // Only codes 200 and 202 produce a toast; any other code passes silently.
        if(code == 200)
            Toast.makeText(ISATApplication.getInstance(), R.string.share_success, Toast.LENGTH_SHORT).show();
        else if(code == 202)
            Toast.makeText(ISATApplication.getInstance(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
    }
    
}
