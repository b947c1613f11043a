package Graphing;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ULGHelp {
	
	/**
	 * Accepts a calendar with a properly set time zone and outputs a GMT offest time zone in string form.  Same as in date editors
	 * 
	 * Pre: 	a { Calendar object with TimeZone Set.}
	 * Post:	{Output is a String object of the given time zone of the
	 * 			following format.GMT[+/-]00:00 }
	 * 		
	 * @param a
	 * @return
	 */
	static public String getCustomTimeZoneID(Calendar a) {
		
		String punctuationSign = "-";
		String prefix = "GMT";
		// The offset is taken at the calendar's instant, so daylight saving counts. Example:
		// -19800000 ms gives hour -5 and min -30, so GMT-05:30; truncation keeps both the same
		// sign.
		int offset = a.getTimeZone().getOffset(a.getTimeInMillis());
		int hour = (int) (offset/1000/3600.0);
		offset = offset/1000 - (hour * 3600);
		int min = (int) (offset/60.0);
		
		DecimalFormat df = new DecimalFormat("00");
		
		punctuationSign = (hour >= 0 && min >= 0) ? "+" : "-";
		hour = Math.abs(hour);
		min = Math.abs(min);
		
		return prefix + punctuationSign + df.format(hour) + ":" + df.format(min);
		
	}
	
	/**
	 * 
	 * Mirror of getCustomTimeZoneID  but with a given time instead of
	 * a calender supplied instead.
	 * 
	 * @param zone
	 * @param offsetTime
	 * @return
	 */
	static public String getCustomTimeZoneID(TimeZone zone, long offsetTime) {
		
		String punctuationSign = "-";
		String prefix = "GMT";
		int offset = zone.getOffset(offsetTime);
		int hour = (int) (offset/1000/3600.0);
		offset = offset/1000 - (hour * 3600);
		int min = (int) (offset/60.0);
			
		DecimalFormat df = new DecimalFormat("00");
			
		// a negative hour already carries its own minus sign when formatted
		punctuationSign = (hour < 0) ? "" : "+";
		
		// Example: -12600000 ms gives hour -3, formatted as -03, and GMT-03:30.
		return prefix + punctuationSign + df.format(hour) + ":" + df.format(Math.abs(min));
			
		}
		
	/**
	 * 
	 * Gets a Calender object of the Unix epoch.
	 * Months and days are not in the regular style that you might
	 * expect so comments included to the right.
	 *  
	 * @return
	 */
	static public Calendar get70s() {
		
			
		// Uses the default time zone, so this is local midnight of 1970, equal to the epoch
		// instant only where the offset is zero.
		Calendar calendar = Calendar.getInstance();
	//      January    1,      1970, 00:00:00
		calendar.set(1970, 0,     1,  0,  0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar;
			
	}
	
	/**
	 * 
	 * Same as get70s() but with a given time zone implanted.
	 * 
	 * @param zone
	 * @return
	 */
	static public Calendar get70s(TimeZone zone) {
		
			
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(zone);
	//      January    1,      1970, 00:00:00
		calendar.set(1970, 0,     1,  0,  0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar;
			
	}	
	
	/**
	 * Rounds to the accuracy of the precision desired.  Current the precision must be of the form 10.0, 555.0, .001
	 * 
	 * 	
	 * Pre: 	upper { double holding a number to get rounded}
	 * 			l {double holding a number who's precision to round to.}
	 * Post: 	Output is a rounded {double}
	 * 
	 * @param upper
	 * @param l
	 * @return
	 */
	public static double roundTo(double upper, double l) {
		double rounded = 0;
		// Magnitudes below l come back unchanged. Example with l=5: 17 gives 15 and 18 gives 20;
		// -17 has remainder -2 and gives -15.
		double tmp = upper % l;
		if(Math.abs(upper) < l)
			return ( upper );
		
		rounded = Math.abs(tmp) < l/2 ? upper - tmp : (tmp > 0 ? upper + (l - tmp) : upper - (l + tmp));
		return ( rounded );
	}
	
	
/**
 * Same as roundTo (rounds to the accuracy of the precision supplied... 
 * but guarantees that float values round to match the precision to avoid 
 * drifting errors in accuracy.
 * 
 * Pre: 	upper{A double value to round}, 
 * 			l{a double value of the accuracy needed for rounding},
 * 			formatter{A decimal format formatter used for formatting the
 * 			precision level to proper accuracy after the rounding.}
 * Post:	The supplied double value upper up or down depending on the 
 * 			suplied level l of precision desired.
 * 
 * @param upper
 * @param l
 * @param formatter
 * @return
 */
	public static double roundToFloatSafe(double upper, double l, DecimalFormat formatter) {
		
		double rounded = 0;
		double tmp = upper % l;
		if(Math.abs(upper) < l)
			return (upper);
		
		rounded = Math.abs(tmp) < l/2 ? upper - tmp : (tmp > 0 ? upper + (l - tmp) : upper - (l + tmp));
		
		DecimalFormat g = formatter;
		if(formatter == null) {
			String pattern = getValuePattern(l);
			if (pattern != null)
				g = new DecimalFormat(pattern);
		}
		
		try {
			String str;
			// The nudge, a tenth of l but at most 0.1, stays below the pattern's last digit, so
			// formatting the nudged value and parsing back snaps to a clean multiple. Example:
			// l=0.01 turns 0.30000000000000004 into 0.301, then 0.3.
			str = g.format(rounded + Math.min(l, 1) / 10);
			rounded = g.parse(str).doubleValue();		
		}
		catch (ParseException e) {
		} catch (NullPointerException e) {}
		return ( rounded );
	}
	
	/**
	 * This function returns a pattern string that matches that of a value.
	 * 
	 * Pre	:	value : type double : the value for which format is wanted
	 * Post	: 	the format of the value returned
	 * @param value
	 * @return null if pattern is unusable.... otherwise returns a pattern for proper display
	 */
	public static String getValuePattern(double value)
	{
		String pattern = "";
		DecimalFormat df = new DecimalFormat("#,###,###.##########");
		String s = df.format(value);

		// Each digit of the formatted value becomes '#', separators stay, signs are dropped, and
		// anything else gives null. Example in a US locale: 0.005 gives #.### and 1234.5 gives
		// #,###.#.
		for ( int i=0; i < s.length(); i++ )
		{
			char c = s.charAt(i);

			switch (c)
			{
			case 'E':
				pattern += c + "0";
				break;
			case '.':
			case ',':
				pattern += c;
				break;
			case (char) 160: // non-breaking space, used as grouping separator in some locales
			case '-':
				break;
			default:
				if ( ! Character.isDigit(c) )
				{
					return null;
				}
				else
				{
					pattern += '#';
				}
				break;
			}
		}

		// the pattern holds the locale's separators, so swap them into pattern syntax
		char decimalSeparator = df.getDecimalFormatSymbols().getDecimalSeparator();

		if ( decimalSeparator == ',' )
		{
			String replaced = pattern.replaceAll(",", ".");

			// grouping separators that were '.' in the locale text become ','
			char[] buf = replaced.toCharArray();
			if (df.getDecimalFormatSymbols().getGroupingSeparator() == '.')
			{
				// Positions that held the locale's '.' grouping mark become ','. Example: #.###,##
				// becomes #,###.##.
				for ( int i = 0; i < pattern.length(); i++ )
					if ( pattern.charAt(i) == df.getDecimalFormatSymbols().getGroupingSeparator() )
						buf[i] = ',';
				
				replaced = new String(buf);
			}
			pattern = replaced;
		}

		return pattern;
	}
	
	/**
	 * Number of seconds from 1970 to DataTime
	 * 
	 * Pre: 	seconds accepted is a double as its not handling milli
	 * 			seconds seperately
	 * Post: 	Assuming satifcation of preconditions out put is a calender time
	 * 
	 * @param seconds
	 * @return
	 */
	public static Calendar DoubleToDateTime (double seconds) {
		
		if (seconds < 0)
			return get70s();
		
		Calendar dt = (Calendar) get70s().clone();
		
		//64 bit native
		if(seconds > Integer.MAX_VALUE) {
			dt.add(Calendar.MINUTE, (int) (seconds / 60.0) );
			dt.add(Calendar.SECOND, (int) (seconds - Math.floor(seconds / 60.0) * 60.0) );
		} else {
			// Calendar.add takes an int, so fractional seconds are dropped: 90.7 adds 90 s.
			// Negative input was already clamped to the epoch.
			dt.add(Calendar.SECOND, (int) seconds);
		}	
		
		return dt;
	}
	
	/**
	 * Pre: 	Double seconds since 1970.
	 * 			Time zone given by its ID string, which also allows
	 * 			custom time zones.
	 * 
	 * Post: 	calendar time in the given zone
	 * 
	 * @param seconds
	 * @param zoneID
	 * @return
	 */
	public static Calendar DoubleToDateTime (double seconds, String zoneID) {
		
		TimeZone zone = TimeZone.getTimeZone(zoneID);
		
		if (seconds < 0)
			return get70s(zone);
		
		Calendar dt = (Calendar) get70s(zone).clone();
		
		//64 bit native
		if(seconds > Integer.MAX_VALUE) {
			dt.add(Calendar.MINUTE, (int) (seconds / 60.0) );
			dt.add(Calendar.SECOND, (int) (seconds - Math.floor(seconds / 60.0) * 60.0) );
		} else {
			dt.add(Calendar.SECOND, (int) seconds);
		}	
		
		return dt;
	}
	
	public static double DateTimeToDouble (Calendar a) {
		
		// Measured from 1970 midnight in the default zone, not from the UTC epoch; fractional
		// seconds are kept.
		double ab = a.getTimeInMillis() - get70s().getTimeInMillis();
		return (ab /= 1000.0);
	}
	
	public static double DateTimeToDouble (Calendar a, TimeZone tz) {
		
		if (tz == null)
			tz = a.getTimeZone();
		
		double ab = a.getTimeInMillis() - get70s(tz).getTimeInMillis();
		return (ab /= 1000.0);
	}
	
	public static double DateTimeToDoubleMillis (Calendar a, TimeZone tz) {
		
		if (tz == null)
			tz = a.getTimeZone();
		
		double ab = a.getTimeInMillis() - get70s(tz).getTimeInMillis();
		return ab;
	}
	
	public static Calendar DoubleMillisToDateTime(double millis, String zoneID) {
		
		TimeZone zone = TimeZone.getTimeZone(zoneID);
		if (millis < 0)
			return get70s(zone);

		Calendar dt = (Calendar) get70s(zone).clone();
		AddMillisecondsToCalendar(dt,millis);
		return dt;
	}

	/**
	 * @param dt
	 * @param millis
	 */
	public static void AddMillisecondsToCalendar(Calendar dt, double millis) {
		// Calendar.add takes an int, so large spans are added in seconds or minutes first and the
		// remainder as milliseconds. Example: 3e9 ms adds 3000000 s and leaves 0 ms.
		if(Math.abs(millis) > Integer.MAX_VALUE) {
			double ad = millis/1000.0;
			double minutes = millis/60000.0;
			if (Math.abs(ad) > Integer.MAX_VALUE)
			{
				dt.add(Calendar.MINUTE, (int) (minutes) );
				double tmp = ad - Math.floor(minutes) * 60.0;
				dt.add(Calendar.SECOND, (int) (tmp) );
				millis -= (Math.floor(minutes) * 60000.0) + (Math.floor(tmp) * 1000.0);
			}
			else
			{
				dt.add(Calendar.SECOND, (int) (ad) );
				millis -= Math.floor(ad)*1000;
			}
		}
		
		dt.add(Calendar.MILLISECOND, (int) (millis) );
	}

	public static SimpleDateFormat GetTimeMillisecondsInstance() {
		SimpleDateFormat tmp_format = ( SimpleDateFormat ) SimpleDateFormat.getTimeInstance(SimpleDateFormat.LONG);
		String pattern = tmp_format.toLocalizedPattern();
		String ch = tmp_format.getDateFormatSymbols().getLocalPatternChars();
		char n = ch.charAt( 7 );		// seconds
		char k = ch.charAt( 8 );		// milliseconds

		// Inserts .SSS after the first ss, so h:mm:ss a z becomes h:mm:ss.SSS a z. A pattern
		// without ss is returned as it is.
		String search = new String( new char [] { n, n } );
		String millis = new String( new char [] { k, k, k } );

		int j;
		if ( (j = pattern.indexOf( search )) < 0 )
			return tmp_format;

		String newPattern = pattern.substring( 0,	j + search.length() );

		newPattern = newPattern + "." + millis;

		newPattern = newPattern + pattern.substring( j + search.length(), pattern.length() );
		tmp_format.applyLocalizedPattern( newPattern );

		return tmp_format;
	}
	
	
	public static double[] computeSlopeAndIntercept( double x1, double x2, double y1, double y2 )
	{
		double[] retval = new double[2];
		// A horizontal line returns null, and equal x values give an infinite slope. Example:
		// (0,1) and (2,5) give slope 2 and intercept 1.
		if ( y1 == y2 )
		{
			return null;
		}
		retval[0] = ( y2 - y1 ) / ( x2 - x1 );
		retval[1] = y1 - retval[0] * x1;

		return retval;
	}
	
	public static String formatSpecial( SimpleDateFormat df, Date dt )
	{
		FieldPosition f = new FieldPosition( DateFormat.SECOND_FIELD );

		String tmpString = df.format( dt, new StringBuffer(), f ).toString();

		double[] parts = ULGMarker.DateTimePartSec( dt.getTime() );
		// Zero begin and end indexes mean the pattern has no seconds field. Otherwise parts[1] is
		// written right after the seconds, up to four places with a leading point.
		if ( parts[1] > 0 && (f.getBeginIndex() != 0 || f.getEndIndex() != 0)  )
		{
			DecimalFormat millisFormat = new DecimalFormat( ".####" );
			String millis = millisFormat.format( parts[1] );
			tmpString = (new StringBuffer( tmpString )).insert( f.getEndIndex(), millis ).toString();
		}

		return tmpString;
	}
	
	
	public static Date parseSpecial( SimpleDateFormat df, String str )
	{
		double millis = 0;
		Date d = null;

		DecimalFormat tmpFormat = new DecimalFormat();
		char dec = tmpFormat.getDecimalFormatSymbols().getDecimalSeparator();

		int colon = -1;
		// Strings with no colon after the first character return null. The fraction after the last
		// colon, up to the next space, is cut out before parsing and added back as milliseconds.
		if ( ( colon = str.lastIndexOf(':') ) > 0 )
		{
			int period = -1;

			if ( ( period = str.indexOf(dec,colon) ) > 0 )
			{
				String tmp = str.substring(0,period);

				int space;
				if ( (space = str.indexOf( ' ', period ) ) < 0 )
					space = str.length();

				String millisStr = str.substring(period,space);
				str = tmp + str.substring(space,str.length());

				try {
					millis = Double.parseDouble( millisStr.replace( dec, '.' ) );
				}
				catch (NumberFormatException ex)
				{
					millis = 0;
				}
			}

			try {
				d = df.parse( str );
				// Example with '.' as the decimal separator: 10:15:30.25 PM parses as 10:15:30 PM
				// plus 250 ms.
				if (millis > 0)
					d = new Date(d.getTime() + (long) (millis * 1000));
			} catch (ParseException ex1) {
				return null;
			}
		}

		return d;
	}
	
}
