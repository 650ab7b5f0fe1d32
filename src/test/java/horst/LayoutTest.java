/*
 * Checks how HTMLWindow lays out and paints pages. Pages opens HTML strings in a visible frame of
 * a chosen width, and each test then reads the bounds in the view tree or the painted pixels. The
 * tests cover wrapping and relayout after resizing, paragraph alignment, text flowing around
 * floating images, no-break spaces, hit testing and scrolling to an offset, and text and link
 * painting with the keyboard focus box. They also cover pagination of paragraphs, table cells and
 * form fields. Each test opens its own windows, and Pages runs the Swing calls on the event thread
 * and waits for layout.
 */
package horst;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class LayoutTest
{
   /**
    * Filler of short words, long enough to wrap over several lines at the widths used here;
    * TableTest reuses it.
    */
   static final String WORDS = "Lorem ipsum dolor sit amet consectetur adipiscing elit sed do eiusmod "
      + "tempor incididunt ut labore et dolore magna aliqua ut enim ad minim veniam quis nostrud "
      + "exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat";

   /**
    * Counts lines as the number of distinct tops among text views of nonzero width, so several
    * views on one line count once and zero-width views add nothing; for example, tops 10, 10, 27
    * and 44 give three lines.
    */
   static int lines(HTMLWindow w)
   {
      Set<Integer> ys = new HashSet<>();
      for (View v : Pages.find(Pages.root(w), "TextView"))
         if (v.getBounds().width > 0)
            ys.add(v.getBounds().y);
      return ys.size();
   }

   @Test
   public void textWrapsAtThePaneWidthAndRelaysOutTheSame() throws Exception
   {
      // The first layout at 700 px gives the baseline line count and paragraph bounds that later
      // layouts are compared against.
      HTMLWindow w = Pages.open("<p>" + WORDS + "</p>", 700);
      int wide = lines(w);
      Rectangle first = Pages.bounds(w, "ParagraphView");

      // Narrowing the frame to 300 px must force more line breaks than at 700 px.
      Pages.resize(w, 300);
      assertTrue(lines(w) > wide);
      // each half of a split is kept once
      List<?> splits = w.getHTMLPane().getDocument().m_splitVec;
      assertEquals(new HashSet<>(splits).size(), splits.size());
      // Wrapping must keep each text view inside the visible width: no right edge may pass the
      // viewport's extent.
      int paneWidth = w.getViewport().getExtentSize().width;
      for (View v : Pages.find(Pages.root(w), "TextView"))
         assertTrue(v.getBounds().x + v.getBounds().width <= paneWidth);

      // Widening back to 700 px, and then refreshing, must both reproduce the paragraph bounds of
      // the first layout exactly, so splitting and rejoining lines leave no trace.
      Pages.resize(w, 700);
      assertEquals(first, Pages.bounds(w, "ParagraphView"));
      Pages.onEDT(() -> w.getHTMLPane().refreshPage());
      // settle waits for the refreshed layout before the bounds are read again.
      Pages.settle();
      assertEquals(first, Pages.bounds(w, "ParagraphView"));
   }

   @Test
   public void centredAndRightAlignedLines() throws Exception
   {
      HTMLWindow w = Pages.open("<p>left</p><p align=center>middle</p><p align=right>end</p>", 500);
      // Only the first paragraph's bounds are taken; the three paragraphs are assumed to share its
      // x and width.
      Rectangle p = Pages.bounds(w, "ParagraphView");
      Rectangle left = Pages.bounds(w, "left"), mid = Pages.bounds(w, "middle"), end = Pages.bounds(w, "end");
      assertEquals(p.x, left.x);
      // The centred word's midpoint must lie within 2 px of the paragraph's, allowing for integer
      // halving; e.g. a paragraph at x 8 with width 484 has midpoint 250, which a 40 px word at x
      // 230 meets exactly.
      assertTrue(Math.abs(mid.x + mid.width / 2 - (p.x + p.width / 2)) <= 2);
      // The right-aligned word must end within 2 px of the paragraph's right edge.
      assertTrue(p.x + p.width - (end.x + end.width) <= 2);
   }

   @Test
   public void textFlowsBesideFloatingImagesAndBelowThem() throws Exception
   {
      // Two copies of the filler at 400 px run past the 60 px image height, so the first line sits
      // right of the left float and the last line lies below it, back at the left margin.
      HTMLWindow w = Pages.open("<img align=left width=80 height=60>" + WORDS + " " + WORDS, 400);
      Rectangle img = Pages.bounds(w, "ImageView");
      List<View> texts = Pages.find(Pages.root(w), "TextView");
      Rectangle top = texts.get(0).getBounds(), bottom = texts.get(texts.size() - 1).getBounds();
      assertTrue(top.x >= img.x + img.width);
      assertTrue(bottom.y > img.y + img.height);
      assertTrue(bottom.x < img.x + img.width);

      // With the float on the right, the first line must end before the image starts, and the
      // image must sit in the right half of the 400 px frame.
      w = Pages.open("<img align=right width=80 height=60>" + WORDS + " " + WORDS, 400);
      img = Pages.bounds(w, "ImageView");
      top = Pages.find(Pages.root(w), "TextView").get(0).getBounds();
      assertTrue(top.x + top.width <= img.x);
      assertTrue(img.x > 200);
   }

   @Test
   public void wordsJoinedByNoBreakSpacesStayOnOneLine() throws Exception
   {
      // Steps of 7 px from 200 to 319 give eighteen widths, moving the wrap point across the
      // joined words.
      for (int width = 200; width < 320; width += 7)
      {
         HTMLWindow w = Pages.open("<p>" + WORDS + " joined&nbsp;together&nbsp;here</p>", width);
         // Holds the top of the last text view whose text ends in joined; together and here must
         // share that top, so no break falls at either no-break space.
         int y = -1;
         for (View v : Pages.find(Pages.root(w), "TextView"))
            if (new String(v.m_elem.getCharData()).endsWith("joined"))
               y = v.getBounds().y;
         assertEquals(y, Pages.bounds(w, "together").y);
         assertEquals(y, Pages.bounds(w, "here").y);
      }
   }

   @Test
   public void hitTestingAndScrollingToAPosition() throws Exception
   {
      StringBuilder html = new StringBuilder();
      // Sixty short paragraphs make the page much taller than the 400 px frame, leaving room to
      // scroll.
      for (int i = 0; i < 60; i++)
         html.append("<p>para").append(i).append("</p>");
      HTMLWindow w = Pages.open(html.toString(), 400);
      View v = Pages.first(w, "para3");
      Rectangle r = v.getBounds();
      // A point just inside para3 maps back to that view's element, while a point 300 px further
      // right, past the short word, maps to nothing.
      assertSame(v.m_elem, w.getHTMLPane().viewToModel(r.x + 1, r.y + 1));
      assertNull(w.getHTMLPane().viewToModel(r.x + 300, r.y + 1));

      // Scrolling to para50's start offset must move the viewport more than 200 px below para3.
      Pages.onEDT(() -> w.scrollToPosition(Pages.first(w, "para50").m_elem.m_p0));
      assertTrue(w.getViewport().getViewPosition().y > r.y + 200);
   }

   @Test
   public void paintsTextInItsColoursAndLinksUnderlinedWithAFocusBox() throws Exception
   {
      HTMLWindow w = Pages.open("<body link=#0000ff><font color=#ff0000>red words</font> "
         + "<a href=x.html>link</a></body>", 400);
      BufferedImage img = Pages.paint(w);
      // The red font must yield more than five pure red pixels inside the text's box.
      assertTrue(Pages.count(img, Pages.bounds(w, "red words"), Color.red) > 5);
      Rectangle link = Pages.bounds(w, "link");
      int descent = Pages.first(w, "link").getDescent();
      // The underline is probed as a 1 px row half the font descent below the text box; e.g. a box
      // at y 20 of height 15 with descent 4 puts it at y 37, and all but one pixel of that row
      // must be the body's blue link colour.
      Rectangle underline = new Rectangle(link.x, link.y + link.height + descent / 2, link.width, 1);
      assertTrue(Pages.count(img, underline, Color.blue) >= link.width - 1);

      HTMLPane pane = w.getHTMLPane();
      // A Tab press moves keyboard focus to the link; afterwards more than a third of the top row
      // of the link's box must be black, drawn by the focus box.
      Pages.onEDT(() -> pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t')));
      img = Pages.paint(w);
      Rectangle box = new Rectangle(link.x, link.y, link.width, 1);
      assertTrue(Pages.count(img, box, Color.black) > link.width / 3);
   }

   @Test
   public void paginationMovesLinesOffPageBreaks() throws Exception
   {
      StringBuilder html = new StringBuilder();
      for (int i = 0; i < 40; i++)
         html.append("<p>").append(WORDS).append("</p>");
      HTMLWindow w = Pages.open(html.toString(), 500);
      HTMLPane pane = w.getHTMLPane();
      Rectangle screen = Pages.bounds(w, "ParagraphView");

      // Array slots let the EDT lambda hand both page counts back.
      int[] pages = new int[2];
      Pages.onEDT(() ->
      {
         pages[0] = pane.getNumPages(400, 600);
         pages[1] = pane.getNumPages(400, 300);
      });
      assertTrue(pages[1] > pages[0]);

      // After paginating, each text view's top is passed to setPageBreak, and the view must not
      // overlap the resulting pageBreak rectangle, so no line straddles a break.
      Pages.onEDT(() -> pane.paginate(400, 300));
      LayoutInfo info = pane.m_layoutInfo;
      for (View v : Pages.find(Pages.root(w), "TextView"))
      {
         info.setPageBreak(v.getBounds().y);
         assertFalse(v.getBounds().intersects(info.pageBreak));
      }

      java.awt.Image[] page = new java.awt.Image[1];
      // Page 2 is drawn into an RGB copy so its pixels can be read; it must hold something besides
      // white.
      Pages.onEDT(() -> page[0] = pane.getPageImage(2, 400, 300));
      BufferedImage copy = new BufferedImage(page[0].getWidth(null), page[0].getHeight(null), BufferedImage.TYPE_INT_RGB);
      copy.getGraphics().drawImage(page[0], 0, 0, null);
      assertTrue(Pages.count(copy, new Rectangle(0, 0, copy.getWidth(), copy.getHeight()), Color.white)
                 < copy.getWidth() * copy.getHeight());

      // Removing pagination must restore the first paragraph to its on-screen bounds.
      Pages.onEDT(() -> pane.removePagination());
      Pages.settle();
      assertEquals(screen, Pages.bounds(w, "ParagraphView"));

      // blank lines in a cell keep their height on a page
      HTMLWindow blank = Pages.open("<table><tr><td>a<br><br><br>b</td></tr></table>", 500);
      // The top of b must not move when the table is paginated.
      int y = Pages.bounds(blank, "b").y;
      Pages.onEDT(() -> blank.getHTMLPane().paginate(400, 300));
      assertEquals(y, Pages.bounds(blank, "b").y);

      // a field on a later page than the pane shows is drawn on that page's image
      HTMLWindow form = Pages.open("<form>" + html + "<input value=last></form>", 500);
      View field = Pages.first(form, "ComponentView");
      Pages.onEDT(() -> form.getHTMLPane().paginate(400, 300));
      // The bounds are copied after paginating, so they reflect the paginated layout.
      Rectangle f = new Rectangle(field.getBounds());
      LayoutInfo paged = form.getHTMLPane().m_layoutInfo;
      // One page plus its break covers span pixels, so the field's 1-based page is f.y / span + 1;
      // e.g. span 320 and f.y 700 give page 3, and translating up by 640 puts the field at y 60 in
      // that page's image.
      int span = paged.pageHeight + paged.pageBreakHeight;
      int pg = f.y / span + 1;
      assertTrue(pg > 1);
      Pages.onEDT(() -> page[0] = form.getHTMLPane().getPageImage(pg, 400, 300));
      BufferedImage last = new BufferedImage(page[0].getWidth(null), page[0].getHeight(null), BufferedImage.TYPE_INT_RGB);
      last.getGraphics().drawImage(page[0], 0, 0, null);
      f.translate(0, -(pg - 1) * span);
      assertTrue(Pages.count(last, f, Color.white) < f.width * f.height);
   }
}
