package com.talderex.isometricviewer.Utils.LevelDB;

/**
 * Thrown when the database cannot be opened as valid; DbSession reports it through
 * showDbCorruptedDialog.
 */
public class DatabaseCorruptException extends LevelDbException {

    private static final long serialVersionUID = -2110293580518875321L;

    public DatabaseCorruptException() {}

    public DatabaseCorruptException(String message) {
        super(message);
    }
}
