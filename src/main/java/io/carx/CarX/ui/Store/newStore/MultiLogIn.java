/*
 * Shows a two-button alert whose text and actions depend on typeOfAlert, then acts on the saved
 * session in the "IDvalue" preferences. The constructor only stores its arguments. onCreate
 * inflates the layout, and initComponent binds the views and both click handlers, so every field
 * is set before a handler can run. The OK button either registers the passed token with the server
 * and opens Home, or, for type 4, opens Signin. The cancel button removes the stored auth token
 * and closes the app's task.
 */
package io.carx.CarX.ui.Store.newStore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.Signin.Signin;

import java.util.HashMap;
import java.util.Map;

public class MultiLogIn extends Dialog {
    Activity context;
    Button ok,cancel;
    int typeOfAlert;
    TextView title,subTitle;
    String token;
    public MultiLogIn(Context context, int typeOfAlert,String token){
        super(context);
        // The cast means the dialog must be built with an Activity, because startActivity and
        // finishAffinity are called on it later.
        this.context = (Activity) context;
        this.typeOfAlert = typeOfAlert;
        this.token = token;

    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_login_alert); //remember to call this method
        initComponent();
    }

    private void initComponent(){
        title = (TextView)findViewById(R.id.multi_login_title);
        subTitle = (TextView)findViewById(R.id.multi_login_description);
        ok = (Button)findViewById(R.id.multi_login_ok_btn);
        cancel = (Button) findViewById(R.id.multi_login_cancel_btn);

        // Only type 2 relabels the OK button. Every value other than 2 and 4, including 1, gets
        // the prmexp pair of strings.
        if(typeOfAlert==2){

            title.setText(context.getString(R.string.multilogin_alreadyacuse));
            subTitle.setText(context.getString(R.string.multilogin_alreadyacusedesc));
            ok.setText(context.getString(R.string.signin_login));
        }
        else if(typeOfAlert==4){
            title.setText(context.getString(R.string.multilogin_sesnexp));
            subTitle.setText(context.getString(R.string.multilogin_sesnexpdesc));


        }
        else{
            title.setText(context.getString(R.string.multilogin_prmexp));
            subTitle.setText(context.getString(R.string.multilogin_prmexpdesc));
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1 and 2 register the token through updatetoken3 and open Home with
                // premium_redirect true. Type 4 sends the user to Signin and leaves stored tokens
                // alone. Any other value uses updatetoken4 and premium_redirect false.
                if(typeOfAlert==2 || typeOfAlert == 1 ){

                    TokenSetCallForRemoveOneAddOne(token);
                    goHome(true);


                }else if(typeOfAlert==4) {

                    Intent intent = new Intent(context.getBaseContext(), Signin.class);
                    context.startActivity(intent);
                    dismiss();

                }else{
                    TokenSetCallForRemoveAllAddOne(token);
                    goHome(false);

                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same preference file the token methods write to, so removing
                // AuthToken here undoes the stored login.
                SharedPreferences settings =
                        context.getBaseContext().getSharedPreferences("IDvalue", 0);
                settings.edit().remove("AuthToken").commit();
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the user leaves the app instead of going back to an earlier
                // screen.
                context.finishAffinity();


            }
        });
    }

    /**
     * Both token paths end here: Home is started with the flag, then the dialog is dismissed so it
     * does not stay over the new screen.
     */
    public void goHome(boolean premiumRedirect){
        Intent intent = new Intent(context.getBaseContext(), Home.class);
        intent.putExtra("premium_redirect",premiumRedirect);
        context.startActivity(intent);
        dismiss();
    }

    public void TokenSetCallForRemoveOneAddOne(String Token) {

        SharedPreferences prefs = this.getContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes UserToken to disk before the request is started.
        editor.putString("UserToken", Token);
        editor.commit();

        // This is read from the same prefs after the commit. A missing key sends an empty acckey
        // to the server.
        String Acckey = prefs.getString("acckey", "");

        Map<String, String> params = new HashMap<>();
        params.put("acckey", Acckey);
        params.put("token", Token);
        // The URL is the R.string.ip value with the endpoint name appended directly, so that
        // string must end where a path segment can follow.
        new Signin.SetToken(params).execute(getContext().getString(R.string.ip) + "updatetoken3");


    }

    /**
     * Does the same steps as TokenSetCallForRemoveOneAddOne and differs only in posting to the
     * updatetoken4 endpoint.
     */
    public void TokenSetCallForRemoveAllAddOne(String Token) {


        SharedPreferences prefs = this.getContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        prefs.edit().putString("UserToken", Token).commit();
        String Acckey = prefs.getString("acckey", "");


        Map<String, String> params = new HashMap<>();
        params.put("acckey", Acckey);
        params.put("token", Token);
        new Signin.SetToken(params).execute(getContext().getString(R.string.ip) + "updatetoken4");


    }
}
