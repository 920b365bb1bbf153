package com.br.belreren;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Date picker for the host activity's date field; the host implements
 * DatePickerDialog.OnDateSetListener and receives the picked date.
 */
public class AgendamentoAddDatePickerDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// "month" is zero-based, as DatePicker expects.
		int year = getArguments().getInt("year");
		int month = getArguments().getInt("month");
		int day = getArguments().getInt("day");

		// The cast needs the host activity to implement DatePickerDialog.OnDateSetListener; any
		// other host throws ClassCastException when the dialog is created. A missing argument is
		// read as 0.
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
				(DatePickerDialog.OnDateSetListener) getActivity(),
				year, month, day);

		// Transparent window background
		datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return datePickerDialog;
	}
}
