/*
 * Opens the output timing and scaler windows for output 5 once and reuses them in every test.
 * Before each test, output 5 is put back to list entry 5 in bypass mode. Each test then drives the
 * windows' controls and checks the commands the switcher received since a mark, or the values it
 * now reports. Out parses the switcher's outprop reply, Field picks timing fields by their order,
 * and Refresh makes the applet reread after commands sent straight to the switcher. The last test
 * starts a 10 x 10 applet of its own and stops it in a finally block.
 */
package mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The output timing and scaler windows of the switcher control panel for scaler output 5 (fed by
 * DVI input 5), driven through their own controls against the switcher stand-in.
 */
public class OutputTimingFrameTest
{
	static SwitcherFixture Fixture;
	static OutputTimingFrame Frame;
	static ScalerSetupFrame Scaler;
	static JComboBox<?> List, SyncFormat;
	/**
	 * Size of the switcher's received-command list before the current test's reset; LastSince
	 * reads only the commands after it.
	 */
	static int Mark;

	@BeforeClass
	public static void StartApplet() throws Exception
	{
		// Adds timing list entries 6 and 7, which OnlyFiveWireProgressiveEntriesCanBeLoaded uses
		// as the interlaced entry and the 3-wire entry.
		Fixture = SwitcherFixture.Start("127.0.0.32", "TIMING_SLOT_6=CEA_1080i 88 44 148 1920 2 5 15 540 33750 5 1 1 1 30\n"
			+ "TIMING_SLOT_7=Three_wire 16 96 48 640 10 2 33 480 31469 3 0 0 0 60\n");
		Frame = Fixture.Applet.pOutputTimingFrame;
		Scaler = Fixture.Applet.pScalerFrame;
		// Number box items carry a leading space; output 5 must be chosen before the buttons are
		// clicked so that both windows open for it, as the awaited titles show.
		SwitcherFixture.OnEdt(() -> Fixture.Applet.OutputNumBox.setSelectedItem(" 5"));
		// Find also searches components that are not showing yet, so the two combo boxes are told
		// apart by their first item before any window opens.
		List = SwitcherFixture.Find(Frame, JComboBox.class, B -> "1. VESA_640x480".equals(B.getItemAt(0)));
		SyncFormat = SwitcherFixture.Find(Frame, JComboBox.class, B -> "3-Wire".equals(B.getItemAt(0)));
		SwitcherFixture.OnEdt(Fixture.Applet.OutpTmgBtn::doClick);
		SwitcherFixture.OnEdt(Fixture.Applet.ScalerBtn::doClick);
		SwitcherFixture.WaitWindow("Output timing 5");
		SwitcherFixture.WaitWindow("Output 5 Scaler Control");
	}

	@AfterClass
	public static void StopApplet() throws Exception
	{
		Fixture.Stop();
	}

	@Before
	public void ResetOutput() throws Exception
	{
		// Taken before the reset, so the reset's own commands also fall after the mark; LastSince
		// returns the last match, so a test's later commands still win.
		Mark = Fixture.Switcher.Received.size();
		// list entry 5 is the stand-in's starting output timing, 1920x1080
		Fixture.Switcher.Execute("optmload 5 5");
		Fixture.Switcher.Execute("opsmode 5 bypass");
		Refresh();
	}

	static void Refresh() throws Exception
	{
		// Run on the event thread; makes the applet reread the switcher's values into its controls
		// after commands sent straight to the switcher.
		SwitcherFixture.OnEdt(() -> Fixture.Applet.pCmdDispatcher.CurrentWindowChanged(0));
	}

	/** A value of output 5 as the stand-in reports it, e.g. "HORIZ_ACTIVE" or "OPMODE" */
	static String Out(String Key) throws Exception
	{
		Properties P = new Properties();
		P.load(new ByteArrayInputStream(Fixture.Switcher.Execute("outprop 5").getBytes()));
		// The OPMODE scale mode is kept under the WINDOW_5_ prefix and every other key under
		// DVI_OUTPUT_TIMING_5_; a key that is absent gives null.
		return P.getProperty((Key.equals("OPMODE") ? "WINDOW_5_" : "DVI_OUTPUT_TIMING_5_") + Key);
	}

	static JFormattedTextField Field(int i)
	{
		// A one-element array because the lambda may only capture an effectively final local. The
		// predicate counts every formatted field that Find visits, depth-first in child order, and
		// matches the i-th counting from zero, so Field(3) is the fourth field, holding 1920 after
		// the reset.
		int[] Count = {0};
		return SwitcherFixture.Find(Frame.OutputTimingPanel, JFormattedTextField.class, F -> Count[0]++ == i);
	}

	static void Click(java.awt.Container Root, Class<? extends javax.swing.AbstractButton> Type, String Text) throws Exception
	{
		SwitcherFixture.OnEdt(() -> SwitcherFixture.FindButton(Root, Type, Text).doClick());
	}

	@Test
	public void OutputTimingIsShownAndEditModeAppliesTheEditedValues() throws Exception
	{
		assertEquals(1920, Field(3).getValue());
		assertEquals("5-Wire|+|67500|60|NO", SyncFormat.getSelectedItem() + "|" + Frame.HSyncPolBtn.getText() + "|" + Frame.HFreqField.getValue()
			+ "|" + Frame.VFreqLabel.getText() + "|" + Frame.IntrLabel.getText());
		// The first click enters edit mode, which disables the timing list; the second click below
		// leaves it and sends one optm command with all the edited values.
		Click(Frame, JCheckBox.class, "Edit");
		assertFalse(List.isEnabled());
		SwitcherFixture.Commit(Field(3), "1600");
		SwitcherFixture.OnEdt(() -> {Frame.HSyncPolBtn.doClick(); SyncFormat.setSelectedItem("4-Wire");});
		SwitcherFixture.Commit(Frame.HFreqField, "60000");
		Click(Frame, JCheckBox.class, "Edit");
		// "optm " with its trailing space keeps optmload lines out of the match. Fields four and
		// ten to thirteen carry the edits: width 1600, horizontal frequency 60000, sync format 4
		// (4-Wire), horizontal polarity 0 after + flipped to -, and vertical polarity 1 unchanged.
		// Fields five to seven go out as decimals.
		assertEquals("optm 5 88 44 148 1600 4.0 5.0 36.0 1080 60000 4 0 1 0", Fixture.LastSince(Mark, "optm"));
		assertEquals("1600 4 0 1 60000", Out("HORIZ_ACTIVE") + " " + Out("SYNC_FORMAT") + " " + Out("HORIZ_SYNC_POLARITY") + " "
			+ Out("VERT_SYNC_POLARITY") + " " + Out("HORIZ_FREQUENCY"));
		assertEquals("4-Wire|-|60000", SyncFormat.getSelectedItem() + "|" + Frame.HSyncPolBtn.getText() + "|" + Frame.HFreqField.getValue());
		assertTrue(List.isEnabled());
	}

	@Test
	public void OutsideEditModeTheSyncControlsKeepTheSwitchersValues() throws Exception
	{
		// Outside edit mode both changes are undone at once and no optm is sent.
		SwitcherFixture.OnEdt(() -> {Frame.HSyncPolBtn.doClick(); SyncFormat.setSelectedItem("3-Wire");});
		assertEquals("+", Frame.HSyncPolBtn.getText());
		assertEquals("5-Wire", SyncFormat.getSelectedItem());
		assertFalse(Frame.HFreqField.isEditable());
		assertFalse(Field(3).isEditable());
		assertEquals(null, Fixture.LastSince(Mark, "optm"));
	}

	@Test
	public void AnUnknownSyncFormatLeavesTheControlsWorking() throws Exception
	{
		// Sync format code 0 matches no combo item, so the box keeps showing 5-Wire and rejects a
		// change outside edit mode; an unchanged edit round trip then sends 5.
		Fixture.Switcher.Execute("optm 5 88 44 148 1920 4 5 36 1080 67500 0 1 1 0");
		Refresh();
		SwitcherFixture.OnEdt(() -> SyncFormat.setSelectedItem("3-Wire"));
		assertEquals("5-Wire", SyncFormat.getSelectedItem());
		Click(Frame, JCheckBox.class, "Edit");
		Click(Frame, JCheckBox.class, "Edit");
		assertEquals("optm 5 88 44 148 1920 4.0 5.0 36.0 1080 67500 5 1 1 0", Fixture.LastSince(Mark, "optm"));
	}

	@Test
	public void OutputTimingListLoadsSavesAndDeletes() throws Exception
	{
		// Index 1 is list entry 2; Load sends optmload 5 2, and its width of 800 shows both in the
		// switcher and in the field.
		SwitcherFixture.OnEdt(() -> List.setSelectedIndex(1));
		Click(Frame, JButton.class, "Load");
		assertEquals("optmload 5 2", Fixture.LastSince(Mark, "optmload"));
		assertEquals("800", Out("HORIZ_ACTIVE"));
		assertEquals(800, Field(3).getValue());

		// Index 149 is slot 150. Save opens a modal dialog, so it is clicked with Later and
		// answered from this thread. An empty name is listed as "<nameless>", and the slot holds
		// the 800-wide timing loaded above.
		SwitcherFixture.OnEdt(() -> List.setSelectedIndex(149));
		SwitcherFixture.Later(() -> SwitcherFixture.FindButton(Frame, JButton.class, "Save").doClick());
		SwitcherFixture.Answer("Save timing to the slot 150", "", "OK");
		SwitcherFixture.Await("the saved entry", () -> "150. <nameless>".equals(List.getItemAt(149)));
		assertTrue(Fixture.Switcher.Execute("tmlist").contains("\n150: 40 128 88 800 1 4 23 600 37879 5 1 1 0 60\n"));

		// Delete asks only for Yes and has no text field to fill; it then sends tmdel, and the
		// list shows the slot empty.
		SwitcherFixture.Later(() -> SwitcherFixture.FindButton(Frame, JButton.class, "Delete").doClick());
		SwitcherFixture.Answer("Delete Entry", null, "Yes");
		SwitcherFixture.Await("the deleted entry", () -> "150. <empty>".equals(List.getItemAt(149)));
		assertEquals("tmdel 150", Fixture.LastSince(Mark, "tmdel"));
	}

	@Test
	public void OnlyFiveWireProgressiveEntriesCanBeLoaded() throws Exception
	{
		JButton Load = SwitcherFixture.FindButton(Frame, JButton.class, "Load");
		// entry 6 is interlaced, 7 has 3-wire sync, 8 is empty
		for(int Entry : new int[]{6, 7, 8, 2})
		{
			// Entry is a new effectively final variable in each iteration, so the lambda can
			// capture it; Entry - 1 turns the 1-based entry into a list index.
			SwitcherFixture.OnEdt(() -> List.setSelectedIndex(Entry - 1));
			assertEquals("entry " + Entry, Entry == 2, Load.isEnabled());
		}
	}

	@Test
	public void ScaleModeIsSentAndReadBack() throws Exception
	{
		// Each radio button sends opsmode with its mode word. OPMODE reads back 1 for Max.
		// Vertical and 3 for Fill, and a mode set from the switcher selects the matching button
		// after Refresh.
		Click(Scaler, JRadioButton.class, "Max. Vertical");
		assertEquals("opsmode 5 max_vert", Fixture.LastSince(Mark, "opsmode"));
		assertEquals("1", Out("OPMODE"));
		Click(Scaler, JRadioButton.class, "Fill");
		assertEquals("3", Out("OPMODE"));
		Fixture.Switcher.Execute("opsmode 5 max_horiz");
		Refresh();
		assertTrue(SwitcherFixture.FindButton(Scaler, JRadioButton.class, "Max. Horizontal").isSelected());
	}

	@Test
	public void PreviewSizesItsWindowsFromTheOutputAndInputTimings() throws Exception
	{
		// output 1920x1080, input 1024x768: mode, window 1 (image) and window 2 (output) as x,y,w,h, labels
		String[][] Cases = {
			{"Bypass/No Scaling", "0,0,1024,768", null, "- 1024 x 768 -"},
			{"Max. Vertical", "240,0,1440,1080", "0,0,1920,1080", " 1920 x 1080 1024 x 768 1440 x 1080"},
			{"Max. Horizontal", "0,180,1920,1080", "0,0,1920,1440", " 1920 x 1080 1024 x 768 1920 x 1440"},
			{"Fill", "0,0,1920,1080", "0,0,1920,1080", " 1920 x 1080 1024 x 768 1920 x 1080"}};
		// Scaling 1024x768 to the full height of 1080 gives a width of 1024*1080/768 = 1440,
		// centred in 1920 at (1920-1440)/2 = 240. Scaling to the full width of 1920 gives a height
		// of 1440, and 180 is half of 1440-1080. Bypass has no window 2 to check.
		for(String[] Case : Cases)
		{
			Click(Scaler, JRadioButton.class, Case[0]);
			assertEquals(Case[0], Case[1], Window(1));
			if(Case[2] != null) assertEquals(Case[0], Case[2], Window(2));
			assertEquals(Case[0], Case[3], Scaler.OutpResLabel.getText() + " " + Scaler.InpResLabel.getText() + " " + Scaler.OptimResLabel.getText());
			// Turns "x,y,w,h" into the effective-size label text; for example, "240,0,1440,1080"
			// becomes "Effective: 1440 x 1080". That label is then looked for anywhere under the
			// scaler window.
			String Size = Case[1].replaceAll("^\\d+,\\d+,(\\d+),(\\d+)$", "Effective: $1 x $2");
			assertTrue(Case[0], SwitcherFixture.Find(Scaler, JLabel.class, L -> Size.equals(L.getText())) != null);
		}
	}

	static String Window(int Number)
	{
		Point P = Scaler.pVirtualPanel.VGetPosition(Number);
		Dimension D = Scaler.pVirtualPanel.VGetSize(Number);
		return P.x + "," + P.y + "," + D.width + "," + D.height;
	}

	@Test
	public void OutputAndInputTenReadTheirOwnTimings() throws Exception
	{
		// 10 x 10: scaler output 10 fed by RGB input 10
		SwitcherFixture Wide = SwitcherFixture.Start("127.0.0.37", "SWITCH_MATRIX_SIZE=10 10\nSWITCH_CARD_LAYOUT=31 31\n"
			+ "SWITCH_INPUT_CARD_TYPES=2 4 3 6 2\nSWITCH_OUTPUT_CARD_TYPES=1 5 7 9 7\n");
		try
		{
			// output 800x600 (list entry 2) in fill mode, input 640x480 (entry 1)
			for(String Cmd : new String[]{"optmload 10 2", "opsmode 10 fill", "inload RGB 10 1"}) Wide.Switcher.Execute(Cmd);
			SwitcherFixture.OnEdt(() -> Wide.Applet.OutputNumBox.setSelectedItem(" 10"));
			// GetTimingStr gives the first eight timing fields with a trailing space, with fields
			// five to seven as decimals, as in the optm commands.
			assertEquals("40 128 88 800 1.0 4.0 23.0 600 ", Wide.Applet.pOutputTimingFrame.OutputTimingPanel.GetTimingStr());
			assertTrue(SwitcherFixture.FindButton(Wide.Applet.pScalerFrame, JRadioButton.class, "Fill").isSelected());
			assertEquals("640 x 480", Wide.Applet.pScalerFrame.InpResLabel.getText());
		}
		finally
		{
			// Switches the second applet's sync off on the event thread before its switcher stops,
			// including when an assertion above failed.
			SwitcherFixture.OnEdt(() -> Wide.Applet.pCmdDispatcher.ParameterChanged(-1, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS, Boolean.FALSE));
			Wide.Switcher.Stop();
		}
	}
}
