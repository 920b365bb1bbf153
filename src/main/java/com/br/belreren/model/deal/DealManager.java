/*
 * Builds and drives the rows of a deal form: section headers plus one row per shown interface
 * field. In edit mode each row is bound to the current event's stored field or a fresh blank one.
 * The edit constructor loads the rows and then replays stored values through onInfoChanged, so
 * dependent rows start with the right visibility. The history constructor builds rows from the
 * event's own fields instead. As every row's callback, it broadcasts value and visibility changes
 * to all rows and refreshes the adapter if one is set, while validation, change checks and
 * getEventDealFields walk the same detailsListItems.
 */
package com.br.belreren.model.deal;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.belreren.CRMApp;
import com.br.belreren.Util;
import com.br.belreren.gson.Brand;
import com.br.belreren.gson.DealInterfaceAlternative;
import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.DealInterfaceGroup;
import com.br.belreren.gson.EventDeal;
import com.br.belreren.gson.EventDealField;
import com.br.belreren.helper.DetailsListAdapter;
import com.br.belreren.helper.DetailsListItem;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DealManager implements DealListItem.DealItemCallback {

    private DealRecordInfo dealRecordInfo;
    private EventDeal currentEventDeal;
    private ArrayList<DealInterfaceGroup> dealFieldGroupList;
    private List<DetailsListItem> detailsListItems;
    private DetailsListAdapter listAdapter;
    private Context ctx;
    /**
     * Brand id used as the default when the stored brand value is empty.
     */
    private String marcaBandeira;


    public DealManager(DealRecordInfo dealRecordInfo, Context ctx, String marcaBandeira) {
        this(dealRecordInfo, null, ctx, marcaBandeira);
    }


    public DealManager(DealRecordInfo dealRecordInfo, EventDeal eventDeal, Context ctx, String marcaBandeira) {
        this.dealRecordInfo = dealRecordInfo;
        this.currentEventDeal = eventDeal;
        this.marcaBandeira = marcaBandeira;

        // Without an explicit event the first stored event is edited; with none at all, every row
        // gets a blank field.
        if (currentEventDeal == null && dealRecordInfo.getEventDealList() != null && !dealRecordInfo.getEventDealList().isEmpty()) {
            currentEventDeal = dealRecordInfo.getEventDealList().get(0);
        }

        // Groups are copied, so the extra groups appended later do not alter the interface's own
        // list.
        if (!Util.isEmpty(dealRecordInfo.getDealInterface().getGroups())) {
            dealFieldGroupList = new ArrayList<>(dealRecordInfo.getDealInterface().getGroups());
        } else {
            dealFieldGroupList = new ArrayList<>();
        }

        this.ctx = ctx;
        this.listAdapter = null;

        // Order matters because the dependency replay needs the rows to exist. No adapter is set
        // yet, so the replay triggers no refresh.
        loadDetailsListItems();
        checkFieldsDependency();
    }


    /**
     * History mode keeps only the event and context, so dealRecordInfo and marcaBandeira stay null
     * and no dependency replay runs.
     */
    public DealManager(EventDealHistory historyData, Context ctx) {
        this.currentEventDeal = historyData;
        this.ctx = ctx;

        if (!Util.isEmpty(historyData.getGroups())) {
            dealFieldGroupList = new ArrayList<>(historyData.getGroups());

        } else {
            dealFieldGroupList = new ArrayList<>();
        }

        loadHistoryDealRecordFieldList();
    }


    private void loadHistoryDealRecordFieldList() {
        // Load "DetailsListItems" for Deal History

        detailsListItems = new ArrayList<>();

        // Catch-all groups: id 0 for fields without a group and id -1 for the description. They
        // are appended so their sections come last.
        DealInterfaceGroup dealInterfaceGroup = new DealInterfaceGroup();
        dealInterfaceGroup.setGroupName(ctx.getString(R.string.others));
        dealInterfaceGroup.setIdGroup(0);
        dealFieldGroupList.add(dealInterfaceGroup);

        DealInterfaceGroup descriptionGroup = new DealInterfaceGroup();
        descriptionGroup.setGroupName(ctx.getString(R.string.deal_description));
        descriptionGroup.setIdGroup(-1);
        dealFieldGroupList.add(descriptionGroup);

        for (DealInterfaceGroup group : dealFieldGroupList) {
            boolean groupFieldAdded = false;

            // A header is added only before a group's first matching field, so empty groups
            // produce no section. Rows follow group order, then field order.
            for (EventDealField fi : currentEventDeal.getFields()) {
                if (fi.getGroup() == group.getIdGroup()) {
                    if (!groupFieldAdded) {
                        groupFieldAdded = true;
                        detailsListItems.add(new ListHeader(group.getGroupName()));
                    }
                    detailsListItems.add(new DealHistoryListItem(fi));
                }
            }
        }
    }


    private void loadDetailsListItems() {
        // Load "DetailsListItems" for Deal Creation & Editing

        detailsListItems = new ArrayList<>();

        // Interest fields outside this list are skipped, as are client and vehicle fields
        List<String> availableInterestFields = getAvailableInterestFields();

        DealInterfaceGroup dealInterfaceGroup = new DealInterfaceGroup();
        dealInterfaceGroup.setGroupName(ctx.getString(R.string.others));
        dealInterfaceGroup.setIdGroup(0);

        // Fields with group id 0 land under this appended group.
        dealFieldGroupList.add(dealInterfaceGroup);

        for (DealInterfaceGroup group : dealFieldGroupList) {
            boolean groupFieldAdded = false;

            for (DealInterfaceField field : dealRecordInfo.getDealInterfaceFieldList()) {
                if (field.getIdGroup() == group.getIdGroup()) {

                    // Client and vehicle fields are always left out, as are interest fields not in
                    // the supported list.
                    if ((!TextUtils.isEmpty(field.getInterestField()) && !availableInterestFields.contains(field.getInterestField()))
                            || (!TextUtils.isEmpty(field.getClientField()) || !TextUtils.isEmpty(field.getVehicleField()))) {
                        continue;
                    }

                    // The header comes after the skip check, so a group whose fields are all
                    // skipped gets no header. A field of any other type without an interest field
                    // adds nothing, though its header may already be placed.
                    if (!groupFieldAdded) {
                        groupFieldAdded = true;
                        detailsListItems.add(new ListHeader(group.getGroupName()));
                    }

                    // One interest field can expand into several rows, such as brand plus model.
                    if (!TextUtils.isEmpty(field.getInterestField())) {
                        detailsListItems.addAll(getInterestFields(field));

                    } else if ("TEXTO".equals(field.getFieldType())) {
                        detailsListItems.add(
                                new DealNormalTextListItem(field, getEventDealField(field.getIdDealFieldInterface(), field.getTag(),
                                        field.getIdGroup()), this, ctx));

                    } else if ("SELECT".equals(field.getFieldType())) {
                        detailsListItems.add(new DealAlternativeSelectListItem(field,
                                getEventDealField(field.getIdDealFieldInterface(), field.getTag(), field.getIdGroup()),
                                getAlternatives(field.getIdDealFieldInterface()), ctx, this));
                    }
                }
            }
        }

        // The description row is built here with id -1 and group -1 and always appended last. Its
        // stored value is found by that id and tag.
        DealInterfaceField descriptionField = new DealInterfaceField();
        descriptionField.setIdDealFieldInterface(-1);
        descriptionField.setIdGroup(-1);
        descriptionField.setFieldType("TEXTO");
        descriptionField.setTag("Negociação");

        detailsListItems.add(new ListHeader(ctx.getString(R.string.deal_description)));
        detailsListItems.add(new DealDescriptionTextListItem(descriptionField,
                getEventDealField(descriptionField.getIdDealFieldInterface(), descriptionField.getTag(), descriptionField.getIdGroup()),
                this, ctx));

    }


    public List<DetailsListItem> getDetailsListItems() {
        return detailsListItems;
    }


    // Available Deal Interest fields for a Deal Interface
    //
    // MARCA - Special SELECT > Requires a SELECT of "Brands" + SELECT of "Models" related to the Brand
    // PREVISAO DE FECHAMENTO - Date field
    // VALOR NEGOCIADO - TEXTO > Negotiated value field
    // FEZ TEST DRIVE - Special SELECT with 2 options: "Sim" / "Não", plus a reason SELECT
    // CLASSIFICACAO (Deal Temperature) - Special SELECT

    private List<String> getAvailableInterestFields() {
        return Arrays.asList("Marca", "PrevisaoFechamento", "ValorNegociado", "FezTestDrive", "Classificacao");
    }


    /**
     * Builds the special rows for one interest field. Any exception is logged and the rows added
     * before it are still returned, so one failing field does not stop the form from loading.
     */
    private ArrayList<DealListItem> getInterestFields(DealInterfaceField field) {
        ArrayList<DealListItem> listItems = new ArrayList<>();

        try {
            switch (field.getInterestField()) {
                case "Classificacao":
                    // Forced to SELECT because dependent rows use the parent's type to choose the
                    // alternative-id comparison.
                    field.setFieldType("SELECT");
                    listItems.add(new DealTemperatureSelectListItem(field, getEventDealField(field.getIdDealFieldInterface(), field.getTag(),
                            field.getIdGroup()), getDealTemperatureOptionList(), ctx, this));
                    break;

                case "FezTestDrive":
                    Resources res = CRMApp.getContext().getResources();

                    ArrayList<DealSelectionOption> optionList = new ArrayList<>();
                    // Values are "true"/"false" so that DealListItem can turn them into "1"/"0"
                    // for the child row.
                    optionList.add(new DealSelectionOption("true", res.getString(R.string.sim)));
                    optionList.add(new DealSelectionOption("false", res.getString(R.string.nao)));

                    field.setFieldType("SELECT");

                    listItems.add(new DealTestDriveQuestionSelectListItem(field, getEventDealField(field.getIdDealFieldInterface(), field.getTag(),
                            field.getIdGroup()), optionList, ctx, this));

                    // The reason row clones the question, with the question as father and
                    // alternative 0, so it shows when the answer is "false" ("0"). Both share one
                    // field id and differ only by tag when their stored values are looked up.
                    DealInterfaceField testDriveReasonField = (DealInterfaceField) field.clone();
                    testDriveReasonField.setTag("MOTIVO TEST DRIVE");
                    testDriveReasonField.setIdFieldFather(field.getIdDealFieldInterface());
                    testDriveReasonField.setIdAlternativeFather(0);

                    listItems.add(new DealTestDriveReasonSelectListItem(testDriveReasonField, getEventDealField(testDriveReasonField.getIdDealFieldInterface(),
                            testDriveReasonField.getTag(), testDriveReasonField.getIdGroup()), dealRecordInfo.getTestDriveReasonList(), ctx, this));

                    break;

                case "ValorNegociado":
                    listItems.add(new DealNegotiatedValueTextListItem(field,
                            getEventDealField(field.getIdDealFieldInterface(), field.getTag(), field.getIdGroup()), this, ctx));
                    break;

                case "PrevisaoFechamento":
                    listItems.add(new DealDateListItem(field, getEventDealField(field.getIdDealFieldInterface(), field.getTag(),
                            field.getIdGroup()), this, ctx));
                    break;

                case "Marca":
                    // Set before cloning so the model row is also SELECT.
                    field.setFieldType("SELECT");

                    DealInterfaceField modelField = (DealInterfaceField) field.clone();
                    modelField.setTag("MODELO");

                    // The model row starts with no options and is also passed to the brand row
                    // below.
                    DealModelSelectListItem dealModelSelectListItem = new DealModelSelectListItem(modelField,
                            getEventDealField(modelField.getIdDealFieldInterface(), modelField.getTag(), modelField.getIdGroup()),
                            new ArrayList<>(), ctx, this);

                    // Retagged after cloning so the brand value is looked up under its own tag,
                    // separate from MODELO.
                    field.setTag("MARCA/MODELO");
                    EventDealField marcaField = getEventDealField(field.getIdDealFieldInterface(), field.getTag(), field.getIdGroup());

                    // An empty stored brand falls back to marcaBandeira; a stored value is kept.
                    if (TextUtils.isEmpty(marcaField.getValue()) && !TextUtils.isEmpty(marcaBandeira)) {
                        marcaField.setValue(marcaBandeira);
                    }

                    listItems.add(new DealBrandSelectListItem(field, marcaField, dealRecordInfo.getBrandList(), ctx, this, dealModelSelectListItem));
                    listItems.add(dealModelSelectListItem);

                    break;
            }
        } catch (Exception e) {
            Log.e("ERROR", "DealManager - getInterestFields: " + e.toString());
        }


        return listItems;
    }


    private ArrayList<DealSelectionOption> getDealTemperatureOptionList() {
        List<String> options = new ArrayList<>();

        ArrayList<DealSelectionOption> results = new ArrayList<>();

        DealSelectionOption selOption;

        for (String item : options) {
            selOption = new DealSelectionOption(item, Util.capitalizeFirstCharOnly(item));
            results.add(selOption);
        }

        return results;
    }


    /**
     * Returns the stored field with the same id and a case-insensitively equal tag, taking the
     * first if several match. Otherwise it returns a new blank field with value "" in the given
     * group, which is not added to the event.
     */
    private EventDealField getEventDealField(int idField, String tag, int group) {

        if (currentEventDeal != null && currentEventDeal.getFields() != null && !currentEventDeal.getFields().isEmpty()) {
            for (EventDealField eventDealField : currentEventDeal.getFields()) {
                if (eventDealField.getIdField() == idField && eventDealField.getTag().equalsIgnoreCase(tag)) {
                    return eventDealField;
                }
            }
        }

        EventDealField eventDealField = new EventDealField();
        eventDealField.setIdField(idField);
        eventDealField.setTag(tag);
        eventDealField.setValue("");
        eventDealField.setGroup(group);

        return eventDealField;
    }


    /**
     * Collects the alternatives of one SELECT field; a null or empty source gives an empty list.
     */
    private ArrayList<DealInterfaceAlternative> getAlternatives(int idField) {
        ArrayList<DealInterfaceAlternative> result = new ArrayList<>();

        if (dealRecordInfo.getDealInterfaceAlternativeList() == null || dealRecordInfo.getDealInterfaceAlternativeList().isEmpty()) {
            return result;
        }

        for (DealInterfaceAlternative alternative : dealRecordInfo.getDealInterfaceAlternativeList()) {
            if (alternative.getIdField() == idField) {
                result.add(alternative);
            }
        }

        return result;
    }


    // *****************************************************************
    // VALIDATION
    public boolean validateDealOnSave() {
        // Every row is validated without stopping at the first failure, so each failing row gets
        // its own error message.
        boolean result = true;

        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                if (!((DealListItem) listItem).validateOnSave()) {
                    result = false;
                }
            }
        }

        return result;
    }


    public boolean validateDealOnSuccess() {
        boolean result = true;

        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                if (!((DealListItem) listItem).validateOnSuccess()) {
                    result = false;
                }
            }
        }

        return result;
    }


    public boolean validateDealOnFailure() {
        boolean result = true;

        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                if (!((DealListItem) listItem).validateOnFailure()) {
                    result = false;
                }
            }
        }

        return result;
    }


    /**
     * Returns the capitalized tags of failing rows. Validating again also sets each failing row's
     * error message.
     */
    public ArrayList<String> getInvalidDealFieldsOnSuccess() {
        ArrayList<String> result = new ArrayList<>();

        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                if (!((DealListItem) listItem).validateOnSuccess()) {
                    result.add(Util.capitalizeFirstCharOnly(((DealListItem) listItem).getField().getTag()));
                }
            }
        }

        return result;
    }

    public void setHistoryFields(boolean history) {
        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                ((DealListItem) listItem).setHistory(history);
            }
        }
    }

    /**
     * Only the first brand row is checked: it is marked as history if its list holds a brand with
     * this id, and the loop ends either way.
     */
    public void setSelectedBrand(String brand) {
        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealBrandSelectListItem) {
                DealBrandSelectListItem item = (DealBrandSelectListItem) listItem;
                for (int x = 0; x < item.getItemList().size(); x++) {
                    Brand brd = item.getItemList().get(x);
                    if (brd.getIdBrand().equals(brand)) {
                        item.setHistory(true);
                        return;
                    }
                }
                break;
            }
        }
    }


    public ArrayList<String> getInvalidDealFieldsOnFailure() {
        ArrayList<String> result = new ArrayList<>();

        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                if (!((DealListItem) listItem).validateOnFailure()) {
                    result.add(Util.capitalizeFirstCharOnly(((DealListItem) listItem).getField().getTag()));
                }
            }
        }

        return result;
    }


    /**
     * Non-clickable section title row with view type 0.
     */
    private class ListHeader implements DetailsListItem {
        private String title;

        public ListHeader(String title) {
            this.title = title;
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public View getView(View baseView, LayoutInflater layoutInflater, ViewGroup parent) {
            ListHeaderHolder viewHolder;

            if (baseView == null) {
                baseView = layoutInflater.inflate(R.layout.header_list_cell, null);
                // Bottom padding is set only on inflation; recycled headers keep it.
                baseView.setPadding(0, 0, 0, 30);

                viewHolder = new ListHeaderHolder();
                viewHolder.tvTitle = (TextView) baseView.findViewById(R.id.tv_title);
                baseView.setTag(viewHolder);
            } else {
                viewHolder = (ListHeaderHolder) baseView.getTag();
            }

            setItemInfos(viewHolder);

            return baseView;
        }

        class ListHeaderHolder {
            TextView tvTitle;
        }

        private void setItemInfos(ListHeaderHolder holder) {
            holder.tvTitle.setText(title);
        }
    }


    // *****************************************************************
    // OTHERS

    private boolean hasInformationChanged() {
        // Stops at the first row whose value differs from its stored one.
        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                if (((DealListItem) listItem).hasValueChanged()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Replays each stored value as if just entered, but only for rows that act as parents
     * (shouldCallCallback). Empty values are skipped, which leaves their children in their initial
     * state.
     */
    private void checkFieldsDependency() {
        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                String value = ((DealListItem) listItem).getOriginalEventDealField().getValue();
                if (!TextUtils.isEmpty(value) && ((DealListItem) listItem).shouldCallCallback()) {
                    onInfoChanged(((DealListItem) listItem).getField(), value, ((DealListItem) listItem).isItemVisible());
                }
            }
        }
    }


    // PUBLIC METHODS
    public ArrayList<EventDealField> getEventDealFields() {

        // Each row writes its value into its own EventDealField first. Hidden or empty rows return
        // null and are left out.
        ArrayList<EventDealField> eventDealFields = new ArrayList<>();

        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                EventDealField eventDealField = ((DealListItem) listItem).getEventDealField();
                if (eventDealField != null) {
                    eventDealFields.add(eventDealField);
                }
            }
        }

        return eventDealFields;
    }


    public void setListAdapter(DetailsListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }


    public DealRecordInfo getDealRecordInfo() {
        return dealRecordInfo;
    }


    @Override
    public void onInfoChanged(DealInterfaceField field, String newValue, boolean isVisible) {
        // Every row gets the event, but only direct children of the field react. A child whose
        // visibility flips calls onItemVisibilityChanged, which reaches its own children, so
        // changes cascade down the chain.
        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                ((DealListItem) listItem).checkParentDependency(field, newValue, isVisible);
            }
        }

        // During construction no adapter is set, so nothing is refreshed.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemVisibilityChanged(DealInterfaceField field, boolean isVisible) {
        // Children learn only the parent's visibility here; their value match stays as it was.
        for (DetailsListItem listItem : detailsListItems) {
            if (listItem instanceof DealListItem) {
                ((DealListItem) listItem).checkParentDependency(field, isVisible);
            }
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

}
