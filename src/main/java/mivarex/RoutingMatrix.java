/*
 * Builds a Swing panel that shows a crossbar of outputs (rows) against inputs (columns) as a grid
 * of icon cells. Each output row has one button group, so at most one input is selected per
 * output. A hidden extra member of the group stands for "no input". Bit masks passed to
 * AdjustMatrixLayout pick which rows and columns are laid out and which cells get the active or
 * missing icon. SetPresetPreviewModeEnabled and SetRoutingType can then swap in the preset or
 * dual-DVI icon. Mouse clicks on cells and presses of the per-output number buttons are not
 * applied here; they are reported to the MatrixChangeListener, and the caller pushes state back
 * through SetOutputRouting and SetOutputStatus.
 */
package mivarex;

import com.renberen.cmdproc.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class RoutingMatrix extends JPanel
{
	static final long serialVersionUID = 1L;
	/**
	 * The CELLSTATE values index CellImgIcons, so their order must match the order of names in the
	 * constructor's CellIconsList.
	 */
	public static final int CELLSTATE_OFF = 0;
	public static final int CELLSTATE_ACTIVE = 1;
	
	/**
	 * The missing, preset and dual DVI states are used only as the icon a cell shows when it is
	 * the selected cell of its row.
	 */
	public static final int CELLSTATE_MISSING = 2;
	public static final int CELLSTATE_PRESET = 3;
	public static final int CELLSTATE_DUAL_DVI = 4;
	
	public static final Font NUM_FONT = new Font("Arial", Font.BOLD, 12);
	public static final Font OUTP_NUM_FONT_G10 = new Font("Arial", Font.PLAIN, 11);
	public static final Color NUM_COLOR = new Color(49,0,123);	
	public static final Color BOTH_NONAME_COLOR = new Color(128,128,128);
	public static final Color INPUT_NAME_COLOR = new Color(6,21,198);
	public static final Color OUTPUT_NAME_COLOR = new Color(26,96,50);
	public static final Color OUTPUT_ENABLE_COLOR = new Color(26,96,50);
	public static final Color OUTPUT_DISABLE_COLOR = Color.RED;
	public static final Font BOTH_NONAME_FONT = new Font("Arial", Font.BOLD | Font.ITALIC, 10);
	public static final Font BOTH_NAME_FONT = new Font("Arial", Font.BOLD, 12);
	
	/**
	 * Label text equal to this string is treated as "no name" when colours are restored on mouse
	 * exit and in SetOutputStatus.
	 */
	public static final String BOTH_NONAME_STR = "no name";
	
	/**
	 * Fixed height of each rotated input name label; JVertLabel also uses it as the starting
	 * offset of the text.
	 */
	private static final int INPUT_NAME_LABEL_HEIGHT = 100;
	private static final int OUTPUT_NAME_LABEL_WIDTH = 130;
	
	private static final Color CELL_MOUSEOVER_COLOR = new Color(255,128,64); 
	
	private int MInputSize;
	private int MOutputSize;
	
	/**
	 * Indexed [output][input], both 0-based, matching the "output input" action command of each
	 * cell.
	 */
	private JToggleButton MatrixCells[][];
	/**
	 * One button per output that joins the row's group but is never put in a panel; selecting it
	 * clears the row's visible selection.
	 */
	private JToggleButton HiddenOutputCells[];
		
	private boolean CellEnabledStatus[][];	
	private ImageIcon CellImgIcons[];

	private JVertLabel InputNameLabels[];
	private JLabel OutputNameLabels[];
	private JLabel InpNumLabels[];
	/**
	 * A selected enable button means that output is disabled; it is shown with a red background.
	 */
	private JToggleButton OutEnableButtons[];
	private ButtonGroup[] OutBtnGroup;
	
	private Box InputNamesPanel;
	private Box OutputNamesPanel;
	
	private MatrixChangeListener pMatrixChangeListener;
	
	private boolean fPresetMode;

	/**
	 * Only gates left clicks; right and middle clicks are reported whatever its value.
	 */
	private boolean fMatrixEnabled;
	
	private Dimension MatrixCellSize;
	
	/**
	 * Bit n set means input n (0-based) is laid out; the same holds for OutputPresentStatus and
	 * outputs.
	 */
	private int InputPresentStatus = 0;
	/**
	 * Bit n of this mask and of CellRenderOutputStatus together decide whether cell (out, in) gets
	 * the active icon or the missing icon.
	 */
	private int CellRenderInputStatus;
	private int OutputPresentStatus = 0;
	private int CellRenderOutputStatus;
	private JPanel MatrixPanel;
	private Box InpNumPanel;
	private Box OutpNumPanel;
	private int CurrentRouting[];
	
	/**
	 * Per-input type codes, indexed by 0-based input and compared with
	 * PortTypeSelector.DUAL_DVI_SKIN; null until SetRoutingType is called.
	 */
	private int InputTypeBuf[];
	
	/**
	 * Label that draws its text rotated a quarter turn counterclockwise, so input names read
	 * bottom to top above the columns.
	 */
	private class JVertLabel extends JLabel
	{
		static final long serialVersionUID = 1L;
		public JVertLabel(String text, int height)
		{
			super(text);	
		}
		public void paintComponent(Graphics g)
		{
			Graphics2D g2d = (Graphics2D)g;
			g2d.rotate(Math.toRadians(-90));
			// After rotating by -90 degrees, x runs upward. Starting at minus the label height
			// places the text's start at the bottom of the label.
			g2d.drawString(getText(),  -INPUT_NAME_LABEL_HEIGHT,getSize().width/2+8);
		}
	}

	/**
	 * Each cell gets its own instance, so OriginBckgColor belongs to one cell and is restored when
	 * the mouse leaves that cell.
	 */
	private class CellMouseMoveListener extends MouseAdapter
	{

		private Color OriginBckgColor;
		
		public CellMouseMoveListener()
		{}
		
		public void mouseClicked(MouseEvent e) 
		{  
			// Left click reports the route as 1-based output and input. The cell itself is
			// disabled, so its selection does not change here. Only SetOutputRouting moves it.
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				if(fMatrixEnabled)
				{
					StringTokenizer toknizer = new StringTokenizer(((AbstractButton)e.getSource()).getActionCommand()," ");
					int CellOutPos = Integer.parseInt(toknizer.nextToken());
					int CellInPos = Integer.parseInt(toknizer.nextToken());
					if(pMatrixChangeListener!=null) pMatrixChangeListener.OutputRoutingChanged(CellOutPos+1,CellInPos+1);
				}
			}
			else
				if ((e.getButton() == MouseEvent.BUTTON2)||(e.getButton() == MouseEvent.BUTTON3))
					{
						StringTokenizer toknizer = new StringTokenizer(((JToggleButton)e.getSource()).getActionCommand()," ");
						toknizer.nextToken();//skip output pos.
						int CellInPos = Integer.parseInt(toknizer.nextToken());
						if(pMatrixChangeListener!=null) pMatrixChangeListener.OutputRoutingChanged(0,CellInPos+1);
					}
		}  
		
		public void mouseEntered(MouseEvent e)
		{
			JToggleButton CellUnderMouse = (JToggleButton)e.getSource();
			StringTokenizer toknizer = new StringTokenizer(CellUnderMouse.getActionCommand()," ");
			int CellOutPos = Integer.parseInt(toknizer.nextToken());
			int CellInPos = Integer.parseInt(toknizer.nextToken());
			CellUnderMouse.setToolTipText("In: "+String.valueOf(CellInPos+1)+" -> Out: "+String.valueOf(CellOutPos+1));
			// Highlights the column's input label and number, and the row's label and button only
			// if the output is enabled. A disabled output keeps its red button and grey name.
			InputNameLabels[CellInPos].setForeground(CELL_MOUSEOVER_COLOR);
			if(!OutEnableButtons[CellOutPos].isSelected())
				OutputNameLabels[CellOutPos].setForeground(CELL_MOUSEOVER_COLOR);
			// Saved before the highlight so mouseExited can put the number label's original
			// background back.
			OriginBckgColor = InpNumLabels[CellInPos].getBackground();
			InpNumLabels[CellInPos].setBackground(CELL_MOUSEOVER_COLOR);
			if(!OutEnableButtons[CellOutPos].isSelected())
				OutEnableButtons[CellOutPos].setBackground(CELL_MOUSEOVER_COLOR);
			InpNumLabels[CellInPos].setForeground(Color.WHITE);
			// setCursor and requestFocus act on the enclosing RoutingMatrix, not on the cell.
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			requestFocus();
		}

		public void mouseExited(MouseEvent e) 
		{
			JToggleButton CellUnderMouse = (JToggleButton)e.getSource();
			StringTokenizer toknizer = new StringTokenizer(CellUnderMouse.getActionCommand()," ");
			int CellOutPos = Integer.parseInt(toknizer.nextToken());
			int CellInPos = Integer.parseInt(toknizer.nextToken());
			// Restores the colour that SetInputName chose, judged by whether the label still shows
			// the placeholder text.
			if(InputNameLabels[CellInPos].getText().equals(BOTH_NONAME_STR))
				InputNameLabels[CellInPos].setForeground(BOTH_NONAME_COLOR);
			else
				InputNameLabels[CellInPos].setForeground(INPUT_NAME_COLOR);
			if(!OutEnableButtons[CellOutPos].isSelected())
			{
				if(OutputNameLabels[CellOutPos].getText().equals(BOTH_NONAME_STR))
					OutputNameLabels[CellOutPos].setForeground(BOTH_NONAME_COLOR);
				else
					OutputNameLabels[CellOutPos].setForeground(OUTPUT_NAME_COLOR);
			}
			InpNumLabels[CellInPos].setForeground(NUM_COLOR);
			InpNumLabels[CellInPos].setBackground(OriginBckgColor);
			// Disabled outputs were not highlighted on entry, so their red background is left
			// untouched.
			if(!OutEnableButtons[CellOutPos].isSelected())
				OutEnableButtons[CellOutPos].setBackground(OUTPUT_ENABLE_COLOR);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
    }
	
	/**
	 * Handles a press on an output number button: restyles every output from its button state,
	 * then reports the pressed one.
	 */
	private class OutputEnableActListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) 
		{
			// The action command is the 1-based output number.
			int ButtonPos = Integer.parseInt(e.getActionCommand());
			int SwitchStatus[] = new int[MOutputSize];
			for(int WOutPos=0;WOutPos<SwitchStatus.length;WOutPos++)
			{
				// Builds the 0 = disabled, 1 = enabled array that SetOutputStatus expects from the
				// current button states.
				if(OutEnableButtons[WOutPos].isSelected())
					SwitchStatus[WOutPos] = 0;
				else SwitchStatus[WOutPos] = 1;
			}
			// SetOutputStatus calls setSelected, which does not fire action events, so this does
			// not re-enter the listener.
			SetOutputStatus(SwitchStatus);
			if(pMatrixChangeListener!=null)
				pMatrixChangeListener.OutputLineSetEnabled(ButtonPos,!OutEnableButtons[ButtonPos-1].isSelected());
		}
	}
	
	/**
	 * CellIconsList needs at least five names. Any exception during building is logged and
	 * rethrown as IllegalStateException.
	 */
	public RoutingMatrix(String ResourcePath,//for matrix cell icons 
			int InputSize, int OutputSize, String[] CellIconsList,
			MatrixChangeListener pMatrixChngLst )
	{
		try
		{
		MInputSize = InputSize;
		MOutputSize = OutputSize;
		pMatrixChangeListener = pMatrixChngLst;
		
		setLayout(new BorderLayout());
		
		// Placeholder grid; AdjustMatrixLayout below replaces the layout with one sized to the
		// present rows and columns.
		MatrixPanel = new JPanel(new GridLayout(OutputSize,InputSize,0,0));
		MatrixPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(103, 101, 98),new Color(148, 145, 140)),
				BorderFactory.createEmptyBorder(2,2,2,2) ));

		InputNameLabels = new JVertLabel[InputSize];
		
		OutputNameLabels = new JLabel[OutputSize];
		MatrixCells = new JToggleButton [OutputSize][InputSize];
		
		CellEnabledStatus = new boolean[OutputSize][InputSize];
		
		OutBtnGroup = new ButtonGroup[OutputSize];
		HiddenOutputCells = new JToggleButton[OutputSize];
		
		InputNamesPanel = Box.createHorizontalBox();
		OutputNamesPanel = Box.createVerticalBox();
		
		InpNumLabels = new JLabel[InputSize];
		OutEnableButtons = new JToggleButton[OutputSize];
		
		// One icon per CELLSTATE_* value, indexed by those constants. CellIconsList needs at least
		// five entries in that order. The off icon sets the size of every cell and number label.
		CellImgIcons = new ImageIcon[5];
		//Load matrix cells icons
		for(int IIconPos = 0;IIconPos < CellImgIcons.length; IIconPos ++)
		{
			CellImgIcons[IIconPos] = new ImageIcon(ResourceManager.GetResource(ResourcePath,CellIconsList[IIconPos]));
		}
				
		Dimension INameLabSz = new Dimension(CellImgIcons[CELLSTATE_OFF].getIconWidth(),INPUT_NAME_LABEL_HEIGHT);
		MatrixCellSize = new Dimension(CellImgIcons[CELLSTATE_OFF].getIconWidth(),CellImgIcons[CELLSTATE_OFF].getIconHeight());
		//Input label fill
		
		for(int InputCell=0;InputCell < InputSize; InputCell++)
		{
			InputNameLabels[InputCell] = new JVertLabel(BOTH_NONAME_STR,INPUT_NAME_LABEL_HEIGHT);
			InputNameLabels[InputCell].setForeground(BOTH_NONAME_COLOR);
			InputNameLabels[InputCell].setFont(BOTH_NONAME_FONT);
			InputNameLabels[InputCell].setPreferredSize(INameLabSz);
			InputNameLabels[InputCell].setMinimumSize(INameLabSz);
			InputNameLabels[InputCell].setMaximumSize(INameLabSz);
		}
		//Output label fill

		for(int OutputCell=0;OutputCell < OutputSize; OutputCell++)
		{
			OutputNameLabels[OutputCell] = new JLabel(BOTH_NONAME_STR,SwingConstants.LEFT);
			OutputNameLabels[OutputCell].setForeground(BOTH_NONAME_COLOR);
			OutputNameLabels[OutputCell].setFont(BOTH_NONAME_FONT);
			OutputNameLabels[OutputCell].setPreferredSize(new Dimension(OUTPUT_NAME_LABEL_WIDTH,CellImgIcons[CELLSTATE_OFF].getIconHeight()));
			OutputNameLabels[OutputCell].setMinimumSize(OutputNameLabels[OutputCell].getPreferredSize());
			OutputNameLabels[OutputCell].setMaximumSize(OutputNameLabels[OutputCell].getPreferredSize());
			
		}
		
		//Cell buttons fill
		for(int MCELLYPOS = 0;MCELLYPOS < OutputSize; MCELLYPOS ++)
		{
			OutBtnGroup[MCELLYPOS] = new ButtonGroup();
			
			for(int MCELLXPOS = 0;MCELLXPOS < InputSize; MCELLXPOS ++)
			{
				MatrixCells[MCELLYPOS][MCELLXPOS] = new JToggleButton();
				CellEnabledStatus[MCELLYPOS][MCELLXPOS] = true;
				
				// Grouping the cells of each output makes selecting one cell clear the others in
				// that row.
				OutBtnGroup[MCELLYPOS].add(MatrixCells[MCELLYPOS][MCELLXPOS]);
				MatrixCells[MCELLYPOS][MCELLXPOS].setMargin(new Insets(0,0,0,0));
				MatrixCells[MCELLYPOS][MCELLXPOS].setFocusable(false);
				MatrixCells[MCELLYPOS][MCELLXPOS].setContentAreaFilled(false);
				MatrixCells[MCELLYPOS][MCELLXPOS].setBorderPainted(false);
				
				MatrixCells[MCELLYPOS][MCELLXPOS].setDisabledIcon(CellImgIcons[CELLSTATE_OFF]);
				MatrixCells[MCELLYPOS][MCELLXPOS].setIcon(CellImgIcons[CELLSTATE_OFF]);
				
				// Cells stay disabled, so they show the disabled icon (off) or the
				// disabled-selected icon (state icon) and never toggle on a click.
				MatrixCells[MCELLYPOS][MCELLXPOS].setEnabled(false);
				
				MatrixCells[MCELLYPOS][MCELLXPOS].setPreferredSize(MatrixCellSize);
				MatrixCells[MCELLYPOS][MCELLXPOS].setMinimumSize(MatrixCellSize);
				MatrixCells[MCELLYPOS][MCELLXPOS].setMaximumSize(MatrixCellSize);
				MatrixCells[MCELLYPOS][MCELLXPOS].addMouseListener(new CellMouseMoveListener());
				// The action command is "output input", both 0-based. The listeners parse it as
				// first token = output and second = input.
				MatrixCells[MCELLYPOS][MCELLXPOS].setActionCommand(String.valueOf(MCELLYPOS)+" "+String.valueOf(MCELLXPOS));
			}
			HiddenOutputCells[MCELLYPOS] = new JToggleButton();
			OutBtnGroup[MCELLYPOS].add(HiddenOutputCells[MCELLYPOS]);
			
			// Each output starts with input 1 selected until SetOutputRouting says otherwise.
			MatrixCells[MCELLYPOS][0].setSelected(true);
		}
		
		InpNumPanel = Box.createHorizontalBox();
		OutpNumPanel = Box.createVerticalBox();
		
		
		OutputEnableActListener OutEnPushListener = new OutputEnableActListener();
		Dimension PlainElemSize = new Dimension(CellImgIcons[CELLSTATE_OFF].getIconWidth(),CellImgIcons[CELLSTATE_OFF].getIconHeight()); 
		//Input numbering
		for(int InpPos=0;InpPos<InputSize;InpPos++)
		{
			InpNumLabels[InpPos] = new JLabel(String.valueOf(InpPos+1),SwingConstants.CENTER);
			InpNumLabels[InpPos].setOpaque(true);
			InpNumLabels[InpPos].setFont(NUM_FONT);
			InpNumLabels[InpPos].setForeground(NUM_COLOR);
			InpNumLabels[InpPos].setPreferredSize(PlainElemSize); 
			InpNumLabels[InpPos].setMinimumSize(PlainElemSize); 
			InpNumLabels[InpPos].setMaximumSize(PlainElemSize); 
		}
		//Output numbering
		for(int OutPos=0;OutPos<OutputSize;OutPos++)
		{
			OutEnableButtons[OutPos] = new JToggleButton(String.valueOf(OutPos+1),false);
			OutEnableButtons[OutPos].setOpaque(true);
			// Two-digit numbers get the smaller plain font so they fit in a button the size of one
			// cell.
			if(OutPos+1 >= 10)
			{
				OutEnableButtons[OutPos].setFont(OUTP_NUM_FONT_G10);
			}
			else
			{
				OutEnableButtons[OutPos].setFont(NUM_FONT);
			}
			
			OutEnableButtons[OutPos].setPreferredSize(PlainElemSize); 
			OutEnableButtons[OutPos].setMinimumSize(PlainElemSize); 
			OutEnableButtons[OutPos].setMaximumSize(PlainElemSize); 
			
			OutEnableButtons[OutPos].setFocusable(false);
			OutEnableButtons[OutPos].setMargin(new Insets(0,0,0,0));
			OutEnableButtons[OutPos].setBackground(OUTPUT_ENABLE_COLOR);
			OutEnableButtons[OutPos].setForeground(Color.WHITE);
			
			OutEnableButtons[OutPos].addActionListener(OutEnPushListener);
			OutEnableButtons[OutPos].setActionCommand(String.valueOf(OutPos+1));
		}
		
		// A mask of -1 has every bit set, and it differs from the initial 0, so every input and
		// output is laid out and every cell is marked routable.
		AdjustMatrixLayout(-1,-1,-1,-1);
		
		add(InpNumPanel,BorderLayout.NORTH);
		add(MatrixPanel,BorderLayout.CENTER);
		add(OutpNumPanel,BorderLayout.EAST);
	
		// Reset after the first layout, so a later AdjustMatrixLayout call rebuilds unless both
		// masks it gets are 0.
		OutputPresentStatus = 0;
		InputPresentStatus = 0;
		
		fPresetMode = false;
		fMatrixEnabled = true;
		
		setFocusable(true);
	}
	catch(Exception e)
	{
		// Any failure leaves the panel partly built, so it is passed on to the caller.
		System.out.println("Fatal error initializing routing matrix: "+e.getMessage());
		throw new IllegalStateException("Fatal error initializing routing matrix", e);
	}
	}
	
	/**
	 * Rebuilds the grid and label panels from presence masks (bit n = position n, 0-based). It
	 * returns false without change when both presence masks equal the stored ones, even if the
	 * render masks differ.
	 */
	public boolean AdjustMatrixLayout(int InputsStatus, int OutputsStatus,
									  int CellRenderInStatus, int CellRenderOutStatus)
	{
		
		if(InputsStatus == InputPresentStatus && OutputsStatus == OutputPresentStatus)
			return false;
		
		InputPresentStatus = InputsStatus;
		OutputPresentStatus = OutputsStatus;
		CellRenderInputStatus = CellRenderInStatus;
		CellRenderOutputStatus = CellRenderOutStatus;
		int OutputsNum = 0;
		int InputsNum = 0;
		
		// Counts set bits within the size. For example, InputsStatus 5 (binary 101) with 4 inputs
		// gives InputsNum 2, showing inputs 1 and 3.
		for(int InputCount = 0; InputCount < MInputSize; InputCount++)
		{
			if(((1 << InputCount) & InputPresentStatus ) != 0)//input present
			{
				InputsNum ++;
			}
		}
		
		for(int OutputCount = 0; OutputCount < MOutputSize; OutputCount++)
		{
			if(((1 << OutputCount) & OutputPresentStatus ) != 0)//present
			{
				OutputsNum ++;
			}
		}
		
		MatrixPanel.removeAll();
		// GridLayout rejects zero rows together with zero columns, so at least one mask must
		// select a position within its size.
		MatrixPanel.setLayout(new GridLayout(OutputsNum,InputsNum,0,0));
		InputNamesPanel.removeAll();
		InpNumPanel.removeAll();
		OutputNamesPanel.removeAll();
		OutpNumPanel.removeAll();
		// Struts offset the number rows by a few pixels to line up with the grid inside its
		// bevelled border.
		InpNumPanel.add(Box.createHorizontalStrut(3));
		OutpNumPanel.add(Box.createVerticalStrut(4));
		
		for(int WMatrPos1 = 0; WMatrPos1 < MOutputSize; WMatrPos1 ++)
		{
			if(((1 << WMatrPos1) & OutputPresentStatus ) != 0)
			{
				OutputNamesPanel.add(OutputNameLabels[WMatrPos1]);
								
				OutpNumPanel.add(OutEnableButtons[WMatrPos1]);
			}
			
			// Input labels are re-added on each output pass. Adding a component to a container
			// first removes it from its parent, so each label ends up once, in input order.
			for(int WMatrPos0 = 0; WMatrPos0 < MInputSize; WMatrPos0 ++)
			{
				if(((1 << WMatrPos0) & InputPresentStatus ) != 0)//input present
				{
					InputNamesPanel.add(InputNameLabels[WMatrPos0]);
					
					InpNumPanel.add(InpNumLabels[WMatrPos0]);
				}
					
				// Every cell gets a selected icon, including cells left out of the grid, so a
				// later layout change needs no extra pass.
				if((((1 << WMatrPos1) & CellRenderOutputStatus) != 0)&&
				   ((1 << WMatrPos0) & CellRenderInputStatus) != 0)//inp -> out route present
				{
					MatrixCells[WMatrPos1][WMatrPos0].setDisabledSelectedIcon(CellImgIcons[CELLSTATE_ACTIVE]);
				}
				else
				{
					MatrixCells[WMatrPos1][WMatrPos0].setDisabledSelectedIcon(CellImgIcons[CELLSTATE_MISSING]);
				}
				
				// Cells are added row by row in ascending order, which is the order GridLayout
				// fills left to right, top to bottom.
				if((((1 << WMatrPos1) & OutputPresentStatus) != 0)&&
				  ((1 << WMatrPos0) & InputPresentStatus) != 0)//present
				{
					MatrixPanel.add(MatrixCells[WMatrPos1][WMatrPos0]);
				}
			}
			
		}
		// The preset and dual DVI icons are put back once the input types are known.
		if(fPresetMode || InputTypeBuf != null)
			SetPresetPreviewModeEnabled(fPresetMode);
		
		return true;
		
	}
	
	
	/**
	 * Keeps the array itself, not a copy, and redraws the selected icons. Outside preset mode it
	 * needs an entry for each input that has its render bit set.
	 */
	public void SetRoutingType(int[] RTypesBuffer)
	{
		this.InputTypeBuf = RTypesBuffer;
		this.SetPresetPreviewModeEnabled(fPresetMode);
	}
	
	/**
	 * Returns width = number of present inputs and height = number of present outputs, counted
	 * from the stored masks.
	 */
	public Dimension GetMatrixLayout()
	{
		int InputsNum = 0;
		for(int InpNum = 0; InpNum < MInputSize; InpNum++)
		{
			if(((1 << InpNum) & InputPresentStatus ) != 0)//input present
			{
				InputsNum ++;
			}
		}
		
		int OutputsNum = 0;
		for(int OutNum = 0; OutNum < MOutputSize; OutNum++)
		{
			if(((1 << OutNum) & OutputPresentStatus ) != 0)//output present
			{
				OutputsNum ++;
			}
		}
		return new Dimension(InputsNum,OutputsNum);
	}
	
	
	
	/**
	 * Size of the off icon; it is the same object used as the size of every cell.
	 */
	public Dimension GetCellSize()
	{
		return MatrixCellSize;
	}
	
	/**
	 * Position is 1-based; values outside 1..MOutputSize are ignored. Null puts back the grey
	 * italic placeholder.
	 */
	public void SetOutputName(int Position, String Sname)
	{
		if(Position > 0 && Position <= MOutputSize)
		{
			if(Sname != null)
			{
				OutputNameLabels[Position-1].setText(Sname);
				// A disabled output shows its real name in grey, matching SetOutputStatus.
				if(OutEnableButtons[Position-1].isSelected())
					OutputNameLabels[Position-1].setForeground(BOTH_NONAME_COLOR);
				else
					OutputNameLabels[Position-1].setForeground(OUTPUT_NAME_COLOR);
				OutputNameLabels[Position-1].setFont(BOTH_NAME_FONT);
			}
			else
			{
				OutputNameLabels[Position-1].setText(BOTH_NONAME_STR);
				OutputNameLabels[Position-1].setForeground(BOTH_NONAME_COLOR);
				OutputNameLabels[Position-1].setFont(BOTH_NONAME_FONT);
			}
		}
	}
 
	/**
	 * Position is 1-based and out-of-range values are ignored. A real name is always shown in the
	 * input colour.
	 */
	public void SetInputName(int Position, String Sname)
	{
		if(Position > 0 && Position <= MInputSize)
		{
			if(Sname != null)
			{
				InputNameLabels[Position-1].setText(Sname);
				InputNameLabels[Position-1].setForeground(INPUT_NAME_COLOR);
				InputNameLabels[Position-1].setFont(BOTH_NAME_FONT);
			}
			else
			{
				InputNameLabels[Position-1].setText(BOTH_NONAME_STR);
				InputNameLabels[Position-1].setForeground(BOTH_NONAME_COLOR);
				InputNameLabels[Position-1].setFont(BOTH_NONAME_FONT);
			}
		}
	}

	/**
	 * Name panels are not added to this panel; the caller places them beside the grid.
	 */
	public JComponent GetOutputNamesPanel()
	{
		return OutputNamesPanel;
	}
	
	public JComponent GetInputNamesPanel()
	{
		return InputNamesPanel;
	}
	
	/**
	 * In preset mode every cell's selected icon is the preset icon. Otherwise the render masks
	 * choose between the active or dual DVI icon and the missing icon.
	 */
	public void SetPresetPreviewModeEnabled(boolean EnableState)
	{
		fPresetMode = EnableState;
		
		for(int WMatrPos1 = 0; WMatrPos1 < MOutputSize; WMatrPos1 ++)
		{			
			for(int WMatrPos0 = 0; WMatrPos0 < MInputSize; WMatrPos0 ++)
			{
				if(fPresetMode)
					MatrixCells[WMatrPos1][WMatrPos0].setDisabledSelectedIcon(CellImgIcons[CELLSTATE_PRESET]);
				else
					if((((1 << WMatrPos1) & CellRenderOutputStatus) != 0)&&
					 ((1 << WMatrPos0) & CellRenderInputStatus) != 0)//inp -> out route present
					{
						// Reads the type of the cell's input, so InputTypeBuf must be set before
						// this path runs.
						if(InputTypeBuf[WMatrPos0] == PortTypeSelector.DUAL_DVI_SKIN)
							MatrixCells[WMatrPos1][WMatrPos0].setDisabledSelectedIcon(CellImgIcons[CELLSTATE_DUAL_DVI]);
						else
							MatrixCells[WMatrPos1][WMatrPos0].setDisabledSelectedIcon(CellImgIcons[CELLSTATE_ACTIVE]);
					}				
					else
						MatrixCells[WMatrPos1][WMatrPos0].setDisabledSelectedIcon(CellImgIcons[CELLSTATE_MISSING]);		
			}
		}
	
	}
	
	/**
	 * Returns one entry per output holding the 1-based selected input, or 0 when the row's hidden
	 * button holds the selection.
	 */
	public int [] GetOutputRouting()
	{
		int OutputRoutings[] = new int[MOutputSize];
		for(int OutPos = 0; OutPos < MOutputSize; OutPos++)
		{
			OutputRoutings[OutPos] = 0;
			for(int InPos = 0; InPos < MInputSize; InPos++)
			{	
				if(MatrixCells[OutPos][InPos].isSelected())
				{
					OutputRoutings[OutPos] = InPos+1;
				}
			}
		}
		return OutputRoutings;
	}
	
	/**
	 * Affects only whether left clicks are reported; the display is unchanged.
	 */
	public void SetMatrixEnabled(boolean EnableState)
	{
		fMatrixEnabled = EnableState;
	}
	
	
	/**
	 * Keeps the given array. A value above 0 selects that 1-based input in the row, which clears
	 * the row's other cells. A value of 0 or less selects the hidden button. For example {3,0}
	 * selects input 3 on output 1 and clears output 2. Rows beyond the array's length, or all rows
	 * when it is null, keep their selection.
	 */
	public void SetOutputRouting(int OutRoutings[])
	{
		CurrentRouting = OutRoutings;
		for(int OutPos = 0; OutPos < MOutputSize; OutPos++)
		{
			if(CurrentRouting!= null && OutPos<CurrentRouting.length)
			{	
				if(CurrentRouting[OutPos]>0)
					MatrixCells[OutPos][CurrentRouting[OutPos]-1].setSelected(true);
				else
					HiddenOutputCells[OutPos].setSelected(true);
			}
		}
	}	
	
	/**
	 * Expects at least MOutputSize entries, where 0 means disabled and anything else enabled; null
	 * leaves everything as it is.
	 */
	public void SetOutputStatus(int SwitchStatus[])
	{
		if(SwitchStatus!=null)
		{
			for(int WOutPos=0;WOutPos<MOutputSize;WOutPos++)
			{
				// Selected means disabled, so a 0 entry selects the button and gives it the red
				// background and a grey name.
				OutEnableButtons[WOutPos].setSelected(SwitchStatus[WOutPos] == 0);
				
				if(OutEnableButtons[WOutPos].isSelected())
				{
					OutEnableButtons[WOutPos].setBackground(OUTPUT_DISABLE_COLOR);
					OutputNameLabels[WOutPos].setForeground(BOTH_NONAME_COLOR);
				}
				else 
				{
					OutEnableButtons[WOutPos].setBackground(OUTPUT_ENABLE_COLOR);
					if(OutputNameLabels[WOutPos].getText().equals(BOTH_NONAME_STR))
						OutputNameLabels[WOutPos].setForeground(BOTH_NONAME_COLOR);
					else
						OutputNameLabels[WOutPos].setForeground(OUTPUT_NAME_COLOR);
				}
			}
		}
	}
	
}
