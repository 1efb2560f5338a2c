// Stand-in for CDT's formatter profile manager.
package org.eclipse.cdt.internal.ui.preferences.formatter;

import java.util.List;

import org.eclipse.cdt.internal.ui.preferences.PreferencesAccess;
import org.eclipse.core.runtime.preferences.IScopeContext;

public class FormatterProfileManager extends ProfileManager {
	/**
	 * Ignores preferencesAccess and versioner and adds no built-in profiles, unlike CDT's manager.
	 */
	public FormatterProfileManager(List<CustomProfile> profiles, IScopeContext context,
			PreferencesAccess preferencesAccess, ProfileVersioner versioner) {
		super(profiles, context);
	}
}
