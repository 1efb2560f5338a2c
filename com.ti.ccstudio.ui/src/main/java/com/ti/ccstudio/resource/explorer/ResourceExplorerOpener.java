package com.ti.ccstudio.resource.explorer;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.part.NullEditorInput;

/**
 * Opens the resource explorer editor in a workbench window.
 */
public class ResourceExplorerOpener {
	private static final String EDITOR_ID = "com.ti.ccstudio.resource.explorer.editor"; //$NON-NLS-1$

	/**
	 * Opens the resource explorer in the window's active page, or returns the one already open there.
	 */
	public static IResourceExplorer openEditor(IWorkbenchWindow window, boolean activate) throws PartInitException {
		// MATCH_ID reuses an open editor with this ID whatever its input, so a page holds at most
		// one explorer. The cast needs that editor to implement IResourceExplorer.
		return (IResourceExplorer) window.getActivePage().openEditor(new NullEditorInput(), EDITOR_ID, activate,
				IWorkbenchPage.MATCH_ID);
	}
}
