/*
 * Acts as a JavaScript bridge for a WebView: when page script asks for values, it builds dummy
 * accounts or identities filled with random numbers and hands them back by injecting calls to
 * sticky_set_data through the handler. getValue picks the item types from the requested type, and
 * fillSpItem fills them by reflection. submitLogin or submitIdentity then wraps their fields in an
 * info/values JSON payload, escaped by jsString. submitLogin may also park a further payload in
 * autoSubmitJson, which hasStarted injects once and then clears, so those two methods share that
 * field. Most other bridge methods only log their arguments, and send_unknown_input ignores its
 * input.
 */
package com.cyvatro.android.autofill.legacy;

import android.webkit.JavascriptInterface;

import com.cyvatro.android.autofill.StringTool;
import com.cyvatro.android.callbacks.CallbackInterface;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountBase;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.model.id.IdentityBankAccount;
import com.cyvatro.android.model.id.IdentityCreditCard;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DummyJsInterface {
    /**
     * Payload waiting for the page to call hasStarted. Only submitLogin sets it, and only when an
     * auto-submit id is given; it is null once consumed or when nothing is pending.
     */
    public String autoSubmitJson = null;

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void send_unknown_input(String value) {
    }

    @JavascriptInterface
    public void alert(String text) {
        // Page alerts go into the same error log as log, so nothing is displayed.
        log(text);
    }

    @JavascriptInterface
    public void log(String text) {
        SpLog.logError("DummyJsInterface: " + text);
    }

    @JavascriptInterface
    public void hasStarted() {
        // Injects the parked payload at most once: because the field is cleared afterwards, a
        // second hasStarted call finds null and does nothing.
        if(autoSubmitJson != null) {
            SpLog.logError("DummyJsInterface: handler.inject: javascript:sticky_set_data('" + autoSubmitJson + "');");
            // The log line above shows the raw JSON in quotes, while the page receives the
            // jsString-escaped form.
            handler.inject("javascript:sticky_set_data(" + jsString(autoSubmitJson) + ");");
            autoSubmitJson = null;
        }
    }

    @JavascriptInterface
    public void saveData(String login, String pass, String site) {
        SpLog.logError("DummyJsInterface: saveData: " + login + "; " + site);
    }

    @JavascriptInterface
    public void getPwd(String type) {
        SpLog.logError("DummyJsInterface: getPwd:" + type);
    }

    @JavascriptInterface
    public void getValue(String type, String PsPwdLength, String id, String idAutoSubmit)
    {
        SpLog.logError("DummyJsInterface: getValue: " + type + "; " + PsPwdLength + "; " + id + "; " + idAutoSubmit);
        try {
            // type is matched exactly for logins but only by prefix for identities, so a value
            // such as identity_x also takes the identity branch. A null type throws here and ends
            // in the outer catch.
            if(type.equals("login")) {
                // The account takes its URL and name from what the handler reports for the current
                // page, so submitLogin echoes them back as accountUrl and account.
                AccountWeb acc = new AccountWeb();
                acc.setUrl(handler.getUrl());
                acc.setName(handler.getTitle());

                AccountLogin login = new AccountLogin();

                // The login's String setters receive random numbers, which become the username and
                // password in the payload.
                fillSpItem(login);

                submitLogin(acc, id, login, idAutoSubmit);
            }
            else if(type.startsWith("identity")){

                Identity identity = new Identity();
                IdentityCreditCard cc = new IdentityCreditCard();
                IdentityBankAccount ba = new IdentityBankAccount();

                // All three parts are filled, so submitIdentity receives non-null card and bank
                // objects and includes both of their sections.
                fillSpItem(identity);
                fillSpItem(cc);
                fillSpItem(ba);

                submitIdentity(id, identity, cc, ba);
            }
            else {
                // An unknown type never leaves the bridge as an exception; the exception is built
                // only so it can be passed to SpLog.logException.
                try {
                    throw new RuntimeException("Unknown type " + type);
                }
                catch (RuntimeException e) {
                    SpLog.logException(e);
                }
            }
        } catch (Throwable t) {
            // Catching Throwable keeps any failure, including one caused by a null argument, from
            // propagating out of this bridge method.
            SpLog.logException(t);
        }
    }

    @JavascriptInterface
    public void saveRegistration(String log, String pas) {
        SpLog.logError("DummyJsInterface: saveRegistration: " + pas);
    }

    /**
     * Supplies the current page URL and title and performs the script injections; every payload
     * built here reaches the page through it.
     */
    public CallbackInterface handler;

    public DummyJsInterface(CallbackInterface handler) {
        this.handler = handler;
    }

    /**
     * Wraps s in single quotes as a JavaScript string literal. Letters, digits and the JSON
     * punctuation " : , { } _ are kept as they are, and every other char becomes a backslash, a u
     * and four hex digits. OR-ing with 0x10000 forces five hex digits, and dropping the first one
     * leaves exactly four, zero padded. For example, a space (0x20) gives 10020, which is trimmed
     * to 0020. Because a quote or backslash is always escaped this way, no character can end the
     * literal early.
     */
    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        sb.append('\'');
        for (char c : s.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '"' || c == ':' || c == ',' || c == '{' || c == '}' || c == '_') {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    // Fills every public String-returning setter with a random number
    public final void fillSpItem(SPItem item) {
        // getMethods lists public methods including inherited ones, so setters declared on
        // superclasses of the item's class are called too.
        Method[] methods = item.getClass().getMethods();
        Random rand = new Random();

        for(Method m: methods) {
            try {
                if(Modifier.isPublic(m.getModifiers())) {
                    // The return type is compared by class name, so only methods declared to
                    // return String get past this test.
                    if(String.class.getName().equals(m.getReturnType().getName())) {
                        try {
                            // The name check ignores case. Each matching method is given one
                            // argument, a fresh number from 0 to 9998. A method that expects other
                            // arguments makes invoke throw, which is only logged, and the loop
                            // goes on.
                            if(m.getName().toLowerCase().startsWith("set"))
                                m.invoke(item, String.valueOf(rand.nextInt(9999)));
                        } catch (Throwable e) {
                            SpLog.logException(e);
                        }
                    }
                }
            } catch (Throwable e) {
                SpLog.logException(e);
            }
        }
    }

    /**
     * Sends a single payload shaped as info with autosubmit, the field id and a values object
     * keyed by identity_* names, then injects it at once.
     */
    public final void submitIdentity(String id, Identity identity, IdentityCreditCard cc, IdentityBankAccount ba) {
        try {
            JSONObject obj = new JSONObject();
            JSONObject info = new JSONObject();
            // autosubmit is the string false, not a boolean, as in every payload built in this
            // class.
            info.put("autosubmit", "false");
            info.put("id", id);

            JSONObject val = new JSONObject();
            // org.json's put removes the key when the value is null, so any getter that returns
            // null leaves its field out of values.
            val.put("identity_Person_Title", identity.getTitle());
            val.put("identity_Person_FirstName", identity.getFirstName());
            val.put("identity_Person_MiddleName", identity.getMiddleName());
            val.put("identity_Person_LastName", identity.getLastName());
            val.put("identity_Person_FullName", identity.getFullName());
            val.put("identity_Person_HomePhone", identity.getHomePhone());
            val.put("identity_Person_CellularPhone", identity.getMobilePhone());
            val.put("identity_WebPerson_Email", identity.getEmailContact());
            // The same contact email fills both the email field and its confirmation field.
            val.put("identity_WebPerson_EmailConfirm", identity.getEmailContact());
            val.put("identity_Address_Country", identity.getCountry());
            val.put("identity_Address_City", identity.getCity());
            val.put("identity_Address_State", identity.getState());
            val.put("identity_Address_Zip", identity.getZip());
            val.put("identity_Address_AddressLine1", identity.getAddressLine1());
            val.put("identity_Person_BirthPlace", identity.getBirthPlace());
            val.put("identity_Person_Language", identity.getLanguage());
            val.put("identity_Person_Fax", identity.getFax());
            val.put("identity_Person_Website", identity.getWebsiteContact());
            val.put("identity_Address_AddressLine2", identity.getAddressLine2());
            val.put("identity_Person_Yahoo", identity.getYahoo());
            val.put("identity_Person_Msn", identity.getMsn());
            val.put("identity_Person_Aol", identity.getAol());
            val.put("identity_Person_Skype", identity.getSkype());
            val.put("identity_Person_Icq", identity.getIcq());
            val.put("identity_Person_SecurityQuestion", identity.getSecurityQuestion());
            val.put("identity_Person_SecurityAnswer", identity.getSecurityAnswer());
            val.put("identity_Business_CompanyName", identity.getCompanyName());
            val.put("identity_Business_Department", identity.getDepartment());
            val.put("identity_Business_JobTitle", identity.getJobTitle());
            val.put("identity_Business_Phone", identity.getWorkPhone());
            val.put("identity_Business_Email", identity.getWorkEmail());
            val.put("identity_Business_Website", identity.getWorkWebsite());
            val.put("identity_Business_VatNumber", identity.getVatNumber());
            val.put("identity_Business_RegistrationId", identity.getRegistationID());
            val.put("identity_Business_Iban", identity.getIban());
            val.put("identity_Person_Currency", identity.getCurrency());

            // The card and bank sections are optional; passing null for either one leaves all of
            // its keys out.
            if(cc != null) {
                val.put("identity_CreditCard_Bank", cc.getBank());
                val.put("identity_CreditCard_CustomerServicePhone", cc.getCustomerServicePhone());
                val.put("identity_CreditCard_InternationalServicePhone", cc.getInternationalServicePhone());
                val.put("identity_CreditCard_CardNumber", cc.getNumber());
                val.put("identity_CreditCard_CardPin", cc.getPin());
                val.put("identity_CreditCard_Type", cc.getType());
                val.put("identity_CreditCard_CardUserName", cc.getUsername());
                val.put("identity_CreditCard_ValidationCode", cc.getValidationCode());
            }

            if(ba != null) {
                val.put("identity_BankAccount_AccountNumber", ba.getAccountNumber());
                val.put("identity_BankAccount_Owner", ba.getAccountOwner());
                val.put("identity_BankAccount_Address", ba.getAddress());
                val.put("identity_BankAccount_Bank", ba.getBank());
                val.put("identity_BankAccount_Branch", ba.getBranch());
                val.put("identity_BankAccount_Phone", ba.getPhone());
                val.put("identity_BankAccount_Pin", ba.getPin());
                val.put("identity_BankAccount_RoutingNumber", ba.getRoutingNumber());
                val.put("identity_BankAccount_SWIFT", ba.getSwift());
            }

            info.put("values", val);
            obj.put("info", info);
            String command = obj.toString();
            SpLog.logError("DummyJsInterface: handler.inject: javascript:sticky_set_data('" + command + "');");
            handler.inject("javascript:sticky_set_data(" + jsString(command) + ");");
        } catch (JSONException e) {
            SpLog.logException(e);
        }
    }

    /**
     * Injects two payloads for field id that differ only in autosubmit: false immediately, and
     * true through the inject overload that takes 555L. When idAutoSubmit is non-empty, it also
     * parks a third payload for hasStarted.
     */
    public void submitLogin(AccountBase account, String id, AccountLogin login, String idAutoSubmit)
    {
        try {
            JSONObject obj = new JSONObject();
            JSONObject info = new JSONObject();
            info.put("autosubmit", "false");
            info.put("id", id);

            JSONObject val = new JSONObject();
            val.put("login", login.getUsername());
            // The password key is left out whenever StringTool.isEmpty reports the password as
            // empty, so the page then receives no password entry at all.
            if(!StringTool.isEmpty(login.getPassword()))
                val.put("password", login.getPassword());
            val.put("account", account.getName());
            // Web accounts supply accountUrl from getUrl. Any other account is cast to AccountApp
            // and supplies getLink; an account of neither kind throws ClassCastException, which
            // the outer catch logs.
            if(account instanceof AccountWeb) {
                val.put("accountUrl", account.getUrl());
            } else {
                val.put("accountUrl", ((AccountApp) account).getLink());
            }

            info.put("values", val);
            obj.put("info", info);

            // objAuto repeats obj with autosubmit set to true, so the same values are sent a
            // second time.
            JSONObject objAuto = new JSONObject();
            JSONObject infoAuto = new JSONObject();
            infoAuto.put("autosubmit", "true");
            infoAuto.put("id", id);

            JSONObject valAuto = new JSONObject();
            valAuto.put("login", login.getUsername());
            if(!StringTool.isEmpty(login.getPassword()))
                valAuto.put("password", login.getPassword());
            valAuto.put("account", account.getName());
            if(account instanceof AccountWeb) {
                valAuto.put("accountUrl", account.getUrl());
            } else {
                valAuto.put("accountUrl", ((AccountApp) account).getLink());
            }

            infoAuto.put("values", valAuto);
            objAuto.put("info", infoAuto);

            SpLog.logError("DummyJsInterface: handler.inject: javascript:sticky_set_data('" + obj.toString() + "');");
            SpLog.logError("DummyJsInterface: handler.injectDelayed: javascript:sticky_set_data('" + objAuto.toString() + "');");

            handler.inject("javascript:sticky_set_data(" + jsString(obj.toString()) + ");");
            handler.inject("javascript:sticky_set_data(" + jsString(objAuto.toString()) + ");", 555L);

            // A null idAutoSubmit throws here after both injections have already run, and the
            // catch only logs it. Unlike the other two payloads, this one puts the password even
            // when it is empty.
            if(!idAutoSubmit.isEmpty()) {
                JSONObject objAutoSubmit = new JSONObject();
                JSONObject infoAutoSubmit = new JSONObject();
                infoAutoSubmit.put("autosubmit", "true");
                infoAutoSubmit.put("id", idAutoSubmit);

                JSONObject valAutoSubmit = new JSONObject();
                valAutoSubmit.put("login", login.getUsername());
                valAutoSubmit.put("password", login.getPassword());
                valAutoSubmit.put("account", account.getName());
                if(account instanceof AccountWeb) {
                    valAutoSubmit.put("accountUrl", account.getUrl());
                } else {
                    valAutoSubmit.put("accountUrl", ((AccountApp) account).getLink());
                }

                infoAutoSubmit.put("values", valAutoSubmit);
                objAutoSubmit.put("info", infoAutoSubmit);

                // This payload is stored rather than injected: hasStarted sends it later and
                // clears the field, and a second submitLogin before then overwrites it.
                autoSubmitJson = objAutoSubmit.toString();
            }
        } catch (Exception e) {
            SpLog.logException(e);
        }
    }
}
