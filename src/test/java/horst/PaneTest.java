/*
 * Exercises HTMLPane through an HTMLWindow: loading from files, a local HTTP server and readers,
 * status and link events, history, meta refresh, image maps, keyboard focus and scrolling, find,
 * selection painting, tool tips, the popup menu, stopping and unloading. setUp builds a fresh
 * frame per test and registers listeners that record status ids and link URLs into Vectors. The
 * pane's threads and the server thread append to these Vectors while the test thread reads them.
 * The listeners' answers come from m_veto and m_bFollow, which lets a test refuse a step or a
 * link. Helpers load a page and poll on the EDT until the wanted status is heard, and tearDown
 * disposes the frame and stops any server.
 */
package horst;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class PaneTest
{
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();
	JFrame m_frame;
	HTMLWindow m_wnd;
	HTMLPane m_pane;
	HttpServer m_server;
	/** The paths and queries the server was asked for. */
	List<String> m_asked = new Vector<>();
	/** The status ids heard, and the link events' URLs. */
	List<Integer> m_status = new Vector<>();
	/**
	 * URLs reported by mouseOverLink, in order.
	 */
	List<String> m_over = new Vector<>();
	/**
	 * URLs reported by mousePressedOverLink, in order.
	 */
	List<String> m_pressed = new Vector<>();
	/**
	 * Answer to mousePressedOverLink; false keeps the pane on its page, as linksHoverAndClick
	 * shows.
	 */
	boolean m_bFollow = true;
	/**
	 * Status id the listener answers false for; at -1 it answers true for every id the tests see.
	 */
	int m_veto = -1;

	@Before
	public void setUp() throws Exception
	{
		Pages.onEDT(() -> {
			m_frame = new JFrame();
			m_wnd = new HTMLWindow();
			m_pane = m_wnd.getHTMLPane();
			// Records each id and returns false only for m_veto.
			m_pane.addStatusListener(e -> { m_status.add(e.getID()); return e.getID() != m_veto; });
			m_pane.addLinkListener(new LinkListener() {
				public void mouseOverLink(LinkEvent e) { m_over.add(e.getLink()); }
				public boolean mousePressedOverLink(LinkEvent e) { m_pressed.add(e.getLink()); return m_bFollow; }
			});
			m_frame.getContentPane().add(m_wnd);
			m_frame.setSize(400, 300);
			m_frame.setVisible(true);
		});
	}

	@After
	public void tearDown() throws Exception
	{
		Pages.onEDT(() -> m_frame.dispose());
		if (m_server != null)
			m_server.stop(0);
	}

	URL file(String name, String html) throws Exception
	{
		File f = new File(m_dir.getRoot(), name);
		Files.writeString(f.toPath(), html);
		return f.toURI().toURL();
	}

	/** Serves the body at the path; the handler waits for the latch first when one is given. */
	URL serve(String path, String type, byte[] body, CountDownLatch latch) throws Exception
	{
		if (m_server == null)
		{
			// Port 0 lets the system pick a free port; the server starts once, and each later
			// serve only adds a context.
			m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			m_server.start();
		}
		// createContext refuses a path that is already registered, so each path can be served only
		// once per test.
		m_server.createContext(path, x -> {
			// The request is logged before the latch wait, so a test can see it arrive while the
			// response is held back.
			m_asked.add(x.getRequestURI().toString());
			try
			{
				if (latch != null)
					latch.await();
			}
			catch (InterruptedException e)
			{
			}
			x.getResponseHeaders().add("Content-Type", type);
			// The body length is given up front, so the response is sent with that fixed length.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		return new URL("http://127.0.0.1:" + m_server.getAddress().getPort() + path);
	}

	URL serve(String path, String html) throws Exception
	{
		return serve(path, "text/html", html.getBytes(), null);
	}

	static void waitFor(Callable<Boolean> c) throws Exception
	{
		Boolean[] b = new Boolean[1];
		// Polls up to 100 times, 50 ms apart, about five seconds in all; the condition runs on the
		// EDT, so it reads pane state there.
		for (int i = 0; i < 100; i++)
		{
			Pages.onEDT(() -> b[0] = c.call());
			if (b[0])
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Opens the page and waits until it is shown. */
	void open(URL u) throws Exception
	{
		// Clearing first stops an id 5 left from an earlier page from ending the wait at once.
		m_status.clear();
		Pages.onEDT(() -> m_pane.openPage(u));
		waitShown();
	}

	void waitShown() throws Exception
	{
		// Id 5 alone is not enough: the parse must also have ended, and settle then waits for
		// layout.
		waitFor(() -> m_status.contains(5) && !m_pane.m_bParsing);
		Pages.settle();
	}

	boolean shows(String text)
	{
		// False before any page has built a root view.
		return m_pane.m_rootView != null && !Pages.find(m_pane.m_rootView, text).isEmpty();
	}

	Rectangle at(String text)
	{
		return new Rectangle(Pages.first(m_wnd, text).getBounds());
	}

	void mouse(int id, int x, int y, boolean bPopup) throws Exception
	{
		// Button 1 is held for press, release and drag; a move carries no button.
		int mods = id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		int button = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? 0 : MouseEvent.BUTTON1;
		Pages.onEDT(() -> m_pane.dispatchEvent(new MouseEvent(m_pane, id, System.currentTimeMillis(), mods, x, y, 1,
			bPopup, button)));
	}

	void click(int x, int y) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, x, y, false);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, false);
	}

	void key(int code, int mods) throws Exception
	{
		// The key is sent only once the pane holds focus, which is requested and awaited if
		// needed.
		if (!m_pane.isFocusOwner())
		{
			Pages.onEDT(() -> m_pane.requestFocusInWindow());
			waitFor(() -> m_pane.isFocusOwner());
		}
		Pages.onEDT(() -> m_pane.dispatchEvent(new KeyEvent(m_pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
			mods, code, KeyEvent.CHAR_UNDEFINED)));
	}

	int scrollY() throws Exception
	{
		int[] y = new int[1];
		Pages.onEDT(() -> y[0] = m_wnd.getViewport().getViewPosition().y);
		return y[0];
	}

	static String tall(String end)
	{
		// Sixty lines before end and one after make the page taller than the 300 px frame, so end
		// lies below the first screen.
		return "<html><body>" + "<p>line</p>".repeat(60) + end + "<p>last</p></body></html>";
	}

	@Test
	public void openPageOfFileReportsEachStep() throws Exception
	{
		// The applet class goes under classes/horst in the temporary folder, matching the codebase
		// given to the applet tag.
		File classes = m_dir.newFolder("classes", "horst");
		Files.write(new File(classes, "TestApplet.class").toPath(), AppletTest.bytes("TestApplet.class"));
		file("b.html", "<html><body>Inner</body></html>");
		// the parsing thread stays the pane's own, uninterrupted, while it parses
		boolean[] own = new boolean[1];
		// On id 1, records whether the listener runs on the pane's m_parsingThread without an
		// interrupt set.
		m_pane.addStatusListener(e -> {
			if (e.getID() == 1)
				own[0] = m_pane.m_parsingThread == Thread.currentThread() && !Thread.currentThread().isInterrupted();
			return true;
		});
		open(file("a.html", "<html><body><p>Hello</p>" + AppletTest.applet("TestApplet", "codebase=\"classes\"")
			+ "<iframe src=\"b.html\"></iframe></body></html>"));
		assertTrue(shows("Hello"));
		assertTrue(own[0]);
		// Each id must first appear after the id before it; the recorded list is printed on
		// failure.
		int[] steps = {0, 6, 1, 3, 2, 5};
		for (int i = 1; i < steps.length; i++)
			assertTrue(m_status.toString(), m_status.indexOf(steps[i - 1]) < m_status.indexOf(steps[i]));
		assertEquals(0, (int)m_status.get(0));
		assertTrue(m_status.contains(9));
		// the views are built once: one applet, one window for the iframe
		assertEquals(m_status.toString(), 1, java.util.Collections.frequency(m_status, 3));
		assertEquals(1, FramesTest.windows(m_pane).size());
		List<java.applet.Applet> applets = FramesTest.onEDT(() -> AppletTest.applets(m_pane));
		assertEquals(1, applets.size());
		// After unloading, the applet's name must read init hi start stop destroy, so its calls
		// came in that order.
		Pages.onEDT(() -> m_pane.unLoadPage());
		assertEquals("init hi start stop destroy", applets.get(0).getName());
	}

	@Test
	public void openPageOfHttpAndVetoOfContentType() throws Exception
	{
		open(serve("/a.html", "<html><body>From server</body></html>"));
		assertTrue(shows("From server"));
		// The loaded page keeps the server's port.
		assertEquals(m_server.getAddress().getPort(), m_pane.m_props.m_loadedPage.getPort());

		// Refusing id 6 stops the second load after the request: the server is asked for b, the
		// old page stays, and id 1 never comes.
		m_veto = 6;
		m_status.clear();
		URL b = serve("/b.html", "<html><body>Other</body></html>");
		Pages.onEDT(() -> m_pane.openPage(b));
		waitFor(() -> m_status.contains(6) && !m_pane.m_bParsing);
		Pages.settle();
		assertTrue(m_asked.contains("/b.html"));
		assertTrue(shows("From server"));
		assertFalse(m_status.contains(1));

		// a connection that fails ends the load
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		m_veto = -1;
		m_status.clear();
		Pages.onEDT(() -> m_pane.openPage(new URL("http://127.0.0.1:" + closed.getLocalPort() + "/c.html")));
		waitFor(() -> m_status.contains(9) && m_pane.getCursor().getType() == Cursor.DEFAULT_CURSOR);
	}

	@Test
	public void imageAndPlainTextUrls() throws Exception
	{
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		File f = m_dir.newFile("pic.gif");
		ImageIO.write(img, "gif", f);
		open(file("form.html", "<html><body><form><input name=q></form></body></html>"));
		// The form's input field is the pane's one child component.
		assertEquals(1, m_pane.getComponentCount());
		open(f.toURI().toURL());
		// An image URL makes the image itself the root view, and the previous page's field is
		// removed.
		assertTrue(m_pane.m_rootView instanceof ImageView);
		assertEquals(0, m_pane.getComponentCount());
		waitFor(() -> m_pane.m_rootView.getBounds().width > 40);

		// Plain text is shown literally: a <b> c stays one preformatted text view, and the newline
		// puts next on a later line.
		open(serve("/t.txt", "text/plain", "a <b> c\nnext".getBytes(), null));
		TextView v = (TextView)Pages.first(m_wnd, "a <b> c");
		assertTrue(v.m_elem.m_bInPreformat);
		assertTrue(at("next").y > v.getBounds().y);
	}

	@Test
	public void metaRefreshShowsTheNamedPage() throws Exception
	{
		file("Next.html", "<html><body>Arrived</body></html>");
		// The zero-delay refresh replaces the page with Next.html, resolved against the folder of
		// first.html.
		open(file("first.html", "<html><head><meta http-equiv=\"Refresh\" content=\"0; url=Next.html\"></head>"
			+ "<body>Leaving</body></html>"));
		assertTrue(shows("Arrived"));
		assertTrue(m_pane.m_props.m_loadedPage.toString().endsWith("Next.html"));
	}

	@Test
	public void paneInAPlainScrollPaneShowsItsPage() throws Exception
	{
		// A bare HTMLPane in an ordinary JScrollPane replaces the window, so loading must work
		// without HTMLWindow.
		HTMLPane[] p = new HTMLPane[1];
		Pages.onEDT(() -> {
			p[0] = new HTMLPane();
			p[0].addStatusListener(e -> { m_status.add(e.getID()); return true; });
			m_frame.getContentPane().removeAll();
			m_frame.getContentPane().add(new javax.swing.JScrollPane(p[0]));
			m_frame.validate();
		});
		m_status.clear();
		URL u = file("plain.html", "<html><body>Alone</body></html>");
		Pages.onEDT(() -> p[0].openPage(u));
		waitFor(() -> m_status.contains(5) && !p[0].m_bParsing);
		assertFalse(Pages.find(p[0].m_rootView, "Alone").isEmpty());
	}

	@Test
	public void anchorInUrlScrolls() throws Exception
	{
		URL u = file("long.html", tall("<a name=\"end\">mark</a>"));
		// The fragment scrolls the view down to the named anchor.
		open(new URL(u + "#end"));
		int y = scrollY();
		assertTrue(y > 0);

		// the page already shown only scrolls
		key(KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK);
		assertEquals(0, scrollY());
		m_status.clear();
		// Reopening the same URL with the fragment only scrolls back to the anchor: no id 0 is
		// heard, so no new load starts.
		Pages.onEDT(() -> m_pane.openPage(new URL(u + "#end")));
		Pages.settle();
		assertEquals(y, scrollY());
		assertFalse(m_status.contains(0));
	}

	@Test
	public void openReaderAndSyncOpen() throws Exception
	{
		// An empty file serves as the base URL for the reader's page and becomes the loaded page.
		URL base = file("base.html", "");
		m_status.clear();
		Pages.onEDT(() -> m_pane.openPage(new StringReader("<html><body>From reader</body></html>"), base));
		waitShown();
		assertTrue(shows("From reader"));
		assertEquals(base, m_pane.m_props.m_loadedPage);

		URL u = file("sync.html", "<html><body>Synced</body></html>");
		// syncOpenPage has built the view tree by the time it returns, with no waiting.
		Pages.onEDT(() -> {
			m_pane.syncOpenPage(u);
			assertTrue(shows("Synced"));
		});
	}

	@Test
	public void linksHoverAndClick() throws Exception
	{
		URL b = file("b.html", "<html><body>Page B</body></html>");
		open(file("a.html", "<html><body><p>Go <a href=\"b.html\">there</a></p></body></html>"));
		Rectangle r = at("there");
		// Hovering reports the link resolved to an absolute URL and shows the hand cursor.
		mouse(MouseEvent.MOUSE_MOVED, r.x + 2, r.y + 2, false);
		assertEquals(b.toString(), m_over.get(m_over.size() - 1));
		assertEquals(Cursor.HAND_CURSOR, m_pane.getCursor().getType());

		// With the listener refusing, the press is reported once but the page does not change.
		m_bFollow = false;
		click(r.x + 2, r.y + 2);
		Pages.settle();
		assertEquals(List.of(b.toString()), m_pressed);
		assertTrue(shows("there"));

		// Following the link adds a step to history, so back becomes possible.
		m_bFollow = true;
		m_status.clear();
		click(r.x + 2, r.y + 2);
		waitShown();
		assertTrue(shows("Page B"));
		assertTrue(m_pane.canMoveBack());
	}

	@Test
	public void imageMapsFollowTheAreaOrThePoint() throws Exception
	{
		URL s = serve("/ismap", "<html><body>Clicked</body></html>");
		// Map areas in image coordinates: a rectangle to 40,40, a circle of radius 15 at 75,25,
		// and a triangle 0,60 40,60 20,95; the second image instead sends the click point to the
		// server.
		open(file("map.html", "<html><body><img src=\"none.gif\" width=100 height=100 usemap=\"#m\"><br>"
			+ "<a href=\"" + s + "\"><img src=\"none.gif\" width=100 height=100 ismap></a>"
			+ "<map name=\"m\"><area shape=\"rect\" coords=\"0,0,40,40\" href=\"r.html\">"
			+ "<area shape=\"circle\" coords=\"75,25,15\" href=\"c.html\">"
			+ "<area shape=\"poly\" coords=\"0,60,40,60,20,95\" href=\"p.html\"></map></body></html>"));
		List<View> imgs = Pages.find(m_pane.m_rootView, "ImageView");
		Rectangle m = imgs.get(0).getBounds();
		Rectangle i = imgs.get(1).getBounds();
		m_bFollow = false;
		// Clicks at 10,10 hit the rectangle, at 75,25 the circle's centre, and at 20,75 the
		// triangle, whose sides at y 75 run from about x 8.6 to 31.4; 90,90 hits no area.
		click(m.x + 10, m.y + 10);
		click(m.x + 75, m.y + 25);
		click(m.x + 20, m.y + 75);
		click(m.x + 90, m.y + 90);
		// inside the circle's bounding square, outside the circle
		click(m.x + 62, m.y + 12);
		// The point 62,12 lies 13 px from the centre on each axis, about 18.4 px away and beyond
		// the radius 15, so only three presses are reported.
		assertEquals(3, m_pressed.size());
		assertTrue(m_pressed.get(0).endsWith("/r.html"));
		assertTrue(m_pressed.get(1).endsWith("/c.html"));
		assertTrue(m_pressed.get(2).endsWith("/p.html"));

		m_bFollow = true;
		m_status.clear();
		// The ismap click's offset in the image is appended to the link as ?12,30, and that is the
		// only request the server gets.
		click(i.x + 12, i.y + 30);
		waitShown();
		assertEquals(List.of("/ismap?12,30"), m_asked);
		assertTrue(shows("Clicked"));
	}

	@Test
	public void historyMovesBackAndForward() throws Exception
	{
		URL a = file("a.html", "<html><body>One</body></html>");
		URL b = file("b.html", "<html><body>Two</body></html>");
		assertFalse(m_pane.canMoveBack());
		open(a);
		// A first page gives nothing to go back to.
		assertFalse(m_pane.canMoveBack());
		open(b);
		assertTrue(m_pane.canMoveBack());
		assertFalse(m_pane.canMoveForward());

		m_status.clear();
		Pages.onEDT(() -> m_pane.back());
		waitShown();
		assertTrue(shows("One"));
		assertFalse(m_pane.canMoveBack());
		assertTrue(m_pane.canMoveForward());

		m_status.clear();
		Pages.onEDT(() -> m_pane.forward());
		waitShown();
		assertTrue(shows("Two"));
		assertFalse(m_pane.canMoveForward());

		// The file changes on disk; reLoadPage must read it again and leave forward history empty.
		Files.writeString(new File(b.toURI()).toPath(), "<html><body>Two again</body></html>");
		m_status.clear();
		Pages.onEDT(() -> m_pane.reLoadPage());
		waitShown();
		assertTrue(shows("Two again"));
		assertFalse(m_pane.canMoveForward());

		View old = m_pane.m_rootView;
		// refreshPage replaces the root view before it returns.
		Pages.onEDT(() -> m_pane.refreshPage());
		assertNotSame(old, m_pane.m_rootView);
		assertTrue(shows("Two again"));
	}

	@Test
	public void keyboardMovesFocusFollowsAndScrolls() throws Exception
	{
		URL b = file("b.html", "<html><body>Second</body></html>");
		open(file("a.html", tall("<a href=\"x.html\">x</a> <a href=\"b.html\">y</a>")));
		// Anchors in document order: x.html, then b.html.
		Element[] anchors = m_pane.getDocument().getAnchors();
		// Shift-Tab with nothing focused leaves focus empty; Tab then focuses the first anchor,
		// draws its focus box and scrolls it into view near the page bottom.
		key(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
		assertNull(m_pane.m_props.m_focusElement);
		key(KeyEvent.VK_TAB, 0);
		assertSame(anchors[0], m_pane.m_props.m_focusElement);
		assertTrue(anchors[0].getDrawFocusBox());
		assertTrue(scrollY() > 0);
		// A second Tab moves on and clears the first box; a third, past the last anchor, clears
		// focus.
		key(KeyEvent.VK_TAB, 0);
		assertFalse(anchors[0].getDrawFocusBox());
		key(KeyEvent.VK_TAB, 0);
		assertNull(m_pane.m_props.m_focusElement);

		// Ctrl-Home scrolls to the top, Down and Up move by one step, and Ctrl-End goes further
		// than one step.
		key(KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK);
		assertEquals(0, scrollY());
		key(KeyEvent.VK_DOWN, 0);
		int y = scrollY();
		assertTrue(y > 0);
		key(KeyEvent.VK_UP, 0);
		assertEquals(0, scrollY());
		key(KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK);
		assertTrue(scrollY() > y);

		// From no focus, Tab, Tab, Shift-Tab, Tab visit anchors 0, 1, 0, 1, ending on the b.html
		// link, which Enter follows.
		key(KeyEvent.VK_TAB, 0);
		key(KeyEvent.VK_TAB, 0);
		key(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
		key(KeyEvent.VK_TAB, 0);
		assertSame(anchors[1], m_pane.m_props.m_focusElement);
		m_status.clear();
		key(KeyEvent.VK_ENTER, 0);
		waitShown();
		assertTrue(shows("Second"));
		assertEquals(b, m_pane.m_props.m_loadedPage);
	}

	@Test
	public void findSelectsEachMatchInTurn() throws Exception
	{
		// The first line becomes cat line, visible at the top, and a second cat lies near the page
		// bottom.
		open(file("f.html", tall("<p>a cat here</p>").replaceFirst("line", "cat line")));
		HTMLDocument doc = m_pane.getDocument();
		assertEquals(-1, m_wnd.find("dog"));
		// Search ignores case, and the selection ends at p + 2, the match's last character, so its
		// end is inclusive.
		int p = m_wnd.find("Cat");
		assertEquals(p, doc.m_selectedP0);
		assertEquals(p + 2, doc.m_selectedP1);
		assertEquals("cat", doc.getTextBuffer().substring(p, p + 3));
		// The first match is already visible, so nothing scrolls.
		assertEquals(0, scrollY());

		int q = m_wnd.findNext();
		assertTrue(q > p);
		assertEquals(q, doc.m_selectedP0);
		assertTrue(scrollY() > 0);
		// With no further match, findNext returns -1 and keeps the selection.
		assertEquals(-1, m_wnd.findNext());
		assertEquals(q, doc.m_selectedP0);
	}

	@Test
	public void dragSelectsAndPaintsHighlight() throws Exception
	{
		open(file("s.html", "<html><body><p>Select these words</p></body></html>"));
		Rectangle r = at("Select these words");
		// Cyan marks selected text; none shows before the drag.
		assertEquals(0, Pages.count(Pages.paint(m_wnd), r, Color.cyan));
		mouse(MouseEvent.MOUSE_PRESSED, r.x + 1, r.y + 2, false);
		mouse(MouseEvent.MOUSE_DRAGGED, r.x + r.width / 2, r.y + 2, false);
		mouse(MouseEvent.MOUSE_RELEASED, r.x + r.width - 2, r.y + 2, false);
		HTMLDocument doc = m_pane.getDocument();
		assertTrue(doc.isTextSelected());
		assertTrue(doc.m_selectedP1 > doc.m_selectedP0);
		int n = Pages.count(Pages.paint(m_wnd), r, Color.cyan);
		assertTrue(n > 0);

		int len = doc.getTextBuffer().length();
		// Reversed offsets are put in order: 3, 0 selects 0 to 3, a shorter highlight than the
		// drag made.
		Pages.onEDT(() -> m_pane.selectText(3, 0));
		assertEquals(0, doc.getSelectedTextStart());
		assertEquals(3, doc.getSelectedTextEnd());
		assertTrue(Pages.count(Pages.paint(m_wnd), r, Color.cyan) < n);
		// A negative offset, or one equal to the buffer length, must be rejected with
		// IllegalArgumentException.
		for (int[] bad : new int[][] {{-1, 2}, {0, len}})
			try
			{
				m_pane.selectText(bad[0], bad[1]);
				fail();
			}
			catch (IllegalArgumentException e)
			{
			}
	}

	@Test
	public void toolTipAndPopupMenu() throws Exception
	{
		open(file("t.html", "<html><body><img src=\"none.gif\" width=50 height=50 alt=\"Logo\"> text</body></html>"));
		Rectangle r = Pages.first(m_wnd, "ImageView").getBounds();
		mouse(MouseEvent.MOUSE_MOVED, r.x + 5, r.y + 5, false);
		// Tool tips are off until enabled, and then show the image's alt text.
		assertFalse(m_pane.m_toolTip.isShowing());
		Pages.onEDT(() -> m_pane.enableToolTips(true));
		mouse(MouseEvent.MOUSE_MOVED, r.x + 5, r.y + 5, false);
		assertTrue(m_pane.m_toolTip.isShowing());
		assertEquals("Logo", m_pane.m_toolTip.text);

		JPopupMenu menu = new JPopupMenu();
		menu.add("Item");
		Pages.onEDT(() -> m_pane.setPopupMenu(menu));
		// A popup-trigger press shows the menu; once id 8 is refused, the next such press does
		// not.
		mouse(MouseEvent.MOUSE_PRESSED, 5, 5, true);
		assertTrue(menu.isVisible());
		Pages.onEDT(() -> menu.setVisible(false));
		m_veto = 8;
		mouse(MouseEvent.MOUSE_PRESSED, 5, 5, true);
		assertFalse(menu.isVisible());
	}

	@Test
	public void stopEndsLoadAndUnloadEmpties() throws Exception
	{
		open(file("a.html", "<html><body>Shown</body></html>"));
		CountDownLatch latch = new CountDownLatch(1);
		// The latch holds the server's response until released, leaving the load pending.
		URL slow = serve("/slow", "text/html", "<html><body>Late</body></html>".getBytes(), latch);
		m_status.clear();
		Pages.onEDT(() -> m_pane.openPage(slow));
		waitFor(() -> m_asked.contains("/slow"));
		// stop ends the pending load at once, with id 9 and the default cursor.
		Pages.onEDT(() -> m_pane.stop());
		assertTrue(m_status.contains(9));
		assertEquals(Cursor.DEFAULT_CURSOR, m_pane.getCursor().getType());
		// Releasing the response afterwards must not bring in the late page.
		latch.countDown();
		Thread.sleep(300);
		Pages.settle();
		assertFalse(shows("Late"));

		// After unloading, no root view remains and the pane paints pure white.
		Pages.onEDT(() -> m_pane.unLoadPage());
		assertNull(m_pane.m_rootView);
		BufferedImage img = Pages.paint(m_wnd);
		assertEquals(0, img.getWidth() * img.getHeight()
			- Pages.count(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()), Color.white));
	}
}
