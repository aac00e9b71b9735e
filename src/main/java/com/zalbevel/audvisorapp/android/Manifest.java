/*
 * Holds the full name string of the app's own C2D_MESSAGE permission.
 */
package com.zalbevel.audvisorapp.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zalbevel.audvisorapp.android.permission.C2D_MESSAGE";
  }
}
