package org.ixvanix.library.sdkutils.api;

import java.util.regex.Pattern;

/**
 * An SDK package and the values it is classified and searched by.
 */
public interface ISDKPackage {

    enum Profile {
        MOBILE, WEARABLE, TV, COMMON;

        /**
         * Case-insensitive; null when no profile has this name.
         */
        public static Profile getProfile(String name) {
            for (Profile profile : values()) {
                if (profile.toString().equalsIgnoreCase(name)) {
                    return profile;
                }
            }
            return null;
        }
    }

    enum PlatformVersion {
        V2_3("2.3"), V2_3_1("2.3.1"), V2_3_2("2.3.2"), V2_4("2.4"), V3_0("3.0"), V4_0("4.0"),
        V5_0("5.0"), V5_5("5.5"), V6_0("6.0"), COMMON("common");

        private final String version;

        private PlatformVersion(String version) {
            this.version = version;
        }

        /**
         * The dotted version as it appears in package names, e.g. "4.0".
         */
        @Override
        public String toString() {
            return version;
        }

        /**
         * Null when no platform version is written this way.
         */
        public static PlatformVersion getPlatformVersion(String version) {
            for (PlatformVersion platformVersion : values()) {
                if (platformVersion.toString().equalsIgnoreCase(version)) {
                    return platformVersion;
                }
            }
            return null;
        }
    }

    enum Extension {
        STV("tv"), SCERT("cert"), SWEARABLE("wearable"), NONE("none"), UNKNOWN("unknown");

        private final Pattern pattern;

        private Extension(String regex) {
            this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }

        /**
         * Found anywhere in an extension name.
         */
        public Pattern getPattern() {
            return pattern;
        }
    }

    enum Type {
        NATIVE_CLI("native-cli"), NATIVE_IDE("native-ide"), WEB_CLI("web-cli"), WEB_IDE("web-ide"),
        EMULATOR("emulator"), TAU("tau"), UNKNOWN("unknown");

        private final Pattern pattern;

        private Type(String regex) {
            this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }

        /**
         * Found anywhere in the type part of a package name or in a develop environment.
         */
        public Pattern getPattern() {
            return pattern;
        }
    }

    enum SearchPackageType {
        ALL("all"), META_PKG("meta-pkg"), REAL_PKG("real-pkg");

        private final String name;

        private SearchPackageType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Null when no search type has this name.
         */
        public static SearchPackageType getSearchPkgType(String name) {
            for (SearchPackageType type : values()) {
                if (type.toString().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
