/*
 * Builds the editor outline with Xtext's default tree structure, adding nothing.
 */
package com.st.stellar.noc.ui.outline;

import org.eclipse.xtext.ui.editor.outline.impl.DefaultOutlineTreeProvider;

public class NocCfgOutlineTreeProvider extends DefaultOutlineTreeProvider {

}
