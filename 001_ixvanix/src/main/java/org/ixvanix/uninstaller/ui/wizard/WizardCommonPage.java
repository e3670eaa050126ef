package org.ixvanix.uninstaller.ui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

/**
 * Base of the wizard pages: a white page with the center container on top (a FormLayout, so each
 * page places its parts at the offsets of its resource rects), a splitter line, and the two bottom
 * buttons at the right, whose labels and handlers each page sets.
 */
public class WizardCommonPage extends Composite {
    private static final int BUTTON_WIDTH = 90;
    private static final int BUTTON_HEIGHT = 28;
    private static final int BOTTOM_MARGIN = 15;

    protected Composite centerContainer;
    protected WizardUIResourceHandler uiResource;
    protected UninstallContext uninstallContext;
    protected Button firstButton;
    protected Button secondButton;
    protected WizardPageMaster wizardPageMaster;

    /**
     * @param contentProvider
     * @param parentComposite - Composite object holding the pages
     * @param SWT_OPTION - SWT option for Composite object creation
     * @param uiResource - UI resource handler
     * @param wizardPageMaster
     */
    public WizardCommonPage(ContentProvider contentProvider, Composite parentComposite, int SWT_OPTION,
            WizardUIResourceHandler uiResource, WizardPageMaster wizardPageMaster) {
        super(parentComposite, SWT_OPTION);
        this.uiResource = uiResource;
        this.wizardPageMaster = wizardPageMaster;
        this.uninstallContext = UninstallContext.getInstance();

        setBackground(uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        setBackgroundMode(SWT.INHERIT_DEFAULT);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);

        centerContainer = new Composite(this, SWT.NONE);
        centerContainer.setLayout(new FormLayout());
        centerContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite splitter = new Composite(this, SWT.NONE);
        splitter.setBackground(uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_LINE_SPLITTER));
        GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gd.heightHint = 1;
        splitter.setLayoutData(gd);

        Composite bottomContainer = new Composite(this, SWT.NONE);
        GridLayout bottomLayout = new GridLayout(2, true);
        bottomLayout.marginWidth = BOTTOM_MARGIN;
        bottomLayout.marginHeight = BOTTOM_MARGIN;
        bottomContainer.setLayout(bottomLayout);
        bottomContainer.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

        firstButton = createButton(bottomContainer);
        secondButton = createButton(bottomContainer);
    }

    /**
     * The SDK graph at the left of the center container, as on the ready page.
     */
    protected void createSdkGraph() {
        Composite leftContainer = new Composite(this.centerContainer, SWT.DOUBLE_BUFFERED);
        Rectangle rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_INSTALL_IC_SDK);
        Rectangle rectBorder = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_INSTALL_IC_STROKE);
        FormData fdLeftContainer = new FormData(rect.width, rect.height);
        fdLeftContainer.left = new FormAttachment(0, rect.x);
        fdLeftContainer.top = new FormAttachment(0, rect.y);
        leftContainer.setLayoutData(fdLeftContainer);
        leftContainer.setLayout(new FillLayout(SWT.HORIZONTAL));
        uiResource.handleInstallingForWizardProgress(leftContainer, 0, rect.width,
                rect.height, rect.width - (rectBorder.width + rectBorder.height), 1);
    }

    private Button createButton(Composite parent) {
        Button button = new Button(parent, SWT.PUSH);
        button.setFont(uiResource.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
        button.setLayoutData(new GridData(BUTTON_WIDTH, BUTTON_HEIGHT));
        return button;
    }
}
