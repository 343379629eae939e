/*
 * A window that shows one output's video timing and lets the user edit it, sending the result
 * through the ParameterChangeListener given at construction. InitControls fills every control from
 * a SwitchCmdManager for one output number and keeps that number, the sync format index and the
 * horizontal frequency for later use by actionPerformed. Checking the timing panel's edit box
 * locks the timing list and opens the extra controls; unchecking it sends the timing string plus
 * the tail from GetOptmAuxPanelStr as an output timing command. The fEventsEnabled flag mutes
 * actionPerformed while code changes the controls, so those changes are not treated as user input.
 */
package mivarex;

import com.renberen.cmdmngr.ParameterChangeListener;
import com.renberen.cmdproc.ResourceManager;
import com.renberen.cmdproc.TCmdProcessor;
import com.renberen.gmodules.TimingListCommandListener;
import com.renberen.gmodules.VideoTimingPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class OutputTimingFrame extends JFrame implements
        TimingListCommandListener, ActionListener, PopupMenuListener
{
    static final long serialVersionUID = 1;

    /**
     * Polarity buttons whose text, PLUS_STR or MINUS_STR, is the polarity state itself:
     * actionPerformed toggles it and GetOptmAuxPanelStr reads it back as 1 or 0.
     */
    JButton HSyncPolBtn = new JButton( PLUS_STR );
    JButton VSyncPolBtn = new JButton( PLUS_STR );

    /**
     * Box index 0..2 maps to sync format code 3..5, the code being the index plus 3.
     */
    JComboBox SyncFormatBox = new JComboBox( SyncFormatBoxItems );
    /**
     * Index loaded by InitControls, put back by actionPerformed when the box or frequency field
     * changes outside edit mode.
     */
    int SFBSelIndex;

    /**
     * Horizontal frequency loaded by InitControls, restored into HFreqField together with
     * SFBSelIndex.
     */
    Number HFreqValue;

    JFormattedTextField HFreqField = new JFormattedTextField();
    /**
     * Display-only values for vertical frequency and interlace YES/NO, written only by
     * InitControls.
     */
    JLabel VFreqLabel = new JLabel();
    JLabel IntrLabel = new JLabel();

    /**
     * Its edit checkbox, whose command comes from GetEditBoxActionCmd, switches the frame between
     * viewing and editing.
     */
    VideoTimingPanel OutputTimingPanel;

    SwitcherTimingListPanel pTimingListPanel;

    /**
     * Output number set by InitControls and sent first in every output command string.
     */
    int OutpNumber;

    ParameterChangeListener PrmCngListener;

    /**
     * Stays false until the constructor finishes, so setup work cannot reach the listener; later
     * cleared around code-driven updates.
     */
    boolean fEventsEnabled = false;

    OutputTimingFrame( ParameterChangeListener pcl )
    {
        PrmCngListener = pcl;

        setIconImage( Toolkit.getDefaultToolkit().createImage(
                ResourceManager.GetResource( "resources/images/",
                        "logo_icon.gif" ) ) );

        // The frame is passed as the list's TimingListCommandListener, which is how
        // SelectedEntryChanged, LoadEntry, SaveEntry and DeleteEntry below are reached.
        pTimingListPanel = new SwitcherTimingListPanel( "", this, false );
        pTimingListPanel.setBorder( new CompoundBorder( new EmptyBorder(
                0, 5, 5, 5 ), new TitledBorder( " Timing List " ) ) );
        pTimingListPanel.SetMenuListener( this );

        // The frame listens to the timing panel, so its edit checkbox action arrives in
        // actionPerformed.
        OutputTimingPanel = new VideoTimingPanel( this, "_edtchkbx_", null );
        OutputTimingPanel.SetTimingName( "", null );

        // Box and frequency field share one command, so actionPerformed treats a change in either
        // as an auxiliary edit to undo outside edit mode.
        SyncFormatBox.setActionCommand( "_auxpnlact_" );

        HFreqField.setActionCommand( SyncFormatBox.getActionCommand() );

        // Both polarity buttons share one command; actionPerformed toggles whichever button is the
        // event source.
        HSyncPolBtn.setActionCommand( "_syncbtns_" );
        VSyncPolBtn.setActionCommand( HSyncPolBtn.getActionCommand() );

        HSyncPolBtn.setPreferredSize( new Dimension( 35, 21 ) );
        VSyncPolBtn.setPreferredSize( new Dimension( 35, 21 ) );

        SyncFormatBox.addActionListener( this );

        HFreqField.addActionListener( this );

        HSyncPolBtn.addActionListener( this );
        VSyncPolBtn.addActionListener( this );

        HSyncPolBtn.setFocusable( false );
        VSyncPolBtn.setFocusable( false );

        HSyncPolBtn.setMargin( new Insets( 3, 5, 3, 5 ) );
        VSyncPolBtn.setMargin( new Insets( 3, 5, 3, 5 ) );

        VFreqLabel.setForeground( LinxDVI.FLabelColor );
        IntrLabel.setForeground( LinxDVI.FLabelColor );

        HFreqField.setHorizontalAlignment( SwingConstants.RIGHT );
        IntrLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        VFreqLabel.setHorizontalAlignment( SwingConstants.RIGHT );

        // Three grid rows: polarity buttons and sync format in columns 0 and 1, frequencies and
        // interlace in columns 2 and 3.
        JPanel auxpnl = new JPanel( new GridBagLayout() );

        auxpnl.add( new JLabel( "H. Frequency:" ), new GridBagConstraints( 2,
                0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 7, 5, 0, 5 ), 0, 0 ) );

        auxpnl.add( HFreqField, new GridBagConstraints( 3, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                        7, 5, 0, 5 ), 15, 0 ) );

        auxpnl.add( new JLabel( "H.Sync Polarity:" ),
                new GridBagConstraints( 0, 0, 1, 1, 0, 0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets( 7, 5, 0, 5 ), 0, 0 ) );

        auxpnl.add( HSyncPolBtn, new GridBagConstraints( 1, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 7,
                        5, 0, 5 ), 0, 0 ) );

        auxpnl.add( new JLabel( "V. Frequency:" ), new GridBagConstraints( 2,
                1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 7, 5, 0, 5 ), 0, 0 ) );

        auxpnl.add( VFreqLabel, new GridBagConstraints( 3, 1, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets( 7, 5, 0, 5 ), 15, 0 ) );

        auxpnl.add( new JLabel( "V.Sync Polarity:" ),
                new GridBagConstraints( 0, 1, 1, 1, 0, 0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets( 7, 5, 0, 5 ), 0, 0 ) );

        auxpnl.add( VSyncPolBtn, new GridBagConstraints( 1, 1, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 7,
                        5, 0, 5 ), 0, 0 ) );

        auxpnl.add( new JLabel( "Sync Format:" ), new GridBagConstraints( 0,
                2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets( 7, 5, 0, 5 ), 0, 0 ) );

        auxpnl.add( SyncFormatBox, new GridBagConstraints( 1, 2, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 7,
                        5, 0, 5 ), 0, 0 ) );

        auxpnl.add( new JLabel( "Interlaced:" ), new GridBagConstraints( 2,
                2, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 7, 5, 0, 5 ), 0, 0 ) );

        auxpnl.add( IntrLabel, new GridBagConstraints( 3, 2, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets( 7, 5, 0, 5 ), 15, 0 ) );

        JPanel otpnl = new JPanel( new GridBagLayout() );

        otpnl.setBorder( new TitledBorder( " Output Timing " ) );

        otpnl.add( OutputTimingPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        otpnl.add( new JSeparator(), new GridBagConstraints( 0, 1, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets( 5, 10, 3, 10 ), 0, 0 ) );

        otpnl.add( auxpnl, new GridBagConstraints( 0, 2, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets( 5, 10, 10, 10 ), 0, 0 ) );

        JPanel mpnl = new JPanel( new GridBagLayout() );

        mpnl.add( otpnl, new GridBagConstraints( 0, 0, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                        2, 5, 5, 5 ), 0, 0 ) );

        mpnl.add( pTimingListPanel, new GridBagConstraints( 0, 1, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets( 5, 0, 5, 0 ), 0, 0 ) );

        getContentPane().add( mpnl );

        // Starts in view mode, with default backgrounds and a read-only frequency field.
        SetOptmAuxPanelEnabledForEdit( false );

        pack();

        // Turned on only after pack and setup, so events from then on come from the user.
        fEventsEnabled = true;
    }

    /**
     * Only the frequency field is made read-only here; the box and polarity buttons only change
     * colour and rely on actionPerformed checking the edit box.
     */
    public void SetOptmAuxPanelEnabledForEdit( boolean fEnabled )
    {
        if ( fEnabled )
        {
            HSyncPolBtn.setBackground( Color.white );
            VSyncPolBtn.setBackground( Color.white );
            HFreqField.setBackground( Color.white );

            SyncFormatBox.setBackground( Color.white );

            SyncFormatBox.setSelectedIndex( SyncFormatBox.getSelectedIndex() );
        }
        else
        {
            // A fresh JButton supplies the look-and-feel default background used in view mode.
            Color bg = ( new JButton() ).getBackground();
            HSyncPolBtn.setBackground( bg );
            VSyncPolBtn.setBackground( bg );
            HFreqField.setBackground( bg );

            SyncFormatBox.setBackground( bg );
        }

        HFreqField.setEditable( fEnabled );
    }

    public void actionPerformed( ActionEvent ae )
    {
        // Ignores events raised while the controls are being set from code.
        if ( !fEventsEnabled ) return;

        String cmd = ae.getActionCommand();

        if ( cmd.equals( SyncFormatBox.getActionCommand() ) )
        {
            // Outside edit mode both the format and the frequency are put back to the values
            // InitControls loaded, with events muted so the restore does not re-enter this branch.
            if ( !OutputTimingPanel.isEditBoxChecked() )
            {
                fEventsEnabled = false;
                SyncFormatBox.setSelectedIndex( SFBSelIndex );
                HFreqField.setValue( HFreqValue );
                fEventsEnabled = true;
            }
        }
        else if ( cmd.equals( HSyncPolBtn.getActionCommand() ) )
        {
            // Polarity toggles only while editing; otherwise the click changes nothing.
            if ( OutputTimingPanel.isEditBoxChecked() )
            {
                JButton btn = ( JButton )ae.getSource();
                if ( btn.getText().equals( PLUS_STR ) ) btn.setText( MINUS_STR );
                else btn.setText( PLUS_STR );
            }
        }
        else if ( cmd.equals( OutputTimingPanel.GetEditBoxActionCmd() ) )
        {
            // Checking the edit box locks the timing list, opens the auxiliary controls and sends
            // a sync-enable status of false.
            if ( OutputTimingPanel.isEditBoxChecked() )
            {
                pTimingListPanel.SetPanelEnabled( false );
                SetOptmAuxPanelEnabledForEdit( true );
                PrmCngListener.ParameterChanged(
                        LinxDVI.CMD_DISPATCH_NORMAL, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS, new Boolean( false ) );
            }
            else
            {
                // Unchecking commits: for output 2 with frequency 60000, 5-Wire, H plus and V
                // minus the text is " 2 " + timing string + " 60000 5 1 0 0"; then view mode
                // returns and sync-enable true is sent.
                PrmCngListener.ParameterChanged( LinxDVI.CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_OUTPUT_TIMING, " " + OutpNumber +
                        " " + OutputTimingPanel.GetTimingStr() + GetOptmAuxPanelStr() );
                pTimingListPanel.SetPanelEnabled( true );
                SetOptmAuxPanelEnabledForEdit( false );
                PrmCngListener.ParameterChanged( LinxDVI.CMD_DISPATCH_NORMAL, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS, new Boolean( true ) );
            }
        }
    }

    /**
     * Builds the space-led tail of the timing command: frequency, format code (index + 3), H and V
     * polarity as 1 for plus and 0 for minus, then a constant 0.
     */
    private String GetOptmAuxPanelStr()
    {
        String res = " ";

        // The cast needs a Number in the field, which InitControls provides as an Integer.
        res += ( ( Number )HFreqField.getValue() ).toString();
        
        res += " " + String.valueOf( SyncFormatBox.getSelectedIndex()+3 );

        if ( HSyncPolBtn.getText().equals( PLUS_STR ) ) res += " 1";
        else res += " 0";

        if ( VSyncPolBtn.getText().equals( PLUS_STR ) ) res += " 1";
        else res += " 0";

        res += " 0";

        return res;
    }

    /**
     * Order matters: index i means format code i + 3 in both InitControls and GetOptmAuxPanelStr.
     */
    final static String[] SyncFormatBoxItems =
        { "3-Wire", "4-Wire", "5-Wire" };

    /**
     * Button text is compared with these strings to read polarity, so they must stay distinct.
     */
    static final String PLUS_STR = "+";
    static final String MINUS_STR = "-";

    /*
     * ------------------------ PopupMenuListener methods ------------------
     */

    public void popupMenuCanceled( PopupMenuEvent e )
    {
        // Sync-enable status is sent false when a watched popup menu opens and true again when it
        // closes or is cancelled.
        PrmCngListener.ParameterChanged( LinxDVI.CMD_DISPATCH_NORMAL, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS, new Boolean( true ) );
    }

    public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
    {
        PrmCngListener.ParameterChanged( LinxDVI.CMD_DISPATCH_NORMAL, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS, new Boolean( true ) );
    }

    public void popupMenuWillBecomeVisible( PopupMenuEvent e )
    {
        PrmCngListener.ParameterChanged( LinxDVI.CMD_DISPATCH_NORMAL, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS, new Boolean( false ) );
    }

    /*----------------------- TimingListCommandListener methods -------------*/

    public void CurrentWindowChanged( int win )
    {
    }

    public void SelectedEntryChanged( String name, int itemnum, boolean ed,
            String[] pars )
    {
        try
        {
            // Load is allowed only when parameter 9 is "5" and parameter 12 is "0"; a null or too
            // short array throws and the catch disables Load.
            pTimingListPanel
                    .SetLoadButtonEnabled( pars[9].equals( "5" )
                            && pars[12].equals( "0" ) );
        }
        catch ( Exception e )
        {
            pTimingListPanel.SetLoadButtonEnabled( false );
        }
    }

    public void LoadEntry( String name, int itemnum )
    {
        // Sends " output item", e.g. " 2 7" for output 2 and item 7.
        PrmCngListener.ParameterChanged( LinxDVI.CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_OUTPUT_LOAD, " " + OutpNumber + " "
                + itemnum );
    }

    public void SaveEntry( String name, int itemnum, String newname )
    {
        // A null or empty name is replaced so the name command always carries a name argument.
        if ( ( newname == null ) || ( newname.length() == 0 ) ) 
            newname = "<nameless>";
        // The name command goes first with the no-reinit dispatch mode, then the save command with
        // the normal mode.
        PrmCngListener.ParameterChanged( LinxDVI.CMD_DISPATCH_NO_REINIT, -1, TCmdProcessor.TCMD_OUTPUT_NAME, " " + OutpNumber + " "
                + newname );
        PrmCngListener.ParameterChanged( LinxDVI.CMD_DISPATCH_NORMAL, -1, TCmdProcessor.SCRTCMD_OUTPUT_SAVE, " " + OutpNumber + " "
                + itemnum );
    }

    public void DeleteEntry( String name, int itemnum )
    {
        // Unlike the other commands, only the item number is passed, as an int, with no output
        // number.
        PrmCngListener.ParameterChanged( LinxDVI.CMD_DISPATCH_NORMAL, -1, TCmdProcessor.SCRTCMD_ENTRY_DELETE, itemnum );
    }

    public void InitControls( SwitchCmdManager scm, int outpnum )
    {
        // Kept so the event flag can be restored and so the catch can tell whether another output
        // was asked for.
        boolean oldEventsEnabled = fEventsEnabled;
        int oldOutpNumber = OutpNumber;

        fEventsEnabled = false;

        try
        {
            OutpNumber = outpnum;
            setTitle( " Output timing " + outpnum );
            // Row 0 holds the timing values; row 1 holds format code, H polarity, V polarity, H
            // frequency, V frequency and interlace, in that order.
            String[][] optmauxpars = scm.GetOutputTiming( outpnum );

            OutputTimingPanel.SetTimingValues( optmauxpars[0] );

            // A format code outside 3..5 makes setSelectedIndex throw before SFBSelIndex is
            // stored, so the index restored outside edit mode stays valid. The catch below then
            // leaves the later controls with their old values.
            SyncFormatBox.setSelectedIndex( Integer.parseInt( optmauxpars[1][0] ) - 3 );

            SFBSelIndex = SyncFormatBox.getSelectedIndex();
            
            // Polarity accepts "ON" in any case or "1" as plus; interlace below matches "ON"
            // exactly or "1".
            if ( optmauxpars[1][1].equalsIgnoreCase( "ON" ) ||
            		optmauxpars[1][1].equals( "1" ) )
                HSyncPolBtn.setText( PLUS_STR );
            else HSyncPolBtn.setText( MINUS_STR );
            if ( optmauxpars[1][2].equalsIgnoreCase( "ON" ) ||
            		optmauxpars[1][2].equals( "1" ) )
                VSyncPolBtn.setText( PLUS_STR );
            else VSyncPolBtn.setText( MINUS_STR );

            // Kept in HFreqValue so actionPerformed can restore it outside edit mode.
            HFreqValue = new Integer( optmauxpars[1][3] );
            HFreqField.setValue( HFreqValue );

            VFreqLabel.setText( optmauxpars[1][4] );

            if ( optmauxpars[1][5].equals( "ON" ) || 
            		optmauxpars[1][5].equals( "1" ) )
                IntrLabel.setText( "YES" );
            else IntrLabel.setText( "NO" );

            // If the edit box is still checked, the timing panel is cycled off and on and the
            // auxiliary controls and list return to view state, the loaded values having already
            // replaced any unsent edit.
            if ( OutputTimingPanel.isEditBoxChecked() )
            {
                OutputTimingPanel.SetPanelEnabled( false );
                OutputTimingPanel.SetPanelEnabled( true );
                SetOptmAuxPanelEnabledForEdit( false );
                pTimingListPanel.SetPanelEnabled( true );
            }

            OutputTimingPanel.SetPanelEnabled( true );

            // The list is refreshed last, so a failure above leaves it as it was.
            pTimingListPanel.SetList( scm.GetTimingList() );

        }
        catch ( Exception e )
        {
            System.out
                    .println( "Failed to init controls for output timing frame, reason: "
                            + e.getMessage() );
            // Some controls may still hold another output's values, so editing stays off
            // until a load succeeds.
            if ( outpnum != oldOutpNumber ) OutputTimingPanel.SetPanelEnabled( false );
        }

        // Restores the caller's flag instead of forcing it on, so a call made with events muted
        // leaves them muted.
        fEventsEnabled = oldEventsEnabled;
    }
}
