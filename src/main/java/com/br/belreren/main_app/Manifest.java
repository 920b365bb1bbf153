/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.br.belreren.main_app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.br.belreren.narita.permission.C2D_MESSAGE";
  }
}
