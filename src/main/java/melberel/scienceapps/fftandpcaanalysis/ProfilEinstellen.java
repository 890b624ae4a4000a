/*
 * Android screen that edits stored access profiles: it reads the security helper, account,
 * logged-in profile and profile list from the intent, then shows one profile's name, group and
 * eight permission checkboxes. Any accepted change rebuilds the selected profile from the views,
 * runs an update against the SQLite profile table and refills the views. The flags isChanging and
 * isUpdatingForGroup are shared by the spinner, name and checkbox listeners, so that filling the
 * views from code is not saved as a user edit. The views must be bound in the order
 * InitializeButtons uses, because later steps read fields set by earlier ones.
 */
package melberel.scienceapps.fftandpcaanalysis;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ProfileDatabasePack;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.Account;
import melberel.scienceapps.tools.ColorManagement;
import melberel.scienceapps.tools.Profile;
import melberel.scienceapps.tools.SerializableArray;

public class ProfilEinstellen extends Activity {
	
	/**
	 * Variables For Security Reasons
	 */
	private Sicherheit _sicher;
	/**
	 * Supplies the SQL for deleting and updating profiles, reads profile rows from a cursor and
	 * looks profiles up by name.
	 */
	private Account _account;
	/**
	 * The logged-in profile from the intent; its read and write permissions decide what the name
	 * and group spinners offer, whichever profile is being edited.
	 */
	private Profile _user;
	/**
	 * Cached profile list; DatenNeuLaden replaces it with rows read from the database, or keeps it
	 * when that read fails.
	 */
	private Profile [] _users;
	
	private EditText _username;
	
	private CheckBox [] _cbs;
	private TextView [] _tvs;
	private ImageView _mydaumen;
	
	/**
	 * Labels 3 to 10 line up with checkboxes 0 to 7 at an offset of 3; SetzeTextViewFarben depends
	 * on that mapping.
	 */
	private static int TEXTVIEWS=12;
	private static int CHECKBOXES=8;
	
	private Spinner _names;
	private Spinner _groups;
	
	private Button _delete;
	private ScienceAppsSQLiteDatabaseInternal userDBKonstruktor;
	private DatabasePackage _the_dbPack;
	/**
	 * Set while the name spinner loads another profile, so the checkbox and name listeners do not
	 * save while the views are being refilled.
	 */
	private boolean isChanging=false;
	/**
	 * Set by the name spinner and cleared by the group spinner's next selection callback, so a
	 * group selection made by code is not saved as a change.
	 */
	private boolean isUpdatingForGroup=false;
	/**
	 * Held as text and parsed with Integer.valueOf in LadeDatenVomUI, so it may only hold numeric
	 * spinner entries.
	 */
	private String gruppenWahl="0";
	
	/**
	 * The profile being shown and edited. It starts as _user, and LadeDatenVomUI writes straight
	 * into this object.
	 */
	private Profile selectedProfile;
	
	private ArrayAdapter<String> arrayNames;
	private ArrayAdapter<String> arrayGroups;
	
	/**
	 * 
	 * 
	 * 
	 * @category Standard Activity methods
	 * 
	 * 
	 * 
	 */
	public void Log(int pos)
	{
	}
	public void Log(String message)
	{
	}
	public void Log(String message,int pos)
	{
	}
	public void Log(String tag,String message)
	{
	}
	private ImageButton _back_button;
	/**
	 * Extras keys that onCreate reads from the starting intent.
	 */
	public static final String KEY_STRING_USERS="TheUsers";
	public static final String KEY_STRING_USER="TheUser";
	public static final String KEY_STRING_ACCOUNT="Account";
	public static final String KEY_STRING_SECURITY="Security";
	public static final String KEY_STRING_SELECTION="Selection";
	
	
	 public void onCreate(Bundle _bund)
	    {
		 	super.onCreate(_bund);

		
	        setContentView(R.layout.profil_einstellen);
		
		
	        //Get Variables from Activity
	        Bundle _bundx=getIntent().getExtras();

	        
	        // Without extras only the back button is wired; every other field stays null.
	        if(_bundx !=null)
			{
	        	
				/**
				 * User- und AnmeldeDaten
				 */
	        	
	        	_sicher=(Sicherheit)_bundx.getSerializable(KEY_STRING_SECURITY);
	        	_account=(Account)_bundx.getSerializable(KEY_STRING_ACCOUNT);

				_user=(Profile)_bundx.getSerializable(KEY_STRING_USER);
				
			
				//Name und PfadDerDatenbank
				_the_dbPack = new ProfileDatabasePack().BuildThePack();
				//Profildaten
				_users=(Profile[])((SerializableArray)getIntent().getSerializableExtra(KEY_STRING_USERS)).getContent();
				/*Work With Data*/
				selectedProfile=_user;
				
				// Must come before DatenNeuLaden, which uses _names, the spinner that
				// SetNameSpinnerListeners looks up.
				this.InitializeButtons();
				this.DatenNeuLaden();

			}
	        
	        // Runs outside the extras check, so the screen can always be left.
	        BackButtonInitialisieren();

	        
	        
	    }
	
	     
	    /**
	     * Closes this activity and returns to the screen that started it.
	     */
	    private void BackButtonInitialisieren() {
			_back_button =(ImageButton)findViewById(R.id.imageButtonBack);
			final ProfilEinstellen einstellen = this;
			_back_button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					((Activity)einstellen).finish();
				}
				
			});
			
		}

	    /**
	     * 
	     * 
	     * 
	     * @category View Initializer
	     * 
	     * 
	     * 
	     */
	    public void InitializeButtons(){
	    	this.HandleDeleteButton();
	    	
	    	// Order matters: _groups is looked up here before TrageGruppenSpinnerEin gives it an
	    	// adapter, _tvs is filled before UserDaten colours the labels, and arrayGroups must
	    	// exist before UserDaten calls UebertrageGroup.
	    	this.SetListenerForGroup();
	    	this.TrageGruppenSpinnerEin();
	    	this.UebertrageViews();
	    	this.SetNameSpinnerListeners();
	        this.TrageNamenSpinnerEin();
	        this.UserDaten();
			
	    }
	    
	    /**
	     * Deletes the selected profile by ID, then reloads the list and the views.
	     */
	    public void HandleDeleteButton()
	    {
	    	_delete=(Button)findViewById(R.id.buttonProfilEinstellenDelete);
	    	final ProfilEinstellen einstellen = this;
	    	//deleteProfileButton Listener
	    	_delete.setOnClickListener(new View.OnClickListener()
			{


				public void onClick(View arg0) {
					// A master profile is never deleted; the click is ignored.
					if(selectedProfile.getMaster()==false)
					{
						userDBKonstruktor=new  ScienceAppsSQLiteDatabaseInternal(einstellen,null,_the_dbPack);
						userDBKonstruktor.getWritable();
						userDBKonstruktor.getWritable().execSQL(_account.profileDeleteSQL(selectedProfile.getID()));
					
						// Falls back to the first entry of the list as it was before the delete,
						// then reloads so the spinner no longer lists the removed name.
						selectedProfile=_users[0];
					
						userDBKonstruktor.closeWritable();
						userDBKonstruktor.closeReadable();
						userDBKonstruktor.close();	
					
						DatenNeuLaden();
						UserDaten();
					}
				
				}
			
			});
		
	    }
	    
	    /**
	     * Reads every profile row from the table ordered by "created", fills _names with their
	     * usernames and returns the profiles. The caller stores the result in _users.
	     */
	    private Profile[] GetEintragNamen()
		{
			Profile [] dieeintraege;
			try
			{
				Cursor mycursor=userDBKonstruktor.getWritable().query("ProfileData", Account.SetSpalten(), null, null, null, null, "created");
				if(mycursor!=null)
				{
					dieeintraege=_account.ProfilEintraegeLesen(mycursor);
					mycursor.close();
				
					userDBKonstruktor.closeWritable();
					userDBKonstruktor.close();
					// When the account counts no users, the spinner is left alone and the entries
					// just read are returned as they are.
					if(_account.UserCount()>0)
					{
						//Erzeugt neues Array fuer die Namen
						int countr=dieeintraege.length;
						String [] ueberg=new  String [countr];
					
						//Erzeugt neues Array fuer die Eintraege
						Profile [] antwort=new Profile[countr];
					
						for(int xy=0;xy<countr;xy++)
						{
							ueberg[xy]=dieeintraege[xy].getUsername();
							antwort[xy]=dieeintraege[xy];
						}
					
						//Spinner wird befuellt
						ArrayAdapter<String> antwort2=new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, ueberg);
						antwort2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// DatenNeuLaden replaces this adapter right away through
						// TrageNamenSpinnerEin.
						_names.setAdapter(antwort2);
					
					
						return antwort;
					}
				
				}
				else
				{
					// A null cursor yields one default Profile, so callers still get an array with
					// one entry.
					dieeintraege=new Profile[]{new Profile()};

					userDBKonstruktor.closeWritable();
					userDBKonstruktor.close();
				}
				userDBKonstruktor.closeWritable();				
				userDBKonstruktor.close();
			}
			catch(NullPointerException npe)
			{
				// On any failure the error is shown as a toast and the previous list is kept.
				FehlerMeldung(npe.toString());
				dieeintraege=_users;
			}
			catch(Exception e)
			{
				FehlerMeldung(e.toString());
				dieeintraege=_users;
			}
		
			return dieeintraege;
		}
	    
		/**
		 * 
		 * 
		 * 
		 * @category SpinnerListeners
		 * 
		 * 
		 * 
		 */
		public void SetNameSpinnerListeners()
		{
			// Called again by every UserDaten, which looks the spinner up again and replaces its
			// listener.
			_names=(Spinner)findViewById(R.id.spinnerProfilEinstellenNames);
		
			_names.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
			     @Override
			     public void onItemSelected(AdapterView<?> thenames, View v, int posi, long arg3)
			     {
			    	// Both flags are raised before the views are refilled, so the checkbox and
			    	// group callbacks triggered by UserDaten do not save.
			    	isChanging=true;
			    	isUpdatingForGroup=true;
			    	SetzeTextViewFarben();

			    	String thisName=thenames.getAdapter().getItem(posi).toString();
			    	
			    	if(thisName != selectedProfile.getUsername())
			    	{
			    		// Looks the chosen name up in _users through the account helper.
			    		selectedProfile = _account.GetUserProfile(thisName,_users);

			    		// When the lookup gives an empty username, UserDaten is skipped and
			    		// isUpdatingForGroup stays set until the group spinner's next selection
			    		// callback.
			    		if(selectedProfile.getUsername() != ""){
					       	UserDaten();
			    		} 
			    		
				    	isChanging=false;
			    	}
					else 
					{
					// The current profile was picked again, so nothing is reloaded and both flags
					// are cleared.
					isChanging=false;
					isUpdatingForGroup=false;
					}
			     }

				@Override
			     public void onNothingSelected(AdapterView<?> arg0) {
			     }
		   		});
		}
		    
		/**
		 * 
		 * 
		 * 
		 * @category ProfileManagement
		 * 
		 * 
		 * 
		 */
		public void UserDaten()
		{
		    // Copies the selected profile into the views first and then attaches the listeners, so
		    // the values set here are not taken for edits.
		    _username=(EditText)findViewById(R.id.editTextProfilEinstellenUsername);
		    _username.setText(selectedProfile.getUsername());
		    UebertrageGroup();
		    UebertrageCheckBoxen();
		    
			/**
			 * 
			 * Listener: brauchen erst Values, dann Listener.
			 * 
			 */
		    SetListenersForCheckBoxes();
			SetListenerForName();
			SetListenerForGroup();

			SetNameSpinnerListeners();

		    // Runs last because it reads the checkbox states that UebertrageCheckBoxen has just
		    // set.
		    SetzeTextViewFarben();
		  
		}
		


		/**
		 * Saves the edit, then refills the views from the saved profile so the checkboxes, labels
		 * and certified image match what was written.
		 */
		public void AendereDaten()
		{    
			DatenSpeichern();
			UserDaten();
			
		}
		
		/**
		 * Each close step runs only when the helper and that handle exist, so calling this after
		 * an earlier close does no harm.
		 */
		public void CloseAll()
		{
			if(userDBKonstruktor!=null)
			{
			if(userDBKonstruktor.getWritable()!=null)
			{
				userDBKonstruktor.closeWritable();
			}
			if(userDBKonstruktor.getReadable()!=null)
			{
				userDBKonstruktor.closeReadable();
			}
			if(userDBKonstruktor!=null)
			{
				userDBKonstruktor.close();
			}
			}
			
		}
		
		public void DatenNeuLaden()
		{
			

			// A new helper is built on each reload, because the previous one was closed after its
			// last use.
			userDBKonstruktor=new ScienceAppsSQLiteDatabaseInternal(this,null,_the_dbPack);
			
			_users=GetEintragNamen();
			
			CloseAll();
			
			// The selection is set both before and after the adapter is replaced, so the first
			// name is selected in each adapter.
			_names.setSelection(0);
			
			
			this.TrageNamenSpinnerEin();

			_names.setSelection(0);
			
			

		}
		
		public void DatenSpeichern()
		{
			// Loads the checkbox, name and group values into selectedProfile itself, not into a
			// copy.
			selectedProfile=LadeDatenVomUI(selectedProfile);
			
			userDBKonstruktor=new ScienceAppsSQLiteDatabaseInternal(this,null,_the_dbPack);
			userDBKonstruktor.getWritable();
			ErneuereBenutzerInDatenbank(selectedProfile,_sicher.CreateMDmd5Hash(selectedProfile.getPasswordhash()));
		}
		
		public boolean ErneuereBenutzerInDatenbank(Profile bentzr,String passwHash)
		{
			boolean antw;
			
			// Runs the update only on an open writable handle; otherwise it reports false and
			// leaves the database untouched.
			if(userDBKonstruktor.getWritable()!=null && userDBKonstruktor.getWritable().isOpen())
			{
				Cursor cursor=userDBKonstruktor.getWritable().rawQuery(_account.profileUpdateSQL(bentzr), null);
				// Reading the count makes the cursor run the statement. Only a negative count
				// counts as failure, so an update that returns no rows still gives true.
				if(cursor.getCount() < 0)
				{
					antw=false;
				}
				else
				{
					antw=true;
				}
				cursor.close();
				
				userDBKonstruktor.closeWritable();
				userDBKonstruktor.closeReadable();
				userDBKonstruktor.close();
				
			}
			else
			{
				antw=false;
			}
			return antw;
			
		}
		
		public Profile LadeDatenVomUI(Profile themuser)
		{
			// The same object as the argument, so the caller's profile is changed in place.
			Profile antworti=themuser;
			
			antworti.setCanWrite(_cbs[0].isChecked());
			antworti.setCanRead(_cbs[1].isChecked());
			
			antworti.setCanControl(_cbs[2].isChecked());
			antworti.setCanAnalyse(_cbs[3].isChecked());
			
			antworti.setCanAlarm(_cbs[4].isChecked());
			antworti.setCanSimulate(_cbs[5].isChecked());
			
			antworti.setCanControlCreate(_cbs[6].isChecked());
			antworti.setCanSystemCreate(_cbs[7].isChecked());
			
			antworti.setUsername(_username.getText().toString());
			
			// Takes the group from the last spinner choice or profile load, not from the spinner's
			// current selection.
			antworti.setGrouppe(Integer.valueOf(gruppenWahl));
			
			// Computed after every other field is set, so the check sees the final values.
			antworti.setFakeCheck(_sicher.CreateFakeCheck(antworti));
			
	    	return antworti;
			
		}
		
		
		public void SetzeTextViewFarben()
		{
			// Boxes 0, 1, 4, 6 and 7 form one set and 2, 3 and 5 the other. For example, when box
			// 4 is checked, labels 5, 6 and 8 get the "No" colour, the rest of its set stays
			// "Normal", and the loop below turns label 7 to "Yes".
			if(										(_cbs[0].isChecked())
												||	(_cbs[1].isChecked())
												||	(_cbs[4].isChecked())
												||	(_cbs[6].isChecked())
												||	(_cbs[7].isChecked())
			)
			{
				_tvs[5].setTextColor(ColorManagement.EuropeanColor("No"));
				_tvs[6].setTextColor(ColorManagement.EuropeanColor("No"));
				
				_tvs[8].setTextColor(ColorManagement.EuropeanColor("No"));
				
				_tvs[3].setTextColor(ColorManagement.EuropeanColor("Normal"));
				_tvs[4].setTextColor(ColorManagement.EuropeanColor("Normal"));
				
				_tvs[7].setTextColor(ColorManagement.EuropeanColor("Normal"));
				
				_tvs[9].setTextColor(ColorManagement.EuropeanColor("Normal"));
				_tvs[10].setTextColor(ColorManagement.EuropeanColor("Normal"));
			}
			else
			{
				if(											(_cbs[2].isChecked())
														||	(_cbs[3].isChecked())
														||	(_cbs[5].isChecked())

				)
				{
					_tvs[5].setTextColor(ColorManagement.EuropeanColor("Normal"));
					_tvs[6].setTextColor(ColorManagement.EuropeanColor("Normal"));
				
					_tvs[8].setTextColor(ColorManagement.EuropeanColor("Normal"));
				
					_tvs[3].setTextColor(ColorManagement.EuropeanColor("No"));
					_tvs[4].setTextColor(ColorManagement.EuropeanColor("No"));
				
					_tvs[7].setTextColor(ColorManagement.EuropeanColor("No"));
				
					_tvs[9].setTextColor(ColorManagement.EuropeanColor("No"));
					_tvs[10].setTextColor(ColorManagement.EuropeanColor("No"));
				}
				else
				{
					_tvs[5].setTextColor(ColorManagement.EuropeanColor("Normal"));
					_tvs[6].setTextColor(ColorManagement.EuropeanColor("Normal"));
				
					_tvs[8].setTextColor(ColorManagement.EuropeanColor("Normal"));
				
					_tvs[3].setTextColor(ColorManagement.EuropeanColor("Normal"));
					_tvs[4].setTextColor(ColorManagement.EuropeanColor("Normal"));
				
					_tvs[7].setTextColor(ColorManagement.EuropeanColor("Normal"));
				
					_tvs[9].setTextColor(ColorManagement.EuropeanColor("Normal"));
					_tvs[10].setTextColor(ColorManagement.EuropeanColor("Normal"));
				}
				
			}
				
				
				// Each checked box m marks its label m+3 as "Yes", overriding the set colours
				// above; labels 0 to 2 and 11 are never recoloured.
				for(int m=0;m<CHECKBOXES;m++)
				{
					if(_cbs[m].isChecked())
					{
						_tvs[m+3].setTextColor(ColorManagement.EuropeanColor("Yes"));
					}
				}
		
				
		}
		
		public void SetListenerForGroup()
		{
			_groups=(Spinner)findViewById(R.id.spinnerProfilEinstellenGroup);
			/**
			 * Predefined
			 * 
			 * Add Listener to Group change
			 */
			_groups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				

         @Override
         public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
         {
        	 // Saves only when the user changed the group of a non-master profile; a selection
        	 // made by code just clears the flag.
        	 if( ( (isUpdatingForGroup==false) && (selectedProfile.getMaster()==false) ) )
        	{
        		 // Reads the selected text, which is a numeric group entry from arrayGroups.
        		 gruppenWahl=arg0.getAdapter().getItem(arg2).toString();
        		 AendereDaten();
        		 isUpdatingForGroup=false;
        	}
        	 
         	isUpdatingForGroup=false;
         }

         @Override
         public void onNothingSelected(AdapterView<?> arg0) {
         }
    });

}
		
		public void SetListenerForName()
		{
			/**
			 * Namen Listener hinzufügen
			 * 
			 */
			_username.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Pressing the editor action saves the new name, rebuilds the name list so it
					// shows the name, and refills the views.
					if(isChanging ==false){
					DatenSpeichern();
					TrageNamenSpinnerEin();
					UserDaten();
					}
					// Returning false leaves the event unconsumed, so the editor's default
					// handling still runs.
					return false;
				}
					
			});
		
		}
		
		
		
		/**
		 * 
		 * 
		 * 
		 * @category SetListeners
		 * Alle Listener fuer die CheckBoxen hinzufuegen
		 * Spinners extra
		 */
		/**
		 * Richtlinien
		 * 
		 * Controlling & Analysing muss Einschraenkung gewaehrleisten als Bedingung.
		 * 
		 */
		
		public void SetListenersForCheckBoxes()
		{
			  // Boxes 0, 1, 4, 6 and 7 cannot be set while any of 2, 3 or 5 is checked, and the
			  // reverse; the listeners below apply the same rule to the other side.
			  _cbs[0].setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
			  {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 if(isChanging==false)
				  {
				  
					if(selectedProfile.getMaster()==false)
				  	{
					if(_cbs[2].isChecked() || _cbs[3].isChecked() || _cbs[5].isChecked())
				  		{
				  			// Undoing the change calls this listener again; box 2, 3 or 5 is still
				  			// checked, so setChecked(false) is called once more and, with no state
				  			// change, fires nothing further.
				  			_cbs[0].setChecked(false);
				  		}
				  	else
				  		{
				  		AendereDaten();
				  		}
				   }
				   else
				  	{
				  		// For a master profile this box is forced back on, and it is never saved
				  		// from here.
				  		_cbs[0].setChecked(true);
				  	}
				  }
				}
			});
			  
			  _cbs[1].setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
			  {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 if(isChanging==false)
				  { 
				  	if(selectedProfile.getMaster()==false)
				  	{
				  		if(_cbs[2].isChecked() || _cbs[3].isChecked() || _cbs[5].isChecked())
				  			{
				  				_cbs[1].setChecked(false);
				  			}
				  		else
				  			{
				  				AendereDaten();
				  			}
				  	}
				   else
				   {
				  		_cbs[1].setChecked(true);
				   }
				  }
				}
			});
			  
			  // Box 2 belongs to the set 2, 3 and 5, so it is refused while any of the other set
			  // is checked.
			  _cbs[2].setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
			  {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 if(isChanging==false)
				  {
				  	if(selectedProfile.getMaster()==false)
				  	{
				  	if(_cbs[0].isChecked() || _cbs[1].isChecked() || _cbs[4].isChecked() || _cbs[6].isChecked() || _cbs[7].isChecked())
				  		{
				  			_cbs[2].setChecked(false);
				  		}
				  	else
				  		{
				  		AendereDaten();
				  		}
				  	}
				   else
				   {
				  		// For a master profile the boxes of this set are forced off.
				  		_cbs[2].setChecked(false);
				   }
				  }
				}
			});
			  
			  _cbs[3].setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
			  {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 if(isChanging==false)
				  {
				  	if(selectedProfile.getMaster()==false)
				  	{
				  	if(_cbs[0].isChecked() || _cbs[1].isChecked() || _cbs[4].isChecked() || _cbs[6].isChecked() || _cbs[7].isChecked())
				  		{
				  			_cbs[3].setChecked(false);
				  		}
				  	else
				  		{
				  		AendereDaten();
				  		}
				  	}
				   else
				   {
				  		_cbs[3].setChecked(false);
				   }
				  }
				}
			});
			  
			  _cbs[4].setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
			  {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 if(isChanging==false)
				  {
				  	if(selectedProfile.getMaster()==false)
				  	{
				  	if(_cbs[2].isChecked() || _cbs[3].isChecked() || _cbs[5].isChecked())
				  		{
				  			_cbs[4].setChecked(false);
				  		}
				  	else
				  		{
				  		AendereDaten();
				  		}
				  	}
				   else
				   {
				  		_cbs[4].setChecked(true);
				   }
				  }
				}
			});
			  
			  _cbs[5].setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
			  {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 if(isChanging==false)
				  {
				  	if(selectedProfile.getMaster()==false)
				  	{
					if(_cbs[0].isChecked() || _cbs[1].isChecked() || _cbs[4].isChecked() || _cbs[6].isChecked() || _cbs[7].isChecked())
				  		{
				  			_cbs[5].setChecked(false);
				  		}
				  	else
				  		{
				  		AendereDaten();
				  		}
				  	}
				   else
				   {
				  		_cbs[5].setChecked(false);
				   }
				  }
				}
			});
			  
			  _cbs[6].setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
			  {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 if(isChanging==false)
				  {
				  	if(selectedProfile.getMaster()==false)
				  	{
				  if(_cbs[2].isChecked() || _cbs[3].isChecked() || _cbs[5].isChecked())
				  		{
				  			_cbs[6].setChecked(false);
				  		}
				  	else
				  		{
				  		AendereDaten();
				  		}
				  }
				   else
				   {
				  		_cbs[6].setChecked(true);
				   }
				  }
				}
			});
			  
			  _cbs[7].setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
			  {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 if(isChanging==false)
				  {
				  if(selectedProfile.getMaster()==false)
				  	{
					if(_cbs[2].isChecked() || _cbs[3].isChecked() || _cbs[5].isChecked())
				  		{
				  			_cbs[7].setChecked(false);
				  		}
				  	else
				  		{
				  		AendereDaten();
				  		}
				  	}
				   else
				   {
				  		_cbs[7].setChecked(true);
				   }
				  }
				}
			});
		}
	

		/**
		 * 
		 * 
		 * 
		 * @category UserDataImport into Views
		 * 
		 * 
		 * 
		 */
		
		public void UebertrageGroup()
		{
			// A spinner that already shows the group fires no selection, which would clear the flag.
			int pos=arrayGroups.getPosition(Integer.toString(selectedProfile.getGrouppe()));
			// A group missing from the adapter, such as another profile's group in the
			// single-entry list of a user without write permission, falls back to the first entry.
			if(pos<0) { pos=0; }
			if(_groups.getSelectedItemPosition() == pos) { isUpdatingForGroup=false; }
			_groups.setSelection(pos);
		    // Taken from the profile and not from the spinner position, so the saved group is not
		    // changed even when the spinner fell back to entry 0.
		    gruppenWahl=Integer.toString(selectedProfile.getGrouppe());
		}
		
		public void UebertrageViews()
		{
			// Fills the label array that SetzeTextViewFarben indexes; entries 3 to 10 belong to
			// checkboxes 0 to 7.
			_tvs=new TextView[TEXTVIEWS];
			
			_tvs[0]=(TextView)findViewById(R.id.textViewProfilEinstellenNameTitle);
		    
		    _tvs[1]=(TextView)findViewById(R.id.textViewProfilEinstellenNameEditTitle);
		    
		    _tvs[2]=(TextView)findViewById(R.id.textViewProfilEinstellenGrouppeTitle);
		    
		    _tvs[3]=(TextView)findViewById(R.id.textViewProfilEinstellenCreateNewUserTitle);
		    _tvs[4]=(TextView)findViewById(R.id.textViewProfilEinstellenWatchOtherUserTitle);
			
		    _tvs[5]=(TextView)findViewById(R.id.textViewProfilEinstellenControlActuTitle);
		    _tvs[6]=(TextView)findViewById(R.id.textViewProfilEinstellenAnalyseSensTitle);
		    
		    _tvs[7]=(TextView)findViewById(R.id.textViewProfilEinstellenSetAlarmTitle);
		    
		    _tvs[8]=(TextView)findViewById(R.id.textViewProfilEinstellenStartSimTitle);
		    
		    _tvs[9]=(TextView)findViewById(R.id.textViewProfilEinstellenCreateContrTitle);
		    _tvs[10]=(TextView)findViewById(R.id.textViewProfilEinstellenCreateSystemTitle);
		    
		    _tvs[11]=(TextView)findViewById(R.id.textViewProfilEinstellenCertifiedTitle);
		}
		
		public void TrageNamenSpinnerEin()
		{
			String [] SpinnerArray= {""};
			// Uses the logged-in profile: with read permission every non-null name is offered,
			// otherwise only its own name.
			if(_user.getCanRead()!= false)
			{
				SpinnerArray=GetArrayForSpinner(_users,"name",_account);
			}
			else
			{
				SpinnerArray=new String[]{_user.getUsername()};
			}
			//Name
			arrayNames=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,SpinnerArray);
	    	arrayNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        _names.setAdapter(arrayNames);
		}
		
		public void TrageGruppenSpinnerEin()
		{
			String [] SpinnerArray= {""};
			// Only a user with write permission gets the full group list; otherwise the list holds
			// just that user's own group.
			if(_user.getCanWrite()!= false)
			{
				SpinnerArray=GetArrayForGroupSpinner();
			}
			else
			{
				SpinnerArray[0]=Integer.toString(_user.getGrouppe());
			}
			//Gruppe
			arrayGroups=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,SpinnerArray);
	    	arrayGroups.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        _groups.setAdapter(arrayGroups);
		}
		
		public void UebertrageCheckBoxen()
		{
		    
		    _mydaumen=(ImageView)findViewById(R.id.imageViewProfilEinstellenCertified);
		    
			// A new array is built each time, but findViewById gives the same views, so listeners
			// attached by an earlier UserDaten are still there.
			_cbs=new CheckBox[CHECKBOXES];
			_cbs[0]=(CheckBox)findViewById(R.id.checkBoxProfilEinstellenCreateUsr);
			_cbs[1]=(CheckBox)findViewById(R.id.checkBoxProfilEinstellenWatchUsr);
			
			_cbs[2]=(CheckBox)findViewById(R.id.checkBoxProfilEinstellenControlActu);
			_cbs[3]=(CheckBox)findViewById(R.id.checkBoxProfilEinstellenAnalyse);
		
			_cbs[4]=(CheckBox)findViewById(R.id.checkBoxProfilEinstellenSetAlarm);
			_cbs[5]=(CheckBox)findViewById(R.id.checkBoxProfilEinstellenStartSim);
			
			_cbs[6]=(CheckBox)findViewById(R.id.checkBoxProfilEinstellenCreateContr);
			_cbs[7]=(CheckBox)findViewById(R.id.checkBoxProfilEinstellenCreateSystem);
			
			
			// setChecked fires those listeners only when a state actually changes; on the
			// name-spinner path isChanging keeps them from saving.
			_cbs[0].setChecked(selectedProfile.getCanWrite());
			_cbs[1].setChecked(selectedProfile.getCanRead());

			_cbs[2].setChecked(selectedProfile.getCanControl());
			_cbs[3].setChecked(selectedProfile.getCanAnalyse());

			_cbs[4].setChecked(selectedProfile.getCanAlarm());
			_cbs[5].setChecked(selectedProfile.getCanSimulate());

			_cbs[6].setChecked(selectedProfile.getCanControlCreate());
			_cbs[7].setChecked(selectedProfile.getCanSystemCreate());
			
			// The fake-check result picks both the thumb image and its colour filter.
			_mydaumen.setImageDrawable(BoolPic(_sicher.FakeCheck(selectedProfile,selectedProfile.getFakeCheck())));
		    _mydaumen.setColorFilter(ColorManagement.BooleanColor(_sicher.FakeCheck(selectedProfile,selectedProfile.getFakeCheck())));

		}
		
		public String [] GetArrayForGroupSpinner()
		{
			// Fixed group choices; they must stay numeric text because gruppenWahl is parsed as an
			// integer.
			String[] gruppen = { "0", "1" };
			
			return gruppen;
		}
		
		/**
		 * 
		 * 
		 * 
		 * @category ArrayManagement
		 * 
		 * 
		 * 
		 */
		public String[] GetArrayForSpinner(Profile[] the_users,String the_key, Account the_acc)
		{
			// Takes one column from the profiles and drops nulls, keeping the order; for example
			// {"a", null, "b"} gives a count of 2 and returns {"a", "b"}.
			String[] arrayspinner;
			arrayspinner=the_acc.GetColumnInProfiles(the_users,the_key);
			
			int count=0;
			for(int i=0;i<arrayspinner.length;i++)
			{
				if(arrayspinner[i]!=null)
				{
					count++;
				}
			}
			
			String[] replaceArray=new String[count];
			int counter=0;
			
			for(int k=0;k<arrayspinner.length;k++)
			{
				if(arrayspinner[k]!=null)
				{
					replaceArray[counter]=arrayspinner[k];
					counter++;
				}
			}
			
			return replaceArray;
		}
		
		public Drawable BoolPic(Boolean val)
		{
			Drawable antwort;
			// Picks the raised-thumb image for true and the other image for false.
			if(val.equals(true))
			{
				antwort=getResources().getDrawable(R.drawable.daumen_hoch);
			}
			else
			{
				antwort=getResources().getDrawable(R.drawable.daumen);
			}
			return antwort;
		}
		
		public void FehlerMeldung(String errorMessage, int row)
		{
			String messageMsg="";
			
			messageMsg+= "Error in row " + Integer.toString(row) + " on position  : " + errorMessage;
			
			Toast.makeText(this,messageMsg, Toast.LENGTH_LONG).show();
		}
		
		/**
		 * Shows the message as a long toast.
		 */
		public void FehlerMeldung(String errorMessage)
		{
			String messageMsg="";
			
			messageMsg+=errorMessage;
			
			Toast.makeText(this,messageMsg, Toast.LENGTH_LONG).show();
		}

}
