/*
 * Keeps on an EMF object the descriptions it was linked through: record attaches one adapter on
 * first use and adds each description whose qualified name is new, and get returns that same live
 * list, or null when nothing was recorded.
 */
package com.st.stellar.noc.adapters;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Records, on an object that NocCfg references, the descriptions it was found by.
 */
public class CrossReferenceAdapter extends AdapterImpl {
	private final List<IEObjectDescription> descriptions = new ArrayList<IEObjectDescription>();

	public static List<IEObjectDescription> get(EObject object) {
		CrossReferenceAdapter adapter = (CrossReferenceAdapter) EcoreUtil.getExistingAdapter(object, CrossReferenceAdapter.class);
		return adapter == null ? null : adapter.descriptions;
	}

	public static void record(EObject object, IEObjectDescription description) {
		CrossReferenceAdapter adapter = (CrossReferenceAdapter) EcoreUtil.getExistingAdapter(object, CrossReferenceAdapter.class);
		if (adapter == null) {
			object.eAdapters().add(adapter = new CrossReferenceAdapter());
		}
		// A description whose qualified name is already kept is dropped, so linking the same name
		// again adds nothing.
		for (IEObjectDescription known : adapter.descriptions) {
			if (known.getQualifiedName().equals(description.getQualifiedName())) {
				return;
			}
		}
		adapter.descriptions.add(description);
	}

	@Override
	public boolean isAdapterForType(Object type) {
		return type == CrossReferenceAdapter.class;
	}
}
