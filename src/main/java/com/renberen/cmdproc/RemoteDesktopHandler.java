/*
 * Turns local keyboard and mouse events and info requests into text commands for a remote desktop
 * agent, and posts each one as a URL-encoded form body in a hand-built HTTP/1.1 POST over a new
 * TCP socket. Two parallel arrays indexed [input][window - 1] mark windows as computer windows and
 * hold their IP addresses. Window-number methods check the range and the type, then call
 * IP-address overloads that reach ExecuteCommand, which picks plain or encrypted wrapping before
 * SendRDACmd does the network exchange. Key-downs are pushed on a stack and key-ups pop it, so
 * FlushKeyEventStack can release keys left down. Outgoing sockets bind in turn to three local
 * ports obtained up front.
 */
package com.renberen.cmdproc;

import com.renberen.cmdmngr.ProductConfiguration;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;

import javax.swing.JOptionPane;

/*
	This class sends remote desktop agent (RDA) commands over HTTP to
	computers connected to KVM windows. It handles only windows that
	have been set up as computer windows.
 */
public final class 		RemoteDesktopHandler	implements ActionListener
{

            // RDA (Remote desktop agent) names
    public static final String KEY_RDA_VERSION = "RDA_VERSION";
    public static final String KEY_RDA_CONNECTION_ALLOWED = "RDA_CONNECTION_ACCEPTED";
    public static final String KEY_RDA_COMPUTER_NAME = "RDA_COMPUTER_NAME";
    public static final String KEY_RDA_PBE = "RDA_PBE";
    public static final String KEY_RDA_HOST_OS = "RDA_HOST_OS";
    public static final String KEY_RDA_MONITOR_COUNT = "RDA_DESKTOP_MONITORS";
    public static final String KEY_RDA_DSKTP_RES = "RDA_DESKTOP_RESOLUTION";
    public static final String KEY_RDA_PRIMARY_RES = "RDA_PRIMARY_RESOLUTION";
    public static final String KEY_RDA_HOST_MACADDR = "RDA_HOST_MAC_ADDRESS";
    public static final String KEY_RDA_HOST_NUM_LOCK = "NUMLOCK_STATE";
    public static final String KEY_RDA_HOST_CAPS_LOCK = "CAPS_LOCK_STATE";
    public static final String KEY_RDA_HOST_SCROLL_LOCK = "SCROLL_LOCK_STATE";
    /**
     * Sent by both ObtainRDAInfo overloads through ExecuteCommand with fKeyValueRequired false, so
     * it always goes unencrypted; the reply is parsed as Properties text holding the KEY_RDA_*
     * keys.
     */
    public static final String GET_RDAINFO_CMD = "RDAGetInfo";

    /**
     * The values 0 and 1 match the two rows of WindowType and WindowIPAddress, which the iInput
     * argument of the window methods selects.
     */
    public static final int		INPUT_RGB = 0;
    public static final int		INPUT_DVI = 1;

    // Break scan codes indexed by virtual key code
    private static final int[]	BREAK_SCAN_CODES =
    {
	/* // 0 :   0*/		0,			0,			0,			0,			0,			0,			0,			0,
			/* // 8 :   0*/	0x008E,	0x008F,			0,			0,			0,	0x009C,			0,			0,
			/* // 10 :  0*/	0x00AA,	0x009D,	0x00B8,			0, 	0x00BA,			0,			0,			0,
			/* // 18 :  0*/		0,			0,			0,	0x0081,			0,			0,			0,			0,
			/* // 20 :  0*/	0x00B9,	0x00C9,	0x00D1,	0x00CF,	0x00C7,	0x00CB,	0x00C8,	0x00CD,
			/* // 28 :  0*/	0x00D0,			0,			0,			0,	0x00B7,	0x00D2,	0x00D3,			0,
			/* // 30 :  0*/	0x008B,	0x0082,	0x0083,	0x0084,	0x0085,	0x0086,	0x0087,	0x0088,
			/* // 38 :  0*/	0x0089,	0x008A,			0,			0,			0,			0,			0,			0,
			/* // 40 :  0*/		0,	0x009E,	0x00B0,	0x00AE,	0x00A0,	0x0092,	0x00A1,	0x00A2,
			/* // 48 :  0*/	0x00A3,	0x0097,	0x00A4,	0x00A5,	0x00A6,	0x00B2,	0x00B1,	0x0098,
			/* // 50 :  0*/	0x0099,	0x0090,	0x0093,	0x009F,	0x0094,	0x0096,	0x00AF,	0x0091,
			/* // 58 :  0*/	0x00AD,	0x0095,	0x00AC,			0,			0,			0,			0,			0,
			/* // 60 :  0*/	0x00D2,	0x00CF,	0x00D0,	0x00D1,	0x00CB,	0x00CC,	0x00CD,	0x00C7,
			/* // 68 :  0*/	0x00C8,	0x00C9,	0x00B7,	0x00CE,			0,	0x00CA,	0x00D3,	0x00B5,
			/* // 70 :  0*/	0x00BB,	0x00BC,	0x00BD,	0x00BE,	0x00BF,	0x00C0,	0x00C1,	0x00C2,
			/* // 78 :  0*/	0x00C3,	0x00C4,	0x00D7,	0x00D8,			0,			0,			0,			0,
			/* // 80 :  0*/		0,			0,			0,			0,			0,			0,			0,			0,
			/* // 88 :  0*/		0,			0,			0,			0,			0,			0,			0,			0,
			/* // 90 :  0*/	0x00C5,	0x00C6,			0,			0,			0,			0,			0,			0,
			/* // 98 :  0*/		0,			0,	0x00B7,			0,			0,			0,			0,			0,
			/* // A0 :  0*/		0,			0,			0,			0,			0,			0,			0,			0,
			/* // A8 :  0*/		0,			0,			0,			0,			0,			0,			0,			0,
			/* // B0 :  0*/		0,			0,			0,			0,			0,			0,			0,			0,
			/* // B8 :  0*/		0,			0,	0x00A7,	0x008D,	0x00B3,	0x008C,	0x00B4,	0x00B5,
			/* // C0 :  0*/	0x00A9,			0,			0,			0,			0,			0,			0,			0,
			/* // C8 :  0*/		0,			0,			0,			0,			0,			0,			0,			0,
			/* // D0 :  0*/		0,			0,			0,			0,			0,			0,			0,			0,
			/* // D8 :  0*/		0,			0,			0,	0x009A,	0x00AB,	0x009B,	0x00A8,			0,
			/* // E0 :  0*/		0,			0,			0,			0,			0,			0,			0,			0,
			/* // E8 :  0*/		0,			0,			0,			0,			0,			0,			0,			0,
			/* // F0 :  0*/		0,			0, 			0,			0,			0,			0,			0,			0,
			/* // F8 :  0*/		0,			0,			0,			0,			0,			0,			0,			0
    };

    // Java key codes for punctuation, Enter, Insert and Delete keys
    private static final int[]	JVM_VCODES =
    {
	KeyEvent.VK_MINUS,
			KeyEvent.VK_EQUALS,
			KeyEvent.VK_ENTER,
			KeyEvent.VK_OPEN_BRACKET,
			KeyEvent.VK_CLOSE_BRACKET,
			KeyEvent.VK_BACK_SLASH,
			KeyEvent.VK_SEMICOLON,
			KeyEvent.VK_COMMA,
			KeyEvent.VK_PERIOD,
			KeyEvent.VK_SLASH,
			KeyEvent.VK_INSERT,
			KeyEvent.VK_DELETE
    };

    // Windows Virtual Key codes for the keys in JVM_VCODES
    private static final int[]	WINDOWS_VCODES =
    {
	0xBD,	// Minus key
			0xBB,	// Equals key
			0x0D,	// Enter key
			0xDB,	// Left bracket
			0xDD,	// Right bracket
			0xDC,	// Back slash
			0xBA,	// Semicolon
			0xBC,	// Comma
			0xBE,	// Period
			0xBF,	// Forward slash
			0x2D,	// Insert key
			0x2E		// Delete key
    };

    /**
     * Valid window numbers run from 1 to TotalWindows. Without a ProductConfiguration it stays 0,
     * so every window-number method that checks the range rejects all windows.
     */
    private int		TotalWindows;
    private static final int	STANDARD_WINDOW = 0;
    private static final int	COMPUTER_WINDOW = 1;
    public static final String RDA_GOFORM_PATH = "/goform/RDAGoForm/RDAGoForm";

    /**
     * Indexed [iInput][iWindow - 1] and allocated only when a configuration is given; entries
     * start as STANDARD_WINDOW with an empty address.
     */
    private int[][]	WindowType;
    private String[][]	WindowIPAddress;

    // Crypto subsystem initialization
    private EncryptionEngine CryptMashina;
    /**
     * fUseEncryption can only be true while fCryptInitialized is true: SetEncryptionEnabled
     * refuses otherwise, and ClearPassword and a failed SetAgentPassword reset both flags.
     */
    private boolean		fUseEncryption;
    private boolean		fCryptInitialized;

    private ProductConfiguration		pProdConfig;

    private ArrayBlockingQueue<String>		CommandQueue;
    private boolean		fThreadActive;
    private boolean		fThreadIsKilled;
    /**
     * Holds the outcome of the most recent SendRDACmd: true after a full exchange, false after any
     * exception.
     */
    private boolean		fConnected;
    private Thread		CmdThread;

    private int	HostPort;		// TCP port of the remote agent
    /**
     * Milliseconds, used both as the connect timeout and as the socket read timeout in SendRDACmd.
     */
    private int ConTimeout;

    /**
     * Next slot of LocalAddressBuf to bind; SendRDACmd advances it through 0, 1, 2 and back to 0.
     */
    int PortIndex;
    InetSocketAddress[] LocalAddressBuf;

    /**
     * True only while FlushKeyEventStack sends its key-ups, so SendKeyEvent does not pop a second
     * entry for the same release.
     */
    private boolean	fDoKeyStackDrain;
    Stack<KeyStroke> KeyStrokeStack;

    LogPipe	pLogPipe;

    /**
     * Spans 0..65535 on both axes; with a 1280-pixel-wide view, x = 640 scales to 640 * 65535 /
     * 1280 = 32767.5, truncated to 32767.
     */
    public static final Rectangle DFLT_DEST_RECT = new Rectangle( 0x0, 0x0, 0xffff, 0xffff );
    /**
     * The '#' is replaced by the target IP address, and the template ends at "Content-Length: " so
     * SendRDACmd can append the body length, a blank line and the body.
     */
    public final String HTTP_HEADER_TMPLT;

    public RemoteDesktopHandler()
    {
        // No configuration and no log pipe, so the window arrays are never allocated and
        // TotalWindows is 0.
        this( null, null );
    }

    public RemoteDesktopHandler( ProductConfiguration prdConf, LogPipe logPipeInst )
    {
        pProdConfig = prdConf;

        // A 200 ms default that applies until SetConnectTimeout changes it.
        ConTimeout = 200;
        // The agent is a web form on port 80, like the switcher; the Host header carries no port.
        HostPort = 80;

        pLogPipe = logPipeInst;

        KeyStrokeStack = new Stack<KeyStroke>();
        fDoKeyStackDrain = false;

        if( pProdConfig != null )
        {
            TotalWindows = pProdConfig.TotalWindows;
            WindowType = new int[2] [TotalWindows];
            WindowIPAddress = new String[2] [TotalWindows];

            // Two rows, one for each iInput value, each with TotalWindows entries.
            for( int m = 0; m < 2; m++ )
                for( int i = 0; i < TotalWindows; i++ )
                {
                    WindowType[m] [i] = STANDARD_WINDOW;
                    WindowIPAddress[m] [i] = "";
                }
        }

        fCryptInitialized = false;
        fUseEncryption = false;

        HTTP_HEADER_TMPLT = "POST " + RDA_GOFORM_PATH + " HTTP/1.1\r\n" +
        "Cache-Control: no-cache\r\n" +
        "Pragma: no-cache\r\n" +
        "User-Agent: WCP HTTP Client\r\n" +
        "Host: #\r\n" +
        "Accept: text/html\r\n" +
        "Connection: close\r\n" +
        "Content-type: application/x-www-form-urlencoded\r\n" +
        "Content-Length: ";

        PortIndex = 0;
        // Ports are fetched once here and fetched again only after a timeout or bind failure in
        // SendRDACmd.
        LocalAddressBuf = GetLocalPort();
    }

    /**
     * Binds three throwaway sockets to ephemeral ports and keeps only their port numbers on the
     * wildcard address, for later reuse as fixed local ports, then closes them. Address reuse is
     * set before bind so a later socket can bind the same port again.
     */
    private InetSocketAddress[] GetLocalPort()
    {
        System.out.print("RDA local ports obtained: ");

        // Three slots. If an exception stops the loop, later slots stay null, and binding a null
        // address later picks any free port.
        InetSocketAddress[] socketAddressTab = new InetSocketAddress[3];

        try
        {
            for(int i=0; i<socketAddressTab.length; i++)
            {
                Socket s = new Socket();
                s.setReuseAddress( true );
                // Binding to null lets the system choose a free ephemeral port on any local
                // address.
                s.bind(null);
                socketAddressTab[i] = new InetSocketAddress(s.getLocalPort());
                s.close();

                // Port 80 is refused by decrementing i, so the same slot is filled again on the
                // next pass.
                if(socketAddressTab[i].getPort() == 80)
                {
                    i--;
                    continue;
                }

                System.out.print(socketAddressTab[i].getPort() + "  ");
            }

            System.out.println();
        }
        catch(Exception e)
        {
            System.out.print("Failed to obtain local ports: ");
        }

        return socketAddressTab;
    }

    /**
     * Changes only the connect port; the Host header written by SendRDACmd still carries only the
     * IP address.
     */
    public void SetTCPort( int tcpPort )
    {
        HostPort = tcpPort;
    }

    public void SetConnectTimeout( int ms )
    {
        ConTimeout = ms;
    }

    /**
     * Toggles the command thread. When inactive, it interrupts CmdThread and sleeps 1 ms at a time
     * until another thread sets fThreadIsKilled, then starts CmdThread again; when active, it only
     * clears fThreadActive.
     */
    public void actionPerformed( ActionEvent e )
    {
        if( fThreadActive == false )
        {
            fThreadIsKilled = false;
            CmdThread.interrupt();

            while( fThreadIsKilled == false )
            {
                try
                {
                    Thread.sleep( 1 );
                }
                catch( InterruptedException exc )
                {
                    Thread.currentThread().interrupt();
                }
            }

            fThreadActive = true;
            CmdThread.start();
        }
        else
            fThreadActive = false;
    }

    /**
     * Only the flags are reset; CryptMashina is kept, but ExecuteCommand now sends plain text
     * because fUseEncryption is false.
     */
    public void ClearPassword()
    {
        fUseEncryption = false;
        fCryptInitialized = false;
    }

    public boolean IsEncryptionEnabled()
    {
        return fUseEncryption;
    }

    public boolean IsConnected()
    {
        return fConnected;
    }

    public boolean IsPasswordSet()
    {
        return fCryptInitialized;
    }

    /**
     * Asking to enable is ignored until a password has been set successfully.
     */
    public void SetEncryptionEnabled( boolean fSet )
    {
        if( fCryptInitialized == true )
            fUseEncryption = fSet;
        else
            fUseEncryption = false;
    }

    /**
     * Null when no password has ever been set successfully.
     */
    public byte[] GetSK()
    {
        byte SK[] = null;

        if( CryptMashina != null )
            SK = CryptMashina.GetSK();

        return SK;
    }

    /**
     * Accepts char[] or byte[]; any other type, or a failing engine constructor, turns encryption
     * off and shows an error dialog. A failed call leaves any earlier engine in CryptMashina.
     */
    public void SetAgentPassword( Object oNewPass )
    {
        try
        {
            if( oNewPass instanceof char[] )
                CryptMashina = new EncryptionEngine( (char[])oNewPass );
            else if( oNewPass instanceof byte[] )
                CryptMashina = new EncryptionEngine( (byte[])oNewPass );
            else
                throw new Exception( "Invalid crypt pass type" );

            fCryptInitialized = true;
        }
        catch( Exception ex )
        {
            fCryptInitialized = false;
            fUseEncryption = false;

            JOptionPane.showMessageDialog( null, ex.getMessage() + "\nEncryption will be disabled",
            " Crypto library initialization error", JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * Returns 1 if remote control is allowed, -1 if the agent's OS is recognised but the matching
     * KVM feature is off, and 0 otherwise. Windows is tested first, so a Windows host needs the
     * Windows feature even if its version contains "External"; a Linux host whose computer name
     * contains "eda" in any case returns 1 before the Linux check.
     */
    public int IsRDAPermitted( int iWindow, int iInput )
    {
        if( iWindow <= 0 || iWindow > TotalWindows )
            return 0;

        if( WindowType[iInput] [iWindow - 1] == COMPUTER_WINDOW )
        {
            try
            {
                // No reply gives a null props, and a missing key gives a null value; the resulting
                // exception is swallowed and the method returns 0.
                Properties props = ObtainRDAInfo( WindowIPAddress[iInput] [iWindow - 1] );

				/* If target is Windows and Windows KVM support is turned on
				 * return permitted.
				 */
                if( props.getProperty( KEY_RDA_HOST_OS ).equalsIgnoreCase( "WINDOWS" ) )
                {
                    if( pProdConfig.IsKVMforWindowsAvailable() == true )
                        return 1;
                    else
                        return -1;
                }

				/* Otherwise, permit if the RDA_VERSION value contains
				 * "External" or RDA_COMPUTER_NAME contains "EDA".
				 */
                if( props.getProperty( KEY_RDA_VERSION ).contains( "External" ) ||
                    props.getProperty( KEY_RDA_COMPUTER_NAME ).toUpperCase().contains( "EDA" ) )
                    return 1;

				/* Now check if target is Linux. For that RDA_HOST_OS must have value
				 * 'LINUX'.
				 */
                if( props.getProperty( KEY_RDA_HOST_OS ).equalsIgnoreCase( "LINUX" ) )
                {
                    if( pProdConfig.IsKVMforLinuxAvailable() == true )
                        return 1;
                    else
                        return -1;
                }

                return 0;
            }
            catch( Exception ex )
            {
            }
        }

        return 0;
    }

    /**
     * Only the type is reset; the stored IP address stays for a later SetComputerWindow.
     */
    public void SetStandardWindow( int iWindow, int iInput )
    {
        if( iWindow <= 0 || iWindow > TotalWindows )
            return;

        WindowType[iInput] [iWindow - 1] = STANDARD_WINDOW;
    }

	/* Returns false if iWindow is out of range. Otherwise sets the window
	 * as computer window with the specified IP address.
	 */
    public boolean SetComputerWindow( int iWindow, int iInput, String ipAddress )
    {
        if( iWindow <= 0 || iWindow > TotalWindows )
            return false;

        // iInput is not range-checked; a value other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException to the caller.
        WindowType[iInput] [iWindow - 1] = COMPUTER_WINDOW;
        WindowIPAddress[iInput] [iWindow - 1] = ipAddress;

        return true;
    }

	/* Sends keyboard virtual key code. The key code is sent only if the
	 * window is a computer window.
	 */
    public void SendKeyEvent( int iWindow, int iInput, int jvmKeyCode, boolean fUp )
    {
        if( iWindow <= 0 || iWindow > TotalWindows )
            return;

        if( WindowType[iInput] [iWindow - 1] == COMPUTER_WINDOW &&
            WindowIPAddress[iInput] [iWindow - 1] != null )
            SendKeyEvent( WindowIPAddress[iInput] [iWindow - 1], jvmKeyCode, fUp );
    }

    /**
     * No window range check; any exception, including a bad index or an unparsable reply, yields
     * null.
     */
    public Properties ObtainRDAInfo( int iWindow, int iInput )
    {
        try
        {
            if( WindowType[iInput] [iWindow - 1] == COMPUTER_WINDOW &&
                WindowIPAddress[iInput] [iWindow - 1] != null )
            {
                Properties propList = new Properties();
                String sProps = ExecuteCommand( WindowIPAddress[iInput] [iWindow - 1], GET_RDAINFO_CMD, false );
                // ExecuteCommand returns only the reply text after its first ';', which is what
                // gets parsed as properties.
                propList.load( new java.io.ByteArrayInputStream( sProps.getBytes() ) );

                return propList;
            }
        }
        catch( Exception ex )
        {
        }

        return null;
    }

    /**
     * Drops pending strokes without sending key-ups, unlike FlushKeyEventStack.
     */
    public void ResetKeyEventStack()
    {
        KeyStrokeStack.clear();
    }

    /**
     * This method flushes keystroke stack by sending KEY UP for every key stroke
     * that is still pending on the stack.
     */
    public void FlushKeyEventStack()
    {
        KeyStroke tmp;

        while( KeyStrokeStack.empty() == false )
        {
            tmp = KeyStrokeStack.pop();
            // Pops in LIFO order, so keys are released in the reverse of the order they were
            // pressed.
            fDoKeyStackDrain = true;

            SendKeyEvent( tmp.IPAddressStr, tmp.KeyCode, true );
            fDoKeyStackDrain = false;
        }
    }

    /**
     * The stack bookkeeping runs before the scan-code lookup, so keys that send nothing still push
     * and pop. An up pops whatever is on top, not a matching key, and a pop on an empty stack
     * throws EmptyStackException, which is caught and reported. The command has the form
     * "RDAKeyDown <code> [224 ]<scancode>".
     */
    public synchronized void SendKeyEvent( String ipAddress, int jvmKeyCode, boolean fUp )
    {
        boolean	fExtendedKey;
        int			scancode = 0;

        if( ipAddress == null )
            return;

        String rdaCmd = "RDAKeyDown ";

        if( fUp == true )
            rdaCmd = "RDAKeyUp ";

        if( fDoKeyStackDrain == false )
        {
            if( fUp == true )
            {
                try
                {
                    KeyStrokeStack.pop();
                }
                catch( Exception exc )
                {
                    // In case pop throws exception
                    System.out.println( "Unmatched up key stroke is detected." );
                }
            }
            else
            {
                KeyStrokeStack.push( new KeyStroke( ipAddress, jvmKeyCode ) );
            }
        }

        // Must run before the remap below. VK_DELETE (127) becomes 0x2E (46), which IsExtendedKey
        // would no longer recognise.
        fExtendedKey = IsExtendedKey( jvmKeyCode );

        for( int i = 0; i < JVM_VCODES.length; i++ )
        {
            if( jvmKeyCode == JVM_VCODES[i] )
            {
                jvmKeyCode = WINDOWS_VCODES[i];
                break;
            }
        }

        // Codes of 256 or more, and codes whose table entry is 0, send no command. Delete, for
        // example, sends BREAK_SCAN_CODES[46] with the 224 marker.
        if( jvmKeyCode < BREAK_SCAN_CODES.length )
            scancode = BREAK_SCAN_CODES[jvmKeyCode];

        if( scancode != 0 )
        {
            rdaCmd += jvmKeyCode + " ";

            if( fExtendedKey == true )
                rdaCmd += "224 ";

            ExecuteCommand( ipAddress, rdaCmd + scancode, true );
        }
    }

    /**
     * Extended keys get "224 " placed before the scan code; the list is searched linearly.
     */
    private boolean IsExtendedKey( int jvmKey )
    {
        final int[] extKeyList =
        {
            KeyEvent.VK_INSERT, KeyEvent.VK_DELETE, KeyEvent.VK_HOME, KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN,
			KeyEvent.VK_END, KeyEvent.VK_RIGHT, KeyEvent.VK_LEFT, KeyEvent.VK_DOWN, KeyEvent.VK_UP,
			KeyEvent.VK_PRINTSCREEN
        };

        for( int i = 0; i < extKeyList.length; i++ )
        {
            if( jvmKey == extKeyList[i] )
                return true;
        }

        return false;
    }

	/*
	 * Sends a mouse event to the computer of the given window if it is a
	 * computer window. Returns the error message or null.
	 */
    public String SendMouseEvent( int iWindow, int iInput, MouseEvent eventMe, Dimension desktopRectangle )
    {
        // Stays null when the window is out of range or is not a computer window, so nothing is
        // sent and no error is reported.
        String sError = null;

        if( iWindow <= 0 || iWindow > TotalWindows )
            return sError;

        if( WindowType[iInput] [iWindow - 1] == COMPUTER_WINDOW &&
            WindowIPAddress[iInput] [iWindow - 1] != null )
            sError = SendMouseEvent( WindowIPAddress[iInput] [iWindow - 1], eventMe, desktopRectangle );

        return sError;
    }

    /**
     * Maps pointer positions onto the full 0..65535 range through DFLT_DEST_RECT.
     */
    public String SendMouseEvent( String ipAddress, MouseEvent eventMe, Dimension desktopRectangle )
    {
		/* Use the rectangle covering whole possible destination coordinate space on
		 * remote device.
		 */
        return SendMouseEvent( ipAddress, eventMe, desktopRectangle, DFLT_DEST_RECT );
    }

    public String SendMouseEvent( String ipAddress, MouseEvent eventMe, Dimension desktopRectangle, Rectangle destRect )
    {
        String	sError = null;
        String	RDACmd = null;

        try
        {
            if( ipAddress != null )
            {
                if( desktopRectangle != null )
                {
                    Point	eventPoint = eventMe.getPoint();
                    // Scales linearly from the local view size into destRect and then offsets by
                    // its origin; a 1920 x 1080 view with x = 960, y = 540 gives 32767, 32767 with
                    // the default rectangle.
                    int px = (int)( eventPoint.getX() * destRect.getWidth() / desktopRectangle.getWidth() + destRect.getX() );
                    int py = (int)( eventPoint.getY() * destRect.getHeight() / desktopRectangle.getHeight() + destRect.getY() );

					/* Build the RDA command for the event type using the
					 * scaled position.
					 */
                    switch( eventMe.getID() )
                    {
                        case MouseEvent.MOUSE_PRESSED:
                            RDACmd = "RDAMouseDown " + eventMe.getButton() + " " + px + " " + py;
                            break;

                        case MouseEvent.MOUSE_RELEASED:
                            RDACmd = "RDAMouseUp " + eventMe.getButton() + " " + px + " " + py;
                            break;

                        case MouseEvent.MOUSE_MOVED:
                        case MouseEvent.MOUSE_DRAGGED:
                            RDACmd = "RDAMouseMove " + px + " " + py;
                            break;

                        case MouseEvent.MOUSE_WHEEL:
                            // Negated because Java reports rotation toward the user as positive;
                            // one notch away from the user (-1) is sent as 1.
                            RDACmd = "RDAMouseWheelMove " + -( (MouseWheelEvent)eventMe ).getWheelRotation();
                            break;
                    }
                }
                else
                    RDACmd = "RDAMouseMove " + 65535 + " " + 65535;

                // Event IDs not listed in the switch leave RDACmd null, and it is still passed on
                // here.
                ExecuteCommand( ipAddress, RDACmd, true );
            }
        }
        catch( Exception e )
        {
            // Network failures are caught inside SendRDACmd, so this path mostly covers event
            // handling errors, such as the wheel cast.
            sError = e.getMessage();

            JOptionPane.showMessageDialog( null,
            "Exception was generated when trying to send a mouse event: " + sError,
            " Internal Error", JOptionPane.ERROR_MESSAGE );
        }

        return sError;
    }

    /**
     * Always sent unencrypted; returns null if there is no reply or the reply cannot be parsed.
     */
    public Properties ObtainRDAInfo( String ipAddress )
    {
        try
        {
            Properties propList = new Properties();
            String sProps = ExecuteCommand( ipAddress, GET_RDAINFO_CMD, false );
            propList.load( new java.io.ByteArrayInputStream( sProps.getBytes() ) );

            return propList;
        }
        catch( Exception ex )
        {
        }

        return null;
    }

    /**
     * Returns the reply text after its first ';', or null on any failure. The body is "SREQ1=" for
     * plain and "SCRYPT=" for encrypted commands; each socket carries one request and one reply.
     */
    private String SendRDACmd( String ipAddress, String httpCmd, boolean fCrypt )
    {
        java.net.Socket			conSocket = null;
        java.io.OutputStream	dataStream;

        String					rdaCmd = null;
        byte[]					bytesToSend;

        try
        {
            if( pLogPipe != null && pLogPipe.IsLogPipeEnabled() == true )
                pLogPipe.AddLogLine( httpCmd );

            if( fCrypt == false )
                rdaCmd = "SREQ1=" + URLEncoder.encode( httpCmd, "UTF-8" );
            else
                rdaCmd = "SCRYPT=" + URLEncoder.encode( httpCmd, "UTF-8" );

            // The URL-encoded body is pure ASCII, so its character count equals the byte count
            // sent as Content-Length.
            rdaCmd = HTTP_HEADER_TMPLT.replace( "#", ipAddress ) + rdaCmd.length() + "\r\n\r\n" + rdaCmd;
            bytesToSend = rdaCmd.getBytes();

            conSocket = new java.net.Socket();
            conSocket.setReuseAddress( true );
            conSocket.setSoTimeout( ConTimeout );

            //bind socket to local addr
            InetSocketAddress local = LocalAddressBuf[PortIndex];
            PortIndex++;
            if(PortIndex >= LocalAddressBuf.length)
                PortIndex = 0;
            // Binding to one of the pre-obtained ports, with address reuse on, lets the same few
            // local ports be used again and again.
            conSocket.bind(local);

            conSocket.connect( new java.net.InetSocketAddress( ipAddress, HostPort ), ConTimeout );

            dataStream = conSocket.getOutputStream();
            dataStream.write( bytesToSend, 0, bytesToSend.length );
            dataStream.flush();

            StringBuffer inStr = new StringBuffer();

            BufferedReader inSockStr = new BufferedReader( new InputStreamReader( conSocket.getInputStream() ) );

            String strInBuff;

            // Reads until the agent closes the connection, as "Connection: close" asks, or until
            // the read timeout raises SocketTimeoutException.
            while( ( strInBuff = inSockStr.readLine() ) != null )
            {
                inStr.append(strInBuff + "\n");
            }

            conSocket.close();

            fConnected = true;
            // The status line and headers are part of inStr; if the text has no ';', indexOf gives
            // -1 and the whole text is returned.
            rdaCmd = inStr.substring( inStr.indexOf( ";" ) + 1 );
        }
        catch( Exception ex )
        {
            String strDebug = " Exception in RDA communication handler: " + ex.toString();
            System.out.println( strDebug );

            if( pLogPipe != null && pLogPipe.IsLogPipeEnabled() == true )
                pLogPipe.AddLogLine( strDebug );

            fConnected = false;
            rdaCmd = null;
            try
            {
                conSocket.close();
                // After a timeout or a failure to bind, three new local ports are fetched and the
                // rotation starts again from slot 0.
                if(ex instanceof java.net.SocketTimeoutException)
                {
                    PortIndex = 0;
                    LocalAddressBuf = GetLocalPort();
                }
                else if(ex instanceof BindException)
                {
                    PortIndex = 0;
                    LocalAddressBuf = GetLocalPort();
                }
            }
            catch( Exception exio )
            {
                System.out.println( "Exception in communication handler - local address can not be obtained: " + exio.toString());
            }
        }

        return rdaCmd;
    }

    /**
     * Info requests pass fKeyValueRequired false and always go plain. Other commands are encrypted
     * when encryption is enabled and are otherwise sent plain. With encryption on but no engine,
     * nothing is sent and null is returned.
     */
    public String ExecuteCommand( String ipAddress, String rdaCmd, boolean fKeyValueRequired )
    {
        String rdaResp;

        if( fKeyValueRequired == false )
            return SendRDACmd( ipAddress, rdaCmd, false );

        if( fUseEncryption == false )
            return SendRDACmd( ipAddress, rdaCmd, false );
        else
        {
            if( CryptMashina != null )
            {
                rdaResp = SendRDACmd( ipAddress, CryptMashina.EncryptMessage( rdaCmd ), true );
            }
            else
                rdaResp = null;
        }

        return rdaResp;
    }

    /**
     * Keeps the key code from before the Windows remap, so FlushKeyEventStack sends each key
     * through the same translation again.
     */
    class KeyStroke
    {
        KeyStroke( String ipAddress, int vkKeyCode )
        {
            IPAddressStr = ipAddress;
            KeyCode = vkKeyCode;
        }

        String IPAddressStr;
        int KeyCode;
    }

}
