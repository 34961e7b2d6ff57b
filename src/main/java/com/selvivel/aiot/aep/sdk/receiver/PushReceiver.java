/*
 * Receives push callbacks from the push SDK: plain notifications are only logged, except
 * device-share ones, and custom messages are shown as a local notification. For a share notice,
 * onNotification stores a timestamp in shared preferences and posts an EventBus event so open
 * screens can react. onMessage lazily gets the system NotificationManager and keeps it in a field
 * for later calls. On Android O and above it registers the "anba" channel before building the
 * notification, which is then posted.
 */
package com.selvivel.aiot.aep.sdk.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;
import com.selvivel.aiot.utils.SPUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PushReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";

    /**
     * Fetched on the first onMessage call and reused afterwards; it stays null until then.
     */
    NotificationManager mNotifyManager;
    NotificationChannel notificationChannel;

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        FeiyuLog.e("Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        // 设备共享通知：记录未读消息时间并通知界面
        if (summary.contains("向您共享设备")) {
            // commit() writes synchronously, so the stored time is on disk before the EventBus
            // event goes out.
            SPUtil.getIns().edit().putLong("unreaded_news", System.currentTimeMillis()).commit();
            EventBus.getDefault().post(new Message(Message.SHARE_DEVICE, null));
        }
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        FeiyuLog.e("onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());

        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // On O and above a notification posted to a channel that does not exist is not shown, so
        // the channel is created first; below O the channel id given to the builder is ignored.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            //创建 通知通道
            notificationChannel = new NotificationChannel("anba", "anba", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setShowBadge(true);
            notificationChannel.setBypassDnd(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400});

            mNotifyManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = new NotificationCompat.Builder(MyApp.getInstance(), "anba")
                .setContentTitle(cPushMessage.getTitle())
                .setContentText(cPushMessage.getContent())
                .setSmallIcon(R.mipmap.app_launcher)
                .build();
        // Every message uses id 0, so each new message replaces the notification still showing
        // from the previous one.
        mNotifyManager.notify(0,notification);
    }
}
