package com.renberen.vscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drags a virtual window by mouse, once to move it and once on its east edge to resize it, and
 * checks what the registered FortePanelEvent listener is told.
 */
public class ForteVirtualWindowPanelTest
{
	JFrame pFrame;
	ForteVirtualWindowPanel pPanel;
	/** One entry per WindowConstraintsChanged: window, x, y, width, height, last (1/0). */
	List<int[]> Notices = new ArrayList<int[]>();

	@Before
	public void SetUp() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// Built as ScalerSetupFrame does it, but with the windows left movable and resizable
			pPanel = new ForteVirtualWindowPanel(2, null);
			pPanel.SetGridPattern(new Dimension(1, 1));
			pPanel.SetWinDisplayPanel(new VirtualWinContRefresh[]{new StandardWinContPanel(1, pPanel), new StandardWinContPanel(2, pPanel)});
			pPanel.setPreferredSize(new Dimension(480, 300));
			pFrame = new JFrame();
			pFrame.getContentPane().add(pPanel, BorderLayout.CENTER);
			pFrame.pack();
			pFrame.setVisible(true);
			// two screen pixels per panel pixel
			pPanel.VSetAspectRatio(pPanel.getWidth() * 2, pPanel.getHeight() * 2);
			pPanel.VSetWindowEnabled(0, true);
			pPanel.VSetCurrentWindow(1);
			pPanel.VSetSize(1, 400, 200);
			pPanel.VSetPosition(1, 100, 60);
			pPanel.AddFortePanelEventListener(new FortePanelEvent()
			{
				public void CurrentWindowChanged(ForteVirtualWindowPanel Panel, int WindowNumber) {}

				public void WindowConstraintsChanged(ForteVirtualWindowPanel Panel, int WindowNumber, int X, int Y, int Width, int Height, boolean fLast)
				{
					Notices.add(new int[]{WindowNumber, X, Y, Width, Height, fLast ? 1 : 0});
				}

				public void WindowGroupConstraintsChanged(ForteVirtualWindowPanel Panel, int GroupID, int X, int Y, int Width, int Height, boolean fLast) {}

				public void PanelMouseStatus(ForteVirtualWindowPanel Panel, int WindowNumber, MouseEvent Event) {}
			});
		});
	}

	@After
	public void TearDown() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> pFrame.dispose());
	}

	/** Window frames are named with their 1-based number. */
	JInternalFrame Window(int WindowNumber)
	{
		for (JInternalFrame Frame : pPanel.getAllFrames())
			if (Frame.getName().equals(String.valueOf(WindowNumber)))
				return Frame;
		throw new AssertionError("no frame for window " + WindowNumber);
	}

	static void Send(Component Target, int ID, int X, int Y)
	{
		int Mods = (ID == MouseEvent.MOUSE_PRESSED || ID == MouseEvent.MOUSE_DRAGGED) ? InputEvent.BUTTON1_DOWN_MASK : 0;
		int Button = (ID == MouseEvent.MOUSE_MOVED) ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		Target.dispatchEvent(new MouseEvent(Target, ID, System.currentTimeMillis(), Mods, X, Y, 1, false, Button));
	}

	void AssertNotices(int X, int Y, int Width, int Height)
	{
		assertTrue("listener got no drag notice", Notices.size() >= 2);
		assertEquals(Arrays.toString(new int[]{1, X, Y, Width, Height, 0}), Arrays.toString(Notices.get(0)));
		assertEquals(Arrays.toString(new int[]{1, X, Y, Width, Height, 1}), Arrays.toString(Notices.get(Notices.size() - 1)));
		assertEquals(new Point(X, Y), pPanel.VGetPosition(1));
		assertEquals(new Dimension(Width, Height), pPanel.VGetSize(1));
	}

	@Test
	public void MouseMoveAndResizeReachListener() throws Exception
	{
		// Move: grab inside the window at (100, 50) and drag by (15, 10) panel pixels, which is
		// (30, 20) screen pixels
		SwingUtilities.invokeAndWait(() -> {
			JInternalFrame Win = Window(1);
			Send(Win, MouseEvent.MOUSE_PRESSED, 100, 50);
			Send(Win, MouseEvent.MOUSE_DRAGGED, 115, 60);
			Send(Win, MouseEvent.MOUSE_RELEASED, 115, 60);
		});
		AssertNotices(130, 80, 400, 200);

		// Resize: hover on the east edge (the frame UI then shows the E resize cursor), grab it
		// and drag 40 panel pixels right, so the width grows by 80 screen pixels
		Notices.clear();
		SwingUtilities.invokeAndWait(() -> {
			JInternalFrame Win = Window(1);
			int EdgeX = Win.getWidth() - 1;
			Send(Win, MouseEvent.MOUSE_MOVED, EdgeX, 50);
			Send(Win, MouseEvent.MOUSE_PRESSED, EdgeX, 50);
			Send(Win, MouseEvent.MOUSE_DRAGGED, EdgeX + 40, 50);
			Send(Win, MouseEvent.MOUSE_RELEASED, EdgeX + 40, 50);
		});
		AssertNotices(130, 80, 480, 200);
	}

	@Test
	public void EveryListenerHearsTheEndOfADrag() throws Exception
	{
		// the recording listener registered a second time, so two listeners are told
		SwingUtilities.invokeAndWait(() -> {
			pPanel.AddFortePanelEventListener(pPanel.GetFortePanelEventListener()[0]);
			JInternalFrame Win = Window(1);
			Send(Win, MouseEvent.MOUSE_PRESSED, 100, 50);
			Send(Win, MouseEvent.MOUSE_DRAGGED, 115, 60);
			Send(Win, MouseEvent.MOUSE_RELEASED, 115, 60);
		});
		assertEquals(2, Notices.stream().filter(N -> N[5] == 1).count());
	}
}
