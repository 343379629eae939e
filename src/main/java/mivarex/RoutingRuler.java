/*
 * Builds a Swing panel with a row of numbered input toggle buttons and a row of numbered output
 * toggle buttons, each under or over a vertical name label, and shows it in a modal Apply/Close
 * dialog. Only one input can be on at a time, while any number of outputs can be on. The
 * constructor builds every button and label, but only places the channels whose bit is set in the
 * masks. The name setters restyle labels at any time, and ShowRulerDialog seeds the selection,
 * shows the dialog and turns the final selection into an int array. actionPerformed keeps button
 * colours in step with the selection after every click.
 */
package mivarex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class RoutingRuler implements ActionListener 
{
    /**
     * Fixed height of each name label, used both for its size and as the paint offset that puts
     * unaligned text at the label's bottom.
     */
    private static final int VERT_LABEL_HEIGHT = 100;
    private static final int RULER_BUTTON_SIZE = 23;
    public static final Color BTN_OFF_COLOR   = new Color(189, 198, 222);
    public static final Color BTN_ON_COLOR    = new Color( 41, 156, 57);
    public static final Color BTN_FRGDN_COLOR = Color.WHITE;
    
    /**
     * These counts set the array lengths, but InputButtons gets one extra slot at index InputCount
     * for the hidden button.
     */
    private int InputCount;
    private int OutputCount;
    private JVertLabel InputNameLabels[]; 
    private JVertLabel OutputNameLabels[]; 
    private JToggleButton InputButtons[], OutputButtons[];
    /**
     * Where the user left the dialog, kept between ShowRulerDialog calls; null until the dialog
     * has been shown once.
     */
    private Point DlgPos;
    
    JPanel RulerPanel;
	
    private class JVertLabel extends JLabel
    {
    	static final long serialVersionUID = 1L;
        boolean fAlgnRight = false;
          
        public JVertLabel( String text, boolean fAlgnRight )
        {
            super( text );
            this.fAlgnRight = fAlgnRight;
        }
	        
        // draws the text rotated by -90 degrees
        public void paintComponent( Graphics gDC )
        {
            Graphics2D g2 = (Graphics2D)gDC;
            g2.rotate( Math.toRadians( -90 ) );
            // After rotating by -90 degrees, drawing x maps to minus the label's vertical
            // position. So minus the label height starts the text at the bottom edge, and it
            // reads upward.
            int x = -VERT_LABEL_HEIGHT;
            
            // After the rotation, x = -textWidth makes the text end at the label's top edge, so
            // output labels placed below their buttons line up against them.
            if( fAlgnRight )
                x = -(int)getFont().getStringBounds ( 
                    getText(), g2.getFontRenderContext() 
                    ).getWidth(); 
            
            // The rotation turns drawing y into horizontal position, and glyphs rise to the left
            // of the baseline, so width/2+4 roughly centres the text across the label.
            g2.drawString( getText(), x, this.getSize().width/2 + 4 );
        }
	}

	/**
	 * Bit i of each mask shows channel i+1. For example, InputBitmask 5 (binary 101) with 3 inputs
	 * shows inputs 1 and 3. Hidden channels still get a button and label, so 1-based indexes stay
	 * valid everywhere.
	 */
	RoutingRuler( int InputsCount, int OutputsCount, int InputBitmask, int OutputBitmask )
    {
        this.InputCount = InputsCount;
        this.OutputCount = OutputsCount;
        
        RulerPanel = new JPanel( new BorderLayout() );
        
        this.InputButtons = new JToggleButton[InputCount + 1];
        this.OutputButtons = new JToggleButton[OutputCount];
        // Only input buttons join this group, which makes them exclusive; output buttons stay
        // independent.
        ButtonGroup radioGroup = new ButtonGroup();
        
        this.InputNameLabels = new JVertLabel[InputCount];
        this.OutputNameLabels = new JVertLabel[OutputCount];
        
        JPanel inputPanel = new JPanel( new GridBagLayout());
        JPanel outputPanel = new JPanel( new GridBagLayout());
        Dimension nameSize = new Dimension( RULER_BUTTON_SIZE, VERT_LABEL_HEIGHT );
        Dimension dim = new Dimension( RULER_BUTTON_SIZE, RULER_BUTTON_SIZE );
        DlgPos = null;
        
        // hidden extra button, selecting it deselects all inputs
        InputButtons[InputCount] = new JToggleButton();
        // This button joins the group but is never added to a panel, so selecting it turns every
        // visible input button off.
        radioGroup.add(InputButtons[InputCount]);

        for (int i = 0; i < InputCount; i++)
        {
            InputButtons[i] = new JToggleButton( String.valueOf(i+1), false );
            radioGroup.add(InputButtons[i]);

            InputButtons[i].setOpaque( true );
            InputButtons[i].setFont( RoutingMatrix.NUM_FONT );
            InputButtons[i].setPreferredSize( dim );
            InputButtons[i].setMinimumSize( dim );
            InputButtons[i].setMaximumSize( dim );
            InputButtons[i].setFocusable( false );
            InputButtons[i].setMargin(new Insets(0, 0, 0, 0));
            InputButtons[i].setBackground(BTN_OFF_COLOR);
            InputButtons[i].setForeground(BTN_FRGDN_COLOR);
            InputButtons[i].addActionListener(this);

            InputNameLabels[i] = new JVertLabel( "no name", false );
            InputNameLabels[i].setForeground( RoutingMatrix.BOTH_NONAME_COLOR );
            InputNameLabels[i].setFont( RoutingMatrix.BOTH_NONAME_FONT );
            InputNameLabels[i].setPreferredSize( nameSize );
            InputNameLabels[i].setMinimumSize( nameSize );
            InputNameLabels[i].setMaximumSize( nameSize );

            // Shift binds tighter than &, so this tests bit i of the mask.
            if((1 << i & InputBitmask) != 0 )
            {
                // The grid column is the channel index even when earlier channels are skipped;
                // GridBagLayout gives empty columns no width, so shown channels sit side by side.
                inputPanel.add( InputNameLabels[i], new GridBagConstraints( i, 0, 
                    1, 1, 0.0, 0.0,	GridBagConstraints.CENTER, 
                    GridBagConstraints.BOTH, new Insets( 5, 0, 5, 0 ), 0, 0 ));
                inputPanel.add( InputButtons[i], new GridBagConstraints( i, 1, 
                    1, 1, 0.0, 0.0,	GridBagConstraints.CENTER, 
                    GridBagConstraints.BOTH, new Insets( 0, 0, 10, 0 ), 0, 0 ));
            }
        }

        for (int i = 0; i < OutputCount; i++)
        {
            OutputButtons[i] = new JToggleButton( String.valueOf(i+1), false );
                    
            OutputButtons[i].setOpaque( true );
            OutputButtons[i].setForeground( RoutingMatrix.NUM_COLOR );
            OutputButtons[i].setFont( RoutingMatrix.NUM_FONT );
            OutputButtons[i].setPreferredSize( dim );
            OutputButtons[i].setMinimumSize( dim );
            OutputButtons[i].setMaximumSize( dim );
            OutputButtons[i].setFocusable( false );
            OutputButtons[i].setMargin(new Insets(0, 0, 0, 0));
            OutputButtons[i].setForeground(Color.WHITE);
            OutputButtons[i].setBackground(BTN_OFF_COLOR);
            OutputButtons[i].addActionListener(this);

            OutputNameLabels[i] = new JVertLabel( "no name", true );
            OutputNameLabels[i].setForeground( RoutingMatrix.BOTH_NONAME_COLOR );
            OutputNameLabels[i].setFont( RoutingMatrix.BOTH_NONAME_FONT );
            OutputNameLabels[i].setPreferredSize( nameSize );
            OutputNameLabels[i].setMinimumSize( nameSize );
            OutputNameLabels[i].setMaximumSize( nameSize );
        
            if((1 << i & OutputBitmask) != 0 )
            {
                // Outputs put the button in row 0 and the label in row 1, mirroring the inputs, so
                // both button rows face the middle of the panel.
                outputPanel.add( OutputButtons[i], new GridBagConstraints( i, 0, 
                    1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
                    GridBagConstraints.BOTH, new Insets( 5, 0, 5, 0 ), 0, 0 ));
                outputPanel.add( OutputNameLabels[i], new GridBagConstraints( i, 1, 
                    1, 1, 0.0, 0.0, GridBagConstraints.CENTER,  
                    GridBagConstraints.BOTH, new Insets( 5, 0, 5, 0 ), 0, 0 ));
            }
        }
        
        RulerPanel.add( inputPanel, BorderLayout.NORTH );        
        RulerPanel.add( outputPanel, BorderLayout.SOUTH );        

        // An empty border with a title shows only the bold title text; the inputs title sits on
        // top and the outputs title below.
        TitledBorder border = new TitledBorder(
            BorderFactory.createEmptyBorder( 7, 5, 0, 0), "Inputs", 
            TitledBorder.LEFT, TitledBorder.TOP );
        border.setTitleColor(RoutingMatrix.INPUT_NAME_COLOR);
        border.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        inputPanel.setBorder(border);
        
        border = new TitledBorder(
            BorderFactory.createEmptyBorder( 0, 5, 7, 0), "Outputs", 
            TitledBorder.LEFT, TitledBorder.BOTTOM );
        border.setTitleColor(RoutingMatrix.OUTPUT_NAME_COLOR);
        border.setTitleFont(border.getTitleFont().deriveFont(Font.BOLD));
        outputPanel.setBorder(border);
        
        RulerPanel.setBorder(new EtchedBorder());
    }
	
	/**
	 * Channel is 1-based, and values outside 1..InputCount are silently ignored. A null name
	 * restores the "no name" placeholder style.
	 */
	public void SetInputName(int inChannel, String inName)
	{
	    if (inChannel > 0 && inChannel <= InputCount)
	    {
	        if (inName != null)
	        {
	            this.InputNameLabels[inChannel-1].setText(inName);          
	            this.InputNameLabels[inChannel-1].setForeground(RoutingMatrix.INPUT_NAME_COLOR );          
	            this.InputNameLabels[inChannel-1].setFont(RoutingMatrix.BOTH_NAME_FONT );          
	        }
	        else
	        {
	            this.InputNameLabels[inChannel-1].setText("no name");          
	            this.InputNameLabels[inChannel-1].setForeground(RoutingMatrix.BOTH_NONAME_COLOR );          
	            this.InputNameLabels[inChannel-1].setFont(RoutingMatrix.BOTH_NONAME_FONT );          
	        }
	    }
	}

    public void SetOutputName(int outChannel, String outName, boolean bIsEnabled)
    {
        // Same 1-based range rule as inputs. bIsEnabled only picks the colour when a name is
        // given.
        if (outChannel > 0 && outChannel <= OutputCount)
	    {
	        if (outName != null)
	        {
	            this.OutputNameLabels[outChannel-1].setText(outName);          
	            if (bIsEnabled == false)
	                this.OutputNameLabels[outChannel-1].setForeground(RoutingMatrix.BOTH_NONAME_COLOR );          
	            else this.OutputNameLabels[outChannel-1].setForeground(RoutingMatrix.OUTPUT_NAME_COLOR );          
	                // Despite its indentation, this runs whenever a name is given, whether or not
	                // the output is enabled.
	                this.OutputNameLabels[outChannel-1].setFont(RoutingMatrix.BOTH_NAME_FONT );          
	        }
	        else
	        {
	            this.OutputNameLabels[outChannel-1].setText("no name");          
	            this.OutputNameLabels[outChannel-1].setForeground(RoutingMatrix.BOTH_NONAME_COLOR );          
	            this.OutputNameLabels[outChannel-1].setFont(RoutingMatrix.BOTH_NONAME_FONT );          
	        }
	    }
    }

    /**
     * SelectedInput and the entries of SelectedOutputs are 1-based channels, and values of 0 or
     * below are skipped. The method returns null unless Apply is pressed. Otherwise slot 0 holds
     * the chosen input (0 if none) and the rest hold the selected outputs in ascending order, e.g.
     * input 2 with outputs 4 and 1 gives {2, 1, 4}.
     */
    public int[] ShowRulerDialog(Component parent, int SelectedInput, int[] SelectedOutputs)
    {
        int[] ReturnArray = null;
        
        // select the hidden button so no input is selected, reset button colors and show ruler dialog
        InputButtons[InputCount].setSelected(true);
        
        // setSelected fires no action event, so the colours are reset here by hand rather than
        // through actionPerformed.
        for (int i = 0; i < InputCount; i++)
        {
            InputButtons[i].setBackground(BTN_OFF_COLOR);
        }
        for (int i = 0; i < OutputCount; i++)
        {
            OutputButtons[i].setSelected(false);
            OutputButtons[i].setBackground(BTN_OFF_COLOR);
        }
        // doClick both selects and fires actionPerformed, which paints the button green.
        if (SelectedInput > 0)
            InputButtons[SelectedInput-1].doClick();
        if (SelectedOutputs != null)
        {
            // Every output is off at this point, so each click turns one on; a channel listed
            // twice would be toggled back off.
            for (int i = 0; i < SelectedOutputs.length; i++)
            {
                if (SelectedOutputs[i] > 0)
                    OutputButtons[SelectedOutputs[i]-1].doClick();
            }
        }
        
        // With a String options array, the pane's value becomes the text of the button pressed;
        // closing the window leaves it as something other than "Apply".
        JOptionPane pane = new JOptionPane(this.RulerPanel, 
            JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, 
            null, new String[]{"Apply","Close"} );
        // createDialog returns a modal dialog, so setVisible blocks until a button is pressed or
        // the window is closed.
        JDialog inputDialog = pane.createDialog( parent, " Routing Ruler" );
        if (DlgPos != null)
            inputDialog.setLocation(DlgPos);
        inputDialog.setVisible(true);
        // Save the position before dispose so the next call reopens the dialog where the user left
        // it.
        DlgPos = inputDialog.getLocation();
        inputDialog.dispose();
        
        // Calling equals on the literal handles a null value from the pane without a null check.
        if ("Apply".equals(pane.getValue()))
        {
            // The count starts at 1 to reserve slot 0 for the input.
            int selcount = 1;
            for (int i = 0; i < OutputCount; i++)
            {
                if (OutputButtons[i].isSelected()) selcount++;
            }
            ReturnArray = new int[selcount];     
            
            // It stays 0 when only the hidden button is selected, meaning no input was chosen.
            ReturnArray[0] = 0;
            for (int i = 0; i < InputCount; i++)
            {
                if (InputButtons[i].isSelected())
                {
                   ReturnArray[0] = i+1;
                   break;
                }
            }
            
            int pos = 1;
            for (int i = 0; i < OutputCount; i++)
            {
                if (OutputButtons[i].isSelected()) 
                    ReturnArray[pos++] = i+1;
            }
        }
    
        return ReturnArray;
    }

    /**
     * Selecting one input silently deselects the previous one through the group, so every button
     * is recoloured from its current state instead of only the clicked one.
     */
    public void actionPerformed(ActionEvent e)
    {
        for (int i = 0; i < InputCount; i++)
        {
            if (InputButtons[i].isSelected())
                InputButtons[i].setBackground(BTN_ON_COLOR);
            else InputButtons[i].setBackground(BTN_OFF_COLOR);
        }
        for (int i = 0; i < OutputCount; i++)
        {
            if (OutputButtons[i].isSelected())
                OutputButtons[i].setBackground(BTN_ON_COLOR);
            else OutputButtons[i].setBackground(BTN_OFF_COLOR);
        }
    }
}
