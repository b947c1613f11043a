/*
 * Stand-in for the outside layout helper org.wonderly.awt.Packer, which no package
 * registry serves. Written from its callers (SetupAssistant, LabelFormatDialog and
 * TextImportDelimiterDialog) with only the members they use: it sets a GridBagLayout
 * on a container and adds components whose constraints PackAs then sets by chained calls.
 */
package org.wonderly.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class Packer
{
	GridBagLayout m_Layout = new GridBagLayout();
	Container m_Container;

	public Packer(Container container)
	{
		m_Container = container;
		m_Container.setLayout(m_Layout);
	}

	/**
	 * Adds the component with default constraints; the returned PackAs changes them.
	 */
	public PackAs pack(Component comp)
	{
		m_Container.add(comp, new GridBagConstraints());
		return new PackAs(this, comp);
	}
}
