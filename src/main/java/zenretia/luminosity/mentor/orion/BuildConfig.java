package zenretia.luminosity.mentor.orion;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
