/*
 * Hands out a new DefaultFactory as the Factory on each create call.
 */
package unnamed;

public class FactoryHolder {
    public Factory create() {
        return new DefaultFactory();
    }
}
