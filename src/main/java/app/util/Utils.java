/*
 * Static helpers that share no state: scheduleReminder books a wake-up alarm delivered to
 * AlarmReceiver, and validateDocument checks a Spanish identity document's check character and
 * returns either the literal "OK" or a Spanish message ready to show.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zendafen.esteticpark.AlarmReceiver;

public final class Utils {
    private Utils() {
    }

    /**
     * Sets an alarm at the given time that AlarmReceiver receives; the same request code replaces
     * the alarm set before.
     */
    public static void scheduleReminder(int requestCode, Long time, Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The intent carries no action or extras, so the pending intents made here differ only by
        // requestCode.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // time is unboxed here, so a null Long throws NullPointerException; RTC_WAKEUP reads it as
        // wall-clock milliseconds.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Checks a Spanish DNI, NIE or CIF by its check character. Returns "OK", or the message to show.
     */
    public static String validateDocument(String document) {
        // Upper-casing first lets a lower-case letter pass, as with "12345678z"; a null document
        // throws NullPointerException.
        String doc = document.toUpperCase();
        String letters = "TRWAGMYFPDXBNJZSQVHLCKE";
        if (doc.matches("[0-9]{8}[A-Z]")) {
            // Eight digits always fit in an int. Example: 12345678 % 23 = 14, and index 14 of
            // letters is 'Z', so "12345678Z" passes.
            return letters.charAt(Integer.parseInt(doc.substring(0, 8)) % 23) == doc.charAt(8)
                    ? "OK" : "Letra del DNI incorrecta.";
        }
        if (doc.matches("[XYZ][0-9]{7}[A-Z]")) {
            // The X, Y or Z becomes 0, 1 or 2 in front of the seven digits: "Y1234567X" gives
            // 11234567, whose remainder 10 picks 'X'.
            int number = Integer.parseInt("XYZ".indexOf(doc.charAt(0)) + doc.substring(1, 8));
            return letters.charAt(number % 23) == doc.charAt(8) ? "OK" : "Letra del NIE incorrecta.";
        }
        if (doc.matches("[ABCDEFGHJNPQRSUVW][0-9]{7}[0-9A-J]")) {
            int sum = 0;
            for (int i = 1; i <= 7; i++) {
                int digit = doc.charAt(i) - '0';
                // Digits in odd places are doubled and their figures added
                sum += i % 2 == 1 ? (2 * digit) / 10 + (2 * digit) % 10 : digit;
            }
            // For "B12345674" the sum is 2+2+6+4+1+6+5 = 26, so control is 4, giving '4' as the
            // digit and 'D' as the letter; a sum ending in 0 gives control 0.
            int control = (10 - sum % 10) % 10;
            char digitControl = (char) ('0' + control);
            char letterControl = "JABCDEFGHI".charAt(control);
            char given = doc.charAt(8);
            char kind = doc.charAt(0);
            boolean valid;
            if ("NPQRSW".indexOf(kind) >= 0) {
                valid = given == letterControl;
            } else if ("ABEH".indexOf(kind) >= 0) {
                valid = given == digitControl;
            } else {
                valid = given == digitControl || given == letterControl;
            }
            return valid ? "OK" : "Dígito de control del CIF incorrecto.";
        }
        return "Documento no válido: indique DNI, NIE o CIF.";
    }
}
