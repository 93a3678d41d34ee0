/*
 * Inherits the Xtext validating editor callback but overrides its after-save hook with an empty
 * body, so nothing runs on save.
 */
package com.st.stellar.noc.noccfg.ui.validation;

import org.eclipse.xtext.ui.editor.XtextEditor;
import org.eclipse.xtext.ui.editor.validation.ValidatingEditorCallback;

public class MyValidatingEditingCallback extends ValidatingEditorCallback {

	@Override
    public void afterSave(final XtextEditor editor) {
	}
}
