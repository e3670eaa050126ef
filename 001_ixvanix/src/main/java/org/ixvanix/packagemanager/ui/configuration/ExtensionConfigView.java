/*
 * Builds the extension repository panel of the configuration dialog: a row of add, modify and
 * remove buttons, a three-column table of repositories, and a detail view below it for the
 * selected row. The table is fed from extensionList, and each row gets a CustomTableIconButton
 * activation toggle drawn in its third column. Table mouse events are hit-tested and forwarded to
 * those toggles by hand. Before each add, modify or remove, the toggle states and the selection
 * are cached by extension id, and they are reapplied after the table is rebuilt. On confirm, the
 * cached states are written into the extensions, which are then handed to ExtRepositoryManager and
 * saved.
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

class ExtensionConfigView extends Composite {
	private static final Logger logger = Log.getLogger(ExtensionConfigView.class);

	/**
	 * Working copy of the manager's extensions. It is also the viewer's input object, so rows
	 * always follow this list's order, and setSelectItem(int) relies on that.
	 */
	private ArrayList<ExtensionInformation> extensionList;
	private WizardUIResourceHandler uiRsrcHandler;
	/**
	 * Smallest width a user may drag the name or repository column to; the resize listeners clamp
	 * to it so a column cannot collapse to zero.
	 */
	private final int COL_RESIZE_MIN_WIDTH = 1;
	/**
	 * Column index of the activation toggles. The constructor's first-paint handler also uses it
	 * as a row index, with value 2.
	 */
	private final int CHECK_COLUMN_INDEX = 2;
	private final int REPOSITORY_COLUMN_INDEX = 1;
	/**
	 * One toggle per table row, created lazily by getCheckButton and dropped when the row's
	 * TableItem is disposed.
	 */
	private HashMap<Item, CustomTableIconButton> checkButtons;
	/**
	 * Toggle state per extension id. cacheCheckButton refreshes it, applyCachedCheckButton reads
	 * it back, and onClickConfirmButton reads it when saving.
	 */
	private HashMap<String, Boolean> lastCheckButtonState;
	/**
	 * Id of the row selected before a rebuild; the next field holds the id of the row just above
	 * it, used as a fallback when the selected row has gone.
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
	/**
	 * One-shot flag so that the paint listener adjusts the selection only on the table's first
	 * paint.
	 */
	private boolean isFirst;
	private ExtRepositoryManager extRepoMgr;

	/**
	 * The instOption argument is not stored. The order of the calls below matters: the widgets
	 * must exist before initializeData sets the viewer input, and cacheCheckButton runs last so
	 * that onClickConfirmButton has a state for every loaded extension, even if no toggle is ever
	 * clicked.
	 */
	ExtensionConfigView(ExtRepositoryManager extRepoMgr, ConfigurationDialog dialog,
			InstallOptionConfigView instOption, Composite parent) {
		super(parent, SWT.NONE);
		logger.info("Intializing...");

		this.parent = parent;
		this.extRepoMgr = extRepoMgr;
		uiRsrcHandler = WizardUIResourceHandler.getInstance();
		configDialog = dialog;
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

		createMiddleComposites(this);
		initializeData();
		setEventHandlers();
		cacheCheckButton();
		// on the first paint, select the third row and then the first one again
		isFirst = true;
		repoTable.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				// Runs once. With more than two rows it selects row 2 and then row 0; otherwise it
				// selects row 0 only. Example: with 5 rows, row 2 is selected first and row 0 ends
				// up selected.
				if (isFirst == true) {
					isFirst = false;
					if (repoTable.getItemCount() > 2 && extensionList.size() > 2) {
						setSelectItem(CHECK_COLUMN_INDEX);
						setSelectItem(0);
					} else {
						setSelectItem(0);
					}
				}
			}
		});
	}

	/**
	 * The list area is created before the detail area, so the detail view sits below the table in
	 * this one-column grid.
	 */
	private void createMiddleComposites(final Composite parent) {
		createExtensionRepoListComposites(parent);
		createExtensionRepoInfoComposites(parent);
	}

	private void createExtensionRepoListComposites(final Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		// Only the height of this size rectangle is used, as the gap between the button row and
		// the table.
		Rectangle rect = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_GRID);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginLeft = 0;
		gridLayout.verticalSpacing = rect.height;

		container.setLayout(gridLayout);

		createExtensionRepoListControlButtons(container);
		createRepositoryTableComposite(container);
	}

	/**
	 * Lays out three image buttons in one right-aligned row. Modify and remove start disabled and
	 * are enabled only when a non-remote row gets selected.
	 */
	private void createExtensionRepoListControlButtons(final Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.RIGHT, SWT.FILL, true, true);

		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		Rectangle rect = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_IMG_BUTTON);
		GridLayout gridLayout = new GridLayout(3, false);

		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		// Here the rectangle's x value is used as the spacing between buttons, and its width and
		// height are used as each button's size hint.
		gridLayout.horizontalSpacing = rect.x;
		container.setLayout(gridLayout);

		addBtn = new CustomImageButton(container, SWT.NONE);
		addBtn.setImage(uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_NORMAL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_OVER),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_SEL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_DIS));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		addBtn.setLayoutData(gd);
		addBtn.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		modifyBtn = new CustomImageButton(container, SWT.NONE);
		modifyBtn.setImage(uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_NORMAL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_OVER),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_SEL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_DIS));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		modifyBtn.setLayoutData(gd);
		modifyBtn.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		modifyBtn.setEnabled(false);

		removeBtn = new CustomImageButton(container, SWT.NONE);
		removeBtn.setImage(uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_NORMAL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_OVER),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_SEL),
				uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_DIS));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		removeBtn.setLayoutData(gd);
		removeBtn.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		removeBtn.setEnabled(false);
	}

	/**
	 * The table's host composite gets a fixed size hint from the resource handler.
	 * configureTableColumns then replaces this composite's layout with a TableColumnLayout, which
	 * is why the table gets its own parent.
	 */
	private void createRepositoryTableComposite(final Composite parent) {
		Composite repositoryTableRow = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		Rectangle rect = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_TABLE);

		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		repositoryTableRow.setLayoutData(gd);
		repositoryTableRow.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		repoTableViewer = new TableViewer(repositoryTableRow,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

		repoTable = repoTableViewer.getTable();
		// Hash lookup lets the viewer map ExtensionInformation elements to rows quickly, which
		// matters because selection and refresh work on element identity.
		repoTableViewer.setUseHashlookup(true);
		repoTable.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));

		repoTableViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public Object[] getElements(final Object input) {
				ArrayList<ExtensionInformation> elements = (ArrayList<ExtensionInformation>) input;

				return elements.toArray();
			}
		});

		repoTable.setHeaderVisible(true);
		configureTableColumns(repositoryTableRow);

		// A single tooltip shared by the whole table. handleMouseMoveEvent turns it on, with the
		// row's error message, only over the repository cell of a row that has an error.
		toolTip = new DefaultToolTip(repoTableViewer.getControl());
		toolTip.setBackgroundColor(uiRsrcHandler.getColor(UIColor.COLOR_TOOLTIP));
		toolTip.setForegroundColor(getDisplay().getSystemColor(SWT.COLOR_BLACK));
	}

	/**
	 * Uses three fields of one size rectangle as widths: y for the name column, width for the
	 * repository column and x for the activation column. The TableColumnLayout set on the parent
	 * takes over sizing from the plain setWidth calls.
	 */
	private void configureTableColumns(final Composite parent) {
		// Create the layout
		TableColumnLayout columnLayout = new TableColumnLayout();
		parent.setLayout(columnLayout);
		Rectangle rectColumn = uiRsrcHandler
				.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_TABLE_COLUMN);

		// Create the name column
		final TableViewerColumn nameClmn = new TableViewerColumn(repoTableViewer, SWT.LEFT);
		nameClmn.getColumn().setWidth(rectColumn.y);
		nameClmn.getColumn().setText("Name");
		nameClmn.getColumn().setResizable(true);

		// hook event
		final TableColumn nameColumn = nameClmn.getColumn();
		nameClmn.getColumn().addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				if (nameColumn.getWidth() < COL_RESIZE_MIN_WIDTH) {
					nameColumn.setWidth(COL_RESIZE_MIN_WIDTH);
				}
			}
		});

		// set label provider to dispaly something
		nameClmn.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				// The row's data is the ExtensionInformation that the content provider supplied
				// for that row.
				TableItem tableItem = (TableItem) cell.getViewerRow().getItem();
				ExtensionInformation extRepo = (ExtensionInformation) tableItem.getData();
				cell.setText(extRepo.getName());
			}
		});
		columnLayout.setColumnData(nameClmn.getColumn(), new ColumnPixelData(rectColumn.y));

		// create the repository column
		final TableViewerColumn repositoryClmn = new TableViewerColumn(repoTableViewer, SWT.LEFT);
		// On Windows the repository column is 15 pixels narrower than the configured width. The
		// same repoWidth value is given to both setWidth and the column layout, so they stay in
		// step.
		int repoWidth = PlatformUtil.isWindows() ? rectColumn.width - 15 : rectColumn.width;
		repositoryClmn.getColumn().setWidth(repoWidth);
		repositoryClmn.getColumn().setText("Repository");
		repositoryClmn.getColumn().setResizable(true);

		// hook event
		final TableColumn repoColumn = repositoryClmn.getColumn();
		repositoryClmn.getColumn().addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				if (repoColumn.getWidth() < COL_RESIZE_MIN_WIDTH) {
					repoColumn.setWidth(COL_RESIZE_MIN_WIDTH);
				}
			}
		});

		repositoryClmn.setLabelProvider(new CellLabelProvider() {
			public void update(ViewerCell cell) {
				TableItem tableItem = (TableItem) cell.getViewerRow().getItem();
				ExtensionInformation extRepo = (ExtensionInformation) tableItem.getData();
				// Repositories stored as local files show a fixed label instead of their location.
				if (extRepoMgr.isLocalFileExtRepo(extRepo) == true) {
					cell.setText("Local cached");
				} else {
					cell.setText(extRepo.getRepository());
				}
				// highlight the field
				if (extRepo.getError() != null) {
					cell.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
				} else {
					cell.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
				}
			}
		});

		columnLayout.setColumnData(repositoryClmn.getColumn(), new ColumnPixelData(repoWidth));

		// Create the check column
		final TableViewerColumn checkClmn = new TableViewerColumn(repoTableViewer, SWT.CENTER);
		checkClmn.getColumn().setText("Activation");
		checkClmn.getColumn().setWidth(rectColumn.x);
		checkClmn.getColumn().setResizable(false);
		// The toggle images in this column are drawn by ExtRepoCheckboxColumnLabelProvider, which
		// is given this view so that it can reach the per-row toggles.
		checkClmn.setLabelProvider(new ExtRepoCheckboxColumnLabelProvider(this));

		// On Windows the activation column has a fixed pixel width. Elsewhere it gets weight 100
		// with rectColumn.x as its minimum, and it is the only weighted column, so it takes up
		// whatever width is left over.
		if (PlatformUtil.isWindows() == true) {
			columnLayout.setColumnData(checkClmn.getColumn(), new ColumnPixelData(rectColumn.x));
		} else {
			columnLayout.setColumnData(checkClmn.getColumn(), new ColumnWeightData(100, rectColumn.x));
		}
	}

	/**
	 * The detail view fills the lower area. Its top margin and height hint come from the info-box
	 * size rectangle.
	 */
	private void createExtensionRepoInfoComposites(final Composite parent) {
		Composite viewContainer = new Composite(parent, SWT.NONE);
		Rectangle rect = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_CONF_INSTALL_OPTION_EXT_INFO_BOX);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = rect.height;

		viewContainer.setLayoutData(gd);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = rect.y;

		viewContainer.setLayout(gridLayout);
		viewContainer.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));

		extRepoDetailView = new ExtRepoDetailView(extRepoMgr, viewContainer, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		extRepoDetailView.setLayoutData(gd);
		extRepoDetailView.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
	}

	/**
	 * Reloads the list from the manager and selects row 0. On an empty list, setSelectItem(0)
	 * clears the detail view and disables modify and remove.
	 */
	public void initializeData() {
		loadRepositoryInformations();
		setSelectItem(0);
	}

	private void setEventHandlers() {
		addBtn.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent arg0) {
				onClickAddButton();
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}
		});

		modifyBtn.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent arg0) {
				// The custom buttons still receive mouse events while disabled, so each handler
				// checks isEnabled itself. Without this check, modify and remove could run with
				// nothing selected or on a remote repository.
				if (modifyBtn.isEnabled() == true) {
					onClickModifyButton();
				}
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}
		});

		removeBtn.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent arg0) {
				if (removeBtn.isEnabled() == true) {
					onClickRemoveButton();
				}
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}
		});

		setRepositoryTableEventListener();
	}

	private void setRepositoryTableEventListener() {
		repoTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}

			// The toggles are drawn into table cells rather than being real widgets, so presses
			// are hit-tested against each toggle's bounds and sent to the first one that contains
			// the point.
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
			public void mouseUp(MouseEvent event) {
				Point pt = new Point(event.x, event.y);

				for (CustomTableIconButton button : getAllTableIconButtons()) {
					Rectangle bounds = button.getBounds();
					if (bounds != null && bounds.contains(pt)) {
						button.handleMouseUpEvent(event);
						// The toggle's state is recorded right after it flips, because
						// onClickConfirmButton saves from lastCheckButtonState and not from the
						// toggles themselves.
						cacheCheckButton();
						break;
					}
				}
			}
		});

		repoTable.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				Point pt = new Point(event.x, event.y);

				// Every toggle gets every move so each can update its own hover image; afterwards
				// the tooltip is updated for the same point.
				for (CustomTableIconButton button : getAllTableIconButtons()) {
					button.handleMouseMoveEvent(pt);
				}
				handleMouseMoveEvent(pt);
			}
		});

		repoTable.addMouseTrackListener(new MouseTrackListener() {
			public void mouseHover(MouseEvent e) {
				repoTable.setFocus();
			}

			public void mouseExit(MouseEvent e) {
				// A null point makes handleMouseMoveEvent return at once. Focus then goes back to
				// the parent composite, which is what mouseEnter and mouseHover take away when
				// they focus the table.
				if (PlatformUtil.isMacOS() == false) {
					handleMouseMoveEvent(null);
				}
				parent.setFocus();
			}

			public void mouseEnter(MouseEvent e) {
				repoTable.setFocus();
			}
		});

		repoTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				IStructuredSelection sel = (IStructuredSelection) e.getSelection();
				ExtensionInformation selected = (ExtensionInformation) sel.getFirstElement();

				extRepoDetailView.updateRepositoryInformation(selected);
				// deactivate modify button and remove button for remote repository
				if (selected == null || extRepoMgr.isRemoteExtensionRepository(selected.getId()) == true) {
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
	 * A null point is ignored and leaves the tooltip as it is. Otherwise the tooltip is active
	 * only while the point lies inside the repository cell (column 1) of a row whose extension has
	 * an error; any other point deactivates it.
	 */
	private void handleMouseMoveEvent(Point pt) {
		if (pt == null) {
			return;
		}

		TableItem tableItem = repoTable.getItem(pt);

		if (tableItem != null && tableItem.getData() != null) {
			ExtensionInformation extRepo = (ExtensionInformation) tableItem.getData();
			Rectangle repoRect = tableItem.getBounds(REPOSITORY_COLUMN_INDEX);
			if (repoRect.contains(pt) && extRepo != null && extRepo.getError() != null) {
				toolTip.activate();
				toolTip.setText(extRepo.getError().getMessage());
			} else {
				toolTip.deactivate();
			}
		} else {
			toolTip.deactivate();
		}
	}

	/**
	 * Saves toggle states and selection, opens the add dialog modally with no id and the current
	 * list, then rebuilds the table and restores the saved state.
	 */
	private void onClickAddButton() {
		cacheLastStatus();

		AddExtensionDialog dialog = new AddExtensionDialog(extRepoMgr, getShell(), null, extensionList);

		// The parent is disabled and the dialog is flagged while the dialog is open; the finally
		// block undoes both even if open throws.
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
		// Setting an empty input before extensionList makes the viewer drop and recreate its rows,
		// even when the list object is the same. New rows get fresh toggles from getCheckButton,
		// which is why states are cached before this and reapplied after. Redraw is off during the
		// rebuild to avoid flicker.
		repoTableViewer.setInput(new ArrayList<ExtensionInformation>());
		repoTableViewer.setInput(extensionList);
		applyLastStatus();
		repoTable.setRedraw(true);
		cacheCheckButton();
	}

	/**
	 * Same sequence as onClickAddButton, but the dialog gets the selected repository's id. The
	 * mouseUp guard means this runs only while the button is enabled, which requires a non-remote
	 * selection.
	 */
	private void onClickModifyButton() {
		cacheLastStatus();

		ExtensionInformation selectedRepo = (ExtensionInformation) ((IStructuredSelection) repoTableViewer
				.getSelection()).getFirstElement();
		AddExtensionDialog dialog = new AddExtensionDialog(extRepoMgr, getShell(), selectedRepo.getId(), extensionList);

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
		cacheCheckButton();
	}

	/**
	 * Takes the selected extension out of extensionList, and for a local-file repository also out
	 * of the manager's cache, then rebuilds the table. The cached selection then falls back to the
	 * row above, or to row 0.
	 */
	private void onClickRemoveButton() {
		cacheLastStatus();
		ExtensionInformation extInfo = (ExtensionInformation) ((IStructuredSelection) repoTableViewer.getSelection())
				.getFirstElement();
		extensionList.remove(extInfo);
		if (extRepoMgr.isLocalFileExtRepo(extInfo) == true) {
			extRepoMgr.removeFromCache(extInfo.getId());
		}
		repoTable.setRedraw(false);
		repoTableViewer.setInput(new ArrayList<ExtensionInformation>());
		repoTableViewer.setInput(extensionList);
		applyLastStatus();
		repoTable.setRedraw(true);
		cacheCheckButton();
	}

	/**
	 * Only lastCheckButtonState is read here; an extension with no entry is saved as inactive. The
	 * list is then passed to the manager and written to file, and the dialog is flagged to check
	 * repositories and refresh before okPressed closes it.
	 */
	public void onClickConfirmButton() {
		Boolean isChecked;

		for (ExtensionInformation extInfo : extensionList) {
			if (lastCheckButtonState.containsKey(extInfo.getId()) == true) {
				isChecked = lastCheckButtonState.get(extInfo.getId());
				extInfo.setActivateStatus(isChecked);
			} else {
				extInfo.setActivateStatus(false);
			}

		}

		extRepoMgr.updateRepositories(extensionList);
		extRepoMgr.writeToFile(extensionList);
		configDialog.setCheckExtRepository(true);
		configDialog.setRefreshNeeded(true);
		configDialog.okPressed();
	}

	/**
	 * Returns one toggle per current table row, in row order, and creates any that are missing, so
	 * the result's size always equals the table's item count.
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
	 * The list is refilled in place instead of being replaced, so the viewer input and the
	 * reference held by any open dialog stay the same object.
	 */
	private void loadRepositoryInformations() {
		if (extensionList.size() > 0) {
			extensionList.clear();
		}
		for (ExtensionInformation extInfo : extRepoMgr.getCurrentExtensions()) {
			extensionList.add(extInfo);
		}

		repoTableViewer.setInput(extensionList);
	}

	/**
	 * Must run before any table rebuild; applyLastStatus restores what this captured.
	 */
	private void cacheLastStatus() {
		cacheCheckButton();
		cacheLastSelectedItem();
	}

	private void applyLastStatus() {
		applyCachedCheckButton();
		applyCachedLastSelectedItem();
	}

	/**
	 * Records the selected id and the id of the row directly above it in table order. Example:
	 * rows A, B, C with C selected give lastSelectedItemExtId C and lastSelectedAboveItemExtId B.
	 * With A selected the above id stays null. With no selection both stay null.
	 */
	private void cacheLastSelectedItem() {
		lastSelectedItemExtId = null;
		lastSelectedAboveItemExtId = null;
		IStructuredSelection sel = (IStructuredSelection) repoTableViewer.getSelection();

		if (sel != null && sel.size() > 0) {
			ExtensionInformation selected = (ExtensionInformation) sel.getFirstElement();
			lastSelectedItemExtId = selected.getId();

			for (TableItem tableItem : repoTable.getItems()) {
				String itemId = ((ExtensionInformation) tableItem.getData()).getId();
				if (lastSelectedItemExtId.equals(itemId)) {
					return;
				} else {
					lastSelectedAboveItemExtId = itemId;
				}
			}
		}
	}

	/**
	 * Rebuilds the map from scratch, giving every extension in the list an entry. An extension
	 * with no table row, or whose toggle is off, is stored as false. Rows are matched to
	 * extensions by id, not by position.
	 */
	private void cacheCheckButton() {
		boolean isChecked;

		lastCheckButtonState.clear();

		CustomTableIconButton button;
		for (ExtensionInformation extInfo : extensionList) {
			isChecked = false;
			button = null;

			for (TableItem tableItem : repoTable.getItems()) {
				if (extInfo.getId().equals(((ExtensionInformation) tableItem.getData()).getId())) {
					button = getCheckButton(tableItem);
					break;
				}
			}

			if (button != null && button.isChecked() == true) {
				isChecked = true;
			}

			lastCheckButtonState.put(extInfo.getId(), isChecked);
		}
	}

	/**
	 * Tries the remembered row first, then the row that was above it, then row 0. Example: rows A,
	 * B, C, C selected and removed: C is not found, so B is selected.
	 */
	private void applyCachedLastSelectedItem() {
		if (lastSelectedItemExtId != null && lastSelectedItemExtId.length() > 0) {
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
		} else {
			setSelectItem(0);
		}
	}

	/**
	 * Toggles are matched by extension id. An id with no cached state, such as an extension added
	 * while the dialog was open, leaves its new toggle as it is.
	 */
	private void applyCachedCheckButton() {
		Boolean isChecked;

		CustomTableIconButton button;
		for (ExtensionInformation extInfo : extensionList) {
			button = null;

			for (TableItem tableItem : repoTable.getItems()) {
				if (extInfo.getId().equals(((ExtensionInformation) tableItem.getData()).getId())) {
					isChecked = lastCheckButtonState.get(extInfo.getId());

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
	 * The index is checked against both the table's item count and the list's size. If it is out
	 * of range, for example index 0 on an empty table, the detail view is cleared and modify and
	 * remove are disabled.
	 */
	private void setSelectItem(int index) {
		if (repoTable.getItemCount() > index && extensionList.size() > index) {
			ExtensionInformation selExtInfo = extensionList.get(index);

			repoTable.setSelection(index);
			extRepoDetailView.updateRepositoryInformation(selExtInfo);

			// deactivate modify button and remove button for remote repository
			if (selExtInfo != null && extRepoMgr.isRemoteExtensionRepository(selExtInfo.getId()) == true) {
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

	private void setSelectItem(TableItem selItem) {

		// With a null item or an empty table, this falls back to the index version, which handles
		// the empty case by clearing the detail view.
		if (selItem == null || repoTable.getItemCount() <= 0 || extensionList.size() <= 0) {
			setSelectItem(0);
			return;
		}

		ExtensionInformation selExtInfo = null;
		// The row's extension is looked up in extensionList by id, so the detail view shows the
		// list's object for that id. If no id matches, row 0 is selected instead.
		for (ExtensionInformation extInfo : extensionList) {
			if (extInfo.getId().equals(((ExtensionInformation) selItem.getData()).getId())) {
				selExtInfo = extInfo;
				break;
			}
		}

		if (selExtInfo != null) {
			repoTable.setSelection(selItem);
			extRepoDetailView.updateRepositoryInformation(selExtInfo);

			// deactivate modify button and remove button for remote repository
			if (extRepoMgr.isRemoteExtensionRepository(selExtInfo.getId()) == true) {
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
	 * Toggles are created on demand and keyed by the TableItem itself. The dispose listener
	 * removes the entry, so toggles for old rows do not stay in the map after a rebuild. The click
	 * listener does nothing; state changes are read back through isChecked.
	 */
	public CustomTableIconButton getCheckButton(Item tableItem) {
		CustomTableIconButton button = checkButtons.get(tableItem);
		if (button == null) {
			button = new CustomTableIconButton(tableItem, CHECK_COLUMN_INDEX,
					UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF,
					UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF,
					UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF,
					UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_ON,
					UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_ON,
					UIIcon.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_ON);
			checkButtons.put(tableItem, button);
			tableItem.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					checkButtons.remove(event.widget);
				}
			});
			button.addMouseClickEventListener(new IClickEventListener() {
				@Override
				public void onClick(CustomTableIconButton parentBtn) {
				}
			});
		}
		return button;
	}
}
