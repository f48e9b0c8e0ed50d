/*
 * Builds one MIME mail from the stored fields and sends it in a single send() call. The setters
 * only store values, and send() reads them all at once, so every field must be set before it runs.
 * The same object can be sent again with the same settings. The message is a multipart: the UTF-8
 * text comes first, then one part per attachment in the order the paths were added. Any failure
 * along the way is logged and returned as false instead of thrown.
 */
package com.belmemex.paoke.utils.crashcatcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One mail with a text body and file attachments, sent over SMTP (port 25 unless set) with JavaMail.
 */
public class Email {
	private static final String TAG = "Email";
	/** connect, read and write time-out in ms, so an unreachable server fails fast */
	private static final String TIME_OUT = "5000";
	private String smtpServer;
	private String smtpPort;
	private String userName;
	private String password;
	private boolean ifAuth;
	private String from;
	private String displayName;
	private String to;
	private String subject;
	private String content;
	/**
	 * Paths in the order they were added; each becomes one part after the text. The list is never
	 * cleared, so a second send() attaches them again.
	 */
	private final ArrayList<String> attachfiles = new ArrayList<String>();

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	/** the port, or null for SMTP's own */
	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setIfAuth(boolean ifAuth) {
		this.ifAuth = ifAuth;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** one address or several separated by commas */
	public void setTo(String to) {
		this.to = to;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void addAttachfile(String path) {
		attachfiles.add(path);
	}

	/**
	 * True once the server has taken the mail; false when it can't be reached, refuses the
	 * login or the mail, or an attachment can't be read.
	 */
	public boolean send() {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", smtpServer);
			if (smtpPort != null) props.put("mail.smtp.port", smtpPort);
			// Properties values are strings, so the flag becomes "true" or "false"; with "false"
			// the session never asks for a user name and password.
			props.put("mail.smtp.auth", String.valueOf(ifAuth));
			props.put("mail.smtp.connectiontimeout", TIME_OUT);
			props.put("mail.smtp.timeout", TIME_OUT);
			props.put("mail.smtp.writetimeout", TIME_OUT);
			// With authentication off the session gets no authenticator; with it on, the
			// authenticator returns userName and password whenever the server asks for a login.
			Authenticator auth = !ifAuth ? null : new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userName, password);
				}
			};
			MimeMessage msg = new MimeMessage(Session.getInstance(props, auth));
			msg.setFrom(new InternetAddress(from, displayName, "UTF-8"));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			msg.setSubject(subject, "UTF-8");
			msg.setSentDate(new Date());
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			// A null content becomes an empty body instead of failing.
			text.setText(content == null ? "" : content, "UTF-8");
			multipart.addBodyPart(text);
			for (String path : attachfiles) {
				MimeBodyPart file = new MimeBodyPart();
				// An unreadable or missing file fails either here or when Transport.send reads it;
				// both reach the catch and give false.
				file.attachFile(path);
				multipart.addBodyPart(file);
			}
			msg.setContent(multipart);
			Transport.send(msg);
			return true;
		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		}
	}
}
