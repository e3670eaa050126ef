/*
 * Builds a modal, fixed-layout information window for the package manager that shows nine
 * read-only key/value rows taken from the SDK info and configuration objects. The dialog area is
 * stacked top to bottom: a title banner, a scrollable middle section holding the rows, a separator
 * and a bottom bar with a single Close button. The standard JFace button bar is suppressed, so
 * closing goes through that Close button or the window trim. Every size, margin, font, colour and
 * image comes from the shared UI resource handler. The read-only fields share one array so that
 * focusing one field can clear the selection in all the others.
 */
package org.ixvanix.packagemanager.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.TextUtil;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.FontType;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISize;

public class InformationDialog extends Dialog {
	/**
	 * One read-only field per information row, indexed by the row number passed to
	 * createInfoContent; static INFO_LEN is already 9 when this instance field is initialised,
	 * because static fields are set before any instance exists.
	 */
	private StyledText[] distIDTextList = new StyledText[INFO_LEN];
	/**
	 * Row count; it must match the number of createInfoContent calls, since the focus listener
	 * clears the selection in every slot up to this bound.
	 */
	private static int INFO_LEN = 9;
	private SDKInfo sdkInfo;
	private Config config;

	private WizardUIResourceHandler uiRsrcHandler;

	public InformationDialog(Shell parentShell, SDKInfo sdkInfo, Config config) {
		super(parentShell);
		// Title bar and close trim with no resize flag, and modal to the whole application, so
		// other windows are blocked until the dialog closes.
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		this.sdkInfo = sdkInfo;
		this.config = config;
		uiRsrcHandler = WizardUIResourceHandler.getInstance();
	}

	/**
	 * Returning null removes JFace's default OK/Cancel bar; the Close button built in
	 * createBottomComposites takes its place.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base dialog area is reused, but its layout is replaced by a zero-margin,
		// zero-spacing grid so the banner and sections sit flush against the window edges.
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;

		container.setLayout(gridLayout);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		createTopComposites(container);
		createMiddleComposites(container);

		Label lineLabel = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// On macOS the separator is given a 2-pixel height hint, and elsewhere 1 pixel.
		gd.heightHint = PlatformUtil.isMacOS() ? 2 : 1;
		lineLabel.setLayoutData(gd);
		lineLabel.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_AD));
		createBottomComposites(container);
		return container;
	}

	private void createTopComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_TOP_SIZE);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		container.setLayoutData(gd);
		container.setBackgroundImage(uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_INFO_TITLE_BACKGROUND));
		// Forces child labels to draw over the parent's background image, so the white titles
		// appear on the banner rather than on their own default background.
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(1, false);
		Rectangle marginRect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_TOP_MARGIN);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 0;
		// Only the left margin is taken from the resource rectangle (its x); the other margins
		// stay zero.
		gridLayout.marginLeft = marginRect.x;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		container.setLayout(gridLayout);

		Label title = new Label(container, SWT.NONE);
		title.setText("TIZEN STUDIO");
		title.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		title.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_15PX, FontType.WIZARD_FONT_TYPE_MEDIUM,
				SWT.NONE));
		gd = new GridData(SWT.LEFT, SWT.BOTTOM, true, true);
		Rectangle titleRect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_TITLE);
		gd.widthHint = titleRect.width;
		gd.heightHint = titleRect.height;
		title.setLayoutData(gd);

		Label subTitle = new Label(container, SWT.NONE);
		subTitle.setText("Package Manager");
		subTitle.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		subTitle.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_30PX, FontType.WIZARD_FONT_TYPE_BOLD,
				SWT.BOLD));
		gd = new GridData(SWT.LEFT, SWT.TOP, true, true);
		Rectangle subTitleRect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_SUB_TITLE);
		gd.widthHint = subTitleRect.width;
		// The subtitle gets 5 extra pixels of height beyond the resource size, giving room for the
		// larger bold 30px font.
		gd.heightHint = subTitleRect.height + 5;
		subTitle.setLayoutData(gd);
	}

	private void createMiddleComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_MID_SIZE);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		container.setLayout(gridLayout);

		createInformationContentComposites(container);
	}

	private void createBottomComposites(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_BOTTOM_SIZE);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		GridLayout gridLayout = new GridLayout(1, false);
		Rectangle marginRect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_BOTTOM_MARGIN);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		// The right margin uses the width of the margin rectangle, which keeps the right-aligned
		// Close button off the window edge.
		gridLayout.marginRight = marginRect.width;
		gridLayout.marginBottom = 0;
		container.setLayout(gridLayout);

		Button btnOK = new Button(container, SWT.PUSH);
		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		Rectangle buttonRect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_BUTTON);
		gd.widthHint = buttonRect.width;
		gd.heightHint = buttonRect.height;
		btnOK.setLayoutData(gd);

		btnOK.setText("Close");
		btnOK.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));

		btnOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// okPressed sets the dialog's return code to OK and closes it, so open() returns
				// OK even though the button is labelled Close.
				okPressed();
			}
		});
	}

	private void createInformationContentComposites(Composite parent) {
		// The middle area has a fixed height hint, so rows that do not fit become reachable
		// through this vertical scrollbar.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.SHADOW_ETCHED_IN);
		GridData gd = new GridData(GridData.FILL, SWT.CENTER, true, true);
		scrolledComposite.setLayoutData(gd);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite container = new Composite(scrolledComposite, SWT.NONE);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		GridLayout gridLayout = new GridLayout(2, false);
		Rectangle marginRect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_MID_MARGIN);
		Rectangle gridMarginRect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_MID_GRID_MARGIN);
		gridLayout.verticalSpacing = gridMarginRect.height;
		gridLayout.horizontalSpacing = gridMarginRect.width;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = marginRect.y;
		gridLayout.marginLeft = marginRect.x;
		gridLayout.marginRight = marginRect.width;
		gridLayout.marginBottom = marginRect.height;
		container.setLayout(gridLayout);

		// Painting is suspended while the nine rows are created and sized, and it is resumed at
		// the end of this method.
		parent.setRedraw(false);

		createInfoContent(0, container, "Version", config.getManagerVersion());
		createInfoContent(1, container, "Tizen Studio Path", sdkInfo.getInstalledPath());
		createInfoContent(2, container, "Data Path", sdkInfo.getSdkDataPath());
		createInfoContent(3, container, "Repository URL", config.getConfigFile().getRepository());
		createInfoContent(4, container, "Distribution", config.getConfigFile().getDistribution());
		createInfoContent(5, container, "Distribution ID", config.getConfigFile().getDistributionId());
		createInfoContent(6, container, "Target Snapshot", config.getSnapshotPath());
		createInfoContent(7, container, "Installed Snapshot", config.getInstalledSnapshot());
		// The boolean auto-update flag is shown as the word "Activated" or "Deactivated" rather
		// than as true/false.
		createInfoContent(8, container, "Auto Update", config.isAutoUpdate() ? "Activated" : "Deactivated");

		scrolledComposite.setContent(container);
		// The content is set to its preferred size. The same size is then used as the scroller's
		// minimum, so the scrollbar appears only when that height exceeds the visible middle area.
		container.setSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		parent.setRedraw(true);
	}

	/**
	 * Adds one row to the two-column grid: a bold label in the first column and a wrapped,
	 * read-only StyledText in the second, stored at distIDTextList[idx].
	 */
	private void createInfoContent(int idx, Composite container, String labelStr, String contentStr) {
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_INFO_DAILOG_CONTENT);
		Label distIDLabel = new Label(container, SWT.LEFT | SWT.CENTER);
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		// The content rectangle is read as two column widths: x is the label column width and
		// width is the value column width.
		gd.widthHint = rect.x;
		distIDLabel.setLayoutData(gd);
		distIDLabel.setText(labelStr);
		distIDLabel.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_12PX, false, SWT.BOLD));
		distIDLabel.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		distIDLabel.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));

		distIDTextList[idx] = new StyledText(container, SWT.LEFT | SWT.WRAP);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = rect.width;
		// Stores the row index on the widget so the shared focus logic can tell which field gained
		// focus.
		distIDTextList[idx].setData(idx);
		distIDTextList[idx].setLayoutData(gd);
		distIDTextList[idx].setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_12PX, false, SWT.NONE));
		distIDTextList[idx].setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		distIDTextList[idx].setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));

		// The field is read-only but stays enabled so it can still take focus and have text
		// selected and copied. Removing the caret hides the blinking cursor.
		distIDTextList[idx].setEditable(false);
		distIDTextList[idx].setEnabled(true);
		distIDTextList[idx].setCaret(null);

		// contentStr must be non-null because it is trimmed first. The wrap width passed in equals
		// the value column's width hint, so the wrapped lines fit that column.
		String multiStr = TextUtil.getMultilinesText2(contentStr.trim(), distIDTextList[idx], rect.width).trim();
		distIDTextList[idx].setText(multiStr.trim());

		distIDTextList[idx].addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
			}

			@Override
			public void focusGained(FocusEvent event) {
				// Clear the selection in every other field so only the focused one shows a selection
				StyledText text = (StyledText) event.getSource();
				// Unboxes the Integer stored by setData(idx). For example, focusing row 3 resets
				// the selection in rows 0–2 and 4–8 to the empty range at offset 0.
				int curIdx = (int) text.getData();
				for (int i = 0; i < INFO_LEN; ++i) {
					if (i == curIdx)
						continue;
					// All nine slots are filled before the dialog can receive focus, so every
					// entry exists by the time this loop runs.
					distIDTextList[i].setSelectionRange(0, 0);
				}
			}
		});
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Sets the window title and the manager icon on the shell before its contents are created.
		newShell.setText("Information");
		newShell.setImage(uiRsrcHandler.getImage(UIIcon.ICON_MANAGER));
	}
}
