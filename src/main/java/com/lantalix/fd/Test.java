/*
 * Uses the java.util.Date setters to build midnight on the first day of next month and 23:59:59 on
 * the last day of next month, and aAdd hands out a static counter that starts at 1.
 */
package com.lantalix.fd;

import java.util.Date;

public class Test {

    private static int counter = 1;

    public static void main(String[] args) {
        Date dateCur = new Date();
        int month = dateCur.getMonth();
        // The day is set to 1 before the month changes so that a day such as 31 cannot roll over:
        // 31 January moved to February would become 3 March.
        dateCur.setDate(1);
        dateCur.setHours(00);
        dateCur.setMinutes(00);
        dateCur.setSeconds(00);
        dateCur.setMonth(month+1);

        Date lastmothfree = new Date();
        int lastMonth = lastmothfree.getMonth();
        lastmothfree.setDate(1);
        lastmothfree.setMonth(lastMonth + 2);
        // Day 0 rolls back to the last day of the month before, so in March, "May 0" becomes 30
        // April.
        lastmothfree.setDate(0);
        lastmothfree.setHours(23);
        lastmothfree.setMinutes(59);
        lastmothfree.setSeconds(59);
    }

    public static int aAdd() {
        return counter++;
    }
}
