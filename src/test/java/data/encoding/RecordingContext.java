package data.encoding;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.google.firebase.encoders.FieldDescriptor;

/** An encoder context of the given interface that records what is added to it, as "name=value" or "value". */
final class RecordingContext {
    final List<String> added = new ArrayList<>();

    <T> T as(Class<T> contextType) {
        return contextType.cast(Proxy.newProxyInstance(contextType.getClassLoader(), new Class<?>[]{contextType},
                (proxy, method, args) -> {
                    Object first = args[0] instanceof FieldDescriptor ? ((FieldDescriptor) args[0]).getName() : args[0];
                    added.add(args.length == 2 ? first + "=" + args[1] : String.valueOf(first));
                    return proxy;
                }));
    }
}
