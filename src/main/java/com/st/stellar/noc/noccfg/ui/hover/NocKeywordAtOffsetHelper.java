/*
 * Finds the grammar keyword under a text offset in a parsed Xtext resource and returns it paired
 * with the document region it spans, or null where the offset holds no keyword.
 */
package com.st.stellar.noc.noccfg.ui.hover;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

public class NocKeywordAtOffsetHelper {
	/** The keyword at the offset with its region, or null. */
	public Pair<EObject, IRegion> resolveKeywordAt(XtextResource resource, int offset) {
		// Without a parse result there is no node model to search.
		if (resource.getParseResult() == null) {
			return null;
		}
		ILeafNode leaf = NodeModelUtils.findLeafNodeAtOffset(resource.getParseResult().getRootNode(), offset);
		if (leaf != null && leaf.getGrammarElement() instanceof Keyword) {
			return Tuples.<EObject, IRegion>create(leaf.getGrammarElement(), new Region(leaf.getOffset(), leaf.getLength()));
		}
		return null;
	}
}
