// Stand-in for st.jiec104.j60870.TypeId (company fork of j60870): the type identifications the
// project names, matched to upstream org.openmuc.j60870.ASduType by name.
package st.jiec104.j60870;

import org.openmuc.j60870.ASduType;

public enum TypeId {
	M_SP_NA_1, C_IC_NA_1, PRIVATE_139;

	static TypeId of(ASduType type) {
		for (TypeId id : values())
			if (id.name().equals(type.name()))
				return id;
		return null;
	}
}
