/*
 * Receives TuDialog requests: a zero-based channel index and getMode's bitmask.
 */
package st61850.gui;

public interface TuDialogListener {
	public void switchTu(int index, int mode);
}
