/*
 * Reuses BalanceFragment's form and flow unchanged, only returning "TV" as its product category.
 */
package com.prilarel.paytren.Transaksi;

/**
 * Buys TV prepaid vouchers: the pulsa screen's form and flow for the TV products; the number typed
 * is the customer number.
 */
public class TransferFragment extends BalanceFragment {

    @Override
    String category() {
        return "TV";
    }
}
