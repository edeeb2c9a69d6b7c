/*
 * Checks the server for a newer app version, shows an update dialog from the reply, and downloads
 * and opens the new APK. checkVersion sends the installed version code and device info, and the
 * reply is posted through the base class as a CheckVerEvent. showUpdateDialog takes the reply data
 * and a Context, and its update button starts downloadApk. downloadApk shows a progress
 * notification under one fixed id, updates it as the file arrives, and on success removes it and
 * opens an install intent for the saved file.
 */
package psy.brian.com.psychologist.ui.presenter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import okhttp3.Request;

import java.io.File;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.config.AppConfig;
import psy.brian.com.psychologist.model.entity.CheckVerRespData;
import psy.brian.com.psychologist.model.event.CheckVerEvent;
import psy.brian.com.psychologist.model.request.VerCheckRequest;
import psy.brian.com.psychologist.network.request.FileCallback;
import psy.brian.com.psychologist.network.request.HttpManager;
import psy.brian.com.psychologist.ui.widget.dialog.TwoButtonDialog;
import psy.brian.com.psychologist.util.AppInfoUtils;
import psy.brian.com.psychologist.util.FileUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class  AppUpdatePresenter extends BasePresenter {
    /**
     * This is kept as a field so the click listener can hide or dismiss the same dialog instance.
     */
    TwoButtonDialog updateDialog;

    private NotificationManager notificationManager;

    public void checkVersion() {
        int appVer = AppInfoUtils.getVersionCode(ISATApplication.getInstance());
        VerCheckRequest checkRequest = new VerCheckRequest(appVer, AppInfoUtils.getDeviceInfo(ISATApplication.getInstance()));
        Subscription subscription = getClient().requestWithCallback("sys/appVer",checkRequest, CheckVerEvent.class,this);
        subscriptions.add(subscription);
    }
    /**
     * A null respData shows nothing.
     */
    public void showUpdateDialog(final CheckVerRespData respData, final Context context) {
        updateDialog = new TwoButtonDialog(context);
        if (respData != null) {
            // For a forced update the dialog cannot be cancelled and the second button is hidden,
            // leaving update as the only choice.
            if (respData.isForce == 1) {//强制更新
                updateDialog.setCancelable(false);
                updateDialog.hideOrangeButton();
            } else {
                updateDialog.setCancelable(true);
            }
            updateDialog.setPrefixText(R.string.check_for_updates);
            // The server remark replaces the dialog text only when it is non-empty.
            if (respData.remark != null && !TextUtils.isEmpty(respData.remark)) {
                updateDialog.setText(respData.remark);
            }
            updateDialog.setBlueButton(R.string.update, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a URL the click does nothing and the dialog stays open.
                    if (respData.url != null) {
                        // A forced dialog gets new text and is hidden rather than dismissed, so
                        // the same instance can be shown again; a normal dialog is dismissed.
                        if (respData.isForce == 1) {
                            updateDialog.setText(R.string.updates);
                            updateDialog.hide();
                        } else {
                            updateDialog.dismiss();
                        }

                        downloadApk(respData.url, context);
                    }
                }
            });
            // If showing the dialog throws, the exception is only logged and nothing else happens.
            try {
                updateDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void downloadApk(String url, final Context context) {

        notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // Every download callback reuses this one builder, which starts at 0 out of 100.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.downloading, 0))
                .setProgress(100, 0, false);

        String cachePath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 优先保存在内存卡里面
            cachePath = AppConfig.EXTERNAL_CACHE_DIR;
        } else {// 如果没有内存卡就保存在内部存储空间
            cachePath = AppConfig.INTERNAL_CACHE_DIR;
        }
        // Every notify call and the cancel use the same id 1001, so the one notification is
        // updated in place.
        notificationManager.notify(1001, builder.build());
        HttpManager.newGetBuilder().url(url).build().enqueueCall(new FileCallback(cachePath, "psy.jordan.com.psychologist.apk") {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                // On failure, setProgress(0, 0, false) removes the bar, and the notification stays
                // with the failure text.
                builder.setContentText(context.getString(R.string.downloading_failed)).setProgress(0, 0, false);
                notificationManager.notify(1001, builder.build());
            }

            @Override
            public void onSuccess(File response, int id) {
                // On success the notification is removed and an installer intent is opened on a
                // URI from FileUtils. The read-permission flag lets the receiving app open that
                // URI.
                notificationManager.cancel(1001);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileUtils.getUriForFile(context, response), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }

            @Override
            public void onProgress(float progress, long total, int id) {
                super.onProgress(progress, total, id);
                // The fraction is scaled to a whole percentage; for example, 0.473 becomes 47.
                int prog = Math.round(100 * progress);
                LogUtil.e("" + prog);
                builder.setProgress(100, prog, false).setContentText(context.getString(R.string.downloading, prog));
                // refresh the notification only every 5 percent
                if (prog % 5 == 0) {
                    // The notify runs on a computation thread through a one-off Observable.
                    // Because several callbacks can round to the same value, a step such as 50 may
                    // be posted more than once.
                    Observable.create(new Observable.OnSubscribe<Object>() {
                        @Override
                        public void call(Subscriber<? super Object> subscriber) {
                            notificationManager.notify(1001, builder.build());
                        }
                    }).subscribeOn(Schedulers.computation()).subscribe();

                }
            }

            @Override
            public void onRequestStart(Request request, int id) {
                super.onRequestStart(request, id);
            }
        });

    }
}
