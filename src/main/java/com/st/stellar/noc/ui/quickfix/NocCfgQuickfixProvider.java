/*
 * Offers quick fixes for three validation issue codes, each rewriting the issue's flagged text
 * range in the document. For register config names and field values, each string in the issue's
 * data becomes its own proposal that substitutes that string. For output folders, a single
 * proposal strips the dots from the flagged text. Issues without data yield no proposals.
 */
package com.st.stellar.noc.ui.quickfix;

import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.model.edit.IModification;
import org.eclipse.xtext.ui.editor.model.edit.IModificationContext;
import org.eclipse.xtext.ui.editor.quickfix.DefaultQuickfixProvider;
import org.eclipse.xtext.ui.editor.quickfix.Fix;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionAcceptor;
import org.eclipse.xtext.validation.Issue;

public class NocCfgQuickfixProvider extends DefaultQuickfixProvider {

	@Fix("com.st.stellar.noc.invalidRegisterConfigName")
	public void correctRegisterConfig(final Issue issue, final IssueResolutionAcceptor acceptor) {
		final String[] data = issue.getData();
		if (data == null) {
			return;
		}
		for (final String possibleStr : data) {
			// The lambda captures this candidate and the issue's offset and length. Each proposal
			// therefore replaces the same range with its own string when chosen.
			final IModification _function = (IModificationContext context) -> {
				final IXtextDocument xtextDocument = context.getXtextDocument();
				xtextDocument.replace(issue.getOffset(), issue.getLength(), possibleStr);
			};
			// The candidate string also serves as the proposal's label.
			acceptor.accept(issue, possibleStr, "Possible value.", "upcase.png", _function);
		}
	}

	@Fix("com.st.stellar.noc.invalidFieldInstanceValue")
	public void correctFieldValue(final Issue issue, final IssueResolutionAcceptor acceptor) {
		final String[] data = issue.getData();
		if (data == null) {
			return;
		}
		// Same scheme as the register name fix, keyed to the field value issue code.
		for (final String possibleStr : data) {
			final IModification _function = (IModificationContext context) -> {
				final IXtextDocument xtextDocument = context.getXtextDocument();
				xtextDocument.replace(issue.getOffset(), issue.getLength(), possibleStr);
			};
			acceptor.accept(issue, possibleStr, "Possible value.", "upcase.png", _function);
		}
	}
	
	@Fix("com.st.stellar.noc.invalidOutputFolder")
	public void correctOutputFolder(final Issue issue, final IssueResolutionAcceptor acceptor) {
		final String[] data = issue.getData();
		// This fix never reads the data, yet still needs it to be present.
		if (data == null) {
			return;
		}
		final IModification _function = (IModificationContext context) -> {
			final IXtextDocument xtextDocument = context.getXtextDocument();
			// Every dot is removed, not just a leading one: "../out" becomes "/out" and
			// "./gen/a.b" becomes "/gen/ab".
			final String newfolder = xtextDocument.get(issue.getOffset(), issue.getLength()).replace(".", "");
			xtextDocument.replace(issue.getOffset(), issue.getLength(), newfolder);
		};
		acceptor.accept(issue, "output Folder based based only project root based not relative",
				"remove the relative path.", "upcase.png", _function);
	}
}
