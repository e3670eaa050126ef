/*
 * Shows the name, vendor, repository URL and description of a selected extension entry in a white,
 * scrollable panel with two columns: bold titles on the left and read-only wrapped text on the
 * right. The four values are held in string fields. updateRepositoryInformation fills them from an
 * ExtensionInformation and then calls createComposites, which disposes the whole scrolled area and
 * builds it again, because each text widget reads its string only when it is created. The
 * constructor builds the first, blank view. While the pointer is over the info panel, focus moves
 * into the scrolled area, and when the pointer leaves, focus moves back to the parent's parent.
 */
package org.ixvanix.packagemanager.ui.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.ixvanix.manager.core.ExtRepositoryManager;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

/**
 * The Extension repository detail view part of the window
 */
class ExtRepoDetailView extends Composite {
    private WizardUIResourceHandler uiRsrcHandler;
    private ExtRepositoryManager extRepoMgr = null;
    /**
     * These text widgets are replaced on every rebuild, so a reference kept from before an update
     * points to a disposed widget.
     */
    private StyledText nameLabel = null;
    private StyledText vendorLabel = null;
    private StyledText urlLabel = null;
    private StyledText descriptionText = null;

    /**
     * These are the values on display. They start empty so that the constructor's first build
     * shows blank rows, and they are read only while createComposites builds the widgets.
     */
    private String repoName = "";
    private String repoDescription = "";
    private String repoVendor = "";
    private String repoURL = "";

    /**
     * This is the only child this view creates. Disposing it also disposes infoComposite and every
     * title and text widget inside it.
     */
    private ScrolledComposite scrolledComposite = null;

    private Composite infoComposite = null;

    /**
     * The parent is kept so that the mouse-exit handler can hand focus to the parent's parent.
     */
    private Composite parent = null;

    /**
     * Constructs a new <code>ExtRepoDetailView</code>
     * 
     * @param extRepositoryManager
     * @param parent
     * @param style
     */
    ExtRepoDetailView(ExtRepositoryManager extRepositoryManager,
            Composite parent, int style) {
        super(parent, style);
        extRepoMgr = extRepositoryManager;
        this.parent = parent;

        uiRsrcHandler = WizardUIResourceHandler.getInstance();
        // FillLayout stretches the single scrolled composite over the whole view.
        setLayout(new FillLayout(SWT.HORIZONTAL | SWT.VERTICAL));
        // The first build uses the empty initial strings, so the panel shows titles with no values
        // until an update.
        createComposites();
    }

    /**
     * Create Composites
     */
    private void createComposites() {
        // The previous tree is disposed so that repeated calls do not stack scrolled composites
        // inside this view. The field is null only on the first call, from the constructor.
        if (scrolledComposite != null)
            scrolledComposite.dispose();

        scrolledComposite = new ScrolledComposite(this, 528);
        // Expanding in both directions together with setMinSize below stretches the content to
        // fill the visible area, and scroll bars appear only when the view is smaller than the
        // minimum size.
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));

        infoComposite = new Composite(scrolledComposite, SWT.NONE);
        infoComposite.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        Rectangle rect = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_INFO_BOX_MARGIN);
        // The layout has two columns of unequal width. Each create method adds a title and then
        // its value, so each pair fills one row, and the order of the four calls sets the order of
        // the rows.
        GridLayout gridLayout = new GridLayout(2, false);
        // The margin rectangle's height and width serve as the vertical and horizontal grid
        // margins.
        gridLayout.marginHeight = rect.height;
        gridLayout.marginWidth = rect.width;
        infoComposite.setLayout(gridLayout);

        // Redraw is paused while the children are built so the half-built panel is not painted.
        setRedraw(false);

        createNameComposite(infoComposite);
        createVendorComposite(infoComposite);
        createURLComposite(infoComposite);
        createDescriptionComposites(infoComposite);

        scrolledComposite.setContent(infoComposite);
        // computeSize(-1, -1) returns the panel's preferred size. Using it as the minimum size
        // makes scrolling start once the view is smaller than the rows need.
        infoComposite.setSize(infoComposite.computeSize(-1, -1));
        scrolledComposite.setMinSize(infoComposite.computeSize(-1, -1));

        setRedraw(true);
        // The new scrolled composite has replaced the old one, so this view must be laid out again
        // to size it.
        layout();

        // The listener goes on the newly created panel. The old panel and its listener are
        // disposed with the previous scrolled composite, so listeners do not pile up across
        // updates.
        infoComposite.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseHover(MouseEvent arg0) {
                scrolledComposite.setFocus(); // If you set this code, mouse
                // wheel can be working
            }

            @Override
            public void mouseExit(MouseEvent arg0) {
                parent.getParent().setFocus(); // If you set this code, table's
                // select item can be showed.
            }

            @Override
            public void mouseEnter(MouseEvent arg0) {
                // Entering and hovering both give focus to the scrolled area, so the wheel works
                // as soon as the pointer arrives.
                scrolledComposite.setFocus(); // If you set this code, mouse
                // wheel can be working
            }
        });
    }

    /**
     * Create Name Composite
     * 
     * @param composite
     */
    private void createNameComposite(Composite composite) {

        // The title goes in the left column of the row.
        Label titleLabel = new Label(composite, SWT.LEFT);
        titleLabel
                .setFont(uiRsrcHandler.getFontBySize(
                        WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
                        false, SWT.BOLD));
        titleLabel.setText(" Name");
        titleLabel.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        titleLabel.setLayoutData(gd);

        Rectangle rect = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_INFO_BOX_TEXT);

        // With WRAP, long values break into lines within the width hint. setEditable(false) and
        // setEnabled(false) together make the value display-only.
        nameLabel = new StyledText(composite, SWT.LEFT | SWT.WRAP);
        nameLabel.setFont(uiRsrcHandler.getFontBySize(
                WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false,
                SWT.NORMAL));
        nameLabel.setText(repoName);
        nameLabel.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        nameLabel.setEditable(false);
        nameLabel.setEnabled(false);
        // widthHint caps the preferred width at the configured text-box width, so long text wraps
        // instead of widening the panel. horizontalIndent moves the value 5 pixels away from its
        // title.
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalIndent = 5;
        gd.widthHint = rect.width;
        nameLabel.setLayoutData(gd);
    }

    /**
     * Create Vendor Composite
     * 
     * @param composite
     */
    private void createVendorComposite(Composite composite) {

        Label titleLabel = new Label(composite, SWT.LEFT);
        titleLabel
                .setFont(uiRsrcHandler.getFontBySize(
                        WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
                        false, SWT.BOLD));
        titleLabel.setText(" Vendor");
        titleLabel.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        // Unlike the Name and Repository URL titles, this title fills the row's height instead of
        // being centred vertically.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        titleLabel.setLayoutData(gd);

        Rectangle rect = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_INFO_BOX_TEXT);

        vendorLabel = new StyledText(composite, SWT.LEFT | SWT.WRAP);
        vendorLabel.setFont(uiRsrcHandler.getFontBySize(
                WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false,
                SWT.NORMAL));
        vendorLabel.setText(repoVendor);
        vendorLabel.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        vendorLabel.setEditable(false);
        vendorLabel.setEnabled(false);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalIndent = 5;
        gd.widthHint = rect.width;
        vendorLabel.setLayoutData(gd);
    }

    /**
     * Create URL Composite
     * 
     * @param composite
     */
    private void createURLComposite(Composite composite) {

        Label titleLabel = new Label(composite, SWT.LEFT);
        titleLabel
                .setFont(uiRsrcHandler.getFontBySize(
                        WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
                        false, SWT.BOLD));
        titleLabel.setText(" Repository URL");
        titleLabel.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        titleLabel.setLayoutData(gd);

        Rectangle rect = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_INFO_BOX_TEXT);

        // A long URL wraps at the width hint like the other values.
        urlLabel = new StyledText(composite, SWT.LEFT | SWT.WRAP);
        urlLabel.setFont(uiRsrcHandler.getFontBySize(
                WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false,
                SWT.NORMAL));
        urlLabel.setText(repoURL);
        urlLabel.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        urlLabel.setEditable(false);
        urlLabel.setEnabled(false);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalIndent = 5;
        gd.widthHint = rect.width;
        urlLabel.setLayoutData(gd);
    }

    /**
     * Create Description Composites
     * 
     * @param composite
     */
    private void createDescriptionComposites(Composite composite) {

        Label titleLabel = new Label(composite, SWT.LEFT);
        titleLabel
                .setFont(uiRsrcHandler.getFontBySize(
                        WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
                        false, SWT.BOLD));
        titleLabel.setText(" Description");
        titleLabel.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        // The title fills the row's height like the Vendor title, and the description row can span
        // several wrapped lines.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        titleLabel.setLayoutData(gd);

        Rectangle rect = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_INFO_BOX_TEXT);

        // The description is often the longest value. Its wrapped height adds to the preferred
        // size that sets the scroll minimum.
        descriptionText = new StyledText(composite, SWT.LEFT | SWT.WRAP);
        descriptionText.setFont(uiRsrcHandler.getFontBySize(
                WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false,
                SWT.NORMAL));
        descriptionText.setText(repoDescription);
        descriptionText.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        descriptionText.setEditable(false);
        descriptionText.setEnabled(false);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalIndent = 5;
        gd.widthHint = rect.width;
        descriptionText.setLayoutData(gd);
    }

    /**
     * Update Repository Information
     * 
     * @param selectedItem
     */
    void updateRepositoryInformation(ExtensionInformation selectedItem) {
        // A null selection clears all four values, so the rebuilt panel shows titles with no
        // values.
        if (selectedItem != null) {
            repoName = selectedItem.getName();

            repoVendor = selectedItem.getVendor();
            // Only vendor and description have fallbacks. For example, an item with no vendor
            // shows "Unknown" in the Vendor row, while name and URL are shown exactly as returned.
            if (repoVendor == null)
                repoVendor = "Unknown";

            repoURL = selectedItem.getRepository();

            repoDescription = selectedItem.getDescription();
            if (repoDescription == null)
                repoDescription = "No description";
        } else {
            repoName = "";
            repoVendor = "";
            repoURL = "";
            repoDescription = "";
        }
        // The panel is rebuilt because the widgets read these strings only when they are created.
        // Changing the fields alone would not change what is shown.
        createComposites();
    }
}
