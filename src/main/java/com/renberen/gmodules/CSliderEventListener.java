package com.renberen.gmodules;

/**
 * Receives the value of a CJSlider while it is dragged (fDrag true) and when it is released.
 */
public interface CSliderEventListener
{
	public void SliderValueChanged(boolean fDrag, String SliderName, int SliderValue);
}
