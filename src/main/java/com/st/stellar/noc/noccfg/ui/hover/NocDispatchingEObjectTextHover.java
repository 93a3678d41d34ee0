/*
 * Routes hovers for BusInterfaceType and FieldType to the injected hover provider, and leaves all
 * other elements to the default dispatching hover. It also extends element lookup so that keywords
 * can be hovered as well.
 */
package com.st.stellar.noc.noccfg.ui.hover;

import com.google.inject.Inject;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.hover.DispatchingEObjectTextHover;
import org.eclipse.xtext.ui.editor.hover.IEObjectHoverProvider;
import org.eclipse.xtext.util.Pair;
import org.spiritconsorsium.xml.spiritmodel.Spirit.BusInterfaceType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.FieldType;

public class NocDispatchingEObjectTextHover extends DispatchingEObjectTextHover {
	@Inject
	private NocKeywordAtOffsetHelper keywordAtOffsetHelper;
	@Inject
	private IEObjectHoverProvider hoverProvider;
	
	/**
	 * Set by each getHoverInfo call and read by getHoverControlCreator, so the control creator
	 * always matches the most recent hover info request.
	 */
	private IEObjectHoverProvider.IInformationControlCreatorProvider lastCreatorProvider = null;
	
	@Override
	public Object getHoverInfo(EObject first, ITextViewer textViewer, IRegion hoverRegion) {
		if(first instanceof BusInterfaceType) {
			lastCreatorProvider = hoverProvider.getHoverInfo(first, textViewer, hoverRegion);
			// If the provider returns null, the remembered provider is null too, so the superclass
			// control creator is used.
			return lastCreatorProvider == null ? null : lastCreatorProvider.getInfo();
		}
		else if(first instanceof FieldType) {
			lastCreatorProvider = hoverProvider.getHoverInfo(first, textViewer, hoverRegion);
			return lastCreatorProvider == null ? null : lastCreatorProvider.getInfo();
		}
		else {
			// Cleared so that a provider from an earlier BusInterfaceType or FieldType hover does
			// not decide the control creator for this element.
			lastCreatorProvider = null;
			return super.getHoverInfo(first, textViewer, hoverRegion);
		}
	}

	@Override
	public IInformationControlCreator getHoverControlCreator() {
		return lastCreatorProvider == null ? super.getHoverControlCreator() : lastCreatorProvider.getHoverControlCreator();
	}
	
	@Override
	public Pair<EObject, IRegion> getXtextElementAt(XtextResource resource, int offset) {
		// Only when no model element is found at the offset is the keyword helper asked for an
		// element and region.
		Pair<EObject, IRegion> result = super.getXtextElementAt(resource, offset);
		if(result == null) {
			result = this.keywordAtOffsetHelper.resolveKeywordAt(resource, offset);
		}
		return result;
	}
}
