package melberel.scienceapps.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import melberel.scienceapps.securitysystem.Sicherheit;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Stellt alle wichtigen Funktionen für die Verwaltung der
 * AccountDaten zur Verfügung.<br>
 * Diese beziehen sich unter anderem auf Funktion in Verbindung mit der
 * SQLite-Datenbankverwaltung
 */

//Verwendung des Interfaces Serializable
public class Account implements Serializable
{
	//Anzahl der Datenspalten, welche innerhalb der Datenbank zusammengefasst werden
	public static int COLUMNS = 19;	
	//Hält die serialisierte Version des Objektes fest
	private static final long serialVersionUID = -2397830888601679207L;
	//Profil des Benutzers
	public Profile User = new Profile();
	//Datentyp Sicherheit
	private Sicherheit Login = new Sicherheit();
	//Zählt intern, die Anzahl aller verwendeten User (erstmal mit 0 initialisiert)	
	private int 	zaehler = 0;
	//Wird gesetzt, sobald beim Einlesen ein Master-Profil gefunden wurde
	private boolean _master_exists;
	

	//Suche für jedes Profil den passenden Key-Eintrag
	public String[] GetColumnInProfiles(Profile[] allProfiles, String key)
	{
		int anzahl = allProfiles.length;
		int anz = 0;
		//Zuerst muss die tatsächliche Anzahl ungleich null herausgefunden werden
		//um ein Array adequater Länge zu initialisieren
		for (int k = 0; k < anzahl; k++)
		{
			if (allProfiles[k] != null)
			{
				anz++;
			}
		}
		// Null entries are counted first so the result has no gaps; for example, [p, null, q]
		// gives an array of length 2, in the input order.
		String[] antwort = new String[anz];
		//Wieder bei 0 beginnen....
		anz = 0;
		//Durchsuche alle Profiles und bilde nur den Key-Werte in einem neuen Array
		for (int i = 0; i < anzahl; i++)
		{
			if (allProfiles[i] != null)
			{
				//Mache daraus einen String
				antwort[anz++] = GetKeyInProfile(allProfiles[i], key);
			}
		}
		return antwort;
	}
	
	//Bildet für ein übergebenes Profil den Datensatz des Keys key
	//Liefert den Datensatz als String zurück
	public String GetKeyInProfile(Profile _pr, String _key)
	{
		//Antwort ist erstmal ein leerer String
		String antwort = "";
		
		//Ermittle den gesuchten Key .... 
		//der Einfachheit halber wird nur der Integer-Wert zurückgegen
		int mykey = GetKey(_key);
		//Wenn die Suche negativ verlaufen ist -1 wurde abgesetzt
		//Bleib bei der Defaultantwort
		if (mykey < 0)
		{
			// An unknown key, including a null one, gives an empty string rather than null; a
			// known key can still give null if the profile field is null.
			antwort = "";
		}
		else
		{
			//Alles i.O. also schau was vorhanden war
			//der Einfachheit halber wird der Wert einfach
	        //mal auf einen String reduziert
	        switch (mykey)
	        {
	        //id des Profiles
	        case 0:
	        	antwort = Integer.toString(_pr.getID());
	            break;
	        //Name-Eintrag
	        case 1:
	        	antwort = _pr.getUsername();
	        	break;
	        //Passworthasheintrag
	        case 2:
	        	antwort = _pr.getPasswordhash();
	        	break;
	        //IP des Profiles
	        case 3:
	            antwort = _pr.getIP();
	            break;
	        //Ist Profil Online?
	        case 4:
	        	// Unlike the stored form, booleans here come out lower case as "true" or "false",
	        	// so these strings do not equal what is written to the database.
	        	antwort = Boolean.toString(_pr.getLoggedIn());
	        	break;
	        //Letzter Loginzeitpunkt
	        case 5:
	        	antwort = Integer.toString(_pr.getLastLogin());
	            break;
	        //Erstellzeitpunkt
	        case 6:
	        	antwort = Integer.toString(_pr.getCreated());
	            break;
	        //Ist Master?
	        case 7:
	        	//Ja? oder Nein?
	        	antwort = Boolean.toString(_pr.getMaster());
	        	break;
	        //Zu welcher Grouppe gehört das Profile
	        case 8:
	        	antwort = Integer.toString(_pr.getGrouppe());
	        	break;
	        //Welche Rechte liegen vor?
	        //1. Rechte -Schreibrechte, wie zum Beispiel die Anlegung eines Benutzers, Anlegung von 
	        //Systemen, Simulationen, Analysen, etc. Alle Änderungen sind Schreibrechte
	        case 9:
	        	antwort = Boolean.toString(_pr.getCanWrite());
	            break;
	        //welche Daten, Systeme, .... etc. darf das Profile lesen UND
	        //anzeigen
	        case 10:
	        	antwort = Boolean.toString(_pr.getCanRead());
	            break;
	        //Darf das Profile Systeme Steuern?
	        case 11:
	        	antwort = Boolean.toString(_pr.getCanControl());
	            break;
	        //Darf das Profile Systemanalysen ausführen?
	        case 12:
	        	antwort = Boolean.toString(_pr.getCanAnalyse());
	            break;
	        //Darf das Profile Alarme aktivieren?
	        case 13:
	        	antwort = Boolean.toString(_pr.getCanAlarm());
	            break;
	        //Darf das Profile Systemsimulationen ausführen?
	        case 14:
	        	antwort = Boolean.toString(_pr.getCanSimulate());
	            break;
	        //Darf das Profile Systemsteuerungen anlegen?
	        case 15:
	        	antwort = Boolean.toString(_pr.getCanControlCreate());
	            break;
	        //Darf das Profile Systeme anlegen?
	        case 16:
	        	antwort = Boolean.toString(_pr.getCanSystemCreate());
	            break;
	        //Mac-Adresse des Profiles
	        case 17:
	        	antwort = _pr.getMAC();
	        	break;
	        //Überprüfsumme 
	        //Zur Vermeidung gefakter Einträge innerhalb der SQLite-Datenbank
	        case 18:
	            antwort = _pr.getFakeCheck();
	            break;
	        default:
	            break;
	        }
		}
		return antwort;
	}
	
	//Liefert den KeyStatus für den Keystring; Rückgabe des Keystatus als int
	public int GetKey(String column)
	{
		//Get dir all Columns
		String[] sps = SetSpalten();
		//Preset Unbekannt, wird nur bei erfolgreicher Prüfung auf Erfolg gesetzt
		int antwort = -1;
		//Buffer für die Anzahl der innerhalb der Datenbank verwendeten Columns
		int anz = sps.length;
		
		//Suchschleife ...
		for (int z = 0; z < anz; z++)
		{
			// Returns the index of the first matching name in SetSpalten order, 0 to 18, or -1
			// when nothing matches; the match is case-sensitive, and setting z to anz ends the
			// search at the first hit.
			if (sps[z].equals(column))
			{
				antwort = z;
				z = anz;
			}
		}
	    return antwort;
	}
	

	//Erstelle das Masterprofil 
	//Profil wird anschließend als Returnwert zurückgegeben
	public Profile MasterProfileCreate(String username, String passwortHash, Context mycontext)
	{
		Log("MasterProfileCreate()");
		//Erstelle Zeitpunkt ist natürlich die aktuelle Zeit
		int jetzt = Login.getTimeNow();
		//Erstelle ein neues Datenbankobjekt
		Profile _master = new Profile();
		_master.setUsername(username);
		//Passwort wird als Hashwert gespeichert
		_master.setPasswordhash(passwortHash);
		//IP-Adressen des Gerätes
		_master.setIP(GetIP());
		//Wird nach anderer Initialisierung erst auf TRUE gesetzt
		_master.setLoggedIn(false);
		//Letzter Login ist zu Beginn natürlich 0
		_master.setLastLogin(0);
		_master.setCreated(jetzt);
		//Ist Master??? -> Ja
		_master.setMaster(true);
		//Grouppe 0 - Admins
		_master.setGrouppe(0);
		//Rechtevergabe
		/*1. Rechte -Schreibrechte, wie zum Beispiel die Anlegung eines Benutzers, Anlegung von 
        *Systemen, Simulationen, Analysen, etc. Alle Änderungen sind Schreibrechte */
		_master.setCanWrite(true);
		//Darf lesen
		_master.setCanRead(true);
		//Darf nicht Steuerung von Systemen vornehmen
		_master.setCanControl(false);
		//Darf keine Analysen durchführen
		_master.setCanAnalyse(false);
		//Darf Alarme aktivieren
		_master.setCanAlarm(true);
		//Darf keine Systemsimulationen durchführen
		_master.setCanSimulate(false);
		//Darf Grundhafte Steuerungen anlegen
		_master.setCanControlCreate(true);
		//Darf Grundhafte Systeme anlegen
		_master.setCanSystemCreate(true);
		//Mac-Adresse des Android-Smartphones
		_master.setMAC(GetMAC(mycontext));
		//FakeCheck über das fertige Profil
		_master.setFakeCheck(Login.CreateFakeCheck(_master));
		//Und fertig ist der Benutzer-Master ...
		return _master;
	}
	
	//Erstelle ein Benutzerprofil 
	//Profil wird anschließend als Returnwert zurückgegeben
	public Profile UserProfileCreate(String username, String passwortHash, Context mycontext)
	{
		Log("UserProfileCreate()");
		//Erstelle Zeitpunkt ist natürlich die aktuelle Zeit
		int jetzt = Login.getTimeNow();
		//Erstelle ein neues Datenbankobjekt
		Profile _master = new Profile();
		_master.setUsername(username);
		//Passwort wird als Hashwert gespeichert
		_master.setPasswordhash(passwortHash);
		//IP-Adressen des Gerätes
		_master.setIP(GetIP());
		//Wird nach anderer Initialisierung erst auf TRUE gesetzt
		_master.setLoggedIn(false);
		//Letzter Login ist zu Beginn natürlich 0
		_master.setLastLogin(0);
		_master.setCreated(jetzt);
		//Ist Master??? -> NEIN ...
		_master.setMaster(false);
		//Grouppe 1 - User
		_master.setGrouppe(1);
		//Rechtevergabe: ein neuer Benutzer erhält keine Rechte
		_master.setCanWrite(false);
		// A new user gets every right set to false; rights are granted later through
		// UserProfileUpdate, positions 9 to 16.
		_master.setCanRead(false);
		_master.setCanControl(false);
		_master.setCanAnalyse(false);
		_master.setCanAlarm(false);
		_master.setCanSimulate(false);
		_master.setCanControlCreate(false);
		_master.setCanSystemCreate(false);
		//Mac-Adresse des Android-Smartphones
		_master.setMAC(GetMAC(mycontext));
		//FakeCheck über das fertige Profil
		_master.setFakeCheck(Login.CreateFakeCheck(_master));
		//Und fertig ist der Benutzer ...
		return _master;
	}
	
	//Liefert die MAC-Adresse des Android Systems, auf welchem 
	//gerade gestartet wird
	public String GetMAC(Context _myCont)
	{
		//WifiManager-Variable für die Ermittlung der MacAdresse
		WifiManager manager = (WifiManager)_myCont.getSystemService(Context.WIFI_SERVICE);
		//Ermittle die Wifi-Connection
		WifiInfo info = manager.getConnectionInfo();
		//Ermittle die MAC-Addresse
		String _MACaddress = info.getMacAddress();
		// The value is passed on exactly as WifiInfo reports it, with no formatting and no check
		// for null.
		return _MACaddress;
	}
	
	//Liefert die IP-Adressen des Gerätes als zusammengesetzten String
	public String GetIP()
	{
		Log("GetIP()");
		//Rückgabe der IP-Adressen
	    return new StringBuilder(getLocalIpAddress() + " --- " + GetAndroidIP()).toString();
	}
	
	//Liefert die IP-Adresse des Android-Gerätes, auf welchem gerade die App ausgeführt
	//wird
	public String GetAndroidIP()
	{
		Log("GetAndroidIP()");
		String antwort = "";
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface
	                    .getNetworkInterfaces(); en.hasMoreElements();)
			{
	            //Definiere ein NetzwerkInterface
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
	                        .getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
	                //definiere eine IP-Adresse
					InetAddress inetAddress = enumIpAddr.nextElement();
	                // The first address that is not loopback wins, whether it is IPv4 or IPv6, in
	                // the order the enumerations return them.
	                if (!inetAddress.isLoopbackAddress())
	                {
	                    //Erste Adresse, die keine Loopback-Adresse ist
	                	return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
		}
		catch (NullPointerException ex)
		{
			// Any NullPointerException or SocketException while walking the interfaces gives an
			// empty string, whereas getLocalIpAddress returns null in the same case.
			antwort = "";
	    }
		catch (SocketException ex)
	    {
			antwort = "";
	    }
		//Ansonsten
		return antwort;
	}
	
	
	//Liefert die erste IP-Adresse, die keine Loopback-Adresse ist, oder null
	public String getLocalIpAddress()
	{
		Log("getLocalIpAddress()");
		try
		{
			//for alle Adressen in NetworkInterfaces
			for (Enumeration<NetworkInterface> en = NetworkInterface
	                      .getNetworkInterfaces(); en.hasMoreElements();)
			{
	            //Definiere ein NetzwerkInterface
				NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf
		                        .getInetAddresses(); enumIpAddr.hasMoreElements();)
		        {
	                //definiere eine IP-Adresse
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Any exception during the walk is swallowed and ends in the null returned
					// below.
					if (!inetAddress.isLoopbackAddress())
					{
						//liefert den String einer gefundenen IP-Adresse
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (NullPointerException ex)
		{
			//Antwort des Fehlers irrelevant
		}
		catch (Exception ex)
		{
			//Antwort des Fehlers irrelevant
		}
		//Default Antwort
		return null;
	}
	
	//Liefert den SELECT-Befehl für alle Einträge der Tabelle dataTable
	public String SQLiteReadAll(String dataTable)
	{
		Log("SQLiteReadAll()");
		return "SELECT * FROM " + dataTable;
	}
	
	//Liefert aus dem Datenarray _dieeintraege den Eintrag für den Usernamen usrname
	public Profile GetUserProfile(String usrname, Profile[] _dieeintraege)
	{
		Log("GetUserProfile()");
		// When no entry matches, a new default Profile is returned rather than null.
		Profile answer = new Profile();
		//Erstelle Index für Schleife
		int h;
		Log("_dieeintraege hat eine Länge von: " + Integer.toString(_dieeintraege.length));
		for (h = 0; h < _dieeintraege.length; h++)
		{
    		if (_dieeintraege[h] != null)
    		{
    			// Entries are compared with equals called on the stored username, so every entry
    			// that is not null must have a username that is not null.
    			if (_dieeintraege[h].getUsername().equals(usrname))
    			{
    				answer = _dieeintraege[h];
    				h = _dieeintraege.length;
    			}
    		}
    	}
		return answer;
	}
	
	//Liefert aus dem Datenarray _dieeintraege das Passworthash für den Usernamen usrname
	public String GetUserEintrag(String usrname, Profile[] _dieeintraege)
	{
		Log("GetUserEintrag()");
		String answer = "";
		//Erstelle Index für Schleifen
		int i;
		//Zwischenspeichere die Feldgröße
		int z = _dieeintraege.length;
		//Durchsuche den Datensatz 
		for (i = 0; i < z; i++)
    	{
    		if (_dieeintraege[i] != null)
    		{
    			// The reference check lets a null username match an entry whose username is also
    			// null; when nothing matches the result stays an empty string.
    			if (_dieeintraege[i].getUsername() == usrname
    					|| (usrname != null && usrname.equals(_dieeintraege[i].getUsername())))
    			{
    				answer = _dieeintraege[i].getPasswordhash();
    				//Möglichst sofort abbrechen ...
    				i = z;
    			}
    		}
    	}
		return answer;
	}

	
	//ContentValues liefert den ContentValue-Datentyp für die Profildaten
	public ContentValues profileEntryCV(Profile cvProfile)
	{
		Log("profileEntryCV()");
		ContentValues inhalt = new ContentValues();
		//Profildaten, jede Spalte ein Element, als String, in aufsteigender
		//Reihenfolge
		String[] _daten = profileEntryWerten(cvProfile);
		String[] _myspalten = SetSpalten();
		//Spaltennamen, ohne die id
		for (int j = 1; j < COLUMNS; j++)
    	{
    		// Index 0 is skipped so the insert leaves id out and SQLite assigns it, because id is
    		// declared INTEGER PRIMARY KEY in SetTypen; keys and values both come in SetSpalten
    		// order, which keeps each value on its own column.
    		inhalt.put(_myspalten[j], _daten[j]);
    	}
		return inhalt;
	}
	
	//SQLite-Eintrag für den neuen User
	public String profileEntrySQL(Profile _newProfile)
	{
		Log("profileEntrySQL()");
		//Erzeuge SQLiteBefehl mit korrekten Spaltennamen
		String _spaltenSQL = profileEntrySpalten();
		//Erzeuge Wertesequenz
		String werteSQL = profileEntryWerte(_newProfile);
		// Columns and values are built by two separate methods that must list the same 18 fields
		// in the same order, name through fakecheck, or values land in the wrong columns.
		String sqlBefehl = "INSERT INTO ProfileData(" + _spaltenSQL + ") VALUES(" + werteSQL + ");";
		return sqlBefehl;
	}
	
	//erzeuge SQL-UPDATE-Befehl
	public String profileUpdateSQL(Profile _newProfile)
	{
		//Spaltennamen
		String[] _spaltenSQL = SetSpalten();
		//Erzeuge Wertesequenz
		String[] werteSQL = profileEntryWerten(_newProfile);
		//Kompiliere zusammen für vollständigen Updatestring
		String Anweisung = "";
		// Starts at 1 so id is never assigned, only used in the WHERE clause; with COLUMNS at 19
		// this builds 18 assignments, the first 17 followed by a comma and the last by a space.
		for (int g = 1; g < COLUMNS; g++)
		{
			if (g < COLUMNS - 1)
			{
				Anweisung = Anweisung + _spaltenSQL[g] + "=" + "'" + sqlText(werteSQL[g]) + "', ";
			}
			else
			{
				Anweisung = Anweisung + _spaltenSQL[g] + "="  + "'" + sqlText(werteSQL[g]) + "' ";
			}
		}
        // The row to change is chosen only by getID(), so the profile must carry the id read from
        // the database.
        String sqlBefehl = "UPDATE ProfileData SET " + Anweisung + " WHERE(" +
            SetSpalten()[0] + "=" + Integer.toString(_newProfile.getID()) + ");";
	    Log(sqlBefehl);
		return sqlBefehl;
	}
	
	public String profileDeleteSQL(int row_id)
	{
		//Erzeuge SQLiteBefehl
		String antw = "DELETE FROM ProfileData WHERE id=" + Integer.toString(row_id) + ";";
		return antw;
	}
	
	
	//Profilwerte als String-Array zurückgeben
	//werte als String entsprechend des Datentyps zurückgeben
	//Gleiche Reihenfolge wie SetSpalten()
	public String[] profileEntryWerten(Profile newProfile)
	{
		Log("profileEntryWerten()");
		String[] werteSQL = new String[COLUMNS];
    	//id des Profiles
    	werteSQL[0] = Integer.toString(newProfile.getID());
    	//Name-Eintrag
    	werteSQL[1] = newProfile.getUsername();
    	//Passworthasheintrag
    	werteSQL[2] = newProfile.getPasswordhash();
    	//IP des Profiles
    	werteSQL[3] = newProfile.getIP();
    	//Ist Profil Online?
    	werteSQL[4] = Boolean.toString(newProfile.getLoggedIn()).toUpperCase(Locale.US);
    	//Letzter Loginzeitpunkt
    	werteSQL[5] = Integer.toString(newProfile.getLastLogin());
    	//Erstellzeitpunkt
    	werteSQL[6] = Integer.toString(newProfile.getCreated());
    	//Ist Master?
    	werteSQL[7] = Boolean.toString(newProfile.getMaster()).toUpperCase(Locale.US);
    	//Zu welcher Grouppe gehört das Profile
    	werteSQL[8] = Integer.toString(newProfile.getGrouppe());
    	//Welche Rechte liegen vor?
    	//1. Rechte -Schreibrechte, wie zum Beispiel die Anlegung eines Benutzers, Anlegung von 
    	//Systemen, Simulationen, Analysen, etc. Alle Änderungen sind Schreibrechte
    	werteSQL[9] = Boolean.toString(newProfile.getCanWrite()).toUpperCase(Locale.US);
        //welche Daten, Systeme, .... etc. darf das Profile lesen UND
        //anzeigen
    	werteSQL[10] = Boolean.toString(newProfile.getCanRead()).toUpperCase(Locale.US);
    	//Darf das Profile Systeme Steuern?
    	werteSQL[11] = Boolean.toString(newProfile.getCanControl()).toUpperCase(Locale.US);
        //Darf das Profile Systemanalysen ausführen?
    	werteSQL[12] = Boolean.toString(newProfile.getCanAnalyse()).toUpperCase(Locale.US);
        //Darf das Profile Alarme aktivieren?
    	werteSQL[13] = Boolean.toString(newProfile.getCanAlarm()).toUpperCase(Locale.US);
        //Darf das Profile Systemsimulationen ausführen?
    	werteSQL[14] = Boolean.toString(newProfile.getCanSimulate()).toUpperCase(Locale.US);
        //Darf das Profile Systemsteuerungen anlegen?
    	werteSQL[15] = Boolean.toString(newProfile.getCanControlCreate()).toUpperCase(Locale.US);
    	//Darf das Profile Systeme anlegen?
    	werteSQL[16] = Boolean.toString(newProfile.getCanSystemCreate()).toUpperCase(Locale.US);
    	//Mac-Adresse des Profiles
    	werteSQL[17] = newProfile.getMAC();
        //Überprüfsumme 
    	//Zur Vermeidung gefakter Einträge innerhalb der SQLite-Datenbank
    	werteSQL[18] = newProfile.getFakeCheck();
		return werteSQL;
	}
	
	//Verdoppelt einfache Anführungszeichen, damit der Wert als SQL-Textliteral sicher ist
	private String sqlText(String wert)
	{
		if (wert == null)
		{
			return null;
		}
		// Each single quote is doubled so the value stays inside its quotes, for example it's
		// becomes it''s; a null argument is returned as null.
		return wert.replace("'", "''");
	}
	
	//Profilwertesequenz (als durch Komma Trennung erzeugter String) zurückgeben
	//werte als String entsprechend des Datentyps zurückgeben
	//Gleiche Reihenfolge wie profileEntrySpalten(), die id wird ausgelassen
	public String profileEntryWerte(Profile newProfile)
	{
		Log("provileEntryWerte()");
		String werteSQL = "";
    	//Name-Eintrag
    	werteSQL += "'" + sqlText(newProfile.getUsername()) + "', ";
    	//Passworthasheintrag
    	werteSQL += "'" + sqlText(newProfile.getPasswordhash()) + "', ";
    	//IP des Profiles
    	werteSQL += "'" + sqlText(newProfile.getIP()) + "', ";
    	//Ist Profil Online?
    	werteSQL += "'" + Boolean.toString(newProfile.getLoggedIn()).toUpperCase(Locale.US) + "', ";
    	//Letzter Loginzeitpunkt
    	werteSQL += "'" + Integer.toString(newProfile.getLastLogin()) + "', ";
    	//Erstellzeitpunkt
    	werteSQL += "'" + Integer.toString(newProfile.getCreated()) + "', ";
    	//Ist Master?
    	werteSQL += "'" + Boolean.toString(newProfile.getMaster()).toUpperCase(Locale.US) + "', ";
    	//Zu welcher Grouppe gehört das Profile
    	werteSQL += "'" + Integer.toString(newProfile.getGrouppe()) + "', ";
    	//Welche Rechte liegen vor?
    	//1. Rechte -Schreibrechte, wie zum Beispiel die Anlegung eines Benutzers, Anlegung von 
    	//Systemen, Simulationen, Analysen, etc. Alle Änderungen sind Schreibrechte
    	werteSQL += "'" + Boolean.toString(newProfile.getCanWrite()).toUpperCase(Locale.US) + "', ";
        //welche Daten, Systeme, .... etc. darf das Profile lesen UND
        //anzeigen
    	werteSQL += "'" + Boolean.toString(newProfile.getCanRead()).toUpperCase(Locale.US) + "', ";
    	//Darf das Profile Systeme Steuern?
    	werteSQL += "'" + Boolean.toString(newProfile.getCanControl()).toUpperCase(Locale.US) + "', ";
        //Darf das Profile Systemanalysen ausführen?
    	werteSQL += "'" + Boolean.toString(newProfile.getCanAnalyse()).toUpperCase(Locale.US) + "', ";
        //Darf das Profile Alarme aktivieren?
    	werteSQL += "'" + Boolean.toString(newProfile.getCanAlarm()).toUpperCase(Locale.US) + "', ";
        //Darf das Profile Systemsimulationen ausführen?
    	werteSQL += "'" + Boolean.toString(newProfile.getCanSimulate()).toUpperCase(Locale.US) + "', ";
        //Darf das Profile Systemsteuerungen anlegen?
    	werteSQL += "'" + Boolean.toString(newProfile.getCanControlCreate()).toUpperCase(Locale.US) + "', ";
    	//Darf das Profile Systeme anlegen?
    	werteSQL += "'" + Boolean.toString(newProfile.getCanSystemCreate()).toUpperCase(Locale.US) + "', ";
    	//Mac-Adresse des Profiles
    	werteSQL += "'" + sqlText(newProfile.getMAC()) + "', ";
        //Überprüfsumme 
    	//Zur Vermeidung gefakter Einträge innerhalb der SQLite-Datenbank
    	werteSQL += "'" + sqlText(newProfile.getFakeCheck()) + "'";
		return werteSQL;
	}
	
	//Liefert den Eintrag der Stringspalten, ohne die id
	public String profileEntrySpalten()
	{
		Log("profileEntrySpalten()");
		String spaltenSQL = "";
		String[] _spalten = SetSpalten();
		// Yields the 18 names after id joined by ", ", for example "name, password, ..., mac,
		// fakecheck", with no comma after the last.
		for (int n = 1; n < COLUMNS; n++)
		{
			if (n == COLUMNS - 1)
			{
				spaltenSQL += _spalten[n];
			}
			else
			{
				spaltenSQL += _spalten[n] + ", "; 
			}
		}
		return spaltenSQL;
	}
	
	//Setzt im übergebenen Profil den Eintrag an der Spaltenposition pos auf value
	//Liefert das Profil mit angepasstem Eintrag zurück
	public Profile UserProfileUpdate(int pos, String value, Profile ueberg)
	{
		Log("UserProfileUpdate()");
		
		Profile _master = new Profile();
		
		//Initialisiere Profile mit dem übergebenen Wert
		_master = ueberg;
		
		//Abhängig von der Postion des zu suchenden Wertes werden die entsprechenden Werte
		//überschrieben
		//Alles vom Type String werden dann als String entsprechend konvertiert
		theloop: 
			do
			{
        //definiere den Bezug für die Datenabfrage
        switch (pos)
        {
            // Position 0, the id, is not handled and falls to default, so the id cannot be changed
            // here; any position outside 1 to 18 leaves the profile as it was.
            case 1:
                //Initialisiere den Username
                _master.setUsername(value);
                break;
            //Passwordhash
            case 2:
                _master.setPasswordhash(value);
                break;

            //IP-Adresse des Profiles
            case 3:
                _master.setIP(value);
                break;

            //LoggedIn Status
            case 4:
                //Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setLoggedIn(Boolean.parseBoolean(value));
                break;

            //Letzter Loginzeitpunkt
            case 5:
                //Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setLastLogin(Integer.parseInt(value));
                break;

            //Erstellzeitpunkt
            case 6:
                //Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setCreated(Integer.parseInt(value));
                break;


            //Master oder nicht???
            case 7:
                //Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setMaster(Boolean.parseBoolean(value));
                break;

            //Grouppe
            case 8:
                //Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setGrouppe(Integer.valueOf(value));
                break;

            //Schreibrechte werden vergeben
            case 9:
                //Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setCanWrite(Boolean.parseBoolean(value));
                break;
             
            //leserechte werden vergeben
            case 10:
                //Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setCanRead(Boolean.parseBoolean(value));
                break;

            //controlle Rechte 
            //werden vergeben
            case 11:
                //Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setCanControl(Boolean.parseBoolean(value));
                break;

            case 12:
                //Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setCanAnalyse(Boolean.parseBoolean(value));
                break;

            case 13:
                //Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setCanAlarm(Boolean.parseBoolean(value));
                break;

            case 14:
                //Darf das Profile Systemsimulationen ausführen?
            	//Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setCanSimulate(Boolean.parseBoolean(value));
                break;
                
            case 15:
            	//Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setCanControlCreate(Boolean.parseBoolean(value));
                break;

            case 16:
            	//Konvertiere den übergebenen Wert auf den entspr. Datentyp
                _master.setCanSystemCreate(Boolean.parseBoolean(value));
                break;

            //MAC Adresse des AndroidGeräte
            case 17:
                _master.setMAC(value);
                break;
            //Überprüfsumme
            case 18:
                _master.setFakeCheck(value);
                // Both kinds of break leave the do-while(false) block, so every case ends at the
                // return below.
                break theloop;

            default:
                //case didn't treat
                break;
            }

	} while (false);
		// The object returned is the same one passed in as ueberg, changed in place.
		return _master;
	}
	
	//ProfilEintraegeLesen(Cursor _mycur)
	//liest Einträge aus dem SQLite-Cursor _mycur und liefert diese als Profile[] Objekt zurück
	public Profile[] ProfilEintraegeLesen(Cursor _mycur)
	{
		Log("ProfilEintraegeLesen()");
		//Returnarray
		Profile[] rueck;
		//Anzahl der eingelesenen Zeilen
		int zaehl = _mycur.getCount();
		//Master-Status wird bei jedem Einlesen neu ermittelt
		setMasterExists(false);
		
		if (zaehl > 0)
		{
			//Curser-Spalten für jeden User innerhalb der Datenbank
			rueck = new Profile[zaehl];
			
			//zaehl dient ab hier als Index der gelesenen Einträge
			zaehl = 0;
			// If moveToFirst fails despite a positive count, the array keeps only null slots and
			// the stored count is 0.
			if (_mycur.moveToFirst())
			{
				do
				{
					//Standartinitialisierung
					rueck[zaehl] = new Profile();
					// Columns are looked up by name through getColumnIndex, so the column order of
					// the query does not matter, but every name from SetSpalten must be present in
					// the cursor.
					rueck[zaehl].setID(_mycur.getInt(_mycur.getColumnIndex(SetSpalten()[0])));
					rueck[zaehl].setUsername(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[1])));
					rueck[zaehl].setPasswordhash(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[2])));
					rueck[zaehl].setIP(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[3])));
					//LoggedIn?
					rueck[zaehl].setLoggedIn(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[4])).equals("TRUE"));
					//Übertrage den Letzten Login, Zeitstempelbasiert, über den vorgesehenen Spaltenbezug
					rueck[zaehl].setLastLogin(_mycur.getInt(_mycur.getColumnIndex(SetSpalten()[5])));
					//Zeitpunkt der ersten Profilerstellung
					rueck[zaehl].setCreated(_mycur.getInt(_mycur.getColumnIndex(SetSpalten()[6])));
					//Master??
					rueck[zaehl].setMaster(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[7])).equals("TRUE"));
					//Setzte den Master-Eintrag im Ruecksprungobjekt
					if (rueck[zaehl].getMaster())
					{
						//Es exstiert min. ein Master-Profile innerhalb der Datenbank
						setMasterExists(true);
					}
					//auf welcher Ebene innerhalb des Systems handelt es sich hierbei --- um welche Grouppe
					rueck[zaehl].setGrouppe(_mycur.getInt(_mycur.getColumnIndex(SetSpalten()[8])));
					//Ausgelesene Rechte einhängen
					//Schreiben
					rueck[zaehl].setCanWrite(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[9])).equals("TRUE"));
					//lesen
					rueck[zaehl].setCanRead(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[10])).equals("TRUE"));
					//steuern
					rueck[zaehl].setCanControl(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[11])).equals("TRUE"));
					//analysieren
					rueck[zaehl].setCanAnalyse(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[12])).equals("TRUE"));
					//darf Alarme
					rueck[zaehl].setCanAlarm(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[13])).equals("TRUE"));
					//darf Simulieren
					rueck[zaehl].setCanSimulate(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[14])).equals("TRUE"));
					//darf hierarchische Steuerungen anlegen
					rueck[zaehl].setCanControlCreate(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[15])).equals("TRUE"));
					//darf Systeme anlegen
					rueck[zaehl].setCanSystemCreate(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[16])).equals("TRUE"));
					//MAC
					rueck[zaehl].setMAC(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[COLUMNS - 2])));
					//Spalte 18
					rueck[zaehl].setFakeCheck(_mycur.getString(_mycur.getColumnIndex(SetSpalten()[COLUMNS-1])));
					zaehl++;
				} while(_mycur.moveToNext());
			}
		}
		//Wenn keine Einträge gefunden wurden ...
		else
		{
			//liefere ein Standardprofil
			rueck = new Profile[1];
			rueck[0] = new Profile();
		}
		//Anzahl der gelesenen Einträge festhalten
		this.setZaehler(zaehl);
		//Rückgabe der strukturierten Daten
		return rueck;
	}
	
	
	//Private
	private void setMasterExists(boolean val)
	{
		Log("setMasterExists()");
		_master_exists = val;
	}
	
	//Befindet sich ein Master innerhalb der Datenbank??
	public boolean MasterExists()
	{
		Log("MasterExists()");
		return _master_exists;
	}
	
	//Anzahl der innerhalb der Datenbank vorhandenen Benutzer
	//Wird innerhalb der ProfilEintraegeLesen Funktion gesetzt
	public int UserCount()
	{
		Log("UserCount()");
		return zaehler;
	}
	
	//Schreibzugriff auf Attribut zaehler, 
	//um Anzahl der verwendeten User abzuspeichern
	private void setZaehler(int val)
	{
		Log("setZaehler");
		zaehler = val;
	}
	
	//Legt für eine Tabelle die Spaltennamen fest
	//Zwischenspeichern der Spaltennamen
	//und senden diese an die aufrufende Funktion zurück
	public static String[] SetSpalten()
	{
		// The array length comes from COLUMNS, and indices 0 to 18 here must match SetTypen,
		// profileEntryWerten and the cases in GetKeyInProfile and UserProfileUpdate.
		String[] spalten = new String[COLUMNS];
		spalten[0] = "id";
		spalten[1] = "name";
		spalten[2] = "password";
		spalten[3] = "ip";
		spalten[4] = "loggedin";
		spalten[5] = "lastlogin";
		spalten[6] = "created";
		spalten[7] = "master";
		spalten[8] = "grouppe";
		spalten[9] = "canwrite";
		spalten[10] = "canread";
		spalten[11] = "cancontrol";
		spalten[12] = "cananalyse";
		spalten[13] = "canalarm";
		spalten[14] = "cansimulate";
		spalten[15] = "cancontrolcreate";
		spalten[16] = "cansystemcreate";
		spalten[17] = "mac";
		spalten[18] = "fakecheck";
		return spalten;
	}
	
	//Legt für eine Tabelle die Spaltentypen fest
	//Zwischenspeichern
	public static String[] SetTypen()
	{
		String[] typen = new String[COLUMNS];
		// As INTEGER PRIMARY KEY, id is the SQLite row key, filled in automatically when an insert
		// leaves it out.
		typen[0] = "INTEGER PRIMARY KEY NOT NULL";
		// Every other column is TEXT, so numbers such as lastlogin and grouppe are stored as text
		// and converted back by getInt when read.
		typen[1] = "TEXT";
		typen[2] = "TEXT";
		typen[3] = "TEXT";
		typen[4] = "TEXT";
		typen[5] = "TEXT";
		typen[6] = "TEXT";
		typen[7] = "TEXT";
		typen[8] = "TEXT";
		typen[9] = "TEXT";
		typen[10] = "TEXT";
		typen[11] = "TEXT";
		typen[12] = "TEXT";
		typen[13] = "TEXT";
		typen[14] = "TEXT";
		typen[15] = "TEXT";
		typen[16] = "TEXT";
		typen[17] = "TEXT";
		typen[18] = "TEXT";
		return typen;
	}
	
	//Logging ist deaktiviert
	public void Log(int pos)
	{
		// Logging does nothing, so every Log call in this class has no effect.
		return;
	}
	
	//Logging ist deaktiviert
public void Log(String message)
{
	return;
}
}
