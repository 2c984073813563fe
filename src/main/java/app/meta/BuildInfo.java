package app.meta;

import com.pnfsoftware.jeb.core.Version;

/**
 * Holds metadata about a build/release of the application.
 */
public final class BuildInfo {
    /**
     * Fixed release metadata, parsed once when the class loads.
     */
    public static final Version version = Version.parseFromString("1.0.0");
    public static final boolean debugEnabled = false;
}
