/*
 * Manages the e-mail part of a signal-block editor page: it reads recipient, subject, message and
 * sender credentials from text fields and stores them through DatenUebernehmen. Activate(true)
 * starts a one-second polling Timer whose task compares the volatile flag from setEnabledTrigger
 * with the last seen state and calls startFlash on a rising edge. startFlash prefixes the message
 * and posts to the main Looper, where an AsyncTask sends it through the Mail helper on a
 * background thread behind a progress dialog. Sending uses the stored fields, not the boxes, so
 * DatenUebernehmen must run first.
 */
package melberel.scienceapps.signalblockedit;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.Mail;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class EditSignalBlockSendEmail {
    /**
     * Written from the caller's thread and read by the polling Timer thread, hence volatile;
     * _ausloeser_before is used only by the polling task.
     */
    private volatile boolean _ausloeser_now = false;
    private boolean _ausloeser_before = false;
    private  MyTimerTaskForTrigger mtask_ausloeser;
    private  Timer t_ausloeser;
    private Context _mycontext;
    private ProgressDialog pDialog;

    // Default Values
    public static final String DEFAULT_ON_MESSAGE = "Alarm on: ";
    public static final String DEFAULT_OFF_MESSAGE = "Alarm off: ";
    /**
     * Shared across the AsyncTask's threads: reset in onPreExecute, set in doInBackground and read
     * in onPostExecute.
     */
    private boolean successfully_sended= false;

    /**
     * These fields hold the values copied from the boxes by DatenUebernehmen; the sender address
     * also carries the domain suffix added there.
     */
    private String the_email_address;
    private String the_email_address_sender;
    private String the_username;
    private String the_pwd;
    private String the_message;
    private String the_subject;

    private ArrayList<String> alle_adressen;
    private Account[] accounts;


    // UI Elements
    private EditText _the_email_address_box;
    private EditText _the_message_box;
    private EditText _the_subject_box;
    private EditText _the_email_address_box_sender;
    private EditText _the_username_box_sender;
    private EditText _the_pwd_box_sender;



    /**
     * This Call just receive the Activity Context.
     * @param context this is the Context where the ActivityCall comes from.
     */
    public EditSignalBlockSendEmail(Context context, View _page_views){
        _mycontext = context;

        /* Get User Interface */
        _the_email_address_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailAddresse);
        _the_message_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailMessage);
        _the_subject_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSubject);
        _the_email_address_box_sender = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderEmailBox);
        _the_username_box_sender = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderUserNameBox);
        _the_pwd_box_sender = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderPasswordBox);


        setListeners();


    }


    private void setListeners(){
        /* The user should only enter the part before the '@' sign! */
        _the_email_address_box_sender.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
             // Every edit of the sender box is copied into the username box, so the username
             // follows the sender's local part unless it is edited afterwards.
             _the_username_box_sender.setText(_the_email_address_box_sender.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Strips any '@' that is typed so that the box keeps only the part before the
                // domain; the setText call fires the watcher again, which then finds no '@'.
                if(_the_email_address_box_sender.getText().toString().contains("@")){
                    _the_email_address_box_sender.setText(_the_email_address_box_sender.getText().toString().replace("@",""));
                }

            }
        });
    }

    /**
     * Collects the account names that match Patterns.EMAIL_ADDRESS into alle_adressen and copies
     * them into a new ArrayAdapter.
     */
    private void setAllEmailAdresses(){
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        accounts = AccountManager.get(_mycontext).getAccounts();
        alle_adressen = new ArrayList<String>();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                alle_adressen.add(possibleEmail);
            }
        }
        ArrayAdapter<String> sp_ad = new ArrayAdapter<String>(_mycontext, android.R.layout.simple_spinner_dropdown_item, (new ArrayList<String>()));
        sp_ad.addAll(alle_adressen);

    }


    public void setEnabledTrigger(boolean val){
        _ausloeser_now = val;
    }

    public boolean getEnabledTrigger(){
        return _ausloeser_now;
    }

    /**
     * start true always creates a new polling Timer, cancelling a running one first; start false
     * stops it only if one exists.
     */
    public void Activate(boolean start){

        if(mtask_ausloeser!=null) {
            if(start){
                mtask_ausloeser.cancel();
                t_ausloeser.cancel();
                t_ausloeser.purge();
                StartAusloeser();
            }else{
                StopAusloeser();
            }
        }else{
            if(start){
                StartAusloeser();
            }
        }


    }

    private void StopAusloeser(){
        mtask_ausloeser.cancel();
        t_ausloeser.cancel();
        t_ausloeser.purge();
        mtask_ausloeser = null;
        t_ausloeser = null;
    }

    private void StartAusloeser(){
        mtask_ausloeser = new MyTimerTaskForTrigger();

        // First run after y = 0ms, then every x ms
        int x = 1000;
        int y = 0;

        // A fresh Timer is needed each time because StopAusloeser cancels the old one.
        t_ausloeser = new Timer();
        t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, y, x);

    }

    public boolean informationComplete(){
        // All six boxes must contain text before the block counts as complete.
        return !(_the_email_address_box.getText().toString().equalsIgnoreCase("") ||
                 _the_message_box.getText().toString().equalsIgnoreCase("")  ||
                 _the_subject_box.getText().toString().equalsIgnoreCase("")  ||
                _the_email_address_box_sender.getText().toString().equalsIgnoreCase("")
                || _the_username_box_sender.getText().toString().equalsIgnoreCase("") ||
                _the_pwd_box_sender.getText().toString().equalsIgnoreCase("") ) ;
    }

    public ArrayList<Object> DatenUebernehmen(){

        String the_ea  =  _the_email_address_box.getText().toString();
        String the_m = _the_message_box.getText().toString();
        String the_s = _the_subject_box.getText().toString();
        // Only the local part is typed, so a fixed domain is appended; for example, 'abc' is
        // stored as 'abc' followed by that domain.
        String the_ea_sender  =  _the_email_address_box_sender.getText().toString()+"@gmail.com";
        String the_un = _the_username_box_sender.getText().toString();
        String the_p = _the_pwd_box_sender.getText().toString();
        
        /* Uebernimm alle Datenwerte */
        setEmailAddressSender(the_ea_sender);
        setUsername(the_un);
        setPassword(the_p);


        setEmailAddress(the_ea);
        setMessageToSend(the_m);
        setEmailSubject(the_s);


        // Returns recipient, message, subject, the sender's local part without the suffix,
        // username and password, in that order, so the sender entry can go back into its box
        // unchanged.
        ArrayList<Object> antw = new ArrayList<>();
        antw.add(the_ea);
        antw.add(the_m);
        antw.add(the_s);
        antw.add(_the_email_address_box_sender.getText().toString());
        antw.add(the_un);
        antw.add(the_p);

        return antw;
    }



    private void setEmailAddressSender(String ea){
        the_email_address_sender = ea;
    }
    private void setUsername(String un){
        the_username = un;
    }

    private void setPassword(String pwd){
        the_pwd = pwd;
    }
    private void setEmailAddress(String ea){
        the_email_address = ea;
    }
    private void setMessageToSend(String msg){
        the_message = msg;
    }

    private void setEmailSubject(String msg_subj){
        the_subject = msg_subj;
    }

    /**
     * Hands the message to a mail app through a chooser instead of sending it directly; _mycontext
     * must be an Activity for the casts, and a missing handler shows a toast.
     */
    private void SendeEmailNachricht(String mess){
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

        i.putExtra(Intent.EXTRA_EMAIL, new String[]{the_email_address});

        i.putExtra(Intent.EXTRA_SUBJECT, the_subject);

        i.putExtra(Intent.EXTRA_TEXT, mess);
        try {
            ((Activity)_mycontext).startActivity(Intent.createChooser(i, "Send mail..."));
        } catch(NullPointerException npe) {
        }catch (ActivityNotFoundException ex) {
            Toast.makeText(((Activity)_mycontext), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends synchronously through the Mail helper and returns its result, so callers must be off
     * the main thread; a null or empty subject or body is replaced by the fixed text 'Subject' or
     * 'Message'.
     */
    private static boolean sendEmail(final String to, String from, final String subject, final String message, String[] attachements, String username, String pwd) throws Exception {
        final Mail mail = new Mail(username, pwd);
        if (subject != null && subject.length() > 0) {
            mail.setSubject(subject);
        } else {
            mail.setSubject("Subject");
        }
        if (message != null && message.length() > 0) {
            mail.setBody(message);
        } else {
            mail.setBody("Message");
        }


        mail.setTo(new String[] {to});
        mail.setFrom(from);

        if (attachements != null) {
            for(String attachement : attachements) {
                mail.addAttachment(attachement);
            }
        }
        return mail.send();
    }
    private void SendeEmail(boolean alarm_on_statue){

        // Result: mess, prefixed with the alarm state
        final String mess;
        String mess_tmp = the_message;
        // For example, the message 'Level high' with alarm_on_statue true becomes 'Alarm on: Level
        // high'.
        if(alarm_on_statue){
            mess = DEFAULT_ON_MESSAGE+ mess_tmp;
        }else{
            mess = DEFAULT_OFF_MESSAGE+ mess_tmp;
        }

        // Started on the UI thread, where onPreExecute can show its dialog; the trigger's Timer
        // thread has no Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EmailSendung eSend = new EmailSendung();
                eSend.execute(mess);
            }
        });
    }


    /**
     * Called only on the rising edge, so it passes true and always sends the on message.
     */
    private void startFlash(){
        SendeEmail(true);
    }
    /**
     * Falling edges of the trigger end here and send no message.
     */
    private void stopFlash(){

    }


    /**
     * Background Async Task that sends the e-mail
     * */
    private class EmailSendung extends AsyncTask<Object, Object, Object> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // Reset before each send so that the log in onPostExecute reflects only this run.
            successfully_sended = false;
            pDialog = new ProgressDialog(_mycontext);
            pDialog.setMessage("Sending e-mail ... ");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Sending the e-mail in the background
         * */
        protected Object doInBackground(Object... params) {
        try {
            // The posted text arrives as params[0]; without it, the stored message is sent without
            // the on/off prefix.
            String body = (params != null && params.length > 0) ? (String) params[0] : the_message;
            successfully_sended = sendEmail(the_email_address, the_email_address_sender, the_subject, body, null, the_username, the_pwd);

          }catch (NullPointerException ne){

          }catch(Exception e){
                // Any other exception is logged with successfully_sended still false, and the task
                // then completes normally.
                Log.i("Email", "Email sended: "+ Boolean.toString(successfully_sended) + "  because ==> "+ e.getMessage());
             }
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(Object result) {
            // Runs on the UI thread after doInBackground and dismisses the dialog shown in
            // onPreExecute.
            pDialog.dismiss();

            Log.i("Email", "Email sended: "+ Boolean.toString(successfully_sended));

        }

    }

    private class MyTimerTaskForTrigger extends TimerTask {
        @Override
        public void run() {
            // Acts only on edges, so a flag that stays true sends one e-mail, not one per tick.
            if(_ausloeser_now!=_ausloeser_before) {
                _ausloeser_before = _ausloeser_now;
                if(_ausloeser_now){
                    startFlash();
                }else{
                    stopFlash();
                }
            }
        }
    }



}
