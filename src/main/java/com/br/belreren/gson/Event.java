/*
 * Holds one event record as Gson maps it to and from JSON. Each field is bound to a JSON key,
 * either by @SerializedName or, under Gson's default naming, by the field's own name. Gson fills
 * primitives only from present, non-null keys, so absent keys leave numbers at 0 and booleans
 * false, and strings stay null. Forward is a nested object under its own key, which Gson converts
 * in the same pass with its own mapping. The getters and setters only read and store fields, and
 * other code uses them.
 */
package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding,
 * removing or retyping any field makes streams written before the change fail to read.
 */
public class Event implements Serializable {

    /**
     * The id is text, so Gson accepts a JSON string here and turns a JSON number or boolean into
     * its text. A nested object or array under this key makes the whole parse throw a
     * JsonSyntaxException.
     */
    @SerializedName("idEvento")
    private String idEvent;

    @SerializedName("idPesquisa")
    private int idSearch;

    /**
     * This id is a long, while most numeric ids here are int. Gson throws a JsonSyntaxException
     * for a number that does not fit an int field, such as 3000000000, but this field takes it.
     */
    @SerializedName("idContato")
    private long idContact;

    @SerializedName("idEstacao")
    private int idStation;

    @SerializedName("idEmpresa")
    private int idCompany;

    @SerializedName("idCliente")
    private String idClient;

    @SerializedName("nomeCliente")
    private String clientName;

    @SerializedName("idAgente")
    private int idAgent;

    /**
     * The flag is read as an int, not a boolean. A JSON true or false under this key makes parsing
     * fail, while a number or a numeric string such as "1" is accepted.
     */
    @SerializedName("autorizado")
    private int authorized;

    @SerializedName("idStatusEvento")
    private String idEventStatus;

    @SerializedName("idSituacaoEvento")
    private String idEventSituation;

    /**
     * The accessors keep this spelling, getIdEventPriotity and setIdEventPriotity. Renaming the
     * field or its accessors does not change the JSON key, which the annotation fixes.
     */
    @SerializedName("idPrioridadeEvento")
    private int idEventPriotity;

    @SerializedName("idGrupoEvento")
    private String idEventGroup;

    @SerializedName("idTipoEvento")
    private String idEventType;

    @SerializedName("idGrupoCampanha")
    private int idGroupCampaign;

    private String idEmail;

    @SerializedName("formaContato")
    private String contactForm;

    @SerializedName("acaoEvento")
    private String eventAction;

    /**
     * The next action's date is a long, while its time is kept apart as text in hourNextAction.
     * Nothing here combines the two or keeps them consistent.
     */
    @SerializedName("dataProximaAcao")
    private long dateNextAction;

    @SerializedName("horaProximaAcao")
    private String hourNextAction;

    @SerializedName("idEquipeSobDemanda")
    private int idTeamOnDemand;

    @SerializedName("iniciativaContato")
    private String contactInitiative;

    @SerializedName("assunto")
    private String subject;

    @SerializedName("observacao")
    private String observation;

    @SerializedName("origem")
    private String source;

    /**
     * Begin and end are independent longs. No code here checks their order, and a missing key
     * leaves either at 0.
     */
    @SerializedName("dataHoraInicio")
    private long dateHourBegin;

    @SerializedName("dataHoraFinal")
    private long dateHourEnd;

    @SerializedName("dataLimite")
    private long limitDate;

    @SerializedName("conclusao")
    private String conclusion;

    @SerializedName("dataConclusao")
    private long conclusionDate;

    @SerializedName("palavraChave")
    private String keyWord;

    @SerializedName("previsaoResposta")
    private long predictionAnswer;

    @SerializedName("previsaoTermino")
    private long predictionEnd;

    /**
     * A missing key leaves this false, the same as an explicit false, so after parsing the two
     * cannot be told apart. The same holds for every boolean and number field here.
     */
    @SerializedName("primeiroAtendimento")
    private boolean firstAttendance;

    /**
     * This field is unannotated like idEmail, so only the key idDealer, spelled and cased exactly
     * so, fills it. Any other spelling is ignored and the value stays 0.
     */
    private int idDealer;

    @SerializedName("idCampanha")
    private int idCampaign;

    /**
     * This id is filled only from its own key, separate from idCampaign. Nothing here copies one
     * into the other.
     */
    @SerializedName("idCampanhaV2")
    private int idCampaignV2;

    @SerializedName("numeroNota")
    private long billNumber;

    @SerializedName("numeroMinuta")
    private long minutaNumber;

    @SerializedName("numeroPedido")
    private long orderNumber;

    @SerializedName("versao")
    private long version;

    @SerializedName("usuarioInc")
    private String userInc;

    @SerializedName("usuarioAlt")
    private String userAlt;

    @SerializedName("dataInc")
    private long dateInc;

    @SerializedName("dataAlt")
    private long dateAlt;

    /**
     * The content is held as a String, so the JSON must carry it as a string value, such as
     * escaped JSON text. An object or array under observacaoJSON makes Gson throw instead of
     * filling the field.
     */
    @SerializedName("observacaoJSON")
    private String JSONObservation;

    /**
     * prisma and midia have no annotation and map to keys spelled exactly as the field names.
     */
    private String prisma;

    private String midia;

    /**
     * The same rule as for JSONObservation applies: only a JSON string, number or boolean fills
     * this field, the last two turned into text.
     */
    @SerializedName("pedidoCompraJSON")
    private String JSONBuyOrder;

    @SerializedName("idAgenda")
    private int idDiary;

    /**
     * The amount is stored as a float, so values past about seven significant digits are rounded:
     * 1234567.89 is held as 1234567.875. By default Gson also refuses to write NaN or an infinite
     * value and throws IllegalArgumentException instead.
     */
    @SerializedName("valorInvestido")
    private float amountInvested;

    /**
     * The time is kept as text with no format checked.
     */
    @SerializedName("tempoInvestido")
    private String timeInvested;

    @SerializedName("periodoBase")
    private long periodBase;

    @SerializedName("geradoAutomatico")
    private boolean autoGenerated;

    @SerializedName("principal")
    private boolean main;

    @SerializedName("idEventoPrincipal")
    private int idMainEvent;

    @SerializedName("tempoLimiteEsgotado")
    private boolean timedOut;

    @SerializedName("resultado")
    private String result;

    @SerializedName("moduloCriacaoEvento")
    private String eventCreationModule;

    @SerializedName("reativar")
    private boolean reactivate;

    @SerializedName("dataClassificacaoFrio")
    private long dateColdTemperature;

    @SerializedName("temperatura")
    private String temperature;

    /**
     * uuid maps to the key of the same name. It is plain text and nothing here checks its form.
     */
    private String uuid;

    @SerializedName("idInterfaceNegociacao")
    private int idDealInterface;

    /**
     * Gson builds a Forward from the nested object under this key, using Forward's own key
     * mapping. An absent key or a JSON null leaves the field null, so readers must check it before
     * use.
     */
    @SerializedName("encaminhamentoAtivo")
    private Forward activeForward;

    @SerializedName("veiculo")
    private Vehicle vehicle;

    public String getIdEvent() {
        return this.idEvent;
    }

    /**
     * Setters store the value as given with no validation. Gson writes fields directly by
     * reflection and never calls them, so logic added here would not run on parsed data.
     */
    public void setIdEvent(String idEvent) {
        this.idEvent = idEvent;
    }

    public int getIdSearch() {
        return this.idSearch;
    }

    public void setIdSearch(int idSearch) {
        this.idSearch = idSearch;
    }

    public long getIdContact() {
        return this.idContact;
    }

    public void setIdContact(long idContact) {
        this.idContact = idContact;
    }

    public int getIdStation() {
        return this.idStation;
    }

    public void setIdStation(int idStation) {
        this.idStation = idStation;
    }

    public int getIdCompany() {
        return this.idCompany;
    }

    public void setIdCompany(int idCompany) {
        this.idCompany = idCompany;
    }

    public String getIdClient() {
        return this.idClient;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public String getClientName() {
        return this.clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public int getIdAgent() {
        return this.idAgent;
    }

    public void setIdAgent(int idAgent) {
        this.idAgent = idAgent;
    }

    public int getAuthorized() {
        return this.authorized;
    }

    public void setAuthorized(int authorized) {
        this.authorized = authorized;
    }

    public String getIdEventStatus() {
        return this.idEventStatus;
    }

    public void setIdEventStatus(String idEventStatus) {
        this.idEventStatus = idEventStatus;
    }

    public String getIdEventSituation() {
        return this.idEventSituation;
    }

    public void setIdEventSituation(String idEventSituation) {
        this.idEventSituation = idEventSituation;
    }

    public int getIdEventPriotity() {
        return this.idEventPriotity;
    }

    public void setIdEventPriotity(int idEventPriotity) {
        this.idEventPriotity = idEventPriotity;
    }

    public String getIdEventGroup() {
        return this.idEventGroup;
    }

    public void setIdEventGroup(String idEventGroup) {
        this.idEventGroup = idEventGroup;
    }

    public String getIdEventType() {
        return this.idEventType;
    }

    public void setIdEventType(String idEventType) {
        this.idEventType = idEventType;
    }

    public int getIdGroupCampaign() {
        return this.idGroupCampaign;
    }

    public void setIdGroupCampaign(int idGroupCampaign) {
        this.idGroupCampaign = idGroupCampaign;
    }

    public String getIdEmail() {
        return this.idEmail;
    }

    public void setIdEmail(String idEmail) {
        this.idEmail = idEmail;
    }

    public String getContactForm() {
        return this.contactForm;
    }

    public void setContactForm(String contactForm) {
        this.contactForm = contactForm;
    }

    public String getEventAction() {
        return this.eventAction;
    }

    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public long getDateNextAction() {
        return this.dateNextAction;
    }

    public void setDateNextAction(long dateNextAction) {
        this.dateNextAction = dateNextAction;
    }

    public String getHourNextAction() {
        return this.hourNextAction;
    }

    public void setHourNextAction(String hourNextAction) {
        this.hourNextAction = hourNextAction;
    }

    public int getIdTeamOnDemand() {
        return this.idTeamOnDemand;
    }

    public void setIdTeamOnDemand(int idTeamOnDemand) {
        this.idTeamOnDemand = idTeamOnDemand;
    }

    public String getContactInitiative() {
        return this.contactInitiative;
    }

    public void setContactInitiative(String contactInitiative) {
        this.contactInitiative = contactInitiative;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getObservation() {
        return this.observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getDateHourBegin() {
        return this.dateHourBegin;
    }

    public void setDateHourBegin(long dateHourBegin) {
        this.dateHourBegin = dateHourBegin;
    }

    public long getDateHourEnd() {
        return this.dateHourEnd;
    }

    public void setDateHourEnd(long dateHourEnd) {
        this.dateHourEnd = dateHourEnd;
    }

    public long getLimitDate() {
        return this.limitDate;
    }

    public void setLimitDate(long limitDate) {
        this.limitDate = limitDate;
    }

    public String getConclusion() {
        return this.conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public long getConclusionDate() {
        return this.conclusionDate;
    }

    public void setConclusionDate(long conclusionDate) {
        this.conclusionDate = conclusionDate;
    }

    public String getKeyWord() {
        return this.keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public long getPredictionAnswer() {
        return this.predictionAnswer;
    }

    public void setPredictionAnswer(long predictionAnswer) {
        this.predictionAnswer = predictionAnswer;
    }

    public long getPredictionEnd() {
        return this.predictionEnd;
    }

    public void setPredictionEnd(long predictionEnd) {
        this.predictionEnd = predictionEnd;
    }

    public boolean isFirstAttendance() {
        return this.firstAttendance;
    }

    public void setFirstAttendance(boolean firstAttendance) {
        this.firstAttendance = firstAttendance;
    }

    public int getIdDealer() {
        return this.idDealer;
    }

    public void setIdDealer(int idDealer) {
        this.idDealer = idDealer;
    }

    public int getIdCampaign() {
        return this.idCampaign;
    }

    public void setIdCampaign(int idCampaign) {
        this.idCampaign = idCampaign;
    }

    public long getBillNumber() {
        return this.billNumber;
    }

    public void setBillNumber(long billNumber) {
        this.billNumber = billNumber;
    }

    public long getMinutaNumber() {
        return this.minutaNumber;
    }

    public void setMinutaNumber(long minutaNumber) {
        this.minutaNumber = minutaNumber;
    }

    public long getOrderNumber() {
        return this.orderNumber;
    }

    public void setOrderNumber(long orderNumber) {
        this.orderNumber = orderNumber;
    }

    public long getVersion() {
        return this.version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getUserInc() {
        return this.userInc;
    }

    public void setUserInc(String userInc) {
        this.userInc = userInc;
    }

    public String getUserAlt() {
        return this.userAlt;
    }

    public void setUserAlt(String userAlt) {
        this.userAlt = userAlt;
    }

    public long getDateInc() {
        return this.dateInc;
    }

    public void setDateInc(long dateInc) {
        this.dateInc = dateInc;
    }

    public long getDateAlt() {
        return this.dateAlt;
    }

    public void setDateAlt(long dateAlt) {
        this.dateAlt = dateAlt;
    }

    public String getJSONObservation() {
        return this.JSONObservation;
    }

    public void setJSONObservation(String JSONObservation) {
        this.JSONObservation = JSONObservation;
    }

    public String getPrisma() {
        return this.prisma;
    }

    public void setPrisma(String prisma) {
        this.prisma = prisma;
    }

    public String getMidia() {
        return this.midia;
    }

    public void setMidia(String midia) {
        this.midia = midia;
    }

    public String getJSONBuyOrder() {
        return this.JSONBuyOrder;
    }

    public void setJSONBuyOrder(String JSONBuyOrder) {
        this.JSONBuyOrder = JSONBuyOrder;
    }

    public int getIdDiary() {
        return this.idDiary;
    }

    public void setIdDiary(int idDiary) {
        this.idDiary = idDiary;
    }

    public float getAmountInvested() {
        return this.amountInvested;
    }

    public void setAmountInvested(float amountInvested) {
        this.amountInvested = amountInvested;
    }

    public String getTimeInvested() {
        return this.timeInvested;
    }

    public void setTimeInvested(String timeInvested) {
        this.timeInvested = timeInvested;
    }

    public long getPeriodBase() {
        return this.periodBase;
    }

    public void setPeriodBase(long periodBase) {
        this.periodBase = periodBase;
    }

    public boolean isAutoGenerated() {
        return this.autoGenerated;
    }

    public void setAutoGenerated(boolean autoGenerated) {
        this.autoGenerated = autoGenerated;
    }

    public boolean isMain() {
        return this.main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public int getIdMainEvent() {
        return this.idMainEvent;
    }

    public void setIdMainEvent(int idMainEvent) {
        this.idMainEvent = idMainEvent;
    }

    public boolean isTimedOut() {
        return this.timedOut;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public String getResult() {
        return this.result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getEventCreationModule() {
        return this.eventCreationModule;
    }

    public void setEventCreationModule(String eventCreationModule) {
        this.eventCreationModule = eventCreationModule;
    }

    public boolean isReactivate() {
        return this.reactivate;
    }

    public void setReactivate(boolean reactivate) {
        this.reactivate = reactivate;
    }

    public long getDateColdTemperature() {
        return this.dateColdTemperature;
    }

    public void setDateColdTemperature(long dateColdTemperature) {
        this.dateColdTemperature = dateColdTemperature;
    }

    public String getTemperature() {
        return this.temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public int getIdCampaignV2() {
        return this.idCampaignV2;
    }

    public void setIdCampaignV2(int idCampaignV2) {
        this.idCampaignV2 = idCampaignV2;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getIdDealInterface() {
        return this.idDealInterface;
    }

    public void setIdDealInterface(int idDealInterface) {
        this.idDealInterface = idDealInterface;
    }

    public Forward getActiveForward() {
        return this.activeForward;
    }

    /**
     * The setter stores the caller's Forward reference, not a copy. Later changes to that object
     * are seen through this Event, and changes made through this Event are seen by the caller.
     */
    public void setActiveForward(Forward activeForward) {
        this.activeForward = activeForward;
    }

    public Vehicle getVehicle() {
        return this.vehicle;
    }

    /**
     * Like setActiveForward, this keeps the passed reference.
     */
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }
}
