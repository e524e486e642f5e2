package com.soldario.license;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LicenseData.fromPackage, up to its check: no key and no licence are made here. */
@RunWith(RobolectricTestRunner.class)
public class LicenseDataFromPackageTest {

    @Test
    public void withNoLicenceResourceThereIsNoLicence() {
        assertNull(LicenseData.fromPackage(getClass(), "absent.lic", "absent-old.lic", null, null));
    }

    @Test(expected = NumberFormatException.class)
    public void anOldFormatFileThatIsNotANumberIsLetThrough() {
        // old-format.txt lies beside this class and holds text, not a decimal number.
        LicenseData.fromPackage(getClass(), "absent.lic", "old-format.txt", null, null);
    }
}
