/*
 * Opens the help desk through the overflow grid and compares the text it shows with
 * NoticeServer.NOTICE. The first test also checks the mail intent that the help desk's menu sends.
 * The second test checks that the same text still shows after the server's notice changes and the
 * active network is removed. The notice helper opens a fresh help desk each time and waits until
 * its content view has text.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.HelpDeskActivity;
import com.SolriRel.roster.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.Device;
import standins.NoticeServer;

/** The help desk. */
@RunWith(RobolectricTestRunner.class)
public class HelpdeskFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        Device.up();
        app = RuntimeEnvironment.getApplication();
    }

    private static TextView notice(MainActivity home) {
        HelpDeskActivity desk = (HelpDeskActivity) Grid.open(home, R.id.help_desk);
        final TextView content = (TextView) desk.findViewById(R.id.tv_content);
        // Grid.idleUntil gives up after 10 s without failing. If no text arrives, the empty view
        // reaches the caller's assertEquals and fails there.
        Grid.idleUntil(() -> content.length() > 0);
        return content;
    }

    @Test
    public void helpDeskShowsTheNoticeOfTheNoticeServerAndMailsTheHelpDesk() throws Exception {
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers an invented activity that accepts ACTION_SEND_MULTIPLE with message/rfc822, so
        // the mail intent has a component that resolves in the Robolectric package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mails = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        mails.addCategory(Intent.CATEGORY_DEFAULT);
        mails.addDataType("message/rfc822");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mails);

        TextView content = notice(Grid.home());
        assertEquals(NoticeServer.NOTICE, content.getText().toString());

        // The content view's context is the help desk activity that holds it, so the screen needs
        // no second lookup.
        HelpDeskActivity desk = (HelpDeskActivity) content.getContext();
        // clickMenuItem returns whether the item was handled, so this also asserts that the menu
        // contains the contact item.
        assertTrue(shadowOf(desk).clickMenuItem(R.id.action_contact_helpdesk));
        Intent mail = shadowOf(desk).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[] {"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("License: "));
        // Sending the mail leaves the help desk open.
        assertFalse(desk.isFinishing());
    }

    @Test
    public void offlineTheHelpDeskShowsTheNoticeKeptFromTheLastVisit() {
        MainActivity home = Grid.home();
        assertEquals(NoticeServer.NOTICE, notice(home).getText().toString());

        // Both the server's notice and the network change before the second visit. The expected
        // text is still NoticeServer.NOTICE, the text shown on the first visit, not the new
        // notice.
        NoticeServer.setNotice("Portal downloads of one airline are down.");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // notice opens a new HelpDeskActivity from the same home screen, so its text has to come
        // without a network.
        assertEquals(NoticeServer.NOTICE, notice(home).getText().toString());
    }
}
