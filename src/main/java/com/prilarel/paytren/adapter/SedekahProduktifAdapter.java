/*
 * Shows a list of donation campaigns in a RecyclerView. Each row can have a muted-control video
 * player, an amount field with plus and minus buttons that step in multiples of the campaign's
 * unit price, a donate button, a progress section and a top-donor dialog. Each ViewHolder builds
 * its own SimpleExoPlayer and adds it to the shared players list. The player is prepared when its
 * row is attached to the window and paused when the row is detached. selectedHolder tracks which
 * row's play button was used last, so starting a new row pauses the old one. Donating goes through
 * a confirm dialog, then a PIN dialog, then ApiClient.submitSedekah, and ends with a result dialog
 * that calls MainActivity.refresh, so the context passed in must be a MainActivity.
 */
package com.prilarel.paytren.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewUtil;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.ActivityTags;
import com.prilarel.paytren.model.AesStrings;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.ContextKeys;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.MovieItem;
import com.prilarel.paytren.model.ProductQuantity;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SedekahProduktifAdapter extends RecyclerView.Adapter<SedekahProduktifAdapter.ViewHolder>
{
    /**
     * Campaigns indexed by adapter position. The list is kept by reference, so changes made by the
     * caller show up through getItemCount and bindHolder.
     */
    List<ActivityTags> items;
    Context context;
    /**
     * Row whose player the play buttons last switched to. It is null until the first play click,
     * and it is read and written only by the play-button handler and getSelectedHolder.
     */
    ViewHolder selectedHolder;
    ApiClient api;
    DialogHelper dialogs;
    PrefsManager session;
    /**
     * Collects the player of every ViewHolder as it is constructed. This adapter only appends to
     * it and never removes or releases entries.
     */
    public List<SimpleExoPlayer> players = new ArrayList<>();

    /**
     * Inner (non-static) class, so the constructor can use the adapter's context and players
     * fields. Each instance owns one player for its whole life, and that player is reused across
     * rebinds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title, description, currentAmount, percentText, donorCount, donorDetail, addText;
        RelativeLayout progressLayout;
        SimpleExoPlayerView playerView;
        ProgressBar progressBar;
        ImageButton playButton;
        Button sedekahButton, plusButton, minusButton;
        public SimpleExoPlayer player;
        MediaSource mediaSource;
        /**
         * URL the player was last bound to. bindHolder compares the new item's URL with it to
         * decide whether the prepared mediaSource is still valid.
         */
        String videoUrl = "";
        EditText nominalInput;

        public ViewHolder (View view)
        {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            playerView = (SimpleExoPlayerView) view.findViewById(R.id.player_view);
            playButton = (ImageButton) view.findViewById(R.id.btn_playvideo);
            sedekahButton = (Button) view.findViewById(R.id.btn_sedekah);
            description = (TextView) view.findViewById(R.id.tv_keterangan);
            currentAmount = (TextView) view.findViewById(R.id.tv_current);
            percentText = (TextView) view.findViewById(R.id.tv_persen);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_current);
            progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progressedekah);
            nominalInput = (EditText) view.findViewById(R.id.et_nominal);
            donorCount = (TextView) view.findViewById(R.id.tv_donatur);
            plusButton = (Button) view.findViewById(R.id.btn_plus);
            minusButton = (Button) view.findViewById(R.id.btn_minus);
            donorDetail = (TextView) view.findViewById(R.id.tv_detaildonatur);
            addText = (TextView) view.findViewById(R.id.tv_add);

            // The Handler is tied to the looper of the thread that builds the holder, which is the
            // UI thread when RecyclerView calls onCreateViewHolder. The track selector posts its
            // events there.
            Handler mainHandler = new Handler();
            // 1. Create a default TrackSelector
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(mainHandler, videoTrackSelectionFactory);

            // 2. Create a default LoadControl
            DefaultLoadControl loadControl = new DefaultLoadControl();
            // Depends on the adapter's context field, which the adapter constructor sets before
            // any holder can be created.
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
            players.add(player);
        }
    }

    /**
     * Builds the API client, dialog helper and preferences wrapper once, from the same context.
     * Every row's click handlers share them.
     */
    public SedekahProduktifAdapter(Context context, List<ActivityTags> items)
    {
        this.context = context;
        this.items = items;
        api = new ApiClient(context);
        dialogs = new DialogHelper(context);
        session = new PrefsManager(context);
    }

    @Override
    public SedekahProduktifAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Passing false for attachToRoot leaves it to RecyclerView to add the row to the parent, while
     * parent still supplies the layout params.
     */
    public SedekahProduktifAdapter.ViewHolder inflateHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sedekah_produktif, parent, false);
        return new SedekahProduktifAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Rebinds a possibly recycled holder to the item at position. Video setup runs only when the
     * item has a URL; otherwise the player view is hidden. The handlers registered here capture
     * this holder and tags, so they act on the item bound at the time of binding.
     */
    public void bindHolder(final ViewHolder holder, int position)
    {
        final ActivityTags tags = items.get(position);

        if (!tags.getVideoUrl().isEmpty())
        {
            // If the URL differs from the one this recycled holder last played, the old source is
            // dropped. prepareVideo then builds a new one on the next attach. When the URL is the
            // same, the prepared source is kept.
            if (!tags.getVideoUrl().equals(holder.videoUrl))
                holder.mediaSource = null;
            holder.videoUrl = tags.getVideoUrl();
            holder.playerView.setVisibility(View.VISIBLE);
            // The built-in controller is hidden, so playButton is the only control for starting
            // and pausing playback.
            holder.playerView.setUseController(false);
            holder.playerView.setPlayer(holder.player);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three cases. Same row: replay from 0 if playback ended, otherwise toggle. No
                    // row selected yet: select this one and toggle it. Another row selected: pause
                    // that one, select this one and play. For example, with row A playing, tapping
                    // B pauses A and starts B.
                    if (selectedHolder == holder)
                    {
                        if (holder.player.getPlaybackState() == ExoPlayer.STATE_ENDED){
                            holder.player.seekTo(0);
                            holder.player.setPlayWhenReady(true);
                        }
                        else
                            holder.player.setPlayWhenReady(!holder.player.getPlayWhenReady());
                    }
                    else
                    {
                        if (selectedHolder == null) {
                            selectedHolder = holder;
                            selectedHolder.player.setPlayWhenReady(!selectedHolder.player.getPlayWhenReady());
                        } else {
                            System.out.println(Attribute.decode(""));
                            selectedHolder.player.setPlayWhenReady(false);
                            selectedHolder = holder;
                            selectedHolder.player.setPlayWhenReady(true);
                        }
                    }
                }
            });

            holder.player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    System.out.println(PrefsManager.decode("") + isLoading);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The button shows nothing while playback is requested, and the play icon when
                    // it is paused. This keeps the button in step with changes made elsewhere,
                    // such as pausePlayer.
                    if (playWhenReady)
                        holder.playButton.setImageResource(android.R.color.transparent);
                    else
                        holder.playButton.setImageResource(R.drawable.exo_controls_play);
                    System.out.println(PrefsManager.decode("") + playWhenReady + ProductQuantity.decode("") + playbackState);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Do nothing.
                }

                @Override
                public void onPositionDiscontinuity() {
                    // Do nothing.
                }
            });
        }
        else
            holder.playerView.setVisibility(View.GONE);

        // Plus button. The field and the unit price (after its replaceAll cleanup) are read with
        // Integer.parseInt, so both must be plain integers.
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Round the entered amount down to a multiple of the unit price first
                if (!holder.nominalInput.getText().toString().isEmpty())
                    if (Integer.parseInt(holder.nominalInput.getText().toString()) > 0)
                        if (Integer.parseInt(holder.nominalInput.getText().toString()) % Integer.parseInt(tags.getUnitPrice().replaceAll(AqiqahPackage.decode(""), "")) > 0) {
                            // Integer division rounds down to a multiple of the unit price. For
                            // example, with a unit price of 1000, an input of 2500 gives
                            // 2500/1000*1000 = 2000.
                            int jml = Integer.parseInt(holder.nominalInput.getText().toString()) / Integer.parseInt(tags.getUnitPrice().replaceAll(AesStrings.decode(""),"")) * Integer.parseInt(tags.getUnitPrice().replaceAll(AqiqahPackage.decode(""), ""));
                            holder.nominalInput.setText(Integer.toString(jml));
                        }
                // An empty field becomes one unit, using the raw unit-price text. Otherwise one
                // unit is added, so 2500 goes to 2000 and then 3000.
                if (holder.nominalInput.getText().toString().isEmpty())
                    holder.nominalInput.setText(tags.getUnitPrice());
                else
                    holder.nominalInput.setText(Integer.toString(Integer.parseInt(holder.nominalInput.getText().toString()) + Integer.parseInt(tags.getUnitPrice().replaceAll(AesStrings.decode(""),""))));
            }
        });

        // Minus button. It first rounds down to a multiple of the unit price in the same way as
        // the plus button.
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!holder.nominalInput.getText().toString().isEmpty())
                    if (Integer.parseInt(holder.nominalInput.getText().toString()) > 0)
                        if (Integer.parseInt(holder.nominalInput.getText().toString()) % Integer.parseInt(tags.getUnitPrice().replaceAll(ColumnStrings.decode(""), "")) > 0) {
                            int jml = Integer.parseInt(holder.nominalInput.getText().toString()) / Integer.parseInt(tags.getUnitPrice().replaceAll(BookingExtras.decode(""), "")) * Integer.parseInt(tags.getUnitPrice().replaceAll(ColumnStrings.decode(""), ""));
                            holder.nominalInput.setText(Integer.toString(jml));
                        }
                if (holder.nominalInput.getText().toString().isEmpty())
                    holder.nominalInput.setText(tags.getUnitPrice());
                else if (Integer.parseInt(holder.nominalInput.getText().toString()) <= Integer.parseInt(tags.getUnitPrice().replaceAll(BookingExtras.decode(""),"")))
                    holder.nominalInput.setText(tags.getUnitPrice());
                else
                    holder.nominalInput.setText(Integer.toString(Integer.parseInt(holder.nominalInput.getText().toString()) - Integer.parseInt(tags.getUnitPrice().replaceAll(ColumnStrings.decode(""),""))));
            }
        });

        holder.sedekahButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isError = false;

                // An empty or non-positive amount shows a prompt and blocks the donation. The
                // isError flag skips the later checks, so only one dialog appears.
                if (holder.nominalInput.getText().toString().isEmpty() || Integer.parseInt(holder.nominalInput.getText().toString()) <= 0)
                {
                    dialogs.showTextDialog("", context.getString(R.string.masukkan_nominal_yg_akan_disedekah));
                    isError = true;
                }
                // The multiple-of-unit-price check runs only when the campaign has a unit price.
                // For example, 2500 against 1000 leaves 500, so the user is asked to enter a
                // multiple.
                if (!isError && !tags.getUnitPrice().equalsIgnoreCase(""))
                {
                    if (Integer.parseInt(holder.nominalInput.getText().toString()) % Integer.parseInt(tags.getUnitPrice().replaceAll(Attribute.decode(""), "")) > 0)
                    {
                        dialogs.showTextDialog("", String.format(context.getString(R.string.masukkan_kelipatan_n), tags.getUnitPrice()));
                        isError = true;
                    }
                }

                if (!isError)
                {
                    // The confirm dialog's continue button opens the PIN dialog. The PIN dialog's
                    // button sends the request. The amount is read again from the field at send
                    // time, not captured here.
                    dialogs.showNegativeConfirmDialog(context.getString(R.string.msdhkn),
                            String.format(context.getString(R.string.confirm_sedekah_produktif), holder.nominalInput.getText().toString(), tags.getTitle()),
                            context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // A numeric field whose input is masked like a password, used
                                    // to enter the PIN.
                                    final EditText pwInput = new EditText(context);
                                    pwInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    pwInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                                    dialogs.showInputDialog(context.getString(R.string.dialog_input_pin), pwInput, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The campaign id, the amount and the PIN go to
                                            // ApiClient.submitSedekah. The response handler parses
                                            // the content as JSON.
                                            api.submitSedekah(tags.getId(), holder.nominalInput.getText().toString(), pwInput.getText().toString(), new ApiClient.ResponseCallback() {
                                                @Override
                                                public void onResponse(String content) {
                                                    try {
                                                        JSONObject json = new JSONObject(content);

                                                        // Shows a message field from the response. Its
                                                        // button casts the context to MainActivity and
                                                        // refreshes it, so the list reloads after a
                                                        // donation.
                                                        dialogs.showTextDialog(context.getString(R.string.sedekah), json.getString(ProductQuantity.decode("")), ContextKeys.decode(""), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                ((MainActivity)context).refresh();
                                                            }
                                                        });
                                                    } catch (JSONException ex) {
                                                        // A response that isn't valid JSON is only printed,
                                                        // so the user sees no dialog.
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                }
            }
        });

        holder.title.setText(tags.getTitle());
        holder.description.setText(tags.getDescription());
        holder.donorCount.setText(String.format(context.getString(R.string.n_donatur), tags.getDonorCount()));

        // Both the detail link and the donor-count text open the same top-donor dialog for this
        // campaign.
        holder.donorDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTop10Dialog(tags);
            }
        });
        holder.donorCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTop10Dialog(tags);
            }
        });

        // Converts the amount raised into whole units by truncating division. For example, 25000
        // raised at a unit price of 5000 shows 5, followed by the target label.
        holder.currentAmount.setText((int)(Double.parseDouble(tags.getCurrentAmount()) / Double.parseDouble(tags.getUnitPrice())) + BookingExtras.decode("") + tags.getTargetLabel());
        // Campaigns with no target hide the progress section. Otherwise the bar's maximum is the
        // target in units.
        if(tags.getTarget().equalsIgnoreCase(""))
            holder.progressLayout.setVisibility(View.GONE);
        else
        {
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(Integer.parseInt(tags.getTarget()));
            holder.progressBar.setProgress((int)(Double.parseDouble(tags.getCurrentAmount()) / Double.parseDouble(tags.getUnitPrice())));
            // The unit count is truncated before dividing. With 5 units and a target of 20, the
            // result is 5/20*100 = 25, and the display drops any fraction.
            double persen = ((int)(Double.parseDouble(tags.getCurrentAmount()) / Double.parseDouble(tags.getUnitPrice())) / Double.parseDouble(tags.getTarget())) * 100;
            holder.percentText.setText((int)persen + DepositItem.decode(""));
        }

        // Updates addText with how many units the typed amount covers. This watcher parses the
        // unit price without the replaceAll cleanup that the buttons use.
        holder.nominalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0)
                    if (Integer.parseInt(tags.getUnitPrice()) > 0)
                    {
                        // Truncating division: 7000 at a unit price of 2000 gives 3. Amounts below
                        // one unit give 0, which clears the text.
                        int jml = Integer.parseInt(editable.toString()) / Integer.parseInt(tags.getUnitPrice());

                        if (jml > 0)
                            holder.addText.setText(Attribute.decode("") + jml + ViewUtil.xorDecode(""));
                        else
                            holder.addText.setText("");
                    }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Pauses the row's player when it scrolls off screen, so rows that aren't visible don't keep
     * playing.
     */
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        pausePlayer(holder);
    }

    public void pausePlayer(final ViewHolder holder) {
        // The superclass detach callback is called from here rather than from
        // onViewDetachedFromWindow.
        super.onViewDetachedFromWindow(holder);
        System.out.println(holder.title.getText().toString());
        holder.player.setPlayWhenReady(false);
    }

    /**
     * Preparing happens on attach, so only rows that come on screen start loading video.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        prepareVideo(holder);
    }

    public void prepareVideo(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The player is prepared only once per source. When the URL is unchanged, a reattached row
        // reuses the source, and bindHolder clears it when the URL changes.
        if (holder.mediaSource == null)
        {
            if (!holder.videoUrl.isEmpty())
            {
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, DepositItem.decode("")), new TransferListener() {
                    @Override
                    public void onTransferStart(Object o, DataSpec dataSpec) {

                    }

                    @Override
                    public void onBytesTransferred(Object o, int i) {

                    }

                    @Override
                    public void onTransferEnd(Object o) {

                    }
                });

                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                // The event handler and listener are null, so load errors from this source are not
                // reported here.
                holder.mediaSource = new ExtractorMediaSource(Uri.parse(holder.videoUrl), dataSourceFactory, extractorsFactory, null, null);
                holder.player.prepare(holder.mediaSource);
            }
        }
    }

    /**
     * Opens a full-screen, untitled dialog and fills its ListView with the campaign's top donors
     * from an API request. A progress bar shows while the request runs.
     */
    public void showTop10Dialog(ActivityTags tags)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_top10_sedekah);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.show();

        final ArrayList<AesStrings> top10 = new ArrayList<>();

        final TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        final ListView top = (ListView) dialog.findViewById(R.id.lv_top10);
        final ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.pb_loading);
        Button btnClose = (Button) dialog.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The title is the top-10 label string followed by the campaign title.
        title.setText(context.getString(R.string.top_10) + tags.getTitle());

        // Request parameters: fixed values, two values read from the session, and the campaign id.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(BookingExtras.decode(""), DepositItem.decode("")));
        params.add(new BasicNameValuePair(BookingExtras.decode(""), session.getString2("")));
        params.add(new BasicNameValuePair(DepositItem.decode(""), session.getString2("")));
        params.add(new BasicNameValuePair(BookingExtras.decode(""), tags.getId()));

        // onStart shows the progress bar and onResponse hides it, before the response is parsed.
        api.request("", params, "", "", true, new ApiClient.ApiCompletionListener() {
            @Override
            public void onStart() {
                pb.setVisibility(View.VISIBLE);
            }
        }, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String content) {
                pb.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(content);

                    // The status field chooses among three paths: list the donors, handle an
                    // expired session, or show an error dialog with the code and message.
                    if(json.getString(MovieItem.decode("")).equalsIgnoreCase(XorText.xorTransform("")))
                    {
                        JSONArray donors = json.getJSONArray(MovieItem.decode(""));

                        for (int i=0; i<donors.length(); i++)
                        {
                            JSONObject d = donors.getJSONObject(i);

                            // The entry whose field equals the stored session value gets the
                            // R.string._anda_ text appended to its displayed name.
                            if (session.getString2("").equalsIgnoreCase(d.getString(XorText.xorTransform(""))))
                                top10.add(new AesStrings(d.getString(MovieItem.decode("")) + context.getString(R.string._anda_), d.getString(XorText.xorTransform("")), d.getString(MovieItem.decode(""))));
                            else
                                top10.add(new AesStrings(d.getString(XorText.xorTransform("")), d.getString(MovieItem.decode("")), d.getString(XorText.xorTransform(""))));
                        }

                        // The adapter is built once, after the whole array has been added to
                        // top10.
                        TopDonorAdapter adapter = new TopDonorAdapter(context, R.layout.list_top_sedekah, top10);
                        top.setAdapter(adapter);
                    }
                    else if(json.getString(MovieItem.decode("")).equalsIgnoreCase(XorText.xorTransform("")))
                    {
                        dialogs.handleSessionExpired();
                    }
                    else
                    {
                        dialogs.showTextDialog(String.format(context.getString(R.string.error_code_n), json.getString(MovieItem.decode(""))), json.getString(XorText.xorTransform("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the row selected by the play buttons, or null if no play button has been pressed
     * yet.
     */
    public ViewHolder getSelectedHolder()
    {
        return selectedHolder;
    }
}
