/*
 * Holds app-wide static settings: an ad switch, four ad unit ID strings, a store share link, and a
 * privacy notice given both as an HTML anchor and as a bare address.
 */
package prirebex.stadiumgif.phframe;

public class PrireBex_Const {

    public static boolean isActive_adMob=true;//False Means NO Ads Get Display

    public static String BANNER_AD_PUB_ID="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String APPOPEN_AD_PUB_ID="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String INTRESTITIAL_AD_PUB_ID="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String NATIVE_AD_PUB_ID="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


    public static String SHARE_APP="https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en";
    /**
     * Stored as markup, so it shows as a link only when rendered as HTML.
     */
    public static String PRIVACY_POLICY1="<a href='http://privacy.example/Privacy.htm'>Ads by Sample Studio</a>";
    public static String PRIVACY_POLICY2="http://privacy.example/Privacy.htm";

}
