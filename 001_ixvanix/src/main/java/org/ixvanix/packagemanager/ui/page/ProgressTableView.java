package org.ixvanix.packagemanager.ui.page;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.packagemanager.ui.exception.InsideTroubleShootingDialog;
import org.ixvanix.packagemanager.ui.page.ProgressItem.WorkType;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
import org.ixvanix.packagemanager.ui.provider.progresstab.ProgressNameColumnLabelProvider;
import org.ixvanix.packagemanager.ui.provider.progresstab.ProgressStatusColumnLabelProvider;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISize;

/**
 * Table of the progress tab with one row per queued component. The columns show the name, a
 * progress bar with its text, the fail or cancel icon of a finished row and a "Cancel" link while
 * the work can still be canceled. Rows are added at the bottom, so a component queued again has
 * its newest row last.
 */
public class ProgressTableView extends Composite {

	private static final int STATUS_COLUMN_INDEX = 2;
	private static final int CANCEL_COLUMN_INDEX = 3;

	private static final int STATUS_COLUMN_WIDTH = 40;
	private static final int CANCEL_COLUMN_WIDTH = 80;
	private static final int PROGRESS_BAR_WIDTH = 150;
	private static final int PROGRESS_BAR_HEIGHT = 8;
	private static final int PROGRESS_MARGIN = 10;

	private static final String IS_SELECT_KEY = "isSelect";
	private static final String CANCEL_TEXT = "Cancel";

	private WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();

	private TableViewer tableViewer;
	private Table table;

	/**
	 * The viewer's input; it is changed in place, so the viewer always shows this list.
	 */
	private ArrayList<ProgressItem> progressItems = new ArrayList<ProgressItem>();
	private HashMap<ProgressItem, String> progressTexts = new HashMap<ProgressItem, String>();

	private HashMap<Item, CustomTableIconButton> failButtons = new HashMap<Item, CustomTableIconButton>();
	private HashMap<Item, CustomTableIconButton> cancelButtons = new HashMap<Item, CustomTableIconButton>();

	/**
	 * The row under the pointer; it is drawn selected through its "isSelect" data.
	 */
	private TableItem hoverItem = null;

	public ProgressTableView(Composite parent) {
		super(parent, SWT.NONE);
		setBackground(uiRsrcHandler.getBackGroundColor());
		createTable();
		addMouseListeners();
	}

	private void createTable() {
		tableViewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		table = tableViewer.getTable();
		table.setHeaderVisible(false);
		table.setLinesVisible(false);

		TableColumnLayout columnLayout = new TableColumnLayout();
		int nameWidth = uiRsrcHandler.getRect(UISize.WIZARD_SIZE_MANAGER_PROGRESS_MAIN_COLUMN_NAME).width;

		TableViewerColumn nameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		nameColumn.setLabelProvider(new ProgressNameColumnLabelProvider(this));
		columnLayout.setColumnData(nameColumn.getColumn(), new ColumnPixelData(nameWidth));

		// The progress column takes the width the fixed columns leave.
		TableViewerColumn progressColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		progressColumn.setLabelProvider(new ProgressColumnLabelProvider(false));
		columnLayout.setColumnData(progressColumn.getColumn(), new ColumnWeightData(100));

		TableViewerColumn statusColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		statusColumn.setLabelProvider(new ProgressStatusColumnLabelProvider(this));
		columnLayout.setColumnData(statusColumn.getColumn(), new ColumnPixelData(STATUS_COLUMN_WIDTH));

		TableViewerColumn cancelColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		cancelColumn.setLabelProvider(new ProgressColumnLabelProvider(true));
		columnLayout.setColumnData(cancelColumn.getColumn(), new ColumnPixelData(CANCEL_COLUMN_WIDTH));

		setLayout(columnLayout);
		tableViewer.setInput(progressItems);
	}

	/**
	 * The fail and cancel icons are drawn into their cells rather than being widgets, so the table
	 * hands the mouse events to the icon whose bounds contain the point. The "Cancel" link is
	 * handled here directly.
	 */
	private void addMouseListeners() {
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				for (CustomTableIconButton button : getAllIconButtons()) {
					if (button.isDisposed()) {
						continue;
					}
					Rectangle bounds = button.getBounds();
					if (bounds != null && bounds.contains(pt)) {
						button.handleMouseDownEvent(event);
					}
				}
			}

			@Override
			public void mouseUp(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				for (CustomTableIconButton button : getAllIconButtons()) {
					if (button.isDisposed()) {
						continue;
					}
					Rectangle bounds = button.getBounds();
					if (bounds != null && bounds.contains(pt)) {
						button.handleMouseUpEvent(event);
					}
				}

				TableItem item = table.getItem(pt);
				if (item != null && item.getBounds(CANCEL_COLUMN_INDEX).contains(pt)) {
					ProgressItem progressItem = (ProgressItem) item.getData();
					if (isCancelShown(progressItem)) {
						ViewController.getInstance().getProgressView().setCanceled(progressItem.getComponent());
					}
				}
			}
		});

		table.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				for (CustomTableIconButton button : getAllIconButtons()) {
					if (!button.isDisposed()) {
						button.handleMouseMoveEvent(pt);
					}
				}
				setHoverItem(table.getItem(pt));
			}
		});

		table.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent event) {
				for (CustomTableIconButton button : getAllIconButtons()) {
					if (!button.isDisposed()) {
						button.handleEvent(CustomTableIconButton.CustomMouseEvent.ICON_MOUSE_EXIT);
					}
				}
				setHoverItem(null);
			}
		});
	}

	private void setHoverItem(TableItem item) {
		if (item == hoverItem) {
			return;
		}
		if (hoverItem != null && !hoverItem.isDisposed()) {
			hoverItem.setData(IS_SELECT_KEY, false);
		}
		if (item != null) {
			item.setData(IS_SELECT_KEY, true);
		}
		hoverItem = item;
		table.redraw();
	}

	private ArrayList<CustomTableIconButton> getAllIconButtons() {
		ArrayList<CustomTableIconButton> buttons = new ArrayList<CustomTableIconButton>(failButtons.values());
		buttons.addAll(cancelButtons.values());
		return buttons;
	}

	/**
	 * Adds a row for the component at the bottom of the table. Its data is a new ProgressItem.
	 */
	public TableItem addNewTableItem(Component component) {
		ProgressItem progressItem = new ProgressItem(component);
		progressItems.add(progressItem);
		tableViewer.add(progressItem);

		TableItem tableItem = table.getItem(table.getItemCount() - 1);
		tableItem.setData(IS_SELECT_KEY, false);
		table.showItem(tableItem);
		return tableItem;
	}

	/**
	 * Redraws all rows. With resetFailedAndCanceled the finished rows that failed or were
	 * canceled are removed first.
	 */
	public void refresh(boolean resetFailedAndCanceled) {
		if (resetFailedAndCanceled) {
			ArrayList<ProgressItem> removed = new ArrayList<ProgressItem>();
			for (ProgressItem progressItem : progressItems) {
				ICommonProgressMonitor monitor = progressItem.getMonitor();
				if (monitor.isDone() && (monitor.isFailed() || monitor.isCanceled())) {
					removed.add(progressItem);
				}
			}
			for (ProgressItem progressItem : removed) {
				TableItem tableItem = getTableItem(progressItem);
				failButtons.remove(tableItem);
				cancelButtons.remove(tableItem);
				if (tableItem == hoverItem) {
					hoverItem = null;
				}
				progressTexts.remove(progressItem);
				progressItems.remove(progressItem);
			}
			tableViewer.remove(removed.toArray());
		}
		tableViewer.refresh();
	}

	/**
	 * Rows of an earlier batch are drawn grey once a new batch starts.
	 */
	public void setAllProgressItemsInactive() {
		for (ProgressItem progressItem : progressItems) {
			progressItem.setActive(false);
		}
		tableViewer.refresh();
	}

	/**
	 * The newest row of the component, or null when it has none.
	 */
	public TableItem getTableItemByComponent(Component component) {
		TableItem[] items = table.getItems();
		for (int i = items.length - 1; i >= 0; i--) {
			if (((ProgressItem) items[i].getData()).getComponent() == component) {
				return items[i];
			}
		}
		return null;
	}

	private TableItem getTableItem(ProgressItem progressItem) {
		for (TableItem item : table.getItems()) {
			if (item.getData() == progressItem) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Shows the row's progress: the working percent, or "Completed" once its monitor is done at
	 * 100.
	 */
	public void setItemProgress(TableItem tableItem) {
		ProgressItem progressItem = (ProgressItem) tableItem.getData();
		String text;
		if (progressItem.getMonitor().isDone() && progressItem.getProgress() >= 100) {
			text = "Completed";
		} else if (progressItem.getWorkType() == WorkType.NONE) {
			text = "Waiting";
		} else {
			text = String.format("%s %d%%", getWorkingText(progressItem.getWorkType()), progressItem.getProgress());
		}
		setProgressText(tableItem, text);
	}

	private String getWorkingText(WorkType workType) {
		switch (workType) {
		case UPDATE:
			return "Updating";
		case UNINSTALL:
			return "Uninstalling";
		default:
			return "Installing";
		}
	}

	public void setItemCanceled(TableItem tableItem) {
		setProgressText(tableItem, "Canceled");
	}

	public void setItemFailed(TableItem tableItem) {
		setProgressText(tableItem, "Failed");
	}

	public void refreshTableItem(ProgressItem progressItem) {
		tableViewer.update(progressItem, null);
	}

	public void setProgressText(TableItem tableItem, String text) {
		ProgressItem progressItem = (ProgressItem) tableItem.getData();
		progressTexts.put(progressItem, text);
		tableViewer.update(progressItem, null);
	}

	/**
	 * Icon of a failed row; a click shows the error and the progress log of the component.
	 */
	public CustomTableIconButton getFailMessageButton(TableItem tableItem) {
		CustomTableIconButton button = failButtons.get(tableItem);
		if (button == null) {
			button = createMessageButton(tableItem, UIImage.IMAGE_FAIL);
			failButtons.put(tableItem, button);
		}
		return button;
	}

	/**
	 * Icon of a canceled row; a click shows the cancel reason and the progress log.
	 */
	public CustomTableIconButton getCancelMessageButton(TableItem tableItem) {
		CustomTableIconButton button = cancelButtons.get(tableItem);
		if (button == null) {
			button = createMessageButton(tableItem, UIImage.IMAGE_CANCELLED);
			cancelButtons.put(tableItem, button);
		}
		return button;
	}

	/**
	 * New icons start hidden; the status column shows the one that fits a finished row.
	 */
	private CustomTableIconButton createMessageButton(TableItem tableItem, UIImage image) {
		CustomTableIconButton button = new CustomTableIconButton(tableItem, STATUS_COLUMN_INDEX, image, image, image, image);
		button.setHidden(true);
		button.addMouseClickEventListener(new CustomTableIconButton.IClickEventListener() {
			@Override
			public void onClick(CustomTableIconButton parentBtn) {
				Component component = ((ProgressItem) parentBtn.getParentItem().getData()).getComponent();
				InsideTroubleShootingDialog.open(getShell(), component.getError(), component.getProgressLogs());
			}
		});
		return button;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * The link is offered only while the work runs and can still be canceled.
	 */
	private boolean isCancelShown(ProgressItem progressItem) {
		ICommonProgressMonitor monitor = progressItem.getMonitor();
		return progressItem.isCancelable() && !monitor.isDone() && !monitor.isCanceled();
	}

	/**
	 * Draws the progress column (bar and text) or the cancel column (the link), with the same row
	 * background as the name and status columns.
	 */
	private class ProgressColumnLabelProvider extends OwnerDrawLabelProvider {

		private final boolean isCancelColumn;

		ProgressColumnLabelProvider(boolean isCancelColumn) {
			this.isCancelColumn = isCancelColumn;
		}

		@Override
		protected void erase(Event event, Object element) {
			ProgressItem progressItem = (ProgressItem) element;
			TableItem item = (TableItem) event.item;
			Color oldBackground = event.gc.getBackground();

			event.gc.setBackground(uiRsrcHandler.getColor(progressItem.isActive()
					? UIColor.COLOR_PROGRESS_BG_ACTIVE : UIColor.WIZARD_COLOR_WHITE));
			if ((event.detail & SWT.SELECTED) != 0) {
				event.gc.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_PURE_SKY_BLUE));
				event.detail &= ~SWT.SELECTED;
			}
			if (Boolean.TRUE.equals(item.getData(IS_SELECT_KEY))) {
				event.gc.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_PURE_SKY_BLUE));
			}
			event.gc.fillRectangle(event.x, event.y, event.width, event.height);
			event.gc.setBackground(oldBackground);

			super.erase(event, element);
		}

		@Override
		protected void measure(Event event, Object element) {
		}

		@Override
		protected void paint(Event event, Object element) {
			ProgressItem progressItem = (ProgressItem) element;
			Rectangle bounds = event.getBounds();
			event.gc.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));

			if (isCancelColumn) {
				if (isCancelShown(progressItem)) {
					event.gc.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_PURE_BLUE));
					Point extent = event.gc.textExtent(CANCEL_TEXT);
					event.gc.drawText(CANCEL_TEXT, bounds.x + PROGRESS_MARGIN,
							bounds.y + (bounds.height - extent.y) / 2, true);
				}
				return;
			}

			// bar: the grey track, then the worked share in blue (grey for an earlier batch)
			int barY = bounds.y + (bounds.height - PROGRESS_BAR_HEIGHT) / 2;
			int filled = PROGRESS_BAR_WIDTH * progressItem.getProgress() / 100;
			Color oldBackground = event.gc.getBackground();
			event.gc.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_GRAY_D1));
			event.gc.fillRectangle(bounds.x + PROGRESS_MARGIN, barY, PROGRESS_BAR_WIDTH, PROGRESS_BAR_HEIGHT);
			event.gc.setBackground(uiRsrcHandler.getColor(progressItem.isActive()
					? UIColor.WIZARD_COLOR_PURE_BLUE : UIColor.COLOR_PROGRESS_TEXT_INACTIVE));
			event.gc.fillRectangle(bounds.x + PROGRESS_MARGIN, barY, filled, PROGRESS_BAR_HEIGHT);
			event.gc.setBackground(oldBackground);

			String text = progressTexts.get(progressItem);
			if (text != null && !text.isEmpty()) {
				event.gc.setForeground(uiRsrcHandler.getColor(progressItem.isActive()
						? UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58 : UIColor.COLOR_PROGRESS_TEXT_INACTIVE));
				Point extent = event.gc.textExtent(text);
				event.gc.drawText(text, bounds.x + 2 * PROGRESS_MARGIN + PROGRESS_BAR_WIDTH,
						bounds.y + (bounds.height - extent.y) / 2, true);
			}
		}
	}
}
