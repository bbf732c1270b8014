/*
 * Checks that total, free and busy sizes come from the data partition, or from external storage
 * when asked, in whole MiB.
 */
package tellavia;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AlleyLabsDiskUtilsTest {
    @Test
    public void sizesAreWholeMebibytesOfDataPartitionOrExternalStorage() {
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 100, 100);
        // With 4096-byte blocks, 2,000,000 blocks are 7812.5 MiB and 600,000 available blocks are
        // 2343.75 MiB, cut to 7812 and 2343. Free uses the available count, not the 900,000 free
        // blocks, and root's 100 blocks would give 0.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 900_000, 600_000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1280, 1000, 512);
        assertEquals(7812, AlleyLabsDiskUtils.totalSpace(false));
        assertEquals(2343, AlleyLabsDiskUtils.freeSpace(false));
        // Total less available, in bytes before truncating: 7812.5 - 2343.75 MiB.
        assertEquals(5468, AlleyLabsDiskUtils.busySpace(false));
        // External storage: 1280 blocks are exactly 5 MiB and 512 available blocks exactly 2,
        // leaving 3 busy.
        assertEquals(5, AlleyLabsDiskUtils.totalSpace(true));
        assertEquals(2, AlleyLabsDiskUtils.freeSpace(true));
        assertEquals(3, AlleyLabsDiskUtils.busySpace(true));
    }
}
