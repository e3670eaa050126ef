/*
 * Lets the user choose where the main SDK is installed from: a remote package repository with a
 * distribution and snapshot, or a local SDK image zip, plus an extension panel that an arrow
 * button opens and closes. The constructor loads settings from the Config, RepositoryManager and
 * AlternativeManager instances into "current" and "installed" fields, builds the widgets, and
 * postInit sets the widgets from those values. A server change goes through onChangeServerBaseURL,
 * a progress dialog, serverChangeAction and refreshDistribution, then back to the widgets through
 * setPackageServerEnv inside Display.syncExec. The owning ConfigurationDialog calls onClickConfirm
 * or onClickCancel. Confirm compares the current repository, distribution and distribution ID with
 * the installed ones to choose between a plain refresh and an uninstall prompt, then hands the
 * choice to the dialog and RepositoryManager; cancel undoes what the handlers wrote into the
 * config file and the static Config.fromWhere.
 */
package org.ixvanix.packagemanager.ui.configuration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.ixvanix.manager.core.AlternativeManager;
import org.ixvanix.manager.core.ExtRepositoryManager;
import org.ixvanix.manager.core.ManagerConstants;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.core.RepositoryUtil;
import org.ixvanix.manager.core.SnapshotLog;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.Config.ServerType;
import org.ixvanix.manager.core.config.ConfigFile;
import org.ixvanix.manager.core.model.AlternativeInformation;
import org.ixvanix.manager.core.model.Distribution;
import org.ixvanix.manager.core.model.ImageInformation;
import org.ixvanix.manager.core.model.Snapshot;
import org.ixvanix.manager.core.model.SnapshotList;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageSet;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.ZipLibrary;
import org.ixvanix.packagemanager.ui.page.custom.CallableWithMonitor;
import org.ixvanix.packagemanager.ui.page.custom.CustomCheckBoxButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomProgressDialog;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

/**
 * The fields form two groups. The "current" fields change as the user picks a server,
 * distribution, snapshot or image. The "installed" fields keep the values read at construction;
 * confirm compares against them and cancel restores them. Several handlers also write choices
 * straight into Config's config file and the static Config.fromWhere, so a cancel has to undo
 * those writes as well as reset the view's own state.
 */
class InstallOptionConfigView extends Composite {

	/**
	 * Checked with String.endsWith, so the test is case-sensitive: "sdk.zip" passes while
	 * "SDK.ZIP" is rejected before the archive is ever opened.
	 */
	private final String SDK_IMAGE_ZIP_EXTENSION = ".zip";
	/**
	 * Selectors for validation(): IMAGE_FILE looks for the package list entry, PATCH_FILE for the
	 * patch script entry, and any other value makes validation close the zip and return false.
	 */
	private final int IMAGE_FILE = 0;
	private final int PATCH_FILE = 1;

	private Display display;

	private WizardUIResourceHandler uiRsrcHandler;
	private CustomCheckBoxButton packageServerRadioButton;
	private CustomCheckBoxButton sdkImageRadioButton;
	private Composite stackContainerComposites;
	private StackLayout stackLayout;

	private ExtensionConfigView extConfigView;

	private Composite remoteServerComposites;
	private Combo comboPackageServer;
	private Button btnRefresh;
	private Label labelDistribution;
	private Combo comboDistribution;
	private CustomCheckBoxButton btnShowAll;
	private CustomCheckBoxButton btnAutoUpdate;
	private Table snapshotTable;

	private Composite localImageComposites;
	private StyledText imageFilePathText;
	private Button selectImageBtn;

	private Label labelError;

	private Label labelImageInfoDistText;
	private Label labelImageInfoRepoText;
	private Label labelImageInfoDistIdText;
	private Label labelImageInfoDistContent;
	private Label labelImageInfoRepoContent;
	private Label labelImageInfoDistIdContent;
	private Composite imageInfoComp;

	private Button btnConfirm;

	private static final Logger logger = Log
			.getLogger(InstallOptionConfigView.class);
	/**
	 * Taken from RepositoryManager.getInstance() in the constructor and taken again in
	 * refreshDistribution after a successful refresh. Every distribution, snapshot and
	 * outdated-snapshot lookup in this view goes through it.
	 */
	private RepositoryManager repositoryController = null;

	/* Current settings */
	private ServerType currentServerType;
	/**
	 * Assigned in initNetwork only when the repository manager returns a non-empty list, so it is
	 * either null or non-empty. postInit treats null together with a configured distribution as a
	 * failed connection.
	 */
	private List<String> distributionList;
	private String currentDistribution = null;
	private String currentRepository;
	/**
	 * Starts as an empty string. Handlers compare a newly chosen distribution's ID with it; an
	 * equal ID makes them pass false to reloadExtension, and a null or empty current ID keeps
	 * true.
	 */
	private String currentDistirbutionId = "";

	/* Installed settings */
	private String installedRepository;
	/**
	 * Together with installedRepository above, these are set once in initNetwork to the same
	 * values as the current fields and are not reassigned afterwards, so they describe the
	 * configuration the installed SDK came from.
	 */
	private String installedDistribution;
	private String installedDistirbutionId = "";
	private Config.ConfDialog installedFromWhere;

	/**
	 * Alternative repositories from AlternativeManager. Each one appears in the server combo as
	 * its name, " - " and PathUtil.get of its repository, and the handlers build that same label
	 * to map combo text back to the alternative.
	 */
	private List<AlternativeInformation> alterativeInfos;
	private List<String> repositoryHistoryList;

	/**
	 * snapshotPath is the path of the snapshot chosen in the table; it is emptied when auto update
	 * is turned on. snapshotName is the name of the last snapshot found by setSnapshotPathByName
	 * and stays as it is when a lookup fails, so after a failed lookup the name still holds the
	 * previous match while the path is empty.
	 */
	private String snapshotPath = "";
	private String snapshotName = "";
	private SnapshotChangeLogDialog snapshotDialog = null;

	private ConfigurationDialog configDialog;

	/** snapshot table list's column data */
	private static final int TABLE_STATUS = 0;
	private static final int TABLE_NAME = 1;
	private static final int TABLE_DATE = 2;

	/** message string */
	private static final String STATUS_LATEST = "Latest";

	/**
	 * Static and shared by every instance. setErrorColor paints the server combo text with it
	 * while the typed URL does not start with "h".
	 */
	private static final Color RGB_RED = new Color(null, new RGB(255, 0, 0));

	/**
	 * Holds the server combo's foreground from before the first setErrorColor call. setNormalColor
	 * restores it, or uses the system black while it is still null.
	 */
	private Color oldColor = null;
	/**
	 * Set by the Browse handler only after the chosen zip passed the extension and package-list
	 * checks. Confirming the image option does nothing while it is null.
	 */
	private File imageFile;
	/**
	 * Directory under the manager config home where image.info and the package list are extracted.
	 * It is passed to the dialog as the selected repository for an image install.
	 */
	private String localRepoPath;

	private ImageInformation imgInfo;

	private Composite parent;
	private Composite thisView;
	/**
	 * Set true once a distribution list has been loaded for the current server and false after a
	 * failed connection. onClickConfirm copies it into RepositoryManager.
	 */
	private boolean isNetworkOK = false;

	/**
	 * Added to the server combo as group headers. Apply and the combo's selection handler ignore
	 * them instead of treating them as a URL.
	 */
	private final String SEP_STRING_01 = "- Alternative locations -";
	private final String SEP_STRING_02 = "- Previous locations -";
	private TableViewer snapshotTableViewer;

	private Composite contentComposite;
	/**
	 * Set after the first click on the Package Repository option. Only that first click re-applies
	 * an alternative matching the combo text; later clicks just switch the stacked panel.
	 */
	boolean isServerRefreshedByComboServerType = false;
	/**
	 * Null while the extension panel is closed. The arrow button creates the panel when this is
	 * null and disposes it otherwise, so this field is also the panel's open/closed state.
	 */
	private Composite extensionComposite;

	private ScrolledComposite scrolledComposite;

	/**
	 * Builds a ScrolledComposite that holds contentComposite, which stacks the Main SDK area above
	 * the Extension SDK arrow button. Whenever children are added or removed, contentComposite has
	 * to be set as content again and re-measured, because the scroll range comes from the size and
	 * minimum size set here.
	 */
	InstallOptionConfigView(final Composite parent,
			WizardUIResourceHandler uiRsrcHandler,
			final ConfigurationDialog configDialog) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout(SWT.VERTICAL));
		this.scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
		this.scrolledComposite.setExpandHorizontal(true);
		this.scrolledComposite.setExpandVertical(true);
		this.contentComposite = new Composite(this.scrolledComposite, SWT.NONE);

		this.parent = parent;
		this.uiRsrcHandler = uiRsrcHandler;
		this.display = parent.getDisplay();
		this.configDialog = configDialog;
		this.thisView = this;

		this.repositoryController = RepositoryManager.getInstance();
		// Must run before createInstallOptionView. postInit at the end of that method reads the
		// current repository, distribution, distribution list, alternatives and history loaded
		// here.
		initData(Config.getInstance(), Config.getInstance().getRepoHistory());

		this.contentComposite.setBackground(uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		Rectangle rectMargin = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_AREA_MARGIN);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = rectMargin.y;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = rectMargin.x;
		gridLayout.marginRight = rectMargin.width;
		gridLayout.verticalSpacing = 0;
		this.contentComposite.setLayout(gridLayout);

		// Painting stays off while the widget tree is built. It is switched back on only after the
		// final content size has been computed below.
		this.setRedraw(false);

		/* Main SDK install option */
		createInstallOptionView(this.contentComposite);

		/* up arrow button */
		Image checkedImage = uiRsrcHandler
				.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ARROW_SEL);
		Image unCheckedImage = uiRsrcHandler
				.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ARROW_NORMAL);
		Rectangle rectExtArrow = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ARROW_BUTTON);

		Composite extButtonComposite = new Composite(this.contentComposite,
				SWT.NONE);

		extButtonComposite.setBackground(uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = rectExtArrow.width;
		extButtonComposite.setLayoutData(gd);

		gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 15;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.verticalSpacing = 0;
		extButtonComposite.setLayout(gridLayout);

		CustomCheckBoxButton ext = new CustomCheckBoxButton(
				extButtonComposite,
				SWT.DOUBLE_BUFFERED,
				false,
				checkedImage,
				unCheckedImage,
				"Extension SDK",
				7,
				uiRsrcHandler
						.getFontBySize(
								WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
								false, SWT.BOLD),
				uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58),
				uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		ext.setSelectedColor(uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_PURE_BLUE));

		ext.setBoldFont(uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.BOLD));
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.heightHint = rectExtArrow.height;

		ext.setLayoutData(gd);

		ext.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent event) {
				InstallOptionConfigView.this.thisView.setRedraw(false);

				// Toggles the extension panel. A first click creates it; the next click disposes
				// both the composite and the ExtensionConfigView and clears both fields. Every
				// reopening therefore builds a fresh ExtensionConfigView that reads its data anew.
				if (InstallOptionConfigView.this.extensionComposite == null) {
					createExtensionConfigView(InstallOptionConfigView.this.contentComposite);
					InstallOptionConfigView.this.scrolledComposite.setFocus();
				} else {
					InstallOptionConfigView.this.extensionComposite.dispose();
					InstallOptionConfigView.this.extConfigView.dispose();
					InstallOptionConfigView.this.extConfigView = null;
					InstallOptionConfigView.this.extensionComposite = null;
				}

				// After a child was added or removed, the content must be measured again.
				// computeSize(-1, -1) asks for the preferred size with no hint (SWT.DEFAULT is
				// -1), and that size becomes both the content size and the minimum scroll size.
				InstallOptionConfigView.this.scrolledComposite
						.setContent(InstallOptionConfigView.this.contentComposite);

				InstallOptionConfigView.this.contentComposite
						.setSize(InstallOptionConfigView.this.contentComposite
								.computeSize(-1, -1));

				InstallOptionConfigView.this.scrolledComposite
						.setMinSize(InstallOptionConfigView.this.contentComposite
								.computeSize(-1, -1));

				InstallOptionConfigView.this.thisView.setRedraw(true);

				// scroll to the bottom when the extension view is opened
				if (InstallOptionConfigView.this.extensionComposite != null) {
					// The current y plus the vertical bar's maximum is at or beyond the last
					// scroll position, which brings the newly created panel into view.
					InstallOptionConfigView.this.scrolledComposite
							.setOrigin(
									new Point(
											InstallOptionConfigView.this.scrolledComposite
													.getOrigin().x,
											InstallOptionConfigView.this.scrolledComposite
													.getOrigin().y
													+ InstallOptionConfigView.this.scrolledComposite
															.getVerticalBar()
															.getMaximum()));
				}
			}

			@Override
			public void mouseDown(MouseEvent event) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {

			}

		});

		// This is the same measure-and-set sequence the arrow handler repeats, done once for the
		// initial content.
		this.scrolledComposite.setContent(this.contentComposite);

		this.contentComposite.setSize(this.contentComposite.computeSize(-1, -1));

		this.scrolledComposite.setMinSize(this.contentComposite.computeSize(-1,
				-1));

		this.setRedraw(true);
	}

	/**
	 * Builds the Main SDK area: the header label, the two option buttons and the stacked remote
	 * and local panels. Event handlers are attached only after every widget exists, because they
	 * reach across several composites. postInit runs last, with widgets and listeners already in
	 * place.
	 */
	private void createInstallOptionView(Composite parent) {
		Composite component = new Composite(parent, SWT.NONE);

		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		Rectangle rect = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_AREA);

		gd.widthHint = rect.width;
		component.setLayoutData(gd);
		component
				.setBackground(uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		component.setLayout(gridLayout);

		Label mainSdk = new Label(component, SWT.CENTER | SWT.LEFT);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, true);

		Rectangle labelRect = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_MAINSDK_LABEL);

		gd.heightHint = labelRect.height;

		mainSdk.setLayoutData(gd);
		mainSdk.setText("Main SDK");
		mainSdk.setBackground(uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));
		mainSdk.setFont(uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.BOLD));
		mainSdk.setForeground(uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

		/* select radio button */
		createServerTypeSelectionComposites(component);

		/* server information composite */
		createServerInformationComposites(component);

		/* controls & control listener */
		btnConfirm = configDialog.getConfirmButton();

		// btnConfirm must be taken from the dialog before postInit runs, because the option
		// methods called from postInit enable or disable it.
		handleComboPackageServer(uiRsrcHandler);
		handleBtnRefresh(uiRsrcHandler);
		handleComboDistribution(uiRsrcHandler);
		handleBtnAutoUpdate(uiRsrcHandler);
		handleBtnShowAll(uiRsrcHandler);
		handleSnapshotTable(uiRsrcHandler);

		/* post initialize */
		postInit();
	}

	private void createExtensionConfigView(Composite parent) {
		this.extensionComposite = new Composite(parent, SWT.NONE);

		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		Rectangle rect = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_AREA);

		gd.widthHint = rect.width;
		this.extensionComposite.setLayoutData(gd);
		this.extensionComposite.setBackground(this.uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 0;
		// The bottom margin is the area rectangle's y less 10 pixels; for example, y = 30 gives a
		// 20 pixel gap under the extension panel.
		gridLayout.marginBottom = rect.y - 10;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;

		this.extensionComposite.setLayout(gridLayout);

		this.extConfigView = new ExtensionConfigView(this.configDialog, this,
				this.extensionComposite);
	}

	/**
	 * Two CustomCheckBoxButtons act as a radio pair. Each mouse-up handler selects its own button
	 * and clears the other by hand, then switches the stacked panel through
	 * onSelectNetworkInstallationOption or onSelectImageInstallationOption.
	 */
	private void createServerTypeSelectionComposites(Composite parent) {
		Composite radioComponent = new Composite(parent, SWT.NONE);
		radioComponent
				.setBackground(uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		Rectangle rect = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_RADIO);

		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, true);

		gd.widthHint = rect.width;
		radioComponent.setLayoutData(gd);

		GridLayout gridLayout = new GridLayout(2, false);

		gridLayout.marginLeft = 0;
		gridLayout.horizontalSpacing = rect.y;
		gridLayout.marginWidth = 0;

		radioComponent.setLayout(gridLayout);

		Image checkedImage = this.uiRsrcHandler
				.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_RADIO_SEL);
		Image unCheckedImage = this.uiRsrcHandler
				.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_RADIO_NORMAL);

		/* package server radio button */
		Rectangle buttonRect = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_RADIO_BUTTON);

		this.packageServerRadioButton = new CustomCheckBoxButton(
				radioComponent,
				SWT.DOUBLE_BUFFERED,
				false,
				checkedImage,
				unCheckedImage,
				"Package Repository",
				buttonRect.x,
				this.uiRsrcHandler
						.getFontBySize(
								WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
								false, SWT.NORMAL),
				this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33),
				this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.widthHint = this.packageServerRadioButton.getObjectSize().x;
		gd.heightHint = this.packageServerRadioButton.getObjectSize().y;
		this.packageServerRadioButton.setLayoutData(gd);
		this.packageServerRadioButton
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		this.packageServerRadioButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent event) {
				InstallOptionConfigView.this.packageServerRadioButton
						.setSelection(true);
				InstallOptionConfigView.this.sdkImageRadioButton
						.setSelection(false);

				// On the first click only, the combo text is compared with every alternative's
				// label, and each match is fetched again with that alternative passed along. The
				// flag is set afterwards even when nothing matched.
				if (!InstallOptionConfigView.this.isServerRefreshedByComboServerType) {
					String changeServerUrl = InstallOptionConfigView.this.comboPackageServer
							.getText();
					for (AlternativeInformation alterInfo : InstallOptionConfigView.this.alterativeInfos) {
						String diff = alterInfo.getName()
								+ " - "
								+ PathUtil.get(alterInfo.getRepository());
						if (diff.equals(changeServerUrl)) {
							onChangeServerBaseURL(true,
									alterInfo.getRepository(), alterInfo);
						}
					}
					InstallOptionConfigView.this.isServerRefreshedByComboServerType = true;
				}

				onSelectNetworkInstallationOption();
			}

			@Override
			public void mouseDown(MouseEvent event) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
		});

		this.sdkImageRadioButton = new CustomCheckBoxButton(
				radioComponent,
				SWT.DOUBLE_BUFFERED,
				false,
				checkedImage,
				unCheckedImage,
				"SDK Image",
				buttonRect.x,
				this.uiRsrcHandler
						.getFontBySize(
								WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
								false, SWT.NORMAL),
				this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33),
				this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.widthHint = this.sdkImageRadioButton.getObjectSize().x;
		gd.heightHint = this.sdkImageRadioButton.getObjectSize().y;
		this.sdkImageRadioButton.setLayoutData(gd);
		this.sdkImageRadioButton
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		this.sdkImageRadioButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent event) {
				InstallOptionConfigView.this.sdkImageRadioButton
						.setSelection(true);
				InstallOptionConfigView.this.packageServerRadioButton
						.setSelection(false);

				onSelectImageInstallationOption();
			}

			@Override
			public void mouseDown(MouseEvent event) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
		});
	}

	/**
	 * Shows the remote panel and makes SNAPSHOT the current server type. The confirm button is
	 * enabled without checking whether a repository or distribution is set;
	 * onClickConfirmButtonForNetworkInstall returns early when either is empty.
	 */
	private void onSelectNetworkInstallationOption() {
		this.stackLayout.topControl = this.remoteServerComposites;
		this.stackContainerComposites.layout();

		this.currentServerType = ServerType.SNAPSHOT;
		this.btnConfirm.setEnabled(true);
		this.labelError.setVisible(true);
	}

	/**
	 * Shows the image panel and makes LOCAL the current server type. When Config already holds an
	 * image with a non-empty path, that path and its stored image information refill the text
	 * field and the info labels, and imgInfo is replaced with it.
	 */
	private void onSelectImageInstallationOption() {
		this.stackLayout.topControl = this.localImageComposites;
		this.stackContainerComposites.layout();

		this.currentServerType = ServerType.LOCAL;

		Config config = Config.getInstance();
		if ((config.getImageFileInfo() != null)
				&& (config.getImageFileInfo().getImageFilePath() != null)
				&& !config.getImageFileInfo().getImageFilePath().isEmpty()) {
			this.imageFilePathText.setText(config.getImageFileInfo()
					.getImageFilePath());
			this.imgInfo = config.getImageFileInfo().getImageInformation();
			setImageInfoLabel(this.imgInfo.getSDKImageOrigin(),
					this.imgInfo.getSDKImageDistribution(),
					this.imgInfo.getSDKImageDistributionID());
		}

		// Confirm is enabled only when the text field is filled, a zip was picked with Browse in
		// this view, and that file differs from the image already stored in Config. For example,
		// with /x/a.zip stored, browsing /x/a.zip again leaves confirm disabled while /x/b.zip
		// enables it. Before any Browse, imageFile is null and confirm stays off.
		if (!this.imageFilePathText.getText().isEmpty()
				&& (this.imageFile != null)
				&& ((config == null)
						|| (config.getImageFileInfo() == null) || (!config
						.getImageFileInfo().getImageFilePath()
						.equals(this.imageFile.getAbsolutePath())))) {
			this.btnConfirm.setEnabled(true);
		} else {
			this.btnConfirm.setEnabled(false);
		}

		this.labelError.setVisible(false);
	}

	/**
	 * A StackLayout keeps both panels as children and shows only its topControl. The option
	 * methods switch topControl and call layout() so that the change appears.
	 */
	private void createServerInformationComposites(Composite parent) {
		this.stackContainerComposites = new Composite(parent, SWT.NONE);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.stackContainerComposites.setLayoutData(gd);

		this.stackLayout = new StackLayout();
		this.stackLayout.marginHeight = 0;
		this.stackLayout.marginWidth = 0;
		this.stackContainerComposites.setLayout(this.stackLayout);

		// remote server composites
		createRemoteServerComposites(this.stackContainerComposites);

		// local image composites
		createLocalImageComposites(this.stackContainerComposites);
	}

	/**
	 * The grid stacks the children in creation order: server row, error label, distribution row,
	 * snapshot box. labelError starts empty and receives connection failure messages.
	 */
	private void createRemoteServerComposites(Composite parent) {
		this.remoteServerComposites = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		this.remoteServerComposites.setLayout(gridLayout);
		this.remoteServerComposites
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		/* package server */
		createChangeServerComposites(this.remoteServerComposites);

		this.labelError = new Label(this.remoteServerComposites, SWT.NONE);

		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		Rectangle rect = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_ERROR_LABEL);
		gd.heightHint = rect.height;
		this.labelError.setLayoutData(gd);
		this.labelError.setText("");
		this.labelError.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.NORMAL));
		this.labelError
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_READYPAGE_DIRECTORY_ERROR));
		this.labelError.setBackground(this.uiRsrcHandler.getBackGroundColor());

		/* distribution */
		createDistributionControlComposites(this.remoteServerComposites);

		/* snapshot table */
		createSnapshotInfoTableComposites(this.remoteServerComposites);
	}

	private void createChangeServerComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		container.setLayoutData(gd);
		container
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		Rectangle rect = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_LABEL);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = rect.y;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = rect.x;
		gridLayout.verticalSpacing = rect.height;
		gridLayout.horizontalSpacing = rect.width;
		container.setLayout(gridLayout);

		Label packageServer = new Label(container, SWT.LEFT);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		gd.horizontalSpan = 2;

		packageServer.setLayoutData(gd);
		packageServer.setText("Package Repository");
		packageServer.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.BOLD));
		packageServer
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		packageServer.setBackground(this.uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		// Created without READ_ONLY, so a URL can be typed as well as picked. Its key, mouse and
		// selection handlers are in handleComboPackageServer, and the Apply button next to it is
		// btnRefresh.
		this.comboPackageServer = new Combo(container, SWT.FILL);
		Rectangle rectCombo = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_COMBO);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
		gd.widthHint = rectCombo.width;
		gd.heightHint = rectCombo.height;

		this.comboPackageServer.setLayoutData(gd);
		this.comboPackageServer
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		this.comboPackageServer.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.NORMAL));
		this.comboPackageServer
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_LICENSE_TEXT));

		this.btnRefresh = new Button(container, SWT.PUSH);

		Rectangle rectApply = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_APPLY);

		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = rectApply.width;
		gd.heightHint = rectApply.height;
		this.btnRefresh.setLayoutData(gd);
		this.btnRefresh.setText("Apply");
		this.btnRefresh.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.NORMAL));
		this.btnRefresh.setEnabled(true);
	}

	private void createDistributionControlComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		Rectangle rect = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_DIST_GRID);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.verticalIndent = 0;
		gd.horizontalIndent = 0;
		gd.heightHint = rect.height;
		container.setLayoutData(gd);
		container
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginBottom = rect.x;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginRight = 0;
		gridLayout.horizontalSpacing = rect.width;
		container.setLayout(gridLayout);

		this.labelDistribution = new Label(container, SWT.LEFT);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		this.labelDistribution.setLayoutData(gd);
		this.labelDistribution.setText("Distribution");
		this.labelDistribution.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.BOLD));
		this.labelDistribution
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		this.labelDistribution
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		// READ_ONLY, so only distributions that the repository reported can be chosen.
		// handleComboDistribution also cancels mouse wheel events on it.
		this.comboDistribution = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		Rectangle rectCombo = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_DIST_COMBO);
		gd.widthHint = rectCombo.width;

		this.comboDistribution.setLayoutData(gd);
		this.comboDistribution.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.NORMAL));
		this.comboDistribution
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_46));
		this.comboDistribution.setEnabled(true);

		Rectangle rectCheck = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_DIST_CHECKBOX);

		Image onImage = this.uiRsrcHandler
				.getImage(WizardUIResourceHandler.UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_ON);

		Image offImage = this.uiRsrcHandler
				.getImage(WizardUIResourceHandler.UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF);

		this.btnAutoUpdate = new CustomCheckBoxButton(
				container,
				SWT.DOUBLE_BUFFERED,
				true,
				onImage,
				offImage,
				"Auto Update",
				rectCheck.x,
				this.uiRsrcHandler
						.getFontBySize(
								WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
								false, SWT.NORMAL),
				this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58),
				this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8),
				true);

		this.btnAutoUpdate
				.setDisableImage(
						this.uiRsrcHandler
								.getImage(WizardUIResourceHandler.UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF),
						this.uiRsrcHandler
								.getImage(WizardUIResourceHandler.UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF));

		this.btnAutoUpdate
				.setDisableColor(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_DARK_GRAY_99));

		this.btnAutoUpdate
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		gd.heightHint = rectCheck.height;
		gd.widthHint = this.btnAutoUpdate.getObjectSize().x;
		this.btnAutoUpdate.setLayoutData(gd);
	}

	private void createSnapshotInfoTableComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.BORDER);

		Rectangle rect = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT);

		Rectangle rectCheck = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT_CHECKBOX);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.verticalIndent = 0;
		// The net height is both rectangles' heights less 30; for example, 200 and 30 give 200
		// pixels.
		gd.heightHint = rect.height + rectCheck.height - 40 + 10;
		container.setLayoutData(gd);
		container
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = rectCheck.y;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		container.setLayout(gridLayout);

		Image checkedImage = this.uiRsrcHandler
				.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_CHECK_SEL);
		Image unCheckedImage = this.uiRsrcHandler
				.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_CHECK_NORMAL);

		this.btnShowAll = new CustomCheckBoxButton(
				container,
				SWT.DOUBLE_BUFFERED,
				false,
				checkedImage,
				unCheckedImage,
				"Show all snapshots",
				rectCheck.x,
				this.uiRsrcHandler
						.getFontBySize(
								WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
								false, SWT.NORMAL),
				this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58),
				this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		this.btnShowAll
				.setDisableImage(
						this.uiRsrcHandler
								.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_CHECK_SEL_DISABLE),
						this.uiRsrcHandler
								.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_CHECK_NORMAL_DISABLE));
		this.btnShowAll
				.setDisableColor(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_DARK_GRAY_99));

		this.btnShowAll
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		gd.heightHint = rectCheck.height;
		gd.widthHint = this.btnShowAll.getObjectSize().x + 10;
		this.btnShowAll.setLayoutData(gd);

		/* line */
		Label lineLabel = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 1;
		lineLabel.setLayoutData(gd);
		lineLabel
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_GRAY_D1));

		/* snapshot table */
		createSnapshotTableComposites(container);
	}

	private void createSnapshotTableComposites(Composite parent) {
		Composite snapshotTableRow = new Composite(parent, SWT.NONE);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		Rectangle rect = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT);

		gd.heightHint = rect.height - 10;

		snapshotTableRow.setLayoutData(gd);
		snapshotTableRow
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));

		// Rows are created directly as TableItem objects by addItemToSnapshotTable rather than
		// through a content provider. The viewer only supplies the table and its columns.
		this.snapshotTableViewer = new TableViewer(snapshotTableRow, SWT.READ_ONLY | SWT.FULL_SELECTION);

		this.snapshotTableViewer.setUseHashlookup(true);
		snapshotTable = this.snapshotTableViewer.getTable();

		Rectangle rectColumn = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT_COLUMN);
		int firstColumnWidth = rectColumn.x;
		int secondColumnWidth = rectColumn.y;
		int thirdColumnWidth = rectColumn.width;

		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		snapshotTable.setLayoutData(gd);
		snapshotTable.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.NORMAL));
		snapshotTable.setHeaderVisible(true);

		// The layout is set on the row that holds the table, as TableColumnLayout needs in order
		// to size the table's columns. The setWidth calls below give only initial widths, which
		// the layout replaces.
		TableColumnLayout columnLayout = new TableColumnLayout();

		snapshotTableRow.setLayout(columnLayout);

		// Columns are created in the order status, name, date. That order gives them the indexes
		// TABLE_STATUS, TABLE_NAME and TABLE_DATE used with setText and getText.
		TableViewerColumn statusClmn = new TableViewerColumn(this.snapshotTableViewer, SWT.LEFT);
		statusClmn.getColumn().setWidth(firstColumnWidth);
		statusClmn.getColumn().setText("Status");
		statusClmn.getColumn().setResizable(false);
		columnLayout.setColumnData(statusClmn.getColumn(), new ColumnPixelData(firstColumnWidth));

		TableViewerColumn labelClmn = new TableViewerColumn(this.snapshotTableViewer, SWT.LEFT);
		labelClmn.getColumn().setWidth(firstColumnWidth);
		labelClmn.getColumn().setText("Name");
		labelClmn.getColumn().setResizable(false);
		// Status and date keep fixed pixel widths. Name is the only weighted column, so it
		// receives all remaining width whatever the weight value is.
		columnLayout.setColumnData(labelClmn.getColumn(), new ColumnWeightData(secondColumnWidth));

		TableViewerColumn dateClmn = new TableViewerColumn(this.snapshotTableViewer, SWT.LEFT);
		dateClmn.getColumn().setWidth(firstColumnWidth);
		dateClmn.getColumn().setText("Date");
		dateClmn.getColumn().setResizable(false);
		columnLayout.setColumnData(dateClmn.getColumn(), new ColumnPixelData(thirdColumnWidth));
	}

	private void createLocalImageComposites(Composite parent) {
		this.localImageComposites = new Composite(parent, SWT.NONE);
		this.localImageComposites
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		GridLayout gridLayout = new GridLayout(1, false);

		Rectangle rect = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE);

		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = rect.y;
		this.localImageComposites.setLayout(gridLayout);

		/* use local image */
		createUseLocaImageComposites(this.localImageComposites);
		createImageInfoComposites(this.localImageComposites);
	}

	/**
	 * Builds the SDK Image row: caption, path text and Browse button. Only the Browse handler sets
	 * imageFile; text typed into the field is returned by getImageFilePath but is not turned into
	 * a file here.
	 */
	private void createUseLocaImageComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		container.setLayoutData(gd);

		Rectangle rect = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_LABEL);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = rect.y;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = rect.height;
		gridLayout.horizontalSpacing = rect.width;
		container.setLayout(gridLayout);
		container
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		Label sdkImage = new Label(container, SWT.LEFT);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		gd.horizontalSpan = 2;
		sdkImage.setLayoutData(gd);
		sdkImage.setText("SDK Image");
		sdkImage.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.BOLD));
		sdkImage.setForeground(this.uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		sdkImage.setBackground(this.uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));

		this.imageFilePathText = new StyledText(container, SWT.SINGLE
				| SWT.BORDER);
		Rectangle rectCombo = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE_INPUT);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = rectCombo.width;
		gd.heightHint = rectCombo.height - 5;

		this.imageFilePathText.setLayoutData(gd);
		this.imageFilePathText.setText("");
		rect = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE_INPUT_INNER_MARGIN);
		this.imageFilePathText.setMargins(rect.width, rect.y, 0, 0);
		this.imageFilePathText
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		this.imageFilePathText
				.setFont(this.uiRsrcHandler
						.getFontBySize(
								WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
								false, SWT.NORMAL));
		this.imageFilePathText
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_LICENSE_TEXT));

		this.selectImageBtn = new Button(container, SWT.PUSH);
		Rectangle rectSelect = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE_BROWSE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = rectSelect.width;
		gd.heightHint = rectSelect.height;
		this.selectImageBtn.setLayoutData(gd);
		this.selectImageBtn.setText("Browse");
		this.selectImageBtn.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.NORMAL));
		this.selectImageBtn.setEnabled(true);
		// Browse flow: clear the info labels, ask for a file, check its suffix and package list,
		// extract image.info and the package list into the image cache, and read the image's
		// origin, distribution and ID. These become the current values and are written to the
		// config file; then the installed repository is fetched again and extensions are reloaded.
		// A failure before extraction ends shows an error dialog and leaves the current repository
		// and distribution fields untouched.
		this.selectImageBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isExtUpdateRemote = true;
				// The labels are cleared before the file dialog opens, so a cancelled or rejected
				// pick leaves the info box empty rather than showing the previous image.
				InstallOptionConfigView.this.setClearImageInfoLabel();
				String strDir = InstallOptionConfigView.this
						.showSettingInstallpathDlg();
				if (strDir != null) {
					logger.info("Success to open SDK image selection file dialog.");
					logger.trace("\tSDK image File selection => " + strDir);
				} else {
					logger.error("Fail to open SDK image selection file dialog.");
					return;
				}

				if (!strDir.endsWith(SDK_IMAGE_ZIP_EXTENSION)) {
					CustomMessageDialog.showDlg(
							thisView.getShell(),
							"Error",
							ErrorController.ErrorCode.INVALID_IMAGE_FILE_EXTENSION
									.getErrorMessage(),
							CustomMessageDialog.DialogType.ERROR, true);
					return;
				}

				// validation opens the zip and looks for the platform's package list file name as
				// an entry. An archive that cannot be opened also counts as invalid.
				if (!InstallOptionConfigView.this.validation(strDir,
						IMAGE_FILE)) {
					logger.error("Package list file not found is SDK image => "
							+ strDir);
					CustomMessageDialog.showDlg(
							thisView.getShell(),
							"Error",
							ErrorController.ErrorCode.INVALID_IMAGE_FILE
									.getErrorMessage(),
							CustomMessageDialog.DialogType.ERROR, true);
					return;
				}

				InstallOptionConfigView.this.imageFile = new File(strDir);
				logger.trace("\tPackage list file found in SDK image => "
						+ strDir);
				imageFilePathText.setText(strDir);
				// The extraction target is <manager config home>/image-cache/<zip file name>.
				// Picking /tmp/sdk.zip uses a directory named sdk.zip inside image-cache, and
				// picking the same file again reuses it.
				String unzipTargetDir = PathUtil.get(
						Config.getManagerConfigHome(), "image-cache",
						InstallOptionConfigView.this.imageFile.getName());
				ZipLibrary zlpLibrary = null;
				try {
					zlpLibrary = new ZipLibrary(
							InstallOptionConfigView.this.imageFile
									.getAbsolutePath(), null);

					// Only these two entries are extracted; the rest of the image stays inside the
					// zip.
					List<String> fileNames = new ArrayList<String>();
					fileNames.add("image.info");
					fileNames.add(PackageManager.getPackageListFileName());

					zlpLibrary.unzipSelectedList(unzipTargetDir, fileNames);
				} catch (Exception ex) {
					logger.warn(ex);
					CustomMessageDialog
							.showDlg(
									thisView.getShell(),
									"Error",
									ErrorController.ErrorCode.FAIL_TO_EXTRACT_SDK_IMAGE_FILE
											.getErrorMessage(),
									CustomMessageDialog.DialogType.ERROR, true);
					return;
				} finally {
					if (zlpLibrary != null) {
						zlpLibrary.close();
					}
				}

				InstallOptionConfigView.this.localRepoPath = unzipTargetDir;

				RepositoryManager.getInstance().setImageFileName(
						InstallOptionConfigView.this.imageFile
								.getAbsolutePath());

				InstallOptionConfigView.this.imgInfo = new ImageInformation(
						InstallOptionConfigView.this.localRepoPath);
				InstallOptionConfigView.this.imgInfo.loadImageInfo();

				// origin goes through NetworkUtil.normalizeURL before it is shown and stored;
				// distribution and distribution_id are used as read.
				String repoURL = NetworkUtil
						.normalizeURL(InstallOptionConfigView.this.imgInfo
								.getValue("origin"));
				String distName = InstallOptionConfigView.this.imgInfo
						.getValue("distribution");
				String distributionID = InstallOptionConfigView.this.imgInfo
						.getValue("distribution_id");

				setImageInfoLabel(repoURL, distName, distributionID);

				// If the image's ID equals the ID already current, false instead of true goes to
				// reloadExtension. A null or empty current ID keeps true.
				if (InstallOptionConfigView.this.currentDistirbutionId != null
						&& (InstallOptionConfigView.this.currentDistirbutionId
								.length() > 0)) {
					if (InstallOptionConfigView.this.currentDistirbutionId
							.equals(distributionID)) {
						isExtUpdateRemote = false;
					}
				}

				InstallOptionConfigView.this.currentRepository = repoURL;
				InstallOptionConfigView.this.currentDistribution = distName;
				InstallOptionConfigView.this.currentDistirbutionId = distributionID;
				// The image's values are written to Config.fromWhere and the config file before
				// the fetch below. onClickCancel writes the installed values back when the
				// selection differs from the installed one.
				Config.fromWhere = Config.ConfDialog.LOCAL_IMAGE;
				Config.getInstance().getConfigFile()
						.setRepository(currentRepository);
				Config.getInstance().getConfigFile()
						.setDistribution(currentDistribution);
				// Fetches installedRepository again, not the image's origin. If that succeeds,
				// serverChangeAction sets currentRepository to installedRepository, replacing the
				// repoURL assigned above. If it fails, the current repository and distribution
				// become empty strings.
				onChangeServerBaseURL(true,
						InstallOptionConfigView.this.installedRepository, null);
				// refresh extensions
				reloadExtension(isExtUpdateRemote, true);

				// When the extension panel is open, it rereads its data after the reload.
				if (InstallOptionConfigView.this.extConfigView != null) {
					InstallOptionConfigView.this.extConfigView
							.initializeData();
				}

				InstallOptionConfigView.this.btnConfirm.setEnabled(true);
			}
		});
	}

	/**
	 * A two-column grid of caption and value labels for Repository, Distribution and Distribution
	 * ID. Captions get infoBox.x as width hint and values get infoBox.width.
	 */
	private void createImageInfoComposites(Composite parent) {
		this.imageInfoComp = new Composite(parent, SWT.BORDER);
		Rectangle infoBox = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE_INFO);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = infoBox.height;
		this.imageInfoComp.setLayoutData(gd);
		this.imageInfoComp.setBackground(this.uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));

		Rectangle infoBoxMargin = this.uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE_INFO_MARGIN);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = infoBoxMargin.x;
		gridLayout.marginTop = infoBoxMargin.y;
		gridLayout.marginBottom = infoBoxMargin.height;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		this.imageInfoComp.setLayout(gridLayout);

		this.labelImageInfoRepoText = new Label(this.imageInfoComp, SWT.NONE);

		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		gd.widthHint = infoBox.x;
		this.labelImageInfoRepoText.setLayoutData(gd);
		this.labelImageInfoRepoText.setText("Repository");
		this.labelImageInfoRepoText
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		this.labelImageInfoRepoText.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.BOLD));
		this.labelImageInfoRepoText
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

		this.labelImageInfoRepoContent = new Label(this.imageInfoComp, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		gd.widthHint = infoBox.width;
		this.labelImageInfoRepoContent.setLayoutData(gd);
		this.labelImageInfoRepoContent
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		this.labelImageInfoRepoContent.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.NORMAL));
		this.labelImageInfoRepoContent
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

		this.labelImageInfoDistText = new Label(this.imageInfoComp, SWT.NONE);

		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		gd.widthHint = infoBox.x;
		this.labelImageInfoDistText.setLayoutData(gd);
		this.labelImageInfoDistText.setText("Distribution");
		this.labelImageInfoDistText
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		this.labelImageInfoDistText.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.BOLD));
		this.labelImageInfoDistText
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

		this.labelImageInfoDistContent = new Label(this.imageInfoComp, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		gd.widthHint = infoBox.width;
		this.labelImageInfoDistContent.setLayoutData(gd);
		this.labelImageInfoDistContent
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		this.labelImageInfoDistContent.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.NORMAL));
		this.labelImageInfoDistContent
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

		this.labelImageInfoDistIdText = new Label(this.imageInfoComp, SWT.NONE);

		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		gd.widthHint = infoBox.x;
		this.labelImageInfoDistIdText.setLayoutData(gd);
		this.labelImageInfoDistIdText.setText("Distribution ID");
		this.labelImageInfoDistIdText
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		this.labelImageInfoDistIdText.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.BOLD));
		this.labelImageInfoDistIdText
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

		this.labelImageInfoDistIdContent = new Label(this.imageInfoComp, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		gd.widthHint = infoBox.width;
		this.labelImageInfoDistIdContent.setLayoutData(gd);
		this.labelImageInfoDistIdContent
				.setBackground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		this.labelImageInfoDistIdContent.setFont(this.uiRsrcHandler
				.getFontBySize(
						WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
						false, SWT.NORMAL));
		this.labelImageInfoDistIdContent
				.setForeground(this.uiRsrcHandler
						.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

		this.imageInfoComp.setVisible(true);
	}

	/**
	 * Empties only the value labels; the captions stay.
	 */
	private void setClearImageInfoLabel() {
		this.labelImageInfoRepoContent.setText("");
		this.labelImageInfoDistContent.setText("");
		this.labelImageInfoDistIdContent.setText("");
		this.imageInfoComp.setVisible(true);
	}

	/**
	 * Each value is written only when it is non-null and non-empty, so a missing entry keeps
	 * whatever the label showed before. For example, distName "" leaves the Distribution value
	 * unchanged. Callers that need a clean box call setClearImageInfoLabel first, as the Browse
	 * handler does.
	 */
	private void setImageInfoLabel(String repoURL, String distName,
			String distributonID) {
		if ((repoURL != null) && !repoURL.isEmpty()) {
			this.labelImageInfoRepoText.setText("Repository");
			this.labelImageInfoRepoContent.setText(repoURL);
		}

		if ((distName != null) && !distName.isEmpty()) {
			this.labelImageInfoDistText.setText("Distribution");
			this.labelImageInfoDistContent.setText(distName);
		}

		if ((distributonID != null) && !distributonID.isEmpty()) {
			this.labelImageInfoDistIdText.setText("Distribution ID");
			this.labelImageInfoDistIdContent.setText(distributonID);
		}

		this.imageInfoComp.setVisible(true);
	}

	/**
	 * Brings the widgets in line with the loaded settings. It picks the option button from
	 * Config's server type (anything other than SNAPSHOT, null included, selects the image
	 * option), fills the server combo, applies auto update, fills the distribution combo or shows
	 * a connection error, and lists the snapshots for the current distribution.
	 */
	private void postInit() {
		/* server type */
		if (Config.getInstance().getServerType() == Config.ServerType.SNAPSHOT) {
			// set server type
			this.packageServerRadioButton.setSelection(true);
			this.sdkImageRadioButton.setSelection(false);

			onSelectNetworkInstallationOption();
		} else {
			this.packageServerRadioButton.setSelection(false);
			this.sdkImageRadioButton.setSelection(true);

			onSelectImageInstallationOption();
		}

		/* initialize combo box data */
		initComboBoxData();

		/* auto update */
		if (Config.getInstance().isAutoUpdate()) {
			// With auto update on, the table and Show All are disabled; doActionDeleteOldSDK takes
			// the latest snapshot in that case instead of the table's choice.
			btnAutoUpdate.setSelection(true);
			btnShowAll.setEnabled(false);
			snapshotTable.setEnabled(false);
		} else {
			btnAutoUpdate.setSelection(false);
			btnShowAll.setEnabled(true);
			snapshotTable.setEnabled(true);
		}

		/* refresh distribution combo box */
		if ((distributionList != null) && (distributionList.size() > 0)) {
			// set combo box data
			addItemToCombo(comboDistribution, distributionList);
			isNetworkOK = true;
		} else if ((distributionList == null) && (currentDistribution != null)
				&& !currentDistribution.isEmpty()) {
			// Reached when no distribution list was loaded although a distribution is configured:
			// the error text is shown and both checkboxes are disabled. With no list and no
			// distribution, neither branch runs and isNetworkOK stays false.
			labelError
					.setText(ErrorController.ErrorCode.CANNOT_CONNECT_REPOSITORY
							.getErrorMessage());

			isNetworkOK = false;
			btnAutoUpdate.setEnabled(false);
			btnShowAll.setEnabled(false);
		}

		/* select current distribution */
		if ((currentDistribution != null) && !currentDistribution.isEmpty()) {
			comboDistribution.setText(currentDistribution);
		}

		/* refresh snapshot list */
		if ((currentDistribution != null) && !currentDistribution.isEmpty()) {
			showSnapshotTable(currentDistribution);
		}
	}

	/*
	 * Private Method
	 */
	private void initComboBoxData() {
		if ((alterativeInfos != null) && !alterativeInfos.isEmpty()) {
			// set separator
			comboPackageServer.add(SEP_STRING_01);

			// set Alternative locations
			for (AlternativeInformation alterInfo : alterativeInfos) {
				comboPackageServer.add(alterInfo.getName()
						+ " - "
						+ PathUtil.get(alterInfo.getRepository()));
			}
		}

		if ((repositoryHistoryList != null) && !repositoryHistoryList.isEmpty()) {
			// set separator
			comboPackageServer.add(SEP_STRING_02);

			// set previous locations
			for (String url : repositoryHistoryList) {
				comboPackageServer.add(url);
			}
		}

		// set current repo location
		if ((currentRepository != null) && !currentRepository.isEmpty()) {
			comboPackageServer.setText(currentRepository);
		} else {
			comboPackageServer.setText("http://");
		}
	}

	/**
	 * Loads alternatives, repository history and network settings. A null history becomes an empty
	 * list so that addToRepositoryHistory can append to it; a non-null list is kept by reference
	 * here, so later appends go into that same list object. A missing server type in Config
	 * becomes SNAPSHOT.
	 */
	private void initData(Config config, ArrayList<String> repoHistory) {
		/* get alternative informations */
		this.alterativeInfos = AlternativeManager.getInstance()
				.getAlternatives();

		/* get repository history */
		if (repoHistory == null) {
			this.repositoryHistoryList = new ArrayList<String>();
		} else {
			this.repositoryHistoryList = repoHistory;
		}

		/* init network */
		if (config != null) {
			initNetwork(config);

			if (config.getServerType() != null) {
				this.currentServerType = config.getServerType();
			} else {
				this.currentServerType = ServerType.SNAPSHOT;
			}
		}
	}

	/**
	 * Runs its body only when Config has a config file. Otherwise the current and installed fields
	 * keep their defaults: null repository and distribution, and empty IDs.
	 */
	private void initNetwork(Config config) {
		ConfigFile configFile = config.getConfigFile();

		if (configFile != null) {
			this.currentRepository = configFile.getRepository();
			this.installedRepository = this.currentRepository;

			this.currentDistribution = configFile.getDistribution();
			this.currentDistirbutionId = configFile.getDistributionId();

			this.installedDistribution = this.currentDistribution;
			this.installedDistirbutionId = this.currentDistirbutionId;
			// Config.fromWhere is static, so its value at construction is saved here for
			// onClickCancel to restore.
			this.installedFromWhere = Config.fromWhere;

			List<String> listDistribution = this.repositoryController
					.getDistributionList();
			
			if ((listDistribution != null) && !listDistribution.isEmpty()) {
				this.distributionList = listDistribution;
			}

			this.snapshotPath = configFile.getSnapshotPath();
		}
	}

	/**
	 * Selecting a row records that row's snapshot. A double-click shows the snapshot's change log.
	 * Hover and enter give the table focus, and exit returns focus to this view.
	 */
	private void handleSnapshotTable(WizardUIResourceHandler uiRsrcHandler) {
		this.snapshotTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table stays enabled only while auto update is off. Show All and the
				// distribution combo are enabled again, and the name of the first selected row is
				// resolved to a snapshot path.
				InstallOptionConfigView.this.snapshotTable
						.setEnabled(!InstallOptionConfigView.this.btnAutoUpdate
								.getSelection());
				InstallOptionConfigView.this.btnShowAll.setEnabled(true);
				InstallOptionConfigView.this.comboDistribution.setEnabled(true);
				InstallOptionConfigView.this
						.setSnapshotPathByName(InstallOptionConfigView.this.snapshotTable
								.getSelection()[0]
								.getText(TABLE_NAME));
				Config.fromWhere = Config.ConfDialog.SNAPSHOT;
			}
		});

		this.snapshotTable.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// The change log uses the repository stored in the config file and the
				// distribution selected in the combo, not currentDistribution. If no distribution
				// is selected, or the click is outside every row, the method returns without
				// showing anything.
				Point point = new Point(e.x, e.y);
				String repo = Config.getInstance().getConfigFile()
						.getRepository();
				if (InstallOptionConfigView.this.comboDistribution
						.getSelectionIndex() < 0) {
					return;
				}
				String dist = InstallOptionConfigView.this.comboDistribution
						.getItem(InstallOptionConfigView.this.comboDistribution
								.getSelectionIndex());
				SnapshotLog snapshotLog = new SnapshotLog(NetworkUtil.getURL(
						repo, dist));
				TableItem item = InstallOptionConfigView.this.snapshotTable
						.getItem(point);

				if (item == null) {
					return;
				}

				String snapshot = item.getText(TABLE_NAME);
				String log = null;

				if (snapshot != null)
					try {
						log = snapshotLog.getSnapshotLog(item
								.getText(TABLE_NAME));
					} catch (UMException e1) {
						logger.throwing(e1);
					}
				// A UMException is logged and leaves log null, so a fetch failure shows the same
				// info dialog as a snapshot that has no change log.
				if (log == null) {
					CustomMessageDialog.showDlg(InstallOptionConfigView.this
							.getShell(), "Info",
							"There is no change log in snapshot.",
							CustomMessageDialog.DialogType.INFO, true);
				} else {
					InstallOptionConfigView.this.snapshotDialog = new SnapshotChangeLogDialog(
							getShell(), log, item.getText(TABLE_NAME));

					int ret = InstallOptionConfigView.this.snapshotDialog
							.open();

					if (ret == Window.OK) {
						logger.trace("\tSuccess to open snapshot log dialog");
					} else {
						logger.error("Fail to open snapshot log dialog");
					}
				}
			}

		});

		this.snapshotTable.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent event) {
				InstallOptionConfigView.this.snapshotTable.setFocus();
			}

			@Override
			public void mouseExit(MouseEvent event) {
				InstallOptionConfigView.this.thisView.setFocus();
			}

			@Override
			public void mouseEnter(MouseEvent event) {
				InstallOptionConfigView.this.snapshotTable.setFocus();
			}

		});
	}

	/**
	 * Rebuilds the table for distName. The latest snapshot comes first with status Latest,
	 * followed by the rest of either the full list (Show All checked) or the manual list, with the
	 * latest skipped by equals. Example: latest A with full list A, B, C gives rows Latest/A, B,
	 * C. No latest snapshot leaves the table empty, and a missing list leaves only the latest row.
	 */
	private void showSnapshotTable(String distName) {
		this.snapshotTable.removeAll();
		this.snapshotTable.setHeaderVisible(true);

		Snapshot latestSnapshot = repositoryController
				.getLatestSnapshot(distName);

		if (latestSnapshot != null) {
			/* add latest snapshot */
			addLatestItemToSnapshotTable(latestSnapshot);

			/* add snapshot info */
			if (this.btnShowAll.getSelection()) {
				SnapshotList allSnapshots = repositoryController
						.getSnapshotList(distName);

				if (allSnapshots == null) {
					logger.trace("\tSelected distribution(" + distName
							+ ") does not exist in repository");
					return;
				}

				for (Snapshot snapshot : allSnapshots) {
					if (!latestSnapshot.equals(snapshot)) {
						addItemToSnapshotTable(snapshot);
					}
				}
			} else {
				SnapshotList snapshots = repositoryController
						.getManualSnapshotList(distName);

				if (snapshots == null) {
					logger.trace("\tSelected distribution(" + distName
							+ ") does not exist in repository");
					return;
				}

				for (Snapshot snapshot : snapshots) {
					if (!latestSnapshot.equals(snapshot)) {
						addItemToSnapshotTable(snapshot);
					}
				}
			}
		}
	}

	/**
	 * A null snapshot adds no row.
	 */
	private void addItemToSnapshotTable(Snapshot snapshot) {
		if (snapshot == null) {
			return;
		}

		addItemToSnapshotTable(snapshot.getName(), snapshot.getTime());
	}

	private void addLatestItemToSnapshotTable(Snapshot snapshot) {
		addItemToSnapshotTable(STATUS_LATEST, snapshot.getName(),
				snapshot.getTime());
	}

	private void addItemToSnapshotTable(String name, Date date) {
		addItemToSnapshotTable("", name, date);
	}

	/**
	 * Adds a row with status, name and date to the snapshot table.
	 *
	 * @param status
	 * @param name
	 * @param date
	 */
	private void addItemToSnapshotTable(String status, String name, Date date) {
		// The column indexes follow the creation order in createSnapshotTableComposites.
		TableItem item = new TableItem(this.snapshotTable, SWT.NONE);
		item.setText(TABLE_STATUS, status);
		item.setText(TABLE_NAME, name);

		// Dates are shown with Date.toString(). A missing date gives an empty cell and logs a
		// warning.
		if (date != null) {
			item.setText(TABLE_DATE, date.toString());
		} else {
			logger.warn("Date is null");
			item.setText(TABLE_DATE, "");
		}
	}

	private void handleBtnShowAll(WizardUIResourceHandler uiRsrcHandler) {
		this.btnShowAll.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				logger.trace("btnShowAll : "
						+ InstallOptionConfigView.this.btnShowAll.getSelection());
				// Each click rebuilds the table for currentDistribution. The rebuild drops the row
				// selection, while snapshotPath keeps its last value.
				showSnapshotTable(InstallOptionConfigView.this.currentDistribution);
			}

			@Override
			public void mouseDown(MouseEvent event) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
		});
	}

	private void handleBtnAutoUpdate(WizardUIResourceHandler uiRsrcHandler) {
		this.btnAutoUpdate.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				logger.trace("btnAutoUpdate : "
						+ InstallOptionConfigView.this.btnAutoUpdate.getSelection());

				// Turning auto update on selects the first row, which is the Latest row when there
				// is one, locks the table and Show All, and empties snapshotPath;
				// doActionDeleteOldSDK later fills in the latest path. Turning it off unlocks both
				// and records the first row's snapshot as the choice.
				if (InstallOptionConfigView.this.btnAutoUpdate.getSelection()) {
					if (InstallOptionConfigView.this.snapshotTable
							.getItemCount() > 0) {
						InstallOptionConfigView.this.snapshotTable.select(0);
					} else {
						InstallOptionConfigView.this.snapshotTable.deselectAll();
					}

					InstallOptionConfigView.this.snapshotTable
							.setEnabled(false);
					InstallOptionConfigView.this.btnShowAll.setEnabled(false);
					InstallOptionConfigView.this.snapshotPath = "";
				} else {
					InstallOptionConfigView.this.snapshotTable.setEnabled(true);
					InstallOptionConfigView.this.btnShowAll.setEnabled(true);

					if (InstallOptionConfigView.this.snapshotTable
							.getItemCount() > 0) {
						InstallOptionConfigView.this.snapshotTable.select(0);
						InstallOptionConfigView.this
								.setSnapshotPathByName(InstallOptionConfigView.this.snapshotTable
										.getSelection()[0]
										.getText(TABLE_NAME));
					} else {
						InstallOptionConfigView.this.snapshotTable.deselectAll();
					}
				}
			}

			@Override
			public void mouseDown(MouseEvent event) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
		});
	}

	/**
	 * Looks the name up in the full snapshot list of currentDistribution, not in the manual list,
	 * so rows shown in either mode resolve. A missing list leaves snapshotPath and snapshotName as
	 * they were; an unknown name empties snapshotPath only.
	 */
	public void setSnapshotPathByName(String name) {
		SnapshotList snapshotSet = this.repositoryController
				.getSnapshotList(this.currentDistribution);

		if (snapshotSet == null) {
			logger.warn(ErrorController.ErrorCode.DISTRIBUTION_NOT_FOUND
					.getErrorMessage());
			return;
		}

		Snapshot currentSnapshot = snapshotSet.getSnapshotByName(name);

		if (currentSnapshot != null) {
			this.snapshotPath = currentSnapshot.getPath();
			this.snapshotName = name;
		} else {
			this.snapshotPath = "";
		}
	}

	private void handleComboDistribution(WizardUIResourceHandler uiRsrcHandler) {
		this.comboDistribution.addListener(SWT.MouseWheel, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Cancelling wheel events keeps the mouse wheel from changing the distribution
				// while the pointer is over the combo.
				event.doit = false;
			}
		});

		this.comboDistribution.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final String distribution = InstallOptionConfigView.this.comboDistribution
						.getText();
				// Picking the distribution that is already current does nothing.
				if (distribution
						.equals(InstallOptionConfigView.this.currentDistribution)) {
					return;
				}

				boolean isExtUpdateRemote = true;

				showSnapshotTable(distribution);

				if (InstallOptionConfigView.this.snapshotTable.getItemCount() > 0) {
					// currentDistribution is updated before setSnapshotPathByName runs, because
					// that method looks snapshots up in currentDistribution. Swapping the two
					// steps would search the previous distribution.
					InstallOptionConfigView.this.currentDistribution = distribution;
					if (InstallOptionConfigView.this.btnAutoUpdate
							.getSelection()) {
						InstallOptionConfigView.this.snapshotTable.select(0);
					} else {
						InstallOptionConfigView.this.snapshotTable.select(0);
						InstallOptionConfigView.this
								.setSnapshotPathByName(InstallOptionConfigView.this.snapshotTable
										.getSelection()[0]
										.getText(TABLE_NAME));
					}

					// The new distribution's ID is compared with the current ID: equal IDs send
					// false to reloadExtension, otherwise true. The new ID then becomes current,
					// and the new name goes into the config file.
					Distribution distributionByName = InstallOptionConfigView.this.repositoryController
							.getDistributionByName(distribution);

					// Check updates
					if (InstallOptionConfigView.this.currentDistirbutionId != null
							&& (InstallOptionConfigView.this.currentDistirbutionId
									.length() > 0)) {
						if (InstallOptionConfigView.this.currentDistirbutionId
								.equals(distributionByName.getID())) {
							isExtUpdateRemote = false;
						}
					}

					InstallOptionConfigView.this.currentDistirbutionId = distributionByName
							.getID();

					Config.fromWhere = Config.ConfDialog.SNAPSHOT;
					Config.getInstance().getConfigFile()
							.setDistribution(currentDistribution);

					// refresh extensions
					reloadExtension(isExtUpdateRemote, true);

					if (InstallOptionConfigView.this.extConfigView != null) {
						InstallOptionConfigView.this.extConfigView
								.initializeData();
					}

				} else {
					// With no snapshot rows, currentDistribution, its ID and the config file keep
					// the previous distribution, although the combo shows the new one.
					InstallOptionConfigView.this.snapshotTable.deselectAll();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
	}

	/**
	 * Appends to the combo and never clears it, so callers that replace the items call removeAll
	 * first. A null combo or list makes this a no-op, and null entries are skipped.
	 */
	private void addItemToCombo(Combo combo, Collection<String> list) {
		if ((combo == null) || (list == null)) {
			return;
		}

		for (String dist : list) {
			if (dist != null) {
				combo.add(dist);
			}
		}
	}

	private void handleBtnRefresh(WizardUIResourceHandler uiRsrcHandler) {
		this.btnRefresh.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setNormalColor();

				String changeServerUrl = InstallOptionConfigView.this.comboPackageServer
						.getText();
				// The separator lines in the combo are not URLs, so Apply ignores them.
				if (changeServerUrl.equals(SEP_STRING_01)
						|| changeServerUrl.equals(SEP_STRING_02)) {
					return;
				}

				// An alternative's "name - path" label stands for its repository, as in the
				// selection handler.
				for (AlternativeInformation alterInfo : InstallOptionConfigView.this.alterativeInfos) {
					if ((alterInfo.getName() + " - " + PathUtil.get(alterInfo.getRepository()))
							.equals(changeServerUrl)) {
						onChangeServerBaseURL(true, alterInfo.getRepository(), alterInfo);
						return;
					}
				}

				onChangeServerBaseURL(true, changeServerUrl, null);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
	}

	/**
	 * Runs serverChangeAction inside a progress dialog with an indeterminate task. Without
	 * isForceUpdate, a URL equal to currentRepository is not fetched again. Exceptions from the
	 * dialog are only logged; connection failures are handled inside serverChangeAction itself.
	 */
	private void onChangeServerBaseURL(final boolean isForceUpdate,
			final String changeServerUrl,
			final AlternativeInformation alterInfo) {
		if (!isForceUpdate && (currentRepository != null)
				&& currentRepository.equals(changeServerUrl)) {
			return;
		}
		try {
			CustomProgressDialog progressbar = new CustomProgressDialog(getShell(), null);
			progressbar.run(new CallableWithMonitor<Void>() {
				@Override
				public Void call(IProgressMonitor monitor) throws Exception {
					try {
						monitor.beginTask("Connecting...",
								IProgressMonitor.UNKNOWN);

						serverChangeAction(changeServerUrl, alterInfo);
					} finally {
						monitor.done();
					}
					return null;
				}
			});
		} catch (Exception e) {
			logger.throwing(e);
		}
	}

	/**
	 * Fetches the repository first, then makes all widget changes inside display.syncExec so they
	 * run on the UI thread, whichever thread runs the callable. currentRepository is assigned only
	 * after setPackageServerEnv has run, so that method still compares the new URL with the
	 * previous repository.
	 */
	private void serverChangeAction(final String changeServerUrl,
			final AlternativeInformation alterInfo) {
		try {
			refreshDistribution(changeServerUrl);

			this.display.syncExec(new Runnable() {
				@Override
				public void run() {
					comboPackageServer.setText(changeServerUrl);
					addToRepositoryHistory(changeServerUrl, alterInfo);

					setServerChange(changeServerUrl, alterInfo);
				}
			});

			this.currentRepository = changeServerUrl;
		} catch (UMException e) {
			// clear current repository and distribution
			currentDistribution = "";
			// On failure the current repository and distribution become empty strings.
			// isSameDistribution treats these as different from the installed values, so the
			// reload below runs unless the installed values are empty too.
			currentRepository = "";

			final String errMsg = e.getMessage();

			// This reload runs on the calling thread without a progress dialog, before the widget
			// reset below.
			reloadExtension(true, false);

			this.display.syncExec(new Runnable() {
				@Override
				public void run() {
					labelError.setText(errMsg);

					isNetworkOK = false;

					// Clears the manager's cached data, the distribution combo and the snapshot
					// table, and disables both checkboxes, so nothing from the unreachable server
					// stays selectable.
					repositoryController.clearData();
					comboDistribution.removeAll();

					comboDistribution.clearSelection();

					// clear snapshot table
					snapshotTable.removeAll();

					btnAutoUpdate.setEnabled(false);
					btnShowAll.setEnabled(false);

					if (extConfigView != null) {
						extConfigView.initializeData();
					}

				}
			});
		}
	}

	private void addToRepositoryHistory(String targetURL,
			AlternativeInformation alterInfo) {
		if (targetURL == null) {
			return;
		}

		boolean found = false;

		for (String historyURL : this.repositoryHistoryList) {
			if (historyURL.equals(targetURL)) {
				found = true;
				break;
			}
		}

		if (!found && (alterInfo == null)) {
			this.repositoryHistoryList.add(targetURL);
			this.comboPackageServer.add(targetURL);
		}
	}

	/**
	 * setPackageServerEnv returns true on every path, so Config.addRepoHistory is called for each
	 * URL that did not come from an alternative.
	 */
	private void setServerChange(String changeServerUrl,
			AlternativeInformation alterInfo) {
		logger.trace("setServerChange start.");
		if (setPackageServerEnv(changeServerUrl, alterInfo)) {
			if (alterInfo == null) {
				Config.getInstance().addRepoHistory(changeServerUrl);
			}
		}
		logger.trace("setServerChange end.");
	}

	/**
	 * Saves the original foreground only on the first call, so repeated errors do not overwrite
	 * the saved color with red.
	 */
	private void setErrorColor() {
		if (this.oldColor == null) {
			this.oldColor = this.comboPackageServer.getForeground();
		}
		this.comboPackageServer.setForeground(RGB_RED);
	}

	private void setNormalColor() {
		if (this.oldColor != null) {
			this.comboPackageServer.setForeground(this.oldColor);
		} else {
			this.comboPackageServer.setForeground(this.display
					.getSystemColor(SWT.COLOR_BLACK));
		}
	}

	/**
	 * Refills the distribution combo from the repository manager, chooses a distribution, then
	 * reloads extensions and the snapshot table. There are three cases: the URL equals
	 * currentRepository ignoring case, a new typed URL, or a new alternative. The flag for
	 * reloadExtension starts true and becomes false when the distribution or its ID stays the
	 * same.
	 */
	private boolean setPackageServerEnv(String packageServerPath,
			AlternativeInformation alterInfo) {
		this.comboPackageServer.setText(packageServerPath);

		boolean isExtUpdateRemote = true;

		String tmpDistirbutionId = "";

		this.comboDistribution.removeAll();

		List<String> distributions = this.repositoryController
				.getDistributionList();

		addItemToCombo(this.comboDistribution, distributions);

		// Same repository: the current distribution is selected. When it is not listed, indexOf
		// gives -1, which Combo.select ignores. The current ID is not refreshed in this case, and
		// with an empty list the flag stays true.
		if ((packageServerPath != null)
				&& packageServerPath.equalsIgnoreCase(this.currentRepository)) {
			if (distributions.size() > 0) {
				int indexOf = distributions.indexOf(this.currentDistribution);
				this.comboDistribution.select(indexOf);

				this.labelError.setText("");
				this.isNetworkOK = true;
				isExtUpdateRemote = false;
			}
		} else {
			if (distributions.size() > 0) {
				if (alterInfo == null) {
					// A new typed URL keeps the current distribution if the server lists it (flag
					// false) and otherwise takes the first one. With the list [x, y] and current
					// z, index 0 picks x, and the flag stays true unless x's ID equals the current
					// ID.
					int indexOf = distributions
							.indexOf(this.currentDistribution);
					if (indexOf == -1) {
						indexOf = 0;
					} else {
						isExtUpdateRemote = false;
					}
					this.currentDistribution = distributions.get(indexOf);
					this.comboDistribution.select(indexOf);
					this.comboDistribution.setText(this.comboDistribution
							.getItem(indexOf));

					tmpDistirbutionId = this.repositoryController
							.getDistributionByName(this.currentDistribution)
							.getID();

					// Check updates
					if (this.currentDistirbutionId != null
							&& (this.currentDistirbutionId.length() > 0)) {
						if (this.currentDistirbutionId
								.equals(tmpDistirbutionId)) {
							isExtUpdateRemote = false;
						}
					}

					this.currentDistirbutionId = tmpDistirbutionId;

					this.labelError.setText("");

					this.isNetworkOK = true;
				} else {
					int indexOf = distributions.indexOf(alterInfo
							.getDistribution());
					// A distribution the server does not list falls back to its first one.
					if (indexOf == -1) {
						indexOf = 0;
					}

					this.currentDistribution = distributions.get(indexOf);
					this.comboDistribution.select(indexOf);
					this.comboDistribution.setText(this.comboDistribution
							.getItem(indexOf));

					tmpDistirbutionId = this.repositoryController
							.getDistributionByName(this.currentDistribution)
							.getID();

					// Check updates
					if (this.currentDistirbutionId != null
							&& (this.currentDistirbutionId.length() > 0)) {
						if (this.currentDistirbutionId
								.equals(tmpDistirbutionId)) {
							isExtUpdateRemote = false;
						}
					}

					this.currentDistirbutionId = tmpDistirbutionId;
					this.labelError.setText("");

					this.isNetworkOK = true;
				}
			}
		}

		// Called with isProgress false, so no second progress dialog opens; this method runs
		// inside serverChangeAction's syncExec block.
		reloadExtension(isExtUpdateRemote, false);

		if (extConfigView != null) {
			extConfigView.initializeData();
		}

		// clearAll only blanks the rows; showSnapshotTable then removes and rebuilds them from the
		// combo's text. The first row is selected, but snapshotPath is not updated from it here.
		this.snapshotTable.clearAll();

		showSnapshotTable(this.comboDistribution.getText());
		if (this.snapshotTable.getItems().length > 0) {
			this.snapshotTable.setSelection(0);
		}
		this.btnAutoUpdate.setEnabled(true);

		return true;
	}

	/**
	 * Reads the distribution list first; if that read throws, nothing has been written to the
	 * config file yet. The new URL is written to the config file before
	 * RepositoryManager.refresh(). A false result or a UMException puts installedRepository back
	 * and rethrows, so the caller's error branch runs.
	 */
	private void refreshDistribution(String newRepoURL) throws UMException {
		RepositoryUtil.readDistributionListFromRepository(newRepoURL);

		try {
			Config.getInstance().getConfigFile().setRepository(newRepoURL);
			boolean initDistribution = RepositoryManager.getInstance()
					.refresh();
			if (!initDistribution) {
				throw new UMException(
						ErrorController.ErrorCode.CANNOT_CONNECT_REPOSITORY);
			}
		} catch (UMException e) {
			Config.getInstance().getConfigFile().setRepository(installedRepository);
			throw e;
		}
		// The repository manager instance is fetched again after a successful refresh.
		this.repositoryController = RepositoryManager.getInstance();
	}

	private void handleComboPackageServer(WizardUIResourceHandler uiRsrcHandler) {
		this.comboPackageServer.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				setNormalColor();
			}

			@Override
			public void mouseDown(MouseEvent event) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
		});

		this.comboPackageServer.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent event) {
				setNormalColor();

				// Enter applies the typed text as a plain URL, without the alternative lookup that
				// Apply and the selection handler do. After any other key, text that does not
				// start with "h" turns red and is replaced with a hint.
				if ((event.keyCode == SWT.KEYPAD_CR) || (event.keyCode == SWT.CR)) {
					String changeServerUrl = InstallOptionConfigView.this.comboPackageServer
							.getText();

					onChangeServerBaseURL(true, changeServerUrl, null);
				} else if (!InstallOptionConfigView.this.comboPackageServer
						.getText().startsWith("h")) {
					setErrorColor();
					InstallOptionConfigView.this.comboPackageServer
							.setText("Please start with http://");
				}
			}

			@Override
			public void keyPressed(KeyEvent event) {
				setNormalColor();
				// The hint text itself does not start with "h", so the next key press empties the
				// field. The setErrorColor and setNormalColor pair here only captures the original
				// color and restores it right away.
				if (!InstallOptionConfigView.this.comboPackageServer.getText()
						.startsWith("h")) {
					setErrorColor();
					InstallOptionConfigView.this.comboPackageServer.setText("");
					setNormalColor();
				}
			}
		});
		this.comboPackageServer.addSelectionListener(new SelectionListener() {

			// Belongs to this listener, so it keeps its value across events. On platforms other
			// than Windows it is set to true before each check, so every selection is handled. A
			// label matching an alternative applies that alternative, separators are skipped, and
			// any other item is applied as a URL.
			private boolean comboPackageServerFirstSelection = false;

			@Override
			public void widgetSelected(SelectionEvent event) {

				// on Windows the first selection event is skipped
				if (!PlatformUtil.isWindows()) {
					this.comboPackageServerFirstSelection = true;
				}

				if (this.comboPackageServerFirstSelection) {

					boolean isAlter = false;
					String changeServerUrl = InstallOptionConfigView.this.comboPackageServer
							.getText();
					for (AlternativeInformation alterInfo : InstallOptionConfigView.this.alterativeInfos) {
						String diff = alterInfo.getName()
								+ " - "
								+ PathUtil.get(alterInfo.getRepository());
						if (diff.equals(changeServerUrl)) {
							isAlter = true;
							onChangeServerBaseURL(true,
									alterInfo.getRepository(), alterInfo);
						}
					}
					if (!isAlter && !changeServerUrl.equals(SEP_STRING_01)
							&& !changeServerUrl.equals(SEP_STRING_02)) {
						onChangeServerBaseURL(true, changeServerUrl, null);
					}

				} else {
					this.comboPackageServerFirstSelection = true;
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
	}

	/**
	 * Returns true when the zip has the entry the style asks for: the platform's package list name
	 * for IMAGE_FILE, or the patch script for PATCH_FILE. ZipFile.getEntry needs the exact entry
	 * path, so a package list inside a subfolder is not found. Once the archive has been opened,
	 * it is closed on every path.
	 */
	private boolean validation(String strDir, int fileStyle) {
		ZipFile zipFile = null;
		ZipEntry entry = null;

		try {
			zipFile = new ZipFile(strDir);
		} catch (IOException e) {
			logger.throwing(e);
			return false;
		}

		if (fileStyle == IMAGE_FILE) {
			String packageList = PackageManager.getPackageListFileName();
			logger.info("This platform must have package list file as '"
					+ packageList + "'");
			entry = zipFile.getEntry(packageList);
		} else if (fileStyle == PATCH_FILE) {
			String scriptFile = ManagerConstants.SDK_PATCH_SCRIPT;
			logger.trace("\tPatch must have execute script file as '"
					+ scriptFile + "'");
			entry = zipFile.getEntry(scriptFile);
		} else {
			try {
				zipFile.close();
			} catch (IOException e) {
				logger.throwing(e);
			}
			return false;
		}

		try {
			zipFile.close();
		} catch (IOException e) {
			logger.throwing(e);
		}

		return entry != null;
	}

	/**
	 * Returns the chosen path, or null on cancel or when the dialog throws SWTException. The shell
	 * is re-enabled in every case; the parent and the dialog's file-dialog flag are reset only
	 * while the parent is not disposed.
	 */
	private String showSettingInstallpathDlg() {
		FileDialog dlg = new FileDialog(getShell());
		dlg.setFilterExtensions(new String[] { "*.zip" });
		dlg.setText("Select a SDK image file.");
		String strDir = null;

		try {
			// disable the parent while the file dialog is open
			this.parent.setEnabled(false);
			getShell().setEnabled(false);
			configDialog.setFileDialogOpened(true);

			strDir = dlg.open();

		} catch (SWTException e) {
			logger.throwing(e);
			return strDir;
		} finally {
			getShell().setEnabled(true);

			if (!this.parent.isDisposed()) {
				parent.setEnabled(true);
				configDialog.setFileDialogOpened(false);
			}
		}

		return strDir;
	}

	/**
	 * Decides how a network install proceeds. With the same name and repository as installed, or a
	 * different name or repository but the same distribution ID, the chosen snapshot is resolved,
	 * and either a refresh is requested or, for an older snapshot, an uninstall is confirmed.
	 * Every other case asks to uninstall and goes to doActionDeleteOldSDK. A declined prompt
	 * restores the config file's repository and returns with the dialog still open.
	 */
	private void onClickConfirmButtonForNetworkInstall() {
		if ((currentDistribution == null) || (currentRepository == null)
				|| currentDistribution.isEmpty()
				|| currentRepository.isEmpty()) {
			return;
		}

		// A distribution that the repository manager does not know ends here without closing the
		// dialog.
		Distribution distributionByName = repositoryController
				.getDistributionByName(currentDistribution);

		if (distributionByName == null) {
			return;
		}

		this.currentDistirbutionId = distributionByName.getID();

		Config config = Config.getInstance();

		// Switching to a network install drops any stored image info and marks the server type
		// SNAPSHOT in Config before the branches below run.
		if (config.getImageFileInfo() != null) {
			config.setImageFileInfo(null);
		}

		config.setServerType(ServerType.SNAPSHOT);

		// The snapshot is looked up first by name, then with snapshotName as a path, and finally
		// the distribution's latest snapshot is used.
		if (currentDistribution.equals(installedDistribution)
				&& currentRepository.equals(installedRepository)) {
			SnapshotList snapshotSet = repositoryController
					.getSnapshotList(currentDistribution);

			if (snapshotSet == null) {
				logger.warn(ErrorController.ErrorCode.DISTRIBUTION_NOT_FOUND
						.getErrorMessage());
				return;
			}

			Snapshot snapshotByName = snapshotSet
					.getSnapshotByName(snapshotName);

			// fall back to a lookup by path
			if (snapshotByName == null) {
				snapshotByName = snapshotSet.getSnapshotByPath(snapshotName);
			}

			if (snapshotByName == null) {
				logger.warn("Snapshot is not exists.");
				snapshotByName = repositoryController
						.getLatestSnapshot(currentDistribution);
			}

			String addURLPath = NetworkUtil.getURL(currentRepository,
					currentDistribution);

			// isOutdatedSnapshotURL chooses between the two outcomes. An older snapshot needs
			// confirmation and sets serverChanged; otherwise only setRefreshNeeded is set. Both
			// outcomes save the path in Config, push the settings and close the dialog.
			if (repositoryController.isOutdatedSnapshotURL(addURLPath,
					snapshotByName.getPath())) {
				// if snapshot_path is older than origin snapshot_path
				// Must uninstall all packages.
				logger.trace("Selected snapshot is need to uninstall all installed packages.");
				boolean deleteConfirm = checkUninstallSDK("The version of target packages are older than those of the installed.\n"
						+ "The Package Manager is supposed to uninstall all installed packages.\n"
						+ "Do you want to continue?");

				if (deleteConfirm) {
					configDialog.setServerChanged(true);
				} else {
					Config.getInstance().getConfigFile()
							.setRepository(this.installedRepository);
					return;
				}

				Config.getInstance().setSnapshotPath(
						snapshotByName.getPath());

				setRemoteServerInfo();

				configDialog.okPressed();
			} else {
				logger.trace("Selected snapshot is only need refresh information.");
				Config.getInstance().setSnapshotPath(
						snapshotByName.getPath());
				configDialog.setRefreshNeeded(true);

				setRemoteServerInfo();

				configDialog.okPressed();
			}
		} else if (currentDistirbutionId != null
				&& !currentDistirbutionId.isEmpty()) {

			// Example: the repository URL changed to another address that serves a distribution
			// with the installed ID. The same snapshot handling as above applies instead of a full
			// uninstall.
			if (installedDistirbutionId != null
					&& !installedDistirbutionId.isEmpty()
					&& (currentDistirbutionId.equals(installedDistirbutionId))) {

				SnapshotList snapshotSet = repositoryController
						.getSnapshotList(currentDistribution);
				if (snapshotSet == null) {
					logger.warn(ErrorController.ErrorCode.DISTRIBUTION_NOT_FOUND
							.getErrorMessage());
					return;
				}
				Snapshot snapshotByName = snapshotSet
						.getSnapshotByName(snapshotName);
				// fall back to a lookup by path
				if (snapshotByName == null) {
					snapshotByName = snapshotSet
							.getSnapshotByPath(snapshotName);
				}

				if (snapshotByName == null) {
					logger.warn("Snapshot is not exists.");
					snapshotByName = repositoryController
							.getLatestSnapshot(currentDistribution);
				}

				String addURLPath = NetworkUtil.getURL(currentRepository,
						currentDistribution);

				if (repositoryController.isOutdatedSnapshotURL(addURLPath,
						snapshotByName.getPath())) {
					// if snapshot_path is older than origin snapshot_path
					// Must uninstall all packages.
					logger.trace("Selected snapshot is need to uninstall all installed packages.");
					boolean deleteConfirm = checkUninstallSDK("The version of target packages are older than those of the installed.\n"
							+ "The Package Manager is supposed to uninstall all installed packages.\n"
							+ "Do you want to continue?");

					if (deleteConfirm) {
						configDialog.setServerChanged(true);
					} else {
						Config.getInstance().getConfigFile()
								.setRepository(this.installedRepository);
						return;
					}

					Config.getInstance().setSnapshotPath(
							snapshotByName.getPath());

					setRemoteServerInfo();

					configDialog.okPressed();
				} else {
					logger.trace("Selected snapshot is only need refresh information.");
					Config.getInstance().setSnapshotPath(
							snapshotByName.getPath());
					configDialog.setRefreshNeeded(true);

					setRemoteServerInfo();

					configDialog.okPressed();
				}

			} else {
				// url or dist is changed
				boolean deleteConfirm = checkUninstallSDK("The server URL or distribution is changed.\n"
						+ " Package Manager is supposed to uninstall all installed packages.\n"
						+ "Do you want to continue?");

				// checkUninstallSDK returns true without asking when nothing is installed, so in
				// that case this path goes straight to doActionDeleteOldSDK.
				if (deleteConfirm) {
					// do nothing
				} else {
					Config.getInstance().getConfigFile()
							.setRepository(this.installedRepository);
					return;
				}

				doActionDeleteOldSDK();
			}

		} else {
			// url or dist is changed
			boolean deleteConfirm = checkUninstallSDK("The server URL or distribution is changed.\n"
					+ " Package Manager is supposed to uninstall all installed packages.\n"
					+ "Do you want to continue?");

			if (deleteConfirm) {
				// do nothing
			} else {
				Config.getInstance().getConfigFile()
						.setRepository(this.installedRepository);
				return;
			}

			doActionDeleteOldSDK();
		}
	}

	/**
	 * With auto update on, the latest snapshot's path replaces snapshotPath (empty when there is
	 * none or the lookup throws); otherwise the table's choice is used. The installed snapshot in
	 * Config is cleared and serverChanged is set before the dialog closes.
	 */
	private void doActionDeleteOldSDK() {
		// with auto update, use the latest snapshot
		if (btnAutoUpdate.getSelection()) {
			try {
				Snapshot latestSnapshot = repositoryController
						.getLatestSnapshot(currentDistribution);

				if (latestSnapshot != null) {
					snapshotPath = latestSnapshot.getPath();
				} else {
					snapshotPath = "";
				}
			} catch (Exception e) {
				logger.warn(e.getMessage());
				snapshotPath = "";
			}
		}

		Config.getInstance().setSnapshotPath(snapshotPath);
		Config.getInstance().setInstalledSnapshot("");

		configDialog.setServerChanged(true);

		setRemoteServerInfo();

		configDialog.okPressed();
	}

	/**
	 * Pushes the network choice to the dialog and the repository manager. The snapshot path given
	 * is the snapshotPath field, which comes from the table or from auto update; the confirm
	 * branches store their resolved path in Config directly.
	 */
	private void setRemoteServerInfo() {
		configDialog.setSelectedDistribution(currentDistribution);
		configDialog.setSelectedRepository(currentRepository);
		configDialog.setDistributionId(currentDistirbutionId);
		configDialog.setAutoUpdate(btnAutoUpdate.getSelection());
		configDialog.setSelectedSnapshotPath(snapshotPath);
		configDialog.setSelectedServerType(ServerType.SNAPSHOT);

		repositoryController.setCurrentDistribution(currentDistribution);
		repositoryController.setServerType(ServerType.SNAPSHOT);
	}

	/**
	 * Runs the confirm for the current server type, then the extension panel's confirm if the
	 * panel is open, including when the type-specific step has already called okPressed.
	 */
	public void onClickConfirm() {
		if (this.currentServerType == ServerType.SNAPSHOT) {
			onClickConfirmButtonForNetworkInstall();

			if (this.isNetworkOK) {
				RepositoryManager.getInstance().setNetworkOK(true);
			} else {
				RepositoryManager.getInstance().setNetworkOK(false);
			}

			// A refresh is requested when RepositoryManager.ispNetworkOK() is false while
			// isNetworkOK() is now true.
			if (!RepositoryManager.getInstance().ispNetworkOK()
					&& RepositoryManager.getInstance().isNetworkOK()) {
				configDialog.setRefreshNeeded(true);
			}

		} else if (this.currentServerType == ServerType.LOCAL) {
			onClickConfirmButtonForImageInstall();
		}

		// extension manager
		if (this.extConfigView != null) {
			this.extConfigView.onClickConfirmButton();
		}
	}

	/**
	 * Does its work only when the selection differs from the installed one. It restores the config
	 * file's repository and distribution and Config.fromWhere, fetches the installed repository
	 * again when the current one differs, and lets the extension panel cancel. After a failed
	 * connection currentRepository is an empty string, which also triggers that fetch.
	 */
	public void onClickCancel() {
		// revert to installed configuration
		if (!isSameDistribution()) {
			Config.getInstance().getConfigFile()
					.setRepository(this.installedRepository);
			Config.getInstance().getConfigFile()
					.setDistribution(this.installedDistribution);

			Config.fromWhere = installedFromWhere;

			if (!this.currentRepository.equals(this.installedRepository)) {
				onChangeServerBaseURL(true,
						this.installedRepository, null);
			}
			// refresh extensions
			if (this.extConfigView != null) {
				this.extConfigView.onClickCancleButton();
			}
		}

	}

	/**
	 * Nothing happens without a browsed file, or when that file is the image already stored in
	 * Config. Confirm is disabled while the work runs and enabled again when the work fails or is
	 * declined.
	 */
	private void onClickConfirmButtonForImageInstall() {
		if (this.imageFile == null) {
			return;
		}

		Config config = Config.getInstance();

		if ((config.getImageFileInfo() != null)
				&& (config.getImageFileInfo().getImageFilePath()
						.equals(this.imageFile.getAbsolutePath()))) {
			return;
		}

		this.btnConfirm.setEnabled(false);

		if (!workOnClickConfirmButtonForImageInstall()) {
			this.btnConfirm.setEnabled(true);
			return;
		}

		configDialog.okPressed();
	}

	/**
	 * Extracts the image again into the cache and reads its origin, distribution and ID, this time
	 * through getSDKImageDistributionID. A distribution or origin counts as changed only when the
	 * image value is non-empty, the installed value is non-null, and the two differ. Example:
	 * installed d1 at repository r; an image with d2 from r is a change, while d1 from r is not,
	 * and then only the version check runs.
	 */
	private boolean workOnClickConfirmButtonForImageInstall() {
		String unzipTargetDir = PathUtil.get(Config.getManagerConfigHome(),
				"image-cache", this.imageFile.getName());
		ZipLibrary zlpLibrary = null;
		try {
			zlpLibrary = new ZipLibrary(this.imageFile.getAbsolutePath(), null);

			List<String> fileNames = new ArrayList<String>();
			fileNames.add("image.info");
			fileNames.add(PackageManager.getPackageListFileName());

			zlpLibrary.unzipSelectedList(unzipTargetDir, fileNames);
		} catch (Exception e) {
			logger.warn(e);
			CustomMessageDialog.showDlg(thisView.getShell(), "Error",
					ErrorController.ErrorCode.FAIL_TO_EXTRACT_SDK_IMAGE_FILE
							.getErrorMessage(),
					CustomMessageDialog.DialogType.ERROR, true);
			btnConfirm.setEnabled(true);
			return false;
		} finally {
			if (zlpLibrary != null) {
				zlpLibrary.close();
			}
		}

		this.localRepoPath = unzipTargetDir;

		RepositoryManager.getInstance().setImageFileName(
				this.imageFile.getAbsolutePath());

		this.imgInfo = new ImageInformation(this.localRepoPath);
		this.imgInfo.loadImageInfo();

		String repoURL = NetworkUtil.normalizeURL(this.imgInfo
				.getValue("origin"));
		String distName = this.imgInfo
				.getValue("distribution");
		String sdkImageDistributionID = this.imgInfo
				.getSDKImageDistributionID();

		if (((distName != null) && !distName.isEmpty() && ((this.installedDistribution != null) && !this.installedDistribution
				.equals(distName)))
				|| ((repoURL != null)
						&& !repoURL.isEmpty()
						&& (this.installedRepository != null) && !this.installedRepository
							.equals(repoURL))) {
			// With the same distribution ID, an older image asks to uninstall and a newer or equal
			// one only needs a refresh. With a different or missing ID, an uninstall is requested
			// (asked only when packages are installed).
			if (this.installedDistirbutionId != null
					&& !this.installedDistirbutionId.isEmpty()
					&& sdkImageDistributionID != null
					&& !sdkImageDistributionID.isEmpty()
					&& sdkImageDistributionID
							.equals(this.installedDistirbutionId)) {
				/* distribution ID is identical */
				if (repositoryController.isOutdatedSnapshotURL(NetworkUtil
						.getFileURL(unzipTargetDir))) {
					/* image file is older than the installed one */
					boolean deleteConfirm = checkUninstallSDK("The version of target packages are older than those of the installed.\n"
							+ "The Package Manager is supposed to uninstall all installed packages.\n"
							+ "Do you want to continue?");

					if (deleteConfirm) {
						configDialog.setServerChanged(true);
					} else {
						Config.getInstance().getConfigFile()
								.setRepository(this.installedRepository);
						return false;
					}

					setLocalServerInfo(repoURL, distName,
							sdkImageDistributionID);
				} else {
					/* latest image */
					configDialog.setServerChanged(false);
					// A newer image needs no uninstall. The dialog only refreshes and receives the
					// cache directory as a LOCAL repository.
					configDialog.setRefreshNeeded(true);
					configDialog.setSelectedRepository(this.localRepoPath);
					configDialog.setSelectedServerType(ServerType.LOCAL);

					setLocalServerInfo(repoURL, distName,
							sdkImageDistributionID);
				}
			} else {
				/* distribution ID differs or is missing */
				boolean deleteConfirm = checkUninstallSDK("The server URL or distribution is changed.\n"
						+ " Package Manager is supposed to uninstall all installed packages.\n"
						+ "Do you want to continue?");

				if (deleteConfirm) {
					configDialog.setServerChanged(true);
				} else {
					Config.getInstance().getConfigFile()
							.setRepository(this.installedRepository);
					return false;
				}

				setLocalServerInfo(repoURL, distName, sdkImageDistributionID);
			}
		} else { // check image version for old image

			if (repositoryController.isOutdatedSnapshotURL(NetworkUtil
					.getFileURL(unzipTargetDir))) {
				// if snapshot_path is older than origin snapshot_path
				// Must uninstall all packages.
				boolean deleteConfirm = checkUninstallSDK("The version of target packages are older than those of the installed.\n"
						+ "The Package Manager is supposed to uninstall all installed packages.\n"
						+ "Do you want to continue?");

				if (deleteConfirm) {
					this.configDialog.setServerChanged(true);
				} else {
					Config.getInstance().getConfigFile()
							.setRepository(this.installedRepository);
					return false;
				}

				setLocalServerInfo(repoURL, distName, sdkImageDistributionID);
			} else {
				configDialog.setServerChanged(false);
				configDialog.setRefreshNeeded(true);
				configDialog.setSelectedRepository(this.localRepoPath);
				configDialog.setSelectedServerType(ServerType.LOCAL);

				setLocalServerInfo(repoURL, distName, sdkImageDistributionID);
			}
		}

		return true;
	}

	/**
	 * The dialog's repository is the local cache directory, while the image's origin is passed
	 * separately as the origin repository. For an image install, auto update is forced on and the
	 * snapshot path is left empty.
	 */
	private void setLocalServerInfo(String repoURL, String distName,
			String distributionId) {
		configDialog.setSelectedRepository(localRepoPath);
		configDialog.setOriginRepo(repoURL);
		configDialog.setDistributionId(distributionId);
		configDialog.setSelectedServerType(ServerType.LOCAL);
		configDialog.setAutoUpdate(true);
		configDialog.setSelectedSnapshotPath("");
		configDialog.setSelectedDistribution(distName);

		repositoryController.setCurrentDistribution(distName);
		repositoryController.setServerType(ServerType.LOCAL);
	}

	/**
	 * Returns true without a dialog when nothing is installed. Otherwise only a YES in the warning
	 * dialog confirms, and then the dialog is told to uninstall; any other answer returns false.
	 */
	private boolean checkUninstallSDK(String msg) {
		boolean deleteConfirm = true;
		PackageSet installedPackages = PackageManager.getInstance()
				.getInstalledPackages();

		if ((installedPackages != null) && !installedPackages.isEmpty()) {

			int confirm = CustomMessageDialog.showDlg(this.getShell(),
					"Warn of uninstalling SDK", msg,
					CustomMessageDialog.DialogType.WARNING, false);
			if (confirm == SWT.YES) {
				deleteConfirm = true;
			} else {
				deleteConfirm = false;
			}

			if (deleteConfirm) {
				configDialog.setUninstallation();
			}
		}

		return deleteConfirm;
	}

	/**
	 * Returns an empty string once the text widget is disposed, so it can still be called after
	 * the view is gone.
	 */
	public String getImageFilePath() {
		String path = "";
		if (!imageFilePathText.isDisposed())
			path = imageFilePathText.getText();
		return path;
	}

	public ImageInformation getImgInfo() {
		return this.imgInfo;
	}

	/**
	 * True only when the name and repository equal the installed ones and a non-empty current ID
	 * equals the installed ID. Example: same name and repository, but the server now reports a new
	 * ID, gives false, so reloadExtension and onClickCancel treat the selection as a change.
	 */
	public boolean isSameDistribution() {
		boolean isSame = false;
		if (this.currentDistribution.equals(this.installedDistribution)
				&& this.currentRepository.equals(this.installedRepository)) {
			if (currentDistirbutionId != null
					&& !currentDistirbutionId.isEmpty()
					&& installedDistribution != null
					&& !installedDistribution.isEmpty()
					&& currentRepository.equals(installedRepository)
					&& (currentDistirbutionId.equals(installedDistirbutionId))) {
				isSame = true;
			}
		} else {
			isSame = false;
		}

		return isSame;
	}

	/**
	 * Fetches again whatever the server combo shows, as a plain URL without the alternative
	 * lookup.
	 */
	public void refreshRepository() {

		String changeServerUrl = this.comboPackageServer.getText();
		onChangeServerBaseURL(true, changeServerUrl, null);

	}

	/**
	 * Skipped when isSameDistribution holds. Otherwise calls ExtRepositoryManager.initOption(true,
	 * onlyRemote), inside a progress dialog when isProgress is set. A UMException is printed and
	 * not passed on to the caller.
	 */
	public void reloadExtension(boolean onlyRemote, boolean isProgress) {
		if (!isSameDistribution()) {
			if (isProgress) {
				try {
					CustomProgressDialog progressbar = new CustomProgressDialog(thisView.getShell(), null);
					progressbar.run(new CallableWithMonitor<Void>() {
						@Override
						public Void call(IProgressMonitor monitor)
								throws Exception {
							try {
								monitor.beginTask("Connecting...",
										IProgressMonitor.UNKNOWN);

								ExtRepositoryManager.getInstance().initOption(
										true, onlyRemote);
							} catch (UMException e) {
								e.printStackTrace();
								return null;
							} finally {
								monitor.done();
							}
							return null;
						}
					});
				} catch (Exception ex) {
					logger.throwing(ex);
				}

			} else {
				try {
					ExtRepositoryManager.getInstance().initOption(true,
							onlyRemote);
				} catch (UMException e2) {
					e2.printStackTrace();
				}
			}
		}
	}
}
