/*
 * Starts the app's screens with explicit intents, attaching the extras each one is given:
 * WorkActivity gets a paper parcelable and a wkId, WebActivity a url and optional title,
 * MainActivity a reLogin flag, and ISatCommonActivity a type string plus an optional nested
 * Bundle. The shown callers fill that type with a fragment class name. Each starter calls
 * startActivity on the given context and returns at once. getErrorMessage turns a failed BaseEvent
 * into text to show.
 */
package psy.brian.com.psychologist.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ApiException;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.PaperDetail;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.ui.account.LoginFragment;
import psy.brian.com.psychologist.ui.account.OtherUserFragment;
import psy.brian.com.psychologist.ui.activity.CaptureActivity;
import psy.brian.com.psychologist.ui.activity.GuideActivity;
import psy.brian.com.psychologist.ui.activity.ISatCommonActivity;
import psy.brian.com.psychologist.ui.activity.MainActivity;
import psy.brian.com.psychologist.ui.activity.WebActivity;
import psy.brian.com.psychologist.ui.activity.WorkActivity;

public class IntentHelper {
    public static void startGuideActivity(Context context){
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    /**
     * Both values go into one Bundle added with putExtras, so they become top-level extras under
     * paper and wkId.
     */
    public static void startWorkActivity(Context context, PaperDetail paperDetail, long wkId) {
        Intent intent = new Intent(context, WorkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("paper", paperDetail);
        bundle.putLong("wkId", wkId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as startCommonActivityWithBundle with a null bundle, so the bundle extra is still put,
     * with a null value.
     */
    public static void startCommonActivity(Context context, String type) {
        startCommonActivityWithBundle(context, type, null);
    }

    /**
     * The Bundle is nested as one extra named bundle instead of being merged into the intent's
     * extras, so the receiver reads it by that key.
     */
    public static void startCommonActivityWithBundle(Context context, String type, Bundle bundle){
        Intent intent = new Intent(context, ISatCommonActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the page only when resInfo is non-null and its jumpUrl is non-empty, passing
     * resInfo.getUrl() as the url; otherwise nothing starts and an error is logged.
     */
    public static void openResInfo(Context context, ResInfo resInfo) {
        if (resInfo != null && !TextUtils.isEmpty(resInfo.jumpUrl)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", resInfo.getUrl());
            context.startActivity(intent);
        } else {
            LogUtil.e("advPic is null");
        }

    }

    /**
     * A null or empty url only logs an error; title may be null and is passed on as it is.
     */
    public static void openWebPage(Context context, String url, String title){
        if (TextUtils.isEmpty(url)) {
            LogUtil.e("advPic is null");
        } else {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }
    }

    public static void startMainActivity(Context context) {
        startMainActivity(context, false);
    }

    /**
     * reLogin is always put, so the one-argument overload sends false.
     */
    public static void startMainActivity(Context context, boolean reLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("reLogin", reLogin);
        context.startActivity(intent);
    }

    /**
     * Unlike startCommonActivity, this puts no bundle extra at all.
     */
    public static void startCommonActivityByType(Context context, String type) {
        Intent intent = new Intent(context, ISatCommonActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void startDefaultCommonPage(Context context){
        startCommonActivityByType(context, LoginFragment.class.getName());
    }

    /**
     * Starts from the error_network string; only an ApiException with a non-null message replaces
     * it, so any other throwable yields the network message. The throwable read here is the one
     * RxEvents.onError stores on the event.
     */
    public static String getErrorMessage(Context context, BaseEvent baseEvent) {
        String errorMsg = context.getString(R.string.error_network);
        Throwable throwable = baseEvent.throwable;

        if(throwable == null){
            return errorMsg;
        } else {
            if (throwable instanceof ApiException) {
                String apiMsg = ((ApiException) throwable).message;

                if(apiMsg != null) {
                    errorMsg = apiMsg;
                }
            }
        }

        return errorMsg;
    }

    public static void startCaptureActivity(Context context) {
        context.startActivity(new Intent(context, CaptureActivity.class));
    }

    /**
     * Opens the OtherUserFragment page with the id under userId inside the nested bundle.
     */
    public static void startUserProfile(Context context, long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        startCommonActivityWithBundle(context, OtherUserFragment.class.getName(), bundle);
    }
}
