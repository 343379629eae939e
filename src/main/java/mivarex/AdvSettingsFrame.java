/*
 * Edits per-port video settings of a switch (colorspace conversion, sample conversion, expanded
 * pixel data range and input HDCP) plus the switch-wide extended HDCP flag, sending each change as
 * a command to a ParameterChangeListener. The constructor sizes per-port buffers from the switch's
 * matrix-size property and builds the controls; InitControls must be called afterwards to fill the
 * buffers from the switch's property strings and show the selected port. actionPerformed turns
 * each other user action into one ParameterChanged call with a text argument, while changing the
 * group or port only swaps the port list and reloads the controls from the buffers through
 * UpdateVisual.
 */
package mivarex;

import com.renberen.cmdmngr.CmdManager;
import com.renberen.cmdmngr.ParameterChangeListener;
import com.renberen.cmdproc.ResourceManager;
import com.renberen.cmdproc.TCmdProcessor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.border.TitledBorder;

public class AdvSettingsFrame extends JFrame implements ActionListener 
{
	
	static final long serialVersionUID = 1L;
	
	ParameterChangeListener PrmCngListener;
	JCheckBox EnblExHDCPChkBox,
			  EnblExpDatRngChkBox,
			  EnblInputHDCPChkBox;
	JRadioButton NoSampRBtn,EnblDownSampRBtn,EnblUpSampRBtn;
	JButton ApplyAllSampBtn,ApplyAllExpRngBtn,ApplyAllClrSpcBtn,ApplyAllInputHDCPBtn;
	JComboBox      GroupSelBox,ColorSpaceBox;
	ModSelIndComboBox PortNumBox;
	/**
	 * The port lists PortNumBox switches between: the input list for group index 0 and the output
	 * list otherwise.
	 */
	ComboBoxModel InputBoxModel,OutputBoxModel;
	
	// we use this to avoid that change-requests triggered by program are sent to the switch
	boolean fEnableEvents;
	
	/**
	 * Per-port values as read from the switch, indexed [group][port] with group 0 for inputs and 1
	 * for outputs, matching GroupSelBox's index; HDCPInputEnabled covers inputs only. ExtSampBuf
	 * holds bit flags: 1 upsampling, 2 downsampling, 4 expanded range, so 5 means upsampling plus
	 * expanded range.
	 */
	int ClrSpcBuf[][],ExtSampBuf[][],HDCPInputEnabled[];
	SwitchCmdManager  pSwitchCmdManager;
	
	public AdvSettingsFrame(ComboBoxModel inputactionlist,
					        ComboBoxModel outputactionlist,
					        SwitchCmdManager pSwitchCmdManager,
					        ParameterChangeListener parent)
	{
		
		setIconImage(Toolkit.getDefaultToolkit().createImage(ResourceManager.GetResource("resources/images/", "logo_icon.gif")));
		
		
		this.pSwitchCmdManager = pSwitchCmdManager;
		PrmCngListener         = parent;
		InputBoxModel          = inputactionlist;
		OutputBoxModel         = outputactionlist;
		setTitle(" Advanced Settings");
		
		// initialize buffers
		StringTokenizer SwMatrix = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_MATRIX_SIZE")," ");
		int numinputs,numoutputs;
		
		// The matrix-size property must hold at least two space-separated integers, inputs first:
		// "8 4" gives eight input and four output slots. Fewer tokens or a non-number throws out
		// of the constructor.
		numinputs  = Integer.parseInt(SwMatrix.nextToken());
		numoutputs = Integer.parseInt(SwMatrix.nextToken());
		HDCPInputEnabled = new int[numinputs];
		ClrSpcBuf = new int[2][];
		ClrSpcBuf[0] = new int[numinputs];
		ClrSpcBuf[1] = new int[numoutputs];
		ExtSampBuf = new int[2][];
		ExtSampBuf[0] = new int[numinputs];
		ExtSampBuf[1] = new int[numoutputs];
		
		
		// Item order must match the buffered colorspace codes, since UpdateVisual uses the code as
		// the selection index: 0 NONE, 1 RGB->YUV, 2 YUV->RGB. The item text is also sent as the
		// command argument.
		ColorSpaceBox = new JComboBox(new String[] {"NONE","RGB->YUV","YUV->RGB"});
		ColorSpaceBox.setMinimumSize(new Dimension(90,22));
		
		// Index 0 is inputs and 1 is outputs, used directly as the first buffer index; the item
		// text is sent as the group word of commands.
		GroupSelBox = new JComboBox(new String[] {"Input","Output"});
		GroupSelBox.setMinimumSize(new Dimension(80,22));
		
		PortNumBox = new ModSelIndComboBox();
		// Starts on the input list to match GroupSelBox's initial index 0.
		PortNumBox.setModel(inputactionlist);
		PortNumBox.setMinimumSize(new Dimension(60,22));
		
		EnblExHDCPChkBox       = new JCheckBox("Enable Extended HDCP Authentication");
		EnblInputHDCPChkBox    = new JCheckBox("Enable HDCP");
		NoSampRBtn        = new JRadioButton("No conversion");
		EnblDownSampRBtn  = new JRadioButton("Enable downsampling");
		EnblUpSampRBtn    = new JRadioButton("Enable upsampling");
		EnblExpDatRngChkBox    = new JCheckBox("Enable expanded pixel data range");
		 
		ApplyAllSampBtn   = new JButton("Apply to All");
		ApplyAllExpRngBtn = new JButton(ApplyAllSampBtn.getText());
		ApplyAllClrSpcBtn = new JButton(ApplyAllSampBtn.getText());
		ApplyAllInputHDCPBtn =new JButton(ApplyAllSampBtn.getText());
		
		// Keeps at most one sample option selected; UpdateVisual relies on this when it selects
		// "No conversion" first and then the buffered option.
		ButtonGroup RBBtnGrp = new ButtonGroup();
		RBBtnGrp.add(EnblDownSampRBtn);
		RBBtnGrp.add(EnblUpSampRBtn);
		RBBtnGrp.add(NoSampRBtn);
		
		// register event listeners
		ApplyAllInputHDCPBtn.addActionListener(this);
		ApplyAllSampBtn.addActionListener(this);
		ApplyAllExpRngBtn.addActionListener(this);
		ApplyAllClrSpcBtn.addActionListener(this);
		
		EnblExHDCPChkBox.addActionListener(this);
		EnblDownSampRBtn.addActionListener(this);
		EnblUpSampRBtn.addActionListener(this);
		NoSampRBtn.addActionListener(this);
		EnblExpDatRngChkBox.addActionListener(this);
		
		EnblInputHDCPChkBox.addActionListener(this);
		
		// Combo boxes also fire action events when their selection is set from code, which is why
		// UpdateVisual turns event handling off while it sets them.
		ColorSpaceBox.addActionListener(this);
		GroupSelBox.addActionListener(this);
		PortNumBox.addActionListener(this);
		
		// set actionstrings
		ApplyAllInputHDCPBtn.setActionCommand("_aainhdcpactstr_");
		ApplyAllSampBtn.setActionCommand("_aasmpactstr_");
		ApplyAllExpRngBtn.setActionCommand("_aaexprngactstr_");
		ApplyAllClrSpcBtn.setActionCommand("_aaclrspcactstr_");
		
		EnblExHDCPChkBox.setActionCommand("_enexhdcpactstr_");
		
		// All three sample buttons share one command, so any of them reaches the same branch in
		// actionPerformed, which then asks GetSampleArg which option is selected.
		EnblUpSampRBtn.setActionCommand("_enbsamplactstr_");
		EnblDownSampRBtn.setActionCommand(EnblUpSampRBtn.getActionCommand());
		NoSampRBtn.setActionCommand(EnblUpSampRBtn.getActionCommand());
		EnblExpDatRngChkBox.setActionCommand("_expdtrngactstr_");
		EnblInputHDCPChkBox.setActionCommand("_enblinphdcpactstr_");
		
		ColorSpaceBox.setActionCommand("_clrspcbxactstr_");
		GroupSelBox.setActionCommand("_grpboxactstr_");
		PortNumBox.setActionCommand("_portboxactstr_");
		
		JPanel CngDetSubCont = new JPanel(new GridBagLayout());
		CngDetSubCont.setBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)));
		
		// insert components using some GridBagLayout
		int horpos = 0,verpos = 0;
		// Rows of this grid: 0 group and port boxes, 1 a separator over both columns, 2 input
		// HDCP, 3 expanded range, 4 the colorspace label, 5 the colorspace box with its apply
		// button; horpos and verpos are post-incremented to step through them.
		CngDetSubCont.add(GroupSelBox,new GridBagConstraints(horpos++,verpos,1,1,50,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,5,5,5),0,0));
		CngDetSubCont.add(PortNumBox,new GridBagConstraints(horpos,verpos++,1,1,50,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(10,5,5,5),0,0));
		CngDetSubCont.add(new JSeparator(),new GridBagConstraints(0,verpos++,2,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		
		horpos  =0;
		CngDetSubCont.add(EnblInputHDCPChkBox,new GridBagConstraints(horpos++,verpos,1,1,50,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,5,0,5),0,0));
		CngDetSubCont.add(ApplyAllInputHDCPBtn,new GridBagConstraints(horpos,verpos++,1,1,50,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(10,5,5,10),0,0));
		
		horpos = 0;
		CngDetSubCont.add(EnblExpDatRngChkBox,new GridBagConstraints(horpos++,verpos,1,1,50,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		CngDetSubCont.add(ApplyAllExpRngBtn,new GridBagConstraints(horpos,verpos++,1,1,50,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,10),0,0));
		
		horpos = 0;
		CngDetSubCont.add(new JLabel("Colorspace Conversion:"),new GridBagConstraints(horpos,verpos++,1,1,50,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,10,0,5),0,0));
		CngDetSubCont.add(ColorSpaceBox,new GridBagConstraints(horpos++,verpos,1,1,50,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,10,5,5),0,0));
		
		// verpos is 6 after this row, the row the sample panel is placed on below by a fixed
		// number; adding a row above means changing that number too.
		CngDetSubCont.add(ApplyAllClrSpcBtn,new GridBagConstraints(horpos,verpos++,1,1,50,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,10),0,0));
		
		// set up samplecontainer and add to parent container
		JPanel SampCont = new JPanel(new GridBagLayout());
		
		SampCont.setBorder(new TitledBorder(" Sample Conversion "));
		// Three rows of options, with the upsampling option and its apply button sharing the last
		// row.
		horpos = 0; verpos = 0; int gridwidth = 1;
		SampCont.add(NoSampRBtn,new GridBagConstraints(horpos,verpos++,gridwidth,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
		SampCont.add(EnblDownSampRBtn,new GridBagConstraints(horpos,verpos++,gridwidth,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
		SampCont.add(EnblUpSampRBtn,new GridBagConstraints(horpos++,verpos,gridwidth,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		SampCont.add(ApplyAllSampBtn,new GridBagConstraints(horpos,verpos,gridwidth,1,1,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		
		// add sample Container
		CngDetSubCont.add(SampCont,new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 0, 0));
		
		// set us parent container
		Container ParCont = getContentPane();
		ParCont.setLayout(new GridBagLayout());

		 // extendeds hdcp
		ParCont.add(EnblExHDCPChkBox,new GridBagConstraints(0, 0, 1, 1, 50, 0,
						 GridBagConstraints.WEST, GridBagConstraints.NONE,
						 new Insets(5,5,5,5),  0, 0));
						 
		// add color scheme/sampling to parent container
		ParCont.add(CngDetSubCont,new GridBagConstraints(0, 1, 1, 1, 1.0,1.0,
					 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					 new Insets(5,5,5,5), 0, 0));
					 
		// The window is sized once to the content's preferred size plus 10 by 20 pixels.
		Dimension TmpDim = ParCont.getPreferredSize();
		TmpDim.width+=10;
		TmpDim.height+=20;
		setSize(TmpDim);
		
		// Events are handled only from here on, since the field starts out false.
		fEnableEvents = true;
	}
	
	// update visual does not add event listeners
	private void UpdateVisual()
	{
		boolean OldEnblEvtState = fEnableEvents;
		// disable event generating source
		fEnableEvents = false;
		
		// Both indices select into the buffers, so a port must be selected and the port list must
		// not be longer than the matrix size for that group, or the access throws.
		int CurPort  = PortNumBox.getSelectedIndex();
		int CurGroup = GroupSelBox.getSelectedIndex();
		ColorSpaceBox.setSelectedIndex(ClrSpcBuf[CurGroup][CurPort]);
		// Selecting "No conversion" first leaves it selected when neither bit 1 nor 2 is set,
		// because deselecting a grouped radio button does not select another. With both bits set
		// (value 3), upsampling is set last and wins.
		NoSampRBtn.setSelected(true); // let none sample be default
		EnblDownSampRBtn.setSelected((ExtSampBuf[CurGroup][CurPort] & 2) != 0);
		EnblUpSampRBtn.setSelected((ExtSampBuf[CurGroup][CurPort] & 1) != 0);
		EnblExpDatRngChkBox.setSelected((ExtSampBuf[CurGroup][CurPort] & 4) != 0);
		// Always unchecked for outputs, which have no HDCP buffer.
		EnblInputHDCPChkBox.setSelected(CurGroup == 0 && HDCPInputEnabled[CurPort] != 0);
		
		// enable it back
		fEnableEvents = OldEnblEvtState;
	}
	
	/**
	 * Must run after construction to load the buffers. Each property is a space-separated list
	 * with one integer per port taken in order, e.g. "0 1 2 0" for four inputs; extra tokens are
	 * ignored.
	 */
	public void InitControls()
	{
		try
		{
			// input/output switch capabilities settings 
			EnblExHDCPChkBox.setSelected(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_EXTENDED_HDCPAUTH").equalsIgnoreCase("ON"));
			
			// parse colorspace
			StringTokenizer TempTknz = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_INPUT_COLORSPACE")," ");
			for (int idx=0;idx < ClrSpcBuf[0].length;idx++)
				ClrSpcBuf[0][idx] = Integer.parseInt(TempTknz.nextToken());
				
			TempTknz = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT_COLORSPACE")," ");
			for (int idx=0;idx < ClrSpcBuf[1].length;idx++)
				ClrSpcBuf[1][idx] = Integer.parseInt(TempTknz.nextToken());
			
			// parse sampling
			TempTknz = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_INPUT_EXTENDED_SAMPLING")," ");
			for (int idx=0;idx < ExtSampBuf[0].length;idx++)
				ExtSampBuf[0][idx] = Integer.parseInt(TempTknz.nextToken());
			
			TempTknz = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_OUTPUT_EXTENDED_SAMPLING")," ");
			for (int idx=0;idx < ExtSampBuf[1].length;idx++)
				ExtSampBuf[1][idx] = Integer.parseInt(TempTknz.nextToken());
			
			// parse hdcp enabled
			TempTknz = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr("SWITCH_INPUT_HDCP_ENABLED")," ");
			for (int idx=0;idx < HDCPInputEnabled.length;idx++)
				HDCPInputEnabled[idx] = Integer.parseInt(TempTknz.nextToken());
		}
		catch (Exception e)
		{
			// Any failure stops parsing where it happened: entries already read keep their new
			// values, the rest keep their previous ones (zero at first), and the controls are
			// still refreshed below.
			System.out.println("Failed to initialize advanced settings frame, reason: " + e.getMessage());
		}
		// set visualisation
		UpdateVisual();
	}
	
	// gets sampleconversion argument according to UI state
	private String GetSampleArg()
	{
		String RetString;
		
		// Each word starts with a space because callers append it straight after the port or ALL.
		// Upsampling is checked first, and none is the fallback.
		if (EnblUpSampRBtn.isSelected())
		{
			RetString = " up";
		}
		else if (EnblDownSampRBtn.isSelected())
		{
			RetString = " down";
		}
		else // none selected
		{
			RetString = " none";
		}
		
		return RetString;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// While the flag is off every event is dropped, group and port changes included.
		if (!fEnableEvents) return;
		
		String ActionString;
		
		// get actionstring
		ActionString = e.getActionCommand();
		
		// Apply all hdcp
		if (ActionString.equals(ApplyAllInputHDCPBtn.getActionCommand()))
		{
			// Every call in this frame is a normal dispatch with no target (-1), and each setting
			// has its own command.
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL,-1,TCmdProcessor.TCMD_SWITCH_INPUT_HDCP_ENABLE,"ALL " + CmdManager.GetCBWord(EnblInputHDCPChkBox.isSelected()));
		}
		else if (ActionString.equals(EnblInputHDCPChkBox.getActionCommand()))
		{
			// The argument is the selected port's item text followed by CmdManager.GetCBWord's
			// word for the check state.
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL,-1,TCmdProcessor.TCMD_SWITCH_INPUT_HDCP_ENABLE,PortNumBox.getSelectedItem() + " "+ CmdManager.GetCBWord(EnblInputHDCPChkBox.isSelected()));
		}
		else if (ActionString.equals(EnblExHDCPChkBox.getActionCommand()))
		{
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL,-1,TCmdProcessor.TCMD_SWITCH_EXTENDED_HDCPAUTH,CmdManager.GetCBWord(EnblExHDCPChkBox.isSelected()));
		}
		else if (ActionString.equals(ColorSpaceBox.getActionCommand()))
		{
			String ClrSpcArg = (String) (ColorSpaceBox.getSelectedItem());
			// "RGB->YUV" becomes "RGB2YUV" and "NONE" is unchanged, giving an argument such as
			// "Input 2 RGB2YUV" when the port item reads "2".
			ClrSpcArg = ClrSpcArg.replace("->","2");
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL,-1,TCmdProcessor.TCMD_SWITCH_COLORSPACE,GroupSelBox.getSelectedItem() + " "+PortNumBox.getSelectedItem()+" " + ClrSpcArg);
		}
		else if (ActionString.equals(EnblExpDatRngChkBox.getActionCommand()))
		{
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SWITCH_PIXEL_EXPRANGE, GroupSelBox.getSelectedItem()+" " + PortNumBox.getSelectedItem() + " " +  CmdManager.GetCBWord(EnblExpDatRngChkBox.isSelected()));
		}
		// set sample
		else if (ActionString.equals(EnblUpSampRBtn.getActionCommand()))
		{
			// Any of the three sample buttons lands here; e.g. group Output, port item 1 and
			// downsampling send "Output 1 down".
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL,-1,TCmdProcessor.TCMD_SWITCH_PIXEL_SAMPLE_CONVERSION,GroupSelBox.getSelectedItem() + " " +PortNumBox.getSelectedItem() + GetSampleArg());
		}
		// apply all buttons
		else if (ActionString.equals(ApplyAllSampBtn.getActionCommand()))
		{
			// now send the command
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL,-1,TCmdProcessor.TCMD_SWITCH_PIXEL_SAMPLE_CONVERSION,GroupSelBox.getSelectedItem() + " ALL"+GetSampleArg());
		}
		else if (ActionString.equals(ApplyAllExpRngBtn.getActionCommand()))
		{
			// As in the other apply-all commands, ALL takes the place of the port, so the port
			// selection is ignored.
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_SWITCH_PIXEL_EXPRANGE, GroupSelBox.getSelectedItem() + " ALL " + CmdManager.GetCBWord(EnblExpDatRngChkBox.isSelected()));
		}
		else if (ActionString.equals(ApplyAllClrSpcBtn.getActionCommand()))
		{
			String ClrSpcArg = (String) (ColorSpaceBox.getSelectedItem());
			ClrSpcArg = ClrSpcArg.replace("->","2");
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL,-1,TCmdProcessor.TCMD_SWITCH_COLORSPACE,GroupSelBox.getSelectedItem() + " ALL "+ClrSpcArg);
		}
		else if (ActionString.equals(PortNumBox.getActionCommand()))
		{
			// just update the others
			UpdateVisual();
		}
		else if (ActionString.equals(GroupSelBox.getActionCommand()))
		{
			// just update the others
			if (GroupSelBox.getSelectedIndex() == 0)  // chose input
			{
				// Swapping the port list changes which entries the selected index refers to;
				// UpdateVisual below rereads both boxes. Input HDCP controls are turned off for
				// outputs since that setting exists only for inputs.
				PortNumBox.setModel(InputBoxModel);
				EnblInputHDCPChkBox.setEnabled(true);
				ApplyAllInputHDCPBtn.setEnabled(true);
			}
			else
			{
				PortNumBox.setModel(OutputBoxModel);
				EnblInputHDCPChkBox.setEnabled(false);
				ApplyAllInputHDCPBtn.setEnabled(false);
			}
			
			// and update
			UpdateVisual();
		}
		
	}

	
}
