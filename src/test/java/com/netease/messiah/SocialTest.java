/*
 * Robolectric tests for Social: share requests go in as JSON or arguments, and the test checks the
 * ShareInfo objects the SdkMgr test double records. Refusals and SDK results are read back as
 * "Social" NativeOnShareEnd calls in the Engine log. Each test resets both Engine and SdkMgr, then
 * builds MainActivity and reads the singletons. Platform support comes from SdkMgr "PLATFORM_*"
 * properties or from installed packages.
 */
package com.netease.messiah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import libgame.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    MainActivity act;
    Social s;
    SdkMgr sdk;

    @Before
    public void start() {
        Engine.reset();
        // SdkMgr keeps recorded shares and properties across tests unless reset here.
        SdkMgr.reset();
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        s = Social.getInstance();
        sdk = SdkMgr.getInst();
    }

    /**
     * The most recently recorded share. It throws if none has been recorded.
     */
    ShareInfo last() { return sdk.shares.get(sdk.shares.size() - 1); }

    /**
     * Writes a real all-black PNG of the given size to the cache directory, so scaling can be
     * checked against exact pixel sizes.
     */
    String img(int w, int h) throws Exception {
        File f = new File(act.getCacheDir(), w + "x" + h + ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    /**
     * Takes alternating keys and values and builds a flat JSON object string from them.
     */
    static String json(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o.toString();
    }

    void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(act.getPackageManager()).installPackage(p);
    }

    /**
     * A refusal is reported as a NativeOnShareEnd call with the platform type and code 999.
     */
    void assertRefused(int type) {
        Engine.Call c = Engine.last("Social", "NativeOnShareEnd");
        assertEquals(type, c.arg(0));
        assertEquals(999, c.arg(1));
    }

    @Test
    public void shareReachesTheSdkAndItsResultTheEngine() throws Exception {
        sdk.setPropStr("PLATFORM_Weixin", "1");
        // Weixin is enabled by its property. The message fills both text and description, and the
        // share is recorded on channel 102.
        s.share(Social.SOCIAL_WEIXIN, json("title", "T", "message", "M", "link", "http://a/b", "cycle", "TRUE"));
        ShareInfo i = last();
        assertEquals(102, i.getShareChannel());
        assertEquals("T M M http://a/b", i.getTitle() + " " + i.getText() + " " + i.getDesc() + " " + i.getLink());
        sdk.setPropStr("NT_CALLBACK_MESSAGE", "done");
        sdk.getListener(OnShareListener.class).onShareFinished(true);
        assertArrayEquals(new Object[]{0, 0, "done"}, Engine.last("Social", "NativeOnShareEnd").args);
        // With no callback message, a failed share reports -1 and an empty string instead of null.
        sdk.setPropStr("NT_CALLBACK_MESSAGE", null);
        sdk.getListener(OnShareListener.class).onShareFinished(false);
        assertArrayEquals(new Object[]{0, -1, ""}, Engine.last("Social", "NativeOnShareEnd").args);
    }

    @Test
    public void unsupportedOrMissingPlatformsAreRefusedWith999() throws Exception {
        // LINE, WhatsApp and the unknown type 99 are always refused. Weixin and Facebook are
        // refused here because neither the property nor the app is present.
        for (int type : new int[]{Social.SOCIAL_LINE, Social.SOCIAL_WHATSAPP, 99, Social.SOCIAL_WEIXIN, Social.SOCIAL_FACEBOOK}) {
            s.share(type, json("message", "m"));
            assertRefused(type);
            s.shareToFriend(type, "t", "m", "", "", "", false);
            assertRefused(type);
        }
        // Five types, each through both share and shareToFriend, make 10 refusals.
        assertEquals(10, Engine.count("Social", "NativeOnShareEnd"));
        install("com.facebook.katana");
        // The QQ flag is accepted as "true" as well as "1". With Facebook installed, neither share
        // adds a refusal, and both are recorded.
        sdk.setPropStr("PLATFORM_QQ", "true");
        s.share(Social.SOCIAL_FACEBOOK, json("message", "m"));
        s.shareToFriend(Social.SOCIAL_QQ, "t", "m", "", "", "", true);
        assertEquals(10, Engine.count("Social", "NativeOnShareEnd"));
        assertEquals(108, sdk.shares.get(0).getShareChannel());
        assertEquals(106, last().getShareChannel());
    }

    @Test
    public void imagesGetThumbnailsAndTheCapAndTheTypeIsChosen() throws Exception {
        sdk.setPropStr("PLATFORM_Weibo", "1");
        // Image size checks: 2560x1440 is halved to 1280x720, and the thumbnail is scaled to width
        // 150, so 150 × 720 / 1280 = 84.
        s.shareToFriend(Social.SOCIAL_SINA_WEIBO, "t", "m", img(2560, 1440), "", "", false);
        Bitmap b = last().getShareBitmap(), th = last().getShareThumb();
        assertEquals("1280x720 150x84", b.getWidth() + "x" + b.getHeight() + " " + th.getWidth() + "x" + th.getHeight());
        String small = img(100, 200);
        // The 100x200 image with a link gets no full bitmap. Its thumbnail has height 150, so
        // width 75.
        s.share(Social.SOCIAL_SINA_WEIBO, json("imgpath", small, "link", "l"));
        assertNull(last().getShareBitmap());
        assertEquals(75, last().getShareThumb().getWidth());
        install("com.facebook.katana");
        s.share(Social.SOCIAL_FACEBOOK, json("imgpath", small));
        assertEquals("TYPE_IMAGE " + small, last().getType() + " " + last().getImage());
        assertTrue(last().isShowShareDialog());
        // Given both, the image URL wins over the local path and the share becomes TYPE_LINK.
        s.share(Social.SOCIAL_FACEBOOK, json("imgpath", small, "imgurl", "http://i"));
        assertEquals("TYPE_LINK http://i", last().getType() + " " + last().getImage());
        // A video path makes it a video share even when a link is also present.
        s.share(Social.SOCIAL_FACEBOOK, json("link", "http://l", "videopath", "/v.mp4"));
        assertEquals("TYPE_VIDEO /v.mp4", last().getType() + " " + last().getVideoUrl());
        s.share(Social.SOCIAL_FACEBOOK, json("title", "only"));
        assertEquals("TYPE_TEXT_ONLY", last().getType());
    }

    @Test
    public void lineGameTikTokAndFetchToken() throws Exception {
        s.share(Social.SOCIAL_LINE_GAME, json("templateId", "tp", "userId", "u", "textMsgKey", "k", "textMsgVal", "v",
                "subTextMsgKey", "sk", "subTextMsgVal", "sv", "linkTextMsgKey", "lk", "linkTextMsgVal", "lv"));
        ShareInfo i = last();
        // LINE game shares use channel 300. The text key/value pair becomes the title as a JSON
        // object, and the sub and link pairs become maps.
        assertEquals("300 tp {\"k\":\"v\"}", i.getShareChannel() + " " + i.getTemplateId() + " " + i.getTitle());
        assertEquals(Collections.singletonList("u"), i.getToUserList());
        assertEquals("{sk=sv} {lk=lv} null", i.getTextMsg() + " " + i.getLinkTextMsg() + " " + i.getAltTextMsg());
        // Without the message keys, this LINE game share and the TikTok share with "videopath" are
        // not recorded, and no refusal is logged either.
        s.share(Social.SOCIAL_LINE_GAME, json("templateId", "tp", "userId", "u"));
        s.share(Social.SOCIAL_TIKTOK, json("videopath", "/x"));
        assertEquals(1, sdk.shares.size());
        s.share(Social.SOCIAL_TIKTOK, json("videoUrl", "/v.mp4"));
        assertEquals("305 TYPE_VIDEO /v.mp4", last().getShareChannel() + " " + last().getType() + " " + last().getVideoUrl());
        // fetchToken for Weixin records nothing. For Facebook it records a TYPE_GET_RTMP request
        // on channel 108.
        s.fetchToken(Social.SOCIAL_WEIXIN);
        assertEquals(2, sdk.shares.size());
        s.fetchToken(Social.SOCIAL_FACEBOOK);
        assertEquals("108 TYPE_GET_RTMP", last().getShareChannel() + " " + last().getType());
        assertEquals(0, Engine.count("Social", "NativeOnShareEnd"));
    }
}
