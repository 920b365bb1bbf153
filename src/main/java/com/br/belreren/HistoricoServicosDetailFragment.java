/*
 * Shows the rows passed under the "list" argument in a vertical RecyclerView. onCreateView only
 * inflates the layout, and onViewCreated binds the list once the views exist. The caller must put
 * a serializable ArrayList of CarServiceDetail under that key before the fragment is shown.
 */
package com.br.belreren;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.belreren.adapter.CarServiceDetailAdapter;
import com.br.belreren.data.carexpenses.CarServiceDetail;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a service order (details, services, parts or observations): the title and content
 * rows in the "list" argument.
 */
public class HistoricoServicosDetailFragment extends Fragment {

    private RecyclerView recyclerView;
    private List<CarServiceDetail> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_historico_servicos_detail, container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Unchecked cast: a value of another type throws ClassCastException here, a missing key
        // gives null to the adapter, and a fragment without arguments throws NullPointerException.
        list = (ArrayList<CarServiceDetail>) getArguments().getSerializable("list");

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new CarServiceDetailAdapter(getActivity(), list));
    }
}
