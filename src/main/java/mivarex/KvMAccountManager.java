/*
 * Runs a four-step modal wizard, built from successive JOptionPane option dialogs, that creates or
 * edits a KvMAccount for a video switcher. Step one reads the monitor grid size, step two maps
 * each monitor to a switcher output, step three collects the switchable inputs with the IP address
 * and name of the computer behind each, and step four sets the initial input for every monitor.
 * The step-three Add and Remove buttons call back into actionPerformed, which works on the input
 * combo, the selected-input list and the two text fields held in this object's fields, so
 * CreateKvMAccount must build those before the buttons can act. Leaving any step without choosing
 * Next makes the wizard return null.
 */
package mivarex;

import com.renberen.cmdproc.TCmdProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public final class KvMAccountManager implements ActionListener
{
    /**
     * Text fields for the computer IP and name in step three. They are fields so that the button
     * handler and AddComputerInfoRecord can read them, and their text carries over between
     * CreateKvMAccount calls; only edit mode empties them, after its reload.
     */
    JTextField CompIPBox = new JTextField();
    JTextField CompNameBox = new JTextField();
    /**
     * Combo of switcher inputs not yet assigned, and the AWT list of assigned ones; both are
     * recreated at step three of every CreateKvMAccount call, and an input number moves between
     * them on Add and Remove. A list row is two spaces, input number, two spaces, IP, three
     * spaces, name; later parsing splits on spaces and relies on the number coming first and the
     * IP second.
     */
    JComboBox AvailableInputListBox;
    java.awt.List SelectedInputList;

    /**
     * Action commands that let actionPerformed tell the Add button from the Remove button.
     */
    final static String ADD_BTN_ACTRSTR = "_addbtnact_";
    final static String REMOVE_BTN_ACTRSTR = "_rmvbtnact_";

    /**
     * Only right-aligns the text fields; the combo and list stay null until CreateKvMAccount
     * reaches step three.
     */
    KvMAccountManager()
    {
        CompIPBox.setHorizontalAlignment (JTextField.RIGHT);
        CompNameBox.setHorizontalAlignment (JTextField.RIGHT);
    }

    

    /**
     * Moves one input from the combo to the selected list with the current IP and name text. A
     * positive inputnum names the input directly, as when an edited account is reloaded; zero
     * takes the combo's selection, as the Add button does.
     */
    private void AddComputerInfoRecord (int inputnum)
    {
        // The IP text must pass TCmdProcessor.IPAddressParser, otherwise a warning is shown and
        // nothing moves; during an edit reload this also drops a stored computer whose IP no
        // longer parses.
        if (TCmdProcessor.IPAddressParser(CompIPBox.getText()) == null)
        {
            JOptionPane.showMessageDialog(null, "Invalid IP address syntax", " IP Address ", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try
        {
            // If the combo has no selection, tmp is null, toString throws, and the empty catch
            // leaves both lists as they were.
            Integer tmp = (inputnum > 0) ? new Integer(inputnum) : (Integer) AvailableInputListBox.getSelectedItem();
            // The row is inserted at position input minus one; java.awt.List appends when that
            // index is at or past the item count, so input 5 added to a two-row list lands at the
            // end, while input 1 always goes to the top.
            SelectedInputList.add("  " + tmp.toString () + "  " + CompIPBox.getText() + "   " + CompNameBox.getText(), tmp.intValue() - 1);
            // Removing the number after the add keeps it offered in the combo if the add threw.
            AvailableInputListBox.removeItem(tmp);
        }
        catch(Exception err)
        {
        }
    }

    /**
     * Dispatches the two button commands; any other command is ignored.
     */
    public void actionPerformed (ActionEvent ae)
    {
        String tmp = ae.getActionCommand();

        if (tmp.equals(ADD_BTN_ACTRSTR))
            AddComputerInfoRecord (0);
        else
        if (tmp.equals(REMOVE_BTN_ACTRSTR))
        {
            try
            {
                // The input number is the first space-separated token of the selected row; with no
                // selection the tokenizer gets null and the catch leaves everything unchanged. A
                // returned number goes to the end of the combo, not back to its old place.
                StringTokenizer st = new StringTokenizer (SelectedInputList.getSelectedItem(), " ");
                AvailableInputListBox.addItem(new Integer(st.nextToken()));
                // Removal follows the re-add, so a row whose number fails to parse stays in the
                // list.
                SelectedInputList.remove(SelectedInputList.getSelectedIndex());
            }
            catch(Exception err)
            {
            }
        }
    }

    /**
     * Returns a new KvMAccount, never EditedAccount itself, or null on cancel. With no
     * EditedAccount the model and IP only fill the banner and the totals are the sizes of the
     * given vectors; otherwise totals, vectors, model and IP are copied from EditedAccount, and
     * its grid, output map, computers and routing prefill the steps.
     */
    public KvMAccount CreateKvMAccount (Component parent, KvMAccount EditedAccount, String switcher_model, String switcher_ip, Vector<Integer> available_inputs, Vector<Integer> available_outputs)
    {
        KvMAccount kvm_acct = new KvMAccount();

        Object[] options = {"Next", "Cancel"};
        String title = " KvM Configuration:  step ";

        JLabel mdllbl = new JLabel();
        JLabel iplbl = new JLabel();
        String OptionDialogTitle;



        JFormattedTextField RowsBox = new JFormattedTextField (NumberFormat.getIntegerInstance());
        JFormattedTextField ColsBox = new JFormattedTextField (NumberFormat.getIntegerInstance());

        JPanel BannerPane = new JPanel(new GridBagLayout());
        mdllbl.setHorizontalAlignment(javax.swing.JLabel.LEFT);
        iplbl.setHorizontalAlignment(javax.swing.JLabel.RIGHT);

        mdllbl.setForeground(LinxDVI.FLabelColor);
        iplbl.setForeground(LinxDVI.FLabelColor);

        JPanel OptionDialogPane = new JPanel (new BorderLayout (10, 10));
        if (EditedAccount == null)
        {
            // The vectors are assigned by reference, so the account shares them with the caller;
            // the combos below are built from copies of them.
            kvm_acct.AvailableInputs = available_inputs;
            kvm_acct.AvailableOutputs = available_outputs;
            kvm_acct.TotalInputs = available_inputs.size();
            kvm_acct.TotalOutputs = available_outputs.size();

            OptionDialogTitle = " Create" + title;
            RowsBox.setValue(new Integer(1));
            ColsBox.setValue(new Integer(1));
            mdllbl.setText(switcher_model);
            iplbl.setText(switcher_ip);
        }
        else
        {
            kvm_acct.AvailableInputs = EditedAccount.AvailableInputs;
            kvm_acct.AvailableOutputs = EditedAccount.AvailableOutputs;
            kvm_acct.TotalInputs = EditedAccount.TotalInputs;
            kvm_acct.TotalOutputs = EditedAccount.TotalOutputs;
            kvm_acct.SwitcherIPAddress = EditedAccount.SwitcherIPAddress;
            kvm_acct.SwitcherModelName = EditedAccount.SwitcherModelName;

            OptionDialogTitle = " Edit" + title;
            RowsBox.setValue(new Integer(EditedAccount.RowCount));
            ColsBox.setValue(new Integer(EditedAccount.ColCount));
            mdllbl.setText(EditedAccount.SwitcherModelName);
            iplbl.setText(EditedAccount.SwitcherIPAddress);
        }

        /*
        Define banner pane to display switcher's model and ip address.
        */
        BannerPane.add (mdllbl, new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 5, 5, 5), 0, 0));
        BannerPane.add (iplbl, new GridBagConstraints(1, 0, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets (5, 5, 5, 5), 0, 0));
        BannerPane.setBorder (BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(103, 101, 98), new Color(148, 145, 140)), BorderFactory.createEmptyBorder(2,2,2,2)));

        /*
        Define layout specifications panel (number of rows and columns).
        */
        JPanel SpecSelectionPane = new JPanel (new FlowLayout (FlowLayout.CENTER, 15, 20));
        RowsBox.setMinimumSize(new Dimension(30, 21));
        RowsBox.setPreferredSize(new Dimension(30, 21));
        RowsBox.setMinimumSize(new Dimension(30, 21));
        RowsBox.setHorizontalAlignment (JFormattedTextField.RIGHT);
        ColsBox.setMinimumSize(new Dimension(30, 21));
        ColsBox.setPreferredSize(new Dimension(30, 21));
        ColsBox.setMinimumSize(new Dimension(30, 21));
        ColsBox.setHorizontalAlignment (JFormattedTextField.RIGHT);
        SpecSelectionPane.add (new JLabel("Vertical monitors: "));
        SpecSelectionPane.add (RowsBox);
        SpecSelectionPane.add (new JLabel("    Horizontal monitors: "));
        SpecSelectionPane.add (ColsBox);
        SpecSelectionPane.setBorder (new TitledBorder (" Specify monitor layout "));

        // Each step clears the one dialog pane and puts the same banner on top with that step's
        // panel in the center.
        OptionDialogPane.removeAll();
        OptionDialogPane.add (BannerPane, BorderLayout.NORTH);
        OptionDialogPane.add (SpecSelectionPane, BorderLayout.CENTER);
        // Option 0 is "Next". PLAIN_MESSAGE shows no icon.
        if (JOptionPane.showOptionDialog(parent, OptionDialogPane, OptionDialogTitle + "1 of 4", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null) != 0)
            return null;


        // The integer formatter yields a Number that need not be an Integer, hence the cast. The
        // grid product sizes both per-monitor buffers: 2 rows by 3 columns gives 6 slots, indexed
        // row-major.
        kvm_acct.RowCount =((Number)RowsBox.getValue()).intValue();
        kvm_acct.ColCount =((Number)ColsBox.getValue()).intValue();
        kvm_acct.WinRectBuf = new Rectangle [kvm_acct.RowCount * kvm_acct.ColCount];
        kvm_acct.OutputBuf = new int [kvm_acct.RowCount * kvm_acct.ColCount];
        JComboBox[][] dummy_inputs = new JComboBox [kvm_acct.RowCount][kvm_acct.ColCount];

        JPanel RoutingPane = new JPanel (new GridBagLayout());

        /*
        Define initial routing panel, where user selects correspondence between vd monitor and switcher's output.
        */

        //add monitors
        for (int i=0; i < kvm_acct.RowCount; i++)
            for (int j=0; j < kvm_acct.ColCount; j++)
            {
                // Each combo gets its own copy of the output list, so the combos and the account's
                // vector stay separate.
                dummy_inputs[i][j] = new JComboBox (new Vector(kvm_acct.AvailableOutputs));
                dummy_inputs[i][j].setPreferredSize(new Dimension(45, 21));
                dummy_inputs[i][j].setMinimumSize(dummy_inputs[i][j].getPreferredSize());
                dummy_inputs[i][j].setMaximumSize(dummy_inputs[i][j].getPreferredSize());
                // Old outputs are preselected only when the grid size is unchanged, because
                // OutputBuf is indexed as row times column count plus column; in a 2x3 grid, row 1
                // column 2 is slot 5, which would mean another monitor if the column count
                // changed.
                if (EditedAccount != null && kvm_acct.RowCount == EditedAccount.RowCount && kvm_acct.ColCount == EditedAccount.ColCount)
                    dummy_inputs[i][j].setSelectedItem(new Integer(EditedAccount.OutputBuf[(i * kvm_acct.ColCount) + j]));
                Box dummy_monitor=Box.createHorizontalBox();
                dummy_monitor.setPreferredSize(new Dimension(80, 60));
                dummy_monitor.setMinimumSize(dummy_monitor.getPreferredSize());
                dummy_monitor.setBackground(new Color(148, 156, 206));
                dummy_monitor.setOpaque(true);
                dummy_monitor.setBorder(new LineBorder(new Color(70,70,70), 6, true));
                dummy_monitor.add(Box.createHorizontalGlue()); 
                dummy_monitor.add(dummy_inputs[i][j]);
                dummy_monitor.add(Box.createHorizontalGlue()); 
                RoutingPane.add (dummy_monitor, new GridBagConstraints (j, i, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (2, 2, 2, 2), 0, 0));
            }


        //add borders
        TitledBorder BoxBorder = new TitledBorder (BorderFactory.createEmptyBorder(), " Assign switcher's output for each monitor", TitledBorder.CENTER, TitledBorder.TOP);
        BoxBorder.setTitleColor (new Color(112, 112, 112));
        // The same TitledBorder object is later retitled and also set on the step-three panel, so
        // its text follows whichever step is showing.
        RoutingPane.setBorder (BoxBorder);


        OptionDialogPane.removeAll();
        OptionDialogPane.add (BannerPane, BorderLayout.NORTH);
        OptionDialogPane.add (RoutingPane, BorderLayout.CENTER);
        if (JOptionPane.showOptionDialog(parent, OptionDialogPane, OptionDialogTitle + "2 of 4", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null) != 0)
            return null;

        for (int i=0; i < kvm_acct.RowCount; i++)
            for (int j=0; j < kvm_acct.ColCount; j++)
            {
                kvm_acct.OutputBuf[(i * kvm_acct.ColCount) + j] = ((Integer) dummy_inputs[i][j].getSelectedItem()).intValue();
                // Every monitor is taken as a 1920x1080 tile placed by its grid position: row 1,
                // column 2 gives a rectangle at x 3840, y 1080.
                kvm_acct.WinRectBuf[(i * kvm_acct.ColCount) + j] = new Rectangle (j * 1920, i * 1080, 1920, 1080);
            }

        /*
        Panel where user can specify switchable inputs (inputs connected to computers).
        */
        JPanel SwitchableInputsSelectPane = new JPanel (new GridBagLayout());
        SwitchableInputsSelectPane.setPreferredSize (new Dimension (300, 200));
        SwitchableInputsSelectPane.setMinimumSize (SwitchableInputsSelectPane.getPreferredSize());
        SwitchableInputsSelectPane.setMaximumSize (SwitchableInputsSelectPane.getPreferredSize());
        // A fresh combo and list for this run; the combo starts with every available input, and
        // the reload loop below pulls out those already switchable.
        AvailableInputListBox = new JComboBox (new Vector(kvm_acct.AvailableInputs));
        SelectedInputList = new java.awt.List();

        if (EditedAccount != null)
        {
            // Fills the text fields with each stored computer's IP and name so
            // AddComputerInfoRecord records it under its own input number; the fields are then
            // emptied for new entries.
            for (int i=0; i < EditedAccount.SwitchableInputs.length; i++)
            {
                CompIPBox.setText(EditedAccount.SwitchableIpAddressBuf[i]);
                CompNameBox.setText(EditedAccount.SwitchableCompNameBuf[i]);
                AddComputerInfoRecord (EditedAccount.SwitchableInputs[i]);
            }
            CompIPBox.setText(null);
            CompNameBox.setText(null);
        }

        SwitchableInputsSelectPane.add (new JLabel("Switcher's inputs:"), new GridBagConstraints (0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (10, 0, 0, 0), 0, 0));
        SwitchableInputsSelectPane.add (new JLabel("Computer's name:"), new GridBagConstraints (0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 0, 0, 0), 0, 0));
        SwitchableInputsSelectPane.add (new JLabel("Computer's IP address:"), new GridBagConstraints (0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 0, 5, 0), 0, 0));
        SwitchableInputsSelectPane.add (AvailableInputListBox, new GridBagConstraints (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets (10, 0, 0, 0), 0, 0));
        SwitchableInputsSelectPane.add (CompNameBox, new GridBagConstraints (1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets (5, 0, 0, 0), 0, 0));
        SwitchableInputsSelectPane.add (CompIPBox, new GridBagConstraints (1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets (5, 0, 5, 0), 0, 0));

        final JButton AddBtn = new JButton("Add");
        final JButton RemoveBtn = new JButton("Remove");

        AddBtn.setActionCommand(ADD_BTN_ACTRSTR);
        RemoveBtn.setActionCommand(REMOVE_BTN_ACTRSTR);
        // New buttons are made on every call, and each routes its clicks to actionPerformed on
        // this manager.
        AddBtn.addActionListener (this);
        RemoveBtn.addActionListener (this);
        JPanel BtnPanel = new JPanel (new FlowLayout (FlowLayout.CENTER, 10, 10));
        BtnPanel.add (AddBtn);
        BtnPanel.add (RemoveBtn);
        JPanel SelectedInputsPane = new JPanel (new BorderLayout());
        SelectedInputsPane.add (SelectedInputList, BorderLayout.CENTER);
        SelectedInputsPane.add (BtnPanel, BorderLayout.SOUTH);
        SelectedInputsPane.setBorder (BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(" Selected inputs "), BorderFactory.createEmptyBorder(5, 10, 0, 10)));
        SwitchableInputsSelectPane.add (SelectedInputsPane, new GridBagConstraints (0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0, 0));

        // The preferred size is raised to 300x250 here, while the minimum and maximum stay at
        // 300x200 from above.
        SwitchableInputsSelectPane.setPreferredSize (new Dimension (300, 250));
        BoxBorder.setTitle("Select all switchable inputs and assign source computers");
        SwitchableInputsSelectPane.setBorder(BoxBorder);


        OptionDialogPane.removeAll();
        OptionDialogPane.add (BannerPane, BorderLayout.NORTH);
        OptionDialogPane.add (SwitchableInputsSelectPane, BorderLayout.CENTER);

        // Because an explicit options array is passed, the dialog still shows only Next and Cancel
        // despite this option type.
        if (JOptionPane.showOptionDialog(parent, OptionDialogPane, OptionDialogTitle + "3 of 4", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null) != 0)
            return null;

        Vector switchable_inputs = new Vector();
        String[] tmparray = SelectedInputList.getItems();
        kvm_acct.SwitchableInputs = new int[SelectedInputList.getItemCount()];
        kvm_acct.SwitchableIpAddressBuf = new String [SelectedInputList.getItemCount()];
        kvm_acct.SwitchableCompNameBuf = new String [SelectedInputList.getItemCount()];

        StringTokenizer st;
        Integer dummy_input;
        for (int i=0; i < tmparray.length; i++)
        {
            st = new StringTokenizer (tmparray[i], " ");
            switchable_inputs.add(dummy_input = new Integer(st.nextToken()));
            kvm_acct.SwitchableInputs[i] = dummy_input.intValue();
            kvm_acct.SwitchableIpAddressBuf[i] = st.nextToken();
            String dummy_str = "";
            while (st.hasMoreTokens())
                dummy_str += st.nextToken() + " ";
            // A row with no name gets its IP address as its name.
            if (dummy_str.length() == 0)
                dummy_str = kvm_acct.SwitchableIpAddressBuf[i];
            kvm_acct.SwitchableCompNameBuf[i] = dummy_str;
        }

        RoutingPane.removeAll();
        for (int i=0; i < kvm_acct.RowCount; i++)
            for (int j=0; j < kvm_acct.ColCount; j++)
            {
                // All routing combos draw their items from the one switchable_inputs vector, in
                // selected-list order; a non-empty combo starts with its first item selected
                // unless a prior routing is restored.
                dummy_inputs[i][j] = new JComboBox (switchable_inputs);
                // The same grid-size rule as in step two decides whether CurrentRouting is
                // restored.
                if (EditedAccount != null && kvm_acct.RowCount == EditedAccount.RowCount && kvm_acct.ColCount == EditedAccount.ColCount)
                    dummy_inputs[i][j].setSelectedItem(new Integer(EditedAccount.CurrentRouting[i][j]));
                dummy_inputs[i][j].setPreferredSize(new Dimension(45, 21));
                dummy_inputs[i][j].setMinimumSize(dummy_inputs[i][j].getPreferredSize());
                dummy_inputs[i][j].setMaximumSize(dummy_inputs[i][j].getPreferredSize());

                JPanel dummy_monitor=new JPanel(new GridBagLayout());
                dummy_monitor.setPreferredSize(new Dimension(100, 80));
                dummy_monitor.setMinimumSize(dummy_monitor.getPreferredSize());
                dummy_monitor.setBackground(new Color(148, 156, 206));
                dummy_monitor.setOpaque(true);
                dummy_monitor.setBorder(new LineBorder(Color.BLACK, 1));
                // The label shows the switcher output picked for this monitor in step two.
                JLabel label = new JLabel("Output: " + kvm_acct.OutputBuf[(i * kvm_acct.ColCount) + j]);
                label.setForeground(new Color(240, 240, 240));
                dummy_monitor.add (label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (3, 0, 7, 0), 0, 0));
                dummy_monitor.add(dummy_inputs[i][j], new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (0, 0, 5, 0), 0, 0));
                RoutingPane.add (dummy_monitor, new GridBagConstraints (j, i, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (1, 1, 1, 1), 0, 0));
            }

        BoxBorder.setTitle("Make initial input-output routing");

        OptionDialogPane.removeAll();
        OptionDialogPane.add (BannerPane, BorderLayout.NORTH);
        OptionDialogPane.add (RoutingPane, BorderLayout.CENTER);
        if (JOptionPane.showOptionDialog(parent, OptionDialogPane, OptionDialogTitle + "4 of 4", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null) != 0)
            return null;

        // With no computer added in step 3 the combos are empty, and a monitor gets input 0.
        kvm_acct.CurrentRouting = new int [kvm_acct.RowCount][kvm_acct.ColCount];
        for (int i=0; i < kvm_acct.RowCount; i++)
            for (int j=0; j < kvm_acct.ColCount; j++)
                kvm_acct.CurrentRouting[i][j] = (dummy_inputs[i][j].getSelectedItem() == null) ? 0 : ((Integer) dummy_inputs[i][j].getSelectedItem());

        return kvm_acct;
    }
}
