// Stand-in for CDT's UI plug-in activator: its preference store is the instance scope of org.eclipse.cdt.ui.
package org.eclipse.cdt.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CUIPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.ui"; //$NON-NLS-1$
	private static CUIPlugin plugin;

	public CUIPlugin() {
		plugin = this;
	}

	public static CUIPlugin getDefault() {
		return plugin;
	}
}
