/*
 * Lets the user pick a birth date, saves it to the `birth_date` column of the `users` row whose
 * `_id` came in the arguments, then reports the date to the target fragment. Date fields and row
 * id are read from the arguments in onCreateDialog. The picker calls back onDateSet, which stores
 * a 1-based month before both the database write and the notification.
 */
package com.br.belreren;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class ConfiguracoesDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	int mYear, mMonth, mDay;
	/**
	 * Stays 0 until onCreateDialog reads it from the arguments, so the update only reaches the
	 * intended row once the dialog has been created.
	 */
	long userId = 0;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar.getInstance();
		
		int year = getArguments().getInt("year");
		int month = getArguments().getInt("month");
		int day = getArguments().getInt("day");
		
		userId = getArguments().getLong("userId");
		
		// The month argument goes straight to the picker, whose months are 0-based, so callers
		// must pass it 0-based.
		DatePickerDialog datePickerDialog=new DatePickerDialog(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar, this,
				year, month, day);
		
		// Transparent window background
		datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
		return datePickerDialog;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {    
		mYear = year;
		// The picker's month is 0-based, so 0 becomes 1; the stored string and the result extras
		// both carry this 1-based month.
		mMonth = month + 1;
		mDay = day;
		
		updateBirthDate();
		
		notifyToTarget(Activity.RESULT_OK);
	}
	
	private void notifyToTarget(int code) {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			Intent resultData = new Intent();
			resultData.putExtra("year", mYear);
			resultData.putExtra("month", mMonth);
			resultData.putExtra("day", mDay);
			// The target's onActivityResult is called directly with the stored fields, and nothing
			// is sent when no target fragment is set.
			targetFragment.onActivityResult(getTargetRequestCode(),
					code, resultData);
		}
	}
	
	private void updateBirthDate(){
		MyAppDbHelper mDbHelper = new MyAppDbHelper(getActivity());
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// Builds day/month/year zero-padded to two digits, so day 7 with month 1 gives "07/01/"
		// followed by the unpadded year.
		String selectedDate = String.format("%02d", mDay) + "/" +
							  String.format("%02d", mMonth) + "/" +
							  String.valueOf(mYear);
				
		// New value for one column
		ContentValues values = new ContentValues();
		values.put("birth_date", selectedDate);
		
		// Which row to update, based on the ID
		String selection = "_id = ?";
		String[] selectionArgs = { String.valueOf(userId) };
		
		db.update(
				"users",
				values,
				selection,
				selectionArgs);
		
		db.close();
	}
}
