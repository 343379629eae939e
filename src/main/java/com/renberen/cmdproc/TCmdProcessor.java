/*
 * Queues text commands, posts them as one batch over HTTP through WCPHttpClient or through a
 * MultiChannelProcessor, and reads fields out of the semicolon-separated reply. Callers first
 * point the object at a target with SetHost, SetRelPath or SetFullPath; the first of these creates
 * the HTTP client, and until then every post returns null and marks the link as down. AddTCommand
 * looks an integer code up in the command table given to the constructor and appends any
 * parameters, and AddDirectCommand takes raw text; both store the command under the next numbered
 * "SREQn" key. CmdExecute sends the whole batch, keeps the reply in RespStr for the GetResp and
 * SResponseParser readers, and clears the queue. DirectCmdExecute and DoPing send one command at
 * once, outside the queue. doPost and the multichannel branch of CmdExecute update fConnected,
 * which callers read through IsConnected and the return values.
 */
package com.renberen.cmdproc;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class TCmdProcessor {
	/**
	 * Created once in the constructor and reused by PrintStack on every debug post; each call
	 * refills its stack trace, so this one object serves every post.
	 */
	Throwable pTron;
    /**
     * Static, so one switch covers every instance; when true, doPost prints each batch, its run
     * time in microseconds, the reply and the caller's stack to standard output.
     */
    public static boolean fEnableDbgMsg = false;
    HttpURLConnection PostURLCnct;
    /**
     * Used only while fMCEnabled is true; CmdExecute and DirectCmdExecute then send through it
     * instead of doPost.
     */
    private MultiChannelProcessor pMCProc = null;
    /**
     * Every response reader passes this to String.split, which treats it as a regular expression;
     * ";" has no special meaning there, so it matches literally.
     */
    public static final String CMD_SEPARATOR =";";
    /**
     * Maps each command code to the text that is actually sent. The constructor stores the
     * caller's table as given, so later changes the caller makes to it are seen here.
     */
    private Hashtable<Integer,String> pCmdVector;
    /**
     * Holds the pending batch under keys "SREQ1", "SREQ2" and so on. Properties is a Hashtable, so
     * enumerating its keys, as the debug log and LogPipe code do, does not follow the order in
     * which commands were added.
     */
    private Properties TCommandBuffer = new Properties();
    /**
     * Number of commands queued since the last CmdExecute; it gives the next key suffix, so the
     * first command is "SREQ1".
     */
    private int ReqCmdCount = 0;
    /**
     * Reply from the last CmdExecute. It is null before any run, when the batch was empty or
     * communication was disabled, and when the post failed. The one-argument readers parse this
     * value.
     */
    private String RespStr;
    /**
     * Starts true, so IsConnected reports a connection before anything has been sent; afterwards
     * it reflects the most recent post.
     */
    protected boolean fConnected = true;
    /**
     * When false, CmdExecute sends nothing but still empties the queue.
     */
    private boolean fComEnabled = true;
    private boolean fMCEnabled=false;
    /**
     * Gates the "Cannot connect" dialog in CmdExecute and DirectCmdExecute; failures are still
     * reported through the return values when it is off.
     */
    private boolean fShowCnctFailMsg = true;
    /**
     * Longest command string AddTCommand will queue, parameters included; the one-argument
     * constructor sets it to 500. AddDirectCommand and BuildTCommand do not check it.
     */
    private int CmdMaxBufLen;
    /**
     * Optional sink that receives the text of each posted command, but only while its
     * IsLogPipeEnabled returns true.
     */
    private LogPipe pTerminal = null;
    /**
     * Stays null until SetHost, SetRelPath or SetFullPath runs; doPost returns null while it is
     * null.
     */
    WCPHttpClient pHttpClient = null;
    //  Remote host information
    private String BasePath = null;
    private String RemoteHostStr;
    private String RemotePathStr;
    /**
     * Passed to WCPHttpClient when the client is created, and forwarded later by
     * SetConnectTimeout.
     */
    int ConTimeout = 5000; 
    /**
     * Milliseconds that doPost sleeps after each post; SetCommDelayMls keeps it at zero or above,
     * and zero means no sleep.
     */
    private long CmdTrnsDelay;
	/**
	 * Applied to the client only by SetFullPath and SetTCPPort. A client created by SetHost or
	 * SetRelPath is built without it and keeps its own port until one of those two methods runs.
	 */
	private int TCPPort = WCPHttpClient.DEFAULT_PORT_NUMBER;
	
    // TCmdProcessor commands
    public static final int TCMD_BRI            = 0x0001;
    /**
     * Each code is only a key into the table passed to the constructor, and the text sent comes
     * from that table. AddTCommand skips a code the table lacks without any message, and
     * BuildTCommand returns an empty Properties for it.
     */
    public static final int TCMD_CON            = 0x0002;
    public static final int TCMD_SAT            = 0x0003;
    public static final int TCMD_HUE            = 0x0004;
    public static final int TCMD_TIMING_LIST    = 0x0005;   
    public static final int TCMD_INPUT_LOAD     = 0x0006;
    public static final int TCMD_INPUT_NAME     = 0x0007;
    public static final int TCMD_INPUT_SAVE     = 0x0008;   
    public static final int TCMD_INPUT_TIMING   = 0x000a;
    public static final int TCMD_INPUT_TYPE     = 0x000b;
    public static final int TCMD_INPUT_FORMAT   = 0x000c;
    public static final int TCMD_INPUT_PROPERTIES = 0x000d;
    public static final int TCMD_INPUT_DEINTRL_TYPE = 0x000e;
    public static final int TCMD_INPUT_DEINTRL_FIELD_REVERSAL = 0x000f;
    public static final int TCMD_INPUT_VIDEO_MAP    = 0x0010;
    public static final int TCMD_INPUT_VIDEO_MAP_CLEAR = 0x0011;
    public static final int TCMD_BITRATE        = 0x0012;
    public static final int TCMD_FRAMERATE      = 0x0013;
    public static final int TCMD_INTR_POS       = 0x0014;
    public static final int TCMD_INTR_MODULUS   = 0x0015;
    public static final int TCMD_INTR_PHASE     = 0x0016;
    public static final int TCMD_INTR_UPPER_LEFT    = 0x0017;
    public static final int TCMD_INTR_BOTTOM_RIGHT  = 0x0018;
    public static final int TCMD_INPUT_INTR_UPPER_LEFT    = 0x0019;
    public static final int TCMD_INPUT_INTR_BOTTOM_RIGHT  = 0x001a;
    public static final int TCMD_INTR_BORDER       = 0x001b;
    public static final int TCMD_AUDIO_MODE        = 0x001c;
   	public static final int TCMD_AUDIO_SOURCE      = 0x001d;
   	public static final int TCMD_AUDIO_FREQ        = 0x001e;
   	public static final int TCMD_AUDIO_MIC_PHANTOM = 0x001f;
   	public static final int TCMD_INPUT_CARD_MAP    = 0x0020;
   	public static final int TCMD_INPUT_CABLE_EQ     = 0x0021;
   	// Player commands
   	public static final int TCMD_PLAYBACK        = 0x00c8;
   	public static final int TCMD_RECORD          = 0x00c9;
   	public static final int TCMD_STOP            = 0x00ca;
   	public static final int TCMD_PAUSE           = 0x00cb;
   	public static final int TCMD_NEXT_CLIP       = 0x00cc;
   	public static final int TCMD_PREV_CLIP       = 0x00cd;
   	public static final int TCMD_PLAYSPEED       = 0x00ce;
   	public static final int TCMD_NEXT_FRAME      = 0x00cf;
   	public static final int TCMD_PREV_FRAME      = 0x00d0;
   	public static final int TCMD_REMOVE_CLIP     = 0x00d1;
   	public static final int TCMD_MSTATUS         = 0x00d2;
   	public static final int TCMD_CLIP_NAME       = 0x00d3;
   	public static final int TCMD_CHANGE_DIR      = 0x00d4;
   	public static final int TCMD_REMOVE_DIR      = 0x00d5;
   	public static final int TCMD_CREATE_DIR      = 0x00d6;
   	public static final int TCMD_MOVE_CLIP       = 0x00d7;
   	public static final int TCMD_COPY_CLIP       = 0x00d8;
   	public static final int TCMD_VOLINFO         = 0x00d9;
   	public static final int TCMD_LISTCLIPS       = 0x00da;
   	public static final int TCMD_GET_CURRENT_PATH = 0x00db;
   	public static final int TCMD_SET_CLIP_PROTECT    = 0x00dc;
   	public static final int TCMD_SET_CLIP_UNPROTECT  = 0x00dd;
   	public static final int TCMD_MOUNT_NETDRIVE      = 0x00de;
   	public static final int TCMD_UNMOUNT_NETDRIVE    = 0x00df;
   	public static final int TCMD_LIST_MARKS          = 0x00e0;
   	public static final int TCMD_EDIT_MARK           = 0x00e1;
   	public static final int TCMD_DELETE_MARK         = 0x00e2;
   	public static final int TCMD_SEEKTO_MARK         = 0x00e3;
   	public static final int TCMD_CREATE_MARK         = 0x00e4;
   	public static final int TCMD_NEXT_MARK           = 0x00e5;
   	public static final int TCMD_PREV_MARK           = 0x00e6;
   	public static final int TCMD_SERPORT_REC         = 0x00e7;
   	public static final int TCMD_TTLPIN_REC          = 0x00e8;
   	public static final int TCMD_CLIP_TIMECODE       = 0x00e9; 
   	public static final int TCMD_GET_CLOCK           = 0x00ea; 
   	public static final int TCMD_REALTIME_SEEK       = 0x00eb;
    public static final int TCMD_TIME_ZONE           = 0x00ec;
    public static final int TCMD_CLOCK_SYNC          = 0x00ed;
    public static final int TCMD_IRIG_SYNC_MODE      = 0x00ee;
    public static final int TCMD_NTS_IPADDRESS       = 0x00ef;
    public static final int TCMD_SYNC_UPDATE_PERIOD  = 0x00f0;
    public static final int TCMD_STREAM_START        = 0x00f1;
    public static final int TCMD_STREAM_STOP         = 0x00f2;
    public static final int TCMD_STREAM_STATUS       = 0x00f3;
    public static final int TCMD_TIMER_PLAY          = 0x00f4;
    public static final int TCMD_TIMER_RECORD        = 0x00f5;
    public static final int TCMD_TIMER_STATUS        = 0x00f6;
    public static final int TCMD_TIMER_CANCEL        = 0x00f7;
    public static final int TCMD_FULL_SCREEN         = 0x00f8;
    public static final int TCMD_WALL_MULLIONS       = 0x00f9;
    public static final int TCMD_ADC_PHASE           = 0x00fa;
    public static final int TCMD_WALL_HORIZ_OVERLAP  = 0x00fb;
    public static final int TCMD_LOAD_WINDOW_LAYOUT  = 0x00fc;
    public static final int TCMD_LIST_WINDOW_LAYOUT  = 0x00fd;
    public static final int TCMD_REC_BACKUP_ENABLE   = 0x00fe;
    public static final int TCMD_REC_BACKUP_PATH     = 0x00ff;
    public static final int TCMD_BGSRC_TYPE          = 0x0100;
    public static final int TCMD_NETWORK_UPDATE      = 0x0101;
    public static final int TCMD_WCP_LOGON_ENABLE    = 0x0102;
    public static final int TCMD_INPUT_SYNC_THRESH   = 0x0103;
    public static final int TCMD_INPUT_COLOR_SPACE   = 0x0104;
   	// Player-Controller Interface commands
   	public static final int TCMD_OUTPUT_PROPERTIES   = 0x0190;
   	public static final int TCMD_OUTPUT_FORMAT       = 0x0191;
   	public static final int TCMD_OUTPUT_MODE         = 0x0192;
   	public static final int TCMD_OUTPUT_LOAD         = 0x0193;
   	public static final int TCMD_OUTPUT_NAME         = 0x0194;
   	public static final int TCMD_OUTPUT_TIMING       = 0x0195;
   	public static final int TCMD_OUTPUT_INTR_UPPER_LEFT    = 0x0196;
   	public static final int TCMD_OUTPUT_INTR_BOTTOM_RIGHT  = 0x0197;
   	public static final int TCMD_NETWORK_HOSTNAME    = 0x0198;
   	public static final int TCMD_NETWORK_IPADDRESS   = 0x0199;
   	public static final int TCMD_NETWORK_SUBNETMASK  = 0x019a;
   	public static final int TCMD_NETWORK_GATEWAY     = 0x019b;
   	public static final int TCMD_SERPORT_BAUDRATE    = 0x019c;
   	public static final int TCMD_SERPORT_ECHO        = 0x019d;
   	public static final int TCMD_SET_CLOCK           = 0x019e;
   	public static final int TCMD_STATE_FLAGS         = 0x019f;
   	public static final int TCMD_GET_MACADDRESS      = 0x01a0;
   	public static final int TCMD_GET_ID              = 0x01a1;
   	public static final int TCMD_GAMMA               = 0x01a2;
   	public static final int TCMD_TEST_PATTERN        = 0x01a3;
   	public static final int TCMD_BUZZER_FUNCTION     = 0x01a4;
   	public static final int TCMD_BUZZER_RESET        = 0x01a5;
   	public static final int TCMD_RECORD_LOOP         = 0x01a6;
   	public static final int TCMD_PLAY_LOOP           = 0x01a7;
   	public static final int TCMD_UNDERSCAN           = 0x01a8;
   	public static final int TCMD_OVERSCAN            = 0x01a9;
   	public static final int TCMD_VAR                 = 0x01aa;
   	public static final int TCMD_SHARPNESS           = 0x01ab;
   	public static final int TCMD_BGSRC_COLOR         = 0x01ac;
   	public static final int TCMD_BGSRC_IMAGE_LIST    = 0x01ad;
   	public static final int TCMD_BGSRC_IMAGE_LOAD    = 0x01ae;
   	public static final int TCMD_BGSRC_IMAGE_SAVE    = 0x01af;
   	public static final int TCMD_BGSRC_IMAGE_DELETE  = 0x01b0;
   	public static final int TCMD_FRGD_IMAGE_SAVE     = 0x01b1;
   	public static final int TCMD_FRGD_IMAGE_DELETE   = 0x01b2;
   	public static final int TCMD_FRGD_IMAGE_LIST     = 0x01b3;
   	public static final int TCMD_FRGD_IMAGE_LOAD     = 0x01b4;
   	public static final int TCMD_FRGD_IMAGE_ENABLE   = 0x01b5;
    public static final int TCMD_FRGD_IMAGE_POSITION = 0x01b6;
    public static final int TCMD_SYSTEM_PROPERTIES   = 0x01b7;
    public static final int TCMD_WALL_CONFIG         = 0x01b8;
    public static final int TCMD_CLOCK_COLOR         = 0x01b9;
    public static final int TCMD_CLOCK_FORMAT        = 0x01ba;
    public static final int TCMD_CLOCK_SIZE          = 0x01bb;
    public static final int TCMD_QUAD_VIEW_MODE      = 0x01bc;
    public static final int TCMD_ASPECT_RATIO        = 0x01bd;
    public static final int TCMD_WCP_DATA            = 0x01be;
    public static final int TCMD_MACHINE_MODE        = 0x01bf;
    public static final int TCMD_DUAL_VIEW_MODE      = 0x01c0;
    public static final int TCMD_CURSOR_ENABLE       = 0x01c1;
    public static final int TCMD_CURSOR_TYPE         = 0x01c2;
    public static final int TCMD_CURSOR_POSITION     = 0x01c3;
    public static final int TCMD_CLOCK_ENABLE        = 0x01c4;
    public static final int TCMD_CLOCK_POSITION      = 0x01c5;
    public static final int TCMD_BGSRC_IMAGE_CLEAR   = 0x01c6;
    public static final int TCMD_BCKG_WIN_PROPERTIES  = 0x01c7;
    public static final int TCMD_BCKG_INPUT_TIMING    = 0x01c8;
    public static final int TCMD_BCKG_WIN_BRI         = 0x01c9;
    public static final int TCMD_BCKG_WIN_CON         = 0x01ca;
    public static final int TCMD_BCKG_WIN_SAT         = 0x01cb;
    public static final int TCMD_BCKG_WIN_HUE         = 0x01cc;
    public static final int TCMD_BCKG_WIN_SHARPNESS   = 0x01cd;
    public static final int TCMD_BCKG_INPUT_LOAD      = 0x01ce;
   	public static final int TCMD_BCKG_INPUT_NAME      = 0x01cf;
   	public static final int TCMD_BCKG_CABLE_EQ        = 0x01d0;
   	public static final int TCMD_EDID_LIST            = 0x01d1;
   	public static final int TCMD_EDID_INFO            = 0x01d2;
   	public static final int TCMD_EDID_CAPTURE         = 0x01d3;
   	public static final int TCMD_EDID_LIST_RENAME     = 0x01d4;
   	public static final int TCMD_EDID_LIST_DELETE     = 0x01d5;
   	public static final int TCMD_EDID_LOAD            = 0x01d6;
   	public static final int TCMD_EDID_RESET           = 0x01d7;
   	public static final int TCMD_EDID_EXPORT          = 0x01d8;
   	public static final int TCMD_EDID_IMPORT          = 0x01d9;
   	public static final int TCMD_OUTPUT_FADE          = 0x01da;
   	public static final int TCMD_OUTPUT_LINK_TYPE     = 0x01db;
   	public static final int TCMD_DATE_COLOR           = 0x01dc;
   	public static final int TCMD_DATE_FORMAT          = 0x01dd;
   	public static final int TCMD_DATE_ENABLE          = 0x01de;
   	public static final int TCMD_DATE_POSITION        = 0x01df;
   	public static final int TCMD_HTTP_PORT            = 0x01e0;
   	public static final int TCMD_TELNET_PORT          = 0x01e1;
   	public static final int TCMD_FTP_PORT             = 0x01e2;  
   	public static final int TCMD_OUTPUT_HIDE_WINDOWS  = 0x01e3;
    // Scaling processor commands
   	public static final int SCRTCMD_INPUT_SAVE        = 0x0258;
   	public static final int SCRTCMD_OUTPUT_SAVE       = 0x0259;
   	public static final int SCRTCMD_ENTRY_DELETE      = 0x025a;
   	public static final int SCRTCMD_REBOOT            = 0x025b;
   	public static final int SCRTCMD_SET_TIMEZONE      = 0x025c;
   	public static final int SCRTCMD_SET_IPADDRESS     = 0x025d;
   	public static final int SCRTCMD_SET_SUBNMASK      = 0x025e;
   	public static final int SCRTCMD_SET_GATEWAY       = 0x025f;  
    // Window commands  
   	public static final int TCMD_WIN_PROPERTIES        = 0x0320;
   	public static final int TCMD_WIN_WDR               = 0x0321;
   	public static final int TCMD_WIN_WSR               = 0x0322;
   	public static final int TCMD_WIN_ENABLE            = 0x0323;
   	public static final int TCMD_WIN_PRIORITY          = 0x0324;
   	public static final int TCMD_WIN_BORDER_WIDTH      = 0x0325;
   	public static final int TCMD_WIN_BORDER_COLOR      = 0x0326;
   	public static final int TCMD_WIN_LABELBG_COLOR     = 0x0327;
   	public static final int TCMD_WIN_LABELFNT_COLOR    = 0x0328;
   	public static final int TCMD_WIN_LABEL_ENABLE      = 0x0329;
   	public static final int TCMD_WIN_LABEL_NAME        = 0x032a;
   	public static final int TCMD_WIN_LABEL_POSITION    = 0x032b;
   	public static final int TCMD_WIN_LABEL_JUSTIFY     = 0x032c;
   	public static final int TCMD_WIN_PRESET_LOAD       = 0x032d;
   	public static final int TCMD_WIN_LABEL_SIZE        = 0x032e;
   	public static final int TCMD_WIN_PRESET_SAVE       = 0x032f;
   	public static final int TCMD_WIN_PRESET_NAME       = 0x0330;
   	public static final int TCMD_WIN_PRESET_LIST       = 0x0331;
   	public static final int TCMD_WIN_UNZOOM            = 0x0332;
   	public static final int TCMD_WIN_FREEZE            = 0x0333;
   	public static final int TCMD_WIN_ID                = 0x0334;
   	public static final int TCMD_WINDOW_SOURCE         = 0x0335;
   	public static final int TCMD_WIN_XLS_PRESET_NAMES  = 0x0336;
   	public static final int TCMD_WIN_MUX_SELECTOR      = 0x0337;
   	public static final int TCMD_WIN_SYNC_COUNT        = 0x0338;
   	public static final int TCMD_WIN_GROUP_PROPERTIES  = 0x0339;
   	public static final int TCMD_WIN_GROUP_CREATE      = 0x033a;
   	public static final int TCMD_WIN_GROUP_DELETE      = 0x033b;
   	public static final int TCMD_WIN_GROUP_WDR         = 0x033c;
   	//Multicasting/networking commands
   	public static final int TCMD_MULTICAST_IN_START     = 0x03e8;
   	public static final int TCMD_MULTICAST_OUT_START    = 0x03e9;
   	public static final int TCMD_MULTICAST_IN_STOP      = 0x03ea;
   	public static final int TCMD_MULTICAST_OUT_STOP     = 0x03eb;
   	public static final int TCMD_MULTICAST_STATUS       = 0x03ec;
   	public static final int TCMD_MULTICAST_IN_ADDRESS   = 0x03ed;
   	public static final int TCMD_MULTICAST_OUT_ADDRESS  = 0x03ee;
   	public static final int TCMD_MULTICAST_IN_PORT      = 0x03ef;
   	public static final int TCMD_MULTICAST_OUT_PORT     = 0x03f0;
   	//IFRC commands
   	public static final int TCMD_IFRC_ENABLE            = 0x04b0;
   	public static final int TCMD_IFRC_MINFPS            = 0x04b1;
   	public static final int TCMD_IFRC_SENSITIVITY       = 0x04b2;
   	public static final int TCMD_IFRC_THRESHOLD         = 0x04b3;
   	//Switch commands
   	public static final int TCMD_SWITCH_PROPERTIES        = 0x0578;
   	public static final int TCMD_SWITCH_OUTPUT_OUTSRC     = 0x0579;
   	public static final int TCMD_SWITCH_OUTPUT_ENABLE     = 0x057a;
   	public static final int TCMD_SWITCH_OUTPUT_NAME       = 0x057b;
   	public static final int TCMD_SWITCH_INPUT_NAME        = 0x057c;
   	public static final int TCMD_SWITCH_PRESET_NAMES_LIST = 0x057d;
   	public static final int TCMD_SWITCH_PRESET_ROUTES     = 0x057e;
   	public static final int TCMD_SWITCH_PRESET_SAVE       = 0x057f;
   	public static final int TCMD_SWITCH_PRESET_DELETE_OUTPUTS = 0x0580;
   	public static final int TCMD_SWITCH_PRESET_NAME           = 0x0581;
   	public static final int TCMD_SWITCH_PRESET_LOAD           = 0x0582;
   	public static final int TCMD_SWITCH_PRESET_DELETE_FULL    = 0x0583;
   	public static final int TCMD_SWITCH_EDID_LIST              = 0x0584;
    public static final int TCMD_SWITCH_INPUT_EDID_MODE        = 0x0585;
    public static final int TCMD_SWITCH_OUTPUT_EDID_MODE       = 0x0586;
    public static final int TCMD_SWITCH_LOAD_FIXED_EDID        = 0x0587;
    public static final int TCMD_SWITCH_LOAD_EMUL_EDID         = 0x0588;
    public static final int TCMD_SWITCH_INPUT_EDID_PRIORITY    = 0x0589;
    public static final int TCMD_SWITCH_EDID_LIST_SAVE         = 0x058a;
    public static final int TCMD_SWITCH_EDID_LIST_DELETE       = 0x058b;
    public static final int TCMD_SWITCH_EDID_LIST_NAME         = 0x058c;
    public static final int TCMD_SWITCH_OUTPUT_ROUTE           = 0x058d;
    public static final int TCMD_SWITCH_FORCE_HOTPLUG          = 0x058e;
    public static final int TCMD_SWITCH_PIXEL_SAMPLE_CONVERSION  = 0x058f;
    public static final int TCMD_SWITCH_PIXEL_EXPRANGE         = 0x0590;
    public static final int TCMD_SWITCH_COLORSPACE             = 0x0591;
    public static final int TCMD_SWITCH_EXTENDED_HDCPAUTH      = 0x0592;
    public static final int TCMD_SWITCH_INPUT_HDCP_ENABLE      = 0x0593;
    public static final int TCMD_SWITCH_LINK_TYPE              = 0x0594;
    public static final int TCMD_SWITCH_SCALE_MODE             = 0x0595;
    // Second Display commands
    public static final int TCMD_SECDSPL_GETLIST     = 0x0640;
    public static final int TCMD_SECDSPL_CLEARLIST   = 0x0641;
    public static final int TCMD_SECDSPL_ADDTOLIST   = 0x0642;
    public static final int TCMD_SECDSPL_STARTCYCLE  = 0x0643;
    public static final int TCMD_SECDSPL_STOPCYCLE   = 0x0644;
    public static final int TCMD_SECDSPL_PAUSECYCLE  = 0x0645;
    public static final int TCMD_SECDSPL_RESUMECYCLE = 0x0646;
    public static final int TCMD_SECDSPL_ASSIGNLIST  = 0x0647;
    public static final int TCMD_SECDSPL_DWELLTIME   = 0x0648;
    public static final int TCMD_SECDSPL_FREEZECYCLE = 0x0649;
    // Serial port commands
    public static final int TCMD_SERPORT_HANDSHAKE   = 0x06a4;
    public static final int TCMD_SERPORT_PARITY      = 0x06a5;
    public static final int TCMD_SERPORT_DATABITS    = 0x06a6;
    public static final int TCMD_SERPORT_STOPBITS    = 0x06a7;
    // Compression control commands
    public static final int TCMD_ENCODE_PROFILE      = 0x06a8;
    public static final int TCMD_OSD_TIMECODE        = 0x06a9;
    public static final int TCMD_OSD_TITLING         = 0x06aa;  
    public static final int TCMD_OSD_DISPLAY_TITLING = 0x06ab;
    public static final int TCMD_MARK_MODE           = 0x06ac;
    public static final int TCMD_SERVER_IP           = 0x06ad;
    public static final int TCMD_SERVER_PORT         = 0x06ae;
    public static final int TCMD_ENCODE_FORMAT       = 0x06af;
    public static final int TCMD_GOP_STRUCTURE       = 0x06b0;
    public static final int TCMD_GOP_SETTING         = 0x06b1;
    public static final int TCMD_SHUTDOWN            = 0x06b2;
    public static final int TCMD_REBOOT              = 0x06b3;
    public static final int TCMD_AUDIO_MUTE          = 0x06b4;
    public static final int TCMD_AUTONAME            = 0x06b5;
    public static final int TCMD_AUTOSYNC            = 0x06b6;
    public static final int TCMD_STREAM_IN_NAME      = 0x06b7;
    public static final int TCMD_STREAM_IN_ADDRESS   = 0x06b8;
    public static final int TCMD_STREAM_OUT_NAME     = 0x06b9;
    public static final int TCMD_STREAM_OUT_ADDRESS  = 0x06ba;
    public static final int TCMD_SECRET_PPF          = 0x06bb;
    public static final int TCMD_OUTPUT              = 0x06bc;
    public static final int TCMD_STREAM_IN_AUDIO     = 0x06bd;
    public static final int TCMD_NETWORK_TRAFFIC     = 0x06be;
    public static final int TCMD_NETWORK_IP_ADDR_TYPE = 0x06bf;
    public static final int TCMD_STREAM_LIST         = 0x06c0;
    public static final int TCMD_STREAM_LIST_ADD     = 0x06c1;
    public static final int TCMD_STREAM_LIST_CLEAR   = 0x06c2;
    public static final int TCMD_STREAM_LIST_DEL     = 0x06c3;
    public static final int TCMD_STREAM_LIST_LOAD    = 0x06c4;


	 

	/**
	 * Uses 500 as the maximum command length.
	 */
	public TCmdProcessor(Hashtable<Integer, String> pCmdVector)
    {
        this(pCmdVector, 500);
    }
    
    /**
     * The command delay starts at zero; the table may be null, in which case AddTCommand queues
     * nothing.
     */
    public TCmdProcessor(Hashtable<Integer, String> pCmdVector, int maxbuflen)
    {
        this.pCmdVector = pCmdVector;
        CmdMaxBufLen = maxbuflen;
        // Set the default command transaction delay
        CmdTrnsDelay = 0;
        // PrintStack calls fillInStackTrace on this object, so its stack always shows where
        // PrintStack was last called, not this constructor.
        pTron=new Throwable();
    }
    
    /**
     * Only the dialog is suppressed; fConnected and the null results still report the failure.
     */
    public void SetFailedConnectStatusMessageEnabled(boolean fEnabled)
    {
        fShowCnctFailMsg = fEnabled;
    }
    
    /**
     * Stores the pause that doPost takes after each post.
     */
    public void SetCommDelayMls(long delay)
    {
        CmdTrnsDelay = delay;
        // Negative delays are clamped, so SetCommDelayMls(-5) leaves a delay of 0 and doPost does
        // not sleep at all.
        if( CmdTrnsDelay < 0 ) {
            CmdTrnsDelay = 0;
        }
    }
    
    /**
     * If no client exists yet, the stored value is used when SetHost, SetRelPath or SetFullPath
     * creates one.
     */
    public void SetConnectTimeout(int timeout)
    {
    	ConTimeout = timeout;
    	if (pHttpClient !=null) {
    		pHttpClient.SetConnectTimeout(ConTimeout);
    	}
    }
        
	public int GetTCPPort() {
		return TCPPort;
	}

	/**
	 * Takes effect immediately on an existing client; otherwise SetFullPath pushes it to the
	 * client it creates.
	 */
	public void SetTCPPort(int iPort) {
		TCPPort = iPort;
		if (pHttpClient!=null) {
			pHttpClient.SetPort(TCPPort);
		}
	}
            
    public Hashtable<Integer,String> GetCmdVector() {
		return pCmdVector;
	}

	public void SetLogPipe(LogPipe pLogPipe) {
		this.pTerminal = pLogPipe;
	}
    
    public String  GetPath() {
    	return RemotePathStr;
    }
    
    public String  GetHost() {
    	return RemoteHostStr;
    }
    
    /**
     * Keeps the current path. When this call creates the client, it passes RemotePathStr, which is
     * still null if no path has been set.
     */
    public void SetHost(String HostStr) {
    	try {
    		// The host field is updated before the client call, so it holds the new value even if
    		// the client throws; the exception is only printed.
    		RemoteHostStr=HostStr;
    		if (pHttpClient==null) 
    			pHttpClient=new WCPHttpClient(RemoteHostStr,RemotePathStr,ConTimeout);    		
    		else {
    			pHttpClient.SetHost(RemoteHostStr);
    		}
    	} catch (Exception e) {
    		System.out.println("Can not set remote host: "+e.toString());
    	}
    }
    
    /**
     * Splits an absolute URL into host and path and applies both to the client, creating the
     * client if needed.
     */
    public void SetFullPath(String PathStr,int iPort) {
    	try {
       		// Only getHost and getPath are read, so a port written in the URL is ignored; the port
       		// comes from iPort or TCPPort instead. A malformed string throws
       		// MalformedURLException, which is caught below, leaving host, path and client
       		// unchanged.
       		URL HttpURL=new URL(PathStr);
    		RemoteHostStr=HttpURL.getHost();
    		RemotePathStr=HttpURL.getPath();
    		if (pHttpClient==null) {
    			pHttpClient=new WCPHttpClient(RemoteHostStr,RemotePathStr,ConTimeout);
    		}
    		else {
    			pHttpClient.SetHost(RemoteHostStr);
    			pHttpClient.SetPath(RemotePathStr);
    		}
    		// A port of zero or less keeps the current TCPPort. For example, SetFullPath(url, 0)
    		// reuses the last port, while SetFullPath(url, 8080) replaces it.
    		if (iPort>0) {
    			TCPPort=iPort;
    		}
    		pHttpClient.SetPort(TCPPort);
    	} catch (Exception e) {
    		System.out.println("Can not set full path: "+e.toString());
    	}
    	// Runs outside the try block, so GetFullPath returns this string even when parsing failed.
    	BasePath=PathStr;
    }
    
    public String  GetFullPath() {
    	return BasePath;
    }
    
    /**
     * Keeps the current host. When this call creates the client, the host is whatever SetHost or
     * SetFullPath stored, possibly null.
     */
    public void SetRelPath(String PathStr) {
    	try {
    		RemotePathStr=PathStr;
    		if (pHttpClient==null) 
    			pHttpClient=new WCPHttpClient(RemoteHostStr,RemotePathStr,ConTimeout);    		
    		else {
    			pHttpClient.SetPath(RemotePathStr);
    		}
    	} catch (Exception e) {
    		System.out.println("Can not set remote path: "+e.toString());
    	}
    }
   
  /**
     * Add command string to the command sequence to be executed.
     * @param pCmd command string.
     */
    public void AddDirectCommand(String pCmd)
    {
        // Skips the table lookup and the length check. It shares the counter with AddTCommand, so
        // mixing the two still yields consecutive keys: SREQ1, SREQ2, and so on.
        ReqCmdCount++;
        TCommandBuffer.put("SREQ"+String.valueOf(ReqCmdCount), pCmd);
    }

    /**
     * Static helper that builds a one-command batch keyed "SREQ1" from any table, without touching
     * an instance queue. It returns an empty Properties when the table is null or lacks the code,
     * and it applies no length limit.
     */
    public static Properties BuildTCommand(Hashtable CmdVector,int iCmd,String pParam)
    {
        String pTempStr;
        Properties CmdProperties=new Properties();
    
        if (CmdVector!=null) {
            // The raw Hashtable is searched with a boxed Integer, so the table's keys must be
            // Integer objects for the lookup to match.
            pTempStr=(String)CmdVector.get(new Integer(iCmd));
            if( pTempStr!=null) {
                if (pParam!=null) {
                    // ' ' + pParam is evaluated first as String concatenation, so "BRI" with
                    // parameter "50" becomes "BRI 50".
                    pTempStr+=' '+pParam;
                }
                CmdProperties.put("SREQ1",pTempStr);
            }
        }
        
        return(CmdProperties);
	}

    /**
     * Add command to the sequence to be executed. Shows an error dialog and
     * skips the command if it exceeds the maximum buffer length.
     */
    
    public void AddTCommand(int iCommand,String pCmdParams)
    {
        String pTempStr;
    
        if (pCmdVector!=null) {
            // Autoboxes the code for the Integer-keyed lookup; a missing code returns null and
            // nothing is queued.
            pTempStr=pCmdVector.get(iCommand);
            if( pTempStr!=null) {
                if (pCmdParams!=null) {
                    pTempStr+=' '+pCmdParams;
                }
                // The check runs after the parameters are appended. With the default limit of 500,
                // a 495-character command plus " 123456" gives 502 characters and is refused. The
                // counter is not advanced, so the next accepted command reuses the same key
                // number.
                if (pTempStr.length()>CmdMaxBufLen) {
                	JOptionPane.showMessageDialog(null, "Command buffer overflow. Operation can not be completed"," Internal Error",JOptionPane.WARNING_MESSAGE);
                	return;
                }
                // The counter is advanced only for commands that are actually stored, keeping the
                // key numbers contiguous.
                ReqCmdCount++;
                TCommandBuffer.put("SREQ"+String.valueOf(ReqCmdCount), pTempStr);
            }
        }
    }
        
   
    /**
     * Extract and parse response buffer by searching full buffer for tokens
     * separated by the ";" separator. Extract selected token specified by
     * index parameter and return the string representing extracted token.
     * Return null if index is greater than or equal to buffer size. 
     */
    
    public String SResponseParser(int index)
    {
        // Reads the stored RespStr. Only the upper bound of index is checked, so callers must pass
        // zero or more.
        String[] InBuffer;
        String   TempStr = null;

        if (RespStr!=null) {
            // split drops trailing empty strings, so "A;B;" gives ["A","B"] and index 2 returns
            // null. Unlike GetRespBuf, a reply with no separator still yields element 0.
            InBuffer=RespStr.split(CMD_SEPARATOR);
            if ((InBuffer!=null ) && (index<InBuffer.length)) {
                TempStr =InBuffer[index];
            }
        }
        return (TempStr);
    }
   
    /**
     * Extract and parse given response buffer by searching full buffer for tokens 
     * separated by the ";" and "\n" separators. Extract selected token specified by
     * index parameter and return the array of strings representing extracted tokens.
     * Return null if the buffer has less than two tokens or index is out of range.
     */
    public String[] GetRespBufNLR(int index)
    {
    	// Parses the reply stored by the last CmdExecute.
    	return (GetRespBufNLR(index,RespStr));    	
    }
    
    /**
     * Returns the lines of one semicolon-separated segment of the given reply.
     */
    public String[] GetRespBufNLR(int index,String pResponseStr)
    {
        String[] InBuffer;
        String[]  TempStr = null;
        StringTokenizer pStrTokenizer;
        if (pResponseStr!=null) {
            InBuffer=pResponseStr.split(CMD_SEPARATOR);
            // A reply with fewer than two segments gives null even for index 0; for example "OK"
            // returns null. A negative index is not caught here and reaches the array access
            // below.
            if ((InBuffer!=null ) && (index>=InBuffer.length || InBuffer.length < 2)) {
                InBuffer = null;
            }
            else if((InBuffer != null) && (index<InBuffer.length)) {
            	// Tokenizing on "\n" alone keeps spaces inside each line and skips empty lines.
            	// For example, "X;a b\n\nc" with index 1 gives ["a b","c"]. A segment made only of
            	// newlines gives an empty array, not null.
            	pStrTokenizer = new StringTokenizer(InBuffer[index],"\n");
            	int nTok= pStrTokenizer.countTokens();
            	TempStr = new String [nTok];
            	int i=0;
            	while(pStrTokenizer.hasMoreTokens()){
            		TempStr[i++] = pStrTokenizer.nextToken();
            	}
            }
            InBuffer = null;
        }
        return (TempStr);
    }  
    
    /**
     * Extract line from response buffer specified by the buffer index
     */
    public String GetRespLine(int index)
    {
    	// Uses the stored RespStr; the result is the same as SResponseParser for the same index.
    	return (GetRespLine(index,RespStr));
    }
    
    /**
     * Returns one raw segment. Unlike GetRespBuf, it accepts a reply with a single segment, so
     * "OK" with index 0 returns "OK".
     */
    public String GetRespLine(int index,String pResponseStr)
    {
        String[] InBuffer;
        String TempLine = null;
        
        if (pResponseStr!=null) {
            InBuffer=pResponseStr.split(CMD_SEPARATOR);
            if ((InBuffer!=null ) && (index<InBuffer.length)) {
            	TempLine = InBuffer[index];
            }
        }
        return TempLine;
    }
    
    /**
     * Extract and parse response buffer by searching full buffer for tokens 
     * separated by the ";" separator. Extract selected token specified by
     * index parameter and return array of string tokens extracted from 
     * selected line of response buffer.
     * Return null if the response buffer has less than two tokens or index
     * is out of range. 
     */
    public String[] GetRespBuf(int index)
    {
    	// Parses the reply stored by the last CmdExecute.
    	return (GetRespBuf(index,RespStr));    	
    }
    /**
     * Splits one semicolon-separated segment of the given reply into words.
     */
    public String[] GetRespBuf(int index,String pResponseStr)
    {
        String[] InBuffer;
        String[]  TempStr = null;
        StringTokenizer pStrTokenizer;
        if (pResponseStr!=null) {
            InBuffer=pResponseStr.split(CMD_SEPARATOR);
            // The same guard as GetRespBufNLR: a reply with fewer than two segments, or an index
            // past the last segment, gives null.
            if ((InBuffer!=null ) && (index>=InBuffer.length || InBuffer.length < 2)) {
                InBuffer = null;
            }
            else if((InBuffer != null) && (index<InBuffer.length)) {
            	// With no delimiter argument, StringTokenizer splits on space, tab, newline,
            	// carriage return and form feed, so "X;BRI 50\n60" with index 1 gives
            	// ["BRI","50","60"].
            	pStrTokenizer = new StringTokenizer(InBuffer[index]);
            	int nTok= pStrTokenizer.countTokens();
            	TempStr = new String [nTok];
            	int i=0;
            	while(pStrTokenizer.hasMoreTokens()){
            		TempStr[i++] = pStrTokenizer.nextToken();
            	}
            }
            
            InBuffer = null;
        }
        return (TempStr);
    }  
    
    /**
     * Only CmdExecute checks this flag; DirectCmdExecute and DoPing still send while it is off.
     */
    public void SetCommEnabled(boolean fEnabled)
    {
        fComEnabled = fEnabled;
    }
    
    /**
     * Sends one command at once as "SREQ1", leaving the queue and RespStr untouched. A null or
     * empty command returns null without sending anything.
     */
    public String DirectCmdExecute(String pCmd)
    {
    	String pResult=null;
    	
    	if (pCmd!=null && pCmd.length()>0) {
	        Properties SreqStr = new Properties();
	        SreqStr.put("SREQ1",pCmd);
	        if (fMCEnabled) {
	        	// This path takes no processor lock and leaves fConnected as it was.
	        	pResult=(String)pMCProc.MCCmdExecute(SreqStr);
	        }
	        else {
	        	pResult = doPost(SreqStr);
	        }
	        if (pResult != null) {
	            // A reply of two or more segments is reduced to its second one, so "A;B;C" returns
	            // "B". A reply with one segment, such as "A", is returned whole.
	            String[] RespBuf = pResult.split(CMD_SEPARATOR);
	            if (RespBuf != null && RespBuf.length >=2 ) {
	                pResult=RespBuf[1];
	            }
	        }
	        else if (fConnected==false && fShowCnctFailMsg) {
	            JOptionPane.showMessageDialog(null, "Cannot connect to "+
	                                          RemoteHostStr, " Connection failed",JOptionPane.ERROR_MESSAGE);
	        }
    	}
        return(pResult);
    }
    
    public boolean IsMCEnabled() {
		return fMCEnabled;
	}

	/**
	 * Routing through CmdExecute and DirectCmdExecute dereferences pMCProc, so SetMCProcessor must
	 * be called before this is set to true.
	 */
	public void SetMCEnabled(boolean fMCEnabled) {
		this.fMCEnabled = fMCEnabled;
	}
	
	public boolean IsConnected() {
		return fConnected;
	}
	
	public MultiChannelProcessor GetMCProcessor() {
		return pMCProc;
	}

	public void SetMCProcessor(MultiChannelProcessor pMCProc) {
		this.pMCProc = pMCProc;
	}

	/**
     * Execute all commands added to the command sequence (SREQ commands) and
     * clear the sequence. The response is kept for the response parsers.
     * @return connection status.
     */
    public boolean CmdExecute()
    {
        // Cleared first, so the readers see null unless this run gets a reply.
        RespStr=null;
    	
        // When communication is disabled or the queue is empty, nothing is sent and the method
        // returns the previous fConnected.
        if (fComEnabled && !TCommandBuffer.isEmpty()) {
        
            if (fMCEnabled) {
            	// Try to set the processor lock; one thread at a time checks and sets it
            	synchronized (pMCProc) {
            	while (pMCProc.GetLock()) {
            		// An interrupt is recorded again on the thread, and the loop keeps waiting for
            		// the lock.
            		try {Thread.sleep(1);} catch (InterruptedException e) {Thread.currentThread().interrupt();};
            	}
            	pMCProc.SetLock(true);
            	}
            	if (pMCProc!=null) {
            		RespStr=(String)pMCProc.MCCmdExecute(TCommandBuffer);
            	}
            	// On this path, connection status means only that the processor returned a
            	// non-null reply.
            	fConnected = (RespStr!=null);
            	// Releases the lock taken above so waiting threads can proceed.
            	pMCProc.SetLock(false);
            }
            else {
            	// doPost sets fConnected, so the check below sees the result of this post.
            	RespStr = doPost(TCommandBuffer);
	            if (fConnected==false && fShowCnctFailMsg) {
	                JOptionPane.showMessageDialog(null, "Cannot connect to "+
	                                              RemoteHostStr, " Connection failed",JOptionPane.ERROR_MESSAGE);
	            }
	        }            
        }

        // Runs on every path, so commands queued while communication was disabled, or in a batch
        // whose post failed, are dropped and not kept for a retry.
        TCommandBuffer.clear();
        ReqCmdCount=0;
        return(fConnected);
    }
    
    /**
     * Send an empty command to the web server. Return the connection status.
     */ 
    public boolean DoPing()
    {
    	// Sends a single space as "SREQ1" straight through doPost. This skips the queue and
    	// multichannel routing, leaves RespStr unchanged, and discards the reply.
    	Properties Sreq=new Properties();
    	Sreq.put("SREQ1"," ");
        doPost(Sreq);
 	    return(fConnected);
    }
    
    /**
     * Send command buffer to web server. Return processed command buffer received from web
     * server or null if there is connection error to the web server.
     */ 
    public String doPost(Properties sreq)
    {
        	// Returns null, and so marks the link as down, when no client has been created yet.
        	String pResult=null;
        
        	if (pHttpClient!=null) {
	            if (fEnableDbgMsg) {
	                // The thread id is included so that output from concurrent threads can be told
	                // apart.
	                String msg="*** "+Thread.currentThread().getId()+" Command: ";
	                for (Enumeration e=sreq.keys(); e.hasMoreElements();) {
	                    String pKey = (String)e.nextElement();
	                    msg+=(pKey+'='+sreq.getProperty(pKey));
	                    if (e.hasMoreElements()) {msg+="; ";}
	                }
	                System.out.println(msg);
	                long pt=System.nanoTime();
	                pResult = pHttpClient.DoPostCmd(sreq);
	                // nanoTime differences are in nanoseconds, so dividing by 1000 gives
	                // microseconds; for example, 2,500,000 ns prints as 2500.
	                pt=(System.nanoTime()-pt)/1000;
	                System.out.println("*** "+Thread.currentThread().getId()+" Exetime,mks: "+pt+" Response:\n"+pResult);
	                // Prints the call chain that led to this post.
	                PrintStack(pTron);
	                // The delay follows every post, successful or not, and comes before the
	                // LogPipe lines are written.
	                try { if (CmdTrnsDelay>0)Thread.sleep(CmdTrnsDelay); } catch (InterruptedException e){Thread.currentThread().interrupt();};
	                // Only the command texts are written, not their SREQ keys, in Hashtable
	                // enumeration order.
	                if (pTerminal!=null && pTerminal.IsLogPipeEnabled() == true) {
	                    for (Enumeration e=sreq.keys(); e.hasMoreElements();) {
	                        pTerminal.AddLogLine(sreq.getProperty((String)e.nextElement()));
	                    }
	                }
	            }
	            else {
	                pResult = pHttpClient.DoPostCmd(sreq);
	                try { if (CmdTrnsDelay>0)Thread.sleep(CmdTrnsDelay); } catch (InterruptedException e){Thread.currentThread().interrupt();};
	                if (pTerminal!=null && pTerminal.IsLogPipeEnabled() == true) {
	                    for (Enumeration e=sreq.keys(); e.hasMoreElements();) {
	                        pTerminal.AddLogLine(sreq.getProperty((String)e.nextElement()));
	                    }
	                }
	            }
        	}
            // Any non-null reply counts as connected, including an empty string.
            fConnected = (pResult!=null) ? true:false;
            return(pResult);
    }
    
    /**
     * Verify validity of the IP address specified as a string.
     * For each entry in the 4-entry IP address separated by
     * "." character, check for correct range (from 0 to 255).
     * Return null if the IP address arguement is invalid.
     * If IP address is correct, then return the normalized IP address
     * string.
     */
     public static String  IPAddressParser(String pStr)
    {
        // pStr must not be null. The address must split into exactly four parts, or the result is
        // null.
        String[] DigitString;
        int[]    DigitVal = new int[4];
        String   TempStr = new String();
        
        // The regex \x2E matches a literal dot, so the string splits on "." without the dot's
        // wildcard meaning.
        DigitString=pStr.split("\\x2E");
        if ( DigitString.length == 4) {
            for( int i=0; i<4; i++) {
                try {
                    DigitVal[i] = Integer.parseInt(DigitString[i]);
                    if (DigitVal[i] <0 || DigitVal[i] > 255) {
                        throw new Exception();
                    }
                    else {
                        TempStr += String.valueOf(DigitVal[i]);
                        // Dots are written only between the four parts, so no dot trails the
                        // result.
                        if (i<3) {
                            TempStr +=".";
                        }
                    }
                }
                catch (Exception e) {
                    return(null);
                }
            }
            return(TempStr);
        }
        else {
            return(null);
        }
     }
     
    /**
     * fillInStackTrace records the current thread's stack, so frame 0 is PrintStack itself and
     * frame 1 is its caller, such as doPost. Each line carries the thread id, like the other debug
     * output.
     */
    public static void PrintStack(Throwable pThrowable)
    {
	     pThrowable.fillInStackTrace();
	     StackTraceElement[] pTron = pThrowable.getStackTrace();
	     System.out.println(""); 
	     for (int i=0;i<pTron.length;i++) {
	    	    System.out.println("*** "+Thread.currentThread().getId()+" Stack "+i+": "+pTron[i].toString());
	     }
	     System.out.println("********** Cmd Processor: end of stack trace *************\n");    	      
    }


    
}
