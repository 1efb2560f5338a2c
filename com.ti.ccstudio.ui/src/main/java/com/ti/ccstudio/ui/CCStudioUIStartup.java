package com.ti.ccstudio.ui;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.internal.ui.support.EclipseSupportActivity;
import com.ti.ccstudio.resource.explorer.IResourceExplorer;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;
import com.ti.ccstudio.ui.internal.decorations.DecorationManager;
import com.ti.ccstudio.ui.tray.TrayManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.internal.ui.preferences.PreferencesAccess;
import org.eclipse.cdt.internal.ui.preferences.formatter.FormatterProfileManager;
import org.eclipse.cdt.internal.ui.preferences.formatter.FormatterProfileStore;
import org.eclipse.cdt.internal.ui.preferences.formatter.ProfileManager;
import org.eclipse.cdt.internal.ui.preferences.formatter.ProfileVersioner;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.osgi.framework.Version;

/**
 * This class is loaded by the IStartup extension point so that it can be
 * initialized as soon as the workbench starts. It is used to do workbench
 * related configuration of the Product. The class is called by the UI plug-in
 * automatically. It is not required for use by any other clients.
 */
public class CCStudioUIStartup implements IStartup {
	/**
	 * A constant used as a key for loading and saving CCSImageInfo data
	 */
	private static final String PREF__CCS_IMAGE_INFO = "CCStudioUIStartup.CCS_IMAGE_INFO"; //$NON-NLS-1$

	/**
	 * earlyStartup is called off the UI thread, which is why every step that touches widgets or
	 * workbench windows is posted with asyncExec. The previous image info must be read before the
	 * finally block saves the current one; otherwise the version check would compare against this
	 * launch.
	 */
	public void earlyStartup() {
		// Get a reference to the workbench
		final IWorkbench workbench = PlatformUI.getWorkbench();

		// true if this is the first time CCS has been launched
		final boolean isFirstLaunch = CCStudioUIPreferences.isFirstCCSLaunch();
		// the previous version of CCS that was loaded
		final CCStudioUIPreferences.CCSImageInfo previousImageInfo = CCStudioUIPreferences
				.getPreviousCCSImageInfo(PREF__CCS_IMAGE_INFO);

		// Put all work under the try-finally so that we can be guaranteed to a
		// save the current image information
		try {
			// On the first launch, disable some activities
			disableJDTCapabilities(workbench, isFirstLaunch);
			// Needs the previous launch's image info, so it must run before
			// saveCurrentCCSImageInfo in the finally block.
			resetPerspectives(workbench, isFirstLaunch, previousImageInfo);

			// launch the Error Reporting Tool
			execErrorReportingTool();

			// call the target manager initialization
			TargetConfigurationManager.INSTANCE.initialize();
			// start reads the extension registry here, then hooks into windows later on the UI
			// thread.
			DecorationManager.INSTANCE.start();
			// start the tray manager
			TrayManager.INSTANCE.start();

			// launch the java heap size detector
			new JavaHeapDetector(workbench);

			// add the ccs code format profile
			addCCSCodeFormatProfile();

			// Set only on the first launch so that a later change by the user is not overwritten
			// on each start.
			if (isFirstLaunch) {
				// Enable line wrapping in the build console on the first
				// launch.
				final IPreferenceStore preferenceStore = CUIPlugin.getDefault()
						.getPreferenceStore();
				preferenceStore.setValue("buildConsoleWrapLines", //$NON-NLS-1$
						true);
			}

			// The property value is the node to select once the explorer opens. When the property
			// is absent, nothing is opened.
			final String defaultNode = System.getProperty("startTIRex"); //$NON-NLS-1$
			if (defaultNode != null) {
				startTIRex(defaultNode);
			}
		} finally {
			// if any exceptions happen above, we need to be sure to save the
			// CCS Image information
			CCStudioUIPreferences.saveCurrentCCSImageInfo(PREF__CCS_IMAGE_INFO);
		}
	}

	/**
	 * Opens up TI-Rex on startup.
	 *  
	 */
    private void startTIRex(final String defaultNode) {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // Widgets may only be touched on the display thread. Any failure inside is ignored so that
        // startup is not affected.
        workbench.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					// Get a reference to the workbench and the window.
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					// When no window is active, fall back to the first window. With no windows at
					// all, the exception is swallowed below.
					if (window == null)
					{
						IWorkbenchWindow windows[] = workbench.getWorkbenchWindows();
						window = windows[0];
					}
					final IResourceExplorer editor = ResourceExplorerOpener
							.openEditor(window,
									false);
					editor.selectNode(defaultNode);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Add the custom CCS code format profile to this workspace's preferences.
	 * If the CCS profile already exists, it is left unchanged.
	 * 
	 */
	private void addCCSCodeFormatProfile() {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// Runs later on the UI thread. Exceptions are logged so the rest of startup is not
		// affected.
		display.asyncExec(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					/*
					 * Configure the profile management
					 */
					// Create an instance of the version manager -- this will
					// help us maintain profile versions
					final ProfileVersioner versioner = new ProfileVersioner();
					// Create a new FormatterProfileStore -- this will handle
					// some of the nasty XML stuff
					final FormatterProfileStore store = new FormatterProfileStore(
							versioner);
					// Create an eclipse scope
					final IScopeContext scope = PreferencesAccess
							.getOriginalPreferences().getInstanceScope();

					/*
					 * Configure the current set of profiles
					 */
					// Get the list of existing profiles
					List profiles = store.readProfiles(scope);
					// Treat no stored profiles as an empty list so the manager and the search
					// below still work.
					if (profiles == null) {
						profiles = new ArrayList();
					}

					// Create the profile manager to manage changes to the
					// loaded profiles
					final ProfileManager profileManager = new FormatterProfileManager(
							profiles, scope, PreferencesAccess
									.getOriginalPreferences(), versioner);

					/*
					 * Determine if the CCS profile already exists and if it
					 * does not, add it.
					 */
					for (Iterator i = profiles.iterator(); i.hasNext();) {
						final Object profile = i.next();
						if (profile instanceof ProfileManager.CustomProfile) {
							final String id = ((ProfileManager.CustomProfile) profile).getID();
							// If we find the CCS profile already exists, we do
							// not need to add it again.
							if ("_CCS".equals(id)) { //$NON-NLS-1$
								// An existing _CCS profile, including any user edits to it, is
								// kept as is, and the bundled file is not read.
								return;
							}
						}
					}

					final URL url = CCStudioUIPlugin.getDefault().getBundle()
							.getEntry("CodeFormatterProfile.xml"); //$NON-NLS-1$
					// toFileURL gives a local file URL even when the bundle is packed, so
					// java.io.File can open it.
					final File profileXmlFile = new File(FileLocator.toFileURL(
							url).getPath());

					final List ccsProfiles = store
							.readProfilesFromFile(profileXmlFile);

					for (Iterator iterator = ccsProfiles.iterator(); iterator
							.hasNext();) {
						final Object profile = iterator.next();
						if (profile instanceof ProfileManager.CustomProfile) {
							// Entries that are not custom profiles are skipped. Each one is
							// brought to the current profile version before it is added.
							final ProfileManager.CustomProfile cProfile = (ProfileManager.CustomProfile) profile;
							// Update the profiles to reflect version changes
							versioner.update(cProfile);
							// Add the CCS profile to the list
							profileManager.addProfile(cProfile);
						}
					}

					// Write the new list of profiles to store
					store.writeProfiles(profileManager.getSortedProfiles(),
							scope);
					// commit the changes
					profileManager.commitChanges(scope);
				} catch (Exception e) {
					CCStudioUIPlugin.log(e);
				}
			}
		});
	}

	/**
	 * Disable any unneeded JDT features to simplify the code development
	 * experience.
	 * 
	 * @param workbench
	 * @param isFirstLaunch
	 */
	private void disableJDTCapabilities(final IWorkbench workbench,
			final boolean isFirstLaunch) {
		// we should only disable anything on the first launch
		if (!isFirstLaunch) {
			// Later launches keep whatever capabilities the user has enabled since.
			return;
		}

		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				final IWorkbenchActivitySupport activitySupport = workbench
						.getActivitySupport();
				// setEnabledActivityIds replaces the whole set, so start from a copy of every
				// enabled ID and remove only these two.
				final Set activities = new HashSet(activitySupport
						.getActivityManager().getEnabledActivityIds());
				activities.remove("org.eclipse.javaDevelopment"); //$NON-NLS-1$
				activities.remove("org.eclipse.plugInDevelopment"); //$NON-NLS-1$
				activitySupport.setEnabledActivityIds(activities);
			}
		});
	}

	/**
	 * Reset perspectives on launches that follow a launch of an older version.
	 * 
	 * @param workbench
	 * @param isFirstLaunch
	 * @param previousImageInfo
	 */
	private void resetPerspectives(final IWorkbench workbench,
			final boolean isFirstLaunch,
			final CCStudioUIPreferences.CCSImageInfo previousImageInfo) {
		// Any failure is logged and does not stop earlyStartup.
		try {
			// We only do the reset on older versions.
			if (!isFirstLaunch
					&& previousImageInfo.version
							.compareTo(Version.parseVersion("5.3.0")) < 0) { //$NON-NLS-1$
				// Runs only when upgrading from a version below 5.3.0. For example, 5.2.1 resets
				// and 5.3.0 does not. The two flags limit the reset to once per perspective for
				// this session. Because one listener is shared by every window, a reset in one
				// window counts for all of them.
				final IPerspectiveListener perspectiveListener = new IPerspectiveListener() {
					private boolean doneReset_Edit = false;
					private boolean doneReset_Debug = false;

					public void perspectiveActivated(IWorkbenchPage page,
							IPerspectiveDescriptor pd) {
						if ("com.ti.ccstudio.TICPerspective".equals(pd.getId()) //$NON-NLS-1$
								&& !doneReset_Edit) {
							doneReset_Edit = true;
							page.resetPerspective();
						}
						if ("com.ti.ccstudio.TIDebugPerspective".equals(pd.getId()) //$NON-NLS-1$
								&& !doneReset_Debug) {
							doneReset_Debug = true;
							page.resetPerspective();
						}
					}

					public void perspectiveChanged(IWorkbenchPage page,
							IPerspectiveDescriptor perspective, String changeId) {
						// no body
					}
				};

				final Display display = workbench.getDisplay();
				// The listener is added first so perspectives activated later get reset. Pages
				// already showing a perspective raise no activation event, so they are passed to
				// the listener directly.
				display.asyncExec(new Runnable() {
					public void run() {

						// Configure each page of each window to reset
						// perspectives.
						for (IWorkbenchWindow window : workbench
								.getWorkbenchWindows()) {
							window.addPerspectiveListener(perspectiveListener);

							for (IWorkbenchPage page : window.getPages()) {
								IPerspectiveDescriptor pd = page
										.getPerspective();
								// A page may have no perspective open.
								if (pd != null) {
									perspectiveListener.perspectiveActivated(
											page, pd);
								}
							}
						}
					}
				});
			}
		} catch (Exception e) {
			CCStudioUIPlugin.log(e);
		}
	}

	/**
	 * Execute the Error Reporting Tool from the debug server's bin directory.
	 * 
	 * This is only done on Windows and outside development mode.
	 */
	private void execErrorReportingTool() {
		try {
			// Runs only on the win32 windowing system and not when launched in development mode.
			if (Platform.OS_WIN32.equals(Platform.getWS())
					&& !Platform.inDevelopmentMode()) {
				IPath dsDir = PathManager.INSTANCE.getDebugServerDir();
				// Verify if ErrorReportingTool.exe exists in the specified
				// tools folder
				IPath tool_path = dsDir
						.append("bin/ErrorReportingTool.exe"); //$NON-NLS-1$
				File toolExecutable = new File(tool_path.toOSString());
				// When the tool is not installed, nothing is launched and no error is raised.
				if (toolExecutable.exists()) {
					// Error reporting tool exists. Now create the environment
					// and command arguments
					final IPath logFile = EclipseSupportActivity
							.getWSLogFilePath();
					final IPath sysSummaryFileLoc = new Path(
							EclipseSupportActivity.getSystemSummaryFile()
									.getAbsolutePath());
					final IPath compPropertiesLoc = new Path(
							EclipseSupportActivity.getCCSPropertiesFile()
									.getAbsolutePath());

					// Now create the env map and then append the 'common/bin'
					// to the Path variable.
					int count = 0;
					Map<String, String> env = new HashMap<String, String>(
							System.getenv());
					// Copying into a HashMap makes key lookup case-sensitive, so the Windows
					// variable may be stored as either PATH or Path.
					String pathVarName = (env.get("PATH") != null) ? "PATH" : "Path"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// The semicolon is the Windows path separator. common/bin is the sibling of
					// the debug server folder.
					env.put(pathVarName,
							env.get(pathVarName) + ";" //$NON-NLS-1$
									+ dsDir.append("../common/bin") //$NON-NLS-1$
											.toString());
					// Runtime.exec takes the environment as an array of name=value strings.
					String[] envp = new String[env.size()];
					for (Map.Entry<String, String> entry : env.entrySet()) {
						envp[count++] = entry.getKey() + '=' + entry.getValue();
					}

					// Now execute the Error Reporting Tool - create command
					// arguments
					final String[] cmd = new String[] {
							toolExecutable.getAbsolutePath(), "/s", "/t", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							"/l", logFile.toPortableString(), "/f", //$NON-NLS-1$ //$NON-NLS-2$
							sysSummaryFileLoc.toOSString(),
							compPropertiesLoc.toOSString() };
					// The process is started and not waited on.
					Runtime.getRuntime().exec(cmd, envp);
				}
			}
		} catch (Exception e) {
			CCStudioUIPlugin.log(e);
		}
	}

}
