import java.util.Hashtable;

import com.renberen.cmdproc.MultiChannelProcessor;
import com.renberen.cmdproc.TCmdProcessor;

/**
 * Multi-channel mode: one routing command sent to every switcher named in a channels file, through
 * a TCmdProcessor whose batches go through a MultiChannelProcessor.
 * Run (switcher stand-ins on the hosts of the file first):
 *   java -cp target/classes:target/examples MultiChannelExample examples/channels.properties
 */
public class MultiChannelExample
{
	public static void main(String[] args) throws Exception
	{
		MultiChannelProcessor Channels = new MultiChannelProcessor();
		if(!Channels.SetupMCProcessor(args.length > 0 ? args[0] : "examples/channels.properties", "/goform/MORTONGoForm/MORTONGoForm")) System.exit(1);

		// A channel takes no command until its status poll (every 2 s) has answered
		for(int i = 0; i < 100 && !AllConnected(Channels); i++) Thread.sleep(100);
		if(!Channels.ChooseSelectedChannel()) {System.out.println("No channel answered"); System.exit(1);}

		Hashtable<Integer, String> CmdVector = new Hashtable<Integer, String>();
		CmdVector.put(TCmdProcessor.TCMD_SWITCH_OUTPUT_OUTSRC, "outsrc");
		TCmdProcessor Processor = new TCmdProcessor(CmdVector);
		Processor.SetMCProcessor(Channels);
		Processor.SetMCEnabled(true);

		// Output 2 shows input 3 on every channel
		Processor.AddTCommand(TCmdProcessor.TCMD_SWITCH_OUTPUT_OUTSRC, "2 3");
		Processor.CmdExecute();

		for(String[] Channel : Channels.GetAllChannelsAttributes())
			System.out.println("Channel " + Channel[0] + ": host " + Channel[1] + ", connected " + Channel[2] + ", enabled " + Channel[3]);
		System.out.println("Reply of the selected channel " + Channels.GetSelChannelAttributes()[0] + ": " + Processor.GetRespLine(1));
		// The channels' threads never end by themselves
		System.exit(0);
	}

	static boolean AllConnected(MultiChannelProcessor Channels)
	{
		for(String[] Channel : Channels.GetAllChannelsAttributes()) if(!Channel[2].equals("1")) return false;
		return true;
	}
}
