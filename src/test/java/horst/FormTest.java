/*
 * Drives HTML forms end to end against a local HTTP server that is started on a free port for each
 * test. The server queues the method, path with query, and body of each request except /img.png,
 * which gets a 7-by-9 PNG. It answers every other request with a page titled Done. A test opens a
 * page under m_base, finds field components through the first form's processor, and submits with a
 * synthetic click, a key event or a Robot. It then uses answered to wait for the queued request
 * and for the Done page before checking what was sent.
 */
package horst;

import static org.junit.Assert.*;

import horst.controls.ImageButton;
import horst.controls.o2.O2Checkbox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FormTest
{
  HttpServer m_server;
  String m_base;
  /** method, path?query, body of each request but the image's */
  BlockingQueue<String[]> m_requests = new LinkedBlockingQueue<String[]>();
  JFrame m_frame;
  HTMLPane m_pane;

  @Before
  public void setUp() throws Exception
  {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // The 7-by-9 size lets imageButtonSubmits check that an image input takes on its image's size.
    ImageIO.write(new BufferedImage(7, 9, BufferedImage.TYPE_INT_RGB), "png", png);
    final byte[] img = png.toByteArray();

    // Port 0 lets the system pick a free port, which is read back into m_base.
    m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    m_server.createContext("/", (HttpExchange ex) -> {
      byte[] body = ex.getRequestBody().readAllBytes();
      byte[] answer = img;
      // Image fetches stay out of m_requests, so the queue holds only form submissions.
      if (!ex.getRequestURI().getPath().equals("/img.png"))
      {
        m_requests.add(new String[] { ex.getRequestMethod(), ex.getRequestURI().toString(),
                                      new String(body, "ISO-8859-1") });
        answer = "<html><head><title>Done</title></head><body>ok</body></html>".getBytes();
        ex.getResponseHeaders().set("Content-Type", "text/html");
      }
      // Sending the exact length gives the client a fixed-length body.
      ex.sendResponseHeaders(200, answer.length);
      ex.getResponseBody().write(answer);
      ex.close();
    });
    m_server.start();
    m_base = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";

    HTMLWindow window = new HTMLWindow();
    m_pane = window.getHTMLPane();
    m_frame = new JFrame();
    m_frame.getContentPane().add(window);
    m_frame.setSize(500, 400);
    m_frame.setVisible(true);
  }

  @After
  public void tearDown()
  {
    m_frame.dispose();
    m_server.stop(0);
  }

  void open(String body) throws Exception
  {
    // Relative actions such as /post resolve against this URL and so reach the local server.
    m_pane.syncOpenPage(new StringReader("<html><head><title>Form</title></head><body>"
                                         + body + "</body></html>"), new URL(m_base + "page.html"));
  }

  /** The component of the first form's field named name. */
  Component field(String name)
  {
    // Only the first form is searched. Each element in its component list carries the field's name
    // attribute and its Swing component under the key component.
    FormProcessor form = (FormProcessor) m_pane.getDocument().getFormProcessors().firstElement();
    for (Enumeration e = form.getComponents().elements(); e.hasMoreElements();)
    {
      Element elem = (Element) e.nextElement();
      if (name.equals(elem.getAttribute("name")))
        return (Component) elem.getAttribute("component");
    }
    return null;
  }

  void click(final Component c) throws Exception
  {
    // A press and release of button 1 at (1,1), dispatched on the event thread, act as a click
    // without moving the real mouse.
    SwingUtilities.invokeAndWait(() -> {
      long now = System.currentTimeMillis();
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, 0, 1, 1, 1, false,
                                     MouseEvent.BUTTON1));
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, 1, 1, 1, false,
                                     MouseEvent.BUTTON1));
    });
  }

  /** Waits for the request and for the page the server answers. */
  String[] answered() throws Exception
  {
    // Waits up to 10 seconds for the request. It then polls the title up to 100 times, 100 ms
    // apart, because the answer page arrives after the server has queued the request.
    String[] request = m_requests.poll(10, TimeUnit.SECONDS);
    assertNotNull("no request", request);
    for (int i = 0; i < 100 && !"Done".equals(title()); i++)
      Thread.sleep(100);
    assertEquals("Done", title());
    return request;
  }

  /** The document is null while a page is being loaded. */
  String title()
  {
    HTMLDocument doc = m_pane.getDocument();
    return doc == null ? null : doc.getTitle();
  }

  @Test
  public void postSendsFieldsAndShowsAnswer() throws Exception
  {
    open("<form method=post action=\"/post\">"
         + "<input name=q value=\"a\"><input type=password name=pw value=pass>"
         + "<input type=hidden name=h value=hid><input type=checkbox name=c value=1 checked>"
         + "<input type=radio name=r value=x checked><input type=radio name=r value=y>"
         + "<select name=s><option value=one>One</option><option selected>Two</option></select>"
         + "<input type=submit name=go value=Send></form>");
    // The first element named r is the x radio, which starts checked.
    O2Checkbox x = (O2Checkbox) field("r");
    assertTrue(x.getState() && ((O2Checkbox) field("c")).getState());
    ((TextInput) field("q")).setText("hello world");

    // the radios of one name share a group: choosing y turns x off
    FormProcessor form = (FormProcessor) m_pane.getDocument().getFormProcessors().firstElement();
    // Index 5 is the y radio, because q, pw, h, c and x come before it in the form's list.
    O2Checkbox y = (O2Checkbox) ((Element) form.getComponents().elementAt(5)).getAttribute("component");
    click(y);
    assertTrue(y.getState());
    assertFalse(x.getState());

    click(field("go"));
    String[] request = answered();
    assertEquals("POST", request[0]);
    assertEquals("/post", request[1]);
    // Wrapping the body in & lets each pair match whole wherever it falls. For example,
    // q=hello+world shows the space encoded as +.
    String body = "&" + request[2] + "&";
    for (String pair : new String[] { "q=hello+world", "pw=pass", "h=hid", "c=1", "s=Two" })
      assertTrue(body, body.contains("&" + pair + "&"));
    // The submit button's own name is expected to be absent from the body.
    assertFalse(body, body.contains("go="));
  }

  @Test
  public void getSendsQueryString() throws Exception
  {
    // Without a method the form sends GET. Fields go into the query in order, a b becomes a+b, and
    // the selected option is sent by its value, v2.
    open("<form action=\"/find\"><input name=q value=\"a b\">"
         + "<select name=s><option>One<option value=v2 selected>Two</select>"
         + "<input type=submit name=go></form>");
    click(field("go"));
    String[] request = answered();
    assertEquals("GET", request[0]);
    assertEquals("/find?q=a+b&s=v2", request[1]);
  }

  @Test
  public void imageButtonSubmits() throws Exception
  {
    // The image input adds nothing to the query, so only q=v is expected.
    open("<form action=\"/img\"><input name=q value=v><input type=image name=i src=\"img.png\"></form>");
    ImageButton button = (ImageButton) field("i");
    assertEquals(new Dimension(7, 9), button.getPreferredSize());
    click(button);
    assertEquals("/img?q=v", answered()[1]);
  }

  @Test
  public void enterInTextFieldSubmits() throws Exception
  {
    open("<form action=\"/enter\"><input name=q value=v></form>");
    final Component q = field("q");
    // Enter reaches the text field as a key release, which the test expects to submit the form.
    SwingUtilities.invokeAndWait(() -> q.dispatchEvent(
        new KeyEvent(q, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                     KeyEvent.VK_ENTER, '\n')));
    assertEquals("/enter?q=v", answered()[1]);
  }

  @Test
  public void fieldsStayShownWhileOneHasTheCaret() throws Exception
  {
    // Clicking into b and typing x must put the text only in b, and no field may receive a
    // componentHidden event while b holds the caret.
    open("<form action=\"/f\"><input name=a><input name=b><input name=c></form>");
    Component[] fields = { field("a"), field("b"), field("c") };
    int[] hidden = new int[1];
    for (Component f : fields)
      f.addComponentListener(new ComponentAdapter() {
        public void componentHidden(ComponentEvent e) { hidden[0]++; }
      });
    // A Robot sends real input so that focus and the caret come from the system; the one-second
    // pause gives focus time to arrive before typing.
    Robot robot = new Robot();
    robot.setAutoDelay(20);
    Point p = fields[1].getLocationOnScreen();
    robot.mouseMove(p.x + 5, p.y + 5);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    Thread.sleep(1000);
    robot.keyPress(KeyEvent.VK_X);
    robot.keyRelease(KeyEvent.VK_X);
    Pages.settle();
    assertEquals(0, hidden[0]);
    for (Component f : fields)
      assertTrue(f.isVisible());
    assertEquals("x", ((TextInput) fields[1]).getText());
    assertEquals("", ((TextInput) fields[0]).getText());
  }

  @Test
  public void formWithoutActionSubmitsNothing() throws Exception
  {
    open("<form method=post><input name=q value=v><input type=submit name=go></form>");
    // a POST goes out on the event thread itself, so it would be queued once the click is done
    click(field("go"));
    assertTrue(m_requests.isEmpty());
    assertEquals("Form", title());
  }
}
