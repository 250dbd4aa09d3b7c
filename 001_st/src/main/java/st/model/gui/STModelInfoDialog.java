/*
 * Shows a dialog whose only content is a label holding the model's HTML description, and any click
 * on that label closes it. The constructor builds and packs the content first and only then passes
 * the dialog to OfficeUtils.center, so centering works on the packed size.
 */
package st.model.gui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import st.model.ST500Model;
import st.model.STModel;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;
import st.utils.STModelUtils;

public class STModelInfoDialog extends OfficeDialog {

    private static final long serialVersionUID = -4023832066799714272L;

    private static final ImageIcon ICON = STModelUtils.getIcon("Box-Open.png");

    private final JLabel label = new JLabel();

    public STModelInfoDialog(JFrame parent, STModel model) {
        super(parent, "Описание модели", ICON, true);
        createComponents(model);
        OfficeUtils.center(this);
    }

    private void createComponents(STModel model) {
        OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));

        cont.setBorder(new EmptyBorder(8, 8, 8, 8));
        cont.add(label, BorderLayout.CENTER);
        // JLabel renders text that starts with an HTML tag as formatted markup, and the label's
        // preferred size, and so the packed dialog size, follows from this text.
        label.setText(model.getModelDescriptionAsHtml());
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                dispose();
            }
        });
        setContentPane(cont);
        pack();
        this.requestFocusInWindow();
        // Called after pack, so the dialog keeps exactly the size the description needed.
        setResizable(false);
    }

    public static void main(String... args) {
        // Demo entry that opens dialogs for three model strings and then ends the JVM.
        new STModelInfoDialog(null, new ST500Model("ST500-M1-000*5-12-3-1-KR2")).setVisible(true);
        new STModelInfoDialog(null, new ST500Model("ST500-M1-230*5-12-3-3-R2")).setVisible(true);
        new STModelInfoDialog(null, new ST500Model("ST500-M1-000*0-12-3-0-KR2")).setVisible(true);
        System.exit(0);
    }
}
