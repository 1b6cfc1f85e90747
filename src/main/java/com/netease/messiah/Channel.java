/*
 * Connects a native game engine to a mobile SDK manager (SdkMgr) and several helper libraries on
 * Android. Native code calls the public methods, and most of them forward to SdkMgr or to a helper
 * manager. Results come back through the listener callbacks this class implements; these usually
 * re-encode the result as a JSON string and pass it to one of the static native methods at the
 * end. initialize must run first: it publishes the static instance, starts SDK init, registers
 * this object as the SDK's listeners on success, and after a splash delay that depends on the
 * channel calls NativeOnInitialized. State shared across calls includes the init flags, the static
 * product-id map that regProduct consumes, and the static set of download paths that decides where
 * download results are routed.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.download.listener.DownloadListener;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnCodeScannerListener;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnControllerListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnProtocolFinishListener;
import com.netease.ntunisdk.base.OnQRCodeListener;
import com.netease.ntunisdk.base.OnQuerySkuDetailsListener;
import com.netease.ntunisdk.base.OnVerifyListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.PadEvent;
import com.netease.ntunisdk.base.QueryFriendListener;
import com.netease.ntunisdk.base.QueryRankListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.pharos.PharosListener;
import com.netease.unisdk.dctool.unisdkdctool;
import com.netease.unisdk.dctool.unisdkdctoolListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves both directions: native code calls its methods, and SDK callbacks land in its
 * listener methods. The static instance field points at whichever object last ran initialize.
 */
public class Channel implements
        OnLoginDoneListener,
        OnLogoutDoneListener,
        OnOrderCheckListener,
        OnContinueListener,
        OnWebViewListener,
        OnExitListener,
        QueryFriendListener,
        QueryRankListener,
        OnControllerListener,
        OnExtendFuncListener,
        OnQRCodeListener,
        OnCodeScannerListener,
        OnVerifyListener,
        OnProtocolFinishListener,
		unisdkdctoolListener,
        OnQuerySkuDetailsListener
{

	static {
        // Loading the library in the static initializer makes the native methods below resolvable
        // before the constructor calls NativeRegisterClass. If the library is missing, class
        // loading fails at this point.
        System.loadLibrary("Game");
    }
	/**
	 * Host activity, used as the SDK context, to reach the UI thread and to obtain the content
	 * resolver for album writes.
	 */
	private Activity m_activity;
	/**
	 * Becomes true only inside SplashRunnable, after the splash is shown and just before native
	 * code is told. isInitialized reads it.
	 */
	private boolean m_is_init = false;
    /**
     * True from the ntInit call until its finishInit callback returns. Together with m_is_init it
     * stops initialize from starting a second SDK init.
     */
    private boolean m_is_initializing = false;
    /**
     * Guards initOrbit so the download context and callback are set only once.
     */
    private boolean orbit_is_init = false;
	/**
	 * Set by the first detect call, which hands this object to the dctool as its listener. Later
	 * calls skip that setup.
	 */
	private boolean m_is_dctool_init = false;
	private final String jellyGameid = "g55";
	/**
	 * The synchronized wrapper serializes each add, contains and remove call. invokeDownload adds
	 * a path here, and the download onFinish callback removes it.
	 */
	public static Set<String> downloadFilePaths = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Stays null until initialize runs, so getInstance returns null before that point.
	 */
	public static Channel instance = null;
	public static AlertDialog alertdialog = null;
	private final String TAG = "Messiah Channel";

	/**
	 * These three flags cache feature answers read once in finishInit when the channel matches.
	 * hasFeature returns the cached values instead of querying SdkMgr again.
	 */
	private boolean has_manager_iaround = false;
	private boolean has_switch_account_iaround = false;
	private boolean has_nearby_iaround = false;

	private boolean is_meizu_phone = false;

    /**
     * Final step of startup, always posted to the UI thread. It shows the engine splash, then sets
     * m_is_init before calling NativeOnInitialized, so native code that calls isInitialized from
     * inside that callback already sees true.
     */
    public class SplashRunnable implements Runnable {
		public SplashRunnable(Channel channel) {

		}

		@Override
		public void run() {
			SplashDialog.showSplash(m_activity, R.drawable.engine_splash, false);
			m_is_init = true;
			NativeOnInitialized();
        }
    }

	/**
	 * Carries a show or dismiss request onto the UI thread. An operation of 0 shows the message,
	 * and any other value dismisses. For example, dismissProgress passes 1 and a null message.
	 */
	public class ProgressRunnable implements Runnable {
        Channel _channel;
        int _operation;
        String _msg;
        public ProgressRunnable(Channel channel ,String msg, int ops  ) {
            _channel = channel;
            _msg = msg;
            _operation = ops;
        }

        @Override
        public void run() {
            Log.d(TAG, "ProgressRunnable:"+ String.valueOf(_operation));
            if( _operation == 0 )
            {
                _channel._showProgress(_msg);
            }
            else
            {
                _channel._dismissProgress();
            }
        }
    }

	/**
	 * Runs the nickname review synchronously and returns the result string together with the
	 * caller's requestId, so native code can match the answer to its request.
	 */
	public class NicknameReviewRunnable implements Runnable {
		String _nickname;
		int _requestId;

		public NicknameReviewRunnable(int requestId, String nickname) {
			_nickname = nickname;
			_requestId = requestId;
		}

		@Override
		public void run() {
			String result = com.netease.environment.EnvManager.reviewNicknameV2(_nickname);
			NativeOnReviewResult(_requestId, result);
		}
	}

	/**
	 * The constructor takes (requestId, content, level, channel), but reviewWordsV2 receives
	 * (level, channel, content). reviewWords therefore maps its arguments like this: words becomes
	 * the content, type becomes the level, and id becomes the channel.
	 */
	public class WordReviewRunnable implements Runnable {
		String _content;
		String _level;
		String _channel;
		int _requestId;

		public WordReviewRunnable(int requestId, String content, String level, String channel) {
			_content = content;
			_level = level;
			_channel = channel;
			_requestId = requestId;
		}

		@Override
		public void run() {
			String result = com.netease.environment.EnvManager.reviewWordsV2(_level, _channel, _content);
			NativeOnReviewResult(_requestId, result);
		}
	}

	/**
	 * Re-encodes the source image as PNG. The quality of 90 has no effect for PNG, which is
	 * lossless. The callback fires with only the request code, whether or not the encoding
	 * succeeded; a failed encoding leaves no output file.
	 */
	public class EncodePNGRunnable implements Runnable {
		String _src;
		String _dst;
		String _reqcode;

		public EncodePNGRunnable(String src, String dst, String reqcode) {
			_src = src;
			_dst = dst;
			_reqcode = reqcode;
		}

		@Override
		public void run() {
			File file = new File(_dst);
			FileOutputStream out = null;
			try {
				// If the source cannot be decoded, the bitmap is null, the compress call fails
				// into the catch, which closes and removes the output, and the callback still runs.
				Bitmap bitmap = BitmapFactory.decodeFile(_src);
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			} catch (Exception e) {
				Log.d(TAG, "failed to encode PNG");
				// The partial output is deleted only when the stream was actually opened. If the
				// FileOutputStream constructor itself threw, there is nothing to close.
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignore) {
					}
					file.delete();
				}
			}

			// The callback sits outside the try block, so native code hears back once per request
			// even on failure. It must check for the output file itself to tell success from
			// failure.
			NativeOnEncodePNGCallback(_reqcode);
		}
	}

    /**
     * Holds at most one HUD. It is read and replaced only from the UI thread through
     * ProgressRunnable.
     */
    private KProgressHUD progress = null;
    /**
     * Safe to call from any thread because the work is posted to the UI thread. A null message is
     * passed straight to setLabel.
     */
    public void showProgress(String msg )
    {
        m_activity.runOnUiThread(new ProgressRunnable(this, msg, 0));
    }

    public void dismissProgress(){
        m_activity.runOnUiThread(new ProgressRunnable(this, null, 1));
    }
    /**
     * Must run on the UI thread. Dismissing first means a second show replaces the current HUD;
     * without that step, the old HUD would stay on screen with no reference left to dismiss it.
     */
    public void _showProgress(String msg )
    {
        _dismissProgress();
        progress = KProgressHUD.create(m_activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(msg)
                .setDetailsLabel("...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        progress.show();
    }
    /**
     * Resetting to null makes a repeated dismiss a no-op.
     */
    public void _dismissProgress(){
        if(progress != null)
            progress.dismiss();
        progress = null;
    }

	/**
	 * SdkMgr.init receives the activity before any other SDK call, and the native class is
	 * registered right away. The static instance is not set here; initialize sets it.
	 */
	public Channel(Activity activity) {
		m_activity = activity;
        SdkMgr.init(m_activity);
        NativeRegisterClass();

        is_meizu_phone = "meizu".equals(android.os.Build.MANUFACTURER.toLowerCase());
    }

	/**
	 * Returns null until some Channel has run initialize. The log line flags that case.
	 */
	public static Channel getInstance() {
        Log.d("Channel", "getChannel");
		if (instance == null) Log.d("Channel", "instance is null");
        return instance;
    }

	public boolean isInitialized() {
		return m_is_init;
	}

	public boolean isInitializing() {
        return m_is_initializing;
    }

    /**
     * Must be started on the UI thread, because the no-argument Handler binds to the current
     * thread's Looper; finishInit posts it with runOnUiThread. After 2500 ms it removes the logo
     * splash that preinitialize or an earlier step showed, then posts SplashRunnable.
     */
    public class UCRunnable implements Runnable {

        @Override
        public void run() {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    SplashDialog.removeSplash();
                    m_activity.runOnUiThread(new SplashRunnable(instance));
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(task, 2500);
        }
    }

    /**
     * Shows the logo splash, and 5000 ms later swaps it for the engine splash. finishInit posts
     * this runnable after 2000 ms, so SplashRunnable runs about 7000 ms after init finishes.
     */
    public class NubiaRunnable implements Runnable {

        @Override
        public void run() {
            SplashDialog.showSplash(m_activity, R.drawable.logo_splash, true);
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    SplashDialog.removeSplash();
                    m_activity.runOnUiThread(new SplashRunnable(instance));
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(task, 5000);
        }
    }

    /**
     * Shows the logo splash before SDK init for one channel only. UCRunnable later removes it once
     * init has finished.
     */
    public void preinitialize() {
        String channel = SdkMgr.getInst().getChannel();
        if(channel.equals("uc_platform")) {
            SplashDialog.showSplash(m_activity, R.drawable.logo_splash, true);
        }
    }

	/**
	 * The first four steps run on every call, including setting the static instance and
	 * re-initializing the Pharos listener and AdvertMgr. Only the SDK init below is guarded
	 * against repeats.
	 */
	public void initialize() {

        instance = this;
        com.netease.ntunisdk.base.SDKPharos.getInstance().setContext(m_activity);
        initPharosListener();

        AdvertMgr.getInst().init(m_activity);

        // A call made while init is pending or already complete skips ntInit entirely, so the
        // finishInit callback fires at most once per pending init.
        if (!(m_is_init || m_is_initializing)) {

            // This property is set before ntInit so the SDK can read it during initialization.
            SdkMgr.getInst().setPropInt("GAME_ENGINE", 0);
            m_is_initializing = true;
            SdkMgr.getInst().ntInit(new OnFinishInitListener() {
                @Override
                public void finishInit(int statusCode) {
                    Log.d(TAG, "onfinishInit:" + statusCode);

                    // Status 0 is the only success path. Only then is this object registered as
                    // the SDK's login, logout, order, social, web view, QR, verify, protocol and
                    // SKU listener; without these calls, none of those callbacks would reach
                    // native code.
                    if (statusCode == 0) {
                        SdkMgr.getInst().setLoginListener(Channel.this, 1);
                        SdkMgr.getInst().setLogoutListener(Channel.this, 1);
                        SdkMgr.getInst().setOrderListener(Channel.this, 1);
                        SdkMgr.getInst().setContinueListener(Channel.this, 1);
                        SdkMgr.getInst().setExitListener(Channel.this, 1);
                        SdkMgr.getInst().setQueryFriendListener(Channel.this, 1);
                        SdkMgr.getInst().setQueryRankListener( Channel.this, 1);
                        SdkMgr.getInst().setWebViewListener( Channel.this, 1);
                        SdkMgr.getInst().setExtendFuncListener( Channel.this, 1);
                        SdkMgr.getInst().setQRCodeListener( Channel.this, 1);
                        SdkMgr.getInst().setCodeScannerListener( Channel.this, 1);
                        SdkMgr.getInst().setVerifyListener( Channel.this, 1);
                        SdkMgr.getInst().setOnProtocolFinishListener( Channel.this, 1);
						SdkMgr.getInst().setQuerySkuDetailsListener( Channel.this, 1);

						Log.d(TAG, "succeed to init unisdk");
                    }
                    else {
                        Log.e(TAG, "fail to init unisdk");
                        // exitApp returns normally, so the steps below still run after a failed
                        // init.
                        Channel.this.exitApp();
                    }

                    m_is_initializing = false;

                    // initialize created pharosListener before calling ntInit, so a non-null
                    // listener is installed here.
                    com.netease.ntunisdk.base.SDKPharos.getInstance().setPharosListener(pharosListener);

                    // The three feature answers are read once here and then served from the fields
                    // by hasFeature.
                    String channel = SdkMgr.getInst().getChannel();
                    if(channel.equals("iaround")) {
                        has_manager_iaround = SdkMgr.getInst().hasFeature("FEATURE_HAS_MANAGER");
                        has_switch_account_iaround = SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT");
                        has_nearby_iaround = SdkMgr.getInst().hasFeature("FEATURE_HAS_NEARBY");
                    }

                    // 针对不同渠道,设置不同闪屏延时
                    if (SdkMgr.getInst().getChannel().equals("netease")) {
                        m_activity.runOnUiThread(new SplashRunnable(instance));
                    } else if (SdkMgr.getInst().getChannel().equals("uc_platform") || SdkMgr.getInst().getChannel().equals("huawei")) {
                        Log.d(TAG, "uc_platform");
                        m_activity.runOnUiThread(new UCRunnable());
                    } else if (SdkMgr.getInst().getChannel().equals("nubia")) {
						Log.d(TAG, "nubia");
						Handler handler = new Handler();
						handler.postDelayed(new NubiaRunnable(), 2000);
					} else {
						// The logo splash is shown here because these channels did not get it from
						// preinitialize.
						SplashDialog.showSplash(m_activity, R.drawable.logo_splash, true);
						Runnable task = new Runnable() {
								@Override
								public void run() {
									SplashDialog.removeSplash();
									m_activity.runOnUiThread(new SplashRunnable(instance));
								}
							};
						Handler handler = new Handler();
						if (SdkMgr.getInst().getChannel().equals("appchina"))
						{
							handler.postDelayed(task, 5000);
						}
						else
						{
							handler.postDelayed(task, 2000);
						}
					}
                }
            });
        }
	}

	/**
	 * Built by initPharosListener and installed into SDKPharos only once SDK init finishes.
	 */
	private PharosListener pharosListener=null;

	/**
	 * Each key is checked on its own, so one result that contains several keys reaches several
	 * native callbacks. Each callback receives the full JSON text, not just its own part.
	 */
	public void initPharosListener() {
		pharosListener = new PharosListener() {
			@Override
			public void onResult(final JSONObject result) {
				if(result.has("policy")) {
					NativeOnPharosProbe(result.toString());
				}

				if(result.has("qos")) {
					NativeOnPharosQos(result.toString());
				}

				if(result.has("server")) {
					NativeOnPharosHarbor(result.toString());
				}
			}
		};
	}

	/**
	 * The outcome arrives asynchronously in loginDone.
	 */
	public void login() {
		Log.d(TAG, "login");
		SdkMgr.getInst().ntLogin();
	}

	/**
	 * The outcome arrives asynchronously in logoutDone.
	 */
	public void logout() {
		Log.d(TAG, "logout");
		SdkMgr.getInst().ntLogout();
	}

	public void openManager() {
		Log.d(TAG, "openManager");
		SdkMgr.getInst().ntOpenManager();
	}

	public void openNearby() {
		Log.d(TAG, "openNearby");
		SdkMgr.getInst().ntOpenNearby();
	}

	public void openEchoes() {
		Log.d(TAG, "openEchoes");
		SdkMgr.getInst().ntOpenEchoes();
	}

	public void switchAccount() {
		Log.d(TAG, "switchAccount");
		SdkMgr.getInst().ntSwitchAccount();
	}

	public void gameSuccessLogin() {
		Log.d(TAG, "gameSuccessLogin");
		SdkMgr.getInst().ntGameLoginSuccess();
	}

	public void uploadUserInfo() {
		Log.d(TAG, "uploadUserInfo");
		SdkMgr.getInst().ntUpLoadUserInfo();
	}

	public void guestBind() {
		Log.d(TAG, "guestBind");
		SdkMgr.getInst().ntGuestBind();
	}

	/**
	 * A null value means no extra ids. updateSdkPids fills the map, and the next regProduct call
	 * consumes it.
	 */
	public static Map<String, String> sdkPids;

	/**
	 * The map is created lazily. A repeated key overwrites the earlier value.
	 */
	public void updateSdkPids(String key, String value) {
		Log.d(TAG, "updateSdkPids");
		if (sdkPids == null) {
			sdkPids = new HashMap<String, String>();
		}
		sdkPids.put(key, value);
	}

	public void clearSdkPids() {
		Log.d(TAG, "clearSdkPids");
		sdkPids = null;
	}

	public void openExitView() {
		Log.d(TAG, "openExitView");
		SdkMgr.getInst().ntOpenExitView();
	}

	/**
	 * Extra ids apply to exactly one registration. For example, after updateSdkPids("a", "1") the
	 * next regProduct passes the map and then nulls the field, so a following regProduct uses the
	 * shorter overload. The field is nulled rather than the map cleared, so the map already handed
	 * over keeps its entries.
	 */
	public void regProduct(String productId, String cpOrderId, float price, int rate) {
		if (sdkPids == null) {
			OrderInfo.regProduct(productId, cpOrderId, price, rate);
		} else {
			OrderInfo.regProduct(productId, cpOrderId, price, rate, sdkPids);
			sdkPids = null;
		}
	}

	public void drpf(final String json) {
		Log.d(TAG, "drpf");
		SdkMgr.getInst().DRPF(json);
	}

	public void showCompactView(final boolean visible) {
		Log.d(TAG, "showCompactView");
		SdkMgr.getInst().ntShowCompactView(visible);
	}

	public void openWebView(final String url) {
		Log.d(TAG, "openWebView");
		SdkMgr.getInst().ntOpenWebView(url);
	}

	public void closeWebView() {
		Log.d(TAG, "closeWebView");
		SdkMgr.getInst().ntCloseWebView();
	}

	public boolean hasLogin() {
		Log.d(TAG, "hasLogin");
		boolean ret = SdkMgr.getInst().hasLogin();
		Log.d(TAG, Boolean.toString(ret));
		return ret;
	}

	/**
	 * For the three cached feature names on the matching channel, the answer comes from
	 * finishInit's snapshot. Any other name, or any other channel, is answered live by SdkMgr.
	 */
	public boolean hasFeature(final String name) {
		Log.d(TAG, "hasFeature");
		String channel = SdkMgr.getInst().getChannel();
		if (channel.equals("iaround"))
		{
			if (name.equals("FEATURE_HAS_MANAGER")) {
				return has_manager_iaround;
			}
			else if (name.equals("FEATURE_HAS_SWITCH_ACCOUNT")) {
				return has_switch_account_iaround;
			}
			else if (name.equals("FEATURE_HAS_NEARBY")) {
				return has_nearby_iaround;
			}
		}

		return SdkMgr.getInst().hasFeature(name);
	}

	/**
	 * A null value becomes "", so native code always receives a string. getIMEI, getIMSI,
	 * getSdkVersion and getAdvertisingId follow the same rule.
	 */
	public String getPropStr(String prop) {
		Log.d(TAG, "getPropStr");
		String ret = SdkMgr.getInst().getPropStr(prop);
		return(ret == null) ? "" : ret;
	}

	public void setPropStr(final String prop, final String value) {
		Log.d(TAG, "setPropStr");
		SdkMgr.getInst().setPropStr(prop, value);
	}

	public void setUserInfo(final String key, final String value) {
		Log.d(TAG, "setUserInfo");
		SdkMgr.getInst().setUserInfo(key, value);
	}

	public int getPropInt(String prop, int defaultValue) {
		Log.d(TAG, "getPropInt");
		return SdkMgr.getInst().getPropInt(prop, defaultValue);
	}

	public void setPropInt(final String prop, final int value) {
		Log.d(TAG, "setPropInt");
		SdkMgr.getInst().setPropInt(prop, value);
	}

	public String getChannel() {
		Log.d(TAG, "getChannel");
		String ret = SdkMgr.getInst().getChannel();
		Log.d(TAG, ret);
		return ret;
	}

	public String getIMEI() {
		String ret = UniSdkUtils.getMobileIMEI(m_activity);
		return (ret == null) ? "" : ret;
	}

	public String getIMSI() {
		String ret = UniSdkUtils.getMobileIMSI(m_activity);
		return (ret == null) ? "" : ret;
	}

	public String getAuthTypeName() {
		Log.d(TAG, "getAuthTypeName");
		return SdkMgr.getInst().getAuthTypeName();
	}

	public String getPlatform() {
		Log.d(TAG, "getPlatform");
		return SdkMgr.getInst().getPlatform();
	}

	public String getSdkVersion(String sdk) {
		Log.d(TAG, "getSdkVersion");
		String ret = SdkMgr.getInst().getSDKVersion(sdk);
		return (ret == null) ? "" : ret;
	}

	public boolean isBinded(String sdk) {
		Log.d(TAG, "isBinded");
		return SdkMgr.getInst().isBinded(sdk);
	}

	public void setFloatBtnVisible(boolean visible) {
		Log.d(TAG, "setFloatBtnVisible");
		SdkMgr.getInst().ntSetFloatBtnVisible(visible);
	}

	public void getAnnouncementInfo() {
		Log.d(TAG, "getAnnouncementInfo");
		SdkMgr.getInst().ntGetAnnouncementInfo();
	}

	public String getPayChannelByPid(String pid) {
		Log.d(TAG, "getPayChannelByPid");
		return SdkMgr.getInst().getPayChannelByPid(pid);
	}

	/**
	 * Builds the order from the caller's fields and submits it. The result comes back through
	 * orderCheckDone.
	 */
	public void pay(String productId, String orderId, String desc, String etc, String currency) {
		Log.d(TAG, "pay");
		OrderInfo oi = new OrderInfo(productId);
		oi.setOrderId(orderId);
		oi.setOrderDesc(desc);
		oi.setOrderEtc(etc);
		oi.setOrderCurrency(currency);
		SdkMgr.getInst().ntCheckOrder(oi);
	}

	public void presentQRCodeScanner(final String extra, final int requestCode) {
		Log.d(TAG, "presentQRCodeScanner");
		SdkMgr.getInst().ntPresentQRCodeScanner(extra, requestCode);
	}

	/**
	 * The outcome reaches native code through onSuccess or onFailure below.
	 */
	public void verifyMobile() {
		Log.d(TAG, "verifyMobile");
		SdkMgr.getInst().ntVerifyMobile(0);
	}

	/**
	 * Each of the five detect methods repeats this one-time setup, so any of them can be called
	 * first.
	 */
	public void resetDetect(){
		// 第一次初始化时设置
		if (!m_is_dctool_init) {
			unisdkdctool.ntInitConfigOfdctool(m_activity, this);
			m_is_dctool_init = true;
		}
		unisdkdctool.ntResetDocument();
	}
    /**
     * Copies the video at the given path into the public Movies collection. On Android 10 and
     * later the copy goes through a pending MediaStore entry. Earlier versions write a new file
     * directly into the public directory and then ask the media scanner to index it.
     */
    public void saveVideoToAlbum(String video)
    {
        int isq = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            isq =1;
        // 文件名
        String filename = "video_"+DateFormat.format("yyyyMMdd_HH_mm_ss", Calendar.getInstance(Locale.getDefault())) + ".mp4";
        // 保存的位置
        File file;
        Uri uri = null;
        if (isq != 0) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DISPLAY_NAME,filename);
            // A pending entry stays hidden from other apps until the flag is cleared once the copy
            // succeeds.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            ContentResolver resolver = m_activity.getContentResolver();
            String status = Environment.getExternalStorageState();
            // Uses the external volume when storage is mounted, and falls back to the internal
            // volume otherwise.
            if(status.equals(Environment.MEDIA_MOUNTED)){
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                uri = resolver.insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, values);
            }
            // On API 29 and later the file is written through the new content URI itself: the
            // row's data column may hold no path, or one the app may not write directly.
            file = null;

        }
        else {
            //Android提供的公有目录存放视频
            File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            //不存在则建立目录
            if (!appDir.exists()) {
                try {
                    appDir.mkdirs();
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.d(TAG, "Cannot create file at:  " + appDir);
                    return;
                }
            }
            file = new File(appDir, filename);
            // A file saved earlier within the same second has the same name, so it is deleted and
            // the copy starts empty.
            if (file.exists())
                file.delete();
            try {
                file.createNewFile();
            }catch (Throwable e) {
                e.printStackTrace();
                Log.d(TAG, "Cannot create file at:  " + appDir);
                return;
            }
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        // Copies in 1 MiB chunks. The loop stops when read returns -1 at end of file.
        byte[] buffer = new byte[1024 * 1024];
        int len = 0;
        try {
            fis = new FileInputStream(video);
            // On Android 10 and later the stream wraps a descriptor from the resolver, and closing
            // the stream closes that descriptor as well.
            fos = (isq != 0) ? new ParcelFileDescriptor.AutoCloseOutputStream(m_activity.getContentResolver().openFileDescriptor(uri, "w"))
                    : new FileOutputStream(file);
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            fis.close();
        }catch (Exception e) {
            e.printStackTrace();
            // Both streams are closed, and a pending entry that holds no copy is removed.
            try {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException ignore) {
            }
            if (uri != null)
                m_activity.getContentResolver().delete(uri, null, null);
            return;
        }

        // Clearing IS_PENDING publishes the finished entry.
        if (isq != 0) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            m_activity.getContentResolver().update(uri, values, null, null);
        }else {
            // Files written directly need a media scan before galleries list them. Below KitKat, a
            // media-mounted broadcast covering all external storage is used instead.
            String fn = file.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(m_activity.getApplicationContext(), new String[]{fn}, null, null);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                Uri uriTmp = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                intent.setData(uriTmp);
                m_activity.sendBroadcast(intent);
            }
        }
    }

	/**
	 * The SDK's replies arrive in onExtendFuncCall, which passes them to NativeOnExtendFunc.
	 */
	public void extendFunc(String jsonstr) {
		SdkMgr.getInst().ntExtendFunc(jsonstr);
	}

	public void startDetect() {
		// 第一次初始化时设置
		if (!m_is_dctool_init) {
			unisdkdctool.ntInitConfigOfdctool(m_activity, this);
			m_is_dctool_init = true;
		}
		unisdkdctool.ntStart();
	}

    /**
     * Initializes the environment library that the nickname and word review runnables call.
     */
    public void startEnvironment(String gameid, String rkey, String host)
	{
		com.netease.environment.EnvManager.initSDK(m_activity, gameid, rkey, host);
	}

	public void setEnvironmentLogEnable(boolean value)
	{
	    com.netease.environment.EnvManager.enableLog(value);
	}

	/**
	 * The review runs on the UI thread; runOnUiThread runs it at once when the caller is already
	 * there. The result comes back through NativeOnReviewResult with the same requestId.
	 */
	public void reviewNickName(String nickName, int requestId)
	{
		m_activity.runOnUiThread(new NicknameReviewRunnable(requestId, nickName));
	}

	/**
	 * Example of the argument mapping: reviewWords("hi", "2", "world", 7) runs reviewWordsV2("2",
	 * "world", "hi") and reports the result under request 7.
	 */
	public void reviewWords(String words, String type, String id, int requestId)
	{
		m_activity.runOnUiThread(new WordReviewRunnable(requestId, words, type, id));
	}

	/**
	 * Runs on the UI thread. The callback is called with reqCode whatever the outcome.
	 */
	public void encodePNGImage(String inpng, String outpng, String reqCode)
	{
		m_activity.runOnUiThread(new EncodePNGRunnable(inpng, outpng, reqCode));
	}

	/**
	 * The authority is built lazily as the package name plus ".provider". FileProvider accepts
	 * only an authority declared in the app manifest with a path covering the file, and throws
	 * otherwise.
	 */
	private String FILE_PROVIDER = null;

	/**
	 * From Android 7 on, returns a content URI from FileProvider. Older versions return a plain
	 * file URI.
	 */
	private Uri getUriFromFile(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (FILE_PROVIDER == null)
				FILE_PROVIDER = m_activity.getPackageName() + ".provider";
			return FileProvider.getUriForFile(m_activity, FILE_PROVIDER, file);
		} else {
			return Uri.fromFile(file);
		}
	}

	/**
	 * Clearing IS_PENDING makes an entry inserted as pending visible to other apps.
	 */
	private void publishPendingItem(Uri uri) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.IS_PENDING, 0);
		m_activity.getContentResolver().update(uri, values, null, null);
	}

	/**
	 * Asks the media scanner to index one file path. Below KitKat, it broadcasts a rescan of all
	 * external storage instead.
	 */
	private void notifyMediaStore(String fn)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			MediaScannerConnection.scanFile(m_activity.getApplicationContext(), new String[]{fn}, null, null);
		} else {
			Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
			Uri uriTmp = Uri.parse("file://" + Environment.getExternalStorageDirectory());
			intent.setData(uriTmp);
			m_activity.sendBroadcast(intent);
		}
	}


	/**
	 * Re-encodes the photo at the given path as a JPEG in the public Pictures collection. It
	 * returns at once, with nothing created, when the source file is absent. Both API branches end
	 * up with a write descriptor, so the encoding step below is the same for both.
	 */
	public void savePhotoToAlbum(String photo) {
		File picture = new File(photo);
		if (!picture.exists())
			return;
		int isq = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			isq = 1;
		// 文件名
		String filename = "image_" + DateFormat.format("yyyyMMdd_HH_mm_ss", Calendar.getInstance(Locale.getDefault())) + ".jpg";
		// 保存的位置
		File file = null;
		Uri uri = null;
		ParcelFileDescriptor pfd = null;
		if (isq != 0) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DISPLAY_NAME,filename);
			values.put(MediaStore.Images.Media.IS_PENDING, 1);
			ContentResolver resolver = m_activity.getContentResolver();
			String status = Environment.getExternalStorageState();
			if(status.equals(Environment.MEDIA_MOUNTED)){
				uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
 			else {
				uri = resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
			}
			try {
				pfd = m_activity.getContentResolver().openFileDescriptor(uri, "w");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		else
		{
			//存放照片的文件夹
			File saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			//不存在则建立目录
			if (!saveDir.exists()) {
				try {
					saveDir.mkdirs();
				} catch (Throwable e) {
					Log.d(TAG, "fail to create jpeg file -> " + saveDir.getAbsolutePath());
					return;
				}
			}
			file = new File(saveDir, filename);
			if (file.exists())
				file.delete();
			try {
				file.createNewFile();
			}catch (Throwable e) {
				Log.d(TAG, "fail to create jpeg file -> " + saveDir.getAbsolutePath());
				return;
			}

			// Even the direct-file branch writes through a URI and the content resolver, so both
			// branches share the descriptor path below.
			uri = getUriFromFile(file);
			try {
				pfd = m_activity.getContentResolver().openFileDescriptor(uri, "w");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		//读取文件，获取bitmap
		Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
		// The retry decodes at half width and half height, so a 4000x3000 source becomes
		// 2000x1500, a quarter of the pixels.
		if (null == bitmap) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
		}
		if (bitmap == null) {
			// Nothing is written: the descriptor is closed and the empty entry or file removed.
			try {
				if (pfd != null)
					pfd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (isq != 0)
				m_activity.getContentResolver().delete(uri, null, null);
			else
				file.delete();
			return;
		}

		//写bitmap到新文件中
		try {
			// Closing the stream also closes the descriptor.
			FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
			// Always writes JPEG at quality 90, whatever format the source was.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();


		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// On Android 10 and later the pending entry is published; earlier versions scan the new
		// file instead.
		if (isq != 0) {
			publishPendingItem(uri);
		}else {
			String fn = file.getAbsolutePath();
			notifyMediaStore(fn);
		}

	}

	/**
	 * These four queries return asynchronously. The matching QueryFriendListener callbacks below
	 * turn each AccountInfo into JSON for native code.
	 */
	public void queryFriendList() {
		SdkMgr.getInst().ntQueryFriendList();
	}

	public void queryFriendListInGame() {
		SdkMgr.getInst().ntQueryFriendListInGame();
	}

	public void queryAvailableInvitees() {
		SdkMgr.getInst().ntQueryAvailablesInvitees();
	}

	public void queryMyAccount() {
		SdkMgr.getInst().ntQueryMyAccount();
	}

	/**
	 * Flattens a flat JSON object into a string map. Android's getString coerces non-string
	 * values, so {"level":5} becomes "level" -> "5". If the JSON is invalid, the event is still
	 * tracked with whatever keys were read before the failure, which is none when the constructor
	 * throws.
	 */
	public void adTrackEvent(String name, String args) {
		Map<String, String> parameters = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(args);
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String k = it.next();
				parameters.put(k, json.getString(k));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AdvertMgr.getInst().trackEvent(name, parameters, null);
	}

	public void trackCustomEvent(String channel, String args) {
		SdkMgr.getInst().ntTrackCustomEvent(channel, args);
	}

	public void displayAchievement() {
		SdkMgr.getInst().ntDisplayAchievement();
	}

	public void updateAchievement(String achId, int step) {
		SdkMgr.getInst().ntUpdateAchievement(achId, step);
	}

	public void setDetectPropKeyValue(String k, String v) {
		// 第一次初始化时设置
		if (!m_is_dctool_init) {
			unisdkdctool.ntInitConfigOfdctool(m_activity, this);
			m_is_dctool_init = true;
		}
		unisdkdctool.ntSetProp(k, v);
	}

	/**
	 * Each known property name maps to its own dctool setter. An unknown name is silently ignored
	 * after the one-time setup.
	 */
	public void setDetectPropStr(String prop, String val) {
		// 第一次初始化时设置
		if (!m_is_dctool_init) {
			unisdkdctool.ntInitConfigOfdctool(m_activity, this);
			m_is_dctool_init = true;
		}
		if (prop.equals("Product")) {
			unisdkdctool.ntSetProduct(val);
		} else if (prop.equals("GroupId")) {
			unisdkdctool.ntSetGroupId(val);
		} else if (prop.equals("ServerName")) {
			unisdkdctool.ntSetServerName(val);
		} else if (prop.equals("ChannelName")) {
			unisdkdctool.ntSetChannelName(val);
		} else if (prop.equals("StartType")) {
			unisdkdctool.ntSetStartType(val);
		} else if (prop.equals("UserName")) {
			unisdkdctool.ntSetUserName(val);
		} else if (prop.equals("ServerIP")) {
			unisdkdctool.ntSetServerIP(val);
		} else if (prop.equals("ServerListURL")) {
			unisdkdctool.ntSetServerListURL(val);
		} else if (prop.equals("PatchListURL")) {
			unisdkdctool.ntSetPatchListURL(val);
		} else if (prop.equals("PatchURL")) {
			unisdkdctool.ntSetPatchURL(val);
		} else if (prop.equals("SaURL")) {
			unisdkdctool.ntSetSaURL(val);
		} else if (prop.equals("RegionURL")) {
			unisdkdctool.ntSetRegionURL(val);
		} else if (prop.equals("UploadURL")) {
			unisdkdctool.ntSetUploadURL(val);
		} else if (prop.equals("Os")) {
			unisdkdctool.ntSetOs(val);
		} else if (prop.equals("OsVersion")) {
			unisdkdctool.ntSetOsVersion(val);
		} else if (prop.equals("MobileType")) {
			unisdkdctool.ntSetMobileType(val);
		} else if (prop.equals("NetworkType")) {
			unisdkdctool.ntSetNetworkType(val);
		}

	}

	/**
	 * Flags count as true for any nonzero value, so 2 turns LogOpen on. Unknown names are ignored.
	 */
	public void setDetectPropInt(String prop, int val) {
		// 第一次初始化时设置
		if (!m_is_dctool_init) {
			unisdkdctool.ntInitConfigOfdctool(m_activity, this);
			m_is_dctool_init = true;
		}
		if (prop.equals("LogOpen")) {
			unisdkdctool.ntSetLogOpen(val != 0);
		} else if (prop.equals("Scene")) {
			unisdkdctool.ntSetScene(val);
		} else if (prop.equals("ServerPort")) {
			unisdkdctool.ntSetServerPort(val);
		} else if (prop.equals("Region")) {
			unisdkdctool.ntSetRegion(val);
		} else if (prop.equals("ChannelSDKInitial")) {
			unisdkdctool.ntSetChannelSDKInitial(val != 0);
		} else if (prop.equals("ChannelSDKSignIn")) {
			unisdkdctool.ntSetChannelSDKSignIn(val != 0);
		} else if (prop.equals("ChannelSDKPayment")) {
			unisdkdctool.ntSetChannelSDKPayment(val != 0);
		}
	}

    public String getAdvertisingId() {
		String ret = AdvertMgr.getInst().getPropStr("ANDROID_ADVERTISING_ID");
		return (ret== null) ? "" : ret;
	}

    /**
     * The listener must be built before it is handed to setDownloadCallback; otherwise a null
     * callback would be registered.
     */
    public void initOrbit() {
        if(!orbit_is_init) {

        	initDownloadListener();

			Log.d(TAG ,"InitOrbit" );
            SdkMgr.getDLInst().setContext(m_activity);
			SdkMgr.getDLInst().setDownloadCallback(downloadListener);

			orbit_is_init = true;
        }
    }
	private DownloadListener downloadListener=null;
	private void initDownloadListener() {
		if (downloadListener == null) {
			// Progress values are converted with String.valueOf, so a numeric progress of 42
			// reaches native code as "42". If a key is missing, get throws, the exception is
			// logged, and nothing is sent.
			downloadListener = new DownloadListener() {
				@Override
				public void onProgress(JSONObject result) {
					try {
						String filepath = String.valueOf(result.get("filepath"));
						String progress = String.valueOf(result.get("progress"));
						NativeOnDownloadProgress(filepath, progress);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinish(JSONObject result) {
					try {
						// Going through String.valueOf lets code arrive as either a number or a
						// numeric string. parseBoolean yields true only for "true" in any letter
						// case, so any other finished value counts as false.
						int code = Integer.parseInt(String.valueOf(result.get("code")));
						boolean finished = Boolean.parseBoolean(String.valueOf(result.get("finished")));
						String filepath = String.valueOf(result.get("filepath"));

						if (result.has("error")) {
							String error = String.valueOf(result.get("error"));
							Log.d(TAG, "Orbit Download Failed: " + filepath + ", " + error);
						}

						Log.d(TAG, "Orbit Download Finished: " + filepath + ", " + code);

						// Paths registered by invokeDownload are reported once and then dropped
						// from the set. Any other finished path goes to NativeOnDownloadFinish.
						if (downloadFilePaths.contains(filepath)) {
							downloadFilePaths.remove(filepath);
							NativeOnDownloadTaskResult(filepath, code);
						} else {
							NativeOnDownloadFinish(filepath, code, finished);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		}
	}

    /**
     * The three download entry points pass the JSON through unchanged. The request itself selects
     * the operation, the way invokeDownload sets methodId.
     */
    public void startDownload(String jsonString) {
        Log.d(TAG, "startDownload");
		SdkMgr.getDLInst().extendFunc(jsonString);
    }

    public void cancelDownload(String jsonString) {
        Log.d(TAG, "cancelDownload");
		SdkMgr.getDLInst().extendFunc(jsonString);
    }

    public void downloadExtendFunc(String jsonString) {
        Log.d(TAG, "downloadExtendFunc");
		SdkMgr.getDLInst().extendFunc(jsonString);
    }

	// Download file
	public void invokeDownload(String projectid, String downloadid, String url, String path, String size, String md5)
	{
		Log.d(TAG, "invokeDownload");
		if (!orbit_is_init) {
			initOrbit();
		}

		JSONObject json = new JSONObject();
		JSONObject json2 = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			json.put("methodId", "download");
			json.put("projectid", projectid);
			// Every request uses these fixed settings, for example threadnum "3". Only projectid
			// and downloadid come from the caller.
			json.put("wifionly", false);
			json.put("logopen", "true");
			json.put("oversea", "0");
			json.put("downloadid", downloadid);
			json.put("threadnum", "3");
			json.put("notusecdn", "false");

			json2.put("targeturl", url);
			json2.put("filepath", path);
			json2.put("size", size);
			json2.put("md5", md5);


			array.put(json2);
			json.put("downfile", array);
		}
		catch (JSONException e) {
			e.printStackTrace();
			// When the JSON cannot be built, the path is not registered and nothing is sent.
			return;
		}

		// Registering the path before submitting means even a very fast finish callback finds it
		// in the set and is routed as a task result.
		downloadFilePaths.add(path);
		SdkMgr.getDLInst().extendFunc(json.toString());
	}

	/**
	 * The SDK's result is handed back through createQRCodeDone to NativeOnCreateQRCodeCallback.
	 */
	public void createQRCode(String content, int width, int height, final String reqCode) {
		Log.d(TAG, "createQRCode");
		SdkMgr.getInst().ntCreateQRCode(content, width, height, reqCode);
	}

	public void scanQRCode(String extra) {
		Log.d(TAG, "scanQRCode");
		SdkMgr.getInst().ntScannerQRCode(extra);
	}

	/**
	 * Ids are split on runs of whitespace, so "a  b c" gives [a, b, c], while a leading space adds
	 * an empty first id. Without the feature, nothing is sent and no callback follows.
	 */
	public void queryProductInfo(final String itemtype, final String itemlist) {
		Log.d(TAG, "queryProductInfo");

		if (SdkMgr.getInst().hasFeature("FEATURE_HAS_QUERYSKUDETAILS")) {
			String[] idArr = itemlist.split("\\s+");

			List<String> idList = new ArrayList<String>();

			for (String id : idArr) {
				idList.add(id);
			}

			SdkMgr.getInst().ntQuerySkuDetails(itemtype, idList);
		}
	}

	// 返回多个 dns, 用逗号隔开
	public  String getDnsNameserver() {
        Log.d(TAG, "getDnsNameserver");
		// android 8.0 及以上不获取 dns
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return "";
		}

		String[] props = {"net.dns1", "net.dns2"};

		ArrayList<String> nameservers = new ArrayList<String>();

		try {
			// SystemProperties is not public API, so it is reached by reflection. Any failure
			// there, such as a missing class or a denied call, returns "".
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
			for (int i = 0; i < props.length; i++) {
				String p = (String) get.invoke(null, props[i]);

				// Accepts four dot-separated digit groups (values are not range-checked) or
				// lower-case hex groups separated by colons, such as "fe80::1". An empty property
				// fails both patterns. A duplicate is kept once, so equal dns1 and dns2 produce a
				// single entry.
				if ((p != null) && (p.matches("^\\d+(\\.\\d+){3}$") || p.matches("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$"))) {
					if (!nameservers.contains(p)) {
						nameservers.add(p);
					}
				}
			}
		}
		catch (Exception e) {
			return "";
		}

		StringBuilder joined = new StringBuilder();
		int len = nameservers.size();
		if (len > 0) {
			for (int i = 0; i < nameservers.size() - 1; i++) {
				joined.append(nameservers.get(i));
				joined.append(',');
			}
			joined.append(nameservers.get(len - 1));
		}

		return joined.toString();
	}

	public boolean isDarenUpdated() {
		return SdkMgr.getInst().ntHasNotification();
	}

	/**
	 * Forwards the pause to the SDK, then records an ON_PAUSE advert event with one empty-valued
	 * parameter. onResume does the same with ON_RESUME.
	 */
	public void OnPause() {
		Log.d(TAG, "native activity onPause");
		SdkMgr.getInst().handleOnPause();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("facebook", "");
        AdvertMgr.getInst().trackEvent("ON_PAUSE", parameters, null);
	}

	public void onStart() {
		Log.d(TAG, "native activity onStart");
		SdkMgr.getInst().handleOnStart();
	}

	public void onRestart() {
		Log.d(TAG, "native activity onRestart");
		SdkMgr.getInst().handleOnRestart();
	}

	public void onStop() {
		Log.d(TAG, "native activity onStop");
		SdkMgr.getInst().handleOnStop();
	}

	/**
	 * Only one channel tells the SDK to exit on destroy; for every other channel this method only
	 * logs.
	 */
	public void onDestroy() {
		Log.d(TAG, "native activity onDestroy");

		if( "huawei".equals(SdkMgr.getInst().getChannel())) {
			SdkMgr.getInst().exit();
		}
	}

	public void onResume() {
		Log.d(TAG, "native activity onResume");
		SdkMgr.getInst().handleOnResume();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("facebook", "");
        AdvertMgr.getInst().trackEvent("ON_RESUME", parameters, null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "native activity onActivityResult");
		SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "native activity onWindowFocusChanged");
		SdkMgr.getInst().handleOnWindowFocusChanged(hasFocus);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "native activity onConfigurationChanged");
		SdkMgr.getInst().handleOnConfigurationChanged(newConfig);
	}

	public void onNewIntent(Intent intent) {
		Log.d(TAG, "native activity onNewIntent");
		SdkMgr.getInst().handleOnNewIntent(intent);
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "native activity onSaveInstanceState");
		SdkMgr.getInst().handleOnSaveInstanceState(outState);
	}

	public void onBackPressed() {
		Log.d(TAG, "native activity onBackPressed");
		SdkMgr.getInst().handleOnBackPressed();
	}

	/**
	 * When the SDK has the KEY_EVENT feature, the event is copied into SDK properties and true is
	 * returned; otherwise it returns false and copies nothing. Times are long values, so they go
	 * in as strings, and a null device gives "" and 0. Product and vendor ids come from device
	 * methods that need KitKat.
	 */
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		boolean hasKeyEvent = SdkMgr.getInst().hasFeature("KEY_EVENT");

		if (hasKeyEvent) {
			SdkMgr.getInst().setPropStr("KEY_EVENT_DOWN_TIME", String.valueOf(keyEvent.getDownTime()));
			SdkMgr.getInst().setPropStr("KEY_EVENT_EVENT_TIME", String.valueOf(keyEvent.getEventTime()));
			SdkMgr.getInst().setPropInt("KEY_EVENT_ACTION", keyEvent.getAction());
			SdkMgr.getInst().setPropInt("KEY_EVENT_CODE", keyEvent.getKeyCode());
			SdkMgr.getInst().setPropInt("KEY_EVENT_REPEAT", keyEvent.getRepeatCount());
			SdkMgr.getInst().setPropStr("KEY_EVENT_DEVICE_NAME", (keyEvent.getDevice() != null) ? keyEvent.getDevice().getName() : "");

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				SdkMgr.getInst().setPropInt("KEY_EVENT_DEVICE_PRODUCTID", (keyEvent.getDevice() != null) ? keyEvent.getDevice().getProductId() : 0);
				SdkMgr.getInst().setPropInt("KEY_EVENT_DEVICE_VENDORID", (keyEvent.getDevice() != null) ? keyEvent.getDevice().getVendorId() : 0);
			}

			return true;
		}

		return false;
	}

	/**
	 * Same scheme as dispatchKeyEvent. The float coordinates are stored as strings, because only
	 * string and int setters are used.
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
		boolean hasMotionEvent = SdkMgr.getInst().hasFeature("MOTION_EVENT");

		if (hasMotionEvent) {
			SdkMgr.getInst().setPropStr("MOTION_EVENT_DOWN_TIME", String.valueOf(motionEvent.getDownTime()));
			SdkMgr.getInst().setPropStr("MOTION_EVENT_EVENT_TIME", String.valueOf(motionEvent.getEventTime()));
			SdkMgr.getInst().setPropInt("MOTION_EVENT_ACTION", motionEvent.getAction());
			SdkMgr.getInst().setPropStr("MOTION_EVENT_X", String.valueOf(motionEvent.getX()));
			SdkMgr.getInst().setPropStr("MOTION_EVENT_Y", String.valueOf(motionEvent.getY()));
			SdkMgr.getInst().setPropInt("MOTION_EVENT_META_STATE", motionEvent.getMetaState());
			SdkMgr.getInst().setPropStr("MOTION_EVENT_DEVICE_NAME", (motionEvent.getDevice() != null) ? motionEvent.getDevice().getName() : "");

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				SdkMgr.getInst().setPropInt("MOTION_EVENT_DEVICE_PRODUCTID", (motionEvent.getDevice() != null) ? motionEvent.getDevice().getProductId() : 0);
				SdkMgr.getInst().setPropInt("MOTION_EVENT_DEVICE_VENDORID", (motionEvent.getDevice() != null) ? motionEvent.getDevice().getVendorId() : 0);
			}

			return true;
		}

		return false;
	}

	/**
	 * Every status reaches NativeOnLoginDoneWithDetail, while status 0 also calls NativeOnLogin
	 * first. On success, native code therefore receives two calls in that order.
	 */
	@Override
	public void loginDone(int status) {
		Log.d(TAG, "login code:" + status+ " current thread:"+Thread.currentThread().getId());
		if (status == 0) {
			Log.d(TAG, "LOGIN_SUCCESS"
					+ "\nuid:" + SdkMgr.getInst().getPropStr("UIN"));
			NativeOnLogin();
		} else if (status == 1) {
			Log.d(TAG, "用户取消登录");
		} else if (status == 2) {
			Log.d(TAG, "用户名或者密码错误");
		} else if (status == 3) {
			Log.d(TAG, "网络不可用");
		} else if (status == 4) {
			Log.d(TAG, "sdk服务器错误导致无法登录");
		} else if (status == 5) {
			Log.d(TAG, "网络超时");
		} else if (status == 6) {
			Log.d(TAG, "sdk还未初始化");
		} else if (status == 11) {
			Log.d(TAG, "需要游戏服二次确认");
		} else {
			Log.d(TAG, "未知错误");
		}

		NativeOnLoginDoneWithDetail(status);
	}

	/**
	 * Native code is told of a logout for status 0 and also for status 3. Other statuses are only
	 * logged.
	 */
	@Override
	public void logoutDone(int status) {
		Log.d(TAG, "logout code:" + status + " current thread:"+Thread.currentThread().getId());
		if (status == 0) {
			Log.d(TAG, "LOGOUT_SUCCESS");
			NativeOnLogout();
		} else if (status == 1) {
			Log.d(TAG, "退出失败");
		} else if (status == 2) {
			Log.d(TAG, "还未登录");
		} else if (status == 3) {
			Log.d(TAG, "由于token过期导致登录失效,需要cp重新登录");
			NativeOnLogout();
		} else {
			Log.d(TAG, "退出失败");
		}
	}

	/**
	 * Statuses 1 and 2 are logged as success and all others as failure. Native code receives the
	 * raw status in every case, so status 3, for example, reaches NativeOnPaymentClosed(orderId,
	 * 3).
	 */
	@Override
	public void orderCheckDone(OrderInfo oi) {
		if (2 == oi.getOrderStatus() || 1 == oi.getOrderStatus()) {
			Log.d(TAG, "PAY_SUCCESS"
					+ "\norder:" + oi.getOrderId()
					+ "\ndone:" + oi.getOrderStatus()
					+ "\nerr:" + oi.getOrderErrReason()
					+ "\norderChannel:" + oi.getPayChannel()
			);
		} else if (oi.getOrderStatus() == 0) {
			Log.d(TAG, "PAY_FAIL:" + oi.getOrderErrReason());
		} else if (3 == oi.getOrderStatus()) {
			Log.d(TAG, "PAY_FAIL:" + oi.getOrderErrReason());
		} else if (7 == oi.getOrderStatus()) {
			Log.d(TAG, "PAY_FAIL:" + oi.getOrderErrReason());
		} else if (8 == oi.getOrderStatus()) {
			Log.d(TAG, "PAY_FAIL:" + oi.getOrderErrReason());
		} else {
			Log.d(TAG, "PAY_FAIL");
		}

        NativeOnPaymentClosed(oi.getOrderId(), oi.getOrderStatus());
	}

	@Override
	public void orderConsumeDone(OrderInfo orderInfo)
	{
		
	}

    // ------------------------ web view ----------------------
    @Override
    public void OnWebViewNativeCall(String jsonstr, String callbackid) {
        NativeOnWebViewCallback(jsonstr, callbackid);
    }

    @Override
	public void continueGame() {

	}

	// --------------- unisdk social --------------------
	@Override
	public void onQueryRankFinished(List<AccountInfo> list) {
		Log.d(TAG, "queryRankFinished, count: " + list.size());
	}
	
	@Override
	public void onUpdateRankFinished(boolean success) {
		
	}

    /**
     * Each AccountInfo is converted with obj2Json into one JSON array; an empty list is sent as
     * "[]". The two list callbacks below and onQueryMyAccountFinished use the same conversion.
     */
    @Override
    public void onQueryFriendListFinished(List<AccountInfo> infoList) {
		JSONArray arr = new JSONArray();
		for(AccountInfo ai : infoList) {
			JSONObject obj = AccountInfo.obj2Json(ai);
			arr.put(obj);
		}

        NativeOnQueryFriendListCallback(arr.toString());
    }

	@Override
	public void onInviteFriendListFinished(List<String> list) {
		
	}

	@Override
	public void onApplyFriendFinished(boolean success) {
		
	}
	
	@Override
	public void onUpdateAchievement(boolean success) {
		
	}

	//最近邀请我的人
	@Override
	public void onInviterListFinished(List<AccountInfo> list) {

	}

	//可邀请的人
	@Override
	public void onQueryAvailablesInviteesFinished(List<AccountInfo> infoList) {
		JSONArray arr = new JSONArray();

		for(AccountInfo ai : infoList) {
			JSONObject obj = AccountInfo.obj2Json(ai);
			arr.put(obj);
		}

		NativeOnQueryAvailableInviteesCallback(arr.toString());
	}

	@Override
	public void onQueryFriendListInGameFinished(List<AccountInfo> infoList) {
		JSONArray arr = new JSONArray();
		for(AccountInfo ai : infoList) {
			JSONObject obj = AccountInfo.obj2Json(ai);
			arr.put(obj);
		}

		NativeOnQueryFriendListInGameCallback(arr.toString());
	}

	@Override
	public void onQueryMyAccountFinished(AccountInfo accountInfo) {

		JSONObject obj = AccountInfo.obj2Json(accountInfo);

		NativeOnQueryMyAccountCallback(obj.toString());
	}

    // -------------------------- exit -----------------------------
    @Override
    public void exitApp() {
        SdkMgr.getInst().exit();
        m_activity.finish();
        Platform.Exit();
    }

    @Override
    public void onOpenExitViewFailed() {
        NativeOnOpenExitViewFail();
    }

    // -------------- dctool uploadID -------------
    @Override
    public void onUploadID(final String uploadID) {
        // uploadID 返回成功。
        Log.d(TAG, "MainActivity Sample get uploadId: " + uploadID);
    }
	/**
	 * 手机验证结果回调，此时没有错误信息，只是一个结果
	 */
	@Override
	public void onSuccess(int event, String message) {
        // Empty code and message strings tell native code the verification succeeded.
        NativeOnMobileVerify("", "");
	}

	/**
	 * 手机验证结果回调，此时如果有错误信息，会返回给cp
	 */
	@Override
	public void onFailure(int code, String msg) {
        // The failure code is sent as decimal text, so code 1001 arrives as "1001", which native
        // code can tell apart from the empty success code.
        NativeOnMobileVerify(Integer.toString(code), msg);
	}
	//================协议确认==========================
	@Override
	public void onProtocolFinish(int code) {
        NativeOnProtocolFinish(code);
	}

	// =============== sku ========================
	@Override
	public void querySkuDetailsFinished(List<SkuDetailsInfo> skuDetailsList) {
		// Each SkuDetailsInfo becomes one element of a JSON array. An empty result is sent as
		// "[]".
		JSONArray arr = new JSONArray();
		for(SkuDetailsInfo sdi : skuDetailsList) {
			JSONObject obj = SkuDetailsInfo.obj2Json(sdi);
			arr.put(obj);
		}

		NativeOnQuerySkuDetailCallback(arr.toString());
	}

	// =============== joystick ========================
	
	@Override
	public void onKeyDown(int arg0, PadEvent arg1) {
		
	}

	@Override
	public void onKeyPressure(int arg0, float arg1, PadEvent arg2) {
		
	}

	@Override
	public void onKeyUp(int arg0, PadEvent arg1) {
		
	}

	@Override
	public void onLeftStick(float arg0, float arg1, PadEvent arg2) {
		
	}

	@Override
	public void onRightStick(float arg0, float arg1, PadEvent arg2) {
		
	}

	@Override
	public void onStateEvent(PadEvent arg0) {

	}

	/**
	 * Implemented in the library loaded by the static block. The constructor calls
	 * NativeRegisterClass before any of the other native methods are used.
	 */
	public static native void NativeRegisterClass();

	public static native void NativeOnInitialized();

	public static native void NativeOnLogin();

	public static native void NativeOnLogout();

	public static native void NativeOnPaymentClosed(String orderId, int status);

    /**
     * The first parameter receives the downloaded file's path, taken from the progress result's
     * filepath key.
     */
    public static native void NativeOnDownloadProgress(String url, String progress);

    /**
     * Receives finished downloads whose path invokeDownload did not register. Registered paths go
     * to NativeOnDownloadTaskResult instead.
     */
    public static native void NativeOnDownloadFinish(String filepath, int code, boolean finished);

	public static native void NativeOnDownloadTaskResult(String filepath, int code);

	public static native void NativeOnQueryFriendListCallback(String json);

    public static native void NativeOnJoystickEvent(int key, float val, float type);

    public static native void NativeOnWebViewCallback(String jsonstr, String callbackid);

    public static native void NativeOnExtendFunc(String jsonstr);

    public static native void NativeOnOpenExitViewFail();

    public static native void NativeOnCreateQRCodeCallback(String jsonstr);

    public static native void NativeOnScanQRCodeCallback(String jsonstr);

    public static native void NativeOnMobileVerify(String code, String msg);

    public static native void NativeOnProtocolFinish(int code);

	public static native void NativeOnLoginDoneWithDetail(int code);

	public static native void NativeOnQueryAvailableInviteesCallback(String json);

	public static native void NativeOnQueryFriendListInGameCallback(String json);

	public static native void NativeOnQueryMyAccountCallback(String json);

	public static native void NativeOnQuerySkuDetailCallback(String json);

	public static native void NativeOnDarenUpdated();

	public static native void NativeOnEncodePNGCallback(String reqCode);

	/**
	 * requestId is the value the caller gave to reviewNickName or reviewWords.
	 */
	public static native void NativeOnReviewResult(int requestId, String result);

    /**
     * Each of the three Pharos callbacks receives the full result JSON. Which ones fire depends on
     * the keys the result contains.
     */
    public static native void NativeOnPharosProbe(String json);
    public static native void NativeOnPharosQos(String json);
    public static native void NativeOnPharosHarbor(String json);

    /**
     * Wraps the code and result as, for example, {"code":0,"result":"abc"}. Putting a null result
     * removes the key, giving {"code":0}. If the JSON cannot be built, an empty string is sent
     * instead.
     */
    @Override
    public void codeScannerFinish(final int code, final String result) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("result", result);
        }
        catch(JSONException e) {
            NativeOnScanQRCodeCallback("");
            return;
        }

        NativeOnScanQRCodeCallback(obj.toString());
    }

    @Override
    public void createQRCodeDone(final String result) {
        NativeOnCreateQRCodeCallback(result);
    }

    @Override
    public void onExtendFuncCall(final String jsonstr) {
        NativeOnExtendFunc(jsonstr);
    }

	@Override
	public void onIsDarenUpdated(final boolean hadNotification) {
		NativeOnDarenUpdated();
	}
}
