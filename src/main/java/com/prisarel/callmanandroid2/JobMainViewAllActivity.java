/*
 * Shows a polled, colour-coded list of calls and keeps it in step with a server. The inner
 * AsyncTask loops in the background and asks the server for a change marker ([CHKCHG]). When the
 * marker changes, it fetches the job list ([GJNL]), refreshes the per-call cache in
 * GlobalClass.alCallItemCacheForViewAll and rebuilds the shared list
 * GlobalClass.alCallItemSetViewAllLock. Its three progress strings drive _ScreenUpdate on the UI
 * thread, which copies that list into the adapter buffer and keeps the scroll position by call id.
 * Lifecycle, touch and tab handlers steer the loop only through flags: pause, a millisecond
 * suspend countdown, a refresh request and GlobalClass.bEndAsyncJobViewAll_Sync, which ends it.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class JobMainViewAllActivity extends Activity {

	/**
	 * Set by onPause and the tab handlers and cleared by onResume; while it is true, each loop
	 * pass only sleeps 500 ms and does no network work.
	 */
	private boolean _bThreadPauseFlag = false;
	/**
	 * True between onResume and onPause; _CacheUpdateOneAsync reads it to decide between a local
	 * placeholder entry and a server fetch.
	 */
	private boolean _bActivityOnTopFlag = false;
	/**
	 * Swallows exactly one call to _OnClickWaitButton or _OnClickIngButton, so a tab change fired
	 * by setCurrentTab in _RestoreTabJob does not navigate away.
	 */
	private boolean _bSkipOneTabTouch_ = true;

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so this activity is not finished here;
		// JobMainActivity is brought to the front instead.
		Intent intent = new Intent(JobMainViewAllActivity.this, JobMainActivity.class);
		ToolsClass.StartActivityReorderNoAnimation(this, intent);
	}
	/**
	 * Refresh request. While it is set, the loop clears the stored change marker, cuts its wait
	 * short and skips the no-change shortcut in _CheckRealJobAddedSubAsync. _ScreenBufferUpdate
	 * stops early when it sees it. The loop clears it once any suspension has run out.
	 */
	private boolean _bViewAllRefreshFlag = false;
	private boolean _bSuspendScreenRefreshFlag = false;
	/**
	 * Milliseconds to hold back polling. A list touch sets it to 10000, getView raises it to at
	 * least 3000, and the loop lowers it by 200 after each 200 ms sleep.
	 */
	private int _iSuspendJobNowLocal = 0;

	private Activity activity = null;
	private CallItemAdapter _adapterList_ = null;
	private TabWidget tabs = null;

	private static TabHost _tabHost;

	
	private static BadgeView badgeTabIngBottom;
	
	/**
	 * The list the adapter is bound to; _ScreenUpdate replaces its contents in place under its own
	 * monitor, so the adapter keeps the same reference.
	 */
	private ArrayList<CallItemClass> _alScreenAdapterBuffer = new ArrayList<CallItemClass>();
	/**
	 * The adapter and the list's touch listener are attached only on the first screen update that
	 * reaches the list-binding step.
	 */
	private boolean _bListViewInited = false; 

	/**
	 * Guards _ScreenUpdate against overlapping runs; a second call that finds it set only raises
	 * the refresh request and returns.
	 */
	private boolean _bScreenUpdateIngFlag = false;
	private Object _oScreenUpdateIngFlagLock = new Object();

	/**
	 * Start and end coordinates and timestamps of one gesture, passed to GlobalClass.CheckTouch.
	 */
	private int _iTouchStoreXDown = 0, _iTouchStoreYDown = 0;
	private int _iTouchStoreXUp = 0, _iTouchStoreYUp = 0;
	private long _lTouchStoreTimeStart = 0;
	private long _lTouchStoreTimeEnd = 0;
	/**
	 * Only ACTION_DOWN resets this; while it is true, MOVE and UP skip the gesture check.
	 */
	private boolean _bTouchIgnoreUpFlag = false;
	
	/**
	 * Also called from the list's touch listener. DOWN records the start, MOVE calls CheckTouch
	 * and ignores the result, and UP acts on it: 2 shows the previous tab, 3 the next, and either
	 * one consumes the event. Any other result returns false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int iNowX = (int)event.getX();
		int iNowY = (int)event.getY();;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				_iTouchStoreXDown = iNowX;
				_iTouchStoreYDown = iNowY;
				_lTouchStoreTimeStart = ToolsClass.GetDateLongNow();
				_bTouchIgnoreUpFlag = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (!_bTouchIgnoreUpFlag) {
					_lTouchStoreTimeEnd = ToolsClass.GetDateLongNow();
					GlobalClass.CheckTouch(_iTouchStoreXDown, 
											_iTouchStoreYDown, 
											_lTouchStoreTimeStart, 
											iNowX, 
											iNowY,
											_lTouchStoreTimeEnd);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (!_bTouchIgnoreUpFlag) {
					_iTouchStoreXUp = iNowX;
					_iTouchStoreYUp = iNowY;
					_lTouchStoreTimeEnd = ToolsClass.GetDateLongNow();
					
					int iRet = GlobalClass.CheckTouch(	_iTouchStoreXDown, 
															_iTouchStoreYDown, 
															_lTouchStoreTimeStart, 
															_iTouchStoreXUp, 
															_iTouchStoreYUp,
															_lTouchStoreTimeEnd);
						if(iRet == 2) {
							_ShowPrevTab();
							return true;
						}
						else if(iRet == 3) {
							_ShowNextTab();
							return true;
						}
				}
				break;
			}
		}
		
		return false;
	}

	/**
	 * Swipe to the next tab depends on GlobalClass.iCurJobMode_Sync: mode 1 goes to the
	 * in-progress tab, modes 2 and 4 open setup, and other modes do nothing. Exceptions are
	 * swallowed.
	 */
	private void _ShowNextTab() {
		try {
			switch (GlobalClass.iCurJobMode_Sync) {
				case 0:
					break;
				case 1: {
					_OnClickIngButton();
					break;
				}
				case 2: {
					_OnClickSetupButton();
					break;
				}
				case 3: {
					break;
				}
				case 4: {
					_OnClickSetupButton();
					break;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Swipe back goes to the waiting screen from modes 2, 4 and 5; other modes do nothing.
	 */
	private void _ShowPrevTab() {
		try {
			switch (GlobalClass.iCurJobMode_Sync) {
				case 0: {
					break;
				}
				case 1: {
					break;
				}
				case 2: {
					_OnClickWaitButton();
					break;
				}
				case 3: {
					break;
				}
				case 4: {
					_OnClickWaitButton();
					break;
				}
				case 5: {
					_OnClickWaitButton();
					break;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Background polling task. onPreExecute resets the shared state, doInBackground loops until
	 * ended, onProgressUpdate hands its three strings to _ScreenUpdate, and onPostExecute finishes
	 * the activity.
	 */
	private class theAsyncThread extends AsyncTask<String, String, String> {
		
		/**
		 * Runs on the UI thread before the loop starts and swaps in a new empty shared list, so
		 * later synchronized blocks lock this new object.
		 */
		private void _InitData() {
			GlobalClass.iCurJobMode_Sync = 2; // this screen only runs in mode 2
			GlobalClass.iCurDisplayDataSet_Sync = 1;
			GlobalClass.alCallItemSetViewAllLock = new ArrayList<CallItemClass>();
		}

		@Override
		protected void onPreExecute() {
			if(activity != null && !activity.isFinishing()) {
				_InitData();
			}
			super.onPreExecute();
		}
		
		/**
		 * Keeps only the first character of the result, so the result must be non-empty; an empty
		 * one makes substring(0,1) throw.
		 */
		private void _ScreenBufAddOne(ArrayList<CallItemClass> oArrayList, String sOrderId, String sCallResult) {
			CallItemClass oNewSet = new CallItemClass();
			oNewSet.setCallIdNo(sOrderId);
			oNewSet.setResultCode(sCallResult.substring(0,1));
	
			oArrayList.add(oNewSet);
		}
		
		
		/**
		 * Each token is "id_result" or a bare id, which gets result "1"; for example "1234_31"
		 * gives id "1234" and result code "3". Tokens with an empty id are skipped. The list is
		 * built locally and swapped in under the lock, so readers never see it half-filled.
		 */
		private void _ScreenBufferUpdate(String[] saItem) {
			
			int iPos = 0;
			ArrayList<CallItemClass> oArrayList = new ArrayList<CallItemClass>();

			for (iPos = 0; iPos < saItem.length; iPos++) {
				// A refresh request stops parsing here, and the shortened list is still published
				// below.
				if(_bViewAllRefreshFlag) break;

				String sOrderId = "";
				String sCallResult = "1";
				int iPos2 = saItem[iPos].indexOf("_");
				if(iPos2 >= 0) {
					sOrderId = saItem[iPos].substring(0, iPos2);
					sCallResult = saItem[iPos].substring(iPos2 + 1);
				}
				else {
					sOrderId = saItem[iPos].trim();
				}
				
				if (!sOrderId.equals("")) {
					_ScreenBufAddOne(oArrayList, sOrderId, sCallResult);
				}
			}
			
			synchronized (GlobalClass.alCallItemSetViewAllLock) {
				GlobalClass.alCallItemSetViewAllLock.clear();
				GlobalClass.alCallItemSetViewAllLock.addAll(oArrayList);
			}
		}
		
		/**
		 * Cuts each token at its first underscore in place, so "1234_31" becomes "1234"; tokens
		 * without one are left as they are.
		 */
		private void _saItem_Remove_ResultType(String[] saItem) {
			int iPos = 0;
			for (iPos = 0; iPos < saItem.length; iPos++) {
				int iPos2 = saItem[iPos].trim().indexOf("_");
				if(iPos2 >= 0) {
					saItem[iPos] = saItem[iPos].substring(0, iPos2);
				}
			}	
		}
		
		/**
		 * Runs _CacheUpdateOneAsync on each non-blank token one at a time, waiting for each, and
		 * returns true if any of them changed the cache; a failed token counts as no change.
		 */
		private CompletableFuture<Boolean> _CacheUpdateAsync(String[] saItem) {
			return CompletableFuture.supplyAsync(() -> {
				int iPos = 0;
				boolean bUpdatedOrDeleted = false;

				for (iPos = 0; iPos < saItem.length; iPos++) {
					if (!saItem[iPos].trim().equals("")) {
						try {
							boolean b = _CacheUpdateOneAsync(saItem[iPos].trim()).get();
							if (b) {
								bUpdatedOrDeleted = true;
							}
						} catch (Exception e) {
						}
					}
				}

				return bUpdatedOrDeleted;
			}, new MyExecutor());
		}
		
		/**
		 * True only when the reply and the screen list have the same length and, position by
		 * position, the same id and the same first result character.
		 */
		private boolean _CompareEqualStringarrayToScreenbuffer(String[] saItem, ArrayList<CallItemClass> alCallItem) {

				// "".split("/") yields one empty element, so an empty reply arrives here as a
				// one-element array.
				if(saItem.length == 1 && saItem[0].equals("") && alCallItem.size() == 0) {
					return true; // an empty reply matches an empty buffer
				}
				
				if(saItem.length != alCallItem.size()) {
					return false;
				}
				
				if(alCallItem.size() > 0 && alCallItem.get(0).getCallIdNo().trim().equals("")) {
					return false; // a buffer whose first entry has no id is not valid
				}
				
				int iPosStringarray = 0;
				for (iPosStringarray = 0; iPosStringarray < alCallItem.size(); iPosStringarray++) {
					String sOrderId = "";
					String sCallResult = "1";
					int iPos2 = (saItem[iPosStringarray]).indexOf("_");
					if(iPos2 < 0) {
						sOrderId = saItem[iPosStringarray].trim();
					}
					else {
						sOrderId = saItem[iPosStringarray].substring(0, iPos2);
						sCallResult = saItem[iPosStringarray].substring(iPos2 + 1);
					}
		
					if(!sOrderId.equals(alCallItem.get(iPosStringarray).getCallIdNo())) {
						return false;
					}
					if(!ToolsClass.substring(sCallResult, 0, 1).equals(alCallItem.get(iPosStringarray).getResultCode())) {
						return false;
					}
				}
			
			return true;
		}


		/**
		 * Asks the server for the job list of one mode and returns 0 when it matches the current
		 * screen list and no refresh is pending. Otherwise it returns 2 if the cache changed, else
		 * 1. For mode "2", old-first order on and group G, the request is "[GJNL]/2/1/G/120".
		 */
		private CompletableFuture<Integer> _CheckRealJobAddedSubAsync(String sJobModeNumber) {
			return CompletableFuture.supplyAsync(() -> {
				String sSend = "[GJNL]/" + sJobModeNumber + "/" + (GlobalClass.bShowOldFirstWorkerSetViewAll?"1":"0") + "/" + GlobalClass.sUserGroup + "/" + String.valueOf(120);
				
				String sRet = "";
				try {
					sRet = GlobalClass.TcpSendRecvCallManAsync(sSend, "").get(20, TimeUnit.SECONDS);
				} catch (Exception e) {
				}
				// A blank reply or one without [OK] becomes ""; otherwise [OK] is removed, so
				// "[OK]11_1/12_40" splits into "11_1" and "12_40".
				sRet = sRet.trim().equalsIgnoreCase("") ? "" : sRet.indexOf("[OK]") < 0 ? "" : sRet.replace("[OK]", "");
				String[] saItem = sRet.split("/");

				_bActivityOnTopFlag = true;
				if (_bActivityOnTopFlag) {
					boolean bScreenBufOK;
					// Compared under the shared list's lock because the UI thread and
					// _ScreenBufferUpdate also read and replace it.
					synchronized (GlobalClass.alCallItemSetViewAllLock) {
						bScreenBufOK = _CompareEqualStringarrayToScreenbuffer(saItem, GlobalClass.alCallItemSetViewAllLock);
					}
					if (bScreenBufOK && !_bViewAllRefreshFlag) {
						return 0;
					}
				}

				boolean bCacheUpdatedOrDeleted = false;

				try {
					// The cache is updated for every token before the screen list is swapped, so
					// the rows of the new list already have their cache work done when it is
					// published.
					boolean b = _CacheUpdateAsync(saItem).get();
					if (b) {
						bCacheUpdatedOrDeleted = true;
					}
				} catch (Exception e) {
				}

				_ScreenBufferUpdate(saItem);
				_saItem_Remove_ResultType(saItem);

				if (bCacheUpdatedOrDeleted) {
					return 2;
				} else {
					return 1;
				}
			}, new MyExecutor());
		}
		
		/**
		 * Always queries mode "2" regardless of the current mode, and maps a failed or interrupted
		 * query to 0.
		 */
		private CompletableFuture<Integer> _CheckRealJobAddedAsync() {
			return CompletableFuture.supplyAsync(() -> {
				int iLoopMode = GlobalClass.iCurJobMode_Sync;
				int iAdded = 0;
				try {
					iAdded = _CheckRealJobAddedSubAsync(String.valueOf(2)).get();
				} catch (Exception e) {
				}
				if (iAdded > 0) {
					return iAdded;
				}
				return 0;
			}, new MyExecutor());
		}
		
		/**
		 * Sends the previous change marker and returns the reply without [OK]. A timeout or
		 * failure returns "" after a 100 ms pause, which the loop treats as a lost connection.
		 */
		private CompletableFuture<String> _GetCallChangedTimeAsync(String sOld) {
			return CompletableFuture.supplyAsync(() -> {
				String sSend = "[CHKCHG]" + sOld;
				String sRet = "";
				try {
					sRet = GlobalClass.TcpSendRecvCallManAsync(sSend, "").get(20, TimeUnit.SECONDS);
				} catch (Exception e) {
				}
				if (sRet.equals("")) {
					ToolsClass.Sleep(100);
				}
				String sRet2 = sRet.replace("[OK]", "");

				return sRet2;
			}, new MyExecutor());
		}
		
		
		/**
		 * Removes cache entries whose registration time string compares at or below the time five
		 * minutes ago. The index restarts at 0 after each removal, and a refresh request stops the
		 * sweep.
		 */
		private void _ClearOldCacheData() {
			long lNoww = ToolsClass.GetDateLongNow();
			lNoww -= 1000 * 60 * 5; // 5 minutes ago
			String sNoww = ToolsClass.GetDateTimeString(lNoww);
			int iCnn = 0;
			while (iCnn < GlobalClass.alCallItemCacheForViewAll.size()) {
				if(_bViewAllRefreshFlag) {
					break;
				}
				if (GlobalClass.alCallItemCacheForViewAll.get(iCnn).getCallRegTime().compareTo(sNoww) <= 0) {
					GlobalClass.alCallItemCacheForViewAll.remove(iCnn);
					iCnn = 0;
					continue;
				}
				iCnn++;
			}
		}
		
		/**
		 * Needs exactly one parameter, which _Init supplies. Each pass checks end, pause, the
		 * one-shot cache clear and suspension, then network, change marker and job list, and
		 * finally waits iServerCheckDelay ms.
		 */
		@Override
		protected String doInBackground(String... sParam) {
			int iCnn = 0;
			if (sParam.length != 1)
				return "Error";

			int iTotalViewNow = 0;
			String sCallTimeViewAll = "";

			while (true) {
				if (GlobalClass.bEndAsyncJobViewAll_Sync) {
					return "OK";
				}
				if (_bThreadPauseFlag) {
					ToolsClass.Sleep(500);
					continue;
				}

				// A one-shot request from elsewhere to empty the view-all cache; it is cleared
				// before acting, so it runs once per setting.
				if(GlobalClass.bRefresh_SyncOld) {
					GlobalClass.bRefresh_SyncOld = false;
					GlobalClass.clearCacheItemForViewAll();
				}

				// polling is held back while the list is being touched or scrolled
				int iSuspendJobNow = _iSuspendJobNowLocal;

				// Sending an empty old marker means any non-empty reply counts as changed, and in
				// the final branch an empty old marker forces a redraw.
				if(_bViewAllRefreshFlag) {
					sCallTimeViewAll = "";
				}
				
				// For example, a list touch sets 10000, so about 50 passes of 200 ms go by before
				// polling resumes.
				if (iSuspendJobNow > 0) {
					ToolsClass.Sleep(200);
					_iSuspendJobNowLocal -= 200;
					if (_iSuspendJobNowLocal <= 0)
						_iSuspendJobNowLocal = 0;
					continue;
				}

				_bViewAllRefreshFlag = false;

				// With no network, the fixed message goes out in the message slot, which
				// _ScreenUpdate shows on red. A refresh is requested so the next success does a
				// full fetch.
				if (!(ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore)
						|| ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore))) {
					publishProgress("", "\uc11c\ubc84 \uc5f0\uacb0 \uc548 \ub428. \uc778\ud130\ub137 \uc5f0\uacb0 \ud655\uc778 \ud544\uc694\ud569\ub2c8\ub2e4", "");
					_bViewAllRefreshFlag = true;
					ToolsClass.Sleep(1000);
					continue;
				}

				// CHKSTART makes _ScreenUpdate show a busy status before the network calls.
				publishProgress("CHKSTART", "", "");

				String sCallTimeViewAll_Old = sCallTimeViewAll;
				sCallTimeViewAll = "";
				try {
					sCallTimeViewAll = _GetCallChangedTimeAsync(sCallTimeViewAll_Old).get();
				} catch (Exception e) {
				}
				// An empty reply counts as a lost connection: the error is shown, a refresh is
				// requested and the old marker is kept. An unchanged marker or a FAIL reply only
				// ends the busy status.
				if (sCallTimeViewAll.equalsIgnoreCase("")) {
					publishProgress("", "\uc11c\ubc84 \uc5f0\uacb0 \uc548 \ub428. \uc778\ud130\ub137 \uc5f0\uacb0 \ud655\uc778 \ud544\uc694\ud569\ub2c8\ub2e4", "");
					_bViewAllRefreshFlag = true;
					ToolsClass.Sleep(1000);
					sCallTimeViewAll = sCallTimeViewAll_Old;
				} else if (sCallTimeViewAll.equalsIgnoreCase(sCallTimeViewAll_Old)) {
					publishProgress("CHKEND", "", "");
					sCallTimeViewAll = sCallTimeViewAll_Old;
				} 
				else if (sCallTimeViewAll.indexOf("FAIL") >= 0) {
					publishProgress("CHKEND", "", "");
					sCallTimeViewAll = sCallTimeViewAll_Old;
				}
				else {
					
					// The marker changed, so the job list is checked. Result 1 redraws silently
					// and 2 redraws with "OK" in the third slot, which plays the sound. Result 0
					// ends the busy status, or forces a redraw on the first pass after a refresh;
					// any redraw also resets the 59-second timer.
					int iHasNew = 0;
					try {
						iHasNew = _CheckRealJobAddedAsync().get();
					} catch (Exception e1) {
					}
					if (iHasNew == 1) { //there IS data update.

						publishProgress("", "", "");
						iTotalViewNow = 0;
						
					}
					else if (iHasNew == 2) {

						publishProgress("", "", "OK");
						iTotalViewNow = 0;
					}
					else {
						if(!sCallTimeViewAll_Old.equals("")) {
							publishProgress("CHKEND", "", "");
						}
						else {
							publishProgress("", "", "");
							iTotalViewNow = 0;
						}
					}
					
				}

				// wait iServerCheckDelay ms before the next check
				for (iCnn = 0; iCnn <= GlobalClass.iServerCheckDelay; iCnn += 100) {
					// The wait runs iServerCheckDelay/100 + 1 sleeps of 100 ms (1000 gives 11), so
					// a refresh request cuts it short and an end request stops the task within
					// about 100 ms.
					if (_bViewAllRefreshFlag) {
						break;
					}
					if (GlobalClass.bEndAsyncJobViewAll_Sync) {
						return "OK";
					}
					ToolsClass.Sleep(100);
				}

				// Counts quiet time since the last redraw; with a 3000 ms delay, the 20th quiet
				// pass reaches 60000 and forces a refresh.
				iTotalViewNow += GlobalClass.iServerCheckDelay;

				if(iTotalViewNow >= 59000) {
					iTotalViewNow = 0;
					_bViewAllRefreshFlag = true;
				}
			}
		}// End doInBackground

		/**
		 * Runs on the UI thread and drops updates once the activity is gone or finishing; missing
		 * values stay "".
		 */
		@Override
		protected void onProgressUpdate(String... values_) {
			if (activity != null) {
				if (activity.isFinishing())
					return; // accidentally call this function...
			} else
				return;
			String sPrgCallResult = "";
			String sPrgstrtxt = "";
			String sRealjobadded = "";
			try {
				sPrgCallResult = values_[0];
				sPrgstrtxt = "";
				sRealjobadded = "";
				sPrgstrtxt = values_[1];
				sRealjobadded = values_[2];

			} catch (Exception e) {
			}

			_ScreenUpdate(sPrgCallResult, sPrgstrtxt, sRealjobadded);
		}

		/**
		 * The loop returns only on an end request ("OK") or a wrong parameter count ("Error");
		 * either way the activity is finished.
		 */
		@Override
		protected void onPostExecute(String sResult) {
			if (activity != null) {
				activity.isFinishing();
			}
			super.onPostExecute(sResult);
			finish();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}// End theAsyncThread

/**
 * Fetches one call's details with "[GJ1]<id>/1" and appends a new cache entry, without a timeout.
 * Slash-separated fields: 0 elapsed minutes, 1 store name, 2 destination, 3 StoreAgencyName2, 4
 * confirm flag, 5 pay type, 6 worker name, 7 result code. A missing field leaves its default "".
 * Returns false only when the reply is empty or lacks [OK].
 */
private CompletableFuture<Boolean> _CacheUpdateOneAddNewAsync(String sId) {
	return CompletableFuture.supplyAsync(() -> {
		String sSendResult = "[GJ1]" + sId.trim();
		sSendResult = sSendResult + "/1";
		String sSendRtn = "";
		try {
			sSendRtn = GlobalClass.TcpSendRecvCallManAsync(sSendResult, "").get();
		} catch (Exception e) {
		}
		if (sSendRtn.equals("")) {
			return false;
		} else {
			if (sSendRtn.indexOf("[OK]") < 0) {
				return false;
			}

			sSendRtn = sSendRtn.replace("[OK]", "");
			String[] saItems = sSendRtn.split("/");

			CallItemClass oNewOne = new CallItemClass();
			oNewOne.setCallIdNo(sId);
			oNewOne.setCallRegTime(ToolsClass.GetDateTimeStringNow()); // can be changed later to exact call time.
			oNewOne.setCallAssignTime("");
			oNewOne.setCallPickupTime("");
			oNewOne.setCallDoneTime("");
			oNewOne.setDestination("");
			oNewOne.setDisplayStoreName("");
			oNewOne.setRealStoreName("");
			oNewOne.setStoreAgencyName2("");
			oNewOne.setRequestConfirmFlag("");
			oNewOne.setRegGroupPart("");
			oNewOne.setKakaoOrderNo_("");
			oNewOne.setOrderNaeyuk("");
			oNewOne.setDestDetailBackup_("");
			oNewOne.setStoreAutoChargeFlag_("");
			oNewOne.setCallAssignCancelPenaltyMoneySum_("");
			oNewOne.setCallSupportMoneySum("");
			oNewOne.setDelayTimeStore("");
			oNewOne.setPayType2("");
			oNewOne.setPayMoneyRequested("");
			oNewOne.setWorkerName("");
			oNewOne.setResultCode(""); 
			oNewOne.setCallerType(""); 
	
			String sLocalStoreName = "";
			try {
				sLocalStoreName = saItems[1].trim();
				oNewOne.setDisplayStoreName(sLocalStoreName);
				// The real store name is the display name with a fixed parenthesised marker
				// removed.
				oNewOne.setRealStoreName(sLocalStoreName.replace("(\ube44)", ""));
			} catch (Exception ex) {
			}
			try {
				oNewOne.setDestination(saItems[2]);
			} catch (Exception ex) {
			}
			try {
				// saItems[0] is the elapsed time in minutes
				int iEllapsedMinute = ToolsClass.ToInt("0" + saItems[0].trim());
				// The "0" prefix makes a blank field parse as 0; 7 minutes gives now minus 420000
				// ms.
				long lReallyCalled = (new Date().getTime()  - iEllapsedMinute * 1000 * 60 );
				oNewOne.setCallRegTime(ToolsClass.GetDateTimeString(lReallyCalled));
			} catch (Exception ex) {
			}
			try {
				oNewOne.setStoreAgencyName2(saItems[3]);
			} catch (Exception ex) {
			}
			try {
				oNewOne.setRequestConfirmFlag(saItems[4]);
			} catch (Exception ex) {
			}
			
			try {
				oNewOne.setRegGroupPart("");
			} catch (Exception ex) {
			}
			try {
				oNewOne.setKakaoOrderNo_("");
			} catch (Exception ex) {
			}
			try {
				oNewOne.setOrderNaeyuk("");
			} catch (Exception ex) {
			}
			
			try {
				oNewOne.setDestDetailBackup_("");
			} catch (Exception ex) {
			}
			try {
				oNewOne.setStoreAutoChargeFlag_("");
			} catch (Exception ex) {
			}
			try {
				oNewOne.setStoreWorkerFeeForce_("");
			} catch (Exception ex) {
			}
			
			try {
				oNewOne.setWorkerFeeEstimated("");
			} catch (Exception ex) {
			}
			
			
			try {
				oNewOne.setCallerType(""); 
			} catch (Exception ex) {
			}
			try {
				oNewOne.setStoreMoneyOutPerCall("");
			} catch (Exception ex) {
			}
			try {
				oNewOne.setCallAssignCancelPenaltyMoneySum_("");
			} catch (Exception ex) {
			}
			
			try {
				oNewOne.setCallSupportMoneySum("");
			} catch (Exception ex) {
			}

			try {
				oNewOne.setDelayTimeStore("");
			} catch (Exception ex) {
			}

			try {
				oNewOne.setPayType2(saItems[5].trim());
			} catch (Exception ex) {
			}
			try {
				oNewOne.setPayMoneyRequested(""); 
			} catch (Exception ex) {
			}
			try {
				oNewOne.setWorkerName(saItems[6].trim());
			} catch (Exception ex) {
			}
			try {
				oNewOne.setResultCode(saItems[7].trim());
			} catch (Exception ex) {
			}

			GlobalClass.alCallItemCacheForViewAll.add(oNewOne);

		}
		return true;
	}, new MyExecutor());
}	

	// adds a placeholder cache entry without asking the server
	private boolean _CacheUpdateOneAddNewBulk(String sId, String sCallResult, String sRequestConfirmFlag_) {
		
		// The registration time is now and every text field is empty. With an empty
		// StoreAgencyName2, getView later treats the entry as incomplete and fetches the full
		// details.
		CallItemClass oNewOne = new CallItemClass();
		oNewOne.setCallIdNo(sId);
		oNewOne.setResultCode(sCallResult); 
		oNewOne.setRequestConfirmFlag(sRequestConfirmFlag_);
		
		oNewOne.setCallRegTime(ToolsClass.GetDateTimeStringNow()); 
		oNewOne.setDestination("");
		oNewOne.setDisplayStoreName("");
		oNewOne.setRealStoreName("");
		oNewOne.setStoreAgencyName2("");
		oNewOne.setPayType2("");
		oNewOne.setPayMoneyRequested("");
		oNewOne.setWorkerName("");
		oNewOne.setRegGroupPart("");
		oNewOne.setKakaoOrderNo_(""); 
		oNewOne.setOrderNaeyuk("");
		oNewOne.setDestDetailBackup_("");
		oNewOne.setStoreAutoChargeFlag_("");
		oNewOne.setStoreWorkerFeeForce_("");
		oNewOne.setWorkerFeeEstimated("");
		oNewOne.setCallerType(""); 
		oNewOne.setStoreMoneyOutPerCall("");
		oNewOne.setCallAssignCancelPenaltyMoneySum_("");
		oNewOne.setCallSupportMoneySum("");
		oNewOne.setDelayTimeStore("");
		
		GlobalClass.alCallItemCacheForViewAll.add(oNewOne);
		return true;
	}	
	
	
	
	// input is "<id>_<result><confirmflag>"; refreshes the cache entry when it changed
	private CompletableFuture<Boolean> _CacheUpdateOneAsync(String sIdandResult_) {
		// "1234_31" gives id 1234, result "3" and flag "1". "1234_3" throws at the flag substring,
		// so the flag stays "0". No underscore gives result "1". A cached entry with the same
		// result and flag means no change (false); a differing entry is removed and replaced.
		return CompletableFuture.supplyAsync(() -> {
			String sId_ = sIdandResult_;
			String sCallResult_ = "1";
			String sRequestConfirmFlag_ = "0";
			int iPos = sId_.indexOf("_");
			if (iPos >= 0) {
				sId_ = sIdandResult_.substring(0, iPos);
				sCallResult_ = sIdandResult_.substring(iPos + 1);
			} else {
				sId_ = sIdandResult_.trim();
				sCallResult_ = "1";
			}
			
			String sCallResultString = "1";
			try {
				sCallResultString = sCallResult_.substring(0,1);
				String sTempRequestConfirmFlag_ = sCallResult_.substring(1,2);
				if(!sTempRequestConfirmFlag_.equals("")) sRequestConfirmFlag_ = sTempRequestConfirmFlag_;
			} catch (Exception ex) {
			}
			
			int iCnn = 0;
			int iTotal = GlobalClass.alCallItemCacheForViewAll.size();
			// The size is taken once, so the guards end the scan instead of throwing if the list
			// shrank or holds a null entry.
			for(iCnn = 0; iCnn < iTotal; iCnn++) {
				try {
					if (GlobalClass.alCallItemCacheForViewAll == null)
						break;
					if (GlobalClass.alCallItemCacheForViewAll.size() <= iCnn)
						break;
					if (GlobalClass.alCallItemCacheForViewAll.get(iCnn) == null)
						break;
					if (GlobalClass.alCallItemCacheForViewAll.get(iCnn).getCallIdNo() == null)
						break;
				} catch (Exception ex) {
					break;
				}
					
				if (GlobalClass.alCallItemCacheForViewAll.get(iCnn).getCallIdNo().equalsIgnoreCase(sId_)) { 
					if (	GlobalClass.alCallItemCacheForViewAll.get(iCnn).getResultCode().equals(sCallResultString) 
							&& 
							GlobalClass.alCallItemCacheForViewAll.get(iCnn).getRequestConfirmFlag().equals(sRequestConfirmFlag_)
							) {
						return false; 
					}
					// Only the first matching entry is removed before the replacement is added.
					GlobalClass.alCallItemCacheForViewAll.remove(iCnn);
					break;
				}						
			} //End For Loop to check Cache need update
			
		try {
			
			// Waiting calls outside mode 1 get a full server fetch. Other results get a cheap
			// placeholder while the screen is on top and a full fetch otherwise.
			if (GlobalClass.iCurJobMode_Sync != 1 && sCallResultString.equals("1")) {
				
				boolean bOKK = _CacheUpdateOneAddNewAsync(sId_).get();
				
				return bOKK;
			}
			else {
				
				if(_bActivityOnTopFlag) {
					
					boolean bOKK = _CacheUpdateOneAddNewBulk(sId_, sCallResultString, sRequestConfirmFlag_);
					
					return bOKK;
				}
				else {
					
					boolean bOKK = _CacheUpdateOneAddNewAsync(sId_).get();
					
					return bOKK;
				}
			}
		} catch (Exception ex) {
			return false;
		}

		}, new MyExecutor());
	}

	
	/**
	 * Runs on the UI thread with the three progress strings. A non-empty message shows on red and
	 * stops; CHKSTART shows busy on blue; CHKEND does nothing more. Otherwise it plays the sound
	 * if asked, syncs the adapter buffer with the shared list, updates the counts, binds the list
	 * once, restores the scroll position and handles CONFIRM.
	 */
	private void _ScreenUpdate(String sResult_, String sMsg_, String sRealJobadded_) {

		if (GlobalClass.bEndAsyncJobViewAll_Sync)
			return;
		
		synchronized(_oScreenUpdateIngFlagLock) {
			if(_bScreenUpdateIngFlag) {
				_bViewAllRefreshFlag = true;
				return; // an update is already running
			}
			_bScreenUpdateIngFlag = true;
		}		

		if (!sMsg_.equals("")) {
			TextView oStatus = (TextView) activity.findViewById(R.id.jobmainviewall_status);
			oStatus.setText(sMsg_);
			oStatus.setTextColor(Color.WHITE);
			((LinearLayout) activity.findViewById(R.id.jobmainviewall_statustop)).setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.button_red));

			synchronized(_oScreenUpdateIngFlagLock) {
				_bScreenUpdateIngFlag = false;
			}				
			return;
		}

		TextView oStatus = (TextView) activity.findViewById(R.id.jobmainviewall_status);
		oStatus.setTextColor(Color.BLACK);
		((LinearLayout) activity.findViewById(R.id.jobmainviewall_statustop))
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));

		if (sResult_.equals("CHKSTART")) {
			oStatus.setText("...");
			((LinearLayout) activity.findViewById(R.id.jobmainviewall_statustop))
							.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue));
			
			synchronized(_oScreenUpdateIngFlagLock) {
				_bScreenUpdateIngFlag = false;
			}			
			return;
		}
		else if (sResult_.equals("CHKEND")) {
			synchronized(_oScreenUpdateIngFlagLock) {
				_bScreenUpdateIngFlag = false;
			}			
			return;
		}
		else {
			oStatus.setText(sResult_);
		}
		
		// Any third value except CONFIRM, such as "OK" from the loop, plays the new-job sound.
		if (!sRealJobadded_.trim().equals("") && !sRealJobadded_.trim().equals("CONFIRM")) {
			GlobalClass.PlayDingDong(this);
		}
		
		// Modes other than 1, 2 and 5 return at the switch below, before the counts or the list
		// are touched.
		int iReal = GlobalClass.iCurJobMode_Sync;
		
		ArrayList<CallItemClass> alLocalAdapter = new ArrayList<CallItemClass>();
		
		// A snapshot is taken under the lock so the comparison and copy below do not race with the
		// background swap.
		synchronized (GlobalClass.alCallItemSetViewAllLock) {
			alLocalAdapter.addAll(GlobalClass.alCallItemSetViewAllLock);
		}

		ListView oListview = (ListView) activity.findViewById(R.id.jobmainviewall_mainlist);
		// Single-element arrays let the lambdas below change these values while the references
		// stay effectively final.
		int[] iCurrentPos = {0};
		int[] iCurrentTop = {0};
		String[] sCurrentId = {""};
		
		boolean bChanged = false;
		synchronized (_alScreenAdapterBuffer) {
			if(!_CheckBuffEqual(_alScreenAdapterBuffer, alLocalAdapter)) {
				// Before the buffer is replaced, the first visible position, its pixel offset and
				// its call id are saved as a scroll anchor.
				if(_bListViewInited) {
					iCurrentPos[0] = oListview.getFirstVisiblePosition();
			        View v = oListview.getChildAt(0);
			        iCurrentTop[0] = (v == null) ? 0 : v.getTop();
			        try {
				        sCurrentId[0] = _alScreenAdapterBuffer.get(iCurrentPos[0]).getCallIdNo();
			        } catch(Exception ex) {
			        	sCurrentId[0] = "";
			        }
				}
				
				_alScreenAdapterBuffer.clear();
				_alScreenAdapterBuffer.addAll(alLocalAdapter);
				bChanged = true;
			}
			else {
				bChanged = false;				
			}
		}

		if(_adapterList_ == null) {
			synchronized (_alScreenAdapterBuffer) {
				_adapterList_ = new CallItemAdapter(activity, R.layout.jobmainviewall_line, _alScreenAdapterBuffer);
			}
		}
		
		String sOldSubMsg = "";		
		switch (iReal) {
			case 1: {
				int iISize = 0;
				synchronized(GlobalClass.alCallItemSetViewAllLock) {
					iISize = GlobalClass.alCallItemSetViewAllLock.size();
				}
				// Mode 1 shows a fixed label followed by the total number of rows.
				sOldSubMsg =  "\uc811\uc218:" + String.valueOf(iISize);
				break;
			}
			case 2: {
				synchronized(GlobalClass.alCallItemSetViewAllLock) {
					sOldSubMsg = _MakeCountDesc(GlobalClass.alCallItemSetViewAllLock);
				}
				break;
			}
			case 5: {
				sOldSubMsg = "";
				break;
			}
			default : {
				return;
			}
		}
		((TextView) activity.findViewById(R.id.jobmainviewall_statuscount)).setText(sOldSubMsg);
		
		
		if(!_bListViewInited) {
			_bListViewInited = true;
			oListview.setAdapter(_adapterList_);
			
            _adapterList_.notifyDataSetChanged();
            
			// Any list touch holds polling for 10 seconds and passes the event to onTouchEvent, so
			// swipes on the list switch tabs.
			oListview.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	            	_iSuspendJobNowLocal = 10000;
	            	return onTouchEvent(event);
	            }
	        });			
		}
		
		if(bChanged) {
			// If the row at the saved position now has a different id, the id is searched for and
			// the list scrolls to its new position, or to 0 if it is gone. If the saved position
			// is past the new end, the exception is caught and no scroll restore happens.
			runOnUiThread(() -> {
				
				_adapterList_.notifyDataSetChanged();
				
			
				try {
					if (!sCurrentId[0].equals("")) {
						synchronized (_alScreenAdapterBuffer) {
							if (!_alScreenAdapterBuffer.get(iCurrentPos[0]).getCallIdNo().equals(sCurrentId[0])) {
								try {
									iCurrentPos[0] = 0;
									for (int iCnnn = 0; iCnnn < _alScreenAdapterBuffer.size(); iCnnn++) {
										if (_alScreenAdapterBuffer.get(iCnnn).getCallIdNo().equals(sCurrentId[0])) {
											iCurrentPos[0] = iCnnn;
											break;
										}
									}
								} catch (Exception ex) {
								}
							}
						}
					}

					runOnUiThread(() -> {
						if (iCurrentPos[0] >= 0) {
							oListview.setSelectionFromTop(iCurrentPos[0], iCurrentTop[0]);
						}
					});
					
				} catch(Exception ex) {
				}
			});
		}
		
		// Cleared on every update that gets this far, whatever was published.
		GlobalClass.bRequestToConfirm = false;
		
		// CONFIRM empties the cache and the shared list, forces mode 2 and requests a refresh, so
		// the next pass rebuilds everything from the server.
		if (!sRealJobadded_.trim().equals("") && sRealJobadded_.trim().equals("CONFIRM")) {
			GlobalClass.clearCacheItemForViewAll();
			GlobalClass.iCurJobMode_Sync = 2;
			synchronized(GlobalClass.alCallItemSetViewAllLock) {
				GlobalClass.alCallItemSetViewAllLock.clear();
			}
			_bViewAllRefreshFlag = true;
		}

		synchronized(_oScreenUpdateIngFlagLock) {
			_bScreenUpdateIngFlag = false;
		}				
		// Closes the wait box that onClickShowOrder opens.
		ToolsClass.WaitboxClose();
	}

	/**
	 * Order-sensitive: equal only with the same size and, at each position, the same id,
	 * last-changed time and result code.
	 */
	private boolean _CheckBuffEqual(ArrayList<CallItemClass> oOld, ArrayList<CallItemClass> oNew) {
		if(oOld.size() != oNew.size()) {
			return false;
		}
		for(int iCnn = 0; iCnn < oOld.size(); iCnn++) {
			if(!oOld.get(iCnn).getCallIdNo().equals(oNew.get(iCnn).getCallIdNo())) {
				return false;
			}
			if(!oOld.get(iCnn).getLastChangedDateTime().equals(oNew.get(iCnn).getLastChangedDateTime())) {
				return false;
			}
			if(!oOld.get(iCnn).getResultCode().equals(oNew.get(iCnn).getResultCode())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Holds the same list it passes to super, so changes made to _alScreenAdapterBuffer show after
	 * notifyDataSetChanged.
	 */
	public class CallItemAdapter extends ArrayAdapter<CallItemClass> {
		private ArrayList<CallItemClass> _oaCallItems;

		public CallItemAdapter(Context context, int textViewResourceId, ArrayList<CallItemClass> objects) {
			super(context, textViewResourceId, objects);
			_oaCallItems = objects;
		}

		/**
		 * Under 100 minutes the text is the minute count; otherwise it is whole hours plus "H". So
		 * 45 min gives "45", 99 gives "99", 100 gives "1H" and 150 gives "2H"; a time at or after
		 * now gives "0".
		 */
		private String _MakeEplasedString(String sCallRegTimeMain) {
			
			Date oEarlier = ToolsClass.GetDateFromString(sCallRegTimeMain); 
			Date oLater = new Date();

			long lBase1 = oEarlier.getTime();
			long lBase2 = oLater.getTime();
			
			long diff = lBase2 - lBase1;
			
			if(diff <= 0) return "0";
			
			long diffMinutes = diff / 1000 / 60;  
			if(diffMinutes < 100) {
				return String.valueOf(diffMinutes);
			}
			else {
				long lHour = diffMinutes / 60;
				return String.valueOf(lHour) + "H";
			}
		}


		/**
		 * Redraws only when the cache now holds a complete entry, so a fetch that produced nothing
		 * complete does not start another redraw and fetch.
		 */
		private void _NotifyIfComplete(String sCallId) {
			CallItemClass oCached = GlobalClass.CallItemCacheGetOld(sCallId);
			if (oCached != null && !oCached.getStoreAgencyName2().equals("")) {
				runOnUiThread(() -> notifyDataSetChanged());
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Redraws triggered by _ScreenUpdate also pass through here, so each list refresh
			// holds polling for 3 seconds too.
			if (_iSuspendJobNowLocal < 3000)
				_iSuspendJobNowLocal = 3000; // hold polling for at least 3 seconds while scrolling
			
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.jobmainviewall_line, null);
			}
			
			// Guards against the list shrinking between the adapter's count and this draw.
			if(_oaCallItems.size() <= position) return v;
			
			CallItemClass o = _oaCallItems.get(position);
			
			String sCurrentCallId = o.getCallIdNo();
			// A row without StoreAgencyName2 is taken from the cache. If it is missing or still
			// incomplete there, the entry is fetched in the background and the list is redrawn
			// when a complete entry arrives.
			if(o.getStoreAgencyName2().equals("")) {
				// The fetch finishes off the UI thread, and _NotifyIfComplete posts the redraw
				// back to it.
				o = GlobalClass.CallItemCacheGetOld(sCurrentCallId);
				if(o == null) {
					try {
						_CacheUpdateOneAddNewAsync(sCurrentCallId).thenAccept(b -> _NotifyIfComplete(sCurrentCallId));
					} catch (Exception ex) {
					}
				}
				
				else {
					
					//Caching complete value Only if StoreAgencyName exsits.
					if(o.getStoreAgencyName2().equals("")) {
						try {
							// The incomplete entry is dropped before the fetch adds a fresh one.
							GlobalClass.ClearCacheOne(sCurrentCallId);
							_CacheUpdateOneAddNewAsync(sCurrentCallId).thenAccept(b -> _NotifyIfComplete(sCurrentCallId));
						} catch (Exception ex) {
						}
					}
				}
			}
			
			

			// With no cache entry yet, the inflated or recycled view is returned unchanged until a
			// later redraw.
			if (o != null) {
				LinearLayout oExcuteBackground = (LinearLayout) v.findViewById(R.id.jobmainviewall_line_background);
				TextView oCallElapsed = (TextView) v.findViewById(R.id.jobmainviewall_line_timeelapsed);
				TextView oStoreName = (TextView) v.findViewById(R.id.jobmainviewall_line_storename);
				TextView oDestName = (TextView) v.findViewById(R.id.jobmainviewall_line_destname);
				TextView oWorkerName = (TextView) v.findViewById(R.id.jobmainviewall_line_workername);

				// Base colours are reset first because recycled views keep colours from earlier
				// rows.
				if (oExcuteBackground != null) {
					oExcuteBackground.setBackgroundColor(Color.WHITE);
				}
				
				if(oCallElapsed != null) {
					oCallElapsed.setBackgroundColor(Color.rgb(0, 139, 255));
					oCallElapsed.setTextColor(Color.WHITE);
				}
				
				if(oStoreName != null) {
					oStoreName.setBackgroundColor(Color.WHITE);
					oStoreName.setTextColor(Color.rgb(16, 27, 80));
				}
				
				if(oDestName != null) {
					oDestName.setBackgroundColor(Color.WHITE);
					oDestName.setTextColor(Color.rgb(0, 139, 255));
				}
				
				if(oWorkerName != null) {
					oWorkerName.setBackgroundColor(Color.WHITE);
					oWorkerName.setTextColor(Color.rgb(16, 27, 80));
				}
				
				// Result "3" gets a light blue tint, "4" solid blue with white text, "5" a pink
				// background with red text, and any other code the white defaults.
				if(o.getResultCode().equals("3")) {
					if (oExcuteBackground != null) {
						oExcuteBackground.setBackgroundColor(Color.rgb(232, 245, 255));
					}
					
					if(oCallElapsed != null) {
						oCallElapsed.setBackgroundColor(Color.rgb(0, 139, 255));
						oCallElapsed.setTextColor(Color.WHITE);
					}
					
					if(oStoreName != null) {
						oStoreName.setBackgroundColor(Color.rgb(232, 245, 255));
						oStoreName.setTextColor(Color.rgb(16, 27, 80));
					}
					
					if(oDestName != null) {
						oDestName.setBackgroundColor(Color.rgb(232, 245, 255));
						oDestName.setTextColor(Color.rgb(0, 139, 255));
					}
					
					if(oWorkerName != null) {
						oWorkerName.setBackgroundColor(Color.rgb(232, 245, 255));
						oWorkerName.setTextColor(Color.rgb(16, 27, 80));
					}
				}
				else if(o.getResultCode().equals("4")) {
					if (oExcuteBackground != null) {
						oExcuteBackground.setBackgroundColor(Color.rgb(0, 139, 255));
					}
					
					if(oCallElapsed != null) {
						oCallElapsed.setBackgroundColor(Color.rgb(0, 139, 255));
						oCallElapsed.setTextColor(Color.WHITE);
					}
					
					if(oStoreName != null) {
						oStoreName.setBackgroundColor(Color.rgb(0, 139, 255));
						oStoreName.setTextColor(Color.WHITE);
					}
					
					if(oDestName != null) {
						oDestName.setBackgroundColor(Color.rgb(0, 139, 255));
						oDestName.setTextColor(Color.WHITE);
					}
					
					if(oWorkerName != null) {
						oWorkerName.setBackgroundColor(Color.rgb(0, 139, 255));
						oWorkerName.setTextColor(Color.WHITE);
					}
				}
				else if(o.getResultCode().equals("5")) {
					if (oExcuteBackground != null) {
						oExcuteBackground.setBackgroundColor(Color.rgb(255, 233, 238));
					}
					
					if(oCallElapsed != null) {
						oCallElapsed.setBackgroundColor(Color.rgb(240, 20, 70));
						oCallElapsed.setTextColor(Color.WHITE);
					}
					
					if(oStoreName != null) {
						oStoreName.setBackgroundColor(Color.rgb(255, 233, 238));
						oStoreName.setTextColor(Color.rgb(240, 20, 70));
					}
					
					if(oDestName != null) {
						oDestName.setBackgroundColor(Color.rgb(255, 233, 238));
						oDestName.setTextColor(Color.rgb(240, 20, 70));
					}
					
					if(oWorkerName != null) {
						oWorkerName.setBackgroundColor(Color.rgb(255, 233, 238));
						oWorkerName.setTextColor(Color.rgb(240, 20, 70));
					}
					
				}
				else {
					if (oExcuteBackground != null) {
						oExcuteBackground.setBackgroundColor(Color.WHITE);
					}
					
					if(oCallElapsed != null) {
						oCallElapsed.setBackgroundColor(Color.rgb(0, 139, 255));
						oCallElapsed.setTextColor(Color.WHITE);
					}
					
					if(oStoreName != null) {
						oStoreName.setBackgroundColor(Color.WHITE);
						oStoreName.setTextColor(Color.rgb(16, 27, 80));
					}
					
					if(oDestName != null) {
						oDestName.setBackgroundColor(Color.WHITE);
						oDestName.setTextColor(Color.rgb(0, 139, 255));
					}
					
					if(oWorkerName != null) {
						oWorkerName.setBackgroundColor(Color.WHITE);
						oWorkerName.setTextColor(Color.rgb(16, 27, 80));
					}
				}
				
				if(oCallElapsed != null) {
					// Times shown in hours use a yellow text colour.
					String sEllapsedString = _MakeEplasedString(o.getCallRegTime());
					if(sEllapsedString.indexOf("H") >= 0) {
						oCallElapsed.setTextColor(Color.rgb(255, 224, 102));
					}
					else {
						oCallElapsed.setTextColor(Color.WHITE);
					}
					oCallElapsed.setText(sEllapsedString);
				}
				
				if(oWorkerName != null) {
					oWorkerName.setText(o.getWorkerName());
				}
				
				if(oStoreName != null) {
					oStoreName.setText(o.getDisplayStoreName());
					
					// A confirm flag of 1 highlights the worker name. Otherwise, a
					// StoreAgencyName2 that differs from GlobalClass.sUserGroup paints the store
					// name solid blue.
					if(ToolsClass.ToInt(o.getRequestConfirmFlag()) == 1) {
						oWorkerName.setTextColor(Color.rgb(16, 27, 80));
						oWorkerName.setBackgroundColor(Color.rgb(220, 238, 255));
					}
					else {

						String sStoreAgencyName2 = o.getStoreAgencyName2();
						if(!sStoreAgencyName2.equals("")) {
							if(!sStoreAgencyName2.equals(GlobalClass.sUserGroup)) {
								oStoreName.setBackgroundColor(Color.rgb(0, 139, 255));
								oStoreName.setTextColor(Color.WHITE);
							}
						}
					}
					
				}
				
				
				if(oDestName != null) {
					String sDestName = o.getDestination();
					// For card pay types, a card result of "3" or "4" wins and adds one fixed
					// prefix. Specific pay type values pick other fixed prefixes, two of them show
					// the pay type itself in brackets, and any remaining card type gets the
					// default card prefix.
					if(o.getPayType2().equals("C") || o.getPayType2().equals("\uce74\ub4dc") || o.getPayType2().startsWith("\ud604\uae08\uce74\ub4dc\ubcc0\uacbd")) { // card payments get a prefix
						if(o.getCardPayResult().equals("3") || o.getCardPayResult().equals("4")) {
							sDestName = "[\ud604\uae08]" + sDestName;
						}
						else if(o.getPayType2().equals("\ud604\uae08\uce74\ub4dc\ubcc0\uacbd")) {
							sDestName = "[\ud604\u2192\uce74]" + sDestName;
						}
						else if(o.getPayType2().equals("\ud604\uae08\uce74\ub4dc\ubcc0\uacbd\uc0c1\uc810\ud655\uc778")) {
							sDestName = "[\ud604\u2192\uce74/\uc0c1\uc810\ud655\uc778]" + sDestName;
						}
						else if(o.getPayType2().equals("\ud604\uae08\uce74\ub4dc\ubcc0\uacbd\uae30\uc0ac\ud655\uc778P") || o.getPayType2().equals("\ud604\uae08\uce74\ub4dc\ubcc0\uacbd\uae30\uc0ac\ud655\uc778M")) {
							sDestName = "[" + o.getPayType2() + "]" + sDestName;
						}
						else sDestName = "[\uce74\ub4dc]" + sDestName;
						oDestName.setBackgroundColor(Color.rgb(232, 245, 255));
						oDestName.setTextColor(Color.rgb(0, 139, 255));
					}
					
					// Vertical bars in the destination are shown as slashes.
					sDestName = sDestName.replace("|", "/");					
					
					oDestName.setText(sDestName); 
				}
			}
			return v;
		}
	}

	/**
	 * Registers itself in GlobalClass, clears the end flag and starts the polling task before
	 * building the tabs. The asynchronous view-all check and a missing bJobMinViewAllCalledFlag
	 * both send the user back; the flag is consumed so each entry needs it set again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState_) {
		super.onCreate(savedInstanceState_);
		GlobalClass.oThisJobMainViewAllActivity = this;

		setContentView(R.layout.jobmainviewall);

		GlobalClass.ServerRandomPortSet();
		GlobalClass.bEndAsyncJobViewAll_Sync = false;

		_Init();
		_InitTab();

		
		GlobalClass.UpdateViewAllFlagAsync().thenAccept(sRet -> {
			if (!GlobalClass.bViewAllFlag_) {
				runOnUiThread(() -> {
					onBackPressed();
				});
			
	        }
	    });

		if(!GlobalClass.bJobMinViewAllCalledFlag ) {
			onBackPressed();
			return;
		}
		GlobalClass.bJobMinViewAllCalledFlag = false;

	}

	
	/**
	 * Resets the tab skip, checks for termination and login, and sends the user to login and ends
	 * the loop if no user id is stored. Otherwise it restores the tab and order button, cancels
	 * suspension, requests a refresh, marks the screen on top and unpauses the loop last.
	 */
	@Override
	public void onResume() {
	     _bSkipOneTabTouch_ = true;
		try {
			super.onResume();
		} catch (Exception ex) {
		}

		if (GlobalClass.CheckAndEndSystemTerminatedMe(this)) {
			return;
		}
		
		GlobalClass.ServerRandomPortSet();
		GlobalClass.LoginStatusLoad(this);
		if (GlobalClass.sUserId.equals("")) {
			GlobalClass.bEndAsyncJobViewAll_Sync = true;
			Intent intent = new Intent(JobMainViewAllActivity.this, LoginActivity.class);
			ToolsClass.StartActivityAndFinish(this, intent);
			GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");
			return;
		}
		
		_RestoreTabJob();
		_RestoreOrderButtonStatus();
		
		_bSuspendScreenRefreshFlag = false;
		_iSuspendJobNowLocal = 0;
		
		_bViewAllRefreshFlag = true;

		_bActivityOnTopFlag = true;

		if(GlobalClass.bEndAsyncJobViewAll_Sync) {
			finish();
		}
		
		_bThreadPauseFlag = false;
	}
		
	
	/**
	 * The mode is forced to 2 first, so the switch picks tab index 1. The skip flag absorbs any
	 * tab-change callback this fires and is then cleared, so the next user tap counts.
	 */
	private void _RestoreTabJob() {
		GlobalClass.iCurJobMode_Sync = 2;
		
		_tabHost = (TabHost) findViewById(R.id.jobmainviewall_tabHost);
		
		_bSkipOneTabTouch_ = true;
		
		 switch (GlobalClass.iCurJobMode_Sync) {
		 case 1: {
			 _tabHost.setCurrentTab(0);
			 _OnClickWaitButton();
			 break;
		 }
		 case 2: {
			 _tabHost.setCurrentTab(1);
			 break;
		 }
		 case 4: {
			 _tabHost.setCurrentTab(2);
			 _OnClickEndButton();
			 break;
		 }
		 default: {
			 _tabHost.setCurrentTab(0);
			 _OnClickWaitButton();
			 break;
		 }
		 }
		
		_bSkipOneTabTouch_ = false;
	}

	
	/**
	 * Shows one of two fixed labels depending on whether old items come first.
	 */
	private void _RestoreOrderButtonStatus() {
		try {
			Button oOrderButton = (Button) findViewById(R.id.jobmainviewall_btn_showorder);
			if(GlobalClass.bShowOldFirstWorkerSetViewAll) {
				oOrderButton.setText("\u25bc");
			}
			else {
				oOrderButton.setText("\u25b2");
			}
		} catch(Exception ex) {
		}
	}

	/**
	 * Toggles and saves the order used in the [GJNL] request, then requests a refresh and shows a
	 * wait box that _ScreenUpdate closes.
	 */
	public void onClickShowOrder(View v) {
		if(GlobalClass.bShowOldFirstWorkerSetViewAll) {
			GlobalClass.bShowOldFirstWorkerSetViewAll = false;	
		}
		else {
			GlobalClass.bShowOldFirstWorkerSetViewAll = true;
		}
		
		GlobalClass.SharedPreferenceSet("bShowOldFirst", String.valueOf(GlobalClass.bShowOldFirstWorkerSetViewAll));
		_RestoreOrderButtonStatus();
		_bViewAllRefreshFlag = true;
		
		ToolsClass.WaitboxShow(JobMainViewAllActivity.this, "\ud45c\uc2dc\uc911", "\uc7a0\uc2dc \uae30\ub2e4\ub824\uc8fc\uc2ed\uc2dc\uc624");
	}
	
	
	/**
	 * Pausing the loop and clearing the on-top flag stops polling while hidden; onResume restores
	 * both.
	 */
	@Override
	public void onPause() {
		super.onPause();

		_bThreadPauseFlag = true;
		_bActivityOnTopFlag = false;
	}

	/**
	 * Applies the same called-flag check as onCreate when the activity is brought back by an
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(0, 0);
		if(!GlobalClass.bJobMinViewAllCalledFlag ) {
			onBackPressed();
			return;
		}
		GlobalClass.bJobMinViewAllCalledFlag = false;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Honours the one-shot skip. It sets mode 1, empties the shared list, requests a refresh,
	 * pauses the loop and brings JobMainActivity forward; onResume unpauses the loop later.
	 */
	private void _OnClickWaitButton() {
		
		if(_bSkipOneTabTouch_) {
			_bSkipOneTabTouch_ = false;
			return;
		}

		GlobalClass.iCurJobMode_Sync = 1;
		
		synchronized(GlobalClass.alCallItemSetViewAllLock) {
			GlobalClass.alCallItemSetViewAllLock.clear();
		}		

		_bViewAllRefreshFlag = true;

		_iSuspendJobNowLocal = 0;
		_bThreadPauseFlag = true;
		Intent intent = new Intent(JobMainViewAllActivity.this, JobMainActivity.class);
		ToolsClass.StartActivityReorderNoAnimation(this, intent);
	}

	/**
	 * Same steps as _OnClickWaitButton, but it sets mode 2.
	 */
	private void _OnClickIngButton() {
		if(_bSkipOneTabTouch_) {
			_bSkipOneTabTouch_ = false;
			return;
		}

		GlobalClass.iCurJobMode_Sync = 2;

		synchronized(GlobalClass.alCallItemSetViewAllLock) {
			GlobalClass.alCallItemSetViewAllLock.clear();
		}		

		_bViewAllRefreshFlag = true;

		_iSuspendJobNowLocal = 0;
		_bThreadPauseFlag = true;
		Intent intent = new Intent(JobMainViewAllActivity.this, JobMainActivity.class);
		ToolsClass.StartActivityReorderNoAnimation(this, intent);
		
	}

	/**
	 * Not subject to the skip flag; it ends the polling loop for good and replaces this screen
	 * with SetupActivity.
	 */
	private void _OnClickSetupButton() {
			_bThreadPauseFlag = true;
			GlobalClass.bEndAsyncJobViewAll_Sync = true;
			
			Intent intent = new Intent(JobMainViewAllActivity.this, SetupActivity.class);
			ToolsClass.StartActivityAndFinish(this, intent);
	}


	private void _OnClickEndButton() {
	}


	/**
	 * activity is set before the task starts because onPreExecute checks it. THREAD_POOL_EXECUTOR
	 * lets this long-running loop run alongside other AsyncTasks, and the single argument passes
	 * the parameter check in doInBackground.
	 */
	private void _Init() {
		GlobalClass.iCurJobMode_Sync = 2; // this screen only runs in mode 2

		activity = this;
		theAsyncThread runner = new theAsyncThread();
		runner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "goodluck" });
		_InitButton();
	}

	private void _InitButton() {
	}
	
	/**
	 * Builds three tabs that share one content view and puts a badge on tab 1. The extra click
	 * listener on tab 1 makes a tap on the already selected tab still call _OnClickIngButton. The
	 * colour loop asks for four tab children; with three, the fourth lookup throws after all three
	 * are painted white, and the exception is caught.
	 */
	private void _InitTab() {
		_tabHost = (TabHost) findViewById(R.id.jobmainviewall_tabHost);
		
		_tabHost.setup();
		

		tabs = _tabHost.getTabWidget();
		_tabHost.getTabWidget().setStripEnabled(false);
		 	
	    TabHost.TabSpec spec1 = _tabHost.newTabSpec("\ub300\uae30");
	    spec1.setContent(R.id.jobmainviewall_tabwait);
	    spec1.setIndicator("", TabUtils.getTabDrawable(this, R.drawable.tab1pic));
	    _tabHost.addTab(spec1);
	    
	    TabHost.TabSpec spec2 = _tabHost.newTabSpec("\ubc30\uc815");
	    spec2.setContent(R.id.jobmainviewall_tabwait); 
	    spec2.setIndicator("", TabUtils.getTabDrawable(this, R.drawable.tab2pic));
	    _tabHost.addTab(spec2);
	    
	    TabHost.TabSpec spec5 = _tabHost.newTabSpec("\uc124\uc815");
	    spec5.setContent(R.id.jobmainviewall_tabwait);
	    spec5.setIndicator("", TabUtils.getTabDrawable(this, R.drawable.tab4pic));
	    _tabHost.addTab(spec5);
	    
	    badgeTabIngBottom = new BadgeView(this, tabs, 1);
	    badgeTabIngBottom.setBadgePosition(4);
	    badgeTabIngBottom.setBadgeBackgroundColor(0xFF898989);
		badgeTabIngBottom.setText("\u25b2");
		badgeTabIngBottom.setTextSize(10);
		badgeTabIngBottom.show();
	    
	    tabs.getChildAt(1).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            JobMainViewAllActivity.this._OnClickIngButton();
	        }
	    });
	    
	    _tabHost.setCurrentTab(1);

        int iNowTab = _GetTabHost().getCurrentTab();
       
        try {
	        for (int iCnn = 0; iCnn < 4; iCnn++) { 
	        	_tabHost.getTabWidget().getChildAt(iCnn).setBackgroundColor(Color.parseColor("#ffffff")); 
	        }
        } catch(Exception ex) {
        }
        _tabHost.getTabWidget().getChildAt(iNowTab).setBackgroundColor(Color.parseColor("#0070ff")); 
        
        
        // Repaints the selected tab, then index 0 goes to waiting, 1 to in-progress and 2 to
        // setup.
        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

            @Override
            public void onTabChanged(String tabId) {
            	int iNowTab = _GetTabHost().getCurrentTab();
            	try {
					for (int iCnn = 0; iCnn < 4; iCnn++) {
						_tabHost.getTabWidget().getChildAt(iCnn).setBackgroundColor(Color.parseColor("#ffffff"));
					}
				} catch(Exception ex) {
				}
				_tabHost.getTabWidget().getChildAt(iNowTab).setBackgroundColor(Color.parseColor("#0070ff")); 
        	    switch(iNowTab)
                {
        	    	case 1:
        	    	{
        	    		JobMainViewAllActivity.this._OnClickIngButton();
                        break;
                    }
                    case 0:
                    {
                    	JobMainViewAllActivity.this._OnClickWaitButton();
                        break;
                    }
                    case 2:
                    {
                    	JobMainViewAllActivity.this._OnClickSetupButton();
                        break;
                    }
                }
            }        
         });
	}
	
	private TabHost _GetTabHost() {
		return _tabHost;
	}
	
	
	/**
	 * Result codes count as 1 waiting, 2 or 3 assigned, 4 done and 5 cancelled; others are
	 * ignored. Non-zero groups are joined with spaces in that order, each with a fixed label, so
	 * codes 1,1,3,4 give three parts with counts 2, 1, 1, and an empty list gives "".
	 */
	private String _MakeCountDesc(ArrayList<CallItemClass> aoItems) {
		int iWaitCount = 0;
		int iAssignCount = 0;
		int iDoneCount = 0;
		int iCancelCount = 0;
		for(int iCnn = 0; iCnn < aoItems.size(); iCnn++) {
			int iResultCode = ToolsClass.ToInt(aoItems.get(iCnn).getResultCode());
			switch(iResultCode) {
				case 1: iWaitCount++; break;
				case 2:
				case 3: iAssignCount++; break;
				case 4: iDoneCount++; break;
				case 5: iCancelCount++; break;
				default: {}
			}
		}
		String sRet = "";
		if(iWaitCount > 0) {
			sRet += sRet.equals("")?"":" ";
			sRet += "\uc811\uc218:" + String.valueOf(iWaitCount);
		}
		if(iAssignCount > 0) {
			sRet += sRet.equals("")?"":" ";
			sRet += "\ubc30\uc815:" + String.valueOf(iAssignCount);
		}
		if(iDoneCount > 0) {
			sRet += sRet.equals("")?"":" ";
			sRet += "\uc644\ub8cc:" + String.valueOf(iDoneCount);
		}
		if(iCancelCount > 0) {
			sRet += sRet.equals("")?"":" ";
			sRet += "\ucde8\uc18c:" + String.valueOf(iCancelCount);
		}
		return sRet;
	}
}
