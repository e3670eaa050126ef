package org.ixvanix.packagemanager.ui.configuration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.Config.ServerType;
import org.ixvanix.packagemanager.ui.page.Messages;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;

/**
 * Configuration dialog of the main window. It hosts the install option view (package repository
 * or SDK image, distribution, snapshot and the extension repositories) and opens the proxy
 * settings. The views record their results here; the window reads them after the dialog closes.
 * OK is handed to the install option view, which closes the dialog through okPressed once the
 * choice is valid and confirmed.
 */
public class ConfigurationDialog extends Dialog {

	private static final int PROXY_SETTINGS_ID = IDialogConstants.CLIENT_ID + 1;

	private WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();

	private Composite viewContainer;
	private InstallOptionConfigView installOptionView;
	private Button btnConfirm;

	private boolean isConfirmed = false;
	private boolean isFileDialogOpened = false;
	private boolean isServerChanged = false;
	private boolean isRefreshNeeded = false;
	private boolean isUninstallationNeeded = false;
	private boolean isCheckExtRepositoryNeeded = false;

	private ServerType selectedServerType = null;
	private String selectedRepository = null;
	private String selectedDistribution = null;
	private String selectedSnapshotPath = null;
	private String originRepo = null;
	private String distributionId = null;
	private boolean isAutoUpdate = false;

	/**
	 * The views change the process-wide managers, which the given provider holds as well.
	 */
	public ConfigurationDialog(ContentProvider contentProvider, Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Configuration");
		newShell.setImage(uiRsrcHandler.getImage(UIIcon.ICON_MANAGER));
		newShell.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
	}

	/**
	 * The views read the OK button when they are built, so the dialog area and the button bar
	 * are made first and the install option view is put into the area afterwards.
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		createInstallOptionView();
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		viewContainer = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 620;
		gd.heightHint = 520;
		viewContainer.setLayoutData(gd);
		viewContainer.setLayout(new FillLayout());
		viewContainer.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		return viewContainer;
	}

	private void createInstallOptionView() {
		installOptionView = new InstallOptionConfigView(viewContainer, uiRsrcHandler, this);
		viewContainer.layout(true, true);
	}

	/**
	 * OK is not the default button, so Enter in the repository combo does not confirm the dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, PROXY_SETTINGS_ID, Messages.PROXY_SETTINGS, false);
		btnConfirm = createButton(parent, IDialogConstants.OK_ID, Messages.OK, false);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.CANCEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			installOptionView.onClickConfirm();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			cancelPressed();
		} else if (buttonId == PROXY_SETTINGS_ID) {
			new ProxyConfigView(Config.getInstance(), getShell(), this).open();
		}
	}

	/**
	 * Called by the views once the new settings are accepted; it closes the dialog as confirmed.
	 */
	@Override
	protected void okPressed() {
		isConfirmed = true;
		super.okPressed();
	}

	/**
	 * Restores the installed repository and distribution before closing.
	 */
	@Override
	protected void cancelPressed() {
		installOptionView.onClickCancel();
		super.cancelPressed();
	}

	/**
	 * Closing the window is a cancel. It is refused while a file dialog of a view is open.
	 */
	@Override
	protected boolean canHandleShellCloseEvent() {
		return !isFileDialogOpened;
	}

	@Override
	protected void handleShellCloseEvent() {
		installOptionView.onClickCancel();
		super.handleShellCloseEvent();
	}

	/**
	 * Rebuilds the install option view, so it reads the repositories again, e.g. through a new
	 * proxy.
	 */
	public void refreshInstallOption() {
		installOptionView.dispose();
		createInstallOptionView();
	}

	public Button getConfirmButton() {
		return btnConfirm;
	}

	public ContentProvider getOrgContentProvider() {
		return ContentProvider.getInstance();
	}

	/**
	 * The same provider as getOrgContentProvider: there is one manager of each kind per process.
	 */
	public ContentProvider getNewContentProvider() {
		return ContentProvider.getInstance();
	}

	public boolean isConfirmed() {
		return isConfirmed;
	}

	public void setFileDialogOpened(boolean isOpened) {
		this.isFileDialogOpened = isOpened;
	}

	public boolean isServerChanged() {
		return isServerChanged;
	}

	public void setServerChanged(boolean isServerChanged) {
		this.isServerChanged = isServerChanged;
	}

	public boolean isRefreshNeeded() {
		return isRefreshNeeded;
	}

	public void setRefreshNeeded(boolean isRefreshNeeded) {
		this.isRefreshNeeded = isRefreshNeeded;
	}

	/**
	 * The installed packages are to be removed before the new repository is used.
	 */
	public void setUninstallation() {
		this.isUninstallationNeeded = true;
	}

	public boolean isUninstallationNeeded() {
		return isUninstallationNeeded;
	}

	public void setCheckExtRepository(boolean isCheckNeeded) {
		this.isCheckExtRepositoryNeeded = isCheckNeeded;
	}

	public boolean isCheckExtRepositoryNeeded() {
		return isCheckExtRepositoryNeeded;
	}

	public ServerType getSelectedServerType() {
		return selectedServerType;
	}

	public void setSelectedServerType(ServerType serverType) {
		this.selectedServerType = serverType;
	}

	public String getSelectedRepository() {
		return selectedRepository;
	}

	public void setSelectedRepository(String repository) {
		this.selectedRepository = repository;
	}

	public String getSelectedDistribution() {
		return selectedDistribution;
	}

	public void setSelectedDistribution(String distribution) {
		this.selectedDistribution = distribution;
	}

	public String getSelectedSnapshotPath() {
		return selectedSnapshotPath;
	}

	public void setSelectedSnapshotPath(String snapshotPath) {
		this.selectedSnapshotPath = snapshotPath;
	}

	public String getOriginRepo() {
		return originRepo;
	}

	public void setOriginRepo(String originRepo) {
		this.originRepo = originRepo;
	}

	public String getDistributionId() {
		return distributionId;
	}

	public void setDistributionId(String distributionId) {
		this.distributionId = distributionId;
	}

	public boolean isAutoUpdate() {
		return isAutoUpdate;
	}

	public void setAutoUpdate(boolean isAutoUpdate) {
		this.isAutoUpdate = isAutoUpdate;
	}
}
