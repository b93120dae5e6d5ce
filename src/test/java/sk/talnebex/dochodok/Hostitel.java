package sk.talnebex.dochodok;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import server.StandInServer;

/**
 * The host's part of a run: starts the server stand-in and points the app's server setting at it, and saves
 * screenshots of what an activity shows.
 */
public final class Hostitel
{
    private Hostitel()
    {
    }

    public static StandInServer spustitServer() throws Exception
    {
        StandInServer server = new StandInServer(Paths.get("stubs/server/data/sporitelia.json"));
        int port = server.start(0);
        System.setProperty("dochodok.server", "https://localhost:" + port);
        return server;
    }

    public static File snimkaObrazovky(Activity activity, String nazov) throws Exception
    {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + nazov + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
