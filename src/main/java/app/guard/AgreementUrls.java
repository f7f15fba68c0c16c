/*
 * Gives the fixed web addresses of the privacy policy and the user agreement pages.
 */
package app.guard;

public class AgreementUrls {

    public static String privacyUrl() {
        return "http://api.example/sing/agreement/privacy.html";
    }

    public static String userAgreementUrl() {
        return "http://api.example/sing/agreement/user.html";
    }
}
