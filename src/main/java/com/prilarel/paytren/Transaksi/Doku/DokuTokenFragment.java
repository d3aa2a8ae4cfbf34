/*
 * Shows a web page for the DOKU account of the hosting DoquMainActivity in a transparent,
 * JavaScript-enabled WebView. On view creation it calls ApiClient.getDokuToken with the account
 * id, reads a URL string from the JSON reply and loads it. The host must implement TokenListener,
 * checked in onAttach, and must be a DoquMainActivity for the cast in onCreateView.
 */
package com.prilarel.paytren.Transaksi.Doku;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.model.ArticleItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DokuTokenFragment extends Fragment {
    private TokenListener listener;

    private String param1Value;
    private String param2Value;
    Context context;
    ApiClient api;
    WebView webView;

    TextView pendingText;
    public DokuTokenFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        api = new ApiClient(context);
        View v = inflater.inflate(R.layout.fragment_doku_token, container, false);

        pendingText = (TextView)v.findViewById(R.id.tv_pending);
        webView = (WebView) v.findViewById(R.id.wv_dokutoken);
        // A fully transparent colour lets the layout background show through wherever the page
        // draws nothing.
        webView.setBackgroundColor(0x00000000);

        webView.getSettings().setJavaScriptEnabled(true);
        // This cast throws ClassCastException unless the host is a DoquMainActivity.
        String userId = ((DoquMainActivity)context).getDokuId();
        // The reply arrives asynchronously. If the JSON is malformed or lacks the URL key, the
        // exception is printed and the WebView stays blank.
        api.getDokuToken(userId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String url = obj.getString(AltXorStringDecoder.decode(""));
                    webView.loadUrl(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement TokenListener throws at once, so only
        // such hosts can show this fragment.
        if (context instanceof TokenListener) {
            listener = (TokenListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + ArticleItem.decode(""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both fields stay null.
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach stops the fragment from keeping a departed activity
        // reachable.
        listener = null;
    }

    public interface TokenListener {
    }
}
