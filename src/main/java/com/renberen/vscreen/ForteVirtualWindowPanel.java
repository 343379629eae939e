package com.renberen.vscreen;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Panel componenta za prikazivanje i rad sa virtualnim prozorima u
 * video zidu. Sadrza sve mehanizme za upravljanje prozorima u ekranu.
 */
public class ForteVirtualWindowPanel extends JDesktopPane {

  static final long serialVersionUID = 1L;

  // /////////////////////////////////////////////////////
  //
  //
  // DEFINICIJE KONSTANTI
  //
  //
  //

  public static final int CLS_BORDER = 0;
  public static final int CLS_LABEL = 1;
  public static final int CLS_FONT = 2;
  public static final int CLS_SEL_WIN = 3;
  public static final int CLS_ENB_WIN = 4;
  public static final int CLS_BCKG = 5;

  protected int VTotalNumber;

  private AdvancedInternalFrame[] WindowList;

  private VirtualWinContRefresh[] DispPanelList;

  // promenljive za standardizovane osobine prikaza virtualnih prozora

  private boolean[] VLabelEnabled;

  private Font[] VLabelFont;

  private Color[] VLabelBckgColor;

  private Color[] VLabelFontColor;

  private Color[] VBorderColor;

  private int[] VBorderWidth;

  private int[] VLabelJustification;

  private int[] VLabelPosition;

  private String[] SrcTypeTags;

  private String[] VLabelText;

  private boolean[] VBorderEnabled;

  private int[] VPriority;

  /**
   * Window geometry is held in panel pixels; screen pixels are these values times drX or drY.
   */
  protected double[] VPosX;

  protected double[] VPosY;

  protected double[] VSizeX;

  protected double[] VSizeY;

  private boolean fExtBorder = false;

  private int CurrentWindow;

  private Color BgColor;

  private Color VSelColor;

  protected Color VEnColor;

  private int ScreenResX;

  private int ScreenResY;

  /**
   * Screen pixels per panel pixel; this is 1.0 until a resolution and a panel size are known.
   */
  private double drX = 1.0d;

  private double drY = 1.0d;

  private static final Border STANDARD_WINDOW_BORDER = BorderFactory.createRaisedBevelBorder();

  private static final Color STRD_ENABLED_WIN_COLOR = new Color(153, 204, 255);

  private static final Color STRD_SELECTED_WIN_COLOR = new Color(253, 182, 12);

  private static final Font NORMAL_LABEL_FONT = new Font("SansSerif", Font.BOLD, 11);

  private static final Font LARGE_LABEL_FONT = new Font("SansSerif", Font.BOLD, 15);

  private WindowMouseEventHandler MouseEventProcessor = new WindowMouseEventHandler();

  private WindowGroupMouseEventHandler GroupMouseEventProcessor = new WindowGroupMouseEventHandler();

  private WindowKeyboardEventHandler KeyEventProcessor = new WindowKeyboardEventHandler();

  private FortePanelEvent[] FortePanelEventListeners;

  private VWindowFrameEventListener FrameEventCatcher = new VWindowFrameEventListener();

  // definicije konstanti u vezi sa stilom mrezastog prikaza

  public static final int BASIC_GRID_STYLE = 0;

  public static final int SIMPLE_GRID_STYLE = 1;

  private Dimension GridPattern;

  private Dimension SWGridPattern;

  private static final String GLASS_PANE_NAME = "glspane";

  private Graphics2D pTGraphics;

  private JPopupMenu pWindowMenu = null;

  private JPopupMenu pPanelMenu = null;

  private PanelMouseEventHandler MouseEventDispatcher;

  private int CurrentPanelCursor = 0;

  /**
   * True between a drag that notified listeners and the release that sends the final notification.
   */
  private boolean fConstrChanging = false;

  private boolean fKeepAspectRatio = false;

  private Vector<WinGroupPadFrame> WinGroupVector = new Vector<WinGroupPadFrame>();

  /**
   * Konstruktor objekta klase ForteVirtualWindowPanel
   * 
   * 
   * @param pTotal
   *          Duzina niza on/off stanja ; ista je kao i WindowCnt
   * @param pState
   *          Pocetno stanje svih prozora, ako je NULL onda je svi prikazuje
   */
  public ForteVirtualWindowPanel(int pTotal, boolean pState[]) {

    super();
    int i;
    VTotalNumber = pTotal;
    this.setLayout(null);
    WindowList = new AdvancedInternalFrame[VTotalNumber];
    VSelColor = STRD_SELECTED_WIN_COLOR;
    VEnColor = STRD_ENABLED_WIN_COLOR;
    GridPattern = new Dimension(1, 1);
    SWGridPattern = new Dimension();
    MouseEventDispatcher = new PanelMouseEventHandler();

    addMouseMotionListener(MouseEventDispatcher);
    addMouseListener(MouseEventDispatcher);

    // There is one more listener slot than windows. AddFortePanelEventListener fills the first
    // free slot and returns false once all are taken.
    FortePanelEventListeners = new FortePanelEvent[VTotalNumber + 1];

    // alociranje niza kontrolnih vrednosti

    VPosX = new double[VTotalNumber];
    VPosY = new double[VTotalNumber];

    VSizeX = new double[VTotalNumber];
    VSizeY = new double[VTotalNumber];

    DispPanelList = new StandardWinContPanel[VTotalNumber];

    VLabelEnabled = new boolean[VTotalNumber];
    VLabelFont = new Font[VTotalNumber];
    VLabelBckgColor = new Color[VTotalNumber];
    VLabelFontColor = new Color[VTotalNumber];
    VBorderColor = new Color[VTotalNumber];
    VBorderWidth = new int[VTotalNumber];
    VLabelJustification = new int[VTotalNumber];
    VLabelPosition = new int[VTotalNumber];
    VLabelText = new String[VTotalNumber];
    VBorderEnabled = new boolean[VTotalNumber];
    VPriority = new int[VTotalNumber];
    SrcTypeTags = new String[VTotalNumber];

    // alociranje i podesavanje pocetnih parametara svih prozora

    for (i = 0; i < WindowList.length; i++) {
      WindowList[i] = new AdvancedInternalFrame();

      // skidanje naslovne trake sa BasicInternalFrame objekta

      BasicInternalFrameUI ui = (BasicInternalFrameUI) WindowList[i].getUI();
      ui.setNorthPane(null);

      // podesavanje prikaza labela na gornjoj ivici unutrasnjeg prozora

      VLabelFont[i] = NORMAL_LABEL_FONT;
      VLabelEnabled[i] = false;
      VBorderEnabled[i] = false;
      VLabelBckgColor[i] = Color.WHITE;
      VLabelFontColor[i] = Color.BLACK;
      VBorderColor[i] = Color.WHITE;
      VLabelText[i] = "";
      VBorderWidth[i] = 1;
      VLabelPosition[i] = TitledBorder.TOP;
      VLabelJustification[i] = TitledBorder.CENTER;

      // podesavanje standardnog granichnog dekoratora

      WindowList[i].setBorder(STANDARD_WINDOW_BORDER);

      // podesavanje menadzera kontenta prozora na BorderLayout

      WindowList[i].getContentPane().setLayout(new BorderLayout());
      WindowList[i].setSize(100, 50);
      WindowList[i].setLocation((10 * i) + 10, (10 * i));
      WindowList[i].setVisible(false);
      WindowList[i].setResizable(true);
      // The name is the 1-based window number. Every mouse, key and frame handler parses it back
      // to index WindowList.
      WindowList[i].setName(String.valueOf(i + 1));
      WindowList[i].getGlassPane().setName(WindowList[i].getName());
      WindowList[i].setTitle(" Window " + String.valueOf(i + 1));
      WindowList[i].setFocusable(true);

      WindowList[i].addMouseListener(MouseEventProcessor);
      WindowList[i].addMouseMotionListener(MouseEventProcessor);
      WindowList[i].addKeyListener(KeyEventProcessor);
      // Handlers recognise the glass pane by this name and ignore drags, presses and releases on
      // it.
      WindowList[i].getGlassPane().setName(GLASS_PANE_NAME);
      WindowList[i].getGlassPane().addMouseListener(MouseEventProcessor);
      WindowList[i].getGlassPane().addMouseMotionListener(MouseEventProcessor);
      WindowList[i].addInternalFrameListener(FrameEventCatcher);

      // Window 1 starts with priority 1 and so the highest layer.
      VPriority[i] = i + 1;

      // When pState is given it must have at least pTotal entries. Windows marked false are
      // created but not added to the desktop.
      if (pState != null) {
        if (pState[i] == true) {
          this.add(WindowList[i], new Integer(i + 1));
        }
      }
      else {
        this.add(WindowList[i], new Integer(i + 1));
      }

      // podesavanje panela koji ce raditi refresh displeja

      DispPanelList[i] = new StandardWinContPanel(i + 1, this);
      WindowList[i].getContentPane().add((Container) DispPanelList[i], BorderLayout.CENTER);
      WindowList[i].setBackground(VEnColor); // bojenje pozadinske boje u
      // enabled kontrolni
      SrcTypeTags[i] = ""; // za pocetak

    }

    // utvrdjivanje prvog "selektovanog prozora"

    CurrentWindow = 1;

    // Window 1 starts selected, so pTotal must be at least 1.
    WindowList[CurrentWindow - 1].setBackground(VSelColor);
    ((Container) DispPanelList[CurrentWindow - 1]).setBackground(VSelColor);

    VSetPriority(VPriority);

  }

  /**
   * Vraca frame objekat na osnovu ID-a
   * 
   * @param pID
   *          ID
   * @return Frame objekat grupe
   */
  public WinGroupPadFrame GetWinGroupFrame(int pID) {

    for (int i = 0; i < WinGroupVector.size(); i++) {
      WinGroupPadFrame pTemp = WinGroupVector.elementAt(i);
      if (pID == pTemp.GetID()) {
        return pTemp;
      }
    }
    return null;
  }

  /**
   * Vraca spisak windowa koji su deo zadate grupe
   * 
   * @param pID
   *          ID grupe
   * @return Niz rednih brojeva windowa
   */
  public int[] GetGroupWinNumbers(int pID) {

    for (int i = 0; i < WinGroupVector.size(); i++) {
      WinGroupPadFrame pTemp = WinGroupVector.elementAt(i);
      if (pID == pTemp.GetID()) {
        // This returns the group's own array, or null for an unknown ID.
        return pTemp.GetWinList();
      }
    }
    return null;
  }

  /**
   * Podesava sirinu i visinu zadate grupe sirovim vrednostima
   * 
   * @param pID
   *          ID grupe
   * @param pX
   * @param pY
   */
  public void SetWindowGroupRawSize(int pID, int pX, int pY) {

    for (int i = 0; i < WinGroupVector.size(); i++) {
      WinGroupPadFrame pTemp = WinGroupVector.elementAt(i);
      if (pID == pTemp.GetID()) {
        pTemp.SetRawSize(pX, pY);
        break;
      }
    }
  }

  /**
   * Podesava sirinu i visinu zadate grupe
   * 
   * @param pID
   *          ID grupe
   * @param pX
   * @param pY
   */
  public void SetWindowGroupSize(int pID, int pX, int pY) {

    for (int i = 0; i < WinGroupVector.size(); i++) {
      WinGroupPadFrame pTemp = WinGroupVector.elementAt(i);
      if (pID == pTemp.GetID()) {
        pTemp.SetSize(pX, pY);
        break;
      }
    }
  }

  /**
   * Vraca ID grupe u kojoj je pWinNum ako je u nekoj grupi
   * 
   * @param pWinNum
   * @return ID vec postojeceg nadpanela koji ga sadrzi, ili -1
   */
  public int GetGroupID(int pWinNum) {

    int pRez;

    for (int i = 0; i < WinGroupVector.size(); i++) {
      WinGroupPadFrame pTemp = WinGroupVector.elementAt(i);
      pRez = pTemp.IsMemberOfGroup(pWinNum);
      // Only positive group IDs are reported, so a member of a group with ID 0 or below looks
      // ungrouped.
      if (pRez > 0) {
        return pRez;
      }
    }
    return -1;
  }

  public void SetWindowGroupVisible(int pID, boolean pState) {

    for (int i = 0; i < WinGroupVector.size(); i++) {
      WinGroupPadFrame pTemp = WinGroupVector.elementAt(i);
      if (pID == pTemp.GetID()) {
        pTemp.setVisible(pState);
        break;
      }
    }
  }

  public void SetWindowGroupPosition(int pID, int pX, int pY) {

    for (int i = 0; i < WinGroupVector.size(); i++) {
      WinGroupPadFrame pTemp = WinGroupVector.elementAt(i);
      if (pID == pTemp.GetID()) {
        pTemp.SetPosition(pX, pY);
        break;
      }
    }
  }

  public void SetWindowGroupRawPosition(int pID, int pX, int pY) {

    for (int i = 0; i < WinGroupVector.size(); i++) {
      WinGroupPadFrame pTemp = WinGroupVector.elementAt(i);
      if (pID == pTemp.GetID()) {
        pTemp.SetRawPosition(pX, pY);
        break;
      }
    }
  }

  /**
   * Dodaje novu grupu u displej panel. Ukoliko zadati ID vec pripada grupi onda
   * povratni efekat je isti kao da je grupa vec ispravno kreirana.
   * 
   * @param pID
   *          Jedinstveni ID nove grupe
   * @param pMatrice
   *          Matrica na kojoj je podignuti spisak windowa u grupi
   * @param pWinsNum
   *          Spisak rednih brojeva windowa koji pripadaju grupi
   */
  public void AddWindowGroup(int pID, int pMatrice, int[] pWinsNum) {

    int i;
    // An ID that already exists returns without any change, even if the window list differs.
    for (i = 0; i < WinGroupVector.size(); i++) {
      if (pID == WinGroupVector.elementAt(i).GetID()) {
        return;
      }
    }

    WinGroupPadFrame pTempGrp = new WinGroupPadFrame(pID, pMatrice, pWinsNum);

    for (i = 0; i < pWinsNum.length; i++) {

      int pWinNum = pWinsNum[i];

      // Members leave the desktop, are locked against moving and resizing, and are laid out in the
      // group's grid in list order. Window numbers are 1-based.
      remove(WindowList[pWinNum - 1]);
      WindowList[pWinNum - 1].setEnabled(false);
      WindowList[pWinNum - 1].setResizable(false);
      pTempGrp.add(WindowList[pWinNum - 1]);

    }

    WinGroupVector.add(pTempGrp);
    // The group takes the layer given by the priority of its first listed window.
    add(pTempGrp, new Integer(VTotalNumber - VPriority[pWinsNum[0] - 1] + 1));
  }

  /**
   * Uklanja grupu iz liste grupa i onda i iz podloge displeja.
   * 
   * @param pID
   *          Jedinstveni ID grupe koja se uklanja iz liste. Ako je postavljen
   *          na nulu uklanja prvu grupu iz liste.
   */
  public void RemoveWindowGroup(int pID) {

    int i;
    for (i = 0; i < WinGroupVector.size();) {
      WinGroupPadFrame pTempGrp = WinGroupVector.elementAt(i);
      // ID 0 removes the first group in the list. At most one group is removed per call.
      if ((pID == pTempGrp.GetID()) || (pID == 0)) {
        int pWinsNum[] = pTempGrp.GetWinList();
        for (int j = 0; j < pWinsNum.length; j++) {
          int pWinNum = pWinsNum[j];
          pTempGrp.remove(WindowList[pWinNum - 1]);
          WindowList[pWinNum - 1].setEnabled(true);
          WindowList[pWinNum - 1].setResizable(true);
          // Freed windows are re-added at their priority layer, as VSetPriority sets it.
          this.add(WindowList[pWinNum - 1], new Integer(VTotalNumber - VPriority[pWinNum - 1] + 1));
        }
        WinGroupVector.removeElementAt(i);
        pTempGrp.dispose();
        pTempGrp = null;
        break; // obradjuje samo jednu ili nijednu grupu
      }
      else {
        i++;
      }
    }
  }

  /**
   * Vraca trenutni status lock-a promene proporcije windowa
   * 
   * @return STATUS
   */
  public boolean IsWindowAspectRatioLocked() {

    return fKeepAspectRatio;
  }

  /**
   * Aktivira osobinu zadrzavanja proporcije stranica windowa
   * 
   * @param pSTATUS
   *          TRUE ako ce biti obnovljen aspect ratio, inace pravilo je
   *          standardno resize ponasanje
   */
  public void SetWindowAspectRatioLocked(boolean pSTATUS) {

    fKeepAspectRatio = pSTATUS;
  }

  /**
   * Returns the listener of the panel events.
   * 
   * @return Listener of terminal window panel
   */
  public FortePanelEvent[] GetFortePanelEventListener() {

    // This is the live slot array, so changes to it change who gets notified.
    return FortePanelEventListeners;
  }

  /**
   * Resets the list of event listeners-
   */
  public void RemoveAllFortePanelEventListener() {

    for (int i = 0; i < FortePanelEventListeners.length; i++) {
      FortePanelEventListeners[i] = null;
    }
  }

  /**
   * Inserts a new user class that is monitoring the events from the panel. The
   * insertion is successfull if the listener slot is not occupied.
   * 
   * @param pListener
   *          User class that is implementing the FortePanelEvent interface
   * @return True if insertion was successfull
   */
  public boolean AddFortePanelEventListener(FortePanelEvent pListener) {

    boolean fStatus = false;

    for (int i = 0; i < FortePanelEventListeners.length; i++) {
      if (FortePanelEventListeners[i] == null) {
        FortePanelEventListeners[i] = pListener;
        fStatus = true;
        break;
      }
    }
    return fStatus;
  }

  /**
   * Provides internal data interchange between windows and the source
   * 
   * @param pRefrArray
   */
  public void SetWinDisplayPanel(VirtualWinContRefresh[] pRefrArray) {

    if (pRefrArray == null) { // setup default display panels in all displays

      int i;
      DispPanelList = new StandardWinContPanel[VTotalNumber];
      for (i = 0; i < WindowList.length; i++) {
        DispPanelList[i] = new StandardWinContPanel(i + 1, this);
        WindowList[i].getContentPane().removeAll();
        WindowList[i].getContentPane().add((Container) DispPanelList[i], BorderLayout.CENTER);
        WindowList[i].validate();
      }
    }

    else { // custom display is provided

      // Intentionally assigning display surfaces.

      if (pRefrArray.length <= WindowList.length) {
        // A fresh VirtualWinContRefresh array is needed here. Storing an entry of another
        // implementing class into the StandardWinContPanel array made by the constructor would
        // throw ArrayStoreException. Each entry must also be a Container. Arrays longer than the
        // window count are ignored entirely, and a null entry leaves that window's content pane as
        // it was.
        DispPanelList = new VirtualWinContRefresh[VTotalNumber];
        for (int i = 0; i < pRefrArray.length; i++) {
          if (pRefrArray[i] != null) {
            DispPanelList[i] = pRefrArray[i];
            WindowList[i].getContentPane().removeAll();
            WindowList[i].getContentPane().add((Container) DispPanelList[i], BorderLayout.CENTER);
            WindowList[i].validate();
            WindowList[i].repaint();
          }
        }
      }
    }
  }

  /**
   * Redefinisana metoda. Omogucava iscrtavanje pozadinske mreze u slucaju
   * potrebe onda kada je panel napolju razapet preko citavog ekrana
   * 
   * @param pGr
   *          Grafika na platnu
   */
  public void paintComponent(Graphics pGr) {

    pTGraphics = (Graphics2D) pGr;
    super.paintComponent(pGr);
    DrawScreenGrid();
  }

  /**
   * 
   * @param pWindowNum
   *          Redni broj prozora ciji status treba da se ukljuci/izkljuci
   * @param pSTATUS
   *          Ukljucen/Iskljucen status prikazivanja
   */
  public void SetWindowResizable(int pWindowNum, boolean pSTATUS) {

    if ((pWindowNum <= VTotalNumber) && (pWindowNum >= 0)) {
      if (pWindowNum == 0) {
        for (int i = 0; i < WindowList.length; i++) {
          WindowList[i].setResizable(pSTATUS);
        }
      }
      else {
        WindowList[pWindowNum - 1].setResizable(pSTATUS);
      }
    }
  }

  /**
   * Podesava pokazivac na objekat menija podloge
   * 
   * @param pMenu
   *          Novi objekat menija
   */
  public void SetPanelMenu(JPopupMenu pMenu) {

    pPanelMenu = pMenu;
  }

  /**
   * Podesava pokazivac na objekat menija windowa
   * 
   * @param pMenu
   *          Novi objekat menija
   */
  public void SetWindowMenu(JPopupMenu pMenu) {

    pWindowMenu = pMenu;
  }

  /**
   * Sets up priorities for the each of virtual windows.
   * 
   * @param pPriorArray
   *          New priority array for the virtual windows.
   */
  public void VSetPriority(int[] pPriorArray) {

    // pPriorArray must not be longer than the window count; a shorter one replaces only the
    // leading priorities. Every window's layer is reset and its content refreshed.
    System.arraycopy(pPriorArray, 0, VPriority, 0, pPriorArray.length);
    for (int i = 0; i < VTotalNumber; i++) {
      // Priority 1 is highest and gets layer VTotalNumber, while priority VTotalNumber gets layer
      // 1. For example, with 4 windows, priority 1 is layer 4.
      WindowList[i].setLayer(VTotalNumber - VPriority[i] + 1);
      DispPanelList[i].UpdateVirtualWindowContent();
    }
  }

  /**
   * Returns the priority array of the virtual windows.
   * 
   * @return Priority array of the virtual windows.
   */
  public int[] VGetPriority() {

    return VPriority;
  }

  /**
   * Returns the priority value of the one virtual window.
   * 
   * @param pWindow
   *          -Window for which the code is asked.
   * 
   * @return Priority of the virtual window.
   */
  public int VGetPriority(int pWindow) {

    return VPriority[pWindow - 1];
  }

  /**
   * Returns the source type TAG information.
   * 
   * @param pWindowNumber
   *          -Window
   * 
   * @return TAG value for the source type
   */
  public String GetSourceTypeTag(int pWindowNumber) {

    return SrcTypeTags[pWindowNumber - 1];
  }

  /**
   * Sets the user defined source type tag value.
   * 
   * @param pWindow
   *          - Virtual window for which the source value is set
   * @param pTagValue
   *          - Source type tag value
   */
  public void SetSourceTypeTag(int pWindow, String pTagValue) {

    if ((pWindow <= VTotalNumber) && (pWindow > 0)) {
      SrcTypeTags[pWindow - 1] = pTagValue;
      DispPanelList[pWindow - 1].UpdateVirtualWindowContent();
    }
  }

  /**
   * Returns the aspect ratio set to the main surface panel.
   * 
   * @return Main surface panel aspect ratio in pixel units.
   */
  public Dimension GetAspectRatio() {

    return new Dimension(ScreenResX, ScreenResY);
  }

  /**
   * Sets the aspect ratio set to the main surface panel.
   * 
   * @param pAspectRatioDim
   *          Main surface panel aspect ratio in pixel units.
   */
  public void VSetAspectRatio(Dimension pAspectRatioDim) {

    VSetAspectRatio(pAspectRatioDim.width, pAspectRatioDim.height);
  }

  /**
   * Sets the aspect ratio set to the main surface panel.
   * 
   * @param pDimX
   *          Screen pixel width
   * @param pDimY
   *          Screen pixel height
   */
  public void VSetAspectRatio(int pDimX, int pDimY) {

    ScreenResX = pDimX;
    ScreenResY = pDimY;

    if ((getWidth() != 0) && (getHeight() != 0)) {
      // drX and drY map panel pixels to screen pixels as screen resolution divided by panel size.
      // For example, 1920 wide shown on a 960 pixel panel gives drX 2.0. While the panel has no
      // size yet, only the resolution is stored, and the ratios keep their previous values (1.0 at
      // first) until VPanelSizeChanged.
      drX = ((double) ScreenResX) / getWidth();
      drY = ((double) ScreenResY) / getHeight();
      repaint();
    }
  }

  /**
   * Sets the aspect ratio set to the main surface panel.
   * 
   * @param pX
   *          Screen pixel width
   * @param pY
   *          Screen pixel height
   * @param pActualGridDim
   *          Main surface panel aspect ratio in pixel units.
   */
  public void VSetAspectRatio(int pX, int pY, Dimension pActualGridDim) {

    ScreenResX = pX;
    ScreenResY = pY;

    // This works as above, but the divisor is the given grid dimension instead of the panel size.
    // A zero dimension leaves the ratios unchanged.
    if ((pActualGridDim.getWidth() != 0) && (pActualGridDim.getHeight() != 0)) {
      drX = ScreenResX / pActualGridDim.getWidth();
      drY = ScreenResY / pActualGridDim.getHeight();
      repaint();
    }
  }

  /**
   * Provides virtual screen last state.
   * 
   * @param pWindowNum
   * @return TRUE if visible otherwise FALSE
   */
  public boolean IsWindowEnabled(int pWindowNum) {

    boolean pStatus = false;
    if ((pWindowNum <= VTotalNumber) && (pWindowNum > 0)) {
      // This reports visibility, not the moving-enabled state.
      pStatus = WindowList[pWindowNum - 1].isVisible();
    }
    return pStatus;
  }

  /**
   * Shows/hides the window.
   * 
   * @param pWindowNum
   *          - Window number (or 0 for all)
   * @param pSTATUS
   *          - Visibility of the window
   */
  public void VSetWindowEnabled(int pWindowNum, boolean pSTATUS) {

    // Frame activation events are ignored while windows are shown or hidden, so the change does
    // not become a current-window change with listener notifications.
    FrameEventCatcher.SetFrameEventsEnabled(false);
    if ((pWindowNum <= VTotalNumber) && (pWindowNum >= 0)) {
      if (pWindowNum == 0) {
        for (int i = 0; i < WindowList.length; i++) {
          WindowList[i].setVisible(pSTATUS);
        }
      }
      else {
        WindowList[pWindowNum - 1].setVisible(pSTATUS);
      }
    }
    FrameEventCatcher.SetFrameEventsEnabled(true);
  }

  /**
   * Enables/disables the possibility of moving windows.
   * 
   * @param pWindowNum
   *          -Window number (or 0 for all)
   * @param pSTATUS
   *          -Enable status of the window i.e. enables moving
   */
  public void SetWindowMovingEnabled(int pWindowNum, boolean pSTATUS) {

    // Moving is controlled through setEnabled, which the mouse and key handlers check.
    if ((pWindowNum <= VTotalNumber) && (pWindowNum >= 0)) {
      if (pWindowNum == 0) {
        for (int i = 0; i < WindowList.length; i++) {
          WindowList[i].setEnabled(pSTATUS);
        }
      }
      else {
        WindowList[pWindowNum - 1].setEnabled(pSTATUS);
      }
    }
  }

  /**
   * Determines the window currently active on a particular position in the
   * desktop using virtual internal window positions
   * 
   * @param pXPos
   *          X window position
   * @param pYPos
   *          Y window position
   * @return Number of window.
   */
  protected int VPointOutcode(int pXPos, int pYPos) {

    /** Variable containing the window number. 0 if not found. */
    int pHitWinNum = 0;

    /** Objekat koji ce biti na raspolaganju za utvrdjivanje pozicije kursora */
    Rectangle2D pWinRect = new Rectangle2D.Double();

    /** Matrica koja sadrzi spisak windowa koji obuhvata kursor */
    int[] pWinList = new int[VTotalNumber];

    /** Matrica sa prioritetom za svaki od windowa koji sadrze kursor */
    int[] pLayerArray = new int[VTotalNumber];

    /** Prioritet prozora koji je hit-ovan kursorom */
    int pPriority = 0;

    // Coordinates are in panel pixels, the units of VPosX and VPosY, not screen pixels. Hidden
    // windows are never hit.
    for (int i = 0; i < VTotalNumber; i++) {
      pLayerArray[i] = 0;
      pWinList[i] = 0;
      if (IsWindowEnabled(i + 1)) {
        pWinRect.setRect(VPosX[i], VPosY[i], VSizeX[i], VSizeY[i]);
        if (pWinRect.contains(pXPos, pYPos)) {
          pWinList[i] = i + 1;
          pLayerArray[i] = VPriority[i];
        }
      }
    }

    /* Provera koji prozor ima najveci prioritet (uvek je jedna kombinacija) */
    pPriority = VTotalNumber + 1;

    // Among the hit windows, the lowest non-zero priority wins, which is the topmost. With equal
    // priorities, the lower window number wins. A result of 0 means no visible window contains the
    // point.
    for (int i = 0; i < VTotalNumber; i++) {
      if (pLayerArray[i] < pPriority) {
        if (pLayerArray[i] != 0) {
          pPriority = pLayerArray[i];
          pHitWinNum = pWinList[i];
        }
      }
    }

    return pHitWinNum;
  }

  /**
   * Adjusts internal displayed information when video wall panel is resized.
   */
  public void VPanelSizeChanged() {

    Point[] tempPersPosArr = new Point[VTotalNumber];
    Dimension[] tempPersSizeArr = new Dimension[VTotalNumber];
    Point[] tempGrPosArr = new Point[WinGroupVector.size()];
    Dimension[] tempGrSizeArr = new Dimension[WinGroupVector.size()];

    for (int i = 0; i < VTotalNumber; i++) {
      tempPersPosArr[i] = VGetPosition(i + 1);
      tempPersSizeArr[i] = VGetSize(i + 1);
    }

    if (!WinGroupVector.isEmpty()) {
      for (int i = 0; i < WinGroupVector.size(); i++) {
        WinGroupPadFrame tempGrp = WinGroupVector.elementAt(i);
        tempGrPosArr[i] = tempGrp.GetPosition();
        tempGrSizeArr[i] = tempGrp.GetSize();
      }
    }

    // Positions and sizes were read in screen pixels with the old ratios and are written back with
    // the new ones. Windows thus keep their screen coordinates while their frames move within the
    // panel. For example, with a 1920 resolution and the panel growing from 960 to 1920, a window
    // at screen x 400 goes from stored x 200 to 400. A panel with zero width or height makes the
    // ratios infinite.
    drX = ((double) ScreenResX) / getWidth();
    drY = ((double) ScreenResY) / getHeight();

    for (int i = 0; i < VTotalNumber; i++) {
      VSetPosition(i + 1, tempPersPosArr[i].x, tempPersPosArr[i].y);
      VSetSize(i + 1, tempPersSizeArr[i].width, tempPersSizeArr[i].height);
    }

    if (!WinGroupVector.isEmpty()) {
      for (int i = 0; i < WinGroupVector.size(); i++) {
        WinGroupPadFrame tempGrp = WinGroupVector.elementAt(i);
        tempGrp.SetPosition(tempGrPosArr[i].x, tempGrPosArr[i].y);
        tempGrp.SetSize(tempGrSizeArr[i].width, tempGrSizeArr[i].height);
      }
    }

    repaint();
  }

  /**
   * Enables/disables drawing of the border outside of the window area.
   * 
   * @param pEnabled
   *          -Enable flag
   */
  public void SetExtendedBorderEnabled(boolean pEnabled) {

    fExtBorder = pEnabled;
  }

  /**
   * Border controller. Checks and establishes border around the specified
   * video-display.
   * 
   * @param pWindow
   *          -Window number for which the control is set.
   * @param pEnable
   *          -Enables/disables border.
   * @param pWidth
   *          -Border width (negative keeps the current width).
   */
  public void VBorderControl(int pWindow, boolean pEnable, int pWidth) {

    int pBrWidth = 0;

    if ((pWindow <= VTotalNumber) && (pWindow > 0)) {
      if (pEnable) {

        if (pWidth < 0) {
          pWidth = VBorderWidth[pWindow - 1];
        }

        // calculates real value of the virtual window border

        pBrWidth = (int) (pWidth * VSizeY[pWindow - 1] / VGetSize(pWindow).height);

        // pBrWidth is pWidth converted from screen to panel pixels, since VSizeY over the screen
        // height is about 1 / drY. For example, width 4, VSizeY 100 and screen height 200 give 2.
        // It never goes below 1. A zero-height window gives NaN, which casts to 0 and so also
        // becomes 1.
        if (pBrWidth == 0) {
          pBrWidth = 1;
        }
        // With the outer border on, the frame grows by the border on every side, so the area
        // inside the border stays at VPosX/VPosY and VSizeX/VSizeY.
        if (fExtBorder) {
          WindowList[pWindow - 1].setLocation(
              (int) VPosX[pWindow - 1] - pBrWidth,
              (int) VPosY[pWindow - 1] - pBrWidth);
          WindowList[pWindow - 1].setSize(pBrWidth * 2 + (int) VSizeX[pWindow - 1],
              pBrWidth * 2 + (int) VSizeY[pWindow - 1]);
        }

        // label enabled

        if (VLabelEnabled[pWindow - 1] == true) {

          WindowList[pWindow - 1].setBorder(new AdvancedTitledBorder(
              new LineBorder(VBorderColor[pWindow - 1], pBrWidth),
              VLabelText[pWindow - 1],
              VLabelFont[pWindow - 1],
              VLabelJustification[pWindow - 1],
              VLabelPosition[pWindow - 1],
              VLabelFontColor[pWindow - 1],
              VLabelBckgColor[pWindow - 1]));

        }

        // label disabled

        else {
          WindowList[pWindow - 1].setBorder(new LineBorder(
              VBorderColor[pWindow - 1], pBrWidth));
        }
        VBorderEnabled[pWindow - 1] = true;
        // The stored width is the screen-pixel value given, not pBrWidth, so it is rescaled each
        // time the border is rebuilt.
        VBorderWidth[pWindow - 1] = pWidth;
      }
      else {

        // label enabled

        if (VLabelEnabled[pWindow - 1] == true) {
          WindowList[pWindow - 1].setBorder(new AdvancedTitledBorder(
              STANDARD_WINDOW_BORDER,
              VLabelText[pWindow - 1],
              VLabelFont[pWindow - 1],
              VLabelJustification[pWindow - 1],
              VLabelPosition[pWindow - 1],
              VLabelFontColor[pWindow - 1],
              VLabelBckgColor[pWindow - 1]));
        }
        else {

          WindowList[pWindow - 1].setBorder(STANDARD_WINDOW_BORDER);
        }
        VBorderEnabled[pWindow - 1] = false;

        // This undoes the outward growth applied when the border was enabled.
        if (fExtBorder) {
          WindowList[pWindow - 1].setSize((int) VSizeX[pWindow - 1],
              (int) VSizeY[pWindow - 1]);
          WindowList[pWindow - 1].setLocation((int) VPosX[pWindow - 1],
              (int) VPosY[pWindow - 1]);
        }

      }
    }
  }

  /**
   * Label allignment control.
   * 
   * @param pWindow
   *          -Window for which the control is set.
   * @param pPosition
   *          -Position of the label.
   * @param pJustify
   *          -Label justification.
   */
  public void VSetLabelAllignmet(int pWindow, String pPosition, String pJustify) {

    // Initialization of the enumerative array.

    String[] pSettingString = { "LEFT", "CENTER", "RIGHT" };

    int[] pSettingValue = { TitledBorder.LEFT, TitledBorder.CENTER, TitledBorder.RIGHT };

    // Only 0 and numbers above the count are filtered, so callers pass 1 to N. Position and
    // justification are case-insensitive, and unknown or null strings leave the setting as it is.
    if ((pWindow <= VTotalNumber) && (pWindow != 0)) {
      if (pPosition != null) {
        if (pPosition.toUpperCase().equals("TOP")) {
          VLabelPosition[pWindow - 1] = TitledBorder.TOP;
        }
        else if (pPosition.toUpperCase().equals("BOTTOM")) {
          VLabelPosition[pWindow - 1] = TitledBorder.BOTTOM;
        }
      }
      if (pJustify != null) {
        for (int i = 0; i < pSettingString.length; i++) {
          if (pJustify.toUpperCase().equals(pSettingString[i])) {
            VLabelJustification[pWindow - 1] = pSettingValue[i];
            break;
          }
        }
      }
      // The label lives inside the border object, so any label change rebuilds the border with the
      // current enable state and width.
      VBorderControl(pWindow, VBorderEnabled[pWindow - 1], VBorderWidth[pWindow - 1]);
    }
  }

  /**
   * Label string setting.
   * 
   * @param pWindow
   *          -Window for which the control is set.
   * @param pText
   *          -Label string.
   */
  public void VSetLabelName(int pWindow, String pText) {

    if ((pWindow <= VTotalNumber) && (pWindow != 0)) {
      VLabelText[pWindow - 1] = pText;
      VBorderControl(pWindow, VBorderEnabled[pWindow - 1], VBorderWidth[pWindow - 1]);
    }
  }

  /**
   * Switches the enumerated label font settings to the large font and vice
   * versa.
   * 
   * @param pWindow
   *          Window for which the setting is performed
   * @param pEnable
   *          -Setting flag (TRUE = Large font selection)
   */
  public void VSetLargeLabelFontEnabled(int pWindow, boolean pEnable) {

    if (pEnable) {
      VSetLabelFont(pWindow, LARGE_LABEL_FONT);
    }
    else {
      VSetLabelFont(pWindow, NORMAL_LABEL_FONT);
    }
  }

  /**
   * Sets the font of the label.
   * 
   * @param pWindow
   *          Window for which the font is set
   * @param pFont
   *          New font
   */
  public void VSetLabelFont(int pWindow, Font pFont) {

    if ((pWindow <= VTotalNumber) && (pWindow != 0)) {
      VLabelFont[pWindow - 1] = pFont;
      VBorderControl(pWindow, VBorderEnabled[pWindow - 1], VBorderWidth[pWindow - 1]);
    }
  }

  /**
   * Controls the status of the labels in desktop panel.
   * 
   * @param pWindow
   * @param pEnable
   */
  public void VSetLabelStatus(int pWindow, boolean pEnable) {

    if ((pWindow <= VTotalNumber) && (pWindow != 0)) {
      VLabelEnabled[pWindow - 1] = pEnable;
      VBorderControl(pWindow, VBorderEnabled[pWindow - 1], VBorderWidth[pWindow - 1]);
    }
  }

  /**
   * Sets/sample color in the current virtual window.
   * 
   * @param pReq
   * @param pColor
   */
  public void VSetColorSettings(int pReq, Color pColor) {

    VSetColorSettings(CurrentWindow, pReq, pColor);
  }

  /**
   * Returns the requested color setting of the window.
   * 
   * @param pWindowNum
   * @param pReq
   *          One of the CLS_ constants
   * @return Color, or null for an unknown request
   */
  public Color VGetColorSettings(int pWindowNum, int pReq) {

    Color pColor = null;
    // Unknown codes return null. The window number is used only for the per-window border and
    // label colors.
    switch (pReq) {
    case CLS_BORDER: // sifra za boju granica
      pColor = VBorderColor[pWindowNum - 1];
      break;

    case CLS_LABEL: // sifra za boju pozadine labele (naslovne strane)
      pColor = VLabelBckgColor[pWindowNum - 1];
      break;

    case CLS_FONT: // sifra za boju fonta labele (naslovne strane)
      pColor = VLabelFontColor[pWindowNum - 1];
      break;

    case CLS_SEL_WIN: // uokviravanje
      pColor = VSelColor;
      break;

    case CLS_ENB_WIN:
      pColor = VEnColor;
      break;

    case CLS_BCKG:
      pColor = BgColor;
      break;

    }
    return pColor;
  }

  /**
   * Sets the requested color setting of the window.
   * 
   * @param pWindowNum
   * @param pReq
   *          One of the CLS_ constants
   * @param pColor
   */
  public void VSetColorSettings(int pWindowNum, int pReq, Color pColor) {

    switch (pReq) {
    case CLS_BORDER: // sifra za boju granica
      VBorderColor[pWindowNum - 1] = pColor;
      VBorderControl(pWindowNum, VBorderEnabled[pWindowNum - 1], VBorderWidth[pWindowNum - 1]);
      break;

    case CLS_LABEL: // sifra za boju pozadine labele (naslovne strane)
      VLabelBckgColor[pWindowNum - 1] = pColor;
      VBorderControl(pWindowNum, VBorderEnabled[pWindowNum - 1], VBorderWidth[pWindowNum - 1]);
      break;

    case CLS_FONT: // sifra za boju fonta labele (naslovne strane)
      VLabelFontColor[pWindowNum - 1] = pColor;
      VBorderControl(pWindowNum, VBorderEnabled[pWindowNum - 1], VBorderWidth[pWindowNum - 1]);
      break;

    // The selection color is only stored. It shows on the next change of current window.
    case CLS_SEL_WIN: // uokviravanje
      VSelColor = pColor;
      break;

    // Only the given window is recolored. Others keep the old enabled color until a selection
    // change recolors them.
    case CLS_ENB_WIN:
      VEnColor = pColor;
      WindowList[pWindowNum - 1].setBackground(VEnColor);
      ((Container) DispPanelList[pWindowNum - 1]).setBackground(VEnColor);
      break;

    case CLS_BCKG:
      BgColor = pColor;
      this.setBackground(BgColor);
      break;
    }

    this.repaint();
  }

  /**
   * Returns absolute number of windows in the terminal window perspective.
   * 
   * @return Number of defined windows in the whole screen
   */
  public int GetWindowCount() {

    return VTotalNumber;
  }

  /**
   * Vraca redni broj window-a koji je trenutno selektovan.
   */
  public int VGetCurrentWindow() {

    return CurrentWindow;
  }

  /**
   * Utvrdjuje trenutno aktivni prozor dodirom misa
   */
  protected void SetCurrentWindow(int pWindowNumber) {

    VSetCurrentWindow(pWindowNumber);

    // Listeners are told even when the number did not change.
    for (int i = 0; i < FortePanelEventListeners.length; i++) {
      if (FortePanelEventListeners[i] != null) {
        FortePanelEventListeners[i].CurrentWindowChanged(this, CurrentWindow);
      }
    }
  }

  /**
   * Podesava izabrani prozor da bude aktivan.
   * 
   * @param pWindowNumber
   *          Broj prozora koji treba da postane aktivan
   */
  public void VSetCurrentWindow(int pWindowNumber) {

    if (pWindowNumber <= VTotalNumber) {
      if (CurrentWindow != pWindowNumber) {
        // Colors are swapped only while the old current window can be moved or belongs to a group.
        // Otherwise only the number changes and no window is recolored. Numbers below 1 are not
        // filtered here.
        if (WindowList[CurrentWindow - 1].isEnabled() || (GetGroupID(CurrentWindow) > 0)) {
          WindowList[CurrentWindow - 1].setBackground(VEnColor);
          ((Container) DispPanelList[CurrentWindow - 1]).setBackground(VEnColor);
          CurrentWindow = pWindowNumber;
          WindowList[CurrentWindow - 1].setBackground(VSelColor);
          ((Container) DispPanelList[CurrentWindow - 1]).setBackground(VSelColor);
        }
        else {
          CurrentWindow = pWindowNumber;
        }
      }
    }
  }

  /**
   * Koristi se za postavljanje prikazivanja panela u prozorima.
   * 
   * @param pDispState
   *          Flag koji govori da li da se vrati na inicijalni status
   *          prikazivanja informacija u prozorima
   */
  public void VWShowInfo(boolean pDispState) {

    for (int i = 0; i < WindowList.length; i++) {
      // Only the content panes are hidden; frames and borders stay shown.
      WindowList[i].getContentPane().setVisible(pDispState);
    }
  }

  /**
   * Selects the first visible window in the currently active desktop panel.
   * 
   * @return New active window from the current desktop
   */
  public int VSelectCurrentWindow() {

    // The first visible window by number becomes current and listeners are told. With none
    // visible, the current window stays.
    for (int i = 0; i < VTotalNumber; i++) {
      if (WindowList[i].isVisible()) {
        SetCurrentWindow(i + 1);
        break;
      }
    }
    return VGetCurrentWindow();
  }

  /**
   * Setting width and height to the selected virtual window.
   * 
   * @param pWindow
   *          Selected window
   * @param pWidth
   *          Internal window width
   * @param pHeight
   *          Internal window height
   */
  public void VSetSize(int pWindow, int pWidth, int pHeight) {

    if ((pWindow <= VTotalNumber) && (pWidth >= 0) && (pHeight >= 0)
        && (drX != 0.0d) && (drY != 0.0d)) {
      if (pWidth >= 0) {
        // Sizes are given in screen pixels and stored as panel pixels. A negative size or a zero
        // ratio rejects the whole call. A grouped window's frame is not resized, because the
        // group's grid layout sizes it.
        VSizeX[pWindow - 1] = pWidth / drX;
      }
      if (pHeight >= 0) {
        VSizeY[pWindow - 1] = pHeight / drY;
      }
      if (GetGroupID(pWindow) < 0) {
        WindowList[pWindow - 1].setSize((int) VSizeX[pWindow - 1],
            (int) VSizeY[pWindow - 1]);
      }
      DispPanelList[pWindow - 1].UpdateVirtualWindowContent();
      VBorderControl(pWindow, VBorderEnabled[pWindow - 1], VBorderWidth[pWindow - 1]);
    }
  }

  /**
   * Podesava zadate sirove vrednosti sirine i visine za zadati prozor
   * 
   * @param pWindow
   *          Selected window
   * @param pWidth
   *          Internal window width
   * @param pHeight
   *          Internal window height
   */
  public void VSetRawSize(int pWindow, int pWidth, int pHeight) {

    if ((pWindow <= VTotalNumber) && (pWidth >= 0) && (pHeight >= 0)) {

      // Raw values are panel pixels and bypass drX and drY. The frame is resized even when the
      // window belongs to a group.
      VSizeX[pWindow - 1] = pWidth;
      VSizeY[pWindow - 1] = pHeight;

      WindowList[pWindow - 1].setSize(pWidth, pHeight);

      DispPanelList[pWindow - 1].UpdateVirtualWindowContent();
      VBorderControl(pWindow, VBorderEnabled[pWindow - 1], VBorderWidth[pWindow - 1]);
    }
  }

  /**
   * Determines window visual panel width and height using selected virtual
   * window.
   * 
   * @param pWindow
   *          Window into which the width is mapped.
   * @return Real window width in pixels.
   */
  public Dimension VGetSize(int pWindow) {

    // Window 0 and numbers above the count give 65535 by 65535 instead of a real size.
    Dimension pSize = new Dimension(65535, 65535);
    if ((pWindow <= VTotalNumber) && (pWindow != 0)) {
      pSize.setSize(
          (int) Math.round(VSizeX[pWindow - 1] * drX),
          (int) Math.round(VSizeY[pWindow - 1] * drY));
    }
    return pSize;
  }

  /**
   * Determines the position of the linked virtual window.
   * 
   * @param pWindow
   *          Linked virtual window
   * @return Position of the virtual window in Point object.
   */
  public Point VGetPosition(int pWindow) {

    // Window 0 and numbers above the count give null.
    if ((pWindow <= VTotalNumber) && (pWindow != 0)) {
      return new Point((int) Math.round(VPosX[pWindow - 1] * drX),
          (int) Math.round(VPosY[pWindow - 1] * drY));
    }
    else {
      return null;
    }
  }

  /**
   * Setting position to the selected window.
   * 
   * @param pWindow
   *          -Selected window
   * @param pXPos
   *          -X position
   * @param pYPos
   *          -Y position
   */
  public void VSetPosition(int pWindow, int pXPos, int pYPos) {

    if ((pWindow <= VTotalNumber) && (pWindow != 0)) {
      // Input is in screen pixels and is stored in panel pixels; for example, x 400 with drX 2.0
      // stores 200. A grouped window's frame stays where the group layout puts it, and only the
      // stored value changes.
      VPosX[pWindow - 1] = pXPos / drX;
      VPosY[pWindow - 1] = pYPos / drY;

      if (GetGroupID(pWindow) < 0) {
        WindowList[pWindow - 1].setLocation((int) VPosX[pWindow - 1],
            (int) VPosY[pWindow - 1]);
      }
      DispPanelList[pWindow - 1].UpdateVirtualWindowContent();
    }
  }

  /**
   * Returns the cursor type last registered over the panel or its windows.
   * 
   * @return Cursor type
   */
  public int GetCurrentPanelCursor() {

    return CurrentPanelCursor;
  }

  /**
   * Gets the small desktop grid on the panel.
   * 
   * @return Real pixel dimension of the desktop grid.
   */
  public Dimension GetGridPattern() {

    return GridPattern;
  }

  /**
   * Sets the small grid pixel dimension of the desk.
   * 
   * @param pGridPattern
   *          Real pixel size of the desk grid pattern
   */
  public void SetGridPattern(Dimension pGridPattern) {

    // setSize copies the values, so later changes to the caller's Dimension have no effect. An
    // equal pattern skips the repaint.
    if (!GridPattern.equals(pGridPattern)) {
      GridPattern.setSize(pGridPattern);
      repaint();
    }
  }

  /**
   * Sets the new desktop big grid dimension.
   * 
   * @param pSWGridPattern
   *          New dimension of the desktop big grid pattern
   */
  public void SetSuperWallGridPattern(Dimension pSWGridPattern) {

    if (!SWGridPattern.equals(pSWGridPattern)) {
      SWGridPattern.setSize(pSWGridPattern);
      repaint();
    }
  }

  /**
   * Draws the desktop grid.
   */
  public void DrawScreenGrid() {

    // If there is no graphics context exit.

    if (pTGraphics == null) {
      return;
    }

    // The Graphics kept from the last panel paint is used, also when this is called from an
    // internal frame's paint.
    Graphics2D pGraf = pTGraphics;

    /** Desktop dimension */
    int pScrX = getWidth();
    int pScrY = getHeight();

    /** Unit vector dimensions */
    int pStepX = pScrX / GridPattern.width;
    // GridPattern counts cells, not pixels. For example, a panel 1000 pixels wide with 4 columns
    // gets lines at 250, 500 and 750. Both counts must be non-zero.
    int pStepY = pScrY / GridPattern.height;

    /** For the big desk pattern */

    int pSWStepX = -1;
    int pSWStepY = -1;

    // Every pSWStepX-th line is drawn blue; for example, 4 columns with a big grid of 2 colour the
    // line at 500. While the big grid is unset the step stays -1 and never matches, so all lines
    // are grey.
    if ((SWGridPattern.width > 0) && (SWGridPattern.height > 0)) {
      pSWStepX = GridPattern.width / SWGridPattern.width;
      pSWStepY = GridPattern.height / SWGridPattern.height;
    }

    // Drawing desktop grid;

    pGraf.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
        BasicStroke.JOIN_BEVEL));

    final Color pBGRDCLR = new Color(47, 47, 47);

    // Vertical line grid drawing

    for (int i = 1, j = 0; i < GridPattern.width; i++) {
      j++;
      if (j == pSWStepX) {
        pGraf.setPaint(Color.BLUE);
        j = 0;
      }
      else {
        pGraf.setPaint(pBGRDCLR);
      }
      pGraf.drawLine(i * pStepX, 0, i * pStepX, pScrY);
    }

    // Horizontal grid line drawing

    for (int i = 1, j = 0; i < GridPattern.height; i++) {
      j++;
      if (j == pSWStepY) {
        pGraf.setPaint(Color.BLUE);
        j = 0;
      }
      else {
        pGraf.setPaint(pBGRDCLR);
      }
      pGraf.drawLine(0, i * pStepY, pScrX, i * pStepY);
    }
  }

  /**
   * Internal class for visual manipulation of the one window be means of the
   * mouse devices.
   */
  class WindowMouseEventHandler extends MouseInputAdapter {

    /** Target screen window. */
    JInternalFrame trgtwind;

    /**
     * Initial X position. It is important to calculate offset correction when
     * dragging window.
     */
    int XTPos;

    /**
     * Initial Y position. It is important to calculate offset correction when
     * dragging window.
     */
    int YTPos;

    /** Window dragging enable bit. */
    boolean fCanDrag = false;

    /**
     * Status flag, controls the window resizing in the window cross-section.
     */
    boolean fConnerResize = false;

    boolean fNSResize; // This window has resized direction in N/S axis.

    double VWRatio; // Holds the current window width/height ratio

    int LockedReszHeight = 0; // Holds the current window height offset

    /**
     * Returns the initial coordinate point where the dragging of window has
     * started.
     * 
     * @return Initial position before dragging.
     */
    public Point GetXTPoint() {

      return new Point(XTPos, YTPos);
    }

    /**
     * Redefined method for reporting mouse motion within frame operation.
     * 
     * @param pEvent
     *          -Mouse event parameters
     */
    public void mouseMoved(MouseEvent pEvent) {

      // mouse on glass pane action

      if (pEvent.getComponent().getName().equals(GLASS_PANE_NAME)) {
        // Over the glass pane the panel's cursor is recorded; otherwise the frame's cursor is
        // recorded, whose resize shapes tell an edge from the body.
        CurrentPanelCursor = getCursor().getType();
      }

      // mouse on inner window action

      else {
        CurrentPanelCursor = WindowList[Integer.parseInt(((Component) pEvent.getSource()).
            getName()) - 1].getCursor().getType();
      }

      // forwarding mouse event

      MouseEventDispatcher.MouseEventAgent(SwingUtilities.convertMouseEvent(
          (Component) pEvent.getSource(), pEvent, ForteVirtualWindowPanel.this));
    }

    /**
     * Defined mouse event for controlling the inner window dragging for
     * purposes like moving or resizing.
     * 
     * @param pEvent
     *          Incoming mouse event
     */
    public void mouseDragged(MouseEvent pEvent) {

      // mouse dragging on glass pane is disabled

      if (pEvent.getComponent().getName().equals(GLASS_PANE_NAME)) {
        return;
      }

      trgtwind = WindowList[Integer.parseInt(((Component) pEvent.getSource()).
          getName()) - 1];

      int pWindowNum = Integer.parseInt(trgtwind.getName()); // desired
      // window

      // registers cursor type

      CurrentPanelCursor = WindowList[pWindowNum - 1].getCursor().getType();

      // checks whether the window belongs to a group

      int pGroupID = GetGroupID(pWindowNum);

      // Drags on a grouped window move or resize the whole group instead.
      if (pGroupID > 0) {
        SwingUtilities.convertMouseEvent(
            (Component) pEvent.getSource(),
            pEvent,
            GetWinGroupFrame(pGroupID));
        // The event is rebuilt with the group frame as its source, because the group handler reads
        // the group ID from its source's name. The coordinates stay relative to the member window.
        GroupMouseEventProcessor.mouseDragged(new MouseEvent(
            GetWinGroupFrame(pGroupID),
            pEvent.getID(),
            pEvent.getWhen(),
            pEvent.getModifiers(),
            pEvent.getX(),
            pEvent.getY(),
            pEvent.getClickCount(),
            false));
        return;
      }

      // Listeners get the pointer position even when moving is disabled.
      MouseEventDispatcher.MouseEventAgent(SwingUtilities.convertMouseEvent(
          (Component) pEvent.getSource(),
          pEvent,
          ForteVirtualWindowPanel.this));

      // If moving (dragging window) is not enabled getting rid of out from here.

      if (!WindowList[pWindowNum - 1].isEnabled()) {
        return;
      }

      // Normalizing desired position for dragging the window around.

      Point pNormCorr = trgtwind.getLocation();
      // Swing's own frame UI may already have moved or resized the frame during this drag. These
      // corrections bring VPosX and VPosY back in line with the frame's real location, less the
      // outer border when fExtBorder is on, before the pointer delta is added.
      int pNormXCorr = ((int) VPosX[pWindowNum - 1]) - pNormCorr.x;
      int pNormYCorr = ((int) VPosY[pWindowNum - 1]) - pNormCorr.y;
      int pBrWidth = (int) (VBorderWidth[pWindowNum - 1] * VSizeY[pWindowNum - 1] / VGetSize(pWindowNum).height);
      if (pBrWidth == 0) {
        pBrWidth = 1;
      }

      if (fExtBorder && VBorderEnabled[pWindowNum - 1]) {
        pNormXCorr -= pBrWidth;
        pNormYCorr -= pBrWidth;
      }

      VPosX[pWindowNum - 1] -= pNormXCorr;
      VPosY[pWindowNum - 1] -= pNormYCorr;

      if (fCanDrag) {

        // XTPos and YTPos are the press point inside the frame. Pointer minus press point is how
        // far the frame must move to keep the grabbed spot under the pointer. For example, a press
        // at 20 and a pointer now at 27 moves the frame 7 panel pixels right.
        int pXCorr = pEvent.getX() - XTPos;
        int pYCorr = pEvent.getY() - YTPos;

        VPosX[pWindowNum - 1] += pXCorr;
        VPosY[pWindowNum - 1] += pYCorr;

        if (fExtBorder && VBorderEnabled[pWindowNum - 1]) {
          trgtwind.setLocation(
              ((int) VPosX[pWindowNum - 1]) - pBrWidth,
              ((int) VPosY[pWindowNum - 1]) - pBrWidth);
        }
        else {
          trgtwind.setLocation(
              (int) VPosX[pWindowNum - 1],
              (int) VPosY[pWindowNum - 1]);
        }
      }

      // Desired location is set over said window.
      // Now window resize job is done

      Dimension pRealSize = trgtwind.getSize();

      // The stored size is likewise taken from the frame's real size. With an outer border the
      // frame is 2 * pBrWidth larger than the window, so that amount is taken off.
      int pNormSize = ((int) VSizeX[pWindowNum - 1]) - pRealSize.width;
      int pNormSizeY = ((int) VSizeY[pWindowNum - 1]) - pRealSize.height;

      if (fExtBorder && VBorderEnabled[pWindowNum - 1]) {
        pNormSize += pBrWidth * 2;
        pNormSizeY += pBrWidth * 2;
      }

      VSizeX[pWindowNum - 1] -= pNormSize;
      VSizeY[pWindowNum - 1] -= pNormSizeY;

      // A corner resize always keeps the width/height ratio captured at press, with height
      // following width. With the aspect lock on, an E/W edge does the same, and an N/S edge makes
      // width follow height instead.
      if (fConnerResize || (fKeepAspectRatio && !fNSResize)) { // height
        // follows
        // the
        // width
        int pWinHeight = (int) Math.round(VGetSize(pWindowNum).width / VWRatio);
        VSetSize(pWindowNum, VGetSize(pWindowNum).width, pWinHeight);

        // Perform the locking to the certain top edge of the window.

        if (LockedReszHeight != 0) {
          // LockedReszHeight is y + height in screen pixels, taken at press for NE/NW corners. The
          // position is shifted so that y + height returns to it, which keeps the bottom edge
          // where it was. For example, with locked 300, y 100 and new height 250, y becomes 100 +
          // 300 - 350 = 50.
          Point pNewLocation = VGetPosition(pWindowNum);
          pNewLocation.y += LockedReszHeight - (pNewLocation.y + VGetSize(
              pWindowNum).height);
          VSetPosition(pWindowNum, pNewLocation.x, pNewLocation.y);
        }
      }
      else if (fKeepAspectRatio && fNSResize) {
        int pWinWidth = (int) Math.round(VWRatio * VGetSize(pWindowNum).height);
        VSetSize(pWindowNum, pWinWidth, VGetSize(pWindowNum).height);

        // Perform the locking to the certain top edge of the window.

        if (LockedReszHeight != 0) {
          Point pNewLocation = VGetPosition(pWindowNum);
          pNewLocation.y += LockedReszHeight - (pNewLocation.y + VGetSize(
              pWindowNum).height);
          VSetPosition(pWindowNum, pNewLocation.x, pNewLocation.y);
        }
      }
      DispPanelList[pWindowNum - 1].UpdateVirtualWindowContent();

      for (int i = 0; i < FortePanelEventListeners.length; i++) {
        if (FortePanelEventListeners[i] != null) {
          FortePanelEventListeners[i].WindowConstraintsChanged(
              ForteVirtualWindowPanel.this,
              pWindowNum,
              VGetPosition(pWindowNum).x,
              VGetPosition(pWindowNum).y,
              VGetSize(pWindowNum).width,
              VGetSize(pWindowNum).height,
              false);
          // This is set only when at least one listener was told. The release handler then sends
          // the final notification, with last = true, only after such a drag.
          fConstrChanging = true;
        }
      }
    }

    /**
     * Release mouse button after the drag event.
     * 
     * @param pEvent
     *          Mouse event
     */
    public void mouseReleased(MouseEvent pEvent) {

      // mouse released on glass pane is disabled

      if (pEvent.getComponent().getName().equals(GLASS_PANE_NAME)) {
        return;
      }

      // Ovaj prozor se obradjuje samo ako ovo nije glass pane

      if (pEvent.isPopupTrigger() && (pWindowMenu != null) && (pEvent.
          getComponent() instanceof JInternalFrame)) {
        pWindowMenu.show(
            pEvent.getComponent(),
            pEvent.getX(),
            pEvent.getY());
      }

      int pWindowNum = Integer.parseInt(((Component) pEvent.getSource()).getName());
      int pGroupID = GetGroupID(pWindowNum);

      if (pGroupID > 0) {
        // ovde se obradjuje grupa, a ne pojedinacni window
        WinGroupPadFrame pTempGrp = GetWinGroupFrame(pGroupID);

        // The final notification after a drag is sent to every listener with last = true, and
        // then fConstrChanging is cleared.
        for (int i = 0; i < FortePanelEventListeners.length; i++) {
          if (FortePanelEventListeners[i] != null) {
            if (fConstrChanging) {
              FortePanelEventListeners[i].WindowGroupConstraintsChanged(
                  ForteVirtualWindowPanel.this,
                  pGroupID,
                  pTempGrp.GetPosition().x,
                  pTempGrp.GetPosition().y,
                  pTempGrp.GetSize().width,
                  pTempGrp.GetSize().height,
                  true);
            }
          }
        }
        fConstrChanging = false;
      }

      else {
        for (int i = 0; i < FortePanelEventListeners.length; i++) {
          if (FortePanelEventListeners[i] != null) {
            if (fConstrChanging) {
              FortePanelEventListeners[i].WindowConstraintsChanged(
                  ForteVirtualWindowPanel.this,
                  pWindowNum,
                  VGetPosition(pWindowNum).x,
                  VGetPosition(pWindowNum).y,
                  VGetSize(pWindowNum).width,
                  VGetSize(pWindowNum).height,
                  true);
            }
          }
        }
        fConstrChanging = false;
      }
    }

    /**
     * Mouse click event on the panel.
     * 
     * @param pEvent
     *          - Mouse event information.
     */
    public void mouseClicked(MouseEvent pEvent) {

      for (int i = 0; i < FortePanelEventListeners.length; i++) {
        if (FortePanelEventListeners[i] != null) {
          FortePanelEventListeners[i].PanelMouseStatus(
              ForteVirtualWindowPanel.this,
              CurrentWindow,
              pEvent);
        }
      }
    }

    /**
     * Window mouse pressed event.
     * 
     * @param pEvent
     *          -Mouse event
     */
    public void mousePressed(MouseEvent pEvent) {

      // mouse pressed on glassPane is disabled

      if (pEvent.getComponent().getName().equals(GLASS_PANE_NAME)) {
        return;
      }

      // Popup triggers are checked on both press and release because platforms differ on which of
      // the two events carries the trigger.
      if (pEvent.isPopupTrigger() && (pWindowMenu != null) && (pEvent.
          getComponent() instanceof JInternalFrame)) {
        pWindowMenu.show(pEvent.getComponent(), pEvent.getX(), pEvent.getY());
      }

      int pWindowNum = Integer.parseInt(((Component) pEvent.getSource()).getName());
      trgtwind = WindowList[pWindowNum - 1];
      XTPos = pEvent.getX();
      YTPos = pEvent.getY();
      int pCursor = trgtwind.getCursor().getType();
      // Dragging moves the window only when the pointer is not on a resize edge (default cursor)
      // and the button state is exactly button 1. A drag with another button or with a modifier
      // key held does not move it.
      fCanDrag = (pCursor == Cursor.DEFAULT_CURSOR);
      if (fCanDrag) {
        fCanDrag = pEvent.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK;
      }
      fConnerResize = (pCursor == Cursor.NW_RESIZE_CURSOR) || (pCursor == Cursor.NE_RESIZE_CURSOR) || (pCursor == Cursor.SE_RESIZE_CURSOR) || (pCursor == Cursor.SW_RESIZE_CURSOR);

      // stores current window width/height ratio

      VWRatio = ((double) VGetSize(CurrentWindow).width) / VGetSize(CurrentWindow).height;

      // The ratio above and the locked edge here come from CurrentWindow, not from the pressed
      // frame trgtwind.
      if ((pCursor == Cursor.NE_RESIZE_CURSOR) || (pCursor == Cursor.NW_RESIZE_CURSOR)) {
        LockedReszHeight = VGetPosition(CurrentWindow).y + VGetSize(
            CurrentWindow).height;
      }
      else {
        LockedReszHeight = 0;
      }

      fNSResize = (pCursor == Cursor.S_RESIZE_CURSOR) || (pCursor == Cursor.N_RESIZE_CURSOR);
    }
  }

  /**
   * Class for managing the mouse events over the window group
   * 
   */
  class WindowGroupMouseEventHandler extends MouseInputAdapter {

    int LockedReszHeight = 0; // Holds the current window height offset

    boolean fNSResize; // This window has resized direction in N/S axis.

    boolean fConnerResize = false;

    double VWRatio; // Holds the current window width/height ratio

    public void mouseReleased(MouseEvent pEvent) {

      fConnerResize = false;
    }

    public void mousePressed(MouseEvent pEvent) {

      // mouse pressed on the glassPane is disabled

      if (pEvent.getComponent().getName().equals(GLASS_PANE_NAME)) {
        return;
      }

      int pWinGroupID = Integer.parseInt(((Component) pEvent.getSource()).getName());
      WinGroupPadFrame tempWinGroupFrame = GetWinGroupFrame(pWinGroupID);
      int pCursor = ((Component) pEvent.getSource()).getCursor().getType();

      fConnerResize = (pCursor == Cursor.NW_RESIZE_CURSOR) || (pCursor == Cursor.NE_RESIZE_CURSOR) || (pCursor == Cursor.SE_RESIZE_CURSOR) || (pCursor == Cursor.SW_RESIZE_CURSOR);
      Dimension pGrpSize = tempWinGroupFrame.GetSize();
      Point pGrpPos = tempWinGroupFrame.GetPosition();
      VWRatio = pGrpSize.getWidth() / pGrpSize.getHeight();
      if ((pCursor == Cursor.NE_RESIZE_CURSOR) || (pCursor == Cursor.NW_RESIZE_CURSOR)) {
        LockedReszHeight = pGrpPos.y + pGrpSize.height;
      }
      else {
        LockedReszHeight = 0;
      }

      fNSResize = (pCursor == Cursor.S_RESIZE_CURSOR) || (pCursor == Cursor.N_RESIZE_CURSOR);

    }

    /**
     * Draging of the window group allows resizing and positioning of the group
     * 
     * @param pEvent
     *          Incoming mouse event.
     */
    public void mouseDragged(MouseEvent pEvent) {

      // mouse on glassPane disabled

      if (pEvent.getComponent().getName().equals(GLASS_PANE_NAME)) {
        return;
      }

      int pWinGroupID = Integer.parseInt(((Component) pEvent.getSource()).getName());
      WinGroupPadFrame tempWinGroupFrame = GetWinGroupFrame(pWinGroupID);

      MouseEventDispatcher.MouseEventAgent(SwingUtilities.convertMouseEvent(
          (Component) pEvent.getSource(),
          pEvent,
          ForteVirtualWindowPanel.this));

      if (((Component) pEvent.getSource()).getCursor().getType() == Cursor.DEFAULT_CURSOR) {

        // The press point comes from the per-window handler's mousePressed, which recorded it on
        // the member window. A group move therefore relies on that handler having seen the press.
        Point pPosTmp = MouseEventProcessor.GetXTPoint();
        Point pReztCorrection = tempWinGroupFrame.getLocation();
        int mX = pEvent.getX() - pPosTmp.x;
        int mY = pEvent.getY() - pPosTmp.y;
        pReztCorrection.x += mX;
        pReztCorrection.y += mY;
        tempWinGroupFrame.SetRawPosition(pReztCorrection.x, pReztCorrection.y);

      }

      else // resize job on the group is happening

      {
        // Swing's frame UI has already moved or resized the group frame. Re-storing its raw
        // location and size keeps GrpX, GrpY, GrpWidth and GrpHeight in step with it.
        Point pReztCorrection = tempWinGroupFrame.getLocation();
        Dimension pReztSize = tempWinGroupFrame.getSize();
        tempWinGroupFrame.SetRawPosition(pReztCorrection.x, pReztCorrection.y);
        tempWinGroupFrame.SetRawSize(pReztSize.width, pReztSize.height);
      }

      int pWindowsList[] = tempWinGroupFrame.GetWinList();

      // posto je pomeranje ili promena velicine servisirana,
      // potrebno je izvrsiti transformaciju

      for (int i = 0; i < pWindowsList.length; i++) {
        int pWinNum = pWindowsList[i];

        // in group window positions are stored in the absolute terminal window
        // coordinates

        Rectangle pSubWinRect = SwingUtilities.convertRectangle(
            tempWinGroupFrame,
            WindowList[pWinNum - 1].getBounds(),
            ForteVirtualWindowPanel.this);

        // Member windows are stored in panel pixels relative to this panel, not to the group
        // frame, so VGetPosition, VGetSize and VPointOutcode keep working for grouped windows.
        VSizeX[pWinNum - 1] = pSubWinRect.width;
        VSizeY[pWinNum - 1] = pSubWinRect.height;
        VPosX[pWinNum - 1] = pSubWinRect.x;
        VPosY[pWinNum - 1] = pSubWinRect.y;

        DispPanelList[pWinNum - 1].UpdateVirtualWindowContent();

      }

      // Perform the locking to the certain top edge of the window.

      if (fConnerResize) // neka proporcionalna promena menja visinu prozora
      {
        // A corner resize keeps the ratio captured at press. For NE/NW corners the adjustment
        // below keeps the group's bottom edge at its press position.
        int pWinHeight = (int) Math.round(tempWinGroupFrame.GetSize().getWidth()
            / VWRatio);
        tempWinGroupFrame.SetSize(tempWinGroupFrame.GetSize().width, pWinHeight);

        if (LockedReszHeight != 0) {
          Point pNewLocation = tempWinGroupFrame.GetPosition();
          pNewLocation.y += LockedReszHeight - (pNewLocation.y
              + tempWinGroupFrame.GetSize().height);
          tempWinGroupFrame.SetPosition(pNewLocation.x, pNewLocation.y);
        }
      }

      for (int i = 0; i < FortePanelEventListeners.length; i++) {
        if (FortePanelEventListeners[i] != null) {
          FortePanelEventListeners[i].WindowGroupConstraintsChanged(
              ForteVirtualWindowPanel.this,
              pWinGroupID,
              tempWinGroupFrame.GetPosition().x,
              tempWinGroupFrame.GetPosition().y,
              tempWinGroupFrame.GetSize().width,
              tempWinGroupFrame.GetSize().height,
              false);
          fConstrChanging = true;
        }
      }

    }

  }

  /**
   * Implementation of the mouse handling event for the desktop panel.
   */
  class PanelMouseEventHandler extends MouseInputAdapter {

    /**
     * Releases mouse button and execute the pop-up menu for screen panel.
     * 
     * @param pEvent
     */
    public void mouseReleased(MouseEvent pEvent) {

      if (pEvent.isPopupTrigger() && (pPanelMenu != null)) {
        pPanelMenu.show(pEvent.getComponent(), pEvent.getX(), pEvent.getY());
      }
    }

    /**
     * Fires event to the registered target in the desktop mouse events.
     * 
     * @param pEvent
     *          Event from the real world in the panel coordinates
     */
    public void MouseEventAgent(MouseEvent pEvent) {

      // This converts panel pixels to screen pixels in place: new x = round(x * drX). For example,
      // x 100 with drX 2.0 is translated by +100 to 200. The event passed in is modified.
      pEvent.translatePoint(
          -(pEvent.getX() - (int) Math.round(pEvent.getX() * drX)),
          -(pEvent.getY() - (int) Math.round(pEvent.getY() * drY)));

      for (int i = 0; i < FortePanelEventListeners.length; i++) {
        if (FortePanelEventListeners[i] != null) {
          FortePanelEventListeners[i].PanelMouseStatus(
              ForteVirtualWindowPanel.this,
              CurrentWindow,
              pEvent);
        }
      }
    }

    /**
     * Collects the mouse move action over the screen desktop.
     * 
     * @param pEvent
     *          Event for real mouse moving.
     */
    public void mouseMoved(MouseEvent pEvent) {

      CurrentPanelCursor = getCursor().getType();
      MouseEventAgent(pEvent);
    }
  }

  /**
   * Defines keyboard handler inside the terminal environment.
   */
  class WindowKeyboardEventHandler extends KeyAdapter {

    int WinNum; // kod koga je poslednji put stigao dogadjaj

    /**
     * Method for dealing with the actions from the keyboard device and
     * positioning of the virtual window using keys.
     * 
     * @param pEvent
     *          Incoming event from the keyboard device.
     */
    public void keyPressed(KeyEvent pEvent) {

      int pKeyCode = pEvent.getKeyCode();
      WinNum = Integer.parseInt(WindowList[Integer.parseInt(((Component) pEvent.
          getSource()).getName()) - 1].getName());

      // ukoliko imamo situaciju da je virtualna sklonjena,
      // najbolje je onda i ne obradjivati

      if (!WindowList[WinNum - 1].isEnabled()) {
        // Windows with moving disabled, grouped ones included, ignore keys.
        return;
      }

      int pNewHorPos = VGetPosition(WinNum).x;
      int pNewVerPos = VGetPosition(WinNum).y;

      // Arrows step one screen pixel. Page Up moves up-right, Page Down down-right, End down-left
      // and Home up-left. Any other key re-applies the current position and still notifies
      // listeners. With drX 2.0 a step is half a panel pixel, so the frame may move only every
      // second press.
      switch (pKeyCode) {
      case KeyEvent.VK_UP:
      case KeyEvent.VK_KP_UP:
        pNewVerPos--;
        break;

      case KeyEvent.VK_DOWN:
      case KeyEvent.VK_KP_DOWN:
        pNewVerPos++;
        break;

      case KeyEvent.VK_LEFT:
      case KeyEvent.VK_KP_LEFT:
        pNewHorPos--;
        break;

      case KeyEvent.VK_RIGHT:
      case KeyEvent.VK_KP_RIGHT:
        pNewHorPos++;
        break;

      case KeyEvent.VK_PAGE_UP:
        pNewHorPos++;
        pNewVerPos--;
        break;

      case KeyEvent.VK_PAGE_DOWN:
        pNewHorPos++;
        pNewVerPos++;
        break;

      case KeyEvent.VK_END:
        pNewHorPos--;
        pNewVerPos++;
        break;

      case KeyEvent.VK_HOME:
        pNewHorPos--;
        pNewVerPos--;
        break;
      }
      VSetPosition(WinNum, pNewHorPos, pNewVerPos);

      for (int i = 0; i < FortePanelEventListeners.length; i++) {
        if (FortePanelEventListeners[i] != null) {
          FortePanelEventListeners[i].WindowConstraintsChanged(
              ForteVirtualWindowPanel.this,
              WinNum,
              VGetPosition(WinNum).x,
              VGetPosition(WinNum).y,
              VGetSize(WinNum).width,
              VGetSize(WinNum).height,
              false);
        }
      }
    }
  }

  /**
   * Defines handling of the window events.
   */
  class VWindowFrameEventListener extends InternalFrameAdapter {

    boolean fFrameEventsEnabled = true;

    /**
     * Enables/disables internal frame event listener.
     * 
     * @param pEnable
     *          -Enable flag
     */
    public void SetFrameEventsEnabled(boolean pEnable) {

      fFrameEventsEnabled = pEnable;
    }

    /**
     * Called when the user activates the internal frame.
     * 
     * @param pEvent
     *          Incoming event target
     */
    public void internalFrameActivated(InternalFrameEvent pEvent) {

      if (fFrameEventsEnabled) {
        JInternalFrame tempWind = pEvent.getInternalFrame();
        // Window frames are named with their 1-based number, which is parsed back here.
        SetCurrentWindow(Integer.parseInt(tempWind.getName()));
      }
    }
  }

  /**
   * This class is implementing custom JInternalFrame with paint on the
   * background and replaced component listeners.
   * 
   */
  class AdvancedInternalFrame extends JInternalFrame {

    static final long serialVersionUID = 1l;

    public void paintComponent(Graphics pGr) {

      super.paintComponent(pGr);

      // prosledjuju se i u podlogu ako je ovo samo gotova podloga

      DrawScreenGrid();
    }
  }

  /**
   * Class for internal build of the windows panes.
   */
  class WinGroupPadFrame extends JInternalFrame {

    static final long serialVersionUID = 1l; // Serial version id

    /** Matrices are defined from left to right and top to bottom! */
    int[] WinList; // Spisak prozora koji su ukljuceni u grupu

    int WinCnt;

    /** Determines the group identification name for the group */
    int GrpID;

    /** Left top positions in doubles for most exact values */
    double GrpX;

    double GrpY;

    /** Window width and height in the doubled units */
    double GrpWidth;

    double GrpHeight;

    /**
     * Class constructor.
     * 
     * @param pID
     *          Group name
     * @param pWinGroupType
     *          Group matrice dimension
     * @param pWinsToBeGrouped
     */
    WinGroupPadFrame(int pID, int pWinGroupType, int pWinsToBeGrouped[]) {

      GrpID = pID;
      WinList = pWinsToBeGrouped;
      // The tens digit is the row count and the units digit the column count. For example, 23
      // gives 2 rows by 3 columns, 6 windows.
      int pHorDim = pWinGroupType / 10;
      int pVertDim = pWinGroupType % 10;
      WinCnt = pHorDim * pVertDim;
      setLayout(new GridLayout(pHorDim, pVertDim));

      BasicInternalFrameUI ui = (BasicInternalFrameUI) getUI();

      ui.setNorthPane(null);

      setVisible(true);
      setResizable(true);
      setName(String.valueOf(pID));

      setSize(100, 50);
      setLocation(0, 0);

      addMouseListener(GroupMouseEventProcessor);
      addMouseMotionListener(GroupMouseEventProcessor);
    }

    /**
     * Provides a complete list of windows in this group
     * 
     * @return
     */
    public int[] GetWinList() {

      return WinList;
    }

    /**
     * Returns real size of the group pad panel
     * 
     * @return
     */
    public Dimension GetSize() {

      // Group geometry is kept in panel pixels. GetSize and GetPosition return screen pixels,
      // SetSize and SetPosition take screen pixels, and the Raw setters take panel pixels.
      return new Dimension((int) Math.round(GrpWidth * drX),
          (int) Math.round(GrpHeight * drY));
    }

    public void SetRawSize(int pX, int pY) {

      GrpWidth = pX;
      GrpHeight = pY;
      setSize((int) GrpWidth, (int) GrpHeight);
    }

    public void SetRawPosition(int pX, int pY) {

      GrpX = pX;
      GrpY = pY;
      setLocation((int) GrpX, (int) GrpY);
    }

    public void SetSize(int pX, int pY) {

      if ((pX >= 0) && (pY >= 0) && (drX != 0.0d) && (drY != 0.0d)) {

        GrpWidth = pX / drX;
        GrpHeight = pY / drY;

        setSize((int) GrpWidth, (int) GrpHeight);

      }
    }

    public void SetPosition(int pX, int pY) {

      GrpX = pX / drX;
      GrpY = pY / drY;

      setLocation((int) GrpX, (int) GrpY);
    }

    public Point GetPosition() {

      return new Point((int) Math.round(GrpX * drX), (int) Math.round(GrpY * drY));
    }

    public int GetID() {

      return GrpID;
    }

    public int IsMemberOfGroup(int pMember) {

      for (int i = 0; i < WinList.length; i++) {
        if (pMember == WinList[i]) {
          return GrpID;
        }
      }

      return -1;
    }

  }

}
