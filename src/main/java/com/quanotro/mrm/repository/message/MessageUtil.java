package com.quanotro.mrm.repository.message;

import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.validation.ValidationError;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the metadata validation messages.
 */
public class MessageUtil {

    /**
     * @return the error's text with its parameters filled in; the error id when the bundle has no
     *         text for it
     */
    public static String getValidationMessage(ValidationError error) {
        String entry;
        try {
            entry = ResourceBundle.getBundle(ValidationError.VALIDATION_MESSAGE_FILE, Locale.getDefault())
                    .getString(error.getErrorId());
        } catch (MissingResourceException e) {
            return error.getErrorId();
        }
        String text = entry.substring(entry.indexOf('|') + 1);
        return MessageFormat.format(text, error.getParameters().toArray());
    }

    /**
     * The bundle of the texts of change errors, each key an error id.
     */
    public static final String CHANGE_MESSAGE_FILE = "com.quanotro.mrm.repository.message.change_messages";

    /**
     * @return the change error's text with its parameters filled in; the error id followed by the
     *         parameters when the bundle has no text for it
     */
    public static String getChangeMessage(ChangeError error) {
        String text;
        try {
            text = ResourceBundle.getBundle(CHANGE_MESSAGE_FILE, Locale.getDefault()).getString(error.getErrorId());
        } catch (MissingResourceException e) {
            return error.getErrorId() + error.getParameters();
        }
        return MessageFormat.format(text, error.getParameters().toArray());
    }
}
