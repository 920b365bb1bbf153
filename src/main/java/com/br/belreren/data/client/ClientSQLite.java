/*
 * Declares an empty ClientSQLite class with no fields or methods.
 */
package com.br.belreren.data.client;

public class ClientSQLite {
}
