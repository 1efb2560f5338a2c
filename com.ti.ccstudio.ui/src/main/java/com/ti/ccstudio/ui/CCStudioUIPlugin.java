package com.ti.ccstudio.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the com.ti.ccstudio.ui plug-in.
 */
public class CCStudioUIPlugin extends AbstractUIPlugin {
	private static CCStudioUIPlugin plugin;

	public CCStudioUIPlugin() {
		plugin = this;
	}

	/**
	 * Null until the framework has created the activator.
	 */
	public static CCStudioUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Writes an error status with the exception to the Eclipse log.
	 */
	public static void log(Exception e) {
		// The message may be null, but the exception itself is kept in the status.
		plugin.getLog().log(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), e.getMessage(), e));
	}
}
