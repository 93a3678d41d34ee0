/*
 * Checks the language end to end on the sample configuration and its register model: parsing and
 * linking, NocHelper's reading of registers and values, validation and its quick fixes, the value
 * bounds the validator reports, adding default fields, and the header generator. Tests that change
 * a document first copy it into a temporary folder together with noc.spirit, so the sample files
 * stay untouched.
 */
package com.st.stellar.noc;

import static org.junit.Assert.*;

import com.st.stellar.noc.NocHelper.NocHelper;
import com.st.stellar.noc.adapters.CrossReferenceAdapter;
import com.st.stellar.noc.nocCfg.Configuration;
import com.st.stellar.noc.nocCfg.FieldInstance;
import com.st.stellar.noc.nocCfg.Initiator;
import com.st.stellar.noc.nocCfg.RegisterConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolution;
import org.eclipse.xtext.validation.Issue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.spiritconsorsium.xml.spiritmodel.Spirit.BusInterfaceType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.ComponentType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.FieldType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.RegisterType;

public class NocCfgLanguageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	final NocHelper helper = NocHelper.getInstance();

	@Test
	public void parsesAndLinksTheSampleToItsModel() throws Exception {
		Configuration cfg = Samples.model(Samples.open("conf1.noccfg"));
		// The error list is the failure message, so a failing parse shows its errors.
		assertTrue(cfg.eResource().getErrors().toString(), cfg.eResource().getErrors().isEmpty());
		assertEquals("noc.spirit", cfg.getIncludes().getImportURI());
		BusInterfaceType init0 = cfg.getInitiators().get(0).getName();
		assertFalse(init0.eIsProxy());
		assertEquals("INIT0", init0.getName());
		// The linked bus interface must have references recorded by the adapter.
		assertFalse(CrossReferenceAdapter.get(init0).isEmpty());
		FieldInstance mode = cfg.getInitiators().get(0).getConfigs().get(0).getProperties().get(0);
		assertEquals("MODE", mode.getAttr().getName());
		// The field's container is its register, whose name starts with the address block's name.
		assertEquals("INIT0_QosGenerator_Mode", ((RegisterType) mode.getAttr().eContainer()).getName());
	}

	@Test
	public void nocHelperReadsTheRegisterModel() throws Exception {
		Configuration cfg = Samples.model(Samples.open("conf1.noccfg"));
		Initiator initiator = cfg.getInitiators().get(0);
		RegisterConfig config = initiator.getConfigs().get(0);
		List<RegisterType> registers = helper.getRegisters(config);
		// The config's block holds four registers. The third is ExtControl, the name left once the
		// block name and '_' are taken off.
		assertEquals(4, registers.size());
		RegisterType extControl = registers.get(2);
		assertEquals("ExtControl", helper.alias(extControl));
		assertEquals("INIT0_QosGenerator", helper.addressBlockName(extControl));
		// defaultRawValue shifts the register's reset value right by the field's bit offset, masks
		// it to the field's width and prints it as upper-case hex after 0x.
		assertEquals("0x1", helper.defaultRawValue(extControl, extControl.getField().get(1)));
		assertEquals("0x42", helper.defaultRawValue(extControl, extControl.getField().get(2)));
		assertEquals(31, helper.getLongValue("0x1F"));
		assertEquals(12, helper.getLongValue("12"));
		// Quotes are stripped before parsing, so '0x3' reads as 3.
		assertEquals(3, helper.getLongValue("'0x3'"));
		FieldType mode = registers.get(0).getField().get(0);
		// A number maps to its enumerated name (0x2 is BYPASS). The quoted 'LIMITER' is unquoted,
		// fails to parse as a number and comes back as the plain text.
		assertEquals("BYPASS", helper.valueAsString(mode, "0x2"));
		assertEquals("LIMITER", helper.valueAsString(mode, "'LIMITER'"));
		// A field with no enumerated name for the value shows the number as written.
		assertEquals("0x5", helper.valueAsString(registers.get(1).getField().get(0), "0x5"));
		// A config name that matches no address block of the memory map yields an empty register
		// list.
		config.setName("Unknown");
		assertTrue(helper.getRegisters(config).isEmpty());
		ComponentType component = (ComponentType) initiator.getName().eContainer();
		// The component's third bus interface yields no memory map.
		assertNull(helper.memoryMap(component.getBusInterface().get(2)));
	}

	@Test
	public void validationFindsTheThreeFaultsAndTheirFixesMendThem() throws Exception {
		// The sample itself must validate without issues.
		assertTrue(Samples.START.validate(Samples.open("conf1.noccfg")).isEmpty());
		XtextDocument document = Samples.copy(folder.getRoot(), "faults.noccfg");
		List<Issue> issues = Samples.START.validate(document);
		List<String> codes = new ArrayList<String>();
		for (Issue issue : issues) {
			codes.add(issue.getCode());
		}
		// Issues are expected in this order: the output folder, then the register config name,
		// then the field instance value.
		assertEquals("[com.st.stellar.noc.invalidOutputFolder, com.st.stellar.noc.invalidRegisterConfigName, com.st.stellar.noc.invalidFieldInstanceValue]", codes.toString());
		List<IssueResolution> fieldFixes = Samples.START.fixes(document, issues.get(2));
		// The value fix offers four choices, labelled by quoted names. The second one applied
		// gives Mode.MODE = 'LIMITER'.
		assertEquals("'FIXED'", fieldFixes.get(0).getLabel());
		assertEquals(4, fieldFixes.size());
		fieldFixes.get(1).apply();
		Samples.START.fixes(document, issues.get(1)).get(0).apply();
		Samples.START.fixes(document, issues.get(0)).get(0).apply();
		String fixed = document.get();
		assertTrue(fixed, fixed.contains("output \"/gen\"") && fixed.contains("\tINIT0_QosGenerator {\n\t}") && fixed.contains("Mode.MODE = 'LIMITER'"));
		// The fixed text, written afresh, must validate without issues.
		assertTrue(Samples.START.validate(Samples.write(folder.getRoot(), fixed)).isEmpty());
	}

	@Test
	public void valueRulesOfTheValidator() throws Exception {
		XtextDocument document = Samples.write(folder.getRoot(), "configuration t output \"gen\" include \"noc.spirit\"\n"
				+ "initiator INIT0 { INIT0_QosGenerator { Mode.MODE = 0x3 ExtControl.SOCKETQOSEN = 0x2 Priority.P0 = '7' Priority.P1 = 'x' } }");
		List<String> data = new ArrayList<String>();
		for (Issue issue : Samples.START.validate(document)) {
			data.add(String.join(",", issue.getData()));
		}
		// Exactly two issues are expected, their data being the bounds 0x0,0x1 and 0x0,0x7 of the
		// allowed value.
		assertEquals("[0x0,0x1, 0x0,0x7]", data.toString());
	}

	@Test
	public void addDefaultRegisterFieldsSetsTheResetValuesOnce() throws Exception {
		XtextDocument document = Samples.copy(folder.getRoot(), "conf1.noccfg");
		int offset = document.get().indexOf("Priority.P0");
		// Adding fields at the offset of Priority.P0 fills in the register config that encloses
		// it.
		Samples.START.addFields(document, offset);
		String once = document.get();
		// Missing writable fields get their reset values, an enumerated one as its quoted name.
		// ID_CORE is not added, and MODE, already set, appears just once.
		assertTrue(once, once.contains("Priority.P1 = 0x3") && once.contains("ExtControl.SOCKETQOSEN = 0x1") && once.contains("ExtControl.URGENCY = 'MEDIUM'"));
		assertFalse(once, once.contains("ID_CORE"));
		assertTrue(once, once.contains("Mode.MODE = 'BYPASS'") && once.indexOf("Mode.MODE") == once.lastIndexOf("Mode.MODE"));
		// A second run finds every field set and leaves the text unchanged.
		Samples.START.addFields(document, offset);
		assertEquals(once, document.get());
		// The filled-in config holds five field instances.
		assertEquals(5, Samples.model(Samples.write(folder.getRoot(), once)).getInitiators().get(0).getConfigs().get(0).getProperties().size());
	}

	@Test
	public void generatorWritesTheConfiguredRegisterValues() throws Exception {
		XtextDocument document = Samples.copy(folder.getRoot(), "conf1.noccfg");
		List<File> written = Samples.START.generate(document, folder.getRoot());
		// The header is written to conf1/conf1.h under the given root.
		assertEquals(new File(folder.getRoot(), "conf1/conf1.h").getCanonicalFile(), written.get(0).getCanonicalFile());
		String text = Samples.text(written.get(0));
		// Each configured register becomes a #define of its full name with an eight-digit hex
		// value, and ExtControl gets no define.
		assertTrue(text, text.contains("#define INIT0_QosGenerator_Mode 0x00000002\n#define INIT0_QosGenerator_Priority 0x00000305\n"));
		assertFalse(text, text.contains("ExtControl"));
	}
}
