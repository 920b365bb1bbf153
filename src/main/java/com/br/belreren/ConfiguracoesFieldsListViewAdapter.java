package com.br.belreren;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.List;

/**
 * List adapter for the profile fields; each row shows a field name and its hint.
 */
public class ConfiguracoesFieldsListViewAdapter extends BaseAdapter {
	private List<ConfiguracoesProfileFieldsItem> itens;
	private LayoutInflater mInflater;
	private Context mContext;
	private Fragment mFragment;
	
	public ConfiguracoesFieldsListViewAdapter(Context contexto, List<ConfiguracoesProfileFieldsItem> itens, Fragment mFragment) {
		//Itens que preencheram o listview
		this.itens = itens;
		this.mFragment = mFragment;
		
		//responsavel por pegar o Layout do item.
		mInflater = LayoutInflater.from(contexto);
		
		mContext = contexto;
		
	}
	
	public int getCount() {
		//retorna a quantidade de itens
		return itens.size();
	}
	
	public Object getItem(int position) {
		//retorna o item
		return itens.get(position);
	}
	
	/**
	 * Position doubles as the id, so ids are only stable while the list order does not change.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent) {
		ItemSuporte itemHolder;
		// Rows are recycled: a new view is inflated only when none is offered, and its TextViews
		// are cached in the tag.
		if (view == null) {
			//infla o layout para podermos preencher os dados
			view = mInflater.inflate(R.layout.configuracoes_profile_fields_item, null);
			
			//atravez do layout pego pelo LayoutInflater, pegamos cada id relacionado ao item
			itemHolder = new ItemSuporte();
			itemHolder.fieldName = (TextView) view.findViewById(R.id.configuracoes_fieldName);
			itemHolder.fieldHint = (TextView) view.findViewById(R.id.configuracoes_fieldHint);
			view.setTag(itemHolder);
		} else {
			//reaproveita a view já inflada
			itemHolder = (ItemSuporte) view.getTag();
		}
		
		//Pega o item de acordo com a posição.
		ConfiguracoesProfileFieldsItem item = itens.get(position);
		itemHolder.fieldName.setText(item.getFieldName());
		itemHolder.fieldHint.setText(item.getFieldHint());
		
		return view;
	}
	
	//Classe de suporte para os itens, facilita na hora de resgatar os dados.
	private class ItemSuporte {
		TextView fieldHint;
		TextView fieldName;
	}
	
}
