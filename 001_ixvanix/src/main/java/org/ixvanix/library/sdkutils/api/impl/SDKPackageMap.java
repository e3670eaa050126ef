package org.ixvanix.library.sdkutils.api.impl;

import java.util.Map;

/**
 * The content of a package-info cache file: every package by name.
 */
public class SDKPackageMap {
    private Map<String, SDKPackage> sdkPackages;

    public Map<String, SDKPackage> getSdkPackages() {
        return sdkPackages;
    }

    public void setSdkPackages(Map<String, SDKPackage> sdkPackages) {
        this.sdkPackages = sdkPackages;
    }
}
