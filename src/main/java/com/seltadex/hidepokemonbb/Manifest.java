/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.seltadex.hidepokemonbb;

public final class Manifest {
  public static final class permission {
    /**
     * value = com.seltadex.hidepokemonbb.permission.C2D_MESSAGE
     */
    public static final java.lang.String C2D_MESSAGE = "com.seltadex.hidepokemonbb.permission.C2D_MESSAGE";
  }
}
