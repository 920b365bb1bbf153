/*
 * Refreshes the locally stored menu list from the server when forced or when the recorded refresh
 * is at least INTERVAL_TO_UPDATE hours old. updateMenuItens makes that decision and records the
 * time in preferences. downloadMenuItens fetches the menu JSON for the current user and swaps each
 * icon name for a local file path from downloadMenuIcon. It then clears the menus table and saves
 * each entry through Menu. setContext must be called first, since each step reads the context.
 */
package com.br.belreren.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.br.belreren.Config;
import com.br.belreren.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuManager
{
    private static final String TAG = "MENUS";
    private static final String MENUS_LASTUPDATE = "menuslastupdate";
    /**
     * Minimum age, in hours, of the last refresh before a new download.
     */
    private static final long INTERVAL_TO_UPDATE = 1;

    private Context context;

    /**
     * Returns true whenever a download was attempted, not whether it succeeded, because
     * downloadMenuItens catches its own errors. The timestamp is saved after each attempt too, so
     * a failed download still delays the next one. An empty stored value means no refresh has been
     * recorded yet.
     */
    public Boolean updateMenuItens(boolean forceUpdate)
    {
        String lastUpdate;
        Boolean retorno = false;

        if(forceUpdate) {
            downloadMenuItens();
            retorno = true;
            Config.savePreferencesString(MENUS_LASTUPDATE, Config.hojeString(0, false, true), getContext());
        }
        else
        {
            lastUpdate = Config.getPreferencesString(MENUS_LASTUPDATE, getContext());
            if(lastUpdate.equals("")) {
                downloadMenuItens();
                retorno = true;
                Config.savePreferencesString(MENUS_LASTUPDATE, Config.hojeString(0, false, true), getContext());
            }
            else
            {
                // Example: a result of 0 skips the download, while 1 or more triggers it.
                long howManyHours = Util.howManyHoursFromToday(lastUpdate);
                if(howManyHours >= INTERVAL_TO_UPDATE) {
                    downloadMenuItens();
                    retorno = true;
                    Config.savePreferencesString(MENUS_LASTUPDATE, Config.hojeString(0, false, true), getContext());
                }
            }
        }

        return retorno;
    }

    /**
     * Icons are fetched before Menu.clear, so a failure while reading the response or the icons
     * leaves the previous menus in the table. A failure in the insert loop leaves only the entries
     * saved so far.
     */
    private void downloadMenuItens() {
        try {
            JSONArray itens;
            String retorno;
            String userId = Config.getServerUserId(getContext());
            retorno = Config.downloadUrl("/menus/retornaLista/" + userId, null, null, 10000, 15000, "GET");

            itens = new JSONArray(retorno);

            for(int i = 0; i < itens.length(); i++) {

                //download e gera um arquivo local e o coloca no lugar do nome do icone para ser carregado posteriormente
                String iconName = itens.getJSONObject(i).getJSONObject("Menu").getString("icon");

                String localIcon = downloadMenuIcon(iconName);
                if(localIcon != null) {

                    //remove a informacao de nome do icone e coloca a informacao do local do mesmo
                    itens.getJSONObject(i).getJSONObject("Menu").remove("icon");
                    itens.getJSONObject(i).getJSONObject("Menu").put("icon", localIcon);
                }
            }

            //limpa a base antes de inserir os novos registros
            Menu.clear(getContext());

            // One Menu instance is reused for every row, so url and badge are reset on each pass
            // to keep the previous entry's values out of this one.
            Menu menu = new Menu();
            menu.setContext(getContext());

            for(int i = 0; i < itens.length(); i++) {

                JSONObject obj = itens.getJSONObject(i).getJSONObject("Menu");

                // The server's order value becomes the row id, which is what getList sorts by.
                menu.setId(obj.getLong("ordem"));
                menu.setName(obj.getString("name"));
                menu.setUrl(null);
                menu.setBagde(null);

                // A JSON null and the text "null" both read as "null" here, and both keep url
                // null.
                if(!obj.getString("url").equals("null"))
                    menu.setUrl(obj.getString("url"));

                if(obj.has("badge"))
                    menu.setBagde(obj.getString("badge"));

                menu.setDisplayName(obj.getString("display_name"));
                menu.setIcon(obj.getString("icon"));
                menu.setOpenOutside(obj.getString("abre_navegador_externo").equals("true") ? true : false);

                menu.save();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Erro ao atualizar menus: " + ex.getMessage());
        }
    }

    /**
     * Returns the absolute path of a PNG copy of the icon in the app's external files dir, or null
     * on any failure, in which case the caller keeps the original name. Example: "car.jpg" becomes
     * "<dir>/car.png", and an existing file is reused without downloading. A name without a dot
     * makes substring throw, which the catch turns into null.
     */
    private String downloadMenuIcon(String iconName) {

        String retorno = null;
        String url_source = Config.urlRemotePictures +"/"+ iconName;

        Bitmap mIcon11 = null;
        String newIconName = iconName.substring(0, iconName.lastIndexOf("."));

        try
        {
            File storageDir = null;

            storageDir = getContext().getExternalFilesDir(null);

            String fullLocalPath = storageDir + "/" + newIconName+".png";
            File image = new File(fullLocalPath);
            // Rejects names such as "../x.png" whose canonical path would land outside the storage
            // dir.
            if(!isInsideDir(new File(String.valueOf(storageDir)), image)) {
                Log.e(TAG, "Nome de icone invalido: " + iconName);
                return null;
            }
            if(image.exists()) {
                retorno = image.getAbsolutePath();
            }
            else {

                InputStream in = new URL(url_source).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
                // An icon that cannot be decoded leaves no file behind, so a later run tries again.
                if (mIcon11 == null) {
                    return null;
                }

                File localFile = null ;

                localFile = new File(storageDir+"/"+newIconName+".png");
                OutputStream fOut = new FileOutputStream(localFile);
                mIcon11.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();

                retorno = localFile.getAbsolutePath();

            }

        }
        catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        return retorno;
    }

    /**
     * The trailing separator keeps a sibling like "/files2/a.png" from passing as inside "/files".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
