package com.renberen.cmdproc;

/**
 * Receives the command lines sent to the target, while its log is enabled.
 */
public interface LogPipe
{
	public boolean IsLogPipeEnabled();

	public void AddLogLine(String LogLine);
}
