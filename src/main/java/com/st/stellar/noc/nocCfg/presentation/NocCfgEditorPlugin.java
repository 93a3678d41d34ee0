/*
 * Gives EMF a plug-in singleton with no delegate resource locators and a null plug-in resource
 * locator.
 */
package com.st.stellar.noc.nocCfg.presentation;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * The NocCfg editor's resource locator: images under icons/.
 */
public final class NocCfgEditorPlugin extends EMFPlugin {
	public static final NocCfgEditorPlugin INSTANCE = new NocCfgEditorPlugin();

	public NocCfgEditorPlugin() {
		super(new ResourceLocator[] {});
	}

	@Override
	public ResourceLocator getPluginResourceLocator() {
		return null;
	}
}
