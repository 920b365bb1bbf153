/*
 * Inflates the refuelling screen layout and wires its button to reveal the registration section by
 * making that layout visible. Nothing here hides the section again, so later taps have no further
 * visible effect.
 */
package com.br.belreren;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.br.belreren.narita.R;

public class AbastecimentosFragment extends Fragment {

    LinearLayout registrarAbastecimentoLinearLayout;
    Button buttonRegistrarAbastecimentoLinearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_abastecimentos, container, false);

        buttonRegistrarAbastecimentoLinearLayout = (Button) view.findViewById(R.id.buttonRegistrarAbastecimentoLinearLayout);

        registrarAbastecimentoLinearLayout = (LinearLayout) view.findViewById(R.id.registrarAbastecimentoLinearLayout);

        buttonRegistrarAbastecimentoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegistrarAbastecimentoLinearLayout();
            }
        });

        return view;
    }

    /**
     * Public, so code holding the fragment can also reveal the section; called before
     * onCreateView, it finds the field still null.
     */
    public void showRegistrarAbastecimentoLinearLayout(){
        registrarAbastecimentoLinearLayout.setVisibility(View.VISIBLE);
    }
}
