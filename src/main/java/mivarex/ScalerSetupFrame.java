/*
 * Builds a Swing frame where the user picks one of four scaling modes for a switch output and sees
 * a scaled preview of the chosen mode. The constructor lays out the radio buttons, the two-window
 * ForteVirtualWindowPanel and the resolution labels. InitControls then reads the output timing,
 * the routing and the input port type from a SwitchCmdManager, selects the stored mode, computes
 * the effective resolution and sizes the preview windows. Clicking a mode button makes
 * actionPerformed send a scale-mode command to the ParameterChangeListener. The shared
 * fEventsEnabled flag is false while the constructor or InitControls runs, and actionPerformed
 * ignores any action event that arrives in that time.
 */
package mivarex;

import com.renberen.cmdmngr.ParameterChangeListener;
import com.renberen.cmdproc.ResourceManager;
import com.renberen.cmdproc.TCmdProcessor;
import com.renberen.vscreen.ForteVirtualWindowPanel;
import com.renberen.vscreen.VirtualWinContRefresh;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class ScalerSetupFrame extends JFrame implements ActionListener {

    static final long serialVersionUID = 1;
    
    JRadioButton BypassRbtn;
    JRadioButton VertStrRbtn;
    JRadioButton HorizStrRbtn;
    JRadioButton FillRbtn;
    ForteVirtualWindowPanel pVirtualPanel;
    JLabel OutpResLabel;
    JLabel InpResLabel;
    JLabel OptimResLabel;
    /**
     * Set false at the start of the constructor and InitControls and true at their end;
     * actionPerformed drops events while it is false.
     */
    boolean fEventsEnabled = false;
    /**
     * Reused by each InitControls call for a non-bypass mode; it starts as the output size and
     * then has one dimension recomputed to match the input's aspect ratio.
     */
    Dimension EffRes = new Dimension();
    /**
     * Output number that InitControls sets, counted from 1; it selects the routing token and
     * prefixes the mode name in the command string.
     */
    int OutputNum;
    ParameterChangeListener PrmCngListener;

    /**
     * Display panel for one preview window; it shows the window's current size from the virtual
     * panel.
     */
    class WinContPanel extends JPanel implements VirtualWinContRefresh {

        static final long serialVersionUID = 1;
        
        JLabel EffResLabel;
        JLabel TrgResLabel;
        /**
         * Window index in pVirtualPanel that this panel reports on.
         */
        int WinNum;

        WinContPanel(int pWinNum) {
            super();
            WinNum = pWinNum;
            this.setLayout(new GridBagLayout());
            EffResLabel = new JLabel();
            EffResLabel.setFont(new Font("Serif", Font.BOLD, 14));
            EffResLabel.setForeground(new Color(240, 240, 240));
            TrgResLabel = new JLabel();
            TrgResLabel.setFont(new Font("Serif", Font.BOLD, 11));
            TrgResLabel.setForeground(new Color(64, 64, 64));
            this.add(EffResLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            
        }

        /**
         * Refresh hook of VirtualWinContRefresh: it writes the size only while this panel's window
         * is the panel's current window, and otherwise clears both labels.
         */
        public void UpdateVirtualWindowContent() {
            if (pVirtualPanel.VGetCurrentWindow() == WinNum) {
                Dimension Sz = pVirtualPanel.VGetSize(WinNum);
                EffResLabel.setText("Effective: " + Sz.width + " x " + Sz.height);            
            } else {
                TrgResLabel.setText(null);
                EffResLabel.setText(null);
            }    
        }    
    }

    /**
     * The events flag is set only after pack, so an action fired during construction is not
     * forwarded.
     */
    public ScalerSetupFrame(ParameterChangeListener pListener) {
        super();

        PrmCngListener = pListener;

        setIconImage(Toolkit.getDefaultToolkit().createImage(ResourceManager.GetResource("resources/images/", "logo_icon.gif")));        
        // Passes frame resizes on to the virtual panel through ResizeListener.
        super.addComponentListener(new ResizeListener());

        // The other two labels copy this text, so all three show the same text, and take the same
        // size from it, when pack runs, until InitControls sets real values.
        OutpResLabel = new JLabel(" 2048x1200 ");
        InpResLabel = new JLabel(OutpResLabel.getText());
        OptimResLabel = new JLabel(OutpResLabel.getText());
        OutpResLabel.setForeground(LinxDVI.FLabelColor);
        InpResLabel.setForeground(LinxDVI.FLabelColor);
        OptimResLabel.setForeground(LinxDVI.FLabelColor);

        BypassRbtn = new JRadioButton("Bypass/No Scaling", true);
        VertStrRbtn = new JRadioButton("Max. Vertical");
        HorizStrRbtn = new JRadioButton("Max. Horizontal");
        FillRbtn = new JRadioButton("Fill");
        // never get focus
        BypassRbtn.setFocusable(false);
        VertStrRbtn.setFocusable(false);
        HorizStrRbtn.setFocusable(false);

        FillRbtn = new JRadioButton("Fill");            
        FillRbtn.setFocusable(false);

        BypassRbtn.addActionListener(this);
        VertStrRbtn.addActionListener(this);
        HorizStrRbtn.addActionListener(this);
        FillRbtn.addActionListener(this);

        // The command string only marks an event as coming from one of these buttons;
        // actionPerformed checks for it.
        BypassRbtn.setActionCommand("_rbtactstr_");
        VertStrRbtn.setActionCommand(BypassRbtn.getActionCommand());
        HorizStrRbtn.setActionCommand(BypassRbtn.getActionCommand());
        FillRbtn.setActionCommand(BypassRbtn.getActionCommand());

        // Each name starts with a space because actionPerformed appends it directly to the output
        // number: for output 3 with Fill selected, the argument is "3 fill".
        BypassRbtn.setName(" bypass");
        VertStrRbtn.setName(" max_vert");
        HorizStrRbtn.setName(" max_horiz");
        FillRbtn.setName(" fill");

        // The group keeps exactly one mode selected; Bypass starts selected, so a selection always
        // exists when InitControls tests the buttons.
        ButtonGroup ScalBtnGrp = new ButtonGroup();
        ScalBtnGrp.add(BypassRbtn);
        ScalBtnGrp.add(VertStrRbtn);
        ScalBtnGrp.add(HorizStrRbtn);
        ScalBtnGrp.add(FillRbtn);                      
            
        JPanel ModePanel = new JPanel(new GridBagLayout());
        ModePanel.setBorder(new TitledBorder(" Scaling Mode "));
        ModePanel.add(BypassRbtn, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ModePanel.add(VertStrRbtn, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ModePanel.add(HorizStrRbtn, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ModePanel.add(FillRbtn, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        
        // Windows 1 and 2, used throughout InitControls, each get their own WinContPanel below;
        // window 1 is drawn in blue.
        pVirtualPanel = new ForteVirtualWindowPanel(2, null);
        pVirtualPanel.SetWindowResizable(0, false);
        pVirtualPanel.SetWindowMovingEnabled(0, false);
        pVirtualPanel.SetGridPattern(new Dimension(1, 1));
        pVirtualPanel.VSetColorSettings(0, ForteVirtualWindowPanel.CLS_BCKG, getBackground());
        pVirtualPanel.SetWinDisplayPanel(new WinContPanel[]{new WinContPanel(1), new WinContPanel(2)});        
        Color PosCol = new Color(96, 169, 242);
        pVirtualPanel.VSetColorSettings(1, ForteVirtualWindowPanel.CLS_ENB_WIN, PosCol);
        pVirtualPanel.VSetColorSettings(1, ForteVirtualWindowPanel.CLS_SEL_WIN, PosCol);
        
        JPanel VirtPnlHolder = new JPanel(new BorderLayout());
        VirtPnlHolder.setBorder(new LineBorder(new Color(68, 68, 68), 1));
        VirtPnlHolder.add(pVirtualPanel, BorderLayout.CENTER);
        
        Container cont = this.getContentPane();
        cont.setLayout(new GridBagLayout());
        cont.add(ModePanel, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                
        JPanel EffPnl = new JPanel(new GridBagLayout());
        EffPnl.setBorder(new TitledBorder(" Scaling Effect "));
        // The internal padding of 250 by 188 gives the preview a minimum size beyond its border
        // and insets.
        EffPnl.add(VirtPnlHolder, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 250, 188));
        // resolution labels
        EffPnl.add(new JLabel("Output resolution:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        EffPnl.add(OutpResLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        EffPnl.add(new JLabel("Input resolution:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        EffPnl.add(InpResLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        EffPnl.add(new JLabel("Optimum resolution:"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        EffPnl.add(OptimResLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 10, 5), 0, 0));
        
        cont.add(EffPnl, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // pack sizes the frame from the placeholder label texts before any real data is loaded.
        this.pack();
        fEventsEnabled = true;
            
    }

    public void actionPerformed(ActionEvent evt) {
                
        String Cmd = evt.getActionCommand();
        if (!fEventsEnabled) {
            return;
        }
                        
        // all scaling mode buttons share one action command; the button name carries the mode
        if (Cmd.equals(BypassRbtn.getActionCommand())) {
            // Sends the output number plus the clicked button's name, e.g. "2 max_vert", with the
            // normal-dispatch flag and -1 as the second argument.
            PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SWITCH_SCALE_MODE, OutputNum + ((JRadioButton) evt.getSource()).getName());
            return;
        }
    }

    /**
     * Loads the frame for one output. Any parse error, missing token or other exception stops the
     * update where it happens, leaves the controls partly updated and is printed. The events flag
     * is restored after the try, so the frame responds to clicks again either way.
     */
    public void InitControls(SwitchCmdManager pManager, int pOutputNum) {
                
        fEventsEnabled = false;

        try {            
            
            OutputNum = pOutputNum;
            this.setTitle(" Output " + OutputNum + " Scaler Control");
                        
            // Row 1, column 6 holds the mode code 0 to 3; any other value leaves the current
            // selection unchanged.
            String[][] OutputTiming = pManager.GetOutputTiming(pOutputNum);
                        
            switch (Integer.parseInt(OutputTiming[1][6])) {
                case 0:
                    BypassRbtn.setSelected(true);
                    break;
                case 1:
                    VertStrRbtn.setSelected(true);
                    break;
                case 2:
                    HorizStrRbtn.setSelected(true);
                    break;
                case 3:
                    FillRbtn.setSelected(true);
                    break;
                default:
                    break;
            }

            // The output width is taken from row 0, column 3 and the height from row 0, column 7;
            // the input timing below uses the same layout.
            Dimension OutputSz = new Dimension(Integer.parseInt(OutputTiming[0][3]), Integer.parseInt(OutputTiming[0][7]));

            // source type & input port
            StringTokenizer ST = new StringTokenizer(pManager.GetSwitchPropertyStr("SWITCH_OUTPUT_ROUTNG"), " ");
            // The routing string is split on spaces, and the token at position OutputNum-1 is read
            // as the input number feeding this output; too few tokens throw
            // NoSuchElementException, caught below.
            for (int I = 0; I < OutputNum - 1; I++) {
                ST.nextToken();
            }
            int InputNum = Integer.parseInt(ST.nextToken());
            ST = new StringTokenizer(pManager.GetSwitchPropertyStr("SWITCH_INPUT_PORT_TYPES"), " ");
            // The port-type string is indexed the same way by input number; for input 0 no tokens
            // are skipped and the first token is read.
            for (int I = 0; I < InputNum - 1; I++) {
                ST.nextToken();
            }
            String PortTypeStr = ST.nextToken();
            String SourceType = null;
            // Only D, R and Y, in either case, map to a source type; any other letter leaves
            // SourceType null, and the frame then shows no input.
            if (PortTypeStr.equalsIgnoreCase("D")) {
                SourceType = "DVI";
            }
            if (PortTypeStr.equalsIgnoreCase("R")) {
                SourceType = "RGB";
            }
            if (PortTypeStr.equalsIgnoreCase("Y")) {
                SourceType = "YPBPR";
            }
                                    
            // Input 0 or an unknown port type takes the else branch: the preview window is
            // disabled and the input label reads "-".
            if (InputNum != 0 && SourceType != null) {
                
                pVirtualPanel.VSetWindowEnabled(0, true);

                pVirtualPanel.VSetCurrentWindow(1);

                String[][] InputTiming = pManager.GetInputTiming(SourceType, InputNum);
            
                Dimension InputSz = new Dimension(Integer.parseInt(InputTiming[0][3]), Integer.parseInt(InputTiming[0][7]));
                            
                InpResLabel.setText(InputSz.width + " x " + InputSz.height);
                
                // In Bypass the preview is sized to the input alone, and the output and optimum
                // labels read "-".
                if (BypassRbtn.isSelected()) {
                    OptimResLabel.setText("-");
                    OutpResLabel.setText("-");
                    pVirtualPanel.VSetAspectRatio(InputSz);
                    pVirtualPanel.VSetSize(1, InputSz.width, InputSz.height);
                    pVirtualPanel.VSetPosition(1, 0, 0);
                } else {
                    // Fill keeps the output size unchanged. Max. Vertical keeps the output height
                    // and scales the width, e.g. output 1920x1200 with input 1280x1024 gives
                    // 1200*1280/1024 = 1500, so 1500x1200. Max. Horizontal keeps the width, giving
                    // 1920*1024/1280 = 1536, so 1920x1536. Integer division truncates, and a zero
                    // input dimension throws ArithmeticException, caught below.
                    EffRes.setSize(OutputSz);            
                    if (VertStrRbtn.isSelected()) {
                        EffRes.width = (OutputSz.height * InputSz.width) / InputSz.height;
                    }
                    if (HorizStrRbtn.isSelected()) {
                        EffRes.height = (OutputSz.width * InputSz.height) / InputSz.width;
                    }
                    Color PosCol = new Color(110, 110, 110);                    
                    // Because each mode changes at most one dimension, at least one of these two
                    // differences is always zero.
                    int vdw = EffRes.width - OutputSz.width;
                    int vdh = EffRes.height - OutputSz.height;
                    // When the effective image is at least the output size, window 2 (grey) spans
                    // the effective size and window 1 (the output) is centred on it; in the
                    // 1920x1536 example it sits at offset 0,168.
                    if (vdw >= 0 && vdh >= 0) {
                        pVirtualPanel.VSetColorSettings(2, ForteVirtualWindowPanel.CLS_ENB_WIN, PosCol);
                        pVirtualPanel.VSetColorSettings(2, ForteVirtualWindowPanel.CLS_SEL_WIN, PosCol);
                        pVirtualPanel.VSetAspectRatio(EffRes);
                        pVirtualPanel.VSetSize(2, EffRes.width, EffRes.height);
                        pVirtualPanel.VSetPosition(2, 0, 0);
                        pVirtualPanel.VSetSize(1, OutputSz.width, OutputSz.height);
                        pVirtualPanel.VSetPosition(1, Math.abs(vdw) / 2, Math.abs(vdh) / 2);
                    } else {
                        // When the effective image is smaller, window 2 (black) spans the output
                        // and window 1 is the effective image centred inside; for 1500x1200 the
                        // offset is 420/2 = 210, 0.
                        pVirtualPanel.VSetColorSettings(2, ForteVirtualWindowPanel.CLS_ENB_WIN, Color.BLACK);
                        pVirtualPanel.VSetColorSettings(2, ForteVirtualWindowPanel.CLS_SEL_WIN, Color.BLACK);
                        pVirtualPanel.VSetAspectRatio(OutputSz);
                        pVirtualPanel.VSetSize(2, OutputSz.width, OutputSz.height);
                        pVirtualPanel.VSetPosition(2, 0, 0);
                        pVirtualPanel.VSetSize(1, EffRes.width, EffRes.height);
                        pVirtualPanel.VSetPosition(1, Math.abs(vdw) / 2, Math.abs(vdh) / 2);
                    }
                    // The optimum label shows EffRes, and the output label gets a leading space.
                    OptimResLabel.setText((EffRes.width + " x " + EffRes.height));
                    OutpResLabel.setText((" " + OutputSz.width + " x " + OutputSz.height));
                }
            } else {
                // In this case the output and optimum labels keep their previous text.
                pVirtualPanel.VSetWindowEnabled(0, false);
                InpResLabel.setText("-");
            }										
        } catch (Exception exc) {
            // Only the exception message is printed, so a null message prints as "null".
            System.out.println("Failed to init controls for scaler setup frame, reason: " + exc.getMessage());
        }
        fEventsEnabled = true;

    }

    /**
     * Tells the virtual panel that the frame size changed so it can recompute its drawing.
     */
    class ResizeListener extends ComponentAdapter {
        public void componentResized(ComponentEvent evt) {
            pVirtualPanel.VPanelSizeChanged();
        }
    }

}
