/*
 * Shows the checkout summary for a train booking: contact details, the departure trip, an optional
 * return trip, the fees and the total. It runs in one of two modes chosen by a boolean intent
 * extra. In the first, loadBooking fetches an existing booking from the server and fills the views
 * from the JSON reply, with the pay button hidden. In the second, the views are filled from
 * Gson-encoded intent extras and the booking bundle. The pay button then asks for a PIN, builds an
 * AuthPayload from the session, bundle and passenger data, and posts it; a matching reply sends
 * the user back to MainActivity.
 */
package com.prilarel.paytren.Transaksi.Train;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Tiket.TicketActivity;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.BookingModel;
import com.prilarel.paytren.model.Contact;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.MovieItem;
import com.prilarel.paytren.model.Passenger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutKAIActivity extends AppCompatActivity {

  /**
   * Source of the contact fields shown on screen and sent in the payment payload; it is read
   * through getString2.
   */
  PrefsManager sessionHelper;
  Context context;
  Intent intent;
  DialogHelper dialogHelper;

  /**
   * Bundle of booking strings taken from the intent. Both modes read it, including loadBooking
   * when it checks for a return trip, so the intent must carry it.
   */
  Bundle bookingBundle;

  /**
   * Set from JSON in the bundle. returnDetail is assigned only when the return-trip check in
   * onCreate matches, and stays null otherwise.
   */
  BookingModel departDetail, returnDetail;
  /**
   * Seat arrays indexed by passenger position in the pay handler, so each array needs at least as
   * many entries as the passengers that read it.
   */
  ExtraKeyNews[] departSeats, returnSeats;
  ArrayList<Passenger> passengers;

  ImageView logoImage;
  TextView nameTv, emailTv, phoneTv, originTv, destinationTv, departTimeTv, arrivalTimeTv, coachTv, seatTv, airlineTv, subtotalTv, originReturnTv, destinationReturnTv, departReturnTimeTv, arrivalReturnTv, returnCoachTv, seatReturnTv, airlineReturnTv, subtotalReturnTv, discountChannelTv, discountChannelReturnTv, serviceChargeTv, totalTv, serviceFeeTv, totalPayTv;
  ImageView logoReturnImage;
  CardView trainReturnCard;
  Button payButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is applied before setContentView so the inflated layout uses it.
    setTheme(AppUtils.getThemeId(this));
    setContentView(R.layout.activity_check_out_kai);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true); //menampilkan tombol kembali ke atas

    context = this;
    Gson gson = new Gson();

    intent = getIntent();

    dialogHelper = new DialogHelper(context);
    sessionHelper = new PrefsManager(context);

    bookingBundle = intent.getBundleExtra(BalanceKeys.decode(""));

    nameTv = (TextView) findViewById(R.id.tv_cpName);
    emailTv = (TextView) findViewById(R.id.tv_cpEmail);
    phoneTv = (TextView) findViewById(R.id.tv_cpPhone);

    originTv = (TextView) findViewById(R.id.tv_asal);
    destinationTv = (TextView) findViewById(R.id.tv_tujuan);
    departTimeTv = (TextView) findViewById(R.id.tv_berangkat);
    arrivalTimeTv = (TextView) findViewById(R.id.tv_tiba);
    coachTv = (TextView) findViewById(R.id.tv_gerbong);
    seatTv = (TextView) findViewById(R.id.tv_kursi);
    airlineTv = (TextView) findViewById(R.id.tv_nama_maskapai);
    subtotalTv = (TextView) findViewById(R.id.tv_subtotal);
    logoImage = (ImageView) findViewById(R.id.iv_logo);
    discountChannelTv = (TextView) findViewById(R.id.tv_discount_chanel);
    serviceChargeTv = (TextView) findViewById(R.id.tv_kai_service_charge);

    originReturnTv = (TextView) findViewById(R.id.tv_asal_ret);
    destinationReturnTv = (TextView) findViewById(R.id.tv_tujuan_ret);
    departReturnTimeTv = (TextView) findViewById(R.id.tv_berangkat_ret);
    arrivalReturnTv = (TextView) findViewById(R.id.tv_tiba_ret);
    returnCoachTv = (TextView) findViewById(R.id.tv_gerbong_ret);
    seatReturnTv = (TextView) findViewById(R.id.tv_kursi_ret);
    airlineReturnTv = (TextView) findViewById(R.id.tv_nama_maskapai_ret);
    subtotalReturnTv = (TextView) findViewById(R.id.tv_subtotal_ret);
    logoReturnImage = (ImageView) findViewById(R.id.iv_logo_ret);
    discountChannelReturnTv = (TextView) findViewById(R.id.tv_discount_channel_ret);

    totalTv = (TextView) findViewById(R.id.tv_total);
    trainReturnCard = (CardView) findViewById(R.id.cv_trainReturn);
    serviceFeeTv = (TextView) findViewById(R.id.tv_biaya_pelayanan);
    totalPayTv = (TextView) findViewById(R.id.tv_totalBayar);
    payButton = (Button) findViewById(R.id.btn_bayar);

    // Chooses the mode: a true flag loads a stored booking by its two string extras, and every
    // other branch below serves a new, unpaid booking.
    if (intent.getBooleanExtra(BandaraJsonKeys.decode(""), false)) {
      loadBooking(intent.getStringExtra(BalanceKeys.decode("")), intent.getStringExtra(BandaraJsonKeys.decode("")));
    } else {
      // When this bundle value matches, both trip cards show the railink logo and the rows with
      // ids rl_diskon and ll_biayaadmin are hidden.
      if (bookingBundle.getString(BalanceKeys.decode("")).equalsIgnoreCase(BandaraJsonKeys.decode(""))) {
        logoImage.setImageResource(R.drawable.railink);
        logoReturnImage.setImageResource(R.drawable.railink);
        findViewById(R.id.rl_diskon).setVisibility(View.GONE);
        findViewById(R.id.ll_biayaadmin).setVisibility(View.GONE);
      }
      // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
      // so Gson builds Passenger objects rather than maps.
      passengers = gson.fromJson(intent.getStringExtra(BalanceKeys.decode("")), new TypeToken<ArrayList<Passenger>>() {
      }.getType());
      departSeats = gson.fromJson(intent.getStringExtra(BandaraJsonKeys.decode("")), new TypeToken<ExtraKeyNews[]>() {
      }.getType());

      departDetail = gson.fromJson(bookingBundle.getString(BalanceKeys.decode("")), BookingModel.class);

      // The displayed name is two session strings joined by a separator string.
      nameTv.setText(new StringBuilder().insert(0, sessionHelper.getString2("")).append(BandaraJsonKeys.decode("")).append(sessionHelper.getString2("")).toString());
      emailTv.setText(sessionHelper.getString2(""));
      phoneTv.setText(sessionHelper.getString2(""));
      originTv.setText(bookingBundle.getString(BalanceKeys.decode("")));
      destinationTv.setText(bookingBundle.getString(BandaraJsonKeys.decode("")));
      departTimeTv.setText(departDetail.getDepartureTime());
      arrivalTimeTv.setText(departDetail.getArrivalTime());

      // Joins seat labels with a separator between them and none after the last. With seats A1 and
      // A2, pass 0 appends A1 and then the separator because 1 < 2, and pass 1 appends A2 only, so
      // the result is A1, the separator, then A2. An empty array leaves the text empty.
      String seat = "";
      for (int x = 0; x < departSeats.length; x++) {
        seat = new StringBuilder().insert(0, seat).append(departSeats[x].getSeat()).toString();
        if (x + 1 < departSeats.length) {
          seat = new StringBuilder().insert(0, seat).append(BalanceKeys.decode("")).toString();
        }
      }
      seatTv.setText(seat);
      airlineTv.setText(new StringBuilder().insert(0, departDetail.getTrainName()).append(BandaraJsonKeys.decode("")).append(departDetail.getTrainDetail()).toString());

      discountChannelTv.setText(AppUtils.formatCurrency(intent.getIntExtra(BalanceKeys.decode(""), 0)));
      // The price is stored as a string, so it must parse as an int; otherwise parseInt throws
      // NumberFormatException and onCreate fails.
      subtotalTv.setText(AppUtils.formatCurrency(Integer.parseInt(departDetail.getPrice())));

      // The return card stays hidden unless this bundle value matches. Only then are returnDetail
      // and returnSeats read and the return views filled.
      if (bookingBundle.getString(BandaraJsonKeys.decode("")).equalsIgnoreCase(BalanceKeys.decode(""))) {
        returnDetail = gson.fromJson(bookingBundle.getString(BandaraJsonKeys.decode("")), BookingModel.class);
        returnSeats = gson.fromJson(intent.getStringExtra(BalanceKeys.decode("")), new TypeToken<ExtraKeyNews[]>() {
        }.getType());

        trainReturnCard.setVisibility(View.VISIBLE);

        airlineReturnTv.setText(new StringBuilder().insert(0, returnDetail.getTrainName()).append(BandaraJsonKeys.decode("")).append(returnDetail.getTrainDetail()).toString());
        originReturnTv.setText(bookingBundle.getString(BalanceKeys.decode("")));
        destinationReturnTv.setText(bookingBundle.getString(BandaraJsonKeys.decode("")));
        departReturnTimeTv.setText(returnDetail.getDepartureTime());
        arrivalReturnTv.setText(returnDetail.getArrivalTime());

        seat = "";
        for (int x = 0; x < returnSeats.length; x++) {
          seat = new StringBuilder().insert(0, seat).append(returnSeats[x].getSeat()).toString();
          if (x + 1 < returnSeats.length) {
            seat = new StringBuilder().insert(0, seat).append(BalanceKeys.decode("")).toString();
          }
        }
        seatReturnTv.setText(seat);
        subtotalReturnTv.setText(AppUtils.formatCurrency(Integer.parseInt(returnDetail.getPrice())));

      }

      for (int x = 0; x < passengers.size(); x++) {
      }

      serviceFeeTv.setText(AppUtils.formatCurrency(intent.getIntExtra(BandaraJsonKeys.decode(""), 0)));
      // The total to pay is the sum of two int extras, each 0 when absent. For example, 150000 and
      // 7500 give 157500 before currency formatting.
      totalPayTv.setText(AppUtils.formatCurrency(intent.getIntExtra(BalanceKeys.decode(""), 0) + intent.getIntExtra(BandaraJsonKeys.decode(""), 0)));

      payButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The payload is built only after the PIN dialog's button is pressed; the PIN is read
          // back from the DialogHelper field at that moment.
          dialogHelper.showPinInputDialog(Contact.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              AuthPayload authPayload = new AuthPayload(context);
              authPayload.putString(DepositItem.decode(""), DialogHelper.getPinField().getText().toString());
              authPayload.putString(PrefsManager.xorString(""), bookingBundle.getString(DepositItem.decode("")));
              authPayload.putString(PrefsManager.xorString(""), new StringBuilder().insert(0, sessionHelper.getString2("")).append(DepositItem.decode("")).append(sessionHelper.getString2("")).toString());
              authPayload.putString(PrefsManager.xorString(""), sessionHelper.getString2(""));
              authPayload.putString(DepositItem.decode(""), sessionHelper.getString2(""));
              authPayload.putString(PrefsManager.xorString(""), bookingBundle.getString(DepositItem.decode("")));
              authPayload.putString(PrefsManager.xorString(""), bookingBundle.getString(DepositItem.decode("")));
              authPayload.putString(PrefsManager.xorString(""), bookingBundle.getString(DepositItem.decode("")));
              authPayload.putString(PrefsManager.xorString(""), bookingBundle.getString(DepositItem.decode("")));
              authPayload.putString(PrefsManager.xorString(""), bookingBundle.getString(DepositItem.decode("")));
              authPayload.putString(PrefsManager.xorString(""), bookingBundle.getString(DepositItem.decode("")));
              authPayload.putString(PrefsManager.xorString(""), bookingBundle.getString(DepositItem.decode("")));
              authPayload.putString(PrefsManager.xorString(""), bookingBundle.getString(DepositItem.decode("")));
              authPayload.putString(PrefsManager.xorString(""), departDetail.getId());
              // The return trip's id is added only when this bundle check matches. That path
              // relies on returnDetail having been set in onCreate.
              if (bookingBundle.getString(DepositItem.decode("")).equalsIgnoreCase(PrefsManager.xorString(""))) {
                authPayload.putString(DepositItem.decode(""), returnDetail.getId());
              }

              // These counters start at 1 and number the second and third passenger types on their
              // own, apart from the loop index.
              int passDepart = 1;
              int passReturn = 1;
              for (int x = 0; x < passengers.size(); x++) {
                Passenger passenger = passengers.get(x);
                // Passengers of the first type send name, id number and phone under keys suffixed
                // with x + 1, their position in the whole list.
                if (passenger.getType().equalsIgnoreCase("")) {
                  authPayload.putString(new StringBuilder().insert(0, PrefsManager.xorString("")).append(x + 1).toString(), passengers.get(x).getName());
                  authPayload.putString(new StringBuilder().insert(0, DepositItem.decode("")).append(x + 1).toString(), passengers.get(x).getIdNumber());
                  authPayload.putString(new StringBuilder().insert(0, PrefsManager.xorString("")).append(x + 1).toString(), passengers.get(x).getPhone());

                  // The seat value sent for a passenger comes from departSeats at the same list
                  // position x. On a round trip, the return seat at x is joined to it by a
                  // separator.
                  String coach = departSeats[x].getSeat();

                  if (bookingBundle.getString(DepositItem.decode("")).equalsIgnoreCase(PrefsManager.xorString(""))) {
                    coach = new StringBuilder().insert(0, coach).append(DepositItem.decode("")).append(returnSeats[x].getSeat()).toString();
                  }

                  authPayload.putString(new StringBuilder().insert(0, PrefsManager.xorString("")).append(x + 1).toString(), coach);
                } else if (passenger.getType().equalsIgnoreCase("")) {
                  authPayload.putString(new StringBuilder().insert(0, DepositItem.decode("")).append(x + 1).toString(), passengers.get(x).getName());

                  String coach = departSeats[x].getSeat();

                  if (bookingBundle.getString(PrefsManager.xorString("")).equalsIgnoreCase(DepositItem.decode(""))) {
                    coach = new StringBuilder().insert(0, coach).append(PrefsManager.xorString("")).append(returnSeats[x].getSeat()).toString();
                  }

                  authPayload.putString(new StringBuilder().insert(0, DepositItem.decode("")).append(passDepart).toString(), coach);
                  passDepart++;
                } else if (passenger.getType().equalsIgnoreCase("")) {
                  // The third type sends only a name, numbered by passReturn and without any seat.
                  authPayload.putString(new StringBuilder().insert(0, PrefsManager.xorString("")).append(passReturn).toString(), passengers.get(x).getName());
                  passReturn++;
                }
              }
              // The posted body is the payload's string form. The start listener opens the wait
              // dialog, the finish listener dismisses it, and the null argument leaves that
              // listener slot unset.
              ApiClient2.postEncrypted(context, "", authPayload.toString(), new ApiClient2.StartListener() {
                @Override
                public void onStart() {
                  dialogHelper.showWaitDialog();
                }
              }, new ApiClient2.SuccessListener() {
                @Override
                public void onSuccess(String response) {
                  try {
                    JSONObject jsonObject = new JSONObject(response);
                    // One response field is compared case-insensitively with an expected value. A
                    // match shows an alert whose button leaves this screen; anything else shows a
                    // text dialog with a message taken from the response.
                    if (jsonObject.getString(AuthPayload.decodeString("")).equalsIgnoreCase(Delimiter.decode(""))) {
                      dialogHelper.showAlert(AuthPayload.decodeString(""), jsonObject.getString(Delimiter.decode("")), false, AuthPayload.decodeString(""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          Intent intent = new Intent(context, MainActivity.class);
                          // With CLEAR_TOP, an existing MainActivity in the task has the
                          // activities above it removed, and finish() drops this checkout so back
                          // navigation cannot return to it.
                          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          // These extras give MainActivity the TicketActivity class name and the
                          // int 2.
                          intent.putExtra(FavoriteModel.decode(""), TicketActivity.class.getName());
                          intent.putExtra("", 2);
                          startActivity(intent);
                          finish();
                        }
                      });
                    } else {
                      dialogHelper.showTextDialog(Delimiter.decode(""), jsonObject.getString(AuthPayload.decodeString("")));
                    }
                  } catch (JSONException e) {
                    // A malformed reply is only printed. The screen stays as it was, and the wait
                    // dialog closes only through the finish listener.
                    e.printStackTrace();
                  }
                }
              }, null, new ApiClient2.FinishListener() {
                @Override
                public void onFinish() {
                  dialogHelper.dismissProgress();
                }
              });
            }
          });
        }
      });
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item, including the up arrow enabled in onCreate, is handled as a back press.
    onBackPressed();
    return super.onOptionsItemSelected(item);
  }

  /**
   * Read-only view of an existing booking: the pay button is hidden first, then the train type and
   * transaction id are posted. On success the views are filled from the reservation object, but
   * only if the reply parses; a JSONException stops filling at the failing field, and the views
   * set before it keep their new text.
   */
  void loadBooking(String trainType, String trxId) {
    payButton.setVisibility(View.GONE);
    AuthPayload authPayload = new AuthPayload(context);
    authPayload.putString(BalanceKeys.decode(""), trainType);
    authPayload.putString(BandaraJsonKeys.decode(""), trxId);
    ApiClient2.postEncrypted(context, "", authPayload.toString(), new ApiClient2.StartListener() {
      @Override
      public void onStart() {
        dialogHelper.showWaitDialog();
      }
    }, new ApiClient2.SuccessListener() {
      @Override
      public void onSuccess(String response) {
        try {
          JSONObject jsonObject = new JSONObject(response);
          // All later reads are relative to this reservation object and the departure object
          // nested two levels inside it.
          JSONObject reservation = jsonObject.getJSONObject(MovieItem.decode(""));
          nameTv.setText(reservation.getString(MenuItem2.decode("")));
          phoneTv.setText(reservation.getString(MovieItem.decode("")));
          emailTv.setText(reservation.getString(MenuItem2.decode("")));

          JSONObject departure = reservation.getJSONObject(MovieItem.decode("")).getJSONObject(MenuItem2.decode(""));
          originTv.setText(departure.getString(MovieItem.decode("")));
          destinationTv.setText(departure.getString(MenuItem2.decode("")));
          departTimeTv.setText(departure.getString(MovieItem.decode("")));
          arrivalTimeTv.setText(departure.getString(MenuItem2.decode("")));

          String seat = "";
          // The loop count comes from an array on departure, while each seat is read by index from
          // an array on reservation. That second array must therefore have at least seatCount
          // entries, or getJSONObject throws and the remaining views stay unfilled.
          int seatCount = departure.getJSONArray(MovieItem.decode("")).length();
          for (int x = 0; x < seatCount; x++) {
            seat = new StringBuilder().insert(0, seat).append(reservation.getJSONArray(MenuItem2.decode("")).getJSONObject(x).getString(MovieItem.decode(""))).toString();
            if (x + 1 < seatCount) {
              seat = new StringBuilder().insert(0, seat).append(MenuItem2.decode("")).toString();
            }
          }
          seatTv.setText(seat);
          airlineTv.setText(new StringBuilder().insert(0, departure.getString(MovieItem.decode(""))).append(MenuItem2.decode("")).append(departure.getString(MovieItem.decode(""))).toString());
          subtotalTv.setText(AppUtils.formatCurrency(departure.getInt("")));

          // totalTiket adds up the ticket subtotals so that the service fee can be derived as the
          // remainder further down.
          int totalTiket = 0 + departure.getInt("");

          // The return branch is chosen from the intent's booking bundle rather than from the
          // server reply.
          if (bookingBundle.getString(MenuItem2.decode("")).equalsIgnoreCase(MovieItem.decode(""))) {
            JSONObject returnTrip = reservation.getJSONObject(MenuItem2.decode("")).getJSONObject(MovieItem.decode(""));
            trainReturnCard.setVisibility(View.VISIBLE);
            airlineReturnTv.setText(new StringBuilder().insert(0, returnTrip.getString(MenuItem2.decode(""))).append(MovieItem.decode("")).append(reservation.getString(MenuItem2.decode(""))).toString());
            originReturnTv.setText(returnTrip.getString(MovieItem.decode("")));
            destinationReturnTv.setText(returnTrip.getString(MenuItem2.decode("")));
            departReturnTimeTv.setText(returnTrip.getString(MovieItem.decode("")));
            arrivalReturnTv.setText(returnTrip.getString(MenuItem2.decode("")));

            String retSeat = "";
            int retSeatCount = reservation.getJSONArray(MovieItem.decode("")).length();
            // Builds the return seat string with the same separator joining as the departure
            // seats: no separator after the last seat, and an empty string when the array is
            // empty.
            for (int x = 0; x < retSeatCount; x++) {
              retSeat = new StringBuilder().insert(0, retSeat).append(reservation.getJSONArray(MenuItem2.decode("")).getJSONObject(x).getString(MovieItem.decode(""))).toString();
              if (x + 1 < retSeatCount) {
                retSeat = new StringBuilder().insert(0, retSeat).append(MenuItem2.decode("")).toString();
              }
            }
            seatTv.setText(seat);
            seatReturnTv.setText(retSeat);

            subtotalReturnTv.setText(AppUtils.formatCurrency(returnTrip.getInt("")));
            // On a round trip, the return price is added, so totalTiket covers both legs.
            totalTiket += returnTrip.getInt("");
          }

          // The fee shown is a reservation amount minus the ticket subtotals. For example, 310000
          // minus 150000 and 150000 gives 10000; on a one-way booking only the departure price is
          // subtracted.
          serviceFeeTv.setText(AppUtils.formatCurrency(reservation.getInt(MovieItem.decode("")) - totalTiket));
          totalPayTv.setText(AppUtils.formatCurrency(reservation.getInt(MenuItem2.decode(""))));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, null, new ApiClient2.FinishListener() {
      @Override
      public void onFinish() {
        dialogHelper.dismissProgress();
      }
    });
  }
}
