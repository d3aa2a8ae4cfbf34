/*
 * Shows one inspiration entry that arrives as a Gson JSON extra: its image, title, HTML body, like
 * toggle, optional video and audio buttons, and a comments list that loads more pages as you
 * scroll. onCreate parses the entry, binds the views, attaches every click and scroll handler, and
 * then calls refreshContent. refreshContent uses stored preference values to choose between the
 * content list and a subscribe form. Subscribing, and returning from login (request code 300),
 * both run refreshContent again. The comments list is shared: loadComments appends pages to it,
 * and the scroll listener reads its last item to ask for the next page.
 */
package com.prilarel.paytren.Inspirasi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.XorStrings;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.FileDownloadTask;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder32;
import com.prilarel.paytren.adapter.CommentAdapter;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.City;
import com.prilarel.paytren.model.CommissionLabels;
import com.prilarel.paytren.model.ContextKeys;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.Label;
import com.prilarel.paytren.model.PaymentDetail;
import com.prilarel.paytren.model.Product2;
import com.prilarel.paytren.model.RouteRecord;
import com.prilarel.paytren.model.Session;
import com.prilarel.paytren.model.ButtonLabels;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadInspirasiActivity extends AppCompatActivity {


    /**
     * Parsed once in onCreate. Most handlers read its code, and the like toggle rewrites its notes
     * value in place to keep the shown count current.
     */
    RouteRecord inspirasi;
    Context context;
    PrefsManager session;
    DialogHelper dialogHelper;
    ApiClient apiClient;
    TextView isiText, titleText, dateText, commentsCountText, likesText;
    ImageButton upwardButton, downwardButton;
    LinearLayout commentsLayout;
    CommentAdapter commentAdapter;
    /**
     * The backing list of commentAdapter. loadComments only appends to it, so refreshContent
     * clears it before asking for the first page.
     */
    ArrayList<BankAccount> comments = new ArrayList<>();
    EditText commentInput, emailInput, nameInput, phoneInput;
    LinearLayout subscribeLayout;
    ListView listView;
    ImageView imageView;
    /**
     * Inflated once and attached as the ListView header, so the entry content scrolls together
     * with the comments below it.
     */
    View headerView;
    DisplayImageOptions imageOptions;
    int unusedCounter = 0;
    Button submitButton, playVideoButton, commentButton, shareButton, subscribeButton, playAudioButton, loginButton;
    int initialOffset = 0;
    /**
     * The first visible position seen by the previous onScroll call, compared with the current one
     * to choose which jump button to show.
     */
    int lastScrollTop = 0;
    /**
     * The end position (first + visible) at which the last page request was started, so repeated
     * onScroll calls at the same end start no further request.
     */
    int lastLoadedPosition = 0;
    ToggleButton likeToggle;
    /**
     * Assigned only when the entry's status (video) or kind (audio) is non-empty, the same case in
     * which the matching play button is made visible.
     */
    File videoFile;
    File audioFile;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_inspirasi);
        Intent intent = getIntent();
        Gson gson = new Gson();
        // The extra holds the RouteRecord JSON built with Gson in InspirasiListFragment, and Gson
        // fills the fields back in by name.
        inspirasi = gson.fromJson(intent.getStringExtra(XorStrings.decodeXor("")), RouteRecord.class);
        context = this;
        dialogHelper = new DialogHelper(context);
        apiClient = new ApiClient(context);
        session = new PrefsManager(context);

        // Shows the up arrow. onOptionsItemSelected closes the screen for any menu item, this
        // arrow included.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Inflated without a parent because it is attached later through ListView.addHeaderView,
        // not placed straight into the activity layout.
        headerView = this.getLayoutInflater().inflate(R.layout.layout_read_inspirasi, null);
        isiText = headerView.findViewById(R.id.tv_isi);
        titleText = headerView.findViewById(R.id.tv_judul);
        dateText = headerView.findViewById(R.id.tv_tanggal);
        commentsLayout = headerView.findViewById(R.id.ll_comments);
        commentInput = headerView.findViewById(R.id.et_komentar);
        imageView = headerView.findViewById(R.id.iv_inspirasi);
        playAudioButton = headerView.findViewById(R.id.btn_playaudio);
        playVideoButton = headerView.findViewById(R.id.btn_playvideo);
        submitButton = headerView.findViewById(R.id.btn_submit);
        // The jump buttons, the list and the subscribe form are looked up on the activity layout
        // itself, not on the header.
        upwardButton = findViewById(R.id.btn_upward);
        downwardButton = findViewById(R.id.btn_downward);
        likeToggle = headerView.findViewById(R.id.btn_like);
        shareButton = headerView.findViewById(R.id.btn_share);
        commentButton = headerView.findViewById(R.id.btn_comment);
        commentsCountText = headerView.findViewById(R.id.tv_comments);
        likesText = headerView.findViewById(R.id.tv_likes);
        listView = findViewById(R.id.lv_main);
        nameInput = findViewById(R.id.et_nama);
        emailInput = findViewById(R.id.et_email);
        phoneInput = findViewById(R.id.et_nohp);
        subscribeButton = findViewById(R.id.btn_subscribe);
        loginButton = findViewById(R.id.btn_login);


        subscribeLayout = findViewById(R.id.ll_subscribe);

        // The checks run in order and stop at the first one that fails, which puts the error and
        // the focus on that field. The order is: name empty, email empty, email missing a required
        // substring, phone empty, name not matching a pattern.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nameInput.getText().toString().isEmpty()) {
                    nameInput.setError(XorDecoder32.decode(""));
                    nameInput.requestFocus();
                } else if (emailInput.getText().toString().isEmpty()) {
                    emailInput.setError(Session.decode(""));
                    emailInput.requestFocus();
                } else if (!emailInput.getText().toString().contains(XorDecoder32.decode(""))) {
                    emailInput.setError(Session.decode(""));
                    emailInput.requestFocus();
                } else if (phoneInput.getText().toString().isEmpty()) {
                    phoneInput.setError(XorDecoder32.decode(""));
                    phoneInput.requestFocus();
                } else if (!nameInput.getText().toString().matches(Session.decode(""))) {
                    nameInput.setError(XorDecoder32.decode(""));
                    nameInput.requestFocus();
                } else {
                    apiClient.subscribe(nameInput.getText().toString(), emailInput.getText().toString(), phoneInput.getText().toString(), new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // On success the code stores a boolean flag and a string taken
                                // from the response. Pressing the dialog button then calls
                                // refreshContent, which decides again from the stored preferences
                                // what to show.
                                session.putBoolean("", true);
                                session.putString("", jObj.getString(""));
                                dialogHelper.showDialog(ApiStrings.decode(""), ContextKeys.decode(""), ApiStrings.decode(""),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                refreshContent();
                                            }
                                        });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 300 is matched in onActivityResult, which refreshes the content
                // after returning from login whatever the result code is.
                startActivityForResult(new Intent(context, LoginActivity.class), 300);
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentsLayout.setVisibility(View.VISIBLE);
                commentInput.requestFocus();
            }
        });

        likeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the toggle has already flipped, so checked means the
                // user just liked. Both branches send the same request with no callback and change
                // the shown count by +1 or -1 straight away. For example, notes "7" becomes "8".
                // notes must hold a decimal integer, or parseInt throws NumberFormatException.
                if (likeToggle.isChecked()) {
                    apiClient.sendLike(inspirasi.getCode(), "", null);
                    inspirasi.setNotes(Integer.toString(Integer.parseInt(inspirasi.getNotes()) + 1));
                    likesText.setText(inspirasi.getNotes());
                } else {
                    apiClient.sendLike(inspirasi.getCode(), "", null);
                    inspirasi.setNotes(Integer.toString(Integer.parseInt(inspirasi.getNotes()) - 1));
                    likesText.setText(inspirasi.getNotes());
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) { // i : first, i1 : visible, i2 : total
                // The direction comes from the first visible position alone. A move from 3 to 5
                // counts as downward and shows the downward button; equal positions leave both
                // buttons as they were.
                int scrollY = i;
                if (scrollY > lastScrollTop) {
                    upwardButton.setVisibility(View.GONE);
                    downwardButton.setVisibility(View.VISIBLE);
                } else if (scrollY < lastScrollTop) {
                    upwardButton.setVisibility(View.VISIBLE);
                    downwardButton.setVisibility(View.GONE);
                }
                // Load the next page of comments once the end of the list is reached
                if (i + i1 == i2) {
                    // onScroll fires many times while the list sits at its end, so a page is
                    // requested only once per new end position. For example, a load starts at 12,
                    // the rows appended make the total 22, and the next load starts at 22.
                    if (lastLoadedPosition != i + i1) {
                        if (comments.size() > 0) {
                            // The next page is keyed by the last comment's bank name and bank
                            // code. With no comments loaded, nothing is requested, but the end
                            // position is still recorded.
                            BankAccount lastComment = comments.get(comments.size() - 1);
                            loadComments(lastComment.getBankName(), lastComment.getBankCode());
                        }
                        lastLoadedPosition = i + i1;
                    }
                }
                // Saved after the checks so the next call compares against this call's first
                // visible position.
                lastScrollTop = i;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                System.out.println(Category.decode("") + i);
            }
        });

        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the header, which holds the entry content.
                listView.setSelection(0);
            }
        });

        downwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setSelection(commentAdapter.getCount() - 1);
            }
        });

        // EXACTLY scaling, with both memory and disk caching, so the same image is not downloaded
        // again when the entry is reopened.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).build();
        // zone is passed to displayImage as the image URI. An empty value leaves the ImageView as
        // the layout defines it.
        if (!inspirasi.getZone().isEmpty()) {
            ImageLoader.getInstance().displayImage(inspirasi.getZone(), imageView, imageOptions);
        }

        // The title may contain HTML, so it goes through Html.fromHtml. The date, like count and
        // comment count are read from the title, notes and owner fields.
        titleText.setText(Html.fromHtml(inspirasi.getName()));
        dateText.setText(inspirasi.getTitle());
        likesText.setText(inspirasi.getNotes());
        commentsCountText.setText(inspirasi.getOwner());
        if (!inspirasi.getStatus().isEmpty()) {
            playVideoButton.setVisibility(View.VISIBLE);
            // The local path is the app's data directory, plus a fixed folder, plus the remote
            // path with a fixed part removed. Whether that file already exists decides which label
            // the button shows.
            String folder = getApplicationInfo().dataDir + PaymentDetail.decode("");
            String videoPath = folder + inspirasi.getStatus().replace(XorStrings.decodeXor(""), "");
            videoFile = new File(videoPath);
            if (videoFile.exists()) {
                playVideoButton.setText(PaymentDetail.decode(""));
            } else {
                playVideoButton.setText(XorStrings.decodeXor(""));
            }
        }

        if (!inspirasi.getKind().isEmpty()) {
            playAudioButton.setVisibility(View.VISIBLE);
            // Same local-path scheme as the video, applied to the kind field.
            String folder = getApplicationInfo().dataDir + PaymentDetail.decode("");
            String audioPath = folder + inspirasi.getKind().replace(XorStrings.decodeXor(""), "");
            System.out.println(audioPath);
            audioFile = new File(audioPath);
            if (audioFile.exists()) {
                playAudioButton.setText(PaymentDetail.decode(""));
            } else {
                playAudioButton.setText(XorStrings.decodeXor(""));
            }
        }


        playVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the file is already on disk, it is handed to another app through an implicit
                // intent with its file URI and a MIME type. If not, FileDownloadTask fetches it
                // from the remote path, and a later click finds the file and opens it.
                if (videoFile.exists()) {
                    Intent intent = new Intent();
                    intent.setAction(Label.decode(""));
                    intent.setDataAndType(Uri.fromFile(videoFile), ItemRecord.decode(""));
                    startActivity(intent);
                } else {
                    new FileDownloadTask(context).execute(inspirasi.getStatus());
                }
            }
        });

        playAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the video button: open the local file if it exists, otherwise
                // download it from the kind path.
                if (audioFile.exists()) {
                    System.out.println(audioFile.getAbsolutePath());
                    Intent intent = new Intent();
                    intent.setAction(BookingInfo.decode(""));
                    intent.setDataAndType(Uri.fromFile(audioFile), RouteRecord.decode(""));
                    startActivity(intent);
                } else {
                    new FileDownloadTask(context).execute(inspirasi.getKind());
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears any earlier error so it doesn't stay on the field after the text becomes
                // valid.
                commentInput.setError(null);
                if (commentInput.getText().toString().isEmpty()) {
                    commentInput.setError(BookingExtras.decode(""));
                } else {
                    // Posting needs a stored boolean flag. Without it, a Snackbar (0 is
                    // Snackbar.LENGTH_LONG) offers login through the same request code 300.
                    if (session.getBoolean("")) {

                        apiClient.postComment(inspirasi.getCode(), commentInput.getText().toString(), new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                dialogHelper.showDialog(ButtonLabels.decode(""), FlightBookingDetails.xorDecode(""), ButtonLabels.decode(""), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Finishing and restarting with the same intent reloads
                                        // the entry and all comments from scratch, so the new
                                        // comment shows up.
                                        finish();
                                        startActivity(getIntent());
                                    }
                                });
                            }
                        });
                    } else {
                        Snackbar.make(commentInput, BandaraJsonKeys.decode(""), 0)
                                .setAction(BookingExtras.decode(""), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivityForResult(new Intent(context, LoginActivity.class), 300);
                                    }
                                }).show();
                    }
                }
            }
        });

        refreshContent();
    }

    void refreshContent() {

        // These two labels are used only to build the log line printed below.
        String loginStatus = session.getBoolean("") ? PaymentDetail.decode("") : XorStrings.decodeXor("");
        String accountStatus = session.getBoolean("") ? PaymentDetail.decode("") : XorStrings.decodeXor("");
        System.out.println(PaymentDetail.decode("") + loginStatus + XorStrings.decodeXor("") + accountStatus + PaymentDetail.decode("") + session.getString(""));
        // The subscribe form is shown unless the first flag is set, or the second flag is set and
        // the stored string is non-empty. Otherwise the content list is shown.
        if (!session.getBoolean("") && (!session.getBoolean("") || session.getString("").isEmpty())) {
            listView.setVisibility(View.GONE);
            subscribeLayout.setVisibility(View.VISIBLE);
        } else {
            // Fetched asynchronously. The toggle is unchecked when the response field equals a
            // fixed value and checked in every other case.
            apiClient.getLikeStatus(inspirasi.getCode(), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        String hitCount = jObject.getString(Product2.decode(""));
                        if (hitCount.equalsIgnoreCase("")) {
                            likeToggle.setChecked(false);
                        } else {
                            likeToggle.setChecked(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            webView = headerView.findViewById(R.id.wv_isi);
            // A transparent background lets whatever is behind the WebView show through.
            webView.setBackgroundColor(0x00000000);
            commentAdapter = new CommentAdapter(context, R.layout.list_comment, comments);
            // Removing before adding keeps repeated refreshContent calls, after subscribing or
            // login, from stacking a second copy of the header. The header is added before
            // setAdapter, which older Android versions require.
            listView.removeHeaderView(headerView);
            listView.addHeaderView(headerView);
            listView.setAdapter(commentAdapter);
            // region is loaded as the page content, with a MIME type and no encoding argument.
            webView.loadData(inspirasi.getRegion(), XorStrings.decodeXor(""), null);

            // Comments are loaded only for entries whose type equals a fixed value. The list is
            // cleared first, and the first page is requested with the entry code and an empty
            // second argument.
            if (inspirasi.getType().equalsIgnoreCase("")) {
                commentButton.setVisibility(View.VISIBLE);
                comments.clear();
                loadComments(inspirasi.getCode(), "");
            }

            listView.setVisibility(View.VISIBLE);
            subscribeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the parsed comments to the shared list and notifies the adapter. It never clears the
     * list, so callers that want a fresh list must clear it first.
     */
    void loadComments(String timestamp, String code) {
        apiClient.getComments(timestamp, code, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray(City.decode(""));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                        // Six strings per comment, read in the order of the BankAccount
                        // constructor. A missing key throws, which ends the loop with the earlier
                        // items already added and skips the notify below.
                        comments.add(new BankAccount(
                                jsonObjectItem.getString(""),
                                jsonObjectItem.getString(CommissionLabels.decode("")),
                                jsonObjectItem.getString(City.decode("")),
                                jsonObjectItem.getString(CommissionLabels.decode("")),
                                jsonObjectItem.getString(City.decode("")),
                                jsonObjectItem.getString(CommissionLabels.decode(""))
                        ));
                    }
                    commentAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for request 300, including a cancelled login, refreshes the content.
        if (requestCode == 300) {
            refreshContent();
        }
    }


    /**
     * Every menu item, the up arrow included, simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

}
