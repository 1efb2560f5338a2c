// Stand-in for CDT's profile versioner: this stand-in knows one profile version, the current one.
package org.eclipse.cdt.internal.ui.preferences.formatter;

import org.eclipse.cdt.internal.ui.preferences.formatter.ProfileManager.CustomProfile;

public class ProfileVersioner {
	static final int CURRENT_VERSION = 1;

	public void update(CustomProfile profile) {
		profile.version = CURRENT_VERSION;
	}
}
