package com.soltavel.hud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ma.pontus.ble.HudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (README): the app started in Robolectric as a user would, with the HUD
 * stand-in on. Not part of the normal test run; run it with
 * mvn -q -B test -Dtest=AppStart [-DsavedHud=false]
 * It prints the screen shown and the frames exchanged with the HUD, and saves target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        boolean savedHud = !"false".equals(System.getProperty("savedHud"));
        AppHost host = new AppHost("00:11:22:33:44:55", savedHud);
        MainActivity activity = host.launch();
        String connected = activity.getString(R.string.connected_to_H100);
        // the start sequence: the saved HUD within 5 s, else the scan list after 2 s
        AppHost.runUntil(() -> connected.equals(ShadowToast.getTextOfLatestToast()), savedHud ? 8000 : 0);
        AppHost.runUntil(() -> false, 3000);
        if (!savedHud) {
            host.hud.advertise();
            AppHost.idle();
        }

        Fragment screen = host.screen();
        System.out.println("== screen: " + screen.getClass().getSimpleName()
                + (host.hud.isConnected() ? " (HUD connected)" : " (HUD not connected)"));
        List<String> texts = AppHost.visibleTexts(screen.getView());
        System.out.println("== visible texts: " + texts);
        System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("== frames app -> HUD: " + host.hud.framesReceived.size());
        for (byte[] frame : host.hud.framesReceived) System.out.println("  " + hex(frame));
        System.out.println("== frames HUD -> app: " + host.hud.framesSent.size());
        for (byte[] frame : host.hud.framesSent) System.out.println("  " + hex(frame));

        View root = activity.getWindow().getDecorView();
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("== no screenshot, native graphics cannot draw here: " + e);
        }
        host.close();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X ", b));
        return sb.toString().trim();
    }
}
