package Milebex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Graphing.PlotControl;
import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OMeasurement;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Export writes the points table of a plot as comma-separated text: a header, then one
 * row per time of the merged time base, as the table shows it; the several-files choice splits
 * the rows into files of the chosen size.
 */
public class ExportTest
{
	/** A channel of values at a fixed interval in seconds, shown with two decimals. */
	static OChannel channel(String strName, String strUnit, int iInterval, double[] values)
	{
		OMeasurement m = new OMeasurement(strName, strName, strUnit);
		m.setDisplayFormat("0.00");
		OChannel ch = new OChannel();
		ch.setObjMeasurement(m);
		ch.setLongDescription(strName);
		ch.createDataArray(values.length);
		int[] intervals = new int[values.length];
		for (int i = 0; i < values.length; i++)
		{
			ch.addSensorDataValue(values[i]);
			intervals[i] = iInterval;
		}
		ch.setTimeArray(intervals);
		return ch;
	}

	@Test
	public void exportWritesTheTableAndSplitsIt(@TempDir File dir) throws Exception
	{
		Preferences saved = HOBOware.m_UserPrefs;
		Preferences node = Preferences.userRoot().node("milebex-export-test");
		HOBOware.m_UserPrefs = node;
		MilebexFrame frame = null;
		try
		{
			frame = new MilebexFrame(false);
			ODataSet ds = new ODataSet();
			ds.getFirstSampleTime().setTimeZone(TimeZone.getTimeZone("GMT"));
			ds.getFirstSampleTime().setTimeInMillis(1718445600000L);
			// times 0, 60, 120 s and 0, 90 s merge into 0, 60, 90, 120 s
			ds.getChannels().add(channel("Temp", "°C", 60, new double[] {1.5, 2.25, 3}));
			ds.getChannels().add(channel("Volt", "V", 90, new double[] {10, 11}));
			PlotControl pc = frame.m_PlotManager.addPlotControl(ds, null, "Export", null, 0, true);

			File file = new File(dir, "all.csv");
			frame.writeExportFile(pc, file, 0, MilebexFrame.MAX_EXPORT_ROWS);
			List lines = Files.readAllLines(file.toPath());
			assertEquals(5, lines.size());
			assertEquals("\"#\",\"Time, GMT+00:00\",\"Temp, °C\",\"Volt, V\"", lines.get(0));
			JTable table = pc.getTable();
			for (int r = 0; r < 4; r++)
			{
				assertEquals((r + 1) + "," + MilebexFrame.csvField((String)table.getValueAt(r, 1), false) + ","
				             + table.getValueAt(r, 2) + "," + table.getValueAt(r, 3), lines.get(r + 1));
			}
			assertEquals("1,06/15/24 10:00:00 AM,1.50,10.00", lines.get(1));
			assertEquals("3,06/15/24 10:01:30 AM,,11.00", lines.get(3));

			File folder = new File(dir, "Export1");
			assertEquals(2, frame.exportFiles(pc, folder, "run", 3));
			List page0 = Files.readAllLines(new File(folder, "run_Page0.csv").toPath());
			List page1 = Files.readAllLines(new File(folder, "run_Page1.csv").toPath());
			assertEquals(lines.subList(0, 4), page0);
			assertEquals(List.of(lines.get(0), lines.get(4)), page1);
		}
		finally
		{
			if (frame != null)
				frame.dispose();
			HOBOware.m_UserPrefs = saved;
			node.removeNode();
		}
	}
}
