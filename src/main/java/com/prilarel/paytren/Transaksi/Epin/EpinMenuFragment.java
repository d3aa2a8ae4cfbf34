package com.prilarel.paytren.Transaksi.Epin;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.TransferRecord;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the {@link FragmentSelectionListener} interface to handle
 * interaction events.
 */
public class EpinMenuFragment extends Fragment {
	private FragmentSelectionListener listener; // Listener untuk komunikasi antara fragment dan parent (Activity)
	private ViewPager viewPager; // Komponen ViewPager untuk menggulir antar halaman
	private TabLayout tabLayout; // Komponen TabLayout untuk navigasi antar tab
	private String sourceTitle;
	private String subtitle;
	private int startTab; // Tab awal yang akan ditampilkan
	private boolean tabsBound = false;
	EpinTabPagerAdapter pagerAdapter; // Adapter untuk mengatur halaman dalam ViewPager

	/**
	 * Interface untuk komunikasi antara Fragment ini dan Parent (Activity).
	 * Diperlukan jika parent ingin diberi tahu tentang interaksi yang terjadi di fragment ini.
	 */
	public interface FragmentSelectionListener {
		void onFragmentSelected(String frag, int position); // Callback untuk mem-handle interaksi
	}

	/**
	 * Method ini dipanggil ketika view sudah dibuat.
	 * Untuk mengatur teks pada setiap tab dalam TabLayout.
	 *
	 * @param view View yang dihasilkan oleh fragment ini
	 * @param savedInstanceState Data yang disimpan sebelumnya (jika ada)
	 */
	@Override
	public void onViewCreated(View view,
							  Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabLayout.getTabAt(0).setText(
				getContext().getString(R.string.StockEpinFragment)); // Teks untuk tab Stok E-pin
		tabLayout.getTabAt(1).setText(
				getContext().getString(R.string.BeliEpinNonAgensiFragment)); // Teks untuk tab Beli E-pin Non Agensi
		tabLayout.getTabAt(2).setText(
				getContext().getString(R.string.TransferEpinFragment)); // Teks untuk tab Transfer E-pin
		tabLayout.getTabAt(3).setText(
				getContext().getString(R.string.RiwayatEpinFragment)); // Teks untuk tab Riwayat E-pin
	}

	/**
	 * Method ini dipanggil ketika fragment ini dipasang ke dalam sebuah Activity.
	 * Memverifikasi bahwa Activity yang memuat fragment ini mengimplementasikan interface FragmentSelectionListener.
	 *
	 * @param context Konteks dari Activity parent
	 * @throws RuntimeException jika Activity tidak mengimplementasikan FragmentSelectionListener
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentSelectionListener) {
			listener = (FragmentSelectionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ ApiFieldKeys.decode(""));
		}
	}

	/**
	 * Adapter untuk mengatur fragment-fragment yang ditampilkan dalam ViewPager.
	 * Setiap posisi tab memiliki fragment tertentu.
	 */
	private class EpinTabPagerAdapter extends FragmentStatePagerAdapter {
		public EpinTabPagerAdapter(FragmentManager fm) { // Konstruktor menerima FragmentManager
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) { // Mengembalikan fragment berdasarkan posisi tab
			switch (pos) {
				case 0:
					return new StokEpinFragment(); // Fragment untuk stok E-pin
				case 1:
					return new BeliEpinNonAgensiFragment(); // Fragment untuk beli E-pin non-agensi
				case 2:
					return new TransferEpinFragment(); // Fragment untuk transfer E-pin
				case 3:
					return new RiwayatEpinFragment(); // Fragment untuk riwayat E-pin
				default:
					return null; // Jika posisi tidak valid
			}
		}

		@Override
		public int getCount() {
			return 4; // Jumlah total halaman (fragments)
		}
	}

	/**
	 * Method ini dipanggil ketika fragment pertama kali dibuat.
	 * Mengambil argumen fragment jika ada.
	 *
	 * @param savedInstanceState Data yang disimpan sebelumnya (jika ada)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			sourceTitle = getArguments().getString("param1"); // Mengambil parameter pertama
			subtitle = getArguments().getString("param2"); // Mengambil parameter kedua
			startTab = getArguments().getInt("POSITION"); // Mengambil posisi tab awal
		}
	}

	/**
	 * Method ini dipanggil untuk membuat view fragment.
	 * Menginisialisasi TabLayout, ViewPager, dan menghubungkan adapter ke ViewPager.
	 *
	 * @param inflater LayoutInflater untuk membuat view dari layout XML
	 * @param container ViewGroup tempat fragment di-embed
	 * @param savedInstanceState Data yang disimpan sebelumnya (jika ada)
	 * @return View dari fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_menu_epin, container,
				false); // Inflate layout menu E-pin

		tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout); // Inisialisasi TabLayout
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_content); // Inisialisasi ViewPager

		tabLayout.addTab(tabLayout.newTab()); // Tambahkan tab pertama
		tabLayout.addTab(tabLayout.newTab()); // Tambahkan tab kedua
		tabLayout.addTab(tabLayout.newTab()); // Tambahkan tab ketiga
		tabLayout.addTab(tabLayout.newTab()); // Tambahkan tab keempat

		// Listener untuk menangkap interaksi perubahan halaman di ViewPager
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (listener != null) { // Jika ada listener yang terhubung
					// Hasil decode tidak dipakai
					if (position == 0) {
						TransferRecord.decode("");
					} else if (position == 1) {
						Product.decode("");
					} else if (position == 2) {
						TransferRecord.decode("");
					} else if (position == 3) {
						Product.decode("");
					}
					listener.onFragmentSelected(pagerAdapter.getItem(position)
							.getClass().getName(), position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Method tidak digunakan
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				// Method tidak digunakan
			}
		});

		pagerAdapter = new EpinTabPagerAdapter(getChildFragmentManager()); // Inisialisasi adapter
		viewPager.setAdapter(pagerAdapter); // Set adapter ke ViewPager
		tabLayout.setupWithViewPager(viewPager); // Hubungkan TabLayout dengan ViewPager
		viewPager.setCurrentItem(startTab); // Atur tab awal
		return rootView;
	}

	/**
	 * Method ini dipanggil ketika fragment di-detach dari Activity.
	 * Menghapus referensi listener.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null; // Hapus referensi listener
	}

	/**
	 * Method ini dipanggil ketika fragment dilanjutkan setelah dihentikan sementara.
	 * Saat ini tidak ada operasi khusus yang dilakukan di sini.
	 */
	@Override
	public void onResume() {
		super.onResume();

	}
}
