/*
 * Opens a small page through Pages and expects a root view of non-zero size, and expects find to
 * return a position for present text and -1 for absent text.
 */
package horst;

import static org.junit.Assert.*;

import org.junit.Test;

public class BuildTest
{
   @Test
   public void aPageOpensLaysOutAndCanBeSearched() throws Exception
   {
      HTMLWindow w = Pages.open("<html><body><p>Hello <b>wide</b> world</p></body></html>", 400);
      assertTrue(Pages.root(w).getBounds().width > 0 && Pages.root(w).getBounds().height > 0);
      int[] pos = new int[2];
      Pages.onEDT(() ->
      {
         pos[0] = w.find("world");
         pos[1] = w.find("absent");
      });
      assertTrue(pos[0] >= 0);
      assertEquals(-1, pos[1]);
   }
}
