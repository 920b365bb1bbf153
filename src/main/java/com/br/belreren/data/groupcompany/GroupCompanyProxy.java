package com.br.belreren.data.groupcompany;

import android.content.Context;
import android.util.Log;

import com.br.belreren.Config;
import com.br.belreren.Util;

public class GroupCompanyProxy
{

    private Context context;

    private final String LASTUPDATE = "groupCompanylastupdate";

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public GroupCompanyProxy(Context context) {
        setContext(context);
    }

    /**
     * Serves the cached company and refetches from the web when the table is empty or the cache is
     * older than 72 hours. A failed fetch keeps the cached company (a default one while the table
     * is empty) and saves nothing, so the next call fetches again.
     */
    public GroupCompany getCompany() {
        GroupCompany company;
        boolean isFromWeb = false;
        GroupCompanySQLite sqlite = new GroupCompanySQLite(getContext());
        company = sqlite.getCompany();
        // GroupCompanySQLite.getCompany never returns null; with no rows its company has no id.
        if (company.getGroupCompanyId() == null)
        {
            GroupCompany fromWeb = GroupCompanyWeb.getGroupCompany();
            if (fromWeb != null)
            {
                company = fromWeb;
                saveAndUpdate(company,sqlite);
            }
            isFromWeb = true;
        }
        if (!isFromWeb) {
            if (isToUpdate()) {
                GroupCompany fromWeb = GroupCompanyWeb.getGroupCompany();
                if (fromWeb != null) {
                    company = fromWeb;
                    saveAndUpdate(company, sqlite);
                }
            }
        }
        return company;
    }

    /**
     * Replaces the whole table with one row and records the fetch time, which isToUpdate later
     * reads.
     */
    private void saveAndUpdate(GroupCompany item,GroupCompanySQLite tb)
    {
        tb.clear();
        tb.save(item);
        Config.savePreferencesString(LASTUPDATE, Config.hojeString(0,false,true),
                getContext());
    }

    public void clear()
    {
        GroupCompanySQLite tb = new GroupCompanySQLite(getContext());
        tb.clear();
    }

    /**
     * Returns true when no timestamp is stored or at least 72 hours have passed; on any exception
     * it returns false and keeps the cache.
     */
    private boolean isToUpdate()
    {
        Boolean toUpdate = false;
        try
        {
            int hoursToUpdate = 72;

            String last = Config.getPreferencesString(LASTUPDATE, getContext());
            if (!last.equals(""))
            {
                if (Util.howManyHoursFromToday(last) >= hoursToUpdate) toUpdate = true;
            }
            else toUpdate = true;
        }
        catch (Exception ex)
        {
            Log.e("ERRO","Erro isToUpdate GroupCompany: " + ex.getMessage());
        }
        return toUpdate;
    }
}
