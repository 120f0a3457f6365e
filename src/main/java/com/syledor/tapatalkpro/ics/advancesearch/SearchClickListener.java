/*
 * Click handler for the search button of LoginFormFragment: it checks that there is something to
 * search for, starts the search with the fragment's query, and hides the soft keyboard in every
 * case.
 */
package com.syledor.tapatalkpro.ics.advancesearch;

import android.view.View;
import android.widget.Toast;

import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalksdnmcharge.activity.R;

final class SearchClickListener implements View.OnClickListener {
    final LoginFormFragment searchFragment;

    SearchClickListener(LoginFormFragment fragment) {
        this.searchFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // A toast appears when query is null, or when query is empty and the input box holds only
        // whitespace. An empty query with typed text still reaches startSearch, which receives the
        // query field and not the input text.
        if (this.searchFragment.query == null || (this.searchFragment.query.equals("") && (this.searchFragment.queryInput.getText().toString().trim() == null || this.searchFragment.queryInput.getText().toString().trim().equals("")))) {
            Toast.makeText(this.searchFragment.getActivity(), R.string.searchactivity_search_toast_title, Toast.LENGTH_SHORT).show();
        } else {
            this.searchFragment.searchParams = this.searchFragment.searchParams;
            this.searchFragment.startSearch(this.searchFragment.query);
        }
        // Runs after both branches, so the keyboard closes whether or not a search started.
        KeyboardUtil.hideKeyboard(this.searchFragment.getActivity(), v);
    }
}
