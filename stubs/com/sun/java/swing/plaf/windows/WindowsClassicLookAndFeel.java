package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in: the Windows classic look and feel is not in this JDK. This plain stand-in of the same
 * name is the JDK's Metal look and feel, so the applet's init sets a look and feel that exists.
 */
public class WindowsClassicLookAndFeel extends MetalLookAndFeel
{
	static final long serialVersionUID = 1L;
}
