/*
 * Resolves cross-references as DefaultLinkingService does, then looks the reference's text up in
 * the scope and records the found description on each target, where CrossReferenceAdapter.get can
 * read it later.
 */
package com.st.stellar.noc.linking;

import com.google.inject.Inject;
import com.st.stellar.noc.adapters.CrossReferenceAdapter;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.linking.impl.DefaultLinkingService;
import org.eclipse.xtext.linking.impl.IllegalNodeException;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Links as Xtext does, and records on each referenced object the description it was found by.
 */
public class NocCfgLinkingService extends DefaultLinkingService {
	@Inject
	private IQualifiedNameConverter nameConverter;

	@Override
	public List<EObject> getLinkedObjects(EObject context, EReference ref, INode node) throws IllegalNodeException {
		List<EObject> linked = super.getLinkedObjects(context, ref, node);
		for (EObject target : linked) {
			// The same lookup runs once per target; when the scope has no element of that name,
			// nothing is recorded.
			IEObjectDescription description = getScope(context, ref).getSingleElement(nameConverter.toQualifiedName(getCrossRefNodeAsString(node)));
			if (description != null) {
				// Resolving first puts the record on the real object, not on a proxy.
				CrossReferenceAdapter.record(EcoreUtil.resolve(target, context), description);
			}
		}
		return linked;
	}
}
