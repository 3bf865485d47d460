/*
 * Keeps a fixed table from time-zone display labels to raw UTC offsets in milliseconds and turns a
 * chosen label into a TimeZone. The table is built once, in the static initializer, when the class
 * is first used. getTimeZoneMap hands out that table, for example so callers can list the labels,
 * and getTimeZone takes one of those labels back and looks up its offset. A label works only if it
 * matches a key character for character, including the bracketed offset, the accents and the curly
 * apostrophes.
 */
package com.ixtador.core.util;

import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Holds only static members, so callers use the class name directly and never need an instance.
 */
public class TimeZoneHelper {
    /**
     * Each key is a full display label such as "Japan Standard Time [GMT+09:00]", and each value
     * is that zone's offset from GMT in milliseconds, boxed as an Integer. Several labels share
     * one value, so the map cannot be reversed to find a single label from an offset.
     */
    private static final Map<String, Integer> timeZoneHash;
    static {
        // A TreeMap keeps keys in natural String order, so anyone iterating the map sees the
        // labels sorted by character code rather than in the order they are put here. That is why
        // "Îles Crozet Time" and "Îran ..." come after every label starting with a plain ASCII
        // letter, including "Yekaterinburg".
        Map<String, Integer> thash = new TreeMap<String, Integer>();
        // Offsets are hours times 3600000 milliseconds, with half hours as fractions: +10:30 is
        // 10.5 × 3600000 = 37800000.
        thash.put("Australian Central Daylight Time [GMT+10:30]", 37800000);
        thash.put("Ashmore and Cartier Islands Time [GMT+08:00]", 28800000);
        thash.put("Australian Central Standard Time [GMT+09:30]", 34200000);
        thash.put("Acre Time [GMT-05:00]", -18000000);
        thash.put("Arabia Daylight Time [GMT+04:00]", 14400000);
        thash.put("Atlantic Daylight Time [GMT-03:00]", -10800000);
        thash.put("Australian Eastern Daylight Time [GMT+11:00]", 39600000);
        thash.put("Australian Eastern Standard Time [GMT+10:00]", 36000000);
        // +04:30 gives 4.5 × 3600000 = 16200000.
        thash.put("Afghanistan Time [GMT+04:30]", 16200000);
        thash.put("Alaska Daylight Time [GMT-08:00]", -28800000);
        thash.put("Alaska Standard Time [GMT-09:00]", -32400000);
        thash.put("Armenia Daylight Time [GMT+05:00]", 18000000);
        thash.put("Amazon Standard Time [GMT-03:00]", -10800000);
        thash.put("Armenia Standard Time [GMT+04:00]", 14400000);
        thash.put("Amazon Time [GMT-04:00]", -14400000);
        // This key and the next contain a typographic apostrophe, not the ASCII ' character, so a
        // lookup typed with a plain apostrophe finds no entry.
        thash.put("Anadyr’ Summer Time [GMT+13:00]", 46800000);
        thash.put("Anadyr’ Time [GMT+12:00]", 43200000);
        thash.put("Argentina Time [GMT-03:00]", -10800000);
        // This label and the two that follow all map to 10800000 (+03:00), showing how different
        // names share the same raw offset.
        thash.put("Al Manamah Standard Time [GMT+03:00]", 10800000);
        thash.put("Arabia Standard Time [GMT+03:00]", 10800000);
        thash.put("Arabic Standard Time [GMT+03:00]", 10800000);
        thash.put("Atlantic Standard Time [GMT-04:00]", -14400000);
        // A daylight label is still only a fixed offset here; this one is stored as 0, the same
        // value as Greenwich Meantime.
        thash.put("Azores Daylight Time [GMT+00:00]", 0);
        thash.put("Azores Standard Time [GMT-01:00]", -3600000);
        thash.put("Azerbaijan Summer Time [GMT+05:00]", 18000000);
        thash.put("Azerbaijan Time [GMT+04:00]", 14400000);
        thash.put("Baker Island Time [GMT-12:00]", -43200000);
        thash.put("Bangladesh Time [GMT+06:00]", 21600000);
        thash.put("Brunei Time [GMT+08:00]", 28800000);
        thash.put("British Indian Ocean Time [GMT+06:00]", 21600000);
        thash.put("Bolivia Time [GMT-04:00]", -14400000);
        thash.put("Brazilia Summer Time [GMT-02:00]", -7200000);
        thash.put("Brazilia Time [GMT-03:00]", -10800000);
        thash.put("British Summer Time [GMT+01:00]", 3600000);
        thash.put("Bhutan Time [GMT+06:00]", 21600000);
        thash.put("Chinese Antarctic Standard Time [GMT+05:00]", 18000000);
        thash.put("Central Africa Time [GMT+02:00]", 7200000);
        thash.put("Cocos Islands Time [GMT+06:30]", 23400000);
        thash.put("Central Daylight Time [GMT-05:00]", -18000000);
        thash.put("Central Europe Daylight Time [GMT+02:00]", 7200000);
        thash.put("Central Europe Time [GMT+01:00]", 3600000);
        thash.put("Central Greenland Summer Time [GMT-02:00]", -7200000);
        thash.put("Central Greenland Time [GMT-03:00]", -10800000);
        // Quarter-hour offsets work the same way: +13:45 is 13.75 × 3600000 = 49500000.
        thash.put("Chatham Island Daylight Time [GMT+13:45]", 49500000);
        thash.put("Chatham Island Standard Time [GMT+12:45]", 45900000);
        thash.put("Clipperton Island Standard Time [GMT-08:00]", -28800000);
        thash.put("Central Indonesia Time [GMT+08:00]", 28800000);
        thash.put("Cook Island Time [GMT-10:00]", -36000000);
        thash.put("Chile Daylight Time [GMT-03:00]", -10800000);
        thash.put("Chile Standard Time [GMT-04:00]", -14400000);
        thash.put("Colombia Time [GMT-05:00]", -18000000);
        thash.put("Central Standard Time [GMT-06:00]", -21600000);
        thash.put("China Standard Time [GMT+08:00]", 28800000);
        thash.put("Cape Verde Time [GMT-01:00]", -3600000);
        thash.put("Christmas Island Time [GMT+07:00]", 25200000);
        thash.put("Davis Time [GMT+07:00]", 25200000);
        // The key holds an accented é, and getTimeZone needs exactly that character to find it.
        thash.put("District de Terre Adélie Time [GMT+10:00]", 36000000);
        thash.put("Easter Island Daylight Time [GMT-05:00]", -18000000);
        thash.put("Easter Island Standard Time [GMT-06:00]", -21600000);
        thash.put("East Africa Time [GMT+03:00]", 10800000);
        thash.put("Ecuador Time [GMT-05:00]", -18000000);
        thash.put("Eastern Daylight Time [GMT-04:00]", -14400000);
        thash.put("Eastern Europe Summer Time [GMT+03:00]", 10800000);
        thash.put("Eastern Europe Time [GMT+02:00]", 7200000);
        thash.put("Eastern Greenland Time [GMT-01:00]", -3600000);
        thash.put("Eastern Greenland Summer Time [GMT+00:00]", 0);
        thash.put("East Indonesia Time [GMT+09:00]", 32400000);
        thash.put("East Kazakhstan Standard Time [GMT+06:00]", 21600000);
        thash.put("Eastern Standard Time [GMT-05:00]", -18000000);
        thash.put("Fiji Time [GMT+12:00]", 43200000);
        thash.put("Falkland Island Daylight Time [GMT-03:00]", -10800000);
        thash.put("Falkland Island Standard Time [GMT-04:00]", -14400000);
        thash.put("Fernando de Noronha Time [GMT-02:00]", -7200000);
        thash.put("Galapagos Time [GMT-06:00]", -21600000);
        thash.put("Gambier Island Time [GMT-09:00]", -32400000);
        thash.put("Georgia Daylight Time [GMT+04:00]", 14400000);
        thash.put("Georgia Standard Time [GMT+03:00]", 10800000);
        thash.put("French Guiana Time [GMT-03:00]", -10800000);
        thash.put("Greenwich Meantime [GMT+00:00]", 0);
        thash.put("Gilbert Island Time [GMT+12:00]", 43200000);
        thash.put("Gulf Standard Time [GMT+04:00]", 14400000);
        thash.put("South Georgia and the South Sandwich Islands [GMT-02:00]", -7200000);
        thash.put("Guyana Time [GMT-04:00]", -14400000);
        thash.put("Hawaii - Aleutian Daylight Time [GMT-09:00]", -32400000);
        thash.put("Hawaii - Aleutian Standard Time [GMT-10:00]", -36000000);
        thash.put("Hong Kong Standard Time [GMT+08:00]", 28800000);
        thash.put("Heard and McDonald Islands Time [GMT+05:00]", 18000000);
        // Begins with Î, which is above every ASCII letter in character order, so in the sorted
        // map this entry follows the Y entries.
        thash.put("Îles Crozet Time [GMT+04:00]", 14400000);
        thash.put("Indochina Time [GMT+07:00]", 25200000);
        thash.put("Ireland Daylight Time [GMT+01:00]", 3600000);
        thash.put("Israel Daylight Time [GMT+03:00]", 10800000);
        thash.put("Irkutsk Summer Time [GMT+09:00]", 32400000);
        thash.put("Irkutsk Time [GMT+08:00]", 28800000);
        thash.put("Îran Daylight Time [GMT+04:30]", 16200000);
        thash.put("Îran Standard Time [GMT+03:30]", 12600000);
        thash.put("Indian Standard Time [GMT+05:30]", 19800000);
        thash.put("Ireland Standard Time [GMT+00:00]", 0);
        thash.put("Israel Standard Time [GMT+02:00]", 7200000);
        thash.put("Juan Fernandez Islands Daylight Time [GMT-03:00]", -10800000);
        thash.put("Juan Fernandez Islands Standard Time [GMT-04:00]", -14400000);
        thash.put("Japan Standard Time [GMT+09:00]", 32400000);
        thash.put("Kyrgyzstan Summer Time [GMT+06:00]", 21600000);
        thash.put("Kyrgyzstan Time [GMT+05:00]", 18000000);
        thash.put("Krasnoyarsk Summer Time [GMT+08:00]", 28800000);
        thash.put("Krasnoyarsk Time [GMT+07:00]", 25200000);
        thash.put("Kosrae Standard Time [GMT+11:00]", 39600000);
        thash.put("Khovd Time [GMT+07:00]", 25200000);
        thash.put("Khovd Summer Time [GMT+08:00]", 28800000);
        thash.put("Korea Standard Time [GMT+09:00]", 32400000);
        thash.put("Lord Howe Daylight Time [GMT+11:00]", 39600000);
        thash.put("Lord Howe Standard Time [GMT+10:30]", 37800000);
        // Even +14:00, 14 × 3600000 = 50400000, is far below Integer.MAX_VALUE (2147483647), so
        // storing the offsets as int values cannot overflow.
        thash.put("Line Island Time [GMT+14:00]", 50400000);
        thash.put("Sri Lanka Time [GMT+06:00]", 21600000);
        thash.put("Magadan Island Summer Time [GMT+12:00]", 43200000);
        thash.put("Magadan Island Time [GMT+11:00]", 39600000);
        // Negative half hours carry the sign on the whole value: -9.5 × 3600000 = -34200000.
        thash.put("Marquesas Islands Time [GMT-09:30]", -34200000);
        thash.put("Marshall Islands Time [GMT+12:00]", 43200000);
        thash.put("Mawson Time [GMT+06:00]", 21600000);
        thash.put("Myanmar Time [GMT+06:30]", 23400000);
        thash.put("Mongolia Time [GMT+08:00]", 28800000);
        thash.put("Mongolia Summer Time [GMT+09:00]", 32400000);
        thash.put("Moscow Daylight Time [GMT+04:00]", 14400000);
        thash.put("Moscow Standard Time [GMT+03:00]", 10800000);
        thash.put("Mountain Daylight Time [GMT-06:00]", -21600000);
        thash.put("Mountain Standard Time [GMT-07:00]", -25200000);
        thash.put("Mauritius Time [GMT+04:00]", 14400000);
        thash.put("Maldives Time [GMT+05:00]", 18000000);
        thash.put("Malaysia Time [GMT+08:00]", 28800000);
        thash.put("New Caledonia Time [GMT+11:00]", 39600000);
        // Negative half hour again carries the sign on the whole value: -2.5 × 3600000 = -9000000.
        thash.put("Newfoundland Daylight Time [GMT-02:30]", -9000000);
        thash.put("Norfolk Time [GMT+11:30]", 41400000);
        thash.put("Northern Mariana Islands Time [GMT+10:00]", 36000000);
        // +05:45 is 5.75 × 3600000 = 20700000.
        thash.put("Nepal Time [GMT+05:45]", 20700000);
        thash.put("Nauru Time [GMT+12:00]", 43200000);
        thash.put("Novosibirsk Summer Time [GMT+07:00]", 25200000);
        thash.put("Novosibirsk Time [GMT+06:00]", 21600000);
        // -3.5 × 3600000 = -12600000.
        thash.put("Newfoundland Standard Time [GMT-03:30]", -12600000);
        thash.put("Niue Time [GMT-11:00]", -39600000);
        thash.put("New Zealand Daylight Time [GMT+13:00]", 46800000);
        thash.put("New Zealand Standard Time [GMT+12:00]", 43200000);
        thash.put("Omsk Summer Time [GMT+07:00]", 25200000);
        thash.put("Omsk Standard Time [GMT+06:00]", 21600000);
        thash.put("Pacific Daylight Time [GMT-07:00]", -25200000);
        thash.put("Petropavlovsk Summer Time [GMT+13:00]", 46800000);
        thash.put("Peru Time [GMT-05:00]", -18000000);
        thash.put("Petropavlovsk Time [GMT+12:00]", 43200000);
        thash.put("Papua New Guinea Time [GMT+10:00]", 36000000);
        thash.put("Phoenix Island Time [GMT+13:00]", 46800000);
        thash.put("Philippines Time [GMT+08:00]", 28800000);
        thash.put("Paracel Islands Time [GMT+08:00]", 28800000);
        thash.put("Peter Island Time [GMT-06:00]", -21600000);
        thash.put("Pakistan Time [GMT+05:00]", 18000000);
        // The ampersand is part of the key text and has to appear in the label passed to
        // getTimeZone.
        thash.put("Pierre & Miquelon Daylight Time [GMT-02:00]", -7200000);
        thash.put("Pierre & Miquelon Standard Time [GMT-03:00]", -10800000);
        thash.put("Pohnpei Standard Time [GMT+11:00]", 39600000);
        thash.put("Pacific Standard Time [GMT-08:00]", -28800000);
        thash.put("Pitcairn Standard Time [GMT-08:00]", -28800000);
        thash.put("Palau Time [GMT+09:00]", 32400000);
        thash.put("Paraguay Summer Time [GMT-03:00]", -10800000);
        thash.put("Paraguay Time [GMT-04:00]", -14400000);
        thash.put("Réunion Time [GMT+04:00]", 14400000);
        thash.put("Rothera Time [GMT-03:00]", -10800000);
        thash.put("Samara Summer Time [GMT+05:00]", 18000000);
        thash.put("Samara Time [GMT+04:00]", 14400000);
        thash.put("South Africa Standard Time [GMT+02:00]", 7200000);
        thash.put("Solomon Island Time [GMT+11:00]", 39600000);
        thash.put("Santa Claus Delivery Time [GMT+13:00]", 46800000);
        thash.put("Santa Claus Standard Time [GMT+12:00]", 43200000);
        thash.put("Seychelles Time [GMT+04:00]", 14400000);
        thash.put("Swedish Standard Time [GMT+01:00]", 3600000);
        // +08:45 is 8.75 × 3600000 = 31500000.
        thash.put("Southeastern Western Australia Standard Time [GMT+08:45]", 31500000);
        thash.put("Singapore Time [GMT+08:00]", 28800000);
        thash.put("Spratly Islands Time [GMT+08:00]", 28800000);
        thash.put("Sierra Leone Time [GMT+00:00]", 0);
        thash.put("Suriname Time [GMT-03:00]", -10800000);
        thash.put("Samoa Standard Time [GMT-11:00]", -39600000);
        thash.put("Syrian Summer Time [GMT+03:00]", 10800000);
        thash.put("Syrian Standard Time [GMT+02:00]", 7200000);
        thash.put("Tahiti Time [GMT-10:00]", -36000000);
        thash.put("French Southern and Antarctic Time [GMT+05:00]", 18000000);
        thash.put("Tajikistan Time [GMT+05:00]", 18000000);
        thash.put("Tokelau Time [GMT-10:00]", -36000000);
        thash.put("Turkmenistan Time [GMT+05:00]", 18000000);
        thash.put("Tonga Time [GMT+13:00]", 46800000);
        thash.put("East Timor Time [GMT+09:00]", 32400000);
        thash.put("Truk Time [GMT+10:00]", 36000000);
        thash.put("Tuvalu Time [GMT+12:00]", 43200000);
        thash.put("Taiwan Time [GMT+08:00]", 28800000);
        thash.put("Universal Coordinated Time [GMT+00:00]", 0);
        thash.put("Uruguay Standard Time [GMT-03:00]", -10800000);
        thash.put("Uruguay Summer Time [GMT-02:00]", -7200000);
        thash.put("Uzbekistan Time [GMT+05:00]", 18000000);
        thash.put("Venezuela Time [GMT-04:00]", -14400000);
        thash.put("Vladivostok Summer Time [GMT+11:00]", 39600000);
        thash.put("Vladivostok Time [GMT+10:00]", 36000000);
        thash.put("Vostok Time [GMT+06:00]", 21600000);
        thash.put("Vanuatu Time [GMT+11:00]", 39600000);
        thash.put("Western Africa Summer Time [GMT+02:00]", 7200000);
        thash.put("Western Africa Time [GMT+01:00]", 3600000);
        thash.put("Western Europe Summer Time [GMT+01:00]", 3600000);
        thash.put("Western Europe Time [GMT+00:00]", 0);
        thash.put("Wallis and Futuna Time [GMT+12:00]", 43200000);
        thash.put("Western Indonesia Time [GMT+07:00]", 25200000);
        thash.put("West Kazakhstan Standard Time [GMT+05:00]", 18000000);
        thash.put("Western Australia Standard Time [GMT+08:00]", 28800000);
        thash.put("Yakutsk Summer Time [GMT+10:00]", 36000000);
        thash.put("Yakutsk Time [GMT+09:00]", 32400000);
        thash.put("Yap Time [GMT+10:00]", 36000000);
        thash.put("Yekaterinburg Summer Time [GMT+06:00]", 21600000);
        thash.put("Yekaterinburg Time [GMT+05:00]", 18000000);
        
        // The final field is assigned once, only after the local map is fully filled. Because the
        // JVM runs static initialization once, before any other thread can use the class, every
        // caller sees the complete table.
        timeZoneHash = thash;
    }
    
    /**
     * Returns the same map instance that getTimeZone reads, not a copy, so the keys seen here are
     * exactly the labels getTimeZone accepts, in sorted order. The return type is the raw Map, so
     * callers who want String keys and Integer values must cast them.
     */
    public static Map getTimeZoneMap() {
        return(timeZoneHash);
    }// end method
    
    /**
     * Looks up the label's offset and wraps it in a SimpleTimeZone. The map's get returns null for
     * a label that is not a key, and auto-unboxing that null into the constructor's int argument
     * throws a NullPointerException, so callers must pass an exact key.
     */
    public static TimeZone getTimeZone(String timeZone) {
        // The zone is built from a raw offset and an ID alone, with no daylight-saving rules, so
        // it keeps the same offset all year. The label itself becomes the zone's ID, so getID on
        // the result returns the full display text, for example "Nepal Time [GMT+05:45]" with
        // offset 20700000.
        return(new SimpleTimeZone(timeZoneHash.get(timeZone), timeZone));
    }// end method
}// end class
