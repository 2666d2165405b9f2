/*
 * Tests MakeRequestActivity's send button against a GreenMail SMTP server that starts before each
 * test on local port 587 with one user account and stops after it. fill types the four text fields
 * and presses send; each test then reads the alert that validation shows, the toast that reports
 * the send, or the mails the server received. Results that come later are awaited with Wait.until
 * or a real sleep.
 */
package com.obladex.hirufm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.obladex.hirufm.email.MailSenderActivity;
import com.obladex.hirufm.requests.MakeRequestActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A song request typed into the screen reaches the local SMTP server as a mail. */
@RunWith(RobolectricTestRunner.class)
public class SongRequestTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own server and mails from one
	 * test never show in another's count.
	 */
	private final GreenMail smtp = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
	private MakeRequestActivity activity;

	@Before
	public void setUp() {
		// The account is added before start().
		smtp.setUser("sender@mail.example", "sender@mail.example", "PASSWORD_PLACEHOLDER");
		smtp.start();
		activity = Robolectric.setupActivity(MakeRequestActivity.class);
	}

	@After
	public void tearDown() {
		smtp.stop();
	}

	/**
	 * The programme spinner is left alone here, so it keeps its default unless a test sets it
	 * first.
	 */
	private void fill(String name, String song, String email, String dedicated) {
		((EditText) activity.findViewById(R.id.etvName)).setText(name);
		((EditText) activity.findViewById(R.id.etvSong)).setText(song);
		((EditText) activity.findViewById(R.id.etvEmail)).setText(email);
		((EditText) activity.findViewById(R.id.etvDedicated)).setText(dedicated);
		activity.findViewById(R.id.titleSendBtn).performClick();
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void emptyFieldsAndBadAddressesSendNothing() throws Exception {
		// Validation rejects an empty song field first, then an address with nothing after "@";
		// the real 500 ms sleep gives any send time to reach the server before asserting that none
		// did.
		fill("Amal", "", "amal@mail.example", "Mum");
		assertEquals("Fields cannot be empty.", dialogMessage());
		fill("Amal", "Paper Boats", "amal@", "Mum");
		assertEquals("Invalid email address.", dialogMessage());
		Thread.sleep(500);
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void aFilledFormIsMailedAndCleared() throws Exception {
		((Spinner) activity.findViewById(R.id.spProgramme)).setSelection(2);
		// With spinner item 2 chosen above, the mail must name the programme "Evening Request
		// Show".
		fill("Amal", "Paper Boats", "amal@mail.example", "Mum");
		Wait.until(() -> "Message Sent".equals(ShadowToast.getTextOfLatestToast()));

		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		// The subject ends in " - " and the day's date written as dd/MM/yyyy.
		assertTrue(mails[0].getSubject(), mails[0].getSubject().endsWith(" - " + today));
		assertEquals("requests@mail.example", mails[0].getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mails[0]);
		for (String part : new String[] { "Name: Amal", "Song Name: Paper Boats", "Email Address : amal@mail.example",
				"Programme : Evening Request Show", "Dedicated : Mum" }) {
			assertTrue(body, body.contains(part));
		}
		// After a successful send, the form is cleared.
		assertEquals("", ((EditText) activity.findViewById(R.id.etvName)).getText().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.etvDedicated)).getText().toString());
	}

	@Test
	public void aFailedSendSaysSoAndKeepsTheForm() throws Exception {
		// With no server listening the send fails: the failure toast comes, the wait dialog is
		// closed and the typed fields stay.
		smtp.stop();
		fill("Amal", "Paper Boats", "amal@mail.example", "Mum");
		Wait.until(() -> "Message not sent. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Paper Boats", ((EditText) activity.findViewById(R.id.etvSong)).getText().toString());
	}

	@Test
	public void theMailSenderScreenStarts() {
		// Only create runs.
		MailSenderActivity screen = Robolectric.buildActivity(MailSenderActivity.class).create().get();
		// the flag that the framework checks after onCreate
		assertTrue((Boolean) ReflectionHelpers.getField(screen, "mCalled"));
	}
}
