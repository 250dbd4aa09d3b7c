/*
 * Edits the network settings of one controller interface: IP address, netmask, gateway, SNTP
 * server, an optional MAC, and the UTC offset. setData loads a copy of a NetConfig into text
 * fields. getData parses each field in turn; on the first invalid one it shows an error dialog and
 * returns null, otherwise it updates the stored config and returns it. clear resets every field to
 * zero addresses.
 */
package st450.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;
import st.utils.common.IPAddressValidator;

import st450.protocol.ST450Packet;
import st450.protocol.ST450PacketData;
import st450.protocol.data.NetConfig;

public class ST450NetCfgPanel extends CfgPanel {

	private final JTextField ipAddress = new JTextField("",16); 
	private final JTextField ipNetMask = new JTextField("",16); 
	private final JTextField ipGateway = new JTextField("",16); 
	private final JTextField ipSntp = new JTextField("",16); 
	private final JTextField macAddr = new JTextField("",18);
	private final JLabel lbMacAddr = new JLabel("MAC адрес:");
	private final OfficeCheckBox chSntp = new OfficeCheckBox("Сервер SNTP:",false); 
	/**
	 * Integer model from 0 to 24 in steps of 1, so only non-negative UTC offsets in whole hours
	 * can be entered.
	 */
	private final JSpinner spTimeShift = new JSpinner(new SpinnerNumberModel(0, 0, 24, 1));
	
	/**
	 * While this is null, getData returns null, the same value it returns when validation fails.
	 */
	private NetConfig config;
	
	public ST450NetCfgPanel(int InterfaceNumber) {
		
		// Interface number 1 gives the first-channel title; any other value gives the second.
		super("Сетевые настройки контроллера: "
				+ (InterfaceNumber==1 ? "(первый канал)" : "(второй канал)"));
		_createComponents();
		setData(null);
	}
	
	@Override
	public void setPacket(ST450Packet packet) {
		if (packet == null || 
			packet.getData() == null || 
			!(packet.getData() instanceof NetConfig))
			setData(null);
		else 
			setData((ST450PacketData)packet.getData());
	}

	@Override
	public ST450PacketData getData() {
		if (config!=null) {
			
			// Fields are checked in order IP, mask, gateway, SNTP, then MAC; when a later field
			// fails, setters for the earlier fields have already been applied to config.
			int[] addr = IPAddressValidator.stringToIpAddress(ipAddress.getText());
			if (addr==null) {
				JOptionPane.showMessageDialog(this,"Введен неправильный IP адрес контроллера "+ipAddress.getText() +"!","Error",JOptionPane.ERROR_MESSAGE);
				return null;
			}
			config.setIp(addr);

			addr = IPAddressValidator.stringToIpAddress(ipNetMask.getText());
			if (addr==null) {
				JOptionPane.showMessageDialog(this,"Введена неправильная сетевая маска контроллера "+ipNetMask.getText() +"!","Error",JOptionPane.ERROR_MESSAGE);
				return null;
			}
			config.setNetMask(addr);

			addr = IPAddressValidator.stringToIpAddress(ipGateway.getText());
			if (addr==null) {
				JOptionPane.showMessageDialog(this,"Введен неправильный IP адрес шлюза "+ipGateway.getText() +"!","Error",JOptionPane.ERROR_MESSAGE);
				return null;
			}
			config.setGw(addr);
			
			// The SNTP address is parsed even when the SNTP checkbox is cleared.
			addr = IPAddressValidator.stringToIpAddress(ipSntp.getText());
			if (addr==null) {
				JOptionPane.showMessageDialog(this,"Введен неправильный IP адрес SNTP сервера "+ipSntp.getText() +"!","Error",JOptionPane.ERROR_MESSAGE);
				return null;
			}
			config.setSntp(addr);

			// The MAC is parsed only when the config has one, which matches the field being
			// disabled in setData.
			if (config.hasMac()) {
				addr = stringToMacAddress(macAddr.getText());
				if (addr==null) {
					JOptionPane.showMessageDialog(this,"Введен неправильный MAC адрес "+macAddr.getText() +"!","Error",JOptionPane.ERROR_MESSAGE);
					return null;
				}
				config.setMac(addr);
			}
				
			// The cast holds because the spinner model was built from int values.
			config.setTimeShift((Integer)spTimeShift.getValue()); 
			config.setUseSNTP(chSntp.isSelected());
		}
		return config;
	}

	/**
	 * Splits on dots and parses each token as hex; for example "00.1A.2b.FF.00.01" gives
	 * {0,26,43,255,0,1}. Fewer than six tokens, including an empty string, returns null; a seventh
	 * token overflows the array and, like a non-hex token, is caught and returns null.
	 */
	public static int[] stringToMacAddress(String mac) {
		StringTokenizer tk = new StringTokenizer(mac,".");
		int[] x = new int[6];
		int count = tk.countTokens();
		if (count<6) return null;
		try {
			for(int i=0;i<count;i++)
				x[i]=Integer.parseInt(tk.nextToken(), 16);
			return x;			
		} catch(Exception e) {
			return null;
		}
	}
	
	@Override
	public void clear() {
		super.clear();
		config = null;
		// The reset texts use the same dotted formats that getData parses.
		ipAddress.setText("0.0.0.0");
		ipNetMask.setText("0.0.0.0");
		ipGateway.setText("0.0.0.0");
		ipSntp.setText("0.0.0.0");
		macAddr.setText("00.00.00.00.00.00");
		spTimeShift.setValue(0);
		chSntp.setSelected(false);
	}
	
	@Override
	public void setData(ST450PacketData data) {
		// A non-null argument is cast to NetConfig directly; setPacket passes on only NetConfig
		// payloads.
		if (data==null) clear();
		else {
			updateTitle();
			config = (NetConfig)data.copy();
			ipAddress.setText(config.getIpAsString());
			ipNetMask.setText(config.getNetMaskAsString());
			ipGateway.setText(config.getGwAsString());
			ipSntp.setText(config.getSntpAsString());
			// Without a MAC the field is disabled and shows a zero placeholder, and getData skips
			// it.
			if (config.hasMac()) {
				macAddr.setText(config.getMacAsString());
				macAddr.setEnabled(true);
				lbMacAddr.setEnabled(true);
			} else {
				macAddr.setEnabled(false);
				lbMacAddr.setEnabled(false);
				macAddr.setText("00.00.00.00.00.00");
			}
			spTimeShift.setValue(config.getTimeShift());
			chSntp.setSelected(config.isUseSNTP());
		}
	}

	private void _createComponents() {
		OfficePanel p = new OfficePanel();
		setLayout(new GridBagLayout());
		add(p);
		p.setLayout(new GridBagLayout());
		GridBagConstraints gbc =new GridBagConstraints();
		gbc.insets = new Insets(4,4,4,4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;

		int row=0;

		p.add(new JLabel("Сетевой адрес контроллера:"),OfficeUtils.bc(gbc, 0, row, 1, 1, 0.0, 0.0));
		p.add(ipAddress,OfficeUtils.bc(gbc, 1, row++, 1, 1, 0.0, 0.0));
		p.add(new JLabel("Маска подсети:"),OfficeUtils.bc(gbc, 0, row, 1, 1, 0.0, 0.0));
		p.add(ipNetMask,OfficeUtils.bc(gbc, 1, row++, 1, 1, 0.0, 0.0));
		p.add(new JLabel("Шлюз"),OfficeUtils.bc(gbc, 0, row, 1, 1, 0.0, 0.0));
		p.add(ipGateway,OfficeUtils.bc(gbc, 1, row++, 1, 1, 1.0, 0.0));
		p.add(lbMacAddr,OfficeUtils.bc(gbc, 0, row, 1, 1, 0.0, 0.0));
		p.add(macAddr,OfficeUtils.bc(gbc, 1, row++, 1, 1, 1.0, 0.0));
		p.add(chSntp,OfficeUtils.bc(gbc, 0, row, 1, 1, 0.0, 0.0));
		p.add(ipSntp,OfficeUtils.bc(gbc, 1, row++, 1, 1, 0.0, 0.0));
		
		p.add(new JLabel("Часовой пояс UTC+:"),OfficeUtils.bc(gbc, 0, row, 1, 1, 0.0, 0.0));
		p.add(spTimeShift,OfficeUtils.bc(gbc, 1, row++, 1, 1, 0.0, 0.0));
		
		// The last row carries weight 1.0 in both directions and takes up spare space, so the rows
		// above stay packed at the top.
		p.add(Box.createVerticalGlue(),OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 1.0));
	}
}
