package mivarex;

import static mivarex.KvMDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The KVM program's setup jobs as a person does them, through its setup dialog and wizard, against
 * the switcher and agent stand-ins. Each session in this JVM ends by operating a configuration, so
 * no setup dialog is left waiting (Start and Exit: KvMStartExitTest).
 */
public class KvMControllerTest
{
	KvMDriver D;

	@Before
	public void SetUp() throws Exception
	{
		StartStandIns();
		D = Start();
	}

	@After
	public void TearDown() throws Exception
	{
		CloseFrames();
	}

	List<String> Listed()
	{
		return Arrays.asList(D.C.AccountList.getItems());
	}

	@Test
	public void NewReadsSwitcherMatrixAndMakesConfiguration() throws Exception
	{
		D.New("Desk", 1, 2, PC1, PC2);
		assertEquals(List.of("switchprop", "sysprop"), Switcher.Received);
		// SWITCH_MATRIX_SIZE 8 4 with card masks 5 3
		assertEquals("outputs [1, 2, 3, 4] inputs [1, 2, 5, 6]", D.Offered);
		assertEquals(List.of("Desk"), Listed());
		// one with no computer added yet is made too
		D.New("Bare", 1, 1);
		assertEquals(List.of("Desk", "Bare"), Listed());
		D.Operate("Desk");
	}

	@Test
	public void EditAndDelete() throws Exception
	{
		D.New("Desk", 1, 1, PC1);
		D.New("Spare", 1, 1, PC2);
		// with none current, an edit applies nothing and reports no failure
		D.Edit("Spare", 1, 1, PC2);
		assertTrue(Arrays.stream(Window.getWindows()).noneMatch(W -> W instanceof Dialog && W.isShowing() && ((Dialog)W).getTitle().contains("Failed")));
		D.SetCurrent("Desk");
		Switcher.Received.clear();
		// the edit of the current configuration routes output 2 at once
		D.Edit("Desk", 1, 2, PC1, PC2);
		assertEquals(List.of("switchprop", "sysprop", "outsrc 1 1", "outsrc 2 2"), Switcher.Received);
		D.Select("Spare");
		Click(D.Setup(), "Delete");
		Click(Dlg("permanently remove"), "Yes");
		D.Operate("Desk");
		assertEquals(List.of("Desk"), Listed());
		assertEquals(List.of(PC1, PC2), Arrays.asList(D.C.CurrentKvMAccount.SwitchableIpAddressBuf));
		assertEquals(2, D.C.CurrentKvMAccount.ColCount);
	}

	@Test
	public void SetCurrentReachesSwitcherAndEveryAgent() throws Exception
	{
		D.New("Desk", 1, 2, PC1, PC2);
		Switcher.Received.clear();
		D.Operate("Desk");
		// read, then each output routed to its monitor's computer
		assertEquals(List.of("switchprop", "sysprop", "outsrc 1 1", "outsrc 2 2"), Switcher.Received);
		assertEquals(List.of("RDAGetInfo"), Agents.get(PC1).ReceivedCmds);
		assertEquals(List.of("RDAGetInfo"), Agents.get(PC2).ReceivedCmds);
		assertEquals(SWITCHER, D.C.AcntIPAddressLabel.getText());
		assertTrue(Switcher.Execute("sysprop").contains("SYSTEM_MODEL_NAME=" + D.C.AcntSwitcherLabel.getText() + "\n"));
	}

	@Test
	public void PasswordIsAskedUntilEveryAgentAcceptsItAndPadEncrypts() throws Exception
	{
		D.New("Safe", 1, 2, PC3, PC4);
		D.SetCurrent("Safe");
		Answer("Enter encryption password", "guess");
		Click(Dlg("agent at " + PC3), "OK");
		Click(Dlg("agent at " + PC4), "OK");
		Answer("Enter encryption password", PASSWORD);
		D.Ok("Safe");
		D.Key(java.awt.event.KeyEvent.VK_A);
		// the agent takes no plain command but the info probe
		assertEquals(List.of("RDAKeyDown 65 158", "RDAKeyUp 65 158"), Input(PC3));
	}

	@Test
	public void DuplicateNameIsAskedAgain() throws Exception
	{
		D.New("Desk", 1, 1, PC1);
		D.New("DESK", 1, 1, PC2);
		Click(Dlg("already exists"), "OK");
		Answer("Enter a new name", "Den");
		assertEquals(List.of("Desk", "Den"), Listed());
		D.Operate("Den");
	}

	@Test
	public void AgentsThatMixEncryptionAreRefused() throws Exception
	{
		D.New("Mixed", 1, 2, PC1, PC3);
		D.SetCurrent("Mixed");
		Click(Dlg("Encryption must be enabled"), "OK");
		assertNull(D.C.CurrentKvMAccount);
		// a configuration that works, to end the session
		D.New("Plain", 1, 1, PC1);
		D.Operate("Plain");
	}
}
