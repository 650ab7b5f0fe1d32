package horst;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Despite the name, this is a circle: bounds are 2*radius on each side.
 */
public class Ellipse implements Shape
{
    // m_diameter holds the squared radius used by the hit test
    int m_x, m_y, m_radius, m_diameter;
    Rectangle m_bounds;

    public Ellipse(int x, int y, int radius)
    {
	m_x = x;
	m_y = y;
	m_radius = radius;
	// A radius of 5 stores 25; the hit test compares squared distances, so no square root is
	// needed.
	m_diameter = radius * radius;
	    m_bounds = new Rectangle(x-radius, y-radius, 2*radius, 2*radius);
    }

    public boolean contains(int px, int py) {
	int dx = m_x - px;
	int dy = m_y - py;

	return (dx*dx) + (dy*dy) <= m_diameter;
    }

    public Rectangle getBounds() {
	return m_bounds;
    }
}
