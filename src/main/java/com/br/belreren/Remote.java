package com.br.belreren;

/**
 * The backend's base address, without a trailing slash. It comes from the system property
 * "belreren.urlServer" and defaults to the stand-in server of stubs/server on this machine.
 */
public class Remote {
    /**
     * Read once when the class loads. The property set later is not seen.
     */
    public static String urlServer = System.getProperty("belreren.urlServer", "http://localhost:8089");
}
