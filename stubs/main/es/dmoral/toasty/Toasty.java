// Stand-in for es.dmoral.toasty.Toasty (styled toasts, not served by any registry this project
// reaches). Each call builds and returns a real Toast holding the text, shown on a rounded
// background in the style's colour. SpDialogs reads the private "<STYLE>_COLOR" fields by
// reflection, so their names and int type are kept.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static final int ERROR_COLOR = 0xFFD50000;
    private static final int INFO_COLOR = 0xFF3F51B5;
    private static final int SUCCESS_COLOR = 0xFF388E3C;
    private static final int WARNING_COLOR = 0xFFFFA900;
    private static final int NORMAL_COLOR = 0xFF353A3E;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    public static Toast normal(Context context, CharSequence message, int duration) {
        return custom(context, message, NORMAL_COLOR, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return custom(context, message, ERROR_COLOR, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return custom(context, message, INFO_COLOR, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return custom(context, message, SUCCESS_COLOR, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return custom(context, message, WARNING_COLOR, duration);
    }

    private static Toast custom(Context context, CharSequence message, int tintColor, int duration) {
        // makeText keeps the text on the toast itself; the styled view replaces the default one.
        Toast toast = Toast.makeText(context, message, duration);

        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(tintColor);
        background.setCornerRadius(24 * density);

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        int padH = (int) (24 * density);
        int padV = (int) (12 * density);
        textView.setPadding(padH, padV, padH, padV);
        textView.setBackground(background);

        toast.setView(textView);
        toast.setDuration(duration);
        return toast;
    }
}
