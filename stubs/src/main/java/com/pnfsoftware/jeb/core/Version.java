/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core;

public final class Version {
    private final int major;
    private final int minor;
    private final int micro;

    private Version(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    public static Version create(int major, int minor, int micro) {
        return new Version(major, minor, micro);
    }

    /** Reads "major.minor.micro"; a missing part counts as 0. */
    public static Version parseFromString(String text) {
        String[] parts = text.trim().split("\\.");
        int[] numbers = new int[3];
        for (int i = 0; i < parts.length && i < 3; i++) {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return new Version(numbers[0], numbers[1], numbers[2]);
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + micro;
    }
}
