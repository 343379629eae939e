/*
 * Checks input and output EDID settings and the EDID list through the Configuration and EDID
 * Management windows, which StartApplet opens once and every test reuses. Tests set a starting
 * state with commands sent straight to the switcher and press buttons by text or tooltip. Results
 * are read back as space-separated per-port properties or as lines of the listedid reply. Dialogs
 * that change the list are opened with Later and answered with Answer, and Await polls until the
 * switcher and the list show the change.
 */
package mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Input and output EDID assignment and the EDID list, driven through the applet's own controls
 * against the switcher stand-in (8 x 8; EDID slots 1-3 defaults, slot 4 a record of three fields,
 * slot 6 a stored display).
 */
public class SwitcherEdidTest
{
	static SwitcherFixture Fixture;
	static LinxDVI A;
	static Window Config, EdidFrame;

	@BeforeClass
	public static void StartApplet() throws Exception
	{
		// Extra EDID slots for the last test: slot 4 has no name and slot 6 has one.
		Fixture = SwitcherFixture.Start("127.0.0.22", "EDID_SLOT_4=ABC 0004\nEDID_SLOT_6=MON 0006 Old Panel\n");
		A = Fixture.Applet;
		Config = Open("Configuration");
		EdidFrame = Open("EDID Management");
	}

	@AfterClass
	public static void StopApplet() throws Exception
	{
		Fixture.Stop();
	}

	static Window Open(String Tooltip) throws Exception
	{
		// The main window's icon buttons are found by tooltip, which FindButton matches as well as
		// text.
		SwitcherFixture.OnEdt(SwitcherFixture.FindButton(A.MortonFrame.getContentPane(), JButton.class, Tooltip)::doClick);
		return SwitcherFixture.WaitWindow(Tooltip);
	}

	static void Press(Container Frame, String Text) throws Exception
	{
		SwitcherFixture.OnEdt(SwitcherFixture.FindButton(Frame, AbstractButton.class, Text)::doClick);
	}

	static String Port(String Key, int Port) throws Exception
	{
		// Per-port properties hold one space-separated value per port, starting at port 1, so port
		// 2 of "F F F F F F F F" is "F".
		return Fixture.Prop(Key).split(" ")[Port - 1];
	}

	/** The text of a list entry as the EDID list box shows it */
	static String Shown(Object Entry)
	{
		return SwitcherFixture.Find((Container)Entry, JLabel.class, L -> true).getText().trim();
	}

	/** A slot of the stand-in's EDID list (after its two header lines) */
	static String Slot(int Slot)
	{
		return Fixture.Switcher.Execute("listedid all").split("\n")[Slot + 2];
	}

	@Test
	public void InputEdidFixedFromTheList() throws Exception
	{
		// Starts input 2 with no fixed EDID and in dynamic mode, so pressing Fixed: is a real
		// change.
		Fixture.Switcher.Execute("loadfixededid 2 0");
		Fixture.Switcher.Execute("edidmode 2 DYNAMIC");
		A.pCmdDispatcher.CurrentWindowChanged(0);
		SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" 2"));
		Press(Config, "Fixed:");
		assertEquals("F", Port("SWITCH_INPUT_EDID_MODE", 2));
		// the default entry heads the list while the input has no fixed EDID
		assertEquals("default", Shown(A.InputEDIDListBox.getSelectedItem()));
		// Index 0 of this list is the default row, so index 3 is slot 3; choosing it sends the
		// slot without another button press, and the Lowest Resolution button is then disabled.
		SwitcherFixture.OnEdt(() -> A.InputEDIDListBox.setSelectedIndex(3));
		assertEquals("3", Port("SWITCH_INPUT_FIXED_EDID", 2));
		assertEquals("3. Default 1920x1080", Shown(A.InputEDIDListBox.getSelectedItem()));
		assertFalse(A.PRILowResRbtn.isEnabled());
	}

	@Test
	public void InputEdidDynamicWithItsPriority() throws Exception
	{
		// Starting in fixed mode makes Dynamic: a change; each priority button then sends its own
		// letter, N or R.
		Fixture.Switcher.Execute("edidmode 3 FIXED");
		SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" 3"));
		A.pCmdDispatcher.CurrentWindowChanged(0);
		Press(Config, "Dynamic:");
		assertEquals("D", Port("SWITCH_INPUT_EDID_MODE", 3));
		Press(Config, "Lowest Number");
		assertEquals("N", Port("SWITCH_INPUT_EDID_PRIORITY", 3));
		Press(Config, "Lowest Resolution");
		assertEquals("R", Port("SWITCH_INPUT_EDID_PRIORITY", 3));
	}

	@Test
	public void ApplyToAllInputs() throws Exception
	{
		SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" 1"));
		Press(Config, "Fixed:");
		// Index 2 is slot 2; the apply button copies both the mode and the slot to all eight
		// inputs.
		SwitcherFixture.OnEdt(() -> A.InputEDIDListBox.setSelectedIndex(2));
		Press(Config, "Apply to all inputs");
		assertEquals("F F F F F F F F", Fixture.Prop("SWITCH_INPUT_EDID_MODE"));
		assertEquals("2 2 2 2 2 2 2 2", Fixture.Prop("SWITCH_INPUT_FIXED_EDID"));
	}

	@Test
	public void OutputEdidEmulatedFromTheListAndApplyToAllOutputs() throws Exception
	{
		// Output 2 starts with slot 0 and output 3 with slot 2. This shows that applying with the
		// default row chosen copies only the mode, leaves output 3's slot 2 alone and sends no
		// loademulateedid.
		Fixture.Switcher.Execute("loademulateedid 2 0");
		Fixture.Switcher.Execute("loademulateedid 3 2");
		SwitcherFixture.OnEdt(() -> A.OutputNumBox.setSelectedItem(" 2"));
		A.pCmdDispatcher.CurrentWindowChanged(0);
		Press(Config, "Emulated:");
		assertEquals("E", Port("SWITCH_OUTPUT_EDID_MODE", 2));
		// with the default row selected, only the mode is applied to all outputs
		assertEquals("default", Shown(A.OutputEDIDListBox.getSelectedItem()));
		int Mark = Fixture.Switcher.Received.size();
		Press(Config, "Apply to all outputs");
		assertEquals("E E E E E E E E", Fixture.Prop("SWITCH_OUTPUT_EDID_MODE"));
		assertEquals("0 0 2 0 0 0 0 0", Fixture.Prop("SWITCH_OUTPUT_EMUL_EDID"));
		assertEquals(null, Fixture.LastSince(Mark, "loademulateedid"));
		SwitcherFixture.OnEdt(() -> A.OutputEDIDListBox.setSelectedIndex(1));
		assertEquals("1", Port("SWITCH_OUTPUT_EMUL_EDID", 2));
		assertEquals("1. Default 1024x768", Shown(A.OutputEDIDListBox.getSelectedItem()));
		Press(Config, "Apply to all outputs");
		assertEquals("1 1 1 1 1 1 1 1", Fixture.Prop("SWITCH_OUTPUT_EMUL_EDID"));
		Press(Config, "Pass Through:");
		assertEquals("P", Port("SWITCH_OUTPUT_EDID_MODE", 2));
	}

	@Test
	public void EdidListSavesRenamesAndDeletesASlot() throws Exception
	{
		// This list has no default row, so index 4 is entry 5; output 3 is the output whose
		// display is saved.
		SwitcherFixture.OnEdt(() -> {A.EDIDMngListBox.setSelectedIndex(4); A.SaveEDIDOutpNumBox.setSelectedItem(" 3");});
		SwitcherFixture.Later(SwitcherFixture.FindButton(EdidFrame, JButton.class, "Save")::doClick);
		SwitcherFixture.Answer("from output 3 into the entry 5", "Lobby", "OK");
		// The slot line holds the slot number, the fields of output 3's display and the name typed
		// into the dialog.
		SwitcherFixture.Await("slot 5 to hold output 3's display", () -> Slot(5).equals("5 MON 0003 Lobby"));
		SwitcherFixture.Await("the list to show it", () -> Shown(A.EDIDMngListBox.getItemAt(4)).equals("5. Lobby"));
		SwitcherFixture.Later(SwitcherFixture.FindButton(EdidFrame, JButton.class, "Rename")::doClick);
		SwitcherFixture.Answer("Rename entry 5", "Hall", "OK");
		SwitcherFixture.Await("slot 5 to be renamed", () -> Slot(5).equals("5 MON 0003 Hall"));
		SwitcherFixture.Later(SwitcherFixture.FindButton(EdidFrame, JButton.class, "Delete")::doClick);
		SwitcherFixture.Answer("Delete entry 5", null, "OK");
		// A deleted slot reads "5 -", and the list then marks entry 5 empty.
		SwitcherFixture.Await("slot 5 to be emptied", () -> Slot(5).equals("5 -"));
		SwitcherFixture.Await("the list to show it empty", () -> A.EDIDMngListBox.IsEntryEmpty(4));
	}

	@Test
	public void SavingOverAStoredSlotAsksFirstAndARecordOfThreeFieldsIsEmpty() throws Exception
	{
		// slot 6 holds a display: No keeps it
		SwitcherFixture.OnEdt(() -> {A.EDIDMngListBox.setSelectedIndex(5); A.SaveEDIDOutpNumBox.setSelectedItem(" 1");});
		JButton Save = SwitcherFixture.FindButton(EdidFrame, JButton.class, "Save");
		SwitcherFixture.Later(Save::doClick);
		SwitcherFixture.Answer("Save EDID into the entry 6", null, "No");
		// An empty task on the event thread returns only after the No answer has been handled, so
		// the slot check below cannot run before it.
		SwitcherFixture.OnEdt(() -> {});
		assertEquals("6 MON 0006 Old Panel", Slot(6));
		// slot 4 "ABC 0004" has no name: shown empty, saved into without asking
		assertTrue(A.EDIDMngListBox.IsEntryEmpty(3));
		assertEquals("4. <empty>", Shown(A.EDIDMngListBox.getItemAt(3)));
		SwitcherFixture.OnEdt(() -> A.EDIDMngListBox.setSelectedIndex(3));
		SwitcherFixture.Later(Save::doClick);
		// No overwrite question comes first here; the name dialog is answered without typing, and
		// the slot then holds output 1's display under the name Display 1.
		SwitcherFixture.Answer("from output 1 into the entry 4", null, "OK");
		SwitcherFixture.Await("slot 4 to hold output 1's display", () -> Slot(4).equals("4 MON 0001 Display 1"));
	}
}
