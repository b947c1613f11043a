/*
 * Gives a month calendar component its look-and-feel behaviour. installUI registers the Month.*
 * entries in UIManager and copies them onto the JMonth wherever the current value is unset or came
 * from a UI default. It then builds the title and body from subclass factories inside a two-row
 * grid-bag layout, wires a property listener and installs a key-to-action table. The abstract
 * update methods carry JMonth property values into the children: installComponents runs most of
 * them once, and PropertyChangeHandler runs them again after a matching property change. Keyboard
 * actions act only on the component's DateSelectionModel, moving a single selected date by a day,
 * week, month or year within the model's allowed range. uninstallUI reverses installation in an
 * order that keeps month non-null until the listener and key maps are gone.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.swing.DateRenderer;
import com.quasavik.component.date.swing.DefaultDateRenderer;
import com.quasavik.component.date.swing.JDateComponent;
import com.quasavik.component.date.swing.JMonth;
import com.quasavik.component.date.swing.plaf.DateUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;

/*
 * Base UI for JMonth: installs defaults, child components, listeners
 * and the keyboard actions that move the date selection.
 */
public abstract class AbstractMonthUI extends DateUI
{
  /**
   * The JMonth this UI is installed on. installUI sets it and uninstallComponents clears it, so it
   * is null whenever the UI is not installed; PropertyChangeHandler reads it directly to repaint.
   */
  protected JMonth         month;
  /**
   * Header child built by createTitle; it may be null, and then nothing is added to the Title row.
   */
  protected JComponent     title;
  /**
   * Grid child built by createBody; it may be null, which also skips clearing its focused input
   * map in installKeyboardActions.
   */
  protected JComponent     body;

  /**
   * Kept so that uninstallListeners removes the exact instance installListeners added.
   */
  private   PropertyChangeListener propertyChangeListener;

  /*
   * UIDefaults
   */
  protected Object[] createDefaults()
  {
    // Alternating key and value pairs that initializeDefaults reads two at a time, so the array
    // must keep an even length. Every value is wrapped as a UIResource so installDefaults can
    // later tell it apart from a value the application set itself. The colour entries copy
    // whatever the current look and feel reports for those system colour names at the moment this
    // runs.
    Object[] defaults = new Object[] { 
        "Month.font",                new FontUIResource("Dialog", Font.PLAIN, 12),
        "Month.gridColor",           new ColorUIResource(Color.black),
        "Month.titleBackground",     new ColorUIResource(UIManager.getColor("activeCaption")),
        "Month.titleForeground",     new ColorUIResource(UIManager.getColor("activeCaptionText")),
        "Month.foreground",          new ColorUIResource(UIManager.getColor("controlText")),
        "Month.trailingForeground",  new ColorUIResource(UIManager.getColor("controlShadow")),
        "Month.monthBackground",     new ColorUIResource(UIManager.getColor("window")),
        "Month.dateRenderer",        new DateRendererUIResource(new DefaultDateRenderer())
    };

    return defaults;
  }

  /**
   * Writes every pair into the global UIManager table on each call, so each installUI rewrites the
   * Month.* entries with fresh values from createDefaults.
   */
  protected void initializeDefaults()
  {
    Object[] defaults = createDefaults();

    // Install the defaults
    for(int i = 0, max = defaults.length; i < max; i += 2)
      UIManager.put(defaults[i], defaults[i+1]);
  }
  
  /*
   * UI Installation/De-installation
   */
  public void installUI(JComponent c)
  {
    // The cast assumes this UI is only installed on a JMonth; any other component raises
    // ClassCastException here.
    this.month = (JMonth) c;

    // Opaque tells Swing the component fills its own bounds, so no parent painting is done beneath
    // it.
    this.month.setOpaque(true);

    // The order matters: defaults must be on the JMonth before installComponents runs the update
    // methods that read them, and body must exist before installKeyboardActions clears its input
    // map.
    installDefaults();
    installComponents();
    installListeners();
    installKeyboardActions();
  }


  /**
   * Every property below follows one rule. It is replaced from UIManager only when it is null or
   * still holds a UIResource, so a value the application set explicitly survives a look-and-feel
   * switch, while a value left by an earlier UI is refreshed.
   */
  protected void installDefaults()
  {
    // initializeDefaults
    initializeDefaults();

    // font
    Font font = month.getFont();
    if (font == null || font instanceof UIResource)
      month.setFont(UIManager.getFont("Month.font"));

    // gridColor
    Color gridColor = month.getGridColor();
    if (gridColor == null || gridColor instanceof UIResource)
      month.setGridColor(UIManager.getColor("Month.gridColor"));

    // titleBackground
    Color titleBackground  = month.getTitleBackground();
    if (titleBackground == null || titleBackground instanceof UIResource)
      month.setTitleBackground(UIManager.getColor("Month.titleBackground"));

    // titleForeground
    Color titleForeground  = month.getTitleForeground();
    if (titleForeground == null || titleForeground instanceof UIResource)
      month.setTitleForeground(UIManager.getColor("Month.titleForeground"));

    // foreground
    Color foreground  = month.getForeground();
    if (foreground == null || foreground instanceof UIResource)
      month.setForeground(UIManager.getColor("Month.foreground"));

    // trailingForeground
    Color trailingForeground  = month.getTrailingForeground();
    if (trailingForeground == null || trailingForeground instanceof UIResource)
      month.setTrailingForeground(UIManager.getColor("Month.trailingForeground"));

    // monthBackground
    Color monthBackground  = month.getMonthBackground();
    if (monthBackground == null || monthBackground instanceof UIResource)
      month.setMonthBackground(UIManager.getColor("Month.monthBackground"));

    // dateRenderer
    DateRenderer dateRenderer = month.getDateRenderer();
    if (dateRenderer == null || dateRenderer instanceof UIResource)
      month.setDateRenderer((DateRenderer) UIManager.get("Month.dateRenderer"));
  }

  
  /**
   * The layout is installed before the children are added, so the constraint strings Title and
   * Month reach MonthGridBagLayout, which turns them into grid rows.
   */
  protected void installComponents()
  {
    title = createTitle();
    body  = createBody();
    month.setLayout(createLayout());
    
    if (title != null)
      month.add(title, "Title");
    
    if (body != null)
      month.add(body, "Month");

    // Pushes the current JMonth properties into the new children; the same methods later run one
    // at a time from PropertyChangeHandler when a single property changes.
    updateWeekNumbersVisible();
    updateWeekNamesVisible();
    updateLocale();
    updateFont();
    updateForeground();
    updateMonthBackground();
    updateTitleBackground();
    updateTitleForeground();
    updateTrailingForeground();
    updateGridColor();
    updateVerticalLinesVisible();
    updateHorizontalLinesVisible();
    updateEnabled();
  }

  
  /**
   * Subclasses may override this; a replacement must accept the Title and Month constraint strings
   * used in installComponents.
   */
  protected LayoutManager createLayout()
  {
    return new MonthGridBagLayout(this);
  }

  
  /**
   * May return null to leave out the header row.
   */
  protected abstract JComponent createTitle();

  
  /**
   * May return null; the layout then holds only the title.
   */
  protected abstract JComponent createBody();

  
  protected void installListeners()
  {
    // The handler keeps a reference to this UI, routes each JMonth property change to the matching
    // update method and repaints the month.
    this.propertyChangeListener = createPropertyChangeListener();

    if (this.propertyChangeListener != null)
      month.addPropertyChangeListener(this.propertyChangeListener);
  }

  
  private PropertyChangeListener createPropertyChangeListener()
  {
    return new PropertyChangeHandler(this);
  }

  
  /**
   * Both maps go in as the UI layer of the component, so bindings the application sets directly on
   * the JMonth are kept and take precedence over them.
   */
  protected void installKeyboardActions()
  {
    // ********** ActionMap **********
    ActionMap actionMap = createActionMap();

    // ********** InputMap **********
    InputMap inputMap = createInputMap(JComponent.WHEN_FOCUSED);

    SwingUtilities.replaceUIActionMap(month, actionMap);
    SwingUtilities.replaceUIInputMap(month, JComponent.WHEN_FOCUSED, inputMap);

    // This drops any UI-level focused input map on body. It is skipped when body is null, because
    // SwingUtilities dereferences the component.
    if (body != null)
      SwingUtilities.replaceUIInputMap(body, JComponent.WHEN_FOCUSED, null);
  }


  /**
   * Only the focused condition has bindings; any other condition gets null.
   */
  private static InputMap createInputMap(int         condition)
  {
    if (condition == JComponent.WHEN_FOCUSED)
    {
      // Every action name here must also be a key in createActionMap. Arrow keys and their keypad
      // twins share actions, Home and End with or without Ctrl both go to the edges of the month,
      // and three keys clear the selection.
      return LookAndFeel.makeInputMap(new Object[] {
          "RIGHT",      "select-next-day",
          "KP_RIGHT",   "select-next-day",
          "LEFT",       "select-previous-day",
          "KP_LEFT",    "select-previous-day",
          "UP",         "select-same-day-previous-week",
          "KP_UP",      "select-same-day-previous-week",
          "DOWN",       "select-same-day-next-week",
          "KP_DOWN",    "select-same-day-next-week",
          "PAGE_UP",    "select-same-day-previous-month",
          "PAGE_DOWN",  "select-same-day-next-month",
          "ctrl PAGE_UP",    "select-same-day-previous-year",
          "ctrl PAGE_DOWN",  "select-same-day-next-year",
          "HOME",       "select-first-day",
          "ctrl HOME",  "select-first-day",
          "END",        "select-last-day",
          "ctrl END",   "select-last-day",
          "DELETE",     "select-none",
          "KP_DELETE",  "select-none",
          "BACK_SPACE", "select-none"
      });
    }

    return null;
  }


  /**
   * Builds a fresh action table for each installation; each action finds its target through
   * getDateComponent on the event rather than holding this UI. The eight stepping actions repeat
   * one algorithm and differ only in calendarField and forward.
   */
  private static ActionMap createActionMap()
  {
    // An ActionMapUIResource marks the map as UI-owned, which is how replaceUIActionMap places it
    // beneath any map the application set.
    ActionMap map = new ActionMapUIResource();
    map.put("select-next-day", new JDateComponent.DateAction()
    {
      // One key press moves the anchor by one unit of this Calendar field.
      private int calendarField = Calendar.DAY_OF_MONTH;
      // Direction of both the first step and the search that follows when the landed date cannot
      // be selected.
      private boolean forward = true;
      
      public void actionPerformed(ActionEvent ev)
      {
        // Returns without action when the event leads to no date component.
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        Date anchorDate = model.getAnchorSelectionDate();
        
        // With no anchor there is nothing to move from, so the key press is ignored.
        if (anchorDate != null)
        {
          // Calendar.getInstance uses the default time zone and locale, so day and week arithmetic
          // follows those settings.
          Calendar cal = Calendar.getInstance();
          cal.setTime(anchorDate);
          
          // A single step from the anchor; for example anchor 14 March, one day forward, gives 15
          // March.
          cal.add(calendarField, forward ? 1 : -1);
          
          Date newDate = cal.getTime();
          // Clamps the stepped date into the allowed range and beeps when the step overshot.
          // Example: minimum 15 March, stepping back from 15 March to 14 March lands on 15 March
          // with a beep.
          Date minimumForwardDate = model.getMinimumAllowed(); 
          
          if (minimumForwardDate != null && minimumForwardDate.after(newDate))
          {
            newDate = minimumForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }

          Date maxForwardDate = model.getMaximumAllowed(); 
          if (maxForwardDate != null && maxForwardDate.before(newDate))
          {
            newDate = maxForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }
          
          // Common case: the target can be taken, so it becomes a one-date selection and the
          // search below is skipped.
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          
          // The search walks by week only for the week actions, which keeps the weekday; every
          // other action walks one day at a time.
          int incrementField = Calendar.DAY_OF_MONTH;
          
          if (calendarField == Calendar.WEEK_OF_YEAR)
          {
            incrementField = calendarField;
          }
            
          
          // move the date until we go past the minimum or maximum (forward)
          if (forward)
          {
            // Walks forward until a selectable date is found or the walk is no longer before the
            // maximum. Each step advances cal, which still holds the stepped date before any
            // clamping. Example: anchor 14 March, maximum 16 March, 15 March not selectable: 16
            // March is tried next and the loop stops there. With no maximum the loop ends only on
            // a selectable date.
            while ( (maxForwardDate == null || (maxForwardDate != null && newDate.before(maxForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, 1);
              newDate = cal.getTime();
            }
          }
          else
          {
            // Mirror of the forward walk, bounded by the minimum instead of the maximum.
            while ( (minimumForwardDate == null || (minimumForwardDate != null && newDate.after(minimumForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, -1);
              newDate = cal.getTime();
            }
          }
          
          // A walk that stopped at a bound without finding a selectable date ends in a beep, and
          // the selection is left as it was.
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          else
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      }
    });
    
    // Same algorithm as select-next-day with forward false, so both the step and the search run
    // backwards towards the minimum.
    map.put("select-previous-day", new JDateComponent.DateAction()
    {
      private int calendarField = Calendar.DAY_OF_MONTH;
      private boolean forward = false;
      
      public void actionPerformed(ActionEvent ev)
      {
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        Date anchorDate = model.getAnchorSelectionDate();
        
        if (anchorDate != null)
        {
          Calendar cal = Calendar.getInstance();
          cal.setTime(anchorDate);
          
          // Example: anchor 1 March steps back to 28 or 29 February, depending on the year.
          cal.add(calendarField, forward ? 1 : -1);
          
          Date newDate = cal.getTime();
          Date minimumForwardDate = model.getMinimumAllowed(); 
          
          if (minimumForwardDate != null && minimumForwardDate.after(newDate))
          {
            newDate = minimumForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }

          Date maxForwardDate = model.getMaximumAllowed(); 
          if (maxForwardDate != null && maxForwardDate.before(newDate))
          {
            newDate = maxForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          
          int incrementField = Calendar.DAY_OF_MONTH;
          
          if (calendarField == Calendar.WEEK_OF_YEAR)
          {
            incrementField = calendarField;
          }
            
          
          // move the date until we go past the minimum or maximum (forward)
          if (forward)
          {
            while ( (maxForwardDate == null || (maxForwardDate != null && newDate.before(maxForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, 1);
              newDate = cal.getTime();
            }
          }
          else
          {
            // Example: anchor 10 May, minimum 1 May, with 9 May and 8 May not selectable: the
            // first step lands on 9 May, the walk tries 8 May and then 7 May, and 7 May is taken
            // if the model accepts it.
            while ( (minimumForwardDate == null || (minimumForwardDate != null && newDate.after(minimumForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, -1);
              newDate = cal.getTime();
            }
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          else
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      }
    });
    
    
    // Selects the earliest date of the anchor's month that the model accepts; only
    // isDateSelectable is asked, with no separate range check.
    map.put("select-first-day", new JDateComponent.DateAction()
    {
      public void actionPerformed(ActionEvent ev)
      {
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        Date anchorDate = model.getAnchorSelectionDate();
        
        if (anchorDate != null)
        {
          Calendar cal = Calendar.getInstance();
          cal.setTime(anchorDate);
          
          // Actual bounds of the anchor's month, for example 1 and 28 for February in a non-leap
          // year.
          int minimumDay = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
          int maximumDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
          boolean foundDate = false;
          
          // foundDate stops the loop right after a hit, so anchorDate holds the selectable date;
          // without a hit it ends on the last day tried.
          for (int i = minimumDay; i <= maximumDay && ! foundDate; i++)
          {
            cal.set(Calendar.DAY_OF_MONTH, i);
            anchorDate = cal.getTime();
            
            if (model.isDateSelectable(anchorDate))
              foundDate = true;
          }
          
          // When no day of the month can be selected, the selection is left unchanged and a beep
          // is the only feedback.
          if (foundDate)
          {
            model.setDateSelectionIterval(anchorDate, anchorDate);
          }
          else
          {
            // no date found, beep
            Toolkit.getDefaultToolkit().beep();
          }
        }        
          
      }
    });

    // Mirror of select-first-day: scans from the month's last day downwards, for example 30, 29,
    // 28 and so on for April.
    map.put("select-last-day", new JDateComponent.DateAction()
    {
      public void actionPerformed(ActionEvent ev)
      {
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        Date anchorDate = model.getAnchorSelectionDate();
        
        if (anchorDate != null)
        {
          Calendar cal = Calendar.getInstance();
          cal.setTime(anchorDate);
          
          int minimumDay = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
          int maximumDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
          boolean foundDate = false;
          
          // Counting down from the actual maximum means the 31st is never tried in a 30-day month.
          for (int i = maximumDay; i >= minimumDay && ! foundDate; i--)
          {
            cal.set(Calendar.DAY_OF_MONTH, i);
            anchorDate = cal.getTime();
            
            if (model.isDateSelectable(anchorDate))
              foundDate = true;
          }
          
          if (foundDate)
          {
            model.setDateSelectionIterval(anchorDate, anchorDate);
          }
          else
          {
            // no date found, beep
            Toolkit.getDefaultToolkit().beep();
          }
        }        
          
      }
    });

    // Same stepping algorithm with WEEK_OF_YEAR, so the first step and the search both move seven
    // days at a time. Example: anchor Wednesday 3rd steps to Wednesday 10th; if that is not
    // selectable the search tries Wednesday 17th.
    map.put("select-same-day-next-week", new JDateComponent.DateAction()
    {
      private int calendarField = Calendar.WEEK_OF_YEAR;
      private boolean forward = true;

      public void actionPerformed(ActionEvent ev)
      {
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        Date anchorDate = model.getAnchorSelectionDate();
        
        if (anchorDate != null)
        {
          Calendar cal = Calendar.getInstance();
          cal.setTime(anchorDate);
          
          cal.add(calendarField, forward ? 1 : -1);
          
          Date newDate = cal.getTime();
          Date minimumForwardDate = model.getMinimumAllowed(); 
          
          if (minimumForwardDate != null && minimumForwardDate.after(newDate))
          {
            newDate = minimumForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }

          Date maxForwardDate = model.getMaximumAllowed(); 
          if (maxForwardDate != null && maxForwardDate.before(newDate))
          {
            newDate = maxForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          
          // This branch sets incrementField to WEEK_OF_YEAR, because calendarField is WEEK_OF_YEAR
          // in this action.
          int incrementField = Calendar.DAY_OF_MONTH;
          
          if (calendarField == Calendar.WEEK_OF_YEAR)
          {
            incrementField = calendarField;
          }
            
          
          // move the date until we go past the minimum or maximum (forward)
          if (forward)
          {
            while ( (maxForwardDate == null || (maxForwardDate != null && newDate.before(maxForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, 1);
              newDate = cal.getTime();
            }
          }
          else
          {
            while ( (minimumForwardDate == null || (minimumForwardDate != null && newDate.after(minimumForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, -1);
              newDate = cal.getTime();
            }
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          else
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      }
    });

    // Weekly steps backwards: the step and the search both move seven days earlier each time,
    // bounded by the minimum.
    map.put("select-same-day-previous-week", new JDateComponent.DateAction()
    {
      private int calendarField = Calendar.WEEK_OF_YEAR;
      private boolean forward = false;

      public void actionPerformed(ActionEvent ev)
      {
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        Date anchorDate = model.getAnchorSelectionDate();
        
        if (anchorDate != null)
        {
          Calendar cal = Calendar.getInstance();
          cal.setTime(anchorDate);
          
          cal.add(calendarField, forward ? 1 : -1);
          
          Date newDate = cal.getTime();
          Date minimumForwardDate = model.getMinimumAllowed(); 
          
          if (minimumForwardDate != null && minimumForwardDate.after(newDate))
          {
            newDate = minimumForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }

          Date maxForwardDate = model.getMaximumAllowed(); 
          if (maxForwardDate != null && maxForwardDate.before(newDate))
          {
            newDate = maxForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          
          int incrementField = Calendar.DAY_OF_MONTH;
          
          if (calendarField == Calendar.WEEK_OF_YEAR)
          {
            incrementField = calendarField;
          }
            
          
          // move the date until we go past the minimum or maximum (forward)
          if (forward)
          {
            while ( (maxForwardDate == null || (maxForwardDate != null && newDate.before(maxForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, 1);
              newDate = cal.getTime();
            }
          }
          else
          {
            while ( (minimumForwardDate == null || (minimumForwardDate != null && newDate.after(minimumForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, -1);
              newDate = cal.getTime();
            }
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          else
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      }
    });
    
    // Steps by MONTH but searches by day. Calendar.add keeps the day of month where it can and
    // pins it to the month's last day otherwise, so 31 January goes to 28 or 29 February.
    map.put("select-same-day-next-month", new JDateComponent.DateAction()
    {
      private int calendarField = Calendar.MONTH;
      private boolean forward = true;

      public void actionPerformed(ActionEvent ev)
      {
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        Date anchorDate = model.getAnchorSelectionDate();
        
        if (anchorDate != null)
        {
          Calendar cal = Calendar.getInstance();
          cal.setTime(anchorDate);
          
          cal.add(calendarField, forward ? 1 : -1);
          
          Date newDate = cal.getTime();
          Date minimumForwardDate = model.getMinimumAllowed(); 
          
          if (minimumForwardDate != null && minimumForwardDate.after(newDate))
          {
            newDate = minimumForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }

          Date maxForwardDate = model.getMaximumAllowed(); 
          if (maxForwardDate != null && maxForwardDate.before(newDate))
          {
            newDate = maxForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          
          // For month actions the walk after an unselectable landing goes one day at a time, so it
          // can continue into the following month.
          int incrementField = Calendar.DAY_OF_MONTH;
          
          if (calendarField == Calendar.WEEK_OF_YEAR)
          {
            incrementField = calendarField;
          }
            
          
          // move the date until we go past the minimum or maximum (forward)
          if (forward)
          {
            while ( (maxForwardDate == null || (maxForwardDate != null && newDate.before(maxForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, 1);
              newDate = cal.getTime();
            }
          }
          else
          {
            while ( (minimumForwardDate == null || (minimumForwardDate != null && newDate.after(minimumForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, -1);
              newDate = cal.getTime();
            }
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          else
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      }
    });

    // Backwards counterpart of next month: 31 March steps to 28 or 29 February, and an
    // unselectable landing is followed by a walk back one day at a time.
    map.put("select-same-day-previous-month", new JDateComponent.DateAction()
    {
      private int calendarField = Calendar.MONTH;
      private boolean forward = false;

      public void actionPerformed(ActionEvent ev)
      {
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        Date anchorDate = model.getAnchorSelectionDate();
        
        if (anchorDate != null)
        {
          Calendar cal = Calendar.getInstance();
          cal.setTime(anchorDate);
          
          cal.add(calendarField, forward ? 1 : -1);
          
          Date newDate = cal.getTime();
          Date minimumForwardDate = model.getMinimumAllowed(); 
          
          if (minimumForwardDate != null && minimumForwardDate.after(newDate))
          {
            newDate = minimumForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }

          Date maxForwardDate = model.getMaximumAllowed(); 
          if (maxForwardDate != null && maxForwardDate.before(newDate))
          {
            newDate = maxForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          
          int incrementField = Calendar.DAY_OF_MONTH;
          
          if (calendarField == Calendar.WEEK_OF_YEAR)
          {
            incrementField = calendarField;
          }
            
          
          // move the date until we go past the minimum or maximum (forward)
          if (forward)
          {
            while ( (maxForwardDate == null || (maxForwardDate != null && newDate.before(maxForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, 1);
              newDate = cal.getTime();
            }
          }
          else
          {
            while ( (minimumForwardDate == null || (minimumForwardDate != null && newDate.after(minimumForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, -1);
              newDate = cal.getTime();
            }
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          else
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      }
    });
    
    // Steps by YEAR and searches by day; 29 February steps to 28 February of the next year because
    // add pins the day to that month's last day.
    map.put("select-same-day-next-year", new JDateComponent.DateAction()
    {
      private int calendarField = Calendar.YEAR;
      private boolean forward = true;

      public void actionPerformed(ActionEvent ev)
      {
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        Date anchorDate = model.getAnchorSelectionDate();
        
        if (anchorDate != null)
        {
          Calendar cal = Calendar.getInstance();
          cal.setTime(anchorDate);
          
          cal.add(calendarField, forward ? 1 : -1);
          
          Date newDate = cal.getTime();
          Date minimumForwardDate = model.getMinimumAllowed(); 
          
          if (minimumForwardDate != null && minimumForwardDate.after(newDate))
          {
            newDate = minimumForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }

          Date maxForwardDate = model.getMaximumAllowed(); 
          if (maxForwardDate != null && maxForwardDate.before(newDate))
          {
            newDate = maxForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          
          int incrementField = Calendar.DAY_OF_MONTH;
          
          if (calendarField == Calendar.WEEK_OF_YEAR)
          {
            incrementField = calendarField;
          }
            
          
          // move the date until we go past the minimum or maximum (forward)
          if (forward)
          {
            while ( (maxForwardDate == null || (maxForwardDate != null && newDate.before(maxForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, 1);
              newDate = cal.getTime();
            }
          }
          else
          {
            while ( (minimumForwardDate == null || (minimumForwardDate != null && newDate.after(minimumForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, -1);
              newDate = cal.getTime();
            }
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          else
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      }
    });

    // Year step backwards, followed when needed by a day-by-day walk towards the minimum.
    map.put("select-same-day-previous-year", new JDateComponent.DateAction()
    {
      private int calendarField = Calendar.YEAR;
      private boolean forward = false;

      public void actionPerformed(ActionEvent ev)
      {
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        Date anchorDate = model.getAnchorSelectionDate();
        
        if (anchorDate != null)
        {
          Calendar cal = Calendar.getInstance();
          cal.setTime(anchorDate);
          
          cal.add(calendarField, forward ? 1 : -1);
          
          Date newDate = cal.getTime();
          Date minimumForwardDate = model.getMinimumAllowed(); 
          
          if (minimumForwardDate != null && minimumForwardDate.after(newDate))
          {
            newDate = minimumForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }

          Date maxForwardDate = model.getMaximumAllowed(); 
          if (maxForwardDate != null && maxForwardDate.before(newDate))
          {
            newDate = maxForwardDate;
            Toolkit.getDefaultToolkit().beep();
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          
          int incrementField = Calendar.DAY_OF_MONTH;
          
          if (calendarField == Calendar.WEEK_OF_YEAR)
          {
            incrementField = calendarField;
          }
            
          
          // move the date until we go past the minimum or maximum (forward)
          if (forward)
          {
            while ( (maxForwardDate == null || (maxForwardDate != null && newDate.before(maxForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, 1);
              newDate = cal.getTime();
            }
          }
          else
          {
            while ( (minimumForwardDate == null || (minimumForwardDate != null && newDate.after(minimumForwardDate))) && ! model.isDateSelectable(newDate))
            {
              cal.add(incrementField, -1);
              newDate = cal.getTime();
            }
          }
          
          if (model.isDateSelectable(newDate))
          {
            model.setDateSelectionIterval(newDate, newDate);
            return;
          }
          else
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      }
    });
    
    // Clears the whole selection through the model; it needs neither an anchor nor a range check.
    map.put("select-none", new JDateComponent.DateAction()
    {
      public void actionPerformed(ActionEvent ev)
      {
        JDateComponent jdc = getDateComponent(ev);
        if (jdc == null)
          return;

        DateSelectionModel model = jdc.getDateSelectionModel();
        
        model.removeAllDates();        
      }
    });

    return map;
  }
  
  /**
   * Keyboard maps and the listener are removed before uninstallComponents, because those steps
   * still dereference month and uninstallComponents sets it to null.
   */
  public void uninstallUI(JComponent c)
  {
    uninstallKeyboardActions();
    uninstallListeners();
    uninstallComponents();
  }


  protected void uninstallComponents()
  {
    // Detaches every child of the JMonth, not only title and body.
    month.removeAll();
    month.setLayout(null);
    this.month = null;
    this.body  = null;

    // Also empties the title's own children; the title field itself keeps its reference.
    clearComponent(title);
    
  }

  // Removes all children of the given component, if there is one
  static final void clearComponent(JComponent c)
  {
    // Accepts null so a UI whose createTitle returned null can still be uninstalled.
    if (c != null)
      c.removeAll();
  }

  protected void uninstallListeners()
  {
    // Only removes what installListeners added; a second call finds the field null and does
    // nothing.
    if (this.propertyChangeListener != null)
    {
      month.removePropertyChangeListener(this.propertyChangeListener);
      this.propertyChangeListener = null;
    }
  }


  protected void uninstallKeyboardActions()
  {
    // Passing null drops the UI-layer maps from installKeyboardActions and leaves maps the
    // application set on the JMonth.
    SwingUtilities.replaceUIInputMap(month, JComponent.WHEN_FOCUSED, null);
    SwingUtilities.replaceUIActionMap(month, null);
  }

  
  /**
   * Each update method copies the matching JMonth property into the children built by createTitle
   * and createBody; PropertyChangeHandler calls them after the matching property changes.
   */
  protected abstract void updateFont();
  protected abstract void updateLocale();
  protected abstract void updateEnabled();
  protected abstract void updateGridColor();
  protected abstract void updateHorizontalLinesVisible();
  protected abstract void updateVerticalLinesVisible();
  protected abstract void updateWeekNumbersVisible();
  protected abstract void updateWeekNamesVisible();
  protected abstract void updateTitle();
  protected abstract void updateTitleForeground();
  protected abstract void updateTitleBackground();
  protected abstract void updateForeground();
  protected abstract void updateMonthBackground();
  protected abstract void updateTrailingForeground();
  protected abstract void updateMonthModel();
}
