/*
 * Runs the whole app once under Robolectric with native graphics. AppHost starts the server and
 * the home activity, and the run waits for the player to hold a playlist. It then prints the
 * backend URL, the mode, the card count, the top card and the player's state, and draws the
 * window's decor view into a PNG. AppHost's started state lasts until stop, which tearDown calls
 * after the run.
 */
package com.zalbevel.audvisorapp.android;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.controller.ZalbevelHomeScreenActivity;
import com.zalbevel.audvisorapp.android.media.Track;
import com.zalbevel.audvisorapp.android.model.Insight;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from its launcher against the backend stand-in, prints what the
 * home shows and writes the screen to target/home.png. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void run() throws Exception {
        AppHost.start();
        ZalbevelHomeScreenActivity home = AppHost.launchHome().get();
        // Launching returns before the playlist arrives, so this polls until the player's track
        // holds at least one spec, up to the 15000 limit.
        AppHost.waitFor(15000, () -> AppHost.player().getTrackdetails().getTrackSpecs().size() > 0);
        AppHost.advance(500);
        // Moving the clock and letting pending work run first makes the printed player and
        // voice-over state reflect the started card.
        AppHost.settle(500);
        Track track = AppHost.player().getTrackdetails();
        System.out.println("Backend: " + AppHost.server.getBaseUrl());
        System.out.println("Mode: " + Constants.MODE_STRING + " (button: "
                + ((TextView) home.findViewById(R.id.btn_playlist_mode)).getText() + ")");
        System.out.println("Cards: " + track.getTrackSpecs().size());
        // The top card is the spec at the track's current index. Hint cards have a type other than
        // INSIGHT_NORMAL, so they are printed by url instead of title and expert.
        Track.TrackSpec top = track.getTrackSpecs().get(track.getTrackIndex());
        System.out.println("Top card: " + (top.getInsightType().equals(Insight.INSIGHT_NORMAL)
                ? top.getTitle() + " / " + top.getExpertName() : "hint card " + top.getUrl()));
        System.out.println("Player: " + track.getTrackStatus() + ", voice-over " + AppHost.player().getVOStatus());

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Android's createBitmap rejects a width
        // or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        assertTrue(track.getTrackSpecs().size() > 0);
    }

}
