package com.renberen.vscreen;

import java.awt.event.MouseEvent;

/**
 * Receives the changes made on a ForteVirtualWindowPanel. Positions and sizes are in screen pixels;
 * fLast is true for the final notification of a drag.
 */
public interface FortePanelEvent
{
	public void CurrentWindowChanged(ForteVirtualWindowPanel Panel, int WindowNumber);

	public void WindowConstraintsChanged(ForteVirtualWindowPanel Panel, int WindowNumber, int X, int Y, int Width, int Height, boolean fLast);

	public void WindowGroupConstraintsChanged(ForteVirtualWindowPanel Panel, int GroupID, int X, int Y, int Width, int Height, boolean fLast);

	public void PanelMouseStatus(ForteVirtualWindowPanel Panel, int WindowNumber, MouseEvent Event);
}
