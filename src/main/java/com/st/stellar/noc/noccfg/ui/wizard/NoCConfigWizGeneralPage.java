/*
 * Wizard page that collects a new project's name, its location and the working sets to add it to.
 * The location defaults to the workspace root with its field and browse button disabled; unticking
 * the checkbox clears and enables them, and the browse button fills the field from a directory
 * dialog. Each change to the name, the location or the checkbox reruns dialogChanged, which sets
 * the error message and page completeness through updateStatus. Getters expose the widgets and the
 * chosen working sets so other code can read the entered values.
 */
package com.st.stellar.noc.noccfg.ui.wizard;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WorkingSetGroup;

public class NoCConfigWizGeneralPage extends WizardPage {

	private Button projectLocation;
	private Text projectLocationText;
	private Text projectNameText;
	private Button browseFS;
	private ISelection selection;

	/**
	 * Set only when the initial selection is a project; while set, dialogChanged skips its
	 * existing-project check.
	 */
	private IProject project;
	
	/**
	 * Null until createControl runs; getSelectedWorkingSets checks for that.
	 */
	private WorkingSetGroup _workingSetGroup;

    public NoCConfigWizGeneralPage(
            ISelection selection) {
        super("Pinmap configuration");  //$NON-NLS-1$
        setTitle("Pinmap configuration");
        setDescription("Specify the project model to be used");
        this.selection = selection;
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(
            Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Three columns per row: a label, a field, and either the second cell of that field or the
        // browse button.
        layout.numColumns = 3;
        layout.verticalSpacing = 9;

        // model name
        Label label = new Label(container, SWT.NULL);
        label.setText("Project name");

        projectNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        projectNameText.setLayoutData(gd);
        projectNameText.addModifyListener(new ModifyListener() {
            public void modifyText(
                    ModifyEvent e) {
                dialogChanged();
            }
        });

        // Replaces the layout data set above, so the name field spans two columns and fills the
        // first row next to its label.
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        projectNameText.setLayoutData(gd);

        projectLocation = new Button(container, SWT.CHECK);
        projectLocation.setText("Use default location");
        // The listener uses projectLocationText and browseFS, which are created below; it only
        // runs on user clicks after createControl has finished, so both exist by then.
        projectLocation.addListener(SWT.Selection, new Listener() {
            public void handleEvent(
                    Event e) {
                if (projectLocation.getSelection()) {
                    projectLocationText.setEnabled(false);
                    browseFS.setEnabled(false);
                    // Ticked: the location is fixed to the workspace root path in OS form.
                    projectLocationText.setText(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
                }
                else {
                    projectLocationText.setEnabled(true);
                    browseFS.setEnabled(true);
                    // Unticked: the field is emptied for the user to type or browse a location;
                    // dialogChanged does not check the location.
                    projectLocationText.setText("");
                }
                dialogChanged();
            }
        });
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        projectLocation.setLayoutData(gd);

        // location
        label = new Label(container, SWT.NULL);
        label.setText("Location");

        projectLocationText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        projectLocationText.setLayoutData(gd);
        projectLocationText.addModifyListener(new ModifyListener() {
            public void modifyText(
                    ModifyEvent e) {
                dialogChanged();
            }
        });

        browseFS = new Button(container, SWT.PUSH);
        browseFS.setText("Browse...");
        browseFS.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(
                    SelectionEvent e) {
                handleBrowseFS(projectLocationText);
            }
        });
 
        Composite wsContainer = new Composite(container, SWT.NONE);
        layout = new GridLayout();
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        wsContainer.setLayout(layout);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        wsContainer.setLayoutData(gd);
 
        IWorkingSet[] wsList = PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSets();
        // The types offered by the group are the distinct type ids of the existing working sets.
        String[] supportedWorkingSetTypes = Arrays.stream(wsList).map(IWorkingSet::getId).distinct().toArray(String[]::new);
        // With no working sets the array is empty, and the CDT C/C++ working set type is used
        // instead.
        if(supportedWorkingSetTypes.length<1){
            // fall back to the built-in CDT working set type
            supportedWorkingSetTypes = new String[] {"org.eclipse.cdt.ui.CElementWorkingSetPage"};
        }
        // A null or non-structured selection is passed to the group as the empty selection.
        _workingSetGroup = new WorkingSetGroup(wsContainer, selection instanceof IStructuredSelection ? (IStructuredSelection) selection
                                                                                                      : StructuredSelection.EMPTY, supportedWorkingSetTypes);
        // initialize must run before dialogChanged so the name field holds its initial text when
        // it is first validated.
        initialize();
        dialogChanged();
        setControl(container);
    }

    /**
     * Fills the fields from the current workbench selection and defaults to the workspace location.
     */

    private void initialize() {
        // With no selection a placeholder name is shown; it passes the name pattern because spaces
        // are allowed.
        if (selection == null) {
            projectNameText.setText("Project name");
        } else {
            if (!selection.isEmpty()) {
                // Assumes a non-empty selection is structured; a first element that is not a
                // project leaves the name empty, so the page opens with an error.
                Object sel = ((IStructuredSelection) selection).getFirstElement();
                if (sel instanceof IProject) {
                    project = (IProject) sel;
                    projectNameText.setText(project.getName());
                }
            }
            else {
                projectNameText.setText("Project name");
            }
        }

        projectLocation.setSelection(true);
        projectLocationText.setEnabled(false);
        projectLocationText.setText(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
        browseFS.setEnabled(false);
    }

    /**
     * Uses a directory dialog to choose the new value for the given text field.
     */

    private void handleBrowseFS(
            Text text) {
        // A cancelled dialog returns null and leaves the field unchanged.
        DirectoryDialog fd = new DirectoryDialog(getShell(), SWT.OPEN);
        fd.setFilterPath("");
        fd.setText("Platform plugin");
        String selected = fd.open();
        if (selected != null) {
            text.setText(selected);
        }
    }
    
    /**
     * One or more letters, digits, hyphens, underscores or spaces; e.g. 'my proj-1' passes and
     * 'a.b' fails.
     */
    public static String REGEX_PROJECT_NAME = "[a-zA-Z0-9\\-_ ]+";

    private void dialogChanged() {
        // Looks the name up as a workspace path, so 'foo' matches an existing top-level resource
        // /foo.
        IResource project = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(projectNameText.getText()));
        if (projectNameText.getText().length() == 0) {
            updateStatus("Please choose a valid project name");
            return;
        }
		if ((projectNameText.getText().length() != 0)
				&& (!Pattern.matches(REGEX_PROJECT_NAME, projectNameText.getText()))) {
			updateStatus("Invalid project name !");
			return;
		}
        // Checks run in the order empty, pattern, existence, and the first failure wins; whenever
        // a project was preselected the existence check is skipped.
        if (project != null && this.project == null) {
            updateStatus("Project already exists !");
            return;
        }
        updateStatus(null);
    }

    public Text getProjectNameText() {
        return projectNameText;
    }

    public Text getProjectLocationText() {
        return projectLocationText;
    }

    public Button getProjectLocation() {
        return projectLocation;
    }

    private void updateStatus(
            String message) {
        setErrorMessage(message);
        // A null message clears the error and marks the page complete; any message marks it
        // incomplete.
        setPageComplete(message == null);
    }

    public IWorkingSet[] getSelectedWorkingSets(){
        // Returns an empty array until createControl has built the group.
        return _workingSetGroup==null ? new IWorkingSet[0] : _workingSetGroup.getSelectedWorkingSets();
    }

}
