/*
 * Checks three local models against Robolectric's SQLite database, with dealer data coming from
 * the stub server. A client saved twice under the same server id must stay a single row in "users"
 * that holds the second save's values. Dealers are downloaded into the local table and then read
 * back by empresa id; an unknown id must leave the name null. Events are deleted by server id, and
 * a raw status string is turned into its shown text.
 */
package com.br.belreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import com.br.belreren.narita.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** ModelClient, ModelDealer and ModelEvents against Robolectric's SQLite and the stand-in server. */
public class ModelsTest extends JobTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clientRowIsFoundByServerIdAndUpdatedInPlace() throws Exception {
        ModelClient client = new ModelClient();
        client.setContext(context);
        client.save(new JSONObject("{id:7,first_name:'Ana',last_name:'Lima',email:'a@b.c',cpf_cnpj:'52998224725',"
                + "birth_date:'1990-05-02',phone:null}"));
        ModelClient again = new ModelClient();
        again.setContext(context);
        // Same server id 7 as the first save, with changed first name and the null fields swapped,
        // so the save must find the existing row rather than insert.
        again.save(new JSONObject("{id:7,first_name:'Ana Maria',last_name:'Lima',email:'a@b.c',cpf_cnpj:'52998224725',"
                + "birth_date:null,phone:'5199990000'}"));
        ModelClient loaded = new ModelClient();
        loaded.setContext(context);
        loaded.getUserByServerId(7L);
        assertEquals(client.getId(), loaded.getId());
        assertEquals("Ana Maria", loaded.getFirst_name());
        // A fresh helper reads the same database file, so a count of 1 proves no second row was
        // added.
        assertEquals(1, DatabaseUtils.queryNumEntries(new MyAppDbHelper(context).getReadableDatabase(), "users"));
    }

    @Test
    public void dealersComeFromTheServerAndAreReadByEmpresaId() {
        ModelDealer dealer = new ModelDealer();
        dealer.setContext(context);
        assertTrue(dealer.downloadList());
        // The combo holds exactly one entry per dealer in the server's list, with nothing added.
        assertEquals(server.store.list("empresas").size(), dealer.comboEmpresas().size());
        dealer.setEmpresa_id(2L);
        dealer.readByEmpresaId();
        assertEquals("Narita Volkswagen Sul", dealer.getName());
        // No dealer has id 99, so the read must clear the name left by the lookup of id 2.
        dealer.setEmpresa_id(99L);
        dealer.readByEmpresaId();
        assertNull(dealer.getName());
    }

    @Test
    public void eventsAreDeletedByServerIdAndTheirStatusShown() {
        ModelEvents event = new ModelEvents();
        event.setContext(context);
        event.setServer_id(11L);
        event.save();
        event.setServer_id(12L);
        event.save();
        // Of the rows for 11 and 12, only the one for 11 goes.
        event.delete(11L);
        assertEquals(1, DatabaseUtils.queryNumEntries(new MyAppDbHelper(context).getReadableDatabase(), "events"));
        // Only the leading status words are translated; the trailing " Codigo: 5" is kept as it
        // came.
        assertEquals(context.getString(R.string.status_agendamento_confirmado) + " Codigo: 5",
                ModelEvents.getStatus("AGENDAMENTO CONFIRMADO Codigo: 5", context));
    }
}
