/*
 * Checks the legal screens a guest meets: TermActivity and ConsentActivity opened as mandatory,
 * TopUpTermActivity's choice of language, and the call-centre link in SignInInfoView. The terms
 * and consent tests sign up a fresh user and wait until the content is loaded into the WebView.
 * They confirm that back leaves a mandatory screen open, then check that accepting or declining
 * finishes with RESULT_OK and writes the version onto the account. shownHtml reads the HTML last
 * loaded into a screen's webView, as recorded by its Robolectric shadow.
 */
package com.dravonex.fastprint.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.guest.view.SignInInfoView;
import com.dravonex.fastprint.models.data.TopUpTerm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;
import backend.BackendStandIn;

/** J5: terms and consent (mandatory and read-only), the top-up terms, and the call-centre link. */
public class TermsConsentTest extends GuestScreens {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static String shownHtml(Activity activity) {
        // Reads the data string the screen last passed to loadDataWithBaseURL.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void mandatoryTermsShowContentBlockBackAndAcceptSendsVersion() throws Exception {
        String email = "terms" + System.nanoTime() + "@example.com";
        signUpNewUser(email);
        TermActivity term = Robolectric.buildActivity(TermActivity.class, TermActivity.Companion.create(context(), true)).setup().get();
        View accept = term.findViewById(R.id.acceptButton);
        // The accept button becoming visible is the sign the test waits on that the terms have
        // loaded.
        await(() -> accept.getVisibility() == View.VISIBLE);
        assertTrue(shownHtml(term).contains(BackendStandIn.TERMS_EN));

        // With true passed to create the screen is mandatory, so back must leave it open.
        term.onBackPressed();
        assertFalse(term.isFinishing());

        accept.performClick();
        await(term::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(term).getResultCode());
        assertEquals(BackendStandIn.TERMS_VERSION, backend().account(email).termsVersion);
    }

    @Test
    public void consentAcceptAndDeclineAreSentAndBackIsBlockedWhileMandatory() throws Exception {
        String email = "consent" + System.nanoTime() + "@example.com";
        signUpNewUser(email);
        Account account = backend().account(email);

        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, ConsentActivity.Companion.create(context(), true)).setup().get();
        TextView status = consent.findViewById(R.id.consentTextView);
        await(() -> status.getText().length() > 0);
        // Before any answer, the status label shows the not-accepted wording placed into the
        // consent_label format.
        assertEquals(consent.getString(R.string.consent_label, consent.getString(R.string.consent_status_not_accept)),
                status.getText().toString());
        assertTrue(shownHtml(consent).contains(BackendStandIn.CONSENT_EN));
        consent.onBackPressed();
        assertFalse(consent.isFinishing());

        consent.findViewById(R.id.acceptButton).performClick();
        await(consent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        assertEquals(BackendStandIn.CONSENT_VERSION, account.consentVersion);

        // The second screen is opened with false, and declining goes through cancelButton and then
        // the okButton of the confirmation dialog.
        ConsentActivity decline = Robolectric.buildActivity(ConsentActivity.class, ConsentActivity.Companion.create(context(), false)).setup().get();
        await(() -> ((TextView) decline.findViewById(R.id.consentTextView)).getText().length() > 0);
        decline.findViewById(R.id.cancelButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.okButton).performClick();
        await(decline::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(decline).getResultCode());
        // A decline is recorded as version -1 on the same account object and still finishes with
        // RESULT_OK.
        assertEquals(-1, account.consentVersion);
    }

    @Test
    public void topUpTermsShowThaiTextForThaiLocale() {
        // With the Thai locale, setValue's text must be chosen over setValueEN's, so only the Thai
        // string reaches the WebView.
        DoubleA.getInstance().setLocale("th");
        TopUpTerm term = new TopUpTerm();
        term.setValue("เงื่อนไขการเติมเงิน");
        term.setValueEN("Top-up conditions");
        TopUpTermActivity activity = Robolectric.buildActivity(TopUpTermActivity.class,
                TopUpTermActivity.Companion.create(context(), term)).setup().get();
        assertTrue(shownHtml(activity).contains("เงื่อนไขการเติมเงิน"));
        assertFalse(shownHtml(activity).contains("Top-up conditions"));
    }

    @Test
    public void signInInfoDialsCallCentre() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SignInInfoView view = new SignInInfoView(host);
        view.findViewById(R.id.callView).performClick();
        // The click should start a dial intent with a tel: URI built from
        // call_center_phone_number; getNextStartedActivity returns it without launching anything.
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + host.getString(R.string.call_center_phone_number)), dial.getData());
    }
}
