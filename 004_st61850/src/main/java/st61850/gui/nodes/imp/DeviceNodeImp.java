/*
 * Holds one logical device's name and its deduplicated lists of datasets, unbuffered and buffered
 * report nodes and GOOSE publishers. The getters hand out the live vectors, so changes callers
 * make to them show up here.
 */
package st61850.gui.nodes.imp;

import java.util.Vector;

public class DeviceNodeImp {
	
	private final String name;
	private final Vector<DsNodeImp> datasets = new Vector<>();
	private final Vector<RptNodeImp> ureports = new Vector<>();
	private final Vector<RptNodeImp> breports = new Vector<>();
	private final Vector<GooseNodeImp> goosepub = new Vector<>();
	/**
	 * Drops everything up to and including the first ".", so "IED1.LD0" becomes "LD0" and "A.B.C"
	 * becomes "B.C"; a name without a dot is kept as is.
	 */
	public DeviceNodeImp(String ldName) {
		if (ldName.contains(".")) {
			int idx = ldName.indexOf(".");
			if(idx!=-1){
				ldName = ldName.substring(idx + 1);
			}
		}
		this.name = ldName;
	}
	
	public String getName(){
		return name;
	}
	
	public Vector<DsNodeImp> getDatasets() {
		return datasets;
	}

	public void addGoosePub(GooseNodeImp goose){
		if (!goosepub.contains(goose)) {
			goosepub.addElement(goose);
		}
	}
	public void addDataset(DsNodeImp dataset){
		if (!datasets.contains(dataset)) {
			datasets.addElement(dataset);
		}
	}
	
	public void addUreport(RptNodeImp report){
		if (!ureports.contains(report)) {
			ureports.addElement(report);
		}
	}
	
	public void addBreport(RptNodeImp report){
		if (!breports.contains(report)) {
			breports.addElement(report);
		}
	}

	/**
	 * @return the goosenodes
	 */
	public Vector<GooseNodeImp> getGoosePub() {
		return goosepub;
	}

	/**
	 * @return the ureports
	 */
	public Vector<RptNodeImp> getUreports() {
		return ureports;
	}

	/**
	 * @return the breports
	 */
	public Vector<RptNodeImp> getBreports() {
		return breports;
	}
	
	@Override
	public String toString(){
		return name;
	}



}
