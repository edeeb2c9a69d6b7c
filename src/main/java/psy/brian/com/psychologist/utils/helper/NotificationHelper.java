/*
 * Posts a system notification for an incoming IM message while the app is in the background. The
 * singleton registers itself as a java.util.Observer of ImContactManager when the class loads, and
 * update passes each message to showNotification. showNotification drops messages while the app is
 * in the foreground, messages the user sent, muted groups, custom messages and other conversation
 * types. It then resolves the sender's display name and posts a notification. The id is fixed, so
 * a newer message replaces the one shown, and cancelNotification removes it.
 */
package psy.brian.com.psychologist.utils.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.isat.ehealth.im.ImContactManager;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;

import java.util.Observable;
import java.util.Observer;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.tim.CustomMessage;
import psy.brian.com.psychologist.model.entity.tim.FriendProfile;
import psy.brian.com.psychologist.model.entity.tim.FriendshipInfo;
import psy.brian.com.psychologist.model.entity.tim.Message;
import psy.brian.com.psychologist.model.entity.tim.MessageFactory;
import psy.brian.com.psychologist.ui.activity.tim.ChatActivity;

/**
 * 当有新的消息时，发送通知。
 */
public class NotificationHelper implements Observer {

    /**
     * Building the instance at class load runs the constructor, which registers with
     * ImContactManager, so no messages are observed until something loads this class.
     */
    private static NotificationHelper instance = new NotificationHelper();
    private static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Every message reuses this one notification slot.
     */
    private final int notificationId = 1;
    private static int counter = 0;

    private NotificationHelper() {
        // 观察者模式
        ImContactManager.getInstance().addObserver(this);
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    private void showNotification(TIMMessage message) {

        if (null == message) return;

        // isForeground only turns true after an onActivityResumed callback, so notifications
        // appear whenever the monitor has not seen a resumed Activity.
        if (AppForegroundMonitor.getInstance().isForeground()) {
            return;
        }

        // A message qualifies only if it belongs to a group or one-to-one conversation, was not
        // sent by this user, does not have the ReceiveNotNotify receive option, and does not map
        // to a CustomMessage.
        if ((message.getConversation().getType() == TIMConversationType.Group ||
                message.getConversation().getType() == TIMConversationType.C2C) &&
                !message.isSelf() &&
                message.getRecvFlag() != TIMGroupReceiveMessageOpt.ReceiveNotNotify &&
                !(MessageFactory.getMessage(message) instanceof CustomMessage)) {

            Message msg = MessageFactory.getMessage(message);

            if (msg != null) {

                String senderStr = msg.getSender();
                // The chat screen receives the conversation's peer as identify, not the sender, so
                // tapping opens the conversation itself.
                String sendId = message.getConversation().getPeer();
                if (senderStr != null) {

                    //如果能找到好友资料，则使用好友名称
                    FriendProfile friendProfile = FriendshipInfo.getInstance().getProfile(senderStr);

                    // Without a profile the raw sender value is kept as the title.
                    if (friendProfile != null) {
                        senderStr = friendProfile.getName();
                    }
                }

                String text = msg.getSummary();
                Log.d(TAG, "recv msg " + text + " senderStr:" + senderStr + " sendId:" + sendId);
                NotificationManager manager = (NotificationManager) ISATApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(ISATApplication.getInstance());

                Intent intent = new Intent(ISATApplication.getInstance(), ChatActivity.class);
                // CLEAR_TOP together with SINGLE_TOP delivers the intent to an open ChatActivity
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("name", senderStr);
                intent.putExtra("type", message.getConversation().getType());
                intent.putExtra("identify", sendId);
                // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same
                // PendingIntent, and its extras are replaced by those of the latest message,
                // matching the single notification id.
                PendingIntent contentIntent = PendingIntent.getActivity(ISATApplication.getInstance(), 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentTitle(senderStr)
                        .setContentText(text)
                        .setContentIntent(contentIntent)
                        .setTicker(senderStr + ":" + text)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.mipmap.ic_launcher);

                Notification notification = builder.build();
                // AUTO_CANCEL removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                manager.notify(notificationId, notification);
            }
        }
    }


    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) ISATApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }


    @Override
    public void update(Observable observable, Object data) {
        // Only updates from ImContactManager are handled, and their data must be a TIMMessage or
        // null, because it is cast without a check.
        if (observable instanceof ImContactManager) {
            TIMMessage message = (TIMMessage) data;
            if (null != message) {
                showNotification(message);
            }
        }
    }
}
