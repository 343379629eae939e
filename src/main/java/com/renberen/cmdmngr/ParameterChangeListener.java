package com.renberen.cmdmngr;

/**
 * Receives the parameter changes made by the controls. Mode, target and command ID are those of
 * CmdManager.SetParam; the parameter is converted by CmdManager.TCmdArgumentParser.
 */
public interface ParameterChangeListener
{
	public String ParameterChanged(int Mode, int Target, int CmdID, Object Parameter);

	public void CurrentWindowChanged(int WindowIndex);
}
