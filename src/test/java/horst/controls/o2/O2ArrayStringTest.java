/*
 * Checks that O2ArrayString grows its capacity, ignores inserts past its size, and clips
 * out-of-range deletes. It also checks that delete takes inclusive from and to indices:
 * delete(1,2) on "XabZcd" leaves "XZcd", delete(-3,0) drops only X, and delete(2,1) removes
 * nothing.
 */
package horst.controls.o2;

import static org.junit.Assert.*;

import org.junit.Test;

public class O2ArrayStringTest
{
	static String all(O2ArrayString a)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getSize(); i++)
			sb.append(a.get(i));
		return sb.toString();
	}

	@Test
	public void growsInsertsDeletesAndFinds()
	{
		O2ArrayString a = new O2ArrayString(0);
		for (String s : "abcde".split(""))
			a.add(s);
		assertEquals(8, a.capacity());
		a.insert("X", 0);
		a.insert("Y", 6);
		a.insert("Z", 3);
		a.insert("-", 9);
		assertEquals("XabZcdeY", all(a));
		assertEquals(5, a.indexOf("d", 0));
		assertEquals(-1, a.indexOf("a", 2));
		a.delete(6, 100);
		a.delete(1, 2);
		assertEquals("XZcd", all(a));
		a.delete(-3, 0);
		a.delete(2, 1);
		assertEquals("Zcd", all(a));
		// Reading past the end gives an empty string.
		assertEquals("", a.get(3));
		a.add(new String[] {"1", "2", "3", "4", "5", "6", "7"}, 1, 6);
		assertEquals("Zcd234567", all(a));
		// Adding six items to nine makes capacity 16, having started at 8.
		assertEquals(16, a.capacity());
	}
}
