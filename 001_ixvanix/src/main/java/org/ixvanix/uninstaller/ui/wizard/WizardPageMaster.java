/*
 * Drives a three-page uninstaller wizard whose pages are stacked in one SWT composite. The
 * constructor builds the ready, uninstalling and completed pages and keeps them in a list.
 * enablePages brings one page to the top of the StackLayout, hides and disables the others, and
 * records which page is current. sendCloseEvent uses that record to pass a close request to that
 * page's own handler. A per-package error map is also kept here for the pages to fill and read.
 */
package org.ixvanix.uninstaller.ui.wizard;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

public class WizardPageMaster {
	private StackLayout stackLayout;
	private Composite readyPage;
	private Composite uninstallingPage;
	private Composite completedPage;

	private WizardUninstallerWindow.UNINSTALLER_PAGES currentPageType;
	private static final Logger logger = Log
			.getLogger(WizardPageMaster.class);
	/**
	 * Keyed by package name, so a second addError for the same name replaces the earlier value.
	 * getErrorMap hands out this live map, so callers see later changes.
	 */
	HashMap<String,String> errorMap = new HashMap<String, String>();

	/**
	 * Holds the pages in creation order and is used only to find the pages to hide.
	 */
	private List<Composite> pageLists = new ArrayList<Composite>();

	public WizardPageMaster(ContentProvider contenProvider,
			Composite mainComposite, StackLayout stackLayout,
			WizardUIResourceHandler uiResource) throws UMException {
		logger.trace("Page Master constructor is called.");

		this.stackLayout = stackLayout;

		// Each page gets the same parent composite and resource handler, plus this master as its
		// last argument.
		readyPage = new WizardReadyPage(contenProvider, mainComposite,
				uiResource, 0, this);
		pageLists.add(readyPage);
		uninstallingPage = new WizardUninstallingPage(contenProvider,
				mainComposite, uiResource, 0, this);
		pageLists.add(uninstallingPage);
		completedPage = new WizardCompletePage(contenProvider, mainComposite,
				uiResource, 0, this);
		pageLists.add(completedPage);
		logger.trace("Page Master constructor is end.");
	}

	public void enablePages(WizardUninstallerWindow.UNINSTALLER_PAGES targetPages) {
		logger.trace("enablePages start => " + targetPages.name());
		currentPageType = targetPages;
		switch (targetPages) {
		case READY_PAGE:
			enablePageAndDisableOthers(readyPage);
			break;
		case UNINSTALLING_PAGE:
			enablePageAndDisableOthers(uninstallingPage);
			break;
		case COMPLETED_PAGE:
			// On Windows, registry cleanup runs each time the completed page is enabled, before it is
			// shown; a failure is only logged, so the page still appears.
			if (PlatformUtil.isWindows()) {
				RegistryCleaner();
			}
			enablePageAndDisableOthers(completedPage);
			break;
		default:
			break;
		}
		logger.trace("enablePages end => " + targetPages.name());
	}

	private void enablePageAndDisableOthers(Composite exceptPages) {
		// topControl picks the page the StackLayout shows. The loop then compares pages with
		// equals to disable and hide every other page.
		stackLayout.topControl= exceptPages;
		for (Composite item : pageLists) {
			if(!item.equals(exceptPages)){
				item.setEnabled(false);
				item.setVisible(false);
			}
		}
		// The target is enabled and shown only after the others are hidden, and then it takes
		// focus.
		exceptPages.setEnabled(true);
		exceptPages.setVisible(true);
		exceptPages.setFocus();
	}
	
	public boolean sendCloseEvent() {
		boolean result = true;
		// The casts rely on the fields still holding the page types built in the constructor. If
		// no case matches, the result stays true.
		switch (currentPageType) {
		case READY_PAGE:
			result = ((WizardReadyPage)readyPage).workEventClose();
			break;
		case UNINSTALLING_PAGE:
			result = ((WizardUninstallingPage)uninstallingPage).workEventClose();
			break;
		case COMPLETED_PAGE:
			result = ((WizardCompletePage)completedPage).workEventClose();
			break;
		default:
			break;
		}
		return result;
	}

	public void addError(String packageName,String value){
		errorMap.put(packageName, value);
	}
	
	public void removeError(String packageName){
		errorMap.remove(packageName);
	}
	
	public HashMap<String, String> getErrorMap(){
		return errorMap;
	}	
	
	// Removes the per-user Windows uninstall registry entry, if present.
	private void RegistryCleaner() {
	    String uninstallKey = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\TizenStudio";

	    try {
	    	 // Checking first means a missing key is logged at trace level instead of raising. Any
	    	 // exception from the check or the delete is caught, and only its message is logged.
	    	 if (Advapi32Util.registryKeyExists(WinReg.HKEY_CURRENT_USER, uninstallKey)) {
		            Advapi32Util.registryDeleteKey(WinReg.HKEY_CURRENT_USER, uninstallKey); 
		            logger.trace("Registry entry removed successfully!");
		        } else {
		            logger.trace("No registry entry of Tizen Studio found to remove.");
		        }
	    } catch (Exception e) {
	        logger.error("Failed to remove registry entry: " + e.getMessage());
	    }
	}
	
}
