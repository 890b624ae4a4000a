/*
 * Shows the profile login screen: a spinner of stored profile names, a password field, and buttons
 * to log in or create a profile. InitializeButtons, run from onCreate after the layout is set,
 * wires the listeners and fills the spinner through GetEintragNamen. GetEintragNamen reads the
 * ProfileData table into dieeintraege, so spinner positions match array indexes. Logging in reads
 * the selected name and typed password, checks them with Sicherheit, records the login time and
 * opens Uebersicht with the chosen profile. Both child activities are started for a result, and
 * onActivityResult reloads the profile list when they return.
 */
package melberel.scienceapps.fftandpcaanalysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ProfileDatabasePack;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.Account;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.tools.Profile;
import melberel.scienceapps.tools.SerializableArray;

public class HauptWindow extends Activity {

    public TextView tv;
    public ImageButton BackButton;

    public EditText BeginId;
    public Button buttonProfilAnlegen, buttonProfilLogin;
    public Spinner spinnerProfileSelection;                 // Profil Auswahl
    public TextView textviewProfilNameTitle, textviewProfilPassword;
    public EditText edittextProfilePassword;

    private Context _mycontext;
    public String SelectedProfileName = "";                 // gewählter Profil Name
    private String password = "";
    public String LoadUrl = "";
    public int selectedProfilePos;                          // gewählter Profil Index
    private Menu m;

    public EditText dbname, tablename;
    public String[] columnnames = new String[1024];
    public EditText[] columnnamesEditT = new EditText[1024];
    public String idColumnName;
    public int CursorZaehler = 0;
    public int idCounter = 0;


    /**
     * Request codes given to startActivityForResult so that onActivityResult can tell which child
     * activity has returned.
     */
    public static final int UEBERSICHT_REQUEST = 1;         // COntrol Request Signals
    public static final int PROFIL_ANLEGEN_REQUEST = 2;

    /**
     * Database helper created by GetEintragNamen and by a successful login check; CloseAll closes
     * it and resets it to null.
     */
    public ScienceAppsSQLiteDatabaseInternal userDBKonstruktor;
    public ScienceAppsSQLiteDatabaseInternal[] privateDBsKonstruktors;
    /**
     * Profiles read from ProfileData in ascending order of the created column; once the spinner is
     * filled from them, index i matches spinner position i, which ZeigeUebersicht relies on.
     */
    public Profile[] dieeintraege;
    /**
     * Account passed to ProfilAnlegen and Uebersicht, and used here to parse the cursor, count
     * users and look up a user's entry and profile by name.
     */
    public Account logs = new Account();                    // Benutzer-Daten
    public SQLiteDatabase db;
    public Cursor cursor;


    public boolean ProfileSelected;                       // wenn Profil ausgewählt
    private ErrorMessage f = new ErrorMessage();

    /**
     * Built for each login attempt from the selected user and handed on to Uebersicht;
     * LegeNeuesProfil replaces it with an instance made without a user.
     */
    private Sicherheit LoginSecurity;

    private DatabasePackage _the_dbPack;

    private ArrayAdapter<String> antwort;

    /**
     * Reads the password field and then clears it, and takes the name and position from the
     * spinner's current item. On success it opens Uebersicht; on failure it shows an alert with
     * the incorrect-password text and an OK button that only dismisses it. A NullPointerException
     * is ignored silently; any other exception is reported through FehlerMeldung with the
     * application context.
     */
    private void Einloggen() {
        try {
            if (edittextProfilePassword != null)
                password = edittextProfilePassword.getText().toString();
            edittextProfilePassword.setText("");

            if (spinnerProfileSelection != null && spinnerProfileSelection.getSelectedItem() != null) {
                SelectedProfileName = spinnerProfileSelection.getSelectedItem().toString();
                selectedProfilePos = spinnerProfileSelection.getSelectedItemPosition();
            }

            if (SelectedProfileName != null && password != null) {
                if (Einloggen(SelectedProfileName, password))

                    ZeigeUebersicht();
                else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1
                            .setTitle(getResources().getString(android.R.string.dialog_alert_title))
                            .setMessage(getResources().getString(R.string.stringDialogIncorrectPassword))
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();
                                }
                            })

                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .create()
                            .show();
                }
            }

        } catch (NullPointerException e) {

        } catch (Exception err) {
            String fehler = err.getMessage();
            f.FehlerMeldung(fehler, _mycontext);
        }
    }


    /*
    * InitializeButtons
    * initialize alle Buttons und edittext Objekte und ihre click-Event Listeners
     */
    public void InitializeButtons() {
        // Must run after setContentView, because every findViewById call here needs the inflated
        // layout; onCreate keeps that order.
        ProfileSelected = false;
        buttonProfilAnlegen = (Button) this.findViewById(R.id.buttonProfilAnlegen);
        buttonProfilLogin = (Button) this.findViewById(R.id.buttonProfileLogin);
        spinnerProfileSelection = (Spinner) this.findViewById(R.id.spinnerProfileName);
        textviewProfilNameTitle = (TextView) this.findViewById(R.id.textViewProfileNameTitle);
        textviewProfilPassword = (TextView) this.findViewById(R.id.textViewPasswordTitle);
        edittextProfilePassword = (EditText) this.findViewById(R.id.editTextPassword);
        _the_dbPack = new ProfileDatabasePack().BuildThePack();


        // Creating a profile opens ProfilAnlegen, whose result comes back through onActivityResult
        // with PROFIL_ANLEGEN_REQUEST.
        buttonProfilAnlegen.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    HauptWindow.this.LegeNeuesProfil();

                } catch (NullPointerException e) { // abfangen Nullpointer

                } catch (Exception _fehler) {
                    f.FehlerMeldung(_fehler.getMessage(), _mycontext);
                }

            }

        });


        // Any editor action on the password field triggers a login. Only the search action also
        // hides the soft keyboard and returns true to mark the event handled; other actions return
        // false so the default handling still runs.
        edittextProfilePassword.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                Einloggen();
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) _mycontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edittextProfilePassword.getWindowToken(), 0);

                    return true;
                }

                return false;
            }
        });


        buttonProfilLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Einloggen();
            }


        });


        // Keeps SelectedProfileName and selectedProfilePos in step with the spinner; the position
        // is later used as an index into dieeintraege.
        spinnerProfileSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    ProfileSelected = true;
                    SelectedProfileName =
                            parent.getAdapter().getItem(position).toString();
                    selectedProfilePos = position;
                } catch (NullPointerException e) {

                } catch (Exception err) {
                    f.FehlerMeldung(err.getMessage(), _mycontext);
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                ProfileSelected = false;
            }

        });
        // Closes any open helper before the list is read, then selects the first profile; a
        // NullPointerException is ignored and SQLite errors are shown through FehlerMeldung.
        try {
            CloseAll();
            GetEintragNamen();
            spinnerProfileSelection.setSelection(0);
        } catch (NullPointerException e) { // abfangen Nullpointer
        } catch (SQLiteException est) {
            f.FehlerMeldung(est.getMessage(), _mycontext);
        }
    }

    /**
     * Get Eintragnamen
     * publiziert die Profilnamen in einem Drop-down view
     * und gleichzeitig in TheDBEintraege array für weitere verarbeitung gespeichert
     *
     * @return TheDBEintraege ( Profil Eintraege )
     */
    private Profile[] GetEintragNamen() {
        try {

            // A new pack and a new helper are built on each call, because CloseAll discards the
            // previous helper.
            _the_dbPack = new ProfileDatabasePack().BuildThePack();
            userDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);
            // Queries every row of ProfileData with the columns from Account.SetSpalten, with no
            // filter and sorted ascending by the created column.
            cursor = userDBKonstruktor.getWritable().query("ProfileData", Account.SetSpalten(), null, null, null, null, "created");
            if (cursor != null) {

                dieeintraege = logs.ProfilEintraegeLesen(cursor);
                int count = dieeintraege.length;
                // The cursor and the database are closed right after parsing; only the parsed
                // Profile array is used to fill the spinner.
                cursor.close();
                this.CloseAll();
                // The spinner is rebound only when Account reports at least one user; otherwise it
                // keeps its previous adapter and the method falls through to return dieeintraege.
                if (logs.UserCount() > 0) {
                    String[] ueberg = new String[count];


                    Profile[] theDBEintraege = new Profile[count];
                    // Copies names and profiles in the same order, so spinner item i is
                    // dieeintraege[i]. For example, with two profiles read as A then B, position 1
                    // selects B.
                    for (int xy = 0; xy < count; xy++) {
                        ueberg[xy] = dieeintraege[xy].getUsername();
                        theDBEintraege[xy] = dieeintraege[xy];
                    }
                    // Uses the application context and the platform's simple spinner layouts for
                    // the closed view and the dropped-down view.
                    antwort = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, ueberg);
                    antwort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    antwort.notifyDataSetInvalidated();
                    spinnerProfileSelection.setAdapter(antwort);
                    antwort.notifyDataSetChanged();
                    return theDBEintraege;
                }

            } else {
                cursor.close();
                f.FehlerMeldung(getResources().getString(R.string.stringDialogCreateMasterProfile), _mycontext);

                this.CloseAll();
            }
            this.CloseAll();
        } catch (NullPointerException e) {

        } catch (Exception einFehler) {
            f.FehlerMeldung(einFehler.getMessage(), _mycontext);
        }
        // Reached when no users exist or an exception was caught; it returns whatever dieeintraege
        // holds, which may be null or the result of an earlier read.
        return dieeintraege;
    }

    /**
     * Closes the writable database, then the readable one, then the helper itself, and clears the
     * field so the next caller builds a fresh helper; with a null field it does nothing.
     */
    public void CloseAll() {
        if (userDBKonstruktor != null) {

            if (userDBKonstruktor.getWritable() != null)

                userDBKonstruktor.closeWritable();
            if (userDBKonstruktor.getReadable() != null)

                userDBKonstruktor.closeReadable();
            if (userDBKonstruktor != null)

                userDBKonstruktor.close();
            userDBKonstruktor = null;

        }

    }


    /**
     * Einloggen ()
     * überprüft, ob das Profil/Username und das gehashtete
     * Passwort für das Profil in der DB eingetragen ist
     */
    private boolean Einloggen(String username, String pwd) {
        // Every path calls CloseAll before returning. A null or empty name or password, or no
        // loaded profiles, gives false at once.
        if (username != null && pwd != null && dieeintraege != null) {
            if (username.equals("") == false && pwd.equals("") == false) {
                // Sicherheit receives the name, all loaded profiles and the user count;
                // CheckUserLogin then tests the typed password against them.
                LoginSecurity = new Sicherheit(username, dieeintraege, logs.UserCount());
                String usr = logs.GetUserEintrag(username, dieeintraege); // gibt Userdaten zurück
                if (usr == null) {
                    this.CloseAll();
                    return false;
                } else if (usr.equals("")) {
                    this.CloseAll();
                    return false;
                }
                // spalte das ganze THash nach dem ":", das vor einem Hash-Ergebnis
                // gesetzt wurde, um Salt und Hash zu trennen.
                String[] userEintrag = usr.split(":");
                // The stored entry is read as hash:salt, so "abc:xyz" gives hash "abc" and salt
                // "xyz". An entry without a colon makes index 1 throw, and the calling Einloggen()
                // reports that through FehlerMeldung.
                String userSalt = userEintrag[1];
                String userHash = userEintrag[0];
                if (userSalt.equals("") == true || userHash.equals("") == true) {
                    this.CloseAll();
                    return false;
                }
                if (LoginSecurity.CheckUserLogin(pwd) == true) {
                    // A database is opened only after a correct password, to write the login time
                    // into this user's profile, which is found by name in dieeintraege.
                    _the_dbPack = new ProfileDatabasePack().BuildThePack();
                    userDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);
                    LoginSecurity.AktualisiereLoginZeit(userDBKonstruktor.getWritable(), logs.GetUserProfile(username, dieeintraege));
                    this.CloseAll();
                    return true;
                } else {
                    this.CloseAll();
                    return false;
                }
            } else {
                this.CloseAll();
                return false;
            }
        } else {
            this.CloseAll();
            return false;
        }
    }

    /**
     * LegeNeuesProfil ()
     * bei Anklicken von Profil Anlegen Button öffnet das Activity ProfilAnlegen.java
     */
    public void LegeNeuesProfil() {
        // Sends a Sicherheit built without a user, the Account, isUeber set to false and an empty
        // Profile to ProfilAnlegen.
        LoginSecurity = new Sicherheit();
        Intent prof_anleg_seite = new Intent(this, ProfilAnlegen.class);
        Bundle senden = new Bundle();
        senden.putSerializable("Account", logs);
        senden.putBoolean("isUeber", false);
        senden.putSerializable("Security", LoginSecurity);
        senden.putSerializable("TheUser", new Profile());
        prof_anleg_seite.putExtras(senden);
        // Started for a result so that onActivityResult reloads the list once profile creation
        // returns.
        startActivityForResult(prof_anleg_seite, PROFIL_ANLEGEN_REQUEST);
    }

    /**
     * ZeigeUebersicht ()
     * bei Anklicken von Einloggen Button öffnet das Activity Uebersicht
     */
    private void ZeigeUebersicht() {
        // Passes the Account, the Sicherheit from this login, the spinner position, the selected
        // Profile, and the whole profile array wrapped in SerializableArray under TheUsers. The
        // position must index dieeintraege, so the spinner has to have been filled from that same
        // array.
        Intent uebersicht = new Intent(this, Uebersicht.class);
        Bundle senden = new Bundle();
        senden.putSerializable("Account", logs);
        senden.putSerializable("Security", LoginSecurity);
        senden.putInt("Selection", selectedProfilePos);
        senden.putSerializable("TheUser", dieeintraege[selectedProfilePos]);

        uebersicht.putExtras(senden);

        uebersicht.putExtra("TheUsers",
                new SerializableArray(dieeintraege));
        startActivityForResult(uebersicht, UEBERSICHT_REQUEST);

    }

    /**
     * initializeBackButton()
     * Back Button wird initialisiert, dies beendet das Programm
     */
    private void initializeBackButton() {
        BackButton = (ImageButton) findViewById(R.id.imageButtonBack);
        BackButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();

            }
        });
    }


    /*
    LadeVorgang()
    Beim anklicken des Ladebuttons wird die Methode aufgerufen

     */
    public boolean LadeVorgang() {
        // Delegates to LadeDatei with the current LoadUrl, which starts empty and so gives false
        // until it is set.
        return LadeDatei(LoadUrl);
    }

    /**
     * LadeDatei ()
     * Lade Datei, nach Entscheidung, ob Lokale oder Webdatei
     * geladen werden soll
     *
     * @param my_url ist die URL Adresse, lokal oder Web
     * @return erfolgreich geladen/ oder nicht
     */
    public boolean LadeDatei(String my_url) {
        boolean erfolg = false;

        if (my_url != null && !my_url.equals("")) {
            if (my_url.contains("\\")) {
                erfolg = LokaleDateiLaden();
            } else if (my_url.contains("http://")) {
                erfolg = WebDateiLaden();
            }
        }

        return erfolg;
    }

    /*
    LokaleDateiLaden()
    Lade Datei vom lokalen Dateispeicher Medium
     */
    public boolean LokaleDateiLaden() {
        return true;
    }

    /*
    WebDateiLaden()
    Lade Datei von einer URL Adresse
     */
    public boolean WebDateiLaden() {
        return true;
    }

    /**
     * ProgrammDeinstallieren()
     * beim Anklicken des Menu Item Deinstallieren wird das Programm deinstalliert
     */
    public void ProgrammDeinstallieren() {

    }

    /**
     * ProgrammBeenden ()
     * schließt das Programm
     */
    public void ProgrammBeenden() {
        // Releases any open helper before finishing the activity.
        this.CloseAll();
        finish();
    }


    // Set up the callback for when the user presses the back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the database and finishes the activity, and the event is then still
        // passed to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.ProgrammBeenden();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * onActivityResult ()
     * wird aufgerufen beim verlassen einer activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // das vom Activity kommende Signal
        if (requestCode == UEBERSICHT_REQUEST) {
            // OK and cancelled results each reload the profile names and select the first one. The
            // try block below then reloads once more for every result code, ignoring
            // NullPointerException and reporting SQLite errors.
            if (resultCode == RESULT_OK) {

                GetEintragNamen();
                spinnerProfileSelection.setSelection(0);

            }
            if (resultCode == RESULT_CANCELED) {


                GetEintragNamen();
                spinnerProfileSelection.setSelection(0);
            }
            try {
                GetEintragNamen();
                spinnerProfileSelection.setSelection(0);
            } catch (NullPointerException e) { // abfangen Nullpointer
            } catch (SQLiteException est) {
                f.FehlerMeldung(est.getMessage(), _mycontext);
            }

        }

        // After profile creation, both OK and cancelled results reload the list so a newly stored
        // profile appears, and then select the first entry.
        if (requestCode == PROFIL_ANLEGEN_REQUEST) {
            if (resultCode == RESULT_OK) {
                GetEintragNamen();
                spinnerProfileSelection.setSelection(0);
            }
            if (resultCode == RESULT_CANCELED) {

                GetEintragNamen();
                spinnerProfileSelection.setSelection(0);
            }

        }
    }


    /**
     * onCreate ()
     * wird beim Erzeugen des Programms aufgerufen, und energibt ein Window
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for FehlerMeldung and for the input method service used
        // by the password listener.
        _mycontext = this.getApplicationContext();
        setContentView(R.layout.activity_haupt_window);

        InitializeButtons();


    }

    /**
     * onCreateOptionsMenu ()
     * macht das Menu sichtbar, das oben rechts im Window angezeigt wird
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.haupt_window, menu);
        // The inflated menu is kept in m; returning true lets it be shown.
        this.m = menu;
        return true;
    }

}
