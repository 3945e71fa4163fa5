/*
 * Inflates fragment_tweets without attaching it to the container, since the fragment manager
 * attaches it itself. It starts loading the URL in the web view before returning the view, so the
 * page is requested every time the view is created.
 */
package nl.galnorex.events.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import nl.galnorex.events.R;

/**
 * Fragment for the Twitter component. It shows the page at tweets_url in a web view.
 */
public class TweetsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tweets, container, false);
		WebView webView = (WebView) view.findViewById(R.id.tweets_webview);
		webView.loadUrl(getString(R.string.tweets_url));
		return view;
	}
}
