package org.ixvanix.packagemanager.ui.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;

/**
 * Button set at the right end of the top bar of a Main SDK or Extension SDK tab. Its "Update all"
 * button updates every updatable package of the tab's tree and is enabled only while there is
 * one.
 */
public class TopButtonComposite extends Composite {

	private WizardUIResourceHandler uiRsrcHandler;
	private CommonTreeView treeView;
	private Button btnUpdateAll;

	/**
	 * Takes the last cell of the top bar, centred vertically and 20 px from the right edge, in
	 * line with the tree below.
	 */
	public TopButtonComposite(Composite parent, WizardUIResourceHandler uiRsrcHandler, CommonTreeView treeView) {
		super(parent, SWT.NONE);
		this.uiRsrcHandler = uiRsrcHandler;
		this.treeView = treeView;

		setBackground(uiRsrcHandler.getBackGroundColor());
		setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginRight = 20;
		setLayout(gridLayout);
	}

	public void createButtons() {
		btnUpdateAll = new Button(this, SWT.PUSH);
		btnUpdateAll.setText("Update all");
		btnUpdateAll.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd.widthHint = 100;
		gd.heightHint = 28;
		btnUpdateAll.setLayoutData(gd);
		// Starts disabled until the first refresh reports an updatable package.
		btnUpdateAll.setEnabled(false);
		btnUpdateAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				updateAllClicked();
			}
		});
	}

	public void refreshButtonStates(boolean hasUpdatable) {
		btnUpdateAll.setEnabled(hasUpdatable);
	}

	public void updateAllClicked() {
		treeView.updateAllUpdatableComponents();
	}
}
