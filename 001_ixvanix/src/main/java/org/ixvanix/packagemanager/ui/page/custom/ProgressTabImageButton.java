package org.ixvanix.packagemanager.ui.page.custom;

import org.eclipse.swt.widgets.Composite;

/**
 * Image button of the Progress tab in the title area.
 */
public class ProgressTabImageButton extends CustomImageButton {

	public ProgressTabImageButton(Composite parent, int style) {
		super(parent, style);
	}
}
