package org.ixvanix.uninstaller.ui;

import java.util.Arrays;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.core.ContentProvider.ClassOption;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.packagemanager.ui.UIMainOptions;
import org.ixvanix.packagemanager.ui.util.UIUtil;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.uninstaller.ui.dialog.CustomMessageBoxDialog;
import org.ixvanix.uninstaller.ui.wizard.WizardUninstallerWindow;

/**
 * Starts the SDK Uninstaller: java -jar PackageManagerV2-uninstaller.jar -path <SDK>/package-manager.
 * It reads the Package Manager's options. No other instance is looked for at the start: Uninstall
 * itself refuses while an SDK program, the Package Manager included, runs from the SDK.
 */
public class UninstallerMain {
    private static final Logger logger = Log.getLogger(UninstallerMain.class);

    public static void main(String[] args) {
        Log.open();
        Log.logTitle("SDK Uninstaller start");
        int exitCode = 0;
        try {
            logger.trace("Command line options => " + Arrays.toString(args));
            UIMainOptions.loadCmdArgs(args);
            if (!UIMainOptions.noJavaVersionCheck && !UIUtil.checkJavaRuntime()) {
                return;
            }

            initialize();
            new WizardUninstallerWindow(ContentProvider.getInstance()).open();
        } catch (Throwable e) {
            logger.throwing(e);
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            new CustomMessageBoxDialog(new Shell(Display.getDefault()), WizardUIResourceHandler.getInstance(),
                    "Uninstaller", message, CustomMessageBoxDialog.DialogType.ERROR, true).open();
            exitCode = 4;
        } finally {
            Log.logTitle("SDK Uninstaller was terminated!");
            System.exit(exitCode);
        }
    }

    /**
     * Reads sdk.info of the SDK named by -path, then its configuration and installed list. Only the
     * installed packages are removed, so the package server is not asked.
     */
    static void initialize() throws UMException {
        // The shared provider reads the SDK paths when first asked for, so sdk.info comes first.
        SDKInfo.init();
        ContentProvider contentProvider = ContentProvider.getInstance();
        contentProvider.init(ClassOption.C_CONFIG.getOption() | ClassOption.C_INST_CTR.getOption());
        contentProvider.getPkgMgr().init(false);
    }
}
