/*
 * Bridges native game code to the NtUniSdk share API. The native side calls fetchToken,
 * shareToFriend or share with one of the SOCIAL_* app types. Each of these maps the type to an SDK
 * share channel with getSharePlatform, checks the target app with hasSharePlatformInstalled, fills
 * a ShareInfo and posts SdkMgr.ntShare to the UI thread. The SDK then reports the outcome through
 * onShareFinished, which forwards it to native code via NativeOnShareEnd. Rejections made before
 * the SDK is called, such as an unsupported channel or a missing app, go to NativeOnShareEnd
 * directly with error code 999. initialize must run once so that the listener is registered and
 * getInstance stops returning null.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives share results from the SDK as its registered listener and sends them back to native
 * code.
 */
public class Social implements OnShareListener {

    /**
     * App type codes passed in from native code. getSharePlatform and hasSharePlatformInstalled
     * switch on these values, and several share paths compare against them directly.
     */
    public final static int SOCIAL_YIXIN          = 1;
    public final static int SOCIAL_SINA_WEIBO     = 2;
    public final static int SOCIAL_WEIXIN         = 3;
    public final static int SOCIAL_FACEBOOK       = 4;
    public final static int SOCIAL_TWITTER        = 5;
    public final static int SOCIAL_FACEBOOK_MESSENGER  = 6;
    public final static int SOCIAL_QQ             = 7;
    public final static int SOCIAL_LINE           = 8;
    public final static int SOCIAL_WHATSAPP       = 9;
    public final static int SOCIAL_LINE_GAME      = 10;
    public final static int SOCIAL_TIKTOK         = 11;
    public final static int SOCIAL_DOUYIN        = 12;
    public final static int SOCIAL_GODLIKE       = 13;

    /**
     * Longest side in pixels allowed for a bitmap handed to the SDK; checkShareBitmap downscales
     * anything larger.
     */
    private final static int MAX_SHARE_SIZE = 1280;
    private final static int NT_SHARE_TYPE_LINE_GAME = 300;
    /**
     * Longest side in pixels of the thumbnail built by getThumbBitmap.
     */
    private final static int THUMB_SIZE = 150;

    private Activity m_context;
    private boolean m_is_init = false;
    /**
     * Set only by initialize, not by the constructor, so getInstance returns null until initialize
     * has run.
     */
    public static Social instance;

    private final String TAG = "Messiah Social";

    static {
        // Loads the native library in the class initializer, so the native methods resolve before
        // the constructor calls NativeRegisterClass.
        System.loadLibrary("Game");
    }

    public Social(Activity context) {
	m_context = context;
        NativeRegisterClass();
    }

    /********************** Static method *****************************/
    public static Social getInstance() {
         // Does not create an instance. When none exists it only logs and returns null, so callers
         // must handle null.
         Log.d("Social", "getSocial");
	 if(instance == null) {
             Log.d("Social", "instance is null");
	 }
	 return instance;
    }
    /*****************************************************************/
    public void initialize()
    {
        // Guarded by m_is_init, so repeated calls neither register the listener a second time nor
        // replace instance.
        if (!m_is_init)
        {
            SdkMgr.getInst().setShareListener(this, 1);
            m_is_init = true;
            instance = this;
        }
    }
    
    /**
     * Scales the bitmap so its longer side is at most THUMB_SIZE while keeping the aspect ratio.
     * For example, 600x300 gives ratio 150/600 = 0.25 and a 150x75 copy. Images already within the
     * limit, and null, are returned as the same object.
     */
    private Bitmap getThumbBitmap(Bitmap thumb) {
        Bitmap dest = thumb;
        
        if (thumb == null) {
            Log.d(TAG, "thumb empty");
            return thumb;
        }
        
        int w = thumb.getWidth();
        int h = thumb.getHeight();
        float ratio = 1.0f;
        
        if (w > h) {
            ratio = (float)THUMB_SIZE / (float)w;
        }
        else {
            ratio = (float)THUMB_SIZE / (float)h;
        }
        
        if (ratio < 1.0f) {
            dest = Bitmap.createScaledBitmap(thumb, (int)(ratio*w), (int)(ratio*h), true);
        }
        
        return dest;
    }
    
    /**
     * Limits the longer side to MAX_SHARE_SIZE with unfiltered scaling; for example, 2560x1440
     * gives ratio 0.5 and a 1280x720 copy. After scaling, the source is recycled, so the caller
     * must not use the passed bitmap afterwards. A bitmap already within the limit is returned
     * unchanged.
     */
    private Bitmap checkShareBitmap(Bitmap source) {
        Bitmap dest;
        
        if (source == null) {
            return source;
        }
        
        dest = source;
        int w = source.getWidth();
        int h = source.getHeight();
        float ratio = 1.0f;
        
        if (w > h) {
            ratio = (float)MAX_SHARE_SIZE / (float)w;
        }
        else {
            ratio = (float)MAX_SHARE_SIZE / (float)h;
        }
        
        if (ratio < 1.0f) {
            dest = Bitmap.createScaledBitmap(source, (int)(ratio*w), (int)(ratio*h), false);
            source.recycle();
        }
        
        return dest;
    }

    /********************** NTSDK method ****************************/
    public void fetchToken(int app_type) {
	 int share_platform;
	 ShareInfo shareBean;

         switch(app_type) {
             case SOCIAL_FACEBOOK:
               break;
             default:
               return;
         }
	 share_platform = getSharePlatform(app_type, false);    // cycle广播值没有意义
         shareBean = new ShareInfo();
         shareBean.setShareChannel(share_platform);
         shareBean.setType("TYPE_GET_RTMP");
	 // Runs the SDK call on the activity's UI thread, whichever thread invoked this method.
	 m_context.runOnUiThread(new Runnable() {
	         public void run () {
		     SdkMgr.getInst().ntShare(shareBean);
		 }
	 });
    }

    /**
     * Builds a share from explicit arguments, following the same rules as share but without its
     * video and text-only handling. An empty or null image path, image URL or link counts as
     * absent.
     */
    public void shareToFriend(int app_type, String title, String message, String image_path, String image_url, String link, boolean cycle) {
	 int share_platform;
         ShareInfo shareBean;
         boolean has_image_path, has_link, has_image_url;
         
         share_platform = getSharePlatform(app_type, cycle);

	 // A channel of 0 means getSharePlatform has no mapping, and this is checked before
	 // installation. Either failure ends the request here with error 999 reported to native code.
	 if (share_platform == 0) {
            NativeOnShareEnd(app_type, 999, "Do not support such share platform");
	    return;
	 }

         if (!hasSharePlatformInstalled(app_type)) {
             NativeOnShareEnd(app_type, 999, "share platform not installed");
             return;
         }

         Log.d(TAG, "app_type:" + String.valueOf(app_type));
         Log.d(TAG, "title:" + title);
         Log.d(TAG, "message:" + message);
         Log.d(TAG, "image_path:" + image_path);
         Log.d(TAG, "image_url:" + image_url);
         Log.d(TAG, "link:" + link);
         Log.d(TAG, "cycle:" + String.valueOf(cycle));
         
         shareBean = new ShareInfo();
         shareBean.setShareChannel(share_platform);
         has_image_path = (image_path != null && !image_path.equals(""));
         has_image_url = (image_url != null && !image_url.equals(""));
         has_link = (link != null && !link.equals(""));
	 shareBean.setTitle(title);
	 shareBean.setText(message);
	 shareBean.setDesc(message);
	 // The app type alone decides whether the SDK shows its share dialog, whatever the content.
	 if (app_type == SOCIAL_FACEBOOK) {
	     shareBean.setShowShareDialog(true);
	 }
         if (has_image_path) {
             Log.d(TAG, "deal with image path----");
             if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN || app_type == SOCIAL_SINA_WEIBO) {
                 // The thumbnail must be taken before checkShareBitmap, because that call recycles
                 // the decoded bitmap when it is larger than MAX_SHARE_SIZE. A file that fails to
                 // decode yields null, which both helpers pass through.
                 Bitmap bitmap = BitmapFactory.decodeFile(image_path);
                 Bitmap thumb = getThumbBitmap(bitmap);
                 Bitmap dest = checkShareBitmap(bitmap);
                 // A full bitmap is attached only for a pure image share. When a URL or link is
                 // also present, only the thumbnail goes with it.
                 if (!has_image_url && !has_link) {
                     shareBean.setShareBitmap(dest);
                 }
                 shareBean.setShareThumb(thumb);
             }
             else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                 Bitmap bitmap = BitmapFactory.decodeFile(image_path);
                 Bitmap  dest = checkShareBitmap(bitmap);
                 if (!has_image_url && !has_link) {
                     shareBean.setShareBitmap(dest);
                     shareBean.setType("TYPE_IMAGE");
                     shareBean.setImage(image_path);
                 }
             }
             else {
                 shareBean.setImage(image_path);
                 shareBean.setType("TYPE_IMAGE");
             }
         }

         // Runs after the image-path block, so a non-empty image URL replaces any image path set
         // there. For the two Facebook types it also overrides TYPE_IMAGE with TYPE_LINK.
         if (has_image_url) {
             Log.d(TAG, "deal with image url");
             shareBean.setImage(image_url);
             if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER)
	         shareBean.setType("TYPE_LINK");
         }

         if (has_link) {
             shareBean.setLink(link);
             if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER)
	         shareBean.setType("TYPE_LINK");
         }

         m_context.runOnUiThread(new Runnable() {
	         public void run () {
		     SdkMgr.getInst().ntShare(shareBean);
		 }
         });
    }
    
    /**
     * Entry point that takes its parameters as a JSON object string. It sends SOCIAL_LINE_GAME and
     * SOCIAL_TIKTOK to their own builders; for every other type it reads title, message, imgpath,
     * imgurl, link, videopath and cycle. A missing key becomes an empty string or false.
     */
    public void share(int app_type, String jsonstr) {
        if (app_type == SOCIAL_LINE_GAME) {
            shareToLineGame(app_type, jsonstr);
            return;
        }
        if (app_type == SOCIAL_TIKTOK) {
            shareToTiktok(app_type, jsonstr);
            return;
        }
        
	 int share_platform;
         ShareInfo shareBean;
         boolean has_image_path, has_link, has_image_url, text_only, has_video;
        
        Map<String, String> params = new HashMap<String, String>();
        // Collects every top-level key as a string. If the JSON fails to parse, the stack trace is
        // printed and the method goes on with whatever keys were read, all defaults if none,
        // instead of aborting.
        try {
            JSONObject json_obj = new JSONObject(jsonstr);
            
            Iterator<String> keys = json_obj.keys();

            while( keys.hasNext() ){
                String key = keys.next();
                String value = json_obj.getString(key);
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String title = "";
        if (params.containsKey("title")) {
            title = params.get("title");
        }
        String message = "";
        if (params.containsKey("message")) {
            message = params.get("message");
        }
        String image_path = "";
        if (params.containsKey("imgpath")) {
            image_path = params.get("imgpath");
        }
        String image_url = "";
        if (params.containsKey("imgurl")) {
            image_url = params.get("imgurl");
        }
        String link = "";
        if (params.containsKey("link")) {
            link = params.get("link");
        }
        String videopath = "";
        if (params.containsKey("videopath")) {
            videopath = params.get("videopath");
        }
        boolean cycle = false;
        if (params.containsKey("cycle")) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
            // yields false.
            cycle = Boolean.parseBoolean(params.get("cycle"));
        }
        share_platform = getSharePlatform(app_type, cycle);

	 if (share_platform == 0) {
            NativeOnShareEnd(app_type, 999, "Do not support such share platform");
	    return;
	 }

         if (!hasSharePlatformInstalled(app_type)) {
             NativeOnShareEnd(app_type, 999, "share platform not installed");
             return;
         }

         shareBean = new ShareInfo();
         shareBean.setShareChannel(share_platform);
         has_image_path = (image_path != null && !image_path.equals(""));
         has_image_url = (image_url != null && !image_url.equals(""));
         has_link = (link != null && !link.equals(""));
         has_video = (videopath != null && !videopath.equals(""));
         // True only when all four media inputs are empty, so that a message-only share gets
         // TYPE_TEXT_ONLY.
         text_only = !has_image_path && !has_image_url && !has_link && !has_video;
	 shareBean.setTitle(title);
	 shareBean.setText(message);
	 shareBean.setDesc(message);
	 if (app_type == SOCIAL_FACEBOOK) {
	     shareBean.setShowShareDialog(true);
	 }
         // Type assignments below build on each other, and the last one set wins. For example, a
         // Facebook share with an image path and a link gets TYPE_LINK and no share bitmap, and a
         // non-empty video path makes any share TYPE_VIDEO.
         if (has_image_path) {
             Log.d(TAG, "deal with image path----");
             if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN || app_type == SOCIAL_SINA_WEIBO) {
                 Bitmap bitmap = BitmapFactory.decodeFile(image_path);
                 Bitmap thumb = getThumbBitmap(bitmap);
                 Bitmap dest = checkShareBitmap(bitmap);
                 if (!has_image_url && !has_link) {
                     shareBean.setShareBitmap(dest);
                 }
                 shareBean.setShareThumb(thumb);
             }
             else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                 Bitmap bitmap = BitmapFactory.decodeFile(image_path);
                 Bitmap  dest = checkShareBitmap(bitmap);
                 if (!has_image_url && !has_link) {
                     shareBean.setShareBitmap(dest);
                     shareBean.setType("TYPE_IMAGE");
                     shareBean.setImage(image_path);
                 }
             }
             else {
                 shareBean.setImage(image_path);
                 shareBean.setType("TYPE_IMAGE");
             }
         }

         if (has_image_url) {
             Log.d(TAG, "deal with image url");
             shareBean.setImage(image_url);
             if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER)
	         shareBean.setType("TYPE_LINK");
         }

         if (has_link) {
             shareBean.setLink(link);
             if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER)
	         shareBean.setType("TYPE_LINK");
         }
         
        if (has_video) {
            shareBean.setVideoUrl(videopath);
            shareBean.setType("TYPE_VIDEO");
        }
        
        if (text_only) {
            shareBean.setType("TYPE_TEXT_ONLY");
        }
        
         m_context.runOnUiThread(new Runnable() {
	         public void run () {
		     SdkMgr.getInst().ntShare(shareBean);
		 }
         });
    }
    
    /**
     * Builds a templated message for the LINE_GAME channel from JSON. templateId, userId and the
     * textMsg, subTextMsg and linkTextMsg key/value pairs are required, and the altTextMsg pair is
     * optional. When a required key is missing, the method logs and returns without calling the
     * SDK or NativeOnShareEnd. Unlike share, it performs no channel or installation check.
     */
    private void shareToLineGame(int app_type, String jsonstr) {
        if (app_type != SOCIAL_LINE_GAME) {
            return;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        try {
            JSONObject json_obj = new JSONObject(jsonstr);
            
            Iterator<String> keys = json_obj.keys();

            while( keys.hasNext() ){
                String key = keys.next();
                String value = json_obj.getString(key);
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        final ShareInfo shareBean = new ShareInfo();
        int share_platform = getSharePlatform(app_type, false);
        shareBean.setShareChannel(share_platform);
        
        if (!params.containsKey("templateId")) {
            Log.d(TAG, "templateId not found");
            return;
        }
        shareBean.setTemplateId(params.get("templateId"));
        // Holds exactly one recipient, the userId value.
        List<String> toUserList = new ArrayList<String>();
        if (!params.containsKey("userId")) {
            Log.d(TAG, "userId not found");
            return;
        }
        toUserList.add(params.get("userId"));
        
        if (!params.containsKey("textMsgKey") || !params.containsKey("textMsgVal")) {
            Log.d(TAG, "textMsgKey or textMsgVal not found");
            return;
        }
        // Builds a one-entry JSON object by string formatting, with the key and value quoted as
        // JSON strings. For example, key "a" with value "b" gives {"a":"b"}.
        String title = String.format("{%s:%s}", JSONObject.quote(params.get("textMsgKey")), JSONObject.quote(params.get("textMsgVal")));
        
        Map<String, String> textMsg = new HashMap<String, String>();
        if (!params.containsKey("subTextMsgKey") || !params.containsKey("subTextMsgVal")) {
            Log.d(TAG, "subTextMsgKey or subTextMsgVal not found");
            return;
        }
        textMsg.put(params.get("subTextMsgKey"), params.get("subTextMsgVal"));

        Map<String, String> altTextMsg = new HashMap<String, String>();
        if (params.containsKey("altTextMsgKey") && params.containsKey("altTextMsgVal")) {
            altTextMsg.put(params.get("altTextMsgKey"), params.get("altTextMsgVal"));
        }
        
        Map<String, String> linkTextMsg = new HashMap<String, String>();
        if (!params.containsKey("linkTextMsgKey") || !params.containsKey("linkTextMsgVal")) {
            Log.d(TAG, "linkTextMsgKey or linkTextMsgVal not found");
            return;
        }
        linkTextMsg.put(params.get("linkTextMsgKey"), params.get("linkTextMsgVal"));
        
        shareBean.setToUserList(toUserList);
        shareBean.setTitle(title);
        shareBean.setTextMsg(textMsg);
        // The alternate text map is passed to the SDK only when both of its keys were supplied.
        if (!altTextMsg.isEmpty()) {
            shareBean.setAltTextMsg(altTextMsg);
        }
        shareBean.setLinkTextMsg(linkTextMsg);
        
        m_context.runOnUiThread(new Runnable() {
            public void run () {
                SdkMgr.getInst().ntShare(shareBean);
            }
        });
    }
    
    /**
     * Sends a TYPE_VIDEO share whose only content is videoUrl. When the key is missing it logs and
     * returns without any native callback, and it performs no installation check.
     */
    private void shareToTiktok(int app_type, String jsonstr) {
        if (app_type != SOCIAL_TIKTOK) {
            return;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        try {
            JSONObject json_obj = new JSONObject(jsonstr);
            
            Iterator<String> keys = json_obj.keys();

            while( keys.hasNext() ){
                String key = keys.next();
                String value = json_obj.getString(key);
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        final ShareInfo shareBean = new ShareInfo();
        int share_platform = getSharePlatform(app_type, false);
        shareBean.setShareChannel(share_platform);
        shareBean.setType("TYPE_VIDEO");
        
        if (!params.containsKey("videoUrl")) {
            Log.d(TAG, "videoUrl not found");
            return;
        }
        shareBean.setVideoUrl(params.get("videoUrl"));
        
        m_context.runOnUiThread(new Runnable() {
            public void run () {
                SdkMgr.getInst().ntShare(shareBean);
            }
        });
    }
    
    @Override
    public void onShareFinished(boolean success) {
        Log.d(TAG, "on share finished");
        // The SDK result carries no app type, so 0 is reported. The code is 0 on success and -1 on
        // failure, and a null callback message is replaced with an empty string.
        String message = SdkMgr.getInst().getPropStr("NT_CALLBACK_MESSAGE");
        if (message == null) {
            NativeOnShareEnd(0, success ? 0 : -1, "");
        }
        else {
            NativeOnShareEnd(0, success ? 0 : -1, message);
        }
    }

    /********************** My social method *****************************/
    boolean hasPackageInstalled(String packageName)
    {
        // getPackageInfo throws when the package is absent. Any exception is caught, logged, and
        // treated as not installed.
        try
        {
            PackageInfo packageInfo = m_context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks whether the target app is available, either through the SDK's platform query or
     * through a package lookup, depending on the app type. Unlisted types return true, so their
     * rejection depends on getSharePlatform returning 0.
     */
    public boolean hasSharePlatformInstalled(int app_type) {
        switch (app_type) {
            case SOCIAL_YIXIN:
                return SdkMgr.getInst().ntHasPlatform("Yixin");
            case SOCIAL_SINA_WEIBO:
                return SdkMgr.getInst().ntHasPlatform("Weibo");
            case SOCIAL_WEIXIN:
                return SdkMgr.getInst().ntHasPlatform("Weixin");
            case SOCIAL_FACEBOOK:
                return hasPackageInstalled("com.facebook.katana");
            case SOCIAL_TWITTER:
                return hasPackageInstalled("com.twitter.android");
            case SOCIAL_FACEBOOK_MESSENGER:
                return hasPackageInstalled("com.facebook.orca");
            case SOCIAL_QQ:
                return SdkMgr.getInst().ntHasPlatform("QQ");
            case SOCIAL_LINE:
            case SOCIAL_LINE_GAME:
                return hasPackageInstalled("jp.naver.line.android");
            case SOCIAL_TIKTOK:
                return SdkMgr.getInst().ntHasPlatform("TikTok");
            case SOCIAL_DOUYIN:
                return SdkMgr.getInst().ntHasPlatform("douyinshare");
            case SOCIAL_GODLIKE:
                return SdkMgr.getInst().ntHasPlatform("Godlike");
            default:
                return true;
        }
    }

    public static native void NativeOnShareEnd(int app_type, int errorcode, String NTUniSDK_Message);
    public static native void NativeRegisterClass();

    /********************** CONVERT method *****************************/
    // Maps a social app type to its NtUniSdk share channel; 0 means unsupported.
    public int getSharePlatform(int app_type, boolean cycle) {
        // cycle changes the result only for SOCIAL_YIXIN, SOCIAL_WEIXIN and SOCIAL_QQ; every other
        // type ignores it.
        if (app_type == SOCIAL_YIXIN) {
            return cycle ? 104 : 103;
        } else if (app_type == SOCIAL_WEIXIN) {
            return cycle ? 102 : 101;
        } else if (app_type == SOCIAL_SINA_WEIBO) {
            return 100;
        } else if (app_type == SOCIAL_FACEBOOK) {
            return 108;
        } else if (app_type == SOCIAL_TWITTER) {
            return 111;
        } else if (app_type == SOCIAL_FACEBOOK_MESSENGER) {
            return 115;
        } else if (app_type == SOCIAL_QQ) {
            return cycle ? 106 : 105;
        } else if (app_type == SOCIAL_LINE) {
            return 0;
        } else  if (app_type == SOCIAL_WHATSAPP) {
            return 0;
        } else if (app_type == SOCIAL_LINE_GAME) {
            return NT_SHARE_TYPE_LINE_GAME;
        } else if (app_type == SOCIAL_DOUYIN) {
            return 302;
        } else if (app_type == SOCIAL_TIKTOK) {
            return 305;
        } else if (app_type == SOCIAL_GODLIKE) {
            return 124;
        } else {
            return 0;
        }
    }
}
