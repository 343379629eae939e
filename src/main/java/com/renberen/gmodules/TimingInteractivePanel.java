/*
 * Builds a titled panel with an Enable check box, four arrow buttons and a Top Left / Bottom Right
 * choice, and turns button presses into step commands for a ParameterChangeListener. Checking
 * Enable sends TCMD_INTR_BORDER and enables or disables the arrows and radio buttons. Pressing an
 * arrow sends one step at once and starts a Swing timer whose ticks resend the same button's step
 * through actionPerformed; release stops the timer and sends a closing message. The direction
 * comes from the button's name, a digit set in jbInit, which AdjBtName carries from the press to
 * the timer ticks.
 */
package com.renberen.gmodules;

import com.renberen.cmdmngr.ParameterChangeListener;
import com.renberen.cmdproc.ResourceManager;
import com.renberen.cmdproc.TCmdProcessor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

/**
 * Acts as the ActionListener for both the check box and the auto-repeat timer, and tells them
 * apart by action command.
 */
public class TimingInteractivePanel extends JPanel implements ActionListener
{
    static final long serialVersionUID = 1L;
    JRadioButton BottomRightRBtn = new JRadioButton();
    JButton AdjRightButton = new JButton();
    JRadioButton TopLeftRBtn = new JRadioButton();
    JButton AdjUpButton = new JButton();
    JButton AdjLeftButton = new JButton();
    JCheckBox IntrEnableChkBox = new JCheckBox();
    JButton AdjDownButton = new JButton();
    //-----------------------------------------
    private int CompID;
    /**
     * Set by SetEnabledControlLocked; while it is true, SetPanelEnabled does nothing.
     */
    private boolean fEnabledCtrLocked = false;      // if true, then state of IntrEnableChkBox is fixed;
    //-----------------------------------------
    private ParameterChangeListener pParamChangeListener;
    //-----------------------------------------
    ButtonGroup IntrIintmRButtonSelGroup = new ButtonGroup();
    /**
     * Action command of the auto-repeat timer; the check box uses a different one, set in jbInit.
     */
    private static final String INTRADJ_ACTSTR = "_intradjsbtn_";
    private int[] IntrAdjFactors = new int[4];  // 0,1 - top left (horizontal, vertical), 2,3 - bottom right
    /**
     * When false, jbInit leaves out both radio buttons, so Top Left stays selected and every step
     * goes to the upper-left pair.
     */
    private boolean fShowAllControls;           
    //-----------------------------------------
    Timer AutoRepeatTimer;
    MouseListener pAdjBtnMouseListener;
    /**
     * Name of the arrow last pressed, "0" to "3"; the timer ticks pass it to SendAdjCommand.
     */
    String AdjBtName;
   
    /**
     * pIconArray is read in the order up, left, down, right and needs at least four entries.
     */
    public TimingInteractivePanel(int CompID, ImageIcon[] pIconArray, ParameterChangeListener pParamChangeListener, boolean fShowAllControls)
    {
        this.CompID = CompID;
        this.fShowAllControls = fShowAllControls;
        this.pParamChangeListener = pParamChangeListener;
        //-------------------------------------------
        try 
        {
        // setup image for JButtons
          SetupButtonStyle(AdjUpButton, pIconArray[0]);
          SetupButtonStyle(AdjLeftButton, pIconArray[1]);
          SetupButtonStyle(AdjDownButton, pIconArray[2]);
          SetupButtonStyle(AdjRightButton, pIconArray[3]);
          // jbInit shares this try, so an exception from the icons, such as one from a short
          // array, is printed and the panel is left without layout or controls.
          jbInit();
        } catch (Exception e)
        {
          e.printStackTrace();
        }
    }
    // version which loads the button icons from rsc_name
    public TimingInteractivePanel(int CompID, String rsc_name, ParameterChangeListener pParamChangeListener)
    {
        this.CompID = CompID;
        this.pParamChangeListener = pParamChangeListener;
        //-------------------------------------------
        this.fShowAllControls = true;
        try 
        {
        // setup image for JButtons
          SetupButtonStyle(AdjUpButton, new ImageIcon(ResourceManager.GetResource(rsc_name, "ar_up.gif")));
          SetupButtonStyle(AdjDownButton, new ImageIcon(ResourceManager.GetResource(rsc_name, "ar_down.gif")));
          SetupButtonStyle(AdjLeftButton, new ImageIcon(ResourceManager.GetResource(rsc_name, "ar_left.gif")));
          SetupButtonStyle(AdjRightButton, new ImageIcon(ResourceManager.GetResource(rsc_name, "ar_right.gif")));
        } catch (Exception e)
        {
          e.printStackTrace();
        }
        // A missing icon leaves its button and the ones after it without an image, but the
        // controls are still laid out.
        try
        {
          jbInit();
        } catch (Exception e)
        {
          e.printStackTrace();
        }
    }
    /**
     * Locks the Enable check box so that SetPanelEnabled leaves it alone.
     */
    public void SetEnabledControlLocked(boolean fState)
    {
        this.fEnabledCtrLocked = fState;
    }
// Second mode allow control IntrEnableChkBox state (Enable)
    public void SetPanelEnabled(boolean fState)
    {
        if (!this.fEnabledCtrLocked)
        {
            // allow control Enable checkbox
            if (false == fState)
            {    
                // The click comes before setEnabled(false) because a disabled button's model
                // ignores the press. The click fires actionPerformed, which sends TCMD_INTR_BORDER
                // false and disables the arrows.
                if (this.IntrEnableChkBox.isSelected())
                    this.IntrEnableChkBox.doClick();
                this.IntrEnableChkBox.setEnabled(false);
            }    
            else    
            {
                // Enabling only frees the check box; the user still has to check it.
                this.IntrEnableChkBox.setEnabled(true);
            }
        }    
    }   
    private void SendAdjCommand(String strIdx)
    {
        int ButtonIdx;
        // The factors are cleared on each call, so every message carries a single step of one, not
        // a running total.
        for (int i = 0; i < this.IntrAdjFactors.length; i++)
        {
            this.IntrAdjFactors[i] = 0;
        }
        int idx = 0;
        // idx is 0 for the top-left pair and 2 for the bottom-right pair in IntrAdjFactors.
        if (this.BottomRightRBtn.isSelected())
            {idx = 2;}
        // Names come from jbInit: up "0", right "1", down "2", left "3". Any other number leaves
        // all factors zero but still sends, and a non-numeric name throws NumberFormatException.
        ButtonIdx = Integer.parseInt(strIdx);
        switch (ButtonIdx)
        {
            // With Top Left selected, up and left add one and right and down subtract one; Bottom
            // Right inverts every sign. Example: Bottom Right plus right gives {0,0,1,0}, sent as
            // {1,0} with TCMD_INTR_BOTTOM_RIGHT.
            case 0: // up
                {
                    // Example: Top Left selected and up pressed gives {0,1,0,0}, sent as {0,1}
                    // with TCMD_INTR_UPPER_LEFT.
                    if (this.TopLeftRBtn.isSelected())
                        this.IntrAdjFactors[1 + idx]++;
                    else
                        this.IntrAdjFactors[1 + idx]--;
                       
                    break;
                }    
            case 1: // right
                {
                    if (this.TopLeftRBtn.isSelected())
                        this.IntrAdjFactors[0 + idx]--;
                    else
                        this.IntrAdjFactors[0 + idx]++;
                    break;
                }    
            case 2: // down
                {   
                    if (this.TopLeftRBtn.isSelected())
                        this.IntrAdjFactors[1 + idx]--;
                    else
                        this.IntrAdjFactors[1 + idx]++;
                    break;
                }    
            case 3: // left
                {    
                    if (this.TopLeftRBtn.isSelected())
                        this.IntrAdjFactors[idx]++;
                    else
                        this.IntrAdjFactors[idx]--;
                    break;
                }        
        }
        // Without a listener, the step is computed and dropped.
        if (this.pParamChangeListener != null)
        {
            // Only the selected pair is sent: TCMD_INTR_BOTTOM_RIGHT or TCMD_INTR_UPPER_LEFT.
            if (this.BottomRightRBtn.isSelected())
                this.pParamChangeListener.ParameterChanged(this.CompID, 1, TCmdProcessor.TCMD_INTR_BOTTOM_RIGHT, new int[]{IntrAdjFactors[2], IntrAdjFactors[3]});
            else
                this.pParamChangeListener.ParameterChanged(this.CompID, 1, TCmdProcessor.TCMD_INTR_UPPER_LEFT, new int[]{IntrAdjFactors[0], IntrAdjFactors[1]});
        }    
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String strActComm = e.getActionCommand();
        // Timer ticks resend the step of the button still held; the check box is matched by its
        // own action command.
        if (strActComm.equals(INTRADJ_ACTSTR))
            SendAdjCommand(this.AdjBtName);
        else if (strActComm.equals(this.IntrEnableChkBox.getActionCommand()))
            {
                boolean fIntrEnable = this.IntrEnableChkBox.isSelected();
                // The new check box state is sent as a Boolean before the controls follow it.
                this.pParamChangeListener.ParameterChanged(this.CompID, 1, TCmdProcessor.TCMD_INTR_BORDER, new Boolean(fIntrEnable));
                // enable or disable buttons, radio buttons
                this.AdjUpButton.setEnabled(fIntrEnable);
                this.AdjDownButton.setEnabled(fIntrEnable);
                this.AdjRightButton.setEnabled(fIntrEnable);
                this.AdjLeftButton.setEnabled(fIntrEnable);
                this.TopLeftRBtn.setEnabled(fIntrEnable);
                this.BottomRightRBtn.setEnabled(fIntrEnable);
                // The factors are cleared on every toggle of Enable.
                for (int i = 0; i < IntrAdjFactors.length; i++)
                    IntrAdjFactors[i] = 0;
                return;
            }
    }
    /**
     * Gives an icon-only look: no text, no margin and no content fill. The button is also not
     * focusable, so pressing an arrow does not take focus from other components.
     */
    protected static void SetupButtonStyle(AbstractButton button, ImageIcon icon)
    {
        button.setText(null);
        button.setIcon(icon);
        button.setMargin(new Insets(0,0,0,0));
        button.setFocusable(false);
        button.setContentAreaFilled(false);
    }
    //=================================================
    //             --- Mouse Adapter ---               
    //=================================================
    class IntrButtonsMouseAdapter extends MouseAdapter 
    {  
      public void mousePressed(MouseEvent e) 
      {  
        JButton TheButton = (JButton)e.getSource();
        // Disabled arrows, as before Enable is checked, neither send nor start the timer.
        if (TheButton.isEnabled())
        {
            // Stored for the timer; the first step is sent immediately and repeats follow after
            // the timer's initial delay.
            AdjBtName = TheButton.getName();
            // send command at once
            SendAdjCommand(AdjBtName);
            // repeat while the button is held
            AutoRepeatTimer.start();
        }
      }
      public void mouseReleased(MouseEvent e) 
      {
        JButton TheButton = (JButton)e.getSource();
        if (TheButton.isEnabled())
        {
            AutoRepeatTimer.stop();
            // Release stops the repeat and sends a closing message with -1, 0 and null, as a normal
            // dispatch (mode -1), so that the listener rereads once after the run of steps.
            pParamChangeListener.ParameterChanged(-1, -1, 0, null);
        }
      }
    } 
    //=================================================
    //                 --- jbInit ---               
    //=================================================
    private void jbInit() throws Exception
    {
        // Grid: the check box sits at column 0, row 0, with Top Left and Bottom Right under it,
        // and the arrows form a cross with up at (2,0), left at (1,1), right at (3,1) and down at
        // (2,2).
        this.setLayout(new GridBagLayout());
        this.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),
                       " Interactive Adjustment "));
        this.IntrEnableChkBox.setText("Enable");
        this.IntrEnableChkBox.setActionCommand("_intradjchkbx_");
        this.IntrEnableChkBox.addActionListener(this);
        // The timer reports to this panel, so its ticks arrive in actionPerformed with
        // INTRADJ_ACTSTR.
        this.AutoRepeatTimer = new Timer(100, this);
        this.AutoRepeatTimer.setInitialDelay(200);
        this.AutoRepeatTimer.setActionCommand(INTRADJ_ACTSTR);
        this.pAdjBtnMouseListener = new IntrButtonsMouseAdapter();
        // The arrows and radio buttons start disabled until Enable is checked.
        this.AdjLeftButton.setEnabled(false);
        this.AdjLeftButton.setMaximumSize(new Dimension(25, 25));
        this.AdjLeftButton.setMinimumSize(new Dimension(25, 25));
        this.AdjLeftButton.setPreferredSize(new Dimension(25, 25));
        // The name is the direction index read by SendAdjCommand.
        this.AdjLeftButton.setName("3");
        this.AdjLeftButton.addMouseListener(this.pAdjBtnMouseListener);
        this.AdjUpButton.setEnabled(false);
        this.AdjUpButton.setPreferredSize(new Dimension(25, 25));
        this.AdjUpButton.setMinimumSize(new Dimension(25, 25));
        this.AdjUpButton.setMaximumSize(new Dimension(25, 25));
        this.AdjUpButton.setName("0");
        this.AdjUpButton.addMouseListener(this.pAdjBtnMouseListener);
        this.AdjDownButton.setName("2");
        this.AdjDownButton.setPreferredSize(new Dimension(25, 25));
        this.AdjDownButton.setMinimumSize(new Dimension(25, 25));
        this.AdjDownButton.setMaximumSize(new Dimension(25, 25));
        this.AdjDownButton.setEnabled(false);
        this.AdjDownButton.addMouseListener(this.pAdjBtnMouseListener);
        this.AdjRightButton.setEnabled(false);
        this.AdjRightButton.setMaximumSize(new Dimension(25, 25));
        this.AdjRightButton.setMinimumSize(new Dimension(25, 25));
        this.AdjRightButton.setPreferredSize(new Dimension(25, 25));
        this.AdjRightButton.setName("1");
        this.AdjRightButton.addMouseListener(this.pAdjBtnMouseListener);
        this.TopLeftRBtn.setText("Top Left");
        this.TopLeftRBtn.setPreferredSize(new Dimension(80, 21));
        this.TopLeftRBtn.setMinimumSize(new Dimension(80, 21));
        this.TopLeftRBtn.setMaximumSize(new Dimension(80, 21));
        this.TopLeftRBtn.setEnabled(false);
        // Top Left starts selected, and the group keeps only one of the two selected at a time.
        this.TopLeftRBtn.setSelected(true);
        this.IntrIintmRButtonSelGroup.add(TopLeftRBtn);
        this.IntrIintmRButtonSelGroup.add(BottomRightRBtn);
        this.BottomRightRBtn.setText("Bottom Right");
        this.BottomRightRBtn.setPreferredSize(new Dimension(80, 21));
        this.BottomRightRBtn.setMinimumSize(new Dimension(80, 21));
        this.BottomRightRBtn.setMaximumSize(new Dimension(80, 21));
        this.BottomRightRBtn.setEnabled(false);
        this.add(IntrEnableChkBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 13, 0, 46), 0, 0));
        // The radio buttons are added only when fShowAllControls is set, but they are configured
        // and grouped either way.
        if (this.fShowAllControls)
        {    
            this.add(BottomRightRBtn, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 13, 4, 0), 23, 0));
        }    
        this.add(AdjUpButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(AdjLeftButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 31, 0, 0), 0, 0));
        this.add(AdjRightButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 21), 0, 0));
        this.add(AdjDownButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 4, 0), 0, 1));
        if (this.fShowAllControls)
        {    
            this.add(TopLeftRBtn, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 13, 0, 0), 23, 0));
        }    
    }
}
