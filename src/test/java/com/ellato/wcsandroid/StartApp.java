package com.ellato.wcsandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.CommerceServer;

/**
 * The start command (README): mvn -q test -Dtest=StartApp. Starts the server stand-in, points the app at it, launches
 * SplashActivity as a launcher does, waits for HomeActivity's landing page, prints the texts on screen and writes
 * target/start-screen.png. Kept out of the normal test run by the pom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        CommerceServer server = AppTestSupport.startServer();
        try {
            HomeActivity home = AppTestSupport.startApp();
            RecyclerView list = home.findViewById(R.id.landing_list);
            AppTestSupport.idleUntil("the landing page", () -> AppTestSupport.texts(list).size() > 0);
            androidx.viewpager.widget.ViewPager carousel = list.findViewById(R.id.view_pager);
            AppTestSupport.idleUntil("the carousel image", () -> ((android.widget.ImageView) ((android.view.ViewGroup) carousel.getChildAt(0)).getChildAt(0)).getDrawable() != null);
            View screen = home.getWindow().getDecorView();
            System.out.println("On screen: " + AppTestSupport.texts(screen));
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
