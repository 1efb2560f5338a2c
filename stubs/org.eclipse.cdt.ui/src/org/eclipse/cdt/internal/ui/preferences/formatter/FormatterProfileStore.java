// Stand-in for CDT's formatter profile store: profiles as XML, in a file or in CDT UI's preferences.
package org.eclipse.cdt.internal.ui.preferences.formatter;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.internal.ui.preferences.formatter.ProfileManager.CustomProfile;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FormatterProfileStore {
	static final String PROFILES_KEY = "org.eclipse.cdt.ui.formatterprofiles"; //$NON-NLS-1$

	/** The versioner goes unused: this stand-in knows a single profile version. */
	public FormatterProfileStore(ProfileVersioner versioner) {
	}

	/** The profiles stored in the scope, or null when none are. */
	public List<CustomProfile> readProfiles(IScopeContext scope) throws CoreException {
		String xml = scope.getNode(CUIPlugin.PLUGIN_ID).get(PROFILES_KEY, null);
		return xml == null ? null : read(new InputSource(new StringReader(xml)));
	}

	public List<CustomProfile> readProfilesFromFile(File file) throws CoreException {
		return read(new InputSource(file.toURI().toString()));
	}

	private static List<CustomProfile> read(InputSource source) throws CoreException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
			List<CustomProfile> profiles = new ArrayList<CustomProfile>();
			NodeList profileElements = document.getElementsByTagName("profile"); //$NON-NLS-1$
			for (int i = 0; i < profileElements.getLength(); i++) {
				Element profile = (Element) profileElements.item(i);
				Map<String, String> settings = new HashMap<String, String>();
				NodeList settingElements = profile.getElementsByTagName("setting"); //$NON-NLS-1$
				for (int j = 0; j < settingElements.getLength(); j++) {
					Element setting = (Element) settingElements.item(j);
					settings.put(setting.getAttribute("id"), setting.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				profiles.add(new CustomProfile(profile.getAttribute("name"), settings, //$NON-NLS-1$
						Integer.parseInt(profile.getAttribute("version")))); //$NON-NLS-1$
			}
			return profiles;
		} catch (Exception e) {
			throw new CoreException(Status.error("Cannot read formatter profiles", e)); //$NON-NLS-1$
		}
	}

	public void writeProfiles(Collection<CustomProfile> profiles, IScopeContext scope) throws CoreException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("profiles"); //$NON-NLS-1$
			root.setAttribute("version", String.valueOf(ProfileVersioner.CURRENT_VERSION)); //$NON-NLS-1$
			document.appendChild(root);
			for (CustomProfile profile : profiles) {
				Element element = document.createElement("profile"); //$NON-NLS-1$
				element.setAttribute("kind", "CodeFormatterProfile"); //$NON-NLS-1$ //$NON-NLS-2$
				element.setAttribute("name", profile.name); //$NON-NLS-1$
				element.setAttribute("version", String.valueOf(profile.version)); //$NON-NLS-1$
				root.appendChild(element);
				profile.settings.forEach((id, value) -> {
					Element setting = document.createElement("setting"); //$NON-NLS-1$
					setting.setAttribute("id", id); //$NON-NLS-1$
					setting.setAttribute("value", value); //$NON-NLS-1$
					element.appendChild(setting);
				});
			}
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
			IEclipsePreferences node = scope.getNode(CUIPlugin.PLUGIN_ID);
			node.put(PROFILES_KEY, xml.toString());
			node.flush();
		} catch (Exception e) {
			throw new CoreException(Status.error("Cannot write formatter profiles", e)); //$NON-NLS-1$
		}
	}
}
