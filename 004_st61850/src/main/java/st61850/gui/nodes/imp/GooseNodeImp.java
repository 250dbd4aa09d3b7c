package st61850.gui.nodes.imp;

import iec61850.Goose;

public class GooseNodeImp {

	private final String deviceName;
	private final String parentName;
	private final String name;
	private final String address;
	
	private String dataset;
	private String appidstr;
	private int appid;
	private boolean fixedOffs;
	private long confRev;

	private int vlanId;
	private int vlanPriority;
	private boolean valid;
	
	/**
	 * Default multicast destination, one int per octet, used until setMacAddr is called.
	 */
	private int[] macAddr =  {1 ,0xc, 0xcd, 01,0,01};
	public GooseNodeImp(Goose goose, DeviceNodeImp device) {
		this.deviceName = device.getName();
		this.parentName = goose.getParent().getName();
		this.name = goose.getName();
		this.address = "/"+this.parentName + "$" + this.name;
	}

	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * @param valid the valid to set
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	@SuppressWarnings("nls")
	@Override
	public String toString(){
		return getAddress(); 
	}
	/**
	 * @return the vlanId
	 */
	public int getVlanId() {
		return vlanId;
	}

	/**
	 * @param vlanId the vlanId to set
	 */
	public void setVlanId(int vlanId) {
		this.vlanId = vlanId;
	}


	/**
	 * @return the vlanPriority
	 */
	public int getVlanPriority() {
		return vlanPriority;
	}

	/**
	 * @param vlanPriority the vlanPriority to set
	 */
	public void setVlanPriority(int vlanPriority) {
		this.vlanPriority = vlanPriority;
	}

	/**
	 * @return the macAddr
	 */
	public int[] getMacAddr() {
		return macAddr;
	}

	/**
	 * @param macAddr the macAddr to set
	 */
	public void setMacAddr(int[] macAddr) {
		this.macAddr = macAddr;
	}

	/**
	 * @return the appid
	 */
	public int getAppId() {
		return appid;
	}
	/**
	 * @param appid the appid to set
	 */
	public void setAppid(int appid) {
		this.appid = appid;
	}
	/**
	 * @return the appidstr
	 */
	public String getAppIdString() {
		return appidstr;
	}
	public void setAppIdString(String appIdString) {
		this.appidstr = appIdString;
	}
	/**
	 * @return the fixedOffs
	 */
	public boolean getFixedOffs() {
		return fixedOffs;
	}
	/**
	 * @return the confRev
	 */
	public long getConfRev() {
		return confRev;
	}
	/**
	 * @param confRev the confRev to set
	 */
	public void setConfRev(long confRev) {
		this.confRev = confRev;
	}
	/**
	 * @return the dataset
	 */
	public String getDataset() {
		return dataset;
	}

	/**
	 * Throws if setDataset was never called.
	 */
	public String getDataSetName(){
		int idx = dataset.lastIndexOf("$");
		if(idx!=-1){
			return dataset.substring(idx + 1);
		}
		return dataset;
	}
	
	public String getExtDataSetName(){
		// Relies on setDataset keeping the leading "/" so the device name is joined directly, e.g.
		// "LD0" and "/LLN0$DS1".
		return deviceName + dataset;
	}

	/**
	 * @param dataset the dataset to set
	 */
	public void setDataset(String dataset) {
		// Keeps the text from the "/" onward, dropping only the device prefix.
		int idx = dataset.indexOf("/");
		if(idx!=-1){
			dataset = dataset.substring(idx);
		}
		this.dataset = dataset;
	}
	/**
	 * @return the fixedOffs
	 */
	public boolean isFixedOffs() {
		return fixedOffs;
	}

	/**
	 * @param fixedOffs the fixedOffs to set
	 */
	public void setFixedOffs(boolean fixedOffs) {
		this.fixedOffs = fixedOffs;
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @return the parentName
	 */
	public String getParentName() {
		return parentName;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

}
