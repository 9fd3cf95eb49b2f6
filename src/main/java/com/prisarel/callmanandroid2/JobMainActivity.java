/*
 * Shows the calls of the current tab as list rows and keeps the selected call in GlobalClass, and
 * its buttons open the screens for that call: arrive time, fee, destination, phone, map or
 * payment. onCreate starts DEService and PersistentService and registers for push. onResume draws
 * the list and starts a 500 ms poll that redraws when DataClass asks for it, and onPause stops the
 * poll. _ShowList copies the tab's list into _alShown so that row positions, the selection and
 * GlobalClass.alCallItemSetScreenLock all come from one snapshot.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The main screen: the driver's calls by tab (대기 1, 배정 2, 완료 4) as DEService loads them, and for the
 * selected call the way into its screens.
 */
public class JobMainActivity extends Activity
{
	/**
	 * The handler is on the main looper, so _oRefresh runs on the UI thread where the list views
	 * can be touched.
	 */
	private final Handler _oHandler = new Handler(Looper.getMainLooper());
	/**
	 * List rows index into this copy, not into the DataClass list, which can change between
	 * redraws.
	 */
	private final ArrayList<CallItemClass> _alShown = new ArrayList<>();
	private ArrayAdapter<String> _oAdapter;
	/**
	 * Time of the last accepted call-button press, used by the 700 ms check; a value of 0 lets the
	 * first press through.
	 */
	private long _lLastCallJobClick = 0;

	private final Runnable _oRefresh = new Runnable()
	{
		@Override
		public void run()
		{
			// The need flag is cleared before drawing, so a request set while _ShowList runs is
			// kept for the next tick.
			if (!DataClass.bStopScreenRefreshFlag && DataClass.bNeedScreenRefreshFlag)
			{
				DataClass.bNeedScreenRefreshFlag = false;
				_ShowList();
			}
			// The runnable posts itself again every 500 ms whether or not it drew; only onPause
			// removes it.
			_oHandler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GlobalClass.oThisJobMainActivity = this;
		setContentView(R.layout.jobmain);

		// The adapter holds only display text; the CallItemClass for a row is the entry of
		// _alShown at the same index.
		_oAdapter = new ArrayAdapter<>(this, R.layout.jobmain_line, new ArrayList<>());
		ListView lv = findViewById(R.id.jobmain_list);
		lv.setAdapter(_oAdapter);
		lv.setOnItemClickListener((parent, view, position, id) -> _Select(position));
		// Nothing is selected at start, so the buttons begin gray.
		_SetCallButtons(false);

		// The flag is cleared before the services start; quitting through onBackPressed sets it to
		// "1".
		GlobalClass.SharedPreferenceSet("EndServiceFlag", "");
		startService(new Intent(this, DEService.class));
		startService(new Intent(this, PersistentService.class));

		// 로그인한 기기를 푸시에 등록한다
		GCMGlobalClass.CheckAndReg(this);
		GCMGlobalClass.GCMRegister(this);
	}

	// 콜을 골랐으면 흰 단추, 안 골랐으면 짙은 회색 단추
	private void _SetCallButtons(boolean bSelected)
	{
		for (int id : new int[]{R.id.jobmain_arrivetime, R.id.jobmain_fee, R.id.jobmain_destination, R.id.jobmain_tel, R.id.jobmain_map, R.id.jobmain_pay})
			((JobMainYesButton) findViewById(id)).setBackgroundResource(bSelected ? R.drawable.buttonxml_white : R.drawable.buttonxml_darkgray);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Draws at once instead of waiting up to 500 ms for the first poll.
		_ShowList();
		_oHandler.post(_oRefresh);
	}

	@Override
	protected void onPause()
	{
		_oHandler.removeCallbacks(_oRefresh);
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		ToolsClass.MessageBoxSelect12(this, (d, w) -> {
			if (w == android.content.DialogInterface.BUTTON_POSITIVE)
			{
				GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");
				GlobalClass.EndProgramClean(this);
			}
		}, "종료", "프로그램을 종료하시겠습니까?", "종료", "취소");
	}

	public void onClickTab(View v)
	{
		// tab1 gives 1 and tab2 gives 2; any other view, tab3 included, gives 4.
		GlobalClass.iCurJobMode_Sync = v.getId() == R.id.jobmain_tab1 ? 1 : v.getId() == R.id.jobmain_tab2 ? 2 : 4;
		// The selection is dropped because a position in the old tab means nothing in the new one.
		_OrderViewEndAllJob(false);
	}

	public void onClickSetup(View v)
	{
		startActivity(new Intent(this, SetupActivity.class));
	}

	public void onClickViewAll(View v)
	{
		GlobalClass.iCurJobMode_Sync = 2;
		GlobalClass.bJobMinViewAllCalledFlag = true;
		startActivity(new Intent(this, JobMainViewAllActivity.class));
	}

	// 선택한 콜의 화면들
	public void onClickCallJob(View v)
	{
		// 여러 번 누르면 지연 화면
		long now = ToolsClass.GetDateLongNow();
		// For example, presses at 1000 and 1500 ms differ by 500, which is under 700, so the alert
		// opens; a rejected press does not move the timestamp.
		if (now - _lLastCallJobClick < 700)
		{
			startActivity(new Intent(this, PreventAbuseAlertActivity.class));
			return;
		}
		_lLastCallJobClick = now;
		CallItemClass c = GlobalClass._oCallItem;
		if (c == null)
		{
			GlobalClass.MessageBoxAutoClose("콜을 먼저 선택해 주십시오");
			return;
		}
		int id = v.getId();
		Class<?> target;
		// Arrive time and fee fall through to the startActivity at the end, while the other
		// branches start their own flow and return; any id not matched here goes to the map
		// branch.
		if (id == R.id.jobmain_arrivetime) target = ChangeArriveTimeActivity.class;
		else if (id == R.id.jobmain_fee) target = ChangeFeeMoneyActivity.class;
		else if (id == R.id.jobmain_destination)
		{
			GlobalClass.ChangeDestinationJobStartAsync(this, c);
			return;
		}
		else if (id == R.id.jobmain_tel)
		{
			_TelStart(c);
			return;
		}
		else if (id == R.id.jobmain_pay)
		{
			_PayStart(c);
			return;
		}
		else
		{
			// These fields are set before MapActivityRun so the map can read the call and its
			// coordinates from them.
			GlobalClass.oMapShowCallItemStore = c;
			GlobalClass.sMapStoreLatitude520Store = c.getStoreLat();
			GlobalClass.sMapStoreLongitude520Store = c.getStoreLng();
			GlobalClass.sMapStoreLatitude520Dest = c.getDestLat();
			GlobalClass.sMapStoreLongitude520Dest = c.getDestLng();
			GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 = GlobalClass._iMapViewTypeS1;
			GlobalClass.MapActivityRun(this);
			return;
		}
		startActivity(new Intent(this, target));
	}

	// 결제: 상점의 기본 VAN 의 결제 목록, VAN 이 없으면 카드 서버의 결제 화면
	private void _PayStart(CallItemClass c)
	{
		GlobalClass.iPayViewCardListViewAllModeFlag = 0;
		GlobalClass.sPayViewStartOrderMoney = c.getPayMoneyRequested().equals("") ? "0" : c.getPayMoneyRequested();
		// The three lookups run together; the first two pick the screen from the vandefault tag,
		// so "kicc" gives KiccPayListActivity and an empty or unknown value gives
		// PayViewDoActivity. The activity starts through runOnUiThread because the future may
		// complete on another thread.
		DataClass.CardVanPgTypeGetAsync(c.getRealStoreName(), c.getStoreAgencyName2(), 1)
				.thenCombine(DataClass.StoreGetCardBusinessNoFromEachVanTableAsync(c.getRealStoreName(), c.getStoreAgencyName2()), (van, bno) -> {
					GlobalClass.sPayViewBusinessNo = bno;
					switch (ToolsClass.XmlGetValue(van, "vandefault"))
					{
						case "kis": return KisPayListActivity.class;
						case "kicc": return KiccPayListActivity.class;
						case "jtnet": return JTNetPayListActivity.class;
						case "ksnetvan": case "ksnetpg": return KsnetVanPgPayListActivity.class;
						default: return PayViewDoActivity.class;
					}
				}).thenCombine(DataClass.StoreGetCardCatIdAsync(c.getRealStoreName(), c.getStoreAgencyName2()), (target, catId) -> {
					GlobalClass.sPayViewCatId = catId;
					return target;
				}).thenAccept(target -> runOnUiThread(() -> startActivity(new Intent(this, target))));
	}

	// 고객 전화: 고객전화, 없으면 목적지의 ☎ 뒤 번호
	private void _TelStart(CallItemClass c)
	{
		DataClass.GetCallCustTelFieldAsync(c.getCallIdNo()).thenAccept(tel -> runOnUiThread(() -> {
			int i = c.getDestination().indexOf("☎");
			// Example: with an empty tel and a destination of "역삼동 ☎010-1234-5678(집)", the text
			// after ☎ is cut at the first '(' or '/' and trimmed to "010-1234-5678"; a non-empty
			// tel, or no ☎, uses tel as it is.
			String sTel = !tel.equals("") || i < 0 ? tel : c.getDestination().substring(i + 1).split("[(/]")[0].trim();
			GlobalClass.sXmlArgTemp = ToolsClass.XmlMakeItem("tel", sTel);
			startActivity(new Intent(this, TelSmsSendActivity.class));
		}));
	}

	// 주문 상세를 닫고 목록을 다시 그린다
	public void _OrderViewEndAllJob(boolean bRefresh)
	{
		GlobalClass._oCallItem = null;
		GlobalClass.iSelectedPosition = -1;
		((ListView) findViewById(R.id.jobmain_list)).clearChoices();
		_SetCallButtons(false);
		// With bRefresh, a full data reload is also requested before the redraw.
		if (bRefresh) DataClass.bNeedRefreshFlagAll = true;
		_ShowList();
	}

	private void _ShowList()
	{
		int mode = GlobalClass.iCurJobMode_Sync;
		ArrayList<CallItemClass> src = mode == 1 ? DataClass.alCallItemOrder : mode == 2 ? DataClass.alCallItemIng : DataClass.alCallItemEnd;
		_alShown.clear();
		// The copy is made under the source list's own monitor, so it is consistent with writers
		// that lock the same list.
		synchronized (src)
		{
			_alShown.addAll(src);
		}
		ArrayList<String> ids = new ArrayList<>();
		_oAdapter.clear();
		for (CallItemClass c : _alShown)
		{
			ids.add(c.getCallIdNo());
			_oAdapter.add(c.getDisplayStoreName() + " → " + c.getDestination() + "  " + ToolsClass.NumString2CommaString(c.getCallFee_()) + "원");
		}
		synchronized (GlobalClass.alCallItemSetScreenLock)
		{
			GlobalClass.alCallItemSetScreenLock.clear();
			GlobalClass.alCallItemSetScreenLock.addAll(ids);
		}
		CallItemClass sel = GlobalClass._oCallItem;
		if (sel != null)
		{
			ListView lv = findViewById(R.id.jobmain_list);
			// The selection follows the call id, not the position: a call still shown gets its
			// fresh object and new row, and a call that is gone clears the selection.
			int pos = ids.indexOf(sel.getCallIdNo());
			if (pos < 0)
			{
				GlobalClass._oCallItem = null;
				GlobalClass.iSelectedPosition = -1;
				lv.clearChoices();
				_SetCallButtons(false);
			}
			else
			{
				GlobalClass._oCallItem = _alShown.get(pos);
				GlobalClass.iSelectedPosition = pos;
				lv.setItemChecked(pos, true);
			}
		}
		GlobalClass.iCurDisplayDataSet_Sync = mode;
		// The view-all button shows only on the 배정 tab (mode 2).
		findViewById(R.id.jobmain_viewall).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
	}

	private void _Select(int position)
	{
		// The position matches _alShown because both the adapter rows and that list came from the
		// last _ShowList.
		CallItemClass c = _alShown.get(position);
		GlobalClass.iSelectedPosition = position;
		GlobalClass._oCallItem = c;
		_SetCallButtons(true);
		GlobalClass.oPayViewCallItem = c;
		GlobalClass.sPayViewCallId = c.getCallIdNo();
		GlobalClass.sPayViewAutoGo = "";
		// The start amount is reset to "0" here; _PayStart replaces it with the call's requested
		// amount.
		GlobalClass.sPayViewStartOrderMoney = "0";
	}
}
