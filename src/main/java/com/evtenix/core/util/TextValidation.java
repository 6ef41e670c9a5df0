/*
 * Provides static field checks and formatters for name, email, VIN, password, phone, zip and
 * payment card inputs. Most checks only test emptiness or a minimum length. Card number, expiry
 * and CVC checks are delegated to Stripe's CardUtils and Card. convertPhoneNumber and
 * convertExpiryDate reshape partial input at any length into a display format, and
 * validatePhoneNumber and validateExpiry expect the shapes those two produce.
 */
package com.evtenix.core.util;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Patterns;

import com.evtenix.mobile.model.database.VehicleSchedule;
import com.stripe.android.CardUtils;
import com.stripe.android.model.Card;

import java.util.Date;
import java.util.regex.Pattern;

public class TextValidation {

    public static boolean validateFirstName(String firstName) {
        return !TextUtils.isEmpty(firstName);
    }

    public static boolean validateLastName(String lastName) {
        return !TextUtils.isEmpty(lastName);
    }

    public static boolean validateEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Requires exactly 17 characters matching the pattern, which restricts the letters allowed in
     * each position and requires the last five characters to be digits.
     */
    public static boolean isVIN(String vinStr) {
        if (TextUtils.isEmpty(vinStr)) {
            return false;
        }

        if (vinStr.length() != 17) {
            return false;
        }

        String sPattern = "^(([I]?[a-h,A-H,j-n,J-N,p-z,P-Z,0-9]{9})([a-h,A-H,j-n,J-N,p,P,r-t,R-T,v-z,V-Z,0-9])([a-h,A-H,j-n,J-N,p-z,P-Z,0-9])([a-h,A-H,j-n,J-N,p-z,P-Z,0-9])(\\d{5}))$";
        Pattern pattern = Pattern.compile(sPattern);
        if (pattern.matcher(vinStr).matches()) {
            return true;
        }

        return false;
    }


    public static boolean validatePassword(String password) {
        if (!TextUtils.isEmpty(password) && password.length() >= 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Thirteen characters is the length of a full number as convertPhoneNumber formats it:
     * "(555)123-4567" is 5 + 3 + 1 + 4 characters.
     */
    public static boolean validatePhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 13) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean validateZipCode(String zipCode) {
        if (!TextUtils.isEmpty(zipCode) && zipCode.length() >= 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps only digits, caps them at ten, and inserts the brackets and dash only once enough
     * digits exist. "555" stays "555", "5551" becomes "(555)1", and "5551234" becomes
     * "(555)123-4". Empty or null input is returned as is.
     */
    public static String convertPhoneNumber(String inPhoneNo) {
        if (TextUtils.isEmpty(inPhoneNo)) {
            return inPhoneNo;
        }

        String newPhoneStr;
        newPhoneStr = inPhoneNo.replaceAll("[^0-9]", "");
        if (newPhoneStr.length() > 10) {
            newPhoneStr = newPhoneStr.substring(0, 10);
        }

        switch(newPhoneStr.length()) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                newPhoneStr = "(" + newPhoneStr.substring(0, 3) + ")" + newPhoneStr.charAt(3);
                break;
            case 5:
                newPhoneStr = "(" + newPhoneStr.substring(0, 3) + ")" + newPhoneStr.substring(3, 5);
                break;
            case 6:
                newPhoneStr = "(" + newPhoneStr.substring(0, 3) + ")" + newPhoneStr.substring(3, 6);
                break;
            case 7:
                newPhoneStr = "(" + newPhoneStr.substring(0, 3) + ")" + newPhoneStr.substring(3, 6) + "-" + newPhoneStr.charAt(6);
                break;
            default:
                newPhoneStr = "(" + newPhoneStr.substring(0, 3) + ")" + newPhoneStr.substring(3, 6) + "-" + newPhoneStr.substring(6, newPhoneStr.length());
                break;
        }

        return newPhoneStr;
    }

    public static boolean validateCardName(String cardName) {
        if (cardName == null) {
            return false;
        }

        return !TextUtils.isEmpty(cardName.trim());
    }

    public static boolean validateCardNumber(String cardNumber) {
        return CardUtils.isValidCardNumber(cardNumber);
    }

    /**
     * Removes slashes, keeps at most four characters, and puts a slash after the second one. "12"
     * becomes "12/" and "123" becomes "12/3". Input of exactly "12/" yields "12", so a trailing
     * slash with nothing after it is removed rather than added again.
     */
    public static String convertExpiryDate(String inExpiry) {
        if (TextUtils.isEmpty(inExpiry)) {
            return inExpiry;
        }

        String newExpStr;
        newExpStr = inExpiry.replace("/", "");
        if (newExpStr.length() > 4) {
            newExpStr = newExpStr.substring(0, 4);
        }

        switch(newExpStr.length()) {
            case 0:
            case 1:
                break;
            case 2:
            case 3:
            case 4:
                if (inExpiry.length() == 3 && inExpiry.charAt(2) == '/') {
                    newExpStr = newExpStr.substring(0, 2);
                } else {
                    newExpStr = newExpStr.substring(0, 2) + "/" + newExpStr.substring(2, newExpStr.length());
                }
                break;
            default:
                newExpStr = newExpStr.substring(0, 2) + "/" + newExpStr.substring(2, newExpStr.length());
                break;
        }

        return newExpStr;
    }

    /**
     * Expects "MM/YY", the shape convertExpiryDate produces, with at least five characters and
     * exactly two parts. Stripe's Card check decides basic validity from the two numbers. With a
     * schedule, the card must also not expire before the scheduled month, compared on two-digit
     * years. In the same year, a card month of 04 against a scheduled month of 05 fails, while any
     * later card year passes.
     */
    public static boolean validateExpiry(String expiry, VehicleSchedule mVehicleSchedule) {
        if (TextUtils.isEmpty(expiry) || expiry.length() < 5) {
            return false;
        }

        String[] dateStrs = TextUtils.split(expiry, "/");
        if (dateStrs.length != 2) {
            return false;
        }

        int month = Integer.valueOf(dateStrs[0]);
        int year = Integer.valueOf(dateStrs[1]);
        boolean result = new Card(null, month, year, null).validateExpiryDate();

        if (result && mVehicleSchedule != null) {
            // getDateScheduled is treated as epoch milliseconds, and DateFormat renders its month
            // and year in the device's time zone.
            Date date = new Date(mVehicleSchedule.getDateScheduled());
            int prevMonth = Integer.valueOf((String)DateFormat.format("MM", date));
            int prevYear = Integer.valueOf((String)DateFormat.format("yy", date));
            if (year > prevYear) {
                result = true;
            } else if (year < prevYear) {
                result = false;
            } else {
                result = prevMonth <= month; // year same
            }
        }

        return result;
    }

    /**
     * Input shorter than three characters is rejected before Stripe's Card check, which is given
     * the card number along with the CVC.
     */
    public static boolean validateCVC(String inputCVC, String cardNumber) {
        if (TextUtils.isEmpty(inputCVC) || inputCVC.length() < 3) {
            return false;
        }

        return new Card(cardNumber, 0, 0, inputCVC).validateCVC();
    }
}
