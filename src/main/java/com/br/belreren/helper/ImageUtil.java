package com.br.belreren.helper;

/**
 * Helpers for image files fetched from the server.
 */
public class ImageUtil {

    /**
     * The last path segment of the address, e.g. ".../files/uploads/nr_foto.jpg" gives
     * "nr_foto.jpg".
     */
    public static String getFileNameFromUrl(String url) {
        // An address without '/' is returned whole, and one ending in '/' gives "". A query string
        // stays part of the name.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
