package com.st.stellar.noc;

import com.st.stellar.noc.example.NocCfgStart;
import com.st.stellar.noc.nocCfg.Configuration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.xtext.ui.editor.model.XtextDocument;

/** The start's injector and the sample files, shared by the tests. */
public class Samples {
	public static final File FOLDER = new File("example/sample");
	public static final NocCfgStart START;

	static {
		// Set before START is built, so the registered model list is found from the first use.
		System.setProperty("stellar.models", new File(FOLDER, "models.txt").getPath());
		START = new NocCfgStart();
	}

	public static XtextDocument open(String name) throws Exception {
		return START.open(new File(FOLDER, name));
	}

	/** A configuration beside a copy of the sample model. */
	public static XtextDocument write(File folder, String text) throws Exception {
		// REPLACE_EXISTING lets several writes share one folder.
		Files.copy(new File(FOLDER, "noc.spirit").toPath(), new File(folder, "noc.spirit").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Every write uses this name, so a later write to the same folder replaces the earlier
		// configuration.
		File file = new File(folder, "test.noccfg");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return START.open(file);
	}

	/** A sample configuration beside a copy of the sample model. */
	public static XtextDocument copy(File folder, String name) throws Exception {
		return write(folder, text(new File(FOLDER, name)));
	}

	public static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static Configuration model(XtextDocument document) {
		// The configuration is the first root of the resource, read under the document's read
		// lock.
		return document.readOnly(r -> (Configuration) r.getContents().get(0));
	}
}
