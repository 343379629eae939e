/*
 * Holds one switcher's saved settings as a serializable record of fields, plus a lookup from a
 * routing grid cell to a computer's address and name. GetCompAttributes takes the input routed at
 * CurrentRouting[Row][Col], finds it in SwitchableInputs, and returns the strings at the same
 * index of the two string arrays, or null when no input matches.
 */
package mivarex;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

//*********** Data structure used for keeping the switcher settings *************
final class KvMAccount implements Serializable
{
	static final long serialVersionUID = 1L;
	//*****************************************************************************************
	// General control settings
	public String AccountName;
	public String SwitcherModelName;
	public String SwitcherIPAddress;

	public int TotalInputs;
	public int TotalOutputs;
	public int RowCount;
	public int ColCount;

	public String[] SwitchableIpAddressBuf;
	public String[] SwitchableCompNameBuf;
	public int[] SwitchableInputs;

	public int[][] CurrentRouting;

	Vector<Integer> AvailableInputs;
	Vector<Integer> AvailableOutputs;

	public Rectangle[] WinRectBuf;
	public int[] OutputBuf;
	//****************************************************************************************

	public String[] GetCompAttributes(int Row, int Col){
		// The three Switchable arrays are read as parallel by index, and if an input number
		// appears twice the first match is returned.
		for(int i = 0; i < SwitchableInputs.length; i++)
			if(this.CurrentRouting[Row][Col] == this.SwitchableInputs[i])
				return new String[]{SwitchableIpAddressBuf[i], SwitchableCompNameBuf[i]};
		return null;
	}
}
