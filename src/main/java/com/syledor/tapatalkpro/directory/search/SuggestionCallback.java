/*
 * Receives keyword suggestions for ForumSearchFragment, which it holds weakly. It hands up to the
 * first three to each of that fragment's child search fragments through setItems, where they fill
 * the interest group.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.action.SuggestionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class SuggestionCallback implements SuggestionListener {

    private WeakReference<ForumSearchFragment> fragmentRef;

    SuggestionCallback(ForumSearchFragment fragment) {
        this.fragmentRef = new WeakReference<ForumSearchFragment>(fragment);
    }


    @Override
    public void onSuggestions(String keyword, ArrayList<String> result) {
        if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().isDetached()) {
            return;
        }

        // Empty results, and results for a keyword other than the fragment's current one, are
        // dropped. With 5 suggestions only the first 3 are passed on; with 2, both are.
        if (result != null && result.size() != 0 && fragmentRef.get().keyword.equals(keyword)) {
            List<String> suggestions = result.subList(0, Math.min(result.size(), 3));
            if (fragmentRef.get().fragments != null) {
                for (BaseSearchFragment f : fragmentRef.get().fragments) {
                    f.setItems(suggestions);
                }
            }
        }
    }

}
