/*
 * Methods a processor supplies: showing its dialog, processing an OPlotDialog, applying
 * selections, listing channel dependencies, describing itself and reporting version support.
 */
package Milebex;

import javax.swing.ImageIcon;

public interface OProcessorInterface {

	public boolean process(OPlotDialog od);
	public ODialog showDisplay(MilebexFrame f, OPlotDialog od);
    public void applyUserSelections();
	public String[] getChannelDependencies();
	public String getDescription();
	public ImageIcon getIcon();
	public String getVersion();
	public boolean isSupported(int version);
	public boolean isSubSecondSupported();
	public String getUpdateQueryName();

}
