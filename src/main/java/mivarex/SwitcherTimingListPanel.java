package mivarex;

import com.renberen.gmodules.TimingListCommandListener;
import com.renberen.gmodules.TimingListPanel;

import java.util.StringTokenizer;

/*************************************************************************************
 * Timing list used by timing remap tab *********************************************
 ************************************************************************************************************/
class SwitcherTimingListPanel extends TimingListPanel
{
	 // UID - unique identificator
	static final long serialVersionUID = 1L;
	
	SwitcherTimingListPanel(String TimingListPanelName, TimingListCommandListener CmdListener, boolean MainButton)
	{
		super(TimingListPanelName, CmdListener, MainButton);
	}
	
	/*************************************************************************************
	 * Set Timing list called from SupplyProp when got timing list *************************
	 *************************************************************************************/
	@Override
	public void SetList(String[] List)
	{
		// Disable handling events to prevent changing selection
		fEventsEnabled = false;
	
		// Remove all items
		TListBox.removeAllItems();
	
		// Any exception, including a null list, stops filling, keeps the items added so far and
		// disables the panel.
		try{
			for(int i = 0; i < List.length; i++)
			{
				// Fields are split on spaces and colons. The first field is the timing number, and
				// records without a numeric one are skipped.
				StringTokenizer ListRec = new StringTokenizer(List[i]," :");
				int TimingNum = 0;
				try{
					TimingNum = Integer.parseInt(ListRec.nextToken());
				} 
				catch(Exception Ex){continue;}
			
				String TmItemName = TimingNum + ". ";
			
				// This counts the tokens after the number. 1 means an empty slot, 14 means no
				// name, and 15 means a one-word name. Longer records take name words, each
				// followed by a space, until 14 tokens remain.
				switch(ListRec.countTokens())
				{		
				case 1: TListBox.addItem(TimingNum + ". " + "<empty>"); continue;//empty timing
				case 14:TmItemName += "<nameless>";
				break;
				case 15:TmItemName += ListRec.nextToken();
				break;
				default:while(ListRec.countTokens() > 14) TmItemName += ListRec.nextToken() +" ";
				break;
				}
			
				// Timing numbers are 1-based. A number outside TimingValues, or fewer than 13
				// remaining tokens, throws and aborts the rest of the list. When 14 tokens remain,
				// the last is never read.
				for(int j = 0; j < TOTAL_TIMING_VALUES; j++) TimingValues[TimingNum-1][j] = ListRec.nextToken();
							
				// Update list
				TListBox.addItem(TmItemName);
			}	

			// Update selected item
			TListBox.setSelectedIndex(SelIndex);
		}
		catch(Exception EX)
		{
			System.out.println("Failed to initialise timing list");
			// Disble panel
			SetPanelEnabled(false);
		}

		// Enable event processing
		fEventsEnabled = true;
	}
}
