package org.ixvanix.uninstaller.ui.wizard;

import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.util.PathUtil;

/**
 * What the user chose to remove besides the SDK itself. The ready page sets the choices and the
 * uninstalling page reads them, so all pages share the one instance.
 */
public class UninstallContext {
    private static UninstallContext instance = null;

    private boolean deleteSDKData = false;
    private boolean deleteKeystore = false;

    private UninstallContext() {
    }

    public static synchronized UninstallContext getInstance() {
        if (instance == null) {
            instance = new UninstallContext();
        }
        return instance;
    }

    public void setDeleteSDKData(boolean deleteSDKData) {
        this.deleteSDKData = deleteSDKData;
    }

    public boolean shouldDeleteSDKData() {
        return deleteSDKData;
    }

    public void setDeleteKeystore(boolean deleteKeystore) {
        this.deleteKeystore = deleteKeystore;
    }

    public boolean shouldDeleteKeystore() {
        return deleteKeystore;
    }

    /**
     * True when the SDK data folder holds a keystore folder.
     */
    public boolean isKeystoreExist() {
        return SDKInfo.isExistKeystoreDirectory();
    }

    /**
     * The keystore folder inside the SDK data folder.
     */
    public String getKeystorePath() {
        return PathUtil.get(SDKInfo.getSdkDataPath(), SDKInfo.KEYSTORE);
    }
}
