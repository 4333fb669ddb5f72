/*
 * Tests four things: AES encryption of saved passwords under a settable secret, the SQLite account
 * history, masking of personal data for display, and refusal of requests signed with another game
 * secret. The account test writes through a helper that wraps a phone and password in an
 * AccountBean. It reads rows back as "phone:password" strings in query order.
 */
package com.dalverex.Jp.utils;

import static org.junit.Assert.*;

import com.dalverex.Jp.SdkTestSupport;
import com.dalverex.Jp.config.AccountBean;

import org.json.JSONObject;
import org.junit.Test;

import java.util.*;

public class UtilRulesTest extends SdkTestSupport {

    /**
     * Non-ASCII text checks that encryption and decryption keep every character.
     */
    private static final String P = "pässwörd 密码";

    @Test
    public void savedPasswordsRoundTripUnderTheSameSecretOnly() {
        AESUtil.setSecretKey("secret-one");
        String a = AESUtil.encrypt(P);
        String b = AESUtil.encrypt(P);
        assertNotEquals(a, b); // a fresh IV each time
        // Setting the same secret again still decrypts earlier output, so the key comes back the
        // same from the same string.
        AESUtil.setSecretKey("secret-one");
        assertEquals(P, AESUtil.decrypt(a));
        assertEquals(P, AESUtil.decrypt(b));

        // Text that is not Base64, short Base64 text, a truncated ciphertext and null all decrypt
        // to an empty string rather than throwing.
        for (String bad : Arrays.asList("not base64 !", "AAAAAAAA", a.substring(0, a.length() - 4), null)) {
            assertEquals(bad, "", AESUtil.decrypt(bad));
        }
        assertEquals("", AESUtil.encrypt(null));
        AESUtil.setSecretKey("secret-two");
        // A different secret cannot decrypt the earlier text, and the failure again shows as "".
        assertEquals("", AESUtil.decrypt(a));
    }

    private static void save(AccountSQLiteHelper db, String phone, String password) {
        AccountBean bean = new AccountBean();
        bean.setPhone(phone);
        bean.setPassword(password);
        db.insertAccount(bean);
    }

    private static List<String> rows(AccountSQLiteHelper db) {
        List<String> rows = new ArrayList<>();
        // A null password prints as nothing after the colon, as "13800000903:" below expects.
        for (AccountBean bean : db.queryAccountList()) rows.add(bean.getPhone() + ":" + bean.getPassword());
        return rows;
    }

    @Test
    public void accountHistoryNewestFirstOneRowPerPhone() {
        AccountSQLiteHelper db = new AccountSQLiteHelper(activity);
        // An empty table yields a bean with an empty phone, not null.
        assertEquals("", db.queryLatestAccount().getPhone());
        save(db, "13800000901", "pa");
        save(db, "13800000902", "pb");
        save(db, "13800000903", null);
        // Newest insert comes first.
        assertEquals(Arrays.asList("13800000903:", "13800000902:pb", "13800000901:pa"), rows(db));

        save(db, "13800000901", ""); // a code login keeps the remembered password
        save(db, "13800000902", "new");
        // Saving an existing phone moves it to the top; an empty password keeps the stored one,
        // while a non-empty one replaces it.
        assertEquals(Arrays.asList("13800000902:new", "13800000901:pa", "13800000903:"), rows(db));

        db.deleteAccount("13800000902");
        // Deleting with null removes nothing.
        db.deleteAccount(null);
        assertEquals("13800000901", db.queryLatestAccount().getPhone());
        // A second helper on the same database sees the same rows, so they are stored, not held in
        // the helper.
        assertEquals(Arrays.asList("13800000901:pa", "13800000903:"), rows(new AccountSQLiteHelper(activity)));
    }

    @Test
    public void personalDataIsMaskedForDisplay() {
        assertEquals("张**", DalverexTextUtil.insensitiveName("张三丰"));
        // Keeps the first three and last four characters; the seven-character input is masked
        // entirely.
        assertEquals("110***********1234", DalverexTextUtil.insensitiveIdCard("110101199001011234"));
        assertEquals("*******", DalverexTextUtil.insensitiveIdCard("1234567"));
        assertEquals("138****5678", DalverexTextUtil.insensitivePhoneNumber("13812345678"));
        assertEquals("", DalverexTextUtil.insensitiveName(null) + DalverexTextUtil.insensitivePhoneNumber(null));
        assertTrue(DalverexTextUtil.containsHtmlTags("a<br/>b"));
        // A lone < and > with text between them is not taken as a tag.
        assertFalse(DalverexTextUtil.containsHtmlTags("1 < 2 > 0"));
        assertFalse(DalverexTextUtil.containsHtmlTags(null));
    }

    @Test
    public void requestsSignedWithAnotherSecretAreRefused() throws Exception {
        startServer(new JSONObject().put("games.1001", "another-secret"));
        // With a different secret for game 1001 on the server, init ends with code 1008.
        assertEquals(1008, init());
    }
}
