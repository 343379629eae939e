package com.renberen.cmdmngr;

import com.renberen.cmdproc.TCmdProcessor;

import java.util.Properties;

/************************************************************************************************************
 * The CmdManager class. Keeps the command processor and the property storages read from the target ********
 ************************************************************************************************************/
public class CmdManager
{
	// Command processor used for all the requests
	protected TCmdProcessor pCmdProcessor;
	
	// Properties storages
	protected Properties[] InputProperties;
	protected Properties   OutputProperties;
	protected Properties   SystemProperties;
	
	// Debug messages
	public boolean fEnableDbgMsg = false;
	
	/*************************************************************************************
	 * One input property storage per input line; output and system storages are shared
	 *************************************************************************************/
	public CmdManager(TCmdProcessor CmdProcessor, int InputNumber, int OutputNumber)
	{
		pCmdProcessor = CmdProcessor;
		
		InputProperties = new Properties[InputNumber];
		for(int i = 0; i < InputNumber; i++) InputProperties[i] = new Properties();
		OutputProperties = new Properties();
		SystemProperties = new Properties();
	}
	
	public TCmdProcessor GetCmdProcessor()
	{
		return pCmdProcessor;
	}

	/*************************************************************************************
	 * Send command with target number and parameter. Return the response line of command
	 *************************************************************************************/
	public String SetParam(int CmdID, int Target, String Param)
	{
		return SetParam(CmdID, (Param == null) ? String.valueOf(Target) : Target + " " + Param);
	}
	
	/*************************************************************************************
	 * Send command with parameter (null - no parameter). Return the response line of command
	 *************************************************************************************/
	public String SetParam(int CmdID, String Param)
	{
		pCmdProcessor.AddTCommand(CmdID, Param);
		pCmdProcessor.CmdExecute();
		
		return pCmdProcessor.GetRespLine(1);
	}
	
	/*************************************************************************************
	 * Convert command argument object to the command parameter string (null - no parameter)
	 *************************************************************************************/
	public static String TCmdArgumentParser(Object Argument)
	{
		if(Argument == null) return null;
		
		if(Argument instanceof Boolean) return GetCBWord(((Boolean)Argument).booleanValue());
		
		if(Argument instanceof int[])
		{
			String ArgStr = "";
			int[] Values = (int[])Argument;
			for(int i = 0; i < Values.length; i++) ArgStr += (i > 0 ? " " : "") + Values[i];
			return ArgStr;
		}
		
		return Argument.toString();
	}
	
	/*************************************************************************************
	 * Check box word: the on/off state as the target reports it
	 *************************************************************************************/
	public static String GetCBWord(boolean fState)
	{
		return fState ? "ON" : "OFF";
	}
	
	/*************************************************************************************
	 * Get input property string, line number is 1-based. Return "" if property not found
	 *************************************************************************************/
	public String GetInputPropertyStr(int LineNumber, String PropertyID)
	{
		String PrpString = InputProperties[LineNumber - 1].getProperty(PropertyID);
		
		if(PrpString == null)
		{
			if(fEnableDbgMsg) System.out.println("Error: Can not get " + PropertyID + " property for input: " + LineNumber);
			
			return "";
		}
		
		return PrpString;
	}
	
	/*************************************************************************************
	 * Get output property string by whole key or by suffix of the OUTPROP key. Return "" if not found
	 *************************************************************************************/
	public String GetOutputPropertyStr(String PropertyID)
	{
		String PrpString = OutputProperties.getProperty(PropertyID);
		
		if(PrpString == null) PrpString = OutputProperties.getProperty("OUTPROP" + PropertyID);
		
		if(PrpString == null)
		{
			if(fEnableDbgMsg) System.out.println("Error: Can not get " + PropertyID + " output property");
			
			return "";
		}
		
		return PrpString;
	}
	
	/*************************************************************************************
	 * Get System property string. Return null if property not found
	 *************************************************************************************/
	public String GetSystemPropertyStr(String PropertyID)
	{
		String PrpString = SystemProperties.getProperty(PropertyID);
		
		if(PrpString == null && fEnableDbgMsg) System.out.println("Error: Can not get " + PropertyID + " system property");
		
		return PrpString;
	}
	
	/*************************************************************************************
	 * Get integer System property. Function return 0 if property not found or not a number
	 *************************************************************************************/
	public int GetSystemProperty(String PropertyID)
	{
		int RetVal = 0;
		
		try{RetVal = Integer.parseInt(GetSystemPropertyStr(PropertyID));} catch (Exception EX) {}
		
		return RetVal;
	}
}
