/*
 * Stand-in for the outside layout helper org.wonderly.awt.PackAs (see Packer.java): the
 * chained constraint setters for one component packed by a Packer. Each setter applies
 * the changed GridBagConstraints to the component at once.
 */
package org.wonderly.awt;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

public class PackAs
{
	Packer m_Packer;
	Component m_Comp;
	GridBagConstraints m_gbc;

	PackAs(Packer packer, Component comp)
	{
		m_Packer = packer;
		m_Comp = comp;
		m_gbc = packer.m_Layout.getConstraints(comp);
	}

	private PackAs apply()
	{
		m_Packer.m_Layout.setConstraints(m_Comp, m_gbc);
		m_Packer.m_Container.invalidate();
		return this;
	}

	public PackAs gridx(int x) { m_gbc.gridx = x; return apply(); }
	public PackAs gridy(int y) { m_gbc.gridy = y; return apply(); }
	public PackAs gridw(int w) { m_gbc.gridwidth = w; return apply(); }
	public PackAs gridh(int h) { m_gbc.gridheight = h; return apply(); }
	public PackAs remainx() { m_gbc.gridwidth = GridBagConstraints.REMAINDER; return apply(); }
	public PackAs weightx(double w) { m_gbc.weightx = w; return apply(); }
	public PackAs anchor(int anchor) { m_gbc.anchor = anchor; return apply(); }
	public PackAs east() { return anchor(GridBagConstraints.EAST); }
	public PackAs west() { return anchor(GridBagConstraints.WEST); }
	public PackAs northeast() { return anchor(GridBagConstraints.NORTHEAST); }
	public PackAs northwest() { return anchor(GridBagConstraints.NORTHWEST); }

	/** Fills horizontally, keeping any vertical fill already set. */
	public PackAs fillx()
	{
		m_gbc.fill = (m_gbc.fill == GridBagConstraints.VERTICAL || m_gbc.fill == GridBagConstraints.BOTH) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		return apply();
	}

	public PackAs inset(int top, int left, int bottom, int right)
	{
		m_gbc.insets = new Insets(top, left, bottom, right);
		return apply();
	}

	/** Takes the constraints of a component packed earlier into the same container. */
	public PackAs like(Component other)
	{
		m_gbc = m_Packer.m_Layout.getConstraints(other);
		return apply();
	}
}
