/*
 * Shows a price breakdown for a train booking whose details arrive as Intent extras. onCreate
 * reads the outbound BookingModel, an optional return BookingModel, the passenger counts and the
 * trip type. It then fills the outbound views and, when the trip type is not 0, the return views.
 * Each leg's fare strings are trimmed and parsed to int, multiplied by the adult, child and infant
 * counts, and summed into per-leg subtotal fields whose sum is shown as the grand total. The book
 * button passes the booking data on to ContactInfoActivity, and the Up arrow finishes the
 * activity.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.XorStringCodec;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.model.BookingModel;
import com.prilarel.paytren.model.MovieItem;
import com.prilarel.paytren.model.PaymentReceipt;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class RincianKeretaActivity extends AppCompatActivity {
    TextView namaMaskapai;
    TextView kodePenerbangan;
    TextView tanggal;
    TextView jam;
    TextView durasi;
    TextView hargaDewasa;
    TextView hargaAnak;
    TextView hargaBayi;
    TextView subtotal;
    ImageView logo;

    ImageView logoRet;
    TextView namaMaskapaiRet;
    TextView kodePenerbanganRet;
    TextView tanggalRet;
    TextView jamRet;
    TextView durasiRet;
    TextView hargaDewasaRet;
    TextView hargaAnakRet;
    TextView hargaBayiRet;
    TextView subtotalRet;
    TextView totalHarga;
    Button btnPesanSekarang;
    BookingModel keretaBerangkat;
    /**
     * Stays null when the sender supplied no return parcel; it is only read inside the
     * tipePerjalanan != 0 branch, so a round trip needs it present.
     */
    BookingModel keretaPulang = null;
    /**
     * Counts are kept as the strings received and parsed with Integer.parseInt at each use, so a
     * null or non-numeric count throws NumberFormatException inside onCreate.
     */
    String jumlahDewasa;
    String jumlahAnak;
    String jumlahBayi;

    LinearLayout layoutTransitBerangkat;
    LinearLayout layoutTransitPulang;
    LinearLayout layoutPulang;

    TextView teksTransitBerangkat;
    TextView teksTransitPulang;
    String stasiunAsal;
    String stasiunTujuan;
    /**
     * A value of 0 hides the return section and skips return pricing; any other value is treated
     * as a round trip.
     */
    int tipePerjalanan;
    String kodeKereta;
    String namaKereta;
    String kelas;
    String kodePemesanan;
    String idPesanan;
    String idSesi;
    String kodeTransaksi;
    /**
     * Totals are whole currency units held as int. Both leg subtotals start at 0, so a one-way
     * total reduces to the outbound subtotal.
     */
    int totalKeseluruhan = 0;
    int subtotalPulang = 0;
    int subtotalBerangkat = 0;
    boolean isPromo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rincian_kereta);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every extra key is produced by a decoder call at run time. An extra is found only when
        // the sender stored it under the identical key; otherwise the getters fall back to null, 0
        // or false.
        Intent intent = getIntent();
        stasiunAsal = intent.getStringExtra(XorStringCodec.xorString(""));
        keretaBerangkat = intent.getParcelableExtra(MovieItem.decode(""));
        keretaPulang = intent.getParcelableExtra(XorStringCodec.xorString(""));
        kodeTransaksi = intent.getStringExtra(MovieItem.decode(""));
        // An absent trip-type extra defaults to 0, which selects the one-way layout below.
        tipePerjalanan = intent.getIntExtra(XorStringCodec.xorString(""), 0);
        kodePemesanan = intent.getStringExtra(MovieItem.decode(""));
        namaKereta = intent.getStringExtra(XorStringCodec.xorString(""));
        System.out.println(new StringBuilder().insert(0,MovieItem.decode("")).append(kodePemesanan).append(XorStringCodec.xorString("")).append(namaKereta));
        idSesi = intent.getStringExtra(MovieItem.decode(""));
        stasiunTujuan = intent.getStringExtra(XorStringCodec.xorString(""));
        kodeKereta = intent.getStringExtra(MovieItem.decode(""));
        jumlahDewasa = intent.getStringExtra(XorStringCodec.xorString(""));
        jumlahAnak = intent.getStringExtra(MovieItem.decode(""));
        jumlahBayi = intent.getStringExtra(XorStringCodec.xorString(""));
        isPromo = intent.getBooleanExtra("", false);
        idPesanan = intent.getStringExtra(MovieItem.decode(""));
        kelas = intent.getStringExtra(XorStringCodec.xorString(""));
        namaMaskapai = findViewById(R.id.tv_nama_maskapai);
        kodePenerbangan = findViewById(R.id.tv_kodePenerbangan);
        tanggal = findViewById(R.id.tv_tanggal);
        jam = findViewById(R.id.tv_jam);
        durasi = findViewById(R.id.tv_duration);
        hargaDewasa = findViewById(R.id.tv_harga_dewasa);
        hargaAnak = findViewById(R.id.tv_harga_anak);
        hargaBayi = findViewById(R.id.tv_harga_bayi);
        subtotal = findViewById(R.id.tv_subtotal);
        logo = findViewById(R.id.iv_logo);
        layoutTransitBerangkat = findViewById(R.id.ll_transit_dep);
        teksTransitBerangkat = findViewById(R.id.tv_transit_dep);
        layoutPulang = findViewById(R.id.ll_pulang);
        // The return container is shown or hidden from tipePerjalanan alone, before any return
        // field is filled.
        if (tipePerjalanan == 0){
            layoutPulang.setVisibility(View.GONE);
        }else {
            layoutPulang.setVisibility(View.VISIBLE);
        }
        layoutTransitPulang = findViewById(R.id.ll_transit_ret);
        teksTransitPulang = findViewById(R.id.tv_transit_ret);

        namaMaskapaiRet = findViewById(R.id.tv_nama_maskapai_ret);
        kodePenerbanganRet = findViewById(R.id.tv_kodePenerbangan_ret);
        tanggalRet = findViewById(R.id.tv_tanggal_ret);
        jamRet = findViewById(R.id.tv_jam_ret);
        durasiRet = findViewById(R.id.tv_duration_ret);
        hargaDewasaRet = findViewById(R.id.tv_harga_dewasa_ret);
        hargaAnakRet = findViewById(R.id.tv_harga_anak_ret);
        hargaBayiRet = findViewById(R.id.tv_harga_bayi_ret);
        subtotalRet = findViewById(R.id.tv_subtotal_ret);
        logoRet = findViewById(R.id.iv_logo_ret);
        totalHarga = findViewById(R.id.tv_total);
        btnPesanSekarang = findViewById(R.id.btn_pesanskrng);

        btnPesanSekarang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the stations, both booking parcels, the passenger counts, the train
                // code, the trip type and the promo flag. Keys come from other decoders, so they
                // must match what ContactInfoActivity reads.
                Intent intent = new Intent(RincianKeretaActivity.this, ContactInfoActivity.class);
                intent.putExtra(ViewFactory.xorDecode(""), stasiunAsal);
                intent.putExtra(PaymentReceipt.decode(""), keretaBerangkat);
                intent.putExtra(ViewFactory.xorDecode(""), keretaPulang);
                intent.putExtra(PaymentReceipt.decode(""),jumlahDewasa);
                intent.putExtra(ViewFactory.xorDecode(""),stasiunTujuan);
                intent.putExtra(PaymentReceipt.decode(""), kodeKereta);
                intent.putExtra(ViewFactory.xorDecode(""),jumlahAnak);
                intent.putExtra(PaymentReceipt.decode(""), jumlahBayi);
                intent.putExtra(ViewFactory.xorDecode(""), tipePerjalanan);
                intent.putExtra("", isPromo);
                startActivity(intent);

            }
        });

        // German grouping uses '.' for thousands, so 1500000 prints as 1.500.000. The cast relies
        // on getNumberInstance returning a DecimalFormat for this locale.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

        //berangkat

        namaMaskapai.setText(new StringBuilder().insert(0, keretaBerangkat.getName()).append(MovieItem.decode("")).append(keretaBerangkat.getSeatClass()));

        // prices end with a three-character suffix that is cut off before parsing
        int hargaDewasaIntegerBerangkat = Integer.parseInt((keretaBerangkat.getAdultPrice()).substring(0, (keretaBerangkat.getAdultPrice()).length() - 3));
        // The child fare is trimmed like the adult fare: a value such as "85000.00" keeps all but
        // its last three characters, "85000", and parses to 85000. A string shorter than three
        // characters throws StringIndexOutOfBoundsException.
        int hargaAnakIntegerBerangkat = Integer.parseInt((keretaBerangkat.getChildPrice()).substring(0, (keretaBerangkat.getChildPrice()).length() - 3));
        int hargaBayiIntegerBerangkat = Integer.parseInt((keretaBerangkat.getInfantPrice()).substring(0, (keretaBerangkat.getInfantPrice()).length() - 3));

        // For example, 2 adults at 150000 give 300000. The products are plain int, so very large
        // counts or fares wrap around without any error.
        int subtotalDewasaInt = Integer.parseInt(jumlahDewasa) * hargaDewasaIntegerBerangkat;
        int subtotalAnakInt = Integer.parseInt(jumlahAnak) * hargaAnakIntegerBerangkat;
        int subtotalBayiInt = Integer.parseInt(jumlahBayi) * hargaBayiIntegerBerangkat;

        // Kept in a field so the grand total at the end of onCreate can add it to the return
        // subtotal.
        subtotalBerangkat = subtotalAnakInt + subtotalBayiInt + subtotalDewasaInt;
        tanggal.setText(keretaBerangkat.getDepartureDate());
        // Shows departure time, arrival time and arrival date in one line, joined by decoded
        // separators.
        jam.setText(new StringBuilder().insert(0, keretaBerangkat.getDepartureTime()).append(XorStringCodec.xorString("")).append(keretaBerangkat.getArrivalTime()).append(MovieItem.decode("")).append(keretaBerangkat.getArrivalDate()).append(XorStringCodec.xorString("")));
        durasi.setText(new StringBuilder().insert(0, keretaBerangkat.getDurationHours()).append(MovieItem.decode("")).append(keretaBerangkat.getDurationMinutes()));
        // Each fare row shows the count, the localized label, the formatted unit price and the
        // formatted row subtotal. For example, 2 adults at 150000 show 150.000 and 300.000.
        hargaDewasa.setText(new StringBuilder().insert(0, jumlahDewasa).append(XorStringCodec.xorString("")).append(getString(R.string.dewasa)).append(MovieItem.decode("")).append(df.format(hargaDewasaIntegerBerangkat)).append(XorStringCodec.xorString("")).append(df.format(subtotalDewasaInt) ));
        hargaAnak.setText(new StringBuilder().insert(0, jumlahAnak).append(MovieItem.decode("")).append(getString(R.string.Anak)).append(XorStringCodec.xorString("")).append(df.format(hargaAnakIntegerBerangkat)).append(MovieItem.decode("")).append(df.format(subtotalAnakInt)));
        hargaBayi.setText(new StringBuilder().insert(0, jumlahBayi).append(XorStringCodec.xorString("")).append(getString(R.string.bayi)).append(MovieItem.decode("")).append(df.format(hargaBayiIntegerBerangkat)).append(XorStringCodec.xorString("")).append(df.format(subtotalBayiInt)));
        subtotal.setText(new StringBuilder().insert(0, MovieItem.decode("")).append(df.format(subtotalBerangkat)));

        // Child and infant rows are hidden when their count is 0, while the adult row is always
        // shown; each check parses the count string again.
        if (Integer.parseInt(jumlahBayi) == 0){
            hargaBayi.setVisibility(View.GONE);
        }else{
            hargaBayi.setVisibility(View.VISIBLE);
        }

        if (Integer.parseInt(jumlahAnak) == 0){
            hargaAnak.setVisibility(View.GONE);
        }else {
            hargaAnak.setVisibility(View.VISIBLE);
        }

        //laman datang

        if (tipePerjalanan != 0){
            // Reached only for round trips, so keretaPulang must be non-null here, or this call
            // throws NullPointerException.
            namaMaskapaiRet.setText(new StringBuilder().insert(0, keretaPulang.getName()).append(XorStringCodec.xorString("")).append(keretaBerangkat.getSeatClass()));

            // The return fares go through the same three-character trim and int parse, and they
            // are multiplied by the same passenger counts as the outbound leg.
            int hargaDewasaIntegerPulang = Integer.parseInt((keretaPulang.getAdultPrice()).substring(0, (keretaPulang.getAdultPrice()).length() - 3));
            int hargaAnakIntegerPulang = Integer.parseInt((keretaPulang.getChildPrice()).substring(0, (keretaPulang.getChildPrice()).length() - 3));
            int hargaBayiIntegerPulang = Integer.parseInt((keretaPulang.getInfantPrice()).substring(0, (keretaPulang.getInfantPrice()).length() - 3));

            int subtotalDewasaIntPulang = Integer.parseInt(jumlahDewasa) * hargaDewasaIntegerPulang;
            int subtotalAnakIntPulang = Integer.parseInt(jumlahAnak) * hargaAnakIntegerPulang;
            int subtotalBayiIntPulang = Integer.parseInt(jumlahBayi) * hargaBayiIntegerPulang;

            // Stored in the field that otherwise stays 0, so the total below includes the return
            // leg only on round trips.
            subtotalPulang = subtotalAnakIntPulang + subtotalBayiIntPulang + subtotalDewasaIntPulang;


            tanggalRet.setText(keretaPulang.getDepartureDate());
            jamRet.setText(new StringBuilder().insert(0, keretaPulang.getDepartureTime()).append(MovieItem.decode("")).append(keretaPulang.getArrivalTime()).append(XorStringCodec.xorString("")).append(keretaPulang.getArrivalDate()));
            durasiRet.setText(new StringBuilder().insert(0, keretaPulang.getDurationHours()).append(MovieItem.decode("")).append(keretaPulang.getDurationMinutes()));
            hargaDewasaRet.setText(new StringBuilder().insert(0, jumlahDewasa).append(XorStringCodec.xorString("")).append(getString(R.string.dewasa)).append(MovieItem.decode("")).append(df.format(hargaDewasaIntegerPulang)).append(XorStringCodec.xorString("")).append(df.format(subtotalDewasaIntPulang)));
            hargaAnakRet.setText(new StringBuilder().insert(0, jumlahAnak).append(MovieItem.decode("")).append(getString(R.string.Anak)).append(XorStringCodec.xorString("")).append(df.format(hargaAnakIntegerPulang)).append(MovieItem.decode("")).append(df.format(subtotalAnakIntPulang)));
            hargaBayiRet.setText(new StringBuilder().insert(0, jumlahBayi).append(XorStringCodec.xorString("")).append(getString(R.string.bayi)).append(MovieItem.decode("")).append(df.format(hargaBayiIntegerPulang)).append(XorStringCodec.xorString("")).append(df.format(subtotalBayiIntPulang)));
            subtotalRet.setText(new StringBuilder().insert(0, MovieItem.decode("")).append(df.format(subtotalPulang)));

            // The return rows are hidden by the same zero-count rule as the outbound rows.
            if (Integer.parseInt(jumlahBayi) == 0){
                hargaBayiRet.setVisibility(View.GONE);
            }else{
                hargaBayi.setVisibility(View.VISIBLE);
            }

            if (Integer.parseInt(jumlahAnak) == 0){
                hargaAnakRet.setVisibility(View.GONE);
            }else {
                hargaAnak.setVisibility(View.VISIBLE);
            }

            logoRet = findViewById(R.id.iv_logo_ret);
        }
        // One-way example: outbound 300000 plus the untouched 0 shows 300.000. A round trip with a
        // 280000 return gives 580000, shown as 580.000.
        totalKeseluruhan = subtotalBerangkat + subtotalPulang;
        totalHarga.setText(new StringBuilder().insert(0, XorStringCodec.xorString("")).append(df.format(totalKeseluruhan)));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow enabled in onCreate arrives as android.R.id.home. finish returns to the
        // previous activity, and the super call still runs for every item.
        if (id == android.R.id.home) {
            finish(); // close this activity and return to the previous one
        }

        return super.onOptionsItemSelected(item);
    }
}
