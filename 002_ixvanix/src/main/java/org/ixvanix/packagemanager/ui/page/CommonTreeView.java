/*
 * Shows the components from ComponentManager as a five-column SWT tree, draws per-row icon buttons
 * and profile images, and turns clicks on them into license, install, update or uninstall actions.
 * Buttons and profile images are created lazily for each TreeItem and cached in maps. The tree's
 * own mouse listeners pass events to the buttons by testing each button's bounds. Selection,
 * expand and collapse handlers keep one row and its ancestors marked as selected. Install and
 * uninstall requests pass through checks such as running processes, repository state, license
 * agreement, dependency dialogs and Linux prerequisites. They then set component install states
 * and hand the components to the progress view obtained from ViewController.
 */
package org.ixvanix.packagemanager.ui.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.DefaultToolTip;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.pkg.Package.ProfileType;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.PrerequisitesUtil;
import org.ixvanix.packagemanager.ui.dialog.CustomComponentDisplayDialog;
import org.ixvanix.packagemanager.ui.dialog.CustomConfirmDialog;
import org.ixvanix.packagemanager.ui.dialog.LicenseAgreementDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog.DialogType;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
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
 * Composite that owns the TreeViewer and lays it out with a TreeColumnLayout. The viewer's input
 * list stays empty until refresh loads the component list.
 */
public class CommonTreeView extends Composite {

	/************************************
	 * Variables
	 ************************************/
	private final int COMPONENT_NAME_COLUMN_INDEX = 0;
	/**
	 * Column positions follow the order in which setTreeViewer creates the columns: name 0,
	 * license 1, updatable 2, action status 3, action button 4. CustomTableIconButton and
	 * getBounds use these indices to place and hit-test icons.
	 */
	private final int LICENSE_BUTTON_COLUMN_INDEX = 1;
	private final int UPDATABLE_STATUS_COLUMN_INDEX = 2;
	
	private final int ACTION_BUTTON_COLUMN_INDEX = 4;
	
	/**
	 * Pixel sizes filled by initSizes from the resource handler. setTreeViewer reads them, so they
	 * must be set first.
	 */
	private int TOTAL_SIZE = 0;
	private int SCROLL_SIZE = 0;
	private int COL_LICENSE_WIDTH = 0;
	private int COL_NAME_WIDTH = 0;
	private int COL_UPDATABLE_WIDTH = 0;
	private int COL_ACTION_STATUS_WIDTH = 0;
	private int COL_ACTION_BUTTON_WIDTH = 0;
	
	/**
	 * Package name of a root component that getAllUpdatableLeafComponents treats like an extension
	 * package.
	 */
	private static final String EXTRAS_TREE_ITEM = "EXTRAS";

	/************************************
	 * UI Components
	 ************************************/
	/**
	 * TreeViewer holds TreeItem
	 */
	protected TreeViewer treeViewer;
	/**
	 * Tree widget of the viewer
	 */
	protected Tree tree;
	
	/**
	 * Row currently shown as selected. Each handler clears the marks on this row's chain before
	 * marking the new row, so only one chain is highlighted.
	 */
	private TreeItem selectedItem = null;
	
	/**
	 * Tooltip on the tree control. handleMouseMoveEvent turns it on only while the pointer is over
	 * an unagreed license cell.
	 */
	private DefaultToolTip toolTip;
	
	/************************************
	 * Objects
	 ************************************/
	private WizardUIResourceHandler uiRrcHandler = WizardUIResourceHandler.getInstance();
	
	/**
	 * holds package list of root item
	 */
	private List<Component> customTreeItems;
	
	/**
	 * Last row with data under the pointer. emitMouseExitForAllButtons sends exit events to that
	 * row's four buttons when the mouse leaves the tree.
	 */
	protected TreeItem oldItem;
	
	/**
	 * Caches keyed by TreeItem identity, filled on the first get* call for an item. Of these maps,
	 * only profileImages is ever cleared, in setDefaultFocusForProfileIcon.
	 */
	protected HashMap<Item, CustomTableIconButton> licenseButtons;
	protected HashMap<Item, CustomTableIconButton> updateButtons;
	protected HashMap<Item, CustomTableIconButton> installButtons;
	protected HashMap<Item, CustomTableIconButton> uninstallButtons;
	protected HashMap<Item, CustomTableProfileImage> profileImages;
	
	/**
	 * Logger
	 */
	private Logger logger;

	/************************************
	 * Methods
	 ************************************/
	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent Composite
	 * @param style
	 *            composite style
	 * @param logger
	 *            Logger instance
	 */
	public CommonTreeView(Composite parent, int style, Logger logger) {
		super(parent, style);
		
		this.logger = logger;
		
		// The maps and the list are created before setTreeViewer, because that method passes this
		// view to the label providers and registers listeners that use these caches.
		licenseButtons = new HashMap<Item, CustomTableIconButton>();
		updateButtons = new HashMap<Item, CustomTableIconButton>();
		installButtons = new HashMap<Item, CustomTableIconButton>();
		uninstallButtons = new HashMap<Item, CustomTableIconButton>();
		profileImages = new HashMap<Item, CustomTableProfileImage>();
		
		// initialize trees list
		customTreeItems = new ArrayList<Component>();
		
		// Must run before setTreeViewer, which reads the COL_* widths. If the sizes were still
		// zero, every pixel-sized column would be created zero pixels wide.
		initSizes();

		setBackground(uiRrcHandler.getBackGroundColor());
		
		// setTreeViewer assigns the tree field, and setButtonEventListener adds listeners to it.
		// Swapping these two calls would leave tree null when the listeners are added.
		setTreeViewer();
		
		setButtonEventListener();
	}

	/**
	 * Reads all sizes from the resource handler and gives the name column whatever width the other
	 * columns leave.
	 */
	private void initSizes() {
		TOTAL_SIZE = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_VIEW_WIDTH); 
		SCROLL_SIZE = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_SCROLLBAR_WIDTH);
		
		COL_LICENSE_WIDTH = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_LICENSE_WIDTH);
		COL_UPDATABLE_WIDTH = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_UPDATABLE_WIDTH);
		COL_ACTION_STATUS_WIDTH = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_ACTION_STATUS_WIDTH);
		COL_ACTION_BUTTON_WIDTH = uiRrcHandler.getSingleSize(UISingleSize.WIZARD_SINGLE_SIZE_TREE_COLUMN_ACTION_BUTTON_WIDTH);
		
		// Example: total 800, scrollbar 20, license 40, updatable 40, action button 100 and action
		// status 100 give a name column of 800 - 20 - 40 - 40 - 100 - 100 = 500 pixels.
		COL_NAME_WIDTH = TOTAL_SIZE - SCROLL_SIZE - COL_LICENSE_WIDTH -
				COL_UPDATABLE_WIDTH - COL_ACTION_BUTTON_WIDTH - COL_ACTION_STATUS_WIDTH;
	}
	
	/**
	 * configure tree viewer except the content
	 * 
	 */
	private void setTreeViewer() {

		// Style bits passed unchanged to the TreeViewer constructor.
		int style = 66064;

		/************************************
		 * create tree viewer
		 ************************************/
		treeViewer = new TreeViewer(this, style);
		treeViewer.setContentProvider(new ItemTreeContentProvider());
		// Hash lookup lets the viewer map Component elements to their items without scanning. The
		// input is the same list object that refresh fills later, so refresh(false) only has to
		// call treeViewer.refresh().
		treeViewer.setUseHashlookup(true);
		treeViewer.setInput(customTreeItems);
		
		toolTip = new DefaultToolTip(treeViewer.getControl());
		// Tooltip colours are given as RGB components on this display.
		toolTip.setBackgroundColor(new Color(getDisplay(), 0xff,0xff,0xe1));
		toolTip.setForegroundColor(new Color(getDisplay(), 0x0,0x00,0x00));

		/************************************
		 * get tree object from the viewer
		 ************************************/
		tree = treeViewer.getTree();

		/*
		 * set properties of the tree
		 */
		tree.setHeaderVisible(false);
		tree.setLinesVisible(false);
		tree.setVisible(true);
		tree.setEnabled(true);

		/************************************
		 * set column
		 ************************************/
		TreeColumnLayout columnLayout = new TreeColumnLayout();

		/*
		 * column: Name
		 */
		TreeViewerColumn componentClmn = new TreeViewerColumn(treeViewer, SWT.NONE);
		componentClmn.setLabelProvider(new ComponentNameColumnLabelProvider(this));
		componentClmn.getColumn().setWidth(COL_NAME_WIDTH);
		// ColumnPixelData fixes the column's width in the layout, while setWidth sets the initial
		// width.
		columnLayout.setColumnData(componentClmn.getColumn(), new ColumnPixelData(COL_NAME_WIDTH));

		/*
		 * column: License
		 */
		TreeViewerColumn licenseClmn = new TreeViewerColumn(treeViewer, SWT.NONE);
		licenseClmn.setLabelProvider(new LicenseColumnLabelProvider(this, COL_LICENSE_WIDTH));
		licenseClmn.getColumn().setWidth(COL_LICENSE_WIDTH);
		columnLayout.setColumnData(licenseClmn.getColumn(), new ColumnPixelData(COL_LICENSE_WIDTH));
		
		/*
		 * column: (Updatable)
		 */
		TreeViewerColumn updatableClmn = new TreeViewerColumn(treeViewer, SWT.NONE);
		updatableClmn.setLabelProvider(new UpdateStatusColumnLabelProvider(this, COL_UPDATABLE_WIDTH));
		updatableClmn.getColumn().setWidth(COL_UPDATABLE_WIDTH);
		columnLayout.setColumnData(updatableClmn.getColumn(), new ColumnPixelData(COL_UPDATABLE_WIDTH));

		/*
		 * column: (status)
		 */
		TreeViewerColumn actionStatusColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		actionStatusColumn.setLabelProvider(new ActionStatusColumnLabelProvider(this, COL_ACTION_STATUS_WIDTH));
		actionStatusColumn.getColumn().setWidth(COL_ACTION_STATUS_WIDTH);
		columnLayout.setColumnData(actionStatusColumn.getColumn(), new ColumnPixelData(COL_ACTION_STATUS_WIDTH));

		/*
		 * column: install or uninstall (Action)
		 */
		TreeViewerColumn actionButtonColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		actionButtonColumn.setLabelProvider(new InstallColumnLabelProvider(this, COL_ACTION_BUTTON_WIDTH));
		// This column is 20 pixels wider than COL_ACTION_BUTTON_WIDTH. It is the only column with
		// ColumnWeightData, with that width as its minimum, so it is the only one that absorbs
		// extra width when the composite grows.
		actionButtonColumn.getColumn().setWidth(COL_ACTION_BUTTON_WIDTH + 20);
		columnLayout.setColumnData(actionButtonColumn.getColumn(), new ColumnWeightData(100, COL_ACTION_BUTTON_WIDTH +
				20));

		// The TreeColumnLayout is installed on this composite, which holds the tree, so the column
		// data above takes effect.
		setLayout(columnLayout);

		/*
		 * Add listener
		 */
		tree.addListener(SWT.Expand, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// Redraw is suspended at once. It is switched back on only inside the runnable's
				// branch for items that have children.
				tree.setRedraw(false);

				// asyncExec runs the runnable after the current expand event has been handled.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Item data is the Component element supplied by ItemTreeContentProvider.
						Component item = (Component) ((TreeItem) event.item).getData();
						TreeItem treeItem = (TreeItem) event.item;
						tree.setSelection(treeItem);
						// The previous row's chain is unmarked before the new one is marked, so
						// two rows never appear selected together.
						if (selectedItem != null) {
							profilSelectToParent(selectedItem, false);
							tableButtonSelectToParent(selectedItem, false);
						}
						profilSelectToParent(treeItem, true);
						tableButtonSelectToParent(treeItem, true);
						selectedItem = treeItem;
						ArrayList<Component> children = item.getChildren();
						if (children.isEmpty() == false) {
							logger.trace(children);
							logger.trace("expaned");
							treeItem.setExpanded(true);
							tree.setRedraw(true);
							return;
						}

					}
				});
			}
		});

		// Mirrors the expand handler, but sets the row as collapsed in the deferred step.
		tree.addListener(SWT.Collapse, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				tree.setRedraw(false);

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						Component item = (Component) ((TreeItem) event.item).getData();
						TreeItem treeItem = (TreeItem) event.item;
						tree.setSelection(treeItem);
						if (selectedItem != null) {
							profilSelectToParent(selectedItem, false);
							tableButtonSelectToParent(selectedItem, false);
						}
						profilSelectToParent(treeItem, true);
						tableButtonSelectToParent(treeItem, true);
						selectedItem = treeItem;
						ArrayList<Component> children = item.getChildren();
						if (children.isEmpty() == false) {
							logger.trace(children);
							logger.trace("collapse");
							treeItem.setExpanded(false);
							tree.setRedraw(true);
							return;
						}

					}
				});
			}
		});

		// Hover and enter move keyboard focus to the tree. Exit resets the hover state of the last
		// row's buttons.
		tree.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent e) {
				tree.setFocus();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				// Sends exit events to the four buttons of oldItem, so none of them stays in its
				// hover image after the pointer leaves the tree.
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
		
		// Keeps the selection marks in sync when the user selects a row with the mouse or
		// keyboard.
		tree.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Only the first selected row is used. An empty selection changes nothing.
				TreeItem[] select = tree.getSelection();
				if (select.length > 0) {
					if (selectedItem != null) {
						profilSelectToParent(selectedItem, false);
						tableButtonSelectToParent(selectedItem, false);
					}
					profilSelectToParent(select[0], true);
					tableButtonSelectToParent(select[0], true);
					selectedItem = select[0];
					// Repaints the tree so the new selected state of the icons becomes visible.
					tree.redraw();
				}
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				
			}
		});

		tree.pack();

	}
	
	/**
	 * Walks up the tree, setting the profile image's select flag on each ancestor and then on the
	 * item itself. Example: leaf C under B under root A with true sets B, then recurses to set A,
	 * then sets C, so the whole chain is marked. A null or disposed item is ignored. Images are
	 * created on demand through getProfileIconImage.
	 */
	public void profilSelectToParent(TreeItem item, boolean isSelect) {
		if (item != null && !item.isDisposed()) {
			TreeItem parent = item.getParentItem();
			if (parent != null) {
				getProfileIconImage(parent).setSelect(isSelect); 
				item.getParent().redraw();
				profilSelectToParent(parent, isSelect);
			}
			getProfileIconImage(item).setSelect(isSelect);
		}
		
	}
	
	/**
	 * Unlike profilSelectToParent, this marks only the given row's update and license buttons and
	 * does not walk up to the parents. A null or disposed item is ignored.
	 */
	public void tableButtonSelectToParent(TreeItem item, boolean isSelect) {
		if (item != null && !item.isDisposed()) {
			getUpdateButton(item).setSelect(isSelect); 
			getLicenseButton(item).setSelect(isSelect); 
		}
	}
	
	
	/**
	 * Loads the component list of ComponentManager into the root items.
	 * Used only in refresh(boolean)
	 */
	private void loadPackagesToTreeViewer() {
		// Appends to the list, so a caller must clear it first. refresh does this.
		customTreeItems.addAll(ComponentManager.getInstance().getComponentList());
	}
	
	/**
	 * Forwards tree mouse events to the drawn icon buttons by testing the pointer position against
	 * each button's bounds.
	 */
	private void setButtonEventListener() {
		tree.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				// getAllTableIconButtons visits every tree item and creates any missing buttons,
				// so one mouse-up can build up to four buttons for each item.
				for (CustomTableIconButton button : getAllTableIconButtons()) {
					
					if(button.isDisposed()) {
						continue; 
					}
					Rectangle bounds = button.getBounds();
					// Buttons without bounds are skipped. Every button whose bounds contain the
					// point gets the event.
					if (bounds != null && bounds.contains(pt)) {
						button.handleMouseUpEvent(event);
					}
				}
			}

			@Override
			public void mouseDown(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				
				for (CustomTableIconButton button : getAllTableIconButtons()) {
					
					if(button.isDisposed()) {
						continue;
					}
					
					Rectangle bounds = button.getBounds();
					if (bounds != null && bounds.contains(pt)) {
						button.handleMouseDownEvent(event);
					}
				}

			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
				
				// Redraw stays off for the whole toggle and is restored at the end, including when
				// the pointer is over no item.
				tree.setRedraw(false);
				
				Point pt = new Point(event.x, event.y);
				
				TreeItem treeItem = tree.getItem(pt);

				if (treeItem != null && !treeItem.isDisposed()) {
					Component item = (Component) treeItem.getData();
					// A collapsed row is expanded one level through the viewer first, so its
					// children exist. Then the widget is marked as expanded. An expanded row is
					// simply collapsed.
					if (!treeItem.getExpanded()) {
						expandTreeItemsByComponent(item, 1);
						treeItem.setExpanded(true);
					} else {
						treeItem.setExpanded(false);
					}
				}
				
				tree.setRedraw(true);
			}

		});
		
		tree.addMouseMoveListener(new MouseMoveListener(){

			@Override
			public void mouseMove(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				
				// Every live button gets the pointer position so it can switch between its normal
				// and hover images.
				for (CustomTableIconButton button : getAllTableIconButtons() ) {
					
					if(button.isDisposed()) {
						continue;
					}
					button.handleMouseMoveEvent(pt);
				}
				
				for (CustomTableProfileImage image : getAllTableProfileImages() ) {
					if(image.isDisposed()) {
					}
				}
				// Updates the license tooltip and oldItem for the row under the pointer.
				handleMouseMoveEvent(pt);
				
			}
			
		});

	}
	

	/**
	 * Shows the "License agreement" tooltip only while the pointer is inside the license cell of a
	 * component that has a license not yet agreed. A null point does nothing. A point over empty
	 * space hides the tooltip and leaves oldItem unchanged.
	 */
	private void handleMouseMoveEvent(Point pt) {
		if(pt == null) {
			return;
		}
		
		TreeItem treeItem = tree.getItem(pt);
		if(treeItem != null && treeItem.getData() != null) {
			Component component = (Component) treeItem.getData();
			Rectangle licenseRect = treeItem.getBounds(LICENSE_BUTTON_COLUMN_INDEX);
			if(licenseRect.contains(pt) && component.hasLicense() && !component.isLicenseAgreed()){
				toolTip.activate();
				toolTip.setText("License agreement");
			} else {
				toolTip.deactivate();
			}
			// Remembered so that a later mouse exit can reset this row's buttons.
			oldItem = treeItem;
		} else {
			toolTip.deactivate();
			return;
		}
	}

	/**
	 * Sends ICON_MOUSE_EXIT to the license, update, install and uninstall buttons of the last row
	 * under the pointer, creating them if they are not cached. It does nothing when that row is
	 * gone or disposed.
	 */
	private void emitMouseExitForAllButtons() {
		if(oldItem != null && !oldItem.isDisposed()) {
			getLicenseButton(oldItem).handleEvent(CustomTableIconButton.CustomMouseEvent.ICON_MOUSE_EXIT);
			getUpdateButton(oldItem).handleEvent(CustomTableIconButton.CustomMouseEvent.ICON_MOUSE_EXIT);
			getInstallButton(oldItem).handleEvent(CustomTableIconButton.CustomMouseEvent.ICON_MOUSE_EXIT);
			getUninstallButton(oldItem).handleEvent(CustomTableIconButton.CustomMouseEvent.ICON_MOUSE_EXIT);
		}
	}
	
	/**
	 * Lets the owning page react to viewer selection changes.
	 */
	void addComponentChangeListener(ISelectionChangedListener listener) {
		treeViewer.addSelectionChangedListener(listener);
	}

	/**
	 * Reloads the root components from ComponentManager. A load failure only logs the message,
	 * which leaves the list empty or partly filled.
	 */
	void refresh(boolean isInit) {
		customTreeItems.clear();

		try {
			loadPackagesToTreeViewer();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		// With isInit, the input is swapped to a fresh empty list and then back to
		// customTreeItems, so the viewer replaces its items. Otherwise the existing items are
		// refreshed in place.
		if (isInit) {
			treeViewer.setInput(new ArrayList<Component>());
			treeViewer.setInput(customTreeItems);
		} else {
			treeViewer.refresh();
		}

	}

	/**
	 * expand first level of package group
	 */
	public void expandFirst() {
		// Level 1 is the top-level items, so level 2 opens every root component to show its direct
		// children.
		treeViewer.expandToLevel(2);
		tree.redraw();
	}
	
	/**
	 * Expands the component's row by the given number of levels. Then setExpandedTreeItems opens
	 * the ancestors of any leaf row that holds this component. That walk matches only leaf rows,
	 * so a component with children relies on expandToLevel alone.
	 */
	public void expandTreeItemsByComponent(Component component, int level) {
		ArrayList<Component> components = new ArrayList<Component>();
		components.add(component);
		
		treeViewer.expandToLevel(component, level);
		setExpandedTreeItems(components);
		tree.redraw();
	}
	
	/**
	 * Expands the whole subtree of a single component and the ancestors of its row.
	 */
	public void expandTreeItemsByComponent(Component component) {
		ArrayList<Component> components = new ArrayList<Component>();
		components.add(component);
		
		expandTreeItemsByComponents(components);
	}
	
	private void expandTreeItemsByComponents(ArrayList<Component> components) {
		for(Component item : components) {
			// ALL_LEVELS opens every level under each component.
			treeViewer.expandToLevel(item, AbstractTreeViewer.ALL_LEVELS);
		}
			
		setExpandedTreeItems(components);
		tree.redraw();
	}
	
	/**
	 * Starts the ancestor-expanding walk from the tree's root items.
	 */
	private void setExpandedTreeItems(ArrayList<Component> components) {
		TreeItem[] treeItems = tree.getItems();
		setExpandedTreeItems(treeItems, components);
	}
	
	/**
	 * Returns true when any leaf under these items holds a component from the list, and expands
	 * each item on the path to such a leaf. Example: root A, child B, leaf C with the list [C]: C
	 * matches, so B is expanded and returns true, and then A is expanded.
	 */
	private boolean setExpandedTreeItems(TreeItem[] treeItems, ArrayList<Component> components) {
		boolean result = false;
		for(TreeItem item : treeItems) {
			if(item.getItems().length > 0) {
				if(setExpandedTreeItems(item.getItems(), components)) {
					item.setExpanded(true);
					result = true;
				}
			} else {
				Component component = (Component) item.getData();
				if(component != null && components.contains(component)) {
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * returns the tree widget of this view
	 */
	public Tree getTree() {
		return tree;
	}
	
	/**
	 * Creates the license button for a row on first request and caches it. A click opens the
	 * license dialog for that row. Clearing the listeners before adding one leaves exactly this
	 * click listener on the new button.
	 */
	public CustomTableIconButton getLicenseButton(Item treeItem) {
		CustomTableIconButton button = licenseButtons.get(treeItem);
		if(button == null) {
			button =new CustomTableIconButton(treeItem, LICENSE_BUTTON_COLUMN_INDEX, 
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
	 * The update button has no click listener after clearing. It only reacts to hover and
	 * selection.
	 */
	public CustomTableIconButton getUpdateButton(Item treeItem) {
		CustomTableIconButton button = updateButtons.get(treeItem);
		if(button == null) {
			button = new CustomTableIconButton(treeItem, UPDATABLE_STATUS_COLUMN_INDEX,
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
	 * Opens the license dialog for the row's component only when that component has a license.
	 * Agreement is recorded elsewhere, in onClickAcceptLicenseButton.
	 */
	public void onClickLicenseButton(TreeItem treeItem) {
		Component component = (Component)treeItem.getData();
		if(component.hasLicense()) {
			LicenseAgreementDialog dialog = new LicenseAgreementDialog(this.getShell(), component, 32);
			dialog.open();
		}
		
	}
	
	/**
	 * Stores the agreement on the component and enables the row's install button when it is
	 * agreed, or disables it when the agreement is revoked.
	 */
	public void onClickAcceptLicenseButton(TreeItem treeItem, boolean state) {
		Component component = (Component) treeItem.getData();
		component.setLicenseAgreed(state);
		getInstallButton(treeItem).setDisabled(!state);
		
		return;
	}
	
	/**
	 * The install button shares column 4 with the uninstall button. A click starts
	 * onClickInstallButton for the row's component.
	 */
	public CustomTableIconButton getInstallButton(Item treeItem) {
		CustomTableIconButton button =installButtons.get(treeItem);
		if(button == null) {
			button = new CustomTableIconButton(treeItem, ACTION_BUTTON_COLUMN_INDEX,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_NOR,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_OVER,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_SEL,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_DIS);
			button.removeAllMouseClickEventListeners();
			button.addMouseClickEventListener(new IClickEventListener() {
				
				@Override
				public void onClick(CustomTableIconButton parentBtn){
					Component component = (Component)((TreeItem) parentBtn.getParentItem()).getData();
					onClickInstallButton(component);
				}
			});
			installButtons.put(treeItem, button);
		}
		return button;
	}
	
	
	/**
	 * Exceptions from an uninstall click are only logged through logger.throwing. A newly created
	 * button is explicitly set to visible.
	 */
	public CustomTableIconButton getUninstallButton(Item treeItem) {
		CustomTableIconButton button = uninstallButtons.get(treeItem); 
		if( button == null) {
			button = new CustomTableIconButton(treeItem, ACTION_BUTTON_COLUMN_INDEX,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_NOR,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_OVER,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_SEL,
					UIIcon.WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_DIS);
			button.removeAllMouseClickEventListeners();
			button.addMouseClickEventListener(new IClickEventListener() {
				
				@Override
				public void onClick(CustomTableIconButton parentBtn) {
					try {
						Component component = (Component) ((TreeItem) parentBtn.getParentItem()).getData();
						onClickUninstallButton(component);
					} catch(Exception e) {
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
	 * Builds the row's profile image in the name column, on first request. It defaults to the tool
	 * images with ProfileType.NONE. MOBILE, WEARABLE and TV components get their own images. The
	 * change image equals the normal image in every branch.
	 */
	public CustomTableProfileImage getProfileIconImage(Item treeItem) {
		
		CustomTableProfileImage profileImage = profileImages.get(treeItem);
		if(profileImage == null) {
			Component comp = (Component)treeItem.getData();
			ProfileType type = ProfileType.NONE;
			Enum<UIImage> norImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_NORMAL;
			Enum<UIImage> selectedImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_SELECT;
			Enum<UIImage> overImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_OVER;
			Enum<UIImage> changeImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_NORMAL;
			if(comp.getProfileType() == ProfileType.MOBILE) {
				type = ProfileType.MOBILE;
				norImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_NORMAL;
				selectedImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_SELECT;
				overImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_OVER;
				changeImage = norImage;
			} else if(comp.getProfileType() == ProfileType.WEARABLE) {
				type = ProfileType.WEARABLE;
				norImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_NORMAL;
				selectedImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_SELECT;
				overImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_OVER;
				changeImage = norImage;
			} else if(comp.getProfileType() == ProfileType.TV) {
				type = ProfileType.TV;
				norImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_NORMAL;
				selectedImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_SELECT;
				overImage = UIImage.WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_OVER;
				changeImage = norImage;
			}
			
			profileImage = new CustomTableProfileImage(treeItem, 0, 
					type, norImage, selectedImage, overImage, changeImage);
			profileImages.put(treeItem, profileImage);
		}
		return profileImage;
	}
	
	/**
	 * Returns silently while UIUtil finds running processes. It shows an error while any root
	 * component is installing or updating. Otherwise a leaf component is uninstalled alone, and a
	 * component with children has all of its eligible leaves uninstalled.
	 */
	public void onClickUninstallButton(Component component) {
		if(UIUtil.findRunningProcess(this.getShell()).size() > 0) {
			return;
		}
		
		if(existsInstallingComponent()) {
			String msg = "You cannot uninstall packages while the Package Manager is installing or updating.";
			
			CustomMessageDialog.showDlg(getShell(), "Warning", msg, 
					DialogType.ERROR, true);
			return;
		} else if(!component.hasChildren()) {
			startToUninstallSingleTreeItem(component);
		} else {
			startToUninstallAllSubTreeItem(component);
		}
	}
	
	/**
	 * Checks only the root components in customTreeItems, unlike existsUninstallingComponent,
	 * which walks all descendants.
	 */
	private boolean existsInstallingComponent() {
		
		for(Component comp : customTreeItems) {
			if(comp.getInstallState() == Component.InstallState.INSTALLING
					|| comp.getInstallState() == Component.InstallState.UPDATING) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * When other packages of the component's group would also be removed, the user must confirm.
	 * Any dialog result other than 0 cancels. The row's uninstall button is then disabled before
	 * the work is queued.
	 */
	private void startToUninstallSingleTreeItem(Component component) {
		
		ArrayList<Component> selGroupComps = ComponentManager.getInstance().getSelectGroupComponentsToUninstall(component);
		if(!selGroupComps.isEmpty()) {
			CustomComponentDisplayDialog ccdd = new CustomComponentDisplayDialog(getShell(), 
					"This package depends on the following packages.\n" +
					"Click Yes to remove the related packages.", selGroupComps);
			int result = ccdd.open();
			if(result != 0) return;
		}
		
		TreeItem tItem = getTreeItemByComponent(component);
		
		if(tItem != null) {
			this.getUninstallButton(tItem).setDisabled(true);
		}
		
		// set uninstall queue
		createUninstallProcess(component, selGroupComps);
	}
	
	/**
	 * Collects the leaf descendants in UNINSTALL or UPDATE state, adds each one's uninstall group
	 * components, sorts them by install order and reverses that order. Example: if X installs
	 * before Y, Y is uninstalled first. No confirmation dialog is shown on this path, and nothing
	 * happens when no leaf qualifies.
	 */
	private void startToUninstallAllSubTreeItem(Component component) {
		
		ArrayList<Component> targetComponents = new ArrayList<Component>();
		for(Component subComponent : component.getLeafDecendents()) {
			if(!targetComponents.contains(subComponent) 
					&& (subComponent.getInstallState() == Component.InstallState.UNINSTALL
					||subComponent.getInstallState() == Component.InstallState.UPDATE)) {
				targetComponents.add(subComponent);
			}
		}
		
		if(targetComponents.isEmpty()) return;
		
		ArrayList<Component> tempComponents = new ArrayList<Component>();
		
		tempComponents = new ArrayList<Component>();
		for(Component comp : targetComponents) {
			ArrayList<Component> selGroupComps = 
					ComponentManager.getInstance().getSelectGroupComponentsToUninstall(comp);
			for(Component selComp : selGroupComps) {
				if(!tempComponents.contains(selComp)) {
					tempComponents.add(selComp);
				}
			}
			
			// Group components are added before the component they belong to, and duplicates are
			// skipped.
			if(!tempComponents.contains(comp)) {
				tempComponents.add(comp);
			}
		}
		
		ArrayList<Component> sortedComponents = 
				ComponentManager.getSortedComponentsByInstallOrder(tempComponents);
		Collections.reverse(sortedComponents);
		
		expandTreeItemsByComponents(sortedComponents);
		
		TreeItem tItem = getTreeItemByComponent(component);
		
		if(tItem != null) {
			this.getUninstallButton(tItem).setDisabled(true);
		}

		createGroupunInstallProcess(sortedComponents);
	}
	
	/**
	 * Marks every component as UNINSTALLING before the progress view receives the list, so the
	 * state checks elsewhere already see them as busy.
	 */
	private void createGroupunInstallProcess(ArrayList<Component> components) {
		
		for(Component comp : components) {
			comp.setInstallState(Component.InstallState.UNINSTALLING);
		}
		
		ViewController.getInstance().getProgressView().addGroupComponentsToUninstall(components);
	}

	/**
	 * Stores a copy of the group list as the component's dependents, opens their rows and marks
	 * them and the component as UNINSTALLING. Only the component is queued, and its dependents
	 * travel with it.
	 */
	private void createUninstallProcess(Component component, ArrayList<Component> selGroupComps) {
		
		// set dependent components
		ArrayList<Component> dependentComps = new ArrayList<Component>();
		dependentComps.addAll(selGroupComps);
		
		component.setDependentComponents(dependentComps);
		expandTreeItemsByComponents(dependentComps);
		
		for(Component depComp : component.getDependentComponents()) {
			depComp.setInstallState(Component.InstallState.UNINSTALLING);
		}
		
		component.setInstallState(Component.InstallState.UNINSTALLING);
		
		ViewController.getInstance().getProgressView().addComponentToUninstall(component);
	}
	
	/**
	 * The gates run in order: running process, outdated repository, extension status. A component
	 * in INSTALL state is blocked while anything is uninstalling, and otherwise installs alone or
	 * as a subtree. In UPDATE state only a component with children goes on, to the subtree
	 * install. A leaf in UPDATE state does nothing here.
	 */
	public void onClickInstallButton(Component component) {
		
		if(UIUtil.findRunningProcess(this.getShell()).size() > 0) {
			return;
		} else if(!UIUtil.checkIfRepositoryIsOutdated(getShell())){
			return;
		}
		
		if(!UIUtil.checkExtensionStatusOfInstallable(getShell(), component)) {
			return;
		}
		
		if(component.getInstallState() == Component.InstallState.INSTALL) {
			if(existsUninstallingComponent()) {
				String msg = "You cannot install packages " +
						" while the Package Manager is uninstalling.";
				
				CustomMessageDialog.showDlg(getShell(), "Warning", msg, 
						DialogType.ERROR, true);
				return;
			}
			
			if(!component.hasChildren()) {
				startToInstallSingleTreeItem(component, false);
			} else {
				startToInstallAllSubTreeItem(component);
			}
		} else if(component.getInstallState() == Component.InstallState.UPDATE) {
			if(component.hasChildren()) {
				if(existsUninstallingComponent()) {
					String msg = "You cannot install packages " +
							" while the Package Manager is uninstalling.";
					
					CustomMessageDialog.showDlg(getShell(), "Warning", msg, 
							DialogType.ERROR, true);
					return;
				}
				
				startToInstallAllSubTreeItem(component);
			}
		}
	}

	/**
	 * For the EXTRAS root or an extension package, it returns an empty list unless
	 * ComponentManager reports main components in the selected group or repository packages needed
	 * by dependency. Otherwise it scans every component in the tree, not only this component's
	 * subtree, for non-extension leaves in UPDATE state.
	 */
	private ArrayList<Component> getAllUpdatableLeafComponents(Component component) {
		ArrayList<Component> updatableComps = new ArrayList<Component>();
		if(component.getRecentPackage().getPackageName().equals(EXTRAS_TREE_ITEM) 
				|| component.getRecentPackage().isExtensionPackage()) {
			ComponentManager compMgr = ComponentManager.getInstance();
			if(!compMgr.existsMainComponentsBySelectedGroup(component)
					&& !compMgr.existsRepoPackagesToInstallByDependency(component)) {
				return updatableComps;
			}
		}

		for(Component comp : getAllComponents() ) {
			if(!comp.getRecentPackage().isExtensionPackage() 
					&& comp.getChildren().isEmpty()
					&& comp.getInstallState() == Component.InstallState.UPDATE){
				updatableComps.add(comp);
			}
		}
		return updatableComps;
	}

	/**
	 * An empty or null list needs no confirmation. Otherwise it returns true only when the dialog
	 * returns 0.
	 */
	private boolean checkUpdateUpdatableComponents(ArrayList<Component> updatableComps) {
		if(updatableComps == null || updatableComps.isEmpty()) {
			return true;
		}
		
		CustomComponentDisplayDialog ccdd = new CustomComponentDisplayDialog(getShell(), 
				"To install the selected packages, the current packages should be " +
				"updated according to SDK compatability.", updatableComps);
		int result = ccdd.open();
		if(result != 0) return false;
		
		return true;
	}

	/**
	 * Unless skipConfirm is set, it asks about needed updates, then about group dependencies, then
	 * about licenses, and on Linux checks prerequisites. With skipConfirm set, updatableComps
	 * stays empty and no dialog is shown. The component together with its group is used only for
	 * the prerequisite check.
	 */
	private void startToInstallSingleTreeItem(Component component, boolean skipConfirm) {
		
		ArrayList<Component> updatableComps = new ArrayList<Component>();
		if(!skipConfirm) {
			updatableComps = getAllUpdatableLeafComponents(component);
			if(!updatableComps.isEmpty()) {
				if (!checkUpdateUpdatableComponents(updatableComps)) {
					return;
				}
			}
		}
		
		ArrayList<Component> selGroupComps = ComponentManager.getInstance().getSelectGroupComponentsToInstall(component);
		if(!selGroupComps.isEmpty()) {
			if(!skipConfirm) { 
				if(!checkInstallSelectedGroup(selGroupComps)) return;
			}
		}
		
		if(!skipConfirm) {
			if(!checkAgreeEULA(component)) return;
		}
		
		ArrayList<Component> targetComponents = new ArrayList<Component>();
		targetComponents.add(component);
		for(Component selCompo : selGroupComps) {
			if(!targetComponents.contains(selCompo)) {
				targetComponents.add(selCompo);	
			}
		}
		
		
		if(!skipConfirm && PlatformUtil.isLinux()) {
			if(!checkPrerequsites(targetComponents)) return;
		}
		
		TreeItem tItem = getTreeItemByComponent(component);
		
		if(tItem != null) {
			this.getInstallButton(tItem).setDisabled(true);
		}
		
		// set install queue
		createInstallProcesses(component, updatableComps, selGroupComps);
	}



	/**
	 * A dialog result of 0 means the user accepted the extra packages.
	 */
	private boolean checkInstallSelectedGroup(ArrayList<Component> selGroupComps) {
		CustomComponentDisplayDialog ccdd = new CustomComponentDisplayDialog(getShell(), 
				"This package depends on the following packages.\n" +
				"Click Yes to install the required additional packages.", selGroupComps);
		int result = ccdd.open();
		if(result != 0) return false;
		return true;
	}

	private boolean checkAgreeEULA(Component component) {
		ArrayList<Component> comps = new ArrayList<Component>();
		comps.add(component);
		return checkAgreeEULA(comps);
	}
	
	/**
	 * Gathers the components, and their install group members, that carry a popup, without
	 * duplicates. One confirm dialog uses the first one's popup text and lists them all. It
	 * returns true when none needs a popup or the dialog returns 0.
	 */
	private boolean checkPopup(ArrayList<Component> components) {

		ArrayList<Component> needConfirmPopupComps 
			= new ArrayList<Component>();
		
		for(Component comp : components) {
			if(comp.hasPopup() && !needConfirmPopupComps.contains(comp)) {
				needConfirmPopupComps.add(comp);
			}
			ArrayList<Component> selGroupComps 
				= ComponentManager.getInstance().getSelectGroupComponentsToInstall(comp);
			for(Component selGroupComp : selGroupComps) {
				if(selGroupComp.hasPopup() && !needConfirmPopupComps.contains(selGroupComp)) {
					needConfirmPopupComps.add(selGroupComp);
				}
			}
		}
		
		// confirm popup string
		String strConfirmPopupCompName = "";
		for(Component comp : needConfirmPopupComps) {
			if(!strConfirmPopupCompName.isEmpty()) {
				strConfirmPopupCompName += ", ";
			}
			strConfirmPopupCompName += "'" + comp.getDisplayName() + "'";
		}
		
		// confirm popup
		if(!needConfirmPopupComps.isEmpty()) {
			String confirmStr = needConfirmPopupComps.get(0).getPopupString();
			CustomConfirmDialog dialog = new CustomConfirmDialog(getShell(), confirmStr, 
					needConfirmPopupComps);
			int result = dialog.open();
			
			if(result != 0) return false;

		}
		
		return true;
	}
	
	/**
	 * Gathers the licensed components, among the given ones and their install groups, that are not
	 * yet agreed, without duplicates. It shows one dialog: the list form for several components,
	 * the single form for one. On acceptance each is marked as agreed. An empty list returns true
	 * without a dialog.
	 */
	private boolean checkAgreeEULA(ArrayList<Component> components) {
		ArrayList<Component> needLicenseComps = new ArrayList<Component>();
		
		for(Component comp : components) {
			if(comp.hasLicense() && !comp.isLicenseAgreed() && !needLicenseComps.contains(comp) ) {
				needLicenseComps.add(comp);
			}
			ArrayList<Component> selGroupComps = ComponentManager.getInstance().getSelectGroupComponentsToInstall(comp);
			for(Component selGroupComp : selGroupComps) {
				if(selGroupComp.hasLicense() && !selGroupComp.isLicenseAgreed() && !needLicenseComps.contains(selGroupComp)) {
					needLicenseComps.add(selGroupComp);
				}
			}
		}
		
		// show EULA string
		String strNeedLicenseCompNames = "";
		for(Component comp : needLicenseComps) {
			if(!strNeedLicenseCompNames.isEmpty()) {
				strNeedLicenseCompNames += ", ";
			}
			strNeedLicenseCompNames += "'" + comp.getDisplayName() + "'";
		}
		
		// show EULA
		if(!needLicenseComps.isEmpty()) {
			LicenseAgreementDialog dialog = null;
			// Example: two unagreed components use the list constructor, and one uses the
			// single-component constructor.
			if(needLicenseComps.size() > 1) {
				dialog = new LicenseAgreementDialog(getShell(), needLicenseComps, SWT.NONE);
			} else {
				dialog = new LicenseAgreementDialog(getShell(), needLicenseComps.get(0), SWT.NONE);
			}
			int result = dialog.open();
			
			if(result != 0) return false;
			
		}
		
		for(Component comp : needLicenseComps) {
			TreeItem item = getTreeItemByComponent(comp);
			// A component with a live row goes through onClickAcceptLicenseButton, which also
			// enables its install button. Otherwise only the flag is set.
			if(item != null && !item.isDisposed()) {
				onClickAcceptLicenseButton(item, true);
			} else {
				comp.setLicenseAgreed(true);
			}
		}
		
		return true;
	}

	/**
	 * Checks the given components and their install groups for missing system packages. A null or
	 * empty result lets the install go on. Otherwise it shows one install command per missing
	 * package and returns false, which stops the install.
	 */
	private boolean checkPrerequsites(ArrayList<Component> componentsList) {

		ArrayList<Component> selgroupList = new ArrayList<Component>();
		
		for(Component component : componentsList) {
			selgroupList.add(component);
		}
		
		for(Component comp : componentsList) {
			ArrayList<Component> selGroupComps = ComponentManager.getInstance().getSelectGroupComponentsToInstall(comp);
			for(Component component : selGroupComps) {
				if(!selgroupList.contains(component)) {
					selgroupList.add(component);
				}
			}
		}
		
		Map<String, List<String>> checkPrerequisities = PrerequisitesUtil.checkPrerequisities(selgroupList);
		
		if(checkPrerequisities != null && checkPrerequisities.size() > 0) {
			String msg = "Required prerequisite packages are not installed."
					+ "\nPlease install the packages using following command(s).\n";
			
			logger.trace("\tUnder libraries are not installed");
			logger.trace("\t##############################################");

			Set<String> keySet = checkPrerequisities.keySet();
			
			for(String key : keySet) {
				
				String pkgName = key;
				// Only the last trailing "*" is removed. Example: key "libfoo*" becomes the line "
				// sudo apt-get install libfoo".
				if(key.endsWith("*")){
					pkgName = key.substring(0, key.lastIndexOf("*"));
					
				}
				String msgValue = " sudo apt-get install " + pkgName;
				
				msg += msgValue + "\n";
				logger.trace("\t"+msgValue);
			}
			logger.trace("\t##############################################");
			
			String title = "Notice";
			CustomMessageDialog.showDlg(getShell(), title, msg, DialogType.INFO, true);
			return false;
		}

		return true;
	}

	/**
	 * Builds one ordered queue: the updatable leaves with their groups, sorted by install order,
	 * come first. Then the INSTALL-state leaves of this subtree with their groups, sorted the same
	 * way, are appended where not yet present. Example: updatable U and target T with group G give
	 * [U, G, T] when G sorts before T. The update dialog may appear even if no leaf turns out to
	 * need installing.
	 */
	private void startToInstallAllSubTreeItem(Component component) {
		
		// check updatable
		ArrayList<Component> updatableComps = getAllUpdatableLeafComponents(component);
		if(!updatableComps.isEmpty()) {
			if (!checkUpdateUpdatableComponents(updatableComps)) {
				return;
			}
		}
		
		ArrayList<Component> targetComponents = new ArrayList<Component>();
		for(Component subComponent : component.getLeafDecendents()) {
			if(!targetComponents.contains(subComponent) 
					&& subComponent.getInstallState() == Component.InstallState.INSTALL) {
				targetComponents.add(subComponent);
			}
		}
		
		if(targetComponents.isEmpty()) return;
		
		ArrayList<Component> tempComponents = new ArrayList<Component>();
		for(Component comp : updatableComps) {
			ArrayList<Component> selGroupComps = ComponentManager.getInstance().getSelectGroupComponentsToInstall(comp);
			for(Component selComp : selGroupComps) {
				if(!tempComponents.contains(selComp)) {
					tempComponents.add(selComp);
				}
			}
			
			if(!tempComponents.contains(comp)) {
				tempComponents.add(comp);
			}
		}
		
		ArrayList<Component> sortedComponents = 
				ComponentManager.getSortedComponentsByInstallOrder(tempComponents);
		
		tempComponents = new ArrayList<Component>();
		for(Component comp : targetComponents) {
			ArrayList<Component> selGroupComps = ComponentManager.getInstance().getSelectGroupComponentsToInstall(comp);
			for(Component selComp : selGroupComps) {
				if(!tempComponents.contains(selComp)) {
					tempComponents.add(selComp);
				}
			}
			
			if(!tempComponents.contains(comp)) {
				tempComponents.add(comp);
			}
		}
		
		// Appending only missing entries keeps the update part ahead of the new installs.
		for(Component comp : ComponentManager.getSortedComponentsByInstallOrder(tempComponents)) {
			if(!sortedComponents.contains(comp)) {
				sortedComponents.add(comp);
			}
		}

		expandTreeItemsByComponents(sortedComponents);
		
		// License and prerequisite checks run on the whole ordered queue, after the rows have been
		// opened so the user can see them.
		if(!checkAgreeEULA(sortedComponents))	return;
	
		if(PlatformUtil.isLinux()) {
			if(!checkPrerequsites(sortedComponents)) return;
		}
		
		TreeItem tItem = getTreeItemByComponent(component);
		
		if(tItem != null) {
			this.getInstallButton(tItem).setDisabled(true);
		}
		
		// set process
		createGroupInstallProcess(sortedComponents);
	}

	/**
	 * Components in UPDATE become UPDATING and all others INSTALLING, and then the whole list is
	 * queued as one group.
	 */
	private void createGroupInstallProcess(ArrayList<Component> components) {
		
		for(Component comp : components) {
			if(comp.getInstallState() == Component.InstallState.UPDATE) {
				comp.setInstallState(Component.InstallState.UPDATING);
			} else { 
				comp.setInstallState(Component.InstallState.INSTALLING);
			}
		}
		
		ViewController.getInstance().getProgressView().addGroupComponentsToInstall(components);
	}
	
	/**
	 * Considers only root components in customTreeItems that have no children and are in UPDATE
	 * state. Updates pass through the license, popup, prerequisite and extension checks before
	 * their group components are added and everything is sorted by install order.
	 */
	public void updateAllUpdatableComponents() {
		if(UIUtil.findRunningProcess(this.getShell()).size() > 0) {
			return;
		} else if(!UIUtil.checkIfRepositoryIsOutdated(getShell())){
			return;
		}
		
		ArrayList<Component> targetComponents = new ArrayList<Component>();
		for(Component component : customTreeItems) {
			if(!component.hasChildren() && component.getInstallState() == Component.InstallState.UPDATE) {
				targetComponents.add(component);
			}
		}
		
		if(targetComponents.isEmpty()) {
			return;
		}
		
		if(!checkAgreeEULA(targetComponents))	return;	
		if(!checkPopup(targetComponents)) return;
	
		if(PlatformUtil.isLinux()) {
			if(!checkPrerequsites(targetComponents)) return;
		}
		
		if(!UIUtil.checkExtensionStatusOfInstallable(getShell(), targetComponents)) {
			return;
		}
		
		expandTreeItemsByComponents(targetComponents);
		
		ArrayList<Component> allComponents = new ArrayList<Component>();
		for(Component subComponent : targetComponents) {
			ArrayList<Component> selGroupComps = ComponentManager.getInstance().getSelectGroupComponentsToInstall(subComponent);
			for(Component selComp : selGroupComps) {
				if(!allComponents.contains(selComp)) {
					allComponents.add(selComp);
				}
			}
			
			if(!allComponents.contains(subComponent)) {
				allComponents.add(subComponent);
			}
		}
		
		ArrayList<Component> sortedComponents = ComponentManager.getSortedComponentsByInstallOrder(allComponents);
		createUpdateAllProcesses(sortedComponents);
	}
	
	/**
	 * Clears each component's dependents, since the group list already carries them. Updating
	 * components also get their row's uninstall button disabled.
	 */
	private void createUpdateAllProcesses(ArrayList<Component> components) {
		
		for(Component comp : components) {
			comp.setDependentComponents(new ArrayList<Component>());
			if(comp.getInstallState() == Component.InstallState.UPDATE) {
				comp.setInstallState(Component.InstallState.UPDATING);
				this.getUninstallButton((getTreeItemByComponent(comp))).setDisabled(true);
			} else { 
				comp.setInstallState(Component.InstallState.INSTALLING);
			}
		}
		
		ViewController.getInstance().getProgressView().addGroupComponentsToInstall(components);
	}
	
	/**
	 * Returns four buttons per tree item in the order license, update, install, uninstall,
	 * creating any that are missing. Install and uninstall both sit in column 4.
	 */
	public ArrayList<CustomTableIconButton> getAllTableIconButtons(){
		ArrayList<CustomTableIconButton> result = new ArrayList<CustomTableIconButton>();
		
		ArrayList<TreeItem> treeItems = getAllTreeItems();
		for(TreeItem treeItem : treeItems) {
			result.add(getLicenseButton(treeItem));
			result.add(getUpdateButton(treeItem));
			result.add(getInstallButton(treeItem));
			result.add(getUninstallButton(treeItem));
		}
		
		return result;
	}
	
	/**
	 * Items without data are skipped, so getProfileIconImage never receives an item without a
	 * component.
	 */
	public ArrayList<CustomTableProfileImage> getAllTableProfileImages(){
		ArrayList<CustomTableProfileImage> result = new ArrayList<CustomTableProfileImage>();
		
		ArrayList<TreeItem> treeItems = getAllTreeItems();
		for(TreeItem treeItem : treeItems) {
			if(treeItem.getData() != null) {
				result.add(getProfileIconImage(treeItem));
			}
		}
		
		return result;
	}

	/**
	 * Linear search that compares by identity (==), not equals. It returns null when no live item
	 * holds the component.
	 */
	public TreeItem getTreeItemByComponent(Component component) {
		for(TreeItem item : getAllTreeItems()) {
			if(!item.isDisposed() && 
					(Component)item.getData() != null && (Component)item.getData() == component) {
				return item;
			}
		}
		
		return null;
	}
	
	private ArrayList<TreeItem> getAllTreeItems(){
		return getAllTreeItems(treeViewer.getTree().getItems());
	}
	
	/**
	 * Depth-first pre-order: each item comes before its children. Example: A with children B and C
	 * yields A, B, C.
	 */
	private ArrayList<TreeItem> getAllTreeItems(TreeItem[] items){
		ArrayList<TreeItem> result = new ArrayList<TreeItem>();
		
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
	 * Unlike existsInstallingComponent, this walks every descendant, not only the roots.
	 */
	public boolean existsUninstallingComponent() {
		for(Component comp : getAllComponents() ) {
			if(comp.getInstallState() == Component.InstallState.UNINSTALLING) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * For each root, its descendants come before the root itself. contains() keeps the list free
	 * of duplicates at the cost of a linear scan for each add.
	 */
	private ArrayList<Component> getAllComponents() {
		ArrayList<Component> result = new ArrayList<Component>();
		
		for(Component comp : customTreeItems) {
			for(Component subComp : getAllSubComponents(comp)) {
				if(!result.contains(subComp)) {
					result.add(subComp);
				}
			}
			
			if(!result.contains(comp)) {
				result.add(comp);
			}
		}
		
		return result;
	}
	
	/**
	 * Recursive collection of children and all deeper descendants, each listed once.
	 */
	private ArrayList<Component> getAllSubComponents(Component comp) {
		ArrayList<Component> result = new ArrayList<Component>();
		
		for(Component subComp : comp.getChildren()) {
			if(!result.contains(subComp)) {
				result.add(subComp);
			}
			
			for(Component subComp1 : getAllSubComponents(subComp)) {
				if(!result.contains(subComp1)) {
					result.add(subComp1);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Dependents are the group components followed by the updatable components not already listed.
	 * Each dependent in UPDATE becomes UPDATING and the others INSTALLING. The component itself is
	 * always set to INSTALLING, and only the component is queued, carrying its dependents.
	 */
	private void createInstallProcesses(Component component, ArrayList<Component> updatableComps, ArrayList<Component> selGroupComps) {
		
		// set depent component(need to install)
		ArrayList<Component> dependentComps = new ArrayList<Component>();
		dependentComps.addAll(selGroupComps);
		for(Component updatableComp : updatableComps) {
			if(!dependentComps.contains(updatableComp)) {
				dependentComps.add(updatableComp);
			}
		}

		component.setDependentComponents(dependentComps);
		expandTreeItemsByComponents(dependentComps);
		
		for(Component depComp : component.getDependentComponents()) {
			if(depComp.getInstallState() == Component.InstallState.UPDATE) {
				depComp.setInstallState(Component.InstallState.UPDATING);
			} else {
				depComp.setInstallState(Component.InstallState.INSTALLING);
			}
		}
		
		component.setInstallState(Component.InstallState.INSTALLING);
		
		ViewController.getInstance().getProgressView().addComponentToInstall(component);
		
	}
	
	/**
	 * Resets profile images and selection through setDefaultFocusForProfileIcon.
	 */
	public void showMobileComponents(boolean isShow){
		
		setDefaultFocusForProfileIcon() ;
	}
	
	public void showWearableComponents(boolean isShow) {
		
		setDefaultFocusForProfileIcon() ;
	}
	
	public void showTVComponents(boolean isShow) {
		
		setDefaultFocusForProfileIcon() ;
	}
	
	public void removeExtraComponents() {
	}
	
	public void showInstalledComponents(boolean isShow) {
		setDefaultFocusForProfileIcon() ;
	}
	
	/**
	 * Clears the profile image cache so that images are rebuilt for the current rows. It then
	 * unmarks the old selection, selects and marks the first root row, and refreshes the viewer.
	 * When the tree has no rows, selectedItem keeps its previous value.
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
