/*
 * Shows a numbered list of stored timing slots in a combo box with Load, Save and Delete buttons
 * and an optional preview check box, and passes the user's choices on to a
 * TimingListCommandListener. SetList turns raw lines (a number, an optional name, then 13 values)
 * into display items of the form "N. name". It also stores the values in the shared TimingValues
 * table, and turns event handling off while the combo box is rebuilt. actionPerformed reads the
 * slot number back from the selected item's text and, by action command, calls LoadEntry,
 * SaveEntry, DeleteEntry or SelectedEntryChanged.
 */
package com.renberen.gmodules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuListener;

public class TimingListPanel extends JPanel implements ActionListener 
{	
	static final long serialVersionUID = 1L;	
	/**
	 * Number of rows in TimingValues; entry numbers are used as 1-based row indexes, so they run
	 * from 1 to 160.
	 */
	public  static final int TOTAL_ITEMS    = 160;
	/**
	 * Slots numbered below this are refused by both Save and Delete in actionPerformed.
	 */
	private static final int SAVE_PERM_LEVEL = 100;
		
	/**
	 * Count of value tokens at the end of each line given to SetList, and the width of each
	 * TimingValues row.
	 */
	public static final int TOTAL_TIMING_VALUES = 13;
	
	public  static final String EmptyEntryStr  = "<empty>";
	public  static final String NoNameEntryStr = "<nameless>";
	private static final String SPACE          = " ";
	
	/**
	 * Static, so every panel instance reads and writes the same table; row EntryNum-1 holds the 13
	 * value strings from the last SetList line for that entry.
	 */
	protected static String[][] TimingValues = new String[TOTAL_ITEMS][TOTAL_TIMING_VALUES];
	        
	protected JComboBox TListBox = new JComboBox(new DefaultComboBoxModel());
	/**
	 * Set by actionPerformed on each selection and restored by the next SetList.
	 */
	protected int   SelIndex = 0;
	private JButton LoadButton   = new JButton();	
	private JButton SaveButton   = new JButton();
	private JButton DeleteButton = new JButton();	
	private JCheckBox ShowTimingChkBox = new JCheckBox("Show timing values");
	private TimingListCommandListener  pCmdListener;
	
	/**
	 * Cleared by SetList while it rebuilds the combo box, so the action events fired by
	 * removeAllItems and addItem are ignored by actionPerformed.
	 */
	protected boolean   fEventsEnabled;
	/**
	 * Written only by SetPanelEnabled and read by IsPanelEnabled.
	 */
	private   boolean   fEnableStatus;
	
	/** Constructor */
	public TimingListPanel(String instName, 
						   TimingListCommandListener CmdListener,
						   boolean AddCheckBox)
	{		
		this.pCmdListener = CmdListener;
		
		fEventsEnabled=true;		//Enable handling
		
		setName(instName);
		setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)), " Timing List "));
		setLayout(new GridBagLayout());
			
		TListBox.setMinimumSize(new Dimension(190, 22));
		TListBox.setPreferredSize(new Dimension(190, 22));
		TListBox.setEditable(false);
		TListBox.setFocusable(true);
		
		TListBox.setActionCommand("listbox_upd");
		TListBox.addActionListener(this);
		ShowTimingChkBox.addActionListener(this);
		// The check box shares the combo box command, so toggling it goes through the selection
		// branch of actionPerformed and re-sends the current entry with the new preview flag.
		ShowTimingChkBox.setActionCommand(TListBox.getActionCommand());
		
		// The buttons keep their default action command, which is their text, and actionPerformed
		// compares against that text.
		LoadButton.addActionListener(this);
		SaveButton.addActionListener(this);
		DeleteButton.addActionListener(this);
		
		ShowTimingChkBox.setPreferredSize(new Dimension(125, 21));
		ShowTimingChkBox.setMinimumSize(new Dimension(125, 21));
                
        LoadButton.setText("Load");
        LoadButton.setMargin(new Insets(2, 10, 2, 10));
        
        SaveButton.setText("Save");
        SaveButton.setMargin(new Insets(2, 10, 2, 10));
        
        DeleteButton.setText("Delete");
        DeleteButton.setMargin(new Insets(2, 5, 2, 5));               
 
        add(TListBox,
        	new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER,
        							GridBagConstraints.HORIZONTAL, new Insets(2, 9, 2, 0), 0, 0));
        add(LoadButton,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
            					GridBagConstraints.NONE, new Insets(2, 19, 2, 0), 0, 0));            							
        add(SaveButton,
        	new GridBagConstraints(2, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
        							GridBagConstraints.NONE, new Insets(2, 16, 2, 0), 0, 0));        	
        add(DeleteButton,
        	new GridBagConstraints(3, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
        							GridBagConstraints.NONE, new Insets(2, 15, 2, 5), 0, 0));        	        	      	

        // The check box takes a second grid row, so the panel is made 20 pixels taller.
        if (AddCheckBox) {
	        add(ShowTimingChkBox,
	            new GridBagConstraints(0, 1, 1, 1, 0.0, 0, GridBagConstraints.WEST,
				   				GridBagConstraints.NONE, new Insets(2, 5, 2, 30), 0, 0));
	        setMinimumSize(new Dimension(446, 90));
	        setPreferredSize(new Dimension(446, 90));  
        }
        else {
        	setMinimumSize(new Dimension(446, 70));
	        setPreferredSize(new Dimension(446, 70));
        }
        
        fEnableStatus = true;        
	}
    

	public void SetLoadButtonEnabled(boolean State) {
		// Ignored while the whole panel is disabled, so this cannot switch Load on by itself.
		if (IsPanelEnabled())
			LoadButton.setEnabled(State);
	}
	
	//Add popup menu listener
    public void SetMenuListener(PopupMenuListener pl) {
    	TListBox.addPopupMenuListener(pl);
    }
    
	/**
	 * Enables/disables preview mode
	 * @param mode enable if true
	 */
	public void SetPreviewModeEnabled(boolean mode)
	{
		// setSelected fires no action event, so no listener is told of this change.
		ShowTimingChkBox.setSelected(mode);
	}    
    
	/**
	 * Enables/disables timing list panel
	 * @param flag enable if true
	 */
    public void SetPanelEnabled(boolean flag)
	{
    	TListBox.setEnabled(flag);
		LoadButton.setEnabled(flag);
		SaveButton.setEnabled(flag);
		DeleteButton.setEnabled(flag);
		// Disabling also clears the preview check box; enabling leaves it as it was.
		if (!flag)
			SetPreviewModeEnabled(false);
		ShowTimingChkBox.setEnabled(flag);		
		fEnableStatus=flag;
	}
	
    /**
     * Returns true if timing list panel enabled
     * @return panel enable status
     */
    public boolean IsPanelEnabled() {
    	return fEnableStatus;
    }
 
	/**
	 * Obtains timing list entry
	 * @param EntryNum entry number
	 * @return entry name 
	 */ 
	public String GetListEntry(int EntryNum)
	{
		// Items read "N. name", so the text before the first dot is the entry number; for example
		// "105. Mode" matches 105. Returns the whole item, or an empty string when none matches.
		int len = TListBox.getItemCount();
		for (int i=0; i < len; i++) {
			String str = (String)TListBox.getItemAt(i);
			StringTokenizer tok = new StringTokenizer(str, ".");
			if (EntryNum == Integer.parseInt(tok.nextToken()))
				return str;
		} 
		return  "";
	}
	
	
	public int  getTimingEntryIndex(int EntryNum) 
	{
		// Same match as GetListEntry, but returns the combo box position, or -1 when absent.
		int len = TListBox.getItemCount();
		for (int i=0; i < len; i++) {
			String str = (String)TListBox.getItemAt(i);
			StringTokenizer tok = new StringTokenizer(str, ".");
			if (EntryNum == Integer.parseInt(tok.nextToken()))
				return i;
		}
		return -1;
	}
	
	public int  getTimingsCount() {
		return TListBox.getItemCount();
	}
	
	public void setSelectedEntry(int nIndex) {
		TListBox.setSelectedIndex(nIndex);
	}
	
	public void setSelectedEntry(Object item) {
		TListBox.setSelectedItem(item);
	}
		
	/**
	 * Initializes timing list
	 * @param listObjects name and parameters of timing values
	 */
	public void SetList(String[] listObjects)
	{
		fEventsEnabled=false;
		
		TListBox.removeAllItems();
		int i=0;
		try
		{
			StringTokenizer tok;
			int EntryNum;
			String str;
			for (i=0; i < listObjects.length; i++)
			{
				// A line "105 Mode v1 ... v13" gives 105 here and leaves 14 tokens, which the
				// switch below turns into "105. Mode".
				tok = new StringTokenizer(listObjects[i], SPACE);
				try {
					EntryNum = Integer.parseInt(tok.nextToken());
				}
				catch (Exception exc) { //invalid entry parsing - skip
					// A line whose first token is not an integer is dropped, and the loop goes on
					// with the next line.
					continue;
				}
				
				str = EntryNum + ". ";				
				// The case depends on how many tokens follow the number: one means an empty slot,
				// exactly 13 means values with no name, and 14 means a one-word name.
				switch (tok.countTokens()) {
					case 1:
						TListBox.addItem(EntryNum+". "+ EmptyEntryStr);
						continue;
						
					case TOTAL_TIMING_VALUES:
						str += NoNameEntryStr;
						break;
						
					case TOTAL_TIMING_VALUES + 1:
						str += tok.nextToken();
						break;
						
					default:
						// Longer names keep every token before the last 13, each followed by a
						// space. With 0 or 2 to 12 tokens nothing is added here, and the value
						// loop below runs out of tokens and throws into the outer catch.
						while (tok.countTokens() > TOTAL_TIMING_VALUES) {
							str += tok.nextToken()+SPACE;
						}
						break;
				}
				//Parse timing values...
				for (int k=0; k < TOTAL_TIMING_VALUES; k++) {
					// An entry number outside 1 to 160 throws here as well; items added before the
					// failing line stay in the list.
					TimingValues[EntryNum-1][k] = tok.nextToken();
				}
				
				TListBox.addItem(str);
			}
			
			// Restores the previously selected position, or the first entry on a shorter list. On an
			// empty list this throws, and the panel ends up disabled.
			if (SelIndex >= TListBox.getItemCount()) SelIndex = 0;
			TListBox.setSelectedIndex(SelIndex);
		}
		catch (Exception e)
		{ // Look-up table is outside
			System.out.println("Failed to initialise timing list");
			// Every control is disabled and preview is cleared, and no further lines are parsed.
			SetPanelEnabled(false);
		}
		
		// Reached on both the normal and the failure path, so later user actions are handled
		// again.
		fEventsEnabled=true;
	}
	
	
	//Action Listener Methods
	/** process events**/
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();	
		
		if (!fEventsEnabled)
			return;
		
		//Parse the Selected Item
		StringTokenizer tok = new StringTokenizer((String)TListBox.getSelectedItem(), ".");
		
		int EntryNum = Integer.parseInt(tok.nextToken());
		String tvalue = tok.nextToken();
		
		if (cmd.equals(DeleteButton.getText())) 
		{
			// Entries numbered below 100 (SAVE_PERM_LEVEL) are read-only.
			if (EntryNum < SAVE_PERM_LEVEL) {
				JOptionPane.showMessageDialog(
					    null,
					    "You can only delete entries: " + String.valueOf(SAVE_PERM_LEVEL)+"-"+String.valueOf(TOTAL_ITEMS),
					    " Can not delete entry ",
					    JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// An empty slot is skipped without a dialog; only a confirmed delete reaches the
			// listener.
			if (!tvalue.contains(EmptyEntryStr)) 
			{
				int r = JOptionPane.showConfirmDialog(
					    null, 
					    "This will delete the current entry. Continue?", 
					    "Delete Entry", 
					    JOptionPane.YES_NO_OPTION);
				if (r == JOptionPane.YES_OPTION)
					if (pCmdListener != null)
						pCmdListener.DeleteEntry(getName(), EntryNum);
			}
			return;
		}
		
		// Load has no return, but none of the later command checks can match, so nothing else
		// runs.
		if (cmd.equals(LoadButton.getText()))
		{
			if (pCmdListener != null)
				pCmdListener.LoadEntry(getName(), EntryNum);
		} 
		
		if (cmd.equals(SaveButton.getText())) 
		{
			if (EntryNum < SAVE_PERM_LEVEL) {
				JOptionPane.showMessageDialog(
						null,
						"You can only modify entries: " + String.valueOf(SAVE_PERM_LEVEL)+"-"+String.valueOf(TOTAL_ITEMS),
						" Can not save entry ",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			int r;
			// An empty slot needs no overwrite confirmation.
			if (tvalue.contains(EmptyEntryStr) )
				r = JOptionPane.YES_OPTION;
			else
			    r = JOptionPane.showConfirmDialog(
			    				null, 
			    				"This entry is not empty. Overwrite?", 
			    				"Save Entry", 
			    				JOptionPane.YES_NO_OPTION);
			
			if (r == JOptionPane.YES_OPTION)
			{
                JPanel inputPane = new JPanel(new BorderLayout());                                
                TextLimitField fl = new TextLimitField(23);
                inputPane.add(new JLabel("Optional name can be entered here:"), BorderLayout.NORTH);	                
                inputPane.add(fl, BorderLayout.SOUTH);		                
                int retcode=JOptionPane.showConfirmDialog(this, 
                							inputPane, 
                							" Save timing to the slot "+EntryNum,
                							JOptionPane.OK_CANCEL_OPTION,
                							JOptionPane.WARNING_MESSAGE);
                
                // The name is passed as typed and may be empty.
                if (retcode == JOptionPane.OK_OPTION) {
                	pCmdListener.SaveEntry(getName(), EntryNum, fl.getText());
                }
			}
			return;
		}
		
		//check if the selection changed...
		if (cmd.equals(TListBox.getActionCommand()))
		{
			// Kept so that SetList can select this position again after the list is reloaded.
			SelIndex = TListBox.getSelectedIndex();
			String[] tvalues;
			try {
				tvalues = null;
				// Empty slots pass null values and force preview off, so the listener gets false
				// for them.
				if (!tvalue.contains(EmptyEntryStr)) {
					tvalues = TimingValues[EntryNum-1];
				} else {
					ShowTimingChkBox.setSelected(false);
				}
				
				if (pCmdListener != null) {
					pCmdListener.SelectedEntryChanged(getName(), EntryNum, ShowTimingChkBox.isSelected(), tvalues);
				}
			}
			catch (Exception err) {};				
			return;
		}
	}

	public JButton getSaveButton() {
		return SaveButton;
	}


	public JButton getDeleteButton() {
		return DeleteButton;
	}
}
