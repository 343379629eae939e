/*
 * Turns a Swing panel into an input pad for a grid of remote windows. SetKvMAccount builds a
 * RemoteDesktopHandler with one window per grid cell and sends each output's routing to the
 * SwitchCmdManager; until it is called, the input handlers forward nothing. Mouse events inside an
 * edge band and all key events go to the window numbered by CurrentRDAWindow. Moving into the band
 * searches WinRectBuf for the nearest window past that edge and switches to it, or else sets a
 * ready border so the next press opens the routing dialog. Each switch or routing change rebuilds
 * the routing panel, shows it in a hidden-on-show frame to lay it out, and keeps a grey snapshot
 * for paintComponent.
 */
package mivarex;

import com.renberen.cmdmngr.ProductConfiguration;
import com.renberen.cmdproc.RemoteDesktopHandler;
import com.renberen.cmdproc.ResourceManager;
import com.renberen.cmdproc.TCmdProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Mouse and keyboard pad that forwards input to the remote desktop windows of
 * a KvM account. Moving the mouse across an edge of the pad switches to the
 * neighbouring window; clicking on the ready border opens a routing panel for
 * choosing the input shown on each DVI output.
 */
public final class KvMPad extends JPanel implements ActionListener
{
	static final long			serialVersionUID =  1L;
	/**
	 * Subfolder under resources/images/ that holds the pad frame and mouse icons loaded by the
	 * constructor.
	 */
	static final String			MOUSEPAD_FOLDER = "mousepad/";
	/**
	 * Border set while the pointer rests on an edge that has no neighbouring window; mousePressed
	 * treats any non-null border as the signal to open the routing dialog.
	 */
	static final Border         SWITCHPANEL_READY_BORDER = new LineBorder(new Color(97, 80, 185), 5);
	RemoteDesktopHandler        pRdaHandler = null;
	/**
	 * CurrentRDAWindow is the 1-based number of the window receiving input, counted row by row:
	 * row j, column k of a grid with ColCount columns is j*ColCount+k+1, so in a 2 by 3 grid row
	 * 1, column 2 is window 6.
	 */
	int                         CurrentRDAWindow, CurrentRow, CurrentCol;
	/**
	 * Rebuilt by every ConstructSwitchingPanel call and shared by the flash frame, the routing
	 * dialog and the snapshot adapter, so it always shows the latest routing and current window.
	 */
	JPanel                      WinHoldPanel = null;
	SwitchPaneCompAdapter       pSwitchPaneCompAdapter;
	JDialog                     SwitchingPaneDialog;
	/**
	 * Undecorated frame whose only job is to get WinHoldPanel laid out and realised;
	 * SwitchPaneCompAdapter hides it again as soon as it is shown.
	 */
	JFrame                      SwitchPanelFlashFrame;
	/**
	 * Pad-relative top-left of the last snapshot paint, reused as the location of the flash frame.
	 */
	Point                       SwitchPanelRenderPos = new Point();
	/**
	 * Starts false, so no snapshot is drawn until SetShowFlashFrameEnabled turns it on.
	 */
	private boolean             fShowFlashFrame = false;
	/**
	 * Receives an ActionEvent whose command is SETUP_HANDLER_ACTSTR or EXIT_HANDLER_ACTSTR when
	 * the dialog's Setup or Exit button is chosen.
	 */
	ActionListener              SetupHandler;
	public static final String  SETUP_HANDLER_ACTSTR = "_setphndlractstr_";
	public static final String  EXIT_HANDLER_ACTSTR = "_exithndlractstr_";

	private KvMAccount   CurrentKvMAccount;
	private SwitchCmdManager pSwitchCmdManager;
	/**
	 * InpBtnBuf[row][col][s] is the toggle button for switchable input s of the output at that
	 * grid cell; SetKvMAccount allocates it empty and ConstructSwitchingPanel fills it lazily, so
	 * the same buttons survive panel rebuilds.
	 */
	JToggleButton  InpBtnBuf[][][];



	/**
	 * Grey snapshot of WinHoldPanel, replaced each time the flash frame or dialog is shown; null
	 * until the first showing, in which case paintComponent draws no panel.
	 */
	BufferedImage  pSwitchPanelImage = null;

	/**
	 * Corner, side and mouse icons of the pad frame; they are tiled by paintComponent relative to
	 * the current panel size.
	 */
	private ImageIcon TLCDecor = new ImageIcon(), TRCDecor = new ImageIcon(), BLCDecor = new ImageIcon(), BRCDecor = new ImageIcon(),
					  LSideDecor = new ImageIcon(), RSideDecor = new ImageIcon(), TSideDecor = new ImageIcon(),
					  BSideDecor = new ImageIcon(), MouseMimicDecor = new ImageIcon();

	/**
	 * Starts at window 1 with no account and no RemoteDesktopHandler, so mouse and key handlers
	 * return early until SetKvMAccount runs. One RdaMouseEventHandler serves both button and
	 * motion events, which lets motion and release share the press path.
	 */
	KvMPad( ActionListener SetupHandler ) {
		CurrentRDAWindow = 1;
		CurrentCol = CurrentRow = 0;
		this.CurrentKvMAccount = null;
		this.SetupHandler = SetupHandler;

		// mouse input events
		RdaMouseEventHandler ldh = new RdaMouseEventHandler();
		addMouseListener(ldh);
		addMouseMotionListener(ldh);

		// keyboard input events
		addKeyListener(new RdaKeyboardHandler());
		// specifies the tab button can be use here
		this.setFocusTraversalKeysEnabled(false);
        // Define the host window observer
		pSwitchPaneCompAdapter = new SwitchPaneCompAdapter();

		// Create System Routing Panel Flashing panel
		SwitchPanelFlashFrame = new JFrame();
		// Showing this frame triggers the adapter, which snapshots WinHoldPanel and then hides the
		// frame, so it only flashes on screen.
		SwitchPanelFlashFrame.addComponentListener(pSwitchPaneCompAdapter);
		SwitchPanelFlashFrame.setUndecorated(true);

		// Get elements of the mousepad gui
		try {
			TLCDecor = new ImageIcon(ResourceManager.GetResource("resources/images/", MOUSEPAD_FOLDER+"top_left_corner.gif"));
			TRCDecor = new ImageIcon(ResourceManager.GetResource("resources/images/", MOUSEPAD_FOLDER+"top_right_corner.gif"));
			BLCDecor = new ImageIcon(ResourceManager.GetResource("resources/images/", MOUSEPAD_FOLDER+"bottom_left_corner.gif"));
			BRCDecor = new ImageIcon(ResourceManager.GetResource("resources/images/", MOUSEPAD_FOLDER+"bottom_right_corner.gif"));

			LSideDecor = new ImageIcon(ResourceManager.GetResource("resources/images/", MOUSEPAD_FOLDER+"left_side.gif"));
			RSideDecor = new ImageIcon(ResourceManager.GetResource("resources/images/", MOUSEPAD_FOLDER+"right_side.gif"));
			TSideDecor = new ImageIcon(ResourceManager.GetResource("resources/images/", MOUSEPAD_FOLDER+"top.gif"));
			BSideDecor = new ImageIcon(ResourceManager.GetResource("resources/images/", MOUSEPAD_FOLDER+"bottom.gif"));
			MouseMimicDecor = new ImageIcon(ResourceManager.GetResource("resources/images/", MOUSEPAD_FOLDER+"mouse.gif"));
		}
		catch ( Exception e ) {
			// An image that cannot be loaded ends the loading; the icons not loaded stay empty and paint nothing
		}
		setBackground( new Color(153, 153, 153 ));
	}

	/**
	 * set the Display Relationship Config to the Data Manager
	 *
	 * @param pKvMAccount the display, keyboard, and mouse values
	 */
	public void SetKvMAccount( KvMAccount pKvMAccount, SwitchCmdManager pSwitchCmdManager, char Password[] ) {
		// The manager and account are stored even when the account is null; the early return then
		// leaves the previous handler and buttons in place.
		this.pSwitchCmdManager = pSwitchCmdManager;
		this.CurrentKvMAccount = pKvMAccount;

		// Do not display if no account has been specified yet
		if ( this.CurrentKvMAccount == null ) return;

		CurrentRow = CurrentCol = 0;
		CurrentRDAWindow = 1;
        // Only TotalWindows is filled in; it equals the cell count, e.g. 2 rows by 3 columns give
        // 6 windows numbered 1 to 6.
        ProductConfiguration pProdCardConfig = new ProductConfiguration();
        pProdCardConfig.TotalWindows = CurrentKvMAccount.RowCount * CurrentKvMAccount.ColCount;
		pRdaHandler = new RemoteDesktopHandler(pProdCardConfig, null);
		// Initialize windows to RDA Handler
		for ( int j=0; j < CurrentKvMAccount.RowCount; j++ )
			for ( int k=0; k < CurrentKvMAccount.ColCount; k++ ) {
				// Each cell's window is registered under its row-major 1-based number with the
				// first value of GetCompAttributes, while OutputBuf is read at the same row-major
				// index without the +1, naming the output whose current routing is sent as a
				// string.
				pRdaHandler.SetComputerWindow( j*CurrentKvMAccount.ColCount+k+1, RemoteDesktopHandler.INPUT_DVI,
				                               CurrentKvMAccount.GetCompAttributes(j, k)[0] );
				// Pass the current routing of each DVI output to the command manager
				pSwitchCmdManager.SetParam( TCmdProcessor.TCMD_SWITCH_OUTPUT_OUTSRC,
				                            CurrentKvMAccount.
				                            OutputBuf[j * CurrentKvMAccount.ColCount +
				                            k],
				                            String.valueOf(CurrentKvMAccount.CurrentRouting[j][k]) );
			}

		// Set encyption
		if ( Password == null )
			pRdaHandler.SetEncryptionEnabled( false );
		else {
			// A non-null password is set before encryption is turned on; a null password turns
			// encryption off.
			pRdaHandler.SetAgentPassword( Password );
			pRdaHandler.SetEncryptionEnabled( true );
		}
		// A fresh all-null array, so buttons from an earlier account are dropped and rebuilt for
		// the new row, column and input counts.
		InpBtnBuf = new JToggleButton[ CurrentKvMAccount.RowCount ][ CurrentKvMAccount.ColCount ]
		        [ CurrentKvMAccount.SwitchableInputs.length ];

		// Show switching panels
		ShowSwitchingPanelFlashFrame();
	}

	/**
	 * Recolours every toggle button, blue text when selected and black otherwise. The event is
	 * never read, so ConstructSwitchingPanel calls it with null; it needs an account and a fully
	 * filled InpBtnBuf, or it fails on a null entry.
	 */
	public void actionPerformed( ActionEvent ev ) {
		for ( int j=0; j < CurrentKvMAccount.RowCount; j++ )
			for ( int k=0; k < CurrentKvMAccount.ColCount; k++ )
				for ( int s=0; s < CurrentKvMAccount.SwitchableInputs.length; s++ )
					if ( this.InpBtnBuf[j][k][s].isSelected() )
						InpBtnBuf[j][k][s].setForeground( new Color(17, 17, 255) );
					else
						InpBtnBuf[j][k][s].setForeground( Color.BLACK );
	}

	/**
	 * Builds WinHoldPanel as a grid of cell panels placed at column k, row j; each cell holds one
	 * toggle button per switchable input in a new ButtonGroup, so at most one per cell is
	 * selected. Returns a [row][col][s] table holding SwitchableInputs[s] for each button, which
	 * ShowSwitchingDialog uses to turn the selected button back into an input value.
	 */
	private int[][][] ConstructSwitchingPanel() {
		int InputBuffer[][][] = new int[CurrentKvMAccount.RowCount][CurrentKvMAccount.ColCount]
			                    [CurrentKvMAccount.SwitchableInputs.length];

		WinHoldPanel = new JPanel( new GridBagLayout() );
		for ( int j=0; j < CurrentKvMAccount.RowCount; j++ )
			for ( int k=0; k < CurrentKvMAccount.ColCount; k++ ) {
				JPanel HoldPanel = new JPanel( new GridLayout( CurrentKvMAccount.SwitchableInputs.length, 1, 4, 6) );
				HoldPanel.setOpaque( false );
				ButtonGroup pBtnGrp = new ButtonGroup();
				for ( int s = 0; s < CurrentKvMAccount.SwitchableInputs.length; s++ ) {
					// Buttons are created only for empty slots, so rebuilds reuse them and the
					// single action listener is never added twice to the same button.
					if ( InpBtnBuf[j][k][s] == null ) {
						InpBtnBuf[j][k][s] =
						        new JToggleButton( CurrentKvMAccount.
						                           SwitchableCompNameBuf[s],
						                           false );
						InpBtnBuf[j][k][s].setFont( InpBtnBuf[j][k][s].getFont().deriveFont(Font.BOLD) );
						InpBtnBuf[j][k][s].setFocusable( false );
						// Recolour the buttons whenever the selection changes
						InpBtnBuf[j][k][s].addActionListener(this);
					}
					InputBuffer[j][k][s] = CurrentKvMAccount.SwitchableInputs[s];
					HoldPanel.add( InpBtnBuf[j][k][s] );
					pBtnGrp.add( InpBtnBuf[j][k][s] );
					// The button whose input equals the cell's CurrentRouting is selected, so the
					// panel opens showing the routing last applied or passed in.
					if ( CurrentKvMAccount.CurrentRouting[j][k] == CurrentKvMAccount.
					        SwitchableInputs[s] )
						InpBtnBuf[j][k][s].setSelected( true );
				}

				// Create dedicated selection panel for Host OsC
				JPanel WinPanel = new JPanel(new GridBagLayout());
				WinPanel.setBorder(new LineBorder(new Color(70, 70, 70), 8, true));

				JLabel DviOutLabel = new JLabel("DVI Output: "+CurrentKvMAccount.OutputBuf[j*CurrentKvMAccount.ColCount+k]);
				// The cell of the window now receiving input gets a pale yellow background with a
				// grey label; every other cell gets blue-grey with a light label.
				if ( j*CurrentKvMAccount.ColCount+k+1 == CurrentRDAWindow ) {
					WinPanel.setBackground( new Color(0xff, 0xff, 198) );
					DviOutLabel.setForeground( new Color(161, 161, 161) );
				}
				else {
					WinPanel.setBackground( new Color(148, 156, 206) );
					DviOutLabel.setForeground( new Color(224, 224, 224) );
				}

				// Add inner panel inside main panel
				int PanelYInset = (4*HoldPanel.getPreferredSize().height/3);
				WinPanel.add(HoldPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0,
				                                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				                                new Insets(40, PanelYInset/2-5, 30, PanelYInset/2-5), 0, 0));
				WinPanel.add(DviOutLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0,
				                                                  GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				                                                  new Insets(0, 5, 3, 0), 0, 0));
				// Add holding panel to final panel
				WinHoldPanel.add( WinPanel,
				                  new GridBagConstraints( k, j, 1, 1, 0.0, 0,
				                                          GridBagConstraints.CENTER,
				                                          GridBagConstraints.NONE, new Insets(3, 3, 3, 3),
				                                          0, 0) );
			}
		// Applies the text colours to match the selections just made, since setSelected alone does
		// not fire the action listener.
		actionPerformed( null );
		return InputBuffer;
	}

	/**
	 * The returned table is not needed here. Showing the frame triggers SwitchPaneCompAdapter,
	 * which snapshots the freshly built panel and hides the frame again, so the pad image follows
	 * every rebuild.
	 */
	private void ShowSwitchingPanelFlashFrame() {
		ConstructSwitchingPanel();

		// Update frame with switching panel
		SwitchPanelFlashFrame.getContentPane().removeAll();
		SwitchPanelFlashFrame.getContentPane().add(WinHoldPanel, BorderLayout.CENTER);
		SwitchPanelFlashFrame.setSize(WinHoldPanel.getPreferredSize());
		// Place the frame at the last render position
		SwitchPanelFlashFrame.setLocation(this.SwitchPanelRenderPos);
		SwitchPanelFlashFrame.setVisible(true);

	}

	/**
	 * Shows the routing panel in a modal option dialog; setVisible blocks until the dialog closes,
	 * so the chosen option is read only after dispose.
	 */
	private void ShowSwitchingDialog() {
		int InputBuffer[][][] = ConstructSwitchingPanel();

		// Pop up the dialog
		String Options[] = { "Apply", "Cancel", "Setup", "Exit" };
		JOptionPane pOptPane = new JOptionPane(WinHoldPanel, JOptionPane.
		                                       PLAIN_MESSAGE,
		                                       JOptionPane.DEFAULT_OPTION,
		                                       null, Options, Options[1]);
		SwitchingPaneDialog =
		        pOptPane.createDialog( this, " Routing Manager " );
		// The adapter also snapshots the panel when the dialog appears, keeping the pad image in
		// step with what the dialog shows.
		SwitchingPaneDialog.addComponentListener( pSwitchPaneCompAdapter );
		SwitchingPaneDialog.setVisible( true );
		SwitchingPaneDialog.dispose();

		// Check button presses
		Object SelObj = pOptPane.getValue();
		// getValue gives a non-String when the dialog is closed without a button, so Response
		// falls back to Cancel, which changes nothing.
		String Response = Options[1];
		if ( SelObj != null && SelObj instanceof String )
			Response =
			        (String)SelObj;
		if ( Response.equals( Options[0]) ) { // Apply new routing status
			// For each cell the first selected button's input becomes the new routing; if none is
			// selected the old routing stays and is sent again.
			for ( int j=0; j < CurrentKvMAccount.RowCount; j++ )
				for ( int k=0; k < CurrentKvMAccount.ColCount; k++ ) {
					for ( int s = 0; s < CurrentKvMAccount.SwitchableInputs.length; s++ )
					if ( InpBtnBuf[j][k][s].isSelected() ) {
						CurrentKvMAccount.CurrentRouting[j][k] = InputBuffer[j][k][s];
						break;
					}
					// Sends the outsrc command and re-points the window for every output, changed or
					// not.
					pSwitchCmdManager.
					        SetParam( TCmdProcessor.TCMD_SWITCH_OUTPUT_OUTSRC,
					                  CurrentKvMAccount.OutputBuf[j * CurrentKvMAccount.ColCount + k],
					                  String.valueOf(CurrentKvMAccount.CurrentRouting[j][k]) );

					pRdaHandler.SetComputerWindow(j*CurrentKvMAccount.ColCount+k+1, RemoteDesktopHandler.INPUT_DVI,
					                              CurrentKvMAccount.GetCompAttributes(j, k)[0]);
				}
			// Rebuilds and snapshots the panel so the pad shows the routing just applied, then
			// repaints the pad.
			this.ShowSwitchingPanelFlashFrame();
			repaint();
		}
		else if (Response != null && Response.equals(Options[2])) {
			// Click Setup
			this.SetShowFlashFrameEnabled(false);
			SetupHandler.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, SETUP_HANDLER_ACTSTR));
		}
		else if (Response != null && Response.equals(Options[3])) {
			// Click Exit
			SetupHandler.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, EXIT_HANDLER_ACTSTR));
		}
	}

	/**
	 * Paints the mousepad frame, the mouse icon and, if enabled, the routing
	 * panel snapshot.
	 */
	@Override
	public void paintComponent( Graphics pGfx ) {
		super.paintComponent(pGfx);
		Graphics2D pGLocal = (Graphics2D)pGfx;
		// All frame pieces are placed from the current size, so they follow the panel when it is
		// resized.
		final Dimension PanelDim = getSize();

		// NW corner
		TLCDecor.paintIcon(this, pGLocal, 0, 0);
		// SW corner
		BLCDecor.paintIcon(this, pGLocal,
		                   0, PanelDim.height-BLCDecor.getIconHeight());
		// NE corner
		TRCDecor.paintIcon(this, pGLocal,
		                   PanelDim.width - TRCDecor.getIconWidth(), 0);
		// SE corner
		BRCDecor.paintIcon(this, pGLocal,
		                   PanelDim.width - TRCDecor.getIconWidth(),
		                   PanelDim.height - BLCDecor.getIconHeight());

		// Fill in left and right side of mousepad
		int HpIters = (PanelDim.height - TLCDecor.getIconHeight()- BLCDecor.
		                   getIconHeight()) /
		                   LSideDecor.getIconHeight();
		// Side tiles run down from below the top-left corner, as many whole tiles as fit between
		// the corners; the extra stroke after the loop is placed flush above the bottom corner to
		// cover any remainder. Example: height 300, corner icons 20 high and a 25-pixel tile give
		// (300-40)/25 = 10 tiles covering y 20 to 270, and the extra tile at y 255 reaches 280.
		int HpY = TLCDecor.getIconHeight();
		int ExW = PanelDim.width - RSideDecor.getIconWidth();
		for (int j = 0; j < HpIters; j++) {
			LSideDecor.paintIcon(this, pGLocal, 0, HpY);
			RSideDecor.paintIcon(this, pGLocal, ExW, HpY);

			HpY += LSideDecor.getIconHeight();
		}
		// One more stroke
		LSideDecor.paintIcon(this, pGLocal, 0,
		                     PanelDim.height-BLCDecor.getIconHeight()-
		                     LSideDecor.getIconHeight());
		RSideDecor.paintIcon(this, pGLocal, ExW,
		                     PanelDim.height-BLCDecor.getIconHeight()-
		                     LSideDecor.getIconHeight());

		// Fill in top and bottom side of the mousepad
		HpIters = (PanelDim.width - TLCDecor.getIconWidth() - TRCDecor.getIconWidth()) /
		          TSideDecor.getIconWidth();
		// Top and bottom edges follow the same scheme along the width, with a final tile pushed
		// against the right-hand corner.
		int HpX = TLCDecor.getIconWidth();
		int ExH = PanelDim.height - BSideDecor.getIconHeight();
		for (int j = 0; j < HpIters; j++) {
			TSideDecor.paintIcon(this, pGLocal, HpX, 0);
			BSideDecor.paintIcon(this, pGLocal, HpX, ExH);

			HpX += TSideDecor.getIconWidth();
		}
		// One more stroke
		TSideDecor.paintIcon(this, pGLocal,
		                     PanelDim.width-TLCDecor.getIconWidth()-
		                     TSideDecor.getIconWidth(), 0);
		BSideDecor.paintIcon(this, pGLocal,
		                     PanelDim.width-TLCDecor.getIconWidth()-
		                     TSideDecor.getIconWidth(), ExH);
		// Mouse visual mimic
		MouseMimicDecor.paintIcon(this, pGLocal, PanelDim.width - 20 - MouseMimicDecor.getIconWidth(),
		                          PanelDim.height - 20 - MouseMimicDecor.getIconHeight());

		// Draw switching panel if needed
		if (pSwitchPanelImage != null && fShowFlashFrame) {
			// Centres the snapshot: a 400 by 300 pad and a 200 by 100 image give (100, 100), which
			// is also kept in SwitchPanelRenderPos for the next flash frame.
			SwitchPanelRenderPos.x = PanelDim.width / 2 - pSwitchPanelImage.getWidth() / 2;
			SwitchPanelRenderPos.y = PanelDim.height / 2 - pSwitchPanelImage.getHeight() / 2;
			pGLocal.drawImage(pSwitchPanelImage, null, SwitchPanelRenderPos.x, SwitchPanelRenderPos.y);
		}
	}

	/**
	 * Repaints at once so the snapshot appears or disappears without waiting for another event.
	 */
	public void SetShowFlashFrameEnabled(boolean fShowSwitchPanel) {
		this.fShowFlashFrame = fShowSwitchPanel;
		repaint();
	}

	/**
	 * Returns false and leaves IntrPnt untouched when the segments do not cross; otherwise writes
	 * the crossing of the two lines through them using the determinant formula. Point holds
	 * integers, so the result is rounded. Example: (0,0)-(0,10) against (-5,4)-(5,4) gives
	 * numerators 0 and -400 over a denominator of -100, so IntrPnt becomes (0,4).
	 */
	static boolean GetLineIntersection(Line2D.Double Line1,
	                                   Line2D.Double Line2, Point IntrPnt) {
		if (!Line1.intersectsLine(Line2))
			return false;

		double l1_x1 = Line1.getX1(), l1_y1 = Line1.getY1();
		double l1_x2 = Line1.getX2(), l1_y2 = Line1.getY2();

		double l2_x1 = Line2.getX1(), l2_y1 = Line2.getY1();
		double l2_x2 = Line2.getX2(), l2_y2 = Line2.getY2();

		IntrPnt.setLocation(det(det(l1_x1, l1_y1, l1_x2, l1_y2), l1_x1 - l1_x2,
		                        det(l2_x1, l2_y1, l2_x2, l2_y2), l2_x1 - l2_x2) /
		                    det(l1_x1 - l1_x2, l1_y1 - l1_y2, l2_x1 - l2_x2, l2_y1 - l2_y2),
		                    det(det(l1_x1, l1_y1, l1_x2, l1_y2), l1_y1 - l1_y2,
		                        det(l2_x1, l2_y1, l2_x2, l2_y2), l2_y1 - l2_y2) /
		                    det(l1_x1 - l1_x2, l1_y1 - l1_y2, l2_x1 - l2_x2, l2_y1 - l2_y2));
		return true;
	}

	/**
	 * Determinant of the 2 by 2 matrix with rows (a, b) and (c, d).
	 */
	static double det(double a, double b,
	                  double c, double d) {
		return a * d - b * c;
	}

	/**
	 * When the flash frame or dialog becomes visible and WinHoldPanel has been laid out with a
	 * non-zero size, paints it into a new greyscale image of the same size and repaints the pad.
	 * The size check matters because a BufferedImage cannot have zero width or height.
	 */
	class SwitchPaneCompAdapter extends ComponentAdapter {
		public void componentShown(ComponentEvent ev) {
			if (WinHoldPanel.getWidth() > 0 &&
			    WinHoldPanel.getHeight() > 0) {
				pSwitchPanelImage =
				        new BufferedImage(WinHoldPanel.getWidth(),
				                          WinHoldPanel.getHeight(),
				                          BufferedImage.TYPE_BYTE_GRAY);
				Graphics2D pBufGfx =
				        pSwitchPanelImage.createGraphics();
				WinHoldPanel.paintAll(pBufGfx);
				pBufGfx.dispose();
				repaint();
			}
			// Hide the window flashing
			SwitchPanelFlashFrame.setVisible(false);
		}
	}


	private class RdaMouseEventHandler extends MouseAdapter
	{
		/**
		 * Width in pixels of the edge band: inside it input is forwarded, within it pointer moves
		 * drive window switching.
		 */
		public static final int	MOUSE_RELEASE_ZONE = 15;

		// check if the mouse above window
		private Rectangle GetActiveArea( MouseEvent evn ) {
			final Dimension PanelDim = getSize();
			Rectangle ActArea = new Rectangle(MOUSE_RELEASE_ZONE, MOUSE_RELEASE_ZONE,
			                                  PanelDim.width - (2 * MOUSE_RELEASE_ZONE),
			                                  PanelDim.height - (2 * MOUSE_RELEASE_ZONE));
			if (ActArea.contains(evn.getPoint())) {
				evn.translatePoint(-MOUSE_RELEASE_ZONE, -MOUSE_RELEASE_ZONE);
				return ActArea;
			}
			else return null;
		}


		/**
		 * Forwards the event with the inner area's size to the current window only when it lies
		 * inside that area, and repaints if the connection status changed. A press also opens the
		 * routing dialog while a border is set, which mouseMoved does when the pointer reaches an
		 * edge without a neighbour.
		 */
		public void mousePressed( MouseEvent evn ) {
			// Nothing is forwarded before an account is set.
			if ( pRdaHandler == null )
				return;
			Rectangle ActArea = GetActiveArea( evn );
			boolean fLastConnStatus = pRdaHandler.IsConnected();
			if ( ActArea != null )
				pRdaHandler.SendMouseEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, evn, ActArea.getSize() );
			if ( pRdaHandler.IsConnected() != fLastConnStatus )
				repaint();
			fLastConnStatus = pRdaHandler.IsConnected();

			// Open the routing dialog when the ready border is shown
			if ( evn.getID() == MouseEvent.MOUSE_PRESSED  && getBorder() != null )
				ShowSwitchingDialog();
		}


		/**
		 * Release and drag share the press path; the event ID check in mousePressed keeps them
		 * from opening the dialog.
		 */
		public void mouseReleased( MouseEvent evn ) {
			mousePressed( evn );
		}


		public void mouseDragged( MouseEvent evn ) {
			mousePressed( evn );
		}

		/**
		 * Taking focus on every move makes key events reach RdaKeyboardHandler without a click.
		 */
		public void mouseMoved( MouseEvent evn ) {
			if ( CurrentKvMAccount == null )
				return;

			// Request focused
			requestFocus();

			// Inside?
			MouseEvent ConvMouseEvn = new MouseEvent( (Component)evn.getSource(), evn.getID(), evn.getWhen(),
			                                          evn.getModifiers(), evn.getX(), evn.getY(), evn.getClickCount(), evn.isPopupTrigger() );
			// A copy is tested because GetActiveArea moves the event it receives; the original
			// stays unshifted for mousePressed, which shifts it once, and for the edge tests
			// below.
			Rectangle ActArea = GetActiveArea( ConvMouseEvn );
			if ( ActArea != null ) {
				mousePressed( evn );
				// Clears the ready border once the pointer is back inside, so presses no longer
				// open the dialog.
				KvMPad.this.setBorder( null );
			}
			else {
				int NextRDAWindow = 0;
				int DirectionX = 0;
				int DirectionY = 0;
				final Dimension PanelDim = getSize();
				Point MousePoint = evn.getPoint();

				// The four edge strips leave out the corner squares and do not overlap, so at most
				// one direction is set; in a corner none is set and nothing changes.
				if ( ( new Rectangle( 0, MOUSE_RELEASE_ZONE,
				                MOUSE_RELEASE_ZONE,
				                PanelDim.height-
				                (2*MOUSE_RELEASE_ZONE))
				       ).contains( MousePoint ) )
					DirectionX =
					        -1; // left
				if ( ( new Rectangle( MOUSE_RELEASE_ZONE,
				                PanelDim.height-
				                MOUSE_RELEASE_ZONE,
				                PanelDim.width-
				                (2*MOUSE_RELEASE_ZONE),
				                MOUSE_RELEASE_ZONE)).
				        contains( MousePoint ) )
					DirectionY = 1; // bottom

				if ( ( new Rectangle( PanelDim.width-
				                MOUSE_RELEASE_ZONE,
				                MOUSE_RELEASE_ZONE,
				                MOUSE_RELEASE_ZONE,
				                PanelDim.height-
				                (2*MOUSE_RELEASE_ZONE))
				       ).contains( MousePoint ) )
					DirectionX = 1;    // right
				if ( ( new Rectangle( MOUSE_RELEASE_ZONE, 0,
				                PanelDim.width-
				                (2*MOUSE_RELEASE_ZONE),
				                MOUSE_RELEASE_ZONE)).
				        contains( MousePoint ) )
					DirectionY = -1;   // top


				// Searches WinRectBuf for the window nearest to the crossed edge of the current
				// window; MinDistance keeps the closest candidate and NextRDAWindow its 1-based
				// number, where 0 means no neighbour.
				if ( DirectionX != 0 || DirectionY != 0 ) {
					Point pNewMousePos = new Point();
					Point pFinalMousePos = null;

					// MinDistance and NextRDAWindow keep the closest candidate across all four
					// direction blocks; only a strictly shorter distance replaces it, so on a tie
					// the window listed first in WinRectBuf wins.
					double MinDistance = Double.MAX_VALUE;
					Rectangle TempRect;
					// Get calculated distance
					double ActualDistance = Double.MAX_VALUE;
					Rectangle pMainWinRect = CurrentKvMAccount.
					        WinRectBuf[CurrentRDAWindow -
					        1];

					// Bottom edge: Sx maps the pointer x into the current window's desktop
					// coordinates and Sy is its last row. Example: window x 1000, width 1920, on a
					// 400-wide pad with the pointer at x 200 gives Sx = 1000 + 200*1920/400 =
					// 1960. Only windows starting below Sy are candidates.
					if (DirectionY > 0) {
						double Sx =
						        CurrentKvMAccount.WinRectBuf[CurrentRDAWindow -1].getX() +
						        (evn.getX()*CurrentKvMAccount.WinRectBuf[CurrentRDAWindow -1].getWidth()/
						         PanelDim.getWidth());
						double Sy =
						        CurrentKvMAccount.WinRectBuf[CurrentRDAWindow -1].getY() +
						        CurrentKvMAccount.WinRectBuf[CurrentRDAWindow -1].getHeight() - 1.0;
						for (int j = 0; j < CurrentKvMAccount.WinRectBuf.
						     length; j++)
							if (j != CurrentRDAWindow - 1 &&
							    (TempRect = CurrentKvMAccount.
							          WinRectBuf[j]).
							            getY() >
							    Sy) {
								// A candidate wholly to the right is measured to its top-left
								// corner and a wholly left one to its top-right corner, placing
								// the pointer near the pad's top-left or top-right; an overlapping
								// one is hit by the downward ray from (Sx, Sy), its distance is
								// the vertical gap and the pointer keeps the hit's proportional x
								// just below the top band.
								if (TempRect.getX() >
								    (pMainWinRect.getX() +
								     pMainWinRect.
								            getWidth())) { // Case 2
									ActualDistance =
									        Point.distance(Sx, Sy,
									                       TempRect.getX(),
									                       TempRect.getY());
									pNewMousePos.setLocation(MOUSE_RELEASE_ZONE-1,
									                         MOUSE_RELEASE_ZONE-1);
								}
								else if (TempRect.getX()+TempRect.getWidth() < pMainWinRect.getX()) { // Case 3
									ActualDistance =
									        Point.distance(Sx, Sy,
									                       TempRect.getX()+TempRect.getWidth() - 1.0,
									                       TempRect.getY());
									pNewMousePos.setLocation(PanelDim.width-MOUSE_RELEASE_ZONE-1,
									                         MOUSE_RELEASE_ZONE-1);
								}
								else { // Case 1
									Point TempPoint =
									        new Point();
									if (GetLineIntersection(new Line2D.Double(
									        Sx, Sy, Sx, 200000), // Positive y-axis
									                        new Line2D.
									                        Double(TempRect.
									        getX(),
									        TempRect.
									        getY(),
									        TempRect.
									        getX() +
									        TempRect.
									        getWidth() -
									        1, TempRect.
									        getY()),
									                        TempPoint)) {
										ActualDistance =
										        TempPoint.getY() - Sy;
										pNewMousePos.
										        setLocation((TempPoint.
										        getX() -
										        TempRect.
										        getX()) *
										        PanelDim.
										        getWidth() /
										        TempRect.
										        getWidth(),
										        MOUSE_RELEASE_ZONE + 1);
									}
								}
								// Continue normally
								if (ActualDistance < MinDistance) {
									MinDistance =
									        ActualDistance;
									NextRDAWindow = j + 1;
									pFinalMousePos = new Point(pNewMousePos);
								}
							}
					}
					// Top edge mirrors the bottom: candidates end above the current window's first
					// row, distances are measured to their bottom edge, and the pointer is placed
					// near the pad's bottom.
					if (DirectionY < 0) {
						double Sx =
						        CurrentKvMAccount.WinRectBuf[CurrentRDAWindow-1].getX()+
						        (evn.getX()*CurrentKvMAccount.WinRectBuf[CurrentRDAWindow-1].getWidth()/
						         PanelDim.getWidth());
						double Sy =
						        CurrentKvMAccount.WinRectBuf[CurrentRDAWindow-1].getY();

						for (int j = 0; j < CurrentKvMAccount.WinRectBuf.
						     length; j++)
							if (j != CurrentRDAWindow - 1 &&
							    (TempRect = CurrentKvMAccount.
							            WinRectBuf[j]).
							            getY() +
							    TempRect.getHeight() - 1 <
							    Sy) {
								if (TempRect.getX() > pMainWinRect.getX()+
								    pMainWinRect.getWidth()) { // Case 2
									ActualDistance =
									        Point.distance(Sx, Sy,
									                       TempRect.getX(),
									                       TempRect.getY()+
									                       TempRect.getHeight()-1.0);
									pNewMousePos.setLocation(MOUSE_RELEASE_ZONE-1,
									                         PanelDim.height-
									                         MOUSE_RELEASE_ZONE-1);
								}
								else if (TempRect.getX()+TempRect.getWidth() < pMainWinRect.getX()) { // Case 3
									ActualDistance =
									        Point.distance(Sx, Sy,
									                       TempRect.getX()+
									                       TempRect.getWidth() - 1.0,
									                       TempRect.getY()+
									                       TempRect.getHeight()-1.0);
									pNewMousePos.setLocation(PanelDim.width-MOUSE_RELEASE_ZONE-1,
									                         PanelDim.height-MOUSE_RELEASE_ZONE-1);
								}
								else { // Case 1
									Point TempPoint =
									        new Point();
									if (GetLineIntersection(new Line2D.Double(
									        Sx, Sy, Sx, 0), // Negative y-axis
									                        new Line2D.
									                        Double(TempRect.
									        getX(),
									        TempRect.
									        getY() +
									        TempRect.
									        getHeight() -
									        1,
									        TempRect.
									        getX() +
									        TempRect.
									        getWidth() -
									        1, TempRect.
									        getY() +
									        TempRect.
									        getHeight() -
									        1),
									                        TempPoint)) {
										ActualDistance =
										        Sy -
										        TempPoint.getY();
										pNewMousePos.
										        setLocation((TempPoint.
										        getX() -
										        TempRect.
										        getX()) *
										        PanelDim.
										        getWidth() /
										        TempRect.
										        getWidth(),
										        PanelDim.
										        height -
										        MOUSE_RELEASE_ZONE - 1);
									}
								}
								// Continue normally
								if (ActualDistance < MinDistance) {
									MinDistance =
									        ActualDistance;
									NextRDAWindow = j + 1;
									pFinalMousePos =
									        new Point(pNewMousePos);
								}
							}
					}
					// Left edge: Sy maps the pointer y into desktop coordinates and candidates end
					// left of the current window's first column; the upward or downward misses are
					// measured to the candidate's right corners and the pointer is placed near the
					// pad's right side.
					if (DirectionX < 0) {
						double Sx =
						        CurrentKvMAccount.WinRectBuf[CurrentRDAWindow-1].getX();
						double Sy =
						        CurrentKvMAccount.WinRectBuf[CurrentRDAWindow-1].getY()+
						        (evn.getY()*CurrentKvMAccount.WinRectBuf[CurrentRDAWindow-1].getHeight()/
						         PanelDim.getHeight());

						for (int j = 0; j < CurrentKvMAccount.WinRectBuf.
						     length; j++)
							if (j != CurrentRDAWindow - 1 &&
							    (TempRect = CurrentKvMAccount.
							          WinRectBuf[j]).
							            getX() +
							    TempRect.getWidth() - 1 <
							    Sx) {
								if (TempRect.getY() >
								    (pMainWinRect.getY() +
								     pMainWinRect.
								            getHeight())) { // Case 2
									ActualDistance =
									        Point.distance(Sx, Sy,
									                       TempRect.getX()+
									                       TempRect.getWidth() - 1.0,
									                       TempRect.getY());
									pNewMousePos.setLocation(PanelDim.width-
									                         MOUSE_RELEASE_ZONE-1,
									                         MOUSE_RELEASE_ZONE-1);
								}
								else if (TempRect.getY()+TempRect.getHeight() < pMainWinRect.getY()) { // Case 3
									ActualDistance =
									        Point.distance(Sx, Sy,
									                       TempRect.getX()+
									                       TempRect.getWidth() - 1.0,
									                       TempRect.getY()+
									                       TempRect.getHeight()-1.0);
									pNewMousePos.setLocation(PanelDim.width-
									                         MOUSE_RELEASE_ZONE-1,
									                         PanelDim.height-MOUSE_RELEASE_ZONE-1);
								}
								else { // Case 1
									Point TempPoint =
									        new Point();
									if (GetLineIntersection(new Line2D.Double(
									        Sx, Sy, 0, Sy), // Negative x-axis
									                        new Line2D.
									                        Double(TempRect.
									        getX() +
									        TempRect.
									        getWidth() -
									        1,
									        TempRect.
									        getY(),
									        TempRect.
									        getX() +
									        TempRect.
									        getWidth() -
									        1, TempRect.
									        getY() +
									        TempRect.
									        getHeight() -
									        1),
									                        TempPoint)) {
										ActualDistance =
										        Sx -
										        TempPoint.getX();
										pNewMousePos.
										        setLocation(PanelDim.
										        width -
										        MOUSE_RELEASE_ZONE - 1,
										        (TempPoint.
										        getY() -
										        TempRect.
										        getY()) *
										        PanelDim.
										        getHeight() /
										        TempRect.
										        getHeight());
									}
								}
								// Continue normally
								if (ActualDistance < MinDistance) {
									MinDistance =
									        ActualDistance;
									NextRDAWindow = j + 1;
									pFinalMousePos =
									        new Point(pNewMousePos);
								}
							}
					}
					// Right edge: Sx is the current window's last column and candidates start
					// right of it; a hit keeps the proportional y and places the pointer just
					// inside the pad's left band.
					if (DirectionX > 0) {
						double Sx =
						        CurrentKvMAccount.WinRectBuf[CurrentRDAWindow-1].getX()+
						        CurrentKvMAccount.WinRectBuf[CurrentRDAWindow-1].getWidth() - 1.0;
						double Sy =
						        CurrentKvMAccount.WinRectBuf[CurrentRDAWindow-1].getY()+
						        (evn.getY()*CurrentKvMAccount.WinRectBuf[CurrentRDAWindow-1].getHeight()/
						         PanelDim.getHeight());
						for (int j = 0; j < CurrentKvMAccount.WinRectBuf.
						     length; j++)
							if (j != CurrentRDAWindow - 1 &&
							    (TempRect = CurrentKvMAccount.
							          WinRectBuf[j]).
							            getX() >
							    Sx) {
								if (TempRect.getY() >
								    (pMainWinRect.getY() +
								     pMainWinRect.
								            getHeight())) { // Case 2
									ActualDistance =
									        Point.distance(Sx, Sy,
									                       TempRect.getX(),
									                       TempRect.getY());
									pNewMousePos.setLocation(MOUSE_RELEASE_ZONE+1,
									                         MOUSE_RELEASE_ZONE+1);
								}
								else if (TempRect.getY()+TempRect.getHeight() < pMainWinRect.getY()) { // Case 3
									ActualDistance =
									        Point.distance(Sx, Sy,
									                       TempRect.getX(),
									                       TempRect.getY()+
									                       TempRect.getHeight() - 1.0);
									pNewMousePos.setLocation(MOUSE_RELEASE_ZONE+1,
									                         PanelDim.height-MOUSE_RELEASE_ZONE-1);
								}
								else { // Case 1
									Point TempPoint =
									        new Point();
									if (GetLineIntersection(new Line2D.Double(
									        Sx, Sy, 200000, Sy), // Positive x-axis
									                        new Line2D.
									                        Double(TempRect.
									        getX(),
									        TempRect.
									        getY(),
									        TempRect.
									        getX(),
									        TempRect.
									        getY() +
									        TempRect.
									        getHeight() -
									        1),
									                        TempPoint)) {
										ActualDistance =
										        TempPoint.getX() - Sx;
										pNewMousePos.
										        setLocation(MOUSE_RELEASE_ZONE+1,
										        (TempPoint.
										        getY() -
										        TempRect.
										        getY()) *
										        PanelDim.
										        getHeight() /
										        TempRect.
										        getHeight());
									}
								}
								// Continue normally
								if (ActualDistance < MinDistance) {
									MinDistance =
									        ActualDistance;
									NextRDAWindow = j + 1;
									pFinalMousePos =
									        new Point(pNewMousePos);
								}
							}
					}
					// The old window receives a null event and null size before CurrentRDAWindow
					// changes. The system cursor is then moved by a Robot to the chosen pad point
					// in screen coordinates; if the Robot cannot be created or moved, the
					// exception is swallowed and the switch still happens.
					if (NextRDAWindow > 0) {
						pRdaHandler.SendMouseEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, null, null );
						CurrentRDAWindow = NextRDAWindow;

						// Force the next move event to be close to the desired location
						try {
							SwingUtilities.convertPointToScreen( pFinalMousePos, KvMPad.this );
							Robot pMouseMover = new Robot();
							pMouseMover.mouseMove(
							        pFinalMousePos.x, pFinalMousePos.y );
						}
						catch ( Exception e ) {
						}
						repaint();
						KvMPad.this.setBorder( null );
						// Rebuilds and snapshots the routing panel so the highlighted cell follows
						// the new window.
						ShowSwitchingPanelFlashFrame();
					}
					else
						KvMPad.this.setBorder( SWITCHPANEL_READY_BORDER );
				}
			}
		}
	}

	/**
	 * Forwards keys to the current window, sending Shift, Alt and Control as separate press and
	 * release events whose state is tracked by the three flags.
	 */
	class RdaKeyboardHandler extends KeyAdapter
	{
		/**
		 * Last key press seen; keyReleased compares its modifiers with the release event and
		 * ignores any release that arrives before a press.
		 */
		private KeyEvent	            kdown_event = null;
		private boolean 		        fCtrlReleased = true, fShiftReleased = true,
		                                fAltReleased = true;

		/**
		 * Sends a release for each modifier still marked as pressed and marks it released, so no
		 * modifier stays down on the remote side.
		 */
		private void CheckServiceKeys() {
			if ( pRdaHandler == null || CurrentRDAWindow == 0 )
				return;

			if ( !fShiftReleased) {
				pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, KeyEvent.VK_SHIFT, true );
				fShiftReleased = true;
			}
			if ( !fAltReleased ) {
				pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, KeyEvent.VK_ALT, true );
				fAltReleased = true;
			}
			if ( !fCtrlReleased ) {
				pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, KeyEvent.VK_CONTROL, true );
				fCtrlReleased = true;
			}
		}

		/**
		 * Before the key itself, a press is sent for each modifier the event reports down;
		 * pressing C while Control is held sends Control down then C down, while pressing Control
		 * alone sends only Control down. The event is consumed so Swing does not also act on it
		 * locally.
		 */
		public void keyPressed(KeyEvent event) {
			if ( pRdaHandler == null || CurrentRDAWindow == 0 )
				return;

			// Check for service keys
			int KeyCode = event.getKeyCode();
			if ( event.isShiftDown() ) {
				pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, KeyEvent.VK_SHIFT, false );
				fShiftReleased = false;
			}
			if ( event.isAltDown() ) {
				pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, KeyEvent.VK_ALT, false );
				fAltReleased = false;
			}
			if ( event.isControlDown() ) {
				pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, KeyEvent.VK_CONTROL, false );
				fCtrlReleased = false;
			}
			if (KeyCode != KeyEvent.VK_SHIFT &&
			    KeyCode != KeyEvent.VK_ALT &&
			    KeyCode != KeyEvent.VK_CONTROL)
				pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, event.getKeyCode(), false );
			kdown_event =  event;
			event.consume();
		}

		public void keyReleased(KeyEvent event) {
			if ( pRdaHandler == null || CurrentRDAWindow == 0 || kdown_event == null )
				return;

			// to check if connection was built
			boolean fConnReady = pRdaHandler.IsConnected();

			// A modifier that was down at the last press and is up in this release gets its
			// release sent and its flag cleared, before the released key code itself is sent.
			if ( kdown_event.isShiftDown() && !event.isShiftDown() ) {
				// Release service key if both functional and service keys not down anymore
				pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, KeyEvent.VK_SHIFT, true );
				fShiftReleased = true;
			}
			if ( kdown_event.isAltDown() && !event.isAltDown() ) {
				// Release service key if both functional and service keys not down anymore
				pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, KeyEvent.VK_ALT, true );
				fAltReleased = true;
			}
			if ( kdown_event.isControlDown() && !event.isControlDown() ) {
				// Release service key if both functional and service keys not down anymore
				pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, KeyEvent.VK_CONTROL, true );
				fCtrlReleased = true;
			}

			// The released key code is always sent as a release, even when it is a modifier, and
			// the pad repaints if the connection status changed meanwhile.
			pRdaHandler.SendKeyEvent( CurrentRDAWindow, RemoteDesktopHandler.INPUT_DVI, event.getKeyCode(), true );
			event.consume();

			// repaint to show connection status if status changed
			if ( pRdaHandler.IsConnected() != fConnReady )
				repaint();
			fConnReady = pRdaHandler.IsConnected();
		}

	}
}
