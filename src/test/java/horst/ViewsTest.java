/*
 * Builds small HTML pages with Pages.open and checks the views laid out from them: their bounds,
 * fonts and colours, and the pixels of a painted image. Pages.bounds, first and find take either a
 * word of text or a view class name. Some checks read view fields directly, such as m_color,
 * m_rule and m_orderNum. Each test opens its own window.
 */
package horst;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.Test;

public class ViewsTest
{
   /**
    * Returns the font of the first view that Pages.first matches for the text.
    */
   static Font font(HTMLWindow w, String text)
   {
      return Pages.first(w, text).getFont();
   }

   @Test
   public void headingsAndParagraphsStackInOrder() throws Exception
   {
      HTMLWindow w = Pages.open("<h1>one</h1><h2>two</h2><p>three</p><h3>four</h3><h6>five</h6>", 500);
      String[] order = { "one", "two", "three", "four", "five" };
      // Each block must start at or below the bottom of the one before it. After that, the size
      // checks run down from h1 to h6, with h1 and h6 bold and p not.
      for (int i = 1; i < order.length; i++)
      {
         Rectangle above = Pages.bounds(w, order[i - 1]);
         assertTrue(Pages.bounds(w, order[i]).y >= above.y + above.height);
      }
      assertTrue(font(w, "one").isBold() && font(w, "five").isBold() && !font(w, "three").isBold());
      assertTrue(font(w, "one").getSize() > font(w, "two").getSize());
      assertTrue(font(w, "two").getSize() > font(w, "four").getSize());
      assertTrue(font(w, "four").getSize() > font(w, "five").getSize());
   }

   @Test
   public void inlineStylesCoverTheirWordsOnOneLine() throws Exception
   {
      HTMLWindow w = Pages.open("plain <b>bold</b> <i>italic</i> <u>under</u> <tt>mono</tt> x<sub>low</sub>"
         + " y<sup>high</sup> <font size=+2 color=#00ff00 face=arial>big</font> <big>bigger</big>"
         + " <small>smaller</small>", 900);
      Font plain = font(w, "plain");
      assertTrue(font(w, "bold").isBold() && !plain.isBold());
      assertTrue(font(w, "italic").isItalic());
      // Underline, subscript and superscript are checked as element attributes, not through the
      // font.
      assertEquals("true", Pages.first(w, "under").m_elem.getAttribute("underline"));
      assertEquals("Monospaced", font(w, "mono").getFamily());
      assertTrue(Pages.first(w, "low").m_elem.isAttributeDefined("subscript"));
      assertTrue(Pages.first(w, "high").m_elem.isAttributeDefined("superscript"));
      assertTrue(font(w, "big").getSize() > plain.getSize());
      // color=#00ff00 equals Color.green (0,255,0), and face=arial maps to the SansSerif family.
      assertEquals(Color.green, ((TextView)Pages.first(w, "big")).m_color);
      assertEquals("SansSerif", font(w, "big").getFamily());
      assertTrue(font(w, "bigger").getSize() > plain.getSize());
      assertTrue(font(w, "smaller").getSize() < plain.getSize());
      // The last word starts above the bottom of the first, so the whole run shares one line.
      Rectangle first = Pages.bounds(w, "plain"), last = Pages.bounds(w, "smaller");
      assertTrue(last.y < first.y + first.height);
   }

   @Test
   public void blocksAlignIndentRuleAndBreak() throws Exception
   {
      HTMLWindow w = Pages.open("<p>left</p><center>centred</center><div align=right>right</div>"
         + "<blockquote>quoted " + LayoutTest.WORDS + "</blockquote><hr width=50%><hr>"
         + "a<br>b<br><br>c<pre>one\n  two</pre><spacer type=horizontal size=60>after"
         + "<spacer type=vertical size=50>", 500);
      Rectangle left = Pages.bounds(w, "left");
      Rectangle centre = Pages.bounds(w, "centred");
      Rectangle right = Pages.bounds(w, "right");
      // The centred word starts more than 100 px right of the left one, and the right-aligned word
      // starts after the centred word ends.
      assertTrue(centre.x > left.x + 100 && right.x > centre.x + centre.width);

      Rectangle quote = Pages.bounds(w, "BlockQuoteView");
      // Every text view inside the blockquote keeps at least 40 px from both of its sides.
      for (View v : Pages.find(Pages.first(w, "BlockQuoteView"), "TextView"))
         assertTrue(v.getBounds().x >= quote.x + 40 && v.getBounds().x + v.getBounds().width <= quote.x + quote.width - 40);

      List<View> rules = Pages.find(Pages.root(w), "HRView");
      Rectangle half = ((HRView)rules.get(0)).m_rule, full = ((HRView)rules.get(1)).m_rule;
      // The width=50% rule is half the full one, within 2 px of rounding, and starts further
      // right.
      assertTrue(Math.abs(half.width * 2 - full.width) <= 2 && half.x > full.x);

      Rectangle a = Pages.bounds(w, "a"), b = Pages.bounds(w, "b"), c = Pages.bounds(w, "c");
      assertTrue(b.y > a.y && a.x == b.x);
      // Two breaks in a row leave an empty line, so c drops by more than the a-to-b step plus half
      // a line.
      assertTrue(c.y - b.y > b.y - a.y + a.height / 2);

      Rectangle one = Pages.bounds(w, "one"), two = Pages.bounds(w, "two");
      // pre keeps the newline, so "two" sits on a lower line than "one".
      assertTrue(two.y > one.y);

      Rectangle spacer = Pages.bounds(w, "SpacerView");
      // The horizontal spacer is exactly 60 wide, and "after" starts where it ends. The second
      // spacer found is the vertical one, 50 tall.
      assertEquals(60, spacer.width);
      assertEquals(spacer.x + 60, Pages.bounds(w, "after").x);
      assertEquals(50, Pages.find(Pages.root(w), "SpacerView").get(1).getBounds().height);
   }

   @Test
   public void listsIndentBulletAndNumber() throws Exception
   {
      HTMLWindow w = Pages.open("<ul><li>outer<ul><li>inner</ul></ul><ol><li>first<li>second</ol>"
         + "<ol start=5><li>fifth</ol><dl><dt>term<dd>definition</dl>", 500);
      assertTrue(Pages.bounds(w, "inner").x > Pages.bounds(w, "outer").x);
      List<View> items = Pages.find(Pages.root(w), "ListItemView");
      // Items in find order are outer, inner, first, second and fifth. Unordered items hold -1,
      // and start=5 begins the count at 5.
      assertEquals(-1, ((ListItemView)items.get(0)).m_orderNum);
      assertEquals(1, ((ListItemView)items.get(2)).m_orderNum);
      assertEquals(2, ((ListItemView)items.get(3)).m_orderNum);
      assertEquals(5, ((ListItemView)items.get(4)).m_orderNum);
      assertTrue(Pages.bounds(w, "definition").x > Pages.bounds(w, "term").x);

      BufferedImage img = Pages.paint(w);
      Rectangle outer = Pages.bounds(w, "outer");
      // More than four black pixels in the 25 px strip left of "outer" show that a bullet was
      // painted.
      assertTrue(Pages.count(img, new Rectangle(outer.x - 25, outer.y, 25, outer.height + 4), Color.black) > 4);
   }

   @Test
   public void bodyColoursMarginsAndBackground() throws Exception
   {
      HTMLWindow w = Pages.open("<body bgcolor=#ffff00 text=#ff0000 link=#0000ff leftmargin=40 topmargin=30>"
         + "words <a href=x.html>link</a></body>", 400);
      Rectangle words = Pages.bounds(w, "words");
      // leftmargin and topmargin place the first word at 40,30.
      assertEquals(40, words.x);
      assertEquals(30, words.y);
      assertEquals(Color.red, ((TextView)Pages.first(w, "words")).m_color);
      assertEquals(Color.blue, ((TextView)Pages.first(w, "link")).m_color);
      BufferedImage img = Pages.paint(w);
      // 30 by 20 is 600 pixels, so the whole corner must be yellow.
      assertTrue(Pages.count(img, new Rectangle(0, 0, 30, 20), Color.yellow) == 600);

      // An 8 by 8 magenta GIF is written to a temporary file to serve as the body background.
      java.io.File gif = java.io.File.createTempFile("tile", ".gif");
      BufferedImage tile = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics g = tile.getGraphics();
      g.setColor(Color.magenta);
      g.fillRect(0, 0, 8, 8);
      javax.imageio.ImageIO.write(tile, "gif", gif);
      w = Pages.open("<body background=\"" + gif.toURI() + "\">words</body>", 400);
      // The pause before painting allows for the image arriving after open returns.
      Thread.sleep(500);
      img = Pages.paint(w);
      // 40 by 40 is 1600 pixels. Far from the 8 px tile's origin, they are magenta only if the
      // tile repeats.
      assertTrue(Pages.count(img, new Rectangle(200, 300, 40, 40), Color.magenta) == 1600);
   }
}
