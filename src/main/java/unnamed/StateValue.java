package unnamed;

/**
 * Parameter type of StorageInstaller.onCheck; carries no data of its own.
 */
public class StateValue {
}
