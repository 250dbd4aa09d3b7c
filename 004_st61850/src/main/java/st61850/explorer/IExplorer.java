/*
 * Contract for an IEC 61850 explorer: an action listener reporting readiness and TCP use, exposing
 * its component and settings, and running a configuration dialog.
 */
package st61850.explorer;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

import st61850.protocol.Arguments;
import st61850.protocol.data.STConfigIEC61850;

public interface IExplorer extends ActionListener {
	boolean isReady();
	
	boolean isViaTcp();
	
	JComponent getMainComponent();
	
	IEC61850ExplorerSettings getSettings();
	
	STConfigIEC61850 dialog( Arguments cfgArgs );
}
