package com.ti.ccstudio.internal.ui.support;

import com.ti.ccstudio.ui.CCStudioUIPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The files that support reports are made of: the workspace log, a system summary and the installed bundles.
 */
public class EclipseSupportActivity {
	public static IPath getWSLogFilePath() {
		return Platform.getLogFileLocation();
	}

	/**
	 * @return a file in the plug-in's state location, just written with the JVM's system properties
	 */
	public static File getSystemSummaryFile() throws IOException {
		// Each call overwrites the previous summary.
		return store(System.getProperties(), "systemSummary.properties"); //$NON-NLS-1$
	}

	/**
	 * @return a properties file in the plug-in's state location, just written with the installed bundles and
	 *         their versions
	 */
	public static File getCCSPropertiesFile() throws IOException {
		Properties bundles = new Properties();
		for (Bundle bundle : CCStudioUIPlugin.getDefault().getBundle().getBundleContext().getBundles()) {
			// Keys are symbolic names, so when several versions of a bundle are installed, only
			// the last one listed is kept.
			bundles.put(bundle.getSymbolicName(), bundle.getVersion().toString());
		}
		return store(bundles, "ccs.properties"); //$NON-NLS-1$
	}

	/**
	 * Any earlier content of the file is replaced, and the stream is closed even when store
	 * throws.
	 */
	private static File store(Properties properties, String name) throws IOException {
		File file = CCStudioUIPlugin.getDefault().getStateLocation().append(name).toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
		return file;
	}
}
