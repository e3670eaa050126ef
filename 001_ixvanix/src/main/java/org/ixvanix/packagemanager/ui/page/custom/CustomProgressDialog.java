/*
 * Shows a modal, centered dialog with a looping loading animation and a task-name label while a
 * task runs on a background thread, and acts as the IProgressMonitor that task reports through.
 * run() builds the shell, submits the task to a single-thread executor with this dialog as its
 * monitor, then pumps SWT events until the shell is disposed and returns the task's result.
 * finish() sets isCloseByDone and queues shell.close() on the UI thread, and the Close listener
 * vetoes every close attempted before that flag is set. The animation thread and updateName() post
 * their widget work through asyncExec so that it runs on the UI thread.
 */
package org.ixvanix.packagemanager.ui.page.custom;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

public class CustomProgressDialog extends Dialog implements IProgressMonitor {

	/**
	 * Reassigned on every construction in init(), although it is static.
	 */
	private static Logger logger = null;
	private static final int ANIMATION_SLEEP= 50;

	private Display display = null;
	private Shell shell = null;
	private WizardUIResourceHandler uiRsrcHandler;

	private Label nameLabel = null;
	/**
	 * Index of the current animation frame; the animation advances it and wraps it to 0 past the
	 * last frame.
	 */
	private int imageCount = 0;
	ArrayList<Image> loadingImages = new ArrayList<>();
	/**
	 * Set only by finish(); the Close listener rejects closing until it is true, and the task's
	 * finally block reads it to avoid a second finish().
	 */
	private boolean isCloseByDone = false;
	private IProgressMonitor monitor = null;
	private String title = "";
	private Composite bufferedComposite;
	private Image img = null;

	public CustomProgressDialog(Shell parent, String title) {
		super(parent, SWT.DOUBLE_BUFFERED);
		init(parent, title, false);
	}

	public CustomProgressDialog(Shell parent, String title, boolean isUninstaller) {
		super(parent, SWT.DOUBLE_BUFFERED);
		init(parent, title, isUninstaller);
	}

	/**
	 * Shared by both constructors; isUninstaller only decides which icon the parent shell gets.
	 */
	private void init(Shell parent, String title, boolean isUninstaller) {
		logger = Log.getLogger(CustomProgressDialog.class);
		uiRsrcHandler = WizardUIResourceHandler.getInstance();
		display = getParent().getDisplay();
		if(isUninstaller)
			parent.getShell().setImage(uiRsrcHandler.getImage(WizardUIResourceHandler.UIIcon.ICON_UNINSTALLER));
		else
			parent.getShell().setImage(uiRsrcHandler.getImage(WizardUIResourceHandler.UIIcon.ICON_MANAGER));
		this.title = title;
	}

	/**
	 * Must run on the display's thread, since it creates widgets and calls readAndDispatch().
	 */
	public <T1> T1 run(final CallableWithMonitor<T1> callable) throws UMException {
		createContents();
		shell.open();
		shell.layout();

		monitor = this;
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<T1> future = executor.submit(new Callable<T1>() {
			@Override
			public T1 call() throws Exception {
				try {
					return callable.call(monitor);
				} finally {
					// Close the dialog even if the task threw or never called done(); otherwise the
					// event loop below would never end.
					if (!isCloseByDone) {
						finish();
					}
				}
			}
		});

		// Blocks here, keeping the dialog responsive, until finish() has queued shell.close() and
		// the event loop runs it.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		T1 result = null;
		try {
			// Waits for the task to end; if the task called done() early, the shell is already
			// gone while the task keeps running.
			result = future.get();
		} catch (ExecutionException e) {
			// Only UMException causes reach the caller; any other failure is logged and null is
			// returned.
			if (e.getCause() instanceof UMException) {
				throw (UMException)e.getCause();
			} else {
				logger.throwing(e);
			}
		} catch (InterruptedException e) {
			logger.throwing(e);
		}

		executor.shutdown();

		return result;
	}

	private void createContents() {
		if(PlatformUtil.isWindows())
			shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MIN | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		else
			shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize( 300, 130);
		// delta is the width of the window trim; resizing to 300 + delta gives a 300-pixel-wide
		// client area, e.g. a 16-pixel trim yields a 316-pixel shell.
		int delta = shell.getSize().x - shell.getClientArea().width;
		shell.setSize(300 + delta , 130);
		if(title != null) {
			if(title.isEmpty() == true) {
				shell.setText("Package Manager");
			} else {
				shell.setText(title);
			}
		} else {
			shell.setText("Package Manager");
		}
		shell.setImage(uiRsrcHandler.getImage(WizardUIResourceHandler.UIIcon.ICON_MANAGER));

		Monitor monitor = display.getPrimaryMonitor();
		Rectangle monitorRect = monitor.getBounds();
		Rectangle shellRect = shell.getBounds();

		// Centers on the primary monitor, e.g. a 1920-wide monitor at x = 0 and a 316-wide shell
		// give centerX = 802.
		int centerX = monitorRect.x + (monitorRect.width - shellRect.width) / 2;
		int centerY = monitorRect.y + (monitorRect.height - shellRect.height) / 2;
		shell.setLocation(centerX, centerY);

		Composite temp = new Composite(shell, 0);
		bufferedComposite = new Composite(temp, 0);
		loadingImages = uiRsrcHandler.getAnimatingImages(WizardUIResourceHandler.UIAnimatingImage.IMAGE_ANIMATION_LOADING_NEW);
		img = loadingImages.get(imageCount);

		// Cycles through the loading animation frames until the dialog is closed
		display.asyncExec(new Runnable() {
			public void run() {
				Thread t = new Thread(new Runnable() {
					public void run() {
						while(nameLabel.isDisposed() == false) {
							try {
								Thread.sleep(ANIMATION_SLEEP);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (display.isDisposed() == false) {
								display.asyncExec(new Runnable() {
									public void run() {
										if (nameLabel.isDisposed() == false) {
											imageCount++;
											// With 12 frames, index 11 is followed by 0.
											if (imageCount > loadingImages.size() -1) {
												imageCount = 0;
											}
											int count = imageCount;
											img = loadingImages.get(count > loadingImages.size() -1 ? 0 : count);
											shell.redraw();
										}
									}
								});
							}
						}
					}
				});
				t.start();
			}
		});

		shell.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// Copies the current frame into a 276 by 22 image and draws it at (12, 50) on the
				// shell.
				Rectangle rect = new Rectangle(0, 50, 276, 22);
				Image bufferedImage = new Image(bufferedComposite.getDisplay(), rect);
				GC gc = new GC(bufferedImage);

				gc.drawImage(img, 0, 0);
				gc.setAntialias(SWT.ON);
				e.gc.drawImage(bufferedImage, 12, 50);
				bufferedImage.dispose();
				gc.dispose();
			}
		});

		nameLabel = new Label(shell, SWT.NONE | SWT.SHADOW_IN | SWT.CENTER);
		nameLabel.setBounds(25, 17, 250, 32);
		nameLabel.setText("");
		nameLabel.setFont(uiRsrcHandler.getFont(WizardUIResourceHandler.UIFont.FONT_SIZE_SMALL));

		// The dialog can only be closed when the task is done
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				if(isCloseByDone == false) {
					event.doit = false;
				}
			}
		});
	}

	private void updateName(final String taskName) {
		if (display.isDisposed() == false) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (nameLabel.isDisposed() == false) {
						String value = taskName;
						GC gc = new GC (nameLabel);
						Point textExtent = gc.textExtent(value);

						// Shorten the text to the label width and mark it with an ellipsis
						if (textExtent.x > nameLabel.getSize().x) {
							// Drops three characters at a time until the text fits, then drops
							// three more to make room for the appended ellipsis.
							while(textExtent.x > nameLabel.getSize().x) {
								value = value.substring(0, value.length() - 3);
								textExtent = gc.textExtent(value);
							}
							value = value.substring(0, value.length() - 3);
							value = value + "...";
						}
						gc.dispose();

						nameLabel.setText(value);
						nameLabel.setFont(uiRsrcHandler.getFont(WizardUIResourceHandler.UIFont.FONT_SIZE_SMALL));
					}
				}
			});
		}
	}

	/**
	 * Does nothing if the shell was never created or is already disposed; the flag is set before
	 * closing so the Close listener lets the close through.
	 */
	private void finish() {
		if (shell == null || shell.isDisposed() == true) {
			return;
		}

		isCloseByDone = true;

		if (display.isDisposed() == false) {
			display.asyncExec(new Runnable() {
				public void run() {
					shell.close();
				}
			});
		}
	}

	//IProgressMonitor Interface method
	@Override
	public void beginTask(String task, int totalwork) {
		// Shows the task name; totalwork is ignored, as no progress amount is displayed.
		updateName(task);
	}

	@Override
	public void done() {
		finish();
	}

	@Override
	public void internalWorked(double work) {
		//do nothing
	}

	@Override
	public boolean isCanceled() {
		// The dialog offers no cancel, so the task is never told to stop.
		return false;
	}

	@Override
	public void setCanceled(boolean value) {
		// do nothing
	}

	@Override
	public void setTaskName(String name) {
		// do nothing
	}

	@Override
	public void subTask(String name) {
		// Puts a waiting notice on the first line and the subtask name below it.
		updateName("This process can take some time ...\n" + name);
	}

	@Override
	public void worked(int work) {
		// do nothing
	}
}
