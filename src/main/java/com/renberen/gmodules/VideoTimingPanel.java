/*
 * Shows one video timing as eight labelled number boxes, HFP to VACT, in a two-row grid, with an
 * Edit check box that decides whether the boxes can be typed into. Values come in through
 * SetTimingValues and go out as one space-separated string from GetTimingStr. The border shows a
 * timing name and, when one is given, a second right-aligned name. Preview mode turns the boxes
 * and titles red and disables editing, unless an AccessManager reports the Edit box as managed.
 */
package com.renberen.gmodules;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class VideoTimingPanel extends JPanel implements ActionListener
{
    static final long serialVersionUID = 1L;
	/**
	 * Number of boxes and labels; index i pairs TmNameLabels[i], TmEditBoxes[i], TmNameConstr[i]
	 * and TmBoxesConstr[i].
	 */
	private static int NFIELDS=8;
	
	//Video Timing Panel
	private JCheckBox       EditFBox  	      = new JCheckBox("Edit");
	private JFormattedTextField[]  TmEditBoxes = new JFormattedTextField[NFIELDS];
	private TitledBorder    TmgNameTitle;
	/**
	 * Uses TmgNameTitle as its inner border, so once it is installed both titles show: the main
	 * name on the left and the extra name on the right.
	 */
	private TitledBorder    ExtTmgNameTitle;	

	/**
	 * When it reports the Edit box as managed, SetPanelEnabled leaves the box untouched.
	 */
	AccessManager pAccessManager=null;
	
	
	private JLabel[]  TmNameLabels = { new JLabel("  HFP:"), new JLabel("HSYNC:"), new JLabel("  HBP:"), new JLabel(" HACT:"),
									   new JLabel("  VFP:"), new JLabel("VSYNC:"), new JLabel("  VBP:"), new JLabel(" VACT:") };
								
	/**
	 * Labels sit in the even grid columns 0 to 6 of rows 0 and 1; TmBoxesConstr places each box in
	 * the odd column to its right.
	 */
	private GridBagConstraints[] TmNameConstr = { new GridBagConstraints(0, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(0, 5, 1, 0), 0, 0),						 
								new GridBagConstraints(2, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(0, 10, 1, 2), 0, 0),
								new GridBagConstraints(4, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(0, 10, 1, 2), 0, 0),
								new GridBagConstraints(6, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(0, 10, 1, 2), 0, 0),
								new GridBagConstraints(0, 1, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(1, 5, 0, 1), 0, 0), 
								new GridBagConstraints(2, 1, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
					                    GridBagConstraints.NONE, new Insets(1, 10, 0, 1), 0, 0),
								new GridBagConstraints(4, 1, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(1, 10, 0, 1), 0, 0),
								new GridBagConstraints(6, 1, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(1, 10, 0, 1), 0, 0) };			
								
	private GridBagConstraints[] TmBoxesConstr = { new GridBagConstraints(1, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(0, 0, 1, 2), 0, 0),
			                           			new GridBagConstraints(3, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
					                    			GridBagConstraints.NONE, new Insets(0, 0, 1, 2), 0, 0),
			                           			new GridBagConstraints(5, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
					                    			GridBagConstraints.NONE, new Insets(0, 0, 1, 2), 0, 0),
			                           			new GridBagConstraints(7, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
					                    			GridBagConstraints.NONE, new Insets(0, 0, 1, 2), 0, 0),									
			                           			new GridBagConstraints(1, 1, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
					                    			GridBagConstraints.NONE, new Insets(1, 0, 0, 2), 0, 0),
			                           			new GridBagConstraints(3, 1, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
					                    			GridBagConstraints.NONE, new Insets(1, 0, 0, 2), 0, 0),
			                           			new GridBagConstraints(5, 1, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
					                    			GridBagConstraints.NONE, new Insets(1, 0, 0, 2), 0, 0),
			                           			new GridBagConstraints(7, 1, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
					                    			GridBagConstraints.NONE, new Insets(1, 0, 0, 2), 0, 0) };
	

    /**
     * Adds no box, label or border; TmEditBoxes holds nulls and both titles stay null.
     */
    public VideoTimingPanel() {}
    
    public VideoTimingPanel(ActionListener PrListener, String decoration, AccessManager access_mng) {
    	
		setLayout(new GridBagLayout());
		
		this.pAccessManager = access_mng;
		
		TmgNameTitle = new TitledBorder(BorderFactory.createEmptyBorder(),"23.VESA_1024x768",
					TitledBorder.LEFT,TitledBorder.TOP);		
		ExtTmgNameTitle = new TitledBorder(TmgNameTitle,"Progressive",
				TitledBorder.RIGHT,TitledBorder.TOP);
												
		for (int i=0; i < NFIELDS; i++)
		{
			// Boxes 4 to 6 (VFP, VSYNC, VBP) use a general number format that keeps decimals; the
			// others use an integer format.
			if (i >= 4 && i <= 6)
                TmEditBoxes[i] = new JFormattedTextField(NumberFormat.getNumberInstance());
            else
            	TmEditBoxes[i] = new JFormattedTextField(NumberFormat.getIntegerInstance());
			
            TmEditBoxes[i].setMinimumSize(new Dimension(45,21));
            TmEditBoxes[i].setPreferredSize(new Dimension(45,21));
            TmEditBoxes[i].setHorizontalAlignment(JFormattedTextField.RIGHT);
            TmEditBoxes[i].setEditable(false);
            TmNameLabels[i].setMinimumSize(new Dimension(40,21));
            TmNameLabels[i].setHorizontalAlignment(JLabel.RIGHT);
            add(TmEditBoxes[i],  TmBoxesConstr[i]);
            add(TmNameLabels[i], TmNameConstr[i]);
        }
        
		EditFBox.addActionListener(this);		
		// The outside listener receives Edit toggles under the command passed as decoration, which
		// GetEditBoxActionCmd returns.
		if (PrListener != null)
			EditFBox.addActionListener(PrListener);
			
		EditFBox.setActionCommand(decoration);
		
		add(EditFBox, new GridBagConstraints(8,0,1,2,0.0,0,GridBagConstraints.CENTER,
					  GridBagConstraints.NONE, new Insets(1, 5, 0, 2), 0, 0));
		
		TmgNameTitle.setTitleColor(new Color(0,0,164));
		ExtTmgNameTitle.setTitleColor(new Color(0,0,164));
		// Starts with the single title; SetTimingName may switch to ExtTmgNameTitle.
		setBorder(TmgNameTitle);
	}
    
    public String GetEditBoxActionCmd() {
		return EditFBox.getActionCommand();
	}
	
    
    public boolean isEditBoxChecked() {
    	return EditFBox.isSelected();
    }
    
    
	/**
	 * Sets panel elements enabled 
	 * @param flag enable if true
	 */
	public void SetPanelEnabled(boolean flag)
	{			
		// Returns before any change, so a managed Edit box keeps its state even when disabling.
		if (pAccessManager != null && pAccessManager.IsAccessManaged(EditFBox))
			return; //access managed 
		
		if (!flag) {
			EditFBox.setSelected(flag);
			// setSelected fires no action event, so the handler is called directly to make the
			// boxes read-only; it never reads its argument, so null is accepted.
			actionPerformed(null);
		}
		EditFBox.setEnabled(flag);
	}

	
	/**Makes the timing boxes editable according to the Edit check box**/
	public void actionPerformed(ActionEvent e)
	{
		// Applies the current Edit state to all eight boxes.
		if (EditFBox.isSelected())
		{
			for (int i=0; i < NFIELDS; i++)
				TmEditBoxes[i].setEditable(true);
		}
				
		else
		{
			for (int i=0; i < NFIELDS; i++)
				TmEditBoxes[i].setEditable(false);
		}
	}
	
	
	public void SetPreviewModeEnabled(boolean flag)
	{
		if (flag)
		{
			SetBoxFont(Color.RED);
			TmgNameTitle.setTitleColor(Color.RED);
			ExtTmgNameTitle.setTitleColor(Color.RED);
		}
		else
		{
			SetBoxFont(Color.BLACK);
			TmgNameTitle.setTitleColor(new Color(0,0,164));
			ExtTmgNameTitle.setTitleColor(new Color(0,0,164));
		}
		repaint();
		
		// Preview on disables editing and preview off re-enables the Edit box, both subject to the
		// AccessManager check.
		SetPanelEnabled(!flag);
	}
	
	
	/**Set font color for all predefined boxes*/
	protected void SetBoxFont(Color c)
	{
		for (int i=0; i < NFIELDS; i++)
			TmEditBoxes[i].setForeground(c);
	}
	
	
	/**Set timing name */
	public void SetTimingName(final String pTiming, final String pExtTiming)
	{
		// A null main name leaves the title and border unchanged; a null extra name goes back to
		// the single title.
		if (pTiming != null)
		{
			TmgNameTitle.setTitle(pTiming);
			if (pExtTiming == null)
				setBorder(TmgNameTitle);
			else
			{
				ExtTmgNameTitle.setTitle(pExtTiming);
				setBorder(ExtTmgNameTitle);
			}
			repaint();
		}
	}
	
	/**Sets timing values**/
	public boolean SetTimingValues(final String[] TmValues)
	{
		for (int i=0; i < NFIELDS; i++)
		{
			try {
    			// Boxes 4 to 6 keep decimals; the others are parsed as a Double and truncated, so
    			// "12.9" shows 12. A bad or missing value, such as a null array or one shorter
    			// than 8, sets that box to 0 and the loop goes on.
    			if (i >= 4 && i <= 6)
    				TmEditBoxes[i].setValue(new Double(TmValues[i]));
    			else
    				TmEditBoxes[i].setValue(new Integer(new Double(TmValues[i]).intValue()));
			}
			catch (Exception e) {
				TmEditBoxes[i].setValue(new Integer(0));
			}
		}
		// Always true, since failures are handled box by box above.
		return true;
	}
	
	
	/**Returns timing values string**/
	public String GetTimingStr()
    {
 	   String str = new String();
 	   Number num;
 	   for (int i=0; i < NFIELDS; i++)
 	   {
 		   // Each box must hold a value, and SetTimingValues gives all eight one. A value set as
 		   // an Integer prints as 40 and one set as a Double prints as 1.0, each followed by a
 		   // space, including the last.
 		   num = (Number)TmEditBoxes[i].getValue();
 		   str = str+num.toString()+" ";
 	   }
 	   return str;
    }
	

	public Component getEditCheckBoxComponent() {
		return EditFBox;
	}

}
