/*
 * Answers only the "languageName" property. The result is true when the receiver adapts to an
 * XtextEditor whose content description contains "noccfg" in any case and whose language name
 * equals the expected value. Every other property yields false.
 */
package com.st.stellar.noc.noccfg.ui.handler;

import java.util.Locale;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.xtext.ui.editor.XtextEditor;

public class NocCfgEditorPropertyTester extends PropertyTester{
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean test = false;
		if("languageName".equals(property)) {
			System.out.println(expectedValue);
			XtextEditor xtextEditor = Adapters.adapt(receiver, XtextEditor.class);
			if(xtextEditor != null && 
					xtextEditor.getContentDescription().toLowerCase(Locale.ENGLISH).contains("nocCfg".toLowerCase(Locale.ENGLISH))) {
				test =  xtextEditor.getLanguageName().equals(expectedValue);
			}
		}
		return test;
	}
}
