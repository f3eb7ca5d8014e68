/*
 * Keeps the application, title and context given at construction. setAnalytics fetches the
 * FirebaseAnalytics instance for that context, so mFirebaseAnalytics stays null until it is
 * called.
 */
package io.carx.CarX.firebase;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    Application mApplication;
    String title;
    Context context;
    FirebaseAnalytics mFirebaseAnalytics;


    //Constructor for Analytics

    public Analytics(Application application,String title, Context context){
        this.mApplication = application;
        this.title = title;
        this.context = context;
    }
    public void setAnalytics(){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
}
