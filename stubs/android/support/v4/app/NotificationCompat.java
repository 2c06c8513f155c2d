package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Stand-in for the support library's NotificationCompat, holding only the builder members the
 * reminder calls, under the names it calls them; d() builds a real framework Notification.
 */
public class NotificationCompat {

    public static class Builder {
        private final Context context;
        private final String channelId;
        private int smallIcon;
        private CharSequence title;
        private boolean autoCancel;
        private RemoteViews contentView;
        private int defaults;
        private Uri sound;
        /** Notification priority. */
        public int l;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        /** Uses the application's icon as the small icon. */
        public Builder a() {
            smallIcon = context.getApplicationInfo().icon;
            return this;
        }

        /** Sets the title. */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Makes a tap on the notification dismiss it. */
        public Builder b() {
            autoCancel = true;
            return this;
        }

        /** Sets the custom content view. */
        public Builder a(RemoteViews views) {
            contentView = views;
            return this;
        }

        /** Sets the Notification.DEFAULT_* flags. */
        public Builder a(int defaults) {
            this.defaults = defaults;
            return this;
        }

        public Builder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        /** Builds the notification on the builder's channel. */
        public Notification d() {
            return new Notification.Builder(context, channelId)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setAutoCancel(autoCancel)
                    .setCustomContentView(contentView)
                    .setPriority(l)
                    .setDefaults(defaults)
                    .setSound(sound)
                    .build();
        }
    }
}
