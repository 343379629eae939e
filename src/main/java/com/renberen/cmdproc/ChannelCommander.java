/*
 * Drives one HTTP command target, running two daemon threads started by the constructor. The
 * command thread (run) waits on this object's monitor until SetBufferToSend copies a command and
 * calls notify. It then posts the command, making up to three attempts, and raises fHasResponse.
 * GetResponse polls that flag and clears fCmdBufSet, so each command must be followed by
 * GetResponse before the next one is accepted. The status thread posts a fixed two-key request
 * every 2 s and updates the connection, machine status and input timing fields that callers read.
 */
package com.renberen.cmdproc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

class ChannelCommander implements Runnable{
	private String			     ChannelName;
	private	Thread			     ChannelThread;
	private URL				     TargetURL;
	
	/**
	 * True from an accepted SetBufferToSend until GetResponse or the end of a post cycle clears
	 * it; while true, further commands are refused.
	 */
	private boolean			     fCmdBufSet;
	/**
	 * Volatile because GetResponse polls it from the caller's thread while run and ChannelReset
	 * write it.
	 */
	private volatile boolean	 fHasResponse;
	private boolean			     fChannelEnabled = false;
	private boolean			 	 fConnected      = false;
	
	private Properties		     CmdBuffer;
	private String		         ResponseStr;
		
	@SuppressWarnings("unused")
	private URLConnection 	       PostURLCnct;
	/*--------Channel health-------------------*/
	
	private int 			       CmdExeTime = 0;
	/**
	 * -1 until the first status poll decodes a known state.
	 */
	private int					   MStatus    = -1;
	private	boolean				   fInputTimingValid;
	/**
	 * Static and shared by all channels; each constructor writes the same two keys, so repeats
	 * leave it unchanged.
	 */
	private static Properties      StatusTestProperties = new Properties();
	
	/*----------Terminal for command logging--------*/
	private LogPipe 		       pTerminal;

	// -- Sends commands to the target channel
	private WCPHttpClient          pCmdHttpClient; 
	// -- Polls the status of the target channel
	private WCPHttpClient          pStatusHttpClient;

	// Creates the channel and starts its command and status threads
	public ChannelCommander(String ChName, String URLStr, LogPipe pTerm){
		pTerminal = pTerm; 

		StatusTestProperties.put("SREQ1", "mstat");
		StatusTestProperties.put("SREQ2", "intm");
		
		int DefaultTimeout = 10000;    // !!!TODO: make it configurable via constructor's parameter
		ChannelName        = ChName;
		
		try{
			TargetURL         = new URL(URLStr);
			pCmdHttpClient    = new WCPHttpClient(TargetURL.getHost(), TargetURL.getPath(), DefaultTimeout);
			pStatusHttpClient = new WCPHttpClient(TargetURL.getHost(), TargetURL.getPath(), DefaultTimeout);
			
			ChannelThread 	   = new Thread(this, ChannelName);
			ChannelThread.setDaemon(true);

			fCmdBufSet 		   = false;
			fConnected         = false;			// Will be updated by the status check thread
			fChannelEnabled    = true;
		
			// Both threads are daemons, so they do not keep the program running
			Thread StatThread = new Thread(new StatusCheckThread(), ChName + "-StatThread");
			StatThread.setDaemon(true);
			StatThread.start();
			ChannelThread.start();
		}catch(Exception c) {System.out.println("Cannot create channel: " + ChName);}
	}
	
	// TODO: make return real value
	public boolean IsChannelLocked(){return false;}
	
	public void SetChannelEnabled(boolean fEnabled){fChannelEnabled = fEnabled;}
	public int GetLastCmdExeTime() {return CmdExeTime;}
	public boolean IsChannelConnected(){return fConnected;}
	public boolean IsChannelEnabled(){return fChannelEnabled;}
	public String GetChannelBasePath(){return TargetURL.toString();}
	public String GetChannelURL(){return TargetURL.getHost();}
	public String GetChannelName(){return ChannelName;}

	// This function is synchronous and set only ONE command per time. Repeated call to this function is possible 
	//after GetResponse() call only
	public synchronized boolean SetBufferToSend(Properties Cmd){
		// The request is refused when the channel is disconnected or disabled, or when an earlier
		// command has not yet been collected. run holds this monitor except inside wait(), so this
		// call blocks while a post is in progress.
		if (!fConnected || !fChannelEnabled || fCmdBufSet) return false;
		
		CmdBuffer         = new Properties();  
		
		try{
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// Copying the command through store/load means later changes to Cmd by the caller do
			// not reach the command thread; a store failure rejects the command.
			Cmd.store(bOut, null);
			CmdBuffer.load(new ByteArrayInputStream(bOut.toByteArray()));
		}catch(Exception c) {return false;};

		fCmdBufSet = true;
		fHasResponse = false;
		notify();
		return true;
	}

	/**
	 * Raising fHasResponse with a null response releases any caller blocked in GetResponse. The
	 * replacement thread is started before the old one is interrupted, and the old one then leaves
	 * run through its interrupt check or the exception from wait(). The HTTP clients are kept as
	 * they are.
	 */
	public boolean ChannelReset(){
		try{
			ResponseStr  = null;
			fHasResponse = true;
			
			Thread restartHandle = ChannelThread;
			
			ChannelThread 	   = new Thread(this, ChannelName);
			ChannelThread.setDaemon(true);
			TargetURL          = new URL(TargetURL.toString());
			
			ChannelThread.start();
			restartHandle.interrupt();
			
		}catch(Exception c){return false;}		
		return true;
	}

	public String GetResponse(){
		while(true){
			// This returns null without waiting only when the channel is both disconnected and
			// disabled; otherwise it polls every 1 ms until run or ChannelReset raises
			// fHasResponse.
			if (!fConnected && !fChannelEnabled) return null;
			try{Thread.sleep(1);}catch(InterruptedException ex){Thread.currentThread().interrupt();}
			if (fHasResponse) break;
		}
		
		// Clearing this allows the next SetBufferToSend.
		fCmdBufSet = false;
		return ResponseStr;
	}

	public int GetMachineStatus(){return MStatus;}
	
	public boolean IsInputTimingValid(){
		return fInputTimingValid;
	}

	/**
	 * Takes the third ';' part of the status response, split into lines, and treats line two as
	 * the timing line. For example "a;b;hdr\n---" is invalid, and a null response or a part with
	 * fewer than two lines is also invalid through the catch.
	 */
	private boolean GetInputTimingStatus(String CmdStr){
		boolean fValid = false;
		try{
			String[] sBuf = GetRespBufNLR(2, CmdStr);
			if (!sBuf[1].contains("---"))fValid = true;
		}catch(Exception c){fValid = false;};
		
		return fValid;
	}
	
	/**
	 * Like GetRespBuf, but splits the chosen part on newlines only, so tokens may contain spaces.
	 * Example: "OK;a b\nc" with index 1 gives {"a b","c"}. It returns null for a null string or
	 * for fewer than two ';' parts.
	 */
	public String[] GetRespBufNLR(int BufIdx, String RespStr){
		String[] RespBuf = null;
		if (RespStr != null) {
			RespBuf = RespStr.split(";");
			if (RespBuf != null){
				if ((RespBuf.length >=	2) && (BufIdx < RespBuf.length)){
					StringTokenizer TkzSt = new StringTokenizer(RespBuf[BufIdx],"\n");
					int StLen = TkzSt.countTokens();
					RespBuf = new String[StLen];

					StLen = 0;
					while (TkzSt.hasMoreTokens()) RespBuf[StLen++] = TkzSt.nextToken();
				}else RespBuf = null;
			}
		}
		
		return RespBuf;
	}

	public String[] GetRespBuf(int BufIdx, String RespStr){
		String[] RespBuf = null;
		if (RespStr != null) {
			RespBuf = RespStr.split(";");
			if (RespBuf != null){
				if ((RespBuf.length >=	2) && (BufIdx < RespBuf.length)){
					// With the default StringTokenizer delimiters, the part is split on spaces,
					// tabs, newlines, carriage returns and form feeds.
					StringTokenizer TkzSt = new StringTokenizer(RespBuf[BufIdx]);
					int StLen = TkzSt.countTokens();
					RespBuf = new String[StLen];

					StLen = 0;
					while (TkzSt.hasMoreTokens()) RespBuf[StLen++] = TkzSt.nextToken();
				}else RespBuf = null;
			}
		}
		
		return RespBuf;
	}

	// This is SPECIAL function to decode MSTATUS response
	private int GetMachineStatus(String CmdResponse){
		int MStat = -1;

		final String[] MStateStr = {"RECORD",     "RECPAUSE",  "PLAY",   
				"PLAYPAUSE",  "STOP",      "SENDSTREAM",    
				"RECEIVESTREAM"};

		final int[] MStateArr = { 3,	// recording
				2,		// pause
				1,		// playing
				2,		// pause - That is IMPORTANT: expected conversion here
				0,		// stop
				-1,		// not available
				-1		// not available
		};

		String[] RespBuf    = GetRespBuf(1, CmdResponse);

		if ((RespBuf != null) && (RespBuf.length <=  2)){				
			int[] StatusBuf = new int[RespBuf.length];

			for (int slc=0; slc < StatusBuf.length; slc++){
				StatusBuf[slc] = -1;

				String CurSubSt = RespBuf[slc].toUpperCase();

				for (int hlp = 0; hlp < MStateStr.length; hlp++)
					if (CurSubSt.equals(MStateStr[hlp])){
						StatusBuf[slc] = MStateArr[hlp];
						break;
					}                       				
			}

			switch(StatusBuf.length){

			case 1:
				MStat = StatusBuf[0];
				break;

			case 2:
				// For two tokens, any unknown token gives -1. If the first is stop, the second
				// token's code is used; record plus play gives 4; otherwise the first token's code
				// is used. Example: "OK;stop PLAY" gives 1, and "OK;RECORD play" gives 4.
				if ((StatusBuf[0] != -1) && 
						(StatusBuf[1] != -1) ){

					if (StatusBuf[0] == 0)
						MStat = StatusBuf[1];
					else if ((StatusBuf[0] == 3) &&
							(StatusBuf[1] == 1)) MStat = 
									4;		// recording while playing
					else MStat = StatusBuf[0];
				}
				break;
			}
		}

		return MStat;                    
	}

	/**
	 * Synchronized, so wait() releases the monitor for SetBufferToSend. Any exception, including
	 * the InterruptedException that ChannelReset causes, ends this thread silently.
	 */
	public synchronized void run(){		
		int RetriesCount = 0;
		try{
			for(;;){
				if (Thread.interrupted()){
					return;
				}
				wait();
			
				final int     MaxRetries = 3;
				final int     RetryDelay = 2000;
				// A null response is retried after 2 s, up to three posts in all; the delay also
				// follows the third failure. A break leaves RetriesCount above zero, so zero
				// afterwards means every attempt failed.
				for(RetriesCount = MaxRetries; RetriesCount > 0; RetriesCount--){
					long CrtTime = System.currentTimeMillis();
					
					// *** TODO: IMPLEEMENT SPECIAL STATUS TIMEOUT TO PREVENT A CHANNEL LOCK !!!
					
					ResponseStr = pCmdHttpClient.DoPostCmd(CmdBuffer);	

					final boolean fInvalResponse = (ResponseStr == null);
					
					CmdExeTime = (int)(System.currentTimeMillis() - CrtTime);	
							
					if (pTerminal != null){
						GregorianCalendar CrtCalendar = new GregorianCalendar();
						CrtCalendar.setTime(new Date(CrtTime));
						
						// Only the second and millisecond of the start time are logged, with the
						// measured post time.
						pTerminal.AddLogLine(" #### Channel: \""  + ChannelThread.getName() +
								"\" at: " + (CrtCalendar.get(Calendar.SECOND)) + "." + (CrtCalendar.get(Calendar.MILLISECOND)) + " sec.   in: " + CmdExeTime + " ms.");
					}
					
					if (!fInvalResponse) {
						fHasResponse = true;
						fCmdBufSet   = false;
						
						break;
					}else{
						// TODO: NEED better solution to detect a network lock and terminate the thread ....
						Thread.sleep(RetryDelay);
					}
				}
				
				if ((RetriesCount <= 0) && (pTerminal != null)) {					
					pTerminal.AddLogLine("*** Failed to send command to: " + ChannelThread.getName());
				}
			
				// This is raised even after failure, so GetResponse then returns the null
				// ResponseStr instead of waiting forever.
				fHasResponse = true;
				fCmdBufSet   = false;
			}
		}catch(Exception c) {};
	}

	protected static void TDelay(int MSec){
		try{Thread.sleep(MSec);}catch(InterruptedException ex){Thread.currentThread().interrupt();}
	}
	
	// Periodically polls the channel for its connection, machine and input timing status
	class StatusCheckThread implements Runnable{
		public void run(){
			for(;;){
				if (Thread.interrupted()) break;
				try{
					// Update current channel status
					long startTime = System.nanoTime();		
					
					String FbStr = pStatusHttpClient.DoPostCmd(StatusTestProperties);
		
					// A null response marks the channel disconnected, sets MStatus to -1 and marks
					// timing as invalid, because both decoders return their failure values on
					// null.
					fConnected      = (FbStr != null);	
					CmdExeTime 		= (int)((System.nanoTime() - startTime) / 1000000L);
		
					MStatus         = GetMachineStatus(FbStr);
								
					fInputTimingValid 	= GetInputTimingStatus(FbStr);
					
					// Check state interval
					// The status poll interval is 2 s.
					Thread.sleep(2000);
				}catch(Exception c){}
			}
		}
	}
}
