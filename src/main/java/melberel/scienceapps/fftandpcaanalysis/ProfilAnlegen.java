package melberel.scienceapps.fftandpcaanalysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;

import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ProfileDatabasePack;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.Account;
import melberel.scienceapps.tools.Profile;

import java.util.Locale;

public class ProfilAnlegen extends Activity
{

	public static final String KEY_STRING_ACCOUNT = "Account";
	public static final String KEY_STRING_SECURITY = "Security";
	public static final String KEY_STRING_DBPACK = "TheDatabase"; //Schlüssel für das Datenbank-Paket
	public static final String KEY_STRING_USER = "TheUser";
	public static final String KEY_STRING_IS_UEBERSICHT = "isUeber";
	
	//Zum Security-System:
	public double securitylength = 16;
	
	public String fehlerbericht = "";
	
	public Account logs = new Account();

	public Cursor cursor;
	private Bundle _bundx;
	private Menu m;
	private Profile _person;
	public Profile[] dieeintraege;
	public Sicherheit sicherheit;
	public Sicherheit paLoginSecurity;
	private Account usermanagement;

	
	//Die Widgets:
	public Button createProfile;
	private ImageButton _back_button;
	public EditText profilename;
	public EditText password;
	public EditText password2;
	public RatingBar rating;
	public CheckBox passequal;
	public CheckBox usernamecheck;
	
	private Profile[] _users ;
	
	private int _userCount ;
	
	private Context _mycontext; //Der Context dieser Activity
	
	private DatabasePackage _the_dbPack;
	private ScienceAppsSQLiteDatabaseInternal userDBKonstruktor;
	private Sicherheit LoginSecurity;
	
	public static final int MIN_CHAR_USERNAME = 3; //Die minimale Anzahl an Zeichen 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.haupt_window, menu);
		m = menu;
		// Return true to display menu
		return true;
		
	}
	
	@Override
	public void onCreate(Bundle _bunds)
	{
		super.onCreate(_bunds);
		setContentView(R.layout.profil_anlegen);
		_mycontext = this;
		
		createProfile = (Button) ((Activity)_mycontext).findViewById(R.id.buttonProfilAnlegenCreateProfile);
		profilename = (EditText) ((Activity)_mycontext).findViewById(R.id.editTextProfilAnlegenUserName);
		password = (EditText) ((Activity)_mycontext).findViewById(R.id.editTextProfilAnlegenPassword);
		password2 = (EditText) ((Activity)_mycontext).findViewById(R.id.editTextProfilAnlegenPassword2);
		rating = (RatingBar) ((Activity)_mycontext).findViewById(R.id.ratingBarProfilAnlegenPwd);
		passequal = (CheckBox) ((Activity)_mycontext).findViewById(R.id.checkBoxProfilAnlegenPasswordsEqual);
		usernamecheck = (CheckBox) ((Activity)_mycontext).findViewById(R.id.checkBoxProfilAnlegenName);
		
		GetEintragNamen();
		
		//den Intent hohlen und schauen, ob ein Bundle dabei ist:
		_bundx = getIntent().getExtras();
		boolean isUebersicht;
		if(_bundx != null) //Wenn ein Bundle da ist:
		{
			paLoginSecurity = (Sicherheit) _bundx.getSerializable(KEY_STRING_SECURITY); //Das Sicherheitsprogramm auf die Seite holen
			usermanagement = (Account) _bundx.getSerializable(KEY_STRING_ACCOUNT); //Das Konto-Management auf die Seite holen							
		    _person = (Profile) _bundx.getSerializable("TheUser"); //Hole den Benutzer
		    
		    _the_dbPack = new ProfileDatabasePack().BuildThePack(); //Baue das Datenbank Object auf
		    
		    Initialize();
		    
		    isUebersicht = _bundx.getBoolean(KEY_STRING_IS_UEBERSICHT);
		    if(isUebersicht)
		    {
		    	LegeNeuesProfil(); //Für "Neuen Benutzer anlegen"
		    }
          
		    LeseUserListe();
		}
		BackButtonInitialisieren();
	}
	
	//Den "Zurück-Button" richtig initialisieren:
	private void BackButtonInitialisieren()
	{
		final ProfilAnlegen anlegen = this; //diese Activity
		
		_back_button = (ImageButton) findViewById(R.id.imageButtonBack);
		_back_button.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			 {
				 
				 ((Activity)anlegen).finish(); //Beende diese Activity
				 
			 }
		});
	}
	
	private void LegeNeuesProfil() //für "Neuen Benutzer anlegen" 
	{
		CloseAll();
		_the_dbPack = new ProfileDatabasePack().BuildThePack();
		
		userDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(
				_mycontext, null, _the_dbPack);
		userDBKonstruktor.getWritable();
		createProfile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(CheckDarfAnlegen()) //Wenn Username und Passwort denn Ansprüchen genügen: mach weiter
				{
					
					if(!(usermanagement.MasterExists())) //Schau nach, ob schon ein "Master" existiert
					  {
									
						try
						{
							//Schließe erst alles, um von vorne Anzufangen:
							CloseAll();
							_the_dbPack = new ProfileDatabasePack().BuildThePack();
							
							userDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(_mycontext, null, _the_dbPack); //OPEN
							userDBKonstruktor.getWritable();
							TrageMasterEin(profilename.getText().toString(), paLoginSecurity.CreateMDmd5Hash(password.getText().toString()), userDBKonstruktor);
									
						}catch(NullPointerException nx)
						{
							//Nichts machen, fang nur diese Exception ab!
						}catch(Exception ea){}
									
						
					}else
					{
						//Aber wenn schon ein master existiert, trage einen neuen Benutzer ein
						TrageNeuenBenutzerEin(profilename.getText().toString(), paLoginSecurity.CreateMDmd5Hash(password.getText().toString()), userDBKonstruktor);
						
					}
				}				
			}
		});
	}
	
	/**Initialisiere die TextViews*/
	public void Initialize()
	{
		profilename.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s)
			{
				passequal.setChecked(CheckPasswords());
				usernamecheck.setChecked(CheckUsername());
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{							
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{								
				
			}			
			
		  });
				
		password.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s)
			{

				//Berechne die "Stärke des Passworts"
				rating.setRating(GetRating(password.getText().toString(), rating.getMax()));	
				
				passequal.setChecked(CheckPasswords());
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{													
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{												
			}					
			
		  });
				
		password2.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				passequal.setChecked(CheckPasswords());
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}					
		  });
		
		CloseAll();
		_the_dbPack = new ProfileDatabasePack().BuildThePack();
		//Öffne die DB mit dem Konstruktor:
		userDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(
				  this, null, _the_dbPack);
	
		if(userDBKonstruktor != null) //Wenn alles okay mit der Datenbank ist, dann mache weiter...
		{
				
			LoginSecurity = new Sicherheit(); //Das Sicherheitsprogramm vorbereiten
			createProfile.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{					
					//Nun kommt's! Entweder einen "Master" anlegen oder eine Meldung zeigen. Da unterscheiden wir
					if(CheckDarfAnlegen()) //Wenn Username und Passwort denn Ansprüchen genügen: mach weiter
					{
						
						if(!(logs.MasterExists())) //Schau nach, ob schon ein "Master" existiert
						  {
							//Schließe erst alles, um von vorne Anzufangen:
							CloseAll();
							_the_dbPack = new ProfileDatabasePack().BuildThePack();
							
							userDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(_mycontext, null, _the_dbPack); //OPEN
							userDBKonstruktor.getWritable();
										
							try
							{
								TrageMasterEin(profilename.getText().toString(), paLoginSecurity.CreateMDmd5Hash(password.getText().toString()), userDBKonstruktor);
										
							}catch(NullPointerException nx)
							{
								//Nichts machen, fang nur diese Exception ab!
							}catch(Exception ea){}
										
							
						}else
						{
							//Aber wenn schon ein master existiert, dann schicke eine Meldung, dass der Hauptprofil schon angelegt wurde:
							  new AlertDialog.Builder(_mycontext)
							    .setTitle(getResources().getString(android.R.string.dialog_alert_title))
							    .setMessage(getResources().getString(R.string.stringDialogMasterAlreadyExists))
							    .setCancelable(false)
							    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							    {

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									//Verlasse den "Profil anlegen"-Screen
									dialog.dismiss();
									finish();
									
								}
									        
									        
							    	}) // Eine vorgefertigte Nachricht
							    .setIcon(android.R.drawable.ic_dialog_alert)
							    .create()
							    .show();							
							
						}
					  }
				}
				
				
			});
	
		}
	
	  CloseAll();
	
	}
	
	/**Lese ALLE Profil-Einträge aus! */
	private Profile[] GetEintragNamen()
	{
		try
		{
			
			//Jetzt kommt es drauf an: suche die ganzen Einträge der DB
			 
			  _the_dbPack = new ProfileDatabasePack().BuildThePack();
			    
			  //Öffne die DB mit dem Konstruktor:
			  userDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(
					this, null, _the_dbPack);
			  
			  cursor = userDBKonstruktor.getWritable().query("ProfileData", Account.SetSpalten(), null, null, null, null, "created");
	           
	           if(cursor != null)
				{
					//Wenn es einen Eintrag in der DB gibt: 
					dieeintraege = logs.ProfilEintraegeLesen(cursor); //Lies den Wert!!							
					
					int value = dieeintraege.length; //Wie viele Profile sind in der Datenbank?
					
					cursor.close(); //Machs zu
					CloseAll();
										
				}else
				{
					cursor.close();										
					
					 new AlertDialog.Builder(this)
			    	 .setTitle(android.R.string.dialog_alert_title)
				     .setMessage(R.string.stringDialogCreateMasterProfile) // Eine vorgefertigte Nachricht
				     .setCancelable(true)
				     .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				     {
		      
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				     	}) 
				     .setIcon(android.R.drawable.ic_dialog_alert)
				     .create()
				     .show();
					 CloseAll();
				}
		  
		}catch(NullPointerException nx)
		{
			
		}catch(Exception e)
		{
			
		}
		return dieeintraege;
	}
	
	/**Beende alles, was mit der Datenbank zu tun hat*/
	public void CloseAll()
	{
		//Schließe alles, was mit dem Datenbank zu tun hat:
		  if(userDBKonstruktor != null)
		  {
			  if(userDBKonstruktor.getWritable() != null)
			  {
				  userDBKonstruktor.closeWritable();
			  }
			  if(userDBKonstruktor.getReadable() != null)
			  {
				  userDBKonstruktor.closeReadable();
			  }
			  
			  if(userDBKonstruktor != null)
			  {
				  userDBKonstruktor.close();
			  }
		  }
	}
	

	
	/**Vergleiche die Passwörter! Sind sie gleich, oder sind sie nicht gleich?*/
	public boolean CheckPasswords() //Wahr, wenn beide Passwörter Identisch sind
	{
		boolean antw = false;
		
		String pass1 = password.getEditableText().toString();
		String pass2 = password2.getEditableText().toString();
		
		if(pass1.length() != 0 && pass2.length() != 0)
		{
			
			if(pass1.equals(pass2))
			{
				antw = true; //Ja, sie stimmen überein!
			}
		}
				
		return antw;
	}
	
	/**Darfst du anlegen? Sind also der Benutzername und die Passwörter gültig?*/
	public boolean CheckDarfAnlegen()
	{
		boolean n = false;
		
		if(CheckUsername() && CheckPasswords())
		{
			n = true; //Ja, du darfst!
		}
		
		return n;
	}
	
	/**Ist der Username lang genug und noch frei? */
	public boolean CheckUsername() //Wahr, wenn der Benutzername lang genug und noch nicht belegt ist
	{
		boolean n = true;
		
		String bntzr = profilename.getText().toString(); //Der Name des Benutzers
		
		if((bntzr.length() >= MIN_CHAR_USERNAME)) //Wenn der Benutzername mindestens 3 Zeichen hat: darf man weitermachen
		{
			
			//Schaue, ob schon ein Eintrag mit dem Namen existiert
			n = isUserExisting();
		}
		
		return !n; //!n = true, wenn der Benutzername noch nicht belegt ist!
	}
	
	
	
	/**
	 * Der "Master" wird in die Datenbank eingetragen!
	 */
	public boolean TrageMasterEin(String username, String passwHash, ScienceAppsSQLiteDatabaseInternal userDBKonstruktor)
	{
		//Wird "true" zurückgegeben, hat das Eintragen geklappt
		boolean antw = false;
		
		  //Trage das Passwort ein
		  Dialog alert;
		  if(userDBKonstruktor.getWritable() != null && userDBKonstruktor.getWritable().isOpen()) //Muss offen sein!
		  {
			       Profile Uebertrag = usermanagement.MasterProfileCreate(username, passwHash, _mycontext);
			       
			       /*Es wird direkt ein sql-Befehl ausgewählt und mit den Daten gefüllt, um den Master zu Integrieren!
			        * */
			       
			       Cursor cursor = userDBKonstruktor.getWritable().rawQuery(usermanagement.profileEntrySQL(Uebertrag), null);
			     	
			       if(cursor.getCount() < 0)
			       {
			           alert =  new AlertDialog.Builder(this)
				         .setTitle(android.R.string.dialog_alert_title)
				         .setMessage(getResources().getString(R.string.stringDialogCreatingMasterFailed)+ userDBKonstruktor.getErrorMessage()) // eine einheitliche Meldung, wenn irgendwas schief gegagen ist! 
				         .setCancelable(true)
				         .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				         {
				        	 
				        	public void onClick(DialogInterface dialog, int whichButton)
					        { 
				        		 setResult(RESULT_CANCELED, getIntent());
				        		 dialog.dismiss();
					        }
				         }) 
				         .setIcon(android.R.drawable.ic_dialog_alert)
				         .create();
				 
				 
				 ((AlertDialog) alert).show();
			
				 antw = false;
				 
			       }else //Also, wenn das alles geklappt hat (also keine Fehlermeldung zurückgegeben wurde):
			       {  
			    	 final ProfilAnlegen anlegen = this; //Speichere diese Activity in eine Variable ab, damit sie innerhalb der Innerclass vervendet werden kann
			    	   //Schicke eine Dialogbox, um den Benutzer zum Login zu treiben!!!
						   new AlertDialog.Builder(this)
						    .setTitle(android.R.string.dialog_alert_title)
						    .setMessage(R.string.stringDialogCreatingMasterSucceed) // Meldung, dass der Master angelegt wurde
						    .setCancelable(true)
						    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						    {

						     public void onClick(DialogInterface dialog, int whichButton)
						     { //Resultcode "-1" (RESULT_OK) = das Master-Konto wurde erfolgreich angelegt					     
						    	 CloseAll(); //Schließe alles...
						    	 
						    	 setResult(RESULT_OK, getIntent()); //Ergebnis an die aufrufende Activity
						    	 
					    		 dialog.dismiss();
					    		 ((Activity)anlegen).finish(); //Verlasse diese Activity
			    	      }}) 
						    .setIcon(android.R.drawable.ic_dialog_info) //Simples Icon
						    .create()
						    .show();
						   
						   antw = true; //Da der Master angelegt wurde, kann weiter gearbeitet werden! 
				  
			       }
			       cursor.close();
				   userDBKonstruktor.closeWritable(); //schließe alles, um Speicher zu sparen
				   userDBKonstruktor.closeReadable(); //schließe alles, um Speicher zu sparen
				   userDBKonstruktor.close();
				 
			  }else
			  {
				  
				 antw = false; //Wenn das Öffnen der Datenbank nicht geklappt hat!
			  
			  }			 
		  
		return antw;
	}
	
	/**Trage einen neuen Benutzer in der richtigen Datenbank ein!*/
	public boolean TrageNeuenBenutzerEin(String username, String passwHash, ScienceAppsSQLiteDatabaseInternal userDBKonstruktor)
	{
		boolean antw = false; //Wir machen gleich den Benutzer in die Datenbank
		
		
		//Um die Profil-Datenbank ansprechen zu können, müssen wir erstmal das Datenbank-Paket neu zusammenbauen
		CloseAll();
		
		_the_dbPack = new ProfileDatabasePack().BuildThePack();
	    
		//Öffne die DB mit dem Konstruktor:
		userDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(_mycontext, null, _the_dbPack);
		
		userDBKonstruktor.getWritable();
		//Jetzt machen wir weiter!
		
		
		
		  Dialog alert;
		  if(userDBKonstruktor.getWritable() != null)
		  {
		      if(!(userDBKonstruktor.getWritable().isOpen()))
		      {
		    	  try
		    	  {
		   			//Öffne die versehentlich geschlossene Datenbank
		            	userDBKonstruktor.opendatabase();
		        		
		    	  }catch(NullPointerException nx)
		    	  {
		    		  	//Mache nichts! Fange bloß die Exception ab!
		    	  }catch(Exception e){}
		      }
		   		if(userDBKonstruktor.getWritable().isOpen()) //Muss offen sein!
				{			
			       Profile Uebertrag = usermanagement.UserProfileCreate(username, passwHash, _mycontext);
			       
			       /*Es wird direkt ein sql-Befehl ausgewählt und mit den Daten gefüllt, um den Benutzer zu Integrieren!
			        * */
			       
			       Cursor cursor = userDBKonstruktor.getWritable().rawQuery(usermanagement.profileEntrySQL(Uebertrag), null);
			     	
			       if(cursor.getCount() < 0)
			       {
			           alert =  new AlertDialog.Builder(this)
				         .setTitle(android.R.string.dialog_alert_title)
				         .setMessage(getResources().getString(R.string.stringDialogCreatingUserFailed)+ userDBKonstruktor.getErrorMessage()) // eine einheitliche Meldung, wenn irgendwas schief gegagen ist! 
				         .setCancelable(true)
				         .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				         {
				        	 
				        	public void onClick(DialogInterface dialog, int whichButton)
					        { 
				        		 setResult(RESULT_CANCELED, getIntent());
				        		 dialog.dismiss();				       
					        }
				         }) 
				         .setIcon(android.R.drawable.ic_dialog_alert)
				         .create();
				 
				 
				 ((AlertDialog) alert).show();
			
				 antw = false;
				 
			       }else //Also, wenn das alles geklappt hat (also keine Fehlermeldung zurückgegeben wurde):
			       {  
			    	 final ProfilAnlegen anlegen = this; //Speichere diese Activity in eine Variable ab, damit sie innerhalb der Innerclass vervendet werden kann
			    	   //Schicke eine Dialogbox, um den Benutzer zum Login zu treiben!!!
						   new AlertDialog.Builder(this)
						    .setTitle(android.R.string.dialog_alert_title)
						    .setMessage(R.string.stringDialogCreatingUserSucceed) // Meldung, dass der Benutzer angelegt wurde
						    .setCancelable(true)
						    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						    {

						     public void onClick(DialogInterface dialog, int whichButton)
						     { //Resultcode "-1" (RESULT_OK) = das Benutzer-Konto wurde erfolgreich angelegt
						    	 
						    	 CloseAll(); //Schließe erst alles
						    	 setResult(-1, getIntent()); //Ergebnis an die aufrufende Activity
						    	 
					    		 dialog.dismiss();
					    		 ((Activity)anlegen).finish(); //Verlasse diese Activity
			    	      }}) 
						    .setIcon(android.R.drawable.ic_dialog_info) //Simples Icon
						    .create()
						    .show();
						   
						   antw = true; //Da der Benutzer angelegt wurde, kann weiter gearbeitet werden! 
				  
			       }
			       cursor.close();
			       userDBKonstruktor.closeWritable();
				   userDBKonstruktor.closeReadable();
				   userDBKonstruktor.close();
		   		}else
		   		{
		   			antw = false; //Wenn die Datenbank nicht offen ist: wenn noch nicht geöffnet wurde
		   		}
				   
			  }else
			  {
				  
				 antw = false;//Wurde noch gar nicht geöffnet
				 
			  }
		  
		
		return antw;
	}	
	
	/**Lese alle Benutzer und Profil-Namen aus*/
	private void LeseUserListe()
	{	
		     userDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(
		       _mycontext, null, _the_dbPack);
			   	  
		   		try
		   		{
		   		 Cursor cursor = userDBKonstruktor.getWritable().rawQuery("SELECT * FROM ProfileData;", null);
		   		
		   			if(cursor.getCount() > 0)
					{
					   _users=UserEintraegeLesen(cursor);
					}
			   	cursor.close();
		   		}catch(NullPointerException nx) //Bei einer NullPointerException
		   		{			
		   		}catch(SQLiteException em) //Bei einer SQL-Exception
		   		{
		   		}
		  
		   userDBKonstruktor.closeReadable();
		   userDBKonstruktor.closeWritable();
		   userDBKonstruktor.close();
	}
	
	/**Lese die ganzen Einträge der Benutzerliste aus (aus cursor) aus!*/
	public Profile[] UserEintraegeLesen(Cursor _mycur)
	{
		int zaehl = _mycur.getCount(); //lese die Anzahl der Einträge
		
		int zaehlx = 0; Profile[] rueck = new Profile[zaehl]; //im Zweifelsfall wird eine leere Liste ohne Items zurückgegeben
		if(_mycur.moveToFirst()) //Gehe an den ersten Eintrag!
		{
				do
				{
					rueck[zaehlx] = new Profile(); //Eine neue Item
					rueck[zaehlx].setID(_mycur.getInt(_mycur.getColumnIndex("id"))); //Setze die ID des Benutzers
					rueck[zaehlx].setUsername(_mycur.getString(_mycur.getColumnIndex("name"))); //Setze den Namen des Benutzers
					
					zaehlx++;
					
				}while(_mycur.moveToNext());
			
		}
		
		  _userCount = zaehlx;

		return rueck;
	}
	
	public boolean isUserExisting()
	{
		//überprüft, ob der Benutzername existiert
		
		boolean wert = false;
		
		if(_users != null)
		{
			  for(Profile b:_users)
			  {
				  //Schaue nach, ob es die Profile schon gibt!
				  if(b != null)
				  {
					   if(b.getUsername().equals(profilename.getText().toString()))
					   {
						    wert = true;
						    break;
					   }
				  }
			  }
		}
		
		
		return wert;
	}
	
	/**Berechne die Stärke des Codes, wenn der Buchstabe eingetragen wird!*/
	public float GetRating(String pwt, int max)
	{
		double invalue = 0; //Der Startwert
		double maxvalue = 0; //Der Maximalwert

		
		//Erstmal alle Zeichen verwenden!
		maxvalue++;
		
		if(pwt.length() > 0) //Die Länge der Passwort-Länge
		{
			invalue += 1; //Eine Wertung von "1" für das Minimum, dass der Buchstabe existiert
			
			if(pwt.length() <= securitylength) // -> (max.) securitylength
			{
				
				maxvalue += Math.round((pwt.length() * Math.log10(26)));
				invalue += Math.round((pwt.length() * Math.log10(26)));
				
			}else //Aber, wenn es länger ist als securitylength, nimm nur securitylength als Limit!
			{
				maxvalue += Math.round((securitylength * Math.log10(26)));
				invalue += Math.round((securitylength * Math.log10(26)));
							
			}			
		}
		
		
		//Großbuchstaben (extra):
		maxvalue += securitylength/4;
		if(pwt.toLowerCase(Locale.getDefault()) != pwt) //Wenn es mindestens einen Großbuchstaben gibt
		{
			
			invalue += securitylength/4;
			
		}
		
		//Suche Sonderzeichen und Ziffern im ganzen Passwort:
		String sonderzeichen = "äöÄÖÜü!\\\"§$%&/()=?ß´`+*#'-_.:,;°^<>µ\200@|~²³{[]}";
		boolean hatSonderzeichen = false;
		boolean hatZiffer = false;
		for(char zeichen : pwt.toCharArray())
		{
			if(sonderzeichen.indexOf(zeichen) >= 0) hatSonderzeichen = true;
			if("0123456789".indexOf(zeichen) >= 0) hatZiffer = true;
		}
		
		//Sonderzeichen (äöß....):
		maxvalue += securitylength/4;
		if(hatSonderzeichen) //Wenn ein Zeichen eines der Sonderzeichen ist
		{
			
			invalue += securitylength/4;
			
		}
		
		//Ziffern: 
		maxvalue += securitylength/4;
		if(hatZiffer)
		{
			
			invalue += securitylength/4;
			
		}
		
		// invalue/maxvalue = Werte des Passworts!
		
		//Berechne jetzt einen Teil von "max"!
		double taux = max/maxvalue; //Der "Teil"-Wert
		
		invalue = invalue*taux; //Der Wert (gleich dem Verhältnis 'maxvalue'-'max' geteilt)
		
		return (float) Math.round(0.5+invalue); //Gebe den Ergebniswert zurück!
	}
	
	
}
