/*
 * Holds a fragment, its container id, four animation fields, a hidden flag, and target and current
 * LifecycleState values. Both filled constructors set both states to RESUMED and differ only in
 * the hidden flag. The no-argument constructor leaves every field at its default, so both states
 * stay null until they are assigned.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentStateRecord {
    public int enterAnim;
    public int exitAnim;
    public Fragment fragment;
    public int popEnterAnim;
    public int popExitAnim;
    public int containerId;
    public LifecycleState targetState;
    public LifecycleState currentState;
    public boolean hidden;

    public FragmentStateRecord(Fragment fragment,int containerId) {
        this.containerId = containerId;
        this.fragment=fragment;
        this.hidden=false;
        // Target and current states start equal, so a new record shows no difference between them.
        LifecycleState state = LifecycleState.RESUMED;
        this.targetState=state;
        this.currentState=state;
    }

    /**
     * Same as above but hidden. The argument order differs, and the last argument is ignored.
     */
    public FragmentStateRecord(int containerId,Fragment fragment,int unused) {
        this.containerId=containerId;
        this.fragment=fragment;
        this.hidden=true;
        LifecycleState state = LifecycleState.RESUMED;
        this.targetState=state;
        this.currentState=state;
    }

    public FragmentStateRecord(){
    }
}
