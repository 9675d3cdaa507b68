package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void boardsPageListsSectionsFromStandIn() {
        StandIn.waitForServer();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.lmlb);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        assertEquals(View.GONE, a.findViewById(R.id.wljz).getVisibility());
    }

    @Test
    public void mePageShowsOwnProfileWhenLoggedIn() {
        StandIn.login("alice", "alice123");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = a.findViewById(R.id.wdmz);
        StandIn.await(() -> "alice".contentEquals(name.getText()));
        assertTrue(((TextView) a.findViewById(R.id.wdjb)).getText().toString().startsWith("易玩币:"));
    }
}
