/*
 * Declares a class whose only member is an empty private method.
 */
package brasaria.android.pay;

public class Brasaria_Brush_Quantity {
	private void statre() {
	}
}
