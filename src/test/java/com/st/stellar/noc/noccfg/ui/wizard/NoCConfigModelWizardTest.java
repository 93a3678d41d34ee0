/*
 * Runs the new configuration wizard without a workbench. It checks the default file name, the
 * models offered on the model page and the model the wizard creates for the chosen spirit file.
 * The created model is saved to a temporary file and reopened through the start to check its name,
 * output folder and include.
 */
package com.st.stellar.noc.noccfg.ui.wizard;

import static org.junit.Assert.*;

import com.st.stellar.noc.Samples;
import com.st.stellar.noc.nocCfg.Configuration;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NoCConfigModelWizardTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createsAConfigurationForTheChosenModel() throws Exception {
		// Touching Samples.START runs Samples' static setup, which sets the stellar.models
		// property before the wizard looks up its models.
		assertNotNull(Samples.START);
		NoCConfigModelWizard wizard = new NoCConfigModelWizard() {
			// the file page's control needs the workspace: no file chosen there yet
			@Override
			public IFile getModelFile() {
				return null;
			}
		};
		wizard.init(null, StructuredSelection.EMPTY);
		assertNotNull(wizard.getDefaultPageImage());
		wizard.addPages();
		assertEquals("conf1.noccfg", wizard.newFileCreationPage.getFileName());
		Shell shell = new Shell(Display.getDefault());
		wizard.chooseModelPage.createControl(shell);
		String model = URI.createFileURI(new File(Samples.FOLDER, "noc.spirit").getAbsolutePath()).toString();
		// The sample noc.spirit, as an absolute file URI, is the only model offered.
		assertEquals(Arrays.asList(model), Arrays.asList(wizard.chooseModelPage.NocModelField.getItems()));
		wizard.chooseModelPage.NocModelField.select(0);
		assertTrue(wizard.chooseModelPage.isPageComplete());

		File file = new File(folder.getRoot(), "conf1.noccfg");
		Resource resource = new ResourceSetImpl().createResource(URI.createFileURI(file.getAbsolutePath()));
		resource.getContents().add(wizard.createInitialModel(resource));
		resource.save(null);
		shell.dispose();
		Configuration cfg = Samples.model(Samples.START.open(file));
		assertEquals("conf1", cfg.getName());
		assertEquals("conf1", cfg.getOutputFolder());
		assertEquals(model, cfg.getIncludes().getImportURI());
		// The include resolves: loading it through the reopened resource's resource set gives a
		// component whose first bus interface is INIT0.
		assertEquals("INIT0", ((org.spiritconsorsium.xml.spiritmodel.Spirit.ComponentType) cfg.eResource().getResourceSet()
				.getResource(URI.createURI(model), true).getContents().get(0)).getBusInterface().get(0).getName());
	}
}
