package melberel.scienceapps.tools;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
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

/**
 * Sends one e-mail over SMTP, logged in with user name and password. The server is Gmail's
 * (smtp.gmail.com, port 465, SSL) unless the system properties mocon.smtp.host, mocon.smtp.port
 * and mocon.smtp.ssl name another one.
 */
public class Mail extends Authenticator {

	public static final String PROPERTY_HOST = "mocon.smtp.host";
	public static final String PROPERTY_PORT = "mocon.smtp.port";
	public static final String PROPERTY_SSL = "mocon.smtp.ssl";

	public static final String DEFAULT_HOST = "smtp.gmail.com";
	public static final String DEFAULT_PORT = "465";
	public static final String DEFAULT_SSL = "true";

	private String _user;
	private String _pass;

	private String[] _to;
	private String _from;

	private String _host;
	private String _port;
	private boolean _ssl;

	private String _subject;
	private String _body;

	private Multipart _multipart;

	public Mail(String user, String pass) {
		_user = user;
		_pass = pass;

		_host = System.getProperty(PROPERTY_HOST, DEFAULT_HOST);
		_port = System.getProperty(PROPERTY_PORT, DEFAULT_PORT);
		_ssl = Boolean.parseBoolean(System.getProperty(PROPERTY_SSL, DEFAULT_SSL));

		_subject = "";
		_body = "";
		_multipart = new MimeMultipart();
	}

	public void setTo(String[] to) {
		_to = to;
	}

	public void setFrom(String from) {
		_from = from;
	}

	public void setSubject(String subject) {
		_subject = subject;
	}

	public void setBody(String body) {
		_body = body;
	}

	/**
	 * Attaches the file at this path to the message.
	 */
	public void addAttachment(String filename) throws MessagingException {
		BodyPart messageBodyPart = new MimeBodyPart();
		DataSource source = new FileDataSource(filename);
		messageBodyPart.setDataHandler(new DataHandler(source));
		messageBodyPart.setFileName(new java.io.File(filename).getName());
		_multipart.addBodyPart(messageBodyPart);
	}

	/**
	 * Returns true once the SMTP server has accepted the message; a refusal or a connection
	 * failure is thrown as MessagingException.
	 */
	public boolean send() throws MessagingException {
		Session session = Session.getInstance(getProperties(), this);

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(_from));

		InternetAddress[] addressTo = new InternetAddress[_to.length];
		for (int i = 0; i < _to.length; i++) {
			addressTo[i] = new InternetAddress(_to[i]);
		}
		msg.setRecipients(Message.RecipientType.TO, addressTo);

		msg.setSubject(_subject);
		msg.setSentDate(new Date());

		// The text goes first, then the attachments.
		BodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setText(_body);
		_multipart.addBodyPart(messageBodyPart, 0);

		try {
			msg.setContent(_multipart);

			Transport.send(msg);
		} finally {
			_multipart.removeBodyPart(messageBodyPart);
		}
		return true;
	}

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(_user, _pass);
	}

	private Properties getProperties() {
		Properties props = new Properties();

		props.put("mail.smtp.host", _host);
		props.put("mail.smtp.port", _port);
		props.put("mail.smtp.auth", "true");

		// SSL from the first byte, as on port 465.
		if (_ssl) {
			props.put("mail.smtp.ssl.enable", "true");
		}

		return props;
	}
}
