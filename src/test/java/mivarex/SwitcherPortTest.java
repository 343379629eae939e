package mivarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.renberen.gmodules.CJSlider;

/**
 * Input types (type icons, input source box, dual link), output link type and the cable EQ slider,
 * driven through the applet's own controls against the switcher stand-in (8 x 8, input cards
 * RGB/DVI, dual-link capable, DVI, HD-SDI; output cards DVI, dual-link capable, scaler, fiber).
 */
public class SwitcherPortTest
{
	static SwitcherFixture Fixture;
	static LinxDVI A;
	static CJSlider Slider;

	@BeforeClass
	public static void StartApplet() throws Exception
	{
		Fixture = SwitcherFixture.Start("127.0.0.21", null);
		A = Fixture.Applet;
		SwitcherFixture.OnEdt(SwitcherFixture.FindButton(A.MortonFrame.getContentPane(), JButton.class, "Configuration")::doClick);
		Slider = SwitcherFixture.Find(SwitcherFixture.WaitWindow("Configuration"), CJSlider.class, S -> true);
	}

	@AfterClass
	public static void StopApplet() throws Exception
	{
		Fixture.Stop();
	}

	/** The type icon of a port, in the input icon row or the output icon column */
	static JButton TypeIcon(Container Panel, int Port)
	{
		return SwitcherFixture.Find(Panel, JButton.class, B -> (Port + " ").equals(B.getName()));
	}

	static String PortType(String Key, int Port) throws Exception
	{
		return Fixture.Prop(Key).split(" ")[Port - 1];
	}

	@Test
	public void InputTypeIconStepsToTheNextType() throws Exception
	{
		Fixture.Switcher.Execute("insrc 1 DVI");
		A.pCmdDispatcher.CurrentWindowChanged(0);
		SwitcherFixture.OnEdt(TypeIcon(A.TypeContPanel, 1)::doClick);
		assertEquals("R", PortType("SWITCH_INPUT_PORT_TYPES", 1));
		assertEquals("RGB", A.InputTypeSelector.GetCurrentPortType(1));
		SwitcherFixture.OnEdt(TypeIcon(A.TypeContPanel, 1)::doClick);
		assertEquals("Y", PortType("SWITCH_INPUT_PORT_TYPES", 1));
		assertEquals("YPBPR", A.InputTypeSelector.GetCurrentPortType(1));
	}

	@Test
	public void DualLinkByTheIconAndBackByTheInputSourceBox() throws Exception
	{
		SwitcherFixture.OnEdt(TypeIcon(A.TypeContPanel, 3)::doClick);
		assertEquals("D2 D2", Fixture.Prop("SWITCH_INPUT_PORT_TYPES").split(" ", 3)[2].substring(0, 5));
		assertEquals("DUAL DVI", A.InputTypeSelector.GetCurrentPortType(3));
		// the second port of the pair is no longer a port of its own
		assertEquals(null, TypeIcon(A.TypeContPanel, 4));
		assertEquals(7, A.InputNumBox.getItemCount());
		SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" 3"));
		assertEquals("DUAL DVI", A.InputSrcSelBox.getSelectedItem());
		SwitcherFixture.OnEdt(() -> A.InputSrcSelBox.setSelectedItem("YPBPR"));
		assertEquals("Y", PortType("SWITCH_INPUT_PORT_TYPES", 3));
		assertEquals("D", PortType("SWITCH_INPUT_PORT_TYPES", 4));
		assertEquals("YPBPR", A.InputTypeSelector.GetCurrentPortType(3));
		assertEquals(8, A.InputNumBox.getItemCount());
	}

	@Test
	public void OutputLinkTypeByTheIconAndTheOutputSourceBox() throws Exception
	{
		SwitcherFixture.OnEdt(TypeIcon(A.OutputTypeSelButtonPanel, 3)::doClick);
		assertEquals("D2", PortType("SWITCH_OUTPUT_PORT_TYPES", 3));
		assertEquals("D2", PortType("SWITCH_OUTPUT_PORT_TYPES", 4));
		assertEquals(7, A.OutputNumBox.getItemCount());
		SwitcherFixture.OnEdt(() -> A.OutputNumBox.setSelectedItem(" 3"));
		SwitcherFixture.OnEdt(() -> A.OutputSrcSelBox.setSelectedItem("DVI"));
		assertEquals("D D D D S S F F", Fixture.Prop("SWITCH_OUTPUT_PORT_TYPES"));
		assertEquals(8, A.OutputNumBox.getItemCount());
	}

	/** One mouse event on the slider, as a drag sends them (button 1 held but on moving) */
	static void Mouse(int Id, int X) throws Exception
	{
		int Button = (Id == MouseEvent.MOUSE_MOVED) ? 0 : 1;
		SwitcherFixture.OnEdt(() -> Slider.dispatchEvent(new MouseEvent(Slider, Id, 0, Button * MouseEvent.BUTTON1_DOWN_MASK, X, 10, 1, false, Button)));
	}

	/** The pointer moved over the knob (knob x 7..180 for positions 0..200, 14 px wide) and pressed */
	static void Grab() throws Exception
	{
		int Knob = 7 + (int)Math.round(173 * Slider.GetSliderValue() / 200.0) + 7;
		Mouse(MouseEvent.MOUSE_MOVED, Knob);
		Mouse(MouseEvent.MOUSE_PRESSED, Knob);
	}

	static void Drag(int X) throws Exception
	{
		Grab();
		Mouse(MouseEvent.MOUSE_DRAGGED, X);
		Mouse(MouseEvent.MOUSE_RELEASED, X);
	}

	static String Eq(int Input) throws Exception
	{
		return PortType("SWITCH_INPUT_CABLE_EQ", Input);
	}

	static long EqCommandsSince(int Count)
	{
		return new java.util.ArrayList<String>(Fixture.Switcher.Received).stream().skip(Count).filter(C -> C.startsWith("ineq")).count();
	}

	@Test
	public void EqSliderSendsWhileDraggingAndOnRelease() throws Exception
	{
		SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" 2"));
		Grab();
		// Max at the right end, then Min at position 58 (knob x 57)
		Mouse(MouseEvent.MOUSE_DRAGGED, 300);
		assertEquals("255", Eq(2));
		Mouse(MouseEvent.MOUSE_DRAGGED, 64);
		assertEquals("175", Eq(2));
		Mouse(MouseEvent.MOUSE_DRAGGED, 200);
		Mouse(MouseEvent.MOUSE_RELEASED, 200);
		assertEquals("255", Eq(2));
		assertEquals(200, Slider.GetSliderValue());
	}

	@Test
	public void EqSliderBelowMinSendsOnlyOnReleaseAndSnapsToAutoOffOrMin() throws Exception
	{
		SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" 1"));
		int Before = Fixture.Switcher.Received.size();
		Grab();
		Mouse(MouseEvent.MOUSE_DRAGGED, 30);
		assertEquals(0, EqCommandsSince(Before));
		Mouse(MouseEvent.MOUSE_RELEASED, 35);
		assertEquals("128", Eq(1));
		assertEquals(28, Slider.GetSliderValue());
		Drag(10);
		assertEquals("0", Eq(1));
		assertEquals(0, Slider.GetSliderValue());
		Drag(52);
		assertEquals("175", Eq(1));
		assertEquals(58, Slider.GetSliderValue());
	}

	@Test
	public void EqSliderShowsTheChosenInputsValueAndIsLockedForHdSdi() throws Exception
	{
		Fixture.Switcher.Execute("ineq 1 0");
		Fixture.Switcher.Execute("ineq 2 128");
		Fixture.Switcher.Execute("ineq 3 255");
		A.pCmdDispatcher.CurrentWindowChanged(0);
		int[] Positions = new int[3];
		for(int i = 0; i < 3; i++)
		{
			final int Input = i + 1;
			SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" " + Input));
			Positions[i] = Slider.GetSliderValue();
		}
		assertArrayEquals(new int[]{0, 28, 200}, Positions);
		// input 7 is on the HD-SDI card: the knob cannot be taken
		SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" 7"));
		int Before = Fixture.Switcher.Received.size();
		Drag(300);
		assertEquals(0, EqCommandsSince(Before));
	}

	@Test
	public void LockedEqSliderKeepsTheInputsValueAndIgnoresArrowKeys() throws Exception
	{
		Fixture.Switcher.Execute("ineq 8 128");
		A.pCmdDispatcher.CurrentWindowChanged(0);
		// input 8 is on the HD-SDI card: the slider is locked but keeps the input's position
		SwitcherFixture.OnEdt(() -> A.InputNumBox.setSelectedItem(" 8"));
		assertEquals(28, Slider.GetSliderValue());
		// an arrow key, as the slider gets it when reached by tab traversal
		int Before = Fixture.Switcher.Received.size();
		SwitcherFixture.OnEdt(() -> Slider.dispatchEvent(new KeyEvent(Slider, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(0, EqCommandsSince(Before));
		assertEquals("128", Eq(8));
	}
}
