/*
 * Builds label tables for a year/month/day picker covering 1901 through 2049. getYears gives one
 * label per year with the 年 suffix, and getSunDates gives, for each year index, an array of
 * months, each holding zero-padded day labels with the 日 suffix. The two results line up by index,
 * so entry i of getYears and s[i] of getSunDates both describe year 1901 + i. Year 1901 is handled
 * separately: its month array starts at February, so its month indices are shifted by one compared
 * with every other year.
 */
package com.zalrevel.util;

public class DateUtils {

    public static String[] getYears(){
        // 149 slots match the loop bounds, 1901 inclusive to 2050 exclusive; index 0 holds "1901年"
        // and index 148 holds "2049年".
        String[] s = new String[149];
        for(int i = 1901; i < 2050; i++){
            s[i - 1901] = i + "年";
        }
        return s;
    }

    public static String[][][] getSunDates(){

        // Each year gets 12 month slots here, and their day arrays are filled below; the 1901 slot
        // is then replaced by an 11-entry array.
        String[][][] s = new String[149][12][];

        for(int i = 1901; i < 2050; i++){
            if(i == 1901){
                // 1901 starts in February: only 11 months, and February only from the 19th to the 28th
                s[0] = new String[11][];
                // Months 2 to 12 are stored at j-2, so in this year February is index 0 and
                // December is index 10.
                for(int j = 2; j <= 12; j++){
                    switch(j) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        s[i-1901][j-2] = new String[31];
                        for(int k = 1; k <= 31; k++){
                            // The "0" prefix keeps every label two digits wide: day 5 becomes
                            // "05日" and day 15 becomes "15日".
                            if(k < 10){
                                s[i-1901][j-2][k-1] = "0" + k + "日";
                            }else{
                                s[i-1901][j-2][k-1] = k + "日";
                            }
                        }
                        break;
                    case 2:
                        // Gregorian leap rule: divisible by 400, or divisible by 4 but not by 100;
                        // for example 2000 and 2004 give 29, and 1901 gives 28.
                        int dayNum = ((i%400 == 0) ||(i%4 ==0&&i%100!=0))? 29: 28;
                        if(i == 1901){
                            // February 1901 holds only the ten labels "19日" to "28日"; k-19 maps
                            // day 19 to index 0 and day 28 to index 9.
                            dayNum = 10;
                            s[i-1901][j-2] = new String[dayNum];
                            for(int k = 19; k < 29; k++){
                                if(k < 10){
                                    s[i-1901][j-2][k-19] = "0" + k + "日";
                                }else{
                                    s[i-1901][j-2][k-19] = k + "日";
                                }
                            }
                        }else{
                            s[i-1901][j-1] = new String[dayNum];
                            for(int k = 1; k <= dayNum; k++){
                                if(k < 10){
                                    s[i-1901][j-2][k-1] = "0" + k + "日";
                                }else{
                                    s[i-1901][j-2][k-1] = k + "日";
                                }
                            }
                        }
                        break;
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        s[i-1901][j-2] = new String[30];
                        for(int k = 1; k <= 30; k++){
                            if(k < 10){
                                s[i-1901][j-2][k-1] = "0" + k + "日";
                            }else{
                                s[i-1901][j-2][k-1] = k + "日";
                            }
                        }
                        break;
                    }
                }
            }else{
                // Every later year has all twelve months, stored at j-1 so that January is index
                // 0.
                for(int j = 1; j <= 12; j++){
                    switch(j) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        s[i-1901][j-1] = new String[31];
                        for(int k = 1; k <= 31; k++){
                            if(k < 10){
                                s[i-1901][j-1][k-1] = "0" + k + "日";
                            }else{
                                s[i-1901][j-1][k-1] = k + "日";
                            }
                        }
                        break;
                    case 2:
                        // For example 1904 is divisible by 4 and not by 100, so it gets 29 labels,
                        // while 1905 gets 28.
                        int dayNum = ((i%400 == 0) ||(i%4 ==0&&i%100!=0))? 29: 28;
                        if(i == 1901){
                            dayNum = 10;
                            s[i-1901][j-1] = new String[dayNum];
                            for(int k = 19; k < 29; k++){
                                if(k < 10){
                                    s[i-1901][j-1][k-19] = "0" + k + "日";
                                }else{
                                    s[i-1901][j-1][k-19] = k + "日";
                                }
                            }
                        }else{
                            s[i-1901][j-1] = new String[dayNum];
                            for(int k = 1; k <= dayNum; k++){
                                if(k < 10){
                                    s[i-1901][j-1][k-1] = "0" + k + "日";
                                }else{
                                    s[i-1901][j-1][k-1] = k + "日";
                                }
                            }
                        }
                        break;
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        // April, June, September and November each get 30 labels, "01日" to "30日".
                        s[i-1901][j-1] = new String[30];
                        for(int k = 1; k <= 30; k++){
                            if(k < 10){
                                s[i-1901][j-1][k-1] = "0" + k + "日";
                            }else{
                                s[i-1901][j-1][k-1] = k + "日";
                            }
                        }
                        break;
                    }
                }
            }
        }

        // Each call rebuilds the whole table from scratch; nothing is cached between calls.
        return s;
    }
}
