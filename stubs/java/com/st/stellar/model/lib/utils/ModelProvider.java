/*
 * Stand-in for the Stellar model library's ModelProvider. The registered models are read from the
 * file the system property "stellar.models" names, one a line: "<uri> key=value ...", a relative
 * URI being taken from that file's folder. The local models are the files in the folder of the
 * resource (standing in for its project), as URIs relative to it.
 */
package com.st.stellar.model.lib.utils;

import com.st.stellar.model.lib.extension.ExtensionDescription;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class ModelProvider {
	private static final ModelProvider INSTANCE = new ModelProvider();

	public static ModelProvider getInstance() {
		return INSTANCE;
	}

	/** The registered models whose file extension is ext. */
	public List<ExtensionDescription> getModels(String ext) {
		List<ExtensionDescription> result = new ArrayList<ExtensionDescription>();
		String setting = System.getProperty("stellar.models");
		if (setting == null) {
			return result;
		}
		File file = new File(setting).getAbsoluteFile();
		URI base = URI.createFileURI(file.getPath());
		try {
			for (String line : Files.readAllLines(file.toPath())) {
				String[] words = line.trim().split("\\s+");
				URI uri = URI.createURI(words[0]);
				if (line.trim().isEmpty() || line.startsWith("#") || !ext.equals(uri.fileExtension())) {
					continue;
				}
				Map<String, String> pairs = new HashMap<String, String>();
				for (int i = 1; i < words.length; i++) {
					String[] pair = words[i].split("=", 2);
					pairs.put(pair[0], pair.length > 1 ? pair[1] : "");
				}
				result.add(new ExtensionDescription(uri.isRelative() ? uri.resolve(base) : uri, pairs));
			}
		} catch (IOException e) {
			throw new IllegalStateException("stellar.models: " + e.getMessage(), e);
		}
		return result;
	}

	/** The files with one of the extensions in the resource's folder, relative to it. */
	public List<URI> getLocalModels(Resource resource, List<String> exts) {
		if (resource == null || !resource.getURI().isFile()) {
			return new ArrayList<URI>();
		}
		Path folder = Paths.get(resource.getURI().toFileString()).toAbsolutePath().getParent();
		try (Stream<Path> files = Files.walk(folder)) {
			return files.filter(p -> exts.contains(URI.createFileURI(p.toString()).fileExtension())).sorted()
					.map(p -> URI.createURI(folder.relativize(p).toString().replace(File.separatorChar, '/'))).collect(Collectors.toList());
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
