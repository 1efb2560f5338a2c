package com.ti.ccstudio.core.target.config;

import com.ti.ccstudio.ui.CCStudioUIPlugin;

/**
 * Manages the user's target configurations, kept in the plug-in's state location.
 */
public class TargetConfigurationManager {
	public static final TargetConfigurationManager INSTANCE = new TargetConfigurationManager();

	private TargetConfigurationManager() {
	}

	/**
	 * Makes sure the folder for the user's target configurations exists.
	 */
	public void initialize() {
		// mkdirs also returns false when the folder already exists. The result is ignored, so
		// calling this on every launch is harmless.
		CCStudioUIPlugin.getDefault().getStateLocation().append("targetConfigs").toFile().mkdirs(); //$NON-NLS-1$
	}
}
