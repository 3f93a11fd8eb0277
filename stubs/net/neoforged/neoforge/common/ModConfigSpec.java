// Stands in for NeoForge's ModConfigSpec.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class ModConfigSpec {
    private final List<Consumer<Config>> loaders;

    private ModConfigSpec(List<Consumer<Config>> loaders) {
        this.loaders = loaders;
    }

    public void acceptConfig(Config config) {
        loaders.forEach(loader -> loader.accept(config));
    }

    public static final class Builder {
        private final List<Consumer<Config>> loaders = new ArrayList<>();

        /**
         * Comments, translation keys and restart flags are dropped here; NeoForge records them for
         * the next value defined.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public Builder translation(String key) {
            return this;
        }

        public Builder worldRestart() {
            return this;
        }

        // A value that is missing, or that the validator rejects, takes its default, as NeoForge
        // corrects a config when it loads it.
        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            ConfigValue<T> value = new ConfigValue<>();
            loaders.add(config -> value.value = validator.test(config.get(path)) ? config.get(path) : defaultValue);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(loaders));
        }
    }

    public static final class ConfigValue<T> {
        private T value;

        public T get() {
            return value;
        }
    }
}
