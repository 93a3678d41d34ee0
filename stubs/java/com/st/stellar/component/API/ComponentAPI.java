/*
 * Stand-in for Stellar Studio's ComponentAPI: the host refreshes its workbench and model tree
 * after a file is created. There is no such host here, so nothing is refreshed.
 */
package com.st.stellar.component.API;

import org.eclipse.emf.ecore.resource.Resource;

public class ComponentAPI {
	public static void refreshApplication(Resource resource) {
	}
}
