package Milebex;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Slider delegate for an <code>OSlider</code>: it paints one thumb per model and hands the
 * mouse to the thumb nearest the press. That thumb becomes the current one, which the slider's
 * no-index accessors (getValue, setValue, ...) and the basic drag, track-click and key handling
 * act on. A disabled thumb is drawn as an outline and cannot be grabbed.
 */
public class OSliderUI extends BasicSliderUI
{
    /** Per-thumb state, indexed like the slider's models. */
    public static class Thumb
    {
        boolean enabled = true;

        public boolean isEnabled()
        {
            return enabled;
        }

        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }
    }

    Thumb[] thumbs = new Thumb[] { new Thumb() };
    /** The thumb the user last grabbed. */
    int thumbIndex = 0;
    /** Bound thumbs may meet but not cross: the upper thumb stays at or above the lower one. */
    boolean bound = true;

    /**
     * Repaints on a change of any thumb. The basic delegate only listens to the first model, and
     * the slider passes on the changes of all its models.
     */
    ChangeListener thumbsListener = new ChangeListener() {
	public final void stateChanged(ChangeEvent e) {
	    calculateThumbLocation();
	    slider.repaint();
	}
    };

    public OSliderUI()
    {
	super(null);
    }

    public void setThumbCount(int count)
    {
	thumbs = new Thumb[count];
	for (int i = 0; i < count; i++)
	    thumbs[i] = new Thumb();
	thumbIndex = 0;
    }

    public int getThumbIndex()
    {
	return thumbIndex;
    }

    public boolean isBound()
    {
	return bound;
    }

    public void installUI(JComponent c)
    {
	super.installUI(c);
	slider.addChangeListener(thumbsListener);
    }

    public void uninstallUI(JComponent c)
    {
	slider.removeChangeListener(thumbsListener);
	super.uninstallUI(c);
    }

    protected TrackListener createTrackListener(JSlider slider)
    {
	return new ThumbTrackListener();
    }

    /** Value of a thumb; while the slider is still being built it has no thumb models yet. */
    int thumbValue(int index)
    {
	OSlider s = (OSlider)slider;
	return (s.getModels() == null) ? slider.getModel().getValue() : s.getValue(index);
    }

    /** Places r where the given thumb sits, as calculateThumbLocation does for the current one. */
    void locateThumb(int index, Rectangle r)
    {
	if (slider.getOrientation() == JSlider.HORIZONTAL) {
	    r.x = xPositionForValue(thumbValue(index)) - r.width / 2;
	    r.y = trackRect.y;
	}
	else {
	    r.x = trackRect.x;
	    r.y = yPositionForValue(thumbValue(index)) - r.height / 2;
	}
    }

    int thumbCount()
    {
	OSlider s = (OSlider)slider;
	return (s.getModels() == null) ? 1 : Math.min(thumbs.length, s.getModels().size());
    }

    /**
     * Track, ticks, labels and focus as the basic delegate paints them, then every thumb; the
     * current thumb last, so it lies on top where two meet.
     */
    public void paint(Graphics g, JComponent c)
    {
	recalculateIfInsetsChanged();
	recalculateIfOrientationChanged();
	Rectangle clip = g.getClipBounds();

	if (slider.getPaintTrack() && clip.intersects(trackRect))
	    paintTrack(g);
	if (slider.getPaintTicks() && clip.intersects(tickRect))
	    paintTicks(g);
	if (slider.getPaintLabels() && clip.intersects(labelRect))
	    paintLabels(g);
	if (slider.hasFocus() && clip.intersects(focusRect))
	    paintFocus(g);

	Rectangle current = new Rectangle(thumbRect);
	int n = thumbCount();
	for (int i = 0; i < n; i++) {
	    if (i != thumbIndex)
		paintThumb(g, clip, i);
	}
	if (thumbIndex < n)
	    paintThumb(g, clip, thumbIndex);
	thumbRect.setBounds(current);
    }

    void paintThumb(Graphics g, Rectangle clip, int index)
    {
	locateThumb(index, thumbRect);
	if (!clip.intersects(thumbRect))
	    return;
	if (thumbs[index].isEnabled() && slider.isEnabled()) {
	    paintThumb(g);
	}
	else {
	    g.setColor(getShadowColor());
	    g.drawRect(thumbRect.x, thumbRect.y, thumbRect.width - 1, thumbRect.height - 1);
	}
    }

    /**
     * The enabled thumb nearest the point along the slider; a thumb under the point wins, and of
     * thumbs equally near the current one is kept. -1 when no thumb is enabled.
     */
    int nearestThumb(int x, int y)
    {
	int best = -1;
	int bestDistance = Integer.MAX_VALUE;
	Rectangle r = new Rectangle(thumbRect);
	for (int i = 0; i < thumbCount(); i++) {
	    if (!thumbs[i].isEnabled())
		continue;
	    locateThumb(i, r);
	    int distance = (slider.getOrientation() == JSlider.HORIZONTAL) ?
		Math.abs(x - r.x - r.width / 2) : Math.abs(y - r.y - r.height / 2);
	    if (r.contains(x, y))
		distance = -1;
	    if (distance < bestDistance || (distance == bestDistance && i == thumbIndex)) {
		best = i;
		bestDistance = distance;
	    }
	}
	return best;
    }

    /** Picks the thumb to move, then lets the basic listener drag it or scroll it. */
    public class ThumbTrackListener extends TrackListener
    {
	public void mousePressed(MouseEvent e)
	{
	    if (!slider.isEnabled())
		return;
	    int index = nearestThumb(e.getX(), e.getY());
	    if (index < 0)
		return;
	    thumbIndex = index;
	    super.mousePressed(e);
	}
    }
}
