/*
 * Exercises the settings screen against a local ProviderServer, with the web service URL and
 * credentials set before each test. Helpers open the activity, write values through its shared
 * preferences, fire a preference's click listener, cut the network, and poll the main looper until
 * a condition holds. The tests check summaries and enabled states, and what pausing the screen
 * saves and applies to the shared SipEngine. They also cover the call-through and PBX lists, which
 * are fetched from the service, stored on pause, and reused offline.
 */
package com.rentedex.sip.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import com.rentedex.sip.R;
import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.contacts.PresenceSubscriptions;
import com.voipswitch.sip.SipEngine;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import provider.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  private static final String COUNTRY = "settings_key_callthru_country",
      NUMBER = "settings_key_callthru_number", PBX = "settings_key_pbx_number",
      CALL_THRU = "settings_screen_callthrou";
  private ProviderServer server;
  /**
   * One engine instance from VippieApplication serves every test in this class, and its state is
   * checked after the screen is left.
   */
  private final SipEngine engine = VippieApplication.getSipEngine();

  @Before
  public void setUp() throws Exception {
    server = new ProviderServer(getClass().getResourceAsStream("/provider.properties"));
    set("settings_key_web_service_url", server.getUrl());
    set("settings_key_user_name", "alice");
    set("settings_key_password", "secret");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static void set(String key, String value) {
    VippieApplication.getSettings().getSetting(key).set(value);
  }

  private static ActivityController<SettingsActivity> open() {
    return Robolectric.buildActivity(SettingsActivity.class).setup();
  }

  private static void edit(SettingsActivity a, String key, String value) {
    // commit() writes at once, so the screen's reaction can be asserted right after the helper
    // returns.
    a.getPreferenceScreen().getSharedPreferences().edit().putString(key, value).commit();
  }

  private static void offline() {
    shadowOf((ConnectivityManager) VippieApplication.getContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  private static void click(SettingsActivity a, String key) {
    Preference p = a.findPreference(key);
    // The listener is called directly rather than by clicking a view, so the preference must have
    // a click listener set.
    p.getOnPreferenceClickListener().onPreferenceClick(p);
  }

  private static void waitFor(BooleanSupplier done) throws Exception {
    // Each round runs queued main-looper work before sleeping 20 ms, for up to 500 rounds. Unlike
    // a bare loop, this helper fails the test if the condition still does not hold.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(done.getAsBoolean());
  }

  private static ListPreference list(SettingsActivity a, String key) {
    return (ListPreference) a.findPreference(key);
  }

  private static String show(ListPreference p) {
    // Packs entries, value, summary and enabled state into one string. For example, "[De,
    // Fr]De:Detrue" means entries De and Fr, value De, summary De, enabled.
    return Arrays.toString(p.getEntries()) + p.getValue() + ":" + p.getSummary() + p.isEnabled();
  }

  @Test
  public void showsStoredValuesHidesPartsAndOpensSubscriptions() {
    SettingsActivity a = open().get();
    assertEquals("alice", a.findPreference("settings_key_user_name").getSummary());
    // None of these keys, each prefixed with "settings_", may be present on the screen.
    for (String key : ("key_category_sip_server key_sip_server key_category_sip_advanced"
        + " key_category_sip_nat_traversal key_auto_answer_audio key_auto_answer_video"
        + " screen_xmpp screen_codecs").split(" ")) {
      assertNull(key, a.findPreference("settings_" + key));
    }
    Preference stun = a.findPreference("settings_key_stun_server");
    assertFalse(stun.isEnabled());
    // Stun mode "2" enables the STUN server field; the next test shows that any other value, even
    // "x", disables it.
    edit(a, "settings_key_stun_mode", "2");
    assertTrue(stun.isEnabled());
    click(a, "settings_screen_presence_subscriptions");
    assertEquals(PresenceSubscriptions.class.getName(),
        shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void summariesStunStateAndOtherClicks() {
    set("settings_key_stun_mode", "2");
    SettingsActivity a = open().get();
    Preference stun = a.findPreference("settings_key_stun_server");
    assertTrue(stun.isEnabled());
    edit(a, "settings_key_stun_mode", "x");
    assertFalse(stun.isEnabled());
    // An empty user name falls back to the stock summary text.
    edit(a, "settings_key_user_name", "");
    assertEquals(a.getString(R.string.settings_key_user_name_summary),
        a.findPreference("settings_key_user_name").getSummary());
    // Clicking the PBX preference must start no activity.
    a.onPreferenceClick(a.findPreference(PBX));
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test
  public void leavingSavesAndReRegistersChangedServer() {
    engine.start();
    ActivityController<SettingsActivity> c = open();
    edit(c.get(), "settings_key_sip_server", "sip.other.example");
    // Pausing saves the new server into the "settings" preferences file and must leave the engine
    // registered.
    c.pause();
    assertEquals("sip.other.example", VippieApplication.getContext()
        .getSharedPreferences("settings", 0).getString("settings_key_sip_server", null));
    assertTrue(engine.isRegistered());
  }

  private static void leaveAfter(String key, String value) {
    ActivityController<SettingsActivity> c = open();
    edit(c.get(), key, value);
    c.pause();
  }

  @Test
  public void leavingAppliesStunModeBlankServerAndPresence() {
    VippieApplication.startSip();
    engine.stop();
    // With the engine stopped, stun mode 1 must start and register it. A blank server then drops
    // the registration, and mode 2 keeps the engine started but unregistered.
    leaveAfter("settings_key_stun_mode", "1");
    assertTrue(engine.isStarted() && engine.isRegistered());
    leaveAfter("settings_key_sip_server", "");
    assertFalse(engine.isRegistered());
    leaveAfter("settings_key_stun_mode", "2");
    assertTrue(engine.isStarted() && !engine.isRegistered());
    set("settings_key_sip_presence_status", "busy");
    // Leaving the screen hands availability 5 and the stored status "busy" to the engine's
    // presence manager.
    leaveAfter("settings_key_sip_presence", "5");
    assertEquals(5, engine.getPresenceManager().getAvailability());
    assertEquals("busy", engine.getPresenceManager().getStatus());
  }

  @Test
  public void callThroughCountriesChoiceAndOfflineReopen() throws Exception {
    VippieApplication.startSip();
    ActivityController<SettingsActivity> c = open();
    SettingsActivity a = c.get();
    click(a, CALL_THRU);
    ListPreference country = list(a, COUNTRY);
    // The country list fills in later from the service, so the test waits for its entries before
    // checking.
    waitFor(() -> country.getEntries() != null);
    assertEquals("[De, Fr]De:Detrue", show(country));
    // Choosing "Fr" must refill the number list with that country's numbers.
    country.setValue("Fr");
    ListPreference number = list(a, NUMBER);
    assertEquals("[01-333, 01-444]", Arrays.toString(number.getEntries()));
    number.setValue("01-444");
    assertEquals("01-444", number.getSummary());
    c.pause();
    // On pause the offered numbers are stored with "|" after each one, and the offline reopen
    // reads this list back.
    assertEquals("01-333|01-444|",
        VippieApplication.getSettings().getSetting("settings_key_callthru_save_numbers").getString());
    offline();
    a = open().get();
    click(a, CALL_THRU);
    // Offline, the country list holds only the stored choice, while the numbers come from the
    // stored list with "01-444" still selected.
    assertEquals("[Fr]Fr:Frtrue", show(list(a, COUNTRY)));
    assertEquals("[01-333, 01-444]01-444:01-444true", show(list(a, NUMBER)));
  }

  @Test
  public void callThroughWithNoCountriesOffersNone() throws Exception {
    set("settings_key_user_name", "bob");
    VippieApplication.startSip();
    SettingsActivity a = open().get();
    click(a, CALL_THRU);
    ListPreference country = list(a, COUNTRY);
    waitFor(() -> country.getEntries() != null);
    // For user "bob" the service offers no countries, so the list ends up empty rather than null.
    assertEquals(0, country.getEntries().length);
  }

  private static SettingsActivity openCallThrough(boolean enabled) {
    SettingsActivity a = open().get();
    click(a, CALL_THRU);
    // The country, number and enabled preferences must all share the given enabled state.
    for (String key : new String[] {COUNTRY, NUMBER, "settings_key_callthru_enabled"}) {
      assertEquals(key, enabled, a.findPreference(key).isEnabled());
    }
    return a;
  }

  @Test
  public void callThroughStoredChoiceAndDisabledUnlessOnlineAndRegistered() throws Exception {
    set(COUNTRY, "Fr");
    set(NUMBER, "030-111");
    // Before startSip all three are disabled even while online; after going offline they are
    // disabled again.
    openCallThrough(false);
    VippieApplication.startSip();
    SettingsActivity a = openCallThrough(true);
    ListPreference number = list(a, NUMBER);
    waitFor(() -> number.getEntries() != null);
    assertEquals("Fr", list(a, COUNTRY).getValue());
    // The stored "030-111" is not among the numbers offered for "Fr", so the first offered number,
    // "01-333", is selected instead.
    assertEquals("01-333", number.getValue());
    offline();
    openCallThrough(false);
  }

  @Test
  public void pbxNumbersFromServiceThenFromStore() throws Exception {
    VippieApplication.startSip();
    ActivityController<SettingsActivity> c = open();
    ListPreference pbx = list(c.get(), PBX);
    waitFor(() -> pbx.getEntries() != null);
    assertEquals("[100, 200]100:100true", show(pbx));
    pbx.setValue("200");
    assertEquals("200", pbx.getSummary());
    c.pause();
    offline();
    // Once "200" has been saved on pause, an offline reopen shows the same list and choice.
    assertEquals("[100, 200]200:200true", show(list(open().get(), PBX)));
  }

  @Test
  public void pbxStoredChoiceKeptAndNothingStoredOfflineDisabled() throws Exception {
    set(PBX, "200");
    VippieApplication.startSip();
    ListPreference pbx = list(open().get(), PBX);
    waitFor(() -> pbx.getEntries() != null);
    // A stored "200" that appears in the service's list stays selected, rather than the first
    // entry.
    assertEquals("[100, 200]200:200true", show(pbx));
    offline();
    // This test never pauses the screen, so the fetched list is never stored, and offline the PBX
    // preference is disabled.
    assertFalse(list(open().get(), PBX).isEnabled());
  }
}
