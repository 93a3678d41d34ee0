/*
 * Runs a two-page wizard that creates a NoC configuration model file: the first page picks the
 * target container and file name, the second offers candidate NoC models in a combo. The combo is
 * filled from registered spirit models typed as NoC registers, followed by the .spirit files that
 * a resource visitor finds in the project of the chosen file. On finish, an EMF resource is
 * created for the file and seeded with a Configuration that includes the chosen model. The
 * resource is saved as UTF-8, then the file is selected in the active view and opened in its
 * default editor.
 */
package com.st.stellar.noc.noccfg.ui.wizard;

import com.st.stellar.component.API.ComponentAPI;
import com.st.stellar.model.lib.extension.ExtensionDescription;
import com.st.stellar.model.lib.utils.ModelProvider;
import com.st.stellar.noc.nocCfg.Configuration;
import com.st.stellar.noc.nocCfg.Include;
import com.st.stellar.noc.nocCfg.NocCfgFactory;
import com.st.stellar.noc.nocCfg.NocCfgPackage;
import com.st.stellar.noc.nocCfg.presentation.NocCfgEditorPlugin;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;

public class NoCConfigModelWizard extends Wizard implements INewWizard {

    /** The file creation page of this wizard. */
	protected NocCfgFileNamePage newFileCreationPage;
	/** The model page of this wizard. */
	protected NocCfgChooseModelPage chooseModelPage;
	/** The selected workbench. */
	protected IWorkbench workbench;
	/**
	 * Errors from building or saving the model and from scanning the project are only written
	 * here, not shown to the user.
	 */
	static final Logger LOG = Logger.getLogger(NoCConfigModelWizard.class);
	

 // The NoC package and factory.
  //
  protected NocCfgPackage nocCfgPackage = NocCfgPackage.eINSTANCE;
  /**
   * Depends on nocCfgPackage being set first, which holds because fields initialise in declaration
   * order.
   */
  protected NocCfgFactory nocCfgFactory = nocCfgPackage.getNocCfgFactory();

  // The already selected workbench source
  //
  protected IStructuredSelection selection;
	
  
  
	/**
	 * @param workbench
	 * @param selection
	 */

	public void init(
			IWorkbench workbench,
			IStructuredSelection selection) {
		this.workbench = workbench;
		// Kept for addPages, which derives the default container and file name from the first
		// selected element.
		this.selection = selection;
		setWindowTitle("Creation of a NoC configuration");
		setDefaultPageImageDescriptor(ExtendedImageRegistry.INSTANCE.getImageDescriptor(NocCfgEditorPlugin.INSTANCE.getImage("full/wizban/NewNocCfg")));
	}
	
	/**
	 * @return the registered NoC register models and the local model files
	 */
	protected Collection<URI> getNoCModels() {
		
		// Registered models are added before local ones, so the entry at index 0, which the combo
		// selects by default, is a registered model whenever one exists.
		List<URI> list = new ArrayList<URI>();
		
		/*
		 * Get the models from ModelProvider
		 */
		ModelProvider provider = ModelProvider.getInstance();
	
		// Only descriptions whose type key equals the NoC registers id are kept; other spirit
		// models are skipped.
		for (ExtensionDescription desc: provider.getModels("spirit")) {
			String type =(String) desc.getKeyValuePairs().get("type");
			if ("com.st.stellar.noc.registers".equals(type))
				//registers model
				list.add(desc.getURI());
		}
		
		/*
		 * Get the Models from Local project
		 */
		String[] extensionsToBeChecked = {"spirit"};
		// getModelFile returns null while no container is set, and getLocalModels then returns an
		// empty list, so only registered models are offered.
		Collection<URI> localModels = getLocalModels(getModelFile(), Arrays.asList(extensionsToBeChecked));
		for (URI uri: localModels) {
			list.add(uri);
		}
		
		return list;
	}
	
	/**
	 * Returns the last URI segment without its final extension, e.g. .../conf1.noccfg gives conf1
	 * and a.b.noccfg gives a.b; returns null when the URI has no segments or the last segment has
	 * no dot.
	 */
	private String fileName(URI uri) {
		
		int len = uri.segmentCount();
		
		if (len == 0) 
			return null;
		
		String lastSegment = uri.segment(len - 1);
		
		int i = lastSegment.lastIndexOf('.');
		
		return i < 0 ? null : lastSegment.substring(0, i);
	}

	/**
	 * Builds the root object saved into the new file, reading the chosen model from
	 * chooseModelPage, so that page must already exist.
	 */
	protected EObject createInitialModel(Resource resource) {
	    Configuration cfg = nocCfgFactory.createConfiguration();
		cfg.setName(fileName(resource.getURI()));
		Include incl = nocCfgFactory.createInclude();
		try {
		// The combo text is URL-decoded, so escapes such as %20 in the listed URI become plain
		// characters in the stored import URI.
		String decodedUri = URLDecoder.decode(this.chooseModelPage.getModelURI().toString(), "UTF-8");
		incl.setImportURI(decodedUri);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cfg.setIncludes(incl);
		// For a file conf1.noccfg this gives both the name and the output folder conf1.
		cfg.setOutputFolder(cfg.getName());
		return cfg;
	}

	public boolean performFinish() {
		
		final IFile modelFile = getModelFile();
		// Runs the model creation as a workspace modify operation, so creating and saving the file
		// happens as one workspace change.
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor progressMonitor) {
				try {
					// Create a resource set
					//
					ResourceSet resourceSet = new ResourceSetImpl();
			
					// Get the URI of the model file.
					//
					URI fileURI = URI.createPlatformResourceURI(modelFile.getFullPath().toString(), true);
					// Create a resource for this file.
					//
					Resource resource = resourceSet.createResource(fileURI);
					
					// The implementation shown never returns null; the check only matters for
					// overrides, and an empty resource is then still saved.
					EObject rootObject = createInitialModel(resource);
					if (rootObject != null) {
						resource.getContents().add(rootObject);
					}
					
					// Save the contents of the resource to the file system.
					//
					Map<Object, Object> options = new HashMap<Object, Object>();
					options.put("ENCODING", "UTF-8");
					
					resource.save(options);

                    // here we force the workbench and model tree to refresh after file creation
                    ComponentAPI.refreshApplication(resource);
				}
				catch (Exception exception) {
					// Any failure while building, saving or refreshing is only logged, so the
					// wizard still goes on to select and open the file.
					LOG.error(exception);
				}
				finally {
					progressMonitor.done();
				}
			}
		};

		try {
		
		// fork=false runs the operation on the UI thread and cancelable=false disables cancelling;
		// it completes before the file is selected and opened below.
		getContainer().run(false, false, operation);
		
		// Select the new file resource in the current view.
		//
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		final IWorkbenchPage page = workbenchWindow.getActivePage();
		final IWorkbenchPart activePart = page.getActivePart();
		if (activePart instanceof ISetSelectionTarget) {
			final ISelection targetSelection = new StructuredSelection(modelFile);
			// The selection is posted to the display thread asynchronously, so it takes effect
			// after this method returns.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					((ISetSelectionTarget)activePart).selectReveal(targetSelection);
				}
			});
		}
		
		// Open an editor on the new file.
		//
		try {
			// The editor id is the workbench default editor for the file's name.
			page.openEditor(new FileEditorInput(modelFile),
			              workbench.getEditorRegistry().getDefaultEditor(modelFile.getFullPath().toString()).getId());
		}
		catch (PartInitException exception) {
			MessageDialog.openError(workbenchWindow.getShell(), "Open Editor", exception.getMessage());
			// Returning false keeps the wizard open even though the file has already been created
			// and saved.
			return false;
		}

		return true;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * First page: the standard workspace file creation page, whose container path and file name
	 * define the new model file.
	 */
	public class NocCfgFileNamePage extends WizardNewFileCreationPage {

		/**
		 * Pass in the selection.
		 */
		public NocCfgFileNamePage(
				String pageId,
				IStructuredSelection selection) {
			super(pageId, selection);
		}

		/**
		 * The framework calls this to see if the file is correct.
		 */
		protected boolean validatePage() {
			if (super.validatePage()) {
				
				// No additional checks so far.
				
				return true;
			}

			return false;
		}

		
		/**
		 * Get the file from the page.
		 */
		public IFile getModelFile() {
			// Null until a container path is set; getLocalModels treats that as no project to
			// scan.
			if (getContainerFullPath() != null)
				return ResourcesPlugin.getWorkspace().getRoot().getFile(getContainerFullPath().append(getFileName()));
			
			return null;
		}
	}
	
	
	/**
	 * Second page: a combo of candidate NoC model URIs, complete only while the combo text equals
	 * one of those URIs.
	 */
	public class NocCfgChooseModelPage extends WizardPage {
		
		public NocCfgChooseModelPage(String pageId) {
			super(pageId);
		}
		
		/**
		 * A field in which you choose the URI of the NoC model.
		 */
		
		protected Combo NocModelField;

		/**
		 * @param parent container
		 */
		public void createControl(
				Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.verticalSpacing = 12;
			composite.setLayout(layout);

			GridData data = new GridData();
			data.verticalAlignment = GridData.FILL;
			data.grabExcessVerticalSpace = true;
			data.horizontalAlignment = GridData.FILL;
			composite.setLayoutData(data);

			/* Create and configure the controls. */
			Label containerLabel = new Label(composite, SWT.LEFT);
			containerLabel.setText("&NoC model");
			{
				GridData gridData = new GridData();
				gridData.horizontalAlignment = GridData.FILL;
				containerLabel.setLayoutData(gridData);
			}

			// The combo has no READ_ONLY style, so the user can type text that matches none of the
			// listed models; validatePage catches that.
			NocModelField = new Combo(composite, SWT.BORDER);

			{
				GridData gridData = new GridData();
				gridData.horizontalAlignment = GridData.FILL;
				gridData.grabExcessHorizontalSpace = true;
				NocModelField.setLayoutData(gridData);
			}
			{
				
				for (URI model: getNoCModels()) {
					NocModelField.add(model.toString());
				}
				
				
				NocModelField.addModifyListener(validator);
				// Picks the first model when there is one; SWT ignores the out-of-range index on
				// an empty list, leaving the text empty and the page incomplete.
				NocModelField.select(0);
			}

			// Completeness is computed once here; later updates come only from the modify
			// listener.
			setPageComplete(validatePage());
			setControl(composite);
		}

		
		/**
		 * @return Given a type, a label. This is a convenience method to get the label text for the UI.
		 */
		protected String getLabel(String typeName) {
			return typeName;
		}

		/**
		 * The modifier to this field trigger validation.
		 */
		protected ModifyListener validator = new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				setPageComplete(validatePage());
			}
		};
		
		/**
		 * The framework calls this to see if the user's initial entries are good.
		 */
		protected boolean validatePage() {
            // getModelURI rebuilds the model list on every call, so each check re-reads the
            // provider and rescans the project.
            if ((getModelURI()) == null)
				return false;
			
			return true;
		}
		/**
		 * @param visible
		 */
		public void setVisible(
				boolean visible) {
			super.setVisible(visible);
			if (visible) {
				// With exactly one listed model, the combo's text selection is cleared instead of
				// giving the combo focus.
				if (this.NocModelField.getItemCount() == 1)
					this.NocModelField.clearSelection();
				else
					this.NocModelField.setFocus();
			}
		}

		/**
		 * @return the URI of the model matching the combo text, or null
		 */
		public URI getModelURI() {
            // Exact string match against each listed URI: when two URIs print the same the last
            // one wins, and text matching none yields null.
            URI res = null;
			String label = this.NocModelField.getText();
			
			for (URI model: getNoCModels()) {
	            if (model.toString().equals(label)) res = model;
			}
			
			return res;
		}
	}
		

	public void addPages() {
		// Create a page, set the title, and the initial model file name.
		//
		newFileCreationPage = new NocCfgFileNamePage("Whatever", selection);
		newFileCreationPage.setTitle("NoC configuration");
		newFileCreationPage.setDescription("Create a NoC configuration model");
		newFileCreationPage.setFileName("conf1." + "noccfg");
		addPage(newFileCreationPage);
		
		
		// Only the first selected element is used, and a selected file is replaced by its parent
		// container.
		if (selection != null && !selection.isEmpty()) {
			Object selectedElement = selection.iterator().next();
			if (selectedElement instanceof IResource) {
				IResource parent = (IResource)selectedElement;
				if (parent.getType() == IResource.FILE) {
					parent = parent.getParent();
				}
				if (parent instanceof IFolder || parent instanceof IProject) {
					newFileCreationPage.setContainerFullPath(parent.getFullPath());
					String defaultModelBaseFilename = "conf";
					String defaultModelFilenameExtension =  "noccfg";
					String modelFilename = defaultModelBaseFilename + "." + defaultModelFilenameExtension;
					// Tries conf.noccfg, then conf1.noccfg, conf2.noccfg and so on; e.g. if
					// conf.noccfg and conf1.noccfg exist, the loop stops at conf2.noccfg.
					for (int i = 1; ((IContainer)parent).findMember(modelFilename) != null; ++i) {
						modelFilename = defaultModelBaseFilename + i + "." + defaultModelFilenameExtension;
					}
					newFileCreationPage.setFileName(modelFilename);
				}
			}
		}
		
		chooseModelPage = new NocCfgChooseModelPage("Whatever2");
		chooseModelPage.setTitle("NoC model");
		chooseModelPage.setDescription("Select a NoC model");
		addPage(chooseModelPage);
	}

	public IFile getModelFile() {
		// Delegates to the first page, so this must not be called before addPages has created it.
		return this.newFileCreationPage.getModelFile();
	}
	
	/**
	 * Resource visitor that adds each file whose extension is in the given list to the list it was
	 * built with.
	 */
	static class ProjectVisitor  implements IResourceProxyVisitor {
		
		ProjectVisitor(List<IResource> list, List<String> extensions) {
			_list = list;	
			_extensions = extensions;
		}
		public boolean visit(IResourceProxy proxy) throws CoreException {
			
			if (proxy.getType() == IResource.FILE) {
				IPath path = new Path(proxy.getName());
				String ext = path.getFileExtension();
				// A name without an extension yields null, which the extension list does not
				// contain.
				if (_extensions.contains(ext)) 
					_list.add(proxy.requestResource());
				// Files have no children, so false stops descent there; containers return true so
				// the walk reaches nested folders.
				return false;
			}
			return true;
		}
		List<IResource> _list;
		List<String> _extensions;
	}

	/**
	 * Returns project-relative file URIs, not platform URIs, for matching files in the project of
	 * the given file; e.g. models/a.spirit becomes the relative file URI models/a.spirit.
	 */
	public Collection<URI> getLocalModels(IFile resource, List<String> extensions) {
		
		List<IResource> files = new ArrayList<IResource>();
		
		if (resource == null) 
			return new ArrayList<URI>();
		
		IProject project = resource.getProject();
		
		ProjectVisitor visitor = new ProjectVisitor(files,extensions);
		
		List<URI> handles = new ArrayList<URI>();
		
		try {
			// A failed scan is logged and yields an empty list, so the combo falls back to
			// registered models only.
			project.accept(visitor, IResource.NONE);
		} catch (CoreException e) {
			LOG.error(e.getMessage());
			return handles;
		}
		
			   Iterator<IResource> iter = files.iterator();
		
		while(iter.hasNext()){
			// The cast holds because the visitor adds only FILE-type proxies.
			IFile f = (IFile) iter.next();
			URI uri;
			try {
				// The project-relative path is URL-decoded before it becomes a URI, as is done in
				// createInitialModel.
				String decodedUri = URLDecoder.decode(f.getProjectRelativePath().toOSString(), "UTF-8");
				uri = URI.createFileURI(decodedUri);
				handles.add(uri);
				} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return handles;
	}
	
}
