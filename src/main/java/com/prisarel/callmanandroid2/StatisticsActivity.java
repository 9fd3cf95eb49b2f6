/*
 * Shows a delivery worker's statistics screen in three modes: day sums per agency over a date
 * range, a month table of daily figures, and a detail list of entries. The top buttons pick the
 * mode, and each mode swaps which layouts are visible before loading data. Data is fetched through
 * DataClass, GlobalClass or DetailAdapterClass futures, read from XML text with
 * ToolsClass.XmlGetValue, and written to views only inside runOnUiThread. The two date buttons'
 * text is the shared date range for the day and detail modes, and it is clamped and ordered before
 * every fetch. The GlobalClass view-setting flag, loaded on resume, decides which month columns
 * collapse and whether the detail button shows.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Activity for the statistics tab, reached from and returning to SetupActivity; it keeps its mode
 * state in view visibility and in a few fields rather than in saved instance state.
 */
public class StatisticsActivity extends Activity {

    /**
     * Back leaves for SetupActivity through ToolsClass.StartActivityAndFinish; the tab listener
     * below also calls this to switch to the other job tabs.
     */
    @Override
	public void onBackPressed() {  
    	// 이전 액트티비로 이동
    	Intent intent = new Intent(StatisticsActivity.this, SetupActivity.class);
		ToolsClass.StartActivityAndFinish(StatisticsActivity.this, intent);
	}

	/**
	 * Adapter for the date-range list; it is rebuilt on every load in _ShowDetailListPart rather
	 * than refilled.
	 */
	private StatisticsAdapter _adapterList = null;
	/**
	 * Which date button the calendar is editing: 1 for the start button, 2 for the end button.
	 * _OpenCalendar sets it and _MakeButton reads it when the picker returns.
	 */
	private int _iDayCalendarWhich = 1;

	public void onCreate(Bundle savedInstanceState) {
		// Published to GlobalClass before super.onCreate and setContentView, so anything reading
		// this reference during onCreate sees an activity whose views don't exist yet.
		GlobalClass.oThisStatisticsActivity = this;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);

		_InitTab();

		// Must be false before _DayViewClick at the end of onCreate, or its once-only guard in
		// _ShowSumPart would skip the first load of the day sums.
		_bShowSumPartCalled = false;
		
		Button btnDate1 = (Button) findViewById(R.id.statistics_datepicker);
		Button btnDate2 = (Button) findViewById(R.id.statistics_datepicker2);
		
		// Before hour 7 the default range is the previous day, so at hour 6 both buttons show
		// yesterday; from hour 7 on, at hour 7 for example, they show today.
		if ( ToolsClass.GetDateHour() < 7 ) {
			// The first ten characters of the current date-time string are the dash-separated date
			// that the rest of the screen compares as text and that _OpenCalendar strips to eight
			// digits.
			String sDate = ToolsClass.DateAddDays(ToolsClass.GetDateTimeStringNow().substring(0, 10), -1);
			btnDate1.setText(sDate);
			btnDate2.setText(sDate);
		} else {
			btnDate1.setText(ToolsClass.GetDateTimeStringNow().substring(0, 10));
			btnDate2.setText(ToolsClass.GetDateTimeStringNow().substring(0, 10));
		}
	    // Starts in day mode, which highlights the day button and loads the agency sums for the
	    // default range.
	    _DayViewClick();
	}

	/**
	 * Each resume re-checks the login and reloads the view-setting flag and the balance, so
	 * changes made on other screens show up here.
	 */
	public void onResume() {
		super.onResume();

		GlobalClass.LoginStatusLoad(StatisticsActivity.this);
		// An empty user id means nobody is logged in: the login screen opens, the EndServiceFlag
		// preference is set to "1" and nothing else in onResume runs.
		if (GlobalClass.sUserId.equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			ToolsClass.StartActivityAndFinish(StatisticsActivity.this, intent);
			GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");
			return;
		}
		
		// Both calls return at once and finish their work asynchronously, so the detail button and
		// the balance text can update after the screen is already visible.
		_CheckButtonRights();
		
		_RemainMoneyRefresh();  // 잔액정보 가져오기...
	}
	
	/**
	 * Loads the statistics view-setting flag for the user's group into
	 * GlobalClass.lWorkerStatisticsViewSettingFlag; the month table's column collapsing later
	 * reads that same global value.
	 */
	private void _CheckButtonRights() {
		DataClass.GetWorkerStatisticsViewSettingFlagAsync(GlobalClass.sUserGroup).thenAccept((Long lWorkerStatisticsViewSettingFlag) -> {
			GlobalClass.lWorkerStatisticsViewSettingFlag = lWorkerStatisticsViewSettingFlag;
			// A negative flag is treated as not yet available: the refresh marker is set, the
			// callback thread waits one second and the detail button's visibility is left
			// unchanged.
			if ( GlobalClass.lWorkerStatisticsViewSettingFlag < 0 ) {
				GlobalClass.bWorkerStatisticsViewSettingFlagRefresh = true;
				ToolsClass.Sleep(1000);  // 1초 대기
				return;
			}
			
			// Bit 0x200 shows the detail button when set and hides it when clear, for example
			// 0x205 shows it and 0x005 hides it.
			runOnUiThread(() -> {
				// 0x200 비트: 상세 버튼 표시 여부
				int iVisibility = ((GlobalClass.lWorkerStatisticsViewSettingFlag & 0x200L) == 0) ? View.INVISIBLE : View.VISIBLE;
				TextView oTextView1 = (TextView)findViewById(R.id.statistics_detailview);
				if(oTextView1 != null) try { oTextView1.setVisibility(iVisibility); } catch (Exception e) {}
			});
		});
	}

	public void onPause() {
		super.onPause();
	}
	
    // TabHost 정의
    private static TabHost _tabHost;
    /**
     * Returns the static TabHost that _InitTab stores; because the field is static, every instance
     * of this activity shares it and the most recent _InitTab wins.
     */
    private TabHost _GetTabHost() {
    	return _tabHost;
    }
	
	/* TabHost 관련 초기화
	 * @param void
	 * @return void
	 */		
	private void _InitTab() {
	    // Builds four icon-only tabs that all share the same content view; only tab 3 belongs to
	    // this screen, and choosing any other tab leaves it.
	    TabHost.TabSpec tabSpec;
	    
	    // TabHost.setup must run before tabs are added, since this host is found from the layout
	    // rather than coming from a TabActivity.
	    _tabHost = (TabHost) findViewById(R.id.statistics_tabHost);
	    _tabHost.setup();
	    
 		TabWidget tabWidget = _tabHost.getTabWidget();
 		// The strip is turned off because the selected tab is marked by its background colour, set
 		// below.
 		tabWidget.setStripEnabled(false);
	    
	    //////////////////////////////////////////////////////////////////////////////////////////
	    // 대기
	    tabSpec = _tabHost.newTabSpec("대기");
	    // All four specs point at statistics_tabwait; the real content of this screen is in the
	    // other layouts, so the tab content view is only a placeholder for the host.
	    tabSpec.setContent(R.id.statistics_tabwait);
	    tabSpec.setIndicator("", TabUtils.getTabDrawable(StatisticsActivity.this, R.drawable.tab1pic));
	    _tabHost.addTab(tabSpec);

	    // 배정
	    tabSpec = _tabHost.newTabSpec("배정");
	    tabSpec.setContent(R.id.statistics_tabwait);
	    tabSpec.setIndicator("", TabUtils.getTabDrawable(StatisticsActivity.this, R.drawable.tab2pic));
	    _tabHost.addTab(tabSpec);
	    
	    // 완료
	    tabSpec = _tabHost.newTabSpec("완료");
	    tabSpec.setContent(R.id.statistics_tabwait);
	    tabSpec.setIndicator("", TabUtils.getTabDrawable(StatisticsActivity.this, R.drawable.tab3pic));
	    _tabHost.addTab(tabSpec);
	    
	    // 설정
	    tabSpec = _tabHost.newTabSpec("설정");
	    tabSpec.setContent(R.id.statistics_tabwait);
	    tabSpec.setIndicator("", TabUtils.getTabDrawable(StatisticsActivity.this, R.drawable.tab4pic));
	    _tabHost.addTab(tabSpec);
	    
	    // Tab 3 is selected before the change listener is attached, so this selection does not
	    // trigger the navigation in onTabChanged.
	    _tabHost.setCurrentTab(3);	    
	    int iCurTab = _GetTabHost().getCurrentTab();
	    // Every tab background is first reset to white, then the current one is painted blue; any
	    // failure while resetting is ignored so that the highlight step still runs.
	    try {
	    	for ( int i=0; i < 4; i++ ) _tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
	    } catch (Exception e) {}
	    _tabHost.getTabWidget().getChildAt(iCurTab).setBackgroundColor(Color.parseColor("#0070ff"));
	    
	    // Re-colours the tabs on every change and, for tabs 0 to 2, stores a job mode in
	    // GlobalClass.iCurJobMode_Sync before going back to SetupActivity, which can read it.
	    _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
			    int iCurTab = _GetTabHost().getCurrentTab();
			    try {
			    	for ( int i=0; i < 4; i++ ) _tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
			    } catch (Exception e) {}
			    _tabHost.getTabWidget().getChildAt(iCurTab).setBackgroundColor(Color.parseColor("#0070ff"));
			    
			    // Tab index to job mode: 0 gives 1, 1 gives 2 and 2 gives 4; tab 3 is this screen
			    // and does nothing.
			    switch(iCurTab) {
			    case 0:	
			    	GlobalClass.iCurJobMode_Sync = 1; 
			    	onBackPressed(); 
			    	break;
			    case 1: 
			    	GlobalClass.iCurJobMode_Sync = 2; 
			    	onBackPressed(); 
			    	break;
			    case 2:
			    	GlobalClass.iCurJobMode_Sync = 4; 
			    	onBackPressed(); 
			    	break;
			    case 3:
			    	break;
			    }
			}	    	
	    });		
	}	
	
    // 달력선택을 하기 위해...
    public void _OpenCalendar(int iWhich) {
    	// Opens DatePickerActivity for one of the two date buttons after showing a wait box; the
    	// picked date comes back through onActivityResult.
    	ToolsClass.WaitboxShow(StatisticsActivity.this, "", "달력 표시 중");

    	// Remembered so that _MakeButton knows, when the picker returns, which button or buttons
    	// to update.
    	_iDayCalendarWhich = iWhich;
		Button btnDate1 = (Button) findViewById(R.id.statistics_datepicker);
		Button btnDate2 = (Button) findViewById(R.id.statistics_datepicker2);
		// Any value other than 1 or 2 falls back to the start button here.
		Button btn = (_iDayCalendarWhich == 1 ? btnDate1 : (_iDayCalendarWhich == 2 ? btnDate2 : btnDate1));
    	// Button text in the dash-separated date form turns into eight digits, for example four
    	// year digits, then two month digits and two day digits.
    	String tmp = btn.getText().toString().replace("-", "");  // 날자선택 정보...
    	Intent intent = new Intent(StatisticsActivity.this, DatePickerActivity.class);
    	// The current date is passed to the picker only when the text has exactly eight characters
    	// after dashes are removed; otherwise the picker opens without a preset date.
    	if ( tmp.length() == 8 ) {
    		intent.putExtra("year", tmp.substring(0, 4));
    		intent.putExtra("month", tmp.substring(4, 6));
    		intent.putExtra("day", tmp.substring(6, 8));
    	}
    	// Request code 100 is sent with the intent, but onActivityResult handles a result without
    	// checking the request code.
    	startActivityForResult(intent, 100);  // 달력을 위한 액트 호출
    }
    
    // 날자선택 버튼1 눌럿을 때...
    public void onClickDatePicker(View view) {
    	// Edits the start date; a pick here also resets the end date to the same day, as
    	// _MakeButton shows.
    	_OpenCalendar(1);
    }

    // 날자선택 버튼2 눌럿을 때...
    public void onClickDatePicker2(View view) {
    	// Edits only the end date.
    	_OpenCalendar(2);
    }

    // 년월선택 버튼 눌럿을 때...
    public void onClickMonthSelect(View view) {
    	// Lets the user pick one of the last three months and then loads that month's table.
    	_GetMonthSelection();
    }
    
    /**
     * Loads the month table for the year-month text currently shown in statistics_monthselect.
     */
    private void _ViewMonthAllSummary() {
    	_ViewMonthAllSummaryThreadStart(((TextView)findViewById(R.id.statistics_monthselect)).getText().toString());
    }
    
    /**
     * Re-entry guard for the month load: set on the UI thread before the worker starts and cleared
     * by the worker when it is done.
     */
    private boolean _ViewMonthAllSummaryThreadStart_IngFlag = false;
    /**
     * Loads the month summary on a separate thread and hands the XML to _DisplayAllSummary on the
     * UI thread; a second call while the first is still running only shows a message.
     */
    private void _ViewMonthAllSummaryThreadStart(final String dateMonth) {
		// Without a network connection nothing is fetched and the table keeps its previous
		// contents and visibility.
		if ( !ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore) ) {
			GlobalClass.MessageBoxAutoClose("네트워크 연결 대기중입니다. 잠시 뒤에 해주십시오");
			return;
		}

		// Once this flag is set, only the worker thread's last line clears it, so every return
		// taken after this point leaves later month loads refused.
		if ( _ViewMonthAllSummaryThreadStart_IngFlag == true ) {
			GlobalClass.MessageBoxAutoClose("현재 진행중입니다. 잠시 기다려주십시오");
			return;
		}
		_ViewMonthAllSummaryThreadStart_IngFlag = true;

		TableLayout tl = (TableLayout)findViewById(R.id.statistics_monthtablelayout);
		// The table is looked up after the guard flag is set, so a missing table returns with the
		// flag still set and no worker started.
		if ( tl == null ) return;

		tl.setVisibility(View.INVISIBLE);
		ToolsClass.WaitboxShow(StatisticsActivity.this, "", "");

		// A one-element array lets the anonymous Runnable classes store and read the result, since
		// captured locals must be effectively final.
		final String[] xmlResult = new String[1];
		new Thread(new Runnable() {
		    public void run() {
		    	try {
		    		// get() blocks the worker thread until the month summary arrives for this
		    		// month, group and user name; any failure or interruption lands in the catch
		    		// below.
		    		xmlResult[0] = DataClass.GetWorkerStatisticsMonthSummary20220228new_Async(dateMonth, GlobalClass.sUserGroup, GlobalClass.sUserName2).get();

		    		// Drawing is posted to the UI thread because the TableLayout may only be
		    		// touched there.
		    		runOnUiThread(new Runnable() {
		    		    public void run() {
		    		    	_DisplayAllSummary(xmlResult[0]);
		    			}
		    		});
		    	} catch (Exception ex) {
		    		// On a failed fetch the table stays hidden, since only
		    		// _DisplayAllSummaryHideAll makes it visible again.
		    		GlobalClass.MessageBoxAutoClose("월별 자료를 가져오지 못했습니다. 잠시 뒤에 다시 시도해 주십시오");
		    	}
		    	// Posted after the display runnable, so on the UI thread the wait box closes only
		    	// after the table is drawn; _DisplayAllSummary also closes it itself.
		    	try {
		    		runOnUiThread(new Runnable() {
		    		    public void run() {
		    		    	ToolsClass.WaitboxClose();
		    			}
		    		});
		    	} catch (Exception ex) {
		    	}
		    	// Clearing the flag on the worker lets a new month load start once the display
		    	// work has been posted, whether or not the fetch succeeded.
		    	_ViewMonthAllSummaryThreadStart_IngFlag = false;
		    }
		  }).start();
    }
    
    /**
     * Shows the table and hides day rows 1 to 31; child 0 is not touched, and the totals row at
     * index 32 is not hidden.
     */
    private void _DisplayAllSummaryHideAll() {
		TableLayout tl = (TableLayout)findViewById(R.id.statistics_monthtablelayout);
		if ( tl == null ) return;
		tl.setVisibility(View.VISIBLE);
		TableRow tr;
		// Row index equals 32 minus the day, the same mapping _DisplayAllSummaryOne uses, so every
		// day row starts hidden and is shown again only if that day is valid.
		for ( int i=1; i <= 31; i++ ) {
			tr = (TableRow)tl.getChildAt(i);
	    	if ( tr != null ) tr.setVisibility(View.GONE);
		}
	}
    
    /**
     * Fills the month table from one XML reply with day-suffixed tags such as endmoney1 to
     * endmoney31, and adds up each of the eleven fields into the totals row.
     */
    private void _DisplayAllSummary(String xmlResult) {
    	_DisplayAllSummaryHideAll();
    	// 권한에 따라 contents를 보여줄 것인가
    	_DisplayAllSummaryHideColumnProcess();
    	
		long lValue01, lValue02, lValue03, lValue04, lValue05, lValue06, lValue07, lValue08, lValue09, lValue10, lValue11;
		long lSum01, lSum02, lSum03, lSum04, lSum05, lSum06, lSum07, lSum08, lSum09, lSum10, lSum11;
		// The eleven running totals start at zero and each is the plain long sum of its field over
		// all 31 day suffixes.
		lSum01 = lSum02 = lSum03 = lSum04 = lSum05 = lSum06 = lSum07 = lSum08 = lSum09 = lSum10 = lSum11 = 0;
		
		// Days go from 31 down to 1; the order does not change the totals, and each day writes its
		// own row.
		for(int i = 31; i >= 1; i--) {
			// Each value is the tag for this field plus the day number, for example "fee15" for
			// day 15, converted with ToolsClass.ToLong.
			lValue01 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "endmoney" + String.valueOf(i)));
			lValue02 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "endcount" + String.valueOf(i)));
			lValue03 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "fee" + String.valueOf(i)));
			lValue04 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "goyoungbohum" + String.valueOf(i)));
			lValue05 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "sanjaebohum" + String.valueOf(i)));
			lValue06 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "wonchungjingsoo" + String.valueOf(i)));
			lValue07 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "worker2store" + String.valueOf(i)));
			lValue08 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "store2worker" + String.valueOf(i)));
			lValue09 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "agency2worker" + String.valueOf(i)));
			lValue10 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "worker2agency" + String.valueOf(i)));
			lValue11 = ToolsClass.ToLong(ToolsClass.XmlGetValue(xmlResult, "subtractmoney" + String.valueOf(i)));
        		        	        		        		        	        	            
        	// Totals are added before _DisplayAllSummaryOne checks the date, so values returned
        	// for a day that is hidden, such as a future day, still count in the totals row.
        	lSum01 += lValue01;
        	lSum02 += lValue02;
        	lSum03 += lValue03;
        	lSum04 += lValue04;
        	lSum05 += lValue05;
        	lSum06 += lValue06;
        	lSum07 += lValue07;
        	lSum08 += lValue08;
        	lSum09 += lValue09;
        	lSum10 += lValue10;
        	lSum11 += lValue11;
		
        	// Column 1 shows endmoney with endcount in brackets, and columns 2 to 10 show the
        	// other nine fields in order.
        	_DisplayAllSummaryOne(i, 
        			lValue01, 
        			lValue02, 
        			lValue03, 
        			lValue04, 
        			lValue05, 
        			lValue06, 
        			lValue07, 
        			lValue08, 
        			lValue09, 
        			lValue10, 
        			lValue11
        			);
		}
		// Totals go to the last table row, index 32, in the same column layout as the day rows.
		_DisplayAllSummarySum(
				lSum01,
				lSum02, 
				lSum03, 
				lSum04, 
				lSum05, 
				lSum06, 
				lSum07, 
				lSum08, 
				lSum09, 
				lSum10, 
				lSum11
				); 

		// Closes the wait box shown by _ViewMonthAllSummaryThreadStart.
		ToolsClass.WaitboxClose();
    }
    
    /**
     * Sets the text of child iRow of a table row; despite its name, iRow is a column index.
     */
    private void _TableRowTextViewSet(TableRow tr, int iRow, String sValue) {
    	try {
			// A child that is not a TextView makes the cast throw, and the exception is swallowed
			// so that the other cells still get filled.
			TextView tv = (TextView)tr.getChildAt(iRow);
			if ( tv != null ) tv.setText(sValue);
    	} catch (Exception ex) {
    	}
    }
    
    /**
     * A non-zero bit collapses the column, so a set bit in the view-setting flag hides that
     * column.
     */
    private void _ColumnCollapsed(TableLayout tl, int iColumn, long lValue) {
    	tl.setColumnCollapsed(iColumn, (lValue != 0));
    }

    /**
     * Maps bits 0x01 to 0x80 of the view-setting flag onto columns 2 to 9; columns 0, 1 and 10 are
     * never collapsed here.
     */
    private void _DisplayAllSummaryHideColumnProcess() {
		TableLayout tl = (TableLayout)findViewById(R.id.statistics_monthtablelayout);
		if ( tl == null ) return;

		// The whole mapping is skipped when the low byte is zero, and columns then keep whatever
		// collapsed state they had before.
		if ( 0 < (GlobalClass.lWorkerStatisticsViewSettingFlag & 0xffL) ) {
			// Example: flag 0x05 has low byte 5, so column 2 (bit 0x01) and column 4 (bit 0x04)
			// collapse and columns 3 and 5 to 9 expand.
			_ColumnCollapsed(tl, 2, GlobalClass.lWorkerStatisticsViewSettingFlag & 0x01L);
			_ColumnCollapsed(tl, 3, GlobalClass.lWorkerStatisticsViewSettingFlag & 0x02L);
			_ColumnCollapsed(tl, 4, GlobalClass.lWorkerStatisticsViewSettingFlag & 0x04L);
			_ColumnCollapsed(tl, 5, GlobalClass.lWorkerStatisticsViewSettingFlag & 0x08L);
			_ColumnCollapsed(tl, 6, GlobalClass.lWorkerStatisticsViewSettingFlag & 0x10L);
			_ColumnCollapsed(tl, 7, GlobalClass.lWorkerStatisticsViewSettingFlag & 0x20L);
			_ColumnCollapsed(tl, 8, GlobalClass.lWorkerStatisticsViewSettingFlag & 0x40L);
			_ColumnCollapsed(tl, 9, GlobalClass.lWorkerStatisticsViewSettingFlag & 0x80L);
		}
    }
    
    /**
     * Writes one day's values into its row, or hides the row when that day doesn't exist in the
     * chosen month or is later than today.
     */
    private void _DisplayAllSummaryOne(int iDay, long lValue01, long lValue02, long lValue03, long lValue04, long lValue05, long lValue06, 
    			long lValue07, long lValue08, long lValue09, long lValue10, long lValue11) {
		TableLayout tl = (TableLayout)findViewById(R.id.statistics_monthtablelayout);
		if ( tl == null ) return;
		
		// Day 31 maps to row 1 and day 1 to row 31, so the latest day sits at the top under row 0.
		int iTable = 32 - iDay;
		// Guards the row index so that a day outside 1 to 31 never touches row 0 or the totals
		// row.
		if ( 1 <= iTable && iTable <= 31 ) {
			TableRow tr = (TableRow)tl.getChildAt(iTable);
	    	if ( tr != null ) {
	        	// Builds the full date from the shown year-month and the zero-padded day, for
	        	// example day 5 gives the month text followed by "-05".
	        	String sDate = ((TextView)findViewById(R.id.statistics_monthselect)).getText().toString() + "-" + String.format("%02d", iDay);
	        	// A day such as 31 in a 30-day month, or 29 in a non-leap February, fails
	        	// ToolsClass.DateIsValid and its row is hidden.
	        	if ( !ToolsClass.DateIsValid(sDate) ) {
	        		tr.setVisibility(View.GONE);
	        		return;
	        	}
	        	// Plain string comparison works because both sides are zero-padded year-month-day
	        	// text; any day later than today's date is hidden.
	        	if ( sDate.compareTo(ToolsClass.substring(ToolsClass.GetDateTimeStringNow(), 0, 10)) > 0 ) {
	        		tr.setVisibility(View.GONE);
	        		return;
	        	}

	    		tr.setVisibility(View.VISIBLE);

	    		// Column 0 gets the zero-padded day number.
	    		_TableRowTextViewSet(tr, 0, String.format("%02d", iDay));
	    		// Column 1 combines two fields, the comma-formatted endmoney followed by endcount
	    		// in brackets.
	    		_TableRowTextViewSet(tr, 1, ToolsClass.Num2CommaString(lValue01) + "(" + ToolsClass.Num2CommaString(lValue02) + ")");
	    		_TableRowTextViewSet(tr, 2, ToolsClass.Num2CommaString(lValue03));
	    		_TableRowTextViewSet(tr, 3, ToolsClass.Num2CommaString(lValue04));
	    		_TableRowTextViewSet(tr, 4, ToolsClass.Num2CommaString(lValue05));
	    		_TableRowTextViewSet(tr, 5, ToolsClass.Num2CommaString(lValue06));
	    		_TableRowTextViewSet(tr, 6, ToolsClass.Num2CommaString(lValue07));
	    		_TableRowTextViewSet(tr, 7, ToolsClass.Num2CommaString(lValue08));
	    		_TableRowTextViewSet(tr, 8, ToolsClass.Num2CommaString(lValue09));
	    		_TableRowTextViewSet(tr, 9, ToolsClass.Num2CommaString(lValue10));
	    		_TableRowTextViewSet(tr, 10, ToolsClass.Num2CommaString(lValue11));
			}
		}
    }
    
    /**
     * Writes the month totals into row 32 and leaves column 0 alone, so that cell keeps whatever
     * label the layout gives it.
     */
    private void _DisplayAllSummarySum(long lValue01, long lValue02, long lValue03, long lValue04, long lValue05, long lValue06, 
    			long lValue07, long lValue08, long lValue09, long lValue10, long lValue11) {
		TableLayout tl = (TableLayout)findViewById(R.id.statistics_monthtablelayout);
		if ( tl == null ) return;
		
		// The totals row sits directly after the 31 day rows.
		int iTable = 32;
		TableRow tr = (TableRow)tl.getChildAt(iTable);
    	if ( tr == null ) return;

   		// The totals use the same comma format and column order as the day rows.
   		_TableRowTextViewSet(tr, 1, ToolsClass.Num2CommaString(lValue01) + "(" + ToolsClass.Num2CommaString(lValue02) + ")");
   		_TableRowTextViewSet(tr, 2, ToolsClass.Num2CommaString(lValue03));
   		_TableRowTextViewSet(tr, 3, ToolsClass.Num2CommaString(lValue04));
   		_TableRowTextViewSet(tr, 4, ToolsClass.Num2CommaString(lValue05));
   		_TableRowTextViewSet(tr, 5, ToolsClass.Num2CommaString(lValue06));
   		_TableRowTextViewSet(tr, 6, ToolsClass.Num2CommaString(lValue07));
   		_TableRowTextViewSet(tr, 7, ToolsClass.Num2CommaString(lValue08));
   		_TableRowTextViewSet(tr, 8, ToolsClass.Num2CommaString(lValue09));
   		_TableRowTextViewSet(tr, 9, ToolsClass.Num2CommaString(lValue10));
   		_TableRowTextViewSet(tr, 10, ToolsClass.Num2CommaString(lValue11));
    }
    
	/**
	 * The month choices are kept in a field so that the dialog's click listener can turn the
	 * picked index back into its text.
	 */
	private CharSequence[] _GetMonthSelect_itemsListSelect = null;
	/**
	 * Last picked year-month text; it is written to statistics_monthselect before the month load
	 * starts.
	 */
	private String _GetMonthSelect_month = "";
    /**
     * Offers the current month and the two months before it as year-month choices, newest first,
     * and loads the one the user taps.
     */
    private void _GetMonthSelection() {
		List<String> itemsList = new ArrayList<String>();
		String sDate = ToolsClass.GetDateTimeStringNow();
		// The first seven characters of the date-time string are the year and month.
		itemsList.add(sDate.substring(0,7));
		// Each step moves the full date-time string back one month and then keeps its year-month
		// part, so the three entries are this month, one month back and two months back.
		sDate = ToolsClass.DateAddMonth(sDate, -1);
		itemsList.add(sDate.substring(0,7));		
		sDate = ToolsClass.DateAddMonth(sDate, -1);
		itemsList.add(sDate.substring(0,7));

		// 선택문에 필요한 배열
		_GetMonthSelect_itemsListSelect = itemsList.toArray(new CharSequence[itemsList.size()]);

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(StatisticsActivity.this);
		alt_bld.setTitle("년월선택");
		// Items are handed to the dialog as CharSequence values because
		// AlertDialog.Builder.setItems takes a CharSequence array.
		alt_bld.setItems(_GetMonthSelect_itemsListSelect, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// The tapped index picks from the same array that was given to the dialog, so
		    	// index 0 is always the current month.
		    	_GetMonthSelect_month = _GetMonthSelect_itemsListSelect[item].toString();
				// The dialog's click already runs on the UI thread, so this posted block sets the
				// month label and starts the load on that same thread.
				runOnUiThread(new Runnable() {
				    public void run() {
				    	((TextView)findViewById(R.id.statistics_monthselect)).setText(_GetMonthSelect_month);
				    	_ViewMonthAllSummary();  // 선택한 달의 월별 집계(한달내역) 표시
					}
				});
		    }
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
    }
    
    /**
     * Month mode: highlights the month button, shows only the month layout and the month selector,
     * resets the month to the current one and loads it.
     */
    private void _MonthViewClick() {
    	TextView tViewMonth = (TextView)findViewById(R.id.statistics_monthview);
    	TextView tViewDay = (TextView)findViewById(R.id.statistics_dayview);
    	TextView tViewDetail = (TextView)findViewById(R.id.statistics_detailview);
	  
    	tViewDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));
    	tViewMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));
    	tViewDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));
	    
		LinearLayout llDay = (LinearLayout)findViewById(R.id.statistics_daylayout);
		LinearLayout llMonth = (LinearLayout)findViewById(R.id.statistics_monthlayout);
		LinearLayout llDetail = (LinearLayout)findViewById(R.id.statistics_detaillayout);
		// The unused mode layouts are INVISIBLE rather than GONE, so they keep their space while
		// hidden.
		llMonth.setVisibility(View.VISIBLE);
		llDay.setVisibility(View.INVISIBLE);
		llDetail.setVisibility(View.INVISIBLE);
    	
		// The month selector and the date-range row swap places: one is shown and the other is
		// GONE.
		LinearLayout ll = (LinearLayout)findViewById(R.id.statistics_monthinputlayout);
		 ll.setVisibility(View.VISIBLE);
		 ll = (LinearLayout)findViewById(R.id.statistics_dateinputlayout);
		 ll.setVisibility(View.GONE);

		((TextView)findViewById(R.id.statistics_monthselect)).setText(ToolsClass.GetDateTimeStringNow().subSequence(0, 7));
    	// Every switch into month mode reloads the current month, whatever month was picked
    	// before.
    	_ViewMonthAllSummary();
    }
    
    /**
     * Day mode: highlights the day button, shows the day layout and the date-range row, then asks
     * _ShowSumPart for the agency sums.
     */
    private void _DayViewClick() {
    	TextView tViewMonth = (TextView)findViewById(R.id.statistics_monthview);
    	TextView tViewDay = (TextView)findViewById(R.id.statistics_dayview);
    	TextView tViewDetail = (TextView)findViewById(R.id.statistics_detailview);

    	tViewMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));
    	tViewDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));
    	tViewDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));
    	    	
		LinearLayout llDay = (LinearLayout)findViewById(R.id.statistics_daylayout);
		LinearLayout llMonth = (LinearLayout)findViewById(R.id.statistics_monthlayout);
		LinearLayout llDetail = (LinearLayout)findViewById(R.id.statistics_detaillayout);
		llDay.setVisibility(View.VISIBLE);
		llMonth.setVisibility(View.INVISIBLE);
		llDetail.setVisibility(View.INVISIBLE);		    	    	
    	
		// Day and detail modes share the date-range row, so the month selector is GONE here.
		LinearLayout ll = (LinearLayout)findViewById(R.id.statistics_monthinputlayout);
		 ll.setVisibility(View.GONE);
		 ll = (LinearLayout)findViewById(R.id.statistics_dateinputlayout);
		 ll.setVisibility(View.VISIBLE);

		// _ShowSumPart runs only once until _bShowSumPartCalled is reset, so returning to day mode
		// shows the sums already loaded instead of fetching again.
		_ShowSumPart();
    }
    
    /**
     * Detail mode: highlights the detail button, shows the detail layout with the date-range row
     * and reloads the list every time it is entered.
     */
    private void _DetailViewClick() {
    	TextView tViewMonth = (TextView)findViewById(R.id.statistics_monthview);
    	TextView tViewDay = (TextView)findViewById(R.id.statistics_dayview);
    	TextView tViewDetail = (TextView)findViewById(R.id.statistics_detailview);

    	tViewMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));
    	tViewDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_blue));
    	tViewDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_orange));
    	    	
		LinearLayout llDay = (LinearLayout)findViewById(R.id.statistics_daylayout);
		LinearLayout llMonth = (LinearLayout)findViewById(R.id.statistics_monthlayout);
		LinearLayout llDetail = (LinearLayout)findViewById(R.id.statistics_detaillayout);
		llDay.setVisibility(View.INVISIBLE);
		llMonth.setVisibility(View.INVISIBLE);
		llDetail.setVisibility(View.VISIBLE);
    	
		LinearLayout ll = (LinearLayout)findViewById(R.id.statistics_monthinputlayout);
		 ll.setVisibility(View.GONE);
		 ll = (LinearLayout)findViewById(R.id.statistics_dateinputlayout);
		 ll.setVisibility(View.VISIBLE);
		 
		// Unlike day mode, this fetch has no once-only guard, so each tap on the detail button
		// asks the server again.
		_ShowDetailList();
    }
    
	// 상단 월별. 일별. 상세 버튼 누를 때.
    public void onClickStatisticsMonth(View view) {
    	_MonthViewClick();
    }

	// 상단 월별. 일별. 상세 버튼 누를 때.
    public void onClickStatisticsDay(View view) {
    	_DayViewClick();
    }

    // 상단 월별. 일별. 상세 버튼 누를 때.
    public void onClickStatisticsDetail(View view) {
    	_DetailViewClick();
    }
    
    /**
     * Writes the picked date into the date buttons: picking for the start button sets both buttons
     * to that day, picking for the end button changes only the end.
     */
    private void _MakeButton(int iYear, int iMonth, int iDay) {
    	Button btnDate1 = (Button) findViewById(R.id.statistics_datepicker);
    	Button btnDate2 = (Button) findViewById(R.id.statistics_datepicker2);
    	// Picking a start date resets the range to that single day; the end can then be moved with
    	// the second button.
    	if ( _iDayCalendarWhich == 1 ) {
    		btnDate1.setText(ToolsClass.MakeDate10String(iYear, iMonth, iDay));
    		btnDate2.setText(ToolsClass.MakeDate10String(iYear, iMonth, iDay));
    	} else {
    		// Any value other than 1 counts as the end button here.
    		btnDate2.setText(ToolsClass.MakeDate10String(iYear, iMonth, iDay));
    	}
    }
    
    // 액트 리턴시...
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK carries a date; it is read from the year, month and day string extras and
		// converted with ToolsClass.ToInt.
		if (resultCode == Activity.RESULT_OK) {// 선택취소를 누른 경우에는 정보처리 불필요함.
			_MakeButton(ToolsClass.ToInt(data.getStringExtra("year")), ToolsClass.ToInt(data.getStringExtra("month")), ToolsClass.ToInt(data.getStringExtra("day")));
			// In detail mode the list is not reloaded automatically, and the user is told to tap
			// the detail button again.
			LinearLayout llDetail = (LinearLayout)findViewById(R.id.statistics_detaillayout);
	    	if ( llDetail.getVisibility() == View.VISIBLE ) {
				GlobalClass.MessageBoxAutoClose("날짜가 변경되었습니다. 내역을 보시려면 상세 버튼을 다시 눌러주십시오.");
	    	} else {
				// The once-only guard is cleared so that _ShowSumPart fetches the sums again for
				// the new range.
				_bShowSumPartCalled = false;
	    		_ShowSumPart();
	    	}
		} else {
			GlobalClass.MessageBoxAutoClose("선택 취소");
		}
    }
    
    /**
     * Binds the date-range list items to statistics_line rows; as a non-static inner class it uses
     * the activity's getSystemService to inflate rows.
     */
    public class StatisticsAdapter extends ArrayAdapter<StatisticItemClass> {
    	
    	/**
    	 * The same list given to the superclass, kept so that getView can read items by position.
    	 */
    	private ArrayList<StatisticItemClass> _oaCallItems;
    	
    	/**
    	 * textViewResourceId goes only to ArrayAdapter; getView inflates its own layout and never
    	 * uses it.
    	 */
    	public StatisticsAdapter(Context context, int textViewResourceId, ArrayList<StatisticItemClass> objects) {
    		super(context, textViewResourceId, objects);
    		_oaCallItems = objects;    		
    	}
    	
    	/**
    	 * Fills a row with result, date, store name and destination; recycled rows are reused and
    	 * every field is overwritten.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		// A new row is inflated only when there is no recycled view to reuse.
    		if ( v == null ) {
    			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = vi.inflate(R.layout.statistics_line, null);
    		}
    		
    		// A null item leaves the row as it was, which on a recycled view means the previous
    		// item's text.
    		StatisticItemClass sic = _oaCallItems.get(position);
    		if ( sic != null ) {
    			TextView tv = (TextView)v.findViewById(R.id.statisticsline_result);
    			String sResult = sic.getResult();
    			tv.setText(sResult);
    			// A result of "취소" is drawn white on red, and any other result black on white.
    			if ( sResult.equals("취소") ) {
    				tv.setBackgroundColor(Color.RED);
    				tv.setTextColor(Color.WHITE);
    			} else {
    				// The colours are reset explicitly because a recycled row may still carry the
    				// red styling from an earlier item.
    				tv.setBackgroundColor(Color.WHITE);
    				tv.setTextColor(Color.BLACK);
    			}

    			tv = (TextView)v.findViewById(R.id.statisticsline_date);
    			// The first two characters of the date are dropped before display.
    			tv.setText(sic.getDate().substring(2));

    			tv = (TextView)v.findViewById(R.id.statisticsline_storename);
    			tv.setText(sic.getStoreName());

    			tv = (TextView)v.findViewById(R.id.statisticsline_destname);
    			tv.setText(sic.getDestName());
    		}
    		
    		return v;
    	}
    }
    
    /**
     * Shows the detail button and hides the date-range list, the state day mode starts in.
     */
    private void _HideDetailedViewPart() {
		ListView lv = (ListView)findViewById(R.id.statistics_detaillistview);
		lv.setVisibility(View.INVISIBLE);// 상세보기 리스트뷰
    	Button btn = (Button)findViewById(R.id.statistics_detailbutton);
    	btn.setVisibility(View.VISIBLE);// 상세보기 버튼
    }
    
    /**
     * Shows the date-range list and hides the button that opened it.
     */
    private void _ShowDetailedViewPart() {
		ListView lv = (ListView)findViewById(R.id.statistics_detaillistview);
		lv.setVisibility(View.VISIBLE);// 상세보기 리스트뷰
    	Button btn = (Button)findViewById(R.id.statistics_detailbutton);
    	btn.setVisibility(View.INVISIBLE);// 상세보기 버튼
    }
    
    /**
     * Clamps both date buttons into the last 31 days up to today and puts them in order, writing
     * the result back so that later reads of the buttons see it.
     */
    private void _NormalizeDateCondition() {
    	Button btnDate1 = (Button) findViewById(R.id.statistics_datepicker);
    	Button btnDate2 = (Button) findViewById(R.id.statistics_datepicker2);
    	
    	String sDate1 = btnDate1.getText().toString();// 날짜선택 날짜1
    	String sDate2 = btnDate2.getText().toString();// 날짜선택 날짜2
    	// Today's date as the first ten characters of the date-time string.
    	String sNow = ToolsClass.GetDateTimeStringNow().substring(0, 10);// 지금날짜
    	// Lower bound is today minus 31 days; dates are compared as zero-padded text, which sorts
    	// the same way as the dates themselves.
    	String sDateMin = ToolsClass.DateAddDays(sNow, -31);// 31일 전 날자
    	
    	// Each date is clamped on its own, for example a start two days in the future becomes
    	// today and an end forty days ago becomes today minus 31.
    	if ( sDate1.compareTo(sDateMin) < 0 ) sDate1 = sDateMin;
    	else if ( sDate1.compareTo(sNow) > 0 ) sDate1 = sNow;
    	if ( sDate2.compareTo(sDateMin) < 0 ) sDate2 = sDateMin;
    	else if ( sDate2.compareTo(sNow) > 0 ) sDate2 = sNow;
    	
    	// 날자1이 날자2보다 크다 ==> 교환
    	if ( sDate1.compareTo(sDate2) > 0 ) {
    		// After clamping, a start later than the end is swapped; with the example above the
    		// range becomes today minus 31 to today.
    		String sTmp = sDate1;
    		sDate1 = sDate2;
    		sDate2 = sTmp;
    	}
    	// The buttons are written back so that the caller, which reads them again, sends the
    	// clamped range to the server.
    	btnDate1.setText(sDate1);
    	btnDate2.setText(sDate2);
    }

    /* 집계 라인 보여주기...
	 * @param void
	 * @return void
     */    
    private void _ShowSumLines() {
    	// 날짜범위 검토
    	_NormalizeDateCondition();

    	// 날짜범위 추출
    	Button btnDate1 = (Button) findViewById(R.id.statistics_datepicker);
    	// The range is read from the buttons after _NormalizeDateCondition has rewritten them.
    	Button btnDate2 = (Button) findViewById(R.id.statistics_datepicker2);
    	String sDate1 = btnDate1.getText().toString();// 날짜선택 날짜1
    	String sDate2 = btnDate2.getText().toString();// 날짜선택 날짜2

    	// An empty document is applied first, so no agent name is found and every sum line is
    	// hidden while the request runs.
    	_ShowSumLines_SubUI("");
    	// Asks for the per-agency sums for the range, the user's group and user name; the callback
    	// may run off the UI thread.
    	DataClass.GetWorkerStatisticsSumAsync(sDate1, sDate2, GlobalClass.sUserGroup, GlobalClass.sUserName2).thenAccept((String sXmlData) -> {
			// An empty reply shows a message, and the sum lines stay hidden from the clearing step
			// above.
			if ( sXmlData.equals("") ) {
				GlobalClass.MessageBoxAutoClose("자료가 없거나 네트워크 미연결입니다");
				return;
			}
			
	        // View updates are posted to the UI thread, since this callback may not run there.
	        runOnUiThread(() -> {
		    	_ShowSumLines_SubUI(sXmlData);
	        });
    	});
    }
    
    /**
     * Fills up to 30 agency sum lines from tags numbered 1 to 30 (agentnameN, totalcountN,
     * okcountN, totalmoneyN); each line shows only when its agent name is not empty.
     */
    private void _ShowSumLines_SubUI(String sXmlData) {  	
        // 대행사 정보 추출1
        String sAgencyName1 = ToolsClass.XmlGetValue(sXmlData, "agentname1");// 대행사 이름
        String sTotalCount1 = ToolsClass.XmlGetValue(sXmlData, "totalcount1");// 총건수
        String sOkCount1 = ToolsClass.XmlGetValue(sXmlData, "okcount1");// 정상건수
        String sTotalMoney1 = ToolsClass.XmlGetValue(sXmlData, "totalmoney1");// 총금액

        // Values are shown exactly as they come in the XML, with no comma formatting.
        LinearLayout llSumLine1 = (LinearLayout)findViewById(R.id.statistics_sumline1);// 집계라인1
        if(llSumLine1 == null) return;
        
        // An empty agent name hides the whole line with GONE, so later lines move up.
        if ( !sAgencyName1.equals("") ) {
        	TextView tsum1_agencyname = (TextView)findViewById(R.id.statistics_sum1_agentname);
        	if(tsum1_agencyname == null) return;

        	tsum1_agencyname.setText(sAgencyName1);// 대행
        	((TextView)findViewById(R.id.statistics_sum1_totalcount)).setText(sTotalCount1);// 총건수
        	((TextView)findViewById(R.id.statistics_sum1_normalcount)).setText(sOkCount1);// 정상
        	((TextView)findViewById(R.id.statistics_sum1_sum)).setText(sTotalMoney1);// 합계...
        	llSumLine1.setVisibility(View.VISIBLE);
        } else {
        	llSumLine1.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출2
        String sAgencyName2 = ToolsClass.XmlGetValue(sXmlData, "agentname2");
        String sTotalCount2 = ToolsClass.XmlGetValue(sXmlData, "totalcount2");
        String sOkCount2 = ToolsClass.XmlGetValue(sXmlData, "okcount2");
        String sTotalMoney2 = ToolsClass.XmlGetValue(sXmlData, "totalmoney2");

        // From here on the line views are used without a null check.
        LinearLayout llSumLine2 = (LinearLayout)findViewById(R.id.statistics_sumline2);
        
        if ( !sAgencyName2.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum2_agentname)).setText(sAgencyName2);
        	((TextView)findViewById(R.id.statistics_sum2_totalcount)).setText(sTotalCount2);
        	((TextView)findViewById(R.id.statistics_sum2_normalcount)).setText(sOkCount2);
        	((TextView)findViewById(R.id.statistics_sum2_sum)).setText(sTotalMoney2);
        	// A line is shown only when its agent name is present; the three value tags don't
        	// affect visibility.
        	llSumLine2.setVisibility(View.VISIBLE);
        } else {
        	llSumLine2.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출3
        String sAgencyName3 = ToolsClass.XmlGetValue(sXmlData, "agentname3");
        String sTotalCount3 = ToolsClass.XmlGetValue(sXmlData, "totalcount3");
        String sOkCount3 = ToolsClass.XmlGetValue(sXmlData, "okcount3");
        String sTotalMoney3 = ToolsClass.XmlGetValue(sXmlData, "totalmoney3");

        LinearLayout llSumLine3 = (LinearLayout)findViewById(R.id.statistics_sumline3);
        
        if ( !sAgencyName3.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum3_agentname)).setText(sAgencyName3);
        	((TextView)findViewById(R.id.statistics_sum3_totalcount)).setText(sTotalCount3);
        	((TextView)findViewById(R.id.statistics_sum3_normalcount)).setText(sOkCount3);
        	((TextView)findViewById(R.id.statistics_sum3_sum)).setText(sTotalMoney3);
        	llSumLine3.setVisibility(View.VISIBLE);
        } else {
        	llSumLine3.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출4
        String sAgencyName4 = ToolsClass.XmlGetValue(sXmlData, "agentname4");
        String sTotalCount4 = ToolsClass.XmlGetValue(sXmlData, "totalcount4");
        String sOkCount4 = ToolsClass.XmlGetValue(sXmlData, "okcount4");
        String sTotalMoney4 = ToolsClass.XmlGetValue(sXmlData, "totalmoney4");

        LinearLayout llSumLine4 = (LinearLayout)findViewById(R.id.statistics_sumline4);
        
        if ( !sAgencyName4.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum4_agentname)).setText(sAgencyName4);
        	((TextView)findViewById(R.id.statistics_sum4_totalcount)).setText(sTotalCount4);
        	((TextView)findViewById(R.id.statistics_sum4_normalcount)).setText(sOkCount4);
        	((TextView)findViewById(R.id.statistics_sum4_sum)).setText(sTotalMoney4);
        	llSumLine4.setVisibility(View.VISIBLE);
        } else {
        	llSumLine4.setVisibility(View.GONE);
        }
           
        // 대행사 정보 추출5
        String sAgencyName5 = ToolsClass.XmlGetValue(sXmlData, "agentname5");
        String sTotalCount5 = ToolsClass.XmlGetValue(sXmlData, "totalcount5");
        String sOkCount5 = ToolsClass.XmlGetValue(sXmlData, "okcount5");
        String sTotalMoney5 = ToolsClass.XmlGetValue(sXmlData, "totalmoney5");

        LinearLayout llSumLine5 = (LinearLayout)findViewById(R.id.statistics_sumline5);
        
        if ( !sAgencyName5.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum5_agentname)).setText(sAgencyName5);
        	((TextView)findViewById(R.id.statistics_sum5_totalcount)).setText(sTotalCount5);
        	((TextView)findViewById(R.id.statistics_sum5_normalcount)).setText(sOkCount5);
        	((TextView)findViewById(R.id.statistics_sum5_sum)).setText(sTotalMoney5);
        	llSumLine5.setVisibility(View.VISIBLE);
        } else {
        	llSumLine5.setVisibility(View.GONE);
        }     
        
        // 대행사 정보 추출6
        String sAgencyName6 = ToolsClass.XmlGetValue(sXmlData, "agentname6");
        String sTotalCount6 = ToolsClass.XmlGetValue(sXmlData, "totalcount6");
        String sOkCount6 = ToolsClass.XmlGetValue(sXmlData, "okcount6");
        String sTotalMoney6 = ToolsClass.XmlGetValue(sXmlData, "totalmoney6");

        LinearLayout llSumLine6 = (LinearLayout)findViewById(R.id.statistics_sumline6);
        
        if ( !sAgencyName6.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum6_agentname)).setText(sAgencyName6);
        	((TextView)findViewById(R.id.statistics_sum6_totalcount)).setText(sTotalCount6);
        	((TextView)findViewById(R.id.statistics_sum6_normalcount)).setText(sOkCount6);
        	((TextView)findViewById(R.id.statistics_sum6_sum)).setText(sTotalMoney6);
        	llSumLine6.setVisibility(View.VISIBLE);
        } else {
        	llSumLine6.setVisibility(View.GONE);
        }
           
        // 대행사 정보 추출7
        String sAgencyName7 = ToolsClass.XmlGetValue(sXmlData, "agentname7");
        String sTotalCount7 = ToolsClass.XmlGetValue(sXmlData, "totalcount7");
        String sOkCount7 = ToolsClass.XmlGetValue(sXmlData, "okcount7");
        String sTotalMoney7 = ToolsClass.XmlGetValue(sXmlData, "totalmoney7");

        LinearLayout llSumLine7 = (LinearLayout)findViewById(R.id.statistics_sumline7);
        
        if ( !sAgencyName7.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum7_agentname)).setText(sAgencyName7);
        	((TextView)findViewById(R.id.statistics_sum7_totalcount)).setText(sTotalCount7);
        	((TextView)findViewById(R.id.statistics_sum7_normalcount)).setText(sOkCount7);
        	((TextView)findViewById(R.id.statistics_sum7_sum)).setText(sTotalMoney7);
        	llSumLine7.setVisibility(View.VISIBLE);
        } else {
        	llSumLine7.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출8
        String sAgencyName8 = ToolsClass.XmlGetValue(sXmlData, "agentname8");
        String sTotalCount8 = ToolsClass.XmlGetValue(sXmlData, "totalcount8");
        String sOkCount8 = ToolsClass.XmlGetValue(sXmlData, "okcount8");
        String sTotalMoney8 = ToolsClass.XmlGetValue(sXmlData, "totalmoney8");

        LinearLayout llSumLine8 = (LinearLayout)findViewById(R.id.statistics_sumline8);
        
        if ( !sAgencyName8.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum8_agentname)).setText(sAgencyName8);
        	((TextView)findViewById(R.id.statistics_sum8_totalcount)).setText(sTotalCount8);
        	((TextView)findViewById(R.id.statistics_sum8_normalcount)).setText(sOkCount8);
        	((TextView)findViewById(R.id.statistics_sum8_sum)).setText(sTotalMoney8);
        	llSumLine8.setVisibility(View.VISIBLE);
        } else {
        	llSumLine8.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출9
        String sAgencyName9 = ToolsClass.XmlGetValue(sXmlData, "agentname9");
        String sTotalCount9 = ToolsClass.XmlGetValue(sXmlData, "totalcount9");
        String sOkCount9 = ToolsClass.XmlGetValue(sXmlData, "okcount9");
        String sTotalMoney9 = ToolsClass.XmlGetValue(sXmlData, "totalmoney9");

        LinearLayout llSumLine9 = (LinearLayout)findViewById(R.id.statistics_sumline9);
        
        if ( !sAgencyName9.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum9_agentname)).setText(sAgencyName9);
        	((TextView)findViewById(R.id.statistics_sum9_totalcount)).setText(sTotalCount9);
        	((TextView)findViewById(R.id.statistics_sum9_normalcount)).setText(sOkCount9);
        	((TextView)findViewById(R.id.statistics_sum9_sum)).setText(sTotalMoney9);
        	llSumLine9.setVisibility(View.VISIBLE);
        } else {
        	llSumLine9.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출10
        String sAgencyName10 = ToolsClass.XmlGetValue(sXmlData, "agentname10");
        String sTotalCount10 = ToolsClass.XmlGetValue(sXmlData, "totalcount10");
        String sOkCount10 = ToolsClass.XmlGetValue(sXmlData, "okcount10");
        String sTotalMoney10 = ToolsClass.XmlGetValue(sXmlData, "totalmoney10");

        LinearLayout llSumLine10 = (LinearLayout)findViewById(R.id.statistics_sumline10);
        
        if ( !sAgencyName10.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum10_agentname)).setText(sAgencyName10);
        	((TextView)findViewById(R.id.statistics_sum10_totalcount)).setText(sTotalCount10);
        	((TextView)findViewById(R.id.statistics_sum10_normalcount)).setText(sOkCount10);
        	((TextView)findViewById(R.id.statistics_sum10_sum)).setText(sTotalMoney10);
        	llSumLine10.setVisibility(View.VISIBLE);
        } else {
        	llSumLine10.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출11
        String sAgencyName11 = ToolsClass.XmlGetValue(sXmlData, "agentname11");
        String sTotalCount11 = ToolsClass.XmlGetValue(sXmlData, "totalcount11");
        String sOkCount11 = ToolsClass.XmlGetValue(sXmlData, "okcount11");
        String sTotalMoney11 = ToolsClass.XmlGetValue(sXmlData, "totalmoney11");

        LinearLayout llSumLine11 = (LinearLayout)findViewById(R.id.statistics_sumline11);
        
        if ( !sAgencyName11.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum11_agentname)).setText(sAgencyName11);
        	((TextView)findViewById(R.id.statistics_sum11_totalcount)).setText(sTotalCount11);
        	((TextView)findViewById(R.id.statistics_sum11_normalcount)).setText(sOkCount11);
        	((TextView)findViewById(R.id.statistics_sum11_sum)).setText(sTotalMoney11);
        	llSumLine11.setVisibility(View.VISIBLE);
        } else {
        	llSumLine11.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출12
        String sAgencyName12 = ToolsClass.XmlGetValue(sXmlData, "agentname12");
        String sTotalCount12 = ToolsClass.XmlGetValue(sXmlData, "totalcount12");
        String sOkCount12 = ToolsClass.XmlGetValue(sXmlData, "okcount12");
        String sTotalMoney12 = ToolsClass.XmlGetValue(sXmlData, "totalmoney12");

        LinearLayout llSumLine12 = (LinearLayout)findViewById(R.id.statistics_sumline12);
        
        if ( !sAgencyName12.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum12_agentname)).setText(sAgencyName12);
        	((TextView)findViewById(R.id.statistics_sum12_totalcount)).setText(sTotalCount12);
        	((TextView)findViewById(R.id.statistics_sum12_normalcount)).setText(sOkCount12);
        	((TextView)findViewById(R.id.statistics_sum12_sum)).setText(sTotalMoney12);
        	llSumLine12.setVisibility(View.VISIBLE);
        } else {
        	llSumLine12.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출13
        String sAgencyName13 = ToolsClass.XmlGetValue(sXmlData, "agentname13");
        String sTotalCount13 = ToolsClass.XmlGetValue(sXmlData, "totalcount13");
        String sOkCount13 = ToolsClass.XmlGetValue(sXmlData, "okcount13");
        String sTotalMoney13 = ToolsClass.XmlGetValue(sXmlData, "totalmoney13");

        LinearLayout llSumLine13 = (LinearLayout)findViewById(R.id.statistics_sumline13);
        
        if ( !sAgencyName13.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum13_agentname)).setText(sAgencyName13);
        	((TextView)findViewById(R.id.statistics_sum13_totalcount)).setText(sTotalCount13);
        	((TextView)findViewById(R.id.statistics_sum13_normalcount)).setText(sOkCount13);
        	((TextView)findViewById(R.id.statistics_sum13_sum)).setText(sTotalMoney13);
        	llSumLine13.setVisibility(View.VISIBLE);
        } else {
        	llSumLine13.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출14
        String sAgencyName14 = ToolsClass.XmlGetValue(sXmlData, "agentname14");
        String sTotalCount14 = ToolsClass.XmlGetValue(sXmlData, "totalcount14");
        String sOkCount14 = ToolsClass.XmlGetValue(sXmlData, "okcount14");
        String sTotalMoney14 = ToolsClass.XmlGetValue(sXmlData, "totalmoney14");

        LinearLayout llSumLine14 = (LinearLayout)findViewById(R.id.statistics_sumline14);
        
        if ( !sAgencyName14.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum14_agentname)).setText(sAgencyName14);
        	((TextView)findViewById(R.id.statistics_sum14_totalcount)).setText(sTotalCount14);
        	((TextView)findViewById(R.id.statistics_sum14_normalcount)).setText(sOkCount14);
        	((TextView)findViewById(R.id.statistics_sum14_sum)).setText(sTotalMoney14);
        	llSumLine14.setVisibility(View.VISIBLE);
        } else {
        	llSumLine14.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출15
        String sAgencyName15 = ToolsClass.XmlGetValue(sXmlData, "agentname15");
        String sTotalCount15 = ToolsClass.XmlGetValue(sXmlData, "totalcount15");
        String sOkCount15 = ToolsClass.XmlGetValue(sXmlData, "okcount15");
        String sTotalMoney15 = ToolsClass.XmlGetValue(sXmlData, "totalmoney15");

        LinearLayout llSumLine15 = (LinearLayout)findViewById(R.id.statistics_sumline15);
        
        if ( !sAgencyName15.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum15_agentname)).setText(sAgencyName15);
        	((TextView)findViewById(R.id.statistics_sum15_totalcount)).setText(sTotalCount15);
        	((TextView)findViewById(R.id.statistics_sum15_normalcount)).setText(sOkCount15);
        	((TextView)findViewById(R.id.statistics_sum15_sum)).setText(sTotalMoney15);
        	llSumLine15.setVisibility(View.VISIBLE);
        } else {
        	llSumLine15.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출16
        String sAgencyName16 = ToolsClass.XmlGetValue(sXmlData, "agentname16");
        String sTotalCount16 = ToolsClass.XmlGetValue(sXmlData, "totalcount16");
        String sOkCount16 = ToolsClass.XmlGetValue(sXmlData, "okcount16");
        String sTotalMoney16 = ToolsClass.XmlGetValue(sXmlData, "totalmoney16");

        LinearLayout llSumLine16 = (LinearLayout)findViewById(R.id.statistics_sumline16);
        
        if ( !sAgencyName16.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum16_agentname)).setText(sAgencyName16);
        	((TextView)findViewById(R.id.statistics_sum16_totalcount)).setText(sTotalCount16);
        	((TextView)findViewById(R.id.statistics_sum16_normalcount)).setText(sOkCount16);
        	((TextView)findViewById(R.id.statistics_sum16_sum)).setText(sTotalMoney16);
        	llSumLine16.setVisibility(View.VISIBLE);
        } else {
        	llSumLine16.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출17
        String sAgencyName17 = ToolsClass.XmlGetValue(sXmlData, "agentname17");
        String sTotalCount17 = ToolsClass.XmlGetValue(sXmlData, "totalcount17");
        String sOkCount17 = ToolsClass.XmlGetValue(sXmlData, "okcount17");
        String sTotalMoney17 = ToolsClass.XmlGetValue(sXmlData, "totalmoney17");

        LinearLayout llSumLine17 = (LinearLayout)findViewById(R.id.statistics_sumline17);
        
        if ( !sAgencyName17.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum17_agentname)).setText(sAgencyName17);
        	((TextView)findViewById(R.id.statistics_sum17_totalcount)).setText(sTotalCount17);
        	((TextView)findViewById(R.id.statistics_sum17_normalcount)).setText(sOkCount17);
        	((TextView)findViewById(R.id.statistics_sum17_sum)).setText(sTotalMoney17);
        	llSumLine17.setVisibility(View.VISIBLE);
        } else {
        	llSumLine17.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출18
        String sAgencyName18 = ToolsClass.XmlGetValue(sXmlData, "agentname18");
        String sTotalCount18 = ToolsClass.XmlGetValue(sXmlData, "totalcount18");
        String sOkCount18 = ToolsClass.XmlGetValue(sXmlData, "okcount18");
        String sTotalMoney18 = ToolsClass.XmlGetValue(sXmlData, "totalmoney18");

        LinearLayout llSumLine18 = (LinearLayout)findViewById(R.id.statistics_sumline18);
        
        if ( !sAgencyName18.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum18_agentname)).setText(sAgencyName18);
        	((TextView)findViewById(R.id.statistics_sum18_totalcount)).setText(sTotalCount18);
        	((TextView)findViewById(R.id.statistics_sum18_normalcount)).setText(sOkCount18);
        	((TextView)findViewById(R.id.statistics_sum18_sum)).setText(sTotalMoney18);
        	llSumLine18.setVisibility(View.VISIBLE);
        } else {
        	llSumLine18.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출19
        String sAgencyName19 = ToolsClass.XmlGetValue(sXmlData, "agentname19");
        String sTotalCount19 = ToolsClass.XmlGetValue(sXmlData, "totalcount19");
        String sOkCount19 = ToolsClass.XmlGetValue(sXmlData, "okcount19");
        String sTotalMoney19 = ToolsClass.XmlGetValue(sXmlData, "totalmoney19");

        LinearLayout llSumLine19 = (LinearLayout)findViewById(R.id.statistics_sumline19);
        
        if ( !sAgencyName19.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum19_agentname)).setText(sAgencyName19);
        	((TextView)findViewById(R.id.statistics_sum19_totalcount)).setText(sTotalCount19);
        	((TextView)findViewById(R.id.statistics_sum19_normalcount)).setText(sOkCount19);
        	((TextView)findViewById(R.id.statistics_sum19_sum)).setText(sTotalMoney19);
        	llSumLine19.setVisibility(View.VISIBLE);
        } else {
        	llSumLine19.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출20
        String sAgencyName20 = ToolsClass.XmlGetValue(sXmlData, "agentname20");
        String sTotalCount20 = ToolsClass.XmlGetValue(sXmlData, "totalcount20");
        String sOkCount20 = ToolsClass.XmlGetValue(sXmlData, "okcount20");
        String sTotalMoney20 = ToolsClass.XmlGetValue(sXmlData, "totalmoney20");

        LinearLayout llSumLine20 = (LinearLayout)findViewById(R.id.statistics_sumline20);
        
        if ( !sAgencyName20.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum20_agentname)).setText(sAgencyName20);
        	((TextView)findViewById(R.id.statistics_sum20_totalcount)).setText(sTotalCount20);
        	((TextView)findViewById(R.id.statistics_sum20_normalcount)).setText(sOkCount20);
        	((TextView)findViewById(R.id.statistics_sum20_sum)).setText(sTotalMoney20);
        	llSumLine20.setVisibility(View.VISIBLE);
        } else {
        	llSumLine20.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출21
        String sAgencyName21 = ToolsClass.XmlGetValue(sXmlData, "agentname21");
        String sTotalCount21 = ToolsClass.XmlGetValue(sXmlData, "totalcount21");
        String sOkCount21 = ToolsClass.XmlGetValue(sXmlData, "okcount21");
        String sTotalMoney21 = ToolsClass.XmlGetValue(sXmlData, "totalmoney21");

        LinearLayout llSumLine21 = (LinearLayout)findViewById(R.id.statistics_sumline21);
        
        if ( !sAgencyName21.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum21_agentname)).setText(sAgencyName21);
        	((TextView)findViewById(R.id.statistics_sum21_totalcount)).setText(sTotalCount21);
        	((TextView)findViewById(R.id.statistics_sum21_normalcount)).setText(sOkCount21);
        	((TextView)findViewById(R.id.statistics_sum21_sum)).setText(sTotalMoney21);
        	llSumLine21.setVisibility(View.VISIBLE);
        } else {
        	llSumLine21.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출22
        String sAgencyName22 = ToolsClass.XmlGetValue(sXmlData, "agentname22");
        String sTotalCount22 = ToolsClass.XmlGetValue(sXmlData, "totalcount22");
        String sOkCount22 = ToolsClass.XmlGetValue(sXmlData, "okcount22");
        String sTotalMoney22 = ToolsClass.XmlGetValue(sXmlData, "totalmoney22");

        LinearLayout llSumLine22 = (LinearLayout)findViewById(R.id.statistics_sumline22);
        
        if ( !sAgencyName22.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum22_agentname)).setText(sAgencyName22);
        	((TextView)findViewById(R.id.statistics_sum22_totalcount)).setText(sTotalCount22);
        	((TextView)findViewById(R.id.statistics_sum22_normalcount)).setText(sOkCount22);
        	((TextView)findViewById(R.id.statistics_sum22_sum)).setText(sTotalMoney22);
        	llSumLine22.setVisibility(View.VISIBLE);
        } else {
        	llSumLine22.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출23
        String sAgencyName23 = ToolsClass.XmlGetValue(sXmlData, "agentname23");
        String sTotalCount23 = ToolsClass.XmlGetValue(sXmlData, "totalcount23");
        String sOkCount23 = ToolsClass.XmlGetValue(sXmlData, "okcount23");
        String sTotalMoney23 = ToolsClass.XmlGetValue(sXmlData, "totalmoney23");

        LinearLayout llSumLine23 = (LinearLayout)findViewById(R.id.statistics_sumline23);
        
        if ( !sAgencyName23.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum23_agentname)).setText(sAgencyName23);
        	((TextView)findViewById(R.id.statistics_sum23_totalcount)).setText(sTotalCount23);
        	((TextView)findViewById(R.id.statistics_sum23_normalcount)).setText(sOkCount23);
        	((TextView)findViewById(R.id.statistics_sum23_sum)).setText(sTotalMoney23);
        	llSumLine23.setVisibility(View.VISIBLE);
        } else {
        	llSumLine23.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출24
        String sAgencyName24 = ToolsClass.XmlGetValue(sXmlData, "agentname24");
        String sTotalCount24 = ToolsClass.XmlGetValue(sXmlData, "totalcount24");
        String sOkCount24 = ToolsClass.XmlGetValue(sXmlData, "okcount24");
        String sTotalMoney24 = ToolsClass.XmlGetValue(sXmlData, "totalmoney24");

        LinearLayout llSumLine24 = (LinearLayout)findViewById(R.id.statistics_sumline24);
        
        if ( !sAgencyName24.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum24_agentname)).setText(sAgencyName24);
        	((TextView)findViewById(R.id.statistics_sum24_totalcount)).setText(sTotalCount24);
        	((TextView)findViewById(R.id.statistics_sum24_normalcount)).setText(sOkCount24);
        	((TextView)findViewById(R.id.statistics_sum24_sum)).setText(sTotalMoney24);
        	llSumLine24.setVisibility(View.VISIBLE);
        } else {
        	llSumLine24.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출25
        String sAgencyName25 = ToolsClass.XmlGetValue(sXmlData, "agentname25");
        String sTotalCount25 = ToolsClass.XmlGetValue(sXmlData, "totalcount25");
        String sOkCount25 = ToolsClass.XmlGetValue(sXmlData, "okcount25");
        String sTotalMoney25 = ToolsClass.XmlGetValue(sXmlData, "totalmoney25");

        LinearLayout llSumLine25 = (LinearLayout)findViewById(R.id.statistics_sumline25);
        
        if ( !sAgencyName25.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum25_agentname)).setText(sAgencyName25);
        	((TextView)findViewById(R.id.statistics_sum25_totalcount)).setText(sTotalCount25);
        	((TextView)findViewById(R.id.statistics_sum25_normalcount)).setText(sOkCount25);
        	((TextView)findViewById(R.id.statistics_sum25_sum)).setText(sTotalMoney25);
        	llSumLine25.setVisibility(View.VISIBLE);
        } else {
        	llSumLine25.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출26
        String sAgencyName26 = ToolsClass.XmlGetValue(sXmlData, "agentname26");
        String sTotalCount26 = ToolsClass.XmlGetValue(sXmlData, "totalcount26");
        String sOkCount26 = ToolsClass.XmlGetValue(sXmlData, "okcount26");
        String sTotalMoney26 = ToolsClass.XmlGetValue(sXmlData, "totalmoney26");

        LinearLayout llSumLine26 = (LinearLayout)findViewById(R.id.statistics_sumline26);
        
        if ( !sAgencyName26.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum26_agentname)).setText(sAgencyName26);
        	((TextView)findViewById(R.id.statistics_sum26_totalcount)).setText(sTotalCount26);
        	((TextView)findViewById(R.id.statistics_sum26_normalcount)).setText(sOkCount26);
        	((TextView)findViewById(R.id.statistics_sum26_sum)).setText(sTotalMoney26);
        	llSumLine26.setVisibility(View.VISIBLE);
        } else {
        	llSumLine26.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출27
        String sAgencyName27 = ToolsClass.XmlGetValue(sXmlData, "agentname27");
        String sTotalCount27 = ToolsClass.XmlGetValue(sXmlData, "totalcount27");
        String sOkCount27 = ToolsClass.XmlGetValue(sXmlData, "okcount27");
        String sTotalMoney27 = ToolsClass.XmlGetValue(sXmlData, "totalmoney27");

        LinearLayout llSumLine27 = (LinearLayout)findViewById(R.id.statistics_sumline27);
        
        if ( !sAgencyName27.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum27_agentname)).setText(sAgencyName27);
        	((TextView)findViewById(R.id.statistics_sum27_totalcount)).setText(sTotalCount27);
        	((TextView)findViewById(R.id.statistics_sum27_normalcount)).setText(sOkCount27);
        	((TextView)findViewById(R.id.statistics_sum27_sum)).setText(sTotalMoney27);
        	llSumLine27.setVisibility(View.VISIBLE);
        } else {
        	llSumLine27.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출28
        String sAgencyName28 = ToolsClass.XmlGetValue(sXmlData, "agentname28");
        String sTotalCount28 = ToolsClass.XmlGetValue(sXmlData, "totalcount28");
        String sOkCount28 = ToolsClass.XmlGetValue(sXmlData, "okcount28");
        String sTotalMoney28 = ToolsClass.XmlGetValue(sXmlData, "totalmoney28");

        LinearLayout llSumLine28 = (LinearLayout)findViewById(R.id.statistics_sumline28);
        
        if ( !sAgencyName28.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum28_agentname)).setText(sAgencyName28);
        	((TextView)findViewById(R.id.statistics_sum28_totalcount)).setText(sTotalCount28);
        	((TextView)findViewById(R.id.statistics_sum28_normalcount)).setText(sOkCount28);
        	((TextView)findViewById(R.id.statistics_sum28_sum)).setText(sTotalMoney28);
        	llSumLine28.setVisibility(View.VISIBLE);
        } else {
        	llSumLine28.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출29
        String sAgencyName29 = ToolsClass.XmlGetValue(sXmlData, "agentname29");
        String sTotalCount29 = ToolsClass.XmlGetValue(sXmlData, "totalcount29");
        String sOkCount29 = ToolsClass.XmlGetValue(sXmlData, "okcount29");
        String sTotalMoney29 = ToolsClass.XmlGetValue(sXmlData, "totalmoney29");

        LinearLayout llSumLine29 = (LinearLayout)findViewById(R.id.statistics_sumline29);
        
        if ( !sAgencyName29.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum29_agentname)).setText(sAgencyName29);
        	((TextView)findViewById(R.id.statistics_sum29_totalcount)).setText(sTotalCount29);
        	((TextView)findViewById(R.id.statistics_sum29_normalcount)).setText(sOkCount29);
        	((TextView)findViewById(R.id.statistics_sum29_sum)).setText(sTotalMoney29);
        	llSumLine29.setVisibility(View.VISIBLE);
        } else {
        	llSumLine29.setVisibility(View.GONE);
        }
        
        // 대행사 정보 추출30
        String sAgencyName30 = ToolsClass.XmlGetValue(sXmlData, "agentname30");
        String sTotalCount30 = ToolsClass.XmlGetValue(sXmlData, "totalcount30");
        String sOkCount30 = ToolsClass.XmlGetValue(sXmlData, "okcount30");
        String sTotalMoney30 = ToolsClass.XmlGetValue(sXmlData, "totalmoney30");

        LinearLayout llSumLine30 = (LinearLayout)findViewById(R.id.statistics_sumline30);
        
        if ( !sAgencyName30.equals("") ) {
        	((TextView)findViewById(R.id.statistics_sum30_agentname)).setText(sAgencyName30);
        	((TextView)findViewById(R.id.statistics_sum30_totalcount)).setText(sTotalCount30);
        	((TextView)findViewById(R.id.statistics_sum30_normalcount)).setText(sOkCount30);
        	((TextView)findViewById(R.id.statistics_sum30_sum)).setText(sTotalMoney30);
        	llSumLine30.setVisibility(View.VISIBLE);
        } else {
        	llSumLine30.setVisibility(View.GONE);
        }
    }
    
    /**
     * Once-only guard for the day sums; onCreate and a new date pick in onActivityResult reset it.
     */
    private boolean _bShowSumPartCalled = false;
    /**
     * Loads the day-mode sums at most once per reset of _bShowSumPartCalled, and puts the detail
     * area back to its button-only state first.
     */
    private void _ShowSumPart() {
    	// Later calls return at once, leaving the current sum lines and the detail area as they
    	// are.
    	if(_bShowSumPartCalled) return;
    	_bShowSumPartCalled = true;
    	
    	// The detail list is hidden and its button shown, so a new range starts without a list
    	// from the old range.
    	_HideDetailedViewPart();
    	_ShowSumLines();
    }

    // 잔액정보 가져오기 위해...
    private void _RemainMoneyRefresh() {
    	// The view is looked up before the async call so that the callback can use it directly.
    	TextView tv = ((TextView) findViewById(R.id.statistics_sum_workerremainpoint));
    	// The balance arrives asynchronously and is written on the UI thread; a null result or
    	// missing view leaves the text unchanged.
    	GlobalClass.GetWorkerRemainPointAsync().thenAccept(result -> {
			runOnUiThread(() -> {
				if ( result != null && tv != null ) {
					try {
						tv.setText("잔액: " + ToolsClass.NumString2CommaString(result));
					} catch (Exception e) {}
				}
			});
		});
    }

    /**
     * Items for the date-range list; _SetStatisticsItemAsync replaces it with a new list and the
     * next adapter is built on that list.
     */
    private ArrayList<StatisticItemClass> alStatisticsItemSet = new ArrayList<StatisticItemClass>();
    // xml자료가져오기 위해...
    private CompletableFuture<Void> _SetStatisticsItemAsync(String sDate1, String sDate2) {
		// Runs on a MyExecutor thread, blocks until the range's list XML arrives and parses it
		// into alStatisticsItemSet.
		return CompletableFuture.runAsync(() -> {
			String sXmlData = "";
			// On failure a message is shown and sXmlData stays empty, so the loop below finds no
			// r1 and the list is left empty.
			try {
				sXmlData = DataClass.GetWorkerStatisticsListAsync(sDate1, sDate2, GlobalClass.sUserGroup, GlobalClass.sUserName2).get();
			} catch (Exception e) {
				// The future still completes normally after a failed fetch, so the caller builds
				// an empty list and closes its wait box.
				GlobalClass.MessageBoxAutoClose("상세 내역을 가져오지 못했습니다. 잠시 뒤에 다시 시도해 주십시오");
			}
			
			// A new list is assigned rather than clearing the old one, so the adapter that is
			// still showing keeps its own items until it is replaced.
			alStatisticsItemSet = new ArrayList<StatisticItemClass>();
			int i = 1;
			// Items are numbered from 1; reading stops at the first number whose result tag is
			// empty, so with r1 and r2 present and r3 absent the list gets two items, and anything
			// after a gap is never read.
			while ( true ) {
				StatisticItemClass sic = new StatisticItemClass();
				// Each item uses four tags with the same number: r for result, d for date, s for
				// store name and t for destination.
				String sResultCode =  ToolsClass.XmlGetValue(sXmlData, "r" + String.valueOf(i));
				if ( sResultCode.equals("") ) break;
				
				sic.setResult(sResultCode);
				sic.setDate(ToolsClass.XmlGetValue(sXmlData, "d" + String.valueOf(i)));
				sic.setStoreName(ToolsClass.XmlGetValue(sXmlData, "s" + String.valueOf(i)));
				sic.setDestName(ToolsClass.XmlGetValue(sXmlData, "t" + String.valueOf(i)));
				alStatisticsItemSet.add(sic);
				i++;
			}
		}, new MyExecutor());
    }
    
    /**
     * Loads the date-range list for the detail button: it clamps the range, fetches and parses the
     * list, then installs a new adapter on the UI thread.
     */
    private void _ShowDetailListPart() {
		if ( !ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore) ) {
			GlobalClass.MessageBoxAutoClose("네트웍 연결이 되지 않았습니다. 잠시뒤 다시 시도 해 주십시오");
			return;
		}
    	
		// Closed only in the completion step below, once the new adapter is in place.
		ToolsClass.WaitboxShow(StatisticsActivity.this, "", "잠시만 기다려주십시오");

		// 날짜범위 검토
		_NormalizeDateCondition();
    	// The range is read from the buttons after they have been clamped.
    	Button btnDate1 = (Button) findViewById(R.id.statistics_datepicker);
    	Button btnDate2 = (Button) findViewById(R.id.statistics_datepicker2);
    	String sDate1 = btnDate1.getText().toString();// 날짜선택 날짜1
    	String sDate2 = btnDate2.getText().toString();// 날짜선택 날짜2

    	// Runs once parsing is done, so alStatisticsItemSet already holds the new list when the
    	// adapter is built.
    	_SetStatisticsItemAsync(sDate1, sDate2).thenAccept((Void v) -> {
			runOnUiThread(() -> {
		    	// A new adapter on the new list replaces the old one, so no stale items carry
		    	// over.
		    	_adapterList = new StatisticsAdapter(StatisticsActivity.this, R.layout.statistics_line, alStatisticsItemSet);
				ListView listview = (ListView)findViewById(R.id.statistics_detaillistview);
				listview.setAdapter(_adapterList);
				_adapterList.notifyDataSetChanged();
				ToolsClass.WaitboxClose();
			});
    	});
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // 상세정보
    public void onClickViewDetailedList(View view) {
		// Checks the network before showing the list area, so without a connection the screen
		// stays as it was.
		if ( !ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore) ) {
			GlobalClass.MessageBoxAutoClose("네트웍 연결이 되지 않았습니다. 취소됩니다.");
			return;
		}

		// Shows the list view first and then fills it asynchronously; _ShowDetailListPart checks
		// the network again.
		_ShowDetailedViewPart();
		_ShowDetailListPart();
    }
    
	/**
	 * Detail-mode entries, filled from DetailAdapterClass.GetDetailDataAsync and shown through
	 * _adapterDetail.
	 */
	private ArrayList<DetailAdapterClass.ItemDetailData> _itemListDetail;
	private DetailAdapterClass.DetailAdapter _adapterDetail;
	private ListView _listViewDetail;
	
    /**
     * Loads the detail-mode entries for the clamped range into their own list view, which is
     * separate from the date-range list used by the detail button.
     */
    private void _ShowDetailList() {
		if ( !ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore) ) {
			GlobalClass.MessageBoxAutoClose("네트웍 연결이 되지 않았습니다. 잠시뒤 다시 시도 해 주십시오");
			return;
		}

		// This wait box is closed in both the success and the failure path below.
		ToolsClass.WaitboxShow(StatisticsActivity.this, "", "잠시만 기다려주십시오");

		// 날짜범위 검토
		_NormalizeDateCondition();

    	// The range is read from the buttons after they have been clamped.
    	Button btnDate1 = (Button) findViewById(R.id.statistics_datepicker);
    	Button btnDate2 = (Button) findViewById(R.id.statistics_datepicker2);
    	String sDate1 = btnDate1.getText().toString();// 날짜선택 날짜1
    	String sDate2 = btnDate2.getText().toString();// 날짜선택 날짜2

    	// The result is stored right away on the callback thread, and the view work is posted to
    	// the UI thread.
    	DetailAdapterClass.GetDetailDataAsync(sDate1, sDate2).thenAccept(result -> {
			_itemListDetail = result;
			runOnUiThread(() -> {
				// This list view lives in the detail layout and differs from
				// statistics_detaillistview used by _ShowDetailListPart.
				_listViewDetail = (ListView)findViewById(R.id.statistics_detaillistview241004);
				_adapterDetail = new DetailAdapterClass.DetailAdapter(StatisticsActivity.this, _itemListDetail);
				_listViewDetail.setAdapter(_adapterDetail);
				ToolsClass.WaitboxClose();
			});
		}).exceptionally(e -> {
			// The exceptionally stage is chained after thenAccept, so it runs for a failed fetch
			// and also for an exception thrown in the success callback.
			runOnUiThread(() -> {
				ToolsClass.WaitboxClose();
				GlobalClass.MessageBoxAutoClose("상세 내역을 가져오지 못했습니다. 잠시 뒤에 다시 시도해 주십시오");
			});
			// Returns null to end the future normally once the error has been shown.
			return null;
		});
    }
}
