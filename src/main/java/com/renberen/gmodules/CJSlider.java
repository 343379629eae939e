/*
 * Draws an image-based slider and keeps an integer value in CSMinValue..CSMaxValue linearly tied
 * to a knob pixel position between KnobMin and KnobMax on one axis, chosen by Plrt. Moving the
 * mouse over the knob image arms a drag, a press records the grab offset, and each drag step moves
 * the knob, converts its position back to a value and reports it. Release reports once more with
 * the drag flag false. Arrow keys step the value by one while the knob has focus. The value
 * setters map the other way, from value to knob position, and do not notify the listener.
 */
package com.renberen.gmodules;

import com.renberen.cmdproc.ResourceManager;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Listens to its own mouse motion and keys, while presses and releases go to the inner
 * MouseEventHandler; the constructor registers all three.
 */
public class CJSlider extends JPanel implements MouseMotionListener, KeyListener
{
    static final long serialVersionUID = 1L;
    // panel params
    private int             TrackPosX;           
    /**
     * With TrackPosX, the top-left corner where the track image is painted, in panel pixels.
     */
    private int             TrackPosY;           
     
    private ImageIcon 	    BckgImage;
    private ImageIcon 	    TrackImage;
   	private ImageIcon 	    KnobImage;
    private ImageIcon 	    RKnobImage;		// image to show when mouseover on knob
    // slider params
    private int 	        KnobMinPosX;       
    /**
     * The knob's top-left corner at the minimum and maximum values; a horizontal slider maps only
     * the X pair and a vertical one only the Y pair.
     */
    private int 	        KnobMinPosY;       
    private int 	        KnobMaxPosX;       
    private int 	        KnobMaxPosY;       
    /**
     * Where the knob is drawn now; the coordinate on the axis not selected by Plrt keeps its
     * minimum value from the constructor.
     */
    private int 	        KnobCurrentPosX;    
    private int 	        KnobCurrentPosY;      
    /**
     * The range is 0 to 100 until SetMinMaxValue is called; CSCurrentValue is also the value kept
     * while the slider is disabled.
     */
    private int 	        CSMinValue;       
    private int 	        CSMaxValue;      
    private int 	        CSCurrentValue;    
	/**
	 * When false, SetKnobEnabled is ignored and SetSliderValueEx stores values without moving the
	 * knob.
	 */
	private boolean         fSliderEnabled;  
	/**
	 * Gates the mouse hit test in mouseMoved and the arrow keys.
	 */
	private boolean         fKnobEnabled;
    private boolean         fDrag;			    // true while the knob is being dragged
    private boolean         fKnobPosLocked;     // if true - mouse is over the knob, dragging allowed
    private boolean			fShowRKnob;		    // if true - draw RKnob
    private boolean         fToolTextTipEnabled;
    /**
     * Distance from the press point to the knob's top-left on the active axis, so a drag keeps the
     * knob under the same spot of the cursor instead of jumping its corner to it.
     */
    private int  	        KnobPosDiff;
    /**
     * CJS_HORIZONTAL or CJS_VERTICAL; any value other than CJS_HORIZONTAL takes the vertical
     * branches.
     */
    private int 	        Plrt;
    /**
     * Optional; each notification is guarded by a null check.
     */
    private CSliderEventListener    SliderEventListener;
    private String 	        SliderName;
    private boolean         fTickEnabled;        // if true draw tick
    /**
     * The step is in value units, not pixels, and must be positive before ticks are enabled, since
     * the tick loop adds it to the value each round.
     */
    private int 	        TickSpacing;       	// how often to draw tick  
    private int		        TickTrackGap;		// gap between track and Tick line
    public  final static int CJS_HORIZONTAL  = 0;
    public  final static int CJS_VERTICAL    = 1;
    
    
    /**
     * Images come through ResourceManager from rsc_obj, and a null file name leaves that image
     * null. The knob image is painted and hit-tested without a null check, so a slider needs one.
     */
    public CJSlider(String SliderName, int Plrt, Object rsc_obj, String fnBckgImage, String fnTrackImage, String fnKnobImage, String fnRKnobImage, Point TrackPos, Point KnobPosMin, Point KnobPosMax, CSliderEventListener pSEventListener)
    {
    	this.SliderEventListener = pSEventListener;
        this.SliderName    = SliderName;
        setName(this.SliderName);
    	this.Plrt          = Plrt;
    	this.fKnobEnabled    = true;
    	this.fSliderEnabled  = true;
    	this.fKnobPosLocked  = false;
    	this.fShowRKnob		 = false;
    	this.fDrag           = false;
    	this.fTickEnabled	 = false;
    	this.fToolTextTipEnabled    = false;
        
    	this.addMouseMotionListener(this);
		this.addMouseListener(new MouseEventHandler());
		this.addKeyListener(this);

    	try
    	{
    	    if (null != fnBckgImage)
    	    {
    	    	BckgImage  = new ImageIcon(ResourceManager.GetResource(rsc_obj, fnBckgImage));
    	    	// Preferred and minimum sizes follow the background image; without one the panel
    	    	// keeps Swing's default sizing.
    	    	setPreferredSize(new Dimension(BckgImage.getIconWidth(), BckgImage.getIconHeight()));
    	    	setMinimumSize(new Dimension(BckgImage.getIconWidth(), BckgImage.getIconHeight()));
    	    }
    	    else
    	    {
    	    	BckgImage = null;
    	    }	
    	    if (null != fnTrackImage)
    	    	TrackImage  = new ImageIcon(ResourceManager.GetResource(rsc_obj, fnTrackImage));
    	    else
    	    	TrackImage  = null;
    	    if (null != fnKnobImage)
    	    	KnobImage	= new ImageIcon(ResourceManager.GetResource(rsc_obj, fnKnobImage));
    	    else
    	    	KnobImage	= null;
    	    if (null != fnRKnobImage)
    	    	RKnobImage  = new ImageIcon(ResourceManager.GetResource(rsc_obj, fnRKnobImage));
    	    else
    	    	RKnobImage  = null;
    	}	
    	catch (Exception e)
    	{
            // A loading failure is only printed; images not yet loaded stay null and the positions
            // below are still set.
            e.printStackTrace();
        }
    	this.TrackPosX	      = TrackPos.x;
        this.TrackPosY	      = TrackPos.y;
    	this.KnobMinPosX      = KnobPosMin.x;
    	this.KnobMinPosY      = KnobPosMin.y;
    	// The knob starts at the minimum position, matching the initial value 0 of the 0..100
    	// range.
    	this.KnobCurrentPosX  = KnobPosMin.x;
    	this.KnobCurrentPosY  = KnobPosMin.y; 
    	this.KnobMaxPosX      = KnobPosMax.x;
    	this.KnobMaxPosY      = KnobPosMax.y;
    	this.CSCurrentValue = 0;
    	this.CSMinValue		= 0;
    	this.CSMaxValue		= 100;
    	// Focusable so that keyPressed can receive arrow keys once mouseMoved requests focus.
    	this.setFocusable(true);
    }
    
	public void SetKnobEnabled(boolean fEnable)
	{
	    // Ignored while the whole slider is disabled.
	    if (this.fSliderEnabled)
	    { 
	        this.fKnobEnabled = fEnable;
	        if (false == this.fKnobEnabled)
	        {
	        	// Dropping the lock and drag flags ends any drag in progress, so the next
	        	// mouseDragged returns at once.
	        	this.fKnobPosLocked = false;
		        this.fDrag          = false;
	        }
	    }    
	}
	/*
	 * Set MinValue and max value of slider
	 */
	public void SetMinMaxValue(int MinValue, int MaxValue)
	{
		// The current value resets to MinValue, but the knob position and repaint wait for the
		// next value set.
		this.CSCurrentValue = MinValue;
		this.CSMinValue = MinValue;
		this.CSMaxValue = MaxValue;
	}   
	public void SetTickSpacing(int tick_spacing, int tick_track_gap)
	{
		this.TickSpacing	  = tick_spacing;
		this.TickTrackGap	  = tick_track_gap;
	}
	public void SetTickEnabled(boolean fEnable)
	{
		this.fTickEnabled = fEnable;
		this.repaint();
	}
	/**
	 * Get value of slider
	 */
	public int GetSliderValue()
	{
		return this.CSCurrentValue;
	}
	/*
	 * set value from text, invalid numbers are ignored
	 */
	public void SetSliderValueEx(String strValue)
	{
		try
		{
			// Text that is not an integer throws NumberFormatException and is dropped with no
			// change.
			SetSliderValueEx(Integer.parseInt(strValue));
		}
		catch (NumberFormatException e)
		{
		}
	}
	public void SetSliderEnabled(boolean fEnable)
	{
		// The knob is disabled before fSliderEnabled is cleared, because SetKnobEnabled does
		// nothing once the flag is false. Enabling reverses the order for the same reason and
		// moves the knob to the value last stored by SetSliderValueEx. Disabling shows the knob
		// at the minimum but keeps the stored value.
		if (!fEnable)
		{
			// SetSliderValue overwrites CSCurrentValue, so the value is saved and put back after
			// the knob is moved to the minimum.
			int SavedValue = this.CSCurrentValue;
			this.SetSliderValue(this.CSMinValue);
			this.CSCurrentValue = SavedValue;
			this.SetKnobEnabled(false);
			this.fSliderEnabled = false;
		}
		else
		{
			this.fSliderEnabled = true;
			this.SetKnobEnabled(true);
			this.SetSliderValue(this.CSCurrentValue);
		}	
	}
	public void SetSliderValueEx(int value)
	{
	    // While dragging or disabled, the knob is left where it is, but the value is still stored
	    // so a later enable shows it. Values outside the range are ignored, as in SetSliderValue.
	    if (!fDrag && this.fSliderEnabled)
	    {
			SetSliderValue(value);
	    }
	    if (value >= this.CSMinValue && value <= this.CSMaxValue)
	        this.CSCurrentValue = value;
	}
	protected int SetSliderValue(int value)
	{
	    // Out-of-range values change nothing and return the unchanged current value.
	    if (value < this.CSMinValue || value > this.CSMaxValue) 
	    {
	        return(this.CSCurrentValue);
	    }
        this.CSCurrentValue = value;
        
        if (this.Plrt == CJS_HORIZONTAL)
        {  
        	// Linear map from value to pixels: with knob X from 10 to 110 and range 0..100, value
        	// 25 gives round(100*25/100)+10 = 35.
        	this.KnobCurrentPosX  = (int)Math.round((double)( (this.KnobMaxPosX - this.KnobMinPosX) * (this.CSCurrentValue - this.CSMinValue) ) / (this.CSMaxValue - this.CSMinValue)) + this.KnobMinPosX;
        }
        else
        {
            this.KnobCurrentPosY  = (int)Math.round((double)( (this.KnobMaxPosY - this.KnobMinPosY) * (this.CSCurrentValue - this.CSMinValue) ) / (this.CSMaxValue - this.CSMinValue)) + this.KnobMinPosY;
        }
   	    // Repaints but does not notify the listener; callers that need notification send it
   	    // themselves.
   	    this.repaint();
        return(this.CSCurrentValue);
    }
    public void SetToolTipTextEnabled(boolean fEnable)
	{
		this.fToolTextTipEnabled = fEnable;
	}

    private class MouseEventHandler extends MouseAdapter 
    {  
      public void mousePressed(MouseEvent e) 
      {  
        if (Plrt == CJS_HORIZONTAL)
        {
          // Taken on every press, even off the knob; mouseDragged reads it only after mouseMoved
          // has locked the knob.
          KnobPosDiff = e.getX() - KnobCurrentPosX;	
        }
        else
        {
          KnobPosDiff = e.getY() - KnobCurrentPosY;	
        }  
      }
      //--------------------------------------------
      public void mouseReleased(MouseEvent e) 
      {
    	  if (fDrag)
    	  { 
    		  // Cleared before notifying, so the listener receives false, which marks the end of
    		  // the drag with the final value.
    		  fDrag = false;
    		  if (null != SliderEventListener)
    	    	  SliderEventListener.SliderValueChanged(fDrag, SliderName, CSCurrentValue);
    	  }    		    
      }  
    }

    public void mouseDragged(MouseEvent e) 
    {
    	int slider_value=0;
	    // Only a drag that began with the cursor over the enabled knob moves it.
	    if (!this.fKnobPosLocked) return; 
	    this.fDrag  = true; 
	    
		if (this.Plrt == CJS_HORIZONTAL)
		{
	    	// Clamped to the X range so the knob cannot leave the track.
	    	this.KnobCurrentPosX = e.getX() - KnobPosDiff;
	        if (this.KnobCurrentPosX < this.KnobMinPosX) this.KnobCurrentPosX = this.KnobMinPosX;
	        if (this.KnobCurrentPosX > this.KnobMaxPosX) this.KnobCurrentPosX = this.KnobMaxPosX;
            slider_value = (int)Math.round((double)( (this.KnobCurrentPosX - this.KnobMinPosX) * (this.CSMaxValue - this.CSMinValue) ) / (this.KnobMaxPosX - this.KnobMinPosX)) + this.CSMinValue;
	    }
	    else
	    {
        	this.KnobCurrentPosY = e.getY() - this.KnobPosDiff;
        	// These clamps keep Y between KnobMaxPosY and KnobMinPosY, which treats the minimum
        	// position as the lower one on screen. Example with min Y 100, max Y 0 and range
        	// 0..100: Y 40 gives round((40-100)*100/(0-100))+0 = 60.
        	if (this.KnobCurrentPosY > this.KnobMinPosY) this.KnobCurrentPosY = this.KnobMinPosY;
        	if (this.KnobCurrentPosY < this.KnobMaxPosY) this.KnobCurrentPosY = this.KnobMaxPosY;
            slider_value = (int)Math.round((double)( (this.KnobCurrentPosY - this.KnobMinPosY) * (this.CSMaxValue - this.CSMinValue) ) / (this.KnobMaxPosY - this.KnobMinPosY)) + this.CSMinValue;
	    }
		// Setting the rounded value recomputes the knob position from it, so the knob snaps to the
		// nearest value step.
		this.SetSliderValue(slider_value);

		// update tiptext
		if (this.fToolTextTipEnabled)
		{	
			// The tooltip shows the dragged value; when tooltips are off it is cleared on each
			// step.
			this.setToolTipText(String.valueOf(slider_value));
		}	
		else
		{
			this.setToolTipText(null);
		}

        // Reported with fDrag true on every drag step.
        if (null!= this.SliderEventListener)
        	this.SliderEventListener.SliderValueChanged(this.fDrag, this.SliderName, this.CSCurrentValue);
    }  
    
   public void keyTyped(KeyEvent e)
   {
   }
   public void keyReleased(KeyEvent e)
   {
   }
   public void keyPressed(KeyEvent e)
   {
	   int keyCode = e.getKeyCode();
	   // A disabled knob ignores the keys, as it ignores the mouse.
	   if (!this.fKnobEnabled) return;
	   if (this.Plrt == CJS_HORIZONTAL)
	   {
		   if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_KP_RIGHT)
		   {
			   // At either end the step falls out of range, and SetSliderValue leaves the value as
			   // it is.
			   SetSliderValue(this.CSCurrentValue + 1);
		   }   
		   else if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_KP_LEFT)
		   {
			   SetSliderValue(this.CSCurrentValue - 1);
		   }		   
	   }	   
	   else
	   {
		   if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_KP_UP)
		   {
			   SetSliderValue(this.CSCurrentValue + 1);
		   }   
		   else if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_KP_DOWN)
		   {
			   SetSliderValue(this.CSCurrentValue - 1);
		   }		   
	   }
	   // The listener is called after any key press, including other keys and presses that did not
	   // change the value.
	   if (null!= this.SliderEventListener)
       	this.SliderEventListener.SliderValueChanged(this.fDrag, this.SliderName, this.CSCurrentValue);
   } 
   
    public void mouseMoved(MouseEvent e) 
    {
    	Rectangle2D rc = new Rectangle2D.Double();
    	boolean fSaveRKnobState = this.fShowRKnob;
    	// The hit box is the knob image rectangle at the knob's current top-left.
    	rc.setRect(this.KnobCurrentPosX, this.KnobCurrentPosY, this.KnobImage.getIconWidth(), this.KnobImage.getIconHeight());
    	if (rc.contains(e.getX(), e.getY()) && this.fKnobEnabled)
    	{
    		this.fKnobPosLocked = true;
    		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    		// Focus is taken so that the arrow keys reach keyPressed while the cursor is on the
    		// knob.
    		this.requestFocusInWindow();
    		this.fShowRKnob = true;
    	}
    	else
    	{
		    this.fKnobPosLocked = false;
		    setCursor(Cursor.getDefaultCursor());
		    this.fShowRKnob = false;
		    // Leaving the knob clears the global focus owner, so arrow keys stop reaching this
		    // slider.
		    KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
    	}    
    	// Repaints only when the rollover state flips, not on every mouse move.
    	if (fSaveRKnobState != this.fShowRKnob)
    		this.repaint();
    }
    
  //-------------------------------------------------
    public void paintComponent(Graphics g)
    {
    	Font f = new Font("SansSerif", Font.PLAIN, 10);
    	BasicStroke bsDot = new BasicStroke( 1 );
        
        super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
	    g2.setStroke( bsDot );
	    g2.setFont(f);

        // Painted in the order background, track, knob, so the knob lies over the track.
        if (null != this.BckgImage) this.BckgImage.paintIcon(this, g, 0, 0);
        if (null != this.TrackImage) this.TrackImage.paintIcon(this, g, TrackPosX, TrackPosY);
        if (false == this.fShowRKnob)
        {
        	this.KnobImage.paintIcon(this, g, KnobCurrentPosX, KnobCurrentPosY);
        }
        else
        {
        	// Without a rollover image, the normal knob is shown.
        	if (null != this.RKnobImage)
        		this.RKnobImage.paintIcon(this, g, KnobCurrentPosX, KnobCurrentPosY);
        	else
        		this.KnobImage.paintIcon(this, g, KnobCurrentPosX, KnobCurrentPosY);
        }	
        
	    // Ticks are drawn only for horizontal sliders and need both the track and the knob images.
	    if (this.fTickEnabled && this.Plrt == CJSlider.CJS_HORIZONTAL)
	    {	    
	    	// draw ticks below the track
	    	int x,y;
	    	for (int i=this.CSMinValue; i <= this.CSMaxValue; i = i + this.TickSpacing)
	    	{
	    		// Same mapping as SetSliderValue plus half the knob width, so each tick sits under
	    		// the knob centre. With knob X 10..110, range 0..100, spacing 25 and a 10-pixel
	    		// knob, ticks fall at x 15, 40, 65, 90 and 115.
	    		x = (int)Math.round((double)( (this.KnobMaxPosX - this.KnobMinPosX) * (i - this.CSMinValue) ) / (this.CSMaxValue - this.CSMinValue)) + this.KnobMinPosX + this.KnobImage.getIconWidth()/2;
	    		y = this.TrackPosY + this.TrackImage.getIconHeight() + this.TickTrackGap;
		    	g2.drawLine(x,y,x,y + 3);
		    	// draw value
		    	Rectangle2D r1 = f.getStringBounds(String.valueOf(i), g2.getFontRenderContext());
		    	// The label is centred on the tick and set below its 3-pixel line, with its
		    	// baseline one text height lower.
		    	g2.drawString(String.valueOf(i), (int)(x - r1.getWidth()/2.0), y + 3 + (int)r1.getHeight());
	    	}	
	    }	    
    }
}
