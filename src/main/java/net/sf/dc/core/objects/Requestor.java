package net.sf.dc.core.objects;

import java.lang.reflect.Method;

import net.sf.dc.messages.Messages;

/** A static method of a class, called by name with the arguments after a save or a delete. */
public class Requestor {

    private final Class clazz;
    private final String method;
    private final Object[] args;

    public Requestor(Class clazz, String method, Object[] args) {
        this.clazz = clazz;
        this.method = method;
        this.args = args;
    }

    public void invoke() {
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    Messages.setMessage(e);
                }
                return;
            }
        }
    }
}
