/*
 * Sends a story by mail on its own thread and reports the result to the starting activity's
 * sendmailhandler. A SendStoryActivity caller supplies a file attachment and a MainActivity caller
 * a bitmap. run sends whichever is set, or a plain mail, with the fixed subject prefix followed by
 * the given time.
 */
package garrovo.newsapp.cna;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import java.io.File;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SendStory extends Thread
{
	private Activity parentActivity;
	private Handler sendmailhandler;
	private Bitmap bitmap;
	private File attachment;
	private String time;
	private String body;
	private String email;
	
	/**
	 * The handler is read from the activity when the thread is built, not when it runs.
	 */
	public SendStory(SendStoryActivity inParentActivity,String Time,String Body,String Email, File Attachment)
	{
		parentActivity = inParentActivity;
		sendmailhandler = inParentActivity.sendmailhandler;
		time = Time;
		body = Body;
		email = Email;
		attachment = Attachment;
	}
	public SendStory(MainActivity inParentActivity,String Time,String Body,String Email,Bitmap btmp)
	{
		parentActivity = inParentActivity;
		sendmailhandler = inParentActivity.sendmailhandler;
		time = Time;
		body = Body;
		email = Email;
		bitmap = btmp;
	}
	public void run()
	{
		// Above Gingerbread this thread's policy is set to permit everything, so StrictMode does
		// not flag the network work.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		try
		{
		    GMailSender sender = new GMailSender("sender@mail.example", parentActivity.getString(R.string.mail_password));
		    // An attachment takes precedence over a bitmap, and with neither the mail goes out
		    // without one.
		    if (attachment != null)
		    {
		    	sender.sendMail("Νέο άρθρο από την εφαρμογή σας " + time, body, "sender@mail.example", email,attachment);
		    }
		    else if (bitmap != null)
		    {
		    	sender.sendMail("Νέο άρθρο από την εφαρμογή σας " + time,body, "sender@mail.example",email,bitmap);
		    }
		    else
		    {
		    	sender.sendMail("Νέο άρθρο από την εφαρμογή σας " + time, body, "sender@mail.example",email);
		    }
			
			String Msg = parentActivity.getString(R.string.message_general);
			// Success and failure each post one message with arg1 and arg2 zero and a string
			// resource as obj; any exception from building the sender or sending counts as
			// failure.
			Message msg = Message.obtain(sendmailhandler, SendStoryActivity.MESSAGE_MAIL_SENT_OK, 0, 0, Msg);
			sendmailhandler.sendMessage(msg);
		}
		catch(Exception e)
		{ 
			String errMsg = parentActivity.getString(R.string.error_message_general);
			Message msg = Message.obtain(sendmailhandler, SendStoryActivity.MESSAGE_MAIL_SENT_FAILED, 0, 0, errMsg);
			sendmailhandler.sendMessage(msg);
		}
	}
}
