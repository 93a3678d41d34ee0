/*
 * Stand-in for the Stellar model library's ExtensionDescription: a model that an installed
 * plug-in registers, its URI and its key/value pairs (such as type=com.st.stellar.noc.registers).
 */
package com.st.stellar.model.lib.extension;

import java.util.Map;

import org.eclipse.emf.common.util.URI;

public class ExtensionDescription {
	private final URI uri;
	private final Map<String, String> keyValuePairs;

	public ExtensionDescription(URI uri, Map<String, String> keyValuePairs) {
		this.uri = uri;
		this.keyValuePairs = keyValuePairs;
	}

	public URI getURI() {
		return uri;
	}

	public Map<String, String> getKeyValuePairs() {
		return keyValuePairs;
	}
}
