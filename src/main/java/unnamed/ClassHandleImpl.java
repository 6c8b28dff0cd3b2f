package unnamed;

/** A ClassHandle backed by a Java class. */
public final class ClassHandleImpl implements ClassHandle {
    private Class<?> javaClass;

    public Class<?> getJavaClass() {
        return javaClass;
    }
}
