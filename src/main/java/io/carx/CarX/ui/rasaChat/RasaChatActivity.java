/*
 * Runs the support chat screen: the user's messages are posted to a chat server and the first
 * reply is shown as a bot message. Each send appends the user's message at once, then builds a
 * Retrofit client on the rasa_ip base URL and posts a JSON body with the stored email as sender. A
 * usable reply is appended and also logged to the main web API through saveResponseInDb. An
 * unsuccessful HTTP status or a network failure appends a fixed notice instead. The call and mail
 * icons open the dialer and a mail chooser with the support contact strings.
 */
package io.carx.CarX.ui.rasaChat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;

import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RasaChatActivity extends AppCompatActivity {
    private RecyclerView recycler_view;
    private ChatAdapter adapter;
    private EditText et_content;
    /**
     * Stored user email, or an empty string when none is saved. It is sent as the sender id and
     * with each logged reply.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rasa_chat);
        iniComponent();
    }

    private void iniComponent() {
        SharedPreferences sharedPref= getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email=sharedPref.getString("UserEmail","");
        // Hide the action bar
        Objects.requireNonNull(getSupportActionBar()).hide();

        Window window = getWindow();
        // Drawing system bar backgrounds must be enabled and translucency cleared for the status
        // bar colour set next to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.blue_rasa));
        // Set up RecyclerView
        recycler_view =  findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(this);
        recycler_view.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that its own size doesn't depend on the adapter's contents, so
        // inserts don't force a relayout of the RecyclerView itself.
        recycler_view.setHasFixedSize(true);

        adapter = new ChatAdapter(this);
        recycler_view.setAdapter(adapter);

        // Every message passes its position as its id and shows its time only when that position
        // is a multiple of 5. The greeting at 0 shows it, positions 1 to 4 don't, and position 5
        // does.
        Message m=new Message(adapter.getItemCount(), "Hey, How can I assist you today?",false, adapter.getItemCount() % 5 == 0, Tools.getFormattedTimeEvent(System.currentTimeMillis()));
        adapter.insertItem(m);


        ImageView btn_send = findViewById(R.id.btn_send);
        et_content = findViewById(R.id.text_content);
        ImageView mailNav=findViewById(R.id.gmail);
        ImageView callNav=findViewById(R.id.call);
        callNav.setOnClickListener(v -> {
            String supportDialPhoneNumber=getString(R.string.support_number);
            Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportDialPhoneNumber));
            startActivity(intent);
        });
        mailNav.setOnClickListener(v -> {
            String supportEmail=getString(R.string.support_email);
            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
            Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", supportEmail, null));
            startActivity(Intent.createChooser(intent, "Send email"));
        });
        btn_send.setOnClickListener(v -> sendMessageToRasa());
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        hideKeyboard();
    }


    /**
     * Hides the soft keyboard for the focused view. With nothing focused it does nothing.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    private void sendMessageToRasa() {
        String msg = et_content.getText().toString();
        // Empty input is dropped, but a message made only of spaces is still sent.
        if (msg.isEmpty()) {
            return;
        }

        Message userMessage = new Message(adapter.getItemCount(), msg, true, adapter.getItemCount() % 5 == 0, Tools.getFormattedTimeEvent(System.currentTimeMillis()));
        adapter.insertItem(userMessage);
        // The field is cleared before the reply arrives, so the callback logs the captured msg,
        // not the field's text.
        et_content.setText("");
        recycler_view.scrollToPosition(adapter.getItemCount() - 1);

        // A new client is built on every send, using the chat server's base URL from resources and
        // separate from the Retro client used for logging.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.rasa_ip))
                // replies on the main thread, as Retrofit does by itself on a phone
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIInterface rasaApi = retrofit.create(APIInterface.class);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sender", email);
            jsonObject.put("message", msg);
            // The body is sent as raw JSON of the form {"sender": email, "message": msg}.
            RequestBody requestBody=RequestBody.create(jsonObject.toString(),MediaType.parse("application/json"));
            Call<List<MessageResponse>> call = rasaApi.sendMessage(requestBody);
            call.enqueue(new Callback<List<MessageResponse>>() {
                @Override
                public void onResponse(@NonNull Call<List<MessageResponse>> call, @NonNull Response<List<MessageResponse>> response) {
                    if (response.isSuccessful()) {
                        // Handle the response here, extract data, and update the UI
                        List<MessageResponse> responses = response.body();
                        if (responses != null && !responses.isEmpty()) {
                            // Only the first reply entry is shown and logged. Any further entries
                            // are ignored, and a null or empty list adds nothing.
                            String botResponse = responses.get(0).getText();
                            saveResponseInDb(msg, botResponse);
                            Message bot = new Message(adapter.getItemCount(), botResponse, false, adapter.getItemCount() % 5 == 0, Tools.getFormattedTimeEvent(System.currentTimeMillis()));
                            adapter.insertItem(bot);
                            recycler_view.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    } else {
                        // Any non-2xx status is shown to the user as this training notice.
                        Message bot = new Message(adapter.getItemCount(), "Please wait, I'm currently undergoing training and will be back online shortly. Please try again in a little while.", false, adapter.getItemCount() % 5 == 0, Tools.getFormattedTimeEvent(System.currentTimeMillis()));
                        adapter.insertItem(bot);
                        recycler_view.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<MessageResponse>> call, @NonNull Throwable t) {
                    Message bot = new Message(adapter.getItemCount(), "Sorry, I couldn't reach the chat server. Please check your connection and try again.", false, adapter.getItemCount() % 5 == 0, Tools.getFormattedTimeEvent(System.currentTimeMillis()));
                    adapter.insertItem(bot);
                    recycler_view.scrollToPosition(adapter.getItemCount() - 1);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

        /**
         * Sends the user's text, the bot's reply and the email to the main web API. The outcome is
         * ignored either way, so a failed log never reaches the user.
         */
        private void saveResponseInDb(String msg,String botResponse){
            APIInterface apiInterface = Retro.getwebClient().create(APIInterface.class);
            Call<RequestBody> response = apiInterface.RasaRespToDb(msg,botResponse,email);
            response.enqueue(new Callback<RequestBody>() {
                @Override
                public void onResponse(@NonNull Call<RequestBody> call, @NonNull Response<RequestBody> response) {
                }

                @Override
                public void onFailure(@NonNull Call<RequestBody> call, @NonNull Throwable t) {
                }
            });
        }


}
