/*
 * Supplies the default content assist for each assignment and rule of the NocCfg grammar, on top
 * of the terminal proposals inherited from TerminalsProposalProvider. Xtext's proposal machinery
 * calls these methods by name, so each completeType_Feature method serves one assignment and each
 * complete_Rule method serves one rule call. Feature methods forward either to completeRuleCall,
 * which descends into the called rule, or to lookupCrossReference, which offers the scoped targets
 * of a reference. The rule methods are empty hooks for a subclass to override with its own
 * proposals.
 */
package com.st.stellar.noc.ui.contentassist;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.CrossReference;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.common.ui.contentassist.TerminalsProposalProvider;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.ICompletionProposalAcceptor;

/**
 * Kept abstract so a concrete subclass overrides only the methods it needs; because dispatch is by
 * method name, renaming one means it is no longer called.
 */
public abstract class AbstractNocCfgProposalProvider extends TerminalsProposalProvider {

  /**
   * Each cast to RuleCall assumes the grammar assigns this feature through a rule call; if the
   * grammar element became a keyword or a cross-reference, the cast would throw ClassCastException
   * during completion.
   */
  public void completeConfiguration_Name(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.completeRuleCall(((RuleCall) assignment.getTerminal()), context, acceptor);
  }

  public void completeConfiguration_OutputFolder(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.completeRuleCall(((RuleCall) assignment.getTerminal()), context, acceptor);
  }

  public void completeConfiguration_Includes(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.completeRuleCall(((RuleCall) assignment.getTerminal()), context, acceptor);
  }

  public void completeConfiguration_Initiators(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.completeRuleCall(((RuleCall) assignment.getTerminal()), context, acceptor);
  }

  /**
   * Initiator names are references, so the terminal is cast to CrossReference and the candidates
   * come from the scope rather than from rule text.
   */
  public void completeInitiator_Name(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.lookupCrossReference(((CrossReference) assignment.getTerminal()), context, acceptor);
  }

  public void completeInitiator_Configs(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.completeRuleCall(((RuleCall) assignment.getTerminal()), context, acceptor);
  }

  public void completeInclude_ImportURI(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.completeRuleCall(((RuleCall) assignment.getTerminal()), context, acceptor);
  }

  public void completeRegisterConfig_Name(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.completeRuleCall(((RuleCall) assignment.getTerminal()), context, acceptor);
  }

  public void completeRegisterConfig_Properties(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.completeRuleCall(((RuleCall) assignment.getTerminal()), context, acceptor);
  }

  /**
   * Uses the same cross-reference lookup as initiator names, here for the field a field instance
   * points at.
   */
  public void completeFieldInstance_Attr(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.lookupCrossReference(((CrossReference) assignment.getTerminal()), context, acceptor);
  }

  public void completeFieldInstance_Value(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    this.completeRuleCall(((RuleCall) assignment.getTerminal()), context, acceptor);
  }

  /**
   * The complete_ methods run where the parser expects a call to the named rule; left empty, they
   * add nothing beyond what the feature methods propose.
   */
  public void complete_Configuration(final EObject model, final RuleCall ruleCall, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
  }

  public void complete_Initiator(final EObject model, final RuleCall ruleCall, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
  }

  public void complete_QualifiedName(final EObject model, final RuleCall ruleCall, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
  }

  public void complete_Include(final EObject model, final RuleCall ruleCall, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
  }

  public void complete_RegisterConfig(final EObject model, final RuleCall ruleCall, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
  }

  public void complete_FieldInstance(final EObject model, final RuleCall ruleCall, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
  }

  public void complete_FieldValue(final EObject model, final RuleCall ruleCall, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
  }

  /**
   * Empty, so nothing is proposed where a HEX_VALUE is expected unless a subclass overrides it.
   */
  public void complete_HEX_VALUE(final EObject model, final RuleCall ruleCall, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
  }
}
