/*
 * Checks that PackageQuery, built on the app context, answers for the app's own package.
 */
package marketing.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageQueryTest {
    @Test
    public void answersForThisAppsPackage() throws Exception {
        PackageQuery query = new PackageQuery(RuntimeEnvironment.getApplication());
        assertEquals("com.ellato.wcsandroid", query.getApplicationInfo("com.ellato.wcsandroid", 0).packageName);
        assertEquals("com.ellato.wcsandroid", query.getPackageInfo("com.ellato.wcsandroid", 0).packageName);
        assertFalse(query.isCallerInstantApp());
        try {
            // An unknown package must throw NameNotFoundException; the empty catch block is the
            // pass.
            query.getPackageInfo("com.example.absent", 0);
            fail("an absent package was found");
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }
}
