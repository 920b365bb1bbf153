package com.br.belreren.helper;

import com.br.belreren.CRMApp;

import java.io.File;

/**
 * Folders where the app keeps its files.
 */
public class DirUtil {

    /**
     * The app's external files folder, the same one Config.createImageFile writes to and logout
     * empties.
     */
    public static File getImagesFolder() {
        // Null when shared storage is not available, so callers check the result.
        return CRMApp.getContext().getExternalFilesDir(null);
    }
}
