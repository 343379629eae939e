/*
 * Checks the start-up of the control panel and its routing jobs. It drives clicks, keys, toggles
 * and the ruler dialog through the applet's own controls. Each check reads both sides: the
 * switcher's properties through Fixture.Prop, and the matrix's routing array. All tests share one
 * applet and one switcher started for the class, so the routing carries over between them. For
 * that reason the tests that depend on it first set a known state with "route 1 ALL".
 */
package mivarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start of the switcher control panel and the routing jobs, driven through the applet's own
 * controls against the switcher stand-in (a 6 x 4 matrix, so the size comes from the switcher).
 */
public class SwitcherRoutingTest
{
	static SwitcherFixture Fixture;
	static RoutingMatrix Matrix;

	@BeforeClass
	public static void StartApplet() throws Exception
	{
		// The matrix is 6 inputs by 4 outputs, which the first test expects back as
		// GetMatrixLayout() == Dimension(6, 4).
		Fixture = SwitcherFixture.Start("127.0.0.10", "SWITCH_MATRIX_SIZE=6 4\nSWITCH_CARD_LAYOUT=7 3\n"
			+ "SWITCH_INPUT_CARD_TYPES=2 4 3\nSWITCH_OUTPUT_CARD_TYPES=1 5\nSWITCH_INPUT_STATUS=1 1 1 1 1 1\nSYSTEM_MODEL_NAME=Test Matrix 6x4\n");
		Matrix = SwitcherFixture.Find(Fixture.Applet.MortonFrame, RoutingMatrix.class, M -> true);
	}

	@AfterClass
	public static void StopApplet() throws Exception
	{
		Fixture.Stop();
	}

	@Test
	public void StartShowsTheSwitchersMatrixAndRouting() throws Exception
	{
		assertTrue(Fixture.Applet.MortonFrame.isShowing());
		// The title is the model name with one blank on each side.
		assertEquals(" Test Matrix 6x4 ", Fixture.Applet.MortonFrame.getTitle());
		assertEquals(new java.awt.Dimension(6, 4), Matrix.GetMatrixLayout());
		// Cell takes the output, then the input. Output 4 and input 6 exist, but a 4-output matrix
		// has no output 5, so that cell is null.
		assertTrue(SwitcherFixture.Cell(Matrix, 4, 6) != null);
		assertEquals(null, SwitcherFixture.Cell(Matrix, 5, 1));
		Fixture.Switcher.Execute("outsrc 4 2");
		// A window change makes the applet read the routing again, so the change made directly on
		// the switcher shows. After "outsrc 4 2", index 3 holds 2.
		Fixture.Applet.pCmdDispatcher.CurrentWindowChanged(0);
		// The routing property lists the input for each output, separated by blanks, in output
		// order.
		assertEquals(Fixture.Prop("SWITCH_OUTPUT_ROUTNG"), Matrix.GetOutputRouting()[0] + " " + Matrix.GetOutputRouting()[1] + " "
			+ Matrix.GetOutputRouting()[2] + " " + Matrix.GetOutputRouting()[3]);
		assertEquals(2, Matrix.GetOutputRouting()[3]);
	}

	@Test
	public void LeftClickRoutesOneInputToOneOutput() throws Exception
	{
		// This is output 2 and input 5, so the change shows in the property's second field and in
		// index 1 of the array.
		SwitcherFixture.Click(SwitcherFixture.Cell(Matrix, 2, 5), MouseEvent.BUTTON1);
		assertEquals("5", Fixture.Prop("SWITCH_OUTPUT_ROUTNG").split(" ")[1]);
		assertEquals(5, Matrix.GetOutputRouting()[1]);
	}

	@Test
	public void RightClickRoutesToAllOutputsAndCtrlZPutsTheRoutingBack() throws Exception
	{
		// Sets a known state before the right-click: every output gets input 1, then output 3 gets
		// input 4, giving "1 1 4 1".
		Fixture.Switcher.Execute("route 1 ALL");
		Fixture.Switcher.Execute("outsrc 3 4");
		Fixture.Applet.pCmdDispatcher.CurrentWindowChanged(0);
		// A right-click on input 6 routes it to every output, whatever the cell's output.
		SwitcherFixture.Click(SwitcherFixture.Cell(Matrix, 1, 6), MouseEvent.BUTTON3);
		assertEquals("6 6 6 6", Fixture.Prop("SWITCH_OUTPUT_ROUTNG"));
		assertArrayEquals(new int[]{6, 6, 6, 6}, Matrix.GetOutputRouting());

		// Ctrl+Z restores the routing from before the right-click, including output 3's input 4.
		SwitcherFixture.OnEdt(() -> Matrix.dispatchEvent(new KeyEvent(Matrix, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
			KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, 'z')));
		assertEquals("1 1 4 1", Fixture.Prop("SWITCH_OUTPUT_ROUTNG"));
		assertArrayEquals(new int[]{1, 1, 4, 1}, Matrix.GetOutputRouting());
	}

	@Test
	public void OutputToggleDisablesAndEnablesTheOutput() throws Exception
	{
		// The toggle's action command is the output number. Output 3 is the third field of the
		// status property, which goes from 1 to 0 and back.
		JToggleButton Toggle = SwitcherFixture.Find(Fixture.Applet.MortonFrame.getContentPane(), JToggleButton.class, B -> B.getActionCommand().equals("3"));
		SwitcherFixture.OnEdt(Toggle::doClick);
		assertEquals("1 1 0 1", Fixture.Prop("SWITCH_OUTPUT_STATUS"));
		SwitcherFixture.OnEdt(Toggle::doClick);
		assertEquals("1 1 1 1", Fixture.Prop("SWITCH_OUTPUT_STATUS"));
		assertTrue(!Toggle.isSelected());
	}

	@Test
	public void RulerRoutesTheChosenOutputs() throws Exception
	{
		Fixture.Switcher.Execute("route 1 ALL");
		JButton Ruler = SwitcherFixture.FindButton(Fixture.Applet.MortonFrame.getContentPane(), JButton.class, "Route assignment ruler");
		SwitcherFixture.Later(Ruler::doClick);
		Window Dialog = SwitcherFixture.WaitWindow("Routing Ruler");
		List<JToggleButton> Buttons = new ArrayList<JToggleButton>();
		// The predicate is always false, because add returns true. So Find visits every toggle and
		// collects them in order without stopping at any.
		SwitcherFixture.Find(Dialog, JToggleButton.class, B -> !Buttons.add(B));
		// the input buttons come first, then the output buttons: input 3, outputs 2 and 4
		SwitcherFixture.OnEdt(() -> {Buttons.get(2).doClick(); Buttons.get(6 + 1).doClick(); Buttons.get(6 + 3).doClick();});
		SwitcherFixture.OnEdt(() -> SwitcherFixture.FindButton(Dialog, JButton.class, "Apply").doClick());
		// the ruler opens again until it is closed
		Window Again = SwitcherFixture.WaitWindow("Routing Ruler");
		SwitcherFixture.OnEdt(() -> SwitcherFixture.FindButton(Again, JButton.class, "Close").doClick());
		// Starting from all on input 1, only outputs 2 and 4 move to input 3.
		assertEquals("1 3 1 3", Fixture.Prop("SWITCH_OUTPUT_ROUTNG"));
		// The switcher already has the routing. The matrix shows it only later, so it is waited
		// for.
		SwitcherFixture.Await("the matrix to show the ruler's routing", () -> Matrix.GetOutputRouting()[3] == 3);
	}
}
