package unnamed;

/**
 * Parameter type of StorageInstaller.onEvent; carries no data of its own.
 */
public class ErrorEvent {
}
