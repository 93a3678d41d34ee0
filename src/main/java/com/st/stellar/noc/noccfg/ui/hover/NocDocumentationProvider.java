/*
 * Builds hover documentation from the description of BusInterfaceType and FieldType objects and
 * wraps it as HTML. For any other object, getDoc gives null and the default Xtext documentation is
 * used.
 */
package com.st.stellar.noc.noccfg.ui.hover;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.ui.editor.hover.html.DefaultHoverDocumentationProvider;
import org.spiritconsorsium.xml.spiritmodel.Spirit.BusInterfaceType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.FieldType;

public class NocDocumentationProvider extends DefaultHoverDocumentationProvider {
	@Override
	public String getDocumentation(EObject object) {
		String des = getDoc(object);
		if(des == null) {
			return super.getDocumentation(object);
		}
		else {
			// A break is added after every period. The next line then folds dot runs back
			// together: "a...b" first becomes "a.<br>.<br>.<br>b" and then returns to "a...b".
			des = des.replaceAll("\\.", ".<br>");
			des = des.replaceAll(".<br>.<br>.<br>", "...");
			return "<html>"+des+"</html>";
		}
	}
	
	protected String _getDoc(BusInterfaceType o) {
		return o.getDescription();
	}
	
	protected String _getDoc(FieldType o) {
		return o.getDescription();
	}
	
	protected String _getDoc(EObject o) {
		return null;
	}
	
	/**
	 * Picks the most specific _getDoc overload by runtime type. Any other non-null EObject gives
	 * null, and a null argument throws IllegalArgumentException.
	 */
	public String getDoc(EObject o) {
		if(o instanceof BusInterfaceType) {
			return _getDoc((BusInterfaceType) o);
		}
		if(o instanceof FieldType) {
			return _getDoc((FieldType) o);
		}
		if(o != null) {
			return _getDoc(o);
		}
		throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.asList(new Object[]{o}).toString());
	}
}
