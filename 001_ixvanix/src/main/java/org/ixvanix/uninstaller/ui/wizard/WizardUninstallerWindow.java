package org.ixvanix.uninstaller.ui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

/**
 * The Uninstaller's window: one shell whose pages lie on a StackLayout and are switched by the
 * WizardPageMaster. Closing the window asks the page shown.
 */
public class WizardUninstallerWindow {
    public enum UNINSTALLER_PAGES {
        READY_PAGE,
        UNINSTALLING_PAGE,
        COMPLETED_PAGE
    }

    private static final int WINDOW_WIDTH = 640;
    private static final int WINDOW_HEIGHT = 420;

    private Shell shell;
    private WizardPageMaster wizardPageMaster;

    public WizardUninstallerWindow(ContentProvider contentProvider) throws UMException {
        WizardUIResourceHandler uiResource = WizardUIResourceHandler.getInstance();
        shell = new Shell(Display.getDefault(), SWT.TITLE | SWT.CLOSE | SWT.MIN);
        shell.setText("SDK Uninstaller");
        shell.setImage(uiResource.getImage(WizardUIResourceHandler.UIIcon.ICON_UNINSTALLER));
        shell.setLayout(new FillLayout());

        Composite mainComposite = new Composite(shell, SWT.NONE);
        StackLayout stackLayout = new StackLayout();
        mainComposite.setLayout(stackLayout);

        wizardPageMaster = new WizardPageMaster(contentProvider, mainComposite, stackLayout, uiResource);
        // A page must be shown before any close event, which asks the page shown.
        wizardPageMaster.enablePages(UNINSTALLER_PAGES.READY_PAGE);

        shell.addListener(SWT.Close, new Listener() {
            @Override
            public void handleEvent(Event event) {
                event.doit = wizardPageMaster.sendCloseEvent();
            }
        });
    }

    /**
     * Opens the window in the middle of the primary monitor and returns when it is closed.
     */
    public void open() {
        Display display = shell.getDisplay();
        Rectangle bounds = display.getPrimaryMonitor().getBounds();
        shell.setBounds(bounds.x + (bounds.width - WINDOW_WIDTH) / 2, bounds.y + (bounds.height - WINDOW_HEIGHT) / 2,
                WINDOW_WIDTH, WINDOW_HEIGHT);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}
