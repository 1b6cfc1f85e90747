/*
 * Robolectric tests, with native graphics, for font glyph rendering, voice recording and playback,
 * photo picking and camera preview, each checked through the calls it records on Engine or through
 * Robolectric shadows. MediaRecorder amplitude is fed from Mic.peak, and private fields and
 * methods are reached by reflection. Before each test Engine is reset, two cameras are registered
 * (back "0" at 90 degrees and front "1" at 270), Photographer's static flags are cleared and
 * MainActivity is built. Photo tests walk the dialog buttons and activity results the code starts,
 * while camera tests push a hand-built YUV image into Camera2Loader and compare the bytes the
 * engine receives.
 */
package com.netease.messiah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextPaint;

import com.netease.messiah.camera.Camera1Loader;
import com.netease.messiah.camera.Camera2Loader;
import com.netease.messiah.camera.CameraLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import libgame.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaTest.Mic.class)
public class MediaTest {
    /**
     * Reports Mic.peak as the recorder's maximum amplitude; peak is static, so each test that
     * reads amplitude sets it first.
     */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        static int peak;
        @Implementation protected int getMaxAmplitude() { return peak; }
    }

    ActivityController<MainActivity> ctl;
    MainActivity act;
    ShadowActivity sa;

    @Before
    public void start() throws Exception {
        Engine.reset();
        CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Each camera carries only lens facing and sensor orientation, and the preview tests
        // expect those orientations back with each frame.
        shadowOf(cm).addCamera("0", cam(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(cm).addCamera("1", cam(CameraCharacteristics.LENS_FACING_FRONT, 270));
        set(Photographer.class, "mFacingFront", false);
        set(Photographer.class, "mPreviewing", false);
        // Photographer keeps its facing and previewing flags in static fields, so they are cleared
        // just above, before the activity is built, to keep one test from leaking into the next.
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        sa = shadowOf(act);
        idle();
    }

    static CameraCharacteristics cam(int facing, int degrees) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, degrees);
        return c;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Reads a field declared on c itself, private or not; pass null for o to read a static field.
     */
    static Object get(Object o, Class<?> c, String f) throws Exception {
        Field x = c.getDeclaredField(f);
        x.setAccessible(true);
        return x.get(o);
    }

    /**
     * Writes static fields only, since the receiver is always null.
     */
    static void set(Class<?> c, String f, Object v) throws Exception {
        Field x = c.getDeclaredField(f);
        x.setAccessible(true);
        x.set(null, v);
    }

    static Engine.Call last(String c, String m) { return Engine.last(c, m); }

    // ---- Font ----
    @Test
    public void fontRendersGlyphs() {
        // 'A' and the emoji U+1F600, both at size 32, should each produce one nativeInitBitmapDC
        // call with width, height and pixel bytes.
        Font.getInstance().CreateTextBitmap('A', 32);
        Font.getInstance().CreateTextBitmap(0x1F600, 32);
        List<Engine.Call> calls = Engine.calls("Font", "nativeInitBitmapDC");
        assertEquals(2, calls.size());
        for (Engine.Call c : calls) {
            int w = (Integer) c.arg(0), h = (Integer) c.arg(1);
            byte[] px = (byte[]) c.arg(2);
            assertTrue(w > 0 && h > 0);
            // Four bytes per pixel, so a 20×30 glyph sends 2400 bytes.
            assertEquals(w * h * 4, px.length);
            int ink = 0;
            // Counts pixels whose fourth byte is non-zero; more than 20 shows something was drawn.
            for (int i = 3; i < px.length; i += 4) ink += px[i] != 0 ? 1 : 0;
            assertTrue(ink > 20);
        }
        TextPaint tp = new TextPaint();
        tp.setTextSize(32);
        // The emoji bitmap is exactly as wide as TextPaint measures it at size 32, rounded up.
        assertEquals((int) Math.ceil(tp.measureText(new String(Character.toChars(0x1F600)))), calls.get(1).arg(0));
        byte[] a = (byte[]) calls.get(0).arg(2);
        // A byte of -1 is 0xFF, and the AND of the first three bytes is -1 only when all three are
        // 0xFF, so every fully opaque pixel of 'A' must be white.
        for (int i = 0; i < a.length; i += 4) if (a[i + 3] == -1) assertEquals(-1, a[i] & a[i + 1] & a[i + 2]);
    }

    @Test
    public void emptyGlyphStillReachesTheEngine() {
        // A zero-width space and a size of 0 each still send a call, with a 0×0 size and a
        // one-byte buffer.
        Font.getInstance().CreateTextBitmap(0x200B, 32);
        Font.getInstance().CreateTextBitmap('A', 0);
        for (Engine.Call c : Engine.calls("Font", "nativeInitBitmapDC")) {
            assertEquals(0, c.arg(0));
            assertEquals(0, c.arg(1));
            assertEquals(1, ((byte[]) c.arg(2)).length);
        }
        assertEquals(2, Engine.count("Font", "nativeInitBitmapDC"));
    }

    // ---- Record and playback ----
    MediaRecorder recorder() throws Exception { return (MediaRecorder) get(Record.getInstance(), Record.class, "mRecorder"); }
    /**
     * Reads Record's private player the same way recorder() reads its recorder.
     */
    MediaPlayer player() throws Exception { return (MediaPlayer) get(Record.getInstance(), Record.class, "mPlayer"); }

    /**
     * Creates a small file for playback and makes every ShadowMediaPlayer data source report a 400
     * ms duration with no prepare delay, so idling 500 ms plays it to the end.
     */
    File voice() throws Exception {
        File f = new File(act.getCacheDir(), "voice.amr");
        Files.write(f.toPath(), "#!AMR\n".getBytes());
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
        return f;
    }

    @Test
    public void recording() throws Exception {
        Record r = Record.getInstance();
        String path = new File(act.getCacheDir(), "rec.amr").getPath();
        // Starting returns true, and the shadow recorder then holds the path, microphone source,
        // AMR_NB format and a 60000 ms limit.
        assertTrue(r.startNativeRecording(path));
        assertTrue(r.isNativeRecording());
        ShadowMediaRecorder s = shadowOf(recorder());
        assertEquals(path, s.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, s.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, s.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, s.getOutputFormat());
        assertEquals(60000, s.getMaxDuration());
        Mic.peak = 7500;
        // The asserted values fit peak / 15000 capped at 1: 7500 gives 0.5, 3000 gives 0.2 and
        // 30000 gives 1.
        assertEquals(0.5f, r.getAmplitude(), 1e-6);
        r.endNativeRecording();
        assertFalse(r.isNativeRecording());
        // Ending leaves the recorder in its initial state; only releaseRecorder releases it and
        // clears the field.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, s.getState());
        r.releaseRecorder();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, s.getState());
        assertNull(recorder());
    }

    @Test
    public void amplitudeIsScaledAndClampedAndInfoEndsRecording() throws Exception {
        Record r = Record.getInstance();
        Mic.peak = 30000;
        // With no recording running, the amplitude is 0 whatever the peak.
        assertEquals(0f, r.getAmplitude(), 0);
        r.startNativeRecording(new File(act.getCacheDir(), "rec.amr").getPath());
        assertEquals(1f, r.getAmplitude(), 0);
        Mic.peak = 3000;
        assertEquals(0.2f, r.getAmplitude(), 1e-6);
        // The max-duration info event ends the recording, amplitude drops back to 0, and
        // startRecord then returns false.
        shadowOf(recorder()).getInfoListener().onInfo(recorder(), MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertFalse(r.isNativeRecording());
        assertEquals(0f, r.getAmplitude(), 0);
        assertFalse(r.startRecord());
    }

    @Test
    public void playback() throws Exception {
        Record r = Record.getInstance();
        // The volume shows up as the player's left volume, 0.25.
        r.playNativeRecording(voice().getPath(), 0.25f);
        ShadowMediaPlayer s = shadowOf(player());
        assertEquals(ShadowMediaPlayer.State.STARTED, s.getState());
        assertEquals(0.25f, s.getLeftVolume(), 0);
        assertEquals(0, Engine.count("Record", "NativePlayRecordingFinishCallback"));
        // 500 ms passes the 400 ms duration, so playback completes, the finish callback fires once
        // and the player is back in IDLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, Engine.count("Record", "NativePlayRecordingFinishCallback"));
        assertEquals(ShadowMediaPlayer.State.IDLE, s.getState());
        // Releasing moves the player to END.
        r.releasePlayer();
        assertEquals(ShadowMediaPlayer.State.END, s.getState());
    }

    @Test
    public void recordingAndPlaybackInterruptEachOtherAndOnlyNaturalEndIsReported() throws Exception {
        Record r = Record.getInstance();
        String v = voice().getPath();
        // Starting playback stops a running recording, leaving the recorder INITIAL.
        r.startNativeRecording(new File(act.getCacheDir(), "rec.amr").getPath());
        r.playNativeRecording(v, 1f);
        assertFalse(r.isNativeRecording());
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder()).getState());
        ShadowMediaPlayer s = shadowOf(player());
        assertEquals(ShadowMediaPlayer.State.STARTED, s.getState());
        // Starting a recording stops playback, leaving the player IDLE.
        r.startNativeRecording(new File(act.getCacheDir(), "rec2.amr").getPath());
        assertTrue(r.isNativeRecording());
        assertEquals(ShadowMediaPlayer.State.IDLE, s.getState());
        // Playback ended by a new recording, by stopPlayingNativeRecording or by an error never
        // reports the finish callback, so none is counted even after 500 ms.
        r.playNativeRecording(v, 1f);
        r.stopPlayingNativeRecording();
        r.playNativeRecording(v, 1f);
        s.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(ShadowMediaPlayer.State.IDLE, s.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, Engine.count("Record", "NativePlayRecordingFinishCallback"));
    }

    // ---- Photo ----
    static File img(File f, int w, int h) throws Exception {
        // Writes a solid-colour PNG of w×h at f, creating its folders first.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 80, 40));
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    /**
     * Decodes the file without sampling, so width and height are the stored ones.
     */
    static Bitmap dec(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    void click(int which) {
        // Idling first lets the dialog appear; idling after lets the click's work run.
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Null when no activity for result was started since the last read.
     */
    ShadowActivity.IntentForResult next() { return sa.getNextStartedActivityForResult(); }

    Uri out(ShadowActivity.IntentForResult i) { return i.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); }

    /**
     * Plays the crop step: checks the crop request code, writes a w×h image at the crop output
     * URI, returns it with RESULT_OK and hands back the newest photo callback.
     */
    Engine.Call crop(ShadowActivity.IntentForResult c, int w, int h) throws Exception {
        assertEquals(6709, c.requestCode);
        img(new File(out(c).getPath()), w, h);
        sa.receiveResult(c.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out(c)));
        return last("Photo", "OnGetPhotoPathCallback");
    }

    /**
     * Registers an app for ACTION_IMAGE_CAPTURE so the capture request started by the positive
     * button resolves, then returns that request.
     */
    ShadowActivity.IntentForResult shoot() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "camera.app";
        app.activityInfo.name = "camera.app.Shoot";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
        click(AlertDialog.BUTTON_POSITIVE);
        return next();
    }

    /**
     * Numbered result files under LocalData/capture_img in the files dir.
     */
    File saved(int n) { return new File(act.getFilesDir(), "LocalData/capture_img/photo-" + n + ".jpg"); }

    @Test
    public void photoPicking() throws Exception {
        // initPath comes before selectPhoto; the next test shows that without it no dialog is
        // offered.
        Photo.initPath(act.getFilesDir().getPath());
        Photo p = Photo.getInstance();
        p.setMaxClipSize(512, 512);
        // selectPhoto(1) asks for a 1:1 crop after capture.
        p.selectPhoto(1);
        ShadowActivity.IntentForResult shot = shoot();
        assertEquals(4096, shot.requestCode);
        File capture = img(new File(out(shot).getPath()), 1600, 1200);
        // A successful capture leads straight to a crop request on the captured file.
        sa.receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult c = next();
        assertEquals(Uri.fromFile(capture), c.intent.getData());
        assertEquals(1, c.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, c.intent.getIntExtra("aspect_y", 0));
        File cropped = new File(out(c).getPath());
        // A 1000×1000 crop under a 512×512 limit is saved and reported at 500×500.
        Engine.Call cb = crop(c, 1000, 1000);
        assertEquals(saved(2).getPath(), cb.arg(0));
        assertEquals(500, cb.arg(1));
        assertEquals(500, cb.arg(2));
        Bitmap b = dec(saved(2));
        assertEquals(500, b.getWidth());
        assertEquals(500, b.getHeight());
        // The capture and crop files are removed once the result is saved.
        assertFalse(capture.exists());
        assertFalse(cropped.exists());
    }

    @Test
    public void notReadyAndCancelAnswerEmptyAndLibraryWithoutCropIsSampled() throws Exception {
        Photo p = Photo.getInstance();
        // Before initPath no dialog appears, but an empty result is still reported; cancelling the
        // dialog later reports another, so there are two callbacks of "", 0, 0.
        p.selectPhoto(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Photo.initPath(act.getFilesDir().getPath());
        p.selectPhoto(1);
        click(AlertDialog.BUTTON_NEGATIVE);
        List<Engine.Call> cbs = Engine.calls("Photo", "OnGetPhotoPathCallback");
        assertEquals(2, cbs.size());
        for (Engine.Call c : cbs) {
            assertEquals("", c.arg(0));
            assertEquals(0, c.arg(1));
            assertEquals(0, c.arg(2));
        }
        // selectPhoto(-1) skips cropping; the neutral button opens a GET_CONTENT pick.
        p.selectPhoto(-1);
        click(AlertDialog.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult pick = next();
        assertEquals(9162, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // An 8200×20 picture is saved at 2050×5, a quarter of each side.
        File src = img(new File(act.getExternalFilesDir(null), "wide.png"), 8200, 20);
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        Engine.Call c = last("Photo", "OnGetPhotoPathCallback");
        assertEquals(saved(3).getPath(), c.arg(0));
        assertEquals(2050, c.arg(1));
        assertEquals(5, c.arg(2));
        assertEquals(2050, dec(saved(3)).getWidth());
        p.selectPhoto(-1);
        // A capture with no crop is saved at its full 1600×1200, and the capture file is deleted.
        ShadowActivity.IntentForResult shot = shoot();
        File capture = img(new File(out(shot).getPath()), 1600, 1200);
        sa.receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertNull(next());
        c = last("Photo", "OnGetPhotoPathCallback");
        assertEquals(saved(4).getPath(), c.arg(0));
        assertEquals(1600, c.arg(1));
        assertEquals(1200, dec(saved(4)).getHeight());
        assertFalse(capture.exists());
    }

    @Test
    public void cropResultIsClampedAndQualityFallsWithArea() throws Exception {
        Photo p = Photo.getInstance();
        Photo.initPath(act.getFilesDir().getPath());
        // A 1024 limit is set and then setMaxClipSize(0, 100) is called; the crop below still
        // comes back 1024 wide.
        p.setMaxClipSize(1024, 1024);
        p.setMaxClipSize(0, 100);
        // selectPhoto(0) crops to the picked picture's own aspect, 400:300.
        p.selectPhoto(0);
        click(AlertDialog.BUTTON_NEUTRAL);
        File src = img(new File(act.getExternalFilesDir(null), "src.png"), 400, 300);
        sa.receiveResult(next().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        ShadowActivity.IntentForResult c = next();
        assertEquals(400, c.intent.getIntExtra("aspect_x", 0));
        assertEquals(300, c.intent.getIntExtra("aspect_y", 0));
        // A 4100×2 crop is reported as 1024×1.
        Engine.Call cb = crop(c, 4100, 2);
        assertEquals(1024, cb.arg(1));
        assertEquals(1, cb.arg(2));
        p.selectPhoto(0);
        click(AlertDialog.BUTTON_NEUTRAL);
        sa.receiveResult(next().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        c = next();
        File f = img(new File(out(c).getPath()), 600, 600);
        // The expected file is the same picture compressed as JPEG at quality 91, compared byte
        // for byte with what is saved for a 600×600 crop.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        dec(f).compress(Bitmap.CompressFormat.JPEG, 91, jpeg);
        crop(c, 600, 600);
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(saved(3).toPath()));
        p.selectPhoto(0);
        click(AlertDialog.BUTTON_NEUTRAL);
        sa.receiveResult(next().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        c = next();
        // A cancelled crop and two error results with code 404 report nothing, leaving the count
        // at the two earlier callbacks.
        sa.receiveResult(c.intent, Activity.RESULT_CANCELED, null);
        sa.receiveResult(c.intent, 404, new Intent().putExtra("error", new RuntimeException("x")));
        sa.receiveResult(c.intent, 404, new Intent().putExtra("error", new RuntimeException("disk 100% full")));
        assertEquals(2, Engine.count("Photo", "OnGetPhotoPathCallback"));
    }

    // ---- Camera ----
    final List<Object[]> frames = new ArrayList<>();

    /**
     * The loader Photographer keeps in a static field.
     */
    static CameraLoader loader() throws Exception { return (CameraLoader) get(null, Photographer.class, "mCameraLoader"); }

    /**
     * Id of the camera Camera2Loader has open, or null when none is.
     */
    static String device() throws Exception {
        CameraDevice d = (CameraDevice) get(loader(), Camera2Loader.class, "mDevice");
        return d == null ? null : d.getId();
    }

    /**
     * A 4×2 frame: Y rows of 4 bytes padded to a row stride of 6, and U and V interleaved in one
     * buffer with pixel stride 2, U from byte 0 (10, 11) and V from byte 1 (20, 21).
     */
    static final byte[] Y = {1, 2, 3, 4, 0, 0, 5, 6, 7, 8, 0, 0}, UV = {10, 20, 11, 21, 0, 0};

    static void frame() throws Exception {
        Image img = new FakeImage(4, 2, new Image.Plane[] {new FakePlane(ByteBuffer.wrap(Y), 6, 1),
                new FakePlane(ByteBuffer.wrap(UV), 6, 2), new FakePlane(ByteBuffer.wrap(UV, 1, 5).slice(), 6, 2)});
        // onImage is private, so it is called by reflection on the current loader.
        Method m = Camera2Loader.class.getDeclaredMethod("onImage", Image.class);
        m.setAccessible(true);
        m.invoke(loader(), img);
    }

    @Test
    public void cameraPreview() throws Exception {
        Photographer ph = Photographer.getInstance();
        // The front camera is requested, so "1" is open once the looper runs.
        ph.start(true, 640, 480);
        idle();
        assertEquals("1", device());
        assertNotNull(get(loader(), Camera2Loader.class, "mSession"));
        frame();
        Engine.Call c = last("Photographer", "NativeOnPreviewFrame");
        // The engine gets Y with the padding stripped, 1 to 8, then chroma interleaved V first:
        // 20, 10, 21, 11.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11}, (byte[]) c.arg(0));
        assertEquals(4, c.arg(1));
        assertEquals(2, c.arg(2));
        // The front camera's 270 degree orientation comes with the frame.
        assertEquals(270, c.arg(3));
        ph.switchFace();
        idle();
        assertEquals("0", device());
        frame();
        assertEquals(90, last("Photographer", "NativeOnPreviewFrame").arg(3));
        // Pausing the activity closes the device, and resuming reopens the same facing.
        ctl.pause();
        assertNull(device());
        ctl.resume();
        idle();
        assertEquals("0", device());
        // After stop, a pause and resume open nothing.
        ph.stop();
        idle();
        assertNull(device());
        ctl.pause();
        ctl.resume();
        idle();
        assertNull(device());
    }

    @Test
    public void facingChangesOnlyWhenAskedAndSwitchNeedsTwoCameras() throws Exception {
        Photographer ph = Photographer.getInstance();
        ph.start(true, 640, 480);
        // A stop followed by start(true) opens "1" again, and start(false) while running switches
        // to "0".
        ph.stop();
        ph.start(true, 640, 480);
        idle();
        assertEquals("1", device());
        ph.start(false, 640, 480);
        idle();
        assertEquals("0", device());
        ph.stop();
        // With the front camera removed, switchFace leaves the same device object open.
        shadowOf((CameraManager) act.getSystemService(Context.CAMERA_SERVICE)).removeCamera("1");
        ph.start(false, 640, 480);
        idle();
        Object open = get(loader(), Camera2Loader.class, "mDevice");
        ph.switchFace();
        idle();
        assertSame(open, get(loader(), Camera2Loader.class, "mDevice"));
    }

    @Test
    public void camera1LoaderOpensTheChosenFacingAndSendsFrames() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Camera1 info: index 0 is back at 90 degrees, index 1 is front at 270.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Camera1Loader l = new Camera1Loader(act);
        l.setOnPreviewFrameListener(new Function3<byte[], Integer, Integer, Unit>() {
            public Unit invoke(byte[] d, Integer w, Integer h) { frames.add(new Object[] {d, w, h}); return null; }
        });
        l.setFacingFront(true);
        // A 600×400 request opens front camera 1 and yields a 640×480 preview size.
        l.onResume(600, 400);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(270, l.getCameraOrientation());
        Camera cam = (Camera) get(l, Camera1Loader.class, "mCamera");
        Camera.Size size = cam.getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);
        // The callback buffer fits one NV21 frame: 640 × 480 × 3 / 2 = 460800 bytes.
        assertEquals(640 * 480 * 3 / 2, shadowOf(cam).getAddedCallbackBuffers().get(0).length);
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        shadowOf(cam).invokePreviewCallback(nv21);
        assertEquals(1, frames.size());
        // The listener receives the very array passed to the preview callback, with the preview
        // width and height.
        assertSame(nv21, frames.get(0)[0]);
        assertEquals(640, frames.get(0)[1]);
        assertEquals(480, frames.get(0)[2]);
        // Pausing releases the camera.
        l.onPause();
        assertTrue(shadowOf(cam).isReleased());
    }

    /**
     * Plane returning a fixed buffer, row stride and pixel stride.
     */
    static class FakePlane extends Image.Plane {
        final ByteBuffer b;
        final int rs, ps;
        FakePlane(ByteBuffer b, int rs, int ps) { this.b = b; this.rs = rs; this.ps = ps; }
        public int getRowStride() { return rs; }
        public int getPixelStride() { return ps; }
        public ByteBuffer getBuffer() { return b; }
    }

    /**
     * YUV_420_888 image of fixed size returning the given planes; close does nothing.
     */
    static class FakeImage extends Image {
        final int w, h;
        final Plane[] p;
        FakeImage(int w, int h, Plane[] p) { this.w = w; this.h = h; this.p = p; }
        public int getFormat() { return ImageFormat.YUV_420_888; }
        public int getWidth() { return w; }
        public int getHeight() { return h; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public Plane[] getPlanes() { return p; }
        public void close() {}
    }
}
