/*
 * Spells an int in English words by recursion: numbers below twenty, a hundred or a thousand are
 * spelled directly, and larger ones are split at the largest power of a thousand they reach, with
 * both halves spelled by further calls.
 */
package com.evtenix.core.util;

/**
 * Writes a whole number in English words, e.g. 2 gives "two" and 1042 gives
 * "one thousand forty-two".
 */
public class EnglishNumberToWords {
    private static final String[] UNITS = {"zero", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen",
            "sixteen", "seventeen", "eighteen", "nineteen"};
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty",
            "seventy", "eighty", "ninety"};
    private static final String[] SCALES = {"thousand", "million", "billion"};

    public static String convert(int number) {
        if (number < 0) {
            return "minus " + convert(-number);
        }
        if (number < 20) {
            return UNITS[number];
        }
        if (number < 100) {
            return TENS[number / 10] + (number % 10 != 0 ? "-" + UNITS[number % 10] : "");
        }
        if (number < 1000) {
            return UNITS[number / 100] + " hundred" + (number % 100 != 0 ? " " + convert(number % 100) : "");
        }
        // Finds the largest power of a thousand the number reaches: 1042 stops at scale 1000 and
        // index 0, giving "one thousand" plus convert(42).
        int scale = 1000, index = 0;
        while (number / scale >= 1000) {
            scale *= 1000;
            index++;
        }
        return convert(number / scale) + " " + SCALES[index] + (number % scale != 0 ? " " + convert(number % scale) : "");
    }
}
