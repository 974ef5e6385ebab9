/*
 * Checks the invite screen against a fresh account whose invite count is set on the backend. The
 * code, reward and count texts must show, and sharing must open a chooser carrying the templated
 * text with the invite code. Reaching ten invites hides the share button instead of opening the
 * chooser. signInNewUserWithInvites signs up a unique user, sets its count and stores the fetched
 * profile in DoubleA before any screen is built.
 */
package com.dravonex.fastprint.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.UUID;

import backend.Account;

/** J33: invite friends with my invite code. */
public class InviteTest extends AppTestCase {

    @Test
    public void showsCodeRewardAndCountThenSharesTheCode() throws Exception {
        Account account = signInNewUserWithInvites(3);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        assertEquals("Your invite code: " + account.inviteCode, text(invite, R.id.inviteCodeView));
        assertEquals("Get 10 credits for each friend you invite", text(invite, R.id.inviteTitleTextView));
        // "3 of 10" is the count set on the account against the limit of ten.
        assertEquals("Friends invited: 3 of 10", text(invite, R.id.instruction5));

        invite.findViewById(R.id.shareButton).performClick();
        // The chooser may start after the click returns, so the test waits for it before taking
        // it.
        await(() -> shadowOf(invite).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, whose text must be the share
        // template filled with the invite code.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(invite.getString(R.string.share_template, account.inviteCode), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tenInvitesEndSharing() throws Exception {
        Account account = signInNewUserWithInvites(9);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The count is raised to 10 only after the screen shows 9, so the screen can only learn of
        // it from the backend during the share click.
        account.inviteCount = 10;

        invite.findViewById(R.id.shareButton).performClick();
        // At the limit the button turns INVISIBLE, the count text shows 10 of 10, and no chooser
        // is started.
        await(() -> invite.findViewById(R.id.shareButton).getVisibility() == View.INVISIBLE);
        assertEquals("Friends invited: 10 of 10", text(invite, R.id.instruction5));
        assertNull(shadowOf(invite).getNextStartedActivity());
    }

    private static Account signInNewUserWithInvites(int count) throws Exception {
        // A random UUID in the email keeps each sign-up unique across tests.
        Account account = signUp("invites-" + UUID.randomUUID() + "@example.com", "Invite User", "password123");
        account.inviteCount = count;
        // The profile is fetched after the count is set, so the stored user already carries it.
        DoubleA.getInstance().setUser(api().getMe().execute().body());
        return account;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
