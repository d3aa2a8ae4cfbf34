/*
 * Shows the user's saved shortcuts in a drag-and-drop grid, with a rotating strip of news
 * headlines above it. On first use it writes a default set of shortcuts to the preferences store,
 * then reads the stored list and replaces the whole list with the defaults if any entry no longer
 * maps to a known title or icon. A tap opens an entry as a fragment shown by the host activity or
 * as an activity, depending on its type, and drops entries whose class cannot be loaded. News
 * arrives through an asynchronous callback that adds to newsList and the flipper in the same
 * order.
 */
package com.prilarel.paytren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.prilarel.paytren.Education.NewsDetailActivity;
import com.prilarel.paytren.Education.TabMenuFragment;
import com.prilarel.paytren.Transaksi.BalanceFragment;
import com.prilarel.paytren.Transaksi.BillFragment;
import com.prilarel.paytren.Transaksi.DepositInfoFragment;
import com.prilarel.paytren.Transaksi.DepositMenuFragment;
import com.prilarel.paytren.Transaksi.Flight.FlightFragment;
import com.prilarel.paytren.Transaksi.HistoryFragment;
import com.prilarel.paytren.Transaksi.SedekahFragment;
import com.prilarel.paytren.Transaksi.Tiket.TicketActivity;
import com.prilarel.paytren.Transaksi.Tiket.TrainTicketFragment;
import com.prilarel.paytren.Transaksi.TransactionHistoryFragment;
import com.prilarel.paytren.Transaksi.TransferFragment;
import com.prilarel.paytren.Transaksi.VoucherFragment;
import com.prilarel.paytren.UI.DynamicGridView;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.KeyDecoder;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.FavoriteAdapter;
import com.prilarel.paytren.donation.DonationFragment;
import com.prilarel.paytren.model.ArticleItem;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.DokuItem;
import com.prilarel.paytren.model.ContextKeys;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.ExtraKeys;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.Session;
import com.prilarel.paytren.model.StatusRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment{
    Context context;
    private String title, subtitle;
    DynamicGridView gridView;
    private static final String TAG = "";
    FavoriteAdapter favoriteAdapter;
    PrefsManager favoriteStore;
    RelativeLayout emptyLayout;
    ViewFlipper newsFlipper;
    /**
     * Each entry is added at the same time as its view is added to newsFlipper, so the flipper's
     * displayed child index is also the index of that article here.
     */
    ArrayList<ArticleItem> newsList = new ArrayList<>();
    TextView emptyView;
    ApiClient newsLoader;
    /**
     * This is the stored shortcut list read during onCreateView, and it is passed to the adapter.
     * The tap handler reads its size to decide whether to show the one-time hint.
     */
    ArrayList<FavoriteModel> favorites = new ArrayList<>();
    /**
     * Maps a stored title or class name to an icon and a title resource. The startup check uses it
     * to detect stale entries.
     */
    JsonKeys iconResolver = new JsonKeys();
    /**
     * Holds the edit-mode hint so the back key and onDestroyView can dismiss it. It stays null
     * until the first long press.
     */
    Snackbar snackbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // The hosting activity serves as the Context throughout. Later it is cast to Activity for
        // the showcase and to MainActivity for showing fragments.
        context = getActivity();
        favoriteStore = new PrefsManager(context);

        newsLoader = new ApiClient(context);

        gridView = (DynamicGridView)view.findViewById(R.id.gv_favorite);

        //untuk menampilkan favorite default pertama kali di buka
        if(!favoriteStore.getBoolean2("")){
            // Seeding runs before getFavorites below, so the very first read already sees the
            // defaults. Setting the flag afterwards makes later views skip this step.
            addDefaultFavorites();
            favoriteStore.setBoolean("",true);
        }

        //untuk mendapatkan favorite yang sudah disimpan
        favorites = favoriteStore.getFavorites();

        // Refreshes each entry's icon from its title. If the title has no string resource, or the
        // stored class name resolves only to the launcher icon, the list is rebuilt. For example,
        // a saved entry naming a class this build no longer knows triggers a full reseed and a
        // toast.
        for (int x=0; x<favorites.size();x++){
            favorites.get(x).setIcon(iconResolver.getIcon(favorites.get(x).getTitle()));
            if(iconResolver.getTitleRes(favorites.get(x).getTitle())== R.string.empty_string||
                    iconResolver.getIcon(favorites.get(x).getFragment())==R.drawable.ic_launcher) {
                addDefaultFavorites();
                Toast.makeText(context, StatusRecord.decode(""), Toast.LENGTH_LONG).show();
                favoriteStore.setBoolean("",true);
                // addDefaultFavorites writes only to the store, not to this list, so the list must
                // be read again. The break ends the scan once the list has been replaced.
                favorites = favoriteStore.getFavorites();
                break;
            }
        }

        emptyView = (TextView) view.findViewById(R.id.tv_kosong);

        //adapter untuk favorite
        favoriteAdapter   = new FavoriteAdapter(context,favorites,4);

        //flipper untuk news
        newsFlipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);
        //untuk mengklik news maka akan di pindahkan ke detail berita
        newsFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed child index is valid here only because the news callback adds
                // exactly one view per newsList entry. The id is parsed to int before it goes into
                // the intent, so a non-numeric id throws NumberFormatException.
                ArticleItem currItem  = newsList.get(newsFlipper.getDisplayedChild());
                Intent i = new Intent(getActivity(),NewsDetailActivity.class);
                i.putExtra(ExtraKeys.decode(""),Integer.parseInt(currItem.getNewsId()));
                i.putExtra(ExtraKeyNews.decode(""),currItem.getDetail());
                System.out.println(currItem.getNewsId());
                startActivity(i);

            }
        });
        // This news section stays in its layout state until the callback receives at least one
        // article and makes it visible.
        emptyLayout = (RelativeLayout)view.findViewById(R.id.rl_berita);


        gridView.setAdapter(favoriteAdapter);
        // Visibility is set from the count at creation time only; later removals through the
        // adapter do not change it.
        if(favorites.size()>0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
        //-----------------------------untuk dynamic gridview di buka--------------------------------
        gridView.setOnDragListener(new DynamicGridView.DragListener() {
            @Override
            public void onDragStart(int position) {
                Log.d(TAG,DokuItem.decode("")+position);
            }

            @Override
            public void onDragMove(int startPosition, int newPosition) {
                Log.d(TAG,String.format(ContextKeys.decode(""),startPosition,newPosition));
            }
        });

        // A long press starts edit mode at the pressed cell and shows an indefinite hint whose
        // action button ends edit mode. Returning true consumes the event, so no item click
        // follows it.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                snackbar = Snackbar.make(view, CodeAmountRecord.decode(""), Snackbar.LENGTH_INDEFINITE)
                        .setAction(context.getString(R.string.selesai), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gridView.stopEditMode();
                            }
                        });
                snackbar.show();
                gridView.startEditMode(position);
                return true;
            }
        });

        // This fires both on entering and on leaving edit mode. Only on leaving is the adapter's
        // current order saved, so rearranged cells persist once editing ends.
        gridView.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {
            @Override
            public void onEditModeChanged(boolean inEditMode) {
                if (!inEditMode){
                    ArrayList<FavoriteModel> favorites = ((FavoriteAdapter)gridView.getAdapter()).getFavorites();
                    favoriteStore.saveFavorites(favorites);
                }
                ((FavoriteAdapter)gridView.getAdapter()).notifyDataSetChanged();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // With more than six shortcuts and the flag unset, the first tap highlights the
                // tapped cell with a hint instead of opening it. The flag is set first, so the
                // next tap reaches the else branch.
                if(favorites.size()>6&&!favoriteStore.getBoolean2("")){
                    favoriteStore.setBoolean("",true);
                    gridView.setSelection(position);
                    // The showcase appears after a 500 ms delay. singleUse gives it an id that the
                    // library uses to show it once.
                    new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(((Activity) context)).setTarget(view)
                            .setDismissText((CharSequence) getString(R.string.continue_))
                            .setListener(new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                                @Override
                                public void onShowcaseDisplayed(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView despConfig) {

                                }

                                @Override
                                public void onShowcaseDismissed(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView despConfig) {

                                }
                            }).setContentText(getString(R.string.tap_dan_tahan_untuk_menghapus_atau_memindahkan))
                            .setMaskColour(getResources().getColor(R.color.colorPrimary))
                            .setDelay(500)
                            .singleUse(Session.decode(""))
                            .show();
                }
                else{
                    // The entry's type selects the action: 2 means instantiate a fragment class by
                    // name, 1 means start an activity class by name, and any other value removes
                    // the entry.
                    FavoriteModel i = (FavoriteModel) parent.getItemAtPosition(position);

                    //apabila jenis favorite yang di klik memiliki fragment
                    if(i.getType() == 2){
                        Fragment fragment = null;
                        try {
                            // Instantiating through Class.forName and newInstance needs a public
                            // no-argument constructor. Any of the three caught failures leaves
                            // fragment null, and the next check treats that as a stale entry.
                            fragment =(Fragment) Class.forName(i.getFragment()).newInstance();

                        } catch (java.lang.InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        //apabila fragment yang tersimpan tidak memiliki fragment
                        if (fragment == null) {
                            // Removal goes through the adapter, and the adapter's list is what
                            // gets saved, so the grid and the store stay in step. The same three
                            // steps repeat in the other two removal branches.
                            favoriteAdapter.removeItem(i);
                            favoriteAdapter.notifyDataSetChanged();
                            favoriteStore.saveFavorites(favoriteAdapter.getFavorites());
                            Toast.makeText(context, Session.decode(""), Toast.LENGTH_LONG).show();
                        } else {
                            Bundle args = new Bundle();
                            // The entry's position value becomes the fragment's only argument; the
                            // default list uses values 0 to 3. Showing the fragment is left to
                            // MainActivity, so the host must be that activity.
                            args.putInt("",i.getPosition());
                            fragment.setArguments(args);
                            ((MainActivity)context).showFragment(fragment);
                        }
                    }
                    else if (i.getType()==1){
                        Class cls = null;
                        try {
                            // Only the class lookup can fail here. If it succeeds, an explicit
                            // intent starts that class directly.
                            cls = Class.forName(i.getFragment());
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        if(cls == null){
                            favoriteAdapter.removeItem(i);
                            favoriteAdapter.notifyDataSetChanged();
                            favoriteStore.saveFavorites(favoriteAdapter.getFavorites());
                            Toast.makeText(context, Session.decode(""), Toast.LENGTH_LONG).show();
                        }
                        else{
                            Intent tiket = new Intent(context, cls);
                            startActivity(tiket);
                        }

                    }
                    else{
                        // Types other than 1 and 2 cannot be opened, so they are removed and the
                        // list is saved again.
                        favoriteAdapter.removeItem(i);
                        favoriteAdapter.notifyDataSetChanged();
                        favoriteStore.saveFavorites(favoriteAdapter.getFavorites());
                        Toast.makeText(context, Session.decode(""), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //update news
        newsLoader.loadNews(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if(isVisible()) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray newsArray = jObj.getJSONArray(JsonKeys.decode(""));
                        // Each news object becomes one ArticleItem and one inflated highlight
                        // view, added in the same order. A missing key throws JSONException, which
                        // ends the loop, while items already added stay in place.
                        for (int i = 0; i < newsArray.length(); i++) {
                            JSONObject currObj = newsArray.getJSONObject(i);
                            newsList.add(new ArticleItem(
                                    currObj.getString(""),
                                    currObj.getString(KeyDecoder.decode("")),
                                    currObj.getString(JsonKeys.decode("")),
                                    currObj.getString(KeyDecoder.decode("")),
                                    currObj.getString(JsonKeys.decode("")),
                                    currObj.getString(KeyDecoder.decode(""))
                              ));
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(JsonKeys.decode(""));
                            View view = inflater.inflate(R.layout.highlight_news, null);
                            TextView judul = (TextView) view.findViewById(R.id.tv_judulBerita);
                            TextView isi = (TextView) view.findViewById(R.id.tv_isi);
                            judul.setText(currObj.getString(KeyDecoder.decode("")));
                            // The body is passed through Html.fromHtml, so markup in the response
                            // shows as styled text rather than raw tags.
                            isi.setText(Html.fromHtml(currObj.getString(JsonKeys.decode(""))));
                            newsFlipper.addView(view);
                        }
                        // The news section appears with one or more items. Flipping starts only
                        // with two or more, so a single article stays still; the interval is 10000
                        // ms and both animations slide left.
                        if (newsList.size()>0){
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        if (newsList.size()>1){
                            newsFlipper.setFlipInterval(10000);
                            newsFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_in));
                            newsFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_out));
                            newsFlipper.startFlipping();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and subtitle are read only when arguments exist; otherwise both stay null.
        if (getArguments() != null) {
            title = getArguments().getString("");
            subtitle = getArguments().getString("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested on every resume so that the root view receives key events, which the
        // back-key listener below depends on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the key-up of back is handled. In edit mode, back ends editing and hides
                // the hint instead of leaving the screen. Back is consumed in both cases, and
                // other keys pass through.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    if(gridView.isEditMode()) {
                        gridView.stopEditMode();
                        snackbar.dismiss();
                    }
                    else{
                        getActivity().onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        } );

    }

    @Override
    public void onDestroyView() {
        // The hint is indefinite, so it is dismissed here; otherwise it would stay on screen after
        // this view is gone.
        if(snackbar!=null)
            snackbar.dismiss();
        super.onDestroyView();
    }


    /**
     * Removes the stored preference, then adds eleven fixed entries in order, each with an icon,
     * two class names, a position value and type 2. Callers set the seeded flag and reload the
     * list themselves.
     */
    void addDefaultFavorites(){
        favoriteStore.removePref("");
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_deposit_off,DepositInfoFragment.class.getName(),DepositMenuFragment.class.getName(),0,2));
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_pulsa_off,BalanceFragment.class.getName(),TopMenuBarFragment.class.getName(),0,2));
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_tagihan_off,BillFragment.class.getName(),BillFragment.class.getName(),0,2));
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_game_off,VoucherFragment.class.getName(),TopMenuBarFragment.class.getName(),1,2));
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_pln_off,HistoryFragment.class.getName(),TopMenuBarFragment.class.getName(),2,2));
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_tvpra_off,TransferFragment.class.getName(),TopMenuBarFragment.class.getName(),3,2));
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_tiketpesawat_off, FlightFragment.class.getName(),TicketActivity.class.getName(), 0, 2));
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_tiketkereta_off, TrainTicketFragment.class.getName(), TicketActivity.class.getName(), 1, 2));
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_trxhistory_off,TransactionHistoryFragment.class.getName(),TransactionHistoryFragment.class.getName(),0,2));
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_sedekah_off,SedekahFragment.class.getName(),DonationFragment.class.getName(),0,2));
        favoriteStore.addFavorite(new FavoriteModel(R.drawable.ic_news_off, TabMenuFragment.class.getName(), TabMenuFragment.class.getName(), 0, 2));
    }
}
