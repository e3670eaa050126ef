/*
 * Holds one SDK package's record: plain fields filled through setters, plus four classification
 * values typed as the ISDKPackage enums. Two methods derive text from the fields: getStatus turns
 * the installed and updateable flags into a short status word, and getPackageInfoString joins the
 * fields and that status into the multi-line text of one package. No method here checks or fills a
 * field itself, so a field no caller has set stays null or false and shows up that way in the
 * text.
 */
package org.ixvanix.library.sdkutils.api.impl;

import java.util.List;

import org.ixvanix.library.sdkutils.api.ISDKPackage;

/**
 * One package of a package-info cache file. The package manager fills the stored fields; the
 * transient ones are worked out from them when the file is read and are not written.
 */
public class SDKPackage implements ISDKPackage {
    private String name;
    private String label;
    private String version;
    private List<String> os;
    private String buildHostOs;
    private String maintainer;
    private String attribute;
    private String sha256;
    private String size;
    private String path;
    private List<String> installDependency;
    private List<String> buildDependency;
    private List<String> sourceDependency;
    private String description;
    private String formattedDescription;
    private boolean metaPkg;
    private boolean extension;
    private String extName;
    private String extPlatform;
    private String extProfile;
    private String extDevelopEnv;
    private String extPath;
    private boolean installed;
    private boolean updateable;

    /**
     * Each of these four stays null until its own setter runs; getPackageInfoString then prints a
     * null one as the word "null".
     */
    private transient Profile profile;
    private transient PlatformVersion platformVersion;
    private transient Type type;
    private transient Extension extensionType;

    /**
     * "update" for an installed package with a newer version, "inst" for other installed ones,
     * "-" for the rest.
     */
    public String getStatus() {
        // Both flags are needed for "update": installed=true with updateable=true gives "update",
        // installed=true with updateable=false gives "inst", and installed=false gives "-"
        // whatever updateable holds, so a package that is not installed is never shown as
        // updatable.
        if (installed && updateable) {
            return "update";
        } else if (installed) {
            return "inst";
        }
        return "-";
    }

    /**
     * One "Key : value" line per field, as show-package prints it.
     */
    public String getPackageInfoString() {
        // StringBuilder.append writes a null field as "null" and a list through its toString, e.g.
        // "[a, b]". The enum fields print through their toString: Profile, Type and Extension as
        // the constant name such as MOBILE or NATIVE_CLI, PlatformVersion as its dotted form such
        // as 4.0.
        StringBuilder sb = new StringBuilder();
        sb.append("Package : ").append(name).append("\n");
        sb.append("Label : ").append(label).append("\n");
        sb.append("Version : ").append(version).append("\n");
        // Status is worked out from the flags at call time rather than stored, so it follows the
        // latest setInstalled and setUpdateable calls.
        sb.append("Status : ").append(getStatus()).append("\n");
        sb.append("Meta-Package : ").append(metaPkg).append("\n");
        sb.append("Profile : ").append(profile).append("\n");
        sb.append("Platform-Version : ").append(platformVersion).append("\n");
        sb.append("Type : ").append(type).append("\n");
        sb.append("Extension : ").append(extensionType).append("\n");
        sb.append("OS : ").append(os).append("\n");
        sb.append("Size : ").append(size).append("\n");
        sb.append("Path : ").append(path).append("\n");
        sb.append("Install-Dependency : ").append(installDependency).append("\n");
        // The description is the last line and gets no trailing newline; it is printed as stored,
        // not as formattedDescription.
        sb.append("Description : ").append(description);
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setOs(List<String> os) {
        this.os = os;
    }

    public void setBuildHostOs(String buildHostOs) {
        this.buildHostOs = buildHostOs;
    }

    public void setMaintainer(String maintainer) {
        this.maintainer = maintainer;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setInstallDependency(List<String> installDependency) {
        this.installDependency = installDependency;
    }

    public void setBuildDependency(List<String> buildDependency) {
        this.buildDependency = buildDependency;
    }

    public void setSourceDependency(List<String> sourceDependency) {
        this.sourceDependency = sourceDependency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormattedDescription(String formattedDescription) {
        this.formattedDescription = formattedDescription;
    }

    public boolean isMetaPkg() {
        return metaPkg;
    }

    public void setMetaPkg(boolean metaPkg) {
        this.metaPkg = metaPkg;
    }

    public boolean isExtension() {
        return extension;
    }

    /**
     * This overload sets the boolean extension flag; setExtension(Extension) further down sets
     * extensionType instead, so the argument type decides which field changes.
     */
    public void setExtension(boolean extension) {
        this.extension = extension;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public String getExtPlatform() {
        return extPlatform;
    }

    public void setExtPlatform(String extPlatform) {
        this.extPlatform = extPlatform;
    }

    public String getExtProfile() {
        return extProfile;
    }

    public void setExtProfile(String extProfile) {
        this.extProfile = extProfile;
    }

    public String getExtDevelopEnv() {
        return extDevelopEnv;
    }

    public void setExtDevelopEnv(String extDevelopEnv) {
        this.extDevelopEnv = extDevelopEnv;
    }

    public void setExtPath(String extPath) {
        this.extPath = extPath;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isUpdateable() {
        return updateable;
    }

    public void setUpdateable(boolean updateable) {
        this.updateable = updateable;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public PlatformVersion getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(PlatformVersion platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Sets extensionType, which only getPackageInfoString reads in this class; the boolean
     * extension flag is left as it is.
     */
    public void setExtension(Extension extensionType) {
        this.extensionType = extensionType;
    }
}
