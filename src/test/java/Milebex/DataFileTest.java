package Milebex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import Graphing.LGPane;
import Graphing.LGSeries;
import Graphing.LGTitle;
import Graphing.PlotControl;
import RalreVan.OException;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A .hobo file of a readout opens as a plot; saved with changes to its view, it opens again with
 * the same series, unit, colour, kind and title. A file that holds no logger header is refused.
 */
public class DataFileTest
{
	static void tag(DataOutputStream dos, int iTag, int iValue, int iSize) throws Exception
	{
		dos.writeShort(iTag);
		dos.writeByte(iSize);
		for (int i = iSize - 1; i >= 0; i--)
			dos.writeByte(iValue >> (8 * i));
	}

	/** A readout image of the two-channel logger 269: three samples, a minute apart. */
	static byte[] image() throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		tag(dos, 0x8801, 269, 2);
		tag(dos, 0x8809, 1700000000, 4);
		tag(dos, 0x880F, 60, 4);
		for (int channel = 0; channel < 2; channel++)
		{
			tag(dos, 0x8816, 0, 0);
			tag(dos, 0x880B, 1, 1);
			tag(dos, 0x8811, 0, 0);
		}
		tag(dos, 0x8800, 0, 0);
		dos.write(new byte[] {(byte) 0x80, 0x07, (byte) 0xF3, (byte) 0xE8, 0x7E, (byte) 0xBB, (byte) 0x87, (byte) 0xD0});
		return bos.toByteArray();
	}

	static LGTitle title(PlotControl pc)
	{
		for (Object o : pc.plotViewState.view.getPanes())
			if (o instanceof LGTitle)
				return (LGTitle) o;
		return null;
	}

	Preferences saved;
	Preferences node;
	MilebexFrame frame;

	@BeforeEach
	public void usePrefsOfTheTest()
	{
		saved = HOBOware.m_UserPrefs;
		node = Preferences.userRoot().node("milebex-datafile-test");
		HOBOware.m_UserPrefs = node;
		node.putInt("plot_after_readout", 1);
	}

	@AfterEach
	public void closeWindowAndPutPrefsBack() throws Exception
	{
		if (frame != null)
			frame.dispose();
		node.removeNode();
		HOBOware.m_UserPrefs = saved;
	}

	/** Writes the readout image as Pond.hobo and opens it in a new main window, as a plot. */
	String openPond(File dir) throws Exception
	{
		String strFile = new File(dir, "Pond.hobo").getPath();
		Files.write(new File(strFile).toPath(), image());
		SwingUtilities.invokeAndWait(() -> {
			frame = new MilebexFrame(false);
			frame.handleOpenFilePC(strFile, 0);
		});
		return strFile;
	}

	@Test
	public void convertUnitsPassesOverASeriesWithoutUnits(@TempDir File dir) throws Exception
	{
		openPond(dir);
		PlotControl plot = frame.getPlotManager().getTopMostPlot();
		// the temperature as a series without a measurement: no units to choose from
		LGSeries temp = plot.plotViewState.view.GetSeriesGroup().GetSeriesAtIndex(0);
		LGSeries battery = plot.plotViewState.view.GetSeriesGroup().GetSeriesAtIndex(1);
		temp.SetUnitOptions(null);

		// Plot > Convert Units, then Convert
		SwingUtilities.invokeLater(() -> frame.convertPlotUnits());
		OConversionDialog dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++)
		{
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof OConversionDialog && window.isShowing())
					dialog = (OConversionDialog) window;
		}
		assertNotNull(dialog);
		final OConversionDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> shown.convertButton.doClick());
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("V", battery.getUnitName());
	}

	@Test
	public void savedPlotOpensWithItsViewAndANonDataFileIsRefused(@TempDir File dir) throws Exception
	{
		String strFile = openPond(dir);
		PlotControl first = frame.getPlotManager().getTopMostPlot();
		LGSeries temp = first.plotViewState.view.GetSeriesGroup().GetSeriesAtIndex(0);
		int iUnit = 1 - temp.getCurrentUnitIndex();

		// the user's changes: the title, the unit of the temperature; then File > Save
		SwingUtilities.invokeAndWait(() -> {
			title(first).setName("My pond");
			ArrayList others = (ArrayList) first.plotViewState.view.GetSeriesGroup().getAllSeries().clone();
			others.remove(temp);
			frame.getPlotManager().changeUnitsInSeries(temp, iUnit, first.plotViewState.view, others);
			// a colour from the format dialog, and the second series made a state channel's
			first.plotViewState.view.GetSeriesGroup().GetSeriesAtIndex(0).setPaneColor(new java.awt.Color(0x123456));
			LGSeries state = first.plotViewState.view.GetSeriesGroup().GetSeriesAtIndex(1);
			state.SetSpecialCase(LGSeries.STATE, true);
			state.m_HOBOseries.setID(10);
			frame.savePlot(false);
			frame.handleOpenFilePC(strFile, 0);
		});
		PlotControl second = frame.getPlotManager().getTopMostPlot();
		assertNotSame(first, second);
		assertEquals("My pond", title(second).getName());
		ArrayList before = first.plotViewState.view.GetSeriesGroup().getAllSeries();
		ArrayList after = second.plotViewState.view.GetSeriesGroup().getAllSeries();
		assertEquals(before.size(), after.size());
		for (int i = 0; i < before.size(); i++)
		{
			LGSeries a = (LGSeries) before.get(i), b = (LGSeries) after.get(i);
			assertEquals(a.getName(), b.getName());
			assertEquals(a.getUnitName(), b.getUnitName());
			assertEquals(a.getCurrentUnitIndex(), b.getCurrentUnitIndex());
			assertEquals(a.GetNumPoints(), b.GetNumPoints());
			assertEquals(a.getPaneColor(), b.getPaneColor());
			assertEquals(a.GetSpecialCase(LGSeries.STATE), b.GetSpecialCase(LGSeries.STATE));
			for (int k = 0; k < a.GetNumPoints(); k++)
			{
				assertEquals(a.GetValueAtIndex(k, 0), b.GetValueAtIndex(k, 0));
				assertEquals(a.GetValueAtIndex(k, 1), b.GetValueAtIndex(k, 1));
			}
		}
		// the image stays as the readout left it, in front of the view
		byte[] byFile = Files.readAllBytes(new File(strFile).toPath());
		assertArrayEquals(image(), java.util.Arrays.copyOf(byFile, HOBOViewX.getImageLength(byFile)));

		assertThrows(OException.class, () -> frame.readDataFile("just some text".getBytes(), false));
	}
}
