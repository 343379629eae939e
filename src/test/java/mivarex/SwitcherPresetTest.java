/*
 * Drives presets and port names on an 8 x 8 switcher through the main window's routing matrix and
 * the windows its icon buttons open. Each preset test first sets the live routing and some presets
 * with commands sent straight to the switcher and has the applet reread them. It then works the
 * Load Preset or Create preset mode window and compares the switcher's routing property, the
 * matrix's shown routing and the preset list lines. CommandsSince proves that preview and a
 * declined save send nothing, and blocking dialogs are clicked with Later and answered with
 * Answer.
 */
package mivarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Presets (load, preview, create mode: save, overwrite, delete) and port names, driven through the
 * applet's own controls against the switcher stand-in (8 x 8).
 */
public class SwitcherPresetTest
{
	static SwitcherFixture Fixture;
	static RoutingMatrix Matrix;

	@BeforeClass
	public static void StartApplet() throws Exception
	{
		Fixture = SwitcherFixture.Start("127.0.0.20", null);
		// The matrix is found once in the main window; every test clicks and reads this one.
		Matrix = SwitcherFixture.Find(Fixture.Applet.MortonFrame, RoutingMatrix.class, M -> true);
	}

	@AfterClass
	public static void StopApplet() throws Exception
	{
		Fixture.Stop();
	}

	/** Presses one of the main window's icon buttons and waits for the window it opens */
	static Window Open(String Tooltip, String Title) throws Exception
	{
		// Looks for any AbstractButton, so an icon that is a toggle button matches as well as a
		// JButton.
		SwitcherFixture.OnEdt(SwitcherFixture.FindButton(Fixture.Applet.MortonFrame.getContentPane(), AbstractButton.class, Tooltip)::doClick);
		return SwitcherFixture.WaitWindow(Title);
	}

	static JButton Button(Window Frame, String Text)
	{
		return SwitcherFixture.FindButton(Frame, JButton.class, Text);
	}

	/** Commands from another client, then the applet rereads the presets and the routing */
	static void Switcher(String... Commands) throws Exception
	{
		for(String Command : Commands) Fixture.Switcher.Execute(Command);
		// Rereads the presets on the event thread, then the routing through
		// CurrentWindowChanged(0).
		SwitcherFixture.OnEdt(() -> Fixture.Applet.InitPresets(Fixture.Applet.pSwitchCmdManager));
		Fixture.Applet.pCmdDispatcher.CurrentWindowChanged(0);
	}

	static String PresetLine(String Command, int Preset)
	{
		return Fixture.Switcher.Execute(Command).split("\n")[Preset];
	}

	/** The commands received since then, but for the reads */
	static List<String> CommandsSince(int Count)
	{
		// Copied first, so commands that arrive later cannot change the list under removeIf; the
		// property reads are dropped, leaving only the commands that change something.
		List<String> Commands = new ArrayList<String>(Fixture.Switcher.Received);
		Commands = Commands.subList(Count, Commands.size());
		Commands.removeIf(C -> C.equals("switchprop") || C.equals("sysprop"));
		return Commands;
	}

	@Test
	public void LoadPresetRecallsTheChosenPreset() throws Exception
	{
		// CONFIRMPSAVEONEOUTPUT takes a preset, an input and an output, so preset 2 routes input 5
		// to output 1 and input 6 to output 3. Loaded over the live route 1 ALL, it gives 5 1 6 1
		// 1 1 1 1, because outputs the preset leaves out keep input 1.
		Switcher("route 1 ALL", "CONFIRMPSAVEONEOUTPUT 2 5 1", "CONFIRMPSAVEONEOUTPUT 2 6 3", "namepreset 2 Studio");
		Window Frame = Open("Load preset", "Load Preset");
		JComboBox<?> List = SwitcherFixture.Find(Frame, JComboBox.class, B -> true);
		assertEquals("2. Studio", List.getItemAt(1));
		// Index 1 is preset 2; the window is hidden so that the next Open shows it again.
		SwitcherFixture.OnEdt(() -> {List.setSelectedIndex(1); Button(Frame, "Load").doClick(); Frame.setVisible(false);});
		assertEquals("5 1 6 1 1 1 1 1", Fixture.Prop("SWITCH_OUTPUT_ROUTNG"));
		assertArrayEquals(new int[]{5, 1, 6, 1, 1, 1, 1, 1}, Matrix.GetOutputRouting());
	}

	@Test
	public void PreviewShowsAPresetsRoutingWithoutSendingAnything() throws Exception
	{
		// Preset 7 routes input 4 to output 2, and preset 8 routes input 3 to output 8; while
		// previewing, outputs that a preset leaves out show 0.
		Switcher("route 2 ALL", "CONFIRMPSAVEONEOUTPUT 7 4 2", "CONFIRMPSAVEONEOUTPUT 8 3 8");
		Window Frame = Open("Load preset", "Load Preset");
		JComboBox<?> List = SwitcherFixture.Find(Frame, JComboBox.class, B -> true);
		JCheckBox Preview = SwitcherFixture.FindButton(Frame, JCheckBox.class, "Preview preset's routing");
		int Before = Fixture.Switcher.Received.size();
		SwitcherFixture.OnEdt(() -> {List.setSelectedIndex(6); Preview.doClick();});
		assertArrayEquals(new int[]{0, 4, 0, 0, 0, 0, 0, 0}, Matrix.GetOutputRouting());
		SwitcherFixture.OnEdt(() -> List.setSelectedIndex(7));
		assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 3}, Matrix.GetOutputRouting());
		// a click on the previewed matrix routes nothing
		SwitcherFixture.Click(SwitcherFixture.Cell(Matrix, 1, 5), MouseEvent.BUTTON1);
		// Neither the previews nor the matrix click sent a command, and the live routing is still
		// input 2 on every output.
		assertEquals(new ArrayList<String>(), CommandsSince(Before));
		assertEquals("2 2 2 2 2 2 2 2", Fixture.Prop("SWITCH_OUTPUT_ROUTNG"));
		// Unchecking the preview brings the live routing back into the matrix.
		SwitcherFixture.OnEdt(() -> {Preview.doClick(); Frame.setVisible(false);});
		assertArrayEquals(new int[]{2, 2, 2, 2, 2, 2, 2, 2}, Matrix.GetOutputRouting());
	}

	@Test
	public void CtrlZAfterLoadingAPreviewedPresetPutsTheLiveRoutingBack() throws Exception
	{
		Switcher("route 3 ALL", "CONFIRMPSAVEONEOUTPUT 10 5 1");
		Window Frame = Open("Load preset", "Load Preset");
		JComboBox<?> List = SwitcherFixture.Find(Frame, JComboBox.class, B -> true);
		JCheckBox Preview = SwitcherFixture.FindButton(Frame, JCheckBox.class, "Preview preset's routing");
		// Previews preset 10 (input 5 to output 1) and then loads it over the live input 3.
		SwitcherFixture.OnEdt(() -> {List.setSelectedIndex(9); Preview.doClick(); Button(Frame, "Load").doClick(); Frame.setVisible(false);});
		assertEquals("5 3 3 3 3 3 3 3", Fixture.Prop("SWITCH_OUTPUT_ROUTNG"));
		// Ctrl+Z sent to the matrix puts back the routing from before the load.
		SwitcherFixture.OnEdt(() -> Matrix.dispatchEvent(new KeyEvent(Matrix, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
			KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, 'z')));
		assertEquals("3 3 3 3 3 3 3 3", Fixture.Prop("SWITCH_OUTPUT_ROUTNG"));
	}

	@Test
	public void CreatePresetModeEditsWithoutRoutingSavesANamedPresetAndDeletesIt() throws Exception
	{
		// Preset 4 is deleted first so that Save needs no overwrite question.
		Switcher("route 3 ALL", "CONFIRMPDELONEPRESETALL 4");
		Window Frame = Open("Create preset", "Create preset mode");
		// In create mode the clicks change only the shown routing, setting output 1 to input 7 and
		// output 2 to input 8, while the switcher's routing stays at input 3.
		SwitcherFixture.Click(SwitcherFixture.Cell(Matrix, 1, 7), MouseEvent.BUTTON1);
		SwitcherFixture.Click(SwitcherFixture.Cell(Matrix, 2, 8), MouseEvent.BUTTON1);
		assertEquals("3 3 3 3 3 3 3 3", Fixture.Prop("SWITCH_OUTPUT_ROUTNG"));
		assertArrayEquals(new int[]{7, 8, 3, 3, 3, 3, 3, 3}, Matrix.GetOutputRouting());
		JComboBox<?> List = SwitcherFixture.Find(Frame, JComboBox.class, B -> true);
		SwitcherFixture.OnEdt(() -> List.setSelectedIndex(3));
		// an empty preset is saved without asking
		SwitcherFixture.Later(Button(Frame, "Save")::doClick);
		SwitcherFixture.Answer("as preset 4", "Studio B", "OK");
		SwitcherFixture.Await("the preset list to show the saved preset", () -> "4. Studio B".equals(List.getItemAt(3)));
		// The saved preset is the shown routing: inputs 7 and 8, then input 3 on the rest.
		assertEquals("4. 7 8 3 3 3 3 3 3", PresetLine("switchprstroutes", 4));
		assertEquals("4. Studio B", PresetLine("switchprstnames", 4));
		// deleted while the preset's routing is on view: the preset lists are refilled all the same
		SwitcherFixture.OnEdt(SwitcherFixture.FindButton(Frame, JCheckBox.class, "Show preset's routings")::doClick);
		SwitcherFixture.Later(Button(Frame, "Delete")::doClick);
		SwitcherFixture.Answer("Delete entry 4", null, "OK");
		SwitcherFixture.Await("the preset list to show the preset empty", () -> "4. <empty>".equals(List.getItemAt(3)));
		assertEquals("4. 0 0 0 0 0 0 0 0", PresetLine("switchprstroutes", 4));
		// Exit leaves create mode, and the matrix shows the switcher's live routing again.
		SwitcherFixture.OnEdt(Button(Frame, "Exit")::doClick);
		assertEquals("3 3 3 3 3 3 3 3", Fixture.Prop("SWITCH_OUTPUT_ROUTNG"));
		assertArrayEquals(new int[]{3, 3, 3, 3, 3, 3, 3, 3}, Matrix.GetOutputRouting());
	}

	@Test
	public void SavingOverAUsedPresetAsksFirst() throws Exception
	{
		// Preset 5 is used (input 2 to output 1) but has no name, so it is listed as nameless and
		// Save asks before overwriting it.
		Switcher("route 4 ALL", "CONFIRMPSAVEONEOUTPUT 5 2 1");
		Window Frame = Open("Create preset", "Create preset mode");
		JComboBox<?> List = SwitcherFixture.Find(Frame, JComboBox.class, B -> true);
		SwitcherFixture.OnEdt(() -> List.setSelectedIndex(4));
		assertEquals("5. <nameless>", List.getSelectedItem());
		int Before = Fixture.Switcher.Received.size();
		SwitcherFixture.Later(Button(Frame, "Save")::doClick);
		SwitcherFixture.Answer("Save preset", null, "No");
		// An empty task on the event thread returns only after the No answer has been handled, so
		// no command can still be pending when the list is checked.
		SwitcherFixture.OnEdt(() -> {});
		assertEquals(new ArrayList<String>(), CommandsSince(Before));
		SwitcherFixture.Later(Button(Frame, "Save")::doClick);
		// Yes leads on to the name dialog. With nothing typed, the name is stored as "", and since
		// no cell was clicked, the saved routing is the live input 4 on all outputs.
		SwitcherFixture.Answer("Save preset", null, "Yes");
		SwitcherFixture.Answer("as preset 5", null, "OK");
		SwitcherFixture.Await("the preset to be overwritten", () -> PresetLine("switchprstroutes", 5).equals("5. 4 4 4 4 4 4 4 4"));
		assertEquals("5. \"\"", PresetLine("switchprstnames", 5));
		SwitcherFixture.OnEdt(Button(Frame, "Exit")::doClick);
	}

	/** Picks the port in the number box, and types the name and Enter into the name field */
	static void Name(JComboBox<?> NumberBox, String Port, JTextField Field, String Name) throws Exception
	{
		// Number box items carry a leading space; postActionEvent fires the field's action
		// listeners as Enter would.
		SwitcherFixture.OnEdt(() -> {NumberBox.setSelectedItem(" " + Port); Field.setText(Name); Field.postActionEvent();});
	}

	static boolean Shown(Container Names, String Name)
	{
		// Any JLabel under the panel with exactly that text counts as shown.
		return SwitcherFixture.Find(Names, JLabel.class, L -> L.getText().equals(Name)) != null;
	}

	@Test
	public void EnterNamesTheInputAndTheOutputChosenInTheNumberBoxes() throws Exception
	{
		Window Frame = Open("Configuration", "Configuration");
		LinxDVI A = Fixture.Applet;
		// Each name is stored per port, in properties such as SWITCH_INPUT3_NAME, and appears in
		// the matrix's input or output name panel.
		Name(A.InputNumBox, "3", A.InputNameField, "Camera 3");
		Name(A.OutputNumBox, "5", A.OutputNameField, "Projector");
		assertEquals("Camera 3", Fixture.Prop("SWITCH_INPUT3_NAME"));
		assertEquals("Projector", Fixture.Prop("SWITCH_OUTPUT5_NAME"));
		assertTrue(Shown(Matrix.GetInputNamesPanel(), "Camera 3"));
		assertTrue(Shown(Matrix.GetOutputNamesPanel(), "Projector"));
		// Hidden so that the window is ready for the next Open.
		SwitcherFixture.OnEdt(() -> Frame.setVisible(false));
	}

	@Test
	public void NumberBoxShowsThePortsNameAndAnEmptyNameClearsIt() throws Exception
	{
		LinxDVI A = Fixture.Applet;
		// Choosing another port refills the name field with that port's name: input 1 has none and
		// shows "", while input 2 shows Desk. An empty name is stored as "" and removes the label
		// from the matrix.
		Name(A.InputNumBox, "2", A.InputNameField, "Desk");
		SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" 1"));
		assertEquals("", A.InputNameField.getText());
		SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" 2"));
		assertEquals("Desk", A.InputNameField.getText());
		Name(A.InputNumBox, "2", A.InputNameField, "");
		assertEquals("\"\"", Fixture.Prop("SWITCH_INPUT2_NAME"));
		assertFalse(Shown(Matrix.GetInputNamesPanel(), "Desk"));
	}
}
