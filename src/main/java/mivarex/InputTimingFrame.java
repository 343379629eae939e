/*
 * Presents the timing of one switcher input in a frame and turns user actions into command
 * messages for the listener passed to the constructor. InitControls must run first: it fills the
 * timing editor and read-only labels from the command manager, stores the input type and number
 * that outgoing messages carry as a "type number ..." prefix, loads the timing list and enables
 * controls only for RGB or YPBPR inputs. Edit-mode toggles, phase changes, timing list load, save
 * and delete requests, popup opening and closing, and messages passed to this frame's own
 * ParameterChanged all end in ParameterChanged calls on that listener. The fEventsEnabled flag
 * drops action and spinner events while controls are being set from code.
 */
package mivarex;

import com.renberen.cmdmngr.ParameterChangeListener;
import com.renberen.cmdproc.ResourceManager;
import com.renberen.cmdproc.TCmdProcessor;
import com.renberen.gmodules.TimingInteractivePanel;
import com.renberen.gmodules.TimingListCommandListener;
import com.renberen.gmodules.VideoTimingPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class InputTimingFrame extends JFrame implements
	ParameterChangeListener,ChangeListener,TimingListCommandListener,ActionListener,PopupMenuListener{
	static final long serialVersionUID = 1L;
	JLabel HSYNCPolTitle = new JLabel();
	JLabel SyncFormatTitle = new JLabel();
	JLabel VSYNCPolTitle = new JLabel();
	JLabel HFREQTitle = new JLabel();
	JLabel VFREQTitle = new JLabel();
	JLabel IntrlTitle = new JLabel();
	JLabel InputSFormatLabel = new JLabel();
	JLabel InputHSPolLabel = new JLabel();
	JLabel InputVSPolLabel = new JLabel();
	JLabel InputHFREQLabel = new JLabel();
	JLabel InputVFREQLabel = new JLabel();
	JLabel InputIntrlLabel = new JLabel();
	JLabel ADCPhaseLabel = new JLabel();
	/**
	 * Seven rows of two columns hold the six title and value pairs followed by the phase label and
	 * spinner, filled left then right in add order.
	 */
	JPanel AuxTmgPanel = new JPanel(new GridLayout(7,2,5,5));
	JSpinner ADCPhaseSpinner;
	VideoTimingPanel InputTimingPanel;
	SwitcherTimingListPanel pTimingListPanel;
	TimingInteractivePanel IntrAdjPanel;
	/**
	 * Set by InitControls together with InpNumber; every prefixed message is built from these two
	 * fields.
	 */
	String InpTypeStr;
	int InpNumber;
	ParameterChangeListener PrmCngListener;
	boolean fEventsEnabled = false; // not to process unauthorized control events
	/**
	 * Enabled state of the timing list saved on entering edit mode, so leaving edit mode restores
	 * it instead of always enabling the list.
	 */
	boolean fTListPanelEnableStatus = true;

	InputTimingFrame(ParameterChangeListener PrmCngLnr){

		PrmCngListener = PrmCngLnr;
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(
		                      ResourceManager.GetResource("resources/images/", "logo_icon.gif")));

		pTimingListPanel = new SwitcherTimingListPanel("", this, false);
		pTimingListPanel.setBorder(new CompoundBorder(new EmptyBorder(0,5,5,5),
		                           new TitledBorder(" Timing List ")));
		// This frame receives the list's popup events, and its popup callbacks send the sync
		// enable messages below.
		pTimingListPanel.SetMenuListener(this);

		InputTimingPanel = new VideoTimingPanel(this, "_edtchkbx_", null);
		InputTimingPanel.SetTimingName("", null);

		ImageIcon AdjustIcons[] = {
			new ImageIcon(ResourceManager.GetResource("resources/images/", "ar_up.gif")),
			new ImageIcon(ResourceManager.GetResource("resources/images/", "ar_left.gif")),
			new ImageIcon(ResourceManager.GetResource("resources/images/", "ar_down.gif")),
			new ImageIcon(ResourceManager.GetResource("resources/images/", "ar_right.gif"))
		};
		IntrAdjPanel = new TimingInteractivePanel(-2,
		        AdjustIcons, this, false);
		// Phase range 0 to 63 in steps of 1, starting at 0; changes reach stateChanged, which
		// ignores them until the constructor ends.
		ADCPhaseSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 63, 1));
		ADCPhaseSpinner.addChangeListener(this);
		ADCPhaseLabel.setText("Input phase:");
		ADCPhaseLabel.setHorizontalAlignment(SwingConstants.LEFT);

		HSYNCPolTitle.setText("HSYNC Pol.:");
		HSYNCPolTitle.setHorizontalAlignment(SwingConstants.LEFT);
		SyncFormatTitle.setText("Sync Format:");
		VSYNCPolTitle.setHorizontalAlignment(SwingConstants.LEFT);
		VSYNCPolTitle.setText("VSYNC Pol.:");
		HFREQTitle.setHorizontalAlignment(SwingConstants.LEFT);
		HFREQTitle.setText("HFREQ:");
		VFREQTitle.setText("VFREQ:");
		VFREQTitle.setHorizontalAlignment(SwingConstants.LEFT);
		IntrlTitle.setText("Interlaced:");
		IntrlTitle.setHorizontalAlignment(SwingConstants.LEFT);

		AuxTmgPanel.add(SyncFormatTitle);
		AuxTmgPanel.add(InputSFormatLabel);
		AuxTmgPanel.add(HSYNCPolTitle);
		AuxTmgPanel.add(InputHSPolLabel);
		AuxTmgPanel.add(VSYNCPolTitle);
		AuxTmgPanel.add(InputVSPolLabel);
		AuxTmgPanel.add(HFREQTitle);
		AuxTmgPanel.add(InputHFREQLabel);
		AuxTmgPanel.add(VFREQTitle);
		AuxTmgPanel.add(InputVFREQLabel);
		AuxTmgPanel.add(IntrlTitle);
		AuxTmgPanel.add(InputIntrlLabel);

		AuxTmgPanel.add(ADCPhaseLabel);
		AuxTmgPanel.add(ADCPhaseSpinner);

		InputSFormatLabel.setForeground(LinxDVI.FLabelColor);
		InputHSPolLabel.setForeground(LinxDVI.FLabelColor);
		InputVSPolLabel.setForeground(LinxDVI.FLabelColor);
		InputHFREQLabel.setForeground(LinxDVI.FLabelColor);
		InputVFREQLabel.setForeground(LinxDVI.FLabelColor);
		InputIntrlLabel.setForeground(LinxDVI.FLabelColor);
		InputSFormatLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		InputHSPolLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		InputVSPolLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		InputHFREQLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		InputVFREQLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		InputIntrlLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		JPanel MainPanel = new JPanel(new GridBagLayout());
		MainPanel.setBorder(new CompoundBorder(new EmptyBorder(5,5,5,5),
		                                       new TitledBorder(" Input Timing ")));
		MainPanel.add(InputTimingPanel, new GridBagConstraints(0,0,2,1,1.0,0.0,
		                GridBagConstraints.CENTER,GridBagConstraints.BOTH,
		                new Insets(10, 5, 10, 5), 0, 0));
		MainPanel.add(AuxTmgPanel, new GridBagConstraints(0,1,1,1,1.0,1.0,
		                                                  GridBagConstraints.CENTER,GridBagConstraints.BOTH,
		                                                  new Insets(5, 10, 10, 10), 0, 0));
		MainPanel.add(IntrAdjPanel, new GridBagConstraints(1,1,1,1,1.0,1.0,
		              GridBagConstraints.CENTER,GridBagConstraints.BOTH,
		              new Insets(0, 0, 10, 5), 0, 0));

		JPanel FramePanel = new JPanel(new BorderLayout());
		FramePanel.add(MainPanel, BorderLayout.CENTER);
		FramePanel.add(pTimingListPanel, BorderLayout.SOUTH);

		Container ContentPane = this.getContentPane();
		ContentPane.add(FramePanel);

		Dimension ContDim = ContentPane.getPreferredSize();
		// The frame is the content's preferred size plus 10 wide and 20 high; for example 400 by
		// 300 content gives a 410 by 320 frame.
		this.setSize(new Dimension(ContDim.width + 10, ContDim.height + 20));
		fEventsEnabled = true;
	}

	//*********************** Reaction on action events *********************************
	public void actionPerformed(ActionEvent e){
		if(!fEventsEnabled) return; // undesirable or garbage events

		// Entering edit mode disables the list and adjust panels and sends
		// SERVICE_SET_SYNC_ENABLE_STATUS with false.
		if(InputTimingPanel.isEditBoxChecked()){
			// Saved before disabling, because InitControls may already have disabled the list for
			// a non-analog input.
			fTListPanelEnableStatus = pTimingListPanel.IsPanelEnabled();
			pTimingListPanel.SetPanelEnabled(false);
			IntrAdjPanel.SetPanelEnabled(false);
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1,
			                                LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS, new Boolean(false));
		}
		else{
			// Leaving edit mode sends the edited timing before the controls are enabled again and
			// SERVICE_SET_SYNC_ENABLE_STATUS is sent with true.
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL,-1, TCmdProcessor.TCMD_INPUT_TIMING,
			                                InpTypeStr + " " + InpNumber + " " + InputTimingPanel.GetTimingStr());
			// Restoring from the saved state keeps a list that InitControls disabled still
			// disabled after editing ends.
			pTimingListPanel.SetPanelEnabled(fTListPanelEnableStatus);
			IntrAdjPanel.SetPanelEnabled(true);
			PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1,
			                                LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS, new Boolean(true));
		}
	}

	/**
	 * Closing or cancelling the popup sends SERVICE_SET_SYNC_ENABLE_STATUS with true, and opening
	 * it sends false. A cancel may be followed by WillBecomeInvisible, so true can be sent twice.
	 */
	public void popupMenuCanceled(PopupMenuEvent e){
		PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS,
		                                new Boolean(true));
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e){
		PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS,
		                                new Boolean(true));
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e){
		PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS,
		                                new Boolean(false));
	}

	//************************* ADC phase processing **********************
	public void stateChanged(ChangeEvent e){
		// Unlike the other messages, this one carries the input number as CmdNumber and the
		// spinner's Integer value as its parameter instead of a prefixed string.
		if(!fEventsEnabled) return; // undesirable or garbage events
		// Direct changes of the spinner controls are reported to
		//   the Application via the 'ParameterChanged' PrmCngListener method.
		PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, InpNumber,
		                                TCmdProcessor.TCMD_ADC_PHASE, ADCPhaseSpinner.getValue());
	}

	//*********************** Timing list processing ***********************************

	public String ParameterChanged
	(int CmdType, int CmdNumber, int CmdCode, Object CmdParams){
		// TCMD_INTR_UPPER_LEFT carries two ints. (1,0), (0,1), (-1,0) and (0,-1) become
		// "type number J", "I", "L" and "M"; for example, "RGB 2 J". Any other pair is forwarded as
		// the original int[].
		if(CmdCode == TCmdProcessor.TCMD_INTR_UPPER_LEFT){
			// Input switch status bits cannot be processed by the Application
			//    directly, so it is converted to a simple string.
			int[] InputBits = (int[])CmdParams;
			// CmdParams must be an int[] with at least two elements here; the four tests are
			// exclusive, so at most one of them rewrites CmdParams.
			if(InputBits[0] == 1 && InputBits[1] == 0)
				CmdParams = new String(
				        InpTypeStr + " " + InpNumber + " J");
			if(InputBits[0] == 0 && InputBits[1] == 1)
				CmdParams = new String(
				        InpTypeStr + " " + InpNumber + " I");
			if(InputBits[0] == -1 && InputBits[1] == 0)
				CmdParams = new String(
				        InpTypeStr + " " + InpNumber + " L");
			if(InputBits[0] == 0 && InputBits[1] == -1)
				CmdParams = new String(
				        InpTypeStr + " " + InpNumber + " M");
			// Only TCMD_INTR_UPPER_LEFT has its CmdNumber replaced. Other codes pass through
			// unchanged.
			CmdNumber = -1; // to identify this instance globally
		}
		// Every code reaches the outer listener, and its returned string is handed back to the
		// caller.
		return PrmCngListener.ParameterChanged(CmdType, CmdNumber, CmdCode, CmdParams);
	}

	public void CurrentWindowChanged(int WinNumber){
	}

	public void SelectedEntryChanged
	(String WinName, int EntryNumber, boolean fEmptyEntry, String[] EntryParams){
	}

	public void LoadEntry(String WinName, int EntryNumber){
		// For example, input type "RGB", number 2 and entry 5 give "RGB 2 5".
		PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1, TCmdProcessor.TCMD_INPUT_LOAD,
		                                InpTypeStr + " " + InpNumber + " " + EntryNumber);
	}

	public void SaveEntry(String WinName, int EntryNumber, String EntryName){
		// With this fallback the name message never ends in a bare space; for example, a blank
		// name on "RGB 2" sends "RGB 2 <nameless>".
		if((EntryName == null) || (EntryName.length() == 0))
			EntryName = "<nameless>";
		// Two messages in order: first the name, without a reread, then the entry number.
		PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NO_REINIT, -1, TCmdProcessor.TCMD_INPUT_NAME,
		                                InpTypeStr + " " + InpNumber + " " + EntryName);
		PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1, TCmdProcessor.SCRTCMD_INPUT_SAVE,
		                                InpTypeStr + " " + InpNumber + " " + EntryNumber);
	}

	public void DeleteEntry(String WinName, int EntryNumber){
		// Delete sends only the entry number, boxed as an Integer, without the type and input
		// prefix that load and save use.
		PrmCngListener.ParameterChanged(LinxDVI.CMD_DISPATCH_NORMAL, -1, TCmdProcessor.SCRTCMD_ENTRY_DELETE,
		                                EntryNumber);
	}

	//**************** Auxiliary methods **********************
	public void InitControls
	(SwitchCmdManager Swmngr, int InputNumber, String InputTypeStr, int ADCPhase){
		setTitle(" " + InputTypeStr + " " + InputNumber + " " + "Input timing");
		// ITiming[0] holds the timing editor values, and ITiming[1] holds at least six strings in
		// label order: sync format, HSYNC and VSYNC polarity, HFREQ, VFREQ and interlaced.
		String[][] ITiming = Swmngr.GetInputTiming(InputTypeStr, InputNumber);
		InputTimingPanel.SetTimingValues(ITiming[0]);
		InputSFormatLabel.setText(ITiming[1][0]);
		InputHSPolLabel.setText(ITiming[1][1]);
		InputVSPolLabel.setText(ITiming[1][2]);
		InputHFREQLabel.setText(ITiming[1][3]);
		InputVFREQLabel.setText(ITiming[1][4]);
		InputIntrlLabel.setText(ITiming[1][5]);

		// Stored for later messages; the title above is built from the arguments directly.
		InpTypeStr = InputTypeStr;
		InpNumber = InputNumber;
		pTimingListPanel.SetList(Swmngr.GetTimingList());
		// The test ignores case, so "rgb" and "YPbPr" count as analog; any other type disables the
		// editor, list, adjust panel and phase spinner.
		boolean fAnalogInpSelected = (InpTypeStr.equalsIgnoreCase("RGB") ||
		                              InpTypeStr.equalsIgnoreCase("YPBPR"));
		InputTimingPanel.SetPanelEnabled(fAnalogInpSelected);
		pTimingListPanel.SetPanelEnabled(fAnalogInpSelected);
		IntrAdjPanel.SetPanelEnabled(fAnalogInpSelected);
		ADCPhaseSpinner.setEnabled(fAnalogInpSelected);

		// Events are off so the programmatic value is not echoed back as a phase change.
		fEventsEnabled = false;
		ADCPhaseSpinner.setValue(new Integer(ADCPhase));
		fEventsEnabled = true;
	}
}
