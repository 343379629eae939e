/*
 * Runs as an applet that builds a control panel for a video matrix switcher. It reads the unit's
 * state through a command processor addressed to a form path on the applet's host, and sends each
 * user change back as a command. init reads all properties once, sizes the routing matrix from
 * them and builds the matrix window, tool frames and listeners. start then creates the dispatcher
 * (which starts a periodic refresh), fills presets and calls InitSwitch, and only after that
 * raises fActionEnabled so control events become commands. fUpdateEnabled gates the timer refresh,
 * and fPresetMode makes matrix clicks edit a local preset routing instead of the live one.
 */
package mivarex;

import com.renberen.cmdmngr.CmdManager;
import com.renberen.cmdmngr.ParameterChangeListener;
import com.renberen.cmdproc.ResourceManager;
import com.renberen.cmdproc.SimTerminal;
import com.renberen.cmdproc.TCmdProcessor;
import com.renberen.gmodules.CJSlider;
import com.renberen.gmodules.CSliderEventListener;
import com.renberen.gmodules.TextLimitField;
import com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as its own listener for buttons, combo boxes, tab changes, network text edits, the
 * equalizer slider, name-field focus and matrix routing callbacks; actionPerformed tells most
 * sources apart by action command string rather than by object.
 */
public final class LinxDVI extends JApplet
    implements MatrixChangeListener, ActionListener, ChangeListener, DocumentListener, CSliderEventListener, FocusListener
{
  static final long serialVersionUID = 1L;
  public static final String WCP_VERSION = "1.4.2";
  public static final String IMAGE_RES_PATH = "resources/images/";
  public static final Color FLabelColor = new Color(0, 0, 164);  
  /**
   * Action commands matched in actionPerformed. Events carrying the two type-selector commands
   * arrive with a String as their source, and actionPerformed hands that string to SetInputType or
   * SetOutputType.
   */
  private static final String INPUT_NAMEBOX_ACTRSTR = "_actinnmfld_";
  private static final String OUTPUT_NAMEBOX_ACTRSTR = "_actoutnmfld_";
  private static final String INPUT_TYPE_SEL_ACTSTR = "_intypslactsr_";
  private static final String OUTPUT_TYPE_SEL_ACTSTR = "_outtypslactsr_";
  private final String ParsErrorHStr = " Error ";
  private final String CUR_RTNG_STR = " Current Routing ";
  /**
   * Offered baud rates; InitSwitch selects the entry equal to the unit's reported rate, and the
   * chosen item is sent as it stands.
   */
  private final String[] BaudRateBoxItems = {"9600", "19200", "38400", "57600", "115200"};
  /**
   * Dispatch mode for CmdDispatcher.ParameterChanged: after the command, all properties are reread
   * and InitSwitch redraws the panel.
   */
  public static final int CMD_DISPATCH_NORMAL = -1;
  /**
   * Dispatch mode that sends the command without rereading. Batches use it for every step but the
   * last, which uses CMD_DISPATCH_NORMAL so the panel is redrawn only once.
   */
  public static final int CMD_DISPATCH_NO_REINIT = -2;
  /**
   * Command ID that ParameterChanged does not send; it only sets fUpdateEnabled from the Boolean
   * parameter, letting callers pause or resume the periodic refresh.
   */
  public static final int SERVICE_SET_SYNC_ENABLE_STATUS = 10000;

  /**
   * Icon files handed to RoutingMatrix for its cell states.
   */
  private final String MATRIX_ICON_NAMES[] = {"mtx_cell_off.gif", "mtx_cell_active.gif", "mtx_cell_missing.gif",
      "mtx_cell_preset.gif", "mtx_cell_dual_dvi.gif"};
  /**
   * Icons for the input and output type buttons, passed to each PortTypeSelector that
   * DoMortonLayout builds.
   */
  private final String TYPE_SELECTOR_ICON_NAMES[] = {"intype_rgb.gif", "intype_dvi.gif", "intype_ypbpr.gif", "intype_dual_dvi.gif", "intype_hdsdi.gif", "intype_fiber.gif", "intype_scaler.gif"};
  private RoutingMatrix SwitchMatrix;
  private TitledBorder MatrixModeBorder;
  /**
   * Gates the periodic refresh in CmdDispatcher.actionPerformed. It is lowered while a command is
   * sent, while a name field has focus and while a preset is edited or previewed. Most of these
   * sections save and restore it rather than simply resetting it.
   */
  private boolean fUpdateEnabled;
  SwitchCmdManager pSwitchCmdManager;
  CmdDispatcher pCmdDispatcher;
  SimTerminal CmdTerminal;
  /**
   * Parent for confirmation and error dialogs; init sets it to the applet for the Linx product and
   * to the matrix frame for the Morton product.
   */
  Component DlgParent;
  SwitcherProductConfiguration pProdConfig;

  /**
   * Numbers of matrix inputs and outputs read in init; every per-port array and tokenizer loop
   * below is sized by these.
   */
  protected int MatrixInputSize;
  protected int MatrixOutputSize;
  /**
   * Routing of each preset: one row per preset and one input number per output, 0 meaning no
   * source. InitPresets parses it, and the preset combo boxes index it by their selected index.
   */
  private int PresetRoutes[][];
  /**
   * When false, actionPerformed ignores every event. It stays false through init and is set at the
   * end of start. The fill methods (InitSwitch, InitPresets, InitEDIDLists) clear it and restore
   * the saved value, so their own setText and setSelected calls send no commands.
   */
  private boolean fActionEnabled = false;
  /**
   * Live routing kept while the preset-build view shows a preset, so that unchecking the view can
   * put it back; ExecutePresetMode clears it when preset mode ends.
   */
  private int SavedRoutes[];
  /**
   * Single-level undo for Ctrl+Z: the routing before the last all-outputs route or preset load.
   * MainKeyListener consumes it and sets it to null.
   */
  private int UndoRoutes[];
  /**
   * Per-line port types derived in init from the installed card codes, two entries per card, and
   * handed to the PortTypeSelector instances built in DoMortonLayout.
   */
  private int InputPortTypeBuf[];
  private int OutputPortTypeBuf[];
  /**
   * Masks of lines that may be routed, bit i for line i+1; -1 enables every line. InitSwitch
   * clears the bit of the second port of each dual-link pair, and DoMortonLayout ANDs the mask
   * into the routing masks.
   */
  private int InputLineDisableMask;
  private int OutputLineDisableMask;
  JButton MortonCfgBtn;
  JButton MortonPrstLoadBtn;
  JButton AdvSettingsBtn;
  JButton MortonEDIDBtn;
  JButton MortonSysBtn;
  JButton MortonInfoBtn;
  JToggleButton MortonPrstSaveBtn;
  JButton AsngRulerBtn;
  JButton HtPlgAllBtn;
  JButton TermButton;
  JToggleButton HtPlgEnableBtn;

  InputTimingFrame pInputTimingFrame = null;
  OutputTimingFrame pOutputTimingFrame = null;
  ScalerSetupFrame pScalerFrame = null;
  AdvSettingsFrame pAdvSetFrame = null;
  CJSlider EQSlider;
  JFrame MortonCfgFrame;
  JFrame MortonPrstLoadFrame;
  JFrame MortonLdPresetFrame;
  JFrame MortonEDIDFrame;
  JFrame MortonSysFrame;
  JFrame MortonInfoFrame;
  JFrame MortonPrstManageFrame;
  JPanel CenterPanel;
  JPanel MostUpperPanel;
  JPanel TypeContPanel;
  JPanel StatePanelCont;
  JPanel OutputsGapPanel = new JPanel();
  JLabel InputsLabel;
  JLabel OutputsLabel;
  JPanel MatrixContainer = new JPanel();
  JFrame MortonFrame = new JFrame();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel MatrixPanel = new JPanel(new GridBagLayout());
  JPanel ControlPanelContainer = new JPanel();
  JPanel PresetPanelContainer = new JPanel();
  JPanel SystemPanelContainer = new JPanel(new GridBagLayout());
  RoutingRuler pRoutingRuler = null;
  JPanel SysInfoContainer = new JPanel(new GridBagLayout());
  JPanel EDIDListContainer = new JPanel();
  JPanel InfoContainer = new JPanel();
  JPanel InputConfigPanel = new JPanel();
  JTabbedPane CtrTabPane = new JTabbedPane();
  JTextField InputNameField = new JTextField();
  JTextField OutputNameField = new JTextField();
  ModSelIndComboBox InputNumBox;
  ModSelIndComboBox OutputNumBox;
  ModSelIndComboBox SaveEDIDOutpNumBox;
  JComboBox PresetViewListBox;
  JCheckBox PresetPreviewChkBox;
  JComboBox InputSrcSelBox;
  JComboBox OutputSrcSelBox;
  JButton InputTmgBtn;
  JButton OutpTmgBtn;
  JButton ScalerBtn;
  JButton PresetLoadBtn;
  /**
   * True while a preset is being built. Matrix clicks then change only the drawn routing (see
   * OutputRoutingChanged), InitSwitch leaves the routing alone and the refresh is paused.
   */
  private boolean fPresetMode;
  InputTerminalStatusPanel InputStatePanel;
  PortTypeSelector InputTypeSelector;
  PortTypeSelector OutputTypeSelector;
  JPanel InputTypeSelButtonPanel;
  Box OutputTypeSelButtonPanel;
  JButton NetsApplyButton = new JButton();
  JTextField HostNameField = new JTextField();
  JTextField SMaskField = new JTextField();
  JTextField GtwField = new JTextField();
  JPanel NetSetContainer = new JPanel(new GridBagLayout());
  JButton NetsCancelButton = new JButton();
  JTextField IPAddressField = new JTextField();
  JLabel ProdIDTitleLabel = new JLabel("Product ID:");
  JLabel MACAddrTitleLabel = new JLabel("MAC Address:");
  JLabel SerNumTitleLabel = new JLabel("Serial Number:");
  JLabel FirmVerTitleLabel = new JLabel("Firmware Version:");
  JLabel WCPVerTitleLabel = new JLabel("WCP Version:");
  JLabel WCPVersionLabel = new JLabel(WCP_VERSION);
  JLabel FrmwVLabel = new JLabel();
  JLabel ProductIDLabel = new JLabel();
  JLabel MACAddrLabel = new JLabel();
  JLabel SerNumberLabel = new JLabel();
  JLabel BoardTempLabel = new JLabel("0");
  JLabel MaxBoardTempLabel = new JLabel("0");
  JLabel InputNameLabel = new JLabel();
  JLabel OutpNameLabel = new JLabel();
  JComboBox PresetBuildListBox = new JComboBox();
  JButton PresetSaveBtn = new JButton();
  JButton PresetDelBtn = new JButton();
  JPanel jPanel2 = new JPanel();
  JCheckBox PresetBuildViewChkBox = new JCheckBox();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JPanel SerPortContainer = new JPanel(new GridBagLayout());
  JComboBox BaudRateBox = new JComboBox(BaudRateBoxItems);
  JCheckBox EchoChckBox = new JCheckBox();

  JPanel OutputConfigPanel = new JPanel();
  JPanel jPanel5 = new JPanel();
  Border border12 = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
  JPanel jPanel8 = new JPanel();
  JLabel OutputDisplayEDIDLabel = new JLabel();
  JPanel jPanel9 = new JPanel();
  JLabel EDIDListDispIDLabel = new JLabel();
  JButton EDIDSaveBtn = new JButton();
  JButton EDIDRenameBtn = new JButton();
  JButton EDIDDelBtn = new JButton();
  JRadioButton InputDirectEDIDRbtn = new JRadioButton();
  JRadioButton InputFixedEDIDRbtn = new JRadioButton();
  JCheckBox PRILowResRbtn = new JCheckBox();
  JCheckBox PRILowestNumRbtn = new JCheckBox();
  JRadioButton OutputDisplayEDIDRbtn = new JRadioButton();
  JRadioButton OutputEmulEDIDRbtn = new JRadioButton();
  ButtonGroup EDIDInpModeBtnGroup;
  ButtonGroup EDIDPriBtnGroup;
  ButtonGroup EDIDOutModeBtnGroup;
  EDIDListBox InputEDIDListBox;
  EDIDListBox OutputEDIDListBox;
  EDIDListBox EDIDMngListBox;
  JPanel jPanel10 = new JPanel();
  JLabel jLabel7 = new JLabel();
  Border border14 = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
  Border border15 = new TitledBorder(border14, " Select display ID to save into the list");
  JLabel EDIDMngListDispIDLabel = new JLabel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  GridBagLayout gridBagLayout5 = new GridBagLayout();
  GridBagLayout gridBagLayout7 = new GridBagLayout();
  GridBagLayout gridBagLayout8 = new GridBagLayout();
  GridBagLayout gridBagLayout9 = new GridBagLayout();
  GridBagLayout gridBagLayout10 = new GridBagLayout();
  GridBagLayout gridBagLayout11 = new GridBagLayout();
  JButton InpApplyAllBtn = new JButton();
  JButton OutpApplyAllBtn = new JButton();
  JPanel jPanel6 = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JCheckBox FullMatrixChkBox = new JCheckBox();
  JButton ExitPrstModeBtn = new JButton();
  JPanel jPanel1 = new JPanel();
  FlowLayout flowLayout2 = new FlowLayout(FlowLayout.CENTER, 10, 0);
  
  /**
   * Builds the whole panel before start runs. It reads all unit properties once, derives matrix
   * size, card port types and card layout from them, then creates the matrix, tool frames and
   * listeners. Any exception is printed and leaves the panel partly built. Order matters:
   * properties must be read before sizes are parsed, and the EDID and number boxes must exist
   * before jbInit places them. jbInit must run before the icon buttons are set up, because
   * SetupMortonButton copies the Load button's size.
   */
  @Override
  public void init()
  {
    try
    {
      // Tries the Windows classic look and feel first and falls back to the platform's own; if
      // both fail, only a message is printed and the default look and feel stays.
      try
      {
        System.setProperty("swing.noxp", "true");
        UIManager.setLookAndFeel(new WindowsClassicLookAndFeel());
      }
      catch (Exception e)
      {
        System.out.println("Classic look and feel init error: " + e.getMessage());
        try
        {
          System.setProperty("swing.noxp", "true");
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e1)
        {
          System.out.println("L&F init error: " + e1.getMessage());
        }
      }

      pProdConfig = new SwitcherProductConfiguration();
      // The product is set here, so the Morton branches below are the ones taken.
      pProdConfig.ProductID = SwitcherProductConfiguration.PRODUCT_MORTON;

      String FullGoformPath = null;
      switch (pProdConfig.ProductID)
      {
        case SwitcherProductConfiguration.PRODUCT_LINX:
        {
          FullGoformPath = "goform/DVS1650GoForm/DVS1650GoForm";
          DlgParent = this;
          break;
        }
        case SwitcherProductConfiguration.PRODUCT_MORTON:
        {
          FullGoformPath = "goform/MORTONGoForm/MORTONGoForm";
          DlgParent = MortonFrame;
        }
      }

      // The form path is made absolute against the applet's code base, so commands go to the host
      // that served the applet.
      FullGoformPath = (getCodeBase().toString() + FullGoformPath);
      // Set up before any image is loaded, because SetupMortonButton, CreateMortonFrame and jbInit
      // fetch images through ResourceManager.GetResource.
      new ResourceManager("http://" + getCodeBase().getHost() + "/swres.jar");
      InputEDIDListBox = new EDIDListBox();
      OutputEDIDListBox = new EDIDListBox();
      EDIDMngListBox = new EDIDListBox();
      EDIDInpModeBtnGroup = new ButtonGroup();
      EDIDPriBtnGroup = new ButtonGroup();
      EDIDOutModeBtnGroup = new ButtonGroup();
      MortonCfgBtn = new JButton();
      MortonPrstLoadBtn = new JButton();
      MortonPrstSaveBtn = new JToggleButton();
      MortonEDIDBtn = new JButton();
      MortonSysBtn = new JButton();
      MortonInfoBtn = new JButton();
      AsngRulerBtn = new JButton();
      HtPlgAllBtn = new JButton();
      HtPlgEnableBtn = new JToggleButton();
      AdvSettingsBtn = new JButton("Advanced Settings");
      TermButton = new JButton("Terminal");
      HtPlgAllBtn.setEnabled(false);
      OutputLineDisableMask = -1;
      InputLineDisableMask = -1;
      fPresetMode = false;
      MatrixModeBorder = new TitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), CUR_RTNG_STR, TitledBorder.RIGHT,
          TitledBorder.ABOVE_BOTTOM);
      MatrixModeBorder.setTitleColor(new Color(99, 82, 8));
      MatrixModeBorder.setTitleFont(new java.awt.Font("Monospaced", Font.BOLD, 14));
      // The command processor gets the ID-to-name table from CreateSwitcherCmdVector, and
      // SwitchCmdManager wraps it. ReadAllProperties fills the property cache that every
      // Get...Property call below reads, so it has to come first.
      TCmdProcessor pCmdProcessor = new TCmdProcessor(CreateSwitcherCmdVector());
      pCmdProcessor.SetConnectTimeout(25000);
      pCmdProcessor.SetFullPath(FullGoformPath, -1);
      pSwitchCmdManager = new SwitchCmdManager(pCmdProcessor);
      pSwitchCmdManager.ReadAllProperties();
      pProdConfig.SystemConfigOptions = pSwitchCmdManager.GetSystemProperty("SYSTEM_CONFIG_OPTIONS");
      // The Linx unit reports one size, which is used for both sides; the Morton unit reports two
      // numbers.
      switch (pProdConfig.ProductID)
      {
        case SwitcherProductConfiguration.PRODUCT_LINX:
        {
          MatrixOutputSize = MatrixInputSize = pSwitchCmdManager.GetSwitchProperty("SWITCH_MATRIX_SIZE");
          break;
        }
        case SwitcherProductConfiguration.PRODUCT_MORTON:
        {
          // The first token is the input count and the second the output count; for example, "16
          // 8" gives 16 inputs and 8 outputs.
          StringTokenizer tknz = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_MATRIX_SIZE"), " ");
          MatrixInputSize = Integer.parseInt(tknz.nextToken());
          MatrixOutputSize = Integer.parseInt(tknz.nextToken());
        }
        default:
          break;
      }
      // Fills the three EDID list boxes created just above; jbInit places them afterwards.
      InitEDIDLists();
      // Created before jbInit because jbInit sizes and lays them out; their items come later from
      // DoMortonLayout.
      InputNumBox = new ModSelIndComboBox();
      OutputNumBox = new ModSelIndComboBox();
      SaveEDIDOutpNumBox = new ModSelIndComboBox();
      jbInit();
      
      // Runs after jbInit because SetupMortonButton takes its minimum size from PresetLoadBtn,
      // which jbInit creates.
      SetupMortonButton(MortonCfgBtn, "ctp_config.gif", "Configuration");
      SetupMortonButton(MortonPrstLoadBtn, "ctp_prst_load.gif", "Load preset");
      SetupMortonButton(MortonPrstSaveBtn, "ctp_prst_mngm.gif", "Create preset");
      SetupMortonButton(MortonEDIDBtn, "ctp_edid.gif", "EDID Management");
      SetupMortonButton(MortonSysBtn, "ctp_system.gif", "System");
      SetupMortonButton(MortonInfoBtn, "ctp_info.gif", "Info");
      SetupMortonButton(AsngRulerBtn, "asgnr.gif", "Route assignment ruler");
      SetupMortonButton(HtPlgEnableBtn, "htplg_enable.gif", "Enable HotPlug");
      SetupMortonButton(HtPlgAllBtn, "htplg_all.gif", "Apply HotPlug to all inputs");
      
      AdvSettingsBtn.addActionListener(this);
      TermButton.addActionListener(this);
      ExitPrstModeBtn.addActionListener(this);
      MortonCfgBtn.addActionListener(this);
      MortonPrstLoadBtn.addActionListener(this);
      MortonPrstSaveBtn.addActionListener(this);
      MortonEDIDBtn.addActionListener(this);
      MortonSysBtn.addActionListener(this);
      MortonInfoBtn.addActionListener(this);
      AsngRulerBtn.addActionListener(this);
      HtPlgEnableBtn.addActionListener(this);
      HtPlgAllBtn.addActionListener(this);

      // actionPerformed compares each event's command with these strings, so each must stay
      // distinct apart from the pairs that share one on purpose.
      AdvSettingsBtn.setActionCommand("_advstgbtnactstr_");
      TermButton.setActionCommand("_termbtntactstr_");
      ExitPrstModeBtn.setActionCommand("_prtmextbtactstr_");
      MortonCfgBtn.setActionCommand("_mrtbtn_cfgactstr_");
      MortonPrstLoadBtn.setActionCommand("_mrtbtn_prstldactstr_");
      MortonPrstSaveBtn.setActionCommand("_mrtbtn_prstmngmctstr_");
      MortonEDIDBtn.setActionCommand("_mrtbtn_edidactstr_");
      MortonSysBtn.setActionCommand("_mrtbtn_sysactstr_");
      MortonInfoBtn.setActionCommand("_mrtbtn_infoactstr_");
      AsngRulerBtn.setActionCommand("_rtsulerbtnactstr_");
      HtPlgEnableBtn.setActionCommand("_htplgenblbtnactstr_");
      HtPlgAllBtn.setActionCommand("_htplgaplallbtnactstr_");

      FullMatrixChkBox.addActionListener(this);
      FullMatrixChkBox.setActionCommand("_fmtxchbxactstr_");
      BaudRateBox.addActionListener(this);
      BaudRateBox.setActionCommand("_baudratebxactstr_");
      EchoChckBox.addActionListener(this);
      EchoChckBox.setActionCommand("_echochkbxactstr_");
      EDIDSaveBtn.addActionListener(this);
      EDIDRenameBtn.addActionListener(this);
      EDIDDelBtn.addActionListener(this);
      EDIDSaveBtn.setActionCommand("_edidsavebtnactstr_");
      EDIDRenameBtn.setActionCommand("_edidrnmbtnactstr_");
      EDIDDelBtn.setActionCommand("_ediddelbtnactstr_");

      OutputDisplayEDIDRbtn.addActionListener(this);
      OutputEmulEDIDRbtn.addActionListener(this);
      InputSrcSelBox.addActionListener(this);
      InputSrcSelBox.setActionCommand("_insrcselbxactstr_");
      OutputSrcSelBox.addActionListener(this);
      OutputSrcSelBox.setActionCommand("_outsrcselbxactstr_");
      OutputDisplayEDIDRbtn.setActionCommand("_outpdispedidrbtnactstr_");
      // Paired radio buttons and check boxes share one command, so a single branch in
      // actionPerformed serves both and reads which one is selected.
      OutputEmulEDIDRbtn.setActionCommand(OutputDisplayEDIDRbtn.getActionCommand());
      PRILowResRbtn.addActionListener(this);
      PRILowestNumRbtn.addActionListener(this);
      PRILowResRbtn.setActionCommand("_inpedidprirbtactstr_");
      PRILowestNumRbtn.setActionCommand(PRILowResRbtn.getActionCommand());
      OutputEDIDListBox.addActionListener(this);
      OutputEDIDListBox.setActionCommand("_outpedidlistbxactstr_");
      InputEDIDListBox.addActionListener(this);
      InputEDIDListBox.setActionCommand("_inpedidlistbxactstr_");
      InputDirectEDIDRbtn.addActionListener(this);
      InputFixedEDIDRbtn.addActionListener(this);
      InputDirectEDIDRbtn.setActionCommand("_inpedidmoderbtactstr_");
      InputFixedEDIDRbtn.setActionCommand(InputDirectEDIDRbtn.getActionCommand());

      PresetDelBtn.addActionListener(this);
      PresetDelBtn.setActionCommand("_prstdelbtnactstr_");
      PresetSaveBtn.addActionListener(this);
      PresetSaveBtn.setActionCommand("_prstsavebtnactstr_");
      PresetBuildViewChkBox.addActionListener(this);
      PresetBuildViewChkBox.setActionCommand("_prstbuildprvchbxactstr_");
      PresetPreviewChkBox.addActionListener(this);
      PresetPreviewChkBox.setActionCommand("_prstprvchbxactstr_");
      PresetLoadBtn.addActionListener(this);
      PresetLoadBtn.setActionCommand("_prstldbtnactstr_");
      PresetBuildListBox.addActionListener(this);
      PresetBuildListBox.setActionCommand("_prstbuildbxactstr_");
      PresetViewListBox.addActionListener(this);
      PresetViewListBox.setActionCommand("_prstnamesbxactstr_");
      InputNumBox.addActionListener(this);
      OutputNumBox.addActionListener(this);
      InputNumBox.setActionCommand("_innumboxactstr_");
      OutputNumBox.setActionCommand("_outnumboxactstr_");
      InputNameField.addActionListener(this);
      InputNameField.addFocusListener(this);
      InputNameField.setActionCommand(INPUT_NAMEBOX_ACTRSTR);
      OutputNameField.addActionListener(this);
      OutputNameField.addFocusListener(this);
      OutputNameField.setActionCommand(OUTPUT_NAMEBOX_ACTRSTR);
      InpApplyAllBtn.addActionListener(this);
      OutpApplyAllBtn.addActionListener(this);
      InpApplyAllBtn.setActionCommand("_inpallbtnactstr_");
      OutpApplyAllBtn.setActionCommand("_outpallbtnactstr_");
      
      //switch matrix initialization
      SwitchMatrix = new RoutingMatrix(IMAGE_RES_PATH, MatrixInputSize, MatrixOutputSize, MATRIX_ICON_NAMES, this);
      // These panels and SwitchMatrix must exist before the first DoMortonLayout call, which fills
      // and resizes them.
      MostUpperPanel = new JPanel();
      OutputsGapPanel = new JPanel();
      TypeContPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      CenterPanel = new JPanel(new GridBagLayout());
      StatePanelCont = new JPanel(new GridBagLayout());
      OutputsLabel = new JLabel("<html>O<br>U<br>T<br>P<br>U<br>T<br>S</html>", JLabel.CENTER);
      OutputsLabel.setForeground(RoutingMatrix.OUTPUT_NAME_COLOR);
      OutputsLabel.setFont(new Font("Serif", Font.BOLD, 14));
      InputsLabel = new JLabel("I  N  P  U  T  S", JLabel.CENTER);
      InputsLabel.setForeground(RoutingMatrix.INPUT_NAME_COLOR);
      InputsLabel.setFont(OutputsLabel.getFont());
      MostUpperPanel.add(InputsLabel);
      
      //input port types of the installed cards, two ports per card
      InputPortTypeBuf = new int[MatrixInputSize];
      int typeIndMain = 0, tmpPortType, tmpSlavePortType;
      StringTokenizer tknz = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_INPUT_CARD_TYPES"), " ");
      while (tknz.hasMoreTokens())
      {
        switch (Integer.parseInt(tknz.nextToken()))
        {
          case 2:
          {
            tmpSlavePortType = tmpPortType = PortTypeSelector.PORT_TYPE_DVI_RGB;
            break;
          }
          case 3:
          {
            tmpSlavePortType = tmpPortType = PortTypeSelector.PORT_TYPE_DVI;
            break;
          }
          case 4:
          {
            // With dual link enabled, the card's first line is marked with the dual-link type and
            // its second keeps the single-link type.
            if (pProdConfig.IsDualLinkEnabled())
            {
              tmpPortType = PortTypeSelector.PORT_TYPE_DUAL_DVI_RGB;
              tmpSlavePortType = PortTypeSelector.PORT_TYPE_DVI_RGB;
            }
            else
              tmpSlavePortType = tmpPortType = PortTypeSelector.PORT_TYPE_DVI_RGB;
            break;
          }
          case 6:
          {
            tmpSlavePortType = tmpPortType = PortTypeSelector.PORT_TYPE_HDSDI;
            break;
          }
          case 8:
          {
            tmpSlavePortType = tmpPortType = PortTypeSelector.PORT_TYPE_FIBER;
            break;
          }
          default:
          {
            tmpSlavePortType = tmpPortType = -1;
            break;
          }
        }
        InputPortTypeBuf[typeIndMain++] = tmpPortType;
        InputPortTypeBuf[typeIndMain++] = tmpSlavePortType;
      }
      
      //output port types of the installed cards, two ports per card
      OutputPortTypeBuf = new int[MatrixOutputSize];
      typeIndMain = 0;
      tknz = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT_CARD_TYPES"), " ");
      while (tknz.hasMoreTokens())
      {
        // Same pairing for output cards. Codes 5 and 13 share a branch, and with dual link enabled
        // only the card's first line gets the dual type.
        switch (Integer.parseInt(tknz.nextToken()))
        {
          case 1:
          {
            tmpSlavePortType = tmpPortType = PortTypeSelector.PORT_TYPE_DVI;
            break;
          }
          case 5:
          case 13: 
          {
            if (pProdConfig.IsDualLinkEnabled())
            {
              tmpPortType = PortTypeSelector.PORT_TYPE_DUAL_DVI;
              tmpSlavePortType = PortTypeSelector.PORT_TYPE_DVI;
            }
            else
              tmpSlavePortType = tmpPortType = PortTypeSelector.PORT_TYPE_DVI;
            break;
          }
          case 7:
          {
            if (pProdConfig.IsDualLinkEnabled() && pProdConfig.IsScalerEnabled())
            {
              tmpPortType = PortTypeSelector.PORT_TYPE_SCALER;
              tmpSlavePortType = PortTypeSelector.PORT_TYPE_SCALER;
            }
            else
              tmpSlavePortType = tmpPortType = PortTypeSelector.PORT_TYPE_SCALER;
            break;
          }
          case 9:
          {
            tmpSlavePortType = tmpPortType = PortTypeSelector.PORT_TYPE_FIBER;
            break;
          }
          default:
          {
            tmpSlavePortType = tmpPortType = -1;
            break;
          }
        }
        OutputPortTypeBuf[typeIndMain++] = tmpPortType;
        OutputPortTypeBuf[typeIndMain++] = tmpSlavePortType;
      }
      // SWITCH_CARD_LAYOUT holds two bit masks, one for input cards and one for output cards, with
      // bit i set when card i+1 is present; DoMortonLayout expands them to line masks.
      int InputCardLayout, OutputCardLayout;
      tknz = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_CARD_LAYOUT"), " ");
      InputCardLayout = Integer.parseInt(tknz.nextToken());
      OutputCardLayout = Integer.parseInt(tknz.nextToken());
      
      // Input type buttons sit in a centred row and output type buttons in a vertical box beside
      // the matrix; DoMortonLayout refills both.
      InputTypeSelButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
      OutputTypeSelButtonPanel = Box.createVerticalBox();
      
      //fall back to the full matrix layout if no cards are installed
      if (InputCardLayout == 0 || OutputCardLayout == 0)
      {
        JOptionPane.showMessageDialog(this, "To display the switcher's input/output card layout at least one input and one output card must be installed\n"
            + "Control panel will be displayed in full mode", " No input or output cards found", JOptionPane.WARNING_MESSAGE);
        DoMortonLayout(true, 0, 0);
        // The click only ticks the box, because actionPerformed ignores it while fActionEnabled is
        // still false. InitSwitch later reads the ticked box and keeps the full layout, and
        // disabling the box stops the user from leaving full mode.
        FullMatrixChkBox.doClick();
        FullMatrixChkBox.setEnabled(false);
      }
      else
        DoMortonLayout(false, InputCardLayout, OutputCardLayout);
      // Centre row: matrix, output type buttons and output names in columns 0-2; DoMortonLayout
      // puts the vertical OUTPUTS label or a gap panel in column 3.
      CenterPanel.add(SwitchMatrix, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(0, 5, 0, 5), 0, 0));
      CenterPanel.add(OutputTypeSelButtonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(22, 0, 0, 5), 0, 0));
      CenterPanel.add(SwitchMatrix.GetOutputNamesPanel(), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(20, 0, 0, 0), 0, 0));
      
      StatePanelCont.add(AsngRulerBtn, new GridBagConstraints(1, 0, 1, 1, 50, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, 
          new Insets(0, 5, 0, 0), 0, 0));
      StatePanelCont.add(HtPlgEnableBtn, new GridBagConstraints(2, 0, 1, 1, 50, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, 
          new Insets(0, 5, 0, 0), 0, 0));
      StatePanelCont.add(HtPlgAllBtn, new GridBagConstraints(3, 0, 1, 1, 50, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, 
          new Insets(0, 5, 0, 0), 0, 0));
      // Raised panel holding the six tool-window buttons in two rows of three; it spans the top
      // two rows of MatrixPanel.
      JPanel tmpPanel = new JPanel(new GridBagLayout());
      tmpPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white,
          Color.white, new Color(103, 101, 98), new Color(148, 145, 140)));
      tmpPanel.add(MortonCfgBtn, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(10, 10, 5, 5), 0, 0));
      tmpPanel.add(MortonPrstLoadBtn, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(10, 5, 5, 5), 0, 0));
      tmpPanel.add(MortonPrstSaveBtn, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(10, 5, 5, 10), 0, 0));
      tmpPanel.add(MortonEDIDBtn, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(5, 10, 10, 5), 0, 0));
      tmpPanel.add(MortonSysBtn, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(5, 5, 10, 5), 0, 0));
      tmpPanel.add(MortonInfoBtn, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(5, 5, 10, 10), 0, 0));
      // MatrixPanel rows: 0 title, 1 input names, 2 input type buttons, 3 matrix block, 4 status
      // and hot-plug buttons.
      MatrixPanel.add(MostUpperPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(0, 0, 0, 0), 0, 0));
      MatrixPanel.add(tmpPanel, new GridBagConstraints(1, 0, 1, 2, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(10, 0, 5, 10), 0, 0));
      MatrixPanel.add(SwitchMatrix.GetInputNamesPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(10, 5, 5, 0), 0, 0));
      JButton InTypButtons[] = InputTypeSelector.GetButtons();
      for (int i = 0; i < InTypButtons.length; i++)
        InputTypeSelButtonPanel.add(InTypButtons[i]);
      TypeContPanel.add(InputTypeSelButtonPanel);
      // The input type row is added only for multi-input units; on other units the selector is
      // still built, but its buttons stay off screen.
      if (pProdConfig.IsMultiInputSupported())
        MatrixPanel.add(TypeContPanel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 9, 0, 0), 0, 0));
      MatrixPanel.add(CenterPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(0, 0, 0, 0), 0, 0));
      MatrixPanel.add(StatePanelCont, new GridBagConstraints(0, 4, 2, 1, 100, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(10, 0, 0, 0), 0, 0));
      // Tab changes switch preset mode through stateChanged; the tab pane is shown only in the
      // Linx layout.
      CtrTabPane.addChangeListener(this);
      // Field initializers create many components when the applet is constructed, before init sets
      // the look and feel, so the trees are refreshed to pick it up. PresetPanelContainer sits in
      // its own frame and is refreshed separately.
      SwingUtilities.updateComponentTreeUI(this);
      SwingUtilities.updateComponentTreeUI(PresetPanelContainer);

      // Ctrl+Z undo works when either the applet or the matrix has keyboard focus.
      MainKeyListener pMainKeyLsnr = new MainKeyListener();
      addKeyListener(pMainKeyLsnr);
      SwitchMatrix.addKeyListener(pMainKeyLsnr);
      MortonFrame.validate();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("Fatal error occured while initializing the switch, reason: " + e.getMessage());
    }
  }

  /**
   * Rebuilds everything that depends on which lines are shown: the matrix layout, number-box
   * lists, routing ruler, input status panel, type selectors, label placement and frame size. It
   * runs from init, from the full-matrix check box and from every InitSwitch, so each refresh that
   * redraws the panel rebuilds these parts. With fFullMortonLayout set every line is routable, but
   * the card masks still go to AdjustMatrixLayout.
   */
  public void DoMortonLayout(boolean fFullMortonLayout, int InputCardLayout, int OutputCardLayout)
  {
    int InputMask = 0;
    int OutputMask = 0;
    int i, LineMask = 3;
    for (i = 0; i < MatrixInputSize; i++, LineMask <<= 2)
    {
      if ((InputCardLayout & (1 << i)) != 0)
        InputMask |= LineMask;
    }
    for (i = 0, LineMask = 3; i < MatrixOutputSize; i++, LineMask <<= 2)
    {
      if ((OutputCardLayout & (1 << i)) != 0)
        OutputMask |= LineMask;
    }
    // With no installed card the mask would stay 0; it is widened to -1 so all lines are shown
    // instead of none.
    if (InputMask == 0)
      InputMask = -1;
    if (OutputMask == 0)
      OutputMask = -1;
    int InRoutingMask = InputMask;
    int OutRoutingMask = OutputMask;
    // Full layout makes every line routable before the disable masks apply.
    if (fFullMortonLayout)
      OutRoutingMask = InRoutingMask = -1;
    // The disable masks from InitSwitch drop the second port of each dual-link pair from routing,
    // even in full layout.
    InRoutingMask &= InputLineDisableMask;
    OutRoutingMask &= OutputLineDisableMask;
    // When AdjustMatrixLayout returns false, the rest of the rebuild is skipped and the existing
    // boxes and panels stay as they are.
    if (!SwitchMatrix.AdjustMatrixLayout(InRoutingMask, OutRoutingMask, InputMask, OutputMask))
      return;
    // Lists the routable line numbers, each with a leading space; mask 0b1011 gives " 1", " 2" and
    // " 4". Code that reads the selected item trims it.
    ArrayList EnabledLinesTmpList = new ArrayList();
    for (int idx = 0; idx < MatrixInputSize; idx++)
    {
      if (((1 << idx) & InRoutingMask) != 0)
        EnabledLinesTmpList.add(" " + String.valueOf(idx + 1));
    }
    String[] EnabledInpLinesStr = (String[]) EnabledLinesTmpList.toArray(new String[EnabledLinesTmpList.size()]);
    // The old selected index is kept so it can be reapplied after the model is swapped;
    // SetSelIndex errors, such as an index beyond a shorter list, are ignored.
    int tmpInpIndex = InputNumBox.getSelectedIndex();
    InputNumBox.setModel(new DefaultComboBoxModel(EnabledInpLinesStr));
    EnabledLinesTmpList.clear();
    for (int idx = 0; idx < MatrixOutputSize; idx++)
    {
      if (((1 << idx) & OutRoutingMask) != 0)
        EnabledLinesTmpList.add(" " + String.valueOf(idx + 1));
    }
    String[] EnabledOutpLinesStr = (String[]) EnabledLinesTmpList.toArray(new String[EnabledLinesTmpList.size()]);
    int tmpOutpIndex = OutputNumBox.getSelectedIndex();
    OutputNumBox.setModel(new DefaultComboBoxModel(EnabledOutpLinesStr));
    SaveEDIDOutpNumBox.setModel(new DefaultComboBoxModel(EnabledOutpLinesStr));
    // The advanced settings frame shares the number-box models, so it is given the new ones.
    if (pAdvSetFrame != null)
    {
      pAdvSetFrame.InputBoxModel = InputNumBox.getModel();
      pAdvSetFrame.OutputBoxModel = OutputNumBox.getModel();
      pAdvSetFrame.PortNumBox.setModel(pAdvSetFrame.GroupSelBox.getSelectedIndex() == 0 ? pAdvSetFrame.InputBoxModel : pAdvSetFrame.OutputBoxModel);
    }
    // Actions are off while the old selections are reapplied, so reselecting does not run the
    // number-box handlers.
    boolean fSavedActionEnable = fActionEnabled;
    fActionEnabled = false;
    try
    {
      if (tmpInpIndex >= 0)
        InputNumBox.SetSelIndex(tmpInpIndex);
    }
    catch (Exception e)
    {}
    try
    {
      if (tmpOutpIndex >= 0)
        OutputNumBox.SetSelIndex(tmpOutpIndex);
    }
    catch (Exception e)
    {}
    fActionEnabled = fSavedActionEnable;
    // A new ruler is built for the current masks; InitSwitch then gives it the input and output
    // names.
    pRoutingRuler = new RoutingRuler(MatrixInputSize, MatrixOutputSize, InRoutingMask, OutRoutingMask);
    if (InputStatePanel != null)
      StatePanelCont.remove(InputStatePanel);
    // The old status panel is removed and replaced, because its contents depend on the routable
    // inputs.
    InputStatePanel = new InputTerminalStatusPanel(MatrixInputSize, InRoutingMask, this);
    StatePanelCont.add(InputStatePanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 6, 0, 0), 0, 0));
    // The new panel shows no signal status yet, so the next refresh tick must apply it again.
    if (pCmdDispatcher != null)
      pCmdDispatcher.PropCheckSum = 0;
    if (InputTypeSelector != null)
      TypeContPanel.remove(InputTypeSelButtonPanel);
    
    // The selector is rebuilt on every call, so InitSwitch's SetPortType call has to come after
    // DoMortonLayout.
    InputTypeSelector = new PortTypeSelector(TYPE_SELECTOR_ICON_NAMES, MatrixInputSize, InRoutingMask, InputPortTypeBuf, this, INPUT_TYPE_SEL_ACTSTR);
    InputTypeSelButtonPanel.removeAll();
    JButton InTypButtons[] = InputTypeSelector.GetButtons();
    for (i = 0; i < InTypButtons.length; i++)
      InputTypeSelButtonPanel.add(InTypButtons[i]);
    TypeContPanel.add(InputTypeSelButtonPanel);
    
    OutputTypeSelector = new PortTypeSelector(TYPE_SELECTOR_ICON_NAMES, MatrixOutputSize, OutRoutingMask, OutputPortTypeBuf, this, OUTPUT_TYPE_SEL_ACTSTR);
    OutputTypeSelButtonPanel.removeAll();
    JButton OutTypButtons[] = OutputTypeSelector.GetButtons();
    for (i = 0; i < OutTypButtons.length; i++)
    {
      OutputTypeSelButtonPanel.add(OutTypButtons[i]);
      OutputTypeSelButtonPanel.add(Box.createVerticalStrut(2));
    }
    Dimension MatrixSize = SwitchMatrix.GetMatrixLayout();
    // Centres the INPUTS title over the matrix through the flow gap. With 10 columns of 20-pixel
    // cells and a 90-pixel label, the gap is 100 - 45 = 55; a negative gap becomes 0.
    int InNamesOffset = (SwitchMatrix.GetCellSize().width * MatrixSize.width)/2 - InputsLabel.getPreferredSize().width/2;
    if (InNamesOffset < 0)
      InNamesOffset = 0;
    MostUpperPanel.setLayout(new FlowLayout(FlowLayout.LEFT, InNamesOffset, 0));
    CenterPanel.remove(OutputsLabel);
    CenterPanel.remove(OutputsGapPanel);
    // The vertical OUTPUTS label is shown only when it is shorter than the matrix; otherwise an
    // empty panel takes column 3, so the grid keeps the same shape.
    if (OutputsLabel.getPreferredSize().height < SwitchMatrix.GetCellSize().height * MatrixSize.height)
      CenterPanel.add(OutputsLabel,new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(20, 0, 0, 0), 0, 0));
    else
      CenterPanel.add(OutputsGapPanel,new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(0, 0, 0, 0), 0, 0));
    // The frame grows by one cell per column or row beyond 8. An 8x8 layout gives 420x430, and 10
    // columns of 20-pixel cells give a width of 460.
    MortonFrame.setSize(420 + (MatrixSize.width - 8) * SwitchMatrix.GetCellSize().width, 
        430 + (MatrixSize.height - 8) * SwitchMatrix.GetCellSize().height);
    MortonFrame.validate();
  }
  
  /**
   * Maps a unit equalizer value to a slider position. Values 0, 128 and 175 have fixed positions
   * 0, 28 and 58, and values above 175 scale linearly into 58..200; for example, 255 gives
   * 80*142/80 + 58 = 200, and 215 gives 5680/80 + 58 = 129.
   */
  protected void SetEqSliderPosition(int EqVal)
  {
    if (EqVal == 0)
      EQSlider.SetSliderValueEx(0);
    else if (EqVal == 128)
      EQSlider.SetSliderValueEx(28);
    else if (EqVal == 175)
      EQSlider.SetSliderValueEx(58);
    else
      EQSlider.SetSliderValueEx(((EqVal - 175) * 142/80) + 58);
  }
  
  /**
   * Inverse of SetEqSliderPosition. From position 58 up, the value is 175 plus the scaled
   * distance: 200 gives 255, and 129 gives 80*71/142 + 175 = 215. Below 58, a user move snaps the
   * knob to a fixed step and sends that step's value; when fAuto is set, positions below 58 send
   * nothing.
   */
  public void SliderValueChanged(boolean fAuto, String SliderName, int SliderPos)
  {
    if (SliderPos >= 58)
    {
      Integer EqVal = new Integer(80 * (SliderPos - 58)/142 + 175);
      int DispatchMode = CMD_DISPATCH_NORMAL;
      // With fAuto set the command skips the reread, so InitSwitch does not reposition the slider
      // after this call.
      if (fAuto)
        DispatchMode = CMD_DISPATCH_NO_REINIT;
      pCmdDispatcher.ParameterChanged(DispatchMode, InputNumBox.getSelectedIndex() + 1, TCmdProcessor.TCMD_INPUT_CABLE_EQ, EqVal);
    }
    else
      if (!fAuto)
    {
      int EqVal = 0;
      // Positions 0-10 snap to 0 and send 0, positions 11-39 snap to 28 and send 128, and
      // positions 40-57 snap to 58 and send 175.
      if (SliderPos <= 10)
        EQSlider.SetSliderValueEx(0);
      else if (SliderPos >= 11 && SliderPos <= 39)
      {
        EQSlider.SetSliderValueEx(28);
        EqVal = 128;
      }
      else if (SliderPos >= 40 && SliderPos <= 58)
      {
        EQSlider.SetSliderValueEx(58);
        EqVal = 175;
      }
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, InputNumBox.getSelectedIndex() + 1, TCmdProcessor.TCMD_INPUT_CABLE_EQ,
          new Integer(EqVal));
    }
  }
  
  /**
   * Loads the unit's EDID list into the three list boxes with actions off, so the boxes' selection
   * events send no load commands.
   */
  protected void InitEDIDLists()
  {
    boolean fSavedActionEnable = fActionEnabled;
    fActionEnabled = false;
    String[][] EDIDList = pSwitchCmdManager.GetEDIDList();
    InputEDIDListBox.SetList(EDIDList);
    OutputEDIDListBox.SetList(EDIDList);
    EDIDMngListBox.SetList(EDIDList);
    fActionEnabled = fSavedActionEnable;
  }
  
  /**
   * Creates the remaining controls and lays out the configuration, EDID, system, info, preset and
   * load-preset panels, wrapping each in its own frame. Last, it puts either the tab pane and
   * matrix (Linx) or a splash panel into the applet; in the splash case the matrix goes into
   * MortonFrame instead.
   */
  private void jbInit() throws Exception
  {
    InputSrcSelBox = new JComboBox();
    InputSrcSelBox.setMaximumSize(new Dimension(80, 21));
    InputSrcSelBox.setPreferredSize(new Dimension(80, 21));
    OutputSrcSelBox = new JComboBox();
    OutputSrcSelBox.setMaximumSize(new Dimension(80, 21));
    OutputSrcSelBox.setPreferredSize(new Dimension(80, 21));
    ScalerBtn = new JButton("Scaler");
    ScalerBtn.addActionListener(this);
    ScalerBtn.setActionCommand("_sclrbtnbtnstr_");
    InputTmgBtn = new JButton("Input Timing");
    InputTmgBtn.addActionListener(this);
    InputTmgBtn.setActionCommand("_inptmgbtnstr_");
    OutpTmgBtn = new JButton("Output Timing");
    OutpTmgBtn.addActionListener(this);
    OutpTmgBtn.setActionCommand("_outptmgactstr_");
    ControlPanelContainer.setLayout(gridBagLayout5);
    InputConfigPanel.setLayout(gridBagLayout4);
    MatrixContainer.setLayout(borderLayout1);
    MatrixContainer.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white,
        Color.white, new Color(103, 101, 98), new Color(148, 145, 140)));
    PresetPreviewChkBox = new JCheckBox("Preview preset's routing");
    PresetLoadBtn = new JButton();
    PresetViewListBox = new JComboBox();
    MatrixPanel.setBorder(MatrixModeBorder);
    TitledBorder tmpGroupBorder = new TitledBorder(border12, " Inputs ");
    tmpGroupBorder.setTitleColor(RoutingMatrix.INPUT_NAME_COLOR);
    InputConfigPanel.setBorder(tmpGroupBorder);
    InputNameLabel.setText("Name:");
    OutpNameLabel.setText("Name:");
    PresetPanelContainer.setLayout(gridBagLayout8);
    PresetSaveBtn.setMaximumSize(new Dimension(65, 23));
    PresetSaveBtn.setMinimumSize(new Dimension(65, 23));
    PresetSaveBtn.setPreferredSize(new Dimension(65, 23));
    PresetSaveBtn.setText("Save");
    PresetDelBtn.setText("Delete");
    jPanel2.setBorder(new TitledBorder(border12, " Preset List "));
    jPanel2.setLayout(gridBagLayout7);
    PresetBuildViewChkBox.setText("Show preset's routings");
    NetSetContainer.setBorder(new TitledBorder(border12, " Network Settings "));
    jLabel1.setText("Host Name:");
    jLabel2.setText("IP Address:");
    jLabel3.setText("Subnet Mask:");
    jLabel4.setText("Default Gateway:");
    // The input number box's preferred size is set first and then copied to every size limit of
    // both number boxes.
    InputNumBox.setPreferredSize(new Dimension(80, 21));
    InputNumBox.setMinimumSize(InputNumBox.getPreferredSize());
    InputNumBox.setMaximumSize(InputNumBox.getPreferredSize());
    OutputNumBox.setMinimumSize(InputNumBox.getPreferredSize());
    OutputNumBox.setMaximumSize(InputNumBox.getPreferredSize());
    OutputNumBox.setPreferredSize(InputNumBox.getPreferredSize());
    EchoChckBox.setText("Echo On");
    TitledBorder tmpGroupBorder2 = new TitledBorder(border12, " Outputs ");
    tmpGroupBorder2.setTitleColor(RoutingMatrix.OUTPUT_NAME_COLOR);
    OutputConfigPanel.setBorder(tmpGroupBorder2);
    OutputConfigPanel.setLayout(gridBagLayout2);
    jPanel5.setBorder(new TitledBorder(border12, " EDID Assignment "));
    jPanel5.setLayout(gridBagLayout3);
    InputDirectEDIDRbtn.setText("Dynamic:");
    InputFixedEDIDRbtn.setText("Fixed:");
    PRILowResRbtn.setText("Lowest Resolution");
    PRILowestNumRbtn.setText("Lowest Number");
    jPanel8.setBorder(new TitledBorder(border12, " EDID Selection"));
    jPanel8.setLayout(gridBagLayout1);
    OutputDisplayEDIDRbtn.setText("Pass Through:");
    OutputDisplayEDIDLabel.setText("current");
    OutputDisplayEDIDLabel.setForeground(FLabelColor);
    OutputDisplayEDIDLabel.setHorizontalAlignment(SwingConstants.LEFT);
    OutputEmulEDIDRbtn.setMaximumSize(new Dimension(95, 23));
    OutputEmulEDIDRbtn.setMinimumSize(new Dimension(95, 23));
    OutputEmulEDIDRbtn.setPreferredSize(new Dimension(95, 23));
    OutputEmulEDIDRbtn.setText("Emulated:");
    EDIDListContainer.setLayout(gridBagLayout11);
    jPanel9.setBorder(new TitledBorder(border12, " EDID List "));
    jPanel9.setLayout(gridBagLayout10);
    EDIDListDispIDLabel.setText("current");
    EDIDListDispIDLabel.setForeground(FLabelColor);
    EDIDListDispIDLabel.setHorizontalAlignment(SwingConstants.LEFT);
    EDIDSaveBtn.setText("Save");
    EDIDRenameBtn.setText("Rename");
    EDIDDelBtn.setText("Delete");
    jPanel10.setLayout(gridBagLayout9);
    jPanel10.setBorder(border15);
    jLabel7.setText("Output:");
    EDIDMngListDispIDLabel.setText("current");
    EDIDMngListDispIDLabel.setForeground(FLabelColor);
    EDIDMngListDispIDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    InpApplyAllBtn.setMaximumSize(new Dimension(127, 25));
    InpApplyAllBtn.setMinimumSize(new Dimension(127, 25));
    InpApplyAllBtn.setPreferredSize(new Dimension(127, 25));
    InpApplyAllBtn.setText("Apply to all inputs");
    OutpApplyAllBtn.setText("Apply to all outputs");
    jPanel6.setLayout(new GridBagLayout());
    flowLayout1.setAlignment(FlowLayout.LEFT);
    flowLayout1.setHgap(5);
    FullMatrixChkBox.setText("Display full switcher's matrix");
    ExitPrstModeBtn.setMaximumSize(new Dimension(65, 23));
    ExitPrstModeBtn.setMinimumSize(new Dimension(65, 23));
    ExitPrstModeBtn.setPreferredSize(new Dimension(65, 23));
    ExitPrstModeBtn.setText("Exit");
    jPanel1.setLayout(flowLayout2);
    MatrixContainer.add(MatrixPanel, BorderLayout.CENTER);

    //continue controls initialization
    EDIDInpModeBtnGroup.add(InputDirectEDIDRbtn);
    // Grouping makes each pair mutually exclusive; the priority pair are check boxes, but their
    // group makes them behave like radio buttons.
    EDIDInpModeBtnGroup.add(InputFixedEDIDRbtn);
    EDIDPriBtnGroup.add(PRILowResRbtn);
    EDIDPriBtnGroup.add(PRILowestNumRbtn);
    EDIDOutModeBtnGroup.add(OutputDisplayEDIDRbtn);
    EDIDOutModeBtnGroup.add(OutputEmulEDIDRbtn);
    
    // Each tool panel gets its own frame, which DisplayMortonFrame shows on demand.
    MortonCfgFrame = CreateMortonFrame(" Configuration", ControlPanelContainer);
    MortonEDIDFrame = CreateMortonFrame(" EDID Management", EDIDListContainer);
    MortonSysFrame = CreateMortonFrame(" System", SystemPanelContainer);
    MortonInfoFrame = CreateMortonFrame(" Info", SysInfoContainer);
    MortonPrstManageFrame = CreateMortonFrame(" Create preset mode", PresetPanelContainer);
    // Closing the preset frame from its title bar does nothing, so the frame is hidden only
    // through the preset toggle, which the Exit button clicks; this keeps fPresetMode and the
    // frame's visibility in step.
    MortonPrstManageFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    PresetLoadBtn.setText("Load");
    JPanel JPnl = new JPanel(new GridBagLayout());
    JPnl.setBorder(new CompoundBorder(new TitledBorder(" Load Preset "), new EmptyBorder(5, 5, 5, 5)));
    JPnl.add(PresetViewListBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
        GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 0, 0), 100, 0));
    JPnl.add(PresetLoadBtn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, 
        new Insets(5, 10, 0, 5), 0, 0));
    JPnl.add(PresetPreviewChkBox, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, 
        new Insets(5, 0, 0, 0), 0, 0));
    MortonLdPresetFrame = CreateMortonFrame(" Load Preset", JPnl);
    
    // Any edit in the four network fields enables Apply through EnableApplyBtn.
    GtwField.getDocument().addDocumentListener(this);
    IPAddressField.getDocument().addDocumentListener(this);
    SMaskField.getDocument().addDocumentListener(this);
    HostNameField.getDocument().addDocumentListener(this);
    NetsApplyButton.addActionListener(this);
    NetsApplyButton.setActionCommand("nets_aplbtn");
    NetsCancelButton.addActionListener(this);
    NetsCancelButton.setActionCommand("nets_cnlbtn");
    GtwField.setHorizontalAlignment(JTextField.RIGHT);
    GtwField.setMinimumSize(GtwField.getPreferredSize());
    GtwField.setPreferredSize(new Dimension(95, 20));
    SMaskField.setPreferredSize(HostNameField.getMinimumSize());
    SMaskField.setMinimumSize(HostNameField.getMinimumSize());
    SMaskField.setHorizontalAlignment(JTextField.RIGHT);
    HostNameField.setHorizontalAlignment(JTextField.RIGHT);
    HostNameField.setPreferredSize(HostNameField.getMinimumSize());
    HostNameField.setMinimumSize(GtwField.getPreferredSize());
    // Apply starts disabled; the first user edit enables it and Cancel disables it again.
    NetsApplyButton.setEnabled(false);
    NetsApplyButton.setMinimumSize(new Dimension(49, 21));
    NetsApplyButton.setPreferredSize(new Dimension(49, 21));
    NetsApplyButton.setMargin(new Insets(2, 5, 2, 5));
    NetsApplyButton.setText("Apply");
    NetsCancelButton.setText("Cancel");
    NetsCancelButton.setMargin(new Insets(2, 5, 2, 5));
    NetsCancelButton.setPreferredSize(new Dimension(49, 21));
    NetsCancelButton.setMinimumSize(new Dimension(49, 21));
    IPAddressField.setMinimumSize(HostNameField.getMinimumSize());
    IPAddressField.setPreferredSize(HostNameField.getMinimumSize());
    IPAddressField.setHorizontalAlignment(JTextField.RIGHT);
    jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
    SysInfoContainer.setBorder(new TitledBorder(border12, " Info "));
    SerPortContainer.setBorder(new TitledBorder(border12, " Serial Port "));
    SerPortContainer.add(new JLabel("Baud Rate"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH,
        new Insets(15, 5, 0, 5), 0, 0));
    SerPortContainer.add(BaudRateBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL,
        new Insets(15, 5, 0, 5), 30, 0));
    SerPortContainer.add(EchoChckBox, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(10, 3, 0, 5), 0, 0));
    ProductIDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    MACAddrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    FrmwVLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    SerNumberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    WCPVersionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    BoardTempLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    MaxBoardTempLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    ProductIDLabel.setForeground(FLabelColor);
    FrmwVLabel.setForeground(FLabelColor);
    SerNumberLabel.setForeground(FLabelColor);
    MACAddrLabel.setForeground(FLabelColor);
    WCPVersionLabel.setForeground(FLabelColor);
    BoardTempLabel.setForeground(FLabelColor);
    MaxBoardTempLabel.setForeground(FLabelColor);
    SysInfoContainer.add(ProdIDTitleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(5, 5, 0, 0), 0, 0));
    SysInfoContainer.add(FirmVerTitleLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(7, 5, 0, 0), 0, 0));
    SysInfoContainer.add(SerNumTitleLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(7, 5, 0, 0), 0, 0));
    SysInfoContainer.add(MACAddrTitleLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(7, 5, 0, 0), 0, 0));
    SysInfoContainer.add(new JLabel("Board Temperature:"), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(7, 5, 0, 0), 0, 0));
    SysInfoContainer.add(WCPVerTitleLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(7, 5, 7, 0), 0, 0));
    SysInfoContainer.add(ProductIDLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(5, 5, 0, 10), 0, 0));
    SysInfoContainer.add(FrmwVLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(7, 5, 0, 10), 0, 0));
    SysInfoContainer.add(SerNumberLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(7, 5, 0, 10), 0, 0));
    SysInfoContainer.add(MACAddrLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(7, 0, 0, 10), 0, 0));
    SysInfoContainer.add(BoardTempLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(7, 0, 0, 10), 0, 0));
    SysInfoContainer.add(WCPVersionLabel, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(7, 5, 7, 10), 0, 0));
    NetSetContainer.add(NetsApplyButton, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(18, 9, 12, 5), 0, 0));
    NetSetContainer.add(NetsCancelButton, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(18, 5, 12, 0), 0, 0));
    NetSetContainer.add(IPAddressField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(10, 7, 0, 5), 0, 0));
    NetSetContainer.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(12, 36, 0, 0), 0, 0));
    NetSetContainer.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(11, 37, 0, 0), 0, 0));
    NetSetContainer.add(HostNameField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(11, 7, 0, 5), 6, 0));
    NetSetContainer.add(SMaskField, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(7, 7, 0, 5), 6, 0));
    NetSetContainer.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(9, 27, 0, 0), 0, 0));
    NetSetContainer.add(GtwField, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(7, 7, 0, 5), 6, 0));
    NetSetContainer.add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(9, 7, 0, 0), 0, 0));
    SystemPanelContainer.add(NetSetContainer, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    // The info block is added to the System panel only for Linx. Otherwise it stays in the Info
    // frame built above, since a component can have only one parent.
    if (pProdConfig.ProductID == SwitcherProductConfiguration.PRODUCT_LINX)
      SystemPanelContainer.add(SysInfoContainer, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
          GridBagConstraints.BOTH,
          new Insets(0, 0, 0, 0), 0, 0));
    SystemPanelContainer.add(SerPortContainer, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    SystemPanelContainer.add(TermButton, new GridBagConstraints(0, 2, 2, 1, 50.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE,
        new Insets(10, 0, 5, 5), 0, 0));
    jPanel9.add(EDIDSaveBtn, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    jPanel9.add(EDIDMngListBox, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 0, 3));
    jPanel9.add(jPanel10, new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTH, 
        GridBagConstraints.BOTH,
        new Insets(10, 3, 7, 5), 0, 0));
    jPanel9.add(EDIDRenameBtn, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    jPanel9.add(EDIDDelBtn, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    EDIDListContainer.add(jPanel9, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(5, 5, 5, 4), 1, 0));
    jPanel10.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
        GridBagConstraints.NONE,
        new Insets(5, 8, 19, 0), 0, 0));
    jPanel10.add(EDIDMngListDispIDLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
        GridBagConstraints.NONE,
        new Insets(5, 11, 19, 9), 172, 0));
    MatrixContainer.setPreferredSize(new Dimension(370, 400));
    MatrixContainer.setMinimumSize(MatrixContainer.getPreferredSize());
    MatrixContainer.setMaximumSize(MatrixContainer.getPreferredSize());
    jPanel8.add(OutputEmulEDIDRbtn, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, 
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 0), 0, 0));
    jPanel8.add(OutputEDIDListBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 0, 0));
    jPanel8.add(OutputDisplayEDIDRbtn, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    jPanel8.add(OutputDisplayEDIDLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    jPanel8.add(OutpApplyAllBtn, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, 
        GridBagConstraints.NONE,
        new Insets(0, 0, 5, 5), 0, 0));
    OutputConfigPanel.add(OutputNumBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, 
        new Insets(5, 5, 5, 0), 0, 0));
    OutputConfigPanel.add(OutpNameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, 
        new Insets(5, 5, 5, 0), 0, 0));
    OutputConfigPanel.add(OutputNameField, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, 
        new Insets(5, 5, 5, 5), 0, 0));
    OutputConfigPanel.add(OutputSrcSelBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 0), 0, 0));
    OutputConfigPanel.add(ScalerBtn, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 0), 0, 0));
    OutputConfigPanel.add(OutpTmgBtn, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(5, 0, 5, 5), 0, 0));
    OutputConfigPanel.add(jPanel8, new GridBagConstraints(0, 2, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(7, 5, 4, 5), 0, 3));
    jPanel10.add(SaveEDIDOutpNumBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(9, 10, 22, 0), 41, 0));
    jPanel5.add(InputFixedEDIDRbtn, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    jPanel5.add(InputEDIDListBox, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 0, 0));
    jPanel5.add(InputDirectEDIDRbtn, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    jPanel5.add(PRILowestNumRbtn, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(5, 0, 5, 5), 0, 0));
    jPanel5.add(PRILowResRbtn, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    jPanel5.add(InpApplyAllBtn, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    jPanel6.add(FullMatrixChkBox, new GridBagConstraints(0, 0, 1, 1, 50.0, 50.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    jPanel6.add(AdvSettingsBtn, new GridBagConstraints(1, 0, 1, 1, 50.0, 50.0, GridBagConstraints.NORTHEAST,
        GridBagConstraints.NONE, new 
        Insets(5, 5, 5, 5), 0, 0));
    ControlPanelContainer.add(jPanel6, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    ControlPanelContainer.add(OutputConfigPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(10, 5, 4, 6), 0, 0));
    ControlPanelContainer.add(InputConfigPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(0, 5, 0, 5), 0, 1));
    InputConfigPanel.add(InputNumBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, 
        new Insets(5, 5, 5, 5), 0, 0));
    InputConfigPanel.add(InputNameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, 
        new Insets(5, 5, 5, 0), 0, 0));
    InputConfigPanel.add(InputNameField, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 170, 0));
    
    // Next free row of the input panel. The source and timing row exists only on multi-input units
    // and pushes the EDID and equalizer blocks down by one row.
    int ZeroRow = 1;
    if (pProdConfig.IsMultiInputSupported())
    {
      JPanel tmpPanel = new JPanel(new GridBagLayout());
      tmpPanel.add(InputSrcSelBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE,
          new Insets(5, 5, 5, 5), 0, 0));
      tmpPanel.add(InputTmgBtn, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
          new Insets(5, 5, 5, 5), 0, 0));
      InputConfigPanel.add(tmpPanel, new GridBagConstraints(0, ZeroRow, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
          GridBagConstraints.BOTH,
          new Insets(0, 0, 0, 0), 0, 0));
      ZeroRow++;
    }
    InputConfigPanel.add(jPanel5, new GridBagConstraints(0, ZeroRow, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(3, 4, 4, 4), 0, 0));
    ZeroRow++;
    
    // The equalizer slider reports moves to SliderValueChanged; its range 0..200 matches the
    // mapping in SetEqSliderPosition.
    EQSlider = new CJSlider("EQS", CJSlider.CJS_HORIZONTAL, IMAGE_RES_PATH, null, "img_hslider_track.gif", "img_hslider_bstatic.gif", null,
        new Point(0, 7), new Point(7, 3), new Point(180, 3), this);
    EQSlider.SetMinMaxValue(0, 200);
    EQSlider.SetTickEnabled(false);
    Font tnrSlf = new Font("SansSerif", Font.PLAIN, 10);
    JLabel TmpLabel1 = new JLabel("Auto");
    JLabel TmpLabel2 = new JLabel("Off");
    JLabel TmpLabel3 = new JLabel("Min");
    JLabel TmpLabel4 = new JLabel("Max");
    TmpLabel1.setFont(tnrSlf);
    TmpLabel2.setFont(tnrSlf);
    TmpLabel3.setFont(tnrSlf);
    TmpLabel4.setFont(tnrSlf);
    Box TmpBox1 = Box.createHorizontalBox();
    TmpBox1.add(TmpLabel1);
    TmpBox1.add(Box.createHorizontalStrut(7));
    TmpBox1.add(TmpLabel2);
    TmpBox1.add(Box.createHorizontalStrut(9));
    TmpBox1.add(TmpLabel3);
    TmpBox1.add(Box.createHorizontalStrut(110));
    TmpBox1.add(TmpLabel4);
    JPanel EqContainer = new JPanel(new GridBagLayout());
    EqContainer.setBorder(new TitledBorder(border12, " Cable Equalizer "));
    EqContainer.add(EQSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 5, 0, 5), 200, 10));
    EqContainer.add(TmpBox1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 5, 0, 5), 0, 0));
    InputConfigPanel.add(EqContainer, new GridBagConstraints(0, ZeroRow, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 4, 4, 4), 0, 0));

    //init preset form
    jPanel1.add(PresetSaveBtn);
    jPanel1.add(PresetDelBtn);
    jPanel1.add(ExitPrstModeBtn);
    jPanel2.add(PresetBuildViewChkBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 7, 8, 0), 50, 0));
    jPanel2.add(PresetBuildListBox, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(3, 10, 0, 10), 30, 0));
    PresetPanelContainer.add(jPanel2, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(11, 5, 0, 5), 0, 0));
    PresetPanelContainer.add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(10, 0, 10, 0), 0, 0));

    // The Linx product shows the matrix and tabs inside the applet. Otherwise the matrix lives in
    // MortonFrame, which is shown at once, titled with the unit's model name, and the applet area
    // holds only a splash with the panel and JVM versions.
    Container CtrPanel = getContentPane();
    if (pProdConfig.ProductID == SwitcherProductConfiguration.PRODUCT_LINX)
    {
      CtrPanel.setLayout(new GridBagLayout());
      CtrPanel.add(CtrTabPane, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(7, 5, 7, 9), 0, 0));
      CtrPanel.add(MatrixContainer, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(7, 8, 7, 5), 0, 0));
    }
    else
    {
      MortonFrame.setTitle(" " + pSwitchCmdManager.GetSystemPropertyStr("SYSTEM_MODEL_NAME") + " ");
      MortonFrame.setIconImage(Toolkit.getDefaultToolkit().createImage(ResourceManager.GetResource(IMAGE_RES_PATH, "logo_icon.gif")));
      MortonFrame.getContentPane().add(MatrixContainer, BorderLayout.CENTER);
      MortonFrame.setResizable(true);
      MortonFrame.setVisible(true);
      JPanel splashPanel = new JPanel(new BorderLayout());
      JLabel CenterLbl1 = new JLabel("Control Panel Started.");
      JPanel CenterLblPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 10));
      CenterLblPnl.add(CenterLbl1, null);
      splashPanel.add(CenterLblPnl, BorderLayout.CENTER);
      Box TopBox = Box.createHorizontalBox();
      JLabel DvsLabel1 = new JLabel("Digital Switcher");
      DvsLabel1.setForeground(new Color(128, 128, 128));
      JLabel DvsLabel2 = new JLabel("v." + WCP_VERSION);
      DvsLabel2.setForeground(DvsLabel1.getForeground());
      TopBox.add(DvsLabel1);
      TopBox.add(Box.createHorizontalGlue());
      TopBox.add(DvsLabel2);
      splashPanel.add(TopBox, BorderLayout.NORTH);
      Box BottomBox = Box.createHorizontalBox();
      JLabel JVMLabel = new JLabel("JVM v." + System.getProperty("java.version"));
      JVMLabel.setForeground(DvsLabel1.getForeground());
      BottomBox.add(Box.createHorizontalGlue());
      BottomBox.add(JVMLabel);
      BottomBox.add(Box.createHorizontalGlue());
      splashPanel.add(BottomBox, BorderLayout.SOUTH);
      CtrPanel.add(splashPanel, BorderLayout.CENTER);
    }
  }

  /**
   * Creates the parts that need a live unit connection. It runs after init and again each time the
   * applet is started: terminal, dispatcher with its refresh timer, and the timing, scaler and
   * advanced-settings frames. Presets and switch state are then filled in while actions are still
   * off, and fActionEnabled is raised last.
   */
  @Override
  public void start()
  {
    TCmdProcessor tmpCmdProcessor = pSwitchCmdManager.GetCmdProcessor();
    CmdTerminal = new SimTerminal(IMAGE_RES_PATH, "", " Terminal", tmpCmdProcessor);
    // Commands and replies from the processor are echoed to the terminal window.
    tmpCmdProcessor.SetLogPipe(CmdTerminal);
    // A new dispatcher is built on every start, and stop halts the previous one's timer.
    pCmdDispatcher = new CmdDispatcher(pSwitchCmdManager);
    // The input timing frame exists only on multi-input units. jbInit adds the Input Timing button
    // only in that case, and InitSwitch checks the frame for null.
    if (pProdConfig.IsMultiInputSupported())
      pInputTimingFrame = new InputTimingFrame(pCmdDispatcher);
    pScalerFrame = new ScalerSetupFrame(pCmdDispatcher);
    pOutputTimingFrame = new OutputTimingFrame(pCmdDispatcher);
    // The advanced settings frame shares the number-box models; DoMortonLayout gives it the new
    // ones when it replaces them, so it sees the same port lists.
    pAdvSetFrame = new AdvSettingsFrame(InputNumBox.getModel(), OutputNumBox.getModel(), pSwitchCmdManager, pCmdDispatcher);
    // Presets are filled before InitSwitch, and fActionEnabled stays false through both so the
    // filling sends nothing.
    InitPresets(pSwitchCmdManager);
    InitSwitch(pSwitchCmdManager);
    fActionEnabled = true;
    SwingUtilities.updateComponentTreeUI(this);
    // The tool frames are outside the applet's component tree, so each one is refreshed for the
    // look and feel separately.
    if (pProdConfig.ProductID == SwitcherProductConfiguration.PRODUCT_MORTON)
    {
      SwingUtilities.updateComponentTreeUI(MortonCfgFrame);
      SwingUtilities.updateComponentTreeUI(MortonEDIDFrame);
      SwingUtilities.updateComponentTreeUI(MortonSysFrame);
      SwingUtilities.updateComponentTreeUI(MortonInfoFrame);
      SwingUtilities.updateComponentTreeUI(MortonFrame);
    }
    System.out.println("DVI Switcher Control Panel version: " + WCP_VERSION);
  }
  
  /**
   * Makes a flat, unfocusable, icon-only button sized to its icon plus 2 pixels; its minimum size
   * is copied from the Load button.
   */
  private void SetupMortonButton(AbstractButton MortonBtn, String IconName, String TooltipStr)
  {
    MortonBtn.setFocusable(false);
    MortonBtn.setMargin(new Insets(0, 0, 0, 0));
    MortonBtn.setContentAreaFilled(false);
    MortonBtn.setToolTipText(TooltipStr);
    MortonBtn.setIcon(new ImageIcon(ResourceManager.GetResource(IMAGE_RES_PATH, IconName)));
    MortonBtn.setPreferredSize(new Dimension(MortonBtn.getIcon().getIconWidth() + 2, MortonBtn.getIcon().getIconHeight() + 2));
    MortonBtn.setMinimumSize(PresetLoadBtn.getPreferredSize());
  }
  
  /**
   * The frame is created hidden, with the panel in its centre; DisplayMortonFrame packs and shows
   * it.
   */
  private JFrame CreateMortonFrame(String title, JPanel panel)
  {
    JFrame MrtFrame = new JFrame(title);
    MrtFrame.setIconImage(Toolkit.getDefaultToolkit().createImage(ResourceManager.GetResource(IMAGE_RES_PATH, "logo_icon.gif")));
    MrtFrame.getContentPane().add(panel, BorderLayout.CENTER);
    return MrtFrame;
  }
  
  /**
   * Places the frame 5 pixels to the right of the matrix frame with top edges aligned, then packs
   * it, shows it and restores it if it was minimized.
   */
  private void DisplayMortonFrame(JFrame pMrtFrame)
  {
    Point pt = MortonFrame.getLocation();
    pMrtFrame.setLocation(pt.x + 5 + MortonFrame.getWidth(), pt.y);
    pMrtFrame.pack();
    pMrtFrame.setVisible(true);
    pMrtFrame.setExtendedState(JFrame.NORMAL);
  }
  
  /**
   * Rebuilds PresetRoutes and both preset lists from the unit and keeps the previous selections. A
   * parsing error is printed and leaves the arrays and lists partly filled; actions are restored
   * in either case.
   */
  protected void InitPresets(SwitchCmdManager CmdManager)
  {
    // The refill's selection events are ignored, as in InitEDIDLists (the preset view would index -1).
    boolean fSavedActionEnable = fActionEnabled;
    fActionEnabled = false;
    try
    {
      // Routes are parsed first, so the name loop below can label each preset by its routing.
      String[] PresetRoutingStr = CmdManager.GetPresetRoutes();
      PresetRoutes = new int[PresetRoutingStr.length][MatrixOutputSize];
      StringTokenizer pRouteTokenizer;
      for (int i = 0; i < PresetRoutingStr.length; i++)
      {
        // Each route string is split at '.', the first part is skipped, and the second is split on
        // spaces into one input per output. For example, "2. 3 0 1" gives [3, 0, 1] for three
        // outputs.
        pRouteTokenizer = new StringTokenizer(PresetRoutingStr[i], ".");
        pRouteTokenizer.nextToken();
        StringTokenizer pRouteTokenizer2 = new StringTokenizer(pRouteTokenizer.nextToken().trim(), " ");
        for (int j = 0; j < MatrixOutputSize; j++)
          PresetRoutes[i][j] = Integer.parseInt(pRouteTokenizer2.nextToken());
      }
      // The lists are rebuilt from scratch; the previous selections are read first and reapplied
      // afterwards.
      String[] PresetList = CmdManager.GetPresetNames();
      int selIdx1 = PresetViewListBox.getSelectedIndex();
      int selIdx2 = PresetBuildListBox.getSelectedIndex();
      PresetViewListBox.removeAllItems();
      PresetBuildListBox.removeAllItems();
      String entryStr;
      for (int i = 0; i < PresetList.length; i++)
      {
        // A preset whose name shows as a pair of double quotes is labelled <empty> when every
        // output is 0 and <nameless> otherwise. PresetSaveBtn's overwrite check looks for <empty>
        // in this label.
        entryStr = "<empty>";
        for (int idx = 0; idx < MatrixOutputSize; idx++)
        {
          if (PresetRoutes[i][idx] != 0)
          {
            entryStr = "<nameless>";
            break;
          }
        }
        PresetList[i] = PresetList[i].replaceFirst("\\x22\\x22", entryStr);
        PresetViewListBox.addItem(PresetList[i]);
        PresetBuildListBox.addItem(PresetList[i]);
      }
      // A list that had no selection gets its first entry selected.
      if (selIdx1 < 0)
        selIdx1 = 0;
      if (selIdx2 < 0)
        selIdx2 = 0;
      PresetViewListBox.setSelectedIndex(selIdx1);
      PresetBuildListBox.setSelectedIndex(selIdx2);
    }
    catch (Exception e)
    {
      System.out.println("Init preset routes: parsing exception: " + e.getMessage());
    }
    // Restored after the catch, so a parsing error does not leave actions off.
    fActionEnabled = fSavedActionEnable;
  }
  
  /**
   * Tells the user a restart is needed and sends the reboot command once the dialog is dismissed.
   * It then turns off communication in the processor, so no further commands or refresh reads go
   * out.
   */
  public void SystemRebootDialog(Component DlgParent)
  {
    JOptionPane.showMessageDialog(DlgParent, "The unit must be restarted and WCP must be refreshed in your browser for the changes to take effect\n" + "Press OK to reboot unit now",
        " Restart Warning", JOptionPane.WARNING_MESSAGE);
    pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.SCRTCMD_REBOOT, null);
    pSwitchCmdManager.GetCmdProcessor().SetCommEnabled(false);
  }
  
  /**
   * Sends the fixed EDID chosen in the input list to the given port. When the default row is
   * present it sits at index 0, so the selected index is already the entry number and choosing the
   * default row sends nothing; without it, index 0 means entry 1. Errors are swallowed.
   */
  private void SelectInputEDIDFixedEntry(int InpPort)
  {
    try
    {
      int SelectedIdx = InputEDIDListBox.getSelectedIndex();
      if (InputEDIDListBox.IsDefInserted())
      {
        if (SelectedIdx == 0)
          return;
      }
      else
        SelectedIdx++;
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, InpPort, TCmdProcessor.TCMD_SWITCH_LOAD_FIXED_EDID, String.valueOf(SelectedIdx));
    }
    catch (Exception e)
    {}
  }
  
  /**
   * Same numbering as SelectInputEDIDFixedEntry, but loads the chosen entry into the output's
   * emulation slot.
   */
  private void SelectOutputEDIDFixedEntry(int OutPort)
  {
    try
    {
      int SelectedIdx = OutputEDIDListBox.getSelectedIndex();
      if (OutputEDIDListBox.IsDefInserted())
      {
        if (SelectedIdx == 0)
          return;
      }
      else
        SelectedIdx++;
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, OutPort, TCmdProcessor.TCMD_SWITCH_LOAD_EMUL_EDID, String.valueOf(SelectedIdx));
    }
    catch (Exception e)
    {}
  }
  
  /**
   * Sends MINRES when Lowest Resolution is ticked and OUTNUM otherwise, including when neither box
   * is ticked.
   */
  private void SetInputEDIDPriorityRule(int Port)
  {
    String PriorityRule;
    if (PRILowResRbtn.isSelected())
      PriorityRule = "MINRES";
    else
      PriorityRule = "OUTNUM";
    pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, Port, TCmdProcessor.TCMD_SWITCH_INPUT_EDID_PRIORITY, PriorityRule);
  }
  
  /**
   * Sends PASS when pass-through is selected and EMU otherwise.
   */
  private void SetOutputEDIDMode(int Port)
  {
    String Mode = "EMU";
    if (OutputDisplayEDIDRbtn.isSelected())
      Mode = "PASS";
    pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, Port, TCmdProcessor.TCMD_SWITCH_OUTPUT_EDID_MODE, Mode);
  }
  
  /**
   * Turns the whole input EDID group on or off; InitSwitch calls it with false for HDSDI inputs.
   */
  private void SetInputEDIDAssignmentEnabled(boolean fEnable)
  {
    InputDirectEDIDRbtn.setEnabled(fEnable);
    InputFixedEDIDRbtn.setEnabled(fEnable);
    PRILowResRbtn.setEnabled(fEnable);
    PRILowestNumRbtn.setEnabled(fEnable);
    InputEDIDListBox.setEnabled(fEnable);
    InpApplyAllBtn.setEnabled(fEnable);
  }
  
  /**
   * Sends DYNAMIC when Dynamic is selected and FIXED otherwise.
   */
  private void SetInputEDIDMode(int Port)
  {
    String Mode = "FIXED";
    if (InputDirectEDIDRbtn.isSelected())
      Mode = "DYNAMIC";
    pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, Port, TCmdProcessor.TCMD_SWITCH_INPUT_EDID_MODE, Mode);
  }
  
  /**
   * Applies a type chosen for an input. PortSet is "port type", as in "5 RGB", and the card number
   * is port/2 rounded up, so ports 5 and 6 are card 3. Dual DVI covers the whole card: the port is
   * set to DVI without a reread and the card's link is switched to dual. A multi-word type reaches
   * only its first word through the tokenizer, which is why dual is detected with contains.
   */
  private void SetInputType(String PortSet)
  {
    StringTokenizer pTokinzer = new StringTokenizer(PortSet, " ");
    int Port = Integer.parseInt(pTokinzer.nextToken());
    int CardPort;
    if (Port%2 != 0)
      CardPort = (Port + 1)/2;
    else
      CardPort = Port/2;
    if (PortSet.contains("DUAL DVI"))
    {
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, Port, TCmdProcessor.TCMD_INPUT_TYPE, "DVI");
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SWITCH_LINK_TYPE, "input " + CardPort + " dual");
    }
    else
    {
      // GetCurrentPortType still reports the type before this change, which decides whether the
      // card must leave dual link first.
      if (InputTypeSelector.GetCurrentPortType(Port).equals("DUAL DVI"))
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SWITCH_LINK_TYPE, "input " + CardPort + " single");
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, Port, TCmdProcessor.TCMD_INPUT_TYPE, pTokinzer.nextToken());
    }
  }

  /**
   * For outputs only the link type is sent, for the card holding the port (port 4 is card 2): dual
   * when the chosen type is DUAL DVI, and single for any other type.
   */
  private void SetOutputType(String PortSet)
  {
    StringTokenizer pTokinzer = new StringTokenizer(PortSet, " ");
    int Port = Integer.parseInt(pTokinzer.nextToken());
    int CardPort;
    if (Port%2 != 0)
      CardPort = (Port + 1)/2;
    else
      CardPort = Port/2;
    if (PortSet.contains("DUAL DVI"))
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SWITCH_LINK_TYPE, "output " + CardPort + " dual");
    else
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SWITCH_LINK_TYPE, "output " + CardPort + " single");
  }

  /**
   * Dispatches every control event by its action command. Most branches send commands through
   * pCmdDispatcher, and those in CMD_DISPATCH_NORMAL mode end with a reread and a full InitSwitch
   * redraw. After the else-if chain, a separate check handles the preset preview box; the preset
   * load branch reaches it by rewriting ActionStr.
   */
  public void actionPerformed(ActionEvent ev)
  {
    String ActionStr;
    if (!fActionEnabled)
      return;
    Object evSource = ev.getSource();
    // Opens the advanced-settings frame to the right of the configuration frame, with bottom edges
    // aligned.
    if ((ActionStr = ev.getActionCommand()).equals(AdvSettingsBtn.getActionCommand()))
    {
      pAdvSetFrame.setLocation(MortonCfgFrame.getX() + MortonCfgFrame.getWidth() + 5,
          MortonCfgFrame.getY() + MortonCfgFrame.getHeight() - pAdvSetFrame.getHeight());
      pAdvSetFrame.setVisible(true);
      pAdvSetFrame.setExtendedState(JFrame.NORMAL);
    }
    else if (ActionStr.equals(HtPlgAllBtn.getActionCommand()))
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SWITCH_FORCE_HOTPLUG, "ALL");
    else if (ActionStr.equals("_htpl_actstr_"))
    {
      // Hot-plug buttons carry their input number as the component name.
      int InputPort = Integer.parseInt(((JButton) evSource).getName());
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, InputPort, TCmdProcessor.TCMD_SWITCH_FORCE_HOTPLUG, null);
    }
    else if (ActionStr.equals(TermButton.getActionCommand()))
    {
      CmdTerminal.setVisible(true);
      CmdTerminal.setExtendedState(JFrame.NORMAL);
    }
    else if (ActionStr.equals(HtPlgEnableBtn.getActionCommand()))
    {
      // The hot-plug toggle enables the all-inputs button and the per-input buttons together.
      boolean fBtnPushed = HtPlgEnableBtn.isSelected();
      HtPlgAllBtn.setEnabled(fBtnPushed);
      InputStatePanel.EnableHotPlugButtons(fBtnPushed);
    }
    else if (ActionStr.equals(ScalerBtn.getActionCommand()))
    {
      pScalerFrame.setVisible(true);
      pScalerFrame.setExtendedState(JFrame.NORMAL);
      pScalerFrame.setLocation(MortonCfgFrame.getX() + MortonCfgFrame.getWidth() + 10, MortonCfgFrame.getY());
    }
    else if (ActionStr.equals(OutpTmgBtn.getActionCommand()))
    {
      pOutputTimingFrame.setVisible(true);
      pOutputTimingFrame.setExtendedState(JFrame.NORMAL);
      pOutputTimingFrame.setLocation(MortonCfgFrame.getX() + MortonCfgFrame.getWidth() + 10, MortonCfgFrame.getY());
    }
    else if (ActionStr.equals(InputTmgBtn.getActionCommand()))
    {
      // Reachable only on multi-input units, where start has created this frame.
      pInputTimingFrame.setVisible(true);
      pInputTimingFrame.setExtendedState(JFrame.NORMAL);
      pInputTimingFrame.setLocation(MortonCfgFrame.getX() + MortonCfgFrame.getWidth() + 10, MortonCfgFrame.getY());
    }
    else if (ActionStr.equals(ExitPrstModeBtn.getActionCommand()))
      MortonPrstSaveBtn.doClick();
    else if (ActionStr.equals(FullMatrixChkBox.getActionCommand()))
    {
      // Toggling full matrix rereads the card layout and rebuilds the layout, then InitSwitch
      // fills the rebuilt boxes and selectors.
      StringTokenizer tknz = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_CARD_LAYOUT"), " ");
      int InputCardLayout = Integer.parseInt(tknz.nextToken());
      int OutputCardLayout = Integer.parseInt(tknz.nextToken());
      DoMortonLayout(FullMatrixChkBox.isSelected(), InputCardLayout, OutputCardLayout);
      MortonFrame.validate();
      InitSwitch(pSwitchCmdManager);
    }
    else if (ActionStr.equals(InputSrcSelBox.getActionCommand()))
    {
      // The number-box item has a leading space, so it is trimmed to form "port type" for
      // SetInputType; the type-selector branches below pass the event source, which is already in
      // that form.
      SetInputType(((String)InputNumBox.getSelectedItem()).trim() + " " + InputSrcSelBox.getSelectedItem());
    }
    else if (ActionStr.equals(INPUT_TYPE_SEL_ACTSTR))
      SetInputType((String)evSource);
    else if (ActionStr.equals(OUTPUT_TYPE_SEL_ACTSTR))
      SetOutputType((String)evSource);
    else if (ActionStr.equals(OutputSrcSelBox.getActionCommand()))
    {
      SetOutputType(((String)OutputNumBox.getSelectedItem()).trim() + " " + OutputSrcSelBox.getSelectedItem());
    }
    else if (ActionStr.equals(AsngRulerBtn.getActionCommand()))
    {
      // Reopens the ruler dialog until it returns null. A result holds the input in element 0 and
      // the target outputs after it; each output is routed without a reread, and a final
      // normal-mode call rereads and redraws once. A result with input 0 or with no outputs sends
      // nothing and reopens the dialog.
      if (pRoutingRuler != null)
      {
        //keep showing the ruler until it is cancelled
        while (true)
        {
          int[] Assignment = pRoutingRuler.ShowRulerDialog(MortonFrame, -1, null);
          if (Assignment == null)
            break;
          if (Assignment.length > 1 && Assignment[0] > 0)
          {
            for (int i = 1; i < Assignment.length; i++)
              pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, Assignment[i], TCmdProcessor.TCMD_SWITCH_OUTPUT_OUTSRC, Assignment[0]);
            pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, 0, 0, null);
          }
        }
      }
    }
    else if (ActionStr.equals(MortonInfoBtn.getActionCommand()))
      DisplayMortonFrame(MortonInfoFrame);
    else if (ActionStr.equals(MortonSysBtn.getActionCommand()))
      DisplayMortonFrame(MortonSysFrame);
    else if (ActionStr.equals(MortonCfgBtn.getActionCommand()))
      DisplayMortonFrame(MortonCfgFrame);
    else if (ActionStr.equals(MortonPrstLoadBtn.getActionCommand()))
      DisplayMortonFrame(MortonLdPresetFrame);
    else if (ActionStr.equals(MortonPrstSaveBtn.getActionCommand()))
    {
      // The toggle's new state decides preset mode. The build view is switched off by a real click
      // so that its handler restores SavedRoutes; then the preset frame is shown or hidden, and
      // ExecutePresetMode applies the mode.
      fPresetMode = MortonPrstSaveBtn.isSelected();
      //uncheck the preset routing view through a click so the saved routes get restored
      PresetBuildViewChkBox.setSelected(true);
      // setSelected(true) followed by doClick always ends with the box unticked and always fires
      // the handler, whatever the box showed before.
      PresetBuildViewChkBox.doClick();
      if (fPresetMode)
        DisplayMortonFrame(MortonPrstManageFrame);
      else
        MortonPrstManageFrame.setVisible(false);
      ExecutePresetMode();
    }
    else if (ActionStr.equals(MortonEDIDBtn.getActionCommand()))
      DisplayMortonFrame(MortonEDIDFrame);
    else if (ActionStr.equals(OutpApplyAllBtn.getActionCommand()))
    {
      // Applies the on-screen output EDID settings to every output; each command causes its own
      // reread.
      for (int i = 1; i <= MatrixOutputSize; i++)
      {
        SelectOutputEDIDFixedEntry(i);
        SetOutputEDIDMode(i);
      }
    }
    else if (ActionStr.equals(InpApplyAllBtn.getActionCommand()))
    {
      // Sends mode, fixed entry and priority to every input, in that order.
      for (int i = 1; i <= MatrixInputSize; i++)
      {
        SetInputEDIDMode(i);
        SelectInputEDIDFixedEntry(i);
        SetInputEDIDPriorityRule(i);
      }
    }
    else if (ActionStr.equals(EchoChckBox.getActionCommand()))
    {
      // The echo state goes as a Boolean and the baud rate as the selected item string.
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SERPORT_ECHO, new Boolean(EchoChckBox.isSelected()));
    }
    else if (ActionStr.equals(BaudRateBox.getActionCommand()))
    {
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SERPORT_BAUDRATE, BaudRateBox.getSelectedItem());
    }
    else if (ActionStr.equals(OutputEDIDListBox.getActionCommand()))
    {
      //select fixed output edid into emulation slot
      SelectOutputEDIDFixedEntry(OutputNumBox.getSelectedIndex() + 1);
    }
    else if (ActionStr.equals(OutputDisplayEDIDRbtn.getActionCommand()))
    {
      String Mode = "EMU";
      if (OutputDisplayEDIDRbtn.isSelected())
        Mode = "PASS";
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, OutputNumBox.getSelectedIndex() + 1, TCmdProcessor.TCMD_SWITCH_OUTPUT_EDID_MODE, Mode);
    }
    else if (ActionStr.equals(PRILowResRbtn.getActionCommand()))
    {
      SetInputEDIDPriorityRule(InputNumBox.getSelectedIndex() + 1);
    }
    else if (ActionStr.equals(InputEDIDListBox.getActionCommand()))
    {
      SelectInputEDIDFixedEntry(InputNumBox.getSelectedIndex() + 1);
    }
    else if (ActionStr.equals(InputDirectEDIDRbtn.getActionCommand()))
    {
      SetInputEDIDMode(InputNumBox.getSelectedIndex() + 1);
    }
    else if (ActionStr.equals(NetsCancelButton.getActionCommand()))
    {
      // Cancel reloads the fields from the last property read. InitNetworkSettings runs here with
      // actions on, so its setText calls enable Apply again through the document listener, and the
      // next line disables it.
      InitNetworkSettings(pSwitchCmdManager);
      NetsApplyButton.setEnabled(false);
    }
    else if (ActionStr.equals(NetsApplyButton.getActionCommand()))
    {
      // Nothing is sent unless all four fields pass CheckNetworkControls.
      if (CheckNetworkControls(pSwitchCmdManager))
      {
        String HostnameStr = HostNameField.getText();
        // An empty host name is sent as two double quotes, the form this code uses throughout for
        // an empty name.
        if (HostnameStr.equals(""))
          HostnameStr = "\"\"";
        // The first three settings skip the reread; the gateway command rereads once for all four,
        // and then the reboot dialog follows.
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, -1, TCmdProcessor.TCMD_NETWORK_HOSTNAME, HostnameStr);
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, -1, TCmdProcessor.SCRTCMD_SET_IPADDRESS, IPAddressField.getText());
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, -1, TCmdProcessor.SCRTCMD_SET_SUBNMASK, SMaskField.getText());
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.SCRTCMD_SET_GATEWAY, GtwField.getText());
        SystemRebootDialog(this);
      }
    }
    else if (ActionStr.equals(PresetBuildViewChkBox.getActionCommand()))
    {
      // Showing the build view saves the live routing and draws the selected preset; hiding it
      // restores the saved routing if one was kept. The return skips the preview check below.
      if (PresetBuildViewChkBox.isSelected())
      {
        SavedRoutes = SwitchMatrix.GetOutputRouting();
        SwitchMatrix.SetOutputRouting(PresetRoutes[PresetBuildListBox.getSelectedIndex()]);
      }
      else
        if (SavedRoutes != null)
        SwitchMatrix.SetOutputRouting(SavedRoutes);
      return;
    }
    else if (ActionStr.equals(PresetDelBtn.getActionCommand()))
    {
      // Deletes the whole preset at its 1-based position, then reloads the presets and redraws the
      // panel.
      if (JOptionPane.showConfirmDialog(DlgParent, "Are you sure you want to delete the selected preset from the list?",
          " Delete entry " + (PresetBuildListBox.getSelectedIndex() + 1), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) ==
          JOptionPane.OK_OPTION)
      {
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, PresetBuildListBox.getSelectedIndex() + 1, TCmdProcessor.TCMD_SWITCH_PRESET_DELETE_FULL,
            null);
        InitPresets(pSwitchCmdManager);
        InitSwitch(pSwitchCmdManager);
      }
    }
    else if (ActionStr.equals(EDIDDelBtn.getActionCommand()))
    {
      // The delete command takes the 0-based row; after the list is reloaded, the same row is
      // reselected.
      int SelectedIdx = EDIDMngListBox.getSelectedIndex() + 1;
      if (JOptionPane.showConfirmDialog(DlgParent, "Are you sure you want to remove selected entry from the list?",
          " Delete entry " + (SelectedIdx), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
      {
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, SelectedIdx - 1, TCmdProcessor.TCMD_SWITCH_EDID_LIST_DELETE, null);
        InitEDIDLists();
        EDIDMngListBox.setSelectedIndex(SelectedIdx - 1);
        InitSwitch(pSwitchCmdManager);
      }
    }
    else if (ActionStr.equals(EDIDRenameBtn.getActionCommand()))
    {
      int SelectedIdx = EDIDMngListBox.getSelectedIndex() + 1;
      JPanel RenPanel = new JPanel(new BorderLayout());
      // Names are limited to 23 characters, and an empty name is sent as two double quotes.
      TextLimitField tmpField = new TextLimitField(23);
      RenPanel.add(new JLabel("Enter new name: "), BorderLayout.NORTH);
      RenPanel.add(tmpField, BorderLayout.SOUTH);
      if (JOptionPane.showConfirmDialog(DlgParent, RenPanel, " Rename entry " + (SelectedIdx), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)
          == JOptionPane.OK_OPTION)
      {
        String Name = tmpField.getText();
        if (Name.length() == 0)
          Name = "\"\"";
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, SelectedIdx, TCmdProcessor.TCMD_SWITCH_EDID_LIST_NAME, Name);
        InitEDIDLists();
        EDIDMngListBox.setSelectedIndex(SelectedIdx - 1);
        InitSwitch(pSwitchCmdManager);
      }
    }
    else if (ActionStr.equals(EDIDSaveBtn.getActionCommand()))
    {
      // A non-empty entry needs Yes before it is overwritten, and No returns. The save command
      // takes the 0-based row and the output number, while the optional name command takes the
      // 1-based entry number.
      int SelectedIdx = EDIDMngListBox.getSelectedIndex();
      int SelectedOutputIdx = SaveEDIDOutpNumBox.getSelectedIndex() + 1;
      if (!EDIDMngListBox.IsEntryEmpty(SelectedIdx))
      {
        if (JOptionPane.showConfirmDialog(DlgParent, "Selected entry is not empty. Overwrite?",
            " Save EDID into the entry " + (SelectedIdx + 1), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION)
          return;
      }
      // From here on, SelectedIdx is the 1-based entry number.
      SelectedIdx++;
      JPanel SavePanel = new JPanel(new BorderLayout());
      TextLimitField tmpField = new TextLimitField(23);
      SavePanel.add(new JLabel("Optional custom name can be entered here:          "), BorderLayout.NORTH);
      SavePanel.add(tmpField, BorderLayout.SOUTH);
      if (JOptionPane.showConfirmDialog(DlgParent, SavePanel, " Save display ID from output " + SelectedOutputIdx + " into the entry " + SelectedIdx,
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
      {
        //save the display ID of the chosen output into the entry
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, SelectedIdx - 1, TCmdProcessor.TCMD_SWITCH_EDID_LIST_SAVE,
            String.valueOf(SelectedOutputIdx));
        String Name = tmpField.getText();
        if (Name.length() > 0)
        {
          //set EDID name if needed
          pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, SelectedIdx, TCmdProcessor.TCMD_SWITCH_EDID_LIST_NAME, Name);
        }
        // After saving, the list is reloaded and the saved row reselected.
        InitEDIDLists();
        EDIDMngListBox.setSelectedIndex(SelectedIdx - 1);
        InitSwitch(pSwitchCmdManager);
      }
    }
    else if (ActionStr.equals(PresetSaveBtn.getActionCommand()))
    {
      // Uses the <empty> label written by InitPresets to decide whether to ask before overwriting.
      if (!((String) PresetBuildListBox.getSelectedItem()).contains("<empty>"))
      {
        if (JOptionPane.showConfirmDialog(DlgParent, "Selected preset is not empty. Overwrite?", " Save preset", JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION)
          return;
      }
      // The preset is rewritten from the routing shown in the matrix: name first, then all its
      // outputs cleared, then one save per routed output as "input output". For example, routing
      // [3, 0, 2] saves "3 1" and "2 3".
      int PresetIdx = PresetBuildListBox.getSelectedIndex() + 1;
      JPanel SavePanel = new JPanel(new BorderLayout());
      TextLimitField tmpField = new TextLimitField(23);
      SavePanel.add(new JLabel("Optional preset name can be entered here:          "), BorderLayout.NORTH);
      SavePanel.add(tmpField, BorderLayout.SOUTH);
      if (JOptionPane.showConfirmDialog(DlgParent, SavePanel, " Save chosen input-output routing as preset " + (PresetIdx), JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
      {
        int[] SrcRoute = SwitchMatrix.GetOutputRouting();
        String Name = tmpField.getText();
        if (Name.length() == 0)
          Name = "\"\"";
        // Every step skips the reread; the reloads and CurrentWindowChanged afterwards redraw with
        // the unit's live routing.
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, PresetIdx, TCmdProcessor.TCMD_SWITCH_PRESET_NAME, Name);
        //clear all routes of the preset first
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, PresetIdx, TCmdProcessor.TCMD_SWITCH_PRESET_DELETE_OUTPUTS, "ALL");
        for (int i = 0; i < SrcRoute.length; i++)
        {
          if (SrcRoute[i] != 0)
            pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, PresetIdx, TCmdProcessor.TCMD_SWITCH_PRESET_SAVE, String.valueOf(SrcRoute[i]) + " "
              + String.valueOf(i + 1));
        }
        InitPresets(pSwitchCmdManager);
        InitSwitch(pSwitchCmdManager);
        pCmdDispatcher.CurrentWindowChanged(0);
      }
    }
    else if (ActionStr.equals(PresetBuildListBox.getActionCommand()))
    {
      // While the build view is on, a new preset selection is drawn on the matrix at once.
      if (PresetBuildViewChkBox.isSelected())
        SwitchMatrix.SetOutputRouting(PresetRoutes[PresetBuildListBox.getSelectedIndex()]);
      return;
    }
    else if (ActionStr.equals(PresetLoadBtn.getActionCommand()))
    {
      // The live routing is kept for Ctrl+Z before the preset is recalled.
      // A preview shows the preset's routing, so the unit's routing is reread into the matrix first.
      if (PresetPreviewChkBox.isSelected())
        pCmdDispatcher.CurrentWindowChanged(0);
      UndoRoutes = SwitchMatrix.GetOutputRouting();
      // The preset is recalled by its 1-based number; the fall-through that follows turns preview
      // off and rereads the live routing.
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SWITCH_PRESET_LOAD,
          String.valueOf(PresetViewListBox.getSelectedIndex() + 1));
      //switch to actual routing
      PresetPreviewChkBox.setSelected(false);
      ActionStr = PresetPreviewChkBox.getActionCommand();
      //fall into preset preview processing
    }
    // Preview on: the refresh is paused, and the matrix is put in preview mode, shows the selected
    // preset and is disabled. Preview off: the refresh resumes, preview mode ends, and the live
    // routing is reread before the matrix is enabled again.
    if (ActionStr.equals(PresetPreviewChkBox.getActionCommand()))
    {
      if (PresetPreviewChkBox.isSelected())
      {
        fUpdateEnabled = false;
        SwitchMatrix.SetPresetPreviewModeEnabled(true);
        SwitchMatrix.SetOutputRouting(PresetRoutes[PresetViewListBox.getSelectedIndex()]);
        MatrixModeBorder.setTitle(" Selected preset preview ");
        MatrixPanel.repaint();
        SwitchMatrix.SetMatrixEnabled(false);
      }
      else
      {
        fUpdateEnabled = true;
        SwitchMatrix.SetPresetPreviewModeEnabled(false);
        MatrixModeBorder.setTitle(CUR_RTNG_STR);
        pCmdDispatcher.CurrentWindowChanged(0);
        MatrixPanel.repaint();
        SwitchMatrix.SetMatrixEnabled(true);
      }
    }
    else if (ActionStr.equals(PresetViewListBox.getActionCommand()))
    {
      // While preview is on, changing the selection shows the new preset at once.
      if (PresetPreviewChkBox.isSelected())
        SwitchMatrix.SetOutputRouting(PresetRoutes[PresetViewListBox.getSelectedIndex()]);
    }
    else if (ActionStr.equals(InputNumBox.getActionCommand()))
    {
      // Selecting a port loads its name, with two double quotes meaning none, and InitSwitch then
      // redraws every per-port control for the new selection.
      String TmpStr = pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_INPUT#_NAME",
          InputNumBox.getSelectedIndex() + 1);
      if (TmpStr.equals("\"\""))
        TmpStr = null;
      InputNameField.setText(TmpStr);
      InitSwitch(pSwitchCmdManager);
    }
    else if (ActionStr.equals(OutputNumBox.getActionCommand()))
    {
      String TmpStr = pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT#_NAME",
          OutputNumBox.getSelectedIndex() + 1);
      if (TmpStr.equals("\"\""))
        TmpStr = null;
      OutputNameField.setText(TmpStr);
      InitSwitch(pSwitchCmdManager);
    }
    else if (ActionStr.equals(INPUT_NAMEBOX_ACTRSTR))
    {
      // Enter in a name field sends the name for the selected port, as two double quotes when the
      // field is empty.
      String NameStr = InputNameField.getText();
      if (NameStr.length() == 0)
        NameStr = "\"\"";
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, InputNumBox.getSelectedIndex() + 1, TCmdProcessor.TCMD_SWITCH_INPUT_NAME, NameStr);
    }
    else if (ActionStr.equals(OUTPUT_NAMEBOX_ACTRSTR))
    {
      String NameStr = OutputNameField.getText();
      if (NameStr.length() == 0)
        NameStr = "\"\"";
      pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, OutputNumBox.getSelectedIndex() + 1, TCmdProcessor.TCMD_SWITCH_OUTPUT_NAME, NameStr);
    }
  }

  /**
   * The tab at index 1 is the preset tab: selecting it enters preset mode, and any other tab
   * leaves it.
   */
  public void stateChanged(ChangeEvent evt)
  {
    fPresetMode = CtrTabPane.getSelectedIndex() == 1;
    ExecutePresetMode();
  }

  /**
   * Applies fPresetMode. Leaving the mode rereads the live routing, restores the title and load
   * controls and forgets SavedRoutes. Entering it clicks preview off, shows the selected preset
   * when the build view is on, retitles the matrix and locks the load controls.
   */
  protected void ExecutePresetMode()
  {
    if (!fPresetMode)
    {
      pCmdDispatcher.CurrentWindowChanged(0);
      MatrixModeBorder.setTitle(CUR_RTNG_STR);
      PresetViewListBox.setEnabled(true);
      PresetPreviewChkBox.setEnabled(true);
      PresetLoadBtn.setEnabled(true);
      SavedRoutes = null;
    }
    else
    {
      //disable preset preview mode
      if (PresetPreviewChkBox.isSelected())
        PresetPreviewChkBox.doClick();
      //show the preset routing if its view is enabled
      if (PresetBuildViewChkBox.isSelected())
        SwitchMatrix.SetOutputRouting(PresetRoutes[PresetBuildListBox.getSelectedIndex()]);
      //lock the load preset controls
      MatrixModeBorder.setTitle(" Create preset ");
      PresetViewListBox.setEnabled(false);
      PresetPreviewChkBox.setEnabled(false);
      PresetLoadBtn.setEnabled(false);
    }
    // On both paths, the matrix preview flag follows the mode and the refresh is set to run only
    // outside preset mode.
    SwitchMatrix.SetPresetPreviewModeEnabled(fPresetMode);
    fUpdateEnabled = !fPresetMode;
    MatrixPanel.repaint();
  }

  /**
   * Callback from the matrix for a user route change; Port 0 means all outputs. Outside preset
   * mode the route is sent: Port 0 with input 3 sends "3 ALL" to every output, and any other port
   * sends outsrc for that port alone. In preset mode only the drawn routing changes, so the edit
   * can later be saved as a preset.
   */
  public void OutputRoutingChanged(int Port, int Routing)
  {
    if (!fPresetMode)
    {
      String strFormedRouting = String.valueOf(Routing);
      if (Port == 0)
      {
        strFormedRouting += " ALL";
        // Only all-outputs routes record an undo point; single-output changes do not.
        UndoRoutes = SwitchMatrix.GetOutputRouting();
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SWITCH_OUTPUT_ROUTE, strFormedRouting);
      }
      else
        pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, Port, TCmdProcessor.TCMD_SWITCH_OUTPUT_OUTSRC, strFormedRouting);
    }
    else
    {
      // The build-view box is unticked without a click, so its handler does not run and
      // SavedRoutes keeps the live routing.
      PresetBuildViewChkBox.setSelected(false);
      // Port N edits element N-1, and Port 0 sets every output to the same input.
      int[] FormedRoutes = SwitchMatrix.GetOutputRouting();
      if (Port == 0)
      {
        for (int i = 0; i < FormedRoutes.length; i++)
          FormedRoutes[i] = Routing;
      }
      else
        FormedRoutes[Port - 1] = Routing;
      SwitchMatrix.SetOutputRouting(FormedRoutes);
    }
  }

  /**
   * Name-field focus pauses the refresh, so a refresh tick cannot call InitSwitch and replace text
   * being typed.
   */
  public void focusGained(FocusEvent pEvt)
  {
    fUpdateEnabled = false;
  }

  /**
   * On leaving a name field, the refresh resumes only when neither preset editing nor preview
   * keeps it paused.
   */
  public void focusLost(FocusEvent pEvt)
  {
    fUpdateEnabled = !fPresetMode && !PresetPreviewChkBox.isSelected();
  }

  /**
   * Enables or disables an output line
   * @param LineNumber int
   * @param state boolean
   */
  public void OutputLineSetEnabled(int LineNumber, boolean state)
  {
    // Sent in normal mode, so the matrix is redrawn from the unit's reported state.
    pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, LineNumber, TCmdProcessor.TCMD_SWITCH_OUTPUT_ENABLE, new Boolean(state));
  }

  /**
   * All three document events do the same thing: enable Apply.
   */
  public void removeUpdate(DocumentEvent pEvt)
  {
    EnableApplyBtn();
  }

  public void changedUpdate(DocumentEvent pEvt)
  {
    EnableApplyBtn();
  }

  public void insertUpdate(DocumentEvent pEvt)
  {
    EnableApplyBtn();
  }

  /**
   * InitSwitch fills the fields with actions off, so only user edits (and Cancel's reload) enable
   * Apply.
   */
  private void EnableApplyBtn()
  {
    if (fActionEnabled)
      NetsApplyButton.setEnabled(true);
  }

  /**
   * Fills the network fields from the cached system properties; a host name of _none_ is shown as
   * empty.
   */
  protected void InitNetworkSettings(SwitchCmdManager CmdManager)
  {
    String hostName = CmdManager.GetSystemPropertyStr("SYSTEM_HOSTNAME");
    if (hostName.equals("_none_"))
      hostName = "";
    HostNameField.setText(hostName);
    IPAddressField.setText(CmdManager.GetSystemPropertyStr("SYSTEM_IP_ADDRESS"));
    SMaskField.setText(CmdManager.GetSystemPropertyStr("SYSTEM_SUBNET_MASK"));
    GtwField.setText(CmdManager.GetSystemPropertyStr("SYSTEM_GATEWAY_IP"));
  }
  
  /**
   * Builds the table of command IDs and command names for the command processor
   * @return Hashtable
   */
  public static Hashtable<Integer, String> CreateSwitcherCmdVector()
  {
    // Each entry pairs a TCmdProcessor command ID with the command name the processor sends for
    // it.
    Hashtable<Integer, String> mVector = new Hashtable<Integer, String>();
    mVector.put(TCmdProcessor.TCMD_SWITCH_PROPERTIES, "switchprop");
    mVector.put(TCmdProcessor.TCMD_SYSTEM_PROPERTIES, "sysprop");
    mVector.put(TCmdProcessor.TCMD_INPUT_PROPERTIES, "inprop");
    mVector.put(TCmdProcessor.TCMD_OUTPUT_PROPERTIES, "outprop");
    mVector.put(TCmdProcessor.TCMD_SWITCH_OUTPUT_OUTSRC, "outsrc");
    mVector.put(TCmdProcessor.TCMD_SWITCH_OUTPUT_ROUTE, "route");
    mVector.put(TCmdProcessor.TCMD_SWITCH_OUTPUT_ENABLE, "outen");
    mVector.put(TCmdProcessor.TCMD_SWITCH_INPUT_NAME, "namein");
    mVector.put(TCmdProcessor.TCMD_SWITCH_OUTPUT_NAME, "nameout");
    mVector.put(TCmdProcessor.TCMD_SWITCH_PRESET_NAMES_LIST, "switchprstnames");
    mVector.put(TCmdProcessor.TCMD_SWITCH_PRESET_ROUTES, "switchprstroutes");
    mVector.put(TCmdProcessor.TCMD_SWITCH_PRESET_SAVE, "CONFIRMPSAVEONEOUTPUT");
    mVector.put(TCmdProcessor.TCMD_SWITCH_PRESET_LOAD, "recallpreset");
    mVector.put(TCmdProcessor.TCMD_SWITCH_PRESET_NAME, "namepreset");
    mVector.put(TCmdProcessor.TCMD_SWITCH_PRESET_DELETE_OUTPUTS, "CONFIRMPDELONEORALLOUTPUT");
    mVector.put(TCmdProcessor.TCMD_SWITCH_PRESET_DELETE_FULL, "CONFIRMPDELONEPRESETALL");
    mVector.put(TCmdProcessor.TCMD_NETWORK_HOSTNAME, "hostname");
    mVector.put(TCmdProcessor.SCRTCMD_SET_IPADDRESS, "setipaddr");
    mVector.put(TCmdProcessor.SCRTCMD_SET_SUBNMASK, "setipsubnet");
    mVector.put(TCmdProcessor.SCRTCMD_SET_GATEWAY, "setipgw");
    mVector.put(TCmdProcessor.SCRTCMD_REBOOT, "sysrst");
    mVector.put(TCmdProcessor.TCMD_SWITCH_EDID_LIST, "listedid");
    mVector.put(TCmdProcessor.TCMD_SWITCH_INPUT_EDID_MODE, "edidmode");
    mVector.put(TCmdProcessor.TCMD_SWITCH_OUTPUT_EDID_MODE, "displaymode");
    mVector.put(TCmdProcessor.TCMD_SWITCH_LOAD_FIXED_EDID, "loadfixededid");
    mVector.put(TCmdProcessor.TCMD_SWITCH_LOAD_EMUL_EDID, "loademulateedid");
    mVector.put(TCmdProcessor.TCMD_SWITCH_INPUT_EDID_PRIORITY, "edidpriority");
    mVector.put(TCmdProcessor.TCMD_SWITCH_EDID_LIST_SAVE, "CONFIRMEDIDTIMINGSAVE");
    mVector.put(TCmdProcessor.TCMD_SWITCH_EDID_LIST_DELETE, "CONFIRMEDIDTIMINGDELETE");
    mVector.put(TCmdProcessor.TCMD_SWITCH_EDID_LIST_NAME, "nameedid");
    mVector.put(TCmdProcessor.TCMD_SERPORT_BAUDRATE, "baud");
    mVector.put(TCmdProcessor.TCMD_SERPORT_ECHO, "echo");
    mVector.put(TCmdProcessor.TCMD_INPUT_TYPE, "insrc");
    mVector.put(TCmdProcessor.TCMD_INPUT_CABLE_EQ, "ineq");
    mVector.put(TCmdProcessor.TCMD_INTR_UPPER_LEFT, "intminad");
    mVector.put(TCmdProcessor.TCMD_INTR_BOTTOM_RIGHT, "intminbr");
    mVector.put(TCmdProcessor.TCMD_INTR_BORDER, "intminbd");
    mVector.put(TCmdProcessor.TCMD_ADC_PHASE, "inphase");
    mVector.put(TCmdProcessor.TCMD_SWITCH_FORCE_HOTPLUG, "forcehp");
    mVector.put(TCmdProcessor.TCMD_SWITCH_PIXEL_SAMPLE_CONVERSION, "sampleconversion");
    mVector.put(TCmdProcessor.TCMD_SWITCH_PIXEL_EXPRANGE, "datarngex");
    mVector.put(TCmdProcessor.TCMD_SWITCH_COLORSPACE, "colorspace");
    mVector.put(TCmdProcessor.TCMD_SWITCH_EXTENDED_HDCPAUTH, "exhdcpauth");
    mVector.put(TCmdProcessor.TCMD_SWITCH_LINK_TYPE, "linktype");
    mVector.put(TCmdProcessor.TCMD_SWITCH_SCALE_MODE, "opsmode");
    mVector.put(TCmdProcessor.TCMD_SWITCH_INPUT_HDCP_ENABLE, "hdcp");
    mVector.put(TCmdProcessor.TCMD_TIMING_LIST, "tmlist");
    mVector.put(TCmdProcessor.SCRTCMD_ENTRY_DELETE, "tmdel");
    mVector.put(TCmdProcessor.TCMD_INPUT_TIMING, "intm");
    mVector.put(TCmdProcessor.TCMD_INPUT_NAME, "inname");
    mVector.put(TCmdProcessor.SCRTCMD_INPUT_SAVE, "insave");
    mVector.put(TCmdProcessor.TCMD_INPUT_LOAD, "inload");
    mVector.put(TCmdProcessor.TCMD_OUTPUT_TIMING, "optm");
    mVector.put(TCmdProcessor.TCMD_OUTPUT_NAME, "optmname");
    mVector.put(TCmdProcessor.TCMD_OUTPUT_LOAD, "optmload");
    mVector.put(TCmdProcessor.SCRTCMD_OUTPUT_SAVE, "optmsave");
    return mVector;
  }

  public static String IPAddressParser(String IPString)
  {
    int[] tmpIntArray = new int[4];
    String tmpStr = new String();
    // \x2E is the dot character, written as an escape so split matches a literal dot.
    String[] tmpArray = IPString.split("\\x2E");
    if (tmpArray.length == 4)
    {
      for (int i = 0; i < 4; i++)
      {
        try
        {
          tmpIntArray[i] = Integer.parseInt(tmpArray[i]);
          // An out-of-range part throws inside the try, so it takes the same null return as a
          // non-number.
          if (tmpIntArray[i] < 0 || tmpIntArray[i] > 255)
            throw new Exception();
          tmpStr += String.valueOf(tmpIntArray[i]);
          if (i < 3)
            tmpStr += ".";
        }
        catch (Exception ex)
        {
          return null;
        }
      }
    }
    else
      return null;
    return tmpStr;
  }

  /**
   * Checks host name, IP address, subnet mask and gateway in that order. At the first bad value it
   * shows a warning, puts the unit's value back into that field and returns false; the other
   * fields keep their edits.
   */
  protected boolean CheckNetworkControls(CmdManager CmdManager)
  {
    // A blank host name is allowed and cleared to empty. Otherwise it must be one or more word
    // characters (letters, digits, underscore), so a name containing a dot or hyphen is refused.
    if (HostNameField.getText().trim().equals(""))
      HostNameField.setText("");
    else
    {
      if (!Pattern.matches("\\w+", HostNameField.getText()))
      {
        JOptionPane.showMessageDialog(DlgParent, "Illegal host name", ParsErrorHStr, JOptionPane.WARNING_MESSAGE);
        // The field is reset to the unit's host name, with _none_ shown as empty.
        String tmpStr = CmdManager.GetSystemPropertyStr("SYSTEM_HOSTNAME");
        if (tmpStr.equals("_none_"))
          tmpStr = "";
        HostNameField.setText(tmpStr);
        return false;
      }
    }
    if ((IPAddressParser(IPAddressField.getText())) == null)
    {
      JOptionPane.showMessageDialog(DlgParent, "Invalid IP address", ParsErrorHStr, JOptionPane.WARNING_MESSAGE);
      IPAddressField.setText(CmdManager.GetSystemPropertyStr("SYSTEM_IP_ADDRESS"));
      return false;
    }
    if ((IPAddressParser(SMaskField.getText())) == null)
    {
      JOptionPane.showMessageDialog(DlgParent, "Invalid subnet mask", ParsErrorHStr, JOptionPane.WARNING_MESSAGE);
      SMaskField.setText(CmdManager.GetSystemPropertyStr("SYSTEM_SUBNET_MASK"));
      return false;
    }
    if ((IPAddressParser(GtwField.getText())) == null)
    {
      JOptionPane.showMessageDialog(DlgParent, "Invalid default gateway", ParsErrorHStr, JOptionPane.WARNING_MESSAGE);
      GtwField.setText(CmdManager.GetSystemPropertyStr("SYSTEM_GATEWAY_IP"));
      return false;
    }
    return true;
  }

  /**
   * Redraws the panel from the properties cached in CmdManager: routing (outside preset mode),
   * port types and line-disable masks, output states, equalizer, names, layout, per-port type and
   * EDID controls, frame contents, network fields and system info. Actions and refresh are off
   * while it runs. A parse failure is printed and stops the redraw at that point.
   */
  public void InitSwitch(SwitchCmdManager CmdManager)
  {
    boolean fSavedActionEnable = fActionEnabled;
    fActionEnabled = false;
    boolean fUpdEnabled = fUpdateEnabled;
    fUpdateEnabled = false;
    try
    {
      StringTokenizer pTokenizer;
      if (!fPresetMode)
      {
        //Translate routing info to buffered array
        pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT_ROUTNG"), " ");
        // Routing holds one input number per output; in preset mode it is skipped so the drawn
        // preset stays on the matrix.
        int[] RoutingBuffer = new int[MatrixOutputSize];
        for (int i = 0; i < RoutingBuffer.length; i++)
          RoutingBuffer[i] = Integer.parseInt(pTokenizer.nextToken());
        SwitchMatrix.SetOutputRouting(RoutingBuffer);
      }
      int[] PortTypeBuffer = new int[MatrixInputSize];
      int[] OutPortTypeBuffer = new int[MatrixOutputSize];
      String PortTypeStr;
      // Input port types map to selector skins: HD, F, D, Y and D2 are recognized
      // case-insensitively, and any other token falls back to the RGB skin.
      pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_INPUT_PORT_TYPES"), " ");
      boolean fSlavePort = false;
      InputLineDisableMask = -1;
      for (int i = 0; i < PortTypeBuffer.length; i++)
      {
        PortTypeStr = pTokenizer.nextToken();
        if (PortTypeStr.equalsIgnoreCase("HD"))
          PortTypeBuffer[i] = PortTypeSelector.HDSDI_SKIN;
        else if (PortTypeStr.equalsIgnoreCase("F"))
          PortTypeBuffer[i] = PortTypeSelector.FIBER_SKIN;
        else if (PortTypeStr.equalsIgnoreCase("D"))
          PortTypeBuffer[i] = PortTypeSelector.DVI_SKIN;
        else if (PortTypeStr.equalsIgnoreCase("Y"))
          PortTypeBuffer[i] = PortTypeSelector.YPBPR_SKIN;
        else if (PortTypeStr.equalsIgnoreCase("D2"))
        {
          PortTypeBuffer[i] = PortTypeSelector.DUAL_DVI_SKIN;
          //the second port of a dual link pair is not routable on its own
          if (fSlavePort)
            InputLineDisableMask &= ~(1 << i);
          fSlavePort = !fSlavePort;
        }
        else
          PortTypeBuffer[i] = PortTypeSelector.RGB_SKIN;
      }
      // Output status feeds the matrix now and, further down, the ruler's per-output flag.
      pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT_STATUS"), " ");
      int[] OutputStatus = new int[MatrixOutputSize];
      for (int i = 0; i < OutputStatus.length; i++)
        OutputStatus[i] = Integer.parseInt(pTokenizer.nextToken());
      SwitchMatrix.SetOutputStatus(OutputStatus);
      pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_INPUT_CABLE_EQ"), " ");
      int[] EqBuffer = new int[MatrixInputSize];
      for (int i = 0; i < EqBuffer.length; i++)
        EqBuffer[i] = Integer.parseInt(pTokenizer.nextToken());
      // Only the selected input's equalizer value moves the slider.
      SetEqSliderPosition(EqBuffer[InputNumBox.getSelectedIndex()]);
      pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT_PORT_TYPES"), " ");
      fSlavePort = false;
      // Outputs follow the same alternation for D2; S maps to the scaler skin and any other token
      // to DVI.
      OutputLineDisableMask = -1;
      for (int i = 0; i < MatrixOutputSize; i++)
      {
        PortTypeStr = pTokenizer.nextToken();
        if (PortTypeStr.equalsIgnoreCase("D2"))
        {
          OutPortTypeBuffer[i] = PortTypeSelector.DUAL_DVI_SKIN;
          if (fSlavePort)
            OutputLineDisableMask &= ~(1 << i);
          fSlavePort = !fSlavePort;
        }
        else if (PortTypeStr.equalsIgnoreCase("F"))
        {
          OutPortTypeBuffer[i] = PortTypeSelector.FIBER_SKIN;
        }
        else if (PortTypeStr.equalsIgnoreCase("S"))
        {
          OutPortTypeBuffer[i] = PortTypeSelector.SCALER_SKIN;
        }
        else
          OutPortTypeBuffer[i] = PortTypeSelector.DVI_SKIN;
        // An output name of two double quotes becomes null for the matrix and ruler; the ruler
        // also learns whether the output's status is non-zero.
        PortTypeStr = CmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT#_NAME", i + 1);
        if (PortTypeStr.equals("\"\""))
          PortTypeStr = null;
        SwitchMatrix.SetOutputName(i + 1, PortTypeStr);
        if (pRoutingRuler != null)
          pRoutingRuler.SetOutputName(i + 1, PortTypeStr, OutputStatus[i] != 0);
      }
      int InputCardLayout, OutputCardLayout;
      StringTokenizer tknz = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_CARD_LAYOUT"), " ");
      InputCardLayout = Integer.parseInt(tknz.nextToken());
      OutputCardLayout = Integer.parseInt(tknz.nextToken());
      // Runs after both masks are rebuilt and before the selectors are used below, since
      // DoMortonLayout recreates the selectors.
      DoMortonLayout(FullMatrixChkBox.isSelected(), InputCardLayout, OutputCardLayout);
      // The skins go to both the rebuilt input selector and the matrix.
      InputTypeSelector.SetPortType(PortTypeBuffer);
      SwitchMatrix.SetRoutingType(PortTypeBuffer);
      // The input source box lists the types the selected port allows and then selects its current
      // one; that type decides below whether timing and the equalizer are usable.
      String[] PortOptionList = InputTypeSelector.GetAvailablePortTypes(InputNumBox.getSelectedIndex() + 1);
      if (PortOptionList != null)
        InputSrcSelBox.setModel(new DefaultComboBoxModel(PortOptionList));
      int InPort = InputNumBox.getSelectedIndex();
      String InPortTypeStr = InputTypeSelector.GetCurrentPortType(InPort + 1);
      InputSrcSelBox.setSelectedItem(InPortTypeStr);
      // The timing button is enabled only for types containing RGB or YPBPR, and HDSDI or FIBER
      // inputs disable the equalizer.
      InputTmgBtn.setEnabled(InPortTypeStr.contains("RGB") || InPortTypeStr.contains("YPBPR"));
      EQSlider.SetSliderEnabled(!InPortTypeStr.contains("HDSDI") && !InPortTypeStr.contains("FIBER"));
      pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_INPUT_PHASE"), " ");
      int[] PhaseBuffer = new int[MatrixInputSize];
      for (int i = 0; i < PhaseBuffer.length; i++)
        PhaseBuffer[i] = Integer.parseInt(pTokenizer.nextToken());
      // The timing frame is reloaded for the selected port and hidden when its button has just
      // been disabled.
      if (pInputTimingFrame != null)
      {
        pInputTimingFrame.InitControls(CmdManager, InPort + 1, InPortTypeStr, PhaseBuffer[InPort]);
        if (pInputTimingFrame.isVisible() && !InputTmgBtn.isEnabled())
          pInputTimingFrame.setVisible(false);
      }
      int OutPort = OutputNumBox.getSelectedIndex();
      OutputTypeSelector.SetPortType(OutPortTypeBuffer);
      PortOptionList = OutputTypeSelector.GetAvailablePortTypes(OutPort + 1);
      if (PortOptionList != null)
        OutputSrcSelBox.setModel(new DefaultComboBoxModel(PortOptionList));
      PortTypeStr = OutputTypeSelector.GetCurrentPortType(OutPort + 1);
      OutputSrcSelBox.setSelectedItem(PortTypeStr);
      // Scaler and output timing are available only for a SCALER output with the scaler option on.
      // Otherwise both frames are hidden; in that case they are reloaded for the selected port.
      ScalerBtn.setEnabled(PortTypeStr.equals("SCALER") && pProdConfig.IsScalerEnabled());
      OutpTmgBtn.setEnabled(ScalerBtn.isEnabled());
      if (!ScalerBtn.isEnabled())
      {
        pScalerFrame.setVisible(false);
        pOutputTimingFrame.setVisible(false);
      }
      else
      {
        pScalerFrame.InitControls(CmdManager, OutPort + 1);
        pOutputTimingFrame.InitControls(CmdManager, OutPort + 1);
      }
      if (pAdvSetFrame != null)
        pAdvSetFrame.InitControls();
      
      // Input names go to the matrix and ruler. The name fields then show the selected ports'
      // names, empty when the unit reports two double quotes.
      for (int i = 0; i < MatrixInputSize; i++)
      {
        PortTypeStr = CmdManager.GetSwitchPropertyStr("SWITCH_INPUT#_NAME", i + 1);
        if (PortTypeStr.equals("\"\""))
          PortTypeStr = null;
        SwitchMatrix.SetInputName(i + 1, PortTypeStr);
        if (pRoutingRuler != null)
          pRoutingRuler.SetInputName(i + 1, PortTypeStr);
      }
      PortTypeStr = CmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT#_NAME", OutPort + 1);
      if (PortTypeStr.equals("\"\""))
        PortTypeStr = "";
      OutputNameField.setText(PortTypeStr);
      PortTypeStr = CmdManager.GetSwitchPropertyStr("SWITCH_INPUT#_NAME", InPort + 1);
      if (PortTypeStr.equals("\"\""))
        PortTypeStr = "";
      InputNameField.setText(PortTypeStr);
      // Per-port settings arrive as space-separated lists; the loop keeps the Nth token for port
      // N, so the third input reads three tokens and keeps the last. D selects Dynamic and F
      // selects Fixed.
      pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_INPUT_EDID_MODE"), " ");
      int Count = InPort + 1;
      while (Count-- > 0)
        PortTypeStr = pTokenizer.nextToken();
      InputDirectEDIDRbtn.setSelected(PortTypeStr.equals("D"));
      InputFixedEDIDRbtn.setSelected(PortTypeStr.equals("F"));
      pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_INPUT_FIXED_EDID"), " ");
      Count = InputNumBox.getSelectedIndex() + 1;
      while (Count-- > 0)
        PortTypeStr = pTokenizer.nextToken();
      // A fixed entry of 0 inserts and selects the default row. Entry N removes the default row
      // and selects row N-1, which SelectInputEDIDFixedEntry maps back to N.
      int SrcIndex = Integer.parseInt(PortTypeStr);
      if (SrcIndex == 0)
      {
        InputEDIDListBox.InsertDefEntry();
        InputEDIDListBox.setSelectedIndex(0);
      }
      else
      {
        InputEDIDListBox.RemoveDefEntry();
        InputEDIDListBox.setSelectedIndex(SrcIndex - 1);
      }
      pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_INPUT_EDID_PRIORITY"), " ");
      Count = InputNumBox.getSelectedIndex() + 1;
      while (Count-- > 0)
        PortTypeStr = pTokenizer.nextToken();
      PRILowResRbtn.setSelected(PortTypeStr.equals("R"));
      PRILowestNumRbtn.setSelected(PortTypeStr.equals("N"));
      // HDSDI inputs disable the whole EDID assignment group; otherwise the priority boxes are
      // usable only in Dynamic mode.
      boolean fEnabled = true;
      if (InPortTypeStr.contains("HDSDI"))
        fEnabled = false;
      SetInputEDIDAssignmentEnabled(fEnabled);
      if (fEnabled)
      {
        PRILowResRbtn.setEnabled(InputDirectEDIDRbtn.isSelected());
        PRILowestNumRbtn.setEnabled(InputDirectEDIDRbtn.isSelected());
      }
      pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT_EDID_MODE"), " ");
      Count = OutputNumBox.getSelectedIndex() + 1;
      while (Count-- > 0)
        PortTypeStr = pTokenizer.nextToken();
      // P selects pass-through and E selects emulated for the selected output.
      OutputDisplayEDIDRbtn.setSelected(PortTypeStr.equals("P"));
      OutputEmulEDIDRbtn.setSelected(PortTypeStr.equals("E"));
      pTokenizer = new StringTokenizer(CmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT_EMUL_EDID"), " ");
      Count = OutputNumBox.getSelectedIndex() + 1;
      while (Count-- > 0)
        PortTypeStr = pTokenizer.nextToken();
      //visual selection in fixed combo box
      SrcIndex = Integer.parseInt(PortTypeStr);
      // The output side mirrors the input side: for 0 the default row is inserted, otherwise it is
      // removed.
      if (SrcIndex == 0)
        OutputEDIDListBox.InsertDefEntry();
      else
        OutputEDIDListBox.RemoveDefEntry();
      // The inserted default row is selected, as on the input side.
      OutputEDIDListBox.setSelectedIndex(SrcIndex == 0 ? 0 : SrcIndex - 1);
      InitNetworkSettings(CmdManager);
      ProductIDLabel.setText(CmdManager.GetSystemPropertyStr("SYSTEM_MODEL_NAME"));
      FrmwVLabel.setText(CmdManager.GetSystemPropertyStr("SYSTEM_FW_VERSION"));
      SerNumberLabel.setText(CmdManager.GetSystemPropertyStr("SYSTEM_SERIAL_NUMBER"));
      // The MAC address is shown as its upper-cased high and low parts joined by a colon.
      MACAddrLabel.setText(CmdManager.GetSystemPropertyStr("SYSTEM_MAC_ADDR_HI").toUpperCase() + ":" + CmdManager.GetSystemPropertyStr("SYSTEM_MAC_ADDR_LO").toUpperCase());
      BaudRateBox.setSelectedItem(CmdManager.GetSystemPropertyStr("SERIAL_PORT_1_BAUD_RATE"));
      EchoChckBox.setSelected(CmdManager.GetSystemPropertyStr("SERIAL_PORT_1_ECHO").equals("ON"));
      // The temperature's decimals are dropped, so "41.5" shows as "41 C"; a value starting with
      // '.' is kept whole.
      String BoardTemperature = CmdManager.GetSystemPropertyStr("SYSTEM_BOARD_TEMPERATURE");
      int indx = BoardTemperature.indexOf('.');
      if (indx > 0)
        BoardTemperature = BoardTemperature.substring(0, indx);
      BoardTempLabel.setText(BoardTemperature + " C");
    }
    catch (Exception e)
    {
      System.out.println("Parameter initialization has failed, reason: " + e.getMessage());
      e.printStackTrace();
    }
    // Restored after the catch, so a failed parse still leaves actions and refresh as they were
    // before the call.
    fActionEnabled = fSavedActionEnable;
    fUpdateEnabled = fUpdEnabled;
  }

  @Override
  public void stop()
  {
    // start makes a new dispatcher with its own running timer.
    pCmdDispatcher.CmdRefreshTimer.stop();
  }

  @Override
  public void destroy()
  {}

  @Override
  public String getAppletInfo()
  {
    return "Applet Information";
  }

  @Override
  public String[][] getParameterInfo()
  {
    return null;
  }
  
  /**
   * Sends commands and keeps the panel in step with the unit. A Swing timer rereads all properties
   * every 3500 ms through a second manager on the same processor, and when the returned checksum
   * changes it updates the input status and calls InitSwitch. ParameterChanged sends one command
   * and, in normal mode, rereads and redraws.
   */
  class CmdDispatcher implements ParameterChangeListener, ActionListener
  {
    private final static int CMD_REFRESH_PERIOD = 3500;
    /**
     * javax.swing.Timer fires on the event dispatch thread, so ticks run one at a time between the
     * panel's other event handlers.
     */
    Timer CmdRefreshTimer = new Timer(CMD_REFRESH_PERIOD, this);
    SwitchCmdManager pCmdManager;
    SwitchCmdManager pRfrCmdManager; //for periodic refresh
    /**
     * Checksum of the last applied property read; DoMortonLayout sets it to 0 so the next tick
     * applies the read even if nothing changed.
     */
    long PropCheckSum;
    
    /**
     * Raises fUpdateEnabled and starts the timer, so refreshes begin as soon as start creates the
     * dispatcher.
     */
    CmdDispatcher(SwitchCmdManager _pCmdManager)
    {
      pCmdManager = _pCmdManager;
      pRfrCmdManager = new SwitchCmdManager(pCmdManager.GetCmdProcessor());
      fUpdateEnabled = true;
      CmdRefreshTimer.start();
    }
    
    /**
     * Does nothing while fUpdateEnabled is false. Terminal logging is muted during the read and
     * restored in finally, even when parsing throws.
     */
    public void actionPerformed(ActionEvent ev)
    {
      if (fUpdateEnabled)
      {
        //disable log pipe for the refreshing commands
        boolean fOldLogState = CmdTerminal.IsLogPipeEnabled();
        CmdTerminal.SetLogPipeEnabled(false);
        try
        {
        // The value returned by ReadAllProperties is compared with the last applied one; when they
        // match, the redraw is skipped.
        long TmpChecksum = pRfrCmdManager.ReadAllProperties();
        if (PropCheckSum != TmpChecksum)
        {
          PropCheckSum = TmpChecksum;
          // Input status is one integer per input, given to the status panel before the full
          // redraw.
          StringTokenizer pTokinzer = new StringTokenizer(pRfrCmdManager.GetSwitchPropertyStr("SWITCH_INPUT_STATUS"), " ");
          int[] IntegerBuf = new int[MatrixInputSize];
          for (int i = 0; i < IntegerBuf.length; i++)
            IntegerBuf[i] = Integer.parseInt(pTokinzer.nextToken());
          InputStatePanel.SetInputStatus(IntegerBuf);
          InitSwitch(pRfrCmdManager);
        }
        }
        finally
        {
        //restore log pipe
        CmdTerminal.SetLogPipeEnabled(fOldLogState);
        }
      }
    }

    /**
     * Sends a command to Target (with an index when Target >= 0, without one otherwise), after
     * converting the parameter with TCmdArgumentParser, and returns the reply string.
     * CMD_DISPATCH_NORMAL then rereads through the main manager and calls InitSwitch;
     * CMD_DISPATCH_NO_REINIT returns right after sending.
     */
    public String ParameterChanged(int Mode, int Target, int CmdID, Object IndexedParameter)
    {
      if (CmdID == SERVICE_SET_SYNC_ENABLE_STATUS)
      {
        fUpdateEnabled = (Boolean)IndexedParameter; 
        return null;
      }
      String RetStr;
      // The refresh is paused for the call so a tick cannot interleave with the send and redraw.
      boolean fSAvedEnable = fUpdateEnabled;
      fUpdateEnabled = false;
      if (Target >= 0)
        RetStr = pCmdManager.SetParam(CmdID, Target, SwitchCmdManager.TCmdArgumentParser(IndexedParameter));
      else
        RetStr = pCmdManager.SetParam(CmdID, SwitchCmdManager.TCmdArgumentParser(IndexedParameter));
      if (Mode == CMD_DISPATCH_NORMAL)
      {
        pSwitchCmdManager.ReadAllProperties();
        InitSwitch(pSwitchCmdManager);
      }
      // The saved value is restored, not forced on, so a pause held elsewhere, such as by a
      // focused name field, stays in effect.
      fUpdateEnabled = fSAvedEnable;
      return RetStr;
    }

    /**
     * Rereads all properties and redraws with the refresh paused; WindowIndex is not used.
     */
    public void CurrentWindowChanged(int WindowIndex)
    {
      boolean fSAvedEnable = fUpdateEnabled;
      fUpdateEnabled = false;
      pSwitchCmdManager.ReadAllProperties();
      InitSwitch(pSwitchCmdManager);
      fUpdateEnabled = fSAvedEnable;
    }
  }
  
  /**
   * Handles Ctrl+Z by restoring UndoRoutes on the matrix and sending each output's source to the
   * unit.
   */
  class MainKeyListener extends KeyAdapter
  {
    @Override
    public void keyPressed(KeyEvent ke)
    {
      if (ke.isControlDown())
      {
        switch (ke.getKeyCode())
        {
          case KeyEvent.VK_Z:
            if (UndoRoutes != null)
            {
              SwitchMatrix.SetOutputRouting(UndoRoutes);
              for (int i = 1; i <= UndoRoutes.length; i++)
              {
                int CmdMode = CMD_DISPATCH_NO_REINIT;
                // Only the last output's command uses normal mode: with 4 outputs, outputs 1-3
                // skip the reread and output 4 triggers one reread for all.
                if (i == MatrixOutputSize)
                  CmdMode = CMD_DISPATCH_NORMAL;
                pCmdDispatcher.ParameterChanged(CmdMode, i, TCmdProcessor.TCMD_SWITCH_OUTPUT_OUTSRC, String.valueOf(UndoRoutes[i - 1]));
              }
              // Cleared after use, so only one step can be undone.
              UndoRoutes = null;
            }
            break;
          default:
            break;
        }
      }
    }
  }
}
