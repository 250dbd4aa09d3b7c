/*
 * Shows an undecorated modal dialog with a fixed loading message, a status label that callers can
 * change through setText, and an indeterminate progress bar. main opens one with no owner.
 */
package st450.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;

//-----------------------------------------------------------------------------
public class Waiter extends JDialog
//-----------------------------------------------------------------------------
{
	private final JLabel label=new JLabel("Загрузка...");
	private final JProgressBar pbar=new JProgressBar();
	//----------------------------------------------------------------------------
	public Waiter(@SuppressWarnings("CanBeFinal") JFrame parent)
	//----------------------------------------------------------------------------
	{
		setUndecorated(true);
		// Being modal, setVisible(true) blocks the calling thread until the dialog is hidden or
		// disposed, so whatever closes it must run from another event or thread.
		setModal(true);
		createComponents();
		OfficeUtils.center(this);
	}
	//----------------------------------------------------------------------------
	private void createComponents()
	//----------------------------------------------------------------------------
	{
		OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
		cont.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(BevelBorder.RAISED),
				BorderFactory.createEmptyBorder(12, 12, 12, 12)));
		cont.add(new JLabel("Загрузка архивов контроллера, пожалуйста подождите..."), "North");
		// This label starts as "Загрузка..." and is the only text that setText changes; the line
		// above stays fixed.
		cont.add(label, "Center");
		cont.add(pbar, "South");
		// Indeterminate mode animates the bar without a progress value, since the amount of work
		// is not known.
		pbar.setIndeterminate(true);
		setContentPane(cont);
		pack();
		setResizable(false);
	}
	//----------------------------------------------------------------------------
	public void setText(String text)
	//----------------------------------------------------------------------------
	{
		label.setText(text);
	}
	//----------------------------------------------------------------------------
	public static void main(String... args)
	//----------------------------------------------------------------------------
	{
		new Waiter(null).setVisible(true);
	}
}
