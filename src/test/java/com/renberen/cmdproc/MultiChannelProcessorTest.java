package com.renberen.cmdproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.SwitcherStandIn;

/**
 * Multi-channel mode: a TCmdProcessor sends its batches through a MultiChannelProcessor whose
 * channels (set up from a properties file) are two switcher stand-ins on two loopback addresses.
 */
public class MultiChannelProcessorTest
{
	static SwitcherStandIn SwitcherA, SwitcherB, SwitcherC;
	static MultiChannelProcessor Channels;
	static TCmdProcessor Processor;

	@BeforeClass
	public static void StartChannels() throws Exception
	{
		SwitcherA = StartSwitcher("127.0.0.60", "SYSTEM_MODEL_NAME=Switcher A\n");
		SwitcherB = StartSwitcher("127.0.0.61", "SYSTEM_MODEL_NAME=Switcher B\n");
		File ChannelFile = File.createTempFile("channels", ".properties");
		ChannelFile.deleteOnExit();
		Files.writeString(ChannelFile.toPath(), "A=127.0.0.60\nB=127.0.0.61\n");
		Channels = new MultiChannelProcessor();
		assertTrue(Channels.SetupMCProcessor(ChannelFile.getPath(), SwitcherStandIn.FORM_PATH));
		Hashtable<Integer, String> Vector = new Hashtable<Integer, String>();
		Vector.put(TCmdProcessor.TCMD_SWITCH_OUTPUT_OUTSRC, "outsrc");
		Vector.put(TCmdProcessor.TCMD_SYSTEM_PROPERTIES, "sysprop");
		Processor = new TCmdProcessor(Vector);
		Processor.SetMCProcessor(Channels);
		Processor.SetMCEnabled(true);
		// Column 2 of an attribute row is the connected flag; a channel refuses commands until its
		// first status poll has answered, so waiting here keeps the first test from being refused.
		Await("both channels polled", () -> Channels.GetAllChannelsAttributes()[0][2].equals("1") && Channels.GetAllChannelsAttributes()[1][2].equals("1"));
	}

	@AfterClass
	public static void StopSwitchers()
	{
		// SwitcherC stays null unless the test that starts it has run, hence the null check.
		for(SwitcherStandIn Switcher : new SwitcherStandIn[]{SwitcherA, SwitcherB, SwitcherC}) if(Switcher != null) Switcher.Stop();
	}

	static SwitcherStandIn StartSwitcher(String Address, String Settings) throws Exception
	{
		Properties Extra = new Properties();
		Extra.load(new java.io.StringReader(Settings));
		return SwitcherStandIn.Start(Address, Extra);
	}

	/**
	 * Polls every 100 ms for at most 100 tries, about ten seconds, then fails naming the awaited
	 * condition.
	 */
	static void Await(String What, Callable<Boolean> Condition) throws Exception
	{
		for(int i = 0; i < 100; i++)
		{
			if(Condition.call()) return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + What);
	}

	/**
	 * Reads the switcher's routing list from its switchprop reply, one entry per output.
	 */
	static String Routing(SwitcherStandIn Switcher) throws Exception
	{
		Properties P = new Properties();
		P.load(new java.io.StringReader(Switcher.Execute("switchprop")));
		return P.getProperty("SWITCH_OUTPUT_ROUTNG");
	}

	@Test
	public void OneBatchRoutesOnBothSwitchers() throws Exception
	{
		assertTrue(Channels.SetSelChannel("A"));
		Processor.AddTCommand(TCmdProcessor.TCMD_SWITCH_OUTPUT_OUTSRC, "2 5");
		Processor.CmdExecute();
		assertEquals("OK", Processor.GetRespLine(1));
		assertTrue(SwitcherA.Received.contains("outsrc 2 5") && SwitcherB.Received.contains("outsrc 2 5"));
		// outsrc 2 5 routes input 5 to output 2, so the second entry of the list reads 5 on both
		// switchers.
		assertEquals("1 5 3 4 5 6 7 8", Routing(SwitcherA));
		assertEquals("1 5 3 4 5 6 7 8", Routing(SwitcherB));
	}

	@Test
	public void TheReplyIsTheSelectedChannels() throws Exception
	{
		// The last channel in list order, so that the reply is not simply the first one's
		String[][] Attributes = Channels.GetAllChannelsAttributes();
		String Selected = Attributes[1][0];
		assertTrue(Channels.SetSelChannel(Selected));
		assertEquals(Selected.equals("A") ? "127.0.0.60" : "127.0.0.61", Channels.GetSelChannelAttributes()[1]);
		Processor.AddTCommand(TCmdProcessor.TCMD_SYSTEM_PROPERTIES, null);
		Processor.CmdExecute();
		assertTrue(Processor.GetRespLine(1).contains("SYSTEM_MODEL_NAME=Switcher " + Selected + "\n"));
		assertTrue(SwitcherA.Received.contains("sysprop") && SwitcherB.Received.contains("sysprop"));
	}

	@Test
	public void NoCommandBeforeTheFirstPollHasAnswered() throws Exception
	{
		MultiChannelProcessor Late = new MultiChannelProcessor();
		assertTrue(Late.CreateChannel("C", "http://127.0.0.62" + SwitcherStandIn.FORM_PATH));
		ChannelCommander Channel = Late.GetChannelList()[0];
		Properties Batch = new Properties();
		Batch.put("SREQ1", "outsrc 1 4");
		// Nothing answers on 127.0.0.62 yet: the channel is refused and nothing is selected
		assertFalse(Late.ChooseSelectedChannel());
		assertTrue(Late.SetSelChannel("C"));
		// A batch handed straight to the unpolled channel is refused too, and MCCmdExecute gives
		// null for it.
		assertFalse(Channel.SetBufferToSend(Batch));
		assertNull(Late.MCCmdExecute(Batch));
		SwitcherC = StartSwitcher("127.0.0.62", "MACHINE_STATE=PLAY\n");
		Await("the first poll of channel C", () -> Channel.IsChannelConnected());
		assertEquals(1, Channel.GetMachineStatus());
		assertFalse(SwitcherC.Received.contains("outsrc 1 4"));
		assertTrue(Late.ChooseSelectedChannel());
		assertTrue(((String)Late.MCCmdExecute(Batch)).startsWith("<html>OK;OK;"));
		assertEquals("4", Routing(SwitcherC).split(" ")[0]);
	}

	@Test
	public void CheckInputTimingNamesTheChannelWhoseInputIsLost() throws Exception
	{
		Channels.SetInputSignalReportEnabled(true);
		// CheckInputTiming gives null while no channel is named and an array of channel names once
		// one loses its input.
		Await("both inputs reported valid", () -> Channels.CheckInputTiming() == null);
		SwitcherB.SetInputSignal(1, false);
		try
		{
			Await("input lost on channel B", () -> Channels.CheckInputTiming() != null);
			assertArrayEquals(new String[]{"B"}, Channels.CheckInputTiming());
			// Reporting off: nothing is named
			Channels.SetInputSignalReportEnabled(false);
			assertNull(Channels.CheckInputTiming());
		}
		finally
		{
			// Restored in finally so a failed assertion does not leave input 1 of B lost and
			// reporting on for the tests that share these channels.
			SwitcherB.SetInputSignal(1, true);
			Channels.SetInputSignalReportEnabled(false);
		}
	}

	/** The sockets this JVM holds open now */
	public static int OpenSockets()
	{
		int Count = 0;
		// Counts the descriptors under /proc/self/fd that link to a socket, which needs a Linux
		// /proc file system; a descriptor that closes during the scan throws and is skipped.
		for(File Fd : new File("/proc/self/fd").listFiles())
			try {if(Files.readSymbolicLink(Fd.toPath()).toString().startsWith("socket:")) Count++;} catch(java.io.IOException e) {}
		return Count;
	}

	@Test
	public void ANewChannelHoldsNoSocketBetweenItsPosts() throws Exception
	{
		int Before = OpenSockets();
		// its command and status clients each gather three free local port numbers
		assertTrue(new MultiChannelProcessor().CreateChannel("D", "http://127.0.0.63" + SwitcherStandIn.FORM_PATH));
		// Fewer than three new sockets shows the gathered local ports were let go rather than kept
		// open.
		assertTrue(OpenSockets() - Before < 3);
	}
}
