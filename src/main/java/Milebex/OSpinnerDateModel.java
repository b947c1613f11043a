/*
 * Steps the date by one minute in both directions, whatever calendar field was given, and returns
 * the current date instead of a new one when the step would pass the end or start bound.
 */
package Milebex;

import java.util.Calendar;
import java.util.Date;

import javax.swing.SpinnerDateModel;

public class OSpinnerDateModel extends SpinnerDateModel {

	public OSpinnerDateModel(Date value, Comparable start, Comparable end, int calendarField) {
		super(value,start,end,calendarField);
	}

	public Object getNextValue() {
 		Date lastDate = this.getDate();
		 Calendar c = Calendar.getInstance();
		 c.setTime(lastDate);
 		c.add(Calendar.MINUTE, 1);
 		Date newDate = new Date(c.getTimeInMillis());
 		// At the end bound the same date comes back, so the spinner stays put.
 		if(newDate.after((Date)this.getEnd())) {
     			return lastDate;
 		}
  		return newDate;
 	}

 	public Object getPreviousValue() {
 		Date lastDate = this.getDate();
		 Calendar c = Calendar.getInstance();
		 c.setTime(lastDate);
 		c.add(Calendar.MINUTE, -1);
 		Date newDate = new Date(c.getTimeInMillis());
 		if(newDate.before((Date)this.getStart())) {
     			return lastDate;
 		}
 		return newDate;
 	}

	public void setCursorPosition(int offset, String direction){}
}
