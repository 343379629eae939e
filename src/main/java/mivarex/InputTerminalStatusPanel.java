/*
 * Shows one small square per present input terminal, colored by signal state, and can swap those
 * squares for same-sized buttons that raise hot-plug actions. The constructor builds a panel and a
 * button for every input, and EnableHotPlugButtons rebuilds the visible row from the presence
 * bitmask on each call. SetInputStatus colors both the panel and the button of each input, so the
 * colors are right whichever set is shown.
 */
package mivarex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

class InputTerminalStatusPanel extends JPanel
{
	static final long serialVersionUID = 1L;
	JPanel[] InputStatusPanels;
	JButton[] HotPlugCtrButtons;
	/**
	 * Bit i set means input i+1 is present; for example 5 (binary 101) shows inputs 1 and 3 and
	 * hides input 2.
	 */
	int InputPortPresentStatus;

	public static final String HTPLG_BTN_ACTSTR = "_htpl_actstr_";
	static final Color SIGNAL_ON_COLOR = Color.GREEN;
	static final Color SIGNAL_OFF_COLOR = new Color(213, 87, 90);
	static final Color SIGNAL_HDCP_COLOR = Color.BLUE;

	InputTerminalStatusPanel(int InpNum, int InpPrsntStatus, ActionListener HotPlugActionsListener){

		InputPortPresentStatus = InpPrsntStatus;
		InputStatusPanels = new JPanel[InpNum];
		HotPlugCtrButtons = new JButton[InpNum];

		this.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));
		for(int i = 0; i < InputStatusPanels.length; i++){
			InputStatusPanels[i] = new JPanel(new BorderLayout());
			InputStatusPanels[i].setPreferredSize(new Dimension(13,13));
			InputStatusPanels[i].setBorder(BorderFactory.createBevelBorder(
			                                   BevelBorder.LOWERED, Color.white, Color.white,
			                                   new Color(124, 124, 124), new Color(178, 178, 178)));
			HotPlugCtrButtons[i] = new JButton();
			HotPlugCtrButtons[i].addActionListener(HotPlugActionsListener);
			HotPlugCtrButtons[i].setActionCommand(HTPLG_BTN_ACTSTR);
			// The name is the 1-based input number, and all buttons share one action command, so
			// the listener tells them apart by name.
			HotPlugCtrButtons[i].setName(String.valueOf(i+1));
			HotPlugCtrButtons[i].setPreferredSize(new Dimension(13,13));
			HotPlugCtrButtons[i].setFocusable(false);
		}
		// The panel starts in status mode, showing the colored squares.
		EnableHotPlugButtons(false);
	}

	public void EnableHotPlugButtons(boolean fEnable){
		this.removeAll();
		for(int i = 0; i < InputStatusPanels.length; i++)
			if((InputPortPresentStatus & (1 << i)) != 0)
				if(!fEnable)
					this.add(InputStatusPanels[i]);
				else
					this.add(HotPlugCtrButtons[i]);
		this.validate();
		this.repaint();
	}

	public void SetInputStatus(int InputStates[]){
		// InputStates may be shorter than the number of inputs but not longer; codes 0, 1 and 2
		// pick the off, on and HDCP colors, and any other code leaves the colors unchanged.
		for(int i = 0; i < InputStates.length; i++){
			switch(InputStates[i]){
			case 0:{
					InputStatusPanels[i].setBackground(SIGNAL_OFF_COLOR);
					HotPlugCtrButtons[i].setBackground(SIGNAL_OFF_COLOR);
				}
				break;
			case 1:{
					InputStatusPanels[i].setBackground(SIGNAL_ON_COLOR);
					HotPlugCtrButtons[i].setBackground(SIGNAL_ON_COLOR);
				}
				break;
			case 2:{
					InputStatusPanels[i].setBackground(SIGNAL_HDCP_COLOR);
					HotPlugCtrButtons[i].setBackground(SIGNAL_HDCP_COLOR);
				}
				break;
			default:{
				}
				break;
			}
		}
	}
}
