/*
 * Opens My profile from the overflow grid and edits its fields through their dialogs. It then sets
 * the profile picture from the camera or the gallery, deletes it, and checks the prefs and sync
 * flags the screen writes. One test runs in native graphics mode to decode the picture that
 * reached Cloud. It then deletes the local file and reopens the screen to see the picture fetched
 * again. openProfile() clears the ProfileImage pref and waits for it to come back. pictureMenu()
 * taps the picture and one button of the menu around it, and photo() makes the solid-colour
 * bitmaps written as the chosen photos.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.Grid;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standins.Cloud;
import standins.Device;

/** My profile and its picture. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * The path where the screen keeps the profile picture, under the app's external files
     * directory; tests compare it with the ProfileImage pref.
     */
    private File picture;

    @Before
    public void setUp() {
        Device.up();
        Cloud.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        picture = new File(app.getExternalFilesDir(null), MyProfileActivity.PROFILE_IMAGE_FILE_PATH);
    }

    /** My profile from the overflow grid, once it has fetched the cloud's picture (or learnt there is none). */
    private MyProfileActivity openProfile() {
        // Removing the pref first lets its return signal that the fetch has finished, whether or
        // not a picture was found.
        prefs.edit().remove("ProfileImage").commit();
        MyProfileActivity profile = (MyProfileActivity) Grid.open(Grid.home(), R.id.my_profile);
        Grid.idleUntil(() -> prefs.contains("ProfileImage"));
        return profile;
    }

    private static void idle() {
        // Runs the main-looper work already due, so work posted by a click finishes before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String description(Activity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.txt_setting_description)).getText().toString();
    }

    /** Taps the picture, then a button of the menu that opens around it (camera, gallery, delete). */
    private static void pictureMenu(Activity screen, int button) {
        screen.findViewById(R.id.profile_image).performClick();
        // A second on the looper clock lets delayed work from the tap run, so the menu's buttons
        // exist before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<SubActionButton> buttons = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), buttons);
        buttons.get(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Walks the tree depth-first, children in index order. Each SubActionButton is kept and not
     * searched further, so the list follows tree order.
     */
    private static void collect(View view, List<SubActionButton> buttons) {
        if (view instanceof SubActionButton) {
            buttons.add((SubActionButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    private static Bitmap photo(int colour) {
        // A 60 × 60 bitmap with every pixel in one colour, so any pixel read later shows which
        // photo was used.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    @Test
    public void fieldsDialogsAndPictureFromCameraOrGalleryOrDeletedAfterConfirming() throws Exception {
        Account.signedIn(Account.PASSWORD);
        MyProfileActivity profile = openProfile();

        profile.findViewById(R.id.item_my_profile_first_name).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input)).setText("anne marie");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The name is saved with each word capitalised, and the edit sets the data-sync flag.
        assertEquals("Anne Marie", prefs.getString("FirstName", null));
        assertEquals("Anne Marie", description(profile, R.id.item_my_profile_first_name));
        assertTrue(prefs.getBoolean("pref_flag_sync_data", false));

        profile.findViewById(R.id.item_my_profile_cell_phone).performClick();
        // The phone, country and interests dialogs are the platform AlertDialog, so they are
        // fetched through ShadowAlertDialog rather than cast to the support class.
        android.app.AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) phone.findViewById(R.id.input)).setText("+447700900123");
        phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("+447700900123", prefs.getString("pref_phone", null));
        assertEquals("+447700900123", description(profile, R.id.item_my_profile_cell_phone));

        profile.findViewById(R.id.item_my_profile_country_residence).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(
                indexOf(ShadowAlertDialog.getLatestAlertDialog(), "France"));
        idle();
        // Choosing France stores 77 in the pref while the row shows the country's name.
        assertEquals("77", prefs.getString("pref_country_of_residence", null));
        assertEquals("France", description(profile, R.id.item_my_profile_country_residence));

        profile.findViewById(R.id.item_my_profile_my_interests).performClick();
        android.app.AlertDialog interests = ShadowAlertDialog.getLatestAlertDialog();
        // Items are stored in the order ticked, 9 then 0 giving "9,0". They are shown by name,
        // item 9 being Aviation and item 0 Travel.
        shadowOf(interests).clickOnItem(9);
        shadowOf(interests).clickOnItem(0);
        interests.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("9,0", prefs.getString("pref_interests", null));
        assertEquals("Aviation, Travel", description(profile, R.id.item_my_profile_my_interests));

        // camera: it writes the photo where the app asked
        pictureMenu(profile, 0);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names the file to write. A PNG is written there, and RESULT_OK comes
        // back with no data, as a camera would answer.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            photo(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(picture.getPath(), prefs.getString("ProfileImage", null));
        assertTrue(picture.length() > 0);
        assertTrue(prefs.getBoolean("pref_flag_sync_profile_picture", false));

        // gallery
        picture.delete();
        // The camera's picture was deleted just before, so a non-empty file afterwards can only
        // come from the gallery choice.
        File chosen = new File(app.getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            photo(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pictureMenu(profile, 1);
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // The chooser's result carries the chosen file's URI as its data.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertTrue(picture.length() > 0);

        // delete, once confirmed
        pictureMenu(profile, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_delete_my_profile_picture), Account.message(confirm));
        // Until the dialog is confirmed, the pref still points at the picture.
        assertEquals(picture.getPath(), prefs.getString("ProfileImage", null));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming leaves an empty string in the pref rather than removing the key, and sets the
        // picture-sync flag.
        assertEquals("", prefs.getString("ProfileImage", null));
        assertTrue(prefs.getBoolean("pref_flag_sync_profile_picture", false));
    }

    /**
     * Native graphics mode gives bitmaps real pixels, so the colour read back from the cloud copy
     * is meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPictureReachesTheCloudInItsColourAndComesBackOnAnotherDevice() throws Exception {
        Account.signedIn(Account.PASSWORD);
        MyProfileActivity profile = openProfile();
        pictureMenu(profile, 0);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        try (OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Account.settings();
        // Polls the main looper until Cloud holds a picture for the account.
        Grid.idleUntil(() -> Cloud.picture(Account.EMAIL) != null);
        byte[] sent = Cloud.picture(Account.EMAIL);
        Bitmap cloud = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        int colour = cloud.getPixel(cloud.getWidth() / 2, cloud.getHeight() / 2);
        // Reads the middle pixel: green must exceed 200 and red plus blue stay below 60, leaving
        // room for any re-encoding on the way.
        assertTrue(Integer.toHexString(colour), Color.green(colour) > 200 && Color.red(colour) + Color.blue(colour) < 60);

        // another device: the cloud's picture is fetched
        picture.delete();
        // With the local file gone, reopening must fetch the picture from Cloud and point the pref
        // at it again.
        openProfile();
        assertTrue(picture.length() > 0);
        assertEquals(picture.getPath(), prefs.getString("ProfileImage", null));
    }

    @Test
    public void aStoredPictureWhoseFileIsGoneStillLeavesThePictureMenu() {
        // The pref names the picture's path, but no file is written there in this test.
        prefs.edit().putString("ProfileImage", picture.getPath()).commit();
        MyProfileActivity profile = (MyProfileActivity) Grid.open(Grid.home(), R.id.my_profile);

        pictureMenu(profile, 0);

        // The camera button must still start the capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(profile).getNextStartedActivity().getAction());
    }

    private static int indexOf(android.app.AlertDialog dialog, String item) {
        // Compares each list item's text with the wanted one; an AssertionError naming the item
        // follows when none matches.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (item.equals(dialog.getListView().getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        throw new AssertionError(item);
    }
}
