package com.valrovan.sdk.dto;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.valrovan.example.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void gameStarts() {
        assertNotNull(Robolectric.buildActivity(GameActivity.class).setup().get());
    }
}
