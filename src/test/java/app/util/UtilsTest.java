/*
 * Plain JUnit checks of Utils.validateDocument, one test per shape: DNI and NIE letters, CIF
 * control characters by kind, and malformed input.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The DNI, NIE and CIF checks behind the new driver and new company forms. */
public class UtilsTest {

    @Test
    public void dniAndNieAreCheckedByTheirLetter() {
        // assertSame holds because both "OK" literals are interned, so it also checks that the
        // method returns that literal itself.
        assertSame("OK", Utils.validateDocument("12345678Z"));
        assertSame("OK", Utils.validateDocument("12345678z"));
        assertEquals("Letra del DNI incorrecta.", Utils.validateDocument("12345678A"));
        assertSame("OK", Utils.validateDocument("X1234567L"));
        assertSame("OK", Utils.validateDocument("Y1234567X"));
        assertSame("OK", Utils.validateDocument("Z7654321H"));
        assertEquals("Letra del NIE incorrecta.", Utils.validateDocument("Y1234567L"));
    }

    @Test
    public void cifIsCheckedByItsControlDigitOrLetter() {
        assertSame("OK", Utils.validateDocument("B12345674"));
        // B accepts only the digit, P only the letter 'D' and G either, each being the right
        // character for 1234567.
        assertEquals("Dígito de control del CIF incorrecto.", Utils.validateDocument("B1234567D"));
        assertSame("OK", Utils.validateDocument("P1234567D"));
        assertEquals("Dígito de control del CIF incorrecto.", Utils.validateDocument("P12345674"));
        assertSame("OK", Utils.validateDocument("G12345674"));
        assertSame("OK", Utils.validateDocument("G1234567D"));
        assertEquals("Dígito de control del CIF incorrecto.", Utils.validateDocument("G12345675"));
    }

    @Test
    public void otherShapesAreRefused() {
        String refused = "Documento no válido: indique DNI, NIE o CIF.";
        // The inputs cover an empty string, too few digits, no letter, a first letter outside the
        // CIF set, an NIE with eight digits and a hyphen.
        for (String document : new String[] {"", "1234567Z", "123456789", "I12345674", "X12345678", "12345678-Z"}) {
            // Passing the document as the message names the failing input.
            assertEquals(document, refused, Utils.validateDocument(document));
        }
    }
}
