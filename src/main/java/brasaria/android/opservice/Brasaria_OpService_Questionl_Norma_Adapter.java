/*
 * Fixes the generic question adapter's item type to String and passes the context unchanged to its
 * constructor.
 */
package brasaria.android.opservice;

import android.content.Context;

public class Brasaria_OpService_Questionl_Norma_Adapter extends Brasaria_OpService_Question_Abstract_Adapter<String> {
	public Brasaria_OpService_Questionl_Norma_Adapter(Context context) {
		super(context);
	}
}
