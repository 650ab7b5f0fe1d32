/*
 * Tests applets embedded in an HTMLPane. It writes a test applet's class file under a temporary
 * codebase directory and, in one test, into a jar. It then opens pages with applet tags through
 * FramesTest's helpers and checks the applets found among the pane's components. The borrowed
 * FramesTest instance supplies the temporary folder, the frame and the polling helpers, so its
 * folder is exposed here as the rule and its tearDown runs after each test.
 */
package horst;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppletTest
{
	/**
	 * The folder of this helper is declared as a rule of this class, because JUnit applies only
	 * the rules of the running test class.
	 */
	FramesTest m_t = new FramesTest();
	@Rule
	public TemporaryFolder m_dir = m_t.m_dir;

	@After
	public void tearDown() throws Exception
	{
		m_t.tearDown();
	}

	/**
	 * Reads a class file from beside TestApplet on the test class path, so it can be copied to
	 * wherever a page's codebase points.
	 */
	static byte[] bytes(String name) throws Exception
	{
		try (InputStream in = TestApplet.class.getResourceAsStream(name))
		{
			return in.readAllBytes();
		}
	}

	static Vector<Applet> applets(HTMLPane p)
	{
		Vector<Applet> v = new Vector<>();
		for (Component c : p.getComponents())
			if (c instanceof Applet)
				v.add((Applet)c);
		return v;
	}

	/**
	 * Builds an applet tag for a class in package horst that passes msg=hi as a parameter; more
	 * carries the codebase, size or archive attributes.
	 */
	static String applet(String code, String more)
	{
		return "<applet code=\"horst." + code + ".class\" " + more + "><param name=\"msg\" value=\"hi\"></applet>";
	}

	/**
	 * Places TestApplet.class under classes/horst, so that a page with codebase="classes" can load
	 * horst.TestApplet from it.
	 */
	void codeBase() throws Exception
	{
		File classes = new File(m_dir.getRoot(), "classes/horst");
		classes.mkdirs();
		Files.write(new File(classes, "TestApplet.class").toPath(), bytes("TestApplet.class"));
	}

	@Test
	public void appletsLoadFromTheirCodeBaseOrJar() throws Exception
	{
		codeBase();
		// The Jarred class exists only in lib/app.jar. The archive list also names x.txt, which is
		// never written, yet the test still expects the applet to load.
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(m_dir.newFolder("lib").getPath() + "/app.jar")))
		{
			for (String n : new String[] { "TestApplet.class", "TestApplet$Jarred.class" })
			{
				jar.putNextEntry(new JarEntry("horst/" + n));
				jar.write(bytes(n));
			}
		}
		HTMLPane p = m_t.pane();
		Vector<String> status = new Vector<>();
		// Collects the text of status events with ID 7, so that showStatus can be checked later.
		p.addStatusListener(e -> { if (e.getID() == 7) status.add((String)e.m_info); return true; });
		m_t.open(p, m_t.pages("p.html", "<html><body>Applets<br>" + applet("TestApplet", "codebase=\"classes\" width=\"50%\" height=\"40\"")
			+ applet("TestApplet$Jarred", "codebase=\"lib\" archive=\"x.txt, app.jar\" width=\"25%\" height=\"80\"") + "</body></html>"));
		List<Applet> a = FramesTest.onEDT(() -> applets(p));
		assertEquals(2, a.size());
		// The applet's name is expected to read init, the msg parameter and start, in that order.
		assertEquals("init hi start", a.get(0).getName());
		assertSame(a.get(0), a.get(0).getAppletContext().getApplets().nextElement());
		assertTrue(a.get(0).getClass().getClassLoader() instanceof AppletClassLoader);
		assertTrue(a.get(1).getClass().getName().endsWith("Jarred"));
		// 50% against 25% of the same width gives two to one, allowing 2 pixels for rounding; the
		// heights 40 and 80 must match exactly.
		assertEquals(a.get(0).getWidth(), 2 * a.get(1).getWidth(), 2);
		assertEquals(2 * a.get(0).getHeight(), a.get(1).getHeight());
		// The applet's view is found through its element, located by codebase="classes". The
		// applet must fill exactly that view's bounds, below the first text line.
		View v = p.elementToView(p.getDocument().findElement(43, "codebase", "classes"));
		assertEquals(v.getBounds(), a.get(0).getBounds());
		assertTrue(a.get(0).getY() > 0);
		a.get(0).showStatus("said hi");
		assertTrue(status.contains("said hi"));

		// Unloading the page is expected to add stop and destroy to the name.
		FramesTest.onEDT(() -> { p.unLoadPage(); return null; });
		assertEquals("init hi start stop destroy", a.get(0).getName());

		// With applet loading off, reopening the already written p.html leaves no applet
		// component.
		p.setLoadApplets(false);
		m_t.open(p, m_t.pages("p.html"));
		assertTrue(applets(p).isEmpty());
		p.setLoadApplets(true);
		// A class that cannot be found gives no component, and the view's m_comp stays null.
		m_t.open(p, m_t.pages("m.html", applet("Missing", "codebase=\"classes\"")));
		assertTrue(applets(p).isEmpty());
		assertNull(((AppletView)p.elementToView(p.getDocument().findElement(43, "codebase", "classes"))).m_comp);
	}

	@Test
	public void showDocumentLoadsIntoTheTargetFrameOrItsOwnPane() throws Exception
	{
		codeBase();
		HTMLPane p = m_t.pane();
		m_t.open(p, m_t.pages("f.html", "<frameset cols=\"50%,50%\"><frame src=\"app.html\"><frame name=\"other\" src=\"a.html\"></frameset>",
			"app.html", applet("TestApplet", "codebase=\"classes\""), "a.html", FramesTest.A, "b.html", FramesTest.B));
		List<HTMLWindow> w = FramesTest.windows(p);
		Applet a = FramesTest.onEDT(() -> applets(w.get(0).getHTMLPane()).get(0));
		// Resolves b.html against the temporary folder where pages wrote it.
		URL b = new URL(m_dir.getRoot().toURI().toURL(), "b.html");
		// With a target, only the frame named other changes and the applet's own frame keeps
		// app.html; without a target, the applet's own pane loads the page.
		a.getAppletContext().showDocument(b, "other");
		FramesTest.waitFor(() -> "b.html".equals(FramesTest.page(w.get(1))));
		assertEquals("app.html", FramesTest.page(w.get(0)));

		a.getAppletContext().showDocument(b);
		FramesTest.waitFor(() -> "b.html".equals(FramesTest.page(w.get(0))));
	}
}
