// Stand-in for ShareSDK's Platform (not served): a share is only recorded, in lastShared and lastSharedTo.
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_TEXT = 1;

    /** What was last asked to be shared, and the name of the platform it went to. */
    public static ShareParams lastShared;
    public static String lastSharedTo;

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public void share(ShareParams params) {
        lastShared = params;
        lastSharedTo = name;
    }

    public static class ShareParams {
        private String text;
        private String title;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
