/*
 * Drives the app end to end under Robolectric against the stub server from JobTestBase. Each test
 * signs a fresh client in, walks the screens through follow, comeBack, openMenu and the local row
 * helpers, then checks both what the screens show and what the server's Store recorded. The store
 * is shared, so tests that drop dealers put them back in a finally block. Most tests start from
 * signedIn, which answers the dealer prompt the dashboard raises for a client without a preferred
 * dealer. The survey tests rely on page to step through a ViewPager in order, and on answer to
 * read the JSON that was sent.
 */
package com.br.belreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.br.belreren.narita.R;
import com.br.belreren.stubserver.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the dealership, contact, WhatsApp and survey jobs, from the app's start. */
public class DealershipJobsTest extends JobTestBase {

    /**
     * Client of the running test, set by newClient directly or through signedIn; assertions
     * compare its server-side fields, such as chosen_company_id and tours_seen, after the screens
     * act.
     */
    private Store.Client client;

    @Test
    public void theDashboardAsksForThePreferredDealerOnItsFirstVisitAndWhenTheServerDropsIt() throws Exception {
        // newClient(0) gives a client with no car and no preferred dealer, so signing in sends the
        // dashboard straight to the dealer list, which follow picks up as the next started
        // activity.
        client = newClient(0);
        MainActivity main = (MainActivity) signIn(client.email, "123456");
        Activity empresas = follow(main);
        assertTrue(empresas instanceof EmpresasActivity);
        assertEquals(main.getString(R.string.qual_sua_empresa_preferida), empresas.getTitle().toString());

        // Picking a row must close the list and save the choice in three preferences and on the
        // server; the name and both ids are asserted one by one because they are kept under
        // separate keys.
        clickRow((ListView) empresas.findViewById(R.id.listEmpresas), "Narita Volkswagen Sul");

        assertTrue(empresas.isFinishing());
        assertEquals("Narita Volkswagen Sul", Config.getPreferencesString(Config.ULTIMA_EMPRESA_SELECIONADA, main));
        assertEquals("2", Config.getPreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, main));
        assertEquals("2", Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, main));
        assertEquals("2", client.chosen_company_id);
        assertEquals("Narita Volkswagen Sul", client.chosen_company_name);

        // The array is the live store list, so removing index 1 (the dealer with id 2, just
        // chosen) makes the server stop listing it, and the dashboard answers that on resume with
        // the new-dealer alert.
        JsonArray dealers = server.store.list("empresas");
        JsonElement dropped = dealers.remove(1);
        try {
            comeBack(main, empresas);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.new_dealer_alert), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            // Accepting the alert reopens the dealer list, which follow picks up again for the
            // second pick.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            empresas = follow(main);
            assertTrue(empresas instanceof EmpresasActivity);
            clickRow((ListView) empresas.findViewById(R.id.listEmpresas), "Narita Seminovos");
        } finally {
            // Restores the original order, traced on the three stored entries a, b, c: after the
            // remove the array is a, c; adding get(1) gives a, c, c; setting index 1 back to b
            // gives a, b, c. It runs in finally so that a failed assertion still leaves the shared
            // store whole for later tests.
            dealers.add(dealers.get(1));
            dealers.set(1, dropped);
        }
        // The second pick replaces the first, so both ids now read 3, locally and on the server.
        assertEquals("3", Config.getPreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, main));
        assertEquals("3", Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, main));
        assertEquals("3", client.chosen_company_id);
    }

    @Test
    public void aFailedDealerChoiceIsToldAndNotKept() throws Exception {
        client = newClient(0);
        MainActivity main = (MainActivity) signIn(client.email, "123456");
        Activity empresas = follow(main);
        // offline() is called after the list has loaded, so only the save that the click sends
        // fails.
        offline();
        clickRow((ListView) empresas.findViewById(R.id.listEmpresas), "Narita Volkswagen Sul");

        // A failed save shows the toast, leaves the company id preference empty and keeps the list
        // open, so the client can pick again.
        assertEquals(main.getString(R.string.nao_foi_possivel_salvar_seus_dados), ShadowToast.getTextOfLatestToast());
        assertEquals("", Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, main));
        assertFalse(empresas.isFinishing());
    }

    @Test
    public void theProfileKeepsNoDealerUntilOneIsPicked() throws Exception {
        client = newClient(0);
        MainActivity main = (MainActivity) signIn(client.email, "123456");
        // Going to the profile through the menu leaves the dealer prompt unanswered, so neither
        // the preference nor the server's chosen id gets a value.
        openMenu(main, "Perfil");

        assertEquals("", Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, main));
        assertNull(client.chosen_company_id);
    }

    @Test
    public void anotherPreferredDealerIsChosenInTheProfile() throws Exception {
        MainActivity main = signedIn("Narita Volkswagen Sul");
        openMenu(main, "Perfil");
        // The profile uses the same spinner id as the scheduling screen and preselects the dealer
        // saved at sign-in.
        Spinner empresa = (Spinner) main.findViewById(R.id.agendamento_empresa_spinner);
        assertEquals("Narita Volkswagen Sul", empresa.getSelectedItem());

        // No button is pressed: setSelection followed by idle has to be enough for the spinner's
        // selection listener to store the new dealer both locally and on the server.
        empresa.setSelection(position(empresa, "Narita Seminovos"));
        idle();

        assertEquals("Narita Seminovos", Config.getPreferencesString(Config.ULTIMA_EMPRESA_SELECIONADA, main));
        assertEquals("3", Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, main));
        assertEquals("3", client.chosen_company_id);
        assertEquals("Narita Seminovos", client.chosen_company_name);
    }

    @Test
    public void myDealershipShowsTheChosenDealerAndOpensItsMapAndDialer() throws Exception {
        MainActivity main = signedIn("Narita Volkswagen Sul");
        openMenu(main, "Minha concessionária");

        // The screen lists only the chosen dealer, hence one row; getView builds it directly, so
        // its fields and icons can be read and clicked without laying the list out.
        ListView dealers = (ListView) main.findViewById(R.id.dealerListView);
        assertEquals(1, dealers.getAdapter().getCount());
        View row = dealers.getAdapter().getView(0, null, dealers);
        assertEquals("Narita Volkswagen Sul", text(row, R.id.nameDealer));
        assertEquals("Av. Santo Amaro, 4500 - Santo Amaro - São Paulo", text(row, R.id.addressDealer));
        assertEquals("(11) 3333-2000", text(row, R.id.phoneDealer));
        assertEquals("Seg a Sex 8h às 19h", text(row, R.id.workHours));

        row.findViewById(R.id.google_maps_icon_dealerlistview).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Only the prefix is checked: the map intent carries the dealer's coordinates in the query
        // of a geo:0,0 URI.
        assertTrue(map.getDataString().startsWith("geo:0,0?q=-23.6330,-46.7050"));

        row.findViewById(R.id.phone_icon_dealerlistview).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI holds the shown phone reduced to its digits with a leading 0, so (11)
        // 3333-2000 becomes 01133332000.
        assertEquals("tel:01133332000", dial.getDataString());
    }

    @Test
    public void myDealershipsTourEndsWhenTheServerListsNoDealer() throws Exception {
        client = newClient(0);
        // The entries are copied into all first, because removing them empties the same array the
        // server serves; removing from index 0 until the size is 0 leaves it empty.
        JsonArray dealers = server.store.list("empresas");
        JsonArray all = new JsonArray();
        all.addAll(dealers);
        while (dealers.size() > 0) {
            dealers.remove(0);
        }
        try {
            MainActivity main = (MainActivity) signIn(client.email, "123456");
            openMenu(main, "Minha concessionária");
            ViewPager tour = (ViewPager) main.findViewById(R.id.viewPager);
            // The tour drops its adapter when it ends, so the loop presses the current page's Next
            // button until that happens; each page is found by the tag that holds its position.
            while (tour.getAdapter() != null) {
                tour.findViewWithTag(tour.getCurrentItem()).findViewById(R.id.btnTourNext).performClick();
                idle();
            }
        } finally {
            // Putting every dealer back in finally keeps the shared store whole even if the tour
            // loop throws.
            dealers.addAll(all);
        }
        // Finishing the tour must be reported to the server under this key.
        assertTrue(client.tours_seen.contains("minha_concessionaria"));
    }

    @Test
    public void theGroupsDealershipsAreListedByBrand() throws Exception {
        MainActivity main = signedIn("Narita Toyota Centro");
        openMenu(main, "Minha concessionária");
        // The Others button opens the group's list as a new activity, which follow returns.
        main.findViewById(R.id.btnOthers).performClick();
        Activity grupo = follow(main);

        ListView dealers = (ListView) grupo.findViewById(R.id.dealerListView);
        Spinner marcas = (Spinner) grupo.findViewById(R.id.marca_spinner);
        // Without a brand filter the list holds all three stored dealers.
        assertEquals(grupo.getString(R.string.todas_empresas), marcas.getSelectedItem());
        assertEquals(3, dealers.getAdapter().getCount());

        // Filtering by one brand narrows the list to its single dealer and saves that brand as the
        // last one selected.
        marcas.setSelection(position(marcas, "Chevrolet"));
        idle();
        assertEquals(1, dealers.getAdapter().getCount());
        assertEquals("Narita Seminovos", ((ConcessionariaListViewItem) dealers.getAdapter().getItem(0)).getNameDealer());
        assertEquals("Chevrolet", Config.getPreferencesString(Config.ULTIMA_MARCA_SELECIONADA, grupo));
    }

    @Test
    public void aMessageToTheDealershipIsStoredOnTheServerAndTheFormCleared() throws Exception {
        MainActivity main = signedIn("Narita Volkswagen Sul");
        openMenu(main, "Fale conosco");

        // The contact form's dealer spinner starts at the dealer chosen at sign-in, which is why
        // the stored empresa_id is 2.
        Spinner empresa = (Spinner) main.findViewById(R.id.agendamento_empresa_spinner);
        assertEquals("Narita Volkswagen Sul", empresa.getSelectedItem());
        Spinner motivo = (Spinner) main.findViewById(R.id.contact_motivo_spinner);
        // The reason is picked by its shown label, but the server receives the code RECLAMACAO for
        // it, not the label.
        motivo.setSelection(position(motivo, main.getString(R.string.complaint)));
        EditText message = (EditText) main.findViewById(R.id.contact_message_EditText);
        message.setText("O carro voltou com barulho.");
        ((CheckBox) main.findViewById(R.id.contact_text_CheckBox)).setChecked(true);
        main.findViewById(R.id.contact_send_Button).performClick();
        idle();

        // The contact just sent is read as the last element of the store's list.
        Store.Contact sent = server.store.contacts.get(server.store.contacts.size() - 1);
        assertEquals(client.id, sent.client_id);
        assertEquals("O carro voltou com barulho.", sent.message);
        assertEquals("RECLAMACAO", sent.motivo_contato);
        assertEquals("2", sent.empresa_id);
        // The checked copy box travels as the string 1.
        assertEquals("1", sent.send_copy);
        assertEquals(main.getString(R.string.seu_contato_foi_enviado), ShadowToast.getTextOfLatestToast());
        // After the success toast the text is cleared and the box unchecked, ready for a new
        // message.
        assertEquals("", message.getText().toString());
        assertFalse(((CheckBox) main.findViewById(R.id.contact_text_CheckBox)).isChecked());
    }

    @Test
    public void sendingWithOtherDealershipsLeftUnpickedIsRefused() throws Exception {
        MainActivity main = signedIn("Narita Volkswagen Sul");
        openMenu(main, "Fale conosco");
        // The contact count before the attempt is the baseline that the refused send must leave
        // unchanged.
        int before = server.store.contacts.size();
        Spinner empresa = (Spinner) main.findViewById(R.id.agendamento_empresa_spinner);
        // The spinner's last entry opens the dealer list instead of naming a dealer; finishing
        // that list without a pick leaves no dealer chosen, so the send that follows is refused.
        empresa.setSelection(empresa.getCount() - 1);
        idle();
        Activity empresas = follow(main);
        empresas.finish();
        comeBack(main, empresas);
        ((EditText) main.findViewById(R.id.contact_message_EditText)).setText("Olá");
        main.findViewById(R.id.contact_send_Button).performClick();
        idle();

        assertEquals(before, server.store.contacts.size());
    }

    @Test
    public void anEmptyMessageIsRefusedAsRequired() throws Exception {
        MainActivity main = signedIn("Narita Volkswagen Sul");
        openMenu(main, "Fale conosco");
        int before = server.store.contacts.size();

        // The message box is left untouched, so the send puts the required-field error on it and
        // stores nothing.
        main.findViewById(R.id.contact_send_Button).performClick();
        idle();

        EditText message = (EditText) main.findViewById(R.id.contact_message_EditText);
        assertEquals(main.getString(R.string.required_field), message.getError().toString());
        assertEquals(before, server.store.contacts.size());
    }

    @Test
    public void aWhatsappNumberOpensWhatsappWithTheDealersNumber() throws Exception {
        MainActivity main = signedIn("Narita Volkswagen Sul");
        // With checkActivities on, Robolectric starts only activities that a registered component
        // resolves, so the test registers a component in the messaging app's package with a VIEW
        // filter for https before the menu opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        openMenu(main, "Whatsapp");

        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.recycler_view);
        // header and two numbers of the first dealer, header and number of each other dealer
        assertEquals(7, contacts.getAdapter().getItemCount());
        // Position 1 is the first dealer's first number, right after its header at position 0.
        View vendas = contacts.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("(11) 99999-0001", text(vendas, R.id.txtNumber));
        vendas.performClick();

        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The link carries the number as digits with the country code 55 in front, so (11)
        // 99999-0001 becomes 5511999990001, followed by a URL-encoded text parameter.
        assertEquals("https://wa.me/5511999990001?text=Ol%C3%A1%21", sent.getDataString());
    }

    @Test
    public void withoutWhatsappATapSaysItCouldNotBeOpened() throws Exception {
        MainActivity main = signedIn("Narita Volkswagen Sul");
        // Activity checking is on but no component handles the link, so no activity is recorded as
        // started and the error toast is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openMenu(main, "Whatsapp");

        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.recycler_view);
        contacts.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.erro_ao_abrir_whatsapp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOpenSurveyIsAnsweredWithItsJumpsAndReasonsAndLeavesTheList() throws Exception {
        MainActivity main = signedIn("Narita Toyota Centro");
        openMenu(main, "Pesquisas");
        ListView surveys = (ListView) main.findViewById(R.id.listView);
        // Two open surveys are listed; answering one must take it off the list.
        assertEquals(2, surveys.getAdapter().getCount());
        clickRow(surveys, "Satisfação com o pós-venda");
        Activity survey = follow(main);
        ViewPager pager = (ViewPager) survey.findViewById(R.id.pesquisas_DetailListView);

        // 1. rating in the text field, required: refused while empty
        View page = page(pager, 0);
        // Advancing with the required rating empty shows the required-answer notice and keeps the
        // pager on page 0.
        page.findViewById(R.id.pesquisa_avancar_Button).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtRespostaObrigatoria).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        ((EditText) page.findViewById(R.id.txtResposta)).setText("9");
        page.findViewById(R.id.pesquisa_avancar_Button).performClick();

        // 2. "Não" asks for a reason in text
        page = page(pager, 1);
        ((ListView) page.findViewById(R.id.pesquisas_alternativas_ListView)).setItemChecked(1, true);
        // Checking the second choice and advancing keeps the pager on page 1, because that answer
        // needs a written reason first.
        page.findViewById(R.id.pesquisa_avancar_Button).performClick();
        assertEquals(1, pager.getCurrentItem());
        ((EditText) page.findViewById(R.id.txtResposta)).setText("Atrasou dois dias");
        page.findViewById(R.id.pesquisa_avancar_Button).performClick();

        // 3. several choices; "Outro" asks for a reason from its list
        page = page(pager, 2);
        ListView choices = (ListView) page.findViewById(R.id.pesquisas_alternativas_ListView);
        choices.setItemChecked(0, true);
        choices.setItemChecked(2, true);
        // The same ListView then offers reasons, since position finds the reason's row in choices;
        // clicking it records the reason and moves the pager on to page 3.
        page.findViewById(R.id.pesquisa_avancar_Button).performClick();
        clickRow(choices, "Propaganda");

        // 4. "Sim" jumps past the last question and sends the answers
        page = page(pager, 3);
        ((ListView) page.findViewById(R.id.pesquisas_alternativas_ListView)).setItemChecked(0, true);
        // Choosing the first answer here jumps past the remaining question, so this advance sends
        // the answers; idle lets the request finish.
        page.findViewById(R.id.pesquisa_avancar_Button).performClick();
        idle();

        // answer joins every entry of a question, so question 103, with one entry per checked
        // choice, reads both labels separated by a space in resposta, while its motivo holds the
        // picked reason.
        Store.SurveyAnswer answer = server.store.surveyAnswers.get(server.store.surveyAnswers.size() - 1);
        assertEquals(client.id, answer.client_id);
        assertEquals(1, answer.idPesquisa);
        assertEquals("9", answer(answer.respostas, 101, "nota"));
        assertEquals("Atrasou dois dias", answer(answer.respostas, 102, "motivo"));
        assertEquals("Não", answer(answer.respostas, 102, "resposta"));
        assertEquals("Preço Outro", answer(answer.respostas, 103, "resposta"));
        assertEquals("Propaganda", answer(answer.respostas, 103, "motivo"));
        assertEquals("Sim", answer(answer.respostas, 104, "resposta"));

        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(survey.getString(R.string.muito_obrigado_por_suas_respostas),
                ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        // Accepting the thanks dialog closes the survey, and coming back reloads the list with
        // only the unanswered survey left.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(survey.isFinishing());
        comeBack(main);
        assertEquals(1, surveys.getAdapter().getCount());
        assertEquals("Compra de veículo", surveys.getAdapter().getItem(0));
    }

    @Test
    public void aSurveyThatCannotLoadOrBeSentSaysSoAndStaysOpen() throws Exception {
        MainActivity main = signedIn("Narita Toyota Centro");
        openMenu(main, "Pesquisas");
        ListView surveys = (ListView) main.findViewById(R.id.listView);
        // Going offline before the survey opens makes its load fail, which shows the load-error
        // toast.
        offline();
        clickRow(surveys, "Compra de veículo");
        Activity survey = follow(main);
        assertEquals(survey.getString(R.string.erro_ao_carregar_dados), ShadowToast.getTextOfLatestToast());
        survey.onBackPressed();

        // Setting Config.urlServer back to the stub server's URL lets the retry load the survey.
        Config.urlServer = server.getUrl();
        comeBack(main);
        clickRow(surveys, "Compra de veículo");
        survey = follow(main);
        ViewPager pager = (ViewPager) survey.findViewById(R.id.pesquisas_DetailListView);
        View page = page(pager, 0);
        ((EditText) page.findViewById(R.id.txtResposta)).setText("Pela internet");
        page.findViewById(R.id.pesquisa_avancar_Button).performClick();
        page = page(pager, 1);
        ((EditText) page.findViewById(R.id.txtResposta)).setText("8");
        // Counting stored answers before the failing send shows that nothing reached the store.
        int sent = server.store.surveyAnswers.size();
        offline();
        // This advance from the last page sends the answers; with the server unreachable the
        // save-failure toast shows and the survey stays open.
        page.findViewById(R.id.pesquisa_avancar_Button).performClick();
        idle();
        assertEquals(survey.getString(R.string.nao_foi_possivel_salvar_seus_dados), ShadowToast.getTextOfLatestToast());
        assertFalse(survey.isFinishing());
        assertEquals(sent, server.store.surveyAnswers.size());
    }

    /** A new carless client signed in, who picks the dealer where the dashboard first asks for one. */
    private MainActivity signedIn(String dealer) throws Exception {
        client = newClient(0);
        MainActivity main = (MainActivity) signIn(client.email, "123456");
        clickRow((ListView) follow(main).findViewById(R.id.listEmpresas), dealer);
        // comeBack brings the dashboard back to the front once the dealer list has closed after
        // the pick.
        comeBack(main);
        return main;
    }


    /**
     * Returns the index of the first item whose toString contains the text, so a partial label is
     * enough; with no match the test fails with an AssertionError instead of getting -1.
     */
    private static int position(AdapterView<?> view, String text) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i).toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Builds the row view through the adapter and fires the item click with its real position and
     * id, the arguments a tap passes to the listener, then idles so any request or activity start
     * it causes completes.
     */
    private static void clickRow(ListView list, String text) {
        int i = position(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    /**
     * Idles, then asserts the pager is on index. Neighbouring pages are also its children, so the
     * page is found by the ordem of the item in its tag, which counts from 1: index 0 matches
     * ordem 1.
     */
    private static View page(ViewPager pager, int index) {
        idle();
        assertEquals(index, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getTag() != null && ((PesquisasDetailListViewItem) child.getTag()).getOrdem() == index + 1) {
                return child;
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The given field of the answers to a question, joined by spaces. */
    private static String answer(JsonArray respostas, long idPergunta, String field) {
        // Entries of other questions, or without the field, are skipped; two matching values A and
        // B give "A B", and no match gives an empty string.
        StringBuilder s = new StringBuilder();
        for (JsonElement e : respostas) {
            if (e.getAsJsonObject().get("idPergunta").getAsLong() == idPergunta && e.getAsJsonObject().has(field)) {
                s.append(s.length() == 0 ? "" : " ").append(e.getAsJsonObject().get(field).getAsString());
            }
        }
        return s.toString();
    }

}
