// Stand-in for Bukkit's RegisteredServiceProvider: a service a plug-in has registered.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final T provider;

    RegisteredServiceProvider(T provider) {
        this.provider = provider;
    }

    public T getProvider() {
        return provider;
    }
}
