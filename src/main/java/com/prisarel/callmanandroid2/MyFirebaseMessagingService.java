/*
 * Receives Firebase Cloud Messaging pushes and token updates. A data payload first raises the
 * DataClass refresh flags through scheduleJob, then either keeps a destination-change result in
 * GlobalClass or shows the text as a notification. A notification payload is shown as well. New
 * tokens are passed to GlobalClass for server registration. Every notification opens
 * JobMainActivity on the "fcm" channel with the same id.
 */
package com.prisarel.callmanandroid2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            // Only messages with at least one data key reach this call. Its "message" is shown, except a destination-change result.
            scheduleJob();
            // get returns null when the payload has no "message" key; that case shows a fixed
            // fallback text instead.
            String message = remoteMessage.getData().get("message");
            // 목적지 변경 결과 (039*D<요청키>O 또는 X) 는 변경 화면이 기다린다: 저장만 하고 알림은 띄우지 않는다
            if (message != null && message.startsWith("039*")) GlobalClass.sChangedDestinationResultPush = message;
            else sendNotification(message == null ? "새로운 알림이 도착했습니다" : message);
        }

        // A push carrying both payloads posts twice, and because both use id 0 the second
        // notification replaces the first.
        if (remoteMessage.getNotification() != null) sendNotification(remoteMessage.getNotification().getBody());
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }


    private void scheduleJob() {
        // Only sets the two DataClass flags; nothing is fetched here.
        DataClass.bNeedRefreshFlagAll = true;
        DataClass.bAlertMsgChkNeededFlag = true;
    }

    private void handleNow() {
    }

    private void sendRegistrationToServer(String token) {
        GlobalClass.ServerJob_PushRegisterAsync(token);
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, JobMainActivity.class);
        PendingIntent pendingIntent;

        // Android 12 and later require a mutability flag on every PendingIntent, so FLAG_IMMUTABLE
        // is added only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "fcm")
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("알림")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{0, 3000})
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8 and later drop notifications posted to a channel that does not exist. Creating
        // an existing channel again leaves it unchanged, so this is repeated on every
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("fcm", "fcm", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Fixed id 0, so each new notification replaces the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
