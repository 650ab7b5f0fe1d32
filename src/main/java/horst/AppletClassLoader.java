package horst;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Loads applet classes from the code base URL last set and from the jars loaded before.
 * Applets see only the platform's classes besides their own, not those of the browser.
 */
public class AppletClassLoader extends ClassLoader
{
	String m_urlString;
	/**
	 * The bytes of the classes read from jars, by class name.
	 */
	Hashtable m_jarClasses = new Hashtable();

public AppletClassLoader()
{
	super(ClassLoader.getPlatformClassLoader());
}

protected Class findClass(String name) throws ClassNotFoundException
{
	byte[] b = (byte[])m_jarClasses.get(name);
	if (b == null)
	{
		try
		{
			InputStream in = new URL(m_urlString + "/" + name.replace('.', '/') + ".class").openStream();
			b = in.readAllBytes();
			in.close();
		}
		catch (IOException e)
		{
			throw new ClassNotFoundException(name);
		}
	}
	return defineClass(name, b, 0, b.length);
}

/**
 * Reads the classes of the jar file found at the base URL.
 */
void loadJAR(String base, String file) throws IOException
{
	JarInputStream in = new JarInputStream(new URL(base + "/" + file).openStream());
	try
	{
		JarEntry entry;
		while ((entry = in.getNextJarEntry()) != null)
		{
			String name = entry.getName();
			if (name.endsWith(".class"))
			{
				name = name.substring(0, name.length()-6).replace('/', '.');
				m_jarClasses.put(name, in.readAllBytes());
			}
		}
	}
	finally
	{
		in.close();
	}
}

void setURLString(String base)
{
	m_urlString = base;
}

}
