package com.ti.common.ui.internal;

import com.ti.ccstudio.ui.CCStudioUIPlugin;

import org.eclipse.core.runtime.CoreException;

/**
 * Logging for the common UI code.
 */
public class CommonUIPlugin {
	/**
	 * Writes the exception's status to the Eclipse log.
	 */
	public static void log(CoreException e) {
		// The status goes to CCStudioUIPlugin's log with its own severity and plug-in id.
		CCStudioUIPlugin.getDefault().getLog().log(e.getStatus());
	}
}
