/*
 * Wraps the private "userDetails" SharedPreferences file in typed getters and setters for a
 * last-ignore marker, several notification on/off switches and an email value. Each setter writes
 * one key and calls apply, so getters see the new value at once while the disk write happens in
 * the background. Each getter falls back to a fixed default when its key has never been written.
 */
package io.carx.CarX.Database;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {

    public static final String SP_NAME = "userDetails";
    SharedPreferences userLocalDatabases;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file; Android hands every
     * instance the same cached preferences object for this name.
     */
    public LocalStorage(Context context)
    {
        userLocalDatabases = context.getSharedPreferences(SP_NAME, 0 );
    }

    public String getUpdateDetail(){
        // Returns "0" until setUpdateDetail stores another value.
        String last_ignore = userLocalDatabases.getString("last_ignore","0");
        return last_ignore;
    }
    public void setUpdateDetail(String last_ignore){
        SharedPreferences.Editor userLocalDatabaseEditor = userLocalDatabases.edit();
        userLocalDatabaseEditor.putString("last_ignore",last_ignore);
        userLocalDatabaseEditor.apply();
    }

    public Boolean getNotificationStatus(){

        // Every notification switch defaults to true, so an alert type counts as on until the user
        // turns it off; each switch has its own key, for example engine uses "enginestatus".
        Boolean result = userLocalDatabases.getBoolean("status",true);
        return result;
    }
    public void setNotificaionStatus(Boolean status){
        SharedPreferences.Editor userLocalDatabaseEditor = userLocalDatabases.edit();
        userLocalDatabaseEditor.putBoolean("status",status);
        userLocalDatabaseEditor.apply();
    }
    public Boolean getEngNotificationStatus(){

        Boolean result = userLocalDatabases.getBoolean("enginestatus",true);
        return result;
    }
    public void setEngNotificaionStatus(Boolean status){
        SharedPreferences.Editor userLocalDatabaseEditor = userLocalDatabases.edit();
        userLocalDatabaseEditor.putBoolean("enginestatus",status);
        userLocalDatabaseEditor.apply();
    }
    public Boolean getOverspeedNotifiStatus(){

        Boolean result = userLocalDatabases.getBoolean("overspeedstatus",true);
        return result;
    }
    public void setOverspeedNotifitatus(Boolean status){
        SharedPreferences.Editor userLocalDatabaseEditor = userLocalDatabases.edit();
        userLocalDatabaseEditor.putBoolean("overspeedstatus",status);
        userLocalDatabaseEditor.apply();
    }
    public Boolean getGeofenceNotifiStatus(){

        Boolean result = userLocalDatabases.getBoolean("geofencestatus",true);
        return result;
    }
    public void setGeofenceNotifitatus(Boolean status){
        SharedPreferences.Editor userLocalDatabaseEditor = userLocalDatabases.edit();
        userLocalDatabaseEditor.putBoolean("geofencestatus",status);
        userLocalDatabaseEditor.apply();
    }
    public Boolean getGreendriveNotifiStatus(){

        Boolean result = userLocalDatabases.getBoolean("greendrivestatus",true);
        return result;
    }
    public void setGreendriveNotifitatus(Boolean status){
        SharedPreferences.Editor userLocalDatabaseEditor = userLocalDatabases.edit();
        userLocalDatabaseEditor.putBoolean("greendrivestatus",status);
        userLocalDatabaseEditor.apply();
    }

    public String getOrganizationEmail(){

        // Returns an empty string, not null, when "UserEmail" has not been stored.
        String result = userLocalDatabases.getString("UserEmail","");
        return result;
    }

}
