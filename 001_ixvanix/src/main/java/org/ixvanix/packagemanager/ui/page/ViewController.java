package org.ixvanix.packagemanager.ui.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.packagemanager.ui.page.PackageManagerMainWindow.TabViewType;

/**
 * Owns the three pages of the main window (Main SDK, Extension SDK and Progress) and switches
 * the stacked page area between them. There is one controller per window: the constructor
 * registers it, and getInstance() returns it to the pages that have no reference of their own.
 */
public class ViewController {

	private static ViewController instance;

	private PackageManagerMainWindow window;
	private Composite pageComposite;
	private StackLayout stackLayout;

	private BaseTabView mainTabView;
	private BaseTabView extendedTabView;
	private ProgressTabView progressView;

	private TabViewType current = TabViewType.MAIN;

	/**
	 * While the configuration dialog is open the visible page is not switched, so a notification
	 * clicked meanwhile does not change the page under the dialog.
	 */
	private boolean isConfigurationDialogOpened = false;

	/**
	 * The pages reach the managers through the shared provider's singletons, so only the
	 * controller itself is kept.
	 */
	public ViewController(ContentProvider contentProvider) {
		instance = this;
	}

	public static ViewController getInstance() {
		return instance;
	}

	/**
	 * Builds the pages into the stacked page area of the window. The pages stay hidden until
	 * enablePages shows one of them.
	 */
	public void init(PackageManagerMainWindow window, Composite pageComposite, StackLayout stackLayout) {
		this.window = window;
		this.pageComposite = pageComposite;
		this.stackLayout = stackLayout;

		mainTabView = new BaseTabView(window, pageComposite, SWT.NONE, this, TabViewType.MAIN);
		extendedTabView = new BaseTabView(window, pageComposite, SWT.NONE, this, TabViewType.EXTEND);
		progressView = new ProgressTabView(window, pageComposite, SWT.NONE, this);
	}

	/**
	 * Reloads every page. With isInit the trees are rebuilt from the component list and the
	 * failed and canceled rows of the progress page are dropped.
	 */
	public void reloadPage(boolean isInit) {
		mainTabView.reload(isInit);
		extendedTabView.reload(isInit);
		progressView.reload(isInit);
	}

	/**
	 * Shows the page of the given tab, reloads it and marks its tab as selected.
	 */
	public void enablePages(TabViewType type) {
		if (isConfigurationDialogOpened) {
			return;
		}
		current = type;

		CommonTabView view = getView(type);
		stackLayout.topControl = view;
		pageComposite.layout();
		view.reload(false);

		window.tabRedraw(type);
	}

	public CommonTabView getView(TabViewType type) {
		switch (type) {
		case EXTEND:
			return extendedTabView;
		case PROGRESS:
			return progressView;
		default:
			return mainTabView;
		}
	}

	public TabViewType getCurrent() {
		return current;
	}

	public ProgressTabView getProgressView() {
		return progressView;
	}

	public BaseTabView getMainTabView() {
		return mainTabView;
	}

	public BaseTabView getExtendedTabView() {
		return extendedTabView;
	}

	public void setConfigurationDialogOpened(boolean isOpened) {
		this.isConfigurationDialogOpened = isOpened;
	}
}
