/*
 * Fills the fragment with a WebView made in code that loads the page named by the
 * privacy_policy_url string, so the page loads afresh each time the view is created.
 */
package spg.wallpaper.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import spg.wallpaper.library.R;

public class PrivacyPolicyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView page = new WebView(getActivity());
        page.loadUrl(getString(R.string.privacy_policy_url));
        return page;
    }
}
