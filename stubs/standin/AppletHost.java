package standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.net.URL;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import mivarex.LinxDVI;

/**
 * Stand-in: the browser's Java plug-in, which has no working host on this JDK. It does the
 * plug-in's part and no more: it gives mivarex.LinxDVI a stub whose code base and document base
 * are the given URL, shows it in a small frame and calls init() then start() on the calling
 * thread. The applet opens its own main window (MortonFrame); this frame only shows its splash
 * panel.
 */
@SuppressWarnings("removal")
public class AppletHost
{
	/**
	 * CodeBase is the switcher's root, e.g. "http://127.0.0.1/"; it must end with '/', because the
	 * applet appends the form path to it.
	 */
	public static LinxDVI StartApplet(String CodeBase) throws Exception
	{
		final URL pCodeBase = new URL(CodeBase);
		final LinxDVI pApplet = new LinxDVI();
		final JFrame pHostFrame = new JFrame("LinxDVI - " + CodeBase);
		pApplet.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return pCodeBase; }
			public URL getCodeBase() { return pCodeBase; }
			public String getParameter(String name) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height)
			{
				pApplet.setPreferredSize(new Dimension(width, height));
				pHostFrame.pack();
			}
		});
		pApplet.setPreferredSize(new Dimension(320, 120));
		pHostFrame.getContentPane().add(pApplet);
		// Shown first, as a browser shows the page before the applet starts; the applet's own
		// windows then open above this one.
		pHostFrame.pack();
		pHostFrame.setVisible(true);
		pApplet.init();
		pApplet.start();
		pHostFrame.validate();
		return pApplet;
	}

	public static void main(String[] args) throws Exception
	{
		// Closing the host frame ends the program, as closing the page ends the applet.
		JFrame pHostFrame = (JFrame)SwingUtilities.getWindowAncestor(StartApplet(args.length > 0 ? args[0] : "http://127.0.0.1/"));
		pHostFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
