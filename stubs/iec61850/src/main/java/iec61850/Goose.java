// Stands in for iec61850.Goose of the company's OpenIEC61850 fork: a GSEControl of an LN0 read from
// the SCL file (upstream parses no GSEControl), with its GSE address.
package iec61850;

import org.openmuc.openiec61850.BdaBoolean;
import org.openmuc.openiec61850.BdaInt32U;
import org.openmuc.openiec61850.BdaVisibleString;
import org.openmuc.openiec61850.ModelNode;
import org.openmuc.openiec61850.ObjectReference;
import org.w3c.dom.Element;

public class Goose {

	private final ModelNode parent;
	private final String name;
	private final ObjectReference reference;
	private final BdaVisibleString appId;
	private final BdaVisibleString datSet;
	private final BdaBoolean fixedOffs;
	private final BdaInt32U confRev;
	private final Gse gse;

	/**
	 * parent is the LN0 of the model; the data set reference is written like upstream's report
	 * DatSet, "LD/LLN0$DS1".
	 */
	Goose(ModelNode parent, Element control, Gse gse) {
		this.parent = parent;
		this.name = control.getAttribute("name");
		this.reference = new ObjectReference(parent.getReference() + "." + name);
		this.gse = gse;
		appId = new BdaVisibleString(new ObjectReference(reference + ".GoID"), null, "", 129, false, false);
		appId.setValue(control.getAttribute("appID"));
		datSet = new BdaVisibleString(new ObjectReference(reference + ".DatSet"), null, "", 129, false, false);
		datSet.setValue(control.hasAttribute("datSet") ? parent.getReference() + "$" + control.getAttribute("datSet") : "");
		fixedOffs = new BdaBoolean(new ObjectReference(reference + ".FixedOffs"), null, "", false, false);
		fixedOffs.setValue("true".equals(control.getAttribute("fixedOffs")));
		confRev = new BdaInt32U(new ObjectReference(reference + ".ConfRev"), null, "", false, false);
		confRev.setValue(control.hasAttribute("confRev") ? Long.parseLong(control.getAttribute("confRev")) : 0);
	}

	/**
	 * SCL holds no such flag: a control block read from a file is never read-only.
	 */
	public boolean isReadOnly() {
		return false;
	}

	public ObjectReference getReference() {
		return reference;
	}

	public ModelNode getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public BdaVisibleString getAppId() {
		return appId;
	}

	public BdaVisibleString getDatSet() {
		return datSet;
	}

	public BdaBoolean getFixedOffs() {
		return fixedOffs;
	}

	public BdaInt32U getConfRev() {
		return confRev;
	}

	/**
	 * null when the file has no GSE address for this block.
	 */
	public Gse getGse() {
		return gse;
	}
}
