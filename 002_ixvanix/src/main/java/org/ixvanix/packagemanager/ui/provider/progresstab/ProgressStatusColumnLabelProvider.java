/*
 * Owner-draws the status cell of each progress row and shows or hides the row's fail and cancel
 * icon buttons, which the parent view supplies for each TableItem. update, run when the viewer
 * refreshes a cell, unhides the cancel button for a finished item whose error is a cancel
 * UMException, unhides the fail button for any other finished error, and hides both otherwise.
 * erase fills the background the same way as the name column. paint draws the cancel or fail
 * button's image at the cell's left edge, centred vertically.
 */
package org.ixvanix.packagemanager.ui.provider.progresstab;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Component;
import org.ixvanix.packagemanager.ui.page.ProgressItem;
import org.ixvanix.packagemanager.ui.page.ProgressTableView;
import org.ixvanix.packagemanager.ui.page.custom.CustomTableIconButton;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;

/**
 * labelProvider for status column in progress tab
 */
public class ProgressStatusColumnLabelProvider extends OwnerDrawLabelProvider {
	
	private ProgressTableView parentView;
	/**
	 * With an offset of 0, the status image is drawn at the cell's left edge.
	 */
	private final int FAIL_BUTTON_X_OFFSET = 0;
	private WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();
	private Color activeColor;
	private Color inactiveColor;
	private Color selectBgColor;
	
	public ProgressStatusColumnLabelProvider(ProgressTableView parent){
		super();
		this.parentView= parent;
		this.activeColor = this.uiRsrcHandler.getColor(UIColor.COLOR_PROGRESS_BG_ACTIVE);
		this.inactiveColor = this.uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE);
		this.selectBgColor = this.uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_PURE_SKY_BLUE);
	}
	
	@Override
	public void update(ViewerCell cell) {
		ProgressItem progressItem = (ProgressItem) cell.getElement();
		Component component = progressItem.getComponent();
        TableItem tableItem = (TableItem)cell.getItem();
		CustomTableIconButton btnFail = this.parentView.getFailMessageButton(tableItem);
		CustomTableIconButton btnCancel = this.parentView.getCancelMessageButton(tableItem);
		
		
		// Both conditions must hold: an error on an item whose monitor is not yet done takes the
		// else branch and hides both buttons.
		if(component.getError() != null && progressItem.getMonitor().isDone()){
			if( component.getError() instanceof UMException &&
				((UMException) component.getError()).isCancelException()) {
				btnCancel.setHidden(false);
			} else {
				btnFail.setHidden(false);
			}
 		} else{
			btnFail.setHidden(true);
			btnCancel.setHidden(true);
		}
		
       super.update(cell);
	}
	
	@Override
	protected void erase(Event event, Object element) {
		ProgressItem progressItem = (ProgressItem) element;
		TableItem item = (TableItem) event.item;
		Color oldBackground = event.gc.getBackground();
		
		if( progressItem.isActive() ) {
			event.gc.setBackground(this.activeColor);
		} else {
			event.gc.setBackground(this.inactiveColor);
		}
		
		// As in the name column, clearing SELECTED keeps the platform highlight from covering the
		// custom selection colour.
		if( (event.detail & SWT.SELECTED) != 0 ) { 
            event.gc.setBackground(this.selectBgColor);
            event.detail &= ~SWT.SELECTED; 
        }
		
		if( item != null && item.getData("isSelect") != null
				&& (Boolean) item.getData("isSelect")) {
			event.gc.setBackground(this.selectBgColor);
		} 
		
		event.gc.fillRectangle(event.x, event.y, event.width, event.height );
		event.gc.setBackground(oldBackground); 
		
		super.erase(event, element);
	}

	@Override
	protected void measure(Event event, Object element) {
		
	}

	@Override
	protected void paint(Event event, Object element) {
		
		ProgressItem progressItem = (ProgressItem) element;
		Component component = progressItem.getComponent();
		TableItem tableItem = (TableItem)event.item;
		CustomTableIconButton btnFail = this.parentView.getFailMessageButton(tableItem);
		CustomTableIconButton btnCancel = this.parentView.getCancelMessageButton(tableItem);
		Image image = null;
		int imageOffsetX = 0;
		
        // Cancellation is checked before error, so a canceled item never shows the fail image;
        // while the cancel is not yet done, image stays null and nothing is drawn.
        if( progressItem.getMonitor().isCanceled() ) {
        	if( progressItem.getMonitor().isDone() ) {
        		image = btnCancel.getImage();
        		imageOffsetX = this.FAIL_BUTTON_X_OFFSET;
        	}
        } else if( component.getError() != null ) {
    		image = btnFail.getImage();
    		imageOffsetX = this.FAIL_BUTTON_X_OFFSET;
        } else if (component.getInstallState() == Component.InstallState.INSTALLING
				|| component.getInstallState() == Component.InstallState.UPDATING
				|| component.getInstallState() == Component.InstallState.UNINSTALLING) {
        }
        
        // Nothing is drawn when no branch set an image, and that includes the installing, updating
        // and uninstalling states.
        if( image != null ) {
    		// The image is centred with the row height from getBounds but placed from event.x and
    		// event.y; for example, a 40-pixel row and a 16-pixel image give a y offset of 12.
    		int imgOffsetY = (event.getBounds().height - image.getBounds().height)/2;
    		event.gc.drawImage(image,
				event.x + imageOffsetX,
				event.y + imgOffsetY);	
        }
	}

}
