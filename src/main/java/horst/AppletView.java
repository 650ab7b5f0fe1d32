/*
 * Hosts a Java applet declared by a document element inside an HTMLPane, and serves as both the
 * applet's stub and its context. init reads pixel or percentage sizes and the PARAM children.
 * loadResources then works out the code base from the document base and the codebase attribute,
 * loads any listed archives through the shared class loader, and calls loadApplet. loadApplet
 * creates, sizes, adds, initialises and starts the applet, so init must run first for the sizes
 * and parameters to be set. layout keeps the applet on the view's bounds, and flushResources stops
 * and destroys it.
 */
package horst;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class AppletView extends ComponentView implements AppletStub, AppletContext
{
	URL m_codeBaseURL;
	/**
	 * Pixel size from the attribute, 100 when the attribute is absent or invalid, or -1 when a
	 * valid percentage was given instead.
	 */
	int m_width;
	int m_height;
	/**
	 * Fraction of the offered width in (0, 1], or -1 when no valid percentage was given; "50%"
	 * gives 0.5.
	 */
	float m_pctWidth;
	float m_pctHeight;

	/**
	 * Built by init, so getParameter must not be called before init runs.
	 */
	Hashtable m_params;
	/**
	 * Streams shared by key through setStream and getStream; passing a null stream removes the
	 * key.
	 */
	Hashtable m_streams = new Hashtable();

	public AppletView(View parent, Element e, HTMLPane container)
	{
		super(parent,e,container);
	}

	public void appletResize(int width, int height)
	{
		if (m_comp != null)
		{
			// Nothing is applied only when both sizes are negative; a single negative size is
			// still passed to setSize.
			if (width < 0 && height < 0)
				return;
			
			m_comp.setSize(width,height);
		}
	}
	
	protected void flushResources()
	{
		// Stops before destroying, in the applet life-cycle order, then drops the reference so
		// paint shows the placeholder.
		if (m_comp != null)
		{
			((Applet)m_comp).stop();
			((Applet)m_comp).destroy();
			m_comp = null;
		}
	}
	
	public final Applet getApplet(String name)
	{
		return null;	
	}
	
	public final AppletContext getAppletContext()
	{
		return this;
	}
	
	public final Enumeration getApplets()
	{
		// Holds only the hosted applet; the single element is null when no applet is loaded.
		Vector v = new Vector();
		v.addElement(m_comp);
		return v.elements();
	}
	
	public final AudioClip getAudioClip(URL url)
	{
		return null;
	}
	
	public InputStream getStream(String key)
	{
		return (InputStream)m_streams.get(key);
	}
	
	public Iterator getStreamKeys()
	{
		return m_streams.keySet().iterator();
	}
	
	public final URL getCodeBase()
	{ 
		// Falls back to the document base while loadResources has not set a code base.
		return m_codeBaseURL != null ? m_codeBaseURL : getDocumentBase();
	}
	
	public URL getDocumentBase()
	{
		return m_elem.getDocument().getBaseURL();
	}
	
	public final Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	protected int getMinimumSpan(int axis)
	{
		return getPreferredSpan(axis);
	}
	
	public final String getParameter(String name)
	{
		return (String)m_params.get(name);
	}

	protected int getPreferredSpan(int axis)
	{
		// axis 0 is vertical, axis 1 is horizontal
		switch (axis)
		{
			case 0:
				// A percentage size is stored as -1 and reported as 100 here; layout applies the
				// percentage width separately.
				return m_height != -1 ? m_height : 100;
			case 1:
				return m_width != -1 ? m_width : 100;
		}
		
		return 100;
	}

	protected void init()
	{
		String value;
		Integer iVal;
		int idx;
		
		// Width "40%" gives m_pctWidth 0.4 and m_width -1, and width "250" gives m_width 250.
		// Values that do not parse, or percentages outside 1 to 100, keep the 100-pixel default.
		m_width = 100;
		m_pctWidth = -1;
		
		value = (String)m_elem.getAttribute("width");
		if (value != null) 
		{
			idx = value.indexOf("%");
			// Requires at least one character before the percent sign; a lone "%" goes to the
			// pixel parse instead.
			if (idx > 0) 
			{
				value = value.substring(0, idx);
				iVal = Utilities.getInteger(value);
				if (iVal != null && iVal.intValue() > 0 && iVal.intValue() <= 100) 
				{
					m_pctWidth = iVal.intValue() /100f;
					m_width = -1;
				}
			} 
			else 
			{
				iVal = Utilities.getInteger(value);
				if (iVal != null)
					m_width = iVal.intValue();
			}
		}
		
		m_height = 100;
		m_pctHeight = -1;
		
		value = (String)m_elem.getAttribute("height");
		if (value != null) 
		{
			idx = value.indexOf("%");
			if (idx > 0) 
			{
				value = value.substring(0, idx);
				iVal = Utilities.getInteger(value);
				if (iVal != null && iVal.intValue() > 0 && iVal.intValue() <= 100) 
				{
					m_pctHeight = iVal.intValue() /100f;
					m_height = -1;
				}
			} 
			else 
			{
				iVal = Utilities.getInteger(value);
				if (iVal != null)
					m_height = iVal.intValue();
			}
		}
		
		m_params = new Hashtable();
		// PARAM children lacking a name or a value are skipped, and a later duplicate name
		// overwrites the earlier one.
		for (int i=0; i < m_elem.getElementCount(); i++)
		{
			Element child = m_elem.getElementAt(i);
			// 44: PARAM element
			if (child.getType() == 44)
			{
				String name = (String)child.getAttribute("name");
				String val = (String)child.getAttribute("value");
				if (name != null && val != null)
				{
					m_params.put(name,val);
				}
			}
		}
	}

	public boolean isActive()
	{
		return true;
	}

	protected Rectangle layout(int x, int y, int width, LayoutInfo info)
	{
		int renderWidth = width;
		// A percentage scales the width the caller offers, so 0.5 of 600 gives 300. The height
		// always comes from getPreferredSpan.
		if (m_pctWidth != -1.0)
			renderWidth = (int)(m_pctWidth*width);
		else
			renderWidth = getPreferredSpan(1);
		m_bounds.setBounds(x,y,renderWidth,getPreferredSpan(0));
		
		if (m_comp != null)
			m_comp.setBounds(m_bounds);
		
		return m_bounds;
	}

	protected void loadApplet(String base, String className)
	{
		String msg = "Loading applet " + className + "...";
		// Status code 7 is also what showStatus sends.
		m_container.notifyStatusListeners(7,msg);
		
		Class appletClass = null;
		
		try
		{
			// The shared loader is pointed at base before the class is looked up. If loading
			// fails, the trace is printed and m_comp stays null.
			View.m_classLoader.setURLString(base);
			appletClass = View.m_classLoader.loadClass(className);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		
		try
		{
			int initWidth, initHeight;
			
			m_comp = (Component)appletClass.newInstance();
			Applet applet = (Applet)m_comp;
			// The stub is set before init so that getParameter and getCodeBase already work inside
			// the applet's init.
			applet.setStub(this);
			initWidth = m_width != -1 ? m_width : 100;
			initHeight = m_height != -1 ? m_height : 100;
			applet.setSize(initWidth, initHeight);
			m_container.add(applet);
			applet.init();
			applet.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void loadResources()
	{
		// Does nothing when applets are disabled in the preferences, or when the element has no
		// code attribute.
		if (!m_container.m_preferences.m_bLoadApplets)
			return;
		
		String val = (String)m_elem.getAttribute("code");
		if (val != null)
		{
			String className = val;
			// Cuts ".class" and anything after it, so "Foo.class" becomes "Foo".
			int idx = className.indexOf(".class");
			if (idx != -1)
				className = className.substring(0, idx);
			
			String base = className;
			
			URL baseURL  = m_container.getDocument().getBaseURL();
			if (baseURL != null) 
			{
				base = baseURL.toString();
				int lastSlash = base.lastIndexOf('/');
				int lastDot = base.lastIndexOf('.');
				// A dot in the last path segment marks a file name, which is removed;
				// ".../dir/page.html" becomes ".../dir".
				if (lastDot > lastSlash) 
				{
					base = base.substring(0, lastSlash);
				}
			}
			base = Utilities.removeTrailingBackslashes(base);
			
			String codebase = (String)m_elem.getAttribute("codebase");
			if (codebase != null) 
			{
				boolean bRelative = true;
				// A codebase that starts with a slash, or that does not parse as a URL, is
				// appended to the base with a slash between them. One that does parse replaces the
				// base.
				if (!codebase.startsWith("/"))
				{
					URL testURL = Utilities.getURL(codebase);
					if (testURL != null)
					{
						// absolute URL
						bRelative = false;
						base = codebase;
					}
				}
				
				if (bRelative)
				{
					if (!codebase.startsWith("/"))
						codebase = "/" + codebase;
					base = base + codebase;
				}
				
				base = Utilities.removeTrailingBackslashes(base);
			}
			
			m_codeBaseURL = Utilities.getURL(base);
			
			String archive = (String)m_elem.getAttribute("archive");
			if (archive != null)
			{
				// Names are split on commas and spaces. Names without a .jar or .zip suffix, in
				// all lower or all upper case, are skipped. The first archive that fails ends the
				// method before loadApplet is called.
				StringTokenizer tok = new StringTokenizer(archive,", ",false);
				while (tok.hasMoreTokens())
				{
					String file = tok.nextToken();
					if (!file.endsWith(".jar") && !file.endsWith(".JAR") 
						&& !file.endsWith(".zip") && !file.endsWith(".ZIP"))
					{
						continue;
					}
					
					try
					{
						View.m_classLoader.loadJAR(base, file);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return;
					}
				}
			}
			loadApplet(base,className);
		}
	}
	
	public void paint(Graphics g, Shape alloc)
	{
		// Without an applet, draws a blue frame with centred text, and the text only when it fits.
		// With bounds 200 wide and text 80 wide, the offset is 60. The font height serves as the
		// baseline.
		if (m_comp == null)
		{
			Color oldColor = g.getColor();
			g.setColor(Color.blue);
			g.drawRect(m_bounds.x, m_bounds.y, m_bounds.width, m_bounds.height);
			String msg = "Applet missing!";
			
			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
			int strWidth = fm.stringWidth(msg);
			if (strWidth <= m_bounds.width &&
			  fm.getHeight() <= m_bounds.height)
			{
				int offset = (m_bounds.width-strWidth)/2;
				g.drawString(msg,m_bounds.x+offset,m_bounds.y+fm.getHeight());
			}
			
			g.setColor(oldColor);
		}
	}
	
	public void showDocument(URL url)
	{
		m_container.openPage(url);
	}
	
	public void showDocument(URL url, String target)
	{
		// Opens the page in the named frame when this pane belongs to a frameset and that frame
		// exists; otherwise it opens in this pane.
		if (m_container.m_props.m_bIsFrame && m_container.m_props.m_framesetView != null)
		{
			HTMLPane p = m_container.m_props.m_framesetView.getFrame(target);
			if (p != null)
			{
				p.openPage(url);
				return;
			}
		}
		m_container.openPage(url);
	}
	
	public void setStream(String key, InputStream stream)
	{
		if (stream != null)
			m_streams.put(key, stream);
		else
			m_streams.remove(key);
	}
	
	public void showStatus(String text)
	{
		m_container.notifyStatusListeners(7,text);
	}
}
