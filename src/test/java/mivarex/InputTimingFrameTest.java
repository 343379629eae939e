package mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The input timing window of the switcher control panel (input 1, RGB), driven through its own
 * controls against the switcher stand-in.
 */
public class InputTimingFrameTest
{
	static SwitcherFixture Fixture;
	static InputTimingFrame Frame;
	static JComboBox<?> List;
	static int Mark;

	@BeforeClass
	public static void StartApplet() throws Exception
	{
		// The extra setting seeds timing slot 120 with an entry, so list index 119 is occupied
		// when the save test writes to it.
		Fixture = SwitcherFixture.Start("127.0.0.31", "TIMING_SLOT_120=Old 40 128 88 800 1 4 23 600 37879 5 1 1 0 60\n");
		Frame = Fixture.Applet.pInputTimingFrame;
		// The predicate accepts any combo box, so List is the first one found in the frame.
		List = SwitcherFixture.Find(Frame, JComboBox.class, B -> true);
		SwitcherFixture.OnEdt(Fixture.Applet.InputTmgBtn::doClick);
		// Waiting for the window title makes sure the window is open before any test reads its
		// controls.
		SwitcherFixture.WaitWindow("RGB 1 Input timing");
	}

	@AfterClass
	public static void StopApplet() throws Exception
	{
		Fixture.Stop();
	}

	@Before
	public void ResetTiming() throws Exception
	{
		// Taken before the reset, so the reset and everything after it count as this test's
		// commands.
		Mark = Fixture.Switcher.Received.size();
		// list entry 3 is the stand-in's starting timing, 1024x768
		Fixture.Switcher.Execute("inload RGB 1 3");
		// Makes the window show the switcher's current values; the phase test relies on this to
		// see a change made on the switcher side.
		SwitcherFixture.OnEdt(() -> Fixture.Applet.pCmdDispatcher.CurrentWindowChanged(0));
	}

	/** A value of input 1's timing as the stand-in reports it, e.g. "HORIZ_ACTIVE" */
	static String In(String Key) throws Exception
	{
		Properties P = new Properties();
		// The inprop reply is read as a properties text, one key=value per line.
		P.load(new ByteArrayInputStream(Fixture.Switcher.Execute("inprop RGB 1").getBytes()));
		return P.getProperty("RGB_INPUT_TIMING_1_" + Key);
	}

	/** Timing field i (HFP HSYNC HBP HACT VFP VSYNC VBP VACT) */
	static JFormattedTextField Field(int i)
	{
		int[] Count = {0};
		// The one-element array is a counter the lambda can change; the predicate is true only for
		// the i-th field visited, so fields are numbered in the order Find walks the panel.
		return SwitcherFixture.Find(Frame.InputTimingPanel, JFormattedTextField.class, F -> Count[0]++ == i);
	}

	/** Types into a timing field and commits it, as Enter does */
	static void Type(int i, String Text) throws Exception
	{
		SwitcherFixture.Commit(Field(i), Text);
	}

	static void Click(Class<? extends javax.swing.AbstractButton> Type, String Text) throws Exception
	{
		SwitcherFixture.OnEdt(() -> SwitcherFixture.FindButton(Frame, Type, Text).doClick());
	}

	/** An arrow of the interactive adjustment by its name: 0 up, 1 right, 2 down, 3 left */
	static JButton Arrow(String Name)
	{
		return SwitcherFixture.Find(Frame.IntrAdjPanel, JButton.class, B -> Name.equals(B.getName()));
	}

	@Test
	public void TimingIsShownAndEditModeAppliesTheEditedValues() throws Exception
	{
		assertEquals(1024, Field(3).getValue());
		assertEquals(29.0, Field(6).getValue());
		assertEquals("48363", Frame.InputHFREQLabel.getText());
		// The first click enters edit mode and disables Load; the second click leaves edit mode
		// and sends all eight fields in one intm command.
		Click(JCheckBox.class, "Edit");
		assertFalse(SwitcherFixture.FindButton(Frame, JButton.class, "Load").isEnabled());
		Type(3, "1032");
		Type(6, "28.5");
		Click(JCheckBox.class, "Edit");
		// Only HACT and VBP differ from the starting 24 136 160 1024 3.0 6.0 29.0 768.
		assertEquals("intm RGB 1 24 136 160 1032 3.0 6.0 28.5 768", Fixture.LastSince(Mark, "intm"));
		assertEquals("1032", In("HORIZ_ACTIVE"));
		assertEquals("28.5", In("VERT_BACK_PORCH"));
		assertEquals(1032, Field(3).getValue());
		assertTrue(SwitcherFixture.FindButton(Frame, JButton.class, "Load").isEnabled());
	}

	@Test
	public void EditModeKeepsTheShownValueForWhatItCannotRead() throws Exception
	{
		Click(JCheckBox.class, "Edit");
		Type(0, "abc");
		Type(1, "");
		Type(3, "1032.7");
		Type(4, "3.5");
		Type(7, "770x");
		// "770x" gives 770, so a leading number is read and the rest is dropped; "1032.7" becomes
		// 1032, and "3.5" stays 3.5 in the VFP field.
		Click(JCheckBox.class, "Edit");
		// no number: the shown value stays; integer fields drop a fraction; VFP/VSYNC/VBP keep it
		assertEquals("intm RGB 1 24 136 160 1032 3.5 6.0 29.0 770", Fixture.LastSince(Mark, "intm"));
		assertEquals("24", In("HORIZ_FRONT_PORCH"));
		assertEquals("3.5", In("VERT_FRONT_PORCH"));
	}

	@Test
	public void ArrowsNudgeTheTopLeftCornerAndTheWindowShowsItAfterARelease() throws Exception
	{
		assertFalse(Arrow("3").isEnabled());
		Click(JCheckBox.class, "Enable");
		assertEquals("ON", In("INTR_BORDER"));
		// left and up move the corner outward, the back porches give way
		SwitcherFixture.Click(Arrow("3"), MouseEvent.BUTTON1);
		SwitcherFixture.Click(Arrow("0"), MouseEvent.BUTTON1);
		assertEquals("intminad RGB 1 I", Fixture.LastSince(Mark, "intminad"));
		// Each step moves one pixel and keeps the totals: HBP 160 to 159 and HACT 1024 to 1025
		// still add up to 1184, and VBP 29 plus VACT 768 still add up to 797.
		assertEquals("159 1025 28 769", In("HORIZ_BACK_PORCH") + " " + In("HORIZ_ACTIVE") + " " + In("VERT_BACK_PORCH") + " " + In("VERT_ACTIVE"));
		assertEquals("159 1025 28.0 769", Field(2).getValue() + " " + Field(3).getValue() + " " + Field(6).getValue() + " " + Field(7).getValue());
		// right and down move it back
		SwitcherFixture.Click(Arrow("1"), MouseEvent.BUTTON1);
		SwitcherFixture.Click(Arrow("2"), MouseEvent.BUTTON1);
		assertEquals("intminad RGB 1 M", Fixture.LastSince(Mark, "intminad"));
		// The starting timing is back, so right and down exactly undo left and up.
		assertEquals("160 1024 29.0 768", Field(2).getValue() + " " + Field(3).getValue() + " " + Field(6).getValue() + " " + Field(7).getValue());
		Click(JCheckBox.class, "Enable");
		assertEquals("intminbd 1 OFF", Fixture.LastSince(Mark, "intminbd"));
		assertEquals("OFF", In("INTR_BORDER"));
		assertFalse(Arrow("1").isEnabled());
	}

	@Test
	public void PhaseSpinnerSetsAndShowsTheInputPhase() throws Exception
	{
		JSpinner Spinner = SwitcherFixture.Find(Frame, JSpinner.class, S -> true);
		SwitcherFixture.OnEdt(() -> Spinner.setValue(40));
		assertEquals("inphase 1 40", Fixture.LastSince(Mark, "inphase"));
		// The property holds more than one value; only its first one is the phase.
		assertEquals("40", Fixture.Prop("SWITCH_INPUT_PHASE").split(" ")[0]);
		Fixture.Switcher.Execute("inphase 1 12");
		SwitcherFixture.OnEdt(() -> Fixture.Applet.pCmdDispatcher.CurrentWindowChanged(0));
		assertEquals(12, Spinner.getValue());
	}

	@Test
	public void TimingListLoadsSavesWithANameAndDeletes() throws Exception
	{
		SwitcherFixture.OnEdt(() -> List.setSelectedIndex(0));
		// Index 0 is slot 1, a 640-wide timing, and Load applies it to the input and the fields.
		Click(JButton.class, "Load");
		assertEquals("640", In("HORIZ_ACTIVE"));
		assertEquals(640, Field(3).getValue());

		SwitcherFixture.OnEdt(() -> List.setSelectedIndex(119));
		// Later is used because the confirm and name dialogs block the click, so Answer can reply
		// to them while the click waits.
		SwitcherFixture.Later(() -> SwitcherFixture.FindButton(Frame, JButton.class, "Save").doClick());
		SwitcherFixture.Answer("Save Entry", null, "Yes");
		SwitcherFixture.Answer("Save timing to the slot 120", "My 640 mode", "OK");
		// List items read "slot. name " with a trailing space after the name.
		SwitcherFixture.Await("the saved entry", () -> "120. My 640 mode ".equals(List.getItemAt(119)));
		assertTrue(Fixture.Switcher.Execute("tmlist").contains("\n120: My 640 mode 16 96 48 640 10 2 33 480 31469 5 0 0 0 60\n"));

		SwitcherFixture.Later(() -> SwitcherFixture.FindButton(Frame, JButton.class, "Delete").doClick());
		SwitcherFixture.Answer("Delete Entry", null, "Yes");
		SwitcherFixture.Await("the deleted entry", () -> "120. <empty>".equals(List.getItemAt(119)));
		assertTrue(Fixture.Switcher.Execute("tmlist").contains("\n120: -\n"));
	}

	@Test
	public void TimingListReadsItsLineFormatsAndKeepsLowEntriesReadOnly() throws Exception
	{
		// The first line is a header, and each further line is "slot: name values".
		SwitcherFixture.OnEdt(() -> Frame.pTimingListPanel.SetList(new String[]{"Timing list", "1: VESA 1 2 3 4 5 6 7 8 9 5 0 0 0 60",
			"2: 1 2 3 4 5 6 7 8 9 5 0 0 0 60", "3: -", "4: My Own Mode 1 2 3 4 5 6 7 8 9 5 0 0 0 60", "5: 1 2 3", "6: Lost 1 2 3 4 5 6 7 8 9 5 0 0 0 60"}));
		// A line with no name shows as <nameless>, "-" shows as <empty>, and a name of several
		// words is kept whole.
		assertEquals("1. VESA|2. <nameless>|3. <empty>|4. My Own Mode ", List.getItemAt(0) + "|" + List.getItemAt(1) + "|" + List.getItemAt(2) + "|" + List.getItemAt(3));
		// a line of too few values ends the list and disables it
		assertEquals(4, List.getItemCount());
		assertFalse(List.isEnabled());

		// Reloads the switcher's real list, so index 4 is slot 5 again.
		SwitcherFixture.OnEdt(() -> Fixture.Applet.pCmdDispatcher.CurrentWindowChanged(0));
		SwitcherFixture.OnEdt(() -> List.setSelectedIndex(4));
		SwitcherFixture.Later(() -> SwitcherFixture.FindButton(Frame, JButton.class, "Save").doClick());
		SwitcherFixture.Answer("Can not save entry", null, "OK");
		SwitcherFixture.Later(() -> SwitcherFixture.FindButton(Frame, JButton.class, "Delete").doClick());
		SwitcherFixture.Answer("Can not delete entry", null, "OK");
		// Both refusals happen before anything is sent, and slot 5 keeps its entry on the
		// switcher.
		assertEquals(null, Fixture.LastSince(Mark, "insave"));
		assertEquals(null, Fixture.LastSince(Mark, "tmdel"));
		assertTrue(Fixture.Switcher.Execute("tmlist").contains("\n5: CEA_1920x1080 "));
	}
}
