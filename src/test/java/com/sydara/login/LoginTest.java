package com.sydara.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void goodLoginOpensTheHub() {
        Activity hub = Host.login("liming", "123456");
        assertTrue(hub instanceof FunctionActivity);
        assertEquals(1, hub.getIntent().getIntExtra("identity", 0));
    }
}
