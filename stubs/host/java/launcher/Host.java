/*
 * The host's part, played under Robolectric: sets the phone up, launches the game's activity as Android would,
 * and carries out the steps of a script (Unity's calls, SDK calls, the user's taps) while it prints what the game
 * sends back. Used by the launcher and by the tests.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.elvalia.IAPInterface;

import standin.StandInServer;

public class Host {
	private static final List<String> TAGS = Arrays.asList("HSE", "Unity", "Umeng", "Flurry", "ShareSDK");

	public final StandInServer server;
	public final List<String> out = new ArrayList<String>();
	public final List<Activity> activities = new ArrayList<Activity>();
	public IAPInterface game;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	private final Map<Class<?>, Object> objects = new HashMap<Class<?>, Object>();
	private final Map<WebView, String> played = new WeakHashMap<WebView, String>();
	private final Map<WebView, String> pages = new WeakHashMap<WebView, String>();
	private Map<String, String> classIndex;
	private Activity pickActivity;
	private int pickRequest;
	private int logsSeen, toastsSeen;

	public Host(StandInServer server) {
		this.server = server;
		ShadowLog.setupLogging();
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED);
		try {
			Field subtype = NetworkInfo.class.getDeclaredField("mSubtypeName");
			subtype.setAccessible(true);
			subtype.set(info, "UMTS");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// a phone's own id: 9774d56d682e549c is the one shared by broken builds, for which the SDK finds no device id
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3e8f1a6c20d94b57");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (Thread.getDefaultUncaughtExceptionHandler() == null) {
			// as Android's own: the process ends
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> print("crash: " + e));
		}
	}

	/** Android launches the game */
	public Host launchGame() {
		game = Robolectric.buildActivity(IAPInterface.class).setup().get();
		activities.add(game);
		settle();
		return this;
	}

	public void print(String line) {
		System.out.println(line);
		synchronized (out) {
			out.add(line);
		}
	}

	public boolean printed(String text) {
		synchronized (out) {
			for (String line : out) {
				if (line.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** runs the steps, one a line; blank lines and # comments are skipped */
	public void run(String... steps) throws Exception {
		for (String step : steps) {
			step = step.trim();
			if (step.length() > 0 && !step.startsWith("#")) {
				print("> " + step);
				step(split(step));
			}
		}
	}

	static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return words;
	}

	private void step(List<String> w) throws Exception {
		String verb = w.get(0);
		List<String> args = w.subList(1, w.size());
		if (verb.equals("wait")) {
			waitFor(args.isEmpty() ? 1000 : Long.parseLong(args.get(0)));
			return;
		}
		if (verb.equals("sdk")) {
			String[] target = args.get(0).split("\\.");
			Class<?> c = findClass(target[0]);
			call(c, null, target[1], args.subList(1, args.size()));
		} else if (verb.equals("type")) {
			((TextView) view(args.get(0))).setText(args.get(1));
		} else if (verb.equals("click")) {
			click(view(args.get(0)), args.size() > 1 ? Integer.parseInt(args.get(1)) : -1);
		} else if (verb.equals("back")) {
			View root = top();
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (verb.equals("link")) {
			link(args.get(0));
		} else if (verb.equals("pick-image")) {
			if (pickActivity == null) {
				throw new IllegalStateException("no picture was asked for");
			}
			Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			result.setAccessible(true);
			result.invoke(pickActivity, pickRequest, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new File(args.get(0)).getAbsoluteFile())));
			pickActivity = null;
		} else if (verb.equals("sms-sent")) {
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			print("sms to " + sms.getDestinationAddress() + ": " + sms.getText());
			sms.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
		} else if (verb.equals("broadcast")) {
			Intent intent = new Intent(args.get(0)).setPackage(RuntimeEnvironment.getApplication().getPackageName());
			for (String extra : args.subList(1, args.size())) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		} else if (verb.equals("screen")) {
			screen(top(), "");
		} else {
			call(IAPInterface.class, game, verb, args);
		}
		idle();
	}

	// ---- calls

	private Map<String, String> classIndex() throws Exception {
		if (classIndex == null) {
			try (Stream<Path> files = Files.walk(Paths.get("target/classes"))) {
				classIndex = files.map(p -> Paths.get("target/classes").relativize(p).toString())
						.filter(s -> s.endsWith(".class") && !s.contains("$"))
						.collect(Collectors.toMap(s -> s.substring(s.lastIndexOf('/') + 1, s.length() - 6),
								s -> s.substring(0, s.length() - 6).replace('/', '.'), (a, b) -> a));
			}
		}
		return classIndex;
	}

	private Class<?> findClass(String simpleName) throws Exception {
		String name = classIndex().get(simpleName);
		if (name == null) {
			throw new ClassNotFoundException(simpleName);
		}
		return Class.forName(name);
	}

	/** the running activity: the one on top of those started */
	public Activity activity() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
		}
		return game;
	}

	private static boolean filled(Class<?> t) {
		return Context.class.isAssignableFrom(t)
				|| (t.isInterface() && !Map.class.isAssignableFrom(t) && !CharSequence.class.isAssignableFrom(t)
						&& !List.class.isAssignableFrom(t));
	}

	private Object value(Class<?> t, Iterator<String> args) throws Exception {
		if (Context.class.isAssignableFrom(t)) {
			return activity();
		}
		if (filled(t)) {
			return Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] { t }, (proxy, m, a) -> {
				if (m.getDeclaringClass() == Object.class) {
					return m.getName().equals("equals") ? proxy == a[0]
							: m.getName().equals("hashCode") ? System.identityHashCode(proxy) : t.getSimpleName();
				}
				print("callback " + t.getSimpleName() + "." + m.getName()
						+ "(" + (a == null ? "" : Arrays.stream(a).map(String::valueOf).collect(Collectors.joining(", "))) + ")");
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			});
		}
		String s = args.next();
		if (t == String.class) {
			return s;
		} else if (t == int.class || t == Integer.class) {
			return Integer.parseInt(s);
		} else if (t == long.class || t == Long.class) {
			return Long.parseLong(s);
		} else if (t == float.class || t == Float.class) {
			return Float.parseFloat(s);
		} else if (t == double.class || t == Double.class) {
			return Double.parseDouble(s);
		} else if (t == boolean.class || t == Boolean.class) {
			return Boolean.parseBoolean(s);
		} else if (Map.class.isAssignableFrom(t)) {
			JSONObject json = new JSONObject(s);
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> k = json.keys(); k.hasNext();) {
				String key = k.next();
				map.put(key, json.get(key));
			}
			return map;
		}
		throw new IllegalArgumentException("cannot pass " + s + " as " + t.getSimpleName());
	}

	/** the arguments for these parameter types, or null when they do not fit */
	private Object[] arguments(Class<?>[] types, List<String> args) {
		int given = 0;
		for (Class<?> t : types) {
			given += filled(t) ? 0 : 1;
		}
		if (given != args.size()) {
			return null;
		}
		Iterator<String> it = args.iterator();
		Object[] values = new Object[types.length];
		try {
			for (int i = 0; i < types.length; i++) {
				values[i] = value(types[i], it);
			}
		} catch (Exception e) {
			return null;
		}
		return values;
	}

	private Object instance(Class<?> c) throws Exception {
		Object o = objects.get(c);
		if (o != null) {
			return o;
		}
		for (Method m : c.getMethods()) {
			Object[] values = m.getName().equals("getInstance") && Modifier.isStatic(m.getModifiers())
					? arguments(m.getParameterTypes(), new ArrayList<String>()) : null;
			if (values != null) {
				return m.invoke(null, values);
			}
		}
		for (Constructor<?> k : c.getConstructors()) {
			Object[] values = arguments(k.getParameterTypes(), new ArrayList<String>());
			if (values != null) {
				o = k.newInstance(values);
				objects.put(c, o);
				return o;
			}
		}
		throw new IllegalArgumentException("no instance of " + c.getSimpleName());
	}

	private void call(Class<?> c, Object target, String name, List<String> args) throws Exception {
		for (Method m : c.getMethods()) {
			Object[] values = m.getName().equals(name) ? arguments(m.getParameterTypes(), args) : null;
			if (values == null) {
				continue;
			}
			if (target == null && !Modifier.isStatic(m.getModifiers())) {
				target = instance(c);
			}
			Object result = m.invoke(target, values);
			if (result != null && c.isInstance(result)) {
				objects.put(c, result);
			}
			if (m.getReturnType() != void.class) {
				print("= " + result);
			}
			return;
		}
		throw new NoSuchMethodException(c.getSimpleName() + "." + name + " with " + args.size() + " arguments");
	}

	// ---- windows and views

	/** the windows shown, bottom first: an activity's own window lies below the dialogs (added before it in onCreate) */
	private static List<View> windows() {
		List<View> shown = new ArrayList<View>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) {
				shown.add(v);
			}
		}
		shown.sort(Comparator.comparing(v -> !(v.getLayoutParams() instanceof WindowManager.LayoutParams
				&& ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION)));
		return shown;
	}

	private static View top() {
		List<View> shown = windows();
		return shown.get(shown.size() - 1);
	}

	/** the view of that id name, looked for from the window on top down */
	private View view(String name) {
		Context c = activity();
		int id = c.getResources().getIdentifier(name, "id", c.getPackageName());
		if (id == 0) {
			id = c.getResources().getIdentifier(name, "id", "android");
		}
		List<View> shown = windows();
		for (int i = shown.size() - 1; i >= 0; i--) {
			View v = shownView(shown.get(i), id);
			v = v != null ? v : shown.get(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + name + " on screen");
	}

	/** the first view of that id that is shown: list rows repeat ids, and a row hides the block it does not use */
	private static View shownView(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shownView(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(View v, int row) {
		if (row < 0) {
			v.performClick();
			return;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		View item = list.getChildAt(row - list.getFirstVisiblePosition());
		if (item == null) {
			item = list.getAdapter().getView(row, null, list);
		}
		list.performItemClick(item, row, list.getItemIdAtPosition(row));
	}

	private void screen(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// ids the SDK sets in code (welcome frame, banner) are no resources
		String id = v.getId() <= 0 ? "" : v.getId() >>> 24 > 0 ? v.getResources().getResourceEntryName(v.getId())
				: "#" + v.getId();
		String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		if (v instanceof WebView) {
			text = " " + shadowOf((WebView) v).getLastLoadedUrl();
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
			text = " picture " + bm.getWidth() + "x" + bm.getHeight();
		}
		if (id.length() > 0 || text.length() > 0) {
			print(indent + v.getClass().getSimpleName() + " " + id + text);
		}
		// the text of a page: its lines, links in brackets
		for (String line : (v instanceof WebView && pages.get(v) != null ? pages.get(v) : "").split("\n")) {
			line = line.replaceAll("<title>.*?</title>", "").replaceAll("<a [^>]*>(.*?)</a>", "[$1]")
					.replaceAll("<[^>]*>", "").trim();
			if (line.length() > 0) {
				print(indent + "  | " + line);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				screen(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
		// the rows of a list that the user would scroll to
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = list.getFirstVisiblePosition() + list.getChildCount(); i < list.getCount(); i++) {
				print(indent + "  (row " + i + ", scrolled off)");
				screen(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		}
	}

	private static List<WebView> webViews(View v, List<WebView> found) {
		if (v instanceof WebView) {
			found.add((WebView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				webViews(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	// ---- web pages

	/** fetches a page from the stand-in, without its fragment, with the headers the WebView was given */
	private String fetch(String url, Map<String, String> headers) throws Exception {
		int hash = url.indexOf('#');
		url = (hash < 0 ? url : url.substring(0, hash)).replace("{", "%7B").replace("}", "%7D").replace("\"", "%22")
				.replace(" ", "%20");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		try {
			return new String(StandInServer.readAll(conn.getInputStream()), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	/** a browser's part: each new load of a WebView is fetched and reported to its client */
	private void playWebViews() {
		for (View root : windows()) {
			for (WebView wv : webViews(root, new ArrayList<WebView>())) {
				ShadowWebView shadow = shadowOf(wv);
				String url = shadow.getLastLoadedUrl();
				if (url == null || played.get(wv) == url) {
					continue;
				}
				played.put(wv, url);
				print("page " + url);
				try {
					pages.put(wv, url.startsWith("http") ? fetch(url, shadow.getLastAdditionalHttpHeaders()) : "");
				} catch (Exception e) {
					pages.put(wv, "");
					print("page failed: " + e);
				}
				if (shadow.getWebViewClient() != null) {
					shadow.getWebViewClient().onPageStarted(wv, url, null);
					shadow.getWebViewClient().onPageFinished(wv, url);
				}
				idle();
			}
		}
	}

	private void link(String text) {
		for (WebView wv : webViews(top(), new ArrayList<WebView>())) {
			String page = pages.get(wv);
			Matcher m = Pattern.compile("<a href='([^']*)'>" + Pattern.quote(text) + "</a>").matcher(page == null ? "" : page);
			if (m.find()) {
				String href = new String(m.group(1));
				ShadowWebView shadow = shadowOf(wv);
				print("tap " + href);
				if (shadow.getWebViewClient() == null || !shadow.getWebViewClient().shouldOverrideUrlLoading(wv, href)) {
					wv.loadUrl(href);
				}
				return;
			}
		}
		throw new IllegalArgumentException("no link '" + text + "' on the page");
	}

	// ---- time

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	public void waitFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			settle();
		}
	}

	/** prints what the game sent, starts the activities it asked for, plays the pages it loaded */
	private void settle() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsSeen < logs.size(); logsSeen++) {
			ShadowLog.LogItem item = logs.get(logsSeen);
			if (TAGS.contains(item.tag)) {
				print(item.tag + ": " + item.msg);
			}
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			print("toast: " + toastText(toasts.get(toastsSeen)));
		}
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a.isFinishing() && !a.isDestroyed() && controllers.containsKey(a)) {
				// Android ends a finished activity, and the window below it is on top again
				print("end activity " + a.getClass().getSimpleName());
				controllers.remove(a).pause().stop().destroy();
			}
		}
		// Robolectric keeps one list for all activities: the picture was asked for by the one on top
		ShadowActivity.IntentForResult pick = shadowOf(activity()).getNextStartedActivityForResult();
		if (pick != null && Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction())) {
			pickActivity = activity();
			pickRequest = pick.requestCode;
		}
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ComponentName cn = started.getComponent();
			Class<?> c = null;
			try {
				c = cn == null ? null : Class.forName(cn.getClassName());
			} catch (ClassNotFoundException e) {
				// not an activity of this app
			}
			if (c != null && Activity.class.isAssignableFrom(c)) {
				print("start activity " + c.getSimpleName());
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(c.asSubclass(Activity.class),
						started);
				controllers.put(controller.setup().get(), controller);
				activities.add(controller.get());
			} else {
				print("intent " + started.getAction() + " " + started.getDataString());
			}
		}
		playWebViews();
	}

	private static String toastText(Toast toast) {
		try {
			Object shadow = Shadow.extract(toast);
			Field f = ShadowToast.class.getDeclaredField("text");
			f.setAccessible(true);
			return String.valueOf(f.get(shadow));
		} catch (Exception e) {
			return String.valueOf(toast);
		}
	}
}
