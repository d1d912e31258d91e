/*
 * Groups small tests of helper classes under Robolectric. Each test builds its own objects and
 * shares state only through the app settings, the main looper and a temporary folder. Work done on
 * other threads is checked with latches and queues that wait at most ten seconds. Work done
 * through handlers is checked by advancing the main looper's clock.
 */
package com.rentedex.sip.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.command.ResponseParser;
import com.rentedex.sip.widget.SendingIndicator;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void globalDialogShowsAndFinishesOnDismiss() {
		Application app = RuntimeEnvironment.getApplication();
		Dialog[] built = new Dialog[1];
		AtomicInteger dismissed = new AtomicInteger();
		// show starts a GlobalDialog activity, and the factory builds the dialog with that
		// activity's context. On dismiss the callback runs once and the activity finishes.
		GlobalDialog.show(app, c -> built[0] = new AlertDialog.Builder(c).setMessage("m").create(),
				d -> dismissed.incrementAndGet());
		Intent intent = shadowOf(app).getNextStartedActivity();
		GlobalDialog activity = Robolectric.buildActivity(GlobalDialog.class, intent).setup().get();
		assertTrue(built[0].isShowing());
		built[0].dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, dismissed.get());
		assertTrue(activity.isFinishing());
		// A null dismiss callback is accepted, and the activity still finishes on dismiss.
		GlobalDialog.show(app, c -> built[0] = new AlertDialog.Builder(c).create(), null);
		activity = Robolectric.buildActivity(GlobalDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
		built[0].dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sendingIndicatorCyclesDotsWhileShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The constructor shows "." and queues the first change for 500 ms later.
		SendingIndicator indicator = new SendingIndicator(activity, null);
		activity.setContentView(indicator);
		assertEquals(".", indicator.getText().toString());
		// state runs 0, 1, 2, 0, 1, and the text shows state+1 dots: "..", "...", ".", "..", one
		// step every 500 ms.
		for (String dots : new String[] {"..", "...", ".", ".."}) {
			shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
			assertEquals(dots, indicator.getText().toString());
		}
		// Once hidden, the already queued change still runs and turns ".." into "...". Because
		// isShown() is then false, no further change is queued, so the text stays "..." through
		// the next 2 seconds.
		indicator.setVisibility(View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
		assertEquals("...", indicator.getText().toString());
	}

	@Test
	public void imageLoaderLoadsOnceOffMainThreadAndCaches() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		AtomicInteger calls = new AtomicInteger();
		// go holds the load function until both requests have been made; done waits for both
		// callbacks.
		CountDownLatch go = new CountDownLatch(1), done = new CountDownLatch(2);
		List<Bitmap> got = new CopyOnWriteArrayList<>();
		Thread test = Thread.currentThread();
		ImageLoader loader = new ImageLoader(key -> {
			calls.incrementAndGet();
			try { go.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
			return bitmap;
		});
		// Only callbacks that run off the test thread are collected, so got proves both deliveries
		// came from another thread.
		BitmapCallback callback = b -> { if (Thread.currentThread() != test) got.add(b); done.countDown(); };
		// Both requests made while the load is blocked return null, yet the load runs once and
		// both callbacks get the bitmap. After that, the cached bitmap is returned directly.
		assertNull(loader.getBitmap("k", callback));
		assertNull(loader.getBitmap("k", callback));
		go.countDown();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(bitmap, bitmap), got);
		assertSame(bitmap, loader.getBitmap("k", callback));
		assertEquals(1, calls.get());
	}

	@Test
	public void imageLoaderCachesFailureAndGivesPlaceholder() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		// A throwing load gives the waiting callback the placeholder. The failure is cached, so a
		// second request neither reloads nor calls back within 200 ms.
		ImageLoader loader = new ImageLoader(key -> { calls.incrementAndGet(); throw new IllegalStateException(); });
		loader.placeholder = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		BlockingQueue<Bitmap> got = new LinkedBlockingQueue<>();
		assertNull(loader.getBitmap("k", got::add));
		assertSame(loader.placeholder, got.poll(10, TimeUnit.SECONDS));
		assertNull(loader.getBitmap("k", got::add));
		Thread.sleep(200);
		assertEquals(1, calls.get());
		assertTrue(got.isEmpty());
	}

	@Test
	public void zipFilesStoresEachFileUnderItsAbsolutePath() throws Exception {
		File a = tmp.newFile("a.txt"), b = tmp.newFile("b.log");
		Files.writeString(a.toPath(), "alpha");
		Files.writeString(b.toPath(), "beta");
		String zip = new File(tmp.getRoot(), "out.zip").getPath();
		// Entries are named by each file's absolute path, so they are looked up with
		// getAbsolutePath().
		FileZipper.zipFiles(new HashSet<>(Arrays.asList(a, b)), zip);
		try (ZipFile zf = new ZipFile(zip)) {
			assertEquals(2, zf.size());
			assertEquals("alpha", new String(zf.getInputStream(zf.getEntry(a.getAbsolutePath())).readAllBytes()));
			assertEquals("beta", new String(zf.getInputStream(zf.getEntry(b.getAbsolutePath())).readAllBytes()));
		}
	}

	@Test
	public void deviceInfoReportsAppAndDevice() {
		assertEquals("1.0", DeviceInfo.getAppVersion());
		assertTrue(DeviceInfo.sysLogTag.contains("Rentedex SIP"));
		assertEquals(35, DeviceInfo.getSdkVersion());
		assertEquals(Build.MANUFACTURER, DeviceInfo.getManufacturer());
		assertEquals(Build.MODEL, DeviceInfo.getModel());
		assertNotNull(DeviceInfo.getCpuInfo());
		// getCpuInfo must return the same object on every call.
		assertSame(DeviceInfo.getCpuInfo(), DeviceInfo.getCpuInfo());
	}

	@Test
	public void stringUtils() {
		// Nulls are skipped between parts, but "a", null gives "a,": a trailing null still adds a
		// separator.
		assertEquals("a,b", StringUtils.join(",", "a", null, "b"));
		assertEquals("a,", StringUtils.join(",", "a", null));
		VippieApplication.getSettings().getSetting("settings_key_user_name").set("alice");
		VippieApplication.getSettings().getSetting("settings_key_password").set("s3");
		// Every @user@ and @password@ is replaced from the stored settings, including both @user@
		// occurrences here.
		assertEquals("u=alice&p=s3&u=alice", StringUtils.fillCredentials("u=@user@&p=@password@&u=@user@"));
		// Spaces become "%20", an existing "%20" is left unchanged rather than encoded again, and
		// text that is not a URL gives null.
		assertEquals("http://localhost/a%20b?q=1", StringUtils.escapeUrl("http://localhost/a b?q=1"));
		assertEquals("http://localhost/a%20b", StringUtils.escapeUrl("http://localhost/a%20b"));
		assertNull(StringUtils.escapeUrl("no url"));
		// isEmpty treats " " as non-empty, while isBlank treats any whitespace as blank; both
		// treat null as empty.
		assertFalse(StringUtils.isEmpty(" "));
		assertTrue(StringUtils.isBlank(" \t"));
		assertTrue(StringUtils.isEmpty(null) && StringUtils.isBlank(null) && StringUtils.isEmpty(""));
	}

	private static void sax(String xml, DefaultHandler h) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		// With namespace awareness on, prefixes are split off, so the handlers must match local
		// names whether the element is prefixed or in a default namespace.
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new InputSource(new StringReader(xml)), h);
	}

	@Test
	public void handlersReadLocalNames() throws Exception {
		CallbackNumberHandler numbers = new CallbackNumberHandler();
		sax("<n:r xmlns:n='urn:x'><n:callbacknumber>111</n:callbacknumber>\n<n:callbacknumber>222</n:callbacknumber></n:r>", numbers);
		assertArrayEquals(new String[] {"111", "222"}, numbers.getNumbers());
		StringResourceHandler string = new StringResourceHandler();
		sax("<r xmlns='urn:x'><string>Hello</string>\n</r>", string);
		assertEquals("Hello", string.getValue());
	}

	@Test
	public void responseParserBuildsMapAndCountryNumbers() {
		ResponseParser parser = new ResponseParser();
		// Keys come back with only the first letter upper-case, merged across case and sorted.
		// "DE" and "de" both land in "De" as "1" and "2" in document order, and a blank value
		// gives an array holding "".
		Map<String, String[]> map = parser.parseResultMap("<result><fr>3</fr><DE>1</DE><de>2</de><at>4</at><it> </it></result>");
		assertEquals(Arrays.asList("At", "De", "Fr", "It"), new ArrayList<>(map.keySet()));
		assertArrayEquals(new String[] {""}, map.get("It"));
		assertTrue(parser.parseResultMap("<result></result>").isEmpty());
		assertArrayEquals(new String[] {"1", "2"}, map.get("De"));
		assertArrayEquals(new String[] {"3"}, map.get("Fr"));
		assertArrayEquals(new String[] {"4"}, map.get("At"));
		// Non-digits are stripped from numbers, so "030-12-34" becomes "0301234", and an empty
		// <number/> gives "".
		CountryNumbers cn = parser.parseCountryNumbers("<r><c><city>Berlin</city><number>030-12-34</number></c>"
				+ "<c><city>Paris</city><number>01-2</number></c><c><city>Rome</city><number/></c></r>");
		assertArrayEquals(new String[] {"Berlin", "Paris", "Rome"}, cn.countries);
		assertArrayEquals(new String[] {"0301234", "012", ""}, cn.numbers);
	}
}
