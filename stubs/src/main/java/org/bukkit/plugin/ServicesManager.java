// Stand-in for Bukkit's ServicesManager: plug-ins hand each other services (such as Vault's economy) by type.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();

    public <T> void register(Class<T> service, T provider) {
        // A second provider for a type replaces the first; Bukkit keeps both and ranks them by
        // priority.
        services.put(service, new RegisteredServiceProvider<>(provider));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}
