/*
 * Shows a full-screen splash image in a dialog held in static state, optionally with patch status
 * text views laid over the image. showSplash scales the resource to the real display size, records
 * that size, and goes through init and Builder.create to build and show the dialog. Builder.create
 * also stores the text views in static fields, and showPatcherHint and showPatcherRepair write to
 * them and remember the last strings. When onConfigurationChanged sees a display size that differs
 * from the recorded image size, it rebuilds the dialog and restores those strings. removeSplash
 * must run before a new splash replaces the instance, since it dismisses the dialog and drops the
 * old view references.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashDialog extends Dialog {
    /**
     * Text views from the current non-logo layout; they are null whenever no such dialog is
     * showing, and the show methods then do nothing.
     */
    private static TextView mPatchprogress;
    private static TextView mPatchtip;
    private static TextView mPatchrepair;
    private static int mImageWidth;
    private static int mImageHeight;
    private static SplashDialog instance;
    private static int mSplashRes;
    private static boolean mIsLogo;
    /**
     * Last text actually shown, kept through removeSplash so a rebuilt splash can show it again.
     */
    private static String mProgress;
    private static String mHint;
    private static String mRepairTip;

    @Override
    public void onBackPressed() {
        // 处理返回键是不会真的退出
    }

    public static void onConfigurationChanged(Activity ctx) {
        if (instance == null) {
            return;
        }
        final Display display = ctx.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        final int width = size.x;
        final int height = size.y;
        // A rotation swaps width and height, so a mismatch with the recorded bitmap size is used
        // to detect one.
        boolean changeScreenOrientation = (width != mImageWidth || height != mImageHeight);
        if (changeScreenOrientation) {
            // Order matters: removeSplash clears the old views, showSplash creates new ones in the
            // static fields, and only then can the saved text be written into them.
            removeSplash();
            showSplash(ctx, mSplashRes, mIsLogo);
            if (mProgress != null && mHint != null) {
                showPatcherHint(mHint, mProgress);
            }
            if (mRepairTip != null) {
                showPatcherRepair(mRepairTip);
            }
        }
    }

    /**
     * Decodes the resource and stretches it to the full real display size without keeping the
     * aspect ratio. If scaling throws, it falls back to the unscaled bitmap. The recorded size is
     * what onConfigurationChanged compares against later.
     */
    public static void showSplash(Activity ctx, int splashres, boolean islogo) {
        Bitmap dst = null;

        Bitmap src = BitmapFactory.decodeResource(ctx.getResources(), splashres);

        try {
            @SuppressWarnings("deprecation")
            final Display display = ctx.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            final int width = size.x;
            final int height = size.y;
            dst = Bitmap.createScaledBitmap(src, width, height, true);
        } catch (Exception e) {
            dst = src;
        }
        mImageHeight = dst.getHeight();
        mImageWidth = dst.getWidth();
        mSplashRes = splashres;
        mIsLogo = islogo;
        init(ctx, dst, islogo);
    }

    /**
     * Always uses the translucent theme (dark = false) and keeps the screen on while the dialog is
     * shown.
     */
    public static void init(Activity activity, Bitmap img, boolean islogo) {
        SplashDialog.Builder builder = new SplashDialog.Builder(activity);
        builder.setImage(img);
        instance = builder.create(false, islogo);
        instance.setCanceledOnTouchOutside(false);
        Window w = instance.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance.show();
    }

    public static void removeSplash() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
            mPatchprogress = null;
            mPatchtip = null;
            mPatchrepair = null;
        }
    }

    /**
     * Both views must exist. Otherwise the text is neither shown nor saved for restoration.
     */
    public static void showPatcherHint(String tip, String percent) {
        if (mPatchprogress != null && mPatchtip != null) {
            mPatchprogress.setText(percent);
            mPatchtip.setText(tip);
            mHint = tip;
            mProgress = percent;
        }
    }

    public static void showPatcherRepair(String repairtip) {
        if (mPatchrepair != null) {
            mPatchrepair.setText(repairtip);
            mRepairTip = repairtip;
        }
    }

    public static class Builder {
        private Bitmap image;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Bitmap getImage() {
            return image;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

         /**
          * Builds a full-screen dialog that hides the system bars and extends into display cutouts
          * on API 28 and up. With islogo it shows only the image; otherwise it places the tip and
          * progress views at 65% and 70% of the image height. For example, a 1080-pixel-tall image
          * puts them at 702 and 756 pixels from the top.
          */
         public SplashDialog create(boolean dark, boolean islogo) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SplashDialog dialog;
            if (dark)
                dialog = new SplashDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            else
                dialog = new SplashDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            Window w = dialog.getWindow();
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat, so older releases get the
            // same flags without it.
            final int systemUiVisibility = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            w.getDecorView().setSystemUiVisibility(systemUiVisibility);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = w.getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                w.setAttributes(params);
            }

            if (islogo) {
                View layout = inflater.inflate(R.layout.splashlogo, null);
                dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                ImageView image = layout.findViewById(R.id.img_splash);
                image.setImageBitmap(this.getImage());
            } else {
                View layout = inflater.inflate(R.layout.splashdialog, null);
                dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                ImageView image = layout.findViewById(R.id.img_splash);
                image.setImageBitmap(this.getImage());

                int imgheight = this.image.getHeight();

                TextView textview_patchtip = layout.findViewById(R.id.patchtip);
                RelativeLayout.LayoutParams paramspatchtip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramspatchtip.setMargins(0, (int) (imgheight * 0.65), 0, 0);
                paramspatchtip.alignWithParent = true;
                paramspatchtip.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textview_patchtip.setLayoutParams(paramspatchtip);
                // Only the non-logo branch assigns these static references, so with a logo splash
                // the patch text methods have nothing to write to.
                SplashDialog.mPatchtip = textview_patchtip;

                TextView textview_patchprogress = layout.findViewById(R.id.patchprogress);
                RelativeLayout.LayoutParams paramspatchprogress = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramspatchprogress.setMargins(0, (int) (imgheight * 0.7), 0, 0);
                paramspatchprogress.alignWithParent = true;
                paramspatchprogress.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textview_patchprogress.setLayoutParams(paramspatchprogress);
                SplashDialog.mPatchprogress = textview_patchprogress;

                SplashDialog.mPatchrepair = layout.findViewById(R.id.patchrepair);
            }
            return dialog;
        }
    }

    public SplashDialog(Context context) {
        super(context);
    }

    public SplashDialog(Context context, int theme) {
        super(context, theme);
    }
}
