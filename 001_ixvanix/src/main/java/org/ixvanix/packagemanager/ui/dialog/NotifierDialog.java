/*
 * Builds each notice as its own borderless, always-on-top shell with an icon, a bold title and a
 * wrapped message, and places it at the bottom right of the parent's bounds, or of the primary
 * monitor when the parent is gone. A static list shared by every instance holds the notices still
 * open; notify reads it to stack the new one above them and adds it, and close removes and
 * disposes it, whether the timer or a click comes first. Every call creates widgets, so it must
 * run on the SWT UI thread.
 */
package org.ixvanix.packagemanager.ui.dialog;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.packagemanager.ui.page.PackageManagerMainWindow.TabViewType;
import org.ixvanix.packagemanager.ui.page.ViewController;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;

/**
 * Small notice at the bottom right of the parent window that closes by itself after a few
 * seconds. It does not take the focus. A click on it opens the Progress tab. Notices shown while
 * others are still open are stacked above them.
 */
public class NotifierDialog {

	public enum NotiType {
		SUCCESS, CANCEL, FAIL
	}

	/**
	 * WIDTH is both the width hint for the height computation and the final width; MARGIN
	 * separates a notice from the window edge and from the notice below it.
	 */
	private static final int WIDTH = 320;
	private static final int MARGIN = 10;
	private static final int SHOW_TIME_MS = 5000;

	/** The notices still open, bottom one first. */
	private static ArrayList<Shell> openShells = new ArrayList<Shell>();

	private ViewController viewController;
	private Shell parent;
	private WizardUIResourceHandler uiRsrcHandler = WizardUIResourceHandler.getInstance();

	public NotifierDialog(ViewController viewController, Shell parent) {
		this.viewController = viewController;
		this.parent = parent;
	}

	public void notify(String title, String message, NotiType type) {
		final Shell shell = new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
		shell.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 15;
		layout.marginHeight = 12;
		layout.horizontalSpacing = 12;
		shell.setLayout(layout);

		Label iconLabel = new Label(shell, SWT.NONE);
		iconLabel.setImage(getIcon(type));
		// The icon spans both rows of the two-column grid, beside the title and the message.
		iconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 2));

		Label titleLabel = new Label(shell, SWT.NONE);
		titleLabel.setText(title);
		titleLabel.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
		titleLabel.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));

		Label messageLabel = new Label(shell, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_12PX, false, SWT.NORMAL));
		messageLabel.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// A click closes the notice first, then reloads the current page and enables the Progress
		// tab.
		MouseAdapter clickListener = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close(shell);
				viewController.reloadPage(false);
				viewController.enablePages(TabViewType.PROGRESS);
			}
		};
		shell.addMouseListener(clickListener);
		// Mouse events go to the control under the pointer, so each label gets the listener as
		// well as the shell.
		for (Control control : shell.getChildren()) {
			control.addMouseListener(clickListener);
		}

		Point size = shell.computeSize(WIDTH, SWT.DEFAULT);
		Rectangle area = (parent != null && !parent.isDisposed()) ? parent.getBounds()
				: shell.getDisplay().getPrimaryMonitor().getClientArea();
		// Above the highest notice still open; one below it may have closed meanwhile.
		int bottom = area.y + area.height - MARGIN;
		for (Shell openShell : openShells) {
			// The lowest top edge wins: with area y 0 and height 800, bottom starts at 790; an
			// open notice at y 700 lowers it to 690, and a new one of height 60 is placed at y
			// 630.
			bottom = Math.min(bottom, openShell.getLocation().y - MARGIN);
		}
		shell.setBounds(area.x + area.width - WIDTH - MARGIN, bottom - size.y, WIDTH, size.y);
		// Added only after its position is computed, so it does not count itself.
		openShells.add(shell);

		// Shown without open(), which would take the focus from the main window.
		shell.setVisible(true);
		shell.getDisplay().timerExec(SHOW_TIME_MS, new Runnable() {
			@Override
			public void run() {
				close(shell);
			}
		});
	}

	private static void close(Shell shell) {
		openShells.remove(shell);
		// The timer still fires after a click has closed the notice, and child shells are disposed
		// with their parent, so the check avoids disposing twice; the list removal is then a
		// no-op.
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	private Image getIcon(NotiType type) {
		if (type == NotiType.FAIL) {
			return uiRsrcHandler.getImage(UIImage.IMAGE_FAIL);
		} else if (type == NotiType.CANCEL) {
			return uiRsrcHandler.getImage(UIImage.IMAGE_CANCELLED);
		}
		return uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_INFO_ICON);
	}
}
