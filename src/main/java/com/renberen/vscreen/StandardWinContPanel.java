/*
 * Shows one virtual window as a panel of labels: position and priority with an optional group
 * along the top, size and signal source tag along the bottom, and the window number in the center.
 * Every value is read from the ForteVirtualWindowPanel given at construction, queried by window
 * number. UpdateVirtualWindowContent rewrites every label text, so it can be called again to
 * refresh them. Each repaint clears the background and then has the owning panel draw its screen
 * grid.
 */
package com.renberen.vscreen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StandardWinContPanel extends JPanel implements VirtualWinContRefresh
{
	static final long serialVersionUID = 1L;
	static final Color CENTER_LABEL_COLOR  = new Color(8,148,148),
						PRIORITY_LABEL_COLOR  = new Color(99,115,181),
						CORNER_LABEL_COLOR  = new Color(64,64,64);
	static final Font   CENTER_LABEL_FONT  = new Font("Serif",Font.BOLD,16),
						CORNER_LABEL_FONT  = new Font("Serif",Font.BOLD,11);
						
	
	int WindowNumber;
	protected  JLabel PosLabel = new JLabel();
	protected  JLabel SizeLabel = new JLabel();
	protected  JLabel PriorityLabel = new JLabel();
	protected JLabel SignalSourceLabel = new JLabel();
	protected JLabel CenterTextLabel = new JLabel();
	protected Container  SouthCont;
	
	
	ForteVirtualWindowPanel pVirtualPanel;
	
	public StandardWinContPanel(int WindowNumber,ForteVirtualWindowPanel pVirtualPanel)
	{
		this.pVirtualPanel = pVirtualPanel;
		CenterTextLabel.setFont(CENTER_LABEL_FONT);
		PosLabel.setFont(CORNER_LABEL_FONT);
		SizeLabel.setFont(CORNER_LABEL_FONT);
		PriorityLabel.setFont(CORNER_LABEL_FONT);
		SignalSourceLabel.setFont(CORNER_LABEL_FONT);
		
		CenterTextLabel.setForeground(CENTER_LABEL_COLOR);
		PriorityLabel.setForeground(PRIORITY_LABEL_COLOR);
		PosLabel.setForeground(CORNER_LABEL_COLOR);
		SizeLabel.setForeground(CORNER_LABEL_COLOR);
		SignalSourceLabel.setForeground(CORNER_LABEL_COLOR);
		
		this.WindowNumber = WindowNumber;
		setLayout(new BorderLayout());
		
		Box       TopBox = Box.createHorizontalBox();
		SouthCont        = Box.createHorizontalBox();
		// Fills the labels before they are laid out; this reads pVirtualPanel and WindowNumber, so
		// both assignments must stay above this call.
		UpdateVirtualWindowContent();

		TopBox.add(PosLabel);
		TopBox.add(Box.createHorizontalGlue());
		TopBox.add(PriorityLabel);

		SouthCont.add(SizeLabel);
		SouthCont.add(Box.createHorizontalGlue());
		SouthCont.add(SignalSourceLabel);
		
		add(TopBox,BorderLayout.NORTH);
		add(SouthCont,BorderLayout.SOUTH);
		add(CenterTextLabel,BorderLayout.CENTER);
		CenterTextLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The background is read once from the owning panel's color settings;
		// UpdateVirtualWindowContent does not change it.
		setBackground(pVirtualPanel.VGetColorSettings(0,ForteVirtualWindowPanel.CLS_ENB_WIN));
	}
	public void paintComponent(Graphics g)
	{
		// clear the background first
		super.paintComponent(g);
		// then draw the grid
		pVirtualPanel.DrawScreenGrid();
		
	}
	/**
	 * Worked example: window 3 at (10,20), size 640x480, priority 2, group 1 gives " X: 10 Y: 20",
	 * " 640x480", "P2 G1 " and a center text of "3".
	 */
	public void UpdateVirtualWindowContent()
	{
		Point      TempPoint;
		Dimension TempDim;
				
		
		TempPoint = pVirtualPanel.VGetPosition(WindowNumber);
		PosLabel.setText(" X: " + TempPoint.x + " Y: " + TempPoint.y);
		
		TempDim = pVirtualPanel.VGetSize(WindowNumber);
		SizeLabel.setText(" " + TempDim.width + "x" + TempDim.height);
		
		// Create priority string
		String PriorityString = "P"+pVirtualPanel.VGetPriority(WindowNumber)+" ";
		// Get group ID in case window is in a group
		int TempID =  pVirtualPanel.GetGroupID(WindowNumber);
		// Group IDs of zero or below are left out, so an ungrouped window shows only "P2 ".
		if (TempID > 0)
			PriorityString+="G"+TempID+" ";
			
		PriorityLabel.setText(PriorityString);
		
		CenterTextLabel.setText(String.valueOf(WindowNumber));
		SignalSourceLabel.setText(pVirtualPanel.GetSourceTypeTag(WindowNumber) + " ");
	}
}
