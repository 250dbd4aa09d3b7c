// Stands in for the members the company's OpenIEC61850 fork added to upstream classes, which are
// final upstream: ServerModel.getGoose(), DataSet/Rcb.isReadOnly() and getIntValue() of
// BdaOptFlds, BdaTriggerConditions and BdaReasonForInclusion. Each takes the upstream object.
package iec61850;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.openmuc.openiec61850.BdaBitString;
import org.openmuc.openiec61850.ServerModel;

public class Fork {

	/** GOOSE control blocks of the models made by SclParser.parse. */
	static final Map<ServerModel, List<Goose>> GOOSES = Collections.synchronizedMap(new WeakHashMap<>());

	/**
	 * The GOOSE control blocks of a model from SclParser.parse; empty for any other model.
	 */
	public static Collection<Goose> getGoose(ServerModel model) {
		List<Goose> g = GOOSES.get(model);
		return g != null ? g : Collections.emptyList();
	}

	/**
	 * A DataSet or Rcb read from an SCL file: upstream keeps no read-only flag, so never.
	 */
	public static boolean isReadOnly(Object node) {
		return false;
	}

	/**
	 * The bit string as the ST mask: bit 0 of the 61850 string is reserved, bit i (i = 1..8) gives
	 * 1 << (i-1), so OptFlds seqNum = 1 ... confRev = 128 and TrgOps dchg = 1 ... GI = 16.
	 */
	public static int getIntValue(BdaBitString bits) {
		byte[] v = bits.getValue();
		int mask = 0;
		for (int i = 1; i <= 8 && i < v.length * 8; i++) {
			if ((v[i / 8] & (0x80 >> (i % 8))) != 0) {
				mask |= 1 << (i - 1);
			}
		}
		return mask;
	}
}
