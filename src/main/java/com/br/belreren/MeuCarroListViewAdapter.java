package com.br.belreren;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.helper.CustomTextUtil;
import com.br.belreren.narita.R;

import java.util.List;

/**
 * Shows ModelCar rows: model, plate or chassis (depending on the group company), formatted
 * odometer and picture. The list is shared with the fragment and is not copied.
 */
public class MeuCarroListViewAdapter extends BaseAdapter{
    
    private LayoutInflater mInflater;
    private List<ModelCar> itens;
    private GroupCompany groupCompany;
    
   /*Define os itens*/
    public MeuCarroListViewAdapter(Context context,List<ModelCar> itens) {
       //Itens que preencheram o listview
      this.itens = itens;
      
      //Objeto responsavel por pegar o Layout do item
      mInflater = LayoutInflater.from(context);
      
    }

    /*Retorna a quantidade de itens*/
    public int getCount() {
         return itens.size();
    }
    

   /*Retorna o item de acordo com a posicao dele na tela*/
    public Object getItem(int position) {
      return itens.get(position);
    }

    /*Usa a posicao como id*/
    public long getItemId(int position) {
         // The position is used as the id, so ids are not stable when the list changes.
         return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	  ItemSuporte itemHolder;
          
          //Cria um item
          if(convertView == null){

        	  //Pega o layout para dentro de um objeto view
        	  convertView = mInflater.inflate(R.layout.meu_carro_listview_item, null);
        	  
        	  itemHolder = new ItemSuporte();
               
				//Pega as referencias e define nos atributos do itemHolder
				itemHolder.txtPlaca = (TextView)convertView.findViewById(R.id.meu_carro_PlacaTextView);
				itemHolder.txtModelo = (TextView)convertView.findViewById(R.id.txtModelo);
				itemHolder.txtKM = (TextView)convertView.findViewById(R.id.meu_carro_kmatual_TextView);
				itemHolder.imgIcon = (ImageView)convertView.findViewById(R.id.meu_carro_ImageViewBackground);
              
                //Guarda o holder na view
                convertView.setTag(itemHolder);
          } else{
        	  // Recycled rows reuse their holder, so every branch below must set each field;
        	  // otherwise values from an earlier car would stay on screen.
        	  itemHolder = (ItemSuporte) convertView.getTag();
          }

        //Pega o item que deve ser exibido na posicao
      ModelCar itemObj = itens.get(position);

		//definir textos e icone
		//Modelo:
		if(!itemObj.getModel().equals("")) {
			itemHolder.txtModelo.setVisibility(View.VISIBLE);
			itemHolder.txtModelo.setText(itemObj.getModel());
		}else{
			itemHolder.txtModelo.setVisibility(View.INVISIBLE);
		}

		//Numero da placa
		if(getGroupCompany().getUsePlate()){
			itemHolder.txtPlaca.setText(itemObj.getLicense_plate());
		}else{  //Quem não possui a placa, exibe o numero do chassi
			itemHolder.txtPlaca.setText(itemObj.getChassi());
		}

		//KM

		if (!TextUtils.isEmpty(itemObj.getOdometer())) {
			// The pattern gives 12345 as "12,345" (or its locale form) followed by the km suffix;
			// an empty odometer shows blank text.
			String kmString = Util.numberFormat(itemObj.getOdometer(),"#,###,###.##",0, false) + " "+CustomTextUtil.getKmSufix();
			itemHolder.txtKM.setText(kmString);
		} else {
				itemHolder.txtKM.setText("");
		}

		//Icone do carro
		int iconRId = R.drawable.car_placeholder;
		// The picture path must not be null; an empty path shows the placeholder image.
		if(!itemObj.getCarPictureLocalPath().isEmpty())
			itemHolder.imgIcon.setImageBitmap(Config.getPic(itemObj.getCarPictureLocalPath()));
		else
			itemHolder.imgIcon.setImageResource(iconRId);
		
		  //Define o ID do carro no holder
        itemHolder.id = itemObj.getId().intValue();

        
        return convertView;
    }
   
    //Empresa usada para decidir se exibe a placa ou o chassi
	public void setGroupCompany(GroupCompany groupCompany) {
		this.groupCompany = groupCompany;
	}

	public GroupCompany getGroupCompany() {
		return groupCompany;
	}


	private class ItemSuporte{
      Integer id;
      TextView txtPlaca;
		TextView txtModelo;
      TextView txtKM;
      ImageView imgIcon;
    }
}
