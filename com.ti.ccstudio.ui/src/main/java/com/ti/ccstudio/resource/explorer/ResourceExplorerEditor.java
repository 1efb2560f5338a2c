/*
 * A workspace resource tree shown as an editor that never has changes to save. createPartControl
 * builds the tree and makes it the site's selection provider. selectNode maps a workspace path
 * through the workspace root to a resource and selects it there.
 */
package com.ti.ccstudio.resource.explorer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.EditorPart;

/**
 * The resource explorer editor: a tree of the workspace's resources.
 */
public class ResourceExplorerEditor extends EditorPart implements IResourceExplorer {
	/**
	 * Null until createPartControl runs, so selectNode and setFocus must not be called before the
	 * control exists.
	 */
	private TreeViewer viewer;

	/**
	 * Any input is accepted and none is read; the tree always shows the whole workspace.
	 */
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
	}

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent);
		viewer.setContentProvider(new WorkbenchContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		// With the workspace root as input, the top-level items are the projects.
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// Because of this, a caller can read the tree's selection through
		// getSite().getSelectionProvider().
		getSite().setSelectionProvider(viewer);
	}

	/**
	 * Selects and reveals the resource at the workspace path; an unknown path selects nothing.
	 */
	public void selectNode(String node) {
		// A path such as /p/main.c gives that file, and /p/missing.c gives null, which leads to an
		// empty selection.
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(node);
		// The true argument reveals the item, expanding its parents as needed.
		viewer.setSelection(resource == null ? StructuredSelection.EMPTY : new StructuredSelection(resource), true);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
