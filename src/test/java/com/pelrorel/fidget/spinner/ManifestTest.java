/*
 * Checks each listed package's generated Manifest.permission class for its C2D_MESSAGE permission.
 * That permission must be declared with signature protection, and the app's own package must also
 * request it.
 */
package com.pelrorel.fidget.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void everyManifestNamesThePermissionThatTheAppDeclaresAndUses() throws Exception {
        String[] manifests = {"android.support.core.ui", "com.mintegral.msdk", "com.mintegral.msdk.interstitial",
                "com.mintegral.msdk.mtgjscommon", "com.mintegral.msdk.mtgnative", "com.mintegral.msdk.nativex",
                "com.mintegral.msdk.playercommon", "com.mintegral.msdk.reward", "com.mintegral.msdk.video",
                "com.mintegral.msdk.videocommon", "com.pelrorel.fidget.spinner", "io.presage"};
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo app = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        for (String manifest : manifests) {
            // Read by reflection so that one loop covers every package; a package missing from the
            // build throws ClassNotFoundException and fails the test.
            String permission = (String) Class.forName(manifest + ".Manifest$permission").getField("C2D_MESSAGE").get(null);
            // Throws NameNotFoundException, failing the test, when nothing declares the
            // permission.
            PermissionInfo declared = context.getPackageManager().getPermissionInfo(permission, 0);
            // getProtection keeps only the base protection level, so extra flags alongside
            // signature still pass; the package name labels any failure.
            assertEquals(manifest, PermissionInfo.PROTECTION_SIGNATURE, declared.getProtection());
            assertTrue(manifest, Arrays.asList(app.requestedPermissions).contains(permission));
        }
    }
}
