/*
 * Shows a modal Yes/No confirmation with a message and, in a scrolling box, component display
 * names grouped under their root component's display name. The constructor builds the grouping in
 * displayMap. JFace later calls createDialogArea, which measures the message to size the top band
 * and then builds, in order, the top band, the middle list, a 1px separator and the bottom row of
 * buttons. The Yes and No buttons call okPressed and cancelPressed, and createButtonBar returns
 * null, so they are the dialog's only buttons.
 */
package org.ixvanix.packagemanager.ui.dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;

/**
 * This class implements a confirmation pop-up dialog listing the given
 * components grouped by their root component.
 */
public class CustomConfirmDialog extends Dialog {
	
	/**
	 * Equal to the codes JFace's okPressed and cancelPressed set (OK is 0, CANCEL is 1), so
	 * callers can compare the result of open() with YES or NO.
	 */
	public static final int YES = 0;
	public static final int NO = 1;
	
	/**
	 * Root display name mapped to its children's display names. A HashSet drops duplicate names
	 * and does not keep input order. Keys are sorted only when the list is drawn.
	 */
	private Map<String, Set<String>> displayMap = new HashMap<String, Set<String>>();
	
	private WizardUIResourceHandler uiRsrcHandler;
	
	private Composite mainComposites;
	private Composite topComposites;
	private Composite middleComposites;
	private Composite bottomComposites;
	
	private String message;
	
	private final static int DIALOG_WIDTH = 550;
	/**
	 * Overwritten in createDialogArea with the measured message height plus 20, before
	 * createTopComposites reads it.
	 */
	private static int TOP_HEIGHT = 60;
	/**
	 * Middle band height: 20px indent above the list box, plus the 199px box, plus 20px below.
	 */
	private static int MID_HEIGHT = 239;
	
	/**
	 * Only components with a non-null root that is not themselves are grouped. For example, A and
	 * B under root R, plus R itself, give {R: {A, B}}; R is skipped because it equals its own
	 * root.
	 */
	public CustomConfirmDialog(Shell parentShell,
		String message,
		ArrayList<Component> componentList) {
		super(parentShell);
		// Modal, with a border, title and close box but no resize, minimise or maximise, so the
		// fixed pixel sizes below hold.
		setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		
		uiRsrcHandler = WizardUIResourceHandler.getInstance();
		setDefaultImage(uiRsrcHandler.getImage(UIIcon.ICON_MANAGER));
		
		this.message = message;
		
		for(Component component : componentList){
			if (component.getRootComponent() != null
				&& !component.getRootComponent().equals(component)) {
				if(displayMap.containsKey(component.getRootComponent().getDisplayName())){
					Set<String> set = displayMap.get(component.getRootComponent().getDisplayName());
					set.add(component.getDisplayName());
					displayMap.remove(component.getRootComponent().getDisplayName());
					displayMap.put(component.getRootComponent().getDisplayName(), set);
				}else{
					Set<String> set = new HashSet<String>();
					set.add(component.getDisplayName());
					displayMap.put(component.getRootComponent().getDisplayName(), set);
				}
			}
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// JFace's default dialog area is replaced here by a zero-margin, zero-spacing single
		// column, so the hard-coded band heights add up exactly.
		mainComposites = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		gridLayout.verticalSpacing = 0;
		mainComposites.setLayout(gridLayout);
		mainComposites.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));

		// Measures the message in the same 13px font and 450px wrap width as the title label. Two
		// 17px lines, for example, give 34, so TOP_HEIGHT is 54: 17px of label indent leaves 3px
		// below. The TextLayout holds native resources, so it is disposed at once.
		TextLayout textLayout = new TextLayout(mainComposites.getDisplay());
		textLayout.setFont(uiRsrcHandler
				.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		textLayout.setWidth(450);
		textLayout.setText(message);
		int topheight = textLayout.getBounds().height;
		TOP_HEIGHT = topheight + 20;
		textLayout.dispose();
		
		GridData gd = new GridData();
		gd.widthHint = DIALOG_WIDTH;
		// Top band, plus the 239px middle band, plus 62px for the 1px separator and the button
		// row.
		gd.heightHint = TOP_HEIGHT + MID_HEIGHT + 62 ;
		mainComposites.setLayoutData(gd);
		
		createTopComposites(mainComposites);
		createMiddleComposites(mainComposites);
		
		// A 1px-high label with a dark background serves as the line between the list and the
		// buttons.
		Label lblStroke = new Label(mainComposites, SWT.NONE);
	 	gd = new GridData();
		gd.widthHint = DIALOG_WIDTH;
		gd.heightHint = 1;
		lblStroke.setLayoutData(gd);
		lblStroke.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_DARK_GRAY_AA));
		
		createBottomComposites(mainComposites);
		
		return mainComposites;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Shell title is fixed and does not come from the message.
		newShell.setText("Package Manager");
	}
	
	private void createTopComposites(Composite parent) {
		topComposites = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.widthHint = DIALOG_WIDTH;
		gd.heightHint = TOP_HEIGHT;
		topComposites.setLayoutData(gd);
		topComposites.setBackgroundMode(SWT.INHERIT_DEFAULT);

		topComposites.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;

		topComposites.setLayout(gridLayout);
		
		// widthHint 450 must stay equal to the TextLayout width in createDialogArea; if the two
		// differ, the text wraps differently from how it was measured and gets clipped or leaves a
		// gap.
		Label lblTitle = new Label(topComposites, SWT.WRAP);
		lblTitle.setText(message);
		lblTitle.setFont(uiRsrcHandler
				.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		lblTitle.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
		
		GridData titleGD = new GridData();
		titleGD.widthHint = 450;
		titleGD.verticalIndent = 17;
		titleGD.horizontalIndent = 20;
		
		lblTitle.setLayoutData(titleGD);
	}
	
	/**
	 * On a second call it disposes the old middle band and re-lays out the parent. On the first
	 * call from createDialogArea no layout is forced, because the dialog lays itself out when
	 * opened.
	 */
	private void createMiddleComposites(Composite parent) {
		boolean needRepack = false;
		if (middleComposites != null) {
			middleComposites.dispose();
			needRepack = true;
		}
		
		middleComposites = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.widthHint = DIALOG_WIDTH;
		gd.heightHint = MID_HEIGHT;

		middleComposites.setLayoutData(gd);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		middleComposites.setLayout(gridLayout);
		middleComposites.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));
		
		createComponentListContents(middleComposites);
		if (needRepack) {
			parent.layout();
		}
	}
	
	private void createBottomComposites(Composite parent) {
		bottomComposites = new Composite(parent, SWT.NONE);
		// Fills the remaining space but aligns its content right and centred vertically, so the
		// buttons sit at the lower right.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.RIGHT;
		bottomComposites.setLayoutData(gd);
		bottomComposites.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		
		// Two equal columns put Yes left of No. The 20px right margin matches the list's 20px
		// indent.
		GridLayout buttonLayout = new GridLayout(2, true);
		buttonLayout.marginRight = 20;
		
		bottomComposites.setLayout(buttonLayout);
		
		Button btnAccept = new Button(bottomComposites, SWT.PUSH);
		
		gd = new GridData();
		gd.widthHint = 90;
		gd.heightHint = 25;
		btnAccept.setLayoutData(gd);
		btnAccept.setText("Yes");
		btnAccept.setFont(uiRsrcHandler.getFont(WizardUIResourceHandler.UIFont.FONT_SIZE_MIDDLE));
		btnAccept.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// JFace's okPressed sets the OK return code (equal to YES) and closes the dialog.
				okPressed();
			}
		});
		
		Button btnNo = new Button(bottomComposites, SWT.PUSH);
		gd = new GridData();
		gd.widthHint = 90;
		gd.heightHint = 25;
		btnNo.setLayoutData(gd);
		btnNo.setText("No");
		btnNo.setFont(uiRsrcHandler.getFont(WizardUIResourceHandler.UIFont.FONT_SIZE_MIDDLE));
		btnNo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sets the CANCEL return code (equal to NO) and closes.
				cancelPressed();
			}
		});
	}
	
	/**
	 * Builds a bordered 510x199 box, indented 20px on both axes, holding a vertically scrolling
	 * container. Each root name appears as a bold header row on the light background, followed by
	 * its children as "- name" lines.
	 */
	private void createComponentListContents(Composite parent) {
		Composite outter = new Composite(parent, SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = 510;
		gd.heightHint = 199;
		gd.horizontalIndent = 20;
		gd.verticalIndent = 20;
		outter.setLayoutData(gd);
		
		outter.setLayout(new FillLayout()); 
 		
		outter.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		
		ScrolledComposite scrolledComposite = new ScrolledComposite(outter, SWT.V_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrolledComposite.setLayoutData(gd);
		scrolledComposite.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		
		Composite container = new Composite(scrolledComposite, SWT.NONE);
		
		GridLayout gl = new GridLayout(1, false);
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		container.setLayout(gl);
		container.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
		
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gd);
		
		// Drawing is paused while many labels are created and turned back on at the end of the
		// method.
		parent.setRedraw(false);
		
		Set<String> keySet = displayMap.keySet(); 
		
		ArrayList<String> list = new ArrayList<String>();
		for(String string : keySet) {
			list.add(string);
		} 
		
		// Natural String order, which is case-sensitive: "Zeta" sorts before "alpha".
		Collections.sort(list);
		int keyCount = 0;
		for(String key : list){
			Composite titleOuter = new Composite(container, SWT.NONE);
			gd = new GridData();
			gd.horizontalSpan = 0;
			gd.verticalIndent = 0;
			gd.grabExcessHorizontalSpace = true;
			gd.widthHint = 510;
			
			// The first header sits flush at the top; each later header gets 7px above it to
			// separate the groups.
			if(keyCount == 0){
				gd.verticalIndent = 0;
				keyCount++;
			} else {
				gd.verticalIndent = 7;
			}
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginWidth = 0;
			
			titleOuter.setLayoutData(gd);
			titleOuter.setLayout(gridLayout);
			titleOuter.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));
			
			Label titleText = new Label(titleOuter, SWT.LEFT);
			titleText.setFont(uiRsrcHandler
					.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false,
							SWT.BOLD));
			titleText.setForeground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
				
			titleText.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));
			titleText.setText(key);
			// A GC is native and is disposed right after measuring the header text.
			GC gc = new GC(titleText);
			Point textExtent = gc.textExtent(key);
			gc.dispose();
				
			gd = new GridData();
			// With a 17px text height the indent below is 12 - 8 = 4 (integer division).
			gd.heightHint = textExtent.y;
			gd.horizontalIndent = 25;
			// vertically center the title within a 24px high header row
			gd.verticalIndent = ((24 / 2) - (textExtent.y / 2));
			gd.verticalAlignment = SWT.CENTER;
	
			titleText.setLayoutData(gd);
			
			Label dummy = new Label(titleOuter, SWT.NONE);
			gd = new GridData();
			// Pads the header below the text: 12 - 8 - 1 = 3 for 17px text, so 4 + 17 + 3 = 24px
			// of label height.
			gd.heightHint = ((24 / 2) - (textExtent.y / 2)) - 1;
			dummy.setLayoutData(gd);
			dummy.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE_F8));
			
			Set<String> set = displayMap.get(key);
			int count = 0;
			// Children are drawn in HashSet iteration order, not sorted.
			for(String displayName : set){
				Label componentName = new Label(container, SWT.NONE);
				gd = new GridData();
				// The first child sits 6px under its header; each further child is 14px below the
				// one before.
				if(count == 0){
					gd.verticalIndent = 6;
					count++;
				} else {
					gd.verticalIndent = 14;
				}
				gd.widthHint = 460;
				gd.horizontalIndent = 25;
				
				// The height is measured on the header label's GC, so it uses the header's bold
				// font, not the child's normal font.
				gc = new GC(titleText);
				textExtent = gc.textExtent(displayName);
				gc.dispose();
				gd.heightHint = textExtent.y;
				
				componentName.setLayoutData(gd);
				componentName.setFont(uiRsrcHandler
						.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false,
								SWT.NORMAL));
				componentName.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_77));
				componentName.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
				componentName.setText("- "+displayName);
			}
		}
			
		scrolledComposite.setFocus();
		scrolledComposite.setContent(container);
		// The ScrolledComposite scrolls over the container at its preferred size, so a list taller
		// than the 199px box brings up the vertical scrollbar.
		container.setSize(container.computeSize(SWT.DEFAULT,SWT.DEFAULT));
		scrolledComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		parent.setRedraw(true);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Returning null stops JFace from building its OK/Cancel bar. Closing the dialog goes
		// through the custom Yes/No buttons or the close box.
		return null;
	}
}
