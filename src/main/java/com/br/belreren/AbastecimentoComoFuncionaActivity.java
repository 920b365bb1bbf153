/*
 * Static help screen that renders the explanation of how efficiency is calculated and closes with
 * the same slide-back animation from either the close button or back.
 */
package com.br.belreren;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.br.belreren.narita.R;

public class AbastecimentoComoFuncionaActivity extends AppCompatActivity {

    TextView lblHowItWorks;
    Button btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abastecimento_como_funciona);

        lblHowItWorks = (TextView) findViewById(R.id.lblHowItWorks);
        btnClose = (Button) findViewById(R.id.btnClose);

        populateObjects();

    }

    @Override
    public void onBackPressed() {
        finishThisActivity();
    }

    private void finishThisActivity(){
        finish();
        overridePendingTransition(R.anim.left_slide_in,R.anim.right_slide_out);
    }

    private void populateObjects(){
        // The string resource holds HTML markup, which Html.fromHtml turns into styled text.
        lblHowItWorks.setText(Html.fromHtml(getString(R.string.como_funciona_descricao)));

        // The close button and back both call finishThisActivity, so they share the same exit
        // animation.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishThisActivity();
            }
        });
    }

}
