// Stand-in for the kprogresshud progress HUD: a Dialog built in code with a spinner, a label and
// a details line (each text view hidden when its text is empty).
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private String label, details;
    private boolean cancellable;
    private int animationSpeed = 1;
    private float dimAmount;
    private Dialog dialog;
    private TextView labelView, detailsView;

    private KProgressHUD(Context context) { this.context = context; }

    public static KProgressHUD create(Context context) { return new KProgressHUD(context); }

    /**
     * Style and animation speed are stored but never read here, so the indicator is always a plain
     * ProgressBar at its own speed. In the library, the style picks the indicator and the speed
     * scales its spin.
     */
    public KProgressHUD setStyle(Style s) { style = s; return this; }
    public KProgressHUD setLabel(String s) { label = s; return this; }
    public KProgressHUD setDetailsLabel(String s) { details = s; return this; }
    public KProgressHUD setCancellable(boolean b) { cancellable = b; return this; }
    public KProgressHUD setAnimationSpeed(int speed) { animationSpeed = speed; return this; }
    public KProgressHUD setDimAmount(float amount) { dimAmount = amount; return this; }

    /** The backing dialog, null before the first show(). */
    public Dialog getDialog() { return dialog; }

    public KProgressHUD show() {
        if (dialog == null) build();
        setText(labelView, label);
        setText(detailsView, details);
        dialog.setCancelable(cancellable);
        Window w = dialog.getWindow();
        if (w != null) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            w.setDimAmount(dimAmount);
        }
        if (!dialog.isShowing()) dialog.show();
        return this;
    }

    public boolean isShowing() { return dialog != null && dialog.isShowing(); }

    public void dismiss() { if (isShowing()) dialog.dismiss(); }

    private void build() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(48, 48, 48, 48);
        box.setBackgroundColor(0xCC000000);
        box.addView(new ProgressBar(context));
        box.addView(labelView = new TextView(context));
        box.addView(detailsView = new TextView(context));
        labelView.setTextColor(Color.WHITE);
        detailsView.setTextColor(Color.LTGRAY);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window w = dialog.getWindow();
        if (w != null) w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static void setText(TextView t, String s) {
        t.setText(s);
        t.setVisibility(s == null || s.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
