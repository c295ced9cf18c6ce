/*
 * Checks Utilities' timer text and progress arithmetic, which drop times to whole seconds: 45900
 * ms counts as 45 s, giving 25% of 180 s.
 */
package com.evnovia.musixequ;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void timerShowsHoursOnlyWhenSetAndPercentagesUseWholeSeconds() {
        Utilities utils = new Utilities();
        assertEquals("2:05", utils.milliSecondsToTimer(125000));
        assertEquals("1:12:03", utils.milliSecondsToTimer(4323000));
        assertEquals(25, utils.getProgressPercentage(45900, 180000));
        assertEquals(90000, utils.progressToTimer(50, 181500));
    }
}
