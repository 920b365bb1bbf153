package com.br.belreren;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.br.belreren.helper.NumberTextWatcher;
import com.br.belreren.narita.R;

/**
 * Asks for the current odometer and sends the unmasked value back to the target fragment under
 * "km", using the target's request code.
 */
public class MeuCarroUpdateKmDialog extends DialogFragment {
	//Parametros
	private Long carId;
	String carKM;

	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

      //Constroi um alertDialogBuilder para permitir a alteracao do odometer
    	// Use the Builder class for convenient dialog construction
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
    	LayoutInflater inflater =  getActivity().getLayoutInflater();

      //Define a view
      final View view = inflater.inflate(R.layout.meu_carro_updatekm_dialog, null);

      //Pega o carId
      setCarId( getArguments().getLong("carId") );

      EditText km_EditText =  (EditText) view.findViewById(R.id.meucarro_updatekm_currentkm_EditText);

      //Formatador para auto formatacao do editext
		km_EditText.addTextChangedListener(new NumberTextWatcher(km_EditText, "#,###,###.##", 0));
      km_EditText.setHint(CRMApp.getContext().getText(R.string.quilometragem_atual).toString());

    	builder.setTitle(CRMApp.getContext().getText(R.string.meucarro_updatekm_message_dialog).toString())
    	       .setView(view)
    	       .setPositiveButton(R.string.meucarro_updatekm_positivebutton_dialog, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   
    	        	   //Pega o KM preenchido pelo usuario
						EditText km_EditText =  (EditText) getDialog().findViewById(R.id.meucarro_updatekm_currentkm_EditText);
						// Elimina caracteres especiais antes de enviar ao server
						carKM = Util.limpaMascara(km_EditText.getText().toString());

    	        	   // The target fragment is only called back on OK. Cancel sends nothing.
    	        	   notifyToTarget(Activity.RESULT_OK);
    	           }
    	       })
    	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {

    	           }
    	       });

      		//Retorna o objeto alertdialog
       		return builder.create();

    }


    /*
     método responsável por passar o resultado para a tela que originou
     a solicitação (target)
     */
    private void notifyToTarget(int resultCode){
        Fragment target = getTargetFragment();
        // Without a target fragment the value typed in is kept in carKM but never delivered.
        if(target != null){
            Intent result = new Intent();
            result.putExtra("km", carKM);
            target.onActivityResult(getTargetRequestCode(),
                    resultCode, result);
        }
    }

	public Long getCarId() {
		return carId;
	}

	public void setCarId(Long carId) {
		this.carId = carId;
	}

	public void setCarKM(String carKM){
		this.carKM = carKM;
	}
	
	public String getCarKM(){
		return carKM;
	}
}
