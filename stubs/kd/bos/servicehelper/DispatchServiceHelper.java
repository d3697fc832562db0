/*
 * Stand-in for the host platform's remote service dispatch. It loads the ServiceFactory of the
 * package that appKey names, asks it for the service by name and invokes the method on it. The
 * arguments and the result are copied by Java serialization, as a remote call would.
 */
package kd.bos.servicehelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    public static Object invokeService(String appKey, String appId, String serviceName, String methodName, Object... args) {
        try {
            Object service = Class.forName(appKey + ".ServiceFactory").getMethod("getService", String.class).invoke(null, serviceName);
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return copy(method.invoke(service, (Object[]) copy(args)));
                }
            }
            throw new KDException(new ErrorCode("404", serviceName + "." + methodName + " not found"));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException | IOException e) {
            throw new KDException(new ErrorCode("500", String.valueOf(e)));
        }
    }

    private static Object copy(Object value) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }
}
