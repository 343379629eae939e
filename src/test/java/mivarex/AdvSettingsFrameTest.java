package mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The advanced settings window of the switcher control panel (8 x 8), driven through its own
 * controls against the switcher stand-in.
 */
public class AdvSettingsFrameTest
{
	static SwitcherFixture Fixture;
	static AdvSettingsFrame Frame;
	static JComboBox<?> Group, Port, ColorSpace;

	@BeforeClass
	public static void StartApplet() throws Exception
	{
		Fixture = SwitcherFixture.Start("127.0.0.30", null);
		Frame = Fixture.Applet.pAdvSetFrame;
		// The combo boxes carry no names here, so each is told apart by its first item: group,
		// port number, colour space.
		Group = SwitcherFixture.Find(Frame, JComboBox.class, B -> "Input".equals(B.getItemAt(0)));
		Port = SwitcherFixture.Find(Frame, JComboBox.class, B -> " 1".equals(B.getItemAt(0)));
		ColorSpace = SwitcherFixture.Find(Frame, JComboBox.class, B -> "NONE".equals(B.getItemAt(0)));
		// The window is opened through the panel's own button and waited on by its title before
		// any test clicks inside it.
		SwitcherFixture.OnEdt(Fixture.Applet.AdvSettingsBtn::doClick);
		SwitcherFixture.WaitWindow("Advanced Settings");
	}

	@AfterClass
	public static void StopApplet() throws Exception
	{
		Fixture.Stop();
	}

	@Before
	public void ResetSettings() throws Exception
	{
		for(String Cmd : new String[]{"hdcp ALL ON", "exhdcpauth OFF", "colorspace Input ALL NONE", "colorspace Output ALL NONE",
				"sampleconversion Input ALL none", "sampleconversion Output ALL none", "datarngex Input ALL OFF", "datarngex Output ALL OFF"})
			Fixture.Switcher.Execute(Cmd);
		SwitcherFixture.OnEdt(() -> {Group.setSelectedItem("Input"); Port.setSelectedItem(" 1");});
		Refresh();
	}

	static void Refresh() throws Exception
	{
		// Calling the dispatcher's window change with index 0 is how the tests make the window
		// show what the switcher now holds.
		SwitcherFixture.OnEdt(() -> Fixture.Applet.pCmdDispatcher.CurrentWindowChanged(0));
	}

	static AbstractButton Button(Class<? extends AbstractButton> Type, String Text)
	{
		return SwitcherFixture.FindButton(Frame, Type, Text);
	}

	static void Click(AbstractButton Button) throws Exception
	{
		SwitcherFixture.OnEdt(Button::doClick);
	}

	@Test
	public void SettingsOfOnePortReachTheSwitcherAndAreShownBack() throws Exception
	{
		SwitcherFixture.OnEdt(() -> Port.setSelectedItem(" 2"));
		// HDCP starts on after the reset, so the click turns it off for port 2 only.
		assertTrue(Button(JCheckBox.class, "Enable HDCP").isSelected());
		Click(Button(JCheckBox.class, "Enable HDCP"));
		SwitcherFixture.OnEdt(() -> ColorSpace.setSelectedItem("RGB->YUV"));
		Click(Button(JRadioButton.class, "Enable upsampling"));
		Click(Button(JCheckBox.class, "Enable expanded pixel data range"));
		Click(Button(JCheckBox.class, "Enable Extended HDCP Authentication"));
		// Port 2 is the second entry: HDCP 0, colour space 1 for RGB->YUV, and sampling 1 for up
		// plus 4 for expanded range gives 5.
		assertEquals("1 0 1 1 1 1 1 1", Fixture.Prop("SWITCH_INPUT_HDCP_ENABLED"));
		assertEquals("0 1 0 0 0 0 0 0", Fixture.Prop("SWITCH_INPUT_COLORSPACE"));
		// sampling bits: 1 up, 2 down, 4 expanded range
		assertEquals("0 5 0 0 0 0 0 0", Fixture.Prop("SWITCH_INPUT_EXTENDED_SAMPLING"));
		assertEquals("ON", Fixture.Prop("SWITCH_EXTENDED_HDCPAUTH"));

		// Settings changed behind the window's back show only after Refresh.
		Fixture.Switcher.Execute("colorspace Input 2 YUV2RGB");
		Fixture.Switcher.Execute("sampleconversion Input 2 down");
		Fixture.Switcher.Execute("hdcp 2 ON");
		Refresh();
		assertEquals("YUV->RGB", ColorSpace.getSelectedItem());
		assertTrue(Button(JRadioButton.class, "Enable downsampling").isSelected());
		assertTrue(Button(JCheckBox.class, "Enable expanded pixel data range").isSelected());
		assertTrue(Button(JCheckBox.class, "Enable HDCP").isSelected());
		// each port shows its own settings
		SwitcherFixture.OnEdt(() -> Port.setSelectedItem(" 1"));
		assertEquals("NONE", ColorSpace.getSelectedItem());
		assertTrue(Button(JRadioButton.class, "No conversion").isSelected());
		assertFalse(Button(JCheckBox.class, "Enable expanded pixel data range").isSelected());
	}

	@Test
	public void ApplyToAllSetsEveryPortOfTheChosenGroup() throws Exception
	{
		SwitcherFixture.OnEdt(() -> {Group.setSelectedItem("Output"); Port.setSelectedItem(" 3");});
		// HDCP is an input setting only
		assertFalse(Button(JCheckBox.class, "Enable HDCP").isEnabled());
		assertFalse(Frame.ApplyAllInputHDCPBtn.isEnabled());
		Click(Button(JRadioButton.class, "Enable downsampling"));
		// Only output 3 gets downsampling (2) before apply-all.
		assertEquals("0 0 2 0 0 0 0 0", Fixture.Prop("SWITCH_OUTPUT_EXTENDED_SAMPLING"));
		Click(Frame.ApplyAllSampBtn);
		Click(Button(JCheckBox.class, "Enable expanded pixel data range"));
		Click(Frame.ApplyAllExpRngBtn);
		SwitcherFixture.OnEdt(() -> ColorSpace.setSelectedItem("YUV->RGB"));
		Click(Frame.ApplyAllClrSpcBtn);
		// Apply-all copies the chosen port's settings to every output: 2 for down plus 4 for
		// expanded range gives 6, YUV->RGB is colour space 2, and the inputs stay at 0.
		assertEquals("6 6 6 6 6 6 6 6", Fixture.Prop("SWITCH_OUTPUT_EXTENDED_SAMPLING"));
		assertEquals("2 2 2 2 2 2 2 2", Fixture.Prop("SWITCH_OUTPUT_COLORSPACE"));
		assertEquals("0 0 0 0 0 0 0 0", Fixture.Prop("SWITCH_INPUT_EXTENDED_SAMPLING"));
		assertEquals("0 0 0 0 0 0 0 0", Fixture.Prop("SWITCH_INPUT_COLORSPACE"));

		SwitcherFixture.OnEdt(() -> Group.setSelectedItem("Input"));
		assertTrue(Frame.ApplyAllInputHDCPBtn.isEnabled());
		Click(Button(JCheckBox.class, "Enable HDCP"));
		Click(Frame.ApplyAllInputHDCPBtn);
		// The HDCP apply-all sends hdcp ALL OFF, turning the HDCP of every input off.
		assertEquals("0 0 0 0 0 0 0 0", Fixture.Prop("SWITCH_INPUT_HDCP_ENABLED"));
		assertTrue(Fixture.Switcher.Received.contains("hdcp ALL OFF"));
	}

	@Test
	public void PortListFollowsTheNumberBoxWhenTheLayoutIsRebuilt() throws Exception
	{
		// a dual link pair on inputs 3 and 4 leaves input 4 out of the layout
		Fixture.Switcher.Execute("linktype input 2 dual");
		Refresh();
		// Seven of eight inputs are listed while the pair is dual, all eight again once it is
		// single.
		assertEquals(7, Port.getItemCount());
		Fixture.Switcher.Execute("linktype input 2 single");
		Refresh();
		assertEquals(8, Port.getItemCount());
	}

	@Test
	public void AnOutputNumberedAboveTheInputsTakesItsSettings() throws Exception
	{
		// 8 inputs, 10 outputs
		SwitcherFixture Wide = SwitcherFixture.Start("127.0.0.36", "SWITCH_MATRIX_SIZE=8 10\nSWITCH_CARD_LAYOUT=15 31\n");
		try
		{
			JComboBox<?> WideGroup = SwitcherFixture.Find(Wide.Applet.pAdvSetFrame, JComboBox.class, B -> "Input".equals(B.getItemAt(0)));
			JComboBox<?> WidePort = SwitcherFixture.Find(Wide.Applet.pAdvSetFrame, JComboBox.class, B -> " 1".equals(B.getItemAt(0)));
			SwitcherFixture.OnEdt(() -> {WideGroup.setSelectedItem("Output"); WidePort.setSelectedItem(" 10");});
			Click(SwitcherFixture.FindButton(Wide.Applet.pAdvSetFrame, JRadioButton.class, "Enable downsampling"));
			// Output 10 lies past the 8 inputs, yet its setting lands in the tenth entry of the
			// output list.
			assertEquals("0 0 0 0 0 0 0 0 0 2", Wide.Prop("SWITCH_OUTPUT_EXTENDED_SAMPLING"));
		}
		finally
		{
			SwitcherFixture.OnEdt(() -> Wide.Applet.pCmdDispatcher.ParameterChanged(-1, -1, LinxDVI.SERVICE_SET_SYNC_ENABLE_STATUS, Boolean.FALSE));
			Wide.Switcher.Stop();
		}
	}
}
