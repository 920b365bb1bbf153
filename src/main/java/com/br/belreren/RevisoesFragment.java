package com.br.belreren;

/**
 * "Revisões" menu: the revision-price page (url_revisoes) of the preferred dealer, shown in the
 * app like a web menu item.
 */
public class RevisoesFragment extends WebviewFragment {

    @Override
    protected String getUrl() {
        String ultimaEmpresaId = Config.getPreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, getActivity());
        // No dealer chosen yet: no page, the fragment shows its message.
        if (ultimaEmpresaId.equals("")) {
            return "";
        }

        ModelDealer modelDealer = new ModelDealer();
        modelDealer.setContext(getActivity());
        // The stored id must be numeric, or Long.parseLong throws before any page is chosen.
        modelDealer.setEmpresa_id(Long.parseLong(ultimaEmpresaId));
        modelDealer.readByEmpresaId();
        return modelDealer.getUrlRevisoes();
    }
}
