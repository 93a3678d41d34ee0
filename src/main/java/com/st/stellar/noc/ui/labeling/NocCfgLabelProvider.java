package com.st.stellar.noc.ui.labeling;

import com.google.inject.Inject;
import com.st.stellar.noc.NocHelper.NocHelper;
import com.st.stellar.noc.nocCfg.FieldInstance;
import com.st.stellar.noc.nocCfg.Initiator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.xtext.ui.label.DefaultEObjectLabelProvider;
import org.eclipse.xtext.xbase.lib.Extension;
import org.spiritconsorsium.xml.spiritmodel.Spirit.RegisterType;

public class NocCfgLabelProvider extends DefaultEObjectLabelProvider {

	@Inject
	@Extension
	private NocHelper nocHelper;

	@Inject
	public NocCfgLabelProvider(final AdapterFactoryLabelProvider delegate) {
		super(delegate);
	}

	public String text(final Initiator initiator) {
		String result = null;
		if ((initiator != null) && (initiator.getName() != null)) {
			result = initiator.getName().getName();
		} else {
			return "";
		}
		return result;

	}

	public String text(final FieldInstance field) {
		String result = null;
		final boolean _equals = (field.getAttr() == null);
		if (_equals) {
			return "";
		}
		final EObject container = field.getAttr().eContainer();
		RegisterType reg = ((RegisterType) container);
		final boolean _equals_1 = (reg == null);
		if (_equals_1) {
			return "";
		}
		String _alias = this.nocHelper.alias(reg);
		String _plus = (_alias + ".");
		String _name = field.getAttr().getName();
		String _plus_1 = (_plus + _name);
		String _plus_2 = (_plus_1 + " -> ");
		String _valueAsString = this.nocHelper.valueAsString(field.getAttr(), field.getValue());
		String _plus_3 = (_plus_2 + _valueAsString);
		result = _plus_3;
		return result;
	}

}
