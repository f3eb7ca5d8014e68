/*
 * Lists saved addresses and lets the user edit or delete them. Binding formats each address_model
 * into the row's text lines, hides the landmark when it is absent and shows a badge on the default
 * address. Editing opens EditAddressDialog. On dismiss, the dialog's model is copied back into the
 * row, and the default flag is cleared on other rows when needed. Deleting hands an ActionTask to
 * a single-thread executor, which posts the id to the server and, on success, removes the matching
 * row on the UI thread. Failures show a toast and a ServerIssueDialog.
 */
package io.carx.CarX.ui.Addresses;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.R;
import io.carx.CarX.firebase.ferror_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressWarnings({"unused", "ComparatorCombinators"})
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {
    Activity activity;
    ArrayList<address_model> arrayList;
    // Self-reference passed to ActionTask so the background task can notify this adapter.
    AddressAdapter adapter;

    public AddressAdapter(Activity activity, ArrayList<address_model> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
        adapter = this;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters are set below to fill the width and
        // wrap the height.
        View view = LayoutInflater.from(activity).inflate(R.layout.address_list_view, null, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new MyViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        address_model gm = arrayList.get(position);
        holder.name.setText(gm.getName());
        String line1 = gm.getHouse();
        holder.line1.setText(line1);
        String line2 = gm.getArea();
        holder.line2.setText(line2);
        // Joins city, state and pin; for example, city Pune, state MH and pin 411001 give "Pune,
        // MH-411001".
        String line3 = gm.getCity() + ", " + gm.getState() + "-" + gm.getPin();
        holder.line3.setText(line3);
        holder.line4.setText(gm.getCountry());
        // A null or empty landmark hides the fifth line. Otherwise the line is made visible again,
        // which also undoes a GONE left over from a recycled row.
        if (gm.getLandmark()==null || gm.getLandmark().equals(""))
        holder.line5.setVisibility(View.GONE);
        else {
        holder.line5.setVisibility(View.VISIBLE);
        holder.line5.setText(gm.getLandmark());
        }
        holder.phone.setText(String.format("Phone number: %s", gm.getPhone()));
        // Only the value 1 marks the default address and shows its badge.
        if(gm.isdefault==1)
            holder.isdefault.setVisibility(View.VISIBLE);
        else holder.isdefault.setVisibility(View.GONE);

        holder.btnedit.setOnClickListener(v -> {
            EditAddressDialog changepwd = new EditAddressDialog(activity, gm);
            //noinspection ConstantConditions
            changepwd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            changepwd.setCancelable(true);
            changepwd.show();
            // Runs once the dialog closes, whichever way it closes, and reads the dialog's model
            // as the result.
            changepwd.setOnDismissListener(dialog -> {
                // The index is taken before any change, so the edited row can be refreshed after
                // its fields are copied.
                int ix = arrayList.indexOf(gm);
                // When the edited address is default, every other row, matched by ID, loses the
                // default flag and is redrawn, so at most one row shows the badge.
                if(changepwd.model.isdefault==1){
                    for(address_model model:arrayList){
                        if(!Objects.equals(gm.getID(), model.getID())){
                            model.setIsdefault(0);
                            notifyItemChanged(arrayList.indexOf(model));
                        }
                    }
                }

                // Copies every edited field into the list's own object, so the list keeps the same
                // instance and indexOf still finds it.
                gm.setName(changepwd.model.getName());
                gm.setPhone(changepwd.model.getPhone());
                gm.setEmail(changepwd.model.getEmail());
                gm.setKey(changepwd.model.getKey());
                gm.setHouse(changepwd.model.getHouse());
                gm.setArea(changepwd.model.getArea());
                gm.setPin(changepwd.model.getPin());
                gm.setLandmark(changepwd.model.getLandmark());
                gm.setCity(changepwd.model.getCity());
                gm.setState(changepwd.model.getState());
                gm.setCountry(changepwd.model.getCountry());
                gm.setIsdefault(changepwd.model.getIsdefault());
                notifyItemChanged(ix);

                dialog.dismiss();
            });
        });

        holder.btndelete.setOnClickListener(view -> {
            // The index is passed along, but the task finds the row again by ID before removing
            // it.
            int ix = arrayList.indexOf(gm);
            actionBtn(gm.getID(),ix);

        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    // Runnable for a background POST. The request body is the JSON form of postData, and the full
    // response body goes to handleResult; an IOException goes to handleException. All UI work is
    // posted back with runOnUiThread because run executes on a worker thread.
    public static class ActionTask implements Runnable {
        private final Activity activity;
        private final String murl;
        private final Map<String, String> postData;
        private final String token;
        private final int position;
        private final RecyclerView.Adapter adapter;
        private final ArrayList<address_model> arrayList;

        public ActionTask(Activity activity, Map<String, String> postData, String token,int position, RecyclerView.Adapter adapter, ArrayList<address_model> arrayList, String murl) {
            this.activity = activity;
            // Copied, so later changes to the caller's map cannot alter the request or the ID used
            // to find the row.
            this.postData = new HashMap<>(postData);
            this.token = token;
            this.position = position;
            this.adapter = adapter;
            this.arrayList = arrayList;
            this.murl = murl;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(murl).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("authorization", token);
                connection.setRequestProperty("Content-Type", "application/json");

                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(new JSONObject(postData).toString());
                writer.flush();

                connection.connect();

                // For HTTP error statuses getInputStream throws an IOException, so those replies
                // reach handleException rather than handleResult.
                InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder result = new StringBuilder();

                String line;
                // readLine drops line breaks, so the body is rebuilt as a single line before
                // parsing.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                handleResult(result.toString());

            } catch (IOException e) {
                e.printStackTrace();
                handleException(e);
            }
        }

        /**
         * Expects a body shaped like {"data":{"output":{"ok":1}}}. An ok of 1 removes the row; any
         * other value shows a failure toast. A missing data object makes requireNonNull throw, and
         * a missing output makes optInt throw. Those errors, like malformed JSON, land in the
         * catch block.
         */
        @SuppressLint("NotifyDataSetChanged")
        private void handleResult(String result) {
            try {
                Log.e("RESULT", result);
                JSONObject jResult = new JSONObject(result);
                JSONObject data =  jResult.optJSONObject("data");
                JSONObject ou = Objects.requireNonNull(data).optJSONObject("output");
                if (ou.optInt("ok") == 1) {
                    // The row is located by its ID, removed and the adapter told, all on the UI
                    // thread.
                    activity.runOnUiThread(() -> {
                        int ix = -1;
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (Objects.equals(arrayList.get(i).getID(), postData.get("id"))) {
                                ix = i;
                                break;
                            }
                        }
                        // ix stays -1 when no row has that ID any more, and then nothing is
                        // removed.
                        if (ix >= 0) {
                            arrayList.remove(ix);
                            adapter.notifyItemRemoved(ix);
                        }
                    });
                        // Posted after the removal runnable, so the UI thread removes the row
                        // first and then shows the toast.
                        showToast("Request success !");
                } else {
                    showToast("Request failed !");
                }
            } catch (Exception e) {
                showToast("Request failed");
                Log.e("EXCEPTION", " " + e.getMessage());

                // The error record carries an empty email and the exception text; its time keeps
                // the default 0.
                ferror_model er = new ferror_model();
                er.setEmail("");
                er.setError(e.toString());
                activity.runOnUiThread(() -> {
                    ServerIssueDialog serverIssueDialog = new ServerIssueDialog(activity, er);
                    serverIssueDialog.show();
                });
            }
        }

        /**
         * Reports an I/O failure the same way handleResult's catch does: a failure toast, a log
         * entry and a ServerIssueDialog on the UI thread.
         */
        private void handleException(Exception e) {
            showToast("Request failed");
            Log.e("EXCEPTION", " " + e.getMessage());
            ferror_model er = new ferror_model();
            er.setEmail("");
            er.setError(e.toString());
            activity.runOnUiThread(() -> {
                ServerIssueDialog serverIssueDialog = new ServerIssueDialog(activity, er);
                serverIssueDialog.show();
            });
        }

        /**
         * Toasts are shown from the UI thread, so the call is posted there from the worker.
         */
        private void showToast(String message) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
        }
    }


    // Reads acckey and AuthToken from the IDvalue preferences, using empty strings when they are
    // absent. It then posts acckey and id to the deleteaddress2 endpoint under the base address in
    // R.string.ip.
    public void actionBtn(String id, int position) {

        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String acckey = preferences.getString("acckey", "");
        String authToken = preferences.getString("AuthToken", "");


        String murl = activity.getString(R.string.ip) + "deleteaddress2";


        Map<String, String> postData = new HashMap<>();
        postData.put("acckey", acckey);
        postData.put("id", id);



        // Each call creates its own single-thread executor, so deletes started for different rows
        // run independently of one another.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new ActionTask(activity, postData, authToken,position, adapter, arrayList,murl));
    }





    // Caches the row's text views, the edit and delete buttons, and the default badge card.
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView name, line1, line2, line3, line4, line5, phone;
        Button btnedit, btndelete;
        CardView isdefault;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
            line3 = itemView.findViewById(R.id.line3);
            line4 = itemView.findViewById(R.id.line4);
            line5 = itemView.findViewById(R.id.line5);
            phone = itemView.findViewById(R.id.phone);
            isdefault = itemView.findViewById(R.id.isdefault);
            btnedit = itemView.findViewById(R.id.btnedit);
            btndelete = itemView.findViewById(R.id.btndelete);
            context = itemView.getContext();
        }
    }


}
