/*
 * Modal yes/no confirmation dialog that lists components grouped under their root component. The
 * constructor fills displayMap, which maps each root's display name to the display names of its
 * child components. createDialogArea stacks four rows in one column: the message, a scrollable
 * list built from displayMap, a one-pixel divider and a Yes/No button row. The standard button bar
 * is suppressed, so Yes and No call okPressed and cancelPressed themselves, and open() returns OK
 * or CANCEL.
 */
package org.ixvanix.packagemanager.ui.dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFont;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;

public class CustomComponentDisplayDialog extends Dialog {

    /**
     * These equal Window.OK and Window.CANCEL, the codes that okPressed and cancelPressed set, so
     * a caller can compare open()'s result with them.
     */
    public static final int YES = 0;
    public static final int NO = 1;

    /**
     * Fixed pixel sizes: every row is DIALOG_WIDTH wide, and the top and middle rows are
     * TOP_HEIGHT and MID_HEIGHT tall.
     */
    private static final int DIALOG_WIDTH = 550;
    private static final int TOP_HEIGHT = 60;
    private static final int MID_HEIGHT = 239;

    private WizardUIResourceHandler uiRsrcHandler;
    private Composite bottomComposites;
    private Composite topComposites;
    private Composite mainComposites;
    private Composite middleComposites;

    private String message;
    /**
     * Root display name mapped to the set of its children's display names; built once in the
     * constructor and read when the list is drawn.
     */
    private Map<String, Set<String>> displayMap = new HashMap<String, Set<String>>();
    /**
     * A constructor of CustomComponentDisplayDialog
     *
     * @param parentShell
     * @param message
     * @param components
     */
    public CustomComponentDisplayDialog(Shell parentShell, String message, ArrayList<Component> components) {
        super(parentShell);
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
        uiRsrcHandler = WizardUIResourceHandler.getInstance();

        setDefaultImage(uiRsrcHandler.getImage(UIIcon.ICON_MANAGER));
        this.message = message;
        // components must be non-null. Components with no root, or that are their own root, are
        // skipped, so roots appear only as group titles; for example, children A and B under root
        // R give R -> {A, B}.
        for (Component component : components) {
            if (component.getRootComponent() != null && !component.getRootComponent().equals(component)) {
                // Grouping is by display name, so two roots that share a name merge into one
                // group, and the Set drops duplicate child names.
                if (displayMap.containsKey(component.getRootComponent().getDisplayName())) {
                    Set<String> set = displayMap.get(component.getRootComponent().getDisplayName());
                    set.add(component.getDisplayName());
                    displayMap.remove(component.getRootComponent().getDisplayName());
                    displayMap.put(component.getRootComponent().getDisplayName(), set);
                } else {
                    Set<String> set = new HashSet<String>();
                    set.add(component.getDisplayName());
                    displayMap.put(component.getRootComponent().getDisplayName(), set);
                }
            }
        }
    }


    @Override
    protected Control createDialogArea(Composite parent) {
        // The superclass composite gets a one-column layout with zero margins and zero spacing, so
        // the rows sit directly against each other.
        mainComposites = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginBottom = 0;
        gridLayout.verticalSpacing = 0;

        mainComposites.setLayout(gridLayout);
        mainComposites.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
        GridData gd = new GridData();
        gd.widthHint = DIALOG_WIDTH;
        // Sum of the rows: 60 top + 239 middle + 1 divider + 61 for the button row = 361 px.
        gd.heightHint = TOP_HEIGHT + MID_HEIGHT + 1 + 61;
        mainComposites.setLayoutData(gd);

        createTopComposites(mainComposites);
        createMiddleComposites(mainComposites);
        // One-pixel dark-gray label that draws the divider between the list and the buttons.
        Label middleStroke = new Label(mainComposites, SWT.NONE);
        GridData strokeGD = new GridData();
        strokeGD.widthHint = DIALOG_WIDTH;
        strokeGD.heightHint = 1;
        middleStroke.setLayoutData(strokeGD);
        middleStroke.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_AA));
        createBottomComposites(mainComposites);

        return mainComposites;
    }

    private void createTopComposites(Composite parent) {
        topComposites = new Composite(parent, SWT.NONE);
        GridData gd = new GridData();
        gd.widthHint = DIALOG_WIDTH ;
        gd.heightHint = TOP_HEIGHT;
        topComposites.setLayoutData(gd);
        // INHERIT_DEFAULT makes the child labels show this white background.
        topComposites.setBackgroundMode(SWT.INHERIT_DEFAULT);
        topComposites.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));

        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        topComposites.setLayout(gridLayout);

        Label title = new Label(topComposites, SWT.WRAP);
        title.setText(message);
        title.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));
        title.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
        GridData titleGD = new GridData();
        // The message wraps within 450 px (DIALOG_WIDTH - 100) and sits 17 px down and 20 px in
        // from the top-left corner.
        titleGD.widthHint = DIALOG_WIDTH - 100;
        titleGD.verticalIndent = 17;
        titleGD.horizontalIndent = 20;
        title.setLayoutData(titleGD);
    }

    private void createMiddleComposites(Composite parent) {
        boolean needRepack = false;
        // A second call disposes the previous middle area and lays out the parent again; on the
        // first call from createDialogArea the field is null and no extra layout is done.
        if (middleComposites != null) {
            middleComposites.dispose();
            needRepack = true;
        }
        middleComposites = new Composite(parent, SWT.NONE);
        GridData gd = new GridData();
        gd.widthHint = DIALOG_WIDTH;
        gd.heightHint = MID_HEIGHT;
        middleComposites.setLayoutData(gd);

        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;

        middleComposites.setLayout(gridLayout);
        middleComposites.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

        createComponentListContents(middleComposites);
        if(needRepack) {
            parent.layout();
        }

    }

    private void createBottomComposites(Composite parent) {
        bottomComposites = new Composite(parent, SWT.NONE);
        // Takes up the leftover height; the button pair is centered vertically and aligned to the
        // right, with a 20 px marginRight.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.RIGHT;
        bottomComposites.setLayoutData(gd);
        bottomComposites.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
        // Two equal-width columns, one for each button.
        GridLayout buttonLayout = new GridLayout(2, true);
        buttonLayout.marginRight = 20;
        bottomComposites.setLayout(buttonLayout);

        Button btnAccept = new Button(bottomComposites, SWT.PUSH);
        gd = new GridData();
        gd.widthHint = 90;
        gd.heightHint = 25;
        btnAccept.setLayoutData(gd);
        btnAccept.setText("Yes"); //$NON-NLS-1$
        btnAccept.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
        btnAccept.addSelectionListener(new SelectionAdapter() {
            /*
             * (non-Javadoc)
             *
             * @see
             * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
             * .swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {
                // okPressed sets the return code to OK and closes the dialog.
                okPressed();
            }
        });

        Button btnNo = new Button(bottomComposites, SWT.PUSH);
        gd = new GridData();
        gd.widthHint = 90;
        gd.heightHint = 25;
        btnNo.setLayoutData(gd);
        btnNo.setText("No"); //$NON-NLS-1$
        btnNo.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
        btnNo.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             *
             * @see
             * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
             * .swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {
                // cancelPressed sets the return code to CANCEL and closes the dialog.
                cancelPressed();
            }
        });
    }

    private void createComponentListContents(Composite parent) {
        // Bordered frame of 510 x 199 px (DIALOG_WIDTH - 40 by MID_HEIGHT - 40), indented 20 px
        // from the left and the top; its FillLayout makes the scrolled area fill it.
        Composite outter = new Composite(parent, SWT.BORDER);
        GridData gd = new GridData();
        gd.widthHint = DIALOG_WIDTH - 40;
        gd.heightHint = MID_HEIGHT - 20 - 20;
        gd.horizontalIndent = 20;
        gd.verticalIndent = 20;
        outter.setLayoutData(gd);
        outter.setLayout(new FillLayout());
        outter.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));

        // Scrolls vertically only; the container created below becomes its content.
        final ScrolledComposite scrolledComposite = new ScrolledComposite(outter, SWT.V_SCROLL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        scrolledComposite.setLayoutData(gd);
        scrolledComposite.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));

        Composite container = new Composite(scrolledComposite, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        container.setLayout(gl);
        container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        container.setLayoutData(gd);

        // Redraw is turned off while the labels are created and turned back on once the content is
        // sized.
        parent.setRedraw(false);
        Set<String> keySet = displayMap.keySet();
        ArrayList<String> list = new ArrayList<String>();
        for (String string : keySet) {
            list.add(string);
        }
        // HashMap key order is unspecified, so the root names are copied and sorted to show groups
        // in String order; child names within a group keep HashSet iteration order.
        Collections.sort(list);

        int keyCount = 0;
        for (String key : list) {
            Composite titleOuter = new Composite(container, SWT.NONE);
            gd = new GridData();
            gd.horizontalSpan = SWT.NONE;
            gd.verticalIndent = SWT.NONE;
            gd.grabExcessHorizontalSpace = true;
            gd.widthHint = DIALOG_WIDTH - 40;
            // The first group sits flush at the top, and each later group gets 7 px of space above
            // it.
            if (keyCount == 0) {
                gd.verticalIndent = 0;
                keyCount++;
            } else {
                gd.verticalIndent = 7;
            }
            GridLayout gridLayout = new GridLayout(1, false);
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            gridLayout.marginLeft = 0;
            gridLayout.marginWidth = 0;
            titleOuter.setLayoutData(gd);
            titleOuter.setLayout(gridLayout);
            titleOuter.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

            Label titleText = new Label(titleOuter, SWT.LEFT);
            titleText.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
            titleText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
            titleText.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
            titleText.setText(key);


            // A GC on the title label measures the key in that label's bold font to get its pixel
            // height; the GC is disposed straight away because it holds a system resource.
            GC gc = new GC(titleText);
            Point textExtent = gc.textExtent(key);
            gc.dispose();
            gd = new GridData();
            gd.heightHint = textExtent.y;
            gd.horizontalIndent = 25;
            // Centers the title in a band about 24 px tall: for a text height of 16 the indent
            // above is 12 - 8 = 4 px, and the spacer below is 3 px.
            gd.verticalIndent = 12 - (textExtent.y / 2);
            gd.verticalAlignment = SWT.CENTER;
            titleText.setLayoutData(gd);

            // Empty label whose height supplies the space below the title inside the band.
            Label dummy = new Label(titleOuter, SWT.NONE);
            gd = new GridData();
            gd.heightHint = 12 - (textExtent.y / 2) -1 ;
            dummy.setLayoutData(gd);
            dummy.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

            Set<String> set = displayMap.get(key);
            int count = 0;
            // Child names go directly into the container after their title band: the first is 6 px
            // below the band, and later ones are 14 px apart.
            for (String displayName : set) {
                Label componentName = new Label(container, SWT.NONE);
                gd = new GridData();
                if (count == 0) {
                    gd.verticalIndent = 6;
                    count++;
                } else {
                    gd.verticalIndent = 14;
                }
                gd.widthHint = DIALOG_WIDTH - 90;
                gd.horizontalIndent = 25;
                // The GC is made on titleText, so the height is measured in the title's bold font,
                // not in the plain font set on this label.
                gc = new GC(titleText);
                textExtent = gc.textExtent(displayName);
                gc.dispose();
                gd.heightHint = textExtent.y;
                componentName.setLayoutData(gd);
                componentName.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));
                componentName.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_77));
                componentName.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
                componentName.setText("- " + displayName); //$NON-NLS-1$
            }
        }

        scrolledComposite.setFocus();
        // The container is sized to its preferred size, so when its height exceeds the frame the
        // scrolled composite scrolls it.
        scrolledComposite.setContent(container);
        container.setSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrolledComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        parent.setRedraw(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
     * .Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Window title shown in the dialog's title bar.
        newShell.setText("Package Manager"); //$NON-NLS-1$
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // Returning null stops JFace from building its standard OK/Cancel bar, so getButton
        // returns null here; the Yes/No buttons in the bottom row take its place.
        return null;
    }

}
