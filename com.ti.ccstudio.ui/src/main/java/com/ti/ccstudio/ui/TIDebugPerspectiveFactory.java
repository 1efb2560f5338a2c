package com.ti.ccstudio.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Lays out a debug perspective: the editor area, the Problems and the Progress view.
 */
public class TIDebugPerspectiveFactory implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		// The ratio goes to the left or top part, so Progress and Problems each get 30%.
		layout.addView(IPageLayout.ID_PROGRESS_VIEW, IPageLayout.RIGHT, 0.7f, layout.getEditorArea());
		layout.addView(IPageLayout.ID_PROBLEM_VIEW, IPageLayout.BOTTOM, 0.7f, layout.getEditorArea());
	}
}
