/*
 * Drives the configuration editor's UI services through the shared start and injector: content
 * assist, hovers, outline labels, the classes plugin.xml names, the auto-edit strategies and the
 * editor property tester. Documents are either opened from the sample folder or written into a
 * temporary folder beside a copy of noc.spirit, so that their include resolves. The injector is
 * the one Samples.START holds, created once in Samples' static setup.
 */
package com.st.stellar.noc;

import static org.junit.Assert.*;

import com.google.inject.Injector;
import com.st.stellar.noc.nocCfg.Configuration;
import com.st.stellar.noc.noccfg.ui.autoedit.NocCfgEditStrategyProvider;
import com.st.stellar.noc.noccfg.ui.handler.NocCfgEditorPropertyTester;
import com.st.stellar.noc.noccfg.ui.validation.MyValidatingEditingCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.xtext.ui.editor.IXtextEditorCallback;
import org.eclipse.xtext.ui.editor.autoedit.AbstractEditStrategyProvider;
import org.eclipse.xtext.ui.editor.hover.IEObjectHoverProvider;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Attr;
import org.w3c.dom.NodeList;

public class NocCfgEditorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	final Injector injector = Samples.START.injector;

	static final String HEAD = "configuration t\noutput \"t\"\ninclude \"noc.spirit\"\n";

	/**
	 * The text marks the cursor with '|'. The bar is removed before writing, and its index in the
	 * marked text is the completion offset, which still holds because nothing before the bar
	 * changes.
	 */
	List<String> complete(String text) throws Exception {
		XtextDocument document = Samples.write(folder.getRoot(), text.replace("|", ""));
		return Samples.START.complete(document, text.indexOf('|'));
	}

	@Test
	public void contentAssistProposesInitiatorsAndFields() throws Exception {
		// With INIT0 already given a block, INIT1 is the only initiator expected.
		assertEquals(Arrays.asList("INIT1"), complete(HEAD + "initiator INIT0 { }\ninitiator |"));
		List<String> fields = complete(HEAD + "initiator INIT0 {\n\tINIT0_QosGenerator {\n\t\tMode.MODE = 'FIXED'\n\t\t|\n\t}\n}\n");
		assertTrue(fields.toString(), fields.containsAll(Arrays.asList("Priority.P0", "Priority.P1", "ExtControl.SOCKETQOSEN", "ExtControl.URGENCY")));
		// Neither the field already set (Mode.MODE) nor ExtControl.ID_CORE may be proposed.
		assertFalse(fields.toString(), fields.contains("Mode.MODE") || fields.contains("ExtControl.ID_CORE"));
		assertTrue(complete(HEAD + "initiator INIT0 {\n\t|").contains("INIT0_QosGenerator"));
		assertTrue(complete("configuration t\noutput \"t\"\ninclude |").contains("noc.spirit"));
	}

	@Test
	public void contentAssistProposesFieldValues() throws Exception {
		String init0 = HEAD + "initiator INIT0 {\n\tINIT0_QosGenerator {\n\t\t";
		// Enumerated fields propose their value names in sorted order, while SOCKETQOSEN proposes
		// hexadecimal numbers.
		assertEquals(Arrays.asList("HIGH", "LOW", "MEDIUM"), complete(init0 + "ExtControl.URGENCY = |\n\t}\n}\n"));
		assertEquals(Arrays.asList("0x0", "0x1"), complete(init0 + "ExtControl.SOCKETQOSEN = |\n\t}\n}\n"));
		assertEquals(Arrays.asList("BYPASS", "FIXED", "LIMITER"), complete(init0 + "Mode.MODE = |\n\t}\n}\n"));
		// The same field under INIT1 proposes plain numbers, so the proposals follow the
		// initiator's own register model.
		assertEquals(Arrays.asList("0", "2"), complete(HEAD + "initiator INIT1 {\n\tINIT1_QosGenerator {\n\t\tMode.MODE = |\n\t}\n}\n"));
	}

	@Test
	public void hoverShowsTheSpiritDescriptions() throws Exception {
		XtextDocument document = Samples.open("conf1.noccfg");
		// Hovering at the offset of "INIT0 {" shows the bus interface's name in bold and each
		// description line ending in <br>.
		String busInterface = Samples.START.hover(document, document.get().indexOf("INIT0 {"));
		assertTrue(busInterface, busInterface.contains("<b>INIT0</b>") && busInterface.contains("First initiator of the NoC.<br> Its QoS generator shapes the traffic.<br>"));
		String field = Samples.START.hover(document, document.get().indexOf("MODE ="));
		assertTrue(field, field.contains("<b>MODE</b>") && field.contains("QoS mode.<br>"));
		IEObjectHoverProvider provider = injector.getInstance(IEObjectHoverProvider.class);
		Configuration cfg = Samples.model(document);
		// The hover provider is also asked directly: a field instance yields info, while the
		// include element yields none.
		assertNotNull(provider.getHoverInfo(cfg.getInitiators().get(0).getConfigs().get(0).getProperties().get(0), null, null).getInfo());
		assertNull(provider.getHoverInfo(cfg.getIncludes(), null, null).getInfo());
	}

	@Test
	public void outlineShowsBusInterfacesAndFieldValues() throws Exception {
		String outline = Samples.START.outline(Samples.open("conf1.noccfg"));
		// The outline indents two spaces per level and shows each field instance with its value
		// after an arrow, an enumerated value by its name.
		assertTrue(outline, outline.contains("\n    INIT0\n      INIT0_QosGenerator\n        Mode.MODE -> BYPASS\n        Priority.P0 -> 0x5\n"));
		// NONE is no bus interface of the model, so the initiator, its config and the field
		// instance stay unlinked.
		Configuration cfg = Samples.model(Samples.write(folder.getRoot(), HEAD + "initiator NONE { X { Y.Z = 1 } }"));
		ILabelProvider labels = injector.getInstance(ILabelProvider.class);
		// The unlinked initiator's label must not throw, and the unlinked field instance's label
		// must be empty.
		labels.getText(cfg.getInitiators().get(0));
		assertEquals("", labels.getText(cfg.getInitiators().get(0).getConfigs().get(0).getProperties().get(0)));
	}

	@Test
	public void pluginXmlNamesClassesTheInjectorCreates() throws Exception {
		// Every class and contributorClass attribute in plugin.xml is read. A value of the form
		// factory:class is created through the executable extension factory.
		NodeList nodes = (NodeList) javax.xml.xpath.XPathFactory.newInstance().newXPath().evaluate("//@class | //@contributorClass",
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml")), javax.xml.xpath.XPathConstants.NODESET);
		int created = 0;
		for (int i = 0; i < nodes.getLength(); i++) {
			String[] value = ((Attr) nodes.item(i)).getValue().split(":");
			// Class.forName on the last part fails the test if a named class does not exist.
			Class<?> type = Class.forName(value[value.length - 1]);
			if (value.length > 1) {
				assertEquals("com.st.stellar.noc.ui.NocCfgExecutableExtensionFactory", Class.forName(value[0]).getName());
				// XtextEditor is the one class behind the factory left out. The injector must
				// create every other one, seven in all.
				if (!type.getSimpleName().equals("XtextEditor")) {
					assertNotNull(injector.getInstance(type));
					created++;
				}
			}
		}
		assertEquals(7, created);
		assertTrue(injector.getInstance(IXtextEditorCallback.class) instanceof MyValidatingEditingCallback);
		// no validation pass on save, so no editor is asked for
		injector.getInstance(IXtextEditorCallback.class).afterSave(null);
	}

	@Test
	public void editStrategiesAddFieldInstanceAndLeaveBracesOpen() throws Exception {
		List<IAutoEditStrategy> strategies = new ArrayList<IAutoEditStrategy>();
		// The strategies are collected for the default content type from the provider the injector
		// gives.
		injector.getInstance(AbstractEditStrategyProvider.class).getStrategies((org.eclipse.jface.text.source.ISourceViewer) Samples.START.viewer(Samples.open("conf1.noccfg"), true), IDocument.DEFAULT_CONTENT_TYPE).forEach(strategies::add);
		assertTrue(strategies.stream().anyMatch(s -> s instanceof NocCfgEditStrategyProvider.AddFieldInstance));
		XtextDocument document = Samples.open("conf1.noccfg");
		DocumentCommand typed = new DocumentCommand() {
		};
		typed.doit = true;
		// "INIT0 {" is seven characters long, so adding six lands on INIT0's existing opening
		// brace, where a further '{' is typed.
		typed.offset = document.get().indexOf("INIT0 {") + 6;
		typed.text = "{";
		// A caret offset of -1 asks for no caret move.
		typed.caretOffset = -1;
		for (IAutoEditStrategy strategy : strategies) {
			strategy.customizeDocumentCommand(document, typed);
		}
		// No strategy may add a closing brace or field instances here: the typed text must stay a
		// lone '{'.
		assertEquals("{", typed.text);
	}

	@Test
	public void propertyTesterAnswersOnlyForNocCfgEditors() {
		NocCfgEditorPropertyTester tester = new NocCfgEditorPropertyTester();
		// A plain object is no editor, so neither the languageName property nor an unknown one
		// tests true.
		assertFalse(tester.test(new Object(), "languageName", null, "com.st.stellar.noc.NocCfg"));
		assertFalse(tester.test(new Object(), "other", null, "com.st.stellar.noc.NocCfg"));
	}
}
