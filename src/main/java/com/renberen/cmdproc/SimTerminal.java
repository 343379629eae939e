package com.renberen.cmdproc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Implementation of the simple Terminal with log activation.
 * Text typed on the current line is sent to the command processor once ENTER is pressed,
 * and the response is appended to the terminal text followed by a prompt.
 * Log lines are appended while the log check box is selected.
 */
public class SimTerminal extends JFrame implements ActionListener, CaretListener, com.renberen.cmdproc.LogPipe {
	static final long serialVersionUID = 1L;

	/**
	 * Document offset where the current input line begins. The text from here to the caret is what
	 * ENTER sends.
	 */
	private int CurrentLineStartPos = 0;
	private static final String PROMPT_STR = "> ";
	private boolean fLogPipeEnabled = false;
	private boolean fLogShowDestHost = false;
	
	TCmdProcessor pCmdProcessor;
	JPanel BackGroundPanel = new JPanel();
	Border border1;
	JScrollPane TermAreaScrollPane = new JScrollPane();
	BorderLayout borderLayout1 = new BorderLayout();
	JTextArea TermArea = new JTextArea();
	JPanel SouthPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JButton ClearBtn = new JButton();
	JButton CopyBtn = new JButton();
	JPanel CheckBoxCont = new JPanel();
	FlowLayout flowLayout2 = new FlowLayout();
	JCheckBox LogEnableChkBox = new JCheckBox();


	/**
	 * The icon is loaded only when both resourceOwner and resourcePath are given, and a missing one
	 * leaves the default icon. resourcePath is used as a prefix of "logo_icon.gif", so it must end
	 * with its own separator. Any exception during setup is printed and leaves the frame partly built.
	 */
	public SimTerminal(Object resourceOwner, String resourcePath, String frameTitle, TCmdProcessor remoteCmdProcessor) {
		super();
		try {
			if(resourceOwner != null && resourcePath != null) {
				byte[] iconBytes = ResourceManager.GetResource(resourceOwner, resourcePath+"logo_icon.gif");
				if(iconBytes != null)
					setIconImage(Toolkit.getDefaultToolkit().createImage(iconBytes));
    		}
			
			pCmdProcessor = remoteCmdProcessor;
			jbInit();
			TermArea.setLineWrap(true);
			TermArea.setWrapStyleWord(true);
			// The caret listener and key listener together keep the input start in step with the
			// caret.
			TermArea.addCaretListener(this);
			TermArea.addKeyListener(new TermAreaKeyListener());
			TermArea.getCaret().setSelectionVisible(true);

			ClearBtn.addActionListener(this);
			ClearBtn.setActionCommand("_clrbtn_");
			CopyBtn.addActionListener(this);
			CopyBtn.setActionCommand("_cpybtn_");
			LogEnableChkBox.addActionListener(this);
			LogEnableChkBox.setActionCommand("_logckbox");

            if(frameTitle != null)
               this.setTitle(frameTitle);
            
			this.setSize(630,470);
			addWindowListener(new LogWindowAdapter());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/*************************************************************************
	 * Method:     caretUpdate
	 * Purpose:    Set actual starting position for input text to not let it
	 *              moved back (over the current line)
	 * Parameters: e - caret event
	 *************************************************************************/
	public void caretUpdate(CaretEvent e) {
		// Here the input start can only move backward, and only when text before it was deleted
		// (Backspace into the prompt). A click into earlier output leaves it, so that text is not sent.
		if(TermArea.getCaretPosition() < CurrentLineStartPos && CurrentLineStartPos > TermArea.getDocument().getLength())
			CurrentLineStartPos = TermArea.getCaretPosition();
	}

	public void SetReadOnly(boolean fReadOnly) { TermArea.setEditable(!fReadOnly); }
	
	public void SetCheckButtonText(String label) {
		if(label != null) LogEnableChkBox.setText(label);
	}
	
	public void Clear() {
		// Reset the input start so the next command is read from the beginning of the emptied
		// document.
		this.CurrentLineStartPos = 0;
		this.TermArea.setText(null);
	}
	
	/**
	 * ActionListener implementation.
	 * @param	actionEvent - action event
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		actionPerformed(actionEvent.getActionCommand());
	}

	/**
	 * Internal action processor to allow call from keyboard listeners.
	 * @param	actionCommand - action command
	 */
	public void actionPerformed(String actionCommand) {
		// Commands are matched against the components' own action commands, so a keyboard listener
		// can trigger the same actions by passing those strings. A null command throws.
		if(actionCommand.equals(ClearBtn.getActionCommand())) {
			Clear();
		}
		else
			if(actionCommand.equals(CopyBtn.getActionCommand())) {
				// Select-all then copy puts the whole terminal text on the clipboard, and the
				// selection stays afterwards.
				TermArea.requestFocus();
				TermArea.selectAll();
				TermArea.copy();
			}
			else
				if(actionCommand.equals(LogEnableChkBox.getActionCommand()))
					SetLogPipeEnabled(LogEnableChkBox.isSelected());
	}
	
	public void AddExternalKeyListener(KeyListener listener) {
		TermArea.addKeyListener(listener);
	}
	
	public boolean IsLogPipeEnabled() { return fLogPipeEnabled; }
	
	public void SetLogPipeEnabled(boolean fEnabled) {
		fLogPipeEnabled = fEnabled;
	}
	
	public void SetLogShowDestHostEnabled(boolean fEnabled) {
		fLogShowDestHost = fEnabled;
	}
	
	public void AddLogText(String text) {
		if(fLogPipeEnabled && text != null) {
			// With host display on, pCmdProcessor must be non-null.
			if(fLogShowDestHost) text = "Target address " + pCmdProcessor.GetHost() + ":  " + text;
			try {
				// Everything after the caret is deleted before the log text is appended, so log
				// text replaces any text after the caret. The input start is not moved here.
				this.TermArea.getDocument().remove(TermArea.getCaretPosition(), TermArea.getDocument().getLength()-TermArea.getCaretPosition());
				this.TermArea.append(text);
			}
			catch (Exception e) {
				System.out.println("Terminal: bad location exception");
			}
		}
	}
	
	public void AddLine(String text) {
		if(text != null) {
			this.TermArea.append(text);
			this.TermArea.append("\n");
			// Moving the caret to the end and marking it as the input start keeps later typed
			// input after the added line.
			TermArea.setCaretPosition(TermArea.getDocument().getLength());
			CurrentLineStartPos = TermArea.getCaretPosition();
		}
	}
	
	public void AddLogLine(String text) {
		if(fLogPipeEnabled && text != null) {
			if(fLogShowDestHost) text = "Target address " + pCmdProcessor.GetHost() + ":  " + text;
			this.TermArea.append(text);
			this.TermArea.append("\n");
			TermArea.setCaretPosition(TermArea.getDocument().getLength());
			CurrentLineStartPos = TermArea.getCaretPosition();
		}
	}
	
	/**
	 * Create panel with terminal GUI.
	 * @throws Exception - in case of error when creating the GUI
	 */
	private void jbInit() throws Exception {
		// Raised bevel outside, with 4 pixels of empty padding inside.
		border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(103, 101, 98), new Color(148, 145, 140)),BorderFactory.createEmptyBorder(4, 4, 4, 4));
		BackGroundPanel.setBorder(border1);
		BackGroundPanel.setLayout(borderLayout1);
		TermArea.setText("");
		// The bottom bar has a fixed 50-pixel height. The check box sits on the west at 250 wide
		// and the buttons on the east.
		SouthPanel.setMinimumSize(new Dimension(10, 50));
		SouthPanel.setPreferredSize(new Dimension(10, 50));
		SouthPanel.setLayout(borderLayout2);
		jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 15));
		ClearBtn.setText("Clear");
		CopyBtn.setText("Copy");
		CheckBoxCont.setMinimumSize(new Dimension(250, 50));
		CheckBoxCont.setPreferredSize(new Dimension(250, 50));
		CheckBoxCont.setLayout(flowLayout2);
		LogEnableChkBox.setText("Enable command log");
		flowLayout2.setAlignment(FlowLayout.LEFT);
		flowLayout2.setHgap(0);
		flowLayout2.setVgap(15);
		
		this.getContentPane().add(BackGroundPanel, BorderLayout.CENTER);
		BackGroundPanel.add(TermAreaScrollPane, BorderLayout.CENTER);
		TermAreaScrollPane.getViewport().add(TermArea, null);
		BackGroundPanel.add(SouthPanel, BorderLayout.SOUTH);
		SouthPanel.add(jPanel1, BorderLayout.EAST);
		jPanel1.add(ClearBtn, null);
		jPanel1.add(CopyBtn, null);
		SouthPanel.add(CheckBoxCont, BorderLayout.WEST);
		CheckBoxCont.add(LogEnableChkBox, null);
	}
	
	/**
	 * Get the embedded JPane with message text.
	 * @return	message text JScrollPane
	 */
	public Container GetMessagePane() { return TermAreaScrollPane; }
	
	/**
	 * validate() re-lays out the frame so the space of the shown or hidden component is adjusted.
	 */
	public void SetClearButtonVisible(boolean fSet) {ClearBtn.setVisible(fSet); validate();}
	public void SetLogCheckBoxEnabled(boolean fEnabled) {LogEnableChkBox.setEnabled(fEnabled);}
	public void SetLogCheckBoxVisible(boolean fSet) {LogEnableChkBox.setVisible(fSet); validate();}

    /**
     * Implementation of keyboard listener for message text entry. Sends the text of the current
     * input line to the command processor when ENTER is pressed.
     */
    private class TermAreaKeyListener extends KeyAdapter {
        public void keyTyped(KeyEvent event) {
			char keyChar;

        	// Dot and mark differ while text is selected, and then typed keys are not processed as
        	// commands.
        	int caretPos = TermArea.getCaret().getDot(), markPos = TermArea.getCaret().getMark();
            int termCaretPos = TermArea.getCaretPosition();
        	// A key typed before the input start only moves the caret back to the start. It is not
        	// processed as a command.
        	if(termCaretPos < CurrentLineStartPos)
    			TermArea.setCaretPosition(CurrentLineStartPos);
        	else
        		if(caretPos == markPos)
        			try {
        				keyChar = event.getKeyChar();
        				// VK_ENTER is '\n'. '\r' is accepted too, so either line ending submits
        				// the line.
        				if((keyChar == KeyEvent.VK_ENTER || keyChar == '\r') && pCmdProcessor != null) {
        					String resultStr;

        					// Sends the text between the input start and the caret. Text after the
        					// caret is not included.
        					resultStr = pCmdProcessor.DirectCmdExecute(TermArea.getText(CurrentLineStartPos, termCaretPos - CurrentLineStartPos));
       						// A response is followed by a prompt and the next input starts after
       						// it. With no response, the next input starts where the caret was.
       						if(resultStr != null) {
       							TermArea.append(resultStr + PROMPT_STR);
       							TermArea.setCaretPosition(TermArea.getDocument().getLength());
       							CurrentLineStartPos = TermArea.getCaretPosition();
       						}
        					else
        						CurrentLineStartPos = termCaretPos;
            			}
        			}
        			catch (Exception e) {
        				e.printStackTrace();
        			}
        }
    }

    
    private class LogWindowAdapter extends WindowAdapter {
      	   public void windowClosed(WindowEvent event) {
      		 // doClick on a selected box clears it and fires its action, which turns the log pipe
      		 // off. If closing and closed both run, the second call finds the box already cleared
      		 // and does nothing.
      		 if(LogEnableChkBox.isSelected()) LogEnableChkBox.doClick();
       	   }
      	   
      	   public void windowClosing(WindowEvent event) {windowClosed(event);}
    }
}
