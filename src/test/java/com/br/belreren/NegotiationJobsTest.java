/*
 * Drives the vehicle negotiation screens from sign-in onward, against proposals and forms kept in
 * the stub server's store. Each test makes a client, signs in through AppointmentJobsTest.signedIn
 * and opens the negotiation fragment from the drawer. A ListView only creates its row views when
 * it is measured and laid out, so the helpers lay lists out at a fixed size before reading rows.
 * Form fields are found by their hint, spinners are set by option text, and startDeal walks the
 * add button, the dealer pre-selection screen and a deal-type button. The tests check the active
 * and concluded lists, what a save stores on the server, how a stored negotiation reopens, and
 * refusals of incomplete input.
 */
package com.br.belreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.br.belreren.model.Menu;
import com.br.belreren.narita.R;
import com.br.belreren.stubserver.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Issue 10: the vehicle negotiation jobs, from the app's start against the stand-in server. */
public class NegotiationJobsTest extends JobTestBase {

    /** Opens the drawer's "Negociar um veículo", as a tap on its row does; the screen. */
    private static View openNegociar(MainActivity main) {
        // Drawer row 0 is the header, so the menu at list index i sits at row i + 1. If no menu
        // has this name, nothing is selected and the assertion below fails.
        List<Menu> menus = Menu.getList(main);
        for (int i = 0; i < menus.size(); i++) {
            if (menus.get(i).getName().equals("Negociar um veículo")) {
                main.selectItem(i + 1);
            }
        }
        idle();
        // The chosen menu swaps its fragment into content_frame; asserting the type makes a wrong
        // menu fail here rather than on a null view later.
        Fragment fragment = main.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(fragment instanceof NegociarVeiculoFragment);
        return fragment.getView();
    }

    /** The title shown in the screen's toolbar. */
    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle().toString();
    }

    /** The text of the list's row at position, laid out first. */
    private static String row(View screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.negociarListView);
        // 480 by 4000 pixels is enough for every row these tests read. A position whose row would
        // not fit gives a null child and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.getChildAt(position).findViewById(R.id.home_feed_content_textView)).getText().toString();
    }

    /** A negotiation kept by the server for the client, as its CRM has it. */
    private static Store.Proposal proposal(Store.Client client, long empresaId, String marca, String model, boolean concluded) {
        Store.Proposal p = new Store.Proposal();
        p.id = server.store.newId();
        // The protocol the list shows is derived from the store id, e.g. id 5 gives crm_id 70005.
        p.crm_id = 70000 + p.id;
        p.client_id = client.id;
        p.empresa_id = empresaId;
        p.intention = "Comprar veículo seminovo";
        p.finality = "deal_car_used";
        p.marca = marca;
        p.model = model;
        p.license_plate = "";
        p.extra_info = "Até 60 mil";
        // An empty json_interface means there are no stored form answers, so such a negotiation
        // opens as its summary (see the summary tests).
        p.json_interface = "";
        p.concluded = concluded;
        p.created = Store.now();
        server.store.proposals.put(p.id, p);
        return p;
    }

    /** The form drawn whole as the screen would draw it, with what its rows post in between run. */
    private static ListView drawn(ListView form) {
        // Three passes: a plain layout, then idle and layout twice. Rows post work to the main
        // looper while they are bound, and that work can change later rows, so it must run before
        // the final layout. The height of 20000 gives every row of the form a view.
        for (int frame = 0; frame < 3; frame++) {
            if (frame > 0) idle();
            form.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            form.layout(0, 0, 480, 20000);
        }
        return form;
    }

    /** The field of the form labelled with the given hint. */
    private static View field(ListView form, String hint) {
        drawn(form);
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            // A select row's spin_info group holds the Spinner as child 1, and its item 0 is the
            // hint text, so comparing item 0 with the hint finds the select.
            Spinner spinner = row.findViewById(R.id.spin_info) == null ? null : (Spinner) ((ViewGroup) row.findViewById(R.id.spin_info)).getChildAt(1);
            if (spinner != null && hint.equals(spinner.getItemAtPosition(0))) return spinner;
            View text = row.findViewById(R.id.txt_input_layout_info);
            if (text == null) text = row.findViewById(R.id.txt_input_layout_date);
            // Text and date rows use a TextInputLayout whose hint is the label; the edit field is
            // the first child of its first child.
            if (text != null && hint.equals(String.valueOf(((TextInputLayout) text).getHint())))
                return ((ViewGroup) ((ViewGroup) text).getChildAt(0)).getChildAt(0);
        }
        // Failing as an AssertionError names the missing hint in the test report.
        throw new AssertionError("no field " + hint);
    }

    /** Chooses the option with the given text in the form's select labelled hint. */
    private static void choose(ListView form, String hint, String option) {
        // field lays the form out again first, so the spinner holds its current options.
        Spinner spinner = (Spinner) field(form, hint);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (option.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Running the looper after the selection lets the form react, for example by
                // adding or filling later rows, before the next lookup.
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + option + " in " + hint);
    }

    /** From the list's add button: the dealer chosen by name (or left unchosen) and the deal type's button tapped. */
    private static Activity startDeal(MainActivity main, View screen, String dealer, String type) throws Exception {
        // The add button makes MainActivity start the pre-selection screen, which follow then
        // opens.
        screen.findViewById(R.id.fab).performClick();
        Activity pre = follow(main);
        Spinner dealers = (Spinner) pre.findViewById(R.id.spnEmpresa);
        for (int i = 0; i < dealers.getCount(); i++) {
            // If no entry matches, the dealer spinner keeps its current selection; one test passes
            // "Selecione" on purpose.
            if (dealers.getItemAtPosition(i).equals(dealer)) {
                dealers.setSelection(i);
            }
        }
        // Each deal-type button is tagged with its finality string, e.g. "deal_car_new".
        pre.getWindow().getDecorView().findViewWithTag(type).performClick();
        Activity add = follow(pre);
        // When the tap starts nothing, as with no dealer chosen, the pre-selection screen itself
        // is returned so the caller can check its toast.
        return add == null ? pre : add;
    }

    @Test
    public void theListShowsActiveNegotiationsAndTheHistoryTheCompletedOnes() throws Exception {
        Store.Client client = newClient(2);
        Store.Proposal active = proposal(client, 1, "Toyota", "Corolla", false);
        // A plate stored as the text "null" must show no plate line; the expected row below has
        // none.
        active.license_plate = "null";
        proposal(client, 2, "Volkswagen", "Polo", true);
        MainActivity main = AppointmentJobsTest.signedIn(client);
        View screen = openNegociar(main);

        assertEquals("Negociações ativas", title(main));
        assertEquals(1, ((ListView) screen.findViewById(R.id.negociarListView)).getCount());
        // A fixed-form negotiation's row lists dealer name, make, model, extra info, status and
        // protocol; only the active proposal is counted.
        assertEquals("Empresa: Narita Toyota Centro\nMarca: Toyota\nModelo: Corolla\nInformações adicionais: \nAté 60 mil"
                + "\nStatus: EM NEGOCIAÇÃO\nProtocolo: " + active.crm_id, row(screen, 0));

        // The history action reloads the same list view with concluded negotiations and changes
        // the toolbar title.
        shadowOf(main).clickMenuItem(R.id.action_history);
        idle();
        assertEquals("Negociações concluídas", title(main));
        assertEquals(1, ((ListView) screen.findViewById(R.id.negociarListView)).getCount());
        assertTrue(row(screen, 0).startsWith("Empresa: Narita Volkswagen Sul\nMarca: Volkswagen\nModelo: Polo"));
    }

    @Test
    public void aNewCarNegotiationFilledInTheServersFormIsSavedAndListed() throws Exception {
        Store.Client client = newClient(2);
        MainActivity main = AppointmentJobsTest.signedIn(client);
        View screen = openNegociar(main);
        Activity add = startDeal(main, screen, "Narita Toyota Centro", "deal_car_new");
        ListView form = (ListView) add.findViewById(R.id.listView);

        // Choosing dealer 1 preselects that dealer's make in the server's form.
        assertEquals("Toyota", ((Spinner) field(form, "Marca")).getSelectedItem());
        choose(form, "MODELO", "Corolla Altis Hybrid");
        field(form, "Previsão de fechamento").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January and the stored answer reads
        // "15/01/2031".
        date.updateDate(2031, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) field(form, "Valor negociado")).setText("4500000");
        choose(form, "Fez test drive?", "Não");
        choose(form, "MOTIVO TEST DRIVE", "Já conhece o modelo");
        choose(form, "Forma de pagamento", "Financiado");
        ((TextView) field(form, "Negociação")).setText("Quero cor prata");
        drawn(form).findViewById(R.id.btnSave).performClick();
        idle();

        assertEquals("Dados salvos", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // A new client has no other proposal, so the first one found is the one just saved.
        Store.Proposal stored = server.store.proposals.values().stream().filter(p -> p.client_id == client.id).findFirst().get();
        assertEquals("deal_car_new", stored.finality);
        assertEquals("Comprar veículo novo", stored.intention);
        assertEquals(1, stored.empresa_id);
        String answers = stored.json_interface;
        // Select answers are stored as the option's id in "valor", with the field id and the shown
        // label in "historyValue"; the "Não" answer is stored as "false".
        for (String answer : new String[]{"\"valor\":\"Toyota\"", "\"valor\":\"102\",\"idCampo\":11,\"historyValue\":\"Corolla Altis Hybrid\"",
                "\"valor\":\"15/01/2031\"", "\"valor\":\"R$ 45.000,00\"", "\"valor\":\"false\",\"idCampo\":14,\"historyValue\":\"Não\"",
                "\"valor\":\"3\",\"idCampo\":14,\"historyValue\":\"Já conhece o modelo\"", "\"valor\":\"162\",\"idCampo\":16,\"historyValue\":\"Financiado\"",
                "\"valor\":\"Quero cor prata\""}) {
            assertTrue(answers, answers.contains(answer));
        }
        // Resuming MainActivity reloads the list. A negotiation made from the server's form has no
        // make or model fields, so its row shows only dealer, status and protocol.
        comeBack(main);
        assertEquals("Empresa: Narita Toyota Centro\nStatus: EM NEGOCIAÇÃO\nProtocolo: " + stored.crm_id, row(screen, 0));
    }

    @Test
    public void sellingMyCarUsesTheFixedFormWhenTheServerHasNoneAndIsListed() throws Exception {
        Store.Client client = newClient(2);
        MainActivity main = AppointmentJobsTest.signedIn(client);
        View screen = openNegociar(main);
        // The server has no form for selling, so the fixed screen with car spinner, extra info and
        // save button appears.
        Activity add = startDeal(main, screen, "Narita Volkswagen Sul", "deal_car_sell");

        Spinner cars = (Spinner) add.findViewById(R.id.spnCars);
        Store.Car car = server.store.carsOf(client.id).get(1);
        // Entries read as plate, " - ", model. Position 1 holds the client's second car, the one
        // made with model "Gol 2".
        assertEquals(car.license_plate + " - Gol 2", cars.getItemAtPosition(1));
        cars.setSelection(1);
        ((EditText) add.findViewById(R.id.txtExtraInfo)).setText("Único dono");
        add.findViewById(R.id.btnSaveDeal).performClick();
        idle();

        assertEquals("Dados salvos", ShadowToast.getTextOfLatestToast());
        Store.Proposal stored = server.store.proposals.values().stream().filter(p -> p.client_id == client.id).findFirst().get();
        assertEquals("deal_car_sell", stored.finality);
        // Dealer, make, model and plate are all copied from the choices on this screen.
        assertEquals(2, stored.empresa_id);
        assertEquals("Volkswagen", stored.marca);
        assertEquals("Gol 2", stored.model);
        assertEquals(car.license_plate, stored.license_plate);
        assertEquals("Único dono", stored.extra_info);
        comeBack(main);
        assertTrue(row(screen, 0).startsWith("Empresa: Narita Volkswagen Sul\nMarca: Volkswagen\nModelo: Gol 2\nInformações adicionais: \nÚnico dono\nVeículo (placa): " + car.license_plate));
    }

    @Test
    public void aNegotiationOpensAsItsSummaryOrAsTheServersFormWithTheStoredAnswers() throws Exception {
        Store.Client client = newClient(2);
        Store.Proposal fixed = proposal(client, 1, "Toyota", "Corolla", false);
        Store.Proposal dynamic = proposal(client, 1, "", "", false);
        // Stored answers in the same shape the form saves: option ids "102" and "162" must come
        // back shown as their labels.
        dynamic.json_interface = "{\"ordem\":1,\"campos\":[{\"etiqueta\":\"MARCA/MODELO\",\"grupo\":1,\"valor\":\"Toyota\",\"idCampo\":11},"
                + "{\"etiqueta\":\"MODELO\",\"grupo\":1,\"valor\":\"102\",\"idCampo\":11},"
                + "{\"etiqueta\":\"Forma de pagamento\",\"grupo\":2,\"valor\":\"162\",\"idCampo\":16}],\"idEvent\":\"\"}";
        MainActivity main = AppointmentJobsTest.signedIn(client);
        View screen = openNegociar(main);
        ListView list = (ListView) screen.findViewById(R.id.negociarListView);

        // Row 1 is the first proposal made here (fixed) and row 0 the second (dynamic), as the
        // texts asserted below show.
        shadowOf(list).performItemClick(1);
        Activity summary = follow(main);
        // The summary puts a blank line between the lines of the list row.
        assertEquals("Empresa: Narita Toyota Centro\n\nMarca: Toyota\n\nModelo: Corolla\n\nInformações adicionais: \n\nAté 60 mil"
                + "\n\nStatus: EM NEGOCIAÇÃO\n\nProtocolo: " + fixed.crm_id, ((TextView) summary.findViewById(R.id.lblInfo)).getText().toString());
        assertTrue(summary.findViewById(R.id.lblInfo).isShown());
        // A hidden save button makes the summary read-only.
        assertEquals(View.GONE, summary.findViewById(R.id.btnSaveDeal).getVisibility());
        summary.onBackPressed();
        comeBack(main);

        shadowOf(list).performItemClick(0);
        ListView form = (ListView) follow(main).findViewById(R.id.listView);
        assertEquals("Toyota", ((Spinner) field(form, "Marca")).getSelectedItem());
        assertEquals("Corolla Altis Hybrid", ((Spinner) field(form, "MODELO")).getSelectedItem());
        Spinner payment = (Spinner) field(form, "Forma de pagamento");
        assertEquals("Financiado", payment.getSelectedItem());
        // Stored answers reopen disabled, and the form is drawn without its save button.
        assertFalse(payment.isEnabled());
        assertEquals(null, drawn(form).findViewById(R.id.btnSave));
    }

    @Test
    public void aNegotiationWithNoStoredAnswersOpensAsItsSummary() throws Exception {
        Store.Client client = newClient(2);
        Store.Proposal bare = proposal(client, 1, "", "", false);
        MainActivity main = AppointmentJobsTest.signedIn(client);
        ListView list = (ListView) openNegociar(main).findViewById(R.id.negociarListView);

        shadowOf(list).performItemClick(0);
        Activity summary = follow(main);
        // Empty make and model leave those two lines out of the summary.
        assertEquals("Empresa: Narita Toyota Centro\n\nInformações adicionais: \n\nAté 60 mil\n\nStatus: EM NEGOCIAÇÃO\n\nProtocolo: " + bare.crm_id,
                ((TextView) summary.findViewById(R.id.lblInfo)).getText().toString());
    }

    @Test
    public void leavingTheScreenWhileItLoadsStartsNoTourAndShowsAFailedLoad() throws Exception {
        Store.Client client = newClient(2);
        MainActivity main = AppointmentJobsTest.signedIn(client);
        // Clearing the seen tour makes the screen's tour due on its next opening.
        client.tours_seen.remove("negociar_veiculo");
        // Adding 1 skips the header row; had the menu been missing, indexOf's -1 would become 0
        // and select the header.
        int negociar = Menu.getList(main).stream().map(Menu::getName).collect(Collectors.toList()).indexOf("Negociar um veículo") + 1;

        main.selectItem(negociar);
        // Back is pressed before the looper runs, so the screen is left while its load is still
        // pending.
        main.onBackPressed();
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MeuVeiculo2Fragment);

        // With the server unreachable, the pending load fails after the screen is left and must
        // still report it.
        offline();
        main.selectItem(negociar);
        main.onBackPressed();
        idle();
        assertEquals("Não foi possível carregar a lista do servidor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sellingWithNoCarOfTheClientIsRefused() throws Exception {
        // A client with no cars leaves the car spinner with nothing to send.
        Store.Client client = newClient(0);
        MainActivity main = AppointmentJobsTest.signedIn(client);
        Activity add = startDeal(main, openNegociar(main), "Narita Volkswagen Sul", "deal_car_sell");
        ((EditText) add.findViewById(R.id.txtExtraInfo)).setText("Único dono");
        add.findViewById(R.id.btnSaveDeal).performClick();
        idle();

        // The screen stays open and the server store gets no proposal for this client.
        assertFalse(add.isFinishing());
        assertTrue(server.store.proposals.values().stream().noneMatch(p -> p.client_id == client.id));
    }

    @Test
    public void noDealerChosenOrAnEmptyRequiredFieldIsRefused() throws Exception {
        Store.Client client = newClient(2);
        MainActivity main = AppointmentJobsTest.signedIn(client);
        View screen = openNegociar(main);

        // With the placeholder entry left selected, no form opens and the pre-selection screen
        // stays with a toast.
        Activity pre = startDeal(main, screen, "Selecione", "deal_car_new");
        assertTrue(pre instanceof NegociarVeiculoPreSelectionActivity);
        assertEquals("Selecione uma empresa", ShadowToast.getTextOfLatestToast());

        ((Spinner) pre.findViewById(R.id.spnEmpresa)).setSelection(1);
        pre.getWindow().getDecorView().findViewWithTag("deal_car_used").performClick();
        Activity add = follow(pre);
        ListView form = (ListView) add.findViewById(R.id.listView);
        choose(form, "Marca", "Volkswagen");
        choose(form, "MODELO", "Polo Highline 1.0 TSI");
        // Only make and model are filled; the form's other required fields stay empty, so the save
        // is refused.
        drawn(form).findViewById(R.id.btnSave).performClick();
        idle();

        assertEquals("Alguns campos são obrigatórios", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(server.store.proposals.values().stream().noneMatch(p -> p.client_id == client.id));
    }
}
