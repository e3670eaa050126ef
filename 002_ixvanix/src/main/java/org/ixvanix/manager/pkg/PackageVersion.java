package org.ixvanix.manager.pkg;

import java.math.BigInteger;

/**
 * A package version such as "1.2.10". Versions are compared part by part at the dots: numeric
 * parts as numbers, so 1.10 is above 1.9, other parts as text. A missing part counts as 0, so
 * "1.0" equals "1.0.0".
 */
public class PackageVersion implements Comparable<PackageVersion> {
    private final String version;

    public PackageVersion(String version) {
        this.version = (version == null) ? "" : version.trim();
    }

    public static int compareTo(PackageVersion v1, PackageVersion v2) {
        return v1.compareTo(v2);
    }

    @Override
    public int compareTo(PackageVersion other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.version.split("\\.");
        int count = Math.max(parts.length, otherParts.length);
        for (int i = 0; i < count; i++) {
            String part = (i < parts.length && !parts[i].isEmpty()) ? parts[i] : "0";
            String otherPart = (i < otherParts.length && !otherParts[i].isEmpty()) ? otherParts[i] : "0";
            int result;
            if (part.matches("\\d+") && otherPart.matches("\\d+")) {
                result = new BigInteger(part).compareTo(new BigInteger(otherPart));
            } else {
                result = part.compareTo(otherPart);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /** Returns the version text as given. */
    @Override
    public String toString() {
        return version;
    }
}
