/*
 * Shows a PrpDialog for a packet's PrpConfig, then returns that same object, or null when
 * setVisible returns null.
 */
package st450.gui;

import javax.swing.ImageIcon;

import st450.protocol.ST450Packet;

import st61850.gui.PrpDialog;
import st61850.protocol.data.PrpConfig;

public class ST450PrpConfigDialog extends PrpDialog {

	private final PrpConfig config;
	
	public ST450PrpConfigDialog(ST450Packet packet, ImageIcon icon) {
		super((PrpConfig) packet.getData(), icon);
		config = (PrpConfig) packet.getData();
	}
	
	public PrpConfig getConfig() {
		
		if (setVisible()==null) return null;
		
		return config;
	}
}
