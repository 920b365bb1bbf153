package com.br.belreren.gson;

import java.io.Serializable;

/**
 * Gson model for the "veiculo" object of an Event. No field of it is read by the app, so Gson
 * skips every key of that object.
 */
public class Vehicle implements Serializable {
}
