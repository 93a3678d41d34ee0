/*
 * Uses Xtext's default description labels unchanged, adding no behavior.
 */
package com.st.stellar.noc.ui.labeling;

import org.eclipse.xtext.ui.label.DefaultDescriptionLabelProvider;

public class NocCfgDescriptionLabelProvider extends DefaultDescriptionLabelProvider {

}
