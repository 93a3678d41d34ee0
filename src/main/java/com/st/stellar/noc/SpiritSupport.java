/*
 * Makes SPIRIT models in .spirit files loadable and linkable: spirit files are mapped to EMF's XMI
 * factory, then Xtext's generic resource support registers its services with a module naming the
 * language and extension.
 */
package com.st.stellar.noc;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.xtext.resource.generic.AbstractGenericResourceRuntimeModule;
import org.eclipse.xtext.resource.generic.AbstractGenericResourceSupport;

import com.google.inject.Module;

/**
 * Loads and indexes SPIRIT register models (*.spirit, XMI) for NocCfg's include and linking.
 */
public class SpiritSupport extends AbstractGenericResourceSupport {
	@Override
	public void registerServices(boolean force) {
		// The global registry serves every resource set lacking its own factory for the extension.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("spirit", new XMIResourceFactoryImpl());
		super.registerServices(force);
	}

	@Override
	protected Module createGuiceModule() {
		return new AbstractGenericResourceRuntimeModule() {
			@Override
			protected String getLanguageName() {
				return "org.spiritconsorsium.Spirit";
			}

			@Override
			protected String getFileExtensions() {
				return "spirit";
			}
		};
	}
}
