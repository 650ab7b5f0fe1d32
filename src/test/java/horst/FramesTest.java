/*
 * Tests frame sets, link targets, splitter bars and inline frames, and provides helpers that
 * AppletTest reuses. pages writes named HTML files into a temporary folder, and pane builds a
 * visible frame holding an HTMLWindow. open loads a page on the event thread, polls until every
 * nested HTMLWindow reports a loaded page, and then validates the frame. onEDT runs a Callable on
 * the event thread and rethrows its exception in the caller, and waitFor polls a condition through
 * it. windows, panel and bars walk the component tree to find what the assertions measure.
 */
package horst;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FramesTest
{
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();
	JFrame m_frame;

	@After
	public void tearDown() throws Exception
	{
		// m_frame stays null when a test fails before pane has run.
		if (m_frame != null)
			SwingUtilities.invokeAndWait(() -> m_frame.dispose());
	}

	static <T> T onEDT(Callable<T> c) throws Exception
	{
		// One-element arrays carry the result and the exception out of the lambda, because
		// captured locals must be effectively final.
		Object[] r = new Object[1];
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception e) { ex[0] = e; } });
		// A checked exception thrown by the callable is rethrown here instead of being lost on the
		// event thread.
		if (ex[0] != null)
			throw ex[0];
		return (T)r[0];
	}

	static void waitFor(Callable<Boolean> c) throws Exception
	{
		// Polls up to 200 times, 50 ms apart, about ten seconds in all; the final assertTrue
		// reports a timeout as a test failure.
		for (int i = 0; i < 200 && !Boolean.TRUE.equals(onEDT(c)); i++)
			Thread.sleep(50);
		assertTrue(onEDT(c));
	}

	/** Writes the pages name=html, name=html, ... */
	File pages(String... p) throws Exception
	{
		// Arguments come in pairs of name and content. pages("nob.html") has length 1, so the loop
		// writes nothing and only the file of an earlier page is returned, which later calls rely
		// on.
		for (int i = 0; i + 1 < p.length; i += 2)
			Files.writeString(new File(m_dir.getRoot(), p[i]).toPath(), p[i+1]);
		return new File(m_dir.getRoot(), p[0]);
	}

	HTMLPane pane() throws Exception
	{
		return onEDT(() -> {
			m_frame = new JFrame();
			HTMLWindow w = new HTMLWindow();
			w.getHTMLPane().addStatusListener(w);
			m_frame.getContentPane().add(w);
			m_frame.setSize(600, 400);
			m_frame.setVisible(true);
			return w.getHTMLPane();
		});
	}

	/** Opens the page and waits until every frame below it has loaded its page. */
	void open(HTMLPane p, File f) throws Exception
	{
		onEDT(() -> { p.syncOpenPage(f.toURI().toURL()); return null; });
		waitFor(() -> {
			// A null m_loadedPage marks a frame that is still loading; windows covers frames in
			// nested frame sets too.
			for (HTMLWindow w : windows(p))
				if (w.getHTMLPane().m_props.m_loadedPage == null)
					return false;
			return true;
		});
		// Validation applies the layout, so the sizes are final before the assertions read them.
		onEDT(() -> { m_frame.validate(); return null; });
	}

	static List<HTMLWindow> windows(Container c)
	{
		List<HTMLWindow> l = new ArrayList<>();
		// Descends only into FrameSetPanels, not into the HTMLWindows themselves, collecting
		// windows depth first in component order.
		for (Component k : c.getComponents())
		{
			if (k instanceof HTMLWindow)
				l.add((HTMLWindow)k);
			if (k instanceof FrameSetPanel)
				l.addAll(windows((Container)k));
		}
		return l;
	}

	static FrameSetPanel panel(HTMLPane p)
	{
		for (Component k : p.getComponents())
			if (k instanceof FrameSetPanel)
				return (FrameSetPanel)k;
		return null;
	}

	static String page(HTMLWindow w)
	{
		// valueOf turns a still-null page into "null". Only the part after the last slash is kept,
		// so file:/tmp/x/a.html gives a.html.
		String s = String.valueOf(w.getHTMLPane().m_props.m_loadedPage);
		return s.substring(s.lastIndexOf('/')+1);
	}

	static List<FrameSplitterBar> bars(Container c)
	{
		List<FrameSplitterBar> l = new ArrayList<>();
		for (Component k : c.getComponents())
			if (k instanceof FrameSplitterBar)
				l.add((FrameSplitterBar)k);
		return l;
	}

	static final String A = "<html><body>Page a</body></html>";
	static final String B = "<html><body>Page b</body></html>";

	@Test
	public void framesShowTheirPagesAtTheSizesAsked() throws Exception
	{
		HTMLPane p = pane();
		open(p, pages("cols.html", "<frameset cols=\"100,*\"><frame src=\"a.html\"><frame src=\"b.html\"></frameset>",
			"a.html", A, "b.html", B));
		List<HTMLWindow> w = windows(p);
		FrameSetPanel fp = panel(p);
		assertEquals("a.html", page(w.get(0)));
		assertEquals("b.html", page(w.get(1)));
		// With cols="100,*" the first frame gets exactly 100 pixels, and the star frame gets what
		// remains after the splitter bar.
		assertEquals(100, w.get(0).getWidth());
		assertEquals(fp.getWidth(), 100 + bars(fp).get(0).getBarSize() + w.get(1).getWidth());
		assertEquals(fp.getHeight(), w.get(1).getHeight());

		open(p, pages("pct.html", "<frameset cols=\"25%,75%\"><frame src=\"a.html\"><frame src=\"b.html\"></frameset>"));
		w = windows(p);
		// 25% against 75% is one to three, allowing 3 pixels for rounding.
		assertEquals(3 * w.get(0).getWidth(), w.get(1).getWidth(), 3);

		open(p, pages("rows.html", "<frameset rows=\"*,3*\"><frame src=\"a.html\"><frame src=\"b.html\"></frameset>"));
		w = windows(p);
		assertEquals(w.get(0).getWidth(), w.get(1).getWidth());
		assertTrue(w.get(1).getY() > w.get(0).getY());
		assertEquals(3 * w.get(0).getHeight(), w.get(1).getHeight(), 3);

		// One column is given for two frames, yet both frames are still expected to load, with
		// b.html second.
		open(p, pages("few.html", "<frameset cols=\"50%\"><frame src=\"a.html\"><frame src=\"b.html\"></frameset>"));
		w = windows(p);
		assertEquals(2, w.size());
		assertEquals("b.html", page(w.get(1)));

		open(p, pages("nest.html", "<frameset cols=\"50%,50%\"><frame src=\"a.html\">"
			+ "<frameset rows=\"50%,50%\"><frame src=\"b.html\"><frame src=\"a.html\"></frameset></frameset>"));
		w = windows(p);
		assertEquals(3, w.size());
		assertEquals("b.html", page(w.get(1)));
		assertEquals("a.html", page(w.get(2)));
		assertEquals(w.get(1).getX(), w.get(2).getX());
		assertTrue(w.get(2).getY() > w.get(1).getY());
		// The two nested rows together should match the height of the left column within 10
		// pixels.
		assertEquals(w.get(0).getHeight(), w.get(1).getHeight() + w.get(2).getHeight(), 10);
	}

	static void mouse(Component c, int id, int x, int y) throws Exception
	{
		// The event carries the button-1-down modifier, so the splitter bar also sees the drag as
		// made with that button held.
		onEDT(() -> { c.dispatchEvent(new MouseEvent(c, id, 0, InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1)); return null; });
	}

	/** Clicks in the middle of the first link of the frame's page whose href is given. */
	static void click(HTMLWindow w, String href) throws Exception
	{
		HTMLPane p = w.getHTMLPane();
		// Looks up the element whose href attribute equals href and clicks at the centre of its
		// view's bounds.
		java.awt.Rectangle r = onEDT(() -> p.elementToView(p.getDocument().findElement(10, "href", href)).getBounds());
		mouse(p, MouseEvent.MOUSE_PRESSED, r.x + r.width/2, r.y + r.height/2);
		mouse(p, MouseEvent.MOUSE_RELEASED, r.x + r.width/2, r.y + r.height/2);
	}

	@Test
	public void targetsLoadIntoTheNamedFrameOrTheWholeWindow() throws Exception
	{
		HTMLPane p = pane();
		open(p, pages("top.html", "<frameset cols=\"50%,50%\"><frame name=\"l\" src=\"links.html\"><frame name=\"r\" src=\"a.html\"></frameset>",
			"links.html", "<html><body><a href=\"b.html\" target=\"r\">into r</a><p><a href=\"a.html\" target=\"_top\">top</a></body></html>",
			"a.html", A, "b.html", B));
		List<HTMLWindow> w = windows(p);
		click(w.get(0), "b.html");
		// Target r loads into the right frame while the left frame keeps links.html.
		waitFor(() -> "b.html".equals(page(w.get(1))));
		assertEquals("links.html", page(w.get(0)));

		click(w.get(0), "a.html");
		// _top replaces the whole pane's page, so the frame set panel is gone afterwards.
		waitFor(() -> String.valueOf(p.m_props.m_loadedPage).endsWith("a.html"));
		assertNull(onEDT(() -> panel(p)));
	}

	@Test
	public void splitterBarsResizeTheirNeighbours() throws Exception
	{
		HTMLPane p = pane();
		String frames = "<frame src=\"a.html\"><frame src=\"b.html\" scrolling=\"no\"></frameset>";
		open(p, pages("f.html", "<frameset cols=\"50%,50%\">" + frames, "a.html", A, "b.html", B));
		FrameSetPanel fp = panel(p);
		List<HTMLWindow> w = windows(p);
		int w0 = w.get(0).getWidth(), w1 = w.get(1).getWidth();
		FrameSplitterBar bar = bars(fp).get(0);
		// Pressing at x=2 and dragging to x=52 moves the bar 50 pixels, so the left frame grows by
		// 50 and the right frame shrinks by 50.
		mouse(bar, MouseEvent.MOUSE_PRESSED, 2, 10);
		mouse(bar, MouseEvent.MOUSE_DRAGGED, 52, 10);
		assertEquals(w0 + 50, w.get(0).getWidth());
		assertEquals(w1 - 50, w.get(1).getWidth());
		assertEquals(w.get(1).getX(), bar.getX() + bar.getBarSize());
		// the bar stops at the panel's edge
		mouse(bar, MouseEvent.MOUSE_DRAGGED, 1000, 10);
		assertEquals(0, w.get(1).getWidth());
		// scrolling="no" is expected to turn off the vertical scroll bar of that frame only.
		assertEquals(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, w.get(1).getVerticalScrollBarPolicy());
		assertEquals(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, w.get(0).getVerticalScrollBarPolicy());

		// frameborder="0" drops the bars unless resizable frames are switched on.
		open(p, pages("nob.html", "<frameset cols=\"50%,50%\" frameborder=\"0\">" + frames));
		assertTrue(bars(panel(p)).isEmpty());
		p.setResizableFrames(true);
		open(p, pages("nob.html"));
		assertEquals(1, bars(panel(p)).size());

		// With frames disabled, the frame set panel is expected to get no width.
		p.setFramesEnabled(false);
		open(p, pages("nob.html"));
		assertEquals(0, panel(p).getWidth());
	}

	@Test
	public void iframesShowTheirPageAtTheirSizeAndFloat() throws Exception
	{
		HTMLPane p = pane();
		// The first iframe is 300 by 50 and aligned right. The ratios checked below put the
		// unsized second one at 100 by 100.
		open(p, pages("i.html", "<html><body><iframe src=\"a.html\" width=\"300\" height=\"50\" align=\"right\">inner</iframe>"
			+ "<iframe src=\"b.html\">inner</iframe> text</body></html>", "a.html", A, "b.html", B));
		List<HTMLWindow> w = windows(p);
		assertEquals("a.html", page(w.get(0)));
		assertEquals("b.html", page(w.get(1)));
		assertEquals(3 * w.get(1).getWidth(), w.get(0).getWidth());
		assertEquals(2 * w.get(0).getHeight(), w.get(1).getHeight());
		// The right-aligned iframe ends at the pane's right edge, within the margin width plus one
		// pixel.
		assertEquals(p.getWidth(), w.get(0).getX() + w.get(0).getWidth(), p.m_props.m_marginWidth + 1);
		assertTrue(w.get(1).getX() < w.get(0).getX());
		// While iframes are enabled, the text between the iframe tags stays out of the text
		// buffer; with them disabled, it is shown.
		assertEquals(-1, p.getDocument().getTextBuffer().indexOf("inner"));

		p.setIFramesEnabled(false);
		open(p, pages("i.html"));
		assertTrue(windows(p).isEmpty());
		assertTrue(p.getDocument().getTextBuffer().indexOf("inner") >= 0);
	}
}
