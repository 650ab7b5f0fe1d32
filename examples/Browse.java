import horst.HTMLWindow;

import java.io.File;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Shows the page given as the argument, a file or a URL, in a window.
 */
public class Browse
{
   public static void main(String[] args) throws Exception
   {
      File file = new File(args[0]);
      URL url = file.exists() ? file.toURI().toURL() : new URL(args[0]);

      JFrame frame = new JFrame(args[0]);
      HTMLWindow window = new HTMLWindow();
      frame.getContentPane().add(window);
      frame.setSize(800, 600);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setVisible(true);
      window.getHTMLPane().openPage(url);
   }
}
