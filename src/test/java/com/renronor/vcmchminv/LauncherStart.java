package com.renronor.vcmchminv;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as the Android host: places the device's stub customers.txt,
 * grants the storage permission, launches the manifest's launcher activity and prints what its
 * first screen offers. Run it with the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStorageDirectory(), "VCMINVREP");
        folder.mkdirs();
        Files.copy(new File("stubs/VCMINVREP/customers.txt").toPath(), new File(folder, "customers.txt").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        Spinner customers = screen.findViewById(R.id.customer_spinner);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (int i = 0; i < customers.getCount(); i++) {
            System.out.println("Customer: " + customers.getItemAtPosition(i));
        }
        System.out.println(((TextView) screen.findViewById(R.id.version_txt)).getText());
    }
}
