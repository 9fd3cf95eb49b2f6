/*
 * Keeps the app alive as a foreground service and, every 60 seconds, either brings the job main
 * screen forward or shuts the app down. An AsyncTask loop on the thread pool sleeps between checks
 * and publishes progress, so _DoJob runs on the main thread. When the service is destroyed without
 * the EndServiceFlag preference being "1", it registers a repeating alarm to RestartService, and
 * onCreate cancels that alarm once the service is running again.
 */
package com.prisarel.callmanandroid2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class PersistentService extends Service{
	/**
	 * Notification id used only before API 26; the channel path uses id 2.
	 */
	private static final int ONGOING_NOTIFICATION = 1;

    /**
     * Seconds between checks; it becomes 60,000 ms before each sleep.
     */
    private static int _iCheckDelay = 60;

	/**
	 * Cached at start so _DoJob can check for this package's ":remote" process.
	 */
	private static String _sPackageNameStore;
	
	private void _StartAsyncJob(){
		_sPackageNameStore = ToolsClass.InfoGetPackageName(this.getApplicationContext());

		// _bEndServiceFlag is static and outlives an instance, so it is reset on every start. The
		// stop flag belongs to this instance, so a task left from a destroyed instance still ends.
		_bStopAsyncThread = false;
		_bEndServiceFlag = false;
		new theAsyncThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"", "", ""});
	}
	
	private boolean _bStopAsyncThread;
	private static boolean _bEndServiceFlag;
	
	private void _StopAsyncJob(){
		_bStopAsyncThread = true;
	}

	private class theAsyncThread extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params){
			long _l;
			String _sMessage;

			if (params.length != 3){
				return("Error");
			}
			// The first check fires immediately and then once every _iCheckDelay seconds. A stop
			// request is seen only after the current sleep ends, which can take up to 60 seconds.
			while (true){
				if (_bStopAsyncThread == true){
					break;
				}
				_sMessage = "";
				publishProgress(new String[]{_sMessage});
				
				_l = (long)(_iCheckDelay * 1000);
				SystemClock.sleep(_l);
			}
			// This last progress update also runs _DoJob once more, because onProgressUpdate
			// ignores the message text.
			_sMessage = "Thread processing.";
			publishProgress(new String[]{_sMessage});
			return("OK");
		}
		@Override
		protected void onProgressUpdate(String... values){
			_DoJob();
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}

		private void _DoJob(){
			Intent _oIntentMoveTo;
			
			//원격 프로세스가 실행 중이면 아무것도 하지 않는다.
			if (ToolsClass.CheckProcessRunning(getBaseContext(), _sPackageNameStore, ":remote") == true){
				return;
			}
			// 종료 플래그가 활성이면 종료 한다.
			if (_ConfigGet("EndServiceFlag").equals("1") == true){
				// Both flags are set so the loop ends, and so that onDestroy, if it runs, cancels
				// the restart alarm instead of registering one.
				_bEndServiceFlag = true;
				_bStopAsyncThread = true;
				//서비스 종료
				stopSelf();
				//프로세스 종료
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				_oIntentMoveTo = new Intent(getApplicationContext(), JobMainActivity.class);
				// NEW_TASK is required to start an activity from the application context.
				_oIntentMoveTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(_oIntentMoveTo);
			}
		}
	}
	
	// 서비스 제어를 위한 config 사용 함수
	private String _ConfigGet(String sKey){
		return(GlobalClass.SharedPreferenceGet(sKey, ""));
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = GlobalClass.GetAppPackageName(this);
        String channelName = "Persistent Service";
        // The channel id is the package name. IMPORTANCE_NONE keeps the channel silent, and
        // creating it again with the same id does not add a second channel.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        chan.setShowBadge(false);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null){
            return;
        }
        manager.createNotificationChannel(chan);

        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName()).setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE.
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and updates its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(GCMGlobalClass.GetNotificationIconResource())
                .setContentTitle("기사 실행중")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

	@Override
	public void onCreate(){
		super.onCreate();
		Intent _oIntentMoveTo;
		PendingIntent pendingIntent;

        // API 26 is the level that requires notification channels, so the channel path is used
        // from there on.
        if (Build.VERSION.SDK_INT >= 26){
            startMyOwnForeground();
        } else {
            _oIntentMoveTo = getPackageManager().getLaunchIntentForPackage(getPackageName()).setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntent = PendingIntent.getActivity(this, 0, _oIntentMoveTo, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, _oIntentMoveTo, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Notification notification = new NotificationCompat.Builder(this).setOngoing(true).setContentIntent(pendingIntent).setSmallIcon(GCMGlobalClass.GetNotificationIconResource()).setContentTitle("기사 실행중").build();
            startForeground(ONGOING_NOTIFICATION, notification);
        }
		// The loop starts only after the service has gone foreground.
		_StartAsyncJob();
		// 서비스가 죽었다 부활 시 알람 감추기
		unregisterRestartAlarm();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		//적재시키려고 메소드 정의 한다.
		return START_STICKY;
	}

	@Override
	public void onDestroy(){
		// 스레드를 종료 시킨다.
		_StopAsyncJob();
		// Either the preference or the static flag set by _DoJob ends the service for good and
		// cancels the alarm. Otherwise an alarm is registered to bring the service back.
		if (_ConfigGet("EndServiceFlag").equals("1") == true){
			_bEndServiceFlag = true;
		}
		if (_bEndServiceFlag == true){
			unregisterRestartAlarm();
		} else {
			registerRestartAlarm();
		}
		super.onDestroy();
	}

	void registerRestartAlarm(){
		// 죽었다가 부활 시 알람을 다시 켜 놓는다.
		Intent intent = new Intent(PersistentService.this, RestartService.class);
		intent.setAction("ACTION.RESTART.PersistentService");
		// The first broadcast fires 1 second from now on the elapsed-realtime clock, waking the
		// device. It then repeats every 10 seconds until unregisterRestartAlarm cancels it.
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 1 * 1000;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent sender;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			sender = PendingIntent.getBroadcast(PersistentService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			sender = PendingIntent.getBroadcast(PersistentService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10 * 1000, sender);
	}

	void unregisterRestartAlarm(){
		// 정상적인 종료 시 알람을 해제한다.
		Intent intent = new Intent(PersistentService.this, RestartService.class);
		intent.setAction("ACTION.RESTART.PersistentService");
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent sender;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			sender = PendingIntent.getBroadcast(PersistentService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			sender = PendingIntent.getBroadcast(PersistentService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		am.cancel(sender);
	}
}
