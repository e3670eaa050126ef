package org.ixvanix.uninstaller.ui.wizard;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.uninstaller.ui.dialog.CustomMessageBoxDialog;

/**
 * Page shown while the SDK is removed. The removal starts when the page is shown and runs off the
 * UI thread; its errors go into the page master's error map and the completed page follows.
 */
public class WizardUninstallingPage extends WizardCommonPage {

    private static final Logger logger = Log.getLogger(WizardUninstallingPage.class);

    private ContentProvider contentProvider;
    private Label stepLabel;

    /**
     * Constructor
     * @param contentProvider
     * @param parentComposite - Composite object for use in the uninstalling page
     * @param uiResource - UI resource handler
     * @param SWT_OPTION - SWT option for Composite object creation
     * @param wizardPageMaster
     */
    public WizardUninstallingPage(ContentProvider contentProvider, Composite parentComposite,
            WizardUIResourceHandler uiResource, int SWT_OPTION, WizardPageMaster wizardPageMaster) {
        super(contentProvider, parentComposite, SWT_OPTION, uiResource, wizardPageMaster);
        this.contentProvider = contentProvider;

        createCenterContainer();
        // Nothing can be chosen while removing.
        this.firstButton.setVisible(false);
        this.secondButton.setVisible(false);

        // The page master shows this page once, after the user confirmed on the ready page.
        addListener(SWT.Show, new Listener() {
            @Override
            public void handleEvent(Event event) {
                startUninstall();
            }
        });
    }

    /**
     * The SDK graph as on the ready page, and beside it a title, a progress bar and the current step.
     */
    private void createCenterContainer() {
        createSdkGraph();

        Rectangle area = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_LOCATION);
        Composite progressContainer = new Composite(this.centerContainer, SWT.NONE);
        FormData fdProgressContainer = new FormData();
        fdProgressContainer.left = new FormAttachment(0, area.x);
        fdProgressContainer.top = new FormAttachment(0, area.y);
        fdProgressContainer.width = area.width;
        progressContainer.setLayoutData(fdProgressContainer);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 10;
        progressContainer.setLayout(layout);

        Label titleLabel = new Label(progressContainer, SWT.NONE);
        titleLabel.setText("Uninstalling the SDK...");
        titleLabel.setFont(uiResource.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
        titleLabel.setForeground(uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

        // The core reports steps but no amounts, so the bar only shows that the work goes on.
        ProgressBar progressBar = new ProgressBar(progressContainer, SWT.HORIZONTAL | SWT.INDETERMINATE);
        progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        stepLabel = new Label(progressContainer, SWT.NONE);
        stepLabel.setFont(uiResource.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
        stepLabel.setForeground(uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_DARK_GRAY_77));
        stepLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /**
     * Runs the remove scripts and removes the SDK folder as the Package Manager does, then the SDK
     * data and keystore as chosen, then the shortcuts. The completed page is shown when done.
     */
    private void startUninstall() {
        final Display display = getDisplay();
        final IProgressMonitor monitor = new NullProgressMonitor() {
            @Override
            public void subTask(final String name) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        stepLabel.setText(name);
                    }
                });
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> errors = new HashMap<String, String>();
                try {
                    // true keeps the SDK data and the shortcuts; both are handled below.
                    errors.putAll(contentProvider.getInstController().uninstallAll(monitor, true));
                    String targetDir = contentProvider.getConfig().getTargetDir();
                    if (new File(targetDir).exists()) {
                        errors.put(targetDir, "The SDK folder could not be removed completely.");
                    }
                    removeSDKData(monitor, errors);
                    InstallController.removeShortcutMenu();
                } catch (Exception e) {
                    logger.throwing(e);
                    errors.put(SDKInfo.getInstalledPath(), e.toString());
                } finally {
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            for (Map.Entry<String, String> error : errors.entrySet()) {
                                wizardPageMaster.addError(error.getKey(), error.getValue());
                            }
                            wizardPageMaster.enablePages(WizardUninstallerWindow.UNINSTALLER_PAGES.COMPLETED_PAGE);
                        }
                    });
                }
            }
        }, "Uninstaller");
        thread.start();
    }

    /**
     * Removes the SDK data folder, keeping the keystore in it unless the user chose to delete it too,
     * or only the keystore when the data is kept.
     */
    private void removeSDKData(IProgressMonitor monitor, HashMap<String, String> errors) {
        String dataPath = SDKInfo.getSdkDataPath();
        String keystorePath = uninstallContext.getKeystorePath();
        boolean removed = true;
        if (uninstallContext.shouldDeleteSDKData()) {
            monitor.subTask(String.format("Removing - [%s]", dataPath));
            if (uninstallContext.isKeystoreExist() && !uninstallContext.shouldDeleteKeystore()) {
                removed = PathUtil.removeExceptDirectory(dataPath, SDKInfo.KEYSTORE);
            } else {
                removed = PathUtil.remove(dataPath);
            }
        } else if (uninstallContext.shouldDeleteKeystore()) {
            monitor.subTask(String.format("Removing - [%s]", keystorePath));
            if (!PathUtil.remove(keystorePath)) {
                logger.error("Delete failed -> " + keystorePath);
                errors.put(keystorePath, "The keystore could not be removed.");
            }
        }
        if (!removed) {
            logger.error("Delete failed -> " + dataPath);
            errors.put(dataPath, "The SDK data could not be removed completely.");
        }
    }

    /**
     * The removal cannot be stopped halfway, so the window stays open until it is done.
     */
    public boolean workEventClose() {
        CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(getShell(), uiResource, "Uninstaller",
                "You cannot exit the Uninstaller while the SDK is being uninstalled.",
                CustomMessageBoxDialog.DialogType.NOTIFY_OK, true);
        dialog.open();
        return false;
    }
}
