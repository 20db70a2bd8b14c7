/*
 * Sends stories three ways and checks both what the user sees and what arrives: the main screen's
 * form and SendStoryActivity mail through a GreenMail SMTP server started before each test, and
 * SendStoryThread posts to the story page, whose files land in the outbox. Every send waits for
 * the dialog that reports it. Messages are read back by arrival index, so the steps within each
 * test must keep their order.
 */
package garrovo.newsapp.cna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StoryTest extends AppHarness {
	static final String SENT = "Επιτυχής αποστολή!";
	static final String FAILED = "Παρουσιάστηκε πρόβλημα. Παρακαλώ προσπαθήστε ξανά.";
	GreenMail smtp;

	@Before
	public void startSmtp() {
		// GMailSender's static host and port are pointed at this server before any activity sends,
		// so all mail in these tests stays local.
		smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.setUser("sender@mail.example", "YOUR_PASSWORD");
		smtp.start();
		GMailSender.mailhost = "localhost";
		GMailSender.port = ServerSetupTest.SMTP.getPort();
	}

	@After
	public void stopSmtp() {
		smtp.stop();
	}

	/** Sends the form's story and returns the dialog that reports it. */
	private AlertDialog send(Activity screen, String story, String result) {
		// Holding the previous dialog makes the wait below accept only a newer one; otherwise a
		// second success would match the first success dialog at once.
		AlertDialog before = dialog();
		((EditText) screen.findViewById(R.id.thetext)).setText(story);
		screen.findViewById(R.id.sendmystory).performClick();
		waitFor(result, () -> dialog() != before && result.equals(message(dialog())));
		return dialog();
	}

	private MimeMultipart mail(int index, String story) throws Exception {
		// Index is the order of arrival, counting only stories that were actually mailed.
		MimeMessage message = smtp.getReceivedMessages()[index];
		assertTrue(message.getSubject().startsWith("Νέο άρθρο από την εφαρμογή σας "));
		assertEquals("info@newsportal.example", message.getAllRecipients()[0].toString());
		MimeMultipart parts = (MimeMultipart) message.getContent();
		// Part 0 is always the story text; a photo, when attached, is part 1.
		assertEquals(story, parts.getBodyPart(0).getContent());
		return parts;
	}

	@Test
	public void aStoryFromTheMainScreenIsMailedWithItsPhoto() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.sendstory).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.sendstoryrelative).getVisibility());
		assertEquals("sendstory", MainActivity.viewMode);

		// A short text is refused by a dialog and never mailed, so the next mail is still index 0.
		send(main, "Λίγο", "Το κείμενο που εισάγατε είναι πολύ σύντομο");
		send(main, "Φωτιά σε αποθήκη στη βιομηχανική περιοχή", SENT);
		assertEquals(1, mail(0, "Φωτιά σε αποθήκη στη βιομηχανική περιοχή").getCount());
		// A successful send clears the text box.
		assertEquals("", ((EditText) main.findViewById(R.id.thetext)).getText().toString());

		pickPhoto(main);
		assertEquals("Επιτυχής επισύναψη φωτογραφίας", message(dialog()));
		assertEquals(R.drawable.photo_added, drawable(main.findViewById(R.id.imageselect)));
		send(main, "Η φωτιά από κοντά", SENT);
		MimeMultipart parts = mail(1, "Η φωτιά από κοντά");
		assertEquals(2, parts.getCount());
		assertTrue(parts.getBodyPart(1).isMimeType("image/jpeg"));
		// After sending, the photo is dropped and the icon returns to add_photo.
		assertEquals(R.drawable.add_photo, drawable(main.findViewById(R.id.imageselect)));

		// a photo whose row names no file is read through the media store
		Gallery.noPath = true;
		pickPhoto(main);
		send(main, "Η φωτιά από ψηλά", SENT);
		assertTrue(mail(2, "Η φωτιά από ψηλά").getBodyPart(1).isMimeType("image/jpeg"));

		// With the server gone, the send reports FAILED instead of hanging the test.
		smtp.stop();
		send(main, "Μία ακόμη ιστορία", FAILED);
	}

	@Test
	public void theStoryScreenMailsThePhotoAsAFileAndClosesOnSuccess() throws Exception {
		SendStoryActivity screen = Robolectric.buildActivity(SendStoryActivity.class).setup().get();
		// An empty text is refused with the same short-text message.
		send(screen, "", "Το κείμενο που εισάγατε είναι πολύ σύντομο");
		File photo = pickPhoto(screen);
		assertEquals("Επιτυχής επισύναψη φωτογραφίας", message(dialog()));
		assertEquals(R.drawable.photo_added, drawable(screen.findViewById(R.id.imageselect)));

		// Pressing the neutral button on the success dialog finishes the screen.
		press(send(screen, "Πλημμύρα στην παραλιακή οδό", SENT), AlertDialog.BUTTON_NEUTRAL);
		MimeMultipart parts = mail(0, "Πλημμύρα στην παραλιακή οδό");
		assertEquals(2, parts.getCount());
		assertEquals(photo.getName(), parts.getBodyPart(1).getFileName());
		// Here the picked file is attached as is, keeping its name and its byte length.
		assertEquals(photo.length(), ((javax.mail.internet.MimeBodyPart) parts.getBodyPart(1)).getInputStream().readAllBytes().length);
		assertTrue(screen.isFinishing());

		// A new screen is built because the previous one is finishing.
		screen = Robolectric.buildActivity(SendStoryActivity.class).setup().get();
		send(screen, "Χωρίς φωτογραφία αυτή τη φορά", SENT);
		assertEquals(1, mail(1, "Χωρίς φωτογραφία αυτή τη φορά").getCount());

		// a photo whose row names no file is sent from a copy of its content
		screen = Robolectric.buildActivity(SendStoryActivity.class).setup().get();
		Gallery.noPath = true;
		pickPhoto(screen);
		send(screen, "Από το νέφος", SENT);
		assertEquals(photo.length(), ((javax.mail.internet.MimeBodyPart) mail(2, "Από το νέφος").getBodyPart(1)).getInputStream().readAllBytes().length);

		screen = Robolectric.buildActivity(SendStoryActivity.class).setup().get();
		smtp.stop();
		press(send(screen, "Δεν θα φτάσει ποτέ", FAILED), AlertDialog.BUTTON_NEUTRAL);
		// After a failure the same button leaves the screen open so the user can retry.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theStoryPageGetsTheTextAndImageAndItsAnswerIsShown() throws Exception {
		MainActivity main = startMain();
		MainActivity.SendStoryThread("Νέα & ειδήσεις", "");
		waitFor("success", () -> "Έγινε επιτυχής αποστολή.".equals(message(dialog())));
		// The "&" survives, so the text is URL-encoded before posting; an empty image adds no
		// image line, since PortalStub writes one only when the parameter is present.
		assertEquals("email: info@newsportal.example\ntext: Νέα & ειδήσεις\n",
				Files.readString(new File(outbox, "story-1.txt").toPath()));

		MainActivity.SendStoryThread("Με εικόνα", "/9j/4AAQ+Zg==");
		waitFor("the story with its image", () -> new File(outbox, "story-2.txt").exists());
		// The Base64 "/" and "+" come back unchanged after decoding.
		assertTrue(Files.readString(new File(outbox, "story-2.txt").toPath()).endsWith("image: /9j/4AAQ+Zg==\n"));
		// a small photo's text is shorter than the part that the conversion logs
		String small = main.bitmapToBase64String(Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565));
		MainActivity.SendStoryThread("Μικρή εικόνα", small);
		waitFor("the small image", () -> new File(outbox, "story-3.txt").exists());
		assertTrue(Files.readString(new File(outbox, "story-3.txt").toPath()).endsWith("image: " + small + "\n"));

		String email = MainActivity.site_email;
		// With no email, PortalStub answers "false", which the app reports as an error.
		MainActivity.site_email = "";
		try {
			MainActivity.SendStoryThread("Χωρίς παραλήπτη", "");
			waitFor("failure", () -> "Παρουσιάστηκε σφάλμα κατά την αποστολή. Παρακαλώ δοκιμάστε ξανά.".equals(message(dialog())));
		} finally {
			// site_email is static and shared by later tests, so it is restored even when the wait
			// fails.
			MainActivity.site_email = email;
		}
	}
}
