/*
 * Shows an agreement page in a WebView and reports the user's accept or decline to the hosting
 * activity. newInstance stores the page URL in the arguments bundle, and onCreateView reads it
 * back and loads it. onAttach caches the host activity as an EULAFragmentListener, and button
 * clicks go to that listener until onDetach clears it. The host activity must therefore implement
 * EULAFragmentListener.
 */
package com.mivivel.PayByQR.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivel.PayByQR.EULAFragmentListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.view.DIMOTextView;

public class DefaultEULAFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private EULAFragmentListener listener;

    /**
     * onCreateView expects the arguments bundle and URL key set here, so create the fragment
     * through this factory.
     */
    public static DefaultEULAFragment newInstance(String url) {
        DefaultEULAFragment fragment = new DefaultEULAFragment();
        Bundle args = new Bundle();
        args.putString("com.mivivel.PayByQR.intent.extra.EULAUrl", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dimo_fragment_default_eula, container, false);
        DIMOTextView acceptBtn = (DIMOTextView) view.findViewById(R.id.fragment_eula_btn_accept);
        DIMOTextView declineBtn = (DIMOTextView) view.findViewById(R.id.fragment_eula_btn_decline);
        WebView webview = (WebView) view.findViewById(R.id.fragment_eula_webview);
        // Links clicked inside the page are loaded in this same WebView instead of being handed to
        // another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        webview.loadUrl(this.getArguments().getString("com.mivivel.PayByQR.intent.extra.EULAUrl"));
        acceptBtn.setOnClickListener(this);
        declineBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement EULAFragmentListener fails here, at attach time, with a
        // ClassCastException naming the activity, rather than later on a click.
        try {
            listener = (EULAFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement EULAFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Accept reports true and decline reports false; clicks from any other view do nothing.
        if (v.getId() == R.id.fragment_eula_btn_accept) {
            listener.setEULAState(true);
        } else if (v.getId() == R.id.fragment_eula_btn_decline) {
            listener.setEULAState(false);
        }
    }
}
