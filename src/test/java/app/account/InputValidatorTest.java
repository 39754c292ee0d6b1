/*
 * Checks InputValidator's phone and password-length rules right at their edges.
 */
package app.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    @Test
    public void phoneMustBeElevenDigitsStartingWithOne() {
        assertTrue(InputValidator.isValidPhone("13800138000"));
        // Starts with 1 yet is refused, so the phone rule checks more than the first digit; the
        // next case has only ten digits.
        assertFalse(InputValidator.isValidPhone("12800138000"));
        assertFalse(InputValidator.isValidPhone("1380013800"));
    }

    @Test
    public void passwordLengthIsEightToSixteen() {
        // Both bounds are inclusive: 8 and 16 characters pass, 7 and 17 fail.
        assertTrue(InputValidator.isValidPasswordLength("12345678"));
        assertTrue(InputValidator.isValidPasswordLength("1234567890123456"));
        assertFalse(InputValidator.isValidPasswordLength("1234567"));
        assertFalse(InputValidator.isValidPasswordLength("12345678901234567"));
    }
}
