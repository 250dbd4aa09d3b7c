/*
 * Abstract base for one test: subclasses supply the catalogue data, while this class keeps the
 * status, a message and listeners, and notifies the listeners synchronously, in the order they
 * were added, whenever setStatus changes the status.
 */
package st.tests;

import java.util.Vector;

import javax.swing.Icon;

public abstract class Test {
	private String message;
	private STTestStatusEnum status = STTestStatusEnum.STATUS_DISABLE;
	/**
	 * Null until the first listener is added, and reset to null when the last one is removed.
	 */
	private Vector<TestListener> listeners;
	private int hws = -1;

	public abstract boolean isSerialPortUsed();

	public abstract boolean isSerialNumberUsed();

	public abstract boolean isEthernetUsed();

	public abstract String getSymbol();

	public abstract Enum getCode();

	public abstract String getDescription();
	
	public int getHws() {
		return hws;
	}

	public void setHws(int hws) {
		this.hws = hws;
	}

	private void fireChanged() {
		if (listeners != null)
			listeners.forEach(li -> li.testStatusChanged(this));
	}

	/**
	 * A listener that is already present is not added a second time.
	 */
	public void addTestStatusListener(TestListener li) {
		if (listeners == null) {
			listeners = new Vector<TestListener>();
			listeners.addElement(li);
		} else if (listeners.contains(li) == false)
			listeners.addElement(li);
	}

	public void removeTestStatusListener(TestListener li) {
		if (listeners != null)
			if (listeners.contains(li)) {
				listeners.remove(li);
				if (listeners.isEmpty())
					listeners = null;
			}
	}

	public STTestStatusEnum getStatus() {
		return status;
	}

	public Icon getIcon() {
		return status.getIcon();
	}

	/**
	 * Setting the same status fires nothing; a null status throws before the field changes.
	 */
	public void setStatus(STTestStatusEnum status) {
		boolean changed = !status.equals(this.status);
		this.status = status;
		if (changed)
			fireChanged();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
