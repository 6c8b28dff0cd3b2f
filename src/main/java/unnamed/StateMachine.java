package unnamed;

/**
 * Parameter type of StorageInstaller's onCheck/onCompare/onTransition; carries no data of its own.
 */
public class StateMachine {
}
