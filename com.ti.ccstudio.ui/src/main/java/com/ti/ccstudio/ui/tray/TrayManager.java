/*
 * A single shared instance. start posts a runnable to the UI thread, which adds one tray item with
 * the default window image. Its tooltip is the product name, or the bundle name when there is no
 * product. Selecting the item restores and activates whichever workbench window is active.
 */
package com.ti.ccstudio.ui.tray;

import com.ti.ccstudio.ui.CCStudioUIPlugin;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Constants;

/**
 * Puts the product's item into the system tray; selecting it brings the workbench window to the front.
 */
public class TrayManager {
	public static final TrayManager INSTANCE = new TrayManager();

	private TrayManager() {
	}

	public void start() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// The widgets must be created on the display's thread, so the work is posted there.
		display.asyncExec(new Runnable() {
			public void run() {
				Tray tray = display.getSystemTray();
				// Platforms without a system tray give null, and then no item is made.
				if (tray == null) {
					return;
				}
				// Each call of start adds one more item.
				TrayItem item = new TrayItem(tray, SWT.NONE);
				item.setImage(Window.getDefaultImage());
				IProduct product = Platform.getProduct();
				item.setToolTipText(product != null ? product.getName()
						: CCStudioUIPlugin.getDefault().getBundle().getHeaders().get(Constants.BUNDLE_NAME));
				item.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						// When no workbench window is active, getActiveWorkbenchWindow gives null
						// and the click does nothing.
						IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
						if (window != null) {
							Shell shell = window.getShell();
							// Restored first, so the window is visible when it is forced to the
							// front.
							shell.setMinimized(false);
							shell.forceActive();
						}
					}
				});
			}
		});
	}
}
