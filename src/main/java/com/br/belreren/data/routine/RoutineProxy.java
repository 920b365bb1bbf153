/*
 * Serves the routine list from the local server_routines table and refreshes it from the web when
 * the table is empty or the last refresh is older than Config.INTERVAL_TO_UPDATE_ROUTINES hours.
 * Each refresh clears the table, stores the fetched rows and records the current time under the
 * routineslastupdate preference. The list handed back always starts with an extra refueling
 * routine that is never stored.
 */
package com.br.belreren.data.routine;

import android.content.Context;
import android.util.Log;

import com.br.belreren.Config;
import com.br.belreren.Util;
import com.br.belreren.narita.R;

import java.util.List;

public class RoutineProxy {



    private Context context;

    public Context getContext() {
        return context;
    }

    private final String LASTUPDATE = "routineslastupdate";

    public void setContext(Context context) {
        this.context = context;
    }

    public RoutineProxy(Context context) {
        setContext(context);
    }

    public List<Routine> getList()
    {
        List<Routine> list;
        boolean isFromWeb = false;
        RoutineSQLite sqlite = new RoutineSQLite();
        sqlite.setContext(getContext());
        list = sqlite.getList();

        // An empty table triggers a web fetch and skips the staleness check. If the web also
        // returns nothing, the table stays empty and the next call fetches again.
        if (list.size() == 0)
        {
            list = RoutineWeb.getList();
            saveAndUpdate(list,sqlite);
            isFromWeb = true;
        }

        if (!isFromWeb) {
            if (isToUpdate()) {
                // A stale cache is replaced by whatever the web returns, even an empty list, which
                // sends the next call down the empty-table path.
                list = RoutineWeb.getList();
                saveAndUpdate(list, sqlite);
            }
        }

        //Adiciona Abastecimento como primeiro da lista.
        Routine rotAbast = new Routine();
        // This entry is added after saving, so it never reaches the table. It has no routine id
        // and a 15-day interval, and list.add(0, ...) relies on the mutable ArrayList that both
        // sources return.
        rotAbast.setName(getContext().getString(R.string.abastecimento));
        rotAbast.setDias((long)15);

        list.add(0,rotAbast);

        return list;
    }

    private void saveAndUpdate(List<Routine>list,RoutineSQLite sqlite)
    {
        // Clearing first makes each refresh replace the rows instead of appending duplicates.
        sqlite.clear();
        for (Routine item: list
                ) {
            sqlite.save(item);
        }
         Config.savePreferencesString(LASTUPDATE, Config.hojeString(0,false,true),
                getContext());
    }

    public void clear()
    {
        RoutineSQLite sqlite = new RoutineSQLite();
        sqlite.setContext(getContext());
        sqlite.clear();
    }

    /**
     * An empty stored timestamp counts as stale. A failure while reading or parsing the timestamp
     * returns false and keeps the cached list.
     */
    private boolean isToUpdate()
    {
        Boolean toUpdate = false;
        try
        {
            String last = Config.getPreferencesString(LASTUPDATE, getContext());
            if (!last.equals(""))
            {
                if (Util.howManyHoursFromToday(last) >= (Config.INTERVAL_TO_UPDATE_ROUTINES)) toUpdate = true;
            }
            else toUpdate = true;
        }
        catch (Exception ex)
        {
            Log.e("ERRO","Erro ao verificar update Routines: " + ex.getMessage());
        }
        return toUpdate;
    }

}
