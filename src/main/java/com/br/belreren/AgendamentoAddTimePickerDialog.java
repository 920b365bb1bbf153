package com.br.belreren;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Time picker for the host activity's time field; the host implements
 * TimePickerDialog.OnTimeSetListener and receives the picked time.
 */
public class AgendamentoAddTimePickerDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int hour = getArguments().getInt("hour");
		int minute = getArguments().getInt("minute");

		// The host activity must implement TimePickerDialog.OnTimeSetListener or this cast throws.
		// The last argument, true, shows a 24-hour clock, so "hour" is 0 to 23.
		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
				(TimePickerDialog.OnTimeSetListener) getActivity(),
				hour, minute, true);

		// Transparent window background
		timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return timePickerDialog;
	}
}
