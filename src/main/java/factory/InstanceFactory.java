package factory;

/** Makes a new, empty instance of one container type. */
public interface InstanceFactory {
    Object newTreeMap();
}
