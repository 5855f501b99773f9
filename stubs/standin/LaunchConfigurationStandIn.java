/*
 * Stand-in for Eclipse's launch configuration store: its LaunchConfigurationWorkingCopy cannot be
 * made without the running Eclipse platform. An in-memory ILaunchConfigurationWorkingCopy of typed
 * attributes, with only the members that are called.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public final class LaunchConfigurationStandIn implements InvocationHandler {

	private final String name;
	private final Map<String, Object> attributes;
	private final LaunchConfigurationStandIn parent;

	private LaunchConfigurationStandIn(String name, Map<String, Object> attributes, LaunchConfigurationStandIn parent) {
		this.name = name;
		this.attributes = new TreeMap<>(attributes);
		this.parent = parent;
	}

	/** A new configuration holding the given attributes (String, Integer or Boolean values). */
	public static ILaunchConfigurationWorkingCopy create(String name, Map<String, Object> attributes) {
		return new LaunchConfigurationStandIn(name, attributes, null).proxy();
	}

	private ILaunchConfigurationWorkingCopy proxy() {
		return (ILaunchConfigurationWorkingCopy) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ILaunchConfigurationWorkingCopy.class}, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "getName":
			return name;
		case "getAttribute":
			return attributes.getOrDefault(args[0], args[1]);
		case "setAttribute":
			if (args[1] == null) {
				return attributes.remove(args[0]);
			}
			return attributes.put((String) args[0], args[1]);
		case "removeAttribute":
			return attributes.remove(args[0]);
		case "hasAttribute":
			return attributes.containsKey(args[0]);
		case "getAttributes":
			return new TreeMap<>(attributes);
		case "getWorkingCopy":
			return new LaunchConfigurationStandIn(name, attributes, this).proxy();
		case "doSave":
			if (parent == null) {
				// With no parent, doSave stores nothing and returns this same working copy,
				// whereas Eclipse writes the configuration to storage and returns the saved
				// configuration.
				return proxy;
			}
			parent.attributes.clear();
			parent.attributes.putAll(attributes);
			return parent.proxy();
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		case "toString":
			return name + attributes;
		default:
			// Every other interface method throws here, unlike Eclipse, which implements them all.
			throw new UnsupportedOperationException(method.getName());
		}
	}
}
