package melberel.scienceapps.securitysystem;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import melberel.scienceapps.tools.Account;
import melberel.scienceapps.tools.Profile;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Sicherheit implements Serializable{

	private static final long serialVersionUID = 8082140365261329423L;

	/**
	 * Ein Salt fuer die gesammte Software
	 */
	private String programmSalt = "PROGRAM_SALT_PLACEHOLDER";
	private String passwordsalt;
	private String passwordhash;
	private int loginTime;
	
	public Sicherheit() {
		
	}
	
	/**
	 * Setzt die LetztesLogin Zeit des Profils auf jetzt und speichert das Profil in der DB
	 * @param mydb Aktuelle SQLiteDatabase
	 * @param prf Aktuelles Profil
	 * @return Gibt true zurueck wenn mindestens ein Eintrag in der DB aktualisiert wurde.
	 */
	public boolean AktualisiereLoginZeit(SQLiteDatabase mydb, Profile prf) {
		prf.setLastLogin(getTimeNow());
		
		Account forvals = new Account();
		ContentValues values = forvals.profileEntryCV(prf);

		String[] valArgs = {prf.getUsername()};
		return (mydb.update("ProfileData", values, "name = ?", valArgs) > 0) ? true: false;
	}
	
	public Sicherheit(String username, Profile[] userdata, int usercount) {
		/*
		 * Sucht den User und liest Hash und Salt aus dem gespeicherten "hash:salt" String.
		 * Bei einem Fehler wird die Suche abgebrochen.
		 */
		passwordsalt = "";
		passwordhash = "";
		
		for (int i = 0 ; i < usercount; i++) {
			try {
				if (userdata[i].getUsername().equals(username)) {
					passwordhash = userdata[i].getPasswordhash().split(":")[0];
					passwordsalt = userdata[i].getPasswordhash().split(":")[1];
				}
			} catch (NullPointerException npe) {
				break;
			} catch (Exception e) {
				break;
			}
		}
	}
	
	/**
	 * Mit dieser Funktion wird ein Fake-Check string generiert und zurueckgegeben.
	 * @param ParaMeterProfile SystemObjekt welches zu Fakechecken ist.
	 * @return Fakecheck String
	 */
	public String CreateFakeCheck(Profile ParaMeterProfile) {
		
		String antwort = md5(
				Boolean.toString(ParaMeterProfile.getCanSystemCreate())
				+
				Integer.toString(ParaMeterProfile.getGrouppe())
				+
				Boolean.toString(ParaMeterProfile.getCanAlarm())
				+
				ParaMeterProfile.getUsername()
				+
				Boolean.toString(ParaMeterProfile.getCanRead())
				+
				Boolean.toString(ParaMeterProfile.getCanControlCreate())
				+
				Boolean.toString(ParaMeterProfile.getCanAnalyse())
				+
				Boolean.toString(ParaMeterProfile.getMaster())
				+
				ParaMeterProfile.getPasswordhash()
				+
				ParaMeterProfile.getMAC()
				+
				Boolean.toString(ParaMeterProfile.getCanSimulate())
				+
				Boolean.toString(ParaMeterProfile.getCanControl())
				+
				Integer.toString(ParaMeterProfile.getCreated())
				+
				Boolean.toString(ParaMeterProfile.getCanWrite())
				+
				programmSalt
				
				);
		
		return antwort;
	}
	
	/**
	 * Mit diesem FakeCheck wird geschaut ob das Profil gefaket ist (allgemein zu System Profilen)
	 * @param inputobj Systemobjekt zu ueberpruefen auf Faketoleranz
	 * @return Gibt TRUE zurueck wenn das Objekt uebereinstimmt mit dem uebergebenen Hash
	 * Gibt FALSE zurueck wenn das Objekt nicht mit dem uebergebenen Hash ueberein stimmt
	 */
	public boolean FakeCheck(Profile inputobj, String fakecheckhash) {
		String tmp = CreateFakeCheck(inputobj);	
		return tmp.equals(fakecheckhash);
	}
	
	public boolean CheckUserLogin(String userinputpasswort) {
		String attempt = "";
		
		if (!(passwordsalt == null ||  passwordsalt == "" ||  passwordhash == null || passwordhash == "")) {
			attempt = md5(userinputpasswort+passwordsalt+programmSalt);
		} else {
			return false;
		}
		
		if (attempt.equals(passwordhash)) {
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Diese Funktion erstellt einen Hash String der den Parameter + Salts enthaelt
	 * @param rawpassword
	 * @return Der String der in Datenbank gespeichert wird + salt delimiter
	 */
	public String CreateMDmd5Hash(String rawpassword) {
		String dynsalt = md5Salt();
		
		String rehash = md5(rawpassword+dynsalt+programmSalt);
		
		String hash_and_salt = rehash+":"+dynsalt;
		return hash_and_salt;
	}
	
	/**
	 * Erstellt einen Salt String
	 * @return Salt String
	 */
	public String md5Salt () {
		
		SecureRandom myran = new SecureRandom();
		
		String tmpsalt =  Double.toString(myran.nextDouble()) + Integer.toString(myran.nextInt())+Long.toString(myran.nextLong()) + "khodam";

		return md5(tmpsalt);
	}
	
	/**
	 * Diese Funktion erstellt den MD5 String
	 * @param s ist der input zum Hashen
	 * @return Der Output des Hashes
	 */
	public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
             
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
             
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException npe){
        	
        }
        return "";
    }
	
	public boolean loginTimeCheck(int maxTimeSec) {
		int TimeNOW = getTimeNow();
		if (TimeNOW - loginTime < maxTimeSec) {
			return true;
		} else {
			return false;
		}
	}
	
	public int getLoginTime() {
		return loginTime;
	}
	
	public void updateLoginTime() {
		loginTime = getTimeNow();
	}
	
	public int getTimeNow() {
		return ((int)(System.currentTimeMillis()/1000)); //in sec
	}
	
}
