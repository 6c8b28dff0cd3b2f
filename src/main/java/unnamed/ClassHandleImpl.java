package unnamed;

/** A ClassHandle backed by a Java class. */
public final class ClassHandleImpl implements ClassHandle {
    private final Class<?> javaClass;

    public ClassHandleImpl(Class<?> javaClass) {
        this.javaClass = javaClass;
    }

    public Class<?> getJavaClass() {
        return javaClass;
    }
}
