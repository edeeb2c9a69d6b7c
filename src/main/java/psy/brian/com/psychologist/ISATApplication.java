/*
 * Keeps app-wide state in static fields set up in onCreate: the application instance, the
 * logged-in user and the WeChat API. A Qiniu upload manager is built lazily by setQiniuToken.
 * Server addresses come from system properties, with fixed fallbacks. resolveUrl uses a prefix
 * kept in preferences to turn stored relative file paths into full addresses. The static getters
 * return null or 0 until onCreate and login have run.
 */
package psy.brian.com.psychologist;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

import java.io.File;

import psy.brian.com.psychologist.common.Constants;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.util.PrefsHelper;
import psy.brian.com.psychologist.utils.helper.AppForegroundMonitor;

/**
 * 应用入口：保存当前登录用户、七牛上传和微信接口
 */
public class ISATApplication extends Application {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** 接口地址的设置（系统属性），未设置时使用正式地址 */
    public static final String API_URL_PROPERTY = "psy.api.url";
    /** 微信开放接口地址的设置（系统属性），未设置时使用微信的地址 */
    public static final String WX_API_URL_PROPERTY = "psy.wx.url";

    private static ISATApplication instance;
    private static UserInfo userInfo;

    public IWXAPI wxApi;
    private String uploadToken;
    private UploadManager uploadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since the static getters and resolveUrl read it; before this runs they see
        // null.
        instance = this;
        // Static state lives only as long as the process, so each new process starts logged out
        // until setUserInfo is called.
        userInfo = null;
        x.Ext.init(this);
        registerActivityLifecycleCallbacks(AppForegroundMonitor.getInstance());
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    public static String getApiUrl() {
        return System.getProperty(API_URL_PROPERTY, "http://api.service.example:8080/");
    }

    public static String getWxApiUrl() {
        return System.getProperty(WX_API_URL_PROPERTY, "https://api.weixin.qq.com/");
    }

    public static ISATApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo user) {
        userInfo = user;
    }

    /** 当前用户 id，未登录时为 0（Context 已有实例方法 getUserId，故用此名） */
    public static long getCurrentUserId() {
        return userInfo == null ? 0 : userInfo.id;
    }

    /** 登录令牌 tid，未登录时为 null */
    public static String getToken() {
        return userInfo == null ? null : userInfo.tid;
    }

    /** 相对地址加上七牛文件地址前缀，完整地址原样返回 */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() != null) {
            return url;
        }
        String prefix = PrefsHelper.getString(instance, "qiniuUrl");
        // When the stored prefix is null, the relative path is returned as it is.
        return prefix == null ? url : prefix + url;
    }

    public static void onStoragePermissionGranted() {
        new File(Constants.IMAGE_DIR).mkdirs();
        new File(Constants.CAMERA_DIR).mkdirs();
    }

    public void setQiniuToken(String token) {
        uploadToken = token;
        // The manager is built once, on the first token; later calls only replace the token, so
        // changing the property afterwards does not move uploads.
        if (uploadManager == null) {
            Configuration.Builder config = new Configuration.Builder();
            // Read without getApiUrl's default, so with the property unset the builder's own zone
            // settings apply.
            String apiUrl = System.getProperty(API_URL_PROPERTY);
            if (apiUrl != null) {
                // 设置了接口地址时，上传也发往同一台服务器
                config.zone(new FixedZone(new String[]{Uri.parse(apiUrl).getEncodedAuthority()})).useHttps(false);
            }
            uploadManager = new UploadManager(config.build());
        }
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }
}
