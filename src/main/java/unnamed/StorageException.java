/*
 * Checked exception that carries only a message, so each place that throws it supplies the text
 * shown when data-folder access is lost.
 */
package unnamed;

/**
 * Access to the game's data folder is missing or was lost (for example the Android/data
 * permission picked through the folder picker); the user has to grant it again.
 */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}
