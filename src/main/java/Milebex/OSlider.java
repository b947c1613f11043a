package Milebex;

import java.util.ArrayList;
import java.util.ListIterator;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JSlider;

/**
 * An extension of JSlider with several thumbs, each backed by its own BoundedRangeModel.
 * 
 */
public class OSlider extends JSlider 
{
	/** 
	 * Data models that handle events and other aspects of the slider
	 * @see #setModels
	 * @see #setModel
	 * @see BoundedRangeModel
	 */
	protected ArrayList sliderModels;

	/**
	 * These indices into sliderModels apply when thumbs are bound. In that case the upper thumb's
	 * value is kept at or above the lower thumb's.
	 */
	public static final int UPPER_THUMB = 0;
	public static final int LOWER_THUMB = 1;

	/** 
	 * Creates a slider with the specified orientation and values.
	 *  
	 * @param orientation The orientation of the slider.
	 * @param min The lowest permissable value.
	 * @param max The largest permissable value.
	 * @param values The initial value for each thumb.	 
	 * @see #setModel
	 */
    public OSlider(int orientation, int min, int max, int values[])
	{
		checkOrientation(orientation);
		this.orientation = orientation;

		sliderModels = new ArrayList();

		// With no values given, two thumbs are created, both at the midpoint. Integer division
		// rounds down: 0..100 gives 50 and 50, and 0..5 gives 2 and 2.
		if (values == null) 
		{
			values = new int [2];
			values [0] = (max + min) / 2;
			values [1] = (max + min) / 2;
		}
		for (int i = 0; i < values.length; i++) 
		{
			// Each model has extent 0 and the same min and max, so every thumb spans one shared
			// range.
			DefaultBoundedRangeModel model = new DefaultBoundedRangeModel(values [i], 0, min, max);
			model.addChangeListener(changeListener);
			sliderModels.add(model);
		}
		// Called again here because the models now exist and the UI needs the thumb count.
		// JSlider's own constructor runs updateUI earlier, while sliderModels is still null.
		updateUI();
    }

    /**
     * Creates a horizontal slider with the range 0 to 100 and an initial
     * value of 50.
     */
    public OSlider()
    {
	this(HORIZONTAL, 0, 100, null);
    }

    /**
     * Creates a slider using the specified orientation with the 
     * range 0 to 100 and an initial value of 50.
     *
     * @param orientation  the orientation of the slider
     * @see #setModel
     */
    public OSlider(int orientation)
    {
	this(orientation, 0, 100, null);
    }

    /**
     * Creates a horizontal slider using the specified min and max
     * with an initial value equal to the average of the min plus max.
     *
     * @param min the minimum value of the slider
     * @param max the maximum value of the slider
     */
    public OSlider(int min, int max)
    {
	this(HORIZONTAL, min, max, null);
    }

    /**
     * Creates a horizontal slider using the specified min, max and value.
     *
     * @param min the minimum value of the slider
     * @param max the maximum value of the slider
     * @param value the initial value of the slider
     */
    public OSlider(int min, int max, int value)
    {
	// Only the first thumb takes the given value, and the second stays at the midpoint.
	this(HORIZONTAL, min, max, null);
	((BoundedRangeModel)sliderModels.get(0)).setValue(value);
    }

    /**
     * Creates a slider using the specified orientation, min, max, 
     * and value.
     *
     * @param orientation  the orientation of the slider
     * @param min the minimum value of the slider
     * @param max the maximum value of the slider
     * @param value  the initial value of the slider
     */
    public OSlider(int orientation, int min, int max, int value)
    {
	// Orientation is applied after delegating, replacing the HORIZONTAL set by the called
	// constructor.
	this(min, max, value);
	checkOrientation(orientation);
	this.orientation = orientation;
    }

    /**
     * Creates a horizontal slider using the specified BoundedRangeModel or something 
     * that descends from it.
     * 
     * @param brm The initial BoundedRangeModel for the slider.
     */
    public OSlider(BoundedRangeModel brm) 
    {
		orientation = HORIZONTAL;

		setModel(brm);
		// setModel has already attached changeListener to brm.
		sliderModels = new ArrayList();
		sliderModels.add(brm);
		updateUI();
    }

    /**
     * Installs an <code>OSliderUI</code> delegate with one thumb per model.
     */
    public void updateUI()
    {
		updateLabelUIs();
		OSliderUI sui = new OSliderUI();
		
		// Null only during JSlider's constructor, before this class's fields are set.
		if(sliderModels != null)
		{
			sui.setThumbCount(sliderModels.size());
		}
		
		setUI(sui);
    }
    
    public boolean isEnabled(int index)
    {
    	// Enabled state is per thumb and held in the OSliderUI delegate's thumbs array. index must
    	// be below the thumb count.
    	return ((OSliderUI)ui).thumbs[index].isEnabled();
    }

    public void setEnabled(int index, boolean enabled)
    {
    	((OSliderUI)ui).thumbs[index].setEnabled(enabled);
    }

    public int getExtent(int modelIndex)
    {    	
		return getModel(modelIndex).getExtent();
    }
    
    public void setExtent(int extent, int modelIndex)
    {
    	getModel(modelIndex).setExtent(extent);
    }
    
    /**
     * Returns default BoundedRangeModel that handles the slider's three 
     * fundamental properties: minimum, maximum, value.
     *
     * @see #setModel
     * @see BoundedRangeModel
     */
    public BoundedRangeModel getModel()
    {
    	// Falls back to JSlider's single model while sliderModels is still null during
    	// construction.
    	if(sliderModels == null)
			return sliderModel;
		else
			return (BoundedRangeModel)sliderModels.get(0);
    }

    /**
     * Returns thumb BoundedRangeModel that handles the slider's three 
     * fundamental properties: minimum, maximum, value.
     *
     * @see #setModel
     * @see BoundedRangeModel
     */
    public BoundedRangeModel getModel(int index)
    {
    	if(sliderModels == null)
    		return null;
    		
    	// An index at or past the end returns null, while a negative index still throws from
    	// ArrayList.
    	if(index < sliderModels.size())
    		return (BoundedRangeModel)sliderModels.get(index);
    	else
    		return null;
    }

	public ArrayList getModels()
	{
		return sliderModels;
	}

	public void setModels(ArrayList models)
	{
		this.sliderModels = models;
	}
	
	/**
	 * Replaces the data model of the given thumb with the specified 
	 * <code>BoundedRangeModel</code> and fires a "model" property change.
	 * 
	 * @param newModel The new data model.
	 * @param modelIndex The index of the thumb whose model is replaced.
	 * @see JSlider#getModel
	 */
	public void setModel(BoundedRangeModel newModel, int modelIndex)
	{
		// The listener moves from the old model to the new one, so the slider only hears its
		// current models. modelIndex must already exist, because ArrayList.set does not grow the
		// list.
		BoundedRangeModel oldModel = getModel(modelIndex);		
		if(oldModel != null)
		{				
			oldModel.removeChangeListener(changeListener);	
		}
		
		sliderModels.set(modelIndex, newModel);
	
		if (newModel != null)
		{
			newModel.addChangeListener(changeListener);
			AccessibleContext accessibleContext = this.accessibleContext;
			if (accessibleContext != null)
			{
				accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
						(oldModel == null ? null : new Integer(oldModel.getValue())),
						(newModel == null ? null : new Integer(newModel.getValue())));
			}
		}				
		firePropertyChange("model", oldModel, (BoundedRangeModel)sliderModels.get(modelIndex));
	}
	
	/**
	 * Returns the slider's current value from its data model.
	 *
	 * @see #setValue
	 * @see BoundedRangeModel#getValue
	 */
	public int getValue()
	{
		// The no-argument accessors act on the thumb the UI delegate reports as current.
		return getValue(((OSliderUI)ui).getThumbIndex());
	}

	public int getValue(int modelIndex)
	{
		BoundedRangeModel m = getModel(modelIndex);
		
		// A missing model reads as 0.
		if(m == null) { return 0; }
		
		return m.getValue();
	}
	

	/**
	 * Sets the current thumb's value to <code>newValue</code>.  This method
	 * forwards the new value to the model.
	 * <p>
	 * The data model (an instance of <code>BoundedRangeModel</code>)
	 * handles any mathematical
	 * constraints on value so that slider knobs stay within the slider's
	 * legal range. 
	 * 
	 * @param newValue the new value for the slider
	 *
	 * @see #getValue
	 * @see #addChangeListener
	 * @see BoundedRangeModel#setValue
	 */
	public void setValue(int newValue)
	{		
		setValue(((OSliderUI)ui).getThumbIndex(), newValue);
	}
	
	public void setValue(int modelIndex, int newValue)
	{
		int oldValue;
		BoundedRangeModel m = getModel(modelIndex);
		
		oldValue = m.getValue();
		
		// An unchanged value returns early, so no model event or accessibility change fires and
		// the bound thumb is left alone.
		if (oldValue == newValue)
		{
			return;
		}

		// bound thumbs: keep them from crossing each other
		OSliderUI ui = (OSliderUI)getUI();

		// The other thumb is pushed first, so thumbs may meet but never cross. Example: with lower
		// at 40, setting upper to 30 moves lower to 30, then upper to 30.
		if(ui.isBound())
		{
			if(modelIndex == UPPER_THUMB && newValue < getValue(LOWER_THUMB))
			{
				BoundedRangeModel boundM = getModel(LOWER_THUMB);				
				boundM.setValue(newValue);
			}
			else if(modelIndex == LOWER_THUMB && newValue > getValue(UPPER_THUMB))
			{
				BoundedRangeModel boundM = getModel(UPPER_THUMB);
				boundM.setValue(newValue);
			}
		}
					
		m.setValue(newValue);
	
		AccessibleContext accessibleContext = this.accessibleContext;
		if (accessibleContext != null)
		{
	    accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
						 new Integer(oldValue),
						 new Integer(m.getValue()));
		}
	}

	/** 
	 * Returns the  <code>valueIsAdjusting</code> property from the model.
	 * 
	 * @return the
	 * value of the model's <code>valueIsAdjusting</code>
	 * property
	 *
	 * @see #setValueIsAdjusting
	 * @see BoundedRangeModel#getValueIsAdjusting
	 */
	public boolean getValueIsAdjusting()
	{
		return getModel(((OSliderUI)ui).getThumbIndex()).getValueIsAdjusting();
	}
	
	public boolean getValueIsAdjusting(int modelIndex)
	{
		return getModel(modelIndex).getValueIsAdjusting();
	}

	/**
	 * Sets the model's <code>valueIsAdjusting</code> property.
	 * Slider look and feel implementations should set this
	 * property to <code>true</code> when a knob drag begins, 
	 * and to <code>false</code> 
	 * when the drag ends.  The new value of the property is
	 * passed on to the model where listeners, including
	 * the <code>ChangeListener</code> see it.
	 */
	public void setValueIsAdjusting(boolean b)
	{
		BoundedRangeModel m = getModel(((OSliderUI)ui).getThumbIndex());
		
		boolean	oldValue = m.getValueIsAdjusting();
		m.setValueIsAdjusting(b);
		if ((oldValue != b) && (accessibleContext != null))
		{
			accessibleContext.firePropertyChange(
		        AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
		        (oldValue ? AccessibleState.BUSY : null),
			(b ? AccessibleState.BUSY : null));
		}
	}
	
	public void setValueIsAdjusting(int modelIndex, boolean b)
	{
		BoundedRangeModel m = getModel(modelIndex);
	
		boolean	oldValue = m.getValueIsAdjusting();
		m.setValueIsAdjusting(b);
		if ((oldValue != b) && (accessibleContext != null))
		{
			accessibleContext.firePropertyChange(
		        AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
		        (oldValue ? AccessibleState.BUSY : null),
			(b ? AccessibleState.BUSY : null));
		}
	}

	/**
	 * Returns the largest value of the three fundamental slider properties.
	 *
	 * @see #setMaximum
	 * @see BoundedRangeModel#getMaximum
	 */
	public int getMaximum()
	{
		// Model 0's limits stand for all thumbs, since every model is given the same min and max.
		if(getModels() == null)
		{
			return getModel().getMaximum();
		}
		else
		{
			return getModel(0).getMaximum();
		}
	}
	
	/**
	 * Sets the slider's maximum value to <I>maximum</I>. This method
	 * forwards the new maximum value to every model.
	 * 
	 * @see #getMaximum
	 * @see #addChangeListener
	 * @see BoundedRangeModel#setMaximum
	 */
	public void setMaximum(int maximum)
	{
		BoundedRangeModel m;
		ArrayList models;		
		// The old maximum is taken from model 0 only. A DefaultBoundedRangeModel pulls its value
		// down to fit the new maximum.
		int old = getModel(0).getMaximum();
		
		for(ListIterator i = ( models = getModels()).listIterator() ; i.hasNext(); )
		{
			m = (BoundedRangeModel)(i.next());
			m.setMaximum(maximum);
		}
		
		firePropertyChange("maximum", new Integer(old), new Integer(maximum));
	}
	
	/**
	 * Returns the smallest value of the three fundamental slider properties.
	 *
	 * @return the lower limit of the slider
	 *
	 * @see #setMinimum
	 * @see BoundedRangeModel#getMinimum
	 */
	public int getMinimum()
	{
		if(getModels() == null)
		{
			return getModel().getMinimum();
		}
		else
		{
			return getModel(0).getMinimum();
		}
	}
	
	/**
	 * Sets the slider's minimum value to <I>minimum</I>. This method
	 * forwards the new minimum value to every model.
	 * 
	 * @see #getMinimum
	 * @see #addChangeListener
	 * @see BoundedRangeModel#setMinimum
	 */
	public void setMinimum(int minimum)
	{
		BoundedRangeModel m;
		ArrayList models;		
		// Like setMaximum, the old minimum is read from model 0 only. A DefaultBoundedRangeModel
		// raises its value to fit the new minimum.
		int old = getModel(0).getMinimum();
		
		for(ListIterator i = ( models = getModels()).listIterator() ; i.hasNext(); )
		{
			m = (BoundedRangeModel)(i.next());
			m.setMinimum(minimum);
		}
		
		firePropertyChange("minimum", new Integer(old), new Integer(minimum));
	}

	/**
	 * Verify that the orientation is either VERTICAL or HORIZONTAL.
	 */
    private static void checkOrientation(int orientation)
    {
        switch (orientation)
	{
	    case OSlider.VERTICAL:
	    case OSlider.HORIZONTAL:
		break;
	    default:
		throw new IllegalArgumentException(
		    "orientation must be one of: VERTICAL, HORIZONTAL");
	}
    }
}
