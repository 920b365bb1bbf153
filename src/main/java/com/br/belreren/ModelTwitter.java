package com.br.belreren;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class {{ModelTwitter}}
 * Gerencia a base de dados do twitter
 * Trabalha juntamente com o MyAppDbHelper.
 */
public class ModelTwitter {
    private Context context;
    public String ultimaEmpresaIdSelecionada = "";

    // Coleta o último tweet baixado de um determinado screen name
    public Long getSinceId(String screen_name) {
        // Starts at 0 so a screen name with no stored tweets returns 0 rather than null.
        Long since_id = Long.parseLong("0");

        // Inicia objeto
        MyAppDbHelper mDbHelper = new MyAppDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "_id",
                "tweet_id"
        };

        // Filtra pelo screen name
        String selection = "screen_name = ?";
        String[] selectionArgs = {screen_name};

        // How you want the results sorted in the resulting Cursor
        String sortOrder = "tweet_id DESC";

        String limit = "1"; // Exibe apenas 1 registro

        // Sorting by tweet_id descending with limit 1 yields the highest stored tweet id for this
        // screen name, which is the value returned as the since id.
        Cursor cursor = db.query(
                "tweets",                                 // The table to query
                projection,                               // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder,                                  // The sort order
                limit
        );

        cursor.moveToFirst();

        // Only one row can come back because of the limit, so the loop runs at most once; with no
        // rows for this screen name the method returns 0.
        if ((cursor != null) && (cursor.getCount() > 0)) {
            // Pega o tweet_id do registro retornado
            do {
                since_id = cursor.getLong(cursor.getColumnIndex("tweet_id"));
            } while (cursor.moveToNext());
        } else {
            Log.e("Nenhum registro ?:", "nada");
        }

        // Fecha cursor + bd
        cursor.close();
        db.close();

        // Retorna o ID
        return since_id;
    }

    // Apaga os registros da tabela
    public void clear() {
        MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Excluir todas as linhas dos tweets
        String selection = "_id >= ?";
        String[] selectionArgs = {String.valueOf(0)};

        // Issue SQL statement.
        db.delete("tweets", selection, selectionArgs);

        db.close();
    }

    // Excluí registros antigos (de tweets), deixando apenas os 500 seguidos (mais novos registros)
    public void shrink() {
        MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "_id"
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder = "_id DESC";

        // Asking for 501 rows newest first makes the 501st row the newest one that must go; when
        // 500 or fewer exist, nothing is deleted.
        String limit = "501"; // Exibe 501 registros

        Cursor cursor = db.query(
                "tweets",                                 // The table to query
                projection,                               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder,                                  // The sort order
                limit
        );

        cursor.moveToFirst();
        long id_ate_apagar = 0;

        if ((cursor != null) && (cursor.getCount() > 0)) {
            // Pega todos os Ids na tabela TWEETS
            // Vai apagar todos que tiverem id abaixo do valor armazenado no último id do cursor.
            if (cursor.getCount() > 500) {
                // The cursor is ordered by _id descending, so after the loop id_ate_apagar holds
                // the smallest of the 501 ids. With ids 1 to 600, that is 100, and deleting _id <=
                // 100 keeps ids 101 to 600.
                do {
                    id_ate_apagar = cursor.getLong(cursor.getColumnIndex("_id")); // Pega sempre o último id que está no cursor
                } while (cursor.moveToNext());
            }
        } else {
            Log.e("Nenhum registro ?:", "nada");
        }

        // Fecha o gerenciador de dados
        cursor.close();

        // The value stays 0 when the table has 500 rows or fewer, and then the delete is skipped.
        if (id_ate_apagar != 0) {
            // Exclui todas as linhas onde id é menor ou igual a $id_ate_apagar
            String selection = "_id <= ?";
            String[] selectionArgs = {String.valueOf(id_ate_apagar)};

            // Issue SQL statement.
            db.delete("tweets", selection, selectionArgs);
        }

        db.close();
    }

    // Getters e Setters
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // Responsáveis pelos screen names do seguidores de tweets

    // Processa e salva nas preferências a lista de screen names
    public boolean processAndSaveTwitterScreenNames(String ret) {
        try {
            // Any parse failure, missing key or non-string "Tweet" lands in the catch, so nothing
            // is saved for that call and false is returned.
            JSONArray jsonRet = new JSONArray(ret); // Parse entrada
            String screen_names = "";

            // Itera até o último elemento do json
            for (int i = 0; i < jsonRet.length(); i++) {
                JSONObject obj = jsonRet.getJSONObject(i);
                // Each array element holds its data under "Tweet" as a JSON string, not as a
                // nested object, so it is parsed a second time.
                JSONObject item = new JSONObject(obj.getString("Tweet"));

                // The names are joined with ";" and no separator comes first. For the names a and
                // b the result is "a;b".
                if (!screen_names.isEmpty()) screen_names += ";";
                screen_names += item.getString("screen_name");
            }

            HashMap<String, String> prefs = new HashMap<>();
            prefs.put("screen_names", screen_names);
            Config.savePreferences(prefs, context);
            return true;

        } catch (Exception ex) {
            Log.e("SCREEN NAMES", "Erro: " + ex.getMessage());
        }
        return false;
    }

    // Retorna StringScreenNames de acordo com $saveNow
    public String getTwitterScreenNames(Boolean saveNow) {
        String retorno = "";
        try {
            // Both timeouts are 10000. The request is built from ultimaEmpresaIdSelecionada, so
            // that field must be set before calling.
            retorno = Config.downloadUrl("/tweets/retornaLista/" + this.ultimaEmpresaIdSelecionada, null, null, 10000, 10000, "GET");
            if (saveNow) {
                // With saveNow true the raw response is replaced by "ok" once the names are saved.
                // When the download throws or the reply cannot be read, the result is "".
                retorno = processAndSaveTwitterScreenNames(retorno) ? "ok" : "";
            }
        } catch (Exception ex) {
            Log.e("ERRO GET", "TWITTER SCREEN NAMES erro:" + ex.getMessage());
        }
        return retorno;
    }

    // Retorna a lista de screen names sem salvá-la
    public String getTwitterScreenNames() {
        return this.getTwitterScreenNames(false);
    }
}
