/*
 * Runs the injected Xtext generator on a file picked in a structured selection, such as a
 * navigator view. It checks only the first selected element and ignores the command if that
 * element is not an IFile. Before generating, it makes sure the directory of the first output
 * configuration exists in the file's project, and creates it if needed. It then sets up an Eclipse
 * file-system access for that project, loads the file through the project's resource set and calls
 * doGenerate. The generator context carries a cancel indicator that never cancels, so generation
 * always runs to the end.
 */
package com.st.stellar.noc.noccfg.ui.handler;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.xtext.builder.EclipseResourceFileSystemAccess2;
import org.eclipse.xtext.generator.GeneratorContext;
import org.eclipse.xtext.generator.IGenerator2;
import org.eclipse.xtext.generator.IOutputConfigurationProvider;
import org.eclipse.xtext.ui.resource.IResourceSetProvider;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class GenerateResetValues extends AbstractHandler {
  /**
   * isCanceled always returns false, so the generator is never asked to stop early.
   */
  public static class GenerateResetCancelIndicator implements CancelIndicator {
    public boolean isCanceled() {
      return false;
    }
  }
  
  @Inject
  private IGenerator2 generator;
  
  @Inject
  private Provider<EclipseResourceFileSystemAccess2> fileAccessProvider;
  
  @Inject
  private IResourceSetProvider resourceSetProvider;
  
  @Inject
  private IOutputConfigurationProvider outputCfgProvider;
  
  public Object execute(final ExecutionEvent event) throws ExecutionException {
    final ISelection selection = HandlerUtil.getCurrentSelection(event);
    if ((selection instanceof IStructuredSelection)) {
      final Object firstElement = ((IStructuredSelection) selection).getFirstElement();
      if (firstElement instanceof IFile) {
        final IFile file = (IFile) firstElement;
        final IProject project = file.getProject();
        // The first configuration in iteration order is used; if there are no output
        // configurations, get(0) throws.
        final String folder = IterableExtensions.toList(this.outputCfgProvider.getOutputConfigurations()).get(0).getOutputDirectory();
        final IFolder srcGenFolder = project.getFolder(folder);
        if (!srcGenFolder.exists()) {
          try {
            // Both flags are true, so the folder is created even if it is out of sync with the
            // local file system, and it is created locally. If creation fails, the handler returns
            // without generating.
            srcGenFolder.create(true, true, new NullProgressMonitor());
          } catch (final CoreException e) {
            return null;
          }
        }
        // Each run takes a new file-system access from the provider, so the output path, monitor
        // and project set below apply only to this generation.
        final EclipseResourceFileSystemAccess2 fsa = this.fileAccessProvider.get();
        fsa.setOutputPath("./");
        final NullProgressMonitor monitor = new NullProgressMonitor();
        fsa.setMonitor(monitor);
        fsa.setProject(project);
        // The workspace path is turned into an encoded platform resource URI, so the project's
        // resource set can resolve it.
        final URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
        final ResourceSet rs = this.resourceSetProvider.get(project);
        // The second argument true makes the resource set load the file if it is not already
        // loaded.
        final Resource r = rs.getResource(uri, true);
        final GeneratorContext genContext = new GeneratorContext();
        final GenerateResetValues.GenerateResetCancelIndicator cancelIndicator = new GenerateResetValues.GenerateResetCancelIndicator();
        genContext.setCancelIndicator(cancelIndicator);
        this.generator.doGenerate(r, fsa, genContext);
      }
    }
    return null;
  }
  
  public boolean isEnabled() {
    return true;
  }
}
