/*
 * Has no views or behaviour of its own. Its only member is the callback interface, which takes a
 * title string and an int position.
 */
package com.prilarel.paytren.Transaksi.purchase;

import android.support.v4.app.Fragment;

/**
 * MainActivity names this fragment only for its listener (the host's onFragmentInteraction); no
 * screen opens or shows it.
 */
public class PurchaseFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title, int position);
    }
}
