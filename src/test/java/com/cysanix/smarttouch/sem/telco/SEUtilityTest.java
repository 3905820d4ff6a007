/*
 * Exercises SEUtility's static helpers against Robolectric's package manager and application
 * shadows: whether the agent package is installed and too old, copying the bundled APK out of the
 * assets and starting the installer on it, opening the store's payment page or else the market
 * page, and reading the package name. Packages are installed through ShadowPackageManager, and
 * started intents are taken off the application shadow one at a time, so a check that nothing
 * started has to come before the next call that starts something.
 */
package com.cysanix.smarttouch.sem.telco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.cysanix.smarttouch.sem.Host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The SEIO agent's install and upgrade, the store, the package name. */
@RunWith(RobolectricTestRunner.class)
public class SEUtilityTest {

	private static final String SEIO = "com.cysanix.seio";
	private static final String STORE = "com.skt.skaf.A000Z00040";

	private final Application app = Host.app();
	private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

	/**
	 * Installs the agent package with only versionName set; calling it again in one test puts the
	 * new version in place of the old one, which the later checks in a test rely on.
	 */
	private void installAgent(String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = SEIO;
		info.versionName = versionName;
		packages.installPackage(info);
	}

	@Test
	public void agentVersionDecidesInstalledAndUpgrade() {
		assertFalse(SEUtility.isInstalledSeioAgent(app));
		assertTrue(SEUtility.isNeedUpgradeSEIOAgent(app, 2, 5));
		installAgent("2.5");
		assertTrue(SEUtility.isInstalledSeioAgent(app));
		assertTrue(SEUtility.isNeedUpgradeSEIOAgent(app, 2, 6));
		assertFalse(SEUtility.isNeedUpgradeSEIOAgent(app, 2, 5));
		// With a null context the answer is false, unlike the true given above when the package is
		// simply missing.
		assertFalse(SEUtility.isNeedUpgradeSEIOAgent(null, 2, 5));
		// a higher major needs no upgrade, whatever the minor
		installAgent("5.0.3.1");
		assertFalse(SEUtility.isNeedUpgradeSEIOAgent(app, 4, 2));
		// With a version name that cannot be read as numbers, a 1.0 requirement still asks for an
		// upgrade while 0.0 does not.
		installAgent("x.y");
		assertTrue(SEUtility.isNeedUpgradeSEIOAgent(app, 1, 0));
		assertFalse(SEUtility.isNeedUpgradeSEIOAgent(app, 0, 0));
	}

	@Test
	public void installCopiesTheAssetAndStartsTheInstaller() throws IOException {
		installAgent("2.5");
		// The installed 2.5 meets a 2.5 requirement, so the call returns false and starts no
		// activity.
		assertFalse(SEUtility.installSEIOAgent(app, 2, 5));
		assertNull(shadowOf(app).getNextStartedActivity());

		assertTrue(SEUtility.installSEIOAgent(app, 2, 6));
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The APK is copied into the app's private files as SEIOAgent.apk, and the view intent
		// points at that copy by a file URI with the package-archive MIME type.
		File copy = app.getFileStreamPath("SEIOAgent.apk");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(copy), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The copy must match the asset byte for byte; the asset is read from the directory named
		// by the standin.data system property.
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("standin.data"), "assets/SEIOAgent.apk").toPath()),
				Files.readAllBytes(copy.toPath()));

		try {
			SEUtility.installAssetsAPK(app, "Missing.apk");
			fail("a missing asset must throw");
		} catch (IOException expected) {
		}
	}

	@Test
	public void storeOpensItsPaymentPageElseTheMarket() {
		// Without the store package the call returns false but still opens the market details page
		// for the agent package.
		assertFalse(SEUtility.installSEIOAgentByStore(app, 2, 6));
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + SEIO), market.getData());

		PackageInfo store = new PackageInfo();
		store.packageName = STORE;
		packages.installPackage(store);
		// The store is installed together with a MAIN/LAUNCHER activity, the setup under which the
		// call below returns true.
		ComponentName launcher = new ComponentName(STORE, STORE + ".Main");
		packages.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(launcher, filter);

		assertTrue(SEUtility.installSEIOAgentByStore(app, 2, 6));
		Intent payment = shadowOf(app).getNextStartedActivity();
		assertEquals("COLLAB_ACTION", payment.getAction());
		assertEquals(new ComponentName(STORE, "com.skt.skaf.A000Z00040.A000Z00040"), payment.getComponent());
		assertArrayEquals("PRODUCT_VIEW/0000397902/0/PAYMENT".getBytes(),
				payment.getByteArrayExtra("com.skt.skaf.COL.URI"));
		assertEquals("A000Z00040", payment.getStringExtra("com.skt.skaf.COL.REQUESTER"));
	}

	@Test
	public void packageNameIsTheAppsOwn() {
		assertEquals(app.getPackageName(), SEUtility.getPackageName(app));
		assertNull(SEUtility.getPackageName(null));
	}
}
