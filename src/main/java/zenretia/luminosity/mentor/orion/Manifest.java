/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package zenretia.luminosity.mentor.orion;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="zenretia.luminosity.mentor.orion.permission.C2D_MESSAGE";
    }
}
