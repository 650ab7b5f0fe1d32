package horst;

import java.applet.Applet;

/**
 * The applet of AppletTest. It is loaded by the applet class loader, so it reports through its
 * name only: the calls made on it, in order.
 */
public class TestApplet extends Applet
{
	public void init()
	{
		setName("init " + getParameter("msg"));
	}

	public void start()
	{
		setName(getName() + " start");
	}

	public void stop()
	{
		setName(getName() + " stop");
	}

	public void destroy()
	{
		setName(getName() + " destroy");
	}

	/** Loaded from the jar only. */
	public static class Jarred extends TestApplet
	{
	}
}
