/*
 * Opened from a notification, this activity lists the device's launcher activities sorted by label
 * and logs each package name. It then starts AppTask with this app's own package name in the
 * App_Name extra. Sorting uses the inner MyObject wrapper, whose label comes from the outer
 * activity's PackageManager, so it needs a live activity context.
 */
package melberel.scienceapps.fftandpcaanalysis;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import melberel.scienceapps.tools.AppTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationActivity  extends Activity {
    private Intent appIntent;
    private ResolveInfo app_name;



    /**
     * Logs at error level when the system constructs the activity.
     */
    public NotificationActivity()  {
        Log.e("Notification", "Notification geklickt!");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.e("Notification","Notification geklickt!");
        super.onCreate(savedInstanceState);
        Log.e("Notification","Notification geklickt!");
        // The app list is built and logged first; AppTask is then started whatever that list
        // contains.
        getAllApps();
        StartApp();

    }

    private List<ResolveInfo> getAllApps()
    {
        PackageManager pm= getPackageManager();

        // Only activities declared with ACTION_MAIN and CATEGORY_LAUNCHER match, which are the
        // entries a launcher shows.
        Intent mainIntent = new Intent( Intent.ACTION_MAIN, null);

        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);  // selektiert

        //hier kommt es echt drauf an, dass die mainintent.addcategory -Methode richtig angewendet wird.
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities( mainIntent, 0);

        List<MyObject> theApps= new ArrayList<MyObject>();  //Liste aller Apps creieren
        for (ResolveInfo ri : pkgAppsList)   //für alle resolveinfos
        {
            MyObject addThis = new MyObject();
            addThis.setResolveInfo(ri);
            theApps.add(addThis);
        }
        // Sorts by label with String.compareTo, so the order is case-sensitive: "Zeta" comes
        // before "alpha" because uppercase letters sort first.
        Collections.sort(theApps, new Comparator<MyObject>() {
            public int compare(MyObject o1, MyObject o2) {
                return o1.getName().compareTo(o2.getName());
            }
        }); //comperator: werden alle seine Elemente von einem bestimmten Comperator Objekt
        //verglichen

        List<ResolveInfo> pkgAppsList1= new ArrayList<ResolveInfo>();
        int zaehler= 0;

        for( MyObject mo: theApps)   //hole aus der namensliste wieder die ResolveInfos raus
        {
            ResolveInfo at= mo.getResolveInfo();
            pkgAppsList1.add(at);
            // Logs each position, counting from 0, together with the package name.
            Log.e("PackageList", (zaehler++)+". App: "+at.activityInfo.packageName );
        }
        return pkgAppsList1;
    }

    private void StartApp()
    {
        getPackageManager();
        // The target is always this app's own package name, not an entry from the sorted list.
        final String label = "melberel.scienceapps.fftandpcaanalysis";  //nur bei Notification
        startApplication(label);
    }


    private void startApplication(String packageName)
    {
        try{
            // This explicit intent starts AppTask in this package with the app to start, whichever apps were listed.
            appIntent= new Intent(this, AppTask.class).putExtra("App_Name", packageName);
            startActivity(appIntent);
        }catch(NullPointerException e){

        }catch(Exception err){
            Log.i("AnotherApp", "in EditSignalBlockStartAnotherApp --> Error: " + err.getMessage());
        }
    }


    /**
     * A non-static inner class, so that getName can call the outer activity's getPackageManager.
     * setResolveInfo must run before getName, or getName throws a NullPointerException.
     */
    public class MyObject implements Comparable<MyObject>
    {
        private ResolveInfo inf;


        public String getName()
        {
            PackageManager pm= getPackageManager();
            // The label is loaded from the PackageManager on every call, so each sort comparison
            // loads two labels.
            String text= inf.activityInfo.applicationInfo.loadLabel(pm).toString();
            return text;
        }

        public ResolveInfo getResolveInfo()
        {
            return inf;
        }

        public void setResolveInfo(ResolveInfo i)

        {
            inf=i;
        }


        public int compareTo(MyObject another) {
            return this.getName().compareTo(another.getName());
        }
    }


}
