/*
 * Drives the O2 AWT controls by dispatching synthetic mouse and key events on the event thread and
 * recording listener output in m_events. A test calls show first, so the controls are on screen
 * before events arrive. tearDown resets the static O2Button and O2Checkbox switches, because they
 * outlive a single test, then disposes the frame.
 */
package horst.controls.o2;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class O2ControlsTest
{
	/**
	 * Set by show and disposed in tearDown; it stays null for tests that never show anything.
	 */
	Frame m_frame;
	/**
	 * Listener output in arrival order, compared whole against the expected lists.
	 */
	List<String> m_events = new ArrayList<String>();

	@After
	public void tearDown() throws Exception
	{
		O2Button.setRespondToEnter(false);
		O2Button.setTwoClicksTwoEvents(false);
		O2Checkbox.setRespondToEnter(false);
		if (m_frame != null)
			EventQueue.invokeAndWait(() -> m_frame.dispose());
	}

	void show(Component... cs) throws Exception
	{
		// The frame is built on the event thread. The loop then polls up to 100 times at 50 ms,
		// about five seconds, for the first component to be showing.
		EventQueue.invokeAndWait(() -> {
			m_frame = new Frame();
			m_frame.setLayout(new FlowLayout());
			for (Component c : cs)
				m_frame.add(c);
			m_frame.pack();
			m_frame.setVisible(true);
		});
		for (int i = 0; i < 100 && !cs[0].isShowing(); i++)
			Thread.sleep(50);
		assertTrue(cs[0].isShowing());
	}

	static void send(AWTEvent e) throws Exception
	{
		// invokeAndWait makes each dispatch finish before the next assertion runs.
		EventQueue.invokeAndWait(() -> ((Component)e.getSource()).dispatchEvent(e));
	}

	static void press(Component c, int id, int x, int y) throws Exception
	{
		send(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static void click(Component c, int x, int y) throws Exception
	{
		press(c, MouseEvent.MOUSE_PRESSED, x, y);
		// A click is only a press and a release at one point; no MOUSE_CLICKED event is sent.
		press(c, MouseEvent.MOUSE_RELEASED, x, y);
	}

	static void key(Component c, int mods, int vk, char ch) throws Exception
	{
		send(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, vk, ch));
		send(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), mods, vk, ch));
	}

	static void type(Component c, String s) throws Exception
	{
		for (char ch : s.toCharArray())
			key(c, 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch);
	}

	@Test
	public void buttonFiresItsCommandOnClickAndEnterAndSwallowsDoubleClicks() throws Exception
	{
		O2Button b = new O2Button("Go");
		b.setActionCommand("cmd");
		b.addActionListener(e -> m_events.add(e.getActionCommand()));
		show(b);
		// Enter is ignored until setRespondToEnter(true) is called.
		key(b, 0, KeyEvent.VK_ENTER, '\n');
		assertEquals(0, m_events.size());
		O2Button.setRespondToEnter(true);
		// Enter pressed on another control: its release here fires nothing
		send(new KeyEvent(b, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(0, m_events.size());
		key(b, 0, KeyEvent.VK_ENTER, '\n');
		assertEquals(List.of("cmd"), m_events);
		// the click right after is the second click of a double click
		click(b, 5, 5);
		assertEquals(1, m_events.size());
		click(b, 5, 5);
		O2Button.setTwoClicksTwoEvents(true);
		// With two-clicks-two-events on, the last two clicks together bring the count to three.
		click(b, 5, 5);
		assertEquals(3, m_events.size());
	}

	@Test
	public void triangleLabelsPointTheirWay() throws Exception
	{
		String[] labels = {O2Button.DOWN_TRIANGLE, O2Button.LEFT_TRIANGLE, O2Button.RIGHT_TRIANGLE, O2Button.UP_TRIANGLE};
		// The expected tip direction for each label, as x,y signs with y growing downward.
		int[][] dir = {{0, 1}, {-1, 0}, {1, 0}, {0, -1}};
		for (int i = 0; i < 4; i++) {
			O2Button b = new O2Button(labels[i]);
			b.setFont(new Font("Dialog", Font.PLAIN, 30));
			b.setForeground(Color.blue);
			b.setBackground(Color.lightGray);
			b.setSize(b.getPreferredSize());
			assertEquals(b.getWidth(), b.getHeight());
			BufferedImage img = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB);
			b.paint(img.getGraphics());
			// the tip lies opposite the centre of mass of the filled triangle
			int n = 0, sx = 0, sy = 0, minX = 99, maxX = 0, minY = 99, maxY = 0;
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					if (img.getRGB(x, y) == Color.blue.getRGB()) {
						n++; sx += x; sy += y;
						minX = Math.min(minX, x); maxX = Math.max(maxX, x);
						minY = Math.min(minY, y); maxY = Math.max(maxY, y);
					}
			assertTrue(labels[i], n > 20);
			double dx = (minX + maxX) / 2.0 - sx / (double)n, dy = (minY + maxY) / 2.0 - sy / (double)n;
			// Offsets under half a pixel count as zero, so the symmetric axis reads 0.
			assertEquals(labels[i], dir[i][0], (int)Math.signum(Math.abs(dx) > 0.5 ? dx : 0));
			assertEquals(labels[i], dir[i][1], (int)Math.signum(Math.abs(dy) > 0.5 ? dy : 0));
		}
	}

	@Test
	public void checkboxClickTogglesAndGroupKeepsOneOn() throws Exception
	{
		O2CheckboxGroup g = new O2CheckboxGroup();
		// a starts on in group g, b is off in g, and c has no group.
		O2Checkbox a = new O2Checkbox("a", g, true), b = new O2Checkbox("b", false, g), c = new O2Checkbox("c");
		for (O2Checkbox cb : new O2Checkbox[] {a, b, c})
			cb.addItemListener(e -> m_events.add(e.getItem() + (e.getStateChange() == ItemEvent.SELECTED ? "+" : "-")));
		show(a, b, c);
		click(c, 3, 3);
		click(b, 3, 3);
		// c toggles on its own, while choosing b inside the group turns a off.
		assertTrue(c.getState() && b.getState());
		assertFalse(a.getState());
		// the group's selected box stays on
		click(b, 3, 3);
		assertTrue(b.getState());
		// Waiting past the double-click interval keeps the next click from counting as part of a
		// double click.
		Thread.sleep(O2.getDoubleClickMS() + 50);
		click(c, 3, 3);
		assertFalse(c.getState());
		O2Checkbox.setRespondToEnter(true);
		// An Enter release without its press leaves a unchanged.
		send(new KeyEvent(a, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		assertFalse(a.getState());
		// Only real state changes report: clicking the selected b again and a losing its place add
		// nothing.
		assertEquals(List.of("c+", "b+", "c-"), m_events);
	}

	@Test
	public void listEditsKeepTheSelectedItem()
	{
		O2List l = new O2List();
		l.add(new String[] {"z", "a", "b", "c"}, 1, 3);
		l.select(1);
		l.insert("x", 0);
		l.insert("y", 3);
		// Inserting at 0 moves the selection from 1 to 2. Inserting at 3, after it, leaves it
		// alone.
		assertEquals(2, l.getSelectedIndex());
		l.replaceItem("B", 2);
		l.remove(0);
		l.remove("y");
		assertEquals("B", l.getSelectedItem());
		l.remove(1);
		// Removing the selected item clears the selection.
		assertEquals(-1, l.getSelectedIndex());
		assertEquals(2, l.getItemCount());
		assertEquals("c", l.getItem(1));
	}

	@Test
	public void listKeysScrollbarAndDoubleClickMoveThroughItems() throws Exception
	{
		// Three visible rows, which the row-height arithmetic below relies on.
		O2List l = new O2List(3);
		for (int i = 0; i < 6; i++)
			l.add("item" + i);
		l.addItemListener(e -> m_events.add("item " + e.getItem()));
		l.addActionListener(e -> m_events.add("action " + e.getActionCommand()));
		show(l);
		key(l, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		key(l, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		key(l, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		key(l, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
		// The first Down selects item0 from no selection, and End jumps to the last item; each
		// move fires an item event.
		assertEquals(List.of("item item0", "item item1", "item item0", "item item5"), m_events);
		m_events.clear();
		Scrollbar sb = null;
		for (Component c : l.getComponents())
			if (c instanceof Scrollbar)
				sb = (Scrollbar)c;
		// Scrolling to value 2 puts item2 in the top row.
		send(new AdjustmentEvent(sb, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 2));
		// the second row now shows item3
		int row = (l.getHeight() - 4) / 3;
		click(l, 5, 2 + row + row / 2);
		click(l, 5, 2 + row + row / 2);
		assertEquals(List.of("item item3", "action item3"), m_events);
		// after removeAll the new items show from the first row
		l.removeAll();
		l.add("new");
		m_events.clear();
		click(l, 5, 2 + row / 2);
		assertEquals(List.of("item new"), m_events);
	}

	@Test
	public void textFieldEditsAtTheCaretThroughKeysAndClipboard() throws Exception
	{
		O2TextField t = new O2TextField(20);
		t.addTextListener(e -> m_events.add(t.getText()));
		t.addActionListener(e -> m_events.add("action " + e.getActionCommand()));
		show(t);
		// Showing the field has the shared caret's blink thread running.
		assertTrue(O2.getCaret().getThread().isAlive());
		type(t, "abd");
		key(t, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
		type(t, "c");
		key(t, 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED);
		type(t, "<");
		key(t, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
		type(t, ">");
		key(t, 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED);
		assertEquals("<abcd>", t.getText());
		// One text event per inserted character; arrows, Home, End and F2 add none.
		assertEquals(List.of("a", "ab", "abd", "abcd", "<abcd", "<abcd>"), m_events);
		int shift = InputEvent.SHIFT_DOWN_MASK, ctrl = InputEvent.CTRL_DOWN_MASK;
		key(t, shift, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
		key(t, shift, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
		// Two shift-Lefts from the end select the last two characters.
		assertEquals("d>", t.getSelectedText());
		// Ctrl-X, character 24, cuts the selection.
		key(t, ctrl, KeyEvent.VK_X, (char)24);
		assertEquals("<abc", t.getText());
		key(t, 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED);
		key(t, ctrl, KeyEvent.VK_V, (char)22);
		assertEquals("d><abc", t.getText());
		// Pasting at the start inserts "d>" and leaves the caret after it, at 2.
		assertEquals(2, t.getCaretPosition());
		key(t, shift, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
		key(t, ctrl, KeyEvent.VK_C, (char)3);
		// Shift-End selects from the caret to the end, and Ctrl-C copies that into O2's clipboard.
		assertEquals("<abc", O2.getClipboard());
		m_events.clear();
		key(t, 0, KeyEvent.VK_ENTER, '\n');
		// Enter fires an action whose command is the field's text.
		assertEquals(List.of("action d><abc"), m_events);
	}

	@Test
	public void caretBlinkThreadFinishesADrawWhenItsComponentIsCleared() throws Exception
	{
		O2Caret caret = new O2Caret();
		Thread thread = new Thread(caret);
		thread.setDaemon(true);
		caret.setThread(thread);
		caret.setDelay(10);
		// drawing opens once the blink thread enters getGraphics, release lets that draw go on,
		// and drawn counts finished draws, two in all.
		CountDownLatch drawing = new CountDownLatch(1), release = new CountDownLatch(1), drawn = new CountDownLatch(2);
		// the blink thread's draws last until the test releases them
		Component c = new Component() {
			public Graphics getGraphics() {
				if (Thread.currentThread() == thread) {
					drawing.countDown();
					try { release.await(); } catch (InterruptedException e) {}
					drawn.countDown();
				}
				return null;
			}
		};
		thread.start();
		caret.setComponent(c);
		caret.activate(c, 1, 1, 20);
		assertTrue(drawing.await(5, TimeUnit.SECONDS));
		// The component is cleared while the blink thread is held inside a draw.
		caret.setComponent(null);
		release.countDown();
		// the draw under way ends although the component is cleared
		for (int i = 0; i < 100 && drawn.getCount() > 1; i++)
			Thread.sleep(20);
		// Exactly one draw has finished; the second waits for the component to return.
		assertEquals(1, drawn.getCount());
		// and blinking goes on once a component is set again
		caret.setComponent(c);
		caret.activate(c, 1, 1, 20);
		assertTrue(drawn.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void labelAndSpacerSizesFollowTextFontPadAndGivenSize() throws Exception
	{
		O2Label a = new O2Label("Hi"), b = new O2Label("Hi there");
		a.setFont(new Font("Dialog", Font.PLAIN, 12));
		b.setFont(a.getFont());
		assertTrue(b.getPreferredSize().width > a.getPreferredSize().width);
		// Longer text is wider, while the same font keeps the same height.
		assertEquals(a.getPreferredSize().height, b.getPreferredSize().height);
		int h = a.getPreferredSize().height;
		a.setPad(a.getPad() + 3);
		// Raising the pad by 3 adds 6 to the height, so the pad applies above and below.
		assertEquals(h + 6, a.getPreferredSize().height);
		b.setFont(new Font("Dialog", Font.PLAIN, 24));
		assertTrue(b.getPreferredSize().height > h);
		// A negative height comes out as 0, while the width 30 is kept.
		assertEquals(new java.awt.Dimension(30, 0), new O2Spacer(30, -5).getPreferredSize());
		// a spacer given only its colour lays out at the default size
		O2Spacer s = new O2Spacer(Color.red);
		show(s);
		assertEquals(new java.awt.Dimension(14, 14), s.getSize());
	}
}
