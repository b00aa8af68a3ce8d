/*
 * Tokenises SVG-style path data. Callers alternate nextCommand, which finds the next command
 * letter, and nextFloat, which reads each numeric argument; both walk one shared cursor over the
 * text. Each read begins by advancing, and between calls the cursor rests on the last character
 * consumed, so a number's terminator is picked up by the following call. nextFloat assembles a
 * decimal by hand from a sign, up to nine significant digits, a decimal scale and an optional
 * exponent, then scales it with a precomputed table of powers of ten. Outside the text, advance
 * and currentChar return '\0', which ends the scanning loops.
 */
package com.bridazo.test.module.notificationtoggle.pathdata;

import java.util.HashSet;

public final class PathDataParser {
    /**
     * The table holds 10^0 through 10^127. nextFloat indexes it only after limiting the power to
     * -125..127.
     */
    private static final double[] POWERS_OF_TEN;
    /**
     * Only these 18 letters count as commands; nextCommand skips every other character, digits
     * included.
     */
    private static final HashSet<Character> commandChars;
    /**
     * Before reading, nextFloat skips every character outside this set, so commas, spaces and any
     * command letter in the way act as separators.
     */
    private static final HashSet<Character> numberStartChars;
    private final CharSequence source;
    private int position;

    static {
        POWERS_OF_TEN = new double[128];
        numberStartChars = new HashSet<Character>();
        commandChars = new HashSet<Character>();
        for (int i = 0; i < PathDataParser.POWERS_OF_TEN.length; ++i) {
            PathDataParser.POWERS_OF_TEN[i] = Math.pow(10.0, i);
        }
        PathDataParser.numberStartChars.add('+');
        PathDataParser.numberStartChars.add('-');
        PathDataParser.numberStartChars.add('.');
        PathDataParser.numberStartChars.add('0');
        PathDataParser.numberStartChars.add('1');
        PathDataParser.numberStartChars.add('2');
        PathDataParser.numberStartChars.add('3');
        PathDataParser.numberStartChars.add('4');
        PathDataParser.numberStartChars.add('5');
        PathDataParser.numberStartChars.add('6');
        PathDataParser.numberStartChars.add('7');
        PathDataParser.numberStartChars.add('8');
        PathDataParser.numberStartChars.add('9');
        PathDataParser.commandChars.add('M');
        PathDataParser.commandChars.add('m');
        PathDataParser.commandChars.add('Z');
        PathDataParser.commandChars.add('z');
        PathDataParser.commandChars.add('L');
        PathDataParser.commandChars.add('l');
        PathDataParser.commandChars.add('H');
        PathDataParser.commandChars.add('h');
        PathDataParser.commandChars.add('V');
        PathDataParser.commandChars.add('v');
        PathDataParser.commandChars.add('C');
        PathDataParser.commandChars.add('c');
        PathDataParser.commandChars.add('S');
        PathDataParser.commandChars.add('s');
        PathDataParser.commandChars.add('Q');
        PathDataParser.commandChars.add('q');
        PathDataParser.commandChars.add('T');
        PathDataParser.commandChars.add('t');
    }

    public PathDataParser(final CharSequence source) {
        this.source = source;
        // Starting at -1 makes the first advance read index 0, and currentChar returns '\0' until
        // then.
        this.position = -1;
    }

    private static void throwUnexpected(final char c) {
        // Aborts parsing with an unchecked exception that names the offending character.
        throw new RuntimeException("Unexpected char '" + c + "'.");
    }

    // Reads the next number: up to 9 significant mantissa digits and 3 exponent digits.
    public final float nextFloat() {
        int expPositive = 1;
        int exponent = 0;
        // The loop advances before testing, so the character already under the cursor is never
        // taken as a start. If no number is left, the cursor reaches the end, and the resulting
        // '\0' yields NaN.
        while (this.position < this.source.length()) {
            final char next = this.advance();
            if (PathDataParser.numberStartChars.contains(next)) {
                break;
            }
        }
        char c = this.currentChar();
        int positive;
        // The sign is stored as positive = 1 or 0 and applied to the mantissa at the end. A sign
        // character is consumed, so c becomes the first digit or '.'.
        switch (c) {
            case '+':
                positive = 1;
                c = this.advance();
                break;
            case '-':
                positive = 0;
                c = this.advance();
                break;
            default:
                positive = 1;
                break;
        }
        int hasDigits;
        int digitCount;
        int ch;
        int scale;
        int mantissa;
        // After this block, ch is the first character after the integer digits and mantissa holds
        // up to nine significant digits. scale counts integer digits that were dropped, and
        // hasDigits records whether any digit was seen.
        integerPart: {
            leadingZeros: switch (c) {
                // A number such as ".5" has no integer digits, so hasDigits stays 0 and a fraction
                // digit becomes mandatory.
                case '.':
                    ch = c;
                    hasDigits = 0;
                    digitCount = 0;
                    mantissa = 0;
                    scale = 0;
                    break integerPart;
                // Leading zeros are skipped and don't count toward the nine-digit limit. "007"
                // continues with 7, "0," returns 0 at once, and "0.25" or "0e3" carries on with an
                // empty mantissa.
                case '0':
                    while (true) {
                        c = this.advance();
                        switch (c) {
                            case '.':
                            case 'E':
                            case 'e':
                                ch = c;
                                hasDigits = 1;
                                digitCount = 0;
                                mantissa = 0;
                                scale = 0;
                                break integerPart;
                            case '0':
                                continue;
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                break leadingZeros;
                            default:
                                // Stepping back leaves the terminator for the next call to
                                // consume.
                                this.position--;
                                return 0.0f;
                        }
                    }
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    break;
                default:
                    // If neither a digit nor '.' follows the optional sign, as in "-x" or at the
                    // end of the text, the result is NaN.
                    this.position--;
                    return Float.NaN;
            }
            ch = c;
            digitCount = 0;
            mantissa = 0;
            scale = 0;
            while (true) {
                // Nine digits fit in the int mantissa, since 999,999,999 is below 2^31. Further
                // integer digits only raise scale, so "1234567890" becomes mantissa 123456789 with
                // scale 1. ch holds a character code, and subtracting 48 gives the digit.
                if (digitCount < 9) {
                    digitCount++;
                    ch -= 48;
                    mantissa = mantissa * 10 + ch;
                } else {
                    scale++;
                }
                ch = this.advance();
                switch (ch) {
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        continue;
                    default:
                        hasDigits = 1;
                        break;
                }
                break;
            }
        }
        fractionPart: {
            // 46 is '.', and the cases below use the codes 48–57 for '0'–'9'.
            if (ch == 46) {
                ch = this.advance();
                fractionStart: switch (ch) {
                    case 48:
                        // With no significant digit yet, fractional zeros only lower scale. ".05"
                        // reaches '5' with scale -1; the digit loop then makes mantissa 5 and
                        // scale -2, giving 0.05.
                        if (digitCount == 0) {
                            while (true) {
                                ch = this.advance();
                                scale--;
                                switch (ch) {
                                    case 48:
                                        continue;
                                    case 49:
                                    case 50:
                                    case 51:
                                    case 52:
                                    case 53:
                                    case 54:
                                    case 55:
                                    case 56:
                                    case 57:
                                        break fractionStart;
                                    default:
                                        // If the zeros end without a nonzero digit, the result is
                                        // 0. When the integer part had digits, parsing instead
                                        // moves on to the exponent check with a zero mantissa.
                                        if (hasDigits == 0) {
                                            this.position--;
                                            return 0.0f;
                                        }
                                        break fractionPart;
                                }
                            }
                        }
                        break;
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        break;
                    default:
                        // A '.' with no digit on either side, as in "." or "-.x", throws. "5." is
                        // accepted, and ch becomes whatever followed the dot.
                        if (hasDigits == 0) {
                            throwUnexpected((char) ch);
                            this.position--;
                            return 0.0f;
                        }
                        break fractionPart;
                }
                while (true) {
                    // Each stored fraction digit lowers scale by one, so "3.14159" gives mantissa
                    // 314159 and scale -5. Digits past the ninth significant one are dropped and
                    // leave scale unchanged.
                    if (digitCount < 9) {
                        digitCount++;
                        ch -= 48;
                        mantissa = mantissa * 10 + ch;
                        scale--;
                    }
                    ch = this.advance();
                    switch (ch) {
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                            continue;
                        default:
                            break;
                    }
                    break;
                }
            }
        }
        exponentPart: {
            exponentMarker: switch (ch) {
                // 69 and 101 are 'E' and 'e'. A digit must follow, optionally after one sign;
                // otherwise throwUnexpected aborts.
                case 69:
                case 101: {
                    char expChar = this.advance();
                    switch (expChar) {
                        case '-':
                            // The '-' case falls into '+', so both consume the sign and read the
                            // next character.
                            expPositive = 0;
                            // fall through
                        case '+':
                            expChar = this.advance();
                            switch (expChar) {
                                case '0':
                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                case '8':
                                case '9':
                                    break;
                                default:
                                    throwUnexpected(expChar);
                                    this.position--;
                                    return 0.0f;
                            }
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            break;
                        default:
                            throwUnexpected(expChar);
                            this.position--;
                            return 0.0f;
                    }
                    int expDigit;
                    int expDigitCount;
                    // Leading exponent zeros are skipped, and an exponent made only of zeros, as
                    // in "1e00", counts as 0.
                    expLeadingZeros: switch (expChar) {
                        case '0':
                            while (true) {
                                final char next = this.advance();
                                switch (next) {
                                    case '0':
                                        continue;
                                    case '1':
                                    case '2':
                                    case '3':
                                    case '4':
                                    case '5':
                                    case '6':
                                    case '7':
                                    case '8':
                                    case '9':
                                        expDigit = next;
                                        expDigitCount = 0;
                                        break expLeadingZeros;
                                    default:
                                        exponent = 0;
                                        break exponentPart;
                                }
                            }
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            expDigit = expChar;
                            expDigitCount = 0;
                            break;
                        default:
                            break exponentMarker;
                    }
                    while (true) {
                        // Only the first three significant exponent digits are kept; later ones
                        // are read and ignored, so "1e1234" ends with exponent 123.
                        if (expDigitCount < 3) {
                            expDigitCount++;
                            expDigit -= 48;
                            exponent = exponent * 10 + expDigit;
                        }
                        expDigit = this.advance();
                        switch (expDigit) {
                            case 48:
                            case 49:
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 55:
                            case 56:
                            case 57:
                                continue;
                            default:
                                break exponentPart;
                        }
                    }
                }
                default:
                    break;
            }
            // This line is reached when no exponent marker follows the number.
            exponent = 0;
        }
        // For "-12.5e-1", mantissa is 125, scale is -1 and exponent is 1 with expPositive 0, so
        // power is -2. After negation the result is -125 / 100 = -1.25.
        final int power = (expPositive == 0 ? -exponent : exponent) + scale;
        if (positive == 0) {
            mantissa = -mantissa;
        }
        // The cursor is on the character after the number; stepping back leaves the terminator for
        // the next read.
        this.position--;
        float result;
        // Powers below -125 and zero mantissas give 0, and powers of 128 or more give a signed
        // infinity. These limits also keep both table indexes within 0..127.
        if (power >= -125 && mantissa != 0) {
            if (power >= 128) {
                result = mantissa > 0 ? Float.POSITIVE_INFINITY : Float.NEGATIVE_INFINITY;
            } else if (power == 0) {
                // With no scaling to apply, the int converts straight to float.
                result = mantissa;
            } else {
                if (mantissa >= 67108864) {
                    mantissa++;
                }
                // The product or quotient is computed in double and only then narrowed to float,
                // so magnitudes beyond float range become infinity.
                result = (float) (power > 0 ? PathDataParser.POWERS_OF_TEN[power] * mantissa : mantissa / PathDataParser.POWERS_OF_TEN[-power]);
            }
        } else {
            result = 0.0f;
        }
        return result;
    }

    /**
     * Returns the command letter now under the cursor, or '\0' once the text runs out. Because
     * advance comes first, a command already under the cursor is passed over.
     */
    public final char nextCommand() {
        while (this.position < this.source.length()) {
            final char advance = this.advance();
            if (PathDataParser.commandChars.contains(advance)) {
                break;
            }
        }
        return this.currentChar();
    }

    public final char currentChar() {
        // A cursor of -1 before the first advance, or one at the end, yields '\0' instead of an
        // index error.
        if (this.position >= 0 && this.position < this.source.length()) {
            return this.source.charAt(this.position);
        }
        return '\0';
    }

    private char advance() {
        // The cursor never moves past length, so at the end repeated calls keep returning '\0' and
        // the scanning loops stop.
        if (this.position < this.source.length()) {
            ++this.position;
        }
        if (this.position >= 0 && this.position < this.source.length()) {
            return this.source.charAt(this.position);
        }
        return '\0';
    }
}
