/*
 * Drives two chat services under Robolectric, each logged in through a Side that records every
 * state report and media packet its listener gets. Listeners run on the main looper, so waiting
 * means idling that looper while polling a condition. Calls are placed, accepted and started
 * through the services' methods. Media is sent through ServiceInteractor, whose service intents
 * are then handed to alice's service by deliverStartedIntents. Teardown closes both XMPP
 * connections before the next test logs in again, and the camera test adds shadow cameras and the
 * NV21 JPEG shadow.
 */
package com.quickblox.module.videochat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.module.chat.QBChatWrapper;
import com.quickblox.module.chat.xmpp.XMPPWrapper;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.videochat.core.service.QBVideoChatService;
import com.quickblox.module.videochat.core.service.ServiceInteractor;
import com.quickblox.module.videochat.model.listeners.OnCameraViewListener;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.CallState;
import com.quickblox.module.videochat.model.objects.CallType;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.views.CameraView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;

/** Video calls between users 123 and 789, each with a QBVideoChatService (build/servers.sh start). */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /** One user's service and what its listener hears; camera and microphone frames go on through ServiceInteractor. */
    static class Side implements OnQBVideoChatListener {
        /**
         * The controller is kept so that started intents can later be passed to this service
         * through startCommand.
         */
        final ServiceController<QBVideoChatService> controller = Robolectric.buildService(QBVideoChatService.class).create();
        final QBVideoChatService service = controller.get();
        /**
         * states and configs are appended together, so index i of one belongs to index i of the
         * other; await relies on that pairing.
         */
        final List<CallState> states = new CopyOnWriteArrayList<CallState>();
        final List<VideoChatConfig> configs = new CopyOnWriteArrayList<VideoChatConfig>();
        /**
         * camera holds this side's own camera frames; video and audio hold what came from the
         * opponent.
         */
        final List<byte[]> camera = new CopyOnWriteArrayList<byte[]>(), video = new CopyOnWriteArrayList<byte[]>(),
                audio = new CopyOnWriteArrayList<byte[]>();
        /**
         * Volatile, so a flag set by the test thread is seen by the thread that calls the
         * listener.
         */
        volatile boolean playsAudio, sendsMicrophone;

        public void runOnVideoChatStateChangeUI(CallState state, VideoChatConfig config) { states.add(state); configs.add(config); }
        /**
         * Records the frame, then forwards it with its number unchanged, as an app would; the post
         * runs on a later idle of the main looper.
         */
        public void onCameraDataReceive(final byte[] data, final byte number) {
            camera.add(data);
            onMain(new Runnable() { public void run() { ServiceInteractor.INSTANCE.sendVideoData(app(), data, number); } });
        }
        /**
         * Without sendsMicrophone, microphone packets are dropped here.
         */
        public void onMicrophoneDataReceive(final byte[] data) {
            if (sendsMicrophone)   // the app sends its microphone on
            onMain(new Runnable() { public void run() { ServiceInteractor.INSTANCE.sendAudioData(app(), data); } });
        }
        public void onOpponentVideoDataReceive(byte[] data) { video.add(data); }
        public void onOpponentAudioDataReceive(byte[] data) {
            audio.add(data);
            // Only when playsAudio is set does received audio reach an AudioTrack, where the audio
            // test listens for it.
            if (playsAudio) service.playAudio(data);
        }

        /** The config of the n-th report of a state (n from 1), once it has come. */
        VideoChatConfig await(final CallState state, final int n) throws Exception {
            // Waiting for n reports first means the scan below always stops in range; for states
            // [CALLING, CONNECTED, CALLING] and n = 2, it returns configs.get(2).
            VideoCallTest.await(new Callable<Boolean>() { public Boolean call() { return count(state) >= n; } });
            for (int i = 0, seen = 0; ; i++) {
                if (states.get(i) == state && ++seen == n) return configs.get(i);
            }
        }
        int count(CallState state) {
            int n = 0;
            for (CallState s : states) if (s == state) n++;
            return n;
        }
    }

    static Application app() { return RuntimeEnvironment.getApplication(); }

    /** Waits up to 30 s, running the main looper (listeners are called on it). */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Posts instead of running, so r waits for the next idle of the main looper, in await or
     * deliverStartedIntents.
     */
    static void onMain(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    Side alice, bob;

    /** Robolectric's microphone, paced like a real one: 40 ms per read, of numbered bytes. */
    @Before
    public void microphone() {
        // Each read blocks for 40 ms and fills the buffer with 1, 2, 3 and so on, wrapping at byte
        // range; the audio test checks those first bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try { Thread.sleep(40); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                for (int i = 0; i < size; i++) buffer[offset + i] = (byte) (i + 1);
                return size;
            }
        });
    }

    /**
     * Waits until any connection left by an earlier test is gone, then logs in 123 before 789.
     */
    void loginBoth() throws Exception {
        await(new Callable<Boolean>() { public Boolean call() { return !QBChatWrapper.getInstance().isConnected(); } });
        alice = login(123);
        bob = login(789);
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        // Nothing is connected when loginBoth never ran.
        if (alice == null) return;
        // bob's own connection (the factory's) ends too, or the next test's login as 789 and this one would take turns
        ((XMPPWrapper) field(field(bob.service, "videoChatFactory"), "chat")).disconnect();
        QBChatWrapper.getInstance().disconnect();
        // The next test's loginBoth waits for the same condition.
        await(new Callable<Boolean>() { public Boolean call() { return !QBChatWrapper.getInstance().isConnected(); } });
    }

    /**
     * Registering the listener with a user starts the login; the password is the same for every
     * user.
     */
    static Side login(int id) throws Exception {
        Side side = new Side();
        QBUser user = new QBUser(id);
        user.setPassword("pass");
        side.service.setQBVideoChatListener(user, side);
        side.await(CallState.ON_LOGIN_SUCCESS, 1);
        return side;
    }

    /**
     * Alice places calls to bob (a second one while the first isn't started yet), he accepts each,
     * she starts each chat: all reach connected on both sides. Gives {alice's, bob's} config per call.
     */
    VideoChatConfig[][] connectedCalls(int count) throws Exception {
        // Every call is placed before any is answered, so bob holds count pending calls at once
        // and his n-th ON_CALLING belongs to call n.
        VideoChatConfig[][] calls = new VideoChatConfig[count][];
        for (int n = 1; n <= count; n++) {
            VideoChatConfig call = alice.service.callUser(new QBUser(789), CallType.VIDEO_AUDIO, null);
            VideoChatConfig incoming = bob.await(CallState.ON_CALLING, n);
            assertEquals(call.getSessionId(), incoming.getSessionId());
            assertEquals(123, incoming.getOpponentId());
            assertEquals(CallType.VIDEO_AUDIO, incoming.getCallType());
            calls[n - 1] = new VideoChatConfig[] {call, incoming};
        }
        for (int n = 1; n <= count; n++) {
            bob.service.acceptCall(calls[n - 1][1]);
            // alice's accept report must carry the very object callUser returned to her, not just
            // an equal session.
            assertSame(calls[n - 1][0], alice.await(CallState.ON_ACCEPT_BY_USER, n));
            alice.service.startVideoChat(calls[n - 1][0]);
        }
        // Connection is awaited only after every call is started, so each call's start overlaps
        // the others.
        for (int n = 1; n <= count; n++) {
            assertNotNull(alice.await(CallState.ON_CONNECTED, n));
            assertNotNull(bob.await(CallState.ON_CONNECTED, n));
        }
        return calls;
    }

    /** Delivers the intents the app started for the service to alice's service, as Android would. */
    void deliverStartedIntents() {
        // Idling first runs the posted sends, which start the service intents drained below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            // Every intent goes to alice's service, whichever side started it, with flags 0 and
            // start id 1.
            alice.controller.withIntent(intent).startCommand(0, 1);
        }
    }

    @Test
    public void callsArePlacedAnsweredConnectedAndEndedOnBothSides() throws Exception {
        loginBoth();
        VideoChatConfig[][] calls = connectedCalls(2);
        VideoChatConfig[] first = calls[0], second = calls[1];
        assertEquals(2, alice.service.getVideoChatListSize());
        assertEquals(2, bob.service.getVideoChatListSize());

        // bob keeps talking with the first call: the second ends on both sides
        bob.service.startVideoChatWith(first[1]);
        assertSame(second[0], alice.await(CallState.ON_CALL_END, 1));
        assertEquals(1, alice.service.getVideoChatListSize());
        assertEquals(1, bob.service.getVideoChatListSize());
        assertTrue(bob.service.isSpeaking());

        alice.service.finishVideoChat(first[0].getSessionId());
        // This is bob's second ON_CALL_END, because his first came from the second call's end.
        assertSame(first[1], bob.await(CallState.ON_CALL_END, 2));
        assertEquals(0, bob.service.getVideoChatListSize());
        assertEquals(0, alice.service.getVideoChatListSize());

        // a call cancelled before it is answered
        VideoChatConfig call = alice.service.callUser(new QBUser(789), CallType.AUDIO, null);
        // It is the third ON_CALLING, after the two calls above.
        assertEquals(CallType.AUDIO, bob.await(CallState.ON_CALLING, 3).getCallType());
        alice.service.stopCalling(call);
        // Only the session id is compared, because bob's config is a separate object from alice's.
        assertEquals(call.getSessionId(), bob.await(CallState.ON_CANCELED_CALL, 1).getSessionId());
    }

    @Test
    public void relayWhenP2pIsNotPossible() throws Exception {
        loginBoth();
        VideoChatConfig call = connectedCalls(1)[0][0];
        // nothing came over UDP for 2 s: both sides say p2p is not possible and go through the TURN relay
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        alice.await(CallState.ON_CONNECTED, 2);
        bob.await(CallState.ON_CONNECTED, 2);
        byte[] frame = new byte[5000];
        ServiceInteractor.INSTANCE.sendVideoData(app(), frame, (byte) 1);
        deliverStartedIntents();
        // Only arrival is checked; the all-zero frame's content is not compared.
        await(new Callable<Boolean>() { public Boolean call() { return !bob.video.isEmpty(); } });
        alice.service.finishVideoChat(call.getSessionId());
        bob.await(CallState.ON_CALL_END, 1);
    }

    @Test
    public void rejectedCallReachesTheCaller() throws Exception {
        loginBoth();
        VideoChatConfig call = alice.service.callUser(new QBUser(789), CallType.VIDEO_AUDIO, null);
        bob.service.rejectCall(bob.await(CallState.ON_CALLING, 1));
        // The reject report carries alice's own config object.
        assertSame(call, alice.await(CallState.ON_REJECTED_BY_USER, 1));
        assertEquals(0, bob.service.getVideoChatListSize());
    }

    @Test
    public void framesGoThroughTheServiceToTheOtherSide() throws Exception {
        loginBoth();
        VideoChatConfig call = connectedCalls(1)[0][0];
        // Sending stays suspended until the first data intent reaches alice's service, as the
        // assertFalse below shows.
        assertTrue(alice.service.isSuspendDataSend(call.getSessionId()));
        final byte[] frame = new byte[70000], sound = new byte[640];
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) (i % 251);
        // The single nonzero byte tells this packet apart from other audio; it is found by
        // content, not by position.
        sound[7] = 7;
        ServiceInteractor.INSTANCE.sendVideoData(app(), frame, (byte) 1);
        ServiceInteractor.INSTANCE.sendAudioData(app(), sound);
        deliverStartedIntents();
        assertFalse(alice.service.isSuspendDataSend(call.getSessionId()));
        await(new Callable<Boolean>() { public Boolean call() {
            return !bob.video.isEmpty() && containsEqual(bob.audio, sound);
        } });
        assertArrayEquals(frame, bob.video.get(0));
        alice.service.finishVideoChat(call.getSessionId());
        bob.await(CallState.ON_CALL_END, 1);
    }

    @Test
    public void recordedAudioReachesTheOtherSideAndIsPlayed() throws Exception {
        final List<byte[]> played = new CopyOnWriteArrayList<byte[]>();
        // Sees every AudioTrack write; the registration is static, so finally removes it.
        ShadowAudioTrack.OnAudioDataWrittenListener player = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(android.media.AudioTrack track, byte[] data, android.media.AudioFormat format) { played.add(data); }
        };
        ShadowAudioTrack.addAudioDataListener(player);
        try {
            loginBoth();
            // alice forwards her microphone and bob plays what arrives.
            alice.sendsMicrophone = bob.playsAudio = true;
            VideoChatConfig call = connectedCalls(1)[0][0];   // startVideoChat starts alice's recorder
            // Intents are delivered on every poll, because the recorder keeps producing new sends.
            await(new Callable<Boolean>() { public Boolean call() { deliverStartedIntents(); return !played.isEmpty(); } });
            byte[] got = bob.audio.get(0);
            assertTrue(got.length >= 640);
            // The first bytes come from the microphone source set up in microphone().
            assertEquals(1, got[0]);
            assertEquals(2, got[1]);
            // What was played is exactly the first packet bob received.
            assertArrayEquals(got, played.get(0));
            alice.service.finishVideoChat(call.getSessionId());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(player);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowNv21YuvImage.class)
    public void cameraStreamsJpegFramesSwitchesCameraAndFlash() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        final List<List<Camera.Size>> inits = new CopyOnWriteArrayList<List<Camera.Size>>();
        CameraView view = new CameraView(app(), null);
        view.setOnCameraViewListener(new OnCameraViewListener() {
            public void onCameraInit(List<Camera.Size> sizes, List<Integer> rates) { inits.add(sizes); }
        });
        final Side side = new Side();
        view.setQBVideoChatListener(side);
        view.surfaceCreated(view.getHolder());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());   // the front camera first
        Camera camera = camera(view);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 buffer holds w*h luma bytes plus half as many chroma bytes; a 4x2 preview needs
        // 12.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        await(new Callable<Boolean>() { public Boolean call() { return !side.camera.isEmpty(); } });
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeByteArray(side.camera.get(0), 0, side.camera.get(0).length);
        // Width and height are swapped in the JPEG, so the frame was turned a quarter turn.
        assertEquals(size.height, image.getWidth());   // rotated upright
        assertEquals(size.width, image.getHeight());

        // another preview size while streaming: its frames leave with its size
        Camera.Size other = null;
        // Takes the last supported size whose width differs from the current one.
        for (Camera.Size s : camera.getParameters().getSupportedPreviewSizes()) if (s.width != size.width) other = s;
        // Quality 50 with the current frame rate.
        view.setCameraPreviewSizeImageQualityCameraFps(other, 50, camera.getParameters().getPreviewFrameRate());
        shadowOf(camera(view)).invokePreviewCallback(new byte[other.width * other.height * 3 / 2]);
        final Camera.Size resized = other;
        await(new Callable<Boolean>() { public Boolean call() {
            // Checks only the newest frame, as frames of the old size may still come first.
            byte[] jpeg = side.camera.get(side.camera.size() - 1);
            android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            return b.getWidth() == resized.height && b.getHeight() == resized.width; } });

        // the preview goes on after a picture
        final List<byte[]> pictures = new CopyOnWriteArrayList<byte[]>();
        view.takePicture(new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera c) { pictures.add(data); }
        });
        // The picture callback has already run when takePicture returns.
        assertEquals(1, pictures.size());
        assertTrue(shadowOf(camera(view)).isPreviewing());

        // Switching away from the front camera returns false and opens camera 0.
        assertFalse(view.switchCamera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        view.turnOnOffFlashLight();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(view).getParameters().getFlashMode());
        view.turnOnOffFlashLight();
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera(view).getParameters().getFlashMode());
        // Switching back to the front returns true.
        assertTrue(view.switchCamera());
        // a camera without flash: toggling leaves it as it is
        camera(view).getParameters().remove("flash-mode-values");
        String flashMode = camera(view).getParameters().getFlashMode();
        view.turnOnOffFlashLight();
        assertEquals(flashMode, camera(view).getParameters().getFlashMode());
        shadowOf(Looper.getMainLooper()).idle();
        // onCameraInit was heard once, despite the size change and both switches.
        assertEquals(1, inits.size());
        assertFalse(inits.get(0).isEmpty());
        view.surfaceDestroyed(view.getHolder());
    }

    static Camera camera(CameraView view) throws Exception {
        // Reads the view's private camera by reflection.
        return (Camera) field(view, "camera");
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static boolean containsEqual(List<byte[]> list, byte[] data) {
        // Arrays.equals compares content; byte[].equals would compare identity.
        for (byte[] d : list) if (java.util.Arrays.equals(d, data)) return true;
        return false;
    }
}
