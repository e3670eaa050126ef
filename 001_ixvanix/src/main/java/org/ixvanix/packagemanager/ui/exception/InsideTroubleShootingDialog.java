/*
 * Builds a modal dialog that shows troubleshooting text for errors, in one of two modes chosen by
 * the static open methods. In list mode a filterable table of the ErrorCode values in the
 * troubleshooting category sits above a panel with the selected code's message, cause and action,
 * and picking a row rebuilds that whole view around the new code. In single mode the dialog shows
 * one exception's message with its action and cause text, optional collapsible progress logs with
 * error lines tinted, and either a Confirm button or Retry and Skip buttons. Both views are
 * children of mainComposites under one StackLayout. The exception field is the state that every
 * message builder reads, so it must be set before those builders run.
 */
package org.ixvanix.packagemanager.ui.exception;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.ProgressLog;
import org.ixvanix.manager.exception.ProgressLog.LogType;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;

/**
 * Inside Trouble Shooting Dialog will show trouble list and trouble shooting
 * for an exception.
 */
public class InsideTroubleShootingDialog extends Dialog {
	/**
	 * Common width in pixels for the list view's panels and the separator line, and the base for
	 * narrower widths, e.g. 380 - 25 = 355 for the single-error message panel and 380 - 45 = 335
	 * for the list-view message text.
	 */
	private static final int SIZE_WIDTH = 380;
	private static final int SIZE_SINGLE = 370;
	/**
	 * Wrap width in pixels of the action and cause texts in the single-error view; the scrolled
	 * area around them is also 300 pixels wide.
	 */
	private static final int SIZEN_SINGLE_ITEM = 300;
	/**
	 * Width and minimum width of the table's only column; matching SIZE_WIDTH lets that column
	 * span the bordered table container.
	 */
	private static final int COL_TROUBLE_WIDTH = 380;

	/**
	 * Shared handler from WizardUIResourceHandler.getInstance(), the source of every color, font
	 * and image used in the dialog.
	 */
	private WizardUIResourceHandler uiRsrcHandler;
	/**
	 * Holds both views under mainComposites; setting topControl and calling layout is how the
	 * dialog switches what is shown.
	 */
	private StackLayout stackLayout;
	private Composite mainComposites;
	private Composite troubleShootingComposites;
	private StyledText textTroubleMessage;
	private StyledText textCauseMessage;
	private StyledText textActionMessage;
	private StyledText textLog;
	private Button btnBack;
	private Button btnClose;
	private Composite troubleListComposites;
	private Composite troubleResponseComposites;
	private Text textTroubleFilter;
	private TableViewer troubleTableViewer;
	private Color oddRowColor;
	private Color errorColor;
	private Image imgExpandedDetail;
	private Image imgCollapsedDetail;
	private Image imgBackButton;
	private Image warningIcon;
	/**
	 * Error whose text is rendered. The single-error constructors set it, and in list mode it is
	 * replaced with a new UMException for each selected ErrorCode before the message panel is
	 * built; while it is null the message builders add nothing.
	 */
	private Exception exception = null;
	/**
	 * Non-null only when the dialog is opened with logs; it alone decides whether the Detail
	 * toggle and the log viewer exist.
	 */
	private ArrayList<ProgressLog> progressLogs = null;
	/**
	 * Holds one entry per rendered log line and is filled in step by generateCurrentLogString, so
	 * index i gives the type of line i of textLog; it is created together with progressLogs.
	 */
	private ArrayList<LogType> progressTypes = null;
	/**
	 * True in list mode and false for every constructor that takes an exception; createDialogArea
	 * uses it to choose the list view.
	 */
	private boolean hasTroubleList = false;
	private Image imgSearchIcon;
	/**
	 * When true, the button row gets a Retry button and the close button reads Skip, and open
	 * reports which of the two was pressed through its return code.
	 */
	private boolean isRetry = false;
	/**
	 * ErrorCode last picked in the table; it restores the selection when the list view is rebuilt.
	 */
	private ErrorCode lastSelErrCode = null;

	/**
	 * Opens an inside trouble shooting dialog which contains all the trouble
	 * list and specific trouble shooting.
	 *
	 * @param parentShell
	 *            the parent shell, or null to create a top-level shell
	 */
	public static void open(Shell parentShell) {
		new InsideTroubleShootingDialog(parentShell).open();
	}

	/**
	 * Opens an inside trouble shooting dialog which contains only trouble
	 * specified when invoked.
	 *
	 * @param parentShell
	 *            the parent shell, or null to create a top-level shell
	 * @param e
	 *            the exception occurred.
	 */
	public static void open(Shell parentShell, Exception e) {
		new InsideTroubleShootingDialog(parentShell, e).open();
	}

	/**
	 * Opens an inside trouble shooting dialog which contains only trouble
	 * specified when invoked.
	 *
	 * @param parentShell
	 *            the parent shell, or null to create a top-level shell
	 * @param e
	 *            the exception occurred.
	 * @param logs
	 *            the logs lastly generated.
	 */
	public static void open(Shell parentShell, Exception e,
			ArrayList<ProgressLog> logs) {
		new InsideTroubleShootingDialog(parentShell, e, logs).open();
	}

	/**
	 * Opens an inside trouble shooting dialog which contains only trouble
	 * specified when invoked. This dialog will require retry selection.
	 *
	 * @param parentShell
	 *            the parent shell, or null to create a top-level shell
	 * @param e
	 *            the exception that will be displayed on the dialog.
	 * @param isRetry
	 *            indicates whether there will be a retry button.
	 * @return value returned from super dialog
	 */
	public static int open(Shell parentShell, Exception e, boolean isRetry) {
		// Retry calls cancelPressed and Skip calls okPressed, so this returns Window.CANCEL after
		// Retry and Window.OK after Skip; closing the shell from its trim also gives the cancel
		// code.
		return new InsideTroubleShootingDialog(parentShell, e, isRetry).open();
	}

	/**
	 * Creates an inside trouble shooting dialog showing the trouble list.
	 *
	 * @param parentShell
	 *            the parent shell, or null to create a top-level shell.
	 */
	private InsideTroubleShootingDialog(Shell parentShell) {
		super(parentShell);

		// SWT.ON_TOP is added only on Windows; on other platforms the dialog is application modal
		// with normal trim.
		if (PlatformUtil.isWindows()) {
			setShellStyle(SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.DIALOG_TRIM);
		} else {
			setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		}

		// Every color and image is fetched once here, and every other constructor chains to this
		// one, so all of them share these resources.
		uiRsrcHandler = WizardUIResourceHandler.getInstance();

		oddRowColor = uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE);
		errorColor = uiRsrcHandler.getColor(UIColor.COLOR_ERROR_LOG);
		imgExpandedDetail = uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ARROW_SEL);
		imgCollapsedDetail = uiRsrcHandler
				.getImage(UIImage.WIZARD_IMAGE_MANAGER_CONFIG_EXT_ARROW_NORMAL);
		imgBackButton = uiRsrcHandler.getImage(UIIcon.ICON_BACK);
		imgSearchIcon = uiRsrcHandler.getImage(UIIcon.ICON_SEARCH);
		warningIcon = uiRsrcHandler
				.getImage(UIIcon.WIZARD_ICON_MANAGER_WARNING);
		// This base constructor assumes list mode; the exception constructors set the flag back to
		// false after chaining.
		hasTroubleList = true;
	}

	/**
	 * Creates an inside trouble shooting dialog for a single exception.
	 *
	 * @param parentShell
	 *            the parent shell, or null to create a top-level shell.
	 * @param exception
	 *            the exception occurred.
	 */
	private InsideTroubleShootingDialog(Shell parentShell, Exception exception) {
		this(parentShell);
		this.exception = exception;
		hasTroubleList = false;
	}

	/**
	 * Creates an inside trouble shooting dialog for a single exception.
	 *
	 * @param parentShell
	 *            the parent shell, or null to create a top-level shell.
	 * @param exception
	 *            the exception occurred.
	 * @param isRetry
	 *            indicates whether there will be a retry button.
	 */
	private InsideTroubleShootingDialog(Shell parentShell, Exception exception,
			boolean isRetry) {
		// Chains to the base constructor rather than the single-exception one, so it repeats the
		// exception and flag assignments itself; progressLogs stays null, so no log viewer is
		// built.
		this(parentShell);
		this.exception = exception;
		hasTroubleList = false;
		this.isRetry = isRetry;
	}

	/**
	 * Creates an inside trouble shooting dialog for a single exception with
	 * its logs.
	 *
	 * @param parentShell
	 *            the parent shell, or null to create a top-level shell.
	 * @param exception
	 *            the exception occurred.
	 * @param logs
	 *            the logs lastly generated.
	 */
	private InsideTroubleShootingDialog(Shell parentShell, Exception exception,
			ArrayList<ProgressLog> logs) {
		// Reuses the single-exception setup, then enables the log viewer by storing the logs and
		// an empty type list that generateCurrentLogString fills.
		this(parentShell, exception);
		progressLogs = logs;
		progressTypes = new ArrayList<LogType>();
	}

	/**
	 * Create contents of the dialog [create controls].
	 *
	 * @param parent
	 *            the parent composite.
	 * @return the control.
	 */

	@Override
	protected Control createDialogArea(final Composite parent) {
		// The dialog area composite from Dialog becomes the StackLayout host, replacing its
		// GridLayout, so only one child view is visible at a time.
		mainComposites = (Composite) super.createDialogArea(parent);
		stackLayout = new StackLayout();
		stackLayout.marginHeight = 0;
		stackLayout.marginWidth = 0;
		mainComposites.setLayout(stackLayout);
		mainComposites.setBackground(uiRsrcHandler.getBackGroundColor());

		// Only single-error dialogs have an exception at this point; in list mode the field is
		// still null and is first set while the table is built.
		if (exception != null) {
			createTroubleShootingComposites(mainComposites);
			stackLayout.topControl = troubleShootingComposites;
		}

		// In list mode the list view is built and shown; lastSelErrCode is null on first open, so
		// the first troubleshooting code is selected.
		if (hasTroubleList) {
			createTroubleListComposites(mainComposites, lastSelErrCode);
			stackLayout.topControl = troubleListComposites;
		}
		return mainComposites;
	}

	/**
	 * Create the troubleshooting area.
	 *
	 * @param parent
	 *            the parent composite.
	 */
	private void createTroubleShootingComposites(Composite parent) {
		// Disposes any earlier troubleshooting view so that repeated calls do not leave stale
		// children in the stack.
		if (troubleShootingComposites != null) {
			troubleShootingComposites.dispose();
		}
		troubleShootingComposites = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		troubleShootingComposites.setLayout(gridLayout);
		troubleShootingComposites.setBackground(uiRsrcHandler
				.getBackGroundColor());

		// The five containers are stacked top to bottom in the one-column grid: message, Detail
		// toggle, log viewer, separator line and buttons. The toggle and log containers stay empty
		// when there are no logs.
		Composite topContainer = new Composite(troubleShootingComposites,
				SWT.NONE);
		gridLayout = new GridLayout(2, false);
		topContainer.setLayout(gridLayout);
		topContainer.setBackground(uiRsrcHandler.getBackGroundColor());

		Composite detailContainer = new Composite(troubleShootingComposites,
				SWT.NONE);
		gridLayout = new GridLayout(2, false);
		detailContainer.setLayout(gridLayout);
		detailContainer.setBackground(uiRsrcHandler.getBackGroundColor());

		Composite midContainer = new Composite(troubleShootingComposites,
				SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = 0;
		midContainer.setLayout(gridLayout);
		midContainer.setBackground(uiRsrcHandler.getBackGroundColor());

		Composite spliterContainer = new Composite(troubleShootingComposites,
				SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		spliterContainer.setLayout(gridLayout);
		spliterContainer.setBackground(uiRsrcHandler.getBackGroundColor());

		Composite bottomContainer = new Composite(troubleShootingComposites,
				SWT.NONE);
		gridLayout = new GridLayout(1, false);
		bottomContainer.setLayout(gridLayout);
		bottomContainer.setBackground(uiRsrcHandler.getBackGroundColor());

		createSingleMessageComposites(topContainer);
		// The toggle and the log viewer are created together because the toggle's listener resizes
		// textLog, which exists only on this path.
		if (null != progressLogs) {
			createDetailButton(detailContainer);
			createLogViewer(midContainer);
		}
		createSpliter(spliterContainer);
		createButtonComposites(bottomContainer);
	}

	/**
	 * Creates a spliter.
	 *
	 * @param parent
	 *            the parent composite.
	 */
	private void createSpliter(Composite parent) {
		// A label 1 pixel high with a dark gray background draws a horizontal rule SIZE_WIDTH
		// wide.
		Label lbl = new Label(parent, SWT.NONE);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		gd.heightHint = 1;
		gd.widthHint = SIZE_WIDTH;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalIndent = 0;
		gd.horizontalSpan = 0;
		lbl.setLayoutData(gd);
		lbl.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_AA));
	}

	/**
	 * create a single message composites.
	 *
	 * @param parent
	 */
	private void createSingleMessageComposites(Composite parent) {
		// Two-column grid: the first row holds the warning icon and the bold message, and the
		// second row holds an empty 28-pixel spacer under the icon so that the scrolled action and
		// cause text lines up with the message.
		troubleResponseComposites = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		troubleResponseComposites.setLayout(gridLayout);
		troubleResponseComposites.setBackground(uiRsrcHandler
				.getBackGroundColor());
		GridData gd = new GridData();
		gd.verticalIndent = 10;
		gd.horizontalIndent = 10;
		// Fixed at 355 by 145 pixels (SIZE_WIDTH - 25), indented 10 pixels from the top and left.
		gd.widthHint = SIZE_WIDTH - 25;
		gd.heightHint = 145;
		troubleResponseComposites.setLayoutData(gd);

		if (exception != null) {
			Label lbl = new Label(troubleResponseComposites, SWT.NONE);
			lbl.setImage(warningIcon);
			gd = new GridData();
			gd.verticalAlignment = SWT.TOP;
			gd.widthHint = 28;
			lbl.setLayoutData(gd);
			lbl.setBackground(uiRsrcHandler.getBackGroundColor());

			// This is a local Label, distinct from the textTroubleMessage field, which this path
			// leaves unassigned.
			Label textTroubleMessage = new Label(troubleResponseComposites,
					SWT.NONE);
			gd = new GridData();
			gd.verticalAlignment = SWT.CENTER;
			textTroubleMessage.setLayoutData(gd);
			textTroubleMessage.setFont(uiRsrcHandler.getFontBySize(
					UIFontSize.FONT_SIZE_13PX, false,
					SWT.BOLD));
			textTroubleMessage.setForeground(uiRsrcHandler
					.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
			textTroubleMessage.setBackground(uiRsrcHandler
					.getBackGroundColor());
			// A null exception message is shown as an empty label.
			textTroubleMessage.setText(exception.getMessage() != null
					? exception.getMessage() : "");

			Label dummy = new Label(troubleResponseComposites, SWT.NONE);
			gd = new GridData();
			gd.verticalAlignment = SWT.TOP;
			gd.widthHint = 28;
			dummy.setLayoutData(gd);
			dummy.setBackground(uiRsrcHandler.getBackGroundColor());

			createActionCauseContainer(troubleResponseComposites,
					exception.getMessage());
		}
	}

	private void createActionCauseContainer(Composite parent, String message) {
		// Only vertical scrolling is enabled, and the 300 by 105 viewport matches the text wrap
		// width, so long cause or action text scrolls downward instead of widening the dialog.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
				SWT.V_SCROLL);
		GridData gd = new GridData();
		gd.heightHint = 105;
		gd.widthHint = 300;
		scrolledComposite.setLayoutData(gd);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setBackground(uiRsrcHandler.getBackGroundColor());

		Composite container = new Composite(scrolledComposite, SWT.NONE);
		gd = new GridData();
		gd.verticalIndent = 5;
		gd.verticalAlignment = SWT.TOP;
		gd.heightHint = 105;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getBackGroundColor());
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		container.setLayout(gridLayout);

		// Whenever the pointer moves over or enters the text area, focus moves to the message
		// panel.
		container.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				troubleResponseComposites.setFocus();
			}
		});
		container.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent event) {
				troubleResponseComposites.setFocus();
			}

			@Override
			public void mouseExit(MouseEvent event) {
			}

			@Override
			public void mouseEnter(MouseEvent event) {
				troubleResponseComposites.setFocus();
			}
		});

		// In this view the action comes before the cause; the list view uses the opposite order.
		// Both headings are created even when their text is empty.
		String actionMsg = getActionMessage(exception);
		createActionMessage(container, actionMsg);
		String causeMsg = getCauseMessage(exception);
		createCauseMessage(container, causeMsg);

		scrolledComposite.setContent(container);
		// The content gets its preferred size plus 10 pixels of bottom slack, and the same value
		// set as the minimum size makes the scrollbar appear once the content is taller than the
		// viewport; e.g. a preferred height of 140 becomes 150, leaving about 45 pixels to scroll.
		Point computeSize = container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		container.setSize(computeSize.x, computeSize.y + 10);
		scrolledComposite.setMinSize(computeSize.x, computeSize.y + 10);
		parent.setRedraw(true);
	}

	private void createCauseMessage(Composite container, String causeMsg) {
		Label titleText = new Label(container, SWT.LEFT);
		titleText.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX,
				false, SWT.NORMAL));
		titleText
				.setForeground(uiRsrcHandler
						.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
		titleText.setText("Cause");
		titleText.setBackground(uiRsrcHandler.getBackGroundColor());
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		titleText.setLayoutData(gd);

		// Read-only and disabled, so the text can be neither edited nor focused; it follows its
		// title in the same one-column container.
		textCauseMessage = new StyledText(container, SWT.WRAP);
		gd = new GridData();
		gd.widthHint = SIZEN_SINGLE_ITEM;
		textCauseMessage.setLayoutData(gd);
		textCauseMessage.setFont(uiRsrcHandler.getFontBySize(
				UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		textCauseMessage
				.setForeground(uiRsrcHandler
						.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		textCauseMessage.setEditable(false);
		textCauseMessage.setEnabled(false);
		// Sets the spacing so that each line takes 16 pixels whatever the font; e.g. a line height
		// of 13 pixels gets 3 pixels of spacing.
		textCauseMessage.setLineSpacing(16 - textCauseMessage.getLineHeight());
		textCauseMessage.setText(causeMsg);
		textCauseMessage.setBackground(uiRsrcHandler.getBackGroundColor());
	}

	private void createActionMessage(Composite container, String actionMsg) {
		Label titleText = new Label(container, SWT.LEFT);
		titleText.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX,
				false, SWT.NORMAL));
		titleText
				.setForeground(uiRsrcHandler
						.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
		titleText.setText("Action");
		titleText.setBackground(uiRsrcHandler.getBackGroundColor());
		// Unlike the cause title, which fills its row, this title is fixed at 300 pixels and left
		// aligned.
		GridData gd = new GridData();
		gd.widthHint = 300;
		gd.horizontalAlignment = SWT.LEFT;
		titleText.setLayoutData(gd);

		textActionMessage = new StyledText(container, SWT.MULTI | SWT.WRAP);
		gd = new GridData();
		gd.widthHint = SIZEN_SINGLE_ITEM;
		gd.horizontalAlignment = SWT.LEFT;
		textActionMessage.setLayoutData(gd);
		textActionMessage.setFont(uiRsrcHandler.getFontBySize(
				UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		textActionMessage
				.setForeground(uiRsrcHandler
						.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		textActionMessage.setEditable(false);
		textActionMessage.setEnabled(false);
		textActionMessage
				.setLineSpacing(16 - textActionMessage.getLineHeight());
		textActionMessage.setText(actionMsg);
		textActionMessage.setBackground(uiRsrcHandler.getBackGroundColor());
	}

	/**
	 * Create messages holder for troubleshooting data like cause action message
	 *
	 * @param parent
	 */
	private void createMessageComposites(final Composite parent) {
		// Message panel for the list view: a white, bordered 380 by 188 box with the error line
		// above the scrolled cause and action text.
		troubleResponseComposites = new Composite(parent, SWT.BORDER);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		gridLayout.verticalSpacing = 0;
		troubleResponseComposites.setLayout(gridLayout);
		troubleResponseComposites.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));
		GridData gd = new GridData();
		gd.verticalIndent = 10;
		gd.widthHint = SIZE_WIDTH;
		gd.heightHint = 188;
		troubleResponseComposites.setLayoutData(gd);

		// In list mode createToubleListTable has just set the exception; if the table had no rows
		// the field is still null and the box stays empty.
		if (exception != null) {
			createTroubleMessageArea(troubleResponseComposites,
					exception.getMessage());
			createCauseActionArea(troubleResponseComposites);
		}
	}

	private void createTroubleMessageArea(Composite parent, String message) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.widthHint = SIZE_WIDTH;
		gd.horizontalIndent = 10;
		gd.verticalAlignment = SWT.CENTER;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		container.setLayout(gridLayout);

		// Two columns: a caution icon 15 pixels wide and the message text, 335 pixels wide
		// (SIZE_WIDTH - 45).
		Label errorImageLabel = new Label(container, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 15;
		gd.verticalAlignment = SWT.CENTER;
		errorImageLabel.setLayoutData(gd);
		errorImageLabel.setImage(uiRsrcHandler
				.getImage(UIIcon.ICON_CAUTION));
		errorImageLabel.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));

		textTroubleMessage = new StyledText(container, SWT.LEFT | SWT.WRAP);
		gd = new GridData();
		gd.widthHint = SIZE_WIDTH - 45;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.LEFT;
		textTroubleMessage.setLayoutData(gd);
		textTroubleMessage.setFont(uiRsrcHandler.getFontBySize(
				UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		textTroubleMessage
				.setForeground(uiRsrcHandler
						.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		textTroubleMessage.setEditable(false);
		textTroubleMessage.setEnabled(false);
		textTroubleMessage.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));
		textTroubleMessage.setText(exception.getMessage());
	}

	/**
	 * Kept as a field so that the mouse listeners added in createCauseActionArea can move focus to
	 * it.
	 */
	private ScrolledComposite causeActionScrolledComposite;

	private void createCauseActionArea(Composite parent) {
		// A fixed 380 by 158 wrapper with FillLayout bounds the scrolled area, which stretches to
		// fill it.
		Composite outter = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.widthHint = SIZE_WIDTH;
		gd.heightHint = 158;
		outter.setLayoutData(gd);
		outter.setLayout(new FillLayout());
		outter.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));

		causeActionScrolledComposite = new ScrolledComposite(outter,
				SWT.V_SCROLL);

		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		causeActionScrolledComposite.setLayoutData(gd);
		causeActionScrolledComposite.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));
		Composite container = new Composite(causeActionScrolledComposite,
				SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		container.setLayout(gridLayout);
		container.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));
		// Redraw is suspended while the children are added and sized, and resumed once the scroll
		// content is set, so the parent paints only the finished layout.
		parent.setRedraw(false);
		// Here the cause is listed before the action, and a section, title included, is left out
		// when its text is empty; with both empty the scrolled area stays blank.
		String causeMsg = getCauseMessage(exception);
		if (!causeMsg.isEmpty()) {
			createCauseMessageArea(container, causeMsg);
		}
		String actionMsg = getActionMessage(exception);
		if (!actionMsg.isEmpty()) {
			createActionMessageArea(container, actionMsg);
		}
		causeActionScrolledComposite.setContent(container);
		// Same sizing as in the single-error view, but with 30 pixels of slack below the content.
		Point computeSize = container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		container.setSize(computeSize.x, computeSize.y + 30);
		causeActionScrolledComposite.setMinSize(computeSize.x,
				computeSize.y + 30);
		parent.setRedraw(true);
		container.addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent event) {
				causeActionScrolledComposite.setFocus();
			}
		});
		container.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent event) {
				causeActionScrolledComposite.setFocus();
			}

			@Override
			public void mouseExit(MouseEvent event) {
			}

			@Override
			public void mouseEnter(MouseEvent event) {
				causeActionScrolledComposite.setFocus();
			}
		});

	}

	private void createCauseMessageArea(Composite container, String causeMsg) {
		// The title sits in its own composite with the default grid margins, so it gets padding on
		// top of its 10-pixel indent, while the text below is indented 20 pixels and wrapped at
		// 340.
		Composite titleOuter = new Composite(container, SWT.NONE);
		titleOuter.setLayout(new GridLayout(1, false));
		titleOuter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		titleOuter.setBackground(uiRsrcHandler.getBackGroundColor());

		Label titleText = new Label(titleOuter, SWT.LEFT);
		titleText.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX,
				false, SWT.NORMAL));
		titleText
				.setForeground(uiRsrcHandler
						.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_77));
		titleText.setText("Cause");
		titleText.setBackground(uiRsrcHandler.getBackGroundColor());
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 380;
		gd.horizontalIndent = 10;
		titleText.setLayoutData(gd);

		textCauseMessage = new StyledText(container, SWT.MULTI | SWT.WRAP);
		gd = new GridData();
		gd.widthHint = 340;
		gd.horizontalIndent = 20;
		textCauseMessage.setLayoutData(gd);
		textCauseMessage.setFont(uiRsrcHandler.getFontBySize(
				UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		textCauseMessage
				.setForeground(uiRsrcHandler
						.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_77));
		textCauseMessage.setEditable(false);
		textCauseMessage.setEnabled(false);
		textCauseMessage.setLineSpacing(16 - textCauseMessage.getLineHeight());
		textCauseMessage.setText(causeMsg);
		textCauseMessage.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));
	}

	private void createActionMessageArea(Composite container,
			String actionMsg) {
		Composite titleOuter = new Composite(container, SWT.NONE);
		titleOuter.setLayout(new GridLayout(1, false));
		titleOuter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		titleOuter.setBackground(uiRsrcHandler.getBackGroundColor());

		Label titleText = new Label(titleOuter, SWT.LEFT);
		titleText.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX,
				false, SWT.NORMAL));
		titleText
				.setForeground(uiRsrcHandler
						.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_77));
		titleText.setText("Action");
		titleText.setBackground(uiRsrcHandler.getBackGroundColor());
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 380;
		gd.horizontalIndent = 10;
		titleText.setLayoutData(gd);

		textActionMessage = new StyledText(container, SWT.MULTI | SWT.WRAP);
		gd = new GridData();
		gd.widthHint = 340;
		gd.horizontalIndent = 20;
		textActionMessage.setLayoutData(gd);
		textActionMessage.setFont(uiRsrcHandler.getFontBySize(
				UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		textActionMessage
				.setForeground(uiRsrcHandler
						.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_77));
		textActionMessage.setEditable(false);
		textActionMessage.setEnabled(false);
		textActionMessage
				.setLineSpacing(16 - textActionMessage.getLineHeight());
		textActionMessage.setText(actionMsg);
		textActionMessage.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));
	}

	/**
	 * Returns the cause message.
	 *
	 * @param err
	 *            the exception occurred.
	 * @return the cause message from the error.
	 */
	private String getCauseMessage(Exception err) {
		// Joins up to three parts with newlines: the UMException's additional message prefixed by
		// a dash, the cause text of its error code, and the message of the wrapped cause. E.g. an
		// additional text of "disk full", a code cause of "No space" and no wrapped cause give "-
		// disk full\nNo space"; a plain exception without a cause gives an empty string.
		String msg = "";
		if (err instanceof UMException) {
			if (((UMException) err).getAdditionalMessage() != null) {
				if (!msg.isEmpty()) {
					msg = msg + "\n";
				}
				// The additional message is read from the exception field rather than from err;
				// every caller in this class passes that field.
				msg = msg + "- "
						+ ((UMException) exception).getAdditionalMessage();
			}
			// The null test is on the exception's own cause message, but the appended text comes
			// from its error code's getCauseMessage.
			if (((UMException) err).getCauseMessage() != null) {
				if (!msg.isEmpty()) {
					msg = msg + "\n";
				}
				msg = msg + ((UMException) err).getErrorCode().getCauseMessage();
			}
		}

		if (err.getCause() != null) {
			if (!msg.isEmpty()) {
				msg = msg + "\n";
			}
			// String concatenation turns a null message from the wrapped cause into the text null.
			msg = msg + err.getCause().getMessage();
		}
		return msg;
	}

	/**
	 * Returns the action message.
	 *
	 * @param err
	 *            the exception occurred.
	 * @return the action message from the error.
	 */
	private String getActionMessage(Exception err) {
		// Builds one line from err's own action message and, if the wrapped cause is also a
		// UMException, a second line from the cause's action message. E.g. an outer action "Retry
		// later" and an inner action "Check network" give two lines. An exception with neither
		// yields an empty string, which makes the list view drop its Action section.
		String msg = "";
		if (err instanceof UMException
				&& ((UMException) err).getActionMessage() != null) {
			if (!msg.isEmpty()) {
				msg = msg + "\n";
			}
			msg = msg + ((UMException) err).getActionMessage();
		}
		if (err.getCause() != null && err.getCause() instanceof UMException
				&& ((UMException) err.getCause()).getActionMessage() != null) {
			if (!msg.isEmpty()) {
				msg = msg + "\n";
			}
			msg = msg + ((UMException) err.getCause()).getActionMessage();
		}
		return msg;
	}

	/**
	 * Creates the button composites [Back, Retry, Confirm/Skip] buttons.
	 *
	 * @param parent
	 *            the parent composite.
	 */
	private void createButtonComposites(Composite parent) {
		// The button row is 350 by 40 pixels; INHERIT_FORCE makes every child, the buttons
		// included, take the container's background.
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.widthHint = SIZE_WIDTH - 30;
		gd.heightHint = 40;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getBackGroundColor());
		container.setBackgroundMode(SWT.INHERIT_FORCE);

		// The column count matches the controls in the row: a spacer and Confirm give 2, and a
		// spacer, Retry and Skip give 3.
		int gridCount = 2;
		if (isRetry) {
			gridCount = 3;
		}

		GridLayout gridLayout = new GridLayout(gridCount, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		container.setLayout(gridLayout);

		if (hasTroubleList) {
			createBackButton(container);
		}
		// The spacer grabs all spare width and pushes the buttons to the right edge.
		Composite dummy = new Composite(container, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 40;
		dummy.setLayoutData(gd);
		if (isRetry) {
			Button btnRetry = new Button(container, SWT.PUSH);
			btnRetry.setText("Retry");
			btnRetry.setFont(uiRsrcHandler.getFontBySize(
					UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gd.widthHint = 90;
			gd.heightHint = 20;
			btnRetry.setLayoutData(gd);
			btnRetry.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Retry closes the dialog with the cancel return code, which is how
					// open(Shell, Exception, boolean) tells Retry apart from Skip.
					cancelPressed();
				}
			});
		}
		// This is a local button, separate from the btnClose field used by the list view; Skip and
		// Confirm both close with the OK return code.
		Button btnClose = new Button(container, SWT.PUSH);
		if (isRetry) {
			btnClose.setText("Skip");
		} else {
			btnClose.setText("Confirm");
		}
		btnClose.setFont(uiRsrcHandler.getFontBySize(
				UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		gd = new GridData();
		gd.widthHint = 90;
		gd.heightHint = 23;
		gd.verticalAlignment = SWT.CENTER;
		btnClose.setLayoutData(gd);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				okPressed();
			}
		});
	}

	/**
	 * Expanded state of the log viewer; it starts collapsed, matching the hidden textLog of zero
	 * height.
	 */
	boolean toggleDetail = false;
	private Label toggleImageLabel;
	private Label detailLabel;

	/**
	 * Creates the detail button.
	 *
	 * @param parent
	 *            the parent composite.
	 */
	private void createDetailButton(Composite parent) {
		// Only the arrow image reacts to clicks; the Detail label next to it has no listener.
		toggleImageLabel = new Label(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		toggleImageLabel.setImage(imgCollapsedDetail);
		gd.widthHint = 20;
		gd.heightHint = 20;
		gd.horizontalIndent = 20;
		toggleImageLabel.setLayoutData(gd);
		toggleImageLabel.setBackground(uiRsrcHandler.getBackGroundColor());

		detailLabel = new Label(parent, SWT.NONE);
		detailLabel.setText("Detail");
		detailLabel.setFont(uiRsrcHandler.getFontBySize(
				UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
		detailLabel
				.setForeground(uiRsrcHandler
						.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		detailLabel.setBackground(uiRsrcHandler.getBackGroundColor());

		toggleImageLabel.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				GridData gd = null;
				// Each mouse release flips the state. The log's layout data is replaced rather
				// than edited: expanded gives 176 pixels of height and a 7-pixel top indent, and
				// collapsed gives zero height and no indent, so the hidden log takes no space.
				toggleDetail = !toggleDetail;

				if (toggleDetail) {
					toggleImageLabel.setImage(imgExpandedDetail);
					detailLabel.setForeground(uiRsrcHandler
							.getColor(UIColor.WIZARD_COLOR_PURE_BLUE));
					gd = new GridData(SWT.FILL, SWT.FILL, true, false);
					gd.widthHint = 330;
					gd.heightHint = 176;
					gd.verticalIndent = 7;
					gd.horizontalIndent = 20;
					textLog.setLayoutData(gd);
					textLog.setVisible(true);
				} else {
					toggleImageLabel.setImage(imgCollapsedDetail);
					detailLabel
							.setForeground(uiRsrcHandler
									.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
					gd = new GridData(SWT.FILL, SWT.FILL, true, false);
					gd.widthHint = 330;
					gd.heightHint = 0;
					gd.verticalIndent = 0;
					gd.horizontalIndent = 20;
					textLog.setLayoutData(gd);
					textLog.setVisible(false);
				}
				// Repack the shell so it resizes to the shown or hidden log
				toggleImageLabel.getParent().getShell().pack();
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
	 * Creates back button which is located in troubleshooting view.
	 *
	 * @param parent
	 *            widget container.
	 */
	private void createBackButton(Composite parent) {
		btnBack = new Button(parent, SWT.PUSH);
		btnBack.setFont(uiRsrcHandler
				.getFont(WizardUIResourceHandler.UIFont.FONT_SIZE_MIDDLE));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		gd.widthHint = 90;
		gd.heightHint = 23;
		gd.horizontalIndent = 0;
		btnBack.setLayoutData(gd);
		btnBack.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				int textOffsetX;
				int textOffsetY;

				Image targetImage = imgBackButton;
				// The button paints its own icon and label over the native button, with the icon 8
				// pixels from the left and centred vertically.
				int imgOffsetY = (event.height - targetImage.getBounds().height) / 2;
				event.gc.drawImage(targetImage, event.x + 8, event.y
						+ imgOffsetY);

				// Centres the text in a 66-pixel band that starts 24 pixels in; e.g. text 30
				// pixels wide gets an offset of 24 + (66 - 30) / 2 = 42.
				textOffsetX = 24
						+ (66 - event.gc.textExtent("Back").x)
						/ 2;
				textOffsetY = (event.height - event.gc.textExtent("Back").y) / 2;
				event.gc.drawText("Back", event.x + textOffsetX,
						event.y + textOffsetY, true);
			}
		});
		btnBack.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Brings back the list view with the last selected code.
				changeToTroubleListView();
			}
		});
	}

	/**
	 * Creates the log viewer.
	 *
	 * @param parent
	 *            the parent composite.
	 */
	private void createLogViewer(Composite parent) {
		// Starts hidden with zero height; only the Detail toggle changes either.
		textLog = new StyledText(parent, SWT.BORDER | SWT.V_SCROLL
				| SWT.WRAP);
		GridData gd = new GridData();
		gd.widthHint = 330;
		gd.heightHint = 0;
		gd.horizontalIndent = 20;
		gd.verticalIndent = 0;
		textLog.setLayoutData(gd);
		textLog.setFont(uiRsrcHandler
				.getFont(WizardUIResourceHandler.UIFont.FONT_SIZE_SMALL));
		// Colours each displayed line by its progressTypes entry: ERROR lines get errorColor and
		// all others get oddRowColor. Lines without an entry, such as the empty line after the
		// final newline, also get oddRowColor.
		textLog.addLineBackgroundListener(new LineBackgroundListener() {
			@Override
			public void lineGetBackground(final LineBackgroundEvent event) {
				int line = ((StyledText) event.widget)
						.getLineAtOffset(event.lineOffset);
				if (line < progressTypes.size()
						&& progressTypes.get(line) == LogType.ERROR) {
					event.lineBackground = errorColor;
				} else {
					event.lineBackground = oddRowColor;
				}
			}
		});
		textLog.setEditable(false);
		textLog.setVisible(false);
		// Uses the same 16-pixel line pitch as the message texts.
		textLog.setLineSpacing(16 - textLog.getLineHeight());

		// generateCurrentLogString fills progressTypes as a side effect and runs before setText,
		// so the types exist before any line is painted.
		if (progressLogs != null) {
			textLog.setText(generateCurrentLogString());
		}
	}

	/**
	 * Generate the current log string from the lastly generated logs.
	 *
	 * @return the previous log to string format.
	 */
	private String generateCurrentLogString() {
		// Each log becomes one or more lines, each ending in a newline, and continuation lines of
		// a multi-line message get two leading spaces. One type is recorded per output line, so
		// line i of the text matches index i of progressTypes. E.g. an ERROR log "Failed\ncode 5"
		// followed by a log "Done" of type T gives "Failed\n  code 5\nDone\n" and the types
		// [ERROR, ERROR, T].
		StringBuilder result = new StringBuilder("");
		for (ProgressLog log : progressLogs) {
			String msg = log.getMessage();
			LogType type = log.getType();
			if (msg.contains("\n")) {
				boolean firstMsg = true;
				// String.split drops trailing empty pieces, so a message ending in a newline adds
				// no blank line, and the types stay in step because only lines actually emitted
				// are counted.
				for (String splitMsg : msg.split("\n")) {
					if (firstMsg) {
						result.append(splitMsg).append("\n");
						progressTypes.add(type);
						firstMsg = false;
					} else {
						result.append("  ").append(splitMsg).append("\n");
						progressTypes.add(type);
					}
				}
			} else {
				result.append(msg).append("\n");
				progressTypes.add(type);
			}
		}
		return result.toString();
	}

	/**
	 * Creates the trouble list view when invoked.
	 *
	 * @param parent
	 *            the parent composite.
	 */
	private void createTroubleListComposites(Composite parent,
			ErrorCode selErrCode) {
		// Margins of 20 pixels on every side surround four rows: the filter bar, the table, the
		// message box and the Close button.
		troubleListComposites = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 20;
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		gridLayout.marginBottom = 20;
		troubleListComposites.setLayout(gridLayout);
		troubleListComposites.setBackground(uiRsrcHandler
				.getBackGroundColor());

		createFilterSearchBar(troubleListComposites);
		// The table must be built before the message box, because it sets the exception field to
		// the selected code, which createMessageComposites then renders.
		createToubleListTable(troubleListComposites, selErrCode);
		createMessageComposites(troubleListComposites);
		createCloseButtonComposites(troubleListComposites);
	}

	/**
	 * Creates filter search bar.
	 *
	 * @param parent
	 *            the parent composite.
	 */
	private void createFilterSearchBar(Composite parent) {
		// Bordered white row with three columns: the filter text, which grabs the spare width, a
		// 13-pixel search icon and a 10-pixel spacer.
		Composite container = new Composite(parent, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = SIZE_WIDTH;
		gd.heightHint = 24;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		container.setLayout(gridLayout);

		textTroubleFilter = new Text(container, SWT.SINGLE | SWT.LEFT
				| SWT.ICON_SEARCH);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textTroubleFilter.setLayoutData(gd);
		textTroubleFilter.setFont(uiRsrcHandler
				.getFont(WizardUIResourceHandler.UIFont.FONT_SIZE_MIDDLE));
		textTroubleFilter.setEditable(true);
		textTroubleFilter.setEnabled(true);
		textTroubleFilter.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));
		textTroubleFilter.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent event) {
				// Every released key except SWT.CR and the other excluded key code refreshes the
				// viewer, which reapplies the TroubleSearchFilter built from this text field.
				if (event.keyCode != 16777296 && event.keyCode != SWT.CR) {
					troubleTableViewer.refresh();
				}
			}

			@Override
			public void keyPressed(KeyEvent event) {
			}
		});

		Label searchImgLabel = new Label(container, SWT.NONE);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 13;
		gd.heightHint = 13;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = SWT.CENTER;
		searchImgLabel.setLayoutData(gd);
		searchImgLabel.setImage(imgSearchIcon);
		searchImgLabel.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));

		Label dummy = new Label(container, SWT.NONE);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 10;
		dummy.setLayoutData(gd);
		dummy.setBackground(uiRsrcHandler
				.getColor(UIColor.WIZARD_COLOR_WHITE));
	}

	private Composite troubleListTableContainer;

	/**
	 * Creates the trouble table list to show all the troubleshooting.
	 *
	 * @param parent
	 *            the parent composite.
	 */
	private void createToubleListTable(Composite parent, ErrorCode selErrCode) {
		// Bordered 380 by 152 container that holds only the table, since setTableColumn gives it a
		// TableColumnLayout.
		troubleListTableContainer = new Composite(parent, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = SIZE_WIDTH;
		gd.verticalIndent = 10;
		gd.heightHint = 152;
		troubleListTableContainer.setLayoutData(gd);

		int style = SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.RESIZE;
		troubleTableViewer = new TableViewer(troubleListTableContainer, style);
		troubleTableViewer.setUseHashlookup(true);
		troubleTableViewer.setContentProvider(new TroubleTableContentProvider());

		Table table = troubleTableViewer.getTable();
		table.setVisible(true);
		table.setEnabled(true);
		table.setHeaderVisible(false);
		table.setLinesVisible(false);
		// Moving the pointer over or into the table moves focus to the table's container.
		table.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				troubleListTableContainer.setFocus();
			}
		});
		table.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent event) {
				troubleListTableContainer.setFocus();
			}

			@Override
			public void mouseExit(MouseEvent event) {
			}

			@Override
			public void mouseEnter(MouseEvent event) {
				troubleListTableContainer.setFocus();
			}
		});

		setTableColumn(troubleListTableContainer);

		troubleTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// A new selection is remembered and the list view is rebuilt around it; an
						// empty selection is ignored.
						IStructuredSelection selection = (IStructuredSelection) event
								.getSelection();
						ErrorCode selectedError = (ErrorCode) selection
								.getFirstElement();
						if (selectedError != null) {
							lastSelErrCode = selectedError;
							changeToTroubleShootingView(selectedError);
						}
					}
				});

		// Index of selErrCode among the rows kept, defaulting to 0. E.g. with codes A, B and C,
		// where only A and C are troubleshooting codes and C was selected, the input is [A, C] and
		// the index is 1; a null or absent selErrCode selects A.
		int selectIndex = 0;
		// The filter is attached before the input is set, so even the first rendering is filtered.
		troubleTableViewer.addFilter(new TroubleSearchFilter(textTroubleFilter));
		ArrayList<ErrorCode> input = new ArrayList<ErrorCode>();
		for (ErrorCode err : ErrorCode.values()) {
			if (err.isTroubleShootingCategory()) {
				if (selErrCode != null && err == selErrCode) {
					selectIndex = input.size();
				}
				input.add(err);
			}
		}
		troubleTableViewer.setInput(input);

		// Table.setSelection does not fire a selection event, so this does not re-enter the
		// listener above. The exception field becomes a UMException for the selected code; when
		// there are no troubleshooting codes, nothing is selected and the field keeps its value.
		if (!input.isEmpty()) {
			table.setSelection(selectIndex);
			exception = new UMException(input.get(selectIndex));
		}
	}

	/**
	 * Sets the table column.
	 *
	 * @param parent
	 */
	private void setTableColumn(final Composite parent) {
		// TableColumnLayout must be the layout of the composite that holds only the table; the one
		// column gets weight 100 and a minimum of 380 pixels, so it takes the full width.
		TableColumnLayout columnLayout = new TableColumnLayout();
		TableViewerColumn troubleClmn = new TableViewerColumn(troubleTableViewer,
				SWT.LEFT);

		troubleClmn.setLabelProvider(new TroubleColumnLabelProvider());

		troubleClmn.getColumn().setWidth(COL_TROUBLE_WIDTH);
		columnLayout.setColumnData(troubleClmn.getColumn(),
				new ColumnWeightData(100, COL_TROUBLE_WIDTH));
		parent.setLayout(columnLayout);
	}

	/**
	 * Creates the close button composites which placed in the trouble list
	 * view.
	 *
	 * @param parent
	 *            the parent composite.
	 */
	private void createCloseButtonComposites(Composite parent) {
		// A spacer that grabs the spare width pushes Close to the right; Close ends the dialog
		// with the OK return code.
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.widthHint = SIZE_WIDTH;
		gd.heightHint = 23;
		gd.verticalIndent = 10;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getBackGroundColor());
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		container.setLayout(gridLayout);

		Composite dummy = new Composite(container, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 23;
		dummy.setLayoutData(gd);
		dummy.setBackground(uiRsrcHandler.getBackGroundColor());

		btnClose = new Button(container, SWT.PUSH);
		btnClose.setText("Close");
		btnClose.setFont(uiRsrcHandler.getFontBySize(
				UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		gd.widthHint = 90;
		gd.heightHint = 23;
		btnClose.setLayoutData(gd);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				okPressed();
			}
		});
	}

	/*
	 * Changes from Trouble List view to Troubleshooting view after user
	 * selection of the trouble.
	 */
	protected void changeToTroubleShootingView(ErrorCode selectedError) {
		// Despite its name, this rebuilds the list view rather than the single-error view: it
		// disposes the old list composite and builds a new one with the chosen code selected and
		// its message shown. The new filter field starts empty, so filter text typed earlier is
		// not kept.
		exception = new UMException(selectedError);
		if (troubleListComposites != null) {
			troubleListComposites.dispose();
		}
		// Drawing is suspended during the rebuild so the half-built view is never painted;
		// layout() afterwards sizes the new top control.
		mainComposites.setRedraw(false);
		createTroubleListComposites(mainComposites, selectedError);
		stackLayout.topControl = troubleListComposites;
		mainComposites.setRedraw(true);
		mainComposites.layout();
	}

	/*
	 * Changes from Troubleshooting view to Trouble List view.
	 */
	protected void changeToTroubleListView() {
		// Rebuilds the list view with lastSelErrCode selected and makes it the visible child of
		// the stack.
		createTroubleListComposites(mainComposites, lastSelErrCode);
		stackLayout.topControl = troubleListComposites;
		mainComposites.layout();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Title and icon shown in the shell's trim.
		newShell.setText("Inside Trouble Shooting");
		newShell.setImage(uiRsrcHandler
				.getImage(UIIcon.ICON_MANAGER));
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Returning null suppresses the standard OK and Cancel bar of JFace Dialog; the dialog's
		// buttons come from this class's own composites instead.
		return null;
	}
}
