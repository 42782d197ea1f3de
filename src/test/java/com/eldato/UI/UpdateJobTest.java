/*
 * Drives the login screen's update check through a GameHarness and asserts each branch of it. Each
 * test first sets up the server or device: it publishes a release, removes the storage card, or
 * changes the network. It then launches the activity and waits for the message box whose OK
 * callback class marks the expected step, and presses one of its buttons. Outcomes are read from
 * the protocols the server received (101 for the version check, 102 for the resource check), from
 * the activity's finishing state, and from the file handed to the installer, compared byte for
 * byte with the published package.
 */
package com.eldato.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.LoginHandlers;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The update check that the login cover runs: the storage card and network prompts, then the
 * program's version (101): a newer package or a patch offered by the stand-in server is
 * downloaded, patched and handed to the installer.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class UpdateJobTest {

    /**
     * Built before each test and closed after it; tests set its storageState, network or release
     * before calling launch.
     */
    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness();
    }

    @After
    public void tearDown() {
        // the process would end with the game: its update thread, left waiting on a prompt, ends here
        if (LoginView.getInstance() != null)
            LoginView.getInstance().isLoadingNotice = false;
        game.close();
    }

    /** Runs frames until a message box whose answer runs a callback of that kind is on top. */
    private MessageBox prompt(Class<?> okCallback) throws InterruptedException {
        // Matching on the okCallback's class rather than on any MessageBox is what tells the
        // storage, network, patch and install prompts apart. Fails after 300 frames with the
        // callback's simple name.
        assertTrue("the prompt of " + okCallback.getSimpleName() + " shows", game.framesUntil(() -> {
            Widget top = UiRoot.getInstance().getTopDialog();
            return top instanceof MessageBox && okCallback.isInstance(((MessageBox) top).okCallback);
        }, 300));
        // The dialog on top once the wait succeeded, so the caller can press its buttons.
        return (MessageBox) UiRoot.getInstance().getTopDialog();
    }

    /**
     * The two frames after the tap give the callback time to run before the caller looks for the
     * next prompt.
     */
    private void press(Button2 button) throws InterruptedException {
        game.tap(button);
        game.frames(2);
    }

    /**
     * Polls for up to 300 frames; false if no message with that protocol number reached the
     * server.
     */
    private boolean sent(int protocol) throws InterruptedException {
        return game.framesUntil(() -> game.server.received().contains(protocol), 300);
    }

    /**
     * A fixed seed gives the same bytes on every run, so packages and patches are reproducible.
     */
    private static byte[] bytes(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** The file that the installer was started with (ACTION_VIEW of a package), or null. */
    private File installed() {
        // Drains the started-activity queue in order, skipping other intents such as the settings
        // screen, and returns the first package-view intent. What it reads is consumed, so a later
        // call sees only later starts.
        ShadowActivity activity = shadowOf(game.activity.get());
        Intent intent;
        while ((intent = activity.getNextStartedActivity()) != null)
            if (Intent.ACTION_VIEW.equals(intent.getAction())
                    && "application/vnd.android.package-archive".equals(intent.getType()))
                return new File(intent.getData().getPath());
        return null;
    }

    @Test
    public void aPatchIsDownloadedAppliedToTheInstalledPackageAndInstalled() throws Exception {
        byte[] old = bytes(20000, 1);
        byte[] newer = old.clone();
        // The newer package differs from the old one only in the 300 bytes at offsets 5000 to
        // 5299, so the diff is small.
        System.arraycopy(bytes(300, 2), 0, newer, 5000, 300);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(old, newer, patch);
        // Both a full package and a patch are offered, so the first prompt is the patch
        // download's, not the storage prompt.
        LoginHandlers.publishRelease(game.server, "9.9.9", false, "XianMo_999.apk", newer, "XianMo_999.patch",
                patch.toByteArray());
        game.launch();
        // the installed package (the device's own, not the resources that the test runs on)
        File current = File.createTempFile("installed", ".apk");
        current.deleteOnExit();
        Files.write(current.toPath(), old);
        // Pointing publicSourceDir at the old bytes before answering the prompt makes the patch
        // apply to this file.
        game.activity.get().getApplicationInfo().publicSourceDir = current.getPath();

        press(prompt(PatchDownloadCallback.class).okButton);
        MessageBox made = prompt(InstallApkCallback.class);
        // While the install prompt shows, messageArray[1] holds the path of the package rebuilt
        // from the patch.
        File apk = new File(LoginView.getInstance().messageArray[1]);
        assertArrayEquals("the patch gives the new package", newer, Files.readAllBytes(apk.toPath()));
        press(made.okButton);
        // OK hands exactly that rebuilt file to the installer.
        assertEquals(apk.getAbsolutePath(), installed().getAbsolutePath());
        assertTrue("the game ends for the installer", game.activity.get().isFinishing());
    }

    @Test
    public void aNewerPackageIsDownloadedAndInstalled() throws Exception {
        byte[] newer = bytes(30000, 3);
        LoginHandlers.publishRelease(game.server, "9.9.9", false, "XianMo_999.apk", newer, null, null);
        game.launch();
        MessageBox ask = prompt(PackageStorageCallback.class);
        // a part left by an earlier try: the server answers its range with the whole file
        File part = new File(LoginView.getInstance().messageArray[1]);
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), bytes(10000, 5));
        press(ask.okButton);
        assertTrue("downloaded, the installer starts", game.framesUntil(() -> game.activity.get().isFinishing(), 300));
        File apk = installed();
        assertNotNull(apk);
        assertArrayEquals(newer, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aDeclinedUpdateGoesOnToTheResourcesAndTheLogin() throws Exception {
        LoginHandlers.publishRelease(game.server, "9.9.9", false, "XianMo_999.apk", bytes(1000, 4), null, null);
        game.launch();
        // Cancel skips the download: 102 must follow and no installer may start.
        press(prompt(PackageStorageCallback.class).cancelButton);
        assertTrue("the resource check follows", sent(102));
        assertFalse(game.activity.get().isFinishing());
        assertEquals(null, installed());
    }

    @Test
    public void noStorageCardEndsTheGameBeforeAnyCheck() throws Exception {
        // With the card removed, the exit prompt comes before any server traffic, so 101 is never
        // sent.
        game.storageState = Environment.MEDIA_REMOVED;
        game.launch();
        press(prompt(ExitOnUpdateCallback.class).okButton);
        assertTrue(game.activity.get().isFinishing());
        assertFalse(game.server.received().contains(101));
    }

    @Test
    public void noNetworkOpensTheSettingsAndTheCheckGoesOnWhenThePlayerComesBack() throws Exception {
        // Null network info stands for no connection at all.
        game.network = null;
        game.launch();
        press(prompt(OpenSettingsCallback.class).okButton);
        Intent settings = shadowOf(game.activity.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        assertFalse(game.server.received().contains(101));

        // the player turns WiFi on in the settings and comes back to the game
        game.setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Pausing and resuming the activity is what sends the flow back to its network check,
        // which now finds Wi-Fi and goes on to 101.
        game.activity.pause().resume();
        assertTrue("the version check follows", sent(101));
    }

    @Test
    public void noNetworkRefusedEndsTheGame() throws Exception {
        game.network = null;
        game.launch();
        // Refusing the settings prompt leads to a second prompt, and its OK ends the game.
        press(prompt(OpenSettingsCallback.class).cancelButton);
        press(prompt(ExitOnNoNetworkCallback.class).okButton);
        assertTrue(game.activity.get().isFinishing());
    }

    @Test
    public void aMobileNetworkAsksForWifiAndMayGoOnWithout() throws Exception {
        game.network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        game.launch();
        // Cancel on the Wi-Fi request means carrying on over the mobile network.
        press(prompt(OpenSettings3gCallback.class).cancelButton);
        assertTrue("the version check follows on the mobile network", sent(101));
    }
}
