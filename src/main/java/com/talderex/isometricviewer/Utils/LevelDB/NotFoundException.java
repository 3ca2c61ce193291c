package com.talderex.isometricviewer.Utils.LevelDB;

/**
 * Thrown when the database is not found; DbSession reports it through showDbCorruptedDialog.
 */
public class NotFoundException extends LevelDbException {

    private static final long serialVersionUID = 6207999645579440001L;

    public NotFoundException() {}

    public NotFoundException(String message) {
        super(message);
    }
}
