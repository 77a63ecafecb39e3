/*
 * Builds an anonymous BaseRequest with two fields, one holding a space, a plus, a slash and
 * non-ASCII text. It checks that the POST body is mode=1&data=<lowercase hex>, that the hex
 * decrypts to JSON, and that each value and the sign in it are computed from the URL-encoded
 * value.
 */
package com.valrovan.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrovan.sdk.dto.BaseRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

/** 加密请求体：BaseRequest 的 mode=1 正文可由 MCrypt 解回，且签名按 URL 编码后的值计算。 */
@RunWith(RobolectricTestRunner.class)
public class MCryptTest {

    @Test
    public void encryptedPostBodyRoundTrips() throws Exception {
        BaseRequest request = new BaseRequest() {
            @Override
            public TreeMap<String, String> makeUpKeyValueMap() {
                TreeMap<String, String> map = new TreeMap<>();
                // Exercises URL encoding: the space becomes "+", "+" becomes %2B, "/" becomes %2F,
                // and each UTF-8 byte of the non-ASCII text becomes %XX.
                map.put("role_name", "勇者 a+b/c");
                map.put("level", "7");
                return map;
            }
        };
        request.setAppsecret("secret");

        String body = request.getHttpPostContent();
        assertTrue(body.startsWith("mode=1&data="));
        String data = body.substring("mode=1&data=".length());
        // Lowercase hex needs no form escaping, so it can be appended to the body as it is.
        assertTrue("cipher text must be form-safe", data.matches("[0-9a-f]+"));

        JSONObject json = new JSONObject(MCrypt.decrypt(data));
        String roleName = json.getString("role_name");
        // The decrypted JSON holds the value already URL-encoded, not the raw text.
        assertEquals("%E5%8B%87%E8%80%85+a%2Bb%2Fc", roleName);
        // The sign is the MD5 of the pairs in TreeMap key order (level before role_name) followed
        // by "&" and the app secret, using the encoded value.
        assertEquals(Md5Util.getMd5("level=7&role_name=" + roleName + "&secret"), json.getString("sign"));
    }
}
