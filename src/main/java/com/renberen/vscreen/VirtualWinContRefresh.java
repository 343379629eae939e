package com.renberen.vscreen;

/**
 * Content of a virtual window, repainted when the window changes.
 */
public interface VirtualWinContRefresh
{
	public void UpdateVirtualWindowContent();
}
