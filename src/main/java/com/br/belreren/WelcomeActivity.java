/*
 * Shows a screen with two buttons, one starting SignInActivity and the other SignUpActivity. Each
 * click starts the new activity on top of this one and then sets the slide animations for that
 * switch.
 */
package com.br.belreren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.br.belreren.narita.R;

/**
 * First screen when no one is signed in: sign in or create an account.
 */
public class WelcomeActivity extends AppCompatActivity {

    private Button btnEntrar;
    private Button btnCadastrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        btnEntrar = (Button) findViewById(R.id.btnEntrar);
        btnCadastrar = (Button) findViewById(R.id.btnCadastrar);

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, SignInActivity.class);
                // This activity is not finished, so pressing back on the next screen returns here.
                startActivity(intent);
                // Must follow startActivity so these two animations replace the system's default
                // transition for this switch.
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, SignUpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });
    }
}
