// Stand-in for CDT's C editor: a plain text editor that hands out its source viewer.
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextEditor;

public class CEditor extends TextEditor {
	public ISourceViewer getViewer() {
		return getSourceViewer();
	}
}
