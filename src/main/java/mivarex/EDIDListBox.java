/*
 * Shows a combo box of numbered list entries, each drawn as a panel of colored labels, with an
 * optional "default" row that can be put at the top. SetList rebuilds the items from rows of at
 * least three strings and records which rows are the "<empty>" placeholder, and IsEntryEmpty
 * answers from that record. The popup listener methods keep a flag saying whether the drop-down is
 * open. The cell renderer reads that flag to choose between focus-based text colors for the closed
 * box and a yellow highlight for the selected row of the open list. The renderer returns the item
 * panels themselves, so it recolors them in place.
 */
package mivarex;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class EDIDListBox extends JComboBox implements PopupMenuListener
{
	static final long serialVersionUID = 1L;

	JPanel DefEntryPanel;
	JLabel DefEntryLabel;
	/**
	 * Tracks whether DefEntryPanel is currently an item, so InsertDefEntry and RemoveDefEntry do
	 * nothing when called twice in a row.
	 */
	private boolean fDefInserted;
	/**
	 * Written only by the popup callbacks; the renderer uses it to tell drawing the closed box
	 * apart from drawing rows of the open list.
	 */
	private boolean fPopupMenuDisplayed;
	/**
	 * One flag per row of the last SetList call, indexed from 0 while the visible entry numbers
	 * start at 1.
	 */
	private boolean[] EmptyEntries;

	EDIDListBox(){
		this.addPopupMenuListener(this);
		this.setRenderer(new EntryPanelCellRenderer());
		DefEntryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		DefEntryLabel = new JLabel("default");
		DefEntryPanel.add(DefEntryLabel);
		fDefInserted = false;
	}

	public void popupMenuCanceled(PopupMenuEvent e){
		fPopupMenuDisplayed = false;
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e){
		fPopupMenuDisplayed = false;
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e){
		fPopupMenuDisplayed = true;
	}

	public void SetList(String[][] EntriesList){
		// A null list leaves the current items and empty flags as they were.
		if(EntriesList != null){
			EmptyEntries = new boolean[EntriesList.length];
			this.removeAllItems();
			for(int i = 0; i < EntriesList.length; i++){
				this.addItem(new ListEntryPanel(i + 1, EntriesList[i]));
				// Each row needs at least three strings, because ListEntryPanel reads indexes 0 to
				// 2 even for an empty row; the flag is an exact match on the first string only.
				EmptyEntries[i] = EntriesList[i][0].equals("<empty>");
			}
			// removeAllItems has also dropped the default panel, so the flag is cleared to let
			// InsertDefEntry add it again.
			fDefInserted = false;
			this.validate();
		}
		return;
	}

	public boolean IsEntryEmpty(int Num){
		// A negative number, such as -1 for no selection, counts as empty; Num is zero-based, so
		// the row shown as "3." is asked for as 2.
		if(Num >= 0)
			return EmptyEntries[Num];
		else
			return true;
	}

	public boolean IsDefInserted(){
		return fDefInserted;
	}

	public void InsertDefEntry(){
		if(!fDefInserted){
			// Index 0 places the default row above every numbered entry.
			this.insertItemAt(DefEntryPanel, 0);
			fDefInserted = true;
		}
		return;
	}

	public void RemoveDefEntry(){
		if(fDefInserted){
			this.removeItem(DefEntryPanel);
			fDefInserted = false;
		}
		return;
	}

	class ListEntryPanel extends JPanel
	{
		static final long serialVersionUID = 1L;
		private final Color EMPTY_ENTRY_CLR = new Color(128, 128, 128);
		private final Color MFR_ENTRY_CLR = new Color(0, 107, 132);
		private final Color CODE_ENTRY_CLR = new Color(41, 156, 57);
		private JLabel NumNameLabel;
		private JLabel MfrLabel;
		private JLabel CodeLabel;

		ListEntryPanel(int Num, String[] EntryParams){
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			this.setBackground(Color.WHITE);
			// For example, Num 3 with first string "<empty>" gives " 3. <empty>  ", and for such a
			// row only this label is added.
			NumNameLabel = new JLabel(" " + String.valueOf(Num) + ". " + EntryParams[0] + "  ");
			MfrLabel = new JLabel(EntryParams[1] + " ");
			CodeLabel = new JLabel(EntryParams[2]);
			if(EntryParams[0].equals("<empty>"))
				this.add(NumNameLabel);
			else{
				this.add(NumNameLabel);
				this.add(MfrLabel);
				this.add(CodeLabel);
			}
			AdjustCellForFocused(false);
			return;
		}

		public void AdjustCellForFocused(boolean fFocused){
			if(!fFocused){
				// The empty check reads the label text, so any name containing "<empty>" also
				// turns gray here.
				if(NumNameLabel.getText().contains("<empty>"))
					NumNameLabel.setForeground(EMPTY_ENTRY_CLR);
				else
					NumNameLabel.setForeground(Color.BLACK);
				MfrLabel.setForeground(MFR_ENTRY_CLR);
				CodeLabel.setForeground(CODE_ENTRY_CLR);
			}
			else{
				NumNameLabel.setForeground(Color.WHITE);
				MfrLabel.setForeground(Color.WHITE);
				CodeLabel.setForeground(Color.WHITE);
			}
			return;
		}
	}

	class EntryPanelCellRenderer implements ListCellRenderer
	{
		EntryPanelCellRenderer(){};

		public Component getListCellRendererComponent(
		                        JList list, Object value, int item,
		                        boolean isSelected, boolean cellHasFocus){
			JPanel EntryPanel = (JPanel)value;
			// The combo box passes null when it draws its closed area with nothing selected, so
			// the default panel is shown in that case.
			if(EntryPanel == null)
				EntryPanel = DefEntryPanel;
			// With the popup closed, the text is white while the combo box has focus and the
			// normal colors otherwise.
			if(!fPopupMenuDisplayed){ // to adjust cell color for focused combobox
				if(EntryPanel instanceof ListEntryPanel)
					((ListEntryPanel)EntryPanel).AdjustCellForFocused(EDIDListBox.this.hasFocus());
				else{
					if(EDIDListBox.this.hasFocus())
						DefEntryLabel.setForeground(Color.WHITE);
					else
						DefEntryLabel.setForeground(Color.BLACK);
				}
			}
			else{ // to adjust cell color for active popup menu
				if(EntryPanel instanceof ListEntryPanel)
					((ListEntryPanel)EntryPanel).AdjustCellForFocused(false);
				else
					DefEntryLabel.setForeground(Color.BLACK);
				// The highlight is the panel's own background, because the panel itself is what
				// gets drawn in the list.
				if(isSelected)
					EntryPanel.setBackground(Color.YELLOW);
				else
					EntryPanel.setBackground(Color.WHITE);
			}
			return EntryPanel;
		};
	}
}
