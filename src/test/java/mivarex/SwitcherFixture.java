package mivarex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import standin.AppletHost;
import standin.SwitcherStandIn;

/**
 * Test helper: a switcher stand-in on a loopback address and the applet loaded from it by the
 * applet host stand-in, as a person starts them; and ways to find and drive the applet's controls.
 */
class SwitcherFixture
{
	SwitcherStandIn Switcher;
	LinxDVI Applet;

	static SwitcherFixture Start(String Address, String Settings) throws Exception
	{
		SwitcherFixture Fixture = new SwitcherFixture();
		Properties Extra = new Properties();
		if(Settings != null) Extra.load(new ByteArrayInputStream(Settings.getBytes()));
		Fixture.Switcher = SwitcherStandIn.Start(Address, Extra);
		Fixture.Applet = AppletHost.StartApplet("http://" + Address + "/");
		return Fixture;
	}

	void Stop() throws Exception
	{
		// on the event thread, so that a refresh tick running there cannot turn the refresh back on
		OnEdt(() -> Applet.pCmdDispatcher.ParameterChanged(-1, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS, Boolean.FALSE));
		OnEdt(() -> {for(Window W : Window.getWindows()) W.dispose();});
		Switcher.Stop();
	}

	/** A switch or system property as the stand-in reports it now */
	String Prop(String Key) throws Exception
	{
		Properties P = new Properties();
		P.load(new ByteArrayInputStream((Switcher.Execute("switchprop") + Switcher.Execute("sysprop")).getBytes()));
		return P.getProperty(Key);
	}

	/** The last command line of that word that the stand-in received since the mark, or null */
	String LastSince(int Mark, String Cmd)
	{
		String Found = null;
		for(String Line : Switcher.Received.subList(Mark, Switcher.Received.size()).toArray(new String[0]))
			if(Line.startsWith(Cmd + " ")) Found = Line;
		return Found;
	}

	/** Types into a formatted field and commits it, as Enter does */
	static void Commit(javax.swing.JFormattedTextField Field, String Text) throws Exception
	{
		OnEdt(() -> {
			Field.setText(Text);
			try {Field.commitEdit();} catch(java.text.ParseException e) {}
		});
	}

	static void OnEdt(Runnable Action) throws Exception
	{
		SwingUtilities.invokeAndWait(Action);
	}

	/** Runs an action that opens a modal dialog, without waiting for it */
	static void Later(Runnable Action)
	{
		SwingUtilities.invokeLater(Action);
	}

	/** The first component of the type under the root (showing or not) that the test accepts */
	static <T> T Find(Container Root, Class<T> Type, Predicate<T> Test)
	{
		for(Component C : Root.getComponents())
		{
			if(Type.isInstance(C) && Test.test(Type.cast(C))) return Type.cast(C);
			if(C instanceof Container)
			{
				T Found = Find((Container)C, Type, Test);
				if(Found != null) return Found;
			}
		}
		return null;
	}

	/** The matrix cell that routes the input to the output */
	static javax.swing.JToggleButton Cell(RoutingMatrix Matrix, int Output, int Input)
	{
		return Find(Matrix, javax.swing.JToggleButton.class, B -> B.getActionCommand().equals((Output - 1) + " " + (Input - 1)));
	}

	static <T extends AbstractButton> T FindButton(Container Root, Class<T> Type, String Text)
	{
		return Find(Root, Type, B -> Text.equals(B.getText()) || Text.equals(B.getToolTipText()));
	}

	/** Waits for a showing window whose title holds the text */
	static Window WaitWindow(String Title) throws Exception
	{
		for(int i = 0; i < 100; i++)
		{
			for(Window W : Window.getWindows())
				if(W.isShowing() && W instanceof java.awt.Dialog && ((java.awt.Dialog)W).getTitle().contains(Title)) return W;
				else if(W.isShowing() && W instanceof java.awt.Frame && ((java.awt.Frame)W).getTitle().contains(Title)) return W;
			Thread.sleep(100);
		}
		throw new AssertionError("no window titled " + Title);
	}

	/** A mouse click with the given button, as the component's listeners receive it */
	static void Click(Component Target, int Button) throws Exception
	{
		OnEdt(() -> {
			for(int Id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
				Target.dispatchEvent(new MouseEvent(Target, Id, System.currentTimeMillis(), 0, 3, 3, 1, Button == MouseEvent.BUTTON3, Button));
		});
	}

	/** Waits until the condition holds (the applet rereads after each command) */
	static void Await(String What, java.util.concurrent.Callable<Boolean> Condition) throws Exception
	{
		for(int i = 0; i < 100; i++)
		{
			if(Condition.call()) return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + What);
	}

	/** Answers a dialog opened with Later: types the text (if any) into its field and presses the button */
	static void Answer(String Title, String Text, String Button) throws Exception
	{
		Window Dialog = WaitWindow(Title);
		OnEdt(() -> {
			if(Text != null) Find(Dialog, javax.swing.JTextField.class, F -> true).setText(Text);
			FindButton(Dialog, javax.swing.JButton.class, Button).doClick();
		});
	}
}
