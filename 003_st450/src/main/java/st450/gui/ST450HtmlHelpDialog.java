/*
 * Shows HTML help pages in a dialog with back and forward arrows over a list of visited pages.
 * start loads a URL into the editor pane, shows its path in the read-only source field and records
 * it in the inner History. History tells its listener about every change, and that listener
 * enables or disables the two arrow actions. Clicking a link goes through start again, except
 * links whose path contains "history", which show the version history text instead.
 */
package st450.gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficePlainButton;
import st.office.gui.OfficeScrollPane;
import st.office.utils.Colors;
import st.office.utils.OfficeUtils;
import st.utils.common.STUtilities;

import st450.ST450ConfigVersion;
import st450.utils.Common;

public class ST450HtmlHelpDialog extends OfficeDialog implements ActionListener {
    private JEditorPane editor;
    private OfficePlainButton cmdGo, cmdPrev, cmdNext;
    private JTextField txtSrc;
    private Action prevAction, nextAction, goAction;
    private final History history;

    /**
     * Keeps visited URLs in order, each at most once, plus a cursor index; every change is
     * reported to the registered listeners through fire.
     */
    class History {
        private Vector<HistoryListener> list;
        private final Vector<URL> items;
        private int position;

        public History() {
            items = new Vector<>();
            position = 0;
        }

        /**
         * A new listener is notified at once, so its view matches the current state without
         * waiting for the next change.
         */
        public void addListener(HistoryListener l) {
            if (list == null)
                list = new Vector<>();
            if (!list.contains(l)) {
                list.addElement(l);
                fire();
            }
        }

        /**
         * The listener list goes back to null once it is empty; fire and addListener both accept
         * the null list.
         */
        public void removeListener(HistoryListener l) {
            if (list != null && list.contains(l)) {
                list.removeElement(l);
                if (list.isEmpty())
                    list = null;
            }
        }

        public void fire() {
            if (list != null && !list.isEmpty())
                for (HistoryListener l : list)
                    l.historyChanged(this);
        }

        /**
         * A URL already in the list is not appended and the cursor does not move. Navigation
         * relies on this: with items [a,b,c] at position 2, prev() moves to 1 and start then calls
         * addItem(b), which leaves the position at 1, so Next stays enabled.
         */
        public void addItem(URL url) {
            if (!items.contains(url)) {
                items.addElement(url);
                position = items.size() - 1;
            }
            fire();
        }

        public int size() {
            return items.size();
        }

        /**
         * True when an item follows the cursor, e.g. size 3 with position 1.
         */
        public boolean isHasNext() {
            return !items.isEmpty() && items.size() > position + 1;
        }

        public boolean isHasPrev() {
            return !items.isEmpty() && (position > 0);
        }

        /**
         * position - (-1) is position + 1, so the cursor only advances while a later item exists;
         * otherwise null is returned, which start ignores.
         */
        public URL next() {
            if (!items.isEmpty() && position - (-1) < items.size()) {
                position++;
                return items.elementAt(position);
            }
            return null;
        }

        public URL prev() {
            if (!items.isEmpty() && position - 1 >= 0) {
                position--;
                return items.elementAt(position);
            }
            return null;
        }
    }

    interface HistoryListener {
        void historyChanged(History h);
    }

    /**
     * Keeps the arrow buttons in step with the history after every fire.
     */
    private final HistoryListener hlistener = h -> {
        prevAction.setEnabled(h.isHasPrev());
        nextAction.setEnabled(h.isHasNext());
    };

    /**
     * init must come before addListener, because adding the listener fires it at once and it uses
     * the actions init creates; with an empty history both arrows start disabled.
     */
    public ST450HtmlHelpDialog(Window p, String title) {
        super(p, "Справка: " + title, Common.getIcon("32/Information.png"), true);
        history = new History();
        init();
        history.addListener(hlistener);
    }

    /**
     * Stand-alone launch that opens one bundled help page.
     */
    public static void main(String... args) {
        STUtilities.setLookAndFeel();
        ST450HtmlHelpDialog d = new ST450HtmlHelpDialog(null, "Установка скорости");
        d.start(ST450HtmlHelpDialog.class.getResource("/st450/html/interface.html"));
    }

    private void init() {
        OfficePanel p = new OfficePanel(new BorderLayout(2, 2));
        OfficePanel po = new OfficePanel(new BorderLayout(2, 2));
        po.add(new JLabel("Источник: "), BorderLayout.WEST);
        po.add(txtSrc = new JTextField(""), BorderLayout.CENTER);
        txtSrc.setEditable(false);
        txtSrc.setBackground(Colors.chHARMONIOUS_BLUE_L);
        po.setBorder(new EmptyBorder(4, 14, 4, 4));
        p.setBorder(new EmptyBorder(4,4,4,4));
        p.add(po, BorderLayout.NORTH);
        editor = new JEditorPane();
        editor.setEditable(false);
        editor.setFocusable(true);
        editor.setContentType("text/html");
        editor.setBackground(Colors.chHARMONIOUS_BLUE_L);
        prevAction = OfficeUtils.createAction("", Common.getIcon("arrow-left.png"), "previous-link-action", this);
        nextAction = OfficeUtils.createAction("", Common.getIcon("arrow-right.png"), "next-link-action", this);
        cmdPrev = new OfficePlainButton(prevAction);
        cmdNext = new OfficePlainButton(nextAction);
        // Only ACTIVATED events (clicks) are handled. A "history" link bypasses start, so it is
        // not recorded and the source field keeps the previous path.
        editor.addHyperlinkListener((HyperlinkEvent e) -> {
            if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
                if (e.getURL().getPath().contains("history"))
                    displayHistory();
                else
                    start(e.getURL());
        });
        po.add(createCommands(), BorderLayout.EAST);
        p.add(new OfficeScrollPane(editor));
        setContentPane(p);
        pack();
        // Runs after pack, so the fixed 600x400 size replaces the packed size.
        setSize(600, 400);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        OfficeUtils.center(this);
    }

    private JComponent createCommands() {
        Box b = Box.createHorizontalBox();
        b.add(cmdPrev); b.add(Box.createHorizontalStrut(2)); b.add(cmdNext);
        return b;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        switch (cmd) {
            case "next-link-action":
                // history.next() runs inside the deferred task, so the cursor moves only when the
                // task executes; a null result makes start return without doing anything.
                EventQueue.invokeLater(() -> start(history.next()));
                break;
            case "previous-link-action":
                EventQueue.invokeLater(() -> start(history.prev()));
                break;
        }
    }

    public void displayHistory() {
        editor.setContentType("text/html;Content-Type=windows-1251");
        editor.setText(ST450ConfigVersion.getHistory());
        editor.setEditable(false);
        editor.setFocusable(true);
        editor.setCaretPosition(0);
        editor.setBackground(Colors.chHARMONIOUS_BLUE_L);
    }

    public void displayContent(URL url) {
        editor.setContentType("text/html;Content-Type=windows-1251");
        editor.setText(ST450ConfigVersion.getHistory());
        editor.setEditable(false);
        editor.setFocusable(true);
        editor.setCaretPosition(0);
        editor.setBackground(Colors.chHARMONIOUS_BLUE_L);
    }

    /**
     * Walks every A element of the loaded HTML document, looking for the first one whose NAME
     * equals reference, and scrolls to it; other document types are left alone.
     */
    public void scrollToReference(String reference) {
        Document d = editor.getDocument();
        if (d instanceof HTMLDocument) {
            HTMLDocument doc = (HTMLDocument) d;
            HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);
            while (iter.isValid()) {
                AttributeSet attrs = iter.getAttributes();
                String nm = (String) attrs.getAttribute(HTML.Attribute.NAME);
                if (nm != null) {
                    if (nm.equals(reference)) {
                        System.out.println("found: " + nm);
                        try {
                            int pos = iter.getStartOffset();
                            Rectangle r = editor.modelToView(pos);
                            if (r != null) {
                                System.out.println("\tscroll to pos=" + pos + " in rect=" + r);
                                Rectangle vis = editor.getVisibleRect();
                                // Giving the target rectangle the full viewport height makes
                                // scrollRectToVisible put the anchor near the top of the view
                                // instead of scrolling as little as possible.
                                r.height = vis.height;
                                System.out.println("\tscroll to pos=" + pos + " in rect=" + r);
                                editor.scrollRectToVisible(r);
                                // The loop stops only after a successful scroll; if modelToView
                                // returns null, the search goes on to later anchors.
                                editor.setCaretPosition(pos);
                                break;
                            }
                        } catch (BadLocationException ble) {
                            // An invalid offset only triggers the look-and-feel error feedback,
                            // and iteration continues.
                            UIManager.getLookAndFeel().provideErrorFeedback(editor);
                        }
                    }
                }
                iter.next();
            }
        }
    }

    /**
     * setPage comes before addItem, so a page that fails with IOException is not added to the
     * history, although the source field already shows its path. The dialog is made visible on the
     * first load that succeeds.
     */
    public void start(URL url) {
        if (url == null)
            return;
        try {
            txtSrc.setText(url.getPath());
            editor.setPage(url);
            history.addItem(url);
            if (!isVisible()) setVisible(true);
            System.out.println("carret at " + editor.getCaretPosition());
        } catch (IOException e) {
            System.out.println("Some problem has occured" + e.getMessage());
        }
    }
}
