/*
 * Builds a JFace dialog that shows component license texts: a message line, an optional list of
 * components, a read-only text with the chosen license and a button bar whose buttons depend on
 * the mode. The constructor fixes the mode from the style and keeps the component list; when the
 * dialog opens, JFace calls createDialogArea and then createButtonsForButtonBar, and afterwards
 * the list's selection listener swaps the text. At least one component is needed, since the area
 * reads components.get(0) in both modes.
 */
package org.ixvanix.packagemanager.ui.dialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;

/**
 * Shows the license of one component, or of several with a list to choose from. With style
 * SWT.NONE the user is asked to agree: open() returns OK for Agree and CANCEL for Disagree or
 * closing the window. Any other style (the license column passes 32) only shows the licenses,
 * with a Close button.
 */
public class LicenseAgreementDialog extends Dialog {

	private static final int TEXT_WIDTH = 560;
	private static final int TEXT_HEIGHT = 300;

	private WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();
	private ArrayList<Component> components;
	private boolean isAgreement;

	public LicenseAgreementDialog(Shell parentShell, Component component, int style) {
		// Delegates with a new empty list and adds the component afterwards, because the other
		// constructor assigns components and a this(...) call must come first.
		this(parentShell, new ArrayList<Component>(), style);
		components.add(component);
	}

	public LicenseAgreementDialog(Shell parentShell, ArrayList<Component> components, int style) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.components = components;
		// Only SWT.NONE, which is 0, selects agreement mode; every other style value, e.g. 32,
		// gives the read-only mode.
		this.isAgreement = (style == SWT.NONE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("License Agreement");
		newShell.setImage(uiRsrcHandler.getImage(UIIcon.ICON_MANAGER));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		Label messageLabel = new Label(container, SWT.WRAP);
		messageLabel.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		messageLabel.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
		if (isAgreement) {
			messageLabel.setText("Read the license agreement below. Click Agree to accept it and continue.");
		} else {
			// In read-only mode the message names the first component only, even when the list
			// offers several.
			messageLabel.setText("License agreement of " + components.get(0).getDisplayName());
		}

		final Text licenseText = new Text(container, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
		licenseText.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		licenseText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_LICENSE_TEXT));
		licenseText.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_12PX, false, SWT.NORMAL));

		// With several components, a list above the text chooses whose license is shown.
		if (components.size() > 1) {
			final List componentList = new List(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			// The list is at most five rows high: with 3 components it is 3 item heights, with 8
			// it is 5 and the rest scroll.
			gd.heightHint = componentList.getItemHeight() * Math.min(components.size(), 5);
			componentList.setLayoutData(gd);
			// The list is made after the text, so moveAbove puts it first in the grid, above the
			// text.
			componentList.moveAbove(licenseText);
			for (Component component : components) {
				componentList.add(component.getDisplayName());
			}
			componentList.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					licenseText.setText(components.get(componentList.getSelectionIndex()).getLicense());
				}
			});
			// SWT sends no selection event for select(), so the text is set directly below to
			// match the first row.
			componentList.select(0);
		}
		licenseText.setText(components.get(0).getLicense());

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = TEXT_WIDTH;
		gd.heightHint = TEXT_HEIGHT;
		licenseText.setLayoutData(gd);
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (isAgreement) {
			createButton(parent, IDialogConstants.OK_ID, "Agree", false);
			// Disagree is the default button, so Enter does not accept the license.
			createButton(parent, IDialogConstants.CANCEL_ID, "Disagree", true);
		} else {
			// Close uses OK_ID, so open() returns OK in this mode as well.
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
		}
	}
}
