/*
 * Shows and edits an IEC-104 style configuration: the station address, the base addresses for the
 * channels, the t0–t3 timeouts, K and W, and the enable flags and ports for channels A and B.
 * setPacket and setData take in an Iec104Config, keep a copy of it, and load its values into
 * spinners and checkboxes. getData writes the current widget values back into that stored object
 * and returns it. The constructor builds the widgets once, then calls setData(null) so the panel
 * starts empty with all spinners at zero.
 */
package st450.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeSeparator;
import st.office.utils.OfficeUtils;

import st450.controls.LabeledSpinner;
import st450.module.ST450Module;
import st450.protocol.ST450Packet;
import st450.protocol.ST450PacketData;
import st450.protocol.data.Iec104Config;

public class ST450Iec104CfgPanel extends CfgPanel {

	/**
	 * Each FLD_ constant indexes iecControls, so the constants must follow the array order below;
	 * the same order also fixes the row order in _createComponents.
	 */
	private static final int FLD_ST_ADDRESS = 0;
	private static final int FLD_TS_ADDRESS = 1;
	private static final int FLD_TU_ADDRESS = 2;
	private static final int FLD_TM_ADDRESS = 3;
	private static final int FLD_T0 = 4;
	private static final int FLD_T1 = 5;
	private static final int FLD_T2 = 6;
	private static final int FLD_T3 = 7;
	private static final int FLD_K = 8;
	private static final int FLD_W = 9;
	
	/**
	 * Address spinners allow 0–65535 and timeout, K and W spinners allow 0–255; getData casts each
	 * value to int.
	 */
	private final LabeledSpinner[] iecControls = new LabeledSpinner[] {
			new LabeledSpinner("Адрес подстанции:", 0L, 65535L,1L),
			new LabeledSpinner("Базовый адрес каналов ТС:", 0L, 65535L,1L),
			new LabeledSpinner("Базовый адрес каналов ТУ:", 0L, 65535L,1L),
			new LabeledSpinner("Базовый адрес каналов ТИ:", 0L, 65535L,1L),
			new LabeledSpinner("Таймаут при установлении соединения (t0), сек:", 0L, 255L,1L),
			new LabeledSpinner("Таймаут при посылке APDU (t1), сек:", 0L, 255L,1L),
			new LabeledSpinner("Таймаут при посылке APDU формата S (t2), сек:", 0L, 255L,1L),
			new LabeledSpinner("Таймаут при посылке блоков тестирования (t3), сек:", 0L, 255L,1L),
			new LabeledSpinner("Максимальное число неподтвержденных APDU формата I (K):", 0L, 255L,1L),
			new LabeledSpinner("Максимальное число последних подтверждающих APDU (W):", 0L, 255L,1L),
	};

	/**
	 * Index 0 holds the channel A port and index 1 the channel B port, for both getData and
	 * setData.
	 */
	private final LabeledSpinner[] iecPorts = new LabeledSpinner[] {
			new LabeledSpinner("Номер порта канала А:", 0L, 65535L,1L),
			new LabeledSpinner("Номер порта канала В:", 0L, 65535L,1L),
	};
	
	/**
	 * Each channel has an exchange flag and a telecontrol flag, and the two are packed into one
	 * int: 0 means off, 1 means exchange only, 3 means exchange with telecontrol.
	 */
	private final OfficeCheckBox chEnChA = new OfficeCheckBox("Разрешить обмен по каналу А",false); 
	private final OfficeCheckBox chEnTuA = new OfficeCheckBox("Разрешить телеуправление по каналу А",false); 
	private final OfficeCheckBox chEnChB = new OfficeCheckBox("Разрешить обмен по каналу В",false); 
	private final OfficeCheckBox chEnTuB = new OfficeCheckBox("Разрешить телеуправление по каналу B",false); 
	
	/**
	 * Set by setData and nulled on reset; while it is null, getData returns null and writes
	 * nothing.
	 */
	private Iec104Config config;
	
	public ST450Iec104CfgPanel() {
		super("Параметры МЭК-104");
		_createComponents();
		setData(null);
	}
	
	@Override
	public void setPacket(ST450Packet packet) {
		// Any packet without an Iec104Config payload, including null, resets the panel instead of
		// failing on the cast.
		if (packet == null || 
			packet.getData() == null || 
			!(packet.getData() instanceof Iec104Config))
			setData(null);
		else 
			setData((ST450PacketData)packet.getData());
	}
	
	@Override
	public ST450PacketData getData() {
		// Writes into the object stored by setData, so repeated calls update and return the same
		// instance.
		if (config!=null) {
			config.setAsduAddr((int)iecControls[FLD_ST_ADDRESS].getValue());
			config.setIoBaseTs((int)iecControls[FLD_TS_ADDRESS].getValue());
			config.setIoBaseTu((int)iecControls[FLD_TU_ADDRESS].getValue());
			config.setIoBaseTm((int)iecControls[FLD_TM_ADDRESS].getValue());
			config.setOpenTimeout((int)iecControls[FLD_T0].getValue());
			config.setConfTimeout((int)iecControls[FLD_T2].getValue());
			config.setSendTimeout((int)iecControls[FLD_T1].getValue());
			config.setTestFrTimeout((int)iecControls[FLD_T3].getValue());
			config.setK((int)iecControls[FLD_K].getValue());
			config.setW((int)iecControls[FLD_W].getValue());
			// Telecontrol only counts while exchange is ticked: exchange and TU ticked gives 3,
			// exchange alone gives 1, and exchange off gives 0 whatever the TU box shows.
			config.setEnA(chEnChA.isSelected()?(chEnTuA.isSelected()?3:1):0);
			config.setEnB(chEnChB.isSelected()?(chEnTuB.isSelected()?3:1):0);
			config.setPortA((int)iecPorts[0].getValue());
			config.setPortB((int)iecPorts[1].getValue());
		}
		return config;
	}

	@Override
	public void setData(ST450PacketData packet) {
		if (packet!=null && packet instanceof Iec104Config) {
		  updateTitle();
		  // Keeps the result of copy() rather than the argument, so later edits made in getData
		  // land on that object.
		  config = (Iec104Config)packet.copy();
		  iecControls[FLD_ST_ADDRESS].setValue(config.getAsduAddr());
		  iecControls[FLD_TS_ADDRESS].setValue(config.getIoBaseTs());
		  // The TS, TU and temperature address spinners are enabled only when the module options
		  // report that capability; a disabled spinner still receives its value and is still
		  // written back in getData.
		  iecControls[FLD_TS_ADDRESS].setEnabled(ST450Module.hasTs(config.getOptions()));
		  iecControls[FLD_TU_ADDRESS].setValue(config.getIoBaseTu());
		  iecControls[FLD_TU_ADDRESS].setEnabled(ST450Module.hasTu(config.getOptions()));
		  // The TU checkboxes follow the same hasTu test; their selected state is still loaded
		  // from the config below.
		  chEnTuA.setEnabled(ST450Module.hasTu(config.getOptions()));
		  chEnTuB.setEnabled(ST450Module.hasTu(config.getOptions()));
		  iecControls[FLD_TM_ADDRESS].setValue(config.getIoBaseTm());
		  iecControls[FLD_TM_ADDRESS].setEnabled(ST450Module.hasTemperature(config.getOptions()));
		  iecControls[FLD_T0].setValue(config.getOpenTimeout());
		  iecControls[FLD_T1].setValue(config.getSendTimeout());
		  iecControls[FLD_T2].setValue(config.getConfTimeout());
		  iecControls[FLD_T3].setValue(config.getTestFrTimeout());
		  iecControls[FLD_K].setValue(config.getK());
		  iecControls[FLD_W].setValue(config.getW());
		  // Any positive value ticks exchange, but only exactly 3 ticks telecontrol; for example a
		  // stored 2 shows exchange on and TU off, so getData would then write 1.
		  chEnChA.setSelected(config.getEnA()>0);   
		  chEnTuA.setSelected(config.getEnA()==3); 
		  chEnChB.setSelected(config.getEnB()>0);   
		  chEnTuB.setSelected(config.getEnB()==3); 
		  iecPorts[0].setValue(config.getPortA());
		  iecPorts[1].setValue(config.getPortB());
		} else {
		  clear();
		  // Dropping the stored config makes getData return null until new data arrives.
		  config = null;
		  for (LabeledSpinner c : iecControls) c.setValue(0L);
		  for (LabeledSpinner c : iecPorts) c.setValue(0L);
		}
	}

	/**
	 * The panel holds one inner OfficePanel laid out as four full-width checkboxes, a separator,
	 * ten label/spinner rows, a second separator, and two port rows.
	 */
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

		p.add(chEnChA,OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));
		p.add(chEnTuA,OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));
		p.add(chEnChB,OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));
		p.add(chEnTuB,OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));
		p.add(new OfficeSeparator(0),OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));
		
		for (LabeledSpinner iecControl : iecControls) {
			// The label and its spinner share a row; row advances only after the spinner has been
			// placed.
			p.add(iecControl.getLabel(),OfficeUtils.bc(gbc, 0, row, 1, 1, 0.0, 0.0));
			p.add(iecControl.getSpinner(),OfficeUtils.bc(gbc, 1, row++, 1, 1, 0.0, 0.0));
		}

		p.add(new OfficeSeparator(0),OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));
		
		for (LabeledSpinner iecControl : iecPorts) {
			p.add(iecControl.getLabel(),OfficeUtils.bc(gbc, 0, row, 1, 1, 0.0, 0.0));
			p.add(iecControl.getSpinner(),OfficeUtils.bc(gbc, 1, row++, 1, 1, 0.0, 0.0));
		}

	}

}
