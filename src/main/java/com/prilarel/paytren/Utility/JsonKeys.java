/*
 * Maps a screen's class name to a pair of resource ids, icon first and title second, and builds
 * the table once when the class loads. The static block feeds add, which stores one two-element
 * array per simple class name. find strips any package prefix before the lookup and falls back to
 * a launcher-icon pair. getIcon and getTitle each pick one slot of that pair, and the other title
 * getters just forward to getTitle. The table is static, so every instance of JsonKeys answers the
 * same way.
 */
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

    /**
     * Keyed by simple class name; the value is {icon drawable id, title string id}. This
     * declaration must stay above the static block: static initialisers run in source order, so
     * moving it below would leave the map null when add first runs.
     */
    private static final Map<String, int[]> SCREENS = new HashMap<>();

    static {
        // Several class names can share one icon and title. A later add for a name already present
        // replaces its pair, so the last entry for a name wins.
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
        // The other screens MainActivity shows (drawer, menus, tabs), which a member can star as well.
        add(R.drawable.ic_deposit_off, R.string.deposit, "PindahDepositFragment", "DepositHistoryFragment",
                "DepositMerchantFragment", "DepositBankFragment");
        add(R.drawable.ic_sedekah_off, R.string.sedekah, "SedekahMenuFragment", "SedekahFragment2", "AqiqahFragment",
                "DetailListener", "MosqueDonationFragment", "OtherDonationFragment", "ProductiveDonationFragment");
        add(R.drawable.ic_news_off, R.string.NewsFragment, "LatestNewsFragment");
        add(R.drawable.ic_news_off, R.string.RssFragment, "RssFeedFragment");
        add(R.drawable.ic_news_off, R.string.PromoFragment, "PromoNewsFragment");
        add(R.drawable.ic_news_off, R.string.EventFragment, "NewsListFragment");
        add(R.drawable.icon_favorit, R.string.favorit, "FavoriteFragment");
        add(R.drawable.ic_transaksi_off, R.string.transaksi, "SubMenuFragment");
        add(R.drawable.ic_menu_inspirasi, R.string.edukasi, "InspirasiMenuFragment");
        add(R.drawable.ic_menu_inspirasi, R.string.InspirasiUYMFragment, "InspirasiListFragment");
        add(R.drawable.selector_smi, R.string.SMIFragment, "SmiFragment");
        add(R.drawable.ic_afiliasi_off, R.string.afiliasi, "AfiliasiMenuFragment");
        add(R.drawable.ic_pengaturan_off, R.string.pengaturan, "SettingsFragment");
        add(R.drawable.ic_tentang_kami_off, R.string.tentang_kami, "AboutUsFragment");
        add(R.drawable.avatar_off, R.string.profil, "ProfileFragment");
        add(R.drawable.selector_epin, R.string.MenuEpinFragment, "EpinMenuFragment");
        add(R.drawable.selector_epin, R.string.StockEpinFragment, "StokEpinFragment");
        add(R.drawable.selector_epin, R.string.BeliEpinNonAgensiFragment, "BeliEpinNonAgensiFragment");
        add(R.drawable.selector_epin, R.string.TransferEpinFragment, "TransferEpinFragment");
        add(R.drawable.selector_epin, R.string.RiwayatEpinFragment, "RiwayatEpinFragment");
        add(R.drawable.selector_voucher, R.string.utility, "PaymentFragment");
        add(R.drawable.selector_bayar_mitra, R.string.BayarMitraFragment, "PartnerPaymentFragment");
        add(R.drawable.selector_ibuk, R.string.MenuIbukFragment, "IbukMenuFragment", "IbukListFragment", "IbukHistoryFragment");
        add(R.drawable.selector_tiket, R.string.ferry, "MenuFerryFragment", "FerryTicketFragment", "HistoryFerryFragment");
        add(R.drawable.selector_pa, R.string.PayTrenAcademy, "AcademyMenuFragment", "AcademyFragment", "AcademyGridFragment",
                "AcademyHistoryFragment");
        add(R.drawable.selector_protren, R.string.MenuProtenFragment, "ProtrenMenuFragment");
        add(R.drawable.selector_sedekah, R.string.MenuProCareFregment, "ProCareMenuFragment");
        add(R.drawable.selector_sedekah, R.string.MenuProMitraFragment, "ProMitraMenuFragment");
        add(R.drawable.selector_sedekah, R.string.ProFamilyFragment, "ProFamilyMenuFragment");
        add(R.drawable.ic_question, R.string.MenuGMOFragment, "GmoMenuFragment");
    }

    /**
     * Each screen gets its own new array, so pairs are never shared between names, even within one
     * call. A call with no names adds nothing.
     */
    private static void add(int icon, int title, String... screens) {
        for (String screen : screens) SCREENS.put(screen, new int[]{icon, title});
    }

    private static int[] find(String screen) {
        // lastIndexOf gives -1 when there is no dot, and +1 then keeps the whole string. For
        // "com.prilarel.paytren.DepositFragment" the key is "DepositFragment", and for
        // "DepositFragment" it is the same. A null screen throws NullPointerException here.
        int[] found = SCREENS.get(screen.substring(screen.lastIndexOf('.') + 1));
        // A fresh default array is made on each miss. A hit returns the map's own array, so
        // writing into it would change later lookups for that name.
        return found != null ? found : new int[]{R.drawable.ic_launcher, R.string.empty_string};
    }

    /**
     * Slot 0 of the pair; an unknown screen yields R.drawable.ic_launcher.
     */
    public int getIcon(String screen) {
        return find(screen)[0];
    }

    /**
     * Slot 1 of the pair; an unknown screen yields R.string.empty_string.
     */
    public int getTitle(String screen) {
        return find(screen)[1];
    }

    /**
     * Alias of getTitle, with the same lookup and the same default.
     */
    public int getTitleRes(String screen) {
        return getTitle(screen);
    }

    /**
     * Another alias of getTitle.
     */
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
