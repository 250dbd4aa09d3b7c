/*
 * Runs a Swing desktop configurator for ST450 controllers. It builds a ribbon-style window whose
 * actions each carry a command string that execute dispatches, and it connects to one module over
 * RS485, UDP or IEC-104. Through that module it reads and writes configuration, statistics,
 * archives, time, passwords, resets and telecommands. Reads go through rdialog and writes through
 * wdialog; both ask for a password first and pick the packet builder and transport from the
 * current mode. Replies come back through the ST450ModuleListener and IEC104ClientListener
 * callbacks, which fill the configuration panel, open result dialogs and recompute action states
 * in actionStateCheck. The fields module and iec104client hold the single current connection, and
 * each connect or search path drops the previous module before creating a new one.
 */
package st450;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.SwingWorker.StateValue;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import jssc.SerialPortException;

import org.apache.log4j.Logger;

import st.console.gui.StConsole;
import st.jiec104.j60870.ASdu;
import st.model.ST450Model;
import st.model.gui.STModelInfoDialog;
import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficeComboBox;
import st.office.gui.OfficeFrame;
import st.office.gui.OfficeGradientLabel;
import st.office.gui.OfficeMenuBarPanel;
import st.office.gui.OfficeMenuBarScroller;
import st.office.gui.OfficeMenuButton;
import st.office.gui.OfficeMenuPanel;
import st.office.gui.OfficePanel;
import st.office.gui.OfficePlainButton;
import st.office.gui.OfficeRadioButton;
import st.office.gui.OfficeSeparator;
import st.office.gui.OfficeTabbedPane;
import st.office.utils.OfficePreviewParams;
import st.office.utils.OfficeUtils;
import st.utils.common.IPAddressValidator;
import st.utils.common.NumberUtils;
import st.utils.common.STUtilities;
import st.utils.common.TimeUtils;
import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STPacketFormatException;

import st450.gui.Archiver;
import st450.gui.ChannelStatisticsDialog;
import st450.gui.FindAddressDialog;
import st450.gui.ModuleArchiveDialog;
import st450.gui.ModuleLookupDialog;
import st450.gui.ModuleStateDialog;
import st450.gui.ModuleStatisticsDialog;
import st450.gui.ModuleStatusInfoPanel;
import st450.gui.PasswordChangeDialog;
import st450.gui.PasswordDialog;
import st450.gui.ST450CfgPanel;
import st450.gui.ST450HtmlHelpDialog;
import st450.gui.ST450RtcDialog;
import st450.gui.SerialFinder;
import st450.gui.TelecommandDialog;
import st450.gui.Waiter;
import st450.gui.WatchDogWaiter;
import st450.iec104.IEC104Client;
import st450.iec104.IEC104ClientListener;
import st450.iec104.IECConnector;
import st450.module.ST450Module;
import st450.module.ST450ModuleEvent;
import st450.module.ST450ModuleListener;
import st450.protocol.PacketErrorException;
import st450.protocol.ST450Error;
import st450.protocol.ST450OpCodes;
import st450.protocol.ST450Packet;
import st450.protocol.ST450PacketData;
import st450.protocol.ST450Protocol;
import st450.protocol.data.BlinkLed;
import st450.protocol.data.ChannelStatistics100;
import st450.protocol.data.ChannelStatistics101;
import st450.protocol.data.ChannelStatistics104;
import st450.protocol.data.Iec101Config;
import st450.protocol.data.ModuleArchive;
import st450.protocol.data.ModuleState;
import st450.protocol.data.ModuleStatistics;
import st450.protocol.data.NetConfig;
import st450.protocol.data.Passport;
import st450.protocol.data.PasswordData;
import st450.protocol.data.Reset;
import st450.protocol.data.SetTimeData;
import st450.protocol.data.TSConfig;
import st450.protocol.data.Telecommand;
import st450.protocol.data.Watchdog;
import st450.utils.Common;

import st61850.explorer.IEC61850Explorer;

import static st450.protocol.ST450Error.F_ERR_BAD_PASSWORD;
import static st450.protocol.ST450Error.F_ERR_NONE;
import static st450.protocol.ST450OpCodes.*;

/**
 * Acts as its own module and IEC-104 listener: every ST450Module built here is given this
 * instance, and _connectIec registers it with the IEC-104 client, so all replies and connection
 * events arrive in the callback methods near the end of the class.
 */
public class ST450Config implements ST450ModuleListener, IEC104ClientListener {

  private static final Logger LOGGER = Logger.getLogger(ST450Config.class);

  private static final ImageIcon ICON_MAIN = STUtilities.getIcon32(Common.getIcon("st56.png"));
  /**
   * Background for the panel header label in _createRsPanel; that label is made opaque so this
   * colour is actually painted.
   */
  private static final Color TITLE_BG = UIManager.getColor("office.title.background");

  /**
   * Shared settings instance; _loadSettings and _storeSettings both check it for null and do
   * nothing without it.
   */
  private final ST450ConfigSettings settings;

  /**
   * Port used for every non-IEC network module built by _findUdp and _connectUdp through
   * getModuleTcpPort. It is static and overwritten from settings in _loadSettings, so the stored
   * value replaces this default once the window is up.
   */
  public static int TCP_DEFAULT_PORT = 5002;
  /**
   * Actions are created in _createActions, shared by the ribbon panels and menus, and enabled or
   * disabled only in actionStateCheck and ModuleInfo.update.
   */
  private Action a_console;
  private Action a_exit;
  private Action a_about;
  private Action a_info;

  private Action a_find;
  private Action a_connect;
  private Action a_disconnect;

  private Action a_reboot;
  private Action a_password;
  private Action a_set_time;
  private Action a_mod_statistics;
  private Action a_mod_status;
  private Action a_channel_statistics100;
  private Action a_channel_statistics101;
  private Action a_channel_statistics104;
  private Action a_archive;
  private Action a_61850;
  private Action a_netcfg_a;
  private Action a_101cfg_a;
  private Action a_104cfg_a;
  private Action a_tscfg;
  private Action a_gwcfg;
  private Action a_netcfg_b;
  private Action a_101cfg_b;
  private Action a_104cfg_b;
  private Action a_tu_auto;
  private Action a_write;
  private Action a_tu;
  private Action a_led;
  private Action a_reset;
  private Action a_reset_ts;
  private Action a_reset_gw;
  private Action a_reset_iec1011;
  private Action a_reset_iec1012;
  private Action a_reset_passwd;
  private Action a_reset_iec1041;
  private Action a_reset_iec1042;
  private Action a_reset_net1;
  private Action a_reset_net2;
  private Action a_watchdog;
  private Action a_mem;

  private Action a_task_resume;
  private Action a_task_suspend;
  private Action a_task_restart;
  private Action a_clear_arc;
  private Action a_clear_arc1;
  private Action a_clear_arc2;
  private Action a_clear_arc3;
  private Action a_clear_arc4;
  private Action a_read_rtc;

  /**
   * Command strings carried by the actions and matched in execute. The reset and archive-clear
   * strings double as display text, and each archive-clear string begins with a digit that
   * writeClearArchive parses as the journal index.
   */
  private static final String ACTION_CONSOLE = "console";
  private static final String ACTION_EXIT = "exit";
  private static final String ACTION_ABOUT = "about";
  private static final String ACTION_INFO = "info";
  private static final String ACTION_FIND = "find";
  private static final String ACTION_CONNECT = "connect";
  private static final String ACTION_DISCONNECT = "disconnect";
  private static final String ACTION_REBOOT = "reboot";
  private static final String ACTION_PASSWORD = "password";
  private static final String ACTION_SET_TIME = "set-time";
  private static final String ACTION_MOD_STATISTICS = "module-statistics";
  private static final String ACTION_MOD_STATUS = "module-status";
  private static final String ACTION_CH_STAT_100 = "channel-status-100";
  private static final String ACTION_CH_STAT_101 = "channel-status-101";
  private static final String ACTION_CH_STAT_104 = "channel-status-104";
  private static final String ACTION_ARCHIVE = "archive";
  private static final String ACTION_61850 = "61850";
  private static final String ACTION_CFG_REFRESH = "cfg-refresh";
  private static final String ACTION_CFG_NET_A = "cfg-net-a";
  private static final String ACTION_CFG_101_A = "cfg-101-a";
  private static final String ACTION_CFG_104_A = "cfg-104-a";
  private static final String ACTION_CFG_NET_B = "cfg-net-b";
  private static final String ACTION_CFG_101_B = "cfg-101-b";
  private static final String ACTION_CFG_104_B = "cfg-104-b";
  private static final String ACTION_CFG_TS = "cfg-ts";
  private static final String ACTION_CFG_GW = "cfg-gw";
  private static final String ACTION_CFG_TU_AUTO = "cfg-tu-auto";
  private static final String ACTION_CFG_WRITE = "cfg-write";
  private static final String ACTION_RESET_ALL = "ВСЕ";
  private static final String ACTION_RESET_PASSWD = "ПАРОЛИ";
  private static final String ACTION_RESET_104_1 = "МЭК104 (1)";
  private static final String ACTION_RESET_104_2 = "МЭК104 (2)";
  private static final String ACTION_RESET_101_1 = "МЭК101 (1)";
  private static final String ACTION_RESET_101_2 = "МЭК101 (2)";
  private static final String ACTION_RESET_GW = "ШЛЮЗ";
  private static final String ACTION_RESET_TS = "НАСТРОЙКИ КОНТРОЛЛЕРА";
  private static final String ACTION_RESET_NET_1 = "СЕТЬ 1";
  private static final String ACTION_RESET_NET_2 = "СЕТЬ 2";
  private static final String ACTION_TU = "tu";
  private static final String ACTION_LED = "led";
  private static final String ACTION_MEM = "memory";
  private static final String ACTION_WATCHDOG = "watchdog";
  private static final String ACTION_CLEAR_ARC = "0Все журналы";
  private static final String ACTION_CLEAR_ARC1 = "1Журнал состояния ТС";
  private static final String ACTION_CLEAR_ARC2 = "2Журнал настроек";
  private static final String ACTION_CLEAR_ARC3 = "3Журнал перезапусков";
  private static final String ACTION_CLEAR_ARC4 = "4Журнал управления";
  private static final String ACTION_SUSPEND_TASK = "suspend-task";
  private static final String ACTION_RESUME_TASK = "resume-task";
  private static final String ACTION_READ_RTC = "read-rtc";
  private static final String ACTION_RESTART_TASK = "restart-task";

  /**
   * Parent frame for every dialog; it is static so the local Preview class can reach it as
   * ST450Config.off. The console is created on first use and kept for later calls.
   */
  private static OfficeFrame off = null;
  private static StConsole console = null;  
  
  /**
   * Decides in _createTuAndReset whether the tasks panel is added to the control tab; it is fixed
   * once in the constructor.
   */
  private final boolean EXPERT;
  
  
  /**
   * RS485 controller address as typed; getModuleRsAddress parses it and maps bad input to 255,
   * which _connectRs rejects.
   */
  private final JTextField txtAddrRS485 = new JTextField("0", 4);
  private final OfficeComboBox cmbPortRS485 = new OfficeComboBox(Common.getSerialPortList());
  private final OfficeComboBox cmbBaudrateRS485 = new OfficeComboBox(Common.getBaudrateList());
  private final JLabel lbAddrRS485 = new JLabel(" Адрес:", JLabel.RIGHT);
  private final JLabel lbPortRS485 = new JLabel(" Порт:", JLabel.RIGHT);
  private final JLabel lbBaudrateRS485 = new JLabel(" Скорость:", JLabel.RIGHT);
  /**
   * Only has effect in TCP mode: isIec returns true only when this box is ticked and the TCP radio
   * button is selected.
   */
  private final OfficeCheckBox chIec = new OfficeCheckBox("Использовать МЭК104", true);
  /**
   * Index 0 selects the network interface and index 1 the RS485 interface; isTcp reads only index
   * 0, and the two buttons share one ButtonGroup built in _createAddressPanel.
   */
  private final OfficeRadioButton[] rbInterface = {new OfficeRadioButton("TCP адрес:", true),
    new OfficeRadioButton("RS485 адрес:", false)};
  /**
   * Results of the last firmware check in checkFirmwareVersion, set from the passport version of
   * the module found or connected.
   */
  private boolean isVersionMinorValid = false;
  private boolean isVersionMajorValid = false;
  private boolean isVersionReleaseValid = false;
  /**
   * Network address of the controller; replaced from settings at start-up and by the host address
   * of any reply chosen in _findUdp or _connectUdp.
   */
  private final JTextField txtAddressEth = new JTextField("192.168.17.144", 12);
  private final JLabel lbAddressEth = new JLabel(" Адрес:", JLabel.RIGHT);
  /**
   * Holds the configuration read from the module: moduleDataChanged feeds config replies into it,
   * and write and readModuleStatus take their data back out of it.
   */
  private ST450CfgPanel tsuCfgPanel;

  /**
   * Current connection; null means no module, and the guarded cases in execute check this before
   * acting.
   */
  private ST450Module module = null;
  private ModuleInfo moduleInfo;
  /**
   * Non-null only after a successful _connectIec; rdialog and wdialog send through it whenever
   * isIec is true.
   */
  private IEC104Client iec104client;

  /**
   * Arguments for askForPassword: READ asks for the read password, WRITE for the write password.
   */
  private static final boolean WRITE = false;
  private static final boolean READ = true;

  /**
   * Outcome of wdialog: SKIPPED when the password prompt is cancelled, FAILED on any exchange or
   * packet error, DONE otherwise. In IEC mode DONE only means the packet was sent, since the reply
   * arrives later.
   */
  private enum Status {
    FAILED, DONE, SKIPPED
  }

  /**
   * New passwords waiting for confirmation; writePassword stores them before sending, and
   * moduleDataChanged copies one into the module only when a successful CMD_SET_PASSWORD reply
   * arrives. -1 means no pending value.
   */
  private int newWritePassword = -1;
  private int newReadPassword = -1;

  /**
   * Builds the whole window in a fixed order: actions first because every panel takes them, then
   * content and frame, then settings, then the initial disconnected state.
   */
  public ST450Config(boolean expert) {
    settings = ST450ConfigSettings.getInstance();
    EXPERT = false;
    Method method = null;
    try {
      // getMethod finds only public methods, so execute must stay public. If the lookup fails the
      // error is logged and construction continues with a null method for every action.
      method = getClass().getMethod("execute", String.class);
    } catch (NoSuchMethodException | SecurityException e) {
      LOGGER.error("Can't access method \"execute\", exiting...", e);
    }
    // Must run before any panel is built, since ST450CfgPanel and the ribbon panels receive these
    // action objects.
    _createActions(method);
    // _createContent runs first as an argument expression, so tsuCfgPanel and moduleInfo exist
    // before the frame is assembled; updateTitle later relies on moduleInfo being set.
    off = _createOfficeInterface(ST450ConfigVersion.getTitle() + ": " + ST450ConfigVersion.getVersion(), _createContent());
    off.getStatusBar().setStatusString(ST450ConfigVersion.getTitle() + ": " + ST450ConfigVersion.getVersion());
    off.pack();
    // Keeps the packed width but sets the height to half the screen height, e.g. 540 pixels on a
    // 1080-pixel-high screen.
    off.setSize(off.getWidth(), Toolkit.getDefaultToolkit().getScreenSize().height / 2);
    // Saves settings when the window is closed; listeners run before the frame's EXIT_ON_CLOSE
    // handling ends the JVM.
    off.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        _storeSettings();
      }
    });
    OfficeUtils.center(off);
    off.setVisible(true);
    // Settings are applied after the widgets exist; selecting a radio button in setTcp fires the
    // item listener, which runs interfaceEnable for the loaded mode.
    _loadSettings();
    // With a null module every connection-dependent action is disabled and the info panel is
    // blanked.
    actionStateCheck(null);
    updateTitle(null);
  }

  /**
   * Copies stored values into the widgets. The port number N is selected as the item "COM" + N and
   * the baud rate by its text, mirroring how _storeSettings saves them.
   */
  private void _loadSettings() {
    if (settings != null) {
      //set values
      TCP_DEFAULT_PORT = settings.getEthPort();
      cmbPortRS485.setSelectedItem("COM" + settings.getRs485Port());
      cmbBaudrateRS485.setSelectedItem("" + settings.getRs485BaudRate());
      txtAddrRS485.setText("" + settings.getRs485Address());
      txtAddressEth.setText(settings.getEthAddress());
      // setTcp runs before setIec because it also sets whether the IEC checkbox is enabled.
      setTcp(settings.isTcp());
      setIec(settings.isIec());
    }
  }

  /**
   * Saves the current widget values; the port is stored as the combo index plus one, the same
   * mapping getModuleRsPort uses.
   */
  private void _storeSettings() {
    if (settings != null) {
      //store vals
      settings.setTcp(isTcp());
      settings.setIec(isIec());
      settings.setRs485Port(cmbPortRS485.getSelectedIndex() + 1);
      settings.setRs485BaudRate(Integer.parseInt(cmbBaudrateRS485.getSelectedItem().toString()));
      try {
        settings.setRs485Address(Integer.parseInt(txtAddrRS485.getText()));
      } catch (NumberFormatException e) {
        // a non-numeric address is not stored
      }
      settings.setEthAddress(txtAddressEth.getText());
      try {
        settings.store();
      } catch (IOException e) {
        LOGGER.error("Can't store settings for future use. " + e);
      }
    }
  }

  /**
   * Creates the module information panel and keeps it in moduleInfo, which updateTitle and
   * updateStatus write to.
   */
  private JComponent _createInfo() {
    return (moduleInfo = new ModuleInfo());
  }

  /**
   * Places the configuration panel in the centre and the module information panel on the left; the
   * configuration panel gets a_write so its write button runs ACTION_CFG_WRITE.
   */
  private JComponent _createContent() {
    OfficePanel p = new OfficePanel(new BorderLayout(2, 2));
    tsuCfgPanel = new ST450CfgPanel(a_write);
    p.add(tsuCfgPanel, BorderLayout.CENTER);
    p.add(_createInfo(), BorderLayout.WEST);
    return p;
  }

  /**
   * Builds four tabs (main, configuration, statistics, telecontrol) over the given content, then
   * attaches the system menu and the top menu actions to the frame.
   */
  private OfficeFrame _createOfficeInterface(String title, JComponent content) {
    OfficeTabbedPane demo = new OfficeTabbedPane();
    demo.setTopText("Copyright © ООО «Образец» 2017-" + Calendar.getInstance().get(Calendar.YEAR));
    OfficeMenuBarScroller ms;
    demo.addTab("Главная", ms = new OfficeMenuBarScroller(_createMain()));
    ms.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    demo.addTab("Конфигурация", _createConfig());
    demo.addTab("Статистика", _createStat());
    demo.addTab("Телеуправление и контроль", _createTuAndReset());

    OfficeFrame f = OfficeUtils.createOfficeFrame(title, ICON_MAIN, demo, content);

    Action[] systemmenu = {a_reboot, null, a_console, null, a_exit};
    Action[] topmenu = {a_find, null, a_reboot, null, a_console, null, a_exit};
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.setSystemMenu(Common.createSystemMenu(systemmenu));
    f.setTopMenuActions(topmenu);
    return f;
  }

  /**
   * Builds the telecontrol tab: a reset button whose popup lists the per-channel and per-area
   * resets, and a clear button whose popup lists the four journals.
   */
  private OfficeMenuBarPanel _createTuAndReset() {
    OfficeMenuButton b = new OfficeMenuButton(a_reset);
    OfficeMenuButton b1 = new OfficeMenuButton(a_clear_arc);
    b.setPopupMenuActions(new Action[]{a_reset_iec1041, a_reset_iec1042, null, a_reset_iec1011, a_reset_iec1012, null, a_reset_net1, a_reset_net2, null, a_reset_gw, a_reset_ts, null, a_reset_passwd});
    b.setMenuPosition(SwingConstants.BOTTOM);
    b.setMenuEnabled(true);
    b1.setPopupMenuActions(new Action[]{a_clear_arc1, a_clear_arc2, a_clear_arc3, a_clear_arc4});
    b1.setMenuPosition(SwingConstants.BOTTOM);
    b1.setMenuEnabled(true);

    OfficePanel p1 = new OfficePanel(new GridLayout(1, 1, 1, 1));
    p1.add(b);
    p1.add(b1);
    OfficeMenuPanel p = new OfficeMenuPanel("Сброс", p1, null);
    // opSize first sizes the array, three panels normally or four with EXPERT, and is then reused
    // as the fill index; the tasks panel, when present, goes before the reset panel.
    int opSize = EXPERT ? 4 : 3;
    OfficeMenuPanel[] op = new OfficeMenuPanel[opSize];
    opSize = 0;
    op[opSize++] = OfficeUtils.createOfficeMenuPanel(" Телеуправление ", false, new Action[]{a_tu, null, a_led});
    Action[] ca;
    ca = new Action[]{a_watchdog, null, a_read_rtc};
    op[opSize++] = OfficeUtils.createOfficeMenuPanel(" Контроль ", false, ca);
    if (EXPERT) {
      op[opSize++] = _createTasks();
    }
    op[opSize++] = p;

    OfficeMenuBarPanel omp = OfficeUtils.createOfficeMenuBarPanel(op);
    omp.setHelpRightAligned(false);
    return omp;
  }

  /**
   * Orders the main tab left to right as interface, COM port, connection, commands and the control
   * panel.
   */
  private OfficeMenuBarPanel _createMain() {
    OfficeMenuPanel[] op = {_createAddressPanel(), _createRsPanel(), _createConnectPanel(), _createCommands(), _createDrive()};
    OfficeMenuBarPanel omp = OfficeUtils.createOfficeMenuBarPanel(op);
    omp.setHelpRightAligned(true);
    return omp;
  }

  /**
   * Builds the statistics tab from the module status and statistics actions plus the archive
   * action.
   */
  private OfficeMenuBarPanel _createStat() {
    OfficeMenuPanel[] op = {
      OfficeUtils.createOfficeMenuPanel(" Статистика ", false,
      new Action[]{a_mod_status, null, a_mod_statistics, null, a_channel_statistics100, a_channel_statistics101, a_channel_statistics104}),
      OfficeUtils.createOfficeMenuPanel(" Архивы ", false,
      new Action[]{a_archive})
    };
    OfficeMenuBarPanel omp = OfficeUtils.createOfficeMenuBarPanel(op);
    omp.setHelpRightAligned(false);
    return omp;
  }

  /**
   * Builds the configuration tab, grouping the read actions for network channels, protocols and
   * controller parameters.
   */
  private OfficeMenuBarPanel _createConfig() {
    OfficeMenuPanel[] op = {
      OfficeUtils.createOfficeMenuPanel("Сетевые настройки", false,
      new Action[]{a_netcfg_a, a_netcfg_b}),
      OfficeUtils.createOfficeMenuPanel("Протоколы", false,
      new Action[]{a_101cfg_a, a_101cfg_b, null, a_104cfg_a, a_104cfg_b, null, a_61850}),
      OfficeUtils.createOfficeMenuPanel("Параметры", false,
      new Action[]{a_tscfg, null, a_gwcfg, null, a_tu_auto}),};
    OfficeMenuBarPanel omp = OfficeUtils.createOfficeMenuBarPanel(op);
    omp.setHelpRightAligned(false);
    return omp;
  }

  /**
   * Lays out reboot, password change and set time as tall buttons spanning three rows, with
   * vertical separators between them.
   */
  private OfficeMenuPanel _createCommands() {
    OfficePanel p = new OfficePanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.ipady = 1;
    gbc.ipadx = 1;
    gbc.fill = GridBagConstraints.BOTH;
    int x = 0;
    p.add(new OfficeMenuButton(a_reboot), OfficeUtils.bc(gbc, x++, 0, 1, 3, 1.0, 1.0));
    p.add(new OfficeSeparator(SwingConstants.VERTICAL), OfficeUtils.bc(gbc, x++, 0, 1, 3, 1.0, 1.0));
    p.add(new OfficeMenuButton(a_password), OfficeUtils.bc(gbc, x++, 0, 1, 3, 1.0, 1.0));
    p.add(new OfficeSeparator(SwingConstants.VERTICAL), OfficeUtils.bc(gbc, x++, 0, 1, 3, 1.0, 1.0));
    p.add(new OfficeMenuButton(a_set_time), OfficeUtils.bc(gbc, x++, 0, 1, 3, 1.0, 1.0));
    return new OfficeMenuPanel(" Команды ", p, false);
  }

  private final OfficeRadioButton[] rbTask = {new OfficeRadioButton("МЭК-104", true),
    new OfficeRadioButton("МЭК-101", false),
    new OfficeRadioButton("Шлюз", false),
    new OfficeRadioButton("Скан ТС", false),
    new OfficeRadioButton("Темп.С°", false)};

  /**
   * Lays the task radio buttons out four to a column. With five buttons the first column takes
   * rows 0 to 3 and the fifth lands in column 1 row 0; x then moves to column 2 for a separator
   * spanning all four rows, and the three task buttons go in column 3 with glue between resume and
   * suspend.
   */
  private OfficeMenuPanel _createTasks() {
    OfficePanel p = new OfficePanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.ipady = 0;
    gbc.ipadx = 0;
    gbc.fill = GridBagConstraints.BOTH;
    int x = 0;
    int rows = 4;
    int y = 0;
    ButtonGroup bg = new ButtonGroup();
    for (OfficeRadioButton rbTask1 : rbTask) {
      p.add(rbTask1, OfficeUtils.bc(gbc, x, y++, 1, 1, 0, 0));
      bg.add(rbTask1);
      // Wraps to the next column after every fourth button.
      if (y % rows == 0) {
        y = 0;
        x++;
      }
    }
    x++;
    y = 0;
    p.add(new OfficeSeparator(SwingConstants.VERTICAL), OfficeUtils.bc(gbc, x++, 0, 1, rows, 1.0, 1.0));
    p.add(new OfficePlainButton(a_task_restart), OfficeUtils.bc(gbc, x, y++, 1, 1, 1.0, 0.0));
    p.add(new OfficePlainButton(a_task_resume), OfficeUtils.bc(gbc, x, y++, 1, 1, 1.0, 0.0));
    p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, x, y++, 1, 1, 1.0, 1.0));
    p.add(new OfficePlainButton(a_task_suspend), OfficeUtils.bc(gbc, x, y++, 1, 1, 1.0, 0.0));
    return new OfficeMenuPanel("Задачи", p, false);
  }

  /**
   * Builds the control panel: console, changes history and help stacked in one column, then a
   * separator, then the exit button.
   */
  private OfficeMenuPanel _createDrive() {
    OfficePanel p = new OfficePanel(new GridBagLayout());
    OfficeMenuPanel op = OfficeUtils.createOfficeMenuPanel("Управление", false, p);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.ipady = 1;
    gbc.ipadx = 1;
    gbc.fill = GridBagConstraints.BOTH;

    p.add(new OfficeMenuButton(a_console), OfficeUtils.bc(gbc, 0, 0, 1, 1, 0, 1.0));
    p.add(new OfficePlainButton(a_about), OfficeUtils.bc(gbc, 0, 1, 1, 1, 0, 0));
    p.add(new OfficePlainButton(a_info), OfficeUtils.bc(gbc, 0, 2, 1, 1, 0, 0));

    p.add(new OfficeSeparator(SwingConstants.VERTICAL), OfficeUtils.bc(gbc, 1, 0, 1, 2, 0, 1.0));

    p.add(new OfficeMenuButton(a_exit), OfficeUtils.bc(gbc, 2, 0, 1, 2, 0, 1.0));

    return op;

  }

  /**
   * Creates every action with the same execute method and this instance; only the label, tooltip,
   * icon and command string differ. The command string is what execute later switches on.
   */
  private void _createActions(Method method) {
    a_console = OfficeUtils.createAction("Консоль", STUtilities.getScaledIcon(Common.getIcon("32/console.png"), 24), ACTION_CONSOLE, null, method, this);
    a_exit = OfficeUtils.createAction("Выход", "32/exit.png", ACTION_EXIT, null, method, this);
    a_about = OfficeUtils.createAction("Изменения", Common.getIcon("information-balloon.png"), ACTION_ABOUT, null, method, this);
    a_info = OfficeUtils.createAction("Справка", Common.getIcon("32/Information.png"), ACTION_INFO, null, method, this);
    a_find = OfficeUtils.createAction("Поиск", "Поиск контроллеров", STUtilities.getSmallIcon(Common.getIcon("32/search.png")), ACTION_FIND, null, method, this);
    a_connect = OfficeUtils.createAction("Подключить", "Подключение", STUtilities.getSmallIcon(Common.getIcon("32/connect.png")), ACTION_CONNECT, null, method, this);
    a_disconnect = OfficeUtils.createAction("Отключить", "Отключение", STUtilities.getSmallIcon(Common.getIcon("32/disconnect.png")), ACTION_DISCONNECT, null, method, this);
    a_password = OfficeUtils.createAction("Смена\nпароля", "Смена паролей контроллера (чтение/запись)", Common.getIcon("32/password.png"), ACTION_PASSWORD, null, method, this);
    a_netcfg_a = OfficeUtils.createAction("Канал 1", "Прочитать конфигурацию", Common.getIcon("32/netcfg.png"), ACTION_CFG_NET_A, null, method, this);
    a_101cfg_a = OfficeUtils.createAction("МЭК-101\nКанал 1", "Прочитать конфигурацию МЭК-101 первого канала", Common.getIcon("32/101cfg.png"), ACTION_CFG_101_A, null, method, this);
    a_104cfg_a = OfficeUtils.createAction("МЭК-104\nКанал 1", "Прочитать конфигурацию МЭК-104 первого канала", Common.getIcon("32/104cfg.png"), ACTION_CFG_104_A, null, method, this);
    a_netcfg_b = OfficeUtils.createAction("Канал 2", "Прочитать конфигурацию", Common.getIcon("32/netcfg.png"), ACTION_CFG_NET_B, null, method, this);
    a_101cfg_b = OfficeUtils.createAction("МЭК-101\nКанал 2", "Прочитать конфигурацию МЭК-101 второго канала", Common.getIcon("32/101cfg.png"), ACTION_CFG_101_B, null, method, this);
    a_104cfg_b = OfficeUtils.createAction("МЭК-104\nКанал 2", "Прочитать конфигурацию МЭК-104 второго канала", Common.getIcon("32/104cfg.png"), ACTION_CFG_104_B, null, method, this);
    a_tscfg = OfficeUtils.createAction("Контроллер\nST450", "Прочитать конфигурацию контроллера", Common.getIcon("32/tscfg.png"), ACTION_CFG_TS, null, method, this);
    a_61850 = OfficeUtils.createAction("Настройки\n61850", "Настройки протокола IEC61850", Common.getIcon("32/61850.png"), ACTION_61850, null, method, this);
    a_gwcfg = OfficeUtils.createAction("Шлюз", "Прочитать настройки шлюза", Common.getIcon("32/gwcfg.png"), ACTION_CFG_GW, null, method, this);
    a_tu_auto = OfficeUtils.createAction("Блокировки\nТУ", "Прочитать настройки блокировок ТУ", Common.getIcon("32/tucfg.png"), ACTION_CFG_TU_AUTO, null, method, this);
    // The write action uses a 24-pixel scaled icon instead of a 32-pixel one.
    ImageIcon icon = STUtilities.getScaledIcon(Common.getIcon("undo.png"), 24);
    a_write = OfficeUtils.createAction("Записать", "Записать параметры в контроллер", icon, ACTION_CFG_WRITE, null, method, this);
    a_reboot = OfficeUtils.createAction("Перезагрузка\nконтроллера", Common.getIcon("32/Lightning.png"), ACTION_REBOOT, null, method, this);
    a_set_time = OfficeUtils.createAction("Установить\nвремя", Common.getIcon("32/set-time.png"), ACTION_SET_TIME, null, method, this);
    a_mod_statistics = OfficeUtils.createAction("Контроллер", Common.getIcon("32/Statistics.png"), ACTION_MOD_STATISTICS, null, method, this);
    a_mod_status = OfficeUtils.createAction("Статус\nконтроллера", Common.getIcon("32/status.png"), ACTION_MOD_STATUS, null, method, this);
    a_channel_statistics100 = OfficeUtils.createAction("Каналы", Common.getIcon("32/Statistics.png"), ACTION_CH_STAT_100, null, method, this);
    a_channel_statistics101 = OfficeUtils.createAction("МЭК-101", Common.getIcon("32/Statistics.png"), ACTION_CH_STAT_101, null, method, this);
    a_channel_statistics104 = OfficeUtils.createAction("МЭК-104", Common.getIcon("32/Statistics.png"), ACTION_CH_STAT_104, null, method, this);
    a_archive = OfficeUtils.createAction("События", Common.getIcon("32/Events.png"), ACTION_ARCHIVE, null, method, this);
    a_mem = OfficeUtils.createAction("Тест\nпамяти", "Проверка памяти контроллера", Common.getIcon("32/Direction.png"), ACTION_MEM, null, method, this);
    a_watchdog = OfficeUtils.createAction("Проверка\nwatchdog", Common.getIcon("32/watchdog.png"), ACTION_WATCHDOG, null, method, this);
    a_tu = OfficeUtils.createAction("Выполнить\nТУ", "Включить или отключить ТУ", Common.getIcon("32/Ddr-Memory.png"), ACTION_TU, null, method, this);
    a_led = OfficeUtils.createAction("Включить\nиндикаторы", Common.getIcon("32/led.png"), ACTION_LED, null, method, this);
    a_reset = OfficeUtils.createAction("Сброс", "Сброс конфигурации к заводским настройкам", Common.getIcon("32/reset.png"), ACTION_RESET_ALL, null, method, this);
    a_reset_iec1041 = OfficeUtils.createAction("Сброс настроек МЭК-104 (1)", Common.getIcon("small/cookie-bite.png"), ACTION_RESET_104_1, null, method, this);
    a_reset_iec1042 = OfficeUtils.createAction("Сброс настроек МЭК-104 (2)", Common.getIcon("small/cookie-bite.png"), ACTION_RESET_104_2, null, method, this);
    a_reset_net1 = OfficeUtils.createAction("Сброс сетевых настроек (1)", Common.getIcon("small/cookie-bite.png"), ACTION_RESET_NET_1, null, method, this);
    a_reset_net2 = OfficeUtils.createAction("Сброс сетевых настроек (2)", Common.getIcon("small/cookie-bite.png"), ACTION_RESET_NET_2, null, method, this);
    a_reset_iec1011 = OfficeUtils.createAction("Сброс настроек МЭК-101 (1)", Common.getIcon("small/cookie-bite.png"), ACTION_RESET_101_1, null, method, this);
    a_reset_iec1012 = OfficeUtils.createAction("Сброс настроек МЭК-101 (2)", Common.getIcon("small/cookie-bite.png"), ACTION_RESET_101_2, null, method, this);
    a_reset_ts = OfficeUtils.createAction("Сброс настроек контроллера", Common.getIcon("small/cookie-bite.png"), ACTION_RESET_TS, null, method, this);
    a_reset_gw = OfficeUtils.createAction("Сброс настроек шлюза", Common.getIcon("small/cookie-bite.png"), ACTION_RESET_GW, null, method, this);
    a_reset_passwd = OfficeUtils.createAction("Сброс пароля пользователя", Common.getIcon("small/cookie-bite.png"), ACTION_RESET_PASSWD, null, method, this);

    a_clear_arc = OfficeUtils.createAction("Очистить", Common.getIcon("32/clear-arc.png"), ACTION_CLEAR_ARC, null, method, this);
    a_clear_arc1 = OfficeUtils.createAction("Журнал состояния ТС", Common.getIcon("small/cookie-bite.png"), ACTION_CLEAR_ARC1, null, method, this);
    a_clear_arc2 = OfficeUtils.createAction("Журнал настроек", Common.getIcon("small/cookie-bite.png"), ACTION_CLEAR_ARC2, null, method, this);
    a_clear_arc3 = OfficeUtils.createAction("Журнал перезапусков", Common.getIcon("small/cookie-bite.png"), ACTION_CLEAR_ARC3, null, method, this);
    a_clear_arc4 = OfficeUtils.createAction("Журнал управления", Common.getIcon("small/cookie-bite.png"), ACTION_CLEAR_ARC4, null, method, this);

    a_read_rtc = OfficeUtils.createAction("Опрос\nRTC", Common.getIcon("32/read_rtc.png"), ACTION_READ_RTC, null, method, this);
    a_task_suspend = OfficeUtils.createAction("Пауза задачи", STUtilities.getSmallIcon(Common.getIcon("32/task_suspend.png")), ACTION_SUSPEND_TASK, null, method, this);
    a_task_resume = OfficeUtils.createAction("Старт задачи", STUtilities.getSmallIcon(Common.getIcon("32/task_resume.png")), ACTION_RESUME_TASK, null, method, this);
    a_task_restart = OfficeUtils.createAction("Рестарт задачи", STUtilities.getSmallIcon(Common.getIcon("32/task_restart.png")), ACTION_RESTART_TASK, null, method, this);
  }

  /**
   * Enables the network address widgets or the RS485 widgets, never both, depending on which
   * interface radio button is selected.
   */
  private void updateParamsPanel() {
    boolean useEth = rbInterface[0].isSelected();
    //ETH
    chIec.setEnabled(useEth);
    lbAddressEth.setEnabled(useEth);
    txtAddressEth.setEnabled(useEth);
    //RS485
    lbAddrRS485.setEnabled(!useEth);
    txtAddrRS485.setEnabled(!useEth);
    lbPortRS485.setEnabled(!useEth);
    cmbPortRS485.setEnabled(!useEth);
    lbBaudrateRS485.setEnabled(!useEth);
    cmbBaudrateRS485.setEnabled(!useEth);
  }

  /**
   * Builds the COM port panel with a header row, a port row and a baud rate row; the glue in the
   * last row takes up extra height.
   */
  private OfficeMenuPanel _createRsPanel() {
    OfficePanel p = new OfficePanel(new GridBagLayout());
    OfficeMenuPanel op = new OfficeMenuPanel("СОМ Порт", p, _createConnectPreview());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.ipady = 1;
    gbc.ipadx = 1;
    gbc.fill = GridBagConstraints.BOTH;

    int col = 0;
    int row = 0;
// RS485 presenters
    JLabel l;
    p.add(l = new JLabel("Настройки порта", JLabel.CENTER), OfficeUtils.bc(gbc, col, row++, 2, 1, 1.0, 0.0));
    l.setBackground(TITLE_BG);
    // JLabel is not opaque by default, so without this call the TITLE_BG background would not be
    // painted.
    l.setOpaque(true);
    p.add(lbPortRS485, OfficeUtils.bc(gbc, col, row, 1, 1, 0, 0));
    p.add(cmbPortRS485, OfficeUtils.bc(gbc, col + 1, row++, 1, 1, 1.0, 0));
    p.add(lbBaudrateRS485, OfficeUtils.bc(gbc, col, row, 1, 1, 0, 0));
    p.add(cmbBaudrateRS485, OfficeUtils.bc(gbc, col + 1, row++, 1, 1, 1.0, 0));

    p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, row++, 1, 1, 2.0, 1.0));
    return op;
  }

  /**
   * Stacks the connect, disconnect and find buttons in one column.
   */
  private OfficeMenuPanel _createConnectPanel() {
    OfficePanel p = new OfficePanel(new GridBagLayout());
    OfficeMenuPanel op = new OfficeMenuPanel("Подключение", p, _createConnectPreview());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.ipady = 1;
    gbc.ipadx = 1;
    gbc.fill = GridBagConstraints.BOTH;

    int y = 0;
    p.add(new OfficePlainButton(a_connect), OfficeUtils.bc(gbc, 0, y++, 1, 1, 1.0, 0.0));
    p.add(new OfficePlainButton(a_disconnect), OfficeUtils.bc(gbc, 0, y++, 1, 1, 1.0, 0.0));
    p.add(new OfficePlainButton(a_find), OfficeUtils.bc(gbc, 0, y++, 1, 1, 1.0, 0.0));
    return op;
  }

  /**
   * Refreshes the interface widgets and enables search unless IEC-104 mode is on; since isIec
   * already requires TCP, the expression is equal to !isIec().
   */
  private void interfaceEnable() {
    updateParamsPanel();
    a_find.setEnabled(!isIec() || !isTcp());
  }

  /**
   * Returns the preview shown for the interface panels: an image built from a bundled resource,
   * and an action that opens the interface help page.
   */
  private OfficePreviewParams _createConnectPreview() {

    class Preview extends AbstractAction {

      public Preview() {
        super("Preview");
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        // Builds the help dialog on the event dispatch thread.
        EventQueue.invokeLater(() -> {
          ST450HtmlHelpDialog d = new ST450HtmlHelpDialog(ST450Config.off, "Интерфейс...");
          d.start(ST450Config.class.getResource("/st450/html/interface.html"));
        });
      }
    }
    return new OfficePreviewParams(new Preview(), "<html><img src='" + ST450Config.class.getResource("/st450/images/html/interface-preview.png") + "'>");
  }

  /**
   * Builds the interface panel: the IEC checkbox, the network address row and the RS485 address
   * row, each row with its own radio button.
   */
  private OfficeMenuPanel _createAddressPanel() {
    OfficePanel p = new OfficePanel(new GridBagLayout());
    OfficeMenuPanel op = new OfficeMenuPanel("Интерфейс", p, _createConnectPreview());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.ipady = 0;
    gbc.ipadx = 0;
    gbc.fill = GridBagConstraints.BOTH;

    int y = 0;
// Interfaces group
    ButtonGroup bg = new ButtonGroup();
    bg.add(rbInterface[0]);
    bg.add(rbInterface[1]);
    // Reacts only to SELECTED, because switching buttons also fires a DESELECTED event for the
    // other button; this way interfaceEnable runs once per switch.
    ItemListener listener = (ItemEvent e) -> {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        interfaceEnable();
      }
    };
    rbInterface[0].addItemListener(listener);
    rbInterface[1].addItemListener(listener);
//use iec
    p.add(chIec, OfficeUtils.bc(gbc, 0, y++, 2, 1, 0, 0));
    // Ticking or clearing the IEC box only toggles the search action; the checkbox is read again
    // when the next connection is made.
    chIec.addActionListener((ActionEvent e) -> {
      a_find.setEnabled(!isIec() || !isTcp());
    });
    //tcp address
    p.add(rbInterface[0], OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
    p.add(txtAddressEth, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0));
    // Enter in the network address field starts a search, while Enter in the RS485 address field
    // (below) connects directly.
    txtAddressEth.addActionListener((ActionEvent e) -> {
      execute(ACTION_FIND);
    });
    //rs485
    p.add(rbInterface[1], OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
    p.add(txtAddrRS485, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0));
    txtAddrRS485.setToolTipText("Адрес контроллера должен быть числом от 0 до 254");
    txtAddrRS485.addActionListener((ActionEvent e) -> {
      execute(ACTION_CONNECT);
    });

    p.add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, y, 2, 1, 1.0, 1.0));
    p.setOpaque(false);
    // Sets the initial enabled state for the default selection, TCP.
    updateParamsPanel();
    return op;
  }

  /**
   * Dispatches an action command; a null command and any unknown command do nothing.
   */
  public void execute(String cmd) {
    if (null != cmd) {
      switch (cmd) {
        case ACTION_EXIT:
          // Settings are stored here explicitly because System.exit ends the JVM without passing
          // through the windowClosing listener.
          LOGGER.debug("exiting, store settings...");
          _storeSettings();
          System.exit(0);
          break;
        case ACTION_ABOUT:
          showAbout();
          break;
        case ACTION_CONSOLE:
          // The console instance is fetched once and kept in the static field for later calls.
          if(console == null) console = StConsole.getInstance();
          console.setVisible(true);
          break;
        case ACTION_INFO:
          // These cases need a module and quietly do nothing without one.
          if (module != null) {
            showModelInfo(module.getPassport());
          }
          break;
        case ACTION_REBOOT:
          if (module != null) {
            rebootModule();
          }
          break;
        case ACTION_PASSWORD:
          if (module != null) {
            writePassword();
          }
          break;
        case ACTION_SUSPEND_TASK:
        case ACTION_RESUME_TASK:
        case ACTION_RESTART_TASK:
          if (module != null) {
            throw new UnsupportedOperationException("Not supported yet.");
          }
          break;
        case ACTION_READ_RTC:
          if (module != null) {
            readRtc();
          }
          break;
        case ACTION_CLEAR_ARC:
        case ACTION_CLEAR_ARC1:
        case ACTION_CLEAR_ARC2:
        case ACTION_CLEAR_ARC3:
        case ACTION_CLEAR_ARC4:
          if (module != null) {
            writeClearArchive(cmd);
          }
          break;
        case ACTION_MEM:
          if (module != null) {
            throw new UnsupportedOperationException("Not supported yet.");
          }
          break;
        case ACTION_WATCHDOG:
          if (module != null) {
            watchdog();
          }
          break;

        // The telecommand and LED cases do not check module here; their actions are enabled by
        // actionStateCheck only while connected.
        case ACTION_TU:
          writeTelecommand();
          break;
        case ACTION_LED:
          writeLed();
          break;
        case ACTION_RESET_ALL: //reset all
        case ACTION_RESET_PASSWD: //reset passwd
        case ACTION_RESET_104_1:
        case ACTION_RESET_104_2:
        case ACTION_RESET_101_1:
        case ACTION_RESET_101_2:
        case ACTION_RESET_GW: //reset gw
        case ACTION_RESET_TS: //reset ts
        case ACTION_RESET_NET_1: //reset net 1
        case ACTION_RESET_NET_2: //reset net 2
          writeFactoryDefault(cmd);
          break;
        case ACTION_CFG_WRITE:
          write(cmd);
          break;

        // Find, connect and disconnect work with or without a current module.
        case ACTION_FIND:
          _find();
          break;
        case ACTION_CONNECT:
          _connect();
          break;
        case ACTION_DISCONNECT:
          _disconnect();
          break;
        // Every configuration read maps to one opcode and channel in refresh.
        case ACTION_CFG_REFRESH:
        case ACTION_CFG_NET_A:
        case ACTION_CFG_101_A:
        case ACTION_CFG_104_A:
        case ACTION_CFG_NET_B:
        case ACTION_CFG_101_B:
        case ACTION_CFG_104_B:
        case ACTION_CFG_TS:
        case ACTION_CFG_GW:
        case ACTION_CFG_TU_AUTO:
          refresh(cmd);
          break;
        case ACTION_61850:
          readIec61850Config();
          break;
        case ACTION_SET_TIME:
          writeModuleTime();
          break;
        case ACTION_MOD_STATISTICS:
          readModuleStatistics();
          break;
        case ACTION_MOD_STATUS:
          readModuleStatus();
          break;
        case ACTION_CH_STAT_100:
          readChannelStatistics(100);
          break;
        case ACTION_CH_STAT_101:
          readChannelStatistics(101);
          break;
        case ACTION_CH_STAT_104:
          readChannelStatistics(104);
          break;
        // In IEC-104 mode archives are read by the Archiver worker; otherwise they are paged
        // through rdialog in readModuleArchive.
        case ACTION_ARCHIVE:
          if (isIec()) {
            readModuleArchiveIEC();
          } else {
            readModuleArchive();
          }
          break;

      }
    }
  }

  /**
   * Shows the change history dialog on the event dispatch thread.
   */
  private void showAbout() {
    EventQueue.invokeLater(() -> {
      ST450HtmlHelpDialog d = new ST450HtmlHelpDialog(off, "История изменений");
      d.displayHistory();
      d.setVisible(true);
    });
  }

  /**
   * Sends the computer's current time to the controller after confirmation. JOptionPane.OK_OPTION
   * has the same value as YES_OPTION, so only Yes proceeds; No, Cancel and closing the dialog do
   * nothing.
   */
  private void writeModuleTime() {
    if (JOptionPane.showConfirmDialog(off,
            "<html>В контроллер будет записано текущее время Вашего компьютера.<br>Продолжать?", "Установка времени", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
      // The time value comes from TimeUtils.getCurrentTimeInMsecSince2000 and is written on
      // interface 1.
      long time = TimeUtils.getCurrentTimeInMsecSince2000();
      SetTimeData data = new SetTimeData(time);
      wdialog(CMD_SET_TIME, data, 1);
    }
  }

  private void readIec61850Config() {
    // 61850 settings exist only on models with two or more Ethernet ports, and only outside the
    // IEC-104 mode on a module with an IP address. The explorer is pointed at port 5001 on it.
    if (module.getEthCount() > 1 && !module.isIec() && module.getHostAddress() != null) {
      IEC61850Explorer exp = new IEC61850Explorer(new String[]{"-a", module.getAddressString(), "-p", "5001", "-d"});
      exp.setVisible();
    } else {
      JOptionPane.showMessageDialog(off, "Данная модель не имеет настроек МЭК-61850.", "Warning", JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Reads all four archive types page by page in a SwingWorker while a waiting dialog shows
   * progress, then opens the archive dialog on completion. This path is used only outside IEC
   * mode, where rdialog returns the reply synchronously.
   */
  private void readModuleArchive() {
    // Filled on the worker thread and read on the event thread in the completion listener; keys
    // are archive types 0 to 3.
    final ConcurrentHashMap<Integer, Vector<ModuleArchive>> archives = new ConcurrentHashMap<>();
    Waiter waiter = new Waiter(off);
    SwingWorker<String, String> runner = new SwingWorker<String, String>() {
      @Override
      protected void process(List<String> chunks) {
        // Shows only the newest chunk, since SwingWorker can merge several publish calls into one
        // process call.
        waiter.setText(chunks.get(chunks.size() - 1).toString());
      }

      @Override
      public String doInBackground() {
        Vector<ModuleArchive> archive = null;
        // One 6-byte little-endian request is rewritten from position 0 for each page: 1 byte
        // archive type, 4 bytes start sequence number (passed through NumberUtils.uint), 1 byte
        // record limit.
        ByteBuffer data = ByteBuffer.allocate(6);
        data.order(ByteOrder.LITTLE_ENDIAN);
        int total = 0;
        // Archive types are read in order 0, 1, 2, 3; a failure on any page ends the whole read
        // with "failed".
        for (int i = 0; i <= 3; i++) { //by arc type: 0->3
          // lastSqn is the last sequence number accepted so far, and currSqn the one asked for
          // next; the first request starts at 0.
          int lastSqn = -1;
          int currSqn = 1;
          int count = 0;
          while (lastSqn != currSqn) {
            data.position(0);
            data.put((byte) i);
            data.putInt(NumberUtils.uint(currSqn - 1));
            data.put((byte) 10); //max 10 records
            ST450Packet p = rdialog(CMD_GET_ARCHIVE, data, 1);
            //check replay
            if (p == null) {
              // rdialog returns null when the password prompt is cancelled or the exchange failed;
              // any error has already been shown, and the archive read is abandoned.
              return "failed";
            }
            if (p.getData() == null) {
              // A reply without data ends the reading of this archive type.
              break;
            }
            ModuleArchive d = (ModuleArchive) p.getData();
            // Each reply reports the last sequence number in its page, which becomes the basis for
            // the next request.
            currSqn = d.getLastSqn();
            if (archive == null) {
              archive = new Vector<>();
            }
            // Stops this archive type when the reply's last number is not positive or does not
            // move forward. Example: replies ending at 10, 20 and then 20 again accept two pages
            // and stop on the third.
            if (currSqn <= 0 || lastSqn >= currSqn) {
              break;
            }
            archive.addElement(d);
            lastSqn = currSqn;
            // The next request starts at currSqn - 1, which equals the last number received; after
            // a page ending at 10 the next request carries start 10.
            currSqn++;
            count += d.getRecords().size();
            total += d.getRecords().size();
            publish("Загружено " + count + " записей из архива " + i + " всего " + total);
          }
          // Stores the pages for this type and clears the local vector so the next type starts a
          // new one.
          if (archive != null) {
            archives.put(i, archive);
            archive = null;
          }
        }
        return "done";
      }
    };
    // Hides and disposes the waiting dialog once the worker reaches DONE, then looks at its
    // result; get() does not block at that point because the worker has finished.
    class SwingWorkerCompletionWaiter implements PropertyChangeListener {

      private final JDialog dialog;

      public SwingWorkerCompletionWaiter(JDialog dialog) {
        this.dialog = dialog;
      }

      @Override
      public void propertyChange(PropertyChangeEvent event) {
        if ("state".equals(event.getPropertyName()) && StateValue.DONE == event.getNewValue()) {
          dialog.setVisible(false);
          dialog.dispose();
          try {
            // On "failed" nothing more is shown here; rdialog has already reported any exchange
            // error.
            if (runner.get().equals("done")) {
              if (archives == null || archives.isEmpty()) {
                JOptionPane.showMessageDialog(off, "Архивы контроллера пусты!", "Чтение архивов", JOptionPane.WARNING_MESSAGE);
              } else {
                LOGGER.debug(module.getPassport());
                new ModuleArchiveDialog(off, archives, module.getTsCount()).setVisible(true);
              }
            }
          } catch (InterruptedException | ExecutionException ex) {
            LOGGER.error("Can't get runner returned code. " + ex);
          }
        }
      }
    }
    SwingWorkerCompletionWaiter sw;
    // The listener is attached before execute so the DONE transition cannot be missed, and it is
    // removed after the waiting dialog's setVisible call returns.
    runner.addPropertyChangeListener(sw = new SwingWorkerCompletionWaiter(waiter));
    runner.execute();
    waiter.setVisible(true);
    runner.removePropertyChangeListener(sw);
  }

  /**
   * Reads archives over IEC-104 through the Archiver worker; the read password is asked for first
   * because the worker uses this module and client.
   */
  private void readModuleArchiveIEC() {
    if (!askForPassword(READ)) {
      return;
    }
    final Archiver runner = new Archiver(off, module, iec104client);
    class SwingWorkerCompletionWaiter implements PropertyChangeListener {

      private final JDialog dialog;

      public SwingWorkerCompletionWaiter(JDialog dialog) {
        this.dialog = dialog;
      }

      @Override
      public void propertyChange(PropertyChangeEvent event) {
        if ("state".equals(event.getPropertyName()) && StateValue.DONE == event.getNewValue()) {
          dialog.setVisible(false);
          dialog.dispose();
          try {
            // A null result means the read failed and an empty map means the archives are empty;
            // each case shows its own warning.
            ConcurrentHashMap<Integer, Vector<ModuleArchive>> archives = runner.get();
            if (archives == null || archives.isEmpty()) {
              JOptionPane.showMessageDialog(off,
                      archives != null ? "Архивы контроллера пусты!" : "Ошибки при чтении архивов контроллера!",
                      "Чтение архивов", JOptionPane.WARNING_MESSAGE);
            } else {
              // The archive dialog is opened in a later event so the listener call can return
              // first.
              EventQueue.invokeLater(() -> {
                new ModuleArchiveDialog(off, archives, module.getTsCount()).setVisible(true);
              });
            }
          } catch (InterruptedException | ExecutionException ex) {
            LOGGER.error("Can't get runner returned code. " + ex);
          }
        }
      }
    }
    SwingWorkerCompletionWaiter sw;
    // Archiver provides its own waiting dialog, which is closed by the listener when the worker
    // finishes.
    runner.addPropertyChangeListener(sw = new SwingWorkerCompletionWaiter(runner.getWaiter()));
    runner.execute();
    runner.getWaiter().setVisible(true);
    runner.removePropertyChangeListener(sw);
  }

  /**
   * Reads module status synchronously. In IEC mode rdialog returns null and this method returns at
   * once; the status dialog itself is opened from moduleDataChanged, which applies the same
   * temperature scaling.
   */
  private void readModuleStatus() {
    ST450Packet p = rdialog(CMD_GET_MODULE_STATUS, 1);
    if (p == null || p.getData() == null) {
      return;
    }
    ModuleState d = (ModuleState) p.getData();
    if (d != null) {
      // Temperature scales come from the controller configuration last loaded into the panel; if
      // none was loaded, the values keep their default scale.
      TSConfig c = (TSConfig) tsuCfgPanel.getDataTS();
      if (c != null) {
        for (int i = 0; i < d.getTempCount(); i++) {
          d.setTemprScale(i, c.getTmConfig()[i].getTmScale());
        }
      }
    }
  }

  /**
   * Only sends the request; the statistics dialog is opened from moduleDataChanged when the reply
   * arrives.
   */
  private void readModuleStatistics() {
    rdialog(CMD_GET_MODULE_STATISTICS, 1);
  }

  /**
   * The channel code 100, 101 or 104 is passed as the interface number of the request. Modules
   * without any Ethernet or RS485 channel get a warning instead.
   */
  private void readChannelStatistics(int channel) {
    if (module.getEthCount() == 0 && module.getRsCount() == 0) {
      JOptionPane.showMessageDialog(off,
              "Статистика каналов данного контроллера отсутствует, по причине отсутствия каналов", "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    switch (channel) {
      case 100:
        // Combined channel statistics need at least one Ethernet and one RS485 channel; otherwise
        // the request is silently skipped.
        if (module.getEthCount() > 0 && module.getRsCount() > 0) {
          rdialog(CMD_GET_CHANNEL_STATISTICS, 100);
        }
        break;
      case 101:
        if (module.getRsCount() > 0) {
          rdialog(CMD_GET_CHANNEL_STATISTICS, 101);
        }
        break;
      case 104:
        if (module.getEthCount() > 0) {
          rdialog(CMD_GET_CHANNEL_STATISTICS, 104);
        }
        break;
      default:
        break;
    }
  }

  private String getModuleIpAddress() {
    String foo = txtAddressEth.getText();
    return foo;
  }

  private void setModuleIpAddress(String foo) {
    txtAddressEth.setText(foo);
  }

  private int getModuleTcpPort() {
    return TCP_DEFAULT_PORT;
  }

  /**
   * Shows and logs an exchange error with the module's network or serial address, chosen by the
   * current interface mode. The class is compared exactly, so subclasses of IOException other than
   * SocketTimeoutException reach the last branch, which shows the same text as the IOException
   * branch.
   */
  private void displayError(ST450Module mod, Exception e) {
    String address;

    address = isTcp() ? mod.getHostAddress() : mod.getCommAddress();
    if (e.getClass().equals(SocketTimeoutException.class)) {
      JOptionPane.showMessageDialog(off, "<html>Ошибка опроса контроллера " + address + "! Заданный узел не доступен.<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      LOGGER.error("Заданный узел не доступен (" + address + "): " + e);
    } else if (e.getClass().equals(STPacketFormatException.class)) {
      JOptionPane.showMessageDialog(off, "<html>Ошибка опроса контроллера " + address + "!<br>Не верный формат данных пакета" + "<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      LOGGER.error("Ошибка формата данных пакета: " + e);
    } else if (e.getClass().equals(IOException.class)) {
      JOptionPane.showMessageDialog(off, "<html>Ошибка опроса контроллера " + address + "!<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      LOGGER.error("Ошибка опроса контроллера (" + address + "): " + e);
    } else {
      JOptionPane.showMessageDialog(off, "<html>Ошибка опроса контроллера " + address + "!<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      LOGGER.error("Ошибка опроса контроллера (" + address + "): " + e);
    }
  }

  /**
   * Asks for new passwords and sends each one that was entered: the read password on interface 1
   * and the write password on interface 2. moduleDataChanged uses that interface number in the
   * reply to decide which pending password to apply.
   */
  private void writePassword() {
    int[] p = new PasswordChangeDialog(off, module).getPasswords();
    // A null result means the dialog was cancelled; an entry of -1 means that password stays
    // unchanged.
    if (p == null) {
      return;
    }
    if (p[0] != -1) {
      st450.protocol.data.PasswordData pwd = new st450.protocol.data.PasswordData(p[0]);
      // Kept as pending until the controller confirms; the module's own read password is not
      // changed here.
      newReadPassword = p[0];
      // If the read password could not be written, the write password is not attempted.
      if (wdialog(CMD_SET_PASSWORD,
              pwd, 1) == Status.FAILED) {
        return;
      }
    }
    if (p[1] != -1) {
      st450.protocol.data.PasswordData pwd = new st450.protocol.data.PasswordData(p[1]);
      newWritePassword = p[1];
      // The write password goes on interface 2, where the reply handler applies it.
      wdialog(CMD_SET_PASSWORD, pwd, 2);
    }
  }

  /**
   * Asks the user for the read or write password if the module has none yet.
   *
   * @return false if the user cancelled the password dialog
   */
  private boolean askForPassword(boolean isForReading) {
    // -1 marks a password that is not known yet; a known one is reused without prompting.
    if (isForReading && module.getReadPassword() != -1) {
      return true;
    }
    if (!isForReading && module.getWritePassword() != -1) {
      return true;
    }
    // A negative value from the dialog means the user cancelled, and the caller must not send
    // anything.
    int password = new PasswordDialog(off, isForReading).getPassword();
    if (password < 0) {
      return false;
    }
    if (isForReading) {
      module.setReadPassword(password);
    } else {
      module.setWritePassword(password);
    }
    return true;
  }

  /**
   * Sends a reset command and waits through WatchDogWaiter for the controller to restart. On
   * success the connection is dropped and rebuilt with the current settings.
   */
  private void rebootModule() {
    if (!askForPassword(WRITE)) {
      return;
    }
    int code;
    WatchDogWaiter waiter = new WatchDogWaiter(off);
    // The packet builder is chosen by the current interface mode; ST450Protocol.RESET_NET is
    // passed in the last argument, the slot other callers fill with an interface number.
    ByteBuffer buffer = isTcp() ? ST450Protocol.createSetPacket(CMD_RESET, null, module, ST450Protocol.RESET_NET)
            : ST450Protocol.createSetPacketIec(CMD_RESET, null, module, ST450Protocol.RESET_NET);
    // In IEC mode the waiter sends through the IEC-104 client; otherwise it talks to the module
    // directly.
    if (isIec()) {
      code = waiter.watchdogIec(module, iec104client, buffer);
    } else {
      code = waiter.watchdog(module, buffer);
    }
    switch (code) {
      // The old connection is closed before the message and reopened after it, through the same
      // _connect path the connect button uses.
      case WatchDogWaiter.WATCHDOG_DONE:
        LOGGER.info("Disconnecting because of module reset command...");
        _disconnect();
        JOptionPane.showMessageDialog(off, "<html><h3>Контроллер перезагружен.</h3>Если соединение с контроллером не восстановится, попробуйте подключитьcя вручную.", "Information", JOptionPane.INFORMATION_MESSAGE);
        LOGGER.info("Connecting again because of watchdog...");
        _connect();
        break;
      case 0:
        break;// skipped
      case WatchDogWaiter.WATCHDOG_FAILED:
        JOptionPane.showMessageDialog(off, "<html><h3><font color='#880000'>Перезагрузка контроллера не выполнена!",
                "Error", JOptionPane.ERROR_MESSAGE);
        break;
      case WatchDogWaiter.WATCHDOG_COMMAND_FAILED:
        JOptionPane.showMessageDialog(off, "<html><h3><font color='#880000'>Команда перезагрузки контроллера не выполнена не выполнена!",
                "Error", JOptionPane.ERROR_MESSAGE);
        break;
      case WatchDogWaiter.WATCHDOG_PASSWORD_FAILED:
        JOptionPane.showMessageDialog(off, "<html><h3><font color='#880000'>Перезагрузка контроллера не выполнена, введен неверный пароль!",
                "Error", JOptionPane.ERROR_MESSAGE);
        break;
      default:
        break;
    }
  }

  /**
   * Read request with no payload.
   */
  private ST450Packet rdialog(ST450OpCodes code, int interfaceNumber) {
    return rdialog(code, null, interfaceNumber);
  }

  /**
   * Sends a read request and returns the reply, or null. It returns null when the password prompt
   * is cancelled, on any error, and always in IEC mode, where the reply arrives later through
   * iec104AsduReceived139.
   */
  private ST450Packet rdialog(ST450OpCodes code, ByteBuffer data, int interfaceNumber) {
    ST450Packet packet = null;

    if (!askForPassword(READ)) {
      return null;
    }

    try {
      ByteBuffer buffer;
      // The builder follows the module's own transport flag; wdialog instead uses the interface
      // radio button.
      if (module.isTcp()) {
        buffer = ST450Protocol.createGetPacket(code, module, data, interfaceNumber);
      } else {
        buffer = ST450Protocol.createGetPacketIec(code, module, data, interfaceNumber);
      }
      // The send time is recorded first so _displayRtc can compute the round trip once the reply
      // comes in.
      if (module.isIec()) {
        module.setExchangeTimeOut(new Date().getTime());
        iec104client.sendPacket(buffer);
      } else {
        // Outside IEC mode the exchange is synchronous and the reply packet is returned directly.
        packet = ST450Protocol.dialog(module, buffer);
      }
    } catch (SerialPortException | IOException | STPacketFormatException | STCommandErrorException e) {
      displayError(module, e);
      module.disconnect();
    } catch (PacketErrorException e) {
      displayError(module, e);
      if (e.getError() == F_ERR_BAD_PASSWORD) {
        module.setReadPassword(-1);
      }
    }
    return packet;
  }

  /**
   * Sends a write request with the write password. Any error is shown here and returned as FAILED,
   * so callers only need to check the Status.
   */
  private Status wdialog(ST450OpCodes code, ST450PacketData data, int interfaceNumber) {

    if (!askForPassword(WRITE)) {
      return Status.SKIPPED;
    }
    ByteBuffer buffer;
    // The builder is picked by the interface radio button rather than by the module's flag.
    if (isTcp()) {
      buffer = ST450Protocol.createSetPacket(code, data, module, interfaceNumber);
    } else {
      buffer = ST450Protocol.createSetPacketIec(code, data, module, interfaceNumber);
    }
    try {
      // In IEC mode the packet is only sent; the controller's answer arrives later through the
      // IEC-104 callbacks.
      if (isIec()) {
        iec104client.sendPacket(buffer);
      } else {
        ST450Protocol.dialog(module, buffer);
      }
    } catch (IOException | SerialPortException | STPacketFormatException | STCommandErrorException e) {
      // SocketTimeoutException is an IOException, so it lands here. After a network config write
      // the controller stops answering at its old address, so a timeout is taken as a sign of
      // success: the new IP is put into the address field and a fresh connection is made. The call
      // still returns FAILED.
      if (e instanceof SocketTimeoutException && code == CMD_SET_NETCFG) {

        JOptionPane.showMessageDialog(off,
                "<html>Сетевые параметры контроллера изменены, будет выполнено повторное подключение.", "Info", JOptionPane.INFORMATION_MESSAGE);
        LOGGER.error("Сетевые параметры контроллера изменены. Необходимо выполнить подключение.");
        setModuleIpAddress(((NetConfig) data).getIpAsString());
        _connect();
      } else {
        displayError(module, e);
        if (module != null) {
          module.disconnect();
        }
      }
      return Status.FAILED;
    } catch (PacketErrorException e) {
      displayError(module, e);
      // After a bad-password reply the write password is cleared so the next write prompts again.
      if (e.getError() == F_ERR_BAD_PASSWORD) {
        module.setWritePassword(-1);
      }
      return Status.FAILED;
    }
    return Status.DONE;
  }

  /**
   * A null module blanks the information panel.
   */
  private void updateTitle(ST450Module m) {
    moduleInfo.update(m);
  }

  private void updateStatus(ST450Module m) {
    moduleInfo.updateStatus(m);
  }

  /**
   * Lets the user pick one of several search replies by its passport. The list must not be empty,
   * because o[0] is the default choice; the caller checks this.
   */
  private ST450Packet getSelectedPacket(Vector<ST450Packet> packets) {
    ST450Packet p = null;
    ST450Packet pi;
    int n = packets.size();
    Passport[] o = new Passport[n];
    for (int i = 0; i < n; i++) {
      pi = packets.elementAt(i);
      o[i] = (Passport) pi.getData();
    }
    Object ret = JOptionPane.showInputDialog(
            off,
            "Выберете контроллер для работы",
            "Выберете контроллер",
            JOptionPane.QUESTION_MESSAGE,
            null,
            o,
            o[0]);
    if (ret != null) {
      for (int i = 0; i < n; i++) {
        pi = packets.elementAt(i);
        // The chosen passport is matched back to its packet with equals; cancelling leaves the
        // result null.
        if (pi.getData().equals(ret)) {
          p = pi;
          break;
        }
      }
    }
    return p;
  }

  /**
   * Searches the RS485 bus for controllers at the addresses chosen in FindAddressDialog and
   * connects to the one the user picks.
   */
  private void _findRs() {
    int port = getModuleRsPort();
    int rate = getModuleRsBaudrate();
    int[] addresses = null;
    boolean first = false;

    FindAddressDialog dlg = new FindAddressDialog(off);
    addresses = dlg.getAddresses();
    first = dlg.isStopOnFirst();
    // A cancelled or empty address list ends the search before the port is touched.
    if (addresses == null || addresses.length == 0) {
      return;
    }
    // Only the serial module is dropped here; unlike _disconnect, this does not terminate an
    // IEC-104 client.
    if (module != null) {
      module.disconnect();
      module = null;
    }
    module = new ST450Module(port, rate, this);
    try {
      module.connect();
      ST450Packet packet = null;

      // SerialFinder polls the given addresses, stopping at the first reply when isStopOnFirst was
      // set.
      SerialFinder finder = new SerialFinder(module, addresses, first);
      Vector<ST450Packet> packets = finder.find();

      if (!packets.isEmpty()) {
        packet = getSelectedPacket(packets);
      }
      // A null packet (nothing found or nothing picked) clears the major and minor version flags.
      checkFirmwareVersion(packet);
      module.setPacket(packet);
      // Only a reply from a controller in work mode is accepted; anything else ends with an error
      // and the module is dropped.
      if (packet != null && packet.isInWorkMode()) {
        module.setCpuid(packet.getHeader().getCpuid());
        // The IEC address comes from the reply's IEC-101 configuration when the payload is one,
        // and otherwise from the packet header.
        if (packet.getData() != null && packet.getData() instanceof Iec101Config) {
          module.setIecAddress(((Iec101Config) packet.getData()).getAddr());
        } else {
          module.setIecAddress(packet.getHeader().getIecAddress());
        }
        // Writes the confirmed address back into the field, reads the passport and saves the
        // settings so the next start uses this controller.
        txtAddrRS485.setText("" + module.getIecAddress());
        refresh(ACTION_CFG_REFRESH);
        _storeSettings();
      } else {
        JOptionPane.showMessageDialog(off, "Не найдено ни одного контроллера.", "Error", JOptionPane.ERROR_MESSAGE);
        module.disconnect();
        module = null;
      }
    } catch (HeadlessException | IOException | IllegalArgumentException | SerialPortException e) {
      JOptionPane.showMessageDialog(off, "<html>Заданный узел не доступен.<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      module.disconnect();
      module = null;
    }
  }

  /**
   * Connects to one RS485 address by asking it for its passport.
   */
  private void _connectRs() {
    int port = getModuleRsPort();
    int rate = getModuleRsBaudrate();
    int address = getModuleRsAddress();
    // getModuleRsAddress turns bad or out-of-range input into 255, so "abc" or "300" both stop
    // here with the error message.
    if (address < 0 || address > 254) {
      JOptionPane.showMessageDialog(off, "Адрес контроллера должен быть число от 0 до 254.", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // _disconnect also terminates any IEC-104 client before the serial module is created.
    _disconnect();
    module = new ST450Module(port, rate, this);
    try {
      module.connect();
      ST450Packet packet = null;
      // The address must be set before the request is built, since the builder takes it from the
      // module.
      module.setIecAddress(address);
      ByteBuffer buffer = ST450Protocol.createGetPacketIec(ST450OpCodes.CMD_GET_PASSPORT, module, null, 1);
      packet = ST450Protocol.dialog(module, buffer);
      checkFirmwareVersion(packet);
      if (packet != null && packet.isInWorkMode()) {
        module.setCpuid(packet.getHeader().getCpuid());
        if (packet.getData() != null && packet.getData() instanceof Iec101Config) {
          module.setIecAddress(((Iec101Config) packet.getData()).getAddr());
        } else {
          module.setIecAddress(packet.getHeader().getIecAddress());
        }
        txtAddrRS485.setText("" + module.getIecAddress());
        refresh(ACTION_CFG_REFRESH);
        _storeSettings();
      } else {
        JOptionPane.showMessageDialog(off, "Не найдено ни одного контроллера.", "Error", JOptionPane.ERROR_MESSAGE);
        module.disconnect();
        module = null;
      }
    } catch (HeadlessException | IOException | IllegalArgumentException | SerialPortException e) {
      JOptionPane.showMessageDialog(off, "<html>Заданный узел не доступен.<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      module.disconnect();
      module = null;
    } catch (STPacketFormatException | PacketErrorException | STCommandErrorException e) {
      JOptionPane.showMessageDialog(off, "<html>Ошибка обмена.<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      module.disconnect();
      module = null;
    }
  }

  /**
   * Chooses the connection path: IEC-104 or UDP for the network interface, depending on the
   * checkbox, and RS485 otherwise.
   */
  private void _connect() {
    if (isTcp()) {
      if (isIec()) {
        _connectIec();
      } else {
        _connectUdp();
      }
    } else {
      _connectRs();
    }
  }

  /**
   * Closes and forgets the module and the IEC-104 client, then disables connection-dependent
   * actions; it is safe to call when nothing is connected.
   */
  private void _disconnect() {
    if (module != null) {
      module.disconnect();
      module = null;
    }
    if (iec104client != null) {
      iec104client.terminate();
    }
    iec104client = null;
    actionStateCheck(module);
  }

  private void _findUdp() {
    // Search broadcasts the passport request to every host (or sends it to the address of the
    // st450.find.address property). Once a reply is chosen, the module is rebuilt on that host's
    // own address.
    String address = System.getProperty("st450.find.address", "255.255.255.255");
    _disconnect();
    // Modules built for search and UDP connection pass false as the third argument; _connectIec
    // passes true.
    module = new ST450Module(address, getModuleTcpPort(), false, this);
    try {
      module.connect();
    } catch (SocketException | UnknownHostException | SerialPortException e) {
      JOptionPane.showMessageDialog(off, "<html>Заданный узел не доступен.<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      module = null;
      return;
    }
    try {
      ST450Packet packet;
      ByteBuffer buffer = ST450Protocol.createGetPacket(CMD_GET_PASSPORT, module, 1);
      // lookup collects every reply to the passport request; a single reply is taken without
      // asking.
      Vector<ST450Packet> packets = ST450Protocol.lookup(module, buffer);
      if (packets != null && !packets.isEmpty()) {
        if (packets.size() == 1) {
          packet = packets.elementAt(0);
        } else {
          packet = new ModuleLookupDialog(off, packets).getSelectedPacket();
        }
        checkFirmwareVersion(packet);
        if (packet != null) {
          // When the reply came from another host than the address asked (always the case for a
          // broadcast), the module is rebuilt on the replying host's address.
          if (!packet.getHostAddress().equals(address)) {
            module.disconnect();
            module = new ST450Module(packet.getHostAddress(), getModuleTcpPort(), false, this);
            module.connect();
          }
          module.setPacket(packet);
          module.setCpuid(packet.getHeader().getCpuid());
          module.setHostAddress(packet.getHostAddress());
          txtAddressEth.setText(packet.getHostAddress());
          // A bad-password reply clears the read password and prompts; cancelling leaves the
          // module connected without reading the passport.
          if (packet.getError() == F_ERR_BAD_PASSWORD) {
            module.setReadPassword(-1);
            if (!askForPassword(READ)) {
              return;
            }
          }
          refresh(ACTION_CFG_REFRESH);
          return;
        }
        // Reached when the selection dialog returned no packet; the module is dropped.
        module.disconnect();
        module = null;
      } else {
        JOptionPane.showMessageDialog(off, "<html>Поиск контроллеров по маске " + address + " не дал результатов!", "Error", JOptionPane.ERROR_MESSAGE);
        module.disconnect();
        module = null;
      }
    } catch (IOException e) {
      displayError(module, e);
      module.disconnect();
      module = null;
    } catch (PacketErrorException | STPacketFormatException | STCommandErrorException e) {
      displayError(module, e);
    } catch (SerialPortException e) {
      JOptionPane.showMessageDialog(off, "<html>Заданный узел не доступен.<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      module = null;
    }
  }

  /**
   * The network search broadcasts; the RS485 search polls a range of addresses.
   */
  private void _find() {
    if (isTcp()) {
      //udp
      _findUdp();
    } else {
      _findRs();
    }
  }

  /**
   * Connects to one controller by IP address. Unlike _findUdp it also requires the reply to be in
   * work mode and does not store the packet in the module.
   */
  private void _connectUdp() {
    String address = getModuleIpAddress();
    IPAddressValidator v = new IPAddressValidator();
    // Stops before any network activity when the field does not hold a valid IP address.
    if (!v.validate(address)) {
      JOptionPane.showMessageDialog(off, "<html>Не правильно задан IP адрес контроллера (" + address + ")!", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    ST450Packet packet;
    _disconnect();
    module = new ST450Module(address, getModuleTcpPort(), false, this);
    try {
      module.connect();
    } catch (SocketException | UnknownHostException | SerialPortException e) {
      JOptionPane.showMessageDialog(off, "<html>Заданный узел не доступен.<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      module = null;
      return;
    }
    try {
      ByteBuffer buffer = ST450Protocol.createGetPacket(CMD_GET_PASSPORT, module, 1);
      Vector<ST450Packet> packets = ST450Protocol.lookup(module, buffer);
      if (packets != null && !packets.isEmpty()) {
        if (packets.size() == 1) {
          packet = packets.elementAt(0);
        } else {
          packet = new ModuleLookupDialog(off, packets).getSelectedPacket();
        }
        checkFirmwareVersion(packet);

        if (packet != null && packet.isInWorkMode()) {
          if (!packet.getHostAddress().equals(address)) {
            module.disconnect();
            module = new ST450Module(packet.getHostAddress(), getModuleTcpPort(), false, this);
            module.connect();
          }
          module.setCpuid(packet.getHeader().getCpuid());
          module.setHostAddress(packet.getHostAddress());
          txtAddressEth.setText(packet.getHostAddress());
          if (packet.getError() == F_ERR_BAD_PASSWORD) {
            module.setReadPassword(-1);
            if (!askForPassword(READ)) {
              return;
            }
          }
          refresh(ACTION_CFG_REFRESH);
          return;
        }
        module.disconnect();
        module = null;
      } else {
        JOptionPane.showMessageDialog(off, "<html>Поиск контроллеров по маске " + address + " не дал результатов!", "Error", JOptionPane.ERROR_MESSAGE);
        if (module != null) {
          module.disconnect();
        }
        module = null;
      }
    } catch (IOException e) {
      displayError(module, e);
      if (module != null) {
        module.disconnect();
      }
      module = null;
    } catch (PacketErrorException | STPacketFormatException | STCommandErrorException e) {
      displayError(module, e);
    } catch (SerialPortException e) {
      JOptionPane.showMessageDialog(off, "<html>Заданный узел не доступен.<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
      module = null;
    }
  }

  /**
   * Connects over IEC-104 to port 2404, the standard IEC 60870-5-104 port. IECConnector runs the
   * connection and returns null when it fails or is abandoned.
   */
  private void _connectIec() {
    String address = getModuleIpAddress();
    IPAddressValidator v = new IPAddressValidator();
    if (!v.validate(address)) {
      JOptionPane.showMessageDialog(off, "<html>Не правильно задан IP адрес контроллера (" + address + ")!", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    _disconnect();
    module = new ST450Module(address, 2404, true, this);
    IECConnector c = new IECConnector(off);
    try {
      iec104client = c.connect(module);
      // A failed connection is cleaned up through _disconnect so that the module field is null
      // again.
      if (iec104client == null) {
        _disconnect();
      } else {
        // From here on, connection events and ASDUs from the client reach the listener methods of
        // this class.
        iec104client.addIEC104ClientListener(this);
        actionStateCheck(module);
      }
    } catch (UnknownHostException e) {
      JOptionPane.showMessageDialog(off, "<html>Ошибка подключения к узлу " + address + "<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Checks the passport firmware version against this configurator and logs a warning when the
   * major or minor part does not match. Replies without a Passport payload leave the flags as they
   * were.
   */
  private void checkFirmwareVersion(ST450Packet packet) {
    String foo;
    if (packet != null) {
      Object o = packet.getData();
      if (o != null && o instanceof Passport) {
        foo = ((Passport) o).getVersion();
        int[] v = ((Passport) o).getVersionMMR();
        isVersionMajorValid = ST450ConfigVersion.validMajor(v);
        isVersionMinorValid = ST450ConfigVersion.validMinor(v);
        isVersionReleaseValid = ST450ConfigVersion.validRelease(v);
        if (!isVersionMajorValid) {
          LOGGER.warn("(!isVersionMajorValid) Версия ПО контроллера не соответствует версии конфигуратора!"
                  + " Функции записи будут не доступны."
                  + " Функции чтения будут работать но<br>правильность обработки полученных данных не гарантируется."
                  + " Вам необходимо загрузить новую версию конфигуратора. Текущая версия ПО контроллера: " + foo);
        } else if (!isVersionMinorValid) {
          LOGGER.warn("(!isVersionMinorValid) Версия ПО контроллера не соответствует версии конфигуратора!"
                  + " Функции записи/чтения будут не доступны не в полном объеме."
                  + "Вам необходимо загрузить новую версию конфигуратора."
                  + "Текущая версия ПО контроллера: " + foo);
        } else if (!isVersionReleaseValid) {
        }
      }
    } else {
      // Without a packet the major and minor flags are cleared; the release flag keeps its
      // previous value.
      isVersionMinorValid = false;
      isVersionMajorValid = false;
    }
  }

  /**
   * Port numbers are one-based: combo index 0 gives port 1, matching "COM" + port in
   * _loadSettings.
   */
  private int getModuleRsPort() {
    return cmbPortRS485.getSelectedIndex() + 1;
  }

  /**
   * Parses the RS485 address and maps anything outside 0 to 254 to 255. Examples: "17" gives 17,
   * "300" gives 255, "-1" gives 255, "abc" gives 255.
   */
  private int getModuleRsAddress() {
    int addr;
    try {
      addr = Integer.parseInt(txtAddrRS485.getText());
      addr = (addr < 255 && addr >= 0) ? addr : 255;
    } catch (NumberFormatException e) {
      addr = 255;
    }
    return addr;
  }

  /**
   * The baud rate is read from the selected item's text, e.g. "9600" gives 9600.
   */
  private int getModuleRsBaudrate() {
    return Integer.parseInt(cmbBaudrateRS485.getSelectedItem().toString());
  }

  /**
   * Selects by index, not by value; write passes the configured rate code minus one as that index.
   */
  private void setModuleRsBaudrate(int br) {
    cmbBaudrateRS485.setSelectedIndex(br);
  }

  /**
   * Maps each configuration read action to an opcode and channel: the A actions use interface 1
   * and the B actions interface 2. Replies go to tsuCfgPanel through moduleDataChanged.
   */
  private void refresh(String action) {
    switch (action) {
      case ACTION_CFG_REFRESH: {
        rdialog(CMD_GET_PASSPORT, 1);
        break;
      }
      case ACTION_CFG_101_A: {
        rdialog(CMD_GET_101CFG, 1);
        break;
      }
      case ACTION_CFG_101_B: {
        rdialog(CMD_GET_101CFG, 2);
        break;
      }
      case ACTION_CFG_NET_A: {
        rdialog(CMD_GET_NETCFG, 1);
        break;
      }
      case ACTION_CFG_NET_B: {
        rdialog(CMD_GET_NETCFG, 2);
        break;
      }
      case ACTION_CFG_104_A: {
        rdialog(CMD_GET_104CFG, 1);
        break;
      }
      case ACTION_CFG_104_B: {
        rdialog(CMD_GET_104CFG, 2);
        break;
      }
      case ACTION_CFG_TS: {
        rdialog(CMD_GET_TSCFG, 1);
        break;
      }
      case ACTION_CFG_GW: {
        rdialog(CMD_GET_GWCFG, 1);
        break;
      }
      case ACTION_CFG_TU_AUTO: {
        rdialog(CMD_GET_AUTO_TU, 1);
        break;
      }
    }
  }

  /**
   * Asks the controller to run its watchdog test and waits for it to restart. A restart counts as
   * success, after which the connection is dropped and rebuilt.
   */
  private void watchdog() {
    if (!askForPassword(WRITE)) {
      return;
    }
    int code;
    Watchdog wd = new Watchdog(3000);
    ByteBuffer buffer;
    if (isTcp()) {
      buffer = ST450Protocol.createSetPacket(CMD_WATCHDOG_TEST, wd, module, 1);
    } else {
      buffer = ST450Protocol.createSetPacketIec(CMD_WATCHDOG_TEST, wd, module, 1);
    }
    WatchDogWaiter waiter = new WatchDogWaiter(off);
    if (isIec()) {
      code = waiter.watchdogIec(module, iec104client, buffer);
    } else {
      code = waiter.watchdog(module, buffer);
    }
    switch (code) {
      // The old link is closed before the message and a new one is opened after it through
      // _connect.
      case WatchDogWaiter.WATCHDOG_DONE:
        LOGGER.info("Disconnecting because of watchdog...");
        _disconnect();
        JOptionPane.showMessageDialog(off, "<html><h3>Watchdog контроллера СРАБОТАЛ.</h3>Если соединение с контроллером не восстановится, попробуйте подключитьcя вручную.", "Information", JOptionPane.INFORMATION_MESSAGE);
        LOGGER.info("Connecting again because of watchdog...");
        _connect();
        break;
      case 0:
        break;// skipped
      case WatchDogWaiter.WATCHDOG_FAILED:
        JOptionPane.showMessageDialog(off, "<html><h3><font color='#880000'>Watchdog контроллера НЕ СРАБОТАЛ!", "Error", JOptionPane.ERROR_MESSAGE);
        break;
      case WatchDogWaiter.WATCHDOG_COMMAND_FAILED:
        JOptionPane.showMessageDialog(off, "<html><h3><font color='#880000'>Команда проверки WATCHDOG не выполнена!", "Error", JOptionPane.ERROR_MESSAGE);
        break;
      case WatchDogWaiter.WATCHDOG_PASSWORD_FAILED:
        JOptionPane.showMessageDialog(off, "<html><h3><font color='#880000'>Watchdog контроллера НЕ СРАБОТАЛ, введен неверный пароль!", "Error", JOptionPane.ERROR_MESSAGE);
        break;
      default:
        break;
    }
  }

  /**
   * Asks for a telecommand and sends it; the interface number is the command's own selector from
   * getSel.
   */
  private void writeTelecommand() {
    Telecommand tcmd = new TelecommandDialog(off, module).getCommand();
    if (tcmd == null) {
      return;
    }
    wdialog(CMD_ISSUE_TU, tcmd, tcmd.getSel());
  }

  /**
   * Clears one journal or all of them. The leading digit of the command picks the journal, and 0
   * is sent as 255 to clear all: "2Журнал настроек" sends 2 and reports the text after the digit,
   * while "0Все журналы" sends 255.
   */
  private void writeClearArchive(String idx) {
    try {
      int id = Integer.parseInt(idx.substring(0, 1));
      if (id == 0) {
        id = 255; //clear all arc
      }
      // The result message is shown only on DONE; wdialog has already reported any failure.
      Status st = wdialog(CMD_CLEAR_ARC, null, id);
      if (st == Status.DONE) {
        String foo = (id == 255) ? "Все журналы очищены!" : idx.substring(1) + " очищен.";
        JOptionPane.showMessageDialog(off, "<html>" + foo, "Информация", JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (HeadlessException | NumberFormatException e) {
      LOGGER.error("Неизвестный индекс архива (" + idx + "). " + e);
    }
  }
  /**
   * Only one RTC dialog exists at a time; later readings refresh it until it is closed.
   */
  private ST450RtcDialog rtcDialog = null;

  /**
   * Opens the RTC dialog on the first reading and refreshes it on later ones, then logs half the
   * round-trip time.
   */
  private void _displayRtc(ST450Packet p, ST450Module module) {
    if (rtcDialog == null) {
      rtcDialog = new ST450RtcDialog(this, module, Common.getIcon("32/read_rtc.png"));
      rtcDialog.addWindowListener(new WindowAdapter() {

        @Override
        public void windowClosed(WindowEvent e) {
          // Both close events clear the field, so the next reading creates a new dialog.
          rtcDialog = null;
        }

        @Override
        public void windowClosing(WindowEvent e) {
          rtcDialog = null;
        }
      });
      rtcDialog.setVisible(true);
    } else {
      rtcDialog.fill(module);
    }
    // Half the round trip between the recorded send and receive times, e.g. out at 1000 ms and in
    // at 1040 ms logs 20 msec.
    LOGGER.info("Чтение часов реального времени выполнено, время опроса " + ((module.getExchangeTimeIn() - module.getExchangeTimeOut()) / 2) + " msec.");
  }

  /**
   * Requests the controller's clock on interface 104 for the network interface and 101 for RS485;
   * the reply is shown by _displayRtc from moduleDataChanged.
   */
  public void readRtc() {
    rdialog(CMD_READ_RTC, isTcp() ? 104 : 101);
  }

  /**
   * Lights the TS indicators one after another, then turns them off again in the same order. With
   * 3 inputs the masks sent are 1, 3, 7 while lighting and 6, 4, 0 while clearing. Any failed step
   * shows an error and stops its loop, and a failure while lighting also skips the clearing loop.
   */
  private void writeLed() {
    int tccnt = module.getTsCount();
    int mask = 0;
    for (int i = 0; i < tccnt; i++) {
      // Math.pow(2, i) is the value of bit i, so each step adds input i to the mask.
      mask |= ((int) Math.pow(2, i));
      Status st = wdialog(CMD_SHOW_LEDS, new BlinkLed(tccnt, mask, true, 20), isTcp() ? 104 : 101);
      if (st != Status.DONE) {
        JOptionPane.showMessageDialog(off, "Команда включения индикаторов не выполнена!", "Error", JOptionPane.ERROR_MESSAGE);
        mask = 0;
        break;
      }
    }
    if (mask != 0) {
      for (int i = 0; i < tccnt; i++) {
        mask -= ((int) Math.pow(2, i));
        Status st = wdialog(CMD_SHOW_LEDS, new BlinkLed(tccnt, mask, true, 20), isTcp() ? 104 : 101);
        if (st != Status.DONE) {
          JOptionPane.showMessageDialog(off, "Команда включения индикаторов не выполнена!", "Error", JOptionPane.ERROR_MESSAGE);
          break;
        }
      }
    }
    // A final command with mask 0 and the on flag false is always sent, whatever happened above.
    wdialog(CMD_SHOW_LEDS, new BlinkLed(module.getTsCount(), 0, false, 0), isTcp() ? 104 : 101);
  }

  /**
   * Maps a reset command to a reset code and a channel selector: 1 by default, 2 for the second
   * IEC-104, IEC-101 or network channel. Unknown commands send nothing.
   */
  private void writeFactoryDefault(String action) {
    int cmd;
    int sel = 1;
    switch (action) {
      case ACTION_RESET_ALL: //reset all
        cmd = ST450Protocol.RESET_ALL;
        break;
      case ACTION_RESET_PASSWD: //reset passwd
        cmd = ST450Protocol.RESET_PASSWD;
        break;
      case ACTION_RESET_104_1:
        cmd = ST450Protocol.RESET_IEC104;
        break;
      case ACTION_RESET_104_2:
        cmd = ST450Protocol.RESET_IEC104;
        sel = 2;
        break;
      case ACTION_RESET_101_1:
        cmd = ST450Protocol.RESET_IEC101;
        break;
      case ACTION_RESET_101_2:
        cmd = ST450Protocol.RESET_IEC101;
        sel = 2;
        break;
      case ACTION_RESET_GW: //reset gw
        cmd = ST450Protocol.RESET_GW;
        break;
      case ACTION_RESET_TS: //reset ts
        cmd = ST450Protocol.RESET_TS;
        break;
      case ACTION_RESET_NET_1: //reset net 1
        cmd = ST450Protocol.RESET_NET;
        break;
      case ACTION_RESET_NET_2: //reset net 2
        cmd = ST450Protocol.RESET_NET;
        sel = 2;
        break;
      default:
        return;
    }
    wdialog(CMD_FACTORY_DEF, new Reset(cmd), sel);
  }

  /**
   * Ignores its argument and writes whichever configuration page is selected in tsuCfgPanel, using
   * interface 1 or 2 for the A or B channel.
   */
  private void write(String action) {
    action = tsuCfgPanel.getSelectedAction();
    switch (action) {
      case "cfg-101-write-a":
        Iec101Config c = (Iec101Config) tsuCfgPanel.getDataIec101A();
        wdialog(CMD_SET_101CFG, c, 1);
        // On RS485, when the baud rate of the channel this link uses was changed, the combo box is
        // set to the new rate and the link is reopened at it.
        if (!isTcp() && c.isBaudrateChanged() && module.getInterfaceReplay() == 1) {
          setModuleRsBaudrate(c.getRate() - 1);
          _connectRs();
        }
        break;
      case "cfg-101-write-b":
        c = (Iec101Config) tsuCfgPanel.getDataIec101B();
        wdialog(CMD_SET_101CFG, c, 2);
        if (!isTcp() && c.isBaudrateChanged() && module.getInterfaceReplay() == 2) {
          setModuleRsBaudrate(c.getRate() - 1);
          _connectRs();
        }
        break;
      case "cfg-net-write-a":
        wdialog(CMD_SET_NETCFG, tsuCfgPanel.getDataNetworkA(), 1);
        break;
      case "cfg-net-write-b":
        wdialog(CMD_SET_NETCFG, tsuCfgPanel.getDataNetworkB(), 2);
        break;
      case "cfg-104-write-a":
        wdialog(CMD_SET_104CFG, tsuCfgPanel.getDataIec104A(), 1);
        break;
      case "cfg-104-write-b":
        wdialog(CMD_SET_104CFG, tsuCfgPanel.getDataIec104B(), 2);
        break;
      case "cfg-ts-write":
        wdialog(CMD_SET_TSCFG, tsuCfgPanel.getDataTS(), 1);
        break;
      case "cfg-gw-write":
        wdialog(CMD_SET_GWCFG, tsuCfgPanel.getDataGW(), 1);
        break;
      case "cfg-tu-auto-write":
        wdialog(CMD_SET_AUTO_TU, tsuCfgPanel.getDataTuAuto(), 1);
        break;
      default:
        break;
    }
  }

  /**
   * Opens the model information dialog for the passport's model on the event dispatch thread; a
   * null passport does nothing.
   */
  private void showModelInfo(Passport passport) {
    if (passport == null) {
      return;
    }
    EventQueue.invokeLater(() -> {
      STModelInfoDialog d = new STModelInfoDialog(off, new ST450Model(passport.getModel()));
      d.setVisible(true);
    });
  }

  private void clear() {
    tsuCfgPanel.clear();
  }

  public void setVisible() {
    off.setVisible(true);
  }

  /**
   * True when the network interface is selected, whether or not IEC-104 mode is on.
   */
  public boolean isTcp() {
    return rbInterface[0].isSelected();
  }

  /**
   * IEC-104 mode applies only to the network interface; a ticked box with RS485 selected still
   * gives false.
   */
  public boolean isIec() {
    return chIec.isSelected() && isTcp();
  }

  /**
   * Selects the interface and enables the IEC checkbox only for the network interface.
   */
  public void setTcp(boolean b) {
    if (b) {
      rbInterface[0].setSelected(true);
    } else {
      rbInterface[1].setSelected(true);
    }
    chIec.setEnabled(b);
  }

  public void setIec(boolean b) {
    chIec.setSelected(b);
  }

  /**
   * Recomputes every connection-dependent action and widget. Without a connection, channel actions
   * are off and the interface widgets are unlocked. With one, actions follow the channel counts
   * and options in the module's passport.
   */
  private void actionStateCheck(ST450Module m) {
    boolean connected = (m == null) ? false : m.isConnected();
    a_connect.setEnabled(!connected);
    a_disconnect.setEnabled(connected);
    a_find.setEnabled(!isIec() || !isTcp());
    a_reboot.setEnabled(connected);
    a_password.setEnabled(connected);
    a_set_time.setEnabled(connected);
    a_mod_statistics.setEnabled(connected);
    a_mod_status.setEnabled(connected);
    a_archive.setEnabled(connected);
    a_watchdog.setEnabled(connected);
    a_mem.setEnabled(connected);
    a_reset.setEnabled(connected);
    a_reset_ts.setEnabled(connected);
    a_reset_gw.setEnabled(connected);
    a_reset_passwd.setEnabled(connected);
    a_task_suspend.setEnabled(connected);
    a_task_restart.setEnabled(connected);
    a_task_resume.setEnabled(connected);
    a_read_rtc.setEnabled(connected);
    a_clear_arc.setEnabled(connected);
    a_clear_arc1.setEnabled(connected);
    a_clear_arc2.setEnabled(connected);
    a_clear_arc3.setEnabled(connected);
    a_clear_arc4.setEnabled(connected);

    // Interface choice is locked while connected. When disconnected, interfaceEnable runs
    // afterwards and sets the IEC checkbox again, so on RS485 it ends up disabled.
    chIec.setEnabled(!connected);
    rbInterface[0].setEnabled(!connected);
    rbInterface[1].setEnabled(!connected);
    if (!connected) {
      interfaceEnable();
    } else {
      txtAddressEth.setEnabled(false);
      txtAddrRS485.setEnabled(false);
    }
    if (connected) {
      int pflag = 0;
      int eth = 0;
      int rs = 0;
      boolean tu = false;
      boolean led = false;
      boolean ts = false;
      // A connection without a passport keeps all counts at zero and all options off, so only the
      // controller configuration and gateway reads depend on other state.
      if (m != null) {
        Passport p = m.getPassport();
        if (p != null) {
          eth = p.getEthNum();
          rs = p.getRsNum();
          tu = ST450Module.hasTu(p.getOptions());
          // The LED action and the TS flag come from the same option test, hasTs.
          led = ts = ST450Module.hasTs(p.getOptions());
        }
      }
      a_channel_statistics100.setEnabled(eth > 0 && rs > 0);
      a_channel_statistics101.setEnabled(rs > 0);
      a_channel_statistics104.setEnabled(eth > 0);
      a_tu_auto.setEnabled(tu && ts);
      // First-channel actions need at least one channel of that kind and second-channel actions
      // need two; e.g. one Ethernet and two RS485 channels enable network and 104 for channel 1
      // only, and 101 for both channels.
      a_netcfg_a.setEnabled(eth >= 1);
      a_101cfg_a.setEnabled(rs >= 1);
      a_104cfg_a.setEnabled(eth >= 1);
      a_netcfg_b.setEnabled(eth >= 2);
      a_101cfg_b.setEnabled(rs >= 2);
      a_104cfg_b.setEnabled(eth >= 2);
      // Uses the same conditions that readIec61850Config checks before opening the explorer.
      a_61850.setEnabled(eth >= 2 && !isIec() && m.getHostAddress() != null);
      a_tscfg.setEnabled(true);
      a_gwcfg.setEnabled(m != null && m.hasGw());
      a_tu.setEnabled(tu);
      a_led.setEnabled(led);
      a_reset_iec1011.setEnabled(rs >= 1);
      a_reset_iec1012.setEnabled(rs >= 2);
      a_reset_iec1041.setEnabled(eth >= 1);
      a_reset_iec1042.setEnabled(eth >= 2);
      a_reset_net1.setEnabled(eth >= 1);
      a_reset_net2.setEnabled(eth >= 2);

      pflag += a_netcfg_a.isEnabled() ? 1 : 0;
      pflag += a_101cfg_a.isEnabled() ? 4 : 0;
      pflag += a_104cfg_a.isEnabled() ? 16 : 0;
      pflag += a_netcfg_b.isEnabled() ? 2 : 0;
      pflag += a_101cfg_b.isEnabled() ? 32 : 0;
      pflag += a_104cfg_b.isEnabled() ? 32 : 0;
      pflag += a_tscfg.isEnabled() ? 64 : 0;
      pflag += a_gwcfg.isEnabled() ? 128 : 0;
      pflag += a_tu_auto.isEnabled() ? 256 : 0;
    } else {
      a_netcfg_a.setEnabled(false);
      a_101cfg_a.setEnabled(false);
      a_104cfg_a.setEnabled(false);
      a_netcfg_b.setEnabled(false);
      a_101cfg_b.setEnabled(false);
      a_104cfg_b.setEnabled(false);
      a_tscfg.setEnabled(false);
      a_gwcfg.setEnabled(false);
      a_tu_auto.setEnabled(false);
      a_61850.setEnabled(false);
      a_tu.setEnabled(false);
      a_led.setEnabled(false);
      a_reset_iec1011.setEnabled(false);
      a_reset_iec1012.setEnabled(false);
      a_reset_iec1041.setEnabled(false);
      a_reset_iec1042.setEnabled(false);
      a_reset_net1.setEnabled(false);
      a_reset_net2.setEnabled(false);
      a_channel_statistics100.setEnabled(false);
      a_channel_statistics101.setEnabled(false);
      a_channel_statistics104.setEnabled(false);
    }
  }

  /**
   * On any module state change the loaded configuration is cleared; the info panel is blanked on
   * disconnect and refreshed otherwise.
   */
  @Override
  public void moduleStateChanged(ST450ModuleEvent event) {
    clear();
    if (event.getEventType() == ST450ModuleEvent.MODULE_DISCONNECTED) {
      updateTitle(null);
    } else {
      updateTitle(event.getSource());
    }
    updateStatus(event.getSource());
    actionStateCheck(event.getSource());
  }

  private String message = null;

  /**
   * Handles each reply stored in the module: reads feed dialogs or the configuration panel, writes
   * produce a confirmation, and controller errors produce an error message. Dialogs are queued
   * onto the event dispatch thread.
   */
  @Override
  public void moduleDataChanged(ST450ModuleEvent event) {
    ST450Module emod = event.getSource();
    ST450Packet packet = emod.getPacket();
    ST450Error st450error = F_ERR_NONE;
    ST450PacketData pdata;
    if (packet != null) {
      // Payloads that are not ST450PacketData are treated as having no data.
      if (packet.getData() instanceof ST450PacketData) {
        pdata = (ST450PacketData) packet.getData();
      } else {
        pdata = null;
      }
      st450error = packet.getError();
    } else {
      pdata = null;
    }
    // message is an instance field; the queued lambdas below read it when they run, not when they
    // are queued.
    message = null;

    boolean error = false;
    if (st450error == F_ERR_NONE) {
      switch (event.getCode()) {
        case CMD_GET_MODULE_STATUS:
          if (pdata != null) {
            // Scales temperatures from the loaded controller configuration before showing the
            // status dialog.
            EventQueue.invokeLater(() -> {
              ModuleState d = (ModuleState) pdata;
              TSConfig c = (TSConfig) tsuCfgPanel.getDataTS();
              if (c != null) {
                for (int i = 0; i < d.getTempCount(); i++) {
                  d.setTemprScale(i, c.getTmConfig()[i].getTmScale());
                }
              }
              new ModuleStateDialog(off, (ModuleState) pdata).setVisible(true);
            });
          }
          break;
        case CMD_READ_RTC:
          EventQueue.invokeLater(() -> {
            _displayRtc(packet, module);
          });
          break;
        case CMD_GET_MODULE_STATISTICS:
          if (pdata != null) {
            EventQueue.invokeLater(() -> {
              new ModuleStatisticsDialog(off, (ModuleStatistics) pdata).setVisible(true);
            });
          }
          break;
        case CMD_GET_CHANNEL_STATISTICS:
          // The payload type decides which of the three statistics slots the dialog receives.
          if (pdata instanceof ChannelStatistics100) {
            EventQueue.invokeLater(() -> {
              new ChannelStatisticsDialog(off, ((ChannelStatistics100) pdata), null, null).setVisible(true);
            });
          } else if (pdata instanceof ChannelStatistics101) {
            EventQueue.invokeLater(() -> {
              new ChannelStatisticsDialog(off, null, ((ChannelStatistics101) pdata), null).setVisible(true);
            });
          } else if (pdata instanceof ChannelStatistics104) {
            EventQueue.invokeLater(() -> {
              new ChannelStatisticsDialog(off, null, null, ((ChannelStatistics104) pdata)).setVisible(true);
            });
          }
          break;
        // Successful writes report the opcode as executed.
        case CMD_FACTORY_DEF:
        case CMD_SET_PASSWORD:
        case CMD_SET_TSCFG:
        case CMD_SET_NETCFG:
        case CMD_SET_101CFG:
        case CMD_SET_104CFG:
        case CMD_SET_TIME:
        case CMD_SET_AUTO_TU:
        case CMD_ISSUE_TU:
          message = "<html>Команда \"" + event.getCode() + "\" выполнена.";
          // The reply's interface number tells which password was confirmed: 1 for read and 2 for
          // write, as sent by writePassword.
          if ((event.getCode() == CMD_SET_PASSWORD) && packet != null) {
            if (packet.getReplayInterfaceNumber() == 1) {
              module.setReadPassword(newReadPassword);
            } else if (packet.getReplayInterfaceNumber() == 2) {
              module.setWritePassword(newWritePassword);
            }
          }
          break;
        // A normal reply to the watchdog test means the controller kept running, so it is reported
        // as an error.
        case CMD_WATCHDOG_TEST:
          error = true;
          message = "<html>Watchdog контроллера не сработал!!!";
          break;
        case CMD_RESET:
          message = "<html>Выполнена комманда перезагрузки контроллера.";
          break;
        // A NO_OP event with no packet in IEC mode is taken to mean the controller does not accept
        // configuration over IEC-104. The link is dropped and the IEC box cleared; in every other
        // NO_OP case control falls into the passport case.
        case NO_OP:
          if (packet == null && isIec()) { //error
            _disconnect();
            actionStateCheck(null);
            error = true;
            message = "<html>Контроллер не поддерживает конфигурирование по <tt><b>МЭК104</b></tt>!"
                    + "<br>Флажок \"<b>Использовать МЭК104</b>\" сброшен, попробуйте подключиться еще раз.";
            chIec.setSelected(false);
            break;
          }
        // A passport reply refreshes action states and the information panel.
        case CMD_GET_PASSPORT:
          actionStateCheck(emod);
          updateTitle(emod);
          break;
        // Configuration replies go into the configuration panel, and action states are recomputed.
        case CMD_GET_NETCFG:
        case CMD_GET_101CFG:
        case CMD_GET_104CFG:
        case CMD_GET_TSCFG:
        case CMD_GET_GWCFG:
        case CMD_GET_AUTO_TU:
          tsuCfgPanel.setPacket(packet);
          actionStateCheck(emod);
          break;
        default:
          break;
      }
    } else {
      // Any controller error is shown; a bad password clears both stored passwords so the next
      // request prompts.
      error = true;
      message = "<html>Команда \"" + event.getCode() + "\" выполнена c ошибкой.<br><font color='#aa0000'><b>" + st450error;
      if (st450error == F_ERR_BAD_PASSWORD) {
        message += "</b></font><br>Попробуйте выполнить команду еще раз с другим паролем...";
        module.setReadPassword(-1);
        module.setWritePassword(-1);
      }
    }
    if (message != null) {
      if (error) {
        EventQueue.invokeLater(() -> {
          JOptionPane.showMessageDialog(off, message, "Error", JOptionPane.ERROR_MESSAGE);
        });
      } else {
        EventQueue.invokeLater(() -> {
          JOptionPane.showMessageDialog(off, message, "Information", JOptionPane.INFORMATION_MESSAGE);
        });
      }
    }
    // Hardware and software status are refreshed after every reply, error or not.
    updateStatus(emod);
  }

  /**
   * A closed IEC-104 connection drops the module and client, resets the UI and shows the reason on
   * the event thread.
   */
  @Override
  public void iec104ConnectionClosed(IEC104Client source, IOException exception) {
    LOGGER.error(exception);
    _disconnect();
    actionStateCheck(null);
    updateStatus(null);
    EventQueue.invokeLater(() -> {
      JOptionPane.showMessageDialog(off, "<html>Получен сигнал разрыва соединения.<br>Причина: <font color='red'>" + exception.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
    });
  }

  /**
   * Marks the module as connected over IEC-104, takes its IEC address from the base station
   * address, and enables the actions.
   */
  @Override
  public void iec104ConnectionEstablished(IEC104Client source) {
    LOGGER.info("IEC104 Connection established! " + source);
    if (module != null) {
      module.setIecConnected(true);
      module.setIecAddress(source.getBaseStationAddress());
      actionStateCheck(module);
    }
  }

  /**
   * Unpacks an ST450 packet carried in an ASDU's private information and hands it to the module.
   * The first three bytes are skipped and the rest is read as little-endian, e.g. a 20-byte array
   * gives a 17-byte packet; arrays of 3 bytes or fewer are only logged.
   */
  @Override
  public void iec104AsduReceived139(IEC104Client source, ASdu asdu) {
    try {
      byte[] ar = asdu.getPrivateInformation();
      if (ar != null && ar.length > 3) {
        ByteBuffer data = ByteBuffer.allocate(ar.length - 3);
        data.put(ar, 3, ar.length - 3);
        data.order(ByteOrder.LITTLE_ENDIAN);
        ST450Packet packet = new ST450Packet(data, source.getRemoteHost(), module);
        if (module != null) {
          module.setPacket(packet);
        }
      } else {
        LOGGER.error("Получен слишком короткий пакет (" + ((ar != null) ? ar.length : 0) + "bt)!");
      }
    } catch (STPacketFormatException ex) {
      LOGGER.error("bad packet received: " + ex);
      // A bad-password error clears both stored passwords before the error is shown.
      if (ex.getError() == F_ERR_BAD_PASSWORD) {
        module.setReadPassword(-1);
        module.setWritePassword(-1);
      }
      displayError(module, ex);
    } catch (STCommandErrorException ex) {
      LOGGER.error("bad packet received: " + ex);
      displayError(module, ex);
    }
  }

  /**
   * Termination of the client resets the connection state like a closed connection, but shows no
   * dialog.
   */
  @Override
  public void iec104ClientTerminated(IEC104Client source) {
    LOGGER.error("IEC104 Connection terminated.");
    _disconnect();
    actionStateCheck(null);
    updateStatus(null);
  }

  /**
   * Left-hand panel showing the connected module's address, CPUID, model, serial number,
   * manufacture time, firmware version, option bits, and hardware and software status.
   */
  class ModuleInfo extends OfficePanel {

    private JTextField lbModel;
    private JTextField lbCpuid;
    private JTextField lbSerial;
    private JTextField lbVersion;
    private JTextField lbAddress;
    private JTextField lbMadeAt;
    private final BitView bitView;
    private final ModuleStatusInfoPanel hwInfo;
    private final ModuleStatusInfoPanel swInfo;

    public ModuleInfo() {
      super(new GridBagLayout());
      bitView = new BitView(new BitViewParam[]{
        new BitViewParam(ST450Module.IEC101_SUPPORT, "IEC101", "Доступен МЭК101"),
        new BitViewParam(ST450Module.IEC104_SUPPORT, "IEC104", "Доступен МЭК104"),
        new BitViewParam(ST450Module.IEC101_CONFIG, "CFG101", "Доступно конфигурирование по МЭК101"),
        new BitViewParam(ST450Module.IEC104_CONFIG, "CFG104", "Доступно конфигурирование по МЭК104"),
        new BitViewParam(ST450Module.GW_SUPPORT, "GW", "Шлюз доступен"),
        new BitViewParam(ST450Module.TU_DRIVE_BY_TC, "TUTS", "Доступна блокировка ТУ через ТС")
      });
      hwInfo = new ModuleStatusInfoPanel(true);
      swInfo = new ModuleStatusInfoPanel(false);
      init();
    }

    /**
     * Status lights show 0 unless a connected module is given.
     */
    public void updateStatus(ST450Module m) {
      if (m != null && m.isConnected()) {
        hwInfo.setStatus(m.getHwStatus());
        swInfo.setStatus(m.getSwStatus());
      } else {
        hwInfo.setStatus(0);
        swInfo.setStatus(0);
      }
    }

    /**
     * Fills the fields from the module and its passport, or clears them for null; missing values
     * read "отсутствует". The help action is enabled only while a passport is present.
     */
    public void update(ST450Module m) {
      if (m == null) {
        lbModel.setText("");
        lbAddress.setText("");
        lbSerial.setText("");
        lbVersion.setText("");
        lbCpuid.setText("");
        lbMadeAt.setText("");
        bitView.setOption(0);
        a_info.setEnabled(false);
      } else {
        //update info
        lbCpuid.setText(NumberUtils.toBytesString(m.getCpuid()));
        String addr = null;
        // The address shown depends on the mode: the received IP for IEC-104, the host address for
        // UDP, and the IEC address for RS485.
        if (isTcp()) {
          if (isIec()) {
            addr = m.getIpAddressRecv();
          } else {
            addr = (m.getHostAddress() == null || m.getHostAddress().isEmpty()) ? null : m.getHostAddress();
          }
        } else {
          // -1 and 255 count as no RS485 address.
          addr = (m.getIecAddress() == -1 || m.getIecAddress() == 255) ? null : ("" + m.getIecAddress());
        }
        if (addr == null) {
          lbAddress.setText("отсутствует");
        } else {
          lbAddress.setText(addr);
        }
        st450.protocol.data.Passport p = m.getPassport();
        if (p != null) {
          //check options bits
          bitView.setOption(p.getOptions());
          if (p.getModel() == null || p.getModel().isEmpty()) {
            lbModel.setText("отсутствует");
          } else {
            lbModel.setText(p.getModel());
          }
          if (p.getSerial() == null || p.getSerial().isEmpty()) {
            lbSerial.setText("отсутствует");
          } else {
            lbSerial.setText(p.getSerial());
          }
          if (p.getVersion() == null || p.getVersion().isEmpty()) {
            lbVersion.setText("отсутствует");
          } else {
            lbVersion.setText(p.getVersion());
          }
          // A manufacture time of 0 counts as missing; other values are formatted with
          // TimeUtils.formatTimeInSecSince2000.
          if (p.getMade() == 0) {
            lbMadeAt.setText("отсутствует");
          } else {
            lbMadeAt.setText(TimeUtils.formatTimeInSecSince2000(p.getMade()));
          }
          a_info.setEnabled(true);
        } else {
          bitView.setOption(0);
          lbModel.setText("отсутствует");
          lbSerial.setText("отсутствует");
          lbVersion.setText("отсутствует");
          lbMadeAt.setText("отсутствует");
          a_info.setEnabled(false);
        }
      }
    }
    private final Font SMALL = new Font(Font.DIALOG, Font.PLAIN, 10);

    /**
     * Read-only text fields rather than labels, so the user can still select and copy the values.
     */
    private JTextField _createDinamicLabel() {
      JTextField lab = new JTextField(24);
      lab.setHorizontalAlignment(SwingConstants.LEFT);
      lab.setFont(SMALL);
      lab.setEditable(false);
      return lab;
    }

    private JLabel _createStaticLabel(String title, int align) {
      JLabel lab = new JLabel(title);
      lab.setHorizontalAlignment(align);
      lab.setFont(SMALL);
      return lab;
    }

    /**
     * Two-column grid of caption and value rows, followed by the options row and a status
     * sub-panel spanning both columns that takes the remaining height.
     */
    private void init() {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(1, 1, 1, 1);
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.ipady = 2;
      gbc.ipadx = 2;
      gbc.fill = GridBagConstraints.BOTH;
      int y = 0;
      add(_createStaticLabel("Адрес:", SwingConstants.LEFT), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
      add(lbAddress = _createDinamicLabel(), OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0));
      add(_createStaticLabel("CPUID:", SwingConstants.LEFT), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
      add(lbCpuid = _createDinamicLabel(), OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0));
      add(_createStaticLabel("Модель:", SwingConstants.LEFT), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
      add(lbModel = _createDinamicLabel(), OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0));
      add(_createStaticLabel("SN:", SwingConstants.LEFT), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
      add(lbSerial = _createDinamicLabel(), OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0));
      add(_createStaticLabel("Выпуск:", SwingConstants.LEFT), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
      add(lbMadeAt = _createDinamicLabel(), OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0));
      add(_createStaticLabel("Версия ПО:", SwingConstants.LEFT), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
      add(lbVersion = _createDinamicLabel(), OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0));
      add(_createStaticLabel("Опции:", SwingConstants.LEFT), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
      add(bitView, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0));

      OfficePanel p = new OfficePanel(new GridBagLayout());
      p.add(_createStaticLabel("Аппаратный статус", SwingConstants.CENTER), OfficeUtils.bc(gbc, 0, 0, 1, 1, 1.0, 0));
      p.add(hwInfo, OfficeUtils.bc(gbc, 0, 1, 1, 1, 1.0, 1.0));

      p.add(_createStaticLabel("Программный статус", SwingConstants.CENTER), OfficeUtils.bc(gbc, 1, 0, 1, 1, 1.0, 0));
      p.add(swInfo, OfficeUtils.bc(gbc, 1, 1, 1, 1, 1.0, 1.0));

      add(p, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 1.0));
      setBorder(new EmptyBorder(4, 4, 4, 4));
    }

  }

  /**
   * Row of labels, one per option bit, that turn green when that bit is set in the module's
   * options.
   */
  class BitView extends OfficePanel {

    private OfficeGradientLabel[] bitsLabel;
    private int[] codes;

    public BitView(BitViewParam[] bits) {
      init(bits);
    }

    public void setOption(long option) {
      for (int i = 0; i < codes.length; i++) {
        // A label is green when any bit of its code appears in the option value.
        if ((codes[i] & option) != 0) {
          bitsLabel[i].setGreen();
        } else {
          bitsLabel[i].setDefault();
        }
      }
    }

    private void init(BitViewParam[] b) {
      // Two rows with half as many columns as parameters; the six parameters passed by ModuleInfo
      // give 2 by 3.
      setLayout(new GridLayout(2, b.length / 2, 1, 1));
      Border border = BorderFactory.createEmptyBorder(2, 2, 2, 2);
      Font font = new Font(Font.DIALOG, Font.PLAIN, 10);
      codes = new int[b.length];
      bitsLabel = new OfficeGradientLabel[b.length];
      for (int i = 0; i < b.length; i++) {
        codes[i] = b[i].code;
        bitsLabel[i] = new OfficeGradientLabel(b[i].memo, SwingConstants.CENTER);
        bitsLabel[i].setToolTipText(b[i].tooltip);
        bitsLabel[i].setBorder(border);
        bitsLabel[i].setFont(font);
        add(bitsLabel[i]);
      }
    }
  }

  /**
   * One option bit for BitView: the bit mask code, the short text memo shown on the label, and its
   * tooltip.
   */
  class BitViewParam {

    String tooltip;
    String memo;
    int code;

    public BitViewParam(int code, String memo, String tooltip) {
      this.code = code;
      this.tooltip = tooltip;
      this.memo = memo;
    }
  }

  /**
   * Sets the look and feel before any window is created; the first argument "expert" sets the
   * expert flag passed to the constructor.
   */
  public static void main(final String... args) {
    STUtilities.setLookAndFeel();
    boolean expert = args != null && args.length > 0 && args[0].equals("expert");
    new ST450Config(expert).setVisible();
  }

}
