/*
 * Collects named fields in call order, then sends them as one multipart/form-data POST and returns
 * the HTTP status. Each addparameter call appends one part; String values become text fields, File
 * values become file parts. send first builds the whole body in memory through buildBody, which
 * reads every file at that moment, and only then opens the output stream. The boundary is made
 * once per instance and used by both the header and the body.
 */
package melberel.scienceapps.tools;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Hands an MMS to an MMS gateway: one multipart/form-data POST to the gateway URL with Basic
 * authorisation, one form field per parameter and one file part per file parameter (e.g.
 * PhoneNumber, MMSSubject, MMSText, MMSFile).
 */
public class SendMMS {

	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";

	private URL _url;
	private String _user;
	private String _password;
	private String _boundary;

	/**
	 * Parallel lists: index i in both forms one part, so every add must append to both together.
	 */
	private ArrayList<String> _names = new ArrayList<String>();
	private ArrayList<Object> _values = new ArrayList<Object>();

	/**
	 * A URL that cannot be parsed is thrown as MalformedURLException (an IOException).
	 */
	public SendMMS(String url, String user, String password) throws IOException {
		_url = new URL(url);
		_user = user;
		_password = password;
		// Fixed for the life of this instance, so repeated send calls reuse the same boundary.
		_boundary = "----MoConMMS" + Long.toHexString(System.currentTimeMillis());
	}

	public void addparameter(String name, String value) {
		_names.add(name);
		_values.add(value);
	}

	public void addparameter(String name, File file) {
		_names.add(name);
		_values.add(file);
	}

	/**
	 * Posts the parameters and returns the gateway's HTTP status code. A file that cannot be read
	 * or a failed connection is thrown as IOException.
	 */
	public int send() throws IOException {
		URLConnection conn = _url.openConnection();
		HttpURLConnection http = (HttpURLConnection) conn;
		try {
			http.setDoOutput(true);
			http.setDoInput(true);
			http.setUseCaches(false);
			http.setRequestMethod("POST");
			http.setRequestProperty("Connection", "close");
			http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + _boundary);
			// Basic credentials go out only when a user was given; a null password becomes empty,
			// e.g. user "a" encodes "a:". NO_WRAP keeps the header value on one line.
			if (_user != null) {
				String credentials = _user + ":" + (_password == null ? "" : _password);
				http.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}

			// The body must be complete before streaming starts, because fixed-length mode needs
			// the exact byte count before getOutputStream; a file that cannot be read fails here,
			// before anything is sent.
			byte[] body = buildBody();
			http.setFixedLengthStreamingMode(body.length);

			OutputStream os = http.getOutputStream();
			try {
				os.write(body);
				os.flush();
			} finally {
				os.close();
			}

			int code = http.getResponseCode();

			// Read the reply so the exchange is complete.
			InputStream is = code >= 400 ? http.getErrorStream() : http.getInputStream();
			// getErrorStream may return null when the reply has no body.
			if (is != null) {
				try {
					byte[] buffer = new byte[1024];
					while (is.read(buffer) != -1) {
					}
				} finally {
					is.close();
				}
			}
			// Codes of 400 and above are returned, not thrown.
			return code;
		} finally {
			http.disconnect();
		}
	}

	private byte[] buildBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < _names.size(); i++) {
			String name = _names.get(i);
			Object value = _values.get(i);

			// Each part is the delimiter line, its headers, a blank line, the content and a
			// closing CRLF.
			write(out, TWO_HYPHENS + _boundary + LINE_END);
			if (value instanceof File) {
				File file = (File) value;
				write(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
				write(out, "Content-Type: " + contentType(file.getName()) + LINE_END);
				write(out, "Content-Transfer-Encoding: binary" + LINE_END);
				write(out, LINE_END);
				FileInputStream fis = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int read;
					while ((read = fis.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					fis.close();
				}
				write(out, LINE_END);
			} else {
				write(out, "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
				write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
				write(out, LINE_END);
				write(out, value == null ? "" : (String) value);
				write(out, LINE_END);
			}
		}
		// The final delimiter ends in "--"; with no parameters the body is only this line.
		write(out, TWO_HYPHENS + _boundary + TWO_HYPHENS + LINE_END);
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	private static String contentType(String file_name) {
		// Guessed from the name's ending; an unknown ending falls back to
		// application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file_name);
		if (type == null) {
			type = "application/octet-stream";
		}
		return type;
	}
}
