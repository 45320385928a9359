package com.torsavio.avgchapters.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The IAB TCF purpose and vendor checks, with the strings a CMP stores in the default preferences. */
@RunWith(RobolectricTestRunner.class)
public class ConsentRulesTest {
    private Context context;
    private GoogleMobileAdsConsentManager manager;

    @Before
    public void setUp() throws Exception {
        AdsJobTest.resetAds();
        context = RuntimeEnvironment.getApplication();
        manager = GoogleMobileAdsConsentManager.getInstance(context);
    }

    /** A TCF bit string with '1' at the given 1-based positions, as long as the highest one. */
    static String bits(int... ones) {
        char[] c = new char[Arrays.stream(ones).max().orElse(0)];
        Arrays.fill(c, '0');
        for (int p : ones) c[p - 1] = '1';
        return new String(c);
    }

    /** Consent (or legitimate interest) for Google, vendor 755. */
    static String vendorBit755() {
        return bits(755);
    }

    private void store(String purposeConsents, String purposeLI, String vendorConsents, String vendorLI) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABTCF_PurposeConsents", purposeConsents)
                .putString("IABTCF_PurposeLegitimateInterests", purposeLI)
                .putString("IABTCF_VendorConsents", vendorConsents)
                .putString("IABTCF_VendorLegitimateInterests", vendorLI)
                .commit();
    }

    private void assertAllows(boolean personalized, boolean nonPersonalized, boolean limited) {
        assertEquals("personalized", personalized, manager.canShowPersonalizedAds());
        assertEquals("non-personalized", nonPersonalized, manager.canShowNonPersonalAds());
        assertEquals("limited", limited, manager.canShowLimitAds());
    }

    @Test
    public void purposesNeedGoogleVendorConsentOrLegitimateInterest() {
        assertAllows(false, false, false);                 // nothing stored yet

        store("1111111111", "", vendorBit755(), "");
        assertAllows(true, true, true);

        // Vendor 755 missing: the string stops at 754, or 755 is '0'.
        store("1111111111", "", bits(754), "");
        assertAllows(false, false, false);
        store("1111111111", "", bits(1, 754, 756), "");
        assertAllows(false, false, false);

        // Purposes 3 and 4 (personalization) missing.
        store(bits(1, 2, 7, 9, 10), "", vendorBit755(), "");
        assertAllows(false, true, true);

        // Purpose 10 missing from both consent and legitimate interest.
        store(bits(1, 2, 3, 4, 7, 9), "", vendorBit755(), "");
        assertAllows(false, false, false);
    }

    @Test
    public void legitimateInterestCountsOnlyForPurposes2_7_9_10AndOnlyWithVendorLegitimateInterest() {
        // 2, 7, 9, 10 only through legitimate interest: limited ads, but purpose 1 needs consent.
        store("", bits(2, 7, 9, 10), "", vendorBit755());
        assertAllows(false, false, true);

        // Purpose legitimate interest without the vendor's does not count.
        store("", bits(2, 7, 9, 10), vendorBit755(), "");
        assertAllows(false, false, false);

        // Each purpose may take its own path: 2 and 9 by consent, 7 and 10 by legitimate interest.
        store(bits(1, 2, 3, 4, 9), bits(7, 10), vendorBit755(), vendorBit755());
        assertAllows(true, true, true);

        // Purpose 1 by legitimate interest is not enough.
        store(bits(2, 3, 4, 7, 9, 10), bits(1), vendorBit755(), vendorBit755());
        assertAllows(false, false, true);
    }
}
