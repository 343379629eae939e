/*
 * Describes one product's configuration: its counts of windows, inputs and presets, its names, an
 * option bit mask, per-input type and binding arrays, and its wall layout. Most fields are public
 * and filled in by the caller. The methods answer questions from that state. The window filter
 * maps 1-based window IDs to visibility. The binding map turns an input index into a position,
 * where each unbound position counts as two indices. The option queries test single bits of
 * SystemConfigOptions.
 */
package com.renberen.cmdmngr;

import java.awt.Dimension;

public final class ProductConfiguration{
	public static final int PRODUCT_UNKNOWN 	= 0;
	public static final int PRODUCT_QV2P2	  	= 1;
	public static final int PRODUCT_SV44	  	= 2;
	public static final int PRODUCT_SV66	  	= 3;
	public static final int PRODUCT_4V			= 4;
	public static final int PRODUCT_DV			= 5;
	public static final int PRODUCT_MW20		= 6;
	public static final int PRODUCT_MW25		= 7;
	public static final int PRODUCT_SV88		= 8;
	public static final int PRODUCT_MW15		= 9;
	public static final int PRODUCT_QVXLS		= 10;
	public static final int PRODUCT_MW45		= 11;
	public static final int PRODUCT_SV50		= 12;
	
	// --- Generic configurations
	public static final String DESC_QV2P2	  	= "QuadView 2+2";
	public static final String DESC_SV44_T1  	= "OctoView";
	public static final String DESC_SV44_T2  	= "SuperView 4000 4/4";
	public static final String DESC_SV66	  	= "SuperView 4000 6/6";
	public static final String DESC_SV88	  	= "SuperView 4000 8/8";
	public static final String DESC_SV50	  	= "SuperView 5000";
	public static final String DESC_4V		  	= "4View XL";					
	public static final String DESC_DV		  	= "DualView 2";
	public static final String DESC_MILO		= "MediaWall 2000";
	public static final String DESC_MW25		= "MediaWall 2500";
	public static final String DESC_MW15		= "MediaWall 1500";
	public static final String DESC_QVXLS		= "QuadView HD";
	public static final String DESC_QVHD		= "QuadView HDx";
	public static final String DESC_MW45		= "MediaWall 4500";
	public static final String DESC_MW42		= "MediaWall 4200";
	public static final String DESC_SW_ALL		= "SuperWall";		// Identification of generic super wall
	public static final String DESC_MW29		= "MediaWall 2900";	
	public static final String DESC_MW19		= "MediaWall 1900";
	public static final String DESC_SV41T		= "SuperView 4100";
	public static final String DESC_SVXMP		= "SuperView XMP";
	
	public static final int INPUT_TYPE_NONE 	      = 0;	// -- No inputs types binded
	public static final int INPUT_TYPE_VIDEO 	      = 1;	// -- Video/SDI type
	public static final int INPUT_TYPE_GRAPHIC 	      = 2;	// -- Graphic type 
	public static final int INPUT_TYPE_ALL   	      = 3;	// -- All possible
	public static final int INPUT_TYPE_HDSDI	      = 4;	// -- SD HD Tri SDI only, no DVI.
	public static final int INPUT_TYPE_HDSDI_DVI      = 5;  //-- Like INPUT_TYPE_HDSDI, but including also DVI inputs.
	public static final int INPUT_TYPE_GRAPHIC_HDMI   = 6;  //-- Graphic type 
		
	public static final int PRIMARY_WALL   			  = 1;
	public static final int SECONDARY_WALL 			  = 2;
	public static final int BOTH_WALLS	   			  = 3;

	public int  		 	ProductID      			   = 0;	
	public int			 	TotalWindows   			   = 0;
	public int			 	TotalInputs	   			   = 0;
	public int			 	InputsPerUnit  			   = 0;
	/**
	 * Has no initializer, so it is 0 until the caller sets it.
	 */
	public int			 	TotalPresets   			   ;	// Number of supported presets 
	/**
	 * Bit mask read by the Is...Available/Enabled queries below: 1 clock, 2 cursor, 4 dual user, 8
	 * and 0x20 the two KVM queries, 0x10 security display, 0x80 dual link.
	 */
	public int			 	SystemConfigOptions;
	public String		 	ProductName    			   = "unknown";
	public String		 	ProductFaceName			   = "unknown";
	public String			LogoFileName;

    /**
     * Entry i is the visibility of window i+1; null means every window is treated as exposed.
     */
    private boolean[]		WindowExposureFilter 	   = null;
	public boolean			fSuperWall			 	   = false;
	public boolean			fKvMCSAgent				   = false;
	public boolean			fVideoCardPresent		   = false;

	// Video input source type per input
	public int		        InputTypeBuf[];
	/**
	 * One flag per input position, 0-based, read by GetInputNumber; an unbound (false) position is
	 * treated as a hole.
	 */
	public boolean 	        InputBindingMap[];   // Input binding map

	public Dimension		WallConfig	 		       = new Dimension(1,1);
	public int 				SingleWallOutpResX	       = 0;
	public int 				SingleWallOutpResY	       = 0;

	/**
	 * Stores the array itself, not a copy, so later changes by the caller take effect.
	 * TotalWindows must already be set, because a length mismatch or null clears the filter and so
	 * exposes every window.
	 */
	public void SetWindowExposureFilter(boolean[] WEFilter){
		if ((WEFilter == null) || (WEFilter.length != TotalWindows)){
			WindowExposureFilter = null;
			return;
		}
		
		WindowExposureFilter = WEFilter;
	}

	public boolean[] GetWindowExposureFilter(){
		return WindowExposureFilter;
	}
	
	/**
	 * IDs are 1-based; zero or negative IDs are never exposed when a filter is set, and the ID
	 * must not exceed the filter length.
	 */
	public boolean IsWindowExposed(int wID){
		if (WindowExposureFilter == null) return true;
		if (wID <= 0) return false;
		return WindowExposureFilter[wID - 1];
	}
	
	/**
	 * Returns {position, last bound position}, both 1-based, with 0 as "none". Walking the map, an
	 * unbound position consumes two indices. Example: with map {true,false,true}, index 3 gives
	 * {0,2} (it lands on the hole), and index 4 gives {3,3}. An index of 1 or less always resolves
	 * to position 1. A null map or an index past the map end gives {0,0} through the catch.
	 */
	public int[] GetInputNumber(int inpIndex){
		int[]InOut    = new int[2];
		
		int inIdx = 0;
		int Outp           = 0;
		
		try{
			do{
				inIdx++;
				Outp++; 
				InOut[0] = Outp;
				InOut[1] = 0;
				
				if (inIdx >= inpIndex){
					if (InputBindingMap[Outp - 1]) InOut[1] = Outp;
					break;
				}
				
				if (InputBindingMap[Outp - 1] == false){
					InOut[0] = 0;		// Hole
					// The extra increment makes the hole consume two indices.
					InOut[1] = Outp;	// Remember last valid position because the hole can be the last one
					inIdx++;
				}else InOut[1] = Outp;				
			}while (inIdx < inpIndex);			
		}catch(Exception c) {InOut[0] = 0; InOut[1] = 0;};
		
		return InOut;
	}

	public boolean IsCursorAvailable() {
		return (SystemConfigOptions & 2) != 0;
	}
	
	public boolean IsClockAvailable() {
		return (SystemConfigOptions & 1) != 0;
	}
	
	public boolean IsDualUserMode() {
		return (SystemConfigOptions & 4) != 0;
	}
	
	public boolean IsKVMforLinuxAvailable() {
		return (SystemConfigOptions & 0x20) != 0;
	}
	
	public boolean IsDualLinkModeEnabled(){
		return (SystemConfigOptions & 0x80) != 0;
	}
	
	public boolean IsKVMforWindowsAvailable() {
		return (SystemConfigOptions & 8) != 0;
	}
	
	public boolean IsSecurityDisplayAvailable() {
		// A name match grants the feature regardless of the 0x10 bit.
		if (ProductName.equals(DESC_QVHD)) return true;
		return (SystemConfigOptions & 0x10) != 0;
	}
	
}
