// Stand-in for CDT's preferences access: the original (not working copy) preference scopes.
package org.eclipse.cdt.internal.ui.preferences;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class PreferencesAccess {
	private static final PreferencesAccess ORIGINAL = new PreferencesAccess();

	public static PreferencesAccess getOriginalPreferences() {
		return ORIGINAL;
	}

	public IScopeContext getInstanceScope() {
		return InstanceScope.INSTANCE;
	}
}
