package com.cyvatro.android.activity.frw;

import static org.junit.Assert.assertTrue;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void wizardConnectsCreatesTheDatabaseAndOpensTheVault() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        assertTrue(Flow.app().appComponent.getSpAppManager().isUnlocked());
    }
}
