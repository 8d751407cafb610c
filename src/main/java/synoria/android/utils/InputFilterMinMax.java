package synoria.android.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit unless the text parses as an integer within the bounds. Either bound may be
 * NO_FILTER, so -1 itself cannot act as a bound.
 */
public class InputFilterMinMax implements InputFilter {
  public static final int NO_FILTER = -1;

  private int min;
  private int max;

  /**
   * Constructor that allows a minimum or maximum to be omitted
   * @param min minimum allowed or {@link InputFilterMinMax#NO_FILTER}
   * @param max maximum allowed or {@link InputFilterMinMax#NO_FILTER}
   */
  public InputFilterMinMax(int min, int max) {
    this.min = min;
    this.max = max;
  }

  public InputFilterMinMax(String min, String max) {
    this.min = Integer.parseInt(min);
    this.max = Integer.parseInt(max);
  }

  @Override
  public CharSequence filter(CharSequence dest, int dest_start, int dest_end,
    Spanned source, int source_start, int source_end) {

    try {
      // Parses the fourth argument's text followed by the first's. Text that is not an integer, or
      // that overflows int, is caught and rejected.
      int input = Integer.parseInt(source.toString() + dest.toString());

      if(isInRange(min, max, input)) {
        // null keeps the edit as typed, and the empty string returned below discards it.
        return null;
      }
    } catch (NumberFormatException nfe) { }
    return "";
  }

  /**
   * Returns true if input is in range regardless of which end is the larger one
   * @param a first value of range (one end)
   * @param b second value of range (other end)
   * @param c the input value
   * @return true iff c is in range of a and b
   */
  private boolean isInRange(int a, int b, int c) {
    if(a == NO_FILTER) {
      return c <= b;
    } else if(b == NO_FILTER) {
      return c >= a;
    } else {
      // Bounds may come in either order: a=10, b=1, c=5 gives true.
      return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
  }
}
