/*
 * Test helpers that open HTML strings in an HTMLWindow inside a visible JFrame, run code on the
 * Swing event thread with checked exceptions passed back, wait for layout, find views by class
 * name or text, and count pixels of a colour. open and resize call settle themselves; other
 * callers call it after changes that lay the page out again.
 */
package horst;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Opens test pages as the library's host would: an HTMLWindow in a JFrame.
 */
class Pages
{
   static HTMLWindow open(String html, int width) throws Exception
   {
      // One-element arrays carry values out of the EDT lambdas.
      HTMLWindow[] w = new HTMLWindow[1];
      onEDT(() ->
      {
         JFrame frame = new JFrame();
         w[0] = new HTMLWindow();
         frame.getContentPane().add(w[0]);
         frame.setSize(width, 400);
         frame.setVisible(true);
         // The base URL is page.html in the working directory, and relative references on the page
         // resolve against it.
         w[0].getHTMLPane().syncOpenPage(new StringReader(html), new File("page.html").toURI().toURL());
      });
      settle();
      return w[0];
   }

   static void onEDT(ThrowingRunnable r) throws Exception
   {
      // An exception from r is stored and rethrown on the calling thread; an Error such as a
      // failed assertion escapes the catch and reaches the caller wrapped in the
      // InvocationTargetException of invokeAndWait.
      Exception[] ex = new Exception[1];
      SwingUtilities.invokeAndWait(() ->
      {
         try
         {
            r.run();
         }
         catch (Exception e)
         {
            ex[0] = e;
         }
      });
      if (ex[0] != null)
         throw ex[0];
   }

   /**
    * Lets the window lay the page out and paint it.
    */
   static void settle() throws Exception
   {
      for (int i = 0; i < 3; i++)
      {
         Thread.sleep(100);
         // The empty task returns only after the events queued before it have run.
         onEDT(() -> {});
      }
   }

   static void resize(HTMLWindow w, int width) throws Exception
   {
      onEDT(() -> SwingUtilities.getWindowAncestor(w).setSize(width, 400));
      settle();
   }

   static View root(HTMLWindow w)
   {
      return w.getHTMLPane().m_rootView;
   }

   /**
    * The views under v whose text, or whose class name, is the one given, in tree order.
    */
   static List<View> find(View v, String textOrClass)
   {
      List<View> found = new ArrayList<>();
      collect(v, textOrClass, found);
      return found;
   }

   private static void collect(View v, String key, List<View> found)
   {
      // Class names must match exactly, so subclasses do not count; text matches only TextViews,
      // compared after trimming.
      if (v.getClass().getSimpleName().equals(key) ||
          (v instanceof TextView && new String(v.m_elem.getCharData()).trim().equals(key)))
         found.add(v);
      for (View c : v.m_children)
         collect(c, key, found);
   }

   static View first(HTMLWindow w, String textOrClass)
   {
      return find(root(w), textOrClass).get(0);
   }

   static Rectangle bounds(HTMLWindow w, String textOrClass)
   {
      // A copy, so a later relayout cannot change the caller's rectangle.
      return new Rectangle(first(w, textOrClass).getBounds());
   }

   static BufferedImage paint(HTMLWindow w) throws Exception
   {
      HTMLPane pane = w.getHTMLPane();
      BufferedImage img = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
      onEDT(() -> pane.paint(img.getGraphics()));
      return img;
   }

   /**
    * How many pixels of the colour lie inside r.
    */
   static int count(BufferedImage img, Rectangle r, java.awt.Color c)
   {
      int n = 0;
      for (int y = Math.max(0, r.y); y < Math.min(img.getHeight(), r.y + r.height); y++)
         for (int x = Math.max(0, r.x); x < Math.min(img.getWidth(), r.x + r.width); x++)
            if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff))
               n++;
      return n;
   }

   interface ThrowingRunnable
   {
      void run() throws Exception;
   }
}
