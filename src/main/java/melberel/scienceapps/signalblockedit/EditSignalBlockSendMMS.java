/*
 * Lets a user set a phone number, a message and a picture source on an editing page, and sends an
 * alarm MMS through an HTTP gateway helper on a background thread. The constructor binds the two
 * text boxes and four radio buttons. The radio button listeners record the chosen picture kind.
 * DatenUebernehmen reads the boxes, stores the values in fields, starts one send with the on
 * prefix and returns the values. Activate starts or stops a one-second timer whose task watches
 * the flag set by setEnabledTrigger and sends once on each false-to-true change. Further helpers
 * build share intents, resolve hosts to integers and mark delivered messages in the MMS provider.
 */
package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.droidprism.APN;
import com.droidprism.Carrier;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.mms.DeliveryInd;
import melberel.scienceapps.mms.GenericPdu;
import melberel.scienceapps.mms.PduParser;
import melberel.scienceapps.tools.SendMMS;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditSignalBlockSendMMS {

	private String the_phone_number;
	private String the_message;
	private File the_pic_file;
	private File the_vid_file;
	private File the_aud_file;
	private Context _mycontext;
	private RadioButton rb_front_cam;
	private RadioButton rb_back_cam;
	private RadioButton rb_web_file;
	private RadioButton rb_local_file;

	private EditText _the_phone_number_box;
	private EditText _the_message_box;

	/**
	 * Estimated count of 160-character segments, written by DatenUebernehmen from the message
	 * length plus the 11-character off prefix.
	 */
	private int number_of_messages;

	private String txt_front_cam;
	private String txt_back_cam;
	private String txt_web_file;
	private String txt_local_file;
	
	public static final String DEFAULT_SUBJECT_TITLE = "MOCON alarm";
	public static final String DEFAULT_ON_MESSAGE = "Alarm on: ";
	public static final String DEFAULT_OFF_MESSAGE = "Alarm off: ";

	public static final String DEFAULT_DCIM_CAM_SUBPATH = "DCIM/Camera";
	
	/**
	 * Picture source picked by the user; pic_kind stays null until a radio button is first
	 * checked.
	 */
	public enum PicKind{local_file, web_file, front_cam, back_cam};
	private PicKind pic_kind;

	// filename and file
	private String the_pic_file_name = "thePic.jpg";
	private String the_vid_file_name = "theVid.avi";
	private String the_aud_file_name = "theAud.mp3";

	private Timer t_ausloeser;
	private EditSignalBlockSendMMS.MyTimerTaskForTrigger mtask_ausloeser;
	/**
	 * Written by setEnabledTrigger on the caller's thread and read on the Timer thread, which is
	 * why it is volatile.
	 */
	private volatile boolean _ausloeser_now = false;
	/**
	 * Last flag value the timer task acted on, touched only on the Timer thread. StartAusloeser
	 * does not reset it, so restarting with the flag still true sends nothing.
	 */
	private boolean _ausloeser_before = false;

	/**
	 * The four radio button ids must exist in _page_views, because SetListeners calls methods on
	 * them right away and a missing id gives a NullPointerException.
	 */
	public EditSignalBlockSendMMS(Context context, View _page_views) {
		_mycontext = context;
		_the_phone_number_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendMmsPhoneNumber); 
		_the_message_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendMmsMessage); 
		
		rb_back_cam = (RadioButton)_page_views.findViewById(R.id.radioAlarmDefinierenSignalBlockSendMmsFileTypeCameraBack);
		rb_front_cam = (RadioButton) _page_views.findViewById(R.id.radioAlarmDefinierenSignalBlockSendMmsFileTypeCameraFront);
		rb_local_file = (RadioButton)_page_views.findViewById(R.id.radioAlarmDefinierenSignalBlockSendMmsFileTypeLibrary); 
		rb_web_file = (RadioButton)_page_views.findViewById(R.id.radioAlarmDefinierenSignalBlockSendMmsFileTypeWeb); 

		SetListeners();
	}

	/**
	 * Each listener acts only on the checked=true call. In a radio group, the previous button's
	 * unchecked call therefore cannot overwrite the newly chosen kind.
	 */
	private void SetListeners() {
		// setting required listeners
		rb_back_cam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					setPicKind(PicKind.back_cam);
				}
			}
		});
		rb_front_cam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					setPicKind(PicKind.front_cam);
				}
			}
		});
		rb_local_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					setPicKind(PicKind.local_file);
				}
			}
		});
		rb_web_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					setPicKind(PicKind.web_file);
				}
			}
		});
	}	
	
	/**
	 * Only flips the flag. Nothing is sent until the next timer tick, at most about a second
	 * later, sees the change, and only if Activate(true) has started the timer.
	 */
	public void setEnabledTrigger(boolean val) {
		_ausloeser_now = val;
	}

	public boolean getEnabledTrigger() {
		return _ausloeser_now;
	}
	
	/**
	 * A restart cancels and purges the old timer and task before creating new ones, so each
	 * instance runs at most one timer. A stop with no timer running does nothing.
	 */
	public void Activate(boolean start) {
		if (mtask_ausloeser != null) {
			if (start) {
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				StartAusloeser();
			} else {
				StopAusloeser();
			}
		} else {
			if (start) {
				StartAusloeser();
			}
		}
	}

	private void StopAusloeser() {
		mtask_ausloeser.cancel();
		t_ausloeser.cancel();
		t_ausloeser.purge();
		mtask_ausloeser = null;
		t_ausloeser = null;
	}

	/**
	 * The task runs at once and then every 1000 ms on the Timer's own background thread.
	 */
	private void StartAusloeser() {
		mtask_ausloeser = new MyTimerTaskForTrigger();
		t_ausloeser = new Timer();
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
	}
	
	/**
	 * The segment count is (length + 11) / 160 + 1; for example, a 150-character message gives
	 * 161/160 + 1 = 2, and an empty one gives 1. Besides storing the values, each call sends one
	 * MMS with the on prefix. The list holds the number, the text and the Integer count, in that
	 * order.
	 */
	public ArrayList<Object> DatenUebernehmen() {
		String the_ph = _the_phone_number_box.getText().toString();
		String the_m = _the_message_box.getText().toString();
		int mnr = ((_the_message_box.getText().toString())
				.length() + DEFAULT_OFF_MESSAGE.length()) 
				/ 160 + 1;
		
		setPhoneNumber(the_ph);
		setMessageToSend(the_m);
		setMessagesNumber(mnr);

		SendeMmsNachricht(true);
		ArrayList<Object> antw = new ArrayList<Object>();
		antw.add(the_ph);
		antw.add(the_m);
		antw.add(mnr);
		return antw;
		
	}

	private void setPicKind(PicKind pk) {
		pic_kind = pk;
	}

	private void setPhoneNumber(String pn) {
		the_phone_number = pn;
	}

	private void setMessageToSend(String msg)  {
		the_message = msg;
	}

	private void setMessagesNumber(int nr) {
		number_of_messages = nr;
	}

	private String[] mFileList;
	private File mPath;
	private String mChosenFile;
	private static final String FTYPE1 = ".jpg";
	private static final String FTYPE2 = ".png";
	private static final String FTYPE3 = ".gif";
	private static final String FTYPE4 = ".bmp";

	/**
	 * The directory is built by plain string concatenation, so subPath must begin with a
	 * separator; callers pass "//" + path + "//". mkdirs failures are swallowed, and a directory
	 * that does not exist yields an empty list. The filter keeps subdirectories and any name
	 * containing one of the four extensions anywhere in it.
	 */
	private void loadFileList(String subPath) {
		this.mPath = new File(_mycontext.getFilesDir().getAbsolutePath() + subPath);
		try {
			mPath.mkdirs();
		} catch (NullPointerException e) {
		} catch (SecurityException e) { 
		}
		if (mPath.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					return filename.contains(FTYPE1)
							|| filename.contains(FTYPE2)
							|| filename.contains(FTYPE3)
							|| filename.contains(FTYPE4)
							|| sel.isDirectory();
				}
			};
			mFileList = mPath.list(filter);
		} else {
			mFileList = new String[0];
		}
	}

	/**
	 * Uses the first listed name, so an empty folder makes mFileList[0] throw. The number goes in
	 * as an int extra under "address". A chooser is shown, so the user picks the app, and
	 * _mycontext must be an Activity or the cast throws ClassCastException.
	 */
	private void sendMMS(int num, String path, String mess) {
		loadFileList("//" + path + "//");
		String fileString = mFileList[0];
		// MMS sending
		Intent mmsIntent = new Intent(Intent.ACTION_SEND);
		mmsIntent.putExtra("sms_body", mess);
		mmsIntent.putExtra("address", num);
		mmsIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
				fileString)));
		mmsIntent.setType("image/jpeg");

		((Activity) _mycontext).startActivity(Intent.createChooser(mmsIntent,
				"Send"));
	}

	/**
	 * Does network I/O, so it must run off the UI thread, as SendeMmsNachricht arranges. A
	 * NullPointerException is dropped and an IOException is only printed, so the caller never
	 * learns whether the send failed.
	 */
	private void SendMMSviaServer(String mess) {
		try {
			SendMMS mms = new SendMMS("http://127.0.0.1:8800/", "test", "test");
			mms.addparameter("PhoneNumber", the_phone_number);
			mms.addparameter("MMSSubject", DEFAULT_SUBJECT_TITLE);
			mms.addparameter("MMSText", mess);
			mms.addparameter("MMSFile", getFile(the_pic_file_name,
					DEFAULT_DCIM_CAM_SUBPATH));
			mms.send();
		} catch (NullPointerException e) {
		} catch (IOException io) {
			System.out.println("unable to create new url: " + io.getMessage());

		}
	}

	/**
	 * After printing the email gateways and APN of a carrier looked up by country and name, the
	 * method derives the MCC from the first three digits of the network operator and the MNC from
	 * the rest, with up to two leading zeros stripped. For example, "310026" gives 310 and 26. An
	 * empty operator string makes substring throw.
	 */
	private void SendMMSJsoup() {
		Carrier c = Carrier.getCarrier("US", "Verizon");
		if (c == null) {
		} else {
			String smsemail = c.getsmsemail();
			String mmsemail = c.getmmsemail();
			System.out.println(smsemail + "   " + mmsemail);
			APN apn = c.getAPN();
			if (apn == null) {
			} else {
				String mmsc = apn.mmsc;
				String mmsproxy = apn.proxy;
				String mmsport = Integer.toString(apn.port);
				System.out.println(mmsc + "  " + mmsproxy + "  " + mmsport);
			}
		}
		TelephonyManager tel = (TelephonyManager) ((Activity) _mycontext)
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tel.getNetworkOperator();

		if (networkOperator != null) {
			int mcc = Integer.parseInt(networkOperator.substring(0, 3));
			int mnc = Integer.parseInt(networkOperator.substring(3).replaceFirst(
					"^0{1,2}", ""));
			Carrier cd = Carrier.getCarrier(mcc, mnc);
			cd.getsmsemail();
			cd.getAPN();
		}
	}

	/**
	 * Calls loadFileList so the folder exists, then returns the folder path with the name
	 * appended; the file itself need not exist.
	 */
	private File getFile(String file_Name, String _path_) {
		loadFileList("//" + _path_ + "//");
		File f = new File(_mycontext.getFilesDir().getAbsolutePath()
				+ "/" + _path_ + "/" + file_Name);
		return f;
	}

	/**
	 * Throws IOException when the lookup returns -1 or when the system refuses a mobile route to
	 * the address.
	 */
	private void ensureRouteToHost(String proxyAddr) throws IOException {

		ConnectivityManager connMgr = (ConnectivityManager) ((Activity) _mycontext)
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		String s = "MeinURL";

		int inetAddr = lookupHost(proxyAddr);

		if (inetAddr == -1) {
			throw new IOException("Cannot establish route for " + s
					+ ": Unknown host");
		} else {
			if (!connMgr.requestRouteToHost(ConnectivityManager.TYPE_MOBILE,
					inetAddr)) {
				throw new IOException("Cannot establish route to proxy "
						+ inetAddr);
			}
		}
	}

	public static int lookupHost(String hostname) {
		final int i = -1;
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (NullPointerException e) {
			return i;
		} catch (UnknownHostException e) {
			return i;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();

		addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
		return addr;
	}

	/**
	 * Returns true only when the feature request returned 0 and the hosting activity's own intent
	 * is a connectivity broadcast whose network info is of MMS type and connected.
	 */
	private boolean BeginMMSrequest() {
		boolean isConnected = false;
		boolean start_request_mms = false;
		ConnectivityManager mConnMgr = (ConnectivityManager) (_mycontext
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		int result = mConnMgr.startUsingNetworkFeature(
				ConnectivityManager.TYPE_MOBILE_MMS, "enableMMS");
		String action = ((Activity) _mycontext).getIntent().getAction();

		if (result == 0) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				NetworkInfo mNetworkInfo = ((Activity) _mycontext).getIntent()
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (mNetworkInfo != null) {
					int networkType = mNetworkInfo.getType();
					if (networkType == ConnectivityManager.TYPE_MOBILE_MMS) {
						start_request_mms = mNetworkInfo.isConnected();
					}
				}
			}
		} else {
			start_request_mms = false;
		}

		if (start_request_mms) {
			isConnected = true;
		}
		 return isConnected;
	}

	/**
	 * Unlike getFile, path is appended with no leading separator, so it must begin with one.
	 */
	private void SendMMSImageOnly(String path, String mFileName, String _message, String phone_number) {
		loadFileList("//" + path + "//");
		File f = new File(_mycontext.getFilesDir().getAbsolutePath()
				+ path + "/" + mFileName);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra("address", phone_number);
		sendIntent.putExtra("sms_body", _message);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		sendIntent.setType("image/jpeg");
		((Activity) _mycontext).startActivity(Intent.createChooser(sendIntent,
				"Send"));
	}

	/**
	 * The intent targets the stock messaging compose activity by class name. startActivity throws
	 * ActivityNotFoundException if that activity is not installed.
	 */
	private void SendMMSAudioVideo(String AudioVideoFileName, String _message, String phone_number) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setClassName("com.android.mms",
				"com.android.mms.ui.ComposeMessageActivity");
		sendIntent.putExtra("address", phone_number);
		sendIntent.putExtra("sms_body", _message);
		File file1 = new File(AudioVideoFileName);
		file1.exists();
		Uri uri = Uri.fromFile(file1);
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sendIntent.setType("video/*");
		((Activity) _mycontext).startActivity(sendIntent);
	}

	/**
	 * Reads the raw PDU bytes from the hosting activity's intent extra "data". For the matching
	 * type, it sets msg_box to 2 on provider rows whose m_id equals the parsed id.
	 */
	public void onReceive() {
		byte[] pushData = ((Activity) _mycontext).getIntent()
				.getByteArrayExtra("data");
		PduParser parser = new PduParser(pushData);
		GenericPdu pdu = parser.parse();
		int type = pdu.getMessageType();

		if (type == 134) { // delivery indication
			// The id bytes become a String in the platform default charset and are then used as
			// the m_id match.
			String messageId = new String(((DeliveryInd) pdu).getMessageId());
			((DeliveryInd) pdu).getStatus();

			// Move the message to the sent box.
			ContentValues values = new ContentValues();
			values.put("msg_box", 2);
			String where = "m_id = ?";
			_mycontext.getContentResolver().update(Uri.parse("content://mms"),
					values, where, new String[] { messageId });

		}

	}

	/**
	 * Each call starts a fresh thread, so calls made close together can run their sends
	 * concurrently.
	 */
	private void SendeMmsNachricht(boolean alarm_on_statue) {
		String mess = the_message;
		if (alarm_on_statue) {
			mess = DEFAULT_ON_MESSAGE + mess;
		} else {
			mess = DEFAULT_OFF_MESSAGE + mess;
		}
		// The gateway is reached over the ordinary connection (BeginMMSrequest's legacy MMS bearer
		// request throws since API 23), off the UI thread.
		final String text = mess;
		new Thread(new Runnable() {
			public void run() {
				SendMMSviaServer(text);
			}
		}).start();

	}

		/**
		 * Called on the Timer thread; it only starts the sending thread, so the tick returns
		 * quickly.
		 */
		private void startFlash() {
			SendeMmsNachricht(true);
		}

		/**
		 * An off transition sends nothing, though the timer task still records the new state.
		 */
		private void stopFlash() {

		}

		/**
		 * Reads the volatile flag once into now, so the comparison, the stored value and the
		 * branch all use the same snapshot.
		 */
		private class MyTimerTaskForTrigger extends TimerTask {

			public void run() {
				boolean now = _ausloeser_now;
				if (now != _ausloeser_before) {
					_ausloeser_before = now;
					if (now) {
						startFlash();
					} else {
						stopFlash();
					}
				} else {
				}
			}

		}
		
		
	}
