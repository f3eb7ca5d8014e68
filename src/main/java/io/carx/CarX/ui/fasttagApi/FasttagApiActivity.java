/*
 * Looks up FASTag details for a vehicle number that is typed or spoken, and shows them. onCreate
 * builds a reusable progress dialog and registers a speech-recognition launcher whose best match
 * fills the search field. init reads the auth token and access key from the "IDvalue" preferences
 * and wires two controls: a tap on the field's right-hand icon starts voice input, and the search
 * button calls the API. The response picks one of three outcomes: the success panel, the failure
 * panel, or a toast. A network failure shows ServerIssueDialog instead.
 */
package io.carx.CarX.ui.fasttagApi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.firebase.ferror_model;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FasttagApiActivity extends AppCompatActivity {
    /**
     * Holds this activity so that callbacks can use it as the Context for preferences, toasts and
     * the server-issue dialog.
     */
    private Activity activity;
    /**
     * One progress dialog is reused for every search; each response path dismisses it only if it
     * is still showing.
     */
    AlertDialog dialog;
    ConstraintLayout mainLayout;
    /**
     * Read by the search handler and written by the speech callback. It is assigned in init, which
     * runs before any voice result can arrive.
     */
    EditText fas_vehsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasttag_api);
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = this;
        ImageView bkbutton = findViewById(R.id.backbutton);
        View new_pb = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(new_pb);
        dialog = builder.create();
        bkbutton.setOnClickListener(view->onBackPressed());

        // Registration happens in onCreate because registerForActivityResult must be called before
        // the activity is started; the launcher is only launched later, from the touch handler.
        ActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // EXTRA_RESULTS lists candidate transcriptions ordered by confidence, so
                        // index 0 is the best guess.
                        ArrayList<String> textMatchList = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (!textMatchList.isEmpty()) {
                            String spokenText = textMatchList.get(0);
                            fas_vehsearch.setText(spokenText);
                        }
                    }
                }
        );


        init();
    }

    /**
     * A field named the same as its type; startVoiceRecognitionActivity launches the speech intent
     * through it.
     */
    ActivityResultLauncher<Intent> ActivityResultLauncher;

    private void init() {

        TextView fas_bal = findViewById(R.id.fas_balance);
        TextView fas_min = findViewById(R.id.fas_min);
        TextView fas_max = findViewById(R.id.fas_max);
        TextView fas_owner = findViewById(R.id.fas_owner);
        TextView fas_vehicle = findViewById(R.id.fas_vehnum);
        TextView fas_bank = findViewById(R.id.fas_issuer);
        TextView dataToshow = findViewById(R.id.dataToshow);
        TextView additional_info = findViewById(R.id.additional_info);


        Button fas_search = findViewById(R.id.fas_search);
        fas_vehsearch = findViewById(R.id.fas_vehsearch);
        LinearLayout dataSuccess = findViewById(R.id.dataSuccess);
        LinearLayout dataFailure = findViewById(R.id.dataFailure);
        // Mode 0 is MODE_PRIVATE. Both keys are read once here, so a token saved later is not seen
        // until init runs again.
        SharedPreferences prefs = activity.getSharedPreferences("IDvalue", 0);

        String Authorizationkey = prefs.getString("AuthToken", "");
        String acckeypref = prefs.getString("acckey", "");

        // Both result panels start hidden; a search response reveals at most one of them.
        dataSuccess.setVisibility(View.GONE);
        dataFailure.setVisibility(View.GONE);


        fas_vehsearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. For example,
                    // with a right edge of 1000 and a 60-pixel icon, a release at x of 940 or more
                    // starts voice input.
                    if (event.getRawX() >= fas_vehsearch.getRight() - fas_vehsearch.getCompoundDrawables()[2].getBounds().width()) {
                        // Start speech recognition when the user touches the right drawable

                        startVoiceRecognitionActivity();
                        return true;
                    }
                }
                // Returning false leaves the touch to the EditText, so normal focus and cursor
                // handling still happen.
                return false;
            }
        });

        fas_search.setOnClickListener(view -> {
            // The dialog is not cancelable, so the user cannot dismiss it while the request is
            // pending; only a response or failure closes it.
            dialog.setMessage(getString(R.string.qradd_vehi_plswait));
            dialog.setCancelable(false);
            dialog.show();
            // Clears panels left over from an earlier search before the new one starts.
            dataSuccess.setVisibility(View.GONE);
            dataFailure.setVisibility(View.GONE);
            mainLayout = findViewById(R.id.mainLayout);
            // A failure to hide the keyboard is only logged, so the search still goes ahead.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
            } catch (Exception e) {
                Log.e("##keyboard hide", Objects.requireNonNull(e.getLocalizedMessage()));
            }
            String entervehicleno = fas_vehsearch.getText().toString();
            // Strips all whitespace, so "MH 12 AB 1234" is sent as "MH12AB1234".
            String vehicleno = entervehicleno.replaceAll("\\s+", "");
            // A new client is built on each click with the token read in init.
            APIInterface apiInterface = Retro.getLocalClient(Authorizationkey).create(APIInterface.class);
            Call<Fasttag_api_res_model> authmodelCall = apiInterface.getFasttagInfo(vehicleno, acckeypref);
            authmodelCall.enqueue(new Callback<Fasttag_api_res_model>() {
                @Override
                public void onResponse(Call<Fasttag_api_res_model> call, Response<Fasttag_api_res_model> response) {
                    // Every level from the body down to the response is null-checked before
                    // isValid is read. Only the exact, case-sensitive "Yes" counts as success.
                    if (response.body() != null && response.body().getData() != null && response.body().getData().getResponse() != null && "Yes".equals(response.body().getData().getResponse().getIsValid())){
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dataSuccess.setVisibility(View.VISIBLE);
                        success_data resDatamodel = response.body().getData().getResponse();

                        fas_owner.setText(resDatamodel.getOwner_name());
                        fas_vehicle.setText(resDatamodel.getVehice_number());
                        // The trailing space is appended to the issuer name as displayed.
                        fas_bank.setText(resDatamodel.getIssuer_name()+" ");
                        // Each amount line is built as label, then the raw server string, then the
                        // currency string.
                        fas_min.setText(getString(R.string.fastinfo_minamnt)+resDatamodel.getMin_amount()+ getResources().getString(R.string.Rs));
                        fas_bal.setText(getString(R.string.fastinfo_fastbal)+resDatamodel.getFastag_balance()+ getString(R.string.Rs));
                        fas_max.setText(getString(R.string.fastinfo_maxamnt)+resDatamodel.getMax_amount()+ getString(R.string.Rs));

                    }else if (response.body() != null && response.body().getData() != null && response.body().getData().getResponse() != null && "No".equals(response.body().getData().getResponse().getIsValid())){
                        // This branch runs only on the exact "No": the tag lookup worked but found
                        // no FASTag, so the failure panel is shown.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dataFailure.setVisibility(View.VISIBLE);
                        dataToshow.setText(getString(R.string.fastinfo_nofastdata));
                       additional_info.setText(getString(R.string.fastinfo_nofastdatadesc));
                    }else{
                        // Any other outcome reaches here. That includes a null body (Retrofit
                        // gives one for non-2xx replies), missing data, or an isValid other than
                        // "Yes" or "No"; all of them ask the user to re-enter the number.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(activity,getString(R.string.fastinfo_entrcrtvhno),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Fasttag_api_res_model> call, Throwable t) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The transport error text is wrapped in ferror_model for ServerIssueDialog to
                    // show.
                    ferror_model ferror = new ferror_model();
                    ferror.setError(t.toString());

                    ServerIssueDialog serverIssueDialog = new ServerIssueDialog(activity, ferror);
                    serverIssueDialog.show();
                }
            });

        });


    }

    /**
     * Builds a free-form speech intent and launches it; the recognised text comes back through the
     * callback registered in onCreate.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice searching...");
        ActivityResultLauncher.launch(intent);
    }



}
