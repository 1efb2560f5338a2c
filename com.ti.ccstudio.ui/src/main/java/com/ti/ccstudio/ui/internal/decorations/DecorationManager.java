/*
 * Attaches pluggable decoration delegates, declared in the com.ti.ccstudio.ui.decorationDelegates
 * extension point, to workbench parts by part id. start first builds the
 * id-to-configuration-element map, then on the UI thread creates a WindowListener that gives every
 * open and future window its own PartListener. Each PartListener creates delegates lazily the
 * first time a matching part opens, shares one instance per class attribute within its window, and
 * forwards part open, activate, deactivate, close, view show and view hide events to them. It also
 * makes right clicks in C editors move the caret and rebuilds the window menus whenever a
 * perspective is activated.
 */
package com.ti.ccstudio.ui.internal.decorations;

import com.ti.common.ui.internal.CommonUIPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;

public class DecorationManager {
	/**
	 * Sole instance; the constructor is private, so callers go through INSTANCE.start().
	 */
	public static final DecorationManager INSTANCE = new DecorationManager();

	/**
	 * One listener per workbench window; its delegates are initialised with that window and
	 * disposed together with it.
	 */
	private class PartListener implements IPartListener2,
			IPerspectiveListener2 {
		private IWorkbenchWindow window;
		/**
		 * Keyed by the delegate element's class attribute, so a delegate registered for several
		 * part ids is one shared instance within this window.
		 */
		private Map<String, IDecorationDelegate> delegateCache = new HashMap<String, IDecorationDelegate>();
		/**
		 * Filled lazily by partOpened; the other callbacks ignore ids that have not been opened
		 * here yet.
		 */
		private Map<String, Set<IDecorationDelegate>> partIDsToDelegates = new HashMap<String, Set<IDecorationDelegate>>();

		public PartListener(IWorkbenchWindow window) {
			this.window = window;

			// Views and editors already open on the active page are replayed through partOpened,
			// because the part listener added below reports only later events; other pages of the
			// window are not scanned.
			IViewReference[] viewRefs = window.getActivePage()
					.getViewReferences();
			for (int i = 0; i < viewRefs.length; i++) {
				partOpened(viewRefs[i]);
			}

			window.getPartService().addPartListener(this);
			window.addPerspectiveListener(this);

			// If the user restored an open editors refresh them.
			final IEditorReference editors[] = window.getActivePage()
					.getEditorReferences();
			for (final IEditorReference editorRef : editors) {
				partOpened(editorRef);
			}
		}

		public void dispose() {
			window.removePerspectiveListener(this);
			window.getPartService().removePartListener(this);

			// Each cached delegate is disposed once, even if it served several part ids.
			for (Iterator<IDecorationDelegate> i = delegateCache.values()
					.iterator(); i.hasNext();) {
				i.next().dispose();
			}
		}

		public void partActivated(IWorkbenchPartReference partRef) {
			// getPart(true) restores the part if needed, so delegates receive a live part rather
			// than null.
			IWorkbenchPart part = partRef.getPart(true);
			String id = partRef.getId();
			Set<IDecorationDelegate> delegates = partIDsToDelegates.get(id);
			if (delegates == null) {
				return;
			}

			for (IDecorationDelegate delegate : delegates) {
				delegate.handlePartActivated(part);
			}
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(true);
			String id = partRef.getId();
			Set<IDecorationDelegate> delegates = partIDsToDelegates.get(id);
			if (delegates == null) {
				return;
			}

			for (IDecorationDelegate delegate : delegates) {
				delegate.handlePartDeactivated(part);
			}
		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		public void partHidden(IWorkbenchPartReference partRef) {
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {
		}

		public void partVisible(IWorkbenchPartReference partRef) {
		}

		public void partOpened(IWorkbenchPartReference partRef) {
			// if the part is a c editor, then we listen to it for right mouse
			// clicks
			IWorkbenchPart part = partRef.getPart(true);
			String id = partRef.getId();
			try {
				// The mouse hook is added before the delegate lookup, so it applies to every C
				// editor whether or not any delegate is registered for its id.
				if (part instanceof CEditor) {
					final ISourceViewer viewer = ((CEditor) part).getViewer();
					final StyledText widget = viewer.getTextWidget();
					widget.addMouseListener(new MouseAdapter() {
						/**
						 * @see MouseListener#mouseDown(MouseEvent)
						 */
						public void mouseDown(MouseEvent e) {
							try {
								// Button 3 is the right button. The caret moves only when the
								// selection is empty (x == y). For example, with selection
								// (10,10), a right click at offset 42 moves the caret to 42, but
								// with selection (10,20) the selection is kept for the context
								// menu.
								if (e.button == 3) {
									int offset = widget
											.getOffsetAtLocation(new Point(e.x,
													e.y));
									Point selection = widget.getSelection();
									if (selection.x == selection.y) {
										widget.setCaretOffset(offset);
									}
								}
							} catch (Throwable t) {
								// do nothing
							}
						}
					});
				}
			} catch (Throwable t) {
				// do nothing
			}

			// Ids without any registered delegate stop here, so they never get an entry in
			// partIDsToDelegates.
			Set<IConfigurationElement> delegateElements = partIDsToDelegateElements
					.get(id);
			if (delegateElements == null) {
				return;
			}

			Set<IDecorationDelegate> delegates = partIDsToDelegates.get(id);
			// The delegate set for an id is built only on its first open; later opens of the same
			// id reuse it and just notify.
			if (delegates == null) {
				partIDsToDelegates.put(id,
						delegates = new LinkedHashSet<IDecorationDelegate>());

				for (Iterator<IConfigurationElement> i = delegateElements
						.iterator(); i.hasNext();) {
					IConfigurationElement delegateElement = i.next();
					String className = delegateElement
							.getAttribute("class"); //$NON-NLS-1$
					IDecorationDelegate delegate = delegateCache
							.get(className);
					// If createExecutableExtension throws, nothing is cached and the delegate is
					// skipped, so another id using the same class will try to create it again.
					if (delegate == null) {
						try {
							delegateCache
									.put(className,
											delegate = (IDecorationDelegate) delegateElement
													.createExecutableExtension("class")); //$NON-NLS-1$
							// init runs only for a newly created instance, not when a cached
							// delegate is reused for another id.
							delegate.init(window);
						} catch (CoreException cx) {
							CommonUIPlugin.log(cx);
						}
					}
					if (delegate != null) {
						delegates.add(delegate);
					}
				}
			}

			for (Iterator<IDecorationDelegate> i = delegates.iterator(); i
					.hasNext();) {
				i.next().handlePartOpened(part);
			}
		}

		public void partClosed(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(true);
			String id = partRef.getId();
			Set<IDecorationDelegate> delegates = partIDsToDelegates.get(id);
			if (delegates == null) {
				return;
			}

			for (Iterator<IDecorationDelegate> i = delegates.iterator(); i
					.hasNext();) {
				i.next().handlePartClosed(part);
			}
		}

		/**
		 * Notifies the delegates of a view when that view is hidden or shown.
		 */
		@Override
		public void perspectiveChanged(IWorkbenchPage page,
				IPerspectiveDescriptor perspective,
				IWorkbenchPartReference partRef, String changeId) {
			// Only the viewHide and viewShow change ids are forwarded, and delegates receive the
			// part id rather than the part; all other changes are ignored.
			String id = partRef.getId();
			Set<IDecorationDelegate> delegates = partIDsToDelegates.get(id);
			if (delegates == null) {
				return;
			}

			for (IDecorationDelegate delegate : delegates) {
				if (changeId.equals("viewHide")) { //$NON-NLS-1$
					delegate.handlePartHidden(id);
					continue;
				}

				if (changeId.equals("viewShow")) { //$NON-NLS-1$
					delegate.handlePartShown(id);
					continue;
				}
			}
		}

		@Override
		public void perspectiveActivated(IWorkbenchPage page,
				IPerspectiveDescriptor perspective) {

			/*
			 * ! If we are doing a perspective change, the menus are all screwy.
			 * So, after a perspective change, we reset all the menus, which is
			 * not recommended, so we get a warning msg. This suppresses that.
			 */
			IMenuManager windowManager = ((WorkbenchPage) page).getActionBars()
					.getMenuManager();
			// The whole menu tree is marked dirty first, so update(false) rebuilds every level
			// rather than only items that were already dirty.
			allowUpdates(windowManager);

			// Reset the menu items
			windowManager.update(false);
		}

		public void perspectiveChanged(IWorkbenchPage page,
				IPerspectiveDescriptor perspective, String changeId) {
		}

		// ! Recursive function. recurse through all the menu items and allow
		// them
		// to be set.
		private void allowUpdates(IMenuManager menuManager) {

			// Set this menu manager to be ALLOWED to be changed.
			menuManager.markDirty();

			// Obtain all the children for this menu manager
			IContributionItem[] items = menuManager.getItems();

			// Walks the tree depth first. For example, a File menu containing a
			// SubContributionItem that wraps a submenu marks File dirty, unwraps the wrapper and
			// then marks the submenu dirty.
			for (int i = 0; i < items.length; i++) {

				// If this item is itself a menu manager, pass it through the
				// recursive function. Else, if it is a sub-menu, then recurse
				// with its inner item.
				if (items[i] instanceof IMenuManager) {
					allowUpdates((IMenuManager) items[i]);
				} else if (items[i] instanceof SubContributionItem) {
					IContributionItem innerItem = ((SubContributionItem) items[i])
							.getInnerItem();

					// Only an unwrapped menu manager is recursed into; wrapped plain items need no
					// marking.
					if (innerItem instanceof IMenuManager) {
						allowUpdates((IMenuManager) innerItem);
					}
				}
			}
		}
	}

	/**
	 * Creates and disposes PartListeners as windows open and close.
	 */
	private class WindowListener implements IWindowListener {
		/**
		 * Holds exactly one PartListener per open window; windowOpened replaces any existing entry
		 * for the same window.
		 */
		private Map<IWorkbenchWindow, PartListener> windowsToPartListeners = new HashMap<IWorkbenchWindow, PartListener>();

		public WindowListener(IWorkbench workbench) {
			// Windows already open are replayed before the listener is registered, so windows that
			// exist at start are also decorated.
			IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
			for (int i = 0; i < windows.length; i++) {
				windowOpened(windows[i]);
			}

			workbench.addWindowListener(this);
		}

		public void windowActivated(IWorkbenchWindow window) {
		}

		public void windowDeactivated(IWorkbenchWindow window) {
		}

		public void windowOpened(IWorkbenchWindow window) {
			windowsToPartListeners.put(window, new PartListener(window));
		}

		public void windowClosed(IWorkbenchWindow window) {
			// remove returns null for a window this listener never saw, and then nothing is
			// disposed.
			PartListener listener = windowsToPartListeners.remove(window);
			if (listener != null) {
				listener.dispose();
			}
		}
	}

	/**
	 * Built once by initDelegateTypes and then only read by every window's PartListener.
	 */
	private Map<String, Set<IConfigurationElement>> partIDsToDelegateElements = new HashMap<String, Set<IConfigurationElement>>();

	private DecorationManager() {
		// do nothing
	}

	/**
	 * The map must be filled before any PartListener looks it up; asyncExec defers listener
	 * creation to the UI thread, after initDelegateTypes has already run.
	 */
	public void start() {
		initDelegateTypes();
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(new Runnable() {
			public void run() {
				new WindowListener(workbench);
			}
		});
	}

	/**
	 * A delegate element may list several view children and is added under each id. For example,
	 * an element with views X and Y gives X:{A} and Y:{A}. LinkedHashSet keeps registration order
	 * and ignores repeated elements for one id.
	 */
	private void initDelegateTypes() {
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint("com.ti.ccstudio.ui.decorationDelegates"); //$NON-NLS-1$
		IExtension extensions[] = extensionPoint.getExtensions();

		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] configElements = extension
					.getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				IConfigurationElement delegateElement = configElements[j];
				IConfigurationElement[] viewElements = delegateElement
						.getChildren("view"); //$NON-NLS-1$
				for (int k = 0; k < viewElements.length; k++) {
					String id = viewElements[k].getAttribute("id"); //$NON-NLS-1$

					Set<IConfigurationElement> delegateElements = partIDsToDelegateElements
							.get(id);
					if (delegateElements == null) {
						partIDsToDelegateElements
								.put(
										id,
										delegateElements = new LinkedHashSet<IConfigurationElement>());
					}
					delegateElements.add(delegateElement);
				}
			}
		}
	}
}
