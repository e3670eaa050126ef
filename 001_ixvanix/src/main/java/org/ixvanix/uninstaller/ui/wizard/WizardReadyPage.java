/*
 * Builds the last page before uninstalling. It shows the target and data directories read from the
 * content provider's config. It offers check boxes that decide whether SDK data is deleted and,
 * when a keystore exists, whether the keystore directory is deleted too. It also wires the bottom
 * buttons to confirm and start the uninstall, or to close the shell. The constructor lets the
 * superclass build the frame, stores the provider, then builds the center area and the button
 * handlers in that order, because the center area already reads the provider. Each check box
 * writes its choice into the inherited uninstallContext as the mouse is released, and pressing
 * Uninstall asks for confirmation and checks for running processes before the page master enables
 * the uninstalling page.
 */
package org.ixvanix.uninstaller.ui.wizard;

import java.util.List;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.packagemanager.ui.util.UIUtil;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.uninstaller.ui.dialog.CustomCheckBoxButton;
import org.ixvanix.uninstaller.ui.dialog.CustomMessageBoxDialog;

/**
 * Class for displaying ready page, which provide pre-uninstallation infos.
 */
public class WizardReadyPage extends WizardCommonPage {

    /**
     * Shared by all instances and used only for trace messages that record each choice the user
     * makes on this page.
     */
    private static final Logger logger = Log.getLogger(WizardReadyPage.class);

    /**
     * Read-only widget showing the target directory; set once while the location rows are built
     * and not changed afterwards in this class.
     */
    private StyledText uninstallationLocation;
    /**
     * Read-only widget showing the SDK data directory, filled the same way as the target directory
     * row.
     */
    private StyledText dataLocation;

    /**
     * Kept because both the location rows and the Uninstall button handler read from it after
     * construction; the superclass receives the same object.
     */
    private ContentProvider contentProvider;

    /**
     * Constructor
     * @param contentProvider
     * @param parentComposite - Composite object for use in the ready page
     * @param uiResource - UI resource handler
     * @param SWT_OPTION - SWT option for Composite object creation
     * @param wizardPageMaster
     * @throws UMException 
     */
    public WizardReadyPage(ContentProvider contentProvider, Composite parentComposite, 
            WizardUIResourceHandler uiResource, int SWT_OPTION, WizardPageMaster wizardPageMaster) throws UMException {
        // The superclass must run first: it supplies centerContainer, uiResource, uninstallContext
        // and the two bottom buttons that every builder below uses.
        super(contentProvider, parentComposite, SWT_OPTION, uiResource, wizardPageMaster);

        // Assigned before createCenterContainer because the location rows call
        // contentProvider.getConfig(); with this line moved below, those calls would throw a
        // NullPointerException on the still-null field.
        this.contentProvider = contentProvider;

        // Builds the icon block on the left, then the location block and the component-selection
        // block, each placed by FormData against the center container.
        createCenterContainer();
        // Relabels the inherited buttons as Uninstall and Cancel and attaches their selection
        // handlers.
        handleBottomEvent();
    }

    /**
     * Create the controls of the center container of the ready page
     */
    private void createCenterContainer() {
        /***************************************************
         * Center Container layout
        /***************************************************/
        Composite leftContainer = new Composite(this.centerContainer, SWT.DOUBLE_BUFFERED);
        // Each block takes its position and size from a named rectangle in the resource handler: x
        // and y act as offsets from the center of centerContainer, width and height as the fixed
        // size.
        Rectangle rect = this.uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_INSTALL_IC_SDK);
        Rectangle rectBorder = this.uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_INSTALL_IC_STROKE);
        FormData fdLeftContainer = new FormData();
        // SWT.CENTER aligns this edge with the center of centerContainer and then shifts it by
        // rect.x, so a negative x moves the block left of center; the top edge works the same way
        // with rect.y.
        fdLeftContainer.left = new FormAttachment(this.centerContainer, rect.x, SWT.CENTER);
        fdLeftContainer.top = new FormAttachment(this.centerContainer, rect.y, SWT.CENTER);
        fdLeftContainer.width = rect.width;
        fdLeftContainer.height = rect.height;
        leftContainer.setLayoutData(fdLeftContainer);

        // FillLayout makes the single drawing child stretch over the whole icon block.
        FillLayout fl = new FillLayout(SWT.HORIZONTAL);
        leftContainer.setLayout(fl);

        // The fifth argument is the icon width less the stroke rectangle's width and height added
        // together; with a width of 120 and a stroke rectangle of 4 by 4 it would be 120 - (4 + 4)
        // = 112. The other arguments pass 0, 1 and the icon's full size.
        this.uiResource.handleInstallingForWizardProgress(leftContainer, 0, rect.width,
                rect.height, rect.width - (rectBorder.width + rectBorder.height), 1);
        /***************************************************
         * Uninstall Location 
        /***************************************************/
        final int SWT_OPTION = SWT.DOUBLE_BUFFERED;
        // The location block is placed like the icon block but from its own rectangle; its
        // FillLayout lets the grid composite created later fill it.
        Rectangle area = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_LOCATION);
        Composite uninstallationLocationContainer = new Composite(this.centerContainer, SWT_OPTION);
        FormData fdUninstallationLocationContainer = new FormData();
        fdUninstallationLocationContainer.left = new FormAttachment(this.centerContainer, area.x, SWT.CENTER);
        fdUninstallationLocationContainer.top = new FormAttachment(this.centerContainer, area.y, SWT.CENTER);
        fdUninstallationLocationContainer.width = area.width;
        fdUninstallationLocationContainer.height = area.height;
        uninstallationLocationContainer.setLayoutData(fdUninstallationLocationContainer);

        FillLayout layout = new FillLayout(SWT.HORIZONTAL);
        uninstallationLocationContainer.setLayout(layout);

        /***************************************************
         * Uninstall Select Component 
        /***************************************************/
        area = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT);
        // The area variable now holds the select-component rectangle, and the selection block
        // follows the same centered placement.
        Composite uninstallSelectComponentContainer = new Composite(this.centerContainer, SWT_OPTION);
        FormData fdUninstallSelectComponentContainer = new FormData();
        fdUninstallSelectComponentContainer.left = new FormAttachment(this.centerContainer, area.x, SWT.CENTER);
        fdUninstallSelectComponentContainer.top = new FormAttachment(this.centerContainer, area.y, SWT.CENTER);
        fdUninstallSelectComponentContainer.width = area.width;
        fdUninstallSelectComponentContainer.height = area.height;
        uninstallSelectComponentContainer.setLayoutData(fdUninstallSelectComponentContainer);

        layout = new FillLayout(SWT.HORIZONTAL);
        uninstallSelectComponentContainer.setLayout(layout);
        /***************************************************
         * Modify Uninstall Location Composite
        /***************************************************/
        createUninstallLocationInfoComposites(uninstallationLocationContainer);

        /***************************************************
         * Modify Uninstall Select Component Composite
        /***************************************************/
        createUninstallSelectComponentComposites(uninstallSelectComponentContainer);

    }

    /**
     * Create composite for uninstall location info
     * @param locationContainer - container for uninstallation location
     */
    private void createUninstallLocationInfoComposites(Composite locationContainer) {
        // Returns a three-column grid, so each location row lays out as label, spacer and value;
        // grid cells fill in creation order, which puts the SDK location row above the data
        // location row.
        Composite mainContainer = createLocationCompositeLayout(locationContainer);

        createUninstallationLocationComposites(mainContainer);

        createDataLocationComposites(mainContainer);
    }

    /**
     * Create composite layout for location info
     * @param locationContainer - container for uninstallation location
     * @return composite with proper layout
     */
    private Composite createLocationCompositeLayout(Composite locationContainer) {
        Composite mainContainer = new Composite(locationContainer, SWT.NONE);
        FormData fdContainer = new FormData();
        fdContainer.left = new FormAttachment(locationContainer, 0, SWT.CENTER);
        fdContainer.top = new FormAttachment(locationContainer, 0, SWT.CENTER);
        // Width and height are copied from the parent's bounds as they are at the moment this
        // runs.
        fdContainer.width = locationContainer.getBounds().width;
        fdContainer.height = locationContainer.getBounds().height;
        mainContainer.setLayoutData(fdContainer);

        // Three columns with no spacing or margins, so only the spacer composite's width sets the
        // gap between label and value.
        GridLayout layout = new GridLayout(3, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        mainContainer.setLayout(layout);
        return mainContainer;
    }
    
    /**
     * Create uninstall location related composites 
     * @param parent - parent object which will hold uninstallation location composite 
     */
    private void createUninstallationLocationComposites(Composite parent) { 
        /***************************************************
         * Uninstalltion Location Label Composite
        /***************************************************/
        Label uninstallationLocationLabel = new Label(parent, SWT.NONE);
        uninstallationLocationLabel.setText("SDK location");
        uninstallationLocationLabel.setFont(uiResource.getFontBySize(
                WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
        uninstallationLocationLabel.setForeground(uiResource
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

        // Label, spacer and value all take fixed sizes from rectangles, and the data row uses the
        // same three rectangles, so both rows line up column by column.
        Rectangle rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_LOCATION_LABEL);
        GridData gd = new GridData(rect.width, rect.height);
        uninstallationLocationLabel.setLayoutData(gd);

        /***************************************************
         * Uninstalltion Location Empty Space Composite
        /***************************************************/
        rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_LOCATION_EMPTY_SPACE);
        // Empty composite filling the middle grid cell; it carries only its size and keeps the
        // value column at a fixed distance from the label.
        Composite dummy = new Composite(parent, SWT.NONE);
        gd = new GridData(rect.width, rect.height);
        dummy.setLayoutData(gd);

        /***************************************************
         * Uninstallation Location Value Composite
        /***************************************************/
        rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_LOCATION_VALUE);
        // Read-only text for the target directory, styled in the blue value color and sized by the
        // value rectangle.
        uninstallationLocation= new StyledText(parent, SWT.LEFT);
        uninstallationLocation.setFont(uiResource.getFontBySize(
                WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));

        uninstallationLocation.setForeground(uiResource
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_PURE_BLUE));

        gd = new GridData(rect.width, rect.height);
        uninstallationLocation.setLayoutData(gd);
        uninstallationLocation.setEditable(false);
        // With editing off and no caret, the widget shows the path without an insertion cursor.
        uninstallationLocation.setCaret(null);

        // Set path of target dir
        String dirString = contentProvider.getConfig().getTargetDir();
        // The tooltip holds the full path, while the text set below is what TextUtil returns for
        // this widget and rect.width, so the complete path can still be read by hovering.
        uninstallationLocation .setToolTipText(dirString);
        String leftAlignedTextWithEllipsis = TextUtil.getLeftAlignedTextWithEllipsis(dirString,
                uninstallationLocation, rect.width);
        uninstallationLocation.setText(leftAlignedTextWithEllipsis);
        uninstallationLocation.setLayoutData(gd);
    }


    /**
     * Create SDK Data location related composites 
     * @param parent - parent object which will hold data location composite
     */
    private void createDataLocationComposites(Composite parent) {
            /***************************************************
             * Data Location Label Composite
            /***************************************************/
        Label uninstallationDataLocationLabel = new Label(parent, SWT.NONE);
        // Second grid row, built in the same order as the SDK location row so its three cells fall
        // under the same columns.
        uninstallationDataLocationLabel.setText("Data location");
        uninstallationDataLocationLabel.setFont(uiResource.getFontBySize(
                WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
        uninstallationDataLocationLabel.setForeground(uiResource
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

        Rectangle rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_LOCATION_LABEL);
        GridData gd = new GridData(rect.width, rect.height);
        uninstallationDataLocationLabel.setLayoutData(gd);

        /***************************************************
         * Data Location Empty Space Composite
        /***************************************************/
        rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_LOCATION_EMPTY_SPACE);
        Composite dummy = new Composite(parent, SWT.NONE);
        gd = new GridData(rect.width, rect.height);
        dummy.setLayoutData(gd);

        /***************************************************
         * Data Location Value Composite
        /***************************************************/
        rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_LOCATION_VALUE);
        dataLocation = new StyledText(parent, SWT.LEFT);
        dataLocation.setFont(uiResource.getFontBySize(
                WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));

        dataLocation.setForeground(uiResource
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_PURE_BLUE));

        gd = new GridData(rect.width, rect.height);
        dataLocation.setLayoutData(gd);
        dataLocation.setEditable(false);
        dataLocation.setCaret(null);
        // Set path of SDK data dir
        String sdkDataDir = contentProvider.getConfig().getSdkDataDir();
        // Same scheme as the SDK location row but for getSdkDataDir(): the full path goes in the
        // tooltip and the width-fitted text in the widget.
        dataLocation.setToolTipText(sdkDataDir);
        String leftAlignedTextWithEllipsis = TextUtil.getLeftAlignedTextWithEllipsis(sdkDataDir,
                dataLocation, rect.width);
        dataLocation.setText(leftAlignedTextWithEllipsis);
        dataLocation.setLayoutData(gd);
    }

    /**
     * Create composite for uninstall select component
     * @param selectComponentContainer - container for select component composite
     */
    private void createUninstallSelectComponentComposites(Composite selectComponentContainer) {
        // A one-column grid stacks the heading above a content composite that holds the check
        // boxes and their descriptions.
        Composite mainContainer = createSelectComponentCompositeLayout(selectComponentContainer);

        createUninstallSelectComponentLabel(mainContainer);

        createUninstallSelectComponentContent(mainContainer);
    }

    /**
     * Create composite layout for select component
     * @param selectComponentContainer - container for select component 
     * @return composite with proper layout
     */
    private Composite createSelectComponentCompositeLayout(Composite selectComponentContainer) {
        Composite mainContainer = new Composite(selectComponentContainer, SWT.NONE);
        FormData fdContainer = new FormData();
        fdContainer.left = new FormAttachment(selectComponentContainer, 0, SWT.CENTER);
        fdContainer.top = new FormAttachment(selectComponentContainer, 0, SWT.CENTER);
        fdContainer.width = selectComponentContainer.getBounds().width;
        fdContainer.height = selectComponentContainer.getBounds().height;
        mainContainer.setLayoutData(fdContainer);

        // One column with no spacing or margins, so the heading sits directly above the content
        // composite.
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        mainContainer.setLayout(layout);
        return mainContainer;
    }

    /**
     * create a label for select component area
     * @param parent - parent composite for label 
     */
    private void createUninstallSelectComponentLabel(Composite parent) {
        Label selectComponentLabel = new Label(parent, SWT.NONE);
        selectComponentLabel.setText("Select components to uninstall");
        // The heading uses the same bold font and dark color as the location labels.
        selectComponentLabel.setFont(uiResource.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD)); 
        selectComponentLabel.setForeground(
                uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
        GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 0);
        selectComponentLabel.setLayoutData(gd);
    }

    /**
     * create content for select component area
     * @param parent - parent composite for select component content 
     */
    private void createUninstallSelectComponentContent(Composite parent) {
        // The SDK data row is added on every call; the keystore row is added only when
        // uninstallContext reports an existing keystore, so the keystore flag is reset only when
        // that row is built.
        Composite contentContainer = createSelectComponentContentLayout(parent);

        createUninstallSelectComponentSDKData(contentContainer);
        // Checked once while the page is built; the row is not added or removed later.
        if (uninstallContext.isKeystoreExist()) {
            createUninstallSelectComponentKeyStore(contentContainer);
        }
    }

    /**
     * Create composite layout for content in select component
     * @param parent - parent composite for select component content 
     */
    private Composite createSelectComponentContentLayout(Composite parent) {
        // Default GridData for the container itself; its own layout has one column, so each check
        // box sits above its description.
        Composite contentContainer = new Composite(parent, SWT.NONE);
        GridData gd = new GridData();
        contentContainer.setLayoutData(gd);

        GridLayout layout = new GridLayout(1, false);
        Rectangle rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_MARGIN);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        // Only the vertical margin comes from the margin rectangle's height, giving the same space
        // above and below the content.
        layout.marginHeight = rect.height;

        contentContainer.setLayout(layout);
        return contentContainer;
    }

    /**
     * Create select component contents related composites for SDK Data
     * @param parent - parent object which will hold SDK data
     */
    private void createUninstallSelectComponentSDKData(Composite parent) {
        // The flag is set to true to match the box, which is created checked by the literal true
        // below; if either one changes, the other must change with it, or the context will
        // disagree with what the user sees.
        uninstallContext.setDeleteSDKData(true);
        /***************************************************
         * SDK Data Check Box Composite
         ***************************************************/
        // Checkbox image init
        Image checkedImage = uiResource.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_CHECK_SEL);
        Image unCheckedImage = uiResource.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_CHECK_NORMAL);

        // rect.x goes to the check box constructor, while width and height become the grid size
        // hints below.
        Rectangle rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_CHECKBOX);
        CustomCheckBoxButton sdkDataCheckBox = 
                new CustomCheckBoxButton(parent, SWT.DOUBLE_BUFFERED, true, checkedImage, unCheckedImage,
                        "SDK data", rect.x, 
                        uiResource.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD),
                        uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));


        // The box is pinned left and top, grabs extra width and has horizontal span 1 and vertical
        // span 2.
        GridData gd = new GridData(SWT.LEFT, SWT.BEGINNING, true, false, 1, 2);
        gd.widthHint = rect.width;
        gd.heightHint = rect.height;
        sdkDataCheckBox.setLayoutData(gd);

        /***************************************************
         * SDK Data Explain Composite
         ***************************************************/
        StyledText sdkDataDesc = new StyledText(parent, SWT.MULTI | SWT.WRAP);
        sdkDataDesc.setText("SDK data includes the user's emulator images, log files," +
                " and user settings.");

        sdkDataDesc.setFont(uiResource.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
                false, SWT.NORMAL));
        sdkDataDesc.setAlignment(SWT.LEFT);
        sdkDataDesc.setCaret(null);
        // The margin rectangle is used field by field: x as the left margin, y as the top margin
        // and height as the bottom margin; its width is not read.
        rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_DESC_MARGIN);
        sdkDataDesc.setLeftMargin(rect.x);
        sdkDataDesc.setTopMargin(rect.y);
        sdkDataDesc.setBottomMargin(rect.height);

        sdkDataDesc.setForeground(uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_READYPAGE_WARN_MESSAGE));
        gd = new GridData(SWT.LEFT, SWT.BEGINNING, true, false, 1, 1);
        // Only a width hint is set, so the wrapped description takes the height its text needs.
        rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_DESC);
        gd.widthHint = rect.width;
        sdkDataDesc.setLayoutData(gd);

        // The mouse-up handler copies the box's checked state straight into the context without
        // any dialog, unlike the keystore box, which asks for confirmation.
        sdkDataCheckBox.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
                // The event source is the box the listener was added to, so the cast matches.
                CustomCheckBoxButton checkbox = (CustomCheckBoxButton) e.getSource();
                uninstallContext.setDeleteSDKData(checkbox.isChecked());
                logger.trace("User clicked SDK Data check box, now: "
                        + uninstallContext.shouldDeleteSDKData());
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }
        });
    }

    /**
     * Create select component contents related composites for KeyStore
     * @param parent - parent object which will hold keystore info
     */
    private void createUninstallSelectComponentKeyStore(Composite parent) {
        // Reset to false before the box is built, so shouldDeleteKeystore() below yields false and
        // the keystore row starts unchecked each time it is created.
        uninstallContext.setDeleteKeystore(false);

        /***************************************************
         * KeyStore Check Box Composite
         ***************************************************/
        // Checkbox image init
        Image checkedImage = uiResource.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_CHECK_SEL);
        Image unCheckedImage = uiResource.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_CHECK_NORMAL);

        Rectangle rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_CHECKBOX);
        // The initial state is read back from the context instead of a literal, which ties the box
        // to the flag set just above.
        CustomCheckBoxButton keystoreCheckBox = 
                new CustomCheckBoxButton(parent, SWT.DOUBLE_BUFFERED, uninstallContext.shouldDeleteKeystore(), checkedImage, unCheckedImage,
                        "KeyStore", rect.x, 
                        uiResource.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD),
                        uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

        GridData gd = new GridData(SWT.LEFT, SWT.BEGINNING, true, false, 1, 2);
        gd.widthHint = rect.width;
        gd.heightHint = rect.height;
        keystoreCheckBox.setLayoutData(gd);

        /***************************************************
         * KeyStore Explain Composite
         ***************************************************/
        StyledText sdkDataDesc = new StyledText(parent, SWT.MULTI | SWT.WRAP);
        // The local name sdkDataDesc is reused here but holds the keystore description.
        sdkDataDesc.setText("The keystore directory includes the Tizen seller site author and " +
                "distributor certificate files.");

        sdkDataDesc.setFont(uiResource.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
                false, SWT.NORMAL));
        sdkDataDesc.setAlignment(SWT.LEFT);
        sdkDataDesc.setCaret(null);

        sdkDataDesc.setForeground(uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_READYPAGE_WARN_MESSAGE));

        rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_DESC_MARGIN);
        sdkDataDesc.setLeftMargin(rect.x);
        sdkDataDesc.setTopMargin(rect.y);
        sdkDataDesc.setBottomMargin(rect.height);

        gd = new GridData(SWT.LEFT, SWT.BEGINNING, true, false, 1, 1);
        rect = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_DESC);
        gd.widthHint = rect.width;
        sdkDataDesc.setLayoutData(gd);

        // The mouse-up handler passes the box to keystoreCheckProcess, which may show a warning
        // and undo the click.
        keystoreCheckBox.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
                CustomCheckBoxButton checkbox = (CustomCheckBoxButton) e.getSource();
                keystoreCheckProcess(checkbox);
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }
        });
    }

    /**
     * Process User's reaction on process of checking KeyStore check box
     * @param keystoreCheckBox - check box to process
     */
    private void keystoreCheckProcess(CustomCheckBoxButton keystoreCheckBox) {
        // A box that has just become checked needs confirmation; unchecking clears the flag at
        // once in the else branch.
        if (keystoreCheckBox.isChecked()) {
            // create popup
            String message = String.format(
                    "Your Tizen authorization files (author and distributor certificates) are located in the %s directory.%n" + 
                            "If you delete the authorization files, you can no longer update your application on the Tizen seller site.%n" +
                            "Are you sure you want to delete the directory?",
                            uninstallContext.getKeystorePath());

            // The warning message embeds the keystore path from the context, and the %n in the
            // format string gives the platform's line separator between its sentences.
            CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(getShell(), uiResource, "Uninstaller",
                    message , CustomMessageBoxDialog.DialogType.WARNING, false);

            // open() returns the pressed button's index once the dialog closes; this code treats 0
            // as yes and 1 as no.
            int deletePopupConfirm = dialog.open();

            // YES == 0
            if (deletePopupConfirm == 0) {
                logger.trace("User confirmed delete Keystore directory");
                // On yes, the flag and the box are both set to true.
                uninstallContext.setDeleteKeystore(true);

                keystoreCheckBox.setIsChecked(true);

                // NO == 1 
            } else if (deletePopupConfirm == 1 /*NO*/) {
                logger.trace("User didn't confirm delete Keystore directory");
                uninstallContext.setDeleteKeystore(false);

                // On no, the click is undone: the flag is set false and the box is unchecked
                // again, so declining leaves the keystore kept.
                keystoreCheckBox.setIsChecked(false);
            }
        } else {
            // Unchecking needs no dialog, and the flag is cleared immediately.
            uninstallContext.setDeleteKeystore(false);
        }

    }

    /**
     * Adjust label text and attach proper listener for bottom button in ready page
     */
    private void handleBottomEvent() {
        // The inherited bottom buttons are relabelled for this page.
        this.firstButton.setText("Uninstall");
        this.secondButton.setText("Cancel");

        this.firstButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Every press first opens a yes/no confirmation before anything else happens.
                logger.trace("User click uninstall button mouseUp event => " + e);

                /* popup dialog handling */
                CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(getShell(), uiResource, "Uninstaller",
                        "Are you sure you want to permanently delete the selected directory?" , CustomMessageBoxDialog.DialogType.NOTIFY_YES, false);

                // Same index convention as the keystore dialog: 0 means yes and 1 means no.
                int deletePopupConfirm = dialog.open();

                // YES == 0
                if (deletePopupConfirm == 0 /*YES*/) {
                    logger.trace("User confirmed to proceed uninstall");

                    // Check for running processes
                    List<String> findRunningProcess = UIUtil.findRunningProcessOnUninstaller(contentProvider.getSDKInfo(), getShell());
                    // The uninstalling page is enabled only when UIUtil reports no running process
                    // for the SDK info it is given along with the shell; with a non-empty list the
                    // handler returns and the user stays on this page.
                    if (findRunningProcess.isEmpty()) {
                        // Moving to the uninstalling page is left to the page master; this page
                        // only enables it.
                        wizardPageMaster.enablePages(WizardUninstallerWindow.UNINSTALLER_PAGES.UNINSTALLING_PAGE);

                    } else {
                        return;
                    }

                    // NO == 1 
                } else if (deletePopupConfirm == 1 /*NO*/) {
                    // Declining only logs, and the page stays as it is.
                    logger.trace("User didn't confirm to proceed uninstall");
                    
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection is only logged, so no uninstall starts from it.
                logger.trace(e);
            }

        });

        this.secondButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                logger.trace("User click quit button widgetSelected => " + e);
                // Cancel closes the shell directly, without the exit question that workEventClose
                // asks.
                getShell().close();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                logger.trace(e);
            }

        });
    }

    /**
     * Asks whether to exit and returns true only when the dialog returns 0; any other result,
     * including 1, returns false. What happens next depends on the caller.
     */
    public boolean workEventClose() {
        CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(getShell(), uiResource, "Uninstaller",
                "Are you sure you want to exit the Uninstaller?", CustomMessageBoxDialog.DialogType.QESTION, false);
        int ret = dialog.open();
        // YES == 0
        if (ret == 0) {
            logger.trace("User select quit.");
            return true;
        }

        logger.trace("User select not to quit.");
        return false;
    }
}
