/*
 * Builds one pager page per car: the model name, an odometer field with a number mask, a plate or
 * chassi field, an "is mine" switch and a Next button. Which identifier is shown depends on
 * groupCompany.getUsePlate(), and a value already stored locks its field. Next calls onNextClick
 * on the context, which must implement MeuVeiculoPagerListener. The view fields hold only the most
 * recently built page, so the activity reads input from the focused page instead.
 */
package com.br.belreren;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.helper.NumberTextWatcher;
import com.br.belreren.narita.R;

import java.util.List;

public class MeuVeiculoTourPagerAdapter extends PagerAdapter {
    private List<ModelCar> itens;
    private Context context;
    private LayoutInflater mInflater;

    private EditText txtOdometer;
    private EditText txtLicensePlate;
    private Switch swIsMine;
    private Button btnNextCar;

    private MeuVeiculoPagerListener meuVeiculoPagerListener;

    private GroupCompany groupCompany;

    public MeuVeiculoTourPagerAdapter(Context context, List<ModelCar> itens, GroupCompany groupCompany) {
        this.itens = itens;
        this.context = context;

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Throws ClassCastException if the context does not implement MeuVeiculoPagerListener.
        meuVeiculoPagerListener = (MeuVeiculoPagerListener)context;
        this.groupCompany = groupCompany;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mInflater.inflate(R.layout.meu_veiculo_tour_pager_item, container, false);

        txtLicensePlate = (EditText)itemView.findViewById(R.id.txtLicensePlate);

        ModelCar car = itens.get(position);

        // A null groupCompany is treated as plate mode. In chassi mode the label and hint change
        // and no dash watcher is attached.
        if ((groupCompany != null) && !groupCompany.getUsePlate()) {
            TextView tvPlaca = (TextView) itemView.findViewById(R.id.tvPlaca);
            tvPlaca.setText(R.string.chassi);
            txtLicensePlate.setHint(R.string.chassi);
            txtLicensePlate.setText(car.getChassi());
            // getChassi and getLicense_plate must not return null here, since equals is called on
            // them.
            if (!car.getChassi().equals("")) {
                txtLicensePlate.setEnabled(false);
            }
            txtLicensePlate.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else {
            txtLicensePlate.setText(car.getLicense_plate());
            if (!car.getLicense_plate().equals("")) {
                txtLicensePlate.setEnabled(false);
            }
            populateTextChangedListener();
        }

        TextView lblModel = (TextView) itemView.findViewById(R.id.lblModel);
        txtOdometer = (EditText) itemView.findViewById(R.id.txtOdometer);
        // The same pattern is used to format the stored odometer below, so the masked text matches
        // what the user types.
        txtOdometer.addTextChangedListener(new NumberTextWatcher(txtOdometer, "#,###,###.##", 0));
        swIsMine = (Switch) itemView.findViewById(R.id.swIsMine);
        btnNextCar = (Button) itemView.findViewById(R.id.btnNextCar);

        lblModel.setText(car.getModel());
        String odometro = Util.numberFormat(car.getOdometer(), "#,###,###.##", 0, false);
        txtOdometer.setText(odometro);

        defineButtonListener();

        // The inflated view is both the page and its key object; isViewFromObject and destroyItem
        // cast it to LinearLayout, so the layout root must be one.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }

    /**
     * Binds the Next button of the page just built.
     */
    private void defineButtonListener() {
        btnNextCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                meuVeiculoPagerListener.onNextClick();
            }
        });
    }

    private void populateTextChangedListener() {
        // The watcher keeps this page's field; the txtLicensePlate field moves on to each page
        // instantiated later.
        final EditText txtLicensePlate = this.txtLicensePlate;
        txtLicensePlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "ABC" with a text and caps input type gives "ABC-" and a numeric
                // keyboard. The appended dash re-enters this method at length 4, so neither branch
                // runs again.
                if (s.length() == 3 && txtLicensePlate.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)) {
                    s.append("-");
                    txtLicensePlate.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                // Erasing back to 3 characters while numeric, e.g. "ABC" from "ABC-", restores the
                // text keyboard.
                if (s.length() == 3 && txtLicensePlate.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                    txtLicensePlate.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                }

                Log.w("TEXT:", s.toString());
            }
        });
    }

    /**
     * Implemented by the hosting activity, which sends the focused page's data.
     */
    public interface MeuVeiculoPagerListener{
        void onNextClick();
    }

}
