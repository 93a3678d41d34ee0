/*
 * Command handler that takes the caret offset of the active Xtext editor and finds the
 * RegisterConfig enclosing it. It then has NocHelper create that config's field instances. The
 * work runs inside a document modification, so the model edits reach the editor text. If no editor
 * is active or no enclosing config is found, nothing changes.
 */
package com.st.stellar.noc.noccfg.ui.handler;

import com.google.inject.Inject;
import com.st.stellar.noc.NocHelper.NocHelper;
import com.st.stellar.noc.nocCfg.RegisterConfig;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.utils.EditorUtils;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;

public class AddDefaultRegisterFields extends AbstractHandler {
	@Extension
	@Inject
	private NocHelper _nocHelper;
	
	@Inject
	private EObjectAtOffsetHelper eObjectAtOffsetHelper;

	public Object execute(ExecutionEvent event) throws ExecutionException {
	    XtextEditor editor = EditorUtils.getActiveXtextEditor(event);
	    
	    if (editor != null) {
	    	// The offset of this text selection is later passed to getElementAt as the starting
	    	// point of the backward search.
	    	final ISelection selectionValue = editor.getSelectionProvider().getSelection();
	    	final ITextSelection selection = (ITextSelection) selectionValue;
	    	
	      IXtextDocument document = editor.getDocument();
	      document.modify(new IUnitOfWork<XtextResource, XtextResource>() {

				public XtextResource exec(XtextResource state) throws Exception {
					try {
						RegisterConfig config = getElementAt(state, selection.getOffset());
						if(config != null) {
							_nocHelper.createFieldInstances(config);
						}
					}
					catch(Throwable t) {
						// Only a BadLocationException is swallowed; other throwables are rethrown
						// unchecked through sneakyThrow.
						if(!(t instanceof BadLocationException)) {
							throw Exceptions.sneakyThrow(t);
						}
					}
					return state;
				}
			});
	    }
		
		// A handler returns null when it has no result to report.
		return null;
	}

	/**
	 * The command is reported enabled in every context.
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Scans backwards from offsetStart, one character per step, and stops at the first offset that
	 * resolves to a RegisterConfig. Offset 0 is still tried before giving up. Returns null when no
	 * offset down to 0 yields one.
	 */
	public RegisterConfig getElementAt(XtextResource resource, int offsetStart) {
		int offset = offsetStart;
		EObject selectedElement = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
		while(offset >= 1 && (selectedElement == null || !(selectedElement instanceof RegisterConfig))) {
			offset--;
			selectedElement = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
		}
		if(selectedElement instanceof RegisterConfig) {
			return (RegisterConfig) selectedElement;
		}
		return null;
	}
}
