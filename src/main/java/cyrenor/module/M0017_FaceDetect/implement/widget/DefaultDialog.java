/*
 * Builds a dialog with no title bar whose content is a vertical LinearLayout holding, in this
 * order, a title TextView, a message TextView and a button. Builder collects the texts and the
 * button's listener through chained setters. create() then assembles the views and wires the
 * button to call that listener with the dialog and BUTTON_NEGATIVE.
 */
package cyrenor.module.M0017_FaceDetect.implement.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog with a title, a message and one button, built in code.
 */
public class DefaultDialog extends Dialog {

    public DefaultDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before any content is set. create() calls setContentView
        // only after this constructor returns, so the window is made without a title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog with fresh views, and a text that was never set stays null,
         * which TextView shows as empty. The child order of title, message and button matters:
         * DoMainActivityTest clicks child 2 of this layout.
         */
        public DefaultDialog create() {
            final DefaultDialog dialog = new DefaultDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            layout.addView(titleView);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            layout.addView(messageView);
            Button negativeButton = new Button(context);
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click does nothing. The dialog is not dismissed here,
                    // so closing it is left to the listener.
                    if (negativeButtonListener != null)
                        negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            layout.addView(negativeButton);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
