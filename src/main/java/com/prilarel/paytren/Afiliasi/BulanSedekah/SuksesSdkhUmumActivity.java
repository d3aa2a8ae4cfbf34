/*
 * Inherits the whole thanks screen and only overrides amount(), which the parent's onCreate calls,
 * so that it reads its own extra.
 */
package com.prilarel.paytren.Afiliasi.BulanSedekah;

import com.prilarel.paytren.model.ColumnStrings;

/** The same thanks for the general (deposit) charity, with the amount PernyataanUmumActivity passes. */
public class SuksesSdkhUmumActivity extends SuksesSdkhKomisiActivity {

    @Override
    int amount() {
        return getIntent().getIntExtra(ColumnStrings.decode(""), 0);
    }
}
