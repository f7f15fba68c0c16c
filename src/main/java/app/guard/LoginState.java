package app.guard;

/**
 * Where the current sign-in was started from; sent with the login request.
 */
public class LoginState {
    public static String source = "";
}
