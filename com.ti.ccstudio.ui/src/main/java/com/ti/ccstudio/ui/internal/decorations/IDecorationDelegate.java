package com.ti.ccstudio.ui.internal.decorations;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Decorates the views it is contributed for through the extension point
 * com.ti.ccstudio.ui.decorationDelegates. DecorationManager creates one instance per window and tells it of
 * those views' events.
 */
public interface IDecorationDelegate {
	/**
	 * Each instance serves only the window given here, since one is made per window.
	 */
	void init(IWorkbenchWindow window);

	void dispose();

	void handlePartOpened(IWorkbenchPart part);

	void handlePartActivated(IWorkbenchPart part);

	void handlePartDeactivated(IWorkbenchPart part);

	void handlePartClosed(IWorkbenchPart part);

	/**
	 * Hidden and shown pass only the view's id, not the part.
	 */
	void handlePartHidden(String id);

	void handlePartShown(String id);
}
