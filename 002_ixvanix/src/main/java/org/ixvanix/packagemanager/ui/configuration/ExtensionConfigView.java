/*
 * Shows the extension repositories in a table with Name, Repository and Activation columns, with
 * add, modify and remove buttons above it and a detail view below it. loadRepositoryInformations
 * copies the manager's current extensions into extensionList, and that list is the table viewer's
 * input. Adding, modifying or removing rebuilds the table from extensionList, then puts back the
 * earlier selection and activation toggles. Toggles are held per row in checkButtons and copied by
 * extension id into lastCheckButtonState. onClickConfirmButton writes that copy into each
 * extension before handing the list to the repository manager and closing the dialog.
 */
package org.ixvanix.packagemanager.ui.configuration;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.Logger;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.ixvanix.manager.core.ExtRepositoryManager;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.packagemanager.ui.page.custom.CustomImageButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton.IClickEventListener;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISize;

/**
 * Composite placed inside ConfigurationDialog. It shares the dialog's Confirm button and uses the
 * install option view to decide what cancelling does.
 */
class ExtensionConfigView extends Composite {
	private static final Logger logger = Log.getLogger(ExtensionConfigView.class);

	/**
	 * Viewer input and source of truth for the rows. No sorter is set, so row i shows
	 * extensionList.get(i), and setSelectItem(int) relies on that.
	 */
	private ArrayList<ExtensionInformation> extensionList;
	private WizardUIResourceHandler uiRsrcHandler;

	/**
	 * The resize listeners keep the name and repository columns at least this many pixels wide.
	 */
	private final int COL_RESIZE_MIN_WIDTH = 1;
	/**
	 * Column indices follow the order in which configureTableColumns creates the columns: 0 name,
	 * 1 repository, 2 activation.
	 */
	private final int CHECK_COLUMN_INDEX = 2;
	private final int REPOSITORY_COLUMN_INDEX = 1;
	/**
	 * One toggle button per table row, created on demand by getCheckButton. An entry is dropped
	 * when its row is disposed, so a rebuilt table starts with new buttons.
	 */
	private HashMap<Item, CustomTableIconButton> checkButtons;
	/**
	 * Snapshot of toggle states keyed by extension id. It survives table rebuilds and is what
	 * confirm applies. An id that is missing counts as inactive.
	 */
	private HashMap<String, Boolean> lastCheckButtonState;
	/**
	 * Id of the selected extension and of the row just above it, both saved before an edit. They
	 * let the selection return to the same row or move to its upper neighbour if that row was
	 * removed.
	 */
	private String lastSelectedItemExtId;
	private String lastSelectedAboveItemExtId;

	private CustomImageButton addBtn;
	private CustomImageButton modifyBtn;
	private CustomImageButton removeBtn;

	private TableViewer repoTableViewer;
	private Table repoTable;

	private DefaultToolTip toolTip;

	private ConfigurationDialog configDialog;
	private ExtRepoDetailView extRepoDetailView;
	private Composite parent;
	private InstallOptionConfigView installOptionView;

	/**
	 * One-shot flag so the paint listener changes the selection only on the first paint.
	 */
	private boolean isFirst;

	/**
	 * Dialog's Confirm button. It is enabled after any add, modify or remove and after any toggle
	 * click.
	 */
	private Button btnConfirm;

	ExtensionConfigView(ConfigurationDialog configDialog, InstallOptionConfigView instOption, Composite parent) {
		super(parent, SWT.NONE);
		logger.info("Intializing...");
		this.parent = parent;
		uiRsrcHandler = WizardUIResourceHandler.getInstance();
		this.configDialog = configDialog;
		this.installOptionView = instOption;
		this.btnConfirm = configDialog.getConfirmButton();

		setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		extensionList = new ArrayList<ExtensionInformation>();
		checkButtons = new HashMap<Item, CustomTableIconButton>();
		lastCheckButtonState = new HashMap<String, Boolean>();

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		setLayoutData(gd);

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginTop = 0;
		setLayout(gridLayout);

		// Order matters: the widgets must exist before initializeData sets the viewer input, and
		// the table must exist before listeners are attached to it.
		createMiddleComposites(this);
		initializeData();
		setEventHandlers();

		// Takes an initial snapshot so that confirming without touching anything still has an
		// entry for every listed extension.
		cacheCheckButton();

		isFirst = true;
		// On the first paint, index 2 is selected before index 0 when both the table and the list
		// have more than two entries. Otherwise only index 0 is selected. Either way row 0 ends up
		// selected and shown in the detail view.
		repoTable.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				if (isFirst) {
					isFirst = false;
					if (repoTable.getItemCount() > 2 && extensionList.size() > 2) {
						setSelectItem(2);
						setSelectItem(0);
					} else {
						setSelectItem(0);
					}
				}
			}
		});
	}

	/**
	 * Stacks the button row and table above the detail area in the single-column grid.
	 */
	private void createMiddleComposites(Composite parent) {
		createExtensionRepoListComposites(parent);
		createExtensionRepoInfoComposites(parent);
	}

	private void createExtensionRepoListComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_GRID);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginLeft = 0;
		// The height of the size rectangle is used as the gap between the button row and the
		// table.
		gridLayout.verticalSpacing = rect.height;
		container.setLayout(gridLayout);

		createExtensionRepoListControlButtons(container);
		createRepositoryTableComposite(container);
	}

	private void createExtensionRepoListControlButtons(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// SWT.END aligns the three buttons to the right edge.
		GridData gd = new GridData(SWT.END, SWT.FILL, true, true);
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		// For the buttons, rect.x is the gap between them, and width and height are each button's
		// size hint.
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_IMG_BUTTON);

		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = rect.x;
		container.setLayout(gridLayout);

		addBtn = new CustomImageButton(container, SWT.NONE);
		addBtn.setImage(uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_NORMAL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_OVER),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_SEL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_DIS));
		gd = new GridData(SWT.END, SWT.CENTER, true, true);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		addBtn.setLayoutData(gd);
		addBtn.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		modifyBtn = new CustomImageButton(container, SWT.NONE);
		modifyBtn.setImage(uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_NORMAL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_OVER),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_SEL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_DIS));
		gd = new GridData(SWT.END, SWT.CENTER, true, true);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		modifyBtn.setLayoutData(gd);
		modifyBtn.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		// Modify and remove start disabled. Only setSelectItem or the selection listener enables
		// them, once a non-remote row is selected.
		modifyBtn.setEnabled(false);

		removeBtn = new CustomImageButton(container, SWT.NONE);
		removeBtn.setImage(uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_NORMAL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_OVER),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_SEL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_DIS));
		gd = new GridData(SWT.END, SWT.CENTER, true, true);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		removeBtn.setLayoutData(gd);
		removeBtn.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		removeBtn.setEnabled(false);
	}

	private void createRepositoryTableComposite(Composite parent) {
		Composite repositoryTableRow = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_TABLE);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		repositoryTableRow.setLayoutData(gd);
		repositoryTableRow.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		repoTableViewer = new TableViewer(repositoryTableRow, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER | SWT.FULL_SELECTION);
		repoTable = repoTableViewer.getTable();

		// Lets the viewer find the row for an element through a hash table instead of scanning.
		repoTableViewer.setUseHashlookup(true);

		repoTable.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0));

		repoTableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose() {}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

			@Override
			public Object[] getElements(Object input) {
				// Any input other than an ArrayList of ExtensionInformation would fail this cast.
				// Every setInput call in this class passes one.
				ArrayList<ExtensionInformation> elements = (ArrayList<ExtensionInformation>) input;
				return elements.toArray();
			}
		});

		repoTable.setHeaderVisible(true);

		// The row composite's layout is replaced by the TableColumnLayout here, so the table must
		// stay its only child.
		configureTableColumns(repositoryTableRow);

		// The tooltip starts with no text; handleMouseMoveEvent fills it in and turns it on or off
		// as the pointer moves.
		toolTip = new DefaultToolTip(repoTableViewer.getControl());
		toolTip.setBackgroundColor(uiRsrcHandler.getColor(UIColor.COLOR_TOOLTIP));
		toolTip.setForegroundColor(getDisplay().getSystemColor(SWT.COLOR_BLACK));
	}

	/**
	 * The fields of the column rectangle are reused as widths: y for Name, width for Repository
	 * (15 less on Windows, so 300 becomes 285), and x for Activation.
	 */
	private void configureTableColumns(Composite parent) {
		TableColumnLayout columnLayout = new TableColumnLayout();
		parent.setLayout(columnLayout);

		Rectangle rectColumn = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_TABLE_COLUMN);

		TableViewerColumn nameClmn = new TableViewerColumn(repoTableViewer, SWT.LEFT);
		nameClmn.getColumn().setWidth(rectColumn.y);
		nameClmn.getColumn().setText("Name");
		nameClmn.getColumn().setResizable(true);
		final TableColumn nameColumn = nameClmn.getColumn();
		nameClmn.getColumn().addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (nameColumn.getWidth() < COL_RESIZE_MIN_WIDTH) {
					nameColumn.setWidth(COL_RESIZE_MIN_WIDTH);
				}
			}
		});
		nameClmn.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				TableItem tableItem = (TableItem) cell.getViewerRow().getItem();
				ExtensionInformation extRepo = (ExtensionInformation) tableItem.getData();
				cell.setText(extRepo.getName());
			}
		});
		// The TableColumnLayout uses this pixel data, not the setWidth value, to size the column
		// on layout.
		columnLayout.setColumnData(nameClmn.getColumn(), new ColumnPixelData(rectColumn.y));

		TableViewerColumn repositoryClmn = new TableViewerColumn(repoTableViewer, SWT.LEFT);
		int repoWidth = PlatformUtil.isWindows() ? rectColumn.width - 15 : rectColumn.width;
		repositoryClmn.getColumn().setWidth(repoWidth);
		repositoryClmn.getColumn().setText("Repository");
		repositoryClmn.getColumn().setResizable(true);
		final TableColumn repoColumn = repositoryClmn.getColumn();
		repositoryClmn.getColumn().addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (repoColumn.getWidth() < COL_RESIZE_MIN_WIDTH) {
					repoColumn.setWidth(COL_RESIZE_MIN_WIDTH);
				}
			}
		});
		repositoryClmn.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				TableItem tableItem = (TableItem) cell.getViewerRow().getItem();
				ExtensionInformation extRepo = (ExtensionInformation) tableItem.getData();
				// Local-file repositories show a fixed label instead of their repository string.
				// Any extension whose getError is not null gets a red cell.
				if (ExtRepositoryManager.getInstance().isLocalFileExtRepo(extRepo)) {
					cell.setText("Local cached");
				} else {
					cell.setText(extRepo.getRepository());
				}

				if (extRepo.getError() != null) {
					cell.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
				} else {
					cell.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
				}
			}
		});
		columnLayout.setColumnData(repositoryClmn.getColumn(), new ColumnPixelData(repoWidth));

		TableViewerColumn checkClmn = new TableViewerColumn(repoTableViewer, SWT.CENTER);
		checkClmn.getColumn().setText("Activation");
		checkClmn.getColumn().setWidth(rectColumn.x);
		// The activation column has a fixed width. Its cells are drawn by a label provider that is
		// given this view.
		checkClmn.getColumn().setResizable(false);
		checkClmn.setLabelProvider(new ExtRepoCheckboxColumnLabelProvider(this));
		// On Windows the activation column keeps fixed pixels. Elsewhere a weight of 100 with a
		// minimum of x lets it take the leftover table width.
		if (PlatformUtil.isWindows()) {
			columnLayout.setColumnData(checkClmn.getColumn(), new ColumnPixelData(rectColumn.x));
		} else {
			columnLayout.setColumnData(checkClmn.getColumn(), new ColumnWeightData(100, rectColumn.x));
		}
	}

	private void createExtensionRepoInfoComposites(final Composite parent) {
		Composite viewContainer = new Composite(parent, SWT.NONE);

		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_INSTALL_OPTION_EXT_INFO_BOX);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The detail area's height hint comes from the info-box rectangle, and its top margin
		// comes from rect.y.
		gd.heightHint = rect.height;
		viewContainer.setLayoutData(gd);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = rect.y;
		viewContainer.setLayout(gridLayout);
		viewContainer.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		extRepoDetailView = new ExtRepoDetailView(ExtRepositoryManager.getInstance(), viewContainer, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		extRepoDetailView.setLayoutData(gd);
		extRepoDetailView.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
	}

	/**
	 * Reloads the list from the repository manager, replacing whatever it held, then selects the
	 * first row. With an empty list, that clears the detail view and disables modify and remove.
	 */
	public void initializeData() {
		loadRepositoryInformations();
		setSelectItem(0);
	}

	private void setEventHandlers() {

		// All three buttons act on mouse release. Modify and remove check isEnabled, so releasing
		// over a disabled button does nothing.
		addBtn.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				onClickAddButton();
			}
			@Override
			public void mouseDown(MouseEvent event) {}
			@Override
			public void mouseDoubleClick(MouseEvent event) {}
		});

		modifyBtn.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				if (modifyBtn.isEnabled()) {
					onClickModifyButton();
				}
			}
			@Override
			public void mouseDown(MouseEvent event) {}
			@Override
			public void mouseDoubleClick(MouseEvent event) {}
		});

		removeBtn.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				if (removeBtn.isEnabled()) {
					onClickRemoveButton();
				}
			}
			@Override
			public void mouseDown(MouseEvent event) {}
			@Override
			public void mouseDoubleClick(MouseEvent event) {}
		});

		setRepositoryTableEventListener();
	}

	private void setRepositoryTableEventListener() {
		// The toggle buttons live inside table cells, so table mouse events are checked against
		// each button's bounds and sent to the first button that contains the point.
		repoTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				for (CustomTableIconButton button : getAllTableIconButtons()) {
					Rectangle bounds = button.getBounds();
					if (bounds != null && bounds.contains(pt)) {
						button.handleMouseUpEvent(event);
						// A press-and-release over a toggle may have flipped it, so the snapshot
						// is refreshed right after the release.
						cacheCheckButton();
						break;
					}
				}
			}
			@Override
			public void mouseDown(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				for (CustomTableIconButton button : getAllTableIconButtons()) {
					Rectangle bounds = button.getBounds();
					if (bounds != null && bounds.contains(pt)) {
						button.handleMouseDownEvent(event);
						break;
					}
				}
			}
			@Override
			public void mouseDoubleClick(MouseEvent event) {}
		});

		// Every button receives each move so each can update its own hover state. Then the tooltip
		// is updated for the same point.
		repoTable.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				for (CustomTableIconButton button : getAllTableIconButtons()) {
					button.handleMouseMoveEvent(pt);
				}
				handleMouseMoveEvent(pt);
			}
		});

		repoTable.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent e) {
				// The table takes focus while the pointer is over it. When the pointer leaves,
				// focus returns to the dialog's parent composite.
				repoTable.setFocus();
			}
			@Override
			public void mouseExit(MouseEvent e) {
				if (!PlatformUtil.isMacOS()) {
					handleMouseMoveEvent(null);
				}
				parent.setFocus();
			}
			@Override
			public void mouseEnter(MouseEvent e) {
				repoTable.setFocus();
			}
		});

		repoTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				IStructuredSelection sel = (IStructuredSelection)e.getSelection();
				ExtensionInformation selected = (ExtensionInformation)sel.getFirstElement();

				// Runs on every selection change. It refreshes the detail view and allows modify
				// and remove only for a selected extension that is not a remote repository.
				extRepoDetailView.updateRepositoryInformation(selected);
				// Nothing selected or a remote repository: nothing to modify or remove.
				if (selected == null || ExtRepositoryManager.getInstance().isRemoteExtensionRepository(selected.getId())) {
					modifyBtn.setEnabled(false);
					removeBtn.setEnabled(false);
				} else {
					modifyBtn.setEnabled(true);
					removeBtn.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Turns the error tooltip on, with the error message, only while the pointer is inside the
	 * Repository cell of a row whose extension has an error. Any other position, and a point
	 * outside every row, turns it off. A null point returns without changing anything.
	 */
	private void handleMouseMoveEvent(Point pt) {
		if (pt == null) {
			return;
		}

		TableItem tableItem = repoTable.getItem(pt);
		if (tableItem != null && tableItem.getData() != null) {
			ExtensionInformation extRepo = (ExtensionInformation) tableItem.getData();
			Rectangle repoRect = tableItem.getBounds(REPOSITORY_COLUMN_INDEX);
			if (repoRect.contains(pt)) {
				if (extRepo != null && extRepo.getError() != null) {
					toolTip.activate();
					toolTip.setText(extRepo.getError().getMessage());
				} else {
					toolTip.deactivate();
				}
			} else {
				toolTip.deactivate();
			}
		} else {
			toolTip.deactivate();
		}
	}

	/**
	 * Saves selection and toggles, then opens the add dialog with a null id and the current list
	 * while the parent is disabled. The finally block re-enables the parent and clears the dialog
	 * flag even if opening throws.
	 */
	private void onClickAddButton() {
		//Cache select item & check button
		cacheLastStatus();

		AddExtensionDialog dialog = new AddExtensionDialog(getShell(), null, extensionList);

		parent.setEnabled(false);
		configDialog.setFileDialogOpened(true);
		try {
			dialog.open();
		} catch (Exception e) {
			logger.throwing(e);
		} finally {
			parent.setEnabled(true);
			configDialog.setFileDialogOpened(false);
		}

		// Setting an empty list first empties the table, then the rows are rebuilt from
		// extensionList. Redraw stays off so the empty state is never painted. applyLastStatus
		// must run after the rebuild because the new rows have new toggle buttons.
		repoTable.setRedraw(false);
			repoTableViewer.setInput(new ArrayList<ExtensionInformation>());
			repoTableViewer.setInput(extensionList);

			applyLastStatus();
		repoTable.setRedraw(true);

		// The snapshot is refreshed after applying because extensions that were not in the cache
		// kept their new buttons' default state, and confirm needs an entry for them too.
		btnConfirm.setEnabled(true);
		cacheCheckButton();
	}

	/**
	 * Same flow as adding, but passes the selected extension's id to the dialog. It expects a
	 * selected row, because the button is enabled only by code that has just selected one.
	 */
	private void onClickModifyButton() {
		//Cache select item & check button
		cacheLastStatus();

		IStructuredSelection sel = (IStructuredSelection)repoTableViewer.getSelection();
		ExtensionInformation selectedRepo = (ExtensionInformation) sel.getFirstElement();

		AddExtensionDialog dialog = new AddExtensionDialog(getShell(), selectedRepo.getId(), extensionList);

		parent.setEnabled(false);
		configDialog.setFileDialogOpened(true);
		try {
			dialog.open();
		} catch (Exception e) {
			logger.throwing(e);
		} finally {
			parent.setEnabled(true);
			configDialog.setFileDialogOpened(false);
		}

		repoTable.setRedraw(false);
			repoTableViewer.setInput(new ArrayList<ExtensionInformation>());
			repoTableViewer.setInput(extensionList);

			applyLastStatus();
		repoTable.setRedraw(true);

		btnConfirm.setEnabled(true);
		cacheCheckButton();
	}

	/**
	 * Removes the selected extension from the list and, for a local-file repository, from the
	 * manager's cache by id. Example: with rows A, B, C and B selected, B is removed, the saved
	 * row above is A, so A becomes selected. Removing A instead leaves no row above, so row 0 (now
	 * B) is selected.
	 */
	private void onClickRemoveButton() {
		//Cache select item & check button
		cacheLastStatus();

		IStructuredSelection sel = (IStructuredSelection)repoTableViewer.getSelection();
		ExtensionInformation extInfo = (ExtensionInformation) sel.getFirstElement();
		extensionList.remove(extInfo);

		if (ExtRepositoryManager.getInstance().isLocalFileExtRepo(extInfo)) {
			ExtRepositoryManager.getInstance().removeFromCache(extInfo.getId());
		}

		repoTable.setRedraw(false);
			repoTableViewer.setInput(new ArrayList<ExtensionInformation>());
			repoTableViewer.setInput(extensionList);

			applyLastStatus();
		repoTable.setRedraw(true);

		btnConfirm.setEnabled(true);
		cacheCheckButton();
	}

	/**
	 * Activation flags are written into the extensions before the list is passed to the manager,
	 * so both updateRepositories and writeToFile see them. An extension with no snapshot entry is
	 * set inactive.
	 */
	public void onClickConfirmButton() {
		//Load Check button status
		for (ExtensionInformation extInfo : extensionList) {
			if (lastCheckButtonState.containsKey(extInfo.getId())) {
				Boolean isChecked = lastCheckButtonState.get(extInfo.getId());
				extInfo.setActivateStatus(isChecked);
			} else {
				extInfo.setActivateStatus(false);
			}
		}

		ExtRepositoryManager.getInstance().updateRepositories(extensionList);
		ExtRepositoryManager.getInstance().writeToFile(extensionList);
		configDialog.setCheckExtRepository(true);
		configDialog.setRefreshNeeded(true);
		configDialog.okPressed();
	}

	/**
	 * Reinitialises the manager only when the install option view reports a different
	 * distribution. A UMException is printed and not rethrown, so cancelling still goes ahead.
	 */
	public void onClickCancleButton() {
		if (!installOptionView.isSameDistribution()) {
			try {
				ExtRepositoryManager.getInstance().init(true);
			} catch (UMException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns one button per table row, in row order. Any row without a button gets one created
	 * here, so the mouse listeners also create missing buttons.
	 */
	public ArrayList<CustomTableIconButton> getAllTableIconButtons() {
		ArrayList<CustomTableIconButton> result = new ArrayList<CustomTableIconButton>();
		int count = repoTableViewer.getTable().getItemCount();
		for (int i = 0; i < count; i++) {
			Item tableItem = repoTableViewer.getTable().getItem(i);
			result.add(getCheckButton(tableItem));
		}
		return result;
	}

	/**
	 * The list is a separate ArrayList but holds the same ExtensionInformation objects the manager
	 * returned, so setActivateStatus in confirm changes those objects.
	 */
	private void loadRepositoryInformations() {
		if (extensionList.size() > 0) {
			extensionList.clear();
		}

		for (ExtensionInformation extInfo : ExtRepositoryManager.getInstance().getCurrentExtensions()) {
			extensionList.add(extInfo);
		}

		repoTableViewer.setInput(extensionList);
	}

	/**
	 * Must be called while the old rows still exist, before the table is rebuilt.
	 */
	private void cacheLastStatus() {
		cacheCheckButton();
		cacheLastSelectedItem();
	}

	/**
	 * Toggles are restored before the selection, and both look rows up by extension id in the
	 * rebuilt table.
	 */
	private void applyLastStatus() {
		applyCachedCheckButton();
		applyCachedLastSelectedItem();
	}

	/**
	 * Walks the rows from the top and records each id until it reaches the selected one. The
	 * result is the id of the row just above the selection, and it stays null when the first row
	 * is selected. With no selection, both ids stay null.
	 */
	private void cacheLastSelectedItem() {
		lastSelectedItemExtId = null;
		lastSelectedAboveItemExtId = null;

		IStructuredSelection sel = (IStructuredSelection)repoTableViewer.getSelection();
		if (sel == null || sel.size() <= 0) {
			return;
		}

		ExtensionInformation selected = (ExtensionInformation)sel.getFirstElement();
		lastSelectedItemExtId = selected.getId();
		for (TableItem tableItem : repoTable.getItems()) {
			String itemId = ((ExtensionInformation) tableItem.getData()).getId();
			if (lastSelectedItemExtId.equals(itemId)) {
				break;
			}
			lastSelectedAboveItemExtId = itemId;
		}
	}

	/**
	 * Rebuilds the snapshot from scratch. Each extension is matched to its row by id; one with no
	 * row, or whose button is unchecked, is stored as false. Each lookup scans all rows, so the
	 * cost grows with the square of the list size.
	 */
	private void cacheCheckButton() {
		lastCheckButtonState.clear();
		CustomTableIconButton button;
		boolean isChecked;
		for (ExtensionInformation extInfo : extensionList) {
			button = null;
			for (TableItem tableItem : repoTable.getItems()) {
				if (extInfo.getId().equals(((ExtensionInformation)tableItem.getData()).getId())) {
					button = getCheckButton(tableItem);
					break;
				}
			}

			isChecked = false;
			if (button != null && button.isChecked()) {
				isChecked = true;
			}
			lastCheckButtonState.put(extInfo.getId(), isChecked);
		}
	}

	/**
	 * Fallback order: the saved row, then the row that was above it, then row 0. An empty or null
	 * saved id goes straight to row 0.
	 */
	private void applyCachedLastSelectedItem() {
		//selection
		if (lastSelectedItemExtId == null || lastSelectedItemExtId.length() <= 0) {
			setSelectItem(0);
			return;
		}

		TableItem selecItem = findItemFromExtId(lastSelectedItemExtId);
		if (selecItem != null) {
			setSelectItem(selecItem);
		} else if (lastSelectedAboveItemExtId != null && lastSelectedAboveItemExtId.length() > 0) {
			TableItem selecAboveItem = findItemFromExtId(lastSelectedAboveItemExtId);
			if (selecAboveItem != null) {
				setSelectItem(selecAboveItem);
			} else {
				setSelectItem(0);
			}
		} else {
			setSelectItem(0);
		}
	}

	/**
	 * Only extensions with a cached value have their button set. An extension without one, such as
	 * one just added, keeps whatever state its button has.
	 */
	private void applyCachedCheckButton() {
		//Check button activation
		CustomTableIconButton button;
		for (ExtensionInformation extInfo : extensionList) {
			button = null;
			for (TableItem tableItem : repoTable.getItems()) {
				if (extInfo.getId().equals(((ExtensionInformation)tableItem.getData()).getId())) {
					Boolean isChecked = lastCheckButtonState.get(extInfo.getId());
					button = getCheckButton(tableItem);
					if (button != null && isChecked != null) {
						button.setChecked(isChecked);
					}
					break;
				}
			}
		}
	}

	/**
	 * The index must be valid for both the table and the list. Otherwise, for example index 0 on
	 * an empty table, the detail view is cleared and modify and remove are disabled.
	 */
	private void setSelectItem(int index) {
		if (repoTable.getItemCount() > index && extensionList.size() > index) {
			ExtensionInformation selExtInfo = extensionList.get(index);
			repoTable.setSelection(index);
			extRepoDetailView.updateRepositoryInformation(selExtInfo);
			if (selExtInfo != null && ExtRepositoryManager.getInstance().isRemoteExtensionRepository(selExtInfo.getId())) {
				modifyBtn.setEnabled(false);
				removeBtn.setEnabled(false);
			} else {
				modifyBtn.setEnabled(true);
				removeBtn.setEnabled(true);
			}
		} else {
			extRepoDetailView.updateRepositoryInformation(null);
			modifyBtn.setEnabled(false);
			removeBtn.setEnabled(false);
		}
	}

	/**
	 * Returns the first row whose extension id equals findExtId, or null if none does. Callers
	 * check that findExtId is not null before calling.
	 */
	private TableItem findItemFromExtId(String findExtId) {
		TableItem findItem = null;
		for (TableItem tableItem : repoTable.getItems()) {
			if (findExtId.equals(((ExtensionInformation) tableItem.getData()).getId())) {
				findItem = tableItem;
				break;
			}
		}
		return findItem;
	}

	/**
	 * Matches the row's extension by id against extensionList, and the detail view shows the
	 * list's object. A null row, an empty table or an id that is not found falls back to index 0.
	 */
	private void setSelectItem(TableItem selItem) {
		if (selItem == null || repoTable.getItemCount() <= 0 || extensionList.size() <= 0) {
			setSelectItem(0);
			return;
		}

		ExtensionInformation selExtInfo = null;
		for (ExtensionInformation extInfo : extensionList) {
			if (extInfo.getId().equals(((ExtensionInformation)selItem.getData()).getId())) {
				selExtInfo = extInfo;
				break;
			}
		}

		if (selExtInfo != null) {
			repoTable.setSelection(selItem);
			extRepoDetailView.updateRepositoryInformation(selExtInfo);
			if (selExtInfo != null && ExtRepositoryManager.getInstance().isRemoteExtensionRepository(selExtInfo.getId())) {
				modifyBtn.setEnabled(false);
				removeBtn.setEnabled(false);
			} else {
				modifyBtn.setEnabled(true);
				removeBtn.setEnabled(true);
			}
		} else {
			setSelectItem(0);
		}
	}

	/**
	 * Creates the button on first request with three OFF icons followed by three ON icons. Later
	 * calls for the same row return the same button until that row is disposed.
	 */
	public CustomTableIconButton getCheckButton(Item tableItem) {
		CustomTableIconButton button;

		button = checkButtons.get(tableItem);
		if (button == null) {
			button = new CustomTableIconButton(tableItem, CHECK_COLUMN_INDEX,
					 UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF,
					 UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF,
					 UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF,
					 UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_ON,
					 UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_ON,
					 UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_ON);
			checkButtons.put(tableItem, button);
			// Removes the map entry when the row is disposed, so a rebuilt table gets new buttons
			// and the map does not hold disposed rows.
			tableItem.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					checkButtons.remove(event.widget);
				}
			});
			// Any click on a toggle enables Confirm, whether or not the toggle ends in a different
			// state.
			button.addMouseClickEventListener(new IClickEventListener() {
				@Override
				public void onClick(CustomTableIconButton parentBtn) {
					btnConfirm.setEnabled(true);
				}
			});
		}
		return button;
	}
}
