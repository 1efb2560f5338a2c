package com.ti.ccstudio.resource.explorer;

/**
 * The resource explorer, whose nodes are workspace paths such as /project/src/main.c.
 */
public interface IResourceExplorer {
	/**
	 * Selects the resource at the workspace path given as node.
	 */
	void selectNode(String node);
}
