// Stand-in for ShareSDK (cn.sharesdk): only the members this app calls. Nothing is sent anywhere.
package cn.sharesdk.framework;

import android.util.Log;

/** A share target. {@link #share} logs the parameters instead of sending them. */
public class Platform {
    public static final int SHARE_WEBPAGE = 4;

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    /**
     * No listener hears how the share ended, unlike ShareSDK, whose real share reports completion,
     * error or cancel to the platform's action listener.
     */
    public void share(ShareParams params) {
        Log.i("ShareSDK", name + " share (not sent): " + params);
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String imagePath;
        private String url;
        private int shareType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /** {@link #SHARE_WEBPAGE}, or 2 for an image. */
        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public String toString() {
            return "ShareParams{title=" + title + ", text=" + text + ", imageUrl=" + imageUrl + ", imagePath=" + imagePath
                    + ", url=" + url + ", shareType=" + shareType + "}";
        }
    }
}
