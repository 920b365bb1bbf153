/*
 * Edits one profile field in an alert dialog that is prefilled with the current value and titled
 * with the hint text. The hint picks the input rules, the validation and the `users` column that
 * gets written. onStart swaps in its own positive-button listener. That listener validates the
 * value, updates the row for `userId`, sends `position` and the value to the target fragment, and
 * dismisses the dialog.
 */
package com.br.belreren;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.br.belreren.narita.R;

public class ConfiguracoesFieldDialog extends DialogFragment {
	EditText fieldEditText;
	String field, hint;
	/**
	 * Index of the list row being edited, returned unchanged so the target knows which row to
	 * refresh.
	 */
	int position;
	long userId;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.AlertDialogTheme);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// Get arguments
		field = getArguments().getString("field");
		hint = getArguments().getString("hint");
		position = getArguments().getInt("position");
		userId = getArguments().getLong("userId");
		
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.configuracoes_update_field_dialog, null);
		
		fieldEditText = (EditText) view.findViewById(R.id.configuracoes_field_EditTextDialog);
		fieldEditText.setText(field);
		
		// For the CPF hint the field takes digits only, and at most 11 of them.
		if (getText(R.string.configuracoes_text_hint_cpf).toString().equals(hint)) {
			fieldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			InputFilter[] fArray = new InputFilter[1];
			
			fArray[0] = new InputFilter.LengthFilter(11);
			fieldEditText.setFilters(fArray);
		}
		
		builder.setTitle(hint)
				.setView(view)
				// Add action buttons
				.setPositiveButton(R.string.configuracoes_update_positivebutton_dialog, new DialogInterface.OnClickListener() {
					// Left empty because onStart replaces this button's listener after the dialog
					// is shown.
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setCancelable(false);
		
		return builder.create();
	}
	
	@Override
	public void onStart() {
		// Setting a View listener on the shown button skips the builder's automatic dismiss, so
		// the dialog stays open until the dismiss call on success.
		super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
		final AlertDialog d = (AlertDialog) getDialog();
		Button b = d.getButton(Dialog.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = fieldEditText.getText().toString();
				
				// Validation runs only when the hint is exactly the literal "CPF"; any other hint
				// saves whatever was typed.
				if (hint.equals("CPF") && !(Util.isValidCPF(value))) {
					fieldEditText.setError(getString(R.string.cpf_invalido));
				} else {
					saveFieldToDb(value);
					notifyToTarget(Activity.RESULT_OK, value);
					d.dismiss();
				}
				
			}
		});
	}
	
	private void notifyToTarget(int code, String value) {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			Intent resultData = new Intent();
			resultData.putExtra("position", position);
			resultData.putExtra("value", value);
			targetFragment.onActivityResult(getTargetRequestCode(),
					code, resultData);
		}
	}
	
	private void saveFieldToDb(String value) {
		MyAppDbHelper mDbHelper = new MyAppDbHelper(getActivity());
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// New value for one column
		ContentValues values = new ContentValues();
		
		// Column used when the hint matches none of the four resources below.
		String column_db = "first_name";
		
		if (hint.equals(getText(R.string.configuracoes_text_hint_first_name))) {
			column_db = "first_name";
			// For first and last name the value is also passed to Config; email and CPF go only to
			// the database.
			Config.setFirstName(getActivity(), value);
		}
		
		if (hint.equals(getText(R.string.configuracoes_text_hint_last_name))) {
			column_db = "last_name";
			Config.setLastName(getActivity(), value);
		}

		if (hint.equals(getText(R.string.configuracoes_text_hint_email))) {
			column_db = "email";
		}

		if (hint.equals(getText(R.string.configuracoes_text_hint_cpf))) {
			column_db = "cpf_cnpj";
		}

		values.put(column_db, value);
		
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
