package horst.controls.o2;

/**
  Implementation of an array that grows if needed. Only gets and sets
  one String at a time. This structure is kept as simple as possible
  to be fast. Locating a string with indexOf() uses case-sensitive
  comparisons.
 */

public class O2ArrayString {
  /**
   * Only the first ars entries are elements; the array length always equals arSize.
   */
  public String ar[];

  private int ars = 0;
  private int arSize;


/**
  Default constructor that set the initial size of the array to 8.
 */

  public O2ArrayString() {
    this(8);
  }


/**
  Constructor that set the initial size of the array.
  @param capacity The initial size of the array.
 */

  public O2ArrayString(int capacity) {
    // Capacity is at least 1, because doubling a capacity of 0 would never grow and ensureCapacity
    // would loop forever.
    arSize = Math.max(1, capacity);
    ar = new String[arSize];
  }


/**
  Add a String to the (end) of the array.
  @param e The String to add.
 */

  public void add(String e) {
    if (ars >= arSize) ensureCapacity(ars + 1, false);
    ar[ars++] = e;
  }


/**
  Add a group of Strings to the (end) of the array.
  @param e The Strings to copy into the array.
  @param offset The first element in e to copy into the array.
  @param length The number of elements to copy into the array.
 */

  public void add(String e[], int offset, int length) {
    int oldSize = ars;
    // The size is raised first so that the capacity covers the copied range before arraycopy
    // writes into it.
    setSize(oldSize + length);
    System.arraycopy(e, offset, ar, oldSize, length);
  }


/**
  Get the size of the actual array capacity.
  @return The actual size of the array.
 */

  public int capacity() {
    return arSize;
  }


/**
  Remove all Strings from the vector without reducing the array size.
 */

  public void clear() {
    setSize(0);
  }


/**
  Delete a group of Strings.
  @param f First String to delete.
  @param l Last String to delete.
 */

  public void delete(int f, int l) {
    // The range is clipped to the elements present, so delete(-3, 100) on 5 elements removes all
    // 5; a reversed range or one wholly outside is ignored.
    if (f > l || l < 0 || f >= ars) return;
    f = Math.max(0, f);
    l = Math.min(ars - 1, l);
    if (l < ars - 1) {
      System.arraycopy(ar, l + 1, ar, f, ars - (l + 1));
    }
    int oldSize = ars;
    ars -= l - f + 1;
    // Slots freed at the end are nulled.
    for (int i = ars; i < oldSize; ++i) ar[i] = null;
  }


/**
  Ensure a certain array capacity.
  @param minCap The minimum capacity.
  @param exact If true, size will be set to minCap. If false, size will
  be set double itself again and again until minCap is reached.
 */

  public void ensureCapacity(int minCap, boolean exact) {
    if (arSize >= minCap) return;
    // Doubling example: capacity 8 and minCap 20 grow to 16, then 32.
    if (!exact) while (arSize < minCap) {
      arSize *= 2;
    } else {
      arSize = minCap;
    }
    String temp[] = new String[arSize];
    // Only the ars used entries are copied; the new slots start as null.
    System.arraycopy(ar, 0, temp, 0, ars);
    ar = temp;
  }


/**
  Get an element from the array.
  @param i The element number.
  @return The element.
 */

  public String get(int i) {
    // An index out of range yields an empty string instead of throwing; a stored null is still
    // returned as null.
    return i>= 0 && i< ars ? ar[i] : "";
  }


/**
  Get the actual size of the array.
  @return The actual size.
 */

  public int getSize() {
    return ars;
  }


/**
  Finds the first occurence of an element.
  @param eq The element to find.
  @param offset The index to start the search from.
  @return Index of the found element or -1 if not found.
 */

  public int indexOf(String eq, int offset) {
    // The offset must not be negative. A null eq never matches, because null entries are skipped.
    for (int i = offset; i < ars; ++i) {
      if ((ar[i] != null) && (ar[i].equals(eq))) return i;
    }
    return -1;
  }


/**
  Insert a single String at the specified position.
  @param e The single String to insert.
  @param where Insert pos.
 */

  public void insert(String e, int where) {
    // where may equal the size, which appends; any other position outside the elements is silently
    // ignored.
    if (where < 0 || where > ars) return;
    if (ars >= arSize) ensureCapacity(ars + 1, false);
    // arraycopy handles the overlapping ranges, so the tail shifts right by one without
    // overwriting itself.
    System.arraycopy(ar, where, ar, where + 1, ars-where);
    ar[where] = e;
    ++ars;
  }


/**
  Set an element of the array.
  @param i The number of the element to set.
  @param e What to set the element with.
 */

  public void set(int i, String e) {
    if (i >= 0 && i < ars) ar[i] = e;
  }


/**
  Set the size of the array.
  @param nSize New array size.
 */

  public void setSize(int nSize) {
    // A negative size becomes 0. Growing nulls the newly exposed slots, and shrinking keeps the
    // capacity.
    if (nSize < 0) nSize = 0;
    if (nSize > arSize) ensureCapacity(nSize, false);
    for (int i = ars; i < nSize; ++i) ar[i] = null;
    ars = nSize;
  }

}
