/*
 * Checks where the app's outward actions lead by reading the intents the shadow activity records,
 * so nothing is actually started. nextView pops the next started intent and asserts that it is a
 * view action. browser builds a resolve entry so that a web URL has a handler once activity
 * checking is on. Each test launches through the base class, clicks buttons by their words and
 * triggers menu items by id.
 */
package eu.garvoto.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;

/** The buy, tell-a-friend, Facebook and restart actions of buttons and menu. */
public class ActionsTest extends AppTestBase {
    private static final String STORE_PAGE = "market://details?id=eu.garvoto.licensekey";
    private static final String WEB_PAGE = "http://play.google.com/store/apps/details?id=eu.garvoto.licensekey";

    private static String nextView(DiaryActivity activity) {
        // Pops the oldest recorded start, so the checks must follow the order in which the app
        // started activities.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static ResolveInfo browser() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        return browser;
    }

    @Test
    public void buyOpensTheLicenceKeyPage() throws Exception {
        DiaryActivity activity = launch();
        click(activity.findViewById(R.id.start_view), "Buy licence key");
        assertEquals(STORE_PAGE, nextView(activity));

        menu(activity).performIdentifierAction(R.id.action_buy, 0);
        assertEquals(STORE_PAGE, nextView(activity));

        // Creating a diary offers the licence too, and the positive button of its dialog leads to
        // the same store page; idle lets the click's posted work run first.
        click(activity.findViewById(R.id.start_view), "Create diary");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(STORE_PAGE, nextView(activity));

        // Without a store app the web page opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE)), browser());
        click(activity.findViewById(R.id.start_view), "Buy licence key");
        assertEquals(WEB_PAGE, nextView(activity));
    }

    @Test
    public void tellAFriendAndFacebookFromButtonsAndMenu() throws Exception {
        // Filled because the test ends by creating a diary and clicking in its created view.
        fillSample();
        DiaryActivity activity = launch();
        click(activity.findViewById(R.id.start_view), "Like on Facebook");
        assertEquals("fb://profile/100000000000001", nextView(activity));
        menu(activity).performIdentifierAction(R.id.action_like_on_facebook, 0);
        assertEquals("fb://profile/100000000000001", nextView(activity));
        // Without the Facebook app the web page opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        String facebookPage = "https://www.facebook.com/profile.php?id=100000000000001";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(facebookPage)), browser());
        click(activity.findViewById(R.id.start_view), "Like on Facebook");
        assertEquals(facebookPage, nextView(activity));
        // Turned off again, so the share intent below is recorded even though nothing resolves it.
        shadowOf(activity.getApplication()).checkActivities(false);

        menu(activity).performIdentifierAction(R.id.action_tell_a_friend, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end of the shared text is fixed: the app's store web address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=eu.garvoto.diary"));

        createDiary(activity);
        click(activity.findViewById(R.id.diary_created_view), "Tell a friend");
        // The created view's button must share exactly the same text as the menu item.
        assertEquals(share.getStringExtra(Intent.EXTRA_TEXT),
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void restartRelaunchesTheApp() {
        DiaryActivity activity = launch();
        menu(activity).performIdentifierAction(R.id.action_restart, 0);
        // Restart must start the launcher activity with the launcher category and clear-top, so
        // activities above it are closed.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
