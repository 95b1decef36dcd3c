package net.sf.dc.exceptions;

/** A record that breaks a rule, such as a required field left empty; the message says which. */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
