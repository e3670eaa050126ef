/*
 * Shows a progress tab whose header holds a "Total remaining time" field and whose body holds a
 * ProgressTableView of rows, and turns install or uninstall requests into queued work. Each add
 * method refreshes the other tabs, resets the tab if the previous batch is done, then adds one
 * table row per component. For each row it creates a per-component monitor, records it in
 * workingMonitors and builds a process from it. It then sizes and starts the shared
 * TotalProgressMonitor, disables the top menu buttons and submits the processes to
 * InstallController in row order. setCanceled uses the same map to find a component's monitor, and
 * may pause it while the user confirms a cascading cancel.
 */
package org.ixvanix.packagemanager.ui.page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.core.Install.InstallProcess;
import org.ixvanix.manager.core.Install.UninstallProcess;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.util.Log;
import org.ixvanix.packagemanager.ui.dialog.CustomComponentDisplayDialog;
import org.ixvanix.packagemanager.ui.page.monitor.InstallProgressMonitor;
import org.ixvanix.packagemanager.ui.page.monitor.TotalProgressMonitor;
import org.ixvanix.packagemanager.ui.page.monitor.UninstallProgressMonitor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

public class ProgressTabView extends CommonTabView {
	
	
	/*
	 * Logger
	 */
	private static final Logger logger = Log
			.getLogger(ProgressTabView.class);

	// Component Table View
	private ProgressTableView componentTableView;
	
	// Working Components
	private HashMap<Component, ICommonProgressMonitor> workingMonitors;
	/**
	 * Filled only outside this class; getDoneMonitors hands out this same list, not a copy, so
	 * callers share it.
	 */
	private ArrayList<ICommonProgressMonitor> doneMonitors;
	
	// Total Bar
	private TotalProgressMonitor totalMonitor = new TotalProgressMonitor(ContentProvider.getInstance(),
			ViewController.getInstance(), this);
	
	// Remaining Time
	private StyledText remainingTimeText;
	/**
	 * Package-private back reference, assigned in the constructor.
	 */
	PackageManagerMainWindow mainPage; 

	/**
	 * Both monitor collections are created before any widget, so the add methods can use them as
	 * soon as the tab exists.
	 */
	ProgressTabView(PackageManagerMainWindow mainPage, Composite mainShell,
			int pageType, ViewController pageMaster) {
		super(mainShell, pageType, mainPage);
		workingMonitors = new HashMap<Component, ICommonProgressMonitor>();
		doneMonitors = new ArrayList<ICommonProgressMonitor>();
		this.mainPage = mainPage;
		
		// One column with every margin and spacing set to zero stacks the header and main area
		// flush against each other and the tab edges.
		GridLayout gl = new GridLayout(1, true);
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft= 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		setLayout(gl);

		// Creation order sets vertical order in the grid: the time header goes above the table
		// area.
		createTopComposites();
		createMainComposites();
	}

	/**
	 * Two-column grid so the label sits in column one and the time text in column two. The margin
	 * rectangle's width supplies both the left and right insets, and the top rectangle's height
	 * fixes the header height.
	 */
	private void createTopComposites() {
		Composite tabHeaderBg = new Composite(this, SWT.NONE);
		GridData gdHeaderBg = new GridData(SWT.FILL, SWT.FILL, true, false);
		Rectangle topRect = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_PROGRESS_TOP);
		gdHeaderBg.heightHint = topRect.height;
		tabHeaderBg.setLayoutData(gdHeaderBg);
		GridLayout gl = new GridLayout(2, false);
		Rectangle marginRect = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_PROGRESS_MARGIN_TOP);
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = marginRect.width;
		gl.marginRight = marginRect.width;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		tabHeaderBg.setLayout(gl);
		tabHeaderBg.setBackground(uiRsrcHandler.getBackGroundColor());

		// The y of this rectangle becomes the vertical indent and its height the height hint for
		// both cells, so the label and the time text line up on one row.
		Rectangle topTimeRect = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_PROGRESS_TOP_TIME);
		Label timeLabel = new Label(tabHeaderBg, SWT.NONE);
		timeLabel.setText("Total remaining time : ");
		timeLabel.setForeground(uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		timeLabel.setBackground(uiRsrcHandler.getBackGroundColor());
		timeLabel.setFont(uiRsrcHandler.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false,
				SWT.BOLD));
		gdHeaderBg = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gdHeaderBg.verticalIndent = topTimeRect.y;
		gdHeaderBg.heightHint = topTimeRect.height;
		timeLabel.setLayoutData(gdHeaderBg);

		// Starts at "0:00:00" and is disabled so the user cannot edit it; setRemainTimeText is the
		// only way this class changes it.
		remainingTimeText = new StyledText(tabHeaderBg, SWT.DOUBLE_BUFFERED);
		remainingTimeText.setText("0:00:00"); //$NON-NLS-1$
		remainingTimeText.setForeground(uiRsrcHandler
				.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		remainingTimeText.setBackground(uiRsrcHandler.getBackGroundColor());
		remainingTimeText.setFont(uiRsrcHandler.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
				false, SWT.NORMAL));
		remainingTimeText.setEnabled(false);
		gdHeaderBg = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gdHeaderBg.verticalIndent = topTimeRect.y;
		gdHeaderBg.heightHint = topTimeRect.height;
		remainingTimeText.setLayoutData(gdHeaderBg);
	}

	/**
	 * The margin rectangle's fields serve as separate insets: y is the bottom margin, width the
	 * left and height the right. The table fills all space left inside them.
	 */
	private void createMainComposites() {
		Composite tabHeaderBg = new Composite(this, SWT.NONE);
		GridData gdHeaderBg = new GridData(SWT.FILL, SWT.FILL, true, false);
		Rectangle mainRect = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_PROGRESS_MAIN);
		gdHeaderBg.heightHint = mainRect.height;
		tabHeaderBg.setLayoutData(gdHeaderBg);
		GridLayout gl = new GridLayout(1, false);
		Rectangle marginRect = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_PROGRESS_MARGIN_MAIN);
		gl.marginTop = 0;
		gl.marginBottom = marginRect.y;
		gl.marginLeft = marginRect.width;
		gl.marginRight = marginRect.height;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		tabHeaderBg.setLayout(gl);
		tabHeaderBg.setBackground(uiRsrcHandler.getBackGroundColor());

		componentTableView = new ProgressTableView(tabHeaderBg);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		componentTableView.setLayoutData(gd);
	}

	/**
	 * Ties the top menu buttons to InstallController: disabled while it reports any working
	 * process, enabled otherwise.
	 */
	public void refresh()
	{
		if(InstallController.getInstance().existsWorkingProcesses())
		{
			PackageManagerMainWindow.getPackageManagerWindow().topMenuButtonSetEnable(false);
		}
		else
		{
			PackageManagerMainWindow.getPackageManagerWindow().topMenuButtonSetEnable(true);
		}
	}
	
	/**
	 * With true, the total monitor is also reset and the table is told to reset; with false only
	 * the table refreshes. Both paths update the menu buttons first.
	 */
	@Override
	public void reload(boolean resetFailedAndCanceledTab) {
		refresh();
		if (resetFailedAndCanceledTab) {
			totalMonitor.refresh();
			componentTableView.refresh(true);
		} else {
			componentTableView.refresh(false);
		}
	}

	public void setRemainTimeText(String time) {
		remainingTimeText.setText(time);
	}

	/**
	 * Rows are added for the target's dependencies sorted by install order, then the target last.
	 * Example: target C depending on A and B, with A installed first, gives rows A, B, C, and
	 * processes are submitted in that order. If totalMonitor reports done, the earlier batch has
	 * finished, so refreshBeforeWork clears it before the new rows are added.
	 */
	public void addComponentToInstall(Component targetComp) {
		// for UI responsiveness
		ViewController.getInstance().getMainTabView().refresh(false);
		ViewController.getInstance().getExtendedTabView().refresh(false);
		if (totalMonitor.isDone()) { // when current task is finished.
			refreshBeforeWork();
		}
		ArrayList<Component> completeDepList = ComponentManager.getSortedComponentsByInstallOrder(targetComp.getDependentComponents());
		
		ArrayList<TableItem> newTableItems = new ArrayList<TableItem>();
		for (Component comp : completeDepList) {
			newTableItems.add(addNewTableItem(comp));
		}
		newTableItems.add(addNewTableItem(targetComp));
		
		ArrayList<ICommonProgressMonitor> monitorsInGroup = new ArrayList<ICommonProgressMonitor>();
		
		ArrayList<InstallProcess> processList = new ArrayList<InstallProcess>();
		ICommonProgressMonitor.ProgressMonitorType type = ICommonProgressMonitor.ProgressMonitorType.NONE;
		for (TableItem newTableItem : newTableItems) {
			ProgressItem newProgressItem = (ProgressItem)newTableItem.getData();
			Component comp = newProgressItem.getComponent();
			// Reset on every pass so one component's type never carries over to the next. A
			// component in UPDATING gets UPDATE, one in INSTALLING gets INSTALL, and any other
			// state leaves NONE.
			type = ICommonProgressMonitor.ProgressMonitorType.NONE;
			if(comp.getInstallState() == Component.InstallState.UPDATING){
				type = ICommonProgressMonitor.ProgressMonitorType.UPDATE;
			}
			else if(comp.getInstallState() == Component.InstallState.INSTALLING){
				type = ICommonProgressMonitor.ProgressMonitorType.INSTALL;
			}
			InstallProgressMonitor monitor = new InstallProgressMonitor(newProgressItem, this, type);
			monitorsInGroup.add(monitor);
			// Clears an error left from an earlier attempt before the new run starts.
			comp.setError(null);
			// Keyed by component, so adding a component that is already present replaces its
			// earlier monitor in the map.
			workingMonitors.put(comp, monitor);
			newProgressItem.setMonitor(monitor);
			monitor.worked(0); // for UI response
			InstallProcess process = InstallController.createInstallProcess(comp, monitor);
			processList.add(process);
		}
		// Called once, after every new row and monitor of the batch exists.
		totalMonitor.refreshTotalSize();
		
		// The group is assigned only after the full list is built, so every monitor gets the whole
		// batch, including members created after it.
		for (ICommonProgressMonitor monitor: monitorsInGroup) { // to start UI response
			monitor.setMonitorGroup(monitorsInGroup);
		}
		// Timing starts before any process is submitted, using the current wall-clock time in
		// milliseconds.
		totalMonitor.begin(System.currentTimeMillis());
		PackageManagerMainWindow.getPackageManagerWindow().topMenuButtonSetEnable(false);
		// Submission follows row order, dependencies before the target; when each one runs is left
		// to InstallController.
		for (InstallProcess process : processList) {
			InstallController.getInstance().submitInstallProcess(process);
		}
	}


	/**
	 * The returned item's data is the ProgressItem that the add methods cast and attach monitors
	 * to.
	 */
	private TableItem addNewTableItem(Component comp) {
		return componentTableView.addNewTableItem(comp);
	}

	
	/**
	 * Intentionally empty here; reload does this tab's refreshing.
	 */
	@Override
	public void refresh(boolean resetFailedAndCanceledTab) {
	}
	@Override
	public void runUpdateAll() {
	}
	/**
	 * This tab has no tree view, so null is returned.
	 */
	@Override
	public CommonTreeView getTreeView() {
		return null;
	}
	public ProgressTableView getProgressTableView() {
		return componentTableView;
	}
	/**
	 * Mirrors addComponentToInstall, but uses uninstall monitors that also get totalMonitor
	 * directly.
	 */
	public void addComponentToUninstall(Component targetComp) {
		// for UI responsiveness
		ViewController.getInstance().getMainTabView().refresh(false);
		ViewController.getInstance().getExtendedTabView().refresh(false);
		if (totalMonitor.isDone()) { // when current task is finished.
			refreshBeforeWork();
		}
		ArrayList<Component> completeDepList = ComponentManager.getSortedComponentsByInstallOrder(targetComp.getDependentComponents());
		// Reversing the install order makes components installed later come first. Example:
		// install order A, B gives rows B, A, then the target appended last.
		Collections.reverse(completeDepList);
		
		
		ArrayList<TableItem> newTableItems = new ArrayList<TableItem>();
		for (Component comp : completeDepList) {
			newTableItems.add(addNewTableItem(comp));
		}
		newTableItems.add(addNewTableItem(targetComp));
		
		ArrayList<ICommonProgressMonitor> monitorsInGroup = new ArrayList<ICommonProgressMonitor>();
		
		ArrayList<UninstallProcess> processList = new ArrayList<UninstallProcess>();
		for (TableItem newTableItem : newTableItems) {
			ProgressItem newProgressItem = (ProgressItem)newTableItem.getData();
			UninstallProgressMonitor monitor = new UninstallProgressMonitor(ViewController.getInstance(), newProgressItem, this, false, totalMonitor);
			monitorsInGroup.add(monitor);
			Component comp = newProgressItem.getComponent();
			comp.setError(null);
			workingMonitors.put(comp, monitor);
			newProgressItem.setMonitor(monitor);
			monitor.worked(0); // for UI response
			UninstallProcess process = InstallController.createUninstallProcess(comp, monitor);
			processList.add(process);
		}
		totalMonitor.refreshTotalSize();
		
		for (ICommonProgressMonitor monitor: monitorsInGroup) { // to start UI response
			monitor.setMonitorGroup(monitorsInGroup);
		}
		totalMonitor.begin(System.currentTimeMillis());
		PackageManagerMainWindow.getPackageManagerWindow().topMenuButtonSetEnable(false);
		for (UninstallProcess process : processList) {
			InstallController.getInstance().submitUninstallProcess(process);
		}
	}

	/**
	 * Unlike the single-component variant, comps is neither expanded with dependencies nor sorted;
	 * the caller's order becomes row and submission order. An empty list adds no rows but still
	 * starts the total monitor and disables the menu buttons.
	 */
	public void addGroupComponentsToUninstall(ArrayList<Component> comps) {
		// for UI responsiveness
		ViewController.getInstance().getMainTabView().refresh(false);
		ViewController.getInstance().getExtendedTabView().refresh(false);
		if (totalMonitor.isDone()) { // when current task is finished.
			refreshBeforeWork();
		}
		
		ArrayList<TableItem> newTableItems = new ArrayList<TableItem>();
		for (Component comp : comps) {
			newTableItems.add(addNewTableItem(comp));
		}
		
		ArrayList<ICommonProgressMonitor> monitorsInGroup = new ArrayList<ICommonProgressMonitor>();
		ArrayList<UninstallProcess> processList = new ArrayList<UninstallProcess>();
		for (TableItem newTableItem : newTableItems) {
			ProgressItem newProgressItem = (ProgressItem)newTableItem.getData();
			UninstallProgressMonitor monitor = new UninstallProgressMonitor(ViewController.getInstance(), newProgressItem, this, false, totalMonitor);
			monitorsInGroup.add(monitor);
			Component comp = newProgressItem.getComponent();
			comp.setError(null);
			workingMonitors.put(comp, monitor);
			newProgressItem.setMonitor(monitor);
			monitor.worked(0); // for UI response
			UninstallProcess process = InstallController.createUninstallProcess(comp, monitor);
			processList.add(process);
		}
		totalMonitor.refreshTotalSize();
		
		for (ICommonProgressMonitor monitor: monitorsInGroup) { // to start UI response
			monitor.setMonitorGroup(monitorsInGroup);
		}
		totalMonitor.begin(System.currentTimeMillis());
		PackageManagerMainWindow.getPackageManagerWindow().topMenuButtonSetEnable(false);
		for (UninstallProcess process : processList) {
			InstallController.getInstance().submitUninstallProcess(process);
		}
	}
	
	/**
	 * Install counterpart of addGroupComponentsToUninstall: the caller's order is kept and the
	 * monitor type is chosen per component from its install state.
	 */
	public void addGroupComponentsToInstall(ArrayList<Component> comps) {
		// for UI responsiveness
		ViewController.getInstance().getMainTabView().refresh(false);
		ViewController.getInstance().getExtendedTabView().refresh(false);
		if (totalMonitor.isDone()) { // when current task is finished.
			refreshBeforeWork();
		}
		
		ArrayList<TableItem> newTableItems = new ArrayList<TableItem>();
		for (Component comp : comps) {
			newTableItems.add(addNewTableItem(comp));
		}
		
		ArrayList<ICommonProgressMonitor> monitorsInGroup = new ArrayList<ICommonProgressMonitor>();
		
		ArrayList<InstallProcess> processList = new ArrayList<InstallProcess>();
		for (TableItem newTableItem : newTableItems) {
			ProgressItem newProgressItem = (ProgressItem)newTableItem.getData();
			Component comp = newProgressItem.getComponent();
			// Declared inside the loop here, so each component starts from NONE.
			ICommonProgressMonitor.ProgressMonitorType type = ICommonProgressMonitor.ProgressMonitorType.NONE;
			if(comp.getInstallState() == Component.InstallState.UPDATING){
				type = ICommonProgressMonitor.ProgressMonitorType.UPDATE;
			}
			else if(comp.getInstallState() == Component.InstallState.INSTALLING){
				type = ICommonProgressMonitor.ProgressMonitorType.INSTALL;
			}
			InstallProgressMonitor monitor = new InstallProgressMonitor(newProgressItem, this, type);
			monitorsInGroup.add(monitor);
			comp.setError(null);
			workingMonitors.put(comp, monitor);
			newProgressItem.setMonitor(monitor);
			monitor.worked(0); // for UI response
			InstallProcess process = InstallController.createInstallProcess(comp, monitor);
			processList.add(process);
		}
		totalMonitor.refreshTotalSize();
		
		for (ICommonProgressMonitor monitor: monitorsInGroup) { // to start UI response
			monitor.setMonitorGroup(monitorsInGroup);
		}
		totalMonitor.begin(System.currentTimeMillis());
		PackageManagerMainWindow.getPackageManagerWindow().topMenuButtonSetEnable(false);
		for (InstallProcess process : processList) {
			InstallController.getInstance().submitInstallProcess(process);
		}
	}

	/**
	 * Resets the total monitor and marks every existing row inactive, so a new batch does not mix
	 * with finished rows.
	 */
	private void refreshBeforeWork() {
		totalMonitor.refresh();
		componentTableView.setAllProgressItemsInactive();
	}

	/**
	 * A component with no monitor is ignored. For INSTALLING or UPDATING it asks InstallController
	 * for the components that would be canceled along with it; for UNINSTALLING it uses the
	 * uninstall query; any other state leaves the list empty. An empty or null list cancels at
	 * once. Otherwise the monitor is paused while a dialog lists the affected packages.
	 */
	public void setCanceled(Component comp) {
		ICommonProgressMonitor monitor = workingMonitors.get(comp);
		if (monitor != null) {
			try{
				ArrayList<Component> comps = new ArrayList<Component>();
				if(comp.getInstallState() == Component.InstallState.INSTALLING || comp.getInstallState() == Component.InstallState.UPDATING){
					comps = InstallController.getInstance().getCancelComponentListFromInstalling(comp.getPackageName(), monitor);
				}
				else if(comp.getInstallState() == Component.InstallState.UNINSTALLING){
					comps = InstallController.getInstance().getCancelComponentListFromUninstalling(comp.getPackageName(), monitor);
				}
				if(comps == null || comps.isEmpty()){
					monitor.setCanceled(true);
				}else{
					monitor.setPause(true);
					CustomComponentDisplayDialog ccdd = new CustomComponentDisplayDialog(getShell(), "The following dependent packages will be canceled due to dependencies.\nDo you want to continue?",comps);
					int result = ccdd.open();
					// Only a dialog result of 0 confirms; any other result resumes the paused
					// monitor.
					if(result == 0){
						monitor.setCanceled(true);
					}
					else{
						monitor.setPause(false);
					}
				}
			}
			catch(Exception e){
				// Only the message is logged; the exception is not rethrown.
				logger.error(e.getMessage());
			}
		}
	}
	/**
	 * Copies the map's values into a new list, so changing the result leaves workingMonitors
	 * untouched. Order follows HashMap iteration, not submission order.
	 */
	public ArrayList<ICommonProgressMonitor> getWorkingMonitors() {
		ArrayList<ICommonProgressMonitor> monitors = new ArrayList<ICommonProgressMonitor>();
		Collection<ICommonProgressMonitor> monitorsCollection = workingMonitors.values();
		for(ICommonProgressMonitor monitor: monitorsCollection){
			monitors.add(monitor);
		}
		return monitors;
	}

	public ArrayList<ICommonProgressMonitor> getDoneMonitors() {
		return doneMonitors;
	}

	public TotalProgressMonitor getTotalMonitor() {
		return totalMonitor;
	}
}
