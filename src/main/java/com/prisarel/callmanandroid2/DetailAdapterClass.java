/*
 * Loads the logged-in driver's finished calls between two dates and lists them one per row.
 * GetDetailDataAsync maps each database row into an ItemDetailData. DetailAdapter, an ArrayAdapter
 * on the built-in one-text row layout, shows each item through its toString. The query filters on
 * GlobalClass.sUserGroup and sUserName2, so those must be loaded before it runs.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

/**
 * The statistics detail list: the driver's finished calls in a date range, one row each.
 */
public class DetailAdapterClass
{
	public static class ItemDetailData
	{
		public String sDoneTime, sStoreName, sDestination, sFee, sCharge;

		@Override
		public String toString()
		{
			// The list row shows exactly this text, so changing it changes the display; fee and
			// charge get thousands separators from ToolsClass.
			return sDoneTime + "  " + sStoreName + " → " + sDestination + "\n요금 " + ToolsClass.NumString2CommaString(sFee) + "  수수료 " + ToolsClass.NumString2CommaString(sCharge);
		}
	}

	public static class DetailAdapter extends ArrayAdapter<ItemDetailData>
	{
		public DetailAdapter(Activity a, ArrayList<ItemDetailData> items)
		{
			super(a, android.R.layout.simple_list_item_1, items);
		}
	}

	// date1 부터 date2 까지 (yyyy-MM-dd) 이 기사가 완료한 콜
	public static CompletableFuture<ArrayList<ItemDetailData>> GetDetailDataAsync(String date1, String date2)
	{
		// The upper bound is exclusive and set one day past date2, so calls finished at any time
		// on date2 itself are included; the select order fixes the column positions r[0] to r[4]
		// used below.
		return DBAsyncClass.GetRowsParamAsync("select convert(varchar(16), 완료일시, 120), 콜업체명, 목적지, 요금, 수수료 from 콜테이블 where 결과 = 4 and 대리점명 = ? and 배정담당 = ? "
				+ "and 완료일시 >= ? and 완료일시 < ? order by 완료일시", GlobalClass.sUserGroup, GlobalClass.sUserName2, date1, ToolsClass.DateAddDays(date2, 1))
				.thenApply(rows -> {
					ArrayList<ItemDetailData> list = new ArrayList<>();
					// An empty result gives an empty list.
					for (String[] r : rows)
					{
						ItemDetailData d = new ItemDetailData();
						d.sDoneTime = r[0];
						d.sStoreName = r[1];
						d.sDestination = r[2];
						d.sFee = r[3];
						d.sCharge = r[4];
						list.add(d);
					}
					return list;
				});
	}
}
