/*
 * Stand-in for the Eclipse workbench that hosts the NocCfg plug-in: what a running workbench
 * supplies to Xtext's UI services (shared state, preferences, dialog settings, images, containers,
 * the hover style sheet), as Guice modules mixed in the way the generated activator mixes
 * SharedStateModule. There is no workspace, builder or editor opener: those fail when called.
 */
package com.st.stellar.noc.host;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.builder.DerivedResourceMarkers;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;
import org.eclipse.xtext.builder.builderState.IBuilderState;
import org.eclipse.xtext.formatting.IWhitespaceInformationProvider;
import org.eclipse.xtext.parser.IEncodingProvider;
import org.eclipse.xtext.resource.containers.IAllContainersState;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.xtext.service.AbstractGenericModule;
import org.eclipse.xtext.service.CompoundModule;
import org.eclipse.xtext.service.DispatchingProvider;
import org.eclipse.xtext.ui.IImageHelper;
import org.eclipse.xtext.ui.IImageHelper.IImageDescriptorHelper;
import org.eclipse.xtext.ui.codetemplates.ui.registry.LanguageRegistry;
import org.eclipse.xtext.ui.editor.DirtyStateManager;
import org.eclipse.xtext.ui.editor.IDirtyStateManager;
import org.eclipse.xtext.ui.editor.IURIEditorOpener;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.ITemplateAcceptor;
import org.eclipse.xtext.ui.editor.contentassist.ITemplateProposalProvider;
import org.eclipse.xtext.ui.editor.hover.html.DefaultEObjectHoverProvider;
import org.eclipse.xtext.ui.editor.preferences.IPreferenceStoreAccess;
import org.eclipse.xtext.ui.editor.preferences.PreferenceStoreAccessImpl;
import org.eclipse.xtext.ui.generator.IDerivedResourceMarkers;
import org.eclipse.xtext.ui.generator.trace.ITraceForStorageProvider;
import org.eclipse.xtext.ui.generator.trace.TraceForStorageProvider;
import org.eclipse.xtext.ui.notification.IStateChangeEventBroker;
import org.eclipse.xtext.ui.notification.StateChangeEventBroker;
import org.eclipse.xtext.ui.resource.IStorage2UriMapper;
import org.eclipse.xtext.ui.resource.Storage2UriMapperImpl;
import org.eclipse.xtext.ui.shared.contribution.ISharedStateContributionRegistry;
import org.eclipse.xtext.ui.shared.contribution.SharedStateContribution;
import org.eclipse.xtext.ui.util.IJdtHelper;
import org.eclipse.xtext.ui.validation.MarkerTypeProvider;
import org.eclipse.xtext.util.Pair;

import com.google.common.collect.ImmutableList;
import com.google.inject.Binder;
import com.google.inject.Provider;

public class HeadlessWorkbench {
	/**
	 * Preferences live only in memory and are shared by the plug-in and every preference access
	 * below, where AbstractUIPlugin keeps a store scoped to its bundle.
	 */
	static final IPreferenceStore PREFERENCES = new PreferenceStore();

	/** The plug-in as the workbench starts it, with in-memory settings (no OSGi bundle). */
	public static AbstractUIPlugin plugin() {
		return new AbstractUIPlugin() {
			final IDialogSettings settings = new DialogSettings("noccfg");

			@Override
			public IDialogSettings getDialogSettings() {
				return settings;
			}

			@Override
			public IPreferenceStore getPreferenceStore() {
				return PREFERENCES;
			}
		};
	}

	@SuppressWarnings("unchecked")
	static <T> T unavailable(Class<T> type) {
		// Every method but hashCode, equals and toString throws UnsupportedOperationException,
		// where the workbench gives the real workspace, builder state or editor opener.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getName().equals("hashCode")) return System.identityHashCode(p);
			if (m.getName().equals("equals")) return p == a[0];
			if (m.getName().equals("toString")) return "no " + type.getSimpleName();
			throw new UnsupportedOperationException(type.getSimpleName() + "." + m.getName() + ": no workbench");
		});
	}

	/** In place of org.eclipse.xtext.ui.shared.SharedStateModule, whose providers go through its OSGi activator. */
	public static class SharedState extends AbstractGenericModule {
		/** No file is in a workspace. */
		public static class NoStorages extends Storage2UriMapperImpl {
			/**
			 * No URI maps to workspace storage, where Storage2UriMapperImpl looks it up in the
			 * workspace.
			 */
			@Override public Iterable<Pair<IStorage, IProject>> getStorages(URI uri) { return Collections.emptyList(); }
		}
		public Class<? extends IStorage2UriMapper> bindIStorage2UriMapper() { return NoStorages.class; }
		public Class<? extends IStateChangeEventBroker> bindIStateChangeEventBroker() { return StateChangeEventBroker.class; }
		public Class<? extends IDirtyStateManager> bindIDirtyStateManager() { return DirtyStateManager.class; }
		public Class<? extends IDerivedResourceMarkers> bindIDerivedResourceMarkers() { return DerivedResourceMarkers.class; }
		public Class<? extends ITraceForStorageProvider> bindITraceForStorageProvider() { return TraceForStorageProvider.class; }
		public IWorkspace bindIWorkspaceToInstance() { return unavailable(IWorkspace.class); }
		public IBuilderState bindIBuilderStateToInstance() { return unavailable(IBuilderState.class); }
		public IURIEditorOpener bindIURIEditorOpenerToInstance() { return unavailable(IURIEditorOpener.class); }
		public IJdtHelper bindIJdtHelperToInstance() {
			return new IJdtHelper() {
				// Java tooling is always reported absent, so no resource counts as Java output.
				public boolean isJavaCoreAvailable() { return false; }
				public boolean isFromOutputPath(IResource resource) { return false; }
			};
		}
		public ISharedStateContributionRegistry bindISharedStateContributionRegistryToInstance() {
			return new ISharedStateContributionRegistry() {
				public ImmutableList<? extends SharedStateContribution> getContributions() { return ImmutableList.of(); }
				public <T> ImmutableList<? extends T> getContributedInstances(Class<T> type) { return ImmutableList.of(); }
				// There are no shared-state contributions and single lookups throw
				// IllegalStateException, unlike the registry, which reads contributions from
				// plug-in extensions.
				public <T> T getSingleContributedInstance(Class<T> type) { throw new IllegalStateException("none: " + type); }
				public <T> ImmutableList<? extends Provider<? extends T>> getLazyContributedInstances(Class<T> type) { return ImmutableList.of(); }
				public <T> Provider<? extends T> getLazySingleContributedInstance(Class<T> type) { throw new IllegalStateException("none: " + type); }
			};
		}
	}

	/** What the UI module takes from the running workbench; mixed in after it. */
	public static class Workbench extends AbstractGenericModule {
		static {
			// what the Xtext bundles register in a running workbench
			TerminalsStandaloneSetup.doSetup();
			// the UI module's bindings that reach for a running workbench log their failure before these take their place
			Logger.getLogger(CompoundModule.class).setLevel(Level.OFF);
			try {
				// the style sheet the Xtext UI bundle would supply
				Field css = DefaultEObjectHoverProvider.class.getDeclaredField("fgStyleSheet");
				css.setAccessible(true);
				// Hover HTML gets an empty style sheet in place of the one
				// DefaultEObjectHoverProvider reads from the Xtext UI bundle.
				css.set(null, "");
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		public static class Preferences extends PreferenceStoreAccessImpl {
			@Override public IPreferenceStore getPreferenceStore() { return PREFERENCES; }
			@Override public IPreferenceStore getContextPreferenceStore(Object context) { return PREFERENCES; }
			@Override public IPreferenceStore getWritablePreferenceStore() { return PREFERENCES; }
			@Override public IPreferenceStore getWritablePreferenceStore(Object context) { return PREFERENCES; }
		}

		public static class NoTemplates implements ITemplateProposalProvider {
			/**
			 * Content assist gets no template proposals.
			 */
			@Override public void createTemplates(ContentAssistContext context, ITemplateAcceptor acceptor) { }
		}

		public IWorkspaceRoot bindIWorkspaceRootToInstance() { return unavailable(IWorkspaceRoot.class); }
		public void configureUiEncodingProvider(Binder binder) {
			binder.bind(IEncodingProvider.class).annotatedWith(DispatchingProvider.Ui.class).to(IEncodingProvider.Runtime.class);
		}
		public Class<? extends IImageHelper> bindIImageHelper() { return IImageHelper.NullImageHelper.class; }
		public Class<? extends IImageDescriptorHelper> bindIImageDescriptorHelper() { return IImageHelper.NullImageHelper.class; }
		public Class<? extends IPreferenceStoreAccess> bindIPreferenceStoreAccess() { return Preferences.class; }
		// the language-aware one reads the marker types from the plug-in's bundle
		public MarkerTypeProvider bindMarkerTypeProviderToInstance() { return new MarkerTypeProvider(); }
		public Class<? extends IWhitespaceInformationProvider> bindIWhitespaceInformationProvider() { return IWhitespaceInformationProvider.Default.class; }
		public Class<? extends ITemplateProposalProvider> bindITemplateProposalProvider() { return NoTemplates.class; }
		public LanguageRegistry bindLanguageRegistryToInstance() { return new LanguageRegistry(); }
		public IAllContainersState bindIAllContainersStateToInstance() {
			return new IAllContainersState() {
				public boolean isEmpty(String handle) { return false; }
				public List<String> getVisibleContainerHandles(String handle) { return Collections.singletonList("all"); }
				public Collection<URI> getContainedURIs(String handle) { return Collections.emptyList(); }
				public String getContainerHandle(URI uri) { return "all"; }
			};
		}
	}
}
