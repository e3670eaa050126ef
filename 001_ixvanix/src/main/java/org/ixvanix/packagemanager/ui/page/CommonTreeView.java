/*
 * Shows package components in a five-column SWT tree and drives install, update and uninstall
 * requests from it. The list of root components is the viewer input, and refresh reloads that list
 * from the component manager. Cell buttons and profile icons are created lazily for each tree item
 * and cached in maps. The tree's own mouse listeners hit-test the cached objects' bounds and
 * forward events to them. Install and uninstall clicks run a chain of checks and dialogs, mark the
 * chosen components INSTALLING, UPDATING or UNINSTALLING, and hand them to the view controller's
 * progress view. selectedItem and oldItem track the selected and last hovered rows so their look
 * can be reset.
 */
package org.ixvanix.packagemanager.ui.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.Component.InstallState;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.pkg.Package.ProfileType;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.PrerequisitesUtil;
import org.ixvanix.manager.util.ShellParser;
import org.ixvanix.manager.util.ShellUtil;
import org.ixvanix.packagemanager.ui.UIMainOptions;
import org.ixvanix.packagemanager.ui.dialog.CustomComponentDisplayDialog;
import org.ixvanix.packagemanager.ui.dialog.CustomConfirmDialog;
import org.ixvanix.packagemanager.ui.dialog.LicenseAgreementDialog;
import org.ixvanix.packagemanager.ui.page.custom.CallableWithMonitor;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog.DialogType;
import org.ixvanix.packagemanager.ui.page.custom.CustomProgressDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton.CustomMouseEvent;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton.IClickEventListener;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableProfileImage;
import org.ixvanix.packagemanager.ui.provider.common.ComponentNameColumnLabelProvider;
import org.ixvanix.packagemanager.ui.provider.common.ItemTreeContentProvider;
import org.ixvanix.packagemanager.ui.provider.maintab.ActionStatusColumnLabelProvider;
import org.ixvanix.packagemanager.ui.provider.maintab.InstallColumnLabelProvider;
import org.ixvanix.packagemanager.ui.provider.maintab.LicenseColumnLabelProvider;
import org.ixvanix.packagemanager.ui.provider.maintab.UpdateStatusColumnLabelProvider;
import org.ixvanix.packagemanager.ui.util.UIUtil;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISingleSize;

/**
 * A Composite whose only child is the viewer's tree, sized by a TreeColumnLayout set on this
 * composite.
 */
public class CommonTreeView extends Composite {

	/**
	 * Cell indices used to place buttons and images. They follow the order in which setTreeViewer
	 * creates columns: name 0, license 1, update status 2, action status 3, action buttons 4.
	 */
	private static final int COMPONENT_NAME_COLUMN_INDEX = 0;
	private static final int LICENSE_BUTTON_COLUMN_INDEX = 1;
	private static final int UPDATABLE_STATUS_COLUMN_INDEX = 2;
	private static final int ACTION_BUTTON_COLUMN_INDEX = 4;

	/**
	 * Pixel sizes read by initSizes from the resource handler. They must be set before
	 * setTreeViewer builds the columns.
	 */
	private int TOTAL_SIZE;
	private int SCROLL_SIZE;

	private int COL_LICENSE_WIDTH;
	private int COL_NAME_WIDTH;
	private int COL_UPDATABLE_WIDTH;
	private int COL_ACTION_STATUS_WIDTH;
	private int COL_ACTION_BUTTON_WIDTH;
	/**
	 * Package name that gets special handling, together with extension packages, when updatable
	 * components are collected.
	 */
	private static final String EXTRAS_TREE_ITEM = "EXTRAS";

	protected TreeViewer treeViewer;
	protected Tree tree;

	/**
	 * Row whose profile icons and buttons currently show the selected look. The handlers reset it
	 * before marking a new row.
	 */
	private TreeItem selectedItem = null;
	private DefaultToolTip toolTip;

	private WizardUIResourceHandler uiRrcHandler = WizardUIResourceHandler
			.getInstance();

	/**
	 * Root components shown by the viewer. This same list object stays the input, and refresh
	 * clears and refills it in place.
	 */
	private List<Component> customTreeItems;

	/**
	 * Last row under the pointer, recorded on mouse move so mouseExit can send an exit event to
	 * that row's buttons.
	 */
	protected TreeItem oldItem;
	
	/**
	 * Per-item caches filled lazily by the get...Button methods, so a tree item gets at most one
	 * button of each kind. Install and uninstall buttons share the action column.
	 */
	protected HashMap<Item, CustomTableIconButton> licenseButtons; 
	protected HashMap<Item, CustomTableIconButton> updateButtons; 
	protected HashMap<Item, CustomTableIconButton> installButtons;
	protected HashMap<Item, CustomTableIconButton> uninstallButtons;

	/**
	 * Per-item cache of profile icons. setDefaultFocusForProfileIcon empties it so the icons are
	 * rebuilt on demand.
	 */
	protected HashMap<Item, CustomTableProfileImage> profileImages;

	private Logger logger;
	protected ContentProvider contentProvider;
	private ViewController viewController;

	/**
	 * The order of steps matters: the sizes feed the column widths, and setTreeViewer assigns
	 * tree, which setButtonEventListener needs to attach its listeners.
	 */
	public CommonTreeView(ContentProvider contentProvider,
			ViewController viewController, Composite parent, int style, Logger logger) {
		super(parent, style);
		this.contentProvider = contentProvider;
		this.viewController = viewController;
		this.logger = logger;
		
		licenseButtons = new HashMap<>();
		updateButtons = new HashMap<>();
		installButtons = new HashMap<>();
		uninstallButtons = new HashMap<>();
		
		profileImages = new HashMap<>();
		customTreeItems = new ArrayList<>();
		
		initSizes();
		
		this.setBackground(uiRrcHandler.getBackGroundColor());

		setTreeViewer();
		setButtonEventListener();
	}

	/**
	 * The name column gets whatever remains after the fixed columns and the scrollbar. For
	 * example, total 600, scroll 20, license 40, updatable 40, button 100 and status 80 give
	 * 600-20-40-40-100-80 = 320.
	 */
	private void initSizes() {
		TOTAL_SIZE = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_VIEW_WIDTH);
		SCROLL_SIZE = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_SCROLLBAR_WIDTH);
		COL_LICENSE_WIDTH = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_LICENSE_WIDTH);
		COL_UPDATABLE_WIDTH = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_UPDATABLE_WIDTH);
		COL_ACTION_STATUS_WIDTH = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_ACTION_STATUS_WIDTH);
		COL_ACTION_BUTTON_WIDTH = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_ACTION_BUTTON_WIDTH);

		COL_NAME_WIDTH = TOTAL_SIZE - SCROLL_SIZE - COL_LICENSE_WIDTH - COL_UPDATABLE_WIDTH
				- COL_ACTION_BUTTON_WIDTH - COL_ACTION_STATUS_WIDTH;
	}

	private void setTreeViewer() {
		int style = 66064;
		treeViewer = new TreeViewer(this, style);
		treeViewer.setContentProvider(new ItemTreeContentProvider());
		// Hash lookup speeds up mapping model elements to tree items, which
		// expandToLevel(component, ...) and refresh rely on.
		treeViewer.setUseHashlookup(true);
		treeViewer.setInput(customTreeItems);

		// Tooltip for the license column
		toolTip = new DefaultToolTip(treeViewer.getControl());
		toolTip.setBackgroundColor(new Color(getDisplay(), 255, 255, 225));
		toolTip.setForegroundColor(new Color(getDisplay(), 0, 0, 0));

		tree = treeViewer.getTree();
		tree.setHeaderVisible(false);
		tree.setLinesVisible(false);
		tree.setVisible(true);
		tree.setEnabled(true);

		TreeColumnLayout columnLayout = new TreeColumnLayout();

		// Each column has a fixed pixel width except the last one.
		TreeViewerColumn componentClmn = new TreeViewerColumn(treeViewer,
				SWT.NONE);
		componentClmn.setLabelProvider(new ComponentNameColumnLabelProvider(this));
		componentClmn.getColumn().setWidth(COL_NAME_WIDTH);
		columnLayout.setColumnData(componentClmn.getColumn(),
				new ColumnPixelData(COL_NAME_WIDTH));

		TreeViewerColumn licenseClmn = new TreeViewerColumn(treeViewer,
				SWT.NONE);
		licenseClmn.setLabelProvider(new LicenseColumnLabelProvider(this,
				COL_LICENSE_WIDTH));
		licenseClmn.getColumn().setWidth(COL_LICENSE_WIDTH);
		columnLayout.setColumnData(licenseClmn.getColumn(),
				new ColumnPixelData(COL_LICENSE_WIDTH));

		TreeViewerColumn updatableClmn = new TreeViewerColumn(treeViewer,
				SWT.NONE);
		updatableClmn.setLabelProvider(new UpdateStatusColumnLabelProvider(
				this, COL_UPDATABLE_WIDTH));
		updatableClmn.getColumn().setWidth(COL_UPDATABLE_WIDTH);
		columnLayout.setColumnData(updatableClmn.getColumn(),
				new ColumnPixelData(COL_UPDATABLE_WIDTH));

		TreeViewerColumn actionStatusColumn = new TreeViewerColumn(treeViewer,
				SWT.NONE);
		actionStatusColumn.setLabelProvider(new ActionStatusColumnLabelProvider(
				this, COL_ACTION_STATUS_WIDTH));
		actionStatusColumn.getColumn().setWidth(COL_ACTION_STATUS_WIDTH);
		columnLayout.setColumnData(actionStatusColumn.getColumn(),
				new ColumnPixelData(COL_ACTION_STATUS_WIDTH));

		TreeViewerColumn actionButtonColumn = new TreeViewerColumn(treeViewer,
				SWT.NONE);
		actionButtonColumn.setLabelProvider(new InstallColumnLabelProvider(this,
				COL_ACTION_BUTTON_WIDTH));
		// The action button column uses its width plus 20 pixels as a minimum. As the only
		// weighted column, it absorbs any extra space.
		actionButtonColumn.getColumn().setWidth(COL_ACTION_BUTTON_WIDTH + 20);
		columnLayout.setColumnData(actionButtonColumn.getColumn(),
				new ColumnWeightData(100, COL_ACTION_BUTTON_WIDTH + 20));

		this.setLayout(columnLayout);

		// Expand handling is deferred with asyncExec so it runs after SWT has processed the event.
		// It moves the selection and the selected look to the expanded row.
		tree.addListener(SWT.Expand, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				tree.setRedraw(false);
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						Component item = (Component) ((TreeItem) event.item)
								.getData();
						TreeItem treeItem = ((TreeItem) event.item);
						tree.setSelection(treeItem);

						if (selectedItem != null) {
							profilSelectToParent(selectedItem, false);
							tableButtonSelectToParent(selectedItem, false);
						}

						profilSelectToParent(treeItem, true);
						tableButtonSelectToParent(treeItem, true);

						selectedItem = treeItem;

						// For a row with child components, the expansion is applied explicitly
						// before painting resumes.
						ArrayList<Component> children = item.getChildren();
						if (children.isEmpty()) {
							return;
						}

						logger.trace(children);
						logger.trace("expaned");
						treeItem.setExpanded(true);
						tree.setRedraw(true);
					}
				});
			}
		});

		// Mirrors the expand handler, but collapses the row instead.
		tree.addListener(SWT.Collapse, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				tree.setRedraw(false);
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						Component item = (Component) ((TreeItem) event.item)
								.getData();
						TreeItem treeItem = ((TreeItem) event.item);
						tree.setSelection(treeItem);

						if (selectedItem != null) {
							profilSelectToParent(selectedItem, false);
							tableButtonSelectToParent(selectedItem, false);
						}

						profilSelectToParent(treeItem, true);
						tableButtonSelectToParent(treeItem, true);

						selectedItem = treeItem;
						ArrayList<Component> children = item.getChildren();
						if (children.isEmpty()) {
							return;
						}

						logger.trace(children);
						logger.trace("collapse");
						treeItem.setExpanded(false);
						tree.setRedraw(true);
					}
				});
			}
		});

		// Hovering or entering gives the tree focus. Leaving it resets the hover state of the
		// buttons in the last hovered row.
		tree.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent e) {
				tree.setFocus();
			}
			@Override
			public void mouseExit(MouseEvent e) {
				emitMouseExitForAllButtons();
				if(!PlatformUtil.isMacOS()){
					handleMouseMoveEvent(null);
				}
			}
			@Override
			public void mouseEnter(MouseEvent e) {
				tree.setFocus();
			}
		});

		// A selection moves the selected look: the previous row's icons and buttons are reset,
		// then the first selected row and the profile icons of its ancestors are marked.
		tree.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TreeItem[] select = tree.getSelection();

				if (select.length > 0) {

					if (selectedItem != null) {
						profilSelectToParent(selectedItem, false);
						tableButtonSelectToParent(selectedItem, false);
					}

					profilSelectToParent(select[0], true);
					tableButtonSelectToParent(select[0], true);
					selectedItem = select[0];
					tree.redraw();
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
		tree.pack();
	}

	/**
	 * Walks upward from the item, setting each ancestor's profile icon before the item's own and
	 * recursing until a top-level item is reached. Null or disposed items are ignored.
	 */
	public void profilSelectToParent(TreeItem item, boolean isSelect) {
		if (item == null)
			return;

		if (item.isDisposed())
			return;

		TreeItem parent = item.getParentItem();

		if (parent != null) {
			getProfileIconImage(parent).setSelect(isSelect);
			item.getParent().redraw();
			profilSelectToParent(parent, isSelect);
		}

		getProfileIconImage(item).setSelect(isSelect);
	}

	/**
	 * Only the given row's update and license buttons change; its ancestors are left as they are.
	 */
	public void tableButtonSelectToParent(TreeItem item, boolean isSelect) {
		if (item == null)
			return;

		if (item.isDisposed())
			return;

		getUpdateButton(item).setSelect(isSelect);
		getLicenseButton(item).setSelect(isSelect);
	}

	/**
	 * Appends the manager's components. refresh clears the list first, so repeated loads don't
	 * accumulate duplicates.
	 */
	private void loadPackagesToTreeViewer() {
		customTreeItems.addAll(contentProvider.getCompMgr().getComponentList());		
	}

	/**
	 * The cell buttons get mouse input only through these listeners. Each press or release goes to
	 * every button whose bounds contain the point; disposed buttons and buttons without bounds are
	 * skipped.
	 */
	private void setButtonEventListener() {
		tree.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				Point pt = new Point(event.x, event.y);

				for(CustomTableIconButton button : getAllTableIconButtons()) {
					if(button.isDisposed())
						continue;

					Rectangle bounds = button.getBounds();
					if(bounds == null) {
						continue;
					}

					if(bounds.contains(pt)) {
						button.handleMouseUpEvent(event);
					}
				}
			}
			@Override
			public void mouseDown(MouseEvent event) {
				Point pt = new Point(event.x, event.y);

				for(CustomTableIconButton button : getAllTableIconButtons()) {
					if(button.isDisposed())
						continue;
					Rectangle bounds = button.getBounds();
					if(bounds == null) {
						continue;
					}
					if(bounds.contains(pt)) {
						button.handleMouseDownEvent(event);
					}
				}
			}

			// A double click toggles the row under the pointer. Before expanding, the viewer is
			// asked to expand the component one level so that its child items exist.
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				tree.setRedraw(false);

				Point pt = new Point(event.x, event.y);

				TreeItem treeItem = tree.getItem(pt);

				if (treeItem != null && !treeItem.isDisposed()) {
					Component item = (Component) treeItem.getData();
					if(!treeItem.getExpanded()) {
						expandTreeItemsByComponent(item, 1);
						treeItem.setExpanded(true);
					}
					else {
						treeItem.setExpanded(false);
					}
				}
				tree.setRedraw(true);
			}
		});

		// Every button receives every move so each can update its own hover state, and then the
		// tooltip is updated.
		tree.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				Point pt = new Point(event.x, event.y);

				for(CustomTableIconButton button : getAllTableIconButtons()) {
					if(button.isDisposed())
						continue;
					button.handleMouseMoveEvent(pt);
				}

				for(CustomTableProfileImage image : getAllTableProfileImages()) {
					if(image.isDisposed())
						continue;
				}

				handleMouseMoveEvent(pt);
			}
		});
	}

	/**
	 * Shows the license tooltip only over the license cell of a component whose license is not yet
	 * agreed. An empty spot or a row without data hides it.
	 */
	private void handleMouseMoveEvent(Point pt) {
		if(pt == null)
			return ;

		TreeItem treeItem = tree.getItem(pt);
		if (treeItem == null || treeItem.getData() == null) {
			toolTip.deactivate();
			return ;
		}

		Component component = (Component) treeItem.getData();

		Rectangle licenseRect = treeItem.getBounds(LICENSE_BUTTON_COLUMN_INDEX);
		if(licenseRect.contains(pt) && component.hasLicense() && !component.isLicenseAgreed()) {
			toolTip.activate();
			toolTip.setText("License agreement");
		}
		else {
			toolTip.deactivate();
		}

		oldItem = treeItem;
	}

	/**
	 * Sends an exit event to all four buttons of the last hovered row so none of them keeps its
	 * hover look after the pointer leaves the tree.
	 */
	private void emitMouseExitForAllButtons() {
		if(oldItem == null)
			return;

		if(oldItem.isDisposed())
			return;

		getLicenseButton(oldItem).handleEvent(CustomMouseEvent.ICON_MOUSE_EXIT);
		getUpdateButton(oldItem).handleEvent(CustomMouseEvent.ICON_MOUSE_EXIT);
		getInstallButton(oldItem).handleEvent(CustomMouseEvent.ICON_MOUSE_EXIT);
		getUninstallButton(oldItem).handleEvent(CustomMouseEvent.ICON_MOUSE_EXIT);
	}

	void addComponentChangeListener(ISelectionChangedListener listener) {
		treeViewer.addSelectionChangedListener(listener);
	}

	/**
	 * A loading failure is logged and leaves the list empty, because it was cleared first. With
	 * isInit the input is set to a fresh empty list and then to the reloaded list; otherwise the
	 * existing items are refreshed.
	 */
	void refresh(boolean isInit) {
		customTreeItems.clear();
		try {
			loadPackagesToTreeViewer();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		if (isInit) {
			treeViewer.setInput(new ArrayList<Component>());
			treeViewer.setInput(customTreeItems);
		} else {
			treeViewer.refresh();
		}
	}

	/**
	 * Level 2 shows the top-level rows together with their direct children.
	 */
	public void expandFirst() {
		treeViewer.expandToLevel(2);
		tree.redraw();
	}

	/**
	 * Expands the component by the given depth, then expands the ancestors of any row that shows
	 * it.
	 */
	public void expandTreeItemsByComponent(Component component, int level) {
		ArrayList<Component> components = new ArrayList<>();
		components.add(component);
		treeViewer.expandToLevel(component, level);
		setExpandedTreeItems(components);
		tree.redraw();
	}

	/**
	 * Expands the component's whole subtree.
	 */
	public void expandTreeItemsByComponent(Component component) {
		ArrayList<Component> components = new ArrayList<>();
		components.add(component);
		expandTreeItemsByComponents(components);
	}

	private void expandTreeItemsByComponents(
			ArrayList<Component> components) {
		for (Component item : components) {
			treeViewer.expandToLevel(item, TreeViewer.ALL_LEVELS);
		}

		setExpandedTreeItems(components);

		tree.redraw();
	}

	private void setExpandedTreeItems(ArrayList<Component> components) {
		setExpandedTreeItems(tree.getItems(), components);
	}

	/**
	 * Recursive: returns true when any leaf row below holds one of the components, and expands
	 * each row on the path to such a leaf. Parent rows match only through their leaves. For
	 * example, with root R > group G > leaf L and components [L], L yields true, so G and then R
	 * are expanded.
	 */
	private boolean setExpandedTreeItems(TreeItem[] treeItems,
			ArrayList<Component> components) {
		boolean result = false;
		for (TreeItem item : treeItems) {
			if (item.getItems().length > 0) {
				if (setExpandedTreeItems(item.getItems(), components)) {
					item.setExpanded(true);
					result = true;
				}
			} else {
				Component component = (Component) item.getData();
				if (component != null && components.contains(component)) {
					result = true;
				}
			}
		}
		return result;
	}

	public Tree getTree() {
		return tree;
	}

	/**
	 * Created on first request for the item and then cached. Clearing the listeners before adding
	 * one leaves exactly one click handler, which opens the license dialog for the button's row.
	 */
	public CustomTableIconButton getLicenseButton(Item treeItem) {
		CustomTableIconButton button = licenseButtons.get(treeItem);
		if (button == null) {
			button = new CustomTableIconButton(
					treeItem,
					LICENSE_BUTTON_COLUMN_INDEX,
					UIIcon.WIZARD_IMAGE_MANAGER_ICON_LICENSE_NORMAL,
					UIIcon.WIZARD_IMAGE_MANAGER_ICON_LICENSE_HOVER,
					UIIcon.WIZARD_IMAGE_MANAGER_ICON_LICENSE_SEL,
					UIIcon.WIZARD_IMAGE_MANAGER_ICON_LICENSE_NORMAL);

			button.removeAllMouseClickEventListeners();
			button.addMouseClickEventListener(new IClickEventListener() {
				@Override
				public void onClick(CustomTableIconButton parentBtn) {
					onClickLicenseButton((TreeItem) parentBtn.getParentItem());
				}
			});

			licenseButtons.put(treeItem, button);
		}
		return button;
	}

	/**
	 * Cached the same way as the license button; its listeners are cleared and none is added here.
	 */
	public CustomTableIconButton getUpdateButton(Item treeItem) {
		CustomTableIconButton button = updateButtons.get(treeItem);
		if (button == null) {
			button = new CustomTableIconButton(
					treeItem,
					UPDATABLE_STATUS_COLUMN_INDEX,
					UIIcon.WIZARD_IMAGE_MANAGER_ICON_UPDATE_NORMAL,
					UIIcon.WIZARD_IMAGE_MANAGER_ICON_UPDATE_HOVER,
					UIIcon.WIZARD_IMAGE_MANAGER_ICON_UPDATE_SEL,
					UIIcon.WIZARD_IMAGE_MANAGER_ICON_UPDATE_NORMAL);

			button.removeAllMouseClickEventListeners();

			updateButtons.put(treeItem, button);
		}
		return button;
	}

	/**
	 * Opens the license dialog only for components that carry a license.
	 */
	public void onClickLicenseButton(TreeItem treeItem) {
		Component component = (Component) treeItem.getData();

		if (component.hasLicense()) {
			LicenseAgreementDialog dialog = new LicenseAgreementDialog(
					getShell(), component, 32);
			dialog.open();
		}
	}

	/**
	 * Stores the agreement on the component and enables the row's install button only when the
	 * license is agreed.
	 */
	public void onClickAcceptLicenseButton(TreeItem treeItem, boolean state) {
		Component component = (Component) treeItem.getData();
		component.setLicenseAgreed(state);

		getInstallButton(treeItem).setDisabled(!state);
	}

	/**
	 * Install button of the action column. A click installs the row's component through
	 * onClickInstallButton, with confirmations kept.
	 */
	public CustomTableIconButton getInstallButton(Item treeItem) {
		CustomTableIconButton button = installButtons.get(treeItem);
		if (button == null) {
			button = new CustomTableIconButton(
					treeItem,
					ACTION_BUTTON_COLUMN_INDEX,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_NOR,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_OVER,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_SEL,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_DIS);

			button.removeAllMouseClickEventListeners();
			button.addMouseClickEventListener(new IClickEventListener() {
				@Override
				public void onClick(CustomTableIconButton parentBtn) {
					Component component = (Component) ((TreeItem) parentBtn
							.getParentItem()).getData();

					onClickInstallButton(component);
				}
			});

			installButtons.put(treeItem, button);
		}
		return button;
	}

	/**
	 * Shares the action column with the install button. Exceptions from the uninstall chain are
	 * logged rather than thrown into the event handler. The button is created visible.
	 */
	public CustomTableIconButton getUninstallButton(Item treeItem) {
		CustomTableIconButton button = uninstallButtons.get(treeItem);
		if (button == null) {
			button = new CustomTableIconButton(
					treeItem,
					ACTION_BUTTON_COLUMN_INDEX,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_NOR,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_OVER,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_SEL,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_DIS);

			button.removeAllMouseClickEventListeners();
			button.addMouseClickEventListener(new IClickEventListener() {
				@Override
				public void onClick(CustomTableIconButton parentBtn) {
					try {
						Component component = (Component) ((TreeItem) parentBtn
								.getParentItem()).getData();
						onClickUninstallButton(component);						
					} catch (Exception e) {
						logger.throwing(e);
					}
				}
			});

			uninstallButtons.put(treeItem, button);
			button.setHidden(false);
		}
		return button;
	}

	/**
	 * Picks the normal, selected and hover images by the component's profile type. Types other
	 * than mobile, wearable, TV and RT fall back to tool images with type NONE. The change image
	 * equals the normal image in every branch. The item's data must be a Component.
	 */
	public CustomTableProfileImage getProfileIconImage(Item treeItem) {
		CustomTableProfileImage profileImage = profileImages.get(treeItem);

		if (profileImage == null) {
			Component comp = (Component) treeItem.getData();
			ProfileType type = ProfileType.NONE;

			Enum<UIImage> norImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_NORMAL;
			Enum<UIImage> selectedImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_SELECT;
			Enum<UIImage> overImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_OVER;
			Enum<UIImage> changeImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_NORMAL;

			if (comp.getProfileType() == ProfileType.MOBILE) {
				type = ProfileType.MOBILE;
				norImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_NORMAL;
				selectedImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_SELECT;
				overImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_OVER;
				changeImage = norImage;
			} else if (comp.getProfileType() == ProfileType.WEARABLE) {
				type = ProfileType.WEARABLE;
				norImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_NORMAL;
				selectedImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_SELECT;
				overImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_OVER;
				changeImage = norImage;
			} else if (comp.getProfileType() == ProfileType.TV) {
				type = ProfileType.TV;
				norImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_NORMAL;
				selectedImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_SELECT;
				overImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_OVER;
				changeImage = norImage;
			} else if (comp.getProfileType() == ProfileType.RT) {
				type = ProfileType.RT;
				norImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_RT_NORMAL;
				selectedImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_RT_SELECT;
				overImage = WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_RT_OVER;
				changeImage = norImage;
			}

			profileImage = new CustomTableProfileImage(
					treeItem,
					COMPONENT_NAME_COLUMN_INDEX,
					type,
					norImage,
					selectedImage,
					overImage,
					changeImage);

			profileImages.put(treeItem, profileImage);
		}
		return profileImage;
	}

	/**
	 * Uninstall is refused while any related process is running or any component of the tree is
	 * installing or updating.
	 */
	public void onClickUninstallButton(Component component) {
		// Stops as soon as findRunningProcess reports any process.
		if (!UIUtil.findRunningProcess(contentProvider.getSDKInfo(), getShell()).isEmpty())
			return;

		if (existsInstallingComponent()) {
			CustomMessageDialog.showDlg(
					getShell(),
					"Warning",
					"You cannot uninstall packages while the Package Manager is installing or updating.",
					CustomMessageDialog.DialogType.ERROR, true);
			return;
		}

		// A leaf is removed together with its group components; a parent removes all of its
		// eligible leaves.
		if (!component.hasChildren()) {
			startToUninstallSingleTreeItem(component);
		} else {
			startToUninstallAllSubTreeItem(component);
		}
	}

	/**
	 * Checks the whole model, including components that have no row yet.
	 */
	private boolean existsInstallingComponent() {
		for (Component comp : getAllComponents()) {
			if (comp.getInstallState() == InstallState.INSTALLING ||
					comp.getInstallState() == InstallState.UPDATING)
				return true;
		}
		return false;
	}

	/**
	 * If the manager lists group components to remove along with this one, the user must confirm.
	 * A cancel ends here, before any state changes.
	 */
	private void startToUninstallSingleTreeItem(Component component) {
		ArrayList<Component> selGroupComps = contentProvider.getCompMgr().
				getSelectGroupComponentsToUninstall(component);

		if (!selGroupComps.isEmpty()) {
			CustomComponentDisplayDialog ccdd = new CustomComponentDisplayDialog(
					getShell(),
					"This package depends on the following packages.\nClick Yes to remove the related packages.",
					selGroupComps);

			int result = ccdd.open();
			if(result != Window.OK)
				return ;
		}

		// The row's uninstall button is disabled if a row exists; a component without a row is
		// still queued.
		TreeItem treeItem = getTreeItemByComponent(component);
		if (treeItem != null) {
			getUninstallButton(treeItem).setDisabled(true);
		}

		createUninstallProcess(component, selGroupComps);
	}


	private void startToUninstallAllSubTreeItem(Component component) {
		ArrayList<Component> targetComponents = new ArrayList<>();

		// Collect the leaf descendants that are installed or updatable
		for (Component subComponent : component.getLeafDecendents()) {
			if (!targetComponents.contains(subComponent)) {
				if (subComponent.getInstallState() == Component.InstallState.UNINSTALL || 
						subComponent.getInstallState() == Component.InstallState.UPDATE)
					targetComponents.add(subComponent);
			}
		}
		if(targetComponents.isEmpty())
			return ;

		// Each target brings its group components along. Duplicates are dropped, and each target
		// follows its group components in the list before sorting.
		ArrayList<Component> tempComponents = new ArrayList<>();
		for (Component comp : targetComponents) {
			ArrayList<Component> selGroupComps = contentProvider.getCompMgr().
					getSelectGroupComponentsToUninstall(comp);

			for (Component selComp : selGroupComps) {
				if (!tempComponents.contains(selComp)) {
					tempComponents.add(selComp);
				}
			}

			if (!tempComponents.contains(comp)) {
				tempComponents.add(comp);
			}
		}

		// Sorted by install order and then reversed, so removal runs opposite to the installation
		// order.
		ArrayList<Component> sortedComponents = 
				ComponentManager.getSortedComponentsByInstallOrder(tempComponents);

		Collections.reverse(sortedComponents);
		expandTreeItemsByComponents(sortedComponents);

		TreeItem treeItem = getTreeItemByComponent(component);
		if (treeItem != null) {			
			getUninstallButton(treeItem).setDisabled(true);
		}

		createGroupunInstallProcess(sortedComponents);
	}

	/**
	 * Every component is marked UNINSTALLING before the list reaches the progress view, so
	 * existsUninstallingComponent sees them at once and install requests are refused.
	 */
	private void createGroupunInstallProcess(
			ArrayList<Component> components) {
		for (Component comp : components) {
			comp.setInstallState(InstallState.UNINSTALLING);
		}
		viewController.getProgressView().addGroupComponentsToUninstall(components);
	}

	/**
	 * The group components are stored as the component's dependents. Only the component itself
	 * goes to the progress view, and its dependents travel with it.
	 */
	private void createUninstallProcess(Component component,
			ArrayList<Component> selGroupComps) {
		ArrayList<Component> dependentComps = new ArrayList<>();
		dependentComps.addAll(selGroupComps);
		component.setDependentComponents(dependentComps);

		expandTreeItemsByComponents(dependentComps);

		for (Component depComp : component.getDependentComponents()) {
			depComp.setInstallState(InstallState.UNINSTALLING);
		}

		component.setInstallState(InstallState.UNINSTALLING);
		viewController.getProgressView().addComponentToUninstall(component);
	}

	public void onClickInstallButton(Component component) {
		onClickInstallButton(component, false);
	}

	/**
	 * Returns 0 when an install was queued, and -1 when a check failed, the user cancelled, or the
	 * state allows nothing. The checks run in this order: running processes, outdated repository,
	 * extension status.
	 */
	public int onClickInstallButton(Component component, boolean skipConfirm) {
		if (!UIUtil.findRunningProcess(contentProvider.getSDKInfo(), getShell()).isEmpty()){
			return -1;
		}
		if(!UIUtil.checkIfRepositoryIsOutdated(getShell(), contentProvider.getPkgMgr())){
			return -1;
		}
		if (!UIUtil.checkExtensionStatusOfInstallable(contentProvider, getShell(), component)) 
				return -1;

		// INSTALL and UNINSTALL states both take the install path. A leaf in UPDATE state, or a
		// component in any other state, ends with -1.
		if (component.getInstallState() == InstallState.INSTALL ||
				component.getInstallState() == InstallState.UNINSTALL) {
			if (existsUninstallingComponent()) {
				CustomMessageDialog.showDlg(
						getShell(),
						"Warning",
						"You cannot install packages  while the Package Manager is uninstalling.",
						DialogType.ERROR, true);
				return -1;
			}

			if (!component.hasChildren()) {
				return startToInstallSingleTreeItem(component, skipConfirm);
			} else {
				return startToInstallAllSubTreeItem(component, skipConfirm);
			}
		} else if (component.getInstallState() == InstallState.UPDATE &&
				component.hasChildren()) {
			if (existsUninstallingComponent()) {
				CustomMessageDialog.showDlg(
						getShell(),
						"Warning",
						"You cannot install packages  while the Package Manager is uninstalling.",
						DialogType.ERROR, true);
				return -1;
			} else {
				// With automatic installation on, the group update skips its confirmation dialog.
				if (UIMainOptions.automaticInstallation) {
					return startToInstallAllSubTreeItem(component, true);
				} else {
					return startToInstallAllSubTreeItem(component, false);
				}
            }
		}
			
		return -1;
	}

	/**
	 * Scans the whole model, not only the component's subtree, for non-extension leaves in UPDATE
	 * state. For the EXTRAS package or an extension package, the list stays empty unless the
	 * manager reports main components for its group or repository packages needed by dependency.
	 */
	private ArrayList<Component> getAllUpdatableLeafComponents(
			Component component) {
		ArrayList<Component> updatableComps = new ArrayList<>();
		if (component.getRecentPackage().getPackageName()
				.equals(EXTRAS_TREE_ITEM)
				|| component.getRecentPackage().isExtensionPackage()) {
			ComponentManager compMgr = contentProvider.getCompMgr();
			if (!(compMgr.existsMainComponentsBySelectedGroup(component) || 
					compMgr.existsRepoPackagesToInstallByDependency(component)))
				return updatableComps;
		}

		for (Component comp : getAllComponents()) {
			if (!comp.getRecentPackage().isExtensionPackage()) {				
				if (comp.getChildren().isEmpty() && 
						comp.getInstallState() == InstallState.UPDATE)
					updatableComps.add(comp);
			}
		}
		return updatableComps;
	}

	/**
	 * A null or empty list needs no confirmation; otherwise the result is true only when the user
	 * presses OK.
	 */
	private boolean checkUpdateUpdatableComponents(ArrayList<Component> updatableComps){
		if (updatableComps == null || updatableComps.isEmpty())
			return true;

		CustomComponentDisplayDialog ccdd = new CustomComponentDisplayDialog(
				getShell(),"To install the selected packages, the current packages should be updated according to SDK compatability.",
				updatableComps);
		int result = ccdd.open();
		if(result != Window.OK)
			return false;
		else
			return true;
	}
	
	/**
	 * The checks run in this order: updates, group components, prevented installs, license, Linux
	 * prerequisites. skipConfirm bypasses every dialog except the prevented-install warning, which
	 * always stops the install.
	 */
	private int startToInstallSingleTreeItem(Component component, boolean skipConfirm) {

		ArrayList<Component> updatableComps = getAllUpdatableLeafComponents(
				component);

		if(!skipConfirm && updatableComps != null && !updatableComps.isEmpty()){
			if(!checkUpdateUpdatableComponents(updatableComps))
				return -1;
		}

		ArrayList<Component> selGroupComps = contentProvider.getCompMgr().
				getSelectGroupComponentsToInstall(component);
		if (!selGroupComps.isEmpty() && !skipConfirm){  
			if(!checkInstallSelectedGroup(selGroupComps))
				return -1;
		}
		
		// The component joins the list only for the prevented-install check, so that its own
		// message is included. It is removed again before the list is used as dependents.
		selGroupComps.add(component);
		if (PathUtil.isInstalledMBCSPath() && !selGroupComps.isEmpty()) { 
			if (!checkPreventInstall(selGroupComps))
				return -1;
		}
		selGroupComps.remove(component);

		if(!skipConfirm && !checkAgreeEULA(component))
			return -1;

		// Prerequisites are checked for the component followed by its group components, without
		// duplicates.
		ArrayList<Component> targetComponents = new ArrayList<>();
		targetComponents.add(component);
		for (Component selCompo : selGroupComps) {
			if (!targetComponents.contains(selCompo)) {
				targetComponents.add(selCompo);
			}
		}
		
		if(!skipConfirm && PlatformUtil.isLinux()){
			if(!checkPrerequsites(targetComponents))
				return -1;
		}
		
		TreeItem treeItem = getTreeItemByComponent(component);
		if (treeItem != null) {
			getInstallButton(treeItem).setDisabled(true);
		}

		// Returns 0 once the install is queued; the install itself runs in the progress view.
		createInstallProcesses(component, updatableComps, selGroupComps);

		return 0;
	}

	private boolean checkInstallSelectedGroup(ArrayList<Component> selGroupComps){
		CustomComponentDisplayDialog ccdd = new CustomComponentDisplayDialog(
				getShell(),"This package depends on the following packages.\nClick Yes to install the required additional packages.",
				selGroupComps);

		int result = ccdd.open();
		if (result != Window.OK)
			return false;
		else
			return true;
	}


	/**
	 * Groups components by their prevent-install message and returns true when none has one. For
	 * example, A and C with message M1 and B with M2 give two blocks separated by a blank line,
	 * '[A], [C]' over M1 and '[B]' over M2. The warning is then shown and false returned.
	 */
	private boolean checkPreventInstall(ArrayList<Component> selGroupComps) {
		StringBuilder strCompNames = new StringBuilder("");

		ArrayList<String> nameList = new ArrayList<>();
		ArrayList<String> msgList = new ArrayList<>();
		// idx counts the distinct messages, and nameList and msgList always stay the same length.
		int idx = 0;
		boolean isFirst = true;

		for (Component comp: selGroupComps) {
			String prevInstStr = comp.getPreventInstall();
			if (prevInstStr == null || prevInstStr.isEmpty() || prevInstStr.equals(""))
				continue;

			int i;
			for(i = 0; i < idx; i++) {
				String tmp =  msgList.get(i);
				if (tmp.equals(prevInstStr)) {
					// Merging replaces the entry at index i with the combined names, so each name
					// stays paired with its message.
					nameList.set(i, nameList.get(i) + ", [" + comp.getDisplayName() + "]");
					break;
				}
			}
			if (i >= idx) {
				nameList.add(idx, "[" + comp.getDisplayName() + "]");
				msgList.add(idx++, prevInstStr);
			}	
		}

		for (int i=0; i < idx; i++) {
			if (!isFirst) {
				strCompNames.append("\n\n");
			} else {
				isFirst = false;
			}
			strCompNames.append(nameList.get(i)).append("\n").append(msgList.get(i));
		}

		// isFirst still being true means no component had a message.
		if (isFirst)
			return true;

		StringBuilder dialogMessage = new StringBuilder("Installation is not allowed for the following reason.");
		strCompNames = dialogMessage.append("\n\n").append(strCompNames);

		CustomMessageDialog.showDlg(
				getShell(),
				"Warning",
				strCompNames.toString(),
				CustomMessageDialog.DialogType.WARNING, 
				true);
		return false;
	}


	private boolean checkAgreeEULA(Component component) {
		ArrayList<Component> comps = new ArrayList<>();
		comps.add(component);
		return checkAgreeEULA(comps);
	}

	/**
	 * Gathers the components and their group components that ask for a popup, without duplicates.
	 * One confirm dialog is shown using the first one's popup text. If no popup is needed, the
	 * result is true.
	 */
	private boolean checkPopup(ArrayList<Component> components) {
		ArrayList<Component> needConfirmPopupComps = new ArrayList<>();
		for (Component comp : components) {
			if (comp.hasPopup() && !needConfirmPopupComps.contains(comp)) {
				needConfirmPopupComps.add(comp);
			}

			ArrayList<Component> selGroupComps = 
					contentProvider.getCompMgr().
					getSelectGroupComponentsToInstall(comp);

			for (Component selGroupComp : selGroupComps) {
				if (selGroupComp.hasPopup() && !needConfirmPopupComps.contains(selGroupComp)) {
					needConfirmPopupComps.add(selGroupComp);
				}
			}
		}

		if (!needConfirmPopupComps.isEmpty()) {
			String confirmStr = needConfirmPopupComps.get(0).getPopupString();
			CustomConfirmDialog dialog = new CustomConfirmDialog(
					getShell(), confirmStr, needConfirmPopupComps);
			int result = dialog.open();
			if(result != Window.OK)
				return false;
		}
		return true;
	}

	/**
	 * Gathers the components and their group components whose license is not yet agreed. One
	 * component gets the single license dialog, and several get the list form. After OK each is
	 * marked agreed, through its row when one exists so that its install button is enabled too.
	 * With nothing to agree, true is returned without a dialog.
	 */
	private boolean checkAgreeEULA(ArrayList<Component> components) {
		ArrayList<Component> needLicenseComps = new ArrayList<>();
		for (Component comp : components) {
			if (comp.hasLicense() && !comp.isLicenseAgreed() && !needLicenseComps.contains(comp)) {
				needLicenseComps.add(comp);
			}

			ArrayList<Component> selGroupComps = 
					contentProvider.getCompMgr().
					getSelectGroupComponentsToInstall(comp);

			for (Component selGroupComp : selGroupComps) {
				if (selGroupComp.hasLicense() && !selGroupComp.isLicenseAgreed() && 
						!needLicenseComps.contains(selGroupComp)) {
					needLicenseComps.add(selGroupComp);
				}
			}
		}

		if (!needLicenseComps.isEmpty()) {
			LicenseAgreementDialog dialog;
			if(needLicenseComps.size() > 1)
				dialog = new LicenseAgreementDialog(getShell(), needLicenseComps, 0);
			else
				dialog = new LicenseAgreementDialog(getShell(), needLicenseComps.get(0), 0);
			int result = dialog.open();
			if(result != Window.OK)
				return false;
		}

		for (Component comp : needLicenseComps) {
			TreeItem item = getTreeItemByComponent(comp);
			if (item != null && !item.isDisposed())
				onClickAcceptLicenseButton(item, true);
			else
				comp.setLicenseAgreed(true);
		}
		return true;
	}

	/**
	 * Builds the union of the components and their group components, then asks PrerequisitesUtil
	 * which system packages are missing. A null or empty map passes the check.
	 */
	private boolean checkPrerequsites(ArrayList<Component> componentsList) {
		ArrayList<Component> selgroupList= new ArrayList<>();
		for(Component component : componentsList) {
			selgroupList.add(component);
		}
		for (Component comp : componentsList) {
			ArrayList<Component> selGroupComps = 
					contentProvider.getCompMgr().
					getSelectGroupComponentsToInstall(comp);
			for(Component component : selGroupComps ) {
				if(!selgroupList.contains(component))
					selgroupList.add(component);
			}}
		
		Map<String, List<String>> checkPrerequisities = PrerequisitesUtil.checkPrerequisities(contentProvider.getPkgMgr(),selgroupList);
		if(checkPrerequisities != null && checkPrerequisities.size() > 0) {
			StringBuffer msg = new StringBuffer("Following required prerequisite packages will be installed automatically.\n");
			logger.trace("\tUnder libraries are not installed");
			logger.trace("\t##############################################");
			Set<String> keySet = checkPrerequisities.keySet();

			final List<String> missingPackages = new ArrayList<>();

			// A key ending in '*' loses only that final asterisk; for example, 'libfoo*' becomes
			// 'libfoo'.
			for(String key : keySet) {
				String pkgName = key;
				if(key.endsWith("*")) {
					pkgName = key.substring(0, key.lastIndexOf("*"));
				}
				missingPackages.add(pkgName);

				String msgValue = " sudo apt-get install "+ pkgName;
				msg.append(msgValue+"\n");
				logger.trace("\t" + msgValue);
			}
			logger.trace("\t##############################################");			
			String title = "Notice";
			CustomMessageDialog.showDlg(
					getShell(),
					title,
					msg.toString(),
					DialogType.INFO, 
					true,
					true);

			// The progress dialog lives on a temporary shell, which is closed whatever the
			// outcome.
			Shell initShell = new Shell(Display.getDefault());
			List<String> failedPackages = null;
			try {
				CustomProgressDialog progressBar = new CustomProgressDialog(initShell, null);
				failedPackages = progressBar.run(
						new CallableWithMonitor<List<String>>() {
					@Override
					public List<String> call(IProgressMonitor monitor) throws Exception {
						return installMissingCPrerequisites(missingPackages,CommonTreeView.this.contentProvider,monitor);
					}
				});
			} catch (UMException e) {
				logger.trace("\tFailed to install prerequisites");
				logger.error("Failed to install prerequisites", e);
				// A UMException from the run marks every missing package as failed.
				failedPackages = missingPackages;
			} finally {
				initShell.close();
			}
			// Any failure shows the failed packages and blocks the install. When all succeed and
			// automatic installation is on, the check runs again on the same components to confirm
			// nothing is still missing.
			if (failedPackages.size() > 0) {
				StringBuffer failedMessage = new StringBuffer("Failed to install the following packages automatically. Try to install them manually.\n");
				for (String pkg : failedPackages) {
					failedMessage.append(pkg+"\n");
				}
				CustomMessageDialog.showDlg(
						getShell(),
						title,
						failedMessage.toString(),
						DialogType.INFO, 
						true,
						true);
				return false;
			} else {
				if (UIMainOptions.automaticInstallation) {
					return checkPrerequsites(componentsList);
				}
			}
		}

		return true;
	}

	/**
	 * Installs each package with apt and returns the names judged to have failed. A package counts
	 * as failed when the output lacks the line "Setting up <pkg>". An IMShellCommandFail is
	 * logged, and that package is added to the returned list.
	 */
	public List<String> installMissingCPrerequisites(List<String> missingPackages,
			ContentProvider contentProvider,
			IProgressMonitor monitor) {
		monitor.beginTask("Starting to install required prerequisites", IProgressMonitor.UNKNOWN);
		List<String> failedPackages = new ArrayList<String>();

		for (String pkg : missingPackages) {
			monitor.subTask("Installing "+pkg);
			// The package name is passed as $1 rather than written into the command text. With sh
			// -c, the arguments after the command string fill $0 and $1. $TSUDO is expanded by
			// that shell.
			String cmd = "$TSUDO apt -y install \"$1\"";
			try{
				ShellParser parser = new ShellParser();
				ShellUtil.execute(new String[] {"/bin/sh", "-c", cmd, "sh", pkg},
						contentProvider.getSDKInfo(),
						contentProvider.getInstController(),
						parser);
				String successCheck = "Setting up "+pkg;
				if (!parser.getOutputMessage().contains(successCheck)) {
					failedPackages.add(pkg);
				}
			}catch(IMShellCommandFail e) {
				logger.trace("\tFailed to install => " + pkg);
				logger.error("Failed to install => " + pkg);
				failedPackages.add(pkg);
			}		
		}
		monitor.done();
		return failedPackages;
	}

	/**
	 * Returns -1 when no leaf is in INSTALL state and nothing needs an update. The updatable
	 * components and their group components are sorted first. The install targets and theirs are
	 * sorted separately and appended, skipping any already present, so updates come first.
	 * skipConfirm only skips the update dialog; prevented installs, licenses and Linux
	 * prerequisites are checked regardless.
	 */
	private int startToInstallAllSubTreeItem(Component component, boolean skipConfirm) {
		ArrayList<Component> updatableComps = getAllUpdatableLeafComponents(
				component);
		if (!updatableComps.isEmpty() && !skipConfirm) {
			if(!checkUpdateUpdatableComponents(updatableComps))
				return -1;
		}

		// Collect the leaf descendants that are not installed yet
		ArrayList<Component> targetComponents = new ArrayList<>();
		for (Component subComponent : component.getLeafDecendents()) {
			if (!targetComponents.contains(subComponent)) {
				if((subComponent.getInstallState() == Component.InstallState.INSTALL))
					targetComponents.add(subComponent);
			}
		}
		if(targetComponents.isEmpty() && updatableComps.isEmpty())
			return -1;

		ArrayList<Component> tempComponents = new ArrayList<>();
		for (Component comp : updatableComps) {
			ArrayList<Component> selGroupComps = contentProvider.getCompMgr().
					getSelectGroupComponentsToInstall(comp);

			for (Component selComp : selGroupComps) {
				if (!tempComponents.contains(selComp)) {
					tempComponents.add(selComp);
				}
			}

			if (!tempComponents.contains(comp)) {
				tempComponents.add(comp);
			}
		}

		ArrayList<Component> sortedComponents = 
				ComponentManager.getSortedComponentsByInstallOrder(tempComponents);

		tempComponents = new ArrayList<>();
		for (Component comp : targetComponents) {
			ArrayList<Component> selGroupComps = contentProvider.getCompMgr().
					getSelectGroupComponentsToInstall(comp);

			for (Component selComp : selGroupComps) {
				if (!tempComponents.contains(selComp)) {
					tempComponents.add(selComp);
				}
			}

			if (!tempComponents.contains(comp)) {
				tempComponents.add(comp);
			}
		}


		// Prevented installs are checked only for the install targets and their group components,
		// not for the updates.
		if (PathUtil.isInstalledMBCSPath() && !tempComponents.isEmpty() &&
				!checkPreventInstall(tempComponents)){
			return -1;
		}

		for (Component comp : ComponentManager.getSortedComponentsByInstallOrder(tempComponents)) {
			if (!sortedComponents.contains(comp)) {
				sortedComponents.add(comp);
			}
		}

		// The rows are expanded before the license dialog opens.
		expandTreeItemsByComponents(sortedComponents);

		if(!checkAgreeEULA(sortedComponents))
			return -1;

		if(PlatformUtil.isLinux() && !checkPrerequsites(sortedComponents))
			return -1;
		
		TreeItem treeItem = getTreeItemByComponent(component);
		if (treeItem != null) {
			getInstallButton(treeItem).setDisabled(true);
		}

		createGroupInstallProcess(sortedComponents);

		return 0;
	}

	/**
	 * Components in UPDATE become UPDATING and all others INSTALLING, before the whole list goes
	 * to the progress view.
	 */
	private void createGroupInstallProcess(
			ArrayList<Component> components) {
		for (Component comp : components) {
			if (comp.getInstallState() == Component.InstallState.UPDATE)
				comp.setInstallState(Component.InstallState.UPDATING);
			else
				comp.setInstallState(Component.InstallState.INSTALLING);
		}
		viewController.getProgressView().addGroupComponentsToInstall(components);
	}

	/**
	 * Considers every leaf of the tree that is in UPDATE state. Each check may stop the update
	 * before any state changes. After the checks, group dependencies are added and everything is
	 * sorted by install order.
	 */
	public void updateAllUpdatableComponents() {
		// Uses the same opening checks as the install path.
		if (!UIUtil.findRunningProcess(contentProvider.getSDKInfo(), getShell()).isEmpty()){
			return ;
		}
		if(!UIUtil.checkIfRepositoryIsOutdated(getShell(), contentProvider.getPkgMgr())){
			return ;
		}
		
		ArrayList<Component> targetComponents = new ArrayList<>();
		for (Component component : getAllComponents()) {
			if(!component.hasChildren()){
				if(component.getInstallState() == Component.InstallState.UPDATE)
				{
					targetComponents.add(component);
				}
			}
		}
		if (targetComponents.isEmpty())
			return;

		// The license, popup and prerequisite checks each also cover the targets' group
		// components; the extension check runs on the targets alone.
		if (!checkAgreeEULA(targetComponents))
			return;

		if (!checkPopup(targetComponents))
			return;
		
		if(PlatformUtil.isLinux() && !checkPrerequsites(targetComponents)) 
			return;

		if (!UIUtil.checkExtensionStatusOfInstallable(contentProvider, getShell(), targetComponents))
				return;

		expandTreeItemsByComponents(targetComponents);

		// Each target follows its group components in the list, without duplicates, before sorting
		// by install order.
		ArrayList<Component> allComponents = new ArrayList<>();
		for (Component subComponent : targetComponents) {
			ArrayList<Component> selGroupComps = contentProvider.getCompMgr().
					getSelectGroupComponentsToInstall(subComponent);

			for (Component selComp : selGroupComps) {
				if (!allComponents.contains(selComp)) {
					allComponents.add(selComp);
				}
			}

			if (!allComponents.contains(subComponent)) {
				allComponents.add(subComponent);
			}
		}

		ArrayList<Component> sortedComponents = 
				ComponentManager.getSortedComponentsByInstallOrder(allComponents);

		createUpdateAllProcesses(sortedComponents);
	}

	/**
	 * Each component's dependent list is emptied, because the whole sorted list is queued as one
	 * group. UPDATE becomes UPDATING and disables that row's uninstall button; any other state
	 * becomes INSTALLING.
	 */
	private void createUpdateAllProcesses(
			ArrayList<Component> components) {
		for (Component comp : components) {
			comp.setDependentComponents(new ArrayList<Component>());

			if (comp.getInstallState() == Component.InstallState.UPDATE) {
				comp.setInstallState(Component.InstallState.UPDATING);
				TreeItem treeItem = getTreeItemByComponent(comp);
				if (treeItem != null) {
					getUninstallButton(treeItem).setDisabled(true);
				}
			} else {
				comp.setInstallState(Component.InstallState.INSTALLING);
			}

		}
		viewController.getProgressView().addGroupComponentsToInstall(components);
	}

	/**
	 * Calling this creates the four buttons for each realized row that lacks them. The per-row
	 * order is license, update, install, uninstall.
	 */
	public ArrayList<CustomTableIconButton> getAllTableIconButtons()
	{
		ArrayList<CustomTableIconButton> result = new ArrayList<>();

		ArrayList<TreeItem> treeItems = getAllTreeItems();
		for(TreeItem treeItem : treeItems) {
			result.add(this.getLicenseButton(treeItem));
			result.add(this.getUpdateButton(treeItem));
			result.add(this.getInstallButton(treeItem));
			result.add(this.getUninstallButton(treeItem));
		}

		return result;
	}

	/**
	 * Rows without data are skipped, because a profile icon needs a Component.
	 */
	public ArrayList<CustomTableProfileImage> getAllTableProfileImages()
	{
		ArrayList<CustomTableProfileImage> result = new ArrayList<>();

		ArrayList<TreeItem> treeItems = getAllTreeItems();
		for(TreeItem treeItem : treeItems) {
			if(treeItem.getData() != null)
				result.add(this.getProfileIconImage(treeItem));
		}

		return result;
	}

	/**
	 * Scans the realized rows linearly, comparing components by identity. Returns null when no
	 * realized row holds the component.
	 */
	public TreeItem getTreeItemByComponent(Component component)
	{
		for(TreeItem item : getAllTreeItems()) {
			if(!item.isDisposed() && 
					((Component)item.getData()) != null && 
					((Component)item.getData()) == component)
				return item;
		}
		return null;
	}

	private ArrayList<TreeItem> getAllTreeItems()
	{
		return getAllTreeItems(treeViewer.getTree().getItems());
	}

	/**
	 * Pre-order flattening: each item comes before its descendants.
	 */
	private ArrayList<TreeItem> getAllTreeItems(TreeItem[] items)
	{
		ArrayList<TreeItem> result = new ArrayList<>();

		for(int i = 0 ; i < items.length ; i++) {
			TreeItem treeItem = items[i];
			result.add(treeItem);

			if(treeItem.getItemCount() > 0) {
				result.addAll(getAllTreeItems(treeItem.getItems()));
			}
		}

		return result;
	}

	/**
	 * True when any component in the model is UNINSTALLING; the install paths refuse to start
	 * while this holds.
	 */
	public boolean existsUninstallingComponent() {
		for (Component comp : getAllComponents()) {
			if (comp.getInstallState() == InstallState.UNINSTALLING)
				return true;
		}
		return false;
	}

	/**
	 * Flattens the model from customTreeItems rather than from the widgets, so components without
	 * rows count too. For each root, its descendants come first and then the root itself;
	 * duplicates are dropped.
	 */
	private ArrayList<Component> getAllComponents() {
		ArrayList<Component> result = new ArrayList<>();

		for (Component comp : customTreeItems) {
			for (Component subComp : getAllSubComponents(comp)) {
				if (!result.contains(subComp))
					result.add(subComp);
			}

			if (!result.contains(comp))
				result.add(comp);
		}

		return result;
	}

	/**
	 * Depth first: each child is followed by its own descendants, with duplicates dropped.
	 */
	private ArrayList<Component> getAllSubComponents(Component comp) {				
		ArrayList<Component> result = new ArrayList<>();

		for (Component subComp : comp.getChildren()) {
			if (!result.contains(subComp))
				result.add(subComp);

			for (Component subComp1 : getAllSubComponents(subComp)) {
				if (!result.contains(subComp1))
					result.add(subComp1);
			}
		}

		return result;
	}

	/**
	 * The dependents are the group components plus the updatable components, without duplicates.
	 * Updatable ones become UPDATING and the others INSTALLING. The main component becomes
	 * INSTALLING and is the only one handed to the progress view.
	 */
	private void createInstallProcesses(Component component,
			ArrayList<Component> updatableComps,
			ArrayList<Component> selGroupComps) {
		ArrayList<Component> dependentComps = new ArrayList<>();
		dependentComps.addAll(selGroupComps);

		for (Component updatableComp : updatableComps) {
			if (!dependentComps.contains(updatableComp))
				dependentComps.add(updatableComp);
		}

		component.setDependentComponents(dependentComps);

		expandTreeItemsByComponents(dependentComps);

		for (Component depComp : component.getDependentComponents()) {
			if (depComp.getInstallState() == Component.InstallState.UPDATE)
				depComp.setInstallState(Component.InstallState.UPDATING);
			else
				depComp.setInstallState(Component.InstallState.INSTALLING);
		}

		component.setInstallState(Component.InstallState.INSTALLING);

		viewController.getProgressView().addComponentToInstall(component);
	}

	/**
	 * Each profile filter call ends in the same focus reset.
	 */
	public void showProfile(ProfileType type, boolean isShow) {
		setDefaultFocusForProfileIcon();
	}

	public void showMobileComponents(boolean isShow) {
		showProfile(ProfileType.MOBILE, isShow);
	}

	public void showWearableComponents(boolean isShow) {
		showProfile(ProfileType.WEARABLE, isShow);
	}

	public void showTVComponents(boolean isShow) {
		showProfile(ProfileType.TV, isShow);
	}

	public void removeExtraComponents() {

	}

	public void showInstalledComponents(boolean isShow) {
		setDefaultFocusForProfileIcon();
	}


	/**
	 * Emptying the icon cache first means the old row's icons are rebuilt before they are
	 * deselected. The selection then moves to the first top-level row, if there is one, and the
	 * viewer refreshes.
	 */
	private void setDefaultFocusForProfileIcon() {
		profileImages.clear();
		if (selectedItem != null && !selectedItem.isDisposed()) {
			profilSelectToParent(selectedItem, false);
			tableButtonSelectToParent(selectedItem, false);
		}
		TreeItem[] items = tree.getItems();
		if (items != null && items.length > 0 && !items[0].isDisposed()) {
			tree.setSelection(items[0]);			
			profilSelectToParent(items[0], true);
			tableButtonSelectToParent(items[0], true);
			selectedItem = items[0];
		}
		treeViewer.refresh();
	}
}
