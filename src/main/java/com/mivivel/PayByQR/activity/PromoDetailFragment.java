/*
 * Shows the details of one loyalty program on one of two pages: page 0 shows either a discount
 * summary or a points-progress view, and any other page lists member outlets. The arguments carry
 * a page index and one of two JSON strings. onCreateView turns whichever string is present into a
 * LoyaltyListResponse, either by parsing a loyalty-list item directly or by copying fields from an
 * invoice status response. It then calls exactly one init method. Each init method fills its own
 * views, shows its own ScrollView and hides the other two, so the three layout fields must be
 * found before any init method runs.
 */
package com.mivivel.PayByQR.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.InvoiceStatusResponse;
import com.mivivel.PayByQR.model.LoyaltyListResponse;
import com.mivivel.PayByQR.utils.DIMOUtils;
import com.mivivel.PayByQR.view.ProgressBarAnimation;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoDetailFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate; the two must use the same
     * keys or the values arrive as defaults.
     */
    private static final String ARG_PAGE        = "page";
    private static final String ARG_JSON        = "json";
    private static final String ARG_JSON_SUCCESS= "jsonSuccess";

    /**
     * Built in onCreateView and read by every init method, including the progress listener that
     * runs later, after layout.
     */
    private LoyaltyListResponse loyalty;
    /**
     * Loyalty-list item JSON; when it is null, jsonSuccess is parsed instead as an invoice status
     * response.
     */
    private String              json;
    private String              jsonSuccess;

    /**
     * 0 selects the discount or points view; any other value selects the outlets list.
     */
    private int page;

    /**
     * Both balances start at 0. onCreateView sets them from invoice status data, or
     * initPointLayout overwrites them from the loyalty's fidelitizInfo.
     */
    private int pointsBalance = 0;
    private int couponsBalance = 0;

    /**
     * Kept as fields so that each init method can switch which of the three sections is visible.
     */
    private ScrollView pointLayout;
    private ScrollView discountLayout;
    private ScrollView outletsLayout;

    public PromoDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Callers should pass a non-null json, or else a jsonSuccess whose fidelitizInfo is present,
     * because onCreateView reads that object without any checks.
     */
    public static PromoDetailFragment newInstance(int page, String json, String jsonSuccess) {
        PromoDetailFragment fragment = new PromoDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_JSON, json);
        args.putString(ARG_JSON_SUCCESS, jsonSuccess);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, page stays 0 and both strings stay null.
        if (getArguments() != null) {
            page          = getArguments().getInt(ARG_PAGE);
            json          = getArguments().getString(ARG_JSON);
            jsonSuccess   = getArguments().getString(ARG_JSON_SUCCESS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dimo_fragment_promo_detail, container, false);

        // find layouts for point, discount, and outlets
        pointLayout     = (ScrollView)view.findViewById(R.id.activity_loyalty_detail_layout_point);
        discountLayout  = (ScrollView)view.findViewById(R.id.activity_loyalty_detail_layout_discount);
        outletsLayout   = (ScrollView)view.findViewById(R.id.activity_loyalty_detail_layout_outlets);

        Gson gson = new Gson();

        // convert json to typed object depending on source call
        if(json != null) {
            // Gson fills fields by name, and a boolean absent from the JSON keeps its default of
            // false.
            loyalty = gson.fromJson(json, LoyaltyListResponse.class);

            // default isMaxRedeemDaily to true when it is absent from the JSON
            try {
                // Re-parses the same text with org.json only to tell an absent isMaxRedeemDaily
                // from an explicit false. For example, {"maxRedeem":2} ends up as "2x" plus the
                // per-day text. If this parse fails, the stack trace is printed and the Gson value
                // is kept.
                JSONObject tempJSON = new JSONObject(json);
                if(!tempJSON.has("isMaxRedeemDaily")) {
                    loyalty.isMaxRedeemDaily = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Invoice status path: every value below is copied from fidelitizInfo, so that object
            // must be present.
            InvoiceStatusResponse invoiceStatusResponse = gson.fromJson(jsonSuccess, InvoiceStatusResponse.class);

            // convert to LoyaltyListResponse
            loyalty = new LoyaltyListResponse();
            // Forcing "POINTS" means page 0 from this path always goes to initPointLayout and
            // never to the discount layout.
            loyalty.loyaltyProgramType  = "POINTS";
            loyalty.label               = invoiceStatusResponse.fidelitizInfo.loyaltyProgramLabel;
            loyalty.logo                = invoiceStatusResponse.fidelitizInfo.logo;
            loyalty.expenseType         = invoiceStatusResponse.fidelitizInfo.expenseType;
            loyalty.amountPerPoint      = invoiceStatusResponse.fidelitizInfo.amountPerPoint;
            loyalty.rewardType          = invoiceStatusResponse.fidelitizInfo.rewardType;
            // The coupon value goes into discountAmount, which initPointLayout shows as the reward
            // amount for CASH or PERCENT reward types.
            loyalty.discountAmount      = invoiceStatusResponse.fidelitizInfo.couponValue;
            loyalty.pointPerExpense     = invoiceStatusResponse.fidelitizInfo.pointPerExpense;
            loyalty.pointAmountForCoupon= invoiceStatusResponse.fidelitizInfo.pointAmountForCoupon;
            loyalty.startDate           = invoiceStatusResponse.fidelitizInfo.startDate;
            loyalty.endDate             = invoiceStatusResponse.fidelitizInfo.endDate;
            loyalty.maxRedeem           = invoiceStatusResponse.fidelitizInfo.maxRedeem;
            loyalty.isMaxRedeemDaily    = invoiceStatusResponse.fidelitizInfo.isMaxRedeemDaily;
            loyalty.membership          = invoiceStatusResponse.fidelitizInfo.membership;
            // Left null so that initPointLayout keeps the balances set just below instead of
            // replacing them.
            loyalty.fidelitizInfo       = null;

            pointsBalance   = invoiceStatusResponse.fidelitizInfo.pointsBalance;
            couponsBalance  = invoiceStatusResponse.fidelitizInfo.couponsBalance;
        }

        // depending on fragment index, change layout view
        if(page == 0) {
            // if loyalty type is discount, init discount layout
            if(loyalty.loyaltyProgramType.equals("PERMANENT_PERCENTAGE_DISCOUNT")) {
                // Only this exact type string selects the discount view; any other type, including
                // an unknown one, gets the points view.
                initDiscountLayout(view);
            } else {
                initPointLayout(view);
            }
        } else {
            initOutletsLayout(view);
        }

        return view;
    }

    /**
     * Each info line falls back to the "info empty" text, formatted with that line's label, when
     * its value is not positive. For example, maxRedeem 3 with isMaxRedeemDaily true gives "3x "
     * followed by the per-day text, while maxRedeem 0 gives the empty text with the max-redeem
     * label.
     */
    public void initDiscountLayout(View view) {
        final TextView loyaltyInfoDetail    = (TextView)view.findViewById(R.id.activity_loyalty_detail_discount_info_detail);
        final TextView loyaltyInfoMinimum   = (TextView)view.findViewById(R.id.activity_loyalty_detail_discount_info_minimum);
        final TextView loyaltyInfoExpired   = (TextView)view.findViewById(R.id.activity_loyalty_detail_discount_info_expired);
        final TextView loyaltyInfoMaxDisc   = (TextView)view.findViewById(R.id.activity_loyalty_detail_discount_info_max_discount);
        final TextView loyaltyInfoMaxRedeem = (TextView)view.findViewById(R.id.activity_loyalty_detail_discount_info_max_redeem);

        loyaltyInfoDetail.setText(getString(R.string.text_loyalty_list_discount_desc, loyalty.discountAmount+"%"));
        // A date range is shown only when both the start and end times are positive; otherwise the
        // validity-period label goes into the empty text.
        loyaltyInfoExpired.setText(loyalty.startDate>0&&loyalty.endDate>0?DIMOUtils.getDateFromMillisecond(loyalty.startDate)+" - "+DIMOUtils.getDateFromMillisecond(loyalty.endDate):getString(R.string.text_loyalty_detail_info_empty, getString(R.string.text_masa_berlaku)));
        loyaltyInfoMinimum.setText(loyalty.minTransAmountForDiscount>0?getString(R.string.text_detail_currency)+" "+DIMOUtils.formatAmount(Integer.toString(loyalty.minTransAmountForDiscount)):getString(R.string.text_loyalty_detail_info_empty, getString(R.string.text_min_pembelian)));
        loyaltyInfoMaxDisc.setText(loyalty.maxDiscountAmount>0?getString(R.string.text_detail_currency)+" "+DIMOUtils.formatAmount(Integer.toString(loyalty.maxDiscountAmount)):getString(R.string.text_loyalty_detail_info_empty, getString(R.string.text_max_diskon)));
        loyaltyInfoMaxRedeem.setText(loyalty.maxRedeem>0?loyalty.maxRedeem+"x "+(loyalty.isMaxRedeemDaily?getString(R.string.text_per_day):getString(R.string.text_per_event)):getString(R.string.text_loyalty_detail_info_empty, getString(R.string.text_max_redeem)));

        pointLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.VISIBLE);
        outletsLayout.setVisibility(View.GONE);
    }

    /**
     * Shows progress toward the next coupon: the points still needed, the coupons held, the
     * earning rule, the validity dates, the redeem limit and an animated progress bar. Amounts are
     * passed through DIMOUtils.formatAmount as strings.
     */
    public void initPointLayout(View view) {
        final TextView      voucherRewardAmount     = (TextView)view.findViewById(R.id.activity_loyalty_detail_voucher_amount);
        final TextView      voucherGeneratedAmount  = (TextView)view.findViewById(R.id.activity_loyalty_detail_voucher_generated);
        final TextView      pointToBePaid           = (TextView)view.findViewById(R.id.activity_loyalty_detail_point_to_go);
        final ProgressBar   pointProgress           = (ProgressBar)view.findViewById(R.id.activity_loyalty_detail_progress);
        final TextView      pointBalance            = (TextView)view.findViewById(R.id.activity_loyalty_detail_point_balance);
        final TextView      pointInfoDetail         = (TextView)view.findViewById(R.id.activity_loyalty_detail_point_info_detail);
        final TextView      pointInfoExpired        = (TextView)view.findViewById(R.id.activity_loyalty_detail_point_info_expired);
        final TextView      pointInfoMaxRedeem      = (TextView)view.findViewById(R.id.activity_loyalty_detail_point_info_max_redeem);

        // Data from a loyalty list carries its own fidelitizInfo, so the balance and the number of
        // coupons in its array replace the defaults here.
        if(loyalty.fidelitizInfo != null) {
            pointsBalance   = loyalty.fidelitizInfo.balance;
            couponsBalance  = loyalty.fidelitizInfo.coupons.length;
        }

        // Stays empty for any rewardType other than CASH or PERCENT, so the reward text and the
        // voucher text then show no amount.
        String rewardDesc = "";
        if("CASH".equals(loyalty.rewardType)){
            rewardDesc = getString(R.string.text_detail_currency)+" "+DIMOUtils.formatAmount(Integer.toString(loyalty.discountAmount));
        } else if ("PERCENT".equals(loyalty.rewardType)) {
            rewardDesc = loyalty.discountAmount+"%";
        }

        // reward description
        int pointProc = loyalty.pointAmountForCoupon-pointsBalance;
        // The remaining points are the threshold minus the balance. For example, a threshold of
        // 100 with a balance of 30 gives 70.
        String point    = getString(R.string.text_poin, DIMOUtils.formatAmount(Integer.toString(pointProc)));
        // The first format argument is passed as an empty string and the reward goes in the
        // second.
        String voucher  = getString(R.string.text_voucher_balance, "", rewardDesc);
        final SpannableString voucherDesc = new SpannableString(point+" "+getString(R.string.text_loyalty_detail_point_to_go)+" "+voucher);
        pointToBePaid.setText(voucherDesc);

        // set amount of voucher generated amount, reward amount, and point description
        voucherGeneratedAmount.setText("x"+ couponsBalance);
        voucherRewardAmount.setText(rewardDesc);

        String moneyAmount = "";
        // Only MONEY adds the currency amount spent per point; VISIT and any other value leave it
        // empty.
        if(loyalty.expenseType.equals("MONEY")) {
            moneyAmount = " "+getString(R.string.text_detail_currency)+" "+DIMOUtils.formatAmount(Integer.toString(loyalty.amountPerPoint));
        } else if (loyalty.expenseType.equals("VISIT")) {
            moneyAmount = "";
        }
        // Format arguments in order: points earned per expense, the optional money amount, the
        // coupon threshold and the reward text.
        String pointDetail = getString(R.string.text_loyalty_list_desc, DIMOUtils.formatAmount(Integer.toString(loyalty.pointPerExpense)), moneyAmount, DIMOUtils.formatAmount(Integer.toString(loyalty.pointAmountForCoupon)), rewardDesc);
        pointInfoDetail.setText(pointDetail);

        // set expired date and max redeem
        pointInfoExpired.setText(DIMOUtils.getDateFromMillisecond(loyalty.startDate)+" - "+DIMOUtils.getDateFromMillisecond(loyalty.endDate));
        // Same redeem-limit rule as the discount view: a positive maxRedeem shows "Nx" with the
        // per-day or per-event text.
        pointInfoMaxRedeem.setText(loyalty.maxRedeem>0?loyalty.maxRedeem+"x "+(loyalty.isMaxRedeemDaily?getString(R.string.text_per_day):getString(R.string.text_per_event)):getString(R.string.text_loyalty_detail_info_empty, getString(R.string.text_max_redeem)));

        // Shows balance over threshold, for example "30/100" inside the points text.
        pointBalance.setText(getString(R.string.text_poin, DIMOUtils.formatAmount(Integer.toString(pointsBalance))+"/"+DIMOUtils.formatAmount(Integer.toString(loyalty.pointAmountForCoupon))));
        // A scale of 1000 gives finer steps than 100. A balance of 30 out of 100 gives a target of
        // 300.
        pointProgress.setMax(1000);
        // The animation waits for the first global layout so it starts once the bar is laid out.
        // The listener removes itself first so that later layouts do not restart it; before Jelly
        // Bean, only the older method name exists.
        pointProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    pointProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    pointProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Float division keeps fractional progress before scaling to the bar maximum and
                // casting back to int.
                int animTo      = (int)(((float)pointsBalance/(float)loyalty.pointAmountForCoupon)*pointProgress.getMax());
                int animTemp    = 0;

                pointProgress.setProgress(animTemp);

                int numFrom     = 0;
                int numTo       = pointsBalance;

                if(PayByQRProperties.isDebugMode()) Log.d("RHIO","animFrom: "+animTemp);
                if(PayByQRProperties.isDebugMode()) Log.d("RHIO","animTo: "+animTo);
                if(PayByQRProperties.isDebugMode()) Log.d("RHIO","animTemp: "+animTemp);
                if(PayByQRProperties.isDebugMode()) Log.d("RHIO","numFrom: "+numFrom);
                if(PayByQRProperties.isDebugMode()) Log.d("RHIO","numTo: "+numTo);

                // The progress runs from 0 to animTo, and the balance TextView is given the number
                // range 0 to pointsBalance.
                ProgressBarAnimation anim = new ProgressBarAnimation(getContext(), pointProgress, pointBalance, animTemp, animTo, numFrom, numTo);
                anim.setDuration(1000);

                pointProgress.startAnimation(anim);
            }
        });

        pointLayout.setVisibility(View.VISIBLE);
        discountLayout.setVisibility(View.GONE);
        outletsLayout.setVisibility(View.GONE);
    }

    /**
     * Adds one inflated row per membership entry, showing the brand name and "address1, city". An
     * empty array shows the empty-state text instead.
     */
    public void initOutletsLayout(View v) {
        LinearLayout outletsRootLayout  = (LinearLayout) v.findViewById(R.id.activity_loyalty_detail_discount_info_membership_root);
        TextView emptyMembershipView    = (TextView)v.findViewById(R.id.item_loyalty_detail_location_empty);
        if(loyalty.membership.length > 0){
            for(int i = 0; i < loyalty.membership.length; i++) {
                // Inflated with attachToRoot false so the row gets the parent's layout params,
                // then added explicitly below.
                View viewOutlet = LayoutInflater.from(getContext()).inflate(R.layout.dimo_item_list_promo_outlet, outletsRootLayout, false);
                TextView viewOutletTitle    = (TextView) viewOutlet.findViewById(R.id.item_loyalty_detail_location_title);
                TextView viewOutletAddress  = (TextView) viewOutlet.findViewById(R.id.item_loyalty_detail_location_address);

                viewOutletTitle.setText(loyalty.membership[i].memberBrandName);
                viewOutletAddress.setText(loyalty.membership[i].address1+", "+loyalty.membership[i].city);

                outletsRootLayout.addView(viewOutlet);
            }
            emptyMembershipView.setVisibility(View.GONE);
            outletsRootLayout.setVisibility(View.VISIBLE);
        } else {
            emptyMembershipView.setVisibility(View.VISIBLE);
            outletsRootLayout.setVisibility(View.GONE);
        }

        pointLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.GONE);
        outletsLayout.setVisibility(View.VISIBLE);
    }
}
