/*
 * Builds the main-SDK part of a configuration dialog page, which holds a package repository combo
 * with browse and Apply controls, a distribution combo, an auto-update toggle and a snapshot
 * table, plus an extension section that can be opened and closed below them. Starting state comes
 * from the new content provider's Config. The user's working choices live in fields such as
 * currentRepository, currentDistribution, currentDistirbutionId and snapshotPath, and they are
 * compared with the installed values captured when the view is built. A repository change from the
 * combo, Apply or browse goes either through onChangeServerBaseURL, which refreshes distributions
 * under a progress dialog, or through checkAndLoadSDKImage, which unpacks a local zip image, and
 * both rebuild the combo, table and extension data. onClickConfirm, called from outside, checks
 * the choice, may ask to uninstall installed packages, pushes the result into the
 * ConfigurationDialog and calls its okPressed.
 */
package org.ixvanix.packagemanager.ui.configuration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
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
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.core.ManagerConstants;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.core.RepositoryUtil;
import org.ixvanix.manager.core.SnapshotLog;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.Config.ServerType;
import org.ixvanix.manager.core.config.ConfigFile;
import org.ixvanix.manager.core.model.AlternativeInformation;
import org.ixvanix.manager.core.model.Distribution;
import org.ixvanix.manager.core.model.ImageFileInfo;
import org.ixvanix.manager.core.model.ImageInformation;
import org.ixvanix.manager.core.model.Snapshot;
import org.ixvanix.manager.core.model.SnapshotList;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageSet;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.ZipLibrary;
import org.ixvanix.packagemanager.ui.UIMainOptions;
import org.ixvanix.packagemanager.ui.page.custom.CallableWithMonitor;
import org.ixvanix.packagemanager.ui.page.custom.CustomCheckBoxButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomImageButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog.DialogType;
import org.ixvanix.packagemanager.ui.page.custom.CustomProgressDialog;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISize;

/**
 * Composite whose only child is a vertically scrolling ScrolledComposite, with every control
 * placed in contentComposite inside it. State sits in mutable fields shared by the widget
 * listeners and by callbacks run through CustomProgressDialog; those callbacks reach widgets
 * through display.syncExec.
 */
class InstallOptionConfigView extends Composite {

	/**
	 * Routes input: any repository text ending with this suffix is treated as a local SDK image
	 * instead of a URL. The endsWith test is case-sensitive, so a name ending in ".ZIP" is not
	 * matched and falls through to the URL handling.
	 */
	private final String SDK_IMAGE_ZIP_EXTENSION = ".zip";

	/**
	 * Codes for the fileStyle argument of validation. IMAGE_FILE requires the package list entry
	 * inside the zip and PATCH_FILE requires the patch script entry; any other value makes
	 * validation return false.
	 */
	private final int IMAGE_FILE = 0;
	private final int PATCH_FILE = 1;

	private Display display;
	private WizardUIResourceHandler uiRsrcHandler;

	/**
	 * Container driven by stackLayout. Only remoteServerComposites is ever created in it, and
	 * createInstallOptionView makes it the top control.
	 */
	private Composite stackContainerComposites;
	private StackLayout stackLayout;
	/**
	 * Non-null only while the extension section is expanded. Every caller checks it for null
	 * before calling initializeData or onClickConfirmButton, and the toggle listener nulls it
	 * together with extensionComposite.
	 */
	private ExtensionConfigView extConfigView;
	private Composite remoteServerComposites;
	private Combo comboPackageServer;
	private CustomImageButton btnBrowse;
	private Button btnApply;

	private Label labelDistribution;
	private Combo comboDistribution;
	private CustomCheckBoxButton btnShowAll;
	private CustomCheckBoxButton btnAutoUpdate;
	private Table snapshotTable;
	private StyledText labelError;

	private static final Logger logger = Log.getLogger(InstallOptionConfigView.class);

	private RepositoryManager repositoryController = null;

	/**
	 * SNAPSHOT means a network repository and LOCAL means a zip image. The value picks the confirm
	 * path in onClickConfirm and the branch taken in checkMBCSPathSDK.
	 */
	private Config.ServerType currentServerType;
	/**
	 * Null when the repository returned no distributions in SNAPSHOT mode, or when the config has
	 * no ConfigFile. postInit treats null together with a configured distribution as a connection
	 * error, while an empty list triggers nothing.
	 */
	private List<String> distributionList;

	/**
	 * Working selection that user actions change. currentDistirbutionId is compared with the id of
	 * a newly chosen distribution to decide whether extensions need a remote reload.
	 */
	private String currentDistribution = null;
	private String currentRepository;
	private String currentDistirbutionId = "";

	/**
	 * Baseline captured once in initNetwork and not reassigned anywhere in this class. The confirm
	 * methods compare the working selection against these fields to decide whether installed
	 * packages must be uninstalled.
	 */
	private String installedRepository;
	private String installedDistribution;
	private String installedDistirbutionId = "";

	/**
	 * Both lists feed comboPackageServer below their separator labels. A history entry is appended
	 * when a new URL that is not an alternative is applied successfully.
	 */
	private List<AlternativeInformation> alterativeInfos;
	private List<String> repositoryHistoryList;

	/**
	 * snapshotPath is what setRemoteServerInfo hands to the dialog, and it is set to "" whenever
	 * auto update is switched on. snapshotName is later looked up first as a name and then as a
	 * path when a snapshot is resolved.
	 */
	private String snapshotPath = "";
	private String snapshotName = "";

	private SnapshotChangeLogDialog snapshotDialog = null;
	private ConfigurationDialog configDialog;

	/**
	 * Column indices. They must match the order in which createSnapshotTableComposites creates the
	 * Status, Name and Date columns.
	 */
	private static final int TABLE_STATUS = 0;
	private static final int TABLE_NAME = 1;
	private static final int TABLE_DATE = 2;

	/**
	 * Status text given only to the first row of the snapshot table; every other row gets an empty
	 * status.
	 */
	private static final String STATUS_LATEST = "Latest";

	private Color oldColor = null;

	/**
	 * Set when a zip passes validation or when a stored image path is restored in postInit. While
	 * it is null, the image confirm and the image branch of checkMBCSPathSDK return early.
	 * localRepoPath is the image-cache directory and imgInfo is the loaded image.info.
	 */
	private File imageFile;
	private String localRepoPath;
	private ImageInformation imgInfo;

	private Composite parent;
	private Composite thisView;
	/**
	 * Becomes true when distributions load and false when loading fails; onClickConfirm copies it
	 * into the repository manager.
	 */
	private boolean isNetworkOK = false;

	/**
	 * Header entries inside comboPackageServer. Choosing one does nothing, because the Apply and
	 * selection handlers skip these exact texts.
	 */
	private final String SEP_STRING_01 = "- Alternative locations -";
	private final String SEP_STRING_02 = "- Previous locations -";

	private TableViewer snapshotTableViewer;
	private Composite contentComposite;
	boolean isServerRefreshedByComboServerType = false;

	private Composite extensionComposite;

	private ScrolledComposite scrolledComposite;
	/**
	 * contentProvider, obtained from getOrgContentProvider, is only read for its alternatives
	 * list. Every edit made by this view goes to newContentProvider.
	 */
	private ContentProvider contentProvider;
	private ContentProvider newContentProvider;

	/**
	 * Order matters here. Providers and repositoryController must be set before initData, which
	 * reads the config and the distribution list, and initData must run before
	 * createInstallOptionView, whose postInit reads the fields it fills.
	 */
	InstallOptionConfigView(Composite parent, WizardUIResourceHandler uiRsrcHandler, ConfigurationDialog configDialog) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout(SWT.VERTICAL));

		scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		contentComposite = new Composite(scrolledComposite, SWT.NONE);

		contentProvider = configDialog.getOrgContentProvider();

		newContentProvider = configDialog.getNewContentProvider();

		this.parent = parent;
		this.uiRsrcHandler = uiRsrcHandler;
		display = parent.getDisplay();
		this.configDialog = configDialog;

		thisView = this;

		// Starting repository manager. refreshDistribution replaces it after every successful
		// repository refresh.
		repositoryController = newContentProvider.getRepoMgr();

		initData(newContentProvider.getConfig(), newContentProvider.getConfig().getRepoHistory());

		contentComposite.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		Rectangle rectMargin = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_AREA_MARGIN);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = rectMargin.y;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = rectMargin.x;
		gridLayout.marginRight = rectMargin.width;
		gridLayout.verticalSpacing = 0;
		contentComposite.setLayout(gridLayout);
		// Painting stays off while the whole tree is built. It is switched back on only after the
		// content size and scroll minimum are computed, so partial layouts are never drawn.
		setRedraw(false);
		createInstallOptionView(contentComposite);

		Image checkedImage = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ARROW_SEL);
		Image unCheckedImage = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ARROW_NORMAL);
		Rectangle rectExtArrow = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_ARROW_BUTTON);

		// Empty label 20 pixels high, used as a spacer between the main SDK block and the
		// Extension SDK toggle.
		Label mainSdk = new Label(contentComposite, SWT.LEFT | SWT.CENTER);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.heightHint = 20;
		mainSdk.setLayoutData(gd);

		// Checkbox-style button showing an arrow image, used as the expand/collapse control for
		// the extension section below it.
		final CustomCheckBoxButton ext = new CustomCheckBoxButton(contentComposite, SWT.DOUBLE_BUFFERED | SWT.LEFT, false,
				checkedImage, unCheckedImage, "Extension SDK", 7,
				uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8), true);
		ext.setSelectedColor(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_PURE_BLUE));
		ext.setBoldFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
		ext.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.heightHint = rectExtArrow.height;
		gd.widthHint = rectExtArrow.width;
		ext.setLayoutData(gd);
		// Each mouse-up flips the section: it creates the extension view when none exists and
		// disposes it otherwise, using extensionComposite == null as the state flag.
		ext.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent event) {

				thisView.setRedraw(false);
				if (extensionComposite == null) {

					createExtensionConfigView(contentComposite);
					scrolledComposite.setFocus();
				} else {

					// Both are disposed and then nulled, so the next click rebuilds them and the
					// null checks in other methods skip the extension view.
					extensionComposite.dispose();
					extConfigView.dispose();
					extConfigView = null;
					extensionComposite = null;
				}
				// Adding or removing the section changes the content height. Resetting the content
				// size and setMinSize keeps the scroll range matched to the new height.
				scrolledComposite.setContent(contentComposite);
				contentComposite.setSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				scrolledComposite.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

				thisView.setRedraw(true);
				// Runs only after expanding and after redraw is back on. It moves the origin down
				// by the scroll bar's maximum so the newly added extension section comes into
				// view.
				if (extensionComposite != null) {
					scrolledComposite.setOrigin(new Point(scrolledComposite.getOrigin().x, scrolledComposite.getOrigin().y
							+ scrolledComposite.getVerticalBar().getMaximum()));
				}
			}

			@Override
			public void mouseDown(MouseEvent event) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
		});
		// Same sizing sequence as the toggle listener, applied once to the first layout.
		scrolledComposite.setContent(contentComposite);
		contentComposite.setSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setRedraw(true);

		// On macOS focus is moved to the parent right after construction.
		if (PlatformUtil.isMacOS()) {
			parent.setFocus();
		}
	}

	/**
	 * Builds the widgets first and wires every handler once they exist. postInit runs last because
	 * it fills the widgets from the config and may need the table and buttons already in place.
	 */
	private void createInstallOptionView(Composite parent) {
		Composite component = new Composite(parent, SWT.NONE);

		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_AREA);
		gd.widthHint = rect.width;
		component.setLayoutData(gd);

		component.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		component.setLayout(gridLayout);

		Label mainSdk = new Label(component, SWT.LEFT | SWT.CENTER);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		Rectangle labelRect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_MAINSDK_LABEL);
		gd.heightHint = labelRect.height;
		mainSdk.setLayoutData(gd);
		mainSdk.setText("Main SDK");
		mainSdk.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		mainSdk.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
		mainSdk.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

		createServerInformationComposites(component);

		handleComboPackageServer(uiRsrcHandler);

		handleBtnBrowse();

		handleBtnRefresh(uiRsrcHandler);

		handleComboDistribution(uiRsrcHandler);

		handleBtnAutoUpdate(uiRsrcHandler);

		handleBtnShowAll(uiRsrcHandler);

		handleSnapshotTable(uiRsrcHandler);

		// The stack holds a single child, so this makes the remote-server block the visible page.
		stackLayout.topControl = remoteServerComposites;

		// Refresh the contents with the created composite becomes topControl
		// with layout() method.
		stackContainerComposites.layout();
		// Must follow widget creation and handler registration, because it sets combo text, button
		// states and the snapshot table.
		postInit();
	}

	/**
	 * Bottom margin is derived from the area rectangle; for example, a rect.y of 40 gives a
	 * 30-pixel margin. The extension view gets the extension repository manager, the dialog and
	 * this view.
	 */
	private void createExtensionConfigView(Composite parent) {
		extensionComposite = new Composite(parent, SWT.NONE);

		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_AREA);
		gd.widthHint = rect.width;
		extensionComposite.setLayoutData(gd);

		extensionComposite.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = rect.y - 10;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		extensionComposite.setLayout(gridLayout);

		extConfigView = new ExtensionConfigView(newContentProvider.getExtRepoMgr(), configDialog, this, extensionComposite);
	}

	/**
	 * Wraps the repository controls in a StackLayout container that fills the remaining space.
	 */
	private void createServerInformationComposites(Composite parent) {
		stackContainerComposites = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		stackContainerComposites.setLayoutData(gd);

		stackLayout = new StackLayout();
		stackLayout.marginHeight = 0;
		stackLayout.marginWidth = 0;
		stackContainerComposites.setLayout(stackLayout);

		createRemoteServerComposites(stackContainerComposites);
	}

	/**
	 * Stacks four rows from top to bottom: the server row, the status/error line, the distribution
	 * row and the snapshot box.
	 */
	private void createRemoteServerComposites(Composite parent) {
		remoteServerComposites = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		remoteServerComposites.setLayout(gridLayout);
		remoteServerComposites.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		createChangeServerComposites(remoteServerComposites);

		// Shared status line. It shows errors in the error color with the widget disabled, and the
		// image's origin repository in dark gray with the widget enabled. It is read-only and has
		// no caret.
		labelError = new StyledText(remoteServerComposites, SWT.LEFT);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_ERROR_LABEL);
		gd.heightHint = rect.height;
		labelError.setLayoutData(gd);

		labelError.setLayoutData(gd);
		labelError.setText("");
		labelError.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		labelError.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_READYPAGE_DIRECTORY_ERROR));
		labelError.setBackground(uiRsrcHandler.getBackGroundColor());
		labelError.setEditable(false);
		labelError.setEnabled(false);
		labelError.setCaret(null);

		createDistributionControlComposites(remoteServerComposites);
		createSnapshotInfoTableComposites(remoteServerComposites);
	}

	/**
	 * Four-column grid. The title spans all four columns, and the second row holds the combo, a
	 * spacer label as wide as rectBrowse.x, the browse button and Apply. The fields of the layout
	 * rectangle are reused: y gives the top margin, x the bottom margin, height the vertical
	 * spacing and width the horizontal spacing.
	 */
	private void createChangeServerComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_LABEL);
		GridLayout gridLayout = new GridLayout(4, false);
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
		gd.horizontalSpan = 4;
		packageServer.setLayoutData(gd);
		packageServer.setText("Package Repository");
		packageServer.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
		packageServer.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		packageServer.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		// Editable drop-down, so users can type a URL or a zip path as well as pick a listed
		// entry.
		comboPackageServer = new Combo(container, SWT.DROP_DOWN);
		Rectangle rectCombo = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_COMBO);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
		gd.widthHint = rectCombo.width;
		gd.heightHint = rectCombo.height;
		comboPackageServer.setLayoutData(gd);
		comboPackageServer.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		comboPackageServer.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		comboPackageServer.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_LICENSE_TEXT));

		Rectangle rectBrowse = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_BROWSE);
		Label dummy = new Label(container, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		gd.widthHint = rectBrowse.x;
		dummy.setLayoutData(gd);

		btnBrowse = new CustomImageButton(container, SWT.NONE);
		btnBrowse.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		btnBrowse.setImage(uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_NORMAL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_OVER),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_SEL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_DIS));

		gd = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		gd.widthHint = rectBrowse.width;
		gd.heightHint = rectBrowse.height;

		btnBrowse.setLayoutData(gd);
		btnBrowse.setEnabled(true);

		btnApply = new Button(container, SWT.PUSH);
		Rectangle rectApply = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_PKGSERVER_APPLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = rectApply.width;
		gd.heightHint = rectApply.height;
		btnApply.setLayoutData(gd);
		btnApply.setText("Apply");
		btnApply.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		btnApply.setEnabled(true);
	}

	/**
	 * One row holds the label, the read-only distribution combo and the auto-update toggle. rect.x
	 * sets the bottom margin, rect.width the column spacing and rect.height the row height.
	 */
	private void createDistributionControlComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_DIST_GRID);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.verticalIndent = 0;
		gd.horizontalIndent = 0;
		gd.heightHint = rect.height;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		// label, combo box and auto update check box in one row
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginBottom = rect.x;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginRight = 0;

		gridLayout.horizontalSpacing = rect.width;
		container.setLayout(gridLayout);

		labelDistribution = new Label(container, SWT.LEFT);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		labelDistribution.setLayoutData(gd);
		labelDistribution.setText("Distribution");
		labelDistribution.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
		labelDistribution.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		labelDistribution.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		comboDistribution = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		Rectangle rectCombo = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_DIST_COMBO);
		gd.widthHint = rectCombo.width;
		comboDistribution.setLayoutData(gd);
		comboDistribution.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		comboDistribution.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_46));
		comboDistribution.setEnabled(true);

		Rectangle rectCheck = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_DIST_CHECKBOX);
		Image onImage = uiRsrcHandler.getImage(UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_ON);
		Image offImage = uiRsrcHandler.getImage(UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF);

		// The width hint comes from the button's own computed size, so the right-aligned toggle is
		// exactly as wide as its image and text.
		btnAutoUpdate = new CustomCheckBoxButton(container, SWT.DOUBLE_BUFFERED, true, onImage, offImage, "Auto Update",
				rectCheck.x, uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8), true);
		btnAutoUpdate.setDisableImage(uiRsrcHandler.getImage(UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF),
				uiRsrcHandler.getImage(UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF));

		btnAutoUpdate.setDisableColor(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
		btnAutoUpdate.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		gd.heightHint = rectCheck.height;
		gd.widthHint = btnAutoUpdate.getObjectSize().x;
		btnAutoUpdate.setLayoutData(gd);
	}

	/**
	 * Bordered box holding the show-all checkbox, a one-pixel separator and the snapshot table, in
	 * that order.
	 */
	private void createSnapshotInfoTableComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.BORDER);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT);
		Rectangle rectCheck = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT_CHECKBOX);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);

		gd.verticalIndent = 0;
		// Height combines the snapshot area and the checkbox row minus 30; for example, 200 + 40 -
		// 30 gives 210 pixels.
		gd.heightHint = rect.height + rectCheck.height - 30;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = rectCheck.y;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		container.setLayout(gridLayout);

		Image checkedImage = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CHECK_SEL);
		Image unCheckedImage = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CHECK_NORMAL);

		btnShowAll = new CustomCheckBoxButton(container, SWT.DOUBLE_BUFFERED, false, checkedImage, unCheckedImage,
				"Show all snapshots", rectCheck.x, uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		btnShowAll.setDisableImage(uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CHECK_SEL_DISABLE),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CHECK_NORMAL_DISABLE));
		btnShowAll.setDisableColor(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
		btnShowAll.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		gd.heightHint = rectCheck.height;
		// Ten extra pixels beyond the button's computed width.
		gd.widthHint = btnShowAll.getObjectSize().x + 10;

		btnShowAll.setLayoutData(gd);
		Label lineLabel = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 1;
		lineLabel.setLayoutData(gd);
		lineLabel.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_GRAY_D1));

		createSnapshotTableComposites(container);
	}

	/**
	 * The table sits in its own composite so that a TableColumnLayout can own the column widths.
	 * Status and Date get fixed pixel widths (rectColumn.x and rectColumn.width), and Name gets a
	 * weight, so it takes the remaining width. The setWidth calls are replaced once the layout
	 * runs.
	 */
	private void createSnapshotTableComposites(Composite parent) {
		Composite snapshotTableRow = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT);
		gd.heightHint = rect.height - 10;
		snapshotTableRow.setLayoutData(gd);
		snapshotTableRow.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));

		snapshotTableViewer = new TableViewer(snapshotTableRow, SWT.FULL_SELECTION | SWT.READ_ONLY);
		snapshotTableViewer.setUseHashlookup(true);
		snapshotTable = snapshotTableViewer.getTable();
		Rectangle rectColumn = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT_COLUMN);
		int firstColumnWidth = rectColumn.x;
		int secondColumnWidth = rectColumn.y;
		int thirdColumnWidth = rectColumn.width;
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		snapshotTable.setLayoutData(gd);
		snapshotTable.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		snapshotTable.setHeaderVisible(true);

		TableColumnLayout columnLayout = new TableColumnLayout();
		snapshotTableRow.setLayout(columnLayout);

		TableViewerColumn statusClmn = new TableViewerColumn(snapshotTableViewer, SWT.LEFT);
		statusClmn.getColumn().setWidth(firstColumnWidth);
		statusClmn.getColumn().setText("Status");
		statusClmn.getColumn().setResizable(false);
		columnLayout.setColumnData(statusClmn.getColumn(), new ColumnPixelData(firstColumnWidth));

		TableViewerColumn labelClmn = new TableViewerColumn(snapshotTableViewer, SWT.LEFT);
		labelClmn.getColumn().setWidth(firstColumnWidth);
		labelClmn.getColumn().setText("Name");
		labelClmn.getColumn().setResizable(false);
		columnLayout.setColumnData(labelClmn.getColumn(), new ColumnWeightData(secondColumnWidth));

		TableViewerColumn dateClmn = new TableViewerColumn(snapshotTableViewer, SWT.LEFT);
		dateClmn.getColumn().setWidth(firstColumnWidth);
		dateClmn.getColumn().setText("Date");
		dateClmn.getColumn().setResizable(false);
		columnLayout.setColumnData(dateClmn.getColumn(), new ColumnPixelData(thirdColumnWidth));

	}

	private void postInit() {
		initComboBoxData();

		if (newContentProvider.getConfig().getServerType() == ServerType.SNAPSHOT) {
			currentServerType = ServerType.SNAPSHOT;
			if (currentRepository != null && !currentRepository.isEmpty()) {
				comboPackageServer.setText(currentRepository);
			} else {
				comboPackageServer.setText("http://");
			}
			labelError.setVisible(true);
		} else {
			currentServerType = ServerType.LOCAL;
			// set image file information but it can be null.
			Config config = newContentProvider.getConfig();

			// With no image info at all, the combo keeps whatever initComboBoxData left and
			// imageFile stays null.
			if (config.getImageFileInfo() != null) {
				// set image file information
				if (config.getImageFileInfo().getImageFilePath() != null
						&& !config.getImageFileInfo().getImageFilePath().isEmpty()) {
					imageFile = new File(config.getImageFileInfo().getImageFilePath());
					comboPackageServer.setText(config.getImageFileInfo().getImageFilePath());
					labelError.setText("Origin Repository: "
							+ config.getImageFileInfo().getImageInformation().getSDKImageOrigin());
					labelError.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
					labelError.setEnabled(true);
				} else {
					comboPackageServer.setText("Select a SDK image file.");
				}
			}
			labelError.setVisible(true);
			btnAutoUpdate.setEnabled(false);
		}
		// Auto update and manual snapshot choice exclude each other, so the table and show-all are
		// disabled while auto update is on.
		if (newContentProvider.getConfig().isAutoUpdate()) {
			btnAutoUpdate.setSelection(true);
			btnShowAll.setEnabled(false);
			snapshotTable.setEnabled(false);
		} else {
			btnAutoUpdate.setSelection(false);
			btnShowAll.setEnabled(true);
			snapshotTable.setEnabled(true);
		}

		// In LOCAL mode initNetwork stored the configured distribution as a one-entry list, so
		// this branch also runs for images. The error branch needs a null list plus a configured
		// distribution; an empty list, or no distribution, leaves the combo empty without an
		// error.
		if (distributionList != null && distributionList.size() > 0) {
			addItemToCombo(comboDistribution, distributionList);
			isNetworkOK = true;
		} else if ((distributionList == null) && (currentDistribution != null)
				&& !currentDistribution.isEmpty()) {
			labelError.setText(ErrorCode.CANNOT_CONNECT_REPOSITORY.getErrorMessage());
			labelError.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_READYPAGE_DIRECTORY_ERROR));
			labelError.setEnabled(false);
			isNetworkOK = false;
			btnAutoUpdate.setEnabled(false);
			btnShowAll.setEnabled(false);
		}
		// Shows the saved distribution and loads its snapshots. Both steps are skipped when no
		// distribution is configured.
		if (currentDistribution != null && !currentDistribution.isEmpty()) {
			comboDistribution.setText(currentDistribution);
		}
		if (currentDistribution != null && !currentDistribution.isEmpty()) {
			showSnapshotTable(currentDistribution);
		}
	}

	/**
	 * Alternatives are listed as name + " - " + PathUtil.get(repository). The Apply and selection
	 * handlers rebuild this exact label to find the alternative again, so the three places must
	 * stay in step. Each group appears only when it has entries, each below its separator.
	 */
	private void initComboBoxData() {
		if (alterativeInfos != null && !alterativeInfos.isEmpty()) {
			comboPackageServer.add(SEP_STRING_01);
			for (AlternativeInformation alterInfo : alterativeInfos) {
				comboPackageServer.add(alterInfo.getName() + " - " + PathUtil.get(alterInfo.getRepository()));
			}
		}
		if (repositoryHistoryList != null && !repositoryHistoryList.isEmpty()) {
			comboPackageServer.add(SEP_STRING_02);
			for (String url : repositoryHistoryList) {
				comboPackageServer.add(url);
			}
		}
	}

	/**
	 * A null history is replaced with an empty list so later loops need no null check. With a null
	 * config, initNetwork is skipped and currentServerType stays unset here; postInit sets it
	 * afterwards.
	 */
	private void initData(Config config, ArrayList<String> repoHistory) {
		alterativeInfos = contentProvider.getAlterMgr().getAlternatives();
		if (repoHistory == null) {
			repositoryHistoryList = new ArrayList<String>();
		} else {
			repositoryHistoryList = repoHistory;
		}

		if (config != null) {
			initNetwork(config);
			if (config.getServerType() != null) {
				currentServerType = config.getServerType();
			} else {
				currentServerType = ServerType.SNAPSHOT;
			}
		}
	}

	/**
	 * With no ConfigFile it returns before any field is set, leaving the working, installed and
	 * distribution fields at their defaults. Otherwise the working selection and the installed
	 * baseline start equal. In SNAPSHOT mode an empty or null list from the repository leaves
	 * distributionList null.
	 */
	private void initNetwork(Config config) {

		ConfigFile configFile = config.getConfigFile();
		if (configFile == null) {
			return;
		}

		currentRepository = configFile.getRepository();
		installedRepository = currentRepository;

		currentDistribution = configFile.getDistribution();
		currentDistirbutionId = configFile.getDistributionId();

		installedDistribution = currentDistribution;
		installedDistirbutionId = currentDistirbutionId;
		if (newContentProvider.getConfig().getServerType() == ServerType.SNAPSHOT) {
			List<String> listDistribution = repositoryController.getDistributionList();
			if (listDistribution != null && !listDistribution.isEmpty()) {
				distributionList = listDistribution;
			}
		} else {
			distributionList = new ArrayList<String>();
			distributionList.add(newContentProvider.getConfig().getConfigFile().getDistribution());
		}
		snapshotPath = configFile.getSnapshotPath();
	}

	/**
	 * Selecting a row records its snapshot path and marks the config as coming from the snapshot
	 * dialog. It then runs the multibyte-path check, whose result is not used here, so a refused
	 * snapshot only shows the error dialog. A double click opens that snapshot's change log.
	 */
	private void handleSnapshotTable(WizardUIResourceHandler uiRsrcHandler) {
		snapshotTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				snapshotTable.setEnabled(!btnAutoUpdate.getSelection());
				btnShowAll.setEnabled(true);
				comboDistribution.setEnabled(true);

				// A selection event implies at least one selected row, and TABLE_NAME holds the
				// snapshot name used for the lookup.
				setSnapshotPathByName(snapshotTable.getSelection()[0].getText(TABLE_NAME));
				/*
				 * If you selected Snapshot install then set the config from is
				 * dialog
				 */
				newContentProvider.getConfig().setFromWhere(Config.ConfDialog.SNAPSHOT);

				checkMBCSPathSDK(ConfigKind.SNAPSHOT);
			}
		});

		snapshotTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				String repo = newContentProvider.getConfig().getConfigFile().getRepository();
				String dist = comboDistribution.getItem(comboDistribution.getSelectionIndex());
				SnapshotLog snapshotLog = new SnapshotLog(NetworkUtil.getURL(repo, dist));
				// getItem(Point) returns null when the click lands below the last row, so such
				// clicks open nothing.
				TableItem item = snapshotTable.getItem(point);
				if (item == null) {
					return;
				}

				String snapshot = item.getText(TABLE_NAME);

				String log = null;
				if (snapshot != null) {
					try {
						log = snapshotLog.getSnapshotLog(newContentProvider.getConfig(), item.getText(TABLE_NAME));
					} catch (UMException ex) {
						logger.throwing(ex);
					}
				}

				// log stays null both when the snapshot has no change log and when reading it
				// threw UMException; both cases show the same info dialog.
				if (log == null) {
					CustomMessageDialog.showDlg(getShell(), "Info", "There is no change log in snapshot.",
							DialogType.INFO, true);
				} else {
					snapshotDialog = new SnapshotChangeLogDialog(getShell(), log, item.getText(TABLE_NAME));

					int ret = snapshotDialog.open();
					if (ret == org.eclipse.jface.window.Window.OK) {
						logger.trace("\tSuccess to open snapshot log dialog");
					} else {
						logger.error("Fail to open snapshot log dialog");
					}
				}
			}
		});

		// Keyboard focus follows the pointer: the table takes focus while the mouse is over it and
		// hands focus back to the view when the mouse leaves.
		snapshotTable.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent event) {

				snapshotTable.setFocus();
			}

			@Override
			public void mouseExit(MouseEvent event) {

				thisView.setFocus();
			}

			@Override
			public void mouseEnter(MouseEvent event) {

				snapshotTable.setFocus();
			}
		});
	}

	/**
	 * Rebuilds the table for one distribution. With no latest snapshot the table stays empty.
	 * Otherwise row 0 is always the latest, tagged STATUS_LATEST, followed by either the full list
	 * or the manual list, with the latest removed by equals. For example, all = [s3 latest, s2,
	 * s1] and manual = [s3, s1] gives Latest s3 and then s1 when show-all is off.
	 */
	private void showSnapshotTable(String distName) {
		snapshotTable.removeAll();
		snapshotTable.setHeaderVisible(true);

		Snapshot latestSnapshot = repositoryController.getLatestSnapshot(distName);
		if (latestSnapshot == null) {
			return;
		}

		addLatestItemToSnapshotTable(latestSnapshot);
		if (btnShowAll.getSelection()) {
			SnapshotList allSnapshots = repositoryController.getSnapshotList(distName);
			// Only the show-all path checks for a missing list; the table already holds the latest
			// row when it returns.
			if (allSnapshots == null) {
				logger.trace("\tSelected distribution(" + distName + ") does not exist in repository");
				return;
			}
			for (Snapshot snapshot : allSnapshots) {
				if (!latestSnapshot.equals(snapshot)) {
					addItemToSnapshotTable(snapshot);
				}
			}
		} else {
			SnapshotList snapshots = repositoryController.getManualSnapshotList(distName);
			for (Snapshot snapshot : snapshots) {
				if (!latestSnapshot.equals(snapshot)) {
					addItemToSnapshotTable(snapshot);
				}
			}
		}
	}

	/**
	 * Overload chain that ends in the three-argument version; a null snapshot adds no row.
	 */
	private void addItemToSnapshotTable(Snapshot snapshot) {
		if (snapshot == null) {
			return;
		}
		addItemToSnapshotTable(snapshot.getName(), snapshot.getTime());
	}

	private void addLatestItemToSnapshotTable(Snapshot snapshot) {
		addItemToSnapshotTable(STATUS_LATEST, snapshot.getName(), snapshot.getTime());
	}

	private void addItemToSnapshotTable(String name, Date date) {
		addItemToSnapshotTable("", name, date);
	}

	/**
	 * Fills the row by the column constants. The date uses Date.toString formatting, and a null
	 * date leaves the cell blank with a warning.
	 */
	private void addItemToSnapshotTable(String status, String name, Date date) {
		TableItem item = new TableItem(snapshotTable, SWT.NONE);
		item.setText(TABLE_STATUS, status);
		item.setText(TABLE_NAME, name);
		if (date != null) {
			item.setText(TABLE_DATE, date.toString());
		} else {
			logger.warn("Date is null");
			item.setText(TABLE_DATE, "");
		}
	}

	/**
	 * Re-queries the table for currentDistribution on every mouse-up. The rebuild drops any row
	 * selection, but snapshotPath keeps its previous value.
	 */
	private void handleBtnShowAll(WizardUIResourceHandler uiRsrcHandler) {
		btnShowAll.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent event) {
				logger.trace("btnShowAll : " + btnShowAll.getSelection());
				showSnapshotTable(currentDistribution);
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
	 * Turning auto update on leaves no row selected, disables the table and show-all, and clears
	 * snapshotPath. Turning it off re-enables them and selects row 0, which is always the latest,
	 * storing its path. An empty table is left with nothing selected.
	 */
	private void handleBtnAutoUpdate(WizardUIResourceHandler uiRsrcHandler) {
		btnAutoUpdate.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent event) {
				logger.trace("btnAutoUpdate : " + btnAutoUpdate.getSelection());
				if (btnAutoUpdate.getSelection()) {
					if (snapshotTable.getItemCount() > 0) {
						snapshotTable.select(0);
						snapshotTable.deselectAll();
					}
					snapshotTable.setEnabled(false);
					btnShowAll.setEnabled(false);

					snapshotPath = "";
				} else {
					snapshotTable.setEnabled(true);
					btnShowAll.setEnabled(true);
					if (snapshotTable.getItemCount() > 0) {
						snapshotTable.select(0);
						setSnapshotPathByName(snapshotTable.getSelection()[0].getText(TABLE_NAME));
					} else {
						snapshotTable.deselectAll();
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
	 * Set the snapshot path from current snapshot name
	 * 
	 * @param name
	 *            snapshot name
	 */
	public void setSnapshotPathByName(String name) {
		// Looks the name up in the full snapshot list of currentDistribution, not only in the rows
		// shown. A missing distribution leaves both fields unchanged. An unknown name clears
		// snapshotPath but keeps the previous snapshotName.
		SnapshotList snapshotSet = repositoryController.getSnapshotList(currentDistribution);
		if (snapshotSet == null) {
			logger.warn(ErrorCode.DISTRIBUTION_NOT_FOUND.getErrorMessage());
			return;
		}
		Snapshot currentSnapshot = snapshotSet.getSnapshotByName(name);
		if (currentSnapshot != null) {
			snapshotPath = currentSnapshot.getPath();
			snapshotName = name;
		} else {
			snapshotPath = "";
		}
	}

	private void handleComboDistribution(WizardUIResourceHandler uiRsrcHandler) {
		// The mouse wheel must not change the selected distribution.
		comboDistribution.addListener(SWT.MouseWheel, new Listener() {
			// Clearing doit drops wheel events over the combo.
			@Override
			public void handleEvent(Event event) {
				event.doit = false;
			}
		});

		comboDistribution.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Choosing the distribution that is already current does nothing.
				String distribution = comboDistribution.getText();

				if (currentDistribution.equals(distribution)) {
					return;
				}
				boolean isExtUpdateRemote = true;
				Distribution distributionByName;

				// The table is loaded first, and the choice commits only when it yields rows. If
				// no snapshot exists, currentDistribution keeps its old value while the combo
				// shows the new text and the table stays empty and unselected.
				showSnapshotTable(distribution);
				if (snapshotTable.getItemCount() > 0) {
					currentDistribution = distribution;
					// Both branches select the first row, but only the manual mode records its
					// path, since auto update keeps snapshotPath empty.
					if (btnAutoUpdate.getSelection()) {
						snapshotTable.select(0);
					} else {
						snapshotTable.select(0);
						setSnapshotPathByName(snapshotTable.getSelection()[0].getText(TABLE_NAME));
					}

					// When the new distribution has the same non-empty id as the current one, for
					// example both "X", isExtUpdateRemote becomes false and extensions are
					// reloaded with onlyRemote false.
					distributionByName = repositoryController.getDistributionByName(distribution);
					if (currentDistirbutionId != null && currentDistirbutionId.length() > 0
							&& distributionByName != null && currentDistirbutionId.equals(distributionByName.getID())) {
						isExtUpdateRemote = false;
					}

					currentDistribution = distribution;
					currentDistirbutionId = (distributionByName != null) ? distributionByName.getID() : null;
					newContentProvider.getConfig().setFromWhere(Config.ConfDialog.SNAPSHOT);
					newContentProvider.getConfig().getConfigFile().setDistribution(currentDistribution);

					// The reload runs under a progress dialog because this handler is on the UI
					// thread and not inside another progress callback.
					reloadExtension(isExtUpdateRemote, true);

					if (extConfigView != null) {
						extConfigView.initializeData();
					}

					checkMBCSPathSDK(ConfigKind.DIST);
				} else {
					snapshotTable.deselectAll();
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// Nothing to do
			}
		});
	}

	/**
	 * Null entries are skipped. After adding, every item, including those already present, is
	 * sorted and written back, and duplicates are kept. For example, existing ["b"] plus ["c",
	 * "a"] gives ["a", "b", "c"]. Callers select an item afterwards.
	 */
	private void addItemToCombo(Combo combo, Collection<String> list) {
		if (combo == null || list == null) {
			return;
		}

		for (String dist : list) {
			if (dist != null) {
				combo.add(dist);
			}
		}
		String[] items = combo.getItems();
		Arrays.sort(items);
		combo.setItems(items);
	}

	// This is for the package repository
	private void handleBtnRefresh(WizardUIResourceHandler uiRsrcHandler) {
		// Apply resolves the combo text in this order: an alternative label, then a zip path, then
		// a well-formed URL; anything else raises an error dialog. The multibyte-path check runs
		// afterwards in every case, even after an error.
		btnApply.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {

				/* set color normal */
				setNormalColor();

				boolean isAlter = false;
				String changeServerUrl = comboPackageServer.getText();

				// The loop does not stop at a match, so every alternative whose label equals the
				// text triggers a change. Each change uses the alternative's raw repository rather
				// than the displayed label.
				for (AlternativeInformation alterInfo : alterativeInfos) {
					String diff = alterInfo.getName() + " - " + PathUtil.get(alterInfo.getRepository());
					if (diff.equals(changeServerUrl)) {
						isAlter = true;
						onChangeServerBaseURL(true, alterInfo.getRepository(), alterInfo);
					}
				}

				// Separator labels fall through here and change nothing.
				if (!isAlter && !changeServerUrl.equals(SEP_STRING_01) && !changeServerUrl.equals(SEP_STRING_02)) {
					if (changeServerUrl.endsWith(SDK_IMAGE_ZIP_EXTENSION)) {
						checkAndLoadSDKImage(changeServerUrl);
					} else if (NetworkUtil.isURL(changeServerUrl)) {
						onChangeServerBaseURL(true, changeServerUrl, null);
					} else {
						CustomMessageDialog.showDlg(thisView.getShell(), "Error",
								ErrorCode.INVALID_INPUT_URL_FORMAT.getErrorMessage(), DialogType.ERROR, true);
					}
				}

				checkMBCSPathSDK(ConfigKind.REPO);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// Nothing to do
			}
		});
	}

	/**
	 * Acts on mouse-down. A null path from the dialog, which is what a cancel returns, is only
	 * logged.
	 */
	private void handleBtnBrowse() {
		btnBrowse.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				String strDir = showSettingInstallpathDlg();

				if (strDir != null) {
					checkAndLoadSDKImage(strDir);
					checkMBCSPathSDK(ConfigKind.REPO);
				} else {
					logger.error("Fail to open SDK image selection file dialog.");
				}
			}
		});
	}

	/**
	 * Check image file whether it is right image file then load it.
	 * 
	 * @param strDir
	 */
	private void checkAndLoadSDKImage(String strDir) {
		// Steps run in this order: check the suffix, check that the zip holds the package list,
		// extract image.info and the package list into <config home>/image-cache/<zip name>, read
		// origin, distribution and distribution_id, then switch the working state to LOCAL. Every
		// failure shows an error dialog and clears labelError. Fields changed before a failure
		// keep their new values.
		boolean isExtUpdateRemote = true;

		logger.info("Success to open SDK image selection file dialog.");
		logger.trace("\tSDK image File selection => " + strDir);

		// Check on sdk image file.
		if (strDir.endsWith(SDK_IMAGE_ZIP_EXTENSION)) {
			// Only the package list entry is checked here; image.info is checked during
			// extraction, which fails into the catch below if it is missing.
			if (validation(strDir, IMAGE_FILE) == true) {
				// Assigned before extraction, so a failed extraction still leaves imageFile and
				// the combo text pointing at the new file.
				imageFile = new File(strDir);
				logger.trace("\tPackage list file found in SDK image => " + strDir);
				comboPackageServer.setText(strDir);

				// One cache directory per zip file name; for example, "/tmp/sdk.zip" unpacks into
				// image-cache/sdk.zip under the manager config home.
				String unzipTargetDir = PathUtil.get(Config.getManagerConfigHome(), "image-cache",
						imageFile.getName());

				ZipLibrary zlpLibrary = null;
				try {
					// must have info file
					zlpLibrary = new ZipLibrary(imageFile.getAbsolutePath(), null);
					List<String> fileNames = new ArrayList<String>();
					fileNames.add("image.info");
					fileNames.add(PackageManager.getPackageListFileName());
					zlpLibrary.unzipSelectedList(unzipTargetDir, fileNames);

					localRepoPath = unzipTargetDir;

					newContentProvider.getRepoMgr().setImageFileName(imageFile.getAbsolutePath());

					imgInfo = new ImageInformation(localRepoPath);
					imgInfo.loadImageInfo();

					/* set modified repository URL and refresh DB data. */
					String repoURL = NetworkUtil.normalizeURL(imgInfo.getValue("origin"));
					String distName = imgInfo.getValue("distribution");
					String distributionID = imgInfo.getValue("distribution_id");

					labelError.setText("Origin Repository: " + repoURL);
					labelError.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
					labelError.setEnabled(true);
					btnAutoUpdate.setEnabled(false);

					// Same rule as in the distribution handler: a matching non-empty distribution
					// id means the extensions do not need a remote reload.
					if (currentDistirbutionId != null && currentDistirbutionId.length() > 0
							&& currentDistirbutionId.equals(distributionID)) {
						isExtUpdateRemote = false;
					}

					currentServerType = ServerType.LOCAL;
					currentRepository = repoURL;
					currentDistribution = distName;
					currentDistirbutionId = distributionID;
					newContentProvider.getConfig().setFromWhere(Config.ConfDialog.LOCAL_IMAGE);
					newContentProvider.getConfig().getConfigFile().setRepository(currentRepository);
					newContentProvider.getConfig().getConfigFile().setDistribution(currentDistribution);

					// An image carries one distribution, so the combo is reduced to that single
					// entry. The table is cleared because no snapshot list is loaded for an image.
					comboDistribution.removeAll();
					List<String> distributions = new ArrayList<String>();
					distributions.add(currentDistribution);
					addItemToCombo(comboDistribution, distributions);
					comboDistribution.select(0);
					comboDistribution.setText(comboDistribution.getItem(0));
					snapshotTable.removeAll();

					reloadExtension(isExtUpdateRemote, true);

					if (extConfigView != null) {
						extConfigView.initializeData();
					}

				} catch (Exception ex) {
					logger.warn(ex);
					CustomMessageDialog.showDlg(thisView.getShell(), "Error",
							ErrorCode.FAIL_TO_EXTRACT_SDK_IMAGE_FILE.getErrorMessage(), DialogType.ERROR, true);
					labelError.setText("");
					return;
				} finally {
					// Runs on both paths, including the early return from the catch block.
					if (zlpLibrary != null) {
						zlpLibrary.close();
					}
				}
			} else {
				logger.error("Package list file not found is SDK image => " + strDir);
				CustomMessageDialog.showDlg(thisView.getShell(), "Error",
						ErrorCode.INVALID_IMAGE_FILE.getErrorMessage(), DialogType.ERROR, true);
				labelError.setText("");
				return;
			}
		} else {
			CustomMessageDialog.showDlg(thisView.getShell(), "Error",
					ErrorCode.INVALID_IMAGE_FILE_EXTENSION.getErrorMessage(), DialogType.ERROR, true);
			labelError.setText("");
			return;
		}
	}

	/**
	 * With isForceUpdate false, selecting the repository that is already current is skipped; every
	 * caller shown passes true. The network work runs inside a progress dialog, and any exception
	 * escaping it is logged and swallowed.
	 */
	private void onChangeServerBaseURL(boolean isForceUpdate, final String changeServerUrl, final AlternativeInformation alterInfo) {

		// if isForceUpdate is true => force update
		if (isForceUpdate == false) {
			if (currentRepository != null && currentRepository.equals(changeServerUrl)) {
				return;
			}
		}

		try {
			CustomProgressDialog progressbar = new CustomProgressDialog(getShell(), null);
			progressbar.run(new CallableWithMonitor<Void>() {

				@Override
				public Void call(IProgressMonitor monitor) throws Exception {
					try {
						monitor.beginTask("Connecting...", IProgressMonitor.UNKNOWN);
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
	 * refreshDistribution throws UMException when the repository cannot be read or refreshed. On
	 * success, the widgets are updated inside syncExec and only then is currentRepository
	 * assigned, so setPackageServerEnv still sees the previous repository. On failure the working
	 * selection is cleared and the UI shows the error.
	 */
	private void serverChangeAction(final String changeServerUrl, final AlternativeInformation alterInfo) {

		try {
			refreshDistribution(changeServerUrl);
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					comboPackageServer.setText(changeServerUrl);
					addToRepositoryHistory(changeServerUrl, alterInfo);
					setServerChange(changeServerUrl, alterInfo);
				}
			});
			currentRepository = changeServerUrl;

		} catch (UMException e) {
			currentDistribution = "";
			currentRepository = "";

			final String errMsg = e.getMessage();
			// Runs without its own progress dialog because this code already executes inside one.
			reloadExtension(true, false);

			display.syncExec(new Runnable() {
				@Override
				public void run() {
					labelError.setText(errMsg);
					labelError.setEnabled(false);
					labelError.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_READYPAGE_DIRECTORY_ERROR));
					isNetworkOK = false;
					// Drops the repository manager's loaded data, so later lookups by distribution
					// name find nothing until a refresh succeeds.
					repositoryController.clearData();
					comboDistribution.removeAll();
					comboDistribution.clearSelection();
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

	/**
	 * Exact, case-sensitive search. Alternatives are never added, and a new URL is appended to
	 * both the local list and the combo. The config's persisted history is updated separately, in
	 * setServerChange.
	 */
	private void addToRepositoryHistory(String targetURL, AlternativeInformation alterInfo) {
		if (targetURL == null) {
			return;
		}

		boolean found = false;
		for (String historyURL : repositoryHistoryList) {
			if (historyURL.equals(targetURL)) {
				found = true;
				break;
			}
		}

		if ((found == false) && (alterInfo == null)) {
			repositoryHistoryList.add(targetURL);
			comboPackageServer.add(targetURL);
		}
	}

	/**
	 * Called if it is changed serverURL.
	 * 
	 * @param changeServerUrl
	 */
	private void setServerChange(String changeServerUrl, AlternativeInformation alterInfo) {
		// setPackageServerEnv returns true on every path it completes, so only URLs that are not
		// alternatives reach the config's repository history.
		logger.trace("setServerChange start.");
		if (setPackageServerEnv(changeServerUrl, alterInfo) == true) {
			if (alterInfo == null) {
				newContentProvider.getConfig().addRepoHistory(changeServerUrl);
			}
		}
		logger.trace("setServerChange end.");
	}

	/**
	 * Restore the normal foreground color of the package server combo.
	 */
	private void setNormalColor() {
		// Falls back to system black when no earlier color is stored.
		if (oldColor != null) {
			comboPackageServer.setForeground(oldColor);
		} else {
			comboPackageServer.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		}
	}

	/**
	 * Initialize new Server information
	 * 
	 * @param packageServerPath
	 */
	private boolean setPackageServerEnv(String packageServerPath, AlternativeInformation alterInfo) {
		// Rebuilds the distribution combo from the refreshed controller and picks one entry. When
		// currentDistribution is still listed, it is kept and extensions reload locally; otherwise
		// the first entry is used. For an alternative, its own distribution is preferred. It then
		// reloads extensions without a progress dialog, refills the snapshot table and selects its
		// first row.
		comboPackageServer.setText(packageServerPath);
		boolean isExtUpdateRemote = true;
		String tmpDistirbutionId = "";

		// init repository distribution data
		comboDistribution.removeAll();
		List<String> distributions = repositoryController.getDistributionList();
		addItemToCombo(comboDistribution, distributions);

		int indexOf = -1;
		currentServerType = ServerType.SNAPSHOT;

		// Case-insensitive comparison. Because serverChangeAction assigns currentRepository only
		// after this runs, this branch means the same repository was applied again, and the
		// config's distribution is not rewritten.
		if (packageServerPath != null && packageServerPath.equalsIgnoreCase(currentRepository)) {
			if (comboDistribution.getItemCount() > 0) {
				if (currentDistribution != null) {
					indexOf = comboDistribution.indexOf(currentDistribution);
				}

				// Index choice: for items [a, b, c] with currentDistribution "b", index 1 keeps b
				// and avoids the remote reload; with "z", index 0 switches to a.
				if (indexOf == -1) {
					indexOf = 0;
				} else {
					isExtUpdateRemote = false;
				}

				currentDistribution = comboDistribution.getItem(indexOf);
				comboDistribution.select(indexOf);
				comboDistribution.setText(currentDistribution);
				labelError.setText("");
				labelError.setEnabled(false);
				isNetworkOK = true;
				btnAutoUpdate.setEnabled(true);

			}
		} else {
			if (comboDistribution.getItemCount() > 0) {
				if (alterInfo == null) {
					if (currentDistribution != null) {
						indexOf = comboDistribution.indexOf(currentDistribution);
					}

					if (indexOf == -1) {
						indexOf = 0;
					} else {
						isExtUpdateRemote = false;
					}

					currentDistribution = comboDistribution.getItem(indexOf);
					comboDistribution.select(indexOf);
					comboDistribution.setText(currentDistribution);

					// to check whether it is same distribution ID on
					// others repository
					tmpDistirbutionId = repositoryController.getDistributionByName(currentDistribution).getID();
					// A different repository can still serve the same distribution; an equal
					// non-empty id keeps the extension reload local.
					if (currentDistirbutionId != null && currentDistirbutionId.length() > 0
							&& currentDistirbutionId.equals(tmpDistirbutionId)) {
						isExtUpdateRemote = false;
					}
					currentDistirbutionId = tmpDistirbutionId;

					labelError.setText("");
					labelError.setEnabled(false);
					btnAutoUpdate.setEnabled(true);
					isNetworkOK = true;
				} else {
					if (currentDistribution != null) {
						// The guard tests currentDistribution, but the lookup uses the
						// alternative's distribution. When currentDistribution is null, indexOf
						// stays -1 and the first entry is chosen.
						indexOf = comboDistribution.indexOf(alterInfo.getDistribution());
					}

					if (indexOf == -1) {
						indexOf = 0;
					} else {
						isExtUpdateRemote = false;
					}

					currentDistribution = comboDistribution.getItem(indexOf);
					comboDistribution.select(indexOf);
					comboDistribution.setText(currentDistribution);

					// to check whether it is same distribution ID on
					// others repository
					tmpDistirbutionId = repositoryController.getDistributionByName(currentDistribution).getID();
					if (currentDistirbutionId != null && currentDistirbutionId.length() > 0
							&& currentDistirbutionId.equals(tmpDistirbutionId)) {
						isExtUpdateRemote = false;
					}
					currentDistirbutionId = tmpDistirbutionId;

					labelError.setText("");
					labelError.setEnabled(false);
					btnAutoUpdate.setEnabled(true);
					isNetworkOK = true;
				}

				newContentProvider.getConfig().getConfigFile().setDistribution(currentDistribution);
			}
		}

		reloadExtension(isExtUpdateRemote, false);

		if (extConfigView != null) {
			extConfigView.initializeData();
		}

		// clearAll only blanks the row texts; showSnapshotTable then removes the rows and adds
		// fresh ones.
		snapshotTable.clearAll();
		showSnapshotTable(comboDistribution.getText());

		if (snapshotTable.getItems().length > 0) {
			snapshotTable.setSelection(0);
		}

		// Auto update is re-enabled here even when no distributions were found.
		btnAutoUpdate.setEnabled(true);
		return true;
	}

	/**
	 * The distribution list is read before the config file is touched, so a failure there leaves
	 * the repository untouched. A failed refresh restores the installed repository in the config
	 * file before rethrowing. Only a successful refresh replaces repositoryController.
	 */
	private void refreshDistribution(String newRepoURL) throws UMException {
		RepositoryUtil.readDistributionListFromRepository(newContentProvider.getConfig(), newRepoURL);

		try {
			newContentProvider.getConfig().getConfigFile().setRepository(newRepoURL);

			boolean initDistribution;
			initDistribution = newContentProvider.getRepoMgr().refresh();

			if (!initDistribution) {
				throw new UMException(ErrorCode.CANNOT_CONNECT_REPOSITORY);
			}
		} catch (UMException e) {
			newContentProvider.getConfig().getConfigFile().setRepository(installedRepository);
			throw e;
		}
		repositoryController = newContentProvider.getRepoMgr();
	}

	private void handleComboPackageServer(WizardUIResourceHandler uiRsrcHandler) {
		// Clicking the combo resets its text color to the normal color.
		comboPackageServer.addMouseListener(new MouseListener() {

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

		// Enter applies the typed text: a zip path goes to the image loader and anything else to
		// the network path. Unlike Apply, there is no URL format check and no alternative-label
		// matching here.
		comboPackageServer.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent event) {
				if (event.keyCode == SWT.KEYPAD_CR || event.keyCode == SWT.CR) {
					String changeServerUrl = comboPackageServer.getText();
					if (changeServerUrl.endsWith(SDK_IMAGE_ZIP_EXTENSION)) {
						checkAndLoadSDKImage(changeServerUrl);
					} else {
						onChangeServerBaseURL(true, changeServerUrl, null);
					}
					checkMBCSPathSDK(ConfigKind.REPO);
				}
			}

			@Override
			public void keyPressed(KeyEvent event) {
			}
		});
		comboPackageServer.addSelectionListener(new SelectionListener() {

			// Per-listener flag. On Windows the first selection event only sets it and is
			// otherwise ignored; on other platforms it is forced true before each event, so every
			// selection is handled.
			private boolean comboPackageServerFirstSelection = false;

			@Override
			public void widgetSelected(SelectionEvent event) {

				// On Windows the first selection event is ignored.
				if (!PlatformUtil.isWindows()) {
					comboPackageServerFirstSelection = true;
				}

				if (comboPackageServerFirstSelection) {

					boolean isAlter = false;
					String changeServerUrl = comboPackageServer.getText();

					// Same resolution order as the Apply handler: alternative labels first, then
					// zip paths, then anything else as a URL; separator labels do nothing.
					for (AlternativeInformation alterInfo : alterativeInfos) {
						String diff = alterInfo.getName() + " - " + PathUtil.get(alterInfo.getRepository());
						if (diff.equals(changeServerUrl)) {
							isAlter = true;
							onChangeServerBaseURL(true, alterInfo.getRepository(), alterInfo);
						}
					}

					if (!isAlter && !changeServerUrl.equals(SEP_STRING_01) && !changeServerUrl.equals(SEP_STRING_02)) {
						if (changeServerUrl.endsWith(SDK_IMAGE_ZIP_EXTENSION)) {
							checkAndLoadSDKImage(changeServerUrl);
						} else {
							onChangeServerBaseURL(true, changeServerUrl, null);
						}
					}
					checkMBCSPathSDK(ConfigKind.REPO);
				} else {
					comboPackageServerFirstSelection = true;
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// Nothing to do
			}
		});
	}

	/**
	 * Check a valid of package list file.
	 */
	private boolean validation(String strDir, int fileStyle) {
		// An unreadable or missing zip returns false. Otherwise the result is whether the required
		// entry for fileStyle exists, and the zip is closed on every path after opening.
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
			logger.info("This platform must have package list file as '" + packageList + "'");
			entry = zipFile.getEntry(packageList);
		} else if (fileStyle == PATCH_FILE) {
			String scriptFile = ManagerConstants.SDK_PATCH_SCRIPT;
			logger.trace("\tPatch must have execute script file as '" + scriptFile + "'");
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
		return (entry != null);
	}

	private String showSettingInstallpathDlg() {
		// Only "*.zip" files are offered, and open returns null when the user cancels.
		FileDialog dlg = new FileDialog(getShell());
		dlg.setFilterExtensions(new String[] { "*.zip" });
		dlg.setText("Select a SDK image file.");

		String strDir = null;
		try {
			// The parent and the shell are disabled while the modal file dialog is open, and the
			// configuration dialog is flagged. The finally block enables the shell again, and it
			// re-enables the parent and clears the flag only if the parent was not disposed
			// meanwhile.
			parent.setEnabled(false);
			getShell().setEnabled(false);
			configDialog.setFileDialogOpened(true);
			strDir = dlg.open();
		} catch (SWTException e) {
			logger.throwing(e);
			return strDir;
		} finally {
			getShell().setEnabled(true);
			if (!parent.isDisposed()) {
				// The owner is still alive, so enable it again.
				parent.setEnabled(true);
				configDialog.setFileDialogOpened(false);
			}
		}

		return strDir;
	}

	/**
	 * Runs only with a non-empty repository and distribution that the controller knows. Image info
	 * is cleared and the server type set to SNAPSHOT before anything is decided, so these stay
	 * changed even if the user later declines. Unchanged settings, or a changed repository with
	 * the same distribution id, lead to a refresh or, for an older snapshot, an uninstall prompt.
	 * Any other change asks to uninstall everything.
	 */
	private void onClickConfirmButtonForNetworkInstall() {

		if (currentDistribution == null || currentRepository == null || currentDistribution.isEmpty()
				|| currentRepository.isEmpty()) {
			return;
		}

		Distribution distributionByName = repositoryController.getDistributionByName(currentDistribution);

		if (distributionByName == null) { // return if there is no Distribution
			return;
		}

		currentDistirbutionId = distributionByName.getID();

		Config config = newContentProvider.getConfig();

		// Set the new ServerType
		if (config.getImageFileInfo() != null) {
			// Switching to a network repository discards any stored image information.
			config.setImageFileInfo(null);
		}
		config.setServerType(ServerType.SNAPSHOT);

		/* check whether distribution or repository is changed. */
		if (installedDistribution.equals(currentDistribution) && installedRepository.equals(currentRepository)) {
			// Reached only when both the distribution and the repository equal the installed ones.
			SnapshotList snapshotSet = repositoryController.getSnapshotList(currentDistribution);
			if (snapshotSet == null) {
				logger.warn(ErrorCode.DISTRIBUTION_NOT_FOUND.getErrorMessage());
				return;
			}
			// Snapshot resolution order: by name, then the same string used as a path, then the
			// latest snapshot of the distribution.
			Snapshot snapshotByName = snapshotSet.getSnapshotByName(snapshotName);
			if (snapshotByName == null) {
				snapshotByName = snapshotSet.getSnapshotByPath(snapshotName);
			}
			if (snapshotByName == null) {
				logger.warn("Snapshot is not exists.");
				snapshotByName = repositoryController.getLatestSnapshot(currentDistribution);
			}

			String addURLPath = NetworkUtil.getURL(currentRepository, currentDistribution);
			// When the target snapshot is older than what is installed, every installed package
			// must go, so the user is asked first.
			if (snapshotByName != null && newContentProvider.getPkgMgr().isOutdatedSnapshotURL(addURLPath, snapshotByName.getPath())) {
				logger.trace("Selected snapshot is need to uninstall all installed packages.");
				boolean deleteConfirm = checkUninstallSDK("The version of target packages are older than those of the installed.\nThe Package Manager is supposed to uninstall all installed packages.\nDo you want to continue?");
				if (deleteConfirm == false) {
					// Declining puts the installed repository back into the config file and
					// returns without calling okPressed.
					newContentProvider.getConfig().getConfigFile().setRepository(installedRepository);
					return;
				}
				configDialog.setServerChanged(true);
				newContentProvider.getConfig().setSnapshotPath(snapshotByName.getPath());
				setRemoteServerInfo();
				configDialog.okPressed();
			} else {
				logger.trace("Selected snapshot is only need refresh information.");
				if (snapshotByName != null) {
					newContentProvider.getConfig().setSnapshotPath(snapshotByName.getPath());
				}
				configDialog.setRefreshNeeded(true);
				setRemoteServerInfo();
				configDialog.okPressed();
			}
		} else {
			// prevent case of updating the repository in changing URL
			boolean deleteConfirm;
			// A repository change whose distribution keeps the same non-empty id is handled like
			// an unchanged setting, so a mirror of the same distribution does not force an
			// uninstall.
			if (currentDistirbutionId != null && !currentDistirbutionId.isEmpty()) {
				if (installedDistirbutionId != null && !installedDistirbutionId.isEmpty()
						&& currentDistirbutionId.equals(installedDistirbutionId)) {
					SnapshotList snapshotSet = repositoryController.getSnapshotList(currentDistribution);
					if (snapshotSet == null) {
						logger.warn(ErrorCode.DISTRIBUTION_NOT_FOUND.getErrorMessage());
						return;
					}
					Snapshot snapshotByName = snapshotSet.getSnapshotByName(snapshotName);
					if (snapshotByName == null) {
						snapshotByName = snapshotSet.getSnapshotByPath(snapshotName);
					}
					if (snapshotByName == null) {
						logger.warn("Snapshot is not exists.");
						snapshotByName = repositoryController.getLatestSnapshot(currentDistribution);
					}

					String addURLPath = NetworkUtil.getURL(currentRepository, currentDistribution);
					if (snapshotByName != null && newContentProvider.getPkgMgr().isOutdatedSnapshotURL(addURLPath, snapshotByName.getPath())) {
						logger.trace("Selected snapshot is need to uninstall all installed packages.");
						deleteConfirm = checkUninstallSDK("The version of target packages are older than those of the installed.\nThe Package Manager is supposed to uninstall all installed packages.\nDo you want to continue?");
						if (deleteConfirm == false) {
							newContentProvider.getConfig().getConfigFile().setRepository(installedRepository);
							return;
						}
						configDialog.setServerChanged(true);
						newContentProvider.getConfig().setSnapshotPath(snapshotByName.getPath());
						setRemoteServerInfo();
						configDialog.okPressed();
					} else {
						logger.trace("Selected snapshot is only need refresh information.");
						if (snapshotByName != null) {
							newContentProvider.getConfig().setSnapshotPath(snapshotByName.getPath());
						}
						configDialog.setRefreshNeeded(true);
						setRemoteServerInfo();
						configDialog.okPressed();
					}
				} else {
					// A different or unknown distribution id always requires removing installed
					// packages, subject to the user's confirmation.
					deleteConfirm = checkUninstallSDK("The server URL or distribution is changed.\n Package Manager is supposed to uninstall all installed packages.\nDo you want to continue?");
					if (deleteConfirm == false) {
						newContentProvider.getConfig().getConfigFile().setRepository(installedRepository);
						return;
					}
					doActionDeleteOldSDK();
				}
			} else {
				deleteConfirm = checkUninstallSDK("The server URL or distribution is changed.\n Package Manager is supposed to uninstall all installed packages.\nDo you want to continue?");
				if (deleteConfirm == false) {
					newContentProvider.getConfig().getConfigFile().setRepository(installedRepository);
					return;
				}
				doActionDeleteOldSDK();
			}
		}
	}

	private void doActionDeleteOldSDK() {
		// set default snapshot path
		if (btnAutoUpdate.getSelection()) {
			try {
				Snapshot latestSnapshot = repositoryController.getLatestSnapshot(currentDistribution);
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

		newContentProvider.getConfig().setSnapshotPath(snapshotPath);

		/* if server changed the snapshot should be initialized. */
		newContentProvider.getConfig().setInstalledSnapshot("");

		/* set uninstall flag the case of changing server. */
		configDialog.setServerChanged(true);

		/*
		 * set to configuration dialog options to refresh repository with
		 * configuration
		 */
		setRemoteServerInfo();
		// Hands control back to the dialog once the uninstall flag and remote settings are
		// recorded.
		configDialog.okPressed();
	}

	/**
	 * Set it all configuration to remote server to refresh repository
	 */
	private void setRemoteServerInfo() {
		// Copies the working network selection into the dialog and the repository controller,
		// always with the SNAPSHOT server type.
		configDialog.setSelectedDistribution(currentDistribution);
		configDialog.setSelectedRepository(currentRepository);
		configDialog.setDistributionId(currentDistirbutionId);
		configDialog.setAutoUpdate(btnAutoUpdate.getSelection());
		configDialog.setSelectedSnapshotPath(snapshotPath);
		configDialog.setSelectedServerType(ServerType.SNAPSHOT);

		/* set current distribution and ServerType on repository class */
		repositoryController.setCurrentDistribution(currentDistribution);
		repositoryController.setServerType(ServerType.SNAPSHOT);
	}

	/**
	 * The multibyte-path check runs first; a refusal stops everything, including the extension
	 * confirm. Otherwise the main SDK confirm runs by server type, and the extension view confirms
	 * after it even when the main confirm returned early.
	 */
	public void onClickConfirm() {
		if (checkMBCSPathSDK(ConfigKind.ALL) == false) {
			return;
		}

		if (currentServerType == ServerType.SNAPSHOT) {
			onClickConfirmButtonForNetworkInstall();

			// check the network error.
			if (isNetworkOK) {
				// The repository manager takes the network state recorded by the last load.
				newContentProvider.getRepoMgr().setNetworkOK(true);
			} else {
				newContentProvider.getRepoMgr().setNetworkOK(false);
			}

			// set refresh control.
			if (newContentProvider.getRepoMgr().ispNetworkOK() == false
					&& newContentProvider.getRepoMgr().isNetworkOK() == true) {
				// A refresh is requested when ispNetworkOK() is false and isNetworkOK() is true.
				configDialog.setRefreshNeeded(true);
			}

		} else if (currentServerType == ServerType.LOCAL) {
			onClickConfirmButtonForImageInstall();
		}

		if (extConfigView != null) {
			extConfigView.onClickConfirmButton();
		}
	}

	/**
	 * Does nothing until an image has been chosen. On success it stores the server type, adds the
	 * image path to the history, records the image info with the combo text and closes through
	 * okPressed.
	 */
	private void onClickConfirmButtonForImageInstall() {
		if (imageFile == null) {
			return;
		}

		if (workOnClickConfirmButtonForImageInstall() == false) {
			return;
		}

		newContentProvider.getConfig().setServerType(currentServerType);
		newContentProvider.getConfig().addRepoHistory(comboPackageServer.getText());
		newContentProvider.getConfig().setImageFileInfo(new ImageFileInfo(comboPackageServer.getText(), imgInfo));

		configDialog.okPressed();
	}

	/**
	 * Extract the selected SDK image and apply its configuration.
	 * 
	 * @return false if error.
	 */
	private boolean workOnClickConfirmButtonForImageInstall() {
		// Extracts the image again into the same cache directory and reloads image.info before
		// deciding. A failed extraction shows an error and returns false before any setting
		// changes.
		String unzipTargetDir = PathUtil.get(Config.getManagerConfigHome(), "image-cache",
				imageFile.getName());
		ZipLibrary zlpLibrary = null;
		try {
			zlpLibrary = new ZipLibrary(imageFile.getAbsolutePath(), null);
			List<String> fileNames = new ArrayList<String>();
			fileNames.add("image.info");
			fileNames.add(PackageManager.getPackageListFileName());
			zlpLibrary.unzipSelectedList(unzipTargetDir, fileNames);
		} catch (Exception e) {
			logger.warn(e);
			CustomMessageDialog.showDlg(thisView.getShell(), "Error",
					ErrorCode.FAIL_TO_EXTRACT_SDK_IMAGE_FILE.getErrorMessage(), DialogType.ERROR, true);
			return false;
		} finally {
			if (zlpLibrary != null) {
				zlpLibrary.close();
			}
		}

		localRepoPath = unzipTargetDir;
		newContentProvider.getRepoMgr().setImageFileName(imageFile.getAbsolutePath());

		imgInfo = new ImageInformation(localRepoPath);
		imgInfo.loadImageInfo();

		String repoURL = NetworkUtil.normalizeURL(imgInfo.getValue("origin"));
		String distName = imgInfo.getValue("distribution");
		String sdkImageDistributionID = imgInfo.getSDKImageDistributionID();

		boolean deleteConfirm;
		/* check whether distribution or repository is changed. */
		if ((distName != null && !distName.isEmpty() && installedDistribution != null && !installedDistribution.equals(distName))
				|| (repoURL != null && !repoURL.isEmpty() && installedRepository != null && !installedRepository.equals(repoURL))) {
			// prevent case of updating the repository in changing URL
			if (installedDistirbutionId == null || installedDistirbutionId.isEmpty() || sdkImageDistributionID == null
					|| sdkImageDistributionID.isEmpty() || !sdkImageDistributionID.equals(installedDistirbutionId)) {
				// Reached when the distribution or the repository differs and the image's
				// distribution id is missing or differs from the installed one. The user must
				// agree to uninstall. For example, installed "a" with id "X" against an image with
				// "b" and "Y" lands here, while "b" with id "X" goes to the outdated check
				// instead.
				deleteConfirm = checkUninstallSDK("The server URL or distribution is changed.\n Package Manager is supposed to uninstall all installed packages.\nDo you want to continue?");
				if (deleteConfirm == false) {
					newContentProvider.getConfig().getConfigFile().setRepository(installedRepository);
					return false;
				}
				configDialog.setServerChanged(true);
				setLocalServerInfo(repoURL, distName, sdkImageDistributionID);
			} else {
				// Same distribution id but a changed name or origin: an uninstall prompt appears
				// only when the image packages are older than the installed ones.
				if (newContentProvider.getPkgMgr().isOutdatedSnapshotURL(NetworkUtil.getFileURL(unzipTargetDir))) {
					deleteConfirm = checkUninstallSDK("The version of target packages are older than those of the installed.\nThe Package Manager is supposed to uninstall all installed packages.\nDo you want to continue?");
					if (deleteConfirm == false) {
						newContentProvider.getConfig().getConfigFile().setRepository(installedRepository);
						return false;
					}
					configDialog.setServerChanged(true);
					setLocalServerInfo(repoURL, distName, sdkImageDistributionID);
				} else {
					// Nothing is outdated, so the change only needs a refresh, with the cache
					// directory as the repository.
					configDialog.setServerChanged(false);
					configDialog.setRefreshNeeded(true);
					configDialog.setSelectedRepository(localRepoPath);
					configDialog.setSelectedServerType(ServerType.LOCAL);
					setLocalServerInfo(repoURL, distName, sdkImageDistributionID);
				}
			}
		} else if (newContentProvider.getPkgMgr().isOutdatedSnapshotURL(NetworkUtil.getFileURL(unzipTargetDir))) {
			deleteConfirm = checkUninstallSDK("The version of target packages are older than those of the installed.\nThe Package Manager is supposed to uninstall all installed packages.\nDo you want to continue?");
			if (deleteConfirm == false) {
				newContentProvider.getConfig().getConfigFile().setRepository(installedRepository);
				return false;
			}
			configDialog.setServerChanged(true);
			setLocalServerInfo(repoURL, distName, sdkImageDistributionID);
		} else {
			configDialog.setServerChanged(false);
			configDialog.setRefreshNeeded(true);
			configDialog.setSelectedRepository(localRepoPath);
			configDialog.setSelectedServerType(ServerType.LOCAL);
			setLocalServerInfo(repoURL, distName, sdkImageDistributionID);
		}
		return true;
	}

	/**
	 * An image has no snapshot choice, so auto update is forced on and the snapshot path is empty.
	 * The cache directory is the selected repository, and the image's origin is passed on
	 * separately.
	 */
	private void setLocalServerInfo(String repoURL, String distName, String distributionId) {
		configDialog.setSelectedRepository(localRepoPath);
		configDialog.setOriginRepo(repoURL);
		configDialog.setDistributionId(distributionId);
		configDialog.setSelectedServerType(ServerType.LOCAL);
		configDialog.setAutoUpdate(true);
		configDialog.setSelectedSnapshotPath("");
		configDialog.setSelectedDistribution(distName);

		/* set current distribution and ServerType on repository class */
		repositoryController.setCurrentDistribution(distName);
		repositoryController.setServerType(ServerType.LOCAL);
	}

	/**
	 * Asks only when packages are installed; with none installed it returns true without a dialog.
	 * Answering yes marks the dialog for uninstallation, and any other answer returns false.
	 */
	private boolean checkUninstallSDK(String msg) {
		boolean deleteConfirm = true;
		PackageSet installedPackages = newContentProvider.getPkgMgr().getInstalledPackages();

		if (installedPackages != null && !installedPackages.isEmpty()) {
			int confirm = CustomMessageDialog.showDlg(getShell(), "Warn of uninstalling SDK", msg, DialogType.WARNING,
					false);
			if (confirm == SWT.YES) {
				deleteConfirm = true;
			} else {
				deleteConfirm = false;
			}

			if (deleteConfirm == true) {
				configDialog.setUninstallation();
			}
		}
		return deleteConfirm;
	}

	private void preventMBCSPathSDK(String msg) {
		CustomMessageDialog.showDlg(getShell(), "Error of configuration", msg, DialogType.ERROR, false);
	}

	/**
	 * Names the setting being checked. The message is logged and inserted into the refusal text;
	 * ALL gets a separate wording.
	 */
	private enum ConfigKind {
		ALL("ALL"), REPO("repository"), DIST("distribution"), SNAPSHOT("snapshot");
		private String msg = "";

		private ConfigKind(String message) {
			msg = message;
		}

		public String getMessage() {
			return msg;
		}
	}

	/**
	 * Prevent updating SDK when urlPath or Snapshot Path is outdated or exists
	 * MBCS path libs in newer SDK.
	 * 
	 * @return Returns false if the chosen configuration is refused, otherwise
	 *         true.
	 */
	private boolean checkMBCSPathSDK(ConfigKind kind) {
		// Returns true, meaning allowed, whenever the check is switched off or the data needed for
		// it is missing. Otherwise it builds the repository-and-distribution URL and snapshot path
		// for SNAPSHOT mode, or the image cache's file URL with no snapshot for LOCAL mode, and
		// asks the package manager.
		logger.trace("\tCheck checkMBCSPathSDK => " + kind.getMessage());

		// -noMBCSCheck option
		if (UIMainOptions.noMBCSCheck) {
			logger.trace("\tOption : noMBCSCheck on.");
			return true;
		}

		String repoDistPath;
		String snapShotPath;

		if (currentServerType == ServerType.SNAPSHOT) {
			logger.trace("\tServer type: Repository");
			if (currentRepository == null || currentDistribution == null) {
				logger.warn("\tcurrentRepository | currentDistribution is NULL");
				return true;
			}

			String addURLPath = NetworkUtil.getURL(currentRepository, currentDistribution);

			SnapshotList snapshotSet = repositoryController.getSnapshotList(currentDistribution);
			if (snapshotSet == null) {
				logger.warn(ErrorCode.DISTRIBUTION_NOT_FOUND.getErrorMessage());
				return true;
			}

			// Resolves the snapshot the same way as the network confirm: by name, then by path,
			// then the latest.
			Snapshot snapshotByName = snapshotSet.getSnapshotByName(snapshotName);
			if (snapshotByName == null) {
				snapshotByName = snapshotSet.getSnapshotByPath(snapshotName);
			}
			if (snapshotByName == null) {
				logger.warn("Snapshot is not exists.");
				snapshotByName = repositoryController.getLatestSnapshot(currentDistribution);
			}

			repoDistPath = addURLPath;
			snapShotPath = (snapshotByName != null) ? snapshotByName.getPath() : null;
		} else {
			logger.trace("\tServer type: Image");
			if (imageFile == null) {
				logger.warn("Image file is null");
				return true;
			}

			String unzipTargetDir = PathUtil.get(Config.getManagerConfigHome(),
					"image-cache", imageFile.getName());

			repoDistPath = NetworkUtil.getFileURL(unzipTargetDir);
			snapShotPath = null;
		}

		// On refusal it shows the error dialog and returns false. The event handlers ignore the
		// result, so there it only warns, while onClickConfirm aborts.
		if (newContentProvider.getPkgMgr().isMBCSOutdatedPkgMgrSnapshotURL(repoDistPath, snapShotPath)) {
			if (kind == ConfigKind.ALL) {
				preventMBCSPathSDK("The Tizen Studio from the current configuration does not support directory paths with multibyte characters.\nPlease, restore the configuration or cancel the current configuration.");
			} else {
				preventMBCSPathSDK(String.format(
						"It is forbidden to apply the %s you chose because the Tizen Studio from the %s does not support directory paths with multibyte characters.",
						kind.getMessage(), kind.getMessage()));
			}
			return false;
		}
		return true;
	}

	/**
	 * True only when distribution and repository both equal the installed ones, the installed
	 * distribution is non-empty, and the current distribution id is non-empty and equals the
	 * installed id. A matching name and repository with a different or empty id gives false.
	 */
	public boolean isSameDistribution() {
		boolean isSame = false;

		if (currentDistribution.equals(installedDistribution) && currentRepository.equals(installedRepository)) {
			if ((currentDistirbutionId != null && !currentDistirbutionId.isEmpty())
					&& (installedDistribution != null && !installedDistribution.isEmpty())
					&& currentRepository.equals(installedRepository)
					&& currentDistirbutionId.equals(installedDistirbutionId)) {
				isSame = true;
			}
		} else {
			isSame = false;
		}
		return isSame;
	}

	/**
	 * Only network repositories are re-read. The combo text is applied again as a URL with a
	 * forced update.
	 */
	public void refreshRepository() {
		if (currentServerType == ServerType.SNAPSHOT) {
			String changeServerUrl = comboPackageServer.getText();
			onChangeServerBaseURL(true, changeServerUrl, null);
		}
	}

	/**
	 * Asks the extension repository manager to reinitialise with initOption(true, onlyRemote).
	 * isProgress chooses between wrapping the call in a progress dialog and calling it directly;
	 * callers already running inside a progress callback pass false. A UMException is printed and
	 * not passed on.
	 */
	public void reloadExtension(final boolean onlyRemote, boolean isProgress) {

		if (isProgress) {
			try {
				CustomProgressDialog progressbar = new CustomProgressDialog(thisView.getShell(), null);
				progressbar.run(new CallableWithMonitor<Void>() {
					@Override
					public Void call(IProgressMonitor monitor) throws Exception {
						try {
							monitor.beginTask("Connecting...", IProgressMonitor.UNKNOWN);
							newContentProvider.getExtRepoMgr().initOption(true, onlyRemote);
						} catch (UMException e) {
							e.printStackTrace();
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
				newContentProvider.getExtRepoMgr().initOption(true, onlyRemote);
			} catch (UMException e) {
				e.printStackTrace();
			}
		}
	}
}
