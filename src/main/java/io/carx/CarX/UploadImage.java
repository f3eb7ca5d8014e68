/*
 * The picker's result is kept in picked, shown as a preview, and enables Upload. uploadPicked
 * reads the picture into memory and posts it with the stored auth token. A reply that carries a
 * name is handed to saveProfileImage, and a failure at either step goes to failed(). One progress
 * dialog spans both requests and is closed by whichever step ends the chain.
 */
package io.carx.CarX;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the profile photo (the "image" extra, a URL) and lets the user pick a new one. Upload sends
 * the picked picture as multipart part "upload" to /upload, whose reply names the stored picture
 * ({"name": url}), and then saves that URL as the account's photo with setproimage.
 */
public class UploadImage extends AppCompatActivity {

    private Activity activity;
    private ImageView preview;
    private Button upload;
    private Uri picked;
    private ProgressDialog dialog;

    /**
     * Registered in a field initializer so the registration happens before the activity starts, as
     * the activity-result API requires.
     */
    private final ActivityResultLauncher<String> pickImage =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                if (uri != null) {
                    picked = uri;
                    preview.setImageURI(uri);
                    upload.setEnabled(true);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        activity = this;
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Uploading...");
        dialog.setCancelable(false);

        preview = findViewById(R.id.upload_image_preview);
        String image = getIntent().getStringExtra("image");
        if (image != null && !image.isEmpty()) {
            Glide.with(this).load(image).into(preview);
        }

        Button choose = findViewById(R.id.upload_image_choose);
        choose.setOnClickListener(v -> pickImage.launch("image/*"));

        upload = findViewById(R.id.upload_image_upload);
        // Disabled until a picture is picked, so uploadPicked always has a non-null picked.
        upload.setEnabled(false);
        upload.setOnClickListener(v -> uploadPicked());

        Button cancel = findViewById(R.id.upload_image_cancel);
        cancel.setOnClickListener(v -> finish());
    }

    private void uploadPicked() {
        byte[] bytes;
        // The whole file is read into memory before the request is built. If the resolver gives no
        // stream, the loop is skipped and an empty body is sent.
        try (InputStream in = getContentResolver().openInputStream(picked)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Could not read the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        String type = getContentResolver().getType(picked);
        RequestBody file = RequestBody.create(bytes, MediaType.parse(type != null ? type : "image/*"));
        MultipartBody.Part part = MultipartBody.Part.createFormData("upload", "profile.jpg", file);
        RequestBody name = RequestBody.create("profile upload", MediaType.parse("text/plain"));

        String token = getSharedPreferences("IDvalue", MODE_PRIVATE).getString("AuthToken", "");
        APIInterface api = Retro.getLocalClient(token).create(APIInterface.class);
        dialog.show();
        // Callbacks run on the main thread through Retro's executor, so the dialog and toasts can
        // be touched directly.
        api.postImage(part, name).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String url = null;
                try {
                    // body() is null for a non-2xx reply, and a body that is not JSON or lacks
                    // "name" throws and is caught. Every such case leaves url null and ends in
                    // failed(). The body can be read only once.
                    if (response.body() != null) {
                        url = new JSONObject(response.body().string()).getString("name");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (url == null) {
                    failed();
                } else {
                    saveProfileImage(api, url);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                failed();
            }
        });
    }

    private void saveProfileImage(APIInterface api, String url) {
        String email = getSharedPreferences("IDvalue", MODE_PRIVATE).getString("UserEmail", "");
        // The dialog stays up from the upload until this reply. A successful status closes the
        // screen; any other status reports failure.
        api.setprofileimage(email, url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    Toast.makeText(activity, "Profile photo updated", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    failed();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                failed();
            }
        });
    }

    /**
     * The isShowing check lets this be called from whichever step failed without dismissing twice.
     */
    private void failed() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Toast.makeText(activity, "Update request failed", Toast.LENGTH_SHORT).show();
    }
}
