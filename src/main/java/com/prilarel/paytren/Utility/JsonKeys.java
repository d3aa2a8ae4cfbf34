package com.prilarel.paytren.Utility;

import com.prilarel.paytren.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon and title of each screen that can be a favourite, by its fragment class name (full or
 * simple); a screen not listed gets R.drawable.ic_launcher and R.string.empty_string. Also a
 * hidden-string holder (decode, get).
 */
public class JsonKeys {

    private static final Map<String, int[]> SCREENS = new HashMap<>();

    static {
        add(R.drawable.ic_deposit_off, R.string.deposit, "DepositInfoFragment", "DepositMenuFragment",
                "DepositRequestFragment", "DepositFragment", "VirtualAccountFragment", "InternationalDepositFragment",
                "TransferDepositFragment", "MutasiFragment", "CashbackReportFragment");
        add(R.drawable.ic_pulsa_off, R.string.pulsa, "BalanceFragment", "PulsaFragment");
        add(R.drawable.ic_pulsa_off, R.string.prepaid, "TopMenuBarFragment", "PrepaidFragment");
        add(R.drawable.ic_tagihan_off, R.string.tagihan, "BillFragment", "TagihanFragment");
        add(R.drawable.ic_game_off, R.string.voucher, "VoucherFragment", "GameVoucherFragment");
        add(R.drawable.ic_pln_off, R.string.token, "HistoryFragment", "PlnPrepaidFragment");
        add(R.drawable.ic_tvpra_off, R.string.prepaid, "TransferFragment", "TvPrepaidFragment");
        add(R.drawable.ic_tiketpesawat_off, R.string.tiket_pesawat, "FlightFragment", "FlightTicketFragment",
                "FlightMenuFragment");
        add(R.drawable.ic_tiketkereta_off, R.string.tiket_kereta_api, "TrainTicketFragment");
        add(R.drawable.ic_tiketpesawat_off, R.string.tiket, "TicketActivity", "TiketFragment");
        add(R.drawable.ic_trxhistory_off, R.string.HistoriTransaksiFragment, "TransactionHistoryFragment",
                "TabHistoryFragment");
        add(R.drawable.ic_sedekah_off, R.string.sedekah, "SedekahFragment", "DonationFragment", "CharityFragment");
        add(R.drawable.ic_news_off, R.string.NewsFragment, "TabMenuFragment", "NewsFragment");
    }

    private static void add(int icon, int title, String... screens) {
        for (String screen : screens) SCREENS.put(screen, new int[]{icon, title});
    }

    private static int[] find(String screen) {
        int[] found = SCREENS.get(screen.substring(screen.lastIndexOf('.') + 1));
        return found != null ? found : new int[]{R.drawable.ic_launcher, R.string.empty_string};
    }

    public int getIcon(String screen) {
        return find(screen)[0];
    }

    public int getTitle(String screen) {
        return find(screen)[1];
    }

    public int getTitleRes(String screen) {
        return getTitle(screen);
    }

    public int getTitleResId(String screen) {
        return getTitle(screen);
    }

    /** Hidden-string holder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }

    /** Hidden-string holder: returns its argument unchanged. */
    public static String get(String s) {
        return s;
    }
}
