/*
 * Checks table layout in HTMLWindow: cells lining up in columns with row and column spans, and
 * percentage, fixed and content-driven widths with nowrap. It also covers nested tables, borders,
 * spacing and padding, background colours, floating and centred tables, and pagination that keeps
 * rows off page breaks. The helpers index TableCell views in tree order, so a nested table's cells
 * follow the cell that holds them. Edges and line counts are measured from view bounds.
 */
package horst;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class TableTest
{
   static List<View> cells(HTMLWindow w)
   {
      // Depth-first order: in the nested test the outer first cell is 0, the inner cells are 1 and
      // 2, and the outer right cell is 3.
      return Pages.find(Pages.root(w), "TableCell");
   }

   static Rectangle cell(HTMLWindow w, int i)
   {
      return new Rectangle(cells(w).get(i).getBounds());
   }

   static int right(Rectangle r)
   {
      return r.x + r.width;
   }

   static int bottom(Rectangle r)
   {
      return r.y + r.height;
   }

   /** How many lines the text of cell i takes. */
   static int lines(HTMLWindow w, int i)
   {
      Set<Integer> ys = new HashSet<>();
      for (View v : Pages.find(cells(w).get(i), "TextView"))
         if (v.getBounds().width > 0)
            ys.add(v.getBounds().y);
      return ys.size();
   }

   @Test
   public void cellsLineUpInColumnsAndSpanningCellsCoverTheirColumnsAndRows() throws Exception
   {
      // Cells in tree order: 0 to 2 the header cells, 3 tall, 4 wide, 5 a, 6 the long text.
      HTMLWindow w = Pages.open("<table border=1><tr><th>one</th><th>two</th><th>three</th></tr>"
         + "<tr><td rowspan=2>tall</td><td colspan=2>wide</td></tr>"
         + "<tr><td>a</td><td>much longer text</td></tr></table>", 600);
      Rectangle one = cell(w, 0), two = cell(w, 1), three = cell(w, 2);
      Rectangle tall = cell(w, 3), wide = cell(w, 4), a = cell(w, 5), b = cell(w, 6);
      // th cells use a bold font.
      assertTrue(Pages.first(w, "one").getFont().isBold());
      assertEquals(one.x, tall.x);
      assertEquals(two.x, wide.x);
      // wide spans columns two and three, so it ends where three ends.
      assertEquals(right(three), right(wide));
      // the row span pushes a and b one column right
      assertEquals(two.x, a.x);
      assertEquals(three.x, b.x);
      assertEquals(three.width, b.width);
      assertEquals(tall.y, wide.y);
      // tall spans both lower rows, so it ends with the last row.
      assertEquals(bottom(b), bottom(tall));
      assertTrue(a.y > bottom(wide));
      assertEquals(one.y, three.y);
      assertEquals(one.height, three.height);
      Rectangle text = Pages.bounds(w, "wide");
      // Hit testing reaches text inside a cell.
      assertSame(Pages.first(w, "wide").m_elem, w.getHTMLPane().viewToModel(text.x + 1, text.y + 1));
   }

   @Test
   public void widthsFollowThePaneOrStayAndNowrapCellsDoNotWrap() throws Exception
   {
      // Cells: 0 in the 100% table, 1 in the 250 px table, 2 the nowrap filler, 3 the wrapping
      // filler.
      HTMLWindow w = Pages.open("<table width=100%><tr><td>x</td></tr></table>"
         + "<table width=250><tr><td>y</td></tr></table>"
         + "<table><tr><td nowrap>" + LayoutTest.WORDS + "</td><td>" + LayoutTest.WORDS + "</td></tr></table>", 600);
      List<View> tables = Pages.find(Pages.root(w), "TableView");
      Rectangle full = new Rectangle(tables.get(0).getBounds());
      // width=100% fills the viewport exactly.
      assertEquals(w.getViewport().getExtentSize().width, full.width);
      assertEquals(250, tables.get(1).getBounds().width);
      assertTrue(full.width > 250);
      // the content's minimum keeps the last table wider than the pane
      assertTrue(tables.get(2).getBounds().width > full.width);
      assertEquals(1, lines(w, 2));
      assertTrue(lines(w, 3) > 1);

      // At 400 px the percentage table shrinks with the pane, while the fixed one keeps 250 px and
      // the nowrap cell still takes one line.
      Pages.resize(w, 400);
      tables = Pages.find(Pages.root(w), "TableView");
      assertEquals(w.getViewport().getExtentSize().width, tables.get(0).getBounds().width);
      assertTrue(tables.get(0).getBounds().width < full.width);
      assertEquals(250, tables.get(1).getBounds().width);
      assertEquals(1, lines(w, 2));

      Pages.resize(w, 200);
      // Even at 200 px the fixed width holds, leaving the table wider than the pane.
      assertEquals(250, Pages.find(Pages.root(w), "TableView").get(1).getBounds().width);
   }

   @Test
   public void nestedTablesBordersSpacingAndBackgrounds() throws Exception
   {
      HTMLWindow w = Pages.open("<table border=1><tr><td>outer<table border=1><tr><td>in1</td><td>in2</td></tr></table>"
         + "</td><td>right</td></tr></table>"
         + "<table cellspacing=0 cellpadding=0><tr><td>a</td><td>b</td></tr></table>"
         + "<table border=5 cellspacing=10 cellpadding=0><tr><td>a</td><td>b</td></tr></table>"
         + "<table bgcolor=#ff0000 cellspacing=8><tr bgcolor=#00ff00><td>green</td><td bgcolor=#0000ff>blue</td></tr></table>", 600);
      List<View> tables = Pages.find(Pages.root(w), "TableView");
      // Tables in tree order: 0 outer, 1 inner, 2 without spacing or padding, 3 with border 5 and
      // spacing 10, 4 the coloured one.
      Rectangle outerCell = cell(w, 0), inner = new Rectangle(tables.get(1).getBounds());
      assertTrue(outerCell.contains(inner));
      assertTrue(cell(w, 2).x > right(cell(w, 1)));
      assertTrue(cell(w, 3).x > right(inner));

      Rectangle tight = tables.get(2).getBounds(), spaced = tables.get(3).getBounds();
      // With spacing and padding at zero, the cells touch each other and the table edge.
      assertEquals(tight.x, cell(w, 4).x);
      assertEquals(right(cell(w, 4)), cell(w, 5).x);
      // Border 5 plus spacing 10 places the first cell 15 px in, the second cell 10 px after the
      // first and the table's bottom 15 px below the cells; each bordered cell is 2 px wider than
      // the same unbordered one.
      assertEquals(spaced.x + 15, cell(w, 6).x);
      assertEquals(right(cell(w, 6)) + 10, cell(w, 7).x);
      assertEquals(cell(w, 4).width + 2, cell(w, 6).width);
      assertEquals(bottom(cell(w, 6)) + 15, bottom(spaced));

      BufferedImage img = Pages.paint(w);
      Rectangle green = cell(w, 8), blue = cell(w, 9);
      // The red table background shows in the spacing, the green row background fills the first
      // cell, and the blue cell background overrides the row's green.
      assertTrue(Pages.count(img, tables.get(4).getBounds(), Color.red) > 0);
      assertEquals(0, Pages.count(img, green, Color.red));
      assertTrue(Pages.count(img, green, Color.green) > 0);
      assertTrue(Pages.count(img, blue, Color.blue) > 0);
      assertEquals(0, Pages.count(img, blue, Color.green));
   }

   @Test
   public void alignedTablesFloatOrCentre() throws Exception
   {
      HTMLWindow w = Pages.open("<table align=right border=1><tr><td>floating</td></tr></table>" + LayoutTest.WORDS
         + "<table align=center border=1><tr><td>middle</td></tr></table>", 500);
      List<View> tables = Pages.find(Pages.root(w), "TableView");
      // The floating table's parent holds the text as its second child.
      View parent = tables.get(0).m_parent;
      Rectangle body = parent.getBounds(), floating = tables.get(0).getBounds(), mid = tables.get(1).getBounds();
      Rectangle text = parent.m_children[1].getBounds();
      // Text beside the right float starts level with it and ends before it, and the float ends at
      // the parent's right inset.
      assertEquals(text.y, floating.y);
      assertTrue(right(text) <= floating.x);
      assertEquals(right(body) - parent.m_insets.right, right(floating));
      // The centred table's midpoint must lie within 2 px of the parent's midpoint.
      assertTrue(Math.abs(mid.x + mid.width / 2 - (body.x + body.width / 2)) <= 2);
   }

   @Test
   public void paginationMovesRowsOffPageBreaks() throws Exception
   {
      // A first cell spanning all 40 rows sits beside rows 1 to 39 of two lines each, so the
      // table's row views are table.m_children 0 to 39.
      StringBuilder html = new StringBuilder("<table border=1><tr><td rowspan=40>span</td><td>row0</td></tr>");
      for (int i = 1; i < 40; i++)
         html.append("<tr><td>row").append(i).append("<br>second line</td></tr>");
      HTMLWindow w = Pages.open(html + "</table>", 500);
      HTMLPane pane = w.getHTMLPane();
      int screenHeight = Pages.bounds(w, "TableView").height;

      Pages.onEDT(() -> pane.paginate(400, 300));
      LayoutInfo info = pane.m_layoutInfo;
      View table = Pages.first(w, "TableView");
      // Counts rows whose top lies more than 2 px below the previous row's bottom, a gap that only
      // a move past a break would leave.
      int moved = 0;
      for (int i = 0; i < table.m_children.length; i++)
      {
         Rectangle row = table.m_children[i].getBounds();
         info.setPageBreak(row.y);
         assertFalse(row.intersects(info.pageBreak));
         if (i > 0 && row.y > bottom(table.m_children[i - 1].getBounds()) + 2)
            moved++;
      }
      assertTrue(moved > 0);
      assertTrue(table.getBounds().height > screenHeight);
      Rectangle last = table.m_children[39].getBounds();
      // The spanning cell grows with the moved rows and ends with the last row.
      assertEquals(bottom(last), bottom(cell(w, 0)));

      // a row taller than a page stays whole; the short rows after it still keep off the breaks
      html = new StringBuilder("<table><tr><td>row0</td></tr><tr><td>" + "tall<br>".repeat(40) + "</td></tr>");
      // Rows 2 to 26 follow the tall row, 27 rows in all.
      for (int i = 2; i < 27; i++)
         html.append("<tr><td>row").append(i).append("</td></tr>");
      HTMLWindow t = Pages.open(html + "</table>", 500);
      Pages.onEDT(() -> t.getHTMLPane().paginate(400, 300));
      info = t.getHTMLPane().m_layoutInfo;
      table = Pages.first(t, "TableView");
      // The second row, with 40 lines, is taller than a 300 px page.
      assertTrue(table.m_children[1].getBounds().height > 300);
      for (int i = 2; i < table.m_children.length; i++)
      {
         Rectangle row = table.m_children[i].getBounds();
         info.setPageBreak(row.y);
         assertFalse("row " + i, row.intersects(info.pageBreak));
      }
   }
}
