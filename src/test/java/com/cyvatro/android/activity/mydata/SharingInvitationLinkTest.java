/*
 * Robolectric tests for the sharing-invitation deep link handled by MyDataActivity. The link is a
 * VIEW intent whose stickyId query holds "SH:" followed by the hex SHA-256 of an account's user
 * name. The first test checks two cases. A hash of the signed-in email opens
 * SharingCenterFragment, consumes the intent data and shows no snackbar. A hash of another name
 * still opens the sharing screen but shows the wrong-account text. The second test locks the vault
 * first, so the link waits behind UnlockActivity and is handled only after the password is entered
 * and the activity resumes.
 */
package com.cyvatro.android.activity.mydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.fragment.sharing.SharingCenterFragment;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SharingInvitationLinkTest {

    /** The hex SHA-256 of the account's user name. */
    static String hash(String user) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(user.getBytes(StandardCharsets.UTF_8));
        // Signum 1 makes BigInteger read the 32 digest bytes as unsigned, and %064x zero-pads, so
        // a digest that starts with zero bytes still yields 64 hex digits.
        return String.format("%064x", new BigInteger(1, hash));
    }

    static Intent link(String stickyId) {
        // setClass makes the intent explicit, so the URI only carries data and nothing resolves it
        // by host or path.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/sharing-invitation?stickyId=" + stickyId))
                .setClass(Flow.app(), MyDataActivity.class);
    }

    @Test
    public void linkOpensTheSharingCentreAndWarnsWhenItIsForAnotherAccount() throws Exception {
        Flow.firstRun();
        String wrongAccount = Flow.app().getString(R.string.sharing_deeplinking_wrong_sticky_id);

        MyDataActivity mine = Flow.start(MyDataActivity.class, link("SH:" + hash(Flow.EMAIL)));
        Flow.idle(500);
        assertTrue(mine.getCurrentScreenFragment() instanceof SharingCenterFragment);
        // Null data afterwards is how the test sees that the activity consumed the link.
        assertNull(mine.getIntent().getData());
        assertNull(Flow.snackbar(mine));

        MyDataActivity other = Flow.start(MyDataActivity.class, link("SH:" + hash("someone@example.org")));
        Flow.idle(500);
        assertTrue(other.getCurrentScreenFragment() instanceof SharingCenterFragment);
        assertEquals(wrongAccount, Flow.snackbar(other));
    }

    @Test
    public void linkOpenedWhileLockedIsHandledAfterUnlockAndComparesTheIdIgnoringCase() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        Flow.app().appComponent.getSpAppManager().lock();
        assertNotNull(Flow.nextIntent(vault));   // the vault's own unlock request

        ActivityController<MyDataActivity> linked = Robolectric.buildActivity(MyDataActivity.class,
                link("SH:" + hash(Flow.EMAIL).toUpperCase())).setup();
        Flow.idle(200);
        // While the app is locked the pager has no pages, so no screen, the sharing one included,
        // has been built yet.
        assertEquals(0, linked.get().getPagerAdapter().getCount());
        UnlockActivity unlock = (UnlockActivity) Flow.next(linked.get());
        Flow.waitFor(() -> unlock.findViewById(R.id.passwordEditText) != null);
        Flow.type(unlock, R.id.passwordEditText, Flow.PASSWORD);
        Flow.click(unlock, R.id.unlockButton);
        Flow.waitFor(unlock::isFinishing);

        // Pausing and resuming the controller replays the lifecycle that follows the unlock screen
        // closing, which is when the held link gets processed.
        linked.pause().resume();
        Flow.idle(500);
        assertTrue(linked.get().getCurrentScreenFragment() instanceof SharingCenterFragment);
        assertNull(linked.get().getIntent().getData());
        assertNull(Flow.snackbar(linked.get()));
    }
}
