/*
 * Checks that ensureLtvManager builds one AdManager bound to the context's activity and an
 * LtvManager that uses it, and that a second call reuses both. setUp clears the two static holders
 * so earlier tests cannot leave instances that would be reused.
 */
package jp.peldeVan.android.ane.manager;

import static org.junit.Assert.*;

import android.app.Activity;
import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.ane.PeldeVanContext;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LtvManagerHolderTest {
    @Before
    public void setUp() {
        AdManagerHolder.adManager = null;
        LtvManagerHolder.ltvManager = null;
    }

    @Test
    public void ensureBuildsOneSharedAdManagerAndLtvManagerAndReusesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        PeldeVanContext context = new PeldeVanContext();
        context.setActivity(activity);
        LtvManagerHolder.ensureLtvManager(context);
        AdManager ad = AdManagerHolder.adManager;
        LtvManager ltv = LtvManagerHolder.ltvManager;
        assertSame(activity, ad.getActivity());
        assertSame(ad, ltv.getAdManager());
        // A second call must not replace either holder's instance.
        LtvManagerHolder.ensureLtvManager(context);
        assertSame(ad, AdManagerHolder.adManager);
        assertSame(ltv, LtvManagerHolder.ltvManager);
    }
}
