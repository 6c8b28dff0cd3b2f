/*
 * Runs child transitions either all at once or one after another. A CounterListener owned by the
 * group is added to every child, and runningCount starts at the child count. In sequence mode each
 * child also gets a CounterListener naming the next child, and only the first child is run
 * directly.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Transition made of child transitions, run one after another or all together. The group starts
 * with its first child and ends when the last running child finishes (see CounterListener).
 */
public final class TransitionGroup extends Transition {
    public final ArrayList<Transition> children = new ArrayList<>();
    public boolean playTogether;
    public int runningCount;
    public boolean started;

    @Override
    public void runAnimators() {
        // With no children, start and end are told back to back.
        if (children.isEmpty()) {
            start();
            end();
            return;
        }
        CounterListener counter = new CounterListener();
        counter.owner = this;
        for (Transition child : children) {
            child.addListener(counter);
        }
        runningCount = children.size();
        if (playTogether) {
            for (Transition child : children) {
                child.runAnimators();
            }
            return;
        }
        // Each child starts the next one when it finishes.
        for (int i = 1; i < children.size(); i++) {
            children.get(i - 1).addListener(new CounterListener(children.get(i)));
        }
        children.get(0).runAnimators();
    }
}
