/*
 * Shows a plain list of settings screens and opens the one that is tapped. Each label comes from
 * the first column of MENU and each target activity from the second, so the two stay paired by row
 * index. Every tap, whichever row it is, first resets the global payment-list state and rebuilds
 * the virtual-account request fields for the current worker, and only then starts the chosen
 * screen. Back brings JobMainActivity to the front and closes this screen.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The settings screen: the way into the screens that belong to settings.
 */
public class SetupActivity extends Activity
{
	// 이름, 화면
	private static final String[][] MENU = {
			{"통계", "StatisticsActivity"}, {"통계 (2022.02.28 이전)", "StatisticsActivity20220228old"},
			{"대화", "ChatRoomOpenActivity"}, {"상점 공지, 대화방", "ChatRoomMainPagerActivity"},
			{"공유콜 보기 설정", "SharingViewSettingActivity"}, {"지도 보기 설정", "MapViewTypeSetupActivity"},
			{"상점 충전", "ChargeStoreActivity"}, {"가상계좌 출금", "VirtualAccountMoneyOutActivity"},
			{"신원, 면허 등록", "SnoRegActivity"}, {"보험", "InsuranceActivity"}, {"보험 (이전)", "InsuranceOldActivity"},
			{"KIS 결제 내역", "KisPayListActivity"}, {"KICC 결제 내역", "KiccPayListActivity"},
			{"KSNET 결제 내역", "KsnetVanPgPayListActivity"}, {"JTNet 결제 내역", "JTNetPayListActivity"},
			{"카드 결제 시험", "CardTestActivity"}, {"공지", "AnnounceActivity"}, {"관리자 연락처", "AdminListActivity"},
			{"지도 (네이버)", "NaverMapMainActivity"}};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ListView lv = new ListView(this);
		String[] names = new String[MENU.length];
		// Labels are copied in MENU order, so a list position is also the MENU row of the tapped
		// item.
		for (int i = 0; i < MENU.length; i++) names[i] = MENU[i][0];
		lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener((parent, view, position, id) -> {
			// 결제 내역은 이 기사의 모든 결제
			GlobalClass.iPayViewCardListViewAllModeFlag = 1;
			// These resets and the virtual-account fields below are written on every tap, not only
			// for the payment or account rows.
			GlobalClass.sPayViewCallId = "";
			GlobalClass.sXmlArgTemp = "";
			// 가상계좌 출금은 이 기사의 것
			GlobalClass.sVirtualAccountArgXml = ToolsClass.XmlMakeItem("agencyname", GlobalClass.sUserGroup) + ToolsClass.XmlMakeItem("workername", GlobalClass.sUserName2)
					+ ToolsClass.XmlMakeItem("command", "moneyout") + ToolsClass.XmlMakeItem("whotype", "worker") + ToolsClass.XmlMakeItem("storename", "");
			// The target class name is the app package name plus the second column, so each
			// second-column entry must be a simple activity class name in this package.
			startActivity(new Intent().setClassName(this, getPackageName() + "." + MENU[position][1]));
		});
		setContentView(lv);
	}

	@Override
	public void onBackPressed()
	{
		// Back does not pop to the previous screen. It reorders JobMainActivity to the front
		// without animation and then finishes this activity.
		ToolsClass.StartActivityReorderNoAnimationAndFinish(this, new Intent(this, JobMainActivity.class));
	}
}
