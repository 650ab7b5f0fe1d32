/*
 * Checks the static Utilities helpers that turn HTML attribute text into colours, URLs,
 * alignments, numbers, flags and hit-test shapes. Each test pairs good values with malformed or
 * absent ones, so the fallback is pinned down: null, or the default passed in.
 */
package horst;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Shape;
import java.net.URL;
import java.util.Hashtable;

import org.junit.Test;

public class UtilitiesTest
{
  @Test
  public void colorsFromNamesAndHex()
  {
    assertEquals(new Color(0x008080), Utilities.stringToColor("Teal"));
    assertEquals(new Color(0x12ab34), Utilities.stringToColor("#12AB34"));
    assertEquals(new Color(0x12ab34), Utilities.stringToColor("12ab34"));
    // Five hex digits give null, and so does an unknown name.
    assertNull(Utilities.stringToColor("#12ab3"));
    assertNull(Utilities.stringToColor("nocolor"));

    Hashtable atts = new Hashtable();
    atts.put("bgcolor", "#zzzzzz");
    // An unparseable value leaves the default colour in place.
    assertEquals(Color.pink, Utilities.setColorProperty(Color.pink, "bgcolor", atts));
  }

  @Test
  public void urlsResolvedOrNull() throws Exception
  {
    URL base = new URL("http://host/dir/page.html");
    assertEquals(new URL("http://host/dir/img/a.gif"), Utilities.getURL(base, "img/a.gif"));
    // A relative path without a base gives null, and so does an unknown protocol; neither throws.
    assertNull(Utilities.getURL("img/a.gif"));
    assertNull(Utilities.getURL(base, "nosuchprotocol://x"));

    Hashtable atts = new Hashtable();
    assertNull(Utilities.setURLProperty(base, "src", atts));
  }

  @Test
  public void attributesPresentAbsentAndMalformed()
  {
    Hashtable atts = new Hashtable();
    atts.put("align", "CENTER");
    atts.put("valign", "center");
    atts.put("width", "120");
    atts.put("height", "12px");
    atts.put("scrolling", "no");
    atts.put("noresize", "maybe");

    // The first argument selects vertical mode. Upper-case CENTER reads as horizontal value 1, and
    // an absent key returns the default 2.
    assertEquals(1, Utilities.setAlignmentProperty(false, -1, "align", atts));
    // center is no vertical alignment
    assertEquals(-1, Utilities.setAlignmentProperty(true, -1, "valign", atts));
    assertEquals(2, Utilities.setAlignmentProperty(true, 2, "absent", atts));

    assertEquals(120, Utilities.setIntegerProperty(-1, "width", atts));
    // The px suffix makes the number unreadable, so the default stays. Likewise "maybe" keeps the
    // boolean default, while "no" gives false.
    assertEquals(-1, Utilities.setIntegerProperty(-1, "height", atts));
    assertEquals(5, Utilities.setIntegerProperty(5, "absent", atts));

    assertFalse(Utilities.setBooleanProperty(true, "scrolling", atts));
    assertTrue(Utilities.setBooleanProperty(true, "noresize", atts));
  }

  @Test
  public void parseIntegerNeedsSuffix()
  {
    // The suffix is required; without it, or with a non-number before it, the result is null.
    assertEquals(Integer.valueOf(25), Utilities.parseInteger("25%", '%'));
    assertNull(Utilities.parseInteger("25", '%'));
    assertNull(Utilities.parseInteger("x%", '%'));
  }

  @Test
  public void shapesHitTest()
  {
    // With no type the numbers are two corners, 10,10 and 30,20, so y 25 lies below the rectangle.
    Shape rect = Utilities.createShape(null, "10,10,30,20");
    assertTrue(rect.contains(15, 15));
    assertFalse(rect.contains(15, 25));

    Shape circle = Utilities.createShape("circle", "50, 50, 10");
    assertTrue(circle instanceof Ellipse);
    // Centre 50,50 and radius 10: 57,57 is about 9.9 away, so inside; 58,58 is about 11.3 away, so
    // outside, and the box from 58,58 lies wholly beyond the radius.
    assertTrue(circle.contains(57.0, 57.0));
    assertFalse(circle.contains(58.0, 58.0));
    assertTrue(circle.intersects(55, 55, 20, 20));
    assertFalse(circle.intersects(58, 58, 5, 5));

    Shape poly = Utilities.createShape("POLY", "0,0,40,0,0,40");
    assertTrue(poly.contains(5, 5));
    // The type matches in any case. 30,30 lies past the edge from 40,0 to 0,40, because 30+30
    // exceeds 40.
    assertFalse(poly.contains(30, 30));

    assertNull(Utilities.createShape("rect", "1,2,x,4"));
  }
}
