/*
 * Robolectric tests that drive the login, register and password screens through their real views.
 * Fields are filled with setText and buttons clicked with performClick, and results are checked
 * through the last toast alert, the next started activity and DataManager's login state. Accounts
 * are made with direct post calls to the server API, each using a fresh nanoTime-based email, so
 * no test depends on another test's users. waitFor is used wherever a result arrives from a
 * request's thread. The last tests check HttpAction.decode's mapping from error codes to texts and
 * to logouts.
 */
package com.drasalin.hiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.drasalin.hiboy.activity.external.Activity_ForgetPassword;
import com.drasalin.hiboy.activity.external.Activity_Login;
import com.drasalin.hiboy.activity.external.Activity_Register;
import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.net.HttpAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.time.Duration;

/** Jobs 2 (log in), 3 (register), 4 (password) and 19 (errors), and the rules they rest on. */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void loginWithEmailAndPasswordOpensMain() throws Exception {
        // newAccount registers through the API, so only the login screen is under test here.
        String email = newAccount("secret1");
        Activity login = launch(Activity_Login.class, new Intent());
        type(login, R.id.editUsername, email);
        type(login, R.id.editPassword, "secret1");
        click(login, R.id.btnLogin);
        // The next activity starts only after the login request answers, so the test waits for it
        // instead of reading it at once.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(DataManager.isLogin());
        assertEquals(email, DataManager.getApp().getEmail());
        // Every log line captured during the test is checked for the password text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret1"));   // the request is logged without its values
        }
    }

    @Test
    public void loginAlertsANonEmailAndTheServersWrongPasswordError() throws Exception {
        String email = newAccount("secret1");
        Activity login = launch(Activity_Login.class, new Intent());
        // Without an @, the screen's own email check alerts at once and sends no request, which is
        // why this assertion needs no wait.
        type(login, R.id.editUsername, "rider.example.com");
        click(login, R.id.btnLogin);
        assertEquals(text(R.string.useAEmail), lastAlert());

        type(login, R.id.editUsername, email);
        type(login, R.id.editPassword, "wrong1");
        click(login, R.id.btnLogin);
        // A wrong password is known only once the server answers with code 10015; after that, no
        // screen opens and no user is stored.
        waitFor(() -> text(R.string.error10015).equals(lastAlert()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(DataManager.isLogin());
    }

    @Test
    public void registerFromLoginWithARequestedCode() throws Exception {
        Activity login = launch(Activity_Login.class, new Intent());
        click(login, R.id.btnRegister);
        Activity register = next(login, Activity_Register.class);
        // nanoTime keeps the address unused on each run, so registration cannot hit the
        // taken-email error.
        String email = "new_" + System.nanoTime() + "@example.com";
        type(register, R.id.editUsername, email);
        click(register, R.id.btnVerifyCode);
        waitFor(() -> text(R.string.verifyCodeSend).equals(lastAlert()));
        // backend.lastCode reads the code that btnVerifyCode requested for this address, so typing
        // it makes the registration valid.
        type(register, R.id.editVerifyCode, backend.lastCode(email));
        type(register, R.id.editPassword, "pass22");
        type(register, R.id.editPassword2, "pass22");
        click(register, R.id.btnRegister);
        waitFor(() -> text(R.string.success).equals(lastAlert()));
        // The screen finishes after the success alert; loginWorks then calls the login API
        // directly to prove the account exists with the new password.
        waitFor(register::isFinishing);
        assertTrue(loginWorks(email, "pass22"));
    }

    @Test
    public void registerAlertsBadEmailEmptyCodeUnconfirmedPasswordWrongCodeAndTakenEmail() throws Exception {
        Activity register = launch(Activity_Register.class, new Intent());
        type(register, R.id.editUsername, "not-an-email");
        click(register, R.id.btnVerifyCode);
        assertEquals(text(R.string.useAEmail), lastAlert());
        // The register button runs the same email check before it looks at the code or the
        // passwords.
        click(register, R.id.btnRegister);
        assertEquals(text(R.string.useAEmail), lastAlert());

        String email = "new_" + System.nanoTime() + "@example.com";
        type(register, R.id.editUsername, email);
        type(register, R.id.editPassword, "pass22");
        click(register, R.id.btnRegister);
        // The checks run in this order: email, then a code is present, then the two passwords
        // match, then the server judges the code.
        assertEquals(text(R.string.enterCode), lastAlert());

        // No code was requested for this address, so the server refuses "000000" with 10017 and no
        // account is made.
        type(register, R.id.editVerifyCode, "000000");
        type(register, R.id.editPassword2, "pass23");
        click(register, R.id.btnRegister);
        assertEquals(text(R.string.pleaseConfirm), lastAlert());

        type(register, R.id.editPassword2, "pass22");
        click(register, R.id.btnRegister);
        waitFor(() -> text(R.string.error10017).equals(lastAlert()));
        assertFalse(loginWorks(email, "pass22"));

        // newAccount returns an already registered email, so asking for a code gets the server's
        // 10016.
        type(register, R.id.editUsername, newAccount("pass22"));   // taken: the server's own text shows and stays
        tapShowsOnly(register, R.id.btnVerifyCode, R.string.error10016);
    }

    @Test
    public void resetPasswordWithACodeWhenLoggedOut() throws Exception {
        String email = newAccount("secret1");
        Activity login = launch(Activity_Login.class, new Intent());
        // Opened without an "account" extra, the password screen is in logged-out reset mode,
        // which needs an emailed code.
        click(login, R.id.btnForgetPassword);
        Activity reset = next(login, Activity_ForgetPassword.class);
        type(reset, R.id.editUsername, email);
        click(reset, R.id.btnVerifyCode);
        waitFor(() -> text(R.string.verifyCodeSend).equals(lastAlert()));
        type(reset, R.id.editVerifyCode, backend.lastCode(email));
        type(reset, R.id.editPassword, "fresh3");
        type(reset, R.id.editPassword2, "fresh3");
        click(reset, R.id.btnChangePassword);
        waitFor(() -> text(R.string.changePasswordSuccess).equals(lastAlert()));
        waitFor(reset::isFinishing);
        assertTrue(loginWorks(email, "fresh3"));
        // Together the two checks prove the password was replaced, not added.
        assertFalse(loginWorks(email, "secret1"));
    }

    @Test
    public void changePasswordWhenLoggedInFromTheAccountPage() throws Exception {
        String email = loginNewUser();
        // The account extra opens logged-in mode: the code field is hidden and the change needs no
        // emailed code.
        Activity change = launch(Activity_ForgetPassword.class, new Intent().putExtra("account", email));
        assertEquals(View.GONE, change.findViewById(R.id.editVerifyCode).getVisibility());
        type(change, R.id.editPassword, "fresh4");
        type(change, R.id.editPassword2, "fresh4");
        click(change, R.id.btnChangePassword);
        waitFor(() -> text(R.string.changePasswordSuccess).equals(lastAlert()));
        waitFor(change::isFinishing);
        assertTrue(loginWorks(email, "fresh4"));
    }

    @Test
    public void passwordScreenAlertsAnUnconfirmedPasswordInBothModesAndANonEmailOrUnknownEmailWhenLoggedOut() throws Exception {
        Activity reset = launch(Activity_ForgetPassword.class, new Intent());
        type(reset, R.id.editUsername, "nobody");
        click(reset, R.id.btnVerifyCode);
        assertEquals(text(R.string.useAEmail), lastAlert());
        click(reset, R.id.btnChangePassword);
        assertEquals(text(R.string.useAEmail), lastAlert());
        type(reset, R.id.editUsername, "nobody@example.com");
        type(reset, R.id.editPassword, "fresh5");
        click(reset, R.id.btnChangePassword);
        assertEquals(text(R.string.pleaseConfirm), lastAlert());
        // A well-formed address that has no account gets 10014 from the server on the code
        // request.
        tapShowsOnly(reset, R.id.btnVerifyCode, R.string.error10014);

        String email = loginNewUser();
        Activity change = launch(Activity_ForgetPassword.class, new Intent().putExtra("account", email));
        type(change, R.id.editPassword, "fresh5");
        type(change, R.id.editPassword2, "fresh6");
        click(change, R.id.btnChangePassword);
        assertEquals(text(R.string.pleaseConfirm), lastAlert());
        // A mismatch in logged-in mode keeps the screen open and leaves the old password working.
        assertFalse(change.isFinishing());
        assertTrue(loginWorks(email, "secret1"));
    }

    @Test
    public void aDroppedTokenLogsTheUserOutOnTheNextServerCall() throws Exception {
        String email = loginNewUser();
        // The user is removed on the server while the app still holds its login, so the next
        // server call is refused.
        post("/internal/delUser", "");
        Activity change = launch(Activity_ForgetPassword.class, new Intent().putExtra("account", email));
        type(change, R.id.editPassword, "fresh7");
        type(change, R.id.editPassword2, "fresh7");
        click(change, R.id.btnChangePassword);
        waitFor(() -> text(R.string.error10012).equals(lastAlert()));
        // 10012 logs the user out but leaves the screen open.
        assertFalse(DataManager.isLogin());
        assertFalse(change.isFinishing());
    }

    @Test
    public void decodeShowsEachCodesTextAndOnly10011And10012LogOut() throws Exception {
        int[] texts = {R.string.error10011, R.string.error10012, R.string.error10013, R.string.error10014,
                R.string.error10015, R.string.error10016, R.string.error10017, R.string.error10018,
                R.string.error10019, R.string.error10020, R.string.error10021, R.string.error10022,
                R.string.error10023};
        loginNewUser();
        // Runs from 10023 down to 10011, so the two logout codes come last and the user is still
        // logged in for every earlier code; the expected state i > 1 is false only for i = 1
        // (10012) and i = 0 (10011).
        for (int i = texts.length - 1; i >= 0; i--) {
            String code = String.valueOf(10011 + i);
            HttpAction.decode(code);
            assertEquals(code, text(texts[i]), lastAlert());
            assertEquals(code, i > 1, DataManager.isLogin());
        }
        // A code outside 10011 to 10023 and the two fixed words fall back to generic texts.
        HttpAction.decode("500");
        assertEquals(text(R.string.serviceError), lastAlert());
        HttpAction.decode("NETWORK_ERROR");
        assertEquals(text(R.string.networkError), lastAlert());
        HttpAction.decode("DATA_ERROR");
        assertEquals(text(R.string.dataError), lastAlert());

        loginNewUser();
        // The server never issued this token; refusedCode fetches the code the server actually
        // answers, and decode must map it to 10011's text and log out.
        DataManager.getCurrentUser().setToken("bogus-token");
        HttpAction.decode(refusedCode());
        assertEquals(text(R.string.error10011), lastAlert());
        assertFalse(DataManager.isLogin());
    }

    /** The code the stand-in gives the app's own request for a token it never issued. */
    private static String refusedCode() {
        // A one-element array lets the anonymous listener set a value that the method reads after
        // waitFor.
        String[] code = new String[1];
        HttpAction.getInstance().getUserInfo(new com.drasalin.hiboy.main.net.HttpResponseListener() {
            @Override
            public void doResponseSuccess(int requestCode, Object data) {
                // A success records "success", so the caller's assertions fail instead of the wait
                // hanging.
                code[0] = "success";
            }

            @Override
            public void doResponseFalse(int requestCode, String errCode) {
                code[0] = errCode;
            }
        }, 1);
        waitFor(() -> code[0] != null);
        return code[0];
    }

    private static String newAccount(String password) throws Exception {
        String email = "acct_" + System.nanoTime() + "@example.com";
        // A code must be requested before the register call can use it; the password goes into the
        // form body unencoded, so only passwords that need no URL encoding work here.
        post("/openapi/regVerifycode", "userName=" + URLEncoder.encode(email, "UTF-8"));
        post("/openapi/register2", "areaCode=86&password=" + password + "&userName=" + URLEncoder.encode(email, "UTF-8")
                + "&verifyCode=" + backend.lastCode(email));
        return email;
    }

    private static boolean loginWorks(String email, String password) throws Exception {
        // Checks the raw response text for "success":true, so a refused login returns false
        // instead of throwing.
        return post("/openapi/login2", "areaCode=86&type=1&password=" + password + "&userName="
                + URLEncoder.encode(email, "UTF-8")).contains("\"success\":true");
    }

    /**
     * Taps the button on a drawn screen (as the phone's next frame leaves it), waits for that alert and checks that
     * nothing failing after it on the request's thread replaced it.
     */
    private static void tapShowsOnly(Activity activity, int button, int alert) throws InterruptedException {
        // Lets 100 ms of main-looper time pass first, so the screen has drawn as it would on a
        // phone before a user can tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(activity, button);
        waitFor(() -> text(alert).equals(lastAlert()));
        // A real sleep: a later failure on the request's thread would show a second alert, and 300
        // ms gives it time to appear before the alert is checked again.
        Thread.sleep(300);
        assertEquals(text(alert), lastAlert());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the button's listener on this thread before it returns.
        activity.findViewById(id).performClick();
    }
}
