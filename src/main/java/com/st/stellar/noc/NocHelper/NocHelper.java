package com.st.stellar.noc.NocHelper;

import com.st.stellar.noc.nocCfg.FieldInstance;
import com.st.stellar.noc.nocCfg.Initiator;
import com.st.stellar.noc.nocCfg.NocCfgFactory;
import com.st.stellar.noc.nocCfg.RegisterConfig;

import java.util.Collections;
import java.util.List;

import org.spiritconsorsium.xml.spiritmodel.Spirit.AccessType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.AddressBlockType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.BusInterfaceType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.EnumeratedValueType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.FieldType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.MemoryMapType;
import org.spiritconsorsium.xml.spiritmodel.Spirit.RegisterType;

/**
 * Reads the SPIRIT register model for the NoC configuration language.
 */
public class NocHelper {
	private static final NocHelper INSTANCE = new NocHelper();

	public static NocHelper getInstance() {
		return INSTANCE;
	}

	/** The memory map the slave of the bus interface refers to, or null. */
	public MemoryMapType memoryMap(BusInterfaceType busInterface) {
		if (busInterface == null || busInterface.getSlave() == null) {
			return null;
		}
		return busInterface.getSlave().getMemoryMapRef();
	}

	/** The name of the address block holding the register: a register config is named so. */
	public String addressBlockName(RegisterType reg) {
		return ((AddressBlockType) reg.eContainer()).getName();
	}

	/** The registers of the address block the config names, in the memory map of its initiator. */
	public List<RegisterType> getRegisters(RegisterConfig config) {
		MemoryMapType mm = memoryMap(((Initiator) config.eContainer()).getName());
		if (mm != null) {
			for (AddressBlockType block : mm.getAddressBlock()) {
				if (block.getName().equals(config.getName())) {
					return block.getRegister();
				}
			}
		}
		return Collections.emptyList();
	}

	/** The register's name less the address block's name. */
	public String alias(RegisterType reg) {
		String prefix = addressBlockName(reg) + "_";
		return reg.getName().startsWith(prefix) ? reg.getName().substring(prefix.length()) : reg.getName();
	}

	/** The field's bits of the register's reset value. */
	public String defaultRawValue(RegisterType reg, FieldType field) {
		long value = getLongValue(reg.getResetValue()) >>> field.getBitOffset().intValue();
		return "0x" + Long.toHexString(value & mask(field)).toUpperCase();
	}

	/** A number written in hexadecimal (0x..) or decimal, quoted or not. */
	public long getLongValue(String text) {
		String number = unquote(text);
		if (number.startsWith("0x") || number.startsWith("0X")) {
			return Long.parseLong(number.substring(2), 16);
		}
		return Long.parseLong(number);
	}

	/** The value as shown to the user: the name of its enumerated value where there is one. */
	public String valueAsString(FieldType field, String value) {
		String text = unquote(value);
		try {
			String name = enumeratedName(field, getLongValue(text));
			return name == null ? text : name;
		} catch (NumberFormatException e) {
			return text;
		}
	}

	/** The number a field instance's value stands for. */
	public long fieldValue(FieldType field, String value) {
		String text = unquote(value);
		if (field.getEnumeratedValues() != null) {
			for (EnumeratedValueType e : field.getEnumeratedValues().getEnumeratedValue()) {
				if (e.getName().equals(text)) {
					return getLongValue(e.getValue());
				}
			}
		}
		return getLongValue(text);
	}

	public long mask(FieldType field) {
		int bits = field.getBitWidth().getValue().intValue();
		return bits >= 64 ? -1L : (1L << bits) - 1;
	}

	/** Adds a field instance set to its reset value for each writable field of the config's registers that has none. */
	public void createFieldInstances(RegisterConfig config) {
		for (RegisterType reg : getRegisters(config)) {
			for (FieldType field : reg.getField()) {
				if (field.getAccess() != AccessType.READ_ONLY && !isSet(config, field)) {
					FieldInstance instance = NocCfgFactory.eINSTANCE.createFieldInstance();
					instance.setAttr(field);
					String raw = defaultRawValue(reg, field);
					String name = enumeratedName(field, getLongValue(raw));
					instance.setValue(name == null ? raw : "'" + name + "'");
					config.getProperties().add(instance);
				}
			}
		}
	}

	private boolean isSet(RegisterConfig config, FieldType field) {
		for (FieldInstance instance : config.getProperties()) {
			if (instance.getAttr() == field) {
				return true;
			}
		}
		return false;
	}

	private String enumeratedName(FieldType field, long value) {
		if (field.getEnumeratedValues() != null) {
			for (EnumeratedValueType e : field.getEnumeratedValues().getEnumeratedValue()) {
				if (getLongValue(e.getValue()) == value) {
					return e.getName();
				}
			}
		}
		return null;
	}

	private String unquote(String text) {
		String trimmed = text.trim();
		if (trimmed.length() >= 2 && (trimmed.startsWith("'") || trimmed.startsWith("\""))) {
			return trimmed.substring(1, trimmed.length() - 1);
		}
		return trimmed;
	}
}
