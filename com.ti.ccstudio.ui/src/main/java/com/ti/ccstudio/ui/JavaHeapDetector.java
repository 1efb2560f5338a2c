package com.ti.ccstudio.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Warns the user when the Java heap is too small.
 */
public class JavaHeapDetector {
	/** The smallest maximum Java heap, in MB, that is not warned of. */
	public static final long MINIMUM_HEAP_MB = 512;

	public JavaHeapDetector(final IWorkbench workbench) {
		// maxMemory is in bytes and the division truncates, so 536,870,911 bytes reads as 511 MB
		// and is warned of.
		final long maxHeapMB = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		if (maxHeapMB < MINIMUM_HEAP_MB) {
			// The dialog opens later on the UI thread, not inside this constructor.
			workbench.getDisplay().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					// With no active window the dialog gets a null parent shell.
					MessageDialog.openWarning(window == null ? null : window.getShell(), "Java Heap", //$NON-NLS-1$
							"The maximum Java heap is " + maxHeapMB + " MB, less than the " + MINIMUM_HEAP_MB //$NON-NLS-1$ //$NON-NLS-2$
									+ " MB needed. Raise it with -Xmx, for example -Xmx" + MINIMUM_HEAP_MB + "m."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
		}
	}
}
