package com.st.stellar.noc.noccfg.ui.handler;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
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
import org.eclipse.xtext.generator.OutputConfiguration;
import org.eclipse.xtext.ui.resource.IResourceSetProvider;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class GenerateResetValues extends AbstractHandler {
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
      Object _firstElement = ((IStructuredSelection)selection).getFirstElement();
      if ((_firstElement instanceof IFile)) {
        final IProject project = ((IFile)_firstElement).getProject();
        Iterable<OutputConfiguration> _outputConfigurations = this.outputCfgProvider.getOutputConfigurations();
        List<OutputConfiguration> _list = IterableExtensions.<OutputConfiguration>toList(_outputConfigurations);
        OutputConfiguration _get = _list.get(0);
        final String folder = _get.getOutputDirectory();
        final IFolder srcGenFolder = project.getFolder(folder);
        boolean _exists = srcGenFolder.exists();
        boolean _not = (!_exists);
        if (_not) {
          try {
            NullProgressMonitor _nullProgressMonitor = new NullProgressMonitor();
            srcGenFolder.create(true, true, _nullProgressMonitor);
          } catch (Throwable _e) {
            if (_e instanceof CoreException) {
              return null;
            } else {
              throw Exceptions.sneakyThrow(_e);
            }
          }
        }
        final EclipseResourceFileSystemAccess2 fsa = this.fileAccessProvider.get();
        fsa.setOutputPath("./");
        final NullProgressMonitor monitor = new NullProgressMonitor();
        fsa.setMonitor(monitor);
        fsa.setProject(project);
        IPath _fullPath = ((IFile)_firstElement).getFullPath();
        String _string = _fullPath.toString();
        final URI uri = URI.createPlatformResourceURI(_string, true);
        final ResourceSet rs = this.resourceSetProvider.get(project);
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
