/*
 * Collects the input elements of one HTML form and submits their values when a submit button is
 * pressed or Enter is released in a text input. addComponent registers this object as listener on
 * those controls; actionPerformed and keyReleased build a URL-encoded name=value string with
 * getFormString and hand the page to the HTMLPane. A POST form sends the string as the request
 * body and renders the response; other methods and the Enter key append it to the action URL as a
 * query. dereference detaches the button listeners and drops references.
 */
package horst;

import horst.controls.HChoice;
import horst.controls.ImageButton;
import horst.controls.o2.O2Button;
import horst.controls.o2.O2TextField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FormProcessor
implements ActionListener, KeyListener
{
    Vector m_comps = new Vector();
    Vector m_submits = new Vector();
    Hashtable m_atts;

    HTMLPane m_renderer;

    public FormProcessor(HTMLPane renderer, Hashtable atts)
    {
	m_renderer = renderer;
	m_atts = atts;
    }

    /**
     * The action is first parsed as an absolute URL and, failing that, resolved against the
     * document's base URL.
     */
    public void actionPerformed(ActionEvent e)
    {
	Object src = e.getSource();

	if (!(src instanceof O2Button) &&
		!(src instanceof ImageButton)) {
	    return;
	}

	String method = (String) m_atts.get("method");
	String action = (String) m_atts.get("action");

	if (action != null) {
	    String formString = getFormString();

	    if (method != null && method.equalsIgnoreCase("POST")) {
		URL u = Utilities.getURL(action);
		if (u == null && m_renderer != null) {
		    u = Utilities.getURL(m_renderer.getDocument().getBaseURL(),
			    action);
		}

		if (u != null) {
		    try {
			URLConnection conn = u.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
			    "application/x-www-form-urlencoded");

			// Closing the output stream before reading the response makes sure the whole body is
			// sent first.
			try (DataOutputStream printout =
			    new DataOutputStream(conn.getOutputStream())) {
			    printout.writeBytes(formString);
			}

			DataInputStream input =
			    new DataInputStream(conn.getInputStream());

			InputStreamReader reader =
			    new InputStreamReader(input);

			m_renderer.openPage(reader, u);
		    }
		    catch (IOException ex) {
			// the submission failed: the load ends with no page
			m_renderer.notifyStatusListeners(9, u);
		    }
		}
	    }
	    else {
		formString = "?" + formString;
		URL u = Utilities.getURL(action + formString);
		if (u == null && m_renderer != null) {
		    u = Utilities.getURL(
			    m_renderer.getDocument().getBaseURL(),
			    action + formString);
		}

		m_renderer.openPage(u);
	    }
	}
    }

    /**
     * Only submit or image elements with a component become submit buttons, which getFormString
     * leaves out; text inputs get the key listener so Enter submits.
     */
    void addComponent(Element e)
    {
	m_comps.addElement(e);

	Component c = (Component)e.getAttribute("component");

	String type = (String) e.getAttribute("type");
	if (type != null && (type.equalsIgnoreCase("submit") ||
		    type.equalsIgnoreCase("image")))
	{
	    if (c != null) {
		m_submits.addElement(c);
		if (c instanceof O2Button) {
		    ((O2Button) c).addActionListener(this);
		}
		else if (c instanceof ImageButton) {
		    ((ImageButton) c).addActionListener(this);
		}
	    }
	}

	if (c instanceof TextInput) {
	    ((TextInput) c).addKeyListener(this);
	}
    }

    void dereference()
    {
	m_comps.removeAllElements();

	Enumeration e = m_submits.elements();
	while (e.hasMoreElements()) {
	    Component c = (Component) e.nextElement();
	    if (c instanceof O2Button) {
		((O2Button) c).removeActionListener(this);
	    }
	    else if (c instanceof ImageButton) {
		((ImageButton) c).removeActionListener(this);
	    }
	}

	m_submits.removeAllElements();

	m_renderer = null;
	m_atts = null;
    }

    /**
     * Matches by object identity and returns the first matching element's attributes, or null when
     * the component is not in this form.
     */
    Hashtable getComponentAttributes(Component c)
    {
	Enumeration e = m_comps.elements();
	while (e.hasMoreElements()) {
	    Element e1 = (Element) e.nextElement();

	    Component c1 = (Component)e1.getAttribute("component");
	    if (c1 == c) {
		return e1.getAttributes();
	    }
	}

	return null;
    }

    public Vector getComponents() {
	return m_comps;
    }

    public Hashtable getFormAttributes() {
	return m_atts;
    }

    /**
     * Fields without a name or a value are skipped. The value comes from the text input, the
     * choice or the value attribute, is trimmed and encoded with the platform default charset:
     * name q with value " a b " gives q=a+b, and later pairs are joined with &.
     */
    String getFormString()
    {
	String str = "";
	int nCount = 0;

	Enumeration e = m_comps.elements();
	while (e.hasMoreElements()) {
	    Element e1 = (Element) e.nextElement();

	    Component c1 = (Component)e1.getAttribute("component");
	    // submit buttons are not part of the form data
	    if (c1 != null && m_submits.contains(c1)) {
		continue;
	    }

	    String type = (String) e1.getAttribute("type");
	    String value = null;
	    String name = (String) e1.getAttribute("name");

	    if (c1 != null && c1 instanceof TextInput) {
		value = ((TextInput) c1).getText();
	    }
	    else if (c1 instanceof HChoice) {
		value = ((HChoice) c1).getValue();
	    }
	    else {
		value = (String) e1.getAttribute("value");
	    }

	    if (value != null && name != null) {
		value = URLEncoder.encode(value.trim());

		if (nCount++ == 0) {
		    str += name + "=" + value;
		}
		else {
		    str += "&" + name + "=" + value;
		}
	    }
	}
	return str;
    }

    public void keyPressed(KeyEvent e)
    {
    }

    /**
     * Enter always submits as a GET query, whatever the form's method attribute says.
     */
    public void keyReleased(KeyEvent e)
    {
	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	    String action = (String) m_atts.get("action");
	    if (action != null) {
		String formString = "?" + getFormString();
		URL u = Utilities.getURL(action + formString);
		if (u == null && m_renderer != null) {
		    u = Utilities.getURL(
			    m_renderer.getDocument().getBaseURL(),
			    action + formString);
		}

		m_renderer.openPage(u);
	    }
	}
    }

    public void keyTyped(KeyEvent e)
    {
    }
}
