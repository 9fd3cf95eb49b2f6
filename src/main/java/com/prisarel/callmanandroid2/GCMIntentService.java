package com.prisarel.callmanandroid2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Receives registration changes and push messages for the sender id held in GCMGlobalClass.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "HbnsPushReceiver";

    public GCMIntentService() {
        // The sender id is read when the service is constructed, so later changes to the static
        // field don't reach this instance.
        super(GCMGlobalClass._sFCMSenderId);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String sRegId) {
        // 원서버 가입
        GCMGlobalClass.RegisterToOurServer(context, sRegId);
    }

    /**
     * Method called on device un registred
     */
    @Override
    protected void onUnregistered(Context context, String sRegId) {
        // 원서버에 등록되어 있으면 해제
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            // Server unregistration runs only when the registrar still records this device as
            // registered on the server.
            GCMGlobalClass.UnregisterFromOurServer(context, sRegId);
            return;
        }
    }

    /**
     * Method called on Receiving a new Push
     **/
    @Override
    protected void onMessage(Context context, Intent intent) {
        // 로긴상태가 아닐 때만 알림을 띄운다.
        if (!GlobalClass.sUserId.equals("")) {
            return;
        }
        // Default text, kept when the received extra is empty.
        String message = "새로운 알림이 도착했습니다";
        if (intent != null) {
            String received;
            try {
                // A missing extras bundle throws here, and the message is dropped without a
                // notification.
                received = intent.getExtras().getString("message");
            } catch (Exception e) {
                return;
            }
            try {
                // A null "message" extra throws inside this try, which leaves the default text.
                if (!received.equals(""))
                    message = received;
            } catch (Exception e) {
            }
            // Messages containing this phrase also mark chat data for refresh before the
            // notification is shown.
            if (message.indexOf("대화 메시지가") >= 0) {
                DataClass.bNeedUpdateChatMessageFlag_ = true;
            }
            try {
                generateNotification(context, message);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Method called on deleted messages
     **/
    @Override
    protected void onDeletedMessages(Context context, int total) {
        // For example, a total of 3 gives "3건 알림 삭제 확인".
        generateNotification(context, String.valueOf(total) + "건 알림 삭제 확인");
    }

    /**
     * Method called on receiving an error
     **/
    @Override
    public void onError(Context context, String errorId) {
        Log.d(TAG, "Received error: " + errorId);
    }

    /**
     * Method called on receiving a recoverable error
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    @SuppressWarnings("deprecation")
    private static void generateNotification(Context context, String message) {
        // Called for its side effect, which sets the icon and title fields read next.
        GCMGlobalClass.GetNotificationIconResource();
        int icon = GCMGlobalClass._iNotificationBarIcon;
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String title = GCMGlobalClass._sNotificationAppTitleName;

        // 로긴상태가 아니면
        if (GlobalClass.sUserId.equals("")) {
            // Loads the saved login status when none is in memory. The intent below is built
            // either way.
            GlobalClass.LoginStatusLoad(context);
        }

        // The autologin preference and the push flag are set before the login screen can be opened
        // from the notification.
        GlobalClass.SharedPreferenceSet("autologin", "1");
        Intent notificationIntent = new Intent(context, LoginActivity.class);
        GlobalClass.sGCMGlobalClassPushAllowedFlag = "1";
        // 최상위 화면으로 만들지 않는다.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // java.lang.IllegalArgumentException:
        // com.prisarel.callmanandroid2: Targeting S+ (version 31 and above) requires that one of FLAG_IMMUTABLE or
        // FLAG_MUTABLE be specified when creating a PendingIntent.
        // Strongly consider using FLAG_IMMUTABLE, only use FLAG_MUTABLE if some functionality depends on the
        // PendingIntent being mutable, e.g. if it needs to be used with inline replies or bubbles.

        PendingIntent intent;
        // Older releases get FLAG_UPDATE_CURRENT alone, since they predate the mutability flags.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
            // notification updates it instead of adding another.
            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(intent).setSmallIcon(icon).setContentTitle(title).setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL).setTicker(message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("gcm_push", "알림", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("gcm_push");
        }

        // The fixed id 0 makes each new notification replace the previous one rather than stack.
        notificationManager.notify(0, builder.build());

    }

}
