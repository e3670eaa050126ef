/*
 * Shows a modal, resizable dialog that presents a snapshot's log as read-only text with a single
 * OK button. The constructor stores the log and builds the title from the snapshot name. JFace
 * then calls createDialogArea, which sets the shell icon and title and adds the text widget, and
 * createButtonsForButtonBar. Fonts and the icon come from the shared resource handler instance.
 */
package org.ixvanix.packagemanager.ui.configuration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFont;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;

class SnapshotChangeLogDialog extends Dialog
{
	private WizardUIResourceHandler uiRsrcHandler = null;
	private String DIALOG_TITLE = null;
	
	private StyledText displayLogText;
	
	/**
	 * Replaced by the log passed to the constructor and shown by setDisplayLogText.
	 */
	private String snapshotLog = "";
	
	protected SnapshotChangeLogDialog(Shell parentShell, String log, String snapshot)
	{
		super(parentShell);
		uiRsrcHandler = WizardUIResourceHandler.getInstance();
		
		snapshotLog = log;
		// For example, a snapshot named "v2" gives the title "v2 information.".
		DIALOG_TITLE = snapshot + " information.";
		
        setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);
		FillLayout layout = new FillLayout(SWT.RESIZE);
		container.setLayout(layout);

		container.getShell().setImage(uiRsrcHandler.getImage(UIIcon.ICON_MANAGER));
		// This GridLayout replaces the FillLayout set above, so the text widget's GridData hints
		// take effect.
		container.setLayout(new GridLayout(1, true));
		
		// getShell() is usable here because JFace has already created the shell before it builds
		// the dialog area.
		setTitle();
		
		setDisplayLogText(container);
		
		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Passing true makes OK the default button, so Enter closes the dialog with the OK return
		// code.
		Button okBtn = createButton(parent, OK, "OK", true);  
		okBtn.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
	}

	private void setTitle()
	{
		getShell().setText(DIALOG_TITLE);
	}
	
    private void setDisplayLogText(Composite composite)
    {
        // The widget is created only once, and later calls just refresh its text.
        if(displayLogText == null)
        {
            displayLogText = new StyledText(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
            displayLogText.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_MIDDLE));
            displayLogText.setText("");
            // The widget grows in both directions, and the hints request a starting size of 300 by
            // 400 pixels.
            GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
            gd.heightHint = 400;
            gd.widthHint = 300;
            displayLogText.setLayoutData(gd);
        }
        
        displayLogText.setText(snapshotLog);
        displayLogText.setTextLimit(20);
        displayLogText.setEnabled(true);
        displayLogText.setEditable(false);
    }
    
}
