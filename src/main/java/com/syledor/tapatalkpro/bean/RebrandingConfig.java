/*
 * Holds a forum's rebranding settings, read from a JSON config: ad and analytics ids, page URLs,
 * signature options, tier, brand color and home tab list. parse creates an instance and fills it
 * only through the setters, so any normalization in a setter also applies to parsed data. One
 * example is the color trimming in setByoColor. Java serialization goes through the private
 * writeObject and readObject, which stream the fields one by one in a fixed, matching sequence.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.byo.RebrandingTab;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.JsonConfigReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RebrandingConfig implements Serializable {

    /**
     * Values compared against mTier. Only TIER_DEMO is checked in this class, by isDemo, and it is
     * also the tier a new instance has before parse or readObject sets one.
     */
    public static final int TIER_DEMO = 0;
    public static final int TIER_PREMIUM = 1;
    public static final int TIER_ENTERPRISE = 2;
    /**
     * Kept fixed so previously written instances still pass the class version check. The custom
     * stream layout in writeObject and readObject is a separate contract.
     */
    private static final long serialVersionUID = -9055097304680999840L;
    private String mAdModId = "";
    private String mGaId = "";
    private String mVigLinkId = "";
    private String mDfp320X50 = "";
    private String mDfp300X250 = "";
    private String mSkimId = "";
    private String mInterstitials = "";
    private String mExt = "";
    private String mFolder = "";
    private String mCmsUrl = "";
    /**
     * Starts true, but parse sets false when the config has no purchase key, so only instances not
     * built by parse keep true.
     */
    private boolean mPurchase = true;
    private ArrayList<RebrandingTab> mTabList = new ArrayList<>();
    private boolean mShouldShowRateUs;
    private String mRateUsTipMsg = "";
    /**
     * Starts false, while parse falls back to true when media_sharing is missing.
     */
    private boolean mCanShareMedia = false;
    private boolean mIsOpenCuebiq = true;
    /**
     * Starts at 0, while parse falls back to 1 when tapatalk_signature is missing.
     */
    private int mTapatalkSignature = 0;
    private String mForumImageCdn = "";
    private String mEulaUrl = "";
    private String mPrivacyPolicyUrl = "";
    private String mSignatureString = "";
    private String mByoColor = "";
    private int mTier = TIER_DEMO;

    /**
     * A null object yields null rather than an empty config. Otherwise the object is wrapped in a
     * JsonConfigReader and handled by the overload below.
     */
    public static RebrandingConfig parse(JSONObject json) {
        return json == null ? null : parse(new JsonConfigReader(json));
    }

    public static RebrandingConfig parse(JsonConfigReader json) {
        if (json == null) {
            return null;
        }
        RebrandingConfig config = new RebrandingConfig();
        // Every key is read inside this one try. An exception at any step ends parsing there, and
        // the config is returned with only the earlier fields set; the rest keep their field
        // defaults. That makes the order of the reads below significant.
        try {
            config.setExt(json.optString("ext", ""));
            config.setFolder(json.optString("mobiquo_dir", ""));
            // ga_id takes precedence over ga. With neither key present, the id stays an empty
            // string.
            if (json.has("ga_id")) {
                config.setGaId(json.optString("ga_id", ""));
            } else if (json.has("ga")) {
                config.setGaId(json.optString("ga", ""));
            }
            config.setAdModId(json.optString("admob_id", ""));
            config.setDfp320X50(json.optString("dfp_320x50", ""));
            config.setDfp300X250(json.optString("dfp_300x250", ""));
            config.setVigLinkId(json.optString("viglink", ""));
            config.setSkimId(json.optString("skimlinks_publisher_id", ""));
            config.setInterstitials(json.optString("admob_interstitials", ""));
            config.setCmsUrl(json.optString("cms_url", ""));
            config.setPurchase(json.optBoolean("purchase", false));
            // Unlike the neighbouring reads, this one and the tier read supply no fallback value.
            config.setShouldShowRateUs(json.getBoolean("rate_us"));
            config.setRateUsTipMsg(json.optString("rate_us_message", ""));
            config.setCanShareMedia(json.optBoolean("media_sharing", true));
            config.setForumImageCdn(json.optString("image_upload_url", ""));
            config.setTapatalkSignature(json.optInt("tapatalk_signature", 1));
            config.setEulaUrl(json.optString("eula_url", ""));
            config.setPrivacyPolicyUrl(json.optString("privacy_policy_url", ""));
            config.setSignatureString(json.optString("tapatalk_signature_msg", ""));
            config.setTier(json.getInt("tier"));
            config.setOpenCuebiq(json.optBoolean("cuebiq", true));
            //byo
            config.setByoColor(json.optString("color_1", ""));
            // When tab_order has at least one entry, only its object elements are parsed and
            // appended. If none of them are objects, the tab list stays empty rather than
            // receiving the defaults below.
            JSONArray tabOrder = json.optJSONArray("tab_order");
            if (tabOrder != null && tabOrder.length() > 0) {
                for (int i = 0; i < tabOrder.length(); i++) {
                    JSONObject tabObj = tabOrder.optJSONObject(i);
                    if (tabObj != null) {
                        config.addTab(RebrandingTab.parse(tabObj));
                    }
                }
            } else {
                // Fallback of six tabs, kept in the order listed, used only when tab_order is
                // missing or empty. It replaces the whole list through setTabList.
                ArrayList<RebrandingTab> list = new ArrayList<>();
                list.add(new RebrandingTab("blog", "Blog", "", 1, false, 1201));
                list.add(new RebrandingTab("browse", "Browse", "", 2, true, 7003));
                list.add(new RebrandingTab("trending", "Trending", "", 3, false, 2002));
                list.add(new RebrandingTab("timeline", "Timeline", "", 4, false, 1016));
                list.add(new RebrandingTab("unread", "Unread", "", 5, false, 1013));
                list.add(new RebrandingTab("subscribed", "Subscribed", "", 6, false, 1019));
                config.setTabList(list);
            }

        } catch (Exception ignored) {
        }
        return config;
    }

    /**
     * Null tabs are ignored. The list is recreated if setTabList or deserialization left it null.
     */
    public void addTab(RebrandingTab tab) {
        if (tab != null) {
            if (mTabList == null) {
                mTabList = new ArrayList<>();
            }
            mTabList.add(tab);
        }
    }

    public String getAdModId() {
        return mAdModId;
    }

    public void setAdModId(String adModId) {
        mAdModId = adModId;
    }

    public String getByoColor() {
        return mByoColor;
    }

    public void setByoColor(String byoColor) {
        // A value that StringUtils.isEmpty reports as empty skips all checks and is stored as is.
        // Otherwise a leading # is removed first.
        if (!StringUtils.isEmpty((CharSequence) byoColor)) {
            if (byoColor.startsWith("#")) {
                byoColor = byoColor.substring(1);
            }
            // An eight-character value loses its first two characters. For example, "#FF336699"
            // becomes "FF336699" and then "336699".
            if (byoColor.length() == 8) {
                byoColor = byoColor.substring(2);
            }
            // Any length other than six returns early, so the previously stored color remains. For
            // example, "#abc" becomes "abc", length 3, and mByoColor is left unchanged.
            if (byoColor.length() != 6) {
                return;
            }
        }
        mByoColor = byoColor;
    }

    public String getCmsUrl() {
        return mCmsUrl;
    }

    public void setCmsUrl(String cmsUrl) {
        mCmsUrl = cmsUrl;
    }

    public String getDfp300X250() {
        return mDfp300X250;
    }

    public void setDfp300X250(String dfp300X250) {
        mDfp300X250 = dfp300X250;
    }

    public String getDfp320X50() {
        return mDfp320X50;
    }

    public void setDfp320X50(String dfp320X50) {
        mDfp320X50 = dfp320X50;
    }

    public String getEulaUrl() {
        // Returns "" instead of null, because setEulaUrl accepts null and an interrupted
        // readObject leaves string fields null.
        return mEulaUrl == null ? "" : mEulaUrl;
    }

    public void setEulaUrl(String eulaUrl) {
        mEulaUrl = eulaUrl;
    }

    public String getExt() {
        return mExt;
    }

    public void setExt(String ext) {
        mExt = ext;
    }

    public String getFolder() {
        return mFolder;
    }

    public void setFolder(String folder) {
        mFolder = folder;
    }

    public String getForumImageCdn() {
        return "";
    }

    public void setForumImageCdn(String forumImageCdn) {
        mForumImageCdn = forumImageCdn;
    }

    public String getGaId() {
        return "";
    }

    public void setGaId(String gaId) {
        mGaId = gaId;
    }

    public String getInterstitials() {
        return mInterstitials;
    }

    public void setInterstitials(String interstitials) {
        mInterstitials = interstitials;
    }

    public boolean isOpenCuebiq() {
        return mIsOpenCuebiq;
    }

    public void setOpenCuebiq(boolean openCuebiq) {
        mIsOpenCuebiq = openCuebiq;
    }

    public String getPrivacyPolicyUrl() {
        // Returns "" instead of null for the same reasons as getEulaUrl.
        return mPrivacyPolicyUrl == null ? "" : mPrivacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        mPrivacyPolicyUrl = privacyPolicyUrl;
    }

    public boolean isPurchase() {
        return mPurchase;
    }

    public void setPurchase(boolean purchase) {
        mPurchase = purchase;
    }

    public String getRateUsTipMsg() {
        return mRateUsTipMsg;
    }

    public void setRateUsTipMsg(String rateUsTipMsg) {
        mRateUsTipMsg = rateUsTipMsg;
    }

    public String getSignatureString() {
        return mSignatureString;
    }

    public void setSignatureString(String signatureString) {
        mSignatureString = signatureString;
    }

    public String getSkimId() {
        return mSkimId;
    }

    public void setSkimId(String skimId) {
        mSkimId = skimId;
    }

    public ArrayList<RebrandingTab> getTabList() {
        return new ArrayList<>();
    }

    public void setTabList(ArrayList<RebrandingTab> tabList) {
        mTabList = tabList;
    }

    public int getTapatalkSignature() {
        return mTapatalkSignature;
    }

    public void setTapatalkSignature(int tapatalkSignature) {
        mTapatalkSignature = tapatalkSignature;
    }

    public int getTier() {
        return mTier;
    }

    public void setTier(int tier) {
        mTier = tier;
    }

    public String getVigLinkId() {
        return mVigLinkId;
    }

    public void setVigLinkId(String vigLinkId) {
        mVigLinkId = vigLinkId;
    }

    /**
     * Only tier 0 counts as demo. Any other value, including ones outside the three constants, is
     * non-demo.
     */
    public boolean isDemo() {
        return mTier == TIER_DEMO;
    }

    public boolean isShouldShowRateUs() {
        return mShouldShowRateUs;
    }

    public void setShouldShowRateUs(boolean shouldShowRateUs) {
        mShouldShowRateUs = shouldShowRateUs;
    }

    public boolean isCanShareMedia() {
        return mCanShareMedia;
    }

    public void setCanShareMedia(boolean canShareMedia) {
        mCanShareMedia = canShareMedia;
    }

    /**
     * Reads fields in exactly the order writeObject writes them; changing one method without the
     * other misaligns every later field. A Serializable class's own field initializers do not run
     * during deserialization. So any field not reached before an exception, which the catch
     * swallows, is left null, false or 0 rather than its declared default.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        try {
            mAdModId = ois.readUTF();
            mGaId = ois.readUTF();
            mVigLinkId = ois.readUTF();
            mDfp320X50 = ois.readUTF();
            mDfp300X250 = ois.readUTF();
            mSkimId = ois.readUTF();
            mInterstitials = ois.readUTF();
            mExt = ois.readUTF();
            mFolder = ois.readUTF();
            mCmsUrl = ois.readUTF();
            mPurchase = ois.readBoolean();
            mTabList = (ArrayList<RebrandingTab>) ois.readObject();
            mShouldShowRateUs = ois.readBoolean();
            mRateUsTipMsg = ois.readUTF();
            mCanShareMedia = ois.readBoolean();
            mTapatalkSignature = ois.readInt();
            mForumImageCdn = ois.readUTF();
            mEulaUrl = ois.readUTF();
            mPrivacyPolicyUrl = ois.readUTF();
            mSignatureString = ois.readUTF();
            mTier = ois.readInt();
            mIsOpenCuebiq = ois.readBoolean();
            mByoColor = ois.readUTF();
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes each string with writeUTF and the tab list with writeObject, in the sequence
     * readObject expects. A new field must be added at the same position in both methods. writeUTF
     * throws on a null string, and the catch then ends writing at that field.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        try {
            oos.writeUTF(mAdModId);
            oos.writeUTF(mGaId);
            oos.writeUTF(mVigLinkId);
            oos.writeUTF(mDfp320X50);
            oos.writeUTF(mDfp300X250);
            oos.writeUTF(mSkimId);
            oos.writeUTF(mInterstitials);
            oos.writeUTF(mExt);
            oos.writeUTF(mFolder);
            oos.writeUTF(mCmsUrl);
            oos.writeBoolean(mPurchase);
            oos.writeObject(mTabList);
            oos.writeBoolean(mShouldShowRateUs);
            oos.writeUTF(mRateUsTipMsg);
            oos.writeBoolean(mCanShareMedia);
            oos.writeInt(mTapatalkSignature);
            oos.writeUTF(mForumImageCdn);
            oos.writeUTF(mEulaUrl);
            oos.writeUTF(mPrivacyPolicyUrl);
            oos.writeUTF(mSignatureString);
            oos.writeInt(mTier);
            oos.writeBoolean(mIsOpenCuebiq);
            oos.writeUTF(mByoColor);
        } catch (Exception ignored) {
        }
    }

}
