/*
 * Starts the app with Hosts.start(true), unlike the other tests, and builds the launcher. It
 * checks that the launcher has tabs tagged calllog, phonebook, ims and money and that SIP
 * registration happened. It then opens each tab's child screen and captures it with Hosts.screen,
 * named 0-launcher and then 1-CallLogActivity through 4-MoneyTransferActivity. Each tab's capture
 * result must be non-empty.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elvalio.itelmobiledialer.Hosts;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.ImsStatusActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher and each tab's screen, saved as PNGs under target/screens/ with their texts printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startOpensTheLauncherAndEveryTab() throws Exception {
		Hosts.start(true);
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		for (String tab : new String[] {"calllog", "phonebook", "ims", "money"}) {
			assertNotNull(tab, shadowOf(root.getTabHost()).getSpecByTag(tab));
		}
		assertTrue(SIPProvider.registered);
		Hosts.screen(root, "0-launcher");
		Class<?>[] tabs = {CallLogActivity.class, PhoneBookContainerActivity.class, ImsStatusActivity.class, MoneyTransferActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			// asSubclass checks at run time that each listed class is an Activity before
			// Hosts.child looks it up.
			Activity screen = Hosts.child(root, tabs[i].asSubclass(Activity.class));
			assertTrue(tabs[i].getSimpleName(), Hosts.screen(screen, (i + 1) + "-" + tabs[i].getSimpleName()).length() > 0);
		}
	}
}
