/*
 * Builds a row of small icon buttons, one per port, whose icon shows the port's current signal
 * type, and lets the user cycle a port through the types it supports. Only ports whose bit is set
 * in the enable mask get a skin list in PortTypeBuf and are returned by GetButtons. A click does
 * not change the icon; it sends an ActionEvent naming the next type to the external listener, and
 * icons change only through SetPortType. Each button is named with its 1-based port number plus a
 * space, which the handlers parse back.
 */
package mivarex;

import com.renberen.cmdproc.ResourceManager;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;

class PortTypeSelector implements ActionListener
{
    static final long serialVersionUID = 1;
    
    /**
     * Skin indexes: positions in SkinImages and SkinNames, the values in PortTypeBuf and the
     * values SetPortType expects.
     */
    public static final int RGB_SKIN = 0;
    public static final int DVI_SKIN = 1;
    public static final int YPBPR_SKIN = 2;
    public static final int DUAL_DVI_SKIN = 3;
    public static final int HDSDI_SKIN = 4;
    public static final int FIBER_SKIN = 5;
    public static final int SCALER_SKIN = 6;
    
    /**
     * Port type codes read from the constructor's types array, each choosing a skin list in its
     * switch.
     */
    public static final int PORT_TYPE_DVI = 1;
    public static final int PORT_TYPE_DVI_RGB = 2;
    public static final int PORT_TYPE_DUAL_DVI_RGB = 3;
    public static final int PORT_TYPE_DUAL_DVI = 4;
    public static final int PORT_TYPE_HDSDI = 5;
    public static final int PORT_TYPE_FIBER = 6;
    public static final int PORT_TYPE_SCALER = 7;
    public static final int PORT_TYPE_SCALER_DUAL_DVI = 8;
    
    public static final String DUAL_DVI_STR = "DUAL DVI";
    public static final String HDSDI_STR = "HDSDI";
    public static final String FIBER_STR = "FIBER";
    public static final String SCALER_STR = "SCALER";
    
    /**
     * One button per port, indexed by port number minus one.
     */
    private JButton[] SelectorButtons;
    
    /**
     * Per port, the skins it can cycle through in click order; null for ports not enabled in the
     * mask.
     */
    private int[][] PortTypeBuf;

    private ImageIcon[] SkinImages = new ImageIcon[7];

    private ActionListener ExtSelActListener;

    private String ActionStr;
    
    /**
     * Only the enabled buttons, in port order.
     */
    private Vector<JButton> SelBtnVector;

    /**
     * Names indexed like the skin constants; these are what the getters and click events report.
     */
    private static final String[] SkinNames =
    {
        "RGB", "DVI", "YPBPR", DUAL_DVI_STR, HDSDI_STR, FIBER_STR, SCALER_STR
    };

    /**
     * skns must name at least seven images in skin index order, and types needs an entry for each
     * enabled port.
     */
    PortTypeSelector( String[] skns, int btncnt, int btns_enld,
            int[] types, ActionListener extaudl, String extact )
    {
        // Load skins
        SkinImages[RGB_SKIN] = new ImageIcon
                ( ResourceManager.GetResource( 
                        "resources/images/",skns[RGB_SKIN] ) );
        SkinImages[DVI_SKIN] = new ImageIcon
                ( ResourceManager.GetResource( 
                        "resources/images/",skns[DVI_SKIN] ) );
        SkinImages[YPBPR_SKIN] = new ImageIcon
        ( ResourceManager.GetResource( 
                "resources/images/",skns[YPBPR_SKIN] ) );
        SkinImages[DUAL_DVI_SKIN] = new ImageIcon
        ( ResourceManager.GetResource( 
                "resources/images/",skns[DUAL_DVI_SKIN] ) );
        SkinImages[HDSDI_SKIN] = new ImageIcon
        ( ResourceManager.GetResource( 
                "resources/images/",skns[HDSDI_SKIN] ) );
        SkinImages[FIBER_SKIN] = new ImageIcon
        ( ResourceManager.GetResource( 
                "resources/images/",skns[FIBER_SKIN] ) );
        SkinImages[SCALER_SKIN] = new ImageIcon
        ( ResourceManager.GetResource( 
                "resources/images/",skns[SCALER_SKIN] ) );
        
        SelectorButtons = new JButton[btncnt];
        SelBtnVector = new Vector<JButton>();
        
        PortTypeBuf = new int[btncnt][];

        BtnMouseMoveListener bmml = new BtnMouseMoveListener();

        // Create buttons and set port types
        for ( int i=0; i<SelectorButtons.length; i++ )
        {
            SelectorButtons[i] = new JButton();
            SelectorButtons[i].setMargin( new Insets( 0, 0, 0, 0 ) );
            SelectorButtons[i].setFocusable( false );

            SelectorButtons[i].setContentAreaFilled( false );
            SelectorButtons[i].setBorderPainted( false );

            SelectorButtons[i].addMouseListener( bmml );

            // Every button shows the DVI icon until SetPortType is called.
            SelectorButtons[i].setIcon( SkinImages[DVI_SKIN] );

            // E.g. "3 " for i = 2; handlers trim and parse it, and actionPerformed puts it in
            // front of the skin name it sends.
            SelectorButtons[i].setName( ( i + 1 ) + " " );

            Dimension dm = new Dimension( 15, 15 );

            SelectorButtons[i].setPreferredSize( dm );
            SelectorButtons[i].setMinimumSize( dm );
            SelectorButtons[i].setMaximumSize( dm );

            SelectorButtons[i].addActionListener( this );
            
            // Bit i enables port i+1: mask 0x05 enables ports 1 and 3, which get skin lists; the
            // others still get buttons but keep a null list.
            if ( ( ( 0x01 << i ) & btns_enld ) != 0 )
            {
                SelBtnVector.add( SelectorButtons[i] );
                
                switch ( types[i] )
                {
                    case PORT_TYPE_DVI:
                        PortTypeBuf[i] = new int[1];
                        PortTypeBuf[i][0] = DVI_SKIN;
                        break;
                    case PORT_TYPE_DVI_RGB:
                        PortTypeBuf[i] = new int[3];
                        PortTypeBuf[i][0] = DVI_SKIN;
                        PortTypeBuf[i][1] = RGB_SKIN;
                        PortTypeBuf[i][2] = YPBPR_SKIN;
                        break;
                    case PORT_TYPE_DUAL_DVI_RGB:
                        PortTypeBuf[i] = new int[4];
                        PortTypeBuf[i][0] = DVI_SKIN;
                        PortTypeBuf[i][1] = DUAL_DVI_SKIN;
                        PortTypeBuf[i][2] = RGB_SKIN;
                        PortTypeBuf[i][3] = YPBPR_SKIN;
                        break;
                    case PORT_TYPE_DUAL_DVI:
                        PortTypeBuf[i] = new int[2];
                        PortTypeBuf[i][0] = DVI_SKIN;
                        PortTypeBuf[i][1] = DUAL_DVI_SKIN;
                        break;
                    case PORT_TYPE_HDSDI:
                        PortTypeBuf[i] = new int[1];
                        PortTypeBuf[i][0] = HDSDI_SKIN;
                        break;
                    case PORT_TYPE_FIBER:
                        PortTypeBuf[i] = new int[1];
                        PortTypeBuf[i][0] = FIBER_SKIN;
                        break;
                    case PORT_TYPE_SCALER:
                        PortTypeBuf[i] = new int[1];
                        PortTypeBuf[i][0] = SCALER_SKIN;
                        break;
                    case PORT_TYPE_SCALER_DUAL_DVI:
                        PortTypeBuf[i] = new int[2];
                        PortTypeBuf[i][0] = SCALER_SKIN;
                        PortTypeBuf[i][1] = DUAL_DVI_SKIN;
                        break;
                    // Unknown type codes fall back to DVI only.
                    default:
                        PortTypeBuf[i] = new int[1];
                        PortTypeBuf[i][0] = DVI_SKIN;
                }
            }
        }

        ExtSelActListener = extaudl;

        ActionStr = extact;
    }

    public JButton[] GetButtons()
    {
        // Returns only the enabled buttons, as a new array on each call.
        return SelBtnVector.toArray(new JButton[SelBtnVector.size()]);
    }

    public void SetPortType( int[] types )
    {
        // types holds skin indexes, not port type codes; buttons past types.length are left as
        // they are.
        for ( int i=0; i < types.length; i++ )
        {
            SelectorButtons[i].setEnabled( true );
            // Only an odd-numbered port (1, 3, ...) gets the dual DVI icon; an even-numbered one
            // keeps its previous icon.
            if ( types[i] == DUAL_DVI_SKIN )
            {
                if ( Integer.parseInt( 
                        SelectorButtons[i].getName().trim() ) % 2 != 0 ) 
                    SelectorButtons[i].setIcon( SkinImages[DUAL_DVI_SKIN] );
            }
            else 
            {
                SelectorButtons[i].setIcon( SkinImages[types[i]] );
            }
        }
    }

    public String[] GetAvailablePortTypes( int outpnum )
    {
        String[] res = null;
        // outpnum is 1-based; the result is null for a port outside the enable mask.
        if ( PortTypeBuf[outpnum-1] != null )
        {
            res = new String[PortTypeBuf[outpnum-1].length];
            for ( int i=0; i<res.length; i++ )
                res[i] = SkinNames[PortTypeBuf[outpnum-1][i]];
        }

        return res;
    }
    
    public String GetCurrentPortType( int outpnum )
    {
        String res = "unknown";
        ImageIcon curicon = 
            ( ImageIcon )( SelectorButtons[outpnum-1].getIcon() );
        // Matches the button's icon object against the loaded skins; "unknown" if none is the same
        // icon.
        for ( int i=0; i<SkinImages.length; i++ )
        {
            if ( curicon.equals( SkinImages[i] ) ) 
            {
                res = SkinNames[i];
                break;
            }
        }
        return res;
    }

    /*
     * --- ActionListener methods
     * ---------------------------------------------------------------
     */

    public void actionPerformed( ActionEvent ae )
    {
        // Finds the skin shown, finds it in the port's list and sends the next one, wrapping: a
        // DVI_RGB port showing RGB (position 1) sends YPBPR, and showing YPBPR wraps to DVI.
        JButton btn = ( JButton )ae.getSource();

        ImageIcon ico = ( ImageIcon )btn.getIcon();
        int outpnum = Integer.parseInt( btn.getName().trim() ) - 1;

        // Ports outside the mask or with one type have nothing to cycle.
        if ( PortTypeBuf[outpnum] == null ) return;

        if ( PortTypeBuf[outpnum].length == 1 ) return;

        for ( int i = 0; i < SkinImages.length; i++ )
        {
            if ( ico.equals( SkinImages[i] ) )
            {
                int j = 0;
                // If the shown skin is not in the port's list, the loop ends without sending
                // anything.
                for ( ; j < PortTypeBuf[outpnum].length; j++ )
                {
                    if ( i == PortTypeBuf[outpnum][j] )
                    {
                        j++;
                        if ( j >= PortTypeBuf[outpnum].length )
                            j = 0;
                        // The event source is a string such as "2 RGB", button name plus skin
                        // name, and its command is the extact string from the constructor.
                        ExtSelActListener
                                .actionPerformed( new ActionEvent( btn
                                        .getName()
                                        + SkinNames[PortTypeBuf[outpnum][j]],
                                        0,
                                        ActionStr ) );
                        break;
                    }
                }

                break;
            }
        }
    }

    /**
     * Shows a hand cursor only over ports that have more than one type to cycle through.
     */
    private class BtnMouseMoveListener extends MouseAdapter
    {
        public void mouseEntered( MouseEvent e )
        {
            JButton btn = ( JButton )e.getSource();
            int outpnum = Integer.parseInt( btn.getName().trim() );
            if ( PortTypeBuf[outpnum-1].length > 1 )
                btn.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            else btn.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }

        public void mouseExited( MouseEvent e )
        {
            ( ( JButton )e.getSource() )
                    .setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }
    }
}
