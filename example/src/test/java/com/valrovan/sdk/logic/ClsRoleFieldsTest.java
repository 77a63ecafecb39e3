/*
 * Checks that a role passed to ClsEventManager.gameRole appears in the common fields built by
 * ClsLogItemBuilder under the CLS names. The role is kept as static state, so the finally block
 * clears it and later tests do not inherit it.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertEquals;

import com.valrovan.sdk.common.cls.builder.ClsLogItemBuilder;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The role the game reports lands in the CLS common fields under the right names (ClsEventManager → LNClsSDK → builder). */
@RunWith(RobolectricTestRunner.class)
public class ClsRoleFieldsTest {

    @Test
    public void reportedRoleFillsTheClsRoleFields() throws Exception {
        // Each value is distinct, so a field copied under the wrong name would fail its own
        // assertion.
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("r7");
        role.setRolename("hero");
        role.setLevel("12");
        role.setServer_id("s3");
        try {
            ClsEventManager.gameRole(role);
            // The argument comes back as request_id, next to the stored role fields.
            JSONObject fields = ClsLogItemBuilder.buildCommonFieldsJson("req-1");
            assertEquals("r7", fields.getString("role_id"));
            assertEquals("hero", fields.getString("role_name"));
            assertEquals("12", fields.getString("role_level"));
            assertEquals("s3", fields.getString("game_server_id"));
            assertEquals("req-1", fields.getString("request_id"));
        } finally {
            // Runs even when an assertion fails, so the role cannot leak into other tests' CLS
            // fields.
            ClsLogItemBuilder.clearRoleInfo();
        }
    }
}
