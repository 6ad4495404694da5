// Stand-in for JNLua (the Corona engine's Lua binding, not served): a Java function with its Lua name.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
