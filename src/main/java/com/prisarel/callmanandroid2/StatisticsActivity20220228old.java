/*
 * Shows a worker's statistics screen with three views: a month calendar, a per-agent summary for a
 * date range, and a detail list. Each view is filled from an asynchronous DataClass, GlobalClass
 * or DetailAdapterClass request, and the text replies are read tag by tag with
 * ToolsClass.XmlGetValue. The two date buttons hold the chosen range as text, which the calendar
 * result, the range clamp and every day or detail request read and rewrite, so that text is the
 * screen's shared date state. onCreate builds the tab bar, sets the default dates and opens the
 * month view; onResume checks login before it checks button rights and refreshes the balance.
 * Request callbacks touch views only through runOnUiThread, and the first three tabs send the user
 * back to SetupActivity.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import java.util.List;

public class StatisticsActivity20220228old extends Activity {
	/**
	 * Held per instance; each onCreate sets it to the host of the new layout.
	 */
	private TabHost _tabHost;				//탭 호스트 객체
	/**
	 * Adapter for the list that onClickViewDetailedList fills; null until the first load, then
	 * replaced by a new adapter in onPostExecute on each load.
	 */
	private StatisticsAdapter _adapterList = null;
	/**
	 * Which date button opened the calendar: 1 for the start button, any other value for the end
	 * button. _MakeButton reads it when the picked date comes back, because the result itself
	 * carries only the date.
	 */
	private int _iDayCalendarWhich = 1;
	/**
	 * Month choices of the latest month dialog, kept in a field so the dialog's click listener can
	 * index the same array the dialog was built from.
	 */
	private CharSequence[] _GetMonthSelect_itemsListSelect = null;
	/**
	 * Holds the clicked entry only between the dialog click and the runnable that copies it into
	 * the month label.
	 */
	private String _GetMonthSelect_month = "";		//메뉴 토스트로 부터 클릭한 연월 받아오는 임시 변수
	/**
	 * Guard for _ShowSumPart: true once per-agent sums have been requested, so switching back to
	 * the day view does not fetch again; onCreate and a confirmed calendar pick set it to false to
	 * force a new request.
	 */
	private boolean _bShowSumPartCalled = false;
	
	/**
	 * Rows for the detail list; _SetStatisticsItem replaces it with a new list on each load, and
	 * onPostExecute wraps whichever list is current in a new adapter.
	 */
	private ArrayList<StatisticItemClass> alStatisticsItemSet = new ArrayList<StatisticItemClass>();

	/** 백버튼 처리 */
	@Override
	public void onBackPressed() {
		// The wait box is closed first so a box opened by _OpenCalendar or a list load does not
		// stay on screen; back presses and the first three tabs all leave through here to
		// SetupActivity and finish this activity.
		ToolsClass.WaitboxClose();
		ToolsClass.StartActivityAndFinish(this, new Intent(this, SetupActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// The instance is stored in GlobalClass before super.onCreate, so the global refers to
		// this activity from the start of creation.
		GlobalClass.oThisStatisticsActivity20220228old = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics20220228old);
		// _InitTab has to follow setContentView because it finds the TabHost in the inflated
		// layout.
		_InitTab();
		// Cleared so that the first switch to the day view issues a fresh sum request.
		_bShowSumPartCalled = false;
		Button btn1 = (Button) findViewById(R.id.statistics_datepicker);
		Button btn2 = (Button) findViewById(R.id.statistics_datepicker2);
		// Before hour 7, as reported by ToolsClass.GetDateHour, the default day is the previous
		// one: at hour 6 both buttons show today's date moved back one day by DateAddDays, while
		// at hour 7 or later they show today. Both buttons get the same value, so the default
		// range covers a single day.
		if (ToolsClass.GetDateHour() < 7) {
			// Only the first ten characters of the current date-time text are kept; this dashed
			// date text is what _OpenCalendar later splits and _NormalizeDateCondition compares.
			String sDate1 = ToolsClass.GetDateTimeStringNow().substring(0, 10);
			String sDate2 = ToolsClass.DateAddDays(sDate1, -1);
			btn1.setText(sDate2);
			btn2.setText(sDate2);
		}
		else {
			btn1.setText(ToolsClass.GetDateTimeStringNow().substring(0, 10));
			btn2.setText(ToolsClass.GetDateTimeStringNow().substring(0, 10));
		}
		// The screen opens on the month view, which sets the month label and starts the month
		// summary request.
		_MonthViewClick();
	}
	/**
	 * Runs on each return to the screen, so login, button rights and the balance are checked again
	 * every time, not only at creation.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 자동 로그인
		GlobalClass.LoginStatusLoad(this);
		
		// 로그인상태가 아닐경우 로그인 창 띄우는 코드
		if (GlobalClass.sUserId.equals("")) {
        	// With no user id loaded, the activity moves to LoginActivity and sets the shared
        	// preference EndServiceFlag to "1".
        	ToolsClass.StartActivityAndFinish(this, new Intent(this, LoginActivity.class));
			GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");	// 강제로 서비스 종료 플래그				
			// Returning here skips the rights check and the balance refresh for a screen without a
			// logged-in user.
			return;
      	}
		
		//기사 버튼 권한 체크
		_CheckButtonRights();
		
		// 잔액 갱신
		_RemainMoneyRefresh();
	}
	/**
	 * Reads the group's statistics view setting asynchronously and shows or hides the detail
	 * button from one bit of it. The value is stored in
	 * GlobalClass.lWorkerStatisticsViewSettingFlag before it is tested, so the global holds the
	 * latest reply even when the button is left unchanged.
	 */
	private void _CheckButtonRights() {
		DataClass.GetWorkerStatisticsViewSettingFlagAsync(GlobalClass.sUserGroup).thenAccept(aa -> {
			GlobalClass.lWorkerStatisticsViewSettingFlag = aa;

			//값 없는경우 설정값 다시 읽어오기
			if (GlobalClass.lWorkerStatisticsViewSettingFlag < 0L) {
				// For a negative value the refresh flag is raised and the callback thread sleeps
				// one second before returning, so the detail button keeps whatever visibility it
				// had until a later onResume tries again.
				GlobalClass.bWorkerStatisticsViewSettingFlagRefresh = true;	//값 리프레쉬 플래그 쏨
				ToolsClass.Sleep(1000L);
				return;
			}

			// The visibility change goes through runOnUiThread because thenAccept may run on the
			// thread that completed the request.
			StatisticsActivity20220228old.this.runOnUiThread(() -> {
				// 버튼 권한 체크
				int iStateVisibility;
				long lBitFlag;
				// Bit 0x0200 decides the detail button: a flag of 0x0300 gives 0x0300 & 0x0200 =
				// 0x0200 and keeps it visible, while 0x0100 gives 0 and hides it. INVISIBLE keeps
				// its space, so the month and day buttons do not shift.
				lBitFlag = 0x0200;
				iStateVisibility = View.VISIBLE;
				if ((GlobalClass.lWorkerStatisticsViewSettingFlag & lBitFlag) == 0) {
					iStateVisibility = View.INVISIBLE;
				}
				TextView tvDetail = (TextView) findViewById(R.id.statistics_detailview);
				// The null check and the empty catch let the callback end without effect when the
				// view cannot be found or changed.
				if (tvDetail != null) {
					try {
						tvDetail.setVisibility(iStateVisibility);
					} catch (Exception e) {
					}
				}
			});
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Accessor that the tab listener uses to read the selected index.
	 */
	private TabHost _GetTabHost() {
	    return _tabHost;
	}
	
	// tabhost 리스너 정의
	private void _InitTab() {
		// TabHost.setup must run before addTab when the host is found with findViewById rather
		// than hosted by a TabActivity; the host is kept in _tabHost for the listener and the
		// color loops.
		_tabHost = (TabHost) findViewById(R.id.statistics_tabHost);
		_tabHost.setup();
		//탭 스트립 비활성화
		TabWidget tabWidget = _tabHost.getTabWidget();
		// With the strip disabled, the background colors painted below are the only mark of the
		// selected tab.
		tabWidget.setStripEnabled(false);
		
		//대기 탭 추가
		TabHost.TabSpec spec1 = _tabHost.newTabSpec("대기");
		// All four tabs use the same content view, so changing tabs never swaps content; what a
		// tab does comes from the listener's switch.
		spec1.setContent(R.id.statistics_tabwait);
		spec1.setIndicator("", TabUtils.getTabDrawable(this, R.drawable.tab1pic));
		_tabHost.addTab(spec1);

		//배정 탭 추가
		TabHost.TabSpec spec2 = _tabHost.newTabSpec("배정");
		spec2.setContent(R.id.statistics_tabwait);
		spec2.setIndicator("", TabUtils.getTabDrawable(this, R.drawable.tab2pic));
		_tabHost.addTab(spec2);

		//완료 탭 추가
		TabHost.TabSpec spec3 = _tabHost.newTabSpec("완료");
		spec3.setContent(R.id.statistics_tabwait);
		spec3.setIndicator("", TabUtils.getTabDrawable(this, R.drawable.tab3pic));
		_tabHost.addTab(spec3);

		//설정 탭 추가
		TabHost.TabSpec spec4 = _tabHost.newTabSpec("설정");
		spec4.setContent(R.id.statistics_tabwait);
		spec4.setIndicator("", TabUtils.getTabDrawable(this, R.drawable.tab4pic));
		_tabHost.addTab(spec4);
		
		// 초기 탭 지정
		_tabHost.setCurrentTab(3);
		
		// 겉 색 설정
		int iTabNumber = _GetTabHost().getCurrentTab();
		// Every tab is painted white first, and the loop stops at the first tab that cannot be
		// painted; the selected tab is then painted blue, so only one tab stands out.
		for(int i=0;i<4;i++) {
			try {
				_tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));			
			} catch (Exception e) {
				break;
			}
		}
		_tabHost.getTabWidget().getChildAt(iTabNumber).setBackgroundColor(Color.parseColor("#0070ff"));	//하늘색
		
		// 탭 선택시 동작 되는 탭 리스너
		_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {
				// 겉 색 설정
				int iTabNumber = _GetTabHost().getCurrentTab();
				for(int i=0;i<4;i++) {
					try {
						_tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));			
					} catch (Exception e) {
						break;
					}
				}
				_tabHost.getTabWidget().getChildAt(iTabNumber).setBackgroundColor(Color.parseColor("#0070ff"));	//하늘색
				
				//탭 갯수대로 해줌
				switch(iTabNumber) {

				//대기탭
				case 0:
					// Tabs 0, 1 and 2 store job modes 1, 2 and 4 in GlobalClass.iCurJobMode_Sync
					// before leaving through onBackPressed, so the mode is already set when
					// SetupActivity starts.
					GlobalClass.iCurJobMode_Sync = 1;	//대기
					onBackPressed();
					break;
				//배정탭
				case 1:
					GlobalClass.iCurJobMode_Sync = 2;	//배정
					onBackPressed();
					break;
				//완료탭
				case 2:
					GlobalClass.iCurJobMode_Sync = 4;	//완료
					onBackPressed();
					break;
				//설정탭
				case 3:
					// The settings tab corresponds to this screen, so selecting it only recolors
					// the tabs.
					break;
				//디폴트
				default:
					break;
				}
			}
		});
	}
	
	/** 달력 열기 */
	public void _OpenCalendar(int iWhich) {
		// Shows a wait box, records which button asked, and hands the button's current date to
		// DatePickerActivity when the text has the expected form.
		ToolsClass.WaitboxShow(this, "", "달력 표시 중");

		// Stored before the picker starts, because onActivityResult receives only the picked date
		// and needs this value to know which button to update.
		_iDayCalendarWhich = iWhich;
		Button btn;
		if (iWhich == 1)
			btn = (Button) findViewById(R.id.statistics_datepicker);
		else
			btn = (Button) findViewById(R.id.statistics_datepicker2);
		
		// With dashes removed, a ten-character yyyy-MM-dd text becomes eight digits that are split
		// 4/2/2 into the year, month and day extras. Text of any other length sends no extras at
		// all.
		String sDate = btn.getText().toString().replace("-", "");
		Intent calintent = new Intent(this, DatePickerActivity.class);
		if (sDate.length() == 8) {
			calintent.putExtra("year", sDate.substring(0, 4));
			calintent.putExtra("month", sDate.substring(4, 6));
			calintent.putExtra("day", sDate.substring(6, 8));			
		}
		// Request code 100 is passed, but onActivityResult tests only the result code.
		startActivityForResult(calintent, 100);
	}
	
	/** 날짜 선택 클릭 이벤트 */
	public void onClickDatePicker(View view) {
		// Start-date button handler; the picked date will also reset the end date.
		_OpenCalendar(1);
	}

	/** 날짜 선택 클릭 이벤트 */
	public void onClickDatePicker2(View view) {
		// End-date button handler; the picked date changes only the end date.
		_OpenCalendar(2);
	}
	
	/** 월 선택 클릭 이벤트 */
	public void onClickMonthSelect(View view) {
		// Opens the dialog that lists the current month and the two before it.
		_GetMonthSelection();
	}
	
	/**
	 * Requests the month summary for the month shown in the label, with GlobalClass.sUserGroup and
	 * GlobalClass.sUserName2, and passes the reply text to _DisplayAllSummary.
	 */
	private void _ViewMonthAllSummary() {
		// The label holds seven-character month text, set by _MonthViewClick or by the month
		// dialog before this is called.
		String sMonth = ((TextView) findViewById(R.id.statistics_monthselect)).getText().toString();
		
		DataClass.GetWorkerStatisticsMonthSummary20220228oldAsync(sMonth, GlobalClass.sUserGroup, GlobalClass.sUserName2).thenAccept(aa -> {
			// The reply is drawn on the UI thread because _DisplayAllSummary changes views.
			StatisticsActivity20220228old.this.runOnUiThread(() -> {
				_DisplayAllSummary(aa);
			});
		});
	}

	/**
	 * Returns false when the month rows are absent from the layout or hiding any of them throws,
	 * and _DisplayAllSummary then leaves the screen as it is. Otherwise all 31 rows end hidden,
	 * and _DisplayAllSummaryOne shows again only the days it keeps.
	 */
	private boolean _DisplayAllSummaryHideAll() {
		LinearLayout llcon = (LinearLayout) findViewById(R.id.statistics_month1linelayout);
		// Row 1 stands in for the whole set: if row 1 is missing, no row is touched.
		if (llcon == null) return false;
		
		try {
			((LinearLayout) findViewById(R.id.statistics_month1linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month2linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month3linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month4linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month5linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month6linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month7linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month8linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month9linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month10linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month11linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month12linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month13linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month14linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month15linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month16linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month17linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month18linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month19linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month20linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month21linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month22linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month23linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month24linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month25linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month26linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month27linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month28linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month29linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month30linelayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.statistics_month31linelayout)).setVisibility(View.GONE);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Maps a day to its row layout id. Days 1 to 30 map directly; every other value, including 31,
	 * 0 or a negative day, falls to row 31.
	 */
	private int _DisplayAllSummaryGetIdLayout(int iDay) {
		switch (iDay) {
		case 1 :
			return R.id.statistics_month1linelayout;
		case 2 :
			return R.id.statistics_month2linelayout;
		case 3 :
			return R.id.statistics_month3linelayout;
		case 4 :
			return R.id.statistics_month4linelayout;
		case 5 :
			return R.id.statistics_month5linelayout;
		case 6 :
			return R.id.statistics_month6linelayout;
		case 7 :
			return R.id.statistics_month7linelayout;
		case 8 :
			return R.id.statistics_month8linelayout;
		case 9 :
			return R.id.statistics_month9linelayout;
		case 10 :
			return R.id.statistics_month10linelayout;
		case 11 :
			return R.id.statistics_month11linelayout;
		case 12 :
			return R.id.statistics_month12linelayout;
		case 13 :
			return R.id.statistics_month13linelayout;
		case 14 :
			return R.id.statistics_month14linelayout;
		case 15 :
			return R.id.statistics_month15linelayout;
		case 16 :
			return R.id.statistics_month16linelayout;
		case 17 :
			return R.id.statistics_month17linelayout;
		case 18 :
			return R.id.statistics_month18linelayout;
		case 19 :
			return R.id.statistics_month19linelayout;
		case 20 :
			return R.id.statistics_month20linelayout;
		case 21 :
			return R.id.statistics_month21linelayout;
		case 22 :
			return R.id.statistics_month22linelayout;
		case 23 :
			return R.id.statistics_month23linelayout;
		case 24 :
			return R.id.statistics_month24linelayout;
		case 25 :
			return R.id.statistics_month25linelayout;
		case 26 :
			return R.id.statistics_month26linelayout;
		case 27 :
			return R.id.statistics_month27linelayout;
		case 28 :
			return R.id.statistics_month28linelayout;
		case 29 :
			return R.id.statistics_month29linelayout;
		case 30 :
			return R.id.statistics_month30linelayout;
		default :
			return R.id.statistics_month31linelayout;
		}
	}

	/**
	 * Same day mapping as the row lookup, for the TextView that shows the day number.
	 */
	private int _DisplayAllSummaryGetIdDate(int iDay) {
		switch (iDay) {
		case 1 :
			return R.id.statistics_month1date;
		case 2 :
			return R.id.statistics_month2date;
		case 3 :
			return R.id.statistics_month3date;
		case 4 :
			return R.id.statistics_month4date;
		case 5 :
			return R.id.statistics_month5date;
		case 6 :
			return R.id.statistics_month6date;
		case 7 :
			return R.id.statistics_month7date;
		case 8 :
			return R.id.statistics_month8date;
		case 9 :
			return R.id.statistics_month9date;
		case 10 :
			return R.id.statistics_month10date;
		case 11 :
			return R.id.statistics_month11date;
		case 12 :
			return R.id.statistics_month12date;
		case 13 :
			return R.id.statistics_month13date;
		case 14 :
			return R.id.statistics_month14date;
		case 15 :
			return R.id.statistics_month15date;
		case 16 :
			return R.id.statistics_month16date;
		case 17 :
			return R.id.statistics_month17date;
		case 18 :
			return R.id.statistics_month18date;
		case 19 :
			return R.id.statistics_month19date;
		case 20 :
			return R.id.statistics_month20date;
		case 21 :
			return R.id.statistics_month21date;
		case 22 :
			return R.id.statistics_month22date;
		case 23 :
			return R.id.statistics_month23date;
		case 24 :
			return R.id.statistics_month24date;
		case 25 :
			return R.id.statistics_month25date;
		case 26 :
			return R.id.statistics_month26date;
		case 27 :
			return R.id.statistics_month27date;
		case 28 :
			return R.id.statistics_month28date;
		case 29 :
			return R.id.statistics_month29date;
		case 30 :
			return R.id.statistics_month30date;
		default :
			return R.id.statistics_month31date;
		}
	}

	/**
	 * Same day mapping, for the TextView that shows the day's count.
	 */
	private int _DisplayAllSummaryGetIdCount(int iDay) {
		switch (iDay) {
		case 1 :
			return R.id.statistics_month1count;
		case 2 :
			return R.id.statistics_month2count;
		case 3 :
			return R.id.statistics_month3count;
		case 4 :
			return R.id.statistics_month4count;
		case 5 :
			return R.id.statistics_month5count;
		case 6 :
			return R.id.statistics_month6count;
		case 7 :
			return R.id.statistics_month7count;
		case 8 :
			return R.id.statistics_month8count;
		case 9 :
			return R.id.statistics_month9count;
		case 10 :
			return R.id.statistics_month10count;
		case 11 :
			return R.id.statistics_month11count;
		case 12 :
			return R.id.statistics_month12count;
		case 13 :
			return R.id.statistics_month13count;
		case 14 :
			return R.id.statistics_month14count;
		case 15 :
			return R.id.statistics_month15count;
		case 16 :
			return R.id.statistics_month16count;
		case 17 :
			return R.id.statistics_month17count;
		case 18 :
			return R.id.statistics_month18count;
		case 19 :
			return R.id.statistics_month19count;
		case 20 :
			return R.id.statistics_month20count;
		case 21 :
			return R.id.statistics_month21count;
		case 22 :
			return R.id.statistics_month22count;
		case 23 :
			return R.id.statistics_month23count;
		case 24 :
			return R.id.statistics_month24count;
		case 25 :
			return R.id.statistics_month25count;
		case 26 :
			return R.id.statistics_month26count;
		case 27 :
			return R.id.statistics_month27count;
		case 28 :
			return R.id.statistics_month28count;
		case 29 :
			return R.id.statistics_month29count;
		case 30 :
			return R.id.statistics_month30count;
		default :
			return R.id.statistics_month31count;
		}
	}

	/**
	 * Same day mapping, for the TextView that shows the day's money total.
	 */
	private int _DisplayAllSummaryGetIdMoney(int iDay) {
		switch (iDay) {
		case 1 :
			return R.id.statistics_month1money;
		case 2 :
			return R.id.statistics_month2money;
		case 3 :
			return R.id.statistics_month3money;
		case 4 :
			return R.id.statistics_month4money;
		case 5 :
			return R.id.statistics_month5money;
		case 6 :
			return R.id.statistics_month6money;
		case 7 :
			return R.id.statistics_month7money;
		case 8 :
			return R.id.statistics_month8money;
		case 9 :
			return R.id.statistics_month9money;
		case 10 :
			return R.id.statistics_month10money;
		case 11 :
			return R.id.statistics_month11money;
		case 12 :
			return R.id.statistics_month12money;
		case 13 :
			return R.id.statistics_month13money;
		case 14 :
			return R.id.statistics_month14money;
		case 15 :
			return R.id.statistics_month15money;
		case 16 :
			return R.id.statistics_month16money;
		case 17 :
			return R.id.statistics_month17money;
		case 18 :
			return R.id.statistics_month18money;
		case 19 :
			return R.id.statistics_month19money;
		case 20 :
			return R.id.statistics_month20money;
		case 21 :
			return R.id.statistics_month21money;
		case 22 :
			return R.id.statistics_month22money;
		case 23 :
			return R.id.statistics_month23money;
		case 24 :
			return R.id.statistics_month24money;
		case 25 :
			return R.id.statistics_month25money;
		case 26 :
			return R.id.statistics_month26money;
		case 27 :
			return R.id.statistics_month27money;
		case 28 :
			return R.id.statistics_month28money;
		case 29 :
			return R.id.statistics_month29money;
		case 30 :
			return R.id.statistics_month30money;
		default :
			return R.id.statistics_month31money;
		}
	}

	/**
	 * Same day mapping, for the TextView that shows the EtcIn amount and count.
	 */
	private int _DisplayAllSummaryGetIdEtcIn(int iDay) {
		switch (iDay) {
		case 1 :
			return R.id.statistics_month1etcin;
		case 2 :
			return R.id.statistics_month2etcin;
		case 3 :
			return R.id.statistics_month3etcin;
		case 4 :
			return R.id.statistics_month4etcin;
		case 5 :
			return R.id.statistics_month5etcin;
		case 6 :
			return R.id.statistics_month6etcin;
		case 7 :
			return R.id.statistics_month7etcin;
		case 8 :
			return R.id.statistics_month8etcin;
		case 9 :
			return R.id.statistics_month9etcin;
		case 10 :
			return R.id.statistics_month10etcin;
		case 11 :
			return R.id.statistics_month11etcin;
		case 12 :
			return R.id.statistics_month12etcin;
		case 13 :
			return R.id.statistics_month13etcin;
		case 14 :
			return R.id.statistics_month14etcin;
		case 15 :
			return R.id.statistics_month15etcin;
		case 16 :
			return R.id.statistics_month16etcin;
		case 17 :
			return R.id.statistics_month17etcin;
		case 18 :
			return R.id.statistics_month18etcin;
		case 19 :
			return R.id.statistics_month19etcin;
		case 20 :
			return R.id.statistics_month20etcin;
		case 21 :
			return R.id.statistics_month21etcin;
		case 22 :
			return R.id.statistics_month22etcin;
		case 23 :
			return R.id.statistics_month23etcin;
		case 24 :
			return R.id.statistics_month24etcin;
		case 25 :
			return R.id.statistics_month25etcin;
		case 26 :
			return R.id.statistics_month26etcin;
		case 27 :
			return R.id.statistics_month27etcin;
		case 28 :
			return R.id.statistics_month28etcin;
		case 29 :
			return R.id.statistics_month29etcin;
		case 30 :
			return R.id.statistics_month30etcin;
		default :
			return R.id.statistics_month31etcin;
		}
	}

	/**
	 * Same day mapping, for the TextView that shows the EtcOut amount and count.
	 */
	private int _DisplayAllSummaryGetIdEtcOut(int iDay) {
		switch (iDay) {
		case 1 :
			return R.id.statistics_month1etcout;
		case 2 :
			return R.id.statistics_month2etcout;
		case 3 :
			return R.id.statistics_month3etcout;
		case 4 :
			return R.id.statistics_month4etcout;
		case 5 :
			return R.id.statistics_month5etcout;
		case 6 :
			return R.id.statistics_month6etcout;
		case 7 :
			return R.id.statistics_month7etcout;
		case 8 :
			return R.id.statistics_month8etcout;
		case 9 :
			return R.id.statistics_month9etcout;
		case 10 :
			return R.id.statistics_month10etcout;
		case 11 :
			return R.id.statistics_month11etcout;
		case 12 :
			return R.id.statistics_month12etcout;
		case 13 :
			return R.id.statistics_month13etcout;
		case 14 :
			return R.id.statistics_month14etcout;
		case 15 :
			return R.id.statistics_month15etcout;
		case 16 :
			return R.id.statistics_month16etcout;
		case 17 :
			return R.id.statistics_month17etcout;
		case 18 :
			return R.id.statistics_month18etcout;
		case 19 :
			return R.id.statistics_month19etcout;
		case 20 :
			return R.id.statistics_month20etcout;
		case 21 :
			return R.id.statistics_month21etcout;
		case 22 :
			return R.id.statistics_month22etcout;
		case 23 :
			return R.id.statistics_month23etcout;
		case 24 :
			return R.id.statistics_month24etcout;
		case 25 :
			return R.id.statistics_month25etcout;
		case 26 :
			return R.id.statistics_month26etcout;
		case 27 :
			return R.id.statistics_month27etcout;
		case 28 :
			return R.id.statistics_month28etcout;
		case 29 :
			return R.id.statistics_month29etcout;
		case 30 :
			return R.id.statistics_month30etcout;
		default :
			return R.id.statistics_month31etcout;
		}
	}

	/**
	 * Fills or hides one day row. All six ids come from the lookups above, so any day outside 1 to
	 * 30 writes into row 31.
	 */
	private void _DisplayAllSummaryOne(int iDay, long lOkCount, long lTotalMoney, long lEtcInCount, long lEtcInMoney, long lEtcOutCount, long lEtcOutMoney) {
		int idLayout = _DisplayAllSummaryGetIdLayout(iDay);
		int idDate = _DisplayAllSummaryGetIdDate(iDay);
		int idCount = _DisplayAllSummaryGetIdCount(iDay);
		int idMoney = _DisplayAllSummaryGetIdMoney(iDay);
		int idEtcIn = _DisplayAllSummaryGetIdEtcIn(iDay);
		int idEtcOut = _DisplayAllSummaryGetIdEtcOut(iDay);
		
		String sDate = ((TextView) findViewById(R.id.statistics_monthselect)).getText().toString();
		// The date is the month label, a dash and the two-digit day, so month text yyyy-MM with
		// day 5 gives yyyy-MM-05; that text is checked for validity and then compared with today.
		sDate = sDate + "-" + String.format("%02d", iDay);
		// A row whose built date ToolsClass.DateIsValid rejects is hidden and left unfilled.
		if (ToolsClass.DateIsValid(sDate) == false) {
			((LinearLayout) findViewById(idLayout)).setVisibility(View.GONE);
			return;
		}
		else {
			// Plain string comparison orders these dates correctly because both sides share the
			// same zero-padded year-month-day layout; a day after today compares greater and its
			// row is hidden.
			if (sDate.compareTo(ToolsClass.substring(ToolsClass.GetDateTimeStringNow(), 0, 10)) > 0) {
				((LinearLayout) findViewById(idLayout)).setVisibility(View.GONE);
				return;
			}
			else {
				((LinearLayout) findViewById(idLayout)).setVisibility(View.VISIBLE);
			}
		}
		
		// The day cell shows the two-digit day, and the catch falls back to
		// ToolsClass.Num2CommaString of the day.
		try {
			((TextView) findViewById(idDate)).setText(String.format("%02d", iDay));
		} catch (Exception e) {
			((TextView) findViewById(idDate)).setText(ToolsClass.Num2CommaString(iDay));
		}
		((TextView) findViewById(idCount)).setText(ToolsClass.Num2CommaString(lOkCount));
		((TextView) findViewById(idMoney)).setText(ToolsClass.Num2CommaString(lTotalMoney));
		// The EtcIn cell shows the money followed by the count in parentheses, but only when the
		// count is above zero: a count of 0 with money 5000 leaves the cell empty.
		String sOut = "";
		if (lEtcInCount > 0)
			sOut = ToolsClass.Num2CommaString(lEtcInMoney) + "(" + ToolsClass.Num2CommaString(lEtcInCount) + ")";
		((TextView) findViewById(idEtcIn)).setText(sOut);
		// The text is reset before the EtcOut cell is built, so nothing from the EtcIn cell
		// carries over.
		sOut = "";
		if (lEtcOutCount > 0)
			sOut = ToolsClass.Num2CommaString(lEtcOutMoney) + "(" + ToolsClass.Num2CommaString(lEtcOutCount) + ")";
		((TextView) findViewById(idEtcOut)).setText(sOut);
	}

	/**
	 * Writes the totals row with the same rules as a day row; each etc cell appears only when its
	 * summed count is above zero.
	 */
	private void _DisplayAllSummarySum(long lOkCount, long lTotalMoney, long lEtcInCount, long lEtcInMoney, long lEtcOutCount, long lEtcOutMoney) {
		((TextView) findViewById(R.id.statistics_monthsumcount)).setText(ToolsClass.Num2CommaString(lOkCount));
		((TextView) findViewById(R.id.statistics_monthsummoney)).setText(ToolsClass.Num2CommaString(lTotalMoney));
		String sOut = "";
		if (lEtcInCount > 0)
			sOut = ToolsClass.Num2CommaString(lEtcInMoney) + "(" + ToolsClass.Num2CommaString(lEtcInCount) + ")";
		((TextView) findViewById(R.id.statistics_monthsumetcin)).setText(sOut);
		sOut = "";
		if (lEtcOutCount > 0)
			sOut = ToolsClass.Num2CommaString(lEtcOutMoney) + "(" + ToolsClass.Num2CommaString(lEtcOutCount) + ")";
		((TextView) findViewById(R.id.statistics_monthsumetcout)).setText(sOut);
	}
	
	/** 해당월 달력 표시해주는 메소드 */
	private void _DisplayAllSummary(String sData) {
		// Stops before reading the reply when the month rows are not in the layout.
		if (_DisplayAllSummaryHideAll() == false) {
			return;
		}

		// Running totals for the sums row, one per column, built from the same values that fill
		// the day rows.
		long lSumOutCount = 0;
		long lSumOutMoney = 0;
		long lSumEtcInCount = 0;
		long lSumEtcInMoney = 0;
		long lSumEtcOutCount = 0;
		long lSumEtcOutMoney = 0;
		// 31일부터 1일까지 거꾸로 하나씩 루핑
		for (int i = 31; i > 0; i--) {
			// A day's values come from tags named by the column and the day, for example okcount12
			// and totalmoney12 for day 12, each read through ToolsClass.ToLong.
			long lOkCount = ToolsClass.ToLong(ToolsClass.XmlGetValue(sData, "okcount" + String.valueOf(i)));
			long lTotalMoney = ToolsClass.ToLong(ToolsClass.XmlGetValue(sData, "totalmoney" + String.valueOf(i)));
			long lEtcInCount = ToolsClass.ToLong(ToolsClass.XmlGetValue(sData, "etcincount" + String.valueOf(i)));
			long lEtcInMoney = ToolsClass.ToLong(ToolsClass.XmlGetValue(sData, "etcinmoney" + String.valueOf(i)));
			long lEtcOutCount = ToolsClass.ToLong(ToolsClass.XmlGetValue(sData, "etcoutcount" + String.valueOf(i)));
			long lEtcOutMoney = ToolsClass.ToLong(ToolsClass.XmlGetValue(sData, "etcoutmoney" + String.valueOf(i)));
			// Each day's values are added to the totals even when _DisplayAllSummaryOne then hides
			// that day's row as invalid or later than today.
			lSumOutCount = lSumOutCount + lOkCount;
			lSumOutMoney = lSumOutMoney + lTotalMoney;
			lSumEtcInCount = lSumEtcInCount + lEtcInCount;
			lSumEtcInMoney = lSumEtcInMoney + lEtcInMoney;

			lSumEtcOutCount = lSumEtcOutCount + lEtcOutCount;
			lSumEtcOutMoney = lSumEtcOutMoney + lEtcOutMoney;
			
			// Each row is filled with its own day's values right after they are added to the
			// totals.
			_DisplayAllSummaryOne(i, lOkCount, lTotalMoney, lEtcInCount, lEtcInMoney, lEtcOutCount, lEtcOutMoney);
		}
		// Totals are written once, after all 31 days have been read.
		_DisplayAllSummarySum(lSumOutCount, lSumOutMoney, lSumEtcInCount, lSumEtcInMoney, lSumEtcOutCount, lSumEtcOutMoney);
	}
	
	/** 연월 선택 */
	private void _GetMonthSelection() {
		// 이번 달부터 최근 3개월을 표시해주기 위한 List
		List<String> MonthList = new ArrayList<String>();
		// The list starts with the current month and steps back one month at a time with
		// DateAddMonth, giving three entries with the newest first; each entry keeps the first
		// seven characters of the shifted date text.
		String sDate = ToolsClass.GetDateTimeStringNow();
		MonthList.add(sDate.substring(0, 7));
		sDate = ToolsClass.DateAddMonth(sDate, -1);
		MonthList.add(sDate.substring(0, 7));
		sDate = ToolsClass.DateAddMonth(sDate, -1);
		MonthList.add(sDate.substring(0, 7));
		// 여기까지 리스트에 집어넣는 코드
		
		_GetMonthSelect_itemsListSelect = (CharSequence[]) MonthList.toArray(new CharSequence[MonthList.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("년월선택");

		// 항목을 선택 가능하게 만드는 코드
		builder.setItems(_GetMonthSelect_itemsListSelect, new DialogInterface.OnClickListener() {
			// The clicked index selects from the array this dialog was built from.
			public void onClick(DialogInterface dialog, int item) {
				_GetMonthSelect_month = _GetMonthSelect_itemsListSelect[item].toString();
				// Dialog clicks arrive on the UI thread, where runOnUiThread runs the task at
				// once. The label is set before _ViewMonthAllSummary because that method reads the
				// month from the label.
				StatisticsActivity20220228old.this.runOnUiThread(new Runnable() {
					public void run() {
						((TextView) findViewById(R.id.statistics_monthselect)).setText(_GetMonthSelect_month);
						_ViewMonthAllSummary();
					}
				});
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		// 여기까지 항목 선택
	}

	/**
	 * Marks the month button orange and the other two light blue, shows the month layout and the
	 * month input, and hides the day and detail layouts. INVISIBLE keeps the hidden layouts'
	 * space, while the unused date input is GONE.
	 */
	private void _MonthViewClick() {
		TextView tvMonth = (TextView) findViewById(R.id.statistics_monthview);
		TextView tvDay = (TextView) findViewById(R.id.statistics_dayview);
		TextView tvDetail = (TextView) findViewById(R.id.statistics_detailview);
		tvDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));
		tvMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));
		tvDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));

		LinearLayout llDay = (LinearLayout) findViewById(R.id.statistics_daylayout);
		LinearLayout llMonth = (LinearLayout) findViewById(R.id.statistics_monthlayout);
		LinearLayout llDetail = (LinearLayout) findViewById(R.id.statistics_detaillayout);
		llMonth.setVisibility(View.VISIBLE);
		llDay.setVisibility(View.INVISIBLE);
		llDetail.setVisibility(View.INVISIBLE);
		((LinearLayout) findViewById(R.id.statistics_monthinputlayout)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.statistics_dateinputlayout)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.statistics_monthselect)).setText(ToolsClass.GetDateTimeStringNow().subSequence(0, 7));
		
		// The label is reset to the current month before this fetch, so coming back to the month
		// view drops a month chosen earlier in the dialog.
		_ViewMonthAllSummary();
	}
	
	/**
	 * Day view: the same button and layout switching, with the day layout and the date inputs
	 * shown.
	 */
	private void _DayViewClick() {
		TextView tvMonth = (TextView) findViewById(R.id.statistics_monthview);
		TextView tvDay = (TextView) findViewById(R.id.statistics_dayview);
		TextView tvDetail = (TextView) findViewById(R.id.statistics_detailview);
		tvMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));
		tvDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));
		tvDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));

		LinearLayout llDay = (LinearLayout) findViewById(R.id.statistics_daylayout);
		LinearLayout llMonth = (LinearLayout) findViewById(R.id.statistics_monthlayout);
		LinearLayout llDetail = (LinearLayout) findViewById(R.id.statistics_detaillayout);
		llDay.setVisibility(View.VISIBLE);
		llMonth.setVisibility(View.INVISIBLE);
		llDetail.setVisibility(View.INVISIBLE);
		((LinearLayout) findViewById(R.id.statistics_monthinputlayout)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.statistics_dateinputlayout)).setVisibility(View.VISIBLE);

		// _ShowSumPart fetches per-agent sums only once until _bShowSumPartCalled is cleared, so
		// later switches to this view keep the rows already shown.
		_ShowSumPart();
	}
	
	/**
	 * Detail view: the same switching, with the detail layout and the date inputs shown.
	 */
	private void _DetailViewClick() {
		TextView tvMonth = (TextView) findViewById(R.id.statistics_monthview);
		TextView tvDay = (TextView) findViewById(R.id.statistics_dayview);
		TextView tvDetail = (TextView) findViewById(R.id.statistics_detailview);
		tvMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));
		tvDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));
		tvDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));

		LinearLayout llDay = (LinearLayout) findViewById(R.id.statistics_daylayout);
		LinearLayout llMonth = (LinearLayout) findViewById(R.id.statistics_monthlayout);
		LinearLayout llDetail = (LinearLayout) findViewById(R.id.statistics_detaillayout);
		llDay.setVisibility(View.INVISIBLE);
		llMonth.setVisibility(View.INVISIBLE);
		llDetail.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.statistics_monthinputlayout)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.statistics_dateinputlayout)).setVisibility(View.VISIBLE);

		// Unlike the day view, every switch to this view reloads the list through _ShowDetailList.
		_ShowDetailList();
	}
	
	/**
	 * Month view button handler.
	 */
	public void onClickStatisticsMonth(View view) {
		_MonthViewClick();
	}
	
	/**
	 * Day view button handler.
	 */
	public void onClickStatisticsDay(View view) {
		_DayViewClick();
	}

	/**
	 * Detail view button handler; the button can be hidden by _CheckButtonRights.
	 */
	public void onClickStatisticsDetail(View view) {
		_DetailViewClick();
	}
	
	/**
	 * Writes a date picked in the calendar back to the buttons. When the start button opened the
	 * calendar, both buttons get the date, so the range becomes that single day; when the end
	 * button opened it, only the end changes.
	 */
	private void _MakeButton(int year, int month, int date) {
		Button btn1 = (Button) findViewById(R.id.statistics_datepicker);
		Button btn2 = (Button) findViewById(R.id.statistics_datepicker2);
		if (_iDayCalendarWhich == 1) {
			btn1.setText(ToolsClass.MakeDate10String(year, month, date));
			btn2.setText(ToolsClass.MakeDate10String(year, month, date));
		}
		else {
			btn2.setText(ToolsClass.MakeDate10String(year, month, date));
		}
	}

	/**
	 * Called with the picker's result for any request code; only the result code is examined.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The year, month and day extras come back as strings, are converted with
			// ToolsClass.ToInt, and ToolsClass.MakeDate10String builds the button text from them.
			_MakeButton(ToolsClass.ToInt(data.getStringExtra("year")), ToolsClass.ToInt(data.getStringExtra("month")), ToolsClass.ToInt(data.getStringExtra("day")));
			// Clearing the guard before _ShowSumPart forces a new sum request for the new range.
			_bShowSumPartCalled = false;
			_ShowSumPart();
		}
		else {
			// A cancelled pick leaves both buttons unchanged and shows only a self-closing
			// message.
			GlobalClass.MessageBoxAutoClose("선택 취소");
		}
	}

	/**
	 * Puts the detail area in its button state: the list is hidden and the button that opens it is
	 * shown. _ShowSumPart calls this whenever sums are reloaded.
	 */
	private void _HideDetailedViewPart() {
		ListView lv = (ListView) findViewById(R.id.statistics_detaillistview);
		lv.setVisibility(View.INVISIBLE);
		Button btn = (Button) findViewById(R.id.statistics_detailbutton);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * The reverse of the method above, used by onClickViewDetailedList before the list loads.
	 */
	private void _ShowDetailedViewPart() {
		ListView lv = (ListView) findViewById(R.id.statistics_detaillistview);
		lv.setVisibility(View.VISIBLE);
		Button btn = (Button) findViewById(R.id.statistics_detailbutton);
		btn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clamps both buttons into the last 31 days and puts them in order. _ShowSumLines,
	 * _ShowDetailListPart and _ShowDetailList call it before reading the dates, so requests never
	 * go outside this window.
	 */
	private void _NormalizeDateCondition() {
		Button btn1 = (Button) findViewById(R.id.statistics_datepicker);
		Button btn2 = (Button) findViewById(R.id.statistics_datepicker2);
		String sDate1 = btn1.getText().toString();
		String sDate2 = btn2.getText().toString();
		// date range validation
		String sNowDate = ToolsClass.GetDateTimeStringNow().substring(0, 10);
		// The lower bound is today minus 31 days by DateAddDays and the upper bound is today.
		// String comparison is enough because all three texts share one zero-padded layout.
		String sLimitDate = ToolsClass.DateAddDays(sNowDate, -31);	// 현재 일로부터 31일 전
		// Each button is clamped separately: a start 40 days back becomes the lower bound, and a
		// date after today becomes today.
		if (sDate1.compareTo(sLimitDate) < 0) {
			sDate1 = sLimitDate;
		}
		else if (sDate1.compareTo(sNowDate) > 0) {
			sDate1 = sNowDate;
		}
		if (sDate2.compareTo(sLimitDate) < 0) {
			sDate2 = sLimitDate;
		}
		else if (sDate2.compareTo(sNowDate) > 0) {
			sDate2 = sNowDate;
		}
		// After clamping, a start later than the end is swapped with it, so a range picked
		// backwards is still sent from earlier to later.
		if (sDate1.compareTo(sDate2) > 0) {
			String sTemp = sDate1;
			sDate1 = sDate2;
			sDate2 = sTemp;
		}
		// The clamped values are written back, so the buttons show exactly the range that is sent.
		btn1.setText(sDate1);
		btn2.setText(sDate2);
	}

	/**
	 * Fills up to 30 per-agent rows from numbered tags such as agentname3, totalcount3, okcount3
	 * and totalmoney3. A row is shown only when its agent name is non-empty and is otherwise GONE,
	 * and its values are shown as the reply's raw text without number formatting.
	 */
	private void _ShowSumLines_SubUI(String sData) {
		String sAgentName1 = ToolsClass.XmlGetValue(sData, "agentname1");
		String sTotalCount1 = ToolsClass.XmlGetValue(sData, "totalcount1");
		String sOkCount1 = ToolsClass.XmlGetValue(sData, "okcount1");
		String sTotalMoney1 = ToolsClass.XmlGetValue(sData, "totalmoney1");
		LinearLayout llSumLine1 = (LinearLayout) findViewById(R.id.statistics_sumline1);
		// Only row 1 and its name view are checked: if either is missing, the method returns
		// before any row changes, and rows 2 to 30 are then expected to exist whenever row 1 does.
		if (llSumLine1 == null) return;
		if (sAgentName1.equals("") == false) {
			
			TextView tv = (TextView) findViewById(R.id.statistics_sum1_agentname);
			if (tv == null) return;
			
			((TextView) findViewById(R.id.statistics_sum1_agentname)).setText(sAgentName1);
			((TextView) findViewById(R.id.statistics_sum1_totalcount)).setText(sTotalCount1);
			((TextView) findViewById(R.id.statistics_sum1_normalcount)).setText(sOkCount1);
			((TextView) findViewById(R.id.statistics_sum1_sum)).setText(sTotalMoney1);
			llSumLine1.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine1.setVisibility(View.GONE);
		}
		// Rows 2 to 30 repeat the row 1 pattern, with the row number in both the tag names and the
		// view ids.
		String sAgentName2 = ToolsClass.XmlGetValue(sData, "agentname2");
		String sTotalCount2 = ToolsClass.XmlGetValue(sData, "totalcount2");
		String sOkCount2 = ToolsClass.XmlGetValue(sData, "okcount2");
		String sTotalMoney2 = ToolsClass.XmlGetValue(sData, "totalmoney2");
		LinearLayout llSumLine2 = (LinearLayout) findViewById(R.id.statistics_sumline2);
		if (sAgentName2.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum2_agentname)).setText(sAgentName2);
			((TextView) findViewById(R.id.statistics_sum2_totalcount)).setText(sTotalCount2);
			((TextView) findViewById(R.id.statistics_sum2_normalcount)).setText(sOkCount2);
			((TextView) findViewById(R.id.statistics_sum2_sum)).setText(sTotalMoney2);
			llSumLine2.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine2.setVisibility(View.GONE);
		}
		String sAgentName3 = ToolsClass.XmlGetValue(sData, "agentname3");
		String sTotalCount3 = ToolsClass.XmlGetValue(sData, "totalcount3");
		String sOkCount3 = ToolsClass.XmlGetValue(sData, "okcount3");
		String sTotalMoney3 = ToolsClass.XmlGetValue(sData, "totalmoney3");
		LinearLayout llSumLine3 = (LinearLayout) findViewById(R.id.statistics_sumline3);
		if (sAgentName3.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum3_agentname)).setText(sAgentName3);
			((TextView) findViewById(R.id.statistics_sum3_totalcount)).setText(sTotalCount3);
			((TextView) findViewById(R.id.statistics_sum3_normalcount)).setText(sOkCount3);
			((TextView) findViewById(R.id.statistics_sum3_sum)).setText(sTotalMoney3);
			llSumLine3.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine3.setVisibility(View.GONE);
		}
		String sAgentName4 = ToolsClass.XmlGetValue(sData, "agentname4");
		String sTotalCount4 = ToolsClass.XmlGetValue(sData, "totalcount4");
		String sOkCount4 = ToolsClass.XmlGetValue(sData, "okcount4");
		String sTotalMoney4 = ToolsClass.XmlGetValue(sData, "totalmoney4");
		LinearLayout llSumLine4 = (LinearLayout) findViewById(R.id.statistics_sumline4);
		if (sAgentName4.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum4_agentname)).setText(sAgentName4);
			((TextView) findViewById(R.id.statistics_sum4_totalcount)).setText(sTotalCount4);
			((TextView) findViewById(R.id.statistics_sum4_normalcount)).setText(sOkCount4);
			((TextView) findViewById(R.id.statistics_sum4_sum)).setText(sTotalMoney4);
			llSumLine4.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine4.setVisibility(View.GONE);
		}
		String sAgentName5 = ToolsClass.XmlGetValue(sData, "agentname5");
		String sTotalCount5 = ToolsClass.XmlGetValue(sData, "totalcount5");
		String sOkCount5 = ToolsClass.XmlGetValue(sData, "okcount5");
		String sTotalMoney5 = ToolsClass.XmlGetValue(sData, "totalmoney5");
		LinearLayout llSumLine5 = (LinearLayout) findViewById(R.id.statistics_sumline5);
		if (sAgentName5.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum5_agentname)).setText(sAgentName5);
			((TextView) findViewById(R.id.statistics_sum5_totalcount)).setText(sTotalCount5);
			((TextView) findViewById(R.id.statistics_sum5_normalcount)).setText(sOkCount5);
			((TextView) findViewById(R.id.statistics_sum5_sum)).setText(sTotalMoney5);
			llSumLine5.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine5.setVisibility(View.GONE);
		}
		String sAgentName6 = ToolsClass.XmlGetValue(sData, "agentname6");
		String sTotalCount6 = ToolsClass.XmlGetValue(sData, "totalcount6");
		String sOkCount6 = ToolsClass.XmlGetValue(sData, "okcount6");
		String sTotalMoney6 = ToolsClass.XmlGetValue(sData, "totalmoney6");
		LinearLayout llSumLine6 = (LinearLayout) findViewById(R.id.statistics_sumline6);
		if (sAgentName6.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum6_agentname)).setText(sAgentName6);
			((TextView) findViewById(R.id.statistics_sum6_totalcount)).setText(sTotalCount6);
			((TextView) findViewById(R.id.statistics_sum6_normalcount)).setText(sOkCount6);
			((TextView) findViewById(R.id.statistics_sum6_sum)).setText(sTotalMoney6);
			llSumLine6.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine6.setVisibility(View.GONE);
		}
		String sAgentName7 = ToolsClass.XmlGetValue(sData, "agentname7");
		String sTotalCount7 = ToolsClass.XmlGetValue(sData, "totalcount7");
		String sOkCount7 = ToolsClass.XmlGetValue(sData, "okcount7");
		String sTotalMoney7 = ToolsClass.XmlGetValue(sData, "totalmoney7");
		LinearLayout llSumLine7 = (LinearLayout) findViewById(R.id.statistics_sumline7);
		if (sAgentName7.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum7_agentname)).setText(sAgentName7);
			((TextView) findViewById(R.id.statistics_sum7_totalcount)).setText(sTotalCount7);
			((TextView) findViewById(R.id.statistics_sum7_normalcount)).setText(sOkCount7);
			((TextView) findViewById(R.id.statistics_sum7_sum)).setText(sTotalMoney7);
			llSumLine7.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine7.setVisibility(View.GONE);
		}
		String sAgentName8 = ToolsClass.XmlGetValue(sData, "agentname8");
		String sTotalCount8 = ToolsClass.XmlGetValue(sData, "totalcount8");
		String sOkCount8 = ToolsClass.XmlGetValue(sData, "okcount8");
		String sTotalMoney8 = ToolsClass.XmlGetValue(sData, "totalmoney8");
		LinearLayout llSumLine8 = (LinearLayout) findViewById(R.id.statistics_sumline8);
		if (sAgentName8.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum8_agentname)).setText(sAgentName8);
			((TextView) findViewById(R.id.statistics_sum8_totalcount)).setText(sTotalCount8);
			((TextView) findViewById(R.id.statistics_sum8_normalcount)).setText(sOkCount8);
			((TextView) findViewById(R.id.statistics_sum8_sum)).setText(sTotalMoney8);
			llSumLine8.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine8.setVisibility(View.GONE);
		}
		String sAgentName9 = ToolsClass.XmlGetValue(sData, "agentname9");
		String sTotalCount9 = ToolsClass.XmlGetValue(sData, "totalcount9");
		String sOkCount9 = ToolsClass.XmlGetValue(sData, "okcount9");
		String sTotalMoney9 = ToolsClass.XmlGetValue(sData, "totalmoney9");
		LinearLayout llSumLine9 = (LinearLayout) findViewById(R.id.statistics_sumline9);
		if (sAgentName9.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum9_agentname)).setText(sAgentName9);
			((TextView) findViewById(R.id.statistics_sum9_totalcount)).setText(sTotalCount9);
			((TextView) findViewById(R.id.statistics_sum9_normalcount)).setText(sOkCount9);
			((TextView) findViewById(R.id.statistics_sum9_sum)).setText(sTotalMoney9);
			llSumLine9.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine9.setVisibility(View.GONE);
		}
		String sAgentName10 = ToolsClass.XmlGetValue(sData, "agentname10");
		String sTotalCount10 = ToolsClass.XmlGetValue(sData, "totalcount10");
		String sOkCount10 = ToolsClass.XmlGetValue(sData, "okcount10");
		String sTotalMoney10 = ToolsClass.XmlGetValue(sData, "totalmoney10");
		LinearLayout llSumLine10 = (LinearLayout) findViewById(R.id.statistics_sumline10);
		if (sAgentName10.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum10_agentname)).setText(sAgentName10);
			((TextView) findViewById(R.id.statistics_sum10_totalcount)).setText(sTotalCount10);
			((TextView) findViewById(R.id.statistics_sum10_normalcount)).setText(sOkCount10);
			((TextView) findViewById(R.id.statistics_sum10_sum)).setText(sTotalMoney10);
			llSumLine10.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine10.setVisibility(View.GONE);
		}
		String sAgentName11 = ToolsClass.XmlGetValue(sData, "agentname11");
		String sTotalCount11 = ToolsClass.XmlGetValue(sData, "totalcount11");
		String sOkCount11 = ToolsClass.XmlGetValue(sData, "okcount11");
		String sTotalMoney11 = ToolsClass.XmlGetValue(sData, "totalmoney11");
		LinearLayout llSumLine11 = (LinearLayout) findViewById(R.id.statistics_sumline11);
		if (sAgentName11.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum11_agentname)).setText(sAgentName11);
			((TextView) findViewById(R.id.statistics_sum11_totalcount)).setText(sTotalCount11);
			((TextView) findViewById(R.id.statistics_sum11_normalcount)).setText(sOkCount11);
			((TextView) findViewById(R.id.statistics_sum11_sum)).setText(sTotalMoney11);
			llSumLine11.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine11.setVisibility(View.GONE);
		}
		String sAgentName12 = ToolsClass.XmlGetValue(sData, "agentname12");
		String sTotalCount12 = ToolsClass.XmlGetValue(sData, "totalcount12");
		String sOkCount12 = ToolsClass.XmlGetValue(sData, "okcount12");
		String sTotalMoney12 = ToolsClass.XmlGetValue(sData, "totalmoney12");
		LinearLayout llSumLine12 = (LinearLayout) findViewById(R.id.statistics_sumline12);
		if (sAgentName12.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum12_agentname)).setText(sAgentName12);
			((TextView) findViewById(R.id.statistics_sum12_totalcount)).setText(sTotalCount12);
			((TextView) findViewById(R.id.statistics_sum12_normalcount)).setText(sOkCount12);
			((TextView) findViewById(R.id.statistics_sum12_sum)).setText(sTotalMoney12);
			llSumLine12.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine12.setVisibility(View.GONE);
		}
		String sAgentName13 = ToolsClass.XmlGetValue(sData, "agentname13");
		String sTotalCount13 = ToolsClass.XmlGetValue(sData, "totalcount13");
		String sOkCount13 = ToolsClass.XmlGetValue(sData, "okcount13");
		String sTotalMoney13 = ToolsClass.XmlGetValue(sData, "totalmoney13");
		LinearLayout llSumLine13 = (LinearLayout) findViewById(R.id.statistics_sumline13);
		if (sAgentName13.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum13_agentname)).setText(sAgentName13);
			((TextView) findViewById(R.id.statistics_sum13_totalcount)).setText(sTotalCount13);
			((TextView) findViewById(R.id.statistics_sum13_normalcount)).setText(sOkCount13);
			((TextView) findViewById(R.id.statistics_sum13_sum)).setText(sTotalMoney13);
			llSumLine13.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine13.setVisibility(View.GONE);
		}
		String sAgentName14 = ToolsClass.XmlGetValue(sData, "agentname14");
		String sTotalCount14 = ToolsClass.XmlGetValue(sData, "totalcount14");
		String sOkCount14 = ToolsClass.XmlGetValue(sData, "okcount14");
		String sTotalMoney14 = ToolsClass.XmlGetValue(sData, "totalmoney14");
		LinearLayout llSumLine14 = (LinearLayout) findViewById(R.id.statistics_sumline14);
		if (sAgentName14.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum14_agentname)).setText(sAgentName14);
			((TextView) findViewById(R.id.statistics_sum14_totalcount)).setText(sTotalCount14);
			((TextView) findViewById(R.id.statistics_sum14_normalcount)).setText(sOkCount14);
			((TextView) findViewById(R.id.statistics_sum14_sum)).setText(sTotalMoney14);
			llSumLine14.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine14.setVisibility(View.GONE);
		}
		String sAgentName15 = ToolsClass.XmlGetValue(sData, "agentname15");
		String sTotalCount15 = ToolsClass.XmlGetValue(sData, "totalcount15");
		String sOkCount15 = ToolsClass.XmlGetValue(sData, "okcount15");
		String sTotalMoney15 = ToolsClass.XmlGetValue(sData, "totalmoney15");
		LinearLayout llSumLine15 = (LinearLayout) findViewById(R.id.statistics_sumline15);
		if (sAgentName15.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum15_agentname)).setText(sAgentName15);
			((TextView) findViewById(R.id.statistics_sum15_totalcount)).setText(sTotalCount15);
			((TextView) findViewById(R.id.statistics_sum15_normalcount)).setText(sOkCount15);
			((TextView) findViewById(R.id.statistics_sum15_sum)).setText(sTotalMoney15);
			llSumLine15.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine15.setVisibility(View.GONE);
		}
		String sAgentName16 = ToolsClass.XmlGetValue(sData, "agentname16");
		String sTotalCount16 = ToolsClass.XmlGetValue(sData, "totalcount16");
		String sOkCount16 = ToolsClass.XmlGetValue(sData, "okcount16");
		String sTotalMoney16 = ToolsClass.XmlGetValue(sData, "totalmoney16");
		LinearLayout llSumLine16 = (LinearLayout) findViewById(R.id.statistics_sumline16);
		if (sAgentName16.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum16_agentname)).setText(sAgentName16);
			((TextView) findViewById(R.id.statistics_sum16_totalcount)).setText(sTotalCount16);
			((TextView) findViewById(R.id.statistics_sum16_normalcount)).setText(sOkCount16);
			((TextView) findViewById(R.id.statistics_sum16_sum)).setText(sTotalMoney16);
			llSumLine16.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine16.setVisibility(View.GONE);
		}
		String sAgentName17 = ToolsClass.XmlGetValue(sData, "agentname17");
		String sTotalCount17 = ToolsClass.XmlGetValue(sData, "totalcount17");
		String sOkCount17 = ToolsClass.XmlGetValue(sData, "okcount17");
		String sTotalMoney17 = ToolsClass.XmlGetValue(sData, "totalmoney17");
		LinearLayout llSumLine17 = (LinearLayout) findViewById(R.id.statistics_sumline17);
		if (sAgentName17.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum17_agentname)).setText(sAgentName17);
			((TextView) findViewById(R.id.statistics_sum17_totalcount)).setText(sTotalCount17);
			((TextView) findViewById(R.id.statistics_sum17_normalcount)).setText(sOkCount17);
			((TextView) findViewById(R.id.statistics_sum17_sum)).setText(sTotalMoney17);
			llSumLine17.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine17.setVisibility(View.GONE);
		}
		String sAgentName18 = ToolsClass.XmlGetValue(sData, "agentname18");
		String sTotalCount18 = ToolsClass.XmlGetValue(sData, "totalcount18");
		String sOkCount18 = ToolsClass.XmlGetValue(sData, "okcount18");
		String sTotalMoney18 = ToolsClass.XmlGetValue(sData, "totalmoney18");
		LinearLayout llSumLine18 = (LinearLayout) findViewById(R.id.statistics_sumline18);
		if (sAgentName18.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum18_agentname)).setText(sAgentName18);
			((TextView) findViewById(R.id.statistics_sum18_totalcount)).setText(sTotalCount18);
			((TextView) findViewById(R.id.statistics_sum18_normalcount)).setText(sOkCount18);
			((TextView) findViewById(R.id.statistics_sum18_sum)).setText(sTotalMoney18);
			llSumLine18.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine18.setVisibility(View.GONE);
		}
		String sAgentName19 = ToolsClass.XmlGetValue(sData, "agentname19");
		String sTotalCount19 = ToolsClass.XmlGetValue(sData, "totalcount19");
		String sOkCount19 = ToolsClass.XmlGetValue(sData, "okcount19");
		String sTotalMoney19 = ToolsClass.XmlGetValue(sData, "totalmoney19");
		LinearLayout llSumLine19 = (LinearLayout) findViewById(R.id.statistics_sumline19);
		if (sAgentName19.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum19_agentname)).setText(sAgentName19);
			((TextView) findViewById(R.id.statistics_sum19_totalcount)).setText(sTotalCount19);
			((TextView) findViewById(R.id.statistics_sum19_normalcount)).setText(sOkCount19);
			((TextView) findViewById(R.id.statistics_sum19_sum)).setText(sTotalMoney19);
			llSumLine19.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine19.setVisibility(View.GONE);
		}
		String sAgentName20 = ToolsClass.XmlGetValue(sData, "agentname20");
		String sTotalCount20 = ToolsClass.XmlGetValue(sData, "totalcount20");
		String sOkCount20 = ToolsClass.XmlGetValue(sData, "okcount20");
		String sTotalMoney20 = ToolsClass.XmlGetValue(sData, "totalmoney20");
		LinearLayout llSumLine20 = (LinearLayout) findViewById(R.id.statistics_sumline20);
		if (sAgentName20.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum20_agentname)).setText(sAgentName20);
			((TextView) findViewById(R.id.statistics_sum20_totalcount)).setText(sTotalCount20);
			((TextView) findViewById(R.id.statistics_sum20_normalcount)).setText(sOkCount20);
			((TextView) findViewById(R.id.statistics_sum20_sum)).setText(sTotalMoney20);
			llSumLine20.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine20.setVisibility(View.GONE);
		}
		String sAgentName21 = ToolsClass.XmlGetValue(sData, "agentname21");
		String sTotalCount21 = ToolsClass.XmlGetValue(sData, "totalcount21");
		String sOkCount21 = ToolsClass.XmlGetValue(sData, "okcount21");
		String sTotalMoney21 = ToolsClass.XmlGetValue(sData, "totalmoney21");
		LinearLayout llSumLine21 = (LinearLayout) findViewById(R.id.statistics_sumline21);
		if (sAgentName21.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum21_agentname)).setText(sAgentName21);
			((TextView) findViewById(R.id.statistics_sum21_totalcount)).setText(sTotalCount21);
			((TextView) findViewById(R.id.statistics_sum21_normalcount)).setText(sOkCount21);
			((TextView) findViewById(R.id.statistics_sum21_sum)).setText(sTotalMoney21);
			llSumLine21.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine21.setVisibility(View.GONE);
		}
		String sAgentName22 = ToolsClass.XmlGetValue(sData, "agentname22");
		String sTotalCount22 = ToolsClass.XmlGetValue(sData, "totalcount22");
		String sOkCount22 = ToolsClass.XmlGetValue(sData, "okcount22");
		String sTotalMoney22 = ToolsClass.XmlGetValue(sData, "totalmoney22");
		LinearLayout llSumLine22 = (LinearLayout) findViewById(R.id.statistics_sumline22);
		if (sAgentName22.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum22_agentname)).setText(sAgentName22);
			((TextView) findViewById(R.id.statistics_sum22_totalcount)).setText(sTotalCount22);
			((TextView) findViewById(R.id.statistics_sum22_normalcount)).setText(sOkCount22);
			((TextView) findViewById(R.id.statistics_sum22_sum)).setText(sTotalMoney22);
			llSumLine22.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine22.setVisibility(View.GONE);
		}
		String sAgentName23 = ToolsClass.XmlGetValue(sData, "agentname23");
		String sTotalCount23 = ToolsClass.XmlGetValue(sData, "totalcount23");
		String sOkCount23 = ToolsClass.XmlGetValue(sData, "okcount23");
		String sTotalMoney23 = ToolsClass.XmlGetValue(sData, "totalmoney23");
		LinearLayout llSumLine23 = (LinearLayout) findViewById(R.id.statistics_sumline23);
		if (sAgentName23.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum23_agentname)).setText(sAgentName23);
			((TextView) findViewById(R.id.statistics_sum23_totalcount)).setText(sTotalCount23);
			((TextView) findViewById(R.id.statistics_sum23_normalcount)).setText(sOkCount23);
			((TextView) findViewById(R.id.statistics_sum23_sum)).setText(sTotalMoney23);
			llSumLine23.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine23.setVisibility(View.GONE);
		}
		String sAgentName24 = ToolsClass.XmlGetValue(sData, "agentname24");
		String sTotalCount24 = ToolsClass.XmlGetValue(sData, "totalcount24");
		String sOkCount24 = ToolsClass.XmlGetValue(sData, "okcount24");
		String sTotalMoney24 = ToolsClass.XmlGetValue(sData, "totalmoney24");
		LinearLayout llSumLine24 = (LinearLayout) findViewById(R.id.statistics_sumline24);
		if (sAgentName24.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum24_agentname)).setText(sAgentName24);
			((TextView) findViewById(R.id.statistics_sum24_totalcount)).setText(sTotalCount24);
			((TextView) findViewById(R.id.statistics_sum24_normalcount)).setText(sOkCount24);
			((TextView) findViewById(R.id.statistics_sum24_sum)).setText(sTotalMoney24);
			llSumLine24.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine24.setVisibility(View.GONE);
		}
		String sAgentName25 = ToolsClass.XmlGetValue(sData, "agentname25");
		String sTotalCount25 = ToolsClass.XmlGetValue(sData, "totalcount25");
		String sOkCount25 = ToolsClass.XmlGetValue(sData, "okcount25");
		String sTotalMoney25 = ToolsClass.XmlGetValue(sData, "totalmoney25");
		LinearLayout llSumLine25 = (LinearLayout) findViewById(R.id.statistics_sumline25);
		if (sAgentName25.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum25_agentname)).setText(sAgentName25);
			((TextView) findViewById(R.id.statistics_sum25_totalcount)).setText(sTotalCount25);
			((TextView) findViewById(R.id.statistics_sum25_normalcount)).setText(sOkCount25);
			((TextView) findViewById(R.id.statistics_sum25_sum)).setText(sTotalMoney25);
			llSumLine25.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine25.setVisibility(View.GONE);
		}
		String sAgentName26 = ToolsClass.XmlGetValue(sData, "agentname26");
		String sTotalCount26 = ToolsClass.XmlGetValue(sData, "totalcount26");
		String sOkCount26 = ToolsClass.XmlGetValue(sData, "okcount26");
		String sTotalMoney26 = ToolsClass.XmlGetValue(sData, "totalmoney26");
		LinearLayout llSumLine26 = (LinearLayout) findViewById(R.id.statistics_sumline26);
		if (sAgentName26.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum26_agentname)).setText(sAgentName26);
			((TextView) findViewById(R.id.statistics_sum26_totalcount)).setText(sTotalCount26);
			((TextView) findViewById(R.id.statistics_sum26_normalcount)).setText(sOkCount26);
			((TextView) findViewById(R.id.statistics_sum26_sum)).setText(sTotalMoney26);
			llSumLine26.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine26.setVisibility(View.GONE);
		}
		String sAgentName27 = ToolsClass.XmlGetValue(sData, "agentname27");
		String sTotalCount27 = ToolsClass.XmlGetValue(sData, "totalcount27");
		String sOkCount27 = ToolsClass.XmlGetValue(sData, "okcount27");
		String sTotalMoney27 = ToolsClass.XmlGetValue(sData, "totalmoney27");
		LinearLayout llSumLine27 = (LinearLayout) findViewById(R.id.statistics_sumline27);
		if (sAgentName27.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum27_agentname)).setText(sAgentName27);
			((TextView) findViewById(R.id.statistics_sum27_totalcount)).setText(sTotalCount27);
			((TextView) findViewById(R.id.statistics_sum27_normalcount)).setText(sOkCount27);
			((TextView) findViewById(R.id.statistics_sum27_sum)).setText(sTotalMoney27);
			llSumLine27.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine27.setVisibility(View.GONE);
		}
		String sAgentName28 = ToolsClass.XmlGetValue(sData, "agentname28");
		String sTotalCount28 = ToolsClass.XmlGetValue(sData, "totalcount28");
		String sOkCount28 = ToolsClass.XmlGetValue(sData, "okcount28");
		String sTotalMoney28 = ToolsClass.XmlGetValue(sData, "totalmoney28");
		LinearLayout llSumLine28 = (LinearLayout) findViewById(R.id.statistics_sumline28);
		if (sAgentName28.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum28_agentname)).setText(sAgentName28);
			((TextView) findViewById(R.id.statistics_sum28_totalcount)).setText(sTotalCount28);
			((TextView) findViewById(R.id.statistics_sum28_normalcount)).setText(sOkCount28);
			((TextView) findViewById(R.id.statistics_sum28_sum)).setText(sTotalMoney28);
			llSumLine28.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine28.setVisibility(View.GONE);
		}
		String sAgentName29 = ToolsClass.XmlGetValue(sData, "agentname29");
		String sTotalCount29 = ToolsClass.XmlGetValue(sData, "totalcount29");
		String sOkCount29 = ToolsClass.XmlGetValue(sData, "okcount29");
		String sTotalMoney29 = ToolsClass.XmlGetValue(sData, "totalmoney29");
		LinearLayout llSumLine29 = (LinearLayout) findViewById(R.id.statistics_sumline29);
		if (sAgentName29.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum29_agentname)).setText(sAgentName29);
			((TextView) findViewById(R.id.statistics_sum29_totalcount)).setText(sTotalCount29);
			((TextView) findViewById(R.id.statistics_sum29_normalcount)).setText(sOkCount29);
			((TextView) findViewById(R.id.statistics_sum29_sum)).setText(sTotalMoney29);
			llSumLine29.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine29.setVisibility(View.GONE);
		}
		String sAgentName30 = ToolsClass.XmlGetValue(sData, "agentname30");
		String sTotalCount30 = ToolsClass.XmlGetValue(sData, "totalcount30");
		String sOkCount30 = ToolsClass.XmlGetValue(sData, "okcount30");
		String sTotalMoney30 = ToolsClass.XmlGetValue(sData, "totalmoney30");
		LinearLayout llSumLine30 = (LinearLayout) findViewById(R.id.statistics_sumline30);
		if (sAgentName30.equals("") == false) {
			((TextView) findViewById(R.id.statistics_sum30_agentname)).setText(sAgentName30);
			((TextView) findViewById(R.id.statistics_sum30_totalcount)).setText(sTotalCount30);
			((TextView) findViewById(R.id.statistics_sum30_normalcount)).setText(sOkCount30);
			((TextView) findViewById(R.id.statistics_sum30_sum)).setText(sTotalMoney30);
			llSumLine30.setVisibility(View.VISIBLE);
		}
		else {
			llSumLine30.setVisibility(View.GONE);
		}
	}

	/**
	 * Clamps the range, resets the rows, then requests per-agent sums for the two button dates
	 * with GlobalClass.sUserGroup and GlobalClass.sUserName2.
	 */
	private void _ShowSumLines() {
		// Clamping first makes the request and the buttons agree on the range.
		_NormalizeDateCondition();
		Button btn1 = (Button) findViewById(R.id.statistics_datepicker);
		Button btn2 = (Button) findViewById(R.id.statistics_datepicker2);
		String sDate1 = btn1.getText().toString();
		String sDate2 = btn2.getText().toString();

		// Called once with an empty reply before the request, so rows from an earlier range go
		// through the same show-or-hide rule before new data arrives.
		_ShowSumLines_SubUI("");

		DataClass.GetWorkerStatisticsSumAsync(sDate1, sDate2, GlobalClass.sUserGroup, GlobalClass.sUserName2).thenAccept(aa -> {
			String sData = aa;
			// An empty reply shows a self-closing message and leaves the rows as the first call
			// set them.
			if (sData.equals("")) {
				GlobalClass.MessageBoxAutoClose("자료가 없거나 네트워크 미연결입니다");
				return;
			}
			// Rows are filled on the UI thread because the callback may run on the thread that
			// completed the request.
			StatisticsActivity20220228old.this.runOnUiThread(() -> {
				_ShowSumLines_SubUI(sData);
			});
		});
	}

	/**
	 * Loads per-agent sums at most once between resets of _bShowSumPartCalled.
	 */
	private void _ShowSumPart() {
		if (_bShowSumPartCalled) return;
		
		// The flag is set before the request starts, so an empty or failed reply still counts as
		// loaded until onCreate or a new calendar pick clears it.
		_bShowSumPartCalled = true;
		// Hiding the list here returns the detail area to its button state whenever sums are
		// reloaded.
		_HideDetailedViewPart();
		_ShowSumLines();
	}

	/**
	 * Asks GlobalClass for the worker's remaining points and shows them after the prefix "잔액: ",
	 * formatted with ToolsClass.NumString2CommaString.
	 */
	private void _RemainMoneyRefresh() {
		GlobalClass.GetWorkerRemainPointAsync().thenAccept(aa -> {
			StatisticsActivity20220228old.this.runOnUiThread(() -> {
				String sRemainPoint = aa;
				TextView tv = (TextView) findViewById(R.id.statistics_sum_workerremainpoint);
				// A null reply or a missing view leaves the label as it was, and a formatting
				// exception is swallowed with the same result.
				if (sRemainPoint == null || tv == null) return;
				try {
					tv.setText( "잔액: " + ToolsClass.NumString2CommaString(sRemainPoint));
				} catch(Exception e) {
				}
			});
		});
	}

	/**
	 * Builds the detail items from the list reply. It blocks on get() until the request finishes,
	 * which is why it is run from the background task of _ShowDetailListPart.
	 */
	private void _SetStatisticsItem() {
		Button btn1 = (Button) findViewById(R.id.statistics_datepicker);
		Button btn2 = (Button) findViewById(R.id.statistics_datepicker2);
		String sDate1 = btn1.getText().toString();
		String sDate2 = btn2.getText().toString();
		btn1.getText().toString().replace("-", "");
		String sData = "";
		
		try {
			// On failure the wait box is closed and a message is shown through runOnUiThread, and
			// sData stays empty for the loop below.
			sData = DataClass.GetWorkerStatisticsListAsync(sDate1, sDate2, GlobalClass.sUserGroup, GlobalClass.sUserName2).get();
		} catch (Exception e) {
			StatisticsActivity20220228old.this.runOnUiThread(() -> {
				ToolsClass.WaitboxClose();
				GlobalClass.MessageBoxAutoClose("자료가 없거나 네트워크 미연결입니다");
			});
		}
				
		// Items are read as numbered tag groups r1, d1, s1, t1, then r2 and so on, and the loop
		// stops at the first empty result tag. Numbering must start at 1 with no gaps: with r1 to
		// r3 present three items are built, and a missing r2 would stop the loop after one item.
		int iOffset = 0;
		// A new list replaces the old one, so onPostExecute binds only the rows of this load.
		alStatisticsItemSet = new ArrayList<StatisticItemClass>();
		while(true) {
			StatisticItemClass item = new StatisticItemClass();
			String sResult = ToolsClass.XmlGetValue(sData, "r" + String.valueOf(1 + iOffset));
			if (sResult.equals("")) {
				break;
			}
			// Only the result tag ends the loop; the date, store and destination values are copied
			// as the reply gives them.
			item.setResult(sResult);
			item.setDate(ToolsClass.XmlGetValue(sData, "d" + String.valueOf(1 + iOffset)));
			item.setStoreName(ToolsClass.XmlGetValue(sData, "s" + String.valueOf(1 + iOffset)));
			item.setDestName(ToolsClass.XmlGetValue(sData, "t" + String.valueOf(1 + iOffset)));
			alStatisticsItemSet.add(item);
			iOffset++;
		}
	}
	
	/**
	 * Loads the detail list off the UI thread; the wait box opens and the dates are clamped on the
	 * UI thread before the task starts.
	 */
	private void _ShowDetailListPart() {
		ToolsClass.WaitboxShow(this, "", "잠시만 기다려주십시오");
		_NormalizeDateCondition();
		
		// executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
		// AsyncTasks instead of waiting in the default serial queue.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// All fetching and parsing happen in the background step, through
				// _SetStatisticsItem.
				_SetStatisticsItem();
				
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... progress) {
			}

			@Override
			protected void onPostExecute(Void result) {				
				// onPostExecute runs on the UI thread, so the list view gets a new adapter over
				// the freshly built list here, and the wait box closes after the list is bound.
				_adapterList = new StatisticsAdapter(StatisticsActivity20220228old.this, R.layout.statistics_line, alStatisticsItemSet);
				ListView lv = (ListView) findViewById(R.id.statistics_detaillistview);
				lv.setAdapter(_adapterList);
				_adapterList.notifyDataSetChanged();
				
				ToolsClass.WaitboxClose();			
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);	
	}
	
	/**
	 * Detail button handler: it checks the network through ToolsClass.InfoGetNetworkConncted with
	 * the stored application context before changing any view.
	 */
	public void onClickViewDetailedList(View view) {
		// 네트워크 연결 체크
		if (!ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore)) {
			GlobalClass.MessageBoxAutoClose("네트웍 연결이 되지 않았습니다. 취소됩니다.");
			return;
		}

		// The list is made visible before loading starts, so it is already in place while the wait
		// box is shown.
		_ShowDetailedViewPart();
		_ShowDetailListPart();
	}

	/** 통계 상세 리스트 뷰 어댑터 */
	public class StatisticsAdapter extends ArrayAdapter<StatisticItemClass>
	{
		/**
		 * The same list object that is given to ArrayAdapter; getView indexes it directly by
		 * position.
		 */
		private ArrayList<StatisticItemClass> _oaCallItems;	// 아이템 리스트
		
		/**
		 * The resource id goes to ArrayAdapter, while getView inflates statistics_line itself.
		 */
		public StatisticsAdapter(Context context, int iResource, ArrayList<StatisticItemClass> oaCallItems) {
			super(context, iResource, oaCallItems);
			_oaCallItems = oaCallItems;
		}

		// 각 줄을 표시하기 위해 Adapter
	    @Override
	    public View getView(final int iPosition, View oConvertView, ViewGroup oParent) {
    		// 변수 선언
    		View oView = oConvertView;
    		LayoutInflater oLayoutInflater;
    		
    		// 뷰 표시
    		if (oView == null) {
    			// When no recycled view is passed in, a line is inflated from statistics_line
    			// without a parent; otherwise the recycled view is filled again.
    			oLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			oView = oLayoutInflater.inflate(R.layout.statistics_line, null);
    		}
    		
    		// 해당 위치 아이템 객체를 얻기
    		StatisticItemClass item = _oaCallItems.get(iPosition);
    		
    		// 아이템 데이터 각 줄 표시
    		if (item != null) {
    			String sResult;
    			sResult = item.getResult();
    			TextView tvResult = (TextView) oView.findViewById(R.id.statisticsline_result);
    			tvResult.setText(sResult);
    			// A result of "취소" is drawn white on red, and any other result is set back to
    			// black on white. Both branches set both colors so that a recycled line does not
    			// keep the red style.
    			if (sResult.equals("취소")) {
					tvResult.setBackgroundColor(Color.RED);
					tvResult.setTextColor(Color.WHITE);	    				
    			}
    			else {
					tvResult.setBackgroundColor(Color.WHITE);
					tvResult.setTextColor(Color.BLACK);	    				
    			}
    			
    			// The date cell shows the stored date without its first two characters.
    			String s = item.getDate().substring(2);
    			((TextView) oView.findViewById(R.id.statisticsline_date)).setText(s);
    			
    			s = item.getStoreName();
    			((TextView) oView.findViewById(R.id.statisticsline_storename)).setText(s);
    			
    			s = item.getDestName();
    			((TextView) oView.findViewById(R.id.statisticsline_destname)).setText(s);
    		}
    		// The view is returned whether or not an item was found at the position.
    		return oView;
	    }
	}
	
	/**
	 * The list view, item list and adapter of the detail view; _ShowDetailList replaces all three
	 * on each successful load.
	 */
	private ListView _listViewDetail;
	private ArrayList<DetailAdapterClass.ItemDetailData> _itemListDetail;		// 상세 아이템 리스트
	private DetailAdapterClass.DetailAdapter _adapterDetail;					// 상세 어댑터
	
	/**
	 * Detail view loader: it checks the network, opens the wait box, clamps the dates, then calls
	 * DetailAdapterClass.GetDetailDataAsync for the clamped range. Unlike the other requests in
	 * this class, no user group or name is passed.
	 */
	private void _ShowDetailList() {
		// 네트워크 접속 유무 확인
		if (ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore) == false)
		{
			GlobalClass.MessageBoxAutoClose("네트웍 연결이 되지 않았습니다. 잠시뒤 다시 시도 해 주십시오");
			return;
		}
		
		// Wait Box 시작
		ToolsClass.WaitboxShow(this, "", "잠시만 기다려주십시오");
			
		_NormalizeDateCondition();
		Button btn1 = (Button) findViewById(R.id.statistics_datepicker);
		Button btn2 = (Button) findViewById(R.id.statistics_datepicker2);
		String sDate1 = btn1.getText().toString();
		String sDate2 = btn2.getText().toString();
		
		// The item list is stored on the callback thread and bound to the view on the UI thread.
		DetailAdapterClass.GetDetailDataAsync(sDate1, sDate2).thenAccept(aa -> {
			_itemListDetail = aa;
			
			// UI 스레드에서 리스트 표시
			StatisticsActivity20220228old.this.runOnUiThread(new Runnable() {
		        public void run() {
		        	// 상세 리스트 뷰 및 어댑터 객체 생성
		    		_listViewDetail = (ListView) findViewById(R.id.statistics_detaillistview241004);
		    		_adapterDetail = new DetailAdapterClass.DetailAdapter(StatisticsActivity20220228old.this, _itemListDetail);
		    		_listViewDetail.setAdapter(_adapterDetail);
		    		// The wait box closes only after the new adapter is set.
		    		ToolsClass.WaitboxClose();
		        }
		    });
		}).exceptionally(e -> {
			// exceptionally is attached after thenAccept, so it handles both a failed request and
			// an exception thrown in the callback; in either case the wait box is closed and a
			// message is shown.
			StatisticsActivity20220228old.this.runOnUiThread(() -> {
				ToolsClass.WaitboxClose();
				GlobalClass.MessageBoxAutoClose("자료가 없거나 네트워크 미연결입니다");
			});
			// Returning null completes the chain normally, so the failure goes no further.
			return null;
		});
		
	}	
}
