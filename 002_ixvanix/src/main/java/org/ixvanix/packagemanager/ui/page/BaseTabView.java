/*
 * Builds and refreshes one tab of the package manager window: a top strip of filters and action
 * buttons, a bordered component tree under a column header row, and a detail panel below. The
 * constructor stacks these parts vertically in a one-column grid, in the order they are created.
 * The tab type picks the tree class and decides whether the profile filter toggles exist at all.
 * Selecting an item in the tree feeds the detail panel. refresh and reload read install, update
 * and network state from shared singletons and push it into the buttons, the tree and the main
 * window.
 */
package org.ixvanix.packagemanager.ui.page;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolTip;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Component.InstallState;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.pkg.Package.ProfileType;
import org.ixvanix.packagemanager.ui.page.PackageManagerMainWindow.TabViewType;
import org.ixvanix.packagemanager.ui.page.custom.CustomCheckBoxButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomImageButton;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISingleSize;

public class BaseTabView extends CommonTabView {

	/**
	 * Key under which each profile toggle stores its ProfileType via setData;
	 * refreshProfileTypeButton reads it back to decide which toggles to show.
	 */
	private static final String PROFILE_BUTTON_KEY = "profile_button_key";
	protected PackageManagerMainWindow mainPage;

	// layout
	protected Composite topContainer;
	protected Composite titleContainer; // column title container
	protected Composite mainContainer; // tree view container
	protected CommonTreeView componentTreeView;
	protected ComponentDetailView componentDetailView;
	/**
	 * Holds the three profile toggles; it is created only for the MAIN tab type, so it stays null
	 * on other tabs.
	 */
	private Composite profileButtonContainer; // profile type button

	// buttons
	protected TopButtonComposite topButtonComposite; // button set and status UI

	protected ToolTip toolTip; // button tooltip

	/**
	 * Tab type fixed at construction; it chooses the tree class, whether profile toggles are
	 * built, and whether the first node is expanded on an initial refresh.
	 */
	PackageManagerMainWindow.TabViewType viewType;
	/**
	 * Checkbox whose selection is passed to the tree on mouse-up to show or hide installed
	 * packages.
	 */
	private CustomCheckBoxButton checkViewInstalled;

	public BaseTabView(PackageManagerMainWindow mainPage, Composite parentComposite, int swtOption,
			ViewController pageMaster, PackageManagerMainWindow.TabViewType tabViewType) {
		super(parentComposite, swtOption, mainPage);
		this.mainPage = mainPage;
		this.viewType = tabViewType;

		toolTip = new ToolTip(getShell(), SWT.BORDER);
		// With auto-hide off, the tooltip stays visible until code hides it, rather than closing
		// after a timeout.
		toolTip.setAutoHide(false);
		// The order matters. Grid layouts place children in creation order, so top, main and
		// bottom appear from top to bottom. createTreeViewComposite needs the mainContainer made
		// by createMainComposites. createTopItems needs componentTreeView for TopButtonComposite
		// and for the filter listeners.
		setDefaultLayout();
		createTopComposites();
		createMainComposites();
		createBottomComposites();
		createTreeViewComposite();
		createTopItems();
		// Installed packages start hidden, the state in which an unticked View installed packages
		// box leaves the tree.
		componentTreeView.showInstalledComponents(false);
		componentTreeView.removeExtraComponents();
	}

	private void setDefaultLayout() {
		// Zero margins and zero vertical spacing let the three stacked sections touch each other
		// and the tab edges; the single column stacks every direct child vertically.
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;

		this.setLayout(gridLayout);
		this.setBackground(uiRsrcHandler.getBackGroundColor());

	}

	/**
	 * Composites related to top part of Manager tab
	 */
	private void createTopComposites() {

		Rectangle topBounds;
		GridData gridData;
		GridLayout gridLayout;

		// The top strip's size comes entirely from the resource handler's rectangle for the tab's
		// top area.
		topBounds = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TAB_VIEW_TOP);

		topContainer = new Composite(this, SWT.NONE);
		gridData = new GridData(topBounds.width, topBounds.height);
		topContainer.setLayoutData(gridData);

		// Four columns fit the profile toggles, the installed checkbox, a filler and the button
		// set in one row; tabs without toggles add only three children, which still fit in that
		// row.
		gridLayout = new GridLayout(4, false);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;

		topContainer.setLayout(gridLayout);
		topContainer.setBackground(uiRsrcHandler.getBackGroundColor());

	}

	/**
	 * Builds the header row above the tree with nine cells: a blank cell over the name area, then
	 * four titled columns, each preceded by a 1-pixel dark separator label. Each separator plus
	 * its title spans exactly the configured width of that column, so the header lines up with the
	 * tree columns.
	 */
	private void craetTitleComposites(Composite parent) {

		GridData gridData;
		GridLayout gridLayout;
		int TOTAL_SIZE, SCROLL_SIZE, COL_LICENSE_WIDTH, COL_UPDATABLE_WIDTH, COL_ACTION_STATUS_WIDTH, COL_ACTION_BUTTON_WIDTH;

		TOTAL_SIZE = uiRsrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_VIEW_WIDTH);
		SCROLL_SIZE = uiRsrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_SCROLLBAR_WIDTH);
		COL_LICENSE_WIDTH = uiRsrcHandler
				.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_LICENSE_WIDTH);
		COL_UPDATABLE_WIDTH = uiRsrcHandler
				.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_UPDATABLE_WIDTH);
		COL_ACTION_STATUS_WIDTH = uiRsrcHandler
				.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_ACTION_STATUS_WIDTH);
		COL_ACTION_BUTTON_WIDTH = uiRsrcHandler
				.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_ACTION_BUTTON_WIDTH);

		titleContainer = new Composite(parent, SWT.NONE);
		gridData = new GridData();
		// The 29-pixel height is also subtracted from mainContainer's height in
		// createMainComposites; change both together, or header and tree stop filling the bordered
		// box.
		gridData.heightHint = 29;
		gridData.widthHint = TOTAL_SIZE;
		titleContainer.setLayoutData(gridData);

		gridLayout = new GridLayout(9, false);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;

		titleContainer.setLayout(gridLayout);
		titleContainer.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		// INHERIT_DEFAULT lets the labels show the light header background; the separators
		// override it with their explicit dark color.
		titleContainer.setBackgroundMode(SWT.INHERIT_DEFAULT);

		int SWT_OPTION = SWT.NONE;
		Label dummy = new Label(titleContainer, SWT_OPTION | SWT.CENTER);
		Label dummy1 = new Label(titleContainer, SWT.NONE);
		Label license = new Label(titleContainer, SWT_OPTION | SWT.CENTER);
		Label dummy2 = new Label(titleContainer, SWT.NONE);
		Label updatable = new Label(titleContainer, SWT_OPTION | SWT.CENTER);
		Label dummy3 = new Label(titleContainer, SWT.NONE);
		Label status = new Label(titleContainer, SWT_OPTION | SWT.CENTER);
		Label dummy4 = new Label(titleContainer, SWT.NONE);
		Label action = new Label(titleContainer, SWT_OPTION | SWT.CENTER);

		dummy1.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_222));
		dummy2.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_222));
		dummy3.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_222));
		dummy4.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_222));

		license.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));
		updatable.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));
		status.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));
		action.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));

		license.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_66));
		updatable.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_66));
		status.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_66));
		action.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_66));

		license.setText("License");
		updatable.setText("Update");
		status.setText("Status");
		action.setText("Action");

		GridData gd;

		gd = new GridData();
		gd.verticalAlignment = SWT.CENTER;
		gd.grabExcessVerticalSpace = true;
		// The blank first cell takes whatever the four fixed columns and the vertical scrollbar
		// leave. For example, tree width 800, scrollbar 17, license 80, update 60, status 100 and
		// action 90 give 800 - 17 - 80 - 60 - 90 - 100 = 453. Then 453 plus the four columns is
		// 783, the tree width minus the scrollbar.
		gd.widthHint = TOTAL_SIZE - SCROLL_SIZE - COL_LICENSE_WIDTH - COL_UPDATABLE_WIDTH
				- COL_ACTION_BUTTON_WIDTH - COL_ACTION_STATUS_WIDTH;
		dummy.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 1;
		dummy1.setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessVerticalSpace = true;
		// One pixel less than the column, so that with the 1-pixel separator before it and zero
		// horizontal spacing the pair spans exactly COL_LICENSE_WIDTH; the other three titles
		// follow the same rule.
		gd.widthHint = COL_LICENSE_WIDTH - 1;
		license.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 1;
		dummy2.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = COL_UPDATABLE_WIDTH - 1;
		gd.grabExcessVerticalSpace = true;
		updatable.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 1;
		dummy3.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = COL_ACTION_STATUS_WIDTH - 1;
		gd.grabExcessVerticalSpace = true;
		status.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 1;
		dummy4.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = COL_ACTION_BUTTON_WIDTH - 1;
		gd.grabExcessVerticalSpace = true;
		action.setLayoutData(gd);

	}

	/**
	 * Component list of Main Page
	 */
	private void createMainComposites() {

		Rectangle mainBounds, mainMargin;
		GridData gridData;
		GridLayout gridLayout;

		int TOTAL_SIZE = uiRsrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_VIEW_WIDTH);

		mainBounds = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TAB_VIEW_MAIN);
		mainMargin = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_MARGIN_TAB_VIEW_MAIN);

		// The bordered base container holds the header row above the tree container, both at the
		// full tree width; horizontalIndent shifts it right by the margin rectangle's width.
		Composite baseContainer = new Composite(this, SWT.BORDER);

		gridData = new GridData();
		gridData.widthHint = TOTAL_SIZE;
		gridData.heightHint = mainBounds.height;
		gridData.horizontalIndent = mainMargin.width;
		baseContainer.setLayoutData(gridData);

		gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		baseContainer.setLayout(gridLayout);
		baseContainer.setBackground(uiRsrcHandler.getBackGroundColor());

		// The header is created before mainContainer, so the one-column layout places it above the
		// tree.
		craetTitleComposites(baseContainer);

		mainContainer = new Composite(baseContainer, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = TOTAL_SIZE;
		// Subtracts the header's fixed 29 pixels so that header plus tree equal the main area
		// height; a 400-pixel area, for example, leaves 371 for the tree.
		gridData.heightHint = mainBounds.height - 29;
		mainContainer.setLayoutData(gridData);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		mainContainer.setLayout(gridLayout);
		mainContainer.setBackground(uiRsrcHandler.getBackGroundColor());

	}

	/**
	 * Composites related to bottom part of Manager tab
	 */
	private void createBottomComposites() {

		Rectangle bottomBounds, bottomMargin;
		GridData gridData;
		GridLayout gridLayout;

		bottomBounds = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TAB_VIEW_BOTTOM);
		bottomMargin = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_MARGIN_TAB_VIEW_BOTTOM);

		// The bottom box is sized from its own rectangle and indented by the margin rectangle's
		// width horizontally and by its x vertically.
		Composite viewContainer = new Composite(this, SWT.BORDER);
		gridData = new GridData();
		gridData.heightHint = bottomBounds.height;
		gridData.widthHint = bottomBounds.width;
		gridData.horizontalIndent = bottomMargin.width;
		gridData.verticalIndent = bottomMargin.x;

		viewContainer.setLayoutData(gridData);

		gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		viewContainer.setLayout(gridLayout);
		viewContainer.setBackground(uiRsrcHandler.getBackGroundColor());

		// The detail view fills the whole bottom box; the tree's selection listener pushes the
		// selected component into it.
		componentDetailView = new ComponentDetailView(viewContainer, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		componentDetailView.setLayoutData(gd);
		componentDetailView.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DEFAULT_BACKGROUND));

	}

	// refresh tree contents and buttons, then update the network state
	@Override
	public void reload(boolean isInit) {
		// After the refresh, copies the repository manager's network flag into the main window's
		// disconnected indicator and writes the same flag back to the repository manager.
		refresh(isInit);

		if (!RepositoryManager.getInstance().isNetworkOK()) {
			mainWindow.setDisconnected(true);
			RepositoryManager.getInstance().setpNetworkOK(false);
		} else {
			mainWindow.setDisconnected(false);
			RepositoryManager.getInstance().setpNetworkOK(true);
		}
	}

	/**
	 * Pushes current state into the tab in a fixed order: top menu enablement from running install
	 * processes, then the profile toggles (MAIN only), then the action buttons from the updatable
	 * list, then the tree.
	 */
	@Override
	public void refresh(boolean isInit) {

		// disable the top menu buttons while install processes are running
		if (InstallController.getInstance().existsWorkingProcesses()) {

			mainPage.topMenuButtonSetEnable(false);

		} else {
			mainPage.topMenuButtonSetEnable(true);
		}

		// update profile type button at the top part of Manager tab
		if (viewType == TabViewType.MAIN) {
			// profileButtonContainer exists only on MAIN tabs, so this guard keeps
			// refreshProfileTypeButton from using a null container on other tabs.
			refreshProfileTypeButton();
		}

		// update buttons and status message
		topButtonComposite.refreshButtonStates(!getUpdatableComponents().isEmpty());

		// update tree
		componentTreeView.refresh(isInit);

		// Only an initial refresh, and only on EXTEND tabs, calls expandFirst; later refreshes
		// leave expansion to the tree's own refresh.
		if (isInit) {
			if (viewType == TabViewType.EXTEND) {
				componentTreeView.expandFirst();
			}
		}

	}

	protected void createTreeViewComposite() {

		// Only EXTEND gets ExtendedTreeView; MAIN and any other tab type get MainTreeView. Each is
		// parented to mainContainer, which must already exist.
		switch (viewType) {
		case MAIN:
			componentTreeView = new MainTreeView(ContentProvider.getInstance(), ViewController.getInstance(), mainContainer);
			break;
		case EXTEND:
			componentTreeView = new ExtendedTreeView(ContentProvider.getInstance(), ViewController.getInstance(), mainContainer);
			break;
		default:
			componentTreeView = new MainTreeView(ContentProvider.getInstance(), ViewController.getInstance(), mainContainer);
			break;
		}

		// Filling and grabbing in both directions let the tree take all of mainContainer's area
		// below the header.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		componentTreeView.setLayoutData(gd);

		componentTreeView.addComponentChangeListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent evt) {
				// getFirstElement returns null for an empty selection, so the detail view can
				// receive null; with several items selected, only the first is passed on.
				Component selectedItem = (Component) ((IStructuredSelection) evt.getSelection()).getFirstElement();
				// update component detail view
				componentDetailView.updateComponentInformation(selectedItem);
			}

		});
	}

	/**
	 * Children go into the four-column top strip left to right: profile toggles (MAIN only),
	 * checkbox, a filler, then the button set. The filler grabs the spare width, which pushes the
	 * button set to the right edge.
	 */
	private void createTopItems() {

		int leftMargin = 0;
		if (viewType == TabViewType.MAIN) {
			// profile type filter, only main page has it.
			leftMargin = 5;
			createProfileButtons(topContainer);
		}

		createInstalledCheck(topContainer, leftMargin);
		Composite dummy = new Composite(topContainer, SWT.NONE);
		dummy.setBackground(uiRsrcHandler.getBackGroundColor());
		dummy.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// TopButtonComposite receives the tree view, so this must run after
		// createTreeViewComposite.
		topButtonComposite = new TopButtonComposite(topContainer, uiRsrcHandler, componentTreeView);
		topButtonComposite.createButtons();

	}

	private void createInstalledCheck(Composite parent, int leftMargin) {
		Image checkedImage = uiRsrcHandler
				.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_CHECK_SEL);
		Image unCheckedImage = uiRsrcHandler
				.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_CHECK_NORMAL);

		checkViewInstalled = new CustomCheckBoxButton(topContainer, SWT.LEFT | SWT.DOUBLE_BUFFERED, false,
				checkedImage, unCheckedImage, "View installed packages", 4,
				uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NONE),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		GridData gd = new GridData();
		gd.heightHint = 30;
		// The cell width follows the size the checkbox reports for its image and label.
		gd.widthHint = checkViewInstalled.getObjectSize().x;
		gd.verticalIndent = 15;
		// 20 pixels from the left on tabs without profile toggles, and 15 on MAIN, where
		// leftMargin is 5.
		gd.horizontalIndent = 20 - leftMargin;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.LEFT;

		checkViewInstalled.setLayoutData(gd);
		checkViewInstalled.setBackground(uiRsrcHandler.getBackGroundColor());
		checkViewInstalled.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}

			@Override
			public void mouseDown(MouseEvent event) {
			}

			@Override
			public void mouseUp(MouseEvent event) {
				// Reads the checkbox selection on mouse-up and passes it to the tree; mouse-down
				// and double-click do nothing.
				componentTreeView.showInstalledComponents(checkViewInstalled.getSelection());
			}
		});
	}

	/**
	 * This method initializes toggle buttons composite
	 */
	private void createProfileButtons(Composite parent) {
		// The margin rectangle's x and y indent the whole group, and its width sets the gap before
		// the second and third toggles.
		Rectangle margin = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_MARGIN_DEVICE_FILTER);

		// Each toggle starts in a 30x30 cell; refreshProfileTypeButton later sets the width to 35
		// or 0.
		Point buttonSize = new Point(30, 30);

		profileButtonContainer = new Composite(parent, SWT.NONE);
		profileButtonContainer.setBackground(uiRsrcHandler.getBackGroundColor());

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.verticalIndent = margin.y;
		gridData.horizontalIndent = margin.x;
		profileButtonContainer.setLayoutData(gridData);

		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		profileButtonContainer.setLayout(gridLayout);

		CustomImageButton buttonMobile = new CustomImageButton(profileButtonContainer, SWT.NONE);
		buttonMobile.setBackground(uiRsrcHandler.getBackGroundColor());
		// The stored ProfileType is how refreshProfileTypeButton maps each child back to its
		// profile.
		buttonMobile.setData(PROFILE_BUTTON_KEY, ProfileType.MOBILE);
		buttonMobile.setToggleButton(
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_UNSEL_NOR),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_UNSEL_OVER),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_UNSEL_DIS),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_SEL_NOR),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_SEL_OVER),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_SEL_DIS),
				true);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.widthHint = buttonSize.x;
		gridData.heightHint = buttonSize.y;
		buttonMobile.setLayoutData(gridData);
		// Clears existing listeners before adding one, so each toggle reports its state through
		// exactly one listener.
		buttonMobile.removeAllChangeStateEventListeners();
		buttonMobile.addChangeStateEventListener(new CustomImageButton.IChangeStateEventListener() {

			@Override
			public void onChangeState(CustomImageButton button, boolean state) {
				// state is the toggle's new state, passed straight to the tree's mobile filter;
				// the wearable and TV toggles do the same for their filters.
				componentTreeView.showMobileComponents(state);
			}
		});

		CustomImageButton buttonWearable = new CustomImageButton(profileButtonContainer, SWT.NONE);
		buttonWearable.setBackground(uiRsrcHandler.getBackGroundColor());
		buttonWearable.setData(PROFILE_BUTTON_KEY, ProfileType.WEARABLE);
		buttonWearable.setToggleButton(
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_UNSEL_NOR),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_UNSEL_OVER),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_UNSEL_DIS),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_SEL_NOR),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_SEL_OVER),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_SEL_DIS),
				true);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.widthHint = buttonSize.x;
		gridData.heightHint = buttonSize.y;
		// Wearable and TV get margin.width as a gap before them; the mobile toggle, first in the
		// row, has none.
		gridData.horizontalIndent = margin.width;
		buttonWearable.setLayoutData(gridData);
		buttonWearable.removeAllChangeStateEventListeners();
		buttonWearable.addChangeStateEventListener(new CustomImageButton.IChangeStateEventListener() {

			@Override
			public void onChangeState(CustomImageButton button, boolean state) {
				componentTreeView.showWearableComponents(state);
			}
		});

		CustomImageButton buttonTV = new CustomImageButton(profileButtonContainer, SWT.NONE);
		buttonTV.setBackground(uiRsrcHandler.getBackGroundColor());
		buttonTV.setData(PROFILE_BUTTON_KEY, ProfileType.TV);
		buttonTV.setToggleButton(
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_UNSEL_NOR),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_UNSEL_OVER),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_UNSEL_DIS),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_SEL_NOR),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_SEL_OVER),
				uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_SEL_DIS),
				true);

		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.widthHint = buttonSize.x;
		gridData.heightHint = buttonSize.y;
		gridData.horizontalIndent = margin.width;
		buttonTV.setLayoutData(gridData);
		buttonTV.removeAllChangeStateEventListeners();
		buttonTV.addChangeStateEventListener(new CustomImageButton.IChangeStateEventListener() {

			@Override
			public void onChangeState(CustomImageButton button, boolean state) {
				componentTreeView.showTVComponents(state);
			}
		});
	}

	/**
	 * This method refresh all profile type buttons
	 */
	protected void refreshProfileTypeButton() {
		// Valid only on MAIN tabs, where profileButtonContainer exists. Every child is cast to
		// CustomImageButton, which holds because createProfileButtons adds only the three toggles.
		Composite parentView = profileButtonContainer.getParent();
		Control[] controls = profileButtonContainer.getChildren();

		for (int i = 0; i < controls.length; i++) {
			CustomImageButton button = (CustomImageButton) controls[i];
			ProfileType profileType = (ProfileType) button.getData(PROFILE_BUTTON_KEY);
			boolean isExistProfileType = ComponentManager.getInstance().isExistProfileType(profileType);
			// A profile that has components gets a 35-pixel enabled cell; otherwise width 0
			// collapses the cell and the toggle is disabled. With no TV components, for example,
			// only the mobile and wearable toggles appear.
			if (isExistProfileType) {
				((GridData) button.getLayoutData()).widthHint = 35;
				button.setEnabled(true);
			} else {
				((GridData) button.getLayoutData()).widthHint = 0;
				button.setEnabled(false);
			}
		}
		// Only the toggles' grid data changed, so the parent is redrawn and laid out again for the
		// new width hints to take effect.
		parentView.redraw();
		parentView.layout();
	}

	@Override
	public CommonTreeView getTreeView() {
		// Returns the tree chosen by createTreeViewComposite: MainTreeView or ExtendedTreeView,
		// depending on the tab type.
		return componentTreeView;
	}

	protected ArrayList<Component> getUpdatableComponents() {
		// Walks every root from ComponentManager. A root with children contributes its leaf
		// descendants, and a root without children contributes itself; only those in state UPDATE
		// are kept. A parent root is never tested itself. For example, root A with leaves A1
		// (UPDATE) and A2 (another state), plus childless root B (UPDATE), yields [A1, B].
		ComponentManager compMgr = ComponentManager.getInstance();
		ArrayList<Component> updatableComps = new ArrayList<Component>();

		for (Component root : compMgr.getComponentList()) {
			// collect updatable leaf components, the leaves below the roots included
			for (Component comp : root.hasChildren() ? root.getLeafDecendents() : Collections.singletonList(root)) {
				if (comp.getInstallState() == InstallState.UPDATE) {
					updatableComps.add(comp);
				}
			}
		}
		// Returns a new list on each call; refresh only checks whether it is empty.
		return updatableComps;

	}

	@Override
	public void runUpdateAll() {
		// Delegates to topButtonComposite, which exists only after the constructor's
		// createTopItems has run.
		topButtonComposite.updateAllClicked();
	}

}
