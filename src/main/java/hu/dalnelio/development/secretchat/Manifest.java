/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant for use from code.
 */
package hu.dalnelio.development.secretchat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "hu.dalnelio.development.secretchat.permission.C2D_MESSAGE";
    }
}
