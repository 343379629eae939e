/*
 * Checks that the control panel's refresh picks up what is changed directly on the switcher, and
 * that a refresh holds back while an input name is being typed. The applet and switcher start once
 * for the class. The start properties give the initial input signal status. Both tests reuse the
 * routing matrix and the input status panel found at start.
 */
package mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Input signal status and the periodic refresh of the switcher control panel: what another client
 * changes on the switcher stand-in shows in the applet after a refresh tick.
 */
public class SwitcherRefreshTest
{
	static SwitcherFixture Fixture;
	static RoutingMatrix Matrix;
	static InputTerminalStatusPanel Status;

	@BeforeClass
	public static void StartApplet() throws Exception
	{
		// The first test waits for input 3's value 2 to show as the HDCP colour. It checks inputs
		// 1 and 2 as on and off.
		Fixture = SwitcherFixture.Start("127.0.0.26", "SWITCH_INPUT_STATUS=1 0 2 1 1 1 0 0\n");
		Matrix = SwitcherFixture.Find(Fixture.Applet.MortonFrame, RoutingMatrix.class, M -> true);
		Status = SwitcherFixture.Find(Fixture.Applet.MortonFrame, InputTerminalStatusPanel.class, P -> true);
	}

	@AfterClass
	public static void StopApplet() throws Exception
	{
		Fixture.Stop();
	}

	static Color Signal(int Input)
	{
		// The status panel holds one child per input, in order, so input N is child N - 1. For
		// example, Signal(3) reads component 2.
		return Status.getComponent(Input - 1).getBackground();
	}

	static JLabel Label(String Text)
	{
		// Returns null when no label carries the text, which the null checks in the focus test
		// rely on.
		return SwitcherFixture.Find(Fixture.Applet.MortonFrame, JLabel.class, L -> Text.equals(L.getText()));
	}

	@Test
	public void ChangesByAnotherClientShowAfterARefreshTick() throws Exception
	{
		// The first refresh comes from the applet's timer after start, so the colours are waited
		// for rather than read at once.
		SwitcherFixture.Await("the first refresh", () -> InputTerminalStatusPanel.SIGNAL_HDCP_COLOR.equals(Signal(3)));
		assertEquals(InputTerminalStatusPanel.SIGNAL_ON_COLOR, Signal(1));
		assertEquals(InputTerminalStatusPanel.SIGNAL_OFF_COLOR, Signal(2));
		Fixture.Switcher.SetInputSignal(2, true);
		Fixture.Switcher.SetInputSignal(1, false);
		// This puts input 7 on output 5. The routing array is zero-based, so the check reads index
		// 4.
		Fixture.Switcher.Execute("outsrc 5 7");
		Fixture.Switcher.Execute("namein 4 Camera");
		Fixture.Switcher.Execute("nameout 6 Beamer");
		// input names are the last thing a tick shows
		SwitcherFixture.Await("a refresh tick", () -> Label("Camera") != null);
		assertEquals(InputTerminalStatusPanel.SIGNAL_OFF_COLOR, Signal(1));
		assertEquals(InputTerminalStatusPanel.SIGNAL_ON_COLOR, Signal(2));
		assertEquals(7, Matrix.GetOutputRouting()[4]);
		assertNotNull(Label("Beamer"));
	}

	static void Focus(boolean fGained) throws Exception
	{
		// The field's listeners are called directly, so the test does not depend on the window
		// getting real focus from the system.
		SwitcherFixture.OnEdt(() -> {
			for(FocusListener L : Fixture.Applet.InputNameField.getFocusListeners())
				if(fGained) L.focusGained(new FocusEvent(Fixture.Applet.InputNameField, FocusEvent.FOCUS_GAINED));
				else L.focusLost(new FocusEvent(Fixture.Applet.InputNameField, FocusEvent.FOCUS_LOST));
		});
	}

	@Test
	public void RefreshWaitsWhileANameIsTyped() throws Exception
	{
		Focus(true);
		SwitcherFixture.OnEdt(() -> Fixture.Applet.InputNameField.setText("Proj"));
		Fixture.Switcher.Execute("nameout 2 Screen");
		// Calling the dispatcher with a null event runs one refresh tick now, without waiting for
		// the timer.
		SwitcherFixture.OnEdt(() -> Fixture.Applet.pCmdDispatcher.actionPerformed(null));
		// While the field holds focus, the tick must neither overwrite the typed text nor show the
		// new output name.
		assertEquals("Proj", Fixture.Applet.InputNameField.getText());
		assertNull(Label("Screen"));
		Focus(false);
		SwitcherFixture.OnEdt(() -> Fixture.Applet.pCmdDispatcher.actionPerformed(null));
		assertNotNull(Label("Screen"));
	}
}
