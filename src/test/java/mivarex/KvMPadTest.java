package mivarex;

import static java.awt.event.MouseEvent.MOUSE_MOVED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static mivarex.KvMDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The pad of an operating configuration: input reaches the computer on the current monitor, and the
 * pad's edges switch monitors or open the routing manager. Encrypted input: KvMControllerTest.
 */
public class KvMPadTest
{
	KvMDriver D;
	int W, H;

	@Before
	public void SetUp() throws Exception
	{
		StartStandIns();
		D = Start();
		W = D.Pad.getWidth();
		H = D.Pad.getHeight();
	}

	@After
	public void TearDown() throws Exception
	{
		CloseFrames();
	}

	@Test
	public void MouseAndKeysReachComputerOnCurrentMonitor() throws Exception
	{
		// a press before any configuration is current is ignored
		SwitcherFixture.OnEdt(() -> D.Pad.dispatchEvent(new java.awt.event.MouseEvent(D.Pad, MOUSE_PRESSED, 0, 0, W / 2, H / 2, 1, false, java.awt.event.MouseEvent.BUTTON1)));
		D.New("Desk", 1, 2, PC1, PC2);
		D.Operate("Desk");
		// the pad's left edge shows its side image
		java.awt.image.BufferedImage Shot = new java.awt.image.BufferedImage(W, H, java.awt.image.BufferedImage.TYPE_INT_RGB);
		SwitcherFixture.OnEdt(() -> D.Pad.paint(Shot.getGraphics()));
		assertEquals(new java.awt.Color(96, 96, 120).getRGB(), Shot.getRGB(5, H / 2));
		// the middle of the active area (the pad less a 15 pixel edge)
		for(int Id : new int[]{MOUSE_MOVED, MOUSE_PRESSED, MOUSE_RELEASED}) D.Mouse(Id, W / 2, H / 2);
		D.Key(KeyEvent.VK_A);
		assertEquals(List.of("RDAMouseMove 32767 32767", "RDAMouseDown 1 32767 32767", "RDAMouseUp 1 32767 32767",
		                     "RDAKeyDown 65 158", "RDAKeyUp 65 158"), Input(PC1));
		assertEquals(List.of(), Input(PC2));
	}

	/** Where the pad put the pointer, in pad coordinates */
	Point Pointer()
	{
		Point P = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(P, D.Pad);
		return P;
	}

	@Test
	public void EdgeSwitchesToNeighbourMonitorOrOpensRoutingManager() throws Exception
	{
		// monitors 1 2 / 3 4 on outputs 1-4, showing PC1 PC2 / PC1 PC2
		D.New("Wall", 2, 2, PC1, PC2);
		D.Operate("Wall");
		D.Mouse(MOUSE_MOVED, W - 5, H / 2);
		assertEquals(2, D.Pad.CurrentRDAWindow);
		assertEquals(List.of("RDAMouseMove 65535 65535"), Input(PC1));  // the left computer's pointer parked
		assertEquals(new Point(16, H / 2), Pointer());                   // entered at the left
		// the routing panel marks the current monitor
		assertEquals(new java.awt.Color(0xff, 0xff, 198), D.Pad.WinHoldPanel.getComponent(1).getBackground());
		D.Mouse(MOUSE_MOVED, W / 2, H - 5);
		assertEquals(4, D.Pad.CurrentRDAWindow);
		assertEquals(new Point(W / 2, 16), Pointer());                   // entered at the top
		// left to monitor 3, whose computer takes the next input, and up to monitor 1
		Agents.get(PC2).ReceivedCmds.clear();
		D.Mouse(MOUSE_MOVED, 5, H / 2);
		assertEquals(3, D.Pad.CurrentRDAWindow);
		assertEquals(List.of("RDAMouseMove 65535 65535"), Input(PC2));
		assertEquals(new Point(W - 16, H / 2), Pointer());               // entered at the right
		Agents.get(PC1).ReceivedCmds.clear();
		D.Key(KeyEvent.VK_A);
		assertEquals(List.of("RDAKeyDown 65 158", "RDAKeyUp 65 158"), Input(PC1));
		D.Mouse(MOUSE_MOVED, W / 2, 5);
		assertEquals(1, D.Pad.CurrentRDAWindow);
		assertEquals(new Point(W / 2, H - 16), Pointer());               // entered at the bottom
		// round again to monitor 4
		D.Mouse(MOUSE_MOVED, W - 5, H / 2);
		D.Mouse(MOUSE_MOVED, W / 2, H - 5);
		// no monitor right of 4: the edge gets ready, a press opens the routing manager
		D.Mouse(MOUSE_MOVED, W - 5, H / 2);
		assertNotNull(D.Pad.getBorder());
		Switcher.Received.clear();
		D.Mouse(MOUSE_PRESSED, W - 5, H / 2);
		SwitcherFixture.OnEdt(() -> D.Pad.InpBtnBuf[1][1][0].doClick());  // output 4 shows PC1
		Click(Dlg(" Routing Manager "), "Apply");
		assertEquals(List.of("outsrc 1 1", "outsrc 2 2", "outsrc 3 1", "outsrc 4 1"), Switcher.Received);
		Agents.get(PC1).ReceivedCmds.clear();
		D.Key(KeyEvent.VK_A);
		assertEquals(List.of("RDAKeyDown 65 158", "RDAKeyUp 65 158"), Input(PC1));
		D.Mouse(MOUSE_PRESSED, W - 5, H / 2);
		Click(Dlg(" Routing Manager "), "Cancel");
		assertEquals(4, Switcher.Received.size());  // Cancel routes nothing
		D.Mouse(MOUSE_PRESSED, W - 5, H / 2);
		Click(Dlg(" Routing Manager "), "Setup");
		D.Operate("Wall");
		assertEquals(1, D.Pad.CurrentRDAWindow);  // set current again: back on the first monitor
	}

	@Test
	public void OperatingLeavesNoSocketOpen() throws Exception
	{
		D.New("Desk", 1, 1, PC1);
		int Before = com.renberen.cmdproc.MultiChannelProcessorTest.OpenSockets();
		// the switcher's client and the agent handlers of the check and of the pad gather local port numbers
		D.Operate("Desk");
		org.junit.Assert.assertTrue(com.renberen.cmdproc.MultiChannelProcessorTest.OpenSockets() - Before < 3);
	}
}
