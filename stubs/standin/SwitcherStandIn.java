/*
 * Simulates a matrix switcher's web interface on port 80 of a given address, with routing, names,
 * presets, EDID slots and timings held in memory. Start loads the settings file, lets the given
 * Properties override it and builds every per-port array in InitState before binding, so Execute
 * never runs on unbuilt state. A daemon listener thread starts one daemon thread per connection;
 * for any request that is not a GET, Serve reads the Content-Length body, decodes its form fields
 * and passes SREQ1, SREQ2 and so on, in order, to Execute, joining the answers with ';' inside
 * "<html>...;</html>", while a GET serves only /swres.jar, from the SWRES_JAR setting, and answers
 * 404 otherwise. Execute is synchronized, logs each whitespace-collapsed line in Received, changes
 * the arrays or Settings, and answers "OK", the text of a read command, or "ERROR: ..." for an
 * unknown command or a bad argument, so later read commands such as switchprop reflect earlier
 * writes.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the video matrix switcher, which can't be had here: its web server on port 80 and
 * the state behind it. POST /goform/MORTONGoForm/MORTONGoForm takes SREQ1..n, one command each, and
 * answers "<html>OK;answer1;answer2;...;</html>"; GET /swres.jar serves the resource jar. Every
 * answer is computed from the state that the commands change (shared/notes/device-protocol.md).
 * Settings: stubs/standin/switcher.properties, then a settings file or Properties given at start.
 * Run: java -cp target/classes standin.SwitcherStandIn 127.0.0.1 [settings file]
 */
public class SwitcherStandIn implements Runnable
{
	public static final String SETTINGS_FILE = "stubs/standin/switcher.properties";
	public static final String FORM_PATH     = "/goform/MORTONGoForm/MORTONGoForm";
	public static final int    EDID_SLOTS    = 100;
	public static final int    TIMING_SLOTS  = 160;

	static final String[] TIMING_KEYS = {"HORIZ_FRONT_PORCH", "HORIZ_SYNC", "HORIZ_BACK_PORCH", "HORIZ_ACTIVE",
		"VERT_FRONT_PORCH", "VERT_SYNC", "VERT_BACK_PORCH", "VERT_ACTIVE", "HORIZ_FREQUENCY", "SYNC_FORMAT",
		"HORIZ_SYNC_POLARITY", "VERT_SYNC_POLARITY", "INTERLACE", "VERT_FREQUENCY"};
	static final String[] SCALE_MODES = {"bypass", "max_vert", "max_horiz", "fill"};
	static final String[] COLOR_SPACES = {"NONE", "RGB2YUV", "YUV2RGB"};

	private Properties Settings = new Properties();
	private ServerSocket Server;
	/** Every command line received, in order */
	public final List<String> Received = Collections.synchronizedList(new ArrayList<String>());

	// Matrix state
	int Inputs, Outputs;
	int[] Routing, OutputStatus, InputStatus, CableEq, Phase, InputFixedEdid, OutputEmulEdid, InputHdcp;
	String[] InputPortTypes, OutputPortTypes, InputNames, OutputNames, InputEdidMode, InputEdidPriority, OutputEdidMode;
	int[][] ColorSpace = new int[2][], ExtSampling = new int[2][];
	// Presets: routes per output (0 = not in the preset) and names
	int[][] PresetRoutes;
	String[] PresetNames;
	// EDID slots: "<mfr> <code> <name>" or null when empty
	String[] EdidSlots = new String[EDID_SLOTS];
	// Timings: 14 values each (TIMING_KEYS order), list slots have a name in the 15th
	String[][] InputTiming, OutputTiming, TimingList = new String[TIMING_SLOTS][];
	String[] PendingInName, PendingOutName;
	int[] ScaleMode;
	// Interactive adjustment of the sampled area: border on
	boolean fIntrBorder;

	public static void main(String[] args) throws IOException
	{
		Properties Extra = new Properties();
		if(args.length > 1) try(InputStream In = new FileInputStream(args[1])) {Extra.load(In);}
		Start(args.length > 0 ? args[0] : "127.0.0.1", Extra);
		System.out.println("Switcher stand-in listening on " + (args.length > 0 ? args[0] : "127.0.0.1") + ":80");
		try {Thread.currentThread().join();} catch(InterruptedException e) {}
	}

	/**
	 * Start a switcher on port 80 of the given loopback address. Settings override the settings file.
	 */
	public static SwitcherStandIn Start(String Address, Properties Extra) throws IOException
	{
		SwitcherStandIn Switcher = new SwitcherStandIn();
		try(InputStream In = new FileInputStream(SETTINGS_FILE)) {Switcher.Settings.load(In);}
		if(Extra != null) Switcher.Settings.putAll(Extra);
		if(!Switcher.Settings.containsKey("SYSTEM_IP_ADDRESS")) Switcher.Settings.setProperty("SYSTEM_IP_ADDRESS", Address);
		Switcher.InitState();
		Switcher.Server = new ServerSocket();
		Switcher.Server.setReuseAddress(true);
		Switcher.Server.bind(new InetSocketAddress(InetAddress.getByName(Address), 80));
		Thread Listener = new Thread(Switcher, "Switcher stand-in " + Address);
		Listener.setDaemon(true);
		Listener.start();
		return Switcher;
	}

	public void Stop()
	{
		try {Server.close();} catch(IOException e) {}
	}

	private String Setting(String Key) {return Settings.getProperty(Key, "").trim();}

	private int[] IntList(String Value, int Count, int Default)
	{
		int[] Values = new int[Count];
		String[] Tokens = Value.trim().split("\\s+");
		for(int i = 0; i < Count; i++) Values[i] = (i < Tokens.length && Tokens[i].length() > 0) ? Integer.parseInt(Tokens[i]) : Default;
		return Values;
	}

	private String[] Filled(int Count, String Value)
	{
		String[] Values = new String[Count];
		java.util.Arrays.fill(Values, Value);
		return Values;
	}

	void InitState()
	{
		String[] Size = Setting("SWITCH_MATRIX_SIZE").split("\\s+");
		Inputs = Integer.parseInt(Size[0]);
		Outputs = Integer.parseInt(Size[1]);
		Routing = new int[Outputs];
		for(int i = 0; i < Outputs; i++) Routing[i] = (i < Inputs) ? i + 1 : 0;
		OutputStatus = IntList("", Outputs, 1);
		InputStatus = IntList(Setting("SWITCH_INPUT_STATUS"), Inputs, 1);
		CableEq = IntList("", Inputs, 0);
		Phase = IntList("", Inputs, 32);
		InputFixedEdid = IntList("", Inputs, 0);
		OutputEmulEdid = IntList("", Outputs, 0);
		InputHdcp = IntList("", Inputs, 1);
		InputNames = Filled(Inputs, "\"\"");
		OutputNames = Filled(Outputs, "\"\"");
		InputEdidMode = Filled(Inputs, "D");
		InputEdidPriority = Filled(Inputs, "R");
		OutputEdidMode = Filled(Outputs, "P");
		ColorSpace[0] = IntList("", Inputs, 0);
		ColorSpace[1] = IntList("", Outputs, 0);
		ExtSampling[0] = IntList("", Inputs, 0);
		ExtSampling[1] = IntList("", Outputs, 0);
		ScaleMode = IntList("", Outputs, 0);
		PendingInName = new String[Inputs];
		PendingOutName = new String[Outputs];
		// Port types follow the cards: two ports a card
		InputPortTypes = CardPortTypes(Setting("SWITCH_INPUT_CARD_TYPES"), Inputs, new String[]{"2", "R", "3", "D", "4", "D", "6", "HD", "8", "F"});
		OutputPortTypes = CardPortTypes(Setting("SWITCH_OUTPUT_CARD_TYPES"), Outputs, new String[]{"1", "D", "5", "D", "13", "D", "7", "S", "9", "F"});
		int PresetCount = Integer.parseInt(Setting("PRESET_COUNT"));
		PresetRoutes = new int[PresetCount][Outputs];
		PresetNames = Filled(PresetCount, "\"\"");
		for(int i = 1; i <= EDID_SLOTS; i++) if(Settings.containsKey("EDID_SLOT_" + i)) EdidSlots[i - 1] = Setting("EDID_SLOT_" + i);
		// Timing slots as the list shows them: "[name] v0..v13"
		for(int i = 1; i <= TIMING_SLOTS; i++)
			if(Settings.containsKey("TIMING_SLOT_" + i))
			{
				String[] Slot = Setting("TIMING_SLOT_" + i).split("\\s+");
				TimingList[i - 1] = (Slot.length == 14) ? Slot : java.util.Arrays.copyOfRange(Slot, 1, 16);
				if(Slot.length > 14) TimingList[i - 1][14] = Slot[0];
			}
		InputTiming = new String[Inputs][];
		for(int i = 0; i < Inputs; i++) InputTiming[i] = Setting("INPUT_TIMING").split("\\s+");
		OutputTiming = new String[Outputs][];
		for(int i = 0; i < Outputs; i++) OutputTiming[i] = Setting("OUTPUT_TIMING").split("\\s+");
	}

	private String[] CardPortTypes(String Cards, int Count, String[] CardLetters)
	{
		String[] Types = Filled(Count, "D");
		String[] CardList = Cards.trim().split("\\s+");
		for(int Card = 0; Card < CardList.length && 2 * Card < Count; Card++)
			for(int i = 0; i < CardLetters.length; i += 2)
				if(CardLetters[i].equals(CardList[Card])) {Types[2 * Card] = CardLetters[i + 1]; if(2 * Card + 1 < Count) Types[2 * Card + 1] = CardLetters[i + 1];}
		return Types;
	}

	/************************************************************************************************
	 * HTTP: one request a connection, closed after the reply
	 ************************************************************************************************/
	public void run()
	{
		while(!Server.isClosed())
		{
			try
			{
				final Socket Client = Server.accept();
				Thread Handler = new Thread(() -> Serve(Client));
				Handler.setDaemon(true);
				Handler.start();
			}
			catch(IOException e) {}
		}
	}

	private void Serve(Socket Client)
	{
		try(Socket Connection = Client)
		{
			Connection.setSoTimeout(10000);
			InputStream In = Connection.getInputStream();
			String Header = ReadHeader(In);
			String RequestLine = Header.split("\r\n")[0];
			String[] Request = RequestLine.split(" ");
			OutputStream Out = Connection.getOutputStream();
			if(Request[0].equals("GET"))
			{
				File Jar = new File(Setting("SWRES_JAR"));
				if(Request[1].equals("/swres.jar") && Jar.isFile())
				{
					byte[] Body = Files.readAllBytes(Jar.toPath());
					Out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/java-archive\r\nContent-Length: " + Body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					Out.write(Body);
				}
				else
					Out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Out.flush();
				return;
			}
			int Length = 0;
			for(String Line : Header.split("\r\n"))
				if(Line.toLowerCase().startsWith("content-length:")) Length = Integer.parseInt(Line.substring(15).trim());
			byte[] Body = In.readNBytes(Length);
			Properties Form = new Properties();
			for(String Field : new String(Body, StandardCharsets.US_ASCII).split("&"))
			{
				int Eq = Field.indexOf('=');
				if(Eq > 0) Form.setProperty(Field.substring(0, Eq), URLDecoder.decode(Field.substring(Eq + 1), "UTF-8"));
			}
			boolean fOurForm = Request[1].equals(FORM_PATH);
			StringBuilder Reply = new StringBuilder("<html>").append(fOurForm ? "OK" : "ERROR: no such form");
			for(int i = 1; Form.getProperty("SREQ" + i) != null; i++)
				Reply.append(';').append(fOurForm ? Execute(Form.getProperty("SREQ" + i)) : "");
			Reply.append(";</html>");
			Out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nConnection: close\r\n\r\n" + Reply).getBytes(StandardCharsets.UTF_8));
			Out.flush();
		}
		catch(Exception e)
		{
			System.out.println("Switcher stand-in: request failed: " + e);
		}
	}

	private static String ReadHeader(InputStream In) throws IOException
	{
		ByteArrayOutputStream Header = new ByteArrayOutputStream();
		int c;
		while((c = In.read()) >= 0)
		{
			Header.write(c);
			if(Header.size() >= 4 && Header.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) break;
		}
		return Header.toString(StandardCharsets.US_ASCII);
	}

	/************************************************************************************************
	 * Commands: the answer for one command line, computed from the state it may change
	 ************************************************************************************************/
	public synchronized String Execute(String CommandLine)
	{
		String Line = CommandLine.trim().replaceAll("\\s+", " ");
		Received.add(Line);
		String[] Arg = Line.split(" ");
		String Cmd = Arg[0];
		try
		{
			switch(Cmd)
			{
			case "switchprop":         return SwitchProperties();
			case "sysprop":            return SystemProperties();
			case "listedid":           return EdidList();
			case "switchprstroutes":   return PresetList(true);
			case "switchprstnames":    return PresetList(false);
			case "tmlist":             return TimingListText();
			case "inprop":             return InputTimingText(Line);
			case "outprop":            return OutputTimingText(Integer.parseInt(Arg[1]));
			case "mstat":              return Setting("MACHINE_STATE");
			case "outsrc":             Routing[Index(Arg[1], Outputs)] = Source(Arg[2]); break;
			case "route":              java.util.Arrays.fill(Routing, Source(Arg[1])); break;
			case "outen":              OutputStatus[Index(Arg[1], Outputs)] = OnOff(Arg[2]) ? 1 : 0; break;
			case "namein":             InputNames[Index(Arg[1], Inputs)] = Rest(Arg, 2); break;
			case "nameout":            OutputNames[Index(Arg[1], Outputs)] = Rest(Arg, 2); break;
			case "namepreset":         PresetNames[Index(Arg[1], PresetNames.length)] = Rest(Arg, 2); break;
			case "CONFIRMPDELONEORALLOUTPUT":
				if(Arg[2].equalsIgnoreCase("ALL")) java.util.Arrays.fill(PresetRoutes[Index(Arg[1], PresetNames.length)], 0);
				else PresetRoutes[Index(Arg[1], PresetNames.length)][Index(Arg[2], Outputs)] = 0;
				break;
			case "CONFIRMPSAVEONEOUTPUT": PresetRoutes[Index(Arg[1], PresetNames.length)][Index(Arg[3], Outputs)] = Source(Arg[2]); break;
			case "CONFIRMPDELONEPRESETALL":
				java.util.Arrays.fill(PresetRoutes[Index(Arg[1], PresetNames.length)], 0);
				PresetNames[Index(Arg[1], PresetNames.length)] = "\"\"";
				break;
			case "recallpreset":
				int[] Preset = PresetRoutes[Index(Arg[1], PresetNames.length)];
				for(int i = 0; i < Outputs; i++) if(Preset[i] != 0) Routing[i] = Preset[i];
				break;
			case "edidmode":           InputEdidMode[Index(Arg[1], Inputs)] = Arg[2].toUpperCase().startsWith("F") ? "F" : "D"; break;
			case "edidpriority":       InputEdidPriority[Index(Arg[1], Inputs)] = Arg[2].equalsIgnoreCase("OUTNUM") ? "N" : "R"; break;
			case "loadfixededid":      InputFixedEdid[Index(Arg[1], Inputs)] = EdidEntry(Arg[2]); break;
			case "displaymode":        OutputEdidMode[Index(Arg[1], Outputs)] = Arg[2].equalsIgnoreCase("EMU") ? "E" : "P"; break;
			case "loademulateedid":    OutputEmulEdid[Index(Arg[1], Outputs)] = EdidEntry(Arg[2]); break;
			case "CONFIRMEDIDTIMINGSAVE":
				int Out = Index(Arg[2], Outputs) + 1;
				// save and delete name the slot 0-based
				EdidSlots[java.util.Objects.checkIndex(Integer.parseInt(Arg[1]), EDID_SLOTS)] = String.format("MON %04X Display %d", Out, Out);
				break;
			case "CONFIRMEDIDTIMINGDELETE": EdidSlots[java.util.Objects.checkIndex(Integer.parseInt(Arg[1]), EDID_SLOTS)] = null; break;
			case "nameedid":
				int Slot = Index(Arg[1], EDID_SLOTS);
				if(EdidSlots[Slot] == null) return "ERROR: EDID slot " + Arg[1] + " is empty";
				String[] Record = EdidSlots[Slot].split(" ");
				EdidSlots[Slot] = Record[0] + " " + Record[1] + " " + Rest(Arg, 2);
				break;
			case "forcehp":            if(!Arg[1].equalsIgnoreCase("ALL")) Index(Arg[1], Inputs); break;
			case "insrc":              InputPortTypes[Index(Arg[1], Inputs)] = PortLetter(Arg[2]); break;
			case "linktype":
				String[] Types = Arg[1].equalsIgnoreCase("input") ? InputPortTypes : OutputPortTypes;
				int Card = Index(Arg[2], (Types.length + 1) / 2);
				for(int i = 2 * Card; i <= 2 * Card + 1 && i < Types.length; i++) Types[i] = Arg[3].equalsIgnoreCase("dual") ? "D2" : "D";
				break;
			case "ineq":               CableEq[Index(Arg[1], Inputs)] = Integer.parseInt(Arg[2]); break;
			case "inphase":            Phase[Index(Arg[1], Inputs)] = Integer.parseInt(Arg[2]); break;
			case "intm":
				if(Arg.length == 1) return InputSignalReport();
				SetTiming(InputTiming, TypedInput(Arg), Arg, Arg.length - 8, 8);
				break;
			case "intminad":           Adjust(Arg); break;
			case "intminbd":           fIntrBorder = OnOff(Arg[Arg.length - 1]); break;
			case "inload":             Load(InputTiming, TypedInput(Arg), Arg[Arg.length - 1]); break;
			case "inname":             PendingInName[TypedInput(Arg)] = Rest(Arg, NameStart(Arg)); break;
			case "insave":             Save(InputTiming, PendingInName, TypedInput(Arg), Arg[Arg.length - 1]); break;
			case "tmdel":              TimingList[Index(Arg[1], TIMING_SLOTS)] = null; break;
			case "optm":               SetTiming(OutputTiming, Index(Arg[1], Outputs), Arg, 2, 13); break;
			case "optmload":           Load(OutputTiming, Index(Arg[1], Outputs), Arg[2]); break;
			case "optmname":           PendingOutName[Index(Arg[1], Outputs)] = Rest(Arg, 2); break;
			case "optmsave":           Save(OutputTiming, PendingOutName, Index(Arg[1], Outputs), Arg[2]); break;
			case "opsmode":            ScaleMode[Index(Arg[1], Outputs)] = Word(Arg[2], SCALE_MODES); break;
			case "sampleconversion":
				for(int i : Ports(Arg)) ExtSampling[Group(Arg)][i] = (ExtSampling[Group(Arg)][i] & 4) | new int[]{1, 2, 0}[Word(Arg[3], new String[]{"up", "down", "none"})];
				break;
			case "datarngex":
				for(int i : Ports(Arg)) ExtSampling[Group(Arg)][i] = (ExtSampling[Group(Arg)][i] & 3) | (OnOff(Arg[3]) ? 4 : 0);
				break;
			case "colorspace":         for(int i : Ports(Arg)) ColorSpace[Group(Arg)][i] = Word(Arg[3], COLOR_SPACES); break;
			case "exhdcpauth":         Settings.setProperty("SWITCH_EXTENDED_HDCPAUTH", OnOff(Arg[1]) ? "ON" : "OFF"); break;
			case "hdcp":
				if(Arg[1].equalsIgnoreCase("ALL")) java.util.Arrays.fill(InputHdcp, OnOff(Arg[2]) ? 1 : 0);
				else InputHdcp[Index(Arg[1], Inputs)] = OnOff(Arg[2]) ? 1 : 0;
				break;
			case "baud":
				if(!java.util.Arrays.asList("9600", "19200", "38400", "57600", "115200").contains(Arg[1])) return "ERROR: baud rate " + Arg[1] + " is not supported";
				Settings.setProperty("SERIAL_PORT_1_BAUD_RATE", Arg[1]);
				break;
			case "echo":               Settings.setProperty("SERIAL_PORT_1_ECHO", OnOff(Arg[1]) ? "ON" : "OFF"); break;
			case "hostname":           Settings.setProperty("SYSTEM_HOSTNAME", (Arg.length < 2 || Arg[1].equals("\"\"")) ? "_none_" : Arg[1]); break;
			case "setipaddr":          Settings.setProperty("SYSTEM_IP_ADDRESS", Address(Arg[1])); break;
			case "setipsubnet":        Settings.setProperty("SYSTEM_SUBNET_MASK", Address(Arg[1])); break;
			case "setipgw":            Settings.setProperty("SYSTEM_GATEWAY_IP", Address(Arg[1])); break;
			case "sysrst":             break;
			default:                   return "ERROR: unknown command " + Cmd;
			}
			return "OK";
		}
		catch(Exception e)
		{
			return "ERROR: " + Line + ": " + e;
		}
	}

	/** A signal on an input appears or goes, as a cable is plugged or pulled */
	public synchronized void SetInputSignal(int Input, boolean fSignal)
	{
		InputStatus[Input - 1] = fSignal ? 1 : 0;
	}

	// 1-based number checked against the count, returned 0-based
	private static int Index(String Number, int Count)
	{
		int Value = Integer.parseInt(Number);
		if(Value < 1 || Value > Count) throw new IllegalArgumentException("number out of range: " + Number);
		return Value - 1;
	}

	private int Source(String Number)
	{
		return Number.equals("0") ? 0 : Index(Number, Inputs) + 1;
	}

	private int EdidEntry(String Number)
	{
		int Entry = Integer.parseInt(Number);
		if(Entry != 0 && EdidSlots[Index(Number, EDID_SLOTS)] == null) throw new IllegalArgumentException("EDID slot " + Number + " is empty");
		return Entry;
	}

	private static boolean OnOff(String Word)
	{
		if(Word.equalsIgnoreCase("ON") || Word.equals("1") || Word.equalsIgnoreCase("TRUE")) return true;
		if(Word.equalsIgnoreCase("OFF") || Word.equals("0") || Word.equalsIgnoreCase("FALSE")) return false;
		throw new IllegalArgumentException("not ON or OFF: " + Word);
	}

	private static int Word(String Word, String[] Words)
	{
		for(int i = 0; i < Words.length; i++) if(Words[i].equalsIgnoreCase(Word)) return i;
		throw new IllegalArgumentException("unknown word: " + Word);
	}

	// Text from the given word on; ';' and ':' would break the answer fields and the timing list
	private static String Rest(String[] Arg, int From)
	{
		String Text = String.join(" ", java.util.Arrays.copyOfRange(Arg, Math.min(From, Arg.length), Arg.length)).replaceAll("[;:]", "");
		return Text.length() == 0 ? "\"\"" : Text;
	}

	private static String Address(String Text)
	{
		String[] Parts = Text.split("\\.");
		if(Parts.length != 4) throw new IllegalArgumentException("not an address: " + Text);
		for(String Part : Parts) if(Integer.parseInt(Part) < 0 || Integer.parseInt(Part) > 255) throw new IllegalArgumentException("not an address: " + Text);
		return Text;
	}

	private static String PortLetter(String Type)
	{
		return new String[]{"R", "D", "Y", "HD", "F", "S"}[Word(Type, new String[]{"RGB", "DVI", "YPBPR", "HDSDI", "FIBER", "SCALER"})];
	}

	private int Group(String[] Arg) {return Arg[1].equalsIgnoreCase("Output") ? 1 : 0;}

	private int[] Ports(String[] Arg)
	{
		int Count = (Group(Arg) == 1) ? Outputs : Inputs;
		if(!Arg[2].equalsIgnoreCase("ALL")) return new int[]{Index(Arg[2], Count)};
		int[] All = new int[Count];
		for(int i = 0; i < Count; i++) All[i] = i;
		return All;
	}

	// "<TYPE words> <input> ...": the input is the first number; returned 0-based
	private int TypedInput(String[] Arg)
	{
		for(int i = 1; i < Arg.length; i++) if(Arg[i].matches("\\d+")) return Index(Arg[i], Inputs);
		throw new IllegalArgumentException("no input number");
	}

	private int NameStart(String[] Arg)
	{
		for(int i = 1; i < Arg.length; i++) if(Arg[i].matches("\\d+")) return i + 1;
		return Arg.length;
	}

	private void SetTiming(String[][] Timings, int Port, String[] Arg, int From, int Count)
	{
		String[] Timing = Timings[Port].clone();
		for(int i = 0; i < Count; i++) Timing[i] = Plus(Arg[From + i], 0);
		Timings[Port] = Timing;
	}

	/**
	 * Interactive adjustment: each command moves the top-left corner of the sampled area one step
	 * outward by (dx, dy), J/I/L/M being (1,0) (0,1) (-1,0) (0,-1): the active size grows by it and
	 * the back porch shrinks by it (TimingInteractivePanel.SendAdjCommand).
	 */
	private void Adjust(String[] Arg)
	{
		int Step = "JILM".indexOf(Arg[Arg.length - 1]), Input = TypedInput(Arg);
		int dx = new int[]{1, 0, -1, 0}[Step], dy = new int[]{0, 1, 0, -1}[Step];
		String[] Timing = InputTiming[Input].clone();
		Timing[3] = Plus(Timing[3], dx);
		Timing[2] = Plus(Timing[2], -dx);
		Timing[7] = Plus(Timing[7], dy);
		Timing[6] = Plus(Timing[6], -dy);
		InputTiming[Input] = Timing;
	}

	private static String Plus(String Value, int Step)
	{
		double Sum = Double.parseDouble(Value) + Step;
		return (Sum == (int)Sum) ? String.valueOf((int)Sum) : String.valueOf(Sum);
	}

	private void Load(String[][] Timings, int Port, String Entry)
	{
		String[] Slot = TimingList[Index(Entry, TIMING_SLOTS)];
		if(Slot == null) throw new IllegalArgumentException("timing slot " + Entry + " is empty");
		Timings[Port] = java.util.Arrays.copyOf(Slot, 14);
	}

	private void Save(String[][] Timings, String[] PendingNames, int Port, String Entry)
	{
		String Name = (PendingNames[Port] == null) ? "<nameless>" : PendingNames[Port];
		String[] Slot = java.util.Arrays.copyOf(Timings[Port], Name.equals("<nameless>") ? 14 : 15);
		if(Slot.length == 15) Slot[14] = Name;
		TimingList[Index(Entry, TIMING_SLOTS)] = Slot;
		PendingNames[Port] = null;
	}

	/************************************************************************************************
	 * Answers of the read commands
	 ************************************************************************************************/
	private static String Join(int[] Values)
	{
		StringBuilder Text = new StringBuilder();
		for(int Value : Values) Text.append(Text.length() > 0 ? " " : "").append(Value);
		return Text.toString();
	}

	private String SwitchProperties()
	{
		StringBuilder P = new StringBuilder("\n");
		P.append("SWITCH_MATRIX_SIZE=").append(Inputs).append(' ').append(Outputs).append('\n');
		for(String Key : new String[]{"SWITCH_CARD_LAYOUT", "SWITCH_INPUT_CARD_TYPES", "SWITCH_OUTPUT_CARD_TYPES", "SWITCH_EXTENDED_HDCPAUTH"})
			P.append(Key).append('=').append(Setting(Key)).append('\n');
		P.append("SWITCH_OUTPUT_ROUTNG=").append(Join(Routing)).append('\n');
		P.append("SWITCH_OUTPUT_STATUS=").append(Join(OutputStatus)).append('\n');
		P.append("SWITCH_INPUT_STATUS=").append(Join(InputStatus)).append('\n');
		P.append("SWITCH_INPUT_PORT_TYPES=").append(String.join(" ", InputPortTypes)).append('\n');
		P.append("SWITCH_OUTPUT_PORT_TYPES=").append(String.join(" ", OutputPortTypes)).append('\n');
		P.append("SWITCH_INPUT_CABLE_EQ=").append(Join(CableEq)).append('\n');
		P.append("SWITCH_INPUT_PHASE=").append(Join(Phase)).append('\n');
		P.append("SWITCH_INPUT_EDID_MODE=").append(String.join(" ", InputEdidMode)).append('\n');
		P.append("SWITCH_INPUT_FIXED_EDID=").append(Join(InputFixedEdid)).append('\n');
		P.append("SWITCH_INPUT_EDID_PRIORITY=").append(String.join(" ", InputEdidPriority)).append('\n');
		P.append("SWITCH_OUTPUT_EDID_MODE=").append(String.join(" ", OutputEdidMode)).append('\n');
		P.append("SWITCH_OUTPUT_EMUL_EDID=").append(Join(OutputEmulEdid)).append('\n');
		P.append("SWITCH_INPUT_COLORSPACE=").append(Join(ColorSpace[0])).append('\n');
		P.append("SWITCH_OUTPUT_COLORSPACE=").append(Join(ColorSpace[1])).append('\n');
		P.append("SWITCH_INPUT_EXTENDED_SAMPLING=").append(Join(ExtSampling[0])).append('\n');
		P.append("SWITCH_OUTPUT_EXTENDED_SAMPLING=").append(Join(ExtSampling[1])).append('\n');
		P.append("SWITCH_INPUT_HDCP_ENABLED=").append(Join(InputHdcp)).append('\n');
		for(int i = 0; i < Inputs; i++) P.append("SWITCH_INPUT").append(i + 1).append("_NAME=").append(InputNames[i]).append('\n');
		for(int i = 0; i < Outputs; i++) P.append("SWITCH_OUTPUT").append(i + 1).append("_NAME=").append(OutputNames[i]).append('\n');
		return P.toString();
	}

	private String SystemProperties()
	{
		StringBuilder P = new StringBuilder("\n");
		for(String Key : new String[]{"SYSTEM_CONFIG_OPTIONS", "SYSTEM_MODEL_NAME", "SYSTEM_HOSTNAME", "SYSTEM_IP_ADDRESS",
				"SYSTEM_SUBNET_MASK", "SYSTEM_GATEWAY_IP", "SYSTEM_FW_VERSION", "SYSTEM_SERIAL_NUMBER", "SYSTEM_MAC_ADDR_HI",
				"SYSTEM_MAC_ADDR_LO", "SERIAL_PORT_1_BAUD_RATE", "SERIAL_PORT_1_ECHO", "SYSTEM_BOARD_TEMPERATURE"})
			P.append(Key).append('=').append(Setting(Key)).append('\n');
		return P.toString();
	}

	private String EdidList()
	{
		StringBuilder L = new StringBuilder("\nEDID list: " + EDID_SLOTS + " entries\nNum Mfr Code Name\n");
		for(int i = 0; i < EDID_SLOTS; i++) L.append(i + 1).append(' ').append(EdidSlots[i] == null ? "-" : EdidSlots[i]).append('\n');
		return L.toString();
	}

	private String PresetList(boolean fRoutes)
	{
		StringBuilder L = new StringBuilder("\n");
		for(int i = 0; i < PresetNames.length; i++) L.append(i + 1).append(". ").append(fRoutes ? Join(PresetRoutes[i]) : PresetNames[i]).append('\n');
		return L.toString();
	}

	private String TimingListText()
	{
		StringBuilder L = new StringBuilder("\n");
		for(int i = 0; i < TIMING_SLOTS; i++)
		{
			String[] Slot = TimingList[i];
			L.append(i + 1).append(": ");
			if(Slot == null) L.append('-');
			else L.append(Slot.length > 14 ? Slot[14] + " " : "").append(String.join(" ", java.util.Arrays.copyOf(Slot, 14)));
			L.append('\n');
		}
		return L.toString();
	}

	private static String TimingText(String Prefix, String[] Timing)
	{
		StringBuilder P = new StringBuilder();
		for(int i = 0; i < TIMING_KEYS.length; i++) P.append(Prefix).append(TIMING_KEYS[i]).append('=').append(Timing[i]).append('\n');
		return P.toString();
	}

	private String InputTimingText(String Line)
	{
		String[] Arg = Line.split(" ");
		int Input = TypedInput(Arg);
		String Type = Arg[1].equalsIgnoreCase("RGB") ? "RGB" : Arg[1].equalsIgnoreCase("YPBPR") ? "YPBPR" : "DVI";
		return "\n" + TimingText(Type + "_INPUT_TIMING_" + (Input + 1) + "_", InputTiming[Input])
			+ Type + "_INPUT_TIMING_" + (Input + 1) + "_INTR_BORDER=" + (fIntrBorder ? "ON" : "OFF") + "\n";
	}

	private String OutputTimingText(int Output)
	{
		Index(String.valueOf(Output), Outputs);
		return "\n" + TimingText("DVI_OUTPUT_TIMING_" + Output + "_", OutputTiming[Output - 1])
			+ "WINDOW_" + Output + "_OPMODE=" + ScaleMode[Output - 1] + "\n";
	}

	// Status poll of a channel: the first input's timing, "---" while it has no signal
	private String InputSignalReport()
	{
		String[] T = InputTiming[0];
		return "\nInput 1 timing:\n" + (InputStatus[0] == 0 ? "---" : T[3] + "x" + T[7] + " " + T[13] + "Hz") + "\n";
	}
}
