/*
 * Shows a modal dialog where the user picks a telecontrol channel, a pulse duration in
 * milliseconds and one of four channel-settings options, then builds a Telecommand from them. The
 * constructor lays out the whole dialog from the module's channel count. getCommand shows the
 * dialog and returns whatever the button handlers stored in command before they disposed it. On
 * and Off build a command that differs only in its on/off flag. Cancel leaves the result null.
 * getFlag maps the selected radio button to the two-element array passed into the command.
 */
package st450.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeRadioButton;
import st.office.gui.OfficeSeparator;
import st.office.utils.OfficeUtils;
import st.office.utils.SpringUtilities;

import st450.controls.LabeledSpinner;
import st450.module.ST450Module;
import st450.protocol.data.Telecommand;
import st450.utils.Common;

//-----------------------------------------------------------------------------
public class TelecommandDialog extends OfficeDialog
//-----------------------------------------------------------------------------
{
	private static final long serialVersionUID = -4023832066799714272L;
	private static final ImageIcon ICON=Common.getIcon("32/Direction.png");
	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(" Отмена ");
	private final OfficeCommandButton cmdOn = new OfficeCommandButton(" Включить ");
	/**
	 * The three buttons are created once per dialog; their listeners are attached in
	 * createCommands, which runs once from the constructor.
	 */
	private final OfficeCommandButton cmdOff = new OfficeCommandButton(" Отключить ");
	//----------------------------------------------------------------------------
	private static final int CHECK_IEC101 = 0;
	/**
	 * These constants are indexes into rbCheck, so their values must follow the order of the array
	 * entries below.
	 */
	private static final int CHECK_IEC104_A = 1;
	private static final int CHECK_IEC104_B = 2;
	private static final int NO_CHECK = 3;
	//----------------------------------------------------------------------------
	private final OfficeRadioButton[] rbCheck=new OfficeRadioButton[]{
			new OfficeRadioButton("Использовать настройки канала МЭК101", false),
			new OfficeRadioButton("Использовать настройки канала МЭК104 (А)", false),
			new OfficeRadioButton("Использовать настройки канала МЭК104 (В)", false),
			new OfficeRadioButton("Не использовать настройки", true)};
	/**
	 * The spinners are created in createTu and read only by the On and Off handlers, so createTu
	 * must run before either button can fire.
	 */
	private LabeledSpinner spIndex;
	private LabeledSpinner spPause;
	//----------------------------------------------------------------------------
	private final ST450Module module;
	/**
	 * Stays null until a button handler sets it; Cancel sets it back to null explicitly.
	 */
	private Telecommand command;
	//----------------------------------------------------------------------------
	public TelecommandDialog(@SuppressWarnings("CanBeFinal") JFrame parent, ST450Module module)
	//----------------------------------------------------------------------------
	{
		super(parent, "Телеуправление", ICON, true);
		this.module=module;
		// Components are built before centering so that the packed size is known when the position
		// is computed.
		createComponents();
		OfficeUtils.center(this);
	}
	//----------------------------------------------------------------------------
	public Telecommand getCommand()
	//----------------------------------------------------------------------------
	{
		// The command is read right after setVisible returns, so the result depends on this call
		// blocking until a button handler disposes the dialog. Closing the window any other way
		// returns the previous value, which is null on first use.
		setVisible(true);
		return command;
	}
	//----------------------------------------------------------------------------
	private JComponent createTu(int num)
	//----------------------------------------------------------------------------
	{
		OfficePanel p=new OfficePanel(new SpringLayout());

		// The channel spinner runs from 1 to num in steps of 1, so num is the largest channel the
		// user can pick.
		spIndex = new LabeledSpinner("Номер канала:", 1L, num, 1L);
		spPause = new LabeledSpinner("Длительность, мс:", 0L, 3000L, 10L);
		p.add(spIndex.getLabel());
		p.add(spIndex.getSpinner());
		p.add(spPause.getLabel());
		p.add(spPause.getSpinner());
		// The duration starts at 200 ms within its range of 0 to 3000 ms, which moves in 10 ms
		// steps.
		spPause.setValue(200L);

		// The 2x2 grid needs exactly four children added as label, spinner, label, spinner, which
		// is the order used above.
		SpringUtilities.makeCompactGrid(p, 
			2, 2, //rows, cols
			2, 2,        //initX, initY
			2, 2);       //xPad, yPad
		return p;
	}
	//----------------------------------------------------------------------------
	private JComponent createRb()
	//----------------------------------------------------------------------------
	{
		OfficePanel p=new OfficePanel(new GridLayout(4, 1, 2, 2));
		// The ButtonGroup makes the four options mutually exclusive; the last one is constructed
		// with true as its default.
		ButtonGroup bg=new ButtonGroup();
		for(OfficeRadioButton rbCheck1 : rbCheck)
		{
			p.add(rbCheck1);
			bg.add(rbCheck1);
		}
		return p;
	}
	//----------------------------------------------------------------------------
	
	//----------------------------------------------------------------------------
	private void createComponents()
	//----------------------------------------------------------------------------
	{
		OfficePanel p=new OfficePanel(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();

		gbc.insets=new Insets(4, 4, 4, 4);
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.ipady=4;
		gbc.ipadx=4;
		gbc.fill=GridBagConstraints.BOTH;
		int y=0;

		// In alt mode the channel count is divided by three with integer division. For example, 12
		// channels give 4 and 10 give 3; otherwise all 12 are offered.
		int tuNum = module.getTuCount()/(module.isAltMode()?3:1);
		p.setBorder(new EmptyBorder(8, 8, 8, 8));
		p.add(createTu(tuNum), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 0.0));
		// Only this glue row has a vertical weight of 1.0, so any extra height goes here and the
		// other rows keep their preferred size.
		p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 1.0));
		p.add(new OfficeSeparator(0), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 0.0));
		p.add(createRb(), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 0.0));
		p.add(new OfficeSeparator(0), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 0.0));
		// y is not incremented here because this is the last row (row 5).
		p.add(createCommands(), OfficeUtils.bc(gbc, 0, y, 2, 1, 1.0, 0.0));
		setContentPane(p);
		// pack sizes the dialog to its content before resizing is disabled, which fixes the dialog
		// at that size.
		pack();
		setResizable(false);
	}
	/*----------------------------------------------------------------------------*/
	private int[] getFlag()
	/*-----------*/
	{
		if (rbCheck[CHECK_IEC101].isSelected()) {
			return new int[] {101,3};
		} else if (rbCheck[CHECK_IEC104_A].isSelected()) {
			return new int[] {104,1};
		} else if (rbCheck[CHECK_IEC104_B].isSelected()) {
			return new int[] {104,2};
		}
		// Reached when "no settings" is selected, or when none of the first three options is. The
		// first element then follows the module's transport (104 if isTcp, else 101) and the
		// second is 0. For comparison, the MEC104 (B) option gives {104,2}.
		return new int[] {module.isTcp() ? 104
				: 101,0};
	}
	//----------------------------------------------------------------------------
	private JComponent createCommands()
	//----------------------------------------------------------------------------
	{
		Box box=Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cmdOn);
		cmdOn.addActionListener(e->{
			// The command is stored before dispose so that getCommand, which is unblocked by the
			// dispose, returns it.
			command=new Telecommand((int) spIndex.getValue(), getFlag(), true, (int) spPause.getValue());
			dispose();
		});
		box.add(Box.createHorizontalStrut(4));
		box.add(cmdOff);
		cmdOff.addActionListener(e->{
			command=new Telecommand((int) spIndex.getValue(), getFlag(), false, (int) spPause.getValue());
			dispose();
		});
		box.add(Box.createHorizontalStrut(12));
		box.add(cmdCancel);
		cmdCancel.addActionListener(e-> {
			// Explicitly clears any earlier result so that Cancel always yields null from
			// getCommand.
			command=null;
			dispose();
		});
		return box;
	}
	//----------------------------------------------------------------------------
	
}
