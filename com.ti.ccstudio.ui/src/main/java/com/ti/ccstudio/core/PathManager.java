/*
 * A single shared instance that turns the platform install location into an absolute file path and
 * appends the DebugServer folder to it.
 */
package com.ti.ccstudio.core;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * The folders of the installation.
 */
public class PathManager {
	public static final PathManager INSTANCE = new PathManager();

	private PathManager() {
	}

	public IPath getDebugServerDir() {
		return new Path(new File(Platform.getInstallLocation().getURL().getFile()).getAbsolutePath())
				.append("DebugServer"); //$NON-NLS-1$
	}
}
