/*
 * Lets the user pick a dealer company before starting a new negotiation, then opens the deal
 * screen with that company and the finality taken from the tapped view's tag. Companies come from
 * comboEmpresas as string arrays read by position: 1 is the numeric id, 3 the name and 6 the
 * brand. With exactly one company the spinner is hidden and the name shown instead. Otherwise the
 * spinner starts with a placeholder, which shifts every company down one position.
 */
package com.br.belreren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.narita.R;

import java.util.ArrayList;

public class NegociarVeiculoPreSelectionActivity extends AppCompatActivity {

    private Toolbar toolbar;

    // Empresas
    private ArrayList<String[]> listDealers;
    private ModelDealer modelDealer;
    private Spinner dealerSpinner;

    // Empresa label
    private TextView txtSpinnerLabel;

    /**
     * Set once in onCreate from the company count; it decides both which view is shown and how
     * startDealing finds the company index.
     */
    private Boolean onlyOneDealer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_negociar_veiculo_pre_selection);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.inicie_sua_negociacao);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        modelDealer = new ModelDealer();
        modelDealer.setContext(this);

        listDealers = modelDealer.comboEmpresas();
        // An empty list is not one, so it takes the spinner path, and the spinner then holds only
        // the placeholder.
        onlyOneDealer = listDealers.size()==1;
        dealerSpinner = (Spinner) findViewById(R.id.spnEmpresa);

        txtSpinnerLabel = (TextView) findViewById(R.id.txtSpinnerLabel);

        if(!onlyOneDealer)
            populateDealerSpinner();
        else
            showDealerName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            // Up finishes with the same reverse slide as back.
            case android.R.id.home:
                finishThisActivity();
                break;

            default:

                break;
        }
        // The superclass is still called for every item, including home after finishing.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishThisActivity();
    }

    private void finishThisActivity(){
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void populateDealerSpinner() {

        ArrayList<String> list = new ArrayList<String>();
        // Placeholder at position 0, so company i sits at spinner position i+1.
        list.add(getString(R.string.selecione));
        for (String[] s : listDealers) {
            list.add(Util.capitalizer(s[3]));
        }

        ArrayAdapter<String> dealerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dealerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dealerSpinner.setAdapter(dealerAdapter);

        // Procura no spinner o ultimo selecionado
        getSelectedDealer(list);
    }

    private void getSelectedDealer(ArrayList<String> list) {
        // Compared case-insensitively with the capitalized spinner labels; the first match is
        // selected, and with no match the placeholder stays.
        String selected = Config.getPreferencesString(Config.ULTIMA_EMPRESA_SELECIONADA, this).toLowerCase();
        if (!selected.equals("")) {
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).toLowerCase().equals(selected)) {
                    dealerSpinner.setSelection(i,true);
                    break;
                }
        }
    }

    public void startDealing(View v){

        // The view's tag becomes the finality extra, so each view that calls this needs a non-null
        // tag.
        String tagStr = v.getTag().toString();

        int index = 0;
        if(!onlyOneDealer) {
            if (!validateSpinner())
                return;
            else
                index = dealerSpinner.getSelectedItemPosition() - 1;
        }

        // With a single company index stays 0; a non-numeric id at position 1 throws
        // NumberFormatException.
        int empresaId = Integer.parseInt(listDealers.get(index)[1]);

        Intent intent = new Intent(this, NegociarVeiculoAddActivity.class);
        intent.putExtra("finality", tagStr);
        intent.putExtra("empresaId", empresaId);
        intent.putExtra("marcaBandeira", listDealers.get(index)[6]);
        intent.putExtra("empresaName", listDealers.get(index)[3]);
        startActivity(intent);
        // Finishing here means that going back from the deal screen skips this screen.
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Valida spinner selecionado
     */
    private boolean validateSpinner(){
        int index = dealerSpinner.getSelectedItemPosition();
        // Position 0 is the placeholder, so any other position is a company.
        if(index!=0){
            return true;
        }else{
            Toast.makeText(this, getString(R.string.selecione_uma_empresa), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void showDealerName(){
        // Shows the stored name as is, without the Util.capitalizer formatting used for the
        // spinner labels.
        txtSpinnerLabel.setText(listDealers.get(0)[3]);
        dealerSpinner.setVisibility(View.GONE);
    }
}
