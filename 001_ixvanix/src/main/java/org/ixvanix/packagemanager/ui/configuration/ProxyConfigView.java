/*
 * A modal JFace dialog where the user picks no proxy, the system proxy settings, or a manual host
 * and port, then saves that choice through Config. createDialogArea builds the radio area, the two
 * text fields and the Apply/Cancel bar, then loads the stored ProxyConfigFile into proxyType,
 * proxyHost and proxyPort and pushes those into the widgets. Mouse-up handlers on the radio
 * buttons and key-release handlers on the fields keep those three fields current and turn Apply on
 * or off. Apply validates a manual entry, saves through Config, closes the dialog and asks the
 * parent ConfigurationDialog to refresh. The widgets must exist before setWidgetStatus runs,
 * because it writes straight into them.
 */
package org.ixvanix.packagemanager.ui.configuration;

import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.ProxyConfigFile;
import org.ixvanix.manager.core.config.ProxyConfigFile.ProxyType;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;
import org.ixvanix.manager.util.PlatformUtil;
import org.ixvanix.packagemanager.ui.page.custom.CustomCheckBoxButton;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog;
import org.ixvanix.packagemanager.ui.page.custom.CustomMessageDialog.DialogType;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIColor;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFont;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIFontSize;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIIcon;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UIImage;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler.UISize;

class ProxyConfigView extends Dialog{
	
	/**
	 * Created in setBottomButton. The radio and key handlers call setEnabled on it, which works
	 * because it is built inside createDialogArea before any of those events can fire.
	 */
	private Button btnConfirm;
	private Button btnCancel;
	
	/**
	 * These three custom buttons act as one radio group by hand. Each creation-time mouse-up
	 * handler selects its own button and clears the other two.
	 */
	private CustomCheckBoxButton directProxyRadioButton;
	private CustomCheckBoxButton automaticProxyRadioButton;
	private CustomCheckBoxButton manualProxyRadioButton;
	
	private Label httpProxyLabel;
	private StyledText httpAddressText;
	private Label httpPortLabel;
	private StyledText httpPortText;
	
	/**
	 * Both images are shared by all three radio buttons. They are loaded in setRadioButton before
	 * the buttons are built, because the constructors receive them.
	 */
	private Image checkedImage;
	private Image unCheckedImage;
	
	private ConfigurationDialog configDialog;
	private WizardUIResourceHandler uiRsrcHandler;
	
	/**
	 * Working state for the dialog. It starts as AUTOMATIC with an empty host and port, is
	 * overwritten from the config file when one exists, is updated by the handlers, and is read by
	 * Apply. The port is kept as text so that an empty string can mean "not set".
	 */
	private ProxyType proxyType = ProxyType.AUTOMATIC;
	private String proxyHost = "";
	private String proxyPort = "";
	
	private int buttonBarHeight;
	/**
	 * Kept so that the error message dialogs shown by Apply have a parent shell.
	 */
	private Shell parentShell;
	private Config config;
	private static final Logger logger = Log.getLogger(ProxyConfigView.class);
	
	/**
	 * Create the dialog.
	 * @wbp.parser.constructor
	 */
	public ProxyConfigView(Config config, Shell parentShell, ConfigurationDialog parent) {
		// Only stores references here. No widgets exist until JFace calls createDialogArea and
		// createButtonsForButtonBar.
		super(parentShell);
		
		// The style has no SWT.RESIZE bit, so the user cannot resize the shell and the fixed
		// FormData sizes below stay valid.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE);
		this.configDialog = parent;
		this.config = config;
		this.parentShell = parentShell;
		uiRsrcHandler = WizardUIResourceHandler.getInstance();
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Adds the shell's outer height minus its client-area height less the border width, which
		// is the height taken by the title bar and frame.
		buttonBarHeight += parent.getShell().getBounds().height 
				- (parent.getShell().getClientArea().height- parent.getShell().getBorderWidth());
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
		
		// Zero margins make the FormData offsets read from the resource rectangles measure
		// straight from the container's edges.
		FormLayout formLayout = new FormLayout();
		formLayout.marginTop = 0;
		formLayout.marginRight = 0;
		formLayout.marginLeft = 0;
		formLayout.marginBottom = 0;
		container.setLayout(formLayout);
		
		// Both parts must be built before setWidgetStatus. The content part creates the radio
		// buttons and text fields, and the bottom part creates btnConfirm, which the handlers use.
		setContentComposite(container);
		setBottomComposite(container);
		
		// When there is no stored proxy file, the defaults stay in place, so the dialog opens on
		// "System proxy settings" with empty fields.
		final ProxyConfigFile configFile = config.getProxyConfig();
		if (configFile != null) {
			setProxySettings(configFile.getProxyType(), configFile.getProxyHost(), configFile.getProxyPort());
		}
		setWidgetStatus();

		return container;
	}
	
	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
	  	// Background and icon are set before super.configureShell, which then applies the standard
	  	// JFace shell setup.
	  	newShell.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
	  	newShell.setImage(uiRsrcHandler.getImage(UIIcon.ICON_MANAGER));
		newShell.setText("Proxy Settings");
		super.configureShell(newShell);
	}
	
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// No buttons are added here, so the default JFace OK and Cancel are never created. Apply
		// and Cancel are built in setBottomButton instead, and the bar's margin height is zeroed
		// so the empty bar adds no space.
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.marginHeight = 0;	
	}
	
	@Override
	protected void okPressed() {
		// Sets the OK return code and closes the dialog. It is called from the Apply handler only
		// after a successful save.
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	/**
	 * The content area sits at offset (rect.x, rect.y) inside the container, with the fixed width
	 * and height taken from WIZARD_PROXY_DIALOG_CONTENT_AREA.
	 */
	private void setContentComposite(Composite container) {
		Composite contentComposite = new Composite(container, SWT.NONE);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_PROXY_DIALOG_CONTENT_AREA);
		
		FormData formData = new FormData();
		formData.left = new FormAttachment(container, rect.x);
		formData.top = new FormAttachment(container, rect.y);
		formData.width = rect.width;
		formData.height = rect.height;
		contentComposite.setLayoutData(formData);
		
		// This Rectangle is used as four margins rather than as a box: y is the top, height is the
		// bottom, x is the left and width is the right.
		Rectangle rectMargin = uiRsrcHandler.getRect(UISize.WIZARD_CONF_NETWORK_AREA_MARGIN);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = rectMargin.y;
		gridLayout.marginBottom = rectMargin.height;
		gridLayout.marginLeft = rectMargin.x;
		gridLayout.marginRight = rectMargin.width;
		gridLayout.horizontalSpacing = 0;
		Rectangle rectGrid = uiRsrcHandler.getRect(UISize.WIZARD_CONF_NETWORK_AREA_GRID);
		// Only the height of this rectangle is used, as the gap between rows.
		gridLayout.verticalSpacing = rectGrid.height;
		contentComposite.setLayout(gridLayout);
		
		initProxySetting(contentComposite);
		contentComposite.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE_F8));
	}
	
	private void initProxySetting(final Composite parent) {
		// A bordered white box holds the radio column and the manual input row. Its width hint is
		// 10 pixels narrower on Windows than elsewhere.
		Composite component = new Composite(parent, SWT.BORDER);
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);		
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_NETWORK_AREA);
		gd.widthHint = rect.width - (PlatformUtil.isWindows()? 10 : 0);
		component.setLayoutData(gd);
		component.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		GridLayout gridLayout = new GridLayout(1, true);
		Rectangle areaMarginRect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_NETWORK_GROUP_MARGIN);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth  = 0;
		gridLayout.marginTop    = areaMarginRect.y;
		gridLayout.marginBottom = areaMarginRect.height;
		gridLayout.marginLeft   = areaMarginRect.x;
		gridLayout.marginRight  = areaMarginRect.width;
		component.setLayout(gridLayout);

		// The order matters: initEvent adds listeners to the three radio buttons and both text
		// fields, so all of them must already exist.
		setRadioButton(component);
		createManualProxyInfomationComposites(component);
		initEvent();
	}
	
	/**
	 * These second mouse listeners only restyle the text fields. Direct and automatic grey the
	 * text and collapse any selection, while manual darkens it. Enabled state and proxyType are
	 * handled by the listeners added when each button was created.
	 */
	private void initEvent() {
		directProxyRadioButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent event) {
				httpAddressText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
				httpPortText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
				// setSelection(0) moves the caret to offset 0 and drops any highlighted range, so
				// a disabled field shows no leftover selection.
				httpAddressText.setSelection(0);
				httpPortText.setSelection(0);
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				
			}
		});	
		automaticProxyRadioButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent event) {	
				httpAddressText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
				httpPortText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
				httpAddressText.setSelection(0);
				httpPortText.setSelection(0);
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {

			}
		});
		manualProxyRadioButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent event) {
				httpAddressText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
				httpPortText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				
			}
		});	
		// When a field loses focus, its selection is cleared, so highlighted text does not stay
		// visible after the user moves elsewhere.
		httpAddressText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent event) {
				httpAddressText.setSelection(0);
			}
			
			@Override
			public void focusGained(FocusEvent event) {
			
			}
		});
		httpPortText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent event) {
				httpPortText.setSelection(0);
			}
			
			@Override
			public void focusGained(FocusEvent event) {
				
			}
		});
	}
	
	private void setRadioButton(final Composite parent) {
		// The WIZARD_CONF_NETWORK_RADIO rectangle does four jobs here. Width is the column width,
		// y is the gap between buttons, height is each button's height hint, and x is passed into
		// every button's constructor.
		Composite radioComponent = new Composite(parent, SWT.NONE);
		radioComponent.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_NETWORK_RADIO);
		GridData gd = new GridData(SWT.LEFT, SWT.FILL, false, false);
		gd.widthHint = rect.width;
		radioComponent.setLayoutData(gd);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.verticalSpacing = rect.y;
		radioComponent.setLayout(gridLayout);
		
		// Loaded before the three create calls below, because each constructor takes these images.
		checkedImage = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_RADIO_SEL);
		unCheckedImage = uiRsrcHandler.getImage(UIImage.WIZARD_IMAGE_MANAGER_RADIO_NORMAL);
		
		createBtnDirectProxyRadioButton(radioComponent, rect);
		createBtnAutomaticProxyRadioButton(radioComponent, rect);
		createBtnManualProxyRadioButton(radioComponent, rect);		
	}
	
	/**
	 * Maps the stored values into the working fields. An unknown type string becomes AUTOMATIC,
	 * and a negative port becomes an empty string, so -1 gives "" while 8080 gives "8080".
	 */
	private void setProxySettings(String type, String proxyHost, int port) {
		proxyType = findProxyType(type);
		this.proxyHost = proxyHost;
		
		if (port < 0) {
			proxyPort = "";
		} else {
			try {
				proxyPort = Integer.toString(port);
			} catch (NumberFormatException e) {
				proxyPort = "";
			}
		}
	}
	
	/**
	 * Compares type with each constant's toString, case-sensitively. A null or unmatched string
	 * falls through to AUTOMATIC, because equals never matches null.
	 */
	private ProxyType findProxyType(String type) {
		ProxyType[] proxyType = ProxyType.values();
		for (int i = 0; i < proxyType.length; i++) {
			if (proxyType[i].toString().equals(type)) {
				return proxyType[i];
			}
		}
		
		return ProxyType.AUTOMATIC;
	}
	
	private void setWidgetStatus() {
		// The text is filled first, then setRadioButtonStatus sets the selection along with the
		// fields' enabled state and colour.
		setManualProxyConfiguration();
		setRadioButtonStatus();
	}
	
	private void setManualProxyConfiguration() {
		httpAddressText.setText(proxyHost);
		httpPortText.setText(proxyPort);
	}
	
	/**
	 * Each branch selects exactly one button and enables the manual fields only for MANUAL. The
	 * final else covers any other ProxyType value by showing "System proxy settings" without
	 * changing proxyType.
	 */
	private void setRadioButtonStatus() {
		if (proxyType == ProxyType.DIRECT) {
			directProxyRadioButton.setSelection(true);
			automaticProxyRadioButton.setSelection(false);
			manualProxyRadioButton.setSelection(false);
			enabledManualConfiguration(false);
		} else if (proxyType == ProxyType.AUTOMATIC) {
			automaticProxyRadioButton.setEnabled(true);
			directProxyRadioButton.setSelection(false);
			automaticProxyRadioButton.setSelection(true);
			manualProxyRadioButton.setSelection(false);
			enabledManualConfiguration(false);
		} else if (proxyType == ProxyType.MANUAL) {
			directProxyRadioButton.setSelection(false);
			automaticProxyRadioButton.setSelection(false);
			manualProxyRadioButton.setSelection(true);
			enabledManualConfiguration(true);
		} else {
			directProxyRadioButton.setSelection(false);
			automaticProxyRadioButton.setSelection(true);
			manualProxyRadioButton.setSelection(false);
			enabledManualConfiguration(false);
		}
	}
	
	private void createBtnDirectProxyRadioButton(final Composite parent, final Rectangle rect) {
		directProxyRadioButton = new CustomCheckBoxButton(parent, SWT.DOUBLE_BUFFERED, false,
				checkedImage, unCheckedImage, "No proxy", rect.x, 
				uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33), 
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = rect.height;
		directProxyRadioButton.setLayoutData(gd);
		directProxyRadioButton.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		directProxyRadioButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent event) {
				// Choosing no proxy needs no input, so Apply is enabled unconditionally. Any typed
				// host and port stay in the fields, but Apply clears them before saving.
				proxyType = ProxyType.DIRECT;
				enabledManualConfiguration(false);
				btnConfirm.setEnabled(true);
				
				directProxyRadioButton.setSelection(true);
				automaticProxyRadioButton.setSelection(false);
				manualProxyRadioButton.setSelection(false);
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				
			}
		});
	}

	private void createBtnAutomaticProxyRadioButton(final Composite parent, final Rectangle rect) {
		automaticProxyRadioButton = new CustomCheckBoxButton(parent, SWT.DOUBLE_BUFFERED, false,
				checkedImage, unCheckedImage, "System proxy settings", rect.x, 
				uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33), 
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = rect.height;
		automaticProxyRadioButton.setLayoutData(gd);
		automaticProxyRadioButton.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		automaticProxyRadioButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent event) {
				// As with no proxy, Apply is always enabled. The host and port are logged only for
				// tracing and are cleared by Apply for this type.
				proxyType = ProxyType.AUTOMATIC;
				enabledManualConfiguration(false);
				logger.trace("\tAutomatic proxy setting => proxyHost : " + proxyHost + "proxyPort : " + proxyPort);
				btnConfirm.setEnabled(true);
				
				directProxyRadioButton.setSelection(false);
				automaticProxyRadioButton.setSelection(true);
				manualProxyRadioButton.setSelection(false);
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				
			}
		});
	}
	
	private void createBtnManualProxyRadioButton(final Composite parent, final Rectangle rect) {
		manualProxyRadioButton = new CustomCheckBoxButton(parent, SWT.DOUBLE_BUFFERED, false,
				checkedImage, unCheckedImage, "Manual proxy settings", rect.x, 
				uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0),
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33), 
				uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = rect.height;
		manualProxyRadioButton.setLayoutData(gd);
		manualProxyRadioButton.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		manualProxyRadioButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent event) {
				proxyType = ProxyType.MANUAL;
				enabledManualConfiguration(true);

				if (proxyHost.isEmpty() || proxyPort.isEmpty()) {
					btnConfirm.setEnabled(false);
				} else {
					logger.trace("\tManual proxy setting => proxyHost : " + proxyHost + "proxyPort : " + proxyPort);
					btnConfirm.setEnabled(true);
				}
				
				directProxyRadioButton.setSelection(false);
				automaticProxyRadioButton.setSelection(false);
				manualProxyRadioButton.setSelection(true);
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				
			}
		});
	}
	
	private void createManualProxyInfomationComposites(final Composite parent) {
		// Builds a five-column row: the IP label, the address field, a zero-width spacer, the Port
		// label and the port field. From the rectangles, rect.x is the left margin, rect.width is
		// the column gap, and rect.height minus 5 is the field height.
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.verticalIndent = 5;
		container.setLayoutData(gd);
		container.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_CONF_NETWORK_MANUAL_INPUT);
		// This Rectangle carries two widths: x is the address field's width and width is the port
		// field's width.
		Rectangle rectWidth = uiRsrcHandler.getRect(UISize.WIZARD_CONF_NETWORK_MANUAL_INPUT_WIDTH);
		Rectangle rectInnerMargin = uiRsrcHandler.getRect(UISize.WIZARD_CONF_NETWORK_MANUAL_INPUT_INNER_MARGIN);
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginLeft = rect.x;
		gridLayout.horizontalSpacing = rect.width;
		gridLayout.verticalSpacing = 0;
		container.setLayout(gridLayout);
		
		// Http Proxy
		httpProxyLabel = new Label(container, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		httpProxyLabel.setLayoutData(gd);
		httpProxyLabel.setText("IP");
		httpProxyLabel.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0));
		httpProxyLabel.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		httpProxyLabel.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		httpAddressText = new StyledText(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.widthHint = rectWidth.x;
		gd.heightHint = rect.height - 5;
		gd.verticalAlignment = SWT.CENTER;
		gd.grabExcessVerticalSpace = false;
		httpAddressText.setLayoutData(gd);
		httpAddressText.setText("");
		httpAddressText.setMargins(rectInnerMargin.x, rectInnerMargin.y, 0, 0);
		httpAddressText.setAlignment(SWT.LEFT);
		httpAddressText.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0));
		httpAddressText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
		httpProxyLabel.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		// Each key release copies the address text into proxyHost. Apply is enabled only when both
		// the host and the port are non-empty. Typing can only happen while MANUAL is chosen,
		// since the field is disabled otherwise.
		httpAddressText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				proxyHost = httpAddressText.getText();
				if (proxyPort.isEmpty()) {
					btnConfirm.setEnabled(false);
				} else if (proxyHost.isEmpty()) {
					btnConfirm.setEnabled(false);
				} else {
					btnConfirm.setEnabled(true);
				}
			}
		});
		
		// This zero-width label fills the third column, so the Port label lands in column four.
		// Because GridLayout puts horizontalSpacing on both sides of it, the gap between the
		// address field and "Port" is twice rect.width.
		Label dummy = new Label(container, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 0;
		dummy.setLayoutData(gd);
		
		// Http Port
		httpPortLabel = new Label(container, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		httpPortLabel.setLayoutData(gd);
		httpPortLabel.setText("Port");
		httpPortLabel.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0));
		httpPortLabel.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_58));
		httpPortLabel.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		httpPortText = new StyledText(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = rectWidth.width;
		gd.heightHint = rect.height - 5;
		gd.verticalAlignment = SWT.CENTER;
		gd.grabExcessVerticalSpace = false;
		
		httpPortText.setLayoutData(gd);
		httpPortText.setMargins(rectInnerMargin.x, rectInnerMargin.y, 0, 0);
		httpPortText.setText("");
		httpPortText.setAlignment(SWT.LEFT);
		httpPortText.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0));
		httpPortText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
		httpPortText.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		// On each key release the port text must parse as an int, or the field and proxyPort are
		// emptied and Apply is disabled. For example, "80a" or a value above Integer.MAX_VALUE
		// clears the field. Deleting the last digit gives "", which also fails to parse and leads
		// to the same state.
		httpPortText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				proxyPort = httpPortText.getText();
				try {
					Integer.parseInt(proxyPort);
				} catch (NumberFormatException e) {
					httpPortText.setText("");
					proxyPort = "";
					btnConfirm.setEnabled(false);
					return;
				}
				
				// Past the parse check, proxyPort is a non-empty number, so Apply here depends
				// only on whether a host has been entered.
				if (proxyHost.isEmpty()) {
					btnConfirm.setEnabled(false);
				} else if (!proxyPort.isEmpty() && !proxyPort.equals("")) {
					btnConfirm.setEnabled(true);
				} else {
					btnConfirm.setEnabled(false);
				}
			}
		});
	}
	
	private void setBottomComposite(final Composite container) {
		// The bottom bar sits at x 0 and y rect.y with a fixed size. A paint listener draws a grey
		// line along its top edge, rect.width long, to separate it from the content.
		Composite bottomComposite = new Composite(container, SWT.NONE);
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_PROXY_DIALOG_BOTTOM_AREA);
		FormData formData = new FormData();
		formData.left = new FormAttachment(container, 0);
		formData.top = new FormAttachment(container, rect.y);
		formData.width = rect.width;
		formData.height = rect.height;
		bottomComposite.setLayoutData(formData);
		bottomComposite.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		bottomComposite.addPaintListener(new PaintListener() 
	    {
	        @Override
	        public void paintControl(PaintEvent e) 
	        {
	            e.gc.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
	            e.gc.drawLine(0, 0, rect.width, 0);               
	        }
	    });
		// setBottomButton reads this composite's FormData to get its height, so the layout data
		// must be set first, as it is above.
		setBottomButton(bottomComposite);
	}
	
	private void setBottomButton(final Composite container) {
		// Three columns: a spacer label, Apply and Cancel. Apply grabs the spare width and aligns
		// right, which pushes both buttons to the right edge.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;		
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		gridLayout.marginWidth = 0;
		container.setLayout(gridLayout);
		
		Rectangle rect = uiRsrcHandler.getRect(UISize.WIZARD_PROXY_BUTTON_SIZE);
		
		Label dummy = new Label(container, SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.widthHint = rect.x;
		gd.verticalIndent = 3;
		// The cast only holds because setBottomComposite gave this container a FormData before
		// calling here. The spacer then takes the bar's full height.
		FormData parentForm = (FormData)container.getLayoutData();
		gd.heightHint = parentForm.height;
		dummy.setLayoutData(gd);
		dummy.setText("");
		dummy.setFont(uiRsrcHandler.getFont(UIFont.FONT_SIZE_SMALL));
		dummy.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_PURE_BLUE));
		dummy.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		
		btnConfirm = new Button(container, SWT.PUSH);
		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		gd.heightHint = rect.height;
		gd.widthHint = rect.width;
		btnConfirm.setLayoutData(gd);
		btnConfirm.setText("Apply");
		btnConfirm.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0));
		btnConfirm.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// For MANUAL, the port must parse and NetworkUtil.isAvailableURL must accept the
				// host and port. Otherwise an error dialog is shown and the method returns,
				// leaving this dialog open with nothing saved.
				if (proxyType == ProxyType.MANUAL) {
					int port = 0;
					try {
						port = Integer.parseInt(proxyPort);
					} catch (NumberFormatException e) {
						logger.throwing(e);
						CustomMessageDialog.showDlg(parentShell, "Proxy Settings", 
								ErrorCode.INVALID_PORT_NUMBER.getErrorMessage(), DialogType.ERROR, true);
						return;
					}
					
					if (!NetworkUtil.isAvailableURL(proxyHost, port)) {
						CustomMessageDialog.showDlg(parentShell, "Proxy Settings",
								ErrorCode.UNAVAILABLE_INPUT_URL.getErrorMessage(), DialogType.ERROR, true);
						return;
					}
				} else {
					// For the other types, the host and port are blanked so the saved settings
					// carry no leftover manual values.
					proxyHost = "";
					proxyPort = "";
				}
				
				// The values are handed to config first, and only then written to file. A failed
				// write shows an error and returns, so the dialog stays open and the parent is not
				// refreshed.
				config.saveProxySettings(proxyType, proxyHost, proxyPort);
				try {
					config.saveProxyConfig();
				} catch (UMException e) {
					logger.throwing(e);
					CustomMessageDialog.showDlg(parentShell, "Proxy Settings", e.getMessage(),
							DialogType.ERROR, true);
					return;
				}
				logger.trace("\tProxy environment setting => " + proxyHost + ":" + proxyPort);
				logger.trace("\tProxy environment setting is successful. InstallManager will be refreshed");
				// The dialog closes first, then the parent reloads its install options and is
				// flagged as needing a refresh.
				okPressed();
				configDialog.refreshInstallOption();
				configDialog.setRefreshNeeded(true);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		btnCancel = new Button(container, SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.heightHint = rect.height;
		gd.widthHint = rect.width;
		btnCancel.setLayoutData(gd);
		btnCancel.setText("Cancel");
		btnCancel.setFont(uiRsrcHandler.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, 0));
		btnCancel.setBackground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_WHITE));
		btnCancel.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Closes with the CANCEL code and saves nothing. Every edit lived only in this
				// instance's fields and widgets.
				cancelPressed();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}

		});
			
	}
	
	/**
	 * Turns both labels and both fields on or off together. It also sets the field text dark when
	 * they are enabled and grey when disabled, and is called by setRadioButtonStatus and each
	 * radio button's creation-time handler.
	 */
	private void enabledManualConfiguration(boolean status) {
		httpProxyLabel.setEnabled(status);
		httpAddressText.setEnabled(status);
		httpPortLabel.setEnabled(status);
		httpPortText.setEnabled(status);
		
		if (status) {
			httpAddressText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
			httpPortText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
		} else {
			httpAddressText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
			httpPortText.setForeground(uiRsrcHandler.getColor(UIColor.WIZARD_COLOR_DARK_GRAY_99));
		}
	}

}
