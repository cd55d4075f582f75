// Stand-in for Bukkit's EventHandler: the stand-in Server calls each method that carries it.
package org.bukkit.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {}
