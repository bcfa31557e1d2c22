/*
 * Declares the app's C2D_MESSAGE permission name as a constant string.
 */
package com.selnoren.rhymso;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.selnoren.rhymso.permission.C2D_MESSAGE";
  }
}
