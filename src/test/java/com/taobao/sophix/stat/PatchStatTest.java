/*
 * Checks which PatchStat fields appear in the param string and in toString, and what reset clears.
 */
package com.taobao.sophix.stat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PatchStatTest {
    @Test
    public void paramStringAndToStringShowOnlyTheSetValuesAndResetClearsTheRun() {
        PatchStat stat = new PatchStat(2);
        // A new stat shows only its path.
        assertEquals("path=2", stat.toParamString());

        stat.status = "loaded";
        stat.version = 3;
        stat.cost = 15;
        stat.load = 1;
        stat.errorCode = 0;
        // status, version and a zero errorCode stay out of the param string, while toString still
        // shows errorCode=0.
        assertEquals("path=2,cost=15,load=1", stat.toParamString());
        assertEquals("PatchStat{id='" + stat.id + "', path=2, status='loaded', version='3', cost=15, load=1, errorCode=0}",
                stat.toString());

        // reset clears status, cost and errorCode but keeps version and load, as both strings
        // show.
        stat.reset();
        assertNull(stat.status);
        assertEquals("path=2,load=1", stat.toParamString());
        assertEquals("PatchStat{id='" + stat.id + "', path=2, status='null', version='3', load=1}", stat.toString());
    }
}
