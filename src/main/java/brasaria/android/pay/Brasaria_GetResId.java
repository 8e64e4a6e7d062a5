package brasaria.android.pay;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks the SDK's resources up by name in the game's package.
 */
public class Brasaria_GetResId {

	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		int id = GetId(context, name, "string");
		return id == 0 ? "" : context.getString(id);
	}

	public static Drawable GetDrawable(Context context, String name) {
		int id = GetId(context, name, "drawable");
		return id == 0 ? null : context.getResources().getDrawable(id);
	}
}
