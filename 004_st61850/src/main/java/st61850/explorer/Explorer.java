/*
 * Builds the main IEC 61850 configuration panel: a tree of configuration nodes on the left, a
 * table on the right listing the selected node and its Node61850 descendants, a toolbox column of
 * buttons and a right-click popup menu. Every action is created with the IExplorer passed to the
 * constructor as its listener, so commands go out to that object. The panel itself only updates
 * the tree model, the table rows, the connection icon and which actions are enabled. Selecting a
 * tree node clears and refills the table and then recomputes action states in checkMenuActions;
 * the popup repeats that check before it opens. Importing swaps the table panel for an IEImporter
 * in the split pane's "table" slot, and removeImportComponent swaps it back.
 */
package st61850.explorer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import st.office.gui.OfficeComboBox;
import st.office.gui.OfficeMultySplitPane;
import st.office.gui.OfficePanel;
import st.office.gui.OfficePlainButton;
import st.office.gui.OfficeScrollPane;
import st.office.gui.OfficeTable;
import st.office.gui.OfficeTree;
import st.office.utils.OfficeUtils;
import st.office.utils.SpringUtilities;
import st.utils.common.STUtilities;

import st61850.gui.ColumnModel61850;
import st61850.gui.NodeRenderer61850;
import st61850.gui.TableModel61850;
import st61850.gui.TreeRenderer61850;
import st61850.gui.Utils61850;
import st61850.gui.nodes.AttributeNode;
import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.DsValueNode;
import st61850.gui.nodes.GoPubNode;
import st61850.gui.nodes.GoSubNode;
import st61850.gui.nodes.Node61850;
import st61850.gui.nodes.ReportNode;
import st61850.gui.nodes.RootNode;
import st61850.icd.ICDUtils;
import st61850.protocol.Arguments;
import st61850.protocol.MmsType;
import st61850.utils.Painter;
import st61850.utils.ST61850Utils;

/**
 * Implements PopupMenuListener so that the popup can refresh the enabled state of its actions just
 * before it is shown.
 */
@SuppressWarnings("serial")
public class Explorer extends OfficePanel implements PopupMenuListener
{
  /**
   * Integer action keys are indexes into the actions array, from 0 to 24, 25 entries in all; the
   * array literal in the constructor must list its actions in exactly this order.
   */
  public static final int ACT_DS_CREATE = 0;
  public static final int ACT_DS_DEL = 1;
  public static final int ACT_DS_EDIT = 2;
  public static final int ACT_DS_ADD_VAR = 3;
  public static final int ACT_DS_DEL_VAR = 4;
  public static final int ACT_DSE_CREATE = 5;
  public static final int ACT_DSE_DEL = 6;
  public static final int ACT_DSE_EDIT = 7;
  public static final int ACT_DSE_ADD_VAR = 8;
  public static final int ACT_DSE_DEL_VAR = 9;
  public static final int ACT_RP_CREATE = 10;
  public static final int ACT_RP_DEL = 11;
  public static final int ACT_RP_EDIT = 12;
  public static final int ACT_GS_PUB_CREATE = 13;
  public static final int ACT_GS_PUB_DEL = 14;
  public static final int ACT_GS_PUB_EDIT = 15;
  public static final int ACT_GS_SUB_CREATE = 16;
  public static final int ACT_GS_SUB_DEL = 17;
  public static final int ACT_GS_SUB_EDIT = 18;
  public static final int ACT_GS_SUB_ADD_REC = 19;
  public static final int ACT_GS_SUB_DEL_REC = 20;
  public static final int ACT_WRITE_MEMORY = 21;
  public static final int ACT_MEM_STATE = 22;
  public static final int ACT_EXPAND = 23;
  public static final int ACT_COLLAPSE = 24;
  /**
   * String constants are the action command keys given to OfficeUtils.createAction;
   * getActionIcon(String) maps them back to their Action objects. Keys with no integer twin belong
   * to the standalone Action fields, not to the actions array.
   */
  public static final String ACT_TU_STR = "tu-drive";
  public static final String ACT_DS_CREATE_STR = "ds-create";
  public static final String ACT_DS_DEL_STR = "ds-delete";
  public static final String ACT_DS_EDIT_STR = "ds-replace";
  public static final String ACT_DS_ADD_VAR_STR = "ds-add-var";
  public static final String ACT_DS_DEL_VAR_STR = "ds-rem-var";
  public static final String ACT_DSE_CREATE_STR = "dse-create";
  public static final String ACT_DSE_DEL_STR = "dse-delete";
  public static final String ACT_DSE_EDIT_STR = "dse-replace";
  public static final String ACT_DSE_ADD_VAR_STR = "dse-add-var";
  public static final String ACT_DSE_DEL_VAR_STR = "dse-rem-var";
  public static final String ACT_RP_CREATE_STR = "rp-create";
  public static final String ACT_RP_DEL_STR = "rp-delete";
  public static final String ACT_RP_EDIT_STR = "rp-replace";
  public static final String ACT_GS_PUB_CREATE_STR = "gs-pub-create";
  public static final String ACT_GS_PUB_DEL_STR = "gs-pub-delete";
  public static final String ACT_GS_PUB_EDIT_STR = "gs-pub-replace";
  public static final String ACT_GS_SUB_CREATE_STR = "gs-sub-create";
  public static final String ACT_GS_SUB_DEL_STR = "gs-sub-delete";
  public static final String ACT_GS_SUB_EDIT_STR = "gs-sub-replace";
  public static final String ACT_GS_SUB_ADD_REC_STR = "gs-sub-add-rec";
  public static final String ACT_GS_SUB_DEL_REC_STR = "gs-sub-del-rec";
  public static final String ACT_WRITE_MEMORY_STR = "write-memory";
  public static final String ACT_MEM_STATE_STR = "memory-state";
  public static final String ACT_EXPAND_STR = "expand";
  public static final String ACT_COLLAPSE_STR = "collapse";
  public static final String ACT_MEM_READ_STR = "mem-read";
  public static final String ACT_MEM_WRITE_STR = "mem-write";
  public static final String ACT_PRP_STR = "prp-config";
  public static final String ACT_XML_EXP_STR = "xml-config-export";
  public static final String ACT_XML_IMP_STR = "xml-config-import";
  public static final String ACT_SAVE_TBL_STR = "save-table";
  public static final String ACT_MEM_PACK = "pack-flash";
  public static final String ACT_IP_CONNECT_STR = "ip-connect";
  public static final String ACT_IP_DISCONNECT_STR = "ip-disconnect";
  public static final String ACT_RELOAD_STR = "reload-base-tree";
  public static final String ACT_REBOOT_STR = "reboot-module";
  public static final String ACT_IMP_DO_STR = "import-run";
  public static final String ACT_IMP_CLOSE_STR = "close-imp";
  /**
   * Holds the 25 indexed actions; entry i must be the action for the ACT_* integer constant with
   * value i, because the toolbox, the popup, getActionIcon and checkMenuActions all index it by
   * those constants.
   */
  private final Action [] actions;
  /**
   * Standalone actions used by the two command bars; they are enabled or disabled in
   * checkMenuActions together with the array entries.
   */
  private final Action a_mem_pack;
  private final Action a_mem_read;
  private final Action a_mem_write;
  private final Action a_prp;
  private final Action a_xml_exp;
  private final Action a_xml_imp;
  private final Action a_save_tbl;
  private final Action a_ip_connect;
  private final Action a_ip_disconnect;
  private final Action a_reload;
  private final Action a_reboot;
  private final Action a_import;
  private final Action a_import_close;
  private final Action a_tu;
  /**
   * Buttons are built on the actions, so enabling or disabling an action also changes its button.
   */
  private final OfficePlainButton cmdMemPack;
  private final OfficePlainButton cmdMemory;
  private final OfficePlainButton cmdSaveTxt;
  private final OfficePlainButton cmdMemRead;
  private final OfficePlainButton cmdMemWrite;
  private final OfficePlainButton cmdPrp;
  private final OfficePlainButton cmdXmlExp;
  private final OfficePlainButton cmdXmlImp;
  private final OfficePlainButton cmdIpConnect;
  private final OfficePlainButton cmdReload;
  private final OfficePlainButton cmdReboot;
  private final OfficePlainButton cmdIpDisconnect;
  private final OfficePlainButton cmdTu;
  /**
   * Built lazily by getTopLeftCommandPanel and getTopRightCommandPanel and reused on every later
   * call; null only until the first call.
   */
  private JComponent topLeftCommandPanel = null;
  private JComponent topRightCommandPanel = null;
  /**
   * Assigned during createComponents. cmbIp is assigned only when the explorer works over TCP and
   * supplies settings; otherwise it stays null.
   */
  private OfficeTree tree;
  private OfficeComboBox cmbIp;
  private OfficeTable table;
  private final JPopupMenu popupMenu;
  /**
   * The root's user object is always a RootNode, which the device attribute setters cast it to.
   */
  private final DefaultMutableTreeNode rootNode;
  /**
   * One row per listed node, holding the Node61850 object itself; fillTable appends rows and
   * callers clear the model with setRowCount(0) first.
   */
  private final TableModel61850 model = new TableModel61850();
  /**
   * Set when a right-click lands on a tree row and cleared again on every mouse release.
   */
  private DefaultMutableTreeNode selectedNode = null;
  private final IExplorer iexplorer;
  /**
   * Null until the first successful importXml; afterwards it keeps the last importer even when its
   * panel is hidden.
   */
  private IEImporter importer;
  /**
   * tablePanel is the table with its command bar. currentRightComponent records whether that panel
   * or the importer now fills the split pane's "table" slot.
   */
  private JComponent tablePanel = null;
  private OfficeMultySplitPane splitMain;
  /**
   * Loaded once for the class and swapped on the status label by setConnected.
   */
  private static final ImageIcon ICON_CONNECTED = ST61850Utils.getIcon("smiley-mr-green.png");
  private static final ImageIcon ICON_DISCONNECTED = ST61850Utils.getIcon("smiley-roll.png");
  /**
   * The label starts with the disconnected icon until setConnected(true) is called.
   */
  private JLabel lbConnectedInd = new JLabel(ICON_DISCONNECTED);
  private JComponent currentRightComponent;

  /**
   * The fields are built in dependency order: the actions, then the buttons that wrap them, then
   * the root node, then the popup and the components, which read all of those.
   */
  public Explorer(IExplorer iexplorer)
  {
    this.iexplorer = iexplorer;
    // The entries follow the integer constants. Each group uses one function key: Ctrl creates,
    // Ctrl+Shift deletes and Shift edits. For example Ctrl+F2, Ctrl+Shift+F2 and Shift+F2 belong
    // to datasets, F3 to dataset variables, F7 and F8 to the extended group, F4 to reports and F5
    // and F6 to the two publish/subscribe groups; the record actions have no key.
    this.actions = new Action[] {
        OfficeUtils.createAction("Создать", null, ACT_DS_CREATE_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_MASK), iexplorer),
        OfficeUtils.createAction("Удалить", null, ACT_DS_DEL_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), iexplorer),
        OfficeUtils.createAction("Изменить", null, ACT_DS_EDIT_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.SHIFT_MASK), iexplorer),
        OfficeUtils.createAction("Добавить переменную", null, ACT_DS_ADD_VAR_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.CTRL_MASK), iexplorer),
        OfficeUtils.createAction("Удалить переменную", null, ACT_DS_DEL_VAR_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), iexplorer),

        OfficeUtils.createAction("Создать", null, ACT_DSE_CREATE_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.CTRL_MASK), iexplorer),
        OfficeUtils.createAction("Удалить", null, ACT_DSE_DEL_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), iexplorer),
        OfficeUtils.createAction("Изменить", null, ACT_DSE_EDIT_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.SHIFT_MASK), iexplorer),
        OfficeUtils.createAction("Добавить переменную", null, ACT_DSE_ADD_VAR_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.CTRL_MASK), iexplorer),
        OfficeUtils.createAction("Удалить переменную", null, ACT_DSE_DEL_VAR_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), iexplorer),
        
        OfficeUtils.createAction("Создать", null, ACT_RP_CREATE_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK), iexplorer),
        OfficeUtils.createAction("Удалить", null, ACT_RP_DEL_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), iexplorer),
        OfficeUtils.createAction("Изменить", null, ACT_RP_EDIT_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.SHIFT_MASK), iexplorer),

        OfficeUtils.createAction("Создать", null, ACT_GS_PUB_CREATE_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_MASK), iexplorer),
        OfficeUtils.createAction("Удалить", null, ACT_GS_PUB_DEL_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), iexplorer),
        OfficeUtils.createAction("Изменить", null, ACT_GS_PUB_EDIT_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.SHIFT_MASK), iexplorer),

        OfficeUtils.createAction("Создать", null, ACT_GS_SUB_CREATE_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.CTRL_MASK), iexplorer),
        OfficeUtils.createAction("Удалить", null, ACT_GS_SUB_DEL_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), iexplorer),
        OfficeUtils.createAction("Изменить", null, ACT_GS_SUB_EDIT_STR, KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.SHIFT_MASK), iexplorer),

        OfficeUtils.createAction("Изменить records", null, ACT_GS_SUB_ADD_REC_STR, null, iexplorer),
        OfficeUtils.createAction("Удалить record", null, ACT_GS_SUB_DEL_REC_STR, null, iexplorer),

        OfficeUtils.createAction("Сохранить изменения", ST61850Utils.getIcon("61850/save-mem.png"), ACT_WRITE_MEMORY_STR, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), iexplorer),
        OfficeUtils.createAction("Состояние памяти", ST61850Utils.getIcon("61850/memory.png"), ACT_MEM_STATE_STR, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK), iexplorer),

        OfficeUtils.createAction("Развернуть узел", ST61850Utils.getIcon("61850/expand.png"), ACT_EXPAND_STR, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_MASK), iexplorer),
        OfficeUtils.createAction("Свернуть узел", ST61850Utils.getIcon("61850/collapse.png"), ACT_COLLAPSE_STR, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_MASK), iexplorer)
    };
    // This createAction overload also takes a tooltip. These actions are not in the array, so only
    // getActionIcon(String) and checkMenuActions reach them by name.
    this.a_mem_pack = OfficeUtils.createAction("Сжать", "Сжатие FLASH памяти", ST61850Utils.getIcon("61850/flash-pack.png"), ACT_MEM_PACK, iexplorer);
    this.a_mem_read = OfficeUtils.createAction("", "Сохранить содержимое памяти модуля на диск", ST61850Utils.getIcon("61850/drive-download.png"), ACT_MEM_READ_STR, iexplorer);
    this.a_mem_write = OfficeUtils.createAction("", "Восстановить содержимое памяти модуля с диска", ST61850Utils.getIcon("61850/drive-upload.png"), ACT_MEM_WRITE_STR, iexplorer);
    this.a_prp = OfficeUtils.createAction("PRP", "Настройка PRP", STUtilities.getSmallIcon(ST61850Utils.getIcon("prp.png")), ACT_PRP_STR, iexplorer);
    this.a_xml_exp = OfficeUtils.createAction("", "Export configuration as XML", ST61850Utils.getIcon("xml-export.png"), ACT_XML_EXP_STR, iexplorer);
    this.a_xml_imp = OfficeUtils.createAction("", "Import configuration as XML", ST61850Utils.getIcon("xml-import.png"), ACT_XML_IMP_STR, iexplorer);
    this.a_save_tbl = OfficeUtils.createAction("", "Save table content to file", ST61850Utils.getIcon("61850/save-txt.png"), ACT_SAVE_TBL_STR, iexplorer);
    this.a_ip_connect = OfficeUtils.createAction("", "Connect to ST500/ST450 device", ST61850Utils.getIcon("ip-connect.png"), ACT_IP_CONNECT_STR, iexplorer);
    this.a_ip_disconnect = OfficeUtils.createAction("", "Disconnect from ST500/ST450 device", ST61850Utils.getIcon("ip-disconnect.png"), ACT_IP_DISCONNECT_STR, iexplorer);
    this.a_reload = OfficeUtils.createAction("", "Обновить конфигурацию", ST61850Utils.getIcon("arrow-circle-315-left.png"), ACT_RELOAD_STR, iexplorer);
    this.a_reboot = OfficeUtils.createAction("", "Перезагрузка модуля", ST61850Utils.getIcon("control-power.png"), ACT_REBOOT_STR, iexplorer);
    this.a_import = OfficeUtils.createAction("Импорт", "Импортировать выбранные элементы", ST61850Utils.getIcon("xml-import.png"), ACT_IMP_DO_STR, iexplorer);
    this.a_import_close = OfficeUtils.createAction("", "Закрыть панель импорта", ST61850Utils.getCloseIcon(), ACT_IMP_CLOSE_STR, iexplorer);
    this.a_tu = OfficeUtils.createAction("", "Выполнить телеуправление", ST61850Utils.getIcon("switch--arrow.png"), ACT_TU_STR, iexplorer);
    this.cmdMemPack = new OfficePlainButton(this.a_mem_pack);
    // The memory button reuses the indexed ACT_MEM_STATE action, so it always has the same enabled
    // state as the matching popup item.
    this.cmdMemory = new OfficePlainButton(actions[ACT_MEM_STATE]);
    this.cmdSaveTxt = new OfficePlainButton(this.a_save_tbl);
    this.cmdMemRead = new OfficePlainButton(this.a_mem_read);
    this.cmdMemWrite = new OfficePlainButton(this.a_mem_write);
    this.cmdPrp = new OfficePlainButton(this.a_prp);
    this.cmdXmlExp = new OfficePlainButton(this.a_xml_exp);
    this.cmdXmlImp = new OfficePlainButton(this.a_xml_imp);
    this.cmdIpConnect = new OfficePlainButton(this.a_ip_connect);
    this.cmdReload = new OfficePlainButton(this.a_reload);
    this.cmdReboot = new OfficePlainButton(this.a_reboot);
    this.cmdIpDisconnect = new OfficePlainButton(this.a_ip_disconnect);
    this.cmdTu = new OfficePlainButton(a_tu);
    // The root must exist before createComponents, because createTree hands it to the OfficeTree
    // as the model root.
    this.rootNode = new DefaultMutableTreeNode(new RootNode("IEC61850 Config"));
    // createPopup reads the actions array and registers this panel as the popup's listener;
    // createComponents comes last because it places the buttons and the tree.
    this.popupMenu = createPopup();
    createComponents();
  }

  /**
   * Returns null until importXml has created an importer.
   */
  public IEImporter getIEImporter()
  {
    return this.importer;
  }

  /**
   * Changes only the status icon; action states are recomputed separately in checkMenuActions from
   * iexplorer.isReady().
   */
  public void setConnected(boolean b)
  {
    if(b)
      this.lbConnectedInd.setIcon(ICON_CONNECTED);
    else
      this.lbConnectedInd.setIcon(ICON_DISCONNECTED);
  }

  /**
   * Returns null before any import; otherwise the importer's arguments for its current selection,
   * even if its panel has been closed.
   */
  public Vector<Arguments> getArgumentsForImport()
  {
    if(this.importer != null)
      return this.importer.getArgumentsForSelection();
    else
      return null;
  }

  /**
   * Sets all four RootNode fields first and reloads the model once, rather than once per field as
   * the single setters below do.
   */
  public void setDeviceAttributes(String serial, String model, String ipAddress, String type)
  {
    ((RootNode)this.rootNode.getUserObject()).setSerial(serial);
    ((RootNode)this.rootNode.getUserObject()).setDeviceType(type);
    ((RootNode)this.rootNode.getUserObject()).setModel(model);
    ((RootNode)this.rootNode.getUserObject()).setIpAddress(ipAddress);
    ((DefaultTreeModel)this.tree.getModel()).reload(this.rootNode);
  }

  /**
   * Each single-attribute setter updates one RootNode field and reloads from the root so the tree
   * redraws the root's label.
   */
  public void setSerial(String serial)
  {
    ((RootNode)this.rootNode.getUserObject()).setSerial(serial);
    ((DefaultTreeModel)this.tree.getModel()).reload(this.rootNode);
  }

  public void setDeviceType(String type)
  {
    ((RootNode)this.rootNode.getUserObject()).setDeviceType(type);
    ((DefaultTreeModel)this.tree.getModel()).reload(this.rootNode);
  }

  public void setModel(String model)
  {
    ((RootNode)this.rootNode.getUserObject()).setModel(model);
    ((DefaultTreeModel)this.tree.getModel()).reload(this.rootNode);
  }

  public void setIpAddress(String ipAddress)
  {
    ((RootNode)this.rootNode.getUserObject()).setIpAddress(ipAddress);
    ((DefaultTreeModel)this.tree.getModel()).reload(this.rootNode);
  }

  /**
   * Maps a command key to the icon of the action that owns it. Keys for array actions go through
   * their integer index; keys for standalone actions read the matching field. Any other key,
   * including the import and import-close commands, returns null.
   */
  public ImageIcon getActionIcon(String actionName)
  {
    switch(actionName)
    {
    case ACT_TU_STR:
      return (ImageIcon)this.a_tu.getValue(Action.SMALL_ICON);
    case ACT_DS_CREATE_STR:
      return (ImageIcon)this.actions[ACT_DS_CREATE].getValue(Action.SMALL_ICON);
    case ACT_DS_DEL_STR:
      return (ImageIcon)this.actions[ACT_DS_DEL].getValue(Action.SMALL_ICON);
    case ACT_DS_EDIT_STR:
      return (ImageIcon)this.actions[ACT_DS_EDIT].getValue(Action.SMALL_ICON);
    case ACT_DS_ADD_VAR_STR:
      return (ImageIcon)this.actions[ACT_DS_ADD_VAR].getValue(Action.SMALL_ICON);
    case ACT_DS_DEL_VAR_STR:
      return (ImageIcon)this.actions[ACT_DS_DEL_VAR].getValue(Action.SMALL_ICON);
    case ACT_DSE_CREATE_STR:
      return (ImageIcon)this.actions[ACT_DSE_CREATE].getValue(Action.SMALL_ICON);
    case ACT_DSE_DEL_STR:
      return (ImageIcon)this.actions[ACT_DSE_DEL].getValue(Action.SMALL_ICON);
    case ACT_DSE_EDIT_STR:
      return (ImageIcon)this.actions[ACT_DSE_EDIT].getValue(Action.SMALL_ICON);
    case ACT_DSE_ADD_VAR_STR:
      return (ImageIcon)this.actions[ACT_DSE_ADD_VAR].getValue(Action.SMALL_ICON);
    case ACT_DSE_DEL_VAR_STR:
      return (ImageIcon)this.actions[ACT_DSE_DEL_VAR].getValue(Action.SMALL_ICON);
    case ACT_RP_CREATE_STR:
      return (ImageIcon)this.actions[ACT_RP_CREATE].getValue(Action.SMALL_ICON);
    case ACT_RP_DEL_STR:
      return (ImageIcon)this.actions[ACT_RP_DEL].getValue(Action.SMALL_ICON);
    case ACT_RP_EDIT_STR:
      return (ImageIcon)this.actions[ACT_RP_EDIT].getValue(Action.SMALL_ICON);
    case ACT_GS_PUB_CREATE_STR:
      return (ImageIcon)this.actions[ACT_GS_PUB_CREATE].getValue(Action.SMALL_ICON);
    case ACT_GS_PUB_DEL_STR:
      return (ImageIcon)this.actions[ACT_GS_PUB_DEL].getValue(Action.SMALL_ICON);
    case ACT_GS_PUB_EDIT_STR:
      return (ImageIcon)this.actions[ACT_GS_PUB_EDIT].getValue(Action.SMALL_ICON);
    case ACT_GS_SUB_CREATE_STR:
      return (ImageIcon)this.actions[ACT_GS_SUB_CREATE].getValue(Action.SMALL_ICON);
    case ACT_GS_SUB_DEL_STR:
      return (ImageIcon)this.actions[ACT_GS_SUB_DEL].getValue(Action.SMALL_ICON);
    case ACT_GS_SUB_EDIT_STR:
      return (ImageIcon)this.actions[ACT_GS_SUB_EDIT].getValue(Action.SMALL_ICON);
    case ACT_GS_SUB_ADD_REC_STR:
      return (ImageIcon)this.actions[ACT_GS_SUB_ADD_REC].getValue(Action.SMALL_ICON);
    case ACT_GS_SUB_DEL_REC_STR:
      return (ImageIcon)this.actions[ACT_GS_SUB_DEL_REC].getValue(Action.SMALL_ICON);
    case ACT_WRITE_MEMORY_STR:
      return (ImageIcon)this.actions[ACT_WRITE_MEMORY].getValue(Action.SMALL_ICON);
    case ACT_MEM_STATE_STR:
      return (ImageIcon)this.actions[ACT_MEM_STATE].getValue(Action.SMALL_ICON);
    case ACT_EXPAND_STR:
      return (ImageIcon)this.actions[ACT_EXPAND].getValue(Action.SMALL_ICON);
    case ACT_COLLAPSE_STR:
      return (ImageIcon)this.actions[ACT_COLLAPSE].getValue(Action.SMALL_ICON);

    // From here on the cases read the standalone action fields instead of the array.
    case ACT_SAVE_TBL_STR:
      return (ImageIcon)this.a_save_tbl.getValue(Action.SMALL_ICON);
    case ACT_MEM_READ_STR:
      return (ImageIcon)this.a_mem_read.getValue(Action.SMALL_ICON);
    case ACT_MEM_WRITE_STR:
      return (ImageIcon)this.a_mem_write.getValue(Action.SMALL_ICON);
    case ACT_PRP_STR:
      return (ImageIcon)this.a_prp.getValue(Action.SMALL_ICON);
    case ACT_XML_EXP_STR:
      return (ImageIcon)this.a_xml_exp.getValue(Action.SMALL_ICON);
    case ACT_XML_IMP_STR:
      return (ImageIcon)this.a_xml_imp.getValue(Action.SMALL_ICON);
    case ACT_MEM_PACK:
      return (ImageIcon)this.a_mem_pack.getValue(Action.SMALL_ICON);
    case ACT_IP_CONNECT_STR:
      return (ImageIcon)this.a_ip_connect.getValue(Action.SMALL_ICON);
    case ACT_IP_DISCONNECT_STR:
      return (ImageIcon)this.a_ip_disconnect.getValue(Action.SMALL_ICON);
    case ACT_RELOAD_STR:
      return (ImageIcon)this.a_reload.getValue(Action.SMALL_ICON);
    case ACT_REBOOT_STR:
      return (ImageIcon)this.a_reboot.getValue(Action.SMALL_ICON);
    default:
      return null;
    }
  }

  /**
   * Removing through DefaultTreeModel notifies the JTree; the node must have a parent, since the
   * model throws IllegalArgumentException otherwise.
   */
  public void removeNodeFromParent(DefaultMutableTreeNode n)
  {
    DefaultTreeModel tm = (DefaultTreeModel)this.tree.getModel();
    tm.removeNodeFromParent(n); 
  }

  /**
   * Searches from the root for the node matching the path string; all lookup work is done by
   * Utils61850.
   */
  public DefaultMutableTreeNode lookupNode(String path)
  {
    return Utils61850.lookupTreeNode(this.rootNode, path);
  }

  /**
   * Passes the whole tree from the root, so Utils61850 can check every node for use of this
   * dataset; the returned message is handed on unchanged.
   */
  public String getDatasetUsageMessage(DsNode ds)
  {
    return Utils61850.dsIsUsed(ds, this.rootNode);
  }

  /**
   * Full model reload, needed after changes made straight on nodes, such as clearRoot, which do
   * not notify the model.
   */
  public void reloadTree()
  {
    ((DefaultTreeModel)this.tree.getModel()).reload();
  }

  public DefaultMutableTreeNode lookupDeviceNode(String deviceName)
  {
    return Utils61850.lookupDeviceNode(this.rootNode, deviceName);
  }

  /**
   * Tells the tree that everything below this node changed, so it rereads that subtree.
   */
  public void nodeStructureChanged(DefaultMutableTreeNode node)
  {
    ((DefaultTreeModel)this.tree.getModel()).nodeStructureChanged(node);
  }

  /**
   * Shows a created or edited configuration object. When editing, the given tree node is rebuilt
   * in place around currentNode; otherwise a new child wrapping currentNode is appended to it and
   * all later steps work on that child. Either way its children are rebuilt from currentNode, and
   * it is then expanded, selected and listed in the table. A null currentNode changes nothing.
   */
  public void refreshTreeAndTable(Node61850 currentNode, DefaultMutableTreeNode node, boolean editing)
  {
    if(currentNode == null)
      return;
    DefaultTreeModel tm = (DefaultTreeModel)this.tree.getModel();
    if(editing)
    {
      // Old children are dropped first so that attachChildrenToParent does not add a second copy
      // of them next to the new ones.
      node.removeAllChildren();
      node.setUserObject(currentNode);
    }
    else
    {
      DefaultMutableTreeNode na;

      // The parent is reloaded at once so the appended child is part of the displayed model before
      // its own subtree is attached.
      node.add(na = new DefaultMutableTreeNode(currentNode));
      tm.reload(node);
      // From here node means the new child, so expansion, selection and table filling act on the
      // created object, not on its parent.
      node = na;
    }
    Utils61850.attachChildrenToParent(node, currentNode);
    tm.reload(node);
    TreePath tp = new TreePath(node.getPath());
    this.tree.expandPath(tp);
    // A changed selection also fires treeSelectionListener, which fills the table. The explicit
    // clear and refill below still matter when the path was already selected and no event fires,
    // as with an in-place edit; clearing first keeps rows from being doubled.
    this.tree.setSelectionPath(tp);
    this.model.setRowCount(0);
    fillTable(node, true);
  }

  /**
   * With no node given it falls back to the LLN0 node, then to the device node; if neither exists
   * nothing is expanded or selected.
   */
  public void expandNodeAndSelect(DefaultMutableTreeNode nodeToExpand)
  {
    if(nodeToExpand == null)
    {
      nodeToExpand = getLLN0Node();
      if(nodeToExpand == null)
        nodeToExpand = getDeviceNode();
    }
    if(nodeToExpand != null)
    {
      expandToLevel(nodeToExpand, 0);
      selectNode(nodeToExpand);
    }
  }

  /**
   * Chooses what to select before removing, because afterwards the node has no siblings or parent
   * to ask. The order is next sibling, then previous sibling, then parent, then the root. For
   * example, deleting the last of three siblings selects the middle one.
   */
  public void removeDeletedNode(DefaultMutableTreeNode nodeToDelete)
  {
    DefaultMutableTreeNode nodeToSelect = nodeToDelete.getNextSibling();
    if(nodeToSelect == null)
      nodeToSelect = nodeToDelete.getPreviousSibling();
    if(nodeToSelect == null)
      nodeToSelect = (DefaultMutableTreeNode)nodeToDelete.getParent();
    if(nodeToSelect == null)
      nodeToSelect = getRootNode();
    DefaultTreeModel tm = (DefaultTreeModel)this.tree.getModel();
    tm.removeNodeFromParent(nodeToDelete);
    // A full reload after the removal makes the whole tree redraw before the new selection is set.
    tm.reload();
    selectNode(nodeToSelect);
  }

  /**
   * Selects and scrolls to the node, then clears and refills the table directly for the same
   * reason as in refreshTreeAndTable. A null node only empties the table.
   */
  public void selectNode(DefaultMutableTreeNode node)
  {
    if(node != null)
    {
      selectPath(new TreePath(node.getPath()));
      this.model.setRowCount(0);
      fillTable(node, true);
    }
    else
      this.model.setRowCount(0);
  }

  /**
   * A null path is ignored; otherwise the path is selected and scrolled into view, which opens its
   * ancestors.
   */
  public void selectPath(TreePath path)
  {
    if(path != null)
    {
      this.tree.setSelectionPath(path);
      this.tree.scrollPathToVisible(path);
    }
  }

  /**
   * Dialogs are modal and centred on this panel.
   */
  public void warning(String message, String title)
  {
    JOptionPane.showMessageDialog(this, 
                                  message, 
                                  title, 
                                  JOptionPane.WARNING_MESSAGE);
  }

  public void warning(String message)
  {
    warning(message, "Warning");
  }

  public void error(String message, String title)
  {
    JOptionPane.showMessageDialog(this, 
                                  message, 
                                  title, 
                                  JOptionPane.ERROR_MESSAGE);
  }

  public void error(String message)
  {
    error(message, "Error");
  }

  /**
   * Level 0 is used by expandNodeAndSelect and 1000 by expand(); Utils61850 does the actual
   * expansion.
   */
  public void expandToLevel(DefaultMutableTreeNode nodeToExpand, int level)
  {
    Utils61850.expandToLevel(this.tree, nodeToExpand, level);
  }

  /**
   * Only the node is changed and the model is not notified, so the tree shows no change until a
   * reload such as reloadTree.
   */
  public void clearRoot()
  {
    this.rootNode.removeAllChildren();
  }

  /**
   * Returns the node Utils61850 found and expanded for the path string.
   */
  public DefaultMutableTreeNode expand(String nodePathToExpand)
  {
    return Utils61850.expand(this.tree, this.rootNode, nodePathToExpand);
  }

  public DefaultMutableTreeNode getLLN0Node()
  {
    return Utils61850.getLLN0Node(this.rootNode);
  }

  public DefaultMutableTreeNode getDeviceNode()
  {
    return Utils61850.getDeviceNode(this.rootNode);
  }

  /**
   * Counts the device node's direct children whose labels, upper-cased, contain "XCBR". For
   * example the labels XCBR1, xcbr2 and CSWI1 give 2.
   */
  protected int getTuCount()
  {
    int count = 0;
    DefaultMutableTreeNode dn = getDeviceNode();
    for(int i=0;i < dn.getChildCount();i++)
    {
      String s = dn.getChildAt(i).toString();
      if(s.toUpperCase().contains("XCBR"))
        ++count;
    }
    return count;
  }

  /**
   * Keys outside 0 to actions.length - 1, which is 0 to 24, return null instead of throwing.
   */
  public ImageIcon getActionIcon(int actionKey)
  {
    if((actionKey >= 0) && (actionKey < this.actions.length))
      return (ImageIcon)this.actions[actionKey].getValue(Action.SMALL_ICON);
    return null;
  }

  /**
   * importICD returns the imported subtree, or null, in which case nothing changes. The old
   * importer must be removed from the split pane while the field still refers to it, so
   * removeImportComponent runs before the field is replaced; then the new importer, given the
   * import and close actions, takes the table slot.
   */
  public void importXml()
  {
    DefaultMutableTreeNode imp = ICDUtils.importICD(this, this.rootNode);
    if(imp != null)
    {
      removeImportComponent();
      this.importer = new IEImporter(this.rootNode, imp, new Action[] {this.a_import, this.a_import_close});
      showImportComponent();
    }
  }

  /**
   * Both exports are built from the same device node, device type and address: first exportICD,
   * then exportIID.
   */
  public void exportXml(String deviceType, String ip)
  {
    ICDUtils icd = new ICDUtils(Utils61850.getDeviceNode(this.rootNode), deviceType, ip);
    icd.exportICD();
    icd.exportIID();
  }

  /**
   * Collapses the selected node's subtree; does nothing when no row is selected.
   */
  public void collapse()
  {
    TreePath p = this.tree.getSelectionPath();
    if(p != null)
      Utils61850.collapse(this.tree, (DefaultMutableTreeNode)p.getLastPathComponent());
  }

  /**
   * Expands the selected node with level 1000, far above the level 0 used by expandNodeAndSelect;
   * does nothing when no row is selected.
   */
  public void expand()
  {
    TreePath p = this.tree.getSelectionPath();
    if(p != null)
      Utils61850.expandToLevel(this.tree, (DefaultMutableTreeNode)p.getLastPathComponent(), 1000);
  }

  /**
   * Saves what the table shows now, that is, the rows from the last fill.
   */
  public void saveTable()
  {
    Utils61850.saveTable(this.table);
  }

  public TreePath getSelectionPath()
  {
    return this.tree.getSelectionPath();
  }

  /**
   * Null unless the explorer works over TCP and supplied settings when the top-left bar was built.
   */
  public OfficeComboBox getIpSelector()
  {
    return this.cmbIp;
  }

  public DefaultMutableTreeNode getRootNode()
  {
    return this.rootNode;
  }

  public JPopupMenu getPopupMenu()
  {
    return this.popupMenu;
  }

  /**
   * If the importer fills the right slot, it is taken out and the table panel is put back under
   * the "table" key. The importer field is kept, so getArgumentsForImport still works. invalidate
   * runs in both cases.
   */
  public void removeImportComponent()
  {
    if(this.currentRightComponent != this.tablePanel)
    {
      if(this.importer != null)
        this.splitMain.remove(this.importer);
      this.splitMain.add("table", this.tablePanel);
      this.currentRightComponent = this.tablePanel;
      this.splitMain.doLayout();
    }
    invalidate();
  }

  /**
   * Swaps only while the table is showing and an importer exists, so calling it twice does not add
   * the importer twice. The importer goes in under the same "table" key, so it takes the table's
   * position.
   */
  private void showImportComponent()
  {
    if((this.currentRightComponent == this.tablePanel) && (this.importer != null))
    {
      this.splitMain.remove(this.tablePanel);
      this.splitMain.add("table", this.importer);
      this.currentRightComponent = this.importer;
      this.splitMain.doLayout();
    }
  }

  /**
   * Both children are added under the keys "tree" and "table" that the split layout uses. The
   * later add("table", comp) calls use the other Container.add overload, which passes the same
   * name to the layout.
   */
  private void createComponents()
  {
    this.splitMain = new OfficeMultySplitPane();
    ST61850Utils.createSplitLayout(this.splitMain);
    this.splitMain.add(createTree(), "tree");
    this.splitMain.add(this.tablePanel = createTable(), "table");
    this.currentRightComponent = this.tablePanel;
    setLayout(new BorderLayout(4, 4));
    add(this.splitMain, BorderLayout.CENTER);
    add(createToolboxM(), BorderLayout.WEST);
  }

  /**
   * NodeRenderer61850 is registered for Node61850 so that rows holding those objects are drawn by
   * it. The right command bar sits above the scrolling table.
   */
  private JComponent createTable()
  {
    this.table = new OfficeTable(this.model, new ColumnModel61850());
    OfficeUtils.setupJTable(this.table);
    this.table.setDefaultRenderer(Node61850.class, new NodeRenderer61850());
    OfficeScrollPane jsp = new OfficeScrollPane(this.table);
    OfficePanel p = new OfficePanel(new BorderLayout(2, 2));
    p.add(jsp, BorderLayout.CENTER);
    p.add(getTopRightCommandPanel(), BorderLayout.NORTH);
    return p;
  }

  /**
   * Stacks section labels and toolbox items in one column. makeCompactGrid receives rows equal to
   * the component count, 5 labels plus 21 items or 26 rows, and 1 column. The items share Action
   * objects with the popup, so both always have the same enabled state.
   */
  private Component createToolboxM()
  {
    OfficePanel mn = new OfficePanel(new SpringLayout());
    mn.setBorder(new EmptyBorder(24, 4, 4, 4));
    mn.add(ST61850Utils.createLabel("DATASETS", "61850/tree/ds.png"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_DS_CREATE], "Создать"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_DS_DEL], "Удалить"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_DS_EDIT], "Изменить"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_DS_ADD_VAR], "Добавить переменную"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_DS_DEL_VAR], "Удалить переменную"));
    mn.add(ST61850Utils.createLabel("DATASETS EXT", "61850/tree/dse.png"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_DSE_CREATE], "Создать"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_DSE_DEL], "Удалить"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_DSE_EDIT], "Изменить"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_DSE_ADD_VAR], "Добавить переменную"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_DSE_DEL_VAR], "Удалить переменную"));
    mn.add(ST61850Utils.createLabel("REPORTS", "61850/tree/rp.png"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_RP_CREATE], "Создать"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_RP_DEL], "Удалить"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_RP_EDIT], "Изменить"));
    mn.add(ST61850Utils.createLabel("GOOSE PUB", "61850/tree/go.png"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_GS_PUB_CREATE], "Создать"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_GS_PUB_DEL], "Удалить"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_GS_PUB_EDIT], "Изменить"));
    mn.add(ST61850Utils.createLabel("GOOSE SUB", "61850/tree/gosub.png"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_GS_SUB_CREATE], "Создать"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_GS_SUB_DEL], "Удалить"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_GS_SUB_EDIT], "Изменить"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_GS_SUB_ADD_REC], "Добавить records"));
    mn.add(ST61850Utils.createToolboxItem(this.actions[ACT_GS_SUB_DEL_REC], "Удалить record"));
    SpringUtilities.makeCompactGrid(mn, mn.getComponentCount(), 1);
    return mn;
  }

  /**
   * Groups the indexed actions into one submenu per object kind, then adds memory state, expand
   * and collapse. Each item is created with the main component and the explorer.
   */
  private JPopupMenu createPopup()
  {
    JPopupMenu menu = new JPopupMenu();

    JMenu mn = new JMenu("DATASETS");
    mn.setIcon(ST61850Utils.getIcon("61850/tree/ds.png"));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_DS_CREATE], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_DS_DEL], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_DS_EDIT], this.iexplorer.getMainComponent(), iexplorer));
    mn.addSeparator();
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_DS_ADD_VAR], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_DS_DEL_VAR], this.iexplorer.getMainComponent(), iexplorer));
    menu.add(mn);
    mn = new JMenu("DATASETS EXT");
    mn.setIcon(ST61850Utils.getIcon("61850/tree/dse.png"));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_DSE_CREATE], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_DSE_DEL], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_DSE_EDIT], this.iexplorer.getMainComponent(), iexplorer));
    mn.addSeparator();
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_DSE_ADD_VAR], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_DSE_DEL_VAR], this.iexplorer.getMainComponent(), iexplorer));
    menu.add(mn);
    mn = new JMenu("REPORTS");
    mn.setIcon(ST61850Utils.getIcon("61850/tree/rp.png"));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_RP_CREATE], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_RP_DEL], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_RP_EDIT], this.iexplorer.getMainComponent(), iexplorer));
    menu.add(mn);
    mn = new JMenu("GOOSE PUB");
    mn.setIcon(ST61850Utils.getIcon("61850/tree/go.png"));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_GS_PUB_CREATE], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_GS_PUB_DEL], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_GS_PUB_EDIT], this.iexplorer.getMainComponent(), iexplorer));
    menu.add(mn);
    mn = new JMenu("GOOSE SUB");
    mn.setIcon(ST61850Utils.getIcon("61850/tree/gosub.png"));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_GS_SUB_CREATE], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_GS_SUB_DEL], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_GS_SUB_EDIT], this.iexplorer.getMainComponent(), iexplorer));
    mn.addSeparator();
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_GS_SUB_ADD_REC], this.iexplorer.getMainComponent(), iexplorer));
    mn.add(ST61850Utils.createJMenuItem(this.actions[ACT_GS_SUB_DEL_REC], this.iexplorer.getMainComponent(), iexplorer));
    menu.add(mn);
    menu.addSeparator();
    menu.add(ST61850Utils.createJMenuItem(this.actions[ACT_MEM_STATE], this.iexplorer.getMainComponent(), iexplorer));
    menu.addSeparator();
    menu.add(ST61850Utils.createJMenuItem(this.actions[ACT_EXPAND], this.iexplorer.getMainComponent(), iexplorer));
    menu.add(ST61850Utils.createJMenuItem(this.actions[ACT_COLLAPSE], this.iexplorer.getMainComponent(), iexplorer));
    // Registering the panel lets popupMenuWillBecomeVisible recompute action states each time the
    // menu opens.
    menu.addPopupMenuListener(this);
    return menu;
  }

  /**
   * Left bar holds the connection icon, then, over TCP with settings present, the address combo
   * and connect and disconnect buttons, then reload and reboot. It is built once and cached.
   */
  private JComponent getTopLeftCommandPanel()
  {
    if(this.topLeftCommandPanel == null)
    {
      Box box = Box.createHorizontalBox();
      box.setBorder(new EmptyBorder(4, 0, 4, 2));
      box.add(this.lbConnectedInd);
      box.add(Box.createHorizontalStrut(2));

      if(this.iexplorer.isViaTcp())
      {
        IEC61850ExplorerSettings settings = this.iexplorer.getSettings();
        if(settings != null)
        {
          box.add(this.cmbIp = new OfficeComboBox(settings.getAddresses()));
          String address = settings.getLastVisitedAddress();
          // The last visited address is selected before the listener is added, so this
          // preselection sends no connect command.
          if(address != null)
            this.cmbIp.setSelectedItem(address);
          this.cmbIp.addActionListener(new ActionListener()
          {
             public void actionPerformed(ActionEvent e)
             {
               // JComboBox sends "comboBoxEdited" when the user confirms typed text in the editor;
               // that is forwarded to the explorer as the connect command, read from the action's
               // "ActionCommandKey" value, which is Action.ACTION_COMMAND_KEY. Picking an entry
               // from the list sends "comboBoxChanged", which is ignored.
               if(e.getActionCommand().equals("comboBoxEdited"))
                 Explorer.this.iexplorer.actionPerformed(new ActionEvent(Explorer.this.cmbIp, 1234, 
                                                                         Explorer.this.a_ip_connect.getValue("ActionCommandKey").toString()));
             }
          });
          this.cmbIp.setEditable(true);
          box.add(Box.createHorizontalStrut(2));
          box.add(this.cmdIpConnect);
          box.add(Box.createHorizontalStrut(2));
          box.add(this.cmdIpDisconnect);
          box.add(Box.createHorizontalGlue());
        }
      }
      box.add(new Painter());
      box.add(this.cmdReload);
      box.add(new Painter());
      box.add(this.cmdReboot);
      this.topLeftCommandPanel = box;
    }
    return this.topLeftCommandPanel;
  }

  /**
   * Right bar holds the command buttons, separated by Painter components; the horizontal glue
   * pushes the table-save button to the far right. It is built once and cached.
   */
  private JComponent getTopRightCommandPanel()
  {
    if(this.topRightCommandPanel == null)
    {
      Box box = Box.createHorizontalBox();
      box.setBorder(new EmptyBorder(4, 0, 4, 2));
      box.add(new Painter());
      box.add(this.cmdTu);
      box.add(new Painter());
      box.add(this.cmdPrp);
      box.add(new Painter());
      box.add(this.cmdMemory);
      box.add(new Painter());
      box.add(this.cmdMemPack);
      box.add(new Painter());
      box.add(this.cmdMemRead);
      box.add(this.cmdMemWrite);
      box.add(new Painter());
      box.add(this.cmdXmlExp);
      box.add(this.cmdXmlImp);
      box.add(new Painter());
      box.add(Box.createHorizontalGlue());
      box.add(new Painter());
      box.add(this.cmdSaveTxt);
      // The button gets the same command key as its action, plus its own tooltip text.
      this.cmdSaveTxt.setActionCommand(ACT_SAVE_TBL_STR);
      this.cmdSaveTxt.setToolTipText("Сохранить содержимое таблицы в файл");
      this.cmdMemory.setToolTipText("Состояние памяти устройства");
      this.topRightCommandPanel = box;
    }
    return this.topRightCommandPanel;
  }

  /**
   * Nothing to undo on cancel, since opening the popup only refreshed action states.
   */
  @Override
  public void popupMenuCanceled(PopupMenuEvent e)
  {
  }

  /**
   * Every selection event clears the table first. A null path leaves it empty and skips
   * checkMenuActions; otherwise the node's subtree is listed and the action states are recomputed
   * for it.
   */
  private final TreeSelectionListener treeSelectionListener = new TreeSelectionListener()
  {
    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
      Explorer.this.model.setRowCount(0);
      TreePath path = e.getPath();
      if(path == null)
       return;
      DefaultMutableTreeNode p = (DefaultMutableTreeNode)path.getLastPathComponent();
      fillTable(p, true);
      checkMenuActions(p);
    }
  };
  /**
   * A right-click on a row selects that row, which fires the selection listener, and then opens
   * the popup there. A right-click on empty space clears the selection. Other buttons only go on
   * to the default handling.
   */
  private final MouseAdapter treeMouseListener = new MouseAdapter()
  {
    @Override
    public void mouseReleased(MouseEvent e)
    {
      // selectedNode is meaningful only between a right-button press and its release.
      Explorer.this.selectedNode = null;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
      if(e.getButton() == MouseEvent.BUTTON3)
      {
        TreePath pathForLocation = Explorer.this.tree.getPathForLocation(e.getX(), e.getY());
        if(pathForLocation != null)
        {
          Explorer.this.selectedNode = (DefaultMutableTreeNode)pathForLocation.getLastPathComponent();
          Explorer.this.tree.setSelectionPath(new TreePath(Explorer.this.selectedNode.getPath()));
          Explorer.this.popupMenu.show(Explorer.this.tree, e.getX(), e.getY());
        }
        else
        {
          Explorer.this.selectedNode = null;
          Explorer.this.tree.setSelectionPath(null);
        }
      }
      super.mousePressed(e);
    }
  };

  /**
   * Adds rows depth first, parent before children. A node whose user object is not a Node61850
   * adds no row, and its subtree is skipped. For example, A with children B, which has child C,
   * and a plain String node D gives rows A, B, C. The first argument is passed down unchanged.
   */
  private void fillTable(DefaultMutableTreeNode p, boolean first)
  {
    DefaultMutableTreeNode cn;
    Object node = p.getUserObject();
    if((node instanceof Node61850))
    {
      this.model.addRow(new Object [] {node});
      if(p.isLeaf())
        return;
      for(int i=0;i < p.getChildCount();i++)
      {
        cn = (DefaultMutableTreeNode)p.getChildAt(i);
        node = cn.getUserObject();
        if(node instanceof Node61850)
          fillTable(cn, first);
      }
    }
  }

  /**
   * The tree is not editable in place, but its TransferHandler accepts dropped text. Selection and
   * mouse listeners are fields, so they exist before this runs.
   */
  private JComponent createTree()
  {
    OfficePanel p = new OfficePanel(new BorderLayout(2, 2));
    this.tree = new OfficeTree(this.rootNode);
    this.tree.setCellRenderer(new TreeRenderer61850());
    this.tree.setShowsRootHandles(true);
    this.tree.setEditable(false);
    this.tree.addTreeSelectionListener(this.treeSelectionListener);
    this.tree.addMouseListener(this.treeMouseListener);
    this.tree.setExpandsSelectedPaths(true);
    this.tree.setTransferHandler(new TransferHandler()
    {
      public boolean canImport(TransferHandler.TransferSupport support)
      {
        // Accepts only real drops of plain string data; clipboard pastes and other flavors are
        // refused.
        if (!support.isDataFlavorSupported(DataFlavor.stringFlavor) || !support.isDrop())
          return false;

        JTree.DropLocation dropLocation = (JTree.DropLocation)support.getDropLocation();
        // A null drop path means the drop is not on the tree's rows, so it is refused.
        return (dropLocation.getPath() != null);
      }
      
      public boolean importData(TransferHandler.TransferSupport support)
      {
        if (!canImport(support))
          return false;
        
        JTree.DropLocation dropLocation = (JTree.DropLocation)support.getDropLocation();
        TreePath path = dropLocation.getPath();

        Transferable transferable = support.getTransferable();
        String transferData;
        try
        {
          transferData = (String)transferable.getTransferData(DataFlavor.stringFlavor);
        }
        catch (IOException e)
        {
          // A read failure or a missing string flavor ends the drop with false and leaves the
          // model unchanged.
          return false;
        }
        catch (UnsupportedFlavorException e)
        {
          return false;
        }

        DefaultTreeModel tmodel = (DefaultTreeModel)Explorer.this.tree.getModel();
        // -1 means the drop landed on a node rather than between its children, so the text is
        // appended after the last child. For example, a drop onto a node with 3 children inserts
        // at index 3.
        int childIndex = dropLocation.getChildIndex();
        if(childIndex == -1)
          childIndex = tmodel.getChildCount(path.getLastPathComponent());

        // The new node's user object is the raw String, so fillTable never lists it and
        // checkMenuActions treats it like an unknown node.
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(transferData);
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        tmodel.insertNodeInto(newNode, parentNode, childIndex);

        // Expands the path to the new node and scrolls its row into view.
        TreePath newPath = path.pathByAddingChild(newNode);
        Explorer.this.tree.makeVisible(newPath);
        Explorer.this.tree.scrollRectToVisible(Explorer.this.tree.getPathBounds(newPath));
        return true;
      }
    });
    p.add(new OfficeScrollPane(this.tree), BorderLayout.CENTER);
    p.add(getTopLeftCommandPanel(), BorderLayout.NORTH);
    return p;
  }

  /**
   * Repeats the check at open time, because iexplorer.isReady() may have changed since the row was
   * selected.
   */
  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  {
    TreePath p = this.tree.getSelectionPath();
    if(p != null)
      checkMenuActions((DefaultMutableTreeNode)p.getLastPathComponent());
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
  }

  /**
   * Sorts the selected node's user object into flags, trying the types in a fixed order where the
   * first match wins, then enables each action from its flag and iexplorer.isReady(). A null node
   * leaves every flag false, so only the create actions, memory state and the ready-gated command
   * buttons can be enabled.
   */
  public void checkMenuActions(DefaultMutableTreeNode selectedNode)
  {
    boolean expand = false;
    boolean goosePub = false;
    boolean gooseSub = false;
    boolean gooseSubRec = false;
    boolean report = false;
    boolean dataset = false;
    boolean canDeleteDsVar = false;
    boolean edataset = false;
    boolean evar = false;
    boolean canSetAttr = false;
    if(selectedNode != null)
    {
      expand = !selectedNode.isLeaf();
      Object o = selectedNode.getUserObject();
      if((o instanceof ConfigNode))
      {
        // A ConfigNode allows deleting a dataset variable only when it sits inside a DsNode,
        // itself or an ancestor, that is not read-only.
        Object parent = Utils61850.findSelfOrAncestorOfClass(selectedNode, DsNode.class);
        canDeleteDsVar = (parent != null) && (!((DsNode)parent).isReadOnly());
        canSetAttr = true;
      }
      else
        if((o instanceof DsValueNode))
          evar = ((DsValueNode)o).isExternal();
        else
          if((o instanceof GoPubNode))
            goosePub = true;
          else
            if((o instanceof GoSubNode))
              gooseSub = true;
            else
              if((o instanceof DsNode))
              {
                // An external DsNode enables only the extended dataset actions; any other DsNode
                // enables the plain dataset actions unless it is read-only.
                if(((DsNode)o).isExternal())
                  edataset = true;
                else
                  dataset = !((DsNode)o).isReadOnly(); 
              }
              else
                if((o instanceof ReportNode))
                  report = !((ReportNode)o).isReadOnly(); 
                else
                  if((o instanceof AttributeNode))
                  {
                    // A record attribute enables record deletion. Any other attribute acts like
                    // its owning node: for example, an attribute below a writable ReportNode
                    // enables report delete and edit.
                    if(((AttributeNode)o).getMmsType() == MmsType.MMS_GOSUB_REC)
                      gooseSubRec = true;
                    else
                    {
                      DefaultMutableTreeNode p = Utils61850.getAttributeParent(selectedNode);
                      if(p != null)
                      {
                        if((p.getUserObject() instanceof ReportNode))
                          report = !((ReportNode)p.getUserObject()).isReadOnly();
                        else
                          if((p.getUserObject() instanceof GoPubNode))
                            goosePub = true;
                          else
                            if((p.getUserObject() instanceof GoSubNode))
                              gooseSub = true;
                      }
                    }
                  }
    }
    // Every action except expand and collapse also requires the explorer to be ready. Create
    // actions need nothing more, except that extended dataset creation also needs at least one
    // child under the root. Memory writing is always disabled here.
    boolean ready = this.iexplorer.isReady();
    this.actions[ACT_DS_CREATE].setEnabled(ready);
    this.actions[ACT_DS_DEL].setEnabled(dataset && ready);
    this.actions[ACT_DS_EDIT].setEnabled(dataset && ready);
    this.actions[ACT_DS_ADD_VAR].setEnabled(dataset && ready);
    this.actions[ACT_DS_DEL_VAR].setEnabled(canDeleteDsVar && ready);
    this.actions[ACT_DSE_CREATE].setEnabled((this.rootNode.getChildCount() > 0) && ready);
    this.actions[ACT_DSE_DEL].setEnabled(edataset && ready);
    this.actions[ACT_DSE_EDIT].setEnabled(edataset && ready);
    this.actions[ACT_DSE_ADD_VAR].setEnabled(edataset && ready);
    this.actions[ACT_DSE_DEL_VAR].setEnabled(evar && ready);
    this.actions[ACT_RP_CREATE].setEnabled(ready);
    this.actions[ACT_RP_DEL].setEnabled(report && ready);
    this.actions[ACT_RP_EDIT].setEnabled(report && ready);
    this.actions[ACT_GS_PUB_CREATE].setEnabled(ready);
    this.actions[ACT_GS_PUB_DEL].setEnabled(goosePub && ready);
    this.actions[ACT_GS_PUB_EDIT].setEnabled(goosePub && ready);
    this.actions[ACT_GS_SUB_CREATE].setEnabled(ready);
    this.actions[ACT_GS_SUB_DEL].setEnabled(gooseSub && ready);
    this.actions[ACT_GS_SUB_EDIT].setEnabled(gooseSub && ready);
    this.actions[ACT_GS_SUB_ADD_REC].setEnabled(gooseSub && ready);
    this.actions[ACT_GS_SUB_DEL_REC].setEnabled(gooseSubRec && ready);
    this.actions[ACT_WRITE_MEMORY].setEnabled(false);
    this.actions[ACT_MEM_STATE].setEnabled(ready);
    // Expand and collapse depend only on the selected node having children, not on readiness.
    this.actions[ACT_EXPAND].setEnabled(expand);
    this.actions[ACT_COLLAPSE].setEnabled(expand);

    this.a_mem_pack.setEnabled(ready);
    this.a_mem_read.setEnabled(ready);
    this.a_mem_write.setEnabled(ready);
    this.a_prp.setEnabled(ready);
    this.a_tu.setEnabled(ready);
    this.a_xml_exp.setEnabled(ready);
    this.a_xml_imp.setEnabled(ready);
    this.a_save_tbl.setEnabled(ready);
    this.a_reload.setEnabled(ready);
    this.a_reboot.setEnabled(ready);
    // Over TCP the address combo and connect stay usable only while not ready, and disconnect only
    // while ready, so the address cannot be changed during a connection.
    if(this.iexplorer.isViaTcp())
    {
      this.cmbIp.setEnabled(!ready);
      this.a_ip_connect.setEnabled(!ready);
      this.a_ip_disconnect.setEnabled(ready);
    }
  }
}
