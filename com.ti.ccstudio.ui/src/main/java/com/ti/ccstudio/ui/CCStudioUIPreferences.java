package com.ti.ccstudio.ui;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The plug-in's instance-scope preferences, which record the launches in this workspace.
 */
public class CCStudioUIPreferences {
	/**
	 * What a launch records of the running image for the next launch.
	 */
	public static class CCSImageInfo {
		public final Version version;

		CCSImageInfo(Version version) {
			this.version = version;
		}
	}

	/**
	 * Instance scope ties the record to the workspace, so a new workspace counts as a first launch
	 * again.
	 */
	private static IEclipsePreferences getNode() {
		return InstanceScope.INSTANCE.getNode(CCStudioUIPlugin.getDefault().getBundle().getSymbolicName());
	}

	/**
	 * @return true when no earlier launch left a record in this workspace
	 */
	public static boolean isFirstCCSLaunch() {
		try {
			// Any key in the node counts as an earlier launch, not only the image info key.
			return getNode().keys().length == 0;
		} catch (BackingStoreException e) {
			CCStudioUIPlugin.log(e);
			// When the keys cannot be read, the launch is treated as a later one, so the
			// first-launch steps are skipped.
			return false;
		}
	}

	/**
	 * @return the image info the previous launch saved under key, or null when none was saved
	 */
	public static CCSImageInfo getPreviousCCSImageInfo(String key) {
		String version = getNode().get(key, null);
		// parseVersion throws IllegalArgumentException for a string that is not a valid version.
		// For example, "5.2.1" gives major 5, minor 2, micro 1.
		return version == null ? null : new CCSImageInfo(Version.parseVersion(version));
	}

	public static void saveCurrentCCSImageInfo(String key) {
		IEclipsePreferences node = getNode();
		// Records the plug-in bundle's version. The flush writes it out at once instead of waiting
		// for shutdown.
		node.put(key, CCStudioUIPlugin.getDefault().getBundle().getVersion().toString());
		try {
			node.flush();
		} catch (BackingStoreException e) {
			CCStudioUIPlugin.log(e);
		}
	}
}
