package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for ImagePicker (Dhaval2404): start(requestCode) opens the system's picker for an
 * image (ACTION_GET_CONTENT, image/*) from the activity, so the picked image's Uri comes back in
 * that activity's onActivityResult as the result Intent's data. The crop, compress and size
 * settings are kept on the builder but not applied: the image comes back as picked.
 */
public class ImagePicker {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private boolean crop;
        private int maxSizeKb;
        private int maxWidth;
        private int maxHeight;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            this.crop = true;
            return this;
        }

        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public void start(int requestCode) {
            // Opens the gallery picker at once; by default the library first offers a choice of
            // camera or gallery.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
