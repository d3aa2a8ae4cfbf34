/*
 * Lets a logged-in user pick up to three daily time slots (morning, noon, evening checkboxes),
 * shows a running total, and subscribes or unsubscribes those slots through ApiClient, alongside
 * an ExoPlayer clip started and paused by a toggle. onCreateView builds the player and binds the
 * views. onViewCreated then calls loadSubscriptions, which ticks the boxes the server already
 * holds. checkListener moves totalAmount by 2000 per box and queues server-held slots the user
 * unticks into pendingSlots. The subscribe button sends selectedSlots through sendDonation and
 * then pendingSlots through submitSlots(0); the unsubscribe button, after confirmation, sends
 * selectedSlots through submitSlots(1).
 */
package com.prilarel.paytren.Transaksi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder94;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.MovieItem;
import com.prilarel.paytren.model.PaymentReceipt;
import com.prilarel.paytren.model.XorDecoderAl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies MediaPlayer and SurfaceHolder callbacks; the media ones only log, except onError, which
 * also stops and releases the player it is given, and the surface ones are empty.
 */
public class SedekahFragment2 extends Fragment implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        SurfaceHolder.Callback  {
    /**
     * Created in onCreateView, started and paused by playToggle, and released in onDestroyView.
     */
    SimpleExoPlayer player;
    MediaSource mediaSource;
    SimpleExoPlayerView playerView;
    ToggleButton playToggle;
    CheckBox morningBox, noonBox, eveningBox, disclaimerBox;
    TextView disclaimerText, totalText, noticeText;
    Button subscribeButton, unsubscribeButton;
    /**
     * Rebuilt from the boxes on each subscribe click, but loadSubscriptions appends server slot
     * values to it without clearing; sendDonation and submitSlots(1) both read it.
     */
    ArrayList<String> selectedSlots = new ArrayList<>();
    /**
     * Set by loadSubscriptions from whether the server returned any entries.
     */
    boolean subscribed = false;
    MediaController mediaController;
    Context context;
    DialogHelper dialogHelper;
    ApiClient api;
    PrefsManager session;
    DateFormat dateFormat;
    String date;
    VideoView videoView;
    /**
     * Holds 2000 per ticked box, kept in step by checkListener on every state change, including
     * the setChecked calls made by loadSubscriptions and submitSlots; three ticked boxes give
     * 6000.
     */
    int totalAmount = 0;
    /**
     * Shared by sendDonation and submitSlots; each call replaces it with a new dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Slots the server reported that the user has since unticked; submitSlots(0) sends each one to
     * unsubscribeSlot.
     */
    ArrayList<String> pendingSlots = new ArrayList<>();
    /**
     * True only while a slot reported by the server is still ticked; loadSubscriptions sets them
     * and checkListener clears or restores them.
     */
    Boolean morningChecked = false, noonChecked=false, eveningChecked=false;
    /**
     * Set once a slot is seen in the server list and never cleared here; they let a re-tick undo a
     * pending removal.
     */
    Boolean morningEnabled = false, noonEnabled=false, eveningEnabled=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        context = getActivity();
        session = new PrefsManager(context);
        api = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        // Without the session flag a login prompt is returned and none of the setup below runs, so
        // player and all view fields stay null; onViewCreated and onDestroyView rely on the same
        // condition or a null check.
        if(!session.getBoolean(""))
            return ViewFactory.createLoginPrompt(context, inflater, container);
        rootView = inflater.inflate(R.layout.fragment_sedekah_harian, container, false);


        // ------------ ExoPlayer
        videoView = rootView.findViewById(R.id.videoView);
        // Created on the UI thread, so track selector events are delivered there; the adaptive
        // selector picks video quality from the bandwidth meter's estimates.
        Handler mainHandler = new Handler();
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(mainHandler, videoTrackSelectionFactory);

        LoadControl loadControl = new DefaultLoadControl();

        // Create the player
        player =
                ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        // Bind the player to the view.


        playerView = rootView.findViewById(R.id.player_view);
        // The built-in controls are hidden, so playback is driven only by playToggle.
        playerView.setUseController(false);
        playerView.setPlayer(player);

        // The transfer listener's callbacks are empty, so byte counts and transfer start/end are
        // not tracked.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, MovieItem.decode("")),new TransferListener<DataSource>() {
            @Override
            public void onTransferStart(DataSource source, DataSpec dataSpec) {

            }

            @Override
            public void onBytesTransferred(DataSource source, int bytesTransferred) {

            }

            @Override
            public void onTransferEnd(DataSource source) {

            }
        });
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Passing null for the event handler and listener means load errors from this source are
        // not reported to the fragment; prepare buffers, but nothing plays until playWhenReady is
        // set.
        mediaSource = new ExtractorMediaSource(Uri.parse(""),
                dataSourceFactory,extractorsFactory,null,null);

        // Prepare the player with the source.
        player.prepare(mediaSource);

        //------------ End of ExoPlayer

        morningBox = rootView.findViewById(R.id.cb_pagi);
        noonBox = rootView.findViewById(R.id.cb_siang);
        eveningBox = rootView.findViewById(R.id.cb_sore);
        disclaimerBox = rootView.findViewById(R.id.cb_disclaimer);
        totalText = rootView.findViewById(R.id.tv_totalsedekah);
        disclaimerText = rootView.findViewById(R.id.tv_disclaimer);
        noticeText = rootView.findViewById(R.id.textView287);
        subscribeButton = rootView.findViewById(R.id.btn_berlangganan);
        unsubscribeButton = rootView.findViewById(R.id.btn_berhentiberlangganan);
        // The date is formatted once per view creation and reused in the disclaimer text and the
        // success message.
        dateFormat = new SimpleDateFormat(CodeAmountRecord.decode(""));
        Calendar calendar = Calendar.getInstance();
        date = dateFormat.format(calendar.getTime());

        // Listeners are attached here, before onViewCreated runs loadSubscriptions, so the
        // server-driven ticks there also pass through checkListener and raise the total.
        morningBox.setOnCheckedChangeListener(checkListener);
        noonBox.setOnCheckedChangeListener(checkListener);
        eveningBox.setOnCheckedChangeListener(checkListener);
        // Shows the disclaimer with a total of 0 until a box changes.
        disclaimerBox.setText(String.format(getString(R.string.disclaimer_sedekah), date, String.valueOf(totalAmount)));

        mediaController=new MediaController(context);

        playToggle = rootView.findViewById(R.id.tg_play);
        // The VideoView is a second player, separate from ExoPlayer, with its own MediaController;
        // its prepared listener only installs a size-change listener that prints a line.
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(""));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        System.out.println(GifDecoder.decodeString(""));
                    }
                });
            }
        });
        // Ticked maps to setPlayWhenReady(true), unticked to false; the player keeps its position
        // between the two.
        playToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    player.setPlayWhenReady(true);
                } else {
                    player.setPlayWhenReady(false);
                }
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so each click sends only the boxes ticked now.
                selectedSlots.clear();
                if(morningBox.isChecked()) selectedSlots.add(XorDecoder94.decode(""));
                if(noonBox.isChecked()) selectedSlots.add(Invoice.decode(""));
                if(eveningBox.isChecked()) selectedSlots.add(XorDecoder94.decode(""));
                // With no box ticked a dialog listing the slot options appears; with boxes ticked
                // but the disclaimer unticked a reminder appears; only with both does sendDonation
                // run.
                if(selectedSlots.size() > 0) {
                    if (disclaimerBox.isChecked()) {
                        sendDonation();
                    } else {
                        dialogHelper.showTextDialog(Invoice.decode(""), context.getString(R.string.discn));
                    }
                } else {
                    dialogHelper.showTextDialog(XorDecoder94.decode(""), new StringBuilder().append(getString(R.string.mshw)).append(Invoice.decode("")).append(getString(R.string.mshwp)).append(XorDecoder94.decode("")).append(getString(R.string.mshws)).append(Invoice.decode("")).append(getString(R.string.mshwt)).toString());
                }
                // Runs whatever the branch above did, so queued removals are sent on the same
                // click, possibly alongside sendDonation's requests.
                if(pendingSlots.size() > 0)
                    submitSlots(0);
            }
        });
        unsubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitSlots(1) runs only from the positive button of the confirmation dialog.
                dialogHelper.showNegativeConfirmDialog(context.getString(R.string.konfirmasi), context.getString(R.string.mshc), context.getString(R.string.ya), context.getString(R.string.tidak), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitSlots(1);
                    }
                });
            }
        });
        return rootView;
    }
    /**
     * Shows a non-cancelable progress dialog and sends one unsubscribeSlot request per slot; mode
     * 1 takes selectedSlots, any other mode takes pendingSlots.
     */
    void submitSlots(final int mode){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.dialog_mohon_tunggu));
        progressDialog.setCancelable(false);
        progressDialog.show();
        final ArrayList<String> slots;
        // slots refers to the field list itself, not a copy, so its size is read again when each
        // response arrives.
        if(mode == 1)
            slots = selectedSlots;
        else
            slots = pendingSlots;
        // An empty list sends no requests, so the dialog is closed here or it would stay up.
        if(slots.size() == 0)
            progressDialog.dismiss();
        for(int i = 0; i < slots.size(); i++) {
            final int in = i;
            api.unsubscribeSlot( slots.get(i),  new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // Only the callback whose index is the last one handles the response;
                    // responses for the other slots are ignored, and if they arrive out of order
                    // the dialog closes when that one arrives.
                    if(in == slots.size() - 1) {
                        progressDialog.dismiss();
                        // Unticking fires checkListener for each box that was ticked, lowering the
                        // total by 2000 each and, for server-held slots, adding them to
                        // pendingSlots.
                        morningBox.setChecked(false);
                        noonBox.setChecked(false);
                        eveningBox.setChecked(false);
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            int error = obj.getInt(PaymentReceipt.decode(""));
                            // A zero error code shows a thank-you dialog only in mode 1, whose
                            // button opens MainActivity; mode 0 success shows nothing.
                            if (error == 0) {
                                if(mode == 1)
                                    dialogHelper.showConfirmDialog(XorDecoderAl.decode(""), context.getString(R.string.mshci) + context.getString(R.string.terimakasih), PaymentReceipt.decode(""), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(context, MainActivity.class));
                                        }
                                    });

                            } else {
                                // Any other code shows the server's message, and the dialog's
                                // button reloads the subscriptions.
                                dialogHelper.showConfirmDialog(XorDecoderAl.decode(""), obj.getString(PaymentReceipt.decode("")), XorDecoderAl.decode(""), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadSubscriptions();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    /**
     * Sends one subscribeSlot request per entry in selectedSlots while a non-cancelable progress
     * dialog is shown.
     */
    void sendDonation(){
        progressDialog = new ProgressDialog(context);
        // A local reference is kept so this call closes its own dialog even if submitSlots
        // replaces the field in the same click.
        final ProgressDialog donationDialog = progressDialog;
        progressDialog.setMessage(context.getString(R.string.dialog_mohon_tunggu));
        progressDialog.setCancelable(false);
        progressDialog.show();
        for(int i = 0; i < selectedSlots.size(); i++) {
            final int in = i;
            api.subscribeSlot( selectedSlots.get(i),  new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // As in submitSlots, only the response for the last index is acted on.
                    if(in == selectedSlots.size() - 1) {
                        donationDialog.dismiss();
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            int error = obj.getInt(IndexedLabel.decode(""));
                            if (error == 0) {
                                // The success text is filled from a session value, today's date
                                // and totalAmount; its button restarts MainActivity with
                                // FLAG_ACTIVITY_CLEAR_TOP and finishes the host activity.
                                dialogHelper.showConfirmDialog(BankAccount.decode(""), String.format(getString(R.string.sukses_sedekah), session.getString(""), date, totalAmount), IndexedLabel.decode(""), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        ((Activity)context).finish();
                                    }
                                });
                            } else {
                                // On a nonzero code the server's message is shown and its button
                                // reloads the subscriptions.
                                dialogHelper.showConfirmDialog(BankAccount.decode(""), obj.getString(IndexedLabel.decode("")), BankAccount.decode(""), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadSubscriptions();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    /**
     * Fetches the user's current subscriptions and ticks the matching boxes, recording them as
     * server-held.
     */
    void loadSubscriptions(){
        api.getSubscriptions( new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject objSedekah;
                    JSONArray jsonArray = obj.getJSONArray(BankItem.decode(""));
                    // An empty array hides the unsubscribe button and marks the user as not
                    // subscribed.
                    if (jsonArray.length() > 0) {
                        subscribed = true;
                        unsubscribeButton.setVisibility(View.VISIBLE);
                    } else {
                        subscribed = false;
                        unsubscribeButton.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        objSedekah = jsonArray.getJSONObject(i);
                        // Appended, not replacing earlier entries; calling this again adds the
                        // same values again.
                        selectedSlots.add(objSedekah.getString(PrefsManager.xorString("")));
                        if(objSedekah.getString(BankItem.decode("")).equalsIgnoreCase(PrefsManager.xorString(""))) {
                            // setChecked fires checkListener before the flags are set, while
                            // morningChecked and morningEnabled are still false, so that call only
                            // adds 2000 to the total and queues nothing; the flags set next mark
                            // the slot as server-held.
                            morningBox.setChecked(true);
                            morningChecked = true;
                            morningEnabled = true;
                        } else if(objSedekah.getString(BankItem.decode("")).equalsIgnoreCase(PrefsManager.xorString(""))) {
                            noonBox.setChecked(true);
                            noonChecked = true;
                            noonEnabled = true;
                        } else if(objSedekah.getString(BankItem.decode("")).equalsIgnoreCase(PrefsManager.xorString(""))) {
                            eveningBox.setChecked(true);
                            eveningChecked = true;
                            eveningEnabled = true;
                        }
                    }
                    // With all three slots already held there is nothing left to subscribe, so the
                    // subscribe button, disclaimer and notice are hidden.
                    if (morningBox.isChecked() && noonBox.isChecked() && eveningBox.isChecked()) {
                        subscribeButton.setVisibility(View.GONE);
                        disclaimerBox.setVisibility(View.GONE);
                        noticeText.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * Keeps totalAmount, the total and disclaimer texts, the server-held flags and pendingSlots in
     * step with each box.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                // Each tick adds 2000 and each untick subtracts 2000; ticking two boxes and
                // unticking one gives 2000.
                totalAmount += 2000;
            }
            else {
                totalAmount -= 2000;
            }
            totalText.setText(String.format(getString(R.string.total_sedekah), totalAmount));
            disclaimerBox.setText(String.format(getString(R.string.disclaimer_sedekah), date, String.valueOf(totalAmount)));
            switch (buttonView.getId()) {
                case (R.id.cb_pagi):
                    // Unticking a server-held slot clears its flag and queues it for removal;
                    // re-ticking a slot the server reported restores the flag and removes the
                    // queued entry.
                    if(morningChecked && !isChecked) {
                        morningChecked = false;
                        pendingSlots.add(ApiFieldKeys.decode(""));
                    } else if(morningEnabled && isChecked){
                        morningChecked = true;
                        // ArrayList.remove(Object) removes only the first equal element and does
                        // nothing if none matches.
                        pendingSlots.remove(BookingInfo.decode(""));
                    }
                    break;
                case (R.id.cb_siang):
                    if(noonChecked && !isChecked) {
                        noonChecked = false;
                        pendingSlots.add(ApiFieldKeys.decode(""));
                    } else if(noonEnabled && isChecked){
                        noonChecked = true;
                        pendingSlots.remove(BookingInfo.decode(""));
                    }
                    break;
                case (R.id.cb_sore):
                    if(eveningChecked && !isChecked) {
                        eveningChecked = false;
                        pendingSlots.add(ApiFieldKeys.decode(""));
                    } else if(eveningEnabled && isChecked){
                        eveningChecked = true;
                        pendingSlots.remove(BookingInfo.decode(""));
                    }
                    break;
            }

            // The flags are true only for server-held slots, so ticking all three boxes locally
            // still leaves the subscribe controls visible.
            if(morningChecked && noonChecked && eveningChecked) {
                subscribeButton.setVisibility(View.GONE);
                disclaimerBox.setVisibility(View.GONE);
                noticeText.setVisibility(View.GONE);
            } else {
                subscribeButton.setVisibility(View.VISIBLE);
                disclaimerBox.setVisibility(View.VISIBLE);
                noticeText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The player passed in is stopped and released, so it cannot be reused. Returning false marks
     * the error as unhandled, after which MediaPlayer calls its completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(CodeAmountRecord.decode(""), MovieItem.decode("") + what + CodeAmountRecord.decode("") + extra);
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checks the same session flag as onCreateView, because the login-prompt view has none of
        // the boxes that loadSubscriptions updates.
        if(session.getBoolean("") && view != null)
            loadSubscriptions();
    }

    /**
     * Logs each buffering percentage reported by the MediaPlayer.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(CodeAmountRecord.decode(""), MovieItem.decode("") + percent);
    }

    /**
     * Surface callbacks take no action; the surface is not tracked here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Nothing extra on resume; playback state is left as the toggle set it.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The null check covers the login-prompt path, where no player was created; after release
        // a new player exists only once onCreateView runs again.
        super.onDestroyView();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only logs that playback finished.
        Log.d(CodeAmountRecord.decode(""), MovieItem.decode(""));}


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Only logs that the MediaPlayer is prepared; playback is not started here.
        Log.d(CodeAmountRecord.decode(""), MovieItem.decode(""));
    }
}
