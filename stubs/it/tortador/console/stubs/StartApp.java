package it.tortador.console.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import it.tortador.console.R;
import it.tortador.console.activities.SimpleListItem;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: starts the app as Android does, under Robolectric, with two stand-in
 * panels in range. The launcher activity from the manifest plays the intro, which ends; Home
 * opens and its first scan runs. Prints the action-bar title and each list row, and saves a
 * screenshot to target/home.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.addPanel(new LedPanel("C8:FD:19:00:00:01"));
        host.addPanel(new LedPanel("C8:FD:19:00:00:02"));

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = host.start(launch);
        VideoView intro = launcher.findViewById(R.id.bootstrapVideoView);
        shadowOf(intro).getOnCompletionListener().onCompletion(null);

        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity home = host.start(next);

        System.out.println(home.getActionBar().getTitle());
        ListView list = home.findViewById(R.id.listViewHome);
        for (int i = 0; i < list.getCount(); i++) {
            SimpleListItem item = (SimpleListItem) list.getItemAtPosition(i);
            System.out.println(item.getLineOne() + " | " + item.getLineTwo());
        }

        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
