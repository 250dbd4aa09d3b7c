/*
 * Holds one editor per kind of ST450 configuration and shows one of them at a time in a scroll
 * pane, under a title and a button bound to the supplied write action. setPacket looks at the type
 * of the packet's data. For the network, IEC-101 and IEC-104 types it also uses the request
 * interface number to choose the A or B editor. It then loads that editor, records the matching
 * action string and enables the write action. Empty or unrecognised packets fall back to clear,
 * which empties every editor and shows the introduction panel. The getData accessors return
 * whatever each editor builds from its current inputs.
 */
package st450.gui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeGradientLabel;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeScrollPane;
import st.office.utils.OfficeUtils;

import st450.protocol.ST450Packet;
import st450.protocol.ST450PacketData;
import st450.protocol.data.GWConfig;
import st450.protocol.data.Iec101Config;
import st450.protocol.data.Iec104Config;
import st450.protocol.data.NetConfig;
import st450.protocol.data.TSConfig;
import st450.protocol.data.TuAutoConfig;

@SuppressWarnings("serial")
public class ST450CfgPanel extends OfficePanel {

	/**
	 * Action strings handed out by getSelectedAction. The _A and _B variants tell the two
	 * interfaces apart for network, IEC-101 and IEC-104 settings.
	 */
	public static final String ACTION_CFG_GW_W 			= "cfg-gw-write";
	public static final String ACTION_CFG_NET_WA 		= "cfg-net-write-a";
	public static final String ACTION_CFG_101_WA 		= "cfg-101-write-a";
	public static final String ACTION_CFG_104_WA 		= "cfg-104-write-a";
	public static final String ACTION_CFG_NET_WB 		= "cfg-net-write-b";
	public static final String ACTION_CFG_101_WB 		= "cfg-101-write-b";
	public static final String ACTION_CFG_104_WB 		= "cfg-104-write-b";
	public static final String ACTION_CFG_TS_W 			= "cfg-ts-write";
	public static final String ACTION_CFG_TU_AUTO_W 	= "cfg-tu-auto-write";
	
	/**
	 * Each flag is a distinct power of two, so flags combine with OR. For example,
	 * PANEL_NET_CONFIG_A | PANEL_TS_CONFIG is 0x41.
	 */
	public static final int PANEL_NONE = 0;
	public static final int PANEL_NET_CONFIG_A = 0x1;
	public static final int PANEL_NET_CONFIG_B = 0x2;
	public static final int PANEL_IEC101_CONFIG_A = 0x4;
	public static final int PANEL_IEC101_CONFIG_B = 0x8;
	public static final int PANEL_IEC104_CONFIG_A = 0x10;
	public static final int PANEL_IEC104_CONFIG_B = 0x20;
	public static final int PANEL_TS_CONFIG = 0x40;
	public static final int PANEL_GW_CONFIG = 0x80;
	public static final int PANEL_TU_AUTO = 0x100;
	
	/**
	 * Filled with a NoneCfgPanel. It is shown whenever no editor has been loaded.
	 */
	private ST450Intro introduction;
	private ST450NetCfgPanel tsuNetCfgPanelA;
	private ST450NetCfgPanel tsuNetCfgPanelB;
	private ST450Iec104CfgPanel tsuIec104CfgPanelA;
	private ST450Iec101CfgPanel tsuIec101CfgPanelA;
	private ST450Iec104CfgPanel tsuIec104CfgPanelB;
	private ST450Iec101CfgPanel tsuIec101CfgPanelB;
	private ST450TSCfgPanel tsuTSCfgPanel;
	private ST450GWCfgPanel tsuGWCfgPanel;
	private ST450TuAutoCfgPanel tsuTuAutoCfgPanel;
	
	private final OfficeScrollPane scroller = new OfficeScrollPane();
	
	private final OfficeGradientLabel title = new OfficeGradientLabel("", SwingConstants.CENTER);
	
	private final Action actionWrite;
	
	private String currentAction;
	
	/**
	 * Data from the last accepted packet. clear does not reset it, so getSelectedAction also
	 * checks that the write action is enabled.
	 */
	private ST450PacketData data = null;
	
	/**
	 * The panels must exist before _init, because _init puts the TS editor into the scroller.
	 * setPacket(null) then runs clear, which disables the action and switches to the introduction
	 * view.
	 */
	public ST450CfgPanel(Action save){
		actionWrite = save;
		actionWrite.setEnabled(false);

		_createPanels();
		_init(save);
		setPacket(null);
	}
	
	/**
	 * Returns null unless setPacket has loaded an editor since the last clear, because only that
	 * path enables the write action.
	 */
	public String getSelectedAction(){
		if(actionWrite.isEnabled() && getData()!=null){
			return currentAction;
		}
		return null;
	}
	
	public ST450PacketData getData(){
		return data;
	}
	
	private void _init(Action save) {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets=new Insets(0, 0, 0, 0);
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.ipady=2;
		gbc.ipadx=2;
		gbc.fill=GridBagConstraints.BOTH;
		
		// The title fills the top row next to the command button. The scroller spans both columns
		// below and takes all the extra height.
		add(title, OfficeUtils.bc(gbc, 0, 0, 1, 1, 1.0, 0.0));
		add(new OfficeCommandButton(save), OfficeUtils.bc(gbc, 1, 0, 1, 1, 0.0, 0.0));
		add(scroller, OfficeUtils.bc(gbc, 0, 1, 2, 1, 1.0, 1.0));
	
		title.setBorder(new EmptyBorder(8, 8, 8, 8));
		title.setFont(new Font("Dialog", Font.BOLD, 14));
		title.setHorizontalAlignment(SwingConstants.LEFT);
		// This initial view is replaced at once by the setPacket(null) call in the constructor.
		scroller.setViewportView(tsuTSCfgPanel);
		title.setText(tsuTSCfgPanel.getTitle());
	}

	/**
	 * Empties all nine editors, disables writing and forgets the current action. It then shows and
	 * starts the introduction panel with the generic title.
	 */
	public void clear(){
		tsuNetCfgPanelA.clear();
		tsuIec104CfgPanelA.clear();
		tsuIec101CfgPanelA.clear();
		tsuNetCfgPanelB.clear();
		tsuIec104CfgPanelB.clear();
		tsuIec101CfgPanelB.clear();
		tsuTSCfgPanel.clear();
		tsuGWCfgPanel.clear();
		tsuTuAutoCfgPanel.clear();
		
		actionWrite.setEnabled(false);
		currentAction = null;
		
		scroller.setViewportView(introduction);
		introduction.start();
		title.setText("Конфигурирование контроллеров ST450...");
	}
	
	public void setPacket(ST450Packet packet){
		CfgPanel panel = null;
		
		if(packet!=null && packet.getData()!=null){
			// interface number: 1 - A, otherwise B
			packet.getReplayInterfaceNumber();
			// An interface number of 1 selects the A editors. Any other value selects B.
			int interfaceRequest = packet.getRequestInterfaceNumber();
			// Data that is not ST450PacketData leaves the current view, data and action unchanged
			// and skips the clear below.
			if(!(packet.getData() instanceof ST450PacketData)){
				return;
			}
			data = (ST450PacketData)packet.getData();
			// The checks run in this order and the first matching type wins. A matching type both
			// fills its editor and sets currentAction.
			if(data instanceof TSConfig){
				tsuTSCfgPanel.setData(data);
				panel = tsuTSCfgPanel;
				currentAction = ACTION_CFG_TS_W;
			}else if(data instanceof GWConfig){
				tsuGWCfgPanel.setData(data);
				panel = tsuGWCfgPanel;
				currentAction = ACTION_CFG_GW_W;
			}else if (data instanceof TuAutoConfig) {
				tsuTuAutoCfgPanel.setData(data);
				panel = tsuTuAutoCfgPanel;
				currentAction = ACTION_CFG_TU_AUTO_W;
			}else if(data instanceof Iec101Config){
				if(interfaceRequest == 1){
					tsuIec101CfgPanelA.setData(data);
					panel = tsuIec101CfgPanelA;
					currentAction = ACTION_CFG_101_WA;
				}else{
					tsuIec101CfgPanelB.setData(data);
					panel = tsuIec101CfgPanelB;
					currentAction = ACTION_CFG_101_WB;
				}
			}else if(data instanceof Iec104Config){
				if(interfaceRequest == 1){
					tsuIec104CfgPanelA.setData(data);
					panel = tsuIec104CfgPanelA;
					currentAction = ACTION_CFG_104_WA;
				}else{
					tsuIec104CfgPanelB.setData(data);
					panel = tsuIec104CfgPanelB;
					currentAction = ACTION_CFG_104_WB;
				}
			}else if(data instanceof NetConfig){
				if(interfaceRequest == 1){
					tsuNetCfgPanelA.setData(data);
					panel = tsuNetCfgPanelA;
					currentAction = ACTION_CFG_NET_WA;
				}else{
					tsuNetCfgPanelB.setData(data);
					panel = tsuNetCfgPanelB;
					currentAction = ACTION_CFG_NET_WB;
				}
			}
		}
		
		// panel stays null for a null packet, null data or an unmatched data type, and all of
		// these reset the whole view through clear.
		if(panel!=null){
			scroller.setViewportView(panel);
			title.setText(panel.getTitle());
			actionWrite.setEnabled(true);
		}else{
			clear();
		}
	}

	/**
	 * The network editors get 1 and 2 as constructor arguments. The A and B copies of the IEC
	 * editors are built identically and differ only in which field holds them.
	 */
	private void _createPanels() {
		introduction = new NoneCfgPanel();
		
		tsuNetCfgPanelA = new ST450NetCfgPanel(1);
		tsuNetCfgPanelB = new ST450NetCfgPanel(2);
		
		tsuIec101CfgPanelA = new ST450Iec101CfgPanel();
		tsuIec101CfgPanelB = new ST450Iec101CfgPanel();
		
		tsuIec104CfgPanelA = new ST450Iec104CfgPanel();
		tsuIec104CfgPanelB = new ST450Iec104CfgPanel();
		
		tsuTSCfgPanel 		= new ST450TSCfgPanel();
		tsuGWCfgPanel 		= new ST450GWCfgPanel();
		tsuTuAutoCfgPanel	= new ST450TuAutoCfgPanel();
	}
	
	/**
	 * Each accessor delegates to its editor's getData, which reflects that editor's current
	 * controls.
	 */
	public ST450PacketData getDataIec104A(){
		return tsuIec104CfgPanelA.getData();
	}

	public ST450PacketData getDataIec104B(){
		return tsuIec104CfgPanelB.getData();
	}

	public ST450PacketData getDataIec101A(){
		return tsuIec101CfgPanelA.getData();
	}

	public ST450PacketData getDataIec101B(){
		return tsuIec101CfgPanelB.getData();
	}
	
	public ST450PacketData getDataNetworkA(){
		return tsuNetCfgPanelA.getData();
	}

	public ST450PacketData getDataTuAuto() {
		return tsuTuAutoCfgPanel.getData();
	}
	
	public ST450PacketData getDataNetworkB(){
		return tsuNetCfgPanelB.getData();
	}
	
	public ST450PacketData getDataTS(){
		return tsuTSCfgPanel.getData();
	}
	
	public ST450PacketData getDataGW(){
		return tsuGWCfgPanel.getData();
	}

}
