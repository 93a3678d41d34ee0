/*
 * Decides which elements get a hover, and renders the hover's first line as the element's label in
 * bold. hasHover hands the element to a polymorphic dispatcher over the _hover overloads.
 * Initiator, RegisterConfig, FieldInstance and FieldType elements always get a hover. Any other
 * EObject gets one only when CrossReferenceAdapter.get returns a non-empty list for it.
 */
package com.st.stellar.noc.noccfg.ui.hover;

import com.google.inject.Inject;
import com.st.stellar.noc.adapters.CrossReferenceAdapter;
import com.st.stellar.noc.nocCfg.FieldInstance;
import com.st.stellar.noc.nocCfg.Initiator;
import com.st.stellar.noc.nocCfg.RegisterConfig;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.ui.editor.hover.html.DefaultEObjectHoverProvider;
import org.eclipse.xtext.util.PolymorphicDispatcher;
import org.eclipse.xtext.xbase.lib.Extension;
import org.spiritconsorsium.xml.spiritmodel.Spirit.FieldType;

public class NocHoverProvider extends DefaultEObjectHoverProvider {
	@Extension
	@Inject
	private CrossReferenceAdapter _crossReferenceAdapter;
	
	/**
	 * Chooses the _hover overload of this object that best matches the argument's runtime type. If
	 * no overload matches, handleNoSuchMethod returns false, so there is no hover.
	 */
	private PolymorphicDispatcher<Boolean> hoverDispatcher = new PolymorphicDispatcher<Boolean>("_hover", 1, 1, Collections.singletonList(this), PolymorphicDispatcher.NullErrorHandler.<Boolean>get()) {
		@Override
		public Boolean handleNoSuchMethod(Object... params) {
			return false;
		}
	};
	
	
	public boolean _hover(Initiator o) {
		return true;
	}

	public boolean _hover(RegisterConfig o) {
		return true;
	}
	
	public boolean _hover(FieldInstance o) {
		return true;
	}
	
	public boolean _hover(FieldType o) {
		return true;
	}
	
	public Boolean _hover(EObject o) {
		// A null list and an empty list both mean no hover.
		List<IEObjectDescription> xrefs = CrossReferenceAdapter.get(o);
		if(xrefs != null && xrefs.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public String getFirstLine(EObject o) {
		StringBuilder builder = new StringBuilder();
		builder.append("<b>").append(getLabel(o)).append("</b>");
		return builder.toString();
	}
	
	@Override
	public IInformationControlCreator getInformationPresenterControlCreator() {
		// The presenter control creator is created on the first call and the same instance is
		// returned after that.
		return presenterControlCreator == null ? (presenterControlCreator = this.new PresenterControlCreator()) : presenterControlCreator;
	}
	
	@Override
	public boolean hasHover(EObject o) {
		return hoverDispatcher.invoke(o);
	}
	
	/**
	 * Stays null until getInformationPresenterControlCreator runs for the first time.
	 */
	private DefaultEObjectHoverProvider.PresenterControlCreator presenterControlCreator;
}
