/*
 * Models a circle with centre (x, y) and a radius as a java.awt Shape. Point tests compare squared
 * distance to the squared radius; rectangle, intersection and path queries delegate to an
 * Ellipse2D built from the bounds on each call.
 */
package horst;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Ellipse implements Shape
{
    int m_x, m_y, m_radius, m_radiusSquared;
    Rectangle m_bounds;

    /**
     * Centre (10, 10) with radius 5 gives bounds at (5, 5), 10 by 10.
     */
    public Ellipse(int x, int y, int radius)
    {
	m_x = x;
	m_y = y;
	m_radius = radius;
	m_radiusSquared = radius * radius;
	    m_bounds = new Rectangle(x-radius, y-radius, 2*radius, 2*radius);
    }

    /**
     * Edge points count as inside: centre (0, 0), radius 5 and point (3, 4) give 9 + 16 = 25,
     * equal to the squared radius.
     */
    public boolean contains(int px, int py) {
	int dx = m_x - px;
	int dy = m_y - py;

	return (dx*dx) + (dy*dy) <= m_radiusSquared;
    }

    public Rectangle getBounds() {
	return m_bounds;
    }

    public boolean contains(double px, double py) {
	double dx = m_x - px;
	double dy = m_y - py;

	return (dx*dx) + (dy*dy) <= m_radiusSquared;
    }

    public boolean contains(Point2D p) {
	return contains(p.getX(), p.getY());
    }

    public boolean contains(double x, double y, double w, double h) {
	return getCircle().contains(x, y, w, h);
    }

    public boolean contains(Rectangle2D r) {
	return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public boolean intersects(double x, double y, double w, double h) {
	return getCircle().intersects(x, y, w, h);
    }

    public boolean intersects(Rectangle2D r) {
	return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public Rectangle2D getBounds2D() {
	return m_bounds.getBounds2D();
    }

    public PathIterator getPathIterator(AffineTransform at) {
	return getCircle().getPathIterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
	return getCircle().getPathIterator(at, flatness);
    }

    Ellipse2D getCircle() {
	return new Ellipse2D.Double(m_bounds.x, m_bounds.y, m_bounds.width, m_bounds.height);
    }
}
