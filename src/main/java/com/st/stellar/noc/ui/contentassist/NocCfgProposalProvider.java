/*
 * Drives the NocCfg editor's content assist from SPIRIT register descriptions: include paths,
 * unused slave bus interfaces as initiators, register names from an initiator's memory map,
 * writable field names, and values for a chosen field. Lookups in the register model go through
 * NocHelper, which maps a bus interface to its memory map and a register config to its registers.
 * Each override casts the EObject it receives to the grammar element around the cursor, so it
 * relies on being called only in that context. Proposals are built with createCompletionProposal
 * and handed to the acceptor one at a time.
 */
package com.st.stellar.noc.ui.contentassist;

import com.google.common.base.Predicate;
import com.google.inject.Inject;
import com.st.stellar.model.lib.extension.ExtensionDescription;
import com.st.stellar.model.lib.utils.ModelProvider;
import com.st.stellar.noc.NocHelper.NocHelper;
import com.st.stellar.noc.nocCfg.Configuration;
import com.st.stellar.noc.nocCfg.FieldInstance;
import com.st.stellar.noc.nocCfg.Initiator;
import com.st.stellar.noc.nocCfg.RegisterConfig;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.CrossReference;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.ICompletionProposalAcceptor;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.ExclusiveRange;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.spiritconsorsium.xml.spiritmodel.Spirit.AccessType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.AddressBlockType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.BusInterfaceType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.EnumeratedValueType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.EnumeratedValuesType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.FieldType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.MemoryMapType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.RegisterType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.SlaveType;

public class NocCfgProposalProvider extends AbstractNocCfgProposalProvider {
  /**
   * Injected by Guice after construction, so it is null inside a constructor and not reachable
   * from the static nested predicate.
   */
  @Inject
  @Extension
  private NocHelper _nocHelper;
  
  /**
   * Collects URIs in two passes: registered spirit models whose type entry equals the registers
   * type string, then every spirit model local to the model's resource. Example: three registered
   * spirit models, one typed as registers, plus one local file give two URIs.
   */
  public Collection<URI> getNocModels(final EObject model) {
    final ArrayList<URI> result = CollectionLiterals.<URI>newArrayList();
    final List<ExtensionDescription> models = ModelProvider.getInstance().getModels("spirit");
    for (final ExtensionDescription desc : models) {
      {
        final Object type = desc.getKeyValuePairs().get("type");
        final boolean equalsType = "com.st.stellar.noc.registers".equals(type);
        if (equalsType) {
          result.add(desc.getURI());
        }
      }
    }
    final List<URI> localModels = ModelProvider.getInstance().getLocalModels(model.eResource(), CollectionLiterals.<String>newArrayList("spirit"));
    for (final URI uri : localModels) {
      result.add(uri);
    }
    return result;
  }
  
  /**
   * Offers each candidate as a double-quoted string literal, local models first and then those
   * from getNocModels; the display string is the unquoted decoded URI.
   */
  @Override
  public void completeInclude_ImportURI(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    try {
      final List<URI> localModels = ModelProvider.getInstance().getLocalModels(model.eResource(), CollectionLiterals.<String>newArrayList("spirit"));
      for (final URI uri : localModels) {
        {
          InputOutput.<String>println(uri.toString());
          // URI strings keep percent escapes, so they are decoded as UTF-8 first; a path
          // containing %20 is proposed with a space.
          final String decoded = URLDecoder.decode(uri.toString(), "UTF-8");
          final ICompletionProposal proposal = this.createCompletionProposal("\"" + decoded + "\"", decoded, null, context);
          acceptor.accept(proposal);
        }
      }
      final Collection<URI> nocModels = this.getNocModels(model);
      for (final URI uri : nocModels) {
        {
          final String decoded = URLDecoder.decode(uri.toString(), "UTF-8");
          final ICompletionProposal proposal = this.createCompletionProposal("\"" + decoded + "\"", decoded, null, context);
          acceptor.accept(proposal);
        }
      }
    } catch (Throwable _e) {
      // The charset-name form of URLDecoder.decode declares a checked exception; sneakyThrow
      // rethrows any failure unchanged, without wrapping it.
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  /**
   * The model is the Initiator being edited, and its container must be a Configuration; the
   * predicate narrows the candidates to slave bus interfaces that have address blocks and are not
   * yet named by another initiator.
   */
  @Override
  public void completeInitiator_Name(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    final EObject container = model.eContainer();
    final IsSlavePredicate filter = new IsSlavePredicate((Configuration) container);
    this.lookupCrossReference((CrossReference) assignment.getTerminal(), context, acceptor, filter);
  }
  
  /**
   * The model is expected to be an Initiator; if its bus interface has no memory map, nothing is
   * proposed.
   */
  @Override
  public void complete_RegisterConfig(final EObject model, final RuleCall ruleCall, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    InputOutput.<String>println(model.toString());
    final Initiator initiator = ((Initiator) model);
    final BusInterfaceType busInterface = initiator.getName();
    final MemoryMapType mm = this._nocHelper.memoryMap(busInterface);
    if ((mm != null)) {
      final EList<AddressBlockType> addressBlocks = mm.getAddressBlock();
      for (final AddressBlockType addressBlock : addressBlocks) {
        {
          // Registers whose name contains _Reserved_ are left out, so reserved slots never appear
          // as choices.
          final Iterable<RegisterType> filtered = IterableExtensions.<RegisterType>filter(addressBlock.getRegister(), (RegisterType reg) -> {
            return (!reg.getName().contains("_Reserved_"));
          });
          for (final RegisterType reg : filtered) {
            {
              // The proposal text is the helper's addressBlockName for the register, not the raw
              // register name.
              final String regName = this._nocHelper.addressBlockName(reg);
              final ICompletionProposal proposal = this.createCompletionProposal(regName, regName, null, context);
              acceptor.accept(proposal);
            }
          }
        }
      }
    }
  }
  
  /**
   * Proposes alias.field for each field that is not read-only across all registers of the
   * RegisterConfig, skipping fields that already have a property. Example: alias R0 with writable
   * fields EN and MODE, where EN is already set, gives only R0.MODE.
   */
  @Override
  public void completeFieldInstance_Attr(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    final RegisterConfig regConfig = ((RegisterConfig) model);
    final List<RegisterType> registers = this._nocHelper.getRegisters(regConfig);
    final EList<FieldInstance> alreadyThere = regConfig.getProperties();
    for (final RegisterType reg : registers) {
      {
        final Iterable<FieldType> filtered = IterableExtensions.<FieldType>filter(reg.getField(), (FieldType field) -> {
          return (!Objects.equals(field.getAccess(), AccessType.READ_ONLY));
        });
        for (final FieldType field : filtered) {
          {
            final String alias = this._nocHelper.alias(reg);
            final String fieldName = field.getName();
            final String name = alias + "." + fieldName;
            // Both sides carry the same alias prefix, so the check in effect compares field names
            // against those of the existing properties' attributes.
            final FieldInstance there = IterableExtensions.<FieldInstance>findFirst(alreadyThere, (FieldInstance it) -> {
              return (alias + "." + it.getAttr().getName()).equals(name);
            });
            if ((there == null)) {
              final ICompletionProposal proposal = this.createCompletionProposal(name, name, null, context);
              acceptor.accept(proposal);
            }
          }
        }
      }
    }
  }
  
  /**
   * Registers whose name contains QosGenerator_Mode go to completeQoS_Value. Otherwise, enumerated
   * fields offer their names in single quotes, and a 1-bit field without enumeration offers '0x0'
   * and '0x1'. Wider fields without enumeration, and registers with no name, get no proposals.
   */
  @Override
  public void completeFieldInstance_Value(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    final FieldInstance fieldInstance = ((FieldInstance) model);
    final FieldType attr = fieldInstance.getAttr();
    final EnumeratedValuesType values = attr.getEnumeratedValues();
    // The field's container is cast to RegisterType, so the field must sit inside a register of
    // the loaded model.
    final RegisterType reg = ((RegisterType) attr.eContainer());
    if ((reg != null)) {
      if ((reg.getName() != null)) {
        final boolean containsQos = reg.getName().contains("QosGenerator_Mode");
        if (containsQos) {
          this.completeQoS_Value(model, assignment, context, acceptor);
        } else {
          if ((values != null)) {
            final EList<EnumeratedValueType> enumeratedValues = values.getEnumeratedValue();
            for (final EnumeratedValueType e : enumeratedValues) {
              {
                final String name = e.getName();
                final ICompletionProposal proposal = this.createCompletionProposal("'" + name + "'", e.getName(), null, context);
                acceptor.accept(proposal);
              }
            }
          } else {
            final int bits = attr.getBitWidth().getValue().intValue();
            if ((bits == 1)) {
              final ICompletionProposal proposal_1 = this.createCompletionProposal("\'0x0\'", "0x0", null, context);
              acceptor.accept(proposal_1);
              final ICompletionProposal proposal_2 = this.createCompletionProposal("\'0x1\'", "0x1", null, context);
              acceptor.accept(proposal_2);
            }
          }
        }
      }
    }
  }
  
  /**
   * Limits QoS mode proposals to values no greater than the field's reset value, and always
   * includes 2. With a reset value of 1, enumerated values 0, 1 and 2 are offered and 3 is not.
   * The method returns null on success, and otherwise the line that was printed.
   */
  public String completeQoS_Value(final EObject model, final Assignment assignment, final ContentAssistContext context, final ICompletionProposalAcceptor acceptor) {
    String result = null;
    try {
      final FieldInstance fieldInstance = ((FieldInstance) model);
      final FieldType attr = fieldInstance.getAttr();
      final RegisterType reg = ((RegisterType) attr.eContainer());
      final long resetRawValue = this._nocHelper.getLongValue(this._nocHelper.defaultRawValue(reg, attr));
      final EnumeratedValuesType values = attr.getEnumeratedValues();
      // Only values up to the reset value are proposed, plus the value 2
      if ((values != null)) {
        final EList<EnumeratedValueType> enumeratedValues = values.getEnumeratedValue();
        for (final EnumeratedValueType e : enumeratedValues) {
          {
            final long value = this._nocHelper.getLongValue(e.getValue());
            if (((value <= resetRawValue) || (value == 2))) {
              final String name = e.getName();
              final ICompletionProposal proposal = this.createCompletionProposal("'" + name + "'", e.getName(), null, context);
              acceptor.accept(proposal);
            }
          }
        }
      } else {
        // ExclusiveRange(0, 4, true) yields 0, 1, 2 and 3 in ascending order; these numbers are
        // inserted unquoted, unlike enumerated names.
        final ExclusiveRange range = new ExclusiveRange(0, 4, true);
        for (final Integer value : range) {
          {
            if (((value.intValue() <= resetRawValue) || (value.intValue() == 2))) {
              final ICompletionProposal proposal = this.createCompletionProposal(value.toString(), value.toString(), null, context);
              acceptor.accept(proposal);
            }
          }
        }
      }
    } catch (final Exception e) {
      // Any exception is printed with a pno: prefix and ends completion for this field without
      // propagating.
      result = InputOutput.<String>println("pno:" + e.getMessage());
    }
    return result;
  }
  
  /**
   * Being a static nested class, it cannot use the injected helper and calls
   * NocHelper.getInstance() instead; it is built per request from the configuration's initiators
   * at that moment.
   */
  public static class IsSlavePredicate implements Predicate<IEObjectDescription> {
    /**
     * Holds the names of bus interfaces already referenced by initiators; it is filled only in the
     * constructor.
     */
    private List<String> alreadyThere = CollectionLiterals.<String>newArrayList();
    
    public IsSlavePredicate(final Configuration config) {
      config.getInitiators().forEach((Initiator it) -> {
        if ((it.getName() != null)) {
          this.alreadyThere.add(it.getName().getName());
        }
      });
    }
    
    @Override
    public boolean apply(final IEObjectDescription input) {
      if ((input instanceof EObjectDescription)) {
        EObjectDescription od = ((EObjectDescription)input);
        if ((od.getEObjectOrProxy() instanceof BusInterfaceType)) {
          BusInterfaceType bi = ((BusInterfaceType) od.getEObjectOrProxy());
          final SlaveType slave = bi.getSlave();
          if ((slave != null)) {
            final MemoryMapType mm = NocHelper.getInstance().memoryMap(bi);
            // Accepted only when the slave's memory map has at least one address block and its
            // name is not already used; for example, a slave with one block that another initiator
            // already names is rejected.
            return ((mm.getAddressBlock().size() > 0) && (!this.alreadyThere.contains(bi.getName())));
          } else {
            return false;
          }
        }
      }
      return false;
    }
  }
}
