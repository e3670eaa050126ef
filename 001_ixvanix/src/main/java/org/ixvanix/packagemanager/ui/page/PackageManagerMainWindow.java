/*
 * Builds the package manager's main SWT window and keeps it in step with package operations. The
 * constructor creates the shell, and run() sizes and centres it, builds the contents and installs
 * a close guard. The contents are a title area (three painted tab buttons, three tool buttons, a
 * progress bar, a warning and a network status) above a page area whose StackLayout is handed to
 * ViewController, which fills and switches the pages. refresh() reloads configuration,
 * repositories and package data inside a progress dialog, sending each dialog back to the UI
 * thread with syncExec. Fields carry shared state: currentTabView is read by every tab painter,
 * one toolTip serves all tool buttons, and refreshExiteCode drives the directory-removal retry
 * loop.
 */
package org.ixvanix.packagemanager.ui.page;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.manager.core.SelfUpdater;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.model.ExtensionInformation;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.IMShellCommandFail;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.PackageSet;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.manager.util.ProgramController;
import org.ixvanix.manager.util.ShellParser;
import org.ixvanix.manager.util.ShellUtil;
import org.ixvanix.manager.util.Tools;
import org.ixvanix.packagemanager.ui.configuration.ConfigurationDialog;
import org.ixvanix.packagemanager.ui.dialog.InformationDialog;
import org.ixvanix.packagemanager.ui.exception.InsideTroubleShootingDialog;
import org.ixvanix.packagemanager.ui.page.custom.CallableWithMonitor;
import org.ixvanix.packagemanager.ui.page.custom.CustomImageButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomProgressBar;
import org.ixvanix.packagemanager.ui.page.custom.CustomProgressDialog;
import org.ixvanix.packagemanager.ui.page.custom.ProgressTabImageButton;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

/**
 * Owns the shell and every title-area widget, and hands the page area to ViewController. Only the
 * static window field is visible beyond one instance, and it always points to the window
 * constructed last.
 */
public class PackageManagerMainWindow {

    /**
     * Identifies the three tabs: the mouse handler and tabRedraw store a value in currentTabView,
     * and drawTabButton compares it with each tab's own value to decide which one to draw as
     * selected.
     */
    public static enum TabViewType {
        MAIN, EXTEND, PROGRESS
    };

    /**
     * The three tab labels are painted text passed to drawTabButton, not widget text, so changing
     * one also changes the width that is centred on the tab.
     */
    private static final String TAB1_MAIN_SDK = "Main SDK";

    private static final String TAB2_EXTENDED_SDK = "Extension SDK";

    private static final String TAB3_PROGRESS = "Progress";

    private static Logger logger = Log.getLogger(PackageManagerMainWindow.class);

    /**
     * Read on every tab repaint. It must be set before the tabs are redrawn, as the mouse handler
     * and tabRedraw both do.
     */
    private TabViewType currentTabView = TabViewType.MAIN;

    /**
     * Assigned by the constructor through setWindow, so getPackageManagerWindow returns the most
     * recently constructed window, or null before any is built.
     */
    private static PackageManagerMainWindow window;

    /**
     * UIResourceHandler
     */
    private WizardUIResourceHandler uiRsrcHandler;

    /**
     * 버튼 상태에 따른 tooltip
     */
    private ToolTip toolTip;

    private Composite mainContainer;

    /**
     * Background label
     */
    private Label topBackgroundBI;

    private StyledText subTitle;

    private CustomImageButton buttonInstalledPkgs;

    private ProgressTabImageButton buttonProgress;

    private Label disconnectLabel;

    private Label disconnectImage;

    private CustomImageButton buttonTroubleShooting;

    private CustomImageButton buttonConfiguration;

    private CustomImageButton buttonInfo;

    private Composite tab1;

    private Composite tab2;

    private Composite tab3;

    private StackLayout stackLayout = null;

    private Composite pageComposite;

    private Shell shell;

    /**
     * Holds the last troubleshooting-dialog result or shell exit code inside refresh's removal
     * loop. It is a field because the anonymous Runnable that runs the loop cannot assign a local
     * variable.
     */
    private int refreshExiteCode = 0;

    private Composite titleViewArea;

    private Display display;

    /**
     * Counts the "Complete" reset timers from setProgress that have not fired yet. Only the timer
     * that fires while the count is 1 restores the title.
     */
    private int runningTimerNum = 0;

    private CustomProgressBar progressBar;

    private ContentProvider contentProvider;

    private ViewController viewController;

    private StyledText warnTitle;

    private Label warnImage;

    public static void setWindow(PackageManagerMainWindow window) {
        PackageManagerMainWindow.window = window;
    }

    /**
     * Only creates the display-bound shell and its icon. No widgets exist until run() calls
     * createContents, so no getter or setter that touches a widget may be used before run().
     */
    public PackageManagerMainWindow(ContentProvider contentProvider) {
        this.contentProvider = contentProvider;
        // ViewController gets the same ContentProvider instance, so configuration swaps done in
        // refresh through its setters are visible to the pages as well.
        this.viewController = new ViewController(this.contentProvider);
        uiRsrcHandler = WizardUIResourceHandler.getInstance();
        setWindow(this);

        // Display.getDefault() binds this window to the default display, so every widget call
        // below must run on that display's thread.
        display = Display.getDefault();

        shell = new Shell(display, SWT.TITLE | SWT.CLOSE
                | SWT.MIN);
        shell.setImage(uiRsrcHandler
                .getImage(WizardUIResourceHandler.UIIcon.ICON_MANAGER));
    }

    public static PackageManagerMainWindow getPackageManagerWindow() {
        return window;
    }

    /**
     * Set up the window bounds and contents.
     * @throws Exception 
     */
    public void run() throws Exception {
        // Title and window size come from the resource handler, so the fixed offsets used across
        // the layout code assume this one basic size.
        String title = uiRsrcHandler
                .getStringFromResource(WizardUIResourceHandler.UITerms.MANAGER_TITLE);
        Rectangle windowSize = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_BASIC);

        Rectangle displayBounds = display.getBounds();
        Monitor[] monitors = display.getMonitors();
        // Centres the window on the first monitor's width and height, or on the whole display when
        // no monitor is reported. For example, a 1920x1080 monitor and a 1000x700 window give x =
        // 960 - 500 = 460 and y = 540 - 350 = 190.
        if (monitors != null && monitors.length >= 1) {
            Monitor monitor = monitors[0];
            Rectangle bounds = monitor.getBounds();
            shell.setBounds(bounds.width / 2 - windowSize.width / 2,
                    bounds.height / 2 - windowSize.height / 2, windowSize.width,
                    windowSize.height);
        } else {
            shell.setBounds(displayBounds.width / 2 - windowSize.width / 2,
                    displayBounds.height / 2 - windowSize.height / 2,
                    windowSize.width, windowSize.height);
        }

        shell.setSize(windowSize.width, windowSize.height);
        shell.setText(title);

        // A failure while building the contents is only logged, so the shell can still come up
        // with part of its widgets.
        try {
            createContents(shell);
        } catch(Exception e){
            logger.throwing(e);
        }

        if (!shell.isDisposed()) {
            // Setting event.doit to false cancels the close, so canHandleShellCloseEvent acts as a
            // veto that may also prompt the user or launch a tool.
            shell.addListener(SWT.Close,
            new Listener() {
                public void handleEvent(Event event) {
                    event.doit = canHandleShellCloseEvent();
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: a task still running always blocks the
     * close; automatic installation always allows it; an empty installation asks about removing
     * the directory; a running IDE allows it silently; otherwise a checkbox prompt appears only
     * when base-ide-product is installed.
     */
    protected boolean canHandleShellCloseEvent() {
        // The progress view's total monitor tracks the running package operation. Closing while it
        // is not done is refused with a warning and the dialog's answer is ignored.
        if(viewController.getProgressView().getTotalMonitor().isDone() == false){
            CustomMessageDialog.showDlg(shell,
                    "Package Manager",
                    "You cannot close the window while Package Manager is still running.",
                    CustomMessageDialog.DialogType.WARNING,
                    true);
            return false;
        }

        // Automatic installation closes without any dialog, because no user is expected to answer
        // one.
        if(contentProvider.getInstController().isAutomaticInstallation()){
            return true;
        }

        PackageSet installedPackages = contentProvider.getPkgMgr().getInstalledPackages();
        // When nothing is installed the user is asked about removing the whole directory. Only a
        // result of 64 calls removeSDKLegacy(false) and lets the window close; any other answer
        // keeps it open.
        if(installedPackages.isEmpty()){
            int result = 128;
            result = CustomMessageDialog.showDlg(shell,
                    "Package Manager",
                    "No installed package exists. Do you want to remove the Tizen Studio's directory completely?",
                    CustomMessageDialog.DialogType.CONFIRM, false);

            if(result == 64){
                contentProvider.getInstController().removeSDKLegacy(false);
                return true;
            }
            return false;
        }

        ProgramController controller =
                ProgramController.createProgramController();
        // If any running SDK process has the IDE program name, the window closes at once without
        // offering to launch the studio.
        List<String> sdkProcessList = controller.getSDKProcessList();
        for(String progName: sdkProcessList){
            if(progName.equals(ProgramController.PROG_NAME_IDE)){
                return true;
            }
        }

        boolean isBaseIdeExist = contentProvider.getPkgMgr().isInstalledPackage("base-ide-product");

        boolean ret = true;
        if(isBaseIdeExist){
            // The checkbox dialog returns a bit set: bit 0x40 decides whether the close goes
            // ahead, and bit 0x20 launches the studio, but only when 0x40 is also set. For
            // example, 0x60 closes and launches, 0x40 only closes, and 0x20 alone keeps the window
            // open without launching.
            int flag =
                    CustomMessageDialog.showDlg(shell,
                            "Package Manager",
                            "Before exiting the Package Manager,\ncheck the checkbox to launch the Tizen Studio immediately.",
                            "Launch the Tizen Studio",
                            CustomMessageDialog.DialogType.CONFIRM_CHECK,
                            true);

            if((flag & 0x40) == 64){
                ret = true;
            }else{
                ret = false;
            }

            if((ret == true) && ((flag & 0x20) == 32)){
                Tools.runTizenTools(contentProvider,
                        Tools.ToolType.TIZEN_STUDIO);
            }
        }
        return ret;
    }

    public Shell getShell(){
        return shell;
    }
    /**
     * Create contents of the window.
     */
    protected void createContents(Composite parent) {
        FormLayout formLayout = new FormLayout();
        formLayout.marginBottom = 0;
        formLayout.marginTop = 0;
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        formLayout.marginLeft = 0;
        formLayout.marginRight = 0;
        formLayout.spacing = 0;

        parent.setLayout(formLayout);
        // One shared tooltip serves every tool button. Auto-hide is off, so each button's
        // mouseExit handler has to hide it.
        toolTip = new ToolTip(shell, SWT.BORDER);
        toolTip.setAutoHide(false);

        mainContainer = new Composite(parent, SWT.NONE);
        mainContainer.setBounds(parent.getBounds());
        mainContainer.setSize(parent.getBounds().width,
                parent.getBounds().height);
        mainContainer.setLayout(formLayout);

        try {
            // createTabViews must run before viewController.init, because init receives
            // pageComposite and stackLayout, which only that method creates. refreshWelcome needs
            // init done so that the controller knows its pages.
            createTopView(mainContainer);
            createTabViews(mainContainer);

            viewController.init(this, pageComposite, stackLayout);
            refreshWelcome();
        } catch (Exception e) {
        }
    }

    /**
     * reloadPage(true) is followed by enabling the page the controller reports as current, so the
     * visible page matches the reloaded data. refresh calls this again through syncExec after
     * package data change.
     */
    private void refreshWelcome(){
        viewController.reloadPage(true);
        viewController.enablePages(viewController
                .getCurrent());
    }

    /**
     * TOP view
     *
     */
    private void createTopView(Composite parent) {
        Rectangle rect = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_BASIC);
        titleViewArea= new Composite(parent, SWT.NONE);

        FormData formData = new FormData();
        formData.left = new FormAttachment(parent, 0, SWT.CENTER);
        formData.top = new FormAttachment(parent, 0, SWT.CENTER);
        formData.width = rect.width;
        formData.height = rect.height;
        titleViewArea.setLayoutData(formData);
        titleViewArea.setLayout(new FormLayout()); // ParentView는 backgroung Image 자신만 들고 있음.

        // INHERIT_FORCE makes every child take the title background image, so labels and text draw
        // over the image instead of over their own background colour.
        titleViewArea.setBackgroundMode(SWT.INHERIT_FORCE);
        titleViewArea.setBackgroundImage(uiRsrcHandler
                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_TITLE_BACKGROUND));

        // The children are created in this order, so later ones come after earlier ones among
        // their siblings; the tool buttons and the network status also call moveAbove on
        // topBackgroundBI to set their drawing order.
        createTitleMessage(titleViewArea);
        createTabButtonView(titleViewArea);
        createSpliterComposites(titleViewArea);
        createTroubleShootingButton(titleViewArea);
        createConfigurationButton(titleViewArea);

        createInfoButton(titleViewArea);

        createDisconnectStatus(titleViewArea);
    }

    /**
     * Draws the separator as an empty label whose background colour fills the resource rectangle.
     */
    private void createSpliterComposites(Composite tabViewArea) {
        Label title = new Label(tabViewArea, SWT.NONE);

        Rectangle rect = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_SPLITER);
        FormData formData = new FormData();
        formData.left = new FormAttachment(tabViewArea, rect.x);
        formData.top = new FormAttachment(tabViewArea, rect.y);
        formData.width = rect.width;
        formData.height = rect.height;
        title.setLayoutData(formData);
        title.setBackground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_DARK_GRAY_233));
    }

    /**
     * Updates the title for a percentage: below 100 it shows a two-digit value (5 becomes
     * "Progressing...05%"), and at 100 or more it shows "Complete" and schedules a return to
     * "Package Manager" 5 seconds later. Calls made before the title exists, or after it is
     * disposed, are ignored.
     */
    public void setProgress(int percent) {
        if (subTitle == null || subTitle.isDisposed()) {
            return;
        }
        if (percent < 100) {
            subTitle.setText(String.format("Progressing...%02d%%", percent));
        } else {
            subTitle.setText("Complete");

            final int waitTime = 5000;
            // When several completions arrive close together, each one schedules a timer. With two
            // completions 2 s apart, the first timer fires with the count at 2 and only decrements
            // it; the second fires with the count at 1 and restores the text, so the reset always
            // comes 5 s after the last completion.
            Runnable timer = new Runnable() {
                @Override
                public void run() {
                    if (1 == runningTimerNum && !subTitle.isDisposed()) {
                        // The text check stops the reset from overwriting a progress value set
                        // after the timer was scheduled.
                        if (subTitle.getText().equals("Complete")) {
                            subTitle.setText("Package Manager");
                        }
                    }
                    runningTimerNum--;
                }
            };

            // timerExec runs the Runnable on the UI thread, and this method also touches widgets
            // there. The increment below therefore always happens before the timer can fire, even
            // though it follows the scheduling call.
            display.timerExec(waitTime, timer);
            runningTimerNum++;

        }
        subTitle.redraw();
    }

    /**
     * Both title widgets get layout sizes measured from their text with the font they use, so a
     * different font or text changes the space they take.
     */
    private void createTitleMessage(Composite tabViewArea) {
        Label title = new Label(tabViewArea, SWT.NONE);
        title.setText("TIZEN STUDIO");

        title.setForeground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        title.setFont(uiRsrcHandler.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_20PX,
                        WizardUIResourceHandler.FontType.WIZARD_FONT_TYPE_REGULAR, SWT.NORMAL));

        // The GC is created on the label after its font is set, so textExtent measures with the
        // 20px font. It is disposed at once because a GC holds a native resource.
        GC gc = new GC(title);
        Point textExtent = gc.textExtent("TIZEN STUDIO");
        gc.dispose();

        Rectangle rect = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_TEXT);

        FormData formData = new FormData();
        formData.left = new FormAttachment(tabViewArea, rect.x);
        formData.top = new FormAttachment(tabViewArea, rect.y);
        formData.width = textExtent.x;
        formData.height = textExtent.y;
        title.setLayoutData(formData);

        // A read-only StyledText is used for the subtitle instead of a Label, and setProgress
        // changes its text in place.
        subTitle = new StyledText(tabViewArea, SWT.None);
        subTitle.setText("Package Manager");

        subTitle.setForeground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        subTitle.setFont(uiRsrcHandler.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_36PX,
                        WizardUIResourceHandler.FontType.WIZARD_FONT_TYPE_BOLD, SWT.BOLD));

        // Label 데이터 설정이 될 수 있도록 아무런 동작 없이..

        subTitle.setEditable(false);

        // The width is measured for "Progressing...100%", the widest progress text, plus 10
        // pixels, so changing percentages in setProgress never need a relayout or get clipped.
        GC gc2 = new GC(subTitle);
        Point textExtent2 = gc2.textExtent(String.format(
                "Progressing...%02d%%", 100)); // 가장 사이즈가 큰 텍스트의 사이즈
        // 구하기
        gc2.dispose();

        Rectangle subRect = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_SUB_TEXT);

        formData = new FormData();
        formData.left = new FormAttachment(tabViewArea, subRect.x);
        formData.top = new FormAttachment(tabViewArea, subRect.y);
        formData.width = textExtent2.x + 10;
        formData.height = textExtent2.y;
        subTitle.setLayoutData(formData);
        
        createWarningMessage(tabViewArea);
        createProgressComposites(tabViewArea);
    }

    /**
     * Places the warning icon and its one-line text at the resource offsets. The icon is the same
     * image used for the network-disconnected status, and the text width is its measured extent
     * plus 10 pixels.
     */
    private void createWarningMessage(Composite tabViewArea) {
        FormData formData = null;
        warnTitle = new StyledText(tabViewArea, SWT.None);
        warnTitle.setText("Please make sure Tizen IDE and Tools are closed before Installation");

        warnTitle.setForeground(uiRsrcHandler.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        warnTitle.setFont(uiRsrcHandler.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_11PX,
                WizardUIResourceHandler.FontType.WIZARD_FONT_TYPE_REGULAR, SWT.BOLD));

        warnTitle.setEditable(false);

        Image image = uiRsrcHandler.getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_NETWORK_DISCONNECTED);
        warnImage = new Label(tabViewArea, SWT.NONE);
        warnImage.setImage(image);
    
        // The extent is measured after the 11px bold font is set, so the layout width fits the
        // text exactly as drawn.
        GC gc = new GC(warnTitle);
        Point textExtent = gc.textExtent("Please make sure Tizen IDE and Tools are closed before Installation");
        gc.dispose();

        Rectangle warImgRect = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_WARN_IMG);

        formData = new FormData();
        formData.left = new FormAttachment(tabViewArea, warImgRect.x);
        formData.top = new FormAttachment(tabViewArea, warImgRect.y);
        formData.width = image.getBounds().width;
        formData.height = image.getBounds().height;
        warnImage.setLayoutData(formData);

        Rectangle warRect = uiRsrcHandler.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_WARN_TEXT);

        formData = new FormData();
        formData.left = new FormAttachment(tabViewArea, warRect.x);
        formData.top = new FormAttachment(tabViewArea, warRect.y);
        formData.width = textExtent.x + 10;
        formData.height = textExtent.y;
        warnTitle.setLayoutData(formData);
    }

    /**
     * Wraps the progress bar in a container sized to the progress-bar rectangle, using a
     * one-column grid with zero margins and spacing so the bar fills it exactly.
     */
    private void createProgressComposites(Composite parent) {
        Composite viewContainer = new Composite(parent, SWT.NONE);
        FormData formData = new FormData();
        Rectangle progressRect = uiRsrcHandler.getRect(
            WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_PROGRESS_BAR);
        formData.left = new FormAttachment(parent, progressRect.x);
        formData.top = new FormAttachment(parent, progressRect.y);
        formData.width = progressRect.width;
        formData.height = progressRect.height;
        viewContainer.setLayoutData(formData);

        GridLayout gridLayout = new GridLayout(1,false);
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        viewContainer.setLayout(gridLayout);
        // INHERIT_DEFAULT lets the container show the title background image behind it.
        viewContainer.setBackgroundMode(SWT.INHERIT_DEFAULT);

        createProgressBar(viewContainer);
    }

    /**
     * The bar's width and height hints use the same rectangle as its container. The bar starts
     * hidden and stays hidden until getProgressBar is called.
     */
    private void createProgressBar(Composite viewContainer) {
        progressBar = new CustomProgressBar(viewContainer, uiRsrcHandler);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        Rectangle progressRect = uiRsrcHandler.getRect(
            WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_PROGRESS_BAR);
        gridData.widthHint = progressRect.width;
        gridData.heightHint = progressRect.height;
        progressBar.setLayoutData(gridData);

        progressBar.setProgressBarColor(uiRsrcHandler.getColor(

                WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));
        progressBar.setBackground(uiRsrcHandler.getColor(

                WizardUIResourceHandler.UIColor.WIZARD_COLOR_DARK_BLUE));
        progressBar.setTextColor(uiRsrcHandler.getColor(

                WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE),
                uiRsrcHandler.getColor(
                WizardUIResourceHandler.UIColor.WIZARD_COLOR_PURE_BLUE));
        progressBar.setFont(uiRsrcHandler.getFontBySize(
                WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
        false , SWT.NORMAL));
        // Hidden at start, so the title area shows no bar until some caller asks for it.
        progressBar.setVisible(false);
    }

    /**
     * Has a side effect: it makes the bar visible the first time it is fetched. Callers get a
     * visible bar and never have to show it themselves.
     */
    public CustomProgressBar getProgressBar() {
        if (!progressBar.getVisible()) {
            progressBar.setVisible(true);
        }
        return progressBar;
    }

    /**
     * Creates the three tab composites first and attaches their listeners afterwards. Each
     * listener reads all three tab fields when redrawing, so they must all exist before any click
     * can reach a handler.
     */
    private void createTabButtonView(Composite tabViewArea) {
        Rectangle tab1ButtonSize = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_MAIN_BUTTON);
        Rectangle tab2ButtonSize = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_EXT_BUTTON);
        Rectangle tab3ButtonSize = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_PROGRESS_BUTTON);

        tab1 = new Composite(tabViewArea, 8);
        createTabButton(tabViewArea, tab1ButtonSize, tab1);

        tab2 = new Composite(tabViewArea, 8);
        createTabButton(tabViewArea, tab2ButtonSize, tab2);

        tab3 = new Composite(tabViewArea, 8);
        createTabButton(tabViewArea, tab3ButtonSize, tab3);

        createTabEventListener(tab1, TabViewType.MAIN, tab1ButtonSize, TAB1_MAIN_SDK);
        createTabEventListener(tab2, TabViewType.EXTEND, tab2ButtonSize, TAB2_EXTENDED_SDK);
        createTabEventListener(tab3, TabViewType.PROGRESS, tab3ButtonSize, TAB3_PROGRESS);
    }

    /**
     * mouseUp, not mouseDown, switches tabs, so a press dragged off the tab and released elsewhere
     * does not switch. All three tabs are redrawn because both the old and the new selection
     * change how they look.
     */
    private void createTabEventListener(final Composite tab, final TabViewType selectedValue,
            final Rectangle tabButtonSize, final String title) {
        tab.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(final MouseEvent event) {
                // During automatic installation tab clicks are ignored entirely, so currentTabView
                // and the visible page stay as they are.
                if (contentProvider.getInstController().isAutomaticInstallation()) { 
                    return; 
                }
                currentTabView = selectedValue;
                tab1.redraw();
                tab2.redraw();
                tab3.redraw();

                // reloadPage(false) runs before enablePages with the clicked tab's type, the same
                // order refreshWelcome uses with true.
                viewController.reloadPage(false);
                viewController.enablePages(selectedValue);
            }

            @Override
            public void mouseDown(final MouseEvent event) {
            }

            @Override
            public void mouseDoubleClick(final MouseEvent event) {
            }

        });
        // Each tab paints its own label through drawTabButton, using the values captured here for
        // its size, type and text.
        tab.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                drawTabButton(tabButtonSize, selectedValue, event, title);
            }
        });
    }

    /**
     * Serves all three tabs despite its parameter names, which shadow the tab1 field: it places
     * the given composite at the rectangle's offset from the title area's centre and gives it a
     * white background.
     */
    private void createTabButton(Composite tabViewArea,
            Rectangle tab1ButtonSize, Composite tab1) {
        FormData formData;
        formData = new FormData();
        formData.left =
                new FormAttachment(tabViewArea, tab1ButtonSize.x, SWT.CENTER);
        formData.top =
                new FormAttachment(tabViewArea, tab1ButtonSize.y, SWT.CENTER);
        formData.width = tab1ButtonSize.width;
        formData.height = tab1ButtonSize.height;
        tab1.setLayoutData(formData);

        tab1.setBackground(uiRsrcHandler
                .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));

    }

    /**
     * Paints into an off-screen image the size of the tab and then copies it to the control in one
     * drawImage call. Both the GC and the image are disposed at the end of every paint, so nothing
     * is kept between repaints.
     */
    private void drawTabButton(Rectangle tabButtonBounds,
            TabViewType target, PaintEvent event, String textValue) {
        Image bufferedImage = new Image(event.display, new Rectangle(0, 0,
                tabButtonBounds.width, tabButtonBounds.height));
        GC gc = new GC(bufferedImage);
        gc.setAntialias(SWT.ON);
        // The selected tab gets two blue lines on its bottom two pixel rows (height - 2 and height
        // - 1), forming a 2-pixel underline, plus bold text. Other tabs get dark gray,
        // normal-weight text.
        if (currentTabView == target) {
            gc.setForeground(uiRsrcHandler
                    .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_PURE_BLUE));
            gc.drawLine(0, tabButtonBounds.height - 2, tabButtonBounds.width,
                    tabButtonBounds.height - 2);

            gc.drawLine(0, tabButtonBounds.height - 1, tabButtonBounds.width,
                    tabButtonBounds.height - 1);

            gc.setFont(uiRsrcHandler.getFontBySize(
                    WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
                    false, SWT.BOLD));

        } else {
            gc.setForeground(uiRsrcHandler
                    .getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_46));

            gc.setFont(uiRsrcHandler
                    .getFontBySize(
                    WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
                    false, SWT.NORMAL));
        }
        // Centres the text with integer division. For example, a 120x40 tab with 61x15 text gives
        // textX = 60 - 30 = 30 and textY = 20 - 7 = 13.
        Point textExtent = gc.textExtent(textValue);

        /* 가로 사이즈 중앙 정렬되도록 하기 위한 위치 정의 */
        int textX = (tabButtonBounds.width / 2) - (textExtent.x / 2);
        // 세로 사이즈 중앙 정렬되도록 Height 1/2 만큼 보정.
        int textY = (tabButtonBounds.height / 2) - (textExtent.y / 2);

        gc.drawText(textValue, textX, textY);

        event.gc.drawImage(bufferedImage, 0, 0);
        gc.dispose();
        bufferedImage.dispose();
    }

    /**
     * Places "Network disconnected" so that its right edge lines up with the right edge of the
     * network-info rectangle and its bottom sits 10 pixels above that rectangle's top. The icon
     * goes 5 pixels to the left of the text, with its bottom aligned the same way.
     */
    private void createDisconnectStatus(Composite parent) {
        disconnectLabel = new Label(parent, SWT.NONE);
        disconnectImage = new Label(parent, SWT.NONE);
        Rectangle bounds = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_NETWORK_INFO);

        disconnectLabel.setFont(uiRsrcHandler.getFontBySize(

                WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX,
                false, SWT.NORMAL));

        disconnectLabel.setText("Network disconnected");
        disconnectLabel.setForeground(uiRsrcHandler.getColor(

                WizardUIResourceHandler.UIColor.WIZARD_COLOR_WHITE));

        GC gc = new GC(disconnectLabel);
        Point textExtent = gc.textExtent("Network disconnected");
        gc.dispose();

        // For example, a rectangle with x = 600, width = 200 and y = 50, and text of 150x16, gives
        // left = 650 and top = 50 - 10 - 16 = 24. A 16-pixel-wide icon would then start at 650 - 5
        // - 16 = 629.
        int left = bounds.x + bounds.width - textExtent.x;
        int top = bounds.y - 10 - textExtent.y;

        FormData formData = new FormData();
        formData.left = new FormAttachment(parent, left);
        formData.top = new FormAttachment(parent, top);
        formData.width = textExtent.x;
        formData.height = textExtent.y;

        disconnectLabel.setLayoutData(formData);

        Image image = uiRsrcHandler
                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_NETWORK_DISCONNECTED);
        disconnectImage.setImage(image);
        Rectangle imageBounds = image.getBounds();

        int imageLeft = left - 5 - imageBounds.width;
        int imageTop = bounds.y - 10 - imageBounds.height;

        FormData imageformData = new FormData();
        imageformData.left = new FormAttachment(parent, imageLeft);
        imageformData.top = new FormAttachment(parent, imageTop);
        imageformData.width = imageBounds.width;
        imageformData.height = imageBounds.height;
        disconnectImage.setLayoutData(imageformData);

        disconnectLabel.moveAbove(topBackgroundBI);
        // The label is made visible when it is created. Only setDisconnected hides it or shows it
        // again, together with its icon.
        disconnectLabel.setVisible(true);
    }

    /**
     * Every tool button follows the same pattern: four state images, bounds and FormData taken
     * from one resource rectangle, a click handler that opens a dialog, and hover handlers that
     * move the shared tooltip.
     */
    private void createInfoButton(Composite parent) {
        buttonInfo = new CustomImageButton(parent, SWT.NONE);
        buttonInfo.setImage(uiRsrcHandler
                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_INFO_NOR),
                uiRsrcHandler
                        .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_INFO_OVER),
                uiRsrcHandler
                        .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_INFO_SEL),
                uiRsrcHandler
                        .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_INFO_DIS));
        buttonInfo.moveAbove(topBackgroundBI);

        Rectangle bounds = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_INFO_BUTTON);
        // setBounds gives the button its position straight away. FormLayout then places it from
        // the matching FormData whenever the title area is laid out again.
        buttonInfo.setBounds(bounds);
        FormData formData = new FormData();
        formData.left = new FormAttachment(parent, bounds.x);
        formData.top = new FormAttachment(parent, bounds.y);
        formData.width = bounds.width;
        formData.height = bounds.height;

        buttonInfo.setLayoutData(formData);
        buttonInfo.addMouseClickEventListener(new CustomImageButton.IClickEventListener() {
            @Override
            public void onClick(CustomImageButton button) {
                logger.trace("Info button clicked!!");
                onClickInformationButtion();
            }
        });
        buttonInfo.addMouseTrackListener(new MouseTrackListener() {
            @Override
            public void mouseHover(MouseEvent arg0) {
            }

            @Override
            public void mouseExit(MouseEvent arg0) {
                toolTip.setVisible(false);
            }

            // The shared tooltip takes this button's text and is placed 1 pixel below and right of
            // the cursor. The cursor position is read once for x and once for y.
            @Override
            public void mouseEnter(MouseEvent arg0) {
                toolTip.setMessage("Information"); 
                toolTip.setLocation(display.getCursorLocation().x + 1, display
                        .getCursorLocation().y + 1);
                toolTip.setVisible(true);
            }
        });
    }

    /*
     * On click Information button
     */
    protected void onClickInformationButtion() {
        InformationDialog dialog =
            new InformationDialog(getShell(),
                    contentProvider.getSDKInfo(), contentProvider.getConfig());

        shell.setEnabled(false);
        try {
            dialog.open();
        } catch (Exception e) {
            logger.throwing(e);
        } finally {
            if (!shell.isDisposed()) {
                shell.setEnabled(true);
            }
        }
    }

    private void createConfigurationButton(Composite parent) {
        buttonConfiguration = new CustomImageButton(parent, SWT.NONE);
        buttonConfiguration
                .setImage(
                        uiRsrcHandler
                                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_SETTING_NOR),
                        uiRsrcHandler
                                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_SETTING_OVER),
                        uiRsrcHandler
                                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_SETTING_SEL),
                        uiRsrcHandler
                                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_SETTING_DIS));
        buttonConfiguration.moveAbove(topBackgroundBI);
        Rectangle bounds =
                uiRsrcHandler
                        .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_SETTING_BUTTON);
        buttonConfiguration.setBounds(bounds);
        FormData formData = new FormData();
        formData.left = new FormAttachment(parent, bounds.x);
        formData.top = new FormAttachment(parent, bounds.y);
        formData.width = bounds.width;
        formData.height = bounds.height;

        buttonConfiguration.setLayoutData(formData);
        buttonConfiguration.addMouseClickEventListener(new CustomImageButton.IClickEventListener() {
            @Override
            public void onClick(CustomImageButton button) {
                logger.trace("Configuration button clicked!!");
                onClickConfigurationButton();
            }
        });

        buttonConfiguration.addMouseTrackListener(new MouseTrackListener() {
            @Override
            public void mouseHover(MouseEvent arg0) {
            }

            @Override
            public void mouseExit(MouseEvent arg0) {
                toolTip.setVisible(false);
            }

            @Override
            public void mouseEnter(MouseEvent arg0) {
                toolTip.setMessage("Configuration");
                toolTip.setLocation(display.getCursorLocation().x + 1, display
                        .getCursorLocation().y + 1);
                toolTip.setVisible(true);
            }
        });
    }

    /**
     * On Click the configuration button
     * @wbp.parser.entryPoint
     */
    protected void onClickConfigurationButton() {
        shell.setEnabled(false);
        viewController.setConfigurationDialogOpened(true);
        final ConfigurationDialog dialog =
                new ConfigurationDialog(contentProvider, shell);
        try {
            dialog.open();
        } catch (Exception e) {
            logger.throwing(e);
        } finally {
            if (!shell.isDisposed()) {
                shell.setEnabled(true);
                // The open flag is cleared only when the shell still exists, together with
                // re-enabling it.
                viewController.setConfigurationDialogOpened(false);
            }
        }
        // A confirmed dialog stores its selected server type in the live configuration before any
        // refresh. A confirmed dialog with no selection leaves the type unchanged.
        if (dialog.isConfirmed() && dialog.getSelectedServerType() != null){
            contentProvider.getConfig().setServerType(dialog.getSelectedServerType());
        }
        if (dialog.isServerChanged()) {
            // asyncExec runs the refresh after this click handler returns, so the progress dialog
            // opens from a fresh event instead of nesting inside the button's click processing.
            Display.getDefault().asyncExec(new Runnable() {                
                @Override
                public void run() {
                    // uninstallRequired (the third argument) is true only when the dialog reports
                    // that uninstallation is needed. Both branches pass isServerChanged as true
                    // and skip the extension-repository check.
                    if ((dialog).isUninstallationNeeded()) {
                        refresh(true, false, true, dialog);
                    } else {
                        refresh(true, false, false, dialog);
                    }
                }
            });
        } else {
            if (dialog.isRefreshNeeded()) {        
                Display.getDefault().asyncExec(new Runnable() {                
                    @Override
                    public void run() {                
                        // Without a server change, only the extension-repository check follows the
                        // dialog. Nothing is uninstalled and alternative repositories are not
                        // reloaded.
                        refresh(false, dialog.isCheckExtRepositoryNeeded(), false, dialog);            
                    }
                });   
            }
        }
    }

    private void createTroubleShootingButton(Composite parent) {
        buttonTroubleShooting = new CustomImageButton(parent, SWT.NONE);
        buttonTroubleShooting
                .setImage(
                        uiRsrcHandler
                                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_HELP_NOR),
                        uiRsrcHandler
                                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_HELP_OVER),
                        uiRsrcHandler
                                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_HELP_SEL),
                        uiRsrcHandler
                                .getImage(WizardUIResourceHandler.UIImage.WIZARD_IMAGE_MANAGER_ICON_HELP_DIS));
        buttonTroubleShooting.moveAbove(topBackgroundBI);
        Rectangle bounds =
                uiRsrcHandler
                        .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TITLE_HELP_BUTTON);
        buttonTroubleShooting.setBounds(bounds);
        FormData formData = new FormData();
        formData.left = new FormAttachment(parent, bounds.x);
        formData.top = new FormAttachment(parent, bounds.y);
        formData.width = bounds.width;
        formData.height = bounds.height;

        buttonTroubleShooting.setLayoutData(formData);

        buttonTroubleShooting.addMouseClickEventListener(new CustomImageButton.IClickEventListener() {
            @Override
            public void onClick(CustomImageButton button) {
                logger.trace("Troubleshooting button clicked!!");
                onClickTroubleShootingButtion();
            }
        });
        buttonTroubleShooting.addMouseTrackListener(new MouseTrackListener() {
            @Override
            public void mouseHover(MouseEvent arg0) {
            }

            @Override
            public void mouseExit(MouseEvent arg0) {
                toolTip.setVisible(false);
            }

            @Override
            public void mouseEnter(MouseEvent arg0) {
                toolTip.setMessage("Inside Trouble Shooting");
                toolTip.setLocation(display.getCursorLocation().x + 1, display
                        .getCursorLocation().y + 1);
                toolTip.setVisible(true);
            }
        });
    }

    /*
     * On click trouble shooting button
     */
    protected void onClickTroubleShootingButtion() {
        shell.setEnabled(false);
        try {
            InsideTroubleShootingDialog.open(getShell());
        } catch (Exception e) {
            logger.throwing(e);
        } finally {
            if (!shell.isDisposed()) {
                shell.setEnabled(true);
            }
        }
    }

    /**
     * These accessors return whatever the fields hold. This class never assigns
     * buttonInstalledPkgs or buttonProgress, so any value they have comes from elsewhere.
     */
    public CustomImageButton getInstalledPackagesTabButton(){
        return buttonInstalledPkgs;
    }

    public ProgressTabImageButton getProgressTabButton(){
        return buttonProgress;
    }

    public CustomImageButton getConfigurationButton() {
        return buttonConfiguration;
    }

    /**
     * create Tab View
     */
    private void createTabViews(Composite parent) {
        Rectangle tabViewSize = uiRsrcHandler
                .getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_MANAGER_TAB_VIEW);
        pageComposite = new Composite(parent, SWT.NONE);
        FormData formData = new FormData();
        formData.left = new FormAttachment(parent, 0, SWT.CENTER);
        formData.top =
                new FormAttachment(parent, tabViewSize.y, SWT.CENTER);
        formData.width = tabViewSize.width;
        formData.height = tabViewSize.height;
        pageComposite.setLayoutData(formData);

        stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        pageComposite.setLayout(stackLayout);
    }

    /**
     * Runs a full reload inside a modal progress dialog: an optional uninstall with a retry loop,
     * adopting the dialog's new configuration, saving settings, reloading packages, reporting
     * extension errors, offering a self-update, rebuilding the pages and installing required
     * packages. A null dialog gives an empty progress title and skips adopting new configuration.
     */
    public void refresh(final boolean isServerChanged,
                        final boolean checkExtRepository,
                        final boolean uninstallRequired,
                        final ConfigurationDialog dialog) {
        String title = "Refreshing repository";
        if (dialog == null) {
            title = "";
        }

        CustomProgressDialog progressbar = new CustomProgressDialog(this.shell, title);
        // This local shell, the progress dialog's parent, hides the field for the rest of the
        // method. The syncExec calls and the self-update dispose below use it.
        final Shell shell = progressbar.getParent();

        try {
            progressbar.run(new CallableWithMonitor<Void>() {
                @Override
                public Void call(IProgressMonitor monitor) throws Exception{
                    // The task length is unknown, so the progress dialog shows only the subtask
                    // texts that follow.
                    monitor.beginTask("Refreshing...", IProgressMonitor.UNKNOWN);
                    HashMap<String, String> uninstallAll = null;
                    if(uninstallRequired){
                        monitor.subTask("Removing existing packages...");
                        // uninstallAll returns a map of failed items to messages; a non-empty map
                        // starts the retry loop below. The shortcut menu is removed whatever the
                        // uninstall result.
                        uninstallAll = contentProvider.getInstController().uninstallAll(monitor,true);
                        contentProvider.getInstController().removeShortcutMenu();
                    }

                    if(uninstallAll != null && uninstallAll.isEmpty() == false){
                        @SuppressWarnings("unchecked")
                        final
                        HashMap<String, String> uninstallFailMap = (HashMap<String, String>) uninstallAll
                                                                        .clone();

                        final Shell parent_shell = shell;
                        // syncExec runs the loop on the UI thread and blocks this task until the
                        // loop ends, so nothing after it runs while the target directory still
                        // fails to delete.
                        shell.getDisplay().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                // The first pass lists every failure in one message and lets the
                                // troubleshooting dialog decide. Each later pass tries to delete
                                // the target directory with a shell command. The loop repeats
                                // until refreshExiteCode is 0, whether that 0 comes from the
                                // dialog or from the command.
                                boolean firstTry = true;
                                do{
                                    StringBuilder errorMsg = new StringBuilder("");

                                    if(firstTry == true) {
                                        firstTry = false;
                                        Set<String> keySet = uninstallFailMap.keySet();
                                        Iterator<String> itr = keySet.iterator();
                                        while(itr.hasNext()){
                                            String key = itr.next();
                                            // Each failure becomes "[key] :  message", and all of
                                            // them are appended in the map's key order. For a map
                                            // {a=x} the message is "[a] :  x".
                                            errorMsg.append(String.format("[%s] :  %s",
                                                    key, uninstallFailMap.get(key)));
                                        }

                                        //call the trouble shooting
                                        UMException umException =
                                                new UMException(ErrorController.ErrorCode.CANNOT_DELETE_INSTALLED_DIRECTORY,
                                                        errorMsg.toString());

                                        refreshExiteCode = InsideTroubleShootingDialog.open(parent_shell, umException, true);
                                    }else {
                                        ShellParser sparser = new ShellParser();

                                        File file =
                                                new File(contentProvider.getConfig().
                                                        getTargetDir());

                                        // Windows uses "cmd /c rmdir /s /q <dir>" and other
                                        // platforms use "rm -rf <dir>", both on the configured
                                        // target directory. A command failure that throws sets the
                                        // code to -1, so it counts as a failure like a non-zero
                                        // exit.
                                        if(PlatformUtil.isWindows() == true){
                                            try {
                                                String cmd [] = new String[]{
                                                        "cmd",  "/c",  "rmdir", "/s", "/q",  file.getAbsolutePath()
                                                };
                                                refreshExiteCode = ShellUtil.execute(cmd, sparser);
                                            } catch (IMShellCommandFail e) {
                                                refreshExiteCode = -1;
                                            }
                                        }else {
                                            try {
                                                String cmd [] = new String[]{
                                                        "rm",  "-rf", file.getAbsolutePath()
                                                };
                                                refreshExiteCode = ShellUtil.execute(cmd, sparser);
                                            } catch (IMShellCommandFail e) {
                                                refreshExiteCode = -1;
                                            }
                                        }
                                        // A failed delete reopens the troubleshooting dialog
                                        // with the shell output. Its return value then decides
                                        // whether the loop ends.
                                        if(refreshExiteCode != 0){
                                            UMException umException =
                                                    new UMException(ErrorController.ErrorCode.CANNOT_DELETE_INSTALLED_DIRECTORY,
                                                            sparser.getOutputMessage());
                                            refreshExiteCode = InsideTroubleShootingDialog.open(parent_shell, umException,  true);
                                        }
                                    }
                                }while(refreshExiteCode != 0);
                            }
                        });
                    }
                    monitor.subTask("Loading configuration");
                    // The live ContentProvider takes the new configuration and both repository
                    // managers from the dialog's provider. Everything after this step, including
                    // the saves, works on those new objects.
                    if (dialog != null) {
                        ContentProvider newContentProvider = dialog.getNewContentProvider();

                        contentProvider.setConfig(newContentProvider.getConfig());
                        contentProvider.setRepoMgr(newContentProvider.getRepoMgr());
                        contentProvider.setExtRepoMgr(newContentProvider.getExtRepoMgr());

                        // After a server change the snapshot settings are always saved. Without
                        // one, a LOCAL server needs a non-empty repository, and any other type
                        // also needs a non-empty distribution, before the settings are saved.
                        if (isServerChanged) {
                            contentProvider
                                    .getConfig()
                                    .saveSnapshotSettings(
                                            dialog.getSelectedRepository(),
                                            dialog.getSelectedDistribution(),
                                            dialog.getSelectedSnapshotPath(),
                                            dialog.getOriginRepo(), dialog.getDistributionId(), dialog.isAutoUpdate());

                            // A SNAPSHOT server type clears the image file info in both branches,
                            // so package data are not tied to an earlier image file.
                            if (Config.ServerType.SNAPSHOT.equals(dialog
                                    .getSelectedServerType())) {
                                contentProvider.getConfig().setImageFileInfo(
                                        null);
                            }
                        } else {
                            Config.ServerType selectedServerType = contentProvider.getConfig().getServerType();
                            String selectedRepository = dialog.getSelectedRepository();
                            if (selectedServerType ==  Config.ServerType.LOCAL) {
                                if (selectedRepository != null &&
                                    !selectedRepository.isEmpty()) {
                                    contentProvider
                                            .getConfig()
                                            .saveSnapshotSettings(
                                                    dialog.getSelectedRepository(),
                                                    dialog.getSelectedDistribution(),
                                                    dialog.getSelectedSnapshotPath(),
                                                    dialog.getOriginRepo(), dialog.getDistributionId(), dialog.isAutoUpdate());
                                }
                            } else {
                                String selectedDistribution = dialog.getSelectedDistribution();
                                if (selectedRepository != null &&
                                    !selectedRepository.isEmpty() &&
                                    selectedDistribution != null &&
                                    !selectedDistribution.isEmpty()) {
                                    contentProvider
                                            .getConfig()
                                            .saveSnapshotSettings(
                                                    dialog.getSelectedRepository(),
                                                    dialog.getSelectedDistribution(),
                                                    dialog.getSelectedSnapshotPath(),
                                                    dialog.getOriginRepo(), dialog.getDistributionId(), dialog.isAutoUpdate());
                                }
                            }

                            if (Config.ServerType.SNAPSHOT.equals(dialog
                                    .getSelectedServerType())) {
                                contentProvider.getConfig().setImageFileInfo(
                                        null);
                            }
                        }
                    }

                    try {
                        // The task is begun again for the reload phase. The finally block calls
                        // monitor.done even when a step throws, so the progress dialog can finish.
                        monitor.beginTask("Refreshing...", IProgressMonitor.UNKNOWN);
                        try {
                            // The extension check runs before saveConfig so that activation
                            // changes it makes are in place before anything is saved.
                            if (checkExtRepository) {
                                monitor.subTask("Checking extension repositories...");
                                checkExtRepository();
                            }
                            contentProvider.getConfig().saveConfig();
                            contentProvider.getSDKInfo().save(false);

                            // Alternative repositories are reloaded only after a server change.
                            // Package information is always reloaded from the current
                            // configuration's distribution URL.
                            if (isServerChanged) {
                                monitor.subTask("Loading alternative repositories...");
                                contentProvider.getAlterMgr().init(true);
                            }

                            monitor.subTask("Loading package information...");
                            String repositoryURL =
                                    contentProvider.getConfig()
                                            .getDistributionURL();
                            contentProvider.getPkgMgr()
                                    .reloadPackageInfo(repositoryURL, true);

                            // Each extension that has a recorded error gets one error dialog, with
                            // the additional message appended on a new line when there is one.
                            // continue makes sure only one dialog is shown per repository.
                            for (ExtensionInformation repo : contentProvider
                                    .getExtRepoMgr().getCurrentExtensions()) {
                                if (repo.getError() != null) {
                                    // The cast assumes every recorded error is a UMException,
                                    // which is what checkExtRepository stores.
                                    final UMException e =
                                            (UMException) repo.getError();
                                    if (e.getAdditionalMessage() != null) {
                                        Display.getDefault().syncExec(new Runnable() {
                                            @Override
                                            public void run() {
                                                showDlgOnTop(
                                                        "Extra Repository Settings",
                                                        e.getMessage() + "\n" + e.getAdditionalMessage(),
                                                        CustomMessageDialog.DialogType.ERROR,
                                                        true);
                                            }
                                        });
                                        continue;
                                    }
                                    Display.getDefault().syncExec(new Runnable() {                        
                                        @Override
                                        public void run() {                            
                                            showDlgOnTop(
                                                    "Extra Repository Settings",
                                                    e.getMessage(),
                                                    CustomMessageDialog.DialogType.ERROR,
                                                    true);
                                        }
                                    });
                                }
                            }

                            contentProvider.getCompMgr().init();
                        } catch (UMException e1) {
                            logger.throwing(e1);
                        }

                        final SelfUpdater selfupdater = SelfUpdater.getInstance();
                        // The update question is asked on the UI thread. A result of 64 starts
                        // updateManager and then disposes the shell, and a failed update is only
                        // logged. Any other answer is logged at trace level.
                        if (selfupdater.canManagerUpdate()) {
                            shell.getDisplay().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int ret =
                                                showDlgOnTop(
                                                                "Confirm to update Package Manager",
                                                                "A new version of the Package Manager is available.\nDo you want to update now?",
                                                                CustomMessageDialog.DialogType.CONFIRM,
                                                                false);
                                        if (ret == 64) {
                                            try {
                                                selfupdater.updateManager();
                                                shell.dispose();
                                            } catch (Throwable e) {
                                                logger.throwing(e);
                                                logger.trace("\tSelf-Update failed.");
                                            }
                                        } else {
                                            logger.trace("\tPackage Manager was updatable itself but user did not want it.");
                                        }
                                    } catch (Exception e) {
                                        logger.throwing(e);
                                    }
                                }
                            });
                        }
                        monitor.subTask("Initialize contents.");
                        // The pages are rebuilt on the UI thread with the reloaded data, in the
                        // same way as the initial refreshWelcome.
                        shell.getDisplay().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshWelcome();
                                } catch (Exception e) {
                                    logger.throwing(e);
                                }
                            }
                        });

                        try {
                            // Required packages are checked and installed after the pages are
                            // rebuilt. A failure is logged and does not stop the refresh.
                            contentProvider.getInstController().checkAndInstallUntouchablePackage();
                        } catch (Exception e3) {
                            logger.throwing(e3);
                        }
                    } finally {
                        monitor.done();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            logger.throwing(e);
        }

        logger.info("Window refresh end");
    }

    /**
     * Rebuilds the extension package list from scratch: it clears it, then adds packages from each
     * active extension repository. A repository that fails is deactivated, keeps its error and is
     * reported right away. writeToFile then saves the updated activation states and errors.
     */
    private void checkExtRepository() {
        contentProvider.getPkgMgr().resetExtensionPackages();
        for (ExtensionInformation repo : contentProvider.getExtRepoMgr()
                .getCurrentExtensions()) {
            if (repo.getActivateStatus() == false) {
                continue;
            }
            try {
                // Clearing the error first means a repository that loads this time loses its stale
                // error, so refresh does not report an old failure again.
                repo.setError(null);
                contentProvider.getPkgMgr()
                        .addExtensionPackagesFromRepository(repo);
            } catch (UMException e) {
                logger.throwing(e);
                repo.setActivateStatus(false);
                repo.setError(e);

                // Deactivating the repository means later checks skip it until it is turned back
                // on. The error dialog is shown on the UI thread and blocks this loop until it is
                // closed.
                shell.getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        CustomMessageDialog.showDlg(shell,
                                                    "Extra Repository Settings",
                                                    e.getMessage(),
                                                    CustomMessageDialog.DialogType.ERROR,
                                                    true);
                    }
                });
            }
        }
        contentProvider.getExtRepoMgr().writeToFile();
    }

    /**
     * Shows a message dialog whose parent is a temporary always-on-top shell, so the dialog can
     * appear above the progress dialog. It returns the dialog's result, and the temporary shell is
     * disposed in finally even when the dialog throws.
     */
    private static int showDlgOnTop(String title, String message,
            CustomMessageDialog.DialogType type, boolean flag) {
        Shell topShell = new Shell(Display.getDefault(), SWT.ON_TOP);
        try {
            return CustomMessageDialog.showDlg(topShell, title, message, type, flag);
        } finally {
            topShell.dispose();
        }
    }

    /**
     * Uses asyncExec so it can be called from any thread. It enables or disables only the
     * configuration button.
     */
    public void topMenuButtonSetEnable(final boolean value) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                buttonConfiguration.setEnabled(value);
            }
        });
    }
    /**
     * Toggles the disconnect label and its icon together. Like any SWT widget change, it must run
     * on the UI thread.
     */
    public void setDisconnected(boolean isDisconnected) {
        disconnectLabel.setVisible(isDisconnected);
        disconnectImage.setVisible(isDisconnected);
    }
    /**
     * Does the same as a tab click's selection update, storing the type and repainting all three
     * tabs, but without reloading or switching pages.
     */
    public void tabRedraw(TabViewType selectedValue) {
        this.currentTabView = selectedValue;
        tab1.redraw();
        tab2.redraw();
        tab3.redraw();
    }
}
