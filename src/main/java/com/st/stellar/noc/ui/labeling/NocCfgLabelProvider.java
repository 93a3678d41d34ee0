/*
 * Supplies editor labels for initiators and field instances. Xtext picks the text method that
 * matches the element's runtime type.
 */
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
		// An initiator whose name reference is unset gets an empty label. Otherwise the label is
		// the referenced object's own name.
		if ((initiator != null) && (initiator.getName() != null)) {
			result = initiator.getName().getName();
		} else {
			return "";
		}
		return result;

	}

	public String text(final FieldInstance field) {
		if (field.getAttr() == null) {
			return "";
		}
		// The attribute's container is cast to a register, so the attribute must sit inside a
		// register.
		final EObject container = field.getAttr().eContainer();
		RegisterType reg = ((RegisterType) container);
		if (reg == null) {
			return "";
		}
		// For example, a register aliased CTRL, an attribute EN and a value of 1 give "CTRL.EN ->
		// 1". The alias and the value text come from the helper.
		return this.nocHelper.alias(reg) + "." + field.getAttr().getName() + " -> "
				+ this.nocHelper.valueAsString(field.getAttr(), field.getValue());
	}

}
