/*
 * Checks CCStudioUIStartup first as the workbench ran it, then by calling earlyStartup again as a
 * later launch would. The first run is detected by the image info preference, and then the UI work
 * it posted is flushed. The ordered tests must run first and in order, since each changes
 * preferences or activities that the next relies on. Tests without an Order annotation get JUnit's
 * default order, after these. waitUntil and flush pump the display, so all of this needs the UI
 * thread.
 */
package com.ti.ccstudio.ui.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.ccstudio.ui.CCStudioUIPlugin;
import com.ti.ccstudio.ui.CCStudioUIStartup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.cdt.internal.ui.preferences.formatter.FormatterProfileStore;
import org.eclipse.cdt.internal.ui.preferences.formatter.ProfileManager.CustomProfile;
import org.eclipse.cdt.internal.ui.preferences.formatter.ProfileVersioner;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.Constants;

/**
 * The startup as the workbench runs it, then again as a later launch would. Runs on the UI thread.
 */
@TestMethodOrder(OrderAnnotation.class)
public class StartupTest {
	/**
	 * Startup stores the bundle version under this key, so its presence shows that a startup has
	 * run.
	 */
	private static final String IMAGE_INFO_KEY = "CCStudioUIStartup.CCS_IMAGE_INFO";
	private static final String JAVA = "org.eclipse.javaDevelopment", WRAP = "buildConsoleWrapLines";
	private static final String PROBLEMS = "org.eclipse.ui.views.ProblemView";
	/**
	 * Read when the class loads, so the workbench must already be running.
	 */
	static final IWorkbench workbench = PlatformUI.getWorkbench();
	/**
	 * The same node CCStudioUIPreferences uses, provided the bundle's symbolic name is
	 * com.ti.ccstudio.ui.
	 */
	private static final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.ti.ccstudio.ui");

	/** Dispatches events until the condition holds, for at most 30 s. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		// The condition is checked before each dispatch, so a condition that already holds returns
		// at once.
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			// readAndDispatch returns false when the queue is empty; the short sleep keeps the
			// loop from spinning.
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	/** Runs what is posted to the UI thread so far. */
	static void flush() throws InterruptedException {
		// A one-element array is a flag the lambda can set. SWT runs asyncExec runnables in the
		// order they were posted, so once this one runs, everything posted earlier has run.
		boolean[] ran = { false };
		Display.getCurrent().asyncExec(() -> ran[0] = true);
		waitUntil(() -> ran[0]);
	}

	/** Waits for the workbench's own call of earlyStartup and the work it posted. */
	@BeforeAll
	static void awaitStartup() throws InterruptedException {
		waitUntil(() -> prefs.get(IMAGE_INFO_KEY, null) != null);
		// Startup posts work such as the tray item, so that work is flushed before any test looks
		// at it.
		flush();
	}

	static void runStartupAgain() throws InterruptedException {
		new CCStudioUIStartup().earlyStartup();
		flush();
	}

	static IWorkbenchPage page() {
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// No window is active while the test shell lacks focus, so the first window stands in.
		return (window != null ? window : workbench.getWorkbenchWindows()[0]).getActivePage();
	}

	static IFile cFile() throws Exception {
		// Project p is created on the first call only and then shared. Its one-line main.c is what
		// the caret offsets in DecorationManagerTest are measured in.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("p");
		IFile file = project.getFile("main.c");
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			file.create(new ByteArrayInputStream("int main(void) { return 0; }\n".getBytes()), true, null);
		}
		return file;
	}

	@Test
	@Order(1)
	public void firstLaunchDisablesJavaActivitiesWrapsBuildConsoleAndSavesImageInfo() {
		// A first launch stores the running bundle's version.
		assertEquals(CCStudioUIPlugin.getDefault().getBundle().getVersion().toString(), prefs.get(IMAGE_INFO_KEY, null));
		Set<?> enabled = workbench.getActivitySupport().getActivityManager().getEnabledActivityIds();
		assertFalse(enabled.contains(JAVA));
		assertFalse(enabled.contains("org.eclipse.plugInDevelopment"));
		// An unrelated activity stays enabled, so startup disables only chosen activities and not
		// all of them.
		assertTrue(enabled.contains("com.ti.ccstudio.ui.tests.other"));
		assertTrue(CUIPlugin.getDefault().getPreferenceStore().getBoolean(WRAP));
	}

	@Test
	@Order(2)
	public void laterLaunchKeepsTheUsersActivitiesAndBuildConsoleWrap() throws Exception {
		IWorkbenchActivitySupport activities = workbench.getActivitySupport();
		// Copied into a HashSet so the Java activity can be added before the new set is applied.
		Set<String> enabled = new HashSet<String>(activities.getActivityManager().getEnabledActivityIds());
		enabled.add(JAVA);
		activities.setEnabledActivityIds(enabled);
		IPreferenceStore cdt = CUIPlugin.getDefault().getPreferenceStore();
		cdt.setValue(WRAP, false);
		// Keys now exist in the node, so this run is not a first launch and must leave both user
		// choices alone.
		runStartupAgain();
		assertTrue(activities.getActivityManager().getEnabledActivityIds().contains(JAVA));
		assertFalse(cdt.getBoolean(WRAP));
	}

	@Test
	public void trayItemAndTargetConfigurationsFolder() {
		IProduct product = Platform.getProduct();
		// The same name TrayManager uses: the product name, or the bundle name header when there
		// is no product.
		String name = product != null ? product.getName()
				: CCStudioUIPlugin.getDefault().getBundle().getHeaders().get(Constants.BUNDLE_NAME);
		assertTrue(Arrays.stream(Display.getCurrent().getSystemTray().getItems())
				.anyMatch(item -> name.equals(item.getToolTipText())), name);
		assertTrue(CCStudioUIPlugin.getDefault().getStateLocation().append("targetConfigs").toFile().isDirectory());
	}

	private static CustomProfile ccsProfile(List<CustomProfile> profiles) {
		List<CustomProfile> found = profiles.stream().filter(profile -> "_CCS".equals(profile.getID())).toList();
		// Exactly one match is required, so a repeated startup must not add a second copy of the
		// profile.
		assertEquals(1, found.size());
		return found.get(0);
	}

	@Test
	public void ccsFormatterProfileIsAddedAndSelectedThenKeptAsEdited() throws Exception {
		FormatterProfileStore store = new FormatterProfileStore(new ProfileVersioner());
		// FileLocator.toFileURL gives a file URL even for a packed bundle, so the shipped XML can
		// be read as a File.
		File file = new File(FileLocator.toFileURL(
				CCStudioUIPlugin.getDefault().getBundle().getEntry("CodeFormatterProfile.xml")).getPath());
		CustomProfile stored = ccsProfile(store.readProfiles(InstanceScope.INSTANCE));
		assertEquals(ccsProfile(store.readProfilesFromFile(file)).getSettings(), stored.getSettings());
		assertEquals("_CCS", InstanceScope.INSTANCE.getNode(CUIPlugin.PLUGIN_ID).get("formatter_profile", null));

		String lineSplit = "org.eclipse.cdt.core.formatter.lineSplit";
		// getSettings returns the profile's own map, so this edit is part of what is written back.
		stored.getSettings().put(lineSplit, "120");
		store.writeProfiles(List.of(stored), InstanceScope.INSTANCE);
		runStartupAgain();
		// The edited value survives a further startup, so an existing profile is not replaced.
		assertEquals("120", ccsProfile(store.readProfiles(InstanceScope.INSTANCE)).getSettings().get(lineSplit));
	}

	private static void hideProblems(String perspective) throws Exception {
		// showPerspective switches the window's page to the perspective, and that perspective
		// stays active afterward.
		IWorkbenchPage page = workbench.showPerspective(perspective, page().getWorkbenchWindow());
		page.hideView(page.findViewReference(PROBLEMS));
		assertNull(page.findViewReference(PROBLEMS));
	}

	private static boolean problemsShownIn(String perspective) throws Exception {
		return workbench.showPerspective(perspective, page().getWorkbenchWindow())
				.findViewReference(PROBLEMS) != null;
	}

	@Test
	@Order(3)
	public void launchAfterVersionBelow530ResetsBothPerspectivesOnce() throws Exception {
		String edit = "com.ti.ccstudio.TICPerspective", debug = "com.ti.ccstudio.TIDebugPerspective";
		// The debug perspective is handled first, so the edit perspective is the open one when
		// startup runs.
		hideProblems(debug);
		hideProblems(edit);
		// 5.3.0 is not below 5.3.0, so no reset is expected, and Problems stays hidden.
		prefs.put(IMAGE_INFO_KEY, "5.3.0");
		runStartupAgain();
		assertFalse(problemsShownIn(edit));

		prefs.put(IMAGE_INFO_KEY, "5.2.1");
		runStartupAgain();
		// With 5.2.1 stored the edit perspective, open at that moment, is reset and shows Problems
		// again.
		assertTrue(problemsShownIn(edit), "open perspective reset");
		assertTrue(problemsShownIn(debug), "perspective reset when activated later");
		hideProblems(debug);
		assertTrue(problemsShownIn(edit));
		// After Problems is hidden in debug and the window switches away and back, it stays
		// hidden, so the reset is applied only once.
		assertFalse(problemsShownIn(debug), "reset once");
	}

	private static IEditorReference[] explorersAfterStartup(String node) throws Exception {
		// Closes every editor first, so the result holds only explorers opened by this startup
		// run.
		page().closeAllEditors(false);
		if (node != null) {
			System.setProperty("startTIRex", node);
		}
		try {
			runStartupAgain();
		} finally {
			System.clearProperty("startTIRex");
		}
		return page().findEditors(null, "com.ti.ccstudio.resource.explorer.editor", IWorkbenchPage.MATCH_ID);
	}

	private static ISelection explorerSelection(String node) throws Exception {
		// Fails with an index error when no explorer opened. getEditor(true) restores the part so
		// its selection can be read.
		return explorersAfterStartup(node)[0].getEditor(true).getSite().getSelectionProvider().getSelection();
	}

	@Test
	public void startTIRexOpensTheResourceExplorerWithTheNodeSelected() throws Exception {
		IFile file = cFile();
		assertEquals(0, explorersAfterStartup(null).length);
		assertEquals(new StructuredSelection(file), explorerSelection(file.getFullPath().toString()));
		// Each call closes the earlier explorer, so this checks a fresh editor asked to select a
		// path that does not exist.
		assertTrue(explorerSelection("/p/missing.c").isEmpty());
	}
}
