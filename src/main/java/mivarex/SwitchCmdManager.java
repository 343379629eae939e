package mivarex;

import com.renberen.cmdmngr.CmdManager;
import com.renberen.cmdproc.TCmdProcessor;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

/************************************************************************************************************
 * The SwitchCmdManager class. Contain EPIC Switcher specific command manager methods *********************
 ************************************************************************************************************/
public final class SwitchCmdManager extends CmdManager
{
	// Switch properties strings 
	// Matrix configurarion properties
	public final static String PRM_SWITCH_MATRIX_SZIE			= "SWITCH_MATRIX_SIZE"; 				// Dimension of Matrix
	public final static String PRM_SWITCH_CARD_LAYOUT 			= "SWITCH_CARD_LAYOUT"; 				// Switcher layout
	public final static String PRM_SWITCH_EXT_HDCPAUTH			= "SWITCH_EXTENDED_HDCPAUTH";			// Extended HDCP authentication
	
	// Input configuration properties
	public final static String PRM_SWITCH_INPUT_STATUS     		= "SWITCH_INPUT_STATUS";				// Input status
	/**
	 * '#' is a placeholder that GetSwitchPropertyStr(String, int) replaces with the line number.
	 * For example, line 3 gives SWITCH_INPUT3_NAME.
	 */
	public final static String PRM_SWITCH_INPUT_NAME			= "SWITCH_INPUT#_NAME";					// Input name
	public final static String PRM_SWITCH_INPUT_EDID_MODE  		= "SWITCH_INPUT_EDID_MODE";				// EDID mode
	public final static String PRM_SWITCH_INPUT_EDID_PRIORITY  	= "SWITCH_INPUT_EDID_PRIORITY";			// Priority edid
	public final static String PRM_SWITCH_INPUT_FIXED_EDID 		= "SWITCH_INPUT_FIXED_EDID";			// Fixed EDID name	
	public final static String PRM_SWITCH_INPUT_TERMINAL_TYPE 	= "SWITCH_INPUT_PORT_TYPES";			// Input terminal type
	public final static String PRM_SWITCH_INPUT_CABLE_EQ 		= "SWITCH_INPUT_CABLE_EQ";				// Cable equalisation
	public final static String PRM_SWITCH_INPUT_PHASE    		= "SWITCH_INPUT_PHASE";					// Sampling phase
	public final static String PRM_SWITCH_INPUT_COLORSPACE 		= "SWITCH_INPUT_COLORSPACE";			// Input color space	
	public final static String PRM_SWITCH_INPUT_EXT_SAMPLING  	= "SWITCH_INPUT_EXTENDED_SAMPLING";		// In extended sampling mode	
	public final static String PRM_SWITCH_INPUT_HDCP_MODE     	= "SWITCH_INPUT_HDCP_ENABLED";			// Input HDCP mode
	public final static String PRM_SWITCH_INPUT_CARD_TYPE     	= "SWITCH_INPUT_CARD_TYPES";			// input card types
	
	// Output configuration properties
	public final static String PRM_SWITCH_OUTPUT_STATUS       	= "SWITCH_OUTPUT_STATUS";				// Output status
	public final static String PRM_SWITCH_OUTPUT_COLORSPACE   	= "SWITCH_OUTPUT_COLORSPACE";			// Output color space	
	public final static String PRM_SWITCH_OUTPUT_EXT_SAMPLING 	= "SWITCH_OUTPUT_EXTENDED_SAMPLING";	// In extended sampling mode		
	public final static String PRM_SWITCH_OUTPUT_TERMINAL_TYPE 	= "SWITCH_OUTPUT_PORT_TYPES";			// Output terminal type
	public final static String PRM_SWITCH_OUTPUT_EMUL_EDID   	= "SWITCH_OUTPUT_EMUL_EDID";			// Emulated EDID name
	public final static String PRM_SWITCH_OUTPUT_EDID_MODE		= "SWITCH_OUTPUT_EDID_MODE";			// EDID mode
	/**
	 * Uses the same '#' placeholder as the input name key, filled in with the output line number.
	 */
	public final static String PRM_SWITCH_OUTPUT_NAME	  		= "SWITCH_OUTPUT#_NAME";       		    // Output name
	public final static String PRM_SWITCH_OUTPUT_ROUTNG   		= "SWITCH_OUTPUT_ROUTNG";				// Output routing
	public final static String PRM_SWITCH_OUTPUT_CARD_TYPE     	= "SWITCH_OUTPUT_CARD_TYPES";			// Output card types
	
	// Switch properties storage
	protected Properties SwitchProperties;
	
	/*************************************************************************************
	 * Empty string *****************************************************************************************
	 ************************************************************************************************************/
	public final static String EMPTY_STR = "<empty>";
		
	/**
	 * Only the switch properties and a single input property set are created here.
	 */
	public SwitchCmdManager(TCmdProcessor CmdProcessor) 
	{
		super(CmdProcessor, 0, 0);

		// Init Switch properties storage
		SwitchProperties = new Properties();
		// One slot serves every input. Each GetInputTiming call loads into it, and keys missing
		// from a new response keep the values of the previous load.
		InputProperties = new Properties[1]; // single input properties storage
		InputProperties[0] = new Properties();
	}
	
	/***************************************************************************************************
	 * Get timing list information
	 ***************************************************************************************************/
	public String[] GetTimingList()
	{
		// Get System timing records
		pCmdProcessor.AddTCommand(TCmdProcessor.TCMD_TIMING_LIST, null);
		// Get properties
		pCmdProcessor.CmdExecute();
		
		// Return list
		return pCmdProcessor.GetRespBufNLR(1);
	}
	
	/***************************************************************************************************
	 * Get input timing information
	 ***************************************************************************************************/
	public String[][] GetInputTiming(String inputType, int id)
	{
		// Response keys carry the input type and number. They are renamed to the common INPPROP
		// prefix so one set of lookups fits all inputs, e.g. DVI_INPUT_TIMING_3_VERT_SYNC becomes
		// INPPROP_VERT_SYNC. Each pattern matches the whole number after the prefix.
		String TimPropStr;
		
		// Any failure, including a missing response line or a load error, ends in the catch with a
		// null result.
		try{
			// Get input timing properties
			pCmdProcessor.AddTCommand(TCmdProcessor.TCMD_INPUT_PROPERTIES, inputType + " " + id);
			// Get properties
			pCmdProcessor.CmdExecute();
	
			// Update timing properties for corresponding input
			TimPropStr = pCmdProcessor.GetRespLine(1)
						.replaceAll("RGB_INPUT_TIMING_\\d+",   "INPPROP")
					    .replaceAll("DVI_INPUT_TIMING_\\d+",   "INPPROP")
					    .replaceAll("YPBPR_INPUT_TIMING_\\d+", "INPPROP");
			
			// Update properties 
			InputProperties[0].load(new ByteArrayInputStream(TimPropStr.getBytes()));
		
			// Row 0 holds the eight horizontal and vertical porch, sync and active values. Row 1
			// holds sync format, polarities, frequencies and interlace.
			String[][] TimParam = new String[2][8];
			
			// Fill Timing info table
			TimParam[0][0] = GetInputPropertyStr(1,"INPPROP_HORIZ_FRONT_PORCH");
			TimParam[0][1] = GetInputPropertyStr(1,"INPPROP_HORIZ_SYNC");
			TimParam[0][2] = GetInputPropertyStr(1,"INPPROP_HORIZ_BACK_PORCH");
			TimParam[0][3] = GetInputPropertyStr(1,"INPPROP_HORIZ_ACTIVE");
			TimParam[0][4] = GetInputPropertyStr(1,"INPPROP_VERT_FRONT_PORCH");
			TimParam[0][5] = GetInputPropertyStr(1,"INPPROP_VERT_SYNC");
			TimParam[0][6] = GetInputPropertyStr(1,"INPPROP_VERT_BACK_PORCH");
			TimParam[0][7] = GetInputPropertyStr(1,"INPPROP_VERT_ACTIVE");
		
			// Fill Timing info table
			TimParam[1][0] = GetInputPropertyStr(1,"INPPROP_SYNC_FORMAT");
			TimParam[1][1] = GetInputPropertyStr(1,"INPPROP_HORIZ_SYNC_POLARITY");
			TimParam[1][2] = GetInputPropertyStr(1,"INPPROP_VERT_SYNC_POLARITY");
			TimParam[1][3] = GetInputPropertyStr(1,"INPPROP_HORIZ_FREQUENCY");
			TimParam[1][4] = GetInputPropertyStr(1,"INPPROP_VERT_FREQUENCY");
			TimParam[1][5] = GetInputPropertyStr(1,"INPPROP_INTERLACE");
			// Input timing has no seventh or eighth row-1 field, so these stay null.
			// GetOutputTiming puts its window mode in [1][6] instead.
			TimParam[1][6] = null;
			TimParam[1][7] = null;
		
			return TimParam;
		}
		catch(Exception EX)
		{
			System.out.println("Error reading input properties for input: " + id + " reason: " + EX.getMessage());
			// Callers must handle null, because no partial table is returned.
			return null;
		}
	}	
	
	/***************************************************************************************************
	 * Get output timing information
	 ***************************************************************************************************/
	public String[][] GetOutputTiming(int id)
	{
		// Output timing keys are renamed to OUTPROP and window keys to WINPROP. For example,
		// WINDOW_2_OPMODE becomes WINPROP_OPMODE, which is read into [1][6].
		String TimPropStr;
		
		// All outputs share one property storage, so keys from an earlier output stay unless the
		// new response overwrites them.
		try{
			// Get output window timing properties
			pCmdProcessor.AddTCommand(TCmdProcessor.TCMD_OUTPUT_PROPERTIES, " " + id);
			// Get properties
			pCmdProcessor.CmdExecute();
	
			// Update timing properties for corresponding output
			TimPropStr = pCmdProcessor.GetRespLine(1)
					.replaceAll("DVI_OUTPUT_TIMING_\\d+", "OUTPROP")
					.replaceAll("WINDOW_\\d+",            "WINPROP");

			// Update properties 
			OutputProperties.load(new ByteArrayInputStream(TimPropStr.getBytes()));
		
			String[][] TimParam = new String[2][8];
		
			// Fill Timing info table
			TimParam[0][0] = GetOutputPropertyStr("_HORIZ_FRONT_PORCH");
			TimParam[0][1] = GetOutputPropertyStr("_HORIZ_SYNC");
			TimParam[0][2] = GetOutputPropertyStr("_HORIZ_BACK_PORCH");
			TimParam[0][3] = GetOutputPropertyStr("_HORIZ_ACTIVE");
			TimParam[0][4] = GetOutputPropertyStr("_VERT_FRONT_PORCH");
			TimParam[0][5] = GetOutputPropertyStr("_VERT_SYNC");
			TimParam[0][6] = GetOutputPropertyStr("_VERT_BACK_PORCH");
			TimParam[0][7] = GetOutputPropertyStr("_VERT_ACTIVE");
		
			// Fill Timing info table
			TimParam[1][0] = GetOutputPropertyStr("_SYNC_FORMAT");
			TimParam[1][1] = GetOutputPropertyStr("_HORIZ_SYNC_POLARITY");
			TimParam[1][2] = GetOutputPropertyStr("_VERT_SYNC_POLARITY");
			TimParam[1][3] = GetOutputPropertyStr("_HORIZ_FREQUENCY");
			TimParam[1][4] = GetOutputPropertyStr("_VERT_FREQUENCY");
			TimParam[1][5] = GetOutputPropertyStr("_INTERLACE");
			// Unlike the suffixes above, this passes the full renamed window key.
			TimParam[1][6] = GetOutputPropertyStr("WINPROP_OPMODE");
			TimParam[1][7] = null;
			
			return TimParam;
		}
		catch(Exception EX)
		{
			System.out.println("Error reading output properties for output: " + id + " reason: " + EX.getMessage());
			return null;
		}
	}	

    /*********************************************************************************************************	
     * Read switch and system properties from target(MOD). Called for update properties from target
	 *********************************************************************************************************/
	public long ReadAllProperties()
	{
		// The returned checksum lets a caller detect a change between two reads by comparing
		// values.
		CRC32 CurrentPropCheckSum = new CRC32();

		// Get Switch properties
		pCmdProcessor.AddTCommand(TCmdProcessor.TCMD_SWITCH_PROPERTIES, null);
		// Get System properties
		pCmdProcessor.AddTCommand(TCmdProcessor.TCMD_SYSTEM_PROPERTIES, null);
		// Get properties
		pCmdProcessor.CmdExecute();
		
		// Line 1 is read as the switch set and line 2 as the system set, matching the order the
		// two commands were queued above. Reordering the AddTCommand calls means swapping these
		// reads too.
		try
		{
			// Read each Product and System properties separately - to be able to calculate checksum
			byte[] SwitchPropStr = pCmdProcessor.GetRespLine(1).getBytes();
			byte[] SystemPropStr = pCmdProcessor.GetRespLine(2).getBytes();
			
			// Update check sum value
			CurrentPropCheckSum.update(SwitchPropStr);
			// CRC32 depends on byte order. Switch bytes must be fed before system bytes for values
			// from successive calls to stay comparable.
			CurrentPropCheckSum.update(SystemPropStr);
			
			// Update properties storage
			SwitchProperties.load(new ByteArrayInputStream(SwitchPropStr));
			// Loading merges into the existing storage, so keys absent from the new response keep
			// their old values. The checksum, however, covers only the new text.
			SystemProperties.load(new ByteArrayInputStream(SystemPropStr));
		}
		catch(Exception EX)
		{
			// The exception is not rethrown. The returned checksum then covers only the bytes fed
			// before the failure.
			System.out.println("Read all properties: parsing exception: " + EX.getMessage());
		}

		// Return checksum value
		return CurrentPropCheckSum.getValue();
	}

	/***************************************************************************************************
	 * Get EDID list. Return two-dimentional array of string, first element of a record is the EDID name
	 ***************************************************************************************************/
	public String[][] GetEDIDList()
	{
		// Capacity is fixed at 100 records. A longer list overflows the array, lands in the catch
		// and returns null. Rows past the last record stay null.
		String[][] EDIDStrings = new String[100][3];
		
		// The first two buffer lines are skipped, so buffer line i fills row i - 2.
		try{
			// Get all EDID records
			pCmdProcessor.AddTCommand(TCmdProcessor.TCMD_SWITCH_EDID_LIST, "all");
			pCmdProcessor.CmdExecute();
				
			// Read response buffer
			String[] EDIDBuffer = pCmdProcessor.GetRespBufNLR(1);
		
			// Parse results
			for(int EDIDIdx = 2; EDIDIdx < EDIDBuffer.length; EDIDIdx++)
			{
				// Example: "4 a b My Panel" gives name "My Panel", [1] "a" and [2] "b". The first
				// token is dropped, and everything after the third token forms the name, joined by
				// single spaces.
				StringTokenizer EDIDToken = new StringTokenizer(EDIDBuffer[EDIDIdx]," ");
			
				// Short records are empty EDIDs
				if(EDIDToken.countTokens() >= 4)
				{
					// Skip first token
					EDIDToken.nextToken();
					// Get EDID record fields, name is built below
					EDIDStrings[EDIDIdx - 2][0]   = "";
					EDIDStrings[EDIDIdx - 2][1]   = EDIDToken.nextToken();
					EDIDStrings[EDIDIdx - 2][2]   = EDIDToken.nextToken();
				
					// Create EDID name make it possible to have few words in name  
					while(true)
					{
						// Having at least four tokens guarantees one remains here, so the first
						// nextToken cannot fail.
						EDIDStrings[EDIDIdx - 2][0] += EDIDToken.nextToken();
						// If no more tokens
						if(!EDIDToken.hasMoreTokens()) break;
						// Add white space
						EDIDStrings[EDIDIdx - 2][0] += " "; 
					}
				}
				else
				{
					// Put empty string as EDID name
					EDIDStrings[EDIDIdx - 2][0]   = EMPTY_STR;
					// Records with fewer than four tokens get EMPTY_STR as the name and empty
					// strings for the other fields, never null.
					EDIDStrings[EDIDIdx - 2][1]   = "";
					EDIDStrings[EDIDIdx - 2][2]   = "";
				}
			}
		}
		catch(Exception EX)
		{
			System.out.println("Error parsing EDID list" + EX.getMessage());
			// Null means the whole list failed; any partial results are dropped.
			return null;
		}
			
		return EDIDStrings;
	}	
	
	/***************************************************************************************************
	 * Get PresetRoutes
	 ***************************************************************************************************/
	public String[] GetPresetRoutes()
	{
		// Request reading of preset routs
		pCmdProcessor.AddTCommand(TCmdProcessor.TCMD_SWITCH_PRESET_ROUTES,	null);
		pCmdProcessor.CmdExecute();
			
		// Return Rout list string array
		return pCmdProcessor.GetRespBufNLR(1);
	}

	/***************************************************************************************************
	 * Get PresetNames
	 ***************************************************************************************************/
	public String[] GetPresetNames()
	{
		// Request reading of preset rout names
		pCmdProcessor.AddTCommand(TCmdProcessor.TCMD_SWITCH_PRESET_NAMES_LIST, null);
		pCmdProcessor.CmdExecute();
			
		// Return NamePresetes 
		return pCmdProcessor.GetRespBufNLR(1);
	}
	
    /*********************************************************************************************************	
     * Read switch properties from target(MOD). Called for update properties from target
	 *********************************************************************************************************/
	public void ReadSwitchProperties()
	{
		// Get Switch properties
		pCmdProcessor.AddTCommand(TCmdProcessor.TCMD_SWITCH_PROPERTIES, null);
		// Get properties
		pCmdProcessor.CmdExecute();
		
		// On failure the storage keeps whatever it held before, and no reason is printed.
		try{
			// properties
			byte[] SwitchPropStr = pCmdProcessor.GetRespLine(1).getBytes();
			
			// Update properties storage
			SwitchProperties.load(new ByteArrayInputStream(SwitchPropStr));
		}
		catch(Exception EX)
		{
			System.out.println("Read Switch Properties: parsing exception");
		}
	}
	
	/*************************************************************************************
	 * Get integer Switch property. Function return 0 if property not found ************
	 *************************************************************************************/
	public int GetSwitchProperty(String PropertyID)
	{
		// A missing property (empty string) and a non-numeric value both yield 0, which cannot be
		// told apart from a stored 0.
		int RetVal = 0;
		
		try{RetVal = Integer.parseInt(GetSwitchPropertyStr(PropertyID));} catch (Exception EX) {}
		
		return RetVal;
	}
	
	/*************************************************************************************
	 * Get Switch property string *********************************************************
	 *************************************************************************************/
	public String GetSwitchPropertyStr(String PropertyID, int LineNumber)
	{
		// Get Property string, '#' in the ID is replaced by the line number
		String PrpString = SwitchProperties.getProperty(PropertyID.replaceFirst("\\x23", String.valueOf(LineNumber)));

		// A missing property yields "" rather than null. The debug message shows the ID with '#'
		// still in it.
		if(PrpString == null)
		{
			if(fEnableDbgMsg) System.out.println("Error: Can not get " + PropertyID + " property for line number: " + LineNumber);			
	
			return "";
		}
		
		return PrpString;
	}
		
	/*************************************************************************************
	 * Get Switch property string *********************************************************
	 *************************************************************************************/
	public String GetSwitchPropertyStr(String PropertyID)
	{
		// Get Property string
		String PrpString = SwitchProperties.getProperty(PropertyID);

		// A missing property yields "" rather than null, so callers cannot tell a missing key from
		// an empty value.
		if(PrpString == null)
		{
			if(fEnableDbgMsg) System.out.println("Error: Can not get " + PropertyID + " property");			
			
			return "";
		}
		
		return PrpString;
	}
}
