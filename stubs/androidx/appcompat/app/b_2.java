/*
 * Stand-in for AndroidX AppCompat's alert dialog, imported under the obfuscated name b_2,
 * with its builder a_2: hands on to the platform AlertDialog.
 */
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b_2 extends AlertDialog {

    protected b_2(Context context, int theme) {
        super(context, theme);
    }

    public static class a_2 {
        private final Context context;
        private final int theme;
        private CharSequence message;
        private View view;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public a_2(Context context) {
            this(context, 0);
        }

        public a_2(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /** the message */
        public a_2 a(CharSequence message) {
            this.message = message;
            return this;
        }

        /** the content view */
        public a_2 b(View view) {
            this.view = view;
            return this;
        }

        /** the negative button */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** the positive button */
        public a_2 c(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** creates the dialog */
        public b_2 a() {
            b_2 dialog = new b_2(context, theme);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (negativeListener != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (positiveListener != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            return dialog;
        }
    }
}
