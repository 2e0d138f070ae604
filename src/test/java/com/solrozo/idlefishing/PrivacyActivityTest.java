/*
 * Checks the privacy gate that the launcher activity puts in front of the game. On first launch, a
 * dialog that cannot be cancelled shows the asset privacy.txt. Agreeing stores agree_privacy in
 * the privacy_config preferences and starts UnityPlayerActivity. Disagreeing exits the process,
 * and a stored agreement skips the dialog. Every test calls launch() first, because launch() sets
 * the activity field that all the helpers read.
 */
package com.solrozo.idlefishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp-mdpi")
public class PrivacyActivityTest {

    private PrivacyActivity activity;

    private SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE. Robolectric gives every test a fresh application, so each test
        // starts with no stored agreement.
        return RuntimeEnvironment.getApplication().getSharedPreferences("privacy_config", 0);
    }

    private Dialog launch() throws ClassNotFoundException {
        activity = (PrivacyActivity) Launch.launch();
        // Returns null when the activity showed no dialog, which
        // laterLaunchStartsGameWithoutDialog relies on.
        return ShadowDialog.getLatestDialog();
    }

    private TextView text(Dialog dialog, String name) {
        return dialog.findViewById(activity.getResID(name, "id"));
    }

    private void assertStartedGame() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void assertShows(Dialog dialog, String title, int width, int height) {
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(title, text(dialog, "tv_title").getText().toString());
        TextView content = text(dialog, "tv_content");
        // The expected text is built through the same initAssets and Html.fromHtml path as the
        // activity's. This checks how the asset is rendered, not its wording.
        assertEquals(Html.fromHtml(activity.initAssets("privacy.txt")).toString(), content.getText().toString());
        // LinkMovementMethod is what makes links in the HTML clickable.
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        assertEquals(width, attrs.width);
        assertEquals(height, attrs.height);
    }

    @Test
    public void firstLaunchShowsPrivacyDialog() throws Exception {
        assertShows(launch(), "隐私政策授权提示", 800, 1600);
    }

    @Test
    public void agreeStoresAgreementAndStartsGame() throws Exception {
        Dialog dialog = launch();
        dialog.findViewById(activity.getResID("btn_agree", "id")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(preferences().getBoolean("agree_privacy", false));
        assertStartedGame();
    }

    @Test
    public void disagreeEndsProcessAndStoresNothing() throws Exception {
        Dialog dialog = launch();
        SecurityManager old = System.getSecurityManager();
        // Turns System.exit into a SecurityException so the test JVM survives. checkPermission is
        // overridden to allow everything else, including restoring the old manager. Newer JDKs
        // only accept this with -Djava.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            RuntimeException e = assertThrows(RuntimeException.class,
                    () -> dialog.findViewById(activity.getResID("btn_disagree", "id")).performClick());
            // The exit exception may arrive wrapped, so the loop walks the cause chain down to it.
            Throwable cause = e;
            while (!(cause instanceof SecurityException)) {
                cause = cause.getCause();
            }
            // The exit status must be 0.
            assertEquals("exit 0", cause.getMessage());
        } finally {
            // Restoring the manager in finally lets later tests and the runner exit normally.
            System.setSecurityManager(old);
        }
        // Disagreeing must leave the key absent, not stored as false.
        assertFalse(preferences().contains("agree_privacy"));
    }

    @Test
    public void laterLaunchStartsGameWithoutDialog() throws Exception {
        // commit() writes synchronously, so the activity reads true on startup.
        preferences().edit().putBoolean("agree_privacy", true).commit();
        assertNull(launch());
        assertStartedGame();
        // With no dialog open, this call only has to return without throwing.
        activity.showPrivacyAgain("privacy.txt");
    }

    @Test
    public void reminderShowsInOpenDialog() throws Exception {
        Dialog dialog = launch();
        // The reminder reuses the open dialog: the same Dialog now carries a new title and is
        // resized to 400x1500.
        activity.showPrivacyAgain("privacy.txt");
        assertShows(dialog, "温馨提示", 400, 1500);
    }

    @Test
    public void lookUps() throws Exception {
        Dialog dialog = launch();
        assertEquals(0, activity.getResID("no_such_layout", "layout"));
        assertNull(activity.initAssets("no_such_file.txt"));
        // A CRLF ending becomes \n, and a final line without a terminator still gets one: "甲\r\nb"
        // gives "甲\nb\n".
        assertEquals("甲\nb\n", PrivacyActivity.getString(
                new ByteArrayInputStream("甲\r\nb".getBytes(StandardCharsets.UTF_8))));
        int shown = ShadowDialog.getShownDialogs().size();
        // While the dialog is open, showPrivacy must show no second dialog.
        activity.showPrivacy("privacy.txt");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
