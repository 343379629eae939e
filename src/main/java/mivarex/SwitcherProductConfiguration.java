package mivarex;

/*************************************************************************************
 * Switcher product properties **************************************************************************
 ************************************************************************************************************/
class SwitcherProductConfiguration
{			
	public static final int PRODUCT_LINX   = 1; // Product is LINX
	public static final int PRODUCT_MORTON = 2; // Product is Morton(MORTON)
	
	public int ProductID;           // LINX or MORTON
	/**
	 * This is a bit field: mask 7 means multi input, bit value 2 means dual link and 0x10 means
	 * scaler. Because 2 lies inside 7, dual link always also reports multi input; e.g. 0x12 makes
	 * all three true.
	 */
	public int SystemConfigOptions; // Product configuration options
	
	// Return true if multi input configuration 
	public boolean IsMultiInputSupported() {return (SystemConfigOptions & 7) != 0;}

	// Return true if dualink supported
	public boolean IsDualLinkEnabled()     {return (SystemConfigOptions & 2) != 0;}
	
	// Return true if scaler supported
	public boolean IsScalerEnabled()       {return (SystemConfigOptions & 0x10) != 0;}
}
