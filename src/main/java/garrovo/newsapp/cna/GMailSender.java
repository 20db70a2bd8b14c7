/*
 * Sends a mail by SMTP with STARTTLS, signing in with the user and password given at construction.
 * The constructor builds a JavaMail Session with this object as its Authenticator, so the session
 * calls getPasswordAuthentication for the credentials. Each sendMail overload prepares an optional
 * second body part (a file, or a bitmap encoded as JPEG) and passes it to send. send puts the
 * UTF-8 text part first and any extra part after it in one multipart message. mailhost and port
 * are read only in the constructor, so changing them affects only senders created afterwards.
 */
package garrovo.newsapp.cna;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends one mail through an SMTP server, signed in as the given user. The server is Gmail's
 * unless mailhost and port are pointed elsewhere.
 */
public class GMailSender extends Authenticator {
	public static String mailhost = "smtp.gmail.com";
	public static int port = 587;

	private String user;
	private String password;
	private Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.put("mail.smtp.host", mailhost);
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		send(subject, body, sender, recipients, null);
	}

	public synchronized void sendMail(String subject, String body, String sender, String recipients, File attachment) throws Exception {
		MimeBodyPart filePart = new MimeBodyPart();
		filePart.attachFile(attachment);
		send(subject, body, sender, recipients, filePart);
	}

	public synchronized void sendMail(String subject, String body, String sender, String recipients, Bitmap bitmap) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 90 of 100; the whole image is held in memory as JPEG bytes before it is
		// attached.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		MimeBodyPart imagePart = new MimeBodyPart();
		imagePart.setDataHandler(new DataHandler(new ByteArrayDataSource(jpeg.toByteArray(), "image/jpeg")));
		imagePart.setFileName("photo.jpg");
		send(subject, body, sender, recipients, imagePart);
	}

	private void send(String subject, String body, String sender, String recipients, MimeBodyPart extra) throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		// InternetAddress.parse takes a comma-separated list, so recipients may name several
		// addresses.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject, "UTF-8");

		MimeBodyPart textPart = new MimeBodyPart();
		textPart.setText(body, "UTF-8");
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(textPart);
		if (extra != null) {
			multipart.addBodyPart(extra);
		}
		message.setContent(multipart);
		// Transport.send connects, sends and closes in one call, and throws MessagingException if
		// any step fails.
		Transport.send(message);
	}
}
