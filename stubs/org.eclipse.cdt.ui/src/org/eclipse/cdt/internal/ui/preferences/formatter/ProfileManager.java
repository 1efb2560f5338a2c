// Stand-in for CDT's profile manager: keeps the profiles and the selected one, and commits the
// selected one to the formatter preferences (org.eclipse.cdt.core) of a scope.
package org.eclipse.cdt.internal.ui.preferences.formatter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public abstract class ProfileManager {
	static final String SELECTED_PROFILE_KEY = "formatter_profile"; //$NON-NLS-1$

	public static class CustomProfile {
		final String name;
		final Map<String, String> settings;
		int version;

		CustomProfile(String name, Map<String, String> settings, int version) {
			this.name = name;
			this.settings = settings;
			this.version = version;
		}

		public String getID() {
			return "_" + name; //$NON-NLS-1$
		}

		public Map<String, String> getSettings() {
			return settings;
		}
	}

	private final List<CustomProfile> profiles;
	private CustomProfile selected;

	/**
	 * When no stored id matches, this stub selects nothing, while CDT's manager falls back to its
	 * default profile.
	 */
	protected ProfileManager(List<CustomProfile> profiles, IScopeContext scope) {
		this.profiles = profiles;
		String id = scope.getNode(CUIPlugin.PLUGIN_ID).get(SELECTED_PROFILE_KEY, null);
		for (CustomProfile profile : profiles) {
			if (profile.getID().equals(id)) {
				selected = profile;
			}
		}
	}

	public void addProfile(CustomProfile profile) {
		profiles.add(profile);
		selected = profile;
	}

	public List<CustomProfile> getSortedProfiles() {
		List<CustomProfile> sorted = new ArrayList<CustomProfile>(profiles);
		sorted.sort(Comparator.comparing(profile -> profile.name));
		return sorted;
	}

	public void commitChanges(IScopeContext scope) throws BackingStoreException {
		if (selected == null) {
			return;
		}
		IEclipsePreferences ui = scope.getNode(CUIPlugin.PLUGIN_ID);
		IEclipsePreferences core = scope.getNode("org.eclipse.cdt.core"); //$NON-NLS-1$
		ui.put(SELECTED_PROFILE_KEY, selected.getID());
		selected.settings.forEach(core::put);
		ui.flush();
		core.flush();
	}
}
