/*
 * Shows a date picker seeded from the caller's year, month and day String extras and returns the
 * chosen date in the same extras. onCreate turns the 1-12 month into the picker's 0-11 month, and
 * onClickOk turns it back. Cancel returns RESULT_CANCELED with no data.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

/**
 * Picks one date. Optional String extras year, month (1-12) and day set the start; OK returns the
 * picked date in the same extras.
 */
public class DatePickerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datepicker);
		ToolsClass.WaitboxClose();
		Intent i = getIntent();
		// Only the year extra is tested; when it is present, month and day are read without a null
		// check, and the month is lowered by one to fit DatePicker's 0-based months.
		if (i.getStringExtra("year") != null)
			((DatePicker) findViewById(R.id.datepicker_picker)).updateDate(ToolsClass.ToInt(i.getStringExtra("year")),
					ToolsClass.ToInt(i.getStringExtra("month")) - 1, ToolsClass.ToInt(i.getStringExtra("day")));
	}

	public void onClickOk(View v)
	{
		DatePicker p = findViewById(R.id.datepicker_picker);
		// getMonth is 0-based, so +1 restores 1-12, and %02d pads month and day, e.g. month index
		// 2 gives "03" and day 7 gives "07"; the year is not padded.
		setResult(RESULT_OK, new Intent().putExtra("year", String.valueOf(p.getYear()))
				.putExtra("month", String.format("%02d", p.getMonth() + 1)).putExtra("day", String.format("%02d", p.getDayOfMonth())));
		finish();
	}

	public void onClickCancel(View v)
	{
		setResult(RESULT_CANCELED);
		finish();
	}
}
