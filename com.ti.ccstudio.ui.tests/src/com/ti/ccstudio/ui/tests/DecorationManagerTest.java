/*
 * Checks DecorationManager through the RecordingDelegate instances it creates. Views are opened,
 * hidden and shown again in a second window, and each delegate of that window must get one init
 * and those events. Closing that window must dispose its delegates but none of the first window's.
 * A synthetic right-click in a C editor must move the caret only when nothing is selected.
 */
package com.ti.ccstudio.ui.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The part listener that DecorationManager hooks into each window. A later run of the startup adds one more
 * listener per window, so each check holds for every delegate of a window.
 */
public class DecorationManagerTest {
	private static final String BOOKMARKS = "org.eclipse.ui.views.BookmarkView";
	private static final String MARKERS = "org.eclipse.ui.views.AllMarkersView";

	/**
	 * Delegates exist only once startup has hooked the windows, so each test waits for the
	 * workbench's own startup run first.
	 */
	@BeforeAll
	static void awaitStartup() throws InterruptedException {
		StartupTest.awaitStartup();
	}

	/**
	 * Filters by window identity, so delegates made for the first window are left out even though
	 * all delegates share one list.
	 */
	private static List<RecordingDelegate> delegatesOf(IWorkbenchWindow window) {
		return RecordingDelegate.INSTANCES.stream().filter(delegate -> delegate.window == window).toList();
	}

	@Test
	public void delegatesAreMadePerWindowAndToldOfTheirViews() throws Exception {
		// Taken before the new window opens, so this page belongs to the window that was already
		// there.
		IWorkbenchPage firstPage = StartupTest.page();
		IWorkbenchWindow window = StartupTest.workbench.openWorkbenchWindow(null);
		IWorkbenchPage page = window.getActivePage();
		IViewPart bookmarks = page.showView(BOOKMARKS);
		page.showView(MARKERS);
		// Hiding and then showing the same view is what should produce the hidden, closed and
		// shown events below.
		page.hideView(bookmarks);
		page.showView(BOOKMARKS);
		List<RecordingDelegate> delegates = delegatesOf(window);
		// Without this check, the allMatch further down would pass on an empty list.
		assertFalse(delegates.isEmpty());
		for (RecordingDelegate delegate : delegates) {
			assertEquals(1, delegate.inits);
			// containsAll checks only that each event arrived, not its order or count; on failure
			// the message lists what was recorded.
			assertTrue(delegate.events.containsAll(List.of("opened " + BOOKMARKS, "activated " + BOOKMARKS,
					"deactivated " + BOOKMARKS, "opened " + MARKERS, "activated " + MARKERS, "hidden " + BOOKMARKS,
					"closed " + BOOKMARKS, "shown " + BOOKMARKS)), delegate.events.toString());
		}

		// A view event in the first window, then a non-empty check, so the noneMatch below cannot
		// pass on an empty list.
		firstPage.hideView(firstPage.showView(BOOKMARKS));
		List<RecordingDelegate> firstDelegates = delegatesOf(firstPage.getWorkbenchWindow());
		assertFalse(firstDelegates.isEmpty());
		assertTrue(window.close());
		assertTrue(delegates.stream().allMatch(delegate -> delegate.disposed));
		assertTrue(firstDelegates.stream().noneMatch(delegate -> delegate.disposed));
	}

	/**
	 * Sends button 3 one pixel right of and below the top-left of the character at offset, so the
	 * point falls inside it. The event goes straight to the widget's listeners.
	 */
	private static void rightClick(StyledText text, int offset) {
		Point location = text.getLocationAtOffset(offset);
		Event event = new Event();
		event.button = 3;
		event.x = location.x + 1;
		event.y = location.y + 1;
		text.notifyListeners(SWT.MouseDown, event);
	}

	@Test
	public void rightClickInCEditorMovesTheCaretOnlyWithoutSelection() throws Exception {
		CEditor editor = (CEditor) IDE.openEditor(StartupTest.page(), StartupTest.cFile());
		StyledText text = editor.getViewer().getTextWidget();
		text.setCaretOffset(0);
		// In "int main(void)..." offset 10 lies inside the first line, and with no selection the
		// caret must move there.
		rightClick(text, 10);
		assertEquals(10, text.getCaretOffset());

		text.setSelection(0, 4);
		rightClick(text, 10);
		assertEquals(new Point(0, 4), text.getSelection());
		// setSelection(0, 4) leaves the caret at 4, and the right-click must keep both the
		// selection and the caret.
		assertEquals(4, text.getCaretOffset());
	}
}
