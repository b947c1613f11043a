/*
 * Drives File > Import Text end to end: TextImportDelimiterDialog examines a CSV file to pick its
 * delimiters and date and time patterns, and MilebexFrame.readTextFile then parses the file with
 * those settings into an ODataSet. Each test installs its own preferences node in
 * HOBOware.m_UserPrefs before the frame is built and removes it afterwards. Further checks hand
 * the data set to the plot manager to see which unit the plotted series takes, and look at the
 * preview table after the date/time separator is changed. The last test confirms that an
 * unreadable date also raises OException.
 */
package Milebex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Graphing.LGSeries;
import Graphing.PlotControl;
import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OException;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Import Text: the delimiter page finds the layout of the file, the reader makes a channel
 * per "name, unit" column with its samples and time base, and the unit chosen for a column is the
 * one its plot shows. A file without a header row is refused.
 */
public class TextImportTest
{
	/**
	 * The node in use before the test, put back in closeFrame.
	 */
	Preferences saved;
	MilebexFrame frame;

	@BeforeEach
	void openFrame()
	{
		saved = HOBOware.m_UserPrefs;
		HOBOware.m_UserPrefs = Preferences.userRoot().node("milebex-textimport-test");
		frame = new MilebexFrame(false);
	}

	@AfterEach
	void closeFrame() throws Exception
	{
		frame.dispose();
		// The test node is removed before the old one is restored, since removeNode acts on
		// whatever m_UserPrefs holds at that moment.
		HOBOware.m_UserPrefs.removeNode();
		HOBOware.m_UserPrefs = saved;
	}

	@Test
	public void importMakesChannelsWithUnitsAndTimes(@TempDir File dir) throws Exception
	{
		File file = new File(dir, "readings.csv");
		// A title line comes before the header row, the Light column has a blank cell on the
		// second data row, and the rows are 15 and 30 minutes apart.
		Files.write(file.toPath(), Arrays.asList("Bench readings", "Date Time,\"Temp, °C\",\"Light, lux\",\"Flow, l/min\"",
		                                         "03/05/24 08:00:00,20.5,300,1.25", "03/05/24 08:15:00,21.0,,1.5",
		                                         "03/05/24 08:45:00,22.5,320,1.75"));
		TextImportDelimiterDialog dialog = new TextImportDelimiterDialog(frame, "Import Text", file, true);
		dialog.initComponents();
		// For this file the dialog settles on a comma between fields, a space between date and
		// time and a dot as the decimal mark.
		assertEquals(',', dialog.getDataDelimiter().charValue());
		assertEquals(' ', dialog.getDateTimeDelimiter().charValue());
		assertEquals('.', dialog.getDecimalDelimiter().charValue());
		// The date and time patterns are joined with a space, the date/time delimiter found above,
		// into the single pattern readTextFile parses each first column with.
		ODataSet ds = frame.readTextFile(file, dialog.getDataDelimiter().charValue(), dialog.getDateTimeDelimiter().charValue(),
		                                 dialog.getDecimalDelimiter().charValue(),
		                                 dialog.getDateFormatPattern() + " " + dialog.getTimeFormatPattern());

		assertEquals(3, ds.getChannels().size());
		OChannel temp = (OChannel)ds.getChannels().get(0);
		OChannel light = (OChannel)ds.getChannels().get(1);
		OChannel flow = (OChannel)ds.getChannels().get(2);
		assertEquals("Temp", temp.getLongDescription());
		// A °C column gets the thermistor temperature measurement, while l/min, further down,
		// falls back to the generic OMeasurement with a two-decimal pattern.
		assertEquals("RalreVan.OMTemp_Thermistor", temp.getMeasurementClassname());
		assertEquals("°C", temp.getCurrentUnit());
		assertEquals("Lux", light.getCurrentUnit());
		assertEquals("RalreVan.OMeasurement", flow.getMeasurementClassname());
		assertEquals("l/min", flow.getCurrentUnit());
		assertEquals("#,##0.00", flow.getValuePattern());
		assertEquals(new SimpleDateFormat("MM/dd/yy HH:mm:ss").parse("03/05/24 08:00:00").getTime(),
		             ds.getFirstSampleTime().getTimeInMillis());
		assertArrayEquals(new double[] {20.5, 21.0, 22.5}, Arrays.copyOf(temp.getSensorData(), temp.getSampleCount()));
		// Times are seconds from the first sample: 08:15 is 900 and 08:45 is 1800.
		assertArrayEquals(new int[] {0, 900, 1800}, temp.getTimeArray());
		// a blank cell is no sample
		assertEquals(2, light.getSampleCount());
		// With the blank 08:15 cell skipped, Light's second sample is at 08:45, 2700 s after
		// 08:00.
		assertArrayEquals(new int[] {0, 2700}, light.getTimeArray());

		// the data are in the unit chosen on the last page, and the plot shows that unit
		temp.getMeasurementObj().setUnitIndex(1);
		PlotControl pc = frame.m_PlotManager.addPlotControl(ds, null, "Untitled1*", null, -1, true);
		LGSeries s = (LGSeries)pc.plotViewState.view.GetSeriesGroup().getAllSeries().get(0);
		assertEquals("°F", s.getUnitName());
		assertEquals("°F", s.GetAxis(1).getName());
		assertEquals(20.5, s.GetValueAtIndex(0, 1), 0.0);
	}

	@Test
	public void previewKeepsItsColumnsWhenDateAndTimeAreSplitOtherwise(@TempDir File dir) throws Exception
	{
		File file = new File(dir, "columns.csv");
		Files.write(file.toPath(), Arrays.asList("Date,Time,\"Temp, °C\"", "03/05/24,08:00:00,20.5", "03/05/24,08:15:00,21.0"));
		TextImportDelimiterDialog dialog = new TextImportDelimiterDialog(frame, "Import Text", file, true);
		dialog.initComponents();
		// With a comma both between fields and between date and time, Date and Time start out as
		// separate columns.
		assertEquals(',', dialog.getDateTimeDelimiter().charValue());

		// Space as the date/time separator: date and time stay in one column, the readings in the next
		dialog.dateTimeDelimiterBox.setSelectedIndex(2);
		// The preview is rebuilt on selection; date and time now form one column, so the reading
		// moves to column 1, and row 0 of the preview is the header.
		assertEquals(2, dialog.previewTable.getColumnCount());
		assertEquals("Temp, °C", dialog.previewTable.getValueAt(0, 1));
		assertEquals("20.5", dialog.previewTable.getValueAt(1, 1));
		assertEquals("21.0", dialog.previewTable.getValueAt(2, 1));
	}

	@Test
	public void fileWithoutHeaderRowOrWithImpossibleDateIsRefused(@TempDir File dir) throws Exception
	{
		File file = new File(dir, "noheader.csv");
		Files.write(file.toPath(), Arrays.asList("03/05/24 08:00:00,20.5", "03/05/24 08:01:00,20.6"));
		// Without a header row the dialog itself refuses the file, with status 2000.
		OException e = assertThrows(OException.class, () -> new TextImportDelimiterDialog(frame, "Import Text", file, true).initComponents());
		assertEquals(2000, e.getStatus());

		// a day/month/year date read as month/day/year
		File dates = new File(dir, "dates.csv");
		Files.write(dates.toPath(), Arrays.asList("Date Time,\"Temp, °C\"", "15/01/26 10:00:00,20.5"));
		// Month 15 under the MM/dd/yy pattern makes readTextFile throw an OException whose message
		// starts as checked below.
		e = assertThrows(OException.class, () -> frame.readTextFile(dates, ',', ' ', '.', "MM/dd/yy HH:mm:ss"));
		assertTrue(e.getMessage().startsWith("Couldn't read the date and time"));
	}
}
