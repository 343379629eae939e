/*
 * Checks the system jobs: network settings, serial port, info, hot plug, the full matrix view and
 * the terminal. All run against one applet and one switcher started for the class. Open brings up
 * a frame through a main-window button found by its tooltip. MessageOf clicks without blocking,
 * reads the modal dialog's text and presses OK. SentSince reads the switcher's received commands
 * from a count taken before an action. Tests that change network settings end in a reset, after
 * which AwaitRestart turns the applet's communication back on. Settings such as echo and routing
 * carry over between tests, so tests read the current state instead of assuming one.
 */
package mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * System jobs of the switcher control panel: network settings, serial port, info, hot plug, full
 * matrix view and the terminal, driven through the applet's own controls against the switcher
 * stand-in (an 8 x 8 matrix with cards 1 and 3 installed, so the card view shows 4 x 4).
 */
public class SwitcherSystemTest
{
	static SwitcherFixture Fixture;
	static LinxDVI Applet;

	@BeforeClass
	public static void StartApplet() throws Exception
	{
		// The card layout is expected to install cards 1 and 3. This gives a 4 x 4 card view and
		// hot plug buttons for inputs 1, 2, 5 and 6.
		Fixture = SwitcherFixture.Start("127.0.0.25", "SWITCH_CARD_LAYOUT=5 5\nSYSTEM_MODEL_NAME=Test Matrix 8x8\nSYSTEM_FW_VERSION=2.3.4\n"
			+ "SYSTEM_SERIAL_NUMBER=SN-4711\nSYSTEM_MAC_ADDR_HI=00:a0:b1\nSYSTEM_MAC_ADDR_LO=c2:d3:e4\nSYSTEM_BOARD_TEMPERATURE=38.7\n");
		Applet = Fixture.Applet;
	}

	@AfterClass
	public static void StopApplet() throws Exception
	{
		Fixture.Stop();
	}

	/** Opens one of the main window's frames by its button */
	static Window Open(String Tooltip, String Title) throws Exception
	{
		// The method reference's receiver is evaluated here. So the button is found on the calling
		// thread, and only doClick runs on the event thread.
		SwitcherFixture.OnEdt(SwitcherFixture.FindButton(Applet.MortonFrame.getContentPane(), JButton.class, Tooltip)::doClick);
		return SwitcherFixture.WaitWindow(Title);
	}

	/** Clicks a button whose action opens a modal dialog, and returns that dialog's message */
	static String MessageOf(Runnable Click, String Title) throws Exception
	{
		// The click goes through Later because the modal dialog it opens holds up the click until
		// it closes. This thread must be free to find and close that dialog.
		SwitcherFixture.Later(Click);
		Window Dialog = SwitcherFixture.WaitWindow(Title);
		// The pane's message is an Object, so String.valueOf turns it into text to search.
		String Message = String.valueOf(SwitcherFixture.Find(Dialog, JOptionPane.class, P -> true).getMessage());
		SwitcherFixture.OnEdt(SwitcherFixture.FindButton(Dialog, JButton.class, "OK")::doClick);
		return Message;
	}

	/** The commands the switcher received from the given count on */
	static String SentSince(int From)
	{
		// The list is locked while the view is read. From equal to the current size gives "[]".
		synchronized(Fixture.Switcher.Received) {return String.valueOf(Fixture.Switcher.Received.subList(From, Fixture.Switcher.Received.size()));}
	}

	/** Waits for the reset that the restart dialog sends; then the page is reloaded, which talks to the unit again */
	static void AwaitRestart(int Sent) throws Exception
	{
		SwitcherFixture.Await("the reset", () -> SentSince(Sent).contains("sysrst"));
		// After the reset the applet's commands are turned back on here, which takes the place of
		// the page reload.
		SwitcherFixture.OnEdt(() -> Applet.pSwitchCmdManager.GetCmdProcessor().SetCommEnabled(true));
	}

	@Test
	public void NetworkSettingsAreAppliedAndTheUnitRestartedCancelPutsThemBack() throws Exception
	{
		Open("System", "System");
		// Cancel must put both fields back to the switcher's values and leave Apply disabled.
		SwitcherFixture.OnEdt(() -> {Applet.IPAddressField.setText("10.9.8.7"); Applet.GtwField.setText("10.9.8.1"); Applet.NetsCancelButton.doClick();});
		assertEquals(Fixture.Prop("SYSTEM_IP_ADDRESS") + " " + Fixture.Prop("SYSTEM_GATEWAY_IP"), Applet.IPAddressField.getText() + " " + Applet.GtwField.getText());
		assertFalse(Applet.NetsApplyButton.isEnabled());

		// The current count marks where AwaitRestart starts looking for the reset command.
		int Sent = Fixture.Switcher.Received.size();
		String Message = MessageOf(() -> {Applet.HostNameField.setText("switcher_1"); Applet.IPAddressField.setText("10.9.8.7");
			Applet.SMaskField.setText("255.255.0.0"); Applet.GtwField.setText("10.9.8.1"); Applet.NetsApplyButton.doClick();}, "Restart Warning");
		assertTrue(Message.contains("reboot"));
		AwaitRestart(Sent);
		assertEquals("switcher_1 10.9.8.7 255.255.0.0 10.9.8.1", Fixture.Prop("SYSTEM_HOSTNAME") + " " + Fixture.Prop("SYSTEM_IP_ADDRESS") + " "
			+ Fixture.Prop("SYSTEM_SUBNET_MASK") + " " + Fixture.Prop("SYSTEM_GATEWAY_IP"));
		assertEquals("10.9.8.7", Applet.IPAddressField.getText());
	}

	@Test
	public void WrongNetworkValuesAreRefusedWithTheirMessage() throws Exception
	{
		Open("System", "System");
		// Each case holds the index of a field in Fields, the text to enter, and the expected
		// error message.
		JTextField[] Fields = {Applet.HostNameField, Applet.IPAddressField, Applet.SMaskField, Applet.GtwField};
		String[][] Cases = {{"0", "my-host", "Illegal host name"}, {"1", "10.9.8.256", "Invalid IP address"}, {"1", "10.9.8", "Invalid IP address"},
			{"1", "10.9.8.x", "Invalid IP address"}, {"2", "255.255.0.0.0", "Invalid subnet mask"}, {"3", "", "Invalid default gateway"}};
		int Sent = Fixture.Switcher.Received.size();
		for(String[] Case : Cases)
		{
			JTextField Field = Fields[Integer.parseInt(Case[0])];
			String Shown = Field.getText();
			// A refused value opens a dialog titled "Error" instead of the restart warning.
			assertEquals(Case[2], MessageOf(() -> {Field.setText(Case[1]); Applet.NetsApplyButton.doClick();}, "Error"));
			// After the error the field gets the switcher's value back, which restores the state
			// for the next case.
			SwitcherFixture.Await("the switcher's value back in the field", () -> Shown.equals(Field.getText()));
		}
		// None of the refused values may reach the switcher as a hostname or setip command.
		assertFalse(SentSince(Sent).matches(".*(hostname|setip).*"));
		// a host name of blanks is no host name
		SwitcherFixture.Later(() -> {Applet.HostNameField.setText("  "); Applet.NetsApplyButton.doClick();});
		SwitcherFixture.Answer("Restart Warning", null, "OK");
		AwaitRestart(Sent);
		assertEquals("_none_", Fixture.Prop("SYSTEM_HOSTNAME"));
	}

	@Test
	public void SerialPortBaudRateAndEcho() throws Exception
	{
		Window Frame = Open("System", "System");
		// The baud rate box is the first combo box found in the System frame.
		JComboBox Baud = SwitcherFixture.Find(Frame, JComboBox.class, B -> true);
		JCheckBox Echo = SwitcherFixture.FindButton(Frame, JCheckBox.class, "Echo On");
		// The echo state may have been changed by an earlier test, so the expected values are
		// worked out from it.
		boolean fEcho = Echo.isSelected();
		SwitcherFixture.OnEdt(() -> Baud.setSelectedItem("57600"));
		SwitcherFixture.OnEdt(Echo::doClick);
		assertEquals("57600", Fixture.Prop("SERIAL_PORT_1_BAUD_RATE"));
		assertEquals(fEcho ? "OFF" : "ON", Fixture.Prop("SERIAL_PORT_1_ECHO"));
		SwitcherFixture.OnEdt(Echo::doClick);
		assertEquals(fEcho ? "ON" : "OFF", Fixture.Prop("SERIAL_PORT_1_ECHO"));
		assertEquals(fEcho, Echo.isSelected());
		assertEquals("57600", Baud.getSelectedItem());
	}

	@Test
	public void InfoShowsWhatTheSwitcherReports() throws Exception
	{
		List<String> Shown = new ArrayList<String>();
		SwitcherFixture.Find(Open("Info", "Info"), JLabel.class, L -> !Shown.add(L.getText()));
		// The two MAC halves are joined with a colon and upper-cased. The temperature 38.7 is
		// shown as "38 C".
		for(String Value : new String[]{"Test Matrix 8x8", "2.3.4", "SN-4711", "00:A0:B1:C2:D3:E4", "38 C"})
			assertTrue(Value + " in " + Shown, Shown.contains(Value));
	}

	@Test
	public void HotPlugIsForcedOnOneInputAndOnAll() throws Exception
	{
		JToggleButton Enable = SwitcherFixture.FindButton(Applet.MortonFrame.getContentPane(), JToggleButton.class, "Enable HotPlug");
		JButton All = SwitcherFixture.FindButton(Applet.MortonFrame.getContentPane(), JButton.class, "Apply HotPlug to all inputs");
		InputTerminalStatusPanel Status = SwitcherFixture.Find(Applet.MortonFrame.getContentPane(), InputTerminalStatusPanel.class, P -> true);
		// Before hot plug is enabled, the apply-to-all button is disabled and the status panel has
		// no buttons.
		assertFalse(All.isEnabled());
		assertNull(SwitcherFixture.Find(Status, JButton.class, B -> true));
		SwitcherFixture.OnEdt(Enable::doClick);
		// one button for each input of the installed cards (1 and 3)
		List<String> Inputs = new ArrayList<String>();
		// With the always-false predicate, every button's name is collected, one for each input of
		// the installed cards.
		SwitcherFixture.Find(Status, JButton.class, B -> !Inputs.add(B.getName()));
		assertEquals("[1, 2, 5, 6]", Inputs.toString());
		int Sent = Fixture.Switcher.Received.size();
		SwitcherFixture.OnEdt(SwitcherFixture.Find(Status, JButton.class, B -> B.getName().equals("5"))::doClick);
		SwitcherFixture.OnEdt(All::doClick);
		// The received commands must hold forcehp for input 5 before forcehp for ALL.
		assertTrue(SentSince(Sent), SentSince(Sent).matches(".*forcehp 5,.*forcehp ALL,.*"));
		// A second click turns hot plug off again and removes the panel's buttons.
		SwitcherFixture.OnEdt(Enable::doClick);
		assertFalse(All.isEnabled());
		assertNull(SwitcherFixture.Find(Status, JButton.class, B -> true));
	}

	@Test
	public void FullMatrixViewShowsEveryLineAndGoesBackToTheCards() throws Exception
	{
		RoutingMatrix Matrix = SwitcherFixture.Find(Applet.MortonFrame.getContentPane(), RoutingMatrix.class, M -> true);
		JCheckBox Full = SwitcherFixture.FindButton(Open("Configuration", "Configuration"), JCheckBox.class, "Display full switcher's matrix");
		// The card view shows 4 x 4. The full view shows all 8 x 8 lines and fills the input list
		// with 8 entries.
		assertEquals(new Dimension(4, 4), Matrix.GetMatrixLayout());
		SwitcherFixture.OnEdt(Full::doClick);
		assertEquals(new Dimension(8, 8), Matrix.GetMatrixLayout());
		assertEquals(8, Applet.InputNumBox.getItemCount());
		// the status row is rebuilt for every line; a refresh tick gives it the signal status (input 7 has none)
		SwitcherFixture.Await("the signal status of the full view", () -> InputTerminalStatusPanel.SIGNAL_OFF_COLOR.equals(
			SwitcherFixture.Find(Applet.MortonFrame.getContentPane(), InputTerminalStatusPanel.class, P -> true).getComponent(6).getBackground()));
		Fixture.Switcher.Execute("outsrc 4 3");
		// Reading the routing again in the full view shows output 4 on input 3 at index 3.
		SwitcherFixture.OnEdt(() -> Applet.pCmdDispatcher.CurrentWindowChanged(0));
		assertEquals(3, Matrix.GetOutputRouting()[3]);
		SwitcherFixture.OnEdt(Full::doClick);
		assertEquals(new Dimension(4, 4), Matrix.GetMatrixLayout());
		// Going back to the cards leaves 4 outputs in the output list.
		assertEquals(4, Applet.OutputNumBox.getItemCount());
	}

	static void Type(Component Target, String Text) throws Exception
	{
		SwitcherFixture.OnEdt(() -> {
			for(char c : Text.toCharArray())
			{
				// A newline also gets a KEY_PRESSED for Enter ahead of its KEY_TYPED event, so the
				// terminal sees the Enter key.
				if(c == '\n') Target.dispatchEvent(new KeyEvent(Target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, c));
				Target.dispatchEvent(new KeyEvent(Target, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	@Test
	public void TerminalSendsATypedCommandAndLogsTrafficWhileItsLogIsOn() throws Exception
	{
		SwitcherFixture.OnEdt(SwitcherFixture.FindButton(Open("System", "System"), JButton.class, "Terminal")::doClick);
		Window Terminal = SwitcherFixture.WaitWindow("Terminal");
		JTextArea Text = SwitcherFixture.Find(Terminal, JTextArea.class, T -> true);
		JCheckBox Log = SwitcherFixture.FindButton(Terminal, JCheckBox.class, "Enable command log");
		Type(Text, "nameout 2 Wall\nsysprop\n");
		assertEquals("Wall", Fixture.Prop("SWITCH_OUTPUT2_NAME"));
		// After the first command comes the switcher's "OK" and the prompt "> ". The second
		// command follows on the same line. The text ends with a fresh prompt.
		assertTrue(Text.getText(), Text.getText().startsWith("nameout 2 Wall\nOK> sysprop\n\nSYSTEM_CONFIG_OPTIONS="));
		assertTrue(Text.getText().contains("\nSYSTEM_SERIAL_NUMBER=SN-4711\n") && Text.getText().endsWith("\n> "));

		JCheckBox Echo = SwitcherFixture.FindButton(SwitcherFixture.WaitWindow("System"), JCheckBox.class, "Echo On");
		// The log is turned on and the terminal cleared. The echo click then sends the echo
		// command, followed by switchprop.
		SwitcherFixture.OnEdt(() -> {Log.doClick(); SwitcherFixture.FindButton(Terminal, JButton.class, "Clear").doClick(); Echo.doClick();});
		String Logged = Text.getText();
		assertTrue(Logged, Logged.startsWith("echo " + Fixture.Prop("SERIAL_PORT_1_ECHO") + "\n") && Logged.contains("\nswitchprop\n"));
		// a refresh tick is not logged
		int Sent = Fixture.Switcher.Received.size();
		// A tick does send switchprop, yet the text is compared unchanged at the end.
		SwitcherFixture.OnEdt(() -> Applet.pCmdDispatcher.actionPerformed(null));
		assertTrue(SentSince(Sent).contains("switchprop"));
		SwitcherFixture.OnEdt(Log::doClick);
		SwitcherFixture.OnEdt(Echo::doClick);
		// Equal text shows that neither the tick nor the echo click made after the log was turned
		// off added anything.
		assertEquals(Logged, Text.getText());
		// closing the terminal turns its log off
		SwitcherFixture.OnEdt(Log::doClick);
		SwitcherFixture.OnEdt(() -> Terminal.dispatchEvent(new WindowEvent(Terminal, WindowEvent.WINDOW_CLOSING)));
		assertFalse(Log.isSelected());
	}

	@Test
	public void TerminalSendsOnlyTheNewCommandAfterAClickIntoEarlierOutput() throws Exception
	{
		SwitcherFixture.OnEdt(SwitcherFixture.FindButton(Open("System", "System"), JButton.class, "Terminal")::doClick);
		Window Terminal = SwitcherFixture.WaitWindow("Terminal");
		JTextArea Text = SwitcherFixture.Find(Terminal, JTextArea.class, T -> true);
		Type(Text, "nameout 3 Left\n");
		// a click at the top of the earlier output, then Ctrl+End back to the prompt
		SwitcherFixture.Click(Text, java.awt.event.MouseEvent.BUTTON1);
		SwitcherFixture.OnEdt(() -> Text.setCaretPosition(Text.getDocument().getLength()));
		Type(Text, "nameout 4 Right\n");
		SwitcherFixture.OnEdt(SwitcherFixture.FindButton(Terminal, JButton.class, "Clear")::doClick);
		// The name "Right" reaching the switcher shows that the line sent after the caret move was
		// parsed as the new command.
		assertEquals("Right", Fixture.Prop("SWITCH_OUTPUT4_NAME"));
	}
}
