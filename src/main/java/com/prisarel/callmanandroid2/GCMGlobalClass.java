/*
 * Links the app's push registration with its own server and sends push messages.
 * RegisterToOurServer and UnregisterFromOurServer run the server call on a MyExecutor and wait
 * there for its Boolean result. GCMRegistrar's registered-on-server flag is changed only when that
 * result is true. GCMRegister and GCMUnregister pair each registrar call with a
 * "GCMGlobalClassPushAllowedFlag" preference of "1" or "0". The notification icon and title live
 * in public static fields, which GetNotificationIconResource overwrites before it returns the
 * icon.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Sender;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

public class GCMGlobalClass {

    private static boolean _bGcmInform;
    public static String _sFCMApiKey="YOUR_FCM_SERVER_KEY";
    public static String _sFCMSenderId = "YOUR_FCM_SENDER_ID";
    public static int _iNotificationBarIcon = R.drawable.callman;
    public static String _sNotificationAppTitleName="샘플콜 기사";
    private static AsyncTask<Void, Void, Void> mRegisterTask;

    // 알림 아이콘과 제목 선택
    public static int GetNotificationIconResource() {
        // Overwrites the shared icon and title fields, so any caller that reads
        // _sNotificationAppTitleName after this call gets the new title.
        _iNotificationBarIcon = R.drawable.flc_gisa;
        _sNotificationAppTitleName = "XYZ라이더";
        return _iNotificationBarIcon;
    }

    // 비동기 등록 함수 for FCM
    public static CompletableFuture<Boolean> RegisterToOurServer(final Context context, final String sRegId) {
        return RegisterToOurServer(context, sRegId, true);
    }
    public static CompletableFuture<Boolean> RegisterToOurServer(final Context context, final String sRegId, final boolean bDoGcmRegistrarSetLogic) {
        // get() blocks only the executor thread, so the returned future completes with the
        // server's answer; any exception, including an interrupted wait, yields false.
        return CompletableFuture.supplyAsync(() -> {
            boolean bResult = false;
            try {
                bResult = GlobalClass.ServerJob_PushRegisterAsync(sRegId).get();
                if ( bResult == false ) {
                    return false;
                }
                // 성공이면
                if ( bDoGcmRegistrarSetLogic ) {
                    GCMRegistrar.setRegisteredOnServer(context, true);
                }
            } catch (Exception ignored) {
                bResult = false;
            }
            return bResult;
        }, new MyExecutor());
    }
    // 원서버에서 푸시 해제 by 비동기 for FCM
    public static void UnregisterFromOurServer(final Context context, final String sRegId) {
        CompletableFuture.runAsync(() -> {
            try {
                boolean bReusltOk = GlobalClass.ServerJob_PushUnregisterAsync(sRegId).get();
                if ( bReusltOk == false ) return;
                GCMRegistrar.setRegisteredOnServer(context, false);
            } catch (Exception ignored) {
            }
        }, new MyExecutor());
    }

    public static boolean GCMPushSend(String sDeviceToken, String sMessage) {
        Sender sender = new Sender(_sFCMApiKey);
        // The time to live is 30 * 60 = 1800 seconds, so an undelivered message expires after half
        // an hour.
        Message message = new Message.Builder()
                .delayWhileIdle(false)
                .timeToLive(30 * 60)
                .addData("message", sMessage)
                .build();
        try {
            // The last argument is the retry count; an IOException after those retries makes the
            // method return false.
            sender.send(message, sDeviceToken, 3);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public static void GCMRegister(Activity activity) {
        GCMRegistrar.register(activity, GCMGlobalClass._sFCMSenderId);
        GlobalClass.SharedPreferenceSet("GCMGlobalClassPushAllowedFlag", "1");
    }

    public static void GCMUnregister(final String sUserId, final Activity activity) {
        // 비동기 해제
        CompletableFuture.runAsync(() -> {
            // The server unregister is started first, then the registrar unregister and the "0"
            // preference follow on the same worker thread.
            GlobalClass.ServerJob_PushUnregisterAsync(sUserId);
            GCMRegistrar.unregister(activity);
            GlobalClass.SharedPreferenceSet("GCMGlobalClassPushAllowedFlag", "0");
        }, new MyExecutor());
    }

    public static boolean CheckAndReg(final Activity activity) {
    	// 초기화가 필요할 때 한 번만 플래그를 해제한다.
    	if ( GlobalClass.bFCMInitNeeded == false ) return true;
        // Clears the flag so later calls return at once; both paths return true.
        GlobalClass.bFCMInitNeeded = false;
        return true;
    }

}
