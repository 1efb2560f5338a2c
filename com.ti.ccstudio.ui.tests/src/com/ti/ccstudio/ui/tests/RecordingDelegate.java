/*
 * A decoration delegate that only records calls. Each instance adds itself to a static list when
 * constructed. init keeps the window and counts calls, and each handler appends a string such as
 * "opened org.eclipse.ui.views.BookmarkView" for the tests to match.
 */
package com.ti.ccstudio.ui.tests;

import com.ti.ccstudio.ui.internal.decorations.IDecorationDelegate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The tests' decoration delegate: records what it is told, as "event viewId".
 */
public class RecordingDelegate implements IDecorationDelegate {
	/**
	 * Only ever added to here, so it holds every delegate made during the run. Tests pick out the
	 * ones they want by window.
	 */
	static final List<RecordingDelegate> INSTANCES = new ArrayList<RecordingDelegate>();
	IWorkbenchWindow window;
	/**
	 * Counts init calls, so a test can require exactly one per delegate.
	 */
	int inits;
	boolean disposed;
	final List<String> events = new ArrayList<String>();

	public RecordingDelegate() {
		INSTANCES.add(this);
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
		inits++;
	}

	public void dispose() {
		disposed = true;
	}

	public void handlePartOpened(IWorkbenchPart part) {
		// Part events carry the id of the part's site, while hidden and shown events get the id
		// directly.
		events.add("opened " + part.getSite().getId());
	}

	public void handlePartActivated(IWorkbenchPart part) {
		events.add("activated " + part.getSite().getId());
	}

	public void handlePartDeactivated(IWorkbenchPart part) {
		events.add("deactivated " + part.getSite().getId());
	}

	public void handlePartClosed(IWorkbenchPart part) {
		events.add("closed " + part.getSite().getId());
	}

	public void handlePartHidden(String id) {
		events.add("hidden " + id);
	}

	public void handlePartShown(String id) {
		events.add("shown " + id);
	}
}
