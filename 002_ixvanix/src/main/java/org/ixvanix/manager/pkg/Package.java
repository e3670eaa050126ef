package org.ixvanix.manager.pkg;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.model.Property;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;

/**
 * One package, read from one section of a package list ("Package: name", "Version: 1.0.0",
 * "Install-dependency: a, b", "Path: binary/x.zip", ...). A package without a Path is a meta
 * package: it installs no files, only its dependencies. Packages are equal when their names are,
 * so a repository package and the installed copy of it stand for the same package in sets and maps.
 */
public class Package {
    private static final Logger logger = Log.getLogger(Package.class);

    private static final String FIELD_PACKAGE = "Package";
    private static final String FIELD_LABEL = "Label";
    private static final String FIELD_VERSION = "Version";
    private static final String FIELD_OS = "OS";
    private static final String FIELD_BUILD_HOST_OS = "Build-host-os";
    private static final String FIELD_MAINTAINER = "Maintainer";
    private static final String FIELD_ATTRIBUTE = "Attribute";
    private static final String FIELD_INSTALL_DEPENDENCY = "Install-dependency";
    private static final String FIELD_BUILD_DEPENDENCY = "Build-dependency";
    private static final String FIELD_SOURCE_DEPENDENCY = "Source-dependency";
    private static final String FIELD_CONFLICTS = "Conflicts";
    private static final String FIELD_PATH = "Path";
    private static final String FIELD_SIZE = "Size";
    private static final String FIELD_UNCOMPRESSED_SIZE = "Uncompressed-size";
    private static final String FIELD_SHA256 = "SHA256";
    private static final String FIELD_DESCRIPTION = "Description";
    private static final String FIELD_INSTALL_SCRIPT = "Install-script";
    private static final String FIELD_REMOVE_SCRIPT = "Remove-script";
    private static final String FIELD_EXTENSION_NAME = "Extension-name";
    private static final String FIELD_EXTENSION_PLATFORM = "Extension-platform";
    private static final String FIELD_EXTENSION_PROFILE = "Extension-profile";
    private static final String FIELD_EXTENSION_DEV_ENV = "Extension-dev-env";
    private static final String FIELD_EXTENSION_PATH = "Extension-path";
    private static final String FIELD_LICENSE = "License";
    private static final String FIELD_POPUP = "Popup";
    private static final String FIELD_PREVENT_INSTALL = "Prevent-install";
    private static final String FIELD_PREREQUISITES = "Prerequisites";

    /** The profile a package belongs to, taken from the first word of its name. */
    public enum ProfileType {
        NONE, MOBILE, WEARABLE, TV, RT
    }

    private final ArrayList<Property> properties;
    private final String repoURL;
    private final String name;
    private final PackageVersion version;
    private String extensionServer = null;

    /**
     * @param properties the section's properties, kept as given so the package can be written back
     * @param repoURL the repository URL the list was read from; Path is relative to it. Null for
     *            packages read from the installed list.
     */
    public Package(ArrayList<Property> properties, String repoURL) {
        this.properties = properties;
        this.repoURL = repoURL;
        this.name = getValue(FIELD_PACKAGE);
        this.version = new PackageVersion(getValue(FIELD_VERSION));
    }

    /** Returns "" for a key the section does not hold. */
    private String getValue(String key) {
        for (Property property : properties) {
            if (key.equals(property.getName())) {
                return property.getValue();
            }
        }
        return "";
    }

    /** Splits a comma-separated value, e.g. "a, b" into [a, b]; an absent key gives []. */
    private Collection<String> getList(String key) {
        ArrayList<String> result = new ArrayList<String>();
        for (String item : getValue(key).split(",")) {
            if (!item.trim().isEmpty()) {
                result.add(item.trim());
            }
        }
        return result;
    }

    /** Absent or unreadable sizes are 0. */
    private Long getLong(String key) {
        try {
            return Long.valueOf(getValue(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    ArrayList<Property> getProperties() {
        return properties;
    }

    public String getPackageName() {
        return name;
    }

    public String getLabel() {
        return getValue(FIELD_LABEL);
    }

    public PackageVersion getVersion() {
        return version;
    }

    public Collection<String> getOS() {
        return getList(FIELD_OS);
    }

    public String getBuildHostOS() {
        return getValue(FIELD_BUILD_HOST_OS);
    }

    public String getMaintainer() {
        return getValue(FIELD_MAINTAINER);
    }

    public String getAttribute() {
        return getValue(FIELD_ATTRIBUTE);
    }

    /** The names of the packages this one needs installed first. */
    public Collection<String> getDependentPackageNames() {
        return getList(FIELD_INSTALL_DEPENDENCY);
    }

    public Collection<String> getBuildDependency() {
        return getList(FIELD_BUILD_DEPENDENCY);
    }

    public Collection<String> getSourcedDependency() {
        return getList(FIELD_SOURCE_DEPENDENCY);
    }

    /** The names of the packages that must be removed before this one is installed. */
    Collection<String> getConflictPackageNames() {
        return getList(FIELD_CONFLICTS);
    }

    /** The archive path relative to the repository URL; it may hold "/". "" for a meta package. */
    public String getFileName() {
        return getValue(FIELD_PATH);
    }

    /** The archive size in bytes. */
    public Long getPackageSize() {
        return getLong(FIELD_SIZE);
    }

    /** The size of the extracted files in bytes. */
    public Long getUncompressedPackageSize() {
        return getLong(FIELD_UNCOMPRESSED_SIZE);
    }

    public String getSHA256() {
        return getValue(FIELD_SHA256);
    }

    public String getDescription() {
        return getValue(FIELD_DESCRIPTION);
    }

    /** The description with each written "\n" turned into a line break. */
    public String getFormattedDescription() {
        return getDescription().replace("\\n", "\n");
    }

    /** The install script's file name at the archive root, or "". */
    public String getInstallScript() {
        return getValue(FIELD_INSTALL_SCRIPT);
    }

    /** The remove script's file name at the archive root, or "". */
    public String getRemoveScript() {
        return getValue(FIELD_REMOVE_SCRIPT);
    }

    /** The license to agree to before installing, each written "\n" a line break; "" for none. */
    public String getLicense() {
        return getValue(FIELD_LICENSE).replace("\\n", "\n");
    }

    /** A notice to confirm before installing, each written "\n" a line break; "" for none. */
    public String getPopup() {
        return getValue(FIELD_POPUP).replace("\\n", "\n");
    }

    /** Why the package cannot be installed under a path with non-ASCII characters; "" for none. */
    public String getPreventInstall() {
        return getValue(FIELD_PREVENT_INSTALL);
    }

    /** The system packages (apt names, "*" for any suffix) needed on Linux, e.g. [libfoo, libbar*]. */
    public Collection<String> getPrerequisites() {
        return getList(FIELD_PREREQUISITES);
    }

    public String getExtensionName() {
        return getValue(FIELD_EXTENSION_NAME);
    }

    public String getExtensionPlatform() {
        return getValue(FIELD_EXTENSION_PLATFORM);
    }

    public String getExtensionProfile() {
        return getValue(FIELD_EXTENSION_PROFILE);
    }

    public String getExtensionDevEnv() {
        return getValue(FIELD_EXTENSION_DEV_ENV);
    }

    public String getExtensionPath() {
        return getValue(FIELD_EXTENSION_PATH);
    }

    public boolean isMeta() {
        return getFileName().isEmpty();
    }

    /** Marks the package as read from the extension repository with this id. */
    public void setExtensionServer(String repoId) {
        this.extensionServer = repoId;
    }

    public boolean isExtensionPackage() {
        return extensionServer != null;
    }

    /** The repository URL given to the constructor. */
    public String getBaseURL() {
        return repoURL;
    }

    /**
     * The archive's download URL, the repository URL joined with Path. Null for a meta package, a
     * package read from the installed list, or a URL that cannot be formed.
     */
    public URL getURL() {
        if (repoURL == null || isMeta()) {
            return null;
        }
        try {
            return new URL(NetworkUtil.getURL(repoURL, getFileName()));
        } catch (MalformedURLException e) {
            logger.error("Invalid package URL => " + repoURL + ", " + getFileName());
            return null;
        }
    }

    public boolean hasDependencyOn(Package pkg) {
        return getDependentPackageNames().contains(pkg.getPackageName());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Package)) {
            return false;
        }
        return getPackageName().equals(((Package) obj).getPackageName());
    }

    @Override
    public int hashCode() {
        return getPackageName().hashCode();
    }

    @Override
    public String toString() {
        return getPackageName();
    }
}
