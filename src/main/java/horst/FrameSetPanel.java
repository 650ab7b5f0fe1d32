package horst;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Holds the frames and nested frame set panels, with splitter bars interleaved in container order.
 */
public class FrameSetPanel extends javax.swing.JPanel 
{
	FrameSplitterBar[] bars;
	
/**
 * Forces a new layout of children.
 */
void doConstraintLayout()
{	
	((FrameSetLayout)getLayout()).doConstraintLayout();
}

/**
 * Returns array of splitter bars embedded in the panel.
 */
private FrameSplitterBar[] getBars()
{
	// Get all the splitter bars
	Vector temp = new Vector();
	// Bars keep container order, so adjacent entries are neighbouring bars.
	Component[] comps = getComponents();

	for (int i=0; i<comps.length; i++)
		if (comps[i] instanceof FrameSplitterBar)
			temp.addElement(comps[i]);
	
	FrameSplitterBar[] bars = new FrameSplitterBar[temp.size()];
	temp.copyInto(bars);
	return bars;
}

/**
 * If the input splitter bar is embedded in this panel, return
 * the left splitter bar; otherwise, return null.
 */
FrameSplitterBar getLeftSplitBar(FrameSplitterBar target)
{
	FrameSplitterBar[] bars = getBars();
	for (int i=0; i<bars.length; i++)
	{
		if (bars[i] == target)
		{
			// The first bar has no left neighbour. Null is also returned when the target is not in
			// this panel.
			if (i > 0)
				return bars[i-1];
			else
				return null;
		}
	}
	return null;	
}

/**
 * If the input splitter bar is embedded in this panel, return
 * the right splitter bar; otherwise, return null.
 */
FrameSplitterBar getRightSplitBar(FrameSplitterBar target)
{
	FrameSplitterBar[] bars = getBars();
	for (int i=0; i<bars.length; i++)
	{
		if (bars[i] == target)
		{
			if ((i+1)<bars.length)
				return bars[i+1];
			else
				return null;
		}
	}
	return null;	
}

/**
 * Removes all frames
 */
void unLoadFrames()
{	
	// Only direct HTMLWindow children unload their pages here; nested panels are just removed.
	Component[] comps = getComponents();
	for (int i=0; i<comps.length; i++)	
		if (comps[i] instanceof HTMLWindow)
			((HTMLWindow)comps[i]).getHTMLPane().unLoadPage();
	removeAll();
}

}
