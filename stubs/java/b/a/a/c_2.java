package b.a.a;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the toast library behind b.a.a.c_2 (outside code not served by any registry):
 * a = info, b = error, c = success, d = warning. Each returns a plain Toast with the text and
 * duration; the icon flag has no icon to show here.
 */
public class c_2 {

    public static Toast a(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast b(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast c(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast d(Context context, CharSequence message, int duration) {
        return d(context, message, duration, true);
    }

    public static Toast d(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
