/*
 * Shows the signed-in user's deposit and transaction-limit status as progress bars, two pie charts
 * and formatted amounts, and lists pending refunds on request. onCreateView returns a login prompt
 * when the session flag is off; otherwise it inflates the layout, binds every view, wires the
 * click handlers and gives both charts zero-valued placeholder data. onViewCreated then calls
 * loadDepositData, whose asynchronous response fills the bars, charts and texts and stores three
 * balances in fields. Tapping the detail text calls loadPendingRefunds, which posts a JSON request
 * and writes one line per returned refund into a text view. All methods share the session, context
 * and the views bound in onCreateView.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.animation.ProgressAnimation;
import com.prilarel.paytren.Utility.XorStringDecoder;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.FragmentItem;
import com.prilarel.paytren.model.Quota;
import com.prilarel.paytren.model.XorDecoderAh;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositInfoFragment extends Fragment {

    /**
     * The Session.
     */
    PrefsManager session;

    /**
     * The Deposit api.
     */
    ApiClient depositApi;

    /**
     * The Context.
     */
    Context context;

    /**
     * The Deposit bar.
     */
    ProgressBar depositBar;

    /**
     * The Limit transaksi bar.
     */
    ProgressBar limitTransaksiBar;

    /**
     * The Root view.
     */
    View rootView;

    /**
     * The Limit transaksi text.
     */
    TextView limitTransaksiText;

    /**
     * The Deposit text.
     */
    TextView depositText;

    /**
     * The Max deposit text.
     */
    TextView maxDepositText;

    /**
     * The Max limit text.
     */
    TextView maxLimitText;

    /**
     * The Deposit epin text.
     */
    TextView depositEpinText;

    /**
     * The Deposit info text.
     */
    TextView depositInfoText;

    /**
     * The Deposit percent text.
     */
    TextView depositPercentText;

    /**
     * The Limit percent text.
     */
    TextView limitPercentText;

    /**
     * The Transfer depo link.
     */
    TextView transferDepoLink;

    /**
     * The Transfer deposit text.
     */
    TextView transferDepositText;

    /**
     * The Deposit info layout.
     */
    RelativeLayout depositInfoLayout;

    /**
     * The Info text.
     */
    TextView infoText;

    /**
     * The Put text.
     */
    TextView putText;
    /**
     * These views are bound in onCreateView and are written only from the loadDepositData
     * callback, apart from the refund views, which loadPendingRefunds also uses.
     */
    TextView currentDepText;
    TextView currentTrxText;
    TextView maxDepText;
    TextView maxTrxText;
    TextView depEpinText;
    TextView pendingRefundText;
    TextView detailText;
    TextView detailRefundText;
    LinearLayout pendingRefundLayout;
    /**
     * Both charts show one percentage each through updatePieChart: the deposit share and the
     * remaining-limit share.
     */
    PieChart depositChart;
    PieChart transaksiChart;
    /**
     * Wait dialog that loadPendingRefunds shows on start and dismisses on finish; it is also used
     * for the error text dialog.
     */
    DialogHelper loader;

    /**
     * The Pleaseloginlayout.
     */
    LinearLayout pleaseLoginLayout;

    /**
     * The Saldoepinlayout.
     */
    LinearLayout saldoEpinLayout;


    /**
     * Start at 0 and are overwritten from the deposit response in loadDepositData; they keep 0
     * until a response is parsed without error.
     */
    int depositBalance = 0;
    int limitValue = 0;
    int trxBalance = 0;
    Button transferDepositButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Proses inisialisasi

        context = getActivity();
        // The API client, session and loader are created before the login check, so onViewCreated
        // and loadPendingRefunds can use them even when only the prompt view was returned.
        depositApi = new ApiClient(context);
        session = new PrefsManager(context);
        loader = new DialogHelper(context);

        // Tampilkan layar login prompt jika belum login
        if (!session.getBoolean2("")) {
            // Returning here leaves rootView null, and onViewCreated checks rootView, so no
            // deposit request is made for the prompt screen.
            return com.prilarel.paytren.UI.ViewFactory.createLoginPrompt(context,inflater,container);
        }

        // Tampilkan layar utama
        rootView = inflater.inflate(R.layout.fragment_cek_deposit, container, false);

        // Atur layaran view
        depositBar = (ProgressBar) rootView.findViewById(R.id.pb_depositTransaksi);
        limitTransaksiBar = (ProgressBar) rootView.findViewById(R.id.pb_limitTransaksi);
        depositText = (TextView) rootView.findViewById(R.id.tv_deposit);
        maxDepositText = (TextView) rootView.findViewById(R.id.tv_maxDeposit);
        limitTransaksiText = (TextView) rootView.findViewById(R.id.tv_limitTransaksi);
        maxLimitText = (TextView) rootView.findViewById(R.id.tv_maxLimit);
        depositEpinText = (TextView) rootView.findViewById(R.id.tv_depositEpin);
        depositInfoText = (TextView) rootView.findViewById(R.id.tv_infoDeposit);
        depositPercentText = (TextView) rootView.findViewById(R.id.tv_persenDeposit);
        limitPercentText = (TextView) rootView.findViewById(R.id.tv_persenLimit);
        transferDepoLink = (TextView) rootView.findViewById(R.id.tv_pindahDepo);
        transferDepositText = (TextView) rootView.findViewById(R.id.tv_pindahdeposit);
        depositInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_infodeposit);
        infoText = (TextView) rootView.findViewById(R.id.tv_info);
        putText = (TextView) rootView.findViewById(R.id.tv_put);
        currentDepText = (TextView) rootView.findViewById(R.id.tv_currdep);
        currentTrxText = (TextView) rootView.findViewById(R.id.tv_curtrx);
        maxDepText = (TextView) rootView.findViewById(R.id.tv_maxdep);
        maxTrxText = (TextView) rootView.findViewById(R.id.tv_maxtrx);
        depEpinText = (TextView) rootView.findViewById(R.id.tv_depepin);
        pendingRefundLayout = (LinearLayout) rootView.findViewById(R.id.rl_pendingrefund);
        pendingRefundText = (TextView) rootView.findViewById(R.id.tv_pendingrefund);
        detailText = (TextView) rootView.findViewById(R.id.tv_detail);
        detailRefundText = (TextView) rootView.findViewById(R.id.tv_detailrefund);
        saldoEpinLayout = (LinearLayout) rootView.findViewById(R.id.rl_saldoepin);
        transferDepositButton = (Button)rootView.findViewById(R.id.btn_pindah_deposit);
        // The cast assumes the hosting activity is a MainActivity; any other host throws
        // ClassCastException on tap.
        transferDepositButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).showFragment(new PindahDepositFragment());
            }
        });

        // The text link opens the same PindahDepositFragment as the button.
        transferDepositText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).showFragment(new PindahDepositFragment());
            }
        });

        // Each tap sends a new refund request; the text view is overwritten, not appended to, when
        // a response arrives.
        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPendingRefunds();
            }
        });

        // Shows the saldo layout only when the stored session string matches the compared literal,
        // ignoring case; otherwise it keeps the visibility set in the layout XML.
        if(session.getString2("").equalsIgnoreCase("")){
            saldoEpinLayout.setVisibility(View.VISIBLE);
        }


        pleaseLoginLayout = (LinearLayout) rootView.findViewById(R.id.ll_pleaselogin);

        // CHART //////////////////////////////////////////////////////////////////////////////////


        // DATA ///////////////////////////////////////////////////////////////////////////////////
        String[] monthlyXVals = new String[]{Airport.decode(""), Quota.decode("")};
        // Two entries with value 0 at x-indexes 0 and 1 give each chart a placeholder until
        // loadDepositData supplies real percentages.
        List<Entry> monthlyYVals1 = new ArrayList<>();
        monthlyYVals1.add(new Entry(0, 0));
        monthlyYVals1.add(new Entry(0, 1));
        PieDataSet monthlyDataSet = new PieDataSet(monthlyYVals1, "");
        monthlyDataSet.setDrawValues(false);
        // Colours are applied by entry index: index 0 gets the primary colour and index 1 gets
        // grey, matching the order of the entries.
        ArrayList<Integer> monthlyColorList = new ArrayList<>();
        monthlyColorList.add(context.getResources().getColor(R.color.colorPrimary));
        monthlyColorList.add(context.getResources().getColor(R.color.md_grey_400));
        monthlyDataSet.setColors(monthlyColorList);


        // NAMA CHART /////////////////////////////////////////////////////////////////////////////
        depositChart = (PieChart)rootView.findViewById(R.id.cart_deposit);
        transaksiChart = (PieChart) rootView.findViewById(R.id.cart_transaksi);
        transaksiChart.setCenterText(Airport.decode(""));
        depositChart.setCenterText(Quota.decode(""));


        // Atur charts ////////////////////////////////////////////////////////////////////////////
        depositChart.setCenterTextSize(22f);
        depositChart.setDrawHoleEnabled(true);
        depositChart.setHoleColor(Color.WHITE);
        depositChart.setTransparentCircleColor(Color.WHITE);
        depositChart.setTransparentCircleAlpha(1109);
        depositChart.setHoleRadius(45f);
        depositChart.setTransparentCircleRadius(60f);
        depositChart.setDrawCenterText(true);
        depositChart.setTouchEnabled(false);
        // A rotation of -90 degrees starts the first slice at the top of the circle.
        depositChart.setRotationAngle(-90);
        depositChart.getLegend().setEnabled(false);
        depositChart.setDrawSliceText(false);
        depositChart.setDescription("");

        transaksiChart.setCenterTextSize(22f);
        transaksiChart.setDrawHoleEnabled(true);
        transaksiChart.setHoleColor(Color.WHITE);
        transaksiChart.setTransparentCircleColor(Color.WHITE);
        transaksiChart.setTransparentCircleAlpha(1109);
        transaksiChart.setHoleRadius(45f);
        transaksiChart.setTransparentCircleRadius(60f);
        transaksiChart.setDrawCenterText(true);
        transaksiChart.setTouchEnabled(false);
        transaksiChart.setRotationAngle(-90);
        transaksiChart.getLegend().setEnabled(false);
        transaksiChart.setDrawSliceText(false);
        transaksiChart.setDescription("");

        // Attach data to charts
        depositChart.setData(new PieData(monthlyXVals, monthlyDataSet));
        transaksiChart.setData(new PieData(monthlyXVals, monthlyDataSet));

        return rootView;
    }

    /**
     * Replaces a chart's data with two slices, persen and 100 - persen, so persen is expected to
     * be a percentage from 0 to 100. For example, persen 37.6 gives slices 37.6 and 62.4, and the
     * centre text starts with 37 because the int cast drops the fraction.
     */
    void updatePieChart(PieChart chartView, double persen){
        String[] monthlyXVals = new String[]{Quota.decode(""), Airport.decode("")};
        List<Entry> monthlyYVals1 = new ArrayList<>();
        monthlyYVals1.add(new Entry((float) persen, 0));
        monthlyYVals1.add(new Entry((float) (100 - persen), 1));
        PieDataSet monthlyDataSet = new PieDataSet(monthlyYVals1, "");
        monthlyDataSet.setDrawValues(false);
        ArrayList<Integer> monthlyColorList = new ArrayList<>();
        monthlyColorList.add(context.getResources().getColor(R.color.colorPrimary));
        monthlyColorList.add(context.getResources().getColor(R.color.md_grey_400));
        monthlyDataSet.setColors(monthlyColorList);

        chartView.setData(new PieData(monthlyXVals,monthlyDataSet));
        chartView.setCenterText((int) persen + Quota.decode(""));
        // animateY replays the slices over 1400 ms, and invalidate forces a redraw with the new
        // data.
        chartView.animateY(1400);
        chartView.invalidate();
    }


    /**
     * Builds the request body from three string fields, two of them read from the session, then
     * posts it. A JSONException while building is only printed, and the request is still sent with
     * whatever fields were added.
     */
    void loadPendingRefunds(){
        JSONObject data = new JSONObject();
        try {
            data.put(Quota.decode(""), Airport.decode(""));
            data.put(Quota.decode(""),session.getString2(""));
            data.put(getString(R.string.token), session.getString2(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The start listener opens the wait dialog and the finish listener closes it; the third
        // listener slot is passed as null.
        ApiClient2.postSecure(context, "", data.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                loader.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e(FragmentItem.decode(""),GifDecoder.decodeString( "")+response);
                    // The status field decides the branch. On a match, the data array is rendered;
                    // otherwise the message field from the same response is shown in a text
                    // dialog.
                    JSONObject responseObject = new JSONObject(response);
                    String status = responseObject.getString(FragmentItem.decode(""));
                    if (status.equalsIgnoreCase(GifDecoder.decodeString(""))) {
                        JSONArray dataArray = responseObject.getJSONArray(FragmentItem.decode(""));
                        String data = "";

                        // Each row adds two string fields and an amount passed through
                        // AppUtils.formatAmount, joined by separator strings. An empty array
                        // leaves the text empty but still makes the view visible.
                        for(int i=0;i < dataArray.length();i++){
                            JSONObject dataObject = dataArray.getJSONObject(i);
                            data += dataObject.getString(GifDecoder.decodeString("") )
                                    + FragmentItem.decode("") + dataObject.getString(GifDecoder.decodeString(""))
                                    + FragmentItem.decode("") + AppUtils.formatAmount(dataObject.getInt(GifDecoder.decodeString("")))
                                    + FragmentItem.decode("");
                        }

                        detailRefundText.setText(data);
                        detailRefundText.setVisibility(View.VISIBLE);


                    }else {
                        loader.showTextDialog(GifDecoder.decodeString( ""),responseObject.getString(FragmentItem.decode("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                loader.dismissProgress();
            }
        });
    }


    /**
     * Delegates to the superclass with no extra behaviour.
     */
    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs after onCreateView returns. Both the session flag and a non-null rootView are required,
     * so the request is skipped when the login prompt was shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(session.getBoolean2("") && rootView != null){
            loadDepositData();
        }
    }

    /**
     * Fetches deposit info with two session values and fills every deposit view from the JSON
     * response in one pass.
     */
    void loadDepositData(){
        depositApi.getDepositInfo(session.getString2(""), session.getString2(""), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {

                // The German locale groups thousands with periods, so 1500000 is formatted as
                // 1.500.000.
                final DecimalFormat formatter = (DecimalFormat) NumberFormat
                        .getNumberInstance(Locale.GERMAN);
                // Skips the update when the fragment is no longer attached, because getString and
                // the view updates below need an attached fragment.
                if (isAdded()) {
                    try {
                        JSONObject res;
                        res = new JSONObject(response);
                        // Buat animasi progress bar deposit
                        depositBar.setMax(res.getInt(XorStringDecoder.decode("")));
                        depositBar.setProgress(res.getInt(XorDecoderAh.decode("")));
                        limitTransaksiBar.setMax(res.getInt(XorStringDecoder.decode("")));
                        // The limit bar's progress is the difference of two response integers, so
                        // it measures remaining room rather than a raw balance.
                        limitTransaksiBar.setProgress(res.getInt(XorDecoderAh.decode("")) - res.getInt(XorStringDecoder.decode("")));

                        // Percent is a ratio of two response values times 100. For example,
                        // 4,000,000 over 5,000,000 gives 80.0.
                        double persenDep = ((double) res.getDouble(XorDecoderAh.decode("")) / (double) res.getDouble(XorStringDecoder.decode(""))) * 100;
                        // Percent is (a - b) / a * 100. For example, a = 10,000,000 and b =
                        // 2,500,000 give 75.0.
                        double persenLimit = (((double) res.getDouble(XorDecoderAh.decode("")) - (double) res.getDouble(XorStringDecoder.decode("")))
                                / (double) res.getDouble(XorDecoderAh.decode(""))) * 100;
                        updatePieChart(depositChart,persenDep);
                        updatePieChart(transaksiChart,persenLimit);

                        // The threshold is strict: exactly 80 percent keeps the normal drawable,
                        // and anything above 80 switches to the full drawable.
                        if(persenDep > 80){
                            Drawable progressDrawableFull = context.getResources().getDrawable(R.drawable.custom_progressbar_full);
                            depositBar.setProgressDrawable(progressDrawableFull);
                        }else {
                            Drawable progressDrawable = context.getResources().getDrawable(R.drawable.custom_progressbar);
                            depositBar.setProgressDrawable(progressDrawable);
                        }

                        if(persenLimit > 80){
                            Drawable progressDrawableFull = context.getResources().getDrawable(R.drawable.custom_progressbar_full);
                            limitTransaksiBar.setProgressDrawable(progressDrawableFull);
                        }else {
                            Drawable progressDrawable = context.getResources().getDrawable(R.drawable.custom_progressbar);
                            limitTransaksiBar.setProgressDrawable(progressDrawable);
                        }

                        // The int cast truncates, so 79.9 percent is shown as 79.
                        depositPercentText.setText((int) persenDep + XorStringDecoder.decode(""));
                        limitPercentText.setText((int) persenLimit + XorDecoderAh.decode(""));

                        // Built with the bar, a start of 0 and the target value, and run for 2000
                        // ms. The limit bar below uses the same difference as its earlier progress
                        // value.
                        ProgressAnimation anim = new ProgressAnimation(depositBar, 0, res.getInt(XorStringDecoder.decode("")));
                        anim.setDuration(2000);
                        depositBar.startAnimation(anim);

                        ProgressAnimation anim2 = new ProgressAnimation(limitTransaksiBar, 0, res.getInt(XorDecoderAh.decode("")) - res.getInt(XorStringDecoder.decode("")));
                        anim2.setDuration(2000);
                        limitTransaksiBar.startAnimation(anim2);

                        // Atur teks deposit
                        depositText.setText(AppUtils.formatAmount(res.getInt(XorDecoderAh.decode(""))));
                        depositInfoText.setText(res.getString(XorStringDecoder.decode("")));
                        depositEpinText.setText(AppUtils.formatAmount(res.getInt(XorDecoderAh.decode(""))));
                        // Integer division by 1,000,000 drops the remainder, so 7,500,000 is shown
                        // as 7 followed by the juta string.
                        maxDepositText.setText(context.getString(R.string.max)+XorStringDecoder.decode("")+res.getInt(XorDecoderAh.decode("")) / 1000000+XorStringDecoder.decode("")+context.getString(R.string.juta));
                        maxLimitText.setText(context.getString(R.string.max)+XorDecoderAh.decode("")+res.getInt(XorStringDecoder.decode("")) / 1000000+XorDecoderAh.decode("")+context.getString(R.string.juta));
                        limitTransaksiText.setText(AppUtils.formatAmount(res.getInt(XorStringDecoder.decode("")) - res.getInt(XorDecoderAh.decode(""))));
                        // Values of at least 1,000,000 are shown in whole millions with the juta
                        // string. Smaller ones are shown raw, so 950,000 appears as 950000.
                        if(res.getInt(XorStringDecoder.decode("")) >= 1000000)maxDepText.setText(context.getString(R.string.max)+XorDecoderAh.decode("")+res.getInt(XorStringDecoder.decode("")) / 1000000+XorDecoderAh.decode("")+context.getString(R.string.juta));
                        else maxDepText.setText(context.getString(R.string.max)+XorStringDecoder.decode("")+res.getInt(XorDecoderAh.decode("")));
                        if(res.getInt(XorStringDecoder.decode("")) >= 1000000)maxTrxText.setText(context.getString(R.string.max)+XorDecoderAh.decode("")+res.getInt(XorStringDecoder.decode("")) / 1000000+XorDecoderAh.decode("")+context.getString(R.string.juta));
                        else maxTrxText.setText(context.getString(R.string.max)+XorStringDecoder.decode("")+res.getInt(XorDecoderAh.decode("")));
                        // A session string decides the format: on a match, the amounts are plain
                        // German-grouped numbers; otherwise each one is prefixed with the rpi
                        // string.
                        if(session.getString2("").contentEquals(XorStringDecoder.decode(""))){
                            currentTrxText.setText(formatter.format((res.getInt(XorDecoderAh.decode("")) - res.getInt(XorStringDecoder.decode("")))));
                            currentDepText.setText(formatter.format((res.getInt(XorDecoderAh.decode("")))));
                            depEpinText.setText(formatter.format((res.getInt(XorStringDecoder.decode("")))));
                        }else{
                            currentTrxText.setText(context.getString(R.string.rpi)+XorDecoderAh.decode("")+formatter.format((res.getInt(XorStringDecoder.decode("")) - res.getInt(XorDecoderAh.decode("")))));
                            currentDepText.setText(context.getString(R.string.rpi)+XorStringDecoder.decode("")+formatter.format((res.getInt(XorDecoderAh.decode("")))));
                            depEpinText.setText(context.getString(R.string.rpi)+XorStringDecoder.decode("")+formatter.format((res.getInt(XorDecoderAh.decode("")))));
                        }


                        depositInfoText.setText(res.getString(XorStringDecoder.decode("")));

                        // These values are stored for later use in the fragment; nothing else in
                        // this class reads them.
                        depositBalance = res.getInt(XorDecoderAh.decode(""));
                        limitValue = res.getInt(XorStringDecoder.decode(""));
                        trxBalance = res.getInt(XorDecoderAh.decode(""));

                        // Formats the points value into the n_points string resource.
                        putText.setText(String.format(getString(R.string.n_points),res.getString(XorStringDecoder.decode(""))));

                        // When the refund field differs from the compared literal, the refund row
                        // is shown. parseInt throws NumberFormatException on non-numeric text, and
                        // the JSONException handler below does not catch it.
                        if(!res.getString(XorDecoderAh.decode("")).equalsIgnoreCase("")){
                            pendingRefundLayout.setVisibility(View.VISIBLE);
                            pendingRefundText.setText(AppUtils.formatAmount(Integer.parseInt(res.getString(XorStringDecoder.decode("")))));
                        }else {
                            pendingRefundLayout.setVisibility(View.GONE);
                        }

                        // This final setText replaces the formatted points text set earlier in the
                        // same callback.
                        putText.setText(res.getString(XorDecoderAh.decode("")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
