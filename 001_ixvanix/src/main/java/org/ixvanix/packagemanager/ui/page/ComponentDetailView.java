/*
 * Shows the selected Component in a vertically scrolling panel: its name, description, offered and
 * installed versions and, for leaf components, its license. updateComponentInformation copies
 * these values into string fields and then calls createComposites. createComposites throws away
 * the old scrolled content and rebuilds every widget from those fields, so the fields are the only
 * state that carries over. An empty name makes it show only a prompt to select a package. Fonts
 * and colors are fetched once by init, which the constructor runs before any widget is built.
 */
package org.ixvanix.packagemanager.ui.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.util.TextUtil;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;

class ComponentDetailView extends Composite {

    private WizardUIResourceHandler uiRsrcHandler = null;

    /**
     * Width hint in pixels for the name and license text. The license text is wrapped at
     * MAX_TEXT_WIDTH - DETAIL_WIDTH_MARGIN = 565.
     */
    private static final int MAX_TEXT_WIDTH = 570;
    private static final int DETAIL_WIDTH_MARGIN = 5;

    private StyledText nameLabel = null;
    private StyledText descriptionText = null;
    private StyledText licenseTitleLabel = null;
    private StyledText licenseText = null;

    /**
     * Read only by createComposites and its helpers. An empty componentName selects the
     * placeholder view.
     */
    private String componentName = "";
    private String componentDescription = "";
    private String componentVersion = "";
    private String componentInstalledVersion = "";
    private String componentLicense = "";

    private ScrolledComposite scrolledComposite = null;

    private Font componentNameFont = null;
    private Font titleFont = null;
    private Font detailFont = null;

    private Color componentNameColor = null;
    private Color titleColor = null;
    private Color detailColor = null;
    private Color background_white = null;
    private Color background_title = null;

    ComponentDetailView(Composite parent, int style) {
        super(parent, style);

        uiRsrcHandler = WizardUIResourceHandler.getInstance();
        init();
        // FillLayout makes the single scrolled composite fill this view in both directions.
        this.setLayout(new FillLayout(SWT.HORIZONTAL | SWT.VERTICAL));
        createComposites();
    }

    private void init() {
        componentNameFont = uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false,
                SWT.BOLD);
        titleFont = uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL);
        detailFont = uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL);

        componentNameColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_46);
        titleColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58);
        detailColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_77);
        background_white = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE);
        background_title = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DEFAULT_BACKGROUND);
    }

    /**
     * Builds the whole panel from the current fields each time it runs. Disposing the previous
     * scrolled composite first keeps only one copy as a child of this view.
     */
    private void createComposites() {
        if (scrolledComposite != null) {
            scrolledComposite.dispose();
        }

        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL | SWT.RESIZE);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setBackground(background_white);

        Composite composite = new Composite(scrolledComposite, SWT.NONE);
        composite.setBackground(background_white);
        composite.setLayout(new GridLayout(1, true));
        // Painting stays off while the children are built. Both exits turn redraw back on and lay
        // out again, so a new early return must do the same.
        this.setRedraw(false);

        if (componentName.isEmpty()) {
            nameLabel = new StyledText(composite, SWT.LEFT);
            nameLabel.setFont(detailFont);
            nameLabel.setForeground(detailColor);
            // Placeholder shown when no component is selected: a single disabled, non-editable
            // line that fills the panel.
            nameLabel.setText("To see the detailed package information, select any package on above tree view.");

            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            nameLabel.setLayoutData(gd);
            nameLabel.setBackground(background_white);
            nameLabel.setEditable(false);
            nameLabel.setEnabled(false);

            scrolledComposite.setContent(composite);
            // The content is sized to its preferred size, and that size is also the scroller's
            // minimum. Content taller than the view therefore gets a vertical scrollbar instead of
            // being squeezed.
            composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            this.setRedraw(true);
            this.layout();
            return;
        }

        this.createComponentNameComposite(composite);
        this.createDescriptionComposites(composite);
        this.createInformationComposites(composite);
        // The license section is added only when there is license text, and
        // updateComponentInformation clears the license for components with children.
        if (!componentLicense.isEmpty()) {
            this.createLicenseAgreementComposites(composite);
        }

        scrolledComposite.setContent(composite);
        composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Pressing or releasing the mouse on the content background moves focus to the scrolled
        // composite. Double-click does nothing.
        composite.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
                scrolledComposite.setFocus();
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
                scrolledComposite.setFocus();
            }
        });

        // Entering or hovering over the content also moves focus to the scrolled composite;
        // leaving does nothing.
        composite.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseHover(MouseEvent e) {
                scrolledComposite.setFocus();
            }

            @Override
            public void mouseExit(MouseEvent e) {
            }

            @Override
            public void mouseEnter(MouseEvent e) {
                scrolledComposite.setFocus();
            }
        });

        this.setRedraw(true);
        this.layout();
    }

    private void createComponentNameComposite(Composite composite) {
        Composite outerBox = new Composite(composite, SWT.LEFT);
        outerBox.setBackground(background_white);

        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        outerBox.setLayoutData(gd);
        outerBox.setLayout(new GridLayout(1, false));

        // The component name is bold, wraps, and is disabled so it cannot be selected or edited.
        nameLabel = new StyledText(outerBox, SWT.WRAP | SWT.LEFT);
        nameLabel.setFont(componentNameFont);
        nameLabel.setForeground(componentNameColor);
        nameLabel.setText(componentName);
        nameLabel.setBackground(background_white);
        nameLabel.setEditable(false);
        nameLabel.setEnabled(false);

        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalIndent = 1;
        // With SWT.WRAP, this width hint makes long names break onto new lines at 570 pixels
        // instead of widening the panel.
        gd.widthHint = MAX_TEXT_WIDTH;
        nameLabel.setLayoutData(gd);
    }

    private void createDescriptionComposites(Composite parent) {
        Composite outerBox = new Composite(parent, SWT.LEFT);
        // Gray title bar, 23 pixels high, followed by the description text.
        outerBox.setBackground(background_title);

        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.heightHint = 23;
        outerBox.setLayoutData(gd);
        outerBox.setLayout(new GridLayout(1, false));

        StyledText titleText = new StyledText(outerBox, SWT.LEFT);
        titleText.setFont(titleFont);
        titleText.setForeground(titleColor);
        titleText.setText("Description");
        titleText.setEditable(false);
        titleText.setEnabled(false);
        titleText.setBackground(background_title);

        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.heightHint = 23;
        titleText.setLayoutData(gd);

        // The description is a sibling of the title bar in the one-column grid, so it sits
        // directly below it. It wraps at a fixed 553 pixel width, 5 pixels in from the left.
        descriptionText = new StyledText(parent, SWT.WRAP);

        gd = new GridData();
        gd.horizontalIndent = 5;
        gd.widthHint = 553;
        descriptionText.setLayoutData(gd);
        descriptionText.setFont(detailFont);
        descriptionText.setForeground(detailColor);
        descriptionText.setText(componentDescription);
        descriptionText.setBackground(background_white);
        descriptionText.setEditable(false);
        descriptionText.setEnabled(false);
        // Removing the caret hides any text cursor in the read-only text.
        descriptionText.setCaret(null);
    }

    private void createInformationComposites(Composite parent) {

        Composite outerBox = new Composite(parent, SWT.LEFT);
        outerBox.setBackground(background_title);

        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.heightHint = 23;
        outerBox.setLayoutData(gd);
        outerBox.setLayout(new GridLayout(1, false));

        StyledText titleLabel = new StyledText(outerBox, SWT.LEFT);
        titleLabel.setFont(titleFont);
        titleLabel.setForeground(titleColor);
        titleLabel.setText("Information");
        titleLabel.setEditable(false);
        titleLabel.setEnabled(false);
        titleLabel.setCaret(null);
        titleLabel.setBackground(background_title);

        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.heightHint = 23;
        titleLabel.setLayoutData(gd);

        // Two-column grid of name and value pairs, with each value prefixed by ": ".
        Composite info = new Composite(parent, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 5;
        info.setLayoutData(gd);
        info.setLayout(new GridLayout(2, false));
        info.setBackground(background_white);

        StyledText versionLabel = new StyledText(info, SWT.LEFT);
        versionLabel.setFont(detailFont);
        versionLabel.setForeground(detailColor);
        versionLabel.setText("Version");
        versionLabel.setEditable(false);
        versionLabel.setEnabled(false);
        versionLabel.setCaret(null);

        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd.heightHint = 16;
        versionLabel.setLayoutData(gd);

        StyledText versionValLabel = new StyledText(info, SWT.LEFT);
        versionValLabel.setFont(detailFont);
        versionValLabel.setForeground(detailColor);
        versionValLabel.setText(": " + componentVersion);
        versionValLabel.setEditable(false);
        versionValLabel.setEnabled(false);
        versionValLabel.setCaret(null);

        gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gd.heightHint = 16;
        versionValLabel.setLayoutData(gd);

        // The installed-version row appears only when an installed version exists and differs from
        // the offered one. Offered "2.0" with installed "1.0" shows both rows. Installed "2.0", or
        // nothing installed, shows only the Version row.
        if (!componentInstalledVersion.isEmpty()
                && !componentVersion.equals(componentInstalledVersion)) {
            StyledText installedVerText = new StyledText(info, SWT.LEFT);
            installedVerText.setFont(detailFont);
            installedVerText.setForeground(detailColor);
            installedVerText.setText("Installed Version");
            installedVerText.setEditable(false);
            installedVerText.setEnabled(false);
            installedVerText.setCaret(null);

            gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            gd.heightHint = 16;
            installedVerText.setLayoutData(gd);

            StyledText installedVerValText = new StyledText(info, SWT.LEFT);
            installedVerValText.setFont(detailFont);
            installedVerValText.setForeground(detailColor);
            installedVerValText.setText(": " + componentInstalledVersion);
            installedVerValText.setEditable(false);
            installedVerValText.setEnabled(false);
            installedVerValText.setCaret(null);

            gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
            gd.heightHint = 16;
            installedVerValText.setLayoutData(gd);
        }
    }

    private void createLicenseAgreementComposites(Composite parent) {
        Composite outerBox = new Composite(parent, SWT.LEFT);
        // Unlike the other sections, this outer box is white while its title text uses the gray
        // title background.
        outerBox.setBackground(background_white);

        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.heightHint = 23;
        outerBox.setLayoutData(gd);
        outerBox.setLayout(new GridLayout(1, false));

        licenseTitleLabel = new StyledText(outerBox, SWT.LEFT);
        licenseTitleLabel.setFont(titleFont);
        licenseTitleLabel.setForeground(titleColor);
        licenseTitleLabel.setText("License Agreement");
        licenseTitleLabel.setEditable(false);
        licenseTitleLabel.setEnabled(false);
        licenseTitleLabel.setBackground(background_title);

        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.heightHint = 23;
        licenseTitleLabel.setLayoutData(gd);

        licenseText = new StyledText(parent, SWT.WRAP);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 5;
        gd.widthHint = MAX_TEXT_WIDTH;
        licenseText.setLayoutData(gd);
        licenseText.setFont(detailFont);
        licenseText.setForeground(detailColor);
        // The license is trimmed, passed to TextUtil.getMultilinesText with this widget and a
        // width of 570 - 5 = 565, and the result is trimmed again.
        licenseText.setText(TextUtil.getMultilinesText(componentLicense.trim(), licenseText,
                MAX_TEXT_WIDTH - DETAIL_WIDTH_MARGIN).trim());
        licenseText.setEditable(false);
        licenseText.setEnabled(false);
        licenseText.setCaret(null);
    }

    /**
     * Fills the fields from selectedItem and rebuilds the panel. A null item only clears the name,
     * which is enough to switch to the placeholder; the other fields keep their old values but are
     * not shown.
     */
    void updateComponentInformation(Component selectedItem) {
        if (selectedItem != null) {
            Package topPkg = selectedItem.getRootComponent().getRecentPackage();
            if (topPkg != null) {
                // The root component's newest package label is added only when it is non-empty and
                // differs from the display name. For example, display name "Foo" with label "Bar"
                // gives "Foo (Bar)", and label "Foo" gives just "Foo".
                if (!topPkg.getLabel().equals("")
                        && !topPkg.getLabel().equals(selectedItem.getDisplayName())) {
                    componentName = selectedItem.getDisplayName() + " (" + topPkg.getLabel() + ")";
                } else {
                    componentName = selectedItem.getDisplayName();
                }
            } else {
                componentName = selectedItem.getDisplayName();
            }

            // A component the repository no longer lists (or a disconnected start) shows its
            // installed package.
            Package pkg = (selectedItem.getRecentPackage() != null) ? selectedItem.getRecentPackage()
                    : selectedItem.getInstalledPackage();
            componentDescription = pkg.getDescription();
            componentVersion = pkg.getVersion().toString();
            componentInstalledVersion = selectedItem.getInstalledVersion();
            // Components with children get no license, so no license section is built for them.
            if (!selectedItem.hasChildren()) {
                componentLicense = selectedItem.getLicense();
            } else {
                componentLicense = "";
            }
        } else {
            componentName = "";
        }
        this.createComposites();
    }
}
