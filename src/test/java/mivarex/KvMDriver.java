package mivarex;

import static mivarex.SwitcherFixture.Await;
import static mivarex.SwitcherFixture.Find;
import static mivarex.SwitcherFixture.OnEdt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import standin.RemoteDesktopAgentStandIn;
import standin.SwitcherStandIn;

/**
 * Test helper (not a test): starts the KVM program as its main does and drives its own dialogs and
 * controls against the stand-ins: a switcher at .40 (inputs 1 2 5 6, outputs 1-4), plain agents at
 * .41 and .42, agents encrypting with PASSWORD at .43 and .44. Its main runs one session in a
 * child JVM, for the jobs that end the process or need their own working folder.
 */
final class KvMDriver
{
	static final String SWITCHER = "127.0.0.40", PC1 = "127.0.0.41", PC2 = "127.0.0.42", PC3 = "127.0.0.43", PC4 = "127.0.0.44";
	static final String PASSWORD = "secret";
	static SwitcherStandIn Switcher;
	static final Map<String, RemoteDesktopAgentStandIn> Agents = new HashMap<>();

	KvMController C;
	KvMPad Pad;
	Thread Main;
	/** What step 2 (outputs) and step 3 (inputs) of the last wizard offered */
	String Offered;

	/** Starts the stand-ins once per JVM and clears what they received */
	static void StartStandIns() throws Exception
	{
		if(Switcher == null)
		{
			Properties Matrix = new Properties();
			Matrix.setProperty("SWITCH_MATRIX_SIZE", "8 4");
			Matrix.setProperty("SWITCH_CARD_LAYOUT", "5 3");
			Switcher = SwitcherStandIn.Start(SWITCHER, Matrix);
			for(String Pc : new String[]{PC1, PC2, PC3, PC4})
				Agents.put(Pc, RemoteDesktopAgentStandIn.Start(Pc, Pc.compareTo(PC3) < 0 ? null : PASSWORD));
		}
		Switcher.Received.clear();
		for(RemoteDesktopAgentStandIn Agent : Agents.values()) Agent.ReceivedCmds.clear();
	}

	/** The mouse and key commands an agent received */
	static List<String> Input(String Pc)
	{
		return Agents.get(Pc).ReceivedCmds.stream().filter(Cmd -> !Cmd.equals("RDAGetInfo")).collect(Collectors.toList());
	}

	/** Runs the program's main; returns when its setup dialog shows */
	static KvMDriver Start() throws Exception
	{
		KvMDriver D = new KvMDriver();
		D.Main = new Thread(() -> KvMController.main(new String[0]));
		D.Main.setDaemon(true);
		D.Main.start();
		Await("the pad", () -> {
			for(Window W : Window.getWindows()) if(W.isShowing() && (D.Pad = Find(W, KvMPad.class, P -> true)) != null) return true;
			return false;
		});
		D.C = (KvMController)D.Pad.SetupHandler;
		// A window manager maximizes the pad frame; Xvfb has none
		OnEdt(() -> {D.C.PadFrame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds()); D.C.PadFrame.validate();});
		D.Setup();
		return D;
	}

	/** Closes the pad frames a session leaves */
	static void CloseFrames() throws Exception
	{
		OnEdt(() -> {for(Window W : Window.getWindows()) if(W instanceof JFrame) W.dispose();});
	}

	/** All components of the type under the root, in layout order */
	static <T> List<T> All(Container Root, Class<T> Type)
	{
		List<T> Found = new ArrayList<>();
		Find(Root, Type, X -> !Found.add(X));
		return Found;
	}

	/** Waits for a showing dialog that holds the component, or whose title or message holds the text */
	static Window Dlg(Object Key) throws Exception
	{
		Window[] Match = new Window[1];
		Await("a dialog with " + Key, () -> {
			for(Window W : Window.getWindows())
				if(W instanceof Dialog && W.isShowing() && (Key instanceof Component ? SwingUtilities.isDescendingFrom((Component)Key, W)
				   : ((Dialog)W).getTitle().contains((String)Key) || Find(W, JLabel.class, L -> String.valueOf(L.getText()).contains((String)Key)) != null))
					Match[0] = W;
			return Match[0] != null;
		});
		return Match[0];
	}

	/** Presses the button; returns when its action is done or waits in a dialog it opened */
	static void Click(Container In, String Text) throws Exception
	{
		AbstractButton Button = Find(In, AbstractButton.class, B -> Text.equals(B.getText()));
		if(Button == null) throw new AssertionError("no button " + Text);
		SwingUtilities.invokeLater(Button::doClick);
		OnEdt(() -> {});
	}

	/** Types the text into the dialog's text field and presses OK */
	static void Answer(String Key, String Text) throws Exception
	{
		Window W = Dlg(Key);
		OnEdt(() -> Find(W, JTextField.class, F -> true).setText(Text));
		Click(W, "OK");
	}

	Window Setup() throws Exception
	{
		return Dlg(C.DlgPanel);
	}

	void Select(String Name) throws Exception
	{
		OnEdt(() -> C.AccountList.select(Arrays.asList(C.AccountList.getItems()).indexOf(Name)));
	}

	/** New: the switcher's address, the wizard, the name */
	void New(String Name, int Rows, int Cols, String... Pcs) throws Exception
	{
		Click(Setup(), "New");
		Answer("Enter IP address", SWITCHER);
		Wizard(Rows, Cols, Pcs);
		Answer("Enter a new name", Name);
	}

	void Edit(String Name, int Rows, int Cols, String... Pcs) throws Exception
	{
		Select(Name);
		Click(Setup(), "Edit");
		Wizard(Rows, Cols, Pcs);
		Click(Dlg("has been updated"), "OK");
	}

	/**
	 * The four steps: the layout; output m+1 on monitor m; computer i (named PCi) on input i where
	 * that input is not taken yet; monitor m showing the (m mod count)th computer.
	 */
	void Wizard(int Rows, int Cols, String... Pcs) throws Exception
	{
		Window W = Dlg("step 1 of 4");
		OnEdt(() -> {List<JFormattedTextField> Boxes = All(W, JFormattedTextField.class); Boxes.get(0).setValue(Rows); Boxes.get(1).setValue(Cols);});
		Click(W, "Next");
		Window W2 = Dlg("step 2 of 4");
		OnEdt(() -> {
			Offered = "outputs " + Items(All(W2, JComboBox.class).get(0));
			for(int m = 0; m < Rows * Cols; m++) All(W2, JComboBox.class).get(m).setSelectedItem(m + 1);
		});
		Click(W2, "Next");
		Window W3 = Dlg("step 3 of 4");
		OnEdt(() -> {
			KvMAccountManager M = C.pAccountManager;
			Offered += " inputs " + Items(M.AvailableInputListBox);
			for(int i = 0; i < Pcs.length; i++)
				if(Items(M.AvailableInputListBox).contains(i + 1))
				{
					M.AvailableInputListBox.setSelectedItem(i + 1);
					M.CompNameBox.setText("PC" + (i + 1));
					M.CompIPBox.setText(Pcs[i]);
					Find(W3, AbstractButton.class, B -> "Add".equals(B.getText())).doClick();
				}
		});
		Click(W3, "Next");
		Window W4 = Dlg("step 4 of 4");
		OnEdt(() -> {
			List<JComboBox> Combos = All(W4, JComboBox.class);
			for(int m = 0; m < Combos.size() && Pcs.length > 0; m++) Combos.get(m).setSelectedIndex(m % Combos.get(m).getItemCount());
		});
		Click(W4, "Next");
	}

	static List<Object> Items(JComboBox<?> Box)
	{
		List<Object> Items = new ArrayList<>();
		for(int i = 0; i < Box.getItemCount(); i++) Items.add(Box.getItemAt(i));
		return Items;
	}

	void SetCurrent(String Name) throws Exception
	{
		Select(Name);
		Click(Setup(), "Set Current");
	}

	/** Waits for the configuration to be current, then OK: the pad takes over and main returns */
	void Ok(String Name) throws Exception
	{
		Await(Name + " current", () -> Name.equals(C.AcntFileNameLabel.getText()));
		Click(Setup(), "OK");
		Main.join(10000);
		if(Main.isAlive()) throw new AssertionError("the setup dialog did not end");
	}

	void Operate(String Name) throws Exception
	{
		SetCurrent(Name);
		Ok(Name);
	}

	/**
	 * A mouse event at a pad point (a press with the left button). Then waits until the pointer
	 * move that an edge crossing makes has reached the pad too.
	 */
	void Mouse(int Id, int X, int Y) throws Exception
	{
		SwingUtilities.invokeLater(() -> Pad.dispatchEvent(new MouseEvent(Pad, Id, System.currentTimeMillis(), 0, X, Y, 1, false,
		                                                                  Id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
		OnEdt(() -> {});
		new Robot().waitForIdle();
	}

	void Key(int Code) throws Exception
	{
		for(int Id : new int[]{KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED})
			OnEdt(() -> Pad.dispatchEvent(new KeyEvent(Pad, Id, System.currentTimeMillis(), 0, Code, KeyEvent.CHAR_UNDEFINED)));
	}

	/**
	 * Child JVM sessions, run in a folder holding a vault and target/swres.jar. "start" prints the
	 * listed configurations and the current one, paints the pad and exits through the setup
	 * dialog; "exit" makes configuration Saved (1x2, PC1 PC2), sets it current and exits through
	 * the routing manager that the pad's left edge opens; "unwritable" exits through the setup
	 * dialog when the vault cannot be written and closes the message that says so.
	 */
	public static void main(String[] args)
	{
		try
		{
			KvMDriver D = Start();
			if(args[0].equals("start"))
			{
				OnEdt(() -> D.Pad.paint(new BufferedImage(D.Pad.getWidth(), D.Pad.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics()));
				System.out.println("LIST=" + Arrays.toString(D.C.AccountList.getItems()) + " CURRENT=" + D.C.AcntFileNameLabel.getText());
				Click(D.Setup(), "Exit");
			}
			else if(args[0].equals("unwritable"))
			{
				// a folder takes the vault's name, so Exit cannot write the vault
				Files.delete(Paths.get(KvMController.ACNTVAULT_FILENAME));
				Files.createDirectory(Paths.get(KvMController.ACNTVAULT_FILENAME));
				Click(D.Setup(), "Exit");
				Click(Dlg("Failed to save account vault"), "OK");
			}
			else
			{
				D.New("Saved", 1, 2, PC1, PC2);
				D.Operate("Saved");
				D.Mouse(MouseEvent.MOUSE_MOVED, 5, D.Pad.getHeight() / 2);
				D.Mouse(MouseEvent.MOUSE_PRESSED, 5, D.Pad.getHeight() / 2);
				Click(Dlg(" Routing Manager "), "Exit");
			}
			Thread.sleep(20000);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		System.exit(2);
	}
}
