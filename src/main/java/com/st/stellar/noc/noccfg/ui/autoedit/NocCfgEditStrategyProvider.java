/*
 * Adds one custom auto-edit strategy for the default content type on top of the inherited Xtext
 * strategies, and overrides the curly-brace block hook with an empty body. When configure runs, it
 * takes an offset-to-object helper and a NocHelper from their providers and hands both to the
 * strategy. The strategy's lookup walks backwards from an offset to the nearest enclosing
 * RegisterConfig. Its document modification asks NocHelper to create field instances for that
 * config inside an Xtext document modification.
 */
package com.st.stellar.noc.noccfg.ui.autoedit;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.st.stellar.noc.NocHelper.NocHelper;
import com.st.stellar.noc.nocCfg.RegisterConfig;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.autoedit.DefaultAutoEditStrategyProvider;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.eclipse.xtext.xbase.lib.Exceptions;

public class NocCfgEditStrategyProvider extends DefaultAutoEditStrategyProvider {
	@Inject private Provider<EObjectAtOffsetHelper> helper;
	@Inject
	private Provider<NocHelper> cfgHelper;

	public static class AddFieldInstance implements IAutoEditStrategy { 
		private EObjectAtOffsetHelper helper;
		private NocHelper cfgHelper;
		
		public AddFieldInstance(EObjectAtOffsetHelper helper, NocHelper cfgHelper) {
			this.helper = helper;
			this.cfgHelper = cfgHelper;
		}
		
	    @Override
	    public void customizeDocumentCommand(IDocument document, DocumentCommand command) {

	    }
	    
	    /**
	     * Resolves the element at the offset, then steps back one character at a time until a
	     * RegisterConfig is found or offset 0 has been checked. For example, if offsets 5 and 4
	     * resolve to other objects and 3 resolves to a RegisterConfig, that config is returned.
	     * Returns null if none is found.
	     */
	    public RegisterConfig getElementAt(XtextResource resource, int offsetStart) {
	    	int offset = offsetStart;
			EObject selectedElement = helper.resolveElementAt(resource, offset);
			// walk backwards until the enclosing register config is found
			while(offset >= 1 && (selectedElement == null || !(selectedElement instanceof RegisterConfig))) {
				offset--;
				selectedElement = helper.resolveElementAt(resource, offset);
			}
			if(selectedElement instanceof RegisterConfig) {
				return (RegisterConfig) selectedElement;
			}
			return null;
		}
	    
	    private void modifyDocument(IXtextDocument document, DocumentCommand command) {
	    	// Working inside modify lets model changes made on the resource be written back to the
	    	// document text.
	    	document.modify(new IUnitOfWork<XtextResource, XtextResource>() {

				public XtextResource exec(XtextResource state) throws Exception {
					try {
						RegisterConfig config = getElementAt(state, command.offset);
						if(config != null) {
							cfgHelper.createFieldInstances(config);
						}
					}
					catch(Throwable t) {
						// A BadLocationException is dropped and the document stays as it is; any
						// other throwable is rethrown unchecked through sneakyThrow.
						if(!(t instanceof BadLocationException)) {
							throw Exceptions.sneakyThrow(t);
						}
					}
					return state;
				}
			});
	    }

	}

	/**
	 * Empty override, so the base class adds no strategy through this hook.
	 */
	protected void configureCurlyBracesBlock(IEditStrategyAcceptor acceptor) {

	}

	public void configure(IEditStrategyAcceptor acceptor) {
		// The inherited strategies are registered first and the custom one after them; each call
		// takes new helper instances from the providers.
		super.configure(acceptor);
		EObjectAtOffsetHelper offsetHelper = this.helper.get();
		NocHelper nocHelper = this.cfgHelper.get();
		AddFieldInstance addFieldInstance = new AddFieldInstance(offsetHelper, nocHelper);
		acceptor.accept(addFieldInstance, IDocument.DEFAULT_CONTENT_TYPE);
	}
}
