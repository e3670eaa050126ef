package org.ixvanix.uninstaller.ui.wizard;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.ixvanix.manager.core.ContentProvider;
import org.ixvanix.packagemanager.ui.util.WizardUIResourceHandler;

/**
 * Last page: the result of the removal, either success or the errors in the page master's error
 * map, and a Close button.
 */
public class WizardCompletePage extends WizardCommonPage {

    private Label titleLabel;
    private StyledText resultText;

    /**
     * Constructor
     * @param contentProvider
     * @param parentComposite - Composite object for use in the completed page
     * @param uiResource - UI resource handler
     * @param SWT_OPTION - SWT option for Composite object creation
     * @param wizardPageMaster
     */
    public WizardCompletePage(ContentProvider contentProvider, Composite parentComposite,
            WizardUIResourceHandler uiResource, int SWT_OPTION, WizardPageMaster wizardPageMaster) {
        super(contentProvider, parentComposite, SWT_OPTION, uiResource, wizardPageMaster);

        createCenterContainer();
        handleBottomEvent();

        // The error map is complete when the page master shows this page.
        addListener(SWT.Show, new Listener() {
            @Override
            public void handleEvent(Event event) {
                showResult();
            }
        });
    }

    /**
     * The SDK graph as on the ready page, and beside it the title and the result text.
     */
    private void createCenterContainer() {
        createSdkGraph();

        Rectangle area = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_LOCATION);
        Rectangle select = uiResource.getRect(WizardUIResourceHandler.UISize.WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT);
        Composite resultContainer = new Composite(this.centerContainer, SWT.NONE);
        FormData fdResultContainer = new FormData(area.width, select.y + select.height - area.y);
        fdResultContainer.left = new FormAttachment(0, area.x);
        fdResultContainer.top = new FormAttachment(0, area.y);
        resultContainer.setLayoutData(fdResultContainer);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 10;
        resultContainer.setLayout(layout);

        titleLabel = new Label(resultContainer, SWT.NONE);
        titleLabel.setFont(uiResource.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
        titleLabel.setForeground(uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        resultText = new StyledText(resultContainer, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        resultText.setFont(uiResource.getFontBySize(WizardUIResourceHandler.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
        resultText.setEditable(false);
        resultText.setCaret(null);
        resultText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    private void showResult() {
        HashMap<String, String> errorMap = wizardPageMaster.getErrorMap();
        if (errorMap.isEmpty()) {
            titleLabel.setText("Uninstallation completed");
            resultText.setForeground(uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_VERY_DARK_GRAY_33));
            resultText.setText("The SDK has been removed from your computer.");
            return;
        }

        StringBuilder result = new StringBuilder("The following could not be removed:");
        for (Map.Entry<String, String> error : errorMap.entrySet()) {
            result.append(String.format("%n%n%s%n%s", error.getKey(), error.getValue()));
        }
        titleLabel.setText("Uninstallation completed with errors");
        resultText.setForeground(uiResource.getColor(WizardUIResourceHandler.UIColor.WIZARD_COLOR_READYPAGE_DIRECTORY_ERROR));
        resultText.setText(result.toString());
    }

    private void handleBottomEvent() {
        // The Close button takes the place of Cancel on the ready page.
        this.firstButton.setVisible(false);
        this.secondButton.setText("Close");
        this.secondButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                getShell().close();
            }
        });
    }

    /**
     * Nothing is left to do, so the window closes without asking.
     */
    public boolean workEventClose() {
        return true;
    }
}
