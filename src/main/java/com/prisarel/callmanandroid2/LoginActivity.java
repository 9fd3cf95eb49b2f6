/*
 * Startup stores the global context, runs GlobalInit, builds the layout, fills saved credentials,
 * checks network and app version, and requests permissions. onResume either handles a one-shot
 * auto-login when the "autologin" preference is "1" or resets login-related global state. A login
 * click goes through _StartJobMainActivity, which picks ID/password or phone-number login by
 * whether the password field is visible; both paths end in _LoginProcessLastJobAsync, which opens
 * the database pool, loads user values and opens a safety step or JobMainActivity. Background work
 * runs on MyExecutor, and view changes come back through runOnUiThread. The static
 * _oEndProgramActivityStore tells the static exit listener which activity to end.
 */
package com.prisarel.callmanandroid2;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends Activity {
	/**
	 * Reference to this activity, set only after GlobalInit succeeds; dialogClickListenerCloseEnd
	 * passes it to EndProgramClean, so before that point the listener would pass null.
	 */
	private Activity _oThisSave = null;
	/**
	 * Step counter for the hidden title/logo tap sequence: 0 idle, 1 after title, 2 after logo, 3
	 * after title again. Any tap out of order sets 1000, which no branch advances, so the sequence
	 * stays dead until onResume resets it to 0.
	 */
	private int _iInternalAdminClickCount = 0;

	@Override
	public void onBackPressed() {
		// The static dialogEndProgram listener has no other way to reach the activity it must end,
		// so this activity is recorded here first.
		_oEndProgramActivityStore = this;

		// Back press never finishes the activity directly; the answer is handled by
		// dialogEndProgram, where positive ends the program and negative clears the end-service
		// flag.
		ToolsClass.MessageBoxSelect12(
				this,
				dialogEndProgram,
				"종료확인",
				"종료하겠습니까?",
				"종료",
				"취소");
	}

// -----------------------------------------------------------------------------------------
	@Override
	public void onStart() {
		super.onStart();
	}

// -----------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored first, ahead of every GlobalClass call in this method.
		GlobalClass.oApplicationContextStore = getApplicationContext();
		// The auto-login flag is cleared on each creation, so the onResume that directly follows
		// finds no "1" unless it was written in between.
		GlobalClass.SharedPreferenceSet("autologin", "");

		// firebase crashlytics
		try {
			// Tags crash reports with the device phone number passed through ToolsClass._Sql; any
			// exception is swallowed so startup continues.
			FirebaseCrashlytics.getInstance().setCustomKey("utrace", ToolsClass._Sql(GlobalClass.GetDevicePhoneNumber(GlobalClass.oApplicationContextStore)));
		} catch (Exception e) {
		}

		// The returned future is ignored here; onResume uses the same method's result to decide
		// whether to try auto-login.
		onCreate_Do_ChkErrorAsync();
	}

	/**
	 * Runs startup and reports it as a future: false when GlobalInit fails, after ending the
	 * program, and true once layout, init and permission checks have been started. All setup runs
	 * synchronously on the calling thread; only the boolean is produced on MyExecutor.
	 */
	private CompletableFuture<Boolean> onCreate_Do_ChkErrorAsync(){

// kakao map
		try {
			// Writes the map SDK app key into the package metadata bundle at run time; a
			// NameNotFoundException is ignored.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			bundle.putString("com.kakao.sdk.AppKey", GlobalClass.KakaoMapApiKey_NATIVE());
		} catch (PackageManager.NameNotFoundException e) {
		}

		// main entry
		GlobalClass.oThisLoginActivity = this;
		// Repeated from onCreate because onResume can call this method again without going through
		// onCreate.
		GlobalClass.oApplicationContextStore = getApplicationContext();
		_oEndProgramActivityStore = this;
		ToolsClass.ThreadPolicyAllowMainThreadNetwork();

		// On a failed global init the program is ended and the future completes false, so onResume
		// skips the auto-login check.
		if (!GlobalClass.GlobalInit(this)) {
			ToolsClass.EndProgram(this);
			return CompletableFuture.supplyAsync(() -> {
				return false;
			}, new MyExecutor());
		}

		_oThisSave = this;
		setContentView(R.layout.login2);

		final ImageView logoimg = findViewById(R.id.loginlogoimg);
		// _Init needs the login2 layout set just above: it wires btnLogin, fills the saved ID and
		// password and starts the version check.
		_Init();

		// A non-empty debug server address is announced to the user.
		if (!GlobalClass.sCallServerIpDebugMode.equals(""))
			GlobalClass.MessageBoxAutoClose("Debug Mode " + GlobalClass.sCallServerIpDebugMode );

		// Permission checks run last, after the screen is built; the system dialogs they raise do
		// not block this method.
		_CheckPermission();

		return CompletableFuture.supplyAsync(() -> {
			return true;
		}, new MyExecutor());
	}

	/**
	 * Returns true when a pending auto-login was handled, whether or not the network allowed it,
	 * so onResume skips its reset; returns false when the flag is not exactly "1". The flag is
	 * cleared before acting, so each "1" gives at most one attempt. Example: flag "1" with no
	 * network shows a message, clears the flag and still returns true.
	 */
	private boolean _CheckPlayAutoLogin_() {
		String sIs = GlobalClass.SharedPreferenceGet("autologin", "");
		if (!sIs.equals("1")) {
			return false;
		}

		GlobalClass.SharedPreferenceSet("autologin", "");
		if (ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore)) {
			// false skips the helmet checkbox check that a button press requires.
			_StartJobMainActivity(false);
		} else {
			GlobalClass.MessageBoxAutoClose("네트워크 미연결 1312012014");
		}

		return true;
	}

	/**
	 * First and third step of the hidden sequence title, logo, title, logo.
	 */
	public void onClickTitle(View v) {
// 1-2-3-4 순서대로 눌러야 특정 기능 활성화
		if (_iInternalAdminClickCount == 0) {
			_iInternalAdminClickCount = 1;
		} else if (_iInternalAdminClickCount == 2) {
			_iInternalAdminClickCount = 3;
		} else {
			_iInternalAdminClickCount = 1000;
		}
	}

	public void onClickPw(View v) {
	}

	/**
	 * Second and fourth step. At step 3 it enables the ID field and shows the password field, and
	 * _StartJobMainActivity chooses the ID/password path by that field's visibility. The counter
	 * stays at 3 after unlocking, so a further logo tap unlocks again and a title tap sets 1000.
	 */
	public void onClickLogo(View v) {
// 1-2-3-4 순서대로 눌러야 특정 기능 활성화
		if (_iInternalAdminClickCount == 1) {
			_iInternalAdminClickCount = 2;
		} else if (_iInternalAdminClickCount == 3) {
			((EditText) findViewById(R.id.txtUserId)).setEnabled(true);
			((EditText) findViewById(R.id.txtUserPw)).setVisibility(View.VISIBLE);
		} else {
			_iInternalAdminClickCount = 1000;
		}
	}
// -----------------------------------------------------------------------------------------
	public void onClickInsertTestData(View v) {
	}
// -----------------------------------------------------------------------------------------
	public void onClickInsuranceInfo(View v) {
	}
// -----------------------------------------------------------------------------------------
	public List<ApplicationExitInfo> getProcessExitReasons(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		// getHistoricalProcessExitReasons exists only from API 30; pid 0 applies no pid filter and
		// maxNum 1 keeps only the most recent record, while older devices get null.
		if (Build.VERSION.SDK_INT >= 30) {
			return am.getHistoricalProcessExitReasons(packageName, 0, 1);
		} else {
			return null;
		}
	}
// -----------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();

		// 화면이 구성되어 있지 않으면 다시 초기화한다
		final Boolean bNeedInit = findViewById(android.R.id.content) == null || findViewById(R.id.txtUserPw) == null;

		// Everything below runs on MyExecutor. When the content view or the password field is
		// missing, startup runs again and this worker waits on it; a false or failed startup skips
		// auto-login. A handled auto-login returns early; otherwise ServerRandomPortSet,
		// LoginStatusClear and LoadLastServerIp run and the tap sequence restarts.
		CompletableFuture.runAsync(() -> {
			// Defaults to true, so the auto-login check still runs when no re-init is needed.
			Boolean bLoginSave = true;
			try {
				if (bNeedInit) {
					// get() blocks this worker until the startup future completes; any exception
					// counts as failure.
					bLoginSave = onCreate_Do_ChkErrorAsync().get();
				}
			} catch (Exception e) {
				bLoginSave = false;
			}

			if (bLoginSave) {
				if (_CheckPlayAutoLogin_()) {
					return;
				}
			}

			// UI 초기화
			GlobalClass.ServerRandomPortSet();
			GlobalClass.LoginStatusClear();
			GlobalClass.LoadLastServerIp();
			// Restarts the hidden tap sequence, including from the stuck value 1000.
			_iInternalAdminClickCount = 0;

			// Hiding the keypad touches views, so it is posted to the UI thread and skipped when
			// the ID field is not in the layout.
			runOnUiThread(() -> {
				boolean bTmp = true;
				EditText txt = findViewById(R.id.txtUserId);
				if (txt == null) {
					bTmp = false;
				}

				if (bTmp) {
					ToolsClass.KeypadHide(LoginActivity.this);
				}
			});
		}, new MyExecutor());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	static private boolean _bSkipNetworkCheck = false;
	/**
	 * Positive button ends the program through _oThisSave; other buttons do nothing.
	 */
	DialogInterface.OnClickListener dialogClickListenerCloseEnd = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					GlobalClass.EndProgramClean(_oThisSave);
					break;
			}
		}
	};

	//handler for dialog user selection
	DialogInterface.OnClickListener dialogClickListenerAskSkipNetCheck = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The negative button routes to onBackPressed, which opens the exit confirmation
			// instead of closing directly; other buttons only dismiss.
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					onBackPressed();
					break;
			}
		}
	};

	/**
	 * Used by the update prompt in _CheckVersionUiAsync; the positive button starts the download
	 * and install through _MeUpdateAsync.
	 */
	DialogInterface.OnClickListener dialogClickListenerUpdateMe = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					_MeUpdateAsync();
					break;
			}
		}
	};

	/**
	 * Positive button asks the system to uninstall the older package through _UninstallOldCallMan.
	 */
	DialogInterface.OnClickListener dialogClickListenerUninstallOldCallMan = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					_UninstallOldCallMan();
					break;
			}
		}
	};
	/**
	 * Set whenever _CheckPermission finds a missing runtime permission, and cleared on MyExecutor
	 * after the delay computed in onRequestPermissionsResult.
	 */
	private boolean _bWaitPermissionGrantFlag = false;
	/**
	 * Static, so the permission-result handling runs once per process rather than once per
	 * activity; later results, including the background-location request, only reach super.
	 */
	static private boolean _bCheckedFlag = false;

	// 자동업데이트
	String _sServerVersionFileUrl, _sServerPackageUrl, _sLocalVersionFilePath, _sLocalPackageStorePath;

	/**
	 * Collects missing runtime permissions into one request with code 0, then opens the all-files
	 * access settings on API 30 and later, the data-restriction settings when Data Saver applies,
	 * and asks to ignore battery optimisation. Background location is added only when fine and
	 * coarse location are both granted; otherwise onRequestPermissionsResult asks for it once fine
	 * location is granted.
	 */
	private void _CheckPermission() {
		List<String> listPermissionsNeeded = new ArrayList<>(); // 없는 권한들 리스트에 담아놓기.

		try {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
				_bWaitPermissionGrantFlag = true;
				listPermissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
			}

			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				_bWaitPermissionGrantFlag = true;
				listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
				_bWaitPermissionGrantFlag = true;
				listPermissionsNeeded.add(Manifest.permission.READ_SMS);
			}


			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				_bWaitPermissionGrantFlag = true;
				listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				_bWaitPermissionGrantFlag = true;
				listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			// Stays true only when both fine and coarse location are already granted.
			boolean bLocationPermissionOk = true;

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				_bWaitPermissionGrantFlag = true;
				listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
				bLocationPermissionOk = false;
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				_bWaitPermissionGrantFlag = true;
				listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				bLocationPermissionOk = false;
			}

			if (bLocationPermissionOk) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						_bWaitPermissionGrantFlag = true;
						listPermissionsNeeded.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
					}
				}
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				_bWaitPermissionGrantFlag = true;
				listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
			}

			// READ_PHONE_NUMBERS exists only from API 26.
			if (Build.VERSION.SDK_INT >= 26) { // 26 only
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
					_bWaitPermissionGrantFlag = true;
					listPermissionsNeeded.add(Manifest.permission.READ_PHONE_NUMBERS);
				}
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				try {
					// Reflection probe: throws when the method is absent, landing in the catch
					// below and skipping the all-files prompt.
					Environment.class.getMethod("isExternalStorageManager");

					if (Environment.isExternalStorageManager() == false) {
						GlobalClass.MessageBoxAutoClose("업데이트 권한필요\n이앱을 찾아서 권한 허용을 해 주십시오");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							try {
								// Opens the per-app all-files access screen; if that intent cannot
								// start, the general all-files access list opens instead.
								Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
								intent.addCategory("android.intent.category.DEFAULT");
								intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
								startActivity(intent);
							} catch (Exception exception) {
								Intent intent = new Intent();
								intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
								startActivity(intent);
							}
						} else {
							if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								_bWaitPermissionGrantFlag = true;
								listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							}
						}
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}

			// One system request for all missing permissions; the result arrives in
			// onRequestPermissionsResult, which does not look at the request code.
			if (_bWaitPermissionGrantFlag && listPermissionsNeeded.size() > 0) {
				ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 0); // 권한요청보냄.
			}
		} catch (Exception e) {
		}

		// DATA SAVER 처리
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// Runs even when the permission block above threw, because this check sits outside its
		// try.
		if (connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
			// Background data usage is blocked for this app. Wherever possible,
			// the app should also use less data in the foreground.

			GlobalClass.MessageBoxAutoClose("정상적인 사용을 위해 데이터 사용을 다 허용해 주십시오");

			startActivity(new Intent(android.provider.Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
					Uri.parse("package:" + getPackageName())));
		}

		// 배터리 최적화 해제 요청
		ToolsClass.RequestIgnoringBatteryOptimization(this);
	}

	/**
	 * Only the first result in the process is handled. With a non-empty result it may request
	 * background location and shows one message each for missing location, background location and
	 * call permission, adding 1500 ms per message; a worker then waits that long before clearing
	 * _bWaitPermissionGrantFlag. Example: all three denied on API 29 or later gives 1500 + 1500 +
	 * 1500 = 4500 ms.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (_bCheckedFlag) {
			return;
		}
		_bCheckedFlag = true;

		int iSleep = 0;
		// An empty grantResults skips every message and leaves the wait at 0 ms.
		if (grantResults.length > 0) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Background location is requested separately, with code 225, only once fine
				// location is granted; its result is not handled here because _bCheckedFlag is
				// already set.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
						&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 225);
				}
			} else {
				iSleep += 1500;
				GlobalClass.MessageBoxAutoClose("위치 정보가 있어야 현재 위치를 찾을 수 있습니다. 앱정보에서 권한 [항상 허용]을 해 주십시오");
			}

			// requestPermissions returns before the user answers, so right after the request above
			// this still reads as not granted and adds its message and delay.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					iSleep += 1500;
					GlobalClass.MessageBoxAutoClose("백그라운드 위치 정보가 있어야 현재 위치를 찾을 수 있습니다. 앱정보에서 권한 [항상 허용]을 해 주십시오");
				}
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				GlobalClass.MessageBoxAutoClose("전화를 사용할 수 없습니다.\n앱정보 권한에서 전화 허용을 해 주십시오");
				iSleep += 1500;
			}
		}
		final int iSleepWait = iSleep;
		// The flag is cleared only after the total message time has passed.
		CompletableFuture.runAsync(() -> {
			ToolsClass.Sleep(iSleepWait);
			_bWaitPermissionGrantFlag = false;
		}, new MyExecutor());
	}

	/**
	 * Runs on the UI thread: checks the network, requires the helmet checkbox when bCheckViewFlag
	 * is true, then picks the login path. Each early failure re-arms the button through
	 * _InitButtonAsyncUI. The button passes true and auto-login passes false.
	 */
	private void _StartJobMainActivity(boolean bCheckViewFlag) {
		runOnUiThread(() -> {
			boolean bNetCheck = GlobalClass.InfoGetNetworkConnectedExt();
			if (!bNetCheck) {
				ToolsClass.SoundVibration(LoginActivity.this);
				GlobalClass.MessageBoxAutoClose("넷웍 연결이 원활하지 않습니다. 확인 해 주십시오2.");
				_InitButtonAsyncUI();
				return;
			}

			if (bCheckViewFlag) {
				CheckBox chk = null;

				chk = findViewById(R.id.chkHelmet);
				if (!chk.isChecked()) {
					ToolsClass.SoundVibration(LoginActivity.this);
					GlobalClass.MessageBoxAutoClose("안전모 착용 여부 확인 체크를 해주십시오.");
					_InitButtonAsyncUI();
					return;
				}
			}

			EditText txtchk = (EditText) findViewById(R.id.txtUserPw);
			if (txtchk == null) {
// txtpw 가 null이면 _iLastJobRecoveryModeTrackingFlag_ = 1로 설정하고 앱을 종료한다.
				GlobalClass._iLastJobRecoveryModeTrackingFlag_ = 1;
				// Besides the recovery flag, auto-login is set to "0", login status is cleared,
				// the end-service flag is set, and the activity stored for exit is both cleaned up
				// and finished.
				GlobalClass.MessageBoxAutoClose("시스템에 의해서 앱이 재시작되었습니다. 설정을 다시 읽어오기 위해서 다시 로그인을 한번 해주십시오 A");
				GlobalClass.SharedPreferenceSet("autologin", "0");
				GlobalClass.LoginStatusClear();
				GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");
				GlobalClass.EndProgramClean(_oEndProgramActivityStore);
				_oEndProgramActivityStore.finish();
				return;
			}

			// _LoadIdPw and the hidden logo sequence make this field visible, which selects
			// ID/password login; a hidden field selects phone-number login.
			if (txtchk.getVisibility() == View.VISIBLE) {
				// The button is re-armed when the future completes normally, whatever boolean it
				// carries; an exceptional completion skips thenAccept.
				_LoginProcessIdMethodAsync().thenAccept((b) -> {
					_InitButtonAsyncUI();
				});
			} else {
				_LoginProcessTelMethodAsync().thenAccept((b) -> {
					_InitButtonAsyncUI();
				});
			}
		});
	}

	/**
	 * Safe to call from worker threads because the work is posted to the UI thread. It restores
	 * the login text, enables the button and replaces its listener; a click disables the button
	 * first, so a second login cannot start until this method runs again.
	 */
	private void _InitButtonAsyncUI() {
		runOnUiThread(() -> {
			boolean bTmp = true;
			Button btn = findViewById(R.id.btnLogin);
			if (btn == null) {
				bTmp = false;
			}

			if (bTmp) {
				btn.setText(R.string.loginbutton);
				btn.setEnabled(true);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						view.setEnabled(false);
						_StartJobMainActivity(true);
					}
				});
			}
		});
	}

	/**
	 * Stores the trimmed ID and password in GlobalClass preferences under "userid" and "userpw".
	 */
	private void _SaveIdPw() {
		String sId, sPw;
		sId = ((EditText) findViewById(R.id.txtUserId)).getText().toString().trim();
		sPw = ((EditText) findViewById(R.id.txtUserPw)).getText().toString().trim();

		GlobalClass.SharedPreferenceSet("userid", sId);
		GlobalClass.SharedPreferenceSet("userpw", sPw);
	}

	/**
	 * Reads the saved ID and password; when the GlobalClass ID is empty, both values come from the
	 * "callman" preference file instead. It fills both fields, enables the ID field and shows the
	 * password field, skipping any missing view, and closes the wait box it opened.
	 */
	private void _LoadIdPw() {
		ToolsClass.WaitboxShow(this, "로그인 정보 로드중", "잠시만 기다려 주십시오");

		String sId, sPw;
		sId = GlobalClass.SharedPreferenceGet("userid", "").trim();
		sPw = GlobalClass.SharedPreferenceGet("userpw", "").trim();

		if (sId.equals("")) {
			sId = ToolsClass.SharedPreferencesGet(this, "callman", "userid", "").trim();
			sPw = ToolsClass.SharedPreferencesGet(this, "callman", "userpw", "").trim();
		}

		EditText txt = (EditText) findViewById(R.id.txtUserId);
		if (txt != null) {
			txt.setText(sId);
		}

		txt = (EditText) findViewById(R.id.txtUserPw);
		if (txt != null) {
			txt.setText(sPw);
		}

		txt = (EditText) findViewById(R.id.txtUserId);
		if (txt != null) {
			txt.setEnabled(true);
		}

		txt = (EditText) findViewById(R.id.txtUserPw);
		if (txt != null) {
			txt.setVisibility(View.VISIBLE);
		}

		ToolsClass.WaitboxClose();
	}

	/**
	 * Static so the static dialogEndProgram listener can reach the activity to end; onBackPressed
	 * and startup set it.
	 */
	private static Activity _oEndProgramActivityStore = null;
	/**
	 * Intent action that onNewIntent matches to recognise installer status callbacks.
	 */
	private static final String PACKAGE_INSTALLED_ACTION = "com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED";

	public void onClickShowCheckCardUsage(View v) {
		GlobalClass.MessageBoxAutoClose("로그인후 작업에서 카드 결제 버튼내에서 확인 해 주십시오");
	}

	/**
	 * Phone-number login: saves credentials when chkSaveIdPw is checked and shows the in-progress
	 * label. On MyExecutor it then reads the device number, waits up to 120 s for the server to
	 * return a user ID and continues with _LoginProcessLastJobAsync. A timeout or error gives
	 * false; an empty ID shows a coded message and gives false.
	 */
	private CompletableFuture<Boolean> _LoginProcessTelMethodAsync() {
		CheckBox chk;
		chk = (CheckBox) findViewById(R.id.chkSaveIdPw);
		if (chk.isChecked()) {
			_SaveIdPw();
		}

		Button btn;
		btn = (Button) findViewById(R.id.btnLogin);
		btn.setText(R.string.in_login);
		btn.setEnabled(false);

		return CompletableFuture.supplyAsync(() -> {
			GlobalClass.sUserPhoneNumberDb = ToolsClass.InfoGetPhoneNumber(this);
			try {
				GlobalClass.sUserId = GlobalClass.LoginWithPhonenumberAsync(GlobalClass.sUserPhoneNumberDb).get(120, TimeUnit.SECONDS).trim();
			} catch (Exception e) {
				return false;
			}
			if (GlobalClass.sUserId.equals("")) {
				runOnUiThread(() -> {
					GlobalClass.MessageBoxAutoClose("LogE308052");
				});
				return false;
			}

			boolean bTmp = true;
			try {
				bTmp = _LoginProcessLastJobAsync().get();
			} catch (Exception e) {
				bTmp = false;
			}

			return bTmp;
		}, new MyExecutor());
	}

	/**
	 * ID/password login: the ID and password are read from the fields on the calling thread before
	 * the worker starts. The reply is matched by substring: one containing "TEL" triggers a second
	 * call with ID, password and device number that waits up to 60 s, and an empty ID from it
	 * rejects the device. A reply without "TEL" and without "OK" is a wrong ID or password.
	 */
	private CompletableFuture<Boolean> _LoginProcessIdMethodAsync() {
		CheckBox chk;
		chk = (CheckBox) findViewById(R.id.chkSaveIdPw);
		if (chk.isChecked()) {
			_SaveIdPw();
		}

		Button btn;
		btn = (Button) findViewById(R.id.btnLogin);
		btn.setText(R.string.in_login);
		btn.setEnabled(false);

		GlobalClass.sUserId = ((EditText) findViewById(R.id.txtUserId)).getText().toString().trim();
		String sPw = ((EditText) findViewById(R.id.txtUserPw)).getText().toString().trim();

		return CompletableFuture.supplyAsync(() -> {
			String sCb;
			try {
				sCb = GlobalClass.LoginAsync(this, GlobalClass.sUserId, sPw).get(120, TimeUnit.SECONDS);
			} catch (Exception e) {
				return false;
			}

			// TEL is checked first, so a reply containing both TEL and OK still goes through the
			// phone-number step.
			if (sCb.indexOf("TEL") >= 0) { // DB로 로그인 처리
				// 핸드폰 번호로 자동체크를 수행
				GlobalClass.sUserPhoneNumberDb = ToolsClass.InfoGetPhoneNumber(LoginActivity.this);
				GlobalClass.MessageBoxAutoClose("전화번호=[" + GlobalClass.sUserPhoneNumberDb + "]");
				try {
					GlobalClass.sUserId = GlobalClass.LoginWithIdPhonenumberAsync(GlobalClass.sUserId, sPw, GlobalClass.sUserPhoneNumberDb).get(60, TimeUnit.SECONDS).trim();
				} catch (Exception e) {
					return false;
				}

				if (GlobalClass.sUserId.equals("")) {
					GlobalClass.MessageBoxAutoClose("해당 기기로 접속이 허용되어 있지 않습니다");
					ToolsClass.MessageBoxShow(this, "인증안됨", "전화번호[" + GlobalClass.sUserPhoneNumberDb + "]가 인증되지 않았습니다\n전화번호를 제대로 인식하지 못할 경우\n통신사 대리점등에서 유심다운로드의 과정을 거치면 인식 될 수 있습니다", "확인");
					_InitButtonAsyncUI();
					return false;
				}
			} else if (sCb.indexOf("OK") < 0) {
				GlobalClass.MessageBoxAutoClose("아이디 혹은 암호가 틀렸습니다");
				_InitButtonAsyncUI();
				return false;
			}
			boolean bTmp = true;
			try {
				bTmp = _LoginProcessLastJobAsync().get();
			} catch (Exception e) {
				bTmp = false;
			}
			return bTmp;
		}, new MyExecutor());
	}

	/**
	 * Final stage shared by both login paths. It marks the recovery flag as login, requires
	 * network, starts the DB connection pool synchronously and waits up to 51 s for user values.
	 * It then logs the login, saves the login status and updates keep-alive. Any failure returns
	 * false, and the wait box is closed in finally whatever happens.
	 */
	private CompletableFuture<Boolean> _LoginProcessLastJobAsync() {
		runOnUiThread(() -> {
			ToolsClass.WaitboxShow(this, "서버 접속중", "잠시만 기다려주십시오");
		});

		return CompletableFuture.supplyAsync(() -> {
			boolean bTmp = true;
			try {
				GlobalClass._iLastJobRecoveryModeTrackingFlag_ = 1; // 현재 작업이 로그인 작업이므로
				// A lost network returns false without a message; the caller's thenAccept then
				// re-arms the button.
				if (!ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore)) {
					bTmp = false;
					return false;
				}

				try {
					// The endpoint is "ip:port" built from GlobalClass getters; an exception shows
					// its message and stops the login.
					DBAsyncClass.ConnectionPoolStartSync(GlobalClass.GetCallServerIp() + ":" + GlobalClass.GetCallServerPort(), GlobalClass.GetCallDbName(), GlobalClass.GetCallUserName(), GlobalClass.GetCallUserPw());
				} catch (Exception e) {
					ToolsClass.MessageBoxAutoClose(LoginActivity.this, e.getMessage() + "\n서버에 접속할 수 없습니다");
					_InitButtonAsyncUI();
					bTmp = false;
					return false;
				}

				if (!ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore)) {
					bTmp = false;
					return false;
				}

				try {
					boolean bTmp2 = GlobalClass.GetUserValueAsync(LoginActivity.this).get(51, TimeUnit.SECONDS);
					if (!bTmp2) {
						ToolsClass.MessageBoxAutoClose(LoginActivity.this, "아이디를 확인 할 수 없습니다 3");
						_InitButtonAsyncUI();
						bTmp = false;
						return false;
					}
				} catch (Exception e) {
					ToolsClass.MessageBoxAutoClose(LoginActivity.this, e.getMessage() + "\n아이디를 확인 할 수 없습니다.2");
					_InitButtonAsyncUI();
					bTmp = false;
					return false;
				}

				GlobalClass.LogSave(LoginActivity.this, "login", "");
				GlobalClass.LoginStatusSaveAsync(LoginActivity.this);
				GlobalClass.UpdateKeepAliveDateTimeAsync();

				// 안전교육 진행 여부
				runOnUiThread(() -> {
					// The wait box is shown again before the safety routing; the finally block
					// below closes it.
					ToolsClass.WaitboxShow(LoginActivity.this, "서버 접속중", "잠시만 기다려주십시오");
				});

				// Only one target opens per login: the safety video if not done, else the daily
				// safety check if not done, else JobMainActivity.
				if (!GlobalClass.CheckSafetyMovieDone()) {
					// 동영상 보기
					GlobalClass.CheckSafetyMovie(LoginActivity.this);
				} else
				if ( ! GlobalClass.CheckDailySafetyCheckDone() ) {
					GlobalClass.CheckDailySafetyCheck(LoginActivity.this);
				} else {
					_StartJobMainActivity_startactivity();
				}
			} catch (Exception e) {
				bTmp = false;
				GlobalClass.MessageBoxAutoClose(e.getMessage());
			} finally {
				runOnUiThread(() -> {
					ToolsClass.WaitboxClose();
				});
			}

			return bTmp;
		}, new MyExecutor());
	}

	/**
	 * REORDER_TO_FRONT brings an existing JobMainActivity instance forward instead of stacking a
	 * new one, and NO_ANIMATION with zero transitions makes the switch immediate; any start error
	 * is swallowed.
	 */
	private void _StartJobMainActivity_startactivity() {
		runOnUiThread(()-> {
			try {
				Intent intent = new Intent(LoginActivity.this, JobMainActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				overridePendingTransition(0, 0);
				startActivity(intent);
			} catch (Exception e) {
			}
		});
	}

	/**
	 * Shows the app version, then restores credentials. With no current user ID it loads the saved
	 * login status, blanks ID, name and group, and fills the fields from storage; with an ID
	 * already set it fills from storage but puts that ID back in the ID field. It also reloads the
	 * alarm sound path and the voice speed, whose default is "2".
	 */
	private void _InitDefaultValue() {
		TextView txtver = (TextView) findViewById(R.id.callmanver);
		txtver.setText("라이더 v" + ToolsClass.InfoGetVersionName(this));

// 자동 로그인
		if (GlobalClass.sUserId.equals("")) {
			GlobalClass.LoginStatusLoad(this);

			GlobalClass.sUserId = "";
			GlobalClass.sUserName2 = "";
			GlobalClass.sUserGroup = "";
			_LoadIdPw();
		} else {
			String sTmp = GlobalClass.sUserId;
			_LoadIdPw();
			((EditText) findViewById(R.id.txtUserId)).setText(sTmp);
		}

// 경보음 파일 경로 설정
		GlobalClass.sAlarmSoundPath = GlobalClass.SharedPreferenceGet("sAlarmSoundPath", GlobalClass.sAlarmSoundPathDefaultValue);
// 음성 속도 디폴트
		GlobalClass.sVoiceSpeed_ = GlobalClass.SharedPreferenceGet("VoiceSpeed", "2");
	}

	/**
	 * Downloads and installs the update using the paths _CheckVersionUiAsync sets, so that method
	 * must run first; errors are swallowed, and only a true result shows a progress message.
	 */
	private CompletableFuture<Void> _MeUpdateAsync() {
		return CompletableFuture.runAsync(() -> {
			try {
				boolean bUpgradeFlag = ToolsClass.AutoUpdateAsync(this, _sServerVersionFileUrl, _sServerPackageUrl, _sLocalVersionFilePath, _sLocalPackageStorePath).get();
				if (bUpgradeFlag) {
					GlobalClass.MessageBoxAutoClose("업데이트 진행중...");
				}
			} catch (Exception e) {
			}
		}, new MyExecutor());
	}

	private void _UninstallOldCallMan() {
		ToolsClass.UninstallApk(LoginActivity.this, "com.prisarel.callmanandroid");
	}

	/**
	 * Runs on the UI thread from _Init. Without network it hides the login button and shows a
	 * dialog whose negative button leads to the exit prompt. Otherwise it keeps the version and
	 * package files in internal storage when external storage is not writable, builds the server
	 * URLs, checks the network again and asks whether an update is needed. A needed update hides
	 * the login button and shows the download prompt.
	 */
	private void _CheckVersionUiAsync() {
		if (!ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore)) {
			Button btn = (Button) findViewById(R.id.btnLogin);
			btn.setVisibility(View.INVISIBLE); // 로그인 버튼 감춤
			ToolsClass.MessageBoxOk(this, dialogClickListenerAskSkipNetCheck, "넷웍 연결", "인터넷 연결이 원활하지 않습니다.\n연결을 확인후 다시 실행 해 주십시오.", "확인");
			return;
		}

		if (ToolsClass.FileGetExternalStorageWritable() == false) {
			_sLocalVersionFilePath = ToolsClass.InfoGetLocalFilePath(this) + "/FlcGisa.ver";
			_sLocalPackageStorePath = ToolsClass.InfoGetLocalFilePath(this) + "/FlcGisa.apk";
		} else {
			_sLocalVersionFilePath = ToolsClass.InfoGetExternalStoragePath11() + File.separator + "FlcGisa.ver";
			_sLocalPackageStorePath = ToolsClass.InfoGetExternalStoragePath11() + File.separator + "FlcGisa.apk";
		}
		// A saved "UpdateUrl" preference replaces the built-in base; both file URLs are appended
		// to it.
		String sUpdateUrl = GlobalClass.SharedPreferenceGet("UpdateUrl", "https://update.vendor.example/app");
		_sServerVersionFileUrl = sUpdateUrl + "/FlcGisa.ver";
		_sServerPackageUrl = sUpdateUrl + "/FlcGisa.apk";

		boolean bNetCheck = GlobalClass.InfoGetNetworkConnectedExt();
		if (!bNetCheck) {
			ToolsClass.MessageBoxOk(this, dialogClickListenerAskSkipNetCheck, "넷웍 연결", "인터넷 연결이 원활하지 않습니다.\n연결을 확인해 주십시오.", "확인");

			return;
		}

		CompletableFuture<Boolean> bCb = ToolsClass.AutoUpdateCheckOnlyAsync(this, _sServerVersionFileUrl, _sServerPackageUrl, _sLocalVersionFilePath, _sLocalPackageStorePath);
		// thenAccept runs on whichever thread completes the check, so the view changes are posted
		// to the UI thread.
		bCb.thenAccept((b) -> {
			if (b) {
				runOnUiThread(() -> {
					Button btn = (Button) findViewById(R.id.btnLogin);
					btn.setVisibility(View.INVISIBLE); // 로그인 버튼 감춤
					ToolsClass.MessageBoxOk(this, dialogClickListenerUpdateMe,
							"프로그램 업데이트",
							"프로그램 업데이트가 필요합니다.\n다운시 넷웍 상태에 따라 조금 시간이 걸릴 수 있으니 기다려주십시오.\n안드로이드10버젼 참조. 만약 다운로드후 설치가 계속 실패시에는 지우지마시고 앱다운로드 주소에서 다시 다운받아서 덮어서 설치해봐 주십시오.",
							"다운로드 시작");
				});
			}
		});
	}

	/**
	 * runOnUiThread runs at once on the UI thread and otherwise posts in order, so either way the
	 * button is wired before the defaults load and the version check runs.
	 */
	private void _Init() {
		_InitButtonAsyncUI();

		runOnUiThread(() -> {
			_InitDefaultValue();

			_CheckVersionUiAsync();
		});
	}

	/**
	 * Handles PackageInstaller session callbacks that arrive with PACKAGE_INSTALLED_ACTION; any
	 * other intent is ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		final Bundle extras = intent.getExtras();
		if (PACKAGE_INSTALLED_ACTION.equals(intent.getAction())) {
			int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
			String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
			switch (status) {
				case PackageInstaller.STATUS_PENDING_USER_ACTION:
					// The user has to confirm the install.
					Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
					// The confirmation intent starts only when it resolves to an activity outside
					// this package, and URI grant flags are removed first, so that screen receives
					// no URI permissions from this app.
					ComponentName oTarget = confirmIntent != null ? confirmIntent.resolveActivity(getPackageManager()) : null;
					if (oTarget != null && !getPackageName().equals(oTarget.getPackageName())) {
						confirmIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
						startActivity(confirmIntent);
					}
					break;
				case PackageInstaller.STATUS_SUCCESS:
					Toast.makeText(this, "Install succeeded!", Toast.LENGTH_SHORT).show();
					break;
				// All failure statuses share one toast that shows the status code and the
				// installer's message.
				case PackageInstaller.STATUS_FAILURE:
				case PackageInstaller.STATUS_FAILURE_ABORTED:
				case PackageInstaller.STATUS_FAILURE_BLOCKED:
				case PackageInstaller.STATUS_FAILURE_CONFLICT:
				case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
				case PackageInstaller.STATUS_FAILURE_INVALID:
				case PackageInstaller.STATUS_FAILURE_STORAGE:
					Toast.makeText(this, "Install failed! " + status + ", " + message,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(this, "Unrecognized status received from installer: " + status,
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Static listener for the exit prompt: positive clears the login status, sets the end-service
	 * flag and ends the program through _oEndProgramActivityStore; negative clears that flag.
	 */
	private static DialogInterface.OnClickListener dialogEndProgram = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					GlobalClass.LoginStatusClear();
					// 강제 어플 종료 플래그 생성
					GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");

					GlobalClass.EndProgramClean(_oEndProgramActivityStore);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// 강제 어플 종료 플래그 취소
					GlobalClass.SharedPreferenceSet("EndServiceFlag", "");
					break;
			}
		}
	};

	public void onClickLeadcall25Shopping(View V) {
		// The view is disabled while the web page is opened and re-enabled right after, on the
		// same thread.
		V.setEnabled(false);

		ToolsClass.IntentViewWebLink(this, "https://www.shop.example");

		V.setEnabled(true);
	}
 }
