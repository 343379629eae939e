/*
 * Manages a set of ChannelCommander objects, each one an HTTP command target, and sends commands
 * to them together. Channels are created from a name-to-host properties file. MCCmdExecute first
 * queues a command on every channel and only then collects the responses in list order, so the
 * targets process the command in parallel. A selected channel name decides whose response a single
 * command returns. run is a monitor loop that resets channels reporting a lock.
 */
package com.renberen.cmdproc;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JOptionPane;

public class MultiChannelProcessor implements Runnable{
		ArrayList<ChannelCommander> ChannelBuffer = new ArrayList<ChannelCommander>(30);
		private String				SelChannelName = null;
		private LogPipe 			pTerminal;
		/**
		 * Only stored and returned here; nothing in this class checks it before sending.
		 */
		private volatile boolean	fCmdLock = false;
		private boolean				fReportInputLost = false;
		private Thread				LockMonitor;
		
		private static final int    LOCK_MONITOR_SLEEP = 18000;
		
		private static final String URI_SCHEME = "http://";
		
		public void SetInputSignalReportEnabled(boolean fEnabled){
			fReportInputLost = fEnabled;
		}
		
		public void SetLogPipe(LogPipe pLPipe){
			pTerminal = pLPipe;
		}
		
		// Creates one channel per entry of the given properties file (name = host)
		public boolean SetupMCProcessor(String H_Properties,	String InCmdToken){
			boolean fOk = true;

			Properties MCFile = new Properties();
			
			try{				
				FileInputStream fInpStr = new FileInputStream(H_Properties);
				MCFile.load(fInpStr);
				fInpStr.close();
				
				for (Enumeration keyEnum = MCFile.keys(); keyEnum.hasMoreElements();){				
					String CtStr = (String) keyEnum.nextElement(); 
					CreateChannel(CtStr, URI_SCHEME + MCFile.get(CtStr) + InCmdToken);
				}
				
			}catch(Exception c){
				JOptionPane.showMessageDialog(null, "Cannot create a channel: " + c.getMessage(), " Fatal Error", JOptionPane.ERROR_MESSAGE);
				fOk = false;
			}
						
			return fOk;
		}
			
		public String[] CheckInputTiming(){
			// Returns null both when reporting is disabled and when no connected channel has
			// invalid input timing; disconnected channels are never reported.
			if (!fReportInputLost) return null;
			
			ArrayList<String> ldChName = null;
			
			ChannelCommander[] ChCommArray = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
			
			for (int cnta = 0; cnta < ChCommArray.length; cnta++){
				if (ChCommArray[cnta].IsChannelConnected() && !ChCommArray[cnta].IsInputTimingValid()){
					if (ldChName == null) ldChName = new ArrayList<String>();
					
					ldChName.add(ChCommArray[cnta].GetChannelName());
				}
			}
			
			if (ldChName == null) return null;
			return ldChName.toArray(new String[ldChName.size()]);
		}
		
		/**
		 * Selects the first connected channel in creation order and leaves the current selection
		 * unchanged if none is connected.
		 */
		public boolean ChooseSelectedChannel(){
			boolean fSelected = false;
			
			ChannelCommander[] ChCommArray = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
			
			for (int ncha = 0; ncha < ChCommArray.length; ncha++){
				if (ChCommArray[ncha].IsChannelConnected()){
					SelChannelName = ChCommArray[ncha].GetChannelName();
					fSelected      = true;
					break;
				}
			}
			
			return fSelected;
		}
		
		public boolean CreateChannel(String ChName, String URLStr){
			boolean fCreated = false;

			boolean fFound = false;						
			ChannelCommander[] ChCommArray = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);

			for (int ncnt = 0; ncnt < ChCommArray.length; ncnt++){

				// Duplicates are detected by the full URL string, not by name, so two channels may
				// share a name; lookups by name then use the first match.
				if (ChCommArray[ncnt].GetChannelBasePath().equals(URLStr)){
					fFound = true;
					break;
				}
			}              

			if (!fFound){
				ChannelBuffer.add(new ChannelCommander(ChName, URLStr, pTerminal));
				fCreated = true;
			}

			return fCreated;
		}
		
		public void run(){
			for(;;) try{
				if (Thread.interrupted()) 
					break;
				
				ChannelCommander[] CnArray = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
				
				for (int cntI = 0; cntI < CnArray.length; cntI++){
					if (CnArray[cntI].IsChannelLocked()){
						boolean fBlocked = true;
										
						// The channel gets up to 40 checks 5 ms apart, about 200 ms, to unlock
						// before it is reset.
						for (int LWait = 0; LWait < 40; LWait++){
							Thread.sleep(5);
							
							if (!CnArray[cntI].IsChannelLocked()){
								fBlocked = false;
								break;
							}
						}
						
						if (fBlocked){
							if (!CnArray[cntI].ChannelReset()){
								System.out.println("Fatal error: Cannot reload a blocked channel" + CnArray[cntI].GetChannelName());
								// A failed reset skips only this channel; the loop still sleeps
								// LOCK_MONITOR_SLEEP before the next scan.
								continue;
							}else System.out.println("Blocked channel detected: " + CnArray[cntI].GetChannelName() + " Reloaded.");
						}
					}
				}
				
				Thread.sleep(LOCK_MONITOR_SLEEP);
			}catch(InterruptedException ex){break;}
		}
		
		public boolean GetLock(){return fCmdLock;}
		
		public void SetLock(boolean fSetLock){
			fCmdLock = fSetLock;
		}
		
		public ChannelCommander[] GetChannelList(){
			return ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
		}

		/**
		 * Each row holds name, host, connected ("1"/"0") and enabled ("1"/"0"), in channel list
		 * order.
		 */
		public String[][] GetAllChannelsAttributes(){
			ChannelCommander[] ChCommArray = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);

			String[][] ChanArray = new String[ChCommArray.length][4];
			
			for (int i = 0; i < ChCommArray.length; i++){
				ChanArray[i][0] = ChCommArray[i].GetChannelName();   
				ChanArray[i][1] = ChCommArray[i].GetChannelURL();
				
				ChanArray[i][2] =  ChCommArray[i].IsChannelConnected() ? "1" : "0";
				ChanArray[i][3] =  ChCommArray[i].IsChannelEnabled()   ? "1" : "0";
			}

			return ChanArray;
		}

		/**
		 * Returns name, host and full URL of the selected channel; all three stay null if no
		 * channel has that name.
		 */
		public String[] GetSelChannelAttributes(){
			String[] SelInf = new String[3];
			
			ChannelCommander[] ChCommArray = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
			
			for (int i = 0; i < ChCommArray.length; i++)
				if (ChCommArray[i].GetChannelName().equals(SelChannelName)){
					SelInf[0] = ChCommArray[i].GetChannelName();
					SelInf[1] = ChCommArray[i].GetChannelURL();
					SelInf[2] = ChCommArray[i].GetChannelBasePath();
					
					break;
				}

			return SelInf;
		}

		public boolean SetSelChannel(String SName){
			boolean fSetCh = false;
			
			ChannelCommander[] ChCommArray = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
			
			for (int i = 0; i < ChCommArray.length; i++)
				if (ChCommArray[i].GetChannelName().equals(SName)){
					SelChannelName = SName;
					fSetCh = true;
					
					break;
				}

			return fSetCh;
		}
		
		// Sends the command(s) to all channels; returns all responses for a Properties[] parameter,
		// otherwise the response of the selected channel
		public Object MCCmdExecute(Object CmdParam){
			Object retRes = null;
			String selChRes = null;
			
			ChannelCommander[] ChCommArray = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
			
			boolean[] SendBuf  = new boolean[ChCommArray.length];
			String[]  RespBufs = new String[ChCommArray.length];

			for (int FbCnt=0; FbCnt < SendBuf.length; FbCnt++){

				if (CmdParam instanceof Properties[]) 
					SendBuf[FbCnt] = ChCommArray[FbCnt].SetBufferToSend(((Properties[]) CmdParam)[FbCnt]);
				else SendBuf[FbCnt] = ChCommArray[FbCnt].SetBufferToSend((Properties)CmdParam);			
			}

			for (int FbCnt = 0; FbCnt < SendBuf.length; FbCnt++){
				if (!SendBuf[FbCnt]) continue;

				String FbStr = ChCommArray[FbCnt].GetResponse();
				RespBufs[FbCnt] = FbStr;

				if (pTerminal != null) {
					if (FbStr == null) pTerminal.AddLogLine(ChCommArray[FbCnt].GetChannelURL() + ": invalid response");
					else{
						String[] RespBuf = FbStr.split(";");
						// Only the second ';' part of the response is logged.
						if ((RespBuf != null) && (RespBuf.length >= 2))
							pTerminal.AddLogLine(ChCommArray[FbCnt].GetChannelURL() + ":\n" + RespBuf[1] + "\n");
						else pTerminal.AddLogLine("# internal error");
					}
				}
                    
				if(ChCommArray[FbCnt].GetChannelName().equals(SelChannelName)){    
					selChRes = FbStr;
				}
			}

			if (CmdParam instanceof Properties[])
				retRes = RespBufs;
			else retRes = selChRes;

			return retRes;		
		}
	}
