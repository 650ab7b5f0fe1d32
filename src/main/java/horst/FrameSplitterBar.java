package horst;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The bar between two frames of a frame set. Dragged with the mouse, it moves between its
 * neighbouring bars (or the panel's edges) and the panel lays its frames out again along the bars.
 */
public class FrameSplitterBar extends JComponent
{
	int m_orientation;
	boolean m_bResizable;
	int m_barSize = 6;
	/**
	 * Where the mouse was pressed, relative to the bar.
	 */
	int m_grab;

public FrameSplitterBar(int orientation)
{
	setOrientation(orientation);
	MouseAdapter m = new MouseAdapter()
	{
		public void mousePressed(MouseEvent e)
		{
			m_grab = (m_orientation == FrameSetLayout.HORIZONTAL) ? e.getX() : e.getY();
		}

		public void mouseDragged(MouseEvent e)
		{
			if (m_bResizable)
				moveTo((m_orientation == FrameSetLayout.HORIZONTAL) ? getX()+e.getX()-m_grab : getY()+e.getY()-m_grab);
		}
	};
	addMouseListener(m);
	addMouseMotionListener(m);
}

int getBarSize()
{
	return m_barSize;
}

/**
 * Moves the bar along its panel's main axis, kept between its neighbours, and lays the
 * frames out again.
 */
void moveTo(int pos)
{
	Container p = getParent();
	if (!(p instanceof FrameSetPanel))
		return;
	FrameSetPanel panel = (FrameSetPanel)p;
	FrameSplitterBar left = panel.getLeftSplitBar(this);
	FrameSplitterBar right = panel.getRightSplitBar(this);
	boolean bHorz = (m_orientation == FrameSetLayout.HORIZONTAL);
	// A neighbour bar bounds the move at its far side; without one, the panel's edge does.
	int min = 0;
	int max = (bHorz ? panel.getWidth() : panel.getHeight()) - m_barSize;
	if (left != null)
		min = (bHorz ? left.getX() : left.getY()) + left.getBarSize();
	if (right != null)
		max = (bHorz ? right.getX() : right.getY()) - m_barSize;
	pos = Math.max(min, Math.min(max, pos));
	if (bHorz)
		setLocation(pos, getY());
	else
		setLocation(getX(), pos);
	panel.invalidate();
	panel.validate();
	panel.repaint();
}

public void paintComponent(Graphics g)
{
	Dimension d = getSize();
	g.setColor(Color.lightGray);
	g.fill3DRect(0, 0, d.width, d.height, true);
}

void setOrientation(int orientation)
{
	m_orientation = orientation;
	setResizable(m_bResizable);
}

void setResizable(boolean bResizable)
{
	m_bResizable = bResizable;
	int cursor = Cursor.DEFAULT_CURSOR;
	if (bResizable)
		cursor = (m_orientation == FrameSetLayout.HORIZONTAL) ? Cursor.E_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR;
	setCursor(Cursor.getPredefinedCursor(cursor));
}

}
