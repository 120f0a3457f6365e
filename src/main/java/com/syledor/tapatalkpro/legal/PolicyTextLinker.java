/*
 * Fills a TextView with a consent sentence containing two links, one to a license page and one to
 * a privacy policy page, and opens a tapped link in a web view with a matching title. Without a
 * ForumStatus it links fixed app-wide URLs; with one, StringUtils supplies forum-specific URLs.
 */
package com.syledor.tapatalkpro.legal;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.LinkOpener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.text.TextLinkClickListener;

public final class PolicyTextLinker {

    /**
     * Passes null as the forum status, so the fixed URLs are linked.
     */
    public static void setLicenseText(Activity activity, TextView textView) {
        setLicenseText(activity, textView, null);
    }

    public static void setLicenseText(final Activity activity, TextView textView, ForumStatus forumStatus) {
        // A null activity returns early and leaves textView unchanged.
        if (activity == null) {
            return;
        }

        String whiteString = activity.getResources().getString(R.string.ob_bycontinuing);
        String linkString1 = activity.getResources().getString(R.string.ob_eula);
        String whiteString2 = activity.getResources().getString(R.string.ob_and);
        String linkString2 = activity.getResources().getString(R.string.settings_policy);

        final String url1;
        if(forumStatus == null) {
            url1 = "https://forum-app.example/license.php?from=app";
        } else {
            url1 = StringUtils.getLicenseUrl(activity,forumStatus);
        }

        final String url2;
        if(forumStatus == null) {
            url2 = "https://forum-app.example/privacy.php?from=app";
        } else {
            url2 = StringUtils.getPrivacyPolicyUrl(activity,forumStatus);
        }

        // Labels and URLs are inserted into the HTML as they are, and Html.fromHtml turns each
        // anchor into a link span carrying that URL.
        String linkHtml1 = "<a href='" + url1 + "'>" + linkString1 + "</a>";
        String linkHtml2 = "<a href='" + url2 + "'>" + linkString2 + "</a>";

        // The parts are joined with no added spaces, so any spacing must come from the string
        // resources.
        final String combinedHtml = whiteString + linkHtml1  + whiteString2 + linkHtml2;
        Spanned finalHTMLString;
        finalHTMLString = Html.fromHtml(combinedHtml);

        textView.setText(finalHTMLString);

        textView.setMovementMethod(new TextLinkClickListener() {
            @Override
            public void onClick(TextView textView, final String stringURL){
                // The license link opens with the EULA title, any other link with the privacy policy title
                int index;
                // Compared ignoring case against the captured url1, the same value that was linked
                // above.
                if (stringURL.equalsIgnoreCase(url1)) {
                    index = 1;
                } else {
                    index = 2;
                }
                switch (index){
                    case 1:
                        LinkOpener.openWebViewWithTitle(activity,stringURL,activity.getString(R.string.ob_eula));
                        break;
                    case 2:
                        LinkOpener.openWebViewWithTitle(activity,stringURL,activity.getString(R.string.settings_policy));
                        break;
                }
            }
        });

    }
}
