/*
 * Edits the gateway settings: serial rate, stop bits, parity, network port, minimum receive size
 * and the port A gateway flag. setData takes a copy of the incoming GWConfig and pushes its values
 * into the controls. getData writes the control values back into that copy and returns it, so the
 * result is null until data has been loaded. setPacket accepts only packets whose data is a
 * GWConfig and clears the panel for anything else.
 */
package st450.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficeComboBox;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;

import st450.controls.LabeledSpinner;
import st450.protocol.ST450Packet;
import st450.protocol.ST450PacketData;
import st450.protocol.data.GWConfig;
import st450.utils.Common;

public class ST450GWCfgPanel extends CfgPanel {

	private final OfficeComboBox cmbRate 	= new OfficeComboBox(Common.getBaudrateList());
	private final OfficeComboBox cmbParity	= new OfficeComboBox(Common.getParityList());
	private final OfficeComboBox cmbStop 	= new OfficeComboBox(Common.getStopBitsList());
	/**
	 * Port range 1 to 65534 and minimum receive size 1 to 254, both with a step of 1.
	 */
	private final LabeledSpinner spPort    	= new LabeledSpinner("Номер порта:"                   , 1L, 65534L, 1L);
	private final LabeledSpinner spMinRecv 	= new LabeledSpinner("Минимальный размер входного пакета:", 1L, 254L, 1L);
	/**
	 * Stored in the config as enA, with 1 for selected and 0 for not selected.
	 */
	private final OfficeCheckBox chEnA 		= new OfficeCheckBox("Использовать порт А в моде \"Gateway\"", true);
	
	/**
	 * A private copy of the last loaded GWConfig, or null after clear.
	 */
	private GWConfig config;
	
	public ST450GWCfgPanel(){
		super("Настройки шлюза");
		_createComponents();
		setData(null);
	}

	@Override
	public void setPacket(ST450Packet packet) {
		if(packet==null || packet.getData()==null 
		|| !(packet.getData()  instanceof GWConfig)){
			setData(null);
			return;
		}
		setData((ST450PacketData)packet.getData());
	}

	/**
	 * Maps controls back to values. Parity is stored as the combo index (0, 1 or 2). Stop is the
	 * index plus one, so it is 1 or 2. Rate is parsed from the selected text, so "9600" becomes
	 * 9600.
	 */
	@Override
	public ST450PacketData getData() {
		if(config!=null){
			config.setEnA(chEnA.isSelected()?1:0);
			config.setMinimalRecvPortion((int)spMinRecv.getValue());
			config.setPort((int)spPort.getValue());
			config.setParity(cmbParity.getSelectedIndex());
			config.setStop(cmbStop.getSelectedIndex()+1);
			config.setRate(Integer.parseInt(cmbRate.getSelectedItem().toString()));
		}
		return config;
	}
	
	@Override
	public void clear() {
		super.clear();
		config=null;
	}
	
	/**
	 * Null clears the panel. Otherwise the data is copied, so edits in the controls do not change
	 * the caller's object until getData writes into the copy and returns it.
	 */
	@Override
	public void setData(ST450PacketData data) {
		if(data==null){
			clear();
		}else{
			updateTitle();
			config = ((GWConfig)data).copy();
			chEnA.setSelected(config.getEnA()==1);
			spMinRecv.setValue(config.getMinimalRecvPortion());
			spPort.setValue(config.getPort());
			// Rate is selected by its string form, so it must match an entry's text exactly.
			cmbRate.setSelectedItem(""+config.getRate());
			// Parity 1 and 2 select the matching index. Any other value, such as 5, selects index
			// 0, and getData then writes 0 back.
			switch(config.getParity()){
			case 1:
				cmbParity.setSelectedIndex(1);
				break;
			case 2:
				cmbParity.setSelectedIndex(2);
				break;
			default:
				cmbParity.setSelectedIndex(0);
			}
			// Only a stop value of 1 selects index 0. Any other value, such as 0, selects index 1,
			// which getData writes back as 2.
			if(config.getStop()==1){
				cmbStop.setSelectedIndex(0);
			}else{
				cmbStop.setSelectedIndex(1);
			}
		}
	}

	private void _createComponents(){
		OfficePanel p = new OfficePanel();
		setLayout(new GridBagLayout());
		add(p);
		
		p.setLayout(new GridBagLayout());
		p.setOpaque(false);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets=new Insets(4, 4, 4, 4);
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.ipady=4;
		gbc.ipadx=4;
		gbc.fill=GridBagConstraints.BOTH;
		
		int row = 0;

		p.add(spPort.getLabel(), 	OfficeUtils.bc(gbc, 0, row, 	1, 1, 0.0, 0.0));
		p.add(spPort.getSpinner(),	OfficeUtils.bc(gbc, 1, row++, 	1, 1, 0.0, 0.0));
		
		p.add(new JLabel("Скорость обмена:"),OfficeUtils.bc(gbc, 0, row, 	1, 1, 0.0, 0.0));
		p.add(cmbRate, 						OfficeUtils.bc(gbc, 1, row++, 	1, 1, 0.0, 0.0));
		
		p.add(new JLabel("Стоповые биты:"), OfficeUtils.bc(gbc, 0, row, 	1, 1, 0.0, 0.0));
		p.add(cmbStop,						OfficeUtils.bc(gbc, 1, row++, 	1, 1, 0.0, 0.0));
		
		p.add(new JLabel("Четность:"), 		OfficeUtils.bc(gbc, 0, row, 	1, 1, 0.0, 0.0));
		p.add(cmbParity, 					OfficeUtils.bc(gbc, 1, row++, 	1, 1, 0.0, 0.0));
		
		p.add(spMinRecv.getLabel(), 	OfficeUtils.bc(gbc, 0, row, 	1, 1, 0.0, 0.0));
		p.add(spMinRecv.getSpinner(), 	OfficeUtils.bc(gbc, 1, row++,	1, 1, 0.0, 0.0));
	
		p.add(chEnA, 			OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));
		
		// Built from the checkbox's own text, so the warning always quotes the current label.
		String warningMessage = "<html>"
								+ "<font color='#aa0000'><b>Важно:</b></font> "
								+ "если флажок <b>\""+chEnA.getText()+"\"</b> находится в состоянии <b>ВКЛ</b>,<br>"
								+ "то протокол <b>МЭК-101</b> в канале <b>А</b> будет <font color='#aa0000'>ОТКЛЮЧЕН</font>!";
		
		p.add(new JLabel(warningMessage), OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));
		
		// The vertical glue has weighty 1.0, so it takes the spare height and keeps the rows
		// packed at the top.
		p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 1, row++, 2, 1, 1.0, 1.0));
		
	}

}
