/*
 * Checks how HTMLDocument is built from HTML. It covers the element tree, title, refresh and base
 * URLs, fonts and colours, anchors, maps, forms, charsets, plain text, writing back out, and
 * recovery from bad markup. Each test parses pages through one HTMLPane that is created lazily in
 * a visible frame. It then compares the bracketed string from dump with an expected form, or finds
 * text elements with text. String pages resolve links against BASE, while the charset test serves
 * its pages from a local HTTP server.
 */
package horst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

public class HTMLDocumentTest
{
  private static final String BASE = "http://127.0.0.1/dir/page.html";

  private JFrame m_frame;
  private HTMLPane m_pane;

  @After
  public void tearDown()
  {
    if (m_frame != null)
      m_frame.dispose();
  }

  private HTMLPane pane()
  {
    // Created once per test, so several opens in one test reuse the same window.
    if (m_pane == null)
    {
      HTMLWindow w = new HTMLWindow();
      m_frame = new JFrame();
      m_frame.getContentPane().add(w);
      m_frame.setSize(600, 400);
      m_frame.setVisible(true);
      m_pane = w.getHTMLPane();
    }
    return m_pane;
  }

  private HTMLDocument open(String html) throws Exception
  {
    pane().syncOpenPage(new StringReader(html), new URL(BASE));
    return m_pane.getDocument();
  }

  /** The tree as names, with text in quotes and &nbsp; as nbsp. */
  private static String dump(Element e)
  {
    // Leaves appear as bare names and children as a space-separated list in brackets, so a
    // paragraph holding a gives html[p["a"]].
    if (e.getType() == 9)
      return "\"" + new String(e.getCharData()) + "\"";
    String s = e.getType() == 101 ? "nbsp" : e.getName();
    if (e.getElementCount() == 0)
      return s;
    s += "[";
    for (int i = 0; i < e.getElementCount(); i++)
      s += (i > 0 ? " " : "") + dump(e.getElementAt(i));
    return s + "]";
  }

  /** The first text element holding str, give or take white space at its ends. */
  private static Element text(Element e, String str)
  {
    // Searches depth first, so the first match in tree order wins.
    if (e.getType() == 9 && new String(e.getCharData()).trim().equals(str))
      return e;
    for (int i = 0; i < e.getElementCount(); i++)
    {
      Element found = text(e.getElementAt(i), str);
      if (found != null)
        return found;
    }
    return null;
  }

  @Test
  public void buildsTreeFromPage() throws Exception
  {
    HTMLDocument doc = open(
        "<!DOCTYPE html>\n<html><head><title>Test\n  Page</title>\n"
        + "<meta http-equiv=\"Refresh\" content=\"5; URL=Next.html\">\n"
        + "<script>document.write('<p>hidden</p>');</SCRIPT>\n"
        + "<style>p { color: red }</style>\n</head>\n<body link=#00ff00>\n"
        + "<p>Plain   <font color=\"#ff0000\" size=+2>red</font> <a href='b.html'>link</a></p>\n"
        + "<ul><li>one<li>two<ol><li>inner</ol></ul>\n"
        + "<table><tr><td>a<td>b<tr><td>c</table>\n"
        + "<pre>\nx  y\r\nz</pre>\n"
        + "<p>&lt;&amp;&gt;&nbsp;&eacute;&#65;&#x42;&bogus;</p>\n"
        + "<a name=top>top</a> <map name=m><area href=a.html coords=0,0,5,5></map>\n"
        + "<form action=/go><input name=q><select name=s><option>A<option>B</select></form>\n"
        + "<p><b>bold <span>span</span> still</b></p>\n"
        + "</body></html>\n");
    Element root = doc.getRootElement();
    String tree = dump(root);

    // The line break and the spaces inside the title collapse to a single space.
    assertEquals("Test Page", doc.getTitle());
    // URL=Next.html in the refresh content resolves against BASE.
    assertEquals(new URL("http://127.0.0.1/dir/Next.html"), doc.m_refreshURL);
    // The contents of script and style must not reach the tree.
    assertFalse(tree, tree.contains("hidden") || tree.contains("color"));
    // The head yields only meta, runs of spaces collapse, and list items, cells and rows close
    // implicitly.
    assertTrue(tree, tree.startsWith("html[meta body[p[\"Plain \" font[\"red\"] \" \" a[\"link\"]]"));
    assertTrue(tree, tree.contains("ul[li[\"one\"] li[\"two\" ol[li[\"inner\"]]]]"));
    assertTrue(tree, tree.contains("table[tr[td[\"a\"] td[\"b\"]] tr[td[\"c\"]]]"));
    // Inside pre, spaces are kept, the newline right after the tag is dropped, and CRLF becomes a
    // br element.
    assertTrue(tree, tree.contains("pre[\"x  y\" br \"z\"]"));
    // Named, decimal and hex references decode, and &nbsp; becomes its own element. The unknown
    // &bogus; stays as written.
    assertTrue(tree, tree.contains("p[\"<&>\" nbsp \"\u00e9AB&bogus;\"]"));

    Element plain = text(root, "Plain");
    Element red = text(root, "red");
    assertEquals(Color.red, red.getAttribute("textcolor"));
    // size=+2 has to make red larger than the plain body text.
    assertTrue(red.getFont().getSize() > plain.getFont().getSize());
    Element link = text(root, "link");
    assertEquals("http://127.0.0.1/dir/b.html", link.getAttribute("href"));
    // The link colour comes from the body's link=#00ff00.
    assertEquals(Color.green, link.getAttribute("textcolor"));
    assertEquals(Font.MONOSPACED, text(root, "x  y").getFont().getFamily());
    // Bold from b carries through the nested span to the text after it.
    assertTrue(text(root, "still").getFont().isBold());

    assertNotNull(doc.getAnchor("top"));
    Element map = (Element) doc.getMapElements().nextElement();
    assertEquals(map, doc.getMapElement(map.getElementAt(0)));
    assertEquals(1, doc.getFormProcessors().size());
    FormProcessor form = (FormProcessor) doc.getFormProcessors().elementAt(0);
    // Only the input and the select are counted as the form's components.
    assertEquals(2, form.m_comps.size());
  }

  @Test
  public void parsesConnectionWithCharsetBaseAndPlainText() throws Exception
  {
    // Port 0 picks a free port. Paths ending in .txt are served as text/plain, and all others as
    // ISO-8859-1 HTML.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    final String host = "http://127.0.0.1:" + server.getAddress().getPort();
    final String html = "<html><head><base href=\"" + host + "/sub/\" target=main></head>"
        + "<body><a href=x.html>K\u00e4se</a></body></html>";
    server.createContext("/", ex -> {
      boolean bPlain = ex.getRequestURI().getPath().endsWith(".txt");
      // Encoding the page in ISO-8859-1 and declaring that charset checks that the umlaut in Käse
      // decodes correctly.
      byte[] body = bPlain ? "a <b>\n  c".getBytes("UTF-8") : html.getBytes("ISO-8859-1");
      ex.getResponseHeaders().set("Content-Type",
          bPlain ? "text/plain" : "text/html; charset=ISO-8859-1");
      ex.sendResponseHeaders(200, body.length);
      OutputStream out = ex.getResponseBody();
      out.write(body);
      out.close();
    });
    server.start();
    try
    {
      pane().syncOpenPage(new URL(host + "/a.html"));
      HTMLDocument doc = m_pane.getDocument();
      assertEquals(new URL(host + "/a.html"), doc.getURL());
      // The base element replaces the page URL when links resolve, and it also supplies the
      // target.
      assertEquals(new URL(host + "/sub/"), doc.getBaseURL());
      assertEquals("main", doc.getBaseElement().getAttribute("target"));
      Element link = text(doc.getRootElement(), "K\u00e4se");
      assertEquals(host + "/sub/x.html", link.getAttribute("href"));

      File f = File.createTempFile("source", ".html");
      // getSourceFile is expected to write the fetched page to the given path, byte for byte, and
      // return that file.
      assertEquals(f, m_pane.getSourceFile(f.getPath()));
      assertEquals(html, new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
      f.delete();

      m_pane.syncOpenPage(new URL(host + "/t.txt"));
      // Plain text becomes a pre element with its markup kept as text and each line break as a br.
      assertEquals("html[pre[\"a <b>\" br \"  c\"]]",
                   dump(m_pane.getDocument().getRootElement()));
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  public void writeToStreamParsesToSameTree() throws Exception
  {
    HTMLDocument doc = open(
        "<html><body bgcolor=white><h1>Head</h1><p align=center>Some <b>bold</b> and "
        + "<a href=\"http://h/x\">link</a><br>next</p><ul><li>one<li>two</ul>"
        + "<table border=1><tr><td>a<td>b</table><hr></body></html>");
    StringWriter sw = new StringWriter();
    // The written text is parsed again by the second open, which builds a fresh document.
    doc.writeToStream(new PrintWriter(sw));
    String first = dump(doc.getRootElement());

    Element again = open(sw.toString()).getRootElement();
    // The writer's line breaks and indents only change white space at the ends of the text.
    assertEquals(first.replaceAll("\\s*\"\\s*", "\""),
                 dump(again).replaceAll("\\s*\"\\s*", "\""));
    // Child 1 of body is the p that follows h1; its align value must survive the round trip.
    assertEquals("center", again.getElementAt(0).getElementAt(1).getAttribute("align"));
    assertEquals("http://h/x", text(again, "link").getAttribute("href"));
  }

  @Test
  public void printDebugTreeWritesParserLogInWorkingDirectory() throws Exception
  {
    // parser.log is deleted before and after the test, so an old log cannot satisfy the checks.
    File log = new File(System.getProperty("user.dir"), "parser.log");
    log.delete();
    open("<table><tr><td>cell</td></tr></table>").printDebugTree();
    try
    {
      String s = new String(Files.readAllBytes(log.toPath()));
      // The expected lines show the table indented two spaces and the cell's text set between x
      // characters.
      assertTrue(s, s.contains("\n  table  ("));
      assertTrue(s, s.contains("\n         :xcellx("));
    }
    finally
    {
      log.delete();
    }
  }

  @Test
  public void parserErrorPaths() throws Exception
  {
    // An unterminated tag, a comment or an attribute value running to the end are dropped.
    assertEquals("html[p[\"before\"]]", dump(open("<p>before<b class=x").getRootElement()));
    assertEquals("html[p[\"x\"]]", dump(open("<p>x<!-- never <b>closed</b>").getRootElement()));
    assertEquals("html[p[\"a\"]]", dump(open("<p>a<a href=\"x.html>b").getRootElement()));
    // Stray end tags, unknown tags and a '<' starting no tag leave the tree alone.
    assertEquals("html[p[\"a\" \"b\" \"1 < 2 c\"]]",
                 dump(open("<p>a</td>b</ul>1 < 2 <blink2>c</blink2></p>").getRootElement()));
  }

  @Test
  public void contextKeepsTableShape() throws Exception
  {
    Element root = open(
        "<table><td>x</td><tr><td>a<table><tr><td>in</table><td>b<th>h<tr>row</table>"
        + "<tr><td>out<p>after</p>").getRootElement();
    // A cell outside a row and a row outside a table are refused; an open cell or row closes
    // when the next one starts, but never one of an enclosing table.
    assertEquals("html[table[\"x\" tr[td[\"a\" table[tr[td[\"in\"]]]] td[\"b\"] th[\"h\"]]"
                 + " tr[\"row\"]] \"out\" p[\"after\"]]", dump(root));

    // The attributes of an implicitly closed header cell don't outlive it.
    root = open("<table><tr><th>Head<tr><td>x</table><p>after</p>").getRootElement();
    assertTrue(text(root, "Head").getFont().isBold());
    assertFalse(text(root, "after").getFont().isBold());
  }
}
