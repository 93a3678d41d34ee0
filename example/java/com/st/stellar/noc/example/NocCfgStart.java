/*
 * Runs the NocCfg language's editor services with no workbench. The constructor builds one Guice
 * injector, and every later call draws its services from it. open parses a .noccfg file into an
 * XtextResource and wraps it in an XtextDocument whose text and partitions match that resource.
 * validate, fixes, outline, complete, hover, addFields and generate each take such a document and
 * run one service on its model. run reads an action, a file and an optional number, checks them,
 * opens the file once and dispatches to one of those methods.
 */
package com.st.stellar.noc.example;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.st.stellar.noc.NocCfgRuntimeModule;
import com.st.stellar.noc.NocCfgStandaloneSetup;
import com.st.stellar.noc.NocHelper.NocHelper;
import com.st.stellar.noc.host.HeadlessWorkbench;
import com.st.stellar.noc.nocCfg.RegisterConfig;
import com.st.stellar.noc.noccfg.ui.handler.AddDefaultRegisterFields;
import com.st.stellar.noc.ui.NocCfgUiModule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtext.generator.GeneratorContext;
import org.eclipse.xtext.generator.IGenerator2;
import org.eclipse.xtext.generator.JavaIoFileSystemAccess;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration;
import org.eclipse.xtext.ui.editor.hover.IEObjectHover;
import org.eclipse.xtext.ui.editor.hover.html.XtextBrowserInformationControlInput;
import org.eclipse.xtext.ui.editor.model.DocumentPartitioner;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.ui.editor.model.edit.IModificationContext;
import org.eclipse.xtext.ui.editor.outline.IOutlineNode;
import org.eclipse.xtext.ui.editor.outline.IOutlineTreeProvider;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolution;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionAcceptor;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionProvider;
import org.eclipse.xtext.ui.editor.quickfix.AbstractDeclarativeQuickfixProvider;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.util.Modules2;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.IResourceValidator;
import org.eclipse.xtext.validation.Issue;

/**
 * Does Eclipse's part for the NocCfg plug-in: builds its injector as the generated activator does,
 * with the host stand-in, opens a .noccfg file as the editor does and runs one editor service on it.
 */
public class NocCfgStart {
	public final Injector injector;
	/**
	 * Made with the object, so constructing NocCfgStart needs an SWT Display; every viewer is
	 * created on this one shell.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	public NocCfgStart() {
		// Modules2.mixin lets each later module override the bindings of those before it, so the
		// order matters: Workbench comes last and replaces the UI module's bindings that would
		// reach for a running workbench.
		injector = Guice.createInjector(Modules2.mixin(new NocCfgRuntimeModule(), new HeadlessWorkbench.SharedState(),
				new NocCfgUiModule(HeadlessWorkbench.plugin()), new HeadlessWorkbench.Workbench()));
		// Registers the language's EMF package and resource factory globally, which lets open
		// create an XtextResource for a .noccfg URI; it must run before any open.
		new NocCfgStandaloneSetup().register(injector);
	}

	/** The file as the editor holds it. */
	public XtextDocument open(File file) throws Exception {
		// The resource set picks the factory by file extension, so the cast holds only for the
		// language's own files; load(null) parses with default options.
		XtextResource resource = (XtextResource) injector.getInstance(XtextResourceSet.class).createResource(URI.createFileURI(file.getAbsolutePath()));
		resource.load(null);
		XtextDocument document = injector.getInstance(XtextDocument.class);
		// The text comes from the same bytes the resource parsed, so an offset into the document
		// points at the same place in the model; setInput ties readOnly and modify to that
		// resource.
		document.set(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		document.setInput(resource);
		DocumentPartitioner partitioner = injector.getInstance(DocumentPartitioner.class);
		// complete relies on this partitioner through getContentType to pick its content-assist
		// processor.
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		return document;
	}

	public List<Issue> validate(IXtextDocument document) {
		// Runs every check, expensive ones included, under the read lock; the null cancel
		// indicator never stops it.
		return document.readOnly(r -> injector.getInstance(IResourceValidator.class).validate(r, CheckMode.ALL, CancelIndicator.NullImpl));
	}

	public List<IssueResolution> fixes(IXtextDocument document, Issue issue) {
		IssueResolutionProvider provider = injector.getInstance(IssueResolutionProvider.class);
		// Every URI maps to this one document, so applying a resolution edits the in-memory text.
		IModificationContext context = new IModificationContext() {
			public IXtextDocument getXtextDocument() { return document; }
			public IXtextDocument getXtextDocument(URI uri) { return document; }
		};
		((AbstractDeclarativeQuickfixProvider) provider).setIssueResolutionAcceptorProvider(() -> new IssueResolutionAcceptor(i -> context));
		return provider.getResolutions(issue);
	}

	public String outline(IXtextDocument document) {
		StringBuilder text = new StringBuilder();
		// print walks the tree depth first, two spaces per level: root R with child A and
		// grandchild B gives R, then A indented 2, then B indented 4.
		print(injector.getInstance(IOutlineTreeProvider.class).createRoot(document), "", text);
		return text.toString();
	}

	private void print(IOutlineNode node, String indent, StringBuilder text) {
		text.append(indent).append(node.getText()).append('\n');
		for (IOutlineNode child : node.getChildren()) {
			print(child, indent + "  ", text);
		}
	}

	public ITextViewer viewer(IXtextDocument document, boolean source) {
		// Content assist needs the Xtext source viewer (no rulers, style 0); hover does with a
		// plain TextViewer.
		ITextViewer viewer = source ? injector.getInstance(XtextSourceViewer.Factory.class).createSourceViewer(shell, null, null, false, 0) : new TextViewer(shell, 0);
		viewer.setDocument(document);
		return viewer;
	}

	public List<String> complete(IXtextDocument document, int offset) throws Exception {
		ISourceViewer viewer = (ISourceViewer) viewer(document, true);
		List<String> result = new ArrayList<String>();
		// The content type of the partition at the offset selects the processor; display strings
		// keep the processor's order.
		for (ICompletionProposal p : injector.getInstance(XtextSourceViewerConfiguration.class).getContentAssistant(viewer)
				.getContentAssistProcessor(document.getContentType(offset)).computeCompletionProposals(viewer, offset)) {
			result.add(p.getDisplayString());
		}
		return result;
	}

	public String hover(IXtextDocument document, int offset) {
		ITextViewer viewer = viewer(document, false);
		ITextHoverExtension2 hover = (ITextHoverExtension2) injector.getInstance(IEObjectHover.class);
		IRegion region = ((org.eclipse.jface.text.ITextHover) hover).getHoverRegion(viewer, offset);
		// No region means nothing to hover at the offset; that, or info that is not Xtext browser
		// input, gives null.
		Object info = region == null ? null : hover.getHoverInfo2(viewer, region);
		return info instanceof XtextBrowserInformationControlInput ? ((XtextBrowserInformationControlInput) info).getHtml() : null;
	}

	/** The work of the Add default register fields command at the offset. */
	public void addFields(IXtextDocument document, int offset) {
		AddDefaultRegisterFields handler = injector.getInstance(AddDefaultRegisterFields.class);
		NocHelper nocHelper = injector.getInstance(NocHelper.class);
		// Runs under the write lock; getElementAt gives the register config at the offset or null,
		// so an offset outside one changes nothing. The model change reaches the text when the
		// unit returns, so run can print document.get().
		document.modify(state -> {
			RegisterConfig config = handler.getElementAt(state, offset);
			if (config != null) {
				nocHelper.createFieldInstances(config);
			}
			return null;
		});
	}

	/** Runs the plug-in's generator into the project (the file's folder), output path ./ as the handler sets it. */
	public List<File> generate(IXtextDocument document, File project) {
		List<File> written = new ArrayList<File>();
		// Records each written file, resolving its name against the folder of the output
		// configuration it went to.
		JavaIoFileSystemAccess fsa = new JavaIoFileSystemAccess() {
			@Override
			public void generateFile(String fileName, String outputConfigName, CharSequence contents) {
				super.generateFile(fileName, outputConfigName, contents);
				written.add(new File(getPathes().get(outputConfigName), fileName));
			}
		};
		injector.injectMembers(fsa);
		// The ./ output path resolves to the project folder itself.
		fsa.setOutputPath(new File(project, "./").getPath());
		GeneratorContext context = new GeneratorContext();
		context.setCancelIndicator(CancelIndicator.NullImpl);
		// The generator reads the document's current model, so edits made through modify before
		// are in the output.
		document.readOnly(r -> {
			injector.getInstance(IGenerator2.class).doGenerate(r, fsa, context);
			return null;
		});
		return written;
	}

	public static void main(String[] args) throws Exception {
		run(args);
		// content assist leaves its worker threads running, as in the workbench
		System.exit(0);
	}

	static void run(String[] args) throws Exception {
		String usage = "usage: check|outline|generate FILE, fix FILE N, complete|hover|add-fields FILE OFFSET";
		if (args.length < 2) {
			System.out.println(usage);
			return;
		}
		File file = new File(args[1]);
		if (!file.isFile() || !file.getName().endsWith(".noccfg")) {
			System.out.println("no such .noccfg file: " + file);
			return;
		}
		// -1 means no number was given; it and any negative argument are refused for the actions
		// that need one.
		int number = -1;
		if (args.length > 2) {
			try {
				number = Integer.parseInt(args[2]);
			} catch (NumberFormatException e) {
				System.out.println("not a number: " + args[2]);
				return;
			}
		}
		NocCfgStart start = new NocCfgStart();
		XtextDocument document = start.open(file);
		boolean needsNumber = args[0].equals("fix") || args[0].equals("complete") || args[0].equals("hover") || args[0].equals("add-fields");
		// One bound serves offsets and issue numbers: 0 up to the document length inclusive, since
		// an offset may sit at the very end.
		if (needsNumber && (number < 0 || number > document.getLength())) {
			System.out.println(args[0] + " needs an offset or issue number within the file");
			return;
		}
		switch (args[0]) {
		case "check":
			List<Issue> issues = start.validate(document);
			// The printed index is the N that fix takes, as both validate the same document.
			for (int i = 0; i < issues.size(); i++) {
				Issue issue = issues.get(i);
				System.out.println(i + ": " + issue.getSeverity() + " " + issue.getCode() + " line " + issue.getLineNumber() + ": " + issue.getMessage());
				for (IssueResolution fix : start.fixes(document, issue)) {
					System.out.println("   fix: " + fix.getLabel());
				}
			}
			System.out.println(issues.size() + " issue(s)");
			break;
		case "fix":
			List<Issue> all = start.validate(document);
			// A number past the last issue gives an empty list: with 2 issues, fix FILE 3 prints
			// no fix for issue 3.
			List<IssueResolution> fixes = number < all.size() ? start.fixes(document, all.get(number)) : new ArrayList<IssueResolution>();
			if (fixes.isEmpty()) {
				System.out.println("no fix for issue " + number);
				return;
			}
			// Only the first resolution is applied, then the whole new text is printed.
			fixes.get(0).apply();
			System.out.print(document.get());
			break;
		case "outline":
			System.out.print(start.outline(document));
			break;
		case "complete":
			start.complete(document, number).forEach(System.out::println);
			break;
		case "hover":
			System.out.println(start.hover(document, number));
			break;
		case "add-fields":
			start.addFields(document, number);
			System.out.print(document.get());
			break;
		case "generate":
			for (File written : start.generate(document, file.getAbsoluteFile().getParentFile())) {
				System.out.println(written + ":");
				System.out.print(new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
			}
			break;
		default:
			System.out.println("unknown action " + args[0] + "; " + usage);
		}
	}
}
