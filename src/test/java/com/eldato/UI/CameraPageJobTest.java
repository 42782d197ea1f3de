/*
 * Drives the flower photo album's camera page end to end. The album's take-photo button starts
 * CamerMain for a result. The test rebuilds that page from the very intent Robolectric recorded,
 * then presses the camera key and checks that a saved file comes back with RESULT_OK. It then
 * repeats with external storage marked removed: the camera key has no effect, and only back closes
 * the page.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The camera page from the flower photo album: its take-photo button opens CamerMain for request
 * 4; the camera key takes the picture, which is saved and handed back as the page's result.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class CameraPageJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    @Test
    public void theAlbumsCameraSavesThePictureAndHandsItBack() throws Exception {
        // Function 43 opens the album; the frames let the game loop run so the screen exists
        // before its singleton is read.
        game.tapFunction(43);
        game.frames(3);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        // takePhotoButton is private, so GameHarness.field reads it by reflection; onClick returns
        // true when the tap is handled.
        assertTrue(screen.onClick(GameHarness.<Widget>field(screen, "takePhotoButton")));

        // Robolectric records startActivityForResult instead of launching, so the intent and
        // request code can be read back here.
        ShadowActivity.IntentForResult opened = shadowOf(game.activity.get()).getNextStartedActivityForResult();
        assertEquals(CamerMain.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(4, opened.requestCode);
        ActivityController<CamerMain> page = Robolectric.buildActivity(CamerMain.class, opened.intent).setup();
        CamerMain camera = page.get();
        // Robolectric creates no real surface, so the test reports an 800x480 one itself before
        // pressing the camera key.
        camera.surfaceChanged(null, 0, 800, 480);
        assertTrue(camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));

        assertTrue("the page closes with its photo", camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // The result's data is a file path, and the picture must exist there as a regular file.
        assertTrue(new File(result.getData().getPath()).isFile());

        // without a storage card no camera opens: its key does nothing, and back leaves the page
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // This is a fresh page on the same intent, built only after the storage state changes, so
        // it starts without a card.
        CamerMain noCard = Robolectric.buildActivity(CamerMain.class, opened.intent).setup().get();
        noCard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        // Back is sent as down then up, because Android's back handling acts on the key's release.
        noCard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        noCard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(noCard.isFinishing());
    }
}
