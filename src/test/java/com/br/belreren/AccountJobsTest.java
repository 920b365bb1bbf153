/*
 * Drives the account flows through Robolectric, from the app's launch or a signed-in MainActivity:
 * sign-up, sign-in, password recovery, sign-out, installation and push-token registration, drawer
 * navigation, menu icons and launches carrying a push message. Each test types into fields,
 * clicks, and calls idle() so the work a click queued finishes before anything is checked. Results
 * are checked on both sides: on the screens, in preferences and local data, and in server.store,
 * which the test reads and changes in the same process as the app. The helpers launchApp, follow,
 * signIn, newClient and idle come from JobTestBase.
 */
package com.br.belreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.br.belreren.helper.DownloadHandler;
import com.br.belreren.model.Menu;
import com.br.belreren.narita.R;
import com.br.belreren.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountJobsTest extends JobTestBase {

    /**
     * Looks the field up on an Activity or a Dialog. Any other screen type fails the Dialog cast,
     * and the view must be an EditText.
     */
    private static void type(Object screen, int id, String text) {
        EditText field = (EditText) (screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id));
        field.setText(text);
    }

    /**
     * Returns the text set with setError, or null when the field shows no error, so the result can
     * be compared straight to a string resource.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Works only for support-library AlertDialogs; a framework dialog fails the cast. The idle()
     * after the click lets the request it starts finish before the caller reads results.
     */
    private static void clickOk(Dialog dialog) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * android.R.id.message is the TextView that holds an AlertDialog's message.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Launches the app and taps the welcome screen's btnEntrar; the returned activity is the
     * sign-in screen.
     */
    private static Activity signInScreen() throws Exception {
        Activity welcome = launchApp();
        welcome.findViewById(R.id.btnEntrar).performClick();
        return follow(welcome);
    }

    @Test
    public void signUpFromTheWelcomeScreenOpensTheDrawerWithTheServerMenuAndAsksForADealer() throws Exception {
        Activity welcome = launchApp();
        welcome.findViewById(R.id.btnCadastrar).performClick();
        Activity signUp = follow(welcome);
        // One fresh number feeds both the email and the CPF, so the new account's login and
        // document differ from those of clients already in the store.
        long n = server.store.newId();
        String email = "joana" + n + "@teste.com.br";
        type(signUp, R.id.txtNome, "Joana");
        type(signUp, R.id.txtSobrenome, "Souza");
        type(signUp, R.id.txtEmail, email);
        type(signUp, R.id.txtCpf, cpf(n));
        type(signUp, R.id.txtSenha, "segredo");
        type(signUp, R.id.txtConfirmaSenha, "segredo");
        signUp.findViewById(R.id.btnCadastrar).performClick();
        idle();

        // Sign-up must have reached the server: the client is found there by email, and the local
        // config holds the server's id for it.
        MainActivity main = (MainActivity) follow(signUp);
        Store.Client client = server.store.clientByLogin(email);
        assertEquals(cpf(n), client.cpf_cnpj);
        assertEquals(String.valueOf(client.id), Config.getServerUserId(main));
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.RecyclerView);
        // The drawer adapter counts one row more than the server's menu list, so for example 5
        // menus give 6 items.
        assertEquals(server.store.list("menus").size() + 1, drawer.getAdapter().getItemCount());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MeuVeiculo2Fragment);
        // MainActivity itself starts EmpresasActivity at once, so the new client is sent to choose
        // a dealer.
        assertTrue(follow(main) instanceof EmpresasActivity);
    }

    /**
     * Reads from the framework FragmentManager, not the support one, because MainActivity puts its
     * screens in content_frame there.
     */
    private static Fragment screenOf(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }


    @Test
    public void signInRefusesAWrongPasswordAndTakesTheMaskedCpf() throws Exception {
        Store.Client client = newClient(0);
        Activity signIn = signInScreen();
        type(signIn, R.id.txtLogin, client.email);
        // Any password other than "123456", which is the one the clients made by newClient sign in
        // with in these tests.
        type(signIn, R.id.txtSenha, "654321");
        signIn.findViewById(R.id.btnEntrar).performClick();
        idle();
        assertTrue(message(lastDialog()).startsWith("E-mail/CPF ou senha inválidos."));
        // A refused login starts no activity, so the sign-in screen stays where it is.
        assertNull(shadowOf(signIn).getNextStartedActivity());

        String cpf = client.cpf_cnpj;
        // Builds the masked form of the eleven digits; for example 12345678901 becomes
        // 123.456.789-01.
        type(signIn, R.id.txtLogin, cpf.substring(0, 3) + "." + cpf.substring(3, 6) + "." + cpf.substring(6, 9) + "-" + cpf.substring(9));
        type(signIn, R.id.txtSenha, "123456");
        signIn.findViewById(R.id.btnEntrar).performClick();
        idle();
        MainActivity main = (MainActivity) follow(signIn);
        assertEquals(String.valueOf(client.id), Config.getServerUserId(main));
        assertEquals(client.email, Config.getUserEmail(main));
    }

    @Test
    public void passwordRecoveryValidatesTheCodeSetsANewPasswordAndSignsInWithIt() throws Exception {
        Store.Client client = newClient(0);
        Activity signIn = signInScreen();
        signIn.findViewById(R.id.btnEsqueciSenha).performClick();
        // The forgot-password button opens a dialog that asks for the CPF and the email.
        Dialog ask = lastDialog();
        type(ask, R.id.txtCpfRecuperar, client.cpf_cnpj);
        type(ask, R.id.txtEmailRecuperar, client.email);
        clickOk(ask);

        Activity validaCodigo = follow(signIn);
        validaCodigo.findViewById(R.id.btnValidaCodigo).performClick();
        // No idle() is needed here: the empty code is refused on the spot with the
        // campo_obrigatorio error on txtCodigo.
        assertEquals(validaCodigo.getString(R.string.campo_obrigatorio), error(validaCodigo, R.id.txtCodigo));
        // reset_code is the code the server stored for this client when recovery was asked for.
        type(validaCodigo, R.id.txtCodigo, client.reset_code);
        validaCodigo.findViewById(R.id.btnValidaCodigo).performClick();
        idle();

        Activity alteraSenha = follow(validaCodigo);
        type(alteraSenha, R.id.txtSenha, "nova123");
        type(alteraSenha, R.id.txtConfirmaSenha, "nova124");
        alteraSenha.findViewById(R.id.btnAlteraSenha).performClick();
        // Passwords that do not match are refused on the screen itself, with the error shown on
        // the confirm field.
        assertEquals(alteraSenha.getString(R.string.as_senhas_nao_sao_iguais), error(alteraSenha, R.id.txtConfirmaSenha));
        type(alteraSenha, R.id.txtConfirmaSenha, "nova123");
        alteraSenha.findViewById(R.id.btnAlteraSenha).performClick();
        idle();
        assertEquals(alteraSenha.getString(R.string.senha_alterada), ShadowToast.getTextOfLatestToast());
        // The change is checked on the server's own copy of the client, not only through the
        // success toast.
        assertEquals("nova123", client.password);

        // After a successful change the app moves on to the sign-in screen, where the new password
        // has to work.
        Activity signInAgain = follow(alteraSenha);
        type(signInAgain, R.id.txtLogin, client.email);
        type(signInAgain, R.id.txtSenha, "nova123");
        signInAgain.findViewById(R.id.btnEntrar).performClick();
        idle();
        assertTrue(follow(signInAgain) instanceof MainActivity);
    }

    @Test
    public void signOutFromPerfilClearsTheDeviceAndReturnsToTheWelcomeScreen() throws Exception {
        Store.Client client = newClient(0);
        MainActivity main = (MainActivity) signIn(client.email, "123456");
        openMenu(main, "Perfil");
        main.findViewById(R.id.configuracoes_logoutButton).performClick();
        clickOk(lastDialog());

        // Signing out marks the client inactive on the server; active is a string, "0" here.
        assertEquals("0", client.active);
        assertTrue(follow(main) instanceof WelcomeActivity);
        assertTrue(main.isFinishing());
        assertEquals("", Config.getPreferencesString("server_user_id", main));
        assertTrue(Menu.getList(main).isEmpty());
        // A fresh ModelClient loading the default client finds no id, which shows the local client
        // record went away with the sign-out.
        ModelClient local = new ModelClient();
        local.setContext(main);
        local.getDefaultClient();
        assertNull(local.getId());
    }

    @Test
    public void theFirstStartRegistersTheInstallationOnceAndThePushTokenReachesTheServer() throws Exception {
        // Counted before launching, because installations made by earlier tests stay in the store.
        int installations = server.store.installations.size();
        Activity welcome = launchApp();
        String installation = DownloadHandler.getPreferencesString("newInstallation", welcome);
        // The newInstallation preference holds the server's installation id as a decimal string.
        assertTrue(server.store.installations.containsKey(Long.parseLong(installation)));
        launchApp();
        // Two launches add only one installation, so the second launch reuses the id it kept.
        assertEquals(installations + 1, server.store.installations.size());

        // The receivers of earlier tests' screens stay in this process-wide singleton.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Store.Client client = newClient(0);
        MainActivity main = (MainActivity) signIn(client.email, "123456");
        // Robolectric only records the services an app starts, so the test builds
        // RegistrationIntentService from the recorded intent and runs handleIntent itself.
        Intent registration = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        idle();
        // Keeps the client of the last installation that holds a push token; that one must be the
        // signed-in client.
        String owner = null;
        for (Store.Installation i : server.store.installations.values()) {
            if (i.push_token != null) {
                owner = i.client_id;
            }
        }
        assertEquals(String.valueOf(client.id), owner);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sentTokenToServer", false));
        assertTrue(ShadowLog.getLogsForTag("ERROR").isEmpty());
        // sendBroadcast returns true only when a receiver is registered for the action; after the
        // reset above, that receiver can only belong to this test's screens.
        assertTrue(LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(RegistrationIntentService.REGISTRATION_COMPLETE)));
    }

    @Test
    public void eachDrawerMenuOpensItsScreenAndBackReturnsToTheFirst() throws Exception {
        // Maps each menu name from the server's catalog to the fragment its row must show; menus
        // with a URL are handled separately below.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("Meus Veículos", MeuCarroFragment.class);
        screens.put("Agendamento", AgendamentoFragment.class);
        screens.put("Revisões", RevisoesFragment.class);
        screens.put("Pesquisas", PesquisasFragment.class);
        screens.put("Negociar um veículo", NegociarVeiculoFragment.class);
        screens.put("Minha concessionária", ConcessionariaFragment.class);
        screens.put("Fale conosco", ContatoFragment.class);
        screens.put("Whatsapp", WhatsappFragment.class);
        screens.put("Histórico de Serviços", HistoricoServicosFragment.class);
        screens.put("Programa de Fidelidade", PontosFidelidadeFragment.class);
        screens.put("Perfil", ConfiguracoesFragment.class);
        MainActivity main = (MainActivity) signIn(newClient(0).email, "123456");
        List<Menu> menus = Menu.getList(main);
        assertEquals(server.store.list("menus").size(), menus.size());

        // Starts at index 1, so the first menu, the landing screen, is not selected; drawer rows
        // are the menu index plus one.
        for (int i = 1; i < menus.size(); i++) {
            Menu menu = menus.get(i);
            while (shadowOf(main).getNextStartedActivity() != null) ;
            main.selectItem(i + 1);
            idle();
            // A menu with a non-empty URL either starts an ACTION_VIEW intent for that URL (when
            // getOpenOutside) or shows it in WebviewFragment. Every other menu shows its mapped
            // fragment, and the menu name is the assertion message.
            boolean web = menu.getUrl() != null && !menu.getUrl().isEmpty();
            if (web && menu.getOpenOutside()) {
                Intent browser = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                assertEquals(menu.getUrl(), browser.getDataString());
            } else {
                assertEquals(menu.getName(), web ? WebviewFragment.class : screens.get(menu.getName()), screenOf(main).getClass());
            }
        }

        // The first back returns to MeuVeiculo2Fragment without finishing the activity; only a
        // second back finishes it.
        main.onBackPressed();
        idle();
        assertTrue(screenOf(main) instanceof MeuVeiculo2Fragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMenuIconThatCannotBeDecodedLeavesNoFileBehind() throws Exception {
        // With invalid image data not allowed, BitmapFactory fails on bytes that are not an image,
        // and the served menu_perfil.png is replaced with such bytes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server.store.files.put("menu_perfil.png", "sem imagem".getBytes());
        try {
            MainActivity main = (MainActivity) signIn(newClient(0).email, "123456");
            // The icon that could not be decoded leaves no file, while an icon that decodes is
            // still saved to external files.
            assertFalse(new File(main.getExternalFilesDir(null), "menu_perfil.png").exists());
            assertTrue(new File(main.getExternalFilesDir(null), "menu_agendamento.png").exists());
        } finally {
            // Removed in finally so later tests are served the normal icon again.
            server.store.files.remove("menu_perfil.png");
        }
    }

    @Test
    public void aLaunchWithAPushMessageOpensItsMenu() throws Exception {
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("Seu agendamento foi confirmado", AgendamentoFragment.class);
        screens.put("Responda nossa pesquisa", PesquisasFragment.class);
        screens.put("Nova negociação para você", NegociarVeiculoFragment.class);
        MainActivity main = (MainActivity) signIn(newClient(0).email, "123456");
        for (Map.Entry<String, Class<?>> push : screens.entrySet()) {
            MainActivity opened = open(MainActivity.class, new Intent(main, MainActivity.class).putExtra("message", push.getKey()));
            assertEquals(push.getKey(), push.getValue(), screenOf(opened).getClass());
        }
    }
}
