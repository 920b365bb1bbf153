/*
 * Fetches a client's cars, service orders and order details from the server and converts the JSON
 * into ModelCar, CarService and CarServiceDetail objects. getList and getOficinasFor send GET
 * requests through Config.sendGet and map each array element. getDetailsFor fetches one order's
 * JSON object, which getDetailList, getProblemList, getRequestList and getServiceList turn into
 * label and value rows for display. Those rows come from addItensToList walking a key and label
 * table from detailsFields, requestsFields or serviceFields, with each key's prefix choosing date,
 * money or text formatting.
 */
package com.br.belreren.data.carexpenses;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.br.belreren.CRMApp;
import com.br.belreren.Config;
import com.br.belreren.ModelCar;
import com.br.belreren.ModelDealer;
import com.br.belreren.Util;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarExpensesWeb{

    /**
     * Relative request paths; each method appends its own path segments, such as the client id.
     */
    private static final String LIST_REQUEST = "/HistoricoServicos/retornaLista/";
    private static final String REPAIRS_REQUEST = "/HistoricoServicos/getOficinasFor/";
    private static final String DETAILS_REQUEST = "/HistoricoServicos/getDetailsFor/";

    /**
     * Returns an empty list if the request or the array parse fails; if one element fails, the
     * cars parsed before it are returned and the rest are dropped.
     */
    public static List<ModelCar> getList(String clientId) {
        List<ModelCar> list = new ArrayList<>();

        try {
            String url = LIST_REQUEST + clientId;
            JSONArray array = new JSONArray(Config.sendGet(url));
    
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                list.add(CarExpensesWeb.getItemFromJson(object));
            }
        } catch (Exception ex) {
            Log.e("ERRO", "Car Expenses GetList: " + ex.getMessage());
        }

        return list;
    }

    public static ModelCar getItemFromJson(JSONObject item) throws JSONException {
        ModelCar object = new ModelCar();

        object.setServer_id(item.getLong("id"));
        // org.json gives the string "null" for a JSON null, so each text field maps it to an empty
        // string; a missing key throws JSONException instead.
        object.setLicense_plate(item.getString("license_plate").equals("null") ? "" : item.getString("license_plate"));
        object.setModel(item.getString("model").equals("null") ? "" : item.getString("model"));
        object.setColor(item.getString("color").equals("null") ? "" : item.getString("color"));
        object.setOdometer(item.getString("odometer").equals("null") ? "" : item.getString("odometer"));
        object.setAno_modelo(item.getString("ano_modelo").equals("null") ? "" : item.getString("ano_modelo"));
        object.setAno_fabricacao(item.getString("ano_fabricacao").equals("null") ? "" : item.getString("ano_fabricacao"));
        object.setMarca(item.getString("marca").equals("null") ? "" : item.getString("marca"));
        object.setEfficiency(item.getString("efficiency").equals("null") ? "" : item.getString("efficiency"));
        object.setChassi(item.getString("chassi").equals("null") ? "" : item.getString("chassi"));
        // The picture name becomes a full remote path, e.g. "car.jpg" becomes
        // Config.urlRemotePictures + "/car.jpg"; an absent, null or empty picture leaves the
        // remote name unset.
        if(item.has("picture")) {
            String picture = item.getString("picture").equals("null") ? "" : item.getString("picture");
            if(!TextUtils.isEmpty(picture)) {
                String filename = Config.urlRemotePictures + "/" + picture;
                object.setCarPictureRemoteName(filename);
            }
        }
        if (item.has("totalRepairs")) {
            // Formatted with the same pattern and arguments as every other amount in this class.
            String totalRepairs = Util.numberFormat(item.getDouble("totalRepairs"), "###,###.##", 2, false);
            object.setTotalRepairs(totalRepairs);
        }

        return object;
    }

    public static CarService getCarServiceFromJson(JSONObject item) throws JSONException {
        CarService object = new CarService();

        // The title is set only when the department is not null, with the category appended after
        // a space when present, e.g. "MECANICA" and "REVISAO" give "MECANICA REVISAO" before
        // capitalizing; a null department leaves the title unset even if a category is present.
        if(!item.getString("descricaoDepartamento").equals("null")){
            String titleService = item.getString("descricaoDepartamento");
            if(!item.getString("descricaoCategoria").equals("null")) {
                titleService += " " + item.getString("descricaoCategoria");
            }
            object.setTitleService(Util.capitalizer(titleService));
        }

        String status = item.getString("status");
        object.setStatusService(Util.capitalizer(status));

        String amountItens = item.getString("valorItem");
        amountItens = Util.numberFormat(item.getDouble("valorItem"), "###,###.##", 2, false);
        object.setAmountItens(amountItens);

        String amountService = item.getString("valorServico");
        amountService = Util.numberFormat(item.getDouble("valorServico"), "###,###.##", 2, false);
        object.setAmountServices(amountService);

        // The two doubles are added before formatting, e.g. 150.0 for the service and 80.5 for
        // items give 230.5.
        String amountSum = Util.numberFormat(item.getDouble("valorServico") + item.getDouble("valorItem"), "###,###.##", 2, false);
        object.setAmountSum(amountSum);

        // Only closed orders get a date; a null closing date becomes 0 before conversion.
        if(status.equals("ENCERRADA")) {
            String dateServiceString = "";
            Long dateServiceLong = item.getString("dataEncerrada").equals("null") ? 0 : item.getLong("dataEncerrada");
            dateServiceString = Util.getStringDateFromDateLong(dateServiceLong);
            object.setDateService(dateServiceString);
        }

        object.setUrlAccess(item.getString("_url"));

        // The four key parts are kept as strings; idEmpresa is read again as a long for the dealer
        // lookup below.
        JSONObject primaryKey = item.getJSONObject("primaryKey");
        object.setIdEmpresa(primaryKey.getString("idEmpresa"));
        object.setIdRelacionamentoOS(primaryKey.getString("idRelacionamentoOS"));
        object.setDataEmissao(primaryKey.getString("dataEmissao"));
        object.setNumberOS(primaryKey.getString("numeroOS"));

        //Dados da empresa do relacionamento
        ModelDealer modelDealer = new ModelDealer();
        modelDealer.setContext(CRMApp.getContext());
        modelDealer.setEmpresa_id(primaryKey.getLong("idEmpresa"));
        // The company name comes from the dealer record that readByEmpresaId loads for that id,
        // not from this JSON.
        modelDealer.readByEmpresaId();
        String nomeEmpresa = modelDealer.getName();
        object.setCompanyName(Util.capitalizeFirstOnly(nomeEmpresa));

        return object;
    }

    public static List<CarService> getOficinasFor(String clientId, String carParam, String carValue) {
        List<CarService> list = new ArrayList<>();

        try {
            // For example, client "12", parameter "p" and value "v" give
            // "/HistoricoServicos/getOficinasFor/12/p/v/true".
            String url = REPAIRS_REQUEST + clientId + "/" + carParam + "/" + carValue + "/true";
            // A service that fails to parse ends the loop, and only the services before it are
            // returned.
            JSONArray array = new JSONArray(Config.sendGet(url));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                list.add(CarExpensesWeb.getCarServiceFromJson(object));
            }
        } catch (Exception ex) {
            Log.e("ERRO", "Car Service getOficinasFor: " + ex.getMessage());
        }

        return list;
    }

    /**
     * Returns null when the download or parsing fails, so callers must check before passing the
     * result to getDetailList.
     */
    public static JSONObject getDetailsFor(String clientId, String endpoint) {
        JSONObject object = null;
        try {
            String url = DETAILS_REQUEST + clientId;
            String[] fields = {"endpoint"};
            String[] values = {endpoint};
            // The endpoint is sent as the single named field of the request, not in the path.
            object = new JSONObject(Config.downloadUrl(url, fields, values));
        } catch (Exception ex) {
            Log.e("ERRO", "Car Service getDetailsFor: " + ex.getMessage());
        }
        return object;
    }

    public static ArrayList<CarServiceDetail> getDetailList(JSONObject o) {
        ArrayList<CarServiceDetail> list = new ArrayList<>();
        // Returns null instead of a partial list if an exception escapes; a single bad field does
        // not cause this, because addItensToList skips it.
        try {
            addItensToList(detailsFields(), o, list);
        } catch (Exception ex) {
            Log.e("ERRO", "Car Service getDetailList: " + ex.getMessage());
            list = null;
        }

        return list;
    }

    public static ArrayList<CarServiceDetail> getProblemList(JSONArray problems) {
        ArrayList<CarServiceDetail> list = new ArrayList<>();
        try {
            Context ctx = CRMApp.getContext();
            for (int i = 0; i < problems.length(); i++) {
                JSONObject p = problems.getJSONObject(i);
                // Numbers the problems from 1: the int sum is done before the string join, so i =
                // 0 gives "1. " and the row reads "1. " plus the problem text.
                String number = i + 1 + ". ";
                String value = number + Util.capitalizeFirstOnly(p.getString("problema"));
                // Problem rows carry an empty label, so only the numbered text is shown.
                list.add(new CarServiceDetail("", value));
            }
        } catch (Exception ex) {
            Log.e("ERRO", "Car Service getProblemList: " + ex.getMessage());
            list = null;
        }

        return list;
    }

    public static ArrayList<CarServiceDetail> getRequestList(JSONArray o) {
        ArrayList<CarServiceDetail> list = new ArrayList<>();
        try {
            Context ctx = CRMApp.getContext();
            // Each request adds a title row labelled with the item string, followed by its
            // nonempty fields, e.g. two requests with three filled fields each give 8 rows.
            for (int i = 0; i < o.length(); i++) {
                CarServiceDetail c = new CarServiceDetail();
                c.setIsTitle(true);
                c.setTitle(ctx.getText(R.string.item).toString());
                list.add(c);
                addItensToList(requestsFields(), o.getJSONObject(i), list);
            }
        } catch (Exception ex) {
            Log.e("ERRO", "Car Service getDetailList: " + ex.getMessage());
            // Any failure discards the rows built so far and returns null.
            list = null;
        }

        return list;
    }

    public static ArrayList<CarServiceDetail> getServiceList(JSONArray o) {
        ArrayList<CarServiceDetail> list = new ArrayList<>();
        try {
            Context ctx = CRMApp.getContext();
            // Same layout as getRequestList, with the service string as each title row's label.
            for (int i = 0; i < o.length(); i++) {
                CarServiceDetail c = new CarServiceDetail();
                c.setIsTitle(true);
                c.setTitle(ctx.getText(R.string.servico).toString());
                list.add(c);
                addItensToList(serviceFields(), o.getJSONObject(i), list);
            }
        } catch (Exception ex) {
            Log.e("ERRO", "Car Service getDetailList: " + ex.getMessage());
            list = null;
        }

        return list;
    }

    /**
     * Walks the fields in order and adds a row for each value that is neither empty nor "null".
     * A field that throws, such as a missing key or a date that is not a number, is skipped
     * silently, and the fields after it are still added.
     */
    public static void addItensToList(ArrayList<String[]> fields, JSONObject o, ArrayList<CarServiceDetail> list) {
        for (String[] f: fields) {
            try {
                if(!TextUtils.isEmpty(o.getString(f[0])) && !o.getString(f[0]).equals("null")){
                    String value;
                    // The key prefix picks the format: "data" means an epoch long shown as a date,
                    // while "valor" and "preco" mean money. substring throws on keys shorter than
                    // 4 or 5 characters, and that field is skipped.
                    if(f[0].substring(0, 4).equals("data")) {
                        value = Util.getStringDateFromDateLong(o.getLong(f[0]));
                    }else if(f[0].substring(0, 5).equals("valor") || f[0].substring(0, 5).equals("preco")) {
                        value = Util.numberFormat(o.getDouble(f[0]), "###,###.##", 2, false);
                    }else{
                        value = Util.capitalizeFirstOnly(o.getString(f[0]));
                    }
                    // The row pairs the field's resource label with the formatted value.
                    list.add(new CarServiceDetail(f[1], value));
                }
            } catch (Exception ex) { }
        }
    }

    /**
     * Each entry pairs a JSON key with its display label, and list order is the order in which
     * rows appear. Keys starting with "data" are shown as dates and those starting with "valor" or
     * "preco" as money, by the prefix rule in addItensToList, so renaming a key changes its
     * format.
     */
    public static ArrayList<String[]> detailsFields() {
        ArrayList<String[]> fields = new ArrayList<>();
        Context ctx = CRMApp.getContext();
        Resources r = ctx.getResources();

        fields.addAll(Arrays.asList(
                new String[]{"numeroOS", r.getString(R.string.numero_da_os)},
                new String[]{"descricaoModelo", r.getString(R.string.modelo_do_veiculo)},
                new String[]{"dataEmissao", r.getString(R.string.data_de_emissao)},
                new String[]{"responsavel", r.getString(R.string.responsavel)},
                new String[]{"descricaoDepartamento", r.getString(R.string.departamento)},
                new String[]{"status", r.getString(R.string.status_string)},
                new String[]{"descricaoTipoOS", r.getString(R.string.tipo_os)},
                new String[]{"localCompra", r.getString(R.string.local_da_compra)},
                new String[]{"quilometragem", r.getString(R.string.quilometragem)},
                new String[]{"dataFechamento", r.getString(R.string.data_de_fechamento)},
                new String[]{"numeroNota", r.getString(R.string.numero_da_nota)},
                new String[]{"dataNota", r.getString(R.string.data_da_nota)},
                new String[]{"dataEncerrada", r.getString(R.string.data_encerrada)},
                new String[]{"observacoesDaOS", r.getString(R.string.observacoes_da_os)},
                new String[]{"valorServico", r.getString(R.string.valor_do_servico)},
                new String[]{"valorItem", r.getString(R.string.valor_do_item)}
        ));

        return fields;
    }

    /**
     * Fields shown for each requested item, in display order; precoVenda is formatted as money and
     * the rest, quantidade included, as text.
     */
    public static ArrayList<String[]> requestsFields() {
        ArrayList<String[]> fields = new ArrayList<>();
        Context ctx = CRMApp.getContext();
        Resources r = ctx.getResources();

        fields.addAll(Arrays.asList(
                new String[]{"descricaoGrupo", r.getString(R.string.descricao_do_grupo)},
                new String[]{"descricaoItem", r.getString(R.string.descricao_do_item)},
                new String[]{"codigoItem", r.getString(R.string.codigo_do_item)},
                new String[]{"quantidade", r.getString(R.string.quantidade)},
                new String[]{"precoVenda", r.getString(R.string.preco_de_venda)},
                new String[]{"responsavel", r.getString(R.string.responsavel)}
        ));

        return fields;
    }

    /**
     * Fields shown for each service, in display order; precoVenda is formatted as money.
     */
    public static ArrayList<String[]> serviceFields() {
        ArrayList<String[]> fields = new ArrayList<>();
        Context ctx = CRMApp.getContext();
        Resources r = ctx.getResources();

        fields.addAll(Arrays.asList(
                new String[]{"descricaoServico", r.getString(R.string.descricao_do_servico)},
                new String[]{"responsavel", r.getString(R.string.responsavel)},
                new String[]{"precoVenda", r.getString(R.string.preco_de_venda)}
        ));

        return fields;
    }
}
