/*
 * Collects static helpers that any screen or service can call, with a little shared state: a
 * main-thread Handler, a single wait dialog, one reentrant lock and a short-lived sound flag. Tag
 * values are pulled out of strings by plain text search rather than by an XML parser. Dialog,
 * toast and wait-box helpers go through _RunOnUi, so they can be called from any thread. Outside
 * apps are started through _Start, which shows a toast instead of throwing when no app can handle
 * the intent. Update checks and HTTP reads run on CompletableFuture stages and report failure
 * through default values, not exceptions.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's shared static helpers: XML-like strings, numbers, dates, dialogs, screens, outside apps,
 * device information and network.
 */
public class ToolsClass
{
	/**
	 * One pattern is used for both formatting and parsing, so strings made here read back in; a
	 * full value is 19 characters long.
	 */
	private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Bound to the main looper, so anything posted through it runs on the UI thread.
	 */
	private static final Handler _oMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reentrant, so a thread that calls SyncLock_ twice needs two SyncUnlock_ calls before another
	 * thread can enter.
	 */
	private static final ReentrantLock _oSyncLock = new ReentrantLock();
	private static final Random _oRandom = new Random();
	/**
	 * At most one wait dialog is tracked at a time, across all activities.
	 */
	private static AlertDialog _oWaitbox = null;
	/**
	 * Set for a fixed 1.5 seconds after a notification sound starts; it does not track the sound's
	 * real length.
	 */
	private static boolean _bPlaySoundPlaying = false;

	// ---------------------------------------------------------------- XML, strings, SQL text

	public static String XmlGetValue(String xml, String tag)
	{
		return XmlGetValue(xml, tag, "");
	}

	public static String XmlGetValue(String xml, String tag, String def)
	{
		if (xml == null) return def;
		// Only the first occurrence counts, and only a bare open tag with no attributes matches.
		int i = xml.indexOf("<" + tag + ">");
		if (i < 0) return def;
		// Skips past "<tag>"; for "<a>1</a>" and tag "a", i goes from 0 to 3, the close tag is
		// found at 4, and the result is "1".
		i += tag.length() + 2;
		int j = xml.indexOf("</" + tag + ">", i);
		// A missing close tag returns the default, the same as a missing open tag.
		return j < 0 ? def : xml.substring(i, j);
	}

	public static String XmlMakeItem(String tag, String value)
	{
		// The value is inserted as it is, with no escaping of angle brackets or ampersands.
		return "<" + tag + ">" + value + "</" + tag + ">";
	}

	public static String XmlRemoveItem(String xml, String tag)
	{
		int i = xml.indexOf("<" + tag + ">");
		int j = i < 0 ? -1 : xml.indexOf("</" + tag + ">", i);
		// Cuts from the open tag through the end of the close tag, which is tag.length() + 3
		// characters long; removing "x" from "<x>1</x><y>2</y>" leaves "<y>2</y>". If the tag is
		// not found, the input is returned unchanged.
		return j < 0 ? xml : xml.substring(0, i) + xml.substring(j + tag.length() + 3);
	}

	public static String GetBetweenString(String s, String start, String end)
	{
		if (s == null) return "";
		int i = s.indexOf(start);
		if (i < 0) return "";
		i += start.length();
		int j = s.indexOf(end, i);
		// With no end marker found, everything after the start marker is returned.
		return j < 0 ? s.substring(i) : s.substring(i, j);
	}

	public static String substring(String s, int begin, int end)
	{
		if (s == null) return "";
		begin = Math.max(0, Math.min(begin, s.length()));
		// Both bounds are clamped rather than throwing; "abc" with 5 and 9 becomes 3 and 3 and
		// returns "".
		end = Math.max(begin, Math.min(end, s.length()));
		return s.substring(begin, end);
	}

	public static String substring(String s, int begin)
	{
		return substring(s, begin, s == null ? 0 : s.length());
	}

	public static String _Sql(String s)
	{
		// Doubles each single quote so the text can sit inside a SQL string literal; null becomes
		// "".
		return s == null ? "" : s.replace("'", "''");
	}

	public static Spanned fromHtml(String html)
	{
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}

	public static String SimpleJsonGet(String json, String key, String def)
	{
		try
		{
			JSONObject o = new JSONObject(json);
			// A key that is present but JSON null also returns the default. Other values come back
			// as text, so the number 5 returns "5".
			return o.has(key) && !o.isNull(key) ? o.get(key).toString() : def;
		}
		catch (Exception e)
		{
			return def;
		}
	}

	public static String HttpUrlEncodeUtf8(String s)
	{
		try
		{
			// Form encoding turns spaces into "+". A null input throws inside encode and ends up
			// as "".
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	// 사업자번호 123-45-67890
	public static String BusinessNoFormat(String bno)
	{
		String s = GetDigitOnly(bno);
		// Only an input with exactly 10 digits is reformatted, e.g. "1234567890" becomes
		// "123-45-67890"; anything else is returned as given.
		return s.length() == 10 ? s.substring(0, 3) + "-" + s.substring(3, 5) + "-" + s.substring(5) : bno;
	}

	// 010-1234-5678, 02-123-4567
	public static String TelNormalize(String tel)
	{
		String s = GetDigitOnly(tel);
		// Numbers starting with "02" get a 2-digit area part; all others get 3 digits.
		int head = s.startsWith("02") ? 2 : 3;
		// The accepted length is head + 7 or head + 8 digits; any other length returns the input
		// untouched.
		if (s.length() < head + 7 || s.length() > head + 8) return tel;
		int mid = s.length() - head - 4;
		// The last four digits always form the final group and the middle takes what is left;
		// "01012345678" gives mid 4 and becomes "010-1234-5678".
		return s.substring(0, head) + "-" + s.substring(head, head + mid) + "-" + s.substring(head + mid);
	}

	public static String GetDigitOnly(String s)
	{
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	// ---------------------------------------------------------------- numbers

	public static int ToInt(String s)
	{
		return (int) ToLong(s);
	}

	public static long ToLong(String s)
	{
		try
		{
			// Commas are dropped and the value is rounded, so "1,234.5" gives 1235; null or
			// unparsable text gives 0.
			return Math.round(Double.parseDouble(s.trim().replace(",", "")));
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public static double ToDouble(String s)
	{
		try
		{
			return Double.parseDouble(s.trim().replace(",", ""));
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	// 좌표는 도 단위 소수("37.5665") 또는 백만분의 1도 정수("37566500")로 저장된다
	public static String Coord520ToCoord(String coord520)
	{
		double d = ToDouble(coord520);
		// A value with no dot and a magnitude of at least 1000 is read as millionths of a degree,
		// so "37566500" becomes 37.5665.
		if (coord520 != null && !coord520.contains(".") && Math.abs(d) >= 1000) d = d / 1000000.0;
		// Zero, including unparsable input, is returned as "" rather than "0.0".
		return d == 0 ? "" : String.valueOf(d);
	}

	public static String Num2CommaString(long n)
	{
		// Groups by thousands with no decimals, e.g. 1234567 becomes "1,234,567".
		return new DecimalFormat("#,##0").format(n);
	}

	public static String Num2CommaString(String n)
	{
		return NumString2CommaString(n);
	}

	public static String NumString2CommaString(String n)
	{
		return Num2CommaString(ToLong(n));
	}

	public static int RandomGetInt(int n)
	{
		// Returns 0 to n - 1; n must be positive or Random throws.
		return _oRandom.nextInt(n);
	}

	// 두 좌표 사이 거리 (미터)
	public static double MapGetDistance(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine great-circle distance with an Earth radius of 6,371,000 m, so the result is in
		// meters.
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------------------------------------------------------------- dates

	public static String GetDateTimeStringNow()
	{
		return GetDateTimeString(GetDateLongNow());
	}

	public static String GetDateTimeString(long epochMs)
	{
		// A new formatter on each call because SimpleDateFormat is not thread-safe; it uses the
		// device's default time zone.
		return new SimpleDateFormat(DATEFORMAT, Locale.KOREA).format(new Date(epochMs));
	}

	public static Date GetDateFromString(String s)
	{
		try
		{
			// Parsing stops at the end of the pattern, so any trailing text after the 19
			// characters is ignored.
			return new SimpleDateFormat(DATEFORMAT, Locale.KOREA).parse(s);
		}
		catch (ParseException e)
		{
			// Unparsable text becomes the epoch (time 0) instead of null.
			return new Date(0);
		}
	}

	public static long GetDateLongNow()
	{
		return System.currentTimeMillis();
	}

	public static int GetDateHour()
	{
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static String DateAddDays(String date10, int days)
	{
		// The result is cut back to the 10-character yyyy-MM-dd form.
		return _DateAdd(date10, Calendar.DAY_OF_MONTH, days).substring(0, 10);
	}

	public static String DateAddMonth(String dateTime, int months)
	{
		return _DateAdd(dateTime, Calendar.MONTH, months);
	}

	private static String _DateAdd(String s, int field, int n)
	{
		Calendar c = Calendar.getInstance();
		// Appends the tail of " 00:00:00" that the input lacks: a 10-character date gets all of
		// it, a 16-character "yyyy-MM-dd HH:mm" gets ":00", and a full 19-character value gets
		// nothing.
		c.setTime(GetDateFromString((s + " 00:00:00".substring(Math.max(0, s.length() - 10))).substring(0, 19)));
		// Calendar clamps the day when adding months, so the 31st can land on a shorter month's
		// last day.
		c.add(field, n);
		return GetDateTimeString(c.getTimeInMillis());
	}

	public static boolean DateIsValid(String date10)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
		// Strict parsing rejects out-of-range fields such as month 13 or day 32.
		f.setLenient(false);
		try
		{
			f.parse(date10);
			// Parse accepts trailing text and single-digit fields, so the length check is what
			// requires exactly yyyy-MM-dd; null input is caught and returns false.
			return date10.length() == 10;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static String MakeDate10String(int y, int m, int d)
	{
		// Zero-pads each part; month 3 and day 5 give "-03-05".
		return String.format(Locale.KOREA, "%04d-%02d-%02d", y, m, d);
	}

	// ---------------------------------------------------------------- UI

	private static void _RunOnUi(Runnable r)
	{
		// On the main thread the work runs at once, so a caller there sees its effect before the
		// next line; other threads post it.
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else _oMainHandler.post(r);
	}

	/**
	 * The cast fails if the id belongs to something other than a TextView; EditText is a TextView,
	 * which is why the EditText helpers reuse this one.
	 */
	public static void TextViewSet(Activity a, int viewId, String text)
	{
		((TextView) a.findViewById(viewId)).setText(text);
	}

	public static String TextViewGet(Activity a, int viewId)
	{
		return ((TextView) a.findViewById(viewId)).getText().toString();
	}

	public static void EditTextSetText(Activity a, int viewId, String text)
	{
		TextViewSet(a, viewId, text);
	}

	public static String EditTextGetText(Activity a, int viewId)
	{
		return TextViewGet(a, viewId);
	}

	public static String GetEditTextString(Activity a, int viewId)
	{
		return TextViewGet(a, viewId);
	}

	public static void CheckBoxCheckedSet(Activity a, int viewId, boolean checked)
	{
		((CheckBox) a.findViewById(viewId)).setChecked(checked);
	}

	public static boolean CheckBoxIsChecked(Activity a, int viewId)
	{
		return ((CheckBox) a.findViewById(viewId)).isChecked();
	}

	public static void KeypadHide(Activity a, View v)
	{
		// A null view is ignored.
		if (v == null) return;
		((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void KeypadHide(Activity a, int viewId)
	{
		KeypadHide(a, a.findViewById(viewId));
	}

	public static void KeypadHide(Activity a)
	{
		// When nothing has focus, the decor view still supplies a window token for hiding the
		// keyboard.
		KeypadHide(a, a.getCurrentFocus() != null ? a.getCurrentFocus() : a.getWindow().getDecorView());
	}

	public static void KeypadFocusShow(Activity a, EditText e)
	{
		EditTextFocusAndShowInputPanel(e);
	}

	public static void EditTextFocusAndShowInputPanel(EditText e)
	{
		e.requestFocus();
		((InputMethodManager) e.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(e, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void KeypadScrollTypeAdjustPan(Activity a)
	{
		a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	public static void ImageViewShowBig(Context c, ImageView iv, int drawableRes)
	{
		iv.setImageResource(drawableRes);
	}

	public static void WaitboxShow(Activity a, String title, String message)
	{
		_RunOnUi(() -> {
			// If this activity's box is already showing, only its texts change and no new dialog
			// is created.
			if (_oWaitbox != null && _oWaitbox.isShowing() && _oWaitbox.getOwnerActivity() == a)
			{
				_oWaitbox.setTitle(title);
				_oWaitbox.setMessage(message);
				return;
			}
			// Any earlier box is closed first; because this lambda already runs on the main
			// thread, the close runs inline and _oWaitbox is null before it is reassigned.
			WaitboxClose();
			// A finishing activity cannot host a new dialog window, so nothing is shown.
			if (a.isFinishing()) return;
			// Not cancelable, so the back key does not remove it; only WaitboxClose or another
			// WaitboxShow does.
			_oWaitbox = new AlertDialog.Builder(a).setTitle(title).setMessage(message).setCancelable(false).create();
			// The owner is recorded so the reuse check above can compare activities.
			_oWaitbox.setOwnerActivity(a);
			_oWaitbox.show();
		});
	}

	public static void WaitboxUpdate(Activity a, String title, String message)
	{
		WaitboxShow(a, title, message);
	}

	public static void WaitboxClose()
	{
		_RunOnUi(() -> {
			try
			{
				// Dismiss can throw once the owner's window is gone; that is ignored and the
				// reference is cleared anyway.
				if (_oWaitbox != null) _oWaitbox.dismiss();
			}
			catch (Exception ignored)
			{
			}
			_oWaitbox = null;
		});
	}

	public static void MessageBoxShow(Context c, String title, String msg, String buttonText)
	{
		MessageBoxOk(c, null, title, msg, buttonText);
	}

	public static void MessageBoxOk(Context c, DialogInterface.OnClickListener l, String title, String msg, String buttonText)
	{
		// With a null listener the button just dismisses the dialog.
		_RunOnUi(() -> new AlertDialog.Builder(c).setTitle(title).setMessage(msg).setPositiveButton(buttonText, l).show());
	}

	public static void MessageBoxSelect12(Context c, DialogInterface.OnClickListener l, String title, String msg, String button1, String button2)
	{
		// Both buttons share one listener; it tells them apart by the which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		_RunOnUi(() -> new AlertDialog.Builder(c).setTitle(title).setMessage(msg)
				.setPositiveButton(button1, l).setNegativeButton(button2, l).show());
	}

	public static void MessageBoxAutoClose(Context c, String msg)
	{
		_RunOnUi(() -> Toast.makeText(c, msg, Toast.LENGTH_LONG).show());
	}

	public static void MessageBoxAutoCloseShort(Context c, String msg)
	{
		_RunOnUi(() -> Toast.makeText(c, msg, Toast.LENGTH_SHORT).show());
	}

	private static Intent _SttIntent(Context c, String prompt)
	{
		Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		i.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
		// Returns null when no installed app handles speech recognition, so STTInput returns false
		// instead of throwing.
		return c.getPackageManager().resolveActivity(i, 0) == null ? null : i;
	}

	public static boolean STTInput(Fragment f, String prompt)
	{
		Intent i = _SttIntent(f.requireContext(), prompt);
		if (i == null) return false;
		// The recognized text comes back to onActivityResult with request code 1000.
		f.startActivityForResult(i, 1000);
		return true;
	}

	public static boolean STTInput(Activity a, String prompt)
	{
		Intent i = _SttIntent(a, prompt);
		if (i == null) return false;
		a.startActivityForResult(i, 1000);
		return true;
	}

	// ---------------------------------------------------------------- screens

	public static void StartActivityAndFinish(Activity a, Intent i)
	{
		a.startActivity(i);
		a.finish();
	}

	public static void StartActivityNoAnimation(Activity a, Intent i)
	{
		a.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
		// The flag and the zero transition together suppress both the opening animation and the
		// pending transition.
		a.overridePendingTransition(0, 0);
	}

	public static void StartActivityReorderNoAnimation(Activity a, Intent i)
	{
		// REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
		// new one.
		StartActivityNoAnimation(a, i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	public static void StartActivityReorderNoAnimationAndFinish(Activity a, Intent i)
	{
		StartActivityReorderNoAnimation(a, i);
		a.finish();
	}

	public static void CloseActivity(Activity a)
	{
		// Null or already-finishing activities are skipped, so repeated calls do nothing.
		if (a != null && !a.isFinishing()) a.finish();
	}

	public static void finish(Activity a)
	{
		CloseActivity(a);
	}

	// ---------------------------------------------------------------- other apps

	private static void _Start(Context c, Intent i)
	{
		// Starting an activity from a non-activity context requires NEW_TASK.
		if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			c.startActivity(i);
		}
		catch (ActivityNotFoundException e)
		{
			// When no app can handle the intent, a short toast is shown instead of a crash.
			MessageBoxAutoCloseShort(c, "실행할 수 있는 앱이 없습니다");
		}
	}

	public static void CallDialShowDialScreenOnly(Activity a, String tel)
	{
		// ACTION_DIAL only fills the dialer with the number; no call is placed and no call
		// permission is needed.
		_Start(a, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	public static void SmsSendPopup(Activity a, String tel, String body)
	{
		// The smsto URI picks the recipient, and sms_body pre-fills the message text.
		_Start(a, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel)).putExtra("sms_body", body));
	}

	public static void IntentViewWebLink(Activity a, String uri)
	{
		_Start(a, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	public static void WwwBrowserOpenUrl(Activity a, String url)
	{
		IntentViewWebLink(a, url);
	}

	public static void RunOtherProgram(Activity a, String packageName, String activityClassName)
	{
		_Start(a, new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, activityClassName)));
	}

	public static void InstallApkMarket(Context c, String packageName)
	{
		_Start(c, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public static void UninstallApk(Activity a, String packageName)
	{
		_Start(a, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
	}

	// ---------------------------------------------------------------- device, files, network

	public static boolean InfoGetNetworkConncted(Context c)
	{
		NetworkInfo n = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Null means there is no active network at all.
		return n != null && n.isConnected();
	}

	// 설정된 콜서버에 접속되면 인터넷이 된다
	public static boolean NetworkInternetConnectionCheckSync()
	{
		try (Socket s = new Socket())
		{
			// Blocks for up to 5 seconds while opening a TCP connection to the configured call
			// server; any failure, including an unparsable port, returns false.
			s.connect(new InetSocketAddress(GlobalClass.GetCallServerIp(), ToInt(GlobalClass.GetCallServerPort())), 5000);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static String InfoGetDeviceId(Context c)
	{
		String s = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null Android ID becomes "".
		return s == null ? "" : s;
	}

	public static String InfoGetPackageName(Context c)
	{
		return c.getPackageName();
	}

	public static int InfoGetVersionCode(Context c, String packageName)
	{
		try
		{
			// The long version code is cast to int, keeping the low 32 bits; an unknown package
			// gives 0.
			return (int) c.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}

	public static String InfoGetVersionName(Context c)
	{
		try
		{
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	@SuppressWarnings("MissingPermission")
	public static String InfoGetPhoneNumber(Context c)
	{
		try
		{
			String s = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			s = GetDigitOnly(s);
			// A leading 82 country code becomes 0, so "+8210…" becomes "010…". A missing
			// permission or any other exception returns "".
			return s.startsWith("82") ? "0" + s.substring(2) : s;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String InfoGetLocalFilePath(Context c)
	{
		return c.getFilesDir().getAbsolutePath();
	}

	public static String InfoGetExternalStoragePath11()
	{
		// The public Downloads folder.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	}

	public static boolean FileGetExternalStorageWritable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String FileRead(Activity a, String path)
	{
		try
		{
			// Reads the whole file as UTF-8; any error, such as a missing file, returns "".
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static boolean CheckProcessRunning(Context c, String packageName, String suffix)
	{
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningAppProcesses() == null) return false;
		for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses())
			if (p.processName.equals(packageName + suffix)) return true;
		return false;
	}

	public static String SharedPreferencesGet(Context c, String prefsFile, String key, String def)
	{
		String s = c.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).getString(key, def);
		return s == null ? def : s;
	}

	public static CompletableFuture<String> HttpGetStringResultUtf8Async(String url, String def)
	{
		// Each call creates its own MyExecutor for this fetch. A failed fetch completes the future
		// with def rather than failing it.
		return CompletableFuture.supplyAsync(() -> {
			try
			{
				return new String(_HttpGetBytes(url), StandardCharsets.UTF_8);
			}
			catch (Exception e)
			{
				return def;
			}
		}, new MyExecutor());
	}

	private static byte[] _HttpGetBytes(String url) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Waits at most 10 seconds to connect and 30 seconds for each read.
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		try (InputStream in = con.getInputStream())
		{
			// For status codes of 400 and above, getInputStream has already thrown; this check
			// catches other non-200 responses such as 204.
			if (con.getResponseCode() != 200) throw new Exception("HTTP " + con.getResponseCode());
			return in.readAllBytes();
		}
		finally
		{
			con.disconnect();
		}
	}

	public static void ThreadPolicyAllowMainThreadNetwork()
	{
		// Replaces the calling thread's StrictMode policy with one that detects nothing, so
		// main-thread network calls are no longer flagged.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	// ---------------------------------------------------------------- program, update, media

	public static void SetDefaultUncaughtExceptionHandler()
	{
		Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
		// Repeated calls do not stack wrappers; only the first installs one.
		if (prev instanceof _LogHandler) return;
		Thread.setDefaultUncaughtExceptionHandler(new _LogHandler(prev));
	}

	private static class _LogHandler implements Thread.UncaughtExceptionHandler
	{
		private final Thread.UncaughtExceptionHandler _oPrev;

		_LogHandler(Thread.UncaughtExceptionHandler prev)
		{
			_oPrev = prev;
		}

		@Override
		public void uncaughtException(Thread t, Throwable e)
		{
			android.util.Log.e("CallMan", "uncaught in " + t.getName(), e);
			// After logging, the previous handler still runs, so the normal crash handling
			// continues.
			if (_oPrev != null) _oPrev.uncaughtException(t, e);
		}
	}

	// 디버그 빌드이면 StrictMode 로 메인스레드 위반을 기록한다
	public static void DebugModeCheck(Context c)
	{
		// Only debug builds are affected; violations are logged, not thrown.
		if (BuildConfig.DEBUG)
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
	}

	public static void EndProgram(Activity a)
	{
		// Finishes this activity and every activity below it in the task that shares its affinity.
		a.finishAffinity();
	}

	public static void RequestIgnoringBatteryOptimization(Activity a)
	{
		android.os.PowerManager pm = (android.os.PowerManager) a.getSystemService(Context.POWER_SERVICE);
		// If the app is already exempt, no settings prompt is shown.
		if (pm.isIgnoringBatteryOptimizations(a.getPackageName())) return;
		_Start(a, new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + a.getPackageName())));
	}

	public static void DateTimeSystemSettingShow(Activity a)
	{
		if (a != null) _Start(a, new Intent(Settings.ACTION_DATE_SETTINGS));
	}

	// 서버 버전파일의 버전코드가 현재 버전보다 크면 업데이트가 필요하다
	public static CompletableFuture<Boolean> AutoUpdateCheckOnlyAsync(Activity a, String serverVerUrl, String serverApkUrl, String localVerPath, String localApkPath)
	{
		// The server text is parsed by ToLong, so a reply of "105" against version code 104 gives
		// true; a failed fetch returns "" and gives false.
		return HttpGetStringResultUtf8Async(serverVerUrl, "").thenApply(s -> ToLong(s) > BuildConfig.VERSION_CODE);
	}

	// 새 버전을 받아 설치 화면을 띄운다
	public static CompletableFuture<Boolean> AutoUpdateAsync(Activity a, String serverVerUrl, String serverApkUrl, String localVerPath, String localApkPath)
	{
		// Returns false without downloading when no newer version is reported.
		return AutoUpdateCheckOnlyAsync(a, serverVerUrl, serverApkUrl, localVerPath, localApkPath).thenApply(b -> {
			if (!b) return false;
			try
			{
				File f = new File(localApkPath);
				try (OutputStream o = new FileOutputStream(f))
				{
					// The whole APK is held in memory before it is written to localApkPath.
					o.write(_HttpGetBytes(serverApkUrl));
				}
				// The authority is the package name plus ".fileprovider", so a FileProvider with
				// that authority must be declared for this call to succeed.
				Uri u = FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", f);
				Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(u, "application/vnd.android.package-archive");
				// This stage may run off the main thread, so the installer start is posted; read
				// permission lets the installer open the content URI. True means the launch was
				// handed off, not that installation finished.
				_RunOnUi(() -> _Start(a, i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)));
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		});
	}

	public static void SyncLock_()
	{
		_oSyncLock.lock();
	}

	public static void SyncUnlock_()
	{
		// Unlocks only when this thread holds the lock, so an unmatched call does not throw
		// IllegalMonitorStateException.
		if (_oSyncLock.isHeldByCurrentThread()) _oSyncLock.unlock();
	}

	public static void Sleep(long ms)
	{
		try
		{
			// An interrupt ends the sleep early without any error.
			Thread.sleep(ms);
		}
		catch (InterruptedException ignored)
		{
		}
	}

	public static void SoundVibration(Context c)
	{
		if (c == null) return;
		try
		{
			Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 300 ms, then plays the default notification sound.
			if (v != null) v.vibrate(300);
			android.media.Ringtone r = RingtoneManager.getRingtone(c, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (r != null)
			{
				_bPlaySoundPlaying = true;
				r.play();
				// The flag is cleared 1.5 seconds later on the main thread, whatever the real
				// length of the sound.
				_oMainHandler.postDelayed(() -> _bPlaySoundPlaying = false, 1500);
			}
		}
		catch (Exception ignored)
		{
		}
	}

	public static boolean PlaySoundIsPlaying()
	{
		return _bPlaySoundPlaying;
	}

	public static boolean TTSIsPlaying()
	{
		// Always false.
		return false;
	}
}
