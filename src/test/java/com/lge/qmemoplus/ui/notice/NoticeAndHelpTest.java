/*
 * Robolectric tests of the help screens, the coloring coach mark and the first-run gates. They
 * start each activity directly and read back what it stores in preferences, what activity it
 * launches and how it finishes. The permission test checks the runtime request and the finish
 * after a denial. The ad EULA tests check which answers from the external consent screen set the
 * agreement flag, and that a second start while consent is pending asks nothing. The agreement
 * screen test checks which sections show for the stored consents.
 */
package com.lge.qmemoplus.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.main.guide.ColoringCoachMark;
import com.lge.qmemoplus.ui.main.help.ColumnHelpActivity;
import com.lge.qmemoplus.ui.main.help.HelpActivity;
import com.lge.qmemoplus.ui.main.help.ScrollHelpActivity;
import com.lge.qmemoplus.utils.data.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Help pages, coach marks and the first-run gates: storage permission and the ad EULA consent. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndHelpTest {
    /**
     * The application context that every test uses to build its PreferenceManager.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void helpListOpensItsPagesAndEachPageShowsItsText() {
        // The help list has exactly two rows. getNextStartedActivity removes the intent it
        // returns, so after the second click it returns the intent from that click.
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.help_list);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(ColumnHelpActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(1);
        assertEquals(ScrollHelpActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        // Each help page is built on its own rather than from the captured intent. Each page only
        // has to show non-empty title or description text.
        Activity column = Robolectric.buildActivity(ColumnHelpActivity.class).setup().get();
        assertFalse(((TextView) column.findViewById(R.id.help_title)).getText().toString().isEmpty());
        column.findViewById(R.id.help_ok).performClick();
        assertTrue(column.isFinishing());
        Activity scroll = Robolectric.buildActivity(ScrollHelpActivity.class).setup().get();
        assertFalse(((TextView) scroll.findViewById(R.id.help_description)).getText().toString().isEmpty());
    }

    @Test
    public void coachMarkIsShownUntilConfirmed() {
        // The default of true means a coach-mark flag that was never stored counts as "show".
        // After the OK click the stored value must be false.
        PreferenceManager prefs = new PreferenceManager(mContext);
        assertTrue(prefs.getData("pref_show_coloring_coach_mark", true));
        Activity mark = Robolectric.buildActivity(ColoringCoachMark.class).setup().get();
        mark.findViewById(R.id.coloring_coach_ok).performClick();
        assertTrue(mark.isFinishing());
        assertFalse(prefs.getData("pref_show_coloring_coach_mark", true));
    }

    @Test
    public void permissionScreenAsksForStorageAndCancelsWhenDenied() {
        // The REQUEST_REASON extra and the expected request code 10000 are only compared as given.
        // The intent is pointed explicitly at PermissionActivity.
        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_PERMISSION_ACTIVITY")
                .setPackage(mContext.getPackageName()).putExtra("REQUEST_REASON", 10400);
        intent.setClass(mContext, PermissionActivity.class);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10000, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // The result is sent back with the same request code and a denial for each entry. The
        // screen must finish with RESULT_CANCELED.
        activity.onRequestPermissionsResult(10000, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void adEulaConsentIsRecordedOnlyFromTheConsentScreensAnswer() {
        PreferenceManager prefs = new PreferenceManager(mContext);
        // Building the activity launches the consent screen for a result, in the package the test
        // checks. A cancelled answer leaves both the agreement flag and the analytics flag false.
        CheckAdEulaActivity activity = Robolectric.buildActivity(CheckAdEulaActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.lge.adeula", asked.intent.getComponent().getPackageName());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getData("pref_adeula_content_agree", false));
        assertFalse(prefs.getData("pref_analytics_key", false));

        // A new instance is built for the second answer. RESULT_FIRST_USER sets only the content
        // agreement, and the analytics flag stays false.
        CheckAdEulaActivity again = Robolectric.buildActivity(CheckAdEulaActivity.class).setup().get();
        ShadowActivity.IntentForResult second = shadowOf(again).getNextStartedActivityForResult();
        shadowOf(again).receiveResult(second.intent, Activity.RESULT_FIRST_USER, null);
        assertTrue(prefs.getData("pref_adeula_content_agree", false));
        assertFalse(prefs.getData("pref_analytics_key", false));
    }

    @Test
    public void aSecondStartWhileTheConsentScreenIsOpenAsksNothingMore() {
        // The first instance is still waiting for its result. A second instance finishes at once,
        // and a third started in that window launches nothing.
        CheckAdEulaActivity first = Robolectric.buildActivity(CheckAdEulaActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(first).getNextStartedActivityForResult();
        CheckAdEulaActivity again = Robolectric.buildActivity(CheckAdEulaActivity.class).setup().get();
        assertTrue(again.isFinishing());
        CheckAdEulaActivity third = Robolectric.buildActivity(CheckAdEulaActivity.class).setup().get();
        ShadowActivity.IntentForResult askedAgain = shadowOf(third).getNextStartedActivityForResult();
        // The third instance's launch is read before the first gets its result, so askedAgain
        // reflects only the period while consent was pending.
        shadowOf(first).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertNull(askedAgain);
    }

    @Test
    public void agreementScreenShowsOnlyWhatWasAgreed() {
        // With no consent stored, only the all-deny section is visible.
        Activity none = Robolectric.buildActivity(AgreeAlertActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, none.findViewById(R.id.all_deny_cont).getVisibility());
        assertEquals(android.view.View.GONE, none.findViewById(R.id.content_agree_cont).getVisibility());

        // Once the content service key is stored, the content section shows. The analytics line
        // shows the "not agreed" string, because no analytics consent was stored.
        new PreferenceManager(mContext).putData("pref_content_service_key", true);
        Activity content = Robolectric.buildActivity(AgreeAlertActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, content.findViewById(R.id.content_agree_cont).getVisibility());
        assertEquals(content.getString(R.string.adeula_st_notice_popup_no_agree_analytics_for_firebase),
                ((TextView) content.findViewById(R.id.google_analytics_text)).getText().toString());
        content.findViewById(R.id.ok_button).performClick();
        assertTrue(content.isFinishing());
    }
}
